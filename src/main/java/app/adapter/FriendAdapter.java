/*
 * Shows a user list whose rows carry an avatar, name, signature, level badge, identity badge and
 * follow button. bindItem reads the FriendBean at the position and maps its numeric follow state,
 * level and identity codes to drawables, colors and labels. The follow button is hidden on the row
 * whose id equals UserSession.userId. Taps on the row body or the follow button go through
 * FriendClickListener to OnFriendClickListener, passing the position, user id and isFollowed as
 * captured at bind time. appendItems lets a caller that has already added items to the end of the
 * shared list announce only that new tail.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.BaseRequestOptions;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.bean.FriendBean;
import com.eldenor.semiknow.utils.GlideOptionsUtils;

import app.endpoints.UserSession;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友列表适配器
 */
public class FriendAdapter extends RecyclerView.Adapter {
    /**
     * Holds FriendBean elements by the caller's reference. appendItems assumes new items were
     * added to the end of this same list.
     */
    public final List items;
    public final RequestManager glideManager;
    /**
     * Options from GlideOptionsUtils.CircleImageOptions, built once and applied to every avatar
     * request.
     */
    public final BaseRequestOptions imageOptions;
    /**
     * Used to resolve color resources through ContextCompat when styling the follow button.
     */
    public final Context context;
    public OnFriendClickListener itemClickListener;

    public FriendAdapter(Context context, List items) {
        // 初始化数据源
        if (items != null) {
            this.items = items;
        } else {
            this.items = new ArrayList<>();
        }

        this.context = context;

        imageOptions = GlideOptionsUtils.CircleImageOptions();

        glideManager = Glide.with(context);   // 绑定Glide
    }

