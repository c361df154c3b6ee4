/*
 * Shows the user's side-job comment entries, one item_circle_tools_sideline_mine row per
 * SidelineCommentBean. bindItem picks a rating image from the assess value and a tag from the
 * state, and writes the name and content. It also builds a time line from the bean's time string,
 * formatted by TimeFormatUtils, plus an optional location, and loads a circular avatar with Glide.
 * Two Calendar objects are created once and reused for every time-formatting call. Whole-row taps
 * go to the OnItemClickListener with the position and the bean's id. New items appended to the
 * shared list are announced with notifyItemsAdded, and other changes with refresh.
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
import com.bumptech.glide.request.BaseRequestOptions;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.bean.SidelineCommentBean;
import com.eldenor.semiknow.utils.GlideOptionsUtils;
import com.eldenor.semiknow.utils.TimeFormatUtils;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 我的圈子副业评价-Adapter
 */
public class SidelineCommentAdapter extends RecyclerView.Adapter<SidelineCommentAdapter.SidelineViewHolder> {

    /**
     * The caller's list is kept, not copied. The caller appends to it and then calls
     * notifyItemsAdded.
     */
    private final List<SidelineCommentBean> items;
    private final Context context;

    /**
     * Both are created once and passed into every getTimeStateNew call rather than made per row.
     * The adapter itself never reads them.
     */
    private final Calendar currentCalendar, tempCalendar;

    /**
     * Circle-crop options built once and reused for every avatar.
     */
    private final BaseRequestOptions circleOptions;
    private final RequestManager requestManager;

    /**
     * 构造方法
     */
    public SidelineCommentAdapter(Context context, List<SidelineCommentBean> items) {
        if (items != null) {
            this.items = items;
        } else {
            this.items = new ArrayList<>();
        }
        this.context = context;

        this.currentCalendar = Calendar.getInstance();
        this.tempCalendar = Calendar.getInstance();

        this.circleOptions = GlideOptionsUtils.CircleImageOptions();
        // Created with the constructor's Context, so avatar loads follow that context's lifecycle.
        this.requestManager = Glide.with(context);
    }

    /**
     * 刷新数据
     */
    public void notifyItemsAdded(int count) {
        // Expects count items to have been appended already at the end of the list. Example: the
        // list grew from 10 to 13, so count 3 gives a start of 13 - 3 = 10. Rows 10 to 12 are
        // inserted and then the same range is marked changed. The count must not exceed the list
        // size.
        notifyItemRangeInserted(getItemCount() - count, count);
        notifyItemRangeChanged(getItemCount() - count, count);
    }


    /**
     * item-点击事件
     */
    private class SidelineClickListener implements View.OnClickListener {
        private final int position;
        private final int id;

        /**
         * Position and id are fixed when the row is bound.
         */
        SidelineClickListener(int position, int id) {
            this.position = position;
            this.id = id;
        }

        @Override
        public void onClick(View view) {
            // Reads the adapter's listener field when the click happens.
            clickListener.onItemClick(view, position, id);
        }
    }

    /**
     * item-点击事件-接口
     */
    private OnItemClickListener clickListener;

    public interface OnItemClickListener {
        /**
         * 点击事件-接口
         */
        void onItemClick(View view, int position, int id);
    }

    public void setOnItemClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void refresh() {
        // Rebinds every row, for changes other than items appended at the end.
        this.notifyDataSetChanged();
    }

