package app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.BaseRequestOptions;
import com.google.gson.Gson;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.db.bean.UserGroupBean;
import com.eldenor.semiknow.db.bean.UserMsgBean;
import com.eldenor.semiknow.socket.SocketBean;
import com.eldenor.semiknow.utils.EmojiUtils;
import com.eldenor.semiknow.utils.GlideOptionsUtils;
import com.eldenor.semiknow.utils.JsonUtils;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.TimeFormatUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import app.ui.GlideHelper;
import app.ui.ImageLoader;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Uses the raw RecyclerView.Adapter type so onCreateViewHolder can return any of the nested holder
 * classes. They share no base beyond RecyclerView.ViewHolder, so binding casts the holder again
 * each time it touches a view.
 */
public class ChatMessageAdapter extends RecyclerView.Adapter {
    /**
     * Held by reference and never changed by the adapter. The owner adds, removes or edits
     * UserMsgBean entries here, then calls refreshAll, refreshItem, appendItems or removeItem so
     * the RecyclerView learns of the change.
     */
    private final List<UserMsgBean> messages;
    private final Context context;
    /**
     * Stored with the "APP" prefix already added. It can then be compared directly with the
     * prefixed IDs in message user fields, in {…} tokens of system text and in quote senders.
     */
    private final String selfId;
    /**
     * Used only by formatQuoteText for single chats: selfName labels quotes of the user's own
     * messages and otherName labels the partner's. The group constructor leaves both null.
     */
    private String selfName, otherName;
    /**
     * The partner's avatar for left rows in single chats, and for every system question row. It is
     * null after the group constructor, and loadAvatar then shows the default head.
     */
    private String leftAvatar;
    /**
     * The user's own avatar, loaded into the head view of every right-hand row whatever the chat
     * type.
     */
    private final String rightAvatar;
    /**
     * Screen width in pixels, read once; loadMediaImage makes thumbnails a quarter or a third of
     * it wide.
     */
    private final int screenWidth;
    /**
     * Voice animations recorded as running. addPlayingAnimation appends to it, clearAnimations
     * empties the whole list, and the voice click handlers stop element 0 before another clip
     * starts.
     */
    private final List<AnimationDrawable> playingAnimations;

    /**
     * Group members keyed by the full prefixed user ID. Only the group constructor sets it; it is
     * read for chat type 1 rows, system text, quote senders and @ mentions.
     */
    private Map<String, UserGroupBean> userGroups;
    /**
     * One Calendar reused by showTimeLabel to read a message's year; after each call it still
     * holds that label's time.
     */
    private final Calendar calendar;
    /**
     * Built once with the default locale and reused on every bind. SimpleDateFormat keeps internal
     * state between calls, and RecyclerView binds on the main thread, so these shared instances
     * are used from that one thread.
     */
    private final SimpleDateFormat dateFormat, timeFormat, dateTimeFormat;
    /**
     * "yyyy-MM-dd" strings that showTimeLabel matches against the start of each message's full
     * date-time string.
     */
    private final String todayDate, yesterdayDate;
    /**
     * Scratch value used only while the constructors compute todayDate and yesterdayDate.
     */
    private Date currentDate;
    /**
     * Year when the adapter was built; labels for messages from any other year include the year.
     */
    private final int currentYear;
    /**
     * Circle transform applied to every avatar load in loadAvatar.
     */
    private final BaseRequestOptions circleOptions;
    /**
     * Rounded-corner transform from GlideOptionsUtils, applied to picture and video thumbnails in
     * loadMediaImage.
     */
    private final MultiTransformation<Bitmap> cornerOptions;
    /**
     * Center-crop transform given as an optional transform on the imageLoader path, which handles
     * ".webp" URLs.
     */
    private final Transformation<Bitmap> centerCropTransform;
    /**
     * Glide request manager for the construction context, so its loads follow that context's
     * lifecycle. It serves avatars, share images, non-webp pictures and video covers.
     */
    private final RequestManager glideManager;
    /**
     * Second loader, from GlideHelper, used only for URLs that contain ".webp", in both
     * loadPicture and loadMediaImage.
     */
    private final ImageLoader imageLoader;
    /**
     * Parses JSON message bodies into SocketBean.MediaMsg, SoundMsg, ShareMsg and CallMsg during
     * binding.
     */
    private final Gson gson = new Gson();
    /**
     * The single player for voice clips, null when none is loaded. playSound creates it,
     * togglePlayback pauses and resumes it, and releasePlayer frees it.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Adapter position of the clip held by mediaPlayer, or -1 for none. A tap on the row at this
     * position toggles playback instead of restarting it.
     */
    private int playingPosition = -1;
    /**
     * Reused buffer of group member IDs found in system text but missing from userGroups. It is
     * cleared at the start of each group system message and passed to OnUsersFoundListener as the
     * same list object.
     */
    private final ArrayList<String> unknownUserIds = new ArrayList<>();
    /**
     * When true, the "重新编辑" (re-edit) link is never added to a recall notice.
     */
    private final boolean revokeEditDisabled;

    /**
     * Item click and long-press listeners are read at bind time. A null listener means no handler
     * is attached to that row's views, and setting one later only affects rows bound afterwards.
     */
    private OnItemClickListener itemClickListener;
    private OnItemLongClickListener itemLongClickListener;
    /**
     * Read when a name in system text is tapped; if it is null, the tap does nothing.
     */
    private OnUserInfoListener userInfoListener;
    /**
     * Read when a line in a system question row is tapped.
     */
    private OnProblemClickListener problemClickListener;
    /**
     * Receives the IDs of unknown group members after a group system message is rewritten.
     */
    private OnUsersFoundListener userNoneListener;
    /**
     * Called from the re-edit link on a recent recall notice.
     */
    private OnRevokeEditClickListener revokeEditClickListener;

    // 普通聊天界面
    public ChatMessageAdapter(Context context, List<UserMsgBean> messages, String rightAvatar, String leftAvatar, String otherName, String selfId, boolean revokeEditDisabled){
        // Single-chat constructor. A null list becomes a private empty list that the caller has no
        // handle to, so such an adapter shows no rows.
        if (messages != null) this.messages = messages;
        else this.messages = new ArrayList<>();
        this.context = context;
        this.leftAvatar = leftAvatar;
        this.rightAvatar = rightAvatar;
        this.otherName = otherName;
        // "我" (me) is the fixed sender label formatQuoteText uses when the user quotes their own
        // message.
        this.selfName = "我";
        // The caller passes the bare ID; adding the prefix makes it match the prefixed IDs that
        // messages carry.
        this.selfId = "APP" + selfId;
        this.revokeEditDisabled = revokeEditDisabled;
        // Read from the display metrics once, at construction.
        this.screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        this.playingAnimations = new ArrayList<>();

        // todayDate and yesterdayDate are fixed when the adapter is built and hold year, month and
        // day.
        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        currentDate = new Date(System.currentTimeMillis()); // 获取当前日期
        this.todayDate = sdf.format(currentDate);
        // 24 * 60 * 60 * 1000 = 86,400,000 ms, which fits in an int. Yesterday is exactly one day
        // before now, formatted the same way as the date part of dateTimeFormat.
        currentDate = new Date(System.currentTimeMillis() - 24 * 60 * 60 * 1000); // 获取昨天日期
        this.yesterdayDate = sdf.format(currentDate);
        // "HH:mm" is shown alone for today's messages and after "昨天" (yesterday) for yesterday's.
        this.timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        // Month and day only, used for earlier days of the current year.
        this.dateFormat = new SimpleDateFormat("MM-dd", Locale.getDefault());
        // Full date and time. It serves both as the string matched by prefix against today and
        // yesterday, and as the label for other years.
        this.dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

        this.calendar = Calendar.getInstance();
        // Taken from a fresh Calendar, so it is the year at construction time in the default time
        // zone.
        this.currentYear = calendar.get(Calendar.YEAR);

        // All image options and loaders are built once here and shared by every row, not rebuilt
        // per bind.
        this.circleOptions = GlideOptionsUtils.CircleImageOptions();
        this.cornerOptions = GlideOptionsUtils.CornerImageOptions(context);
        this.centerCropTransform = new CenterCrop();
        this.glideManager = com.bumptech.glide.Glide.with(context);
        this.imageLoader = GlideHelper.getRequestManager(context);
    }

    // 群聊聊天界面
    public ChatMessageAdapter(Context context, List<UserMsgBean> messages, String headAvatar, Map<String, UserGroupBean> userGroups, String selfId, boolean revokeEditDisabled) {
        // Group-chat constructor. It leaves leftAvatar, selfName and otherName null: left rows
        // take names and avatars from userGroups, and loadAvatar turns a null URL into the default
        // head.
        if (messages != null) this.messages = messages;
        else this.messages = new ArrayList<>();
        this.context = context;
        // Kept by reference, so members the caller later puts into the same map appear on the next
        // bind.
        this.userGroups = userGroups;
        // headAvatar becomes the right-hand avatar, the user's own.
        this.rightAvatar = headAvatar;
        this.selfId = "APP" + selfId;
        this.revokeEditDisabled = revokeEditDisabled;
        this.screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        this.playingAnimations = new ArrayList<>();

        // Today and yesterday are computed exactly as in the single-chat constructor.
        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        currentDate = new Date(System.currentTimeMillis()); // 获取当前日期
        this.todayDate = sdf.format(currentDate);
        currentDate = new Date(System.currentTimeMillis() - 24 * 60 * 60 * 1000); // 获取昨天日期
        this.yesterdayDate = sdf.format(currentDate);
        this.timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        this.dateFormat = new SimpleDateFormat("MM-dd", Locale.getDefault());
        this.dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

        this.calendar = Calendar.getInstance();
        this.currentYear = calendar.get(Calendar.YEAR);

        this.circleOptions = GlideOptionsUtils.CircleImageOptions();
        this.cornerOptions = GlideOptionsUtils.CornerImageOptions(context);
        this.centerCropTransform = new CenterCrop();
        this.glideManager = com.bumptech.glide.Glide.with(context);
        this.imageLoader = GlideHelper.getRequestManager(context);
    }

    // 设置单击监听
    public interface OnItemClickListener {
        /**
         * userId arrives without "APP". The four quote arguments are filled only from the quote
         * view of both quote rows and from the right quote row's fail icon; every other view sends
         * null and 0 for them.
         */
        void onItemClick(View view, int position, String uuid, String userId, String msg, int type, String quoteUUID, String quoteUserId, String quoteMsg, int quoteType);
    }

    // 设置长按监听
    public interface OnItemLongClickListener {
        /**
         * sort is the message's sort string from UserMsgBean; only the long-press constructor of
         * ItemEventListener fills it.
         */
        void onItemLongClick(View view, int position, String uuid, String userId, String msg, String sort, int type);
    }

    // 设置点击用户监听
    public interface OnUserInfoListener {
        /**
         * userId has had every "APP" removed.
         */
        void onUserInfoClick(String userId);
    }

    // 点击提问回调接口
    public interface OnProblemClickListener {
        /**
         * msg is the text of one question line, with the "cxc" separators removed.
         */
        void onProblemClick(String msg);
    }

    // 群里出现非本群成员回调接口
    public interface OnUsersFoundListener {
        /**
         * The list passed is the adapter's reused buffer, so its contents change when the next
         * group system message is bound.
         */
        void onUsersFound(List<String> usersIds);
    }

    // 重新编辑回调接口
    public interface OnRevokeEditClickListener {
        /**
         * sort receives the message's revokeTime and msg receives its revokeMsg.
         */
        void onRevokeEdit(int position, long sort, String msg);
    }

    /**
     * The message type number is used directly as the view type. RecyclerView therefore keeps
     * separate holder pools for types 3 and 18, and for 4 and 19, even though each pair inflates
     * the same layout.
     */
    @Override
    public int getItemViewType(int position) {
        return messages.get(position).getMsgType();
    }

    @Override
    public int getItemCount() {
        if (messages == null) return 0;
        return messages.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Layouts are inflated from the adapter's context with attachToRoot false, as RecyclerView
        // expects. Any type not listed, including 14, 15 and unknown values, gets the system
        // notice layout.
        switch (viewType) {
            case 1: // 文字信息（左）
                View itemTextLeft = LayoutInflater.from(context).inflate(R.layout.chat_session_text_left, parent, false);
                return new ChatMessageAdapter.TextLeftViewHolder(itemTextLeft);
            case 2: // 文字信息（右）
                View itemTextRight = LayoutInflater.from(context).inflate(R.layout.chat_session_text_right, parent, false);
                return new ChatMessageAdapter.TextRightViewHolder(itemTextRight);
            case 3: // 图片信息（左）
            // Video messages reuse the picture layout; loadMediaImage shows the play sign for
            // types 18 and 19.
            case 18: // 视频信息（左）
                View itemPicLeft = LayoutInflater.from(context).inflate(R.layout.chat_session_picture_left, parent, false);
                return new ChatMessageAdapter.PicLeftViewHolder(itemPicLeft);
            case 4: // 图片信息（右）
            // Same sharing on the right side: type 19 videos use the right picture holder.
            case 19: // 视频信息（右）
                View itemPicRight = LayoutInflater.from(context).inflate(R.layout.chat_session_picture_right, parent, false);
                return new ChatMessageAdapter.PicRightViewHolder(itemPicRight);
            case 5: // GIF信息（左）
                View itemEmoLeft = LayoutInflater.from(context).inflate(R.layout.chat_session_emote_left, parent, false);
                return new ChatMessageAdapter.EmoLeftViewHolder(itemEmoLeft);
            case 6: // GIF信息（右）
                View itemEmoRight = LayoutInflater.from(context).inflate(R.layout.chat_session_emote_right, parent, false);
                return new ChatMessageAdapter.EmoRightViewHolder(itemEmoRight);
            case 7: // 语音信息（左）
                View itemSoundLeft = LayoutInflater.from(context).inflate(R.layout.chat_session_sound_left, parent, false);
                return new ChatMessageAdapter.SoundLeftViewHolder(itemSoundLeft);
            case 8: // 语音信息（右）
                View itemSoundRight = LayoutInflater.from(context).inflate(R.layout.chat_session_sound_right, parent, false);
                return new ChatMessageAdapter.SoundRightViewHolder(itemSoundRight);
            case 9: // 分享信息（左）
                View itemShareLeft = LayoutInflater.from(context).inflate(R.layout.chat_session_share_left, parent, false);
                return new ChatMessageAdapter.ShareLeftViewHolder(itemShareLeft);
            case 10: // 分享信息（右）
                View itemShareRight = LayoutInflater.from(context).inflate(R.layout.chat_session_share_right, parent, false);
                return new ChatMessageAdapter.ShareRightViewHolder(itemShareRight);
            case 11: // 系统提问信息（左）
                View itemProblemLeft = LayoutInflater.from(context).inflate(R.layout.chat_session_problem_left, parent, false);
                return new ChatMessageAdapter.ProblemLeftViewHolder(itemProblemLeft);
            case 12: // 文字引用信息（左）
                View itemQuoteLeft = LayoutInflater.from(context).inflate(R.layout.chat_session_quote_left, parent, false);
                return new ChatMessageAdapter.QuoteLeftViewHolder(itemQuoteLeft);
            case 13: // 文字引用信息（右）
                View itemQuoteRight = LayoutInflater.from(context).inflate(R.layout.chat_session_quote_right, parent, false);
                return new ChatMessageAdapter.QuoteRightViewHolder(itemQuoteRight);
            case 16: // 语音通话（左）
                View itemCallLeft = LayoutInflater.from(context).inflate(R.layout.chat_session_call_left, parent, false);
                return new ChatMessageAdapter.CallLeftViewHolder(itemCallLeft);
            case 17: // 语音通话（右）
                View itemCallRight = LayoutInflater.from(context).inflate(R.layout.chat_session_call_right, parent, false);
                return new ChatMessageAdapter.CallRightViewHolder(itemCallRight);
            // Notices carry no avatar and no send state, only a time label and possibly clickable
            // text.
            default: // 系统字样、接收文件（左）等等
                View itemSystem = LayoutInflater.from(context).inflate(R.layout.chat_session_system, parent, false);
                return new ChatMessageAdapter.SystemViewHolder(itemSystem);
        }
    }

