/*
 * Binds a list of top-level comments to an ExpandableListView, with each comment as a group and
 * its loaded replies as that group's children. getGroupView and getChildView reuse rows through
 * view holders and fill in the avatar, names, content, formatted time and like count. They also
 * attach listeners that pass clicks to callback interfaces the caller sets. Opening a comment that
 * has no loaded replies goes to the OnMoreDataClickListener rather than expanding it, and the last
 * reply row offers load-more and collapse controls. Like taps post to the comment-like endpoint;
 * on a 200 response they update the bean and call refresh, which rebinds every row from the beans.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.BaseRequestOptions;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.bean.CommentTalkDetailBean;
import com.eldenor.semiknow.bean.CommentTalkParentBean;
import com.eldenor.semiknow.utils.BaseUtils;
import com.eldenor.semiknow.utils.ClickUtils;
import com.eldenor.semiknow.utils.GlideOptionsUtils;
import com.eldenor.semiknow.utils.NumberFormatUtils;
import com.eldenor.semiknow.utils.TimeFormatUtils;
import com.eldenor.semiknow.utils.LogUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.endpoints.ServerUrls;
import app.http.BaseCallback;
import app.http.RequestHelper;

/**
 * 一级评论及其回复的适配器
 */
public class CommentTalkExpandAdapter extends BaseExpandableListAdapter {

    /**
     * Used to inflate both row layouts and to convert dp widths for the reply name column.
     */
    public final Context context;
    /**
     * The list this adapter feeds; the open and collapse controls call expandGroup, collapseGroup
     * and setSelectedGroup on it directly.
     */
    public final ExpandableListView listView;

    /**
     * Created once and passed into every time-formatting call, for comment and reply rows alike,
     * so all binds share these two instances.
     */
    public final Calendar calendarFirst, calendarSecond;
    /**
     * Glide request manager tied to the constructor's context; it loads avatars, and clears a
     * recycled row's image when the bean has no avatar.
     */
    public final RequestManager glideManager;
    /**
     * Circle-crop options applied to every avatar load.
     */
    public final BaseRequestOptions circleOptions;

    /**
     * The group and child callbacks are wired into a row only if they are non-null when that row
     * is bound.
     */
    public OnItemGroupClickListener groupClickListener;
    public OnItemGroupLongClickListener groupLongClickListener;
    public OnItemChildClickListener childClickListener;
    public OnItemChildLongClickListener childLongClickListener;
    /**
     * Checked when the control is clicked rather than when the row is bound, so setting it later
     * also affects rows already on screen.
     */
    public OnMoreDataClickListener moreDataListener;

    /**
     * The caller's own list reference is kept, so the caller's edits show after refresh; every
     * element is cast to CommentTalkParentBean, so any other type fails with a ClassCastException
     * once its row is bound.
     */
    public final List groups;

    /**
     * Only stores references and prepares the shared calendars and Glide objects; no rows are
     * built until the list view asks for them.
     */
    public CommentTalkExpandAdapter(Context context, List groups, ExpandableListView listView) {
        this.context = context;
        this.groups = groups;
        this.listView = listView;

        this.calendarFirst = Calendar.getInstance();
        this.calendarSecond = Calendar.getInstance();

        this.circleOptions = GlideOptionsUtils.CircleImageOptions();
        this.glideManager = Glide.with(context);
    }

    /**
     * One group per element of groups.
     */
    @Override
    public int getGroupCount() {
        return groups.size();
    }

