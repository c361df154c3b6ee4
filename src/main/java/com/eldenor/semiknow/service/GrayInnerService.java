/*
 * Keeps one WebSocket connection to the chat server open inside an Android service, saves incoming
 * chat frames to the local database and passes events to a single registered listener. Socket
 * callbacks arrive on the client's own thread and are turned into Messages for messageHandler on
 * the main looper. handleMessage sends the opening type-105 frame and starts a 30-second heartbeat
 * on open (what 0); for text (what 1) it hands non-heartbeat payloads to a single-thread executor,
 * where dispatchMessage routes them by "type" to saveSingleMessage, saveGroupMessage,
 * saveChatMessage or handleRevoke. Those methods write through AppDatabase, send reply frames on
 * the same socket and set lastMsg, which every listener call carries. A close with any code other
 * than 1000 schedules a reconnect 3 seconds later; a remote 1000 close first re-checks the login
 * over HTTP, and onDestroy cancels the timers, closes the socket and shuts the executor.
 */
package com.eldenor.semiknow.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;

import app.endpoints.ServerUrls;
import app.endpoints.UserSession;
import app.http.BaseCallback;
import app.http.RequestHelper;

import com.google.gson.Gson;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.bean.AnswerUserBean;
import com.eldenor.semiknow.core.letter.chat.voice.VoiceGroupAnswerActivity;
import com.eldenor.semiknow.core.letter.chat.voice.VoiceSingleAnswerActivity;
import com.eldenor.semiknow.db.bean.UserGroupBean;
import com.eldenor.semiknow.db.bean.UserListBean;
import com.eldenor.semiknow.db.bean.UserMsgBean;
import com.eldenor.semiknow.db.database.AppDatabase;
import com.eldenor.semiknow.event.SocketEvent;
import com.eldenor.semiknow.socket.JavaWebSocketClient;
import com.eldenor.semiknow.socket.SocketBean;
import com.eldenor.semiknow.utils.ActivityUtils;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.RandomUUID;
import com.eldenor.semiknow.view.FloatingWidgetManager;

import com.lzy.okgo.model.Response;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

import org.greenrobot.eventbus.EventBus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import org.java_websocket.handshake.ServerHandshake;

/**
 * WebSocket 后台长连接服务，负责接收/发送消息、心跳与断线重连。
 */
public class GrayInnerService extends Service implements JavaWebSocketClient.JWSCallBack, Handler.Callback {
    /**
     * The two callback classes log under this same literal tag rather than reading this private
     * constant.
     */
    private static final String TAG = "CXC_GrayInnerService";

    /**
     * The single receiver of every decoded event; dispatchMessage, the save methods and
     * GroupMemberSyncCallback call it directly, so it must be set through setOnLoginListener
     * before frames arrive.
     */
    public MessageListener messageListener;

    /**
     * Its callback is this service's handleMessage; socket threads post here so that open (what 0)
     * and text (what 1) events are handled one at a time, in arrival order, on the main thread.
     */
    public final Handler messageHandler = new Handler(Looper.getMainLooper(), this);

    /**
     * Carries only the heartbeat and reconnect runnables, so onDestroy can clear those timers with
     * removeCallbacksAndMessages(null) without touching messageHandler.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The most recently scheduled reconnect; onOpen removes it so a connection that has already
     * come back is not closed again by a pending retry.
     */
    public Runnable reconnectTask;
    /**
     * Self-rescheduling heartbeat created anew on each open; scheduleReconnect removes it before a
     * retry so heartbeats stop while the socket is down.
     */
    public Runnable heartbeatTask;
    /**
     * Created in onCreate; one worker runs dispatchMessage for each frame in turn, so database
     * writes and reply frames keep the order the frames arrived in.
     */
    public ExecutorService executor;

    /**
     * Replaces the single listener; there is no list, so a later caller displaces the earlier one.
     */
    public void setOnLoginListener(MessageListener listener) {
        this.messageListener = listener;
    }

    /**
     * In every call msgType is the frame's type code, or -1000 after a live chat message was
     * saved, and the meaning of id, msg and ts depends on that code; for type 114, for example,
     * the ts slot holds the frame's msg field.
     */
    public interface MessageListener {
        /**
         * 通过监听器，将收到的消息传递出去
         */
        void onMessageReceived(boolean isGroup, UserMsgBean lastMsg, int msgType,
                               String id, String msg, String ts);
    }

    /**
     * The same binder object is returned for every bind, so all in-process clients reach this one
     * instance.
     */
    public final LocalBinder binder = new LocalBinder();

    /**
     * Binder for callers in the same process; getService hands out the running service so they can
     * call send2 and the notification methods directly.
     */
    public class LocalBinder extends Binder {
        public GrayInnerService getService() {
            return GrayInnerService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * 每次通过startService()方法启动Service时都会被回调。
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed for memory, and
        // onCreate then connects again.
        return START_STICKY;
    }

    /**
     * 在服务运行期间方法不会被再次调用。
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // 使用Executors创建ExecutorService
        executor = Executors.newSingleThreadExecutor();

        connectSocket();
    }

    /**
     * 服务销毁时被调用(通常发生在所有绑定关系（bind）解除后)。
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pending heartbeat and reconnect runnables are cleared before closing, so no queued
        // reconnect can open a new socket after the service is gone.
        mainHandler.removeCallbacksAndMessages(null);
        // closeSocket also nulls webSocket, which makes dispatchMessage drop any frames still
        // waiting on the executor.
        closeSocket();

        // shutdown lets tasks already queued finish, while runOnExecutor refuses new ones from now
        // on.
        if (executor != null && !executor.isShutdown()) {
            executor.shutdown(); // 不再接受新任务
        }
    }

    /**
     * 连接成功回调
     */
    @Override
    public void onOpen(ServerHandshake webSocketHandShake) {
        LogUtils.d(TAG, "连接成功");

        // Cancels a retry still waiting in mainHandler, so the fresh connection is not closed and
        // rebuilt three seconds later.
        if (reconnectTask != null) {
            mainHandler.removeCallbacks(reconnectTask);
        }

        // The handshake work is moved to the main thread, where handleMessage sends the type-105
        // frame and starts the heartbeat.
        messageHandler.sendEmptyMessage(0);
    }

    /**
     * 接收服务器消息的回调(返回文本信息）
     */
    @Override
    public void onMessage(String s) {
        // Message.obtain reuses a pooled Message; what 1 marks a text payload held in obj for
        // handleMessage.
        Message message = Message.obtain();
        message.what = 1;
        message.obj = s;
        messageHandler.sendMessage(message);
    }

    /**
     * 接收服务器消息的回调（返回字节信息）
     */
    @Override
    public void onMessage(ByteBuffer buff) {
        Message message = Message.obtain();
        message.what = 1;
        // Binary frames are decoded to text here, or to "" when the bytes are not valid UTF-8, so
        // both overloads share the what 1 path and empty results are dropped there.
        message.obj = decodeUtf8(buff);
        messageHandler.sendMessage(message);
    }

    /**
     * 连接关闭的回调
     */
    @Override
    public void onClose(int code, String reason, boolean remote) {
        // The listener is not told about closes; recovery is handled entirely by the branches
        // below.
        LogUtils.e(TAG, "连接关闭: code = " + code + ", remote = " + remote);

        // Only a remote 1000 close triggers verifyToken, which reconnects on code 200 or on a
        // request error; a local 1000 close, such as the one closeSocket starts before
        // reconnecting, is ignored so a retry does not schedule another retry, and any other code
        // reconnects after 3 seconds.
        if (code == 1000 && remote) {
            // 正常关闭，验证一下token
            verifyToken();
        } else if (code != 1000) {
            // 执行重连
            scheduleReconnect();
        }
    }

