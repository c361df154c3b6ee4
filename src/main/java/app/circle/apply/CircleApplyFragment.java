/*
 * Shows a paged list of join applications for one circle and lets a manager open or approve them.
 * refreshList fetches page 1 from the apply-list endpoint, rebuilds the shared applyList and shows
 * the list, an empty view or a retry view. onLoadMore then calls loadNextPage, which appends later
 * pages using the page counter that refreshList leaves behind. Both loaders tag items with a
 * time-group label using loadTime and the two label flags they share. Approving goes through
 * reviewApply, which does not touch the list itself but posts a CircleApplyEvent that
 * onCircleApplyEvent applies to applyList.
 */
package app.circle.apply;

import app.http.RequestHelper;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.bean.CircleApplyBean;
import com.eldenor.semiknow.core.circle.manage.apply.CircleManageApplyInfoActivity;
import com.eldenor.semiknow.event.CircleApplyEvent;
import com.eldenor.semiknow.utils.BaseUtils;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.ToastUtils;
import com.eldenor.semiknow.view.NoItemAnimator;
import com.eldenor.semiknow.view.NoneMode;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.adapter.CircleApplyAdapter;

import app.ui.BaseFragment;

import app.endpoints.ServerUrls;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import app.http.BaseCallback;

import app.dialog.LoadingManager;

import org.greenrobot.eventbus.EventBus;

import com.lzy.okgo.model.Response;

/**
 * Acts as the adapter's action listener and the refresh layout's load-more listener, so item
 * clicks and bottom-of-list loads both arrive here.
 */
public class CircleApplyFragment extends BaseFragment implements CircleApplyAdapter.OnApplyActionListener, OnLoadMoreListener {
    /**
     * Sent as communityId in list requests and in approvals; stays 0 when the fragment has no
     * arguments.
     */
    private int circleId;
    /**
     * Sent as the request type, and also selects the empty-view text and how onCircleApplyEvent
     * updates the list: 0 edits items in place, 1 removes them.
     */
    private int applyParam;
    /**
     * Number of the next page to request: reset to 1 by refreshList and advanced only after a page
     * returns at least one item.
     */
    private int page;
    /**
     * Size of the most recently received page; refreshList uses it to decide whether more pages
     * can exist.
     */
    private int pageCount;
    private NoneMode noneModeView;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    /**
     * Owned by this fragment and handed to the adapter, so every change must be followed by an
     * adapter refresh call.
     */
    private final List<CircleApplyBean> applyList = new ArrayList<>();
    private CircleApplyAdapter adapter;
    private SimpleDateFormat dateFormat;
    /**
     * Set once when the list is initialised, so later reloads and pages all measure item age
     * against that same moment.
     */
    private long loadTime;
    /**
     * 7 × 24 × 60 × 60 = 604800 seconds, times 1000L gives 604800000 ms; the L keeps the product
     * in long arithmetic.
     */
    private final long oneWeekMillis = 7 * 24 * 60 * 60 * 1000L; // 一周的毫秒数
    /**
     * These flags are cleared only when the list is reloaded, so each label goes on at most one
     * item per load: the first recent item and the first older item in list order.
     */
    private boolean hasRecentLabel = false; // 是否已显示“最近一周”标签
    private boolean hasEarlierLabel = false; // 是否已显示“更早”标签
    private final int pageSize = 15;


