/*
 * Runs a one-to-one voice call over WebRTC from the calling screen, with signaling sent through a
 * bound GrayInnerService. On create it binds the service, sets up audio routing and a local audio
 * track, and starts ringing; once bound, it sends a type-21 call request and listens for the
 * peer's reply. The peer's answer starts an SDP offer, and type-20 messages carry SDP and ICE
 * candidates both ways; a connected ICE state stops the ring and starts the call clock. Cancel,
 * reject, hang-up, ring timeout or ICE disconnect record an outcome in callMsgJson and finish the
 * activity, and onDestroy tears everything down and posts that outcome with remoteJoined on
 * EventBus.
 */
package com.eldenor.semiknow.core.letter.chat.voice;

import app.endpoints.ServerUrls;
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
import android.widget.Space;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.event.SocketEvent;
import com.eldenor.semiknow.service.GrayInnerService;
import com.eldenor.semiknow.socket.SocketBean;
import com.eldenor.semiknow.utils.GlideOptionsUtils;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.RandomUUID;
import com.eldenor.semiknow.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.AudioDecoderFactoryFactory;
import org.webrtc.AudioEncoderFactoryFactory;
import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.BuiltinAudioDecoderFactoryFactory;
import org.webrtc.BuiltinAudioEncoderFactoryFactory;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RtpReceiver;
import org.webrtc.SessionDescription;

import org.greenrobot.eventbus.EventBus;
import rtc.SimpleSdpObserver;

/**
 * Description : 单人音频界面
 */
public class VoiceSingleCallActivity extends BaseActivity implements View.OnClickListener {

    // ========== 视图 ==========
    public AppCompatTextView timeText, nameText, voiceStateText, micStateText, callStateText, speakerStateText;
    public AppCompatImageView headImage, micCloseIcon, micOpenIcon, cancelButton, hangupButton, speakerCloseIcon, speakerOpenIcon;
    /**
     * Set when the service binds and cleared when it disconnects; every send checks it for null,
     * so a message built while it is null is dropped.
     */
    public GrayInnerService service;

    // ========== 状态与信令 ==========
    public String peerId, peerName, peerHead, callMsgJson;
    /**
     * Elapsed call seconds, advanced once per tick by callTimer and copied into the hang-up
     * outcome; it stays 0 if the call never connects.
     */
    public long callSeconds = 0;
    public CountDownTimer callTimer;
    /**
     * Null after stopRingtone, so a later stopRingtone from onDestroy does not touch a released
     * player.
     */
    public MediaPlayer ringPlayer;
    public AudioManager audioManager;
    /**
     * timerStarted stops startTimer from making a second clock when ICE reports both CONNECTED and
     * COMPLETED; remoteJoined turns true when a chat message from the peer arrives, and onDestroy
     * reports it.
     */
    public boolean timerStarted = false, remoteJoined = false;
    public final Gson gson = new Gson();
    public int ringCount = 0;
    /**
     * Number of full ring plays before the call is cancelled: with 2, the first completion
     * restarts the sound and the second sends the cancel.
     */
    public final int RING_LIMIT = 2;

