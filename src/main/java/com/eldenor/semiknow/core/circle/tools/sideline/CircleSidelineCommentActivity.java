/*
 * Shows the comments on one sideline entry, behind a permission check. loadPermission asks the
 * server whether the current user may see comments, then either reveals the list and calls
 * refreshComments or shows the no-permission state. refreshComments resets paging and replaces the
 * shared comments list, while loadMoreComments appends the next page to the same list, advancing
 * page after each non-empty result. Pull-to-refresh, load-more, the retry clicks on the two
 * none-mode views and a refresh result from the comment release screen all re-enter this flow. The
 * loading dialog opened by loadPermission stays up until whichever path ends the load dismisses
 * it.
 */
package com.eldenor.semiknow.core.circle.tools.sideline;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.SidelineCommentAdapter;
import app.dialog.LoadingManager;
import app.endpoints.ServerUrls;
import app.endpoints.UserSession;
import app.http.BaseCallback;
import app.http.RequestHelper;
import app.nav.NavUtils;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.bean.SidelineCommentBean;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.ToastUtils;
import com.eldenor.semiknow.view.NoItemAnimator;
import com.eldenor.semiknow.view.NoneMode;
import com.eldenor.semiknow.view.TopBar;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import androidx.activity.result.contract.ActivityResultContracts;

public class CircleSidelineCommentActivity extends BaseActivity implements OnLoadMoreListener, OnRefreshListener, SidelineCommentAdapter.OnItemClickListener, View.OnClickListener {

    //逻辑
    public int sidelineId;
    /**
     * Read from the intent and only passed on to the release screen in onClick.
     */
    public boolean isHelpUser = false;
    /**
     * The next page number to request: refreshComments sets it to 1, and each non-empty response
     * raises it, so after a full first page it is 2.
     */
    public int page;
    /**
     * Item count of the last response's data array; refreshComments compares it with pageSize to
     * decide whether load-more stays on.
     */
    public int commentCount;

    /**
     * The same list instance is handed to the adapter, so a refresh clears and refills it, a
     * load-more appends to it, and the adapter must be notified after each change.
     */
    public final List<SidelineCommentBean> comments = new ArrayList<>();
    public SidelineCommentAdapter commentAdapter;

    /**
     * One none-mode view covers the permission area and the other covers the list; each keeps its
     * own image, message and retry action.
     */
    public NoneMode noPermissionNoneMode, noDataNoneMode;

    /**
     * Registered in initViews during onCreate; its result can trigger a full reload through
     * loadPermission.
     */
    public ActivityResultLauncher replyLauncher;

    //UI
    public FrameLayout noPermissionLayout;
    public LinearLayout havePermissionLayout;
    public RecyclerView recyclerView;
    public SmartRefreshLayout refreshLayout;

