/*
 * Shows the user's points total above a paged list of point changes loaded from the server.
 * onCreate builds the views, then starts two independent requests: one for the total, which
 * reaches the screen through a handler message, and one for the first page of the list. Further
 * pages are appended by the refresh layout's load-more footer. The shared state is the items list,
 * which the adapter reads; page, the next page number to request; and count, the size of the last
 * page received.
 */
package com.eldenor.semiknow.core.mine.drawer.points;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.PointsHistoryAdapter;
import app.endpoints.ServerUrls;
import app.dialog.LoadingManager;
import app.http.BaseCallback;
import app.http.RequestHelper;
import com.lzy.okgo.model.Response;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.bean.PointsHistoryBean;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.ToastUtils;
import com.eldenor.semiknow.utils.WindowUtils;
import com.eldenor.semiknow.view.NoItemAnimator;
import com.eldenor.semiknow.view.NoneMode;
import com.eldenor.semiknow.view.TopBar;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description: 我的积分变动历史页
 */
public class PointsHistoryActivity extends BaseActivity implements PointsHistoryAdapter.PointsItemClickListener, OnLoadMoreListener {

    public RecyclerView recyclerView;
    public NoneMode noneMode;
    public PointsHistoryAdapter adapter;

    public SmartRefreshLayout refreshLayout;
    /**
     * The adapter is constructed over this same list, so rows are added or cleared here and the
     * adapter is then told what changed.
     */
    public final List<PointsHistoryBean> items = new ArrayList<>();
    //以下是请求参数
    public int page;
    public final int pageSize = 15;//每页加载数据条目
    /**
     * Row count of the most recently received page, which drives both the load-more switch and the
     * number of inserted rows.
     */
    public int count;
    public AppCompatTextView pointsText;

    /**
     * Written by the total-points callback and read back in handleMessage when message 0 arrives.
     */
    public int totalPoints = 0;

