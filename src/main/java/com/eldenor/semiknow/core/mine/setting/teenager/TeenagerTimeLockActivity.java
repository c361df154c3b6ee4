/*
 * Shows and edits the teenager-mode time limits for working days and rest days, both held in
 * minutes. onCreate binds the two rows and fetches the current limits; tapping a row opens an
 * action sheet of 15, 30 or 40 minutes. A choice sets the matching field and saveTimeLock at once
 * posts both fields. Both requests copy the limits they get back into the fields and send handler
 * message 0, which handleMessage turns into the two labels.
 */
package com.eldenor.semiknow.core.mine.setting.teenager;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.ToastUtils;
import com.eldenor.semiknow.view.TopBar;

import app.dialog.ActionSheet;
import app.dialog.LoadingManager;
import app.endpoints.ServerUrls;
import app.http.BaseCallback;
import app.http.RequestHelper;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TeenagerTimeLockActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Labels for the working-day and rest-day limits, redrawn only from handleMessage.
     */
    private AppCompatTextView workingDayView, restDayView;

    /**
     * Both limits start at 40 minutes, and 40 is also the fallback when a response omits a key.
     */
    private int workingDay = 40;
    private int restDay = 40;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teenager_time_lock);
        edgeToEdge();
        initTimeItems();
        loadTimeLock();
    }

    public void edgeToEdge() {
        TopBar topBar = findViewById(R.id.topBar_lock_time_teenager);
        topBar.setLeftArrowListener(this);
        applyInsetsToTopBarAssist(R.id.edgeToEdge_lock_time_teenager, topBar, false);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Message 0 is sent by both requests after they store server values; both labels are
        // rewritten together, so 30 shows as "30分钟".
        if (msg.what == 0) {
            workingDayView.setText(String.format(Locale.getDefault(), "%d分钟", workingDay));
            restDayView.setText(String.format(Locale.getDefault(), "%d分钟", restDay));
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.timeItem1_lock_time_teenager) {
            showDurationPicker(1);
        } else if (id == R.id.timeItem2_lock_time_teenager) {
            showDurationPicker(2);
        }
    }

    private void initTimeItems() {
        LinearLayout item1 = findViewById(R.id.timeItem1_lock_time_teenager);
        LinearLayout item2 = findViewById(R.id.timeItem2_lock_time_teenager);
        workingDayView = findViewById(R.id.time1_lock_time_teenager);
        restDayView = findViewById(R.id.time2_lock_time_teenager);

        item1.setOnClickListener(this);
        item2.setOnClickListener(this);
    }

    private void loadTimeLock() {
        // The loading indicator stays up until onFinish dismisses it.
        LoadingManager.show(this, null);
        RequestHelper.CallbackHolder callbackHolder = new RequestHelper.CallbackHolder();
        Map<String, Object> paramMap = new HashMap<>();
        // Sent with no parameters; a non-200 code or missing content leaves the 40-minute defaults
        // and the labels unchanged.
        RequestHelper.post(this, callbackHolder, paramMap, ServerUrls.teenagerGetUserTimeLockUrl, "CXC_TeenagerTimeLock");
        callbackHolder.callback = new BaseCallback() {
            @Override
            public void onFinish() {
                LoadingManager.dismiss();
            }

            @Override
            public void onSuccess(String contentBody) {
                try {
                    JSONObject json = new JSONObject(contentBody);
                    int code = json.optInt("code");
                    if (code == 200) {
                        JSONObject content = json.optJSONObject("content");
                        if (content != null) {
                            // Missing keys fall back to 40, so a content object without them shows
                            // 40 for both limits.
                            workingDay = content.optInt("workingDay", 40);
                            restDay = content.optInt("restDay", 40);
                            handler.sendEmptyMessage(0);
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.e("CXC_TeenagerTimeLock", "JSONException: " + e.getMessage());
                }
            }
        };
    }

    public final void saveTimeLock() {
        LoadingManager.show(this, null);
        RequestHelper.CallbackHolder callbackHolder = new RequestHelper.CallbackHolder();
        Map<String, Object> paramMap = new HashMap<>();
        // Both limits are sent each time even though a picker choice changes only one, so the
        // unchanged one is resent with its current value.
        paramMap.put("workingDay", workingDay);
        paramMap.put("restDay", restDay);
        RequestHelper.post(this, callbackHolder, paramMap, ServerUrls.teenagerAlterUserTimeLockUrl, "CXC_TeenagerTimeLock");
        callbackHolder.callback = new BaseCallback() {
            @Override
            public void onFinish() {
                LoadingManager.dismiss();
            }

            @Override
            public void onSuccess(String contentBody) {
                try {
                    JSONObject json = new JSONObject(contentBody);
                    int code = json.optInt("code");
                    String message = json.optString("message");
                    // On 200 the returned limits overwrite the local ones before redrawing;
                    // otherwise the server message is toasted and the labels are not redrawn, even
                    // though the picked value is already stored in the field.
                    if (code == 200) {
                        JSONObject content = json.optJSONObject("content");
                        if (content != null) {
                            workingDay = content.optInt("workingDay", 40);
                            restDay = content.optInt("restDay", 40);
                            handler.sendEmptyMessage(0);
                        }
                    } else {
                        ToastUtils.shortMessage(TeenagerTimeLockActivity.this, message, false);
                    }
                } catch (JSONException e) {
                    LogUtils.e("CXC_TeenagerTimeLock", "JSONException: " + e.getMessage());
                }
            }
        };
    }

    // type 1 sets the working-day limit, type 2 the rest-day limit.
    public final void showDurationPicker(int type) {
        // Each of the three entries stores its minutes in the field that `type` selects and then
        // saves; a type other than 1 or 2 changes neither field but still triggers a save.
        ActionSheet actionSheet = new ActionSheet(this).build();
        ActionSheet.ItemColor blackColor = ActionSheet.ItemColor.black;
        ActionSheet.ItemColor warnColor = ActionSheet.ItemColor.warn;
        actionSheet.addItem("15分钟", blackColor, position -> {
            if (type == 1) {
                workingDay = 15;
            } else if (type == 2) {
                restDay = 15;
            }
            saveTimeLock();
        }).addItem("30分钟", blackColor, position -> {
            if (type == 1) {
                workingDay = 30;
            } else if (type == 2) {
                restDay = 30;
            }
            saveTimeLock();
        }).addItem("40分钟", warnColor, position -> {
            if (type == 1) {
                workingDay = 40;
            } else if (type == 2) {
                restDay = 40;
            }
            saveTimeLock();
        }).show();
    }

}
