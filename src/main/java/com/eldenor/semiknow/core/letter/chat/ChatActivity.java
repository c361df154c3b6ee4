/*
 * Runs one chat screen for a one-to-one peer, a group, or the helper conversation whose id is
 * MANAGER0, as chosen by the chatType and chatId intent extras. Worker threads read pages of
 * stored messages into the shared messages list and post what codes such as msgLoadInitial.
 * handleMessage turns these codes into adapter, scroll and input-bar changes on the main thread.
 * Outgoing messages are appended to messages, stored through the message DAO and sent as JSON over
 * the bound GrayInnerService. The service's listener matches server result codes back to list rows
 * by uuid. Images, video and voice are first uploaded with the OSS client and sent once their
 * public URL is known, and static accessors at the end let the popups and callbacks this screen
 * creates read and change its fields.
 */
package com.eldenor.semiknow.core.letter.chat;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.bean.AnswerUserBean;
import com.eldenor.semiknow.bean.GroupUserBean;
import com.eldenor.semiknow.core.home.setting.HomeSettingActivity;
import com.eldenor.semiknow.core.image.ImageBrowseActivity;
import com.eldenor.semiknow.core.letter.chat.emote.ChatEmoteManageActivity;
import com.eldenor.semiknow.core.letter.chat.setting.GroupSettingActivity;
import com.eldenor.semiknow.core.letter.chat.setting.notice.GroupNoticeInfoActivity;
import com.eldenor.semiknow.core.letter.chat.voice.VoiceGroupAnswerActivity;
import com.eldenor.semiknow.core.letter.chat.voice.VoiceSingleCallActivity;
import com.eldenor.semiknow.core.letter.chat.voice.VoiceUserInviteActivity;
import com.eldenor.semiknow.db.bean.AppUserDataBean;
import com.eldenor.semiknow.db.bean.UserGroupBean;
import com.eldenor.semiknow.db.bean.UserListBean;
import com.eldenor.semiknow.db.bean.UserMsgBean;
import com.eldenor.semiknow.db.database.AppDatabase;
import com.eldenor.semiknow.event.SingleEvent;
import com.eldenor.semiknow.event.SocketEvent;
import com.eldenor.semiknow.service.GrayInnerService;
import com.eldenor.semiknow.socket.SocketBean;
import com.eldenor.semiknow.utils.AudioRecordUtil;
import com.eldenor.semiknow.utils.BaseUtils;
import com.eldenor.semiknow.utils.ClickUtils;
import com.eldenor.semiknow.utils.CountDownTimer;
import com.eldenor.semiknow.utils.EmojiUtils;
import com.eldenor.semiknow.utils.GlideOptionsUtils;
import com.eldenor.semiknow.utils.JsonUtils;
import com.eldenor.semiknow.utils.KeyboardUtils;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.PermissionUtils;
import com.eldenor.semiknow.utils.PictureSelectorUtils;
import com.eldenor.semiknow.utils.RandomUUID;
import com.eldenor.semiknow.utils.RichUtils;
import com.eldenor.semiknow.utils.StringUtils;
import com.eldenor.semiknow.utils.TimeFormatUtils;
import com.eldenor.semiknow.utils.ToastUtils;
import com.eldenor.semiknow.utils.UIUtils;
import com.eldenor.semiknow.view.BackgroundCountDownTimer;
import com.eldenor.semiknow.view.CustomIdSpan;
import com.eldenor.semiknow.view.FixedLineHeightEditText;
import com.eldenor.semiknow.view.IndexOutLinearLayoutManager;
import com.eldenor.semiknow.view.NoItemAnimator;
import com.eldenor.semiknow.view.PopupBottomPaddingView;
import com.eldenor.semiknow.view.PopupCenterConfirmView;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.entity.MediaExtraInfo;
import com.luck.picture.lib.utils.MediaUtils;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BubbleAttachPopupView;
import com.lxj.xpopup.impl.FullScreenPopupView;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.yalantis.ucrop.UCrop;

import app.http.BaseCallback;
import app.http.RequestHelper;

import app.nav.NavUtils;

import storage.AuthManager;

import selector.EditMediaInterceptor;
import selector.ImageCompressEngine;
import selector.ImageEngineProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.adapter.EmojiAdapter;
import app.adapter.EmoteAdapter;
import app.adapter.FloatingWindowAdapter;
import app.adapter.GroupUserAdapter;
import app.adapter.ChatMessageAdapter;

import org.greenrobot.eventbus.Subscribe;

import app.endpoints.ServerUrls;
import app.endpoints.UserSession;

import androidx.transition.TransitionManager;
import androidx.transition.Transition;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.dialog.ActionSheet;
import app.dialog.PermissionDialog;

import app.media.player.VideoPlayerHelper;
import androidx.core.content.ContextCompat;
import org.greenrobot.eventbus.EventBus;
import com.permissionx.guolindev.PermissionX;