    /**
     * Stores both values under the same keys that onCreateView reads, so they survive the fragment
     * being recreated from its arguments.
     */
    public static CircleApplyFragment newInstance(int circleId, int applyParam) {
        CircleApplyFragment fragment = new CircleApplyFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("circleId", circleId);
        bundle.putInt("applyParam", applyParam);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_circle_apply, container, false);
        // Without arguments both values keep their default of 0, which means circle 0 and the
        // all-applications mode.
        if (getArguments() != null) {
            circleId = getArguments().getInt("circleId", 0);
            applyParam = getArguments().getInt("applyParam", 0);
        }
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is what lets onCircleApplyEvent receive the approval events posted by
        // reviewApply.
        registerEventBus();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initNoneModeView();//初始化无内容视图
        initRefreshAndList(); // 初始化刷新 加载与列表控件
        // Runs only after both init methods, because its callbacks use noneModeView, recyclerView,
        // adapter, dateFormat and loadTime.
        refreshList(); // 刷新列表 进行获取数据
    }

    // 初始化无内容视图
    private void initNoneModeView() {
        noneModeView = rootView.findViewById(R.id.noneMode_apply_circle);
        // The message depends on applyParam: mode 0 gets one text and every other value gets the
        // other.
        noneModeView.setNoneDataMode(R.drawable.png_none_mode_base, applyParam == 0 ? "还没有申请～" : "没有要处理的申请～");
        // Tapping the empty or retry view reloads from page 1.
        noneModeView.setNoneIntentClick(view -> refreshList());
    }

    // 初始化
    private void initRefreshAndList() {
        // 刷新控件
        refreshLayout = rootView.findViewById(R.id.refreshLayout_apply_circle);
        // Pull-down refresh is off; reloads happen only through the empty view's tap handler, and
        // this layout only loads more from the bottom.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setEnableOverScrollDrag(false);
        refreshLayout.setEnableScrollContentWhenLoaded(false);
        refreshLayout.setEnableFooterFollowWhenNoMoreData(false);
        refreshLayout.setEnableOverScrollBounce(false);
        // Load-more fires automatically near the end; refreshList later turns it on or off per
        // result.
        refreshLayout.setEnableAutoLoadMore(true);
        // 初始化视图
        recyclerView = rootView.findViewById(R.id.recyclerView_apply_circle);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext(),RecyclerView.VERTICAL,false));
        adapter = new CircleApplyAdapter(requireContext(), applyList);
        // A no-op animator, so bulk refreshes of applyList do not animate each changed item.
        recyclerView.setItemAnimator(new NoItemAnimator());
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);

        // Must match the createTime format sent by the server; any other format throws
        // ParseException and the item gets no label.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        loadTime = System.currentTimeMillis(); // 获取当前时间戳
    }

    // 刷新列表
    private void refreshList() {
        // Reset before the request so the query asks for page 1 and a successful load advances
        // page to 2.
        page = 1;
        LoadingManager.show(requireContext(), null);
        RequestHelper.CallbackHolder callbackHolder = new RequestHelper.CallbackHolder();
        Map<String, Object> map = new HashMap<>();
        map.put("page", page);
        map.put("pageSize",pageSize);
        map.put("communityId", circleId);
        map.put("type", applyParam);
        RequestHelper.post(this, callbackHolder, map, ServerUrls.managerJoinApplyListUrl,  "CXC_CircleApply_Fm");
        // The holder is passed to post before its callback is assigned, so responses are delivered
        // through the holder rather than a callback given directly.
        callbackHolder.callback = new BaseCallback() {
            @Override
            public void onError(Response httpError) {
                super.onError(httpError);
                // A failed request hides the list and shows the retry view, whose tap calls
                // refreshList again.
                recyclerView.setVisibility(View.GONE);
                noneModeView.showIntentNoneMode();
            }

            @Override
            public void onFinish() {
                // Runs for success and failure alike, closing the dialog opened at the start of
                // refreshList.
                LoadingManager.dismiss();
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Any other code, or a missing content object, keeps the current list but
                    // hides it and shows the retry view, as onError does.
                    if (jsonObject.optInt("code") == 200) {
                        JSONObject jsonObjectC = jsonObject.optJSONObject("content");
                        if (jsonObjectC != null) {
                            // The list is cleared only once a valid content object arrives. If
                            // data is then missing, the list ends up empty behind the retry view.
                            applyList.clear(); // 清空列表
                            // Reset with the list so the first recent and first older item of the
                            // new data get labels again.
                            hasRecentLabel = false;
                            hasEarlierLabel = false;
                            JSONArray data = jsonObjectC.optJSONArray("data");
                            if (data != null) {
                                pageCount = data.length();
                                // Only a full page suggests more data: 15 items enables load-more,
                                // while 9 items marks this as the last page.
                                refreshLayout.setEnableLoadMore(pageCount == pageSize);
                                if (pageCount > 0) {
                                    // Advanced only when items arrived, so an empty result leaves
                                    // page at 1.
                                    page++;
                                    recyclerView.setVisibility(View.VISIBLE);
                                    noneModeView.hindNoneMode();
                                    for (int i = 0; i < data.length(); i++) {
                                        CircleApplyBean circleApplyBean = new CircleApplyBean();
                                        String optCreateTime = data.optJSONObject(i).optString("createTime");
                                        circleApplyBean.setUserId(data.optJSONObject(i).optString("userId"));
                                        circleApplyBean.setApplyId(data.optJSONObject(i).optInt("id"));
                                        circleApplyBean.setHead(data.optJSONObject(i).optString("avatar"));
                                        circleApplyBean.setName(data.optJSONObject(i).optString("username"));
                                        circleApplyBean.setContent(data.optJSONObject(i).optString("summary"));
                                        circleApplyBean.setState(data.optJSONObject(i).optInt("status"));
                                        try {
                                            Date date = dateFormat.parse(optCreateTime);
                                            if (date != null) {
                                                // Positive for past times; a createTime later than
                                                // loadTime gives a negative difference and counts as
                                                // recent.
                                                long timeDiff = loadTime - date.getTime(); // 计算时间差
                                                // Labels depend on list order: with ages of 2, 3, 10
                                                // and 12 days, the 2-day item gets the recent label,
                                                // the 10-day item the older label and the other two
                                                // none.
                                                if (timeDiff <= oneWeekMillis && !hasRecentLabel) {
                                                    circleApplyBean.setTime("最近一周");
                                                    hasRecentLabel = true;
                                                } else if (timeDiff > oneWeekMillis && !hasEarlierLabel) {
                                                    circleApplyBean.setTime("更早");
                                                    hasEarlierLabel = true;
                                                } else {
                                                    circleApplyBean.setTime(null);
                                                }
                                            } else {
                                                circleApplyBean.setTime(null);
                                            }
                                        } catch (ParseException e) {
                                            // An unparseable time is logged and the item is shown
                                            // without a group label instead of aborting the whole
                                            // page.
                                            circleApplyBean.setTime(null);
                                            LogUtils.e("CXC_CircleApply_Fm", "JSONException: " + e.getMessage());
                                        }
                                        applyList.add(circleApplyBean);
                                    }

                                } else {
                                    recyclerView.setVisibility(View.GONE);
                                    // A valid but empty page shows the no-data view instead of the
                                    // retry view.
                                    noneModeView.showDataNoneMode();
                                }
                            }
                            adapter.refresh(); // 刷新视图
                            // With data present the list or empty view is already set up, so
                            // returning skips the retry-view lines at the end.
                            if (data != null) {
                                return;
                            }
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.e("CXC_CircleApply_Fm", "JSONException: " + e.getMessage());
                }
                // 隐藏列表-显示重试界面
                recyclerView.setVisibility(View.GONE);
                noneModeView.showIntentNoneMode();
            }
        };
    }

    // 获取下一页列表
    private void loadNextPage() {
        // Uses the page value left by the last successful load; no loading dialog is shown because
        // the layout's footer shows progress.
        RequestHelper.CallbackHolder callbackHolder = new RequestHelper.CallbackHolder();
        Map<String, Object> map = new HashMap<>();
        map.put("page", page);
        map.put("pageSize",pageSize);
        map.put("communityId", circleId);
        map.put("type", applyParam);
        RequestHelper.post(this, callbackHolder, map, ServerUrls.managerJoinApplyListUrl,  "CXC_CircleApply_Fm");
        callbackHolder.callback = new BaseCallback() {
            @Override
            public void onFinish() {
               // Always ends the footer's loading state, whatever the response.
               refreshLayout.finishLoadMore();
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optInt("code") == 200) {
                        JSONObject jsonObjectC = jsonObject.optJSONObject("content");
                        if (jsonObjectC != null) {
                            JSONArray data = jsonObjectC.optJSONArray("data");
                            if (data != null) {
                                // Unlike refreshList, a short page here does not disable
                                // load-more; only an empty page ends paging.
                                pageCount = data.length();
                                if (pageCount > 0) {
                                    page++;
                                    for (int i = 0; i < data.length(); i++) {
                                        CircleApplyBean circleApplyBean = new CircleApplyBean();
                                        String optCreateTime = data.optJSONObject(i).optString("createTime");
                                        circleApplyBean.setUserId(data.optJSONObject(i).optString("userId"));
                                        circleApplyBean.setApplyId(data.optJSONObject(i).optInt("id"));
                                        circleApplyBean.setHead(data.optJSONObject(i).optString("avatar"));
                                        circleApplyBean.setName(data.optJSONObject(i).optString("username"));
                                        circleApplyBean.setContent(data.optJSONObject(i).optString("summary"));
                                        circleApplyBean.setState(data.optJSONObject(i).optInt("status"));
                                        try {
                                            Date date = dateFormat.parse(optCreateTime);
                                            if (date != null) {
                                                long timeDiff = loadTime - date.getTime(); // 计算时间差
                                                // The flags are not reset here, so a later page can
                                                // only add a label not yet used; with the recent
                                                // label already shown, page 2 items get at most the
                                                // older label.
                                                if (timeDiff <= oneWeekMillis && !hasRecentLabel) {
                                                    circleApplyBean.setTime("最近一周");
                                                    hasRecentLabel = true;
                                                } else if (timeDiff > oneWeekMillis && !hasEarlierLabel) {
                                                    circleApplyBean.setTime("更早");
                                                    hasEarlierLabel = true;
                                                } else {
                                                    circleApplyBean.setTime(null);
                                                }
                                            } else {
                                                circleApplyBean.setTime(null);
                                            }
                                        } catch (ParseException e) {
                                            circleApplyBean.setTime(null);
                                            LogUtils.e("CXC_CircleApply_Fm", "JSONException: " + e.getMessage());
                                        }
                                        applyList.add(circleApplyBean);
                                    }
                                    // Passes the number of items just appended, so the adapter is
                                    // told about this page instead of redrawing the whole list.
                                    adapter.refreshRange(pageCount); // 刷新视图
                                } else {
                                    // An empty page shows the no-more-data footer and a toast;
                                    // page is not advanced, so it still points at the empty page.
                                    refreshLayout.finishLoadMoreWithNoMoreData();
                                    ToastUtils.shortMessage(requireContext(), getString(R.string.refresh_bottom));
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.e("CXC_CircleApply_Fm", "JSONException: " + e.getMessage());
                }
            }
        };
    }


    // 加载更多
    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        loadNextPage();
    }

    // 申请列表点击事件
    @Override
    public void onApplyAction(View view, int position, String userId, int applyId) {
        int id = view.getId();
        // Only these two view ids are handled; clicks from any other view in the item are ignored.
        if(id == R.id.clickItem_item_apply_manage_circle) { //点击申请详情
            // Opens the detail screen with the circle, user and application ids needed to show
            // that one application.
            Intent intent = new Intent(requireContext(), CircleManageApplyInfoActivity.class);
            intent.putExtra("circleId",circleId);
            intent.putExtra("userId",userId);
            intent.putExtra("applyId",applyId);
            startActivity(intent);
        } else if(id == R.id.state1_item_apply_manage_circle){ //同意点击
            reviewApply(position,userId,applyId);
        }
    }

    // 通过申请
    private void reviewApply(int position,String userId,int applyId){
        // Shows the same blocking dialog as refreshList until the approval request finishes.
        LoadingManager.show(requireContext(), null);
        RequestHelper.CallbackHolder callbackHolder = new RequestHelper.CallbackHolder();
        Map<String, Object> map = new HashMap<>();
        map.put("communityId", circleId);
        map.put("applyId", applyId);
        RequestHelper.post(this, callbackHolder, map, ServerUrls.managerAgreeJoinApplyUrl,  "CXC_CircleApply_Fm");
        callbackHolder.callback = new BaseCallback() {
            @Override
            public void onFinish() {
                LoadingManager.dismiss();
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // On success the list is not edited here; posting state 1 routes the change
                    // through onCircleApplyEvent, the same path used for events from other
                    // screens.
                    if (jsonObject.optInt("code") == 200) {
                       // The event is posted only if this BaseUtils check on applyList and
                       // position passes; otherwise the approval is not reflected in the list.
                       if(BaseUtils.isNotifyItem(applyList,position)){
                           EventBus.getDefault().post(new CircleApplyEvent(1,userId,applyId));
                       }
                    }
                } catch (JSONException e) {
                    LogUtils.e("CXC_CircleApply_Fm", "JSONException: " + e.getMessage());
                }
            }
        };
    }

    // 处理申请状态变化事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCircleApplyEvent(CircleApplyEvent circleApplyEvent) {
        // State 0 is handled as a rejection and 1 as an approval; any other state, or an
        // applyParam other than 0 or 1, leaves the list unchanged.
        int state = circleApplyEvent.getState();
        String userId = circleApplyEvent.getUserId();
        int applyId = circleApplyEvent.getApplyId();

        if(applyParam == 0){ //全部申请
           // In all-applications mode a rejection changes only the item whose applyId matches,
           // keeping it in the list with state 0.
           if(state == 0){ //拒绝
               for (CircleApplyBean applyBean : applyList) {
                   if (applyBean.getApplyId() == applyId) {
                       applyBean.setState(0);
                   }
               }
               adapter.refresh();
           }else if(state == 1){ //同意
               for (CircleApplyBean applyBean : applyList) {
                   // An approval matches by user rather than by application, so every item of that
                   // user whose state is 2 becomes state 1, not just the one approved.
                   if (TextUtils.equals(applyBean.getUserId(),userId) && applyBean.getState() == 2) {
                       applyBean.setState(1);
                   }
               }
               adapter.refresh();
           }
        }else if(applyParam == 1){ //待处理申请
            if(state == 0){ //拒绝
                // In pending mode a rejected application is removed by applyId, so only that one
                // item leaves the list.
                applyList.removeIf(circleApplyBean -> circleApplyBean.getApplyId() == applyId);
                adapter.refresh();
            }else if(state == 1){ //同意
                // An approval removes every item from that user, whatever its applyId, because
                // matching is by userId alone.
                applyList.removeIf(circleApplyBean -> TextUtils.equals(circleApplyBean.getUserId(),userId));
                adapter.refresh();
            }
        }
    }

}
