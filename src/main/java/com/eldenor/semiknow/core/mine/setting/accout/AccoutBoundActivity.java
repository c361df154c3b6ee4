/*
 * Runs the screen for moving the account to a new phone number. Each edit of the phone or code
 * field stores the text and recomputes which of two confirm buttons is visible. Tapping the send
 * view posts the phone number and, on a 200 reply, starts a 60-second countdown thread that sends
 * each tick as message 0 to handleMessage. Confirming needs the agreement box ticked and opens a
 * dialog whose accept button posts the code with an UnbindCallback. On success that callback sends
 * message 1, which clears preferences and restarts at the login screen.
 */
package com.eldenor.semiknow.core.mine.setting.accout;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;

import app.dialog.LoadingManager;
import app.http.BaseCallback;
import app.http.RequestHelper;
import app.endpoints.ServerUrls;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.core.login.register.LoginPhoneActivity;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.PhoneNumberUtils;
import com.eldenor.semiknow.utils.SharedPreferenceUtils;
import com.eldenor.semiknow.utils.ToastUtils;
import com.eldenor.semiknow.utils.WeakRefHandler;
import com.eldenor.semiknow.view.FixedLineHeightEditText;
import com.eldenor.semiknow.view.PopupCenterConfirmView;
import com.eldenor.semiknow.view.TopBar;

