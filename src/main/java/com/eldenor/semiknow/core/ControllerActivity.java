/*
 * Acts as the main screen that hosts four tab fragments and keeps badge counts, an upload progress
 * card and a bound background service in step with app state. onCreate reads the launch extras and
 * builds the tabs and upload views before starting the services, observers and requests that later
 * update them. Three startup requests run one after another through their onFinish callbacks:
 * sign-in status, then the pending message, then the version check. Unread-letter and post counts
 * reach the tab badges through two atomic counters and handler messages 0 and 1. An EventBus
 * subscription lets chat events reconnect the service or toggle its foreground notification.
 */
package com.eldenor.semiknow.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.base.BaseApp;
import com.eldenor.semiknow.core.controller.CirclePage;
import com.eldenor.semiknow.core.controller.LetterPage;
import com.eldenor.semiknow.core.controller.LivePage;
import com.eldenor.semiknow.core.controller.MineFragment;
import com.eldenor.semiknow.core.post.release.ReleaseActivity;
import com.eldenor.semiknow.db.bean.UserListBean;
import com.eldenor.semiknow.db.database.AppDatabase;
import com.eldenor.semiknow.event.ChatEvent;
import com.eldenor.semiknow.event.SocketEvent;
import com.eldenor.semiknow.service.GrayInnerService;
import com.eldenor.semiknow.service.NotificationService;
import com.eldenor.semiknow.utils.ApkUpdateUtils;
import com.eldenor.semiknow.utils.BaseUtils;
import com.eldenor.semiknow.utils.ClipboardUtils;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.PasswordUtils;
import com.eldenor.semiknow.utils.PermissionUtils;
import com.eldenor.semiknow.utils.SharedPreferenceUtils;
import com.eldenor.semiknow.utils.TimeFormatUtils;
import com.eldenor.semiknow.utils.ToastUtils;
import com.eldenor.semiknow.view.BadgeRadioButton;
import com.eldenor.semiknow.view.PopupFullScreenPaddingView;
import com.lxj.xpopup.core.CenterPopupView;
import com.tencent.bugly.crashreport.CrashReport;

import app.endpoints.ServerUrls;
import app.endpoints.UserSession;
import app.http.BaseCallback;
import app.http.RequestHelper;
import app.imagesave.UploadViewModel;
import app.nav.NavUtils;
import app.ui.ClickEventTracker;

import com.permissionx.guolindev.PermissionX;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.lxj.xpopup.XPopup;

