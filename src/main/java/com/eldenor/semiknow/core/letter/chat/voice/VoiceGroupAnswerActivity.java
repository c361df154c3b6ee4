/*
 * Runs the receiving side of a group voice call: it rings until the user answers, then announces
 * itself to the group through the bound GrayInnerService and keeps one WebRTC peer connection per
 * remote member, all sharing one local audio track. Signaling arrives through the service's
 * listener, where type 21 carries group membership events and type 20 carries SDP offers, answers
 * and ICE candidates, each routed by the sender's id. Offers and answers pass through chained SDP
 * observer classes that set the local description before sending it back through the service.
 * While joined, a main-thread loop resends the member list every five seconds, and onDestroy stops
 * that loop, unbinds the service and releases the connections, tracks and factory.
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
import android.widget.LinearLayout;
import android.widget.Space;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.bean.AnswerUserBean;
import com.eldenor.semiknow.db.bean.UserGroupBean;
import com.eldenor.semiknow.db.database.AppDatabase;
import com.eldenor.semiknow.event.SocketEvent;
import com.eldenor.semiknow.service.GrayInnerService;
import com.eldenor.semiknow.utils.BaseUtils;
import com.eldenor.semiknow.utils.GlideOptionsUtils;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.RandomUUID;
import com.eldenor.semiknow.view.NoItemAnimator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.adapter.FloatingWindowAdapter;
import app.adapter.VoiceUserAdapter;

import org.greenrobot.eventbus.EventBus;

import app.endpoints.ServerUrls;
import app.endpoints.UserSession;

import app.http.BaseCallback;
import app.http.RequestHelper;

import rtc.SimpleSdpObserver;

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
 * Screen for answering or taking part in a group voice call; UI updates from background and WebRTC
 * threads are funneled through handler messages 0, 1 and 2 handled in handleMessage.
 */
public class VoiceGroupAnswerActivity extends BaseActivity implements View.OnClickListener {

    public AppCompatImageView mikeCloseIcon, mikeOpenIcon;
    public AppCompatImageView speakerCloseIcon, speakerOpenIcon;
    public AppCompatTextView timeText, nameText, mikeStateText, speakerStateText, numberText;
    public AppCompatImageView headImage;
    public LinearLayout loadItemLayout, progressItemLayout;
    /**
     * groupId is the destid of every group-wide message and must match fromImid before a type 21
     * event is acted on.
     */
    public String groupId, userName, headUrl;

    /**
     * True when launched with isAnswer or after the answer button is pressed; until then no join
     * is sent and incoming signaling is ignored.
     */
    public boolean answered;
    public RecyclerView loadRecycler;
    public VoiceUserAdapter progressAdapter;

    public CountDownTimer callTimer;
    /**
     * Counts timer ticks; it is read before being incremented, so the first tick shows 00:00.
     */
    public long elapsedSeconds = 0;
    /**
     * Several peers can each report CONNECTED, and each report sends message 1; this flag keeps a
     * second timer from starting.
     */
    public boolean timerStarted = false;

    public GrayServiceConnection serviceConnection;
    /**
     * Set when a non-socket chat message for this group arrives, and reported in the SocketEvent
     * posted from onDestroy.
     */
    public boolean connected = false;
    public GrayInnerService innerService;

    public MediaPlayer ringPlayer;
    public AudioManager audioManager;
    public PeerConnectionFactory peerFactory;
    public AudioTrack audioTrack;
    private EglBase eglBase;
    private AudioSource audioSource;

    /**
     * The single stream id passed with the audio track each time it is added to a new peer
     * connection.
     */
    public final List<String> streamIds = new ArrayList<String>() {{
        add("ARDAMS");
    }};

    /**
     * Peer connections keyed by the remote member's im id (srcid or fromImid); entries are added
     * by the signaling handlers and removed by group_exit, by DISCONNECTED callbacks and in
     * onDestroy.
     */
    public final Map<String, PeerConnection> peerConnections = new ConcurrentHashMap<>();

    public Handler handler2;
    public Runnable syncRunnable;
    /**
     * Members shown by both adapters; seeded from the dataUser extra and grown as peers complete
     * ICE, looked up by probe beans that carry only an im id.
     */
    public final ArrayList<AnswerUserBean> answerUsers = new ArrayList<>();
    /**
     * Cache of group members read from the database on a background thread, used to name a peer
     * without a network request when its ICE completes.
     */
    public final Map<String, UserGroupBean> groupUsers = Collections.synchronizedMap(new HashMap<>());