    /**
     * Counts the loaded replies, not the reply total shown on the open button; a null reply list
     * gives 0 and three loaded replies give 3.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        if (((CommentTalkParentBean) groups.get(groupPosition)).getReplyList() == null) {
            return 0;
        } else {
            return Math.max(((CommentTalkParentBean) groups.get(groupPosition)).getReplyList().size(), 0);
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    /**
     * Indexes straight into the reply list; the list view only asks for child positions below
     * getChildrenCount, which is 0 when the list is null.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return ((CommentTalkParentBean) groups.get(groupPosition)).getReplyList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids follow the comment bean itself, so a group keeps its id when its position changes.
        return System.identityHashCode(groups.get(groupPosition));
    }

    /**
     * Built from positions by the framework's getCombinedChildId, so a reply's id follows its
     * position, unlike group ids.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return getCombinedChildId(groupPosition, childPosition);
    }

    /**
     * Lets the list view match groups by id after notifyDataSetChanged, which keeps expanded
     * groups tied to their comment beans.
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Caches the views of a comment row; they are looked up once per inflated row and stored in
     * the row's tag.
     */
    public static class GroupViewHolder {
        public final AppCompatTextView userView;
        public final AppCompatTextView contentView;
        public final AppCompatImageView headImage;
        public final AppCompatTextView timeView;
        public final View likesIcon;
        public final AppCompatTextView likesCount;
        public final AppCompatTextView openView;
        public final LinearLayout likesLayout;

        public GroupViewHolder(View view) {
            this.likesLayout = view.findViewById(R.id.likesItem_item_group);
            this.headImage = view.findViewById(R.id.head_item_group);
            this.userView = view.findViewById(R.id.user_item_group);
            this.contentView = view.findViewById(R.id.content_item_group);
            this.timeView = view.findViewById(R.id.time_item_group);
            this.likesIcon = view.findViewById(R.id.likesImg_item_group);
            this.likesCount = view.findViewById(R.id.likesNum_item_group);
            this.openView = view.findViewById(R.id.open_item_group);
        }
    }