import com.lxj.xpopup.XPopup;
import androidx.core.content.ContextCompat;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AccoutBoundActivity extends BaseActivity implements View.OnClickListener {

    private String TAG = "CXC_AccoutBound";

    /**
     * Both fields hold the last text of their edit fields and stay null until the user first
     * types.
     */
    private String verifyCode;
    private String phoneNumber;

    private AppCompatCheckBox agreementBox;

    private AppCompatTextView sendCodeView;

    private AppCompatButton confirmButton,disabledConfirmButton;

    /**
     * Set when a countdown thread starts and cleared only by the final tick; it stops a second
     * countdown and tells onFinish whether to leave the send view disabled.
     */
    private boolean countdownRunning;

    /**
     * Message 0 carries the seconds left in arg1, and message 1 means the unbind succeeded.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0: {
                // The thread's last message has arg1 == 0, so only that tick ends the countdown
                // and makes the send view tappable again with the resend label.
                if (msg.arg1 == 0) {
                    countdownRunning = false;
                    sendCodeView.setTextColor(ContextCompat.getColor(this,R.color.accout_code));
                    sendCodeView.setText("重新获取");
                    sendCodeView.setClickable(true);
                } else {
                    // Every other tick shows the remaining seconds, for example "59秒", in the
                    // dimmed color and keeps the view untappable.
                    sendCodeView.setTextColor(ContextCompat.getColor(this,R.color.fontColor_black3));
                    sendCodeView.setClickable(false);
                    sendCodeView.setText(String.format("%s秒", msg.arg1));
                }
                break;
            }
            // Sent by UnbindCallback after a 200 reply.
            case 1: {
                // The login screen is opened only when clearExcept reports true; otherwise the
                // user stays on this screen.
                if (SharedPreferenceUtils.clearExcept(this)) {
                    Intent intent = new Intent(this, LoginPhoneActivity.class);
                    // NEW_TASK together with CLEAR_TASK removes the existing back stack, so Back
                    // cannot return to screens from the old session.
                    intent.setFlags(intent.FLAG_ACTIVITY_NEW_TASK | intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }
                break;
            }
        }
        return false;
    }

    private void bindViews(){
        FixedLineHeightEditText phoneEdit = findViewById(R.id.phoneEdit_accout_bound);
        FixedLineHeightEditText codeEdit = findViewById(R.id.codeEdit_accout_bound);
        sendCodeView = findViewById(R.id.codeSend_accout_bound);
        agreementBox = findViewById(R.id.checkBox_accout_bound);
        confirmButton = findViewById(R.id.confirmHave_accout_bound);
        disabledConfirmButton = findViewById(R.id.confirmNone_accout_bound);

        sendCodeView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        // afterTextChanged fires on every edit, including deletions, so the button state always
        // matches the current text.
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                phoneNumber = editable.toString();
                refreshButtons();
            }
        });
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                verifyCode = editable.toString();
                refreshButtons();
            }
        });
    }

    private boolean hasVerifyCode(){
        return !TextUtils.isEmpty(verifyCode);
    }

    /**
     * Validity is decided by PhoneNumberUtils on the stored text, which may still be null before
     * any input.
     */
    private boolean isPhoneValid(){
        return PhoneNumberUtils.isPhoneNumberValid(phoneNumber);
    }

    /**
     * Only confirmButton has a click listener here, so showing the disabled twin in its place
     * blocks confirming until the phone number is valid and the code is non-empty.
     */
    private void refreshButtons(){
        if(isPhoneValid()&&hasVerifyCode()){
            disabledConfirmButton.setVisibility(View.GONE);
            confirmButton.setVisibility(View.VISIBLE);
        }else{
            disabledConfirmButton.setVisibility(View.VISIBLE);
            confirmButton.setVisibility(View.GONE);
        }
    }

    public void edgeToEdge() {
        TopBar topBar = findViewById(R.id.topBar_accout_bound);
        topBar.setLeftArrowListener(this);

        applyInsetsToTopBarAssist(R.id.edgeToEdge_accout_bound,topBar,false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_accout_bound);
        edgeToEdge();
        // The views must be looked up after setContentView has inflated the layout.
        bindViews();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.codeSend_accout_bound) {
            if (isPhoneValid()) {
                // Blocks repeat taps while the request is in flight; onFinish or the countdown
                // decides when the view becomes tappable again.
                sendCodeView.setClickable(false);
                RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
                Map<String,String> map = new HashMap<>();
                // The new number is the only field sent when requesting a code.
                map.put("phoneNumber", phoneNumber);
                RequestHelper.post(
                        this,
                        holder,
                        map,
                        ServerUrls.newTelUrl,
                        TAG
                );
                holder.callback = new BaseCallback() {

                    @Override
                    public void onFinish() {
                        // Once a countdown has started, the ticks own the view's clickable state,
                        // so onFinish re-enables it only when no countdown is running, for example
                        // after a failed request.
                        if (!countdownRunning) {
                            sendCodeView.setClickable(true);
                        }
                    }

                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject result = new JSONObject(response);
                            int code = result.optInt("code");
                            String message = result.optString("message");
                            // A non-200 code shows the server's message and leaves the view
                            // tappable again through onFinish.
                            if (code == 200) {
                                startCountdown();
                                ToastUtils.shortMessage(AccoutBoundActivity.this, "已发送验证码",true);
                            } else {
                                ToastUtils.shortMessage(AccoutBoundActivity.this, message,false);
                            }
                        }catch (JSONException e) {
                            LogUtils.e(TAG, "JSONException: "+e.getMessage());
                            ToastUtils.shortMessage(AccoutBoundActivity.this, "验证码发送失败",false);
                        }
                    }

                };
            }else{
                ToastUtils.shortMessage(this, "请输入正确格式的手机号",false);
            }
        } else if (id == R.id.confirmHave_accout_bound) {
            // The agreement box is checked only when confirming, not by refreshButtons.
            if (agreementBox.isChecked()) {
                AccoutBoundActivity activity = this;
                XPopup.Builder builder = new XPopup.Builder(this);
                builder.asCustom(new PopupCenterConfirmView(
                        AccoutBoundActivity.this,
                        "提示",
                        "确认换绑账号？"
                ).addStartItemClickListener(
                        "取消",
                        (PopupCenterConfirmView cView) -> {
                            cView.dismiss();
                        }
                ).addEndItemClickListener(
                        "确定",
                        (PopupCenterConfirmView cView)->{

                            // Inside the lambda, this is the activity. The loading dialog is
                            // dismissed by UnbindCallback.onFinish.
                            LoadingManager.show(this,null);

                            RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
                            Map<String,String> map = new HashMap<>();
                            // Only the typed code is sent at this step, not the phone number.
                            map.put("code",verifyCode);
                            RequestHelper.post(
                                    activity,
                                    holder,
                                    map,
                                    ServerUrls.newTelCheckUrl,
                                    TAG
                            );
                            // The dialog is passed in so that the callback can close it on
                            // success; on failure it stays open for another try.
                            holder.callback = new UnbindCallback(activity, cView);

                        }
                )).show();

            } else {
                ToastUtils.shortMessage(this,"请勾选换号协议",false);
            }
        }
    }

    private void startCountdown() {
        // Returns early while a countdown runs, so two threads never send interleaved ticks.
        if (countdownRunning) {
            return;
        }
        countdownRunning = true;
        new Thread(
                () -> {
                    // Sends 61 ticks, from 60 down to 0, one second apart. Views are updated only
                    // through handler, not from this worker thread.
                    for (int i = 60; i >= 0; i--) {
                        Message msg = Message.obtain();
                        msg.what = 0;
                        msg.arg1 = i;
                        handler.sendMessage(msg);
                        try {
                            Thread.sleep(1000L);
                        } catch (InterruptedException e) {
                            LogUtils.e(TAG, "InterruptedException: "+e.getMessage());
                        }
                    }
                }
        ).start();
    }

    /**
     * UnbindCallback uses this getter to send message 1 to the handler.
     */
    public WeakRefHandler getHandler() {
        return handler;
    }

}