    /**
     * Binding callback that captures the service, joins if the user has already answered, and
     * installs the listener that feeds all signaling into this activity.
     */
    public class GrayServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtils.d("CXC_VoiceGroupAnswer", "VoiceGroupAnswerActivity服务与活动成功绑定");
            GrayInnerService.LocalBinder binder = (GrayInnerService.LocalBinder) service;
            innerService = binder.getService();
            // If the answer button was pressed before binding finished, joinGroup found no service
            // and sent nothing; joining here covers that case, and otherwise the answer button
            // joins later.
            if (answered) {
                joinGroup();
            }
            // Listener arguments: a positive type is call signaling, anything else is an ordinary
            // chat message used only to update connected.
            innerService.setOnLoginListener((isSocket, chatBean, type, fromImid, content, corver) -> {
                // The service keeps this listener after onDestroy has disposed the factory.
                if (isDestroyed()) return;
                if (type > 0) {
                    // Before the user answers, offers, candidates and membership events are
                    // dropped; nothing is queued for later.
                    if (answered) {
                        try {
                            switch (type) {
                                // Type 20 is peer-to-peer: fromImid is the remote member, and
                                // msgType plus the SDP type pick among handleOfferSdp,
                                // handleAnswerSdp and handleIceCandidate.
                                case 20:
                                    JSONObject jo = new JSONObject(content);
                                    String msgType = jo.optString("msgType");
                                    if (TextUtils.equals("sdp", msgType)) {
                                        String sdpType = jo.optString("type");
                                        if (TextUtils.equals("offer", sdpType)) {
                                            handleOfferSdp(jo, fromImid);
                                        } else if (TextUtils.equals("answer", sdpType)) {
                                            handleAnswerSdp(jo, fromImid);
                                        }
                                    } else if (TextUtils.equals("iceCandidate", msgType)) {
                                        handleIceCandidate(jo, fromImid);
                                    }
                                    break;
                                // Type 21 events are accepted only when the sender equals groupId;
                                // group_sync and group_get are logged and otherwise ignored.
                                case 21:
                                    JSONObject jo2 = new JSONObject(content);
                                    String callType = jo2.optString("type");
                                    if (TextUtils.equals("group_join", callType) && TextUtils.equals(groupId, fromImid)) {//加入拨打
                                        LogUtils.d("CXC_VoiceGroupAnswer", "加入语音");
                                        // Whoever is already in the call offers to a newcomer, so
                                        // a member who has just joined mostly answers offers
                                        // instead of making them.
                                        createOfferTo(jo2);
                                    } else if (TextUtils.equals("group_exit", callType) && TextUtils.equals(groupId, fromImid)) {//退出拨打
                                        LogUtils.d("CXC_VoiceGroupAnswer", "退出语音");
                                        removeAnswerUser(jo2);
                                    } else if (TextUtils.equals("group_sync", callType) && TextUtils.equals(groupId, fromImid)) {//同步状态
                                        LogUtils.d("CXC_VoiceGroupAnswer", "同步状态");
                                    } else if (TextUtils.equals("group_get", callType) && TextUtils.equals(groupId, fromImid)) {
                                        LogUtils.d("CXC_VoiceGroupAnswer", "同步列表");
                                    }
                                    break;
                            }
                        } catch (JSONException e) {
                            LogUtils.e("CXC_VoiceGroupAnswer", "JSONException: " + e.getMessage());
                        }
                    }
                } else {
                    // For a non-socket chat message, a direct chat (type 0) matches on the user id
                    // and a group chat (type 1) on the group id; either match sets connected.
                    if (!TextUtils.isEmpty(groupId)) {
                        if (null != chatBean && !isSocket) {
                            switch (chatBean.getChatType()) {
                                case 0:
                                    if (TextUtils.equals(groupId, chatBean.getUserId())) {
                                        connected = true;
                                    }
                                    break;
                                case 1:
                                    if (TextUtils.equals(groupId, chatBean.getGroupId())) {
                                        connected = true;
                                    }
                                    break;
                            }
                        }
                    }
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Every send path checks innerService for null, so after a disconnect outgoing
            // messages are silently skipped.
            innerService = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_group_answer);
        edgeToEdge();
        answered = getIntent().getBooleanExtra("isAnswer", false);
        groupId = getIntent().getStringExtra("groupId");
        userName = getIntent().getStringExtra("toUserName");
        headUrl = getIntent().getStringExtra("toUserHead");
        // Members already in the call, passed by the launcher, fill the waiting screen's list
        // before any peer connects.
        List<AnswerUserBean> dataUser = getIntent().getParcelableArrayListExtra("dataUser");
        if (null != dataUser && !dataUser.isEmpty()) {
            answerUsers.addAll(dataUser);
        }
        // Asks for the microphone with request code 100; the rest of onCreate goes on without
        // waiting for the answer.
        requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 100);
        // onServiceConnected is delivered on the main thread after onCreate returns, so the
        // factory and audio track made in initViews exist before any signaling reaches
        // createOfferTo or handleOfferSdp.
        bindGrayService();
        initViews();
        showRingingUi();
        playRingtone();
        loadGroupUsers();
    }

    public void edgeToEdge(){
        Space view = findViewById(R.id.space_voice_answer_group);
        applyInsetsWithAssist(R.id.edgeToEdge_voice_answer_group,view,false);
    }

