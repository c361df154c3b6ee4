/*
 * Lets the user pick group members for one of three operations (invite, remove, or set as
 * manager), chosen by the "change" intent extra, and then submits the chosen imIds to the server.
 * onCreate reads the extras and builds the views. initViews then posts message 0, and
 * handleMessage sets the per-operation texts and calls fetchGroupUsers, which loads candidates
 * from an operation-specific URL into displayedUsers and allUsers. The adapter renders
 * displayedUsers directly, so searching and clearing the search rewrite that list from allUsers
 * and then refresh. Taps toggle a member's check flag and its imId in selectedImIds, and the
 * confirm button opens a dialog whose confirm action posts the selection and closes the activity
 * on code 200.
 */
package com.eldenor.semiknow.core.letter.chat.setting.user;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.bean.GroupUserBean;
import com.eldenor.semiknow.utils.BaseUtils;
import com.eldenor.semiknow.utils.EditTextUtils;
import com.eldenor.semiknow.utils.KeyboardUtils;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.ToastUtils;
import com.eldenor.semiknow.view.FixedLineHeightEditText;
import com.eldenor.semiknow.view.NoItemAnimator;
import com.eldenor.semiknow.view.PopupCenterConfirmView;
import com.eldenor.semiknow.view.TopBar;

import app.adapter.GroupUserAdapter;
import app.dialog.LoadingManager;
import app.endpoints.ServerUrls;
import app.http.BaseCallback;
import app.http.RequestHelper;
import com.lxj.xpopup.XPopup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own list-tap listener and its own click listener, so the positive button and the
 * top bar's left arrow both call onClick.
 */
public class GroupUserChangeActivity extends BaseActivity implements GroupUserAdapter.UserClickListener, View.OnClickListener {

    // 群成员更改类型
    /* 0-邀请群成员 */
    private final int INVITE_TYPE = 0;
    /* 1-移除群成员 */
    private final int KICKOUT_TYPE = 1;
    /* 2-设置管理 */
    private final int MANAGER_TYPE = 2;

    // 显示顶部Bar视图
    private TopBar topBar;
    // 选中成员后显示的确认按钮
    private AppCompatButton positiveButton;
    // 未选中成员时显示的按钮
    private AppCompatButton negativeButton;
    // 操作类型
    private int changeType;
    // 群IMId
    private String groupImId;
    // 填入的搜索关键词
    private String keyword;
    // 所有展示的成员
    private final List<GroupUserBean> displayedUsers = new ArrayList<>();
    // 所有用户
    private final List<GroupUserBean> allUsers = new ArrayList<>();
    // 匹配的用户
    private final List<GroupUserBean> matchedUsers = new ArrayList<>();
    // 确定要操作的成员的imId
    private final List<String> selectedImIds = new ArrayList<>();
    // 提示标题
    private String title;
    // 提示内容
    private String message;
    // 操作人数上限
    private int maxCount;
    // 群成员列表适配器
    private GroupUserAdapter adapter;

    /**
     * Looks up the top bar before initViews runs, so handleMessage can set its title later; the
     * insets helper receives the root view id and the bar.
     */
    public void edgeToEdge() {
        topBar = findViewById(R.id.topBar_group_change_user);
        topBar.setLeftArrowListener(this);
        applyInsetsToTopBarAssist(R.id.edgeToEdge_group_change_user, topBar, true);
    }

