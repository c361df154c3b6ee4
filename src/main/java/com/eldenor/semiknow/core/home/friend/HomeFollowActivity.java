/*
 * Shows a paged list of the users a given account follows, with search by name and a
 * follow/unfollow toggle on each row. onCreate reads the target userId from the Intent and calls
 * loadFollowList, which resets paging and replaces friendList. Pulling up calls
 * loadMoreFollowList, which appends the next page. searchFollow replaces the list with unpaged
 * matches, and clearing the search box reloads page one. friendList is the one list the adapter
 * draws, and every request callback edits it in place and then notifies the adapter. A tapped
 * row's position is saved so the follow state returned from the opened home page can be applied to
 * that row through handleMessage.
 */
package com.eldenor.semiknow.core.home.friend;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.FriendAdapter;
import app.dialog.LoadingManager;
import app.endpoints.ServerUrls;
import app.http.BaseCallback;
import app.http.RequestHelper;
import app.nav.NavUtils;
import com.lzy.okgo.model.Response;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.bean.FriendBean;
import com.eldenor.semiknow.utils.BaseUtils;
import com.eldenor.semiknow.utils.ClickUtils;
import com.eldenor.semiknow.utils.EditTextUtils;
import com.eldenor.semiknow.utils.KeyboardUtils;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.ToastUtils;
import com.eldenor.semiknow.view.FixedLineHeightEditText;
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
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

/**
 * Acts as both the FriendAdapter click listener and the load-more listener, so row taps and footer
 * pulls all arrive here.
 */
public class HomeFollowActivity extends BaseActivity implements FriendAdapter.OnFriendClickListener, OnLoadMoreListener {

    private FixedLineHeightEditText searchEdit;

    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    /**
     * Final because the same instance is handed to FriendAdapter. Loaders clear or append to it
     * and then notify the adapter; assigning a new list would leave the adapter drawing the old
     * one.
     */
    private final List<FriendBean> friendList = new ArrayList<>();
    private FriendAdapter followAdapter;
    private NoneMode noneMode;

    /**
     * Row count of the last page parsed by either loader; loadFollowList uses it to decide whether
     * load-more stays enabled.
     */
    private int dataSize;
    /**
     * A first page of exactly this many rows is taken to mean more may follow, so load-more is
     * enabled only in that case.
     */
    private final int pageSize = 15;
    /**
     * Next page to request. loadFollowList sets it to 1 and each non-empty page adds one. For
     * example, a first page of 15 rows leaves it at 2, which loadMoreFollowList then sends.
     */
    private int page;
    private String userId;// 查看哪个用户的关注列表

    /**
     * Set on every Enter press, even when empty, but only a non-empty value reaches searchFollow.
     */
    private String keyword;// 搜索关键字

    public void edgeToEdge() {
        TopBar topBar = findViewById(R.id.topBar_follow_home);
        topBar.setLeftArrowListener(this);
        // Applies window insets to the top bar inside its edge-to-edge container; called right
        // after setContentView so the views exist.
        applyInsetsToTopBarAssist(R.id.edgeToEdge_follow_home, topBar, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_follow);
        edgeToEdge();
        // Read before loadFollowList runs, because every list and search request adds it as
        // "userId" when it is non-empty.
        userId = getIntent().getStringExtra("userId");// 查看哪个用户的关注列表
        initNoneMode();
        initViews();
        // The first load shows the loading dialog; later reloads from the search box skip it.
        loadFollowList(true);
    }

    /**
     * 关注
     */
    private boolean isFollow;
    /**
     * 关注状态码
     */
    private int followStatus;
    /**
     * 打开主页并接收返回结果
     */
    private ActivityResultLauncher<Intent> resultLauncher;