/**
 * One instance is the click, touch, long-click, check, refresh, adapter and countdown listener for
 * every view wired in bindViews. onClick, onCheckedChanged and the adapter callbacks therefore
 * branch on the view id to tell their sources apart.
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener, ChatMessageAdapter.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener, CompoundButton.OnCheckedChangeListener, EmojiAdapter.OnEmojiClickListener, EmoteAdapter.OnEmoteClickListener, View.OnTouchListener, View.OnLongClickListener, ChatMessageAdapter.OnItemLongClickListener, ChatMessageAdapter.OnProblemClickListener, BackgroundCountDownTimer.OnCountDownListener, ChatMessageAdapter.OnUserInfoListener, ChatMessageAdapter.OnUsersFoundListener, ChatMessageAdapter.OnRevokeEditClickListener {

    /**
     * What codes handled by the switch in handleMessage. Codes posted with sendHandlerMessage
     * carry a list index or a count in arg1, for example msgSendFailed with the failed row. Codes
     * posted with sendHandlerBundle carry a Bundle, for example msgSend with position, sort, msg
     * and type keys. A new code needs a matching case there or it is ignored.
     */
    public final int msgSend = 0;
    public final int msgSendFailed = 1;
    public final int msgStatusUpdate = 2;
    public final int msgLoadInitial = 3;
    public final int msgLoadMore = 4;
    public final int msgScrollBottom = 5;
    public final int msgMediaSent = 6;
    public final int msgSoundSent = 7;
    public final int msgRefreshHeader = 8;
    public final int msgShowToolMore = 9;
    public final int msgRevoke = 10;
    public final int msgScrollToMessage = 11;
    public final int msgScrollToMessageAnimated = 12;
    public final int msgUpdateTitle = 13;
    public final int msgRefreshList = 14;
    public final int msgLoadVoiceUsers = 15;
    public final int msgLoadHistory = 16;


    /**
     * Conversation id from the intent: the peer's im id in a single chat, the group id in a group
     * chat, or MANAGER0 for the helper. It keys every DAO query, is the destid of every socket
     * message, and is compared with incoming ids to decide whether a message belongs to this
     * screen.
     */
    public String chatId;
    public String chatName;
    /**
     * selfAvatar falls back to UserSession.userAvatar in msgLoadInitial when the intent has none.
     * avatarOther is drawn into the header in msgLoadInitial; in single chats loadUserInfo
     * overwrites it, and msgUpdateTitle then stores it.
     */
    public String selfAvatar;
    public String avatarOther;
    /**
     * The peer's user id in a single chat, derived in bindViews by removing APP from chatId. It is
     * used for home page navigation, the settings screen and loadUserInfo, and stays null in group
     * and helper chats.
     */
    public String userId;

    /**
     * 0 is a single chat and 1 a group chat. Code throughout the class branches on these two
     * values, and the loaders read no rows for any other value.
     */
    public int chatType;
    /**
     * Helper conversation mode. 0 is idle. 1 is feedback: sendMessage routes text and images to
     * the appeal endpoint. 2 is a live customer-service session timed by helperTimer. 3 is
     * question mode: sendMessage stores messages with state 0 and sends nothing over the socket.
     * The helper buttons set it, and so do results 409, 410 and 114 in msgSend.
     */
    public int helperState = 0;
    /**
     * Held for the question popup, which reads and replaces them through getQuestions,
     * setQuestions, getAnswers and setAnswers. No other code in this class touches them.
     */
    public String[] questions, answers;
    public RecyclerView messageList;
    public AppCompatTextView titleText;
    public AppCompatImageView headImage, setGroupImage, voiceDropImage, voicePullImage;
    public SwipeRefreshLayout refreshLayout;
    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected. Each socket send in this
     * class checks it for null and sends nothing while the service is not bound, so a message can
     * stay in its pending state.
     */
    public GrayInnerService grayService;
    /**
     * The connection currently bound. onSocketEvent replaces it and onDestroy unbinds it.
     */
    public GrayServiceConnection serviceConnection;
    public String draftText, inputText, quoteUuid, quoteName, quoteAvatar, updatedTitle, updatedAvatar, updatedNotice, targetMsgId, previousText;
    /**
     * remindFlag 1 shows the mention button in groups. setGroupStatus, setBanSpeak and setIdentity
     * set chatDisabled, memberMuted and memberIdentity, which take effect in msgRefreshHeader. A
     * nonzero chatDisabled hides the input bar, and a nonzero memberMuted with memberIdentity 2
     * locks the input.
     */
    public int remindFlag, memberIdentity, chatDisabled, memberMuted, quoteType;
    public LinearLayout voiceItem, noticeItem, quoteItem;
    public LinearLayout voiceInfoItem;
    public AppCompatTextView noticeText, quoteText, voiceNumberText, problemText, customerHaveText, customerNoneText;
    public ConstraintLayout toolContainer, helperItem, userItem, toolMoreLayout, toolEmoteLayout;
    /**
     * Built in setupConstraintLayouts from userItem. inputBarDefaultLayout shows the send button
     * while text is entered; inputBarMoreLayout shows the more button when the input is blank.
     */
    public ConstraintSet inputBarDefaultLayout, inputBarMoreLayout;
    /**
     * helperCheck switches the helper screen between its menu and the input bar. moreCheck,
     * emojiCheck and soundCheck are panel toggles that uncheck each other in onCheckedChanged, so
     * at most one of them stays checked after a change.
     */
    public AppCompatCheckBox helperCheck, moreCheck, emojiCheck, soundCheck;
    public AppCompatButton helperOverButton, remindButton, soundButton;
    public FixedLineHeightEditText inputEdit;
    /**
     * Rows per page for every paged DAO read. The jump-to-message code also rounds row gaps up to
     * multiples of it.
     */
    public final int pageSize = 15;
    /**
     * Next page to read, starting at 1. msgLoadInitial, msgLoadMore and msgLoadHistory each add
     * one after a page is shown. The jump paths add the pages they read, and reloadMessages sets
     * it back to 1.
     */
    public int pageIndex = 1;
    /**
     * Counts down a live customer-service session. It is created on result 409 or 114. While
     * helperState is 2, msgStatusUpdate resets it on each acknowledged send. It is destroyed on
     * 410, on expiry in onHelperFinish, and in onDestroy.
     */
    public BackgroundCountDownTimer helperTimer;
    /**
     * Built only in msgLoadInitial, so it is null until the first page is posted. Handler cases
     * that can run earlier check it for null.
     */
    public ChatMessageAdapter messageAdapter;
    /**
     * Backing list of the adapter; positions carried in what codes index into it. Rows are found
     * with indexOf on a bean that holds only a uuid, which finds a match only when UserMsgBean
     * equality compares the uuid. Each add or remove must be followed by the matching adapter
     * call, such as appendItems or removeItem.
     */
    public final List<UserMsgBean> messages = new ArrayList<>();
    public final Map<String, UserGroupBean> groupUsers = new HashMap<>();
    /**
     * Members listed in the mention popup. showGroupMembers fills it from the server the first
     * time and reuses it after that.
     */
    public final List<GroupUserBean> groupMembers = new ArrayList<>();
    /**
     * Recent emoji shown in the history grid. saveAppUserData saves them as one comma-joined
     * string.
     */
    public final List<String> emojiHistory = new ArrayList<>();
    /**
     * Working copy of the recent emoji, which onEmojiSelected reorders at once. refreshVoiceUsers
     * copies it into emojiHistory when the emoji panel closes, so the visible grid does not
     * reorder while the user is picking.
     */
    public final List<String> pendingEmojis = new ArrayList<>();
    /**
     * URLs of the user's custom emotes. loadEmojiList replaces them and addEmojiUrl prepends to
     * them.
     */
    public final List<String> emoteList = new ArrayList<>();
    /**
     * Participants of the group voice call, rebuilt from each result 21. msgLoadVoiceUsers may
     * append the user and pass the list to VoiceGroupAnswerActivity as a parcelable extra.
     */
    public final ArrayList<AnswerUserBean> voiceUsers = new ArrayList<>();
    public EmojiAdapter emojiHistoryAdapter;
    public EmoteAdapter emoteAdapter;
    public FloatingWindowAdapter voiceUserAdapter;
    /**
     * Sixty one-second steps started with each recording. When time runs out, its onFinish stops
     * and uploads the recording.
     */
    public CountDownTimer recordTimer;
    /**
     * Held for the mention popup, which reads and replaces it through getMentionAdapter and
     * setMentionAdapter.
     */
    public GroupUserAdapter relatedAdapter;
    /**
     * Why the last voice-state request was made: 0 only to show the banner, 1 after tapping join,
     * 2 after tapping voice call in a group. msgLoadVoiceUsers reads it to pick what to do with
     * the reply, then sets it back to 0.
     */
    public int voiceState = 0;
    /**
     * Inflated once, on the first emoji check. A non-null emojiView afterwards means the emoji
     * panel and its adapters already exist.
     */
    public ViewStub emojiViewStub;
    public View emojiView;
    public CoordinatorLayout emojiPopupLayout;
    public AppBarLayout emojiAppBar;
    public final Gson gson = new Gson();
    /**
     * suppressMentionDelete is cleared before deleteMentionSpan replaces the text and set again at
     * its end, so the setText inside it cannot start a second mention deletion. loadMembers is
     * read and written through isGroupMode and setMembersLoading.
     */
    public boolean suppressMentionDelete = true, loadMembers = true;
    public StandardGSYVideoPlayer detailVideoPlayer;
    public RelativeLayout detailPlayerItem;
    /**
     * Inflated on the first video tap by showVideoPlayer. detailPlayerItem is null until then,
     * which the back handler checks.
     */
    public ViewStub videoViewStub;
    public View videoView;
    /**
     * Full-screen popup shown while recording. The touch, timer and resume code call isShow on it
     * to tell whether a recording is in progress.
     */
    public BasePopupView soundPopup;
    public AudioRecordUtil audioRecorder;
    public AnimationDrawable soundAnimation;
    /**
     * Seconds recorded so far: 60 minus the last countdown tick, so a tick of 57 gives 3.
     * msgSoundSent reads it once the upload finishes.
     */
    public int soundDuration;
    /**
     * Kept so onDestroy can remove it from messageList.
     */
    public View.OnLayoutChangeListener layoutChangeListener;
    /**
     * Created anew by showVideoPlayer for each playback and handed the resume, pause,
     * configuration, back and destroy calls. It is null until the first video is opened.
     */
    public VideoPlayerHelper videoPlayerHelper;

    /**
     * Intent extras are read before bindGrayService and bindViews because the service listener and
     * the view setup branch on chatType and chatId. setupConstraintLayouts clones userItem, so it
     * must follow bindViews. loadInitialMessages comes last because its result needs the views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        edgeToEdge();
        // 获取传递过来的参数
        chatType = getIntent().getIntExtra("chatType", 0);
        chatId = getIntent().getStringExtra("chatId");
        chatName = getIntent().getStringExtra("chatName");
        selfAvatar = getIntent().getStringExtra("avatar_mine");
        avatarOther = getIntent().getStringExtra("avatar_other");
        // A value of 1 shows the mentioned-me button once the first group page is shown.
        remindFlag = getIntent().getIntExtra("remind", 0);
        draftText = getIntent().getStringExtra("drafts");
        // When set, the first load pages back far enough to include this message, scrolls to it
        // and shakes it.
        targetMsgId = getIntent().getStringExtra("msgId");
        // Binding is asynchronous. grayService stays null until onServiceConnected, and sends made
        // before that are skipped.
        bindGrayService();
        bindViews();
        setupConstraintLayouts();
        loadInitialMessages();
    }

    @Override
    public void onStart() {
        super.onStart();
        registerEventBus();
    }

    /**
     * 加载初始数据
     */
    private void loadInitialMessages() {
        // Runs the first load on a worker thread. It clears the unread count and reads either the
        // pages up to targetMsgId or the first page. It then posts msgLoadInitial with the row to
        // scroll to (-1 for the bottom) and reads the recent emoji. The list is filled here but
        // the adapter is built later in msgLoadInitial, so nothing draws it in between.
        new Thread(() -> {
            // 将该聊天记录的未读置0
            AppDatabase.getInstance().msgDao().updateUnReadUserList(chatId, 0);
            boolean loadFirstPage = true;
            // A target message is honoured only in single and group chats. For any other chatType,
            // position stays -1 and the first page is loaded.
            if (!TextUtils.isEmpty(targetMsgId)) {
                int position = -1;
                switch (chatType) {
                    case 0:
                        position = AppDatabase.getInstance().msgDao().getPositionOfMessageSingle(chatId, 0, targetMsgId);
                        break;
                    case 1: {
                        // Members are read here as well because this path can skip the first-page
                        // branch below, which is where groups load them otherwise.
                        List<UserGroupBean> users = AppDatabase.getInstance().msgDao().getUserGroup();
                        if (null != users && !users.isEmpty()) {
                            for (UserGroupBean user : users) {
                                groupUsers.put(user.getUserId(), user);
                            }
                        }
                        // 获取目标消息在数据库中的位置（索引从0开始）
                        position = AppDatabase.getInstance().msgDao().getPositionOfMessageGroup(chatId, 1, targetMsgId);

                        break;
                    }
                    default:
                        break;
                }
                // Rounds the row offset up to whole pages so the target row is included. For
                // position 37, 37 % 15 is 7 and 37 / 15 is 2, so offset is 3 and the query asks
                // for 45 rows. For position 30 the remainder is 0, offset is 2, and 30 rows are
                // asked for. Position 0 gives offset 0, a request for no rows; if nothing comes
                // back, the first page is loaded as usual.
                if (position != -1) {
                    // 计算需要跳过的页数：定位到目标消息所在的具体页码
                    int skipPages = position % pageSize; // position % 15
                    int totalPages = position / pageSize; // position / 15

                    // 处理边界情况：如果 skipPages 不为0，说明需要额外跳过一整页
                    int offset = skipPages == 0 ? totalPages : totalPages + 1;
                    List<UserMsgBean> list = null;
                    switch (chatType) {
                        case 0:
                            list = AppDatabase.getInstance().msgDao().getUserMsgByUserId(pageIndex, offset * pageSize, chatId, 0);
                            break;
                        case 1: {
                            list = AppDatabase.getInstance().msgDao().getUserMsgByGroupId(pageIndex, offset * pageSize, chatId, 1);

                            break;
                        }
                        default:
                            list = new ArrayList<>();
                            break;
                    }
                    if (list != null && !list.isEmpty()) {
                        // 更新分页索引. msgLoadInitial counts the last of these pages.
                        pageIndex += offset - 1;
                        // 将查询到的消息列表添加到当前消息集合的开头（用于显示历史消息）
                        messages.addAll(0, list);
                        // 构造一个临时消息对象，用于通过 UUID 查找在列表中的位置
                        UserMsgBean bean = new UserMsgBean();
                        bean.setUuid(targetMsgId);
                        // 在更新后的消息列表中重新定位目标消息的索引
                        int index = messages.indexOf(bean);

                        // Posted only when the query returned rows. Otherwise the first page is
                        // loaded below as if no message was targeted.
                        loadFirstPage = false;
                        sendHandlerMessage(msgLoadInitial, index);
                    }
                }
            }
            // Also taken when the target lookup or its page query found nothing, so exactly one
            // msgLoadInitial is posted on every path.
            if (loadFirstPage) {
                switch (chatType) {
                    case 0: {
                        // 读取聊天记录
                        List<UserMsgBean> list = AppDatabase.getInstance().msgDao().getUserMsgByUserId(pageIndex, pageSize, chatId, 0);
                        messages.addAll(list);
                        break;
                    }
                    case 1: {
                        List<UserGroupBean> list = AppDatabase.getInstance().msgDao().getUserGroup();
                        if (null != list && !list.isEmpty()) {
                            for (UserGroupBean user : list) {
                                groupUsers.put(user.getUserId(), user);
                            }
                        }
                        List<UserMsgBean> msgList = AppDatabase.getInstance().msgDao().getUserMsgByGroupId(pageIndex, pageSize, chatId, 1);
                        messages.addAll(msgList);
                        break;
                    }
                    default:
                        break;
                }
                sendHandlerMessage(msgLoadInitial, -1);
            }

            // 读取对应缓存
            AppUserDataBean bean = AppDatabase.getInstance().msgDao().getAppUserData(1);
            if (bean != null) {
                String material = bean.getMaterial();
                if (!TextUtils.isEmpty(material)) {
                    List<String> historyData = Arrays.asList(material.split(","));
                    emojiHistory.addAll(historyData);
                    pendingEmojis.addAll(historyData);
                }
            }
        }).start();
    }

    /**
     * 删除@标签，如果插入字符在@标签内部
     * start + count - after 为删除字符开始位置
     */
    public final void deleteMentionSpan(CharSequence s, int start) {
        // Called from beforeTextChanged with start at the end of the range being removed; it looks
        // for a mention span touching the character just before start. Take "hi @Ann" with the
        // span over 3 to 7: a backspace at the end passes 7. The span is found and 7 lies within 3
        // to 7, so all of "@Ann" is removed, leaving "hi " with the cursor at 3.
        if (start > 0) {
            Spanned spannable = (Spanned) s;

            // 检查是否在@标签内
            CustomIdSpan[] mentionSpans = spannable.getSpans(start - 1, start, CustomIdSpan.class);
            if (mentionSpans.length > 0) {
                String id = mentionSpans[0].getId();
                int count = mentionSpans[0].getCount();
                int spanStart = spannable.getSpanStart(mentionSpans[0]);
                int spanEnd = spannable.getSpanEnd(mentionSpans[0]);

                // 如果在@标签内，删除整个@标签
                if (start >= spanStart && start <= spanEnd) {
                    // 删除整个@标签
                    SpannableStringBuilder editable = new SpannableStringBuilder(s);
                    // The end is capped at the text length, so delete cannot run past the end of
                    // the copy.
                    editable.delete(spanStart, Math.min(spanEnd, editable.length()));
                    inputEdit.setText(editable);
                    inputEdit.setSelection(Math.min(spanStart, editable.length()));
                } else if (start >= count) {
                    // Reached when start is past the span's range and at least count characters
                    // from the beginning of the text. The loop scans back from start for a span
                    // with the same id. If one is found, the span's stored length count is removed
                    // from just before start, and the cursor goes to the end of the text.
                    boolean found = false;
                    for (int i = start; i > 0; i--) {
                        CustomIdSpan[] mentionSpans1 = spannable.getSpans(i - 1, i, CustomIdSpan.class);
                        if (mentionSpans1.length > 0) {
                            String id1 = mentionSpans1[0].getId();
                            if (TextUtils.equals(id1, id)) {
                                found = true;

                                break;
                            }
                        }
                    }

                    if (found) {
                        SpannableStringBuilder editable = new SpannableStringBuilder(s);
                        int end = Math.min(start, editable.length());
                        // With count 4 and start 10, characters 6 to 10 are removed. Math.max
                        // keeps the range start at 0 or above.
                        int startTemp = Math.max(0, start - count);
                        editable.delete(startTemp, end);
                        inputEdit.setText(editable);
                        inputEdit.setSelection(editable.length());
                    }
                }
            }

            // 恢复监听
            suppressMentionDelete = true;
        }
    }

    private void uploadSelectedMedia(ArrayList<LocalMedia> list) {
        // Uploads each picked item in turn. Images and videos are handled; items of any other mime
        // type are skipped. Each upload posts its own message when it finishes, so sent images
        // follow upload completion order, not selection order.
        OSS oss = AuthManager.getInstance().getOss();
        for (LocalMedia media : list) {
            if (PictureMimeType.isHasImage(media.getMimeType())) {
                // A picked image that reports a zero width or height is measured from its file, so
                // the message carries real dimensions.
                if (media.getWidth() == 0 || media.getHeight() == 0) {
                    MediaExtraInfo imageSize = MediaUtils.getImageSize(this, media.getPath());
                    media.setWidth(imageSize.getWidth());
                    media.setHeight(imageSize.getHeight());
                }
                // Object keys sit under the user's id with a random uuid name, so uploads from the
                // same user get distinct keys. The public URL is mediaHost() plus this key.
                String filePath = "im/img/" + UserSession.userId + "/" + RandomUUID.randomUUID() + ".png";
                // Cropped dimensions win when present. The compressed file is passed as a String
                // path and the original as a Uri, and uploadImage chooses the request constructor
                // from that type.
                if (media.getCropImageWidth() > 0 && media.getCropImageHeight() > 0) {
                    uploadImage(oss, filePath, media.isCompressed() ? media.getCompressPath() : Uri.parse(media.getPath()),
                            media.getCropImageWidth(), media.getCropImageHeight());
                } else {
                    uploadImage(oss, filePath, media.isCompressed() ? media.getCompressPath() : Uri.parse(media.getPath()),
                            media.getWidth(), media.getHeight());
                }
            } else if (PictureMimeType.isHasVideo(media.getMimeType())) {
                // Videos are neither compressed nor cropped; sendVideoMessage shows the message
                // before the upload starts.
                MediaExtraInfo videoSize = MediaUtils.getVideoSize(this, media.getPath());
                sendVideoMessage(oss, "im/video/" + UserSession.userId + "/" + RandomUUID.randomUUID() + ".mp4", media.getPath(),
                        videoSize.getWidth(), videoSize.getHeight());
            }
        }
    }

    /**
     * Uploads a finished recording and, on success, posts msgSoundSent with the public URL.
     * soundDuration is read only when the handler runs, so it must still hold this recording's
     * length. A null path (the recording failed) uploads nothing.
     */
    public void uploadVoice(String path) {
        if (null == path) {
            return;
        }
        // Each recording gets a new key under the user's voice folder, stored as .wav.
        String filePath = "im/voice/" + UserSession.userId + "/" + RandomUUID.randomUUID() + ".wav";
        OSS oss = AuthManager.getInstance().getOss();
        // 构造上传请求。
        PutObjectRequest put = new PutObjectRequest("indeep-0", filePath, path);
        // Asks the client to verify a CRC-64 checksum of the uploaded data.
        put.setCRC64(OSSRequest.CRC64Config.YES);
        // 异步上传
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            /**
             * 该接口是上传请求成功后的回调。
             *
             * @param request 上传的请求。
             * @param result 上传请求的结果。
             */
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // Only the URL travels in the bundle; msgSoundSent takes the duration from
                // soundDuration.
                Bundle bundle = new Bundle();
                bundle.putString("msg", mediaHost() + request.getObjectKey());
                sendHandlerBundle(bundle, msgSoundSent);
            }

            /**
             * 该接口是上传发生异常后的回调。
             *
             * @param request 上传的请求。
             * @param clientExcepion 本地异常如网络异常等。
             * @param serviceException 服务异常。
             */
            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // A failed upload is only logged. No row is added and nothing is sent, so the
                // recording does not reach the chat.
                String info = "";
                // 请求异常。
                if (clientExcepion != null) {
                    // 本地异常，如网络异常等。
                    LogUtils.e("CXC_Chat", "clientExcepion：本地异常如网络异常等");
                    info = clientExcepion.toString();
                }
                if (serviceException != null) {
                    // 服务异常。
                    LogUtils.e("CXC_Chat", "ErrorCode" + serviceException.getErrorCode());
                    LogUtils.e("CXC_Chat", "RequestId" + serviceException.getRequestId());
                    LogUtils.e("CXC_Chat", "HostId" + serviceException.getHostId());
                    LogUtils.e("CXC_Chat", "RawMessage" + serviceException.getRawMessage());
                    info = serviceException.toString();
                }
                LogUtils.e("CXC_Chat", "onFailure" + info);
            }
        });
    }

    public void uploadImage(OSS oss, String filePath, Object uri, int w, int h) {
        // uri is either a Uri for an original file or a String path for a compressed one. Any
        // other type fails the String cast.
        PutObjectRequest put;
        if (uri instanceof Uri) {
            put = new PutObjectRequest("indeep-0", filePath, (Uri) uri);
        } else {
            put = new PutObjectRequest("indeep-0", filePath, (String) uri);
        }
        put.setCRC64(OSSRequest.CRC64Config.YES);
        // 异步上传
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            /**
             * 该接口是上传请求成功后的回调。
             *
             * @param request 上传的请求。
             * @param result 上传请求的结果。
             */
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // Width and height travel with the URL so msgMediaSent can build the media JSON it
                // sends as message type 4.
                Bundle bundle = new Bundle();
                bundle.putString("msg", mediaHost() + request.getObjectKey());
                bundle.putInt("width", w);
                bundle.putInt("height", h);
                sendHandlerBundle(bundle, msgMediaSent);
            }

            /**
             * 该接口是上传发生异常后的回调。
             *
             * @param request 上传的请求。
             * @param clientExcepion 本地异常如网络异常等。
             * @param serviceException 服务异常。
             */
            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // A failed image upload is only logged; no row is added for it, so nothing appears
                // in the chat.
                String info = "";
                // 请求异常。
                if (clientExcepion != null) {
                    // 本地异常，如网络异常等。
                    LogUtils.e("CXC_Chat", "clientExcepion：本地异常如网络异常等");
                    info = clientExcepion.toString();
                }
                if (serviceException != null) {
                    // 服务异常。
                    LogUtils.e("CXC_Chat", "ErrorCode" + serviceException.getErrorCode());
                    LogUtils.e("CXC_Chat", "RequestId" + serviceException.getRequestId());
                    LogUtils.e("CXC_Chat", "HostId" + serviceException.getHostId());
                    LogUtils.e("CXC_Chat", "RawMessage" + serviceException.getRawMessage());
                    info = serviceException.toString();
                }
                LogUtils.e("CXC_Chat", "onFailure" + info);
            }
        });
    }

    /**
     * Shows the video at once with upload progress 0 and the local path as cover, stores it, and
     * then uploads the file. MediaUploadCallback finishes the send using id, w and h.
     */
    public void sendVideoMessage(OSS oss, String filePath, String videoUri, int w, int h) {
        // id is the row's local uuid. It is also handed to MediaUploadCallback, which finds the
        // row again by it when the upload ends.
        String id = RandomUUID.randomUUID();
        String sort = TimeFormatUtils.getInstance().getSort();
        String text = gson.toJson(new SocketBean.MediaMsg(videoUri, w, h));
        UserMsgBean bean = new UserMsgBean();
        switch (chatType) {
            case 0:
                // Type 19 rows are the ones onItemClick plays as video. This row starts with state
                // 3 and the local path inside its media JSON.
                bean.setSingleMsg(19, chatId, id, sort, 3, text);
                break;
            case 1:
                bean.setGroupMsg(19, chatId, null, id, sort, 3, text);
                break;
        }
        // The local path doubles as the cover and upload progress starts at 0, so the row has both
        // before any byte is sent.
        bean.setCover(videoUri);
        bean.setUpload(0);
        // Appended on the calling thread before the upload starts. The progress callback looks the
        // row up by uuid.
        messages.add(bean);
        messageAdapter.appendItems(1);
        messageList.scrollToPosition(messages.size() - 1);
        // Stores the row and creates or updates the conversation list entry, with the media JSON
        // as its latest text. The stored state is then set to 1 right after the insert.
        new Thread(() -> {
            AppDatabase.getInstance().msgDao().insertUserMsg(bean);
            if (null == AppDatabase.getInstance().msgDao().getUserListByUserId(chatId)) {
                UserListBean list = new UserListBean();
                switch (chatType) {
                    case 0:
                        list.setSingleList(19, chatId, text, false, 0, 0, 0, chatName, avatarOther);
                        break;
                    case 1:
                        list.setGroupList(19, chatId, text, false, 0, 0, 0, chatName, avatarOther);
                        break;
                }
                AppDatabase.getInstance().msgDao().insertUserList(list);
            } else {
                AppDatabase.getInstance().msgDao().updateMainUserList(chatId, text, 19, "", System.currentTimeMillis(), 0);
            }
            AppDatabase.getInstance().msgDao().updateStateUserMsg(id, 1);
        }).start();
        PutObjectRequest put = new PutObjectRequest("indeep-0", filePath, Uri.parse(videoUri));
        put.setCRC64(OSSRequest.CRC64Config.YES);
        // 记录上次显示的上传进度
        AtomicInteger lastProgress = new AtomicInteger();
        // Called repeatedly during the upload. Progress is an integer percent: 512 of 2048 bytes
        // gives 25. lastProgress makes repeated values, such as several callbacks within the same
        // percent, cause no UI work.
        put.setProgressCallback((request, currentSize, totalSize) -> {
            int progress = (int) (currentSize * 100L / totalSize);
            if (progress != lastProgress.get()) {
                lastProgress.set(progress);
                UserMsgBean data = new UserMsgBean();
                data.setUuid(id);
                // The row is looked up by uuid on each update because rows can be prepended or
                // removed during the upload, which shifts positions.
                int index = messages.indexOf(data);
                if (index != -1 && BaseUtils.isNotifyItem(messages, index)) {
                    // Adapter and list changes are moved to the main thread. The index found just
                    // before is reused inside the post.
                    runOnUiThread(() -> {
                        messages.get(index).setUpload(progress);
                        messageAdapter.refreshItem(index);
                    });
                }
            }
        });
        // MediaUploadCallback handles completion, success or failure, with the id and size
        // captured here.
        oss.asyncPutObject(put, new MediaUploadCallback(this, w, h, id));
    }


    /**
     * 请求绑定
     */
    private void bindGrayService() {
        // A new connection object is made on each call, so onSocketEvent can bind a replacement
        // before unbinding the old one.
        serviceConnection = new GrayServiceConnection();
        Intent intent = new Intent(ChatActivity.this, GrayInnerService.class);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Receives the service binder, sends the first state requests, and installs the listener that
     * turns socket traffic into handler messages for this screen.
     */
    public class GrayServiceConnection implements ServiceConnection {
        public GrayServiceConnection() {
        }

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            // 获取服务的操作对象
            LogUtils.d("CXC_Chat", "ChatActivity服务与活动成功绑定");
            // The binder is cast to GrayInnerService.LocalBinder to reach the service object
            // directly.
            GrayInnerService.LocalBinder binder = (GrayInnerService.LocalBinder) service;
            grayService = binder.getService();
            // The helper conversation asks for its session state at once. The reply comes back as
            // result 114 with the remaining seconds.
            if (TextUtils.equals(chatId, "MANAGER0")) {
                requestSessionState();
            }
            // Groups ask for the voice call state so the banner can show whether a call is
            // running.
            if (chatType == 1) {
                requestVoiceState();
            }
            //订阅消息
            grayService.setOnLoginListener((replay, msg, code, id, content, sort) -> {
                // Positive codes are results of earlier requests or control notices, matched to
                // rows by id. Otherwise msg holds a chat message, shown only when it is not a
                // replay and belongs to this chat.
                if (code > 0) {
                    switch (code) {
                        // Result 21 carries voice call state as JSON: a type of group_sync or
                        // group_get, and ids, an array of objects with imId and expTime. Both
                        // types rebuild voiceUsers the same way and post msgLoadVoiceUsers. Other
                        // types, other chats and single chats are ignored.
                        case 21: {
                            try {
                                JSONObject object = new JSONObject(content);
                                String type = object.optString("type");
                                if (TextUtils.equals("group_sync", type) && TextUtils.equals(chatId, id) && chatType == 1) {
                                    JSONArray ids = object.optJSONArray("ids");
                                    // voiceUsers is cleared before parsing, so an empty or absent
                                    // ids array leaves it empty, which msgLoadVoiceUsers treats as
                                    // no call running.
                                    voiceUsers.clear();
                                    if (ids != null && ids.length() > 0) {
                                        for (int i = 0; i < ids.length(); i++) {
                                            String imId = ids.optJSONObject(i).optString("imId");
                                            long expTime = ids.optJSONObject(i).optLong("expTime", 0L);
                                            UserGroupBean data = AppDatabase.getInstance().msgDao().getUserGroupByUserId(imId);
                                            String name = "";
                                            String avatar = "";
                                            if (data != null) {
                                                name = data.getName();
                                                avatar = data.getAvatar();
                                            }
                                            AnswerUserBean bean = new AnswerUserBean();
                                            // The user's own entry, matched as APP plus the
                                            // session user id, gets true for the last flag. Other
                                            // entries get true only when expTime is 0 or less.
                                            // Names and avatars come from the local member table
                                            // and stay empty when the member is unknown.
                                            if (TextUtils.equals(imId, "APP" + UserSession.userId)) {
                                                bean.setData(imId, name, avatar, expTime, true);
                                            } else {
                                                bean.setData(imId, name, avatar, expTime, expTime <= 0);
                                            }
                                            voiceUsers.add(bean);
                                        }

                                    }
                                    handler.sendEmptyMessage(msgLoadVoiceUsers);
                                    LogUtils.d("CXC_Chat", "同步状态");
                                } else if (TextUtils.equals("group_get", type) && TextUtils.equals(chatId, id) && chatType == 1) {
                                    // Parsed exactly as group_sync above.
                                    JSONArray ids = object.optJSONArray("ids");
                                    voiceUsers.clear();
                                    if (ids != null && ids.length() > 0) {
                                        for (int i = 0; i < ids.length(); i++) {
                                            String imId = ids.optJSONObject(i).optString("imId");
                                            long expTime = ids.optJSONObject(i).optLong("expTime", 0L);
                                            UserGroupBean data = AppDatabase.getInstance().msgDao().getUserGroupByUserId(imId);
                                            String name = "";
                                            String avatar = "";
                                            if (data != null) {
                                                name = data.getName();
                                                avatar = data.getAvatar();
                                            }
                                            AnswerUserBean bean = new AnswerUserBean();
                                            if (TextUtils.equals(imId, "APP" + UserSession.userId)) {
                                                bean.setData(imId, name, avatar, expTime, true);
                                            } else {
                                                bean.setData(imId, name, avatar, expTime, expTime <= 0);
                                            }
                                            voiceUsers.add(bean);
                                        }

                                    }
                                    handler.sendEmptyMessage(msgLoadVoiceUsers);
                                    LogUtils.d("CXC_Chat", "同步列表");
                                }
                            } catch (JSONException e) {
                                LogUtils.e("CXC_Chat", "JSONException: " + e.getMessage());
                            }
                            break;
                        }
                        // A notice with empty content reloads the first page from the database;
                        // one with content is ignored.
                        case 50:
                            if (TextUtils.isEmpty(content)) {
                                reloadMessages("");
                            }
                            break;
                        // Send acknowledgement. The row whose local uuid equals id is marked sent
                        // by msgStatusUpdate, which also gives it the server id from content.
                        case 102: {
                            UserMsgBean data = new UserMsgBean();
                            data.setUuid(id);
                            int index = messages.indexOf(data);
                            if (index != -1) {
                                Bundle bundle = new Bundle();
                                bundle.putInt("position", index);
                                bundle.putString("serverId", content);
                                sendHandlerBundle(bundle, msgStatusUpdate);
                            }
                            break;
                        }
                        // Send failure: msgSendFailed marks the row failed. Here and in the cases
                        // below, ids not in the loaded list are ignored.
                        case 400: {
                            UserMsgBean data = new UserMsgBean();
                            data.setUuid(id);
                            int index = messages.indexOf(data);
                            if (index != -1) {
                                sendHandlerMessage(msgSendFailed, index);
                            }
                            break;
                        }
                        // Result 401 is received but needs no action here.
                        case 401:
                            break;
                        // Refusals 402, 403 and 404 use type 0: msgSend marks the concerned row
                        // with state 0 and appends the notice text as a local message. 405 uses
                        // type 1, which marks the row failed instead. 405 also passes the server
                        // id, which msgSend does not read.
                        case 402: {
                            UserMsgBean data = new UserMsgBean();
                            data.setUuid(id);
                            int index = messages.indexOf(data);
                            if (index != -1) {
                                Bundle bundle = new Bundle();
                                bundle.putString("msg", "对方不是你的好友");
                                bundle.putString("sort", sort);
                                bundle.putInt("position", index);
                                bundle.putInt("type", 0);
                                sendHandlerBundle(bundle, msgSend);
                            }
                            break;
                        }
                        case 403: {
                            UserMsgBean data = new UserMsgBean();
                            data.setUuid(id);
                            int index = messages.indexOf(data);
                            if (index != -1) {
                                Bundle bundle = new Bundle();
                                bundle.putString("msg", "对方未回复前只能发送一条消息");
                                bundle.putString("sort", sort);
                                bundle.putInt("position", index);
                                bundle.putInt("type", 0);
                                sendHandlerBundle(bundle, msgSend);
                            }
                            break;
                        }
                        case 404: {
                            UserMsgBean data = new UserMsgBean();
                            data.setUuid(id);
                            int index = messages.indexOf(data);
                            if (index != -1) {
                                Bundle bundle = new Bundle();
                                bundle.putString("msg", "被对方拉黑");
                                bundle.putString("sort", sort);
                                bundle.putInt("position", index);
                                bundle.putInt("type", 0);
                                sendHandlerBundle(bundle, msgSend);
                            }
                            break;
                        }
                        case 405: {
                            UserMsgBean data = new UserMsgBean();
                            data.setUuid(id);
                            int index = messages.indexOf(data);
                            if (index != -1) {
                                Bundle bundle = new Bundle();
                                bundle.putString("msg", "聊天信息涉及敏感词汇，请注意您的行为");
                                bundle.putString("sort", sort);
                                bundle.putInt("position", index);
                                bundle.putString("serverId", content);
                                bundle.putInt("type", 1);
                                sendHandlerBundle(bundle, msgSend);
                            }
                            break;
                        }
                        // Session-expired notice for a message sent to the helper. Type 1 marks
                        // the row failed and appends the notice.
                        case 407: {
                            //会话已过期通知
                            UserMsgBean data = new UserMsgBean();
                            data.setUuid(id);
                            int index = messages.indexOf(data);
                            if (index != -1) {
                                Bundle bundle = new Bundle();
                                bundle.putString("msg", "当前会话已过期，如有需要请再次联系客服");
                                bundle.putString("sort", sort);
                                bundle.putInt("position", index);
                                bundle.putInt("type", 1);
                                sendHandlerBundle(bundle, msgSend);
                            }
                            break;
                        }
                        // Helper session results 408 to 411 are not tied to a row, so position is
                        // -1 and msgSend switches on the code passed as type.
                        case 408: {
                            //没有创建会话权限
                            Bundle bundle = new Bundle();
                            bundle.putString("msg", "会话创建失败：您没有创建会话的权限");
                            bundle.putString("sort", sort);
                            bundle.putInt("position", -1);
                            bundle.putInt("type", 408);
                            sendHandlerBundle(bundle, msgSend);
                            break;
                        }
                        // Session created: content is the text shown, and msgSend starts the
                        // five-minute session timer.
                        case 409: {
                            //会话创建成功
                            Bundle bundle = new Bundle();
                            bundle.putString("msg", content);
                            bundle.putString("sort", sort);
                            bundle.putInt("position", -1);
                            bundle.putInt("type", 409);
                            sendHandlerBundle(bundle, msgSend);
                            break;
                        }
                        case 410: {
                            //会话关闭成功
                            Bundle bundle = new Bundle();
                            bundle.putString("msg", "会话结束成功");
                            bundle.putString("sort", sort);
                            bundle.putInt("position", -1);
                            bundle.putInt("type", 410);
                            sendHandlerBundle(bundle, msgSend);
                            break;
                        }
                        case 411: {
                            //当前没有客服在线
                            Bundle bundle = new Bundle();
                            bundle.putString("msg", "会话创建失败：当前没有客服在线");
                            bundle.putString("sort", sort);
                            bundle.putInt("position", -1);
                            bundle.putInt("type", 411);
                            sendHandlerBundle(bundle, msgSend);
                            break;
                        }
                        // Revocation of a message in this chat: msgRevoke keeps the old content
                        // and puts content in its place. Revocations with empty content or for
                        // rows not loaded are ignored.
                        case 117: {
                            //撤回消息
                            UserMsgBean data = new UserMsgBean();
                            data.setUuid(id);
                            int index = messages.indexOf(data);
                            if (index != -1 && !TextUtils.isEmpty(content)) {
                                Bundle bundle = new Bundle();
                                bundle.putString("msg", content);
                                bundle.putString("uuid", id);
                                bundle.putString("sort", sort);
                                bundle.putInt("position", index);
                                bundle.putInt("type", 0);
                                sendHandlerBundle(bundle, msgRevoke);
                            }
                            break;
                        }
                        // A revoke notice shown only as a toast; it does not touch the list.
                        case 119: {
                            //撤回提示
                            Bundle bundle = new Bundle();
                            bundle.putString("msg", content);
                            bundle.putInt("type", 1);
                            sendHandlerBundle(bundle, msgRevoke);
                            break;
                        }
                        // Reply to the session state request. The remaining seconds arrive in
                        // sort, and msgSend either restarts the timer from them or returns to
                        // idle.
                        case 114: {
                            //客服会话剩余时间
                            Bundle bundle = new Bundle();
                            bundle.putString("msg", "");
                            bundle.putString("sort", sort);
                            bundle.putInt("position", -1);
                            bundle.putInt("type", 114);
                            sendHandlerBundle(bundle, msgSend);
                            break;
                        }
                    }
                } else if (msg != null && !replay) {
                    // Incoming message: appended here on the listener's thread, then
                    // msgScrollBottom tells the adapter about the new row and clears the unread
                    // count. Messages for other conversations are ignored here.
                    switch (msg.getChatType()) {
                        case 0:
                            String userId = msg.getUserId();
                            if (TextUtils.equals(chatId, userId)) {
                                messages.add(msg);
                                sendHandlerMessage(msgScrollBottom, 0);
                            }
                            break;
                        case 1:
                            String groupId = msg.getGroupId();
                            if (TextUtils.equals(chatId, groupId)) {
                                messages.add(msg);
                                sendHandlerMessage(msgScrollBottom, 0);
                            }
                            break;
                    }
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Sends are skipped while this is null.
            grayService = null;
        }
    }

    /**
     * 获取群信息
     */
    public final void loadGroupMembers() {
        // Asks the server for the group's data; GroupInfoCallback handles the reply.
        RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
        Map<String, Object> map = new HashMap<>();
        map.put("groupId", chatId);

        RequestHelper.post(this, holder, map, ServerUrls.chatGroupGetUrl, "CXC_Chat");
        // The callback is attached after post returns, which relies on RequestHelper reading
        // holder.callback only when the reply arrives. Every request in this class uses the same
        // order.
        holder.callback = new GroupInfoCallback(this);
    }

    /**
     * 获取相关id的个人信息
     */
    public final void loadUsersByIds(String[] ids) {
        // Fetches profiles for the im ids the adapter reports through onUsersFound;
        // GroupMembersCallback handles the reply.
        RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
        Map<String, Object> map = new HashMap<>();
        map.put("imIds", ids);

        RequestHelper.post(this, holder, map, ServerUrls.chatUserInfosUrl, "CXC_Chat");
        holder.callback = new GroupMembersCallback(this);
    }

    /**
     * Refreshes what may have changed while another screen was in front. Groups reload their group
     * data. Single chats other than the helper reload the peer's profile. If the emote panel is
     * open, the emote list is reloaded too, e.g. after ChatEmoteManageActivity.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (videoPlayerHelper != null) {
            videoPlayerHelper.onResume(false);
        }
        if (chatType == 1) {
            loadGroupMembers();
        } else {
            if (chatType == 0 && !TextUtils.equals(chatId, "MANAGER0")) {
                loadUserInfo();
            }
        }
        if (toolEmoteLayout.getVisibility() == View.VISIBLE) {
            loadEmojiList();
        }
        // If the recording popup is still shown on resume, the recording is stopped and discarded
        // without upload and the button is reset. Otherwise the sound button gets a click.
        if (null != soundPopup && soundPopup.isShow()) {
            soundButton.setTextColor(ContextCompat.getColor(this, R.color.fontColor_black3));
            soundButton.setText("按住说话");
            soundAnimation.stop();
            soundPopup.dismiss();
            if (null != audioRecorder) {
                if (null != recordTimer) {
                    recordTimer.cancel();
                }
                audioRecorder.stopRecording();

            }
        } else {
            soundButton.performClick();
        }

    }

    /**
     * Called by helperTimer when a live session runs out. It returns to idle, restores the helper
     * buttons and stores the expiry notice as a local message; nothing is sent to the server.
     */
    @Override
    public void onHelperFinish() {
        helperState = 0;
        showHelperButtons(true);
        helperTimer.destroy();
        String id = RandomUUID.randomUUID();
        UserMsgBean bean = new UserMsgBean();
        bean.setSingleMsg(0, chatId, id, TimeFormatUtils.getInstance().getSort(), 0, "当前会话已过期，如有需要请再次联系客服");
        messages.add(bean);
        messageAdapter.appendItems(1);
        messageList.scrollToPosition(messages.size() - 1);
        new Thread(() -> {
            AppDatabase.getInstance().msgDao().insertUserMsg(bean);
        }).start();
    }

    /**
     * Dispatches every click registered in bindViews and on inflated stubs by view id. Ids not
     * listed fall through with no effect.
     */
    @Override
    public void onClick(View v) {
        // The notice banner hides once opened. The notice screen gets the group id and the user's
        // role.
        if (v.getId() == R.id.noticeItem_chatInfo) {
            if (!TextUtils.isEmpty(chatId)) {
                noticeItem.setVisibility(View.GONE);
                Intent intent = new Intent(this, GroupNoticeInfoActivity.class);
                intent.putExtra("toUserImId", chatId);
                intent.putExtra("card", memberIdentity);
                startActivity(intent);
            }
        } else if (v.getId() == R.id.head_chatInfo) {
            // The header avatar opens the peer's home page only in a single chat other than the
            // helper.
            if (chatType == 0 && !TextUtils.equals(chatId, "MANAGER0")) {
                NavUtils.openHomePage(this, null, userId);
            }
        } else if (v.getId() == R.id.quoteDel_chatInfo) {
            // Dismissing the quote clears only quoteUuid. sendInputText also checks the bar's
            // visibility, so a hidden bar is enough to send plain text.
            quoteItem.setVisibility(View.GONE);
            quoteUuid = "";
        } else if (v.getId() == R.id.album_chatInfo) {
            // Opens the gallery after requesting permission group 1, with a PermissionDialog
            // explaining the request first. hasMediaPermission also lets partial grants through.
            ChatActivity thisAct = this;
            PermissionX.init(this).permissions(PermissionUtils.getPermissionsGroup(1)).explainReasonBeforeRequest().onExplainRequestReason((request, permissions, executed) -> {

                request.showRequestReasonDialog(new PermissionDialog(thisAct, permissions, 1));
            }).request((granted, permissions, executed) -> {
                LogUtils.d("CXC_Chat", "onNext: " + granted);
                if (granted || PermissionUtils.hasMediaPermission(thisAct)) {
                    // Up to 9 images or videos can be picked; PictureResultListener receives the
                    // selection.
                    hideToolPanels();
                    //打开相册
                    PictureSelector.create(thisAct)
                            .openGallery(SelectMimeType.ofAll())
                            .setSelectorUIStyle(PictureSelectorUtils.PictureUIStyle())
                            .setImageEngine(ImageEngineProvider.getEngine())
                            .setCompressEngine(new ImageCompressEngine())
                            .setEditMediaInterceptListener(new EditMediaInterceptor(thisAct))
                            .setMaxSelectNum(9)
                            .forResult(new PictureResultListener(thisAct));
                } else {
                    ToastUtils.shortMessage(thisAct, "权限已禁止，可在设置中开启相册权限", false);
                }
            });
        } else if (v.getId() == R.id.camera_chatInfo) {
            // The camera takes a photo, which is cropped with UCrop before PictureSelectListener
            // receives it.
            ChatActivity thisAct = this;
            PermissionX.init(this).permissions(PermissionUtils.getPermissionsGroup(2)).explainReasonBeforeRequest().onExplainRequestReason((request, permissions, executed) -> {

                request.showRequestReasonDialog(new PermissionDialog(thisAct, permissions, 2));
            }).request((granted, permissions, executed) -> {
                LogUtils.d("CXC_Chat", "onNext: " + granted);
                if (granted) {
                    hideToolPanels();
                    PictureSelector.create(thisAct)
                            .openCamera(SelectMimeType.ofImage())
                            .setCompressEngine(new ImageCompressEngine())
                            .setCropEngine((fragment, srcUri, destinationUri, dataSource, requestCode) -> {
                                UCrop uCrop = UCrop.of(srcUri, destinationUri);
                                uCrop.withOptions(PictureSelectorUtils.UCropOptions());
                                fragment.startActivityForResult(uCrop.getIntent(ChatActivity.this), requestCode);
                            })
                            .forResult(new PictureSelectListener(thisAct));
                } else {
                    ToastUtils.shortMessage(thisAct, "权限已禁止，可在设置中开启相册权限", false);
                }
            });
        } else if (v.getId() == R.id.emote_chatInfo) {
            loadEmojiList();
        } else if (v.getId() == R.id.emoteMore_chatInfo) {
            NavUtils.openActivity(this, ChatEmoteManageActivity.class);
        } else if (v.getId() == R.id.back_chatInfo) {
            KeyboardUtils.hideKeyboard(this);
            finish();
        } else if (v.getId() == R.id.setSingle_chatInfo) {
            if (chatType == 0 && !TextUtils.equals(chatId, "MANAGER0")) {
                Intent intent = new Intent(this, HomeSettingActivity.class);
                intent.putExtra("userId", userId);
                intent.putExtra("toUserImId", chatId);
                intent.putExtra("avatar_other", avatarOther);
                intent.putExtra("chatName", chatName);
                startActivity(intent);
            }
        } else if (v.getId() == R.id.setGroup_chatInfo) {
            if (chatType == 1) {
                Intent intent = new Intent(this, GroupSettingActivity.class);
                intent.putExtra("toUserImId", chatId);
                startActivity(intent);
            }
        } else if (v.getId() == R.id.detailPlayerClose_view_stub_chat) {
            detailPlayerItem.setVisibility(View.GONE);
            if (null != videoPlayerHelper) {
                videoPlayerHelper.release();
            }
        } else if (v.getId() == R.id.send_chatInfo) {
            // In voice mode the send icon switches back to typing instead of sending.
            if (soundCheck.isChecked()) {
                inputEdit.requestFocus();
                inputEdit.setSelection(inputEdit.length());
                hideSoundAndEmoji();
            } else {
                sendInputText();
            }
        } else if (v.getId() == R.id.inputDel_view_stub_chat) {
            // A real key event is dispatched rather than editing the text, so the TextWatcher,
            // including mention deletion, runs as it does for a backspace.
            inputEdit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        } else if (v.getId() == R.id.inputSend_view_stub_chat) {
            sendInputText();
        } else if (v.getId() == R.id.problem_helper_chatInfo) {
            // Question mode is set before the fast-click check, so even a blocked tap switches
            // mode. The first request asks for the fixed root question, and QuestionListCallback
            // handles the list.
            helperState = 3;
            // The request goes out only when ClickUtils.isFastClick(true) returns false. The same
            // check is used on the other guarded buttons.
            if (!ClickUtils.isFastClick(true)) {
                RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
                Map<String, Object> map = new HashMap<>();
                map.put("question", "根问题");
                RequestHelper.post(this, holder, map, ServerUrls.autoChatQuestionUrl, "CXC_Chat");
                holder.callback = new QuestionListCallback(this);
            }
        } else if (v.getId() == R.id.feedback_helper_chatInfo) {
            // Feedback mode shows the input bar and stores the prompt as a local message of type
            // 1, creating or updating the conversation list entry. The prompt itself is not sent;
            // sendMessage routes the user's reply to the appeal endpoint.
            helperState = 1;
            if (!ClickUtils.isFastClick(true)) {
                helperItem.setVisibility(View.INVISIBLE);
                userItem.setVisibility(View.VISIBLE);
                helperCheck.setChecked(true);
                String id = RandomUUID.randomUUID();
                String sort = TimeFormatUtils.getInstance().getSort();
                UserMsgBean bean = new UserMsgBean();
                bean.setSingleMsg(1, chatId, id, sort, 0, "请描述您遇到的问题，如果有更细节的描述，请发送邮件至feedback@mail.example");
                messages.add(bean);

                messageAdapter.appendItems(1);
                messageList.scrollToPosition(messages.size() - 1);
                inputEdit.setText("");
                new Thread(() -> {
                    AppDatabase.getInstance().msgDao().insertUserMsg(bean);
                    if (null == AppDatabase.getInstance().msgDao().getUserListByUserId(chatId)) {
                        UserListBean list = new UserListBean();
                        list.setSingleList(1, chatId, "请描述您遇到的问题，如果有更细节的描述，请发送邮件至feedback@mail.example", false, 0, 0, 0, chatName, avatarOther);
                        AppDatabase.getInstance().msgDao().insertUserList(list);
                    } else {
                        AppDatabase.getInstance().msgDao().updateMainUserList(chatId, "请描述您遇到的问题，如果有更细节的描述，请发送邮件至feedback@mail.example", 1, "", System.currentTimeMillis(), 0);
                    }
                }).start();
            }
        } else if (v.getId() == R.id.customerHave_helper_chatInfo) {
            //请求接入人工客服
            if (!ClickUtils.isFastClick(true)) {
                // Type 111 asks for a human agent; the answer arrives as result 409, 411 or 408.
                String id = RandomUUID.randomUUID();
                SocketBean bean = new SocketBean();
                bean.setId(id);
                bean.setType(111);
                String message = gson.toJson(bean);
                if (null != grayService) {
                    grayService.send2(message);
                }
            }
        } else if (v.getId() == R.id.helperOver_chatInfo) {
            if (!ClickUtils.isFastClick(true)) {
                // After the user confirms, type 112 ends the session; result 410 confirms it.
                new XPopup.Builder(this).asCustom(new PopupCenterConfirmView(this, "提示", "确认结束人工客服吗？")
                        .addStartItemClickListener("取消", BasePopupView::dismiss)
                        .addEndItemClickListener("确定", (popup) -> {
                            popup.dismiss();
                            String id = RandomUUID.randomUUID();
                            SocketBean bean = new SocketBean();
                            bean.setId(id);
                            bean.setType(112);
                            String message = gson.toJson(bean);
                            if (null != grayService) {
                                grayService.send2(message);
                            }
                        })).show();
            }
        } else if (v.getId() == R.id.remindMine_chatInfo) {
            // Clears the mention flag, then finds the stored group message that mentions the user
            // and jumps to it. The message is matched by a LIKE pattern containing @APP plus the
            // user id.
            remindButton.setVisibility(View.GONE);
            new Thread(() -> {
                AppDatabase.getInstance().msgDao().updateRemindUserList(chatId, 0);
                UserMsgBean bean = AppDatabase.getInstance().msgDao().getSearchedUserMsg(chatId, 1, "%@APP" + UserSession.userId + "%");
                if (null != bean) {
                    //获取定位
                    int position = AppDatabase.getInstance().msgDao().getPositionOfMessageGroup(chatId, 1, bean.getUuid());
                    if (position != -1) {
                        // position is treated as a distance back from the newest message. If it is
                        // within the loaded rows, the target index is messages.size() - position:
                        // 30 loaded and position 5 give 25.
                        if (messages.size() >= position) {
                            //消息数超过位置
                            sendHandlerMessage(msgScrollToMessage, messages.size() - position);
                        } else {
                            // 计算需要跳过的页数：定位到目标消息所在的具体页码
                            int offset1 = position - messages.size();
                            int skipPages = offset1 % pageSize; // position % 15
                            int totalPages = offset1 / pageSize; // position / 15

                            // 处理边界情况：如果 skipPages 不为0，说明需要额外跳过一整页
                            int offset2 = skipPages == 0 ? totalPages : totalPages + 1;
                            // Otherwise only the gap is paged in. With 30 loaded and position 40,
                            // the gap is 10, which rounds up to 1 page. So 15 rows are read from
                            // pageIndex and prepended, and pageIndex moves on by 1.
                            List<UserMsgBean> list = AppDatabase.getInstance().msgDao().getUserMsgByGroupId(pageIndex, offset2 * pageSize, chatId, 1);
                            if (list != null && !list.isEmpty()) {
                                // 更新分页索引
                                pageIndex += offset2;
                                // 将查询到的消息列表添加到当前消息集合的开头（用于显示历史消息）
                                messages.addAll(0, list);
                                // 构造一个临时消息对象，用于通过 UUID 查找在列表中的位置
                                UserMsgBean data = new UserMsgBean();
                                data.setUuid(bean.getUuid());
                                // 在更新后的消息列表中重新定位目标消息的索引
                                int index = messages.indexOf(data);

                                sendHandlerMessage(msgScrollToMessageAnimated, index);
                            }
                        }
                    }
                }

            }).start();
        } else if (v.getId() == R.id.voiceDrop_chatInfo) {
            // Expands the voice banner to list participants; voicePull collapses it again.
            voiceItem.setBackgroundResource(R.drawable.shape_chat_voice_floating_pressed);
            voiceInfoItem.setVisibility(View.VISIBLE);
            voiceDropImage.setVisibility(View.GONE);
            voicePullImage.setVisibility(View.VISIBLE);
        } else if (v.getId() == R.id.voicePull_chatInfo) {
            voiceItem.setBackgroundResource(R.drawable.shape_chat_voice_floating_normal);
            voiceInfoItem.setVisibility(View.GONE);
            voiceDropImage.setVisibility(View.VISIBLE);
            voicePullImage.setVisibility(View.GONE);
        } else if (v.getId() == R.id.voiceJoin_chatInfo) {
            if (!ClickUtils.isFastClick(true)) {
                // Join hides the banner and sends the state request again. If a call is still
                // running, msgLoadVoiceUsers opens the answer screen; otherwise it reports that
                // the call ended.
                voiceItem.setVisibility(View.GONE);
                voiceState = 1;
                //加入群语音
                requestVoiceState();
            }
        } else if (v.getId() == R.id.voiceCall_chatInfo) {
            if (!ClickUtils.isFastClick(true)) {
                ChatActivity thisAct = this;
                // Calling requires permission group 3, the same group the sound toggle asks for.
                PermissionX.init(this).permissions(PermissionUtils.getPermissionsGroup(3)).explainReasonBeforeRequest().onExplainRequestReason((request, permissions, executed) -> {

                    request.showRequestReasonDialog(new PermissionDialog(thisAct, permissions, 3));
                }).request((granted, permissions, executed) -> {
                    LogUtils.d("CXC_Chat", "onNext: " + granted);
                    if (granted) {
                        // Single chats offer a one-to-one voice call. Groups ask the server
                        // whether a call already exists, and msgLoadVoiceUsers then offers to
                        // start or join one.
                        switch (chatType) {
                            case 0: {
                                hideToolPanels();
                                new ActionSheet(this).build().addItem("语音通话", ActionSheet.ItemColor.black, which -> {
                                    Intent intent = new Intent(ChatActivity.this, VoiceSingleCallActivity.class);
                                    intent.putExtra("toUserImId", chatId);
                                    intent.putExtra("toUserName", chatName);
                                    intent.putExtra("toUserHead", avatarOther);
                                    startActivity(intent);
                                }).show();
                                break;
                            }
                            case 1: {
                                hideToolPanels();
                                voiceState = 2;
                                //创建群聊语音
                                requestVoiceState();
                                break;
                            }
                        }
                    } else {

                        ToastUtils.shortMessage(thisAct, "权限已禁止，可在设置中开启语音权限", false);
                    }
                });
            }
        }
    }

    /**
     * Handles the helper toggle and the three input panels. Checking a panel hides the keyboard
     * and unchecks the other two, which re-enters this method with isChecked false for each of
     * them.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.helper_helper_chatInfo) {
            // Showing the input bar ends question mode, so typed text goes through the normal send
            // routes.
            if (isChecked) {
                if (helperState == 3) {
                    helperState = 0;
                }
                helperItem.setVisibility(View.INVISIBLE);
                userItem.setVisibility(View.VISIBLE);
            } else {
                // Going back to the helper menu leaves feedback mode, clears the input and closes
                // the emoji and more panels. A live session (state 2) is kept.
                KeyboardUtils.hideKeyboard(this);
                if (helperState == 1) {
                    helperState = 0;
                }
                inputEdit.setText("");
                helperItem.setVisibility(View.VISIBLE);
                userItem.setVisibility(View.INVISIBLE);
                emojiCheck.setChecked(false);
                moreCheck.setChecked(false);
            }
        } else if (buttonView.getId() == R.id.more_chatInfo) {
            if (isChecked) {
                KeyboardUtils.hideKeyboard(this);
                // The panel appears 100 ms later, once the keyboard hidden on the line above has
                // started closing.
                toolMoreLayout.postDelayed(() -> toolMoreLayout.setVisibility(View.VISIBLE), 100L);
                toolEmoteLayout.setVisibility(View.GONE);
                soundCheck.setChecked(false);
                emojiCheck.setChecked(false);
            } else {
                toolMoreLayout.setVisibility(View.GONE);
                toolEmoteLayout.setVisibility(View.GONE);
            }
        } else if (buttonView.getId() == R.id.emoji_chatInfo) {
            if (isChecked) {
                KeyboardUtils.hideKeyboard(this);
                // First use inflates the stub and wires two 7-column grids: the recent grid on
                // emojiHistory and a full grid. It also hooks the delete and send keys. The
                // inflated panel is visible at once; later opens show it after a 100 ms delay.
                if (null == emojiView) {
                    // 展开ViewStub，获取根View
                    emojiView = emojiViewStub.inflate();
                    emojiPopupLayout = emojiView.findViewById(R.id.toolEmoji_view_stub_chat);
                    emojiAppBar = findViewById(R.id.appBar_view_stub_chat);
                    FrameLayout emojiDel = findViewById(R.id.inputDel_view_stub_chat);
                    // 获取展开后的布局中的子View
                    AppCompatTextView inputSend = findViewById(R.id.inputSend_view_stub_chat);
                    RecyclerView historyEmoji = findViewById(R.id.recyclerEmojiHistory_view_stub_chat);
                    RecyclerView emoji = findViewById(R.id.recyclerEmoji_view_stub_chat);
                    // 设置子View的数据、监听等业务逻辑
                    emojiAppBar.setVisibility(emojiHistory.isEmpty() ? View.GONE : View.VISIBLE);

                    GridLayoutManager layoutManager = new GridLayoutManager(this, 7, RecyclerView.VERTICAL, false);
                    emojiHistoryAdapter = new EmojiAdapter(this, emojiHistory);
                    historyEmoji.setAdapter(emojiHistoryAdapter);
                    historyEmoji.setLayoutManager(layoutManager);
                    emojiHistoryAdapter.setOnItemClickListener(this);

                    GridLayoutManager layoutManager2 = new GridLayoutManager(this, 7, RecyclerView.VERTICAL, false);
                    EmojiAdapter adapter = new EmojiAdapter(this, null);
                    emoji.setAdapter(adapter);
                    emoji.setLayoutManager(layoutManager2);
                    adapter.setOnItemClickListener(this);

                    emojiDel.setOnClickListener(this);
                    inputSend.setOnClickListener(this);
                } else {
                    emojiPopupLayout.postDelayed(() -> emojiPopupLayout.setVisibility(View.VISIBLE), 100L);
                }
                // Focus moves to the input so picked emoji go in at its cursor.
                if (!inputEdit.hasFocus()) {
                    inputEdit.requestFocus();
                    inputEdit.setSelection(inputEdit.length());
                }
                soundCheck.setChecked(false);
                moreCheck.setChecked(false);
            } else {
                // Closing syncs the recent grid with the picks made while the panel was open, then
                // hides the panel.
                if (null != emojiPopupLayout) {
                    refreshVoiceUsers();
                    emojiPopupLayout.setVisibility(View.GONE);
                }
            }
        } else if (buttonView.getId() == R.id.soundCbx_chatInfo) {
            if (isChecked) {
                KeyboardUtils.hideKeyboard(this);
                emojiCheck.setChecked(false);
                moreCheck.setChecked(false);
                // The toggle is already shown checked; if permission is refused, it is unchecked
                // again.
                ChatActivity thisAct = this;
                PermissionX.init(this).permissions(PermissionUtils.getPermissionsGroup(3)).explainReasonBeforeRequest().onExplainRequestReason((request, permissions, executed) -> {

                    request.showRequestReasonDialog(new PermissionDialog(thisAct, permissions, 3));
                }).request((granted, permissions, executed) -> {
                    LogUtils.d("CXC_Chat", "onNext: " + granted);
                    if (granted) {
                        soundButton.setVisibility(View.VISIBLE);
                        inputEdit.setVisibility(View.INVISIBLE);
                        // The box is already checked, and CompoundButton notifies listeners only
                        // on a change, so this call does not start a second permission request.
                        soundCheck.setChecked(true);
                    } else {
                        ToastUtils.shortMessage(thisAct, "权限已禁止，可在设置中开启语音权限", false);
                        soundCheck.setChecked(false);
                    }
                });
            } else {
                // Back to typing: the hold-to-talk button hides and the input gets focus with the
                // cursor at the end.
                soundButton.setVisibility(View.INVISIBLE);
                inputEdit.setVisibility(View.VISIBLE);
                inputEdit.requestFocus();
                inputEdit.setSelection(inputEdit.length());
            }
        }
    }

    /**
     * 显示聊天工具栏界面
     */
    @Override
    public void onItemLongClick(View view, int position, String uuid, String fromUser, String content, String quote, int type) {
        // Maps the long-pressed bubble to a contentType: 0 for text and quotes, 2 for custom emote
        // images, 1 for media, emoji text, shares and voice. On right-side bubbles the user is the
        // sender, so UserSession.userId is passed instead of fromUser.
        if (view.getId() == R.id.msg_textLeft_chat) {
            showMessagePopup(view, content, quote, position, uuid, 0, false, fromUser, type);
        } else if (view.getId() == R.id.msg_textRight_chat) {
            showMessagePopup(view, content, quote, position, uuid, 0, true, UserSession.userId, type);
        } else if (view.getId() == R.id.msgEmo_textLeft_chat) {
            showMessagePopup(view, content, quote, position, uuid, 1, false, fromUser, type);
        } else if (view.getId() == R.id.msgEmo_textRight_chat) {
            showMessagePopup(view, content, quote, position, uuid, 1, true, UserSession.userId, type);
        } else if (view.getId() == R.id.pic_picLeft_chat) {
            showMessagePopup(view, content, quote, position, uuid, 1, false, fromUser, type);
        } else if (view.getId() == R.id.pic_picRight_chat) {
            showMessagePopup(view, content, quote, position, uuid, 1, true, UserSession.userId, type);
        } else if (view.getId() == R.id.pic_emoLeft_chat) {
            showMessagePopup(view, content, quote, position, uuid, 2, false, fromUser, type);
        } else if (view.getId() == R.id.pic_emoRight_chat) {
            showMessagePopup(view, content, quote, position, uuid, 2, true, UserSession.userId, type);
        } else if (view.getId() == R.id.shareItem_shareLeft_chat) {
            showMessagePopup(view, content, quote, position, uuid, 1, false, fromUser, type);
        } else if (view.getId() == R.id.shareItem_shareRight_chat) {
            showMessagePopup(view, content, quote, position, uuid, 1, true, UserSession.userId, type);
        } else if (view.getId() == R.id.soundItem_soundLeft_chat) {
            showMessagePopup(view, content, quote, position, uuid, 1, false, fromUser, type);
        } else if (view.getId() == R.id.soundItem_soundRight_chat) {
            showMessagePopup(view, content, quote, position, uuid, 1, true, UserSession.userId, type);
        } else if (view.getId() == R.id.msg_quoteLeft_chat) {
            showMessagePopup(view, content, quote, position, uuid, 0, false, fromUser, type);
        } else if (view.getId() == R.id.msg_quoteRight_chat) {
            showMessagePopup(view, content, quote, position, uuid, 0, true, UserSession.userId, type);
        }
    }

    /**
     * 显示聊天消息工具栏
     */
    public final void showMessagePopup(View view, String content, String quote, int position, String uuid, int contentType, boolean isMine, String fromId, int type) {
        // MsgToolPopup receives the message data. The popup is anchored to the bubble, positioned
        // by window centre, and shown without a dimming background.
        BubbleAttachPopupView toolPopup = new MsgToolPopup(this, this, type, isMine, uuid, quote, contentType, position, content, fromId);
        toolPopup.setBubbleBgColor(getColor(R.color.pop_msg_tool_bg));
        new XPopup.Builder(this).atView(view)
                .hasShadowBg(false)
                .isViewMode(true)
                .positionByWindowCenter(true)
                .asCustom(toolPopup).show();
    }

    /**
     * Re-editing a revoked message is allowed for 2 * 60 * 1000 = 120000 ms after sendTime. A
     * message sent 90 seconds ago is restored into the input. One sent 150 seconds ago gets a
     * revoke time of now, and the list is redrawn.
     */
    @Override
    public void onRevokeEdit(int position, long sendTime, String content) {
        if ((System.currentTimeMillis() - sendTime) > 2 * 60 * 1000) {
            if (BaseUtils.isNotifyItem(messages, position)) {
                messages.get(position).setRevokeTime(System.currentTimeMillis());
            }
            messageAdapter.refreshAll();
        } else {
            Editable editable = inputEdit.getText();
            if (null != editable) {
                // In voice mode the input is hidden. Before text is appended, the helper chat
                // shows its input bar and other chats leave voice mode.
                if (inputEdit.getVisibility() == View.INVISIBLE) {
                    if (TextUtils.equals(chatId, "MANAGER0")) {
                        helperCheck.setChecked(true);
                    } else {
                        hideSoundAndEmoji();
                    }
                }

                // Appends content to what is already typed. In groups with known members, each @id
                // becomes @name with a CustomIdSpan, so it is deleted and sent as a unit. offset
                // tracks the length change. For "hi @APP12 and @APP7" with names Ann and Bo, the
                // first match, 3 to 9, becomes "@Ann" and offset goes to -2. The second match, 14
                // to 19, is therefore replaced at 12 to 17, and offset becomes -4.
                if (content.contains("@") && !groupUsers.isEmpty()) {
                    // 创建正则表达式匹配@和ID（这里假设ID是[A-Z]+\d的格式）
                    Pattern pattern = Pattern.compile("@([A-Z]+\\d+)");
                    Matcher matcher = pattern.matcher(content);
                    SpannableStringBuilder ssb = new SpannableStringBuilder(content);
                    int offset = 0; // 用于跟踪替换后的位置偏移
                    while (matcher.find()) {
                        String imId = matcher.group(1);
                        if (!TextUtils.isEmpty(imId)) {
                            // 获取ID对应的姓名
                            UserGroupBean bean = groupUsers.get(imId);
                            if (bean != null) {
                                String name = "@" + bean.getName();
                                // 计算在替换后的文本中的位置
                                int adjustedStart = matcher.start() + offset;
                                int adjustedEnd = matcher.end() + offset;
                                // 确保位置有效
                                if (adjustedStart >= 0 && adjustedEnd <= ssb.length()) {
                                    // 替换文本
                                    ssb.replace(adjustedStart, adjustedEnd, name);
                                    // 更新偏移量
                                    offset += name.length() - (adjustedEnd - adjustedStart);
                                    // 添加Span标记
                                    CustomIdSpan span = new CustomIdSpan(this, imId, name, name.length());
                                    // The span stores the visible length, which deleteMentionSpan
                                    // uses as the number of characters to remove.
                                    ssb.setSpan(span, adjustedStart, adjustedStart + name.length(),
                                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }
                            }
                        }
                    }
                    // Emoji codes in the restored text become images while the mention spans are
                    // kept.
                    SpannableStringBuilder spannableStringBuilder = EmojiUtils.parseEmoJiEdit(this, ssb);
                    SpannableStringBuilder newSsb = new SpannableStringBuilder(editable);
                    newSsb.append(spannableStringBuilder);
                    inputEdit.setText(newSsb);
                    inputEdit.requestFocus();
                    inputEdit.setSelection(newSsb.length());
                } else {
                    // Content without an @, or a chat with no member map, is only parsed for
                    // emoji.
                    SpannableStringBuilder spannableStringBuilder = EmojiUtils.parseEmoJiText(false, this, content);
                    SpannableStringBuilder newSsb = new SpannableStringBuilder(editable);
                    newSsb.append(spannableStringBuilder);
                    inputEdit.setText(newSsb);
                    inputEdit.requestFocus();
                    inputEdit.setSelection(newSsb.length());
                }
            }
        }
    }

    /**
     * 将群聊文本中的@ID替换为@姓名
     *
     * @param input 原始文本
     * @return 替换后的文本
     */
    public final String replaceMentionNames(String input) {
        // 检查输入是否包含@
        if (!input.contains("@") || chatType != 1 || groupUsers.isEmpty()) {
            // There is nothing to replace outside group chats, in text without an @, or before
            // members are loaded.
            return input;
        }
        // 创建正则表达式匹配@和ID（这里假设ID是[A-Z]+\d+的格式）
        Pattern pattern = Pattern.compile("@([A-Z]+\\d+)");
        Matcher matcher = pattern.matcher(input);
        // Ids with a known member become @name; unknown ids are written back as matched.
        // quoteReplacement keeps a $ or \ in a name from being read as a group reference. For
        // "@APP12 hi" with APP12 named Ann, the result is "@Ann hi".
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            String imId = matcher.group(1);
            if (!TextUtils.isEmpty(imId)) {
                // 获取ID对应的成员
                UserGroupBean bean = groupUsers.get(imId);
                // 如果找到成员，替换ID为姓名；否则保持原样
                matcher.appendReplacement(sb, Matcher.quoteReplacement(bean != null ? ("@" + bean.getName()) : matcher.group()));
            }
        }
        matcher.appendTail(sb);
        return sb.toString();
    }

    /**
     * 刷新
     */
    @Override
    public void onRefresh() {
        // Pull-to-refresh reads the page at pageIndex from the database on a worker thread. An
        // empty page only stops the spinner, so pageIndex stays put and a later pull asks for the
        // same page.
        new Thread(() -> {
            switch (chatType) {
                case 0: {
                    List<UserMsgBean> list = AppDatabase.getInstance().msgDao().getUserMsgByUserId(pageIndex, pageSize, chatId, 0);
                    if (null == list || list.isEmpty()) {
                        runOnUiThread(() -> {
                            refreshLayout.setRefreshing(false);
                        });
                    } else {
                        // Rows are prepended on the main thread. msgLoadMore gets the count so it
                        // can advance pageIndex and keep the old top row at the top: after 15 new
                        // rows, that row sits at index 15.
                        runOnUiThread(() -> {
                            messages.addAll(0, list);
                            messageAdapter.refreshAll();
                            sendHandlerMessage(msgLoadMore, list.size());
                        });
                    }
                    break;
                }
                case 1: {
                    List<UserMsgBean> list = AppDatabase.getInstance().msgDao().getUserMsgByGroupId(pageIndex, pageSize, chatId, 1);
                    if (null == list || list.isEmpty()) {
                        runOnUiThread(() -> {
                            refreshLayout.setRefreshing(false);
                        });
                    } else {
                        runOnUiThread(() -> {
                            messages.addAll(0, list);
                            messageAdapter.refreshAll();
                            sendHandlerMessage(msgLoadMore, list.size());
                        });
                    }
                    break;
                }
            }
        }).start();
    }

    /**
     * Releases everything this screen holds, then saves the recent emoji and the draft.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Posts a SocketEvent with refresh false and empty text.
        EventBus.getDefault().post(new SocketEvent(false, ""));
        if (layoutChangeListener != null) {
            messageList.removeOnLayoutChangeListener(layoutChangeListener);
        }
        if (null != recordTimer) {
            recordTimer.cancel();
        }
        if (null != videoPlayerHelper) {
            videoPlayerHelper.release();
        }
        // Unbinds the latest connection, including one made by onSocketEvent.
        if (null != serviceConnection) {
            unbindService(serviceConnection);
        }
        if (null != helperTimer) {
            helperTimer.destroy();
        }
        if (messageAdapter != null) {
            messageAdapter.releasePlayer();
        }
        saveAppUserData();
        Editable editable = inputEdit.getText();
        // A blank or whitespace-only input clears the stored draft; any other input replaces it.
        if (null != editable && !TextUtils.isEmpty(editable.toString().trim())) {
            this.inputText = editable.toString();
            if (chatType == 1 && inputText.contains("@")) {
                // 提取所有CustomIdSpan标记
                CustomIdSpan[] spans = editable.getSpans(0, editable.length(), CustomIdSpan.class);
                // 创建一个新的SpannableStringBuilder，基于当前的editable
                SpannableStringBuilder ssb = new SpannableStringBuilder(editable);
                // 遍历所有CustomIdSpan标记
                for (CustomIdSpan span : spans) {
                    String id = span.getId();
                    // Spans are turned back into "@id " text so msgLoadInitial can rebuild them
                    // next time: "hi @Ann" with id APP12 becomes "hi @APP12 ". Span positions are
                    // read from ssb on each pass, so earlier replacements that change the length
                    // do not misplace later ones.
                    int spanStart = ssb.getSpanStart(span);
                    int spanEnd = ssb.getSpanEnd(span);
                    // 在SpannableStringBuilder中，使用ID替换对应的部分
                    if (spanStart != -1 && spanEnd != -1) {
                        ssb.replace(spanStart, spanEnd, "@" + id + " ");
                    }
                }
                draftText = ssb.toString();
            } else {
                draftText = editable.toString();
            }
            // If no conversation list entry exists, one is created with type 2, empty text and the
            // draft; otherwise only the draft and its time are updated.
            new Thread(() -> {
                if (null == AppDatabase.getInstance().msgDao().getUserListByUserId(chatId)) {
                    UserListBean bean = new UserListBean();
                    switch (chatType) {
                        case 0:
                            bean.setSingleList(2, chatId, "", false, 0, 0, 0, chatName, avatarOther);
                            break;
                        case 1:
                            bean.setGroupList(2, chatId, "", false, 0, 0, 0, chatName, avatarOther);
                            break;
                    }
                    bean.setDrafts(draftText);
                    AppDatabase.getInstance().msgDao().insertUserList(bean);

                } else {
                    AppDatabase.getInstance().msgDao().updateDraftsListByUserId(chatId, draftText, System.currentTimeMillis());
                }
            }).start();
        } else {
            new Thread(() -> {
                AppDatabase.getInstance().msgDao().updateDraftsListByUserId(chatId, "");
            }).start();
        }
    }

    /**
     * A long press on the hold-to-talk button starts recording in a full-screen popup that an
     * outside tap cannot close. onTouch ends the recording on release.
     */
    @Override
    public boolean onLongClick(View v) {
        if (v.getId() == R.id.soundBtn_chatInfo) {
            soundButton.setTextColor(ContextCompat.getColor(this, R.color.fontColor_black3));
            soundButton.setText("正在录音");
            soundPopup = new XPopup.Builder(ChatActivity.this)
                    .dismissOnTouchOutside(false)
                    .asCustom(new FullScreenPopupView(ChatActivity.this) {

                        @Override
                        public int getImplLayoutId() {
                            return R.layout.pop_sound;
                        }

                        @Override
                        public void onCreate() {
                            super.onCreate();
                            AppCompatImageView image = findViewById(R.id.image_soundPopup);
                            AppCompatTextView number = findViewById(R.id.number_soundPopup);
                            // 60 ticks, one second apart. If the count runs out while the popup is
                            // still shown, the recording is stopped and uploaded as it is.
                            recordTimer = new CountDownTimer(60, 1000L);
                            recordTimer.start(new CountDownTimer.OnTimerCallBack() {
                                @Override
                                public void onStart() {

                                }

                                @Override
                                public void onTick(int second) {
                                    number.setText(String.valueOf(second));
                                    soundDuration = 60 - second;
                                }

                                @Override
                                public void onFinish() {
                                    if (null != soundPopup && soundPopup.isShow()) {
                                        soundButton.setTextColor(ContextCompat.getColor(ChatActivity.this, R.color.fontColor_black3));
                                        soundButton.setText("按住说话");
                                        soundAnimation.stop();
                                        soundPopup.dismiss();
                                        if (null != audioRecorder) {
                                            audioRecorder.stopRecording();
                                            uploadVoice(audioRecorder.getSoundFile());
                                        }
                                    }
                                }
                            });
                            // The microphone image's background must be an AnimationDrawable, or
                            // this cast fails.
                            soundAnimation = (AnimationDrawable) image.getBackground();
                            soundAnimation.start();
                            audioRecorder = new AudioRecordUtil();
                            audioRecorder.startRecording(ChatActivity.this);
                        }
                    }).show();
        }
        // Returning true consumes the long press, so no click follows it.
        return true;
    }

    /**
     * Handles the end of a hold-to-talk gesture. On release, moving the finger up by more than 100
     * pixels cancels the recording without upload; any other release stops and uploads it. A
     * release with no recording in progress, such as a short tap, becomes a click.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.soundBtn_chatInfo) {
            // 获取触摸事件的动作
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // 获取Y轴移动的距离
                float currentY = event.getY();
                // Positive when the finger moved up: down at 800 and up at 650 give 150, which
                // cancels.
                float deltaY = touchStartY - currentY;

                // 根据滑动距离和方向执行不同的操作
                if (deltaY > 100.0F) {
                    if (deltaY > 0.0F) {
                        // 向上划，取消录音
                        if (null != soundPopup && soundPopup.isShow()) {
                            soundButton.setTextColor(ContextCompat.getColor(ChatActivity.this, R.color.fontColor_black3));
                            soundButton.setText("按住说话");
                            soundAnimation.stop();
                            soundPopup.dismiss();
                            if (null != audioRecorder) {
                                if (null != recordTimer) {
                                    recordTimer.cancel();
                                }
                                audioRecorder.stopRecording();
                            }
                        } else {
                            soundButton.performClick();
                        }
                    }
                } else {
                    if (null != soundPopup && soundPopup.isShow()) {
                        soundButton.setTextColor(ContextCompat.getColor(ChatActivity.this, R.color.fontColor_black3));
                        soundButton.setText("按住说话");
                        soundAnimation.stop();
                        soundPopup.dismiss();
                        if (null != audioRecorder) {
                            if (null != recordTimer) {
                                recordTimer.cancel();
                            }
                            audioRecorder.stopRecording();
                            uploadVoice(audioRecorder.getSoundFile());
                        }
                    } else {
                        soundButton.performClick();
                    }
                }
            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // 记录触摸开始的Y坐标
                touchStartY = event.getY();
            }
        }
        // Returning false lets the view continue its own handling, which is what detects the long
        // press.
        return false;
    }

    /**
     * Y position of the last ACTION_DOWN on the sound button, read on ACTION_UP.
     */
    public float touchStartY;

    /**
     * 显示或隐藏人工客服相关按钮
     */
    public final void showHelperButtons(boolean show) {
        // true offers the request-agent text; false shows the other text and the end-session
        // button for a live session.
        if (show) {
            customerHaveText.setVisibility(View.VISIBLE);
            customerNoneText.setVisibility(View.INVISIBLE);
            helperOverButton.setVisibility(View.GONE);
            return;
        }
        customerHaveText.setVisibility(View.INVISIBLE);
        customerNoneText.setVisibility(View.VISIBLE);
        helperOverButton.setVisibility(View.VISIBLE);
    }

    /**
     * 输入框有内容时隐藏更多按钮，切换为发送按钮布局
     */
    public final void showMoreButton() {
        // Runs once per switch: the visibility check skips it when the more button is already
        // hidden or hiding. Send takes the more button's place over the 150 ms transition, and the
        // more button hides 100 ms later. The edit box re-lays out after the constraints change.
        if (moreCheck.getVisibility() != View.INVISIBLE) {
            moreCheck.postDelayed(() -> moreCheck.setVisibility(View.INVISIBLE), 100L);
            TransitionManager.beginDelayedTransition(toolContainer, sceneTransition);
            inputBarDefaultLayout.applyTo(userItem);
            inputEdit.post(() -> inputEdit.requestLayout());
        }
    }

    /**
     * 输入框为空时显示更多按钮
     */
    public final void hideMoreButton() {
        // The reverse of showMoreButton, with the more button reappearing after 150 ms, as the
        // transition ends.
        if (moreCheck.getVisibility() != View.VISIBLE) {
            moreCheck.postDelayed(() -> moreCheck.setVisibility(View.VISIBLE), 150L);
            TransitionManager.beginDelayedTransition(toolContainer, sceneTransition);
            inputBarMoreLayout.applyTo(userItem);
        }
    }

    /**
     * 同步最近使用的表情
     */
    public final void refreshVoiceUsers() {
        // Copies pendingEmojis into emojiHistory only when they differ, then refreshes the recent
        // grid and hides its bar when empty. emojiHistoryAdapter exists by now because the emoji
        // panel is inflated before it can be closed.
        if (!emojiHistory.equals(pendingEmojis)) {
            emojiHistory.clear();
            emojiHistory.addAll(pendingEmojis);
            emojiHistoryAdapter.refresh();
            emojiAppBar.setVisibility(emojiHistory.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * 隐藏语音和表情
     */
    public final void hideSoundAndEmoji() {
        // Each setChecked(false) on a checked box re-enters onCheckedChanged, which closes that
        // panel.
        soundCheck.setChecked(false);
        emojiCheck.setChecked(false);
        moreCheck.setChecked(false);
    }

    /**
     * 隐藏工具界面
     */
    public final void hideToolPanels() {
        // Used before leaving for the gallery, camera or a call, and when the input is tapped.
        toolMoreLayout.setVisibility(View.GONE);
        toolEmoteLayout.setVisibility(View.GONE);
        hideSoundAndEmoji();
    }

    /**
     * 显示表情包界面
     */
    public final void showToolMore() {
        // Called through msgShowToolMore once loadEmojiList has filled the emote grid.
        toolMoreLayout.setVisibility(View.GONE);
        toolEmoteLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Handles taps inside message rows by view id: avatars, images and videos, shares, quote
     * jumps, and the retry buttons on failed messages.
     */
    @Override
    public void onItemClick(View v, int position, String uuid, String fromId, String content, int from, String quoteId, String quoteName, String quoteAvatar, int type) {
        if (v.getId() == R.id.head_textLeft_chat || v.getId() == R.id.head_picLeft_chat
                || v.getId() == R.id.head_emoLeft_chat || v.getId() == R.id.head_soundLeft_chat
                || v.getId() == R.id.head_shareLeft_chat || v.getId() == R.id.head_quoteLeft_chat
                || v.getId() == R.id.head_callLeft_chat) {
            // The helper has no home page, so tapping its avatar does nothing.
            if (!TextUtils.equals(fromId, "MANAGER0")) {
                NavUtils.openHomePage(ChatActivity.this, null, fromId);
            }
        } else if (v.getId() == R.id.head_textRight_chat || v.getId() == R.id.head_picRight_chat
                || v.getId() == R.id.head_emoRight_chat || v.getId() == R.id.head_soundRight_chat
                || v.getId() == R.id.head_shareRight_chat || v.getId() == R.id.head_quoteRight_chat
                || v.getId() == R.id.head_callRight_chat) {
            NavUtils.openHomePage(ChatActivity.this, null, UserSession.userId);
        } else if (v.getId() == R.id.pic_picLeft_chat || v.getId() == R.id.pic_picRight_chat) {
            if (!ClickUtils.isFastClick(true)) {
                // Types 3 and 4 are images: every image row of the conversation is read from the
                // database so the browser can swipe through them. Types 18 and 19 play as video
                // only when their URL is on the media host, so a row still holding its local path,
                // as sendVideoMessage creates it, is not played.
                if (JsonUtils.isJson(gson, content)) {
                    SocketBean.MediaMsg media = gson.fromJson(content, SocketBean.MediaMsg.class);
                    if (media != null) {
                        if (from == 3 || from == 4) {
                            // 放大查看
                            new Thread(() -> {
                                List<Integer> resourceList = Arrays.asList(4, 3);
                                List<UserMsgBean> list;
                                switch (chatType) {
                                    case 0:
                                        list = AppDatabase.getInstance().msgDao().getImageMsgByUserId(chatId, 0, resourceList);
                                        break;
                                    case 1: {
                                        list = AppDatabase.getInstance().msgDao().getImageMsgByGroupId(chatId, 1, resourceList);
                                        break;
                                    }
                                    default:
                                        list = new ArrayList<>();
                                        break;
                                }
                                if (null != list && !list.isEmpty()) {
                                    UserMsgBean bean = new UserMsgBean();
                                    bean.setUuid(uuid);
                                    // The browser opens at the tapped image, or at the first one
                                    // when its row is not found.
                                    int index = list.indexOf(bean);
                                    ArrayList<String> pictureList = new ArrayList<>();
                                    for (UserMsgBean msg : list) {
                                        if (JsonUtils.isJson(gson, msg.getMsg())) {
                                            SocketBean.MediaMsg url = gson.fromJson(msg.getMsg(), SocketBean.MediaMsg.class);
                                            if (url != null) {
                                                pictureList.add(url.getUrl());
                                            }
                                        } else {
                                            pictureList.add(msg.getMsg());
                                        }
                                    }
                                    runOnUiThread(() -> {
                                        //图片浏览
                                        Intent intent = new Intent(ChatActivity.this, ImageBrowseActivity.class);
                                        intent.putStringArrayListExtra("imagePath", pictureList);
                                        intent.putExtra("position", Math.max(index, 0));
                                        intent.putExtra("watermark", "");
                                        intent.putExtra("isWatermark", false);
                                        startActivity(intent);
                                    });

                                }
                            }).start();
                        } else if (from == 18 || from == 19) {
                            if (media.getUrl().contains(mediaHost())) {
                                showVideoPlayer(media.getUrl());
                            }
                        }
                    }
                }
            }
        } else if (v.getId() == R.id.shareItem_shareLeft_chat || v.getId() == R.id.shareItem_shareRight_chat) {
            // A share opens the shared post with this chat's id.
            if (JsonUtils.isJson(gson, content)) {
                SocketBean.ShareMsg share = gson.fromJson(content, SocketBean.ShareMsg.class);
                if (share != null) {
                    NavUtils.openPostInfo(this, null, share.getId(), share.getType(), chatId, false);
                }
            }
        } else if (v.getId() == R.id.quote_quoteLeft_chat || v.getId() == R.id.quote_quoteRight_chat) {
            if (!ClickUtils.isFastClick(true)) {
                //跳转定位
                if (BaseUtils.isNotifyItem(messages, position) && !TextUtils.isEmpty(quoteId) && type != 0) {
                    new Thread(() -> {
                        //获取定位
                        int position1 = -1;
                        switch (chatType) {
                            case 0:
                                position1 = AppDatabase.getInstance().msgDao().getPositionOfMessageSingle(chatId, 0, quoteId);
                                break;
                            case 1: {
                                // 获取目标消息在数据库中的位置（索引从0开始）
                                position1 = AppDatabase.getInstance().msgDao().getPositionOfMessageGroup(chatId, 1, quoteId);

                                break;
                            }
                            default:
                                break;
                        }
                        if (position1 != -1) {
                            // Same paging as the mention jump in onClick. A position inside the
                            // loaded rows scrolls to messages.size() - position; a farther one
                            // pages in the gap, rounded up to whole pages.
                            if (messages.size() >= position1) {
                                //消息数超过位置
                                sendHandlerMessage(msgScrollToMessage, messages.size() - position1);
                            } else {
                                // 计算需要跳过的页数：定位到目标消息所在的具体页码
                                int offset1 = position1 - this.messages.size();
                                int skipPages = offset1 % pageSize; // position % 15
                                int totalPages = offset1 / pageSize; // position / 15

                                // 处理边界情况：如果 skipPages 不为0，说明需要额外跳过一整页
                                int offset2 = skipPages == 0 ? totalPages : totalPages + 1;
                                List<UserMsgBean> list = null;
                                switch (chatType) {
                                    case 0:
                                        list = AppDatabase.getInstance().msgDao().getUserMsgByUserId(pageIndex, offset2 * pageSize, chatId, 0);
                                        break;
                                    case 1: {
                                        list = AppDatabase.getInstance().msgDao().getUserMsgByGroupId(pageIndex, offset2 * pageSize, chatId, 1);

                                        break;
                                    }
                                    default:
                                        list = new ArrayList<>();
                                        break;
                                }
                                if (list != null && !list.isEmpty()) {
                                    // 更新分页索引
                                    pageIndex += offset2;
                                    // 将查询到的消息列表添加到当前消息集合的开头（用于显示历史消息）
                                    messages.addAll(0, list);
                                    // 构造一个临时消息对象，用于通过 UUID 查找在列表中的位置
                                    UserMsgBean bean = new UserMsgBean();
                                    bean.setUuid(quoteId);
                                    // 在更新后的消息列表中重新定位目标消息的索引
                                    int index = messages.indexOf(bean);

                                    sendHandlerMessage(msgScrollToMessageAnimated, index);
                                }
                            }
                        }
                    }).start();
                }
            }
        } else if (v.getId() == R.id.fail_textRight_chat) {
            // Retry removes the failed row and sends it again through sendMessage under a new
            // uuid, then deletes the stored copy by the old uuid.
            if (BaseUtils.isNotifyItem(messages, position)) {
                messages.remove(position);
                messageAdapter.removeItem(position);
                sendMessage(from, content);
                new Thread(() -> {
                    UserMsgBean msgBean = AppDatabase.getInstance().msgDao().getUserMsgInfoByUuid(uuid);
                    if (null != msgBean) {
                        AppDatabase.getInstance().msgDao().deleteUserMsgById(msgBean);
                    }
                }).start();
            }
        } else if (v.getId() == R.id.fail_picRight_chat) {
            if (!ClickUtils.isFastClick(true)) {
                if (JsonUtils.isJson(gson, content)) {
                    SocketBean.MediaMsg media = gson.fromJson(content, SocketBean.MediaMsg.class);
                    if (media != null) {
                        // A media row whose URL is not on the media host never finished uploading
                        // and cannot be resent, so the user is told the file is damaged.
                        if (!media.getUrl().contains(mediaHost())) {
                            ToastUtils.shortMessage(this, "文件已损坏", false);
                            return;
                        }
                        if (BaseUtils.isNotifyItem(messages, position)) {
                            messages.remove(position);
                            messageAdapter.removeItem(position);
                            sendMessage(from, content);
                            new Thread(() -> {
                                UserMsgBean msgBean = AppDatabase.getInstance().msgDao().getUserMsgInfoByUuid(uuid);
                                if (null != msgBean) {
                                    AppDatabase.getInstance().msgDao().deleteUserMsgById(msgBean);
                                }
                            }).start();
                        }
                    }
                }
            }
        } else if (v.getId() == R.id.fail_soundRight_chat) {
            if (BaseUtils.isNotifyItem(messages, position)) {
                messages.remove(position);
                messageAdapter.removeItem(position);
                sendMessage(from, content);
                new Thread(() -> {
                    UserMsgBean msgBean = AppDatabase.getInstance().msgDao().getUserMsgInfoByUuid(uuid);
                    if (null != msgBean) {
                        AppDatabase.getInstance().msgDao().deleteUserMsgById(msgBean);
                    }
                }).start();
            }
        } else if (v.getId() == R.id.fail_emoRight_chat) {
            if (BaseUtils.isNotifyItem(messages, position)) {
                messages.remove(position);
                messageAdapter.removeItem(position);
                sendMessage(from, content);
                new Thread(() -> {
                    UserMsgBean msgBean = AppDatabase.getInstance().msgDao().getUserMsgInfoByUuid(uuid);
                    if (null != msgBean) {
                        AppDatabase.getInstance().msgDao().deleteUserMsgById(msgBean);
                    }
                }).start();
            }

        } else if (v.getId() == R.id.fail_shareRight_chat) {
            if (BaseUtils.isNotifyItem(messages, position)) {
                messages.remove(position);
                messageAdapter.removeItem(position);
                sendMessage(from, content);
                new Thread(() -> {
                    UserMsgBean msgBean = AppDatabase.getInstance().msgDao().getUserMsgInfoByUuid(uuid);
                    if (null != msgBean) {
                        AppDatabase.getInstance().msgDao().deleteUserMsgById(msgBean);
                    }
                }).start();
            }

        } else if (v.getId() == R.id.fail_quoteRight_chat) {
            if (BaseUtils.isNotifyItem(messages, position)) {
                messages.remove(position);
                messageAdapter.removeItem(position);
                // The quote fields are restored before sendMessage, so it builds a type 13 row and
                // sendSocketMessage finds quoteUuid.
                this.quoteUuid = quoteId;
                this.quoteAvatar = quoteAvatar;
                this.quoteType = type;
                this.quoteName = quoteName;
                sendMessage(from, content);
                new Thread(() -> {
                    UserMsgBean msgBean = AppDatabase.getInstance().msgDao().getUserMsgInfoByUuid(uuid);
                    if (null != msgBean) {
                        AppDatabase.getInstance().msgDao().deleteUserMsgById(msgBean);
                    }
                }).start();
            }

        } else if (v.getId() == R.id.fail_callRight_chat) {
            if (BaseUtils.isNotifyItem(messages, position)) {
                messages.remove(position);
                messageAdapter.removeItem(position);
                sendMessage(from, content);
                new Thread(() -> {
                    UserMsgBean msgBean = AppDatabase.getInstance().msgDao().getUserMsgInfoByUuid(uuid);
                    if (null != msgBean) {
                        AppDatabase.getInstance().msgDao().deleteUserMsgById(msgBean);
                    }
                }).start();
            }

        }
    }

    /**
     * Runs each what code on the main thread, where the adapter and views may be touched. Every
     * case returns false.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // Posted after group data has been stored through the static setters. It re-applies
            // the input bar layout for the draft, and the title and avatar, saving those to the
            // conversation list. It then applies the notice and the disabled or muted state.
            case msgRefreshHeader: {
                //更新布局
                if (!TextUtils.isEmpty(draftText)) {
                    showMoreButton();
                } else {
                    hideMoreButton();
                }
                // Title and avatar are applied only when both are non-empty.
                if (!TextUtils.isEmpty(updatedTitle) && !TextUtils.isEmpty(updatedAvatar)) {
                    titleText.setText(updatedTitle);
                    Glide.with(this.getApplicationContext())
                            .load(updatedAvatar)
                            .error(R.drawable.png_generic_head_defalts)
                            .apply(GlideOptionsUtils.CircleImageOptions())
                            .into(headImage);
                    new Thread(() -> {
                        AppDatabase.getInstance().msgDao().updateInfoUserList(chatId, updatedTitle, updatedAvatar);
                    }).start();
                }
                if (!TextUtils.isEmpty(updatedNotice)) {
                    noticeText.setText(updatedNotice);
                    UIUtils.openVisibleAnim(noticeItem, ChatActivity.this);
                }
                // A disabled group loses the input bar and the settings button. Otherwise the
                // input comes back unless voice mode is showing the hold-to-talk button.
                if (chatDisabled != 0) {
                    toolContainer.setVisibility(View.GONE);
                    setGroupImage.setVisibility(View.GONE);
                    hideSoundAndEmoji();
                } else {
                    setGroupImage.setVisibility(View.VISIBLE);
                    if (soundButton.getVisibility() == View.INVISIBLE) {
                        inputEdit.setVisibility(View.VISIBLE);
                    }
                    // A muted member with identity 2 gets a locked, centred, empty input showing
                    // the muted hint.
                    if (memberMuted != 0 && memberIdentity == 2) {
                        soundCheck.setClickable(false);
                        emojiCheck.setClickable(false);
                        moreCheck.setClickable(false);
                        inputEdit.setClickable(false);
                        inputEdit.setFocusable(false);
                        inputEdit.setFocusableInTouchMode(false);
                        inputEdit.setGravity(Gravity.CENTER);
                        inputEdit.setText("");
                        inputEdit.setHint("全员禁言中...");
                    }
                }
                if (null != messageAdapter) {
                    messageAdapter.refreshAll();
                }
                break;
            }
            // Shows the first load from loadInitialMessages. It counts the page, restores the
            // draft, builds the adapter for this chat type, and scrolls to arg1, or to the bottom
            // when arg1 is -1.
            case msgLoadInitial: {
                pageIndex++;
                titleText.setText(chatName);
                if (!TextUtils.isEmpty(draftText)) {
                    // Same @id to @name conversion as in onRevokeEdit, so a saved draft gets its
                    // mention spans back.
                    if (draftText.contains("@") && !groupUsers.isEmpty()) {
                        Pattern pattern = Pattern.compile("@([A-Z]+\\d+)");
                        Matcher matcher = pattern.matcher(draftText);
                        SpannableStringBuilder ssb = new SpannableStringBuilder(draftText);
                        int offset = 0; // 用于跟踪替换后的位置偏移
                        while (matcher.find()) {
                            String imId = matcher.group(1);
                            if (!TextUtils.isEmpty(imId)) {
                                // 获取ID对应的姓名
                                UserGroupBean bean = groupUsers.get(imId);
                                if (bean != null) {
                                    String name = "@" + bean.getName();
                                    // 计算在替换后的文本中的位置
                                    int adjustedStart = matcher.start() + offset;
                                    int adjustedEnd = matcher.end() + offset;
                                    // 确保位置有效
                                    if (adjustedStart >= 0 && adjustedEnd <= ssb.length()) {
                                        // 替换文本
                                        ssb.replace(adjustedStart, adjustedEnd, name);
                                        // 更新偏移量
                                        offset += name.length() - (adjustedEnd - adjustedStart);
                                        // 添加Span标记
                                        CustomIdSpan span = new CustomIdSpan(this, imId, name, name.length());
                                        ssb.setSpan(span, adjustedStart, adjustedStart + name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    }
                                }
                            }
                        }
                        SpannableStringBuilder spannableStringBuilder = EmojiUtils.parseEmoJiEdit(this, ssb);
                        inputEdit.setText(spannableStringBuilder);
                        inputEdit.requestFocus();
                        inputEdit.setSelection(spannableStringBuilder.length());
                    } else {
                        SpannableStringBuilder spannableStringBuilder = EmojiUtils.parseEmoJiText(false, this, draftText);
                        inputEdit.setText(spannableStringBuilder);
                        inputEdit.requestFocus();
                        inputEdit.setSelection(spannableStringBuilder.length());
                    }
                }
                if (TextUtils.isEmpty(selfAvatar)) {
                    selfAvatar = UserSession.userAvatar;
                }

                Glide.with(this.getApplicationContext())
                        .load(avatarOther)
                        .error(R.drawable.png_generic_head_defalts)
                        .apply(GlideOptionsUtils.CircleImageOptions())
                        .into(headImage);
                // Single chats pass the peer's avatar and name; groups pass the member map so each
                // row can show its sender.
                switch (chatType) {
                    case 0:
                        messageAdapter = new ChatMessageAdapter(this, messages, selfAvatar, avatarOther, chatName, UserSession.userId, false);
                        break;
                    case 1:
                        //群聊
                        messageAdapter = new ChatMessageAdapter(this, messages, selfAvatar, groupUsers, UserSession.userId, false);
                        if (remindFlag == 1) {
                            remindButton.setText("有人@了我");
                            remindButton.setVisibility(View.VISIBLE);
                        } else {
                            remindButton.setVisibility(View.GONE);
                        }
                        break;
                }
                messageList.setAdapter(messageAdapter);
                messageAdapter.setOnItemClickListener(this);
                messageAdapter.setOnItemLongClickListener(this);
                messageAdapter.setOnProblemClickListener(this);
                messageAdapter.setRevokeEditClickListener(this);
                messageAdapter.setOnUserNoneListener(this);
                messageAdapter.setOnUserInfoListener(this);
                LinearLayoutManager layoutManager = (LinearLayoutManager) messageList.getLayoutManager();
                int index = msg.arg1;
                if (null != layoutManager) {
                    // A target row is brought to the top and shaken after 500 ms, once its view
                    // has been laid out. If no view holder exists for it, no shake happens.
                    if (index == -1) {
                        // 滚动到消息列表的底部
                        layoutManager.scrollToPosition(messageAdapter.getItemCount() - 1);
                    } else {
                        // 滚动到消息列表的目标位置
                        layoutManager.smoothScrollToPosition(messageList, new RecyclerView.State(), index);
                        layoutManager.scrollToPositionWithOffset(index, 0);
                        messageList.postDelayed(() -> {
                            // 找到目标位置上的子View并获取它 RecyclerView.ViewHolder
                            RecyclerView.ViewHolder viewHolder = messageList.findViewHolderForAdapterPosition(index);
                            if (viewHolder != null) {
                                // 生成抖动动画，在Xml文件中定义
                                Animation shakeAnimation = AnimationUtils.loadAnimation(ChatActivity.this, R.anim.shake_animation);
                                View itemView = viewHolder.itemView;
                                itemView.startAnimation(shakeAnimation);
                            }
                        }, 500L);
                    }
                }
                break;
            }
            // Acts on the reply to requestVoiceState according to voiceState. With no
            // participants: 0 hides the banner, 1 reports that the call ended, and 2 offers to
            // start a call through VoiceUserInviteActivity. With participants: 0 shows the banner
            // with the count, 1 adds the user and opens VoiceGroupAnswerActivity, and 2 offers to
            // join.
            case msgLoadVoiceUsers: {
                if (null != voiceUserAdapter) {
                    if (voiceUsers.isEmpty()) {
                        switch (voiceState) {
                            case 0:
                                voiceItem.setVisibility(View.GONE);
                                voiceInfoItem.setVisibility(View.GONE);
                                voiceDropImage.setVisibility(View.VISIBLE);
                                voicePullImage.setVisibility(View.GONE);
                                break;
                            case 1: {
                                voiceState = 0;
                                voiceItem.setVisibility(View.GONE);
                                voiceInfoItem.setVisibility(View.GONE);
                                voiceDropImage.setVisibility(View.VISIBLE);
                                voicePullImage.setVisibility(View.GONE);
                                ToastUtils.shortMessage(this, "通话已结束");
                                break;
                            }
                            case 2: {
                                voiceState = 0;
                                new ActionSheet(this).build().addItem("语音通话", ActionSheet.ItemColor.black, which -> {
                                    voiceItem.setVisibility(View.GONE);
                                    voiceInfoItem.setVisibility(View.GONE);
                                    voiceDropImage.setVisibility(View.VISIBLE);
                                    voicePullImage.setVisibility(View.GONE);
                                    //跳转页面
                                    Intent intent = new Intent(ChatActivity.this, VoiceUserInviteActivity.class);
                                    intent.putExtra("groupId", chatId);
                                    startActivity(intent);
                                }).show();
                                break;
                            }
                        }
                    } else {
                        switch (voiceState) {
                            case 0:
                                // 3 participants give "3人正在语音通话".
                                voiceNumberText.setText(String.format("%s人正在语音通话", voiceUsers.size()));
                                voiceUserAdapter.refreshAll();
                                UIUtils.openVisibleAnim(voiceItem, ChatActivity.this);
                                break;
                            case 1: {
                                voiceState = 0;
                                AnswerUserBean bean = new AnswerUserBean();
                                // The user is added locally before the answer screen opens; the
                                // next result 21 rebuilds the list from the server.
                                bean.setData("APP" + UserSession.userId, UserSession.userName, UserSession.userAvatar, 0L, true);
                                voiceUsers.add(bean);
                                //跳转应答界面
                                Intent intent = new Intent(ChatActivity.this, VoiceGroupAnswerActivity.class);
                                intent.putExtra("isAnswer", true);
                                intent.putExtra("groupId", chatId);
                                intent.putParcelableArrayListExtra("dataUser", voiceUsers);
                                startActivity(intent);
                                break;
                            }
                            case 2: {
                                voiceState = 0;
                                new ActionSheet(this).build().addItem("加入群语音", ActionSheet.ItemColor.black, which -> {
                                    voiceItem.setVisibility(View.GONE);
                                    AnswerUserBean bean = new AnswerUserBean();
                                    bean.setData("APP" + UserSession.userId, UserSession.userName, UserSession.userAvatar, 0L, true);
                                    voiceUsers.add(bean);
                                    //跳转页面
                                    Intent intent = new Intent(ChatActivity.this, VoiceGroupAnswerActivity.class);
                                    intent.putExtra("isAnswer", true);
                                    intent.putExtra("groupId", chatId);
                                    intent.putParcelableArrayListExtra("dataUser", voiceUsers);
                                    startActivity(intent);
                                }).show();
                                break;
                            }
                        }
                    }
                }
                break;
            }
            // Result of a send or a helper session event. A new local row with a new uuid is built
            // for the notice text. position names the row it concerns, or is -1 when there is
            // none.
            case msgSend: {
                //处理消息更新
                //收到后移动到对应位置
                Bundle bundle = msg.getData();
                int position = bundle.getInt("position");
                String sort = bundle.getString("sort");
                String text = bundle.getString("msg");
                int type = bundle.getInt("type");
                String id = RandomUUID.randomUUID();
                UserMsgBean bean = new UserMsgBean();
                switch (type) {
                    // Type 0 marks the concerned row with state 0 and appends the notice as a type
                    // 0 message with state 0, which is stored but not sent.
                    case 0: {
                        if (BaseUtils.isNotifyItem(messages, position)) {
                            messages.get(position).setState(0);
                            messageAdapter.refreshItem(position);
                        }
                        switch (chatType) {
                            case 0:
                                bean.setSingleMsg(0, chatId, id, sort, 0, text);
                                break;
                            case 1: {
                                bean.setGroupMsg(0, chatId, null, id, sort, 0, text);
                                break;
                            }
                        }
                        messages.add(bean);
                        messageAdapter.appendItems(1);
                        messageList.scrollToPosition(messages.size() - 1);
                        new Thread(() -> {
                            AppDatabase.getInstance().msgDao().insertUserMsg(bean);
                        }).start();
                        break;
                    }
                    // Type 1 does the same but marks the concerned row with state 1, as
                    // msgSendFailed does.
                    case 1: {
                        if (BaseUtils.isNotifyItem(messages, position)) {
                            messages.get(position).setState(1);
                            messageAdapter.refreshItem(position);
                        }
                        switch (chatType) {
                            case 0:
                                bean.setSingleMsg(0, chatId, id, sort, 0, text);
                                break;
                            case 1: {
                                bean.setGroupMsg(0, chatId, null, id, sort, 0, text);
                                break;
                            }
                        }
                        messages.add(bean);
                        messageAdapter.appendItems(1);
                        messageList.scrollToPosition(messages.size() - 1);
                        new Thread(() -> {
                            AppDatabase.getInstance().msgDao().insertUserMsg(bean);
                        }).start();
                        break;
                    }
                    // Session ended: back to idle, the timer is destroyed and the request-agent
                    // text comes back.
                    case 410: {
                        //结束聊天
                        helperState = 0;
                        helperTimer.destroy();
                        showHelperButtons(true);
                        bean.setSingleMsg(0, chatId, id, sort, 0, text);
                        messages.add(bean);
                        messageAdapter.appendItems(1);
                        messageList.scrollToPosition(messages.size() - 1);
                        new Thread(() -> {
                            AppDatabase.getInstance().msgDao().insertUserMsg(bean);
                        }).start();
                        break;
                    }
                    // Session created: live mode starts with a 300000 ms (five-minute) timer.
                    // msgStatusUpdate resets it on each acknowledged send, and onHelperFinish ends
                    // the session when it expires.
                    case 409: {
                        //统计在线时间，要求回复消息
                        helperState = 2;
                        helperItem.setVisibility(View.INVISIBLE);
                        userItem.setVisibility(View.VISIBLE);
                        helperCheck.setChecked(true);
                        showHelperButtons(false);
                        //会话计时5分钟
                        if (null != helperTimer) {
                            helperTimer.destroy();
                        }
                        helperTimer = new BackgroundCountDownTimer(300000L, ChatActivity.this);
                        bean.setSingleMsg(0, chatId, id, sort, 0, text);
                        messages.add(bean);
                        messageAdapter.appendItems(1);
                        messageList.scrollToPosition(messages.size() - 1);
                        new Thread(() -> {
                            AppDatabase.getInstance().msgDao().insertUserMsg(bean);
                        }).start();
                        break;
                    }
                    // Reply to requestSessionState; sort holds the remaining session seconds. A
                    // positive value resumes live mode, so 90 gives a 90000 ms timer, and 0 or
                    // less returns to idle. An empty sort changes nothing.
                    case 114: {
                        if (!TextUtils.isEmpty(sort)) {
                            long expireTime = Long.parseLong(sort);
                            if (expireTime > 0) {
                                //统计在线时间，要求回复消息
                                helperState = 2;
                                helperItem.setVisibility(View.INVISIBLE);
                                userItem.setVisibility(View.VISIBLE);
                                helperCheck.setChecked(true);
                                showHelperButtons(false);
                                if (null != helperTimer) {
                                    helperTimer.destroy();
                                }
                                helperTimer = new BackgroundCountDownTimer(expireTime * 1000L, ChatActivity.this);
                            } else {
                                helperState = 0;
                                showHelperButtons(true);
                            }
                        }
                        break;
                    }

                    // Session refused: the request-agent text comes back and the reason is stored
                    // as a notice.
                    case 408:
                    case 411: {
                        //会话创建失败
                        showHelperButtons(true);
                        bean.setSingleMsg(0, chatId, id, sort, 0, text);
                        messages.add(bean);
                        messageAdapter.appendItems(1);
                        messageList.scrollToPosition(messages.size() - 1);
                        new Thread(() -> {
                            AppDatabase.getInstance().msgDao().insertUserMsg(bean);
                        }).start();
                        break;
                    }
                }
                break;
            }
            // The service listener already added the row. Here the adapter is told, the list is
            // scrolled, and the unread count is reset because the message is on screen.
            case msgScrollBottom: {
                messageAdapter.appendItems(1);
                messageList.scrollToPosition(messages.size() - 1);
                new Thread(() -> {
                    AppDatabase.getInstance().msgDao().updateUnReadUserList(chatId, 0);
                }).start();
                break;
            }
            // arg1 is the failed row, or the last row when sendSocketMessage posted it.
            case msgSendFailed: {
                int position = msg.arg1;
                //处理消息失败
                if (BaseUtils.isNotifyItem(messages, position)) {
                    messages.get(position).setState(1);
                    messageAdapter.refreshItem(position);
                }
                break;
            }
            // Marks the row sent and swaps its local uuid for the server id, so later revocations,
            // which carry that id, find it. In a live session each acknowledged send restarts the
            // session timer.
            case msgStatusUpdate: {
                // 消息发送成功，更新状态和服务端id
                Bundle bundle = msg.getData();
                int position = bundle.getInt("position");
                String id = bundle.getString("serverId");
                if (BaseUtils.isNotifyItem(messages, position)) {
                    messages.get(position).setState(0);
                    if (!TextUtils.isEmpty(id)) {
                        messages.get(position).setUuid(id);
                    }
                    messageAdapter.refreshItem(position);
                }
                if (helperState == 2) {
                    helperTimer.reset();
                }
                break;
            }
            // An image upload has finished; its URL and size are sent as a type 4 message.
            case msgMediaSent: {
                //发送图文
                Bundle bundle = msg.getData();
                String url = bundle.getString("msg");
                int width = bundle.getInt("width");
                int height = bundle.getInt("height");
                SocketBean.MediaMsg media = new SocketBean.MediaMsg(url, width, height);
                sendMessage(4, gson.toJson(media));
                break;
            }
            case msgSoundSent: {
                //发送语音
                Bundle bundle = msg.getData();
                String url = bundle.getString("msg");
                // The duration is at least 1 second, so a recording stopped before the first tick
                // is still sent with a length.
                SocketBean.SoundMsg media = new SocketBean.SoundMsg(url, soundDuration > 0 ? soundDuration : 1);
                sendMessage(8, gson.toJson(media));
                break;
            }
            case msgShowToolMore: {
                showToolMore();
                break;
            }
            // Type 0 turns a row into its revoke notice; type 1 only shows a toast.
            case msgRevoke: {
                //处理撤回状态刷新
                Bundle bundle = msg.getData();
                int position = bundle.getInt("position");
                int type = bundle.getInt("type");
                String text = bundle.getString("msg");
                switch (type) {
                    case 0: {
                        if (BaseUtils.isNotifyItem(messages, position)) {
                            // The original type and text are kept in the revoke fields before the
                            // row becomes a plain type 0 message showing text.
                            messages.get(position).setRevokeType(messages.get(position).getMsgType());
                            messages.get(position).setRevokeMsg(messages.get(position).getMsg());
                            messages.get(position).setRevokeTime(System.currentTimeMillis());
                            messages.get(position).setMsg(text);
                            messages.get(position).setMsgType(0);
                        }
                        String id = bundle.getString("uuid");
                        // Quotes of the revoked message get quoteType 0, which turns off the jump
                        // in onItemClick.
                        for (UserMsgBean data : messages) {
                            if (TextUtils.equals(data.getQuoteId(), id)) {
                                data.setQuoteType(0);
                            }
                        }
                        messageAdapter.refreshAll();
                        break;
                    }
                    case 1: {
                        if (!TextUtils.isEmpty(text)) {
                            ToastUtils.shortMessage(ChatActivity.this, text);
                        }
                        break;
                    }
                }
                break;
            }
            // Used when the target is already loaded: scrolls it to the top and shakes it after
            // 500 ms.
            case msgScrollToMessage: {
                if (null != messageAdapter) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) messageList.getLayoutManager();
                    int index = msg.arg1;
                    if (null != layoutManager && index != -1) {
                        // 滚动到消息列表的目标位置
                        layoutManager.scrollToPositionWithOffset(index, 0);
                        messageList.postDelayed(() -> {
                            // 找到目标位置上的子View并获取它 RecyclerView.ViewHolder
                            RecyclerView.ViewHolder viewHolder = messageList.findViewHolderForAdapterPosition(index);
                            if (viewHolder != null) {
                                // 生成抖动动画，在Xml文件中定义
                                Animation shakeAnimation = AnimationUtils.loadAnimation(ChatActivity.this, R.anim.shake_animation);
                                View itemView = viewHolder.itemView;
                                itemView.startAnimation(shakeAnimation);
                            }
                        }, 500L);
                    }
                }
                break;
            }
            // Used after rows were prepended off the main thread, so the adapter is fully
            // refreshed before scrolling.
            case msgScrollToMessageAnimated: {
                if (null != messageAdapter) {
                    messageAdapter.refreshAll();
                    int index = msg.arg1;
                    LinearLayoutManager layoutManager = (LinearLayoutManager) messageList.getLayoutManager();
                    if (null != layoutManager && index != -1) {
                        // 滚动到消息列表的目标位置
                        layoutManager.smoothScrollToPosition(messageList, new RecyclerView.State(), index);
                        layoutManager.scrollToPositionWithOffset(index, 0);
                        messageList.postDelayed(() -> {
                            // 找到目标位置上的子View并获取它 RecyclerView.ViewHolder
                            RecyclerView.ViewHolder viewHolder = messageList.findViewHolderForAdapterPosition(index);
                            if (viewHolder != null) {
                                // 生成抖动动画，在Xml文件中定义
                                Animation shakeAnimation = AnimationUtils.loadAnimation(ChatActivity.this, R.anim.shake_animation);
                                View itemView = viewHolder.itemView;
                                itemView.startAnimation(shakeAnimation);
                            }
                        }, 500L);
                    }
                }
                break;
            }
            // Posted by loadUserInfo. Shows the new name and stores name and avatar in the
            // conversation list.
            case msgUpdateTitle: {
                titleText.setText(chatName);
                new Thread(() -> {
                    AppDatabase.getInstance().msgDao().updateInfoUserList(chatId, chatName, avatarOther);
                }).start();
                break;
            }
            case msgRefreshList: {
                if (null != messageAdapter) {
                    messageAdapter.refreshAll();
                }
                break;
            }
            // Posted by onRefresh with the number of rows prepended. Scrolling to that index keeps
            // the row that was at the top before the load at the top.
            case msgLoadMore: {
                pageIndex++;
                refreshLayout.setRefreshing(false);
                messageAdapter.refreshAll();
                messageList.scrollToPosition(msg.arg1);
                LinearLayoutManager layoutManager = (LinearLayoutManager) messageList.getLayoutManager();
                if (null != layoutManager) {
                    layoutManager.scrollToPositionWithOffset(msg.arg1, 0);
                }
                break;
            }
            // Posted by reloadMessages once the list is reloaded. It counts the first page and
            // scrolls to the bottom, then sends any pending text with its type, such as 17 from a
            // socket event.
            case msgLoadHistory: {
                if (null != messageAdapter) {
                    pageIndex++;
                    messageAdapter.refreshAll();
                    LinearLayoutManager layoutManager = (LinearLayoutManager) messageList.getLayoutManager();
                    if (null != layoutManager) {
                        // 滚动到消息列表的底部
                        layoutManager.scrollToPosition(messageAdapter.getItemCount() - 1);
                    }
                    //可以发送消息了
                    Bundle bundle = msg.getData();
                    int type = bundle.getInt("type");
                    String text = bundle.getString("msg");
                    if (!TextUtils.isEmpty(text)) {
                        sendMessage(type, text);
                    }
                }
                break;
            }
        }
        return false;
    }

    /**
     * 暂停视频播放
     */
    @Override
    public void onPause() {
        // Playback pauses before the activity does.
        if (null != videoPlayerHelper) {
            videoPlayerHelper.onPause(true);
        }
        super.onPause();
    }

    /**
     * 监听屏幕的旋转
     *
     * @param newConfig newConfig
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Rotation is passed to the video player when one exists.
        super.onConfigurationChanged(newConfig);

        if (videoPlayerHelper != null) {
            videoPlayerHelper.onConfigurationChanged(newConfig);
        }
    }

    /**
     * Fetches the peer's profile by userId and posts msgUpdateTitle with the photo and user name.
     * Other codes and malformed replies leave the old values.
     */
    private void loadUserInfo() {
        RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
        Map<String, Object> map = new HashMap<>();
        map.put("ydUserId", userId);
        RequestHelper.post(this, holder, map, ServerUrls.queryHomepageUrl, "CXC_Chat");
        holder.callback = new BaseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.optInt("code");
                    if (code == 200) {
                        JSONObject content = jsonObject.optJSONObject("content");
                        if (content != null) {
                            JSONObject data = content.optJSONObject("data");
                            if (data != null) {
                                avatarOther = data.optString("photo");
                                chatName = data.optString("userName");
                                handler.sendEmptyMessage(msgUpdateTitle);
                            }
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.e("CXC_Chat", "JSONException: " + e.getMessage());
                }
            }

            @Override
            public void onFinish() {

            }
        };
    }

    /**
     * Reloads the user's emotes. On code 200 the list is replaced and msgShowToolMore shows the
     * emote panel; other codes change nothing.
     */
    public final void loadEmojiList() {
        RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
        Map<String, Object> map = new HashMap<>();
        RequestHelper.post(this, holder, map, ServerUrls.chatEmoticonSelectUrl, "CXC_Chat");
        holder.callback = new BaseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.optInt("code");
                    if (code == 200) {
                        // The list is cleared before content is checked, so a 200 reply without
                        // content empties it without showing the panel.
                        emoteList.clear();
                        JSONObject content = jsonObject.optJSONObject("content");
                        if (content != null) {
                            JSONArray data = content.optJSONArray("data");
                            if (data != null && data.length() > 0) {
                                for (int i = 0; i < data.length(); i++) {
                                    emoteList.add(data.optJSONObject(i).optString("url"));
                                }
                            }
                            emoteAdapter.refresh();
                            // 显示表情包界面
                            handler.sendEmptyMessage(msgShowToolMore);
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.e("CXC_Chat", "JSONException: " + e.getMessage());
                }
            }

            @Override
            public void onFinish() {

            }
        };
    }

    /**
     * Adds one emote by URL. The server takes a list, so the URL is wrapped as a one-element
     * urlList. On success it is put first in the local list instead of reloading.
     */
    public final void addEmojiUrl(String url) {
        RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
        Map<String, Object> map = new HashMap<>();
        List<Map<String, String>> list = new ArrayList<>();
        Map<String, String> sub = new HashMap<>();
        sub.put("url", url);
        list.add(sub);
        map.put("urlList", list);
        RequestHelper.post(this, holder, map, ServerUrls.chatEmoticonInsertUrl, "CXC_Chat");
        holder.callback = new BaseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.optInt("code");
                    String message = jsonObject.optString("message");
                    if (code == 200) {
                        ToastUtils.shortMessage(ChatActivity.this, "添加成功", true);
                        emoteList.add(0, url);
                        emoteAdapter.refresh();
                    } else {
                        ToastUtils.shortMessage(ChatActivity.this, message, false);
                    }
                } catch (JSONException e) {
                    LogUtils.e("CXC_Chat", "JSONException: " + e.getMessage());
                }
            }

            @Override
            public void onFinish() {

            }
        };
    }

    /**
     * Tapping an emote sends its URL as a type 6 message.
     */
    @Override
    public void onEmoteSelected(View v, int position, String url) {
        sendMessage(6, url);
    }

    /**
     * 向小助手发送会话状态请求
     */
    private void requestSessionState() {
        // Type 113 asks the helper for the session state; the reply is result 114.
        String id = RandomUUID.randomUUID();
        SocketBean<String> bean = new SocketBean<>();
        bean.setId(id);
        bean.setType(113);
        String message = gson.toJson(bean);
        if (null != grayService) {
            grayService.send2(message);
        }
    }

    /**
     * 请求语音通信状态
     */
    public final void requestVoiceState() {
        // Sends a group_get request for this group over the socket 500 ms later, on the main
        // thread. If the service is still not bound by then, nothing is sent. The reply comes back
        // as result 21.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            try {
                JSONObject object = new JSONObject();
                object.put("type", "group_get");
                object.put("ids", "");
                JSONObject content = new JSONObject();
                content.put("msg", object);
                content.put("destid", chatId);
                content.put("type", 21);
                content.put("id", RandomUUID.randomUUID());
                if (null != grayService) {
                    grayService.send2(content.toString());
                }
            } catch (JSONException e) {
                LogUtils.e("CXC_Chat", "JSONException: " + e.getMessage());
            }
        }, 500L);
    }

    /**
     * 发送消息，根据类型
     */
    public void sendMessage(int type, String text) {
        // Adds the row at once with state 2, stores it and sends it. Helper chats depend on
        // helperState. Question mode (3) stores the row with state 0 and sends nothing. Feedback
        // mode (1) sends text and images to the appeal endpoint. Other modes use the socket.
        // Single and group chats always use the socket, and type 13 rows carry the current quote
        // fields.
        if (chatType == 0) {
            if (TextUtils.equals(chatId, "MANAGER0")) {
                String tempId = RandomUUID.randomUUID();
                String sort = TimeFormatUtils.getInstance().getSort();
                UserMsgBean bean = new UserMsgBean();
                if (helperState != 3) {
                    if (type == 13) {
                        bean.setSingleMsg(type, chatId, tempId, sort, 2, text, quoteUuid, quoteName, quoteAvatar, quoteType);
                    } else {
                        bean.setSingleMsg(type, chatId, tempId, sort, 2, text);
                    }
                } else {
                    bean.setSingleMsg(type, chatId, tempId, sort, 0, text);
                }
                messages.add(bean);
                messageAdapter.appendItems(1);
                messageList.scrollToPosition(messages.size() - 1);
                // The conversation list entry is created or updated with this message as its
                // latest. The stored row then gets state 1, the value msgSendFailed gives; only
                // the row in memory holds 2 until a result arrives.
                new Thread(() -> {
                    AppDatabase.getInstance().msgDao().insertUserMsg(bean);
                    if (null == AppDatabase.getInstance().msgDao().getUserListByUserId(chatId)) {
                        UserListBean list = new UserListBean();
                        list.setSingleList(type, chatId, text, false, 0, 0, 0, chatName, avatarOther);
                        AppDatabase.getInstance().msgDao().insertUserList(list);
                    } else {
                        AppDatabase.getInstance().msgDao().updateMainUserList(chatId, text, type, "", System.currentTimeMillis(), 0);
                    }
                    if (helperState != 3) {
                        AppDatabase.getInstance().msgDao().updateStateUserMsg(tempId, 1);
                    }
                }).start();
                switch (helperState) {
                    case 1: {
                        inputEdit.setText("");
                        // In feedback mode, text (2) and image (4) go to the appeal endpoint and
                        // not the socket. FeedbackSendCallback receives the local id and sort.
                        if (type == 2 || type == 4) {
                            RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
                            Map<String, Object> map = new HashMap<>();
                            switch (type) {
                                case 2:
                                    map.put("reason", text);
                                    break;
                                case 4:
                                    // The media JSON supplies the uploaded image's URL; text that
                                    // is not JSON adds neither reason nor URL.
                                    if (JsonUtils.isJson(gson, text)) {
                                        SocketBean.MediaMsg media = gson.fromJson(text, SocketBean.MediaMsg.class);
                                        map.put("reason", "图片反馈");
                                        map.put("imgUrl", media.getUrl());
                                    }
                                    break;
                            }
                            RequestHelper.post(this, holder, map, ServerUrls.contactAppealUrl, "CXC_Chat");
                            holder.callback = new FeedbackSendCallback(this, tempId, sort);
                        } else {
                            //socket提交
                            sendSocketMessage(type, tempId, text);
                        }
                        break;
                    }
                    case 0:
                    case 2: {
                        //socket提交
                        sendSocketMessage(type, tempId, text);
                        break;
                    }
                }
            } else {
                // Single chats take the same steps without the helper modes.
                String id = RandomUUID.randomUUID();
                String sort = TimeFormatUtils.getInstance().getSort();
                UserMsgBean bean = new UserMsgBean();
                if (type == 13) {
                    bean.setSingleMsg(type, chatId, id, sort, 2, text, quoteUuid, quoteName, quoteAvatar, quoteType);
                } else {
                    bean.setSingleMsg(type, chatId, id, sort, 2, text);
                }
                messages.add(bean);
                messageAdapter.appendItems(1);
                messageList.scrollToPosition(messages.size() - 1);
                new Thread(() -> {
                    AppDatabase.getInstance().msgDao().insertUserMsg(bean);
                    if (null == AppDatabase.getInstance().msgDao().getUserListByUserId(chatId)) {
                        UserListBean list = new UserListBean();
                        list.setSingleList(type, chatId, text, false, 0, 0, 0, chatName, avatarOther);
                        AppDatabase.getInstance().msgDao().insertUserList(list);
                    } else {
                        AppDatabase.getInstance().msgDao().updateMainUserList(chatId, text, type, "", System.currentTimeMillis(), 0);
                    }
                    AppDatabase.getInstance().msgDao().updateStateUserMsg(id, 1);
                }).start();
                //socket提交
                sendSocketMessage(type, id, text);
            }
        } else if (chatType == 1) {
            // Group chats build the row with setGroupMsg and no sender id; the rest is as for
            // single chats.
            String id = RandomUUID.randomUUID();
            String sort = TimeFormatUtils.getInstance().getSort();
            UserMsgBean bean = new UserMsgBean();
            if (type == 13) {
                bean.setGroupMsg(type, chatId, null, id, sort, 2, text, quoteUuid, quoteName, quoteAvatar, quoteType);
            } else {
                bean.setGroupMsg(type, chatId, null, id, sort, 2, text);
            }
            messages.add(bean);
            messageAdapter.appendItems(1);
            messageList.scrollToPosition(messages.size() - 1);
            new Thread(() -> {
                AppDatabase.getInstance().msgDao().insertUserMsg(bean);
                if (null == AppDatabase.getInstance().msgDao().getUserListByUserId(chatId)) {
                    UserListBean list = new UserListBean();
                    list.setGroupList(type, chatId, text, false, 0, 0, 0, chatName, avatarOther);
                    AppDatabase.getInstance().msgDao().insertUserList(list);
                } else {
                    AppDatabase.getInstance().msgDao().updateMainUserList(chatId, text, type, "", System.currentTimeMillis(), 0);
                }
                AppDatabase.getInstance().msgDao().updateStateUserMsg(id, 1);
            }).start();
            //socket提交
            sendSocketMessage(type, id, text);
        }
    }

    /**
     * 发送socket消息
     *
     * @param type:  类型
     * @param id:    唯一id
     * @param value: 具体内容
     */
    public final void sendSocketMessage(int type, String id, String value) {
        // Maps the local message type to the socket type: 2 text to 1, 4 image to 2, 6 emote to 5,
        // 8 voice to 3, 13 quote to 7, 10 to 6, 17 to 22, 19 video to 8. Other types send nothing.
        // When send2 returns false, the last row is marked failed, which takes the message to be
        // the last one appended.
        switch (type) {
            case 2: {
                //发送文字
                SocketBean<String> bean = new SocketBean<>();
                bean.setId(id);
                bean.setDestid(chatId);
                bean.setMsg(value);
                bean.setType(1);
                String message = gson.toJson(bean);
                if (null != grayService) {
                    // Text and type 17 clear the input before sending; media types leave it, since
                    // they do not come from the input.
                    clearInput();
                    if (!grayService.send2(message)) {
                        sendHandlerMessage(msgSendFailed, messages.size() - 1);
                    }
                }
                break;
            }
            case 4: {
                //发送图片
                SocketBean<String> bean = new SocketBean<>();
                bean.setId(id);
                bean.setDestid(chatId);
                bean.setMsg(value);
                bean.setType(2);
                String message = gson.toJson(bean);
                if (null != grayService) {
                    if (!grayService.send2(message)) {
                        sendHandlerMessage(msgSendFailed, messages.size() - 1);
                    }
                }
                break;
            }
            case 6: {
                //发送通用表情
                SocketBean<String> bean = new SocketBean<>();
                bean.setId(id);
                bean.setDestid(chatId);
                bean.setMsg(value);
                bean.setType(5);
                String message = gson.toJson(bean);
                if (null != grayService) {
                    if (!grayService.send2(message)) {
                        sendHandlerMessage(msgSendFailed, messages.size() - 1);
                    }
                }
                break;
            }
            case 8: {
                //发送音频
                SocketBean<String> bean = new SocketBean<>();
                bean.setId(id);
                bean.setDestid(chatId);
                bean.setMsg(value);
                bean.setType(3);
                String message = gson.toJson(bean);
                if (null != grayService) {
                    if (!grayService.send2(message)) {
                        sendHandlerMessage(msgSendFailed, messages.size() - 1);
                    }
                }
                break;
            }
            case 13: {
                //引用文字
                if (!TextUtils.isEmpty(quoteUuid)) {
                    // A quote is sent only when quoteUuid is set. The quote bar and fields are
                    // cleared before the send.
                    SocketBean<SocketBean.QuoteMsg> bean = new SocketBean<>();
                    bean.setId(id);
                    bean.setDestid(chatId);
                    bean.setMsg(new SocketBean.QuoteMsg(value, quoteUuid));
                    bean.setType(7);
                    String message = gson.toJson(bean);
                    if (null != grayService) {
                        quoteItem.setVisibility(View.GONE);
                        clearInput();
                        quoteUuid = "";
                        quoteName = "";
                        quoteAvatar = "";
                        quoteType = 0;
                        if (!grayService.send2(message)) {
                            sendHandlerMessage(msgSendFailed, messages.size() - 1);
                        }
                    }
                }

                break;
            }
            case 10: {
                SocketBean<String> bean = new SocketBean<>();
                bean.setId(id);
                bean.setDestid(chatId);
                bean.setMsg(value);
                bean.setType(6);
                String message = gson.toJson(bean);
                if (null != grayService) {
                    if (!grayService.send2(message)) {
                        sendHandlerMessage(msgSendFailed, messages.size() - 1);
                    }
                }
                break;
            }
            case 17: {
                SocketBean<String> bean = new SocketBean<>();
                bean.setId(id);
                bean.setDestid(chatId);
                bean.setMsg(value);
                bean.setType(22);
                String message = gson.toJson(bean);
                if (null != grayService) {
                    clearInput();
                    if (!grayService.send2(message)) {
                        sendHandlerMessage(msgSendFailed, messages.size() - 1);
                    }
                }
                break;
            }
            case 19: {
                //发送视频
                SocketBean<String> bean = new SocketBean<>();
                bean.setId(id);
                bean.setDestid(chatId);
                bean.setMsg(value);
                bean.setType(8);
                String message = gson.toJson(bean);
                if (null != grayService) {
                    if (!grayService.send2(message)) {
                        sendHandlerMessage(msgSendFailed, messages.size() - 1);
                    }
                }
                break;
            }
        }
    }

    /**
     * Keeps at most 7 recent emoji, newest first. Picking one already listed moves it to the
     * front. Picking a new one when 7 are listed drops the last, so [a..g] plus h gives [h, a..f].
     * The emoji is then inserted at the cursor.
     */
    @Override
    public void onEmojiSelected(View v, int position, String url) {
        if (pendingEmojis.contains(url)) {
            pendingEmojis.remove(url);
        } else {
            if (pendingEmojis.size() == 7) {
                pendingEmojis.remove(pendingEmojis.size() - 1);
            }
        }
        pendingEmojis.add(0, url);
        RichUtils.addEmoJiEdit(ChatActivity.this, url, inputEdit);
    }

    /**
     * 视频地址
     *
     * @param url url
     */
    public final void showVideoPlayer(String url) {
        // Inflates the player stub on first use; later calls only show it again. Each URL gets a
        // new VideoPlayerHelper.
        KeyboardUtils.hideKeyboard(this);
        if (null == videoView) {
            // 展开ViewStub，获取根View
            videoView = videoViewStub.inflate();
            // 获取展开后的布局中的子View
            AppCompatImageView close = videoView.findViewById(R.id.detailPlayerClose_view_stub_chat);
            detailPlayerItem = videoView.findViewById(R.id.detailPlayerItem_view_stub_chat);
            detailVideoPlayer = videoView.findViewById(R.id.detailPlayer_view_stub_chat);
            // 设置子View的数据、监听等业务逻辑
            close.setOnClickListener(ChatActivity.this);
        } else {
            detailPlayerItem.setVisibility(View.VISIBLE);
        }
        videoPlayerHelper = new VideoPlayerHelper(this, detailVideoPlayer, url, "", "");
        videoPlayerHelper.play(-1.0, -1);
    }

    /**
     * 清空输入框
     */
    public final void clearInput() {
        // Focus stays on the input with the cursor at 0, so typing can continue.
        inputEdit.setText("");
        inputEdit.requestFocus();
        inputEdit.setSelection(0);
    }

    /**
     * The adapter reports the ids it needs profiles for; they are passed on as an array.
     */
    @Override
    public void onUsersFound(List ids) {
        loadUsersByIds((String[]) ids.toArray(new String[0]));
    }

    public final void sendInputText() {
        Editable editable = inputEdit.getText();
        if (editable != null) {
            inputText = editable.toString();
            if (StringUtils.isNullOrTrimEmpty(inputText)) {
                ToastUtils.shortMessage(ChatActivity.this, "消息不能为空", false);
            } else {
                if (chatType == 1 && inputText.contains("@")) {
                    // 提取所有CustomIdSpan标记
                    CustomIdSpan[] spans = editable.getSpans(0, editable.length(), CustomIdSpan.class);
                    // 创建一个新的SpannableStringBuilder，基于当前的editable
                    SpannableStringBuilder ssb = new SpannableStringBuilder(editable);
                    // 遍历所有CustomIdSpan标记
                    for (CustomIdSpan span : spans) {
                        String id = span.getId();
                        int spanStart = ssb.getSpanStart(span);
                        int spanEnd = ssb.getSpanEnd(span);
                        // 在SpannableStringBuilder中，使用ID替换对应的部分
                        if (spanStart != -1 && spanEnd != -1) {
                            ssb.replace(spanStart, spanEnd, "@" + id + " ");
                        }
                    }
                    if (quoteItem.getVisibility() != View.GONE && !TextUtils.isEmpty(quoteUuid) && !TextUtils.isEmpty(quoteName)) {
                        /**
                         * 引用数据
                         */
                        sendMessage(13, ssb.toString());
                    } else {
                        sendMessage(2, ssb.toString());
                    }
                } else {
                    if (quoteItem.getVisibility() != View.GONE && !TextUtils.isEmpty(quoteUuid) && !TextUtils.isEmpty(quoteName)) {
                        /**
                         * 引用数据
                         */
                        sendMessage(13, inputText);
                    } else {
                        sendMessage(2, inputText);
                    }
                }

            }
        }

    }

    /**
     * Tapping a suggested question sends it in question mode, so it is stored locally and not sent
     * over the socket. Its answer is then fetched.
     */
    @Override
    public void onProblemClick(String question) {
        if (ClickUtils.isFastClick(true)) {
            return;
        }
        helperState = 3;
        sendMessage(2, question);
        requestQuestionAnswer(question);
    }

    /**
     * Profiles open for any user except the helper.
     */
    @Override
    public void onUserInfoClick(String userId) {
        if (!TextUtils.equals(userId, "MANAGER0")) {
            NavUtils.openHomePage(ChatActivity.this, null, userId);
        }
    }

    /**
     * 查询问题的自动回复
     */
    public final void requestQuestionAnswer(String question) {
        // Asks the server about question. One match is shown as an answer message of type 1.
        // Several matches become a type 11 message with the questions joined by the separator cxc,
        // so A, B and C give "AcxcBcxcC". Both go through sendMessage under the current
        // helperState.
        RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
        Map<String, Object> map = new HashMap<>();
        map.put("question", question);
        RequestHelper.post(this, holder, map, ServerUrls.autoChatQuestionUrl, "CXC_Chat");
        holder.callback = new BaseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.optInt("code");
                    if (code == 200) {
                        JSONArray content = jsonObject.optJSONArray("content");
                        if (null != content && content.length() > 0) {
                            if (content.length() == 1) {
                                String answer = content.optJSONObject(0).optString("answer");
                                sendMessage(1, answer);
                            } else {
                                SpannableStringBuilder builder = new SpannableStringBuilder();
                                for (int i = 0; i < content.length(); i++) {
                                    builder.append(content.optJSONObject(i).optString("question"));
                                    if (i < content.length() - 1) {
                                        builder.append("cxc");
                                    }
                                }
                                sendMessage(11, builder.toString());
                            }
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.e("CXC_Chat", "JSONException: " + e.getMessage());
                }
            }

            @Override
            public void onFinish() {

            }
        };
    }

    /**
     * 显示群成员选择弹框，无成员数据时先请求
     */
    public final void showGroupMembers() {
        // Opens the mention popup. Members are fetched once, from the first entry of the group
        // data. A reply without members shows nothing, and the next call asks again.
        PopupBottomPaddingView memberPopup = new RemindPopup(this, this);
        if (!groupMembers.isEmpty()) {
            new XPopup.Builder(this).maxHeight(BaseUtils.dip2px(this, 500)).asCustom(memberPopup).show();
            return;
        }
        RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
        Map<String, Object> map = new HashMap<>();
        map.put("groupId", chatId);

        RequestHelper.post(this, holder, map, ServerUrls.chatGroupGetUrl, "CXC_Chat");
        holder.callback = new BaseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.optInt("code");
                    if (code == 200) {
                        JSONObject content = jsonObject.optJSONObject("content");
                        if (content != null) {
                            JSONArray data = content.optJSONArray("data");
                            if (data != null && data.length() > 0) {
                                JSONArray memberList = data.optJSONObject(0).optJSONArray("members");
                                if (memberList != null && memberList.length() > 0) {
                                    for (int i = 0; i < memberList.length(); i++) {
                                        String username = memberList.optJSONObject(i).optString("username");
                                        String imId = memberList.optJSONObject(i).optString("imId");
                                        GroupUserBean user = new GroupUserBean();
                                        user.setImId(imId);
                                        user.setUsername(username);
                                        user.setAvatar(memberList.optJSONObject(i).optString("avatar"));
                                        user.setCard(memberList.optJSONObject(i).optInt("identity"));
                                        groupMembers.add(user);
                                    }
                                    new XPopup.Builder(ChatActivity.this).maxHeight(BaseUtils.dip2px(ChatActivity.this, 500)).asCustom(memberPopup)
                                            .show();
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.e("CXC_Chat", "JSONException: " + e.getMessage());
                }
            }

            @Override
            public void onFinish() {

            }
        };
    }

    /**
     * 保存最近使用的表情
     */
    public void saveAppUserData() {
        // Saves the recent emoji as one comma-joined string in app user data of type 1, updating
        // the row if it exists. An empty history is not written, so the stored list is left as it
        // was.
        if (!emojiHistory.isEmpty()) {
            String material = String.join(",", emojiHistory);
            new Thread(() -> {
                if (AppDatabase.getInstance().msgDao().getAppUserData(1) != null) {
                    AppDatabase.getInstance().msgDao().updateAppUserData(1, material);
                    return;
                }
                AppUserDataBean bean = new AppUserDataBean();
                bean.setType(1);
                bean.setMaterial(material);
                AppDatabase.getInstance().msgDao().insertAppUserData(bean);
            }).start();
        }
    }

    /**
     * 重新加载消息并滚动到底部
     */
    public final void reloadMessages(String autoMsg) {
        // Empties the list and reloads the first page on a worker thread, then posts
        // msgLoadHistory. A non-empty autoMsg goes along as a type 17 message, sent once the list
        // is shown.
        new Thread(() -> {
            messages.clear();
            pageIndex = 1;
            // 将该聊天记录的未读置0
            AppDatabase.getInstance().msgDao().updateUnReadUserList(chatId, 0);
            switch (chatType) {
                case 0:
                    messages.addAll(AppDatabase.getInstance().msgDao().getUserMsgByUserId(pageIndex, pageSize, chatId, 0));
                    break;
                case 1:
                    messages.addAll(AppDatabase.getInstance().msgDao().getUserMsgByGroupId(pageIndex, pageSize, chatId, 1));
                    break;
                default:
                    break;
            }
            if (TextUtils.isEmpty(autoMsg)) {
                sendHandlerMessage(msgLoadHistory, 0);
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("msg", autoMsg);
                bundle.putInt("type", 17);
                sendHandlerBundle(bundle, msgLoadHistory);
            }
        }).start();

    }

    /**
     * Event type 0 closes this screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSingleEvent(SingleEvent event) {
        if (event.getType() == 0) {
            finish();
        }
    }

    /**
     * Priority 1 with POSTING delivery lets this subscriber cancel the event, which EventBus
     * allows only in that mode. Lower-priority subscribers then do not receive it.
     */
    @Subscribe(priority = 1, threadMode = ThreadMode.POSTING)
    public void onSocketEvent(SocketEvent event) {
        EventBus.getDefault().cancelEventDelivery(event);
        // The new binding is made before the old one is released, so between the two steps the
        // service always keeps a BIND_AUTO_CREATE binding.
        GrayServiceConnection previous = serviceConnection;
        bindGrayService();
        if (null != previous) {
            unbindService(previous);
        }
        // A refresh event reloads the list and sends its text afterwards; otherwise non-empty text
        // is sent at once as type 17.
        if (event.isRefresh()) {
            reloadMessages(event.getMsg());
            return;
        }
        if (!TextUtils.isEmpty(event.getMsg())) {
            sendMessage(17, event.getMsg());
        }
    }

    /**
     * 发送消息中介
     *
     * @param position 位置
     */
    public final void sendHandlerMessage(int what, int position) {
        // Lets worker threads and callbacks hand work to handleMessage, with arg1 carrying an
        // index or a count.
        Message message = new Message();
        message.what = what;
        message.arg1 = position;
        handler.sendMessage(message);
    }

    /**
     * 发送消息中介
     */
    public final void sendHandlerBundle(Bundle bundle, int what) {
        // Same as sendHandlerMessage, for codes that need more than one value.
        Message message = new Message();
        message.what = what;
        message.setData(bundle);
        handler.sendMessage(message);
    }

    /**
     * Runs after setContentView, so the views it looks up exist.
     */
    public void edgeToEdge() {
        Space space = findViewById(R.id.space_chatInfo);
        applyInsetsWithAssist(R.id.edgeToEdge_chatInfo, space, true);
    }

    /**
     * Looks up the views, shows the parts that fit the chat type, and wires every listener to this
     * activity. Group chats keep the layout's defaults.
     */
    private void bindViews() {
        RecyclerView emojiList = findViewById(R.id.recyclerEmote_chatInfo);
        RecyclerView userList = findViewById(R.id.recyclerVoice_chatInfo);
        AppCompatTextView feedback = findViewById(R.id.feedback_helper_chatInfo);
        AppCompatImageView back = findViewById(R.id.back_chatInfo);
        AppCompatImageView setSingle = findViewById(R.id.setSingle_chatInfo);
        AppCompatImageView send = findViewById(R.id.send_chatInfo);
        AppCompatImageView quoteDel = findViewById(R.id.quoteDel_chatInfo);
        AppCompatTextView emoteMore = findViewById(R.id.emoteMore_chatInfo);
        AppCompatTextView voiceJoin = findViewById(R.id.voiceJoin_chatInfo);
        AppCompatImageView album = findViewById(R.id.album_chatInfo);
        AppCompatImageView camera = findViewById(R.id.camera_chatInfo);
        AppCompatImageView emoLayout = findViewById(R.id.emote_chatInfo);
        AppCompatImageView voiceLayout = findViewById(R.id.voiceCall_chatInfo);

        refreshLayout = findViewById(R.id.swipeRefresh_chatInfo);
        messageList = findViewById(R.id.recyclerMsg_chatInfo);

        headImage = findViewById(R.id.head_chatInfo);
        titleText = findViewById(R.id.title_chatInfo);
        voiceItem = findViewById(R.id.voiceItem_chatInfo);
        voiceInfoItem = findViewById(R.id.voiceInfoItem_chatInfo);
        voiceNumberText = findViewById(R.id.voiceNumber_chatInfo);
        voiceDropImage = findViewById(R.id.voiceDrop_chatInfo);
        voicePullImage = findViewById(R.id.voicePull_chatInfo);
        noticeItem = findViewById(R.id.noticeItem_chatInfo);
        noticeText = findViewById(R.id.noticeText_chatInfo);
        setGroupImage = findViewById(R.id.setGroup_chatInfo);

        toolContainer = findViewById(R.id.toolContainerItem_chatInfo);

        inputEdit = findViewById(R.id.input_chatInfo);
        quoteItem = findViewById(R.id.quoteItem_chatInfo);
        quoteText = findViewById(R.id.quoteText_chatInfo);
        helperOverButton = findViewById(R.id.helperOver_chatInfo);
        remindButton = findViewById(R.id.remindMine_chatInfo);
        soundButton = findViewById(R.id.soundBtn_chatInfo);
        helperCheck = findViewById(R.id.helper_helper_chatInfo);
        moreCheck = findViewById(R.id.more_chatInfo);
        emojiCheck = findViewById(R.id.emoji_chatInfo);
        soundCheck = findViewById(R.id.soundCbx_chatInfo);

        helperItem = findViewById(R.id.helperChatItem_chatInfo);
        userItem = findViewById(R.id.userChatItem_chatInfo);
        problemText = findViewById(R.id.problem_helper_chatInfo);
        customerHaveText = findViewById(R.id.customerHave_helper_chatInfo);
        customerNoneText = findViewById(R.id.customerNone_helper_chatInfo);

        toolMoreLayout = findViewById(R.id.toolMore_chatInfo);
        toolEmoteLayout = findViewById(R.id.toolEmote_chatInfo);

        emojiViewStub = findViewById(R.id.emojiViewStub_chatInfo);
        videoViewStub = findViewById(R.id.videoViewStub_chatInfo);
        switch (chatType) {
            case 0:
                // The helper chat shows its menu toggle and hides the call button.
                if (TextUtils.equals(chatId, "MANAGER0")) {
                    helperCheck.setVisibility(View.VISIBLE);
                    voiceLayout.setVisibility(View.INVISIBLE);
                    helperItem.setVisibility(View.VISIBLE);
                    LogUtils.d("CXC_Chat", "小助手" + chatId + "的聊天记录");
                } else {
                    // Every APP in chatId is removed, so APP123 gives 123.
                    userId = chatId.replace("APP", "");
                    soundCheck.setVisibility(View.VISIBLE);
                    setSingle.setVisibility(View.VISIBLE);
                    userItem.setVisibility(View.VISIBLE);
                    LogUtils.d("CXC_Chat", "单聊" + chatId + "的聊天记录");
                }
                break;
            case 1:
                LogUtils.d("CXC_Chat", "群聊" + chatId + "的聊天记录");
                break;
            default:
                break;
        }
        // New rows are added without animation.
        messageList.setLayoutManager(new IndexOutLinearLayoutManager(ChatActivity.this, LinearLayoutManager.VERTICAL, false));
        messageList.setItemAnimator(new NoItemAnimator());
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(this, android.R.color.holo_blue_dark));

        // Emotes are laid out in 4 columns, voice participants in a horizontal row.
        GridLayoutManager glm = new GridLayoutManager(this, 4, RecyclerView.VERTICAL, false);
        emoteAdapter = new EmoteAdapter(this, emoteList);
        emojiList.setAdapter(emoteAdapter);
        emojiList.setLayoutManager(glm);
        emoteAdapter.setOnItemClickListener(this);

        userList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        voiceUserAdapter = new FloatingWindowAdapter(this, voiceUsers);
        userList.setItemAnimator(new NoItemAnimator());
        userList.setAdapter(voiceUserAdapter);
        feedback.setOnClickListener(this);
        back.setOnClickListener(this);
        setSingle.setOnClickListener(this);
        send.setOnClickListener(this);
        quoteDel.setOnClickListener(this);
        emoteMore.setOnClickListener(this);
        voiceJoin.setOnClickListener(this);
        album.setOnClickListener(this);
        emoLayout.setOnClickListener(this);
        voiceLayout.setOnClickListener(this);
        camera.setOnClickListener(this);
        headImage.setOnClickListener(this);
        setGroupImage.setOnClickListener(this);
        voiceDropImage.setOnClickListener(this);
        voicePullImage.setOnClickListener(this);
        noticeItem.setOnClickListener(this);
        helperOverButton.setOnClickListener(this);
        remindButton.setOnClickListener(this);
        // Touch tracks the hold-to-talk gesture and long press starts the recording.
        soundButton.setOnTouchListener(this);
        soundButton.setOnLongClickListener(this);
        helperCheck.setOnCheckedChangeListener(this);
        moreCheck.setOnCheckedChangeListener(this);
        emojiCheck.setOnCheckedChangeListener(this);
        soundCheck.setOnCheckedChangeListener(this);
        problemText.setOnClickListener(this);
        customerHaveText.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);
        // 在布局发生变化时更新滚动位置
        layoutChangeListener = (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            // 监听软键盘的状态
            if (oldBottom - bottom > 150) {
                // 当软键盘弹出时，滚动到底部
                messageList.post(() -> {
                    // Runs after a layout in which the list's bottom moved up by more than 150
                    // pixels, such as the keyboard opening. The post waits for that layout, and an
                    // empty adapter skips the scroll.
                    if (messageAdapter.getItemCount() > 0) {
                        messageList.smoothScrollToPosition(messageAdapter.getItemCount() - 1);
                    }
                });
            }
        };
        messageList.addOnLayoutChangeListener(layoutChangeListener);
        ChatActivity thisAct = this;
        // Tapping the input closes all panels, and a blank input gets its cursor at 0. Returning
        // false keeps the edit box's own focus and keyboard behaviour.
        inputEdit.setOnTouchListener((v, event) -> {
            // 点击输入框时收起工具面板
            if (event.getAction() == MotionEvent.ACTION_UP) {
                hideToolPanels();
                if (null != inputEdit.getText() && TextUtils.isEmpty(inputEdit.getText().toString().trim())) {
                    inputEdit.setSelection(0);
                }
            }
            return false;
        });
        //输入框的文本改变事件
        inputEdit.addTextChangedListener(new TextWatcher() {
            // Blank input shows the more button and any text shows send. In groups, typing an @ at
            // the end opens the member popup, but deleting back to an @ does not, because the text
            // did not grow. chatType is checked first, and beforeTextChanged sets previousText for
            // groups, so previousText is set when it is read.
            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                if (StringUtils.isNullOrTrimEmpty(str)) {
                    hideMoreButton();
                    return;
                }
                showMoreButton();
                // 群聊中输入@时弹出成员选择
                if (chatType == 1 && str.length() > previousText.length() && str.endsWith("@")) {
                    KeyboardUtils.hideKeyboard(ChatActivity.this);
                    showGroupMembers();
                }
            }

            /**
             * 在群聊中过滤掉@标签的影响
             */
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // count > after means characters are being removed. The argument is the end of the
                // removed range: a backspace at 7 has start 6, count 1, after 0, giving 7.
                // suppressMentionDelete stops the setText inside deleteMentionSpan from calling it
                // again.
                if (chatType == 1) {
                    previousText = s.toString();
                    // 删除字符时检查是否落在@标签内部
                    if (count > 0 && count > after && suppressMentionDelete) {
                        suppressMentionDelete = false;
                        // 如果删除位置在@标签内部，删除整个@标签
                        deleteMentionSpan(s, start + (count - after));
                    }
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });
        // 返回事件处理
        OnBackPressedCallback mOnBackPressedCallback = new OnBackPressedCallback(true) {
            // Back closes the topmost layer first: the video's full-screen view, then the inline
            // player, then the more, emoji and emote panels, and only then the screen.
            @Override
            public void handleOnBackPressed() {
                if (videoPlayerHelper != null) {
                    videoPlayerHelper.onBackPressed();
                }
                if (com.shuyu.gsyvideoplayer.GSYVideoManager.backFromWindowFull(thisAct)) {
                    return;
                }
                //处理第一个弹出框
                if (null != detailPlayerItem && detailPlayerItem.getVisibility() == View.VISIBLE) {
                    detailPlayerItem.setVisibility(View.GONE);
                    return;
                }
                if (toolMoreLayout.getVisibility() == View.VISIBLE) {
                    toolMoreLayout.setVisibility(View.GONE);
                    hideSoundAndEmoji();
                    return;
                }
                if (null != emojiPopupLayout && emojiPopupLayout.getVisibility() == View.VISIBLE) {
                    refreshVoiceUsers();
                    emojiPopupLayout.setVisibility(View.GONE);
                    hideSoundAndEmoji();
                    return;
                }
                if (toolEmoteLayout.getVisibility() == View.VISIBLE) {
                    toolEmoteLayout.setVisibility(View.GONE);
                    hideSoundAndEmoji();
                    return;
                }
                finish();
            }
        };
        // 添加返回事件监听
        getOnBackPressedDispatcher().addCallback(this, mOnBackPressedCallback);
    }

    /**
     * 创建输入栏两种布局及切换动画
     */
    public final void setupConstraintLayouts() {
        // Two input bar layouts cloned from userItem. The default set chains the emoji button to
        // send and pins send to the right edge. The more set chains emoji to more and moves send's
        // start to the right edge, which puts send outside the bar.
        inputBarDefaultLayout = new ConstraintSet();
        inputBarDefaultLayout.clone(userItem);
        inputBarDefaultLayout.clear(R.id.emoji_chatInfo, ConstraintSet.END);
        inputBarDefaultLayout.connect(R.id.emoji_chatInfo, ConstraintSet.END, R.id.send_chatInfo, ConstraintSet.START);
        inputBarDefaultLayout.setMargin(R.id.emoji_chatInfo, ConstraintSet.END, getResources().getDimensionPixelSize(R.dimen.medium_margin));
        inputBarDefaultLayout.clear(R.id.send_chatInfo, ConstraintSet.START);
        inputBarDefaultLayout.connect(R.id.send_chatInfo, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);

        // inputBarMoreLayout constraints
        inputBarMoreLayout = new ConstraintSet();
        inputBarMoreLayout.clone(userItem);
        inputBarMoreLayout.clear(R.id.emoji_chatInfo, ConstraintSet.END);
        inputBarMoreLayout.connect(R.id.emoji_chatInfo, ConstraintSet.END, R.id.more_chatInfo, ConstraintSet.START);
        inputBarMoreLayout.setMargin(R.id.emoji_chatInfo, ConstraintSet.END, getResources().getDimensionPixelSize(R.dimen.medium_margin));
        inputBarMoreLayout.clear(R.id.send_chatInfo, ConstraintSet.END);
        inputBarMoreLayout.connect(R.id.send_chatInfo, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.END);

        // Shared by showMoreButton and hideMoreButton for the 150 ms bar change.
        sceneTransition = new androidx.transition.AutoTransition();
        sceneTransition.setDuration(150L); // 设置动画持续时间
        sceneTransition.setInterpolator(new AccelerateDecelerateInterpolator()); // 设置插值器
    }

    public Transition sceneTransition;

    /* 供消息工具栏、提醒弹窗和回调访问 */
    /** Public address of the chat bucket's objects; with -Dsemiknow.server that server, path style. */
    public static String mediaHost() {
        // Used both to build the URL of an upload and to test whether a media URL has finished
        // uploading, as onItemClick does.
        return ServerUrls.address("/indeep-0/", "https://media.oss.example/");
    }

    /**
     * From here on, accessors give popups and callbacks outside this class access to its fields
     * and methods. Several names differ from the field they hold, so check what each one returns.
     */
    public static List<UserMsgBean> getMsgList(ChatActivity activity) {
        return activity.messages;
    }

    public static ChatMessageAdapter getMsgAdapter(ChatActivity activity) {
        return activity.messageAdapter;
    }

    public static RecyclerView getMsgRecycler(ChatActivity activity) {
        return activity.messageList;
    }

    public static String getToUserId(ChatActivity activity) {
        return activity.chatId;
    }

    public static String getPeerName(ChatActivity activity) {
        return activity.chatName;
    }

    public static String getAvatar(ChatActivity activity) {
        return activity.avatarOther;
    }

    public static int getChatType(ChatActivity activity) {
        return activity.chatType;
    }

    public static int getMemberRole(ChatActivity activity) {
        return activity.memberIdentity;
    }

    public static Gson getGson(ChatActivity activity) {
        return activity.gson;
    }

    public static GrayInnerService getSocket(ChatActivity activity) {
        return activity.grayService;
    }

    /**
     * These four accessors return the same handler.
     */
    public static Handler getHandler(ChatActivity activity) {
        return activity.handler;
    }

    public static Handler getMemberHandler(ChatActivity activity) {
        return activity.handler;
    }

    public static Handler getGroupHandler(ChatActivity activity) {
        return activity.handler;
    }

    public static Handler getMembersHandler(ChatActivity activity) {
        return activity.handler;
    }

    /**
     * Let callers post what codes with an index or a Bundle.
     */
    public static void updateItemState(ChatActivity activity, int what, int position) {
        activity.sendHandlerMessage(what, position);
    }

    public static void refreshItem(ChatActivity activity, Bundle bundle, int what) {
        activity.sendHandlerBundle(bundle, what);
    }

    /**
     * Entry point for picked media, which uploadSelectedMedia uploads.
     */
    public static void handlePictureResult(ChatActivity activity, ArrayList<LocalMedia> result) {
        activity.uploadSelectedMedia(result);
    }

    public static String getCopyText(ChatActivity activity, String content) {
        return activity.replaceMentionNames(content);
    }

    public static void onEmote(ChatActivity activity, String url) {
        activity.addEmojiUrl(url);
    }

    /**
     * Returns quoteItem, the quote bar.
     */
    public static LinearLayout getMultiSelectBar(ChatActivity activity) {
        return activity.quoteItem;
    }

    /**
     * Returns helperCheck, the helper toggle.
     */
    public static AppCompatCheckBox getSelectAllBox(ChatActivity activity) {
        return activity.helperCheck;
    }

    /**
     * Focuses the input and opens the keyboard.
     */
    public static void enterMultiSelect(ChatActivity activity) {
        activity.inputEdit.requestFocus();
        KeyboardUtils.showKeyboard(activity.inputEdit);
    }

    /**
     * The quote setters fill the fields sendInputText checks; quoteItem must also be visible for a
     * quote to be sent.
     */
    public static void setQuoteMsg(ChatActivity activity, String quoteUuid) {
        activity.quoteUuid = quoteUuid;
    }

    public static int getQuoteType(ChatActivity activity) {
        return activity.quoteType;
    }

    public static void setQuoteType(ChatActivity activity, int quoteType) {
        activity.quoteType = quoteType;
    }

    // quoteName and quoteAvatar are stored as the quote's user and message (setSingleMsg).
    public static String getQuoteNick(ChatActivity activity) {
        return activity.quoteName;
    }

    public static void setQuoteSender(ChatActivity activity, String quoteName) {
        activity.quoteName = quoteName;
    }

    /**
     * getQuoteContent and setQuotePreview read and write quoteAvatar.
     */
    public static String getQuoteContent(ChatActivity activity) {
        return activity.quoteAvatar;
    }

    public static void setQuotePreview(ChatActivity activity, String quoteMsg) {
        activity.quoteAvatar = quoteMsg;
    }

    public static AppCompatTextView getQuoteText(ChatActivity activity) {
        return activity.quoteText;
    }

    public static Map<String, UserGroupBean> getGroupUsers(ChatActivity activity) {
        return activity.groupUsers;
    }

    /**
     * Same map as getGroupUsers.
     */
    public static Map<String, UserGroupBean> getMemberMap(ChatActivity activity) {
        return activity.groupUsers;
    }

    public static List<GroupUserBean> getMentionUsers(ChatActivity activity) {
        return activity.groupMembers;
    }

    public static GroupUserAdapter getMentionAdapter(ChatActivity activity) {
        return activity.relatedAdapter;
    }

    public static void setMentionAdapter(ChatActivity activity, GroupUserAdapter adapter) {
        activity.relatedAdapter = adapter;
    }

    public static FixedLineHeightEditText getInputEdit(ChatActivity activity) {
        return activity.inputEdit;
    }

    /**
     * These setters only store values; msgRefreshHeader applies them when it is posted.
     */
    public static void setGroupStatus(ChatActivity activity, int status) {
        activity.chatDisabled = status;
    }

    public static void setBanSpeak(ChatActivity activity, int banSpeak) {
        activity.memberMuted = banSpeak;
    }

    public static void setIdentity(ChatActivity activity, int identity) {
        activity.memberIdentity = identity;
    }

    public static void setGroupName(ChatActivity activity, String name) {
        activity.updatedTitle = name;
    }

    public static void setGroupAvatar(ChatActivity activity, String avatar) {
        activity.updatedAvatar = avatar;
    }

    public static void setGroupText(ChatActivity activity, String text) {
        activity.updatedNotice = text;
    }

    /**
     * Returns loadMembers.
     */
    public static boolean isGroupMode(ChatActivity activity) {
        return activity.loadMembers;
    }

    public static void setMembersLoading(ChatActivity activity, boolean loadMembers) {
        activity.loadMembers = loadMembers;
    }

    public static String[] getQuestions(ChatActivity activity) {
        return activity.questions;
    }

    public static void setQuestions(ChatActivity activity, String[] questions) {
        activity.questions = questions;
    }

    public static String[] getAnswers(ChatActivity activity) {
        return activity.answers;
    }

    public static void setAnswers(ChatActivity activity, String[] answers) {
        activity.answers = answers;
    }

    /**
     * Returns problemText, the helper's question button.
     */
    public static View getPopupParent(ChatActivity activity) {
        return activity.problemText;
    }

    /**
     * Sends the question to the answer endpoint without first showing it as a message.
     */
    public static void sendQuestion(ChatActivity activity, String question) {
        activity.requestQuestionAnswer(question);
    }
}
