/*
 * Shows earned and spent points entries in a RecyclerView. bindItem writes each entry's title and
 * time, shows the description only when it is non-empty, and colours the points value by its sign.
 * When a listener is registered, bindItem also attaches a PointsClickListener carrying the
 * position and history id. refreshInserted expects the added entries to be at the end of the list
 * already: after growing from 20 to 30 entries, refreshInserted(10) notifies positions 20 to 29.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.bean.PointsHistoryBean;

import java.util.ArrayList;
import java.util.List;

import androidx.core.content.ContextCompat;

/**
 * 积分赚取和消耗记录界面适配器
 */

@SuppressLint("DefaultLocale")
public class PointsHistoryAdapter extends RecyclerView.Adapter<PointsHistoryAdapter.PointsViewHolder> {
    /**
     * Used only to resolve the two points colours.
     */
    private final Context context;
    private PointsItemClickListener clickListener;
    /**
     * A null list from the constructor is replaced by an empty one, so the adapter never holds
     * null.
     */
    private final List<PointsHistoryBean> items;
    public PointsHistoryAdapter(Context cxt, List<PointsHistoryBean> list) {
        if (null == list) {
            items = new ArrayList<>();
        }
        else {
            this.items = list;
        }
        //上下文
        this.context = cxt;
    }

    //刷新新增的Item
    @SuppressLint("NotifyDataSetChanged")
    public void refreshInserted(int size) {
        //刷新指定数目的item
        notifyItemRangeInserted(getItemCount() - size, size);
        //通知该区间的item内容变化
        notifyItemRangeChanged(getItemCount() - size, size);
    }

    /**
     * Rebinds every row; use it when entries change in place or are removed, which refreshInserted
     * does not cover.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void refresh() {
        notifyDataSetChanged();
    }

    ///初始化View
    public void bindItem(PointsViewHolder holder, int position) {
        //添加事件
        if (null != clickListener) {holder.itemView.setOnClickListener(new PointsClickListener(position, items.get(position).getHistoryId())); }
        //设置标题
        PointsViewHolder.getTitle(holder).setText(items.get(position).getTitle());
        //设置描述
        if (TextUtils.isEmpty(items.get(position).getContent())) {
            // An empty or null description is removed from the layout with GONE; the time is set
            // in both branches.
            PointsViewHolder.getContent(holder).setVisibility(View.GONE);
            //设置时间
            PointsViewHolder.getTime(holder).setText(items.get(position).getTime());
        }
        else {
            // Needed because a recycled row may have been hidden by an earlier entry without a
            // description.
            PointsViewHolder.getContent(holder).setVisibility(View.VISIBLE);
            //设置时间
            PointsViewHolder.getTime(holder).setText(items.get(position).getTime());
            PointsViewHolder.getContent(holder).setText(items.get(position).getContent());
        }
        //设置消耗或赠送积分
        if (items.get(position).getPoints() >= 0) {
            // Zero counts with the gains: 0 and above use points_task_tip2, and negative values
            // use points_task_tip.
            PointsViewHolder.getPoints(holder).setTextColor(ContextCompat.getColor(context, R.color.points_task_tip2));
            // String.valueOf adds no plus sign, so 20 shows as 20 while -20 keeps its minus sign.
            PointsViewHolder.getPoints(holder).setText(String.valueOf(items.get(position).getPoints()));
        }
        else {
            PointsViewHolder.getPoints(holder).setTextColor(ContextCompat.getColor(context, R.color.points_task_tip));
            PointsViewHolder.getPoints(holder).setText(String.valueOf(items.get(position).getPoints()));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull PointsViewHolder holder, int position) {
        bindItem(holder, position);
    }

    /**
     * Inflated with attachToRoot false so the RecyclerView attaches the row itself.
     */
    @NonNull
    @Override
    public PointsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        //加载布局
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_points_history, parent, false);
        //创建ViewHolder
        return new PointsViewHolder(view);
    }

    ///自定义ViewHolder
    public static class PointsViewHolder extends RecyclerView.ViewHolder {
        private final AppCompatTextView title; //标题
        private final AppCompatTextView content; //描述
        private final AppCompatTextView time; //时间
        private final AppCompatTextView points; //积分

        public PointsViewHolder(@NonNull View itemView) {
            super(itemView);
            //控件初始化
            this.title = itemView.findViewById(R.id.title_item_history_points);
            this.content = itemView.findViewById(R.id.content_item_history_points);
            this.time = itemView.findViewById(R.id.time_item_history_points);
            this.points = itemView.findViewById(R.id.pointsNum_item_history_points);
        }

        public static AppCompatTextView getTitle(PointsViewHolder holder) {return holder.title; }

        public static AppCompatTextView getContent(PointsViewHolder holder) {return holder.content; }

        public static AppCompatTextView getTime(PointsViewHolder holder) {return holder.time; }

        public static AppCompatTextView getPoints(PointsViewHolder holder) {return holder.points; }
    }

    ///设置ItemClickListener
    public void setOnItemClickListener(PointsItemClickListener listener) {
        // Affects only rows bound after this call; refresh attaches handlers to rows already
        // shown.
        this.clickListener = listener;
    }

    ///ItemClickListener
    public interface PointsItemClickListener {
        //当Item点击时触发
        void onItemClick(View view, int position, int historyId);
    }

    ///自定义ViewClickListener
    public class PointsClickListener implements View.OnClickListener {
        /**
         * Position and history id are captured at bind time and go stale if entries move without a
         * rebind.
         */
        private final int position;
        private final int historyId;

        //构造器
        public PointsClickListener(int position, int historyId) {
            this.position = position;
            this.historyId = historyId;
        }

        /**
         * clickListener is read at click time, so the currently registered listener receives the
         * click.
         */
        @Override
        public void onClick(View v) {
            //调用自定义点击接口函数
            clickListener.onItemClick(v, position, historyId);
        }
    }
}
