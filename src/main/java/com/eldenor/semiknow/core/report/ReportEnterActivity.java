/*
 * Shows a list of report categories and routes a tap to the next step. Without an httpsJson extra
 * it fetches the types for type from reportTypeUrl; with one it parses that JSON list of
 * sub-types. Either way a -10 header row goes first and a -20 notice row last in subTypes, the
 * list the adapter shows. A tapped type with children is handed on as JSON through
 * NavUtils.openReport, a leaf opens ReportActivity with its reportId, and -20 and -30 open a web
 * page or add the user to the blacklist.
 */
package com.eldenor.semiknow.core.report;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.bean.ReportBean;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.ToastUtils;
import com.eldenor.semiknow.view.NoItemAnimator;
import com.eldenor.semiknow.view.TopBar;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.adapter.ReportEnterAdapter;
import app.dialog.LoadingManager;
import app.endpoints.ServerUrls;
import app.endpoints.UserSession;
import app.http.BaseCallback;
import app.http.RequestHelper;
import app.nav.NavUtils;

public class ReportEnterActivity extends BaseActivity implements ReportEnterAdapter.OnReportClickListener {

    private TopBar topBar;
    private ReportEnterAdapter adapter;

    /**
     * Id of the reported item, passed on to the next level and to ReportActivity as "id".
     */
    private String reportTargetId;
    /**
     * Owner of the reported item; sent by addToBlacklist and checked so the two-choice list is
     * offered only for someone other than the current user.
     */
    private String userId;
    /**
     * Title from the level above; it also picks the header text and, when equal to one fixed
     * string, the two-choice branch.
     */
    private String content;
    /**
     * JSON list of sub-types from the level above; empty means the types are fetched instead.
     */
    private String httpsJson;
    private int type;