    /**
     * Binds one comment row and reuses convertView when one is recycled; the open and like
     * listeners are attached again on every bind so they capture the current groupPosition.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder groupHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.comment_item_group, parent, false);
            groupHolder = new GroupViewHolder(convertView);
            convertView.setTag(groupHolder);
        } else {
            groupHolder = (GroupViewHolder) convertView.getTag();
        }

        //点击事件失效
        convertView.setOnClickListener(null);

        // The open button shows only while the group is collapsed and its reply total is positive;
        // a total of 5 gives 展开5条回复. Expanding hides it, because the last reply row then carries
        // the collapse control.
        if (groups.get(groupPosition) != null && ((CommentTalkParentBean) groups.get(groupPosition)).getReplyTotal() > 0) {
            if (isExpanded) {
                groupHolder.openView.setVisibility(View.GONE);
            } else {
                groupHolder.openView.setVisibility(View.VISIBLE);
                groupHolder.openView.setText(String.format("展开%s条回复", ((CommentTalkParentBean) groups.get(groupPosition)).getReplyTotal()));
            }
        } else {
            groupHolder.openView.setVisibility(View.GONE);
        }

        // An empty reply list means nothing is loaded yet, so the tap asks the listener for data
        // with a child count of 0 rather than expanding an empty group. Otherwise the group
        // expands with animation and is selected to bring it into view.
        groupHolder.openView.setOnClickListener(v -> {
            // The tap is dropped whenever ClickUtils.isFastClick returns true.
            if (ClickUtils.isFastClick(true)) {
                return;
            }

            if (moreDataListener != null && ((CommentTalkParentBean) groups.get(groupPosition)).getReplyList().isEmpty()) {
                moreDataListener.onMoreDataClick(
                        groupHolder.openView,
                        groupPosition,
                        getChildrenCount(groupPosition),
                        ((CommentTalkParentBean) groups.get(groupPosition)).getPage(),
                        ((CommentTalkParentBean) groups.get(groupPosition)).getId()
                );
            } else {
                listView.expandGroup(groupPosition, true);
                listView.setSelectedGroup(groupPosition);
            }
        });

        // Read once so the long-click listener receives the same text the row displays.
        String content = ((CommentTalkParentBean) groups.get(groupPosition)).getContent();

        // Wired only when a group click listener was set before this bind.
        if (groupClickListener != null) {
            groupHolder.contentView.setOnClickListener(new GroupClickListener(groupPosition));
        }

        if (groupLongClickListener != null) {
            groupHolder.contentView.setOnLongClickListener(new GroupClickListener(groupPosition, content));
        }

        // The likes value is captured by the like listener below, so the new count is worked out
        // from the number shown when the row was bound.
        String time = ((CommentTalkParentBean) groups.get(groupPosition)).getTime();
        String avatar = ((CommentTalkParentBean) groups.get(groupPosition)).getAvatar();
        int likes = ((CommentTalkParentBean) groups.get(groupPosition)).getLikes();
        // With an avatar URL, Glide shows the default head while loading and on failure. Without
        // one, any load pending on this recycled view is cleared and the default head is set as
        // its background.
        if (!TextUtils.isEmpty(avatar)) {
            glideManager.load(avatar)
                    .placeholder(R.drawable.png_generic_head_defalts)
                    .error(R.drawable.png_generic_head_defalts)
                    .apply(circleOptions)
                    .into(groupHolder.headImage);
        } else {
            glideManager.clear(groupHolder.headImage);
            groupHolder.headImage.setBackgroundResource(R.drawable.png_generic_head_defalts);
        }
        groupHolder.userView.setText(((CommentTalkParentBean) groups.get(groupPosition)).getUsername());
        groupHolder.contentView.setText(content);
        groupHolder.timeView.setText(TimeFormatUtils.getInstance().getTimeStateNew2(calendarFirst, calendarSecond, time));
        groupHolder.likesCount.setText(NumberFormatUtils.getTenThousandOfANumber(likes));
        // The icon follows the bean's like flag, so after refresh it matches the last state the
        // server accepted.
        if (((CommentTalkParentBean) groups.get(groupPosition)).isLike()) {
            groupHolder.likesIcon.setBackgroundResource(R.drawable.png_comment_likes_pressed);
        } else {
            groupHolder.likesIcon.setBackgroundResource(R.drawable.png_comment_likes_normal);
        }
        // Toggles the like: it sends type 0 when the comment is already liked and type 1 when it
        // is not, both to the same endpoint with the comment id.
        groupHolder.likesLayout.setOnClickListener(v -> {
            if (ClickUtils.isFastClick(false)) {
                return;
            }

            // Each tap builds its own holder and parameter map, so taps on different rows share no
            // request state.
            RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
            Map<String, Object> params = new HashMap<>();
            params.put("id", ((CommentTalkParentBean) groups.get(groupPosition)).getId());

            if (((CommentTalkParentBean) groups.get(groupPosition)).isLike()) {
                params.put("type", 0);
                RequestHelper.post(this, holder, params, ServerUrls.slipCommentLikeUrl, "CXC_TalkCommentExpandAdapter");
                holder.callback = new BaseCallback() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int code = jsonObject.optInt("code");

                            // Only code 200 changes local state. For example, a liked comment
                            // showing 12 becomes unliked with 11, and refresh rebinds the row with
                            // the normal icon. Any other code leaves the bean and the view as they
                            // were.
                            if (code == 200) {
                                ((CommentTalkParentBean) groups.get(groupPosition)).setLike(false);
                                ((CommentTalkParentBean) groups.get(groupPosition)).setLikes(likes - 1);
                                refresh();
                            }
                        } catch (JSONException e) {
                            // A response body that is not valid JSON is only logged, and the like
                            // state stays unchanged.
                            LogUtils.e("CXC_TalkCommentExpandAdapter", "JSONException: " + e.getMessage());
                        }
                    }

                    @Override
                    public void onFinish() {

                    }
                };
            } else {
                // Mirrors the branch above: on code 200 the bean becomes liked and its count rises
                // by one from the bound value, so 12 becomes 13.
                params.put("type", 1);
                RequestHelper.post(this, holder, params, ServerUrls.slipCommentLikeUrl, "CXC_TalkCommentExpandAdapter");
                holder.callback = new BaseCallback() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int code = jsonObject.optInt("code");

                            if (code == 200) {
                                ((CommentTalkParentBean) groups.get(groupPosition)).setLike(true);
                                ((CommentTalkParentBean) groups.get(groupPosition)).setLikes(likes + 1);
                                refresh();
                            }
                        } catch (JSONException e) {
                            LogUtils.e("CXC_TalkCommentExpandAdapter", "JSONException: " + e.getMessage());
                        }
                    }

                    @Override
                    public void onFinish() {

                    }
                };
            }
        });

        return convertView;
    }

    /**
     * Caches the views of a reply row; user1View shows the reply's username and user2View its
     * toUsername.
     */
    public static class ChildViewHolder {
        public final AppCompatTextView user1View;
        public final AppCompatTextView user2View;
        public final AppCompatImageView replyIcon;
        public final AppCompatTextView contentView;
        public final AppCompatImageView headImage;
        public final AppCompatTextView timeView;
        public final View likesImg;
        public final AppCompatTextView likesCount;
        public final AppCompatTextView loadMoreView;
        public final AppCompatTextView closeView;
        public final LinearLayout likesLayout;

