/*
 * Shows a community's part-time task hall: a header with an optional closable title bar and image
 * carousel, a sort selector, a filter popup, and a paged, pull-to-refresh task list. onViewCreated
 * fetches the community info once. That fills title, taskId and imageCycleList, then sends message
 * 0 so handleMessage can lay out the header, and after that page 1 of the list loads. The sort
 * code, the filter fields and the page cursor index are shared state read by two loaders:
 * loadSidelines restarts from page 1 and replaces the list, and loadMoreSidelines appends the next
 * page. The sort and filter popups only edit that state and then call loadSidelines, and a
 * generation counter lets a restart discard load-more replies still in flight.
 */
package com.eldenor.semiknow.core.circle.tools.sideline;

import android.animation.ArgbEvaluator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.SidelineHallAdapter;
import app.dialog.LoadingManager;
import app.endpoints.ServerUrls;
import app.http.BaseCallback;
import app.http.RequestHelper;
import app.ui.BaseFragment;
import app.ui.ClickEventTracker;

import com.bumptech.glide.Glide;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.appbar.AppBarLayout;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.bean.SidelineBean;
import com.eldenor.semiknow.utils.BaseUtils;
import com.eldenor.semiknow.utils.EditTextUtils;
import com.eldenor.semiknow.utils.GlideOptionsUtils;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.StringUtils;
import com.eldenor.semiknow.utils.ToastUtils;
import com.eldenor.semiknow.view.FixedLineHeightEditText;
import com.eldenor.semiknow.view.ImageCycleView;
import com.eldenor.semiknow.view.NoItemAnimator;
import com.eldenor.semiknow.view.NoneMode;
import com.eldenor.semiknow.view.PopupBottomPaddingView;
import com.lxj.xpopup.core.AttachPopupView;
import com.lxj.xpopup.enums.PopupAnimation;
import com.lxj.xpopup.XPopup;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import androidx.core.util.Pair;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import androidx.core.content.ContextCompat;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import androidx.core.graphics.Insets;

/**
 * Acts as its own click, refresh, load-more and list-item listener, so all of those events arrive
 * in the methods below.
 */
public class CircleSidelineHallFragment extends BaseFragment implements View.OnClickListener, OnRefreshListener, OnLoadMoreListener, SidelineHallAdapter.SidelineItemClickListener {
    /**
     * Used both as the log tag and as the request tag passed to every RequestHelper.post call.
     */
    private final String TAG = "CXC_CircleSidelineHall_Fm";

    private LinearLayout titleItem;
    private AppCompatTextView titleText;
    private ImageCycleView imageCycleView;
    /**
     * Carousel image URLs from the community info reply; it is only appended to, and an empty list
     * hides the carousel.
     */
    private final List<String> imageCycleList = new ArrayList<>();

    /**
     * Colors resolved in initViews: containerBg is the plain background and hallBg the header
     * tint, and the scroll gradient blends from hallBg to containerBg.
     */
    private int containerBg;
    private int hallBg;
    /**
     * Whether the app bar is fully expanded (offset 0); only the listener from bindAppBarOffset
     * changes it, and closing the title bar reads it.
     */
    private boolean isTop = true;
    LinearLayout container;

    private AppCompatTextView sortText;
    /**
     * Pairs of label and server sortBy code; the sort popup finds entries by comparing labels with
     * sortText, so sortText must always hold one of these labels.
     */
    private final List<Pair> sorts = new ArrayList<>();

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private SidelineHallAdapter adapter;
    /**
     * Backing list handed to the adapter by reference; loadSidelines clears and refills it,
     * loadMoreSidelines appends to it.
     */
    private final List<SidelineBean> sidelineList = new ArrayList<>();
    private NoneMode noneModeView;

    /**
     * Committed filter choices keyed "time", "type" and "address", each mapped to the chosen chip
     * labels; the popup edits a copy and writes back only on confirm.
     */
    private final Map<String, List<String>> filter = new HashMap<>();
    private LinearLayout filterItem;
    private AppCompatTextView filterText;
    private View filterIcon;

    /**
     * Page size sent to the server; a first page of exactly this many items is what keeps
     * load-more enabled.
     */
    private final int pageSize=15;

    private int communityId;
    private int taskId;
    private String title;
    /**
     * True when the carousel has no images; handleMessage and the title close button use it to
     * choose between a flat background and the scroll-driven gradient.
     */
    private boolean noImagesAndTitle=false;
    /**
     * Next page number to request; loadSidelines resets it to 1 and each non-empty reply advances
     * it by one.
     */
    private int index;
    /**
     * Item count of the most recent page reply.
     */
    private int size;
    /**
     * Incremented by every loadSidelines call; a load-more reply is applied only if this still
     * equals the value it captured when sent.
     */
    private int loadGeneration;
    /**
     * Current sortBy code; 3 matches the first entry in sorts, whose label is shown at start.
     */
    private int sort=3;