    private void bindGrayService() {
        serviceConnection = new GrayServiceConnection();
        Intent intent = new Intent(this, GrayInnerService.class);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Runs the database query off the main thread; entries keyed by user id overwrite each other,
     * so a duplicate id keeps the last row.
     */
    private void loadGroupUsers(){
        new Thread(()->{
            List<UserGroupBean> gl = AppDatabase.getInstance().msgDao().getUserGroup();
            if(null != gl && !gl.isEmpty()){
                for(UserGroupBean g : gl){
                    groupUsers.put(g.getUserId(),g);
                }
            }
        }).start();
    }

    private void initViews() {
        // Main-looper handler reserved for the periodic sync runnable, so it can be cancelled
        // without touching messages on the base handler.
        handler2 = new Handler(Looper.getMainLooper());
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Communication mode with the speaker off routes call audio to the earpiece until the
        // speaker button is used; onDestroy restores MODE_NORMAL.
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setMicrophoneMute(false);
        audioManager.setSpeakerphoneOn(false);
        // PeerConnectionFactory.initialize must run before the factory builder in
        // createPeerConnectionFactory2 is used.
        initWebRtc(this);
        peerFactory = createPeerConnectionFactory2();
        audioTrack = createAudioTrack(peerFactory);
        // The empty callback consumes the back press, so the call ends only through the reject or
        // hang-up buttons.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {

            }
        });
        AppCompatImageView reject = findViewById(R.id.reject_voice_answer_group);
        AppCompatImageView answer = findViewById(R.id.answer_voice_answer_group);
        AppCompatImageView hangup = findViewById(R.id.hangup_voice_answer_group);
        loadItemLayout = findViewById(R.id.loadItem_voice_answer_group);
        progressItemLayout = findViewById(R.id.progressItem_voice_answer_group);
        numberText = findViewById(R.id.number_voice_answer_group);
        loadRecycler = findViewById(R.id.recyclerLoad_voice_answer_group);
        timeText = findViewById(R.id.time_voice_answer_group);
        headImage = findViewById(R.id.head_voice_answer_group);
        nameText = findViewById(R.id.name_voice_answer_group);
        mikeCloseIcon = findViewById(R.id.mikeClose_voice_answer_group);
        mikeOpenIcon = findViewById(R.id.mikeOpen_voice_answer_group);
        mikeStateText = findViewById(R.id.mikeState_voice_answer_group);
        speakerCloseIcon = findViewById(R.id.speakerClose_voice_answer_group);
        speakerOpenIcon = findViewById(R.id.speakerOpen_voice_answer_group);
        speakerStateText = findViewById(R.id.speakerState_voice_answer_group);
        RecyclerView progressRecycler = findViewById(R.id.recyclerProgress_voice_answer_group);
        // Connected members are laid out three per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
        progressAdapter = new VoiceUserAdapter(this,answerUsers);
        progressRecycler.setAdapter(progressAdapter);
        progressRecycler.setLayoutManager(gridLayoutManager);
        reject.setOnClickListener(this);
        answer.setOnClickListener(this);
        hangup.setOnClickListener(this);
        mikeCloseIcon.setOnClickListener(this);
        mikeOpenIcon.setOnClickListener(this);
        speakerCloseIcon.setOnClickListener(this);
        speakerOpenIcon.setOnClickListener(this);
    }

    private void showRingingUi() {
        if (!answered) {
            // Message 0 shows the waiting layout with the caller's name, avatar and the list of
            // members already talking.
            handler.sendEmptyMessage(0);
        }
    }

    public final void playRingtone() {
        // Loops until stopRingtone, which runs on the first CONNECTED message, on a DISCONNECTED
        // callback or in onDestroy.
        ringPlayer = MediaPlayer.create(this, R.raw.call_ring);
        ringPlayer.setLooping(true);
        ringPlayer.start();
    }

    /**
     * Nulling the player makes repeat calls harmless, since several of those paths can fire.
     */
    public final void stopRingtone() {
        if (ringPlayer != null) {
            ringPlayer.stop();
            ringPlayer.release();
            ringPlayer = null;
        }
    }

    /**
     * Sends {msg:{type:"group_join", ids:""}, destid:groupId, type:21, id:uuid}; nothing is sent
     * for an empty groupId, and the sync loop starts only if the service is bound.
     */
    public final void joinGroup() {
        if (!TextUtils.isEmpty(groupId)) {
            try {
                JSONObject ja = new JSONObject();
                ja.put("type", "group_join");
                ja.put("ids","");
                JSONObject jo = new JSONObject();
                jo.put("msg", ja);
                jo.put("destid", groupId);
                jo.put("type", 21);
                jo.put("id", RandomUUID.randomUUID());
                if (null != innerService) {
                    innerService.send2(jo.toString());
                    startSyncLoop();
                }
            } catch (JSONException e) {
                LogUtils.e("CXC_VoiceGroupAnswer", "JSONException: " + e.getMessage());
            }
        }
    }

    /**
     * Announces the exit and pushes a final member list. The activity finishes even when no
     * service is bound.
     */
    public final void exitGroup() {
        try {
            JSONObject ja = new JSONObject();
            ja.put("type", "group_exit");
            ja.put("ids","");
            JSONObject jo = new JSONObject();
            jo.put("msg", ja);
            jo.put("destid", groupId);
            jo.put("type", 21);
            jo.put("id", RandomUUID.randomUUID());
            if (null != innerService) {
                innerService.send2(jo.toString());
                // Pushes the member list without this user's own id right after the exit notice,
                // so the others stop counting this user.
                syncGroupState();
            }
            // finish leads to onDestroy, which closes every peer connection and unbinds the
            // service.
            this.finish();
        } catch (JSONException e) {
            LogUtils.e("CXC_VoiceGroupAnswer", "JSONException: " + e.getMessage());
        }
    }

    /**
     * srcid of the group_join event names the newcomer; an existing connection is reused so a
     * repeated join does not add the track twice.
     */
    public final void createOfferTo(JSONObject js) {
        String remoteId = js.optString("srcid");
        PeerConnection pc = this.peerConnections.get(remoteId);
        if (null == pc) {
            pc = createPeerConnection(this.peerFactory, remoteId);
            pc.addTrack(this.audioTrack, this.streamIds);
            this.peerConnections.put(remoteId, pc);
        }
        MediaConstraints constraints = new MediaConstraints();
        // The offer chain continues in CreateOfferObserver, which sets the local description, then
        // SetLocalOfferObserver, which sends the SDP once that succeeds.
        pc.createOffer(new CreateOfferObserver(this, pc, remoteId), constraints);
    }

    public final void removeAnswerUser(JSONObject js){
        String remoteId = js.optString("srcid");
        // close ends the session and dispose frees the connection's native resources; the entry is
        // removed first so no later handler finds the disposed connection.
        PeerConnection pc = this.peerConnections.remove(remoteId);
        if (null != pc) {
            pc.close();
            pc.dispose();
        }
        AnswerUserBean bean = new AnswerUserBean();
        bean.setImId(remoteId);
        // The probe carries only the im id, so the match depends on AnswerUserBean.equals
        // comparing that id.
        int p = answerUsers.indexOf(bean);
        if(BaseUtils.isNotifyItem(answerUsers,p)) {
            this.answerUsers.remove(p);
            // Message 2 makes the progress adapter refresh from answerUsers.
            this.handler.sendEmptyMessage(2);
        }
    }

    /**
     * Builds the member list sent to the group: this user's own id ("APP" plus the session user
     * id) is skipped, and expTime is included only for members who have one and are not yet
     * connected.
     */
    public final void syncGroupState() {
        try {
            JSONArray ja = new JSONArray();
            for (AnswerUserBean ab : this.answerUsers) {
                JSONObject js = new JSONObject();
                if(TextUtils.equals(ab.getImId(),"APP" + UserSession.userId)){
                    continue;
                }
                js.put("imId", ab.getImId());
                // Example: a member with expTime 30 and isConnect false goes out as
                // {"imId":id,"expTime":30}; once ICE completes and isConnect is true, only
                // {"imId":id} is sent.
                if(ab.getExpTime() != 0 && !ab.isConnect()){
                    js.put("expTime", ab.getExpTime());
                }
                ja.put(js);
            }
            JSONObject ja2 = new JSONObject();
            ja2.put("callType", "group");
            ja2.put("type", "group_sync");
            ja2.put("ids", ja);
            JSONObject jo = new JSONObject();
            jo.put("msg", ja2);
            jo.put("destid", groupId);
            jo.put("type", 21);
            jo.put("id", RandomUUID.randomUUID());
            if (null != innerService) {
                innerService.send2(jo.toString());
            }
            // 发送群推送
            JSONObject ja3 = new JSONObject();
            ja3.put("type", "group_push");
            JSONObject jo2 = new JSONObject();
            jo2.put("msg", ja3);
            jo2.put("destid", groupId);
            jo2.put("type", 21);
            jo2.put("id", RandomUUID.randomUUID());
            if (null != innerService) {
                innerService.send2(jo2.toString());
            }
        } catch (JSONException e) {
            LogUtils.e("CXC_VoiceGroupAnswer", "JSONException: " + e.getMessage());
        }
    }

    /**
     * Sends one group_sync right away, this time including this user's own id, then a group_push,
     * and then schedules the same sync every 5000 ms on handler2.
     */
    public final void startSyncLoop() {
        try {
            JSONArray ja = new JSONArray();
            for (AnswerUserBean ab : this.answerUsers) {
                JSONObject js = new JSONObject();
                js.put("imId", ab.getImId());
                if(ab.getExpTime() != 0 && !ab.isConnect()){
                    js.put("expTime", ab.getExpTime());
                }
                ja.put(js);
            }
            JSONObject ja2 = new JSONObject();
            ja2.put("callType", "group");
            ja2.put("type", "group_sync");
            ja2.put("ids", ja);
            JSONObject jo = new JSONObject();
            jo.put("msg", ja2);
            jo.put("destid", groupId);
            jo.put("type", 21);
            jo.put("id", RandomUUID.randomUUID());
            if (null != innerService) {
                innerService.send2(jo.toString());
                sendGroupPush();
            }
        } catch (JSONException e) {
            LogUtils.e("CXC_VoiceGroupAnswer", "JSONException: " + e.getMessage());
        }
        // Rebuilds the list on every run, so members added or removed meanwhile, and changed
        // isConnect flags, appear in the next sync; the group_push is not repeated.
        syncRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    JSONArray ja = new JSONArray();
                    for (AnswerUserBean ab : answerUsers) {
                        JSONObject js = new JSONObject();
                        js.put("imId", ab.getImId());
                        if(ab.getExpTime() != 0 && !ab.isConnect()){
                            js.put("expTime", ab.getExpTime());
                        }
                        ja.put(js);
                    }
                    JSONObject ja2 = new JSONObject();
                    ja2.put("callType", "group");
                    ja2.put("type", "group_sync");
                    ja2.put("ids", ja);
                    JSONObject jo = new JSONObject();
                    jo.put("msg", ja2);
                    jo.put("destid", groupId);
                    jo.put("type", 21);
                    jo.put("id", RandomUUID.randomUUID());
                    if (null != innerService) {
                        innerService.send2(jo.toString());
                    }
                } catch (JSONException e) {
                    LogUtils.e("CXC_VoiceGroupAnswer", "JSONException: " + e.getMessage());
                }
                // The runnable reposts itself (5 s, 10 s, 15 s, ...) until onDestroy removes it
                // from handler2.
                handler2.postDelayed(this, 5000);
            }
        };
        handler2.postDelayed(syncRunnable, 5000);
    }

    public final void sendGroupPush() {
        try {
            JSONObject ja = new JSONObject();
            ja.put("type", "group_push");
            JSONObject jo = new JSONObject();
            jo.put("msg", ja);
            jo.put("destid", groupId);
            jo.put("type", 21);
            jo.put("id", RandomUUID.randomUUID());
            if (null != innerService) {
                innerService.send2(jo.toString());
            }
        } catch (JSONException e) {
            LogUtils.e("CXC_VoiceGroupAnswer", "JSONException: " + e.getMessage());
        }
    }

    /**
     * Asks the server for a single member's profile; the reply is handled by MemberListCallback,
     * which adds the member and caches it.
     */
    public final void fetchUserInfo(String imId) {
        RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
        Map<String, Object> params = new HashMap<>();
        String[] imIds = new String[]{imId};
        params.put("imIds", imIds);
        RequestHelper.post(this, holder, params, ServerUrls.chatUserInfosUrl, "CXC_VoiceGroupAnswer");
        holder.callback = new MemberListCallback(this);
    }

    /**
     * Handles the profile reply: on code 200 each entry of content.data becomes a connected
     * AnswerUserBean and a UserGroupBean saved in the database.
     */
    class MemberListCallback extends BaseCallback{
        private final VoiceGroupAnswerActivity activity;
        public MemberListCallback(VoiceGroupAnswerActivity voiceGroupAnswerActivity){
            this.activity = voiceGroupAnswerActivity;
        }
        @Override
        public void onFinish() {

        }

        @Override
        public void onSuccess(String json) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject.optInt("code") == 200) {
                    JSONObject jo = jsonObject.optJSONObject("content");
                    if (null != jo) {
                        JSONArray ja = jo.optJSONArray("data");
                        if (null != ja && ja.length() > 0) {
                            // 开启子线程进行数据库操作
                            new Thread(() -> {
                                for (int i = 0; i < ja.length(); i++) {
                                    String imId = ja.optJSONObject(i).optString("imId");
                                    String username = ja.optJSONObject(i).optString("username");
                                    String avatar = ja.optJSONObject(i).optString("avatar");
                                    String remark = ja.optJSONObject(i).optString("remark");
                                    AnswerUserBean bean = new AnswerUserBean();
                                    bean.setData(imId,username,avatar,0,true);
                                    // The list add is posted to the UI thread, while groupUsers is
                                    // updated right away so a later COMPLETED for the same id can
                                    // find it.
                                    this.activity.runOnUiThread(() -> this.activity.answerUsers.add(bean));
                                    UserGroupBean member = new UserGroupBean();
                                    member.setUserId(imId);
                                    member.setName(username);
                                    member.setAvatar(avatar);
                                    this.activity.groupUsers.put(imId,member);
                                    // Upsert by user id: an existing row is updated, otherwise the
                                    // row is inserted and then updated, because member was built
                                    // without a remark and the update stores it.
                                    if (null != AppDatabase.getInstance().msgDao().getUserGroupByUserId(imId)) {
                                        // 如果已存在，更新数据
                                        AppDatabase.getInstance().msgDao().updateUserGroupByUserId(imId, username, avatar, remark);
                                    } else {
                                        // 如果不存在，插入新数据
                                        AppDatabase.getInstance().msgDao().insertUserGroup(member);
                                        AppDatabase.getInstance().msgDao().updateUserGroupByUserId(imId, username, avatar, remark);
                                    }
                                }
                                // Refreshes the progress list once after all entries have been
                                // handled.
                                this.activity.handler.sendEmptyMessage(2);
                            }).start();
                        }
                    }
                }
            } catch (JSONException e) {
                LogUtils.e("CXC_VoiceGroupAnswer", "JSONException: " + e.getMessage());
            }
        }
    }

    // WebRTC 方法
    public final void initWebRtc(Context context) {
        PeerConnectionFactory.InitializationOptions options = PeerConnectionFactory.InitializationOptions.builder(context).createInitializationOptions();
        PeerConnectionFactory.initialize(options);
    }

    public final PeerConnectionFactory createPeerConnectionFactory2() {
        // Only audio is added to connections, but the default video codec factories still need an
        // EGL context; it is released in onDestroy after the factory.
        eglBase = EglBase.create();
        DefaultVideoEncoderFactory encoderFactory = new DefaultVideoEncoderFactory(eglBase.getEglBaseContext(), true, true);
        DefaultVideoDecoderFactory decoderFactory = new DefaultVideoDecoderFactory(eglBase.getEglBaseContext());

        return PeerConnectionFactory.builder()
                .setVideoEncoderFactory(encoderFactory)
                .setVideoDecoderFactory(decoderFactory)
                .createPeerConnectionFactory();
    }

    public final PeerConnection createPeerConnection(PeerConnectionFactory factory, String callId) {
        PeerConnection.IceServer iceServer = PeerConnection.IceServer.builder("turn:203.0.113.10:34780")
                .setUsername("voice_user")
                .setPassword("YOUR_TURN_PASSWORD")
                .createIceServer();
        // iceServers starts empty, and the TURN relay built above is added only when
        // ServerUrls.address returns null.
        List<PeerConnection.IceServer> iceServers = new ArrayList<>();
        // The TURN host is production's; with -Dsemiknow.server (this machine) there is none.
        if (ServerUrls.address("", null) == null) iceServers.add(iceServer);
        // Each connection gets its own PeerObserver bound to the remote id, so ICE and state
        // callbacks can be routed to that member.
        return factory.createPeerConnection(iceServers, new PeerObserver(this, callId));
    }

    /**
     * Creates the audio source and track that every connection shares; muting goes through
     * AudioManager and does not disable this track.
     */
    public final AudioTrack createAudioTrack(PeerConnectionFactory mPeerConnectionFactory) {
        audioSource = mPeerConnectionFactory.createAudioSource(new MediaConstraints());
        AudioTrack audioTrack = mPeerConnectionFactory.createAudioTrack("ARDAMSa0", audioSource);
        audioTrack.setEnabled(true);
        return audioTrack;
    }

    /**
     * Offers and answers go to the single remote member (destid remoteId) as type 20, not to the
     * group, and the receiving side dispatches on msgType and type.
     */
    public final void sendOfferSdp(SessionDescription sdp, String remoteId) {
        try {
            JSONObject ja4 = new JSONObject();
            ja4.put("callType", "group");
            ja4.put("msgType", "sdp");
            ja4.put("type", "offer");
            ja4.put("sdp", sdp.description);
            JSONObject jo2 = new JSONObject();
            jo2.put("msg", ja4);
            jo2.put("destid", remoteId);
            jo2.put("type", 20);
            jo2.put("id", RandomUUID.randomUUID());
            if (null != innerService) {
                innerService.send2(jo2.toString());
            }
        } catch (JSONException e) {
            LogUtils.e("CXC_VoiceGroupAnswer", "JSONException: " + e.getMessage());
        }
    }

    public final void sendAnswerSdp(SessionDescription sdp, String remoteId) {
        try {
            JSONObject ja4 = new JSONObject();
            ja4.put("callType", "group");
            ja4.put("msgType", "sdp");
            ja4.put("type", "answer");
            ja4.put("sdp", sdp.description);
            JSONObject jo2 = new JSONObject();
            jo2.put("msg", ja4);
            jo2.put("destid", remoteId);
            jo2.put("type", 20);
            jo2.put("id", RandomUUID.randomUUID());
            if (null != innerService) {
                innerService.send2(jo2.toString());
            }
        } catch (JSONException e) {
            LogUtils.e("CXC_VoiceGroupAnswer", "JSONException: " + e.getMessage());
        }
    }

    /**
     * The inner id, label and candidate keys hold sdpMid, sdpMLineIndex and the candidate line;
     * handleIceCandidate reads those same keys, while the outer id is a fresh message uuid.
     */
    public final void sendIceCandidate(IceCandidate candidate, String remoteId) {
        try {
            JSONObject ja4 = new JSONObject();
            ja4.put("callType", "group");
            ja4.put("msgType", "iceCandidate");
            ja4.put("id", candidate.sdpMid);
            ja4.put("label", candidate.sdpMLineIndex);
            ja4.put("candidate", candidate.sdp);
            JSONObject jo2 = new JSONObject();
            jo2.put("msg", ja4);
            jo2.put("destid", remoteId);
            jo2.put("type", 20);
            jo2.put("id", RandomUUID.randomUUID());
            if (null != innerService) {
                innerService.send2(jo2.toString());
            }
        } catch (JSONException e) {
            LogUtils.e("CXC_VoiceGroupAnswer", "JSONException: " + e.getMessage());
        }
    }

    /**
     * A connection is created on the first offer from an unknown member; fromCanonicalForm turns
     * "offer" into the SDP type.
     */
    public final void handleOfferSdp(JSONObject js, String remoteId) {
        PeerConnection pc = this.peerConnections.get(remoteId);
        if (null == pc) {
            pc = createPeerConnection(this.peerFactory, remoteId);
            pc.addTrack(this.audioTrack, this.streamIds);
            this.peerConnections.put(remoteId, pc);
        }
        String type = js.optString("type");
        String sdp = js.optString("sdp");
        SessionDescription offer = new SessionDescription(SessionDescription.Type.fromCanonicalForm(type), sdp);
        // RemoteSetObserver creates the answer once the remote description is set, then
        // CreateAnswerObserver sets it locally and SetLocalAnswerObserver sends it.
        pc.setRemoteDescription(new RemoteSetObserver(this, pc, remoteId), offer);
    }

    /**
     * Completes an offer this side made in createOfferTo; the local description is already set, so
     * applying the remote answer ends the exchange and the observer does nothing more.
     */
    public final void handleAnswerSdp(JSONObject js, String remoteId) {
        PeerConnection pc = this.peerConnections.get(remoteId);
        if (null == pc) {
            pc = createPeerConnection(this.peerFactory, remoteId);
            pc.addTrack(this.audioTrack, this.streamIds);
            this.peerConnections.put(remoteId, pc);
        }
        String type = js.optString("type");
        String sdp = js.optString("sdp");
        SessionDescription answer = new SessionDescription(SessionDescription.Type.fromCanonicalForm(type), sdp);
        pc.setRemoteDescription(new SimpleSdpObserver() {
            @Override
            public void onCreateSuccess(SessionDescription sessionDescription) {
            }

            @Override
            public void onSetSuccess() {
            }
        }, answer);
    }

    /**
     * Candidates for a member with no connection yet are dropped, not buffered.
     */
    public final void handleIceCandidate(JSONObject js, String remoteId) {
        PeerConnection pc = this.peerConnections.get(remoteId);
        if (null == pc) {
            return;
        }
        String sdpMid = js.optString("id");
        int sdpMLineIndex = js.optInt("label");
        String sdp = js.optString("candidate");
        IceCandidate candidate = new IceCandidate(sdpMid, sdpMLineIndex, sdp);
        pc.addIceCandidate(candidate);
    }

    /**
     * CountDownTimer with Long.MAX_VALUE acts as an open-ended one-second ticker; synchronized
     * together with timerStarted makes later calls return early.
     */
    private synchronized void startCallTimer() {
        if (timerStarted) return;
        timerStarted = true;
        callTimer = new CountDownTimer(Long.MAX_VALUE, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Example: at 3725 s, hours 1, minutes 2 and seconds 5 give "01:02:05"; at 125 s
                // there are no hours, so the shorter "02:05" form is used.
                long hours = elapsedSeconds / 3600;
                long minutes = (elapsedSeconds % 3600) / 60;
                long seconds = elapsedSeconds % 60;
                String timeStr = hours > 0
                        ? String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds)
                        : String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
                timeText.setText(timeStr);
                elapsedSeconds++;
            }
            @Override
            public void onFinish() { }
        }.start();
    }

    @Override
    public void onClick(View v) {
        // Reject and hang-up both run exitGroup; answer joins only the first time it is pressed.
        int id = v.getId();
        if (id == R.id.reject_voice_answer_group) {
            exitGroup();
        } else if (id == R.id.answer_voice_answer_group) {
            if (!answered) {
                answered = true;
                joinGroup();
            }
        } else if (id == R.id.mikeClose_voice_answer_group) {
            // The icons swap so that only the control for the opposite action stays visible, with
            // the state label changed to match.
            audioManager.setMicrophoneMute(true);
            mikeCloseIcon.setVisibility(View.GONE);
            mikeOpenIcon.setVisibility(View.VISIBLE);
            mikeStateText.setText("麦克风已关");
        } else if (id == R.id.mikeOpen_voice_answer_group) {
            audioManager.setMicrophoneMute(false);
            mikeCloseIcon.setVisibility(View.VISIBLE);
            mikeOpenIcon.setVisibility(View.GONE);
            mikeStateText.setText("麦克风已开");
        } else if (id == R.id.hangup_voice_answer_group) {
            exitGroup();
        } else if (id == R.id.speakerClose_voice_answer_group) {
            audioManager.setSpeakerphoneOn(false);
            speakerCloseIcon.setVisibility(View.GONE);
            speakerOpenIcon.setVisibility(View.VISIBLE);
            speakerStateText.setText("扬声器已关");
        } else if (id == R.id.speakerOpen_voice_answer_group) {
            audioManager.setSpeakerphoneOn(true);
            speakerCloseIcon.setVisibility(View.VISIBLE);
            speakerOpenIcon.setVisibility(View.GONE);
            speakerStateText.setText("扬声器已开");
        }
    }

    @Override
    public void onDestroy() {
        // Stops the ringtone and sync loop and unbinds the service before releasing WebRTC
        // objects; the factory is disposed only after the connections and audio source it created.
        super.onDestroy();
        stopRingtone();
        if (null != syncRunnable) {
            handler2.removeCallbacks(syncRunnable);
        }
        if (null != serviceConnection) {
            unbindService(serviceConnection);
            // Tells other parts of the app, through EventBus, whether a chat message for this
            // group arrived during the call.
            EventBus.getDefault().post(new SocketEvent(connected, ""));
        }
        if (audioTrack != null) {
            audioTrack.dispose();
            audioTrack = null;
        }
        if (null != callTimer) {
            callTimer.cancel();
        }
        for (PeerConnection pc : this.peerConnections.values()) {
            pc.close();
            pc.dispose();
        }
        this.peerConnections.clear();
        if (audioSource != null) {
            audioSource.dispose();
            audioSource = null;
        }
        if (peerFactory != null) {
            peerFactory.dispose();
            peerFactory = null;
        }
        if (eglBase != null) {
            eglBase.release();
            eglBase = null;
        }
        if (null != audioManager) {
            // Puts audio routing back to normal so later playback does not stay in call mode.
            audioManager.setSpeakerphoneOn(false);
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // 0 shows the waiting screen, 1 switches to the in-call screen on the first peer
        // connection, and 2 refreshes the member grid; returning false leaves the message
        // unconsumed.
        switch (msg.what){
            case 0://显示
                loadItemLayout.setVisibility(View.VISIBLE);
                progressItemLayout.setVisibility(View.GONE);
                if(!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(headUrl)){
                    nameText.setText(userName);
                    Glide.with(getApplicationContext())
                            .load(headUrl)
                            .error(R.drawable.png_generic_head_defalts)
                            .apply(GlideOptionsUtils.CircleImageOptions())
                            .into(headImage);
                }
                if(!answerUsers.isEmpty()){
                    numberText.setVisibility(View.VISIBLE);
                    loadRecycler.setVisibility(View.VISIBLE);
                    // Shows how many members are already in the call, followed by a horizontal
                    // list of them.
                    numberText.setText(String.format("还有%s人参与通话：",answerUsers.size()));
                    LinearLayoutManager layoutManager = new LinearLayoutManager(VoiceGroupAnswerActivity.this, RecyclerView.HORIZONTAL, false);
                    loadRecycler.setLayoutManager(layoutManager);
                    FloatingWindowAdapter adapter = new FloatingWindowAdapter(this,answerUsers);
                    loadRecycler.setItemAnimator(new NoItemAnimator());
                    loadRecycler.setAdapter(adapter);
                }else{
                    numberText.setVisibility(View.GONE);
                    loadRecycler.setVisibility(View.GONE);
                }
                break;
            case 1://连接成功
                // Sent on each peer's CONNECTED, so this case can run several times; stopRingtone
                // and startCallTimer both ignore repeats.
                stopRingtone();
                startCallTimer();
                loadItemLayout.setVisibility(View.GONE);
                progressItemLayout.setVisibility(View.VISIBLE);
                break;
            case 2://刷新
                if(null != progressAdapter){
                    progressAdapter.refreshData();
                }
                break;
        }
        return false;
    }

    /**
     * Observer for one remote member's connection; its callbacks come on WebRTC threads, so list
     * and view changes are posted to the UI thread or sent as handler messages.
     */
    static class PeerObserver implements PeerConnection.Observer {

        private final VoiceGroupAnswerActivity activity;
        private final String remoteId;

        public PeerObserver(VoiceGroupAnswerActivity activity, String remoteId) {
            this.activity = activity;
            this.remoteId = remoteId;
        }

        @Override
        public void onSignalingChange(PeerConnection.SignalingState signalingState) {
            // 信号状态变化，可忽略
        }

        @Override
        public void onIceConnectionChange(PeerConnection.IceConnectionState iceState) {
            switch (iceState) {
                // The connection is closed and dropped on the UI thread, but the member stays in
                // answerUsers until a group_exit arrives.
                case DISCONNECTED:
                    activity.runOnUiThread(()->{
                        activity.stopRingtone();
                        PeerConnection pc = this.activity.peerConnections.remove(remoteId);
                        if (null != pc) {
                            pc.close();
                            pc.dispose();
                        }
                    });
                    break;
                case CONNECTED:
                    // 连接建立成功
                    this.activity.handler.sendEmptyMessage(1);
                    break;
                // When ICE completes, an unknown member is added from groupUsers or, if missing
                // there, fetched from the server; a known member is marked connected, which drops
                // its expTime from later syncs.
                case COMPLETED:
                    AnswerUserBean bean = new AnswerUserBean();
                    bean.setImId(remoteId);
                    int p = this.activity.answerUsers.indexOf(bean);
                    if(p == -1){
                        // When the cache is still empty (the database load has not finished or
                        // found nothing), an unknown member is neither added nor fetched.
                        if(!this.activity.groupUsers.isEmpty()){
                            UserGroupBean u = this.activity.groupUsers.get(remoteId);
                            if(null != u){
                                AnswerUserBean ab = new AnswerUserBean();
                                ab.setData(remoteId,u.getName(),u.getAvatar(),0,true);
                                this.activity.runOnUiThread(() -> this.activity.answerUsers.add(ab));
                                this.activity.handler.sendEmptyMessage(2);
                            }else{
                                this.activity.fetchUserInfo(remoteId);
                            }
                        }
                    }else{
                        if(BaseUtils.isNotifyItem(this.activity.answerUsers,p)){
                            this.activity.answerUsers.get(p).setIsConnect(true);
                            this.activity.handler.sendEmptyMessage(2);
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onIceConnectionReceivingChange(boolean receiving) {
            // 接收状态变化，可忽略
        }

        @Override
        public void onIceGatheringChange(PeerConnection.IceGatheringState iceGatheringState) {
            // ICE gathering 状态变化，可忽略
        }

        @Override
        public void onIceCandidate(IceCandidate iceCandidate) {
            // Each locally gathered candidate is sent straight to the member this connection
            // belongs to.
            activity.sendIceCandidate(iceCandidate, remoteId);
        }

        @Override
        public void onIceCandidatesRemoved(IceCandidate[] iceCandidates) {
            // 不处理
        }

        @Override
        public void onAddStream(MediaStream mediaStream) {
            // 不处理
        }

        @Override
        public void onRemoveStream(MediaStream mediaStream) {
            // 不需处理
        }

        @Override
        public void onDataChannel(DataChannel dataChannel) {
            // 不处理
        }

        @Override
        public void onAddTrack(RtpReceiver receiver, org.webrtc.MediaStream[] streams) {
            // 不处理
        }

        @Override
        public void onRenegotiationNeeded() {
            // 不处理
        }
    }

    /**
     * First step of the offer chain: applies the created offer as the local description.
     */
    static class CreateOfferObserver implements SimpleSdpObserver {

        private final VoiceGroupAnswerActivity activity;
        private final PeerConnection pc;
        private final String remoteId;

        public CreateOfferObserver(VoiceGroupAnswerActivity activity, PeerConnection pc, String remoteId) {
            this.activity = activity;
            this.pc = pc;
            this.remoteId = remoteId;
        }

        @Override
        public void onCreateSuccess(SessionDescription sessionDescription) {
            pc.setLocalDescription(
                    new SetLocalOfferObserver(this, sessionDescription),
                    sessionDescription
            );
        }

        @Override
        public void onSetSuccess() {
            // 不需要处理
        }
    }

    /**
     * Sends the offer only after setLocalDescription succeeds, so the peer never gets an SDP this
     * side has not applied.
     */
    static class SetLocalOfferObserver implements SimpleSdpObserver {

        private final CreateOfferObserver parent;
        private final SessionDescription sessionDescription;

        public SetLocalOfferObserver(CreateOfferObserver parent, SessionDescription sessionDescription) {
            this.parent = parent;
            this.sessionDescription = sessionDescription;
        }

        @Override
        public void onCreateSuccess(SessionDescription sessionDescription) {
            // 不需要处理
        }

        @Override
        public void onSetSuccess() {
            parent.activity.sendOfferSdp(sessionDescription, parent.remoteId);
        }
    }

    /**
     * First step of the answer chain: once the remote offer is applied, creates the answer on the
     * same connection.
     */
    static class RemoteSetObserver implements SimpleSdpObserver {

        private final VoiceGroupAnswerActivity activity;
        private final org.webrtc.PeerConnection connection;
        private final String remoteId;

        public RemoteSetObserver(VoiceGroupAnswerActivity activity, org.webrtc.PeerConnection connection, String remoteId) {
            this.activity = activity;
            this.connection = connection;
            this.remoteId = remoteId;
        }

        @Override
        public void onCreateSuccess(org.webrtc.SessionDescription sessionDescription) {
            // 不处理
        }

        @Override
        public void onSetSuccess() {
            MediaConstraints constraints = new MediaConstraints();
            connection.createAnswer(new CreateAnswerObserver(this), constraints);
        }
    }

    /**
     * Applies the created answer as the local description, passing it on so the last step can send
     * it.
     */
    static class CreateAnswerObserver implements SimpleSdpObserver {
        private final RemoteSetObserver parent;

        public CreateAnswerObserver(RemoteSetObserver parent) {
            this.parent = parent;
        }

        @Override
        public void onCreateSuccess(org.webrtc.SessionDescription answerSdp) {
            parent.connection.setLocalDescription(
                    new SetLocalAnswerObserver(this, answerSdp),
                    answerSdp
            );
        }

        @Override
        public void onSetSuccess() {
            // 不处理
        }
    }

    /**
     * Last step of the answer chain: sends the answer to the member that made the offer, reached
     * through the parent observers' activity and remoteId.
     */
    static class SetLocalAnswerObserver implements SimpleSdpObserver {
        private final CreateAnswerObserver parent;
        private final org.webrtc.SessionDescription description;

        public SetLocalAnswerObserver(CreateAnswerObserver parent, org.webrtc.SessionDescription description) {
            this.parent = parent;
            this.description = description;
        }

        @Override
        public void onCreateSuccess(org.webrtc.SessionDescription sessionDescription) {
            // 不处理
        }

        @Override
        public void onSetSuccess() {
            parent.parent.activity.sendAnswerSdp(description, parent.parent.remoteId);
        }
    }
}