        public ChildViewHolder(View view) {
            this.likesLayout = view.findViewById(R.id.likesItem_item_child);
            this.headImage = view.findViewById(R.id.head_item_child);
            this.user1View = view.findViewById(R.id.user1_item_child);
            this.replyIcon = view.findViewById(R.id.reply_item_child);
            this.user2View = view.findViewById(R.id.user2_item_child);
            this.contentView = view.findViewById(R.id.content_item_child);
            this.timeView = view.findViewById(R.id.time_item_child);
            this.likesImg = view.findViewById(R.id.likesImg_item_child);
            this.likesCount = view.findViewById(R.id.likesNum_item_child);
            this.loadMoreView = view.findViewById(R.id.loadMore_item_child);
            this.closeView = view.findViewById(R.id.close_item_child);
        }
    }

    /**
     * Binds one reply row; the last row of a group also carries the load-more and collapse
     * controls.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder childHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.comment_item_child, parent, false);
            childHolder = new ChildViewHolder(convertView);
            convertView.setTag(childHolder);
        } else {
            childHolder = (ChildViewHolder) convertView.getTag();
        }

        // 只有最后一条回复显示加载更多和收起
        if (getChildrenCount(groupPosition) > 0 && childPosition == getChildrenCount(groupPosition) - 1) {
            // With three loaded replies only childPosition 2 qualifies. Its isFinish flag hides
            // load-more when set, while collapse always shows on that row.
            if (((CommentTalkParentBean) groups.get(groupPosition)).getReplyList().get(childPosition).isFinish()) {
                childHolder.loadMoreView.setVisibility(View.GONE);
            } else {
                childHolder.loadMoreView.setVisibility(View.VISIBLE);
            }
            childHolder.closeView.setVisibility(View.VISIBLE);
        } else {
            childHolder.loadMoreView.setVisibility(View.GONE);
            childHolder.closeView.setVisibility(View.GONE);
        }

        // Asks for more replies for this comment and passes the number already loaded, for example
        // 3, together with the bean's page and id. Nothing is sent when the list is empty.
        childHolder.loadMoreView.setOnClickListener(v -> {
            if (!ClickUtils.isFastClick(true) && moreDataListener != null && getChildrenCount(groupPosition) > 0) {
                moreDataListener.onMoreDataClick(
                        childHolder.loadMoreView,
                        groupPosition,
                        getChildrenCount(groupPosition),
                        ((CommentTalkParentBean) groups.get(groupPosition)).getPage(),
                        ((CommentTalkParentBean) groups.get(groupPosition)).getId()
                );
            }
        });

        // Collapses the group and selects it, so the comment row comes back into view once its
        // replies disappear.
        childHolder.closeView.setOnClickListener(v -> {
            listView.collapseGroup(groupPosition);
            listView.setSelectedGroup(groupPosition);
        });

        // Read once so the long-click listener receives the text the row displays.
        String content = ((CommentTalkParentBean) groups.get(groupPosition)).getReplyList().get(childPosition).getContent();

        if (childClickListener != null) {
            childHolder.contentView.setOnClickListener(new ChildClickListener(groupPosition, childPosition));
        }

        if (childLongClickListener != null) {
            childHolder.contentView.setOnLongClickListener(new ChildClickListener(groupPosition, childPosition, content));
        }

        String toUsername = ((CommentTalkParentBean) groups.get(groupPosition)).getReplyList().get(childPosition).getToUsername();
        String time = ((CommentTalkParentBean) groups.get(groupPosition)).getReplyList().get(childPosition).getTime();
        String avatar = ((CommentTalkParentBean) groups.get(groupPosition)).getReplyList().get(childPosition).getAvatar();
        int likes = ((CommentTalkParentBean) groups.get(groupPosition)).getReplyList().get(childPosition).getLikes();
        if (!TextUtils.isEmpty(avatar)) {
            glideManager.load(avatar)
                    .placeholder(R.drawable.png_generic_head_defalts)
                    .error(R.drawable.png_generic_head_defalts)
                    .apply(circleOptions)
                    .into(childHolder.headImage);
        } else {
            glideManager.clear(childHolder.headImage);
            childHolder.headImage.setBackgroundResource(R.drawable.png_generic_head_defalts);
        }
        childHolder.user1View.setText(((CommentTalkParentBean) groups.get(groupPosition)).getReplyList().get(childPosition).getUsername());
        // When the reply has a target user, both names and the reply icon show and the first name
        // is capped at 100dp. Otherwise the first name gets 200dp, the second name is cleared and
        // hidden, and the icon goes INVISIBLE, so it keeps its layout space and a recycled row
        // shows no stale name.
        if (!TextUtils.isEmpty(toUsername)) {
            childHolder.user1View.setMaxWidth(BaseUtils.dip2px(context, 100));
            childHolder.user2View.setText(toUsername);
            childHolder.user2View.setVisibility(View.VISIBLE);
            childHolder.replyIcon.setVisibility(View.VISIBLE);
        } else {
            childHolder.user1View.setMaxWidth(BaseUtils.dip2px(context, 200));
            childHolder.user2View.setText("");
            childHolder.user2View.setVisibility(View.GONE);
            childHolder.replyIcon.setVisibility(View.INVISIBLE);
        }
        childHolder.contentView.setText(content);
        childHolder.timeView.setText(TimeFormatUtils.getInstance().getTimeStateNew2(calendarFirst, calendarSecond, time));
        childHolder.likesCount.setText(NumberFormatUtils.getTenThousandOfANumber(likes));
        if (((CommentTalkParentBean) groups.get(groupPosition)).getReplyList().get(childPosition).isLike()) {
            childHolder.likesImg.setBackgroundResource(R.drawable.png_comment_likes_pressed);
        } else {
            childHolder.likesImg.setBackgroundResource(R.drawable.png_comment_likes_normal);
        }
        // The same like toggle as on comment rows, but keyed by the reply's id and updating the
        // reply bean; a liked reply showing 4 goes to 3 on code 200.
        childHolder.likesLayout.setOnClickListener(v -> {
            if (ClickUtils.isFastClick(false)) {
                return;
            }

            RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
            Map<String, Object> params = new HashMap<>();
            params.put("id", ((CommentTalkParentBean) groups.get(groupPosition)).getReplyList().get(childPosition).getId());

            if (((CommentTalkParentBean) groups.get(groupPosition)).getReplyList().get(childPosition).isLike()) {
                params.put("type", 0);
                RequestHelper.post(this, holder, params, ServerUrls.slipCommentLikeUrl, "CXC_TalkCommentExpandAdapter");
                holder.callback = new BaseCallback() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int code = jsonObject.optInt("code");

                            if (code == 200) {
                                ((CommentTalkParentBean) groups.get(groupPosition)).getReplyList().get(childPosition).setLike(false);
                                ((CommentTalkParentBean) groups.get(groupPosition)).getReplyList().get(childPosition).setLikes(likes - 1);
                                refresh();
                            }
                        } catch (JSONException e) {
                            LogUtils.e("CXC_TalkCommentExpandAdapter", "JSONException: " + e.getMessage());
                        }
                    }

                    @Override
                    public void onFinish() {

                    }
                };
            } else {
                params.put("type", 1);
                RequestHelper.post(this, holder, params, ServerUrls.slipCommentLikeUrl, "CXC_TalkCommentExpandAdapter");
                holder.callback = new BaseCallback() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int code = jsonObject.optInt("code");

                            if (code == 200) {
                                ((CommentTalkParentBean) groups.get(groupPosition)).getReplyList().get(childPosition).setLike(true);
                                ((CommentTalkParentBean) groups.get(groupPosition)).getReplyList().get(childPosition).setLikes(likes + 1);
                                refresh();
                            }
                        } catch (JSONException e) {
                            LogUtils.e("CXC_TalkCommentExpandAdapter", "JSONException: " + e.getMessage());
                        }
                    }

                    @Override
                    public void onFinish() {

                    }
                };
            }
        });
        return convertView;
    }

    /**
     * Returning true lets the list view deliver child clicks and selection for reply rows.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Receives the reply's group and child positions plus its text as read at bind time.
     */
    public interface OnItemChildLongClickListener {
        void onItemChildLongClick(View view, int groupPosition, int childPosition, String content);
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(View view, int groupPosition, int childPosition);
    }

