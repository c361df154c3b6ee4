/*
 * Shows a paged list of one user's posts requested from ServerUrls.postUrl with type 1 and the
 * postType given through newInstance arguments. loadFirstPage fills the list from page 1 and
 * decides whether pull-up loading is enabled, and onLoadMore then appends later pages through
 * loadMore. Opening a post records its row and launches the detail screen through resultLauncher.
 * Returned values are stored in fields and applied in handleMessage on message 0, by updating or
 * removing that row. isMinePage chooses the empty-state text and whether long press offers a
 * report entry.
 */
package fragment.home;

import app.http.RequestHelper;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.PostListAdapter;
import app.endpoints.ServerUrls;
import app.http.BaseCallback;
import app.dialog.ActionSheet;
import app.nav.NavUtils;
import app.ui.BaseFragment;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.bean.PostListBaseBean;
import com.eldenor.semiknow.utils.BaseUtils;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.ToastUtils;
import com.eldenor.semiknow.view.ItemDecorationDefault;
import com.eldenor.semiknow.view.NoItemAnimator;
import com.eldenor.semiknow.view.NoneMode;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 首页-帖子列表
public class HomePostListFragment extends BaseFragment implements
        OnLoadMoreListener,
        PostListAdapter.OnItemClickListener,
        PostListAdapter.OnItemLongClickListener {
    // 页面对象
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private NoneMode noneMode;
    // 帖子/动态
    private PostListAdapter adapter;
    private final List<Object> items = new ArrayList<>();
    // 打开界面
    private boolean isMinePage = true;// 我的页面
    /**
     * Launches the detail screen so that its result comes back to the callback registered in
     * initViews.
     */
    private ActivityResultLauncher<Intent> resultLauncher;
    /**
     * follow, like, likes and comments hold the detail screen's returned values until
     * handleMessage writes them into the item at position.
     */
    private boolean follow, like;
    private int likes, comments;
    // 是否移除
    private boolean removed = false;
    // 记录
    private int position = 0;
    // 分页加载
    private int page, dataSize;// 页数
    /**
     * Sent as pageSize; a first page with exactly this many rows enables pull-up loading.
     */
    private final int pageSizeConst = 15;
    /**
     * Comes from the arguments and is always sent, even when it is null.
     */
    private String userId;// 用户id
    /**
     * Read from the "postParam" argument with a default of 0; HomePageFragment passes 0 or 2.
     */
    private int postType;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Arguments are read here, before onViewCreated runs the init and load steps that use
        // them. isMinePage stays true when there are no arguments.
        rootView = inflater.inflate(R.layout.fragment_home_page, container, false);
        //加载资源
        if (getArguments() != null) {
            userId = getArguments().getString("userId");
            // The key is "postParam", not "postType", and it must match what newInstance writes.
            postType = getArguments().getInt("postParam",0);
            isMinePage = getArguments().getBoolean("isMinePage", true);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 初始化-页面对象
        initNoneMode();
        // noneMode and the list views must exist before loadFirstPage, because its callbacks use
        // them.
        initViews();
        // 加载第一页数据
        loadFirstPage();
    }

    /**********************************************界面对象********************************************/

    private void initNoneMode() {
        // 无内容界面
        noneMode = rootView.findViewById(R.id.noneMode_post_page_home);
        // The text depends on isMinePage. No click handler is set here, so the empty view offers
        // no way to reload.
        noneMode.setNoneDataMode(R.drawable.png_none_mode_home_post, isMinePage ? "还没有发布内容" : "他（她）还没有发布内容～");
    }

    /**
     * 初始化控件-UI
     */
    private void initViews() {
        // Pull-down refresh is disabled, and auto load-more calls onLoadMore when the list reaches
        // its end.
        refreshLayout = rootView.findViewById(R.id.refreshLayout_post_page_home);
        // 分页加载模式
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadMoreListener(this);// 上拉加载
        refreshLayout.setEnableOverScrollDrag(false);
        refreshLayout.setEnableScrollContentWhenLoaded(false);
        refreshLayout.setEnableFooterFollowWhenNoMoreData(false);
        refreshLayout.setEnableOverScrollBounce(false);
        refreshLayout.setEnableAutoLoadMore(true);

        // 设置RecyclerView And LayoutManager
        recyclerView = rootView.findViewById(R.id.recyclerView_post_page_home);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false));
        // 设置帖子/动态Adapter
        adapter = new PostListAdapter(requireContext(), items);
        recyclerView.setItemAnimator(new NoItemAnimator());
        recyclerView.addItemDecoration(new ItemDecorationDefault(requireContext()));
        recyclerView.setAdapter(adapter);// 设置适配器
        adapter.setOnItemClickListener(this);// 设置item点击事件
        adapter.setOnItemLongClickListener(this);

        // 详情返回结果处理
        // CallBack
        resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            // Code 1 stores updated follow, like and count values, and code 2 stores the removal
            // flag. Each then posts message 0 for handleMessage, and a result without data is
            // ignored. When code 2 arrives with isRemove false, the update branch runs with
            // whatever the four fields last held.
            switch (result.getResultCode()) {
                case 1:// 详情-点赞评论结果
                    if (result.getData() != null) {
                        follow = result.getData().getBooleanExtra("isFollow", false);
                        like = result.getData().getBooleanExtra("isLike", false);
                        likes = result.getData().getIntExtra("likes", 0);
                        comments = result.getData().getIntExtra("comments", 0);
                        handler.sendEmptyMessage(0);
                    }
                    break;
                case 2:// 详情-删除返回结果
                    if (result.getData() != null) {
                        removed = result.getData().getBooleanExtra("isRemove", false);
                        handler.sendEmptyMessage(0);
                    }
                    break;
                default:
                    break;
            }
        });
    }

    // 创建新的实例并传递参数
    public static HomePostListFragment newInstance(String userId, int postType, boolean isMinePage) {
        // Values travel in the arguments Bundle, which the fragment keeps when the system
        // recreates it. The keys must match the ones read in onCreateView.
        HomePostListFragment fragment = new HomePostListFragment();
        Bundle args = new Bundle();
        args.putString("userId", userId);
        args.putInt("postParam", postType);
        args.putBoolean("isMinePage", isMinePage);
        fragment.setArguments(args);
        return fragment;
    }

    /**********************************************加载更多********************************************/

    private void loadMore() {
        // 请求参数
        RequestHelper.CallbackHolder params = new RequestHelper.CallbackHolder();// 封装请求参数和回调
        Map<String, Object> param = new HashMap<>();// 请求参数
        // userId is put even when null, unlike the collect list, which leaves out an empty id.
        param.put("userId", userId);
        param.put("page", page);
        param.put("pageSize", pageSizeConst);
        // postType together with type 1 selects which kind of post the server returns for this
        // page.
        param.put("postType", postType);
        param.put("type", 1);
        RequestHelper.post(this, params, param, ServerUrls.postUrl, "CXC_HomePage_Fm");// 请求参数

        // 请求结果-回调
        params.callback = new BaseCallback() {
            // Ends the footer's loading state started by onLoadMore.
            @Override
            public void onFinish() {
                // SmartRefreshLayout
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onSuccess(String responseBody) {
                try {
                    // {请求封装}
                    JSONObject jsonObject = new JSONObject(responseBody);
                    // Any reply other than code 200 with a content.data array leaves page
                    // unchanged, so the next pull repeats the same page.
                    if (jsonObject.optInt("code") == 200) {// Requested successfully
                        // {返回内容}
                        JSONObject contentObject = jsonObject.optJSONObject("content");
                        if (contentObject != null) {
                            JSONArray array = contentObject.optJSONArray("data");
                            if (array != null) {
                                dataSize = array.length();
                                // Rows are appended and page advances even for a short page, for
                                // example 7 rows; the no-more-data footer appears only once a
                                // later request returns 0 rows.
                                if (dataSize > 0) {
                                    page += 1;// 页码自增
                                    // 遍历解析数据
                                    for (int i = 0; i < array.length(); i++) {
                                        // Rows are converted by NavUtils.parsePostBean with 4
                                        // here, where the collect list passes 0.
                                        items.add(NavUtils.parsePostBean(array.optJSONObject(i), 4, false));
                                    }
                                    // 更新适配器
                                    adapter.notifyItemsAppended(dataSize);// 插入新数据到适配器
                                } else {
                                    // An empty page switches the footer to no-more-data and shows
                                    // a toast, without advancing page.
                                    refreshLayout.finishLoadMoreWithNoMoreData();
                                    ToastUtils.shortMessage(requireContext(), getString(R.string.refresh_bottom));
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.e("CXC_HomePage_Fm", "JSONException: " + e.getMessage());
                }
            }
        };
    }

    /**********************************************首次加载********************************************/

    private void loadFirstPage() {
        // 重置页码
        page = 1;
        // 请求参数
        RequestHelper.CallbackHolder params = new RequestHelper.CallbackHolder();// 封装请求参数和回调
        Map<String, Object> param = new HashMap<>();// 请求参数
        // page was just reset to 1, so this always requests the first page.
        param.put("userId", userId);
        param.put("page", page);
        param.put("pageSize", pageSizeConst);
        param.put("postType", postType);
        param.put("type", 1);
        RequestHelper.post(this, params, param, ServerUrls.postUrl, "CXC_HomePage_Fm");// 请求参数

        // 请求结果-回调
        params.callback = new BaseCallback() {
            // Left empty because the first page is not shown through the load-more footer.
            @Override
            public void onFinish() {
            }

            @Override
            public void onError(Response error) {
                // A failed request shows the same empty state as an empty result, and INVISIBLE
                // keeps the list's layout space where the collect list uses GONE.
                super.onError(error);
                // 隐藏列表-无内容界面
                recyclerView.setVisibility(View.INVISIBLE);
                noneMode.showDataNoneMode();
            }

            @Override
            public void onSuccess(String responseBody) {
                try {
                    // {请求封装}
                    JSONObject jsonObject = new JSONObject(responseBody);
                    if (jsonObject.optInt("code") == 200) {// Requested successfully
                        // {返回内容}
                        JSONObject contentObject = jsonObject.optJSONObject("content");
                        if (contentObject != null) {
                            JSONArray array = contentObject.optJSONArray("data");
                            if (array != null) {
                                dataSize = array.length();
                                // 设置是否包含更多数据
                                refreshLayout.setEnableLoadMore(dataSize == pageSizeConst);
                                if (dataSize > 0) {
                                    // Moves page from 1 to 2 so the first loadMore asks for the
                                    // second page.
                                    page += 1;// 页码自增
                                    // 清空列表数据
                                    items.clear();
                                    // 显示列表-隐藏无内容界面
                                    recyclerView.setVisibility(View.VISIBLE);
                                    noneMode.hindNoneMode();
                                    // 遍历解析数据
                                    for (int i = 0; i < array.length(); i++) {
                                        items.add(NavUtils.parsePostBean(array.optJSONObject(i), 4, false));
                                    }
                                    // 更新适配器
                                    adapter.refresh();
                                } else {
                                    // 隐藏列表-显示无内容界面
                                    recyclerView.setVisibility(View.INVISIBLE);
                                    // items is not cleared in this branch, so any earlier rows
                                    // stay in items while the list is hidden.
                                    noneMode.showDataNoneMode();
                                }
                                // Returning skips the fallback below, which handles a non-200
                                // code, a missing content or data field, or a JSON parse error.
                                return;
                            }
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.e("CXC_HomePage_Fm", "JSONException: " + e.getMessage());
                }
                // 隐藏列表-无内容界面
                recyclerView.setVisibility(View.INVISIBLE);
                // Every fallback case ends in the empty state, with no retry action on it.
                noneMode.showDataNoneMode();
            }
        };
    }

    /**********************************************上拉加载********************************************/

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // The only caller of loadMore.
        loadMore();
    }

    /**********************************************内容操作********************************************/

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onItemClick(View view, int position, String postId, String userId, int clickType, int postType) {
        // 跳转-动态/帖子详情
        if (clickType == 0) {// 用户主页
            // 跳转-我的页面
            NavUtils.openHomePage(requireContext(), null, userId);
        } else {
            // Clicks on the skipUser view do nothing in this list. Other clicks with a non-zero
            // type record position so the detail result can find the row later.
            if (view.getId() == R.id.skipUser_item_base_live_post) {
                // 不处理
            } else {
                // 记录
                this.position = position;
                // 跳转-动态/帖子详情
                NavUtils.openPostInfo(requireContext(), resultLauncher, postId, postType, null, false);
            }
        }
    }

    @Override
    public void onItemLongClick(int position, String userId, String postId) {
        // On the user's own page a long press does nothing; otherwise it offers a report entry for
        // the pressed post.
        if (!isMinePage) {
            // 长按出现ActionSheet-举报
            new ActionSheet(requireContext())
                    .build()
                    .addItem("举报", ActionSheet.ItemColor.black, v ->
                            // 跳转-举报页面
                            NavUtils.openReport(requireContext(), userId, postId, null, null, 2))
                    .show();
        }
    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        // Acts only on message 0, and only when BaseUtils.isNotifyItem accepts position for the
        // current items.
        if (msg.what == 0 && BaseUtils.isNotifyItem(items, position)) {
            // 是否移除
            if (removed) {
                // Cleared before the removal so that a later result is handled as an update unless
                // it sets removal again.
                removed = false;
                // 移除动态
                items.remove(position);
                // 通知列表更新
                adapter.removeItem(position);
            } else {
                // 更新关注
                ((PostListBaseBean) items.get(position)).setFollow(follow);
                // 更新点赞
                ((PostListBaseBean) items.get(position)).setLike(like);
                // 更新点赞数
                ((PostListBaseBean) items.get(position)).setLikes(likes);
                // 更新评论数
                ((PostListBaseBean) items.get(position)).setComment(comments);
                // 通知列表更新
                adapter.updateItem(position);
            }
        }
        return false;
    }
}
