/*
 * Shows a circle's invite codes and lets a manager copy, edit, add and bulk-delete them.
 * loadInvites fetches the list for circleId into items, the same list object handed to the
 * adapter, and shows coverView when the list is empty. The select and cancel buttons switch the
 * adapter into and out of a selection mode in which item taps fill selectedCodes. Delete confirms,
 * posts those codes, then reloads while staying in selection mode. Add and edit open the edit
 * screen through resultLauncher, and its result code 1 with isRefresh true triggers a reload.
 */
package com.eldenor.semiknow.core.circle.manage.join;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.bean.CircleBaseBean;
import com.eldenor.semiknow.utils.BaseUtils;
import com.eldenor.semiknow.utils.ClipboardUtils;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.ToastUtils;
import com.eldenor.semiknow.view.NoItemAnimator;
import com.eldenor.semiknow.view.PopupCenterConfirmView;
import com.eldenor.semiknow.view.TopBar;
import com.lxj.xpopup.core.BasePopupView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.adapter.CircleInviteAdapter;
import app.endpoints.ServerUrls;
import app.dialog.LoadingManager;
import app.http.BaseCallback;
import app.http.RequestHelper;
import com.lxj.xpopup.XPopup;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CircleManageJoinInviteListActivity extends BaseActivity implements CircleInviteAdapter.OnCircleItemClickListener, View.OnClickListener {

    /**
     * Tag passed to RequestHelper.post and used when logging JSON parse errors.
     */
    private final String TAG = "CXC_CircleManageJoinInviteList";

    //选中按钮
    private AppCompatTextView selectButton;
    //添加按钮
    private AppCompatTextView addButton;
    //删除按钮
    private AppCompatTextView deleteButton;
    //取消按钮
    private AppCompatTextView cancelButton;
    //适配器
    private CircleInviteAdapter adapter;
    //数据集合
    private final List<CircleBaseBean> items = new ArrayList<>();
    //选中邀请码集合
    private final List<String> selectedCodes = new ArrayList<>();
    //封面视图
    private AppCompatTextView coverView;
    //圈子ID
    private int circleId;

    //响应
    private ActivityResultLauncher<Intent> resultLauncher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_manage_join_invite_list);
        edgeToEdge();

        //圈子ID
        circleId = getIntent().getIntExtra("circleId", 0);

        initViews();

        // The first load starts outside selection mode.
        loadInvites(false);
    }

    //沉浸效果
    public void edgeToEdge() {
        TopBar topBar = findViewById(R.id.topBar_list_invite_join_manage_circle);
        topBar.setLeftArrowListener(this);
        applyInsetsToTopBarAssist(R.id.edgeToEdge_list_invite_join_manage_circle, topBar, false);
    }

    private void initViews() {
        selectButton = findViewById(R.id.select_list_invite_join_manage_circle);
        addButton = findViewById(R.id.add_list_invite_join_manage_circle);
        deleteButton = findViewById(R.id.delete_list_invite_join_manage_circle);
        cancelButton = findViewById(R.id.cancel_list_invite_join_manage_circle);
        coverView = findViewById(R.id.coverItem_list_invite_join_manage_circle);

        RecyclerView recyclerView = findViewById(R.id.recyclerView_list_invite_join_manage_circle);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // loadInvites clears and refills this same list in place rather than creating a new one,
        // so the instance passed here stays current.
        adapter = new CircleInviteAdapter(items);
        recyclerView.setItemAnimator(new NoItemAnimator());
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);

        //设置点击监听器
        selectButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        //注册响应
        resultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(), result -> {
                    // Only result code 1 carrying isRefresh true reloads; leaving the edit screen
                    // any other way sets no result, so nothing is reloaded.
                    if(result.getResultCode()==1){
                        if(result.getData()!=null){
                            boolean isRefresh = result.getData().getBooleanExtra("isRefresh",false);
                            if(isRefresh){
                                // The reload turns selection mode off, which matches the select
                                // and add buttons being shown whenever the edit screen can be
                                // opened.
                                loadInvites(false);
                            }
                        }
                    }
                }
        );
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.select_list_invite_join_manage_circle) { //选择
            // Selection mode can be entered only when there are codes; the buttons then swap so
            // that only delete and cancel show.
            if (!items.isEmpty()) { //有数据的情况下才能操作
                adapter.setEditMode(true);
                selectButton.setVisibility(View.INVISIBLE);
                addButton.setVisibility(View.INVISIBLE);
                deleteButton.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.VISIBLE);
            }
        } else if (v.getId() == R.id.add_list_invite_join_manage_circle) { //添加
            // No code, expiry or count is passed, so the edit screen starts empty with its default
            // count.
            Intent intent = new Intent(this, CircleManageJoinInviteEditActivity.class);
            intent.putExtra("circleId", circleId);
            intent.putExtra("isAddCode", true);
            resultLauncher.launch(intent);
        } else if (v.getId() == R.id.delete_list_invite_join_manage_circle) { //删除
            // Deletion needs at least one selected code before the confirmation dialog is shown.
            if(selectedCodes.isEmpty()){
                ToastUtils.shortMessage(this,"未选中要删除的内容",false);
                return;
            }
            //弹框提示
            new XPopup.Builder(this)
                    .asCustom(new PopupCenterConfirmView(this, "提示", "删除后无法恢复，确定要删除吗?")
                            .addStartItemClickListener("删除", view -> {
                                view.dismiss();
                                deleteSelected();
                            }).addEndItemClickListener("取消", BasePopupView::dismiss))
                    .show();
        } else if (v.getId() == R.id.cancel_list_invite_join_manage_circle) { //取消
            // Clearing both the code list and every item's state keeps the two in step before the
            // adapter leaves selection mode.
            selectedCodes.clear();
            for(CircleBaseBean bean : items){
                bean.setState(false);
            }
            adapter.setEditMode(false);
            selectButton.setVisibility(View.VISIBLE);
            addButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.INVISIBLE);
            cancelButton.setVisibility(View.INVISIBLE);
        }
    }

    //点击事件
    @Override
    public void onCircleItemClick(View view, int pos, String invite, String time, int count, boolean isSelect, boolean isEditMode) {
        // isSelect is the item's state before this tap.
        if (isEditMode) {
            // The tap is applied only when isNotifyItem accepts pos for items.
            if (BaseUtils.isNotifyItem(items, pos)) {
                // Tapping an unselected item adds its code and tapping a selected one removes it,
                // then the item's state is flipped; List.remove drops only the first matching
                // entry.
                if(!isSelect){
                    selectedCodes.add(invite);
                }else {
                    selectedCodes.remove(invite);
                }
                items.get(pos).setState(!isSelect);
                adapter.refreshItem(pos);
            }
        } else {
            // Outside selection mode, each item's copy and edit views act on that single code.
            if(view.getId() == R.id.copy_item_invite_manage_circle){ //复制
                // A false return from the clipboard helper is reported as a disabled clipboard
                // permission.
                if(ClipboardUtils.copyToClipboard(this, invite)){
                    ToastUtils.shortMessage(this, "已复制到剪切板", true);
                }else{
                    ToastUtils.shortMessage(this, "权限已禁止，可在设置中开启剪切板权限", false);
                }
            }else if(view.getId() == R.id.edit_item_invite_manage_circle){ //修改
                //修改邀请码页面（传递编辑中的邀请码、时间、次数等）
                Intent intent = new Intent(this, CircleManageJoinInviteEditActivity.class);
                // Edit mode gets the code, its expiry as listed and its count, which the edit
                // screen uses both to show the values and to detect changes.
                intent.putExtra("circleId", circleId);
                intent.putExtra("isAddCode", false);
                intent.putExtra("invite", invite);
                intent.putExtra("time", time);
                intent.putExtra("number", count);
                resultLauncher.launch(intent);
            }
        }
    }

    /**
     * 删除选中项目
     */
    private void deleteSelected() {
        // No loading dialog is shown here, and onFinish does nothing; the reload after success
        // shows its own dialog.
        RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
        Map<String, Object> map = new HashMap<>();
        map.put("communityId", circleId);
        // Every code picked in selection mode is sent in one request.
        map.put("codes", selectedCodes);
        RequestHelper.post(this, holder, map, ServerUrls.managerChannelInvitationCodeRemoveUrl, TAG);
        holder.callback = new BaseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.optInt("code");
                    // Only on code 200 is the selection cleared and the list reloaded with true,
                    // keeping the adapter in selection mode to match the delete and cancel buttons
                    // still on screen. Other codes leave the selection and the list unchanged.
                    if (code == 200) {
                        //清空集合
                        selectedCodes.clear();
                        //刷新列表
                        loadInvites(true);
                    }
                } catch (JSONException e) {
                    LogUtils.e(TAG, "JSONException: " + e.getMessage());
                }
            }

            @Override
            public void onFinish() {

            }
        };
    }

    /**
     * 加载邀请码列表
     */
    private void loadInvites(boolean isEditMode) {
        // The loading dialog is dismissed in onFinish.
        LoadingManager.show(this, null);
        RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
        Map<String, Object> map = new HashMap<>();
        map.put("communityId", circleId);
        RequestHelper.post(this, holder, map, ServerUrls.managerChannelInvitationCodeUrl, TAG);
        holder.callback = new BaseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.optInt("code");
                    // Any code other than 200 leaves items untouched and shows no message.
                    if (code == 200) {
                        items.clear();
                        JSONArray jsonArray = jsonObject.optJSONArray("content");
                        // A missing or empty content array shows coverView over the list.
                        if (jsonArray != null && jsonArray.length() > 0) {
                            coverView.setVisibility(View.INVISIBLE);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                CircleBaseBean bean = new CircleBaseBean();
                                // Each entry supplies code, expire and times; optString gives an
                                // empty string and optInt gives 0 for a missing key, and every row
                                // starts unselected.
                                bean.setCode(jsonArray.optJSONObject(i).optString("code"));
                                bean.setTime(jsonArray.optJSONObject(i).optString("expire"));
                                bean.setCount(jsonArray.optJSONObject(i).optInt("times"));
                                bean.setState(false);
                                items.add(bean);
                            }
                        } else {
                            coverView.setVisibility(View.VISIBLE);
                        }
                        // Applies the requested mode after the refill; the delete path passes
                        // true, and the first load and the edit-screen result pass false.
                        adapter.setEditMode(isEditMode);
                    }
                } catch (JSONException e) {
                    LogUtils.e(TAG, "JSONException: " + e.getMessage());
                }
            }

            @Override
            public void onFinish() {
                LoadingManager.dismiss();
            }
        };
    }


}
