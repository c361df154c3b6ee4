/*
 * Settings screen that sends each row to its own screen or web page, shows and clears the app
 * cache, and drives logout. The cache size is scanned on a worker thread and posted to
 * cacheSizeView, whose visibility also decides whether clearing runs. Logout starts from a confirm
 * popup that posts to ServerUrls.logoutUrl. LogoutCallback then handles the reply and sends
 * message 0 through getHandler, after which handleMessage clears preferences and restarts at
 * LoginPhoneActivity.
 */
package com.eldenor.semiknow.core.mine.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.bumptech.glide.Glide;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.core.login.register.LoginPhoneActivity;
import com.eldenor.semiknow.core.mine.setting.about.AboutActivity;
import com.eldenor.semiknow.core.mine.setting.accout.AccoutActivity;
import com.eldenor.semiknow.core.mine.setting.font.FontActivity;
import com.eldenor.semiknow.core.mine.setting.help.HelpActivity;
import com.eldenor.semiknow.core.mine.setting.info.MineInfoActivity;
import com.eldenor.semiknow.core.mine.setting.invitation.InvitationCodeActivity;
import com.eldenor.semiknow.core.mine.setting.notification.NotificationActivity;
import com.eldenor.semiknow.core.mine.setting.privacy.PrivacyActivity;
import com.eldenor.semiknow.core.mine.setting.teenager.TeenagerOpenEnterActivity;
import com.eldenor.semiknow.utils.CacheCleanerUtil;
import com.eldenor.semiknow.utils.GlideOptionsUtils;
import com.eldenor.semiknow.utils.SharedPreferenceUtils;
import com.eldenor.semiknow.utils.ToastUtils;
import com.eldenor.semiknow.utils.WeakRefHandler;
import com.eldenor.semiknow.view.PopupCenterConfirmView;
import com.eldenor.semiknow.view.TopBar;
import com.lxj.xpopup.XPopup;

import java.util.HashMap;
import java.util.Map;