    //固定值
    public final int pageSize = 15;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_tools_sideline_comment);

        edgeToEdge();

        sidelineId = getIntent().getIntExtra("sidelineId", 0);
        isHelpUser = getIntent().getBooleanExtra("isHelpUser", false);

        // Both none-mode views and the layouts are looked up before loadPermission runs, because
        // its callbacks touch them.
        initPermissionNoneMode();
        initDataNoneMode();

        initViews();

        loadPermission();
    }

    /**
     * Shows the loading dialog and posts the user id to the permission endpoint. On a granted
     * answer the dialog is left open for refreshComments to close; every other outcome closes it
     * here.
     */
    private void loadPermission(){
        LoadingManager.show(this, null);
        //等待权限回传
        RequestHelper.CallbackHolder callbackHolder = new RequestHelper.CallbackHolder();
        Map<String, Object> getTypesMap = new HashMap<>();
        getTypesMap.put("id", UserSession.userId);
        RequestHelper.post(this, callbackHolder, getTypesMap, ServerUrls.communityGetTypesClearUrl, "CXC_CircleSidelineComment");
        callbackHolder.callback = new BaseCallback() {
            @Override
            public void onSuccess(String result) {
                //解析回应
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code");
                    // Only code 200 with a content.data object counts as an answer. Any other
                    // code, a missing object or malformed JSON falls through to the dismiss below
                    // and leaves the layouts as they were.
                    switch (code) {
                        case 200:
                            JSONObject contentObject = jsonObject.optJSONObject("content");
                            if (contentObject != null) {
                                JSONObject dataObj = contentObject.optJSONObject("data");
                                if (dataObj != null) {
                                    boolean isHavePermission = dataObj.optBoolean("isHavePermission", false);
                                    if (isHavePermission) {
                                        noPermissionLayout.setVisibility(View.INVISIBLE);
                                        havePermissionLayout.setVisibility(View.VISIBLE);
                                        noPermissionNoneMode.hindNoneMode();
                                        // The return skips the dismiss below; the dialog is closed
                                        // later in refreshComments' onFinish.
                                        refreshComments();
                                        return;
                                    } else {
                                        noPermissionLayout.setVisibility(View.VISIBLE);
                                        havePermissionLayout.setVisibility(View.INVISIBLE);
                                        // A denial shows the data none-mode, whose message asks
                                        // the user to leave a review first, unlike the retry view
                                        // that onError shows.
                                        noPermissionNoneMode.showDataNoneMode();
                                        LoadingManager.dismiss();
                                        return;
                                    }
                                }
                            }
                            break;
                    }
                } catch (JSONException e) {
                    LogUtils.e("CXC_CircleSidelineComment", "JSONException" + ": " + e.getMessage());
                }
                LoadingManager.dismiss();
            }

            @Override
            public void onError(Response error) {
                super.onError(error);
                noPermissionLayout.setVisibility(View.VISIBLE);
                havePermissionLayout.setVisibility(View.INVISIBLE);
                // A request failure uses the intent none-mode, which is distinct from the denial
                // shown in onSuccess. Its retry click reruns loadPermission (see initPermissionNoneMode).
                noPermissionNoneMode.showIntentNoneMode();
                LoadingManager.dismiss();
            }

            //覆盖父类的结束处理
            @Override
            public void onFinish() {}
        };
    }

    private void initViews() {
        noPermissionLayout = findViewById(R.id.nonePermission_comment_sideline_circle);
        havePermissionLayout = findViewById(R.id.havePermission_comment_sideline_circle);

        AppCompatButton commentConfirm = findViewById(R.id.confirm_comment_sideline_circle);
        commentConfirm.setOnClickListener(this);

        refreshLayout = findViewById(R.id.refreshLayout_comment_sideline_circle);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
        // Over-scroll drag and bounce are off, and the footer does not follow the list after the
        // last page.
        refreshLayout.setEnableOverScrollDrag(false);
        refreshLayout.setEnableScrollContentWhenLoaded(false);
        refreshLayout.setEnableFooterFollowWhenNoMoreData(false);
        refreshLayout.setEnableOverScrollBounce(false);
        // Auto load-more starts onLoadMore when the list reaches its bottom, as long as load-more
        // is enabled by refreshComments.
        refreshLayout.setEnableAutoLoadMore(true);
        //初始化Adapter
        recyclerView = findViewById(R.id.recyclerView_comment_sideline_circle);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // The adapter shares the comments list, so no copy is made and changes to the list are
        // what it displays.
        commentAdapter = new SidelineCommentAdapter(this, comments);
        recyclerView.setItemAnimator(new NoItemAnimator());
        recyclerView.setAdapter(commentAdapter);
        commentAdapter.setOnItemClickListener(this);

        replyLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), (ActivityResult result) -> {
            // A reload happens only for result code 1 with a true "isRefresh" extra. It goes
            // through loadPermission, so access is checked again and the list restarts from page
            // 1.
            if (result.getResultCode() == 1 && result.getData() != null) {
                boolean isRefresh = result.getData().getBooleanExtra("isRefresh", false);
                if (isRefresh) {
                    loadPermission();
                }
            }
        });
    }

    /**
     * Requests the page now held in page with the same filters as refreshComments. It appends to
     * comments and advances page only when items come back; an empty page ends load-more.
     */
    private void loadMoreComments() {
        RequestHelper.CallbackHolder callbackHolder = new RequestHelper.CallbackHolder();
        Map<String, Object> getPostsMap = new HashMap<>();
        getPostsMap.put("page", page);
        getPostsMap.put("pageSize", pageSize);
        getPostsMap.put("sortMode", 0);
        getPostsMap.put("type", 5);
        getPostsMap.put("keyword", "Now");
        RequestHelper.post(this, callbackHolder, getPostsMap, ServerUrls.postUrl, "CXC_CircleSidelineComment");
        callbackHolder.callback = new BaseCallback() {
            @Override
            public void onSuccess(String result) {
                //解析回应
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code");
                    switch (code) {
                        case 200:
                            JSONObject contentObject = jsonObject.optJSONObject("content");
                            if (contentObject != null) {
                                JSONArray dataArray = contentObject.optJSONArray("data");
                                if (dataArray != null) {
                                    // For example, with page 2, a 15-item response appends 15
                                    // comments and sets page to 3, while an empty response leaves
                                    // page at 2.
                                    commentCount = dataArray.length();
                                    if (commentCount > 0) {
                                        page++;
                                        for (int i = 0; i < dataArray.length(); i++) {
                                            SidelineCommentBean sidelineCommentBean = new SidelineCommentBean();
                                            sidelineCommentBean.setId(i);
                                            sidelineCommentBean.setHead("https://images.example/avatar/default.png");
                                            sidelineCommentBean.setName("示例用户");
                                            sidelineCommentBean.setTime("2025-09-12 09:30:23");
                                            sidelineCommentBean.setLocation("北京");
                                            String content = "招狼人杀游戏主播";
                                            // Items alternate between two texts by even and odd
                                            // index; assess cycles 1 to 5 and state alternates 0
                                            // and 1, so index 7 gets assess 3 and state 1.
                                            if (i % 2 == 0) {
                                                content = "家里搬家需要两人帮忙搬运，没有电梯需要上下走楼梯楼介意，没有电梯需要上下走楼梯楼介意";
                                            }
                                            sidelineCommentBean.setContent(content);
                                            sidelineCommentBean.setAssess(i % 5 + 1);
                                            sidelineCommentBean.setState(i % 2);
                                            comments.add(sidelineCommentBean);
                                        }
                                        //UI
                                        commentAdapter.notifyItemsAdded(commentCount);
                                    } else {
                                        // Marks the footer as having no more data, which stops
                                        // further load-more calls until a refresh resets it.
                                        refreshLayout.finishLoadMoreWithNoMoreData();
                                        ToastUtils.shortMessage(CircleSidelineCommentActivity.this, getString(R.string.refresh_bottom));
                                    }
                                }
                            }
                            break;
                    }
                } catch (JSONException e) {
                    LogUtils.e("CXC_CircleSidelineComment", "JSONException" + ": " + e.getMessage());
                }
            }

            // Ends the load-more animation in every outcome. Errors fall back to BaseCallback's
            // handling, and the list is left as it was.
            @Override
            public void onFinish() {
                //UI
                refreshLayout.finishLoadMore();
            }
        };
    }

    /**
     * Restarts paging at 1 and, on success, replaces the whole list. It is reached from
     * loadPermission, pull-to-refresh and the list's retry click.
     */
    private void refreshComments() {
        page = 1;

        RequestHelper.CallbackHolder callbackHolder = new RequestHelper.CallbackHolder();
        Map<String, Object> getPostsMap = new HashMap<>();
        getPostsMap.put("page", page);
        getPostsMap.put("pageSize", pageSize);
        getPostsMap.put("sortMode", 0);
        getPostsMap.put("type", 5);
        getPostsMap.put("keyword", "Now");
        RequestHelper.post(this, callbackHolder, getPostsMap, ServerUrls.postUrl, "CXC_CircleSidelineComment");
        callbackHolder.callback = new BaseCallback() {
            @Override
            public void onSuccess(String result) {
                //解析回应
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code");
                    switch (code) {
                        case 200:
                            JSONObject contentObject = jsonObject.optJSONObject("content");
                            if (contentObject != null) {
                                JSONArray dataArray = contentObject.optJSONArray("data");
                                if (dataArray != null) {
                                    commentCount = dataArray.length();
                                    //UI
                                    refreshLayout.setEnableLoadMore(commentCount == pageSize);
                                    if (commentCount > 0) {
                                        page++;
                                        // The list is cleared only once a non-empty page has
                                        // arrived; an empty response keeps the old items but hides
                                        // the view.
                                        comments.clear();
                                        //UI
                                        recyclerView.setVisibility(View.VISIBLE);
                                        noDataNoneMode.hindNoneMode();
                                        for (int i = 0; i < dataArray.length(); i++) {
                                            SidelineCommentBean sidelineCommentBean = new SidelineCommentBean();
                                            sidelineCommentBean.setId(i);
                                            sidelineCommentBean.setHead("https://images.example/avatar/default.png");
                                            sidelineCommentBean.setName("示例用户");
                                            sidelineCommentBean.setTime("2025-09-12 09:30:23");
                                            sidelineCommentBean.setLocation("北京");
                                            String content = "招狼人杀游戏主播";
                                            if (i % 2 == 0) {
                                                content = "家里搬家需要两人帮忙搬运，没有电梯需要上下走楼梯楼介意，没有电梯需要上下走楼梯楼介意";
                                            }
                                            sidelineCommentBean.setContent(content);
                                            sidelineCommentBean.setAssess(i % 5 + 1);
                                            sidelineCommentBean.setState(i % 2);
                                            comments.add(sidelineCommentBean);
                                        }
                                        //UI
                                        commentAdapter.refresh();
                                    } else {
                                        //UI
                                        recyclerView.setVisibility(View.INVISIBLE);
                                        noDataNoneMode.showDataNoneMode();
                                    }
                                    // The return skips the retry fallback below, which is reserved
                                    // for unusable responses.
                                    return;
                                }
                            }
                            break;
                    }
                } catch (JSONException e) {
                    LogUtils.e("CXC_CircleSidelineComment", "JSONException" + ": " + e.getMessage());
                }
                //隐藏列表-显示重试界面
                recyclerView.setVisibility(View.INVISIBLE);
                noDataNoneMode.showIntentNoneMode();
            }

            @Override
            public void onError(Response error) {
                // On failure the list is hidden and the intent none-mode is shown. Its retry click
                // calls refreshComments (see initDataNoneMode).
                super.onError(error);
                //UI
                recyclerView.setVisibility(View.INVISIBLE);
                noDataNoneMode.showIntentNoneMode();
            }

            @Override
            public void onFinish() {
                // Closes the dialog opened by loadPermission and ends the pull-to-refresh
                // animation, whatever the outcome.
                LoadingManager.dismiss();
                refreshLayout.finishRefresh();
            }
        };
    }

    /**
     * Configures the no-permission view; its retry click reruns the whole permission check rather
     * than just the list load.
     */
    public final void initPermissionNoneMode() {
        noPermissionNoneMode = findViewById(R.id.noneModePermission_comment_sideline_circle);
        noPermissionNoneMode.setNoneDataMode(R.drawable.png_none_mode_sideline_comment_permission, "评价后才可以查看对方的评价噢！",
                R.dimen.none_mode_icon_width, R.dimen.none_mode_icon_height);
        // loadPermission shows the loading dialog again, so a retry blocks the screen until the
        // check finishes.
        noPermissionNoneMode.setNoneIntentClick((v) -> loadPermission());
    }

    /**
     * Configures the empty-list view; its retry click reloads from page 1 without checking
     * permission again.
     */
    public final void initDataNoneMode() {
        noDataNoneMode = findViewById(R.id.noneModeList_comment_sideline_circle);
        noDataNoneMode.setNoneDataMode(R.drawable.png_none_mode_sideline_comment, "还没有评价噢！",
                R.dimen.none_mode_icon_width, R.dimen.none_mode_icon_height);
        noDataNoneMode.setNoneIntentClick((v) -> refreshComments());
    }

    @Override
    public void onRefresh(RefreshLayout layout) {
        refreshComments();
    }

    @Override
    public void onLoadMore(RefreshLayout layout) {
        loadMoreComments();
    }

    /**
     * Item clicks reach this listener but cause no action.
     */
    @Override
    public void onItemClick(View view, int viewType, int position) {

    }

    public void edgeToEdge() {
        TopBar topBarComment = findViewById(R.id.topBar_comment_sideline_circle);
        // The top bar's left arrow sends its clicks to this activity's onClick.
        topBarComment.setLeftArrowListener(this);
        applyInsetsToTopBarAssist(R.id.edgeToEdge_comment_sideline_circle, topBarComment, false);
    }

    @Override
    public void onClick(View v) {
        // The result of the release screen comes back through replyLauncher (see initViews).
        if (v.getId() == R.id.confirm_comment_sideline_circle) {
            // Opens the release screen with the help-user flag and sidelineId; its result returns
            // through replyLauncher.
            NavUtils.openSidelineCommentRelease(this, replyLauncher, isHelpUser, sidelineId);
        }
    }
}