    /**
     * Receives the comment's position and its text as read at bind time.
     */
    public interface OnItemGroupLongClickListener {
        void onItemGroupLongClick(View view, int groupPosition, String content);
    }

    public interface OnItemGroupClickListener {
        void onItemClick(View view, int groupPosition);
    }

    /**
     * Group and child listeners are attached while rows are bound, so these setters affect rows
     * bound after the call.
     */
    public void setOnItemGroupClickListener(OnItemGroupClickListener listener) {
        this.groupClickListener = listener;
    }

    public void setOnItemGroupLongClickListener(OnItemGroupLongClickListener listener) {
        this.groupLongClickListener = listener;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        this.childClickListener = listener;
    }

    public void setOnItemChildLongClickListener(OnItemChildLongClickListener listener) {
        this.childLongClickListener = listener;
    }

    /**
     * Serves as the click or long-click handler for a comment's content view. The one-argument
     * form is used for clicks and the two-argument form, which carries the text, for long clicks.
     * The position is fixed at bind time, so the list must be rebound after groups move.
     */
    public class GroupClickListener implements View.OnClickListener, View.OnLongClickListener {

        public final int position;
        public String content;

        public GroupClickListener(int position) {
            this.position = position;
        }

        public GroupClickListener(int position, String content) {
            this.position = position;
            this.content = content;
        }

