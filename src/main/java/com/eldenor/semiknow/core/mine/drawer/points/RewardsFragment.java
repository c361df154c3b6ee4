/*
 * Shows one filtered list of points-redemption orders fetched from the server and lets the user
 * redeem, withdraw or delete entries. newInstance stores the filter type in the arguments,
 * onCreateView reads it back, and onViewCreated builds the empty-state view and the list before
 * the first load. loadRewards posts the type, parses the reply into beans and refills the rewards
 * list that the adapter shares. A successful delete posts a PointsEvent, which onPointsEvent
 * answers by reloading without the loading dialog.
 */
package com.eldenor.semiknow.core.mine.drawer.points;

import app.http.BaseCallback;
import app.http.RequestHelper;
import app.adapter.PointsRewardAdapter;
import app.dialog.LoadingManager;
import app.endpoints.ServerUrls;
import app.nav.NavUtils;
import app.ui.BaseFragment;

import com.lzy.okgo.model.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import com.lxj.xpopup.XPopup;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.bean.PointsRewardBean;
import com.eldenor.semiknow.core.mine.drawer.income.DrawMoneyActivity;
import com.eldenor.semiknow.event.PointsEvent;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.view.NoItemAnimator;
import com.eldenor.semiknow.view.NoneMode;
import com.eldenor.semiknow.view.PopupCenterConfirmView;
import com.lxj.xpopup.core.BasePopupView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//积分兑换页面
public class RewardsFragment extends BaseFragment implements PointsRewardAdapter.OnRewardClickListener {

    private final static String TAG = "CXC_PointsReward_Fm";

    /**
     * Bundle key written by newInstance and read by onCreateView, so both must use this same
     * constant.
     */
    private final static String REWARD_PARAM = "rewardParam";

    /**
     * Set from the arguments in onCreateView, sent to the server as the "type" filter, and used to
     * pick the empty-state text.
     */
    private int rewardType;                 //奖品类型 0->全部 1->待使用 2->已完成

    private NoneMode noneMode;
    private RecyclerView recyclerView;
    private PointsRewardAdapter adapter;
    /**
     * The adapter is built on this exact list object, so loads clear and refill it in place rather
     * than assigning a new list.
     */
    private final List<PointsRewardBean> rewards = new ArrayList<>();

    //创建实例，传入奖品类型
    public static RewardsFragment newInstance(int rewardType) {
        // The type travels in the arguments Bundle rather than a constructor, so the framework can
        // restore it when it recreates the fragment.
        RewardsFragment fragment = new RewardsFragment();
        Bundle args = new Bundle();
        args.putInt(REWARD_PARAM, rewardType);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * A type other than 0, 1 or 2 skips every case and leaves the empty-state text unset; tapping
     * the retry view reloads with the loading dialog.
     */
    private void setupNoneMode() {
        noneMode = rootView.findViewById(R.id.noneMode_reward_points);
        // 根据不同类型设置不同的缺省模式
        switch (rewardType) {
            case 0: // 全部
                noneMode.setNoneDataMode(R.drawable.png_none_mode_base, "还没有奖品～");
                break;
            case 1: // 待使用
                noneMode.setNoneDataMode(R.drawable.png_none_mode_base, "还没有待使用的奖品～");
                break;
            case 2: // 已完成
                noneMode.setNoneDataMode(R.drawable.png_none_mode_base, "还没有已完成的奖品～");
                break;
        }
        // 设置缺省模式的点击事件
        noneMode.setNoneIntentClick(view -> loadRewards(true));
    }

    /**
     * The adapter gets the shared rewards list, and this fragment is registered as its listener,
     * so button taps in rows arrive in onRewardClicked.
     */
    private void initRecyclerView() {
        recyclerView = rootView.findViewById(R.id.recyclerView_reward_points);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false));

