/*
 * Shows channel entries as icon tiles in a RecyclerView. onCreateViewHolder inflates a tile, and
 * ChannelViewHolder caches its container and icon views. onBindViewHolder hands each position to
 * bindChannel, which sets the icon from the bean's resource id through ResIdUtils and the
 * background from the locked flag. bindChannel attaches a ChannelClickListener only if a listener
 * is already registered. The list given to the constructor is kept as is rather than copied, so
 * callers that change it must call refresh to redraw the tiles.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.bean.ChannelBean;
import com.eldenor.semiknow.utils.ResIdUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 圈子频道管理适配器
 */

@SuppressLint("DefaultLocale")
public class ChannelManageAdapter extends RecyclerView.Adapter<ChannelManageAdapter.ChannelViewHolder> {
    private ChannelItemClickListener clickListener;
    /**
     * Never null: a null list passed in is replaced by an empty one, so getItemCount returns 0
     * instead of failing.
     */
    private final List<ChannelBean> items;

    public ChannelManageAdapter(List<ChannelBean> list) {
        if (null == list) {
            items = new ArrayList<>();
        }
        else {
            this.items = list;
        }
    }

    /**
     * Rebinds every tile, which also attaches click handlers to tiles that were bound before a
     * listener was set.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void refresh() {
        notifyDataSetChanged();
    }

    ///初始化View
    public void bindChannel(ChannelViewHolder holder, int position) {
        //设置数据
        ChannelBean bean = items.get(position);
        //添加事件
        if (null != clickListener) {ChannelViewHolder.getContainer(holder).setOnClickListener(new ChannelClickListener(position, bean.getResId(), bean.isLocked())); }
        //设置图标
        ChannelViewHolder.getIcon(holder).setImageResource(ResIdUtils.getImageResource(bean.getResId()));
        //设置状态
        if (bean.isLocked()) {ChannelViewHolder.getContainer(holder).setBackgroundResource(R.drawable.shape_circle_manage_channel_icon_pressed); }
        else {ChannelViewHolder.getContainer(holder).setBackgroundResource(R.drawable.shape_circle_manage_channel_icon_normal); }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ChannelViewHolder holder, int position) {
        // A click handler is attached only if a listener was set before this bind, so rows bound
        // earlier get no handler until they are rebound. A locked item gets the pressed background
        // and is reported to the listener as isLocked.
        bindChannel(holder, position);
    }

    /**
     * Inflated with attachToRoot false so the RecyclerView adds the tile itself while the parent's
     * layout params are still applied.
     */
    @NonNull
    @Override
    public ChannelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        //加载布局
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_circle_manage_channel_icon, parent, false);
        //创建ViewHolder
        return new ChannelViewHolder(view);
    }

    ///自定义ViewHolder
    public static class ChannelViewHolder extends RecyclerView.ViewHolder {
        /**
         * Both views are found once per holder, so binds do not search the view tree again.
         */
        private final FrameLayout container;
        private final AppCompatImageView icon;

        public ChannelViewHolder(@NonNull View itemView) {
            super(itemView);
            //控件初始化
            this.container = itemView.findViewById(R.id.container_item_icon_channel_manage_circle);
            this.icon = itemView.findViewById(R.id.icon_item_icon_channel_manage_circle);
        }

        public static FrameLayout getContainer(ChannelViewHolder holder) {return holder.container; }

        public static AppCompatImageView getIcon(ChannelViewHolder holder) {return holder.icon; }
    }

    ///设置ItemClickListener
    public void setOnItemClickListener(ChannelItemClickListener listener) {
        this.clickListener = listener;
    }

    ///ItemClickListener
    public interface ChannelItemClickListener {
        //当Item点击时触发
        void onItemClick(View view, int position, int resId, boolean isLocked);
    }

    ///自定义ViewClickListener
    public class ChannelClickListener implements View.OnClickListener {
        /**
         * Captured at bind time; if items move without a rebind, the listener receives the old
         * position and values.
         */
        private final int position;
        private final int resId;
        private final boolean isLocked;

        //构造器
        public ChannelClickListener(int position, int resId, boolean isLocked) {
            this.position = position;
            this.resId = resId;
            this.isLocked = isLocked;
        }

        /**
         * clickListener is read when the click happens, so a listener replaced after binding
         * receives clicks from tiles bound earlier.
         */
        @Override
        public void onClick(View v) {
            //调用自定义点击接口函数
            clickListener.onItemClick(v, position, resId, isLocked);
        }
    }
}
