/*
 * Lists the circles the user manages and opens the management screen for the one tapped. Each
 * onResume reloads the list from the server, so returning from a circle's screen shows fresh
 * unread counts; only the first load shows a loading dialog. The response fills the items list,
 * which the adapter shares, and onEntryClick passes the tapped circle's id to
 * CircleManageEntry2Activity.
 */
package com.eldenor.semiknow.core.circle.manage.entry;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.bean.CircleBaseBean;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.view.NoItemAnimator;
import com.eldenor.semiknow.view.TopBar;

import app.adapter.CircleEntryAdapter;
import app.dialog.LoadingManager;
import app.endpoints.ServerUrls;
import app.http.BaseCallback;
import app.http.RequestHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CircleManageEntry1Activity extends BaseActivity implements CircleEntryAdapter.OnEntryClickListener {

    /**
     * This same list instance is handed to the adapter in initRecyclerView. loadCircles changes it
     * in place and then asks the adapter to refresh; it is never replaced.
     */
    public final List<CircleBaseBean> items = new ArrayList<>();

    public CircleEntryAdapter adapter;

    // The loading dialog is shown only for the first load
    public boolean firstLoad = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_manage_entry1);

        edgeToEdge();
        initRecyclerView();
    }

    @Override
    public void onResume() {
        super.onResume();

        loadCircles();
    }

    private void loadCircles() {
        if (firstLoad) {
            // Cleared before the request so that later loads triggered by onResume refresh without
            // a dialog.
            firstLoad = false;
            LoadingManager.show(this, null);
        }
        RequestHelper.CallbackHolder callbackHolder = new RequestHelper.CallbackHolder();
        RequestHelper.get(this, callbackHolder, ServerUrls.queryManagedCommunityUrl, "CXC_CircleManageEntry1");

        callbackHolder.callback = new BaseCallback() {
            @Override
            public void onFinish() {
                LoadingManager.dismiss();
            }

            @Override
            public void onSuccess(@NonNull String responseBody) {
                try {
                    JSONObject rootObject = new JSONObject(responseBody);
                    int resultCode = rootObject.optInt("code");

                    // Only code 200 replaces the list; any other code or a parse error leaves the
                    // previous items on screen.
                    if (resultCode == 200) {
                        // Cleared before filling so each reload replaces rather than appends; a
                        // missing or empty "content" array leaves the list empty after the
                        // refresh.
                        items.clear();
                        JSONArray itemsArray = rootObject.optJSONArray("content");
                        if (itemsArray != null && itemsArray.length() > 0) {
                            for (int i = 0; i < itemsArray.length(); i++) {
                                CircleBaseBean item = new CircleBaseBean();
                                // Each array element becomes one bean holding the id, image URL,
                                // circle name, school name and unread count, with org.json
                                // defaults (0 or "") for missing fields.
                                item.setId(itemsArray.optJSONObject(i).optInt("id"));
                                item.setImage(itemsArray.optJSONObject(i).optString("imageUrl"));
                                item.setCircleName(itemsArray.optJSONObject(i).optString("name"));
                                item.setSchoolName(itemsArray.optJSONObject(i).optString("schoolName"));
                                item.setCount(itemsArray.optJSONObject(i).optInt("unreadCount"));
                                items.add(item);
                            }
                        }
                        adapter.refresh();
                    }
                } catch (JSONException e) {
                    LogUtils.e("CXC_CircleManageEntry1", "JSONException: " + e.getMessage());
                }
            }
        };
    }

    private void initRecyclerView() {
        RecyclerView recyclerView = findViewById(R.id.recyclerView_entry1_manage_circle);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The adapter receives the items reference itself, which is why loadCircles only mutates
        // the list.
        adapter = new CircleEntryAdapter(this, items);
        recyclerView.setItemAnimator(new NoItemAnimator());
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
    }

    public void edgeToEdge() {
        TopBar topBar = findViewById(R.id.topBar_entry1_manage_circle);
        topBar.setLeftArrowListener(this);

        applyInsetsToTopBarAssist(R.id.edgeToEdge_entry1_manage_circle, topBar,false);
    }

    @Override
    public void onEntryClick(View view, int position, int id, String name, String schoolName) {
        Intent intent = new Intent(this, CircleManageEntry2Activity.class);
        intent.putExtra("circleId", id);
        startActivity(intent);
    }
}
