/*
 * Shows one status-filtered page of task orders in a pull-to-refresh list, and runs the per-order
 * actions offered by buttons that the server sends with each order. refresh requests page 1 and
 * replaces the list, while loadMore requests the current page and appends to it. Both parse each
 * row into a SidelineBean carrying two ButtonBean lists: ops for the inline buttons and moreOps
 * for an action sheet. page, pageSize and status are shared by the two requests, and page advances
 * only after a non-empty response. Clicks reach onButtonClick, which picks the button list and
 * index; runButtonFunction then maps the button's function code to sendOperation, another screen
 * or a toast.
 */
package com.eldenor.semiknow.core.circle.tools.sideline;

import app.http.BaseCallback;
import app.http.RequestHelper;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.bean.ButtonBean;
import com.eldenor.semiknow.bean.SidelineBean;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.ToastUtils;
import com.eldenor.semiknow.view.IndexOutLinearLayoutManager;
import com.eldenor.semiknow.view.ItemDecorationDefault;
import com.eldenor.semiknow.view.NoItemAnimator;
import com.eldenor.semiknow.view.NoneMode;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.adapter.SidelineTaskAdapter;

import app.ui.BaseFragment;

import app.endpoints.ServerUrls;

import app.dialog.ActionSheet;
import app.dialog.LoadingManager;
import app.nav.NavUtils;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CircleSidelineTaskFragment extends BaseFragment implements OnRefreshListener, OnLoadMoreListener, SidelineTaskAdapter.SidelineClickListener {

    public RecyclerView recyclerView;
    public SmartRefreshLayout refreshLayout;
    public NoneMode noneMode;

    public SidelineTaskAdapter adapter;
    /**
     * Raw list of SidelineBean handed to the adapter in initRecyclerView. refresh clears and
     * refills it and loadMore appends to it, and the adapter is notified afterwards in both cases.
     */
    public final List orders = new ArrayList<SidelineBean>();

    /**
     * Next page number to request. refresh resets it to 1, and it is incremented after each
     * response that has at least one row.
     */
    public int page;
    /**
     * A response with exactly 15 rows is treated as possibly followed by more; this is the value
     * passed to setEnableLoadMore after refresh.
     */
    public final int pageSize = 15;
    /**
     * Row count of the latest response. It decides whether load-more stays enabled after refresh,
     * and it is the item count passed to notifyItemsAdded after loadMore.
     */
    public int pageCount;

    /**
     * -1 means no status parameter is sent, which is the case for the first channel.
     */
    public int status;
    public boolean helpUser;

    /**
     * Reads views from rootView, so it must run after onCreateView has inflated it. Auto load-more
     * is on, so the load-more listener can fire as the list nears its end, but only while
     * load-more is enabled.
     */
    private void initRecyclerView() {
        refreshLayout = rootView.findViewById(R.id.refreshLayout_task_sideline_circle);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setEnableOverScrollDrag(false);
        refreshLayout.setEnableScrollContentWhenLoaded(false);
        refreshLayout.setEnableFooterFollowWhenNoMoreData(false);
        refreshLayout.setEnableOverScrollBounce(false);
        refreshLayout.setEnableAutoLoadMore(true);

        recyclerView = rootView.findViewById(R.id.recyclerView_task_sideline_circle);
        LinearLayoutManager linearLayoutManager = new IndexOutLinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);

        // The adapter receives the orders list itself, not a copy, so changes to orders reach it
        // once it is notified.
        adapter = new SidelineTaskAdapter(requireContext(), orders);
        recyclerView.setItemAnimator(new NoItemAnimator());
        recyclerView.addItemDecoration(new ItemDecorationDefault(requireContext()));
        recyclerView.setAdapter(adapter);
        // Clicks on rows and row buttons come back to onButtonClick.
        adapter.setOnItemClickListener(this);
    }

    private void initNoneMode() {
        noneMode = rootView.findViewById(R.id.noneMode_task_sideline_circle);
        noneMode.setNoneDataMode(R.drawable.png_none_mode_base, "无内容～");
    }

    /**
     * Stores the status and help-user flag in the fragment's arguments under the same keys that
     * onCreateView reads.
     */
    public static CircleSidelineTaskFragment newInstance(int status, boolean helpUser) {
        CircleSidelineTaskFragment fragment = new CircleSidelineTaskFragment();
        Bundle args = new Bundle();
        args.putInt("orderStatus", status);
        args.putBoolean("isHelpUser", helpUser);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_circle_tools_sideline_task, container, false);

        // With no arguments, status stays at the int default of 0, not -1, so requests would
        // include status 0.
        if (getArguments() != null) {
            status = getArguments().getInt("orderStatus", -1);
            helpUser = getArguments().getBoolean("isHelpUser", false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initNoneMode();
        initRecyclerView();
        // Loads the first page as soon as the list is ready. Later reloads come from
        // pull-to-refresh.
        refresh();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        refresh();
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        loadMore();
    }

    private void refresh() {
        // The request below sends page 1. A non-empty response then moves page to 2 so that
        // loadMore asks for the following page.
        page = 1;
        RequestHelper.CallbackHolder callbackHolder = new RequestHelper.CallbackHolder();
        Map params = new HashMap();

        params.put("current", page);
        params.put("pageSize", pageSize);

        if (status != -1) {
            params.put("status", status);
        }

        RequestHelper.post(this, callbackHolder, params, ServerUrls.partTimeQueryTaskOrderUrl, "CXC_CircleSidelineTask_Fm");

        callbackHolder.callback = new BaseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.optInt("code");

                    // A non-200 code or a missing content object leaves the list and its
                    // visibility unchanged; only finishRefresh runs.
                    if (code == 200) {
                        JSONObject content = jsonObject.optJSONObject("content");
                        if (content != null) {
                            // Cleared only once content is present. If data is then absent, the
                            // list stays empty and refreshAll runs without changing the list or
                            // empty-view visibility.
                            orders.clear();
                            JSONArray data = content.optJSONArray("data");
                            if (data != null) {
                                // For example, 15 rows gives setEnableLoadMore(true) and sets page to 2; 7 rows
                                // gives setEnableLoadMore(false) and also sets page to 2.
                                pageCount = data.length();

                                // Load-more stays disabled until a refresh returns exactly
                                // pageSize rows.
                                refreshLayout.setEnableLoadMore(pageCount == pageSize);
                                if (pageCount > 0) {
                                    page++;
                                    recyclerView.setVisibility(View.VISIBLE);
                                    noneMode.hindNoneMode();
                                    for (int i = 0; i < data.length(); i++) {
                                        SidelineBean sidelineBean = new SidelineBean();

                                        // Every field is read with opt calls, so missing keys
                                        // become 0 or an empty string, and reward falls back to
                                        // 0.0.
                                        sidelineBean.setId(data.optJSONObject(i).optInt("id"));
                                        sidelineBean.setTitle(data.optJSONObject(i).optString("title"));
                                        sidelineBean.setContent(data.optJSONObject(i).optString("description"));
                                        sidelineBean.setHead(data.optJSONObject(i).optString("avatar"));
                                        sidelineBean.setName(data.optJSONObject(i).optString("username"));
                                        sidelineBean.setMoney(data.optJSONObject(i).optDouble("reward", 0.0));
                                        sidelineBean.setType(data.optJSONObject(i).optInt("type"));
                                        sidelineBean.setState(data.optJSONObject(i).optInt("status"));
                                        sidelineBean.setStatusDesc(data.optJSONObject(i).optString("statusDesc"));

                                        // Server-supplied inline actions. If the array is absent
                                        // or empty, the bean's common buttons are not set.
                                        JSONArray ops = data.optJSONObject(i).optJSONArray("ops");
                                        if (ops != null && ops.length() > 0) {
                                            List<ButtonBean> buttons = new ArrayList<>();
                                            for (int o = 0; o < ops.length(); o++) {
                                                ButtonBean buttonBean = new ButtonBean();
                                                buttonBean.setContent(ops.optJSONObject(o).optString("description"));
                                                buttonBean.setStyle(ops.optJSONObject(o).optInt("style"));
                                                buttonBean.setFunction(ops.optJSONObject(o).optInt("value"));
                                                buttons.add(buttonBean);
                                            }
                                            sidelineBean.setButtonCommons(buttons);
                                        }

                                        // Server-supplied overflow actions, shown in the action
                                        // sheet by onButtonClick.
                                        JSONArray moreOps = data.optJSONObject(i).optJSONArray("moreOps");
                                        if (moreOps != null && moreOps.length() > 0) {
                                            List<ButtonBean> buttons = new ArrayList<>();
                                            for (int o = 0; o < moreOps.length(); o++) {
                                                ButtonBean buttonBean = new ButtonBean();
                                                buttonBean.setContent(moreOps.optJSONObject(o).optString("description"));
                                                buttonBean.setStyle(moreOps.optJSONObject(o).optInt("style"));
                                                buttonBean.setFunction(moreOps.optJSONObject(o).optInt("value"));
                                                buttons.add(buttonBean);
                                            }
                                            sidelineBean.setButtonMores(buttons);
                                        }
                                        orders.add(sidelineBean);
                                    }
                                } else {
                                    recyclerView.setVisibility(View.INVISIBLE);
                                    noneMode.showDataNoneMode();
                                }
                            }
                            // Redraws the whole list whether rows were added or the list was left
                            // empty.
                            adapter.refreshAll();
                        }
                    }
                } catch (JSONException j) {
                    LogUtils.e("CXC_CircleSidelineTask_Fm", "JSONException: " + j.getMessage());
                }
            }

            @Override
            public void onError(Response error) {
                // Shows the empty view but does not clear orders, so the previously loaded rows
                // stay in the list behind it.
                super.onError(error);
                recyclerView.setVisibility(View.INVISIBLE);
                noneMode.showDataNoneMode();
            }

            @Override
            public void onFinish() {
                // Ends the refresh indicator after success and after error alike.
                refreshLayout.finishRefresh();
            }
        };
    }

    /**
     * Sends the current page, which the last non-empty response has already advanced. For example,
     * after a refresh page is 2, so this asks for page 2 and, if rows come back, moves page to 3.
     */
    private void loadMore() {
        RequestHelper.CallbackHolder callbackHolder = new RequestHelper.CallbackHolder();
        Map params = new HashMap();

        params.put("current", page);
        params.put("pageSize", pageSize);

        if (status != -1) {
            params.put("status", status);
        }

        RequestHelper.post(this, callbackHolder, params, ServerUrls.partTimeQueryTaskOrderUrl, "CXC_CircleSidelineTask_Fm");

        callbackHolder.callback = new BaseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.optInt("code");

                    if (code == 200) {
                        JSONObject content = jsonObject.optJSONObject("content");
                        if (content != null) {
                            JSONArray data = content.optJSONArray("data");
                            if (data != null) {
                                // A short page, such as 7 rows, leaves load-more enabled, so the
                                // next call asks for the following page and reaches the empty
                                // branch below.
                                pageCount = data.length();

                                if (pageCount > 0) {
                                    page++;
                                    for (int i = 0; i < data.length(); i++) {
                                        SidelineBean sidelineBean = new SidelineBean();

                                        sidelineBean.setId(data.optJSONObject(i).optInt("id"));
                                        sidelineBean.setTitle(data.optJSONObject(i).optString("title"));
                                        sidelineBean.setContent(data.optJSONObject(i).optString("description"));
                                        sidelineBean.setHead(data.optJSONObject(i).optString("avatar"));
                                        sidelineBean.setName(data.optJSONObject(i).optString("username"));
                                        sidelineBean.setMoney(data.optJSONObject(i).optDouble("reward", 0.0));
                                        sidelineBean.setType(data.optJSONObject(i).optInt("type"));
                                        sidelineBean.setState(data.optJSONObject(i).optInt("status"));
                                        sidelineBean.setStatusDesc(data.optJSONObject(i).optString("statusDesc"));

                                        JSONArray ops = data.optJSONObject(i).optJSONArray("ops");
                                        if (ops != null && ops.length() > 0) {
                                            List<ButtonBean> buttons = new ArrayList<>();
                                            for (int o = 0; o < ops.length(); o++) {
                                                ButtonBean buttonBean = new ButtonBean();
                                                buttonBean.setContent(ops.optJSONObject(o).optString("description"));
                                                buttonBean.setStyle(ops.optJSONObject(o).optInt("style"));
                                                buttonBean.setFunction(ops.optJSONObject(o).optInt("value"));
                                                buttons.add(buttonBean);
                                            }
                                            sidelineBean.setButtonCommons(buttons);
                                        }

                                        JSONArray moreOps = data.optJSONObject(i).optJSONArray("moreOps");
                                        if (moreOps != null && moreOps.length() > 0) {
                                            List<ButtonBean> buttons = new ArrayList<>();
                                            for (int o = 0; o < moreOps.length(); o++) {
                                                ButtonBean buttonBean = new ButtonBean();
                                                buttonBean.setContent(moreOps.optJSONObject(o).optString("description"));
                                                buttonBean.setStyle(moreOps.optJSONObject(o).optInt("style"));
                                                buttonBean.setFunction(moreOps.optJSONObject(o).optInt("value"));
                                                buttons.add(buttonBean);
                                            }
                                            sidelineBean.setButtonMores(buttons);
                                        }
                                        orders.add(sidelineBean);
                                    }
                                    // Notifies only for the rows just appended to the end of
                                    // orders.
                                    adapter.notifyItemsAdded(pageCount);
                                } else {
                                    // An empty page sets the no-more-data state and shows a toast.
                                    // page is not incremented.
                                    refreshLayout.finishLoadMoreWithNoMoreData();
                                    ToastUtils.shortMessage(requireContext(), getString(R.string.refresh_bottom));
                                }
                            }
                        }
                    }
                } catch (JSONException j) {
                    LogUtils.e("CXC_CircleSidelineTask_Fm", "JSONException: " + j.getMessage());
                }
            }

            @Override
            public void onFinish() {
                // Ends the load-more indicator whatever the outcome.
                refreshLayout.finishLoadMore();
            }
        };
    }

    /**
     * Posts one action for the order with the given id. The endpoint is chosen by the function
     * code. A loading indicator is shown first and dismissed in onFinish. runButtonFunction only
     * calls this with codes 2, 5, 6, 10, 11 and 17, each of which has a case below.
     */
    public final void sendOperation(int id, int function) {
        LoadingManager.show(requireContext(), null);
        RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
        Map params = new HashMap<>();
        // The order id is the only parameter sent.
        params.put("id", id);

        switch (function) {
            case 2:
                RequestHelper.post(this, holder, params, ServerUrls.partTimeConfirmStartTaskUrl, "CXC_CircleSidelineTask_Fm");
                break;
            case 5:
                RequestHelper.post(this, holder, params, ServerUrls.partTimeRejectTaskUrl, "CXC_CircleSidelineTask_Fm");
                break;
            case 6:
                RequestHelper.post(this, holder, params, ServerUrls.partTimeCompleteTaskUrl, "CXC_CircleSidelineTask_Fm");
                break;
            case 10:
                RequestHelper.post(this, holder, params, ServerUrls.partTimeAgreeRefundUrl, "CXC_CircleSidelineTask_Fm");
                break;
            case 11:
                RequestHelper.post(this, holder, params, ServerUrls.partTimeTaskComplaintsUrl, "CXC_CircleSidelineTask_Fm");
                break;
            case 17:
                RequestHelper.post(this, holder, params, ServerUrls.partTimeAgreeTaskRejectUrl, "CXC_CircleSidelineTask_Fm");
                break;
        }

        holder.callback = new BaseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.optInt("code");
                    String message = jsonObject.optString("message");
                    if (code == 200) {
                        // On success, code 10 opens the refund screen for this order and every
                        // other code shows a success toast. A non-200 code shows the server's
                        // message. The list is not reloaded after an operation.
                        if (function == 10) {
                            NavUtils.openSidelineRefund(requireContext(), id);
                        } else ToastUtils.shortMessage(requireContext(), "操作成功", true);
                    } else ToastUtils.shortMessage(requireContext(), message, false);
                } catch (JSONException j) {
                    LogUtils.e("CXC_CircleSidelineTask_Fm", "JSONException: " + j.getMessage());
                }
            }

            @Override
            public void onFinish() {
                LoadingManager.dismiss();
            }
        };
    }

    @Override
    public void onButtonClick(View view, int position, int id, List commonButtons, List moreButtons) {
        // The clicked view's id decides the action. The more button opens the action sheet, the
        // three inline buttons run entries 0 to 2 of commonButtons, and any other view opens the
        // detail screen for the order.
        if (view.getId() == R.id.more_item_task_sideline_circle) {
            ActionSheet actionSheet = new ActionSheet(requireContext()).build();

            // moreButtons fills the action sheet, one item per entry in list order.
            for (int i = 0; i < moreButtons.size(); i++) {
                // A per-iteration copy of i is kept because the lambda can only capture an
                // effectively final variable.
                int index = i;
                actionSheet.addItem(((ButtonBean) moreButtons.get(i)).getContent(), ActionSheet.ItemColor.black, item -> runButtonFunction(id, moreButtons, index));
            }
            actionSheet.show();
            return;
        }

        if (view.getId() == R.id.button1_item_task_sideline_circle) {
            // The three inline buttons map to entries 0, 1 and 2 of commonButtons. A button with no
            // matching entry does nothing, because runButtonFunction checks the size.
            runButtonFunction(id, commonButtons , 0);
            return;
        }
        if (view.getId() == R.id.button2_item_task_sideline_circle) {
            runButtonFunction(id, commonButtons , 1);
            return;
        }
        if (view.getId() == R.id.button3_item_task_sideline_circle) {
            runButtonFunction(id, commonButtons , 2);
            return;
        }

        NavUtils.openSidelineTaskInfo(requireContext(), helpUser, id);
    }

    /**
     * An index past the end of buttons ignores the click. Codes 2, 5, 6, 10, 11 and 17 go to
     * sendOperation. Codes 13 and 14 open comment screens, and 7 and 8 open the refund screen.
     * Codes 1, 3, 4, 9, 12, 15, 16 and 18 only show a toast. Any other code does nothing.
     */
    public final void runButtonFunction(int id, List buttons, int index) {
        if (buttons.size() > index) {
            int function = ((ButtonBean)buttons.get(index)).getFunction();
            switch (function) {
                case 2:
                    sendOperation(id, function);
                    break;
                case 5:
                    sendOperation(id, function);
                    break;
                case 10:
                    sendOperation(id, function);
                    break;
                case 11:
                    sendOperation(id, function);
                    break;
                case 13:
                    NavUtils.openSidelineCommentRelease(requireContext(), null, helpUser, id);
                    break;
                case 17:
                    sendOperation(id, function);
                    break;
                case 14:
                    NavUtils.openSidelineComment(requireContext(), helpUser, id);
                    break;
                case 15:
                    ToastUtils.shortMessage(requireContext(), "接单");
                    break;
                case 3:
                    ToastUtils.shortMessage(requireContext(), "紧急联系人");
                    break;
                case 12:
                    ToastUtils.shortMessage(requireContext(), "拒绝退款");
                    break;
                case 16:
                    ToastUtils.shortMessage(requireContext(), "处理退款");
                    break;
                case 18:
                    ToastUtils.shortMessage(requireContext(), "提现");
                    break;
                case 1:
                    ToastUtils.shortMessage(requireContext(), "联系对方");
                    break;
                case 4:
                    ToastUtils.shortMessage(requireContext(), "提醒确认");
                    break;
                case 6:
                    sendOperation(id, function);
                    break;
                case 9:
                    ToastUtils.shortMessage(requireContext(), "删除任务");
                    break;
                case 7:
                    NavUtils.openSidelineRefund(requireContext(), id);
                    break;
                case 8:
                    NavUtils.openSidelineRefund(requireContext(), id);
                    break;
            }
        }
    }
}