        adapter = new PointsRewardAdapter(requireContext(), rewards);
        //禁用条目动画
        recyclerView.setItemAnimator(new NoItemAnimator());
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
    }

    // 获取奖品列表
    private void loadRewards(boolean loading) {
        // True for the first load and retries; false for event-driven refreshes, so the list
        // updates without a dialog, while onFinish dismisses in both cases.
        if (loading) {
            LoadingManager.show(requireContext(), null);
        }

        RequestHelper.CallbackHolder callbackHolder = new RequestHelper.CallbackHolder();
        Map<String, Object> params = new HashMap<>();
        // The server filters by this value, so each fragment instance fetches only its own tab's
        // orders.
        params.put("type", rewardType);

        RequestHelper.post(this, callbackHolder, params, ServerUrls.integralOrderListUrl, TAG);
        // onFinish closes the loading dialog whether the request succeeds or fails.
        callbackHolder.callback = new BaseCallback() {
            @Override
            public void onFinish() {
                LoadingManager.dismiss();
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    if (jsonObject.optInt("code") == 200) {
                        // The list is cleared only on code 200, so any other code keeps the
                        // previous rows and shows the retry view below. The adapter was built on
                        // this same list object, which is why the loop below refills it in place.
                        rewards.clear();

                        JSONArray jsonArray = jsonObject.optJSONArray("content");
                        // A missing or empty "content" hides the list and shows the no-data view,
                        // but still falls through to refreshData so the adapter drops the old
                        // rows.
                        if (jsonArray == null || jsonArray.length() <= 0) {
                            recyclerView.setVisibility(View.GONE);
                            noneMode.showDataNoneMode();
                        } else {
                            recyclerView.setVisibility(View.VISIBLE);
                            noneMode.hindNoneMode();

                            // Every field is read with the org.json opt getters, so a missing key
                            // yields a default value instead of throwing and aborting the whole
                            // list.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                PointsRewardBean bean = new PointsRewardBean();
                                bean.setRewardId(jsonArray.optJSONObject(i).optInt("id"));
                                bean.setBalance(jsonArray.optJSONObject(i).optString("money"));
                                bean.setPayment(jsonArray.optJSONObject(i).optInt("lumpSum"));
                                bean.setTime(jsonArray.optJSONObject(i).optString("createTime"));
                                bean.setType(jsonArray.optJSONObject(i).optInt("type"));
                                bean.setState(jsonArray.optJSONObject(i).optInt("status"));

                                // Only the first goods entry fills the image, title, description,
                                // points and amount; an order with no goods keeps those bean
                                // fields unset.
                                JSONArray goodsArray = jsonArray.optJSONObject(i).optJSONArray("goodsDetailVOS");
                                if (goodsArray != null && goodsArray.length() > 0) {
                                    //取第一个商品的信息
                                    bean.setImage(goodsArray.optJSONObject(0).optString("picture"));
                                    bean.setTitle(goodsArray.optJSONObject(0).optString("name"));
                                    bean.setContent(goodsArray.optJSONObject(0).optString("description"));
                                    bean.setPoints(goodsArray.optJSONObject(0).optInt("value"));
                                    bean.setNum(goodsArray.optJSONObject(0).optInt("amount"));
                                }

                                rewards.add(bean);
                            }
                        }
                        // The return skips the retry view below, so only a non-200 code or a parse
                        // failure reaches it.
                        adapter.refreshData();
                        return;
                    }
                } catch (JSONException exception) {
                    // After logging, control falls through to the retry view, the same outcome as
                    // a non-200 code.
                    LogUtils.e(TAG, "JSONException: " + exception.getMessage());
                }
                // 隐藏列表-显示重试界面
                recyclerView.setVisibility(View.GONE);
                noneMode.showIntentNoneMode();
            }

            @Override
            public void onError(Response error) {
                super.onError(error);
                // Network failures also hide the list and show the retry view, whose click runs
                // loadRewards(true).
                recyclerView.setVisibility(View.GONE);
                noneMode.showIntentNoneMode();
            }
        };
    }

    //删除兑换奖品
    private void deleteReward(int rewardId) {
        // The delete request is sent only from the "删除" button; "取消" just closes the dialog.
        new XPopup.Builder(requireContext())
                .asCustom(new PopupCenterConfirmView(requireContext(), "提示", "确认要删除该商品吗？")
                        .addStartItemClickListener("取消", BasePopupView::dismiss)
                        .addEndItemClickListener("删除", new PopupCenterConfirmView.OnItemEndClickListener() {
                            @Override
                            public void onItemEndClick(PopupCenterConfirmView view) {
                                view.dismiss();
                                LoadingManager.show(requireContext(), null);

                                RequestHelper.CallbackHolder callbackHolder = new RequestHelper.CallbackHolder();
                                Map<String, Object> params = new HashMap<>();
                                params.put("orderId", rewardId);
                                RequestHelper.post(this, callbackHolder, params, ServerUrls.deleteIntegralOrderUrl, TAG);
                                callbackHolder.callback = new BaseCallback() {
                                    @Override
                                    public void onFinish() {
                                        LoadingManager.dismiss();
                                    }

                                    @Override
                                    public void onSuccess(String result) {
                                        try {
                                            JSONObject jsonObject = new JSONObject(result);
                                            // The list is not edited locally; the PointsMall event
                                            // makes onPointsEvent reload it from the server. A
                                            // non-200 code gives no feedback.
                                            if (jsonObject.optInt("code") == 200) {
                                                //发送积分更新事件
                                                EventBus.getDefault().post(new PointsEvent(PointsEvent.PointsMall));
                                            }
                                        } catch (JSONException exception) {
                                            LogUtils.e(TAG, "JSONException: " + exception.getMessage());
                                        }
                                    }
                                };
                            }
                        })
                )
                .show();
    }

    @Override
    public void onRewardClicked(View view, int bindingAdapterPosition, String balance, int rewardId, int type, int status) {
        // The action is chosen by which child view in the row was tapped, then by the row's type
        // and status.
        int viewId = view.getId();

        if (viewId == R.id.confirm_item_reward_points) {
            // 处理兑换点击
            if (type == 0) {
                // Only type 0 rows act on the confirm button: status 1 asks for confirmation and
                // then opens the order-confirm screen, and status 2 opens the withdrawal screen;
                // other statuses do nothing.
                if (status == 1) {
                    new XPopup.Builder(requireContext())
                            .asCustom(new PopupCenterConfirmView(requireContext(), "提示", "确认要兑换该商品吗？")
                                    .addStartItemClickListener("取消", BasePopupView::dismiss)
                                    .addEndItemClickListener("兑换", view1 -> {
                                        view1.dismiss();
                                        NavUtils.openPointsOrderConfirm(requireContext(), true, rewardId, -1);
                                    })
                            )
                            .show();
                } else if (status == 2) {
                    // The row's reward id and balance string are passed as extras named "rewardId"
                    // and "balance".
                    Intent intent = new Intent(requireContext(), DrawMoneyActivity.class);
                    intent.putExtra("rewardId", rewardId);
                    intent.putExtra("balance", balance);
                    startActivity(intent);
                }
            }
        } else if (viewId == R.id.delete_item_reward_points) {
            // 处理删除点击
            if (type == 2 || type == 3) {
                // The delete button works only for rows of type 2 or 3; other types ignore it.
                deleteReward(rewardId);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflation and argument reading happen here; view lookups wait for onViewCreated,
        // when rootView is set.
        rootView = inflater.inflate(R.layout.fragment_points_reward, container, false);

        // 获取传递的参数
        if (getArguments() != null) {
            // Defaults to 0, the "all" filter, when the key is absent.
            rewardType = getArguments().getInt(REWARD_PARAM, 0);
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // This order matters: loadRewards's callbacks touch noneMode, recyclerView and adapter,
        // which the two setup calls create.
        setupNoneMode();
        initRecyclerView();
        loadRewards(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPointsEvent(PointsEvent event) {
        // Other event types are ignored; a PointsMall event reloads quietly, with false so no
        // dialog covers the screen.
        if (event.getType() == PointsEvent.PointsMall) {
            loadRewards(false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration happens here so PointsEvent posts, including those from this fragment's own
        // deletes, reach onPointsEvent.
        registerEventBus();
    }
}
