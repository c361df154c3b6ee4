/*
 * Shows an ordered list of ChannelBean entries as tiles, styles each tile by its locked flag, and
 * forwards taps to one OnChannelClickListener. The adapter holds the caller's list by reference,
 * so the reorders done by moveItem and any edits made outside share one order. moveItem and
 * removeItem each report a single change to RecyclerView, while refresh rebinds every row. The
 * click handlers that bindItem attaches look up the entry by the holder's position at tap time,
 * not at bind time, so they stay correct after moves. A listener must be set before rows are
 * bound, because bindItem attaches handlers only while one is present.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.bean.ChannelBean;
import com.eldenor.semiknow.utils.ResIdUtils;

import java.util.ArrayList;
import java.util.List;

import androidx.core.content.ContextCompat;

/**
 * 频道管理可移动项适配器
 * 用于处理圈子频道的拖拽排序展示，支持点击事件分发及删除操作
 */
public class ChannelMoveAdapter extends RecyclerView.Adapter<ChannelMoveAdapter.ChannelMoveViewHolder> {
    public final List<ChannelBean> items;
    /**
     * Used only in bindItem to resolve title colours through ContextCompat.
     */
    public final Context context;

    /**
     * Checked during each bind: while it is null, the icon, title and delete views of that holder
     * get no click handlers.
     */
    public OnChannelClickListener itemClickListener;

    public ChannelMoveAdapter(Context context, List<ChannelBean> items){
        // A null argument becomes a new empty ArrayList, so items is never null and getItemCount
        // returns 0 for it. A non-null list is kept by reference, not copied.
        if (items != null)this.items = items;
        else this.items = new ArrayList<>();
        this.context = context;
    }

