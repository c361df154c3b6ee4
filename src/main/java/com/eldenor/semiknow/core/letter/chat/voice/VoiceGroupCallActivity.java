/*
 * Runs one group voice call screen: it rings, joins the group's signalling channel through a bound
 * service, and keeps one WebRTC peer connection per remote member, each carrying the same local
 * microphone track. After the service connects, a group_call message goes out and a group_sync
 * message repeats every five seconds. Incoming service messages drive the SDP offer/answer and ICE
 * exchange as well as member joins and exits. Peer observers call back through the public call*
 * methods and the shared users, groupUsers and connections collections. Leaving sends group_exit
 * and a final sync, and onDestroy releases audio, timers and WebRTC objects.
 */
package com.eldenor.semiknow.core.letter.chat.voice;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Space;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.bean.AnswerUserBean;
import com.eldenor.semiknow.db.bean.UserGroupBean;
import com.eldenor.semiknow.db.database.AppDatabase;
import com.eldenor.semiknow.event.SocketEvent;
import com.eldenor.semiknow.service.GrayInnerService;
import com.eldenor.semiknow.utils.BaseUtils;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.RandomUUID;
import com.eldenor.semiknow.utils.WeakRefHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.adapter.VoiceUserAdapter;
import app.endpoints.ServerUrls;
import app.endpoints.UserSession;
import app.http.RequestHelper;
import rtc.SimpleSdpObserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.BuiltinAudioDecoderFactoryFactory;
import org.webrtc.BuiltinAudioEncoderFactoryFactory;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SessionDescription;
import org.greenrobot.eventbus.EventBus;

