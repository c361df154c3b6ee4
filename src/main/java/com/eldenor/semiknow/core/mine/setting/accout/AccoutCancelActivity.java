/*
 * Runs the screen for deleting the account after a code is sent to the current number. The stored
 * session number is shown read-only, and editing the code field switches between an enabled and a
 * disabled confirm button. Tapping send posts an empty request, and a 200 reply starts a 60-second
 * countdown that updates the send view through handleMessage. Confirming opens a dialog whose
 * accept button posts the code with a CancelCallback. On success that callback sends message 1,
 * which clears preferences and restarts at the login screen.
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
import androidx.appcompat.widget.AppCompatTextView;

import app.dialog.LoadingManager;
import app.http.BaseCallback;
import app.http.RequestHelper;
import app.endpoints.ServerUrls;
import app.endpoints.UserSession;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.core.login.register.LoginPhoneActivity;
import com.eldenor.semiknow.utils.LogUtils;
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

public class AccoutCancelActivity extends BaseActivity implements View.OnClickListener {

    private String TAG = "CXC_AccoutCancel";

    /**
     * Null until the code field is first edited.
     */
    private String verifyCode;

    private AppCompatTextView sendCodeView;

    private AppCompatButton confirmButton,disabledConfirmButton;

    @Override
    public boolean handleMessage(Message msg) {
        // Message 0 is a countdown tick with the seconds left in arg1, and message 1 comes from
        // CancelCallback after a successful deletion.
        switch (msg.what) {
            case 0: {
                // The final tick (arg1 == 0) restores the accent color and the resend label and
                // makes the view tappable again.
                if (msg.arg1 == 0) {
                    sendCodeView.setTextColor(ContextCompat.getColor(this,R.color.accout_code));
                    sendCodeView.setText("重新获取");
                    sendCodeView.setClickable(true);
                } else {
                    // Intermediate ticks show the seconds left and keep the view untappable until
                    // 0.
                    sendCodeView.setTextColor(ContextCompat.getColor(this,R.color.fontColor_black3));
                    sendCodeView.setClickable(false);
                    sendCodeView.setText(String.format("%s秒", msg.arg1));
                }
                break;
            }
            case 1: {
                // Restarts at login only when clearExcept returns true.
                if (SharedPreferenceUtils.clearExcept(this)) {
                    Intent intent = new Intent(this, LoginPhoneActivity.class);
                    // Clearing the task leaves no earlier screen on the back stack after the
                    // account is deleted.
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
        AppCompatTextView textView = findViewById(R.id.phone_accout_cancel);
        FixedLineHeightEditText codeEdit = findViewById(R.id.codeEdit_accout_cancel);
        sendCodeView = findViewById(R.id.codeSend_accout_cancel);
        confirmButton = findViewById(R.id.confirmHave_accout_cancel);
        disabledConfirmButton = findViewById(R.id.confirmNone_accout_cancel);

        // The number shown comes from UserSession and cannot be edited here.
        textView.setText(UserSession.phoneNumber);

        sendCodeView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // verifyCode receives the text of codeEdit.
                verifyCode = editable.toString();
                refreshButtons();
            }
        });
    }

    private boolean hasVerifyCode(){
        return !TextUtils.isEmpty(verifyCode);
    }

    /**
     * Exactly one of the two confirm buttons is visible, chosen only by whether verifyCode is
     * non-empty.
     */
    private void refreshButtons(){
        if(hasVerifyCode()){
            disabledConfirmButton.setVisibility(View.GONE);
            confirmButton.setVisibility(View.VISIBLE);
        }else{
            disabledConfirmButton.setVisibility(View.VISIBLE);
            confirmButton.setVisibility(View.GONE);
        }
    }

    public void edgeToEdge() {
        TopBar topBar = findViewById(R.id.topBar_accout_cancel);
        topBar.setLeftArrowListener(this);

        applyInsetsToTopBarAssist(R.id.edgeToEdge_accout_cancel,topBar,false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_accout_cancel);
        edgeToEdge();
        bindViews();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id==R.id.codeSend_accout_cancel){
            // No parameters are sent; the request relies on the current session rather than a
            // typed number.
            RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
            Map<String,String> map = new HashMap<>();
            RequestHelper.post(
                    this,
                    holder,
                    map,
                    ServerUrls.unsubscribeUrl,
                    TAG
            );
            holder.callback = new BaseCallback() {
                // Unlike the rebind screen, nothing is re-enabled here, because the send view is
                // not disabled before the request.
                @Override
                public void onFinish() {

                }

                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject result = new JSONObject(response);
                        int code = result.optInt("code");
                        String message = result.optString("message");
                        // A 200 code starts the countdown and shows a sent toast; any other code
                        // shows the server's message.
                        if (code == 200) {
                            startCountdown(AccoutCancelActivity.this);
                            ToastUtils.shortMessage(AccoutCancelActivity.this, "已发送验证码",true);
                        } else {
                            ToastUtils.shortMessage(AccoutCancelActivity.this, message,false);
                        }
                    }catch (JSONException e) {
                        // A parse failure is only logged, and the user sees no toast.
                        LogUtils.e(TAG, "JSONException: "+e.getMessage());
                    }
                }
            };
        }else if(id==R.id.confirmHave_accout_cancel){
            // The dialog lambdas need this reference to pass the activity to RequestHelper and
            // CancelCallback.
            AccoutCancelActivity activity = this;
            XPopup.Builder builder = new XPopup.Builder(this);
            builder.asCustom(new PopupCenterConfirmView(
                    AccoutCancelActivity.this,
                    "提示",
                    "确认注销账号？"
            ).addStartItemClickListener(
                    "取消",
                    (PopupCenterConfirmView cView) -> {
                        cView.dismiss();
                    }
            ).addEndItemClickListener(
                    "确定",
                    (PopupCenterConfirmView cView)->{

                        // The loading dialog stays up until CancelCallback.onFinish dismisses it.
                        LoadingManager.show(this,null);

                        RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
                        Map<String,String> map = new HashMap<>();
                        // Only the typed code is posted to confirm the deletion.
                        map.put("code",verifyCode);
                        RequestHelper.post(
                                activity,
                                holder,
                                map,
                                ServerUrls.unsubscribeCheckUrl,
                                TAG
                        );
                        // On a non-200 reply the dialog stays open, so the user can correct the
                        // code and tap confirm again.
                        holder.callback = new CancelCallback(activity, cView);

                    }
            )).show();
        }
    }

    /**
     * There is no running flag here. Each call starts its own thread that sends 61 ticks, from 60
     * down to 0, one second apart, through the activity's handler.
     */
    private void startCountdown(AccoutCancelActivity context) {
        new Thread(
                () -> {
                    for (int i = 60; i >= 0; i--) {
                        Message msg = Message.obtain();
                        msg.what = 0;
                        msg.arg1 = i;
                        context.handler.sendMessage(msg);
                        try {
                            Thread.sleep(1000L);
                        } catch (InterruptedException e) {
                            // An interrupt is logged and the countdown carries on.
                            LogUtils.e(TAG, "InterruptedException: "+e.getMessage());
                        }
                    }
                }
        ).start();
    }

    /**
     * CancelCallback reaches the handler through this getter to send message 1.
     */
    public WeakRefHandler getHandler() {
        return handler;
    }

}