    /**
     * Filter values for requests, where -1 means unset and a parameter is sent only when its value
     * is above zero; outTime takes 1, 3, 7 or 14 and juli 1, 3, 5 or 10 from the chip labels,
     * while the reward bounds come from the two number fields.
     */
    private int outTime=-1;
    private int juli=-1;
    private int maxReward=-1;
    private int minReward=-1;
    /**
     * Selected task type codes 1 to 5 in chip order, sent as an int array only when non-empty.
     */
    private final List<Integer> type=new ArrayList<>();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only inflates the layout and reads the circleId argument; without arguments communityId
        // stays 0 and both requests send 0 as the id.
        rootView = inflater.inflate(R.layout.fragment_circle_tools_sideline_hall, container, false);

        Bundle bundle = getArguments();
        if (bundle != null) {
            communityId = bundle.getInt("circleId");
        }

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Registers the insets listener on the root before any content is loaded.
        applyWindowInsets();

        initNoneMode();

        // Views must be looked up before the two loads start, because their callbacks use
        // refreshLayout, recyclerView, noneModeView and the header views.
        initViews();
        loadCircleInfo();

        loadSidelines(); //加载sidelineList
    }

//    初始化视图：
    private void initViews() {
        // Resolved once and reused by handleMessage, onClick and the app-bar listener.
        containerBg = ContextCompat.getColor(requireContext(),R.color.container_bg);
        hallBg = ContextCompat.getColor(requireContext(),R.color.circle_sideline_bg);

        container = rootView.findViewById(R.id.container_hall_sideline_circle);

        titleItem=rootView.findViewById(R.id.titleItem_hall_sideline_circle);
        titleText=rootView.findViewById(R.id.titleText_hall_sideline_circle);
        AppCompatTextView titleBtn=rootView.findViewById(R.id.titleBtn_hall_sideline_circle);
        View titleIcon=rootView.findViewById(R.id.titleIcon_hall_sideline_circle);;

        imageCycleView=rootView.findViewById(R.id.imageCycleView_hall_sideline_circle);

        LinearLayout sortItem=rootView.findViewById(R.id.sortItem_hall_sideline_circle);
        sortText=rootView.findViewById(R.id.sortText_hall_sideline_circle);
        filterItem=rootView.findViewById(R.id.filterItem_hall_sideline_circle);
        filterText=rootView.findViewById(R.id.filterText_hall_sideline_circle);
        filterIcon=rootView.findViewById(R.id.filterIcon_hall_sideline_circle);;

        // Each clickable gets a ClickEventTracker built around this fragment; onClick then
        // dispatches on the view id.
        titleBtn.setOnClickListener(new ClickEventTracker(this));
        titleIcon.setOnClickListener(new ClickEventTracker(this));
        sortItem.setOnClickListener(new ClickEventTracker(this));
        filterItem.setOnClickListener(new ClickEventTracker(this));

        // The order here sets the initial label (index 0, code 3) and the order in which the other
        // two appear in the sort popup.
        sorts.add(new Pair("最新发布", 3));
        sorts.add(new Pair("酬劳最高", 1));
        sorts.add(new Pair("距离最近", 2));
        sortText.setText((CharSequence) sorts.get(0).first);

        refreshLayout=rootView.findViewById(R.id.refreshLayout_hall_sideline_circle);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
        // Load-more fires automatically near the bottom; loadSidelines switches it on or off after
        // each first-page reply.
        refreshLayout.setEnableOverScrollDrag(false);
        refreshLayout.setEnableScrollContentWhenLoaded(false);
        refreshLayout.setEnableFooterFollowWhenNoMoreData(false);
        refreshLayout.setEnableOverScrollBounce(false);
        refreshLayout.setEnableAutoLoadMore(true);

        recyclerView=rootView.findViewById(R.id.recyclerView_hall_sideline_circle);
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter gets sidelineList itself, so changes to that list followed by refresh or
        // refreshInserted are what update the rows.
        adapter = new SidelineHallAdapter(requireContext(), sidelineList);
        recyclerView.setItemAnimator(new NoItemAnimator());
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
    }
    //    加载社群：
    private void loadCircleInfo() {
        // post is handed the holder rather than a callback, and the callback is stored in the
        // holder right after the call; both list loads use the same pattern.
        RequestHelper.CallbackHolder callbackHolder=new RequestHelper.CallbackHolder();

        Map<String, Object> params = new HashMap<>();
        params.put("id", communityId);

        RequestHelper.post(this, callbackHolder, params, ServerUrls.communityGetTypesClearUrl,TAG);
        callbackHolder.callback = new BaseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject=new JSONObject(response);
                    // Only a code of 200 with a content.data object is used; anything else leaves
                    // title, taskId and images unchanged and no header message is sent.
                    if (jsonObject.optInt("code")==200) {
                        JSONObject content = jsonObject.optJSONObject("content");
                        if (content == null) return;
                        JSONObject data = content.optJSONObject("data");
                        if (data != null) {
                            // taskId falls back to 0 when absent; the title button opens the
                            // detail screen with it.
                            taskId = data.optInt("taskId", 0);
                            title = data.optString("title");

                            // Each array element is an object whose url field is appended; a
                            // missing or empty array leaves imageCycleList empty, so the carousel
                            // is hidden.
                            JSONArray images = data.optJSONArray("imgUrls");
                            if (images != null && images.length() > 0) {
                                for (int i = 0; i < images.length(); i++) {
                                    imageCycleList.add(images.optJSONObject(i).optString("url"));
                                }
                            }

                            // Message 0 is the case handleMessage uses to lay out the title bar
                            // and carousel from the fields set above.
                            handler.sendEmptyMessage(0);
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.e(TAG, "JSONException: " + e.getMessage());
                }
            }

            @Override
            public void onFinish() {
            }
        };
    }
    // 刷新标题栏和轮播图
    @Override
    public boolean handleMessage(@NonNull Message msg) {
        // Background choice: an empty title with no images gives containerBg and no scroll effect;
        // an empty title with images gives hallBg plus the scroll gradient; a visible title gives
        // hallBg, and the gradient is bound only later if the title is closed.
        if (msg.what == 0) {
            boolean gone = false;
            if (TextUtils.isEmpty(title)) {
                titleItem.setVisibility(View.GONE);
                gone = true;
            } else {
                titleItem.setVisibility(View.VISIBLE);
                titleText.setText(title);
            }

            if (imageCycleList.isEmpty()) {
                noImagesAndTitle = true;
                imageCycleView.setVisibility(View.GONE);
            } else {
                noImagesAndTitle = false;
                imageCycleView.setVisibility(View.VISIBLE);
                imageCycleView.setImageResources(imageCycleList, new ImageCycleView.ImageCycleViewListener() {
                    @Override
                    public void displayImage(String imgUrl, AppCompatImageView imageView) {
                        // Each carousel image is loaded by Glide with the rounded-corner transform
                        // from GlideOptionsUtils.
                        Glide.with(requireContext()).load(imgUrl).transform(GlideOptionsUtils.CornerImageOptions(requireContext(), 10)).into(imageView);
                    }

                    @Override
                    public void onImageClick(int position, View imageView) {
                        // A carousel tap only shows a toast and does not navigate.
                        ToastUtils.shortMessage(requireContext(), "去赚米", true);
                    }
                });
            }
            if (gone) {
                if (noImagesAndTitle) {
                    container.setBackgroundColor(containerBg);
                } else {
                    container.setBackgroundColor(hallBg);
                    bindAppBarOffset();
                }
            } else {
                container.setBackgroundColor(hallBg);
            }
        }
        // Returning false reports the message as not handled here.
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.titleBtn_hall_sideline_circle) {
            // Opens the detail screen for the community's taskId, without the isSnapshot extra
            // that list items send.
            Intent intent = new Intent(requireContext(), CircleSidelineInfoActivity.class);
            intent.putExtra("sidelineId", taskId);
            startActivity(intent);
        } else if (id == R.id.titleIcon_hall_sideline_circle) {
            // With the title bar gone the background follows isTop, containerBg when expanded and
            // hallBg when scrolled, and the gradient listener is attached only when there are
            // images.
            titleItem.setVisibility(View.GONE);

            container.setBackgroundColor(isTop?containerBg:hallBg);
            if (!noImagesAndTitle) {
                bindAppBarOffset();
            }
        } else if (id == R.id.sortItem_hall_sideline_circle) {
            showSortPopup(v);
        } else if (id == R.id.filterItem_hall_sideline_circle) {
            showFilterPopup();
        }
    }
