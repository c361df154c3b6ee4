/*
 * Binds a list of user, header and post rows into a RecyclerView, choosing a holder class from
 * each bean's view type and filling it from a PostListBaseBean. onCreateViewHolder picks the
 * layout by view type. onBindViewHolder dispatches on the holder class and runs shared bind
 * helpers for avatar, text, counters, badges, circle and channel tags, then the single-image,
 * three-image or grid media area. The list is shared by reference with the owner, who changes it
 * before calling the notify helpers. Click listeners are rebuilt on every bind with the current
 * position and forward to the owner's callbacks, while like and follow taps update beans locally
 * and send a POST through RequestHelper.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.BaseRequestOptions;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.bean.PostListBaseBean;
import com.eldenor.semiknow.utils.ClickUtils;
import com.eldenor.semiknow.utils.GlideOptionsUtils;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.NumberFormatUtils;
import com.eldenor.semiknow.utils.RichUtils;
import com.eldenor.semiknow.utils.TimeFormatUtils;
import com.eldenor.semiknow.view.NoClickOnLongPressMovementMethod;
import com.eldenor.semiknow.view.NonTouchRecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.core.content.ContextCompat;
import app.endpoints.ServerUrls;
import app.endpoints.UserSession;
import app.http.BaseCallback;
import app.http.RequestHelper;

/**
 * The two optional listeners are set by the owner after construction. Each bind checks them once
 * and only then attaches per-view listener objects, so rows bound before a listener is set have no
 * listener for it until they are bound again.
 */
public class PostListAdapter extends RecyclerView.Adapter {
    /**
     * Each backing row is cast to PostListBaseBean wherever it is read. The list is held by
     * reference, so entries the caller adds or removes change what the adapter shows once a notify
     * call runs.
     */
    public final List postList;
    public OnItemClickListener itemClickListener;
    public OnItemLongClickListener itemLongClickListener;

    /**
     * Gap between grid cells in pixels, also passed to PostImageAdapter. halfWidth and thirdWidth
     * are the cell sides for two- and three-column grids and are fixed at construction from the
     * screen width.
     */
    public final int spacing;
    public final int halfWidth;
    public final int thirdWidth;

    /**
     * Used for colours, grid layout managers and PostImageAdapter. Inflation uses the parent's
     * context instead.
     */
    public final Context context;
    /**
     * Two Calendar instances are created once and handed to the time formatter on every bind, so
     * rows do not allocate their own.
     */
    public final Calendar nowCalendar;
    public final Calendar timeCalendar;
    /**
     * Circle-crop Glide options from GlideOptionsUtils, applied to avatars and circle icons.
     * requestManager is built from the constructor's context and is also handed to each grid's
     * PostImageAdapter.
     */
    public final BaseRequestOptions circleOptions;
    public final RequestManager requestManager;

    /**
     * A null list becomes a new empty ArrayList, so getItemCount returns 0 instead of failing. A
     * non-null list is stored as passed, not copied.
     */
    public PostListAdapter(Context context, List postList) {
        if (postList != null) {
            this.postList = postList;
        } else {
            this.postList = new ArrayList<>();
        }
        this.context = context;
        nowCalendar = Calendar.getInstance();
        timeCalendar = Calendar.getInstance();
        // Grid width is the screen width minus post_margin on both sides. Example: a 1080 px
        // screen with post_margin 16 px and small_margin 8 px gives grigWidth 1048, halfWidth
        // (1048 - 8) / 2 = 520 and thirdWidth (1048 - 8 - 8) / 3 = 344. Integer division drops any
        // remainder.
        int margin = context.getResources().getDimensionPixelSize(R.dimen.post_margin) * 2;
        int grigWidth = context.getResources().getDisplayMetrics().widthPixels - margin;
        spacing = context.getResources().getDimensionPixelSize(R.dimen.small_margin);
        halfWidth = (grigWidth - spacing) / 2;
        thirdWidth = (grigWidth - spacing - spacing) / 3;

        circleOptions = GlideOptionsUtils.CircleImageOptions();
        requestManager = Glide.with(context);
    }

    /**
     * Call this after the new items are already at the end of postList. The start index is the new
     * size minus the count: growing from 10 to 15 rows with newItemsCount 5 inserts and then
     * rebinds range 10 to 14.
     */
    public void notifyItemsAppended(int newItemsCount) {
        notifyItemRangeInserted(getItemCount() - newItemsCount, newItemsCount);
        notifyItemRangeChanged(getItemCount() - newItemsCount, newItemsCount);
    }

    /**
     * Rebinds every row with no item animations, picking up any change made to postList.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * The count is read live from postList, so it follows caller changes even before a notify
     * call.
     */
    @Override
    public int getItemCount() {
        return postList.size();
    }

    /**
     * Each bean reports its own view type. onCreateViewHolder maps 0, 2, 3, 4, 11, 22 and 33 to
     * layouts and treats every other value as a text-only post.
     */
    @Override
    public int getItemViewType(int position) {
        PostListBaseBean bean = (PostListBaseBean) postList.get(position);
        return bean.getItemViewType();
    }

    /**
     * Header row used for view types 11, 22 and 33. bindTitle decides which of its two text views
     * is visible.
     */
    public static class TitleViewHolder extends RecyclerView.ViewHolder {
        public final AppCompatTextView titleView;
        public final AppCompatTextView moreView;

