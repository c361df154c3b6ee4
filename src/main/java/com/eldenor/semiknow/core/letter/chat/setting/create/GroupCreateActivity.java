/*
 * Lets the user pick mutual-follow contacts, up to a limit passed in the launching intent, and
 * create a group chat with them. onCreate sets up the views before loadGroupCandidates fills
 * displayList and allContacts from the server, because the response callback writes into those
 * views and adapters. Pressing Enter in the search box narrows displayList to a case-insensitive
 * username match from allContacts, and clearing the text restores the full list. Each tap toggles
 * a contact in selectedBeans and selectedIds together; these drive the horizontal strip and the
 * confirm button. Confirm posts the ids, keeps the returned group fields, stores the group on a
 * new thread and opens its chat.
 */
package com.eldenor.semiknow.core.letter.chat.setting.create;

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

import app.adapter.GroupCreateAdapter;
import app.adapter.GroupSelectedAdapter;
import app.dialog.LoadingManager;
import app.endpoints.ServerUrls;
import app.endpoints.UserSession;
import app.http.BaseCallback;
import app.http.RequestHelper;
import app.nav.NavUtils;
import com.lzy.okgo.model.Response;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.bean.GroupCreateBean;
import com.eldenor.semiknow.db.bean.UserListBean;
import com.eldenor.semiknow.db.database.AppDatabase;
import com.eldenor.semiknow.utils.BaseUtils;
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
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the confirm button and as the row-click listener of the
 * contact adapter, so onClick and onItemClick both receive events from this screen.
 */