//    滚动标题栏背景渐变
    private void bindAppBarOffset() {
        // verticalOffset is 0 when expanded and negative while collapsing, and the fraction is its
        // size over the total scroll range. With a 120 px range, an offset of -60 gives 0.5, a
        // color halfway from hallBg to containerBg, and full collapse gives containerBg.
        AppBarLayout appBarLayout = rootView.findViewById(R.id.appBar_hall_sideline_circle);
        appBarLayout.addOnOffsetChangedListener((appBarLayout1, verticalOffset) -> {
            boolean atTop = verticalOffset == 0;

            if (atTop) {
                isTop = true;
            } else {
                isTop = false;
            }

            int totalScrollRange = appBarLayout1.getTotalScrollRange();
            float fraction = Math.abs(verticalOffset) * 1.0f / totalScrollRange;
            // 根据 fraction 计算颜色渐变值
            int color = (int) new ArgbEvaluator().evaluate(fraction, hallBg, containerBg);
            container.setBackgroundColor(color);

        });
    }


    private void initNoneMode() {
        noneModeView=rootView.findViewById(R.id.noneMode_hall_sideline_circle);
        // Both the no-data state and the retry state use this view; tapping it restarts the list
        // from page 1.
        noneModeView.setNoneDataMode(R.drawable.png_none_mode_base,"无内容～");
        noneModeView.setNoneIntentClick(v -> {
            loadSidelines();
        });
    }

    @Override
    public void onItemClick(View view, int position, int id) {
        // The adapter reports the item's own id, which is passed on as sidelineId with isSnapshot
        // false.
        Intent intent = new Intent(requireContext(), CircleSidelineInfoActivity.class);
        intent.putExtra("sidelineId", id);
        intent.putExtra("isSnapshot",false);
        startActivity(intent);
    }

