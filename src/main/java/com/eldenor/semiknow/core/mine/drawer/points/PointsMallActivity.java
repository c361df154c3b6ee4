/*
 * Shows the user's points balance, a scrolling marquee of other users' exchanges, a three-column
 * grid of time-limited goods and a two-column staggered grid of regular goods, and lets the user
 * redeem an item through a quantity popup. onCreate builds the views and then starts four separate
 * POST requests, whose callbacks fill the shared fields and lists. The balance and the marquee
 * reach the screen through handler messages 0 and 1, while the two goods lists refresh their
 * adapters directly. Redeeming either opens an order-confirm screen (type 0) or calls an exchange
 * endpoint (types 1 and 2). A successful exchange posts a PointsEvent, which this activity
 * receives once onStart has registered it and answers by reloading all four sections.
 */
package com.eldenor.semiknow.core.mine.drawer.points;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.bean.PointsMallBean;
import com.eldenor.semiknow.event.PointsEvent;
import com.eldenor.semiknow.utils.BaseUtils;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.ToastUtils;
import com.eldenor.semiknow.utils.WindowUtils;
import com.eldenor.semiknow.view.BubbleMarqueeView;
import com.eldenor.semiknow.view.NoItemAnimator;
import com.eldenor.semiknow.view.TopBar;

import com.lxj.xpopup.core.CenterPopupView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import app.adapter.BottomMallAdapter;
import app.adapter.TopMallAdapter;
import androidx.core.content.ContextCompat;
import app.dialog.LoadingManager;
import app.endpoints.ServerUrls;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import app.http.BaseCallback;
import app.http.RequestHelper;
import app.nav.NavUtils;
import com.lxj.xpopup.XPopup;
import app.ui.ClickEventTracker;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the two header views and for both goods adapters, so every
 * tap on this screen is routed back into the methods below.
 */