    /**
     * 连接错误的回调
     */
    @Override
    public void onError(Exception ex) {
        // Errors are only logged; reconnecting is driven from onClose and verifyToken alone.
        LogUtils.e(TAG, "连接错误: " + ex.getMessage());
    }

    /* ============ 作为独立的服务类需要注意处理掉异步任务的延迟执行 ============ */
    @Override
    public boolean handleMessage(Message message) {
        // A fresh bean per main-looper message. The heartbeat runnable reads this field, not a
        // copy, so it sends through whatever bean is current. Executor sends build their own
        // beans and leave this one alone.
        socketBean = new SocketBean<>();
        // 在这里处理消息，而不是在调用者的线程中
        switch (message.what) {
            // Runs once per successful open: the type-105 frame is sent before the first
            // heartbeat, and only if the socket is still open when the main thread gets here.
            case 0:
                // 连接成功后先发送一条 105 消息
                if (webSocket != null && webSocket.isOpen()) {
                    try {
                        // This sets the type on the socketBean field, which the heartbeat runnable
                        // created below also writes through.
                        socketBean.setType(105);
                        socketBean.setId(RandomUUID.randomUUID());
                        String send = gson.toJson(socketBean);
                        webSocket.send(send);
                    } catch (Exception e) {
                        LogUtils.e(TAG, "Exception: " + e.getMessage());
                    }
                }

                // 发送一个延时消息
                heartbeatTask = new Runnable() {
                    @Override
                    public void run() {
                        // 定时发送心跳
                        if (webSocket != null && webSocket.isOpen()) {
                            try {
                                // Each tick writes type 101 and a fresh random id into the
                                // socketBean field, then serialises it with Gson before sending.
                                socketBean.setType(101);
                                socketBean.setId(RandomUUID.randomUUID());
                                String send = gson.toJson(socketBean);
                                webSocket.send(send);
                            } catch (Exception e) {
                                LogUtils.e(TAG, "Exception: " + e.getMessage());
                            }
                        }
                        // 30秒后再次发送心跳
                        mainHandler.postDelayed(this, 30000); // 30秒
                    }
                };

                // The first heartbeat goes out 30 seconds after open; each run posts itself again
                // 30 seconds later, even while the socket is closed, until scheduleReconnect or
                // onDestroy removes it.
                mainHandler.postDelayed(heartbeatTask, 30000); // 30秒
                break;

            case 1:
                // obj is always a String here, because both onMessage overloads store one.
                String s = (String) message.obj;
                // Frames that contain the exact substring ,"msg":"心跳消息","ts":" are dropped before
                // reaching the executor; the test is a raw substring match, so it only matches
                // when those keys appear in that order with no spaces between them.
                if (!TextUtils.isEmpty(s) && !s.contains(",\"msg\":\"心跳消息\",\"ts\":\"")) {
                    // Parsing and database work leave the main thread, and the single worker keeps
                    // their order.
                    runOnExecutor(() -> dispatchMessage(s));
                }
                break;
        }
        // Returning false lets Handler go on to its own handleMessage, which this plain Handler
        // leaves empty.
        return false;
    }

    /**
     * Runs on the executor thread and routes on the top-level "type"; optInt yields 0 for a
     * missing or non-numeric type, which matches no branch, so such frames are ignored. Every
     * branch returns once it is handled.
     */
    public final void dispatchMessage(String jsonString) {
        //防脏数据
        if (webSocket == null || webSocket.isClosed()) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            int type = jsonObject.optInt("type");
            String srcId = jsonObject.optString("srcid");
            String id = jsonObject.optString("id");
            String ts = jsonObject.optString("ts");
            String destId = jsonObject.optString("destid");

            //群消息（消息体内嵌套实际消息）
            if (type == 1001) {
                JSONObject msgObject = jsonObject.optJSONObject("msg");
                if (msgObject != null) {
                    int nestedType = msgObject.optInt("type");
                    String destid = msgObject.optString("destid");
                    String srcid = msgObject.optString("srcid");
                    String msg = msgObject.optString("msg");

                    // 根据嵌套的type进行不同的逻辑处理
                    switch (nestedType) {
                        case 1:
                            //保存并给发送方回执（文本）
                            saveGroupMessage(1, destid, srcid, id, ts, msg, null, true);
                            break;
                        case 2:
                            //保存并给发送方回执（图片）
                            saveGroupMessage(3, destid, srcid, id, ts, msg, null, true);
                            break;
                        case 3:
                            //保存并给发送方回执（视频）
                            saveGroupMessage(7, destid, srcid, id, ts, msg, null, true);
                            break;
                        case 5:
                            //保存并给发送方回执（文件）
                            saveGroupMessage(5, destid, srcid, id, ts, msg, null, true);
                            break;
                        case 6:
                        case 10:
                            //保存并给发送方回执（语音）
                            saveGroupMessage(9, destid, srcid, id, ts, msg, null, true);
                            break;
                        case 7:
                            //保存并给发送方回执 （引用）
                            JSONObject quoteQueueObject = msgObject.optJSONObject("msg");
                            if (quoteQueueObject != null) {
                                String quoteId = quoteQueueObject.optString("quoteId");
                                String quoteText = quoteQueueObject.optString("msg");
                                saveGroupMessage(12, destid, srcid, id, ts, quoteText, quoteId, true);
                            }
                            break;
                        case 8:
                            //保存并给发送方回执 （至简和面签网址）
                            saveGroupMessage(18, destid, srcid, id, ts, msg, null, true);
                            break;
                        case 22:
                            //知识合伙人消息单独处理
                            saveGroupMessage(16, destid, srcid, id, ts, msg, null, true);
                            //保存成功后，更新用户列表
                            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                EventBus.getDefault().post(new SocketEvent(true, ""));
                            }, 1000);
                            break;
                        case 406:
                            //聊天成对消息(ack方式，无需重试)
                            saveChatMessage(1, destid, id, ts, msg, true);
                            break;

                    }
                }
                // Every 1001 frame ends here, including unknown inner types and a missing inner
                // object; those send no reply frame.
                return;
            }

            // Both views of "msg" are read: optString gives plain text, and for an object value it
            // gives that object's JSON text, while contentObject is non-null only when "msg" is an
            // object, as the control types 102 and 400–407 expect.
            String msg = jsonObject.optString("msg");
            JSONObject contentObject = jsonObject.optJSONObject("msg");

            //文本&系统提醒
            if (type == 1) {
                // Single-chat types use the same mapping as group ones (1→1, 2→3, 3→7, 5→5, 6 and
                // 10→9, 7→12, 8→18, 22→16); saveSingleMessage adds 1 and keys the row by destId
                // when srcid is this user.
                saveSingleMessage(1, srcId, destId, id, ts, msg, null, true);
                return;
            }

            //图片
            if (type == 2) {
                saveSingleMessage(3, srcId, destId, id, ts, msg, null, true);
                return;
            }

            //视频
            if (type == 3) {
                saveSingleMessage(7, srcId, destId, id, ts, msg, null, true);
                return;
            }

            //文件
            if (type == 5) {
                saveSingleMessage(5, srcId, destId, id, ts, msg, null, true);
                return;
            }

