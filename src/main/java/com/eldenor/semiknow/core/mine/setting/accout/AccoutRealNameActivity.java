/*
 * Collects a name and an ID card number and submits them for real-name verification. The confirm
 * button stays disabled and half transparent until both fields hold non-blank text. On a 200
 * reply, submit sends message 0 to handleMessage, which shows a success toast and finishes with a
 * result. Other replies show the server's message.
 */
package com.eldenor.semiknow.core.mine.setting.accout;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

import app.dialog.LoadingManager;
import app.http.BaseCallback;
import app.http.RequestHelper;
import app.endpoints.ServerUrls;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.utils.EditTextUtils;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.StringUtils;
import com.eldenor.semiknow.utils.ToastUtils;
import com.eldenor.semiknow.utils.WindowUtils;
import com.eldenor.semiknow.view.FixedLineHeightEditText;
import com.eldenor.semiknow.view.TopBar;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AccoutRealNameActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Both fields are null until their edit text first changes.
     */
    private String name;

    private String idCard;

    private AppCompatButton confirmButton;

    @Override
    public boolean handleMessage(Message msg) {
        // Message 0 is sent only by submit's success branch.
        switch (msg.what) {
            case 0: {
                ToastUtils.shortMessage(this,"认证成功",true);
                finishWithResult();
                break;
            }
        }
        return false;
    }

    private void bindViews(){
        confirmButton = findViewById(R.id.confirm_name_real_accout);
        // 默认不可用状态
        confirmButton.setEnabled(false);
        confirmButton.setAlpha(0.5f);
        // The lambda calls submit directly, so this button does not go through the activity's
        // onClick.
        confirmButton.setOnClickListener(view -> submit());

        FixedLineHeightEditText nameEdit = findViewById(R.id.nameEdit_name_real_accout);
        EditTextUtils.setEditTextInputSpace(nameEdit,11);
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                name = editable.toString();
                refreshButtons();
            }
        });


        FixedLineHeightEditText idCardEdit = findViewById(R.id.idCardEdit_name_real_accout);
        EditTextUtils.setEditTextInputSpace(idCardEdit,20);
        idCardEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                idCard = editable.toString();
                refreshButtons();
            }
        });

    }

    private void refreshButtons(){
        // Text made only of whitespace counts as empty, so "  " in either field keeps the button
        // disabled.
        if(StringUtils.isNullOrTrimEmpty(name)||StringUtils.isNullOrTrimEmpty(idCard)){
            confirmButton.setEnabled(false);
            confirmButton.setAlpha(0.5f);
        }else{
            confirmButton.setEnabled(true);
            confirmButton.setAlpha(1f);
        }
    }

    /**
     * The caller receives result code 2 with isRefresh set to true.
     */
    private void finishWithResult (){
        Intent intent = new Intent();
        intent.putExtra("isRefresh",true);
        setResult(2,intent);
        finish();
    }

    public void edgeToEdge() {
        TopBar topBar = findViewById(R.id.topBar_name_real_accout);
        topBar.setLeftArrowListener(this);

        applyInsetsToTopBarAssist(R.id.edgeToEdge_name_real_accout,topBar,false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_accout_real_name);
        // Set before edgeToEdge, with false passed to WindowUtils.setLightStatusBars.
        WindowUtils.setLightStatusBars(this, false);
        edgeToEdge();
        bindViews();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id==R.id.confirm_name_real_accout){
            // Reached only if a view with this id routes its clicks to the activity.
            submit();
        }
    }

    /**
     * Both values are non-blank when reached through the enabled button, because refreshButtons
     * enables it only in that case.
     */
    public final void submit(){

        // onFinish dismisses this loading dialog whatever the reply is.
        LoadingManager.show(this,null);

        RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
        Map<String,String> map = new HashMap<>();
        map.put("name",name);
        map.put("idCard",idCard);
        RequestHelper.post(
                this,
                holder,
                map,
                ServerUrls.baseUrl,
                "CXC_AccoutRealName"
        );
        holder.callback = new BaseCallback() {
            @Override
            public void onFinish() {
                LoadingManager.dismiss();
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject result = new JSONObject(response);
                    int code = result.optInt("code");
                    String message = result.optString("message");
                    if (code == 200) {
                        // Success is handed to handleMessage instead of finishing directly inside
                        // the callback.
                        handler.sendEmptyMessage(0);
                    } else {
                        ToastUtils.shortMessage(AccoutRealNameActivity.this, message,false);
                    }
                }catch (JSONException e) {
                    // A parse failure is only logged, and no toast is shown.
                    LogUtils.e("CXC_AccoutRealName", "JSONException: "+e.getMessage());
                }
            }
        };
    }

}