    /**
     * Shared with ReportEnterAdapter; the -10 and -20 rows are added around the real types.
     */
    private final List<ReportBean.subType> subTypes = new ArrayList<>();
    private final Gson gson = new Gson();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_enter);
        // Runs before loadReportDetail because it assigns topBar, which loadReportDetail sets the
        // title on.
        edgeToEdge();

        Intent intent = getIntent();
        reportTargetId = intent.getStringExtra("id");
        userId = intent.getStringExtra("userId");
        type = intent.getIntExtra("type", 0);
        content = intent.getStringExtra("content");
        httpsJson = intent.getStringExtra("httpsJson");

        // The adapter must exist before loadReportDetail, whose JSON branch refreshes it at once.
        initRecyclerView();
        loadReportDetail();
    }

    private void loadReportDetail() {
        if (TextUtils.isEmpty(httpsJson)) {
            topBar.setTitleContent("举报详情");
            LoadingManager.show(this, null);
            RequestHelper.CallbackHolder callbackHolder = new RequestHelper.CallbackHolder();
            Map<String, Object> map = new HashMap<>();
            // The report type is sent under the key id.
            map.put("id", type);
            RequestHelper.post(this, callbackHolder, map, ServerUrls.reportTypeUrl, "CXC_ReportEnter");
            callbackHolder.callback = new BaseCallback() {
                @Override
                public void onSuccess(String json) {
                    if (!TextUtils.isEmpty(json)) {
                        try {
                            ReportBean reportBean = gson.fromJson(json, ReportBean.class);
                            if (reportBean != null) {
                                // With content present, the types are added and then a -10 header
                                // at index 0 and a -20 notice row at the end, e.g. 3 types give 5
                                // rows; a null content leaves the list empty.
                                if (reportBean.getContent() != null) {
                                    subTypes.addAll(reportBean.getContent());
                                    subTypes.add(0, new ReportBean.subType(-10, "请选择投诉类型", null));
                                    subTypes.add(new ReportBean.subType(-20, "投诉须知", null));
                                    adapter.refresh();
                                }
                            }
                        }  catch (Exception e) {
                            LogUtils.e("CXC_ReportEnter", "Exception: "+e.getMessage());
                        }
                    }
                }
                @Override
                public void onFinish() {
                    LoadingManager.dismiss();
                }
            };
        } else {
            if (!TextUtils.isEmpty(content)) {
                topBar.setTitleContent(content);
            }
            try {
                Type listType = new TypeToken<List<ReportBean.subType>>(){}.getType();
                List<ReportBean.subType> jsonList = gson.fromJson(httpsJson, listType);
                if (jsonList != null) {
                    subTypes.addAll(jsonList);
                    // The header text depends on whether a title came with the intent.
                    subTypes.add(0, new ReportBean.subType(-10, TextUtils.isEmpty(content) ? "您可以" : "请选择哪一类违法内容", null));
                    subTypes.add(new ReportBean.subType(-20, "投诉须知", null));
                    adapter.refresh();
                }

            } catch (Exception e) {
                LogUtils.e("CXC_ReportEnter", "Exception: "+e.getMessage());
            }
        }
    }

    private void initRecyclerView() {
        RecyclerView recyclerView = findViewById(R.id.recyclerView_enter_report);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this,RecyclerView.VERTICAL,false);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new ReportEnterAdapter(subTypes);
        recyclerView.setItemAnimator(new NoItemAnimator());
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
    }


    public void edgeToEdge() {
        topBar = findViewById(R.id.topBar_enter_report);
        topBar.setLeftArrowListener(this);
        applyInsetsToTopBarAssist(R.id.edgeToEdge_enter_report, topBar, false);
    }

    @Override
    public void onItemClick(View view, int position, String content, int reportId, List<ReportBean.subType> subType) {
        // The -10 header row does nothing when tapped.
        if (reportId == -10) return;
        /*条款规则*/
        if (reportId == -20) {
            NavUtils.openWebGeneric(this, 9, -1);
            return;
        }
        /*拉黑*/
        if (reportId == -30) {
            addToBlacklist();
            return;
        }


        // A type with children goes one level deeper, its children passed as JSON and its text as
        // the title.
        if (subType != null && !subType.isEmpty()) {
            NavUtils.openReport(this, reportTargetId, userId, content, gson.toJson(subType), type);
        } else if (TextUtils.equals(this.content, "不当言论（暂时屏蔽此功能）") && !TextUtils.isEmpty(userId)
                && !TextUtils.equals(userId, UserSession.userId)) {
            /*a.提交审核  b.拉黑*/
            List<ReportBean.subType> subTypes = new ArrayList<>();
            // The first option carries the tapped reportId with no children; the second carries
            // -30, which onItemClick routes to addToBlacklist.
            ReportBean.subType subType1 = new ReportBean.subType(reportId, "提交给云木团队审核", null);
            ReportBean.subType subType2 = new ReportBean.subType(-30, "将此账号拉入黑名单（双方不能收发消息及看不到双方动态、主页）", null);
            subTypes.add(subType1);
            subTypes.add(subType2);
            NavUtils.openReport(this, reportTargetId, userId, null, gson.toJson(subTypes), type);
        } else {
            // A leaf opens the form; type, id and reportId are the extras ReportActivity reads in
            // onCreate.
            Intent intent = new Intent(ReportEnterActivity.this, ReportActivity.class);
            intent.putExtra("type",type);
            intent.putExtra("id",reportTargetId);
            intent.putExtra("reportId",reportId);
            startActivity(intent);
        }
    }

    /**
     * Posts the reported user's id to blacklistAddUrl; onSuccess shows the toast without reading
     * the response body.
     */
    private void addToBlacklist() {
        RequestHelper.CallbackHolder callbackHolder = new RequestHelper.CallbackHolder();
        Map<String, Object> map = new HashMap<>();
        map.put("toUserId", userId);
        RequestHelper.post(this, callbackHolder, map, ServerUrls.blacklistAddUrl, "CXC_ReportEnter");
        callbackHolder.callback = new BaseCallback() {
            @Override
            public void onFinish() {}

            @Override
            public void onSuccess(String json) {
                ToastUtils.shortMessage(ReportEnterActivity.this, "已加入黑名单", true);
            }
        };
    }
}
