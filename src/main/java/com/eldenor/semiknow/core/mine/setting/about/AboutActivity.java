/*
 * Shows the app version, asks the server whether a newer build exists, and lets selected users
 * switch the backend environment through a popup. onCreate binds the views, then initAllowedIds
 * fills the permitted user ids and posts message 0, which writes the version label. Tapping update
 * sends a request; a successful reply stores the returned build in indeepBuild and posts message
 * 1, where handleMessage picks the toast. The environment popup opens read-only after ten quick
 * taps on the image, or editable on a long press for ids in allowedIds. Confirming a changed
 * choice saves it, reapplies the server URLs and posts a switch event.
 */
package com.eldenor.semiknow.core.mine.setting.about;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.RadioGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.event.ChatEvent;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.SharedPreferenceUtils;
import com.eldenor.semiknow.utils.ToastUtils;
import com.eldenor.semiknow.view.TopBar;
import com.lxj.xpopup.core.CenterPopupView;
import com.makeramen.roundedimageview.RoundedImageView;

import app.http.BaseCallback;
import app.http.RequestHelper;
import app.nav.NavUtils;
import app.endpoints.ServerUrls;
import app.endpoints.UserSession;
import com.lxj.xpopup.XPopup;
import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener {
    /**
     * User ids, held as strings and matched against UserSession.userId, that may open the editable
     * environment popup; filled once in initAllowedIds.
     */
    public final List<String> allowedIds = new ArrayList<>();
    private static final String TAG = "CXC_About";
    /**
     * Build number from the latest version response; it stays 0 until a reply with code 200 and a
     * content object arrives, and is read only in handleMessage case 1.
     */
    public int indeepBuild;
    /**
     * clickCount and lastClickTime drive the hidden ten-tap gesture on the environment image; the
     * count restarts when taps are more than 2000 ms apart.
     */
    public int clickCount = 0;
    public long lastClickTime = 0;
    public AppCompatTextView versionText;

    /**
     * The environment image gets both a click and a long-click listener, so taps go to onClick and
     * long presses to onLongClick.
     */
    private void bindViews() {
        RoundedImageView switchIpBtn = findViewById(R.id.switchIp_about);

        AppCompatTextView aboutBtn = findViewById(R.id.about_about);
        AppCompatTextView updateBtn = findViewById(R.id.update_about);

        versionText = findViewById(R.id.versionCode_about);
        aboutBtn.setOnClickListener(this);
        updateBtn.setOnClickListener(this);

        switchIpBtn.setOnClickListener(this);
        switchIpBtn.setOnLongClickListener(this);
    }

    /**
     * Clicks on the top bar's left arrow are delivered to this activity's onClick.
     */
    public void edgeToEdge() {
        TopBar topBar = findViewById(R.id.topBar_about);
        topBar.setLeftArrowListener(this);
        applyInsetsToTopBarAssist(R.id.edgeToEdge_about, topBar, false);
    }

    /**
     * Runs UI updates that network callbacks and setup request by message: what 0 fills the
     * version label and what 1 reports the update check; any other value is ignored.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                // 初始化
                versionText.setText(String.format("当前版本号: %s", "0.1.2"));
                break;
            case 1:
                // 检测更新
                if (NavUtils.isAfterCutoff(indeepBuild)) {
                    ToastUtils.shortMessage(AboutActivity.this, "有新版本");
                } else {
                    ToastUtils.shortMessage(AboutActivity.this, "已是最新版本");
                }
                break;
        }
        return false;
    }

    /**
     * Sends an empty parameter map to the version URL. Only a reply with code 200 and a non-null
     * content object has an effect; a missing content object returns quietly, and a parse failure
     * is only logged.
     */
    public final void fetchBuildInfo() {
        RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
        Map<String, Object> params = new HashMap<>();
        RequestHelper.post(this, holder, params, ServerUrls.verifyVersionUpdateUrl, TAG);
        holder.callback = new BaseCallback() {
            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    int code = json.optInt("code");
                    if (200 == code) {
                        JSONObject content = json.optJSONObject("content");
                        if (null == content) {
                            return;
                        }
                        // optInt yields 0 when the key is absent, so a reply without indeepBuild
                        // is still checked, using 0.
                        indeepBuild = content.optInt("indeepBuild");
                        // The callback does not touch views; it hands the result to handleMessage
                        // through message 1.
                        handler.sendEmptyMessage(1);
                    }
                } catch (JSONException e) {
                    LogUtils.e(TAG, "JSONException: " + e.getMessage());
                }
            }
        };
    }

    /**
     * Runs from onCreate after bindViews, because message 0 writes to versionText, which must
     * already be bound. Calling it again would add the ids a second time, though contains would
     * still match them.
     */
    public final void initAllowedIds() {
        allowedIds.add("2655");
        allowedIds.add("1070");
        allowedIds.add("4820");
        allowedIds.add("2688");
        allowedIds.add("2643");
        allowedIds.add("2644");
        allowedIds.add("2743");
        allowedIds.add("2694");
        allowedIds.add("2708");
        handler.sendEmptyMessage(0);
    }

    /**
     * In browse mode the id check is skipped, and the title and radio group are hidden, leaving
     * only the version text and the confirm button.
     */
    public final void showIpDialog(boolean isBrowseMode) {
        if (!isBrowseMode) {
            // 判断当前id是否为允许弹出的id
            if (!allowedIds.contains(UserSession.userId)) {
                return;
            }
        }
        // Back presses and outside touches do not close the popup, so the confirm button is the
        // only way out.
        XPopup.Builder builder = new XPopup.Builder(AboutActivity.this)
                .dismissOnBackPressed(Boolean.FALSE).dismissOnTouchOutside(Boolean.FALSE);
        builder.asCustom(new CenterPopupView(AboutActivity.this) {
            @Override
            public int getImplLayoutId() {
                return R.layout.pop_ip;
            }

            @Override
            public void onCreate() {
                super.onCreate();
                RadioGroup radioGroup = findViewById(R.id.radioGroup_ip_pop);
                AppCompatTextView title = findViewById(R.id.title_ip_pop);
                AppCompatTextView content = findViewById(R.id.content_ip_pop);
                AppCompatButton confirm = findViewById(R.id.confirm_ip_pop);
                if (isBrowseMode) {
                    // 浏览模式
                    title.setVisibility(GONE);
                    radioGroup.setVisibility(GONE);
                } else {
                    title.setVisibility(VISIBLE);
                    radioGroup.setVisibility(VISIBLE);
                }
                String contentText = String.format(
                        Locale.getDefault(),
                        "versionName：%s\nversionCode：%d",
                        "0.1.2",
                        1746225
                );
                content.setText(contentText);
                // tempType holds the pending choice in a mutable box the lambdas below can update.
                // It starts from UserSession.ipType; a value outside 0–2 is shown with the
                // production branch, but tempType keeps the original value until the user picks a
                // button.
                AtomicInteger tempType = new AtomicInteger(UserSession.ipType);
                switch (tempType.get()) {
                    case 1:
                        title.setText(String.format("测试环境-小王：%s", "http://203.0.113.36:8080|8101"));
                        radioGroup.check(R.id.ip1_ip_pop);
                        break;
                    case 2:
                        title.setText(String.format("测试环境-小李：%s", "http://203.0.113.28:8080|8101"));
                        radioGroup.check(R.id.ip2_ip_pop);
                        break;
                    case 0:
                    default:
                        title.setText(String.format("正式环境：%s", "api.service.example"));
                        radioGroup.check(R.id.ip0_ip_pop);
                        break;
                }
                // The listener is attached after the initial check call, so setting the starting
                // selection does not fire it.
                radioGroup.setOnCheckedChangeListener((rg, checkedId) -> {
                    if (checkedId == R.id.ip0_ip_pop) {
                        tempType.set(0);
                        title.setText(String.format("正式环境：%s", "api.service.example"));
                    } else if (checkedId == R.id.ip1_ip_pop) {
                        tempType.set(1);
                        title.setText(String.format("测试环境-小王：%s", "http://203.0.113.36:8080|8101"));
                    } else if (checkedId == R.id.ip2_ip_pop) {
                        tempType.set(2);
                        title.setText(String.format("测试环境-小李：%s", "http://203.0.113.28:8080|8101"));
                    }
                });
                // Nothing is saved unless the choice differs from UserSession.ipType. In browse
                // mode the radio group is hidden, so tempType never changes and confirm only
                // closes the popup.
                confirm.setOnClickListener(v -> {
                    // 环境有变时保存并应用新的环境
                    if (UserSession.ipType != tempType.get()) {
                        UserSession.ipType = tempType.get();
                        // The preference is written from the field that was just updated, under
                        // the key "ip_type".
                        SharedPreferenceUtils.putInt(AboutActivity.this, "ip_type", UserSession.ipType);
                        ServerUrls.applyEnvironmentUrls();
                        EventBus.getDefault().post(new ChatEvent(ChatEvent.SWITCH_IP, ""));
                    }
                    dismiss();
                });
            }
        }).show();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.about_about) {
            NavUtils.openWebGeneric(this, 4, -1);
        } else if (viewId == R.id.update_about) {
            fetchBuildInfo();
        } else if (viewId == R.id.switchIp_about) {
            // The gap is measured from the previous tap, not the first one. Ten taps each under 2
            // s apart open the popup. If a 2.5 s pause follows the ninth tap, the next tap resets
            // the count to 0 and then raises it to 1.
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastClickTime > 2000) { // 超过2秒重置计数器
                clickCount = 0;
            }
            lastClickTime = currentTime;
            clickCount++;
            if (clickCount == 10) {
                // The count is reset to 0 here, so opening the popup again takes another ten taps.
                clickCount = 0;
                showIpDialog(true);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before edgeToEdge and bindViews look up views, and bindViews must
        // run before initAllowedIds posts the message that uses versionText.
        setContentView(R.layout.activity_about);
        edgeToEdge();

        bindViews();
        initAllowedIds();
    }

    /**
     * Returning false leaves the long press unconsumed, so the framework also performs a click on
     * release; that click counts toward the ten-tap counter.
     */
    @Override
    public boolean onLongClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.switchIp_about) {
            showIpDialog(false);
        }
        return false;
    }
}
