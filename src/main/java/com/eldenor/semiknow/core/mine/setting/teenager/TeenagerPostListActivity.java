/*
 * Shows a paged list of posts for teenager mode, fetched from the square-latest endpoint, with
 * pull-to-refresh and auto load-more. onCreate binds the views, starts TeenagerService and
 * requests page 1; onDestroy stops the service again. loadFirstPage and loadMorePosts share
 * postList, page and loadedCount: the first rebuilds the list from page 1, the second appends the
 * page that `page` points at, and each advances `page` only when posts come back. The header item
 * opens a popup whose two actions both lead through the teenager password check, and leaving by
 * back takes two presses within two seconds.
 */
package com.eldenor.semiknow.core.mine.setting.teenager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Space;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.service.TeenagerService;
import com.eldenor.semiknow.utils.BaseUtils;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.ToastUtils;
import com.eldenor.semiknow.view.HalfRadiusLinearLayout;
import com.eldenor.semiknow.view.ItemDecorationDefault;
import com.eldenor.semiknow.view.NoItemAnimator;
import com.eldenor.semiknow.view.NoneMode;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.AttachPopupView;
import com.lxj.xpopup.enums.PopupAnimation;

import app.adapter.TeenagerPostListAdapter;
import app.endpoints.ServerUrls;
import com.lzy.okgo.model.Response;
import app.http.BaseCallback;
import app.http.RequestHelper;
import app.nav.NavUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeenagerPostListActivity extends BaseActivity implements View.OnClickListener, OnRefreshListener, OnLoadMoreListener, TeenagerPostListAdapter.OnItemClickListener {

    /**
     * Backing list handed to the adapter at construction; it is cleared and refilled by a
     * first-page response and grown by load-more responses, and the adapter is told through
     * refresh or notifyItemsAppended afterwards.
     */
    private final List postList = new ArrayList<>();

    private HalfRadiusLinearLayout teenagerItem;
    private SmartRefreshLayout refreshLayout;
    private NoneMode noneModeView;

    private RecyclerView recyclerView;
    private TeenagerPostListAdapter adapter;

    /**
     * Next page number to request: loadFirstPage resets it to 1 and every response with at least
     * one post increments it, so after a full first page it is 2.
     */
    private int page;
    /**
     * Page size sent with every request; a first page of exactly 15 posts is the only case that
     * turns load-more on.
     */
    private final int pageSize = 15;
    /**
     * Number of posts in the most recent response, used to decide load-more and how many items to
     * announce as appended.
     */
    private int loadedCount;
    /**
     * True during the two-second window after a first back press; shouldInterceptBack reads and
     * sets it, and a delayed runnable clears it.
     */
    private boolean exitArmed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Views are bound before loadFirstPage so that its callbacks can reach refreshLayout,
        // recyclerView, noneModeView and adapter.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teenager_post_list);
        edgeToEdge();
        initNoneModeView();
        initViews();
        startTeenagerService();
        loadFirstPage();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the service started in onCreate, tying its lifetime to this screen.
        stopService(new Intent(this, TeenagerService.class));
    }

    public void edgeToEdge() {
        Space space = findViewById(R.id.space_list_post_teenager);
        applyInsetsWithAssist(R.id.edgeToEdge_list_post_teenager, space, false);
    }

    private void initNoneModeView() {
        noneModeView = findViewById(R.id.noneMode_list_post_teenager);
        // Placeholder shown when the first page is empty or fails; it is hidden again once a
        // non-empty first page arrives.
        noneModeView.setNoneDataMode(R.drawable.png_none_mode_base, "还没有内容~");
    }

    private void initViews() {
        teenagerItem = findViewById(R.id.teenagerItem_list_post_teenager);
        teenagerItem.setOnClickListener(this);

        refreshLayout = findViewById(R.id.refreshLayout_list_post_teenager);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
        // No overscroll dragging or bounce, and load-more fires on its own when the list reaches
        // the bottom; setEnableLoadMore is later switched by each first-page result.
        refreshLayout.setEnableOverScrollDrag(false);
        refreshLayout.setEnableScrollContentWhenLoaded(false);
        refreshLayout.setEnableFooterFollowWhenNoMoreData(false);
        refreshLayout.setEnableOverScrollBounce(false);
        refreshLayout.setEnableAutoLoadMore(true);

        recyclerView = findViewById(R.id.recyclerView_list_post_teenager);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        adapter = new TeenagerPostListAdapter(this, postList);
        recyclerView.setItemAnimator(new NoItemAnimator());
        recyclerView.addItemDecoration(new ItemDecorationDefault(this));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        loadFirstPage();
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        loadMorePosts();
    }

    // The first back press only arms exiting for two seconds.
    @Override
    public boolean shouldInterceptBack() {
        // Returns true on the arming press and false on a press within the window, so only the
        // second press is let through.
        if (!exitArmed) {
            exitArmed = true;
            // The handler comes from BaseActivity; after 2000 ms the window closes and a later
            // press arms it again instead of exiting.
            handler.postDelayed(() -> exitArmed = false, 2000);
            ToastUtils.shortMessage(this, "再次点击退出");
            return true;
        }
        return false;
    }

    @Override
    public void onItemClick(View view, int position, String postId, String userId, int itemViewType, int postCard) {
        // Only postId and postCard are used to open the post; the other arguments are ignored.
        NavUtils.openTeenagerPostInfo(this, postId, postCard);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the header item is registered with this listener, so other ids are ignored.
        if (id == R.id.teenagerItem_list_post_teenager) {
            showToolPopup(teenagerItem);
        }
    }

    private void loadFirstPage() {
        page = 1;
        // The anonymous BaseCallback is stored in the holder passed to post, which is how the
        // response reaches this code.
        RequestHelper.CallbackHolder callbackHolder = new RequestHelper.CallbackHolder();
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("page", page);
        paramMap.put("pageSize", pageSize);
        RequestHelper.post(this, callbackHolder, paramMap, ServerUrls.squareLatestUrl, "CXC_TeenagerPostList");
        callbackHolder.callback = new BaseCallback() {
            @Override
            public void onFinish() {
                // Ends the pull-to-refresh indicator started by onRefresh.
                refreshLayout.finishRefresh();
            }

            @Override
            public void onError(Response error) {
                super.onError(error);
                // A failed first load hides the list and shows the placeholder, leaving postList
                // untouched.
                recyclerView.setVisibility(View.INVISIBLE);
                noneModeView.showDataNoneMode();
            }

            @Override
            public void onSuccess(String contentBody) {
                try {
                    JSONObject object = new JSONObject(contentBody);
                    int code = object.optInt("code");
                    if (code == 200) {
                        // A non-200 code or missing content leaves the list and views as they
                        // were; only a present content object clears postList.
                        JSONObject contentObj = object.optJSONObject("content");
                        if (contentObj != null) {
                            JSONArray dataArray = contentObj.optJSONArray("data");
                            // Cleared before the data array is checked, so a missing array empties
                            // the list and refreshes the adapter without changing visibility.
                            postList.clear();
                            if (dataArray != null) {
                                loadedCount = dataArray.length();
                                // A full page of 15 enables load-more; 9 posts means page 1 was
                                // the last, so load-more is disabled.
                                refreshLayout.setEnableLoadMore(loadedCount == pageSize);
                                if (loadedCount > 0) {
                                    // After a non-empty first page, page becomes 2, the page
                                    // loadMorePosts will ask for next.
                                    page++;
                                    recyclerView.setVisibility(View.VISIBLE);
                                    noneModeView.hindNoneMode();
                                    for (int i = 0; i < dataArray.length(); i++) {
                                        JSONObject dataObj = dataArray.optJSONObject(i);
                                        postList.add(NavUtils.parsePostBean(dataObj, 0, false));
                                    }
                                } else {
                                    recyclerView.setVisibility(View.INVISIBLE);
                                    noneModeView.showDataNoneMode();
                                }
                            }
                            adapter.refresh();
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.e("CXC_TeenagerPostList", "JSONException: " + e.getMessage());
                }
            }
        };
    }

    private void loadMorePosts() {
        // Requests the current `page` without resetting it; on success it advances `page` and
        // appends, and ends paging only when a page comes back empty. Trace: first load 15 posts
        // (page 2), then 15 (page 3), then 4 (page 4, appended); the next request for page 4
        // returns none and shows no-more-data. No onError is overridden here, so errors take
        // BaseCallback's handling and onFinish still closes the footer.
        RequestHelper.CallbackHolder callbackHolder = new RequestHelper.CallbackHolder();
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("page", page);
        paramMap.put("pageSize", pageSize);
        RequestHelper.post(this, callbackHolder, paramMap, ServerUrls.squareLatestUrl, "CXC_TeenagerPostList");
        callbackHolder.callback = new BaseCallback() {
            @Override
            public void onFinish() {
                // Closes the load-more footer that onLoadMore opened.
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onSuccess(String contentBody) {
                try {
                    JSONObject object = new JSONObject(contentBody);
                    int code = object.optInt("code");
                    if (code == 200) {
                        JSONObject contentObj = object.optJSONObject("content");
                        if (contentObj != null) {
                            JSONArray dataArray = contentObj.optJSONArray("data");
                            if (dataArray != null) {
                                loadedCount = dataArray.length();
                                if (loadedCount > 0) {
                                    page++;
                                    for (int i = 0; i < dataArray.length(); i++) {
                                        JSONObject dataObj = dataArray.optJSONObject(i);
                                        postList.add(NavUtils.parsePostBean(dataObj, 0, false));
                                    }
                                    // The new posts are the last loadedCount entries of postList,
                                    // so the adapter is told to add that many at the end.
                                    adapter.notifyItemsAppended(loadedCount);
                                } else {
                                    // An empty page marks the footer as having no more data and
                                    // shows a bottom-of-list toast.
                                    refreshLayout.finishLoadMoreWithNoMoreData();
                                    ToastUtils.shortMessage(TeenagerPostListActivity.this, getString(R.string.refresh_bottom));
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.e("CXC_TeenagerPostList", "JSONException: " + e.getMessage());
                }
            }
        };
    }

    public final void startTeenagerService() {
        startService(new Intent(this, TeenagerService.class));
    }

    public final void showToolPopup(View view) {
        // Anchors a popup to the given view with its content below the anchor (isShowUpToTarget is
        // false), raised by 10 dp through the negative offset, with no shadow behind it.
        new XPopup.Builder(this)
                .atView(view)
                .popupAnimation(PopupAnimation.ScrollAlphaFromTop)
                .offsetY(-BaseUtils.dip2px(this, 10))
                .hasShadowBg(false)
                .asCustom(new AttachPopupView(this) {

                    @Override
                    public int getImplLayoutId() {
                        // This layout has to contain the setting and close text views that
                        // onCreate looks up.
                        return R.layout.pop_teenager_post_tool;
                    }

                    @Override
                    public boolean isShowUpToTarget() {
                        return false;
                    }

                    @Override
                    public void onCreate() {
                        super.onCreate();
                        AppCompatTextView settingView = findViewById(R.id.setting_tool_post_teenager_pop);
                        AppCompatTextView closeView = findViewById(R.id.close_tool_post_teenager_pop);
                        // Both actions go through the password check; 2 opens the settings, 1 closes teenager mode.
                        settingView.setOnClickListener(v -> {
                            NavUtils.openTeenagerPasswordCheck(TeenagerPostListActivity.this, 0, 2);
                            // Dismissed right after starting the password check so the popup does
                            // not stay open behind it.
                            dismiss();
                        });
                        closeView.setOnClickListener(v -> {
                            NavUtils.openTeenagerPasswordCheck(TeenagerPostListActivity.this, 0, 1);
                            dismiss();
                        });
                    }
                })
                .show();
    }

}
