/*
 * Shows one post (author, body, media, counters, tags, circle link) with a paged, two-level
 * comment list, and lets the user like, collect, follow, comment, forward and share it. onCreate
 * reads the launch extras, builds the views and comment adapter, then loadPostDetail fetches the
 * post. The parsed fields are rendered by handleMessage case 0, which then requests the first
 * comment page; later server replies also come back through handler messages. Sharing to a chat
 * goes through a bound GrayInnerService whose login listener turns server status codes into
 * message 5 toasts and sets shouldNotifyRefresh. That flag is posted as a SocketEvent in
 * onDestroy.
 */
package com.eldenor.semiknow.core.post.info;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Space;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.bean.ColumnBean;
import com.eldenor.semiknow.bean.CommentBean;
import com.eldenor.semiknow.bean.CommentDetailBean;
import com.eldenor.semiknow.bean.CommentParentBean;
import com.eldenor.semiknow.bean.FriendBean;
import com.eldenor.semiknow.bean.ReplyUserBean;
import com.eldenor.semiknow.core.circle.info.CircleInfoActivity;
import com.eldenor.semiknow.core.image.ImageBrowseActivity;
import com.eldenor.semiknow.core.loss.LossActivity;
import com.eldenor.semiknow.db.bean.UserListBean;
import com.eldenor.semiknow.db.bean.UserMsgBean;
import com.eldenor.semiknow.db.database.AppDatabase;
import com.eldenor.semiknow.event.AttentionEvent;
import com.eldenor.semiknow.event.SocketEvent;
import com.eldenor.semiknow.service.GrayInnerService;
import com.eldenor.semiknow.socket.SocketBean;
import com.eldenor.semiknow.utils.ClickUtils;
import com.eldenor.semiknow.utils.ClipboardUtils;
import com.eldenor.semiknow.utils.DrawableCacheUtil;
import com.eldenor.semiknow.utils.EmojiUtils;
import com.eldenor.semiknow.utils.GlideOptionsUtils;
import com.eldenor.semiknow.utils.KeyboardUtils;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.NumberFormatUtils;
import com.eldenor.semiknow.utils.PasswordUtils;
import com.eldenor.semiknow.utils.RandomUUID;
import com.eldenor.semiknow.utils.SelectableTextHelper;
import com.eldenor.semiknow.utils.TimeFormatUtils;
import com.eldenor.semiknow.utils.ToastUtils;
import com.eldenor.semiknow.view.CenteredImageSpan;
import com.eldenor.semiknow.view.ImageCycleView;
import com.eldenor.semiknow.view.NonScrollRecyclerView;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.core.CenterPopupView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.adapter.CommentExpandAdapter;
import app.adapter.ReplyRemindAdapter;
import app.adapter.FriendShareAdapter;
import app.adapter.RichPostAdapter;
import androidx.core.content.ContextCompat;
import androidx.activity.result.contract.ActivityResultContracts;
import app.dialog.ActionSheet;
import app.endpoints.ServerUrls;
import app.endpoints.UserSession;
import org.greenrobot.eventbus.EventBus;
import com.lzy.okgo.OkGo;
import app.http.BaseCallback;
import app.http.RequestHelper;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import app.nav.NavUtils;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.lxj.xpopup.XPopup;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import app.media.player.VideoPlayerHelper;


import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Work results reach the views through handler, keyed by msg.what: 0 means the post detail has
 * been parsed, 1 the follow state changed, 2 the like state changed, 3 the collect state changed,
 * 4 a comment was published, and 5 carries share-result text in obj. Network callbacks only set
 * fields and send one of these codes. handleMessage does the view work. Anything that changes
 * isLiked, isCollected or isFollowed must send the matching code afterwards, or the counters and
 * icons fall out of step.
 */
public class PostInfoActivity extends BaseActivity implements View.OnClickListener, OnLoadMoreListener, RichPostAdapter.OnRichItemClickListener {

    public View lineTop;
    public AppCompatImageView headView;
    public AppCompatTextView nameView;
    public AppCompatTextView timeView;
    public AppCompatTextView followView;
    public AppCompatImageView moreView;
    public AppCompatTextView contentView;
    public AppCompatTextView tagView;
    public AppCompatTextView warnView;
    public LinearLayout circleItem;
    public AppCompatImageView circleIcon;
    public AppCompatTextView circleText;
    public AppCompatTextView browseView;
    public AppCompatImageView likeIcon;
    public AppCompatTextView likeText;
    public AppCompatImageView collectIcon;
    public AppCompatTextView collectText;
    public AppCompatTextView giftText;
    public LottieAnimationView likesLottie;
    public SmartRefreshLayout refreshLayout;
    public ExpandableListView commentList;
    public ConstraintLayout noneItem;
    /**
     * Read from the "postType" extra with default 0. The value 0 inflates the image/video header
     * and uses contentView for the body. The value 2 inflates the block-list header backed by
     * richAdapter. The header-bound fields such as warnView, tagView, circleItem, browseView,
     * lineBottom and noneItem are assigned only in those two branches of initViews.
     */
    public int postType;
    public ViewStub imageViewStub;
    public ViewStub videoViewStub;
    public View lineBottom;
    public RichPostAdapter richAdapter;

    public CommentExpandAdapter commentAdapter;
    public BasePopupView sharePopup;
    public IWXAPI wxApi;
    /**
     * Non-null once bindGrayService has run. onDestroy uses it to decide whether to unbind and
     * whether to post the SocketEvent, and bindGrayServiceFor uses it to bind at most once.
     */
    public GrayServiceConnection serviceConnection;
    /**
     * Set when the binding connects and cleared on disconnect. While it is null,
     * sendSharePostMessage does nothing and shows no message.
     */
    public GrayInnerService innerService;
    public SelectableTextHelper textSelectHelper;
    public Runnable pendingTask;

    public float touchX, touchY; //手指落点
    public float lottieHalfSize; //点赞动画的一半

    public String authorUserId; //作者ID
    public boolean isFollowed; //是否关注
    public int circleId; //圈子ID
    public String avatarUrl; //头像
    public String userName; //用户名
    public String cityName; //城市名
    public String releaseTime; //发布时间
    public boolean isVideo; //是否是视频
    public String videoUrl; //视频地址
    public String videoCover; //视频封面
    /**
     * Taken from the first entry of imgUrls only. handleMessage multiplies the screen width by it
     * to get the carousel height, so it acts as height per unit of width, clamped to 0.5..1.4. It
     * is also passed to the video helper.
     */
    public double aspectRatio; //宽高比
    public String title; //标题
    /**
     * For postType 2 this holds a JSON array of content blocks, not plain text; handleMessage
     * parses it into columnItems.
     */
    public String remark; //内容

    public int viewCount; //浏览次数
    public boolean isLiked; //是否点赞
    public int likeCount; //点赞数
    public boolean isCollected; //是否收藏
    public int collectCount; //收藏数
    public int commentCount; //评论数
    public int giftCount; //礼物数
    public int postStatus; //帖子状态（为1时显示提醒）

    /**
     * Read from the "isCircle" extra. When true, the circle row under the post stays hidden even
     * if the post belongs to a circle.
     */
    public boolean isCircle; //是否是圈子
    public String circleImageUrl; //圈子头像
    public String circleName; //圈子名称

    /**
     * Becomes true when a share or an incoming message touches the conversation named by
     * cacheImId. onDestroy forwards it in a SocketEvent.
     */
    public boolean shouldNotifyRefresh = false;

    /**
     * Created only in handleMessage case 0 for a video post with a non-empty URL. Back, pause,
     * resume, configuration and destroy events are forwarded to it when it exists.
     */
    public VideoPlayerHelper videoHelper;

    /**
     * Size of a top-level comment page. A reply shorter than this means the last page was reached.
     */
    public final int pageSize = 15;
    /**
     * Next page to request. refreshComments resets it to 1 and each successful non-empty page
     * advances it by one.
     */
    public int currentPage; //评论当前页
    /**
     * Number of items in the most recent comment page response.
     */
    public int loadedCount;

    /**
     * Stays null until the first comment page parses. The comment menus, the "say" button and
     * load-more all check it, because showCommentMenu reads the post author name from it.
     */
    public CommentBean commentPage;

    /**
     * The same list instance is handed to commentAdapter in setupCommentList. Every change made
     * here is followed by commentAdapter.refresh so the expandable list redraws.
     */
    public final List<CommentParentBean> commentParents = new ArrayList<>();
    /**
     * Sent as a String array with every second-level reply query.
     */
    public final List idsList = new ArrayList();

    /**
     * Taps on the body text counted within a 300 ms window; onClick uses it to tell a single tap
     * from a double tap.
     */
    public int clickCount = 0;

    public String postId;
    /**
     * The user the latest share message went to. The login listener writes its local failure notes
     * under this id, and case 5 compares it with cacheImId.
     */
    public String shareTargetId;
    /**
     * Chat id from the launch intent. When set, replies or shares touching that user or group mark
     * shouldNotifyRefresh.
     */
    public String cacheImId;

    /**
     * Filled from the post's imgUrls, in order. It feeds the carousel and is passed whole to the
     * image browser.
     */
    public final ArrayList imageUrls = new ArrayList();
    public final List tags = new ArrayList();
    public String watermark; //水印
    public String sensitive; //敏感提示

    /**
     * Groups whose reply page is in flight, keyed by group position. An entry blocks a second
     * request for the same group until onFinish removes it.
     */
    public final Map loadingPages = new HashMap<Integer, Boolean>();

    public final Gson gson = new Gson();

    public String postAuthorName = "";
    public String draftContent = "";
    public String commentDraft = "";
    /**
     * Backing list of richAdapter for postType 2: an optional title item, then one item per text
     * or image block.
     */
    public final List columnItems = new ArrayList();
    /**
     * Followed users fetched once by loadFriends and reused afterwards. Their selected flags are
     * reset each time it is reused.
     */
    public final List<FriendBean> friendCache = new ArrayList<>();
    /**
     * Friend list shown by the share adapter. It is refilled from friendCache whenever loadFriends
     * runs for type 1.
     */
    public final List selectedFriends = new ArrayList();
    /**
     * Ids picked in the mention list; cleared when loadFriends runs for type 2.
     */
    public final List<String> selectedFriendIds = new ArrayList<>();
    public final List selectedItems = new ArrayList();

    /**
     * Registered in initViews. It is passed to the author homepage so a follow change made there
     * returns as result code 1 with "isFollow".
     */
    public ActivityResultLauncher launcher;
    /**
     * Both calendars are handed to TimeFormatUtils to turn releaseTime into a relative label.
     */
    public Calendar nowCalendar; //当前日历
    public Calendar compareCalendar; //比较日历

