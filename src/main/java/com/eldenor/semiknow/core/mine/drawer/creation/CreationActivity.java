/*
 * Lists the session user's posts in a paged, pull-to-refresh list and lets the user open, re-scope
 * or delete each post. refreshData loads page 1 and replaces the list, and requestMore appends the
 * next page. Both share the page counter and the items list that the adapter renders. Tapping a
 * post opens its detail page through activityResultLauncher; the returned state is staged in
 * fields and applied to the remembered clickedPosition when handleMessage sees message 0.
 * Visibility changes go through setPrivacy, and deletions hand the server response to
 * DeleteCallback, which edits items and the adapter directly.
 */
package com.eldenor.semiknow.core.mine.drawer.creation;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.bean.PopBottomBean;
import com.eldenor.semiknow.bean.PostListBaseBean;
import com.eldenor.semiknow.utils.BaseUtils;
import com.eldenor.semiknow.utils.ClickUtils;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.ToastUtils;
import com.eldenor.semiknow.view.ItemDecorationDefault;
import com.eldenor.semiknow.view.NoItemAnimator;
import com.eldenor.semiknow.view.NoneMode;
import com.eldenor.semiknow.view.PopupBottomGenericView;
import com.eldenor.semiknow.view.PopupCenterConfirmView;
import com.eldenor.semiknow.view.TopBar;
import com.lxj.xpopup.core.BasePopupView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.adapter.PostListAdapter;
import app.dialog.ActionSheet;
import app.dialog.LoadingManager;
import app.endpoints.ServerUrls;
import app.endpoints.UserSession;
import app.http.BaseCallback;
import app.http.RequestHelper;
import app.nav.NavUtils;

import com.lzy.okgo.model.Response;

import com.lxj.xpopup.XPopup;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import androidx.activity.result.contract.ActivityResultContracts;

import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own item-click, refresh and load-more listener, so every list event arrives
 * at a method of this class.
 */
public class CreationActivity extends BaseActivity implements PostListAdapter.OnItemClickListener, OnLoadMoreListener, OnRefreshListener {
    public SmartRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public PostListAdapter adapter;
    public NoneMode noneMode;
    /**
     * Holds PostListBaseBean entries, which are cast on read, and is the same list instance the
     * adapter and DeleteCallback use; every removal here is paired with an adapter call at the
     * same index.
     */
    public final List items = new ArrayList<>();
    /**
     * The next page number to request. refreshData resets it to 1 and it rises only after a
     * non-empty page arrives, so a refresh that returns 15 posts leaves it at 2 for the first
     * load-more.
     */
    public int page;
    /**
     * Size of the most recently received page, set by both refreshData and requestMore.
     */
    public int loadedCount;
    /**
     * A refresh that returns exactly this many posts keeps load-more enabled; a shorter first
     * page, such as 9 posts, turns load-more off.
     */
    public final int pageSize = 15;
    /**
     * Filled in initViews with four options added in the order of their values 0 to 3; the index
     * chosen in the popup is what setPrivacy sends as privacyType.
     */
    public final List<PopBottomBean> privacyOptions = new ArrayList<>();
    /**
     * Staging fields written by the detail-page result and read once by handleMessage; isRemove is
     * cleared there after use so that a later result does not remove another row.
     */
    public boolean isRemove = false, isFollow, isLike;
    /**
     * clickedPosition is the row last opened for detail, so the returned state lands on the same
     * item; likes and comments hold the counts returned with it.
     */
    public int clickedPosition = 0, likes, comments;

