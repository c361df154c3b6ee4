/*
 * onCreate posts an empty request to pushMessage; a 200 reply with a data object stores inform and
 * sends message 0, on which handleMessage shows the value and only then attaches the check
 * listener. Each later toggle posts the new value, and its reply either records it in inform or
 * leaves inform as it was; either way the switch is then set to inform. setSwitchChecked wraps
 * every change made by the code in suppressCheckListener so it never sends a request. onResume and
 * the row click deal only with the system notification permission, not the server setting.
 */
package com.eldenor.semiknow.core.mine.setting.notification;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.NotificationManagerCompat;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.ToastUtils;
import com.eldenor.semiknow.view.SwitchCompatMinWidth;
import com.eldenor.semiknow.view.TopBar;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import app.dialog.LoadingManager;
import app.endpoints.ServerUrls;
import app.http.BaseCallback;
import app.http.RequestHelper;
import app.ui.ClickEventTracker;

/**
 * Message notification settings. The switch is the account's message push setting (loaded from
 * pushMessage, saved with updateInform; inform 1 = on, 0 = off). The row below shows whether the
 * system lets the app post notifications and opens the app's notification page of the system
 * settings.
 */
public class NotificationActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private static final String TAG = "CXC_Notification";

    public SwitchCompatMinWidth informSwitch;
    public AppCompatTextView stateText;
    /**
     * The last value the server confirmed; it starts true and is what a refused change is set back
     * to.
     */
    public boolean inform = true;
    /** Set while the code changes the switch itself, so onCheckedChanged sends no request. */
    public boolean suppressCheckListener = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        edgeToEdge();

        informSwitch = findViewById(R.id.inform_notification);
        View noticeItem = findViewById(R.id.noticeItem_notification);
        stateText = findViewById(R.id.noticeState_notification);
        noticeItem.setOnClickListener(new ClickEventTracker(this));
        loadInform();
    }

    public void edgeToEdge() {
        TopBar topBar = findViewById(R.id.topBar_notification);
        topBar.setLeftArrowListener(this);
        applyInsetsToTopBarAssist(R.id.edgeToEdge_notification, topBar, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read again on every return, since the user may have changed it in the system settings.
        boolean enabled = NotificationManagerCompat.from(this).areNotificationsEnabled();
        stateText.setText(enabled ? "已开启" : "已关闭");
    }

    private void loadInform() {
        LoadingManager.show(this, null);
        RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
        Map<String, Object> params = new HashMap<>();
        // The holder is handed to post() empty and its callback is assigned right after the call,
        // the same order used for the save request below.
        RequestHelper.post(this, holder, params, ServerUrls.pushMessageUrl, TAG);
        holder.callback = new BaseCallback() {
            @Override
            public void onFinish() {
                LoadingManager.dismiss();
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    JSONObject content = json.optJSONObject("content");
                    JSONObject data = content == null ? null : content.optJSONObject("data");
                    // On any other reply message 0 is not sent, and the switch stays without its
                    // check listener.
                    if (json.optInt("code") == 200 && data != null) {
                        // A missing inform key counts as 1, so on; any value other than 1, such as
                        // 0 or 2, counts as off.
                        inform = data.optInt("inform", 1) == 1;
                        handler.sendEmptyMessage(0);
                    }
                } catch (JSONException e) {
                    LogUtils.e(TAG, "JSONException: " + e.getMessage());
                }
            }
        };
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 0) {
            setSwitchChecked(inform);
            // Attached after the loaded value is shown, so loading sends no save request.
            informSwitch.setOnCheckedChangeListener(this);
        }
        return false;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (suppressCheckListener) return;
        RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
        Map<String, Object> params = new HashMap<>();
        params.put("inform", isChecked ? 1 : 0);
        RequestHelper.post(this, holder, params, ServerUrls.updateInformUrl, TAG);
        holder.callback = new BaseCallback() {
            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    // inform is updated only on code 200; a failed JSON parse or another code
                    // leaves it as it was, so the reset below undoes the toggle.
                    if (json.optInt("code") == 200) {
                        inform = isChecked;
                    } else {
                        ToastUtils.shortMessage(NotificationActivity.this, json.optString("message"), false);
                    }
                } catch (JSONException e) {
                    LogUtils.e(TAG, "JSONException: " + e.getMessage());
                }
                // A refused change puts the switch back.
                setSwitchChecked(inform);
            }
        };
    }

    /**
     * setChecked calls the check listener at once, so the flag is raised around it to keep a
     * code-made change from posting a save; when the state already matches, nothing is changed.
     */
    private void setSwitchChecked(boolean checked) {
        suppressCheckListener = true;
        if (informSwitch.isChecked() != checked) {
            informSwitch.setChecked(checked);
        }
        suppressCheckListener = false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.noticeItem_notification) {
            // Opens the system's notification page for this app; if no activity handles the
            // intent, startActivity throws and the catch only logs it.
            Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
            try {
                startActivity(intent);
            } catch (Exception e) {
                LogUtils.e(TAG, "Exception: " + e.getMessage());
            }
        }
    }
}
