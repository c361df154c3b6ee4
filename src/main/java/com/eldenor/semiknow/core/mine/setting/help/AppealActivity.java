/*
 * Collects a free-text appeal and posts it to the server. Each edit copies the text into content,
 * then updateButtonState swaps between the two confirm buttons and updateWordCount refreshes a
 * counter against a limit of 300. Tapping the clickable button sends content as the reason field
 * under a loading dialog and closes the page when the server answers code 200.
 */
package com.eldenor.semiknow.core.mine.setting.help;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.utils.EditTextUtils;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.StringUtils;
import com.eldenor.semiknow.utils.ToastUtils;
import com.eldenor.semiknow.view.FixedLineHeightEditText;
import com.eldenor.semiknow.view.TopBar;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.core.content.ContextCompat;
import app.dialog.LoadingManager;
import app.endpoints.ServerUrls;
import app.http.BaseCallback;
import app.http.RequestHelper;

public class AppealActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Limit shown in the counter label; the warning colour starts five characters below it, at
     * 295.
     */
    private final int maxLength=300;
    /**
     * Latest full text of the edit field, replaced on every change and sent as it is, surrounding
     * spaces included.
     */
    private String content="";
    private AppCompatTextView numberText;
    private AppCompatButton confirmNoneButton;
    private AppCompatButton confirmHaveButton;

    private void initViews() {
        confirmHaveButton=findViewById(R.id.confirmHave_appeal);
        confirmNoneButton=findViewById(R.id.confirmNone_appeal);
        // Only the have-content button gets a click listener here; the none button receives none.
        confirmHaveButton.setOnClickListener(this);

        numberText=findViewById(R.id.number_appeal);
        FixedLineHeightEditText contentEdt=findViewById(R.id.content_appeal);
        EditTextUtils.setEditTextInputSpace(contentEdt,maxLength);
        contentEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Runs after every edit, deletions and pastes included, so content, the buttons and
            // the counter stay in step with the field.
            @Override
            public void afterTextChanged(Editable s) {
                content=s.toString();
                updateButtonState();
                updateWordCount();
            }
        });
    }

    private void updateWordCount(){
        if (TextUtils.isEmpty(content)){
            // On empty text the label resets to "0/300" and the colour to the normal one.
            numberText.setTextColor(ContextCompat.getColor(this,R.color.fontColor_black3));
            numberText.setText(String.format("0/%s",maxLength));
        }else {
            int count=content.length();
            // Example: 294 characters show 294/300 in the normal colour; 295 or more switch to the
            // warning colour. length counts UTF-16 chars, so some emoji count as two.
            if (count<maxLength-5){
                numberText.setTextColor(ContextCompat.getColor(this,R.color.fontColor_black3));
            }else {
                numberText.setTextColor(ContextCompat.getColor(this,R.color.warn));
            }
            numberText.setText(String.format("%s/%s",count,maxLength));
        }
    }

    private void updateButtonState(){
        // Whitespace-only text counts as empty here, although the counter still counts those
        // spaces.
        if (StringUtils.isNullOrTrimEmpty(content)){
            confirmNoneButton.setVisibility(View.VISIBLE);
            confirmHaveButton.setVisibility(View.GONE);
        }else {
            confirmNoneButton.setVisibility(View.GONE);
            confirmHaveButton.setVisibility(View.VISIBLE);
        }

    }

    public void edgeToEdge(){
        TopBar topBar = findViewById(R.id.topBar_appeal);
        topBar.setLeftArrowListener(this);
        applyInsetsToTopBarAssist(R.id.edgeToEdge_appeal,topBar,false);
    }

    @Override
    public void onClick(View v) {
        int vid=v.getId();
        if (vid==R.id.confirmHave_appeal){
            // The loading dialog opened here is closed in onFinish below.
            LoadingManager.show(AppealActivity.this,null);
            RequestHelper.CallbackHolder callbackHolder=new RequestHelper.CallbackHolder();
            Map<String ,String> map=new HashMap<>();
            map.put("reason",content);
            RequestHelper.post(AppealActivity.this,callbackHolder,map,ServerUrls.insertAppealUrl,"CXC_Appeal");
            callbackHolder.callback=new BaseCallback() {
                @Override
                public void onSuccess(String body) {
                    try {
                        JSONObject result = new JSONObject(body);
                        int code = result.optInt("code");
                        // Only code 200 gives feedback; any other code, or a body that is not JSON
                        // (only logged), leaves the page open with the text intact and no message.
                        if (code==200){
                            ToastUtils.shortMessage(AppealActivity.this,"申诉成功",true);
                            AppealActivity.this.finish();
                        }
                    } catch (JSONException e) {
                        LogUtils.e("CXC_Appeal", "JSONException: " + e.getMessage());
                    }
                }

                @Override
                public void onFinish() {
                    LoadingManager.dismiss();
                }
            };
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appeal);
        edgeToEdge();
        initViews();
    }
}