    public ActivityResultLauncher activityResultLauncher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creation);
        edgeToEdge();
        initNoneMode();
        initViews();
        // The first page loads immediately; initNoneMode and initViews must run first because the
        // request callbacks use noneMode, recyclerView and refreshLayout.
        refreshData();
    }

    public void edgeToEdge() {
        TopBar topBar = findViewById(R.id.topBar_creation);
        topBar.setLeftArrowListener(this);
        applyInsetsToTopBarAssist(R.id.edgeToEdge_creation, topBar, false);
    }

    private void initViews() {
        refreshLayout = findViewById(R.id.refreshLayout_creation);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
        // Over-scroll dragging and bounce are off, and auto load-more lets the footer call
        // onLoadMore when the list nears its end without a pull gesture.
        refreshLayout.setEnableOverScrollDrag(false);
        refreshLayout.setEnableScrollContentWhenLoaded(false);
        refreshLayout.setEnableFooterFollowWhenNoMoreData(false);
        refreshLayout.setEnableOverScrollBounce(false);
        refreshLayout.setEnableAutoLoadMore(true);

        recyclerView = findViewById(R.id.recyclerView_creation);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter is given the items list itself, so any change to items must be followed by a
        // matching adapter notification.
        adapter = new PostListAdapter(this, items);
        recyclerView.setItemAnimator(new NoItemAnimator());
        recyclerView.addItemDecoration(new ItemDecorationDefault(this));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);

        privacyOptions.add(new PopBottomBean("所有人", 0, false));
        privacyOptions.add(new PopBottomBean("我关注", 1, false));
        privacyOptions.add(new PopBottomBean("关注我", 2, false));
        privacyOptions.add(new PopBottomBean("仅自己", 3, false));

        // Result code 1 carries the updated follow/like state, 2 reports the post as removed
        activityResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    switch (result.getResultCode()) {
                        case 1:
                            if (result.getData() != null) {
                                isFollow = result.getData().getBooleanExtra("isFollow", false);
                                isLike = result.getData().getBooleanExtra("isLike", false);
                                likes = result.getData().getIntExtra("likes", 0);
                                comments = result.getData().getIntExtra("comments", 0);
                                // The extras are only stored here; message 0 makes handleMessage
                                // apply them to the row at clickedPosition.
                                handler.sendEmptyMessage(0);
                            }
                            break;
                        case 2:
                            if (result.getData() != null) {
                                isRemove = result.getData().getBooleanExtra("isRemove", false);
                                handler.sendEmptyMessage(0);
                            }
                            break;
                    }
                }
        );
    }

    private void initNoneMode() {
        noneMode = findViewById(R.id.noneMode_creation);
        noneMode.setNoneDataMode(R.drawable.png_none_mode_base, "你还没有发布内容～");
        // Tapping the empty or retry view runs the full first-page request again.
        noneMode.setNoneIntentClick(v -> refreshData());
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        refreshData();
    }

    private void refreshData() {
        // A refresh always starts from page 1, whatever requestMore has advanced the counter to.
        page = 1;
        // This loading dialog is dismissed in onFinish, whether the request succeeded or failed.
        LoadingManager.show(this, null);
        RequestHelper.CallbackHolder callbackHolder = new RequestHelper.CallbackHolder();
        Map<String, Object> params = new HashMap<>();
        params.put("userId", UserSession.userId);
        params.put("page", page);
        params.put("pageSize", pageSize);
        // requestMore sends the same user, type and page size, differing only in the page number.
        params.put("type", 1);
        RequestHelper.post(this, callbackHolder, params, ServerUrls.postUrl, "CXC_Creation");
        callbackHolder.callback = new BaseCallback() {
            @Override
            public void onSuccess(String ret) {
                try {
                    JSONObject jsonObject = new JSONObject(ret);
                    int code = jsonObject.optInt("code");
                    if (code == 200) {
                        JSONObject json = jsonObject.optJSONObject("content");
                        if (json != null) {
                            JSONArray jsonArray = json.optJSONArray("data");
                            if (jsonArray != null) {
                                loadedCount = jsonArray.length();
                                // Example: 15 posts keep load-more enabled and page becomes 2; 9
                                // posts disable load-more; 0 posts disable it and show the empty
                                // view.
                                refreshLayout.setEnableLoadMore(loadedCount == pageSize);
                                if (loadedCount > 0) {
                                    page++;
                                    // Items are cleared only inside the non-empty branch, so an
                                    // empty first page hides the list but leaves the earlier items
                                    // in memory.
                                    items.clear();
                                    recyclerView.setVisibility(View.VISIBLE);
                                    noneMode.hindNoneMode();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject object = jsonArray.optJSONObject(i);
                                        items.add(NavUtils.parsePostBean(object, 3, false));
                                    }
                                    adapter.refresh();
                                } else {
                                    recyclerView.setVisibility(View.GONE);
                                    noneMode.showDataNoneMode();
                                }
                                // Both the empty and the filled outcomes return here; a non-200
                                // code, a missing content or data field, or a JSONException falls
                                // through to the retry view below.
                                return;
                            }
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.e("CXC_Creation", "JSONException: " + e.getMessage());
                }
                // 隐藏列表-显示重试界面
                recyclerView.setVisibility(View.GONE);
                noneMode.showIntentNoneMode();
            }

            @Override
            public void onError(Response error) {
                super.onError(error);
                // On a network error the list is hidden and the retry view is shown, the same as
                // for an unusable response.
                recyclerView.setVisibility(View.GONE);
                noneMode.showIntentNoneMode();
            }

            @Override
            public void onFinish() {
                // The refresh header is finished here for every outcome.
                refreshLayout.finishRefresh();
                LoadingManager.dismiss();
            }
        };
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        requestMore();
    }

    /**
     * Requests the page held in page with the same parameters as refreshData and appends to items;
     * it never clears the list.
     */
    private void requestMore() {
        RequestHelper.CallbackHolder callbackHolder = new RequestHelper.CallbackHolder();
        Map<String, Object> params = new HashMap<>();
        params.put("userId", UserSession.userId);
        params.put("page", page);
        params.put("pageSize", pageSize);
        params.put("type", 1);
        RequestHelper.post(this, callbackHolder, params, ServerUrls.postUrl, "CXC_Creation");
        callbackHolder.callback = new BaseCallback() {
            @Override
            public void onSuccess(String ret) {
                try {
                    JSONObject jsonObject = new JSONObject(ret);
                    int code = jsonObject.optInt("code");
                    if (code == 200) {
                        JSONObject json = jsonObject.optJSONObject("content");
                        if (json != null) {
                            JSONArray jsonArray = json.optJSONArray("data");
                            if (jsonArray != null) {
                                loadedCount = jsonArray.length();
                                // Only a non-empty page advances page, so an empty reply leaves
                                // the counter where it was.
                                if (loadedCount > 0) {
                                    page++;
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject object = jsonArray.optJSONObject(i);
                                        items.add(NavUtils.parsePostBean(object, 3, false));
                                    }
                                    // Only the newly appended rows are announced to the adapter,
                                    // keeping existing rows untouched.
                                    adapter.notifyItemsAppended(loadedCount);
                                } else {
                                    // An empty page marks the footer as having no more data and
                                    // shows a toast; a non-200 code or a parse error changes
                                    // nothing except finishing the footer in onFinish.
                                    refreshLayout.finishLoadMoreWithNoMoreData();
                                    ToastUtils.shortMessage(CreationActivity.this, getString(R.string.refresh_bottom));
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.e("CXC_Creation", "JSONException: " + e.getMessage());
                }
            }

            @Override
            public void onFinish() {
                refreshLayout.finishLoadMore();
            }
        };
    }

    @Override
    public void onItemClick(View v, int position, String id, String userId, int clickType, int postType) {
        // clickType 0 opens the author's home page for any view and skips all the view-id checks
        // below.
        if (clickType == 0) {
            NavUtils.openHomePage(this, null, userId);
            return;
        }
        int viewId = v.getId();
        // Clicks on this view are deliberately ignored when clickType is not 0.
        if (viewId == R.id.skipUser_item_base_live_post) return;
        if (viewId == R.id.more_item_base_live_post) {
            // Repeated fast taps on the more button are dropped so the action sheet opens once.
            if (ClickUtils.isFastClick(true)) return;
            new ActionSheet(this)
                    .build()
                    .addItem("设置可见范围", ActionSheet.ItemColor.black, item -> new XPopup.Builder(this).asCustom(
                            new PopupBottomGenericView(this, "设置可见范围", ((PostListBaseBean) items.get(position)).getPrivacyType(), privacyOptions, (index, name) -> {
                                setPrivacy(position, id, index);
                            })
                    ).show())
                    .addItem("删除", ActionSheet.ItemColor.black, item -> new XPopup.Builder(this)
                            .asCustom(new PopupCenterConfirmView(this, "提示", "确认要删除吗？")
                                    .addStartItemClickListener("确定", v1 -> {
                                        // The loading dialog shown here is dismissed by
                                        // DeleteCallback.onFinish.
                                        LoadingManager.show(this, null);
                                        RequestHelper.CallbackHolder callbackHolder = new RequestHelper.CallbackHolder();
                                        Map<String, Object> params = new HashMap<>();
                                        params.put("id", id);
                                        RequestHelper.post(this, callbackHolder, params, ServerUrls.deletePostContentUrl, "CXC_Creation");
                                        // The confirm popup and the row position are captured now,
                                        // so DeleteCallback can close the popup and remove this
                                        // row when the reply arrives.
                                        callbackHolder.callback = new DeleteCallback(this, v1, position);
                                    }).addEndItemClickListener("取消", BasePopupView::dismiss)
                            ).show())
                    .show();
        } else {
            // The position is remembered before navigation because the detail page's result
            // carries no index.
            clickedPosition = position;
            NavUtils.openPostInfo(this, activityResultLauncher, id, postType, null, false);
        }
    }

    /**
     * Sends the new privacy type for the post id and, on code 200, stores it on the item at
     * position and redraws that row; any other code shows the server's message.
     */
    public final void setPrivacy(int position, String id, int privacyType) {
        RequestHelper.CallbackHolder callbackHolder = new RequestHelper.CallbackHolder();
        Map<String, Object> params = new HashMap<>();
        params.put("id", id);
        params.put("privacyType", privacyType);
        RequestHelper.post(this, callbackHolder, params, ServerUrls.updatePostContentPrivacyUrl, "CXC_Creation");
        callbackHolder.callback = new BaseCallback() {
            @Override
            public void onSuccess(String ret) {
                try {
                    JSONObject jsonObject = new JSONObject(ret);
                    int code = jsonObject.optInt("code");
                    String message = jsonObject.optString("message");
                    if (code == 200) {
                        // The position is checked again because the list may have been refreshed
                        // or shortened while the request was pending.
                        if (BaseUtils.isNotifyItem(items, position)) {
                            ((PostListBaseBean) items.get(position)).setPrivacyType(privacyType);
                            adapter.updateItem(position);
                            ToastUtils.shortMessage(CreationActivity.this, "设置成功", true);
                        }
                    } else {
                        ToastUtils.shortMessage(CreationActivity.this, message, false);
                    }
                } catch (JSONException e) {
                    LogUtils.e("CXC_Creation", "JSONException: " + e.getMessage());
                }
            }

            // No loading dialog is shown for this request, so there is nothing to dismiss.
            @Override
            public void onFinish() {
            }
        };
    }

    @Override
    public boolean handleMessage(Message msg) {
        int what = msg.what;
        // Apply the state returned from the post detail page to the clicked item
        if (what == 0 && BaseUtils.isNotifyItem(items, clickedPosition)) {
            if (isRemove) {
                isRemove = false;
                // The row is removed from items and from the adapter at the same index to keep
                // them aligned.
                items.remove(clickedPosition);
                adapter.removeItem(clickedPosition);
            } else {
                ((PostListBaseBean) items.get(clickedPosition)).setFollow(isFollow);
                ((PostListBaseBean) items.get(clickedPosition)).setLike(isLike);
                ((PostListBaseBean) items.get(clickedPosition)).setLikes(likes);
                ((PostListBaseBean) items.get(clickedPosition)).setComment(comments);
                // Like, follow and count changes replace the stored values and redraw only this
                // row.
                adapter.updateItem(clickedPosition);
            }
        }
        return false;
    }
}