    /**
     * 绑定Item
     */
    private void bindItem(@NonNull SidelineViewHolder holder, int position) {

        SidelineCommentBean item = items.get(position);

        // item-点击事件
        if (clickListener != null) {
            // Set only when a listener exists at bind time. The whole row is the tap target, and
            // the bean's id travels with the click.
            holder.itemView.setOnClickListener(
                    new SidelineClickListener(position, item.getId()));
        }

        // Assess values 1 to 5 each pick a matching rating image. Any other value leaves the
        // background from the row's previous binding.
        switch (item.getAssess()) {
            case 1:
                holder.assessView.setBackgroundResource(
                        R.drawable.png_circle_sideline_mine_assess1);
                break;
            case 2:
                holder.assessView.setBackgroundResource(
                        R.drawable.png_circle_sideline_mine_assess2);
                break;
            case 3:
                holder.assessView.setBackgroundResource(
                        R.drawable.png_circle_sideline_mine_assess3);
                break;
            case 4:
                holder.assessView.setBackgroundResource(
                        R.drawable.png_circle_sideline_mine_assess4);
                break;
            case 5:
                holder.assessView.setBackgroundResource(
                        R.drawable.png_circle_sideline_mine_assess5);
                break;
            default:
                break;
        }

        // States 1 and 0 each show a tag with its own text, background and text color. Any other
        // state removes the tag from the layout, so a recycled row cannot keep a stale tag.
        switch (item.getState()) {
            case 1:
                holder.markView.setVisibility(View.VISIBLE);
                holder.markView.setText("求助");
                holder.markView.setBackgroundResource(
                        R.drawable.shape_circle_sideline_mine_mark2);
                holder.markView.setTextColor(ContextCompat.getColor(context,
                        R.color.circle_sideline_mine_mark2));
                break;
            case 0:
                holder.markView.setVisibility(View.VISIBLE);
                holder.markView.setText("兼职");
                holder.markView.setBackgroundResource(
                        R.drawable.shape_circle_sideline_mine_mark1);
                holder.markView.setTextColor(ContextCompat.getColor(context,
                        R.color.circle_sideline_mine_mark1));
                break;
            default:
                holder.markView.setVisibility(View.GONE);
                break;
        }

        holder.nameView.setText(item.getName());

        String timeStr = item.getTime();
        String location = item.getLocation();

        // The time line is cleared when the time is empty. With a location it reads
        // "<formatted time> <location>", joined by one space.
        if (!TextUtils.isEmpty(timeStr)) {
            if (TextUtils.isEmpty(location)) {
                // With no location, the formatted time is shown alone.
                holder.timeView.setText(TimeFormatUtils.getInstance().
                        getTimeStateNew(currentCalendar, tempCalendar, timeStr));
            } else {
                // 设置内容
                holder.timeView.setText(String.format("%s %s",
                        TimeFormatUtils.getInstance().
                                getTimeStateNew(currentCalendar, tempCalendar,
                                        timeStr),
                        location));
            }
        } else {
            // Cleared explicitly so a recycled row does not keep the previous item's time.
            holder.timeView.setText("");
        }

        holder.contentView.setText(item.getContent());

        // For a non-empty head URL, the default head image shows while loading and on failure, and
        // the loaded image is circle-cropped.
        if (!TextUtils.isEmpty(items.get(position).getHead())) {
            requestManager
                    .load(items.get(position).getHead())
                    .placeholder(R.drawable.png_generic_head_defalts)
                    .error(R.drawable.png_generic_head_defalts)
                    .apply(circleOptions)
                    .into(holder.headView);
        } else {
            // Cancels a load still pending from the row's previous item before showing the default
            // background.
            requestManager.clear(holder.headView);
            holder.headView.setBackgroundResource(
                    R.drawable.png_generic_head_defalts);
        }
    }

    /**
     * 构造ViewHolder
     */
    @NonNull
    @Override
    public SidelineViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_circle_tools_sideline_mine, parent, false);
        return new SidelineViewHolder(rootView);
    }

    /**
     * 获取Item数量
     */
    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * 绑定ViewHolder
     */
    @Override
    public void onBindViewHolder(@NonNull SidelineViewHolder holder, int position) {
        bindItem(holder, position);
    }

    /**
     * 用于View复用的ViewHolder
     */
    static class SidelineViewHolder extends RecyclerView.ViewHolder {

        private final AppCompatTextView nameView, timeView, contentView, markView;
        private final AppCompatImageView headView;
        private final View assessView;

        /**
         * Looks up each child once per inflated row, and binding reads the fields directly.
         */
        private SidelineViewHolder(@NonNull View itemView) {
            super(itemView);

            nameView = itemView.findViewById(R.id.name_item_mine_sideline_circle);
            timeView = itemView.findViewById(R.id.time_item_mine_sideline_circle);
            contentView = itemView.findViewById(R.id.content_item_mine_sideline_circle);
            markView = itemView.findViewById(R.id.mark_item_mine_sideline_circle);
            headView = itemView.findViewById(R.id.head_item_mine_sideline_circle);
            assessView = itemView.findViewById(R.id.assess_item_mine_sideline_circle);
        }
    }
}