            //语音
            if (type == 6 || type == 10) {
                saveSingleMessage(9, srcId, destId, id, ts, msg, null, true);
                return;
            }

            //引用
            if (type == 7) {
                // As in the group case, a quote whose "msg" is not an object is dropped without a
                // reply frame.
                JSONObject quoteObj = jsonObject.optJSONObject("msg");
                if (quoteObj != null) {
                    String quoteId = quoteObj.optString("quoteId");
                    String quoteText = quoteObj.optString("msg");
                    saveSingleMessage(12, srcId, destId, id, ts, quoteText, quoteId, true);
                }
                return;
            }

            //至简或面签
            if (type == 8) {
                saveSingleMessage(18, srcId, destId, id, ts, msg, null, true);
                return;
            }

            //批量保存
            if (type == 50) {
                // Type 50 carries the offline queue as an array in "msg"; a missing or empty array
                // still reports type 50 to the listener, with msg "无离线", and sends no type-104
                // frame.
                JSONArray queueArray = jsonObject.optJSONArray("msg");
                if (queueArray == null || queueArray.length() <= 0) {
                    messageListener.onMessageReceived(false, lastMsg, 50, "", "无离线", "");
                    return;
                }

                try {
                    //回执
                    SocketBean socketBean = new SocketBean<>();
                    socketBean.setType(104);
                    socketBean.setId(RandomUUID.randomUUID());
                    socketBean.setMsg(id);
                    String send = gson.toJson(socketBean);
                    webSocket.send(send);
                } catch (Exception e) {
                    LogUtils.e(TAG, "Exception: " + e.getMessage());
                }

                // Entries are saved with reply false, so no per-entry 103 frames or listener calls
                // are made; besides the live mapping, the queue also handles 117 (revoke) and 406
                // (paired chat) for both group and single entries.
                for (int i = 0; i < queueArray.length(); i++) {
                    int queueType = queueArray.optJSONObject(i).optInt("type");
                    String queueId = queueArray.optJSONObject(i).optString("id");
                    String queueDestid = queueArray.optJSONObject(i).optString("destid");
                    String queueSrcid = queueArray.optJSONObject(i).optString("srcid");
                    String queueTs = queueArray.optJSONObject(i).optString("ts");

                    // Group entries follow the live 1001 mapping; revokes and paired chats are
                    // passed the group id with mode 1.
                    if (queueType == 1001) {
                        JSONObject msgObject = queueArray.optJSONObject(i).optJSONObject("msg");
                        if (msgObject != null) {
                            int nestedType = msgObject.optInt("type");
                            String destid = msgObject.optString("destid");
                            String srcid = msgObject.optString("srcid");
                            String content = msgObject.optString("msg");

                            switch (nestedType) {
                                case 1:
                                    //保存（文本）
                                    saveGroupMessage(1, destid, srcid, queueId, queueTs, content, null, false);
                                    break;
                                case 2:
                                    //保存（图片）
                                    saveGroupMessage(3, destid, srcid, queueId, queueTs, content, null, false);
                                    break;
                                case 3:
                                    //保存（视频）
                                    saveGroupMessage(7, destid, srcid, queueId, queueTs, content, null, false);
                                    break;
                                case 5:
                                    //保存（文件）
                                    saveGroupMessage(5, destid, srcid, queueId, queueTs, content, null, false);
                                    break;
                                case 6:
                                case 10:
                                    //保存（语音）
                                    saveGroupMessage(9, destid, srcid, queueId, queueTs, content, null, false);
                                    break;
                                case 7:
                                    //保存（引用）
                                    JSONObject quoteQueueObject = msgObject.optJSONObject("msg");
                                    if (quoteQueueObject != null) {
                                        String quoteId = quoteQueueObject.optString("quoteId");
                                        String quoteText = quoteQueueObject.optString("msg");
                                        saveGroupMessage(12, destid, srcid, queueId, queueTs, quoteText, quoteId, false);
                                    }
                                    break;
                                case 8:
                                    //保存（至简和面签网址）
                                    saveGroupMessage(18, destid, srcid, queueId, queueTs, content, null, false);
                                    break;
                                case 22:
                                    //知识合伙人消息单独处理
                                    saveGroupMessage(16, destid, srcid, queueId, queueTs, content, null, false);
                                    break;
                                case 117:
                                    //撤回(ack方式，无需重试)
                                    handleRevoke(1, destid, null, queueId, queueTs, content, false);
                                    break;
                                case 406:
                                    //聊天成对消息(ack方式，无需重试)
                                    saveChatMessage(1, destid, queueId, queueTs, content, false);
                                    break;
                            }
                        }
                    } else {
                        // The single-entry checks are separate ifs rather than else-ifs; since
                        // queueType is one value, at most one of them matches.
                        String content = queueArray.optJSONObject(i).optString("msg");
                        if (queueType == 1) {
                            saveSingleMessage(1, queueSrcid, queueDestid, queueId, queueTs, content, null, false);
                        }

                        if (queueType == 2) {
                            saveSingleMessage(3, queueSrcid, queueDestid, queueId, queueTs, content, null, false);
                        }

                        if (queueType == 3) {
                            saveSingleMessage(7, queueSrcid, queueDestid, queueId, queueTs, content, null, false);
                        }

                        if (queueType == 5) {
                            saveSingleMessage(5, queueSrcid, queueDestid, queueId, queueTs, content, null, false);
                        }

                        if (queueType == 6 || queueType == 10) {
                            saveSingleMessage(9, queueSrcid, queueDestid, queueId, queueTs, content, null, false);
                        }

                        if (queueType == 7) {
                            JSONObject quoteQueueObject = queueArray.optJSONObject(i).optJSONObject("msg");
                            if (quoteQueueObject != null) {
                                String quoteId = quoteQueueObject.optString("quoteId");
                                String quoteText = quoteQueueObject.optString("msg");
                                saveSingleMessage(12, queueSrcid, queueDestid, queueId, queueTs, quoteText, quoteId, false);
                            }
                        }

                        if (queueType == 8) {
                            saveSingleMessage(18, queueSrcid, queueDestid, queueId, queueTs, content, null, false);
                        }

                        if (queueType == 22) {
                            saveSingleMessage(16, queueSrcid, queueDestid, queueId, queueTs, content, null, false);
                        }

                        //撤回(ack方式，无需重试)
                        if (queueType == 117) {
                            // Mode 0 marks a single-chat revoke; with reply false, handleRevoke
                            // marks or inserts the stored row and updates quotes, but touches no
                            // conversation counts.
                            handleRevoke(0, queueSrcid, null, queueId, queueTs, content, false);
                        }

                        //聊天成对消息(ack方式，无需重试)
                        if (queueType == 406) {
                            // Mode 0 stores a paired chat message for the sender without a reply
                            // frame or listener call.
                            saveChatMessage(0, queueSrcid, queueId, queueTs, content, false);
                        }
                    }
                }

                //更新各个联系人或者群的最后一条消息
                List<UserListBean> listBeans = AppDatabase.getInstance().msgDao().getUserListAll();
                if (listBeans != null && !listBeans.isEmpty()) {
                    for (UserListBean listBean : listBeans) {
                        //非经理人，系统
                        if (!listBean.getChatId().contains("MANAGER")) {
                            int chatType = listBean.getChatType();

                            switch (chatType) {
                                case UserListBean.SINGLE:
                                    //单聊
                                    UserMsgBean userMsgInfo1 = AppDatabase.getInstance().msgDao().getUserMsgInfoByUserId(listBean.getChatId(), chatType);
                                    //兼容 删除操作
                                    if (userMsgInfo1 != null) {
                                        AppDatabase.getInstance().msgDao().updateNewMsgListByUserId(listBean.getChatId(),
                                                userMsgInfo1.getMsg(), userMsgInfo1.getSort(), userMsgInfo1.getMsgType());
                                    }
                                    break;
                                case UserListBean.GROUP:
                                    //群聊
                                    UserMsgBean userMsgInfo2 = AppDatabase.getInstance().msgDao().getUserMsgInfoByGroupId(listBean.getChatId(), chatType);
                                    //兼容 删除操作
                                    if (userMsgInfo2 != null) {
                                        AppDatabase.getInstance().msgDao().updateNewMsgListByUserId(listBean.getChatId(),
                                                userMsgInfo2.getMsg(), userMsgInfo2.getSort(), userMsgInfo2.getMsgType());
                                    }
                                    break;

                            }
                        }
                    }
                }
                // A completed batch reports type 50 with an empty msg, which tells it apart from
                // the empty-queue case above.
                messageListener.onMessageReceived(false, lastMsg, 50, "", "", "");
                return;
            }