import app.dialog.LoadingManager;
import app.endpoints.ServerUrls;
import app.http.RequestHelper;
import app.nav.NavUtils;
import app.ui.ClickEventTracker;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    public AppCompatTextView cacheItem;
    /**
     * INVISIBLE means there is nothing to clear. It is set when the scanned size string is empty
     * and after a clear, and onClick skips clearing in that state.
     */
    public AppCompatTextView cacheSizeView;

    public String userHead;

    // 供登出回调访问 handler
    public static WeakRefHandler getHandler(SettingActivity activity) {
        return activity.handler;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        edgeToEdge();

        // May be null, in which case the avatar is not loaded and the head view is left as is.
        userHead = getIntent().getStringExtra("userHead");

        initViews();
        loadCacheSize();
    }

    public void edgeToEdge(){
        TopBar topBar = findViewById(R.id.topBar_setting);
        topBar.setLeftArrowListener(this);
        applyInsetsToTopBarAssist(R.id.edgeToEdge_setting, topBar, false);
    }

    private void initViews(){
        AppCompatImageView head = findViewById(R.id.head_setting);

        View infoItem = findViewById(R.id.infoItem_setting);
        View accountItem = findViewById(R.id.accountItem_setting);
        View notificationItem = findViewById(R.id.notificationItem_setting);
        View privacyItem = findViewById(R.id.privacyItem_setting);
        View fontItem = findViewById(R.id.fontItem_setting);
        View helpItem = findViewById(R.id.helpItem_setting);

        cacheItem = findViewById(R.id.cacheItem_setting);
        cacheSizeView = findViewById(R.id.cacheSize_setting);

        View userPPItem = findViewById(R.id.userPolicyItem_setting);
        View hidePPItem = findViewById(R.id.hidePolicyItem_setting);
        View aboutItem = findViewById(R.id.aboutItem_setting);
        View codeItem = findViewById(R.id.invitationCodeItem_setting);
        View yngItem = findViewById(R.id.teenagerItem_setting);
        View exit = findViewById(R.id.exit_setting);

        if(!TextUtils.isEmpty(userHead)){
            Glide.with(getApplicationContext())
                    .load(userHead)
                    .error(R.drawable.png_generic_head_defalts)
                    .apply(GlideOptionsUtils.CircleImageOptions())
                    .into(head);
        }

        infoItem.setOnClickListener(new ClickEventTracker(this));
        accountItem.setOnClickListener(new ClickEventTracker(this));
        notificationItem.setOnClickListener(new ClickEventTracker(this));
        privacyItem.setOnClickListener(new ClickEventTracker(this));
        fontItem.setOnClickListener(new ClickEventTracker(this));
        helpItem.setOnClickListener(new ClickEventTracker(this));
        cacheItem.setOnClickListener(new ClickEventTracker(this));
        userPPItem.setOnClickListener(new ClickEventTracker(this));
        hidePPItem.setOnClickListener(new ClickEventTracker(this));
        aboutItem.setOnClickListener(new ClickEventTracker(this));
        codeItem.setOnClickListener(new ClickEventTracker(this));
        yngItem.setOnClickListener(new ClickEventTracker(this));
        exit.setOnClickListener(new ClickEventTracker(this));
    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        switch (msg.what){
            case 0:
                // Message 0 arrives from LogoutCallback after a 200 reply. The login screen starts
                // only when clearExcept reports success; NEW_TASK with CLEAR_TASK drops every
                // activity beneath it, so Back cannot return to signed-in screens, and finish
                // closes this one. If it reports false, nothing changes.
                boolean cleared = SharedPreferenceUtils.clearExcept(this);
                if(cleared){
                    Intent intent = new Intent(this, LoginPhoneActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK); // 清空任务栈
                    startActivity(intent);
                    finish();
                }
                break;
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        int id_view = view.getId();
        if(id_view == R.id.infoItem_setting){
            NavUtils.openActivity(this, MineInfoActivity.class);
        }else if(id_view == R.id.accountItem_setting){
            NavUtils.openActivity(this, AccoutActivity.class);
        }else if(id_view == R.id.notificationItem_setting){
            NavUtils.openActivity(this, NotificationActivity.class);
        }else if(id_view == R.id.privacyItem_setting){
            NavUtils.openActivity(this, PrivacyActivity.class);
        }else if(id_view == R.id.fontItem_setting){
            NavUtils.openActivity(this, FontActivity.class);
        }else if(id_view == R.id.helpItem_setting){
            NavUtils.openActivity(this, HelpActivity.class);
        }else if (id_view == R.id.cacheItem_setting) {
            // Clearing runs only while the size is not INVISIBLE, so a tap after a finished clear,
            // or after an empty scan, does nothing.
            if(cacheSizeView.getVisibility() != View.INVISIBLE) {
                CacheCleanerUtil.clearAllCache(
                        this,
                        () -> {
                            // 开始时禁用点击
                            cacheItem.setEnabled(false);
                        },
                        () -> {
                            // The end callback may arrive after the activity has gone, so views
                            // are touched only while it is alive. If it has gone, the row simply
                            // stays disabled.
                            if(!isFinishing() && !isDestroyed()){
                                // 结束后启用点击
                                cacheItem.setEnabled(true);

                                // 更新缓存大小显示
                                cacheSizeView.setVisibility(View.INVISIBLE);
                                ToastUtils.shortMessage(this, "已清除缓存", true);
                            }
                        }
                );
            }
        }else if(id_view == R.id.userPolicyItem_setting){
            NavUtils.openWebGeneric(this, 5, -1);
        }else if(id_view == R.id.hidePolicyItem_setting){
            NavUtils.openWebGeneric(this, 2, -1);
        }else if(id_view == R.id.aboutItem_setting){
            NavUtils.openActivity(this, AboutActivity.class);
        }else if(id_view == R.id.invitationCodeItem_setting){
            NavUtils.openActivity(this, InvitationCodeActivity.class);
        }else if(id_view == R.id.teenagerItem_setting){
            NavUtils.openActivity(this, TeenagerOpenEnterActivity.class);
        }else if(id_view == R.id.exit_setting){
            showLogoutDialog();
        }
    }

    /**
     * Scans and formats the cache size off the main thread, using the application context, then
     * posts the result to the main thread. An empty formatted string hides the size view instead
     * of showing empty text, and the liveness check keeps a finished activity's views untouched.
     */
    public final void loadCacheSize() {
        Context context = getApplicationContext();
        new Thread(() -> {
            CacheCleanerUtil.CacheInfo cache = CacheCleanerUtil.scanAppCache(context);
            String sizeStr = CacheCleanerUtil.formatFileSize(cache.totalSize);
            runOnUiThread(() -> {
                if(!isFinishing() && !isDestroyed()){
                    if(TextUtils.isEmpty(sizeStr)){
                        cacheSizeView.setVisibility(View.INVISIBLE);
                    }else{
                        cacheSizeView.setVisibility(View.VISIBLE);
                        cacheSizeView.setText(sizeStr);
                    }
                }
            });
        }).start();
    }

    /**
     * Only the confirm item starts logout; the cancel item just dismisses the popup.
     */
    public final void showLogoutDialog(){
        XPopup.Builder popupBuilder = new XPopup
                .Builder(this);
        PopupCenterConfirmView popupCenter =
                new PopupCenterConfirmView(this, "提示", "确认退出登录？");

        popupBuilder.asCustom(popupCenter.addStartItemClickListener("确定", view -> {
                    // This overlay is dismissed by LogoutCallback.onFinish.
                    LoadingManager.show(this, null);

                    RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
                    // Logout sends an empty parameter map.
                    Map<String, Object> params = new HashMap<>();
                    RequestHelper.post(SettingActivity.this, holder,
                            params, ServerUrls.logoutUrl, "CXC_Setting");

                    // RequestHelper was given the holder, and the callback is stored into it after
                    // post returns. The popup view is passed along so the callback can dismiss it.
                    holder.callback = new LogoutCallback(SettingActivity.this, view);
                })
                .addEndItemClickListener("取消", view -> view.dismiss())).show();
    }
}