    /**
     * Posts an empty parameter map. On code 200 it reads content as an int, and optInt yields 0 if
     * content is absent or not numeric. Any other code or a parse error leaves the displayed total
     * unchanged.
     */
    public final void loadTotalPoints() {
        final RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
        final Map<String, Object> map = new HashMap<>();
        RequestHelper.post(this, holder, map, ServerUrls.getIntegralUrl, "CXC_PointsHistory");
        holder.callback = new BaseCallback() {
            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject result = new JSONObject(s);
                    if (result.optInt("code") == 200) {
                        totalPoints = result.optInt("content");
                        // Message what 0 is the value handleMessage checks for before copying
                        // totalPoints into pointsText.
                        handler.sendEmptyMessage(0);
                    }
                } catch (JSONException e) {
                    LogUtils.e("CXC_PointsHistory", "JSONException: " + e.getMessage());
                }
            }
        };
    }

    /**
     * Requests the page that the last successful load left in page. For example, after refresh
     * receives 15 rows, page is 2, so this call asks for page 2 and raises page to 3 if rows come
     * back.
     */
    private void loadMore() {
        final RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
        final Map<String, Object> map = new HashMap<>();
        map.put("page", page);
        map.put("pageSize", pageSize);
        RequestHelper.post(this, holder, map, ServerUrls.integralChangeUrl, "CXC_PointsHistory");
        holder.callback = new BaseCallback() {
            @Override
            public void onFinish() {
                // Runs whether the request succeeded or failed, so the footer's loading state
                // always ends.
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject result = new JSONObject(s);
                    if (result.optInt("code") == 200) {
                        JSONObject content = result.optJSONObject("content");
                        if (content != null) {
                            JSONArray items = content.optJSONArray("data");
                            if (items != null) {
                                count = items.length();
                                // Only an empty page stops paging here. A short page of, say, 7
                                // rows is still appended and page still advances, and the next
                                // scroll then gets 0 rows and shows the no-more-data footer and
                                // the toast.
                                if (count > 0) {
                                    page++;
                                    for (int i = 0; i < items.length(); i++) {
                                        final PointsHistoryBean item = new PointsHistoryBean();
                                        item.setHistoryId(items.optJSONObject(i).optInt("id"));
                                        item.setTitle(items.optJSONObject(i).optString("title"));
                                        item.setContent(items.optJSONObject(i).optString("remark"));
                                        item.setTime(items.optJSONObject(i).optString("createTime"));
                                        item.setPoints(items.optJSONObject(i).optInt("value"));
                                        PointsHistoryActivity.this.items.add(item);
                                    }
                                    // New rows sit at the end of the list, so the adapter is told
                                    // how many were inserted rather than redrawing everything.
                                    adapter.refreshInserted(count);
                                } else {
                                    refreshLayout.finishLoadMoreWithNoMoreData();
                                    ToastUtils.shortMessage(PointsHistoryActivity.this, getString(R.string.refresh_bottom));
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.e("CXC_PointsHistory", "JSONException: " + e.getMessage());
                }
            }
        };
    }

    /**
     * Restarts from page 1 under a loading dialog, replacing the list content. The retry view
     * calls this again after a failure.
     */
    private void refresh() {
        page = 1;
        LoadingManager.show(this, null);
        final RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
        final Map<String, Object> map = new HashMap<>();
        map.put("page", page);
        map.put("pageSize", pageSize);
        RequestHelper.post(this, holder, map, ServerUrls.integralChangeUrl, "CXC_PointsHistory");
        holder.callback = new BaseCallback() {
            @Override
            public void onError(Response error) {
                super.onError(error);
                recyclerView.setVisibility(View.GONE);
                noneMode.showIntentNoneMode();
            }

            @Override
            public void onFinish() {
                // The loading dialog shown at the start of refresh is dismissed here on every
                // outcome.
                LoadingManager.dismiss();
            }

            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject result = new JSONObject(s);
                    if (result.optInt("code") == 200) {
                        JSONObject content = result.optJSONObject("content");
                        if (content != null) {
                            JSONArray items = content.optJSONArray("data");
                            if (items != null) {
                                count = items.length();
                                // Load-more is on only when the first page came back full. For
                                // example, 15 rows of 15 enable it, while 9 rows mean the server
                                // has nothing further, so the footer stays off.
                                refreshLayout.setEnableLoadMore(count == pageSize);
                                if (count > 0) {
                                    page++;
                                    // The old rows are cleared only once new rows have arrived. An
                                    // empty result leaves them in place but hides the list behind
                                    // the no-data view.
                                    PointsHistoryActivity.this.items.clear();
                                    recyclerView.setVisibility(View.VISIBLE);
                                    noneMode.hindNoneMode();
                                    for (int i = 0; i < items.length(); i++) {
                                        final PointsHistoryBean item = new PointsHistoryBean();
                                        item.setHistoryId(items.optJSONObject(i).optInt("id"));
                                        item.setTitle(items.optJSONObject(i).optString("title"));
                                        item.setContent(items.optJSONObject(i).optString("remark"));
                                        item.setTime(items.optJSONObject(i).optString("createTime"));
                                        item.setPoints(items.optJSONObject(i).optInt("value"));
                                        PointsHistoryActivity.this.items.add(item);
                                    }
                                    adapter.refresh();
                                } else {
                                    recyclerView.setVisibility(View.GONE);
                                    noneMode.showDataNoneMode();
                                }
                                // A readable data array, empty or not, ends handling here. Falling
                                // past this point means a non-200 code, a missing content or data
                                // field, or a JSON parse error, and all of these lead to the retry
                                // view.
                                return;
                            }
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.e("CXC_PointsHistory", "JSONException: " + e.getMessage());
                }
                // 隐藏列表-显示重试界面
                recyclerView.setVisibility(View.GONE);
                noneMode.showIntentNoneMode();
            }
        };
    }

    private void initNoneMode() {
        noneMode = findViewById(R.id.noneMode_history_points);
        noneMode.setNoneDataMode(R.drawable.png_none_mode_base, "你还没有积分变动～");
        // Tapping the retry view reruns refresh, which resets page to 1.
        noneMode.setNoneIntentClick(v -> refresh());
    }

    private void initViews() {
        pointsText = findViewById(R.id.points_history_points);
        refreshLayout = findViewById(R.id.refreshLayout_history_points);
        // Pull-down refresh is off, so the footer is the only gesture. Auto load-more starts
        // loading when the list is scrolled to its end.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setEnableOverScrollDrag(false);
        refreshLayout.setEnableScrollContentWhenLoaded(false);
        refreshLayout.setEnableFooterFollowWhenNoMoreData(false);
        refreshLayout.setEnableOverScrollBounce(false);
        refreshLayout.setEnableAutoLoadMore(true);
        recyclerView = findViewById(R.id.recyclerview_history_points);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new PointsHistoryAdapter(this, items);
        recyclerView.setItemAnimator(new NoItemAnimator());
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
    }

    // 上拉加载下一页
    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        loadMore();
    }

    @Override
    public void onItemClick(View view, int position, int viewType) {
    }

    /**
     * Registers this activity as the top bar's left-arrow listener and applies insets to the top
     * bar.
     */
    public void edgeToEdge() {
        final TopBar topBar = findViewById(R.id.topBar_history_points);
        topBar.setLeftArrowListener(this);
        applyInsetsToTopBarAssist(R.id.edgeToEdge_history_points, topBar, false);
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 0) {
            pointsText.setText(String.valueOf(totalPoints));
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_points_history);
        WindowUtils.setLightStatusBars(this, false);
        edgeToEdge();
        initNoneMode();
        initViews();
        loadTotalPoints();
        refresh();
    }

}
