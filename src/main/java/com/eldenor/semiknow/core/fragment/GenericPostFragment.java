/*
 * Shows a paged, pull-to-refresh list of posts for one community and channel, fetched from
 * ServerUrls.topicUrl, with an empty-state view and actions to publish, open, and report posts.
 * onViewCreated builds the empty state and the views, then calls refreshPosts, whose callbacks use
 * refreshLayout, recyclerView, noneMode and postAdapter, so both init methods must run first.
 * refreshPosts and loadMorePosts share page, dataSize and postList: a refresh replaces the list,
 * and each load-more appends the next page. Opening a post goes through releaseLauncher; its
 * result is stored in fields and applied to the clicked row by handleMessage.
 */
package com.eldenor.semiknow.core.fragment;

import app.adapter.PostListAdapter;
import androidx.activity.result.contract.ActivityResultContracts;
import app.endpoints.ServerUrls;
import app.endpoints.UserSession;
import app.http.BaseCallback;
import app.http.RequestHelper;
import app.nav.NavUtils;
import com.lzy.okgo.model.Response;
import com.lxj.xpopup.XPopup;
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
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.bean.PostListBaseBean;
import com.eldenor.semiknow.core.post.release.ReleaseActivity;
import com.eldenor.semiknow.utils.BaseUtils;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.ToastUtils;
import com.eldenor.semiknow.view.IndexOutLinearLayoutManager;
import com.eldenor.semiknow.view.ItemDecorationDefault;
import com.eldenor.semiknow.view.NoItemAnimator;
import com.eldenor.semiknow.view.NoneMode;
import com.eldenor.semiknow.view.PopupFullScreenPaddingView;
import com.lxj.xpopup.core.CenterPopupView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

/**
 * Acts as the refresh and load-more listener for SmartRefreshLayout and as the click and
 * long-click listener for PostListAdapter, so every user action on the list arrives through the
 * overrides below.
 */
public class GenericPostFragment extends BaseFragment implements OnRefreshListener, OnLoadMoreListener, PostListAdapter.OnItemClickListener, PostListAdapter.OnItemLongClickListener {
    /**
     * The adapter is built on this same list, so every add, clear or edit here must be followed by
     * the matching adapter notify call for the screen to change.
     */
    public final List<PostListBaseBean> postList = new ArrayList<>();
    public NoneMode noneMode;
    public SmartRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public PostListAdapter postAdapter;
    public ActivityResultLauncher releaseLauncher;
    public int circleId;
    public int channelId;
    public boolean isHomePage;
    /**
     * The next page number to request: refreshPosts resets it to 1, and each non-empty response
     * moves it forward by one.
     */
    public int page;
    /**
     * Number of posts in the most recent response. It decides whether load-more stays enabled
     * after a refresh and how many rows are appended after a load-more.
     */
    public int dataSize;
    /**
     * A first page holding exactly this many posts is treated as "more may follow". For example,
     * 15 passes true to setEnableLoadMore and 9 passes false.
     */
    public final int pageSize = 15;
    /**
     * Row index of the post last opened for detail, so the returned like and comment counts can be
     * written back to that row.
     */
    public int clickedPosition = 0;
    /**
     * This field and the three below carry the detail screen's result from the launcher callback
     * to handleMessage.
     */
    public boolean isFollow;
    public boolean isLike;
    public int likes;
    public int comments;