//群语音通话
public class VoiceGroupCallActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Log tag that GroupUsersCallback also uses.
     */
    static final String TAG = "CXC_VoiceGroupCall";

    private AppCompatTextView timeText; // 时间显示文本
    private AppCompatImageView micCloseButton; // 麦克风关闭按钮
    private AppCompatImageView micOpenButton;
    private AppCompatTextView micStateText; // 麦克风状态显示文本
    private AppCompatImageView cancelButton; // 取消按钮
    private AppCompatImageView hangupButton; // 挂断按钮
    private AppCompatTextView callStateText; // 呼叫状态显示文本
    private AppCompatImageView speakerCloseButton; // 扬声器关闭按钮
    private AppCompatImageView speakerOpenButton; // 扬声器开启按钮
    private AppCompatTextView speakerStateText; // 扬声器状态显示文本

    private VoiceUserAdapter userAdapter; // 用户列表adapter

    private String groupId;
    private GrayInnerService groupService; // 群服务
    private GroupServiceConnection serviceConnection; // 服务连接

    /**
     * The stream ids passed to every addTrack call, so each peer connection carries the local
     * track under the same single id.
     */
    private final List<String> streamIds = new ArrayList<String>() {{
        add("ARDAMS");
    }};

    private MediaPlayer ringPlayer; // 铃声播放器
    private PeerConnectionFactory peerFactory; // 本地连接工厂
    /**
     * Keyed by remote user id. It is filled lazily by the offer, answer and join handlers, and
     * emptied by exits, ICE disconnects and onDestroy.
     */
    private final Map<String, PeerConnection> connections = new ConcurrentHashMap<>(); // 存储对等连接实例
    private AudioManager audioManager;
    private CountDownTimer callTimer; // 呼叫时间计时器
    private Handler mainHandler; // 主线程处理程序
    private AudioTrack localAudioTrack; //本地音频轨道
    private AudioSource localAudioSource; //本地音频源
    /**
     * Backs the grid adapter directly. It is seeded from the launching intent and grown by
     * CallPeerObserver and GroupUsersCallback.
     */
    private final ArrayList<AnswerUserBean> users = new ArrayList<>(); //用户集合
    /**
     * Member cache keyed by user id and loaded from the database at start. It is used to name
     * peers that connect without being listed.
     */
    private final Map<String, UserGroupBean> groupUsers = new HashMap<>(); //群用户
    /**
     * Raised by one on each timer tick.
     */
    private long callSeconds = 0; //通话时长
    /**
     * Stops a second timer from starting, since message 1 arrives for every peer that connects.
     */
    private boolean timerStarted = false; //是否开始计时
    private boolean groupCallActive = false; //销毁时随SocketEvent发出
    /**
     * Self-reposting sync task, kept so that onDestroy can cancel it.
     */
    private Runnable syncRunnable;

    public void edgeToEdge() {
        Space space = findViewById(R.id.space_voice_call_group);
        applyInsetsWithAssist(R.id.edgeToEdge_voice_call_group, space, false);
    }

    /**
     * Message 1 is sent by CallPeerObserver when any peer reaches CONNECTED, and message 2 by code
     * that changed users. The method returns false in every case.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1: // 连接成功消息
                stopRingtone(); // 停止铃声
                startCallTimer(); // 开始呼叫计时器
                cancelButton.setVisibility(View.GONE); // 隐藏取消按钮
                hangupButton.setVisibility(View.VISIBLE); // 显示挂断按钮
                callStateText.setText("挂断"); // 设置呼叫状态文本
                break;
            case 2: //更新
                if (userAdapter != null) {
                    userAdapter.refreshData();
                }
                break;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The close button is shown while the mic is live, so tapping it mutes the mic and swaps
        // in the open button; the open button does the reverse.
        if (id == R.id.mikeClose_voice_call_group) {
            audioManager.setMicrophoneMute(true);
            micCloseButton.setVisibility(View.GONE);
            micOpenButton.setVisibility(View.VISIBLE);
            micStateText.setText("麦克风已关");
        } else if (id == R.id.mikeOpen_voice_call_group) {
            audioManager.setMicrophoneMute(false);
            micCloseButton.setVisibility(View.VISIBLE);
            micOpenButton.setVisibility(View.GONE);
            micStateText.setText("麦克风已开");
        } else if (id == R.id.cancel_voice_call_group) {
            // Cancel, shown while ringing, and hang up, shown once connected, both leave the call
            // the same way.
            exitGroupCall();
        } else if (id == R.id.hangup_voice_call_group) {
            exitGroupCall();
        } else if (id == R.id.speakerClose_voice_call_group) {
            // The speaker uses the same pattern: the close button is visible while speakerphone is
            // on.
            audioManager.setSpeakerphoneOn(false);
            speakerCloseButton.setVisibility(View.GONE);
            speakerOpenButton.setVisibility(View.VISIBLE);
            speakerStateText.setText("扬声器已关");
        } else if (id == R.id.speakerOpen_voice_call_group) {
            audioManager.setSpeakerphoneOn(true);
            speakerCloseButton.setVisibility(View.VISIBLE);
            speakerOpenButton.setVisibility(View.GONE);
            speakerStateText.setText("扬声器已开");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_group_call);
        edgeToEdge();
        groupId = getIntent().getStringExtra("groupId");
        // Participants passed in by the caller; absent or empty extras leave the list empty.
        List<AnswerUserBean> dataUser = getIntent().getParcelableArrayListExtra("dataUser");
        if (dataUser != null && !dataUser.isEmpty()) {
            users.addAll(dataUser);
        }
        requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 100);
        // The binding completes asynchronously and onServiceConnected runs on the main thread
        // after onCreate returns. By then initViews has created the views and the peer factory,
        // before any signalling starts.
        bindGroupService(); //绑定服务
        initViews(); // 初始化视图
        playRingtone(); // 播放铃声
        // The member cache loads on a worker thread, so it may still be empty when the first peer
        // completes.
        loadGroupUsers();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopRingtone(); //停止铃声
        // Only startSyncLoop creates the task, so it is null when the service never connected.
        if (syncRunnable != null) {
            mainHandler.removeCallbacks(syncRunnable);
        }
        if (serviceConnection != null) {
            // The SocketEvent is posted once binding was attempted. It carries whether a chat for
            // this group arrived during the call.
            unbindService(serviceConnection); //解绑服务
            EventBus.getDefault().post(new SocketEvent(groupCallActive, ""));
        }
        if (localAudioTrack != null) {
            localAudioTrack.dispose();
            localAudioTrack = null;
        }
        if (callTimer != null) {
            callTimer.cancel(); //关闭定时器
        }
        // Every peer connection is closed and disposed before the audio source and the factory
        // that produced them are released.
        for (PeerConnection connection : connections.values()) {
            connection.close();
            connection.dispose();
        }
        connections.clear();
        if (localAudioSource != null) {
            localAudioSource.dispose();
            localAudioSource = null;
        }
        if (peerFactory != null) {
            peerFactory.dispose();
            peerFactory = null;
        }
        if (audioManager != null) {
            // Reverts the audio settings changed in initViews: normal mode, mic unmuted, speaker
            // off.
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.setMicrophoneMute(false);
            audioManager.setSpeakerphoneOn(false);
        }
    }

    //绑定群服务
    private void bindGroupService() {
        serviceConnection = new GroupServiceConnection();
        Intent bindIntent = new Intent(VoiceGroupCallActivity.this, GrayInnerService.class);
        bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    //创建音视频通讯工厂
    private PeerConnectionFactory createPeerConnectionFactory() {
        // Only audio encoder and decoder factories are configured.
        BuiltinAudioEncoderFactoryFactory audioEncoderFactoryFactory = new BuiltinAudioEncoderFactoryFactory();
        BuiltinAudioDecoderFactoryFactory audioDecoderFactoryFactory = new BuiltinAudioDecoderFactoryFactory();
        return PeerConnectionFactory.builder()
                .setAudioEncoderFactoryFactory(audioEncoderFactoryFactory)
                .setAudioDecoderFactoryFactory(audioDecoderFactoryFactory)
                .createPeerConnectionFactory();
    }

    /**
     * Starts a one-second ticker whose length, Long.MAX_VALUE milliseconds, never runs out in
     * practice. The synchronized modifier together with timerStarted makes later calls no-ops.
     */
    private synchronized void startCallTimer() {
        if (!timerStarted) {
            callTimer = new CountDownTimer(Long.MAX_VALUE, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Example: 3725 seconds gives 1 hour, (3725 % 3600) / 60 = 2 minutes and 5
                    // seconds, shown as 01:02:05. At 125 seconds the hours are 0, so it shows
                    // 02:05.
                    long hours = callSeconds / 3600;
                    long minutes = (callSeconds % 3600) / 60;
                    long seconds = callSeconds % 60;
                    String timeStr;
                    if (hours > 0) {
                        timeStr = String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds);
                    } else {
                        timeStr = String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
                    }
                    timeText.setText(timeStr); // 更新时间显示文本
                    // The counter is raised after display, so the first tick, which CountDownTimer
                    // delivers on start, shows 00:00.
                    callSeconds++;
                }

                @Override
                public void onFinish() {

                }
            };
            callTimer.start(); // 启动定时器
            timerStarted = true;
        }
    }

    //实例化WebRTC引擎
    private void initPeerFactory(Context context) {
        // Process-wide WebRTC initialisation, which has to run before the factory is built in
        // initViews.
        PeerConnectionFactory.InitializationOptions initializationOptions = PeerConnectionFactory.InitializationOptions.builder(context).createInitializationOptions();
        PeerConnectionFactory.initialize(initializationOptions);
    }

    //播放电话铃声
    private void playRingtone() {
        // Loops until stopRingtone runs: on the first connection, on a peer's ICE disconnect, or
        // in onDestroy.
        ringPlayer = MediaPlayer.create(this, R.raw.call_ring);
        ringPlayer.setLooping(true);
        ringPlayer.start();
    }

    //获取组聊用户
    private void loadGroupUsers() {
        // Runs on a worker thread and writes straight into groupUsers, which the peer callbacks
        // read.
        new Thread(() -> {
            List<UserGroupBean> userGroup = AppDatabase.getInstance().msgDao().getUserGroup();
            if (userGroup != null && !userGroup.isEmpty()) {
                for (UserGroupBean bean : userGroup) {
                    groupUsers.put(bean.getUserId(), bean);
                }
            }
        }).start();
    }

    //获取应用用户头像和昵称
    private void fetchUserInfo(String imId) {
        // GroupUsersCallback handles the response, installed on the same holder object that is
        // passed to post.
        RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();

        Map<String, Object> params = new HashMap<>();

        // The server takes an array of ids, and this lookup asks for just one.
        params.put("imIds", new String[]{imId});

        RequestHelper.post(this, holder, params, ServerUrls.chatUserInfosUrl, TAG);
        holder.callback = new GroupUsersCallback(this);
    }

    //基础视图、数据初始化
    private void initViews() {
        // Main-looper handler used only to schedule and cancel the five-second sync task.
        mainHandler = new Handler(Looper.getMainLooper()); //系统主线程
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Audio switches to communication mode for the duration of the call, and onDestroy
        // switches it back.
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setMicrophoneMute(false);
        audioManager.setSpeakerphoneOn(false);
        initPeerFactory(this);
        peerFactory = createPeerConnectionFactory();
        // One local track is made here and shared by every peer connection created later.
        localAudioTrack = createLocalAudioTrack(peerFactory);
        // 拦截返回键
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
            }
        });
        timeText = findViewById(R.id.time_voice_call_group);
        micCloseButton = findViewById(R.id.mikeClose_voice_call_group);
        micOpenButton = findViewById(R.id.mikeOpen_voice_call_group);
        micStateText = findViewById(R.id.mikeState_voice_call_group);
        cancelButton = findViewById(R.id.cancel_voice_call_group);
        hangupButton = findViewById(R.id.hangup_voice_call_group);
        callStateText = findViewById(R.id.callState_voice_call_group);
        speakerCloseButton = findViewById(R.id.speakerClose_voice_call_group);
        speakerOpenButton = findViewById(R.id.speakerOpen_voice_call_group);
        speakerStateText = findViewById(R.id.speakerState_voice_call_group);
        RecyclerView progressRecyclerView = findViewById(R.id.recyclerProgress_voice_call_group);
        // Three-column vertical grid of participants, backed directly by users.
        GridLayoutManager manager = new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
        userAdapter = new VoiceUserAdapter(this, users);
        progressRecyclerView.setAdapter(userAdapter);
        progressRecyclerView.setLayoutManager(manager);
        micCloseButton.setOnClickListener(this);
        micOpenButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        hangupButton.setOnClickListener(this);
        speakerCloseButton.setOnClickListener(this);
        speakerOpenButton.setOnClickListener(this);
    }

    //发送群组通讯
    private void sendGroupCall() {
        // Nothing is sent without a group id.
        if (!TextUtils.isEmpty(groupId)) {
            try {
                JSONArray list = new JSONArray();
                for (AnswerUserBean item : users) {
                    JSONObject jsonObject = new JSONObject();
                    // The invite list holds only users with a non-zero expTime who are not yet
                    // connected; all others are skipped.
                    if (item.getExpTime() != 0 && !item.isConnect()) {
                        jsonObject.put("imId", item.getImId());
                        jsonObject.put("expTime", item.getExpTime());
                        list.put(jsonObject);
                    }
                }
                JSONObject stateJson = new JSONObject();
                stateJson.put("callType", "group");
                stateJson.put("type", "group_call");
                stateJson.put("ids", list);
                JSONObject message = new JSONObject();
                message.put("msg", stateJson);
                message.put("destid", groupId);
                // Type 21 carries group control messages addressed to the group id. Type 20, used
                // for SDP and ICE, is addressed to a single user.
                message.put("type", 21);
                message.put("id", RandomUUID.randomUUID());
                // The sync loop starts only when the call message could actually be sent.
                if (groupService != null) {
                    groupService.send2(message.toString());
                    startSyncLoop();
                }
            } catch (JSONException e) {
                LogUtils.e(TAG, "JSONException: " + e.getMessage());
            }
        }
    }

    //开始5秒数据同步
    private void startSyncLoop() {
        // Sends one group_sync and one group_push at once, then schedules the sync every 5000 ms.
        // Every user is listed, with expTime included only for unconnected users that have one.
        try {
            JSONArray list = new JSONArray();
            for (AnswerUserBean item : users) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("imId", item.getImId());
                if (item.getExpTime() != 0 && !item.isConnect()) {
                    jsonObject.put("expTime", item.getExpTime());
                }
                list.put(jsonObject);
            }
            JSONObject stateJson = new JSONObject();
            stateJson.put("callType", "group");
            stateJson.put("type", "group_sync");
            stateJson.put("ids", list);
            JSONObject message = new JSONObject();
            message.put("msg", stateJson);
            message.put("destid", groupId);
            message.put("type", 21);
            message.put("id", RandomUUID.randomUUID());
            if (groupService != null) {
                groupService.send2(message.toString());
                sendGroupPush();
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, "JSONException: " + e.getMessage());
        }
        // Each run rebuilds the list so it reflects the current users and their connection flags,
        // then reposts itself. Only removeCallbacks in onDestroy stops it.
        syncRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    JSONArray list = new JSONArray();
                    for (AnswerUserBean item : users) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("imId", item.getImId());
                        if (item.getExpTime() != 0 && !item.isConnect()) {
                            jsonObject.put("expTime", item.getExpTime());
                        }
                        list.put(jsonObject);
                    }
                    JSONObject stateJson = new JSONObject();
                    stateJson.put("callType", "group");
                    stateJson.put("type", "group_sync");
                    stateJson.put("ids", list);
                    JSONObject message = new JSONObject();
                    message.put("msg", stateJson);
                    message.put("destid", groupId);
                    message.put("type", 21);
                    message.put("id", RandomUUID.randomUUID());
                    if (groupService != null) {
                        groupService.send2(message.toString());
                    }
                } catch (JSONException e) {
                    LogUtils.e(TAG, "JSONException: " + e.getMessage());
                }
                // getMainHandler returns the same mainHandler that the first post used.
                getMainHandler().postDelayed(this, 5000);
            }
        };
        mainHandler.postDelayed(syncRunnable, 5000);
    }

    //发送群同步
    private void sendGroupSync() {
        // Uses the same sync format as the loop, but skips the entry whose imId is APP followed by
        // the session user id, and sends a group_push after the sync.
        try {
            JSONArray list = new JSONArray();
            for (AnswerUserBean item : users) {
                JSONObject jsonObject = new JSONObject();
                if (!TextUtils.equals(item.getImId(), "APP" + UserSession.userId)) {
                    jsonObject.put("imId", item.getImId());
                    if (item.getExpTime() != 0 && !item.isConnect()) {
                        jsonObject.put("expTime", item.getExpTime());
                    }
                    list.put(jsonObject);
                }
            }
            JSONObject stateJson = new JSONObject();
            stateJson.put("callType", "group");
            stateJson.put("type", "group_sync");
            stateJson.put("ids", list);
            JSONObject message = new JSONObject();
            message.put("msg", stateJson);
            message.put("destid", groupId);
            message.put("type", 21);
            message.put("id", RandomUUID.randomUUID());
            if (groupService != null) {
                groupService.send2(message.toString());
            }
            JSONObject pushJson = new JSONObject();
            pushJson.put("type", "group_push");
            JSONObject pushMsg = new JSONObject();
            pushMsg.put("msg", pushJson);
            pushMsg.put("destid", groupId);
            pushMsg.put("type", 21);
            pushMsg.put("id", RandomUUID.randomUUID());
            if (groupService != null) {
                groupService.send2(pushMsg.toString());
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, "JSONException: " + e.getMessage());
        }
    }

    //发送退出
    private void exitGroupCall() {
        // Sends group_exit with an empty ids value, then a final sync and push, then finishes.
        // finish still runs when the service is gone, but not after a JSON error.
        try {
            JSONObject groupExit = new JSONObject();
            groupExit.put("type", "group_exit");
            groupExit.put("ids", "");
            JSONObject exitMsg = new JSONObject();
            exitMsg.put("msg", groupExit);
            exitMsg.put("destid", groupId);
            exitMsg.put("type", 21);
            exitMsg.put("id", RandomUUID.randomUUID());
            if (groupService != null) {
                groupService.send2(exitMsg.toString());
                sendGroupSync();
            }
            finish();
        } catch (JSONException e) {
            LogUtils.e(TAG, "JSONException: " + e.getMessage());
        }
    }

    //停止播放电话铃声
    private void stopRingtone() {
        // Nulling the player makes repeat calls harmless, since several paths stop the ringtone.
        if (ringPlayer != null) {
            ringPlayer.stop();
            ringPlayer.release();
            ringPlayer = null;
        }
    }

    //创建本地音频轨道
    private AudioTrack createLocalAudioTrack(PeerConnectionFactory factory) {
        MediaConstraints audioConstraints = new MediaConstraints();
        // The source is kept in a field so that onDestroy can dispose it after the track.
        AudioSource audioSource = factory.createAudioSource(audioConstraints);
        localAudioSource = audioSource;
        AudioTrack audioTrack = factory.createAudioTrack("ARDAMSa0", audioSource);
        audioTrack.setEnabled(true); // 使本地音轨启用
        return audioTrack;
    }

    //创建对等连接实例
    private PeerConnection createPeerConnection(PeerConnectionFactory factory, String userId) {
        PeerConnection.IceServer server = PeerConnection.IceServer.builder("turn:203.0.113.10:34780")
                .setUsername("YOUR_TURN_USERNAME").setPassword("YOUR_TURN_PASSWORD").createIceServer();
        // While this list stays empty, the connection has no ICE server configured.
        List<PeerConnection.IceServer> iceServers = new ArrayList<>();
        // The TURN host is production's; with -Dsemiknow.server (this machine) there is none.
        if (ServerUrls.address("", null) == null) iceServers.add(server);
        // Each connection gets its own CallPeerObserver, bound to the remote user id.
        return factory.createPeerConnection(iceServers, new CallPeerObserver(this, userId));
    }

    //处理接受offer发送answer返回给Offer一端
    private void handleSdpOffer(JSONObject data, String userId) {
        // A connection for the sender is created on first contact and given the shared local track
        // before the remote offer is applied.
        PeerConnection connection = connections.get(userId);
        if (connection == null) {
            connection = createPeerConnection(peerFactory, userId);
            connection.addTrack(localAudioTrack, streamIds);
            connections.put(userId, connection);
        }
        String sdpType = data.optString("type");
        String sdpString = data.optString("sdp");
        SessionDescription sdp = new SessionDescription(SessionDescription.Type.fromCanonicalForm(sdpType), sdpString);
        // Once this succeeds, RemoteOfferObserver takes over: it creates the answer, sets it
        // locally and sends it back to userId.
        connection.setRemoteDescription(new RemoteOfferObserver(this, connection, userId),sdp);
    }

    //处理接受answer
    private void handleSdpAnswer(JSONObject data, String userId) {
        PeerConnection connection = connections.get(userId);
        if (connection == null) {
            // An answer normally matches a connection made by createPeerOffer, but a new one is
            // still created if none is stored.
            connection = createPeerConnection(peerFactory, userId);
            connection.addTrack(localAudioTrack, streamIds);
            connections.put(userId, connection);
        }
        String sdpType = data.optString("type");
        String sdpString = data.optString("sdp");
        SessionDescription sdp = new SessionDescription(SessionDescription.Type.fromCanonicalForm(sdpType), sdpString);
        // Nothing follows a successful answer; later progress is reported through
        // CallPeerObserver.
        connection.setRemoteDescription(new SimpleSdpObserver() {
            @Override
            public void onCreateSuccess(SessionDescription sessionDescription) {
            }

            @Override
            public void onSetSuccess() {
            }
        }, sdp);
    }

    //有成员加入时创建offer
    private void createPeerOffer(JSONObject message) {
        // The srcid of a group_join message names the member who joined, and this side makes the
        // offer to them.
        String fromUserId = message.optString("srcid");
        PeerConnection connection = connections.get(fromUserId);
        if (connection == null) {
            connection = createPeerConnection(peerFactory, fromUserId);
            connection.addTrack(localAudioTrack, streamIds);
            connections.put(fromUserId, connection);
        }
        MediaConstraints sdpMediaConstraints = new MediaConstraints();
        // OfferCreateObserver sets the offer locally, and LocalOfferObserver then sends it to
        // fromUserId.
        connection.createOffer(new OfferCreateObserver(this, connection, fromUserId), sdpMediaConstraints);
    }

    //处理接受退出群通讯
    private void handleGroupExit(JSONObject message) {
        String fromUserId = message.optString("srcid");
        // Because the connection is removed before it is closed, a later ICE disconnect for this
        // peer finds nothing left to dispose.
        PeerConnection connection = connections.remove(fromUserId);
        if (connection != null) {
            connection.close();
            connection.dispose();
        }
        AnswerUserBean answerUserBean = new AnswerUserBean();
        answerUserBean.setImId(fromUserId);
        // The lookup uses a probe bean carrying only the id, so the match depends on
        // AnswerUserBean.equals. Removal happens only when BaseUtils.isNotifyItem accepts the
        // index.
        int userIndex = users.indexOf(answerUserBean);
        if (BaseUtils.isNotifyItem(users, userIndex)) {
            users.remove(userIndex);
            // Message 2 refreshes the grid after the removal.
            handler.sendEmptyMessage(2);
        }
    }

    //发送SDP
    private void sendOffer(SessionDescription description, String userId) {
        try {
            // Type 20 envelope addressed to one user, called by LocalOfferObserver after the offer
            // is set locally. description.description is the raw SDP text, and the receiver
            // rebuilds it together with the type field.
            JSONObject data = new JSONObject();
            data.put("callType", "group");
            data.put("msgType", "sdp");
            data.put("type", "offer");
            data.put("sdp", description.description);
            JSONObject message = new JSONObject();
            message.put("msg", data);
            message.put("destid", userId);
            message.put("type", 20);
            message.put("id", RandomUUID.randomUUID());
            if (groupService != null) {
                groupService.send2(message.toString());
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, "JSONException: " + e.getMessage());
        }
    }

    //发送answer
    private void sendAnswer(SessionDescription description, String userId) {
        try {
            // Same envelope as sendOffer but with type answer; LocalAnswerObserver calls it once
            // the answer is set locally.
            JSONObject data = new JSONObject();
            data.put("callType", "group");
            data.put("msgType", "sdp");
            data.put("type", "answer");
            data.put("sdp", description.description);
            JSONObject message = new JSONObject();
            message.put("msg", data);
            message.put("destid", userId);
            message.put("type", 20);
            message.put("id", RandomUUID.randomUUID());
            if (groupService != null) {
                groupService.send2(message.toString());
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, "JSONException: " + e.getMessage());
        }
    }

    //发送候选人
    private void sendIceCandidate(IceCandidate candidate, String userId) {
        try {
            JSONObject data = new JSONObject();
            data.put("callType", "group");
            data.put("msgType", "iceCandidate");
            // Inside the payload, id holds sdpMid and label holds sdpMLineIndex. The outer message
            // id is a separate random UUID.
            data.put("id", candidate.sdpMid);
            data.put("label", candidate.sdpMLineIndex);
            data.put("candidate", candidate.sdp);
            JSONObject message = new JSONObject();
            message.put("msg", data);
            message.put("destid", userId);
            message.put("type", 20);
            message.put("id", RandomUUID.randomUUID());
            if (groupService != null) {
                groupService.send2(message.toString());
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, "JSONException: " + e.getMessage());
        }
    }

    //处理接受候选人
    private void handleIceCandidate(JSONObject data, String userId) {
        PeerConnection connection = connections.get(userId);
        // Candidates for a peer with no stored connection yet are dropped, not queued.
        if (connection == null) {
            return;
        }
        // Reads the same id, label and candidate keys that sendIceCandidate writes.
        String sdpMid = data.optString("id");
        int sdpMLineIndex = data.optInt("label");
        String candidate = data.optString("candidate");
        IceCandidate iceCandidate = new IceCandidate(sdpMid, sdpMLineIndex, candidate);
        connection.addIceCandidate(iceCandidate);
    }

    //发送通知
    private void sendGroupPush() {
        try {
            // A bare group_push addressed to the group, sent once when the sync loop starts.
            JSONObject stateJson = new JSONObject();
            stateJson.put("type", "group_push");
            JSONObject message = new JSONObject();
            message.put("msg", stateJson);
            message.put("destid", groupId);
            message.put("type", 21);
            message.put("id", RandomUUID.randomUUID());
            if (groupService != null) {
                groupService.send2(message.toString());
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, "JSONException: " + e.getMessage());
        }
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    public Map<String, PeerConnection> getConnections() {
        return connections;
    }

    public AppCompatTextView getTimeText() {
        return timeText;
    }

    public long getCallSeconds() {
        return callSeconds;
    }

    /**
     * Post-increment: returns the value from before the increment.
     */
    public long incrementCallSeconds() {
        return callSeconds++;
    }

    public GrayInnerService getService() {
        return groupService;
    }

    /**
     * Returns its argument. Null marks the service as gone, and every send then skips sending.
     */
    public GrayInnerService setService(GrayInnerService groupService) {
        this.groupService = groupService;
        return groupService;
    }

    /**
     * All four getters return the same inherited handler, and the what values sent through it
     * match the cases in handleMessage.
     */
    public WeakRefHandler getConnectHandler() {
        return handler;
    }

    public WeakRefHandler getUpdateHandler() {
        return handler;
    }

    public WeakRefHandler getUserHandler() {
        return handler;
    }

    public WeakRefHandler getAddUserHandler() {
        return handler;
    }

    public String getGroupId() {
        return groupId;
    }

    public ArrayList<AnswerUserBean> getUsers() {
        return users;
    }

    public Map<String, UserGroupBean> getGroupUsers() {
        return groupUsers;
    }

    /**
     * The call* methods expose private helpers to the observer and callback classes in this
     * package.
     */
    public void callFetchUserInfo(String imId) {
        fetchUserInfo(imId);
    }

    public void callSendIceCandidate(IceCandidate candidate, String userId) {
        sendIceCandidate(candidate, userId);
    }

    public void callStopRingtone() {
        stopRingtone();
    }

    public void callSendAnswer(SessionDescription description, String userId) {
        sendAnswer(description, userId);
    }

    public void callSendOffer(SessionDescription description, String userId) {
        sendOffer(description, userId);
    }

    //群服务连接接口
    public class GroupServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            LogUtils.d(TAG, "VoiceGroupCallActivity服务与活动成功绑定");
            GrayInnerService.LocalBinder binder = (GrayInnerService.LocalBinder) iBinder;
            setService(binder.getService());
            // The service is set before sendGroupCall runs, because that method sends nothing
            // while the service is null.
            sendGroupCall();
            // Positive codes are call signalling: 20 for per-peer SDP and ICE, 21 for group
            // control. Any other code is an ordinary chat message.
            getService().setOnLoginListener((isSelf, chat, code, sendUserId, msg, id) -> {
                // The service keeps this listener after onDestroy has disposed the factory.
                if (isDestroyed()) return;
                if (code > 0) {
                    switch (code) {
                        case 20:
                            try {
                                JSONObject message = new JSONObject(msg);
                                String msgType = message.optString("msgType");
                                // An offer gets an answer built and sent back; an answer is only
                                // applied.
                                if (TextUtils.equals("sdp", msgType)) {
                                    String sdpType = message.optString("type");
                                    if (TextUtils.equals("offer", sdpType)) {
                                        // sendUserId is the peer that sent the SDP, and it becomes
                                        // the connections key.
                                        handleSdpOffer(message, sendUserId);
                                    }
                                    if (TextUtils.equals("answer", sdpType)) {
                                        handleSdpAnswer(message, sendUserId);
                                    }
                                } else if (TextUtils.equals("iceCandidate", msgType)) {
                                    handleIceCandidate(message, sendUserId);
                                }
                            } catch (JSONException e) {
                                LogUtils.e(TAG, "JSONException: " + e.getMessage());
                            }
                            break;
                        case 21:
                            try {
                                JSONObject message = new JSONObject(msg);
                                String callType = message.optString("type");
                                // Group control is acted on only when the sender id equals this
                                // call's group id; group_sync and group_get are only logged.
                                if (TextUtils.equals("group_join", callType) && TextUtils.equals(getGroupId(), sendUserId)) {
                                    LogUtils.d(TAG, "加入语音");
                                    createPeerOffer(message);
                                } else if (TextUtils.equals("group_exit", callType) && TextUtils.equals(getGroupId(), sendUserId)) {
                                    LogUtils.d(TAG, "退出语音");
                                    handleGroupExit(message);
                                } else if (TextUtils.equals("group_sync", callType) && TextUtils.equals(getGroupId(), sendUserId)) {
                                    LogUtils.d(TAG, "同步状态");
                                } else if (TextUtils.equals("group_get", callType) && TextUtils.equals(getGroupId(), sendUserId)) {
                                    LogUtils.d(TAG, "同步列表");
                                }
                            } catch (JSONException e) {
                                LogUtils.e(TAG, "JSONException: " + e.getMessage());
                            }
                            break;
                    }
                } else {
                    // A chat from someone else marks groupCallActive when it comes from a user id
                    // equal to the group id or belongs to this group. onDestroy then posts that
                    // flag.
                    if (!TextUtils.isEmpty(getGroupId()) && chat != null && !isSelf) {
                        switch (chat.getChatType()) {
                            case 0:
                                String userId = chat.getUserId();
                                if (TextUtils.equals(getGroupId(), userId)) {
                                    groupCallActive = true;
                                }
                                break;
                            case 1:
                                String groupId = chat.getGroupId();
                                if (TextUtils.equals(getGroupId(), groupId)) {
                                    groupCallActive = true;
                                }
                                break;
                        }
                    }
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // With the service null, every send method skips sending and the sync loop sends
            // nothing.
            setService(null);
        }
    }
}