    // 回收时停止语音动画
    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        // Only this row's animation is stopped and rewound to frame 0. mediaPlayer,
        // playingPosition and playingAnimations stay as they are, so a clip keeps playing after
        // its row scrolls away.
        super.onViewRecycled(holder);
        if (holder instanceof ChatMessageAdapter.SoundRightViewHolder) {
            ChatMessageAdapter.SoundRightViewHolder soundRightHolder = (ChatMessageAdapter.SoundRightViewHolder) holder;
            if (soundRightHolder.animation != null
                    && soundRightHolder.animation.isRunning()) {
                soundRightHolder.animation.stop();
                soundRightHolder.animation.selectDrawable(0);
            }
        } else if (holder instanceof ChatMessageAdapter.SoundLeftViewHolder) {
            ChatMessageAdapter.SoundLeftViewHolder soundLeftHolder = (ChatMessageAdapter.SoundLeftViewHolder) holder;
            if (soundLeftHolder.animation != null
                    && soundLeftHolder.animation.isRunning()) {
                soundLeftHolder.animation.stop();
                soundLeftHolder.animation.selectDrawable(0);
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // A stale or out-of-range position returns without touching the holder.
        if (position < 0 || position >= messages.size()) return;
        UserMsgBean userMsg = messages.get(position);
        // 0 is a single chat and 1 a group chat; this value decides the name view, the avatar
        // source and how IDs in text are rewritten.
        int chatType = userMsg.getChatType();
        // 确保 userId 不为空，如果为空则默认为当前登录用户的ID
        String userId = TextUtils.isEmpty(userMsg.getUserId()) ? selfId : userMsg.getUserId();
        // replace removes every "APP" in the ID, not just the prefix; ItemEventListener reports
        // this bare form.
        String userRawId = userId.replace("APP","");

        // System text is rebuilt on every bind by buildMessageText, which may add clickable names
        // and a re-edit link. LinkMovementMethod lets those spans receive taps.
        if (holder instanceof SystemViewHolder) { // 系统提示信息（中）
            // 设置消息内容文本
            ((ChatMessageAdapter.SystemViewHolder) holder).getMsgView()
                    .setText(buildMessageText(position, userMsg.getMsg(), chatType, userMsg.getRevokeType(), userMsg.getRevokeMsg(), userMsg.getRevokeTime()));
            // 设置消息内容文本可点击
            ((ChatMessageAdapter.SystemViewHolder) holder).getMsgView().setMovementMethod(LinkMovementMethod.getInstance());
            // 如果时间可见则显示时间标签
            showTimeIfNeeded(((ChatMessageAdapter.SystemViewHolder) holder).getTimeView(), position);
        } else if (holder instanceof TextLeftViewHolder) { // 文字信息（左）
            // 单击头像
            if (itemClickListener != null)
                ((ChatMessageAdapter.TextLeftViewHolder) holder).getHeadView().setOnClickListener
                        (new ChatMessageAdapter.ItemEventListener(position, userMsg.getUuid(), userRawId, userMsg.getMsg(), userMsg.getMsgType()));
            // 长按消息
            if (itemLongClickListener != null)
                ((ChatMessageAdapter.TextLeftViewHolder) holder).getMsgView().setOnLongClickListener
                        (new ChatMessageAdapter.ItemEventListener(position, userMsg.getUuid(), userRawId, userMsg.getMsg(), userMsg.getSort(), userMsg.getMsgType()));
            // The emoji-only view gets the same long-press listener as the text view, because
            // either one may be the visible one.
            if (itemLongClickListener != null)
                ((ChatMessageAdapter.TextLeftViewHolder) holder).getMsgEmoView().setOnLongClickListener
                        (new ChatMessageAdapter.ItemEventListener(position, userMsg.getUuid(), userRawId, userMsg.getMsg(), userMsg.getSort(), userMsg.getMsgType()));
            // Single chats hide the name with GONE so it takes no space, and load the partner's
            // avatar.
            switch (chatType) {
                case 0: // 单聊
                    ((ChatMessageAdapter.TextLeftViewHolder) holder).getNameView().setVisibility(View.GONE);
                    // 设置头像
                    loadAvatar(((ChatMessageAdapter.TextLeftViewHolder) holder).getHeadView(), leftAvatar);
                    break;
                case 1: // 群聊
                    // The lookup uses the full prefixed ID. A sender missing from the map gets an
                    // INVISIBLE name, which keeps its space, and the default head.
                    UserGroupBean userGroup = userGroups.get(userId);
                    if (userGroup != null) {
                        ((ChatMessageAdapter.TextLeftViewHolder) holder).getNameView().setVisibility(View.VISIBLE);
                        // 设置好友昵称
                        ((ChatMessageAdapter.TextLeftViewHolder) holder).getNameView().setText(userGroup.getName());
                        // 设置头像
                        loadAvatar(((ChatMessageAdapter.TextLeftViewHolder) holder).getHeadView(), userGroup.getAvatar());
                    } else {
                        ((ChatMessageAdapter.TextLeftViewHolder) holder).getNameView().setVisibility(View.INVISIBLE);
                        // 设置头像
                        loadAvatar(((ChatMessageAdapter.TextLeftViewHolder) holder).getHeadView(), "");
                    }
                    break;
            }
            // Emoji-only text goes into its own view with parseEmoJiText(true, …), and the other
            // view is set INVISIBLE so both keep their place. Only mixed text passes through
            // replaceUserNames first.
            if (EmojiUtils.isOnlyEmo(userMsg.getMsg())) { // 判断内容是否只有表情
                ((ChatMessageAdapter.TextLeftViewHolder) holder).getMsgView().setVisibility(View.INVISIBLE);
                ((ChatMessageAdapter.TextLeftViewHolder) holder).getMsgEmoView().setVisibility(View.VISIBLE);
                ((ChatMessageAdapter.TextLeftViewHolder) holder).getMsgEmoView().setText(EmojiUtils.parseEmoJiText(true, context, userMsg.getMsg()));
            } else {
                ((ChatMessageAdapter.TextLeftViewHolder) holder).getMsgView().setVisibility(View.VISIBLE);
                ((ChatMessageAdapter.TextLeftViewHolder) holder).getMsgEmoView().setVisibility(View.INVISIBLE);
                // 设置消息内容文本
                ((ChatMessageAdapter.TextLeftViewHolder) holder).getMsgView().setText(EmojiUtils.parseEmoJiText(false, context, replaceUserNames(userMsg.getMsg(), chatType)));
            }
            // 如果时间可见则显示时间标签
            showTimeIfNeeded(((ChatMessageAdapter.TextLeftViewHolder) holder).getTimeView(), position);
        } else if (holder instanceof TextRightViewHolder) { // 文字信息（右）
            // 单击头像与消息发送失败
            if (itemClickListener != null) {
                ((ChatMessageAdapter.TextRightViewHolder) holder).getHeadView().setOnClickListener
                        (new ChatMessageAdapter.ItemEventListener(position,userMsg.getUuid(), userRawId, userMsg.getMsg(), userMsg.getMsgType()));
                ((ChatMessageAdapter.TextRightViewHolder) holder).getFailView().setOnClickListener
                        (new ChatMessageAdapter.ItemEventListener(position,userMsg.getUuid(), userRawId, userMsg.getMsg(), userMsg.getMsgType()));
            }
            // 长按消息
            if (itemLongClickListener != null) {
                ((ChatMessageAdapter.TextRightViewHolder) holder).getMsgView().setOnLongClickListener
                        (new ChatMessageAdapter.ItemEventListener(position, userMsg.getUuid(), userRawId, userMsg.getMsg(), userMsg.getSort(),  userMsg.getMsgType()));
                ((ChatMessageAdapter.TextRightViewHolder) holder).getMsgEmoView().setOnLongClickListener
                        (new ChatMessageAdapter.ItemEventListener(position, userMsg.getUuid(), userRawId, userMsg.getMsg(), userMsg.getSort(), userMsg.getMsgType()));
            }
            // The fail icon has the same click listener as the avatar, so the host tells a resend
            // tap from an avatar tap by the view it receives. States 0, 1 and 2 each show at most
            // one indicator.
            switch (userMsg.getState()) {
                case 0: // 消息发送成功
                    ((ChatMessageAdapter.TextRightViewHolder) holder).getLoadView().setVisibility(View.INVISIBLE);
                    ((ChatMessageAdapter.TextRightViewHolder) holder).getFailView().setVisibility(View.INVISIBLE);
                    break;
                case 1: // 消息发送失败
                    ((ChatMessageAdapter.TextRightViewHolder) holder).getLoadView().setVisibility(View.INVISIBLE);
                    ((ChatMessageAdapter.TextRightViewHolder) holder).getFailView().setVisibility(View.VISIBLE);
                    break;
                case 2: // 消息正在发送
                    ((ChatMessageAdapter.TextRightViewHolder) holder).getLoadView().setVisibility(View.VISIBLE);
                    ((ChatMessageAdapter.TextRightViewHolder) holder).getFailView().setVisibility(View.INVISIBLE);
                    break;
            }
            // Same split between emoji-only and mixed text as on the left text row.
            if (EmojiUtils.isOnlyEmo(userMsg.getMsg())) { // 判断内容是否只有表情
                ((ChatMessageAdapter.TextRightViewHolder) holder).getMsgView().setVisibility(View.INVISIBLE);
                ((ChatMessageAdapter.TextRightViewHolder) holder).getMsgEmoView().setVisibility(View.VISIBLE);
                ((ChatMessageAdapter.TextRightViewHolder) holder).getMsgEmoView().setText(EmojiUtils.parseEmoJiText(true, context, userMsg.getMsg()));
            } else {
                ((ChatMessageAdapter.TextRightViewHolder) holder).getMsgView().setVisibility(View.VISIBLE);
                ((ChatMessageAdapter.TextRightViewHolder) holder).getMsgEmoView().setVisibility(View.INVISIBLE);
                // 设置消息内容文本
                ((ChatMessageAdapter.TextRightViewHolder) holder).getMsgView().setText(EmojiUtils.parseEmoJiText(false, context, replaceUserNames(userMsg.getMsg(), chatType)));
            }
            // 如果时间可见则显示时间标签
            showTimeIfNeeded(((ChatMessageAdapter.TextRightViewHolder) holder).getTimeView(), position);
            // 设置头像
            loadAvatar(((ChatMessageAdapter.TextRightViewHolder) holder).getHeadView(), rightAvatar);
        } else if (holder instanceof PicLeftViewHolder) { // 图片信息（左）
            // 单击头像与图片
            if (itemClickListener != null) {
                ((ChatMessageAdapter.PicLeftViewHolder) holder).getHeadView().setOnClickListener
                        (new ChatMessageAdapter.ItemEventListener(position, userMsg.getUuid(), userRawId, userMsg.getMsg(), userMsg.getMsgType()));
                ((ChatMessageAdapter.PicLeftViewHolder) holder).getPicView().setOnClickListener
                        (new ChatMessageAdapter.ItemEventListener(position, userMsg.getUuid(), userRawId, userMsg.getMsg(), userMsg.getMsgType()));
            }
            // 长按消息
            if (itemLongClickListener != null) {
                ((ChatMessageAdapter.PicLeftViewHolder) holder).getPicView().setOnLongClickListener
                        (new ChatMessageAdapter.ItemEventListener(position, userMsg.getUuid(), userRawId, userMsg.getMsg(), userMsg.getSort(), userMsg.getMsgType()));
            }
            // Same name and avatar rules as the text rows: hidden in single chats, taken from
            // userGroups in groups.
            switch (chatType) {
                case 0: // 单聊
                    ((ChatMessageAdapter.PicLeftViewHolder) holder).getNameView().setVisibility(View.GONE);
                    // 设置头像
                    loadAvatar(((ChatMessageAdapter.PicLeftViewHolder) holder).getHeadView(), leftAvatar);
                    break;
                case 1: // 群聊
                    UserGroupBean userGroup = userGroups.get(userId);
                    if (userGroup != null) {
                        ((ChatMessageAdapter.PicLeftViewHolder) holder).getNameView().setVisibility(View.VISIBLE);
                        // 设置群昵称
                        ((ChatMessageAdapter.PicLeftViewHolder) holder).getNameView().setText(userGroup.getName());
                        // 设置头像
                        loadAvatar(((ChatMessageAdapter.PicLeftViewHolder) holder).getHeadView(), userGroup.getAvatar());
                    } else {
                        ((ChatMessageAdapter.PicLeftViewHolder) holder).getNameView().setVisibility(View.INVISIBLE);
                        // 设置头像
                        loadAvatar(((ChatMessageAdapter.PicLeftViewHolder) holder).getHeadView(), "");
                    }
                    break;
            }
            // The body is JSON carrying width, height and URL. The image is resized and loaded
            // only when the body passes isJson and parses to a non-null MediaMsg.
            if (JsonUtils.isJson(gson, userMsg.getMsg())) {
                SocketBean.MediaMsg mediaMsg = gson.fromJson(userMsg.getMsg(), SocketBean.MediaMsg.class);
                if (mediaMsg != null) {
                    // 设置图片内容视频播放标志
                    loadMediaImage(((ChatMessageAdapter.PicLeftViewHolder) holder).getPicView(),
                            ((ChatMessageAdapter.PicLeftViewHolder) holder).getVideoView(),
                            mediaMsg.getWidth(), mediaMsg.getHeight(),
                            mediaMsg.getUrl(), userMsg.getMsgType());
                }
            }
            // 如果时间可见则显示时间标签
            showTimeIfNeeded(((ChatMessageAdapter.PicLeftViewHolder) holder).getTimeView(), position);
        } else if (holder instanceof PicRightViewHolder) { // 图片信息（右）
            // Picture taps, avatar taps and fail taps all reach onItemClick with the same
            // arguments; only the view argument differs.
            if (itemClickListener != null) {
                ((ChatMessageAdapter.PicRightViewHolder) holder).getHeadView().setOnClickListener
                        (new ChatMessageAdapter.ItemEventListener(position, userMsg.getUuid(), userRawId, userMsg.getMsg(), userMsg.getMsgType()));
                ((ChatMessageAdapter.PicRightViewHolder) holder).getPicView().setOnClickListener
                        (new ChatMessageAdapter.ItemEventListener(position, userMsg.getUuid(), userRawId, userMsg.getMsg(), userMsg.getMsgType()));
                ((ChatMessageAdapter.PicRightViewHolder) holder).getFailView().setOnClickListener
                        (new ChatMessageAdapter.ItemEventListener(position, userMsg.getUuid(), userRawId, userMsg.getMsg(), userMsg.getMsgType()));
            }
            if (itemLongClickListener != null) {
                ((ChatMessageAdapter.PicRightViewHolder) holder).getPicView().setOnLongClickListener
                        (new ChatMessageAdapter.ItemEventListener(position, userMsg.getUuid(), userRawId, userMsg.getMsg(), userMsg.getSort(), userMsg.getMsgType()));
            }
            // Pictures have a fourth state, 3, for uploading: only the upload bar shows, with the
            // message's upload value as its progress.
            switch (userMsg.getState()) {
                case 0: // 消息发送成功
                    ((ChatMessageAdapter.PicRightViewHolder) holder).getLoadView().setVisibility(View.INVISIBLE);
                    ((ChatMessageAdapter.PicRightViewHolder) holder).getFailView().setVisibility(View.INVISIBLE);
                    ((ChatMessageAdapter.PicRightViewHolder) holder).getUpView().setVisibility(View.INVISIBLE);
                    break;
                case 1: // 消息发送失败
                    ((ChatMessageAdapter.PicRightViewHolder) holder).getLoadView().setVisibility(View.INVISIBLE);
                    ((ChatMessageAdapter.PicRightViewHolder) holder).getFailView().setVisibility(View.VISIBLE);
                    ((ChatMessageAdapter.PicRightViewHolder) holder).getUpView().setVisibility(View.INVISIBLE);
                    break;
                case 2: // 消息正在发送
                    ((ChatMessageAdapter.PicRightViewHolder) holder).getLoadView().setVisibility(View.VISIBLE);
                    ((ChatMessageAdapter.PicRightViewHolder) holder).getFailView().setVisibility(View.INVISIBLE);
                    ((ChatMessageAdapter.PicRightViewHolder) holder).getUpView().setVisibility(View.INVISIBLE);
                    break;
                case 3: // 消息正在上传
                    ((ChatMessageAdapter.PicRightViewHolder) holder).getLoadView().setVisibility(View.INVISIBLE);
                    ((ChatMessageAdapter.PicRightViewHolder) holder).getFailView().setVisibility(View.INVISIBLE);
                    ((ChatMessageAdapter.PicRightViewHolder) holder).getUpView().setVisibility(View.VISIBLE);
                    ((ChatMessageAdapter.PicRightViewHolder) holder).getUpView().setProgress(userMsg.getUpload());
                    break;
            }
            // Parsed and loaded the same way as on the left picture row.
            if (JsonUtils.isJson(gson, userMsg.getMsg())) {
                SocketBean.MediaMsg mediaMsg = gson.fromJson(userMsg.getMsg(), SocketBean.MediaMsg.class);
                if (mediaMsg != null) {
                    // 设置图片内容视频播放标志
                    loadMediaImage(((ChatMessageAdapter.PicRightViewHolder) holder).getPicView(),
                            ((ChatMessageAdapter.PicRightViewHolder) holder).getVideoView(),
                            mediaMsg.getWidth(), mediaMsg.getHeight(),
                            mediaMsg.getUrl(), userMsg.getMsgType());
                }
            }
            // 如果时间可见则显示时间标签
            showTimeIfNeeded(((ChatMessageAdapter.PicRightViewHolder) holder).getTimeView(), position);
            // 设置头像
            loadAvatar(((ChatMessageAdapter.PicRightViewHolder) holder).getHeadView(), rightAvatar);
        } else if (holder instanceof EmoLeftViewHolder) { // 表情信息（左）
            // Sticker rows pass the message body itself as the image URL to loadPicture, with no
            // JSON step.
            if (itemClickListener != null) {
                ((ChatMessageAdapter.EmoLeftViewHolder) holder).getHeadView().setOnClickListener
                        (new ChatMessageAdapter.ItemEventListener(position, userMsg.getUuid(), userRawId, userMsg.getMsg(), userMsg.getMsgType()));
                ((ChatMessageAdapter.EmoLeftViewHolder) holder).getPicView().setOnClickListener
                        (new ChatMessageAdapter.ItemEventListener(position, userMsg.getUuid(), userRawId, userMsg.getMsg(), userMsg.getMsgType()));
            }
            if (itemLongClickListener != null) {
                ((ChatMessageAdapter.EmoLeftViewHolder) holder).getPicView().setOnLongClickListener
                        (new ChatMessageAdapter.ItemEventListener(position, userMsg.getUuid(), userRawId, userMsg.getMsg(), userMsg.getSort(), userMsg.getMsgType()));
            }
            // Name and avatar rules match the other left rows.
            switch (chatType) {
                case 0: // 单聊
                    ((ChatMessageAdapter.EmoLeftViewHolder) holder).getNameView().setVisibility(View.GONE);
                    // 设置头像
                    loadAvatar(((ChatMessageAdapter.EmoLeftViewHolder) holder).getHeadView(), leftAvatar);
                    break;
                case 1: // 群聊
                    UserGroupBean userGroup = userGroups.get(userId);
                    if (userGroup != null) {
                        ((ChatMessageAdapter.EmoLeftViewHolder) holder).getNameView().setVisibility(View.VISIBLE);
                        // 设置群昵称
                        ((ChatMessageAdapter.EmoLeftViewHolder) holder).getNameView().setText(userGroup.getName());
                        // 设置头像
                        loadAvatar(((ChatMessageAdapter.EmoLeftViewHolder) holder).getHeadView(), userGroup.getAvatar());
                    } else {
                        ((ChatMessageAdapter.EmoLeftViewHolder) holder).getNameView().setVisibility(View.INVISIBLE);
                        // 设置头像
                        loadAvatar(((ChatMessageAdapter.EmoLeftViewHolder) holder).getHeadView(), "");
                    }
                    break;
            }
            // 如果时间可见则显示时间标签
            showTimeIfNeeded(((ChatMessageAdapter.EmoLeftViewHolder) holder).getTimeView(), position);
            // 设置图片内容
            loadPicture(((ChatMessageAdapter.EmoLeftViewHolder) holder).getPicView(), userMsg.getMsg());
        } else if (holder instanceof EmoRightViewHolder) { // 表情信息（右）
            if (itemClickListener != null) {
                ((ChatMessageAdapter.EmoRightViewHolder) holder).getHeadView().setOnClickListener
                        (new ChatMessageAdapter.ItemEventListener(position, userMsg.getUuid(), userRawId, userMsg.getMsg(), userMsg.getMsgType()));
                ((ChatMessageAdapter.EmoRightViewHolder) holder).getPicView().setOnClickListener
                        (new ChatMessageAdapter.ItemEventListener(position, userMsg.getUuid(), userRawId, userMsg.getMsg(), userMsg.getMsgType()));
                ((ChatMessageAdapter.EmoRightViewHolder) holder).getFailView().setOnClickListener
                        (new ChatMessageAdapter.ItemEventListener(position, userMsg.getUuid(), userRawId, userMsg.getMsg(), userMsg.getMsgType()));
            }
            if (itemLongClickListener != null) {
                ((ChatMessageAdapter.EmoRightViewHolder) holder).getPicView().setOnLongClickListener
                        (new ChatMessageAdapter.ItemEventListener(position, userMsg.getUuid(), userRawId, userMsg.getMsg(), userMsg.getSort(), userMsg.getMsgType()));
            }
            // Sticker rows have no upload state; states 0 to 2 work as on text rows.
            switch (userMsg.getState()) {
                case 0: // 消息发送成功
                    ((ChatMessageAdapter.EmoRightViewHolder) holder).getLoadView().setVisibility(View.INVISIBLE);
                    ((ChatMessageAdapter.EmoRightViewHolder) holder).getFailView().setVisibility(View.INVISIBLE);
                    break;
                case 1: // 消息发送失败
                    ((ChatMessageAdapter.EmoRightViewHolder) holder).getLoadView().setVisibility(View.INVISIBLE);
                    ((ChatMessageAdapter.EmoRightViewHolder) holder).getFailView().setVisibility(View.VISIBLE);
                    break;
                case 2: // 消息正在发送
                    ((ChatMessageAdapter.EmoRightViewHolder) holder).getLoadView().setVisibility(View.VISIBLE);
                    ((ChatMessageAdapter.EmoRightViewHolder) holder).getFailView().setVisibility(View.INVISIBLE);
                    break;
            }
            // 如果时间可见则显示时间标签
            showTimeIfNeeded(((ChatMessageAdapter.EmoRightViewHolder) holder).getTimeView(), position);
            // 设置头像
            loadAvatar(((ChatMessageAdapter.EmoRightViewHolder) holder).getHeadView(), rightAvatar);
            // 设置图片内容
            loadPicture(((ChatMessageAdapter.EmoRightViewHolder) holder).getPicView(), userMsg.getMsg());
        } else if (holder instanceof SoundLeftViewHolder) { // 语音信息（左）
            // Here the avatar gets the item listener; the voice bubble's own click, set further
            // down, runs playback.
            if (itemClickListener != null) {
                ((ChatMessageAdapter.SoundLeftViewHolder) holder).getHeadView().setOnClickListener
                        (new ChatMessageAdapter.ItemEventListener(position, userMsg.getUuid(), userRawId, userMsg.getMsg(), userMsg.getMsgType()));
            }
            // Long press goes on the bubble, which also has the playback click; returning true
            // from the long press stops a click from following it.
            if (itemLongClickListener != null) {
                ((ChatMessageAdapter.SoundLeftViewHolder) holder).getSoundItemView().setOnLongClickListener
                        (new ChatMessageAdapter.ItemEventListener(position, userMsg.getUuid(), userRawId, userMsg.getMsg(), userMsg.getSort(), userMsg.getMsgType()));
            }
            switch (chatType) {
                case 0: // 单聊
                    ((ChatMessageAdapter.SoundLeftViewHolder) holder).getNameView().setVisibility(View.GONE);
                    // 设置头像
                    loadAvatar(((ChatMessageAdapter.SoundLeftViewHolder) holder).getHeadView(), leftAvatar);
                    break;
                case 1: // 群聊
                    UserGroupBean userGroup = userGroups.get(userId);
                    if (userGroup != null) {
                        ((ChatMessageAdapter.SoundLeftViewHolder) holder).getNameView().setVisibility(View.VISIBLE);
                        // 设置好友昵称
                        ((ChatMessageAdapter.SoundLeftViewHolder) holder).getNameView().setText(userGroup.getName());
                        // 设置头像
                        loadAvatar(((ChatMessageAdapter.SoundLeftViewHolder) holder).getHeadView(), userGroup.getAvatar());
                    } else {
                        ((ChatMessageAdapter.SoundLeftViewHolder) holder).getNameView().setVisibility(View.INVISIBLE);
                        // 设置头像
                        loadAvatar(((ChatMessageAdapter.SoundLeftViewHolder) holder).getHeadView(), "");
                    }
                    break;
            }
            // The voice body is JSON with a duration and a URL; the duration is shown followed by
            // two apostrophes, so 12 appears as 12''.
            if (JsonUtils.isJson(gson, userMsg.getMsg())) {
                SocketBean.SoundMsg soundMsg = gson.fromJson(userMsg.getMsg(), SocketBean.SoundMsg.class);
                if (soundMsg != null) {
                    // 设置语音时长
                    ((ChatMessageAdapter.SoundLeftViewHolder) holder).getDurationView().setText(String.format("%s''", soundMsg.getDuration()));
                    // 设置点击音频播放标志
                    String url = soundMsg.getUrl();
                    // Each bind builds a new two-frame animation, 200 ms per frame and looping
                    // until stopped, so no two rows ever share an animation object.
                    AnimationDrawable animation;
                    // 先定义一个动画对象，方便在合适的地方终止
                    animation = new AnimationDrawable();
                    Drawable soundDrawable1 = ResourcesCompat.getDrawable(context.getResources(), R.drawable.png_chat_anima_sound_left_one, null);
                    // requireNonNull throws NullPointerException when a frame drawable cannot be
                    // loaded, instead of passing null to addFrame.
                    Objects.requireNonNull(soundDrawable1);
                    animation.addFrame(soundDrawable1, 200);
                    Drawable soundDrawable2 = ResourcesCompat.getDrawable(context.getResources(), R.drawable.png_chat_anima_sound_left_two, null);
                    Objects.requireNonNull(soundDrawable2);
                    animation.addFrame(soundDrawable2, 200);
                    animation.setOneShot(false);
                    ((ChatMessageAdapter.SoundLeftViewHolder) holder).getGifView().setImageDrawable(animation);
                    ((ChatMessageAdapter.SoundLeftViewHolder) holder).setAnimation(animation);
                    ((ChatMessageAdapter.SoundLeftViewHolder) holder).getSoundItemView().setOnClickListener(v -> {
                        // position and url are captured at bind time. A tap on the row that is
                        // playing pauses or resumes; a tap on any other row releases the old
                        // player, stops the first recorded animation and plays this clip. Example:
                        // with row 4 playing, a tap on row 9 sets playingPosition to -1 and then
                        // to 9.
                        if (position == playingPosition) {
                            // If clicked on the current playing sound, toggle play/pause state
                            togglePlayback(((ChatMessageAdapter.SoundLeftViewHolder) holder).getAnimation());
                        } else {
                            // If clicked on a different sound, stop current sound and play new sound
                            releasePlayer();
                            // Stop the playing animation and clear the list
                            if (!playingAnimations.isEmpty()) {
                                // Only element 0 is stopped, and clearAnimations then empties the
                                // whole list.
                                clearAnimations(playingAnimations.get(0));
                            }
                            // The animation is read from the holder at tap time, so it is the one
                            // set by this holder's latest bind.
                            playSound(position, url, ((ChatMessageAdapter.SoundLeftViewHolder) holder).getAnimation());
                        }
                    });
                }
            }
            // 如果时间可见则显示时间标签
            showTimeIfNeeded(((ChatMessageAdapter.SoundLeftViewHolder) holder).getTimeView(), position);
        } else if (holder instanceof SoundRightViewHolder) { // 语音信息（右）
            // As on the left voice row, plus a fail icon that reports to onItemClick.
            if (itemClickListener != null) {
                ((ChatMessageAdapter.SoundRightViewHolder) holder).getHeadView().setOnClickListener
                        (new ChatMessageAdapter.ItemEventListener(position, userMsg.getUuid(), userRawId, userMsg.getMsg(), userMsg.getMsgType()));
                ((ChatMessageAdapter.SoundRightViewHolder) holder).getFailView().setOnClickListener
                        (new ChatMessageAdapter.ItemEventListener(position, userMsg.getUuid(), userRawId, userMsg.getMsg(), userMsg.getMsgType()));
            }
            if (itemLongClickListener != null) {
                ((ChatMessageAdapter.SoundRightViewHolder) holder).getSoundItemView().setOnLongClickListener
                        (new ChatMessageAdapter.ItemEventListener(position, userMsg.getUuid(), userRawId, userMsg.getMsg(), userMsg.getSort(), userMsg.getMsgType()));
            }
            // Send-state indicators work as on text rows.
            switch (userMsg.getState()) {
                case 0: // 消息发送成功
                    ((ChatMessageAdapter.SoundRightViewHolder) holder).getLoadView().setVisibility(View.INVISIBLE);
                    ((ChatMessageAdapter.SoundRightViewHolder) holder).getFailView().setVisibility(View.INVISIBLE);
                    break;
                case 1: // 消息发送失败
                    ((ChatMessageAdapter.SoundRightViewHolder) holder).getLoadView().setVisibility(View.INVISIBLE);
                    ((ChatMessageAdapter.SoundRightViewHolder) holder).getFailView().setVisibility(View.VISIBLE);
                    break;
                case 2: // 消息正在发送
                    ((ChatMessageAdapter.SoundRightViewHolder) holder).getLoadView().setVisibility(View.VISIBLE);
                    ((ChatMessageAdapter.SoundRightViewHolder) holder).getFailView().setVisibility(View.INVISIBLE);
                    break;
            }
            // Parsing and playback setup match the left voice row, but with right-facing frames.
            if (JsonUtils.isJson(gson, userMsg.getMsg())) {
                SocketBean.SoundMsg soundMsg = gson.fromJson(userMsg.getMsg(), SocketBean.SoundMsg.class);
                if (soundMsg != null) {
                    // 设置语音时长
                    ((ChatMessageAdapter.SoundRightViewHolder) holder).getDurationView().setText(String.format("%s''", soundMsg.getDuration()));
                    // 设置点击音频播放标志
                    String url = soundMsg.getUrl();
                    AnimationDrawable animation;
                    // 先定义一个动画对象，方便在合适的地方终止
                    animation = new AnimationDrawable();
                    Drawable soundDrawable1 = ResourcesCompat.getDrawable(context.getResources(), R.drawable.png_chat_anima_sound_right_one, null);
                    Objects.requireNonNull(soundDrawable1);
                    animation.addFrame(soundDrawable1, 200);
                    Drawable soundDrawable2 = ResourcesCompat.getDrawable(context.getResources(), R.drawable.png_chat_anima_sound_right_two, null);
                    Objects.requireNonNull(soundDrawable2);
                    animation.addFrame(soundDrawable2, 200);
                    animation.setOneShot(false);
                    ((ChatMessageAdapter.SoundRightViewHolder) holder).getGifView().setImageDrawable(animation);
                    ((ChatMessageAdapter.SoundRightViewHolder) holder).setAnimation(animation);
                    ((ChatMessageAdapter.SoundRightViewHolder) holder).getSoundItemView().setOnClickListener(v -> {
                        // Same toggle-or-switch rule as the left row. Both sides share
                        // playingPosition and one player, so a left clip and a right clip never
                        // play at once.
                        if (position == playingPosition) {
                            // If clicked on the current playing sound, toggle play/pause state
                            togglePlayback(((ChatMessageAdapter.SoundRightViewHolder) holder).getAnimation());
                        } else {
                            // If clicked on a different sound, stop current sound and play new sound
                            releasePlayer();
                            // Stop the playing animation and clear the list
                            if (!playingAnimations.isEmpty()) {
                                clearAnimations(playingAnimations.get(0));
                            }
                            playSound(position, url, ((ChatMessageAdapter.SoundRightViewHolder) holder).getAnimation());
                        }
                    });
                }
            }
            // 如果时间可见则显示时间标签
            showTimeIfNeeded(((ChatMessageAdapter.SoundRightViewHolder) holder).getTimeView(), position);
            // 设置头像
            loadAvatar(((ChatMessageAdapter.SoundRightViewHolder) holder).getHeadView(), rightAvatar);
        } else if (holder instanceof ShareLeftViewHolder) { // 分享信息（左）
            // Share rows report clicks from the avatar and the whole card; the card also reports
            // long presses.
            if (itemClickListener != null) {
                ((ChatMessageAdapter.ShareLeftViewHolder) holder).getHeadView().setOnClickListener
                        (new ChatMessageAdapter.ItemEventListener(position, userMsg.getUuid(), userRawId, userMsg.getMsg(), userMsg.getMsgType()));
                ((ChatMessageAdapter.ShareLeftViewHolder) holder).getShareItemView().setOnClickListener
                        (new ChatMessageAdapter.ItemEventListener(position, userMsg.getUuid(), userRawId, userMsg.getMsg(), userMsg.getMsgType()));
            }
            if (itemLongClickListener != null) {
                ((ChatMessageAdapter.ShareLeftViewHolder) holder).getShareItemView().setOnLongClickListener
                        (new ChatMessageAdapter.ItemEventListener(position, userMsg.getUuid(), userRawId, userMsg.getMsg(), userMsg.getSort(), userMsg.getMsgType()));
            }
            switch (chatType) {
                case 0: // 单聊
                    ((ChatMessageAdapter.ShareLeftViewHolder) holder).getNameView().setVisibility(View.GONE);
                    // 设置头像
                    loadAvatar(((ChatMessageAdapter.ShareLeftViewHolder) holder).getHeadView(), leftAvatar);
                    break;
                case 1: // 群聊
                    UserGroupBean userGroup = userGroups.get(userId);
                    if (userGroup != null) {
                        ((ChatMessageAdapter.ShareLeftViewHolder) holder).getNameView().setVisibility(View.VISIBLE);
                        // 设置群昵称
                        ((ChatMessageAdapter.ShareLeftViewHolder) holder).getNameView().setText(userGroup.getName());
                        // 设置头像
                        loadAvatar(((ChatMessageAdapter.ShareLeftViewHolder) holder).getHeadView(), userGroup.getAvatar());
                    } else {
                        ((ChatMessageAdapter.ShareLeftViewHolder) holder).getNameView().setVisibility(View.INVISIBLE);
                        // 设置头像
                        loadAvatar(((ChatMessageAdapter.ShareLeftViewHolder) holder).getHeadView(), "");
                    }
                    break;
            }
            // The body is JSON with a title, an image URL, the poster's name and the poster's
            // avatar.
            if (JsonUtils.isJson(gson, userMsg.getMsg())) {
                SocketBean.ShareMsg shareMsg = gson.fromJson(userMsg.getMsg(), SocketBean.ShareMsg.class);
                if (shareMsg != null) {
                    // 设置接收分享卡片内容
                    ((ChatMessageAdapter.ShareLeftViewHolder) holder).getPostTitleView().setText(shareMsg.getTitle());
                    // With no image URL, the image is hidden and the title is repeated in the text
                    // box that takes its place.
                    if (!TextUtils.isEmpty(shareMsg.getImageUrl())) {
                        ((ChatMessageAdapter.ShareLeftViewHolder) holder).getPostImageView().setVisibility(View.VISIBLE);
                        ((ChatMessageAdapter.ShareLeftViewHolder) holder).getNoImageTextView().setVisibility(View.INVISIBLE);
                        // 设置帖子内容图片
                        loadShareImage(((ChatMessageAdapter.ShareLeftViewHolder) holder).getPostImageView(), shareMsg.getImageUrl());
                    } else {
                        ((ChatMessageAdapter.ShareLeftViewHolder) holder).getPostImageView().setVisibility(View.INVISIBLE);
                        ((ChatMessageAdapter.ShareLeftViewHolder) holder).getNoImageTextView().setVisibility(View.VISIBLE);
                        // 设置无帖子图片内容文本
                        ((ChatMessageAdapter.ShareLeftViewHolder) holder).getNoImageTextView().setText(shareMsg.getTitle());
                    }
                    ((ChatMessageAdapter.ShareLeftViewHolder) holder).getPostNameView().setText(shareMsg.getUsername());
                    // The poster's avatar goes through loadAvatar, so it is circular and an empty
                    // value shows the default head.
                    loadAvatar(((ChatMessageAdapter.ShareLeftViewHolder) holder).getPostAvatarView(), shareMsg.getAvatar());
                }
            }
            // 如果时间可见则显示时间标签
            showTimeIfNeeded(((ChatMessageAdapter.ShareLeftViewHolder) holder).getTimeView(), position);
        } else if (holder instanceof ShareRightViewHolder) { // 分享信息（右）
            // Same as the left card, plus a fail icon on the right.
            if (itemClickListener != null) {
                ((ChatMessageAdapter.ShareRightViewHolder) holder).getHeadView().setOnClickListener
                        (new ChatMessageAdapter.ItemEventListener(position, userMsg.getUuid(), userRawId, userMsg.getMsg(), userMsg.getMsgType()));
                ((ChatMessageAdapter.ShareRightViewHolder) holder).getShareItemView().setOnClickListener
                        (new ChatMessageAdapter.ItemEventListener(position, userMsg.getUuid(), userRawId, userMsg.getMsg(), userMsg.getMsgType()));
                ((ChatMessageAdapter.ShareRightViewHolder) holder).getFailView().setOnClickListener
                        (new ChatMessageAdapter.ItemEventListener(position, userMsg.getUuid(), userRawId, userMsg.getMsg(), userMsg.getMsgType()));
            }
            if (itemLongClickListener != null) {
                ((ChatMessageAdapter.ShareRightViewHolder) holder).getShareItemView().setOnLongClickListener
                        (new ChatMessageAdapter.ItemEventListener(position, userMsg.getUuid(), userRawId, userMsg.getMsg(), userMsg.getSort(), userMsg.getMsgType()));
            }
            switch (userMsg.getState()) {
                case 0: // 消息发送成功
                    ((ChatMessageAdapter.ShareRightViewHolder) holder).getLoadView().setVisibility(View.INVISIBLE);
                    ((ChatMessageAdapter.ShareRightViewHolder) holder).getFailView().setVisibility(View.INVISIBLE);
                    break;
                case 1: // 消息发送失败
                    ((ChatMessageAdapter.ShareRightViewHolder) holder).getLoadView().setVisibility(View.INVISIBLE);
                    ((ChatMessageAdapter.ShareRightViewHolder) holder).getFailView().setVisibility(View.VISIBLE);
                    break;
                case 2: // 消息正在发送
                    ((ChatMessageAdapter.ShareRightViewHolder) holder).getLoadView().setVisibility(View.VISIBLE);
                    ((ChatMessageAdapter.ShareRightViewHolder) holder).getFailView().setVisibility(View.INVISIBLE);
                    break;
            }
            // The card is filled the same way as on the left share row.
            if (JsonUtils.isJson(gson, userMsg.getMsg())) {
                SocketBean.ShareMsg shareMsg = gson.fromJson(userMsg.getMsg(), SocketBean.ShareMsg.class);
                if (shareMsg != null) {
                    // 设置分享卡片内容
                    ((ChatMessageAdapter.ShareRightViewHolder) holder).getPostTitleView().setText(shareMsg.getTitle());
                    if (!TextUtils.isEmpty(shareMsg.getImageUrl())) {
                        ((ChatMessageAdapter.ShareRightViewHolder) holder).getPostImageView().setVisibility(View.VISIBLE);
                        ((ChatMessageAdapter.ShareRightViewHolder) holder).getNoImageTextView().setVisibility(View.INVISIBLE);
                        // 设置帖子内容图片
                        loadShareImage(((ChatMessageAdapter.ShareRightViewHolder) holder).getPostImageView(), shareMsg.getImageUrl());
                    } else {
                        ((ChatMessageAdapter.ShareRightViewHolder) holder).getPostImageView().setVisibility(View.INVISIBLE);
                        ((ChatMessageAdapter.ShareRightViewHolder) holder).getNoImageTextView().setVisibility(View.VISIBLE);
                        // 设置无帖子图片内容文本
                        ((ChatMessageAdapter.ShareRightViewHolder) holder).getNoImageTextView().setText(shareMsg.getTitle());
                    }
                    ((ChatMessageAdapter.ShareRightViewHolder) holder).getPostNameView().setText(shareMsg.getUsername());
                    loadAvatar(((ChatMessageAdapter.ShareRightViewHolder) holder).getPostAvatarView(), shareMsg.getAvatar());
                }
            }
            // 如果时间可见则显示时间标签
            showTimeIfNeeded(((ChatMessageAdapter.ShareRightViewHolder) holder).getTimeView(), position);
            // 设置头像
            loadAvatar(((ChatMessageAdapter.ShareRightViewHolder) holder).getHeadView(), rightAvatar);
        } else if (holder instanceof QuoteLeftViewHolder) { // 引用信息（左）
            // On quote rows the avatar sends no quote fields. A tap on the quote box sends the
            // quoted message's ID, sender, text and type.
            if (itemClickListener != null) {
                ((ChatMessageAdapter.QuoteLeftViewHolder) holder).getHeadView().setOnClickListener
                        (new ChatMessageAdapter.ItemEventListener(position, userMsg.getUuid(), userRawId, userMsg.getMsg(), userMsg.getMsgType()));
                ((ChatMessageAdapter.QuoteLeftViewHolder) holder).getQuoteView().setOnClickListener
                        (new ChatMessageAdapter.ItemEventListener(position, userMsg.getUuid(), userRawId, userMsg.getMsg(), userMsg.getMsgType(),
                                userMsg.getQuoteId(), userMsg.getQuoteUser(), userMsg.getQuoteMsg(), userMsg.getQuoteType()));
            }
            // Long press is attached to the message text only, not to the quote box.
            if (itemLongClickListener != null) {
                ((ChatMessageAdapter.QuoteLeftViewHolder) holder).getMsgView().setOnLongClickListener
                        (new ChatMessageAdapter.ItemEventListener(position, userMsg.getUuid(), userRawId, userMsg.getMsg(), userMsg.getSort(), userMsg.getMsgType()));
            }
            switch (chatType) {
                case 0: // 单聊
                    ((ChatMessageAdapter.QuoteLeftViewHolder) holder).getNameView().setVisibility(View.GONE);
                    // 设置头像
                    loadAvatar(((ChatMessageAdapter.QuoteLeftViewHolder) holder).getHeadView(), leftAvatar);
                    break;
                case 1: // 群聊
                    UserGroupBean userGroup = userGroups.get(userId);
                    if (userGroup != null) {
                        ((QuoteLeftViewHolder) holder).getNameView().setVisibility(View.VISIBLE);
                        // 设置群昵称
                        ((QuoteLeftViewHolder) holder).getNameView().setText(userGroup.getName());
                        // 设置头像
                        loadAvatar(((QuoteLeftViewHolder) holder).getHeadView(), userGroup.getAvatar());
                    } else {
                        ((QuoteLeftViewHolder) holder).getNameView().setVisibility(View.INVISIBLE);
                        // 设置头像
                        loadAvatar(((QuoteLeftViewHolder) holder).getHeadView(), "");
                    }
                    break;
            }
            // The quote shows "引用消息不存在" (quoted message does not exist) when the quoted text is
            // empty or its type is 0. Otherwise formatQuoteText builds "sender：text" and emoji are
            // parsed.
            if (!TextUtils.isEmpty(userMsg.getQuoteMsg())) {
                if (userMsg.getQuoteType() != 0) {
                    // 设置引用消息
                    ((QuoteLeftViewHolder) holder).getQuoteView()
                            .setText(EmojiUtils.parseEmoJiText(false, context, formatQuoteText(userMsg.getQuoteUser(), userMsg.getQuoteMsg(), userMsg.getQuoteType(), chatType)));
                } else {
                    // 设置引用消息
                    ((QuoteLeftViewHolder) holder).getQuoteView().setText("引用消息不存在");
                }
            } else {
                // 设置引用消息
                ((QuoteLeftViewHolder) holder).getQuoteView().setText("引用消息不存在");
            }
            // 设置消息内容文本
            ((QuoteLeftViewHolder) holder).getMsgView().setText(EmojiUtils.parseEmoJiText(false, context, replaceUserNames(userMsg.getMsg(), chatType)));
            // 如果时间可见则显示时间标签
            showTimeIfNeeded(((QuoteLeftViewHolder) holder).getTimeView(), position);
        } else if (holder instanceof QuoteRightViewHolder) { // 引用信息（右）
            // The fail icon here also carries the quote fields, so a resend can rebuild the quote.
            if (itemClickListener != null) {
                ((QuoteRightViewHolder) holder).getHeadView().setOnClickListener
                        (new ChatMessageAdapter.ItemEventListener(position, userMsg.getUuid(), userRawId, userMsg.getMsg(), userMsg.getMsgType()));
                ((QuoteRightViewHolder) holder).getFailView().setOnClickListener
                        (new ChatMessageAdapter.ItemEventListener(position, userMsg.getUuid(), userRawId, userMsg.getMsg(), userMsg.getMsgType(),
                                userMsg.getQuoteId(), userMsg.getQuoteUser(), userMsg.getQuoteMsg(), userMsg.getQuoteType()));
                ((QuoteRightViewHolder) holder).getQuoteView().setOnClickListener
                        (new ChatMessageAdapter.ItemEventListener(position, userMsg.getUuid(), userRawId, userMsg.getMsg(), userMsg.getMsgType(),
                                userMsg.getQuoteId(), userMsg.getQuoteUser(), userMsg.getQuoteMsg(), userMsg.getQuoteType()));
            }
            if (itemLongClickListener != null) {
                ((QuoteRightViewHolder) holder).getMsgView().setOnLongClickListener
                        (new ChatMessageAdapter.ItemEventListener(position, userMsg.getUuid(), userRawId, userMsg.getMsg(), userMsg.getSort(), userMsg.getMsgType()));
            }
            switch (userMsg.getState()) {
                case 0: // 消息发送成功
                    ((QuoteRightViewHolder) holder).getLoadView().setVisibility(View.INVISIBLE);
                    ((QuoteRightViewHolder) holder).getFailView().setVisibility(View.INVISIBLE);
                    break;
                case 1: // 消息发送失败
                    ((QuoteRightViewHolder) holder).getLoadView().setVisibility(View.INVISIBLE);
                    ((QuoteRightViewHolder) holder).getFailView().setVisibility(View.VISIBLE);
                    break;
                case 2: // 消息正在发送
                    ((QuoteRightViewHolder) holder).getLoadView().setVisibility(View.VISIBLE);
                    ((QuoteRightViewHolder) holder).getFailView().setVisibility(View.INVISIBLE);
                    break;
            }
            // Same quote text rules as the left quote row.
            if (!TextUtils.isEmpty(userMsg.getQuoteMsg())) {
                if (userMsg.getQuoteType() != 0) {
                    // 设置引用消息
                    ((QuoteRightViewHolder) holder).getQuoteView()
                            .setText(EmojiUtils.parseEmoJiText(false, context, formatQuoteText(userMsg.getQuoteUser(), userMsg.getQuoteMsg(), userMsg.getQuoteType(), chatType)));
                } else {
                    // 设置引用消息
                    ((QuoteRightViewHolder) holder).getQuoteView().setText("引用消息不存在");
                }
            } else {
                // 设置引用消息
                ((QuoteRightViewHolder) holder).getQuoteView().setText("引用消息不存在");
            }
            // 设置消息内容文本
            ((QuoteRightViewHolder) holder).getMsgView().setText(EmojiUtils.parseEmoJiText(false, context, replaceUserNames(userMsg.getMsg(), chatType)));
            // 如果时间可见则显示时间标签
            showTimeIfNeeded(((QuoteRightViewHolder) holder).getTimeView(), position);
            // 设置头像
            loadAvatar(((QuoteRightViewHolder) holder).getHeadView(), rightAvatar);
        } else if (holder instanceof ProblemLeftViewHolder) { // 系统提问信息（左）
            // Question rows have no name and no time label, and the avatar is always leftAvatar,
            // even in a group.
            if (itemClickListener != null) {
                ((ChatMessageAdapter.ProblemLeftViewHolder) holder).getHeadView().setOnClickListener
                        (new ChatMessageAdapter.ItemEventListener(position, userMsg.getUuid(), userRawId, userMsg.getMsg(), userMsg.getMsgType()));
            }
            if (itemLongClickListener != null) {
                ((ChatMessageAdapter.ProblemLeftViewHolder) holder).getMsgView().setOnLongClickListener
                        (new ChatMessageAdapter.ItemEventListener(position, userMsg.getUuid(), userRawId, userMsg.getMsg(), userMsg.getSort(), userMsg.getMsgType()));
            }
            // 设置头像
            loadAvatar(((ChatMessageAdapter.ProblemLeftViewHolder) holder).getHeadView(), leftAvatar);
            // The body holds question lines joined by "cxc". buildProblemText turns each line into
            // a tappable span, and the SPANNABLE buffer type with LinkMovementMethod lets those
            // spans receive taps.
            String msg = userMsg.getMsg();
            // 设置系统提问信息
            ((ChatMessageAdapter.ProblemLeftViewHolder) holder).getMsgView().setText(buildProblemText(msg), TextView.BufferType.SPANNABLE);
            ((ChatMessageAdapter.ProblemLeftViewHolder) holder).getMsgView().setMovementMethod(LinkMovementMethod.getInstance());
        } else if (holder instanceof CallLeftViewHolder) { // 语音通话信息（左）
            // Call rows show only an avatar click, no long press.
            if (itemClickListener != null) {
                ((ChatMessageAdapter.CallLeftViewHolder) holder).getHeadView().setOnClickListener
                        (new ChatMessageAdapter.ItemEventListener(position, userMsg.getUuid(), userRawId, userMsg.getMsg(), userMsg.getMsgType()));
            }
            switch (chatType) {
                case 0: // 单聊
                    ((ChatMessageAdapter.CallLeftViewHolder) holder).getNameView().setVisibility(View.GONE);
                    // 设置头像
                    loadAvatar(((ChatMessageAdapter.CallLeftViewHolder) holder).getHeadView(), leftAvatar);
                    break;
                case 1: // 群聊
                    UserGroupBean userGroup = userGroups.get(userId);
                    if (userGroup != null) {
                        ((ChatMessageAdapter.CallLeftViewHolder) holder).getNameView().setVisibility(View.VISIBLE);
                        // 设置群昵称
                        ((ChatMessageAdapter.CallLeftViewHolder) holder).getNameView().setText(userGroup.getName());
                        // 设置头像
                        loadAvatar(((ChatMessageAdapter.CallLeftViewHolder) holder).getHeadView(), userGroup.getAvatar());
                    } else {
                        ((ChatMessageAdapter.CallLeftViewHolder) holder).getNameView().setVisibility(View.INVISIBLE);
                        // 设置头像
                        loadAvatar(((ChatMessageAdapter.CallLeftViewHolder) holder).getHeadView(), "");
                    }
                    break;
            }
            // The body is JSON with a status and a duration in seconds. Statuses 0 and 1 show a
            // formatted duration; statuses 2, 3 and 4 show fixed text.
            if (JsonUtils.isJson(gson, userMsg.getMsg())) {
                SocketBean.CallMsg callMsg = gson.fromJson(userMsg.getMsg(), SocketBean.CallMsg.class);
                if (callMsg != null) {
                    switch (callMsg.getStatus()) {
                        // Example: a duration of 75 shows "通话时长 01:15".
                        case 0: // 已接听
                            ((ChatMessageAdapter.CallLeftViewHolder) holder).getMsgView().setText(String.format("通话时长 %s", formatDuration(callMsg.getDuration())));
                            break;
                        case 1: // 已挂断
                            ((ChatMessageAdapter.CallLeftViewHolder) holder).getMsgView().setText(String.format("通话中断 %s", formatDuration(callMsg.getDuration())));
                            break;
                        case 2: // 未接听
                            ((ChatMessageAdapter.CallLeftViewHolder) holder).getMsgView().setText("未应答");
                            break;
                        case 3: // 已拒绝
                            ((ChatMessageAdapter.CallLeftViewHolder) holder).getMsgView().setText("已拒绝");
                            break;
                        case 4: // 已取消
                            ((ChatMessageAdapter.CallLeftViewHolder) holder).getMsgView().setText("对方已取消");
                            break;
                    }
                }
            }
            // 如果时间可见则显示时间标签
            showTimeIfNeeded(((ChatMessageAdapter.CallLeftViewHolder) holder).getTimeView(), position);
        } else if (holder instanceof CallRightViewHolder) { // 语音通话信息（右）
            if (itemClickListener != null) {
                ((ChatMessageAdapter.CallRightViewHolder) holder).getHeadView().setOnClickListener
                        (new ChatMessageAdapter.ItemEventListener(position, userMsg.getUuid(), userRawId, userMsg.getMsg(), userMsg.getMsgType()));
            }
            // Call rows never show a send indicator: states 0, 1 and 2 all hide both.
            switch (userMsg.getState()) {
                case 0: // 消息发送成功
                case 1: // 消息发送失败
                case 2: // 消息正在发送
                    ((ChatMessageAdapter.CallRightViewHolder) holder).getLoadView().setVisibility(View.INVISIBLE);
                    ((ChatMessageAdapter.CallRightViewHolder) holder).getFailView().setVisibility(View.INVISIBLE);
                    break;
            }
            if (JsonUtils.isJson(gson, userMsg.getMsg())) {
                SocketBean.CallMsg callMsg = gson.fromJson(userMsg.getMsg(), SocketBean.CallMsg.class);
                if (callMsg != null) {
                    // The right row words each status from the sender's side: 2 means the other
                    // party did not answer, 3 that they declined, and 4 that the user cancelled.
                    switch (callMsg.getStatus()) {
                        case 0: // 已接听
                            ((ChatMessageAdapter.CallRightViewHolder) holder).getMsgView().setText(String.format("通话时长 %s", formatDuration(callMsg.getDuration())));
                            break;
                        case 1: // 已挂断
                            ((ChatMessageAdapter.CallRightViewHolder) holder).getMsgView().setText(String.format("通话中断 %s", formatDuration(callMsg.getDuration())));
                            break;
                        case 2: // 对方未接听
                            ((ChatMessageAdapter.CallRightViewHolder) holder).getMsgView().setText("对方无应答");
                            break;
                        case 3: // 对方已拒绝
                            ((ChatMessageAdapter.CallRightViewHolder) holder).getMsgView().setText("对方已拒绝");
                            break;
                        case 4: // 已取消
                            ((ChatMessageAdapter.CallRightViewHolder) holder).getMsgView().setText("已取消");
                            break;
                    }
                }
            }
            // 如果时间可见则显示时间标签
            showTimeIfNeeded(((ChatMessageAdapter.CallRightViewHolder) holder).getTimeView(), position);
            // 设置头像
            loadAvatar(((ChatMessageAdapter.CallRightViewHolder) holder).getHeadView(), rightAvatar);
        }
    }

    // 显示时间
    private void showTimeIfNeeded(AppCompatTextView timeView, int position) {
        // 默认隐藏时间标签
        timeView.setVisibility(View.GONE);
        // 获取当前消息的时间戳
        long currentTimeStamp = TimeFormatUtils.getInstance().timeStamp(messages.get(position).getSort());
        // The label is reset on every bind so a recycled row never keeps an old one. The first row
        // always shows its time; every later row compares its sort timestamp, in milliseconds,
        // with the row above it.
        if (position == 0) { // 如果是第一条消息，总是显示时间
            showTimeLabel(timeView, currentTimeStamp);
            return;
        }
        // 获取上一条消息的时间戳
        long previousTimeStamp = TimeFormatUtils.getInstance().timeStamp(messages.get(position - 1).getSort());
        // 如果当前消息与上一条消息时间差大于5分钟，则显示时间标签
        if ((currentTimeStamp - previousTimeStamp) > (5 * 60 * 1000)) {
            // Example: rows at 10:00:00 and 10:05:01 are 301,000 ms apart, more than 300,000, so
            // the label shows; a gap of exactly five minutes does not. A row older than the one
            // above has a negative gap and no label.
            showTimeLabel(timeView, currentTimeStamp);
        }
    }

    // 将长整型时间戳转换成日期和时间
    private void showTimeLabel(AppCompatTextView timeTextView, long timeStamp) {
        // Labels compare year, month and day, against today and yesterday as fixed when the adapter
        // was built. Today shows "HH:mm", yesterday shows "昨天 HH:mm", other days this year show
        // "MM-dd HH:mm", and other years show "yyyy-MM-dd HH:mm".
        timeTextView.setVisibility(View.VISIBLE);
        // The stamp is formatted twice up front: month and day for this year's label, and the full
        // date-time string for the today and yesterday prefix checks.
        Date date = new Date(timeStamp);
        // 获取消息日期的月份和日期
        String messageDate = dateFormat.format(date);
        String messageDateTime = dateTimeFormat.format(date);
        // Example: a message at 09:30 whose date part equals todayDate shows "09:30", and one at
        // 09:30 on yesterdayDate shows "昨天 09:30". The space after the date keeps the match to the
        // whole date field.
        if (messageDateTime.startsWith(todayDate + " ")) { // 如果是今天的消息，只显示时间
            timeTextView.setText(timeFormat.format(date));
        } else if (messageDateTime.startsWith(yesterdayDate + " ")) { // 如果是昨天的消息，显示"昨天"和时间
            timeTextView.setText(String.format("昨天 %s", timeFormat.format(date)));
        } else { // 默认情况，显示月份、日期和时间
            // 将时间戳转换成日期时间
            calendar.setTimeInMillis(timeStamp);
            // For older days, the current year gives "MM-dd HH:mm" and any other year the full
            // date-time. The shared calendar reads the year in the default time zone, as the
            // formats do.
            if (calendar.get(Calendar.YEAR) == currentYear) { // 如果消息是今年发送的，只显示日月
                timeTextView.setText(String.format("%s %s", messageDate, timeFormat.format(date)));
            } else { // 否则，显示年月日
                timeTextView.setText(dateTimeFormat.format(date));
            }
        }
    }

    // 格式化通话时长
    private String formatDuration(long duration) {
        // duration is in seconds. Example: 3725 gives 1 hour, 2 minutes and 5 seconds, so
        // "01:02:05"; 75 gives "01:15", because hours are left out when zero.
        long hours = duration / 3600;
        long minutes = (duration % 3600) / 60;
        long seconds = duration % 60;
        if (hours > 0) {
            return String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds);
        } else {
            return String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
        }
    }

