/*
 * Collects a name, gender and birthday for the current user and posts them to the server before
 * moving on to tag selection. The name comes from a TextWatcher, the gender from two image
 * buttons, and the birthday from a TimePickerPopup. Each name or birthday change calls
 * updateConfirmButton, which enables confirm only when both are set. Confirming sends the fields
 * with UserSession.userId through RequestHelper; a response code of 200 opens AddTagActivity with
 * code 1. Leaving with back needs a second press within two seconds.
 */
package com.eldenor.semiknow.core.login.addinfo;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.utils.KeyboardUtils;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.StringUtils;
import com.eldenor.semiknow.utils.ToastUtils;
import com.eldenor.semiknow.view.FixedLineHeightEditText;
import com.eldenor.semiknow.view.TimePickerPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.XPopup;

import app.dialog.LoadingManager;
import app.endpoints.ServerUrls;
import app.endpoints.UserSession;
import app.http.BaseCallback;
import app.http.RequestHelper;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import com.lxj.xpopup.interfaces.SimpleCallback;

import org.json.JSONException;
import org.json.JSONObject;
import androidx.core.content.ContextCompat;

public class AddInfoActivity extends BaseActivity implements View.OnFocusChangeListener, View.OnClickListener {
    public FixedLineHeightEditText nameEdit;
    public AppCompatImageView boyButton, girlButton, boyRemindIcon, girlRemindIcon;
    public AppCompatTextView ageText;
    public AppCompatButton confirmButton;

    /**
     * name and birthday start empty, which keeps the confirm button disabled until the user fills
     * both.
     */
    public String name = "";
    /**
     * The default matches the boy button's selection and is sent unchanged as the sex parameter.
     */
    public String gender = "男";
    public String birthday = "";

    /**
     * True for two seconds after a first back press; only shouldInterceptBack reads it.
     */
    public boolean confirming;

    /**
     * The picker opens on this calendar and onTimeConfirm writes the picked date back into it, so
     * reopening the picker starts from the last confirmed date.
     */
    public Calendar calendar;
    public int year, month, day;

    @Override
    public boolean shouldInterceptBack() {
        // The first press consumes the back event, shows a toast and opens a 2000 ms window. A
        // second press inside that window returns false so normal back handling runs. After the
        // delayed reset, the next press starts over.
        if (!confirming) {
            confirming = true;
            handler.postDelayed(() -> confirming = false, 2000L);
            ToastUtils.shortMessage(this, "再次点击退出");
            return true;
        }
        return false;
    }