//    加载兼职列表
    private void loadSidelines() {
        // Starts over at page 1, and the generation bump makes any pending load-more reply drop
        // itself, so pages fetched under an old sort or filter are never appended.
        index=1;
        loadGeneration++;

        // The loading dialog stays up until onFinish, which runs after success or error.
        LoadingManager.show(requireContext(),null);
        RequestHelper.CallbackHolder callbackHolder=new RequestHelper.CallbackHolder();

        Map<String, Object> params = new HashMap<>();
        params.put("communityId",communityId);
        params.put("current",index);
        params.put("pageSize",pageSize);
        params.put("sortBy",sort);

        // Unset (-1) or zero filter values are left out of the request entirely.
        if(outTime>0) params.put("releaseOffset",outTime);
        if(juli>0) params.put("distance",juli);
        if(minReward>0) params.put("leftReward",minReward);
        if(maxReward>0) params.put("rightReward",maxReward);
        if(!type.isEmpty()) params.put("type",toIntArray(type));

        RequestHelper.post(this, callbackHolder, params, ServerUrls.partTimePageQueryTaskUrl,TAG);
        callbackHolder.callback = new BaseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject=new JSONObject(response);
                    if(jsonObject.optInt("code")==200) {
                        // Unlike the load-more path, these use get methods, so a missing content
                        // or data object throws and ends in the retry view below.
                        JSONObject content = jsonObject.getJSONObject("content");
                        JSONArray data = content.getJSONArray("data");
                        size = data.length();
                        // A full page of 15 leaves load-more on; 14 or fewer turns it off because
                        // no further page is expected.
                        refreshLayout.setEnableLoadMore(size==pageSize);
                        if(size>0){
                            // After a first page index becomes 2, which is the page
                            // loadMoreSidelines asks for next.
                            index++;
                            // The old items are cleared only once a non-empty reply arrives, so
                            // they stay on screen while the request runs.
                            sidelineList.clear();
                            recyclerView.setVisibility(View.VISIBLE);
                            noneModeView.hindNoneMode();

                            for (int i = 0; i < data.length(); i++) {
                                SidelineBean bean=new SidelineBean();
                                bean.setId(data.optJSONObject(i).optInt("id"));
                                bean.setTitle(data.optJSONObject(i).optString("title"));
                                bean.setHead(data.optJSONObject(i).optString("avatar"));
                                bean.setName(data.optJSONObject(i).optString("username"));
                                bean.setMoney(data.optJSONObject(i).optDouble("reward"));
                                bean.setTime(data.optJSONObject(i).optString("releaseTime"));
                                bean.setType(data.optJSONObject(i).optInt("type"));
                                sidelineList.add(bean);
                            }

                            adapter.refresh();
                        } else {
                            // An empty first page hides the list and shows the no-data view.
                            recyclerView.setVisibility(View.INVISIBLE);
                            noneModeView.showDataNoneMode();
                        }
                        // Returning here skips the retry fallback, so that fallback is reached
                        // only on a non-200 code or malformed JSON.
                        return;
                    }
                } catch (JSONException e) {
                    LogUtils.e(TAG, "JSONException: " + e.getMessage());
                }
                // 隐藏列表-显示重试界面
                recyclerView.setVisibility(View.INVISIBLE);
                noneModeView.showIntentNoneMode();
            }
            @Override
            public void onError(com.lzy.okgo.model.Response error) {
                super.onError(error);
                recyclerView.setVisibility(View.INVISIBLE);
                noneModeView.showIntentNoneMode();
            }
            @Override
            public void onFinish() {
                // Ends the pull-to-refresh animation and dismisses the loading dialog, whatever
                // the outcome.
                refreshLayout.finishRefresh();
                LoadingManager.dismiss();
            }
        };
    }


    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        loadSidelines();
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        loadMoreSidelines();
    }

    //    加载更多兼职
    private void loadMoreSidelines() {
        RequestHelper.CallbackHolder callbackHolder = new RequestHelper.CallbackHolder();
        // Captured when the request is sent and compared on reply. For example, a request for page
        // 3 goes out, the user picks a new sort, loadGeneration moves from 4 to 5, and this reply
        // is ignored.
        final int generation = loadGeneration;
        Map<String, Object> params = new HashMap<>();
        params.put("communityId", communityId);
        // index advances only after a non-empty reply, so a failed request asks for the same page
        // on the next load-more.
        params.put("current", index);
        params.put("pageSize", pageSize);
        params.put("sortBy", sort);

        if(outTime>0) params.put("releaseOffset",outTime);
        if(juli>0) params.put("distance",juli);
        if(minReward>0) params.put("leftReward",minReward);
        if(maxReward>0) params.put("rightReward",maxReward);
        if(!type.isEmpty()) params.put("type",toIntArray(type));

        RequestHelper.post(this, callbackHolder, params, ServerUrls.partTimePageQueryTaskUrl, TAG);
        callbackHolder.callback = new BaseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    if (generation != loadGeneration) return;
                    JSONObject jSObject = new JSONObject(response);
                    if (jSObject.optInt("code") == 200) {
                        // A missing content or data object ends silently here; only onFinish runs.
                        JSONObject content = jSObject.optJSONObject("content");
                        if (content == null) return;
                        JSONArray data = content.optJSONArray("data");
                        if (data == null) return;
                        size = data.length();
                        if (size > 0) {
                            index++;
                            for (int i = 0; i < data.length(); i++) {
                                SidelineBean bean = new SidelineBean();
                                bean.setId(data.optJSONObject(i).optInt("id"));
                                bean.setTitle(data.optJSONObject(i).optString("title"));
                                bean.setHead(data.optJSONObject(i).optString("avatar"));
                                bean.setName(data.optJSONObject(i).optString("username"));
                                bean.setMoney(data.optJSONObject(i).optDouble("reward"));
                                bean.setTime(data.optJSONObject(i).optString("releaseTime"));
                                bean.setType(data.optJSONObject(i).optInt("type"));
                                sidelineList.add(bean);
                            }
                            // Only the newly appended items are reported to the adapter, by count.
                            adapter.refreshInserted(size);
                        } else {
                            // An empty page puts the layout in its no-more-data state and shows
                            // the end-of-list toast.
                            refreshLayout.finishLoadMoreWithNoMoreData();
                            ToastUtils.shortMessage(requireContext(), getString(R.string.refresh_bottom));
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.e(TAG, "JSONException: " + e.getMessage());
                }
            }

            @Override
            public void onFinish() {
                // Ends the load-more footer on success and error alike.
                refreshLayout.finishLoadMore();
            }
        };
    }

    //    打开排序pop
    private void showSortPopup(View anchor) {
        // Lists the sorts other than the current one, found by comparing labels with sortText.
        // Choosing one updates the label and the sort code, reloads from page 1 and closes the
        // popup.
        new XPopup.Builder(requireContext())
                .atView(anchor)
                .popupAnimation(PopupAnimation.ScrollAlphaFromTop)
                .hasShadowBg(false)
                .asCustom(new AttachPopupView(requireContext()) {

                    @Override
                    public int getImplLayoutId() {
                        return R.layout.pop_circle_sideline_hall_sort;
                    }

                    @Override
                    public boolean isShowUpToTarget() {
                        return false;
                    }

                    @Override
                    public void onCreate() {
                        super.onCreate();

                        AppCompatTextView tools1 = findViewById(R.id.tools1_sort_hall_sideline_circle_pop);
                        AppCompatTextView tools2 = findViewById(R.id.tools2_sort_hall_sideline_circle_pop);

                        CharSequence currentSort = sortText.getText();
                        List<Pair> otherSorts = new ArrayList<>();
                        for (Pair sort : sorts) {
                            if (!TextUtils.equals((CharSequence) sort.first, currentSort)) {
                                otherSorts.add(sort);
                            }
                        }

                        // With three distinct labels and sortText always set to one of them, there
                        // are exactly two others, so both slots get bound.
                        if(!otherSorts.isEmpty()){
                            Pair first = otherSorts.get(0);
                            tools1.setText((CharSequence) first.first);
                            tools1.setOnClickListener(v -> {
                                sortText.setText((CharSequence) first.first);
                                sort = (Integer) first.second;
                                loadSidelines();
                                dismiss();
                            });
                        }

                        if (otherSorts.size() > 1) {
                            Pair second = otherSorts.get(1);
                            tools2.setText((CharSequence) second.first);
                            tools2.setOnClickListener(v -> {
                                sortText.setText((CharSequence) second.first);
                                sort = (Integer) second.second;
                                loadSidelines();
                                dismiss();
                            });
                        }
                    }
                })
                .show();
    }

