/*
 * Lists help entries, drawing each row either as a section title with a remote icon or as a
 * content line with a fixed local icon, chosen by the entry's id. Every row inflates the same
 * layout, which holds both sets of views, and each bind shows one pair and hides the other. Icons
 * load through a Glide RequestManager created from the constructor's context. Clicks report the
 * position and id captured at bind time to HelpClickListener.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.bean.HelpBean;

import java.util.ArrayList;
import java.util.List;

public class HelpAdapter extends RecyclerView.Adapter<HelpAdapter.HelpViewHolder> {
    public final List<HelpBean> items;
    public HelpClickListener itemClickListener;

    /**
     * A single Glide RequestManager serves both the remote title icons and the local content icon.
     */
    public final RequestManager imageLoader;

    public HelpAdapter(Context context, List<HelpBean> items) {
        if (items != null) {
            this.items = items;
        } else {
            this.items = new ArrayList<>();
        }

        this.imageLoader = Glide.with(context);
    }

    public interface HelpClickListener {
        void onHelpClick(View view, int position, int helpId);
    }

    public interface HelpItemLongClickListener {
    }

    @NonNull
    @Override
    public HelpViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.item_help, parent, false);
        return new HelpViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull HelpViewHolder holder, int position) {
        bindHelpItem(holder, position);

    }

    public void setOnItemClickListener(HelpClickListener listener) {
        this.itemClickListener = listener;
    }

    // The long-click listener is not kept.
    public void setOnItemLongClickListener(HelpItemLongClickListener listener) {
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    public void bindHelpItem(HelpViewHolder holder, int position) {
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new HelpItemListener(position, items.get(position).getId()));
        }
        // Negative ids other than -10 are title rows. For example, -1 shows the title views, while
        // -10, 0 and any positive id show the content views.
        int id = items.get(position).getId();
        if (id < 0 && id != -10) {
            holder.titleView.setVisibility(View.VISIBLE);
            holder.titleIconView.setVisibility(View.VISIBLE);
            holder.contentView.setVisibility(View.GONE);
            holder.contentIconView.setVisibility(View.GONE);

            holder.titleView.setText(items.get(position).getTitle());
            // When the icon is empty, both the request and the drawable are cleared, so a recycled
            // title row cannot keep an icon loaded for an earlier entry.
            if (!TextUtils.isEmpty(items.get(position).getIcon())) {
                //使用glide加载网络图片
                imageLoader.load(items.get(position).getIcon()).into(holder.titleIconView);
            } else {
                imageLoader.clear(holder.titleIconView);
                holder.titleIconView.setImageDrawable(null);
            }
        } else {
            holder.titleView.setVisibility(View.GONE);
            holder.titleIconView.setVisibility(View.GONE);
            holder.contentView.setVisibility(View.VISIBLE);
            holder.contentIconView.setVisibility(View.VISIBLE);

            holder.contentView.setText(items.get(position).getTitle());
            // The local icon is also loaded through Glide, which replaces any request still
            // pending on this view.
            imageLoader.load(R.drawable.png_help_icon).into(holder.contentIconView);

        }
    }

    /**
     * Holds the position and id of the row as last bound. The outer itemClickListener is read only
     * when the click happens.
     */
    public class HelpItemListener implements View.OnClickListener, View.OnLongClickListener {
        public final int position;
        public final int helpId;

        public HelpItemListener(int position, int helpId) {
            this.position = position;
            this.helpId = helpId;
        }

        @Override
        public void onClick(View v) {
            itemClickListener.onHelpClick(v, this.position, this.helpId);
        }

        @Override
        public boolean onLongClick(View v) {
            // There is never a long-click listener to call.
            throw new NullPointerException();
        }
    }


    /**
     * Holds both pairs of views. bindHelpItem hides the unused pair with GONE, so it takes no
     * space in the row.
     */
    public static class HelpViewHolder extends RecyclerView.ViewHolder {
        public final AppCompatTextView titleView;
        public final AppCompatImageView titleIconView;
        public final AppCompatTextView contentView;
        public final AppCompatImageView contentIconView;

        public HelpViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title_item_help);
            titleIconView = itemView.findViewById(R.id.titleIcon_item_help);


            contentView = itemView.findViewById(R.id.content_item_help);
            contentIconView = itemView.findViewById(R.id.contentIcon_item_help);
        }
    }
}
