/*
 * Two-step password setup that turns on teenager mode. The code view fills firstPassword during
 * the first stage and secondPassword once confirmStage is set, and the button is enabled only for
 * a four-character code. The first confirm click switches to the confirmation stage; the second
 * compares both entries and, if they are equal, posts the password to the server. A response with
 * code 200 queues message 0, whose handler records the mode and restarts the task at
 * TeenagerPostListActivity.
 */
package com.eldenor.semiknow.core.mine.setting.teenager;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.SharedPreferenceUtils;
import com.eldenor.semiknow.utils.ToastUtils;
import com.eldenor.semiknow.view.CodeEditTeenagerView;
import com.eldenor.semiknow.view.TopBar;

import java.util.HashMap;
import java.util.Map;

import app.ui.ClickEventTracker;

import app.endpoints.ServerUrls;

import app.endpoints.UserSession;

import app.http.BaseCallback;
import app.http.RequestHelper;

import app.dialog.LoadingManager;

import org.json.JSONException;
import org.json.JSONObject;

public class TeenagerOpenPasswordActivity extends BaseActivity implements View.OnClickListener
{
    public CodeEditTeenagerView codeEditView;
    public AppCompatTextView titleText;
    public AppCompatTextView contentText;
    public AppCompatButton confirmButton;

    public String firstPassword = "";
    public String secondPassword = "";
    /**
     * Set to true by the first confirm click, and nothing in this class sets it back, so after a
     * mismatch the user stays in the confirmation stage and firstPassword is kept.
     */
    public boolean confirmStage = false;

    private void bindViews()
    {
        codeEditView = findViewById(R.id.codeEdit_password_open_teenager);
        titleText = findViewById(R.id.title_password_open_teenager);
        contentText = findViewById(R.id.content_password_open_teenager);
        confirmButton = findViewById(R.id.confirm_password_open_teenager);

        confirmButton.setOnClickListener(new ClickEventTracker(this));

        codeEditView.requestFocus();

        // Writes to the field that matches the current stage and enables the button only at
        // exactly four characters: "123" leaves it disabled, "1234" enables it.
        codeEditView.setInputCompleteListener(code ->
        {
            if (!confirmStage)
            {
                firstPassword = code;
                confirmButton.setEnabled(!TextUtils.isEmpty(code) && firstPassword.length() == 4);
            }
            else
            {
                secondPassword = code;
                confirmButton.setEnabled(!TextUtils.isEmpty(code) && secondPassword.length() == 4);
            }
        });

        confirmButton.setEnabled(false);
    }

    public void edgeToEdge()
    {
        TopBar topBar = findViewById(R.id.topBar_password_open_teenager);
        topBar.setLeftArrowListener(this);
        applyInsetsToTopBarAssist(R.id.edgeToEdge_password_open_teenager, topBar, false);
    }

    @Override
    public boolean handleMessage(Message msg)
    {
        if (msg.what == 0)
        {
            // The mode is set both in memory and in shared preferences under "user_teenager_mode".
            UserSession.teenagerMode = true;
            SharedPreferenceUtils.putBoolean(this, "user_teenager_mode", true);
            Intent intent = new Intent(this, TeenagerPostListActivity.class);
            // CLEAR_TASK together with NEW_TASK removes every activity of the current task, so the
            // post list becomes the only screen and back cannot return to the setup pages.
            intent.setFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TASK
                            | Intent.FLAG_ACTIVITY_NEW_TASK
            );
            startActivity(intent);
            finish();
        }
        return false;
    }

    public final void submitPassword()
    {
        // This loading dialog is hidden in the callback's onFinish.
        LoadingManager.show(this, null);
        RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
        Map<String, String> body = new HashMap<>();
        // Only secondPassword is sent; onClick calls this only after checking that it equals
        // firstPassword.
        body.put("password", secondPassword);
        RequestHelper.post(this, holder, body, ServerUrls.teenagerEnterUrl, "CXC_TeenagerOpenPassword");
        holder.callback = new BaseCallback()
        {
            @Override
            public void onFinish()
            {
                LoadingManager.dismiss();
            }

            @Override
            public void onSuccess(String body)
            {
                try
                {
                    JSONObject json = new JSONObject(body);
                    int code = json.optInt("code");
                    String message = json.optString("message");
                    // Only code 200 counts as success. Any other code shows the server's message
                    // and leaves the user here to retry, and a body that fails to parse is only
                    // logged.
                    if (code == 200)
                    {
                        handler.sendEmptyMessage(0);
                    }
                    else
                    {
                        ToastUtils.shortMessage(TeenagerOpenPasswordActivity.this, message, false);
                    }
                }
                catch (JSONException e)
                {
                    LogUtils.e("CXC_TeenagerOpenPassword", "JSONException: " + e.getMessage());
                }
            }
        };
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.confirm_password_open_teenager)
        {
            if (!confirmStage)
            {
                confirmStage = true;
                titleText.setText("确认密码");
                contentText.setText("请输入刚才输入的密码");
                confirmButton.setText("完成");
                // Confirmation starts from an empty code, while firstPassword keeps the first
                // entry for the later comparison.
                codeEditView.clearInput();
                confirmButton.setEnabled(false);
            }
            else
            {
                // On a mismatch the code view is cleared and the button disabled, so only the
                // confirmation is entered again.
                if (TextUtils.equals(firstPassword, secondPassword))
                {
                    submitPassword();
                }
                else
                {
                    ToastUtils.shortMessage(this, "两次密码输入不一致，请重新输入", false);
                    codeEditView.clearInput();
                    confirmButton.setEnabled(false);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teenager_open_password);
        edgeToEdge();
        bindViews();
    }
}
