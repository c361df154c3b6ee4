/*
 * Runs a timed quiz for joining a circle. It fetches the questions and a duration for circleId,
 * lets the user toggle answers page by page, shows a numbered overview for review, and submits the
 * selected answer texts for checking. The questions and questionNums lists are filled together in
 * loadQuestions and stay aligned by index. showReviewMode copies each question's
 * any-answer-selected state into its NumBean before the overview appears. Navigation listeners and
 * the countdown start only from handleMessage, after the questions arrive. When the timer ends,
 * finished turns true and later interactions are diverted to the time-up dialog, whose only button
 * submits.
 */
package com.eldenor.semiknow.core.circle.verify;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Space;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.viewpager2.widget.ViewPager2;

import app.adapter.CircleQuestionAdapter;
import app.adapter.QuestionNumAdapter;
import app.dialog.LoadingManager;
import app.endpoints.ServerUrls;
import app.http.BaseCallback;
import app.http.RequestHelper;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.bean.CircleQuestionBean;
import com.eldenor.semiknow.bean.NumBean;
import com.eldenor.semiknow.utils.BaseUtils;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.SafeCallbackCountDownTimer;
import com.eldenor.semiknow.utils.WindowUtils;
import com.eldenor.semiknow.view.PopupCenterConfirmView;
import com.lxj.xpopup.core.BasePopupView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.lxj.xpopup.XPopup;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 圈子验证答题页面
 */
public class CircleVerifyQuestionActivity extends BaseActivity implements View.OnClickListener, CircleQuestionAdapter.OnAnswerClickListener, QuestionNumAdapter.OnNumClickListener, SafeCallbackCountDownTimer.OnTickListener, SafeCallbackCountDownTimer.OnFinishListener {

    // ----------------- UI 对象 -----------------
    public AppCompatTextView timeView;
    /**
     * One page per question, backed by questionAdapter over the shared questions list.
     */
    public ViewPager2 viewPager;
    public CircleQuestionAdapter questionAdapter;
    /**
     * Step backward and forward through pages. On the last question the forward button opens the
     * overview instead of moving.
     */
    public AppCompatTextView prevButton, nextButton;
    /**
     * The numbered overview grid, shown in place of the pager in review mode.
     */
    public ConstraintLayout questionListLayout;
    public QuestionNumAdapter questionNumAdapter;
    /**
     * Visible only in review mode: one returns to the pager, the other starts submission.
     */
    public AppCompatTextView backToQuestionsButton, submitButton;

    // ----------------- 数据列表 -----------------
    public final List<CircleQuestionBean> questions = new ArrayList<>();
    /**
     * One entry per question, numbered from 1. Its complete flag is refreshed only by
     * showReviewMode(true), not when an answer is toggled.
     */
    public final List<NumBean> questionNums = new ArrayList<>();

    // ----------------- 其他对象 -----------------
    public SafeCallbackCountDownTimer countDownTimer;

    // ----------------- 状态变量 -----------------
    public int circleId;
    /**
     * Value from the server, passed straight to countDownTimer.reset. It is 0 when content omits
     * it.
     */
    public int duration;