    // 记录并启动播放动画
    private void addPlayingAnimation(AnimationDrawable animation) {
        // Add the new animation to the list
        playingAnimations.add(animation);
        // Start the new animation
        if (animation != null && !animation.isRunning()) {
            // The animation is added to the list even when null, but only a non-null one that is
            // not already running gets started.
            animation.start();
        }
    }

    // 播放音频
    private void playSound(int position, String url, AnimationDrawable animation) {
        // The position and animation are set before the data source opens, so the row looks active
        // at once; the completion listener and the catch block both undo them.
        playingPosition = position;
        addPlayingAnimation(animation);
        // 初始化媒体播放器
        mediaPlayer = new MediaPlayer();
        // prepare() blocks the calling thread until the source is ready. An IOException is logged
        // and the player and animation are reset.
        try {
            // 设置音频源
            mediaPlayer.setDataSource(url);
            // 同步准备
            mediaPlayer.prepare();
            // 开始播放
            mediaPlayer.start();
            // 监听播放完成事件
            mediaPlayer.setOnCompletionListener(mp -> {
                // On completion the player is freed and playingPosition returns to -1, so the next
                // tap on that row plays from the start.
                releasePlayer();
                clearAnimations(animation);
            });
        } catch (IOException e) {
            LogUtils.e("MsgInfoAdapter", "IOException: " + e.getMessage());
            // After a failed load the player is freed and the animation stopped, which returns the
            // row to idle.
            releasePlayer();
            clearAnimations(animation);
        }
    }