    /**
     * Requests the current page and appends it. For example, after a refresh that got 15 posts,
     * page is 2; a full reply of 15 appends 15 rows and sets page to 3. An empty reply stops
     * further loading and shows a toast.
     */
    private void loadMorePosts() {
        RequestHelper.CallbackHolder callbackHolder = new RequestHelper.CallbackHolder();
        Map<String, Object> jsonMap = new HashMap<>();
        jsonMap.put("page", page);
        jsonMap.put("pageSize", pageSize);
        jsonMap.put("communityId", circleId);
        jsonMap.put("id", channelId);
        RequestHelper.post(this, callbackHolder, jsonMap, ServerUrls.topicUrl, "CXC_GenericSquare_Fm");
        // The callback is stored in the holder after post is called, so RequestHelper must read
        // the holder only when the reply arrives.
        callbackHolder.callback = new BaseCallback() {
            @Override
            public void onFinish() {
                // Runs whether the request succeeded or failed, so the footer's loading state
                // always ends.
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    int resultCode = json.optInt("code");
                    // If the code is not 200, or content or data is missing, nothing changes and
                    // only the footer is closed.
                    if (resultCode == 200) {
                        JSONObject jsonObject = json.optJSONObject("content");
                        if (jsonObject != null) {
                            JSONArray dataArr = jsonObject.optJSONArray("data");
                            if (dataArr != null) {
                                dataSize = dataArr.length();
                                if (dataSize > 0) {
                                    page++;
                                    for (int i = 0; i < dataArr.length(); i++) {
                                        JSONObject data = dataArr.optJSONObject(i);
                                        postList.add(NavUtils.parsePostBean(data, 1, false));
                                    }
                                    // Only the new tail of the list is notified, so existing rows
                                    // are not rebound.
                                    postAdapter.notifyItemsAppended(dataSize);
                                } else {
                                    refreshLayout.finishLoadMoreWithNoMoreData();
                                    ToastUtils.shortMessage(requireContext(), getString(R.string.refresh_bottom));
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.e("CXC_GenericSquare_Fm", "JSONException: " + e.getMessage());
                }
            }
        };
    }

    /**
     * Reloads from page 1 and replaces the list. If the reply has content, the list is cleared
     * before parsing. Load-more is enabled only when the page comes back exactly full, and the
     * empty view is shown when there are no posts.
     */
    private void refreshPosts() {
        page = 1;
        RequestHelper.CallbackHolder callbackHolder = new RequestHelper.CallbackHolder();
        Map<String, Object> jsonMap = new HashMap<>();
        jsonMap.put("page", page);
        jsonMap.put("pageSize", pageSize);
        jsonMap.put("communityId", circleId);
        jsonMap.put("id", channelId);
        RequestHelper.post(this, callbackHolder, jsonMap, ServerUrls.topicUrl, "CXC_GenericSquare_Fm");
        callbackHolder.callback = new BaseCallback() {
            @Override
            public void onError(Response error) {
                super.onError(error);
                recyclerView.setVisibility(View.INVISIBLE);
                noneMode.showDataNoneMode();
            }

            @Override
            public void onFinish() {
                refreshLayout.finishRefresh();
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    int resultCode = json.optInt("code");
                    if (resultCode == 200) {
                        JSONObject jsonObject = json.optJSONObject("content");
                        if (jsonObject != null) {
                            // Clearing happens as soon as content is present, even if data turns
                            // out to be missing. In that case the adapter is still refreshed, so
                            // the list is emptied on screen while visibility stays as before.
                            postList.clear();

                            JSONArray dataArr = jsonObject.optJSONArray("data");
                            if (dataArr != null) {
                                dataSize = dataArr.length();
                                // With pageSize 15, a first page of 15 keeps load-more on and 9
                                // turns it off; 0 also turns it off and leads to the empty view
                                // below.
                                refreshLayout.setEnableLoadMore(dataSize == pageSize);
                                if (dataSize > 0) {
                                    page++;
                                    recyclerView.setVisibility(View.VISIBLE);
                                    noneMode.hindNoneMode();
                                    for (int i = 0; i < dataArr.length(); i++) {
                                        JSONObject data = dataArr.optJSONObject(i);
                                        postList.add(NavUtils.parsePostBean(data, 1, false));
                                    }
                                } else {
                                    recyclerView.setVisibility(View.INVISIBLE);
                                    noneMode.showDataNoneMode();
                                }
                            }
                            // A full refresh is needed here because the whole list was replaced,
                            // not appended to.
                            postAdapter.refresh();
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.e("CXC_GenericSquare_Fm", "JSONException: " + e.getMessage());
                }
            }
        };
    }

    /**
     * The publish button on the empty view is added only when the fragment is shown as a home
     * page. Elsewhere the empty view shows just the image and text.
     */
    private void initNoneMode() {
        noneMode = rootView.findViewById(R.id.noneMode_post_generic);
        noneMode.setNoneDataMode(R.drawable.png_none_mode_circle_post, "每个热闹的圈子，都始于勇敢的第一帖。");
        if (isHomePage) {
            noneMode.setNoneDataClick("发布帖子", v -> showReleasePopup());
        }
    }

    /**
     * Sets up the refresh layout, the list and the launcher for the detail screen. It must run
     * after onCreateView has set rootView and before any request callback touches these fields.
     */
    private void initViews() {
        refreshLayout = rootView.findViewById(R.id.refreshLayout_post_generic);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setEnableOverScrollDrag(false);
        refreshLayout.setEnableScrollContentWhenLoaded(false);
        refreshLayout.setEnableFooterFollowWhenNoMoreData(false);
        refreshLayout.setEnableOverScrollBounce(false);
        // Auto load-more lets the footer start onLoadMore when the list is scrolled to the end,
        // with no extra pull.
        refreshLayout.setEnableAutoLoadMore(true);

        recyclerView = rootView.findViewById(R.id.recyclerView_post_generic);
        IndexOutLinearLayoutManager layoutManager = new IndexOutLinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        postAdapter = new PostListAdapter(requireContext(), postList);
        recyclerView.setItemAnimator(new NoItemAnimator());
        recyclerView.addItemDecoration(new ItemDecorationDefault(requireContext()));
        recyclerView.setAdapter(postAdapter);
        postAdapter.setOnItemClickListener(this);
        postAdapter.setOnItemLongClickListener(this);

        // Only result code 1 with data counts. The extras are copied into fields, and message 0 is
        // sent so handleMessage writes them into the row at clickedPosition. Any other result
        // leaves the list unchanged.
        releaseLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == 1) {
                if (result.getData() != null) {
                    isFollow = result.getData().getBooleanExtra("isFollow", false);
                    isLike = result.getData().getBooleanExtra("isLike", false);
                    likes = result.getData().getIntExtra("likes", 0);
                    comments = result.getData().getIntExtra("comments", 0);
                    handler.sendEmptyMessage(0);
                }
            }
        });
    }

    /**
     * The argument keys here must match the ones onCreateView reads; a changed key makes that
     * value fall back to its default.
     */
    public static GenericPostFragment newInstance(int circleId, int channelId, boolean isHomePage) {
        GenericPostFragment fragment = new GenericPostFragment();
        Bundle args = new Bundle();
        args.putInt("circleId", circleId);
        args.putInt("channelId", channelId);
        args.putBoolean("isHomePage", isHomePage);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Both publish choices open ReleaseActivity, with postType 0 for a post and 2 for a column.
     * The popup closes after a 500 ms delay while the activity starts.
     */
    private void showReleasePopup() {
        new XPopup.Builder(requireContext())
                .asCustom(new PopupFullScreenPaddingView(requireContext()) {
                    @Override
                    public int getImplLayoutId() {
                        return R.layout.pop_release_entry;
                    }

                    @Override
                    public void onCreate() {
                        super.onCreate();
                        AppCompatImageView postView = findViewById(R.id.post_release_entry_pop);
                        AppCompatImageView columnView = findViewById(R.id.column_release_entry_pop);
                        AppCompatImageView exitView = findViewById(R.id.exit_release_entry_pop);

                        postView.setOnClickListener(v -> {
                            delayDismiss(500L);
                            Intent intent = new Intent(requireContext(), ReleaseActivity.class);
                            intent.putExtra("postType", 0);
                            startActivity(intent);
                        });
                        columnView.setOnClickListener(v -> {
                            delayDismiss(500L);
                            Intent intent = new Intent(requireContext(), ReleaseActivity.class);
                            intent.putExtra("postType", 2);
                            startActivity(intent);
                        });
                        exitView.setOnClickListener(v -> dismiss());
                    }
                })
                .show();
    }

    @Override
    public void onItemLongClick(int position, String pid, String uid) {
        new XPopup.Builder(requireContext())
                .asCustom(new CenterPopupView(requireContext()) {
                    @Override
                    public int getImplLayoutId() {
                        return R.layout.pop_post_feedback;
                    }

                    @Override
                    public void onCreate() {
                        super.onCreate();
                        AppCompatTextView feedback1 = findViewById(R.id.feedback1_feedback_post_pop);
                        AppCompatTextView feedback2 = findViewById(R.id.feedback2_feedback_post_pop);
                        AppCompatTextView feedback3 = findViewById(R.id.feedback3_feedback_post_pop);
                        AppCompatTextView feedback4 = findViewById(R.id.feedback4_feedback_post_pop);
                        AppCompatTextView feedback5 = findViewById(R.id.feedback5_feedback_post_pop);
                        AppCompatTextView feedback6 = findViewById(R.id.feedback6_feedback_post_pop);
                        AppCompatTextView feedback7 = findViewById(R.id.feedback7_feedback_post_pop);
                        AppCompatTextView feedback8 = findViewById(R.id.feedback8_feedback_post_pop);

                        feedback1.setOnClickListener(v -> {
                            dismiss();
                            submitReport(pid, 1);
                        });
                        feedback2.setOnClickListener(v -> {
                            dismiss();
                            submitReport(pid, 2);
                        });
                        feedback3.setOnClickListener(v -> {
                            dismiss();
                            submitReport(pid, 3);
                        });
                        feedback4.setOnClickListener(v -> {
                            dismiss();
                            submitReport(pid, 4);
                        });
                        feedback5.setOnClickListener(v -> {
                            dismiss();
                            submitReport(pid, 5);
                        });
                        feedback6.setOnClickListener(v -> {
                            // dismissWith runs the navigation only after the popup has finished
                            // closing, unlike the other items, which dismiss and send the report
                            // right away.
                            dismissWith(() -> NavUtils.openReport(requireContext(), pid, uid, null, null, 2));
                        });
                        feedback7.setOnClickListener(v -> {
                            dismiss();
                            submitReport(pid, 6);
                        });
                        feedback8.setOnClickListener(v -> {
                            dismiss();
                            submitReport(pid, 7);
                        });
                    }
                })
                .show();
    }

    /**
     * Sends one report for a post id and type. A 200 reply shows the success toast; any other code
     * shows the server's message. A JSON error is only logged.
     */
    public final void submitReport(String pid, int type) {
        RequestHelper.CallbackHolder callbackHolder = new RequestHelper.CallbackHolder();
        Map<String, Object> jsonMap = new HashMap<>();
        jsonMap.put("id", pid);
        jsonMap.put("type", type);
        RequestHelper.post(this, callbackHolder, jsonMap, ServerUrls.postContentFeedbackUrl, "CXC_GenericSquare_Fm");
        callbackHolder.callback = new BaseCallback() {
            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    int resultCode = json.optInt("code");
                    String message = json.optString("message");
                    if (resultCode == 200) {
                        ToastUtils.shortMessage(requireContext(), "反馈成功", true);
                    } else {
                        ToastUtils.shortMessage(requireContext(), message, false);
                    }
                } catch (JSONException e) {
                    LogUtils.e("CXC_GenericSquare_Fm", "JSONException: " + e.getMessage());
                }
            }
        };
    }

