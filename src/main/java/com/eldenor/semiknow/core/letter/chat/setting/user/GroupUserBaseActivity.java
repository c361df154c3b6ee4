/*
 * Lists a group's members with a name search and shows add and remove buttons according to the
 * user's role. Each resume fetches the group from the server. The first entry of the reply gives
 * the user's identity, the invite setting and the member list, which is copied into allMembers.
 * members is the list the adapter draws. Searching narrows it to matching names taken from
 * allMembers, and clearing the search box copies allMembers back. Add and remove both open
 * GroupUserChangeActivity, told apart by the change extra.
 */
package com.eldenor.semiknow.core.letter.chat.setting.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Space;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.bean.GroupUserBean;
import com.eldenor.semiknow.utils.EditTextUtils;
import com.eldenor.semiknow.utils.KeyboardUtils;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.ToastUtils;
import com.eldenor.semiknow.view.FixedLineHeightEditText;
import com.eldenor.semiknow.view.NoItemAnimator;

import app.adapter.GroupUserAdapter;
import app.dialog.LoadingManager;
import app.endpoints.ServerUrls;
import app.endpoints.UserSession;
import app.http.BaseCallback;
import app.http.RequestHelper;
import app.nav.NavUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupUserBaseActivity extends BaseActivity
        implements GroupUserAdapter.UserClickListener, View.OnClickListener {

    private static final String TAG = "CXC_GroupUserBase";

    // data
    public String groupImId; // 群id
    /**
     * Read in handleMessage: 0 or 1 shows both the add and remove buttons.
     */
    public int identity; // 群身份
    /**
     * Checked only when identity is neither 0 nor 1; a value of 0 hides the add button as well as
     * the remove button.
     */
    public int banInvite; //邀请好友权限

    // control and adapter
    public AppCompatImageView addButton, removeButton;
    public GroupUserAdapter memberAdapter;
    /**
     * Backing list handed to the adapter, so it is changed in place and followed by refresh().
     */
    public final List members = new ArrayList<>();
    /**
     * Unfiltered copy used as the source for every search and for restoring the list.
     */
    public final List allMembers = new ArrayList<>(); // 全部成员列表数据
    public String searchKeyword; // 成员搜索
    /**
     * Scratch list for one search; it is emptied again after its matches are copied into members.
     */
    public final List filteredMembers = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_base_user);
        edgeToEdge();

        groupImId = getIntent().getStringExtra("toUserImId");

        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloading on each resume picks up changes made in GroupUserChangeActivity.
        loadGroupUsers();
    }

    private void loadGroupUsers() {
        LoadingManager.show(this, null);

        RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
        Map params = new HashMap<>();
        params.put("groupId", groupImId);
        RequestHelper.post(this, holder, params, ServerUrls.chatGroupGetUrl,TAG);
        holder.callback = new BaseCallback() {
            @Override
            public void onSuccess(String responseBody) {
                try {
                    JSONObject result = new JSONObject(responseBody);
                    if (result.optInt("code") == 200) {
                        JSONObject content = result.optJSONObject("content");
                        if (content != null) {
                            JSONArray user = content.optJSONArray("data");
                            if (user != null && user.length() > 0) {
                                // Only the first element of the data array is read; identity,
                                // banInvite and members all come from it.
                                identity = user.optJSONObject(0).optInt("identity"); // 群身份
                                banInvite = user.optJSONObject(0).optInt("banInvite"); // 邀请好友权限
                                // This local shadows the field of the same name, hence the
                                // qualified GroupUserBaseActivity.this.members below.
                                JSONArray members = user.optJSONObject(0).optJSONArray("members"); // 成员集合
                                // An empty or absent member array leaves both lists unchanged, but
                                // the message is still sent so the buttons update.
                                if (members != null && members.length() > 0) {
                                    GroupUserBaseActivity.this.members.clear();
                                    // 添加成员
                                    for (int i = 0; i < members.length(); i++) {
                                        GroupUserBean itemBean = new GroupUserBean();
                                        itemBean.setImId(members.optJSONObject(i).optString("imId"));
                                        itemBean.setUsername(members.optJSONObject(i).optString("username"));
                                        itemBean.setAvatar(members.optJSONObject(i).optString("avatar"));
                                        itemBean.setCard(members.optJSONObject(i).optInt("identity"));
                                        GroupUserBaseActivity.this.members.add(itemBean);
                                    }
                                    // 补充搜索在列表内容
                                    GroupUserBaseActivity.this.allMembers.clear();
                                    // The fresh snapshot replaces the search source, so a search
                                    // typed before the reload now matches the new members.
                                    GroupUserBaseActivity.this.allMembers.addAll(
                                            GroupUserBaseActivity.this.members
                                    );
                                    memberAdapter.refresh();
                                }

                                handler.sendEmptyMessage(0);
                            }
                        }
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

    private void initViews () {
        AppCompatImageView back = findViewById(R.id.back_group_base_user);
        FixedLineHeightEditText searchEditText = findViewById(R.id.search_group_base_user);
        addButton = findViewById(R.id.add_group_base_user);
        removeButton = findViewById(R.id.remove_group_base_user);
        RecyclerView memberRecyclerView = findViewById(R.id.recycler_group_base_user);
        LinearLayoutManager manager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        memberRecyclerView.setLayoutManager(manager);
        // Member ids carry an "APP" prefix, so the current user's id is prefixed the same way for
        // the adapter.
        memberAdapter = new GroupUserAdapter(this, members,
                1, "APP" + UserSession.userId);
        memberRecyclerView.setItemAnimator(new NoItemAnimator());
        memberRecyclerView.setAdapter(memberAdapter);
        memberAdapter.setOnItemClickListener(this);

        EditTextUtils.setEditTextInputSpace(searchEditText, 10); // 限制输入
        // Runs the search only on Enter key-down. The text is trimmed, so blank input shows a
        // toast instead of filtering. Returning false in every case leaves the key event
        // unconsumed.
        searchEditText.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                if (searchEditText.getText() != null) {
                    searchKeyword = searchEditText.getText().toString().trim();
                    KeyboardUtils.hideKeyboard(this);
                    if (TextUtils.isEmpty(searchKeyword)) {
                        ToastUtils.shortMessage(this,
                                "搜索内容不能为空", false);
                        return false;
                    }
                    filterMembers(searchKeyword); // 过滤成员列表
                }
            }
            return false;
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // 不需要实现
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 不需要实现
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Not trimmed here, unlike the Enter handler, so spaces alone count as non-empty
                // and skip the restore.
                searchKeyword = s.toString(); // 实时更新 searchKeyword，用于过滤

                // 如果搜索框为空，并且成员列表与所有成员列表数量不相同
                if (TextUtils.isEmpty(searchKeyword) &&
                        members.size() != allMembers.size()) {
                    members.clear();
                    members.addAll(allMembers); // 恢复成员列表
                    memberAdapter.refresh(); // 刷新成员列表
                }
            }
        });

        back.setOnClickListener(this);
    }

    /**
     * 过滤搜索成员
     * @param searchText 搜索关键词
     */
    private void filterMembers(String searchText) {
        // With no loaded members the search does nothing, and the current list stays as it is.
        if (!allMembers.isEmpty()) { // 仅在成员列表不为空时执行过滤
            for (Object object : allMembers) {
                GroupUserBean member = (GroupUserBean) object;
                // 支持大小写不敏感搜索
                if (member.getUsername().toLowerCase(Locale.getDefault())
                        .contains(searchText.toLowerCase(Locale.getDefault()))) {
                    filteredMembers.add(member);
                }
            }

            if (!filteredMembers.isEmpty()) {
                members.clear();
                members.addAll(filteredMembers);
                memberAdapter.refresh();
                // Emptied so the next search starts from nothing; in the no-match branch it is
                // already empty.
                filteredMembers.clear();
            } else {
                members.clear();
                // No match shows an empty list; clearing the search box later restores everything
                // from allMembers.
                memberAdapter.refresh();
            }

        }
    }

    public void edgeToEdge() {
        Space space = findViewById(R.id.space_group_base_user);
        applyInsetsWithAssist(R.id.edgeToEdge_group_base_user, space, false);
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 0) {
            // Identity 0 or 1 shows both buttons. Otherwise banInvite 0 hides both, and any other
            // value shows only add. INVISIBLE keeps the buttons' layout space.
            if (identity == 0 || identity == 1) {
                removeButton.setVisibility(View.VISIBLE);
                addButton.setVisibility(View.VISIBLE);
            } else if (banInvite == 0) { //开启禁止邀请好友功能
                removeButton.setVisibility(View.INVISIBLE);
                addButton.setVisibility(View.INVISIBLE);
            } else {
                removeButton.setVisibility(View.INVISIBLE);
                addButton.setVisibility(View.VISIBLE);
            }

            // Listeners are attached only once a reply has set the visibility; invisible buttons
            // receive no taps.
            removeButton.setOnClickListener(this);
            addButton.setOnClickListener(this);
        }

        return false;
    }

    @Override
    public void onUserClick(View v, int position, String userImId, String username, boolean checked) {
        // Every "APP" occurrence is removed from the id, so "APP123" opens the home page for
        // "123".
        NavUtils.openHomePage(this,null,
                userImId.replace("APP",""));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.back_group_base_user) {
            finish();
        } else if (id == R.id.add_group_base_user) {
            if (!TextUtils.isEmpty(groupImId)) {
                Intent intent = new Intent(this, GroupUserChangeActivity.class);
                intent.putExtra("toUserImId", groupImId);
                // change 0 asks the next screen to add members, and change 1 below asks it to
                // remove them. Nothing opens while the group id is empty.
                intent.putExtra("change", 0);
                startActivity(intent);
            }
        } else if (id == R.id.remove_group_base_user) {
            if (!TextUtils.isEmpty(groupImId)) {
                Intent intent = new Intent(this, GroupUserChangeActivity.class);
                intent.putExtra("toUserImId", groupImId);
                intent.putExtra("change", 1);
                startActivity(intent);
            }
        }
    }
}
