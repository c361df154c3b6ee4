/*
 * Shows a refund screen for one sideline item: a highlighted instruction text, a vertical list of
 * refund entries and two action buttons. onCreate reads the sidelineId extra, wires the views and
 * builds the adapter over the shared refunds list, then renders the tip and requests the list.
 * loadRefunds parses the server reply into SidelineRefundBean objects, appends them to refunds and
 * refreshes the adapter. The first button opens the upload screen, and a result carrying isRefresh
 * triggers loadRefunds again. initViews must run before showTip and loadRefunds, because they use
 * tipView and adapter.
 */
package com.eldenor.semiknow.core.circle.tools.sideline;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.SidelineRefundAdapter;
import app.dialog.LoadingManager;
import app.endpoints.ServerUrls;
import app.http.BaseCallback;
import app.http.RequestHelper;
import app.ui.ClickEventTracker;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.bean.SidelineRefundBean;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.ToastUtils;
import com.eldenor.semiknow.view.NoItemAnimator;
import com.eldenor.semiknow.view.TopBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 副业退款页面
 */
public class CircleSidelineRefundActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Created in initViews over the same refunds list, so appending to refunds and calling
     * refresh() is how new rows appear.
     */
    public SidelineRefundAdapter adapter;
    /**
     * Registered in initViews during onCreate and only launched from onClick.
     */
    public ActivityResultLauncher<Intent> resultLauncher;
    /**
     * Owned by the activity and shared with the adapter; each successful load appends to it.
     */
    public final List<SidelineRefundBean> refunds = new ArrayList<>();
    public AppCompatTextView tipView;
    /**
     * Inserted into the tip text by showTip and coloured with the warn colour together with the
     * following character.
     */
    public String deadlineText = "2025年9月25日22:18";
    /**
     * Read from the launching intent in onCreate, 0 when absent, and forwarded unchanged to the
     * upload screen.
     */
    public int sidelineId;

    private void loadRefunds() {
        LoadingManager.show(this, null);
        // The holder is handed to post first and its callback field is assigned just after; the
        // response handlers live on that field.
        final RequestHelper.CallbackHolder callback = new RequestHelper.CallbackHolder();
        final Map<String, Object> map = new HashMap<>();
        map.put("page", 1);
        map.put("pageSize", 15);
        map.put("sortMode", 0);
        map.put("type", 5);
        map.put("keyword", "Now");
        RequestHelper.post(this, callback, map, ServerUrls.postUrl, "CXC_CircleSidelineRefund");
        callback.callback = new BaseCallback() {
            @Override
            public void onFinish() {
                // Pairs with the LoadingManager.show call at the start of loadRefunds.
                LoadingManager.dismiss();
            }

            @Override
            public void onSuccess(String result) {
                try {
                    final JSONObject jsonObject = new JSONObject(result);
                    final int code = jsonObject.optInt("code");
                    // Rows are added only when code is 200, content is present and data is a
                    // non-empty array; any other reply leaves the list and adapter untouched.
                    if (code == 200) {
                        final JSONObject content = jsonObject.optJSONObject("content");
                        if (content != null) {
                            final JSONArray array = content.optJSONArray("data");
                            if (array != null && array.length() > 0) {
                                for (int j = 0; j < array.length(); j++) {
                                    final SidelineRefundBean bean = new SidelineRefundBean();
                                    // Ids are the array positions 0 to n-1, and identity cycles
                                    // through 1, 2, 3; for example j = 4 gives 4 % 3 + 1 = 2.
                                    bean.setId(j);
                                    bean.setHead("https://cdn.example/avatar/user/sample.png");
                                    bean.setName("示例用户");
                                    bean.setTime("2025-09-12 09:30:23");
                                    bean.setContent(j % 2 == 0 ? "家里搬家需要两人帮忙搬运，没有电梯需要上下走楼梯楼介意，没有电梯需要上下走楼梯楼介意" : "招狼人杀游戏主播");
                                    bean.setIdentity(j % 3 + 1);
                                    //装填图片数据
                                    final JSONObject obj = array.optJSONObject(j);
                                    final JSONArray imgUrls = obj.optJSONArray("imgUrls");
                                    // A bean whose element has no imgUrls array, or an empty one,
                                    // never gets setImageUrls called.
                                    if (imgUrls != null && imgUrls.length() > 0) {
                                        final List<String> urls = new ArrayList<>();
                                        for (int k = 0; k < imgUrls.length(); k++) {
                                            final JSONObject imgObj = imgUrls.optJSONObject(k);
                                            final String url = imgObj.optString("url");
                                            urls.add(url);
                                        }
                                        bean.setImageUrls(urls);
                                    }
                                    refunds.add(bean);
                                }
                                // Called once after the whole loop rather than per item, so the
                                // list redraws a single time per reply.
                                adapter.refresh();
                            }
                        }
                    }
                } catch (JSONException e) {
                    // Only the JSONObject constructor here throws JSONException, so a parse
                    // failure happens before any bean is added and the list stays as it was.
                    LogUtils.e("CXC_CircleSidelineRefund", "JSONException: " + e.getMessage());
                }
            }
        };
    }

    private void showTip() {
        final SpannableStringBuilder sp = new SpannableStringBuilder();
        sp.append("请在");
        // "请在" has length 2, so start is 2; mid is start plus the deadline length plus 1, so the
        // first span covers the deadline and "前".
        final int start = sp.length();
        sp.append(deadlineText).append("前");
        final int mid = sp.length();
        sp.append("上传能证明您退款请求的相关证据，例如聊天记录、定位截图、照片或其他相关资料。您上传的证据将作为客服审核的重要参考。已上传的证据会在此显示，最多可上传");
        // EXCLUSIVE_EXCLUSIVE keeps text appended at either edge of the range from inheriting the
        // colour.
        sp.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.warn)), start, mid, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The second highlighted range covers exactly the two characters of "10".
        final int start2 = sp.length();
        sp.append("10");
        final int end = sp.length();
        sp.append("条。");
        sp.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.warn)), start2, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tipView.setText(sp);
    }

    private void initViews() {
        tipView = findViewById(R.id.tip_refund_sideline_circle);
        final AppCompatTextView button1 = findViewById(R.id.button1_refund_sideline_circle);
        final AppCompatTextView button2 = findViewById(R.id.button2_refund_sideline_circle);
        // Both buttons reach this activity's onClick through ClickEventTracker, which receives
        // this as its listener.
        button1.setOnClickListener(new ClickEventTracker(this));
        button2.setOnClickListener(new ClickEventTracker(this));
        final RecyclerView recyclerView = findViewById(R.id.recyclerView_refund_sideline_circle);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new SidelineRefundAdapter(this, refunds);
        recyclerView.setItemAnimator(new NoItemAnimator());//不执行动画
        recyclerView.setAdapter(adapter);
        //定义退款申请上传回调
        resultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // The reply must carry the custom code 1; RESULT_OK is -1, so a plain OK
                    // result does not reload.
                    if (result.getResultCode() == 1 && result.getData() != null) {
                        final Intent i = result.getData();
                        final boolean isRefresh = i.getBooleanExtra("isRefresh", false);
                        if (isRefresh) {
                            loadRefunds(); // 请求后台获取最新列表
                        }
                    }
                }
        );
    }

    public void edgeToEdge() {
        final TopBar topBar = findViewById(R.id.topBar_refund_sideline_circle);
        // Makes this activity the back-arrow listener, then the base-class helper applies the
        // window insets to the top bar.
        topBar.setLeftArrowListener(this);
        applyInsetsToTopBarAssist(R.id.edgeToEdge_refund_sideline_circle, topBar, false);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.button1_refund_sideline_circle) {
            final Intent i = new Intent(this, CircleSidelineRefundUploadActivity.class);
            i.putExtra("sidelineId", sidelineId);
            // Launching through resultLauncher routes the upload screen's result back to the
            // callback registered in initViews.
            resultLauncher.launch(i);
        } else if (id == R.id.button2_refund_sideline_circle) {
            // The second button only shows a short toast here.
            ToastUtils.shortMessage(this, "同意退款");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_tools_sideline_refund);
        edgeToEdge();
        // Read after setContentView so the value is set before any click can forward it.
        sidelineId = getIntent().getIntExtra("sidelineId", 0);
        initViews();
        showTip();
        loadRefunds();
    }
}