import androidx.core.content.ContextCompat;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class ControllerActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {
    /**
     * The fragment now shown in the container; switchFragment hides it before showing or adding
     * the next one.
     */
    public Fragment mFragment;
    public FragmentManager mFragmentManager;
    public BadgeRadioButton mCircleRadio, mLetterRadio, mMineRadio;
    /**
     * Current binding to the background service; bindGrayService swaps it and releaseServices
     * unbinds it.
     */
    public GrayServiceConnection mServiceConnection;
    /**
     * Set by the connection callback and cleared on disconnect, so each use checks it for null
     * first.
     */
    public GrayInnerService mGrayService;
    public CardView mUploadItemView;
    public LinearLayout mUploadStartLayout, mUploadEndLayout;
    public AppCompatTextView mUploadNumberText;
    public ProgressBar mUploadProgressBar;
    public AppCompatImageView mUploadHideImage;
    /**
     * Both come from the launch intent; a missing "type" reads as -1, which openSharedPost treats
     * as no post to open.
     */
    public String mPostId;
    public int mType;
    /**
     * True for two seconds after the first back press on the first tab; a second press in that
     * window lets the activity close.
     */
    public boolean mFlag = false;
    /**
     * Sum of unread reads over all stored chat users, shown on the letter tab badge via handler
     * message 0.
     */
    public final AtomicInteger mInteger = new AtomicInteger(0);
    /**
     * Latest count from a COUNT_POST chat event, shown on the mine tab badge via handler message
     * 1.
     */
    public final AtomicInteger mNum = new AtomicInteger(0);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_controller);
        edgeToEdge();
        // Extras are read before any init step so that openSharedPost, last in the sequence, sees
        // them.
        Intent intent = getIntent();
        boolean isGray = intent.getBooleanExtra("black", false);
        mPostId = intent.getStringExtra("postId");
        mType = intent.getIntExtra("type", -1);
        toggleGrayscale(isGray);
        // Tabs must exist before observeUserReads runs, because its first result goes to
        // mLetterRadio through the handler.
        initTabs();
        initUploadViews();
        requestPermissions();
        bindGrayService();
        startNotificationService();
        observeUserReads();
        initExtras();
        bindPushToken();
        initCrashReport();
        // The three requests from here on chain: checkSignInStatus finishes into
        // fetchMessagePopup, which finishes into checkAppVersion.
        fetchUserInfo();
        checkSignInStatus();
        openSharedPost();
    }

    @Override
    public void onStart() {
        super.onStart();
        registerEventBus();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseServices();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs each time the window regains focus, so a share code copied in another app is picked
        // up on return.
        if (hasFocus) {
            String content = ClipboardUtils.getClipboard(this);
            if (!TextUtils.isEmpty(content)) {
                String password = PasswordUtils.receivePassword(content);
                // Only text that PasswordUtils accepts as a share code leads to a lookup; the code
                // goes to the server as "id".
                if (!TextUtils.isEmpty(password)) {
                    RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
                    Map<String, Object> paramMap = new HashMap<>();
                    paramMap.put("id", password);
                    RequestHelper.post(this,
                            holder,
                            paramMap,
                            ServerUrls.queryPostContentUrl,
                            "CXC_ControllerMain");
                    holder.callback = new BaseCallback() {
                        @Override
                        public void onSuccess(String result) {
                            try {
                                JSONObject obj = new JSONObject(result);
                                int code = obj.optInt("code");
                                if (code == 200) {
                                    JSONObject contentObj = obj.optJSONObject("content");
                                    if (contentObj != null) {
                                        JSONObject dataObj = contentObj.optJSONObject("data");
                                        if (dataObj != null) {
                                            JSONObject userObj = dataObj.optJSONObject("user");
                                            JSONObject postObj = dataObj.optJSONObject("post");
                                            // The popup needs both the author and the post type,
                                            // so a reply missing either object shows nothing.
                                            if (userObj != null && postObj != null) {
                                                String username = userObj.optString("username");
                                                int type = postObj.optInt("type");
                                                // Emptying the clipboard keeps the same code from
                                                // firing another lookup and popup on the next focus
                                                // change.
                                                ClipboardUtils.copyToClipboard(ControllerActivity.this, "");
                                                new XPopup.Builder(ControllerActivity.this).asCustom(new CenterPopupView(ControllerActivity.this) {
                                                    @Override
                                                    public int getImplLayoutId() {
                                                        return R.layout.pop_password_receive;
                                                    }

                                                    @Override
                                                    public void onCreate() {
                                                        super.onCreate();
                                                        AppCompatImageView exit = findViewById(R.id.exit_password_receive_pop);
                                                        AppCompatTextView content = findViewById(R.id.content_password_receive_pop);
                                                        AppCompatButton confirm = findViewById(R.id.confirm_password_receive_pop);
                                                        SpannableStringBuilder atAuthor = new SpannableStringBuilder("@");
                                                        SpannableStringBuilder youWorks = new SpannableStringBuilder("的作品");
                                                        ForegroundColorSpan span = new ForegroundColorSpan(ContextCompat.getColor(ControllerActivity.this, R.color.fontColor_black3));
                                                        // The span runs from 0 to 3, which is the full
                                                        // length of the three-character suffix, so the whole
                                                        // suffix gets the grey colour.
                                                        youWorks.setSpan(span, 0, 3, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                                                        // Builds the line as "@", the username, a space,
                                                        // then the coloured suffix.
                                                        atAuthor.append(username).append(" ").append(youWorks);
                                                        content.setText(atAuthor);
                                                        exit.setOnClickListener(v -> dismiss());
                                                        confirm.setOnClickListener(v -> {
                                                            // The share code itself serves as the post id here,
                                                            // together with the post type from the reply.
                                                            NavUtils.openPostInfo(ControllerActivity.this, null, password, type, null, false);
                                                            dismiss();
                                                        });
                                                    }
                                                }).show();
                                            }
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                LogUtils.e("CXC_ControllerMain", "JSONException: " + e.getMessage());
                            }
                        }

                        @Override
                        public void onFinish() {
                        }
                    };
                }
            }
        }
    }

    public void edgeToEdge() {
        applyInsetsOnly(R.id.edgeToEdge_controller, false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both the release icon and the upload hide icon route here; the release icon goes through
        // ClickEventTracker first.
        if (id == R.id.release_controller) {
            showReleaseEntryPopup();
        } else if (id == R.id.uploadHide_controller) {
            // The flag makes the upload observer hide the card on its next progress value, not
            // immediately.
            UserSession.uploadHidden = true;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.circle_controller) {
            switchFragment(CirclePage.class, CirclePage.LOG_TAG);
        } else if (checkedId == R.id.live_controller) {
            switchFragment(LivePage.class, LivePage.TAG);
        } else if (checkedId == R.id.letter_controller) {
            // The letter tab posts a CLICK_LETTER event before it switches, so listeners hear
            // about the tap every time it is selected.
            EventBus.getDefault().post(new ChatEvent(ChatEvent.CLICK_LETTER, ""));
            switchFragment(LetterPage.class, LetterPage.TAG);
        } else if (checkedId == R.id.mine_controller) {
            switchFragment(MineFragment.class, MineFragment.LOG_TAG);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                // What 0 and 1 mean is set by the senders: observeUserReads sends 0 for letters
                // and onChatEvent sends 1 for posts.
                mLetterRadio.setNumberRemind(mInteger.get());
                break;
            case 1:
                mMineRadio.setNumberRemind(mNum.get());
                break;
        }
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChatEvent(ChatEvent event) {
        switch (event.getType()) {
            case ChatEvent.COUNT_POST:
                mNum.set(event.getMessageInt());
                handler.sendEmptyMessage(1);
                break;
            case ChatEvent.SWITCH_IP:
                // Chat events can arrive before the service is bound or after it disconnects; in
                // that case they do nothing.
                if (mGrayService != null) {
                    mGrayService.scheduleReconnect();
                }
                break;
            case ChatEvent.NOTIFICATION_CHANGE:
                if (mGrayService != null) {
                    int messageInt = event.getMessageInt();
                    // A value of 0 starts the foreground notification and 1 stops it; any other
                    // value is ignored.
                    switch (messageInt) {
                        case 0:
                            mGrayService.startForegroundNotification();
                            break;
                        case 1:
                            mGrayService.stopForegroundNotification();
                            break;
                    }
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onSocketEvent(SocketEvent event) {
        // Runs on whichever thread posted the event and rebinds the background service through a
        // fresh connection.
        bindGrayService();
    }

    public final void initTabs() {
        RadioGroup controllerGroup = findViewById(R.id.controller_controller);
        mCircleRadio = findViewById(R.id.circle_controller);
        mLetterRadio = findViewById(R.id.letter_controller);
        mMineRadio = findViewById(R.id.mine_controller);
        View releaseIcon = findViewById(R.id.release_controller);
        controllerGroup.setOnCheckedChangeListener(this);
        releaseIcon.setOnClickListener(new ClickEventTracker(this));
        mFragmentManager = getSupportFragmentManager();
        // Selects the first tab's fragment by hand, because setting the listener alone does not
        // fire for the default checked state.
        switchFragment(CirclePage.class, CirclePage.LOG_TAG);
    }

    /**
     * Fragments are looked up by tag, so each tab is built once and then hidden and shown, keeping
     * its state across switches.
     */
    public final void switchFragment(Class<?> fragmentClass, String tag) {
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        if (mFragment != null) {
            fragmentTransaction.hide(mFragment);
        }
        mFragment = mFragmentManager.findFragmentByTag(tag);
        if (mFragment == null) {
            try {
                // Needs a public no-argument constructor; the class is created by reflection only
                // when no fragment with this tag exists yet.
                mFragment = ((Fragment) fragmentClass.getConstructor().newInstance());
            } catch (Exception e) {
                LogUtils.e("CXC_ControllerMain", "Exception: " + e.getMessage());
            }
            fragmentTransaction.add(R.id.container_controller, mFragment, tag);
        } else {
            fragmentTransaction.show(mFragment);
        }
        // The hide and the add or show go out in one commit, so the old and new tabs never show
        // together.
        fragmentTransaction.commit();
    }

    public final void initUploadViews() {
        mUploadItemView = findViewById(R.id.uploadItem_controller);
        mUploadHideImage = findViewById(R.id.uploadHide_controller);
        mUploadStartLayout = findViewById(R.id.uploadStart_controller);
        mUploadEndLayout = findViewById(R.id.uploadEnd_controller);
        mUploadNumberText = findViewById(R.id.uploadNum_controller);
        mUploadProgressBar = findViewById(R.id.uploadProgress_controller);
        mUploadHideImage.setOnClickListener(this);
        // The ViewModel comes from the application's store, not the activity's, so this screen
        // sees the progress of an upload started from any other screen.
        UploadViewModel uploadViewModel = new ViewModelProvider(BaseApp.getInstance().getViewModelStore(), ViewModelProvider.AndroidViewModelFactory.getInstance((BaseApp.getInstance()))).get(UploadViewModel.class);
        uploadViewModel.getProgress().observe(this, value -> {
            if (value != null) {
                // A value of -1 or a hide by the user hides the card; otherwise the uploadFinished
                // flag picks between showing progress and showing the finished state.
                if (UserSession.uploadHidden || value == -1) {
                    mUploadItemView.setVisibility(View.INVISIBLE);
                } else if (!UserSession.uploadFinished) {
                    mUploadProgressBar.setVisibility(View.VISIBLE);
                    mUploadStartLayout.setVisibility(View.VISIBLE);
                    mUploadEndLayout.setVisibility(View.INVISIBLE);
                    mUploadHideImage.setVisibility(View.VISIBLE);
                    mUploadItemView.setVisibility(View.VISIBLE);
                    // The same value feeds both the bar and the label, for example 42 gives a bar
                    // at 42 and the text "42".
                    mUploadProgressBar.setProgress(value);
                    mUploadNumberText.setText(String.valueOf(value));
                } else if (mUploadItemView.getVisibility() == View.VISIBLE) {
                    mUploadProgressBar.setVisibility(View.INVISIBLE);
                    mUploadStartLayout.setVisibility(View.INVISIBLE);
                    mUploadEndLayout.setVisibility(View.VISIBLE);
                    mUploadHideImage.setVisibility(View.INVISIBLE);
                    // After showing the finished layout for one second the card hides itself.
                    mUploadItemView.postDelayed(() -> mUploadItemView.setVisibility(View.INVISIBLE), 1000);
                }
            }
        });
    }

    @Override
    public boolean shouldInterceptBack() {
        // The first back press on any other tab only returns to the first tab.
        if (!mCircleRadio.isChecked()) {
            mCircleRadio.setChecked(true);
            return true;
        }
        if (!mFlag) {
            mFlag = true;
            // The flag resets after 2000 ms, so only a second press within two seconds of the
            // toast falls through and returns false.
            handler.postDelayed(() -> mFlag = false, 2000);
            ToastUtils.shortMessage(this, "再次点击退出");
            return true;
        }
        return false;
    }

    public final void requestPermissions() {
        // The callback is empty, so denied permissions change nothing here.
        PermissionX.init(this).permissions(PermissionUtils.getPermissionsGroup(6)).request((allGranted, grantedList, deniedList) -> {
        });
    }

    public final void bindGrayService() {
        // The new connection is bound before the old one is unbound, so the service keeps at least
        // one binding throughout the swap.
        GrayServiceConnection previous = mServiceConnection;
        mServiceConnection = new GrayServiceConnection();
        bindService(new Intent(this, GrayInnerService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
        if (previous != null) {
            unbindService(previous);
        }
    }

    public final void releaseServices() {
        // Called both from onDestroy and from the forced-update exit, so the stored unread count
        // is reset in either case.
        UserSession.unreadCount = 0;
        stopService(new Intent(this, NotificationService.class));
        if (mServiceConnection != null) {
            unbindService(mServiceConnection);
        }
    }

    public final void observeUserReads() {
        // The LiveData query reruns on each database change; the count is rebuilt from zero each
        // time rather than changed by a delta.
        AppDatabase.getInstance().msgDao().liveDataUserReadsList(0).observe(this, userLists -> {
            mInteger.set(0);
            if (userLists != null && !userLists.isEmpty()) {
                for (UserListBean bean : userLists) {
                    // For example, users with 3 and 5 unread give a badge of 8; a null or empty
                    // list gives 0.
                    mInteger.addAndGet(bean.getReads());
                }
            }
            handler.sendEmptyMessage(0);
        });
    }

    public class GrayServiceConnection implements ServiceConnection {
        /**
         * The private constructor means only this activity creates connections, each through
         * bindGrayService.
         */
        private GrayServiceConnection() {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtils.d("CXC_ControllerMain", "ControllerActivity服务与活动成功绑定");
            // The cast works only for a local binder from GrayInnerService in the same process,
            // which is the only service bound here.
            GrayInnerService.LocalBinder binder = (GrayInnerService.LocalBinder) service;
            mGrayService = binder.getService();
            // The login listener is set but does nothing with the result.
            mGrayService.setOnLoginListener((code, msg, record, signature, data, time) -> {

            });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mGrayService = null;
        }
    }

    public final void bindPushToken() {
        // Binding needs both the push token and the platform; if either is empty no request goes
        // out.
        if (!TextUtils.isEmpty(UserSession.pushToken) && !TextUtils.isEmpty(UserSession.pushPlatform)) {
            RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
            Map<String, Object> paramsMap = new HashMap<>();
            paramsMap.put("regId", UserSession.pushToken);
            paramsMap.put("deviceType", UserSession.pushPlatform);
            RequestHelper.post(this,
                    holder,
                    paramsMap,
                    ServerUrls.enablePushMessageUrl,
                    "CXC_ControllerMain");
            holder.callback = new BaseCallback() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject obj = new JSONObject(result);
                        int code = obj.optInt("code");
                        if (code == 200) {
                            LogUtils.d("CXC_ControllerMain", "推送绑定成功");
                        }
                    } catch (JSONException e) {
                        LogUtils.e("CXC_ControllerMain", "JSONException: " + e.getMessage());
                    }
                }

                @Override
                public void onFinish() {

                }
            };
        }
    }

    /**
     * Second step of the startup chain; it runs from checkSignInStatus's onFinish.
     */
    public final void fetchMessagePopup() {
        RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
        Map<String, Object> paramMap = new HashMap<>();
        RequestHelper.post(this,
                holder,
                paramMap,
                ServerUrls.queryNewMessageUrl,
                "CXC_ControllerMain");
        holder.callback = new BaseCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject obj = new JSONObject(result);
                    int code = obj.optInt("code");
                    if (code == 200) {
                        JSONObject contentObj = obj.optJSONObject("content");
                        if (contentObj != null) {
                            JSONObject dataObj = contentObj.optJSONObject("data");
                            if (dataObj != null) {
                                int id = dataObj.optInt("id");
                                String content = dataObj.optString("content");
                                String url = dataObj.optString("imgUrl");
                                // A reply with data shows the message popup; the popup's own
                                // confirm button later marks the message as read by its id.
                                showMessagePopup(id, content, url);
                            }
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.e("CXC_ControllerMain", "JSONException: " + e.getMessage());
                }
            }

            @Override
            public void onFinish() {
                // Runs whether or not the request succeeded, so the version check always follows;
                // the stored build number is the one the user chose to skip.
                int skippedVersion = SharedPreferenceUtils.getInt(ControllerActivity.this, "user_Version");
                checkAppVersion(skippedVersion);
            }
        };
    }

    /**
     * First step of the startup chain; its onFinish starts fetchMessagePopup whatever the outcome.
     */
    public final void checkSignInStatus() {
        RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
        Map<String, Object> paramMap = new HashMap<>();
        RequestHelper.post(this,
                holder,
                paramMap,
                ServerUrls.getUserSignPageInfoUrl,
                "CXC_ControllerMain");
        holder.callback = new BaseCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject obj = new JSONObject(result);
                    int code = obj.optInt("code");
                    if (code == 200) {
                        JSONObject contentObj = obj.optJSONObject("content");
                        if (contentObj != null) {
                            // Missing days or level values default to 1.
                            int days = contentObj.optInt("cumulativeSignInDays", 1);
                            JSONObject levelObj = contentObj.optJSONObject("userLevelInfoVO");
                            int level = levelObj != null ? levelObj.optInt("level", 1) : 1;
                            JSONArray signArray = contentObj.optJSONArray("weekSignStatusVOS");
                            if (signArray != null && signArray.length() > 0) {
                                for (int i = 0; i < signArray.length(); i++) {
                                    JSONObject item = signArray.optJSONObject(i);
                                    int status = item.optInt("status");
                                    // The popup shows as soon as any day of the week has status 1;
                                    // the loop stops there, so it opens at most once per reply.
                                    if (status == 1) {
                                        showSignInPopup(days, level);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.e("CXC_ControllerMain", "JSONException: " + e.getMessage());
                }
            }

            @Override
            public void onFinish() {
                fetchMessagePopup();
            }
        };
    }

    public final void fetchUserInfo() {
        // Requests the profile only if any of the four session fields is empty; a complete session
        // skips the network call.
        if (TextUtils.isEmpty(UserSession.userName)
                || TextUtils.isEmpty(UserSession.userAvatar)
                || TextUtils.isEmpty(UserSession.phoneNumber)
                || TextUtils.isEmpty(UserSession.encodeUserId)) {
            RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
            Map<String, Object> paramMap = new HashMap<>();
            RequestHelper.post(this,
                    holder,
                    paramMap,
                    ServerUrls.queryUserUrl,
                    "CXC_ControllerMain");
            holder.callback = new BaseCallback() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject obj = new JSONObject(result);
                        int code = obj.optInt("code");
                        if (code == 200) {
                            JSONObject contentObj = obj.optJSONObject("content");
                            if (contentObj != null) {
                                JSONObject userObj = contentObj.optJSONObject("data");
                                if (userObj != null) {
                                    // Each field is written to the session and then persisted
                                    // under its own preference key, so the next launch can fill
                                    // the session without this request.
                                    UserSession.phoneNumber = userObj.optString("phoneNumber");
                                    UserSession.userName = userObj.optString("userName");
                                    UserSession.userAvatar = userObj.optString("photo");
                                    UserSession.encodeUserId = userObj.optString("encodeUserId");
                                    SharedPreferenceUtils.putString(ControllerActivity.this, "userPhone", UserSession.phoneNumber);
                                    SharedPreferenceUtils.putString(ControllerActivity.this, "user_Name", UserSession.userName);
                                    SharedPreferenceUtils.putString(ControllerActivity.this, "user_Head", UserSession.userAvatar);
                                    SharedPreferenceUtils.putString(ControllerActivity.this, "user_encode_userId", UserSession.encodeUserId);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        LogUtils.e("CXC_ControllerMain", "JSONException: " + e.getMessage());
                    }
                }

                @Override
                public void onFinish() {

                }
            };
        }
    }

    /**
     * A skippedVersion of -1 means nothing was skipped; any other value is a build number the user
     * chose to skip.
     */
    public final void checkAppVersion(int skippedVersion) {
        RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
        Map<String, Object> paramMap = new HashMap<>();
        RequestHelper.post(this,
                holder,
                paramMap,
                ServerUrls.verifyVersionUpdateUrl,
                "CXC_ControllerMain");
        holder.callback = new BaseCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject obj = new JSONObject(result);
                    int code = obj.optInt("code");
                    if (code == 200) {
                        JSONObject contentObj = obj.optJSONObject("content");
                        if (contentObj != null) {
                            String version = contentObj.optString("version");
                            String content = contentObj.optString("updateAnnouncement");
                            int buildVersion = contentObj.optInt("indeepBuild");
                            // A missing forcedUpdate counts as forced.
                            boolean required = contentObj.optBoolean("forcedUpdate", true);
                            int updateType = contentObj.optInt("updateType");
                            String downloadUrl = contentObj.optString("downloadLink");
                            // Both branches also require NavUtils.isAfterCutoff for the build
                            // before any popup is shown.
                            if (skippedVersion == -1) {
                                if (NavUtils.isAfterCutoff(buildVersion)) {
                                    showVersionPopup(version, content, buildVersion, required, updateType, downloadUrl);
                                }
                            } else if (buildVersion > skippedVersion) {
                                if (NavUtils.isAfterCutoff(buildVersion)) {
                                    SharedPreferenceUtils.remove(ControllerActivity.this, "user_Version");
                                    showVersionPopup(version, content, buildVersion, required, updateType, downloadUrl);
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.e("CXC_ControllerMain", "JSONException: " + e.getMessage());
                }
            }

            @Override
            public void onFinish() {

            }
        };
    }

    public final void startNotificationService() {
        startService(new Intent(this, NotificationService.class));
    }

    public final void initCrashReport() {
        // Crash reports go to the backend named by -Dsemiknow.server when it is set (default upload path /rqd/async)
        String server = ServerUrls.address("/rqd/async", null);
        if (server != null) CrashReport.setServerUrl(server);
        // Initialised with the application context, so the crash handler does not hold on to this
        // activity.
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
    }

    public final void initExtras() {
    }

    public final void openSharedPost() {
        // A missing "type" extra reads as -1, so a post opens only when both a postId and a
        // type of 0 (an ordinary post) or more came with the intent.
        if (!TextUtils.isEmpty(mPostId) && mType >= 0) {
            NavUtils.openPostInfo(this, null, mPostId, mType, null, false);
        }
    }

    /*------------------------弹窗-------------------------*/

    public final void showSignInPopup(int days, int level) {
        // The popup appears at most once per value of getTodayInfo; the day is saved when the
        // popup is built, not when a button is pressed.
        String time = TimeFormatUtils.getInstance().getTodayInfo();
        String tag = SharedPreferenceUtils.getString(ControllerActivity.this, "user_only_day");
        if (!TextUtils.equals(tag, time)) {
            new XPopup.Builder(this).asCustom(new CenterPopupView(this) {
                @Override
                public int getImplLayoutId() {
                    return R.layout.pop_signin;
                }

                @Override
                public void onCreate() {
                    super.onCreate();
                    AppCompatTextView content = findViewById(R.id.content_signin_pop);
                    AppCompatButton apply = findViewById(R.id.confirm_signin_pop);
                    AppCompatImageView close = findViewById(R.id.exit_signin_pop);
                    content.setText(String.valueOf(days));
                    SharedPreferenceUtils.putString(ControllerActivity.this, "user_only_day", time);
                    // Opening the sign-in screen waits until the dismiss has finished.
                    apply.setOnClickListener(v -> dismissWith(() -> NavUtils.openSignIn(ControllerActivity.this, level)));
                    close.setOnClickListener(v -> dismiss());
                }
            }).show();
        }
    }

    public final void showReleaseEntryPopup() {
        new XPopup.Builder(this).asCustom(new PopupFullScreenPaddingView(this) {
            @Override
            public int getImplLayoutId() {
                return R.layout.pop_release_entry;
            }

            @Override
            public void onCreate() {
                super.onCreate();
                AppCompatImageView post = findViewById(R.id.post_release_entry_pop);
                AppCompatImageView column = findViewById(R.id.column_release_entry_pop);
                AppCompatImageView exit = findViewById(R.id.exit_release_entry_pop);
                post.setOnClickListener(v -> {
                    // The popup starts to close 500 ms after the tap, while the release screen
                    // starts at once.
                    delayDismiss(500);
                    Intent postIntent = new Intent(ControllerActivity.this, ReleaseActivity.class);
                    // The two entries differ only in postType, 0 for a post and 2 for a column.
                    postIntent.putExtra("postType", 0);
                    startActivity(postIntent);
                });
                column.setOnClickListener(v -> {
                    delayDismiss(500);
                    Intent columnIntent = new Intent(ControllerActivity.this, ReleaseActivity.class);
                    columnIntent.putExtra("postType", 2);
                    startActivity(columnIntent);
                });
                exit.setOnClickListener(v -> dismiss());
            }
        }).show();
    }

    public final void showVersionPopup(String version,
                                       String content,
                                       int buildVersion,
                                       boolean required,
                                       int updateType,
                                       String downloadUrl) {
        // A forced update cannot be dismissed with back or an outside touch; the buttons are the
        // only way out.
        new XPopup.Builder(this).dismissOnBackPressed(!required).dismissOnTouchOutside(!required).asCustom(new CenterPopupView(this) {
            @Override
            public int getImplLayoutId() {
                return R.layout.pop_version;
            }

            @Override
            public void onCreate() {
                super.onCreate();
                AppCompatTextView title = findViewById(R.id.version_version_pop);
                AppCompatTextView content_ = findViewById(R.id.content_version_pop);
                AppCompatTextView exitNext = findViewById(R.id.next_version_pop);
                AppCompatTextView apply = findViewById(R.id.upData_version_pop);
                AppCompatTextView skip = findViewById(R.id.skip_version_pop);
                title.setText(version);
                content_.setText(content);
                // A forced update hides the skip option and turns the first button into an app
                // exit; otherwise that button just closes for now.
                if (required) {
                    exitNext.setText("退出应用");
                    apply.setText("立即更新");
                    skip.setVisibility(View.GONE);
                } else {
                    exitNext.setText("下一次");
                    apply.setText("立即更新");
                    skip.setVisibility(View.VISIBLE);
                }
                exitNext.setOnClickListener(v -> {
                    if (required) {
                        // Services are released and all activities finished first; the process is
                        // killed 100 ms later via the decor view's post.
                        dismissWith(() -> {
                            releaseServices();
                            finishAffinity();
                            ControllerActivity.this.getWindow().getDecorView().postDelayed(() -> {
                                android.os.Process.killProcess(android.os.Process.myPid());
                                System.exit(0);
                            }, 100);
                        });
                    } else {
                        dismiss();
                    }
                });
                apply.setOnClickListener(v -> {
                    ToastUtils.shortMessage(ControllerActivity.this, "正在更新..");
                    // A forced popup stays open while the update runs, so the user cannot get past
                    // it.
                    if (!required) {
                        dismiss();
                    }
                    // Type 0 opens the app market, type 1 downloads from the given URL if one
                    // exists, and any other type only shows the toast.
                    switch (updateType) {
                        case 0:
                            NavUtils.openAppMarket(ControllerActivity.this);
                            break;
                        case 1:
                            if (!TextUtils.isEmpty(downloadUrl)) {
                                new ApkUpdateUtils().download(ControllerActivity.this, downloadUrl);
                            }
                            break;
                    }
                });
                skip.setOnClickListener(v -> {
                    // Storing the build number makes later checks skip this build and any older
                    // one until a newer build arrives.
                    SharedPreferenceUtils.putInt(ControllerActivity.this, "user_Version", buildVersion);
                    dismiss();
                });
            }
        }).show();
    }

    public final void showMessagePopup(int id, String content, String url) {
        // The 448 dp maximum height is converted to pixels for the current screen density.
        new XPopup.Builder(this).maxHeight(BaseUtils.dip2px(this, 448)).asCustom(new CenterPopupView(this) {
            @Override
            public int getImplLayoutId() {
                return R.layout.pop_message;
            }

            @Override
            public void onCreate() {
                super.onCreate();
                AppCompatTextView title = findViewById(R.id.title_message_pop);
                AppCompatImageView image = findViewById(R.id.image_message_pop);
                AppCompatButton ok = findViewById(R.id.confirm_message_pop);
                title.setText(content);
                // An empty image URL hides the image view so the text alone fills the popup.
                if (!TextUtils.isEmpty(url)) {
                    image.setVisibility(View.VISIBLE);
                    // Glide is given the application context, so the load is not tied to the
                    // popup's view lifecycle.
                    Glide
                            .with(ControllerActivity.this.getApplicationContext())
                            .load(url)
                            .centerCrop()
                            .into(image);
                } else {
                    image.setVisibility(View.GONE);
                }
                ok.setOnClickListener(v -> {
                    RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
                    Map<String, Object> paramMap = new HashMap<>();
                    paramMap.put("id", id);
                    // Inside this lambda, "this" is the popup view, not the activity, so that is
                    // what the request receives.
                    RequestHelper.post(this,
                            holder,
                            paramMap,
                            ServerUrls.updateNewMessageUrl,
                            "CXC_ControllerMain");
                    holder.callback = new BaseCallback() {
                        @Override
                        public void onSuccess(String result) {
                            try {
                                JSONObject obj = new JSONObject(result);
                                int code = obj.optInt("code");
                                // The popup closes only after the server confirms with code 200;
                                // on any other reply it stays open and can be confirmed again.
                                if (code == 200) {
                                    dismiss();
                                }
                            } catch (JSONException e) {
                                LogUtils.e("CXC_ControllerMain", "JSONException: " + e.getMessage());
                            }
                        }

                        @Override
                        public void onFinish() {

                        }
                    };
                });
            }
        }).show();
    }

}
