/*
 * Runs the callee side of a one-to-one voice call: it rings, shows the caller's name and avatar,
 * and lets the user answer, reject or hang up. Call-control and WebRTC signalling both travel as
 * JSON through a bound GrayInnerService. Outgoing messages go out with send2, and incoming ones
 * reach the listener registered in CallServiceConnection. A remote offer leads to acceptOffer,
 * which answers it; a remote "answer" control message leads to startCall, which makes an offer
 * instead. ICE candidates flow both ways through PeerConnectionObserver and addRemoteCandidate,
 * and background threads and WebRTC callbacks post numbered messages to handler that handleMessage
 * turns into UI changes. onDestroy releases the WebRTC objects, unbinds the service and restores
 * the audio settings saved in initViews.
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
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Space;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.bumptech.glide.Glide;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.db.bean.UserGroupBean;
import com.eldenor.semiknow.db.database.AppDatabase;
import com.eldenor.semiknow.event.SocketEvent;
import com.eldenor.semiknow.service.GrayInnerService;
import com.eldenor.semiknow.utils.GlideOptionsUtils;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.RandomUUID;
import com.eldenor.semiknow.utils.ToastUtils;

import app.endpoints.ServerUrls;
import app.http.BaseCallback;
import app.http.RequestHelper;
import rtc.SimpleSdpObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.DataChannel;
import org.webrtc.DefaultVideoDecoderFactory;
import org.webrtc.DefaultVideoEncoderFactory;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RtpReceiver;
import org.webrtc.SessionDescription;

/**
 * Registered as the click listener for all seven buttons in initViews; onClick tells them apart by
 * view id.
 */