            // Types 102 and 400–407 (except 406) share one pattern: contentObject supplies the
            // target id and optional text, updateSortUserMsg is called with flag 0 for 102, 401,
            // 405 and 407 and flag 1 for 400, 402, 403 and 404, and the three-argument overload is
            // used when the text is empty. A non-object "msg" skips both the update and the
            // listener.
            if (type == 102) {
                if (contentObject != null) {
                    String targetId = contentObject.optString("id");
                    String content = contentObject.optString("msg");
                    if (TextUtils.isEmpty(content)) {
                        AppDatabase.getInstance().msgDao().updateSortUserMsg(targetId, ts, 0);
                    } else {
                        AppDatabase.getInstance().msgDao().updateSortUserMsg(targetId, ts, 0, content);
                    }
                    messageListener.onMessageReceived(false, lastMsg, 102, targetId, content, ts);
                }
                return;
            }

            //联系人资料变更
            if (type == 108) {
                // Only contacts already in the conversation list get their name and photo updated;
                // an unknown imId is ignored and no event is sent.
                if (contentObject != null) {
                    String imId = contentObject.optString("imId");
                    String photo = contentObject.optString("photo");
                    String userName = contentObject.optString("userName");
                    UserListBean userListBean = AppDatabase.getInstance().msgDao().getUserListByUserId(imId);
                    if (userListBean != null) {
                        AppDatabase.getInstance().msgDao().updateInfoUserList(imId, userName, photo);
                        messageListener.onMessageReceived(true, lastMsg, 108, "", "", ts);
                    }
                }
                return;
            }

            //消息回执
            if (type == 114) {
                // The listener gets the frame id, and the frame's msg field goes in the ts slot.
                messageListener.onMessageReceived(false, lastMsg, 114, id, "", msg);
                return;
            }

            //撤回(ack方式，无需重试)
            if (type == 117) {
                // Live revokes pass destId as the group argument, which handleRevoke inspects to
                // choose between group, own-message and peer handling.
                handleRevoke(-1, srcId, destId, id, ts, msg, true);
                return;
            }

            if (type == 119) {
                messageListener.onMessageReceived(false, lastMsg, 119, id, msg, ts);
                return;
            }

            //未读消息提醒
            if (type == 20) {
                messageListener.onMessageReceived(false, lastMsg, 20, srcId, msg, ts);
                return;
            }

            //语音通话
            if (type == 21) {
                // Type 21 needs "msg" to be a JSON object or its text; any other string throws
                // JSONException, and the outer catch logs and drops the frame.
                JSONObject msgJson = new JSONObject(msg);
                String t = msgJson.optString("type");

                //正常接听界面
                if (TextUtils.equals("call", t)) {
                    //检测是否在语音界面
                    boolean noCallScreenOnTop = ActivityUtils.isVoiceActivityTop(GrayInnerService.this);
                    if (noCallScreenOnTop) {
                        new Handler(Looper.getMainLooper()).post(() -> {
                            Intent intent = new Intent(GrayInnerService.this, VoiceSingleAnswerActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("toUserImId", srcId);
                            startActivity(intent);
                        });
                        return;
                    }
                }

                if (TextUtils.equals("group_invite", t)) {
                    //检测是否在语音界面
                    boolean noCallScreenOnTop = ActivityUtils.isVoiceActivityTop(GrayInnerService.this);
                    if (noCallScreenOnTop) {
                        // ids lists the participants with imId and expTime; an invite whose ids
                        // array is missing or empty returns below without any UI or listener call.
                        JSONArray ids = msgJson.optJSONArray("ids");
                        String inviterId = msgJson.optString("srcid");
                        if (ids != null && ids.length() > 0) {
                            ArrayList<AnswerUserBean> dataUser = new ArrayList<>();
                            UserListBean listBean = AppDatabase.getInstance().msgDao().getUserListByUserId(srcId);

                            // When the group is not in the local list, entries are built without
                            // names or avatars and showGroupInvite fetches the member list over
                            // HTTP, filling these entries in before any UI is shown.
                            if (listBean == null) {
                                //数据库有没有同步到该群，弹出一个默认的
                                for (int i = 0; i < ids.length(); i++) {
                                    String imId = ids.optJSONObject(i).optString("imId");
                                    long expTime = ids.optJSONObject(i).optLong("expTime", 0);
                                    AnswerUserBean answerUserBean = new AnswerUserBean();
                                    // The last flag is always true for this device's own id, and
                                    // otherwise true only when expTime is 0 or less; a missing
                                    // expTime defaults to 0, so {"imId":"x"} gives true and
                                    // expTime 5 gives false.
                                    if (TextUtils.equals(imId, appImId)) {
                                        //邀请者
                                        answerUserBean.setData(imId, "", "", expTime, true);
                                    } else {
                                        answerUserBean.setData(imId, "", "", expTime, expTime <= 0);
                                    }
                                    dataUser.add(answerUserBean);
                                }
                                showGroupInvite(srcId, dataUser, inviterId);
                                return;
                            }

                            // The holders let the main-looper lambdas below read the inviter's
                            // name and avatar set inside the loop, since captured locals must be
                            // effectively final.
                            AtomicReference<String> name = new AtomicReference<>();
                            AtomicReference<String> head = new AtomicReference<>();
                            for (int i = 0; i < ids.length(); i++) {
                                String imId = ids.optJSONObject(i).optString("imId");
                                //如果0 表示正在通话，没接听
                                long expTime = ids.optJSONObject(i).optLong("expTime", 0);
                                UserGroupBean bean = AppDatabase.getInstance().msgDao().getUserGroupByUserId(imId);
                                String userName = "";
                                String userHead = "";
                                if (bean != null) {
                                    userName = bean.getName();
                                    userHead = bean.getAvatar();
                                }
                                // The inviter is the payload's own srcid; the frame-level srcId is
                                // used as the group id for the screen.
                                if (TextUtils.equals(imId, inviterId)) {
                                    name .set(userName);
                                    head .set(userHead);
                                }

                                AnswerUserBean answerUserBean = new AnswerUserBean();
                                if (TextUtils.equals(imId, appImId)) {
                                    //邀请者
                                    answerUserBean.setData(imId, userName, userHead, expTime, true);
                                } else {
                                    answerUserBean.setData(imId, userName, userHead, expTime, expTime <= 0);
                                }
                                dataUser.add(answerUserBean);
                            }

                            // With overlay permission a floating widget is shown; without it the
                            // full-screen group answer activity opens instead.
                            if (Settings.canDrawOverlays(this)) {
                                new Handler(Looper.getMainLooper()).post(() -> {
                                    FloatingWidgetManager.getInstance().showFloatingWidget(GrayInnerService.this
                                            , srcId, dataUser, name.get(), head.get());
                                });
                            } else {
                                new Handler(Looper.getMainLooper()).post(() -> {
                                    Intent intent = new Intent(GrayInnerService.this, VoiceGroupAnswerActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.putExtra("isAnswer", false);
                                    intent.putExtra("groupId", srcId);
                                    intent.putExtra("toUserName", name.get());
                                    intent.putExtra("toUserHead", head.get());
                                    intent.putParcelableArrayListExtra("dataUser", dataUser);
                                    startActivity(intent);
                                });
                            }
                        }
                        // Once the check passed, the invite ends here even when ids was empty, so
                        // the listener is not called.
                        return;
                    }
                }

                //弹窗语音接听浮窗
                messageListener.onMessageReceived(false, lastMsg, 21, srcId, msg, ts);
                return;
            }

            //知识合伙人
            if (type == 22) {
                // Stored as type 16 (17 if sent by this user), and then, as for group type 22, a
                // SocketEvent follows one second later.
                saveSingleMessage(16, srcId, destId, id, ts, msg, null, true);

                //保存成功后，更新用户列表
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    EventBus.getDefault().post(new SocketEvent(true, ""));
                }, 1000);
                return;
            }

