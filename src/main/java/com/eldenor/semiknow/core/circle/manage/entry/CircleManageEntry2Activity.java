/*
 * Shows one managed circle's details and routes to its edit, application, join-method and
 * topic-channel screens. Each onResume calls loadDetails, which posts the circle id and stores the
 * returned fields. Message 0 then lets handleMessage fill the views and attach the topic
 * listeners. The topic switch is saved through saveTopicEnabled, and turning it off first asks for
 * confirmation in a popup. updateTopicSwitch is the one place that moves the switch from code; it
 * raises updatingSwitch so onCheckedChanged does not treat those moves as user input.
 */
package com.eldenor.semiknow.core.circle.manage.entry;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.bumptech.glide.Glide;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.core.circle.manage.apply.CircleManageApplyActivity;
import com.eldenor.semiknow.core.circle.manage.channel.CircleManageChannelListActivity;
import com.eldenor.semiknow.core.circle.manage.edit.CircleManageInfoEditActivity;
import com.eldenor.semiknow.core.circle.manage.join.CircleManageJoinActivity;
import com.eldenor.semiknow.utils.GlideOptionsUtils;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.view.PopupCenterConfirmView;
import com.eldenor.semiknow.view.SwitchCompatMinWidth;
import com.eldenor.semiknow.view.TopBar;