public class VoiceSingleAnswerActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "CXC_VoiceSingleAnswer";
    /**
     * IM id of the caller, read from the toUserImId extra. Every incoming signalling or control
     * message is matched against it and every outgoing one is addressed to it. When it is empty or
     * missing, no send method builds a message, and reject and hang-up leave the screen open.
     */
    public String targetImId;
    /**
     * Ringing controls and in-call controls; message 1 in handleMessage hides the first and shows
     * the second.
     */
    public LinearLayout loadItem, progressItem;

    /**
     * Created once by startTimer and cancelled in onDestroy.
     */
    public CountDownTimer timer;
    public String userName;
    public String avatarUrl;
    /**
     * Null until onServiceConnected runs and again after onServiceDisconnected; every send method
     * checks it, so messages built while it is null are dropped without retry.
     */
    public GrayInnerService service;
    public CallServiceConnection serviceConnection;
    public AppCompatTextView timeText, nameText, stateText, micStateText, speakerStateText;
    public AppCompatImageView headImage, micCloseImage, micOpenImage, speakerCloseImage, speakerOpenImage;
    /**
     * Reset to null by stopRingtone, which is what makes a second stop call do nothing.
     */
    public MediaPlayer ringPlayer;
    public AudioManager audioManager;
    /**
     * Created by acceptOffer or startCall. applyRemoteAnswer and addRemoteCandidate use it
     * directly, so one of those two must have run before a remote answer or candidate is applied.
     */
    public PeerConnection peerConnection;
    public PeerConnectionFactory peerConnectionFactory;
    /**
     * Built once in initViews and added to each connection that acceptOffer or startCall creates.
     */
    public AudioTrack audioTrack;
    private EglBase eglBase;
    private AudioSource audioSource;
    /**
     * Captured in initViews before the audio mode, mute and speaker are changed, and written back
     * in onDestroy.
     */
    private int savedAudioMode;
    private boolean savedMicMute, savedSpeakerOn;
    /**
     * One stream id, passed to addTrack so the local audio track is sent as part of a named
     * stream.
     */
    public final List mediaStreamIds = new ArrayList() {{
        add("ARDAMS"); // 流标识
    }};
    /**
     * Seconds shown by the timer; each tick displays the current value and then increments it, so
     * the first display reads 00:00.
     */
    public long elapsedSeconds = 0;
    /**
     * Keeps startTimer from creating a second timer when message 1 arrives more than once.
     */
    public boolean timerStarted = false;

    /**
     * Set true by the service listener when a chat message from the caller arrives during this
     * screen; its value is posted in a SocketEvent from onDestroy.
     */
    public boolean peerOnline = false;

    /**
     * Passes the layout root id and the spacer view to the inset helper inherited from
     * BaseActivity.
     */
    public void edgeToEdge() {
        Space edgeToEdge_space = findViewById(R.id.space_voice_answer_single);
        applyInsetsWithAssist(R.id.edgeToEdge_voice_answer_single, edgeToEdge_space, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_single_answer);
        edgeToEdge();
        Intent intent = getIntent();
        // Read first because bindCallService's listener and every send method compare against or
        // address this id.
        targetImId = intent.getStringExtra("toUserImId");
        requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 100);
        // Binding completes asynchronously, so the service field may still be null when the user
        // first taps a button.
        bindCallService();
        // Must run before loadPeerUserInfo, because message 0 writes into nameText and headImage,
        // which initViews looks up; it also creates the factory and track that acceptOffer and
        // startCall need.
        initViews();
        playRingtone();
        loadPeerUserInfo();
    }

    /**
     * One instance is created in bindCallService and kept in serviceConnection so onDestroy can
     * unbind it.
     */
    public class CallServiceConnection implements ServiceConnection {

        public CallServiceConnection() {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtils.d(TAG, "VoiceSingleAnswerActivity服务与活动成功绑定");
            // The cast assumes the binder comes from GrayInnerService running in this process, as
            // bound in bindCallService.
            GrayInnerService.LocalBinder binder = (GrayInnerService.LocalBinder) service;
            VoiceSingleAnswerActivity.this.service = binder.getService();
            // msgType above zero carries call signalling or control in payload, with senderId
            // identifying the sender; zero or below carries an ordinary chat message in msgBean.
            VoiceSingleAnswerActivity.this.service.setOnLoginListener((isSelf, msgBean, msgType, senderId, payload, extra) -> {
                // The service keeps this listener after onDestroy has disposed the factory.
                if (isDestroyed()) return;
                // Only 20 (SDP and ICE signalling) and 21 (call control) are acted on; other
                // positive types match no case and are ignored.
                if (msgType > 0) {
                    switch (msgType) {
                        case 20:
                            // Signalling from anyone but the caller is ignored, so another user's
                            // offer cannot reach this peer connection.
                            if (!TextUtils.equals(targetImId, senderId)) {
                                break;
                            }
                            try {
                                JSONObject object = new JSONObject(payload);
                                String msgTypeJson = object.optString("msgType");
                                // optString returns an empty string for a missing key, so a
                                // payload without msgType or type matches no branch and is
                                // dropped.
                                if (TextUtils.equals("sdp", msgTypeJson)) {
                                    String type = object.optString("type");
                                    if (TextUtils.equals("offer", type)) {
                                        String sdp = object.optString("sdp");
                                        SessionDescription descriptionOffer = new SessionDescription(SessionDescription.Type.OFFER, sdp);
                                        VoiceSingleAnswerActivity.this.acceptOffer(descriptionOffer);
                                    } else if (TextUtils.equals("answer", type)) {
                                        String sdp = object.optString("sdp");
                                        SessionDescription descriptionAnswer = new SessionDescription(SessionDescription.Type.ANSWER, sdp);
                                        VoiceSingleAnswerActivity.this.applyRemoteAnswer(descriptionAnswer);
                                    }
                                } else if (TextUtils.equals("iceCandidate", msgTypeJson)) {
                                    // Field names mirror sendIceCandidate: id is the sdpMid, label
                                    // the m-line index and candidate the SDP line; a missing label
                                    // reads as 0 through optInt.
                                    String id = object.optString("id");
                                    int label = object.optInt("label");
                                    String candidate = object.optString("candidate");
                                    IceCandidate iceCandidate = new IceCandidate(id, label, candidate);
                                    VoiceSingleAnswerActivity.this.addRemoteCandidate(iceCandidate);
                                }
                            } catch (JSONException e) {
                                LogUtils.e(TAG, "JSONException: " + e.getMessage());
                            }
                            break;
                        case 21:
                            // Each branch requires the caller as sender. "answer" makes this side
                            // send an offer through startCall, while cancel, reject and hang_up
                            // post 2, 3 and 4, which show a toast and finish.
                            try {
                                JSONObject object = new JSONObject(payload);
                                String type = object.optString("type");
                                if (TextUtils.equals("answer", type) && TextUtils.equals(targetImId, senderId)) {
                                    LogUtils.d(TAG, "对方接听");
                                    // Called directly from the listener rather than through
                                    // handler, so the offer is created on whatever thread delivers
                                    // the callback.
                                    startCall();
                                } else if (TextUtils.equals("cancel", type) && TextUtils.equals(targetImId, senderId)) {
                                    LogUtils.d(TAG, "对方取消");
                                    handler.sendEmptyMessage(2);
                                } else if (TextUtils.equals("reject", type) && TextUtils.equals(targetImId, senderId)) {
                                    LogUtils.d(TAG, "对方拒绝");
                                    handler.sendEmptyMessage(3);
                                } else if (TextUtils.equals("hang_up", type) && TextUtils.equals(targetImId, senderId)) {
                                    LogUtils.d(TAG, "对方挂断");
                                    handler.sendEmptyMessage(4);
                                }
                            } catch (JSONException e) {
                                LogUtils.e(TAG, "JSONException: " + e.getMessage());
                            }
                            break;
                    }
                } else {
                    // A chat message, not from this user, counts as the caller being online when
                    // its user id (chat type 0) or group id (chat type 1) equals targetImId; other
                    // chat types are ignored.
                    if (!TextUtils.isEmpty(targetImId)) {
                        if (msgBean != null) {
                            if (!isSelf) {
                                int chatType = msgBean.getChatType();
                                switch (chatType) {
                                    case 0: {
                                        // 单聊
                                        String userId = msgBean.getUserId();
                                        if (TextUtils.equals(targetImId, userId)) {
                                            peerOnline = true;
                                        }
                                        break;
                                    }
                                    case 1: {
                                        // 群聊
                                        String groupId = msgBean.getGroupId();
                                        if (TextUtils.equals(targetImId, groupId)) {
                                            peerOnline = true;
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // After this, sends are silently skipped until a new connection is made.
            service = null;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Reject and hang-up end the screen. Answer only sends the control message, and the screen
        // stays in its ringing layout until an offer arrives and the ICE connection posts message
        // 1.
        if (id == R.id.reject_voice_answer_single) {
            // 点击拒绝
            sendReject();
        } else if (id == R.id.answer_voice_answer_single) {
            // 点击接听
            sendAnswer();
        } else if (id == R.id.mikeClose_voice_answer_single) {
            // 关闭麦克风
            audioManager.setMicrophoneMute(true);
            // The tapped icon hides and its counterpart appears, so the icon on screen performs
            // the opposite action; the speaker pair below works the same way.
            micCloseImage.setVisibility(View.GONE);
            micOpenImage.setVisibility(View.VISIBLE);
            micStateText.setText("麦克风已关");
        } else if (id == R.id.mikeOpen_voice_answer_single) {
            // 打开麦克风
            audioManager.setMicrophoneMute(false);
            micCloseImage.setVisibility(View.VISIBLE);
            micOpenImage.setVisibility(View.GONE);
            micStateText.setText("麦克风已开");
        } else if (id == R.id.hangup_voice_answer_single) {
            // 点击挂断
            sendHangUp();
        } else if (id == R.id.speakerClose_voice_answer_single) {
            // 关闭扬声器
            audioManager.setSpeakerphoneOn(false);
            // Turns the call audio back to the earpiece, matching the default set in initViews.
            speakerCloseImage.setVisibility(View.GONE);
            speakerOpenImage.setVisibility(View.VISIBLE);
            speakerStateText.setText("扬声器已关");
        } else if (id == R.id.speakerOpen_voice_answer_single) {
            // 打开扬声器
            audioManager.setSpeakerphoneOn(true);
            speakerCloseImage.setVisibility(View.VISIBLE);
            speakerOpenImage.setVisibility(View.GONE);
            speakerStateText.setText("扬声器已开");
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        int what = msg.what;
        switch (what) {
            case 0:
                // Both values must be present; if either is empty the default layout stays and no
                // image request is made.
                if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(avatarUrl)) {
                    nameText.setText(userName);
                    Glide.with(getApplicationContext())
                            .load(avatarUrl)
                            .error(R.drawable.png_generic_head_defalts)
                            .apply(GlideOptionsUtils.CircleImageOptions())
                            .into(headImage);
                }
                break;
            case 1:
                // Message 1 can arrive twice, from CONNECTED and from COMPLETED; stopRingtone and
                // startTimer both tolerate a repeat.
                stopRingtone();
                startTimer();
                stateText.setText("通话中..");
                loadItem.setVisibility(View.GONE);
                progressItem.setVisibility(View.VISIBLE);
                break;
            case 2:
                ToastUtils.shortMessage(VoiceSingleAnswerActivity.this, "对方已取消");
                finish();
                break;
            case 3:
                ToastUtils.shortMessage(VoiceSingleAnswerActivity.this, "对方已拒绝");
                finish();
                break;
            case 4:
                ToastUtils.shortMessage(VoiceSingleAnswerActivity.this, "对方已挂断");
                finish();
                break;
        }
        return false;
    }

    /**
     * Looks up the caller first in the local database on a new thread, since the query must not
     * block the UI, and falls back to the server when no row exists; both paths end by posting
     * message 0.
     */
    private void loadPeerUserInfo() {
        if (!TextUtils.isEmpty(targetImId)) {
            new Thread(() -> {
                UserGroupBean userGroupBean = AppDatabase.getInstance().msgDao().getUserGroupByUserId(targetImId);
                if (userGroupBean != null) {
                    userName = userGroupBean.getName();
                    avatarUrl = userGroupBean.getAvatar();
                    // The fields are written on the worker thread and the view update is handed to
                    // handler.
                    handler.sendEmptyMessage(0);
                } else {
                    RequestHelper.CallbackHolder callbackHolder = new RequestHelper.CallbackHolder();
                    Map<String, Object> users = new HashMap<>();
                    // The request body asks for a single user by placing the caller's id in a
                    // one-element imIds array.
                    users.put("imIds", new String[]{targetImId});
                    RequestHelper.post(this, callbackHolder, users, ServerUrls.chatUserInfosUrl, TAG);
                    // The response is parsed by VoiceSingleAnswerCallback, which fills the same
                    // two fields and posts the same message 0.
                    callbackHolder.callback = new VoiceSingleAnswerCallback(VoiceSingleAnswerActivity.this);
                }
            }).start();
        }
    }

    /**
     * Loops until stopRingtone runs, either when the call connects (message 1) or in onDestroy.
     */
    private void playRingtone() {
        ringPlayer = MediaPlayer.create(this, R.raw.call_ring);
        ringPlayer.setLooping(true);
        ringPlayer.start();
    }

    /**
     * Stops and releases the player, then clears the field so later calls do nothing.
     */
    private void stopRingtone() {
        if (ringPlayer != null) {
            ringPlayer.stop();
            ringPlayer.release();
            ringPlayer = null;
        }
    }

    private void initViews() {
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The current state is saved before any change so onDestroy can put the device back as it
        // was.
        savedAudioMode = audioManager.getMode();
        savedMicMute = audioManager.isMicrophoneMute();
        savedSpeakerOn = audioManager.isSpeakerphoneOn();
        // Communication mode routes audio as a call; the mic starts unmuted and output starts on
        // the earpiece, matching the icons the layout shows first.
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        // 打开麦克风
        audioManager.setMicrophoneMute(false);
        // 关闭扬声器
        audioManager.setSpeakerphoneOn(false);

        // PeerConnectionFactory.initialize has to run before the factory builder is used.
        initWebRtc(this);
        peerConnectionFactory = createPeerConnectionFactory();
        audioTrack = createLocalAudioTrack(peerConnectionFactory);

        // An always-enabled callback swallows Back, so the screen can only be left through reject,
        // hang-up, a remote cancel, reject or hang-up, or an ICE disconnect.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // do nothing
            }
        });
        AppCompatImageView rejectImage = findViewById(R.id.reject_voice_answer_single);
        AppCompatImageView answerImage = findViewById(R.id.answer_voice_answer_single);
        AppCompatImageView hangUpImage = findViewById(R.id.hangup_voice_answer_single);
        timeText = findViewById(R.id.time_voice_answer_single);
        headImage = findViewById(R.id.head_voice_answer_single);
        nameText = findViewById(R.id.name_voice_answer_single);
        stateText = findViewById(R.id.voiceState_voice_answer_single);
        loadItem = findViewById(R.id.loadItem_voice_answer_single);
        progressItem = findViewById(R.id.progressItem_voice_answer_single);
        micCloseImage = findViewById(R.id.mikeClose_voice_answer_single);
        micOpenImage = findViewById(R.id.mikeOpen_voice_answer_single);
        micStateText = findViewById(R.id.mikeState_voice_answer_single);
        speakerCloseImage = findViewById(R.id.speakerClose_voice_answer_single);
        speakerOpenImage = findViewById(R.id.speakerOpen_voice_answer_single);
        speakerStateText = findViewById(R.id.speakerState_voice_answer_single);

        rejectImage.setOnClickListener(this);
        answerImage.setOnClickListener(this);
        hangUpImage.setOnClickListener(this);
        micCloseImage.setOnClickListener(this);
        micOpenImage.setOnClickListener(this);
        speakerCloseImage.setOnClickListener(this);
        speakerOpenImage.setOnClickListener(this);
    }

    /**
     * 通话计时
     */
    private synchronized void startTimer() {
        if (!timerStarted) {
            // A total of Long.MAX_VALUE milliseconds means the countdown never finishes in
            // practice, so onFinish stays empty and the timer runs until cancelled. Example: at
            // 3725 seconds, hours = 1, minutes = 125 / 60 = 2, seconds = 5, giving 01:02:05; at
            // 125 seconds the hours part is dropped and it shows 02:05.
            timer = new CountDownTimer(Long.MAX_VALUE, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    long hours = elapsedSeconds / 3600;
                    long minutes = (elapsedSeconds % 3600) / 60;
                    long seconds = elapsedSeconds % 60;
                    String timeString;
                    if (hours > 0) {
                        timeString = String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds);
                    } else {
                        timeString = String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
                    }
                    timeText.setText(timeString);
                    elapsedSeconds++;
                }

                @Override
                public void onFinish() {

                }
            };
            timer.start();
            timerStarted = true;
        }
    }

    /**
     * 初始化点对点链接
     *
     * @param context 安卓上下文
     */
    private void initWebRtc(Context context) {
        // Process-wide WebRTC setup using the application context from the activity.
        PeerConnectionFactory.InitializationOptions initializationOptions = PeerConnectionFactory.InitializationOptions.builder(context).createInitializationOptions();
        PeerConnectionFactory.initialize(initializationOptions);
    }

    /**
     * 创建 PeerConnectionFactory（默认视频编解码器）
     */
    private PeerConnectionFactory createPeerConnectionFactory() {
        // Kept in a field so onDestroy can release it after the factory is disposed. The two
        // booleans enable the Intel VP8 encoder and H.264 high profile, though only an audio track
        // is created here.
        eglBase = EglBase.create();
        DefaultVideoEncoderFactory encoderFactory = new DefaultVideoEncoderFactory(eglBase.getEglBaseContext(), true, true);
        DefaultVideoDecoderFactory decoderFactory = new DefaultVideoDecoderFactory(eglBase.getEglBaseContext());
        return PeerConnectionFactory.builder()
                .setVideoEncoderFactory(encoderFactory)
                .setVideoDecoderFactory(decoderFactory)
                .createPeerConnectionFactory();
    }

    /**
     * 创建音频流
     *
     * @param peerConnectionFactory factory
     * @return AudioTrack
     */
    private AudioTrack createLocalAudioTrack(PeerConnectionFactory peerConnectionFactory) {
        // 创建音频源
        audioSource = peerConnectionFactory.createAudioSource(new MediaConstraints());
        //创建音频输入轨
        AudioTrack localAudioTrack = peerConnectionFactory.createAudioTrack("ARDAMSa0", audioSource);
        // The source was stored in audioSource so onDestroy can dispose it after the track built
        // on it.
        localAudioTrack.setEnabled(true); // 启用音频输入轨
        return localAudioTrack;
    }

    /**
     * BIND_AUTO_CREATE creates the service if needed. The connection kept here is also what
     * onDestroy checks before unbinding and posting SocketEvent.
     */
    private void bindCallService() {
        serviceConnection = new CallServiceConnection();
        Intent intent = new Intent(this, GrayInnerService.class);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * 接听
     */
    private void sendAnswer() {
        // Builds a type-21 envelope: msg holds type "answer" and an empty ids, destid names the
        // caller, and id is a fresh random UUID. sendHangUp and sendReject use the same shape with
        // a different msg type.
        if (!TextUtils.isEmpty(targetImId)) {
            try {
                JSONObject object = new JSONObject();
                object.put("type", "answer");
                object.put("ids", "");

                JSONObject object2 = new JSONObject();
                object2.put("msg", object);
                object2.put("destid", targetImId);
                object2.put("type", 21);
                object2.put("id", RandomUUID.randomUUID());
                if (this.service != null) {
                    this.service.send2(object2.toString());
                }
            } catch (JSONException e) {
                LogUtils.e(TAG, "JSONException: " + e.getMessage());
            }
        }
    }

    /**
     * 挂断
     */
    public final void sendHangUp() {
        if (!TextUtils.isEmpty(targetImId)) {
            try {
                JSONObject object = new JSONObject();
                // Uses the hang_up type that the listener in this class turns into message 4 when
                // it receives one.
                object.put("type", "hang_up");
                object.put("ids", "");

                JSONObject object2 = new JSONObject();
                object2.put("msg", object);
                object2.put("destid", targetImId);
                object2.put("type", 21);
                object2.put("id", RandomUUID.randomUUID());
                // finish runs even when no service is bound. With no target, the screen stays
                // open.
                if (this.service != null) {
                    this.service.send2(object2.toString());
                }
                this.finish();
            } catch (JSONException e) {
                LogUtils.e(TAG, "JSONException: " + e.getMessage());
            }
        }
    }

    /**
     * 拒绝
     */
    public final void sendReject() {
        if (!TextUtils.isEmpty(targetImId)) {
            try {
                JSONObject object = new JSONObject();
                // Uses the reject type that the listener in this class turns into message 3 when
                // it receives one.
                object.put("type", "reject");
                object.put("ids", "");

                JSONObject object2 = new JSONObject();
                object2.put("msg", object);
                object2.put("destid", targetImId);
                object2.put("type", 21);
                object2.put("id", RandomUUID.randomUUID());
                // As in sendHangUp, the screen closes even when no service is bound.
                if (this.service != null) {
                    this.service.send2(object2.toString());
                }
                this.finish();
            } catch (JSONException e) {
                LogUtils.e(TAG, "JSONException: " + e.getMessage());
            }
        }
    }

    public final PeerConnection createPeerConnection() {
        // The TURN server is built on each call but only added when ServerUrls.address("", null)
        // returns null; otherwise the list stays empty and WebRTC gathers local candidates without
        // a relay.
        PeerConnection.IceServer iceServer = PeerConnection.IceServer.builder("turn:203.0.113.10:34780")
                .setUsername("turnuser")
                .setPassword("YOUR_TURN_PASSWORD")
                .createIceServer();
        List<PeerConnection.IceServer> iceServers = new ArrayList<>();
        // The TURN host is production's; with -Dsemiknow.server (this machine) there is none.
        if (ServerUrls.address("", null) == null) iceServers.add(iceServer);
        // The observer gets this activity so ICE state changes and local candidates are routed
        // back to handler and sendIceCandidate.
        return peerConnectionFactory.createPeerConnection(iceServers, new PeerConnectionObserver(this));
    }

    /**
     * 发送 Offer
     *
     * @param description SDP
     */
    public final void sendOfferSdp(SessionDescription description) {
        // Type-20 envelope whose msg carries msgType "sdp", type "offer" and the SDP text, the
        // same fields the listener reads on receipt; callType is not read by this class.
        if (!TextUtils.isEmpty(targetImId)) {
            try {
                JSONObject object = new JSONObject();
                object.put("callType", "audio");
                object.put("msgType", "sdp");
                object.put("type", "offer");
                object.put("sdp", description.description);

                JSONObject object2 = new JSONObject();
                object2.put("msg", object);
                object2.put("destid", targetImId);
                object2.put("type", 20);
                object2.put("id", RandomUUID.randomUUID());
                if (this.service != null) {
                    this.service.send2(object2.toString());
                }
            } catch (JSONException e) {
                LogUtils.e(TAG, "JSONException: " + e.getMessage());
            }
        }
    }

    /**
     * Sent only from acceptOffer after the local answer has been set, so the peer receives an
     * answer this side has committed to.
     */
    public final void sendAnswerSdp(SessionDescription description) {
        if (!TextUtils.isEmpty(targetImId)) {
            try {
                JSONObject object = new JSONObject();
                object.put("callType", "audio");
                object.put("msgType", "sdp");
                object.put("type", "answer");
                object.put("sdp", description.description);

                JSONObject object2 = new JSONObject();
                object2.put("msg", object);
                object2.put("destid", targetImId);
                object2.put("type", 20);
                object2.put("id", RandomUUID.randomUUID());
                if (this.service != null) {
                    this.service.send2(object2.toString());
                }
            } catch (JSONException e) {
                LogUtils.e(TAG, "JSONException: " + e.getMessage());
            }
        }
    }

    /**
     * Called by PeerConnectionObserver for each local candidate. The id, label and candidate
     * fields are the ones the iceCandidate branch of the listener reads back into an IceCandidate.
     */
    public final void sendIceCandidate(IceCandidate candidate) {
        if (!TextUtils.isEmpty(targetImId)) {
            try {
                JSONObject object = new JSONObject();
                object.put("callType", "audio");
                object.put("msgType", "iceCandidate");
                object.put("id", candidate.sdpMid);
                object.put("label", candidate.sdpMLineIndex);
                object.put("candidate", candidate.sdp);

                JSONObject object2 = new JSONObject();
                object2.put("msg", object);
                object2.put("destid", targetImId);
                object2.put("type", 20);
                object2.put("id", RandomUUID.randomUUID());
                if (this.service != null) {
                    this.service.send2(object2.toString());
                }
            } catch (JSONException e) {
                LogUtils.e(TAG, "JSONException: " + e.getMessage());
            }
        }
    }

    /**
     * Completes the exchange begun by startCall: the caller's answer is set as the remote
     * description, and nothing further is needed on success.
     */
    public final void applyRemoteAnswer(SessionDescription description) {
        peerConnection.setRemoteDescription(new SimpleSdpObserver() {
            @Override
            public void onCreateSuccess(SessionDescription sessionDescription) {
                // do nothing
            }

            @Override
            public void onSetSuccess() {
                // do nothing
            }
        }, description);
    }

    /**
     * Hands a candidate received as type-20 iceCandidate to the current connection; it needs
     * peerConnection to exist already.
     */
    public final void addRemoteCandidate(IceCandidate candidate) {
        peerConnection.addIceCandidate(candidate);
    }

    public final void acceptOffer(SessionDescription description) {
        // A new connection is made for each offer received.
        peerConnection = createPeerConnection();
        // The track is added before createAnswer runs so the answer negotiates sending local
        // audio.
        peerConnection.addTrack(audioTrack, mediaStreamIds);
        peerConnection.setRemoteDescription(new SimpleSdpObserver() {
            @Override
            public void onCreateSuccess(SessionDescription sessionDescription) {
                // do nothing
            }

            @Override
            public void onSetSuccess() {
                // 创建媒体约束
                MediaConstraints constraints = new MediaConstraints();
                // Creating the answer waits for the remote offer to be set, which is why it sits
                // in onSetSuccess.
                peerConnection.createAnswer(new SimpleSdpObserver() {
                    @Override
                    public void onCreateSuccess(SessionDescription sessionDescription) {
                        peerConnection.setLocalDescription(new SimpleSdpObserver() {
                            @Override
                            public void onCreateSuccess(SessionDescription sessionDescription) {
                                // do nothing
                            }

                            @Override
                            public void onSetSuccess() {
                                // sessionDescription here is the answer from the enclosing
                                // onCreateSuccess; sending only after it is set as local avoids
                                // advertising a description the connection has not applied.
                                sendAnswerSdp(sessionDescription);
                            }
                        }, sessionDescription);
                    }

                    @Override
                    public void onSetSuccess() {
                        // do nothing
                    }
                }, constraints);
            }
        }, description);
    }

    /**
     * Offer side of the call, reached when the caller sends an "answer" control message. Its reply
     * arrives as a type-20 answer and is applied by applyRemoteAnswer.
     */
    public final void startCall() {
        peerConnection = createPeerConnection();
        peerConnection.addTrack(audioTrack, mediaStreamIds);
        // 创建媒体约束
        MediaConstraints constraints = new MediaConstraints();
        peerConnection.createOffer(new SimpleSdpObserver() {
            @Override
            public void onCreateSuccess(SessionDescription sessionDescription) {
                peerConnection.setLocalDescription(new SimpleSdpObserver() {
                    @Override
                    public void onCreateSuccess(SessionDescription sessionDescription) {
                        // DO nothing
                    }

                    @Override
                    public void onSetSuccess() {
                        // The offer is sent only after it has been applied locally, mirroring the
                        // answer path in acceptOffer.
                        sendOfferSdp(sessionDescription);
                    }
                }, sessionDescription);
            }

            @Override
            public void onSetSuccess() {
                // do nothing
            }
        }, constraints);
    }

    /**
     * close ends the session, dispose frees its native resources, and clearing the field makes
     * later calls skip it.
     */
    public final void closePeerConnection() {
        if (peerConnection != null) {
            peerConnection.close();
            peerConnection.dispose();
            peerConnection = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopRingtone();
        // The connection is closed before the track, source and factory it depends on are disposed
        // below.
        closePeerConnection();
        if (this.serviceConnection != null) {
            unbindService(this.serviceConnection);
            // Tells EventBus subscribers whether a chat message from the caller was seen while
            // this screen was open.
            EventBus.getDefault().post(new SocketEvent(peerOnline, ""));
        }
        // Disposal order runs from the track, to its source, to the factory that created both, and
        // then the EGL context the codec factories used.
        if (audioTrack != null) {
            audioTrack.dispose();
            audioTrack = null;
        }
        if (audioSource != null) {
            audioSource.dispose();
            audioSource = null;
        }
        if (peerConnectionFactory != null) {
            peerConnectionFactory.dispose();
            peerConnectionFactory = null;
        }
        if (eglBase != null) {
            eglBase.release();
            eglBase = null;
        }
        if (audioManager != null) {
            // Puts back the mode, mute and speaker state captured in initViews.
            audioManager.setMode(savedAudioMode);
            audioManager.setMicrophoneMute(savedMicMute);
            audioManager.setSpeakerphoneOn(savedSpeakerOn);
        }
        if (peerConnection != null) {
            peerConnection.close();
            peerConnection = null;
        }
        if (timer != null) {
            // Stops the ticks so onTick no longer writes to timeText after destruction.
            timer.cancel();
        }
    }

    /**
     * Static class that holds an explicit reference to the activity instead of capturing it
     * implicitly.
     */
    public static class VoiceSingleAnswerCallback extends BaseCallback {

        private final VoiceSingleAnswerActivity activity;

        public VoiceSingleAnswerCallback(VoiceSingleAnswerActivity activity){
            this.activity = activity;
        }

        @Override
        public void onSuccess(String result) {
            try {
                JSONObject object = new JSONObject(result);
                // Only a code of 200 is used; any other response leaves the name and avatar unset.
                int code = object.optInt("code");
                if (code == 200) {
                    JSONObject content = object.optJSONObject("content");
                    if (content != null) {
                        JSONArray data = content.optJSONArray("data");
                        if (data != null && data.length() > 0) {
                            // Each entry overwrites the same two fields, so with several entries
                            // the last one wins. Example: with two users, the second entry's
                            // username and avatar are shown.
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject user = data.optJSONObject(i);
                                this.activity.userName = user.optString("username");
                                this.activity.avatarUrl = user.optString("avatar");
                            }
                            // Posted once after the loop. Missing keys read as empty strings
                            // through optString, and message 0 then shows nothing.
                            activity.handler.sendEmptyMessage(0);
                        }
                    }
                }
            } catch (JSONException e) {
                LogUtils.e("CXC_VoiceSingleAnswer","JSONException: " + e.getMessage());
            }
        }

        @Override
        public void onFinish() {

        }
    }

    /**
     * Only ICE connection changes and new local candidates are acted on; the remaining callbacks
     * are left empty.
     */
    public static class PeerConnectionObserver implements PeerConnection.Observer {

        private final VoiceSingleAnswerActivity activity;

        public PeerConnectionObserver(VoiceSingleAnswerActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSignalingChange(PeerConnection.SignalingState newState) {

        }

        @Override
        public void onIceConnectionChange(PeerConnection.IceConnectionState newState) {
            switch (newState) {
                case CONNECTED:
                    // CONNECTED and COMPLETED both post 1; the flag in startTimer keeps the call
                    // timer single even when both occur.
                    activity.handler.sendEmptyMessage(1);
                    break;
                case COMPLETED:
                    // 通话接听接通
                    activity.handler.sendEmptyMessage(1);
                    break;
                case DISCONNECTED:
                    // finish is moved to the UI thread, and the isFinishing check keeps a screen
                    // that is already closing from being finished again. Other states, such as
                    // FAILED or CLOSED, match no case and change nothing.
                    activity.runOnUiThread(() -> {
                        if (!activity.isFinishing()) {
                            activity.finish();
                        }
                    });
                    break;
            }
        }

        @Override
        public void onIceConnectionReceivingChange(boolean receiving) {

        }

        @Override
        public void onIceGatheringChange(PeerConnection.IceGatheringState newState) {

        }

        @Override
        public void onIceCandidate(IceCandidate candidate) {
            // Each candidate found locally is sent to the caller as it is gathered, rather than
            // waiting for gathering to finish.
            this.activity.sendIceCandidate(candidate);
        }

        @Override
        public void onIceCandidatesRemoved(IceCandidate[] candidates) {

        }

        @Override
        public void onAddStream(MediaStream stream) {

        }

        @Override
        public void onRemoveStream(MediaStream stream) {

        }

        @Override
        public void onDataChannel(DataChannel dataChannel) {

        }

        @Override
        public void onRenegotiationNeeded() {

        }

        @Override
        public void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams) {

        }
    }
}
