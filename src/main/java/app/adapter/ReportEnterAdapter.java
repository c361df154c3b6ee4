/*
 * Shows report subtype entries as rows of item_report_enter. The entry's id picks one of three
 * forms: a title row, a tip row, or a content row with an icon. bindReport reads the
 * ReportBean.subType at each index, shows the one text view that fits the case with the entry's
 * name, and writes a fixed string into the hidden ones. Taps go through
 * ReportEnterItemClickListener built at bind time, which passes position, name, id and what
 * getSubType returns to OnReportClickListener. It is attached only if that listener is set when
 * the row binds.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.bean.ReportBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 举报首页适配器
 */
public class ReportEnterAdapter extends RecyclerView.Adapter {
    /**
     * Kept by reference, so the caller's edits show after refresh; every element is cast to
     * ReportBean.subType.
     */
    public final List reports;

    public ReportEnterAdapter(List reports) {
        // A null list becomes an empty one, giving zero rows.
        if (reports != null) this.reports = reports;
        else this.reports = new ArrayList<ReportBean.subType>();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindReport((ReportEnterViewHolder) holder, position);
    }

    public void bindReport(ReportEnterViewHolder holder, int position) {

        // Name, id and getSubType's result are captured at bind time. Title and tip rows get a
        // handler too, so taps on them also reach the callback.
        if (clickListener != null) {
            holder.itemView.setOnClickListener(new ReportEnterItemClickListener(position, ((ReportBean.subType) reports.get(position)).getName(), ((ReportBean.subType) reports.get(position)).getId(), ((ReportBean.subType) reports.get(position)).getSubType()));
        }

        // id 为 -10 时只显示标题，为 -20 时只显示提示，其余显示内容和图标
        if (((ReportBean.subType) reports.get(position)).getId() == -10) {
            // All four visibilities are set in every branch because a holder can be recycled
            // between the three row forms.
            ReportEnterViewHolder.getTitleView(holder).setVisibility(View.VISIBLE);
            ReportEnterViewHolder.getContentView(holder).setVisibility(View.INVISIBLE);
            ReportEnterViewHolder.getTipView(holder).setVisibility(View.INVISIBLE);
            ReportEnterViewHolder.getIconView(holder).setVisibility(View.INVISIBLE);
            ReportEnterViewHolder.getTitleView(holder).setText(((ReportBean.subType) reports.get(position)).getName());
            // The hidden views still get text, so no branch leaves a previous row's name in an
            // invisible view.
            ReportEnterViewHolder.getContentView(holder).setText("占位文字");
            ReportEnterViewHolder.getTipView(holder).setText("占位文字");
        } else if (((ReportBean.subType) reports.get(position)).getId() == -20) {
            // An id of -20 moves the name into the tip view and hides title, content and icon.
            ReportEnterViewHolder.getTitleView(holder).setVisibility(View.INVISIBLE);
            ReportEnterViewHolder.getContentView(holder).setVisibility(View.INVISIBLE);
            ReportEnterViewHolder.getTipView(holder).setVisibility(View.VISIBLE);
            ReportEnterViewHolder.getIconView(holder).setVisibility(View.INVISIBLE);
            ReportEnterViewHolder.getTitleView(holder).setText("占位文字");
            ReportEnterViewHolder.getContentView(holder).setText("占位文字");
            ReportEnterViewHolder.getTipView(holder).setText(((ReportBean.subType) reports.get(position)).getName());
        } else {
            // Any other id, for example 5, puts the name into the content view and shows the icon,
            // hiding title and tip.
            ReportEnterViewHolder.getTitleView(holder).setVisibility(View.INVISIBLE);
            ReportEnterViewHolder.getContentView(holder).setVisibility(View.VISIBLE);
            ReportEnterViewHolder.getTipView(holder).setVisibility(View.INVISIBLE);
            ReportEnterViewHolder.getIconView(holder).setVisibility(View.VISIBLE);
            ReportEnterViewHolder.getTitleView(holder).setText("占位文字");
            ReportEnterViewHolder.getContentView(holder).setText(((ReportBean.subType) reports.get(position)).getName());
            ReportEnterViewHolder.getTipView(holder).setText("占位文字");
        }
    }

    @NonNull
    @Override
    public ReportEnterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_report_enter, parent, false);
        return new ReportEnterViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return reports.size();
    }

    /**
     * Caches the four child views once per inflated row.
     */
    public static class ReportEnterViewHolder extends RecyclerView.ViewHolder {
        public final AppCompatTextView titleView;
        public final AppCompatTextView contentView;
        public final AppCompatTextView tipView;
        public final AppCompatImageView iconView;

        public ReportEnterViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title_item_enter_report);
            contentView = itemView.findViewById(R.id.content_item_enter_report);
            tipView = itemView.findViewById(R.id.tip_item_enter_report);
            iconView = itemView.findViewById(R.id.icon_item_enter_report);
        }

        public static AppCompatTextView getTitleView(ReportEnterViewHolder holder) {
            return holder.titleView;
        }

        public static AppCompatTextView getContentView(ReportEnterViewHolder holder) {
            return holder.contentView;
        }

        public static AppCompatTextView getTipView(ReportEnterViewHolder holder) {
            return holder.tipView;
        }

        public static AppCompatImageView getIconView(ReportEnterViewHolder holder) {
            return holder.iconView;
        }
    }

    /**
     * Checked when rows bind and read again by ReportEnterItemClickListener on each tap.
     */
    public ReportEnterAdapter.OnReportClickListener clickListener;

    public static OnReportClickListener getClickListener(ReportEnterAdapter adapter) {
        return adapter.clickListener;
    }

    public interface OnReportClickListener {
        void onItemClick(View view, int position , String name, int id, List<ReportBean.subType> subTypes);
    }

    public void setOnItemClickListener(OnReportClickListener listener) {
        clickListener = listener;
    }

    /**
     * One instance per bound row; it holds the values the callback receives.
     */
    public class ReportEnterItemClickListener implements View.OnClickListener {
        public final int position;

        public final String name;

        public final int id;

        public final List subTypes;

        public ReportEnterItemClickListener(int position, String name, int id, List subTypes) {
            this.position = position;
            this.name = name;
            this.id = id;
            this.subTypes = subTypes;
        }

        @Override
        public void onClick(View v) {
            // As an inner-class call it reads the adapter's current listener at click time.
            ReportEnterAdapter.getClickListener(ReportEnterAdapter.this).onItemClick(v, position, name, id, subTypes);
        }
    }
}