public class PointsMallActivity extends BaseActivity implements View.OnClickListener,
        TopMallAdapter.OnTopMallClickListener, BottomMallAdapter.OnBottomMallClickListener {
    /**
     * Balance as last reported by the server; stays 0 until the first successful response and is
     * only shown once handleMessage case 0 runs.
     */
    private int points = 0;
    private AppCompatTextView pointsText;//积分数量
    private BubbleMarqueeView marqueeView;//兑换信息
    /**
     * Styled marquee lines, rebuilt by loadExchangeRecords and handed whole to the marquee view in
     * handleMessage case 1.
     */
    private final List<SpannableStringBuilder> exchangeRecords = new ArrayList<>();
    private LinearLayout timesTaskContainer;//限时任务
    /**
     * The same list instance is given to TopMallAdapter and read by showExchangeDialog, so the
     * loaders clear and refill it in place rather than replacing it; being final keeps the
     * adapter's reference valid.
     */
    private final List<PointsMallBean> topItems = new ArrayList<>();
    private TopMallAdapter topAdapter;//顶部适配器
    /**
     * Shared with BottomMallAdapter in the same way as topItems.
     */
    private final List<PointsMallBean> bottomItems = new ArrayList<>();
    private BottomMallAdapter bottomAdapter;//底部适配器

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_points_mall);
        WindowUtils.setLightStatusBars(this, false);
        edgeToEdge();
        // initViews has to run before the loaders, because their callbacks write into pointsText,
        // timesTaskContainer and both adapters. Only the balance request passes true and shows the
        // loading dialog, and its onFinish is what closes it.
        initViews();
        loadPoints(true);
        loadExchangeRecords();
        loadTopItems();
        loadBottomItems();
    }

    public void edgeToEdge() {
        TopBar topBar = findViewById(R.id.topBar_mall_points);
        topBar.setLeftArrowListener(this);

        applyInsetsToTopBarAssist(R.id.edgeToEdge_mall_points, topBar, false);
    }

    private void initViews() {
        LinearLayout gift = findViewById(R.id.gift_mall_points);
        pointsText = findViewById(R.id.points_mall_points);
        marqueeView = findViewById(R.id.marqueeView_mall_points);
        timesTaskContainer = findViewById(R.id.timesTaskContainer_mall_points);

        RecyclerView recyclerviewTop = findViewById(R.id.recyclerviewTop_mall_points);
        // Three equal columns scrolling vertically for the time-limited goods.
        recyclerviewTop.setLayoutManager(new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false));
        topAdapter = new TopMallAdapter(this, topItems);
        recyclerviewTop.setItemAnimator(new NoItemAnimator());
        recyclerviewTop.setAdapter(topAdapter);
        topAdapter.setOnItemClickListener(this);

        RecyclerView recyclerviewBottom = findViewById(R.id.recyclerviewBottom_mall_points);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        // With GAP_HANDLING_NONE the staggered grid does not move items to close gaps that appear
        // while scrolling, so cells keep their positions.
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        recyclerviewBottom.setLayoutManager(layoutManager);
        bottomAdapter = new BottomMallAdapter(this, bottomItems);
        recyclerviewBottom.setItemAnimator(new NoItemAnimator());
        recyclerviewBottom.setAdapter(bottomAdapter);
        bottomAdapter.setOnItemClickListener(this);

        gift.setOnClickListener(this);
        pointsText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any view id other than these two falls through with no action.
        int id = v.getId();
        if (id == R.id.gift_mall_points) {//我的礼品
            NavUtils.openActivity(this, PointsRewardActivity.class);
        } else if (id == R.id.points_mall_points) {//我的积分
            NavUtils.openActivity(this, PointsHistoryActivity.class);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Message 0 is posted by loadPoints after it stores the balance, and message 1 by
        // loadExchangeRecords after it rebuilds the records; other values are ignored.
        switch (msg.what) {
            case 0:
                pointsText.setText(String.valueOf(points));
                break;
            case 1:
                marqueeView.setTexts(exchangeRecords);
                break;
        }
        return false;
    }

    @Override
    public void onTopMallClick(View view, int position, int mallId, int type) {
        // Only the item's exchange button opens the popup. A tap elsewhere on the item opens a web
        // page for type 0 goods only, so a body tap on type 1 or 2 goods does nothing.
        if (view.getId() == R.id.button1_item_top_mall_points) {
            showExchangeDialog(type, mallId, topItems, position);
        } else {
            if (type == 0) {
                NavUtils.openWebGeneric(this, 10, mallId);
            }
        }
    }

    @Override
    public void onMallClick(View view, int position, int mallId, int type) {
        // Same behaviour as onTopMallClick, applied to the bottom list; the two handlers should be
        // changed together.
        if (view.getId() == R.id.button1_item_bottom_mall_points) {
            showExchangeDialog(type, mallId, bottomItems, position);
        } else {
            if (type == 0) {
                NavUtils.openWebGeneric(this, 10, mallId);
            }
        }
    }

    private void showExchangeDialog(final int type, final int mallId, final List<PointsMallBean> list,
                                    final int position) {
        // The dialog opens only when isNotifyItem holds and the row at position still carries the
        // clicked mallId. The lists are cleared and refilled by the load callbacks, so a stale
        // position whose id no longer matches does nothing instead of offering a different
        // product.
        if (BaseUtils.isNotifyItem(list, position) && list.get(position).getMallId() == mallId) {
            new XPopup.Builder(this).asCustom(new CenterPopupView(this) {
                @Override
                public int getImplLayoutId() {
                    return R.layout.pop_points_mall;
                }

                @Override
                public void onCreate() {
                    super.onCreate();
                    ConstraintLayout container = findViewById(R.id.container_mall_points_pop);
                    View quit = findViewById(R.id.quit_mall_points_pop);
                    View tip = findViewById(R.id.tip_mall_points_pop);
                    View icon = findViewById(R.id.icon_mall_points_pop);
                    AppCompatTextView name = findViewById(R.id.name_mall_points_pop);
                    AppCompatTextView warn1 = findViewById(R.id.warn1_mall_points_pop);
                    AppCompatTextView warn2 = findViewById(R.id.warn2_mall_points_pop);
                    AppCompatTextView count = findViewById(R.id.count_mall_points_pop);
                    View add = findViewById(R.id.add_mall_points_pop);
                    View minus = findViewById(R.id.minus_mall_points_pop);
                    // Inside the popup, points names this text view, which shadows the activity's
                    // balance field of the same name.
                    AppCompatTextView points = findViewById(R.id.points_mall_points_pop);
                    AppCompatButton confirm = findViewById(R.id.confirm_mall_points_pop);

                    // The item is read again when the popup is built, using the same position that
                    // the guard above checked at click time.
                    PointsMallBean item = list.get(position);

                    name.setText(item.getContent());
                    points.setText(String.format(Locale.getDefault(), "需要%d积分兑换",
                            item.getPoints()));
                    // The per-user limit picks the quantity cap. -1 means no per-user cap: both
                    // warnings are hidden and stock becomes the cap. 0 dims and disables the
                    // confirm button and makes the cap 0. Any other value is the cap itself, shown
                    // in both warnings; for example, a limit of 3 reads "限购3份".
                    int maxQuantity;
                    if (item.getPurchaseQuantityLimit() == -1) {
                        warn1.setVisibility(GONE);
                        warn2.setVisibility(GONE);
                        maxQuantity = item.getStock();
                    } else if (item.getPurchaseQuantityLimit() == 0) {
                        confirm.setAlpha(0.5F);
                        confirm.setEnabled(false);
                        maxQuantity = item.getPurchaseQuantityLimit();
                    } else {
                        maxQuantity = item.getPurchaseQuantityLimit();
                    }
                    final int limit = maxQuantity;
                    // AtomicInteger works as a mutable counter that the lambdas below can capture,
                    // since they may only use effectively final locals. It starts at 1 even when
                    // the cap is 0.
                    AtomicInteger quantity = new AtomicInteger(1);
                    warn1.setText(String.format(Locale.getDefault(), "限购%d份",
                            maxQuantity));
                    warn2.setText(String.format(Locale.getDefault(), "限购%d份",
                            maxQuantity));
                    count.setText(String.valueOf(quantity.get()));

                    // Sets the starting button state. With a cap of 0 or 1, quantity 1 already
                    // reaches the cap and is already the floor, so both add and minus start
                    // disabled; with a cap of 3 only minus is disabled.
                    updateQuantityButtons(add, minus, quantity, maxQuantity);

                    // Type picks the popup theme. Type 0 uses the first set of drawables and hides
                    // the icon. Types 1 and 2 share the second set and differ only in the icon
                    // drawable. Any other type keeps the layout's defaults.
                    switch (type) {
                        case 0:
                            container.setBackgroundResource(R.drawable.generic_pop_bg_center);
                            tip.setBackgroundResource(R.drawable.png_pop_points_mall_tip1);
                            warn1.setBackgroundResource(R.drawable.shape_pop_points_mall_warn1);
                            warn2.setBackgroundResource(R.drawable.shape_pop_points_mall_warn1);
                            count.setTextColor(ContextCompat.getColor(PointsMallActivity.this, R.color.pop_points_mall_num1));
                            add.setBackgroundResource(R.drawable.png_pop_points_mall_add1);
                            minus.setBackgroundResource(R.drawable.png_pop_points_mall_minus1);
                            confirm.setBackgroundResource(R.drawable.button_pop_points_mall1);
                            icon.setVisibility(GONE);
                            break;
                        case 1:
                            container.setBackgroundResource(R.drawable.generic_pop_bg_center2);
                            tip.setBackgroundResource(R.drawable.png_pop_points_mall_tip2);
                            warn1.setBackgroundResource(R.drawable.shape_pop_points_mall_warn2);
                            warn2.setBackgroundResource(R.drawable.shape_pop_points_mall_warn2);
                            count.setTextColor(ContextCompat.getColor(PointsMallActivity.this, R.color.pop_points_mall_num2));
                            add.setBackgroundResource(R.drawable.png_pop_points_mall_add2);
                            minus.setBackgroundResource(R.drawable.png_pop_points_mall_minus2);
                            confirm.setBackgroundResource(R.drawable.button_pop_points_mall2);
                            icon.setVisibility(VISIBLE);
                            icon.setBackgroundResource(R.drawable.png_pop_points_mall_icon_signin);
                            break;
                        case 2:
                            container.setBackgroundResource(R.drawable.generic_pop_bg_center2);
                            tip.setBackgroundResource(R.drawable.png_pop_points_mall_tip2);
                            warn1.setBackgroundResource(R.drawable.shape_pop_points_mall_warn2);
                            warn2.setBackgroundResource(R.drawable.shape_pop_points_mall_warn2);
                            count.setTextColor(ContextCompat.getColor(PointsMallActivity.this, R.color.pop_points_mall_num2));
                            add.setBackgroundResource(R.drawable.png_pop_points_mall_add2);
                            minus.setBackgroundResource(R.drawable.png_pop_points_mall_minus2);
                            confirm.setBackgroundResource(R.drawable.button_pop_points_mall2);
                            icon.setVisibility(VISIBLE);
                            icon.setBackgroundResource(R.drawable.png_pop_points_mall_icon_red_packet);
                            break;
                    }

                    quit.setOnClickListener(v -> dismiss());
                    // Adding stops at the cap, and the price text is multiplied by the quantity.
                    // With 50 points per item and a cap of 3, two taps show 100 and then 150,
                    // after which add is disabled.
                    add.setOnClickListener(v -> {
                        if (quantity.get() < limit) {
                            quantity.incrementAndGet();
                            count.setText(String.valueOf(quantity.get()));
                            points.setText(String.format(Locale.getDefault(), "需要%d积分兑换",
                                    item.getPoints() * quantity.get()));
                            updateQuantityButtons(add, minus, quantity, limit);
                        }
                    });
                    // Removing stops at 1, so the quantity never drops below one unit.
                    minus.setOnClickListener(v -> {
                        if (quantity.get() > 1) {
                            quantity.decrementAndGet();
                            count.setText(String.valueOf(quantity.get()));
                            points.setText(String.format(Locale.getDefault(), "需要%d积分兑换",
                                    item.getPoints() * quantity.get()));
                            updateQuantityButtons(add, minus, quantity, limit);
                        }
                    });
                    // Type 0 hands the id and the chosen quantity to the order-confirm screen.
                    // Types 1 and 2 call exchange directly. Each branch then closes the popup; an
                    // unknown type only closes it.
                    confirm.setOnClickListener(new ClickEventTracker(v -> {
                        switch (type) {
                            case 0:
                                NavUtils.openPointsOrderConfirm(PointsMallActivity.this, false, mallId, quantity.get());
                                break;
                            case 1:
                            case 2:
                                exchange(type, mallId, quantity.get());
                                break;
                        }
                        dismiss();
                    }));
                }
            }).show();
        }
    }

    /**
     * Each button is dimmed to 0.4 alpha and disabled on its own test, so both can be disabled at
     * once when the cap is 1 or less. Both are restored to full alpha when the quantity lies
     * strictly between 1 and the cap.
     */
    private void updateQuantityButtons(View add, View minus, AtomicInteger quantity, int limit) {
        if (quantity.get() >= limit) {
            add.setAlpha(0.4F);
            add.setEnabled(false);
        } else {
            add.setAlpha(1F);
            add.setEnabled(true);
        }
        if (quantity.get() <= 1) {
            minus.setAlpha(0.4F);
            minus.setEnabled(false);
        } else {
            minus.setAlpha(1F);
            minus.setEnabled(true);
        }
    }

    /**
     * Runs on the main thread. It reloads everything, but loadPoints gets false so no new loading
     * dialog opens. loadPoints' onFinish still calls LoadingManager.dismiss, and that closes the
     * dialog exchange left open after a successful redemption.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPointsEvent(PointsEvent event) {
        if (event.getType() == PointsEvent.PointsMall) {
            loadPoints(false);
            loadExchangeRecords();
            loadTopItems();
            loadBottomItems();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Events reach onPointsEvent only after this registration, so a PointsEvent posted before
        // onStart is not handled here.
        registerEventBus();
    }

    /**
     * Requests the current balance. Only a code of 200 updates the field and posts message 0; any
     * other code leaves the old balance on screen. onFinish dismisses the loading dialog whatever
     * needLoading was, which the exchange flow relies on.
     */
    private void loadPoints(final boolean needLoading) {
        if (needLoading) {
            LoadingManager.show(this, null);
        }
        RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
        RequestHelper.post(this, holder, new HashMap<>(), ServerUrls.getIntegralUrl,
                "CXC_PointsMall");
        holder.callback = new BaseCallback() {
            @Override
            public void onSuccess(String responseText) {
                try {
                    final JSONObject object = new JSONObject(responseText);
                    final int code = object.optInt("code");
                    if (code == 200) {
                        // optInt returns 0 when content is missing or not numeric, so a malformed
                        // 200 response shows a balance of 0.
                        points = object.optInt("content");
                        handler.sendEmptyMessage(0);
                    }
                } catch (JSONException e) {
                    LogUtils.e("CXC_PointsMall", "JSONException: " + e.getMessage());
                }
            }

            @Override
            public void onFinish() {
                LoadingManager.dismiss();
            }
        };
    }

    /**
     * Rebuilds the marquee from the server's recent exchanges. Old records are cleared only when
     * the new array has entries, so an empty or missing content keeps the previous marquee
     * running.
     */
    private void loadExchangeRecords() {
        RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
        RequestHelper.post(this, holder, new HashMap<>(), ServerUrls.getExchangeBarrageUrl,
                "CXC_PointsMall");
        holder.callback = new BaseCallback() {
            @Override
            public void onSuccess(String responseText) {
                try {
                    final JSONObject object = new JSONObject(responseText);
                    final int code = object.optInt("code");
                    if (code == 200) {
                        final JSONArray array = object.optJSONArray("content");
                        if (array != null && array.length() > 0) {
                            exchangeRecords.clear();
                            for (int i = 0; i < array.length(); i++) {
                                final String username = array.optJSONObject(i).
                                        optString("username");
                                final String productName = array.optJSONObject(i).
                                        optString("productName");
                                final int amount = array.optJSONObject(i).
                                        optInt("amount", 0);

                                // Each line is two spans appended in order. A user "A" exchanging
                                // 2 of "Card" gives "A 兑换了 " in white, followed by "Card*2" in
                                // pale yellow.
                                final SpannableStringBuilder builder = new SpannableStringBuilder();
                                final String str1 = username + " 兑换了 ";
                                final String str2 = productName + "*" + amount;
                                final SpannableString span1 = new SpannableString(str1);
                                final int color1 = Color.parseColor("#FFFFFF");
                                span1.setSpan(new ForegroundColorSpan(color1), 0, str1.length(),
                                        SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                                builder.append(span1);
                                final SpannableString span2 = new SpannableString(str2);
                                final int color2 = Color.parseColor("#FFF7BD");
                                span2.setSpan(new ForegroundColorSpan(color2), 0, str2.length(),
                                        SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                                builder.append(span2);
                                exchangeRecords.add(builder);
                            }
                            // Posted once after the whole list is built, so the marquee receives
                            // the full set in one call.
                            handler.sendEmptyMessage(1);
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.e("CXC_PointsMall", "JSONException: " + e.getMessage());
                }
            }

            @Override
            public void onFinish() {

            }
        };
    }

    /**
     * Loads the time-limited goods into topItems. Their parsed fields drive both the grid and the
     * popup's cap and theme.
     */
    private void loadTopItems() {
        RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
        RequestHelper.post(this, holder, new HashMap<>(), ServerUrls.timeLimitGoodsUrl,
                "CXC_PointsMall");
        holder.callback = new BaseCallback() {
            @Override
            public void onSuccess(String responseText) {
                try {
                    final JSONObject object = new JSONObject(responseText);
                    final int code = object.optInt("code");
                    if (code == 200) {
                        // Cleared on any 200 response before the array check, so an empty or
                        // missing content empties the grid instead of keeping stale items.
                        topItems.clear();
                        final JSONArray array = object.optJSONArray("content");
                        if (array != null && array.length() > 0) {
                            // The time-limited section is shown only while it has goods and is
                            // hidden again when a reload returns none.
                            timesTaskContainer.setVisibility(View.VISIBLE);
                            for (int i = 0; i < array.length(); i++) {
                                final PointsMallBean bean = new PointsMallBean();
                                bean.setMallId(array.optJSONObject(i).optInt("id"));
                                bean.setImage(array.optJSONObject(i).optString("picture"));
                                bean.setContent(array.optJSONObject(i).optString("name"));
                                bean.setPoints(array.optJSONObject(i).optInt("value"));
                                bean.setStock(array.optJSONObject(i).optInt("stock"));
                                bean.setPurchaseQuantityLimit(array.optJSONObject(i).
                                        optInt("purchaseQuantityLimit"));
                                // type decides the popup theme, whether a body tap opens the web
                                // page, and which exchange path confirm takes.
                                bean.setType(array.optJSONObject(i).optInt("type"));
                                topItems.add(bean);
                            }
                        } else {
                            timesTaskContainer.setVisibility(View.GONE);
                        }
                        // Called after both branches, so an emptied list is redrawn as empty as
                        // well.
                        topAdapter.refresh();
                    }
                } catch (JSONException e) {
                    LogUtils.e("CXC_PointsMall", "JSONException: " + e.getMessage());
                }
            }

            @Override
            public void onFinish() {

            }
        };
    }

    /**
     * Parses the regular goods exactly like loadTopItems. No section is hidden when the list comes
     * back empty; the grid just has no cells.
     */
    private void loadBottomItems() {
        RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
        RequestHelper.post(this, holder, new HashMap<>(), ServerUrls.notTimeLimitGoodsUrl,
                "CXC_PointsMall");
        holder.callback = new BaseCallback() {
            @Override
            public void onSuccess(String responseText) {
                try {
                    final JSONObject object = new JSONObject(responseText);
                    final int code = object.optInt("code");
                    if (code == 200) {
                        // Cleared only on a 200 response; any other code keeps the current items.
                        bottomItems.clear();
                        final JSONArray array = object.optJSONArray("content");
                        if (array != null && array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                final PointsMallBean bean = new PointsMallBean();
                                bean.setMallId(array.optJSONObject(i).optInt("id"));
                                bean.setImage(array.optJSONObject(i).optString("picture"));
                                bean.setContent(array.optJSONObject(i).optString("name"));
                                bean.setPoints(array.optJSONObject(i).optInt("value"));
                                bean.setStock(array.optJSONObject(i).optInt("stock"));
                                bean.setPurchaseQuantityLimit(array.optJSONObject(i).
                                        optInt("purchaseQuantityLimit"));
                                bean.setType(array.optJSONObject(i).optInt("type"));
                                bottomItems.add(bean);
                            }
                        }
                        bottomAdapter.refresh();
                    }
                } catch (JSONException e) {
                    LogUtils.e("CXC_PointsMall", "JSONException: " + e.getMessage());
                }
            }

            @Override
            public void onFinish() {

            }
        };
    }

    /**
     * Redeems type 1 or 2 goods directly. It shows the loading dialog, sends goodsId and amount,
     * and picks the endpoint by type. Any other type builds the callback but starts no request.
     */
    private void exchange(int type, final int goodsId, final int amount) {
        LoadingManager.show(this, null);
        RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
        Map<String, Object> params = new HashMap<>();
        params.put("goodsId", goodsId);
        params.put("amount", amount);
        switch (type) {
            case 1:
                RequestHelper.post(this, holder, params, ServerUrls.exchangeSupplementaryVisaCardUrl,
                        "CXC_PointsMall");
                break;
            case 2:
                RequestHelper.post(this, holder, params, ServerUrls.exchangeCashUrl,
                        "CXC_PointsMall");
                break;
        }
        holder.callback = new BaseCallback() {
            // Records whether onSuccess ran, so onFinish can tell whether the loading dialog is
            // still its job to close.
            private boolean responded;

            @Override
            public void onSuccess(String responseText) {
                responded = true;
                try {
                    final JSONObject object = new JSONObject(responseText);
                    final int code = object.optInt("code");
                    final String message = object.optString("message");
                    // On success the loading dialog is left open. The posted PointsEvent starts
                    // the reload, and loadPoints' onFinish closes the dialog. A non-200 code shows
                    // the server's message and closes the dialog here.
                    if (code == 200) {
                        ToastUtils.shortMessage(PointsMallActivity.this,
                                "兑换成功", true);
                        EventBus.getDefault().post(new PointsEvent(PointsEvent.PointsMall));
                    } else {
                        ToastUtils.shortMessage(PointsMallActivity.this, message,
                                false);
                        LoadingManager.dismiss();
                    }
                } catch (JSONException e) {
                    // A response that is not valid JSON is logged and closes the dialog, since no
                    // reload will follow.
                    LogUtils.e("CXC_PointsMall", "JSONException: " + e.getMessage());
                    LoadingManager.dismiss();
                }
            }

            @Override
            public void onFinish() {
                // Closes the dialog only when no response reached onSuccess. Otherwise onSuccess
                // has already closed it or passed that task to the reload chain.
                if (!responded) {
                    LoadingManager.dismiss();
                }
            }
        };
    }
}
