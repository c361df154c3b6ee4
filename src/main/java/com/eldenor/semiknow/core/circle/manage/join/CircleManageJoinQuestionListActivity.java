/*
 * Shows the join questions of one circle in a list that a manager can expand, collapse, edit, add
 * to and delete from. onCreate reads circleId from the intent, builds the views and only then
 * loads the questions, so the adapter and buttons exist before the first response fills them. The
 * questions list belongs to this activity and is handed to the adapter, so each change is made to
 * the list first and then reported to the adapter. Adding and editing both open
 * CircleManageJoinQuestionEditActivity through one launcher, whose result can trigger a fresh
 * load. Deletion goes to the server first and then removes the matching row.
 */
package com.eldenor.semiknow.core.circle.manage.join;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Space;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.bean.CircleQuestionBean;
import com.eldenor.semiknow.utils.BaseUtils;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.view.NoItemAnimator;
import com.eldenor.semiknow.view.PopupCenterConfirmView;
import com.lxj.xpopup.core.BasePopupView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.adapter.CircleManageQuestionAdapter;
import androidx.activity.result.contract.ActivityResultContracts;
import app.dialog.LoadingManager;
import app.endpoints.ServerUrls;
import app.http.BaseCallback;
import app.http.RequestHelper;
import com.lxj.xpopup.XPopup;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CircleManageJoinQuestionListActivity extends BaseActivity implements View.OnClickListener, CircleManageQuestionAdapter.OnItemClickListener {

    /**
     * Circle being managed, read from the "circleId" extra with 0 when the extra is missing, and
     * sent as communityId in every request here.
     */
    private int circleId;

    /**
     * Expand-all and collapse-all buttons. Each handler here shows one and hides the other, and
     * collapse is the one shown while every row is open.
     */
    private AppCompatTextView openButton, closeButton;
    private CircleManageQuestionAdapter adapter;
    /**
     * Final list passed to the adapter. It is cleared and refilled in place, and the adapter is
     * then told to refresh.
     */
    private final List<CircleQuestionBean> questions = new ArrayList<>();

    /**
     * One launcher serves both the add and edit screens. It is registered in initViews during
     * onCreate, because the activity result API requires registration before the activity is
     * started.
     */
    private ActivityResultLauncher<Intent> launcher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_manage_join_question_list);

        edgeToEdge();

        circleId = getIntent().getIntExtra("circleId", 0);

        initViews();

        loadQuestions();
    }

    /**
     * Fetches all questions for the circle and rebuilds the list. A loading dialog is shown first
     * and dismissed in onFinish. Only a code of 200 replaces the list; any other code, or a body
     * that fails to parse, leaves the old rows in place, and the parse failure is only logged.
     */
    private void loadQuestions() {
        LoadingManager.show(this, null);

        RequestHelper.CallbackHolder callbackHolder = new RequestHelper.CallbackHolder();
        Map<String, Object> params = new HashMap<>();
        params.put("communityId", circleId);
        RequestHelper.post(this, callbackHolder, params, ServerUrls.managerChannelQuestionUrl, "CXC_CircleManageJoinQuestionList");
        // The callback is stored on the same holder that post received, which is how the response
        // reaches it.
        callbackHolder.callback = new BaseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optInt("code") == 200) {
                        questions.clear();

                        JSONArray jsonArray = jsonObject.optJSONArray("content");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Each item maps id to the question id, title to the question text
                                // and answers to its options; a missing or empty answers array
                                // gives a question with no answers.
                                CircleQuestionBean circleQuestionBean = new CircleQuestionBean();
                                circleQuestionBean.setId(jsonArray.optJSONObject(i).optInt("id"));
                                circleQuestionBean.setProblem(jsonArray.optJSONObject(i).optString("title"));

                                JSONArray jsonArray1 = jsonArray.optJSONObject(i).optJSONArray("answers");
                                List<CircleQuestionBean.Answer> answers = new ArrayList<>();
                                if (jsonArray1 != null && jsonArray1.length() > 0) {
                                    for (int j = 0; j < jsonArray1.length(); j++) {
                                        CircleQuestionBean.Answer answer = new CircleQuestionBean.Answer();
                                        answer.setContent(jsonArray1.optJSONObject(j).optString("text"));
                                        // The right field marks the correct option and becomes the
                                        // answer's select flag.
                                        answer.setSelect(jsonArray1.optJSONObject(j).optBoolean("right"));
                                        answers.add(answer);
                                    }
                                }
                                circleQuestionBean.setAnswers(answers);
                                // Every loaded question starts expanded, which is why the collapse
                                // button is the one shown after the refresh below.
                                circleQuestionBean.setOpen(true);
                                questions.add(circleQuestionBean);
                            }
                        }

                        adapter.refresh();

                        openButton.setVisibility(View.GONE);
                        closeButton.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    LogUtils.e("CXC_CircleManageJoinQuestionList", "JSONException: " + e.getMessage());
                }
            }

            @Override
            public void onFinish() {
                LoadingManager.dismiss();
            }
        };
    }

    private void initViews() {
        AppCompatImageView backView = findViewById(R.id.back_list_question_join_manage_circle);
        AppCompatTextView addButton = findViewById(R.id.add_list_question_join_manage_circle);

        openButton = findViewById(R.id.open_list_question_join_manage_circle);
        closeButton = findViewById(R.id.close_list_question_join_manage_circle);

        RecyclerView recyclerView = findViewById(R.id.recyclerView_list_question_join_manage_circle);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        adapter = new CircleManageQuestionAdapter(questions);
        recyclerView.setItemAnimator(new NoItemAnimator());
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);

        backView.setOnClickListener(this);
        addButton.setOnClickListener(this);
        openButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        // Reload the list when the edit screen reports a change
        launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            // Only result code 1 with an isRefresh extra of true reloads. RESULT_OK, which is -1,
            // or a missing extra leaves the list as it is.
            if (result.getResultCode() == 1 && result.getData() != null && result.getData().getBooleanExtra("isRefresh", false)) {
                loadQuestions();
            }
        });
    }

    @Override
    public void onItemClick(View view, int position, int id, boolean isOpen) {
        int viewId = view.getId();
        if (viewId == R.id.problemState_item_question_manage_circle || viewId == R.id.problemContent_item_question_manage_circle) {
            if (BaseUtils.isNotifyItem(questions, position)) {
                // The new state is the inverse of the isOpen the adapter reported, so a row shown
                // open collapses, and only that row is redrawn.
                questions.get(position).setOpen(!isOpen);
                adapter.updateItem(position);
            }
        } else if (viewId == R.id.problemDelete_item_question_manage_circle) {
            // The last remaining question cannot be deleted: while only one row exists, the delete
            // click does nothing.
            if (questions.size() == 1) {
                return;
            }

            new XPopup.Builder(this)
                    .asCustom(new PopupCenterConfirmView(this, "提示", "删除后无法恢复，确定要删除吗?")
                            .addStartItemClickListener("删除", v -> {
                                v.dismiss();
                                // The confirm button closes the dialog before the request starts;
                                // cancel only closes it.
                                deleteQuestion(id, position);
                            })
                            .addEndItemClickListener("取消", BasePopupView::dismiss)).show();
        } else if (viewId == R.id.answerBg1_item_question_manage_circle || viewId == R.id.answerBg2_item_question_manage_circle
                || viewId == R.id.answerBg3_item_question_manage_circle || viewId == R.id.answerBg4_item_question_manage_circle) {
            // The row at position must still carry the clicked id, so a list reloaded in the
            // meantime does not open the editor for a different question.
            if (BaseUtils.isNotifyItem(questions, position) && questions.get(position).getId() == id) {
                Intent intent = new Intent(this, CircleManageJoinQuestionEditActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("circleId", circleId);
                bundle.putBoolean("isAddQuestion", false);
                bundle.putInt("questionId", id);
                bundle.putString("problemContent", questions.get(position).getProblem());
                // The editor receives four answer texts and four right flags, so the question must
                // hold at least four answers. Indexes 0 to 3 map to the suffixes 1 to 4.
                bundle.putString("answerContent1", questions.get(position).getAnswers().get(0).getContent());
                bundle.putString("answerContent2", questions.get(position).getAnswers().get(1).getContent());
                bundle.putString("answerContent3", questions.get(position).getAnswers().get(2).getContent());
                bundle.putString("answerContent4", questions.get(position).getAnswers().get(3).getContent());
                bundle.putBoolean("answerState1", questions.get(position).getAnswers().get(0).isSelect());
                bundle.putBoolean("answerState2", questions.get(position).getAnswers().get(1).isSelect());
                bundle.putBoolean("answerState3", questions.get(position).getAnswers().get(2).isSelect());
                bundle.putBoolean("answerState4", questions.get(position).getAnswers().get(3).isSelect());
                intent.putExtras(bundle);
                launcher.launch(intent);
            }
        }
    }

    /**
     * Asks the server to delete one question of this circle, and removes it locally only after a
     * 200 code. The position argument is not used for the removal; the row is found again by id.
     */
    public final void deleteQuestion(int id, int position) {
        LoadingManager.show(this, null);

        RequestHelper.CallbackHolder callbackHolder = new RequestHelper.CallbackHolder();
        Map<String, Object> params = new HashMap<>();
        params.put("communityId", circleId);
        params.put("id", id);
        RequestHelper.post(this, callbackHolder, params, ServerUrls.managerChannelQuestionDelUrl, "CXC_CircleManageJoinQuestionList");
        callbackHolder.callback = new BaseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optInt("code") == 200) {
                        // Removal looks the row up by id, since a reload may have shifted the
                        // rows since the dialog opened.
                        int index = -1;
                        for (int i = 0; i < questions.size(); i++) {
                            if (questions.get(i).getId() == id) {
                                index = i;
                                break;
                            }
                        }
                        if (BaseUtils.isNotifyItem(questions, index)) {
                            questions.remove(index);
                            adapter.removeItem(index);

                            if (questions.isEmpty()) {
                                openButton.setVisibility(View.GONE);
                                closeButton.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.e("CXC_CircleManageJoinQuestionList", "JSONException: " + e.getMessage());
                }
            }

            @Override
            public void onFinish() {
                LoadingManager.dismiss();
            }
        };
    }

    public void edgeToEdge() {
        Space space = findViewById(R.id.space_list_question_join_manage_circle);
        applyInsetsWithAssist(R.id.edgeToEdge_list_question_join_manage_circle, space, false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_list_question_join_manage_circle) {
            finish();
        } else if (id == R.id.add_list_question_join_manage_circle) {
            Bundle bundle = new Bundle();
            bundle.putInt("circleId", circleId);
            // Adding sends only circleId and isAddQuestion set to true. Unlike the edit path in
            // onItemClick, no questionId or prefilled text is passed.
            bundle.putBoolean("isAddQuestion", true);

            Intent intent = new Intent(this, CircleManageJoinQuestionEditActivity.class);
            intent.putExtras(bundle);
            launcher.launch(intent);
        } else if (id == R.id.open_list_question_join_manage_circle) {
            // Both expand-all and collapse-all ignore clicks on an empty list and leave the
            // buttons unchanged.
            if (questions.isEmpty()) {
                return;
            }

            openButton.setVisibility(View.GONE);
            closeButton.setVisibility(View.VISIBLE);

            for (CircleQuestionBean question : questions) {
                // Every row's open flag is set first, and then a single refresh redraws the whole
                // list.
                question.setOpen(true);
            }
            adapter.refresh();
        } else if (id == R.id.close_list_question_join_manage_circle) {
            if (questions.isEmpty()) {
                return;
            }

            openButton.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.GONE);

            for (CircleQuestionBean question : questions) {
                question.setOpen(false);
            }
            adapter.refresh();
        }
    }
}