    public final Map atUserMap = new HashMap();

    public String shutUpCode = "";

    /**
     * Receives the local binder of GrayInnerService and installs a login listener. That listener
     * reports share delivery results and watches incoming chat traffic for the cacheImId
     * conversation.
     */
    public class GrayServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtils.d("CXC_PostInfo", "PostInfoActivity服务与活动成功绑定");
            // The cast only works because GrayInnerService hands back its own LocalBinder when
            // bound.
            GrayInnerService.LocalBinder binder = (GrayInnerService.LocalBinder) service;
            innerService = binder.getService();

            // A positive status is a share delivery result. Any other status means a message
            // arrived, which is checked against cacheImId.
            innerService.setOnLoginListener((isLocal, bean, status, code, newImId, md5) -> {
                // The codes 404, 403 and 402 each store a local note in the conversation and
                // report a failure. The codes 401, 405 and 102 report success. Any other positive
                // status is ignored.
                if (status > 0) {
                    switch (status) {
                        case 404: {
                            // The local note gets a fresh random id. The md5 value from the
                            // listener is stored alongside it with the note text.
                            String id = RandomUUID.randomUUID();
                            UserMsgBean userMsgBean = new UserMsgBean();
                            userMsgBean.setSingleMsg(0, shareTargetId, id, md5, 0, "被对方拉黑");
                            //本地插入数据库
                            new Thread(() -> AppDatabase.getInstance().msgDao().insertUserMsg(userMsgBean)).start();
                            Message message = new Message();
                            message.what = 5;
                            message.obj = "分享失败，被对方拉黑";
                            // The toast is shown by handleMessage case 5, which also checks
                            // whether shareTargetId is the cached conversation.
                            handler.sendMessage(message);
                            break;
                        }
                        case 403: {
                            String id = RandomUUID.randomUUID();
                            UserMsgBean userMsgBean = new UserMsgBean();
                            userMsgBean.setSingleMsg(0, shareTargetId, id, md5, 0, "对方未回复前只能发送一条消息");
                            //本地插入数据库
                            new Thread(() -> AppDatabase.getInstance().msgDao().insertUserMsg(userMsgBean)).start();
                            Message message = new Message();
                            message.what = 5;
                            message.obj = "分享失败，对方未回复前只能发送一条消息";
                            handler.sendMessage(message);
                            break;
                        }
                        case 402: {
                            String id = RandomUUID.randomUUID();
                            UserMsgBean userMsgBean = new UserMsgBean();
                            userMsgBean.setSingleMsg(0, shareTargetId, id, md5, 0, "对方不是你的好友");
                            //本地插入数据库
                            new Thread(() -> AppDatabase.getInstance().msgDao().insertUserMsg(userMsgBean)).start();
                            Message message = new Message();
                            message.what = 5;
                            message.obj = "分享失败，对方不是你的好友";
                            handler.sendMessage(message);
                            break;
                        }
                        case 401:
                        case 405:
                        case 102: {
                            Message message = new Message();
                            message.what = 5;
                            message.obj = "分享成功";
                            handler.sendMessage(message);
                            break;
                        }
                    }
                } else {
                    // With no cached chat id there is nothing to compare, so incoming traffic is
                    // ignored. Local echoes (isLocal) and null beans are skipped too.
                    if (!TextUtils.isEmpty(cacheImId)) {
                        if (bean != null && !isLocal) {
                            // Chat type 0 is matched by sender user id and type 1 by group id
                            // against cacheImId; a match sets shouldNotifyRefresh.
                            switch (bean.getChatType()) {
                                case 0: {
                                    String userId = bean.getUserId();
                                    if (TextUtils.equals(cacheImId, userId)) {
                                        shouldNotifyRefresh = true;
                                    }
                                    break;
                                }
                                case 1: {
                                    String groupId = bean.getGroupId();
                                    if (TextUtils.equals(cacheImId, groupId)) {
                                        shouldNotifyRefresh = true;
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clears the service so sendSharePostMessage stops sending until a new connection
            // arrives.
            innerService = null;
        }
    }

    /**
     * Binds with BIND_AUTO_CREATE so the service is started if needed. It is reached through
     * bindGrayServiceFor, which skips it when a connection already exists.
     */
    private void bindGrayService() {
        serviceConnection = new GrayServiceConnection();
        Intent bindIntent = new Intent(this, GrayInnerService.class);
        bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Fetches the post by postId and copies its user, community and post fields into the activity.
     * It then sends message 0 to render them. A non-200 code closes this screen and opens
     * LossActivity instead.
     */
    private void loadPostDetail() {
        RequestHelper.CallbackHolder callbackHolder = new RequestHelper.CallbackHolder();
        Map params = new HashMap();
        params.put("id", postId);
        // The callback is attached to the holder after post() returns; RequestHelper reads it
        // through the holder.
        RequestHelper.post(this, callbackHolder, params, ServerUrls.queryPostContentUrl, "CXC_PostInfo");
        callbackHolder.callback = new BaseCallback() {
            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(String content) {
                try {
                    JSONObject json = new JSONObject(content);
                    int code = json.optInt("code");
                    if (code == 200) {
                        JSONObject body = json.optJSONObject("content");
                        if (body != null) {
                            JSONObject data = body.optJSONObject("data");
                            if (data != null) {
                                JSONObject user = data.optJSONObject("user");
                                if (user != null) {
                                    // Missing keys give "" from optString and the listed defaults
                                    // from the other opt calls, so absent sections leave empty
                                    // fields, not nulls.
                                    authorUserId = user.optString("id");
                                    userName = user.optString("username");
                                    avatarUrl = user.optString("avatar");
                                    cityName = user.optString("city");
                                    isFollowed = user.optBoolean("isFollowed", false);
                                }
                                JSONObject community = data.optJSONObject("community");
                                if (community != null) {
                                    circleId = community.optInt("id", 0);
                                    circleName = community.optString("name");
                                    circleImageUrl = community.optString("avatar");
                                }
                                JSONObject post = data.optJSONObject("post");
                                if (post != null) {
                                    isVideo = post.optBoolean("isVideo", false);
                                    // postId is replaced with the id the server returns, and later
                                    // comment, like and share calls use that value.
                                    postId = post.optString("id");
                                    title = post.optString("title");
                                    remark = post.optString("remark");
                                    releaseTime = post.optString("releaseTime");
                                    videoUrl = post.optString("videoUrl");
                                    videoCover = post.optString("videoCover");
                                    viewCount = post.optInt("pageview", 0);
                                    likeCount = post.optInt("likes", 0);
                                    collectCount = post.optInt("collects", 0);
                                    commentCount = post.optInt("comments", 0);
                                    giftCount = post.optInt("giftNum", 0);
                                    isCollected = post.optBoolean("isCollect", false);
                                    isLiked = post.optBoolean("isLike", false);
                                    watermark = post.optString("watermark");
                                    sensitive = post.optString("sensitive");
                                    postStatus = post.optInt("status", 0);
                                    // Entries are added into the existing map, so repeated ids
                                    // keep the last name.
                                    JSONArray atUsers = post.optJSONArray("atUserList");
                                    if (atUsers != null && atUsers.length() > 0) {
                                        for (int i = 0; i < atUsers.length(); i++) {
                                            atUserMap.put(atUsers.optJSONObject(i).optString("id"), atUsers.optJSONObject(i).optString("name"));
                                        }
                                    }
                                    // Tags are appended to the list, not replacing it, and each
                                    // becomes one clickable span in buildTagSpans.
                                    JSONArray tagsArr = post.optJSONArray("tags");
                                    if (tagsArr != null && tagsArr.length() > 0) {
                                        for (int i = 0; i < tagsArr.length(); i++) {
                                            tags.add(tagsArr.optString(i));
                                        }
                                    }
                                    JSONArray imgArr = post.optJSONArray("imgUrls");
                                    if (imgArr != null && imgArr.length() > 0) {
                                        for (int i = 0; i < imgArr.length(); i++) {
                                            JSONObject imgObj = imgArr.optJSONObject(i);
                                            imageUrls.add(imgObj.optString("url"));
                                            if (i == 0) {
                                                // Only the first image's ratio is kept, and it sizes
                                                // the whole carousel.
                                                aspectRatio = imgObj.optDouble("aspectRatio", 0.0);
                                            }
                                        }
                                    }
                                }
                                // Sent only when the data object exists. A 200 reply without
                                // content or data leaves the screen unrendered and loads no
                                // comments.
                                handler.sendEmptyMessage(0);
                            }
                        }
                    } else {
                        // Any code other than 200 finishes this activity first, then opens
                        // LossActivity with the custom transition.
                        finish();
                        Intent intent = new Intent(PostInfoActivity.this, LossActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
                    }
                } catch (JSONException e) {
                    // A malformed body is only logged, so the header keeps its unfilled views.
                    LogUtils.e("CXC_PostInfo", "JSONException: " + e.getMessage());
                }
            }
        };
    }

    /**
     * Finds the fixed views and configures the refresh layout. It adds the header for postType,
     * registers the activity-result launcher and installs the back handler. It must run before
     * setupCommentList and loadPostDetail, because both use the views found here.
     */
    private void initViews() {
        AppCompatImageView backView = findViewById(R.id.back_info_post);
        AppCompatTextView sayView = findViewById(R.id.say_info_post);
        AppCompatImageView shareView = findViewById(R.id.share_info_post);
        lineTop = findViewById(R.id.lineTop_info_post);
        headView = findViewById(R.id.head_info_post);
        nameView = findViewById(R.id.name_info_post);
        timeView = findViewById(R.id.time_info_post);
        followView = findViewById(R.id.follow_info_post);
        moreView = findViewById(R.id.more_info_post);
        likeIcon = findViewById(R.id.likeIcon_info_post);
        likeText = findViewById(R.id.likeNumber_info_post);
        collectIcon = findViewById(R.id.collectIcon_info_post);
        collectText = findViewById(R.id.collectNumber_info_post);
        giftText = findViewById(R.id.giftNumber_info_post);
        likesLottie = findViewById(R.id.lottie_info_post);
        refreshLayout = findViewById(R.id.refreshLayout_info_post);
        // Pull-to-refresh is off. Only load-more at the bottom is used, triggered automatically,
        // and it calls onLoadMore on this activity.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setEnableOverScrollDrag(false);
        refreshLayout.setEnableScrollContentWhenLoaded(false);
        refreshLayout.setEnableFooterFollowWhenNoMoreData(false);
        refreshLayout.setEnableOverScrollBounce(false);
        refreshLayout.setEnableAutoLoadMore(true);
        commentList = findViewById(R.id.expandableListView_info_post);
        // The throwaway FrameLayout is passed as parent with attachToRoot false so the header's
        // root layout parameters are honored without attaching it.
        FrameLayout parent = new FrameLayout(PostInfoActivity.this);
        if (postType == 0) {
            View layoutBase = getLayoutInflater().inflate(R.layout.header_post_info_base, parent, false);
            // The post body is a header of the expandable list, so it scrolls together with the
            // comments below it.
            commentList.addHeaderView(layoutBase);
            if (layoutBase != null) {
                imageViewStub = layoutBase.findViewById(R.id.imageViewStub_info_post);
                videoViewStub = layoutBase.findViewById(R.id.videoViewStub_info_post);
                tagView = layoutBase.findViewById(R.id.tagContent_info_post);
                warnView = layoutBase.findViewById(R.id.warn_info_post);
                circleItem = layoutBase.findViewById(R.id.circleItem_info_post);
                circleIcon = layoutBase.findViewById(R.id.circleIcon_info_post);
                circleText = layoutBase.findViewById(R.id.circleContent_info_post);
                browseView = layoutBase.findViewById(R.id.browseContent_info_post);
                lineBottom = layoutBase.findViewById(R.id.lineBottom_info_post);
                noneItem = layoutBase.findViewById(R.id.noneItem_info_post);
                contentView = layoutBase.findViewById(R.id.content_info_post);
                // Body taps go to onClick, which counts them to detect a double tap.
                contentView.setOnClickListener(this);
                // Half of the like animation's size, used to center it on the finger position in
                // likePostWithAnim.
                lottieHalfSize = getResources().getDimension(R.dimen.post_info_likes_lottie) / 2f;
                likesLottie.addAnimatorListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // The animation view stays hidden between plays and is shown again only by
                        // likePostWithAnim.
                        likesLottie.setVisibility(View.INVISIBLE);
                    }
                });
                // Adds long-press text selection to the body text. While its popup shows, taps on
                // links first close it (see dismissSelectionPopup) and back presses close it
                // before leaving.
                textSelectHelper = new SelectableTextHelper.Builder(contentView)
                        .setSelectedColor(ContextCompat.getColor(this, R.color.cursor_selected_blue))
                        .setCursorHandleColor(ContextCompat.getColor(this, R.color.cursor_handle_color))
                        .setCursorHandleSizeInDp(20)
                        .build();
                textSelectHelper.setOnSelectListener(null);
            }
        } else if (postType == 2) {
            View layoutColumn = getLayoutInflater().inflate(R.layout.header_post_info_special, parent, false);
            commentList.addHeaderView(layoutColumn);
            if (layoutColumn != null) {
                tagView = layoutColumn.findViewById(R.id.tagContent_info_post);
                warnView = layoutColumn.findViewById(R.id.warn_info_post);
                circleItem = layoutColumn.findViewById(R.id.circleItem_info_post);
                circleIcon = layoutColumn.findViewById(R.id.circleIcon_info_post);
                circleText = layoutColumn.findViewById(R.id.circleContent_info_post);
                browseView = layoutColumn.findViewById(R.id.browseContent_info_post);
                lineBottom = layoutColumn.findViewById(R.id.lineBottom_info_post);
                noneItem = layoutColumn.findViewById(R.id.noneItem_info_post);
                // For postType 2 the body is a non-scrolling RecyclerView inside the list header.
                // Its items come from columnItems, and image taps reach onItemClick.
                NonScrollRecyclerView recycler = layoutColumn.findViewById(R.id.recyclerRich_info_post);
                recycler.setLayoutManager(new LinearLayoutManager(PostInfoActivity.this, RecyclerView.VERTICAL, false));
                richAdapter = new RichPostAdapter(PostInfoActivity.this, columnItems);
                recycler.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
                recycler.setAdapter(richAdapter);
                richAdapter.setOnItemClickListener(PostInfoActivity.this);
            }
        }

        // Both calendars are created once and reused for the release-time label.
        nowCalendar = Calendar.getInstance();
        compareCalendar = Calendar.getInstance();
        backView.setOnClickListener(this);
        sayView.setOnClickListener(this);
        shareView.setOnClickListener(this);
        headView.setOnClickListener(this);
        followView.setOnClickListener(this);
        moreView.setOnClickListener(this);
        collectIcon.setOnClickListener(this);
        likeIcon.setOnClickListener(this);
        // registerForActivityResult has to be called before the activity is started, which is why
        // it lives in this method called from onCreate.
        launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), (ActivityResult result) -> {
            // Only result code 1 with data is used. Its "isFollow" flag replaces isFollowed, and
            // message 1 redraws the button and broadcasts the change.
            if (result.getResultCode() == 1) {
                if (result.getData() != null) {
                    isFollowed = result.getData().getBooleanExtra("isFollow", false);
                    handler.sendEmptyMessage(1);
                }
            }
        });

        // 替代 onBackPressed，处理返回逻辑
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                //弹窗不为空并且显示的则不回退
                if (textSelectHelper != null && textSelectHelper.isShow()) {
                    textSelectHelper.dismiss();
                } else {
                    // Lets the video player handle back first, for example when it is in full
                    // screen.
                    if (videoHelper != null) {
                        videoHelper.onBackPressed();
                    }
                    // If GSYVideoManager closes a full-screen window, the back press is used up
                    // and the screen stays open.
                    if (GSYVideoManager.backFromWindowFull(PostInfoActivity.this)) return;
                    //点击返回按钮给上一个界面返回数据
                    finishWithResult();
                }
            }
        };
        getOnBackPressedDispatcher().addCallback(this, callback);
    }

    /**
     * Starts the comment list from page 1 and appends the parsed parents to commentParents. It
     * runs once from handleMessage case 0, after the post detail has rendered.
     */
    private void refreshComments() {
        currentPage = 1;
        RequestHelper.CallbackHolder callback = new RequestHelper.CallbackHolder();
        Map params = new HashMap();
        params.put("postContentId", postId);
        params.put("page", currentPage);
        params.put("pageSize", pageSize);
        RequestHelper.post(this, callback, params, ServerUrls.queryCommentsUrl, "CXC_PostInfo");
        callback.callback = new BaseCallback() {
            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(String content) {
                try {
                    JSONObject json = new JSONObject(content);
                    int code = json.optInt("code");
                    if (code == 200) {
                        JSONObject body = json.optJSONObject("content");
                        if (body != null) {
                            JSONArray dataArr = body.optJSONArray("data");
                            if (dataArr != null) {
                                loadedCount = dataArr.length();
                                // Load-more stays enabled only after a full page. For example, 15
                                // items keep it on, while 9 items mean there are no more pages and
                                // it is turned off.
                                refreshLayout.setEnableLoadMore(loadedCount == pageSize);
                                currentPage++;
                                // The whole body is parsed again with Gson into CommentBean. That
                                // object is kept as commentPage, and its non-null value unlocks
                                // the menus.
                                commentPage = gson.fromJson(content, CommentBean.class);
                                commentParents.addAll(commentPage.getData().getData());
                                // Shows or hides the "no comments" header item before the adapter
                                // redraws.
                                updateEmptyView();
                                commentAdapter.refresh();
                            }
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.e("CXC_PostInfo", "JSONException: " + e.getMessage());
                }
            }
        };
    }

    /**
     * Toggles the header's empty placeholder from commentParents. It is called after the first
     * page loads, after a comment is posted and after a top-level delete.
     */
    private void updateEmptyView() {
        if (commentParents.isEmpty()) {
            noneItem.setVisibility(View.VISIBLE);
        } else {
            noneItem.setVisibility(View.GONE);
        }
    }

    /**
     * Called by richAdapter for postType 2. Only type 3 (image blocks) with a non-empty URL opens
     * the image browser, with the post watermark enabled.
     */
    @Override
    public void onItemClick(View v, int position, int type, String url) {
        if (type == 3) {
            if (!TextUtils.isEmpty(url)) {
                Intent intent = new Intent(PostInfoActivity.this, ImageBrowseActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("watermark", watermark);
                intent.putExtra("isWatermark", true);
                startActivity(intent);
            }
        }
    }

    // 双击内容时播放点赞动画并点赞
    public final void likePostWithAnim() {
        // Centers the animation on the last ACTION_DOWN point. For example, a touch at (500, 800)
        // with a 200 px animation places its corner at (400, 700).
        likesLottie.setX(touchX - lottieHalfSize);
        likesLottie.setY(touchY - lottieHalfSize);
        likesLottie.setVisibility(View.VISIBLE);
        // Cancelling first restarts the animation from the beginning when a double tap lands while
        // it is still playing.
        likesLottie.cancelAnimation();
        likesLottie.playAnimation();
        // The animation plays on every double tap. The like request is sent only when not yet
        // liked, so a double tap never removes a like.
        if (!isLiked) {
            RequestHelper.CallbackHolder callback = new RequestHelper.CallbackHolder();
            Map params = new HashMap();
            params.put("postContentId", postId);
            RequestHelper.post(this, callback, params, ServerUrls.articleLikeUrl, "CXC_PostInfo");
            callback.callback = new BaseCallback() {
                @Override
                public void onFinish() {
                }

                @Override
                public void onSuccess(String content) {
                    try {
                        JSONObject json = new JSONObject(content);
                        int code = json.optInt("code");
                        if (code == 200) {
                            isLiked = true;
                            handler.sendEmptyMessage(2);
                        }
                    } catch (JSONException e) {
                        LogUtils.e("CXC_PostInfo", "JSONException: " + e.getMessage());
                    }
                }
            };
        }
    }

    /**
     * Fetches page currentPage and appends it. An empty page stops load-more and shows the
     * end-of-list toast. onFinish always ends the footer's loading state, whatever the outcome.
     */
    private void loadMoreComments() {
        RequestHelper.CallbackHolder callback = new RequestHelper.CallbackHolder();
        Map params = new HashMap();
        params.put("postContentId", postId);
        params.put("page", currentPage);
        params.put("pageSize", pageSize);
        RequestHelper.post(this, callback, params, ServerUrls.queryCommentsUrl, "CXC_PostInfo");
        callback.callback = new BaseCallback() {
            @Override
            public void onFinish() {
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onSuccess(String content) {
                try {
                    JSONObject json = new JSONObject(content);
                    int code = json.optInt("code");
                    if (code == 200) {
                        JSONObject body = json.optJSONObject("content");
                        if (body != null) {
                            JSONArray dataArr = body.optJSONArray("data");
                            if (dataArr != null) {
                                loadedCount = dataArr.length();
                                // currentPage advances only on a non-empty page, so an empty reply
                                // leaves it on the page that returned nothing.
                                if (loadedCount > 0) {
                                    currentPage++;
                                    commentPage = gson.fromJson(content, CommentBean.class);
                                    commentParents.addAll(commentPage.getData().getData());
                                    commentAdapter.refresh();
                                } else {
                                    refreshLayout.finishLoadMoreWithNoMoreData();
                                    ToastUtils.shortMessage(PostInfoActivity.this, getString(R.string.refresh_bottom));
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.e("CXC_PostInfo", "JSONException: " + e.getMessage());
                }
            }
        };
    }

    /**
     * Loads one more page of replies (up to 5) for the top-level comment at groupPos and appends
     * them to its reply list. It then expands and selects the group so the new replies are
     * visible.
     */
    private void loadMoreReplies(int groupPos, int childPos, int childCount, String commentId) {
        // putIfAbsent returns null only for the first caller, so a second tap on the same group
        // while its request is pending returns at once.
        boolean ok = loadingPages.putIfAbsent(groupPos, Boolean.TRUE) == null;
        if (!ok) return;//正在加载中不允许重复加载
        RequestHelper.CallbackHolder callback = new RequestHelper.CallbackHolder();
        Map params = new HashMap();
        params.put("id", commentId);
        params.put("idsList", idsList.toArray(new String[0]));
        // A childCount of 0 requests page 1, and any other value is used as the page number
        // itself; for example, 3 requests page 3.
        params.put("page", childCount == 0 ? 1 : childCount);
        params.put("pageSize", 5);
        RequestHelper.post(this, callback, params, ServerUrls.querySecondCommentsUrl, "CXC_PostInfo");
        callback.callback = new BaseCallback() {
            @Override
            public void onFinish() {
                // Removing the flag in onFinish frees the group whatever the request's outcome.
                loadingPages.remove(groupPos);
            }

            @Override
            public void onSuccess(String content) {
                try {
                    JSONObject json = new JSONObject(content);
                    int code = json.optInt("code");
                    if (code == 200) {
                        JSONObject body = json.optJSONObject("content");
                        if (body != null) {
                            JSONArray dataArr = body.optJSONArray("data");
                            if (dataArr != null) {
                                if (dataArr.length() > 0) {
                                    List list = new ArrayList();
                                    for (int i = 0; i < dataArr.length(); i++) {
                                        CommentDetailBean bean = new CommentDetailBean();
                                        // Every reply in the batch is marked finished when the
                                        // batch is shorter than the page size 5. For example, 3
                                        // replies mean there is no further page.
                                        bean.setFinish(dataArr.length() < 5);
                                        bean.setId(dataArr.optJSONObject(i).optString("id"));
                                        bean.setFromUserId(dataArr.optJSONObject(i).optString("fromUserId"));
                                        bean.setUsername(dataArr.optJSONObject(i).optString("username"));
                                        bean.setToUserName(dataArr.optJSONObject(i).optString("toUserName"));
                                        bean.setPosition(dataArr.optJSONObject(i).optString("position"));
                                        bean.setLike(dataArr.optJSONObject(i).optBoolean("isLike"));
                                        bean.setLikes(dataArr.optJSONObject(i).optInt("likes"));
                                        bean.setPhoto(dataArr.optJSONObject(i).optString("photo"));
                                        bean.setContent(dataArr.optJSONObject(i).optString("content"));
                                        bean.setTime(dataArr.optJSONObject(i).optString("time"));
                                        JSONArray atUserList = dataArr.optJSONObject(i).optJSONArray("atUserList");
                                        if (atUserList != null && atUserList.length() > 0) {
                                            List atUserList2 = new ArrayList();
                                            for (int j = 0; j < atUserList.length(); j++) {
                                                ReplyUserBean atUserBean = new ReplyUserBean();
                                                atUserBean.setId(atUserList.optJSONObject(j).optString("id"));
                                                atUserBean.setName(atUserList.optJSONObject(j).optString("name"));
                                                atUserList2.add(atUserBean);
                                            }
                                            bean.setAtUserList(atUserList2);
                                        }
                                        list.add(bean);
                                    }
                                    // Stores the next page for this group: 0 becomes 2, because
                                    // page 1 was just fetched, and 3 becomes 4.
                                    commentParents.get(groupPos).setPage(childCount == 0 ? (childCount + 2) : (childCount + 1));
                                    // A group with no replies yet gets an empty list before the
                                    // new replies are appended.
                                    if (commentParents.get(groupPos).getReplyList() == null) commentParents.get(groupPos).setReplyList(new ArrayList<>());
                                    commentParents.get(groupPos).getReplyList().addAll(list);
                                    commentAdapter.refresh();
                                    // Expands and scrolls only when the group is collapsed, so an
                                    // already open group keeps its position.
                                    if (!commentList.isGroupExpanded(groupPos)) {
                                        commentList.expandGroup(groupPos, true);
                                        commentList.setSelectedGroup(groupPos);
                                    }
                                } else {
                                    // An empty page marks the reply at childPos - 1 as finished,
                                    // so the adapter stops offering more for that group.
                                    commentParents.get(groupPos).getReplyList().get(childPos - 1).setFinish(true);
                                    commentAdapter.refresh();
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.e("CXC_PostInfo", "JSONException: " + e.getMessage());
                }
            }
        };
    }

    /**
     * Builds the tag line with one clickable span per tag. For example, tags ["a", "bc"] give "#a#
     * #bc#   " with spans over 0..6 and 6..13, each including its trailing spaces.
     */
    private SpannableStringBuilder buildTagSpans() {
        SpannableStringBuilder span = new SpannableStringBuilder();
        for (String tag : (List<String>) tags) {
            int start = span.length();
            span.append("#").append(tag).append("#").append("   ");
            int end = span.length();
            span.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // A tap that only closes the text-selection popup does not also open the tag's
                    // hotspot page.
                    if (dismissSelectionPopup()) {
                        NavUtils.openPostHotspot(PostInfoActivity.this, tag);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(ContextCompat.getColor(PostInfoActivity.this, R.color.post_tag));
                    ds.setUnderlineText(false);
                }
            }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }

    /**
     * 关闭文字选择弹窗
     */
    public final boolean dismissSelectionPopup() {
        // Returns false when a selection popup was open and has just been closed, and true when
        // there was nothing to close. Link handlers use this result to ignore the tap that closes
        // the popup.
        if (textSelectHelper != null && textSelectHelper.isShow()) {
            textSelectHelper.dismiss();
            return false;
        }
        return true;
    }

    /**
     * Segment type codes used by buildRichText.
     */
    private final int SEG_EMOJI = 1;
    private final int SEG_AT = 2;
    private final int SEG_QUOTE = 3;
    private final int SEG_URL = 4;

    /**
     * One match found in buildRichText: its start and end offsets in the source text, the matched
     * text, and for @ and quote matches the captured inner value.
     */
    class Segment {
        int start, end;
        String text;  //匹配文本
        String extra; //额外信息（如@id）

        int type;     //类型：1=表情,2=@用户,3=引用帖子,4=链接
    }

    /**
     * 构建富文本（Emoji、@用户）
     */
    public final SpannableStringBuilder buildRichText(Context context, String content) {
        /**
         * 匹配文本
         * 1. 表情 [xxx]，可能包含字母、数字、中文
         * 2. @ID（数字ID）
         * 3. 引用帖子 <xxx>
         * 4. URL 链接
         */
        String patternStr = "(\\[[a-zA-Z0-9\\u4e00-\\u9fa5]+])|(@(\\d+)\\s)|(<([FAgRleYWoU]+)>)|(https?://[a-zA-Z0-9\\-._~:/?#\\[\\]@!$&'()*+,;=%]+)";
        // Group 1 matches bracketed emoji names, and group 2 matches "@" plus digits and the
        // following whitespace, with the digits in group 3. Group 4 matches an angle-bracketed
        // token from the fixed letter set, with its inner text in group 5. Group 6 matches http or
        // https URLs.
        Pattern pattern = Pattern.compile(patternStr);
        Matcher matcher = pattern.matcher(content);
        List<Segment> segments = new ArrayList<>();
        // Matches come in order and never overlap, which lets the loop below rebuild the text by
        // copying the gaps between them.
        while (matcher.find()) {
            Segment seg = new Segment();
            seg.start = matcher.start();
            seg.end = matcher.end();
            if (matcher.group(1) != null) {
                // 表情
                seg.type = SEG_EMOJI;
                seg.text = matcher.group(1);
            } else if (matcher.group(2) != null) {
                // @用户
                seg.type = SEG_AT;
                seg.text = matcher.group(2);
                seg.extra = matcher.group(3);
            } else if (matcher.group(4) != null) {
                // 引用帖子
                seg.type = SEG_QUOTE;
                seg.text = matcher.group(4);
                seg.extra = matcher.group(5);
            } else if (matcher.group(6) != null) {
                // URL
                seg.type = SEG_URL;
                seg.text = matcher.group(6);
            }
            segments.add(seg);
        }
        // Rebuilds the text. For example, "hi [x] @42 ok" copies "hi ", handles the emoji, copies
        // " ", and replaces "@42 " with "@Ann " if 42 maps to Ann, then copies "ok".
        SpannableStringBuilder builder = new SpannableStringBuilder();
        int lastEnd = 0;
        for (Segment seg : segments) {
            // Plain text between the previous match and this one is copied unchanged.
            if (lastEnd < seg.start) {
                builder.append(content, lastEnd, seg.start);
            }
            // Each span starts at the builder's current length, because the replacement text can
            // differ in length from the source.
            int spanStart = builder.length();
            switch (seg.type) {
                case SEG_URL:
                    // URL spans open the link with ACTION_VIEW through the given context.
                    builder.append(seg.text);
                    builder.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(seg.text));
                            context.startActivity(intent);
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            ds.setColor(ContextCompat.getColor(context, R.color.post_tag));
                            ds.setUnderlineText(false);
                        }
                    }, spanStart, spanStart + seg.text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    break;
                case SEG_EMOJI:
                    // The bracket text stays in the builder and the image span is laid over it. An
                    // unknown name or a missing drawable leaves the plain text.
                    Integer resId = EmojiUtils.getEmojiMap().get(seg.text);
                    builder.append(seg.text);
                    if (resId != null) {
                        Drawable emojiDrawable = DrawableCacheUtil.get(context, resId);
                        if (emojiDrawable != null) {
                            builder.setSpan(new CenteredImageSpan(emojiDrawable), spanStart, spanStart + seg.text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                    break;
                case SEG_AT:
                    // When the map is empty or has no name for the id, the original "@id " text is
                    // kept.
                    if (atUserMap != null && !atUserMap.isEmpty()) {
                        String userId = seg.extra;
                        String username = (String) atUserMap.get(userId);
                        if (!TextUtils.isEmpty(username)) {
                            // Replaces the numeric id with the display name, and the span covers
                            // the trailing space too. A tap opens that user's homepage unless it
                            // was used to close the selection popup.
                            builder.append("@").append(username).append(" ");
                            int atEnd = builder.length();
                            builder.setSpan(new ClickableSpan() {
                                @Override
                                public void onClick(View widget) {
                                    if (dismissSelectionPopup()) {
                                        NavUtils.openHomePage(context, null, userId);
                                    }
                                }

                                @Override
                                public void updateDrawState(TextPaint ds) {
                                    ds.setColor(ContextCompat.getColor(context, R.color.generic_friend_remind));
                                    ds.setUnderlineText(false);
                                }
                            }, spanStart, atEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        } else {
                            builder.append(seg.text);
                        }
                    } else {
                        builder.append(seg.text);
                    }
                    break;
                case SEG_QUOTE:
                    // Quote tokens become a clickable image over the original token text. A tap
                    // resolves the quoted post through openSharedPost. Without a drawable the
                    // token stays plain text.
                    Drawable quoteDrawable = DrawableCacheUtil.get(context, R.drawable.png_post_info_post_quote);
                    builder.append(seg.text);
                    if (quoteDrawable != null) {
                        builder.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                if (dismissSelectionPopup()) {
                                    openSharedPost(seg.text);
                                }
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                ds.setColor(ContextCompat.getColor(context, R.color.generic_friend_remind));
                                ds.setUnderlineText(false);
                            }
                        }, spanStart, spanStart + seg.text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        builder.setSpan(new CenteredImageSpan(quoteDrawable, 0.83f), spanStart, spanStart + seg.text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    break;
            }
            // The next gap is copied from the end of the source match, whatever length the
            // replacement had.
            lastEnd = seg.end;
        }
        // Copies any text after the last match; text with no matches is copied whole here.
        if (lastEnd < content.length()) {
            builder.append(content, lastEnd, content.length());
        }
        return builder;
    }

    /**
     * Applies the message codes listed on the class. Case 0 is the one-time render of the fetched
     * post and ends by requesting the first comment page. Returns false in every case.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0: {
                moreView.setVisibility(View.VISIBLE);
                // The column layout renders the title as the first item, then the JSON blocks in
                // remark.
                if (postType == 2) {
                    if (!TextUtils.isEmpty(title)) {
                        ColumnBean bean = new ColumnBean();
                        bean.setType(1);
                        bean.setTitle(title);
                        columnItems.add(bean);
                    }
                    try {
                        // A remark that is not a JSON array is only logged, leaving just the title
                        // item.
                        JSONArray dataArr = new JSONArray(remark);
                        if (dataArr.length() > 0) {
                            for (int i = 0; i < dataArr.length(); i++) {
                                int type = dataArr.optJSONObject(i).optInt("type");
                                // Type 2 blocks are text run through buildRichText, and empty text
                                // is skipped. Type 3 blocks are images with scale and description.
                                // Other types are skipped.
                                switch (type) {
                                    case 2: {
                                        String content = dataArr.optJSONObject(i).optString("content");
                                        if (!TextUtils.isEmpty(content)) {
                                            SpannableStringBuilder span = buildRichText(PostInfoActivity.this, content);
                                            ColumnBean bean = new ColumnBean();
                                            bean.setType(2);
                                            bean.setContent(span, false);
                                            columnItems.add(bean);
                                        }
                                        break;
                                    }
                                    case 3: {
                                        ColumnBean bean = new ColumnBean();
                                        bean.setType(3);
                                        bean.setImageUrl(dataArr.optJSONObject(i).optString("imageUrl"));
                                        bean.setScale(dataArr.optJSONObject(i).optDouble("scale"));
                                        bean.setDesc(dataArr.optJSONObject(i).optString("desc"));
                                        columnItems.add(bean);
                                        break;
                                    }
                                }
                            }
                            // The adapter is refreshed only when the array has blocks, so a lone
                            // title item shows only after a later refresh.
                            richAdapter.refresh();
                        }
                    } catch (JSONException e) {
                        LogUtils.e("CXC_PostInfo", "JSONException: " + e.getMessage());
                    }
                } else if (postType == 0) {
                    contentView.setText(buildRichText(PostInfoActivity.this, remark));
                    // LinkMovementMethod is what makes the ClickableSpans from buildRichText react
                    // to taps.
                    contentView.setMovementMethod(LinkMovementMethod.getInstance());
                    // The video stub is inflated only for a video post with a URL, and the image
                    // stub only for a post with images. A ViewStub can be inflated once, and case
                    // 0 runs once per fetch.
                    if (isVideo) {
                        if (!TextUtils.isEmpty(videoUrl)) {
                            View videoView = videoViewStub.inflate();
                            // The player is sized from the full screen width and the first-image
                            // aspectRatio.
                            int width = getResources().getDisplayMetrics().widthPixels;
                            StandardGSYVideoPlayer player = videoView.findViewById(R.id.videoPlayer_view_stub_post);
                            videoHelper = new VideoPlayerHelper(PostInfoActivity.this, player, videoUrl, videoCover, title);
                            videoHelper.play(aspectRatio, width);
                        }
                    } else {
                        if (imageUrls != null && !imageUrls.isEmpty()) {
                            View imageView = imageViewStub.inflate();
                            ImageCycleView imageLoopView = imageView.findViewById(R.id.imageCycleView_view_stub_post);
                            // Without a positive ratio the carousel keeps its layout height.
                            if (aspectRatio > 0.0) {
                                ViewGroup.LayoutParams params = imageLoopView.getLayoutParams();
                                int width = getResources().getDisplayMetrics().widthPixels;
                                // The height is width times the ratio, clamped to 0.5..1.4. For
                                // example, with a 1080 px width, 0.75 gives 810, 2.0 gives 1512
                                // and 0.3 gives 540.
                                if (aspectRatio >= 1.4) {
                                    params.height = (int) (width * 1.4);
                                } else {
                                    if (aspectRatio <= 0.5) {
                                        params.height = (int) (width * 0.5);
                                    } else {
                                        params.height = (int) (width * aspectRatio);
                                    }
                                }
                                imageLoopView.setLayoutParams(params);
                            }
                            imageLoopView.setImageResources(imageUrls, new ImageCycleView.ImageCycleViewListener() {
                                @Override
                                public void displayImage(String imageURL, AppCompatImageView imageView) {
                                    Glide.with(getApplicationContext())
                                            .load(imageURL)
                                            .centerCrop()
                                            .into(imageView);
                                }

                                @Override
                                public void onImageClick(int position, View imageView) {
                                    Intent intent = new Intent(PostInfoActivity.this, ImageBrowseActivity.class);
                                    // The browser receives the whole list and the tapped position,
                                    // so it can swipe through all images.
                                    intent.putStringArrayListExtra("imagePath", (ArrayList<String>) imageUrls);
                                    intent.putExtra("position", position);
                                    intent.putExtra("watermark", watermark);
                                    intent.putExtra("isWatermark", true);
                                    startActivity(intent);
                                }
                            });
                        }
                    }
                }
                if (!TextUtils.isEmpty(avatarUrl)) {
                    Glide.with(getApplicationContext())
                            .load(avatarUrl)
                            .error(R.drawable.png_generic_head_defalts)
                            .apply(GlideOptionsUtils.CircleImageOptions())
                            .into(headView);
                }
                nameView.setText(userName);
                giftText.setText(NumberFormatUtils.getTenThousandOfANumber(giftCount));
                // The relative time comes first, then the city if one is known, joined by " · ".
                String timeDesc = TimeFormatUtils.getInstance().getTimeStateNew2(nowCalendar, compareCalendar, releaseTime);
                if (TextUtils.isEmpty(cityName)) {
                    timeView.setText(timeDesc);
                } else {
                    timeView.setText(String.format("%s · %s", timeDesc, cityName));
                }
                // On the viewer's own post the follow button is hidden.
                boolean isMe = TextUtils.equals(UserSession.userId, authorUserId);
                if (isMe) {
                    followView.setVisibility(View.GONE);
                } else {
                    followView.setVisibility(View.VISIBLE);
                    if (isFollowed) {
                        followView.setBackgroundResource(R.drawable.button_post_info_follow_pressed);
                        followView.setText("已关注");
                    } else {
                        followView.setBackgroundResource(R.drawable.button_post_info_follow_normal);
                        followView.setText("关注");
                    }
                }
                if (postStatus == 1) {
                    warnView.setVisibility(View.VISIBLE);
                } else {
                    warnView.setVisibility(View.GONE);
                }
                // The circle row appears only when the screen was not opened from a circle and
                // both the circle image and name are present.
                if (!isCircle) {
                    if (!TextUtils.isEmpty(circleImageUrl) && !TextUtils.isEmpty(circleName)) {
                        circleItem.setVisibility(View.VISIBLE);
                        circleItem.setOnClickListener(this);
                        circleText.setText(circleName);
                        Glide.with(getApplicationContext())
                                .load(circleImageUrl)
                                .error(R.drawable.png_generic_head_defalts)
                                .apply(GlideOptionsUtils.CircleImageOptions())
                                .into(circleIcon);
                    }
                }
                // Tag spans need LinkMovementMethod to receive taps, like the body text.
                if (tags != null && !tags.isEmpty()) {
                    SpannableStringBuilder span = buildTagSpans();
                    tagView.setVisibility(View.VISIBLE);
                    tagView.setText(span);
                    tagView.setMovementMethod(LinkMovementMethod.getInstance());
                }
                browseView.setText(String.format("浏览%s次", NumberFormatUtils.getTenThousandOfANumber(viewCount)));
                if (isLiked) {
                    likeIcon.setBackgroundResource(R.drawable.png_post_info_likes_pressed);
                    likeText.setText(NumberFormatUtils.getTenThousandOfANumber(likeCount));
                } else {
                    likeIcon.setBackgroundResource(R.drawable.png_post_info_likes_normal);
                    likeText.setText(NumberFormatUtils.getTenThousandOfANumber(likeCount));
                }
                if (isCollected) {
                    collectIcon.setBackgroundResource(R.drawable.png_post_info_collect_pressed);
                    collectText.setText(NumberFormatUtils.getTenThousandOfANumber(collectCount));
                } else {
                    collectIcon.setBackgroundResource(R.drawable.png_post_info_collect_normal);
                    collectText.setText(NumberFormatUtils.getTenThousandOfANumber(collectCount));
                }
                // A non-empty sensitive notice is shown once in a centered popup, closed by its
                // confirm button.
                if (!TextUtils.isEmpty(sensitive)) {
                    CenterPopupView warnPopup = new CenterPopupView(this) {
                        private AppCompatTextView contentView;
                        private AppCompatButton confirmButton;

                        @Override
                        public int getImplLayoutId() {
                            return R.layout.pop_post_warn;
                        }

                        @Override
                        public void onCreate() {
                            super.onCreate();
                            contentView = findViewById(R.id.content_post_warn_pop);
                            confirmButton = findViewById(R.id.confirm_post_warn_pop);
                            contentView.setText(sensitive);
                            confirmButton.setOnClickListener(v -> dismiss());
                        }
                    };
                    new XPopup.Builder(PostInfoActivity.this)
                            .asCustom(warnPopup)
                            .show();
                }
                // The divider lines are revealed 100 ms after rendering.
                lineTop.postDelayed(() -> lineTop.setVisibility(View.VISIBLE), 100);
                lineBottom.postDelayed(() -> lineBottom.setVisibility(View.VISIBLE), 100);
                noneItem.setOnClickListener(this);
                // The first comment page is requested only now, after the header has been filled.
                refreshComments();
                break;
            }
            // Redraws the follow button from isFollowed and posts an AttentionEvent. This happens
            // for both button toggles and a follow change returned from the author homepage.
            case 1: {
                if (isFollowed) {
                    followView.setBackgroundResource(R.drawable.button_post_info_follow_pressed);
                    followView.setText("已关注");
                } else {
                    followView.setBackgroundResource(R.drawable.button_post_info_follow_normal);
                    followView.setText("关注");
                }
                EventBus.getDefault().post(new AttentionEvent(2));
                break;
            }
            // The counter is adjusted by one in the direction of the new state, so this must be
            // sent exactly once per successful toggle. For example, with 10 likes, liking shows
            // 11.
            case 2: {
                if (isLiked) {
                    likeCount++;
                    likeIcon.setBackgroundResource(R.drawable.png_post_info_likes_pressed);
                    likeText.setText(NumberFormatUtils.getTenThousandOfANumber(likeCount));
                } else {
                    likeCount--;
                    likeIcon.setBackgroundResource(R.drawable.png_post_info_likes_normal);
                    likeText.setText(NumberFormatUtils.getTenThousandOfANumber(likeCount));
                }
                break;
            }
            // Same pattern as likes: plus one on collect and minus one on uncollect.
            case 3: {
                if (isCollected) {
                    collectCount++;
                    collectIcon.setBackgroundResource(R.drawable.png_post_info_collect_pressed);
                    collectText.setText(NumberFormatUtils.getTenThousandOfANumber(collectCount));
                } else {
                    collectCount--;
                    collectIcon.setBackgroundResource(R.drawable.png_post_info_collect_normal);
                    collectText.setText(NumberFormatUtils.getTenThousandOfANumber(collectCount));
                }
                break;
            }
            // Counts the new comment, clears the saved draft and updates the empty placeholder.
            // loadFirstReplies ends by sending this code.
            case 4: {
                commentCount++;
                commentDraft = "";
                updateEmptyView();
                ToastUtils.shortMessage(PostInfoActivity.this, "评论成功", true);
                break;
            }
            // Marks shouldNotifyRefresh when the share went to the cached conversation, then shows
            // the result text from msg.obj.
            case 5: {
                if (!TextUtils.isEmpty(cacheImId) && TextUtils.equals(shareTargetId, cacheImId)) {
                    shouldNotifyRefresh = true;
                }
                ToastUtils.shortMessage(PostInfoActivity.this, String.valueOf(msg.obj));
                break;
            }
        }
        return false;
    }

    /**
     * Creates the adapter over commentParents and wires its callbacks. The "more" rows go to
     * loadMoreReplies. Taps open the comment menu (type 2 for a comment, 3 for a reply). Long
     * presses offer copy, plus report for others' items or delete for the viewer's own.
     */
    private void setupCommentList() {
        commentList.setGroupIndicator(null);
        commentAdapter = new CommentExpandAdapter(PostInfoActivity.this, commentParents, commentList);
        commentList.setAdapter(commentAdapter);
        commentAdapter.setOnMoreDataClickListener((v, groupPos, childPos, childCount, commentId) -> loadMoreReplies(groupPos, childPos, childCount, commentId));
        commentAdapter.setOnItemGroupClickListener((v, groupPos) -> {
            // Taps do nothing until the first comment page has loaded, because showCommentMenu
            // needs commentPage.
            if (commentPage != null) {
                showCommentMenu(2, groupPos, -1);
            }
        });
        commentAdapter.setOnItemChildClickListener((v, groupPos, childPos) -> {
            if (commentPage != null) {
                showCommentMenu(3, groupPos, childPos);
            }
        });
        commentAdapter.setOnItemGroupLongClickListener((v, groupPos, content) -> {
            // Ownership is decided by comparing the session user id with the comment's fromUserId.
            if (!TextUtils.equals(UserSession.userId, commentParents.get(groupPos).getFromUserId())) {
                ActionSheet.ItemColor black = ActionSheet.ItemColor.black;
                new ActionSheet(PostInfoActivity.this).build()
                        .addItem("复制", black, i -> {
                            if (ClipboardUtils.copyToClipboard(PostInfoActivity.this, content)) {
                                ToastUtils.shortMessage(PostInfoActivity.this, "已复制到剪切板", true);
                            } else {
                                ToastUtils.shortMessage(PostInfoActivity.this, "权限已禁止，可在设置中开启剪切板权限", false);
                            }
                        })
                        .addItem("举报", black, i -> NavUtils.openReport(PostInfoActivity.this, commentParents.get(groupPos).getId(), commentParents.get(groupPos).getFromUserId(), null, null, 3)).show();
            } else {
                ActionSheet.ItemColor black = ActionSheet.ItemColor.black;
                new ActionSheet(PostInfoActivity.this).build()
                        .addItem("复制", black, i -> {
                            if (ClipboardUtils.copyToClipboard(PostInfoActivity.this, content)) {
                                ToastUtils.shortMessage(PostInfoActivity.this, "已复制到剪切板", true);
                            } else {
                                ToastUtils.shortMessage(PostInfoActivity.this, "权限已禁止，可在设置中开启剪切板权限", false);
                            }
                        })
                        .addItem("删除", black, i -> {
                            String id = commentParents.get(groupPos).getId();
                            RequestHelper.CallbackHolder callback = new RequestHelper.CallbackHolder();
                            Map params = new HashMap();
                            params.put("id", id);
                            RequestHelper.post(PostInfoActivity.this, callback, params, ServerUrls.commentDeleteUrl, "CXC_PostInfo");
                            // groupPos is the position at the time of the long press; the callback
                            // removes that group on success.
                            callback.callback = new DeleteParentCommentCallback(PostInfoActivity.this, groupPos);
                        }).show();
            }
            commentAdapter.setIgnoreSpanClick(true);
        });
        commentAdapter.setOnItemChildLongClickListener((v, groupPos, childPos, content) -> {
            // Same as the top-level handler, but the target is the reply at childPos in that
            // group's reply list.
            if (!TextUtils.equals(UserSession.userId, commentParents.get(groupPos).getReplyList().get(childPos).getFromUserId())) {
                ActionSheet.ItemColor black = ActionSheet.ItemColor.black;
                new ActionSheet(PostInfoActivity.this).build()
                        .addItem("复制", black, i -> {
                            if (ClipboardUtils.copyToClipboard(PostInfoActivity.this, content)) {
                                ToastUtils.shortMessage(PostInfoActivity.this, "已复制到剪切板", true);
                            } else {
                                ToastUtils.shortMessage(PostInfoActivity.this, "权限已禁止，可在设置中开启剪切板权限", false);
                            }
                        })
                        .addItem("举报", black, i -> NavUtils.openReport(PostInfoActivity.this, commentParents.get(groupPos).getReplyList().get(childPos).getId(), commentParents.get(groupPos).getReplyList().get(childPos).getFromUserId(), null, null, 3)).show();
            } else {
                ActionSheet.ItemColor black = ActionSheet.ItemColor.black;
                new ActionSheet(PostInfoActivity.this).build()
                        .addItem("复制", black, i -> {
                            if (ClipboardUtils.copyToClipboard(PostInfoActivity.this, content)) {
                                ToastUtils.shortMessage(PostInfoActivity.this, "已复制到剪切板", true);
                            } else {
                                ToastUtils.shortMessage(PostInfoActivity.this, "权限已禁止，可在设置中开启剪切板权限", false);
                            }
                        })
                        .addItem("删除", black, i -> {
                            String id = commentParents.get(groupPos).getReplyList().get(childPos).getId();
                            RequestHelper.CallbackHolder callback = new RequestHelper.CallbackHolder();
                            Map params = new HashMap();
                            params.put("id", id);
                            RequestHelper.post(PostInfoActivity.this, callback, params, ServerUrls.commentDeleteUrl, "CXC_PostInfo");
                            // The reply callback removes the item and decreases commentCount by
                            // one on success.
                            callback.callback = new DeleteReplyCallback(PostInfoActivity.this, groupPos, childPos);
                        }).show();
            }
            commentAdapter.setIgnoreSpanClick(true);
        });
    }

    /**
     * Asks for one reply (page 1, page size 1) under the given comment. If none comes back, the
     * first local reply is marked finished. The group is expanded and selected, then message 4
     * counts the new comment.
     */
    private void loadFirstReplies(int groupPos, String commentId) {
        RequestHelper.CallbackHolder callback = new RequestHelper.CallbackHolder();
        Map params = new HashMap();
        params.put("id", commentId);
        params.put("idsList", idsList.toArray(new String[0]));
        params.put("page", 1);
        params.put("pageSize", 1);
        RequestHelper.post(this, callback, params, ServerUrls.querySecondCommentsUrl, "CXC_PostInfo");
        callback.callback = new BaseCallback() {
            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(String content) {
                try {
                    JSONObject json = new JSONObject(content);
                    int code = json.optInt("code");
                    if (code == 200) {
                        JSONObject body = json.optJSONObject("content");
                        if (body != null) {
                            JSONArray dataArr = body.optJSONArray("data");
                            if (dataArr != null) {
                                // Needs the group's reply list to hold at least one item already,
                                // because the flag is set on index 0.
                                commentParents.get(groupPos).getReplyList().get(0).setFinish(dataArr.length() <= 0);
                                commentAdapter.refresh();
                                commentList.expandGroup(groupPos, true);
                                commentList.setSelectedGroup(groupPos);
                                handler.sendEmptyMessage(4);
                            }
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.e("CXC_PostInfo", "JSONException: " + e.getMessage());
                }
            }
        };
    }

    /**
     * Fills a friend picker for sharing (type 1, via friendShareAdapter) or mentioning (type 2,
     * via friendAdapter). Followed users are fetched only once; later calls reuse friendCache and
     * just clear the previous selection.
     */
    public final void loadFriends(FriendShareAdapter friendShareAdapter, ReplyRemindAdapter friendAdapter, int type) {
        // On a cache hit every friend is unselected first, so an earlier pick does not carry over.
        if (!friendCache.isEmpty()) {
            //去除所有选中的
            for (FriendBean bean : friendCache) {
                bean.setSelect(false);
            }
            switch (type) {
                case 1: {
                    selectedFriends.clear();
                    selectedFriends.addAll(friendCache);
                    friendShareAdapter.refreshData();
                    break;
                }
                case 2: {
                    selectedFriendIds.clear();
                    friendAdapter.refresh();
                    break;
                }
            }
        } else {
            RequestHelper.CallbackHolder callback = new RequestHelper.CallbackHolder();
            Map params = new HashMap();
            params.put("page", 1);
            // One request with page size 999 loads the followed users in a single page.
            params.put("pageSize", 999);
            RequestHelper.post(this, callback, params, ServerUrls.followListUrl, "CXC_PostInfo");
            callback.callback = new BaseCallback() {
                @Override
                public void onFinish() {
                }

                @Override
                public void onSuccess(String content) {
                    try {
                        JSONObject json = new JSONObject(content);
                        int code = json.optInt("code");
                        if (code == 200) {
                            JSONObject body = json.optJSONObject("content");
                            if (body != null) {
                                JSONArray dataArr = body.optJSONArray("data");
                                if (dataArr != null && dataArr.length() > 0) {
                                    for (int i = 0; i < dataArr.length(); i++) {
                                        FriendBean bean = new FriendBean();
                                        bean.setSelect(false);
                                        bean.setName(dataArr.optJSONObject(i).optString("username"));
                                        bean.setId(dataArr.optJSONObject(i).optString("ydUserId"));
                                        bean.setHead(dataArr.optJSONObject(i).optString("photo"));
                                        friendCache.add(bean);
                                    }
                                    // selectedFriends is filled from the fresh cache for both
                                    // types, but only the adapter for the given type is refreshed.
                                    selectedFriends.addAll(friendCache);
                                    switch (type) {
                                        case 1: {
                                            friendShareAdapter.refreshData();
                                            break;
                                        }
                                        case 2: {
                                            friendAdapter.refresh();
                                            break;
                                        }
                                    }
                                } else {
                                    // An empty follow list shows a toast only in the share picker.
                                    if (type == 1) {
                                        ToastUtils.shortMessage(PostInfoActivity.this, "暂无关注的人");
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        LogUtils.e("CXC_PostInfo", "JSONException: " + e.getMessage());
                    }
                }
            };
        }
    }

    /**
     * Creates the WeChat API handle at startup and registers the app id with it.
     */
    private void setupWxApi() {
        wxApi = WXAPIFactory.createWXAPI(this, null);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    /**
     * 显示评论菜单
     */
    private void showCommentMenu(int type, int groupPos, int childPos) {
        // The post author's name is refreshed from the latest comment page each time a menu opens.
        // type 1 means a new comment on the post, 2 a top-level comment and 3 a reply; group and
        // child are -1 when not used.
        postAuthorName = commentPage.getData().getName();
        // The popup opens the soft keyboard and moves up with it, so the input stays visible.
        new XPopup.Builder(PostInfoActivity.this)
                .autoOpenSoftInput(true)
                .moveUpToKeyboard(true)
                .asCustom(new CommentOptionsCallback(PostInfoActivity.this, this, type, groupPos, childPos))
                .show();
    }

    /**
     * Dispatches taps by view id. The follow, like and collect toggles send the add or remove
     * request for the current state. The local flag changes only after a 200 reply, followed by
     * messages 1, 2 or 3.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.more_info_post) {
            new XPopup.Builder(PostInfoActivity.this)
                    .asCustom(new MoreMenuCallback(PostInfoActivity.this, this))
                    .show();
        } else if (id == R.id.follow_info_post) {
            // ClickUtils.isFastClick drops rapid repeat taps, so a second toggle cannot be sent
            // before the first reply returns.
            if (ClickUtils.isFastClick(false)) return;
            if (isFollowed) {
                RequestHelper.CallbackHolder callback = new RequestHelper.CallbackHolder();
                Map params = new HashMap();
                params.put("followUserId", authorUserId);
                RequestHelper.post(this, callback, params, ServerUrls.followDeleteUrl, "CXC_PostInfo");
                callback.callback = new BaseCallback() {
                    @Override
                    public void onFinish() {
                    }

                    @Override
                    public void onSuccess(String content) {
                        try {
                            JSONObject json = new JSONObject(content);
                            int code = json.optInt("code");
                            if (code == 200) {
                                isFollowed = false;
                                handler.sendEmptyMessage(1);
                            }
                        } catch (JSONException e) {
                            LogUtils.e("CXC_PostInfo", "JSONException: " + e.getMessage());
                        }
                    }
                };
            } else {
                RequestHelper.CallbackHolder callback = new RequestHelper.CallbackHolder();
                Map params = new HashMap();
                params.put("followUserId", authorUserId);
                RequestHelper.post(this, callback, params, ServerUrls.followAddUrl, "CXC_PostInfo");
                callback.callback = new BaseCallback() {
                    @Override
                    public void onFinish() {
                    }

                    @Override
                    public void onSuccess(String content) {
                        try {
                            JSONObject json = new JSONObject(content);
                            int code = json.optInt("code");
                            if (code == 200) {
                                isFollowed = true;
                                handler.sendEmptyMessage(1);
                            }
                        } catch (JSONException e) {
                            LogUtils.e("CXC_PostInfo", "JSONException: " + e.getMessage());
                        }
                    }
                };
            }
        } else if (id == R.id.likeIcon_info_post) {
            if (ClickUtils.isFastClick(false)) return;
            if (isLiked) {
                RequestHelper.CallbackHolder callback = new RequestHelper.CallbackHolder();
                Map params = new HashMap();
                params.put("postContentId", postId);
                RequestHelper.post(this, callback, params, ServerUrls.articleDislikeUrl, "CXC_PostInfo");
                callback.callback = new BaseCallback() {
                    @Override
                    public void onFinish() {
                    }

                    @Override
                    public void onSuccess(String content) {
                        try {
                            JSONObject json = new JSONObject(content);
                            int code = json.optInt("code");
                            if (code == 200) {
                                isLiked = false;
                                handler.sendEmptyMessage(2);
                            }
                        } catch (JSONException e) {
                            LogUtils.e("CXC_PostInfo", "JSONException: " + e.getMessage());
                        }
                    }
                };
            } else {
                RequestHelper.CallbackHolder callback = new RequestHelper.CallbackHolder();
                Map params = new HashMap();
                params.put("postContentId", postId);
                RequestHelper.post(this, callback, params, ServerUrls.articleLikeUrl, "CXC_PostInfo");
                callback.callback = new BaseCallback() {
                    @Override
                    public void onFinish() {
                    }

                    @Override
                    public void onSuccess(String content) {
                        try {
                            JSONObject json = new JSONObject(content);
                            int code = json.optInt("code");
                            if (code == 200) {
                                isLiked = true;
                                handler.sendEmptyMessage(2);
                            }
                        } catch (JSONException e) {
                            LogUtils.e("CXC_PostInfo", "JSONException: " + e.getMessage());
                        }
                    }
                };
            }
        } else if (id == R.id.collectIcon_info_post) {
            if (ClickUtils.isFastClick(false)) return;
            if (isCollected) {
                RequestHelper.CallbackHolder callback = new RequestHelper.CallbackHolder();
                Map params = new HashMap();
                params.put("postId", postId);
                RequestHelper.post(this, callback, params, ServerUrls.postDisCollectUrl, "CXC_PostInfo");
                callback.callback = new BaseCallback() {
                    @Override
                    public void onFinish() {
                    }

                    @Override
                    public void onSuccess(String content) {
                        try {
                            JSONObject json = new JSONObject(content);
                            int code = json.optInt("code");
                            if (code == 200) {
                                isCollected = false;
                                handler.sendEmptyMessage(3);
                            }
                        } catch (JSONException e) {
                            LogUtils.e("CXC_PostInfo", "JSONException: " + e.getMessage());
                        }
                    }
                };
            } else {
                RequestHelper.CallbackHolder callback = new RequestHelper.CallbackHolder();
                Map params = new HashMap();
                params.put("postId", postId);
                RequestHelper.post(this, callback, params, ServerUrls.postCollectUrl, "CXC_PostInfo");
                callback.callback = new BaseCallback() {
                    @Override
                    public void onFinish() {
                    }

                    @Override
                    public void onSuccess(String content) {
                        try {
                            JSONObject json = new JSONObject(content);
                            int code = json.optInt("code");
                            if (code == 200) {
                                isCollected = true;
                                handler.sendEmptyMessage(3);
                            }
                        } catch (JSONException e) {
                            LogUtils.e("CXC_PostInfo", "JSONException: " + e.getMessage());
                        }
                    }
                };
            }
        } else if (id == R.id.share_info_post) {
            if (ClickUtils.isFastClick(true)) return;
            // The share popup is kept in sharePopup so forwardPost can dismiss it once the forward
            // request ends.
            sharePopup = new XPopup.Builder(PostInfoActivity.this)
                    .isDestroyOnDismiss(false)
                    .autoOpenSoftInput(false)
                    .moveUpToKeyboard(false)
                    .hasShadowBg(false)
                    .asCustom(new ShareMenuCallback(PostInfoActivity.this, this))
                    .show();
        } else if (id == R.id.back_info_post) {
            // Hides the keyboard, then returns the like, follow and comment state like a back
            // press does.
            KeyboardUtils.hideKeyboard(PostInfoActivity.this);
            finishWithResult();
        } else if (id == R.id.head_info_post) {
            // Opened through launcher so a follow change made on the homepage comes back through
            // the result callback.
            NavUtils.openHomePage(PostInfoActivity.this, launcher, authorUserId);
        } else if (id == R.id.circleItem_info_post) {
            Intent intent = new Intent(PostInfoActivity.this, CircleInfoActivity.class);
            intent.putExtra("circleId", circleId);
            startActivity(intent);
        } else if (id == R.id.noneItem_info_post) {
            // The empty placeholder and the say button both open a new-comment menu, but only
            // after the first comment page has loaded.
            if (commentPage != null) {
                showCommentMenu(1, -1, -1);
            }
        } else if (id == R.id.say_info_post) {
            if (commentPage != null) {
                showCommentMenu(1, -1, -1);
            }
        } else if (id == R.id.content_info_post) {
            // Each tap posts a new check 300 ms later. For two taps 100 ms apart, the first check
            // sees 2 and likes, then resets the count. The second check, at 400 ms, sees 0 and
            // does nothing.
            clickCount++;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A single tap only closes any open selection popup.
                    if (clickCount == 1) {
                        dismissSelectionPopup();
                    } else if (clickCount == 2) {
                        likePostWithAnim();
                    }
                    // Only this tap's own check is removed; checks posted by other taps still run
                    // and find the count at 0.
                    handler.removeCallbacks(this);
                    clickCount = 0;
                }
            }, 300);
        }
    }

    /**
     * Load-more is allowed only after the first page has set commentPage; otherwise the footer is
     * released at once.
     */
    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        if (commentPage != null) {
            loadMoreComments();
        } else {
            refreshLayout.finishLoadMore();
        }
    }

    /**
     * 转发帖子
     */
    public final void forwardPost() {
        // Sends the forward request for postId. The reply body is not read. The share popup is
        // closed in onFinish whatever the outcome.
        RequestHelper.CallbackHolder callback = new RequestHelper.CallbackHolder();
        Map params = new HashMap();
        params.put("id", postId);
        RequestHelper.post(PostInfoActivity.this, callback, params, ServerUrls.forwardPostUrl, "CXC_PostInfo");
        callback.callback = new BaseCallback() {
            @Override
            public void onFinish() {
                if (sharePopup != null && sharePopup.isShow()) {
                    sharePopup.dismiss();
                }
            }

            @Override
            public void onSuccess(String content) {
            }
        };
    }

    /**
     * 发送分享帖子消息
     */
    public final void sendSharePostMessage(String userId, String userName, String image, String postInfo) {
        // Set before sending so the login listener files its result notes under this user and case
        // 5 can compare it with cacheImId.
        shareTargetId = userId;
        String msgId = RandomUUID.randomUUID();
        String sort = TimeFormatUtils.getInstance().getSort();
        SocketBean socketBean = new SocketBean();
        socketBean.setId(msgId);
        socketBean.setDestid(userId);
        socketBean.setMsg(postInfo);
        socketBean.setType(6);
        String msgJson = gson.toJson(socketBean);
        // Sending needs the bound service. The local message row is written only after send2
        // reports true, and a false result shows the network toast.
        if (innerService != null) {
            if (innerService.send2(msgJson)) {
                // The database work runs on its own thread. It inserts the message, then creates
                // the conversation row or updates it if one already exists for this user, then
                // sets the message state to 1.
                new Thread(() -> {
                    UserMsgBean userMsgBean = new UserMsgBean();
                    userMsgBean.setSingleMsg(10, userId, msgId, sort, 2, postInfo);
                    AppDatabase.getInstance().msgDao().insertUserMsg(userMsgBean);
                    if (AppDatabase.getInstance().msgDao().getUserListByUserId(userId) == null) {
                        UserListBean userListBean = new UserListBean();
                        userListBean.setSingleList(10, userId, postInfo, false, 0, 0, 0, userName, image);
                        AppDatabase.getInstance().msgDao().insertUserList(userListBean);
                    } else {
                        AppDatabase.getInstance().msgDao().updateMainUserList(userId, postInfo, 10, "", System.currentTimeMillis());
                    }
                    AppDatabase.getInstance().msgDao().updateStateUserMsg(msgId, 1);
                }).start();
            } else {
                ToastUtils.shortMessage(PostInfoActivity.this, "请检查网络", false);
            }
        }
    }

    /**
     * 将要结束并带回点赞和关注
     */
    public final void finishWithResult() {
        // Returns result code 1 with the follow, like, like count and comment count, so the caller
        // can update its copy of the post.
        Intent intent = new Intent();
        intent.putExtra("isFollow", isFollowed);
        intent.putExtra("isLike", isLiked);
        intent.putExtra("likes", likeCount);
        intent.putExtra("comments", commentCount);
        setResult(1, intent);
        finish();
    }

    /**
     * 将要结束并移除帖子
     */
    public final void finishWithRemove() {
        // Returns result code 2 with isRemove, which is used after the post is deleted (see
        // onPostDeleted).
        Intent intent = new Intent();
        intent.putExtra("isRemove", true);
        setResult(2, intent);
        finish();
    }

    // 快速调起被分享的帖子信息
    public final void openSharedPost(String content) {
        // PasswordUtils.quotePostId turns the quote token into a post id; nothing happens if it
        // yields none.
        String postId = PasswordUtils.quotePostId(content);
        if (TextUtils.isEmpty(postId)) return;
        // Pending OkGo requests tagged with this activity are cancelled before the lookup starts.
        OkGo.getInstance().cancelTag(this);
        RequestHelper.CallbackHolder callbackHolder = new RequestHelper.CallbackHolder();
        Map params = new HashMap();
        params.put("id", postId);
        RequestHelper.post(PostInfoActivity.this, callbackHolder, params, ServerUrls.queryPostContentUrl, "CXC_PostInfo");
        callbackHolder.callback = new BaseCallback() {
            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(String content) {
                try {
                    JSONObject json = new JSONObject(content);
                    int code = json.optInt("code");
                    if (code == 200) {
                        JSONObject body = json.optJSONObject("content");
                        if (body != null) {
                            JSONObject data = body.optJSONObject("data");
                            if (data != null) {
                                JSONObject post = data.optJSONObject("post");
                                if (post != null) {
                                    int type = post.optInt("type");
                                    // Only the post's type is read from the reply. It decides
                                    // which layout the new post screen opens with.
                                    NavUtils.openPostInfo(PostInfoActivity.this, null, postId, type, null, false);
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.e("CXC_PostInfo", "JSONException: " + e.getMessage());
                }
            }
        };
    }

    /**
     * On 200 the top-level comment at groupPos is removed from the adapter. Any other code shows
     * the server's message.
     */
    private class DeleteParentCommentCallback extends BaseCallback {
        int groupPos;
        PostInfoActivity activity;

        DeleteParentCommentCallback(PostInfoActivity activity, int groupPos) {
            this.activity = activity;
            this.groupPos = groupPos;
        }

        @Override
        public void onFinish() {
        }

        @Override
        public void onSuccess(String content) {
            try {
                JSONObject json = new JSONObject(content);
                int code = json.optInt("code");
                if (code == 200) {
                    // The server deletes the comment's replies with it, so they leave the count too.
                    commentCount -= 1 + commentParents.get(groupPos).getReplyTotal();
                    // This runs after the count update, which still needs the group at groupPos to
                    // read its reply total. For example, a comment with 3 replies lowers
                    // commentCount by 4.
                    commentAdapter.removeComment(groupPos);
                    // Shows the empty placeholder when the last top-level comment was removed.
                    updateEmptyView();
                } else {
                    ToastUtils.shortMessage(activity, json.optString("message"));
                }
            } catch (JSONException e) {
                LogUtils.e("CXC_PostInfo", "JSONException: " + e.getMessage());
            }
        }
    }

    /**
     * On 200 the reply at childPos under groupPos is removed. Any other code shows the server's
     * message.
     */
    private class DeleteReplyCallback extends BaseCallback {
        /**
         * Positions captured when the long press happened.
         */
        int groupPos, childPos;
        PostInfoActivity activity;

        DeleteReplyCallback(PostInfoActivity activity, int groupPos, int childPos) {
            this.activity = activity;
            this.groupPos = groupPos;
            this.childPos = childPos;
        }

        @Override
        public void onFinish() {
        }

        @Override
        public void onSuccess(String content) {
            try {
                JSONObject json = new JSONObject(content);
                int code = json.optInt("code");
                if (code == 200) {
                    commentAdapter.removeReply(groupPos, childPos);
                    commentCount--;
                } else {
                    ToastUtils.shortMessage(activity, json.optString("message"));
                }
            } catch (JSONException e) {
                LogUtils.e("CXC_PostInfo", "JSONException: " + e.getMessage());
            }
        }
    }

    // 记录手指按下的位置
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Records only the down position, before super passes the event on, so click handlers
        // running later read the point where this gesture started.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            touchX = ev.getX();
            touchY = ev.getY();
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Looks up the spacer view and passes it with the root id to the base activity's insets
     * helper.
     */
    public void edgeToEdge() {
        Space place = findViewById(R.id.space_info_post);
        applyInsetsWithAssist(R.id.edgeToEdge_info_post, place, false);
    }

    /**
     * Forwards configuration changes to the video helper, when one exists, after the default
     * handling.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (videoHelper != null) {
            videoHelper.onConfigurationChanged(newConfig);
        }
    }

    /**
     * The launch extras are read before initViews, because postType picks the header.
     * setupCommentList needs the list found by initViews. loadPostDetail goes last because its
     * reply renders into those views and starts the comment load through commentAdapter.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_info);
        edgeToEdge();
        postId = getIntent().getStringExtra("postId");
        cacheImId = getIntent().getStringExtra("cacheImId");
        postType = getIntent().getIntExtra("postType", 0);
        isCircle = getIntent().getBooleanExtra("isCircle", false);
        // WeChat setup runs before any share action can be tapped.
        setupWxApi();
        initViews();
        setupCommentList();
        loadPostDetail();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only a bound screen unbinds and posts the SocketEvent carrying shouldNotifyRefresh.
        if (serviceConnection != null) {
            unbindService(serviceConnection);
            EventBus.getDefault().post(new SocketEvent(shouldNotifyRefresh, ""));
        }
        if (videoHelper != null) {
            videoHelper.release();
        }
        // The selection helper is torn down, along with the video helper, when the activity is
        // destroyed.
        if (textSelectHelper != null) {
            textSelectHelper.destroy();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The toolbar home button closes the screen without setting a result, unlike back and the
        // back icon.
        if (itemId == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // The video is paused before the activity's own onPause runs, and resumed after onResume.
        if (videoHelper != null) {
            videoHelper.onPause(true);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (videoHelper != null) {
            videoHelper.onResume(false);
        }
    }

    /*
     * Access for the post, comment and share callbacks of this package.
     */
    static void onPostDeleted(PostInfoActivity a) {
        // Shows the success toast, then finishes with the removal result.
        ToastUtils.shortMessage(a, "删除成功", true);
        a.finishWithRemove();
    }

    /**
     * Updates the empty placeholder from the current comment list.
     */
    static void refreshCommentState(PostInfoActivity a) {
        a.updateEmptyView();
    }

    /**
     * Runs the one-reply check for a group, which ends by sending message 4.
     */
    static void loadFirstRepliesFor(PostInfoActivity a, int groupPos, String commentId) {
        a.loadFirstReplies(groupPos, commentId);
    }

    /**
     * Binds the chat service only on first use; later calls reuse the existing connection.
     */
    static void bindGrayServiceFor(PostInfoActivity a) {
        if (a.serviceConnection == null) a.bindGrayService();
    }
}
