/*
 * Shows a paged list of posts fetched with type 2 for the user whose id comes from the host
 * activity's intent, loading fifteen at a time. onViewCreated reads the userId extra, sets up the
 * empty-state view and the list, then calls requestRefresh, which loads the first page and
 * replaces the list contents. Scrolling to the bottom triggers onLoadMore, which calls requestMore
 * to append the next page. postList is shared by both requests and the adapter, and page holds the
 * next page number to ask for. Tapping a post opens its detail screen through resultLauncher, and
 * the returned values are applied to the remembered row in handleMessage.
 */
package app.postlikes;

import app.http.BaseCallback;
import app.http.RequestHelper;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultLauncher;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.activity.result.contract.ActivityResultContracts;

import app.nav.NavUtils;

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

import app.adapter.PostListAdapter;

import app.ui.BaseFragment;

import app.endpoints.ServerUrls;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import app.dialog.ActionSheet;
import app.dialog.LoadingManager;

/**
 * 点赞帖子
 */
public class LikesFragment extends BaseFragment implements PostListAdapter.OnItemClickListener, PostListAdapter.OnItemLongClickListener, OnLoadMoreListener {

    /**
     * Backing list handed to the adapter once in initViews, so it is cleared and filled in place
     * rather than replaced.
     */
    public final List<PostListBaseBean> postList = new ArrayList<>();

    public PostListAdapter adapter;
    public RecyclerView recyclerView;
    public NoneMode noneMode;
    public SmartRefreshLayout refreshLayout;

    /**
     * Next page to request: requestRefresh sets it to 1 and each non-empty reply adds one, so
     * after a first page of 15 items requestMore asks for page 2.
     */
    public int page;
    public final int pageSize = 15;
    /**
     * Item count of the latest reply; a refresh compares it with pageSize to decide whether
     * loading more is allowed.
     */
    public int lastSize;
    public String userId;