public class GroupCreateActivity extends BaseActivity
        implements View.OnClickListener, GroupCreateAdapter.OnGroupItemClickListener {

    /**
     * Holds the last keyword from the search box; it is rewritten on every text change and on
     * Enter.
     */
    public String searchKeyword;
    public String groupId, groupName, groupAvatar;        // 开群后返回的数据

    /**
     * defaultRecycler lists the contacts; customRecycler is the horizontal strip of chosen members
     * and is shown only while something is selected.
     */
    public RecyclerView defaultRecycler, customRecycler;
    public AppCompatButton confirmButton, noneButton;
    public NoneMode noneMode;
    /**
     * The rows currently shown. It is cleared and refilled in place and then
     * contactAdapter.refresh is called, so the list object itself must never be replaced.
     */
    public final List<GroupCreateBean> displayList = new ArrayList<>();
    /**
     * The full candidate list from the server, used as the source for every filter and restore.
     */
    public final List<GroupCreateBean> allContacts = new ArrayList<>();
    /**
     * Scratch list for filterContacts; it is emptied once its items are copied into displayList.
     */
    public final List<GroupCreateBean> filteredList = new ArrayList<>();
    /**
     * selectedBeans and selectedIds are always added to and removed from together, so their sizes
     * match; the limit check counts selectedIds.
     */
    public final List<GroupCreateBean> selectedBeans = new ArrayList<>();
    public final List<String> selectedIds = new ArrayList<>();
    public GroupCreateAdapter contactAdapter;
    public GroupSelectedAdapter selectedAdapter;
    /**
     * Replaced in onCreate by the intent value, so 5 is only the starting value.
     */
    public int maxSelect = 5;

    /**
     * The order matters: initViews must run before loadGroupCandidates, because the request
     * callback uses defaultRecycler and contactAdapter.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_create);
        edgeToEdge();

        // A missing "groupSize" extra sets maxSelect to 0, and then the limit check in
        // onItemClick turns down every new selection.
        maxSelect = getIntent().getIntExtra("groupSize", 0);

        initNoneMode();
        initViews();
        loadGroupCandidates();
    }

    public void edgeToEdge() {
        TopBar topBar = findViewById(R.id.topBar_create_group);
        topBar.setLeftArrowListener(this);
        applyInsetsToTopBarAssist(R.id.edgeToEdge_create_group, topBar, true);
    }

    /**
     * Shows the loading dialog and asks for mutual follows with an empty body; onFinish closes the
     * dialog on both success and error.
     */
    private void loadGroupCandidates() {
        LoadingManager.show(this, null);

        Map<String, Object> body = new HashMap<>();

        RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
        RequestHelper.post(this, holder, body, ServerUrls.chatFollowEachOtherUrl,
                "CXC_GroupCreate");
        // The callback is set on the holder after post is called; post receives the holder object,
        // not the callback.
        holder.callback = new BaseCallback() {
            @Override
            public void onError(Response error) {
                super.onError(error);
                defaultRecycler.setVisibility(View.GONE);
                noneMode.showIntentNoneMode();
            }

            @Override
            public void onSuccess(String jsonStr) {
                try {
                    JSONObject rootJson = new JSONObject(jsonStr);
                    // Any code other than 200, or a missing "content", falls through to the
                    // retry view below, as onError does.
                    if (rootJson.optInt("code") == 200) {
                        JSONObject contentJson = rootJson.optJSONObject("content");
                        if (contentJson != null) {
                            JSONArray dataArray = contentJson.optJSONArray("data");
                            // A valid response with an empty or absent "data" array shows the
                            // no-data view rather than the retry view.
                            if (dataArray != null && dataArray.length() > 0) {
                                defaultRecycler.setVisibility(View.VISIBLE);
                                noneMode.hindNoneMode();
                                for (int i = 0; i < dataArray.length(); i++) {
                                    GroupCreateBean item = new GroupCreateBean();
                                    item.setCheck(false);
                                    // optString returns an empty string for a missing key, so a
                                    // row without "username" still gets a non-null name, which
                                    // filterContacts relies on.
                                    item.setImId(dataArray.optJSONObject(i).optString("imId"));
                                    item.setUsername(dataArray.optJSONObject(i)
                                                              .optString("username"));
                                    item.setAvatar(dataArray.optJSONObject(i).optString("avatar"));
                                    displayList.add(item);
                                }
                                // allContacts takes the same bean objects as displayList, so a
                                // check flag set through either list is seen in the other after
                                // filtering.
                                allContacts.addAll(displayList);
                                contactAdapter.refresh();
                            } else {
                                defaultRecycler.setVisibility(View.GONE);
                                noneMode.showDataNoneMode();
                            }
                            // Returning here skips the retry view below, which is reached only on
                            // a non-200 code, a missing "content" or a JSONException.
                            return;
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.e("CXC_GroupCreate", "JSONException: " + e.getMessage());
                }
                // 隐藏列表-显示重试界面
                defaultRecycler.setVisibility(View.GONE);
                noneMode.showIntentNoneMode();
            }

            @Override
            public void onFinish() {
                LoadingManager.dismiss();
            }
        };
    }

    /**
     * Sets the image and text for the empty-result state; the retry state is shown through
     * showIntentNoneMode.
     */
    private void initNoneMode() {
        noneMode = findViewById(R.id.noneMode_create_group);
        noneMode.setNoneDataMode(R.drawable.png_none_mode_base, "还没有互关的人~");
    }

    private void initViews() {
        FixedLineHeightEditText editText = findViewById(R.id.edit_create_group);
        confirmButton = findViewById(R.id.btnHave_create_group);
        noneButton = findViewById(R.id.btnNone_create_group);
        defaultRecycler = findViewById(R.id.recyclerDefault_create_group);
        defaultRecycler.setLayoutManager(new LinearLayoutManager(this));
        contactAdapter = new GroupCreateAdapter(this, displayList);
        defaultRecycler.setItemAnimator(new NoItemAnimator());
        defaultRecycler.setAdapter(contactAdapter);
        contactAdapter.setOnItemClickListener(this);

        customRecycler = findViewById(R.id.recyclerCustom_create_group);
        customRecycler.setLayoutManager(
                new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        selectedAdapter = new GroupSelectedAdapter(this, selectedBeans);
        customRecycler.setItemAnimator(new NoItemAnimator());
        customRecycler.setAdapter(selectedAdapter);

        EditTextUtils.setEditTextInputSpace(editText, 10);
        // Handles only the key-down of Enter. It returns false in every case, so the key event is
        // never consumed here.
        editText.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                if (editText.getText() != null) {
                    searchKeyword = editText.getText().toString().trim();
                    KeyboardUtils.hideKeyboard(GroupCreateActivity.this);
                    // The keyword is trimmed, so a query of only spaces is rejected with a toast
                    // and the list is left unchanged.
                    if (TextUtils.isEmpty(searchKeyword)) {
                        ToastUtils.shortMessage(this, "搜索内容不能为空", false);
                        return false;
                    }

                    filterContacts(searchKeyword);
                }
            }
            return false;
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Restores the full list when the box is cleared. For example, with 8 contacts and a
            // filter that left 3, emptying the text finds 3 != 8 and copies all 8 back; if the
            // filter matched all 8, the sizes are equal and the refresh is skipped.
            @Override
            public void afterTextChanged(Editable s) {
                searchKeyword = s.toString();
                if (TextUtils.isEmpty(searchKeyword) &&
                        displayList.size() != allContacts.size()) {
                    displayList.clear();
                    displayList.addAll(allContacts);
                    contactAdapter.refresh();
                }
            }
        });

        confirmButton.setOnClickListener(this);
    }

    // 过滤联系人
    private void filterContacts(String keyword) {
        // Does nothing before the candidates have loaded, so a search during loading leaves the
        // list as it is.
        if (allContacts.isEmpty()) {
            return;
        }

        // Matching is a substring test on lowercased strings in the default locale. For example,
        // "An" becomes "an" and matches both "Dana" and "ANNA".
        String lowerKeyword = keyword.toLowerCase(Locale.getDefault());

        for (GroupCreateBean contact : allContacts) {
            if (contact.getUsername().toLowerCase(Locale.getDefault()).contains(lowerKeyword)) {
                filteredList.add(contact);
            }
        }

        if (!filteredList.isEmpty()) {
            displayList.clear();
            displayList.addAll(filteredList);
            contactAdapter.refresh();
            filteredList.clear();
        } else {
            // No match leaves an empty visible list, while allContacts stays whole for the next
            // search or restore.
            displayList.clear();
            contactAdapter.refresh();
        }
    }

    // 处理每一项各自点击后的情况
    @Override
    public void onItemClick(View view, int position, boolean isChecked) {
        // isChecked is the row's state before the tap: a checked row is unselected, and an
        // unchecked row is selected only while fewer than maxSelect ids are held. For example,
        // with maxSelect 5 and 5 already chosen, the sixth tap only shows the toast.
        if (BaseUtils.isNotifyItem(displayList, position)) {
            GroupCreateBean clickedBean = displayList.get(position);
            if (isChecked) {
                clickedBean.setCheck(false);
                selectedBeans.remove(clickedBean);
                selectedIds.remove(clickedBean.getImId());
            } else {
                if (selectedIds.size() >= maxSelect) {
                    ToastUtils.shortMessage(this, "最多可以选择" + maxSelect + "个成员", false);
                } else {
                    clickedBean.setCheck(true);
                    selectedBeans.add(clickedBean);
                    selectedIds.add(clickedBean.getImId());
                }
            }

            // Only the tapped row is redrawn in the contact list, but the selected strip is
            // refreshed in full because items may have been added or removed anywhere in it.
            contactAdapter.updateItem(position);
            selectedAdapter.refreshData();

            LinearLayoutManager layoutManager =
                    (LinearLayoutManager) customRecycler.getLayoutManager();
            // Scrolls the strip toward its end, passing the strip's item count as the target
            // position.
            if (layoutManager != null) {
                layoutManager.smoothScrollToPosition(customRecycler,
                        new RecyclerView.State(), selectedAdapter.getItemCount());
            }

            // Switches between the confirm button with the strip and the plain button, based on
            // whether any id is still selected.
            if (!selectedIds.isEmpty()) {
                confirmButton.setVisibility(View.VISIBLE);
                noneButton.setVisibility(View.GONE);
                customRecycler.setVisibility(View.VISIBLE);
            } else {
                confirmButton.setVisibility(View.GONE);
                noneButton.setVisibility(View.VISIBLE);
                customRecycler.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Only the confirm button is registered with this listener in initViews; the empty check
        // means a tap with no selection sends nothing.
        if (view.getId() == R.id.btnHave_create_group) {
            if (!selectedIds.isEmpty()) {
                String[] ids = selectedIds.toArray(new String[0]);

                LoadingManager.show(this, null);

                RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
                Map<String, Object> body = new HashMap<>();
                // The selected ids go out as a String array under "ids", in the order they were
                // tapped.
                body.put("ids", ids);
                RequestHelper.post(this, holder, body, ServerUrls.chatGroupCreateUrl,
                        "CXC_GroupCreate");
                holder.callback = new BaseCallback() {
                    @Override
                    public void onSuccess(String jsonStr) {
                        try {
                            JSONObject rootJson = new JSONObject(jsonStr);
                            int code = rootJson.optInt("code");
                            String message = rootJson.optString("message");
                            if (code == 200) {
                                JSONObject contentJson = rootJson.optJSONObject("content");
                                if (contentJson != null) {
                                    JSONObject dataJson = contentJson.optJSONObject("data");
                                    // The group fields are stored and message 0 is sent only when
                                    // "data" is present; a 200 reply without it does nothing apart
                                    // from closing the loading dialog.
                                    if (dataJson != null) {
                                        groupId = dataJson.optString("gid");
                                        groupName = dataJson.optString("name");
                                        groupAvatar = dataJson.optString("avatar");
                                        handler.sendEmptyMessage(0);
                                    }
                                }
                            } else {
                                // A non-200 reply shows the server's "message" text as it stands.
                                ToastUtils.shortMessage(GroupCreateActivity.this, message, false);
                            }
                        } catch (JSONException e) {
                            LogUtils.e("CXC_GroupCreate", "JSONException: " + e.getMessage());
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

    @Override
    public boolean handleMessage(Message msg) {
        // The what value 0 is the one sent after a successful group creation.
        if (msg.what == 0) {
            // The local group row is saved on a new thread, while the chat is opened straight away
            // on the calling thread without waiting for the save to finish.
            new Thread(() -> {
                UserListBean group = new UserListBean();
                group.setGroupList(2, groupId, "", false,
                        0, 0, 0, groupName, groupAvatar);
                AppDatabase.getInstance().msgDao().insertUserList(group);
            }).start();

            NavUtils.openChat(this, 1, groupId,
                    groupName, UserSession.userAvatar,
                    groupAvatar, 0, null, null);
            // finish removes this screen, so going back from the new chat does not return to
            // contact selection.
            finish();
        }
        return false;
    }
}
