/*
 * Shows a paged list of fans and lets the viewer search it by name and follow or unfollow each
 * entry. The list can be for the user whose id arrives in the "userId" intent extra. onCreate
 * wires the views and calls loadFans, which replaces fansList with page one. Footer load-more
 * calls loadMoreFans, which appends the next page using the page counter loadFans left, and
 * searchFans replaces the list with unpaged name matches. Clearing the search box calls loadFans
 * again. All three parse the same JSON shape into FriendBean rows in the shared fansList and then
 * tell the adapter to redraw. Row follow buttons post to the follow endpoints and patch one row,
 * and a profile page's result patches the row at clickedPosition through handleMessage.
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

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.FriendAdapter;
import app.dialog.LoadingManager;
import app.endpoints.ServerUrls;
import app.http.BaseCallback;
import app.http.RequestHelper;
import app.nav.NavUtils;
import com.lzy.okgo.model.Response;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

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

/**
 * Holds the list state that all request callbacks share: fansList is what the adapter is given,
 * page is the next page number to request, and clickedPosition, isFollowed and followStatus carry
 * a profile page's result into handleMessage. The activity is its own row click listener and its
 * own load-more listener.
 */
public class HomeFansActivity extends BaseActivity
        implements FriendAdapter.OnFriendClickListener, OnLoadMoreListener {

    //适配器
    private FriendAdapter adapter;
    //回收控件
    private RecyclerView recyclerView;
    //刷新容器
    private SmartRefreshLayout refreshLayout;
    //没有数据提示
    private NoneMode noneMode;
    //搜索内容
    private FixedLineHeightEditText searchEditText;
    //搜索值
    private String searchKeyword;

    //当前页数(0默认)
    private int page;
    //每页个数
    private final int pageSize = 15;
    //获取的数组个数
    private int itemCount;
    //粉丝列表
    private final List<FriendBean> fansList = new ArrayList<>();
    //用户账户
    private String userId;
    //点击对象,位置
    private int clickedPosition = 0;
    //是否已经关注
    private boolean isFollowed;
    //关注状态
    private int followStatus;
    //Activity result
    private ActivityResultLauncher<Intent> resultLauncher;

    /**
     * 加载网络数据
     */
    //加载数据
    private void loadFans(boolean isShow) {
        //设置为第一页
        page = 1;
        // isShow is true for the first load and for the retry view, and false when the search box
        // is cleared; onFinish checks the same flag, so the dialog is dismissed only when this
        // call showed it.
        if (isShow) {
            //显示加载
            LoadingManager.show(this, null);
        }
        //参数
        RequestHelper.CallbackHolder callbackHolder = new RequestHelper.CallbackHolder();
        // The first page sends page 1 and pageSize 15, plus userId only when the intent gave a
        // non-empty one.
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("page", page);
        parameters.put("pageSize", pageSize);
        if (!TextUtils.isEmpty(userId)) {
            //指定用户
            parameters.put("userId", userId);
        }
        //请求数据
        RequestHelper.post(this, callbackHolder, parameters, ServerUrls.fansListUrl, "CXC_HomeFans");
        //接收参数
        callbackHolder.callback = new BaseCallback() {
            // Success ends in one of three states: rows shown, the no-data view for an empty
            // array, or the retry view for any reply the code cannot read.
            @Override
            public void onSuccess(String result) {
                // Only the JSONObject constructor here throws JSONException, when result is not a
                // JSON object; the opt getters return 0, null or false instead, so missing fields
                // never reach the catch.
                try {
                    //解析的数据
                    JSONObject resultObject = new JSONObject(result);
                    //直接判断状态码
                    int code = resultObject.optInt("code");
                    // optInt gives 0 for a missing "code", so a malformed reply skips this branch
                    // and shows the retry view; onFinish still runs.
                    if (code == 200) {
                        //请求成功
                        //获取页面数据
                        JSONObject dataObject = resultObject.optJSONObject("content");
                        // The list is cleared before "data" is checked, so a reply without a
                        // "data" array ends with an empty list drawn, then hidden behind the
                        // retry view.
                        if (dataObject != null) {
                            //清除已有数据
                            fansList.clear();
                            //列表数据
                            JSONArray array = dataObject.optJSONArray("data");
                            // setEnableLoadMore gets true only for a full page: 15 items gives true, 9 gives
                            // false.
                            if (array != null) {
                                //设置总数
                                itemCount = array.length();
                                //是否满一页
                                refreshLayout.setNoMoreData(false);
                                refreshLayout.setEnableLoadMore(itemCount == pageSize);
                                // page is raised only for a non-empty page: after 15 items page
                                // becomes 2, which loadMoreFans then requests; after an empty page
                                // it stays 1.
                                if (itemCount > 0) {
                                    //当前页数
                                    page++;
                                    //显示列表
                                    recyclerView.setVisibility(View.VISIBLE);
                                    // Paired with VISIBLE above, this undoes the state an earlier
                                    // empty or failed load left, where the list was GONE and a
                                    // none view was shown.
                                    noneMode.hindNoneMode();
                                    // Each JSON element becomes one FriendBean; a missing field
                                    // becomes an empty string, 0 or false through the opt getters.
                                    for (int i = 0; i < array.length(); i++) {
                                        //构建数据
                                        FriendBean temp = new FriendBean();
                                        //用户名称
                                        temp.setName(array.optJSONObject(i).optString("username"));
                                        //用户账户
                                        temp.setId(array.optJSONObject(i).optString("ydUserId"));
                                        //用户头像
                                        temp.setHead(array.optJSONObject(i).optString("photo"));
                                        //用户签名
                                        temp.setSign(array.optJSONObject(i).optString("sign"));
                                        //用户等级
                                        temp.setLevel(array.optJSONObject(i).optInt("level"));
                                        //用户身份
                                        temp.setIdentity(array.optJSONObject(i).optInt("appellation"));
                                        //主体是否关注
                                        temp.setFollowed(array.optJSONObject(i).optBoolean("isFollowed"));
                                        //关注状态
                                        temp.setFollowState(array.optJSONObject(i).optInt("followStatus"));
                                        //添加到集合
                                        fansList.add(temp);
                                    }
                                } else {
                                    //隐藏列表
                                    recyclerView.setVisibility(View.GONE);
                                    //显示没有数据提示
                                    noneMode.showDataNoneMode();
                                }
                            }
                            //刷新列表
                            adapter.refresh();
                            // Returning here skips the retry view below whether the array held
                            // items or none; only a null content object, a null data array, a
                            // non-200 code or a parse failure fall through to it.
                            if (array != null) {
                                return;
                            }
                        }
                    }
                } catch (JSONException e) {
                    //数据解析错误
                    LogUtils.e("CXC_HomeFans", "JSONException: " + e.getMessage());
                }
                //隐藏列表-显示重试界面
                recyclerView.setVisibility(View.GONE);
                // The retry view's click handler, set in initNoneMode, calls loadFans(true), so a
                // failed load can be repeated with the dialog shown.
                noneMode.showIntentNoneMode();
            }

            @Override
            public void onError(Response error) {
                // super.onError runs first, then the list is swapped for the same retry view used
                // for unreadable replies.
                super.onError(error);
                //隐藏列表
                recyclerView.setVisibility(View.GONE);
                //显示没有数据提示
                noneMode.showIntentNoneMode();
            }

            @Override
            public void onFinish() {
                // Dismisses only when isShow made loadFans show the dialog.
                if (isShow) {
                    //隐藏对话框
                    LoadingManager.dismiss();
                }
            }
        };
    }

    //加载下一页
    private void loadMoreFans() {
        //参数
        RequestHelper.CallbackHolder callbackHolder = new RequestHelper.CallbackHolder();
        // page holds the number the last non-empty load raised it to, for example 2 after the
        // first full page, so consecutive calls walk forward one page each.
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("page", page);
        parameters.put("pageSize", pageSize);
        if (!TextUtils.isEmpty(userId)) {
            //指定用户
            parameters.put("userId", userId);
        }
        //请求数据
        RequestHelper.post(this, callbackHolder, parameters, ServerUrls.fansListUrl, "CXC_HomeFans");
        //接收参数
        callbackHolder.callback = new BaseCallback() {
            // Unlike loadFans, this never clears fansList, so existing rows keep their positions
            // when a page is added.
            @Override
            public void onSuccess(String result) {
                try {
                    //解析的数据
                    JSONObject resultObject = new JSONObject(result);
                    //直接判断状态码
                    int code = resultObject.optInt("code");
                    // A non-200 code or an unreadable reply leaves the list and page as they were;
                    // no retry view is shown for load-more failures, and only onFinish closes the
                    // footer.
                    if (code == 200) {
                        //请求成功,获取页
                        JSONObject dataObject = resultObject.optJSONObject("content");
                        if (dataObject != null) {
                            JSONArray array = dataObject.optJSONArray("data");
                            // A null data array changes nothing here, so the footer is closed only
                            // by onFinish.
                            if (array != null) {
                                //设置总数
                                itemCount = array.length();
                                // A partial page, say 9 items, is appended and load-more stays
                                // enabled, because this method never calls setEnableLoadMore; the
                                // next call then gets an empty array and reaches the else branch.
                                if (itemCount > 0) {
                                    //当前页数
                                    page++;
                                    // Items go after the existing rows. itemCount is then the
                                    // number just added, which is what appendItems receives.
                                    for (int i = 0; i < array.length(); i++) {
                                        //构建数据
                                        FriendBean temp = new FriendBean();
                                        //用户名称
                                        temp.setName(array.optJSONObject(i).optString("username"));
                                        //用户账户
                                        temp.setId(array.optJSONObject(i).optString("ydUserId"));
                                        //用户头像
                                        temp.setHead(array.optJSONObject(i).optString("photo"));
                                        //用户签名
                                        temp.setSign(array.optJSONObject(i).optString("sign"));
                                        //用户等级
                                        temp.setLevel(array.optJSONObject(i).optInt("level"));
                                        //用户身份
                                        temp.setIdentity(array.optJSONObject(i).optInt("appellation"));
                                        //主体是否关注
                                        temp.setFollowed(array.optJSONObject(i).optBoolean("isFollowed"));
                                        //关注状态
                                        temp.setFollowState(array.optJSONObject(i).optInt("followStatus"));
                                        //添加到集合
                                        fansList.add(temp);
                                    }
                                    //添加数据
                                    adapter.appendItems(itemCount);
                                } else {
                                    //没有数据
                                    refreshLayout.finishLoadMoreWithNoMoreData();
                                    //提示
                                    ToastUtils.shortMessage(HomeFansActivity.this, getString(R.string.refresh_bottom));
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    //数据解析错误
                    LogUtils.e("CXC_HomeFans", "JSONException: " + e.getMessage());
                }
            }

            // Runs after every outcome, so refreshLayout.finishLoadMore() is called however the request ends.
            @Override
            public void onFinish() {
                //刷新结束
                refreshLayout.finishLoadMore();
            }
        };
    }

    //按名称搜索粉丝
    public final void searchFans(String inputText) {
        // Returns without searching when isFastClick(true) reports true. This happens before the
        // dialog is shown, so an ignored press leaves no dialog open.
        if (ClickUtils.isFastClick(true)) {
            //连续点击
            return;
        }
        //显示加载
        LoadingManager.show(this, null);
        //参数
        RequestHelper.CallbackHolder callbackHolder = new RequestHelper.CallbackHolder();
        // Search sends only the name and userId, with no page or pageSize, and leaves page
        // untouched; the next loadFans resets page to 1.
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("username", inputText);
        if (!TextUtils.isEmpty(userId)) {
            //指定用户
            parameters.put("userId", userId);
        }
        //请求数据
        RequestHelper.post(this, callbackHolder, parameters, ServerUrls.queryFansByNameUrl, "CXC_HomeFans");
        //接收参数
        callbackHolder.callback = new BaseCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    //解析的数据
                    JSONObject resultObject = new JSONObject(result);
                    //直接判断状态码
                    int code = resultObject.optInt("code");
                    if (code == 200) {
                        //请求成功
                        //获取页面数据
                        JSONObject dataObject = resultObject.optJSONObject("content");
                        // The list is cleared here, so a search with no matches still replaces the
                        // shown rows with an empty list, while list visibility and the none view
                        // stay as they were.
                        if (dataObject != null) {
                            //清除已有数据
                            fansList.clear();
                            //列表数据
                            JSONArray array = dataObject.optJSONArray("data");
                            //搜索结果不分页
                            refreshLayout.setEnableLoadMore(false);
                            // A null array and an empty one both give the toast; load-more is
                            // already off either way, so search results never show a footer.
                            if (array != null && array.length() > 0) {
                                //显示列表
                                recyclerView.setVisibility(View.VISIBLE);
                                // Results are shown even if an earlier empty or failed load had
                                // hidden the list behind a none view.
                                noneMode.hindNoneMode();
                                //添加数据
                                for (int i = 0; i < array.length(); i++) {
                                    //构建数据
                                    FriendBean temp = new FriendBean();
                                    //用户名称
                                    temp.setName(array.optJSONObject(i).optString("username"));
                                    //用户账户
                                    temp.setId(array.optJSONObject(i).optString("ydUserId"));
                                    //用户头像
                                    temp.setHead(array.optJSONObject(i).optString("photo"));
                                    //用户签名
                                    temp.setSign(array.optJSONObject(i).optString("sign"));
                                    //用户等级
                                    temp.setLevel(array.optJSONObject(i).optInt("level"));
                                    //用户身份
                                    temp.setIdentity(array.optJSONObject(i).optInt("appellation"));
                                    //主体是否关注
                                    temp.setFollowed(array.optJSONObject(i).optBoolean("isFollowed"));
                                    //关注状态
                                    temp.setFollowState(array.optJSONObject(i).optInt("followStatus"));
                                    //添加到集合
                                    fansList.add(temp);
                                }
                            } else {
                                //提示
                                ToastUtils.shortMessage(HomeFansActivity.this, "搜索无结果");
                            }
                            //刷新列表
                            adapter.refresh();
                        }
                    }
                } catch (JSONException e) {
                    //数据解析错误
                    LogUtils.e("CXC_HomeFans", "JSONException: " + e.getMessage());
                }
            }

            // Always dismisses, since searchFans always shows the dialog once it passes the
            // fast-click check.
            @Override
            public void onFinish() {
                //隐藏加载
                LoadingManager.dismiss();
            }
        };

    }

    /**
     * 初始化
     */
    //初始化动画界面
    private void initNoneMode() {
        //无粉丝提示
        noneMode = findViewById(R.id.noneMode_fans_home);
        // Sets the image and text of the no-data view that loadFans shows when the first page is
        // empty.
        noneMode.setNoneDataMode(R.drawable.png_none_mode_fans, "还没有粉丝～");
        //设置点击监听
        noneMode.setNoneIntentClick(view -> loadFans(true));
    }

    //初始化列表
    private void initViews() {
        //搜索文本框
        searchEditText = findViewById(R.id.search_fans_home);
        //刷新结构
        refreshLayout = findViewById(R.id.refreshLayout_fans_home);
        //配置刷新容器
        refreshLayout.setEnableRefresh(false);
        //加载监听
        refreshLayout.setOnLoadMoreListener(this);
        // Pull-to-refresh is off, so the layout only acts as a load-more footer that drives
        // onLoadMore; these flags set how content and footer move when dragged past the end.
        refreshLayout.setEnableOverScrollDrag(false);
        refreshLayout.setEnableScrollContentWhenLoaded(false);
        refreshLayout.setEnableFooterFollowWhenNoMoreData(false);
        refreshLayout.setEnableOverScrollBounce(false);
        // Auto load-more lets the footer start onLoadMore by itself when the list reaches its end,
        // without waiting for a pull.
        refreshLayout.setEnableAutoLoadMore(true);
        //初始化列表
        recyclerView = findViewById(R.id.recyclerView_fans_home);
        //设置列表样式
        recyclerView.setLayoutManager(new LinearLayoutManager(this,
                RecyclerView.VERTICAL, false));
        //适配数据
        adapter = new FriendAdapter(this, fansList);
        //不显示局部刷新动画
        recyclerView.setItemAnimator(new NoItemAnimator());
        //适配列表
        recyclerView.setAdapter(adapter);
        //监听
        adapter.setOnItemClickListener(this);
        //限制输入框输入空格
        EditTextUtils.setEditTextInputSpace(searchEditText, 10);
        //添加文本监听器
        searchEditText.addTextChangedListener(new TextWatcher() {
            // Only afterTextChanged does work; the other two callbacks are required by TextWatcher
            // and left empty.
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Fires on any edit that leaves the box empty, such as deleting the last character
                // after a search. It reloads page one without a dialog, so the full list returns
                // and load-more is set again from the page size.
                if (TextUtils.isEmpty(editable.toString())) {
                    //还原数据
                    loadFans(false);
                }
            }
        });
        //设置输入框按键监听
        searchEditText.setOnKeyListener((v, keyCode, event) -> {
            //判断是否点击了回车键
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                //当点击了键盘的搜索按键,执行自定义的点击搜索按钮的操作
                if (searchEditText.getText() != null) {
                    //获取搜索内容,去除左右的空格
                    searchKeyword = searchEditText.getText().toString().trim();
                    //隐藏软键盘
                    KeyboardUtils.hideKeyboard(HomeFansActivity.this);
                    // The keyboard is hidden before this check, so an empty or all-space entry
                    // still closes it and only shows the toast.
                    if (TextUtils.isEmpty(searchKeyword)) {
                        //内容为空
                        ToastUtils.shortMessage(HomeFansActivity.this, "搜索内容不能为空", false);
                        return false;
                    }
                    //查询数据
                    searchFans(searchKeyword);
                }
                // Checking ACTION_DOWN above means one Enter press, which sends a down and an up
                // event, starts a single search.
                return false;
            }
            // Every path returns false, so the key event is never consumed and the EditText still
            // receives the Enter key.
            return false;
        });
        //启动页面,返回事件
        resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            // The launcher is registered from initViews during onCreate, as AndroidX requires
            // registration before the activity is started. Only result code 1 with data counts;
            // any other code, including a page closed without a result, leaves the row as it was.
            if (result.getResultCode() == 1 && result.getData() != null) {
                // Missing extras fall back to false and -1. When followStatus is -1 no message is
                // sent, so isFollowed alone never changes a row.
                isFollowed = result.getData().getBooleanExtra("isFollow", false);
                followStatus = result.getData().getIntExtra("followStatus", -1);
                // Message 0 is the code handleMessage checks for to apply these two fields to the
                // row at clickedPosition.
                if (followStatus != -1) {
                    //关注状态改变
                    handler.sendEmptyMessage(0);
                }
            }
        });
    }

    /**
     * Activity
     */
    //使用边框沉浸
    public void edgeToEdge() {
        // Both the top bar and the edgeToEdge_fans_home view are looked up here, so this must run
        // after setContentView; the bar's back arrow reports to this activity as its listener.
        TopBar topBar = findViewById(R.id.topBar_fans_home);
        topBar.setLeftArrowListener(this);
        applyInsetsToTopBarAssist(R.id.edgeToEdge_fans_home, topBar, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Views exist only after setContentView, and userId must be read before loadFans puts it
        // in the request. loadFans also needs noneMode, refreshLayout, recyclerView and adapter,
        // so it runs after both init methods.
        super.onCreate(savedInstanceState);
        //设置布局
        setContentView(R.layout.activity_home_fans);
        //沉浸状态栏
        edgeToEdge();
        //获取用户账户
        userId = getIntent().getStringExtra("userId");
        //无数据提示
        initNoneMode();
        //初始化列表
        initViews();
        //加载数据
        loadFans(true);
    }

    /**
     * 公开
     */
    //加载更多
    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // The passed layout is ignored; loadMoreFans finishes the footer through the refreshLayout
        // field, the same view this listener was set on.
        loadMoreFans();
    }

    /**
     * 适配器
     */
    //点击事件
    @Override
    public void onFriendClick(View view, int position, String friendId, boolean isCancel) {
        // The clicked view id picks the action: the row body opens the profile page, and the
        // follow button posts a follow change. Any other id does nothing.
        int id = view.getId();
        // The friend id is used both to open the home page and as
        // followUserId. clickedPosition is kept so the result from that page updates this row.
        if (id == R.id.contentItem_item_friend) {
            //记录点击位置
            clickedPosition = position;
            //个人空间主页
            NavUtils.openHomePage(this, resultLauncher, friendId);
        } else if (id == R.id.follow_item_friend) {
            //关注请求
            RequestHelper.CallbackHolder callbackHolder = new RequestHelper.CallbackHolder();
            // isCancel picks the endpoint: true posts to followDeleteUrl and false to
            // followAddUrl. Both send the same followUserId and handle the reply the same way.
            if (isCancel) {
                //取消关注
                Map<String, Object> parameters = new HashMap<>();
                //关注对象
                parameters.put("followUserId", friendId);
                // No dialog is shown for follow requests, which is why the onFinish handlers below
                // are empty.
                RequestHelper.post(this, callbackHolder, parameters, ServerUrls.followDeleteUrl, "CXC_HomeFans");
                callbackHolder.callback = new BaseCallback() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            //解析的数据
                            JSONObject resultObject = new JSONObject(result);
                            //直接判断状态码
                            int code = resultObject.optInt("code");
                            // The local isFollowed declared below hides the field of the same
                            // name, so the field set by the profile-page result is not touched
                            // here.
                            if (code == 200) {
                                //请求成功,获取页
                                JSONObject dataObject = resultObject.optJSONObject("content");
                                // The server's reply decides the row, not the button that was
                                // pressed: followStatus and isFollowed from content are written to
                                // the bean at position.
                                if (dataObject != null) {
                                    //关注状态
                                    int followState = dataObject.optInt("followStatus");
                                    //是否关注
                                    boolean isFollowed = dataObject.optBoolean("isFollowed");
                                    //刷新
                                    if (BaseUtils.isNotifyItem(fansList, position)) {
                                        //关注状态
                                        fansList.get(position).setFollowState(followState);
                                        //设置关注
                                        fansList.get(position).setFollowed(isFollowed);
                                        //刷新界面
                                        adapter.refreshItem(position);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            //数据解析错误
                            LogUtils.e("CXC_HomeFans", "JSONException: " + e.getMessage());
                        }
                    }

                    @Override
                    public void onFinish() {

                    }
                };
            } else {
                //关注
                Map<String, Object> parameters = new HashMap<>();
                //关注对象
                parameters.put("followUserId", friendId);
                RequestHelper.post(this, callbackHolder, parameters, ServerUrls.followAddUrl, "CXC_HomeFans");
                callbackHolder.callback = new BaseCallback() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            //解析的数据
                            JSONObject resultObject = new JSONObject(result);
                            //直接判断状态码
                            int code = resultObject.optInt("code");
                            // As with the unfollow reply, a non-200 code, null content or
                            // unreadable reply leaves the pressed row as drawn.
                            if (code == 200) {
                                //请求成功,获取页
                                JSONObject dataObject = resultObject.optJSONObject("content");
                                // The row changes only when BaseUtils.isNotifyItem accepts
                                // position for fansList; position is the value captured when the
                                // button was pressed, and only that row is redrawn.
                                if (dataObject != null) {
                                    //关注状态
                                    int followState = dataObject.optInt("followStatus");
                                    //是否关注
                                    boolean isFollowed = dataObject.optBoolean("isFollowed");
                                    //刷新
                                    if (BaseUtils.isNotifyItem(fansList, position)) {
                                        //关注状态
                                        fansList.get(position).setFollowState(followState);
                                        //设置关注
                                        fansList.get(position).setFollowed(isFollowed);
                                        //刷新界面
                                        adapter.refreshItem(position);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            //数据解析错误
                            LogUtils.e("CXC_HomeFans", "JSONException: " + e.getMessage());
                        }
                    }

                    @Override
                    public void onFinish() {

                    }
                };
            }
        }
    }

    /**
     * 回调
     */
    //处理消息
    @Override
    public boolean handleMessage(Message message) {
        // Message 0 comes only from the profile-page result. It copies followStatus and isFollowed
        // into the row at clickedPosition, which is 0 until a row body is clicked, and redraws
        // only that row.
        if (message.what == 0) {
            //关注状态改变
            if (BaseUtils.isNotifyItem(fansList, clickedPosition)) {
                //关注状态
                fansList.get(clickedPosition).setFollowState(followStatus);
                //设置关注
                fansList.get(clickedPosition).setFollowed(isFollowed);
                //刷新数据
                adapter.refreshItem(clickedPosition);
            }
        }
        return false;
    }

}
