/*
 * Shows a paged list of posts for a keyword and sort mode, and grows it only by loading more at
 * the bottom, because pull-down refresh is off. refresh requests page 1 once the views exist. Each
 * later loadMore requests the current page and appends its posts to the shared items list that the
 * adapter renders. Opening a post saves its row. When the detail screen returns result code 1, the
 * launcher stores the follow, like and count values and posts message 0. handleMessage then writes
 * those values into the saved row.
 */
package app.post.hotspot;

import app.http.BaseCallback;
import com.lzy.okgo.model.Response;
import app.http.RequestHelper;
import app.endpoints.ServerUrls;
import app.nav.NavUtils;
import app.adapter.PostListAdapter;
import app.dialog.ActionSheet;
import androidx.activity.result.contract.ActivityResultContracts;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import app.ui.BaseFragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.bean.PostListBaseBean;
import com.eldenor.semiknow.utils.BaseUtils;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.ToastUtils;
import com.eldenor.semiknow.view.ItemDecorationDefault;
import com.eldenor.semiknow.view.NoItemAnimator;
import com.eldenor.semiknow.view.NoneMode;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** @noinspection NullableProblems */
public class HotspotPostFragment extends BaseFragment implements OnLoadMoreListener,
        PostListAdapter.OnItemClickListener, PostListAdapter.OnItemLongClickListener{

    /**
     * Backing list handed to the adapter. Both refresh and loadMore append to it, so the adapter
     * has to be told after each change.
     */
    private final List<PostListBaseBean> items = new ArrayList<>();

    private PostListAdapter adapter;
    private SmartRefreshLayout refreshLayout;

    private RecyclerView recyclerView;
    private NoneMode noneMode;

    /**
     * Page size sent with every request. A first page with exactly this many items is taken to
     * mean that more pages may follow.
     */
    private final int   pageSize    = 15; // 页面页有多少条
    /**
     * Next page to request. refresh sets it to 1, and it moves on only when a reply holds at least
     * one item, so an empty or failed reply asks for the same page again.
     */
    private int page;       // 页号
    private int itemCount;  // 本次返回多少条

    private String keyword;
    private int    sortMode;

    /**
     * Row of the post last opened for detail. handleMessage updates this row when the detail
     * screen returns.
     */
    private int  position = 0;
    private ActivityResultLauncher<Intent> launcher;

    /**
     * Values copied from the detail screen's result and held until handleMessage applies them
     * through the handler.
     */
    private boolean isFollow, isLike;
    private int     likes, comments;

    /**
     * postParam is read back as sortMode in onCreateView. Without arguments, sortMode stays 0 and
     * keyword stays null.
     */
    public static HotspotPostFragment newInstance(int postParam, String keyword){
        HotspotPostFragment fragment = new HotspotPostFragment();
        Bundle              bundle   = new Bundle();
        bundle.putString("keyword", keyword);
        bundle.putInt("postParam", postParam);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_post_hotspot, container, false);
        if (getArguments() != null){
            sortMode = getArguments().getInt("postParam", 0);
            keyword  = getArguments().getString("keyword");
        }
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initNoneMode();
        initViews();
        // refresh has to run after initNoneMode and initViews, because its callbacks use noneMode,
        // recyclerView, refreshLayout and adapter.
        refresh();
    }

    private void initNoneMode(){
        noneMode = rootView.findViewById(R.id.noneMode_hotspot_post);
        noneMode.setNoneDataMode(R.drawable.png_none_mode_base, "无内容～");
        // Tapping the empty or retry view asks for page 1 again.
        noneMode.setNoneIntentClick(v -> refresh());
    }

    private void initViews(){
        refreshLayout = rootView.findViewById(R.id.refreshLayout_hotspot_post);
        // Pull-down refresh is disabled, so new posts arrive only through the automatic load-more
        // at the bottom.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setEnableOverScrollDrag(false);
        refreshLayout.setEnableScrollContentWhenLoaded(false);
        refreshLayout.setEnableFooterFollowWhenNoMoreData(false);
        refreshLayout.setEnableOverScrollBounce(false);
        refreshLayout.setEnableAutoLoadMore(true);
        recyclerView = rootView.findViewById(R.id.recyclerView_hotspot_post);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false));
        adapter = new PostListAdapter(requireContext(), items);
        recyclerView.setItemAnimator(new NoItemAnimator());
        recyclerView.addItemDecoration(new ItemDecorationDefault(requireContext()));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
        adapter.setOnItemLongClickListener(this);
        // Only result code 1 with data is used, and any other result leaves the row unchanged. The
        // update goes through the handler instead of changing items here.
        launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == 1 && result.getData() != null){
                isFollow = result.getData().getBooleanExtra("isFollow", false);
                isLike = result.getData().getBooleanExtra("isLike", false);
                likes = result.getData().getIntExtra("likes", 0);
                comments = result.getData().getIntExtra("comments", 0);
                handler.sendEmptyMessage(0);
            }
        });
    }

    /**
     * Sends the same parameters as refresh but with the current page. For example, after a full
     * first page, page is 2, and a reply of 15 posts adds rows 16 to 30 and moves page to 3.
     */
    private void loadMore(){
        RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
        Map<String, Object>          m      = new HashMap<>();
        m.put("page", page);
        m.put("pageSize", pageSize);
        m.put("sortMode", sortMode);
        m.put("type", 5);
        m.put("keyword", keyword);
        RequestHelper.post(this, holder, m, ServerUrls.postUrl, "CXC_PostHotspot_Fm");
        holder.callback = new BaseCallback() {
            @Override
            public void onFinish() {
                // Closes the loading footer whatever the reply was.
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onSuccess(String string) {
                try {
                    JSONObject main   = new JSONObject(string);
                    int        code   = main.optInt("code");
                    // Another code, or a missing content or data field, is ignored here, and
                    // onFinish still closes the footer.
                    if (code == 200){
                        JSONObject content = main.optJSONObject("content");
                        if (content != null){
                            JSONArray data = content.optJSONArray("data");
                            if (data != null){
                                itemCount = data.length();
                                // An empty array marks the end of the list. The footer switches to
                                // no-more-data, a toast is shown, and page does not move.
                                if (itemCount > 0){
                                    page++;
                                    for (int i = 0; i < data.length(); i++) {
                                        PostListBaseBean bean = NavUtils.parsePostBean(data.optJSONObject(i), 0, false);
                                        items.add(bean);
                                    }
                                    // The adapter is told how many rows were added instead of
                                    // being rebuilt.
                                    adapter.notifyItemsAppended(itemCount);
                                } else {
                                    refreshLayout.finishLoadMoreWithNoMoreData();
                                    ToastUtils.shortMessage(requireContext(), getString(R.string.refresh_bottom));
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.e("CXC_PostHotspot_Fm", "JSONException: " + e.getMessage());
                }
            }
        };
    }

    /**
     * Loads page 1 and chooses between the list, the no-data view and the retry view.
     */
    private void refresh(){
        page = 1;
        RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
        Map<String, Object>          m      = new HashMap<>();
        m.put("page", page);
        m.put("pageSize", pageSize);
        m.put("sortMode", sortMode);
        m.put("type", 5);
        m.put("keyword", keyword);
        RequestHelper.post(this, holder, m, ServerUrls.postUrl, "CXC_PostHotspot_Fm");
        holder.callback = new BaseCallback() {
            @Override
            public void onFinish() {
            }

            @Override
            public void onError(Response error) {
                super.onError(error);
                // A network error hides the list and shows the retry view.
                recyclerView.setVisibility(View.INVISIBLE);
                noneMode.showIntentNoneMode();
            }

            @Override
            public void onSuccess(String string) {
                try {
                    JSONObject main   = new JSONObject(string);
                    int        code   = main.optInt("code");
                    if (code == 200){
                        JSONObject content = main.optJSONObject("content");
                        if (content != null){
                            JSONArray data = content.optJSONArray("data");
                            if (data != null){
                                itemCount = data.length();
                                // Load-more is allowed only when the first page came back full.
                                // For example, 15 posts enable it, while 9 disable it because no
                                // second page is expected.
                                refreshLayout.setEnableLoadMore(itemCount == pageSize);
                                if (itemCount > 0){
                                    // After page 1 succeeds, page becomes 2 for the first
                                    // loadMore.
                                    page++;
                                    recyclerView.setVisibility(View.VISIBLE);
                                    noneMode.hindNoneMode();
                                    for (int i = 0; i < data.length(); i++) {
                                        PostListBaseBean bean = NavUtils.parsePostBean(data.optJSONObject(i), 0, false);
                                        items.add(bean);
                                    }
                                    adapter.refresh();
                                } else {
                                    // A valid but empty array shows the no-data view, not the
                                    // retry view.
                                    recyclerView.setVisibility(View.INVISIBLE);
                                    noneMode.showDataNoneMode();
                                }
                                // Skips the retry view below. That view is reached only for a
                                // non-200 code, a missing content or data field, or a parse
                                // failure.
                                return;
                            }
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.e("CXC_PostHotspot_Fm", "JSONException: " + e.getMessage());
                }
                // 隐藏列表-显示重试界面
                recyclerView.setVisibility(View.INVISIBLE);
                noneMode.showIntentNoneMode();
            }
        };
    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        if (msg.what == 0) {
            // The values are applied only when BaseUtils.isNotifyItem accepts the saved position
            // for the current items.
            if (BaseUtils.isNotifyItem(items, position)) {
                items.get(position).setFollow(isFollow);
                items.get(position).setLike(isLike);
                items.get(position).setLikes(likes);
                items.get(position).setComment(comments);
                adapter.updateItem(position);
            }
        }
        return false;
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        loadMore();
    }

    @Override
    public void onItemClick(View v, int position, String postId, String userId, int itemViewType, int type) {
        // When itemViewType is 0, the author's home page always opens, whichever view was tapped.
        if (itemViewType == 0){
            NavUtils.openHomePage(requireContext(), null, userId);
            return;
        }
        // Tapping the user area inside a post row also opens the author's page instead of the
        // post.
        if (v.getId() == R.id.skipUser_item_base_live_post){
            NavUtils.openHomePage(requireContext(), null, userId);
            return;
        }
        // The row is saved before launching so that the returned result updates the post that was
        // tapped.
        this.position = position;
        NavUtils.openPostInfo(requireContext(), launcher, postId, type, null, false);
    }

    @Override
    public void onItemLongClick(int position, String postId, String userId) {
        // A long press offers a single report action for that post and its author.
        new ActionSheet(requireContext()).build()
                .addItem("举报", ActionSheet.ItemColor.black, index -> {
                    NavUtils.openReport(requireContext(), postId, userId, null, null, 2);
                }).show();
    }
}
