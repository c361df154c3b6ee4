/*
 * Shows a paged list of course schedules for one circle, fetched from a server list endpoint, with
 * an empty/retry view and a load-more footer. onViewCreated builds the views and calls
 * refreshCourses, which resets page to 1 and replaces the shared courses list. loadMore appends
 * the next page using the same page counter, which each non-empty response advances. A search
 * event from the event bus stores a keyword and refreshes, and refreshGeneration lets a refresh
 * discard load-more replies still in flight. Tapping a course opens a preview activity whose
 * result may finish the hosting activity.
 */
package com.eldenor.semiknow.core.circle.tools.course;

import app.http.RequestHelper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.bean.CourseSquareBean;
import com.eldenor.semiknow.event.CircleCourseEvent;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.ToastUtils;
import com.eldenor.semiknow.view.IndexOutLinearLayoutManager;
import com.eldenor.semiknow.view.NoItemAnimator;
import com.eldenor.semiknow.view.NoneMode;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.adapter.CourseSquareAdapter;

import app.ui.BaseFragment;

import app.endpoints.ServerUrls;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import org.greenrobot.eventbus.Subscribe;

import app.http.BaseCallback;

/**
 * Acts as the refresh layout's load-more listener and the adapter's item click listener, so both
 * callbacks arrive at this fragment.
 */