    // 停止播放动画
    private void clearAnimations(AnimationDrawable animation) {
        // Clear all animations
        playingAnimations.clear();
        // Stop the current animation if it's running
        if (animation != null && animation.isRunning()) {
            // The list is emptied whatever is passed, but only the passed animation is stopped and
            // rewound to its first frame.
            animation.stop();
            // Ensure the animation starts from the beginning
            animation.selectDrawable(0);
        }
    }

    // 释放音频
    public void releasePlayer() {
        // Public, so code outside the adapter can stop playback. playingPosition is reset only
        // when a player existed.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
            playingPosition = -1;
        }
    }

    // 根据音频播放控制播放标识
    private void togglePlayback(AnimationDrawable animation) {
        // Does nothing while no player exists. Pausing stops the row animation; resuming records
        // it and starts it again.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                // 音频正在播放，暂停音频
                mediaPlayer.pause();
                clearAnimations(animation);
            } else {
                // 音频已暂停，开始播放音频
                mediaPlayer.start();
                addPlayingAnimation(animation);
            }
        }
    }

    // 构建系统提示文本
    private SpannableStringBuilder buildMessageText(int position, String msg, int chatType, int revokeType, String revokeMsg, long revokeTime) {
        // Only text containing "{APP" or "{MANAGER" is rewritten; all other text comes back as a
        // plain builder, without the re-edit check.
        if (msg.contains("{APP") || msg.contains("{MANAGER")) {
            SpannableStringBuilder spannable;
            switch (chatType) {
                case 0: // 单聊
                    // In a single chat the user's own token becomes "你" (you) wherever it appears.
                    if (msg.contains("{" + selfId + "}")) {
                        msg = msg.replace("{" + selfId + "}", "你");
                    } else {
                        // Otherwise the first {uppercase letters then digits} token becomes "对方"
                        // (the other party) everywhere it occurs. A second, different ID keeps its
                        // braces, and a token with no digits does not match.
                        Pattern namePattern = Pattern.compile("\\{([A-Z]+\\d+)\\}");
                        Matcher nameMatcher = namePattern.matcher(msg);
                        if (nameMatcher.find()) {
                            String fullId = nameMatcher.group(1);
                            msg = msg.replace("{" + fullId + "}", "对方"); // 替换为对方
                        }
                    }
                    spannable = new SpannableStringBuilder(msg);
                    break;
                case 1: // 群聊
                    // With no member data, group text keeps its tokens in braces.
                    if (userGroups == null || userGroups.isEmpty()) {
                        spannable = new SpannableStringBuilder(msg);
                        break;
                    } else {
                        // 匹配{}内由大写字母和数字组成的用户ID
                        if (msg.contains("{" + selfId + "}")) {
                            // Replacing the user's own token before matching means it never
                            // becomes a clickable name.
                            msg = msg.replace("{" + selfId + "}", "你");
                        }
                        // The matcher scans msg while edits go into spannable, so each match is
                        // shifted by the length change so far. Example: in "{APP7} invited
                        // {APP9}", turning the 6-char "{APP7}" into a 3-char nickname makes the
                        // shift -3, so the second token moves from 15–21 to 12–18.
                        Pattern namePattern = Pattern.compile("\\{([A-Z]+\\d+)\\}");
                        Matcher nameMatcher = namePattern.matcher(msg);
                        // Cleared per message, so the listener only hears about IDs from the text
                        // just bound.
                        unknownUserIds.clear(); // 清空未先行存在的用户ID列表
                        spannable = new SpannableStringBuilder(msg);
                        int currentLengthDifference = 0; // 动态追踪长度调整
                        while (nameMatcher.find()) {
                            String userCode = nameMatcher.group(1); // 获取完整的用户ID
                            if (!TextUtils.isEmpty(userCode)) {
                                UserGroupBean userGroup = userGroups.get(userCode);
                                if (userGroup != null) {
                                    // 如果找到用户组昵称，用昵称替换掉{}内的用户ID和括号
                                    String nickname = userGroup.getName();
                                    // Converts the match bounds from msg positions into the
                                    // spannable's current positions.
                                    int startIndex = nameMatcher.start() + currentLengthDifference;
                                    int endIndex = nameMatcher.end() + currentLengthDifference;
                                    // 检查索引的有效性，防止异常发生
                                    if (startIndex >= 0 && endIndex <= spannable.length()) {
                                        // The text is replaced before the span is set, so the span
                                        // runs from the shifted start to start plus the nickname
                                        // length.
                                        spannable.replace(startIndex, endIndex, nickname);
                                        // The shift changes by the nickname length minus the token
                                        // length, and goes negative when names are shorter than
                                        // their tokens.
                                        currentLengthDifference += nickname.length() - (endIndex - startIndex);
                                        // The span covers exactly the nickname. Its click strips
                                        // "APP" from the ID and calls userInfoListener;
                                        // updateDrawState sets the rich-text color and removes the
                                        // underline.
                                        spannable.setSpan(new ClickableSpan() {
                                            @Override
                                            public void onClick(@NonNull View widget) {
                                                String userId = userCode.replace("APP","");
                                                if (userInfoListener != null) {
                                                    userInfoListener.onUserInfoClick(userId);
                                                }
                                            }

                                            @Override
                                            public void updateDrawState(@NonNull TextPaint ds) {
                                                super.updateDrawState(ds);
                                                ds.setColor(ContextCompat.getColor(context, R.color.chat_rich_color)); // 设置文本颜色
                                                ds.setUnderlineText(false); // 取消下划线
                                            }
                                        }, startIndex, startIndex + nickname.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    }
                                } else {
                                    // 追踪未找到的用户ID用于后续处理
                                    if (!unknownUserIds.contains(userCode)) {
                                        // Each unknown ID is listed once per message, however
                                        // often it appears.
                                        unknownUserIds.add(userCode);
                                    }
                                }
                            }
                        }
                        // Called once per bound group system message, after every token is
                        // scanned, with the shared buffer.
                        if (userNoneListener != null && !unknownUserIds.isEmpty()) {
                            userNoneListener.onUsersFound(unknownUserIds); // 回调未先行存在用户ID
                        }
                        break;
                    }
                // Chat types other than 0 and 1 keep their tokens unchanged.
                default:
                    spannable = new SpannableStringBuilder(msg);
                    break;
            }
            // 操作条件和撤回逻辑
            if (!revokeEditDisabled && revokeType == 2 && System.currentTimeMillis() - revokeTime <= 2 * 60 * 1000) {
                // The re-edit link needs editing enabled, revokeType 2, a bind within 120,000 ms
                // (2 × 60 × 1000) after revokeTime, and rewritten text equal to "你撤回了一条消息" (you
                // recalled a message). Time is checked only at bind, so the link stays until the
                // row is rebound.
                if (TextUtils.equals(spannable.toString(), "你撤回了一条消息")) {
                    // " 重新编辑" is five characters, a space plus a four-character label, so the span
                    // from length − 5 to length covers the label and its leading space.
                    spannable.append(" 重新编辑");
                    spannable.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(@NonNull View widget) {
                            // 调用监听器处理点击事件
                            if (revokeEditClickListener != null) {
                                // The recall time is passed in the argument the listener names
                                // sort.
                                revokeEditClickListener.onRevokeEdit(position, revokeTime, revokeMsg);
                            }
                        }

                        @Override
                        public void updateDrawState(@NonNull TextPaint ds) {
                            super.updateDrawState(ds);
                            // 取消下划线
                            ds.setUnderlineText(false);
                            // 设置字体颜色
                            ds.setColor(ContextCompat.getColor(context, R.color.chat_rich_color));
                        }
                    }, spannable.length() - 5, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            return spannable;
        } else {
            // Text with no ID tokens gets no spans and no re-edit link.
            return new SpannableStringBuilder(msg);
        }
    }

    // 问题列表文本可点击
    private SpannableStringBuilder buildProblemText(String msg) {
        // 创建 SpannableStringBuilder
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // 使用 "cxc" 作为分隔符
        String[] parts = msg.split("cxc");
        // String.split takes a regex, but "cxc" has no special characters, so it splits on the
        // literal text, and split drops trailing empty pieces. Each piece is appended with a
        // newline between pieces, and its span covers the piece but not the newline. Example:
        // "AcxcB" becomes "A\nB" with spans 0–1 and 2–3.
        for (int i = 0, length = parts.length; i < length; i++) {
            // 开始索引
            final int start = builder.length();
            // 添加段落
            builder.append(parts[i]);
            if (i < length - 1) {
                builder.append("\n");
            }
            // 计算结束位置
            final int end = start + parts[i].length();
            // Captured so each span's click reports its own piece, not the last one.
            final int index = i;
            // 创建 ClickableSpan
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    // 点击事件的处理逻辑
                    String problem = parts[index];
                    // The tapped line goes to the listener as plain text, without its newline.
                    if (problemClickListener != null) {
                        // 触发回调
                        problemClickListener.onProblemClick(problem);
                    }
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    // 设置文本颜色
                    ds.setColor(ContextCompat.getColor(context, R.color.chat_rich_color));
                }
            }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    // 设置引用消息文本内容
    private String formatQuoteText(String userId, String msg, int msgType, int chatType) {
        // 根据消息类型确定引用文本，右侧消息的发送者为自己
        String quoteMessage = msg;
        // msgType here is the quoted message's type. Right-side types 2, 4, 6, 8, 10 and 19 mark
        // the quote as the user's own, so the sender becomes selfId. Media types swap the text for
        // a label such as "图片" (picture) or "[语音]" (voice).
        switch (msgType) {
            case 2:
                userId = selfId;
                break;
            case 3:
                quoteMessage = "图片";
                break;
            case 4:
                userId = selfId;
                quoteMessage = "图片";
                break;
            case 5:
                quoteMessage = "[表情]";
                break;
            case 6:
                userId = selfId;
                quoteMessage = "[表情]";
                break;
            case 8:
                // Type 8 sets the sender and then falls into type 7's voice label; types 10 and 9
                // work the same way for the forward label.
                userId = selfId;
                // fall through
            case 7:
                quoteMessage = "[语音]";
                break;
            case 10:
                userId = selfId;
                // fall through
            case 9:
                quoteMessage = "[转发]";
                break;
            case 18:
                quoteMessage = "视频";
                break;
            case 19:
                userId = selfId;
                quoteMessage = "视频";
                break;
            default:
                break;
        }
        // A full-width colon joins sender and text, for example "APP5：hi".
        String content = userId + "：" + quoteMessage;
        // Matches runs of ASCII letters, digits and underscores; for a normal prefixed sender, the
        // first run is the ID.
        Pattern namePattern = Pattern.compile("([a-zA-Z0-9_]+)"); // 匹配格式
        Matcher nameMatcher = namePattern.matcher(content);
        StringBuffer resultBuffer = new StringBuffer();

        switch (chatType) {
            case 0: // 单聊
                // Any ID containing "MANAGER" gets the fixed label "小助手" (assistant) and skips the
                // matcher.
                if (userId.contains("MANAGER")) {
                    return "小助手：" + quoteMessage;
                }
                // 只替换第一个匹配到的用户ID
                if (nameMatcher.find()) {
                    // Example: "APP5：hi" with selfId "APP5" becomes "我：hi"; any other first word
                    // becomes otherName. Only the first match is replaced, and appendTail copies
                    // the rest unchanged.
                    String id = nameMatcher.group(1);
                    if (!TextUtils.isEmpty(id)) {
                        String replacement = TextUtils.equals(id, selfId) ? selfName : otherName;
                        nameMatcher.appendReplacement(resultBuffer, Matcher.quoteReplacement(replacement));
                    }
                    nameMatcher.appendTail(resultBuffer); // 将剩余的文本追加到原字符串
                    return resultBuffer.toString(); // 返回替换后的字符串
                }
                // If the content has no ASCII word at all, only the quoted text is returned,
                // without a sender.
                return quoteMessage;
            case 1: // 群聊
                // Without member data the sender is dropped and just the quoted text is returned.
                if (userGroups == null || userGroups.isEmpty()) {
                    // 返回内容，quoteMessage写入
                    return quoteMessage;
                } else {
                    // Every ASCII word is looked up, including words inside the quoted text; words
                    // that are not member IDs are written back unchanged through group().
                    // quoteReplacement keeps "$" and "\" in nicknames literal.
                    while (nameMatcher.find()) {
                        String userCode = nameMatcher.group(1); // 获取完整的用户ID
                        if (!TextUtils.isEmpty(userCode)) {
                            UserGroupBean userGroup = userGroups.get(userCode);
                            String replacement = (userGroup != null) ? userGroup.getName() : nameMatcher.group();
                            nameMatcher.appendReplacement(resultBuffer, Matcher.quoteReplacement(replacement));
                        }
                    }
                    nameMatcher.appendTail(resultBuffer); // 将剩余的文本追加到原字符串
                    return resultBuffer.toString(); // 返回替换后的字符串
                }
            // Chat types other than 0 and 1 show just the quoted text.
            default: // 其他类型
                // 返回默认内容，quoteMessage写入
                return quoteMessage;
        }
    }

    // 将消息中的@用户ID替换成群昵称
    private String replaceUserNames(String msg, int chatType) {
        // Only group chats with member data are changed; text with no "@" skips the regex.
        if (msg.contains("@")) {
            switch (chatType) {
                case 1: // 群聊
                    if (userGroups == null || userGroups.isEmpty()) {
                        // 没有群成员信息，返回原始内容
                        return msg;
                    } else {
                        // 使用正则表达式匹配 @ 后跟字母和数字，不包含特殊字符
                        Pattern namePattern = Pattern.compile("@([A-Z]+\\d+)");
                        // Example: "@APP12 hi" becomes "@" plus the member's name plus " hi" when
                        // APP12 is in userGroups; unknown IDs stay as written. A mention has to be
                        // uppercase letters followed by digits, so "@app12" does not match.
                        Matcher nameMatcher = namePattern.matcher(msg);
                        StringBuffer resultBuffer = new StringBuffer();

                        while (nameMatcher.find()) {
                            String userCode = nameMatcher.group(1); // 获取 @ 后面的用户ID
                            if (!TextUtils.isEmpty(userCode)) {
                                UserGroupBean userGroup = userGroups.get(userCode);
                                String replacement = (userGroup != null) ? "@" + userGroup.getName() : nameMatcher.group();
                                nameMatcher.appendReplacement(resultBuffer, Matcher.quoteReplacement(replacement));
                            }
                        }
                        nameMatcher.appendTail(resultBuffer); // 将剩余的文本追加到原字符串
                        return resultBuffer.toString(); // 返回替换后的字符串
                    }
                // Single chats never rewrite mentions.
                default: // 单聊或其他类型
                    // 无需处理，返回原始内容
                    return msg;
            }
        } else {
            // 不含@，返回原始内容
            return msg;
        }
    }

    // 加载表情图片
    private void loadPicture(AppCompatImageView picView, String url) {
        // An empty or null URL sets the view INVISIBLE, so it keeps its space in the layout.
        if (!TextUtils.isEmpty(url)) {
            picView.setVisibility(View.VISIBLE);
            // Non-webp URLs go through glideManager with a loading placeholder and center crop;
            // webp URLs go through imageLoader with an optional center crop.
            if (!url.contains(".webp")) {
                glideManager.load(url).placeholder(R.drawable.png_pic_loading).centerCrop().into(picView);
                return;
            }
            imageLoader.load(url).optionalTransform(centerCropTransform).into(picView);
            return;
        }
        picView.setVisibility(View.INVISIBLE);
    }

    // 加载头像
    private void loadAvatar(AppCompatImageView headView, String url) {
        // Non-empty URLs load as circles, with the default head as both placeholder and error
        // image. An empty or null URL clears any earlier image and sets the default head as the
        // background.
        if (!TextUtils.isEmpty(url)) {
            glideManager.load(url).placeholder(R.drawable.png_generic_head_defalts)
                    .error(R.drawable.png_generic_head_defalts).apply(circleOptions).into(headView);
            return;
        }
        // clear cancels any pending Glide request for this view and drops its image, so a slow
        // load from the row's earlier binding cannot land here; the default head then shows as the
        // background.
        glideManager.clear(headView);
        headView.setBackgroundResource(R.drawable.png_generic_head_defalts);
    }

    // 按宽高比设置尺寸后加载图片或视频封面
    private void loadMediaImage(AppCompatImageView picView, AppCompatImageView videoView, int width, int height, String url, int msgType) {
        if (!TextUtils.isEmpty(url)) {
            // ratio is height over width, so above 1 means tall, 1 means square and below 1 means
            // wide.
            double ratio = (double) height / width;
            int viewWidth;
            int viewHeight;
            // Tall images are a quarter of the screen wide. Example on a 1080-px screen: 1000×1500
            // (ratio 1.5) becomes 270×405 stretched to fit, while 1000×3000 (ratio 3) is capped at
            // 270×540 and center-cropped.
            if (ratio > 1.0) { // 竖图
                viewWidth = screenWidth / 4;
                if (ratio > 2.0) {
                    picView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    viewHeight = viewWidth * 2;
                } else {
                    picView.setScaleType(ImageView.ScaleType.FIT_XY);
                    viewHeight = (int) (viewWidth * ratio);
                }
            } else if (ratio == 1.0) { // 方图
                // Square images are a third of the screen on each side, 360×360 on a 1080-px
                // screen.
                picView.setScaleType(ImageView.ScaleType.FIT_XY);
                viewWidth = screenWidth / 3;
                viewHeight = screenWidth / 3;
            } else { // 横图
                // Wide images are a third of the screen wide. Example at 1080 px: 1600×1200 (ratio
                // 0.75) becomes 360×270, while 3000×1000 (ratio about 0.33) is held at 360×180 and
                // center-cropped.
                viewWidth = screenWidth / 3;
                if (ratio < 0.5) {
                    picView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    viewHeight = (int) (viewWidth * 0.5);
                } else {
                    picView.setScaleType(ImageView.ScaleType.FIT_XY);
                    viewHeight = (int) (viewWidth * ratio);
                }
            }
            // The existing params are changed and set back so the view lays out again at the new
            // size.
            ViewGroup.LayoutParams layoutParams = picView.getLayoutParams();
            layoutParams.width = viewWidth;
            layoutParams.height = viewHeight;
            picView.setLayoutParams(layoutParams);
            // Types 3 and 4 are pictures and 18 and 19 are videos; any other type is only resized
            // and loads nothing.
            if (msgType != 3 && msgType != 4) {
                if (msgType != 18 && msgType != 19) {
                    return;
                }
                // 视频：显示播放标志
                videoView.setVisibility(View.VISIBLE);
                // Video covers load from the message URL with rounded corners, and the play sign
                // is shown.
                picView.setVisibility(View.VISIBLE);
                glideManager.load(url).transform(cornerOptions).into(picView);
                return;
            }
            // 图片：隐藏播放标志
            videoView.setVisibility(View.INVISIBLE);
            // Pictures hide the play sign, which a recycled video row may have left visible.
            picView.setVisibility(View.VISIBLE);
            if (!url.contains(".webp")) {
                glideManager.load(url).transform(cornerOptions).into(picView);
                return;
            }
            // webp pictures go through imageLoader, with center crop first and rounded corners
            // after.
            imageLoader.load(url).optionalTransform(centerCropTransform).transform(cornerOptions).into(picView);
            return;
        }
        // With no URL the thumbnail is hidden but keeps its place.
        picView.setVisibility(View.INVISIBLE);
    }

    // 加载分享帖子图片
    private void loadShareImage(RoundedImageView imageView, String url) {
        // No empty-URL check is made here; both callers pass only non-empty URLs.
        glideManager.load(url).centerCrop().into(imageView);
    }

    // 刷新整个数据集
    public void refreshAll() {
        // Rebinds every row, which also recomputes time labels and system text.
        notifyDataSetChanged();
    }

    // 刷新指定位置的消息项
    public void refreshItem(int position) {
        // Rebinds one row, for example after its send state or upload progress changes in the
        // list.
        notifyItemChanged(position);
    }

    // 追加片段
    public void appendItems(int count) {
        // count is the number of items already added to the end of messages, not a position.
        // With 25 messages after appending 5, it reports rows 20 to 24 as inserted and then as
        // changed. Call it after the list has grown.
        notifyItemRangeInserted(getItemCount() - count, count);
        notifyItemRangeChanged(getItemCount() - count, count);
    }

    // 从数据集中移除指定位置的消息项
    public void removeItem(int position) {
        // Call this after the entry has been removed from the list, so getItemCount is the new
        // size. Every following row is rebound, because its listeners captured old positions and
        // its time label depends on the row above. Example: removing index 3 of 10 leaves 9 and
        // rebinds rows 3 to 8.
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, getItemCount() - position);
    }

    // 设置项目监听器
    public void setOnItemClickListener(OnItemClickListener listener) {
        // Only rows bound after this call get click handlers.
        this.itemClickListener = listener;
    }

    // 设置项目长按监听器
    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        // Only rows bound after this call get long-press handlers.
        this.itemLongClickListener = listener;
    }

    // 设置用户信息监听器
    public void setOnUserInfoListener(OnUserInfoListener listener) {
        // Read at tap time, so it applies to spans that already exist.
        this.userInfoListener = listener;
    }

    // 设置提问监听器
    public void setOnProblemClickListener(OnProblemClickListener listener) {
        // Read at tap time by question spans.
        this.problemClickListener = listener;
    }

    // 设置未知用户监听器
    public void setOnUserNoneListener(OnUsersFoundListener listener) {
        // Read while a group system message is bound.
        this.userNoneListener = listener;
    }

    // 设置重新编辑监听器
    public void setRevokeEditClickListener(OnRevokeEditClickListener listener) {
        // Read when the re-edit link is tapped.
        this.revokeEditClickListener = listener;
    }

    // 设置项目点击监听器
    private class ItemEventListener implements View.OnClickListener, View.OnLongClickListener {

        /**
         * One object per view and per bind, holding a snapshot of the message from that moment.
         * The three constructors fill different subsets; skipped fields stay null or 0, and those
         * values reach the callbacks.
         */
        private final int position;
        private final String uuid;
        private final String userId;
        private final String message;
        /**
         * Set only by the long-press constructor.
         */
        private String sort;
        private final int msgType;
        /**
         * These four are set only by the quote constructor.
         */
        private String quoteId;
        private String quoteUser;
        private String quoteMsg;
        private int quoteType;

        // 原始
        public ItemEventListener(int position, String uuid, String userId, String message, int msgType) {
            this.position = position;
            this.uuid = uuid;
            this.userId = userId;
            this.message = message;
            this.msgType = msgType;
        }

        // 长按
        public ItemEventListener(int position, String uuid, String userId, String message, String sort, int msgType) {
            this.position = position;
            this.uuid = uuid;
            this.userId = userId;
            this.message = message;
            this.sort = sort;
            this.msgType = msgType;
        }

        // 引用
        public ItemEventListener(int position, String uuid, String userId, String message, int msgType, String quoteId, String quoteUser, String quoteMsg, int quoteType) {
            this.position = position;
            this.uuid = uuid;
            this.userId = userId;
            this.message = message;
            this.msgType = msgType;
            this.quoteId = quoteId;
            this.quoteUser = quoteUser;
            this.quoteMsg = quoteMsg;
            this.quoteType = quoteType;
        }

        @Override
        public void onClick(View v) {
            // Attached only when itemClickListener was non-null at bind, so the listener is called
            // without a check.
            itemClickListener.onItemClick(v, position, uuid, userId, message, msgType, quoteId, quoteUser, quoteMsg, quoteType);
        }

        @Override
        public boolean onLongClick(View v) {
            itemLongClickListener.onItemLongClick(v, position, uuid, userId, message, sort, msgType);
            // Returning true consumes the long press, so no click follows it.
            return true;
        }
    }

