/*
 * Shows one part-time task's details, either as a live task or as a saved snapshot, chosen by
 * intent extras. onCreate reads the id and the snapshot flag, sets up the top bar and views for
 * that mode, then posts a detail request. That request's callback copies the response into the
 * public fields and sends message 0, and handleMessage fills the views from those fields. In live
 * mode the left button either opens NoticePopup or calls acceptOrder directly, depending on
 * noticeConfirmed. acceptOrder posts a take-order request and, on code 200, sends message 1, which
 * shows a toast and closes the screen.
 */
package com.eldenor.semiknow.core.circle.tools.sideline;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import app.dialog.LoadingManager;
import app.endpoints.ServerUrls;
import app.http.BaseCallback;
import app.http.RequestHelper;
import app.ui.ClickEventTracker;

import com.bumptech.glide.Glide;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.utils.GlideOptionsUtils;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.TimeFormatUtils;
import com.eldenor.semiknow.utils.ToastUtils;
import com.eldenor.semiknow.view.CenteredImageSpan;
import com.eldenor.semiknow.view.TopBar;

import com.lxj.xpopup.XPopup;
import androidx.core.content.ContextCompat;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CircleSidelineInfoActivity extends BaseActivity implements View.OnClickListener {

    private final static String TAG = "CXC_CircleSidelineInfo";
    /**
     * Task id sent as "id" in both the detail request and the take-order request; it is 0 when the
     * intent has no "sidelineId" extra.
     */
    public int sidelineId;
    /**
     * When true the screen is read-only: the top bar gets the snapshot title and no more button,
     * the divider and action buttons are hidden, and the snapshot save time is shown.
     */
    public boolean isSnapshot = false;

    public String avatarUrl, userName;

    /**
     * Created in initViews and passed with releaseTime to TimeFormatUtils to build the publish
     * time label.
     */
    public Calendar startCalendar, endCalendar;
    public String releaseTime, location;


    public String title, description;
    public String taskTime, releaseLocationName;
    /**
     * Read as minutes in handleMessage, so 570 is shown as 9:30.
     */
    public int startTime, endTime;

    /**
     * Shown split at the decimal point across money1View and money2View.
     */
    public double reward;
    /**
     * Selects the tag image drawn before the title; values outside 1 to 5 get no image.
     */
    public int type;
    /**
     * Only displayed in snapshot mode.
     */
    public String timeSnapshot;

    public AppCompatImageView headImageView;
    public AppCompatTextView userNameView, userTimeView;
    public AppCompatTextView timeTaskView, addressTaskView;
    public AppCompatTextView money1View, money2View;
    public AppCompatTextView titleView, contentView;
    public AppCompatTextView timeSnapshotView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_tools_sideline_info);

        // Both extras are read first because edgeToEdge and initViews branch on isSnapshot.
        sidelineId = getIntent().getIntExtra("sidelineId", 0);
        isSnapshot = getIntent().getBooleanExtra("isSnapshot", false);

        edgeToEdge();

        initViews();

        // The request is sent after initViews, so the views already exist when message 0 fills
        // them.
        loadSidelineInfo();
    }

    public void edgeToEdge() {
        TopBar topBar = findViewById(R.id.topBar_info_sideline_circle);
        topBar.setTitleContent(isSnapshot ? "任务快照" : "任务详情");
        topBar.setLeftArrowListener(this);
        if (!isSnapshot) {
            // The more button is added only for a live task, and it only shows a toast.
            topBar.setRightCustomListener(R.drawable.png_generic_more,
                    v -> ToastUtils.shortMessage(this, "更多"));
        }
        applyInsetsToTopBarAssist(R.id.edgeToEdge_info_sideline_circle, topBar, false);
    }

    private void initViews() {

        headImageView = findViewById(R.id.userHead_info_sideline_circle);

        userNameView = findViewById(R.id.userName_info_sideline_circle);
        userTimeView = findViewById(R.id.userTime_info_sideline_circle);

        money1View = findViewById(R.id.money1_info_sideline_circle);
        money2View = findViewById(R.id.money2_info_sideline_circle);

        titleView = findViewById(R.id.title_info_sideline_circle);
        contentView = findViewById(R.id.content_info_sideline_circle);

        timeTaskView = findViewById(R.id.timeTask_info_sideline_circle);
        addressTaskView = findViewById(R.id.addressTask_info_sideline_circle);

        timeSnapshotView = findViewById(R.id.timeSnapshot_info_sideline_circle);

        View divider = findViewById(R.id.divider_info_sideline_circle);
        LinearLayout buttonLayout = findViewById(R.id.buttonItem_info_sideline_circle);

        if (isSnapshot) {
            timeSnapshotView.setVisibility(View.VISIBLE);
            divider.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.GONE);
        } else {
            timeSnapshotView.setVisibility(View.GONE);
            divider.setVisibility(View.VISIBLE);
            buttonLayout.setVisibility(View.VISIBLE);

            // The buttons reach this activity's onClick through ClickEventTracker, and only in
            // live mode, so snapshot mode has no accept path.
            AppCompatTextView buttonLeft = findViewById(R.id.button1_info_sideline_circle);
            AppCompatTextView buttonRight = findViewById(R.id.button2_info_sideline_circle);
            buttonLeft.setOnClickListener(new ClickEventTracker(this));
            buttonRight.setOnClickListener(new ClickEventTracker(this));
        }

        startCalendar = Calendar.getInstance();
        endCalendar = Calendar.getInstance();
    }

    private void loadSidelineInfo() {
        // The holder carries the callback for this request, and its callback field is assigned
        // right after the post call.
        RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
        Map<String, Object> params = new HashMap<>();
        params.put("id", sidelineId);
        RequestHelper.post(this, holder, params,
                ServerUrls.partTimePartyBGetTasksDetailUrl, TAG);

        holder.callback = new BaseCallback() {

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Only code 200 with a non-null content object updates the fields. Any other
                    // code or a missing content object leaves the screen unfilled, and parse
                    // errors are only logged.
                    int code = jsonObject.optInt("code");

                    if (code == 200) {
                        JSONObject data = jsonObject.optJSONObject("content");
                        if (data != null) {
                            // optString and optInt turn absent keys into an empty string or 0, so
                            // missing fields show blank or as 0:00 instead of throwing.
                            avatarUrl = data.optString("avatar");
                            userName = data.optString("username");
                            releaseTime = data.optString("releaseTime");
                            location = data.optString("location");
                            title = data.optString("title");
                            description = data.optString("description");
                            taskTime = data.optString("taskTime");

                            startTime = data.optInt("startTime");
                            endTime = data.optInt("endTime");

                            releaseLocationName = data.optString("releaseLocationName");
                            reward = data.optDouble("reward");
                            type = data.optInt("type");

                            timeSnapshot = data.optString("timeSnapshot");

                            // Message 0 hands off to handleMessage, which writes the parsed fields
                            // into the views.
                            handler.sendEmptyMessage(0);
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.e(TAG, "JSONException: " + e.getMessage());
                }
            }

            @Override
            public void onFinish() {

            }
        };
    }

    /**
     * Back presses and outside taps cannot close the popup, so only its own exit and confirm
     * buttons dismiss it.
     */
    private void showNoticePopup() {
        new XPopup.Builder(this)
                .dismissOnBackPressed(false).dismissOnTouchOutside(false)
                .asCustom(new NoticePopup(this, this)).show();
    }

    /**
     * Message 0 fills the views from the fields set by the detail callback, and message 1 follows
     * a successful take-order. Every message returns false.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0: {
                userNameView.setText(userName);

                // When a location is present, it is appended after a middle dot, as in "label ·
                // location".
                String timeState = TimeFormatUtils.getInstance().getTimeStateNew2(startCalendar, endCalendar, releaseTime);
                if (TextUtils.isEmpty(location)) {
                    userTimeView.setText(timeState);
                } else {
                    userTimeView.setText(String.format("%s · %s", timeState, location));
                }

                // The avatar loads only for a non-empty URL; otherwise the image view is left
                // untouched.
                if (!TextUtils.isEmpty(avatarUrl)) {
                    Glide.with(getApplicationContext())
                            .load(avatarUrl)
                            .apply(GlideOptionsUtils.CircleImageOptions())
                            .into(headImageView);
                }

                // Builds the date followed by two spaces and the start-end range; for example,
                // startTime 570 and endTime 1080 give 9:30 - 18:00.
                String taskTimeStr = formatDate(taskTime);
                String startTimeStr = String.format(Locale.getDefault(), "%d:%02d", startTime / 60, startTime % 60);
                String endTimeStr = String.format(Locale.getDefault(), "%d:%02d", endTime / 60, endTime % 60);
                timeTaskView.setText(String.format("%s  %s - %s", taskTimeStr, startTimeStr, endTimeStr));

                addressTaskView.setText(releaseLocationName);

                // The decimal part is only shown when it is not all zeros
                String rewardString = String.valueOf(reward);
                // For example, 12.5 becomes "12.5", which splits into "12" and "5" and shows as 12
                // and .5; 30.0 gives a decimal part of "0", so money2View is hidden.
                String[] parts = rewardString.split("\\.");
                String mainPart = parts[0];
                String decimalPart = parts.length > 1 ? parts[1] : "0";
                money1View.setText(mainPart);

                if (decimalPart.equals("0") || decimalPart.matches("0+")) {
                    money2View.setVisibility(View.GONE);
                } else {
                    money2View.setVisibility(View.VISIBLE);
                    money2View.setText(String.format(".%s", decimalPart));
                }

                // The title starts with two spaces because the span covers only index 0, replacing
                // the first space with the tag image while the second keeps a gap before the text.
                // Types 3, 4 and 5 share the third tag image; other types leave both spaces as
                // plain text.
                SpannableString spannableString = new SpannableString("  " + title);
                Drawable drawableType;
                switch (type) {
                    case 1:
                        drawableType = ContextCompat.getDrawable(this, R.drawable.png_circle_sideline_hall_tag1);
                        spannableString.setSpan(new CenteredImageSpan(drawableType), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        break;
                    case 2:
                        drawableType = ContextCompat.getDrawable(this, R.drawable.png_circle_sideline_hall_tag2);
                        spannableString.setSpan(new CenteredImageSpan(drawableType), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        break;
                    case 3:
                        drawableType = ContextCompat.getDrawable(this, R.drawable.png_circle_sideline_hall_tag3);
                        spannableString.setSpan(new CenteredImageSpan(drawableType), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        break;
                    case 4:
                        drawableType = ContextCompat.getDrawable(this, R.drawable.png_circle_sideline_hall_tag3);
                        spannableString.setSpan(new CenteredImageSpan(drawableType), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        break;
                    case 5:
                        drawableType = ContextCompat.getDrawable(this, R.drawable.png_circle_sideline_hall_tag3);
                        spannableString.setSpan(new CenteredImageSpan(drawableType), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        break;
                    default:
                        break;
                }
                titleView.setText(spannableString);
                contentView.setText(description);

                // In live mode timeSnapshotView is gone, so its text is set only for snapshots.
                if (isSnapshot) {
                    timeSnapshotView.setText(String.format("任务快照保存于 %s", timeSnapshot));
                }
            }
            break;
            // Sent by acceptOrder's callback on code 200; the screen is closed after the success
            // toast.
            case 1: {
                ToastUtils.shortMessage(this, "接单成功", true);
                finish();
            }
            break;
            default:
                break;
        }
        return false;
    }

    /**
     * Rewrites dash-separated dates with Chinese unit markers: three parts a-b-c become a年b月c日,
     * and two parts a-b become a月b日. Null or empty input gives an empty string. Any other shape,
     * including one part or more than three, comes back trimmed but otherwise unchanged.
     */
    public final String formatDate(String dateStr) {
        if (dateStr == null || dateStr.isEmpty()) {
            return "";
        }

        String formattedDate = dateStr.trim();

        try {
            if (formattedDate.contains("-")) {
                String[] parts = formattedDate.split("-");
                if (parts.length == 3) {
                    return parts[0] + "年" + parts[1] + "月" + parts[2] + "日";
                } else if (parts.length == 2) {
                    return parts[0] + "月" + parts[1] + "日";
                }
            }
        } catch (Exception ignored) {
        }

        return formattedDate;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // While noticeConfirmed is true, the left button opens the notice popup. Once the popup's
        // scroll has set the flag to false, the button calls acceptOrder directly. The right
        // button only shows a toast.
        if (id == R.id.button1_info_sideline_circle) {
            if (noticeConfirmed) {
                showNoticePopup();
            } else {
                acceptOrder();
            }
        } else if (id == R.id.button2_info_sideline_circle) {
            ToastUtils.shortMessage(this, "聊一聊");
        }
    }

    /**
     * Shows the loading dialog and posts the task id to the take-order endpoint. On code 200 it
     * sends message 1; any other code shows the server's message as a toast. NoticePopup's confirm
     * button also calls this.
     */
    public final void acceptOrder() {
        LoadingManager.show(this, null);

        RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
        Map<String, Object> params = new HashMap<>();
        params.put("id", sidelineId);
        RequestHelper.post(this, holder, params,
                ServerUrls.partTimeTakeOrderUrl, TAG);

        holder.callback = new BaseCallback() {

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.optInt("code");
                    String message = jsonObject.optString("message");

                    if (code == 200) {
                        handler.sendEmptyMessage(1);
                    } else {
                        ToastUtils.shortMessage(CircleSidelineInfoActivity.this, message, false);
                    }
                } catch (JSONException e) {
                    LogUtils.e(TAG, "JSONException: " + e.getMessage());
                }
            }

            @Override
            public void onFinish() {
                // Closes the loading dialog opened at the start of acceptOrder.
                LoadingManager.dismiss();
            }
        };
    }

    // Stays true until the notice popup has been scrolled to its end
    public boolean noticeConfirmed = true;

}