        public TitleViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.titleItem_item_base_title_post);
            moreView = itemView.findViewById(R.id.moreItem_item_base_title_post);
        }
    }

    /**
     * User row for view type 0, showing avatar, name, serial, level and identity badge.
     */
    public static class UserViewHolder extends RecyclerView.ViewHolder {
        public final AppCompatImageView head;
        public final AppCompatTextView name;
        public final AppCompatImageView level;
        public final AppCompatImageView identity;
        public final AppCompatTextView serial;

        public UserViewHolder(View itemView) {
            super(itemView);
            head = itemView.findViewById(R.id.head_item_base_user_post);
            name = itemView.findViewById(R.id.name_item_base_user_post);
            level = itemView.findViewById(R.id.level_item_base_user_post);
            identity = itemView.findViewById(R.id.identity_item_base_user_post);
            serial = itemView.findViewById(R.id.serial_item_base_user_post);
        }
    }

    /**
     * Text-only post row. Its view ids come from the live-post id set shared with the three media
     * holders, which is why the common bind helpers accept any of the four.
     */
    public static class LiveContentViewHolder extends RecyclerView.ViewHolder {
        /**
         * skipUser is the author area. bindClickListeners gives it the same click and long click
         * as the whole row.
         */
        public final View skipUser;
        public final AppCompatImageView head;
        public final AppCompatTextView name;
        public final View level;
        public final View identity;
        public final AppCompatTextView time;
        public final AppCompatTextView follow;
        public final View more;
        public final AppCompatTextView title;
        public final AppCompatTextView content;
        public final LinearLayout circleItem;
        public final AppCompatImageView circleIcon;
        public final AppCompatTextView circleContent;
        public final LinearLayout channelItem;
        public final AppCompatImageView channelIcon;
        public final AppCompatTextView channelContent;
        public final AppCompatTextView warn;
        public final View likesItem;
        public final View likesIcon;
        public final AppCompatTextView browseNum;
        public final AppCompatTextView likesNum;
        public final AppCompatTextView commentNum;

        public LiveContentViewHolder(View itemView) {
            super(itemView);
            skipUser = itemView.findViewById(R.id.skipUser_item_base_live_post);
            head = itemView.findViewById(R.id.head_item_base_live_post);
            name = itemView.findViewById(R.id.name_item_base_live_post);
            level = itemView.findViewById(R.id.level_item_base_live_post);
            identity = itemView.findViewById(R.id.identity_item_base_live_post);
            time = itemView.findViewById(R.id.time_item_base_live_post);
            follow = itemView.findViewById(R.id.follow_item_base_live_post);
            more = itemView.findViewById(R.id.more_item_base_live_post);
            title = itemView.findViewById(R.id.title_item_base_live_post);
            content = itemView.findViewById(R.id.content_item_base_live_post);
            circleItem = itemView.findViewById(R.id.circleItem_item_base_live_post);
            circleIcon = itemView.findViewById(R.id.circleIcon_item_base_live_post);
            circleContent = itemView.findViewById(R.id.circleContent_item_base_live_post);
            channelItem = itemView.findViewById(R.id.channelItem_item_base_live_post);
            channelIcon = itemView.findViewById(R.id.channelIcon_item_base_live_post);
            channelContent = itemView.findViewById(R.id.channelContent_item_base_live_post);
            warn = itemView.findViewById(R.id.warn_item_base_live_post);
            likesItem = itemView.findViewById(R.id.likesItem_item_base_live_post);
            likesIcon = itemView.findViewById(R.id.likesIcon_item_base_live_post);
            browseNum = itemView.findViewById(R.id.browseNum_item_base_live_post);
            likesNum = itemView.findViewById(R.id.likesNum_item_base_live_post);
            commentNum = itemView.findViewById(R.id.commentNum_item_base_live_post);
        }
    }

    /**
     * Post row with one image. The video view is an overlay shown only when the bean says the post
     * is a video.
     */
    public static class LiveMediaOneViewHolder extends RecyclerView.ViewHolder {
        public final View skipUser;
        public final AppCompatImageView head;
        public final AppCompatTextView name;
        public final View level;
        public final View identity;
        public final AppCompatTextView time;
        public final AppCompatTextView follow;
        public final View more;
        public final AppCompatTextView title;
        public final AppCompatTextView content;
        public final AppCompatImageView image;
        public final View video;
        public final LinearLayout circleItem;
        public final AppCompatImageView circleIcon;
        public final AppCompatTextView circleContent;
        public final LinearLayout channelItem;
        public final AppCompatImageView channelIcon;
        public final AppCompatTextView channelContent;
        public final AppCompatTextView warn;
        public final View likesItem;
        public final View likesIcon;
        public final AppCompatTextView browseNum;
        public final AppCompatTextView likesNum;
        public final AppCompatTextView commentNum;

        public LiveMediaOneViewHolder(View itemView) {
            super(itemView);
            skipUser = itemView.findViewById(R.id.skipUser_item_base_live_post);
            head = itemView.findViewById(R.id.head_item_base_live_post);
            name = itemView.findViewById(R.id.name_item_base_live_post);
            level = itemView.findViewById(R.id.level_item_base_live_post);
            identity = itemView.findViewById(R.id.identity_item_base_live_post);
            time = itemView.findViewById(R.id.time_item_base_live_post);
            follow = itemView.findViewById(R.id.follow_item_base_live_post);
            more = itemView.findViewById(R.id.more_item_base_live_post);
            title = itemView.findViewById(R.id.title_item_base_live_post);
            content = itemView.findViewById(R.id.content_item_base_live_post);
            image = itemView.findViewById(R.id.image_item_base_live_post);
            video = itemView.findViewById(R.id.video_item_base_live_post);
            circleItem = itemView.findViewById(R.id.circleItem_item_base_live_post);
            circleIcon = itemView.findViewById(R.id.circleIcon_item_base_live_post);
            circleContent = itemView.findViewById(R.id.circleContent_item_base_live_post);
            channelItem = itemView.findViewById(R.id.channelItem_item_base_live_post);
            channelIcon = itemView.findViewById(R.id.channelIcon_item_base_live_post);
            channelContent = itemView.findViewById(R.id.channelContent_item_base_live_post);
            warn = itemView.findViewById(R.id.warn_item_base_live_post);
            likesItem = itemView.findViewById(R.id.likesItem_item_base_live_post);
            likesIcon = itemView.findViewById(R.id.likesIcon_item_base_live_post);
            browseNum = itemView.findViewById(R.id.browseNum_item_base_live_post);
            likesNum = itemView.findViewById(R.id.likesNum_item_base_live_post);
            commentNum = itemView.findViewById(R.id.commentNum_item_base_live_post);
        }
    }

    /**
     * Post row with three fixed image slots, filled from the first three image entries.
     */
    public static class LiveMediaThreeViewHolder extends RecyclerView.ViewHolder {
        public final View skipUser;
        public final AppCompatImageView head;
        public final AppCompatTextView name;
        public final View level;
        public final View identity;
        public final AppCompatTextView time;
        public final AppCompatTextView follow;
        public final View more;
        public final AppCompatTextView title;
        public final AppCompatTextView content;
        public final AppCompatImageView image1;
        public final AppCompatImageView image2;
        public final AppCompatImageView image3;
        public final LinearLayout circleItem;
        public final AppCompatImageView circleIcon;
        public final AppCompatTextView circleContent;
        public final LinearLayout channelItem;
        public final AppCompatImageView channelIcon;
        public final AppCompatTextView channelContent;
        public final AppCompatTextView warn;
        public final View likesItem;
        public final View likesIcon;
        public final AppCompatTextView browseNum;
        public final AppCompatTextView likesNum;
        public final AppCompatTextView commentNum;

        public LiveMediaThreeViewHolder(View itemView) {
            super(itemView);
            skipUser = itemView.findViewById(R.id.skipUser_item_base_live_post);
            head = itemView.findViewById(R.id.head_item_base_live_post);
            name = itemView.findViewById(R.id.name_item_base_live_post);
            level = itemView.findViewById(R.id.level_item_base_live_post);
            identity = itemView.findViewById(R.id.identity_item_base_live_post);
            time = itemView.findViewById(R.id.time_item_base_live_post);
            follow = itemView.findViewById(R.id.follow_item_base_live_post);
            more = itemView.findViewById(R.id.more_item_base_live_post);
            title = itemView.findViewById(R.id.title_item_base_live_post);
            content = itemView.findViewById(R.id.content_item_base_live_post);
            image1 = itemView.findViewById(R.id.image1_item_base_live_post);
            image2 = itemView.findViewById(R.id.image2_item_base_live_post);
            image3 = itemView.findViewById(R.id.image3_item_base_live_post);
            circleItem = itemView.findViewById(R.id.circleItem_item_base_live_post);
            circleIcon = itemView.findViewById(R.id.circleIcon_item_base_live_post);
            circleContent = itemView.findViewById(R.id.circleContent_item_base_live_post);
            channelItem = itemView.findViewById(R.id.channelItem_item_base_live_post);
            channelIcon = itemView.findViewById(R.id.channelIcon_item_base_live_post);
            channelContent = itemView.findViewById(R.id.channelContent_item_base_live_post);
            warn = itemView.findViewById(R.id.warn_item_base_live_post);
            likesItem = itemView.findViewById(R.id.likesItem_item_base_live_post);
            likesIcon = itemView.findViewById(R.id.likesIcon_item_base_live_post);
            browseNum = itemView.findViewById(R.id.browseNum_item_base_live_post);
            likesNum = itemView.findViewById(R.id.likesNum_item_base_live_post);
            commentNum = itemView.findViewById(R.id.commentNum_item_base_live_post);
        }
    }

    /**
     * Post row whose images are laid out by a nested NonTouchRecyclerView, with a grid sized in
     * bindImageGrid.
     */
    public static class LiveGridViewHolder extends RecyclerView.ViewHolder {
        public final View skipUser;
        public final AppCompatImageView head;
        public final AppCompatTextView name;
        public final View level;
        public final View identity;
        public final AppCompatTextView time;
        public final AppCompatTextView follow;
        public final View more;
        public final AppCompatTextView title;
        public final AppCompatTextView content;
        public final NonTouchRecyclerView recyclerGrid;
        public final LinearLayout circleItem;
        public final AppCompatImageView circleIcon;
        public final AppCompatTextView circleContent;
        public final LinearLayout channelItem;
        public final AppCompatImageView channelIcon;
        public final AppCompatTextView channelContent;
        public final AppCompatTextView warn;
        public final View likesItem;
        public final View likesIcon;
        public final AppCompatTextView browseNum;
        public final AppCompatTextView likesNum;
        public final AppCompatTextView commentNum;

        public LiveGridViewHolder(View itemView) {
            super(itemView);
            skipUser = itemView.findViewById(R.id.skipUser_item_base_live_post);
            head = itemView.findViewById(R.id.head_item_base_live_post);
            name = itemView.findViewById(R.id.name_item_base_live_post);
            level = itemView.findViewById(R.id.level_item_base_live_post);
            identity = itemView.findViewById(R.id.identity_item_base_live_post);
            time = itemView.findViewById(R.id.time_item_base_live_post);
            follow = itemView.findViewById(R.id.follow_item_base_live_post);
            more = itemView.findViewById(R.id.more_item_base_live_post);
            title = itemView.findViewById(R.id.title_item_base_live_post);
            content = itemView.findViewById(R.id.content_item_base_live_post);
            recyclerGrid = itemView.findViewById(R.id.recyclerGrid_item_base_live_post);
            circleItem = itemView.findViewById(R.id.circleItem_item_base_live_post);
            circleIcon = itemView.findViewById(R.id.circleIcon_item_base_live_post);
            circleContent = itemView.findViewById(R.id.circleContent_item_base_live_post);
            channelItem = itemView.findViewById(R.id.channelItem_item_base_live_post);
            channelIcon = itemView.findViewById(R.id.channelIcon_item_base_live_post);
            channelContent = itemView.findViewById(R.id.channelContent_item_base_live_post);
            warn = itemView.findViewById(R.id.warn_item_base_live_post);
            likesItem = itemView.findViewById(R.id.likesItem_item_base_live_post);
            likesIcon = itemView.findViewById(R.id.likesIcon_item_base_live_post);
            browseNum = itemView.findViewById(R.id.browseNum_item_base_live_post);
            likesNum = itemView.findViewById(R.id.likesNum_item_base_live_post);
            commentNum = itemView.findViewById(R.id.commentNum_item_base_live_post);
        }
    }

    /**
     * Receives the tapped view, the row position at bind time and the bean's ids, view type and
     * post card, so the owner can route a tap without reading the list.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position, String postId, String userId, int itemViewType, int postCard);
    }

    /**
     * Receives the row position at bind time and the bean's post and user ids.
     */
    public interface OnItemLongClickListener {
        void onItemLongClick(int position, String postId, String userId);
    }

    /**
     * The layout is chosen by the value from getItemViewType. Types 11, 22 and 33 share one title
     * layout, and the default branch catches every unlisted type, such as 1 or a negative value,
     * with the text-only layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {

            case 0: { // 用户信息
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_post_base_user, parent, false);
                return new UserViewHolder(view);
            }

            case 11:  // 用户标题
            case 22:  // 帖子标题
            case 33: { // 更多帖子标题
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_post_base_title, parent, false);
                return new TitleViewHolder(view);
            }

            case 2: { // 单图片
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_post_base_live_media_one, parent, false);
                return new LiveMediaOneViewHolder(view);
            }

            case 3: { // 多图片
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_post_base_live_media_three, parent, false);
                return new LiveMediaThreeViewHolder(view);
            }

            case 4: { // 宫格
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_post_base_live_grid, parent, false);
                return new LiveGridViewHolder(view);
            }

            default: { // 纯文字
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_post_base_live_content, parent, false);
                return new LiveContentViewHolder(view);
            }
        }
    }

    /**
     * Dispatch is by holder class rather than view type, so each branch reads only the fields its
     * holder has. Every branch returns, so at most one binder runs per call.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final PostListBaseBean bean = (PostListBaseBean) postList.get(position);

        if (holder instanceof TitleViewHolder) {
            TitleViewHolder titleHolder = (TitleViewHolder) holder;
            bindTitle(holder.itemView, titleHolder.titleView, titleHolder.moreView, bean, position);
            return;
        }

        // User rows skip bindClickListeners, so they get no long click and no like or follow
        // handling, only the item click from bindHeadClick.
        if (holder instanceof UserViewHolder) {
            UserViewHolder userHolder = (UserViewHolder) holder;
            bindHeadClick(holder.itemView, bean, position);
            loadHead(userHolder.head, bean.getHead());
            bindNameAndSerial(userHolder.serial, userHolder.name, bean);
            bindLevel(userHolder.level, bean.getLevel());
            bindIdentity(userHolder.identity, bean.getIdentity());
            return;
        }

        // The four post branches run the same five helpers in the same order. Only the final media
        // step differs by holder.
        if (holder instanceof LiveContentViewHolder) { // 纯文字
            LiveContentViewHolder liveHolder = (LiveContentViewHolder) holder;
            bindClickListeners(holder.itemView, liveHolder.skipUser, liveHolder.follow,
                    liveHolder.more, liveHolder.content, liveHolder.circleItem,
                    liveHolder.likesItem, bean, position);
            loadHead(liveHolder.head, bean.getHead());
            bindContent(liveHolder.name, liveHolder.time, liveHolder.title, liveHolder.content,
                    liveHolder.browseNum, liveHolder.likesIcon, liveHolder.likesNum, liveHolder.commentNum, bean);
            bindLevel(liveHolder.level, bean.getLevel());
            bindIdentity(liveHolder.identity, bean.getIdentity());
            bindCircleAndChannel(liveHolder.circleIcon, liveHolder.circleContent, liveHolder.channelItem,
                    liveHolder.channelIcon, liveHolder.channelContent, liveHolder.warn, bean);
            return;
        }

        if (holder instanceof LiveMediaOneViewHolder) { // 单图片
            LiveMediaOneViewHolder mediaOneHolder = (LiveMediaOneViewHolder) holder;
            bindClickListeners(holder.itemView, mediaOneHolder.skipUser, mediaOneHolder.follow,
                    mediaOneHolder.more, mediaOneHolder.content, mediaOneHolder.circleItem,
                    mediaOneHolder.likesItem, bean, position);
            loadHead(mediaOneHolder.head, bean.getHead());
            bindContent(mediaOneHolder.name, mediaOneHolder.time, mediaOneHolder.title, mediaOneHolder.content,
                    mediaOneHolder.browseNum, mediaOneHolder.likesIcon, mediaOneHolder.likesNum, mediaOneHolder.commentNum, bean);
            bindLevel(mediaOneHolder.level, bean.getLevel());
            bindIdentity(mediaOneHolder.identity, bean.getIdentity());
            bindCircleAndChannel(mediaOneHolder.circleIcon, mediaOneHolder.circleContent, mediaOneHolder.channelItem,
                    mediaOneHolder.channelIcon, mediaOneHolder.channelContent, mediaOneHolder.warn, bean);
            // Only the first image entry is used, so the bean's image list must hold at least one
            // entry or get(0) throws.
            bindSingleImage(bean.getImageParams().get(0), mediaOneHolder.image,
                    mediaOneHolder.video, bean.isVideo());
            return;
        }

        if (holder instanceof LiveMediaThreeViewHolder) { // 多图片
            LiveMediaThreeViewHolder mediaThreeHolder = (LiveMediaThreeViewHolder) holder;
            bindClickListeners(holder.itemView, mediaThreeHolder.skipUser, mediaThreeHolder.follow,
                    mediaThreeHolder.more, mediaThreeHolder.content, mediaThreeHolder.circleItem,
                    mediaThreeHolder.likesItem, bean, position);
            loadHead(mediaThreeHolder.head, bean.getHead());
            bindContent(mediaThreeHolder.name, mediaThreeHolder.time, mediaThreeHolder.title, mediaThreeHolder.content,
                    mediaThreeHolder.browseNum, mediaThreeHolder.likesIcon, mediaThreeHolder.likesNum, mediaThreeHolder.commentNum, bean);
            bindLevel(mediaThreeHolder.level, bean.getLevel());
            bindIdentity(mediaThreeHolder.identity, bean.getIdentity());
            bindCircleAndChannel(mediaThreeHolder.circleIcon, mediaThreeHolder.circleContent, mediaThreeHolder.channelItem,
                    mediaThreeHolder.channelIcon, mediaThreeHolder.channelContent, mediaThreeHolder.warn, bean);
            // The bean's image list must hold at least three entries here.
            bindThreeImages(bean.getImageParams(), mediaThreeHolder.image1, mediaThreeHolder.image2, mediaThreeHolder.image3);
            return;
        }

        if (holder instanceof LiveGridViewHolder) { // 宫格
            LiveGridViewHolder gridHolder = (LiveGridViewHolder) holder;
            bindClickListeners(holder.itemView, gridHolder.skipUser, gridHolder.follow,
                    gridHolder.more, gridHolder.content, gridHolder.circleItem,
                    gridHolder.likesItem, bean, position);
            loadHead(gridHolder.head, bean.getHead());
            bindContent(gridHolder.name, gridHolder.time, gridHolder.title, gridHolder.content,
                    gridHolder.browseNum, gridHolder.likesIcon, gridHolder.likesNum, gridHolder.commentNum, bean);
            bindLevel(gridHolder.level, bean.getLevel());
            bindIdentity(gridHolder.identity, bean.getIdentity());
            bindCircleAndChannel(gridHolder.circleIcon, gridHolder.circleContent, gridHolder.channelItem,
                    gridHolder.channelIcon, gridHolder.channelContent, gridHolder.warn, bean);
            // imageMore is passed through but used only when the list size falls to the default
            // grid case.
            bindImageGrid(bean.getImageParams(), bean.getImageMore(), gridHolder.recyclerGrid);
        }
    }

    /**
     * A non-empty URL loads through Glide with circle crop, with the default head drawable as
     * placeholder and error image.
     */
    private void loadHead(AppCompatImageView view, String url) {
        if (!TextUtils.isEmpty(url)) {
            requestManager.load(url)
                    .placeholder(R.drawable.png_generic_head_defalts)
                    .error(R.drawable.png_generic_head_defalts)
                    .apply(circleOptions)
                    .into(view);
        } else {
            // Clearing cancels any request still pending for this recycled view, so an avatar from
            // the row that used the view before does not land here. The default head is then set
            // as the background, not as the image.
            requestManager.clear(view);
            view.setBackgroundResource(R.drawable.png_generic_head_defalts);
        }
    }

    public final void bindTitle(View view, AppCompatTextView title, AppCompatTextView more,
                                PostListBaseBean bean, int position) {
        // The whole header row becomes clickable with the same ItemClickListener that posts use,
        // carrying the header's view type so the owner can tell a 33 tap from a post tap.
        int itemViewType = bean.getItemViewType();
        if (itemClickListener != null) {
            view.setOnClickListener(new ItemClickListener(position, bean.getPostId(), bean.getUserId(),
                    itemViewType, bean.getPostCard()));
        }

        // INVISIBLE, not GONE, keeps the row height the same across the three header types. A view
        // type other than 11, 22 or 33 leaves both views as they were.
        switch (itemViewType) {
            case 11: { // 用户
                title.setVisibility(View.VISIBLE);
                more.setVisibility(View.INVISIBLE);
                title.setText("用户");
                break;
            }
            case 22: { // 帖子
                title.setVisibility(View.VISIBLE);
                more.setVisibility(View.INVISIBLE);
                title.setText("帖子");
                break;
            }
            case 33: { // 更多
                title.setVisibility(View.INVISIBLE);
                more.setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    public final void bindNameAndSerial(AppCompatTextView serial, AppCompatTextView name, PostListBaseBean bean) {
        name.setText(bean.getName());
        // The serial follows a fixed label prefix through String.format. A null serial prints as
        // the text null.
        serial.setText(String.format("ID：%s", bean.getSerial()));
    }

    /**
     * Attaches the item click to the user row when a listener is set. When none is set, the view
     * is left untouched.
     */
    public final void bindHeadClick(View view, PostListBaseBean bean, int position) {
        int itemViewType = bean.getItemViewType();
        if (itemClickListener != null) {
            view.setOnClickListener(new ItemClickListener(position, bean.getPostId(), bean.getUserId(),
                    itemViewType, bean.getPostCard()));
        }
    }

    /**
     * Wires taps for the four post holders and sets which header extras show. All views passed
     * must belong to the same holder.
     */
    public final void bindClickListeners(View view,
                                         View skipUser,
                                         AppCompatTextView follow,
                                         View more,
                                         AppCompatTextView content,
                                         LinearLayout circleItem,
                                         View likesItem,
                                         PostListBaseBean bean,
                                         int position) {

        // Ids, view type and post card are read once and copied into each listener, so taps report
        // the values from bind time even if the bean changes later.
        int itemViewType = bean.getItemViewType();
        String postId = bean.getPostId();
        String userId = bean.getUserId();
        int postCard = bean.getPostCard();

        // Visibility of circle, more and follow is set inside this block, so it changes only while
        // an item click listener is set. Without one, those views keep their layout defaults or a
        // recycled row's state.
        if (itemClickListener != null) {
            view.setOnClickListener(new ItemClickListener(position, postId, userId,
                    itemViewType, postCard));
            skipUser.setOnClickListener(new ItemClickListener(position, postId, userId,
                    itemViewType, postCard));
            content.setOnClickListener(new ItemClickListener(position, postId, userId,
                    itemViewType, postCard));
            // The like listener captures the like state and count now. After a successful request
            // the row is rebound, which builds a new listener with the updated values.
            likesItem.setOnClickListener(new LikeClickListener(position, postId, bean.isLike(), bean.getLikes()));

            // originStyle picks the header extras. 0 shows the circle, plus a follow button when
            // the author is not yet followed. 1 hides circle, more and follow. 3 shows the circle
            // and a more button that sends an item click. Any other value shows only the circle.
            switch (bean.getOriginStyle()) {
                case 0:
                    circleItem.setVisibility(View.VISIBLE);
                    more.setVisibility(View.GONE);
                    if (bean.isFollow()) {
                        follow.setVisibility(View.GONE);
                    } else {
                        // Comparing with the session user id from UserSession hides follow on the
                        // user's own posts. TextUtils.equals treats two nulls as equal, so a null
                        // author id with a null session id also hides it.
                        if (TextUtils.equals(userId, UserSession.userId)) {
                            // 自己
                            follow.setVisibility(View.GONE);
                        } else {
                            // 非自己
                            follow.setVisibility(View.VISIBLE);
                            // The follow listener is attached only on this path, where the button
                            // is shown.
                            follow.setOnClickListener(new FollowClickListener(position, userId));
                        }
                    }
                    break;

                case 1:
                    circleItem.setVisibility(View.GONE);
                    more.setVisibility(View.GONE);
                    follow.setVisibility(View.GONE);
                    break;

                case 3:
                    circleItem.setVisibility(View.VISIBLE);
                    more.setVisibility(View.VISIBLE);
                    more.setOnClickListener(new ItemClickListener(position, postId, userId,
                            itemViewType, postCard));
                    follow.setVisibility(View.GONE);
                    break;

                default:
                    circleItem.setVisibility(View.VISIBLE);
                    more.setVisibility(View.GONE);
                    follow.setVisibility(View.GONE);
                    break;
            }
        }

        // Long press goes on the same three views that take item clicks. It is independent of the
        // item click listener, so either listener can be set alone.
        if (itemLongClickListener != null) {
            view.setOnLongClickListener(new ItemLongClickListener(position, postId, userId));
            skipUser.setOnLongClickListener(new ItemLongClickListener(position, postId, userId));
            content.setOnLongClickListener(new ItemLongClickListener(position, postId, userId));
        }
    }

    /**
     * Roles 1 to 3 show a matching badge drawable. Any other role, including 0, hides the view
     * with GONE so it takes no space.
     */
    public final void bindIdentity(View identity, int role) {
        switch (role) {
            case 1:
                identity.setVisibility(View.VISIBLE);
                identity.setBackgroundResource(R.drawable.png_identity_small_one);
                break;
            case 2:
                identity.setVisibility(View.VISIBLE);
                identity.setBackgroundResource(R.drawable.png_identity_small_two);
                break;
            case 3:
                identity.setVisibility(View.VISIBLE);
                identity.setBackgroundResource(R.drawable.png_identity_small_three);
                break;
            default:
                identity.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Levels 1 to 7 each map to one drawable. Any other value sets nothing, so the view keeps
     * whatever background it had, possibly one from an earlier bound row.
     */
    public final void bindLevel(View level, int lv) {
        switch (lv) {
            case 1:
                level.setBackgroundResource(R.drawable.png_post_level_one);
                break;
            case 2:
                level.setBackgroundResource(R.drawable.png_post_level_two);
                break;
            case 3:
                level.setBackgroundResource(R.drawable.png_post_level_three);
                break;
            case 4:
                level.setBackgroundResource(R.drawable.png_post_level_four);
                break;
            case 5:
                level.setBackgroundResource(R.drawable.png_post_level_five);
                break;
            case 6:
                level.setBackgroundResource(R.drawable.png_post_level_six);
                break;
            case 7:
                level.setBackgroundResource(R.drawable.png_post_level_seven);
                break;
        }
    }

    // 单图片
    public final void bindSingleImage(PostListBaseBean.ImageParams params, AppCompatImageView image, View video, boolean isVideo) {
        // INVISIBLE keeps the overlay's space reserved when the post is not a video.
        video.setVisibility(isVideo ? View.VISIBLE : View.INVISIBLE);

        // The image size comes straight from the params as pixels, truncated toward zero: a width
        // of 320.7 becomes 320. The layout params are changed in place and set back, so the view
        // requests a new layout.
        int width = (int) params.getWidth();
        int height = (int) params.getHeight();

        ViewGroup.LayoutParams layoutParams = image.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;

        image.setLayoutParams(layoutParams);
        image.setVisibility(View.VISIBLE);

        // A plain load with no placeholder or transform. The view is made visible before the
        // request completes.
        requestManager.load(params.getUrl()).into(image);
    }

    // 三图片
    public final void bindThreeImages(List imageParams, AppCompatImageView image1, AppCompatImageView image2, AppCompatImageView image3) {
        // Entries 0, 1 and 2 are loaded with no size or crop options. Any entries past the third
        // are not shown by this holder.
        requestManager.load(((PostListBaseBean.ImageParams) imageParams.get(0)).getUrl()).into(image1);
        requestManager.load(((PostListBaseBean.ImageParams) imageParams.get(1)).getUrl()).into(image2);
        requestManager.load(((PostListBaseBean.ImageParams) imageParams.get(2)).getUrl()).into(image3);
    }

    // 九宫格图片
    public final void bindImageGrid(List imageParams, int imageMore, RecyclerView recyclerGrid) {
        // The span defaults to 3, and only the two- and four-image cases change it to 2. Height is
        // set per case to fit the row count. With halfWidth 520, thirdWidth 344 and spacing 8: two
        // images give one row of 520, four give 520 + 8 + 520 = 1048, five or six give 344 + 8 +
        // 344 = 696, and the default gives 344 * 3 + 8 * 2 = 1048.
        int spanCount = 3;
        int itemWidth;

        ViewGroup.LayoutParams layoutParams = recyclerGrid.getLayoutParams();
        GridLayoutManager layoutManager;
        PostImageAdapter imageAdapter;
        // Sizes 1, 3, 8, 9 and any larger size all fall to the default, which always reserves
        // three rows of height.
        switch (imageParams.size()) {
            case 2:
                itemWidth = halfWidth;
                layoutParams.height = itemWidth;
                spanCount = 2;
                layoutManager = new GridLayoutManager(context, spanCount, RecyclerView.VERTICAL, false);
                imageAdapter = new PostImageAdapter(context, imageParams, requestManager, spacing, itemWidth, 0);
                break;
            case 4:
                itemWidth = halfWidth;
                layoutParams.height = itemWidth + spacing + itemWidth;
                spanCount = 2;
                layoutManager = new GridLayoutManager(context, spanCount, RecyclerView.VERTICAL, false);
                imageAdapter = new PostImageAdapter(context, imageParams, requestManager, spacing, itemWidth, 0);
                break;
            case 5:
            case 6:
                itemWidth = thirdWidth;
                layoutParams.height = itemWidth + spacing + itemWidth;
                layoutManager = new GridLayoutManager(context, spanCount, RecyclerView.VERTICAL, false);
                imageAdapter = new PostImageAdapter(context, imageParams, requestManager, spacing, itemWidth, 0);
                break;
            case 7:
                // Case 7 drops the last entry from a copy of the passed list before laying out the
                // grid, so only six cells are drawn in two rows of three. The image adapter gets 1
                // as its last argument. The passed list itself is left unchanged.
                imageParams = new ArrayList<>(imageParams.subList(0, imageParams.size() - 1));
                itemWidth = thirdWidth;
                layoutParams.height = itemWidth + spacing + itemWidth;
                layoutManager = new GridLayoutManager(context, spanCount, RecyclerView.VERTICAL, false);
                imageAdapter = new PostImageAdapter(context, imageParams, requestManager, spacing, itemWidth, 1);
                break;
            default:
                itemWidth = thirdWidth;
                layoutParams.height = itemWidth + spacing + itemWidth + spacing + itemWidth;
                layoutManager = new GridLayoutManager(context, spanCount, RecyclerView.VERTICAL, false);
                // Only the default case forwards imageMore to PostImageAdapter. Cases 2, 4, 5 and
                // 6 pass 0, and case 7 passes 1.
                imageAdapter = new PostImageAdapter(context, imageParams, requestManager, spacing, itemWidth, imageMore);
                break;
        }

        // A new layout manager and adapter are set on every bind, replacing whatever a recycled
        // row held, so each grid shows only the current bean's images.
        recyclerGrid.setLayoutParams(layoutParams);
        recyclerGrid.setVisibility(View.VISIBLE);
        recyclerGrid.setLayoutManager(layoutManager);
        recyclerGrid.setAdapter(imageAdapter);
    }

    public final void bindContent(AppCompatTextView name,
                                  AppCompatTextView time,
                                  AppCompatTextView title,
                                  AppCompatTextView content,
                                  AppCompatTextView browseNum,
                                  View likeLayout,
                                  AppCompatTextView likeNum,
                                  AppCompatTextView commentNum,
                                  PostListBaseBean bean) {
        name.setText(bean.getName());
        // The time text comes from TimeFormatUtils, which is given the bean's time and the two
        // shared Calendar fields.
        time.setText(TimeFormatUtils.getInstance().getTimeStateNew2(nowCalendar, timeCalendar, bean.getTime()));

        // Post card 2 uses the darker text colour for content. Its title is shown only when the
        // title is non-empty, with line breaks removed. Every other card hides the title.
        if (bean.getPostCard() == 2) {
            if (TextUtils.isEmpty(bean.getTitle())) {
                title.setVisibility(View.GONE);
            } else {
                title.setVisibility(View.VISIBLE);
                title.setText(bean.getTitle().replace("\n", ""));
            }
            content.setTextColor(ContextCompat.getColor(context, R.color.fontColor_black2));
        } else {
            title.setVisibility(View.GONE);
            content.setTextColor(ContextCompat.getColor(context, R.color.fontColor_black1));
        }

        // Content is hidden only when the text is empty and there are no tags. Otherwise newlines
        // are stripped and RichUtils builds styled text from the content, the at-user map and the
        // tags.
        String[] tags = bean.getTags();
        if (TextUtils.isEmpty(bean.getContent()) && (tags == null || tags.length == 0)) {
            content.setVisibility(View.GONE);
        } else {
            content.setVisibility(View.VISIBLE);
            Map<String, String> atUserMap = bean.getAtUserMap();
            content.setText(RichUtils.parseRichText(context, bean.getContent().replace("\n", ""), atUserMap, tags));
            content.setMovementMethod(new NoClickOnLongPressMovementMethod());
        }

        // Liked posts use the pressed drawable with the theme colour for the count. Otherwise the
        // normal drawable is used with fontColor_black3.
        if (bean.isLike()) {
            likeLayout.setBackgroundResource(R.drawable.png_post_item_likes_pressed);
            likeNum.setTextColor(ContextCompat.getColor(context, R.color.generic_theme));
        } else {
            likeLayout.setBackgroundResource(R.drawable.png_post_item_likes_normal);
            likeNum.setTextColor(ContextCompat.getColor(context, R.color.fontColor_black3));
        }
        browseNum.setText(NumberFormatUtils.getTenThousandOfANumber(bean.getBrowse()));
        likeNum.setText(NumberFormatUtils.getTenThousandOfANumber(bean.getLikes()));
        commentNum.setText(NumberFormatUtils.getTenThousandOfANumber(bean.getComment()));
    }

    public final void bindCircleAndChannel(AppCompatImageView circleIcon,
                                           AppCompatTextView circleContent,
                                           LinearLayout channelItem,
                                           AppCompatImageView channelIcon,
                                           AppCompatTextView channelContent,
                                           AppCompatTextView warn,
                                           PostListBaseBean bean) {
        // Status 1 shows the warning label. 0 and any other value hide it.
        switch (bean.getStatus()) {
            case 1:
                warn.setVisibility(View.VISIBLE);
                break;
            case 0:
            default:
                warn.setVisibility(View.GONE);
                break;
        }

        // Circle name and icon are written only when both name and URL are non-empty. When either
        // is missing nothing is written, so a recycled row keeps its earlier circle text and icon.
        if (!TextUtils.isEmpty(bean.getCircleName()) && !TextUtils.isEmpty(bean.getCircleUrl())) {
            circleContent.setText(bean.getCircleName());
            requestManager.load(bean.getCircleUrl())
                    .apply(circleOptions)
                    .error(R.drawable.png_generic_head_defalts)
                    .into(circleIcon);
        }

        if (!TextUtils.isEmpty(bean.getChannelName())) {
            channelItem.setVisibility(View.VISIBLE);
            channelContent.setText(bean.getChannelName());
            // The channel icon is an int drawable resource id from the bean, not a URL. A value of
            // -1 means there is no icon and hides the image view, while the channel name still
            // shows.
            if (bean.getChannelUrl() == -1) {
                channelIcon.setVisibility(View.GONE);
            } else {
                channelIcon.setVisibility(View.VISIBLE);
                channelIcon.setImageResource(bean.getChannelUrl());
            }
        } else {
            channelItem.setVisibility(View.GONE);
        }
    }

    /**
     * Rebinds one row. The like and follow listeners call this after changing a bean.
     */
    public void updateItem(int pos) {
        notifyItemChanged(pos);
    }

    /**
     * The caller must already have removed the entry from postList. Rows from pos to the end are
     * rebound because each listener captured its position at bind time. Example: removing row 3 of
     * 10 leaves 9 rows and rebinds rows 3 to 8, so taps below the gap report their new positions.
     */
    public void removeItem(int pos) {
        notifyItemRemoved(pos);
        notifyItemRangeChanged(pos, getItemCount() - pos);
    }

    /**
     * Takes effect for rows bound after this call. Rows already on screen keep their listeners
     * until they are bound again.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.itemLongClickListener = listener;
    }

    /**
     * Toggles the like on a post. A post already liked at bind time posts to the dislike URL,
     * otherwise to the like URL, both with postContentId in the params.
     */
    public class LikeClickListener implements View.OnClickListener {
        public final int position;
        public final String postId;
        public final boolean isLike;
        public final int likes;

        public LikeClickListener(int position, String postId, boolean isLike, int likes) {
            this.position = position;
            this.postId = postId;
            this.isLike = isLike;
            this.likes = likes;
        }

        @Override
        public void onClick(View v) {
            // When isFastClick(false) returns true, the tap is dropped and no request is sent.
            if (ClickUtils.isFastClick(false)) {
                return;
            }

            RequestHelper.CallbackHolder handle = new RequestHelper.CallbackHolder();
            Map<String, String> params = new HashMap<>();
            params.put("postContentId", postId);
            // isLike is the state captured at bind time, not read again from the bean.
            if (isLike) {
                // On success the dislike path clears the like flag and sets the count to the
                // captured value minus one, then rebinds the row.
                RequestHelper.post(this, handle, params, ServerUrls.articleDislikeUrl, "CXC_PostListBaseAdapter");
                handle.callback = new BaseCallback() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject object = new JSONObject(result);
                            int code = object.optInt("code");
                            // Only a response with code 200 updates the bean. Any other code
                            // leaves the row unchanged, and a body that is not JSON is logged and
                            // ignored.
                            if (code == 200) {
                                ((PostListBaseBean) postList.get(position)).setLike(false);
                                ((PostListBaseBean) postList.get(position)).setLikes(likes - 1);
                                updateItem(position);
                            }
                        } catch (JSONException e) {
                            LogUtils.e("CXC_PostListBaseAdapter", "JSONException: " + e.getMessage());
                        }
                    }

                    @Override
                    public void onFinish() {

                    }
                };
            } else {
                RequestHelper.post(this, handle, params, ServerUrls.articleLikeUrl, "CXC_PostListBaseAdapter");
                handle.callback = new BaseCallback() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject object = new JSONObject(result);
                            int code = object.optInt("code");
                            // The count is set from the captured likes plus one, not incremented
                            // from the bean's current value: a post bound with 41 likes shows 42
                            // after success.
                            if (code == 200) {
                                ((PostListBaseBean) postList.get(position)).setLike(true);
                                ((PostListBaseBean) postList.get(position)).setLikes(likes + 1);
                                updateItem(position);
                            }
                        } catch (JSONException e) {
                            LogUtils.e("CXC_PostListBaseAdapter", "JSONException: " + e.getMessage());
                        }
                    }

                    @Override
                    public void onFinish() {

                    }
                };
            }

        }
    }

    /**
     * Created per bind for each clickable view. It is created only while itemClickListener is
     * non-null, so onClick calls it directly.
     */
    public class ItemClickListener implements View.OnClickListener {
        public final int position;
        public final String postId;
        public final String userId;
        public final int itemViewType;
        public final int postCard;

        public ItemClickListener(int position, String postId, String userId, int itemViewType, int postCard) {
            this.position = position;
            this.postId = postId;
            this.userId = userId;
            this.itemViewType = itemViewType;
            this.postCard = postCard;
        }

        @Override
        public void onClick(View v) {
            itemClickListener.onItemClick(v, position, postId, userId, itemViewType, postCard);
        }
    }

    public class ItemLongClickListener implements View.OnLongClickListener {
        public final int position;
        public final String postId;
        public final String userId;

        public ItemLongClickListener(int position, String postId, String userId) {
            this.position = position;
            this.postId = postId;
            this.userId = userId;
        }

        @Override
        public boolean onLongClick(View v) {
            itemLongClickListener.onItemLongClick(position, postId, userId);
            // Returning true consumes the long press, so the view's normal click does not also
            // fire.
            return true;
        }
    }

    /**
     * Updates state locally before the request is sent. Every bean in the list with the same user
     * id is marked as followed, so other posts by that author hide their follow button once they
     * are rebound.
     */
    public class FollowClickListener implements View.OnClickListener {
        public final int position;
        public final String userId;

        public FollowClickListener(int position, String userId) {
            this.position = position;
            this.userId = userId;
        }

        @Override
        public void onClick(View v) {
            for (Object o : postList) {
                PostListBaseBean bean = (PostListBaseBean) o;
                if (TextUtils.equals(bean.getUserId(), userId)) {
                    bean.setFollow(true);
                    // Only the tapped row is notified, once per matching bean. Other rows from the
                    // same author show the change when they are next bound or refreshed.
                    updateItem(position);
                }
            }

            // Sends followUserId to the follow URL. No callback is put into the holder, so the
            // response is not read here and the local follow flag stays set either way.
            RequestHelper.CallbackHolder callbackHolder = new RequestHelper.CallbackHolder();
            Map<String, String> params = new HashMap<>();
            params.put("followUserId", userId);
            RequestHelper.post(this, callbackHolder, params, ServerUrls.followAddUrl, "CXC_PostListBaseAdapter");
        }
    }
}
