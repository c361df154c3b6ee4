/*
 * Lets the user pick a recent or any other chat and forward one message to it; the message, its
 * type and the source chat come in through intent extras. On create it reads those extras, binds
 * GrayInnerService, and loads recent chats, all chats and, for group sources, group members from
 * the local database on background threads; handleMessage then refreshes the two lists. Pressing
 * enter in the search box runs a server search that replaces the lower list, and clearing the box
 * restores that list from allUsersCache. Tapping a chat opens ForwardConfirmPopup, which sets
 * sendType and contentType and then calls sendMessage2, plus sendMessageWithText when a note was
 * typed. Socket callbacks turn send results into a toast that closes the screen, and onDestroy
 * posts whether the source chat was involved.
 */
package com.eldenor.semiknow.core.letter.chat.forward;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ChatForwardAdapter;
import app.adapter.ChatForwardListAdapter;
import app.dialog.LoadingManager;
import app.endpoints.ServerUrls;
import app.http.BaseCallback;
import app.http.RequestHelper;

import com.google.gson.Gson;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.db.bean.UserGroupBean;
import com.eldenor.semiknow.db.bean.UserListBean;
import com.eldenor.semiknow.db.bean.UserMsgBean;
import com.eldenor.semiknow.db.database.AppDatabase;
import com.eldenor.semiknow.event.SocketEvent;
import com.eldenor.semiknow.service.GrayInnerService;
import com.eldenor.semiknow.socket.SocketBean;
import com.eldenor.semiknow.utils.ClickUtils;
import com.eldenor.semiknow.utils.EditTextUtils;
import com.eldenor.semiknow.utils.KeyboardUtils;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.RandomUUID;
import com.eldenor.semiknow.utils.TimeFormatUtils;
import com.eldenor.semiknow.utils.ToastUtils;
import com.eldenor.semiknow.view.FixedLineHeightEditText;
import com.eldenor.semiknow.view.NoItemAnimator;
import com.eldenor.semiknow.view.TopBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import com.lxj.xpopup.XPopup;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives taps from both the horizontal recent-chat adapter (onHorItemClick) and the vertical
 * all-chat adapter (onItemClick); both lead to the same confirm popup.
 */