//    筛选pop
    private void showFilterPopup() {
        new XPopup.Builder(requireContext())
                .enableDrag(false)
                .autoFocusEditText(false)
                .asCustom(new PopupBottomPaddingView(requireContext()){
                    @Override
                    public int getImplLayoutId() {
                        return R.layout.pop_circle_sideline_hall_filter;
                    }

                    @Override
                    public void onCreate() {
                        super.onCreate();

                        AppCompatImageView exit = findViewById(R.id.exit_filter_hall_sideline_circle_pop);
                        GridLayout timeItem = findViewById(R.id.timeItem_filter_hall_sideline_circle_pop);
                        FlexboxLayout typeItem = findViewById(R.id.typeItem_filter_hall_sideline_circle_pop);
                        FlexboxLayout addressItem = findViewById(R.id.addressItem_filter_hall_sideline_circle_pop);
                        FixedLineHeightEditText numberEdit1 = findViewById(R.id.numberEdit1_filter_hall_sideline_circle_pop);
                        FixedLineHeightEditText numberEdit2 = findViewById(R.id.numberEdit2_filter_hall_sideline_circle_pop);
                        AppCompatButton start = findViewById(R.id.start_filter_hall_sideline_circle_pop);
                        AppCompatButton end = findViewById(R.id.end_filter_hall_sideline_circle_pop);

                        // Spacing values are given in dp and converted to pixels for the chip
                        // layout params.
                        int MARGIN_SMALL = BaseUtils.dip2px(requireContext(), 3);
                        int MARGIN_MEDIUM = BaseUtils.dip2px(requireContext(), 6);
                        int PADDING_SMALL = BaseUtils.dip2px(requireContext(), 5);
                        int PADDING_MEDIUM = BaseUtils.dip2px(requireContext(), 8);

                        // Working copy: chip taps and the reset button change only this map, so
                        // leaving through the exit button keeps the committed filter and the
                        // loaded list. Chip handlers replace lists with put instead of editing
                        // them, so lists the copy shares with filter stay unchanged.
                        Map<String, List<String>> filters = new HashMap<>(filter);

                        final String[] TIMES = {"1天内", "3天内", "7天内", "14天内"};
                        final String[] TYPES = {"跑腿", "家教", "技能", "活动助理", "其他"};
                        final String[] ADDRESS = {"<1km", "<3km", "<5km", "<10km"};


                        // Only positive bounds are prefilled; unset values leave the fields empty.
                        if(minReward>0) {
                            numberEdit1.setText(String.valueOf(minReward));
                        }

                        if(maxReward >0)  {
                            numberEdit2.setText(String.valueOf(maxReward));
                        }

                        // Each time chip gets width 0 and an equal column weight, so the grid
                        // columns split the row width evenly.
                        for (String time : TIMES) {
                            AppCompatTextView chip = newFilterChip(time, PADDING_MEDIUM);
                            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                            params.width = 0;
                            params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                            params.setMargins(MARGIN_SMALL, PADDING_SMALL, MARGIN_SMALL, PADDING_SMALL);
                            chip.setLayoutParams(params);
                            timeItem.addView(chip);
                        }

                        // Time is single-choice (mode 1).
                        setupFilterGroup(timeItem, "time", 1, filters);

                        // Type and address chips and the reward fields are built after the first
                        // layout pass so they can use the measured width of a time chip; the
                        // listener removes itself, so this runs once per popup.
                        ViewTreeObserver observer=timeItem.getViewTreeObserver();
                        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                timeItem.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                int width=0;
                                if(timeItem.getChildCount()>0){
                                    width = timeItem.getChildAt(0).getWidth();
                                    for (String type : TYPES) {
                                        AppCompatTextView chip = newFilterChip(type, PADDING_MEDIUM);
                                        FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(
                                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                                ViewGroup.LayoutParams.WRAP_CONTENT
                                        );

                                        // A minimum width of one time column lines the wrapping
                                        // chips up with the grid above.
                                        chip.setMinWidth(width);

                                        params.setMargins(MARGIN_MEDIUM, PADDING_SMALL, 0, PADDING_SMALL);
                                        chip.setLayoutParams(params);
                                        typeItem.addView(chip);
                                    }

                                    // Type is multiple-choice (mode 2); address below is
                                    // single-choice.
                                    setupFilterGroup(typeItem, "type", 2, filters);

                                    for (String address : ADDRESS) {
                                        AppCompatTextView chip = newFilterChip(address, PADDING_MEDIUM);
                                        FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(
                                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                                ViewGroup.LayoutParams.WRAP_CONTENT
                                        );
                                        chip.setMinWidth(width);

                                        params.setMargins(MARGIN_MEDIUM, PADDING_SMALL, 0, PADDING_SMALL);
                                        chip.setLayoutParams(params);
                                        addressItem.addView(chip);
                                    }

                                    setupFilterGroup(addressItem, "address", 1, filters);

                                    // Both reward fields get the same measured width as one time
                                    // column.
                                    ViewGroup.LayoutParams numberEdit1_params=numberEdit1.getLayoutParams();
                                    numberEdit1_params.width=width;
                                    numberEdit1.setLayoutParams(numberEdit1_params);

                                    ViewGroup.LayoutParams numberEdit2_params=numberEdit2.getLayoutParams();
                                    numberEdit2_params.width=width;
                                    numberEdit2.setLayoutParams(numberEdit2_params);
                                }
                            }
                        });

                        exit.setOnClickListener(v -> {
                            dismiss();
                        });
                        start.setOnClickListener(v -> {
                            // Reset clears the working copy, every chip state and both reward
                            // fields; nothing is applied or reloaded until confirm.
                            filters.clear();

                            for (int i = 0; i < timeItem.getChildCount(); i++) {
                                timeItem.getChildAt(i).setSelected(false);
                            }

                            for (int i = 0; i < typeItem.getChildCount(); i++) {
                                typeItem.getChildAt(i).setSelected(false);
                            }

                            for (int i = 0; i < addressItem.getChildCount(); i++) {
                                addressItem.getChildAt(i).setSelected(false);
                            }

                            numberEdit1.setText("");
                            numberEdit2.setText("");
                        });
                        end.setOnClickListener(v -> {
                            // Confirm commits the working copy, resets every filter value to -1
                            // and then derives each one again from the labels; a label with no
                            // matching case keeps its value at -1.
                            filter.clear();
                            filter.putAll(filters);

                            outTime=-1;
                            juli=-1;
                            minReward=-1;
                            maxReward=-1;
                            type.clear();

                            if(!filter.isEmpty()){
                                List<String> times = filter.get("time");
                                if (times != null && !times.isEmpty()) {
                                    // Only the first entry is read, and single-choice groups store
                                    // exactly one label.
                                    String timeValue = times.get(0);
                                    switch (timeValue) {
                                        case "1天内": outTime = 1; break;
                                        case "3天内": outTime = 3; break;
                                        case "7天内": outTime = 7; break;
                                        case "14天内": outTime = 14; break;
                                    }
                                }
                                List<String> types = filter.get("type");
                                if (types != null && !types.isEmpty()) {
                                    // Example: choosing the first and third type chips stores
                                    // their labels in chip order, which gives type [1, 3].
                                    for (String typeValue : types) {
                                        switch (typeValue) {
                                            case "跑腿":type.add(1);break;
                                            case "家教":type.add(2);break;
                                            case "技能":type.add(3);break;
                                            case "活动助理":type.add(4);break;
                                            case "其他":type.add(5);break;
                                        }
                                    }
                                }
                                List<String> address = filter.get("address");
                                if (address != null && !address.isEmpty()) {
                                    String addressValue = address.get(0);
                                    switch (addressValue) {
                                        case "<1km": juli = 1; break;
                                        case "<3km": juli = 3; break;
                                        case "<5km": juli = 5; break;
                                        case "<10km": juli = 10; break;
                                    }
                                }
                            }

                            // An empty field keeps its bound at -1. Both parses share one try
                            // block, so a minimum that is not an int also stops the maximum from
                            // being read.
                            try {
                                String small = EditTextUtils.getEditString(numberEdit1);
                                if (!StringUtils.isNullOrTrimEmpty(small)) {
                                    minReward = Integer.parseInt(small);
                                }
                                String high = EditTextUtils.getEditString(numberEdit2);
                                if (!StringUtils.isNullOrTrimEmpty(high)) {
                                    maxReward = Integer.parseInt(high);
                                }
                            } catch (NumberFormatException e) {
                                LogUtils.e(TAG, "NumberFormatException: " + e.getMessage());
                            }

                            // Marks the filter button active when any time, distance or type is
                            // set, or when either reward bound is zero or more, then reloads from
                            // page 1.
                            updateFilterButton(outTime>0||juli>0||!type.isEmpty()|| minReward>=0||maxReward>=0);
                            loadSidelines();

                            dismiss();
                        });
                    }
                })
                .show();

    }

    /**
     * Marks chips from the working copy, then wires each text chip. Mode 1 deselects all and
     * stores just the tapped label, so a second tap keeps it selected. Any other mode toggles the
     * tapped chip and rebuilds the key's list from all selected chips in child order, so
     * deselecting the last chip stores an empty list.
     */
    private void setupFilterGroup(ViewGroup group, String key, int mode, Map<String, List<String>> filters) {
        markSelectedChips(group, key, filters);

        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof AppCompatTextView) {
                child.setOnClickListener(v -> {
                    if (mode == 1) {
                        for (int j = 0; j < group.getChildCount(); j++) {
                            group.getChildAt(j).setSelected(false);
                        }
                        v.setSelected(true);
                        filters.put(key, Collections.singletonList(((AppCompatTextView) v).getText().toString()));
                    } else {
                        v.setSelected(!v.isSelected());
                        List<String> selectedList = new ArrayList<>();
                        for (int j = 0; j < group.getChildCount(); j++) {
                            View selectedChild = group.getChildAt(j);
                            if (selectedChild.isSelected() && selectedChild instanceof AppCompatTextView) {
                                selectedList.add(((AppCompatTextView) selectedChild).getText().toString());
                            }
                        }
                        filters.put(key, selectedList);
                    }
                });
            }
        }
    }

    /**
     * With no entry for the key the chip states stay as they are; otherwise each chip is selected
     * exactly when its label is in the stored list, so labels are the only link between chips and
     * saved choices.
     */
    private void markSelectedChips(ViewGroup parent, String key, Map<String, List<String>> filters) {
        List<String> selected = filters.get(key);
        if (selected != null) {
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                if (child instanceof AppCompatTextView) {
                    String labe = ((AppCompatTextView) child).getText().toString();
                    child.setSelected(selected.contains(labe));
                }
            }
        }
    }

    /**
     * Switches background, text color, icon and label between the active and the default look.
     */
    private void updateFilterButton(boolean isFiltered) {
        if(isFiltered) {
            filterItem.setBackgroundResource(R.drawable.button_circle_sideline_hall_filter_pressed);
            filterText.setTextColor(ContextCompat.getColor(requireContext(), R.color.generic_theme));
            filterIcon.setBackgroundResource(R.drawable.png_circle_sideline_hall_filter2);
            filterText.setText("当前筛选");
        } else {
            filterItem.setBackgroundResource(R.drawable.button_circle_sideline_hall_filter_normal);
            filterText.setTextColor(ContextCompat.getColor(requireContext(), R.color.fontColor_black2));
            filterIcon.setBackgroundResource(R.drawable.png_circle_sideline_hall_filter1);
            filterText.setText("筛选");
        }
    }

    /**
     * The selected state drives the chip's look through the text color selector and the background
     * drawable. The text size is taken in pixels from a dimension resource, so it is not
     * density-scaled a second time.
     */
    private AppCompatTextView newFilterChip(String text, int padding) {
        AppCompatTextView chip = new AppCompatTextView(requireContext());
        chip.setText(text);
        chip.setGravity(Gravity.CENTER);
        chip.setPadding(padding, padding, padding, padding);
        chip.setBackgroundResource(R.drawable.button_circle_sideline_hall_pop);
        chip.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.fixedSize_least));
        chip.setTextColor(ContextCompat.getColorStateList(requireContext(), R.color.selector_text_circle_sideline_hall_filter));
        return chip;
    }

    /**
     * Unboxes to an int array for the request body; null or empty input gives a zero-length array,
     * though callers pass only non-empty lists.
     */
    private int[] toIntArray(List<Integer> list) {
        if (list == null || list.isEmpty()) {
            return new int[0];
        }
        int[] result = new int[list.size()];
        for (int i = 0; i < list.size(); i++) {
            result[i] = list.get(i);
        }
        return result;
    }

    /**
     * insets.left and insets.right become the root's side padding, and insets.top becomes the spacer
     * height. The insets are returned as received.
     */
    public void applyWindowInsets() {
        Space statusBar=rootView.findViewById(R.id.space_hall_sideline_circle);

        ViewCompat.setOnApplyWindowInsetsListener(rootView, (view, windowInsets) -> {
            // Asking for both types together gives, per side, the larger of the cutout and
            // system-bar insets.
            int insetsType = WindowInsetsCompat.Type.displayCutout() |
                    WindowInsetsCompat.Type.systemBars();
            Insets insets = windowInsets.getInsets(insetsType);

            // Side insets become root padding while the top inset is taken up by the spacer
            // instead; the bottom inset is not applied.
            view.setPadding(insets.left, 0, insets.right, 0);

            ViewGroup.LayoutParams params = statusBar.getLayoutParams();
            params.height = insets.top;
            statusBar.setLayoutParams(params);

            return windowInsets;
        });
    }

}