public class CircleCourseSquareFragment extends BaseFragment implements
        OnLoadMoreListener, CourseSquareAdapter.OnItemClickListener {

    private static final String TAG = "CXC_CircleCourseSquare_Fm";
    /**
     * Sent to the server as communityId with every list request.
     */
    private int circleId;
    /**
     * Sent as orderBy with every list request.
     */
    private int postParam;
    /**
     * Optional filter sent as search, but only when it is non-empty.
     */
    private String searchKeyword;
    /**
     * Number of the next page to request; reset to 1 by a refresh and raised by one after each
     * non-empty page.
     */
    private int page;
    /**
     * Size of the most recently received page, which decides whether more pages are offered.
     */
    private int recordCount;
    /**
     * Incremented by every refresh so that load-more responses for an earlier list are ignored.
     */
    private int refreshGeneration;
    /**
     * A refresh enables load more only when it receives exactly this many records; a shorter page
     * is taken to be the last one.
     */
    private final int PAGE_SIZE = 15;
    private NoneMode noneMode;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private CourseSquareAdapter courseAdapter;
    /**
     * The adapter is built on this same list, so clearing or adding here changes what it shows
     * once it is told to redraw.
     */
    private final List<CourseSquareBean> courses = new ArrayList<>();
    private ActivityResultLauncher<Intent> resultLauncher;

    /**
     * Stores both values in the arguments bundle under the keys that onCreateView reads back,
     * where a missing key becomes 0.
     */
    public static CircleCourseSquareFragment newInstance(int circleId, int postParam) {
        CircleCourseSquareFragment fragment = new CircleCourseSquareFragment();
        Bundle args = new Bundle();
        args.putInt("circleId", circleId);
        args.putInt("postParam", postParam);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // rootView is inherited rather than declared here, and initNoneMode and initViews look up
        // their views through it.
        rootView = inflater.inflate(R.layout.fragment_circle_tools_course_square,
                container, false);
        // 获取传入的数据
        if (getArguments() != null) {
            circleId = getArguments().getInt("circleId", 0);
            postParam = getArguments().getInt("postParam", 0);
        }
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // 注册事件
        registerEventBus();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 初始化空布局
        initNoneMode();
        // 初始化
        initViews();
        // 加载数据
        refreshCourses();
    }

    /**
     * @description 初始化控件
     * @return void
     */
    private void initViews() {
        refreshLayout = rootView.findViewById(R.id.refreshLayout_square_course_circle);
        // Pull-to-refresh is turned off, so new lists come only from code such as the retry click
        // or a search event.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setEnableOverScrollDrag(false);
        refreshLayout.setEnableScrollContentWhenLoaded(false);
        refreshLayout.setEnableFooterFollowWhenNoMoreData(false);
        refreshLayout.setEnableOverScrollBounce(false);
        // Reaching the bottom of the list triggers onLoadMore automatically, without a pull
        // gesture.
        refreshLayout.setEnableAutoLoadMore(true);
        recyclerView = rootView.findViewById(R.id.recyclerView_square_course_circle);
        IndexOutLinearLayoutManager linearLayoutManager =
                new IndexOutLinearLayoutManager(requireContext(),
                        RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);

        courseAdapter = new CourseSquareAdapter(requireContext(), courses);
        NoItemAnimator itemAnimator = new NoItemAnimator();
        recyclerView.setItemAnimator(itemAnimator);
        recyclerView.setAdapter(courseAdapter);

        courseAdapter.setOnItemClickListener(this);

        // 注册 Intent Result 回调
        resultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // Only result code 1 carrying isRefresh set to true finishes the host
                    // activity; any other result is ignored.
                    if (result.getResultCode() == 1
                            && result.getData() != null
                            && result.getData().getBooleanExtra("isRefresh", false)) {
                        // 如果返回数据表明需要刷新，则关闭当前Activity
                        Activity activity = getActivity();
                        if (activity != null) {
                            activity.finish();
                        }
                    }
                }
        );
    }

    /**
     * @description 初始化空布局
     * @return void
     */
    private void initNoneMode() {
        noneMode = rootView.findViewById(R.id.noneMode_square_course_circle);
        noneMode.setNoneDataMode(R.drawable.png_none_mode_base, "无内容～");
        // The retry view reruns a first-page load with the current search keyword.
        noneMode.setNoneIntentClick(v -> refreshCourses());
    }

    /**
     * @description 刷新数据
     * @return void
     */
    private void refreshCourses() {
        page = 1;
        // Bumping the generation marks any load-more request already sent as stale, so its reply
        // is dropped instead of being appended to the new list.
        refreshGeneration++;
        RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
        HashMap<String, Object> param = new HashMap<>();
        param.put("communityId", this.circleId);
        if (!TextUtils.isEmpty(searchKeyword)) {
            param.put("search", searchKeyword);
        }
        param.put("page", page);
        param.put("pageSize", PAGE_SIZE);
        param.put("orderBy", postParam);
        RequestHelper.post(this, holder, param, ServerUrls.courseScheduleListUrl, TAG);
        holder.callback = new BaseCallback() {
            @Override
            public void onError(Response e) {
                super.onError(e);
                // A failed request hides the list and shows the retry view, but leaves the courses
                // list and page number unchanged.
                recyclerView.setVisibility(View.INVISIBLE);
                noneMode.showIntentNoneMode();
            }

            @Override
            public void onFinish() {
                // 空实现
            }

            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    int code = jsonObject.optInt("code");
                    // 获取JSON对象中的数据
                    JSONObject content = jsonObject.optJSONObject("content");
                    // A code other than 200, or a missing content object, leaves the current list
                    // and the page number unchanged but hides the list behind the retry view.
                    if (code == 200 && content != null) {
                        // 清空数据
                        courses.clear();
                        JSONArray records = content.optJSONArray("records");
                        if (records != null) {
                            recordCount = records.length();
                            // Clears a no-more-data state left by an earlier load-more. Load more
                            // is enabled only for a full page: 15 records enable it and raise page
                            // to 2, while 9 records disable it.
                            refreshLayout.setNoMoreData(false);
                            refreshLayout.setEnableLoadMore(recordCount == PAGE_SIZE);
                            if (recordCount > 0) {
                                // After a non-empty first page this makes page 2, so the next
                                // loadMore asks for the second page.
                                page++;
                                // 显示数据
                                recyclerView.setVisibility(View.VISIBLE);
                                noneMode.hindNoneMode();
                                for (int i = 0; i < records.length(); i++) {
                                    // 取出JSON对象
                                    CourseSquareBean course = new CourseSquareBean();
                                    // Missing keys fall back to opt defaults: 0 for numbers and an
                                    // empty string for text, with downloads given an explicit 0.
                                    course.setId(records.optJSONObject(i).optInt("id"));
                                    course.setTitle(records.optJSONObject(i).optString("courseScheduleName"));
                                    course.setContent(records.optJSONObject(i).optString("courseScheduleIntroduction"));
                                    course.setName(records.optJSONObject(i).optString("username"));
                                    course.setCount(records.optJSONObject(i).optInt("downloads", 0));
                                    course.setCourseInfo(records.optJSONObject(i).optString("courseInfo"));
                                    course.setExpanded(false);
                                    // 取出标签
                                    JSONArray tagArray = records.optJSONObject(i).optJSONArray("tags");
                                    // Tags are set only for a non-empty array; otherwise the bean
                                    // keeps whatever default it has.
                                    if (tagArray != null && tagArray.length() > 0) {
                                        List<String> tags = new ArrayList<>();
                                        for (int j = 0; j < tagArray.length(); j++) {
                                            tags.add(tagArray.optString(j));
                                        }
                                        course.setTags(tags);
                                    }
                                    // 添加到数据源
                                    courses.add(course);
                                }
                            } else {
                                // An empty first page shows the no-data view, and load more stays
                                // disabled because 0 is not equal to PAGE_SIZE.
                                recyclerView.setVisibility(View.INVISIBLE);
                                noneMode.showDataNoneMode();
                            }
                        }
                        // 通知适配器数据已改变
                        courseAdapter.refresh();
                        // Posts message 0, which handleMessage turns into a scroll to the top so
                        // the new list starts at its first item.
                        handler.sendEmptyMessage(0);
                        // Returns only when records were present. Without records, the cleared
                        // list falls through to the retry view below.
                        if (records != null) {
                            return;
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.e(TAG, "JSONException: " + e.getMessage());
                }
                // 隐藏列表-显示重试界面
                recyclerView.setVisibility(View.INVISIBLE);
                noneMode.showIntentNoneMode();
            }
        };
    }

    /**
     * @description 加载更多数据
     * @return void
     */
    private void loadMore() {
        // Captures the generation at send time; a refresh before the reply arrives changes
        // refreshGeneration and invalidates this request.
        final int generation = refreshGeneration;
        RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
        HashMap<String, Object> param = new HashMap<>();
        param.put("communityId", this.circleId);
        if (!TextUtils.isEmpty(searchKeyword)) {
            param.put("search", searchKeyword);
        }
        param.put("page", page);
        param.put("pageSize", PAGE_SIZE);
        param.put("orderBy", postParam);
        RequestHelper.post(this, holder, param, ServerUrls.courseScheduleListUrl, TAG);
        holder.callback = new BaseCallback() {
            @Override
            public void onFinish() {
                // Ends the footer's loading state so that another load-more can be triggered.
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    int code = jsonObject.optInt("code");
                    // A code other than 200 is ignored and page stays the same, so the next
                    // load-more asks for the same page again.
                    if (code == 200) {
                        // 获取JSON对象中的数据
                        JSONObject content = jsonObject.optJSONObject("content");
                        if (content == null) {
                            return;
                        }
                        // For example, a load-more sends page 3, then a search refresh resets page
                        // to 1. The page-3 reply fails this check and is dropped rather than mixed
                        // into the new results.
                        if (generation != refreshGeneration) {
                            return;
                        }
                        JSONArray records = content.optJSONArray("records");
                        if (records == null) {
                            return;
                        }
                        // recordCount is not compared with PAGE_SIZE here, so a short page still
                        // leaves load more enabled until a later reply comes back empty.
                        recordCount = records.length();
                        if (recordCount > 0) {
                            // page advances only when records arrive, so an empty reply keeps it
                            // pointing at the same page.
                            page++;
                            // 显示数据
                            for (int i = 0; i < records.length(); i++) {
                                // 取出JSON对象
                                CourseSquareBean course = new CourseSquareBean();
                                course.setId(records.optJSONObject(i).optInt("id"));
                                course.setTitle(records.optJSONObject(i).optString("courseScheduleName"));
                                course.setContent(records.optJSONObject(i).optString("courseScheduleIntroduction"));
                                course.setName(records.optJSONObject(i).optString("username"));
                                course.setCount(records.optJSONObject(i).optInt("downloads", 0));
                                course.setCourseInfo(records.optJSONObject(i).optString("courseInfo"));
                                course.setExpanded(false);
                                // 取出标签
                                JSONArray tagArray = records.optJSONObject(i).optJSONArray("tags");
                                if (tagArray != null && tagArray.length() > 0) {
                                    List<String> tags = new ArrayList<>();
                                    for (int j = 0; j < tagArray.length(); j++) {
                                        tags.add(tagArray.optString(j));
                                    }
                                    course.setTags(tags);
                                }
                                // 添加到数据源
                                courses.add(course);
                            }
                            // 通知适配器数据已改变
                            courseAdapter.notifyItemsAppended(recordCount);
                        } else {
                            // An empty page marks the footer as having no more data and shows a
                            // short bottom-reached message.
                            refreshLayout.finishLoadMoreWithNoMoreData();
                            ToastUtils.shortMessage(requireContext(),
                                    getString(R.string.refresh_bottom));
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.e(TAG, "JSONException: " + e.getMessage());
                }

            }
        };
    }

    /**
     * Called by the refresh layout when auto load-more fires at the bottom of the list.
     */
    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // 触发加载
        loadMore();
    }

    @Override
    public void onItemClick(View view, int position, int squareId, String courseInfo) {
        // 跳转到CircleCoursePreviewActivity
        Intent intent = new Intent(requireContext(), CircleCoursePreviewActivity.class);
        // The clicked item's id and courseInfo go to the preview screen, whose result is handled
        // by the callback registered in initViews.
        intent.putExtra("squareId", squareId);
        intent.putExtra("courseInfo", courseInfo);
        resultLauncher.launch(intent);
    }

    /**
     * @description 滚动到顶部
     * @param msg
     * @return boolean
     */
    @Override
    public boolean handleMessage(Message msg) {
        // refreshCourses sends the only message in this file, what 0, after the adapter is
        // refreshed.
        if(msg.what == 0) {
            // 滚动到顶部
            LinearLayoutManager linearLayoutManager =
                    (LinearLayoutManager) recyclerView.getLayoutManager();
            if (linearLayoutManager != null) {
                linearLayoutManager.scrollToPosition(0);
            }
        }
        return false;
    }

    /**
     * MAIN thread mode delivers the event on the main thread, where refreshCourses and its
     * callbacks touch views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCircleCourseEvent(CircleCourseEvent event) {
        // The event's content replaces the keyword. A null or empty content removes the search
        // filter, because refreshCourses adds search only when it is non-empty.
        searchKeyword = event.getContent();
        refreshCourses();
    }
}