        @Override
        public void onClick(View v) {
            groupClickListener.onItemClick(v, position);
        }

        @Override
        public boolean onLongClick(View v) {
            // Returning true consumes the long press, so no plain click follows it.
            groupLongClickListener.onItemGroupLongClick(v, position, content);
            return true;
        }
    }

    /**
     * The reply-row counterpart of GroupClickListener; both positions and the text are fixed when
     * the row is bound.
     */
    public class ChildClickListener implements View.OnClickListener, View.OnLongClickListener {

        public final int groupPosition;
        public final int childPosition;
        public String content;

        public ChildClickListener(int groupPosition, int childPosition) {
            this.groupPosition = groupPosition;
            this.childPosition = childPosition;
        }

        public ChildClickListener(int groupPosition, int childPosition, String content) {
            this.groupPosition = groupPosition;
            this.childPosition = childPosition;
            this.content = content;
        }

        @Override
        public void onClick(View v) {
            childClickListener.onItemChildClick(v, groupPosition, childPosition);
        }

        @Override
        public boolean onLongClick(View v) {
            childLongClickListener.onItemChildLongClick(v, groupPosition, childPosition, content);
            // Returning true consumes the long press, so no plain click follows it.
            return true;
        }
    }

    /**
     * childNum is the number of replies already loaded, which is 0 when the open button triggers
     * the call; page and id come from the comment bean.
     */
    public interface OnMoreDataClickListener {
        void onMoreDataClick(View v, int groupPosition, int childNum, int page, String id);
    }

    public void setOnMoreDataClickListener(OnMoreDataClickListener listener) {
        this.moreDataListener = listener;
    }

    /**
     * Rebinds every visible row from the beans; the like callbacks call it after changing a bean's
     * state.
     */
    public void refresh() {
        notifyDataSetChanged();
    }
}