/*----------------------------------{类：系统提示信息}-------------------------------------*/

    public static class SystemViewHolder extends RecyclerView.ViewHolder {

        /**
         * Looks up the notice's time and text views once; binding fills them.
         */
        private final AppCompatTextView timeView; // 时间
        private final AppCompatTextView msgView; // 消息

        public SystemViewHolder(@NonNull View itemView) {
            super(itemView);

            timeView = itemView.findViewById(R.id.time_system_chat);
            msgView = itemView.findViewById(R.id.msg_system_chat);
        }

        public AppCompatTextView getMsgView() {
            return msgView;
        }

        public AppCompatTextView getTimeView() {
            return timeView;
        }
    }

/*----------------------------------{类：系统提问信息（左）}-------------------------------------*/

    public static class ProblemLeftViewHolder extends RecyclerView.ViewHolder {

        /**
         * Holds the avatar and the question text; this layout has no time view.
         */
        private final AppCompatImageView headView; // 头像
        private final AppCompatTextView msgView; // 消息

        public ProblemLeftViewHolder(@NonNull View itemView) {
            super(itemView);

            headView = itemView.findViewById(R.id.head_problemLeft_chat);
            msgView = itemView.findViewById(R.id.msg_problemLeft_chat);
        }

        AppCompatImageView getHeadView() {
            return headView;
        }

        public AppCompatTextView getMsgView() {
            return msgView;
        }
    }