            // 置顶联系人
            if (type == 400) {
                if (contentObject != null) {
                    String targetId = contentObject.optString("id");
                    String content = contentObject.optString("msg");
                    if (TextUtils.isEmpty(content)) {
                        AppDatabase.getInstance().msgDao().updateSortUserMsg(targetId, ts, 1);
                    } else {
                        AppDatabase.getInstance().msgDao().updateSortUserMsg(targetId, ts, 1, content);
                    }
                    messageListener.onMessageReceived(false, lastMsg, 400, targetId, content, ts);
                }
                return;
            }

            // 取消置顶
            if (type == 401) {
                if (contentObject != null) {
                    String targetId = contentObject.optString("id");
                    String content = contentObject.optString("msg");
                    if (TextUtils.isEmpty(content)) {
                        AppDatabase.getInstance().msgDao().updateSortUserMsg(targetId, ts, 0);
                    } else {
                        AppDatabase.getInstance().msgDao().updateSortUserMsg(targetId, ts, 0, content);
                    }
                    messageListener.onMessageReceived(false, lastMsg, 401, targetId, content, ts);
                }
                return;
            }

            // 聊天设置
            if (type == 402) {
                if (contentObject != null) {
                    String targetId = contentObject.optString("id");
                    String content = contentObject.optString("msg");
                    if (TextUtils.isEmpty(content)) {
                        AppDatabase.getInstance().msgDao().updateSortUserMsg(targetId, ts, 1);
                    } else {
                        AppDatabase.getInstance().msgDao().updateSortUserMsg(targetId, ts, 1, content);
                    }
                    messageListener.onMessageReceived(false, lastMsg, 402, targetId, content, ts);
                }
                return;
            }

            if (type == 403) {
                if (contentObject != null) {
                    String targetId = contentObject.optString("id");
                    String content = contentObject.optString("msg");
                    if (TextUtils.isEmpty(content)) {
                        AppDatabase.getInstance().msgDao().updateSortUserMsg(targetId, ts, 1);
                    } else {
                        AppDatabase.getInstance().msgDao().updateSortUserMsg(targetId, ts, 1, content);
                    }
                    messageListener.onMessageReceived(false, lastMsg, 403, targetId, content, ts);
                }
                return;
            }

            // 特别关注
            if (type == 404) {
                if (contentObject != null) {
                    String targetId = contentObject.optString("id");
                    String content = contentObject.optString("msg");
                    if (TextUtils.isEmpty(content)) {
                        AppDatabase.getInstance().msgDao().updateSortUserMsg(targetId, ts, 1);
                    } else {
                        AppDatabase.getInstance().msgDao().updateSortUserMsg(targetId, ts, 1, content);
                    }
                    messageListener.onMessageReceived(false, lastMsg, 404, targetId, content, ts);
                }
                return;
            }

            if (type == 405) {
                if (contentObject != null) {
                    String targetId = contentObject.optString("id");
                    String content = contentObject.optString("msg");
                    if (TextUtils.isEmpty(content)) {
                        AppDatabase.getInstance().msgDao().updateSortUserMsg(targetId, ts, 0);
                    } else {
                        AppDatabase.getInstance().msgDao().updateSortUserMsg(targetId, ts, 0, content);
                    }
                    messageListener.onMessageReceived(false, lastMsg, 405, targetId, content, ts);
                }
                return;
            }

            //聊天成对消息(ack方式，无需重试)
            if (type == 406) {
                // Mode 0 stores the paired chat for the sender and sends a type-103 reply frame.
                saveChatMessage(0, srcId, id, ts, msg, true);
                return;
            }

            if (type == 407) {
                if (contentObject != null) {
                    String targetId = contentObject.optString("id");
                    String content = contentObject.optString("msg");
                    if (TextUtils.isEmpty(content)) {
                        AppDatabase.getInstance().msgDao().updateSortUserMsg(targetId, ts, 0);
                    } else {
                        AppDatabase.getInstance().msgDao().updateSortUserMsg(targetId, ts, 0, content);
                    }
                    messageListener.onMessageReceived(false, lastMsg, 407, targetId, content, ts);
                }
                return;
            }

            if (type == 408) {
                // Types 408, 410 and 411 forward only the frame id and ts, while 409 forwards msg
                // as well.
                messageListener.onMessageReceived(false, lastMsg, 408, id, "", ts);
                return;
            }

            if (type == 409) {
                messageListener.onMessageReceived(false, lastMsg, 409, id, msg, ts);
                return;
            }

            if (type == 410) {
                messageListener.onMessageReceived(false, lastMsg, 410, id, "", ts);
                return;
            }

