/*
 * Lets a circle manager add a new invite code, or change the expiry date and use count of an
 * existing one, and sends the result to the server. onCreate reads the circle, code, expiry, count
 * and mode from the launching intent. initViews wires the listeners and queues message 0, and
 * handleMessage then shapes the screen for add or edit mode and converts the passed expiry to the
 * dash form kept in time. The dice, date picker and clear icon change inviteEdit and time.
 * Confirm, or the save choice on exit, calls saveInvite, whose success posts message 1 to return a
 * refresh flag to the caller.
 */
package com.eldenor.semiknow.core.circle.manage.join;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.utils.EditTextUtils;
import com.eldenor.semiknow.utils.InviteCodeUtils;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.StringUtils;
import com.eldenor.semiknow.utils.ToastUtils;
import com.eldenor.semiknow.view.FixedLineHeightEditText;
import com.eldenor.semiknow.view.InputFilterMinMax;
import com.eldenor.semiknow.view.PopupCenterConfirmView;
import com.eldenor.semiknow.view.TimePickerPopup;
import com.eldenor.semiknow.view.TopBar;
import com.lxj.xpopup.core.BasePopupView;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import app.endpoints.ServerUrls;
import app.dialog.LoadingManager;
import app.http.BaseCallback;
import app.http.RequestHelper;
import com.lxj.xpopup.XPopup;
import androidx.core.content.ContextCompat;

import org.json.JSONException;
import org.json.JSONObject;

public class CircleManageJoinInviteEditActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Tag passed to RequestHelper.post and used when logging a JSON parse error.
     */
    private final String TAG = "CXC_CircleManageJoinInviteEdit";

    //顶部标题栏
    private TopBar topBar;
    //骰子
    private LinearLayout diceItem;
    //时间选择器
    private LinearLayout calendarItem;
    //清空图标
    private View clearIcon;
    //内容
    private FixedLineHeightEditText inviteEdit, countEdit;
    //选择时间的控件
    private AppCompatTextView calendarContent;
    //确认控件
    private AppCompatButton confirmButton;

    //传递的编辑信息
    //圈子ID
    private int circleId;
    //当前页面模式
    private boolean addMode;
    //邀请码信息
    private String invite, time, originalTime;
    /**
     * number is the starting use count, which confirmExit compares against the edited count to
     * decide whether anything changed. time holds the expiry as unpadded year-month-day, or is
     * empty for none, and originalTime is its value right after edit-mode setup.
     */
    private int number;

    /**
     * Gives the date picker its default date; edit-mode setup and each confirmed pick store the
     * chosen day here and in year, month and day, with month zero-based as Calendar uses it.
     */
    private Calendar calendar;
    private int year, month, day;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_manage_join_invite_edit);
        // Must run before initViews, because it assigns topBar, which the message-0 setup needs to
        // set the title.
        edgeToEdge();

        //圈子ID
        circleId = getIntent().getIntExtra("circleId", 0);
        // invite and time are null when the extras are absent, as in add mode; TextUtils.isEmpty
        // treats null as empty, so the later checks still work.
        invite = getIntent().getStringExtra("invite");
        time = getIntent().getStringExtra("time");
        // Defaults to 100, so add mode, whose caller passes no count, starts with 100 in the
        // field.
        number = getIntent().getIntExtra("number", 100);
        //是否为添加模式
        addMode = getIntent().getBooleanExtra("isAddCode", false);

        initViews();
    }


    private void initViews() {
        inviteEdit = findViewById(R.id.inviteEdit_edit_invite_join_manage_circle);
        diceItem = findViewById(R.id.diceItem_edit_invite_join_manage_circle);
        calendarItem = findViewById(R.id.calendarItem_edit_invite_join_manage_circle);
        calendarContent = findViewById(R.id.calendarContent_edit_invite_join_manage_circle);
        clearIcon = findViewById(R.id.clearIcon_edit_invite_join_manage_circle);
        countEdit = findViewById(R.id.countEdit_edit_invite_join_manage_circle);
        confirmButton = findViewById(R.id.confirm_edit_invite_join_manage_circle);

        //设置点击监听器
        diceItem.setOnClickListener(this);
        calendarItem.setOnClickListener(this);
        clearIcon.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        // Created before message 0 is queued so that edit-mode setup can load the passed expiry
        // into it.
        calendar = Calendar.getInstance();

        //返回监听
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                confirmExit();
            }
        };
        // Bound to this activity's lifecycle, so system back goes through confirmExit just like
        // the top bar's left button.
        getOnBackPressedDispatcher().addCallback(this, callback);

        // The mode-specific setup in handleMessage case 0 relies on every view bound above and on
        // calendar already existing.
        handler.sendEmptyMessage(0);
    }

    /**
     * 确认退出
     */
    private void confirmExit() {
        String countContent = EditTextUtils.getEditString(countEdit);
        // An empty count field counts as 0, so clearing the field in add mode differs from the
        // starting 100 and brings up the prompt.
        if (StringUtils.isNullOrTrimEmpty(countContent)) {
            countContent = "0";
        }
        int count = Integer.parseInt(countContent);
        if (addMode) {
            // Add mode closes without asking only when no expiry is set, the code field is empty
            // and the count still equals the starting value; any other state asks whether to
            // discard or keep editing.
            if (TextUtils.isEmpty(time) && EditTextUtils.isEditEmpty(inviteEdit) && count == number) {
                finish();
            } else {
                new XPopup.Builder(this)
                        .asCustom(new PopupCenterConfirmView(this, "提示", "退出后，编辑的内容将不会保存。")
                                .addStartItemClickListener("不保存", view -> {
                                    view.dismiss();
                                    finish();
                                }).addEndItemClickListener("返回编辑", BasePopupView::dismiss))
                        .show();
            }
        } else {
            // Edit mode compares only expiry and count, since the code field is disabled;
            // TextUtils.equals treats two nulls as equal. A count changed from 100 to 50 brings up
            // the save prompt.
            if (TextUtils.equals(time, originalTime) && count == number) {
                finish();
            } else {
                new XPopup.Builder(this)
                        .asCustom(new PopupCenterConfirmView(this, "提示", "你已更改邀请码信息，是否保存？")
                                .addStartItemClickListener("不保存", view -> {
                                    view.dismiss();
                                    finish();
                                }).addEndItemClickListener("保存", view -> {
                                    view.dismiss();
                                    // Saves with the code from the intent plus the current expiry
                                    // and parsed count, sharing the request and success path of
                                    // the confirm button.
                                    saveInvite(invite, count);
                                }))
                        .show();
            }
        }
    }

    /**
     * 更新时间文本
     */
    private void updateDateText() {
        // No expiry shows a grey placeholder and hides the clear icon; otherwise the date shows in
        // dark text with the clear icon visible.
        if (TextUtils.isEmpty(time)) {
            calendarContent.setTextColor(ContextCompat.getColor(this, R.color.fontColor_black3));
            calendarContent.setText("日期选择器");
            clearIcon.setVisibility(View.GONE);
        } else {
            calendarContent.setTextColor(ContextCompat.getColor(this, R.color.fontColor_black1));
            calendarContent.setText(time);
            clearIcon.setVisibility(View.VISIBLE);
        }
    }

    //沉浸效果
    public void edgeToEdge() {
        topBar = findViewById(R.id.topBar_edit_invite_join_manage_circle);
        topBar.setLeftCustomListener(view -> confirmExit());
        applyInsetsToTopBarAssist(R.id.edgeToEdge_edit_invite_join_manage_circle, topBar, true);
    }

    //常规消息处理
    @Override
    public boolean handleMessage(@NonNull Message msg) {
        switch (msg.what) {
            case 0:
                // Bounds the count field through InputFilterMinMax with limits 0 and 100000.
                countEdit.setFilters(new InputFilter[]{new InputFilterMinMax(0, 100000)});
                if (addMode) { //添加记录
                    topBar.setTitleContent("添加邀请码");
                    inviteEdit.setEnabled(true);
                    countEdit.setText(String.valueOf(number));
                    diceItem.setVisibility(View.VISIBLE);
                    confirmButton.setText("确认添加");
                } else { //编辑记录
                    topBar.setTitleContent("编辑邀请码");
                    inviteEdit.setEnabled(false);
                    inviteEdit.setText(invite);
                    inviteEdit.setTextColor(ContextCompat.getColor(this, R.color.fontColor_black3));
                    countEdit.setText(String.valueOf(number));
                    diceItem.setVisibility(View.INVISIBLE);
                    confirmButton.setText("保存更改");
                    // The passed expiry is expected as three slash-separated numbers. A month part
                    // of 03 becomes index 2 for Calendar and is written back as 3, so time
                    // switches to the unpadded dash form the picker also produces. Any other shape
                    // is kept as passed.
                    if (!TextUtils.isEmpty(time)) {
                        String[] parts = time.split("/");
                        if (parts.length == 3) {
                            year = Integer.parseInt(parts[0]);
                            month = Integer.parseInt(parts[1]) - 1;
                            day = Integer.parseInt(parts[2]);
                            calendar.set(year, month, day);
                            time = String.format("%s-%s-%s", year, month + 1, day);
                        }
                    }
                    // Taken after the conversion, so an unchanged expiry compares equal in
                    // confirmExit.
                    originalTime = time;
                }
                updateDateText();
                break;
            case 1:
                if (addMode) {
                    ToastUtils.shortMessage(this, "添加成功", true);
                } else {
                    ToastUtils.shortMessage(this, "编辑成功", true);
                }
                finishWithRefresh();
                break;
            default:
                break;
        }
        return false;
    }

    private void finishWithRefresh() {
        Intent intent = new Intent();
        intent.putExtra("isRefresh",true);
        // Result code 1 with isRefresh true is exactly what the list screen checks before
        // reloading.
        setResult(1,intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.diceItem_edit_invite_join_manage_circle) {
            String random = InviteCodeUtils.generateRandomString();
            inviteEdit.setText(random);
            if (inviteEdit.hasFocus()) {
                // Moves the cursor to the end of the new code only when the field has focus.
                inviteEdit.setSelection(random.length());
            }
        } else if (v.getId() == R.id.calendarItem_edit_invite_join_manage_circle) {
            // The picker opens at calendar's date, which is today unless an expiry was loaded or
            // picked earlier.
            new XPopup.Builder(this)
                    .asCustom(new TimePickerPopup(this)
                            .setDefaultDate(calendar)
                            .setDefaultDateRange(false)
                            .setCyclic(true)
                            .setTimePickerListener(new TimePickerPopup.TimePickerListener() {
                                @Override
                                public void onTimeChanged(Date timestamp) {
                                }

                                @Override
                                public void onTimeConfirm(Date timestamp, View v) {
                                    calendar.setTime(timestamp);
                                    year = calendar.get(Calendar.YEAR);
                                    // Calendar.MONTH is zero-based, so picking the third month
                                    // yields 2 here and the text gets month + 1, which is 3.
                                    month = calendar.get(Calendar.MONTH);
                                    day = calendar.get(Calendar.DAY_OF_MONTH);
                                    time = String.format("%s-%s-%s", year, month + 1, day);
                                    updateDateText();
                                }

                                @Override
                                public void onCancel() {
                                }
                            }))
                    .show();
        } else if (v.getId() == R.id.clearIcon_edit_invite_join_manage_circle) { //清空
            // An empty expiry makes saveInvite leave out the expire field.
            time = "";
            updateDateText();
        } else if (v.getId() == R.id.confirm_edit_invite_join_manage_circle) { //确定
            //邀请码
            String codeStr = EditTextUtils.getEditString(inviteEdit);
            // A code of only whitespace is rejected before any request is made.
            if (StringUtils.isNullOrTrimEmpty(codeStr)) {
                ToastUtils.shortMessage(this, "邀请码不能为空", false);
                return;
            }
            //次数
            String countContent = EditTextUtils.getEditString(countEdit);
            if (StringUtils.isNullOrTrimEmpty(countContent)) {
                countContent = "0";
            }
            // An empty count field is sent as 0.
            int count = Integer.parseInt(countContent);
            //保存编辑（传递编辑中的邀请码、次数）
            saveInvite(codeStr, count);
        }
    }

    /**
     * 保存编辑
     */
    private void saveInvite(String codeStr, int count) {
        // The loading dialog stays up until onFinish dismisses it.
        LoadingManager.show(this, null);
        RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
        Map<String, Object> map = new HashMap<>();
        map.put("communityId", circleId);
        map.put("code", codeStr);
        // The dashes are turned back into slashes, the form the list supplies; when no expiry is
        // set, expire is left out of the map.
        if (!TextUtils.isEmpty(time)) {
            map.put("expire", time.replace("-", "/"));
        }
        map.put("times", count);
        // The same add endpoint is used in both add and edit mode.
        RequestHelper.post(this, holder, map, ServerUrls.managerChannelInvitationCodeAddUrl, TAG);
        holder.callback = new BaseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.optInt("code");
                    String message = jsonObject.optString("message");
                    // Only code 200 counts as success; message 1 then shows a toast and returns
                    // the refresh result. Any other code shows the server's message and keeps the
                    // screen open for another try.
                    if (code == 200) {
                        handler.sendEmptyMessage(1);
                    } else {
                        ToastUtils.shortMessage(CircleManageJoinInviteEditActivity.this, message, false);
                    }
                } catch (JSONException e) {
                    // A malformed response is only logged, and the screen stays open.
                    LogUtils.e(TAG, "JSONException: " + e.getMessage());
                }
            }

            @Override
            public void onFinish() {
                LoadingManager.dismiss();
            }
        };
    }

}