    private void initViews() {
        ConstraintLayout view = findViewById(R.id.edgeToEdge_addinfo);
        nameEdit = findViewById(R.id.nameEdit_addinfo);
        boyButton = findViewById(R.id.boy_addinfo);
        girlButton = findViewById(R.id.girl_addinfo);
        boyRemindIcon = findViewById(R.id.boyRemind_addinfo);
        girlRemindIcon = findViewById(R.id.girlRemind_addinfo);
        ageText = findViewById(R.id.age_addinfo);
        confirmButton = findViewById(R.id.confirm_addinfo);

        // The root layout takes clicks so a tap outside the field clears its focus, which in turn
        // makes onFocusChange hide the keyboard.
        view.setOnClickListener(this);
        nameEdit.setOnFocusChangeListener(this);
        boyButton.setOnClickListener(this);
        girlButton.setOnClickListener(this);
        ageText.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        calendar = Calendar.getInstance();

        nameEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // name mirrors the field's full text after every edit without trimming;
                // updateConfirmButton does the whitespace check.
                name = s.toString();
                updateConfirmButton();
            }
        });

        // Called once here so the button starts in its disabled look while both fields are empty.
        updateConfirmButton();
    }

    public void edgeToEdge() {
        applyInsetsOnly(R.id.edgeToEdge_addinfo, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_add);
        edgeToEdge();
        initViews();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // While focused, the hint is swapped for hint_null. Losing focus restores the name hint
        // and hides the keyboard.
        if (hasFocus) {
            nameEdit.setHint(R.string.hint_null);
            return;
        }
        nameEdit.setHint(R.string.name_addInfo);
        //主动隐藏键盘
        KeyboardUtils.hideKeyboard(this);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.confirm_addinfo) {
            LoadingManager.show(this, null);
            // Turns the display form back into dashes. For month index 2 and day 5, onTimeConfirm
            // stores "Y年3月5日", which becomes "Y-3-5"; months and days are not zero-padded.
            String formattedBirthday = birthday.replace("年", "-")
                    .replace("月", "-")
                    .replace("日", "")
                    .trim();
            final RequestHelper.CallbackHolder callbackHolder = new RequestHelper.CallbackHolder();
            final Map params = new HashMap<>();
            params.put("id", UserSession.userId);
            params.put("userName", name);
            params.put("sex", gender);
            params.put("birthday", formattedBirthday);

            RequestHelper.post(this, callbackHolder, params, ServerUrls.updateBasicUrl, "CXC_AddInfo");
            callbackHolder.callback = new BaseCallback() {
                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        final int code = jsonObject.optInt("code");
                        final String message = jsonObject.optString("message");
                        // Only code 200 moves on, passing code 1 so AddTagActivity later clears
                        // the task and opens ControllerActivity. Any other code toasts the
                        // server's message, and an unparsable body is only logged.
                        if (code == 200) {
                            Intent intent = new Intent(AddInfoActivity.this, AddTagActivity.class);
                            intent.putExtra("code", 1);
                            startActivity(intent);
                            return;
                        }
                        ToastUtils.shortMessage(AddInfoActivity.this, message, false);
                    } catch (JSONException e) {
                        LogUtils.e("CXC_AddInfo", "JSONException: " + e.getMessage());
                    }
                }

                @Override
                public void onFinish() {
                    // Dismisses the loading dialog shown at the start of this click.
                    LoadingManager.dismiss();
                }
            };
        } else if (id == R.id.edgeToEdge_addinfo) {
            // Clearing focus here, and in both gender branches, triggers onFocusChange so the
            // keyboard closes.
            nameEdit.clearFocus();
        } else if (id == R.id.boy_addinfo) {
            nameEdit.clearFocus();
            gender = "男";
            // All four backgrounds are swapped together so only the chosen gender's button and
            // remind icon show the pressed state.
            boyButton.setBackgroundResource(R.drawable.png_add_info_boy_pressed);
            boyRemindIcon.setBackgroundResource(R.drawable.png_generic_item_remind_pressed);
            girlButton.setBackgroundResource(R.drawable.png_add_info_girl_normal);
            girlRemindIcon.setBackgroundResource(R.drawable.png_generic_item_remind_normal);
        } else if (id == R.id.girl_addinfo) {
            nameEdit.clearFocus();
            gender = "女";
            boyButton.setBackgroundResource(R.drawable.png_add_info_boy_normal);
            boyRemindIcon.setBackgroundResource(R.drawable.png_generic_item_remind_normal);
            girlButton.setBackgroundResource(R.drawable.png_add_info_girl_pressed);
            girlRemindIcon.setBackgroundResource(R.drawable.png_generic_item_remind_pressed);
        } else if (id == R.id.age_addinfo) {
            // While the picker is open, the confirm button is hidden and the age text stops taking
            // taps, so a second picker cannot be opened. Both are restored in onTimeConfirm and in
            // the onDismiss override below.
            confirmButton.setAlpha(0.0f);
            ageText.setClickable(false);
            final XPopup.Builder builder = new XPopup.Builder(this);
            final TimePickerPopup timePickerPopup = new TimePickerPopup(this);
            timePickerPopup.setDefaultDate(calendar)
                    .setDefaultDateRange(true)
                    .setCyclic(true)
                    .setTimePickerListener(new TimePickerPopup.TimePickerListener() {
                        @Override
                        public void onTimeConfirm(Date date, View view) {
                            // Calendar.MONTH is zero-based, which is why the text below uses month
                            // + 1.
                            calendar.setTime(date);
                            year = calendar.get(Calendar.YEAR);
                            month = calendar.get(Calendar.MONTH);
                            day = calendar.get(Calendar.DAY_OF_MONTH);
                            confirmButton.setAlpha(1.0f);
                            ageText.setClickable(true);
                            // The age text changes to fontColor_black1 once a real date is shown.
                            ageText.setTextColor(ContextCompat.getColor(AddInfoActivity.this, R.color.fontColor_black1));
                            birthday = String.format("%s年%s月%s日", year, month + 1, day);
                            ageText.setText(birthday);
                            // Re-checked because birthday is now non-empty and may complete the
                            // form.
                            updateConfirmButton();
                        }

                        @Override
                        public void onTimeChanged(Date date) {

                        }

                        @Override
                        public void onCancel() {

                        }
                    });
            // onDismiss restores the button and the age text's clickability as well, covering
            // closes that never reach onTimeConfirm.
            builder.setPopupCallback(new SimpleCallback() {
                        @Override
                        public void onDismiss(BasePopupView popupView) {
                            super.onDismiss(popupView);
                            confirmButton.setAlpha(1.0f);
                            ageText.setClickable(true);
                        }
                    })
                    .asCustom(timePickerPopup)
                    .show();
        }
    }

    public final void updateConfirmButton() {
        // The name must contain a non-whitespace character, while the birthday only has to be
        // non-empty. The disabled state combines setClickable(false) with the grey background.
        if (StringUtils.isNullOrTrimEmpty(name) || TextUtils.isEmpty(birthday)) {
            confirmButton.setClickable(false);
            confirmButton.setBackgroundResource(R.drawable.button_generic_big_none_clicked);
            return;
        }
        confirmButton.setClickable(true);
        confirmButton.setBackgroundResource(R.drawable.button_generic_big);
    }
}
