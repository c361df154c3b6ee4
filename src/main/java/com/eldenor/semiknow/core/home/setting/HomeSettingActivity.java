/*
 * Shows settings about another user: a blacklist switch, a remark entry, a report button and a
 * chat history entry. onCreate reads the user and chat extras and then asks the server for the
 * blacklist state. A successful reply sets blacklisted and posts message 0, and handleMessage
 * applies that value to the switch before it attaches the change listener. After that, switch
 * changes send an add or delete request, and the updatingSwitch flag lets setSwitchCheckedSilently
 * move the switch without sending another one. Clicks on the other items open the report flow,
 * HomeNotesActivity or ChatHistoryActivity, passing along the stored extras.
 */
package com.eldenor.semiknow.core.home.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.core.letter.chat.setting.history.ChatHistoryActivity;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.view.SwitchCompatMinWidth;
import com.eldenor.semiknow.view.TopBar;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.dialog.LoadingManager;
import app.endpoints.ServerUrls;
import app.http.BaseCallback;
import app.http.RequestHelper;
import app.nav.NavUtils;

public class HomeSettingActivity extends BaseActivity implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener{
    /**
     * userId names the other user in every request. The other three are only forwarded to the chat
     * history screen.
     */
    private String userId,toUserImId,avatarOther,chatName;
    private SwitchCompatMinWidth blackSwitch;
    /**
     * blacklisted carries the server state from the query callback to handleMessage.
     * updatingSwitch is true only while setSwitchCheckedSilently runs.
     */
    private boolean blacklisted = false,updatingSwitch = false;
    private AppCompatTextView historyItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_setting);
        edgeToEdge();
        //接收参数
        userId = getIntent().getStringExtra("userId");
        toUserImId = getIntent().getStringExtra("toUserImId");
        avatarOther = getIntent().getStringExtra("avatar_other");
        chatName = getIntent().getStringExtra("chatName");


        initViews();
        loadBlacklistState();

    }

    private void loadBlacklistState(){
        LoadingManager.show(this,null);
        RequestHelper.CallbackHolder callbackHolder = new RequestHelper.CallbackHolder();

        Map<String, Object> map = new HashMap<>();
        map.put("toUserId",userId);

        RequestHelper.post(this,callbackHolder,map,ServerUrls.queryIsBlackUrl,"CXC_HomeSetting");

        callbackHolder.callback = new BaseCallback() {
            @Override
            public void onFinish() {
                LoadingManager.dismiss();
            }

            @Override
            public void onSuccess(String body)  {
                try{
                    JSONObject dataObj = new JSONObject(body);
                    // Anything other than code 200 with content and data objects returns early, so
                    // the switch never gets its listener.
                    int code  =dataObj.optInt("code");
                    if(code == 200){
                        JSONObject content = dataObj.optJSONObject("content");
                        if(content == null){
                            return;
                        }
                        JSONObject data = content.optJSONObject("data");
                        if(data == null){
                            return;
                        }

                        // optBoolean gives false when the key is missing, so an absent flag shows
                        // as not blacklisted.
                        blacklisted = data.optBoolean("is_Black");
                        //渲染
                        handler.sendEmptyMessage(0);
                    }
                }catch (JSONException e){
                    LogUtils.e("CXC_HomeSetting","JSONException: " + e.getMessage());
                }
            }
        };
    }

    private void initViews(){
        AppCompatButton reportBtn = findViewById(R.id.report_setting_home);
        AppCompatTextView notesItem = findViewById(R.id.notesItem_setting_home);
        historyItem = findViewById(R.id.historyItem_setting_home);
        blackSwitch = findViewById(R.id.heiMD_setting_home);

        reportBtn.setOnClickListener(this);
        notesItem.setOnClickListener(this);
        historyItem.setOnClickListener(this);
    }

    public void edgeToEdge() {
        TopBar topBar = findViewById(R.id.topBar_setting_home);
        topBar.setLeftArrowListener(this);
        applyInsetsToTopBarAssist(R.id.edgeToEdge_setting_home,topBar,false);
    }

    @Override
    public boolean handleMessage(Message msg) {
        if(msg.what == 0){
            // The state is applied before the listener is set, so this setChecked sends no add or
            // delete request.
            blackSwitch.setChecked(blacklisted);
            blackSwitch.setOnCheckedChangeListener(this);
            // The history entry is hidden once the blacklist state has loaded when no chat was
            // passed (the home page opens this screen without one), as the history needs it.
            if (TextUtils.isEmpty(toUserImId)) historyItem.setVisibility(View.GONE);
        }


        return false;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Returns early while setSwitchCheckedSilently is changing the switch, so a change made in
        // code never posts a request.
        if(updatingSwitch){
            return;
        }
        int id = compoundButton.getId();
        if(id == R.id.heiMD_setting_home){
            RequestHelper.CallbackHolder callbackHolder = new RequestHelper.CallbackHolder();
            Map<String,Object> map = new HashMap<>();
            // The new checked value picks the endpoint: true adds the user to the blacklist and
            // false removes them. Both requests send only toUserId.
            if(b){
                map.put("toUserId",userId);
                RequestHelper.post(this,callbackHolder,map,ServerUrls.blacklistAddUrl,"CXC_HomeSetting");

                callbackHolder.callback = new BaseCallback() {
                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void onSuccess(String body) {

                        // After the user's toggle the switch already shows true, so
                        // setSwitchCheckedSilently normally finds no difference and changes
                        // nothing. The reply body is not inspected.
                        setSwitchCheckedSilently(blackSwitch,true);

                    }
                };
            }else{
                map.put("toUserId",userId);
                RequestHelper.post(this,callbackHolder,map,ServerUrls.blacklistDeleteUrl,"CXC_HomeSetting");

                callbackHolder.callback = new BaseCallback() {
                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void onSuccess(String body) {

                        setSwitchCheckedSilently(blackSwitch,false);

                    }
                };

            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id == R.id.report_setting_home){
            NavUtils.openReport(this,userId,userId,null,null,1);
        }else if(id == R.id.notesItem_setting_home){
            // HomeNotesActivity reads this same userId key to load and save the remark.
            Intent intent = new Intent(this,HomeNotesActivity.class);
            intent.putExtra("userId",userId);
            startActivity(intent);
        }else if(id == R.id.historyItem_setting_home){
            // The forwarded extras come straight from this screen's intent and are null when they
            // were not passed. chatType is fixed at 0.
            Intent intent = new Intent(this, ChatHistoryActivity.class);
            intent.putExtra("toUserImId",toUserImId);
            intent.putExtra("avatar_other",avatarOther);
            intent.putExtra("chatName",chatName);
            intent.putExtra("chatType",0);
            startActivity(intent);

        }
    }

    // Changes the switch without triggering the blacklist request again
    private void setSwitchCheckedSilently(SwitchCompatMinWidth switchView, boolean checked) {
        // The flag must be raised before setChecked, because CompoundButton calls onCheckedChanged
        // synchronously inside it. It is lowered afterwards so later user toggles are handled.
        updatingSwitch = true;
        if (switchView.isChecked() != checked) {
            switchView.setChecked(checked);
        }
        updatingSwitch = false;
    }
}
