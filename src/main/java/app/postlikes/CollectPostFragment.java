/*
 * Shows the posts a user has collected as a paged list fetched from the server with type 3, and
 * keeps each row in step with the post detail screen. When the view is created, it reads an
 * optional userId from the host activity's intent, sets up the empty-state view, the refresh
 * layout and the list, then requests page 1. Scrolling to the bottom calls onLoadMore, which
 * appends the next page. Opening a post records its position; a detail result with code 1 stores
 * follow, like and count values in fields, and handler message 0 then writes them into the post at
 * that position.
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
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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


import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import app.dialog.ActionSheet;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import androidx.activity.result.contract.ActivityResultContracts;

/**
 * Acts as the adapter's click and long-click listener and as the refresh layout's load-more
 * listener.
 */
public class CollectPostFragment extends BaseFragment implements PostListAdapter.OnItemClickListener, PostListAdapter.OnItemLongClickListener, OnLoadMoreListener {
    public NoneMode noneModeView;
    public SmartRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public PostListAdapter adapter;
    /**
     * The adapter receives this same list, so the loaders change it in place and then notify the
     * adapter instead of passing a new list.
     */
    public final List<PostListBaseBean> posts = new ArrayList<>();
    /**
     * Holds the next page to request: loadFirstPage sets it to 1 and each non-empty response adds
     * one, so after a first page of 15 posts it is 2.
     */
    public int page;
    public String userId;
    public int itemCount;
    /**
     * A response of exactly this many posts enables load-more on the first page; fewer means there
     * is nothing further to fetch.
     */
    public final int pageSize = 15;
    public ActivityResultLauncher intentLauncher;
    public int clickedIndex = 0;//当前点击的帖子位置
    /**
     * Hold the values from the detail screen's result until handleMessage applies them to the
     * clicked post.
     */
    public boolean followed, liked;
    public int likes, comments;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Intent intent = requireActivity().getIntent();
        if (intent != null) {
            // May stay null, in which case the requests carry no userId parameter.
            userId = intent.getStringExtra("userId");
        }
        initNoneMode();
        initRefreshAndList();
        // Views are set up before loading because the response callbacks use refreshLayout,
        // recyclerView and noneModeView.
        loadFirstPage();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_post_collect, container, false);
        return rootView;
    }
    private void initNoneMode() {
        noneModeView = rootView.findViewById(R.id.noneMode_collect_post);
        noneModeView.setNoneDataMode(R.drawable.png_none_mode_collect, "还没有收藏内容～");
        // Tapping the empty-state view repeats the first-page request.
        noneModeView.setNoneIntentClick(view -> loadFirstPage());
    }

    private void initRefreshAndList() {
        refreshLayout = rootView.findViewById(R.id.refreshLayout_collect_post);
        // Pull-to-refresh is off, so the first page loads only on view creation or from the
        // empty-state tap.
        refreshLayout.setEnableRefresh(false);
        // This fragment's onLoadMore(...) loads the next page.
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setEnableOverScrollDrag(false);
        refreshLayout.setEnableScrollContentWhenLoaded(false);
        refreshLayout.setEnableFooterFollowWhenNoMoreData(false);
        refreshLayout.setEnableOverScrollBounce(false);
        refreshLayout.setEnableAutoLoadMore(true);


        recyclerView = rootView.findViewById(R.id.recyclerView_collect_post);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false));
        adapter = new PostListAdapter(requireContext(), posts);
        recyclerView.setItemAnimator(new NoItemAnimator());
        recyclerView.addItemDecoration(new ItemDecorationDefault(requireContext()));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
        adapter.setOnItemLongClickListener(this);

        // The launcher is registered here, during view setup, because a fragment must register it
        // before it is started.
        intentLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            // Only result code 1 is handled; missing extras default to false and 0.
            switch (result.getResultCode()) {
                case 1:
                    if (result.getData() != null) {
                        followed = result.getData().getBooleanExtra("isFollow", false);
                        liked = result.getData().getBooleanExtra("isLike", false);
                        likes = result.getData().getIntExtra("likes", 0);
                        comments = result.getData().getIntExtra("comments", 0);
                        // The stored values are applied when handleMessage receives message 0.
                        handler.sendEmptyMessage(0);
                    }
                    break;
            }
        });
    }

    //举报
    @Override
    public void onItemLongClick(int position, String postId, String userId) {
        // A long press offers one action, which opens the report screen for the post and its
        // author; the value 2 is passed unchanged.
        new ActionSheet(requireContext()).build()
                .addItem("举报", ActionSheet.ItemColor.black, item -> NavUtils.openReport(requireContext(), postId, userId, null, null, 2))
                .show();
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        loadMore();
    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        switch (msg.what) {
            case 0:
                // Writes happen only when BaseUtils.isNotifyItem accepts the list and
                // clickedIndex, and the get calls below depend on that check.
                if (BaseUtils.isNotifyItem(posts, clickedIndex)) {
                    posts.get(clickedIndex).setFollow(followed);
                    posts.get(clickedIndex).setLike(liked);
                    posts.get(clickedIndex).setLikes(likes);
                    posts.get(clickedIndex).setComment(comments);
                    adapter.updateItem(clickedIndex);
                }
                break;
        }
        // Returns false whether or not the message was handled.
        return false;
    }

    @Override
    public void onItemClick(View view, int position, String postId, String userId, int type, int postType) {
        // Type 0 always opens the author's home page; otherwise only the skipUser view does, and
        // any other view opens the post.
        if (type == 0) {
            NavUtils.openHomePage(requireContext(), null, userId);
        } else {
            if (view.getId() == R.id.skipUser_item_base_live_post) {
                NavUtils.openHomePage(requireContext(), null, userId);
            } else {
                // Must be set before the launch, because the result handler writes to the post at
                // this index.
                clickedIndex = position;
                NavUtils.openPostInfo(requireContext(), intentLauncher, postId, postType, null, false);
            }
        }
    }
    private void loadFirstPage() {
        // Restarts paging, so load-more continues from page 2 after a non-empty first page.
        page = 1;
        RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        params.put("pageSize", pageSize);
        if (!TextUtils.isEmpty(userId)) {
            params.put("userId", userId);
        }
        // The same type 3 is sent by loadMore, so both requests read the same list.
        params.put("type", 3);
        RequestHelper.post(this, holder, params, ServerUrls.postUrl, "CXC_HomeCollect_Fm");
        holder.callback = new BaseCallback() {
            @Override
            public void onSuccess(String responseData) {
                try {
                    JSONObject jsonObject = new JSONObject(responseData);
                    // A code other than 200, or a missing content or data field, leaves the views
                    // as they were.
                    if (jsonObject.optInt("code") == 200) {
                        JSONObject content = jsonObject.optJSONObject("content");
                        if (null != content) {
                            JSONArray jsonArray = content.optJSONArray("data");
                            if (null != jsonArray) {
                                itemCount = jsonArray.length();
                                // Example: 15 posts enable load-more, while 9 posts disable it.
                                refreshLayout.setEnableLoadMore(itemCount == pageSize);
                                if (itemCount > 0) {
                                    page++;
                                    // The old posts are removed only when the new page has items;
                                    // an empty page shows the no-data view instead.
                                    posts.clear();
                                    recyclerView.setVisibility(View.VISIBLE);
                                    noneModeView.hindNoneMode();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        posts.add(NavUtils.parsePostBean(jsonArray.optJSONObject(i), 0, false));
                                    }
                                    adapter.refresh();
                                } else {
                                    // An empty first page hides the list and shows the no-data
                                    // view.
                                    recyclerView.setVisibility(View.GONE);
                                    noneModeView.showDataNoneMode();
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    // Parse errors are logged and the retry view is shown.
                    LogUtils.e("CXC_HomeCollect_Fm", "JSONException: " + e.getMessage());
                    recyclerView.setVisibility(View.GONE);
                    noneModeView.showIntentNoneMode();
                }
            }

            @Override
            public void onError(Response error) {
                super.onError(error);
                // A request failure hides the list and shows the retry view.
                recyclerView.setVisibility(View.GONE);
                noneModeView.showIntentNoneMode();
            }

            @Override
            public void onFinish() {
            }
        };
    }

    private void loadMore() {
        RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
        Map<String, Object> params = new HashMap<>();
        // Uses the page already advanced by the last non-empty response, so a failed or empty
        // request leaves it unchanged and the same page is asked for again.
        params.put("page", page);
        params.put("pageSize", pageSize);
        if (!TextUtils.isEmpty(userId)) {
            params.put("userId", userId);
        }
        params.put("type", 3);
        RequestHelper.post(this, holder, params, ServerUrls.postUrl, "CXC_HomeCollect_Fm");
        holder.callback = new BaseCallback() {
            @Override
            public void onSuccess(String responseData) {
                try {
                    JSONObject jsonObject = new JSONObject(responseData);
                    if (jsonObject.optInt("code") == 200) {
                        JSONObject content = jsonObject.optJSONObject("content");
                        if (null != content) {
                            JSONArray jsonArray = content.optJSONArray("data");
                            if (null != jsonArray) {
                                itemCount = jsonArray.length();
                                // Unlike the first page, a short but non-empty page here does not
                                // switch load-more off; only an empty page does.
                                if (itemCount > 0) {
                                    page++;
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        posts.add(NavUtils.parsePostBean(jsonArray.optJSONObject(i), 0, false));
                                    }
                                    // Only the appended rows are announced, starting after the
                                    // posts already shown.
                                    adapter.notifyItemsAppended(itemCount);
                                } else {
                                    // Marks the footer as having no more data and shows a
                                    // bottom-of-list toast.
                                    refreshLayout.finishLoadMoreWithNoMoreData();
                                    ToastUtils.shortMessage(requireContext(), getString(R.string.refresh_bottom));
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    // A parse error is only logged; the list and page count stay unchanged.
                    LogUtils.e("CXC_HomeCollect_Fm", "JSONException: " + e.getMessage());
                }
            }

            @Override
            public void onFinish() {
                // Ends the load-more indicator once the request is finished.
                refreshLayout.finishLoadMore();
            }
        };
    }
}