/*----------------------------------{类：文字信息（左）}-------------------------------------*/

    public static class TextLeftViewHolder extends RecyclerView.ViewHolder {

        /**
         * msgView shows mixed text and msgEmoView shows emoji-only text; binding shows one and
         * keeps the other INVISIBLE.
         */
        private final AppCompatTextView timeView; // 时间
        private final AppCompatImageView headView; // 头像
        private final AppCompatTextView nameView; // 姓名
        private final AppCompatTextView msgView; // 消息
        private final AppCompatTextView msgEmoView; // 表情消息

        public TextLeftViewHolder(@NonNull View itemView) {
            super(itemView);

            timeView = itemView.findViewById(R.id.time_textLeft_chat);
            headView = itemView.findViewById(R.id.head_textLeft_chat);
            nameView = itemView.findViewById(R.id.name_textLeft_chat);
            msgView = itemView.findViewById(R.id.msg_textLeft_chat);
            msgEmoView = itemView.findViewById(R.id.msgEmo_textLeft_chat);
        }

        public AppCompatTextView getTimeView() {
            return timeView;
        }

        public AppCompatImageView getHeadView() {
            return headView;
        }

        public AppCompatTextView getNameView() {
            return nameView;
        }

        public AppCompatTextView getMsgView() {
            return msgView;
        }

        public AppCompatTextView getMsgEmoView() {
            return msgEmoView;
        }
    }

