/*
 * Binds posts into swipeable rows whose layout depends on the mode given at construction. Mode -1
 * shows a formatted time in place of the like row. Other modes show like and dislike counts,
 * highlight the current like state and mark the user's own posts, and only mode 2 lets the row's
 * EasySwipeMenuLayout swipe left. Nine clickable views per row all report through
 * OnItemActionListener with the same captured position, id and like state plus the row's swipe
 * layout, and the listener tells them apart by the view it receives. The adapter only reads the
 * list; callers change it and then call the notify helpers.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.BaseRequestOptions;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.bean.CircleTalkBean;
import com.eldenor.semiknow.utils.GlideOptionsUtils;
import com.eldenor.semiknow.utils.NumberFormatUtils;
import com.eldenor.semiknow.utils.TimeFormatUtils;
import com.eldenor.semiknow.view.EasySwipeMenuLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

// 说说圈 - RecyclerView适配器
public class CircleTalkAdapter extends RecyclerView.Adapter<CircleTalkAdapter.CircleTalkViewHolder> {

    /**
     * Shared with the caller by reference when non-null; every notify helper below assumes the
     * caller has already changed it.
     */
    private final List<CircleTalkBean> items;
    /**
     * Fixed for the adapter's lifetime; bindItem tests it against -1 and 2.
     */
    private final int mode;
    private OnItemActionListener listener;
    /**
     * Both calendars are created once and passed to every time-format call, so binding a row
     * allocates no new Calendar.
     */
    private final Calendar todayCalendar;
    private final Calendar dateCalendar;
    private final RequestManager requestManager;
    private final BaseRequestOptions options;

    // 构造函数
    public CircleTalkAdapter(Context context, List<CircleTalkBean> items, int mode) {
        // A null list becomes an empty one, so binding and counting never see null.
        if (items != null) {
            this.items = items;
        } else {
            this.items = new ArrayList<>();
        }
        this.mode = mode;
        todayCalendar = Calendar.getInstance();
        dateCalendar = Calendar.getInstance();
        options = GlideOptionsUtils.CircleImageOptions();
        requestManager = Glide.with(context);
    }

    // 局部增加刷新
    public void notifyItemsAdded(int length) {
        // Expects the last length entries to have just been appended: with 25 items and length 5,
        // positions 20 to 24 are reported.
        notifyItemRangeInserted(getItemCount() - length, length);
        notifyItemRangeChanged(getItemCount() - length, length);
    }

    // 刷新视图（整体）
    public void refresh() {
        notifyDataSetChanged();
    }

    // 视图绑定
    private void bindItem(CircleTalkViewHolder holder, int position) {

        // 设置点击事件
        if (listener != null) {
            // Each view gets its own listener object carrying identical data; the view passed to
            // onItemAction is what distinguishes a head, like, dislike or delete tap. Position and
            // like state are fixed at bind time, so after a like change the row must be rebound
            // with refreshItem before the next click carries the new state.
            holder.getHeadView().setOnClickListener(new ActionClickListener(
                    position,
                    items.get(position).getId(),
                    items.get(position).getLikeState(),
                    holder.getSwipeMenuLayout()));
            holder.getNameView().setOnClickListener(new ActionClickListener(
                    position,
                    items.get(position).getId(),
                    items.get(position).getLikeState(),
                    holder.getSwipeMenuLayout()));
            holder.getViewItem().setOnClickListener(new ActionClickListener(
                    position,
                    items.get(position).getId(),
                    items.get(position).getLikeState(),
                    holder.getSwipeMenuLayout()));
            holder.getContentView().setOnClickListener(new ActionClickListener(
                    position,
                    items.get(position).getId(),
                    items.get(position).getLikeState(),
                    holder.getSwipeMenuLayout()));
            holder.getLikesView().setOnClickListener(new ActionClickListener(
                    position,
                    items.get(position).getId(),
                    items.get(position).getLikeState(),
                    holder.getSwipeMenuLayout()));
            holder.getLikesNumView().setOnClickListener(new ActionClickListener(
                    position,
                    items.get(position).getId(),
                    items.get(position).getLikeState(),
                    holder.getSwipeMenuLayout()));
            holder.getNoLikesView().setOnClickListener(new ActionClickListener(
                    position,
                    items.get(position).getId(),
                    items.get(position).getLikeState(),
                    holder.getSwipeMenuLayout()));
            holder.getNoLikesNumView().setOnClickListener(new ActionClickListener(
                    position,
                    items.get(position).getId(),
                    items.get(position).getLikeState(),
                    holder.getSwipeMenuLayout()));
            holder.getDeleteView().setOnClickListener(new ActionClickListener(
                    position,
                    items.get(position).getId(),
                    items.get(position).getLikeState(),
                    holder.getSwipeMenuLayout()));
        }

        // 仅在模式2时可左滑
        holder.getSwipeMenuLayout().setCanLeftSwipe(mode == 2);

        // 设置用户名
        holder.getNameView().setText(items.get(position).getName());

        // 设置说说内容
        holder.getContentView().setText(items.get(position).getContent());

        // 查看圈子类型
        if (mode == -1) {
            // 隐藏用于显示是否己语点赞view
            holder.getLikeItemLayout().setVisibility(View.GONE);
            // 显示时间
            holder.getTimeView().setVisibility(View.VISIBLE);
            // Mode -1 hides the like row with GONE, freeing its space, and shows the time text
            // built by TimeFormatUtils from the two shared calendars and the post's time.
            holder.getTimeView().setText(
                    TimeFormatUtils.getInstance().getTimeStateNew2(
                            todayCalendar,
                            dateCalendar,
                            items.get(position).getTime()));
        } else {
            // 显示用于显示是否己语点赞view
            holder.getLikeItemLayout().setVisibility(View.VISIBLE);
            // 隐藏时间
            holder.getTimeView().setVisibility(View.GONE);

            // 设置点赞数
            holder.getLikesNumView().setText(NumberFormatUtils.getTenThousandOfANumber(items.get(position).getLikes()));

            // 设置否己语数
            holder.getNoLikesNumView().setText(NumberFormatUtils.getTenThousandOfANumber(items.get(position).getNoLikes()));

            // 设置点赞状态
            switch (items.get(position).getLikeState()) {

                // Counts are already formatted through NumberFormatUtils. Every handled state sets
                // both icons and both count colors, because a recycled holder may still show
                // another row's highlight.
                case 0:
                    // 正常
                    holder.getLikesView().setBackgroundResource(R.drawable.png_circle_talk_item_likes_normal);
                    holder.getNoLikesView().setBackgroundResource(R.drawable.png_circle_talk_item_no_likes_normal);
                    // 设置文本颜色
                    // 赞
                    holder.getLikesNumView().setTextColor(Color.parseColor("#D0D0D0"));
                    // 否己语
                    holder.getNoLikesNumView().setTextColor(Color.parseColor("#D0D0D0"));
                    break;

                // Liked: only the like icon and its count are highlighted.
                case 1:
                    // 已赞
                    holder.getLikesView().setBackgroundResource(R.drawable.png_circle_talk_item_likes_pressed);
                    holder.getNoLikesView().setBackgroundResource(R.drawable.png_circle_talk_item_no_likes_normal);
                    // 设置文本颜色
                    // 赞
                    holder.getLikesNumView().setTextColor(Color.parseColor("#007BFF"));
                    // 否己语
                    holder.getNoLikesNumView().setTextColor(Color.parseColor("#D0D0D0"));
                    break;

                // Disliked: only the dislike icon and its count are highlighted, in a different
                // color from a like.
                case 2:
                    // 不赞
                    holder.getLikesView().setBackgroundResource(R.drawable.png_circle_talk_item_likes_normal);
                    holder.getNoLikesView().setBackgroundResource(R.drawable.png_circle_talk_item_no_likes_pressed);
                    // 设置文本颜色
                    // 赞
                    holder.getLikesNumView().setTextColor(Color.parseColor("#D0D0D0"));
                    // 否己语
                    holder.getNoLikesNumView().setTextColor(Color.parseColor("#F18131"));
                    break;

                // Any other like state changes no icon or color, so the row keeps whatever a
                // previous bind left on the holder.
                default:
                    break;
            }

            // 是否为己（自己贴）
            if (items.get(position).isSelf()) {
                // Both own-post marks always change together.
                holder.getIsMineView().setVisibility(View.VISIBLE);
                holder.getIsMine2View().setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE, so the marks keep their space whether or not the
                // post is the user's.
                holder.getIsMineView().setVisibility(View.INVISIBLE);
                holder.getIsMine2View().setVisibility(View.INVISIBLE);
            }
        }

        // 设置用户头像
        if (!TextUtils.isEmpty(items.get(position).getHead())) {
            // The generic head shows as the placeholder while the image loads and again if the
            // load fails.
            requestManager.load(items.get(position).getHead())
                    .placeholder(R.drawable.png_generic_head_defalts)
                    .error(R.drawable.png_generic_head_defalts)
                    .apply(options)
                    .into(holder.getHeadView());
        } else {
            // Clearing cancels a pending load on the recycled view so it cannot replace the
            // default head. The default goes on the background because the drawable has just been
            // cleared.
            requestManager.clear(holder.getHeadView());
            holder.getHeadView().setImageDrawable(null);
            holder.getHeadView().setBackgroundResource(R.drawable.png_generic_head_defalts);
        }
    }

    @NonNull
    @Override
    public CircleTalkViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_circle_tools_talk,
                parent,
                false
        );
        return new CircleTalkViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull CircleTalkViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public int getItemCount() {
        if (items != null) {
            return items.size();
        } else {
            return 0;
        }
    }

    // 局部刷新item
    public void refreshItem(int position) {
        // Rebinds one row, which is how its counts and captured like state pick up a change the
        // caller made to its bean.
        notifyItemChanged(position);
    }

    // 局部删除item
    public void removeItemAt(int position) {
        // Only notifies; the entry must already be removed from the list. The rows after it are
        // reported as changed so they rebind and their click listeners capture their new, shifted
        // positions: removing row 3 of 10 leaves 9 items and rebinds positions 3 to 8.
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, getItemCount() - position);
    }

    // item点击事件
    public void setOnItemClickListener(OnItemActionListener listener) {
        // Affects only rows bound after this call; rows already on screen get the listener once
        // they are rebound.
        this.listener = listener;
    }

    // ActionClickListener
    private class ActionClickListener implements View.OnClickListener {

        /**
         * Snapshot of one row's data taken at bind time; the row's swipe layout is passed on to
         * the listener along with it.
         */
        final private int position;
        final private int id;
        final private int likeState;
        final private EasySwipeMenuLayout view;

        ActionClickListener(int position, int id, int likeState, EasySwipeMenuLayout view) {
            this.position = position;
            this.id = id;
            this.likeState = likeState;
            this.view = view;
        }

        @Override
        public void onClick(View v) {
            // Reads the adapter's listener field at click time, so the tap goes to whichever
            // listener is currently set.
            listener.onItemAction(v, position, id, likeState, view);
        }

    }

    // OnItemActionListener
    public interface OnItemActionListener {

        void onItemAction(View view, int position, int id, int likeState, EasySwipeMenuLayout layout);

    }

    // 存储item控件
    public static class CircleTalkViewHolder extends RecyclerView.ViewHolder {

        /**
         * All fourteen child views are resolved once, in the constructor, so binding does not
         * search the layout again.
         */
        final private EasySwipeMenuLayout swipeMenuLayout;
        final private AppCompatImageView headView;
        final private AppCompatTextView nameView;
        final private AppCompatImageView isMineView;
        final private AppCompatTextView isMine2View;
        final private LinearLayout likeItemLayout;
        final private AppCompatImageView likesView;
        final private AppCompatTextView likesNumView;
        final private AppCompatImageView noLikesView;
        final private AppCompatTextView noLikesNumView;
        final private View viewItem;
        final private AppCompatTextView contentView;
        final private AppCompatTextView timeView;
        final private View deleteView;

        public  CircleTalkViewHolder(@NonNull View itemView) {
            super(itemView);

            swipeMenuLayout = itemView.findViewById(R.id.easySwipeMenuLayout_item_talk_circle);
            headView = itemView.findViewById(R.id.head_item_talk_circle);
            nameView = itemView.findViewById(R.id.name_item_talk_circle);
            isMineView = itemView.findViewById(R.id.isMine_item_talk_circle);
            isMine2View = itemView.findViewById(R.id.isMine2_item_talk_circle);
            likeItemLayout = itemView.findViewById(R.id.likeItem_item_talk_circle);
            likesView = itemView.findViewById(R.id.likes_item_talk_circle);
            likesNumView = itemView.findViewById(R.id.likesNum_item_talk_circle);
            noLikesView = itemView.findViewById(R.id.noLikes_item_talk_circle);
            noLikesNumView = itemView.findViewById(R.id.noLikesNum_item_talk_circle);
            viewItem = itemView.findViewById(R.id.viewItem_item_talk_circle);
            contentView = itemView.findViewById(R.id.content_item_talk_circle);
            timeView = itemView.findViewById(R.id.time_item_talk_circle);
            deleteView = itemView.findViewById(R.id.delete_item_talk_circle);

        }

        public EasySwipeMenuLayout getSwipeMenuLayout() {
            return swipeMenuLayout;
        }

        public AppCompatImageView getHeadView() {
            return headView;
        }

        public LinearLayout getLikeItemLayout() {
            return likeItemLayout;
        }

        public AppCompatTextView getTimeView() {
            return timeView;
        }

        public AppCompatImageView getIsMineView() {
            return isMineView;
        }

        public AppCompatTextView getIsMine2View() {
            return isMine2View;
        }

        public AppCompatTextView getNameView() {
            return nameView;
        }

        public View getViewItem() {
            return viewItem;
        }

        public AppCompatTextView getContentView() {
            return contentView;
        }

        public AppCompatImageView getLikesView() {
            return likesView;
        }

        public AppCompatTextView getLikesNumView() {
            return likesNumView;
        }

        public AppCompatImageView getNoLikesView() {
            return noLikesView;
        }

        public AppCompatTextView getNoLikesNumView() {
            return noLikesNumView;
        }

        public View getDeleteView() {
            return deleteView;
        }

    }
}
