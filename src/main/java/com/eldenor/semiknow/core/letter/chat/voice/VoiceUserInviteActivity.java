/*
 * Lets the user pick members of a group, identified by the groupId in the starting intent, to
 * invite to a voice call, then hands the picks to VoiceGroupCallActivity. onCreate fetches the
 * group's members once into both displayedUsers and allUsers. The vertical list shows
 * displayedUsers; a search narrows it and clearing the box restores it. Each tap toggles a
 * member's check state and keeps selectedUsers, shown in the horizontal strip, in step with
 * selectedImIds. The confirm button builds the call roster on a worker thread from selectedImIds
 * plus names from the local database, then starts the call screen.
 */
package com.eldenor.semiknow.core.letter.chat.voice;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Space;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.GroupCreateAdapter;
import app.adapter.GroupSelectedAdapter;
import app.dialog.LoadingManager;
import app.endpoints.ServerUrls;
import app.endpoints.UserSession;
import app.http.RequestHelper;
import app.http.BaseCallback;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.bean.AnswerUserBean;
import com.eldenor.semiknow.bean.GroupCreateBean;
import com.eldenor.semiknow.db.bean.UserGroupBean;
import com.eldenor.semiknow.db.database.AppDatabase;
import com.eldenor.semiknow.utils.BaseUtils;
import com.eldenor.semiknow.utils.EditTextUtils;
import com.eldenor.semiknow.utils.KeyboardUtils;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.ToastUtils;
import com.eldenor.semiknow.view.FixedLineHeightEditText;
import com.eldenor.semiknow.view.NoItemAnimator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 语音通话邀请人员界面
 */
