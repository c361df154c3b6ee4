/*
 * Shows the signed-in user's browsing history as a paged list and lets the user clear it. A full
 * reload in refreshHistory always asks for page 1 and replaces the list. The refresh layout's
 * load-more gesture reaches loadMoreHistory through onLoadMore, and that method appends the next
 * page. Both paths share data, page and resultCount, and they mutate the same list instance the
 * adapter was given. When a page parses, page is set to the number of the next page to fetch.
 * Clearing the history calls the delete endpoint and then runs a full reload.
 */
package com.eldenor.semiknow.core.mine.drawer.history;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eldenor.semiknow.R;
import com.lxj.xpopup.XPopup;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.bean.HistoryBean;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.ToastUtils;
import com.eldenor.semiknow.view.NoItemAnimator;
import com.eldenor.semiknow.view.NoneMode;
import com.eldenor.semiknow.view.PopupCenterConfirmView;
import com.eldenor.semiknow.view.TopBar;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.adapter.HistoryAdapter;
import app.dialog.LoadingManager;
import app.endpoints.ServerUrls;
import app.http.BaseCallback;
import app.http.RequestHelper;
import app.nav.NavUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

/**
 * 历史记录
 */
public class HistoryActivity extends BaseActivity implements HistoryAdapter.OnHistoryClickListener,
        OnLoadMoreListener {

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private HistoryAdapter adapter;
    /**
     * This is the same list object handed to HistoryAdapter, so each request edits it in place and
     * then tells the adapter through refresh() or appendItems().
     */
    private final List<HistoryBean> data = new ArrayList<>();
    private NoneMode noneMode;
    /**
     * Holds the next page to request. It is reset to 1 by a full reload and advanced by one after
     * every non-empty page.
     */
    private int page;
    /**
     * Holds the item count of the most recent page from either request. It drives both the
     * load-more switch and the appendItems count.
     */
    private int resultCount;
    /**
     * Sent as pageSize in both requests. A page of exactly this size is the sign that more may
     * follow.
     */
    private final int pageSize = 15;

    public void edgeToEdge() {
        TopBar topBar = findViewById(R.id.topBar_history);
        topBar.setLeftArrowListener(this);
        // The right-hand clear icon opens the confirmation dialog rather than deleting at once.
        topBar.setRightCustomListener(R.drawable.png_message_clear, view -> showClearConfirm());
        applyInsetsToTopBarAssist(R.id.edgeToEdge_history, topBar, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        //功能初始化
        edgeToEdge();
        // The empty-state view and the list must be bound before refreshHistory runs, because its
        // callbacks touch noneMode, recyclerView and refreshLayout.
        initNoneMode();
        initRefreshViews();
        refreshHistory();
    }

    /**
     * 二次确认弹窗方法
     */
    public final void showClearConfirm() {
        // With nothing listed there is nothing to clear, so no dialog appears.
        if (data.isEmpty()) {
            return;
        }
        new XPopup.Builder(this)
                .asCustom(new PopupCenterConfirmView(this, "提示", "确认清空浏览记录吗？")
                        .addStartItemClickListener("取消", basePopupView -> basePopupView.dismiss())
                        .addEndItemClickListener("清空", basePopupView -> {
                            basePopupView.dismiss();
                            // The loading dialog opened here is closed in onFinish, which runs
                            // whether the request succeeds or fails.
                            LoadingManager.show(this, null);
                            //请求操作
                            RequestHelper.CallbackHolder callbackHolder = new RequestHelper.CallbackHolder();
                            String url = ServerUrls.deleteHistoryUrl;
                            // The delete request is a GET with no parameters. The callback is
                            // attached to the holder after the call returns.
                            RequestHelper.get(HistoryActivity.this, callbackHolder, url, "CXC_History");
                            callbackHolder.callback = new BaseCallback() {

                                @Override
                                public void onFinish() {
                                    LoadingManager.dismiss();
                                }

                                @Override
                                public void onSuccess(String string) {
                                    try {
                                        JSONObject responseObject = new JSONObject(string);
                                        int code = responseObject.optInt("code");
                                        // Only code 200 triggers a reload. That reload restarts at
                                        // page 1 and, when the server now returns no items,
                                        // switches to the empty-data state. Any other code or a
                                        // parse error leaves the current list on screen.
                                        if (code == 200) {
                                            refreshHistory();
                                        }
                                    } catch (JSONException exception) {
                                        LogUtils.e("CXC_History", "JSONException: " + exception.getMessage());
                                    }
                                }
                            };
                        }))
                .show();
    }
    /**
     * 初始化空状态视图
     */
    private void initNoneMode() {
        noneMode = findViewById(R.id.noneMode_history);
        noneMode.setNoneDataMode(R.drawable.png_none_mode_base, "你还没有浏览记录～");
        // Tapping the empty-state view retries a full reload. This is how a failed first load is
        // retried.
        noneMode.setNoneIntentClick(view -> this.refreshHistory());
    }

    /**
     * 初始化recyclerView
     */
    private void initRefreshViews() {
        refreshLayout = findViewById(R.id.refreshLayout_history);
        // Pull-to-refresh is off, so load-more at the bottom is the only gesture this layout
        // reacts to.
        refreshLayout.setEnableRefresh(false);
        // This activity implements OnLoadMoreListener and is passed here. Its onLoadMore override is what starts
        // loadMoreHistory.
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setEnableOverScrollDrag(false);
        refreshLayout.setEnableScrollContentWhenLoaded(false);
        refreshLayout.setEnableFooterFollowWhenNoMoreData(false);
        refreshLayout.setEnableOverScrollBounce(false);
        // With auto load-more on, reaching the end of the list fires onLoadMore without a manual
        // pull.
        refreshLayout.setEnableAutoLoadMore(true);

        recyclerView = findViewById(R.id.recyclerView_history);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new HistoryAdapter(this, data);
        recyclerView.setItemAnimator(new NoItemAnimator());
        recyclerView.setAdapter(adapter);
        // Item taps arrive in onHistoryClick, because this activity implements the adapter's
        // listener.
        adapter.setOnItemClickListener(this);
    }

    /**
     * 从第一页重新加载浏览记录
     */
    private void refreshHistory() {
        // The page is reset before the request, so the request always asks for page 1 whatever was
        // loaded before.
        page = 1;
        // The loading dialog is shown only on full reloads. Load-more uses refreshLayout.finishLoadMore() in
        // onFinish instead.
        LoadingManager.show(this, null);
        //请求操作
        RequestHelper.CallbackHolder callbackHolder = new RequestHelper.CallbackHolder();
        String url = ServerUrls.browsingHistoryUrl;
        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        params.put("pageSize", pageSize);
        RequestHelper.post(this, callbackHolder, params, url, "CXC_History");
        callbackHolder.callback = new BaseCallback() {

            @Override
            public void onError(com.lzy.okgo.model.Response error) {
                super.onError(error);
                // After a network failure the list is hidden and the retry-style empty state is
                // shown in its place.
                recyclerView.setVisibility(View.GONE);
                noneMode.showIntentNoneMode();
            }

            @Override
            public void onFinish() {
                LoadingManager.dismiss();
            }

            @Override
            public void onSuccess(String string) {
                try {
                    JSONObject responseObject = new JSONObject(string);
                    int code = responseObject.optInt("code");
                    if (code == 200) {
                        JSONObject contentObject = responseObject.optJSONObject("content");
                        if (contentObject != null) {
                            JSONArray dataArray = contentObject.optJSONArray("data");
                            if (dataArray != null) {
                                resultCount = dataArray.length();
                                // Load-more is enabled only when a full page arrived. For example,
                                // 15 items keep it on and 9 items turn it off.
                                refreshLayout.setEnableLoadMore(resultCount == pageSize);
                                if (resultCount > 0) {
                                    // After page 1 arrives, page becomes 2, so the first load-more
                                    // asks for page 2.
                                    page++;
                                    // Old items are dropped once the first page has arrived.
                                    data.clear();
                                    recyclerView.setVisibility(View.VISIBLE);
                                    noneMode.hindNoneMode();
                                    // Each entry maps to a HistoryBean. optString and optInt
                                    // return empty or zero defaults for missing keys, so absent
                                    // fields do not throw.
                                    for (int index = 0; index < dataArray.length(); index++) {
                                        HistoryBean bean = new HistoryBean();
                                        bean.setHeadUrl(dataArray.optJSONObject(index).optString("photo"));
                                        bean.setName(dataArray.optJSONObject(index).optString("username"));
                                        bean.setContent(dataArray.optJSONObject(index).optString("title"));
                                        bean.setPostId(dataArray.optJSONObject(index).optString("id"));
                                        bean.setPlayId(dataArray.optJSONObject(index).optString("activityId"));
                                        bean.setTime(dataArray.optJSONObject(index).optString("releaseTime"));
                                        bean.setPostCard(dataArray.optJSONObject(index).optInt("postType"));
                                        JSONArray atUsersArray = dataArray.optJSONObject(index).optJSONArray("atUserList");
                                        if (atUsersArray != null) {
                                            if (atUsersArray.length() > 0) {
                                                // The mentioned users are keyed by id. A repeated id
                                                // keeps the last name seen, and the map is set only
                                                // when the array is non-empty.
                                                Map<String, String> atMap = new HashMap<>();
                                                for (int j = 0; j < atUsersArray.length(); j++) {
                                                    JSONObject atUserObject = atUsersArray.optJSONObject(j);
                                                    String atUserId = atUserObject.optString("id");
                                                    String atUserName = atUserObject.optString("name");
                                                    atMap.put(atUserId, atUserName);
                                                }
                                                bean.setAtUserMap(atMap);
                                            }
                                        }
                                        data.add(bean);
                                    }
                                    adapter.refresh();
                                } else {
                                    // An empty first page clears any stale rows before the
                                    // empty-data state is shown.
                                    data.clear();
                                    adapter.refresh();
                                    recyclerView.setVisibility(View.GONE);
                                    noneMode.showDataNoneMode();
                                }
                            }
                        }
                    }
                } catch (JSONException exception) {
                    LogUtils.e("CXC_History", "JSONException: " + exception.getMessage());
                    // Unparseable JSON is treated like a network failure, so the user gets the
                    // retry state.
                    recyclerView.setVisibility(View.GONE);
                    noneMode.showIntentNoneMode();
                }
            }
        };
    }

    @Override
    public void onLoadMore(RefreshLayout layout) {
        // The refresh layout calls this through the OnLoadMoreListener interface this class implements.
        loadMoreHistory();
    }

    /**
     * 请求更多数据
     */
    private void loadMoreHistory() {
        //请求操作
        RequestHelper.CallbackHolder callbackHolder = new RequestHelper.CallbackHolder();
        String url = ServerUrls.browsingHistoryUrl;
        Map<String, Object> params = new HashMap<>();
        // The page sent here is the number left behind by the last successful page. After 15 items
        // on page 1, this asks for page 2.
        params.put("page", page);
        params.put("pageSize", pageSize);
        RequestHelper.post(this, callbackHolder, params, url, "CXC_History");
        callbackHolder.callback = new BaseCallback() {

            @Override
            public void onFinish() {
                // Load-more never shows the loading dialog. This call stops the footer animation
                // whatever the outcome.
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onSuccess(String string) {
                try {
                    JSONObject responseObject = new JSONObject(string);
                    int code = responseObject.optInt("code");
                    if (code == 200) {
                        JSONObject contentObject = responseObject.optJSONObject("content");
                        if (contentObject != null) {
                            JSONArray dataArray = contentObject.optJSONArray("data");
                            if (dataArray != null) {
                                resultCount = dataArray.length();
                                if (resultCount > 0) {
                                    // For example, a second page of 7 items moves page from 2 to
                                    // 3. Load-more stays enabled until an empty page comes back.
                                    page++;
                                    for (int index = 0; index < dataArray.length(); index++) {
                                        HistoryBean bean = new HistoryBean();
                                        bean.setHeadUrl(dataArray.optJSONObject(index).optString("photo"));
                                        bean.setName(dataArray.optJSONObject(index).optString("username"));
                                        bean.setContent(dataArray.optJSONObject(index).optString("title"));
                                        bean.setPostId(dataArray.optJSONObject(index).optString("id"));
                                        bean.setPlayId(dataArray.optJSONObject(index).optString("activityId"));
                                        bean.setTime(dataArray.optJSONObject(index).optString("releaseTime"));
                                        bean.setPostCard(dataArray.optJSONObject(index).optInt("postType"));
                                        JSONArray atUsersArray = dataArray.optJSONObject(index).optJSONArray("atUserList");
                                        if (atUsersArray != null) {
                                            if (atUsersArray.length() > 0) {
                                                Map<String, String> atMap = new HashMap<>();
                                                for (int j = 0; j < atUsersArray.length(); j++) {
                                                    JSONObject atUserObject = atUsersArray.optJSONObject(j);
                                                    String atUserId = atUserObject.optString("id");
                                                    String atUserName = atUserObject.optString("name");
                                                    atMap.put(atUserId, atUserName);
                                                }
                                                bean.setAtUserMap(atMap);
                                            }
                                        }
                                        data.add(bean);
                                    }
                                    // The new beans are already at the end of the shared list, and
                                    // only their count is passed to the adapter. With 15 existing
                                    // rows and 7 new ones, it receives 7.
                                    adapter.appendItems(resultCount);
                                } else {
                                    // An empty page marks the footer as having no more data and
                                    // shows the bottom-of-list toast.
                                    refreshLayout.finishLoadMoreWithNoMoreData();
                                    ToastUtils.shortMessage(HistoryActivity.this, getString(R.string.refresh_bottom));
                                }
                            }
                        }
                    }
                } catch (JSONException exception) {
                    // A parse failure only logs and leaves page unchanged, so the next load-more
                    // asks for the same page again.
                    LogUtils.e("CXC_History", "JSONException: " + exception.getMessage());
                }
            }
        };
    }

    @Override
    public void onHistoryClick(int position, String postId, String userId, int postType) {
        // Only postId and postType are used to open the post detail. The position and userId
        // arguments are not read.
        NavUtils.openPostInfo(this, null, postId, postType, null, false);
    }
}
