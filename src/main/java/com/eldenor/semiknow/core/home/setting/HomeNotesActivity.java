/*
 * Lets the user view and edit a remark stored on the server about another user, who is identified
 * by the userId intent extra. onCreate fetches the current remark. A successful reply stores it in
 * remoteRemark and posts message 0, which handleMessage turns into the editor's text. Tapping the
 * top bar's right action runs saveRemark, which sends the trimmed editor text and closes the
 * screen when the server answers with code 200. Both requests show the loading dialog and dismiss
 * it in onFinish.
 */
package com.eldenor.semiknow.core.home.setting;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.view.FixedLineHeightEditText;
import com.eldenor.semiknow.view.TopBar;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.dialog.LoadingManager;
import app.endpoints.ServerUrls;
import app.http.BaseCallback;
import app.http.RequestHelper;

public class HomeNotesActivity extends BaseActivity {
    /**
     * remark holds the trimmed editor text that hasRemark sets, and remoteRemark holds the value
     * from the query reply.
     */
    private String userId,remark,remoteRemark;
    private FixedLineHeightEditText remarkEditText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_notes);
        edgeToEdge();
        // Must be read before loadRemark runs, since both requests send it as toUserId.
        userId = getIntent().getStringExtra("userId");

        initViews();


        loadRemark();
    }

    private void loadRemark(){
        LoadingManager.show(this,null);

        RequestHelper.CallbackHolder callbackHolder = new RequestHelper.CallbackHolder();

        Map<String,Object> map = new HashMap<>();
        map.put("toUserId",userId);

        RequestHelper.post(this,callbackHolder,map, ServerUrls.queryRemarkUrl,"CXC_HomeNotes");

        callbackHolder.callback = new BaseCallback() {
            @Override
            public void onFinish() {
                LoadingManager.dismiss();
            }

            @Override
            public void onSuccess(String body) {
                try{
                    JSONObject dataObj = new JSONObject(body);
                    // Rendering happens only for code 200 with both a content object and a nested
                    // data object. Any other shape returns without touching the editor.
                    int code = dataObj.optInt("code");
                    if(code == 200){
                        JSONObject contentObj = dataObj.optJSONObject("content");
                        if(contentObj == null){
                            return;
                        }
                        JSONObject data = contentObj.optJSONObject("data");
                        if(data == null){
                            return;
                        }
                        // optString gives an empty string when the key is missing, and
                        // handleMessage skips empty values, so the editor then keeps what it
                        // already shows.
                        remoteRemark = data.optString("remark");
                        //渲染
                        handler.sendEmptyMessage(0);
                    }
                }catch (JSONException e){
                    LogUtils.e("CXC_HomeNotes","JSONException: " + e.getMessage());
                }
            }
        };
    }

    private void initViews(){
        remarkEditText = findViewById(R.id.remark_notes_home);
    }

    /**
     * Besides answering, this stores the trimmed text in remark, and saveRemark relies on that.
     * For example, input "  hi  " stores "hi" and returns true, while whitespace-only input
     * returns false.
     */
    public final boolean hasRemark(){
        if(remarkEditText.getText() == null){
            return false;
        }
        remark = remarkEditText.getText().toString().trim();
        return !TextUtils.isEmpty(remark);
    }



    public void edgeToEdge() {
        TopBar topBar = findViewById(R.id.topBar_notes_home);
        topBar.setLeftArrowListener(this);
        topBar.setRightCustomListener("完成",R.dimen.fixedSize_title,R.color.generic_theme,(view -> saveRemark()));

        applyInsetsToTopBarAssist(R.id.edgeToEdge_notes_home,topBar,false);
    }

    @Override
    public boolean handleMessage(Message msg) {
        if(msg.what == 0){
            if(!TextUtils.isEmpty(remoteRemark)){
                remarkEditText.setText(remoteRemark);
            }
        }
        return false;
    }

    public final void saveRemark(){
        LoadingManager.show(this,null);
        RequestHelper.CallbackHolder callbackHolder = new RequestHelper.CallbackHolder();

        Map<String,Object> saveRemarkMap = new HashMap<>();
        saveRemarkMap.put("toUserId",userId);
        // When the trimmed text is empty, the remark key is left out and the request carries only
        // toUserId.
        if(hasRemark()){
            saveRemarkMap.put("remark",remark);
        }

        RequestHelper.post(this,callbackHolder,saveRemarkMap,ServerUrls.updateRemarkUrl,"CXC_HomeNotes");

        callbackHolder.callback = new BaseCallback() {
            @Override
            public void onFinish() {
                LoadingManager.dismiss();
            }

            @Override
            public void onSuccess(String body) {
                try{
                    JSONObject dataObj = new JSONObject(body);
                    int code = dataObj.optInt("code");
                    // The screen closes only on code 200. Other codes, or a body that fails to
                    // parse and is only logged, leave it open with the typed text intact.
                    if(code == 200){
                        finish();
                    }
                }catch (JSONException e){
                    LogUtils.e("CXC_HomeNotes","JSONException: " + e.getMessage());
                }
            }
        };
    }
}