    /**
     * Row index of the post last opened from onItemClick, used by handleMessage to know which row
     * to update.
     */
    public int position = 0;
    public ActivityResultLauncher<Intent> resultLauncher;
    public boolean isFollow;
    public boolean isLike;
    public int likes;
    public int comments;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_post_likes, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // userId stays null when the activity has no intent, and the request then omits the userId
        // parameter.
        Intent intent = requireActivity().getIntent();
        if (intent != null) {
            userId = intent.getStringExtra("userId");
        }
        initNoneMode();
        initViews();
        requestRefresh();
    }

    private void initNoneMode() {
        noneMode = rootView.findViewById(R.id.noneMode_likes_post);
        noneMode.setNoneDataMode(R.drawable.png_none_mode_likes, "还没有点赞内容～");
        noneMode.setNoneIntentClick(v -> requestRefresh());
    }

    private void initViews() {
        refreshLayout = rootView.findViewById(R.id.refreshLayout_likes_post);
        // Pull-to-refresh is off, so the only full reload is requestRefresh from onViewCreated or
        // the empty-state retry.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setEnableOverScrollDrag(false);
        refreshLayout.setEnableScrollContentWhenLoaded(false);
        refreshLayout.setEnableFooterFollowWhenNoMoreData(false);
        refreshLayout.setEnableOverScrollBounce(false);
        refreshLayout.setEnableAutoLoadMore(true);

        recyclerView = rootView.findViewById(R.id.recyclerView_likes_post);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false));
        adapter = new PostListAdapter(requireContext(), postList);
        recyclerView.setItemAnimator(new NoItemAnimator());
        recyclerView.addItemDecoration(new ItemDecorationDefault(requireContext()));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
        adapter.setOnItemLongClickListener(this);

        // Registered here, during onViewCreated, and later passed to NavUtils.openPostInfo so the
        // detail screen's result comes back to this callback.
        resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            // 获取注册调用的返回值
            if (result.getResultCode() == 1 && result.getData() != null) {
                // Only a result code of 1 with data is accepted; the values are stored in fields
                // and the row update is posted as message 0 for handleMessage.
                isFollow = result.getData().getBooleanExtra("isFollow", false);
                isLike = result.getData().getBooleanExtra("isLike", false);
                likes = result.getData().getIntExtra("likes", 0);
                comments = result.getData().getIntExtra("comments", 0);
                handler.sendEmptyMessage(0);
            }
        });
    }

    @Override
    public void onItemClick(View view, int position, String id, String userId, int itemViewType, int type) {
        // itemViewType 0 always opens the author's page, whatever view was tapped.
        if (itemViewType == 0) {
            NavUtils.openHomePage(requireContext(), null, userId);
            return;
        }
        // Other item types open the author's page only when the tapped view is the user area; any
        // other tap opens the post.
        if (view.getId() == R.id.skipUser_item_base_live_post) {
            NavUtils.openHomePage(requireContext(), null, userId);
        } else {
            // Stored before opening the post so the result callback can update the same row.
            this.position = position;
            NavUtils.openPostInfo(requireContext(), resultLauncher, id, type, null, false);
        }
    }

    @Override
    public void onItemLongClick(int position, String id, String userId) {
        // Long press offers a single report action, passing the post id and author id with report
        // type 2.
        new ActionSheet(requireContext()).build()
                .addItem("举报", ActionSheet.ItemColor.black, item -> NavUtils.openReport(requireContext(), id, userId, null, null, 2))
                .show();
    }

    /**
     * 刷新数据
     */
    private void requestRefresh() {
        // 请求首页
        page = 1;
        // 显示弹框
        LoadingManager.show(requireContext(), null);
        // The holder is passed to RequestHelper.post, and the callback that handles the reply is
        // then attached to it.
        RequestHelper.CallbackHolder callbackHolder = new RequestHelper.CallbackHolder();
        Map<String, Object> map = new HashMap<>();
        map.put("page", page);
        map.put("pageSize", pageSize);
        if (!TextUtils.isEmpty(userId)) {
            map.put("userId", userId);
        }
        // Both requestRefresh and requestMore send the same parameters apart from page.
        map.put("type", 2);
        String TAG = "CXC_HomeLikes_Fm";
        RequestHelper.post(this, callbackHolder, map, ServerUrls.postUrl, TAG);
        callbackHolder.callback = new BaseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.optInt("code") == 200) {
                        JSONObject content = object.optJSONObject("content");
                        if (content != null) {
                            JSONArray data = content.optJSONArray("data");
                            if (data != null) {
                                // Load more is enabled only when a full page came back: 15 items
                                // enable it, 9 items disable it.
                                lastSize = data.length();
                                refreshLayout.setEnableLoadMore(lastSize == pageSize);
                                if (lastSize > 0) {
                                    // Advanced only for a non-empty first page, so an empty reply
                                    // keeps page at 1.
                                    page++;
                                    // 清空列表
                                    postList.clear();
                                    // The list is cleared before the new items are added, so a
                                    // retry never appends to stale rows.
                                    recyclerView.setVisibility(View.VISIBLE);
                                    noneMode.hindNoneMode();
                                    // 添加数据
                                    for (int i = 0; i < data.length(); i++) {
                                        postList.add(NavUtils.parsePostBean(data.optJSONObject(i), 0, false));
                                    }
                                    adapter.refresh();
                                } else {
                                    // An empty first page hides the list and shows the no-data
                                    // view rather than the retry view.
                                    recyclerView.setVisibility(View.GONE);
                                    noneMode.showDataNoneMode();
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    // A parse error is logged and shows the same retry view as a failed request.
                    LogUtils.e(TAG, "JSONException: " + e.getMessage());
                    // Replies whose code is not 200, or which lack content or data, change neither
                    // the list nor the empty-state view.
                    recyclerView.setVisibility(View.GONE);
                    noneMode.showIntentNoneMode();
                }
            }

            @Override
            public void onError(Response error) {
                // The base handling runs first, then the list is hidden and the retry view is
                // shown.
                super.onError(error);
                recyclerView.setVisibility(View.GONE);
                noneMode.showIntentNoneMode();
            }

            @Override
            public void onFinish() {
                // 关闭弹框
                LoadingManager.dismiss();
            }
        };
    }

    /**
     * 刷新更多数据
     */
    private void requestMore() {
        // 请求更多数据
        RequestHelper.CallbackHolder callbackHolder = new RequestHelper.CallbackHolder();
        // Uses the current page value, which the last successful request already advanced.
        Map<String, Object> map = new HashMap<>();
        map.put("page", page);
        map.put("pageSize", pageSize);
        if (!TextUtils.isEmpty(userId)) {
            map.put("userId", userId);
        }
        map.put("type", 2);
        String TAG = "CXC_HomeLikes_Fm";
        RequestHelper.post(this, callbackHolder, map, ServerUrls.postUrl, TAG);
        callbackHolder.callback = new BaseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.optInt("code") == 200) {
                        JSONObject content = object.optJSONObject("content");
                        if (content != null) {
                            JSONArray data = content.optJSONArray("data");
                            if (data != null) {
                                // Here lastSize only decides between appending and ending paging;
                                // load more is not re-enabled.
                                lastSize = data.length();
                                if (lastSize > 0) {
                                    page++;
                                    // 添加数据
                                    for (int i = 0; i < data.length(); i++) {
                                        postList.add(NavUtils.parsePostBean(data.optJSONObject(i), 0, false));
                                    }
                                    // Only the newly added tail is announced, e.g. 15 existing
                                    // rows plus 7 new ones notify the last 7.
                                    adapter.notifyItemsAppended(lastSize);
                                } else {
                                    // An empty page marks the end of data and shows a
                                    // bottom-of-list toast.
                                    refreshLayout.finishLoadMoreWithNoMoreData(); // 没有更多数据
                                    ToastUtils.shortMessage(requireContext(), getString(R.string.refresh_bottom));
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    // A parse error in a later page is only logged; the list and footer state stay
                    // as they were apart from onFinish.
                    LogUtils.e(TAG, "JSONException: " + e.getMessage());
                }
            }

            @Override
            public void onFinish() {
                // 完成刷新
                refreshLayout.finishLoadMore();
            }
        };
    }

    /**
     * Called by the refresh layout when auto load-more reaches the bottom.
     */
    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // 刷新更多数据
        requestMore();
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 0) {
            // Rows are changed only when BaseUtils.isNotifyItem accepts the stored position for
            // the current list, and then only that one row is redrawn.
            if (BaseUtils.isNotifyItem(postList, position)) {
                postList.get(position).setFollow(isFollow);
                postList.get(position).setLike(isLike);
                postList.get(position).setLikes(likes);
                postList.get(position).setComment(comments);
                adapter.updateItem(position);
            }
        }
        // Returns false for every message, including the handled message 0.
        return false;
    }
}
