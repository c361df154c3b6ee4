/*
 * Shows settings for one group chat whose id arrives in the "toUserImId" extra. onCreate binds
 * views, then loadGroupData posts the id. On a 200 reply carrying content.data it stores the name,
 * identity, push flag and mute flag and sends message 0. handleMessage uses that message to set
 * the switches and choose which rows and which button wording appear. Row taps open related
 * screens with the group id. The quit button confirms, then posts a disband or quit request
 * depending on identity. Switch flips post to the server, and the callbacks resync the switch
 * through applySwitchState while suppressCheckedChange blocks re-entry.
 */
package com.eldenor.semiknow.core.letter.chat.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.AppCompatButton;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.core.letter.chat.setting.history.ChatHistoryActivity;
import com.eldenor.semiknow.core.letter.chat.setting.info.GroupInfoActivity;
import com.eldenor.semiknow.core.letter.chat.setting.manage.GroupManageActivity;
import com.eldenor.semiknow.core.letter.chat.setting.notice.GroupNoticeInfoActivity;
import com.eldenor.semiknow.core.letter.chat.setting.user.GroupUserBaseActivity;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.view.PopupCenterConfirmView;
import com.eldenor.semiknow.view.SwitchCompatMinWidth;
import com.eldenor.semiknow.view.TopBar;
import com.lxj.xpopup.core.BasePopupView;

import app.dialog.LoadingManager;
import app.endpoints.ServerUrls;
import app.http.BaseCallback;
import app.http.RequestHelper;
import app.nav.NavUtils;
import com.lxj.xpopup.XPopup;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群聊管理
 *
 */