    // Pull-to-refresh: reload from the first page
    @Override
    public void onRefresh(RefreshLayout layout) {
        refreshPosts();
    }

    // Load the next page
    @Override
    public void onLoadMore(RefreshLayout layout) {
        loadMorePosts();
    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        if (msg.what == 0) {
            if (BaseUtils.isNotifyItem(postList, clickedPosition)) {
                postList.get(clickedPosition).setFollow(isFollow);
                postList.get(clickedPosition).setLike(isLike);
                postList.get(clickedPosition).setLikes(likes);
                postList.get(clickedPosition).setComment(comments);
                postAdapter.updateItem(clickedPosition);
            }
        }
        // Returns false in every case, including after handling message 0.
        return false;
    }

    @Override
    public void onItemClick(View view, int position, String pid, String uid, int payload, int isFollow) {
        if (payload == 0) {
            NavUtils.openHomePage(requireContext(), null, uid);
        } else {
            if (view.getId() == R.id.skipUser_item_base_live_post) {
                NavUtils.openHomePage(requireContext(), null, uid);
            } else {
                clickedPosition = position;
                // The isFollow here is the int parameter, not the boolean field of the same name.
                NavUtils.openPostInfo(requireContext(), releaseLauncher, pid, isFollow, null, true);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_generic_post, container, false);
        if (getArguments() != null) {
            // Without an argument, circleId falls back to UserSession.circleId. With no
            // Bundle at all, every field stays 0 or false.
            circleId = getArguments().getInt("circleId", UserSession.circleId);
            channelId = getArguments().getInt("channelId", 0);
            isHomePage = getArguments().getBoolean("isHomePage", false);
        }

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initNoneMode();
        initViews();
        refreshPosts();
    }
}