    private void initViews() {
        searchEdit = findViewById(R.id.search_follow_home);
        refreshLayout = findViewById(R.id.refreshLayout_follow_home);
        // Pull-down refresh is turned off, so a full reload only happens through the retry view or
        // by clearing the search box.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setEnableOverScrollDrag(false);
        refreshLayout.setEnableScrollContentWhenLoaded(false);
        refreshLayout.setEnableFooterFollowWhenNoMoreData(false);
        refreshLayout.setEnableOverScrollBounce(false);
        // Together with the disabled over-scroll options, the footer loads the next page on its
        // own when the list is scrolled to the end.
        refreshLayout.setEnableAutoLoadMore(true);
        recyclerView = findViewById(R.id.recyclerView_follow_home);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        followAdapter = new FriendAdapter(this, friendList);
        recyclerView.setItemAnimator(new NoItemAnimator());
        recyclerView.setAdapter(followAdapter);
        followAdapter.setOnItemClickListener(this);
        EditTextUtils.setEditTextInputSpace(searchEdit, 10);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Emptying the box brings back the full list. This matters after a search, which
                // disables load-more; loadFollowList re-enables it when the first page is full.
                if (TextUtils.isEmpty(s.toString())) {
                    loadFollowList(false);
                }
            }
        });
        searchEdit.setOnKeyListener((v, keyCode, event) -> {
            // Acts only on the ACTION_DOWN of Enter, so one key press starts at most one search.
            // Returning false lets the key event carry on to default handling.
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN && searchEdit.getText() != null) {
                keyword = searchEdit.getText().toString().trim();
                KeyboardUtils.hideKeyboard(HomeFollowActivity.this);
                // An empty or whitespace-only query shows a toast and sends no request.
                if (TextUtils.isEmpty(keyword)) {
                    ToastUtils.shortMessage(HomeFollowActivity.this, "搜索内容不能为空", false);
                    return false;
                }
                searchFollow(keyword);
            }
            return false;
        });
        // Registered from onCreate via initViews, as AndroidX requires registration before the
        // activity is started. The home page opened from a row reports back here.
        resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            // Only result code 1 with data is used. A followStatus of -1 means the extra was
            // absent, and then the row is left unchanged.
            if (result.getResultCode() == 1 && result.getData() != null) {
                isFollow = result.getData().getBooleanExtra("isFollow", false);
                followStatus = result.getData().getIntExtra("followStatus", -1);
                if (followStatus != -1) {
                    // Message 0 is handled by handleMessage below, which applies isFollow and
                    // followStatus to the row at clickedPosition.
                    handler.sendEmptyMessage(0);
                }
            }
        });
    }

    /**
     * 用主页返回的关注状态刷新被点击的条目
     */
    @Override
    public boolean handleMessage(@NonNull Message msg) {
        // clickedPosition was saved when the home page was opened. If the list was reloaded or
        // searched meanwhile, the update goes to whatever row now holds that position, provided
        // BaseUtils.isNotifyItem accepts it.
        if (msg.what == 0) {
            if (BaseUtils.isNotifyItem(friendList, clickedPosition)) {
                friendList.get(clickedPosition).setFollowState(followStatus);
                friendList.get(clickedPosition).setFollowed(isFollow);
                followAdapter.refreshItem(clickedPosition);
            }
        }
        // Returns false whether or not message 0 was handled.
        return false;
    }

    private void searchFollow(String keyword) {
        // When ClickUtils.isFastClick reports true, the search is dropped before the loading
        // dialog is shown, so show and dismiss stay paired.
        if (ClickUtils.isFastClick(true)) {
            return;
        }
        LoadingManager.show(HomeFollowActivity.this, null);
        RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
        Map<String, Object> params = new HashMap<>();
        // Matches by "username"; userId narrows the search to that account's follows when present.
        params.put("username", keyword);
        if (!TextUtils.isEmpty(userId)) {
            params.put("userId", userId);
        }
        RequestHelper.post(HomeFollowActivity.this, holder, params, ServerUrls.followQueryByNameUrl, "CXC_HomeFollow");
        // The callback is set on the holder right after post is called, the same pattern every
        // request in this class uses.
        holder.callback = new BaseCallback() {
            @Override
            public void onFinish() {
                LoadingManager.dismiss();
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    int code = object.optInt("code");
                    if (code == 200) {
                        JSONObject content = object.optJSONObject("content");
                        if (content != null) {
                            // Search results replace the whole list, and load-more is turned off
                            // because this query has no paging; page is left as it was.
                            friendList.clear();
                            refreshLayout.setEnableLoadMore(false);
                            JSONArray dataArr = content.optJSONArray("data");
                            if (dataArr != null && dataArr.length() > 0) {
                                recyclerView.setVisibility(View.VISIBLE);
                                noneMode.hindNoneMode();
                                for (int i = 0; i < dataArr.length(); i++) {
                                    FriendBean bean = new FriendBean();
                                    bean.setName(dataArr.optJSONObject(i).optString("username"));// 对方的昵称
                                    bean.setId(dataArr.optJSONObject(i).optString("ydUserId"));// id
                                    bean.setHead(dataArr.optJSONObject(i).optString("photo"));// 头像url
                                    bean.setSign(dataArr.optJSONObject(i).optString("sign"));// 个性签名
                                    bean.setLevel(dataArr.optJSONObject(i).optInt("level"));// 等级
                                    bean.setIdentity(dataArr.optJSONObject(i).optInt("appellation"));// 称号
                                    bean.setFollowed(dataArr.optJSONObject(i).optBoolean("isFollowed"));// 用户是否被我关注
                                    bean.setFollowState(dataArr.optJSONObject(i).optInt("followStatus")); // 用户关注状态码
                                    friendList.add(bean);
                                }
                            } else {
                                // With no matches the list is still cleared and redrawn empty, but
                                // only a toast is shown and the empty-state view is not switched
                                // on.
                                ToastUtils.shortMessage(HomeFollowActivity.this, "搜索无结果");
                            }
                            followAdapter.refresh();
                        }
                    }
                } catch (JSONException e) {
                    // A malformed reply is only logged, and the list keeps what it held before.
                    LogUtils.e("CXC_HomeFollow", "JSONException: " + e.getMessage());
                }
            }
        };
    }

    /**
     * 初始化空白模式
     */
    private void initNoneMode() {
        noneMode = findViewById(R.id.noneMode_follow_home);
        noneMode.setNoneDataMode(R.drawable.png_none_mode_follow, "还没有关注～");
        // Tapping the empty or retry view reloads page one with the loading dialog.
        noneMode.setNoneIntentClick(v -> loadFollowList(true));
    }

    /**
     * 上拉加载下一页
     */
    @Override
    public void onLoadMore(RefreshLayout layout) {
        // The layout passed in is ignored; loadMoreFollowList ends the footer itself through
        // refreshLayout.
        loadMoreFollowList();
    }

    /**
     * Starts at 0 and is written only when a row's content is tapped; handleMessage reads it when
     * the home page returns.
     */
    private int clickedPosition = 0;

    @Override
    public void onFriendClick(View view, int position, String userId, boolean isFollow) {
        int viewId = view.getId();
        // A tap on the row body opens the user's home page through resultLauncher, so its result
        // comes back to the callback in initViews. A tap on the follow button sends a request
        // instead.
        if (viewId == R.id.contentItem_item_friend) {
            clickedPosition = position;
            NavUtils.openHomePage(HomeFollowActivity.this, resultLauncher, userId);
        } else if (viewId == R.id.follow_item_friend) {
            RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
            // The follow flag the adapter passes in picks the endpoint: delete when already
            // followed, add otherwise. Both send "followUserId" and redraw the row from the status
            // in the reply.
            if (isFollow) {
                Map<String, Object> params = new HashMap<>();
                params.put("followUserId", userId);
                RequestHelper.post(HomeFollowActivity.this, holder, params, ServerUrls.followDeleteUrl, "CXC_HomeFollow");
                holder.callback = new BaseCallback() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject object = new JSONObject(result);
                            int code = object.optInt("code");
                            if (code == 200) {
                                JSONObject content = object.optJSONObject("content");
                                if (content != null) {
                                    int followStatus = content.optInt("followStatus");
                                    boolean isFollowed = content.optBoolean("isFollowed");
                                    // position is the one captured at tap time; the row is only
                                    // changed if BaseUtils.isNotifyItem still accepts it for the
                                    // current list.
                                    if (BaseUtils.isNotifyItem(friendList, position)) {
                                        friendList.get(position).setFollowState(followStatus);
                                        friendList.get(position).setFollowed(isFollowed);
                                        followAdapter.refreshItem(position);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            LogUtils.e("CXC_HomeFollow", "JSONException: " + e.getMessage());
                        }
                    }

                    // No dialog is shown for the toggle, so there is nothing to close here.
                    @Override
                    public void onFinish() {

                    }
                };
            } else {
                Map<String, Object> params = new HashMap<>();
                params.put("followUserId", userId);
                RequestHelper.post(HomeFollowActivity.this, holder, params, ServerUrls.followAddUrl, "CXC_HomeFollow");
                holder.callback = new BaseCallback() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject object = new JSONObject(result);
                            int code = object.optInt("code");
                            if (code == 200) {
                                JSONObject content = object.optJSONObject("content");
                                if (content != null) {
                                    int followStatus = content.optInt("followStatus");
                                    boolean isFollowed = content.optBoolean("isFollowed");
                                    // Same row update as the unfollow branch, taking followStatus
                                    // and isFollowed from the add reply.
                                    if (BaseUtils.isNotifyItem(friendList, position)) {
                                        friendList.get(position).setFollowState(followStatus);
                                        friendList.get(position).setFollowed(isFollowed);
                                        followAdapter.refreshItem(position);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            LogUtils.e("CXC_HomeFollow", "JSONException: " + e.getMessage());
                        }
                    }

                    // Like the unfollow branch, this request shows no loading dialog.
                    @Override
                    public void onFinish() {

                    }
                };
            }
        }
    }

    /**
     * 加载关注列表
     *
     * @param showLoading 是否显示加载框
     */
    private void loadFollowList(boolean showLoading) {
        // Every full load restarts at page one, including the first load, retries and clearing the
        // search box.
        page = 1;
        // The dialog is shown only when showLoading is true, and onFinish dismisses it under the same
        // condition, so the two stay paired.
        if (showLoading) {
            LoadingManager.show(HomeFollowActivity.this, null);
        }
        RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        params.put("pageSize", pageSize);
        if (!TextUtils.isEmpty(userId)) {
            params.put("userId", userId);
        }
        RequestHelper.post(HomeFollowActivity.this, holder, params, ServerUrls.followListUrl, "CXC_HomeFollow");
        holder.callback = new BaseCallback() {
            @Override
            public void onError(Response httpError) {
                super.onError(httpError);
                // On a network error the list is hidden and the retry view is shown; the super
                // call runs first.
                recyclerView.setVisibility(View.GONE);
                noneMode.showIntentNoneMode();
            }

            @Override
            public void onFinish() {
                if (showLoading) {
                    LoadingManager.dismiss();
                }
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    int code = object.optInt("code");
                    if (code == 200) {
                        JSONObject content = object.optJSONObject("content");
                        if (content != null) {
                            // Cleared before parsing. If "data" is absent, the list is emptied and
                            // redrawn, then hidden behind the retry view.
                            friendList.clear();
                            JSONArray dataArr = content.optJSONArray("data");
                            if (dataArr != null) {
                                dataSize = dataArr.length();
                                // Clears any no-more-data state left by an earlier load-more.
                                // Load-more is enabled only for a full page: 15 rows turns it on
                                // and moves page to 2, while 9 rows turns it off.
                                refreshLayout.setNoMoreData(false);
                                refreshLayout.setEnableLoadMore(dataSize == pageSize);
                                // page only advances when rows arrived, so an empty first page
                                // leaves it at 1.
                                if (dataSize > 0) {
                                    page++;
                                    recyclerView.setVisibility(View.VISIBLE);
                                    noneMode.hindNoneMode();
                                    for (int i = 0; i < dataArr.length(); i++) {
                                        FriendBean bean = new FriendBean();
                                        bean.setName(dataArr.optJSONObject(i).optString("username"));// 对方的昵称
                                        bean.setId(dataArr.optJSONObject(i).optString("ydUserId"));// id
                                        bean.setHead(dataArr.optJSONObject(i).optString("photo"));// 头像url
                                        bean.setSign(dataArr.optJSONObject(i).optString("sign"));// 个性签名
                                        bean.setLevel(dataArr.optJSONObject(i).optInt("level"));// 等级
                                        bean.setIdentity(dataArr.optJSONObject(i).optInt("appellation"));// 称号
                                        bean.setFollowed(dataArr.optJSONObject(i).optBoolean("isFollowed"));// 用户是否被我关注
                                        bean.setFollowState(dataArr.optJSONObject(i).optInt("followStatus")); // 用户关注状态码
                                        friendList.add(bean);
                                    }
                                } else {
                                    // A valid but empty page shows the no-data view rather than
                                    // the retry view.
                                    recyclerView.setVisibility(View.GONE);
                                    noneMode.showDataNoneMode();
                                }
                            }
                            // Runs even when "data" is missing, so the cleared list is drawn
                            // before the retry view covers it.
                            followAdapter.refresh();
                            // A parsed array ends here. Only a non-200 code, missing content,
                            // missing data or a JSONException falls through to the retry view
                            // below.
                            if (dataArr != null) {
                                return;
                            }
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.e("CXC_HomeFollow", "JSONException: " + e.getMessage());
                }
                // 隐藏列表-显示重试界面
                recyclerView.setVisibility(View.GONE);
                noneMode.showIntentNoneMode();
            }
        };
    }

    /**
     * 加载更多关注列表
     */
    private void loadMoreFollowList() {
        // Sends the current page without resetting it and shows no dialog; the footer shows
        // progress until onFinish calls finishLoadMore.
        RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        params.put("pageSize", pageSize);
        if (!TextUtils.isEmpty(userId)) {
            params.put("userId", userId);
        }
        RequestHelper.post(HomeFollowActivity.this, holder, params, ServerUrls.followListUrl, "CXC_HomeFollow");
        holder.callback = new BaseCallback() {
            @Override
            public void onFinish() {
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    int code = object.optInt("code");
                    if (code == 200) {
                        JSONObject content = object.optJSONObject("content");
                        if (content != null) {
                            JSONArray dataArr = content.optJSONArray("data");
                            if (dataArr != null) {
                                // A full or partial page is appended and page advances. After a
                                // partial page, say 6 rows, load-more stays enabled, and only an
                                // empty reply on the next pull marks the end.
                                dataSize = dataArr.length();
                                if (dataSize > 0) {
                                    page++;
                                    for (int i = 0; i < dataArr.length(); i++) {
                                        FriendBean bean = new FriendBean();
                                        bean.setName(dataArr.optJSONObject(i).optString("username"));// 对方的昵称
                                        bean.setId(dataArr.optJSONObject(i).optString("ydUserId"));// id
                                        bean.setHead(dataArr.optJSONObject(i).optString("photo"));// 头像url
                                        bean.setSign(dataArr.optJSONObject(i).optString("sign"));// 个性签名
                                        bean.setLevel(dataArr.optJSONObject(i).optInt("level"));// 等级
                                        bean.setIdentity(dataArr.optJSONObject(i).optInt("appellation"));// 称号
                                        bean.setFollowed(dataArr.optJSONObject(i).optBoolean("isFollowed"));// 用户是否被我关注
                                        bean.setFollowState(dataArr.optJSONObject(i).optInt("followStatus")); // 用户关注状态码
                                        friendList.add(bean);
                                    }
                                    // The new rows sit at the end of friendList, so the adapter is
                                    // told how many were added there.
                                    followAdapter.appendItems(dataSize);
                                } else {
                                    // An empty page marks no more data on the footer and shows the
                                    // end-of-list toast; page is not changed.
                                    refreshLayout.finishLoadMoreWithNoMoreData();
                                    ToastUtils.shortMessage(HomeFollowActivity.this, getString(R.string.refresh_bottom));
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    // A parse failure appends nothing and leaves page unchanged, so the next pull
                    // asks for the same page again.
                    LogUtils.e("CXC_HomeFollow", "JSONException: " + e.getMessage());
                }
            }
        };
    }
}
