/*
 * Lists the users this account has blacklisted, lets the user search them by name, and removes a
 * user from the blacklist. On create it fetches the whole list in one large page and fills
 * blackList. The adapter was built over that same list, so each update clears or edits blackList
 * and then tells the adapter. The empty-state view switches between a "no data" look and a retry
 * look that reloads on click. A search replaces the list contents, and clearing the search field
 * restores the full list without a loading dialog.
 */
package com.eldenor.semiknow.core.mine.setting.privacy;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.bean.BlackPrivacyBean;
import com.eldenor.semiknow.utils.BaseUtils;
import com.eldenor.semiknow.utils.ClickUtils;
import com.eldenor.semiknow.utils.EditTextUtils;
import com.eldenor.semiknow.utils.KeyboardUtils;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.ToastUtils;
import com.eldenor.semiknow.view.FixedLineHeightEditText;
import com.eldenor.semiknow.view.NoItemAnimator;
import com.eldenor.semiknow.view.NoneMode;
import com.eldenor.semiknow.view.TopBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.adapter.BlackPrivacyAdapter;
import app.endpoints.ServerUrls;
import app.http.BaseCallback;
import app.http.RequestHelper;
import app.dialog.LoadingManager;
import com.lzy.okgo.model.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrivacyBlackActivity extends BaseActivity implements BlackPrivacyAdapter.OnBlackPrivacyClickListener {

    public NoneMode noneModeView;
    public FixedLineHeightEditText searchEdit;
    public RecyclerView recyclerView;
    /**
     * Trimmed text of the last search that was submitted with Enter.
     */
    public String searchKeyword;

    /**
     * The same instance is handed to the adapter, so it is final and only ever cleared or edited
     * in place.
     */
    public final List<BlackPrivacyBean> blackList = new ArrayList<>();
    public BlackPrivacyAdapter adapter;

    public void edgeToEdge() {
        TopBar topBar = findViewById(R.id.topBar_black_privacy);
        topBar.setLeftArrowListener(this);
        applyInsetsToTopBarAssist(R.id.edgeToEdge_black_privacy, topBar,false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_black);

        // The empty-state view and the list must exist before loadBlackList, because its callbacks
        // use noneModeView, recyclerView and adapter.
        edgeToEdge();
        initNoneMode();
        initViews();

        loadBlackList(true);
    }

    /**
     * isShowLoading is captured by the callback, so onFinish closes the dialog only when this call
     * opened it.
     */
    private void loadBlackList(boolean isShowLoading) {
        if(isShowLoading){
            LoadingManager.show(this, null);
        }

        RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
        Map<String, Object> param = new HashMap<>();
        // page 1 with pageSize 999 asks for the whole blacklist in a single page.
        param.put("page", 1);
        param.put("pageSize", 999);

        RequestHelper.post(this, holder, param, ServerUrls.blacklistPageQueryUrl, "CXC_PrivacyBlack");
        holder.callback = new BaseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jo = new JSONObject(response);
                    int code = jo.optInt("code");
                    // A code other than 200, a missing content, or a JSONException falls through
                    // past the try to the retry view. Only a parsed content object returns early.
                    if(code == 200){
                        JSONObject content = jo.optJSONObject("content");
                        if(content != null){
                            JSONArray jsonArray = content.optJSONArray("data");

                            // Cleared before the emptiness check, so an empty or missing data
                            // array also empties the list shown.
                            blackList.clear();
                            if(jsonArray != null && jsonArray.length() > 0){
                                recyclerView.setVisibility(View.VISIBLE);
                                noneModeView.hindNoneMode();

                                for(int i = 0; i < jsonArray.length(); i ++){
                                    BlackPrivacyBean blackPrivacyBean = new BlackPrivacyBean();
                                    // optString gives an empty string for a missing key, so
                                    // partial rows still become beans.
                                    blackPrivacyBean.setName(jsonArray.optJSONObject(i).optString("username"));
                                    blackPrivacyBean.setUserId(jsonArray.optJSONObject(i).optString("ydUserId"));
                                    blackPrivacyBean.setHeadUrl(jsonArray.optJSONObject(i).optString("photo"));
                                    blackList.add(blackPrivacyBean);
                                }
                            }else{
                                recyclerView.setVisibility(View.GONE);
                                noneModeView.showDataNoneMode();
                            }

                            // The early return stops control from reaching the retry view below.
                            adapter.refresh();
                            return;
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.e("CXC_PrivacyBlack","JSONException: " + e.getMessage());
                }

                // 隐藏列表-显示重试界面
                recyclerView.setVisibility(View.GONE);
                noneModeView.showIntentNoneMode();
            }

            @Override
            public void onError(Response error) {
                // Network errors also hide the list and show the retry view, on top of whatever
                // the base callback does.
                super.onError(error);
                recyclerView.setVisibility(View.GONE);
                noneModeView.showIntentNoneMode();
            }

            @Override
            public void onFinish() {
                if(isShowLoading){
                    LoadingManager.dismiss();
                }
            }
        };
    }

    private void initNoneMode(){
        noneModeView = findViewById(R.id.noneMode_black_privacy);
        noneModeView.setNoneDataMode(R.drawable.png_none_mode_black, "当前没有拉黑的用户～");
        // The retry view reloads with the dialog, as on first open.
        noneModeView.setNoneIntentClick(view->loadBlackList(true));
    }

    private void initViews() {
        searchEdit = findViewById(R.id.edit_black_privacy);
        recyclerView = findViewById(R.id.recyclerView_black_privacy);

        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new BlackPrivacyAdapter(this, blackList);
        recyclerView.setItemAnimator(new NoItemAnimator());
        recyclerView.setAdapter(adapter);
        // The activity receives row clicks through onItemClick.
        adapter.setOnItemClickListener(this);

        EditTextUtils.setEditTextInputSpace(searchEdit, 10);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Emptying the field, for example by deleting the last character, reloads the full
                // list quietly. Each time the text becomes empty, another request is sent.
                if(TextUtils.isEmpty(s.toString())){
                    loadBlackList(false);
                }
            }
        });
        searchEdit.setOnKeyListener((v, keyCode, event) -> {
            // Only the Enter key-down counts. Returning false lets the key event go on to its
            // normal handling.
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                if (searchEdit.getText() != null) {
                    searchKeyword = searchEdit.getText().toString().trim();
                    KeyboardUtils.hideKeyboard(this);
                    // A keyword of only spaces trims to empty, so it shows a toast and sends no
                    // request.
                    if(TextUtils.isEmpty(searchKeyword)){
                        ToastUtils.shortMessage(this,"搜索内容不能为空", false);
                        return false;
                    }
                    searchBlackList(searchKeyword);
                }
            }

            return false;
        });
    }

    private void searchBlackList(String keyword){
        // When ClickUtils.isFastClick(true) returns true, the search is skipped and no dialog is
        // shown, so the dismiss in onFinish never runs for it.
        if(ClickUtils.isFastClick(true)){
            return;
        }else{
            LoadingManager.show(this, null);
        }

        RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
        Map<String, Object> params = new HashMap<>();
        // The server matches blacklisted users by this name.
        params.put("username", keyword);

        RequestHelper.post(this, holder, params, ServerUrls.blacklistQueryByNameUrl, "CXC_PrivacyBlack");
        holder.callback = new BaseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jo = new JSONObject(response);
                    int code = jo.optInt("code");
                    // A non-200 reply leaves the current list and empty-state view untouched, and
                    // no retry view is shown.
                    if(code == 200){
                        JSONObject content = jo.optJSONObject("content");
                        if(content != null){
                            JSONArray jsonArray = content.optJSONArray("data");

                            // When there are no results the list is still cleared, so after the
                            // toast the refresh shows an empty list.
                            blackList.clear();
                            if(jsonArray != null && jsonArray.length() > 0){
                                recyclerView.setVisibility(View.VISIBLE);
                                noneModeView.hindNoneMode();

                                for(int i = 0; i < jsonArray.length(); i ++){
                                    BlackPrivacyBean blackPrivacyBean = new BlackPrivacyBean();
                                    blackPrivacyBean.setName(jsonArray.optJSONObject(i).optString("username"));
                                    blackPrivacyBean.setUserId(jsonArray.optJSONObject(i).optString("ydUserId"));
                                    blackPrivacyBean.setHeadUrl(jsonArray.optJSONObject(i).optString("photo"));
                                    blackList.add(blackPrivacyBean);
                                }

                            }else{
                                ToastUtils.shortMessage(PrivacyBlackActivity.this,"搜索无结果");
                            }

                            adapter.refresh();
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.e("CXC_PrivacyBlack","JSONException: " + e.getMessage());
                }

            }

            @Override
            public void onFinish() {
                LoadingManager.dismiss();
            }
        };
    }

    // 取消拉黑逻辑
    @Override
    public void onItemClick(View view, int pos, String userId) {
        // Only the cancel button inside a row triggers removal; other views in the row do nothing
        // here.
        if(view.getId() == R.id.cancel_item_blackPrivacy){
            if(ClickUtils.isFastClick(true)){
                return;
            }else{
                LoadingManager.show(this, null);
            }

            RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
            Map<String, Object> params = new HashMap<>();
            // The server identifies the user to unblock by the ydUserId stored in the bean.
            params.put("toUserId", userId);

            RequestHelper.post(this, holder, params, ServerUrls.blacklistDeleteUrl, "CXC_PrivacyBlack");
            holder.callback = new BaseCallback() {
                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject jo = new JSONObject(response);
                        int code = jo.optInt("code");
                        if(code == 200){
                            // The row is removed only after a 200 reply and only when
                            // BaseUtils.isNotifyItem accepts pos for blackList. The bean list is
                            // changed first and then the adapter is told.
                            if(BaseUtils.isNotifyItem(blackList, pos)){
                                blackList.remove(pos);
                                adapter.removeItem(pos);
                            }
                        }
                    } catch (JSONException e) {
                        LogUtils.e("CXC_PrivacyBlack","JSONException: " + e.getMessage());
                    }
                }

                @Override
                public void onFinish() {
                    LoadingManager.dismiss();
                }
            };
        }
    }
}
