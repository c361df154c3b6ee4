/*
 * Flattens a list of top-level comments into one RecyclerView sequence. Each parent takes one row,
 * and its replies follow it in order only while it is expanded. getItemCount, isParentPosition,
 * getParentByPosition and getChildByPosition all walk items from the start with the same counting
 * rule, so they agree with one another, and each takes time linear in the list. Binding picks a
 * parent or child row by view type. A parent row's expand button either asks the outside listener
 * to load replies or expands the comment locally and rebinds the whole list.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.bean.CommentDetailBean;
import com.eldenor.semiknow.bean.CommentParentBean;
import com.eldenor.semiknow.utils.ClickUtils;

import java.util.List;

public class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    // 一级评论
    public final int viewTypeGroup = 0;
    // 二级评论
    public final int viewTypeChild = 1;

    /**
     * Stored by reference with no null check, so the list must be non-null. The expanded flag on
     * each bean decides how many rows it occupies.
     */
    public final List<CommentParentBean> items;
    public CommentAdapter.OnMoreDataClickListener moreDataListener;

    public CommentAdapter(List<CommentParentBean> items){
        this.items = items;
    }

    /**
     * 根据绝对坐标定位一级评论及其展开状态映射
     * 算法逻辑：采用线性游标追踪法。从 0 开始累加，每当遍历一个一级评论项计数器 +1；
     * 若该评论已展开，则需跳过对应的子评论数量，确保游标指向下一个一级评论的索引。
     */
    public CommentParentBean getParentByPosition(int position) {
        // 初始化位置追踪指针
        int cursor = 0;
        // 遍历数据集寻找匹配索引的一级评论
        for (CommentParentBean parent : items) {
            // Example: A is expanded with 2 replies and B is collapsed, giving rows 0 for A, 1 and
            // 2 for A's replies, and 3 for B. Asking for 3 misses A at cursor 0, moves to 1 + 2 =
            // 3, then matches B.
            if (position == cursor) {
                return parent;
            }

            // 移动至下一个一级评论索引
            cursor++;

            // 若当前项处于展开状态，需累加其所有子项数量，以维持正确的索引映射
            if (parent.isExpanded()) {
                // getReplyList must be non-null for an expanded parent. Its current size, not
                // getReplyTotal, sets how many rows are skipped.
                cursor += parent.getReplyList().size();
            }
        }
        // Reached when the position is a reply row or lies past the last row.
        return null;
    }

    /**
     * 定位指定绝对坐标对应的二级评论子项
     * 算法逻辑：采用线性游标追踪法。每经过一个一级评论项，计数器 +1；
     * 若该父项处于展开状态，则顺序遍历其所有回复并增加游标计数，直至找到目标位置。
     */
    public CommentDetailBean getChildByPosition(int position) {
        // 初始化坐标追踪指针
        int cursor = 0;
        // 遍历数据集寻找匹配的子评论项
        for (CommentParentBean parent : items) {
            // 跳过当前一级评论项计数
            cursor++;

            // 若父项处于展开状态，则需向下深层次遍历其子评论
            if (parent.isExpanded()) {
                // With the same A and B, position 2 moves the cursor to 1 past A, passes reply 0
                // at 1, and returns reply 1 at 2. Positions 0 and 3 are parent rows, so they never
                // match and yield null.
                for (CommentDetailBean child : parent.getReplyList()) {
                    // 当计数器与目标坐标重合时，返回当前子项对象
                    if (position == cursor) {
                        return child;
                    }
                    // 移动计数器指向下一个兄弟节点
                    cursor++;
                }
            }
        }
        return null;
    }

    /**
     * 刷新数据视图
     * 调用 notifyDataSetChanged 强制全量刷新 RecyclerView
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * 判定指定坐标是否映射至一级评论根节点
     * 逻辑：通过层级跳跃定位法，每遍历一个一级评论将计数器 +1；
     * 若该评论处于展开状态，则累加其子评论长度，以此确保索引指向下一个兄弟节点的起始位。
     */
    public boolean isParentPosition(int position) {
        // Uses the same walk as getParentByPosition. Positions that are not parent slots,
        // including ones past the end, return false, and getItemViewType treats them as child
        // rows.
        int cursor = 0;
        for (CommentParentBean parent : items) {
            // 命中目标坐标，判定为一级评论项
            if (position == cursor) {
                return true;
            }
            cursor++;
            // 若父项已展开，需跨越其所有二级子项，寻找下一个一级评论的包裹区
            if (parent.isExpanded()) {
                cursor += parent.getReplyList().size();
            }
        }
        return false;
    }

    /**
     * 计算列表视觉项总数
     * 逻辑：采用累加遍历法。每个一级评论固定占用 1 个坐标单位；
     * 若父项处于展开状态，则需累加其下属所有子评论的数量，以此确定 RecyclerView 的总项数。
     */
    @Override
    public int getItemCount() {
        // 初始化总数计数器
        int count = 0;
        // Example: A expanded with 2 replies and B collapsed give 1 + 2 + 1 = 4 rows. A changed
        // expanded flag affects this count only when RecyclerView asks for it again, which is why
        // the expand handler calls refresh.
        for (CommentParentBean parent : items) {
            // 增加父项基础计数
            count++;
            // 若处于展开态，合并该父项名下的所有回复统计
            if (parent.isExpanded()) {
                count += parent.getReplyList().size();
            }
        }
        return count;
    }

    /**
     * 获取指定坐标对应的视图类型
     * 映射逻辑：若坐标命中一级评论槽位，返回 GROUP 类型；若落入二级回复区间，返回 CHILD 类型。
     */
    @Override
    public int getItemViewType(int position) {
        // 通过索引判定逻辑，识别当前坐标是否对应父评论根节点
        boolean isParent = isParentPosition(position);
        if (isParent){
            return viewTypeGroup;
        }else {
            return viewTypeChild;
        }
    }

    /**
     * 绑定特定坐标处的视图与数据源
     * 逻辑：依据 ViewHolder 的类型将其强转并取出对应的数据模型（父级或子级），随后设置文本内容。
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // 处理一级评论类型的渲染逻辑路由
        if (viewHolder instanceof GroupCommentViewHolder){
            // 根据物理坐标反向索引出对应的一级评论实体
            CommentParentBean parent = getParentByPosition(position);
            // A null result means the position no longer maps to a parent, and the row keeps
            // whatever it showed before.
            if (parent != null) {
                GroupCommentViewHolder.getContent(((GroupCommentViewHolder) viewHolder)).setText(parent.getContent());
                // The button's visibility follows getReplyTotal, while local expanding uses
                // getReplyList. A parent can therefore show the button while its list is still
                // empty, and that empty list is what sends the tap to the outside listener.
                if (parent.getReplyTotal() > 0){
                    if (parent.isExpanded()){
                        GroupCommentViewHolder.getOpenButton(((GroupCommentViewHolder) viewHolder)).setVisibility(View.GONE);
                    }else {
                        GroupCommentViewHolder.getOpenButton(((GroupCommentViewHolder) viewHolder)).setVisibility(View.VISIBLE);
                        // %s prints the total as text; for example, a total of 5 puts 5 into the
                        // label.
                        GroupCommentViewHolder.getOpenButton(((GroupCommentViewHolder) viewHolder)).setText(String.format("展开%s条回复", parent.getReplyTotal()));
                    }
                }else {
                    GroupCommentViewHolder.getOpenButton(((GroupCommentViewHolder) viewHolder)).setVisibility(View.GONE);
                }
                // The lambda captures the parent bean from this bind. When a listener is set and
                // that bean's reply list is empty, the adapter only delegates and neither sets
                // expanded nor refreshes. Otherwise it expands locally; with an empty list and no
                // listener, this adds zero rows and only hides the button.
                GroupCommentViewHolder.getOpenButton(((GroupCommentViewHolder) viewHolder)).setOnClickListener(view -> {
                    // 1. ClickUtils.isFastClick 返回 true 时不处理本次点击
                    if (ClickUtils.isFastClick(true)) {
                        return;
                    }
                    // 2. 数据缺失判定：若监听器存在且回复列表为空
                    if (moreDataListener != null && parent.getReplyList().isEmpty()) {
                        // 3. 上下文委派：直接调用外部监听方法，并传入绑定当前作用域的视图与数据集。
                        moreDataListener.onMoreData(GroupCommentViewHolder.getOpenButton(((GroupCommentViewHolder) viewHolder)), parent);
                    } else {
                        // 4. 否则在本地展开回复
                        parent.setExpanded(true);
                        // 同步执行全量刷新，确保列表尺寸扩容后的视觉重排
                        refresh();
                    }
                });
            }
        }else if (viewHolder instanceof ChildCommentViewHolder){
            // Returns null when the position is a parent slot or out of range; the text is then
            // left unchanged.
            CommentDetailBean child = getChildByPosition(position);
            if (child != null) {
                ChildCommentViewHolder.getContent(((ChildCommentViewHolder) viewHolder)).setText(child.getContent());
            }
        }
    }

    /**
     * 构造并下发指定类型的视图持有者
     * 逻辑：根据传入的视图类型判定，使用 LayoutInflater 填充对应的 XML 布局，并实例化其独立的视图持有者类。
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Only viewTypeChild gets the child layout; every other value, viewTypeGroup included,
        // gets the group layout.
        if (viewType==viewTypeChild){
            // 实例化二级回复布局单元
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.comment_item_child, parent, false);
            return new ChildCommentViewHolder(view);
        } else {
            // 实例化一级评论布局单元
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.comment_item_group, parent, false);
            return new GroupCommentViewHolder(view);
        }
    }

    /**
     * 设置更多评论数据加载事件的监听器
     * 一级评论的回复列表为空时，点击展开会通过该回调通知外部
     */
    public void setOnMoreDataClickListener(OnMoreDataClickListener listener) {
        // The expand handler reads this field when tapped, so a listener set after binding is
        // still used.
        moreDataListener = listener;
    }

    public interface OnMoreDataClickListener {
        /**
         * v is the parent's open button and entity is the parent bean whose reply list was empty
         * when tapped.
         */
        void onMoreData(View v, CommentParentBean entity);
    }

    /**
     * Caches the reply text view once per inflated child row.
     */
    public static class ChildCommentViewHolder extends RecyclerView.ViewHolder {
        public final AppCompatTextView content;
        public ChildCommentViewHolder(@NonNull View itemView) {
            super(itemView);
            content = itemView.findViewById(R.id.content_item_child);
        }

        public static AppCompatTextView getContent(@NonNull ChildCommentViewHolder holder) {
            return holder.content;
        }
    }
    /**
     * Caches the comment text and the open button that drives the expand and load flow.
     */
    public static class GroupCommentViewHolder extends RecyclerView.ViewHolder {
        public final AppCompatTextView content;
        public final AppCompatTextView openButton;
        public GroupCommentViewHolder(@NonNull View itemView) {
            super(itemView);
            content = itemView.findViewById(R.id.content_item_group);
            openButton = itemView.findViewById(R.id.open_item_group);
        }

        public static AppCompatTextView getContent(@NonNull GroupCommentViewHolder holder) {
            return holder.content;
        }

        public static AppCompatTextView getOpenButton(@NonNull GroupCommentViewHolder holder) {
            return holder.openButton;
        }
    }
}