/*----------------------------------{类：文字信息（右）}-------------------------------------*/

    public static class TextRightViewHolder extends RecyclerView.ViewHolder {

        private final AppCompatTextView timeView; // 时间
        private final AppCompatImageView headView; // 头像
        private final AppCompatTextView msgView; // 消息
        private final AppCompatTextView msgEmoView; // 表情消息
        /**
         * loadView and failView show sending and failed states; at most one is visible.
         */
        private final ProgressBar loadView; // 正在发送
        private final AppCompatImageView failView; // 发送失败

        public TextRightViewHolder(@NonNull View itemView) {
            super(itemView);

            timeView = itemView.findViewById(R.id.time_textRight_chat);
            headView = itemView.findViewById(R.id.head_textRight_chat);
            msgView = itemView.findViewById(R.id.msg_textRight_chat);
            msgEmoView = itemView.findViewById(R.id.msgEmo_textRight_chat);
            failView = itemView.findViewById(R.id.fail_textRight_chat);
            loadView = itemView.findViewById(R.id.load_textRight_chat);
        }

        public AppCompatTextView getMsgEmoView() {
            return msgEmoView;
        }

        public ProgressBar getLoadView() {
            return loadView;
        }

        public AppCompatTextView getTimeView() {
            return timeView;
        }

        public AppCompatImageView getHeadView() {
            return headView;
        }

        public AppCompatImageView getFailView() {
            return failView;
        }

        public AppCompatTextView getMsgView() {
            return msgView;
        }
    }

/*----------------------------------{类：图片信息（左）}-------------------------------------*/

    public static class PicLeftViewHolder extends RecyclerView.ViewHolder {

        private final AppCompatTextView timeView; // 时间
        private final AppCompatImageView headView; // 头像
        private final AppCompatTextView nameView; // 姓名
        /**
         * picView is resized on every bind by loadMediaImage; videoView is the play sign shown for
         * video types.
         */
        private final AppCompatImageView picView; // 图片
        private final AppCompatImageView videoView; // 视频播放指示标志

        public PicLeftViewHolder(@NonNull View itemView) {
            super(itemView);

            timeView = itemView.findViewById(R.id.time_picLeft_chat);
            headView = itemView.findViewById(R.id.head_picLeft_chat);
            nameView = itemView.findViewById(R.id.name_picLeft_chat);
            picView = itemView.findViewById(R.id.pic_picLeft_chat);
            videoView = itemView.findViewById(R.id.video_picLeft_chat);
        }

        public AppCompatTextView getTimeView() {
            return timeView;
        }

        public AppCompatImageView getHeadView() {
            return headView;
        }

        AppCompatImageView getPicView() {
            return picView;
        }

        public AppCompatTextView getNameView() {
            return nameView;
        }

        public AppCompatImageView getVideoView() {
            return videoView;
        }
    }

/*----------------------------------{类：图片信息（右）}-------------------------------------*/

    public static class PicRightViewHolder extends RecyclerView.ViewHolder {

        private final AppCompatTextView timeView; // 时间
        private final AppCompatImageView headView; // 头像
        private final AppCompatImageView picView; // 图片
        private final AppCompatImageView videoView; // 视频播放指示标志
        /**
         * Visible only in upload state 3, with progress set from the message.
         */
        private final ProgressBar upProgress; // 图片上传进度条
        private final AppCompatImageView failView; // 发送失败
        private final ProgressBar loadProgress; // 正在发送

        public PicRightViewHolder(@NonNull View itemView) {
            super(itemView);

            timeView = itemView.findViewById(R.id.time_picRight_chat);
            headView = itemView.findViewById(R.id.head_picRight_chat);
            picView = itemView.findViewById(R.id.pic_picRight_chat);
            videoView = itemView.findViewById(R.id.video_picRight_chat);
            upProgress = itemView.findViewById(R.id.up_picRight_chat);
            failView = itemView.findViewById(R.id.fail_picRight_chat);
            loadProgress = itemView.findViewById(R.id.load_picRight_chat);
        }

        public AppCompatTextView getTimeView() {
            return timeView;
        }

        public AppCompatImageView getHeadView() {
            return headView;
        }

        AppCompatImageView getPicView() {
            return picView;
        }

        public AppCompatImageView getFailView() {
            return failView;
        }

        public ProgressBar getLoadView() {
            return loadProgress;
        }

        public ProgressBar getUpView() {
            return upProgress;
        }

        public AppCompatImageView getVideoView() {
            return videoView;
        }
    }