public class GroupSettingActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * infoLayout, mutedLayout and manageLayout change visibility with identity; reportLayout is
     * only made visible after loading.
     */
    public LinearLayout infoLayout, mutedLayout, reportLayout, manageLayout;
    public SwitchCompatMinWidth disturbSwitch, mutedSwitch;
    public AppCompatButton quitButton;
    public String groupId, groupName;
    /**
     * These are filled by loadGroupData through optInt, so each is 0 when its key is absent.
     * identity decides between disband and quit and is passed to the notice screen.
     */
    public int pushStatus = 0, mutedStatus = 0, identity;
    /**
     * Popup text chosen in handleMessage by identity; it is null until the group data has loaded.
     */
    public String dialogTitle, dialogMessage;
    /**
     * True only inside applySwitchState, so a setChecked made there does not send another request
     * from onCheckedChanged.
     */
    public boolean suppressCheckedChange = false;
    /**
     * Launches the group info screen and takes back a new group name when that screen returns
     * result code 1 with data.
     */
    public ActivityResultLauncher<Intent> exitAct;

    @Override
    public boolean handleMessage(Message msg) {
        // Only loadGroupData sends message 0, and only after it has filled the fields.
        if (msg.what == 0) {
            // The switches are set from the loaded values before their listeners are attached, so
            // this initial state is not posted back to the server as a user change.
            disturbSwitch.setChecked(pushStatus != 0);
            mutedSwitch.setChecked(mutedStatus != 0);
            disturbSwitch.setOnCheckedChangeListener(this);
            mutedSwitch.setOnCheckedChangeListener(this);
            // Example: identity 0 shows every row with disband wording, and 1 shows every row with
            // quit wording. Any other value, such as 2, hides the info, muted and manage rows and
            // uses quit wording.
            switch (identity) {
                case 1 -> {
                    quitButton.setText("退出该群");
                    infoLayout.setVisibility(View.VISIBLE);
                    mutedLayout.setVisibility(View.VISIBLE);
                    manageLayout.setVisibility(View.VISIBLE);
                    dialogTitle = "提示";
                    dialogMessage = "确定要退出该群吗？";
                }
                case 0 -> {
                    quitButton.setText("解散该群");
                    infoLayout.setVisibility(View.VISIBLE);
                    mutedLayout.setVisibility(View.VISIBLE);
                    manageLayout.setVisibility(View.VISIBLE);
                    dialogTitle = "提示";
                    dialogMessage = "确定要解散该群吗？";
                }
                default -> {
                    quitButton.setText("退出该群");
                    infoLayout.setVisibility(View.GONE);
                    mutedLayout.setVisibility(View.GONE);
                    manageLayout.setVisibility(View.GONE);
                    dialogTitle = "提示";
                    dialogMessage = "确定要退出该群吗？";
                }
            }
            // The report row and quit button are shown for every identity.
            reportLayout.setVisibility(View.VISIBLE);
            quitButton.setVisibility(View.VISIBLE);
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_setting);
        edgeToEdge();
        groupId = getIntent().getStringExtra("toUserImId");
        // Views must be bound before loading, because the message sent by the load callback makes
        // handleMessage write to them.
        initView();
        loadGroupData();
    }

    public void edgeToEdge() {
        TopBar topBar = findViewById(R.id.topBar_group_setting);
        topBar.setLeftArrowListener(this);
        applyInsetsToTopBarAssist(R.id.edgeToEdge_group_setting, topBar, false);
    }

    private void loadGroupData() {
        // The loading indicator is dismissed in the callback's onFinish.
        LoadingManager.show(this, null);
        RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
        Map<String, Object> params = new HashMap<>();
        params.put("groupId", groupId);
        RequestHelper.post(this, holder, params, ServerUrls.chatGroupInfoUrl, "CXC_GroupSetting");
        holder.callback = new BaseCallback() {
            @Override
            public void onFinish() {
                LoadingManager.dismiss();
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject res = new JSONObject(response);
                    // Any other code, a missing content or data object, or a parse error sends no
                    // message and leaves the fields unchanged. In that case the switches get no
                    // listeners and the view setup in handleMessage never runs.
                    if (res.optInt("code") == 200) {
                        JSONObject content = res.optJSONObject("content");
                        if (content != null) {
                            JSONObject data = content.optJSONObject("data");
                            if (data != null) {
                                groupName = data.optString("name");
                                identity = data.optInt("identity");
                                pushStatus = data.optInt("pushStatus");
                                mutedStatus = data.optInt("banSpeak");
                                // The view updates are handed to handleMessage through the
                                // activity's handler rather than done here.
                                handler.sendEmptyMessage(0);
                            }
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.e("CXC_GroupSetting", "JSONException: " + e.getMessage());
                }
            }
        };
    }

    private void initView() {
        LinearLayout userLayout = findViewById(R.id.user_group_setting);
        LinearLayout historyLayout = findViewById(R.id.history_group_setting);
        LinearLayout noticeLayout = findViewById(R.id.notice_group_setting);
        reportLayout = findViewById(R.id.report_group_setting);
        infoLayout = findViewById(R.id.info_group_setting);
        mutedLayout = findViewById(R.id.mutedLin_group_setting);
        manageLayout = findViewById(R.id.manage_group_setting);
        disturbSwitch = findViewById(R.id.disturb_group_setting);
        mutedSwitch = findViewById(R.id.muted_group_setting);
        quitButton = findViewById(R.id.quit_group_setting);
        userLayout.setOnClickListener(this);
        historyLayout.setOnClickListener(this);
        noticeLayout.setOnClickListener(this);
        reportLayout.setOnClickListener(this);
        infoLayout.setOnClickListener(this);
        manageLayout.setOnClickListener(this);
        quitButton.setOnClickListener(this);

        // Registered from onCreate, since the activity result API requires registration before the
        // activity is started.
        exitAct = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            // Only result code 1 with data replaces the cached name; any other result keeps the
            // old one.
            if (result.getResultCode() == 1 && result.getData() != null) {
                groupName = result.getData().getStringExtra("groupName");
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.info_group_setting) {//group info
            // groupName is set only by a successful load or a returned result, so a tap before
            // either does nothing.
            if (TextUtils.isEmpty(groupId) || TextUtils.isEmpty(groupName)) {
                return;
            }
            Intent intent = new Intent(this, GroupInfoActivity.class);
            intent.putExtra("toUserImId", groupId);
            intent.putExtra("toUserName", groupName);
            exitAct.launch(intent);
        } else if (v.getId() == R.id.user_group_setting) {//group user list
            if (TextUtils.isEmpty(groupId)) {
                return;
            }
            Intent intent = new Intent(this, GroupUserBaseActivity.class);
            intent.putExtra("toUserImId", groupId);
            startActivity(intent);
        } else if (v.getId() == R.id.history_group_setting) {//group chat history
            if (TextUtils.isEmpty(groupId)) {
                return;
            }
            Intent intent = new Intent(this, ChatHistoryActivity.class);
            intent.putExtra("toUserImId", groupId);
            intent.putExtra("chatType", 1);
            startActivity(intent);
        } else if (v.getId() == R.id.manage_group_setting) {//group management
            if (TextUtils.isEmpty(groupId)) {
                return;
            }
            Intent intent = new Intent(this, GroupManageActivity.class);
            intent.putExtra("toUserImId", groupId);
            startActivity(intent);
        } else if (v.getId() == R.id.notice_group_setting) {//group notice info
            if (TextUtils.isEmpty(groupId)) {
                return;
            }
            Intent intent = new Intent(this, GroupNoticeInfoActivity.class);
            intent.putExtra("toUserImId", groupId);
            // The loaded identity is sent under the "card" key; before loading it is 0.
            intent.putExtra("card", identity);
            startActivity(intent);
        } else if (v.getId() == R.id.quit_group_setting) {//exit dialog
            // The confirm item posts the request and the cancel item only dismisses the popup.
            new XPopup.Builder(this).asCustom(new PopupCenterConfirmView(this, dialogTitle, dialogMessage).addStartItemClickListener("确定", dialog -> {
                LoadingManager.show(this, null);
                RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
                Map<String, Object> params = new HashMap<>();
                // identity 0 uses the disband endpoint and DisbandGroupCallback, and any other
                // value uses the quit endpoint and QuitGroupCallback. Both callbacks receive the
                // popup so they can close it, and both dismiss the loading indicator in onFinish.
                if (identity == 0) {
                    params.put("groupId", groupId);
                    RequestHelper.post(this, holder, params, ServerUrls.chatDisbandUrl, "CXC_GroupSetting");
                    holder.callback = new DisbandGroupCallback(this, dialog);
                } else {
                    params.put("groupId", groupId);
                    RequestHelper.post(this, holder, params, ServerUrls.chatQuitUrl, "CXC_GroupSetting");
                    holder.callback = new QuitGroupCallback(this, dialog);
                }
            }).addEndItemClickListener("取消", BasePopupView::dismiss)).show();
        } else if (v.getId() == R.id.report_group_setting) {//group report
            // Every "AG" in the group id is removed before the id is passed to the report screen
            // with the constant 4 and null for the other arguments.
            NavUtils.openReport(this, groupId.replace("AG", ""), null, null, null, 4);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton view, boolean isChecked) {
        // This is set while applySwitchState calls setChecked, so a server-confirmed update is not
        // posted again.
        if (suppressCheckedChange) {
            return;
        }

        int id = view.getId();
        if (id == R.id.disturb_group_setting) {
            RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
            Map<String, Object> params = new HashMap<>();
            // Checked sends pushStatus 1 with PushOnCallback, and unchecked sends 0 with
            // PushOffCallback. Those callbacks resync the switch and update the local message
            // store.
            if (isChecked) {
                params.put("groupId", groupId);
                params.put("pushStatus", 1);
                RequestHelper.post(this, holder, params, ServerUrls.chatUpdatePushStatusUrl, "CXC_GroupSetting");
                holder.callback = new PushOnCallback(this);
            } else {
                params.put("groupId", groupId);
                params.put("pushStatus", 0);
                RequestHelper.post(this, holder, params, ServerUrls.chatUpdatePushStatusUrl, "CXC_GroupSetting");
                holder.callback = new PushOffCallback(this);
            }
        } else if (id == R.id.muted_group_setting) {
            RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
            Map<String, Object> params = new HashMap<>();
            // Mute sends the "type" key, 1 when checked and 0 when not. Its callbacks only resync
            // the switch, with no loading indicator and an empty onFinish.
            if (isChecked) {
                params.put("groupId", groupId);
                params.put("type", 1);
                RequestHelper.post(this, holder, params, ServerUrls.chatChangeBanSpeakUrl, "CXC_GroupSetting");
                holder.callback = new BaseCallback() {
                    @Override
                    public void onFinish() {
                    }

                    @Override
                    public void onSuccess(String response) {
                        applySwitchState(mutedSwitch, true);
                    }
                };
            } else {
                params.put("groupId", groupId);
                params.put("type", 0);
                RequestHelper.post(this, holder, params, ServerUrls.chatChangeBanSpeakUrl, "CXC_GroupSetting");
                holder.callback = new BaseCallback() {
                    @Override
                    public void onFinish() {
                    }

                    @Override
                    public void onSuccess(String response) {
                        applySwitchState(mutedSwitch, false);
                    }
                };
            }
        }
    }

    /**
     * Brings a switch to the given state without sending a server request. The flag makes
     * onCheckedChanged return early, and setChecked is skipped when the switch already matches.
     * Example: the user turns disturb on, so the switch is already true, and when success passes
     * true nothing changes.
     */
    void applySwitchState(SwitchCompatMinWidth switchView, boolean checked) {
        suppressCheckedChange = true;
        if (switchView.isChecked() != checked) {
            switchView.setChecked(checked);
        }
        // Cleared again so that later user flips are sent to the server.
        suppressCheckedChange = false;
    }
}