public class ChatForwardActivity extends BaseActivity implements
        ChatForwardAdapter.OnChatForwardClickListener
        , ChatForwardListAdapter.OnVerItemClickListener  {
    // 日志与请求标签
    private static final String CXC_ChatForward = "CXC_ChatForward";
    // 获取最近聊天列表缓存
    public final List<UserListBean> forwardUsers = new ArrayList<>();
    // 过滤后的全部列表
    public final List<UserListBean> allUsers = new ArrayList<>();
    // 缓存全部消息列表
    public final List<UserListBean> allUsersCache = new ArrayList<>();
    // 搜索后的全部用户
    public final List<UserListBean> searchUsers = new ArrayList<>();
    // 群成员 Map：key=人的 id，value=实体类型
    public final Map<String, UserGroupBean> groupUserMap = new HashMap<>();
    /**
     * targetImId is the chat the message was opened from. message is the content being forwarded.
     * errorMessage stays empty until the first send result arrives, which lets only one result
     * toast show.
     */
    public String targetImId, keyword, message, errorMessage;
    /**
     * isSameChat is reported in the SocketEvent posted from onDestroy. It is set when a message
     * arrives from targetImId, or when a forward goes to that chat.
     */
    public boolean isGroup, isSameChat = false;
    public GrayInnerService service;
    /**
     * msgType comes from the intent with a default of 2, which the popup treats as text.
     */
    public int msgType;
    /**
     * sendType and contentType stay 0 until ForwardConfirmPopup.onCreate sets them from msgType;
     * sendMessage2 reads both.
     */
    public int sendType;
    public int contentType;
    public ChatForwardActivity.GrayServiceConnection mConn;
    public ChatForwardAdapter topAdapter;
    public ChatForwardListAdapter bottomAdapter;
    public LinearLayout topItem;
    public AppCompatTextView bottomState;
    public final Gson gson = new Gson();

    //连接Socket服务
    public class GrayServiceConnection implements ServiceConnection  {
        /**
         * Keeps the bound service so the send methods can use it, and registers one listener that
         * handles both send results and incoming messages.
         */
        public void onServiceConnected(ComponentName name, IBinder binder) {
            LogUtils.d(CXC_ChatForward, "ChatForwardActivity服务与活动成功绑定");
            GrayInnerService.LocalBinder localBinder = (GrayInnerService.LocalBinder) binder;
            service = localBinder.getService();
            service.setOnLoginListener((loginState, socketBean, code, type, msg, timeSlot) -> {
                // Any positive code is treated as a send result. Codes 102, 401 and 405 post the
                // success text, while 402, 403 and 404 post a failure text; all use what = 2, so
                // handleMessage shows a toast and finishes. Other positive codes are ignored.
                if (code > 0) {
                    switch (code) {
                        default:
                            break;
                        case 102:
                        case 401:
                        case 405:
                            Message message = new Message();
                            message.what = 2;
                            message.obj = "转发成功";
                            handler.sendMessage(message);
                            break;
                        case 403://未回复前只能发送一条消息
                            Message limitMessage = new Message();
                            limitMessage.what = 2;
                            limitMessage.obj = "转发失败，对方未回复前只能发送一条消息";
                            handler.sendMessage(limitMessage);
                            break;
                        case 402://非好友消息
                            Message notFriendMessage = new Message();
                            notFriendMessage.what = 2;
                            notFriendMessage.obj = "转发失败，对方不是你的好友";
                            handler.sendMessage(notFriendMessage);
                            break;
                        case 404://被拉黑
                            Message blockedMessage = new Message();
                            blockedMessage.what = 2;
                            blockedMessage.obj = "转发失败，被对方拉黑";
                            handler.sendMessage(blockedMessage);
                            break;
                    }
                    // Stops result callbacks from also being checked as incoming messages below.
                    return;
                }
                // 收到当前聊天对象的消息时做标记
                if (!TextUtils.isEmpty(targetImId) && socketBean != null) {
                    if (!loginState) {
                        switch (socketBean.getChatType()) {
                            case 0://单聊
                                String userImId = socketBean.getUserId();
                                if (TextUtils.equals(targetImId, userImId)) {
                                    isSameChat = true;
                                }
                                break;
                            case 1://群聊
                                String groupImId = socketBean.getGroupId();
                                if (TextUtils.equals(targetImId, groupImId)) {
                                    isSameChat = true;
                                }
                                break;
                        }
                    }
                }
            });
        }
        public void onServiceDisconnected(ComponentName name) {
            // A null service makes sendMessage2 and sendMessageWithText do nothing.
            service = null;
        }
    }

    /*初始化参数*/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_forward);
        edgeToEdge();

        // 初始化参数
        targetImId = getIntent().getStringExtra("toUserImId");
        // Both send paths and the popup preview use message, and taps are ignored while it is
        // empty.
        message = getIntent().getStringExtra("msg");
        msgType = getIntent().getIntExtra("msgType", 2);
        // isGroup must be read before loadGroupUsers runs, because that method returns at once for
        // non-group sources.
        isGroup = getIntent().getBooleanExtra("isGroup", false);

        //绑定服务
        bindGrayService();

        // 初始化UI
        initViews();

        // 加载群成员与聊天用户数据
        loadGroupUsers();
        loadForwardUsers();
        loadAllUsers();
    }

    /* 边到边适配、屏幕顶部导航栏 */
    public void edgeToEdge() {
        // The top bar's back arrow is wired to this activity, and insets are applied so the bar
        // clears the status bar.
        TopBar topBar = findViewById(R.id.topBar_forward_chat);
        topBar.setLeftArrowListener(this);
        applyInsetsToTopBarAssist(R.id.edgeToEdge_forward_chat,
                topBar, false);
    }

    /* 初始化View */
    private void initViews() {
        // 找到EditText
        FixedLineHeightEditText chatForwardEdit = findViewById(R.id.search_forward_chat);

        RecyclerView forwardOne = findViewById(R.id.recyclerTop_forward_chat);
        RecyclerView forwardTwo = findViewById(R.id.recyclerBottom_forward_chat);

        topItem = findViewById(R.id.topItem_forward_chat);
        bottomState = findViewById(R.id.bottomState_forward_chat);

        // The adapter keeps a reference to forwardUsers itself, so the list is filled in place and
        // followed by topAdapter.refresh instead of being handed to the adapter again.
        forwardOne.setLayoutManager(new LinearLayoutManager(
                this, RecyclerView.HORIZONTAL, false));
        topAdapter = new ChatForwardAdapter(this, forwardUsers);
        forwardOne.setItemAnimator(new NoItemAnimator());
        forwardOne.setAdapter(topAdapter);
        topAdapter.setOnHorItemClickListener(this);

        forwardTwo.setLayoutManager(new LinearLayoutManager(
                this, RecyclerView.VERTICAL, false));
        // The lower list likewise shares allUsers, which the database load, the search and the
        // clear-text path all change in place.
        bottomAdapter = new ChatForwardListAdapter(this, allUsers);
        forwardTwo.setItemAnimator(new NoItemAnimator());
        forwardTwo.setAdapter(bottomAdapter);
        bottomAdapter.setOnVerItemClickListener(this);

        // 设置输入框输入限制
        EditTextUtils.setEditTextInputSpace(chatForwardEdit, 10);

        // 监听软键盘的回车事件
        chatForwardEdit.setOnKeyListener((v, keyCode, event) -> {
            // Reacts only to the key-down of enter, so one press starts one search. The listener
            // returns false either way, so the edit text still receives the key.
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                if (chatForwardEdit.getText() != null) {
                    keyword = chatForwardEdit.getText().toString().trim();
                    KeyboardUtils.hideKeyboard(ChatForwardActivity.this);
                    if (TextUtils.isEmpty(keyword)) {
                        ToastUtils.shortMessage(ChatForwardActivity.this, "搜索内容不能为空", false);
                        return false;
                    }
                    // 发起搜索请求
                    searchUsers(keyword);
                }
            }
            return false;
        });

        // 监听输入框内容变化
        chatForwardEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // 不需要实现
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 不需要实现
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing alone never searches. Only an emptied box matters here: it shows
                // bottomState again and copies allUsersCache back into allUsers, undoing a
                // previous search.
                keyword = s.toString();
                if (TextUtils.isEmpty(keyword)) {
                    // 恢复全部列表
                    bottomState.setVisibility(View.VISIBLE);
                    allUsers.clear();
                    allUsers.addAll(allUsersCache);
                    bottomAdapter.refresh();
                }
            }
        });
    }

    /* 搜索用户接口 */
    private void searchUsers(String chatKeyword) {
        // Asks for page 1 with a page size of 999, so every match is fetched in a single page.
        LoadingManager.show(this, null); // 显示加载提示

        RequestHelper.CallbackHolder callbackHolder = new RequestHelper.CallbackHolder();
        Map<String, Object> searchMap = new HashMap<>();
        searchMap.put("keyword", chatKeyword);
        searchMap.put("page", 1);
        searchMap.put("pageSize", 999);
        String searchUrl = ServerUrls.chatSearchPeopleAndGroupUrl;
        RequestHelper.post(this, 
                        callbackHolder, searchMap, searchUrl, CXC_ChatForward);

        // 设置回调
        callbackHolder.callback = new BaseCallback() {
            @Override
            public void onSuccess(String response) {
                // 解析 JSON 数据
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Any code other than 200, or a missing content object, leaves the current
                    // list as it is.
                    if (jsonObject.optInt("code") == 200) {
                        // 解析最外层的 content 对象
                        JSONObject contentObject = jsonObject.optJSONObject("content");
                        if (contentObject != null) {
                            // Hides bottomState once a content object arrives, even if it has no
                            // results.
                            bottomState.setVisibility(View.GONE);
                            // 解析 data 数组
                            JSONArray dataArray = contentObject.optJSONArray("data");
                            if (dataArray != null && dataArray.length() > 0) {
                                // Each entry's imId, username, avatar and type become a
                                // UserListBean in the searchUsers staging list. The list is copied
                                // into allUsers and then cleared, so the next search starts empty.
                                for (int i = 0; i < dataArray.length(); i++) {
                                    UserListBean userListBean = new UserListBean();
                                    userListBean.setChatId(dataArray.optJSONObject(i).optString("imId"));
                                    userListBean.setName(dataArray.optJSONObject(i).optString("username"));
                                    userListBean.setAvatar(dataArray.optJSONObject(i).optString("avatar"));
                                    userListBean.setChatType(dataArray.optJSONObject(i).optInt("type"));
                                    searchUsers.add(userListBean);
                                }
                                // 以下是整个列表
                                allUsers.clear();
                                allUsers.addAll(searchUsers);
                                // 刷新 Adapter
                                bottomAdapter.refresh();
                                // 清空数据
                                searchUsers.clear();
                            } else {
                                // An empty or missing data array empties the lower list, so a
                                // search with no hits shows nothing.
                                allUsers.clear();
                                bottomAdapter.refresh();
                            }
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.e(CXC_ChatForward, "JSONException: " + e.getMessage());
                }
            }

            @Override
            public void onFinish() {
                // onFinish hides the loader that was shown before the request.
                LoadingManager.dismiss();
            }
        };
    }

    private String replaceMentionNames(String rawMsg) {
        // Returns the text unchanged for non-group sources, for text without @, and while
        // groupUserMap is still empty (for example before the background load has filled it).
        if (!rawMsg.contains("@") || !isGroup
                || groupUserMap == null || groupUserMap.isEmpty()) return rawMsg;

        Pattern pattern = Pattern.compile("@([A-Z]+\\d+)");
        Matcher matcher = pattern.matcher(rawMsg);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            String userId = matcher.group(1);
            UserGroupBean userBean = groupUserMap.get(userId);
            if (userBean != null) {
                String replace = "@" + userBean.getName();
                matcher.appendReplacement(sb, Matcher.quoteReplacement(replace));
            }
        }
        matcher.appendTail(sb);
        return sb.toString();
    }

    private void bindGrayService() {
        mConn = new ChatForwardActivity.GrayServiceConnection();
        // BIND_AUTO_CREATE starts the service if it is not running, and onServiceConnected fires
        // once the binding is ready.
        bindService(new Intent(this, GrayInnerService.class), mConn, BIND_AUTO_CREATE);
    }

    /* 上面最近聊天 */
    private void loadForwardUsers() {
        // The database query runs off the main thread. Message 0 is posted only when rows came
        // back, so with no recent chats topItem keeps its layout visibility.
        new Thread(() -> {
            List<UserListBean> list = AppDatabase.getInstance().msgDao().getUserListForward();
            if (list != null && !list.isEmpty()) {
                forwardUsers.addAll(list);
                handler.sendEmptyMessage(0);
            }
        }).start();
    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        // What 0 refreshes the recent row, 1 refreshes the full list, and 2 shows a send result.
        switch (msg.what) {
            case 0:
                if (forwardUsers.isEmpty()) {
                    topItem.setVisibility(View.GONE);
                } else {
                    topItem.setVisibility(View.VISIBLE);
                    topAdapter.refresh();
                }
                break;
            case 1:
                bottomAdapter.refresh();
                break;
            case 2:
                // Only the first result is shown and closes the screen. Because errorMessage is
                // then non-empty, later results, such as one from a second send made by
                // sendMessageWithText, are dropped.
                if (TextUtils.isEmpty(errorMessage)) {
                    errorMessage = String.valueOf(msg.obj);
                    ToastUtils.shortMessage(this, errorMessage);
                    finish();
                }
                break;
        }
        return false;
    }

    /* 下面全部聊天 */
    private void loadAllUsers() {
        // Fills both allUsers and allUsersCache from the same rows, so clearing a search can
        // restore the full list without another query.
        new Thread(() -> {
            List<UserListBean> list = AppDatabase.getInstance().msgDao().getUserListAll();
            if (list != null && !list.isEmpty()) {
                allUsers.addAll(list);
                allUsersCache.addAll(list);
                handler.sendEmptyMessage(1);
            }
        }).start();
    }

    /* 群聊时加载群成员，用于替换@名字 */
    public final void loadGroupUsers() {
        // The map is keyed by the member's user id, so a repeated id keeps the last bean the query
        // returned.
        if (!isGroup) return;
        new Thread(() -> {
            List<UserGroupBean> userGroup = AppDatabase.getInstance().msgDao().getUserGroup();
            if (userGroup != null && !userGroup.isEmpty()) {
                for (UserGroupBean bean : userGroup) {
                    groupUserMap.put(bean.getUserId(), bean);
                }
            }
        }).start();
    }

    /* 上方列表点击转发 */
    @Override
    public void onHorItemClick(View view, int position, String chatId, String chatName,
                               String chatAvatar, int chatType) {
        // Ignores fast repeat taps and does nothing when there is no message to forward.
        if (!ClickUtils.isFastClick(true) && !TextUtils.isEmpty(message)) {
            showForwardPopup(chatId, chatName, chatAvatar, chatType);
        }
    }

    /* 下方列表点击转发 */
    @Override
    public void onItemClick(View view, int position, String chatId, String chatName,
                               String chatAvatar, int chatType) {
        if (!ClickUtils.isFastClick(true) && !TextUtils.isEmpty(message)) {
            showForwardPopup(chatId, chatName, chatAvatar, chatType);
        }
    }

    /* 转发提示框 */
    public final void showForwardPopup(String toUserImId, String toUserName, String toUserAvatar, int toChatType) {
        // The popup takes the activity twice, once as the owner whose fields it sets and once as
        // its Context.
        new XPopup.Builder(this)
                .asCustom(new ForwardConfirmPopup(this,
                        ChatForwardActivity.this, toUserAvatar, toUserName, toUserImId, toChatType))
                .show();
    }

    /**
     * 处理转发聊天内容信息
     */
    public final void sendMessage2(String toUserImId, String toUserName, String toUserAvatar, int toChatType) {
        // 发送消息
        String msgId = RandomUUID.randomUUID();
        // The new UUID serves as both the socket id and the local record's id, so the state update
        // at the end finds the row just inserted. The sort value orders the message and the chat
        // row.
        String sort = TimeFormatUtils.getInstance().getSort();
        SocketBean socketBean = new SocketBean<>();
        socketBean.setId(msgId);
        socketBean.setDestid(toUserImId);
        socketBean.setMsg(message);
        socketBean.setType(sendType);

        String jsonMsg = gson.toJson(socketBean);
        // With no bound service the call does nothing and shows no toast; a false result from
        // send2 shows the network toast.
        if (service != null) {
            boolean isSend = service.send2(jsonMsg);
            if (isSend) {
                // 记录转发目标是否为当前聊天对象
                isSameChat = TextUtils.equals(targetImId, toUserImId);
                // 处理数据表UserList和UserMsg
                new Thread(() -> {
                    // The local write runs on a background thread: it stores the message record,
                    // creates or updates the chat-list row, and then sets the message state to 1.
                    UserMsgBean userMsgBean = new UserMsgBean();
                    switch (toChatType) {
                        case 0:
                            userMsgBean.setSingleMsg(contentType, toUserImId, msgId, sort,
                                    2, message);
                            break;
                        case 1:
                            userMsgBean.setGroupMsg(contentType, toUserImId, null, msgId, sort,
                                    2, message);
                            break;
                    }
                    // 插入消息记录
                    AppDatabase.getInstance().msgDao().insertUserMsg(userMsgBean);
                    // 检查聊天记录表是否存在
                    UserListBean userListBean = AppDatabase.getInstance().msgDao().getUserListByUserId(toUserImId);
                    // A chat with no chat-list row gets a new one with zero counters, the target's
                    // name and avatar, and sort as its forward order, so it shows up among recent
                    // forward targets.
                    if (userListBean == null) {
                        UserListBean userBean = new UserListBean();
                        switch (toChatType) {
                            case 0:
                                userBean.setSingleList(contentType, toUserImId, message, false, 0,
                                        0, 0, toUserName, toUserAvatar);
                                break;
                            case 1:
                                userBean.setGroupList(contentType, toUserImId, message, false, 0,
                                        0, 0, toUserName, toUserAvatar);
                                break;
                        }
                        userBean.setForward(sort);
                        // 创建新的 UserList 条目
                        AppDatabase.getInstance().msgDao().insertUserList(userBean);
                    } else {
                        // 更新现有的 UserList 条目
                        AppDatabase.getInstance().msgDao().updateMainUserList(toUserImId,
                                message, contentType, "",
                                System.currentTimeMillis(), sort);
                    }
                    // 更新发送状态
                    AppDatabase.getInstance().msgDao().updateStateUserMsg(msgId, 1);
                }).start();
            } else {
                ToastUtils.shortMessage(this, "请检查网络", false);
            }
        }
    }

    /* 发送额外的一条消息 */
    public final void sendMessageWithText(String toUserImId, String toUserName, String toUserAvatar, int toChatType, String message) {
        // 发送消息
        String msgId = RandomUUID.randomUUID();
        // Sends a plain note after the forward: socket type 1 and content type 2, the same pair
        // the popup uses for text. Unlike sendMessage2 it leaves isSameChat untouched and sets no
        // forward sort.
        String sort = TimeFormatUtils.getInstance().getSort();
        SocketBean socketBean = new SocketBean<>();
        socketBean.setId(msgId);
        socketBean.setDestid(toUserImId);
        socketBean.setMsg(message);
        socketBean.setType(1);

        String jsonMsg = gson.toJson(socketBean);
        if (service != null) {
            boolean isSend = service.send2(jsonMsg);
            if (isSend) {
                // 处理数据表UserList和UserMsg
                new Thread(() -> {
                    UserMsgBean userMsgBean = new UserMsgBean();
                    switch (toChatType) {
                        case 0:
                            userMsgBean.setSingleMsg(2, toUserImId, msgId, sort,
                                    2, message);
                            break;
                        case 1:
                            userMsgBean.setGroupMsg(2, toUserImId, null, msgId, sort,
                                    2, message);
                            break;
                    }
                    // 插入消息记录
                    AppDatabase.getInstance().msgDao().insertUserMsg(userMsgBean);
                    // 检查聊天记录表是否存在
                    UserListBean userListBean = AppDatabase.getInstance().msgDao().getUserListByUserId(toUserImId);
                    if (userListBean == null) {
                        UserListBean userBean = new UserListBean();
                        switch (toChatType) {
                            case 0:
                                userBean.setSingleList(2, toUserImId, message, false, 0,
                                        0, 0, toUserName, toUserAvatar);
                                break;
                            case 1:
                                userBean.setGroupList(2, toUserImId, message, false, 0,
                                        0, 0, toUserName, toUserAvatar);
                                break;
                        }
                        // 创建新的 UserList 条目
                        AppDatabase.getInstance().msgDao().insertUserList(userBean);
                    } else {
                        // 更新现有的 UserList 条目
                        AppDatabase.getInstance().msgDao().updateMainUserList(toUserImId,
                                message, 2, "",
                                System.currentTimeMillis());
                    }
                    // 更新发送状态
                    AppDatabase.getInstance().msgDao().updateStateUserMsg(msgId, 1);
                }).start();
            } else {
                ToastUtils.shortMessage(this, "请检查网络", false);
            }
        }
    }

    /* 供转发弹窗访问 */
    public static int getMsgType(ChatForwardActivity activity) {
        // Static accessors let ForwardConfirmPopup read and set the activity's fields through one
        // entry point.
        return activity.msgType;
    }

    public static void setSendType(ChatForwardActivity activity, int sendType) {
        activity.sendType = sendType;
    }

    public static void setContentType(ChatForwardActivity activity, int contentType) {
        activity.contentType = contentType;
    }

    public static String getMessage(ChatForwardActivity activity) {
        return activity.message;
    }

    public static String formatMentions(ChatForwardActivity activity, String rawMsg) {
        return activity.replaceMentionNames(rawMsg);
    }

    public static void sendForwardMessage(ChatForwardActivity activity, String toUserImId, String toUserName,
                                          String toUserAvatar, int toChatType) {
        activity.sendMessage2(toUserImId, toUserName, toUserAvatar, toChatType);
    }

    public static void sendForwardMessageWithText(ChatForwardActivity activity, String toUserImId, String toUserName,
                                                  String toUserAvatar, int toChatType, String text) {
        activity.sendMessageWithText(toUserImId, toUserName, toUserAvatar, toChatType, text);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The event is posted only when a connection object exists, which bindGrayService creates
        // during onCreate. It carries the final isSameChat value for whoever listens.
        if (mConn != null) {
            unbindService(mConn);
            EventBus.getDefault().post(new SocketEvent(isSameChat, ""));
        }
    }
}