/*----------------------------------{类：表情信息（左）}-------------------------------------*/

    public static class EmoLeftViewHolder extends RecyclerView.ViewHolder {

        private final AppCompatTextView timeView; // 时间
        private final AppCompatImageView headView; // 头像
        private final AppCompatTextView nameView; // 姓名
        /**
         * Shows a sticker loaded straight from the message body's URL.
         */
        private final AppCompatImageView picView; // GIF图片

        public EmoLeftViewHolder(@NonNull View itemView) {
            super(itemView);

            timeView = itemView.findViewById(R.id.time_emoLeft_chat);
            headView = itemView.findViewById(R.id.head_emoLeft_chat);
            nameView = itemView.findViewById(R.id.name_emoLeft_chat);
            picView = itemView.findViewById(R.id.pic_emoLeft_chat);
        }

        public AppCompatTextView getTimeView() {
            return timeView;
        }

        public AppCompatImageView getHeadView() {
            return headView;
        }

        AppCompatImageView getPicView() {
            return picView;
        }

        public AppCompatTextView getNameView() {
            return nameView;
        }
    }

/*----------------------------------{类：表情信息（右）}-------------------------------------*/

    public static class EmoRightViewHolder extends RecyclerView.ViewHolder {

        private final AppCompatTextView timeView; // 时间
        private final AppCompatImageView headView; // 头像
        private final AppCompatImageView picView; // GIF图片
        /**
         * Sticker on the right, with send-state indicators.
         */
        private final AppCompatImageView failView; // 发送失败
        private final ProgressBar loadView; // 正在发送

        public EmoRightViewHolder(@NonNull View itemView) {
            super(itemView);

            timeView = itemView.findViewById(R.id.time_emoRight_chat);
            headView = itemView.findViewById(R.id.head_emoRight_chat);
            picView = itemView.findViewById(R.id.pic_emoRight_chat);
            failView = itemView.findViewById(R.id.fail_emoRight_chat);
            loadView = itemView.findViewById(R.id.load_emoRight_chat);
        }

        public AppCompatTextView getTimeView() {
            return timeView;
        }

        public AppCompatImageView getHeadView() {
            return headView;
        }

        public AppCompatImageView getFailView() {
            return failView;
        }

        public ProgressBar getLoadView() {
            return loadView;
        }

        AppCompatImageView getPicView() {
            return picView;
        }
    }

/*----------------------------------{类：语音信息（左）}-------------------------------------*/

    public static class SoundLeftViewHolder extends RecyclerView.ViewHolder {

        private final AppCompatTextView timeView; // 时间
        private final AppCompatImageView headView; // 头像
        private final AppCompatTextView nameView; // 姓名
        /**
         * The bubble that holds the voice row's playback click and long press.
         */
        private final LinearLayout soundItemView; // 语音布局
        private final AppCompatTextView durationView; // 录音时长
        private final AppCompatImageView gifView; // 语音动画
        /**
         * Replaced whenever a bind parses the voice body, and read by onViewRecycled and the
         * playback click; null until the first such bind.
         */
        private AnimationDrawable animation;

        public SoundLeftViewHolder(@NonNull View itemView) {
            super(itemView);

            timeView = itemView.findViewById(R.id.time_soundLeft_chat);
            headView = itemView.findViewById(R.id.head_soundLeft_chat);
            nameView = itemView.findViewById(R.id.name_soundLeft_chat);
            soundItemView = itemView.findViewById(R.id.soundItem_soundLeft_chat);
            durationView = itemView.findViewById(R.id.duration_soundLeft_chat);
            gifView = itemView.findViewById(R.id.gif_soundLeft_chat);
        }

        public AppCompatTextView getTimeView() {
            return timeView;
        }

        LinearLayout getSoundItemView() {
            return soundItemView;
        }

        AppCompatImageView getGifView() {
            return gifView;
        }

        public AppCompatImageView getHeadView() {
            return headView;
        }

        public AppCompatTextView getDurationView() {
            return durationView;
        }

        public AppCompatTextView getNameView() {
            return nameView;
        }

        public AnimationDrawable getAnimation() {
            return animation;
        }

        /**
         * Returns its argument; the bind code ignores the return value.
         */
        public AnimationDrawable setAnimation(AnimationDrawable animation) {
            this.animation = animation;
            return animation;
        }
    }

/*----------------------------------{类：语音信息（右）}-------------------------------------*/

    public static class SoundRightViewHolder extends RecyclerView.ViewHolder {

        private final AppCompatTextView timeView; // 时间
        private final AppCompatImageView headView; // 头像
        private final LinearLayout soundItemView; // 语音布局
        private final AppCompatTextView durationView; // 录音时长
        private final AppCompatImageView gifView; // 语音动画
        private final AppCompatImageView failView; // 发送失败
        private final ProgressBar loadView; // 正在发送
        /**
         * Same role as the left voice holder's animation field.
         */
        private AnimationDrawable animation;

        public SoundRightViewHolder(@NonNull View itemView) {
            super(itemView);

            timeView = itemView.findViewById(R.id.time_soundRight_chat);
            headView = itemView.findViewById(R.id.head_soundRight_chat);
            soundItemView = itemView.findViewById(R.id.soundItem_soundRight_chat);
            durationView = itemView.findViewById(R.id.duration_soundRight_chat);
            gifView = itemView.findViewById(R.id.gif_soundRight_chat);
            failView = itemView.findViewById(R.id.fail_soundRight_chat);
            loadView = itemView.findViewById(R.id.load_soundRight_chat);
        }

        public AppCompatTextView getTimeView() {
            return timeView;
        }

        public AppCompatImageView getHeadView() {
            return headView;
        }

        LinearLayout getSoundItemView() {
            return soundItemView;
        }

        public AppCompatImageView getFailView() {
            return failView;
        }

        public ProgressBar getLoadView() {
            return loadView;
        }

        public AppCompatTextView getDurationView() {
            return durationView;
        }

        AppCompatImageView getGifView() {
            return gifView;
        }

        public AnimationDrawable getAnimation() {
            return animation;
        }

        public AnimationDrawable setAnimation(AnimationDrawable animation) {
            this.animation = animation;
            return animation;
        }
    }

/*----------------------------------{类：分享信息（左）}-------------------------------------*/

    public static class ShareLeftViewHolder extends RecyclerView.ViewHolder {

        private final AppCompatTextView timeView; // 时间
        private final AppCompatImageView headView; // 头像
        private final AppCompatTextView nameView; // 姓名
        /**
         * The whole card reports clicks and long presses.
         */
        private final ConstraintLayout shareItemView; // 分享布局
        private final RoundedImageView postImageView; // 帖子的图片
        /**
         * Shown in place of the post image when the share has no image URL.
         */
        private final AppCompatTextView noImageTextView; // 无图片只显示标题
        private final AppCompatTextView postTitleView; // 帖子的标题
        private final AppCompatImageView postAvatarView; // 帖子发布用户的头像
        private final AppCompatTextView postNameView; // 帖子发布用户的姓名

        public ShareLeftViewHolder(@NonNull View itemView) {
            super(itemView);

            timeView = itemView.findViewById(R.id.time_shareLeft_chat);
            headView = itemView.findViewById(R.id.head_shareLeft_chat);
            nameView = itemView.findViewById(R.id.name_shareLeft_chat);
            shareItemView = itemView.findViewById(R.id.shareItem_shareLeft_chat);
            postImageView = itemView.findViewById(R.id.imageHavePost_shareLeft_chat);
            noImageTextView = itemView.findViewById(R.id.imageNonePost_shareLeft_chat);
            postTitleView = itemView.findViewById(R.id.titlePost_shareLeft_chat);
            postAvatarView = itemView.findViewById(R.id.headPost_shareLeft_chat);
            postNameView = itemView.findViewById(R.id.namePost_shareLeft_chat);
        }

        public AppCompatTextView getTimeView() {
            return timeView;
        }

        public AppCompatImageView getHeadView() {
            return headView;
        }

        ConstraintLayout getShareItemView() {
            return shareItemView;
        }

        AppCompatTextView getPostTitleView() {
            return postTitleView;
        }

        RoundedImageView getPostImageView() {
            return postImageView;
        }

        AppCompatTextView getNoImageTextView() {
            return noImageTextView;
        }

        AppCompatTextView getPostNameView() {
            return postNameView;
        }

        AppCompatImageView getPostAvatarView() {
            return postAvatarView;
        }

        public AppCompatTextView getNameView() {
            return nameView;
        }
    }

/*----------------------------------{类：分享信息（右）}-------------------------------------*/

    public static class ShareRightViewHolder extends RecyclerView.ViewHolder {

        private final AppCompatTextView timeView; // 时间
        private final AppCompatImageView headView; // 头像
        private final ConstraintLayout shareItemView; // 分享布局
        private final RoundedImageView postImageView; // 帖子的图片
        private final AppCompatTextView noImageTextView; // 无图片只显示标题
        private final AppCompatTextView postTitleView; // 帖子的标题
        private final AppCompatImageView postAvatarView; // 帖子发布用户的头像
        private final AppCompatTextView postNameView; // 帖子发布用户的姓名
        /**
         * Fail icon on the right share card; its click goes to onItemClick.
         */
        private final AppCompatImageView failView; // 发送失败
        private final ProgressBar loadView; // 正在发送

        public ShareRightViewHolder(@NonNull View itemView) {
            super(itemView);

            timeView = itemView.findViewById(R.id.time_shareRight_chat);
            headView = itemView.findViewById(R.id.head_shareRight_chat);
            shareItemView = itemView.findViewById(R.id.shareItem_shareRight_chat);
            postImageView = itemView.findViewById(R.id.imageHavePost_shareRight_chat);
            noImageTextView = itemView.findViewById(R.id.imageNonePost_shareRight_chat);
            postTitleView = itemView.findViewById(R.id.titlePost_shareRight_chat);
            postAvatarView = itemView.findViewById(R.id.headPost_shareRight_chat);
            postNameView = itemView.findViewById(R.id.namePost_shareRight_chat);
            failView = itemView.findViewById(R.id.fail_shareRight_chat);
            loadView = itemView.findViewById(R.id.load_shareRight_chat);
        }

        public AppCompatTextView getTimeView() {
            return timeView;
        }

        public AppCompatImageView getHeadView() {
            return headView;
        }

        ConstraintLayout getShareItemView() {
            return shareItemView;
        }

        RoundedImageView getPostImageView() {
            return postImageView;
        }

        public AppCompatImageView getFailView() {
            return failView;
        }

        public ProgressBar getLoadView() {
            return loadView;
        }

        AppCompatTextView getPostTitleView() {
            return postTitleView;
        }

        AppCompatTextView getNoImageTextView() {
            return noImageTextView;
        }

        AppCompatTextView getPostNameView() {
            return postNameView;
        }

        AppCompatImageView getPostAvatarView() {
            return postAvatarView;
        }
    }

/*----------------------------------{类：引用信息（左）}-------------------------------------*/

    public static class QuoteLeftViewHolder extends RecyclerView.ViewHolder {

        private final AppCompatTextView timeView; // 时间
        private final AppCompatImageView headView; // 头像
        private final AppCompatTextView nameView; // 姓名
        private final AppCompatTextView msgView; // 消息
        /**
         * Shows either the formatted quote or the "quoted message does not exist" text.
         */
        private final AppCompatTextView quoteView; // 引用消息

        public QuoteLeftViewHolder(@NonNull View itemView) {
            super(itemView);

            timeView = itemView.findViewById(R.id.time_quoteLeft_chat);
            headView = itemView.findViewById(R.id.head_quoteLeft_chat);
            nameView = itemView.findViewById(R.id.name_quoteLeft_chat);
            msgView = itemView.findViewById(R.id.msg_quoteLeft_chat);
            quoteView = itemView.findViewById(R.id.quote_quoteLeft_chat);
        }

        public AppCompatTextView getTimeView() {
            return timeView;
        }

        public AppCompatImageView getHeadView() {
            return headView;
        }

        AppCompatTextView getQuoteView() {
            return quoteView;
        }

        public AppCompatTextView getNameView() {
            return nameView;
        }

        AppCompatTextView getMsgView() {
            return msgView;
        }
    }

/*----------------------------------{类：引用信息（右）}-------------------------------------*/

    public static class QuoteRightViewHolder extends RecyclerView.ViewHolder {

        private final AppCompatTextView timeView; // 时间
        private final AppCompatImageView headView; // 头像
        private final AppCompatTextView msgView; // 消息
        private final AppCompatTextView quoteView; // 引用消息
        /**
         * Its click carries the quote fields along with the message.
         */
        private final AppCompatImageView failView; // 发送失败
        private final ProgressBar loadView; // 正在发送

        public QuoteRightViewHolder(@NonNull View itemView) {
            super(itemView);

            timeView = itemView.findViewById(R.id.time_quoteRight_chat);
            headView = itemView.findViewById(R.id.head_quoteRight_chat);
            msgView = itemView.findViewById(R.id.msg_quoteRight_chat);
            quoteView = itemView.findViewById(R.id.quote_quoteRight_chat);
            failView = itemView.findViewById(R.id.fail_quoteRight_chat);
            loadView = itemView.findViewById(R.id.load_quoteRight_chat);
        }

        public AppCompatTextView getTimeView() {
            return timeView;
        }

        public AppCompatImageView getHeadView() {
            return headView;
        }

        public AppCompatImageView getFailView() {
            return failView;
        }

        AppCompatTextView getQuoteView() {
            return quoteView;
        }

        AppCompatTextView getMsgView() {
            return msgView;
        }

        public ProgressBar getLoadView() {
            return loadView;
        }
    }

/*----------------------------------{类：语音通话信息（左）}-------------------------------------*/

    public static class CallLeftViewHolder extends RecyclerView.ViewHolder {

        private final AppCompatTextView timeView; // 时间
        private final AppCompatImageView headView; // 头像
        private final AppCompatTextView nameView; // 姓名
        /**
         * Shows the call result text built from the call status.
         */
        private final AppCompatTextView msgView; // 消息

        public CallLeftViewHolder(@NonNull View itemView) {
            super(itemView);

            timeView = itemView.findViewById(R.id.time_callLeft_chat);
            headView = itemView.findViewById(R.id.head_callLeft_chat);
            nameView = itemView.findViewById(R.id.name_callLeft_chat);
            msgView = itemView.findViewById(R.id.msg_callLeft_chat);
        }

        public AppCompatTextView getTimeView() {
            return timeView;
        }

        public AppCompatImageView getHeadView() {
            return headView;
        }

        public AppCompatTextView getNameView() {
            return nameView;
        }

        public AppCompatTextView getMsgView() {
            return msgView;
        }
    }

/*----------------------------------{类：语音通话信息（右）}-------------------------------------*/

    public static class CallRightViewHolder extends RecyclerView.ViewHolder {

        private final AppCompatTextView timeView; // 时间
        private final AppCompatImageView headView; // 头像
        private final AppCompatTextView msgView; // 消息
        /**
         * Binding hides both of these for every known state, so call rows show no send state.
         */
        private final AppCompatImageView failView; // 发送失败
        private final ProgressBar loadView; // 正在发送

        public CallRightViewHolder(@NonNull View itemView) {
            super(itemView);

            timeView = itemView.findViewById(R.id.time_callRight_chat);
            headView = itemView.findViewById(R.id.head_callRight_chat);
            msgView = itemView.findViewById(R.id.msg_callRight_chat);
            failView = itemView.findViewById(R.id.fail_callRight_chat);
            loadView = itemView.findViewById(R.id.load_callRight_chat);
        }

        public AppCompatTextView getTimeView() {
            return timeView;
        }

        public AppCompatImageView getHeadView() {
            return headView;
        }

        public AppCompatImageView getFailView() {
            return failView;
        }

        public ProgressBar getLoadView() {
            return loadView;
        }

        AppCompatTextView getMsgView() {
            return msgView;
        }
    }
}