    /**
     * Runs on message 0, which is sent at the end of initViews, so the buttons it labels already
     * exist. Both buttons get the same text because only one of them is visible at a time. For a
     * changeType outside 0–2, title and message stay null, and onClick later skips the dialog.
     * Returns false for every message.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 0) {
            switch (changeType) {
                case INVITE_TYPE:
                    topBar.setTitleContent("邀请成员");
                    positiveButton.setText("确认邀请");
                    negativeButton.setText("确认邀请");
                    title = "邀请";
                    message = "确定要邀请成员？";
                    break;
                case KICKOUT_TYPE:
                    topBar.setTitleContent("移除成员");
                    positiveButton.setText("确认移除");
                    negativeButton.setText("确认移除");
                    title = "移除";
                    message = "确定要移除成员？";
                    break;
                case MANAGER_TYPE:
                    topBar.setTitleContent("添加管理");
                    positiveButton.setText("确认");
                    negativeButton.setText("确认");
                    title = "提示";
                    message = "确定要设置管理员？";
                    break;
            }
            fetchGroupUsers();
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The extras are read before initViews because initViews triggers the fetch that sends
        // groupImId. A missing "change" extra defaults to 0, which is invite mode.
        super.onCreate(savedInstanceState);

        // 设置主体布局
        setContentView(R.layout.activity_group_change_user);
        // 沉浸式处理
        edgeToEdge();

        // 获得群IMId
        groupImId = getIntent().getStringExtra("toUserImId");
        // 获得是什么类型的更改
        changeType = getIntent().getIntExtra("change", 0);
        // 初始化组件
        initViews();
    }

    /**
     * 获得数据
     */
    private void fetchGroupUsers() {
        // 出现加载条
        LoadingManager.show(this, null);
        // 构建网络请求对象
        RequestHelper.CallbackHolder callbackHolder = new RequestHelper.CallbackHolder();
        // 构建网络请求参数对象
        Map<String, Object> args = new HashMap<>();
        // groupId is the only argument for all three list requests; its value comes from the
        // "toUserImId" extra.
        args.put("groupId", groupImId);

        // Each branch posts to its own URL and then sets the response callback on the same holder
        // it passed to post.
        switch (changeType) {
            case INVITE_TYPE:
                // Invite lists users from chatFollowEachOtherUrl, manager lists from
                // chatInviteUserInfoUrl, and remove lists from chatKickOutIdsUrl. All three parse
                // the same content.data shape.
                RequestHelper.post(this, callbackHolder, args, ServerUrls.chatFollowEachOtherUrl, "CXC_GroupUserChange");
                // On code 200, content.total becomes maxCount, the selection cap used in
                // onUserClick, and each data entry becomes a bean appended to displayedUsers.
                // allUsers then receives everything in displayedUsers, so after this load both
                // lists hold the same bean objects. An empty or missing data array skips the
                // refresh and leaves the list empty. A non-200 code does nothing, and an
                // unparsable body is only logged.
                callbackHolder.callback = new BaseCallback() {
                    @Override
                    public void onSuccess(String body) {
                        try {
                            JSONObject jsonObject = new JSONObject(body);
                            int code = jsonObject.optInt("code");
                            if (code == 200) {
                                JSONObject contentObject = jsonObject.optJSONObject("content");
                                if (contentObject != null) {
                                    maxCount = contentObject.optInt("total");
                                    JSONArray jsonArray = contentObject.optJSONArray("data");
                                    if (jsonArray != null && jsonArray.length() > 0) {
                                        for (int i = 0; i < jsonArray.length(); i++){
                                            GroupUserBean groupUser = new GroupUserBean();
                                            // A missing imId, username or avatar key becomes an
                                            // empty string, because optString falls back to "".
                                            groupUser.setImId(jsonArray.optJSONObject(i).optString("imId"));
                                            groupUser.setUsername(jsonArray.optJSONObject(i).optString("username"));
                                            groupUser.setAvatar(jsonArray.optJSONObject(i).optString("avatar"));
                                            displayedUsers.add(groupUser);
                                        }
                                        allUsers.addAll(displayedUsers);
                                        adapter.refresh();
                                    }
                                }

                            }
                        } catch (JSONException e) {
                            LogUtils.e("CXC_GroupUserChange", "JSONException: " + e.getMessage());
                        }
                    }

                    // The loading indicator shown at the start of fetchGroupUsers is dismissed
                    // here rather than in onSuccess.
                    @Override
                    public void onFinish() {
                        LoadingManager.dismiss();
                    }
                };
                break;
            // Uses the same parsing as the invite branch; here total sets the cap on how many
            // managers can be picked.
            case MANAGER_TYPE:
                RequestHelper.post(this, callbackHolder, args, ServerUrls.chatInviteUserInfoUrl, "CXC_GroupUserChange");
                callbackHolder.callback = new BaseCallback() {
                    @Override
                    public void onSuccess(String body) {
                        try {
                            JSONObject jsonObject = new JSONObject(body);
                            int code = jsonObject.optInt("code");
                            if (code == 200) {
                                JSONObject contentObject = jsonObject.optJSONObject("content");
                                if (contentObject != null) {
                                    maxCount = contentObject.optInt("total");
                                    JSONArray jsonArray = contentObject.optJSONArray("data");
                                    if (jsonArray != null && jsonArray.length() > 0) {
                                        for (int i = 0; i < jsonArray.length(); i++){
                                            GroupUserBean groupUser = new GroupUserBean();
                                            groupUser.setImId(jsonArray.optJSONObject(i).optString("imId"));
                                            groupUser.setUsername(jsonArray.optJSONObject(i).optString("username"));
                                            groupUser.setAvatar(jsonArray.optJSONObject(i).optString("avatar"));
                                            displayedUsers.add(groupUser);
                                        }
                                        allUsers.addAll(displayedUsers);
                                        adapter.refresh();
                                    }
                                }

                            }
                        } catch (JSONException e) {
                            LogUtils.e("CXC_GroupUserChange", "JSONException: " + e.getMessage());
                        }
                    }

                    @Override
                    public void onFinish() {
                        LoadingManager.dismiss();
                    }
                };
                break;
            // Unlike the other two branches, this one does not read content.total, so maxCount
            // keeps its default of 0; removal selections never check maxCount in onUserClick.
            case KICKOUT_TYPE:
                RequestHelper.post(this, callbackHolder, args, ServerUrls.chatKickOutIdsUrl, "CXC_GroupUserChange");
                callbackHolder.callback = new BaseCallback() {
                    @Override
                    public void onSuccess(String body) {
                        try {
                            JSONObject jsonObject = new JSONObject(body);
                            int code = jsonObject.optInt("code");
                            if (code == 200) {
                                JSONObject contentObject = jsonObject.optJSONObject("content");
                                if (contentObject != null) {
                                    JSONArray jsonArray = contentObject.optJSONArray("data");
                                    if (jsonArray != null && jsonArray.length() > 0) {
                                        for (int i = 0; i < jsonArray.length(); i++){
                                            GroupUserBean groupUser = new GroupUserBean();
                                            groupUser.setImId(jsonArray.optJSONObject(i).optString("imId"));
                                            groupUser.setUsername(jsonArray.optJSONObject(i).optString("username"));
                                            groupUser.setAvatar(jsonArray.optJSONObject(i).optString("avatar"));
                                            displayedUsers.add(groupUser);
                                        }
                                        allUsers.addAll(displayedUsers);
                                        adapter.refresh();
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            LogUtils.e("CXC_GroupUserChange", "JSONException: " + e.getMessage());
                        }
                    }

                    @Override
                    public void onFinish() {
                        LoadingManager.dismiss();
                    }
                };
                break;

        }
    }

    /**
     * The adapter is built on the displayedUsers list itself, so the screen changes only when that
     * list is cleared or refilled and adapter.refresh() is called. Both buttons are looked up
     * before handler.sendEmptyMessage(0), so handleMessage can label them.
     */
    private void initViews() {
        // 获取整个列表
        RecyclerView recyclerView = findViewById(R.id.recycler_group_change_user);
        // 设置排放
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // 设置适配器
        adapter = new GroupUserAdapter(this,
                displayedUsers,
                2,
                "");
        // 禁用闪烁效果
        recyclerView.setItemAnimator(new NoItemAnimator());
        recyclerView.setAdapter(adapter);
        // 设置用户点击事件
        adapter.setOnItemClickListener(this);

        // 搜索框
        FixedLineHeightEditText searchView = findViewById(R.id.search_group_change_user);
        // 获取第一个按钮
        positiveButton = findViewById(R.id.btnHave_group_change_user);
        // 获取第二个按钮
        negativeButton = findViewById(R.id.btnNone_group_change_user);

        EditTextUtils.setEditTextInputSpace(searchView, 10);

        // 设置搜索键点击事件
        searchView.setOnKeyListener((v, keyCode, event) -> {
            // Acts only on the Enter key-down, so the matching key-up does not run a second
            // search.
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                if (searchView.getText() != null) {
                    // 获得搜索的关键词
                    keyword = searchView.getText().toString().trim();

                    // 关闭键盘
                    KeyboardUtils.hideKeyboard(GroupUserChangeActivity.this);

                    // 判空
                    if (TextUtils.isEmpty(keyword)) {
                        // An empty or all-space query shows the toast and leaves the current list
                        // unchanged.
                        ToastUtils.shortMessage(GroupUserChangeActivity.this, "搜索内容不能为空", false);
                        return false;
                    }

                    // 根据关键词过滤用户
                    filterUsers(keyword);
                }
            }
            return false; // 继续事件传递
        });

        // 编辑框改变监听
        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // 例如：
                // 输入前：""
                // count 会是 0
                // 意思是 “原来没有字符”
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 例如：
                // 当前文本：a  , 输入后：ab
                // count 会是 1，表示新增了1个字符
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 例如当只剩一个字符a，减少的时候
                // s 是 “”
                // 说明用户全删除了
                keyword = s.toString();
                // Only the cleared-text case is handled here; typing new text does not filter
                // until Enter is pressed. The check uses the untrimmed text, so text made only of
                // spaces does not restore the list. The size check avoids a redundant refresh when
                // the full list is already shown. Example: allUsers has 5 entries and a search
                // left 2 displayed; deleting the text gives 2 != 5, so all 5 come back. After a
                // search with no match, 0 are displayed, so clearing the text also restores the
                // list.
                if (TextUtils.isEmpty(keyword) && displayedUsers.size() != allUsers.size()) {
                    // 恢复原列表
                    displayedUsers.clear();
                    displayedUsers.addAll(allUsers);
                    adapter.refresh();
                }
            }
        });