    // ========== WebRTC ==========
    public PeerConnectionFactory peerFactory;
    /**
     * Created only when the call goes ahead, in startOutgoingCall or handleRemoteOffer; it is null
     * before that and after releasePeerConnection.
     */
    public PeerConnection peerConnection;
    public AudioTrack audioTrack;
    /**
     * Filled in as a side effect of createLocalAudioTrack and disposed in onDestroy after the
     * track.
     */
    public AudioSource audioSource;
    /**
     * Stream ids passed with the local track each time it is added to a new peer connection.
     */
    public final List<String> streamIds = new ArrayList<>() {{
        add("ARDAMS");
    }};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_single_call);
        // Must follow setContentView, because edgeToEdge looks up views in the inflated layout.
        edgeToEdge();
        // 获取对方的ID、昵称和头像
        peerId = getIntent().getStringExtra("toUserImId");
        peerName = getIntent().getStringExtra("toUserName");
        peerHead = getIntent().getStringExtra("toUserHead");

        // 获取动态麦克风权限
        String[] PERMISSIONS = {Manifest.permission.RECORD_AUDIO};
        // Asks for microphone access with request code 100; the rest of setup goes on without
        // waiting for the user's answer.
        requestPermissions(PERMISSIONS, 100);

        // Binding is asynchronous, so the call request goes out from onServiceConnected and not
        // from here.
        bindGrayService();
        // Besides finding the views, initViews sets audio routing and builds the WebRTC factory
        // and local track, which the later signaling callbacks rely on.
        initViews();

        // 播放呼叫铃声
        playRingtone();
    }

    // ========== 拨号相关 ==========
    private void sendCallRequest() {
        // Builds the type-21 envelope: msg holds the command, destid the peer and id a fresh
        // random value for each message; nothing is sent if peerId is empty or no service is
        // bound.
        if (!TextUtils.isEmpty(peerId)) {
            try {
                JSONObject msg = new JSONObject();
                msg.put("type", "call");
                msg.put("ids", "");
                JSONObject data = new JSONObject();
                data.put("msg", msg);
                data.put("destid", peerId);
                data.put("type", 21);
                data.put("id", RandomUUID.randomUUID());
                if (service != null) service.send2(data.toString());
            } catch (JSONException e) {
                LogUtils.e("CXC_VoiceSingleCall", "JSONException: " + e.getMessage());
            }
        }
    }

    //=============== 取消相关 ==================
    public final void sendCancel() {
        // Uses the same envelope as the call request with the cancel command; callers set
        // callMsgJson first so that onDestroy can report the outcome.
        if (!TextUtils.isEmpty(peerId)) {
            try {
                JSONObject msg = new JSONObject();
                msg.put("type", "cancel");
                msg.put("ids", "");
                JSONObject data = new JSONObject();
                data.put("msg", msg);
                data.put("destid", peerId);
                data.put("type", 21);
                data.put("id", RandomUUID.randomUUID());
                if (service != null) {
                    service.send2(data.toString());
                }
                // finish runs even when no service is bound. If peerId is empty, the screen stays
                // open.
                finish();
            } catch (JSONException e) {
                LogUtils.e("CXC_VoiceSingleCall", "JSONException: " + e.getMessage());
            }
        }
    }

    // ========== 循环播放铃声与超时判断 ==========
    private void playRingtone() {
        // A new player is made for each call; turning looping off lets the completion listener
        // count plays instead of looping forever.
        ringPlayer = MediaPlayer.create(this, R.raw.call_ring);
        // 设置为单次播放
        ringPlayer.setLooping(false);
        ringPlayer.setOnCompletionListener(mp -> {
            // Each full play counts once: with RING_LIMIT 2, count 1 replays from the start, and
            // count 2 records outcome code 2 and cancels.
            ringCount++;
            if (ringCount < RING_LIMIT) {
                mp.seekTo(0);
                mp.start();
            } else {
                // The outcome is stored before sendCancel because sendCancel finishes the
                // activity, and onDestroy reads callMsgJson.
                callMsgJson = gson.toJson(new SocketBean.CallMsg(2, 0, 0));
                sendCancel(); // 响铃超时，自动取消
            }
        });
        ringPlayer.start();
    }

    private void stopRingtone() {
        // The null guard lets this run from both message 1 and onDestroy; release frees the
        // player, so the field is cleared after it.
        if (ringPlayer != null) {
            ringPlayer.stop();
            ringPlayer.release();
            ringPlayer = null;
        }
    }

    // ========== 计时器 ==========
    private synchronized void startTimer() {
        // The synchronized method and the flag together make repeated message-1 deliveries keep
        // the first clock.
        if (!timerStarted) {
            // Long.MAX_VALUE as the duration turns the countdown into an open-ended one-second
            // ticker, so the empty onFinish is in practice never reached.
            callTimer = new CountDownTimer(Long.MAX_VALUE, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Shows the count before advancing it, so the first tick shows 00:00. Example:
                    // callSeconds 3725 gives 1 h, 2 min and 5 s, shown as 01:02:05; 65 gives 01:05
                    // because the hours are dropped when they are zero.
                    long hours = callSeconds / 3600;
                    long minutes = (callSeconds % 3600) / 60;
                    long seconds = callSeconds % 60;
                    String time = hours > 0 ?
                            String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds) :
                            String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
                    timeText.setText(time);
                    callSeconds++;
                }

                @Override
                public void onFinish() {
                }
            }.start();
            timerStarted = true;
        }
    }

    // ========== 服务连接 ==========
    public CallServiceConnection serviceConnection;

    /**
     * Takes the binder, sends the call request and installs the listener that routes incoming
     * socket messages to this screen.
     */
    public class CallServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            LogUtils.d("CXC_VoiceSingleCall", "VoiceSingleCallActivity服务与活动成功绑定");
            // The cast assumes the binder is GrayInnerService's LocalBinder, which the intent in
            // bindGrayService targets.
            GrayInnerService.LocalBinder localBinder = (GrayInnerService.LocalBinder) binder;
            service = localBinder.getService();
            // 服务绑定成功后，同步发起呼叫请求
            sendCallRequest();
            // In the listener, type > 0 marks signaling messages, handled by number; other types
            // are ordinary chat messages, used only to set remoteJoined.
            service.setOnLoginListener((isSource, socketBean, type, senderId, content, ext) -> {
                // The service keeps this listener after onDestroy has disposed the factory.
                if (isDestroyed()) return;
                if (type > 0) {
                    switch (type) {
                        // Type 21 carries call control commands; each branch also requires the
                        // sender to be the peer, so commands from other users are ignored.
                        case 21 -> {
                            try {
                                JSONObject res = new JSONObject(content);
                                String callType = res.optString("type");
                                if (TextUtils.equals("answer", callType) && TextUtils.equals(peerId, senderId)) {
                                    // 对方同意通话
                                    LogUtils.d("CXC_VoiceSingleCall", "对方接听");
                                    // The peer's acceptance creates the connection and sends the
                                    // SDP offer; the ring keeps playing until ICE reports a
                                    // connection.
                                    startOutgoingCall();
                                } else if (TextUtils.equals("cancel", callType) && TextUtils.equals(peerId, senderId)) {
                                    // 对方取消
                                    LogUtils.d("CXC_VoiceSingleCall", "对方取消");
                                    // Only the outcome is stored here; the toast and the finish go
                                    // through handler message 2.
                                    callMsgJson = gson.toJson(new SocketBean.CallMsg(4, 0, 0));
                                    handler.sendEmptyMessage(2);
                                } else if (TextUtils.equals("reject", callType) && TextUtils.equals(peerId, senderId)) {
                                    // 对方拒绝
                                    LogUtils.d("CXC_VoiceSingleCall", "对方拒绝");
                                    callMsgJson = gson.toJson(new SocketBean.CallMsg(3, 0, 0));
                                    handler.sendEmptyMessage(3);
                                } else if (TextUtils.equals("hang_up", callType) && TextUtils.equals(peerId, senderId)) {
                                    // 对方挂断
                                    LogUtils.d("CXC_VoiceSingleCall", "对方挂断");
                                    // The hang-up outcome carries the seconds counted so far.
                                    callMsgJson = gson.toJson(new SocketBean.CallMsg(0, callSeconds, 0));
                                    handler.sendEmptyMessage(4);
                                }
                            } catch (JSONException e) {
                                LogUtils.e("CXC_VoiceSingleCall", "JSONException: " + e.getMessage());
                            }
                        }
                        // Type 20 carries WebRTC signaling: msgType sdp with an offer or an
                        // answer, or iceCandidate; other subtypes are dropped.
                        case 20 -> {
                            try {
                                JSONObject msg = new JSONObject(content);
                                String sub = msg.optString("msgType");
                                if (TextUtils.equals("sdp", sub) && TextUtils.equals(peerId, senderId)) {
                                    String sdpType = msg.optString("type");
                                    if (TextUtils.equals("offer", sdpType)) {
                                        String sdp = msg.optString("sdp");
                                        SessionDescription offer = new SessionDescription(SessionDescription.Type.OFFER, sdp);
                                        // An incoming offer builds a fresh connection and answers
                                        // it.
                                        handleRemoteOffer(offer);
                                    } else if (TextUtils.equals("answer", sdpType)) {
                                        String sdp = msg.optString("sdp");
                                        SessionDescription answer = new SessionDescription(SessionDescription.Type.ANSWER, sdp);
                                        applyRemoteAnswer(answer);
                                    }
                                } else if (TextUtils.equals("iceCandidate", sub) && TextUtils.equals(peerId, senderId)) {
                                    // The keys mirror sendLocalCandidate: id is sdpMid, label is
                                    // the m-line index and candidate is the SDP text; optInt gives
                                    // 0 if label is missing.
                                    String id = msg.optString("id");
                                    int label = msg.optInt("label");
                                    String candidate = msg.optString("candidate");
                                    IceCandidate ice = new IceCandidate(id, label, candidate);
                                    addRemoteCandidate(ice);
                                }
                            } catch (JSONException e) {
                                LogUtils.e("CXC_VoiceSingleCall", "JSONException: " + e.getMessage());
                            }
                        }
                        default -> {
                        }
                    }

                } else { // 收到对方的消息时做标记
                    // Skips messages this device sent itself (isSource), messages with no bean,
                    // and every message when no peer is set.
                    if (TextUtils.isEmpty(peerId) || socketBean == null || isSource) return;
                    final int chatType = socketBean.getChatType();
                    switch (chatType) {
                        // Chat type 0 compares the user id with peerId and chat type 1 the group
                        // id; other chat types leave the flag unchanged.
                        case 0 -> {
                            final String id = socketBean.getUserId();
                            if (TextUtils.equals(peerId, id)) remoteJoined = true;
                        }
                        case 1 -> {
                            final String groupId = socketBean.getGroupId();
                            if (TextUtils.equals(peerId, groupId)) remoteJoined = true;
                        }
                    }
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the reference makes later sends skip.
            service = null;
        }
    }

    private void bindGrayService() {
        // The connection is kept in a field so onDestroy can unbind it; a non-null field is also
        // what lets onDestroy post the outcome event.
        serviceConnection = new CallServiceConnection();
        Intent intent = new Intent(this, GrayInnerService.class);
        // 使用BIND_AUTO_CREATE确保即使服务未运行也会自动创建
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    // 初始化音频、WebRTC与界面控件
    private void initViews() {
        // Starts in communication mode with the mic open and audio on the earpiece rather than the
        // speaker; the mic and speaker buttons toggle from this state.
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setMicrophoneMute(false);
        audioManager.setSpeakerphoneOn(false);
        // initWebRtc has to run before the factory is built, and the factory before the track,
        // because each step uses the one before.
        initWebRtc(this);
        peerFactory = createPeerConnectionFactory();
        audioTrack = createLocalAudioTrack(peerFactory);

        // Activity级别的系统返回手势/按钮拦截
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            // Back presses are consumed and do nothing, so the screen closes through the buttons,
            // a peer signal, the ring timeout or an ICE disconnect.
            @Override
            public void handleOnBackPressed() {
            }
        });

        timeText = findViewById(R.id.time_voice_call_single);
        headImage = findViewById(R.id.head_voice_call_single);
        nameText = findViewById(R.id.name_voice_call_single);
        voiceStateText = findViewById(R.id.voiceState_voice_call_single);
        micCloseIcon = findViewById(R.id.mikeClose_voice_call_single);
        micOpenIcon = findViewById(R.id.mikeOpen_voice_call_single);
        micStateText = findViewById(R.id.mikeState_voice_call_single);
        cancelButton = findViewById(R.id.cancel_voice_call_single);
        hangupButton = findViewById(R.id.hangup_voice_call_single);
        callStateText = findViewById(R.id.callState_voice_call_single);
        speakerCloseIcon = findViewById(R.id.speakerClose_voice_call_single);
        speakerOpenIcon = findViewById(R.id.speakerOpen_voice_call_single);
        speakerStateText = findViewById(R.id.speakerState_voice_call_single);
        // All six buttons share onClick, which dispatches by view id.
        micCloseIcon.setOnClickListener(this);
        micOpenIcon.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        hangupButton.setOnClickListener(this);
        speakerCloseIcon.setOnClickListener(this);
        speakerOpenIcon.setOnClickListener(this);
        // Message 0 fills in the peer's name and avatar once the views above have been found.
        handler.sendEmptyMessage(0);
    }

    public void edgeToEdge() {
        Space bottomSpace = findViewById(R.id.space_voice_call_single);
        applyInsetsWithAssist(R.id.edgeToEdge_voice_call_single, bottomSpace, false);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Handles the codes this class posts through handler: 0 shows the peer, 1 switches to the
        // connected state, and 2 to 4 close the screen after a toast for cancel, reject and
        // hang-up.
        switch (msg.what) {
            case 0 -> {
                // Name and avatar are set only when both are present; Glide shows the generic head
                // drawable if the image fails to load.
                if (!TextUtils.isEmpty(peerName) && !TextUtils.isEmpty(peerHead)) {
                    nameText.setText(peerName);
                    Glide.with(getApplicationContext())
                            .load(peerHead)
                            .error(R.drawable.png_generic_head_defalts)
                            .apply(GlideOptionsUtils.CircleImageOptions())
                            .into(headImage);
                }
            }
            case 1 -> {
                // In the connected state the ring stops, the clock starts, and the hang-up button
                // takes the place of the cancel button.
                stopRingtone();
                startTimer();
                voiceStateText.setText("通话中..");
                cancelButton.setVisibility(View.GONE);
                hangupButton.setVisibility(View.VISIBLE);
                callStateText.setText("挂断");
            }
            case 2 -> {
                ToastUtils.shortMessage(this, "对方已取消");
                finish();
            }
            case 3 -> {
                ToastUtils.shortMessage(this, "对方已拒绝");
                finish();
            }
            case 4 -> {
                ToastUtils.shortMessage(this, "对方已挂断");
                finish();
            }
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        // The close icon shows while the mic is live; tapping it mutes the mic and swaps in the
        // open icon, and the open icon does the reverse.
        if (id == R.id.mikeClose_voice_call_single) {
            // 关闭麦克风
            audioManager.setMicrophoneMute(true);
            micCloseIcon.setVisibility(View.GONE);
            micOpenIcon.setVisibility(View.VISIBLE);
            micStateText.setText("麦克风已关");
        } else if (id == R.id.mikeOpen_voice_call_single) {
            // 打开麦克风
            audioManager.setMicrophoneMute(false);
            micCloseIcon.setVisibility(View.VISIBLE);
            micOpenIcon.setVisibility(View.GONE);
            micStateText.setText("麦克风已开");
        } else if (id == R.id.cancel_voice_call_single) {
            // 取消呼叫
            callMsgJson = gson.toJson(new SocketBean.CallMsg(4, 0, 0));
            sendCancel();
        } else if (id == R.id.hangup_voice_call_single) {
            // 挂断通话
            callMsgJson = gson.toJson(new SocketBean.CallMsg(0, callSeconds, 0));
            sendHangUp();
        } else if (id == R.id.speakerClose_voice_call_single) {
            // The speaker icons swap the same way as the mic icons and move audio between the
            // earpiece and the loudspeaker.
            audioManager.setSpeakerphoneOn(false);
            speakerCloseIcon.setVisibility(View.GONE);
            speakerOpenIcon.setVisibility(View.VISIBLE);
            speakerStateText.setText("扬声器已关");
        } else if (id == R.id.speakerOpen_voice_call_single) {
            audioManager.setSpeakerphoneOn(true);
            speakerCloseIcon.setVisibility(View.VISIBLE);
            speakerOpenIcon.setVisibility(View.GONE);
            speakerStateText.setText("扬声器已开");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the ring in case the screen closes while still calling.
        stopRingtone();
        // Closes and disposes the connection before the track, source and factory below are
        // disposed.
        releasePeerConnection();
        // Posts the event only if binding was attempted; remoteJoined is sent either way, and a
        // null or empty callMsgJson is posted as an empty payload.
        if (serviceConnection != null) {
            unbindService(serviceConnection);
            // 通知通话结果
            if (TextUtils.isEmpty(callMsgJson))
                EventBus.getDefault().post(new SocketEvent(remoteJoined, ""));
            else
                EventBus.getDefault().post(new SocketEvent(remoteJoined, callMsgJson));
        }

        if(audioTrack != null) {
            audioTrack.dispose();
            audioTrack = null;
        }
        // 清理PeerConnection相关资源
        if (peerConnection != null) {
            peerConnection.close();
            peerConnection = null;
        }
        if (audioSource != null) {
            audioSource.dispose();
            audioSource = null;
        }
        // The factory is disposed last because the track and source were made from it.
        if (peerFactory != null) {
            peerFactory.dispose();
            peerFactory = null;
        }
        // Restores normal audio mode and clears mute and speaker, so the device is not left in
        // call routing.
        if (audioManager != null) {
            audioManager.setMicrophoneMute(false);
            audioManager.setSpeakerphoneOn(false);
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }
        // Stops the open-ended ticker; callTimer is null if the call never connected.
        if (callTimer != null) callTimer.cancel();
    }

// ========== 信令交互 ==========

    private void sendHangUp() {
        // Uses the same type-21 envelope with the hang_up command, which is the command the
        // listener matches as a hang-up.
        if (!TextUtils.isEmpty(peerId)) {
            try {
                JSONObject msg = new JSONObject();
                msg.put("type", "hang_up");
                msg.put("ids", "");
                JSONObject data = new JSONObject();
                data.put("msg", msg);
                data.put("destid", peerId);
                data.put("type", 21);
                data.put("id", RandomUUID.randomUUID());
                if (service != null) {
                    service.send2(data.toString());
                }
                // Same rule as sendCancel: the activity closes even when no service is bound.
                finish();
            } catch (JSONException e) {
                LogUtils.e("CXC_VoiceSingleCall", "JSONException: " + e.getMessage());
            }
        }
    }


    // =========WebRTC =================
    private void initWebRtc(Context context) {
        // Global WebRTC initialization with this context; it runs each time this screen is
        // created.
        PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(context).createInitializationOptions());
    }

    private PeerConnectionFactory createPeerConnectionFactory() {
        // Only audio codec factories are set, which fits this audio-only call.
        AudioEncoderFactoryFactory audioEncoderFactoryFactory = new BuiltinAudioEncoderFactoryFactory();
        AudioDecoderFactoryFactory audioDecoderFactoryFactory = new BuiltinAudioDecoderFactoryFactory();
        return PeerConnectionFactory.builder()
                .setAudioEncoderFactoryFactory(audioEncoderFactoryFactory)
                .setAudioDecoderFactoryFactory(audioDecoderFactoryFactory)
                .createPeerConnectionFactory();
    }

    private PeerConnection createPeerConnection() {
        List<PeerConnection.IceServer> iceServers = new ArrayList<>();
        PeerConnection.IceServer turnServer = PeerConnection.IceServer.builder("turn:203.0.113.10:34780").setUsername("TURN_USERNAME").setPassword("TURN_PASSWORD").createIceServer();
        // The TURN host is production's; with -Dsemiknow.server (this machine) there is none.
        if (ServerUrls.address("", null) == null) iceServers.add(turnServer);
        // PeerObserver gets this activity so ICE state changes can finish it, and gathered
        // candidates go to the peer.
        return peerFactory.createPeerConnection(iceServers, new PeerObserver(this));
    }

    // 仅获取音频轨道
    private AudioTrack createLocalAudioTrack(PeerConnectionFactory factory) {
        // Uses default MediaConstraints; the source is kept in a field for later disposal, and the
        // track is returned to the caller.
        audioSource = factory.createAudioSource(new MediaConstraints());
        AudioTrack audioTrack = factory.createAudioTrack("ARDAMSa0", audioSource);
        audioTrack.setEnabled(true);
        return audioTrack;
    }

    private void releasePeerConnection() {
        // close ends the session and dispose then frees it; clearing the field lets onDestroy skip
        // it later.
        if (peerConnection != null) {
            peerConnection.close();
            peerConnection.dispose();
            peerConnection = null;
        }
    }

    private void startOutgoingCall() {
        // Builds a new connection and adds the local track before the offer is created, so the
        // offer includes audio.
        peerConnection = createPeerConnection();
        peerConnection.addTrack(audioTrack, streamIds);
        MediaConstraints sdpConstraints = new MediaConstraints();
        peerConnection.createOffer(new SimpleSdpObserver() {
            @Override
            public void onCreateSuccess(SessionDescription sessionDescription) {
                // The offer is sent from the inner onSetSuccess, only after it has been applied as
                // the local description; the outer onSetSuccess does nothing because createOffer
                // reports through onCreateSuccess.
                peerConnection.setLocalDescription(new SimpleSdpObserver() {
                    @Override
                    public void onCreateSuccess(SessionDescription sessionDescription) {
                    }

                    @Override
                    public void onSetSuccess() {
                        sendOffer(sessionDescription);
                    }
                }, sessionDescription);
            }

            @Override
            public void onSetSuccess() {
            }
        }, sdpConstraints);
    }

    private void handleRemoteOffer(SessionDescription offer) {
        // On the answering side, each step starts only in the success callback of the one before:
        // apply the remote offer, create the answer, set it locally, then send it, because an
        // answer can only be created after the remote offer is set.
        peerConnection = createPeerConnection();
        peerConnection.addTrack(audioTrack, streamIds);
        peerConnection.setRemoteDescription(new SimpleSdpObserver() {
            @Override
            public void onCreateSuccess(SessionDescription sessionDescription) {
            }

            @Override
            public void onSetSuccess() {
                MediaConstraints sdpConstraints = new MediaConstraints();
                peerConnection.createAnswer(new SimpleSdpObserver() {
                    @Override
                    public void onCreateSuccess(SessionDescription answer) {
                        peerConnection.setLocalDescription(new SimpleSdpObserver() {
                            @Override
                            public void onCreateSuccess(SessionDescription sessionDescription) {
                            }

                            @Override
                            public void onSetSuccess() {
                                sendAnswer(answer);
                            }
                        }, answer);
                    }

                    @Override
                    public void onSetSuccess() {
                    }
                }, sdpConstraints);
            }
        }, offer);
    }

    private void applyRemoteAnswer(SessionDescription answer) {
        // Completes the exchange started by startOutgoingCall and needs peerConnection to exist
        // already; no further action follows success.
        peerConnection.setRemoteDescription(new SimpleSdpObserver() {
            @Override
            public void onCreateSuccess(SessionDescription sessionDescription) {
            }

            @Override
            public void onSetSuccess() {
            }
        }, answer);
    }

    private void addRemoteCandidate(IceCandidate candidate) {
        // Expects peerConnection to have been created by startOutgoingCall or handleRemoteOffer
        // before any candidate arrives.
        peerConnection.addIceCandidate(candidate);
    }


    /**
     * Reacts to connection events: the ICE state drives the connected UI or a local finish, and
     * each gathered local candidate is sent to the peer.
     */
    public class PeerObserver implements PeerConnection.Observer {
        private final VoiceSingleCallActivity activity;

        public PeerObserver(VoiceSingleCallActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSignalingChange(PeerConnection.SignalingState signalingState) {
        }

        @Override
        public void onIceConnectionChange(PeerConnection.IceConnectionState iceConnectionState) {
            switch (iceConnectionState) {
                // CONNECTED and COMPLETED both post message 1; the flag in startTimer keeps this
                // from starting a second clock.
                case CONNECTED, COMPLETED -> handler.sendEmptyMessage(1);
                // Moves to the UI thread before touching callMsgJson and finishing.
                case DISCONNECTED -> activity.runOnUiThread(() -> {
                    // Records an outcome only if none exists yet, so an earlier cancel or hang-up
                    // is not overwritten, and does nothing on a screen that is already closing.
                    if (TextUtils.isEmpty(callMsgJson) && !activity.isFinishing()) {
                        callMsgJson = gson.toJson(new SocketBean.CallMsg(0, callSeconds, 0));
                        activity.finish();
                    }
                });
            }
        }

        @Override
        public void onIceConnectionReceivingChange(boolean b) {}

        @Override
        public void onIceGatheringChange(PeerConnection.IceGatheringState iceGatheringState) {}

        @Override
        public void onIceCandidate(IceCandidate iceCandidate) {
            sendLocalCandidate(iceCandidate);
        }

        @Override
        public void onIceCandidatesRemoved(IceCandidate[] iceCandidates) {}

        @Override
        public void onAddStream(MediaStream mediaStream) {}

        @Override
        public void onRemoveStream(MediaStream mediaStream) {
        }

        @Override
        public void onDataChannel(DataChannel dataChannel) {}

        @Override
        public void onRenegotiationNeeded() {}

        @Override
        public void onAddTrack(RtpReceiver rtpReceiver, MediaStream[] mediaStreams) {}

        // Trickle ICE
        private void sendLocalCandidate(IceCandidate candidate) {
            // Sends a type-20 message with msgType iceCandidate; its id, label and candidate keys
            // match what the listener reads back into an IceCandidate.
            if (!TextUtils.isEmpty(peerId)) {
                try {
                    JSONObject msg = new JSONObject();
                    msg.put("callType", "audio");
                    msg.put("msgType", "iceCandidate");
                    msg.put("id", candidate.sdpMid);
                    msg.put("label", candidate.sdpMLineIndex);
                    msg.put("candidate", candidate.sdp);
                    JSONObject data = new JSONObject();
                    data.put("msg", msg);
                    data.put("destid", peerId);
                    data.put("type", 20);
                    data.put("id", RandomUUID.randomUUID());
                    if (service != null) {
                        service.send2(data.toString());
                    }
                } catch (JSONException e) {
                    LogUtils.e("CXC_VoiceSingleCall", "JSONException: " + e.getMessage());
                }
            }
        }
    }

    private void sendOffer(SessionDescription desc) {
        // Sends a type-20 sdp message with the offer text, which the peer's listener turns back
        // into an OFFER description.
        if (!TextUtils.isEmpty(peerId)) {
            try {
                JSONObject msg = new JSONObject();
                msg.put("callType", "audio");
                msg.put("msgType", "sdp");
                msg.put("type", "offer");
                msg.put("sdp", desc.description);
                JSONObject data = new JSONObject();
                data.put("msg", msg);
                data.put("destid", peerId);
                data.put("type", 20);
                data.put("id", RandomUUID.randomUUID());
                if (service != null) service.send2(data.toString());
            } catch (JSONException e) {
                LogUtils.e("CXC_VoiceSingleCall", "JSONException: " + e.getMessage());
            }
        }
    }

    private void sendAnswer(SessionDescription desc) {
        // Same shape as sendOffer with type answer; on the calling side the listener passes it to
        // applyRemoteAnswer.
        if (!TextUtils.isEmpty(peerId)) {
            try {
                JSONObject msg = new JSONObject();
                msg.put("callType", "audio");
                msg.put("msgType", "sdp");
                msg.put("type", "answer");
                msg.put("sdp", desc.description);
                JSONObject data = new JSONObject();
                data.put("msg", msg);
                data.put("destid", peerId);
                data.put("type", 20);
                data.put("id", RandomUUID.randomUUID());
                if (service != null) service.send2(data.toString());
            } catch (JSONException e) {
                LogUtils.e("CXC_VoiceSingleCall", "JSONException: " + e.getMessage());
            }
        }
    }
}
