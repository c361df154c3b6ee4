/*
 * Shows two switches for whether the fans list and the follow list appear on the user's home page,
 * and saves each toggle to the server. onCreate binds the switches without listeners and requests
 * the current settings. A 200 response stores the two flags in fields and sends message 0 through
 * handler; handleMessage applies the flags and only then attaches the listener. From then on, each
 * user toggle reaches onCheckedChanged, which posts the one changed flag as 1 or 0.
 * setCheckedSilently raises ignoreChange around programmatic setChecked calls so the listener
 * skips them.
 */
package com.eldenor.semiknow.core.mine.setting.privacy;

import android.os.Bundle;
import android.os.Message;
import android.widget.CompoundButton;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.view.SwitchCompatMinWidth;
import com.eldenor.semiknow.view.TopBar;

import app.dialog.LoadingManager;
import app.endpoints.ServerUrls;
import app.http.BaseCallback;
import app.http.RequestHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivacyHomeActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    /**
     * Bound in bindViews; their change listener is this activity, attached later in handleMessage.
     */
    public SwitchCompatMinWidth fansSwitch, followSwitch;

    /**
     * Values from the load response, carried from the network callback to handleMessage; they stay
     * false unless a 200 response with content.data arrives.
     */
    public boolean fansDisplay = false, followDisplay = false;

    /** 代码设 check 时置 true，使 onCheckedChanged 不发保存请求 */
    public boolean ignoreChange = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_home);

        edgeToEdge();
        // The order matters because loadPrivacySettings applies its result to the switches, so
        // they must be bound first.
        bindViews();
        loadPrivacySettings();
    }

    public void edgeToEdge() {
        TopBar topbar = findViewById(R.id.topBar_home_privacy);
        topbar.setLeftArrowListener(this);
        applyInsetsToTopBarAssist(R.id.edgeToEdge_home_privacy, topbar, false);
    }

    private void bindViews() {
        fansSwitch = findViewById(R.id.fans_home_privacy);
        followSwitch = findViewById(R.id.follow_home_privacy);
        // 初始不绑定监听，避免页面加载时触发保存请求
    }

    private void loadPrivacySettings() {
        // The dialog is dismissed in onFinish of the callback below.
        LoadingManager.show(this, null);
        RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
        Map<String, Object> params = new HashMap<>();
        // The load request sends no parameters; post receives the holder, and the callback is
        // stored in it afterwards.
        RequestHelper.post(this, holder, params, ServerUrls.pushMyHomePrivacyUrl, "CXC_PrivacyHome");
        holder.callback = new BaseCallback() {
            @Override
            public void onFinish() {
                LoadingManager.dismiss();
            }

            @Override
            public void onSuccess(String responseText) {
                try {
                    JSONObject json = new JSONObject(responseText);
                    if (json.optInt("code") == 200) {
                        JSONObject content = json.optJSONObject("content");
                        if (content != null) {
                            JSONObject data = content.optJSONObject("data");
                            if (data != null) {
                                // optBoolean yields false for a missing or non-boolean key, so an
                                // absent flag shows as off.
                                fansDisplay = data.optBoolean("fansDisplay");
                                followDisplay = data.optBoolean("followDisplay");
                                // The switches are updated in handleMessage, not here. If the code
                                // is not 200 or content or data is missing, no message is sent and
                                // the switches never get a listener, so toggling them saves
                                // nothing.
                                handler.sendEmptyMessage(0);
                            }
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.e("CXC_PrivacyHome", "JSONException: " + e.getMessage());
                }
            }
        };
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 0) {
            fansSwitch.setChecked(fansDisplay);
            followSwitch.setChecked(followDisplay);
            // Listeners are attached after setChecked, so applying the loaded state does not fire
            // onCheckedChanged or send save requests.
            fansSwitch.setOnCheckedChangeListener(this);
            followSwitch.setOnCheckedChangeListener(this);
        }
        return false;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // True only while setCheckedSilently runs.
        if (ignoreChange) return;
        int id = buttonView.getId();
        if (id == R.id.fans_home_privacy) {
            RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
            Map<String, Object> params = new HashMap<>();
            // Example: turning the fans switch off posts fansDisplay=0 to the update URL; only the
            // flag that changed is sent, never both.
            if (isChecked) {
                params.put("fansDisplay", 1);
                RequestHelper.post(this, holder, params, ServerUrls.updateMyHomePrivacyUrl, "CXC_PrivacyHome");
                holder.callback = new BaseCallback() {
                    @Override
                    public void onFinish() {
                    }

                    @Override
                    public void onSuccess(String responseText) {
                        // The response body is not read here. The switch normally already holds
                        // this state from the user's toggle, so isChecked matches and nothing
                        // changes.
                        setCheckedSilently(fansSwitch, true);
                    }
                };
            } else {
                params.put("fansDisplay", 0);
                RequestHelper.post(this, holder, params, ServerUrls.updateMyHomePrivacyUrl, "CXC_PrivacyHome");
                holder.callback = new BaseCallback() {
                    @Override
                    public void onFinish() {
                    }

                    @Override
                    public void onSuccess(String responseText) {
                        setCheckedSilently(fansSwitch, false);
                    }
                };
            }
        } else if (id == R.id.follow_home_privacy) {
            RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
            Map<String, Object> params = new HashMap<>();
            if (isChecked) {
                params.put("followDisplay", 1);
                RequestHelper.post(this, holder, params, ServerUrls.updateMyHomePrivacyUrl, "CXC_PrivacyHome");
                holder.callback = new BaseCallback() {
                    @Override
                    public void onFinish() {
                    }

                    @Override
                    public void onSuccess(String responseText) {
                        setCheckedSilently(followSwitch, true);
                    }
                };
            } else {
                params.put("followDisplay", 0);
                RequestHelper.post(this, holder, params, ServerUrls.updateMyHomePrivacyUrl, "CXC_PrivacyHome");
                holder.callback = new BaseCallback() {
                    @Override
                    public void onFinish() {
                    }

                    @Override
                    public void onSuccess(String responseText) {
                        setCheckedSilently(followSwitch, false);
                    }
                };
            }
        }
    }

    /**
     * Wraps setChecked so that the listener call it triggers returns early on ignoreChange; the
     * isChecked test skips calls that would change nothing.
     */
    private void setCheckedSilently(SwitchCompatMinWidth sw, boolean checked) {
        ignoreChange = true;
        if (sw.isChecked() != checked) {
            sw.setChecked(checked);
        }
        // Reset afterwards so that later user toggles are saved again.
        ignoreChange = false;
    }
}