import app.endpoints.ServerUrls;
import com.lzy.okgo.OkGo;
import app.http.BaseCallback;
import app.http.RequestHelper;
import com.lxj.xpopup.XPopup;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CircleManageEntry2Activity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    public AppCompatImageView avatarView;
    public AppCompatTextView titleText;
    public AppCompatTextView circleNameText;
    public AppCompatTextView schoolNameText;
    public AppCompatTextView describeText;
    public AppCompatTextView remindText;
    public Space hideSpace;
    public LinearLayout circleNameItem;
    public LinearLayout schoolNameItem;
    public SwitchCompatMinWidth channelSwitch;
    public AppCompatTextView channelItem;

    /**
     * Filled from the details response. org.json's optString yields "" for a missing key, which
     * handleMessage treats as absent.
     */
    public String communityName;
    public String schoolName;
    public String avatarUrl;
    public String description;
    /**
     * Last value the server confirmed, where 1 means topics are enabled; saveTopicEnabled falls
     * back to it when a save fails.
     */
    public int topicEnabled = 0;

    /**
     * 0 if the intent has no "circleId"; passed on to every screen opened from here.
     */
    public int circleId;
    /**
     * Badge count; the badge is visible only when this is above 0.
     */
    public int unreadCount = 0;
    // Set while the switch is changed from code so onCheckedChanged ignores it
    public boolean updatingSwitch = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_manage_entry2);

        edgeToEdge();
        circleId = getIntent().getIntExtra("circleId", 0);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloading on every resume makes changes saved in CircleManageInfoEditActivity appear
        // when the user comes back.
        loadDetails();
    }

    private void loadDetails() {
        // Cancels OkGo requests tagged with this activity before a new request starts;
        // saveTopicEnabled does the same.
        OkGo.getInstance().cancelTag(this);
        RequestHelper.CallbackHolder callbackHolder = new RequestHelper.CallbackHolder();

        Map<String, Object> params = new HashMap<>();
        params.put("communityId", circleId);
        RequestHelper.post(this, callbackHolder, params, ServerUrls.managerBaseInfoUrl, "CXC_CircleManageEntry2");

        callbackHolder.callback = new BaseCallback() {
            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(@NonNull String responseBody) {
                try {
                    JSONObject rootObject = new JSONObject(responseBody);
                    int resultCode = rootObject.optInt("code");

                    if (resultCode == 200) {
                        JSONObject contentObject = rootObject.optJSONObject("content");
                        if (contentObject != null) {
                            communityName = contentObject.optString("communityName");
                            schoolName = contentObject.optString("schoolName");
                            avatarUrl = contentObject.optString("communityAvatar");
                            description = contentObject.optString("description");
                            topicEnabled = contentObject.optInt("isEnableTopic");
                            unreadCount = contentObject.optInt("unreadCount");
                            // Only a 200 code with a "content" object updates the screen; anything
                            // else leaves the previous values shown.
                            handler.sendEmptyMessage(0);
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.e("CXC_CircleManageEntry2", "JSONException: " + e.getMessage());
                }
            }
        };
    }

    private void initViews() {
        avatarView = findViewById(R.id.image_entry2_manage_circle);
        titleText = findViewById(R.id.title_entry2_manage_circle);
        remindText = findViewById(R.id.remindText_entry2_manage_circle);

        circleNameItem = findViewById(R.id.circleNameItem_entry2_manage_circle);
        circleNameText = findViewById(R.id.circleName_entry2_manage_circle);
        schoolNameItem = findViewById(R.id.schoolNameItem_entry2_manage_circle);
        schoolNameText = findViewById(R.id.schoolName_entry2_manage_circle);

        LinearLayout describeItem = findViewById(R.id.describeItem_entry2_manage_circle);
        describeText = findViewById(R.id.describe_entry2_manage_circle);

        LinearLayout applyItem = findViewById(R.id.applyItem_entry2_manage_circle);
        LinearLayout methodItem = findViewById(R.id.methodItem_entry2_manage_circle);

        hideSpace = findViewById(R.id.spaceHide_entry2_manage_circle);
        channelItem = findViewById(R.id.channelItem_entry2_manage_circle);

        channelSwitch = findViewById(R.id.channelSwitch_entry2_manage_circle);

        circleNameItem.setOnClickListener(this);
        describeItem.setOnClickListener(this);
        applyItem.setOnClickListener(this);
        methodItem.setOnClickListener(this);
    }

    public void edgeToEdge() {
        TopBar topBar = findViewById(R.id.topBar_entry2_manage_circle);
        topBar.setLeftArrowListener(this);

        applyInsetsToTopBarAssist(R.id.edgeToEdge_entry2_manage_circle, topBar,false);
    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        switch (msg.what) {
            case 0:
                if (unreadCount > 0) {
                    remindText.setVisibility(View.VISIBLE);
                    remindText.setText(String.valueOf(unreadCount));
                } else {
                    remindText.setVisibility(View.INVISIBLE);
                }
                // An empty URL keeps whatever image the view already has. Empty name and
                // description below likewise keep the old text.
                if (!TextUtils.isEmpty(avatarUrl)) {
                    Glide.with(getApplicationContext())
                            .load(avatarUrl)
                            .apply(GlideOptionsUtils.CircleImageOptions())
                            .into(avatarView);
                }
                if (!TextUtils.isEmpty(communityName)) {
                    titleText.setText(communityName);
                    circleNameText.setText(communityName);
                }
                // Without a school, the school row is removed, the spacer is shown and the name
                // row takes the top-rounded background. With a school, the name row uses the
                // middle background so the two rows join.
                if (TextUtils.isEmpty(schoolName)) {
                    schoolNameItem.setVisibility(View.GONE);
                    hideSpace.setVisibility(View.VISIBLE);
                    circleNameItem.setBackgroundResource(R.drawable.bg_generic_item_top);
                } else {
                    schoolNameItem.setVisibility(View.VISIBLE);
                    hideSpace.setVisibility(View.GONE);
                    circleNameItem.setBackgroundResource(R.drawable.bg_generic_item_center);
                    schoolNameText.setText(schoolName);
                }
                if (!TextUtils.isEmpty(description)) {
                    describeText.setText(description);
                }
                // The first time, the switch is set before its listener is attached here, so the
                // initial sync cannot trigger a save. On later resumes the listener is already
                // attached, and updatingSwitch guards the call instead.
                updateTopicSwitch(topicEnabled == 1);
                channelItem.setOnClickListener(this);
                channelSwitch.setOnCheckedChangeListener(this);
                break;
        }
        return false;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Ignores changes made by updateTopicSwitch; without this, syncing or reverting the switch
        // would send another save or open the popup again.
        if (updatingSwitch) {
            return;
        }
        int id = buttonView.getId();
        if (id == R.id.channelSwitch_entry2_manage_circle) {
            // Turning the switch on saves at once; turning it off waits for confirmation.
            if (isChecked) {
                saveTopicEnabled(1);
            } else {
                new XPopup.Builder(this).asCustom(new PopupCenterConfirmView(this, "提示", "关闭专题功能后，圈子内不再展示专题，已有专题不会消失。确定关闭专题功能吗？")
                        .addStartItemClickListener("确认关闭", view -> {
                            view.dismiss();
                            saveTopicEnabled(0);
                        }).addEndItemClickListener("再想想", view -> {
                            view.dismiss();
                            updateTopicSwitch(true);
                        })).show();
            }
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // The name and description rows open the same edit screen, passing the current value as
        // "content" and isName to pick the mode.
        if (viewId == R.id.circleNameItem_entry2_manage_circle) {
            Intent intent = new Intent(this, CircleManageInfoEditActivity.class);
            intent.putExtra("circleId", circleId);
            intent.putExtra("content", communityName);
            intent.putExtra("isName", true);
            startActivity(intent);
        } else if (viewId == R.id.describeItem_entry2_manage_circle) {
            Intent intent = new Intent(this, CircleManageInfoEditActivity.class);
            intent.putExtra("circleId", circleId);
            intent.putExtra("content", description);
            intent.putExtra("isName", false);
            startActivity(intent);
        } else if (viewId == R.id.applyItem_entry2_manage_circle) {
            Intent intent = new Intent(this, CircleManageApplyActivity.class);
            intent.putExtra("circleId", circleId);
            startActivity(intent);
        } else if (viewId == R.id.methodItem_entry2_manage_circle) {
            Intent intent = new Intent(this, CircleManageJoinActivity.class);
            intent.putExtra("circleId", circleId);
            startActivity(intent);
        } else if (viewId == R.id.channelItem_entry2_manage_circle) {
            Intent intent = new Intent(this, CircleManageChannelListActivity.class);
            intent.putExtra("circleId", circleId);
            startActivity(intent);
        }
    }

    /**
     * Moves the switch and shows or hides the channel row together. setChecked runs only when the
     * state differs, and updatingSwitch stays true throughout so onCheckedChanged returns early.
     */
    public final void updateTopicSwitch(boolean enabled) {
        updatingSwitch = true;
        if (enabled) {
            if (!channelSwitch.isChecked()) {
                channelSwitch.setChecked(true);
            }
            channelItem.setVisibility(View.VISIBLE);
        } else {
            if (channelSwitch.isChecked()) {
                channelSwitch.setChecked(false);
            }
            channelItem.setVisibility(View.GONE);
        }
        updatingSwitch = false;
    }

    /**
     * Posts the new isEnableTopic value (1 on, 0 off) to the same alter-info endpoint the edit
     * screen uses.
     */
    public final void saveTopicEnabled(int newValue) {
        OkGo.getInstance().cancelTag(this);
        RequestHelper.CallbackHolder callbackHolder = new RequestHelper.CallbackHolder();

        Map<String, Object> params = new HashMap<>();
        params.put("communityId", circleId);
        params.put("isEnableTopic", newValue);
        RequestHelper.post(this, callbackHolder, params, ServerUrls.managerAlterInfoUrl, "CXC_CircleManageEntry2");

        callbackHolder.callback = new BaseCallback() {
            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(@NonNull String responseBody) {
                try {
                    JSONObject rootObject = new JSONObject(responseBody);
                    int resultCode = rootObject.optInt("code");

                    // Example: topicEnabled is 1, the user switches off and confirms. Code 200
                    // stores 0 and hides the channel row, while any other code calls
                    // updateTopicSwitch(true), which turns the switch back on.
                    if (resultCode == 200) {
                        topicEnabled = newValue;
                        updateTopicSwitch(newValue == 1);
                    } else {
                        updateTopicSwitch(topicEnabled == 1);
                    }
                } catch (JSONException e) {
                    LogUtils.e("CXC_CircleManageEntry2", "JSONException: " + e.getMessage());
                    // A response that cannot be parsed also reverts to the last confirmed state.
                    updateTopicSwitch(topicEnabled == 1);
                }
            }
        };
    }
}