    @NonNull
    @Override
    public ChannelMoveViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_circle_manage_channel_move, parent ,false);
        return new ChannelMoveViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * 绑定列表项视图数据并设置交互监听
     * 该方法负责将模型层数据（ChannelBean）映射到视图持有者（ViewHolder）中的 UI 组件，
     * 并通过回调接口通知上层业务逻辑。
     */
    public void bindItem(@NonNull ChannelMoveViewHolder holder, int position) {
        // entity drives only the styling below; the click handlers read the list again when
        // tapped.
        ChannelBean entity = items.get(position);

        // All three handlers send the same callback with the same fields. The View argument is the
        // only thing that tells the listener whether the icon, the title or the delete button was
        // tapped.
        if(itemClickListener != null) {
            // 委托图标点击事件至回调接口，传递频道核心属性（ID、名称、资源属性、锁状态）
            ChannelMoveViewHolder.getIcon(holder).setOnClickListener(view -> {
                // getBindingAdapterPosition returns NO_POSITION while the holder is unbound or
                // being removed. The size check covers a list that has shrunk before the adapter
                // was told. Either case drops the tap without a callback.
                int clickPosition = holder.getBindingAdapterPosition();
                if (clickPosition != RecyclerView.NO_POSITION && clickPosition < items.size()) {
                    ChannelBean bean = items.get(clickPosition);
                    itemClickListener.onChannelClick(
                            view,
                            clickPosition,
                            bean.getChannelId(),
                            bean.getContent(),
                            bean.getResId(),
                            bean.isLocked()
                    );
                }
            });

            // 委托标题文本点击事件，执行与图标点击一致的回调逻辑
            ChannelMoveViewHolder.getTitle(holder).setOnClickListener(view -> {
                int clickPosition = holder.getBindingAdapterPosition();
                if (clickPosition != RecyclerView.NO_POSITION && clickPosition < items.size()) {
                    ChannelBean bean = items.get(clickPosition);
                    itemClickListener.onChannelClick(
                            view,
                            clickPosition,
                            bean.getChannelId(),
                            bean.getContent(),
                            bean.getResId(),
                            bean.isLocked()
                    );
                }
            });

            // 注册删除按钮点击监听，同样将点击交给回调接口处理
            ChannelMoveViewHolder.getDeleteButton(holder).setOnClickListener(view -> {
                // This handler removes nothing itself; the entry stays in items until something
                // else removes it and calls removeItem.
                int clickPosition = holder.getBindingAdapterPosition();
                if (clickPosition != RecyclerView.NO_POSITION && clickPosition < items.size()) {
                    ChannelBean bean = items.get(clickPosition);
                    itemClickListener.onChannelClick(
                            view,
                            clickPosition,
                            bean.getChannelId(),
                            bean.getContent(),
                            bean.getResId(),
                            bean.isLocked()
                    );
                }
            });
        }

        // 业务逻辑分支：区分锁定态（LOCKED）与正常态（UNLOCKED）的视觉呈现
        if (entity.isLocked()) {
            // 锁定态：显示“添加专题”入口样式，并隐藏删除按钮
            ChannelMoveViewHolder.getContainer(holder).setBackgroundResource(R.drawable.shape_circle_manage_channel_locked);
            // Both branches set the background, title colour, text, icon visibility and delete
            // visibility, so a holder recycled from the other state keeps none of its old look.
            ChannelMoveViewHolder.getTitle(holder).setTextColor(ContextCompat.getColor(context, R.color.circle_channel_manage_locked));
            // Locked entries ignore getContent and always show this fixed label with the add icon,
            // whatever the bean holds.
            ChannelMoveViewHolder.getTitle(holder).setText("添加专题");
            ChannelMoveViewHolder.getIcon(holder).setVisibility(View.VISIBLE);
            ChannelMoveViewHolder.getIcon(holder).setImageResource(R.drawable.png_circle_manage_channel_add);
            ChannelMoveViewHolder.getDeleteButton(holder).setVisibility(View.GONE);
        } else {
            // 可编辑态：呈现常规样式，支持图标动态加载、标题更新及删除按钮可见性切换
            ChannelMoveViewHolder.getContainer(holder).setBackgroundResource(R.drawable.shape_circle_manage_channel_move);
            ChannelMoveViewHolder.getTitle(holder).setTextColor(ContextCompat.getColor(context, R.color.fontColor_black1));
            ChannelMoveViewHolder.getTitle(holder).setText(entity.getContent());

            // 资源解析：验证资源 ID 有效性后动态加载图标，无效时隐藏占位
            if (ResIdUtils.getImageResource(entity.getResId()) == -1) {
                // GONE rather than INVISIBLE, so the icon takes no layout space and the title can
                // use it.
                ChannelMoveViewHolder.getIcon(holder).setVisibility(View.GONE);
            } else {
                ChannelMoveViewHolder.getIcon(holder).setVisibility(View.VISIBLE);
                ChannelMoveViewHolder.getIcon(holder).setImageResource(ResIdUtils.getImageResource(entity.getResId()));
            }
            // canDelete 为 2 时不显示删除按钮
            ChannelMoveViewHolder.getDeleteButton(holder).setVisibility(entity.getCanDelete() == 2 ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ChannelMoveViewHolder holder, int position) {
        bindItem(holder,position);
    }

    public void setOnItemClickListener(OnChannelClickListener listener) {
        // The attached lambdas read this field when tapped, so a new listener takes effect without
        // a rebind. Holders bound while the field was null have no handlers until they are bound
        // again.
        itemClickListener = listener;
    }

    public interface OnChannelClickListener {
        /**
         * position is the adapter position at tap time. resId is the bean's raw value, not the
         * drawable that ResIdUtils resolves for display.
         */
        void onChannelClick(View v, int position, int channelId, String title,int resId , boolean locked);
    }

    /**
     * 刷新数据视图
     * 调用 notifyDataSetChanged 强制全量刷新 RecyclerView
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * 将项目从起始位置移动到目标位置
     * 更新内部数据列表结构并通知 RecyclerView 刷新对应的视图项
     * 该方法会先从原位置移除数据项，再在目标位置插入，最后触发 notifyItemMoved 以执行平滑的移动动画
     */
    public void moveItem(int fromPosition, int toPosition) {
        // 取出待移动的数据项，并从原位置列表中移除
        ChannelBean entity = items.remove(fromPosition);
        // 将数据项插入到目标位置，更新逻辑数据顺序
        items.add(toPosition, entity);
        // 通知适配器指定位置的项已发生变化，触发相应的移动动画及 UI 刷新
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * 通知视图指定位置的数据项已被移除
     * 本方法不修改内部数据列表，只通过 notifyItemRemoved 及 notifyItemRangeChanged
     * 触发 RecyclerView 执行移除动画以及后续项的位置重绑定。
     */
    public void removeItem(int position) {
        // 通知适配器指定位置的项已被移除，触发删除过渡动画
        notifyItemRemoved(position);
        // 通知适配器后续项（从移除位置至列表末尾）的数据已发生范围变更
        notifyItemRangeChanged(position,getItemCount() - position);
    }

    /**
     * Finds the container, icon, title and delete views once per inflated row, so binding needs no
     * repeated findViewById calls.
     */
    public static class ChannelMoveViewHolder extends RecyclerView.ViewHolder {
        public final LinearLayout container;
        public final AppCompatImageView icon;
        public final AppCompatTextView title;
        public final View deleteButton;
        public ChannelMoveViewHolder(@NonNull View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.container_item_move_channel_manage_circle);
            icon = itemView.findViewById(R.id.icon_item_move_channel_manage_circle);
            title = itemView.findViewById(R.id.channel_item_move_channel_manage_circle);
            deleteButton = itemView.findViewById(R.id.delete_item_move_channel_manage_circle);
        }

        /**
         * Like the other static getters, this only returns the cached field; bindItem reaches the
         * views through these getters.
         */
        public static AppCompatImageView getIcon(@NonNull ChannelMoveViewHolder holder) {
            return holder.icon;
        }

        public static AppCompatTextView getTitle(@NonNull ChannelMoveViewHolder holder) {
            return holder.title;
        }

        public static View getDeleteButton(@NonNull ChannelMoveViewHolder holder) {
            return holder.deleteButton;
        }

        public static LinearLayout getContainer(@NonNull ChannelMoveViewHolder holder) {
            return holder.container;
        }
    }
}