        // 确认按钮点击事件
        positiveButton.setOnClickListener(this);

        // 执行获得用户信息操作
        handler.sendEmptyMessage(0);
    }

    /**
     * Matches usernames by case-insensitive substring, using the default locale. Example: the
     * keyword "Li" becomes "li", which matches "Alice" and "LILY". matchedUsers is only a scratch
     * buffer: results are copied into displayedUsers and the buffer is then cleared. No match
     * empties the visible list instead of keeping the old one. If allUsers is empty, for example
     * before the fetch returns, the call does nothing.
     */
    private void filterUsers(String keyword) {
        if (!allUsers.isEmpty()) {
            String keywordLower = keyword.toLowerCase(Locale.getDefault());
            for (GroupUserBean groupUser : allUsers) {
                String nameLower = groupUser.getUsername().toLowerCase(Locale.getDefault());
                if (nameLower.contains(keywordLower)) {
                    matchedUsers.add(groupUser);
                }
            }
            if (!matchedUsers.isEmpty()) {
                displayedUsers.clear();
                // The copied entries are the same bean objects held in allUsers, so check flags
                // set earlier appear in both filtered and restored lists; filtering never changes
                // selectedImIds.
                displayedUsers.addAll(matchedUsers);
                adapter.refresh();
                matchedUsers.clear();
            } else {
                // 无匹配结果时清空展示列表
                displayedUsers.clear();
                adapter.refresh();
            }
        }
    }

    /**
     * isChecked is the item's state before this tap: a checked item is unchecked and its imId
     * removed, while an unchecked item is checked and its imId added. The lookup uses
     * displayedUsers, so position refers to the currently filtered list.
     */
    @Override
    public void onUserClick(View view, int position, String imId, String userName, boolean isChecked) {
        // 确定是真实项
        if (BaseUtils.isNotifyItem(displayedUsers, position)) {
            // 获得选中的用户信息
            GroupUserBean groupUser = displayedUsers.get(position);

            // 判断是否属于取消选中
            if (isChecked) {
                groupUser.setCheck(false);
                selectedImIds.remove(groupUser.getImId());
            } else {
                switch (changeType) {
                    case INVITE_TYPE:
                        // The cap is reached when the count equals maxCount. Example: with total 3
                        // and three members chosen, a fourth tap only shows the toast and leaves
                        // the item unchecked. If total was missing from the response, maxCount is
                        // 0 and every tap is refused.
                        if (selectedImIds.size() >= maxCount) {
                            ToastUtils.shortMessage(GroupUserChangeActivity.this, "最多可以邀请" + maxCount + "个成员", false);
                        } else {
                            groupUser.setCheck(true);
                            selectedImIds.add(groupUser.getImId());
                        }
                        break;
                    // Removal has no cap, so every unchecked member can be added.
                    case KICKOUT_TYPE:
                        groupUser.setCheck(true);
                        selectedImIds.add(groupUser.getImId());
                        break;
                    case MANAGER_TYPE:
                        if (selectedImIds.size() >= maxCount) {
                            ToastUtils.shortMessage(GroupUserChangeActivity.this, "最多可以设置" + maxCount + "个管理", false);
                        } else {
                            groupUser.setCheck(true);
                            selectedImIds.add(groupUser.getImId());
                        }
                        break;
                }
            }

            // 更新列表
            adapter.refreshItem(position);

            // 切换按钮
            if (!selectedImIds.isEmpty()) {
                positiveButton.setVisibility(View.VISIBLE);
                negativeButton.setVisibility(View.GONE);
            } else {
                positiveButton.setVisibility(View.GONE);
                negativeButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        // Only the positive button's id is handled; any other click routed here, such as the top
        // bar arrow registered in edgeToEdge, does nothing in this method.
        if (vId == R.id.btnHave_group_change_user) {
            // handleMessage sets title and message together, so both are empty only when
            // changeType matched none of the three modes.
            if (TextUtils.isEmpty(title) && TextUtils.isEmpty(message)) return;
            new XPopup.Builder(this)
                    .asCustom(new PopupCenterConfirmView(this, title, message)
                            .addStartItemClickListener("取消", (view) -> view.dismiss())
                            .addEndItemClickListener("确定", (view) -> {
                                if (!selectedImIds.isEmpty()) {
                                    // The array is a snapshot of the selection at the moment of
                                    // confirming, sent as imIds together with groupId.
                                    String[] selectedArrays = selectedImIds.toArray(new String[0]);
                                    RequestHelper.CallbackHolder callbackHolder = new RequestHelper.CallbackHolder();
                                    Map<String, Object> args = new HashMap<>();
                                    args.put("groupId", groupImId);
                                    args.put("imIds", selectedArrays);
                                    switch (changeType) {
                                        case INVITE_TYPE:
                                            // Inside the lambda, this still refers to the
                                            // activity, which is what RequestHelper.post receives.
                                            RequestHelper.post(this, callbackHolder, args, ServerUrls.chatInviteAddUrl, "CXC_GroupUserChange");
                                            break;
                                        case KICKOUT_TYPE:
                                            RequestHelper.post(this, callbackHolder, args, ServerUrls.chatKickOutUrl, "CXC_GroupUserChange");
                                            break;
                                        case MANAGER_TYPE:
                                            RequestHelper.post(this, callbackHolder, args, ServerUrls.chatSetGroupManagerUrl, "CXC_GroupUserChange");
                                            break;
                                    }
                                    // On code 200 the activity finishes. Otherwise the server's
                                    // message is shown in a toast and the user stays on the screen
                                    // with the selection intact. The local message variable
                                    // shadows the field used as the dialog text. The dialog is
                                    // dismissed in both cases and also on a parse error, which
                                    // shows a generic failure toast.
                                    callbackHolder.callback = new BaseCallback() {
                                        @Override
                                        public void onSuccess(String body) {
                                            try {
                                                JSONObject jsonObject = new JSONObject(body);
                                                int code = jsonObject.optInt("code");
                                                String message = jsonObject.optString("message");
                                                view.dismiss();
                                                if (code == 200) {
                                                    finish();
                                                } else {
                                                    ToastUtils.shortMessage(GroupUserChangeActivity.this, message, false);
                                                }
                                            } catch (JSONException e) {
                                                LogUtils.e("CXC_GroupUserChange", "JSONException: " + e.getMessage());
                                                view.dismiss();
                                                ToastUtils.shortMessage(GroupUserChangeActivity.this, "操作失败", false);
                                            }
                                        }

                                        @Override
                                        public void onFinish() {

                                        }
                                    };
                                }
                            })).show();
        }
    }
}