    /**
     * count must equal the number of items already appended to the end of the list. The range
     * starts at size minus count, so a list that grew from 15 to 20 items announces positions 15
     * to 19.
     */
    public void appendItems(int count) {
        notifyItemRangeInserted(getItemCount() - count, count);
        notifyItemRangeChanged(getItemCount() - count, count);
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    public void refreshItem(int position) {
        notifyItemChanged(position);
    }

    @Override
    public FriendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 创建 View，并确定作用的容器
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_friend, parent, false);
        return new FriendViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // 数据绑定
        bindItem((FriendViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        if (items != null) {
            return items.size();
        }

        return 0;
    }

    // 绑定数据源
    public void bindItem(FriendViewHolder holder, int position) {
        // The row body and the follow button each get their own handler carrying the same data, so
        // the receiver tells them apart by the View argument.
        if (itemClickListener != null) {
            holder.getContentView().setOnClickListener(new FriendClickListener(position,
                    ((FriendBean) items.get(position)).getId(), ((FriendBean) items.get(position)).isFollowed()));
            holder.getFollowView().setOnClickListener(new FriendClickListener(position,
                    ((FriendBean) items.get(position)).getId(), ((FriendBean) items.get(position)).isFollowed()));
        }

        holder.getNameView().setText(((FriendBean) items.get(position)).getName());
        // A null or empty signature shows the fixed placeholder text instead.
        holder.getSignView().setText(TextUtils.isEmpty(((FriendBean) items.get(position)).getSign()) ?
                "这个人很懒，什么也没留下" : ((FriendBean) items.get(position)).getSign());

        // 关注
        if (TextUtils.equals(((FriendBean) items.get(position)).getId(), UserSession.userId)) { // 当前用户本人不显示关注按钮
            // The test above uses TextUtils.equals, which does not throw on null and counts two
            // null ids as equal, so in that case the button is hidden as well.
            holder.getFollowView().setVisibility(View.GONE);
        } else {
            // VISIBLE is set again because a recycled holder may have come from the current user's
            // row, where the button was hidden.
            holder.getFollowView().setVisibility(View.VISIBLE);
            switch (((FriendBean) items.get(position)).getFollowState()) {
                case 0: // 我未关注对方和对方未关注我
                    holder.getFollowView().setBackgroundResource(R.drawable.button_friend_not_followed);
                    holder.getFollowView().setTextColor(ContextCompat.getColor(context, R.color.friend_item_follow));
                    holder.getFollowView().setText("关注");
                    break;
                case 1: // 我关注对方，对方未关注我
                    holder.getFollowView().setBackgroundResource(R.drawable.button_friend_followed);
                    holder.getFollowView().setTextColor(ContextCompat.getColor(context, R.color.fontColor_black1));
                    holder.getFollowView().setText("已关注");
                    break;
                case 2: // 我未关注对方，对方关注我
                    holder.getFollowView().setBackgroundResource(R.drawable.button_friend_not_followed);
                    holder.getFollowView().setTextColor(ContextCompat.getColor(context, R.color.friend_item_follow));
                    holder.getFollowView().setText("回关");
                    break;
                case 3: // 我和对方互相关注
                    holder.getFollowView().setBackgroundResource(R.drawable.button_friend_mutual_followed);
                    holder.getFollowView().setTextColor(ContextCompat.getColor(context, R.color.fontColor_black1));
                    holder.getFollowView().setText("互相关注");
                    break;
            }
        }

        // 等级
        switch (((FriendBean) items.get(position)).getLevel()) {
            case 1:
                holder.getLevelView().setBackgroundResource(R.drawable.png_post_level_one);
                break;
            case 2:
                holder.getLevelView().setBackgroundResource(R.drawable.png_post_level_two);
                break;
            case 3:
                holder.getLevelView().setBackgroundResource(R.drawable.png_post_level_three);
                break;
            case 4:
                holder.getLevelView().setBackgroundResource(R.drawable.png_post_level_four);
                break;
            case 5:
                holder.getLevelView().setBackgroundResource(R.drawable.png_post_level_five);
                break;
            case 6:
                holder.getLevelView().setBackgroundResource(R.drawable.png_post_level_six);
                break;
            case 7:
                holder.getLevelView().setBackgroundResource(R.drawable.png_post_level_seven);
                break;
            default:
                break;
        }

        // 身份
        switch (((FriendBean) items.get(position)).getIdentity()) {
            // Each known identity sets VISIBLE again because a recycled holder may have been
            // hidden by the default branch, which hides the badge for any other code.
            case 1:
                holder.getIdentityView().setVisibility(View.VISIBLE);
                holder.getIdentityView().setBackgroundResource(R.drawable.png_identity_small_one);
                break;
            case 2:
                holder.getIdentityView().setVisibility(View.VISIBLE);
                holder.getIdentityView().setBackgroundResource(R.drawable.png_identity_small_two);
                break;
            case 3:
                holder.getIdentityView().setVisibility(View.VISIBLE);
                holder.getIdentityView().setBackgroundResource(R.drawable.png_identity_small_three);
                break;
            default:
                holder.getIdentityView().setVisibility(View.GONE);
                break;
        }

        // 头像
        if (!TextUtils.isEmpty(((FriendBean) items.get(position)).getHead())) {
            glideManager.load(((FriendBean) items.get(position)).getHead())
                    .placeholder(R.drawable.png_generic_head_defalts)
                    .error(R.drawable.png_generic_head_defalts)
                    .apply(imageOptions).into(holder.getAvatarView());
        } else {
            // clear cancels any Glide load still pending for this recycled view, and
            // setImageDrawable(null) removes its previous image, so only the default background
            // shows.
            glideManager.clear(holder.getAvatarView());
            holder.getAvatarView().setImageDrawable(null);
            holder.getAvatarView().setBackgroundResource(R.drawable.png_generic_head_defalts);
        }
    }

    public void setOnItemClickListener(OnFriendClickListener listener) {
        this.itemClickListener = listener;
    }

    public interface OnFriendClickListener {
        void onFriendClick(View v, int position, String id, boolean isFollowed);  // 点击事件接口函数
    }

    /* 点击事件处理类*/
    public class FriendClickListener implements View.OnClickListener {
        public final int position;
        public final String id;
        public final boolean isFollowed;

        /**
         * Fixes the values at bind time. isFollowed comes from FriendBean.isFollowed, separately
         * from getFollowState, which drives the button's look.
         */
        public FriendClickListener(int position, String targetId, boolean isFollowed) {
            this.position = position;
            this.id = targetId;
            this.isFollowed = isFollowed;
        }

        @Override
        public void onClick(View view) {
            // Reads the adapter's current listener at tap time; this handler only exists on views
            // bound while that field was non-null.
            itemClickListener.onFriendClick(view, position, id, isFollowed);
        }
    }

    /* 好友列表 */
    public static class FriendViewHolder extends RecyclerView.ViewHolder {
        /**
         * contentView is the clickable row body. The other views are only filled in bindItem, and
         * only followView also takes clicks.
         */
        public final View contentView;
        public final AppCompatImageView avatarView;    // 头像
        public final View identityView;   // 身份
        public final AppCompatTextView nameView;   // 用户名
        public final View levelView;      // 等级
        public final AppCompatTextView signView;   // 个性签名
        public final AppCompatTextView followView; // 关注

        public FriendViewHolder(View view) {
            super(view);

            contentView = view.findViewById(R.id.contentItem_item_friend);  // 内容View
            avatarView = view.findViewById(R.id.head_item_friend);  // 头像
            nameView = view.findViewById(R.id.name_item_friend);    // 用户名
            levelView = view.findViewById(R.id.level_item_friend);  // 等级
            identityView = view.findViewById(R.id.identity_item_friend);    // 身份
            signView = view.findViewById(R.id.sign_item_friend);    // 个人介绍
            followView = view.findViewById(R.id.follow_item_friend);    // 关注
        }

        public AppCompatImageView getAvatarView() {
            return avatarView;
        }

        public View getIdentityView() {
            return identityView;
        }

        public AppCompatTextView getNameView() {
            return nameView;
        }

        public View getLevelView() {
            return levelView;
        }

        public AppCompatTextView getSignView() {
            return signView;
        }

        public AppCompatTextView getFollowView() {
            return followView;
        }

        public View getContentView() {
            return contentView;
        }
    }
}
