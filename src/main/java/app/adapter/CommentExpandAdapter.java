/*
 * Backs an ExpandableListView in which each group is a top-level CommentParentBean from the shared
 * comments list and each child is one entry of that comment's reply list. getGroupView and
 * getChildView inflate a row or reuse the holder kept in its tag, fill in avatar, name, mentions,
 * time and like state, and attach listeners that look the bean up again by position when tapped. A
 * like tap posts to the server, and only a JSON code of 200 flips the bean and calls refresh,
 * which rebinds every row through notifyDataSetChanged. Fetching more replies is handed to the
 * OnMoreDataClickListener. Click listeners should be set before rows are bound, because binding
 * attaches content handlers only when the matching field is non-null.
 */
package app.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import androidx.core.content.ContextCompat;
import app.endpoints.ServerUrls;
import app.http.BaseCallback;
import app.http.RequestHelper;
import app.nav.NavUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.BaseRequestOptions;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.bean.CommentDetailBean;
import com.eldenor.semiknow.bean.CommentParentBean;
import com.eldenor.semiknow.bean.ReplyUserBean;
import com.eldenor.semiknow.utils.BaseUtils;
import com.eldenor.semiknow.utils.ClickUtils;
import com.eldenor.semiknow.utils.EmojiUtils;
import com.eldenor.semiknow.utils.GlideOptionsUtils;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.NumberFormatUtils;
import com.eldenor.semiknow.utils.TimeFormatUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class CommentExpandAdapter extends BaseExpandableListAdapter {

    /**
     * Used both as the log tag and as the request tag passed to RequestHelper.post.
     */
    private final static String TAG = "CXC_CommentExpandAdapter";
    /**
     * When true, the next tap on an @-name span is swallowed and the flag goes back to false, so
     * exactly one span tap is skipped per set.
     */
    public boolean ignoreSpanClick = false;

    /**
     * Held by reference, so the caller and the adapter work on one list; changes made outside need
     * refresh before the rows show them.
     */
    public final List<CommentParentBean> comments;
    /**
     * Needed so the open, close and load controls can expand, collapse and scroll to a group
     * without going through the list's own header handling.
     */
    public final ExpandableListView listView;

    /**
     * Both instances are created once and handed to getTimeStateNew2 on every bind of every row,
     * instead of new Calendars being made per row.
     */
    public final Calendar nowCalendar, compareCalendar;
    public final Context context;

    /**
     * Listener fields stay null until their setters run; binding checks the click and long-click
     * ones before wiring the content text, and the tap handlers check moreDataClickListener.
     */
    public CommentExpandAdapter.OnItemGroupClickListener groupClickListener;
    public CommentExpandAdapter.OnItemGroupLongClickListener groupLongClickListener;
    public CommentExpandAdapter.OnItemChildClickListener childClickListener;
    public CommentExpandAdapter.OnItemChildLongClickListener childLongClickListener;
    public CommentExpandAdapter.OnMoreDataClickListener moreDataClickListener;
    /**
     * Circle-crop options applied to every avatar load, and a Glide request manager bound to the
     * adapter's context.
     */
    public final BaseRequestOptions avatarOptions;
    public final RequestManager requestManager;
    /**
     * Replaced with a new list each time a row with mentions is bound, so it holds the ids of the
     * last such row only; spans built earlier keep the list they were given.
     */
    public List<String> atUserIds;

    public CommentExpandAdapter(Context context, List<CommentParentBean> comments, ExpandableListView listView) {
        this.context = context;
        this.comments = comments;
        this.listView = listView;
        nowCalendar = Calendar.getInstance();
        compareCalendar = Calendar.getInstance();
        avatarOptions = GlideOptionsUtils.CircleImageOptions();
        requestManager = Glide.with(context);
    }

    @Override
    public int getGroupCount() {
        return comments.size();
    }

    @Override
    public int getChildrenCount(final int groupPosition) {
        // A bean whose reply list is null reports zero children, which keeps getChild and
        // getChildView from being asked for its replies; otherwise this is the number of replies
        // loaded so far, which can be lower than getReplyTotal.
        if (comments.get(groupPosition).getReplyList()==null){
            return 0;
        }
        return Math.max(comments.get(groupPosition).getReplyList().size(), 0);
    }

    @Override
    public Object getGroup(int groupPosition) {
        return comments.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Reads the reply list without a null check; the list only asks for child positions below
        // getChildrenCount, and that is zero when the list is null.
        return comments.get(groupPosition).getReplyList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The group id is the hash of the comment id string, 0 for a null id; with hasStableIds
        // returning true, the list uses these ids to track groups across data changes.
        return Objects.hashCode(comments.get(groupPosition).getId());
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids come from the group and child positions, not from reply ids, so a reply's id
        // changes when replies before it are removed.
        return getCombinedChildId(groupPosition, childPosition);
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Binds one top-level comment. `isExpanded` is the group's expanded state. A recycled row
     * reuses the holder stored in its tag.
     */
    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup viewGroup) {
        final GroupViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.comment_item_group, viewGroup, false);
            viewHolder = new GroupViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (GroupViewHolder) convertView.getTag();
        }

        /*
         * 清除条目自身的点击事件
         * */
        convertView.setOnClickListener(null);
        /*
         * 判断是否显示打开 或 关闭
         * */
        if (comments.get(groupPosition) != null && comments.get(groupPosition).getReplyTotal() > 0) {
            // The label shows the server-side reply total, not the loaded count, and only while
            // the group is collapsed; with a total of 12 and the group collapsed it reads 展开12条回复,
            // and once expanded it is hidden.
            if (isExpanded) {
                viewHolder.getOpenText().setVisibility(View.GONE);
            } else {
                viewHolder.getOpenText().setVisibility(View.VISIBLE);
                viewHolder.getOpenText().setText(String.format("展开%s条回复", comments.get(groupPosition).getReplyTotal()));
            }
        } else {
            viewHolder.getOpenText().setVisibility(View.GONE);
        }
        /*
         * 展开回复，无回复数据时加载更多
         */
        viewHolder.getOpenText().setOnClickListener(v -> {
            // When isFastClick(true) returns true, the tap is dropped.
            if (ClickUtils.isFastClick(true)) {
                return;
            }
            // If no replies are loaded yet and a listener exists, the listener is asked to fetch
            // them, given the loaded count (0 here), the bean's page and the comment id; otherwise
            // the group expands with animation and is scrolled to the top. Without a listener, a
            // group with no loaded replies still expands, showing no children.
            if (moreDataClickListener != null && (comments.get(groupPosition).getReplyList() == null || comments.get(groupPosition).getReplyList().isEmpty())) {
                moreDataClickListener.onMoreDataClick(viewHolder.getOpenText(),
                        groupPosition, getChildrenCount(groupPosition), comments.get(groupPosition).getPage(), comments.get(groupPosition).getId());
            } else {
                listView.expandGroup(groupPosition, true);
                listView.setSelectedGroup(groupPosition);
            }
        });

        // Position and content are captured at bind time, so the listeners made below stay tied to
        // this row until the next rebind.
        String content = comments.get(groupPosition).getContent();
        /*
         * 评论内容点击
         * */
        if (groupClickListener != null) {
            // A new listener object is made per bind, carrying the current groupPosition.
            viewHolder.getContentText().setOnClickListener(new GroupClickListener(groupPosition));
        }
        /*
         * 评论内容长按
         * */
        if (groupLongClickListener != null) {
            // The long-press listener also carries the comment text, so the handler gets it
            // without a second lookup.
            viewHolder.getContentText().setOnLongClickListener(new GroupClickListener(groupPosition, content));
        }
        final String fromUserId = comments.get(groupPosition).getFromUserId();
        String time = comments.get(groupPosition).getTime();
        String head = comments.get(groupPosition).getPhoto();
        final String position = comments.get(groupPosition).getPosition();
        final int likes = comments.get(groupPosition).getLikes();
        // With no URL, any pending Glide load on the recycled image is cleared so an earlier row's
        // avatar cannot land here, and the default image is set as the background.
        if (!TextUtils.isEmpty(head)) {
            requestManager.load(head).placeholder(R.drawable.png_generic_head_defalts).error(R.drawable.png_generic_head_defalts).apply(avatarOptions).into(viewHolder.getHeadImage());
        } else {
            requestManager.clear(viewHolder.getHeadImage());
            viewHolder.getHeadImage().setBackgroundResource(R.drawable.png_generic_head_defalts);
        }
        viewHolder.getUserName().setText(comments.get(groupPosition).getUsername());

        List<ReplyUserBean> replyUserBeanList = comments.get(groupPosition).getAtUserList();
        // Null and empty mention lists both fall back to emoji-parsed plain text; only a non-empty
        // list builds clickable names. The movement method set in the mention branch is not reset
        // in the plain branches, so a recycled view keeps it.
        if (replyUserBeanList == null) {
            viewHolder.getContentText().setText(EmojiUtils.parseEmoJiText(false,context, content));
        } else if (!replyUserBeanList.isEmpty()) {
            // Names are joined as @name plus a comma, and ids are collected in the same order, so
            // name i and id i refer to one user; e.g. Ann and Bo give @Ann,@Bo,.
            StringBuilder stringBuilder = new StringBuilder();
            atUserIds = new ArrayList<>();
            for (int i = 0; i < replyUserBeanList.size(); i++) {
                stringBuilder.append("@").append(replyUserBeanList.get(i).getName()).append(",");
                atUserIds.add(replyUserBeanList.get(i).getId());
            }
            // The list is non-empty here, so at least one comma exists; cutting at the last one
            // drops only the trailing separator, turning @Ann,@Bo, into @Ann,@Bo.
            String replyUserNames = stringBuilder.substring(0, stringBuilder.lastIndexOf(","));
            viewHolder.getContentText().setText(buildAtUserText(content, replyUserNames, atUserIds), TextView.BufferType.SPANNABLE);
            // LinkMovementMethod is what routes taps on the text to the ClickableSpans; without it
            // the names would render but not react.
            viewHolder.getContentText().setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            viewHolder.getContentText().setText(EmojiUtils.parseEmoJiText(false,context, content));
        }

        // The location, when present, is appended to the formatted time with a middle dot between
        // them.
        if (TextUtils.isEmpty(position)) {
            viewHolder.getTimeText().setText(TimeFormatUtils.getInstance().getTimeStateNew2(nowCalendar, compareCalendar, time));
        } else {
            viewHolder.getTimeText().setText(String.format("%s · %s", TimeFormatUtils.getInstance().getTimeStateNew2(nowCalendar, compareCalendar, time), position));
        }
        viewHolder.getLikesCount().setText(NumberFormatUtils.getTenThousandOfANumber(likes));
        // Like state is drawn as a background resource, so every rebind after a successful like or
        // dislike redraws the icon from the bean.
        if (comments.get(groupPosition).isLike()) {
            viewHolder.getLikesImage().setBackgroundResource(R.drawable.png_comment_likes_pressed);
        } else {
            viewHolder.getLikesImage().setBackgroundResource(R.drawable.png_comment_likes_normal);
        }
        /*
         * 点击用户头像跳转个人主页
         * */
        viewHolder.getHeadImage().setOnClickListener(v -> NavUtils.openHomePage(context, null, fromUserId));

        /*
         * 点赞操作
         * */
        viewHolder.getLikesItem().setOnClickListener(v -> {
            // When isFastClick(false) returns true, the tap is dropped.
            if (ClickUtils.isFastClick(false)) {
                return;
            }
            // The current isLike value, read at tap time, picks the dislike or like URL. The
            // callback is put into the holder after post is called, so it only reaches the
            // response if RequestHelper reads callbackHolder.callback once the reply arrives.
            RequestHelper.CallbackHolder callbackHolder = new RequestHelper.CallbackHolder();
            Map<String, String> map = new HashMap<>();
            map.put("commentId", comments.get(groupPosition).getId());
            if (comments.get(groupPosition).isLike()) {
                RequestHelper.post(this, callbackHolder, map, ServerUrls.commentDislikeUrl, TAG);
                callbackHolder.callback = new BaseCallback() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            // Only code 200 changes the bean; the count is the bind-time likes
                            // minus one (bound at 7, it becomes 6). Any other code leaves the bean
                            // as it was, and unparsable JSON is logged.
                            if (new JSONObject(response).optInt("code") == 200) {
                                comments.get(groupPosition).setLike(false);
                                comments.get(groupPosition).setLikes(likes - 1);
                                // refresh rebinds the row, so the next tap captures the new count
                                // and state instead of the stale ones.
                                refresh();
                            }
                        } catch (JSONException e) {
                            LogUtils.e(TAG, "JSONException: " + e.getMessage());
                        }
                    }

                    @Override
                    public void onFinish() { }
                };
            } else {
                // Mirror of the dislike branch: on code 200 the bean becomes liked and the count
                // is the bind-time value plus one, e.g. 7 becomes 8.
                RequestHelper.post(this, callbackHolder, map, ServerUrls.commentLikeUrl, TAG);
                callbackHolder.callback = new BaseCallback() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            if (new JSONObject(response).optInt("code") == 200) {
                                comments.get(groupPosition).setLike(true);
                                comments.get(groupPosition).setLikes(likes + 1);
                                refresh();
                            }
                        } catch (JSONException e) {
                            LogUtils.e(TAG, "JSONException: " + e.getMessage());
                        }
                    }

                    @Override
                    public void onFinish() { }
                };
            }
        });

        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup viewGroup) {
        final ChildViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.comment_item_child, viewGroup, false);
            holder = new ChildViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        /*
         * 加载更多数据显示逻辑
         * */
        if (getChildrenCount(groupPosition) > 0 &&
                childPosition == getChildrenCount(groupPosition) - 1) {
            if (comments.get(groupPosition).getReplyList().get(childPosition).isFinish()) {
                holder.getLoadMoreText().setVisibility(View.GONE);
            } else {
                holder.getLoadMoreText().setVisibility(View.VISIBLE);
            }
            holder.getCloseText().setVisibility(View.VISIBLE);
        } else {
            holder.getLoadMoreText().setVisibility(View.GONE);
            holder.getCloseText().setVisibility(View.GONE);
        }

        /*
         * 加载更多数据
         * */
        holder.getLoadMoreText().setOnClickListener(v -> {
            // Rapid taps are dropped, using the same isFastClick(true) check as the group's open
            // label.
            if (ClickUtils.isFastClick(true)) {
                return;
            }
            // The loaded count passed here is the current reply list size, e.g. 3, together with
            // the bean's page, so the listener can decide what to fetch next.
            if (moreDataClickListener != null && getChildrenCount(groupPosition) > 0) {
                moreDataClickListener.onMoreDataClick(holder.getLoadMoreText(), groupPosition, getChildrenCount(groupPosition),
                        comments.get(groupPosition).getPage(), comments.get(groupPosition).getId());
            }
        });

        /*
         * 关闭列表
         * */
        holder.getCloseText().setOnClickListener(v -> {
            // Collapsing and then selecting the group scrolls its header back into view, which
            // would otherwise be far above after a long reply list closes.
            listView.collapseGroup(groupPosition);
            listView.setSelectedGroup(groupPosition);
        });

        // All reply fields are read at bind time from the reply at childPosition in this group's
        // list.
        String content = comments.get(groupPosition).getReplyList().get(childPosition).getContent();
        /*
         * 评论内容点击
         * */
        if (childClickListener != null) {
            holder.getContentText().setOnClickListener(new ChildClickListener(groupPosition, childPosition));
        }
        /*
         * 评论内容长按
         * */
        if (childLongClickListener != null) {
            holder.getContentText().setOnLongClickListener(new ChildClickListener(groupPosition, childPosition, content));
        }

        final String fromUserId = comments.get(groupPosition).getReplyList().get(childPosition).getFromUserId();
        String toUserName = comments.get(groupPosition).getReplyList().get(childPosition).getToUserName();
        String time = comments.get(groupPosition).getReplyList().get(childPosition).getTime();
        String head = comments.get(groupPosition).getReplyList().get(childPosition).getPhoto();
        String position = comments.get(groupPosition).getReplyList().get(childPosition).getPosition();
        final int likes = comments.get(groupPosition).getReplyList().get(childPosition).getLikes();
        if (!TextUtils.isEmpty(head)) {
            requestManager.load(head).placeholder(R.drawable.png_generic_head_defalts).error(R.drawable.png_generic_head_defalts).apply(avatarOptions).into(holder.getHeadImage());
        } else {
            requestManager.clear(holder.getHeadImage());
            holder.getHeadImage().setBackgroundResource(R.drawable.png_generic_head_defalts);
        }
        holder.getUserName().setText(comments.get(groupPosition).getReplyList().get(childPosition).getUsername());
        // When the reply names a target user, the author's name is capped at 100dp to leave room
        // for the reply icon and the target's name; otherwise it may use 200dp. The icon goes
        // INVISIBLE, keeping its space, while the target name goes GONE and is cleared so a
        // recycled row shows no old name.
        if (!TextUtils.isEmpty(toUserName)) {
            holder.getUserName().setMaxWidth(BaseUtils.dip2px(context, 100));
            holder.getToUserName().setText(toUserName);
            holder.getToUserName().setVisibility(View.VISIBLE);
            holder.getReplyIcon().setVisibility(View.VISIBLE);
        } else {
            holder.getUserName().setMaxWidth(BaseUtils.dip2px(context, 200));
            holder.getToUserName().setText("");
            holder.getToUserName().setVisibility(View.GONE);
            holder.getReplyIcon().setVisibility(View.INVISIBLE);
        }

        List<ReplyUserBean> replyUserBeanList = comments.get(groupPosition).getReplyList().get(childPosition).getAtUserList();
        // Same mention handling as the group row: plain emoji text for null or empty lists,
        // clickable @-names otherwise, with atUserIds replaced by this reply's ids.
        if (replyUserBeanList == null) {
            holder.getContentText().setText(EmojiUtils.parseEmoJiText(false,context, content));
        } else if (!replyUserBeanList.isEmpty()) {
            StringBuilder stringBuilder = new StringBuilder();
            atUserIds = new ArrayList<>();
            for (int i = 0; i < replyUserBeanList.size(); i++) {
                stringBuilder.append("@").append(replyUserBeanList.get(i).getName()).append(",");
                atUserIds.add(replyUserBeanList.get(i).getId());
            }
            String replyUserNames = stringBuilder.substring(0, stringBuilder.lastIndexOf(","));
            holder.getContentText().setText(buildAtUserText(content, replyUserNames, atUserIds), TextView.BufferType.SPANNABLE);
            holder.getContentText().setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            holder.getContentText().setText(EmojiUtils.parseEmoJiText(false,context, content));
        }


        if (TextUtils.isEmpty(position)) {
            holder.getTimeText().setText(TimeFormatUtils.getInstance().getTimeStateNew2(nowCalendar, compareCalendar, time));
        } else {
            holder.getTimeText().setText(String.format("%s · %s", TimeFormatUtils.getInstance().getTimeStateNew2(nowCalendar, compareCalendar, time), position));
        }
        holder.getLikesCount().setText(NumberFormatUtils.getTenThousandOfANumber(likes));
        // The like icon is redrawn from the reply's own isLike, separate from the parent comment's
        // state.
        if (comments.get(groupPosition).getReplyList().get(childPosition).isLike()) {
            holder.getLikesImage().setBackgroundResource(R.drawable.png_comment_likes_pressed);
        } else {
            holder.getLikesImage().setBackgroundResource(R.drawable.png_comment_likes_normal);
        }

        /*
         * 点击用户头像跳转个人主页
         * */
        holder.getHeadImage().setOnClickListener(v -> NavUtils.openHomePage(context, null, fromUserId));

        /*
         * 点赞操作
         * */
        holder.getLikesItem().setOnClickListener(v -> {
            // Same like flow as the group row, but it targets the reply's id and updates the reply
            // bean; likes is the reply's count captured when this row was bound.
            if (ClickUtils.isFastClick(false)) {
                return;
            }
            RequestHelper.CallbackHolder callbackHolder = new RequestHelper.CallbackHolder();
            Map<String, String> map = new HashMap<>();
            map.put("commentId", comments.get(groupPosition).getReplyList().get(childPosition).getId());
            if (comments.get(groupPosition).getReplyList().get(childPosition).isLike()) {
                RequestHelper.post(this, callbackHolder, map, ServerUrls.commentDislikeUrl, TAG);
                callbackHolder.callback = new BaseCallback() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            // On code 200 the reply becomes unliked with its bind-time count minus
                            // one, then every row rebinds.
                            if (new JSONObject(response).optInt("code") == 200) {
                                comments.get(groupPosition).getReplyList().get(childPosition).setLike(false);
                                comments.get(groupPosition).getReplyList().get(childPosition).setLikes(likes - 1);
                                refresh();
                            }
                        } catch (JSONException e) {
                            LogUtils.e(TAG, "JSONException: " + e.getMessage());
                        }
                    }

                    @Override
                    public void onFinish() { }
                };
            } else {
                RequestHelper.post(this, callbackHolder, map, ServerUrls.commentLikeUrl, TAG);
                callbackHolder.callback = new BaseCallback() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            // On code 200 the reply becomes liked with its bind-time count plus
                            // one, then every row rebinds.
                            if (new JSONObject(response).optInt("code") == 200) {
                                comments.get(groupPosition).getReplyList().get(childPosition).setLike(true);
                                comments.get(groupPosition).getReplyList().get(childPosition).setLikes(likes + 1);
                                refresh();
                            }
                        } catch (JSONException e) {
                            LogUtils.e(TAG, "JSONException: " + e.getMessage());
                        }
                    }

                    @Override
                    public void onFinish() { }
                };
            }
        });

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets the list report taps on reply rows as child clicks.
        return true;
    }

    /**
     * Arms or disarms the one-shot skip read by the span click handler in buildAtUserText.
     */
    public void setIgnoreSpanClick(boolean ignoreSpanClick) {
        this.ignoreSpanClick = ignoreSpanClick;
    }

    /**
     * 构建艾特用户名的TextView文字点击事件
     */
    public final SpannableStringBuilder buildAtUserText(String content,String names,List<String> userIds){
        // The result is the emoji-parsed content plus a space, followed by each name and a space,
        // with only the name characters clickable. For names @Ann,@Bo the appended part is @Ann
        // @Bo , with spans over offsets 0–4 and 5–8 of that part; appending the builder carries
        // the spans along into the returned text.
        SpannableStringBuilder stringBuilder = EmojiUtils.parseEmoJiText(false,context, content +" ");
        SpannableStringBuilder atBuilder = new SpannableStringBuilder();
        String[] userNames = names.split(",");
        if (userNames.length > 0) {
            for (int i = 0; i < userNames.length; i++) {
                // start is taken before appending, and end leaves out the trailing space, so the
                // gap between names is never clickable.
                int start = atBuilder.length();
                atBuilder.append(userNames[i]).append(" ");
                int end = start + userNames[i].length();
                // The loop index is copied into a final local so each span opens the id at its own
                // position in userIds, matching the order the names were joined in.
                final int index = i;
                atBuilder.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        // A set flag consumes just this tap and clears itself, so the following
                        // tap on a name opens the profile again.
                        if (ignoreSpanClick) {
                            setIgnoreSpanClick(false);
                            return;
                        }
                        NavUtils.openHomePage(context, null, userIds.get(index));
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        super.updateDrawState(ds);
                        // The span takes its color from the resource and drops the default link
                        // underline.
                        ds.setColor(ContextCompat.getColor(context, R.color.generic_friend_remind));
                        ds.setUnderlineText(false);
                    }
                }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        SpannableStringBuilder spanStringBuilder = new SpannableStringBuilder();
        spanStringBuilder.append(stringBuilder).append(atBuilder);
        return spanStringBuilder;
    }

    public void refresh() {
        // Rebinds every visible group and child from the current list; all like callbacks and
        // removals go through here.
        notifyDataSetChanged();
    }

    /**
     * Drops the top-level comment at groupPosition after the server deleted it. An index outside
     * the list is ignored.
     */
    public void removeComment(int groupPosition) {
        // Removing a group shifts the positions of the groups after it; the refresh rebinds them
        // so their listeners capture the new positions.
        if (groupPosition >= 0 && groupPosition < comments.size()) {
            comments.remove(groupPosition);
            refresh();
        }
    }

    /**
     * Drops one reply after the server deleted it; the group's reply total goes down with it, so
     * "expand N replies" stays right.
     */
    public void removeReply(int groupPosition, int childPosition) {
        if (groupPosition < 0 || groupPosition >= comments.size()) return;
        CommentParentBean parent = comments.get(groupPosition);
        // Ignores a missing reply list and out-of-range positions; after a removal, later replies
        // move up one position and their position-based child ids change with them.
        if (parent.getReplyList() != null && childPosition >= 0 && childPosition < parent.getReplyList().size()) {
            parent.getReplyList().remove(childPosition);
            parent.setReplyTotal(parent.getReplyTotal() - 1);
            refresh();
        }
    }

    /*
     * 点击事件
     */
    public interface OnItemGroupClickListener {
        /**
         * position is the group index captured when the row was bound.
         */
        void onItemClick(View view, int position);
    }

    public void setOnItemGroupClickListener(CommentExpandAdapter.OnItemGroupClickListener listener) {
        this.groupClickListener = listener;
    }

    public interface OnItemChildClickListener {
        /**
         * Both indices are captured at bind time, so they match the list as it stood at the last
         * refresh.
         */
        void onItemChildClick(View view, int groupPosition, int childPosition);
    }

    public void setOnItemChildClickListener(CommentExpandAdapter.OnItemChildClickListener listener) {
        this.childClickListener = listener;
    }

    /*
     * 长按事件
     * */
    public interface OnItemGroupLongClickListener {
        /**
         * content is the comment text captured when the row was bound.
         */
        void onItemGroupLongClick(View view, int position, String content);
    }

    public void setOnItemGroupLongClickListener(CommentExpandAdapter.OnItemGroupLongClickListener listener) {
        this.groupLongClickListener = listener;
    }

    public interface OnItemChildLongClickListener {
        /**
         * content is the reply text captured at bind time.
         */
        void onItemChildLongClick(View view, int groupPosition, int childPosition, String content);
    }

    public void setOnItemChildLongClickListener(CommentExpandAdapter.OnItemChildLongClickListener listener) {
        this.childLongClickListener = listener;
    }

    /*
     * 加载更多数据
     * */
    public interface OnMoreDataClickListener {
        /**
         * commentsNum is the loaded reply count, 0 when the open label asks for the first batch;
         * page is the bean's stored page and commentId the parent comment's id.
         */
        void onMoreDataClick(View view, int groupPosition, int commentsNum, int page, String commentId);
    }

    public void setOnMoreDataClickListener(CommentExpandAdapter.OnMoreDataClickListener listener) {
        this.moreDataClickListener = listener;
    }

    /**
     * Serves both tap and long press for a reply; content is set only by the three-argument
     * constructor used for long presses. onLongClick returns true, so a long press is not followed
     * by a click. It calls the listener fields directly and is attached only when they are
     * non-null.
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
        public void onClick(View view) {
            childClickListener.onItemChildClick(view, groupPosition, childPosition);
        }

        @Override
        public boolean onLongClick(View view) {
            childLongClickListener.onItemChildLongClick(view, groupPosition, childPosition, content);
            return true;
        }
    }

    /**
     * Group counterpart of ChildClickListener: the same object type handles tap and long press,
     * and the long-press form carries the comment text.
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
        public void onClick(View view) {
            groupClickListener.onItemClick(view, position);
        }

        @Override
        public boolean onLongClick(View view) {
            groupLongClickListener.onItemGroupLongClick(view, position, content);
            return true;
        }
    }

    /**
     * Finds each group row's views once when it is inflated; getGroupView keeps it in the row's
     * tag so a recycled row skips the lookups.
     */
    public static class GroupViewHolder {
        public final LinearLayout likesItem;
        public final AppCompatImageView headImage;
        public final AppCompatTextView userName;
        public final AppCompatTextView contentText;
        public final AppCompatTextView timeText;
        public final AppCompatTextView likesCount;
        public final AppCompatTextView openText;
        public final View likesImage;

        public GroupViewHolder(@NonNull View itemView) {
            likesItem = itemView.findViewById(R.id.likesItem_item_group);
            headImage = itemView.findViewById(R.id.head_item_group);
            userName = itemView.findViewById(R.id.user_item_group);
            contentText = itemView.findViewById(R.id.content_item_group);
            timeText = itemView.findViewById(R.id.time_item_group);
            likesImage = itemView.findViewById(R.id.likesImg_item_group);
            likesCount = itemView.findViewById(R.id.likesNum_item_group);
            openText = itemView.findViewById(R.id.open_item_group);
        }

        AppCompatTextView getOpenText() {
            return openText;
        }

        AppCompatTextView getContentText() {
            return contentText;
        }

        AppCompatImageView getHeadImage() {
            return headImage;
        }

        AppCompatTextView getUserName() {
            return userName;
        }

        AppCompatTextView getTimeText() {
            return timeText;
        }

        AppCompatTextView getLikesCount() {
            return likesCount;
        }

        View getLikesImage() {
            return likesImage;
        }

        LinearLayout getLikesItem() {
            return likesItem;
        }
    }

    /**
     * Child-row counterpart; it also holds the reply target's name and icon plus the load-more and
     * close labels shown only on the last loaded reply.
     */
    public static class ChildViewHolder {
        public final LinearLayout likesItem;
        public final AppCompatImageView headImage;
        public final AppCompatTextView userName;
        public final AppCompatTextView toUserName;
        public final AppCompatImageView replyIcon;
        public final AppCompatTextView contentText;
        public final AppCompatTextView timeText;
        public final AppCompatTextView likesCount;
        public final View likesImage;
        public final AppCompatTextView loadMoreText;
        public final AppCompatTextView closeText;

        public ChildViewHolder(@NonNull View itemView) {
            likesItem = itemView.findViewById(R.id.likesItem_item_child);
            headImage = itemView.findViewById(R.id.head_item_child);
            userName = itemView.findViewById(R.id.user1_item_child);
            replyIcon = itemView.findViewById(R.id.reply_item_child);
            toUserName = itemView.findViewById(R.id.user2_item_child);
            contentText = itemView.findViewById(R.id.content_item_child);
            timeText = itemView.findViewById(R.id.time_item_child);
            likesImage = itemView.findViewById(R.id.likesImg_item_child);
            likesCount = itemView.findViewById(R.id.likesNum_item_child);
            loadMoreText = itemView.findViewById(R.id.loadMore_item_child);
            closeText = itemView.findViewById(R.id.close_item_child);
        }

        AppCompatTextView getContentText() {
            return contentText;
        }

        AppCompatImageView getHeadImage() {
            return headImage;
        }

        AppCompatTextView getUserName() {
            return userName;
        }

        AppCompatTextView getToUserName() {
            return toUserName;
        }

        AppCompatImageView getReplyIcon() {
            return replyIcon;
        }

        AppCompatTextView getTimeText() {
            return timeText;
        }

        AppCompatTextView getLikesCount() {
            return likesCount;
        }

        View getLikesImage() {
            return likesImage;
        }

        LinearLayout getLikesItem() {
            return likesItem;
        }

        AppCompatTextView getLoadMoreText() {
            return loadMoreText;
        }

        AppCompatTextView getCloseText() {
            return closeText;
        }
    }
}
