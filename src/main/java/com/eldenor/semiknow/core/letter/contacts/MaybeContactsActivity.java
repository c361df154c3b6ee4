/*
 * Shows people the user may know and lets the user open a person's home page or follow them.
 * onCreate builds the vertical list around the contacts list, then loads it with one request for
 * page 1 of up to 999 entries. A successful follow request reloads the whole list through the same
 * loadContacts call, so the follow state shown comes back from the server.
 */
package com.eldenor.semiknow.core.letter.contacts;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ContactsMaybeAdapter;
import app.endpoints.ServerUrls;
import app.http.BaseCallback;
import app.http.RequestHelper;
import app.nav.NavUtils;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.bean.ContactsBean;
import com.eldenor.semiknow.utils.ClickUtils;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.view.NoItemAnimator;
import com.eldenor.semiknow.view.TopBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 您可能认识的
 */
public class MaybeContactsActivity extends BaseActivity implements ContactsMaybeAdapter.OnContactActionListener {
    // 联系人集合
    private final List<ContactsBean> contacts = new ArrayList<>();
    // RecyclerView的Adapter
    private ContactsMaybeAdapter contactsAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_maybe);
        edgeToEdge();
        // The adapter must exist before loadContacts runs, because the reply refreshes it.
        initRecyclerView();
        loadContacts();
    }

    /**
     * 初始化RecyclerView
     */
    private void initRecyclerView() {
        RecyclerView recyclerView = findViewById(R.id.recyclerView_maybe_contacts);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter wraps the contacts list itself, so changes to that list appear only after
        // refresh.
        contactsAdapter = new ContactsMaybeAdapter(this, contacts);
        recyclerView.setItemAnimator(new NoItemAnimator());
        recyclerView.setAdapter(contactsAdapter);
        contactsAdapter.setOnItemClickListener(this);
    }

    public void edgeToEdge() {
        TopBar topBar = findViewById(R.id.topBar_maybe_contacts);
        topBar.setLeftArrowListener(this);
        applyInsetsToTopBarAssist(R.id.edgeToEdge_maybe_contacts, topBar,false);
    }

    /**
     * 加载联系人数据
     */
    private void loadContacts() {
        // 发送请求
        RequestHelper.CallbackHolder callbackHolder = new RequestHelper.CallbackHolder();
        Map<String, Object> params = new HashMap<>();
        params.put("page", 1);
        // With pageSize 999 the list loads in a single page; nothing here asks for page 2.
        params.put("pageSize", 999);
        RequestHelper.post(this, callbackHolder, params, ServerUrls.chatSelectMayKnowPeopleUrl, "CXC_MaybeContacts");
        callbackHolder.callback = new BaseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject contentJson = new JSONObject(response);
                    int code = contentJson.optInt("code");
                    if (code == 200) {
                        contentJson = contentJson.optJSONObject("content");
                        if (contentJson != null) {
                            JSONArray dataJson = contentJson.optJSONArray("data");
                            // The list is cleared as soon as content arrives, even when data is
                            // missing or empty, so a reload with no data leaves an empty list. A
                            // reply that is not 200, or that lacks content, keeps the old rows.
                            contacts.clear();
                            if (dataJson != null && dataJson.length() > 0) {
                                // 拿到可能认识的人集合
                                for (int i = 0; i < dataJson.length(); i++) {
                                    ContactsBean bean = new ContactsBean();
                                    // Every row gets type 2 and takes its imId from the item's
                                    // "id" field.
                                    bean.setType(2);
                                    bean.setName(dataJson.optJSONObject(i).optString("username"));
                                    bean.setAvatar(dataJson.optJSONObject(i).optString("avatar"));
                                    bean.setImId(dataJson.optJSONObject(i).optString("id"));
                                    bean.setNumber(dataJson.optJSONObject(i).optInt("num"));
                                    bean.setFollow(dataJson.optJSONObject(i).optBoolean("follow"));
                                    contacts.add(bean);
                                }
                            }
                            // The refresh also runs in the empty case, so cleared rows disappear
                            // from the screen.
                            contactsAdapter.refresh();
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.e("CXC_MaybeContacts", "JSONException: " + e.getMessage());
                }
            }

            @Override
            public void onFinish() {

            }
        };
    }

    @Override
    public void onContactAction(View view, int pos, String imId, boolean isLike) {
        int id = view.getId();
        // Tapping the avatar or anywhere on the row opens the person's home page by imId.
        if (id == R.id.head_item_maybe_contacts
                || id == R.id.contactsItem_item_maybe_contacts) {
            //跳转到用户个人主页
            NavUtils.openHomePage(this, null, imId);
        } else if (id == R.id.follow_item_maybe_contacts) {
            // 关注
            if (ClickUtils.isFastClick(true)) {
                // A true result from isFastClick(true) drops this tap and sends no follow request.
                return;
            }
            RequestHelper.CallbackHolder callbackHolder = new RequestHelper.CallbackHolder();
            // The follow request sends the person's imId as followUserId.
            Map<String, Object> params = new HashMap<>();
            params.put("followUserId", imId);
            RequestHelper.post(this, callbackHolder, params, ServerUrls.followAddUrl,
                    "CXC_MaybeContacts");
            callbackHolder.callback = new BaseCallback() {
                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject contentJson = new JSONObject(response);
                        int code = contentJson.optInt("code");
                        // On 200 the whole list is fetched again instead of one row being edited;
                        // any other code leaves the list unchanged.
                        if (code == 200) {
                            // 重新加载页面
                            loadContacts();
                        }
                    } catch (JSONException e) {
                        LogUtils.e("CXC_MaybeContacts", "JSONException: " + e.getMessage());
                    }
                }

                @Override
                public void onFinish() {

                }
            };
        }
    }
}