    /**
     * Set once by the timer's finish callback and never cleared. After that, answer, overview and
     * submit taps only reopen the time-up dialog.
     */
    public boolean finished = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_verify_question);
        WindowUtils.setLightStatusBars(this, false);

        edgeToEdge();
        // A missing extra leaves the id at 0, which is then sent as communityId.
        circleId = getIntent().getIntExtra("circleId", 0);
        // The timer exists before any response can call reset. Views, pager and grid are bound
        // before loadQuestions fills the lists their adapters read.
        initCountDownTimer();
        initViews();
        initPager();
        initQuestionList();
        loadQuestions();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Tears the timer down with the activity. The null check only matters if onCreate never
        // reached initCountDownTimer.
        if (countDownTimer != null) {
            countDownTimer.destroy();
        }
    }

    private void initCountDownTimer() {
        countDownTimer = new SafeCallbackCountDownTimer();
        // The activity itself receives both the tick updates and the final finish call.
        countDownTimer.setOnTickListener(this);
        countDownTimer.setOnFinishListener(this);
    }

    /**
     * Shows the loading dialog and posts the circle id as communityId. On a 200 response it parses
     * each question's id, title and answer texts into beans with nothing selected. onFinish closes
     * the loading dialog whatever the outcome.
     */
    private void loadQuestions() {
        LoadingManager.show(this, null);
        RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
        Map<String, Object> params = new HashMap<>();
        params.put("communityId", circleId);
        RequestHelper.post(this, holder, params, ServerUrls.communityAuthGetQuestionUrl, "CXC_CircleVerifyQuestion");
        holder.callback = new BaseCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    int code = json.optInt("code");
                    if (code == 200) {
                        JSONObject content = json.optJSONObject("content");
                        if (content != null) {
                            // Read before the questions are checked, so a response with no
                            // questions still sets the duration.
                            duration = content.optInt("duration");
                            JSONArray jsonArr = content.optJSONArray("questions");
                            if (jsonArr != null && jsonArr.length() > 0) {
                                for (int i = 0; i < jsonArr.length(); i++) {
                                    CircleQuestionBean bean = new CircleQuestionBean();
                                    bean.setId(jsonArr.optJSONObject(i).optInt("id"));
                                    bean.setProblem(jsonArr.optJSONObject(i).optString("title"));
                                    JSONArray arr = jsonArr.optJSONObject(i).optJSONArray("answers");
                                    List<CircleQuestionBean.Answer> answers = new ArrayList<>();
                                    if (arr != null && arr.length() > 0) {
                                        for (int j = 0; j < arr.length(); j++) {
                                            CircleQuestionBean.Answer a = new CircleQuestionBean.Answer();
                                            a.setContent(arr.optJSONObject(j).optString("text"));
                                            // Every answer starts unselected, so a fresh quiz has
                                            // no question marked complete.
                                            a.setSelect(false);
                                            answers.add(a);
                                        }
                                    }
                                    bean.setAnswers(answers);
                                    questions.add(bean);
                                    // Numbers start at 1 and are added in the same loop as the
                                    // bean, keeping both lists aligned by index for
                                    // showReviewMode.
                                    questionNums.add(new NumBean(i + 1, false));
                                }
                            }
                        }
                        // Runs for every 200 response, even when content is missing. The message
                        // below therefore still starts the timer with whatever duration was read.
                        questionAdapter.notifyDataSetChanged();
                        questionNumAdapter.notifyDataSetChanged();
                        handler.sendEmptyMessage(0);
                    }
                } catch (JSONException e) {
                    LogUtils.e("CXC_CircleVerifyQuestion", "JSONException: " + e.getMessage());
                }
            }

            @Override
            public void onFinish() {
                LoadingManager.dismiss();
            }
        };
    }

    // ---------- 初始化控件 ----------

    private void initViews() {
        View backView = findViewById(R.id.back_question_verify_circle);
        timeView = findViewById(R.id.time_question_verify_circle);
        prevButton = findViewById(R.id.start_question_verify_circle);
        nextButton = findViewById(R.id.end_question_verify_circle);
        backToQuestionsButton = findViewById(R.id.before_question_verify_circle);
        submitButton = findViewById(R.id.up_question_verify_circle);
        backView.setOnClickListener(this);

        // 拦截返回事件
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                showExitDialog();
            }
        };
        getOnBackPressedDispatcher().addCallback(this, callback);
    }

    private void initPager() {
        viewPager = findViewById(R.id.viewPager2_question_verify_circle);
        viewPager.setOffscreenPageLimit(2);
        questionAdapter = new CircleQuestionAdapter(questions);
        viewPager.setAdapter(questionAdapter);
        questionAdapter.setOnItemClickListener(this);

        // 禁用 ViewPager2 内部 RecyclerView 的变更动画
        RecyclerView recyclerView = (RecyclerView) viewPager.getChildAt(0);
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator)
                    .setSupportsChangeAnimations(false);
        }

        // Hides the back button on the first page and labels the forward button 提交 on the last.
        // With one question, both apply to page 0.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                if (position == 0) {
                    prevButton.setVisibility(View.INVISIBLE);
                } else {
                    prevButton.setVisibility(View.VISIBLE);
                }
                if (position == questions.size() - 1) {
                    nextButton.setText("提交");
                } else {
                    nextButton.setText("下一题");
                }
            }
        });
    }

    public final void initQuestionList() {
        questionListLayout = findViewById(R.id.questionList_question_verify_circle);
        RecyclerView recyclerView = findViewById(R.id.recyclerView_question_verify_circle);
        // Six numbered cells per row, each tap reported to onItemClick.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 6, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(gridLayoutManager);
        questionNumAdapter = new QuestionNumAdapter(this, questionNums);
        recyclerView.setAdapter(questionNumAdapter);
        questionNumAdapter.setOnItemClickListener(this);
    }

    // ---------- 返回逻辑 ----------

    private void showExitDialog() {
        // Once time has run out the quiz can no longer be answered, so leaving needs no
        // confirmation.
        if (finished) {
            finish();
            return;
        }
        // Otherwise the user must confirm, because leaving drops every selection without
        // submitting.
        new XPopup.Builder(this)
                .asCustom(new PopupCenterConfirmView(this, "提示", "确认退出将放弃本次答题，你确定要退出吗？")
                        .addStartItemClickListener("退出答题", v -> {
                            v.dismiss();
                            finish();
                        })
                        .addEndItemClickListener("继续答题", BasePopupView::dismiss))
                .show();
    }

    /**
     * Stops at the first question not marked complete and asks once before submitting. If every
     * question is answered, or the list is empty, it submits directly. The flags it reads were set
     * by showReviewMode(true), and they are current because the submit button is visible only in
     * review mode.
     */
    public final void confirmSubmit() {
        for (NumBean bean : questionNums) {
            if (!bean.isComplete()) {
                new XPopup.Builder(this)
                        .asCustom(new PopupCenterConfirmView(this, "提示", "还有没作答的题目，请确认是否提交？")
                                .addStartItemClickListener("确认提交", v -> {
                                    v.dismiss();
                                    submitAnswers();
                                })
                                .addEndItemClickListener("返回答题", BasePopupView::dismiss))
                        .show();
                return;
            }
        }
        submitAnswers();
    }

    /**
     * Has only the view-results button, so the dialog can end only by submitting whatever was
     * selected when time ran out.
     */
    public final void showTimeUpDialog() {
        new XPopup.Builder(this)
                .asCustom(new PopupCenterConfirmView(this, "提示", "时间到！点击“查看结果”，揭晓你的答题情况。")
                        .addEndItemClickListener("查看结果", v -> {
                            v.dismiss();
                            submitAnswers();
                        })
                )
                .show();
    }

    /**
     * true hides the pager and navigation and shows the grid with its back and submit buttons;
     * false reverses that. A question is marked complete when any answer is selected. For example,
     * answers [unselected, selected, unselected] count as complete, while none selected does not.
     */
    public final void showReviewMode(boolean review) {
        if (review) {
            // 更新题目状态并显示一览表
            for (int i = 0; i < questions.size(); i++) {
                boolean hasSelected = false;
                for (CircleQuestionBean.Answer a : questions.get(i).getAnswers()) {
                    if (a.isSelect()) {
                        hasSelected = true;
                        break;
                    }
                }
                questionNums.get(i).setComplete(hasSelected);
            }
            questionNumAdapter.notifyDataSetChanged();
            viewPager.setVisibility(View.GONE);
            questionListLayout.setVisibility(View.VISIBLE);
            prevButton.setVisibility(View.INVISIBLE);
            nextButton.setVisibility(View.INVISIBLE);
            backToQuestionsButton.setVisibility(View.VISIBLE);
            submitButton.setVisibility(View.VISIBLE);
        } else {
            viewPager.setVisibility(View.VISIBLE);
            questionListLayout.setVisibility(View.GONE);
            prevButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
            backToQuestionsButton.setVisibility(View.INVISIBLE);
            submitButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Sends communityId plus, for each question in list order, its id, title and res, the texts of
     * its selected answers. An unanswered question sends an empty res list.
     */
    public final void submitAnswers() {
        LoadingManager.show(this, null);
        RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
        Map<String, Object> params = new HashMap<>();
        params.put("communityId", circleId);
        List<Map<String, Object>> answersList = new ArrayList<>();
        for (CircleQuestionBean bean : questions) {
            Map<String, Object> data = new HashMap<>();
            data.put("id", bean.getId());
            data.put("title", bean.getProblem());
            List<String> answers = new ArrayList<>();
            for (CircleQuestionBean.Answer a : bean.getAnswers()) {
                if (a.isSelect()) {
                    answers.add(a.getContent());
                }
            }
            data.put("res", answers);
            answersList.add(data);
        }
        params.put("questions", answersList);
        RequestHelper.post(this, holder, params, ServerUrls.communityAuthCheckQuestionUrl, "CXC_CircleVerifyQuestion");
        holder.callback = new BaseCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    int code = json.optInt("code");
                    // Any parsed response opens the result page, with isSuccess true only for code
                    // 200. This activity then finishes, so back does not return to the quiz.
                    Intent intent = new Intent(CircleVerifyQuestionActivity.this, CircleVerifyQuestionResultActivity.class);
                    intent.putExtra("circleId", circleId);
                    intent.putExtra("isSuccess", code == 200);
                    startActivity(intent);
                    finish();
                } catch (JSONException e) {
                    LogUtils.e("CXC_CircleVerifyQuestion", "JSONException: " + e.getMessage());
                }
            }

            @Override
            public void onFinish() {
                LoadingManager.dismiss();
            }
        };
    }

    @Override
    public void onAnswerClick(View v, int itemPosition, int answerPosition) {
        // Taps after time is up only show the dialog, so the selections stay as they were at the
        // deadline.
        if (finished) {
            showTimeUpDialog();
            return;
        }

        int id = v.getId();
        // The page's number item opens the overview with freshly computed completion flags.
        if (id == R.id.numItem_item_question_verify_circle) {
            showReviewMode(true);
        } else if (id == R.id.answerContent1_item_question_verify_circle) {
            // Each answer view toggles its own answer index (the first view index 0, and so on)
            // without clearing the others, so several answers can be selected on one question.
            // Only the tapped page is redrawn.
            if (BaseUtils.isNotifyItem(questions, itemPosition)) {
                questions.get(itemPosition).getAnswers().get(0).setSelect(!questions.get(itemPosition).getAnswers().get(0).isSelect());
                questionAdapter.notifyItemChanged(itemPosition);
            }
        } else if (id == R.id.answerContent2_item_question_verify_circle) {
            if (BaseUtils.isNotifyItem(questions, itemPosition)) {
                questions.get(itemPosition).getAnswers().get(1).setSelect(!questions.get(itemPosition).getAnswers().get(1).isSelect());
                questionAdapter.notifyItemChanged(itemPosition);
            }
        } else if (id == R.id.answerContent3_item_question_verify_circle) {
            if (BaseUtils.isNotifyItem(questions, itemPosition)) {
                questions.get(itemPosition).getAnswers().get(2).setSelect(!questions.get(itemPosition).getAnswers().get(2).isSelect());
                questionAdapter.notifyItemChanged(itemPosition);
            }
        } else if (id == R.id.answerContent4_item_question_verify_circle) {
            if (BaseUtils.isNotifyItem(questions, itemPosition)) {
                questions.get(itemPosition).getAnswers().get(3).setSelect(!questions.get(itemPosition).getAnswers().get(3).isSelect());
                questionAdapter.notifyItemChanged(itemPosition);
            }
        }
    }

    public void edgeToEdge() {
        // The space view and the edge-to-edge container are handed to the base class's inset
        // handling.
        Space space = findViewById(R.id.space_question_verify_circle);
        applyInsetsWithAssist(R.id.edgeToEdge_question_verify_circle, space, false);
    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        // Message 0 arrives once the question response has been parsed and the adapters notified.
        if (msg.what == 0) {
            // Sets the label from the loaded count, so a one-question quiz shows 提交 right away.
            if (questions.size() == 1) {
                nextButton.setText("提交");
            } else {
                nextButton.setText("下一题");
            }
            // Listeners are attached only now, so taps on these buttons before the questions load
            // do nothing.
            prevButton.setOnClickListener(this);
            nextButton.setOnClickListener(this);
            backToQuestionsButton.setOnClickListener(this);
            submitButton.setOnClickListener(this);
            // The countdown starts only after the questions are in place.
            countDownTimer.reset(duration);
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_question_verify_circle) {
            showExitDialog();
        } else if (id == R.id.start_question_verify_circle) {
            int currentItem = viewPager.getCurrentItem();
            // On the first page there is nothing before it, so the tap is ignored.
            if (currentItem > 0) {
                viewPager.setCurrentItem(currentItem - 1, true);
            }
        } else if (id == R.id.end_question_verify_circle) {
            int currentItem = viewPager.getCurrentItem();
            // On the last question, forward opens the overview instead of moving.
            if (currentItem < questions.size() - 1) {
                viewPager.setCurrentItem(currentItem + 1, true);
            } else {
                showReviewMode(true);
            }
        } else if (id == R.id.before_question_verify_circle) {
            // After time is up the overview cannot be left for the pager.
            if (finished) {
                showTimeUpDialog();
                return;
            }

            showReviewMode(false);
        } else if (id == R.id.up_question_verify_circle) {
            if (finished) {
                showTimeUpDialog();
                return;
            }

            confirmSubmit();
        }
    }

    @Override
    public void onItemClick(View v, int itemPosition) {
        if (finished) {
            showTimeUpDialog();
            return;
        }

        // Jumps straight to the chosen question without animation, then hides the grid.
        viewPager.setCurrentItem(itemPosition, false);
        showReviewMode(false);
    }

    @Override
    public void onTick(long millisUntilFinished, String timeStr) {
        // The timer supplies the formatted text, and it is shown as given.
        timeView.setText(timeStr);
    }

    @Override
    public void onFinish() {
        // Set before the UI changes, so any tap arriving afterward is already diverted.
        finished = true;

        // Shows the overview with up-to-date completion flags behind the time-up dialog.
        showReviewMode(true);
        showTimeUpDialog();
    }
}