public class VoiceUserInviteActivity extends BaseActivity implements View.OnClickListener,
        GroupCreateAdapter.OnGroupItemClickListener {
    /**
     * Horizontal strip of chosen members; onItemClick scrolls it toward its end after each change.
     */
    private RecyclerView customRecyclerView;
    private GroupSelectedAdapter selectedAdapter;
    /**
     * Chosen members in tap order, and the data behind selectedAdapter. It holds the same bean
     * objects as displayedUsers, so remove() finds the exact instance that was added.
     */
    private final List<GroupCreateBean> selectedUsers = new ArrayList<>();
    /**
     * Rows the vertical list shows right now: all members, a search subset, or nothing when a
     * search matches no one. Adapter positions index into this list.
     */
    private final List<GroupCreateBean> displayedUsers = new ArrayList<>();
    private GroupCreateAdapter userAdapter;
    /**
     * Read from the starting intent in onCreate. It is sent as the member request parameter and
     * passed on as an extra to the call screen.
     */
    private String groupId;

    //搜索框中的内容
    private String searchKeyword;
    // 获取到的群内用户集合
    private final List<GroupCreateBean> allUsers = new ArrayList<>();
    /**
     * Scratch list that filterUsers fills and then copies into displayedUsers; it is cleared after
     * a match so the next search starts empty.
     */
    private final List<GroupCreateBean> searchResults = new ArrayList<>();

    // 确定按钮和无按钮
    private AppCompatButton confirmButton, noneButton;


    /**
     * 请求当前群的成员集合
     */
    private void requestGroupMembers() {
        // The loading dialog stays up until onFinish dismisses it.
        LoadingManager.show(this, null);
        // 发起请求
        RequestHelper.CallbackHolder callbackHolder = new RequestHelper.CallbackHolder();
        Map<String, Object> params = new HashMap<>();
        params.put("groupId", groupId);
        // Posts groupId; the callback attached to the holder below handles the reply.
        RequestHelper.post(this, callbackHolder, params, ServerUrls.chatGroupGetUrl, "CXC_VoiceUser");
        callbackHolder.callback = new BaseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject contentJson = new JSONObject(response);
                    int code = contentJson.optInt("code");
                    // A code other than 200, a missing content object, or an empty data or members
                    // array leaves every list unchanged.
                    if (code == 200) {
                        contentJson = contentJson.optJSONObject("content");
                        if (contentJson != null) {
                            JSONArray dataJson = contentJson.optJSONArray("data");
                            if (dataJson != null && dataJson.length() > 0) {
                                // Only the first group object in data is read, and its members
                                // array supplies the candidate rows.
                                JSONArray membersJson = dataJson.optJSONObject(0).optJSONArray("members");
                                if (membersJson != null && membersJson.length() > 0) {
                                    String imIdStr;
                                    for (int i = 0; i < membersJson.length(); i++) {
                                        imIdStr = membersJson.optJSONObject(i).optString("imId");
                                        // Member imIds carry an "APP" prefix, so the current user
                                        // is matched as "APP" + UserSession.userId and left out of
                                        // the invite list.
                                        if (!TextUtils.equals("APP" + UserSession.userId, imIdStr)) {
                                            GroupCreateBean bean = new GroupCreateBean();
                                            // Every member starts unchecked.
                                            bean.setCheck(false);
                                            bean.setImId(imIdStr);
                                            bean.setUsername(membersJson.optJSONObject(i).optString("username"));
                                            bean.setAvatar(membersJson.optJSONObject(i).optString("avatar"));
                                            displayedUsers.add(bean);
                                        }
                                    }
                                    // displayedUsers is filled first and then copied into
                                    // allUsers, so both start with the same members. For example,
                                    // 6 members including the current user give 5 rows in each
                                    // list.
                                    allUsers.addAll(displayedUsers);
                                    userAdapter.refresh();
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.e("CXC_VoiceUser", "JSONException: " + e.getMessage());
                }
            }

            @Override
            public void onFinish() {
                // Runs after the request ends and dismisses the dialog shown at the start.
                LoadingManager.dismiss();
            }
        };
    }

    private void initViews() {
        AppCompatTextView backTv = findViewById(R.id.back_user_invite_voice);
        FixedLineHeightEditText editEt = findViewById(R.id.edit_user_invite_voice);
        confirmButton = findViewById(R.id.btnHave_user_invite_voice);
        noneButton = findViewById(R.id.btnNone_user_invite_voice);
        RecyclerView userRecyclerView = findViewById(R.id.recyclerDefault_user_invite_voice);
        userRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The adapter holds displayedUsers itself, so each later clear or addAll on that list
        // needs a refresh before the rows update.
        userAdapter = new GroupCreateAdapter(this, displayedUsers);
        // 禁用 item 动画
        userRecyclerView.setItemAnimator(new NoItemAnimator());
        userRecyclerView.setAdapter(userAdapter);
        userAdapter.setOnItemClickListener(this);
        // 初始化 RecyclerView
        customRecyclerView = findViewById(R.id.recyclerCustom_user_invite_voice);
        // 设置水平布局
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        customRecyclerView.setLayoutManager(layoutManager);
        selectedAdapter = new GroupSelectedAdapter(this, selectedUsers);
        // 禁用 item 动画
        customRecyclerView.setItemAnimator(new NoItemAnimator());
        customRecyclerView.setAdapter(selectedAdapter);
        // 限制输入框的输入
        EditTextUtils.setEditTextInputSpace(editEt, 10);
        // 为输入框的输入事件设置监听
        editEt.setOnKeyListener((v, keycode, event) -> {
            // The search runs only on the Enter key's down action, so the up event of the same
            // press does not filter a second time.
            if (keycode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                if (editEt.getText() != null) {
                    searchKeyword = editEt.getText().toString().trim();
                    // 隐藏软键盘
                    KeyboardUtils.hideKeyboard(this);
                    // An empty trimmed keyword shows a toast and leaves the list as it is.
                    if (TextUtils.isEmpty(searchKeyword)) {
                        ToastUtils.shortMessage(this, "搜索内容不能为空", false);
                        return false;
                    }
                    filterUsers(searchKeyword);
                }
            }
            // Every path returns false, so the key event is not consumed and the view still
            // handles it.
            return false;
        });
        // 监听输入框中输入的变化
        editEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                searchKeyword = s.toString();
                // 当前搜索关键字为空，且展示集合中用户个数不等于全部用户集合
                if (TextUtils.isEmpty(searchKeyword) && displayedUsers.size() != allUsers.size()) {
                    displayedUsers.clear();
                    displayedUsers.addAll(allUsers);
                    userAdapter.refresh();
                }
            }
        });
        backTv.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    // 根据关键字过滤用户
    private void filterUsers(String keyword) {
        // Matching is a case-insensitive substring test on username in the default locale, so the
        // keyword "an" matches "Anna" and "Dan". With no members loaded, the displayed list stays
        // as it is.
        if (!allUsers.isEmpty()) {
            for (GroupCreateBean bean : allUsers) {
                if (bean.getUsername()
                        .toLowerCase(Locale.getDefault())
                        .contains(keyword.toLowerCase(Locale.getDefault()))) {
                    searchResults.add(bean);
                }
            }
            // With no match, displayedUsers is emptied and the list shows nothing until the box is
            // cleared.
            if (!searchResults.isEmpty()) {
                displayedUsers.clear();
                displayedUsers.addAll(searchResults);
                userAdapter.refresh();
                searchResults.clear(); // 清空搜索结果列表
            } else {
                displayedUsers.clear();
                userAdapter.refresh();
            }
        }
    }

    public void edgeToEdge() {
        Space spaceView = findViewById(R.id.space_user_invite_voice);
        applyInsetsWithAssist(R.id.edgeToEdge_user_invite_voice, spaceView, false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_user_invite_voice) {
            finish();
        } else if (id == R.id.btnHave_user_invite_voice) {
            // Nothing happens while no member is chosen.
            if (!selectedImIds.isEmpty()) {
                // The roster is built on a worker thread because it reads the local database once
                // for each chosen member.
                new Thread(() -> {
                    // 结束时间
                    long endTime = (System.currentTimeMillis() / 1000) + 60;
                    ArrayList<AnswerUserBean> list = new ArrayList<>();
                    // The current user goes first in the roster with an end time of 0 and the flag
                    // true; each invitee gets endTime and false.
                    AnswerUserBean user = new AnswerUserBean();
                    user.setData("APP" + UserSession.userId, UserSession.userName, UserSession.userAvatar,
                            0L, true);
                    list.add(user);
                    for (String imId : selectedImIds) {
                        String userName = "";
                        String avatar = "";
                        // Name and avatar come from the local user-group table; when no row
                        // exists, both stay empty strings.
                        UserGroupBean ugB = AppDatabase.getInstance().msgDao().getUserGroupByUserId(imId);
                        if (ugB != null) {
                            userName = ugB.getName();
                            avatar = ugB.getAvatar();
                        }
                        AnswerUserBean userBean = new AnswerUserBean();
                        userBean.setData(imId, userName, avatar, endTime, false);
                        list.add(userBean);
                    }
                    // The intent and navigation run back on the main thread. This screen finishes,
                    // so going back from the call skips it.
                    runOnUiThread(() -> {
                        Intent intent = new Intent(this, VoiceGroupCallActivity.class);
                        intent.putExtra("groupId", groupId);
                        intent.putParcelableArrayListExtra("dataUser", list);
                        startActivity(intent);
                        finish();
                    });
                }).start();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_user_invite);
        edgeToEdge();
        // groupId is read before initViews and requestGroupMembers because the request sends it.
        groupId = getIntent().getStringExtra("groupId");
        // Views and adapters must exist before the request is made, because its reply refreshes
        // userAdapter.
        initViews();
        requestGroupMembers();
    }

    /**
     * imIds of the chosen members, kept in the same order as selectedUsers; the confirm button
     * reads only this list.
     */
    private final List<String> selectedImIds = new ArrayList<>();

    @Override
    public void onItemClick(View view, int position, boolean isChecked) {
        // The tap is handled only when BaseUtils.isNotifyItem accepts the position for
        // displayedUsers.
        if (BaseUtils.isNotifyItem(displayedUsers, position)) {
            GroupCreateBean bean = displayedUsers.get(position);
            // isChecked is the row's state before the tap, so the tap flips it. A checked row is
            // removed from both selection lists, and an unchecked row is appended to both.
            if (isChecked) {
                // 已经选中了,修改此Item的状态，并且从集合中移除
                bean.setCheck(false);
                selectedUsers.remove(bean);
                selectedImIds.remove(bean.getImId());
            } else {
                // 没有选中,修改此Item的状态，并且添加进集合中
                bean.setCheck(true);
                selectedUsers.add(bean);
                selectedImIds.add(bean.getImId());
            }
            // Only the tapped row is redrawn, while the whole strip is refreshed.
            userAdapter.updateItem(position);
            selectedAdapter.refreshData();
            // 滚动到已选列表末尾
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) customRecyclerView.getLayoutManager();
            if (linearLayoutManager != null) {
                linearLayoutManager.smoothScrollToPosition(customRecyclerView, new RecyclerView.State(),
                        selectedAdapter.getItemCount());
            }
            // The confirm button shows only while at least one member is chosen; otherwise
            // noneButton takes its place.
            if (!selectedImIds.isEmpty()) {
                confirmButton.setVisibility(View.VISIBLE);
                noneButton.setVisibility(View.GONE);
            } else {
                confirmButton.setVisibility(View.GONE);
                noneButton.setVisibility(View.VISIBLE);
            }
        }
    }
}
