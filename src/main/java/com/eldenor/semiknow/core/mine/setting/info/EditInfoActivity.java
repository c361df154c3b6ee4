/*
 * Lets the user edit either their nickname (mode 1) or their signature (mode 2), starting from the
 * text passed in the intent extras "code" and "content". onCreate reads those extras and initViews
 * binds the views and a text watcher that copies every edit into content. initViews then sends
 * message 0 on the inherited handler, and handleMessage case 0 sets the title, the prefilled text,
 * the length limit and the confirm state. Confirming posts the value to the update endpoint. A 200
 * reply sends message 1, which returns the new text with result code equal to mode and finishes.
 */
package com.eldenor.semiknow.core.mine.setting.info;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Space;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.utils.EditTextUtils;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.SharedPreferenceUtils;
import com.eldenor.semiknow.utils.StringUtils;
import com.eldenor.semiknow.utils.ToastUtils;
import com.eldenor.semiknow.view.FixedLineHeightEditText;

import java.util.HashMap;
import java.util.Map;

import app.dialog.LoadingManager;
import app.endpoints.ServerUrls;
import app.endpoints.UserSession;
import app.http.BaseCallback;
import app.http.RequestHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class EditInfoActivity extends BaseActivity implements View.OnClickListener {
    //页面：编辑用户信息

    public AppCompatTextView tipView;
    public AppCompatTextView titleView;
    public AppCompatTextView confirmButton, confirmDisabledButton;
    public FixedLineHeightEditText contentEdit;

    /**
     * Holds the current field text: it starts as the intent extra, which is null when that extra
     * is absent, and is then overwritten after every edit.
     */
    public String content = "";
    private String tag = "CXC_EditInfo";
    /**
     * A value of 1 selects nickname and 2 selects signature; any other value leaves the screen
     * untitled, and confirm then does nothing.
     */
    public int     mode;
    /**
     * Maximum lengths: longer incoming text is cut on display, so a 14-character nickname shows
     * its first 11 characters, and the field is limited to the same count.
     */
    private int nameMAX = 11 , signMAX = 30;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_edit);
        edgeToEdge();
        // Defaults to 0 when the caller sends no "code" extra.
        mode = getIntent().getIntExtra("code", 0);
        content = getIntent().getStringExtra("content");
        initViews();

    }

    public void edgeToEdge() {
        Space space = findViewById(R.id.space_info_edit);
        applyInsetsWithAssist(R.id.edgeToEdge_info_edit, space, false);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0: {
                if (mode == 1) {
                    titleView.setText("修改昵称");
                    // Besides swapping the confirm buttons, this reports whether there is
                    // non-blank text, so the field is only prefilled when there is something to
                    // show.
                    if (refreshConfirmState()) {
                        // setText fires the text watcher, so content becomes the truncated text,
                        // not the original.
                        contentEdit.setText(content.length() > nameMAX ? content.substring(0, nameMAX) : content);
                    } else {
                        contentEdit.setHint("请输入您的昵称");
                    }
                    EditTextUtils.setEditTextInputSpace(contentEdit, nameMAX);
                    tipView.setText(String.format(" （限%s个字）", nameMAX));
                } else if (mode == 2) {
                    titleView.setText("修改签名");
                    if (StringUtils.isNullOrTrimEmpty(content)) {
                        contentEdit.setHint("请输入您的签名");
                    }else {
                        contentEdit.setText(content.length() > signMAX ? content.substring(0, signMAX) : content);
                    }
                    // Signature mode always shows the enabled confirm button, so an empty
                    // signature can still be submitted.
                    confirmButton.setVisibility(View.VISIBLE);
                    confirmDisabledButton.setVisibility(View.INVISIBLE);
                    EditTextUtils.setEditTextInputSpace(contentEdit, signMAX);
                    tipView.setText(String.format(" （限%s个字）", signMAX));
                }
            }
            break;
            case 1: {
                ToastUtils.shortMessage(this, "修改成功", true);
                 Intent intent = new Intent();
                 intent.putExtra("editCode", content);
                 // The result code is the mode, so the caller can tell which field changed;
                 // "editCode" carries the saved text.
                 setResult(mode, intent);
                 finish();
            }
            break;
        }
        return false;
    }

    private void initViews() {
        AppCompatImageView back = findViewById(R.id.back_info_edit);
        titleView = findViewById(R.id.title_info_edit);
        confirmButton = findViewById(R.id.confirmHave_info_edit);
        confirmDisabledButton = findViewById(R.id.confirmNone_info_edit);
        contentEdit = findViewById(R.id.contentEdit_info_edit);
        tipView = findViewById(R.id.tip_info_edit);

        confirmButton.setOnClickListener(this);
        back.setOnClickListener(this);
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Nickname mode re-checks the confirm state on each edit; signature mode leaves
                // the button enabled.
                content = s.toString();
                if (mode == 1) {
                    refreshConfirmState();
                }
            }
        });
        // Sent only after the views are bound and the watcher is attached, because case 0 writes
        // to those views.
        handler.sendEmptyMessage(0);
    }

    /**
     * Shows either the enabled or the disabled confirm view, never both, and returns true only for
     * non-blank content.
     */
    public final boolean refreshConfirmState() {
        if (StringUtils.isNullOrTrimEmpty(content)) {
            confirmButton.setVisibility(View.INVISIBLE);
            confirmDisabledButton.setVisibility(View.VISIBLE);
            return false;
        } else {
            confirmButton.setVisibility(View.VISIBLE);
            confirmDisabledButton.setVisibility(View.INVISIBLE);
            return true;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_info_edit) {
            finish();
        } else if (id == R.id.confirmHave_info_edit) {
            if (mode == 1) {
                 // Only the field for the current mode carries text; the other argument is null.
                 submitInfo(content,null);
            } else if (mode == 2) {
                 submitInfo(null , content);
            }
        }
    }

    public final void submitInfo(final String userName, final String sign){
        LoadingManager.show(this,null);
        String url = ServerUrls.updateBasicUrl;
        RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
        Map<String,String> params = new HashMap<>();
        // An empty nickname is left out of params, while the signature key is always sent in mode
        // 2.
        if (mode == 1) {
            if (!TextUtils.isEmpty(userName)){
                params.put("userName",userName);
            }
        }else if (mode == 2){
            params.put("sign", sign);
        }
        RequestHelper.post(this,holder, params, url, tag);
        // The callback is assigned after post is called, on the same holder object that post
        // received.
        holder.callback = new BaseCallback() {
            @Override
            public void onSuccess(String string) {
                try{
                    JSONObject jsonObject = new JSONObject(string);
                    int code  = jsonObject.optInt("code");
                    String msg = jsonObject.optString("message");
                    // Only a 200 reply updates the stored nickname in UserSession and in
                    // preferences; the signature is not saved locally.
                    if (code == 200){
                        if(!TextUtils.isEmpty(userName)){
                            UserSession.userName = userName;
                            SharedPreferenceUtils.putString(EditInfoActivity.this,"user_Name", UserSession.userName);
                        }
                        handler.sendEmptyMessage(1);
                    }else{
                        // For any other code the server message is shown and the screen stays open
                        // for another try.
                        ToastUtils.shortMessage(EditInfoActivity.this, msg, false);
                    }
                }catch (JSONException e){
                    // A reply that is not valid JSON is only logged, so the screen stays open with
                    // no message to the user.
                    LogUtils.e(tag, "JSONException: " + e.getMessage());
                }
            }

            @Override
            public void onFinish() {
                // Hides the loading indicator that was shown when the request started.
                LoadingManager.dismiss();
            }
        };
    }


}