            if (type == 411) {
                messageListener.onMessageReceived(false, lastMsg, 411, id, "", ts);
                return;
            }
        } catch (JSONException e) {
            // Only parse errors are caught here; the frame is logged and lost, with no reply frame
            // sent.
            LogUtils.e(TAG, "JSONException: " + e.getMessage());
        }
    }

    public boolean send2(String sJson) {
        // Returns true only when the socket is open and send did not throw; a null socket, a
        // closed socket or a send exception all return false, so callers can tell the frame did
        // not go out.
        if (webSocket != null && webSocket.isOpen()) {
            try {
                webSocket.send(sJson);
                return true;
            } catch (Exception e) {
                LogUtils.e(TAG, "Exception: " + e.getMessage());
                return false;
            }
        }
        return false;
    }

    //开启前台通知
    public void startForegroundNotification() {
        // Notification id 1 is reused, so repeated calls replace the same foreground notification.
        startForeground(1, createNotification());
    }

    //结束前台通知
    public void stopForegroundNotification() {
        // Passing true also removes the notification while the service keeps running.
        stopForeground(true);
    }

    /**
     * 服务保活（前台）
     */
    public final Notification createNotification() {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android 8.0 and later a notification must name a channel, and this channel id
            // must already have been created for the foreground notification to be accepted.
            String channelId = "foreground_service_channel";
            builder = new Notification.Builder(this, channelId);
        } else {
            builder = new Notification.Builder(this);
        }

        builder.setContentTitle("知半")
                .setContentText("知半正在后台运行")
                .setSmallIcon(R.mipmap.indeep_desktop);

        return builder.build();
    }

    /**
     * Replaced on each main-looper message and used only on the main thread.
     */
    public SocketBean socketBean;
    /**
     * Null between closeSocket and the next connectSocket; dispatchMessage treats null or closed
     * as "drop the frame".
     */
    public JavaWebSocketClient webSocket;
    /**
     * Built once, when the service instance is created, as "APP" followed by UserSession.userId;
     * an id equal to this marks a message sent by this user, and a later change of userId does not
     * update it.
     */
    public final String appImId = "APP" + UserSession.userId;
    public final Gson gson = new Gson();
    /**
     * Replaced by each save method and passed along with every listener call, so notifications
     * that save nothing carry the last saved message, or null before the first save; it is written
     * on the executor and read from other threads.
     */
    public UserMsgBean lastMsg;
    /**
     * Set only when a save method inserts a new conversation row.
     */
    public UserListBean lastUserList;

    /**
     * @description 关闭Socket
     */
    public final void closeSocket() {
        // close is attempted only on an open socket, and finally clears the field even if close
        // throws, so the next connectSocket always builds a new client.
        if (webSocket != null) {
            try {
                if (webSocket.isOpen()) {
                    webSocket.close();
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "Exception: " + e.getMessage());
            } finally {
                webSocket = null;
            }
        }
    }

    /**
     * @description 连接Socket
     */
    public final void connectSocket() {
        // An existing client that is still connecting or already open is left alone, so repeated
        // calls do not stack connections; only null or closed clients are replaced.
        if (webSocket == null || webSocket.isClosed()) {
            try {
                // These headers go with every handshake and report the platform and OS release
                // along with fixed version values.
                Map<String, String> headers = new HashMap<>();
                headers.put("Indeep-Version", "0.1.2");
                headers.put("Indeep-Build", String.valueOf(1746225));
                headers.put("Indeep-OS-Version", Build.VERSION.RELEASE);
                headers.put("Indeep-Platform", "android");
                // Environments 1 and 2 select alternate plain ws hosts; every other value uses the
                // default wss endpoint. chatKey is appended as the last path segment.
                // -Dsemiknow.server (backend replacement on this machine) takes every environment.
                String server = ServerUrls.address("", null);
                // The configured base address wins: its leading "http" becomes "ws", so an https
                // base becomes wss and an http base becomes ws, and "/chat/chat/" plus the access
                // token is appended.
                if (server != null) {
                    webSocket = new JavaWebSocketClient(new URI(server.replaceFirst("^http", "ws") + "/chat/chat/" + UserSession.accessToken), headers, this);
                } else
                switch (UserSession.ipType) {
                    case 1:
                        webSocket = new JavaWebSocketClient(new URI("ws://192.168.1.36:8101/chat/" + UserSession.accessToken), headers, this);
                        break;
                    case 2:
                        webSocket = new JavaWebSocketClient(new URI("ws://192.168.1.28:8101/chat/" + UserSession.accessToken), headers, this);
                        break;
                    default:
                        webSocket = new JavaWebSocketClient(new URI("wss://api.chat.example/chat/chat/" + UserSession.accessToken), headers, this);
                        break;
                }
                // Sets the library's lost-connection check to 40 seconds, so a connection that
                // goes silent is detected and closed even without a close from the server.
                webSocket.setConnectionLostTimeout(40);
                // connect returns at once; the outcome arrives later through onOpen, onError and
                // onClose on the client's thread.
                webSocket.connect();
            } catch (URISyntaxException e) {
                LogUtils.e(TAG, "URISyntaxException: socket初始化异常" + e.getMessage());
            }

        }
    }

    /**
     * 将字节消息按 UTF-8 解码为文本，失败时返回空字符串
     */
    public final String decodeUtf8(ByteBuffer byteBuffer) {
        try {
            // Decoding a read-only view leaves the caller's buffer position unchanged, and a fresh
            // decoder reports malformed input instead of replacing it, so invalid bytes reach the
            // catch and return "".
            CharBuffer charBuffer = StandardCharsets.UTF_8.newDecoder().decode(byteBuffer.asReadOnlyBuffer());
            return charBuffer.toString();
        } catch (Exception e) {
            LogUtils.e(TAG, "Exception: " + e.getMessage());
            return "";
        }
    }

    /**
     * @description 信息聊天（群成员）
     */
    public final void loadGroupMembers(String groupId) {
        // Each call asks the server for one group's data; holder.callback is set after post
        // returns, and the response is handled by GroupMemberSyncCallback, which stores the
        // members and the group's push status.
        RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("groupId", groupId);
        RequestHelper.post(this, holder, paramMap, ServerUrls.chatGroupGetUrl, TAG);
        holder.callback = new GroupMemberSyncCallback(this, groupId);
    }

    /**
     * @description 呼叫多人语音
     */
    public final void showGroupInvite(String groupId, ArrayList<AnswerUserBean> dataUser, String id) {
        // Sends the same group request as loadGroupMembers, but GroupInviteCallback also receives
        // the inviter id and the prepared entry list so it can open the call UI once the names are
        // known.
        RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("groupId", groupId);
        RequestHelper.post(this, holder, paramMap, ServerUrls.chatGroupGetUrl, TAG);
        holder.callback = new GroupInviteCallback(this, id, dataUser, groupId);
    }

    public final void runOnExecutor(Runnable runnable) {
        // Tasks arriving before onCreate or after onDestroy are logged and dropped, so execute is
        // never called on a missing or shut-down executor.
        if (executor == null || executor.isShutdown()) {
            LogUtils.e(TAG, "executorService is shutdown, task ignored.");
            return;
        }

        executor.execute(runnable); // 依然保持异步
    }

    /**
     * 聊天引用和撤回
     *
     * @param id
     * @param msg
     */
    public final void handleRevoke(int type, String id, String groupId, String uuid, String sort, String msg, boolean reply) {
        // mode 0 means single and 1 group, and only matters when reply is false; live revokes pass
        // -1. The live path sends a reply frame, marks the message, clears quotes and lowers the
        // conversation's unread count, while the offline path only marks or inserts rows.
        try {
            //服务器发送撤回或者引用：此刻框高已经存在
            if (reply) {
                SocketBean socketBean = new SocketBean<>();
                // The type-103 frame carries the revoked message's uuid and is sent before any
                // database change.
                socketBean.setType(103);
                socketBean.setId(RandomUUID.randomUUID());
                socketBean.setMsg(uuid);
                String send = gson.toJson(socketBean);
                webSocket.send(send);

                //当前撤回的信息
                UserMsgBean msgBean = AppDatabase.getInstance().msgDao().getUserMsgInfoByUuid(uuid);
                if (msgBean != null) {
                    // The revoke update also passes the message's earlier type and text, plus the
                    // current time in milliseconds.
                    AppDatabase.getInstance().msgDao().updateRevokeUserMsg(uuid, 0, msg, msgBean.getMsgType(), msgBean.getMsg(), System.currentTimeMillis());
                }

                //引用到当前撤回的信息
                List<UserMsgBean> beans = AppDatabase.getInstance().msgDao().getUserMsgInfoByQuoteId(uuid);
                if (beans != null && !beans.isEmpty()) {
                    for (UserMsgBean bean : beans) {
                        AppDatabase.getInstance().msgDao().updateQuoteUserMsg(bean.getUuid(), 0);
                    }
                }

                // A group argument that lacks "MANAGER" but contains "AG" selects the group path;
                // for example "AG12" is handled as a group, while "" falls through to the sender
                // checks.
                if (!groupId.contains("MANAGER") && groupId.contains("AG")) {
                    //群聊：当前框高需要+1 框高减1 和该群新消息变更
                    UserListBean userListBean = AppDatabase.getInstance().msgDao().getUserListByUserId(groupId);
                    if (userListBean != null) {
                        UserMsgBean userMsgBean = AppDatabase.getInstance().msgDao().getUserMsgInfoByGroupId(groupId, 1);
                        //撤回信息，需要框高必须大于0
                        if (userListBean.getReads() > 0) {
                            AppDatabase.getInstance().msgDao().updateSystemUserList(groupId,
                                    userMsgBean.getMsg(), userMsgBean.getMsgType(), userListBean.getReads() - 1);
                        } else {
                            AppDatabase.getInstance().msgDao().updateSystemUserList(groupId,
                                    userMsgBean.getMsg(), userMsgBean.getMsgType(), userListBean.getReads());
                        }
                    }
                } else if (TextUtils.equals(id, appImId)) {
                    //自己发出的信息
                    UserListBean userListBean = AppDatabase.getInstance().msgDao().getUserListByUserId(groupId);
                    if (userListBean != null) {
                        UserMsgBean userMsgBean = AppDatabase.getInstance().msgDao().getUserMsgInfoByUserId(groupId, 0);
                        //撤回信息，需要框高必须大于0
                        if (userListBean.getReads() > 0) {
                            AppDatabase.getInstance().msgDao().updateSystemUserList(groupId,
                                    userMsgBean.getMsg(), userMsgBean.getMsgType(), userListBean.getReads() - 1);
                        } else {
                            AppDatabase.getInstance().msgDao().updateSystemUserList(groupId,
                                    userMsgBean.getMsg(), userMsgBean.getMsgType(), userListBean.getReads());
                        }
                    }
                } else {
                    // Otherwise the conversation is keyed by the sender id.
                    UserListBean userListBean = AppDatabase.getInstance().msgDao().getUserListByUserId(id);
                    if (userListBean != null) {
                        UserMsgBean userMsgBean = AppDatabase.getInstance().msgDao().getUserMsgInfoByUserId(id, 0);
                        //撤回信息，需要框高必须大于0
                        if (userListBean.getReads() > 0) {
                            AppDatabase.getInstance().msgDao().updateSystemUserList(id,
                                    userMsgBean.getMsg(), userMsgBean.getMsgType(), userListBean.getReads() - 1);
                        } else {
                            AppDatabase.getInstance().msgDao().updateSystemUserList(id,
                                    userMsgBean.getMsg(), userMsgBean.getMsgType(), userListBean.getReads());
                        }
                    }
                }

                // The listener receives the uuid and the revoke text, with the frame's ts in the
                // ts slot.
                messageListener.onMessageReceived(false, lastMsg, 117, uuid, msg, sort);
            } else {
                //离线队列处理
                UserMsgBean msgBean = AppDatabase.getInstance().msgDao().getUserMsgInfoByUuid(uuid);
                // Offline revokes skip the unread count; an existing row is marked, and otherwise
                // a row of type 0 carrying the revoke text is inserted under that uuid.
                if (msgBean != null) {
                    AppDatabase.getInstance().msgDao().updateRevokeUserMsg(uuid, 0, msg);
                } else {
                    UserMsgBean bean = new UserMsgBean();
                    if (type == 0) {
                        bean.setSingleMsg(0, id, uuid, sort, 0, msg);
                    } else if (type == 1) {
                        bean.setGroupMsg(0, id
                                , null, uuid, sort, 0, msg);
                    }
                    AppDatabase.getInstance().msgDao().insertUserMsg(bean);
                }

                List<UserMsgBean> beans = AppDatabase.getInstance().msgDao().getUserMsgInfoByQuoteId(uuid);
                if (beans != null && !beans.isEmpty()) {
                    for (UserMsgBean bean : beans) {
                        AppDatabase.getInstance().msgDao().updateQuoteUserMsg(bean.getUuid(), 0);
                    }
                }
            }

        } catch (Exception e) {
            LogUtils.e(TAG, "Exception: " + e.getMessage());
        }
    }

    /**
     * @param type 消息类型，自己发出的消息类型加1
     */
    public final void saveSingleMessage(int type, String id, String destId, String uuid, String sort, String msg, String quoteId, boolean reply) {
        try {
            // One local bean serves both the type-103 reply frame and, for a new conversation, the
            // type-107 frame.
            SocketBean socketBean = new SocketBean<>();
            //自身发送的消息，按对方保存
            if (TextUtils.equals(id, appImId)) {
                // A message from this user is stored with type plus one and filed under the peer:
                // a text type 1 sent by this user becomes type 2 under destId.
                type = type + 1;
            }
            String userId = TextUtils.equals(id, appImId) ? destId : id;

            //服务器发送消息：此刻框高已经存在
            if (reply) {
                socketBean.setType(103);
                socketBean.setId(RandomUUID.randomUUID());
                socketBean.setMsg(uuid);
                String send = gson.toJson(socketBean);
                // The type-103 frame goes out before the insert, so a database failure after it is
                // only logged.
                webSocket.send(send);
            }

            lastMsg = new UserMsgBean();

            // If the quoted message is not stored locally, the row is saved without quote details
            // but keeps its quote type (12 or 13).
            if (TextUtils.isEmpty(quoteId)) {
                //非引用
                lastMsg.setSingleMsg(type, userId, uuid, sort, 0, msg);
            } else {
                UserMsgBean msgBean = AppDatabase.getInstance().msgDao().getUserMsgInfoByUuid(quoteId);
                if (msgBean != null) {
                    //当前消息为引用
                    lastMsg.setSingleMsg(type, userId, uuid, sort, 0, msg,
                            quoteId, msgBean.getUserId(), msgBean.getMsg(), msgBean.getMsgType());
                } else {
                    lastMsg.setSingleMsg(type, userId, uuid, sort, 0, msg);
                }
            }

            AppDatabase.getInstance().msgDao().insertUserMsg(lastMsg);

            //操作联系人框
            UserListBean listBean = AppDatabase.getInstance().msgDao().getUserListByUserId(userId);
            // A first message creates the conversation row and sends a type-107 frame naming the
            // peer, then returns without updating the unread count or calling the listener, even
            // when reply is true.
            if (listBean == null) {
                lastUserList = new UserListBean();
                lastUserList.setSingleList(type, userId, msg, sort, false, 0, 0, 1);
                AppDatabase.getInstance().msgDao().insertUserList(lastUserList);
                //联系人和群进行同步
                socketBean.setType(107);
                socketBean.setId(RandomUUID.randomUUID());
                socketBean.setDestid(userId);
                String send = gson.toJson(socketBean);
                webSocket.send(send);
                return;
            }

            //框高
            int reads = listBean.getReads() + 1;
            // Every existing conversation gets its unread count raised by one per saved message,
            // including messages this user sent, along with the preview text, type, sort value and
            // the current time.
            AppDatabase.getInstance().msgDao().updateMainUserList(userId, msg, type, sort
                    , System.currentTimeMillis(), reads);

            if (reply) {
                // Only live messages notify the listener; batch saves rely on the single type-50
                // event sent after the queue.
                messageListener.onMessageReceived(false, lastMsg, -1000, "", "", sort);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "Exception: " + e.getMessage());
        }
    }

    /**
     * @param type
     * @param destId  群ID
     * @param srcid   发送者
     * @param uuid
     * @param sort
     * @param msg
     * @param quoteId
     * @param reply
     */
    public final void saveGroupMessage(int type, String destId, String srcid, String uuid, String sort, String msg, String quoteId, boolean reply) {
        try {
            SocketBean socketBean = new SocketBean<>();
            // As in saveSingleMessage, own messages get type plus one, but the conversation is
            // always the group destId, whoever sent it.
            if (TextUtils.equals(srcid, appImId)) {
                type = type + 1;
            }

            //服务器发送消息：此刻框高已经存在
            if (reply) {
                socketBean.setType(103);
                socketBean.setId(RandomUUID.randomUUID());
                socketBean.setMsg(uuid);
                String send = gson.toJson(socketBean);
                webSocket.send(send);
            }

            lastMsg = new UserMsgBean();

            if (TextUtils.isEmpty(quoteId)) {
                //非引用
                lastMsg.setGroupMsg(type, destId, srcid, uuid, sort, 0, msg);
            } else {
                UserMsgBean msgBean = AppDatabase.getInstance().msgDao().getUserMsgInfoByUuid(quoteId);
                if (msgBean != null) {
                    lastMsg.setGroupMsg(type, destId,
                            srcid, uuid, sort, 0, msg,
                            quoteId, msgBean.getUserId(), msgBean.getMsg(), msgBean.getMsgType());
                } else {
                    lastMsg.setGroupMsg(type, destId, srcid, uuid, sort, 0, msg);
                }
            }

            AppDatabase.getInstance().msgDao().insertUserMsg(lastMsg);

            //操作联系人框
            UserListBean listBean = AppDatabase.getInstance().msgDao().getUserListByUserId(destId);
            //文本和引用消息中是否@了自己
            int fit = ((type == 1) || (type == 2)
                    || (type == 12) || (type == 13))
                    ? (msg.contains("@" + appImId) ? 1 : 0) : 0;

            // fit is 1 only for types 1, 2, 12 and 13 whose text contains "@" + appImId, such as
            // "hi @APP42" when userId is 42; a new group row stores it directly.
            if (listBean == null) {
                lastUserList = new UserListBean();
                lastUserList.setGroupList(type, destId, msg, sort, false, 0, fit, 1);
                AppDatabase.getInstance().msgDao().insertUserList(lastUserList);
                // A new group row also starts an asynchronous member fetch, then sends a type-107
                // frame naming the group and returns without calling the listener.
                loadGroupMembers(destId);
                //联系人和群进行同步
                socketBean.setType(107);
                socketBean.setId(RandomUUID.randomUUID());
                socketBean.setDestid(destId);
                String send = gson.toJson(socketBean);
                webSocket.send(send);
                return;
            }

            //框高
            int reads = listBean.getReads() + 1;
            // When remind is 1 the overload without fit is used; any other remind value also
            // writes fit.
            if (listBean.getRemind() == 1) {
                AppDatabase.getInstance().msgDao().updateMainUserList(destId, msg,
                        type, sort, System.currentTimeMillis(), reads);
            } else {
                AppDatabase.getInstance().msgDao().updateMainUserList(destId, msg,
                        type, sort, System.currentTimeMillis(), reads, fit);
            }
            if (reply) {
                messageListener.onMessageReceived(false, lastMsg, -1000, "", "", sort);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "Exception: " + e.getMessage());
        }
    }

    /**
     * @param type 0：单聊，1：群聊
     */
    public final void saveChatMessage(int type, String id, String uuid, String sort, String msg, boolean reply) {
        try {
            // mode 0 files the row under a single chat and 1 under a group; either way it is
            // stored as type 0, with no own-message adjustment.
            SocketBean socketBean = new SocketBean<>();
            //服务器发送消息：此刻框高已经存在
            if (reply) {
                socketBean.setType(103);
                socketBean.setId(RandomUUID.randomUUID());
                socketBean.setMsg(uuid);
                String send = gson.toJson(socketBean);
                webSocket.send(send);
            }

            lastMsg = new UserMsgBean();

            if (type == 0) {
                lastMsg.setSingleMsg(0, id, uuid, sort, 0, msg);
            } else if (type == 1) {
                lastMsg.setGroupMsg(0, id, null, uuid, sort, 0, msg);
            }

            AppDatabase.getInstance().msgDao().insertUserMsg(lastMsg);

            //操作联系人框
            UserListBean listBean = AppDatabase.getInstance().msgDao().getUserListByUserId(id);
            if (listBean == null) {
                lastUserList = new UserListBean();
                if (type == 0) {
                    lastUserList.setSingleList(0, id, msg, sort, false, 0, 0, 0);
                } else if (type == 1) {
                    // For a new group the member fetch starts before the row is inserted, but its
                    // response is handled later, after this method has returned.
                    loadGroupMembers(id);
                    lastUserList.setGroupList(0, id, msg, sort, false, 0, 0, 0);
                }
                AppDatabase.getInstance().msgDao().insertUserList(lastUserList);
                //联系人和群进行同步
                socketBean.setType(107);
                socketBean.setId(RandomUUID.randomUUID());
                socketBean.setDestid(id);
                String send = gson.toJson(socketBean);
                webSocket.send(send);
                return;
            }

            //框高
            int reads = listBean.getReads();
            // Unlike the other save methods, paired chat messages leave the unread count unchanged
            // and always write type 0 as the preview type.
            AppDatabase.getInstance().msgDao().updateMainUserList(id, msg, 0, sort
                    , System.currentTimeMillis(), reads);

            if (reply) {
                messageListener.onMessageReceived(false, lastMsg, -1000, "", "", sort);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "Exception: " + e.getMessage());
        }
    }

    /******************************** 重连机制 *************************/

    /**
     * 停止心跳，3秒后关闭现有连接并重新连接。
     */
    public void scheduleReconnect() {
        if (heartbeatTask != null) {
            mainHandler.removeCallbacks(heartbeatTask);
        }

        // 3秒后执行一次重连
        reconnectTask = () -> {
            // The old client is closed and cleared first, because connectSocket only builds a new
            // client when the field is null or closed.
            closeSocket(); // 先关闭现有连接
            connectSocket(); // 尝试重新连接
        };

        // 开始重连任务
        mainHandler.postDelayed(reconnectTask, 3000); // 3秒
    }

    /**
     * @description 验证Token
     */
    public final void verifyToken() {
        RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
        Map<String, String> paramMap = new HashMap<>();
        // Posts an empty parameter map to the login address; the result decides whether to
        // reconnect.
        RequestHelper.post(this, holder, paramMap, ServerUrls.loginUrl, TAG);
        holder.callback = new BaseCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code");
                    // Only code 200 reconnects; any other code, or an unparseable body, leaves the
                    // socket closed with no further retry.
                    if (code == 200) {
                        scheduleReconnect();
                    }
                } catch (JSONException e) {
                    LogUtils.e(TAG, "JSONException: " + e.getMessage());
                }
            }

            @Override
            public void onError(Response error) {
                super.onError(error);
                // A failed request still reconnects after 3 seconds, so a network error does not
                // leave the service offline.
                scheduleReconnect();
            }

            @Override
            public void onFinish() {
            }
        };
    }

}
