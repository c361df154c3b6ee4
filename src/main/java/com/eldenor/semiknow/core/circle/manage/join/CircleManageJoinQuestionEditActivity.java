/*
 * Lets a circle manager create a new join question or edit an existing one, each made of a prompt
 * and four options with at least one marked correct. onCreate reads the intent extras and binds
 * the views, then posts message 0 to the inherited handler, which sets the titles and seeds the
 * shared answers list. In add mode the list gets four blank entries; in edit mode it gets four
 * entries built from the extras. The four state views toggle flags in that list, and
 * updateAnswerBackgrounds repaints from it. The confirm button, or the save choice in the leave
 * dialog, validates input, copies the text into the list and calls submitQuestion; a server code
 * of 200 posts message 1, which shows a toast, sets an isRefresh result and finishes.
 */
package com.eldenor.semiknow.core.circle.manage.join;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.AppCompatButton;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.bean.CircleQuestionBean;
import com.eldenor.semiknow.utils.EditTextUtils;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.StringUtils;
import com.eldenor.semiknow.utils.ToastUtils;
import com.eldenor.semiknow.view.FixedLineHeightEditText;
import com.eldenor.semiknow.view.PopupCenterConfirmView;
import com.eldenor.semiknow.view.TopBar;
import com.lxj.xpopup.core.BasePopupView;

import app.dialog.LoadingManager;
import app.endpoints.ServerUrls;
import app.http.BaseCallback;
import app.http.RequestHelper;
import com.lxj.xpopup.XPopup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as both the click listener for its own views and the receiver of handler messages. Entry
 * i of answers always pairs with the views whose names end in i+1.
 */
public class CircleManageJoinQuestionEditActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Used as the log tag and also passed to RequestHelper.post with each request.
     */
    private static final String TAG = "CXC_CircleManageJoinQuestionEdit";

    /**
     * Sent as communityId in every request; stays 0 if the intent carries no extras.
     */
    public int circleId;
    /**
     * Chooses the add or set endpoint, whether id is sent, and which leave-screen check runs.
     */
    public boolean isAddMode;
    /**
     * Sent as id only in edit mode; add mode never reads it.
     */
    public int questionId;

    public TopBar topBar;

    public FixedLineHeightEditText problemEdit;
    public View answerBg1;
    public View answerBg2;
    public View answerBg3;
    public View answerBg4;
    public FixedLineHeightEditText answerEdit1;
    public FixedLineHeightEditText answerEdit2;
    public FixedLineHeightEditText answerEdit3;
    public FixedLineHeightEditText answerEdit4;
    public View answerStateView1;
    public View answerStateView2;
    public View answerStateView3;
    public View answerStateView4;
    public AppCompatButton confirmButton;

    /**
     * Original values from the intent. They are not changed after they are read, so in edit mode
     * confirmUnsavedChanges can compare the live input against them.
     */
    public String problemContent;
    public String answerContent1;
    public String answerContent2;
    public String answerContent3;
    public String answerContent4;

    /**
     * Original correct flags. The live flags are kept in answers, not here.
     */
    public boolean answerCorrect1;
    public boolean answerCorrect2;
    public boolean answerCorrect3;
    public boolean answerCorrect4;

    /**
     * Holds the live state of the four options. Message 0 adds four entries, and initViews sends
     * that message once, so indices 0 to 3 are valid once it has been handled.
     */
    public final List<CircleQuestionBean.Answer> answers = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_manage_join_question_edit);

        // Binds topBar before initViews posts message 0, which then sets its title.
        edgeToEdge();
        // Must run before message 0, because edit mode fills the editors and the answers list from
        // these fields.
        parseIntentData();
        initViews();
    }

    public void edgeToEdge() {
        topBar = findViewById(R.id.topBar_edit_question_join_manage_circle);
        // The top bar's back button runs the same unsaved-changes check as system back.
        topBar.setLeftCustomListener(v -> confirmUnsavedChanges());
        applyInsetsToTopBarAssist(R.id.edgeToEdge_edit_question_join_manage_circle, topBar, true);
    }

    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            // Fill in the views once they are bound
            case 0:
            {
                // Add-mode entries start unselected with empty text; their text is only filled in
                // just before submitting.
                if(isAddMode) {
                    topBar.setTitleContent("添加题目");
                    confirmButton.setText("添加题目");

                    for(int i = 0; i < 4; i++) {
                        CircleQuestionBean.Answer temp = new CircleQuestionBean.Answer();
                        temp.setSelect(false);
                        temp.setContent("");
                        answers.add(temp);
                    }
                }
                else {
                    topBar.setTitleContent("编辑题目");
                    confirmButton.setText("保存更改");
                    problemEdit.setText(problemContent);
                    answerEdit1.setText(answerContent1);
                    answerEdit2.setText(answerContent2);
                    answerEdit3.setText(answerContent3);
                    answerEdit4.setText(answerContent4);

                    // Building the entries from the original flags means the live selection starts
                    // equal to them, so confirmUnsavedChanges finds no change until the user edits
                    // or toggles something.
                    CircleQuestionBean.Answer answer1 = new CircleQuestionBean.Answer(answerContent1, answerCorrect1);
                    CircleQuestionBean.Answer answer2 = new CircleQuestionBean.Answer(answerContent2, answerCorrect2);
                    CircleQuestionBean.Answer answer3 = new CircleQuestionBean.Answer(answerContent3, answerCorrect3);
                    CircleQuestionBean.Answer answer4 = new CircleQuestionBean.Answer(answerContent4, answerCorrect4);

                    answers.add(answer1);
                    answers.add(answer2);
                    answers.add(answer3);
                    answers.add(answer4);
                }

                // Paints all four options from the flags that were just seeded.
                updateAnswerBackgrounds();
                break;
            }

            // The question was saved on the server
            case 1:
            {
                // Only the toast text depends on the mode; both modes then return the refresh
                // result.
                if(isAddMode) {
                    ToastUtils.shortMessage(this, "添加成功", true);
                }
                else {
                    ToastUtils.shortMessage(this, "编辑成功", true);
                }
                returnResult();
                break;
            }
        }
        // Returns false for every message, including the ones it handled.
        return false;
    }

    @Override
    public void onClick(View v) {
        // Each state view flips only its own option, so several options can be correct at once.
        // For example, marking options 1 and 3 sends right=true for both.
        final int id = v.getId();

        if(id == R.id.answerState1_edit_question_join_manage_circle) {
            answers.get(0).setSelect(!answers.get(0).isSelect());
            updateAnswerBackgrounds();
        }
        else if(id == R.id.answerState2_edit_question_join_manage_circle) {
            answers.get(1).setSelect(!answers.get(1).isSelect());
            updateAnswerBackgrounds();
        }
        else if(id == R.id.answerState3_edit_question_join_manage_circle) {
            answers.get(2).setSelect(!answers.get(2).isSelect());
            updateAnswerBackgrounds();
        }
        else if(id == R.id.answerState4_edit_question_join_manage_circle) {
            answers.get(3).setSelect(!answers.get(3).isSelect());
            updateAnswerBackgrounds();
        }

        else if(id == R.id.confirm_edit_question_join_manage_circle) {
            // The input is read at click time. Text is copied into answers only after all three
            // checks pass, so a failed check leaves the entries as they were.
            String problem = EditTextUtils.getEditString(problemEdit);
            String answer1 = EditTextUtils.getEditString(answerEdit1);
            String answer2 = EditTextUtils.getEditString(answerEdit2);
            String answer3 = EditTextUtils.getEditString(answerEdit3);
            String answer4 = EditTextUtils.getEditString(answerEdit4);

            // A prompt made only of spaces counts as empty and blocks the submit.
            if(StringUtils.isNullOrTrimEmpty(problem)) {
                ToastUtils.shortMessage(this, "请填写题目", false);
                return;
            }
            // All four options must have text; one blank option is enough to stop the submit.
            if(StringUtils.isNullOrTrimEmpty(answer1) ||
                    StringUtils.isNullOrTrimEmpty(answer2) ||
                    StringUtils.isNullOrTrimEmpty(answer3) ||
                    StringUtils.isNullOrTrimEmpty(answer4)) {
                ToastUtils.shortMessage(this, "请填写选项", false);
                return;
            }
            // At least one option must be marked correct, checked against the live flags.
            if(!answers.get(0).isSelect() &&
                    !answers.get(1).isSelect() &&
                    !answers.get(2).isSelect() &&
                    !answers.get(3).isSelect()) {
                ToastUtils.shortMessage(this, "至少设置一个正确答案", false);
                return;
            }

            answers.get(0).setContent(answer1);
            answers.get(1).setContent(answer2);
            answers.get(2).setContent(answer3);
            answers.get(3).setContent(answer4);

            submitQuestion(problem);
        }
    }

    private void parseIntentData() {
        // If there is no bundle, every field keeps its default: id 0, edit mode, and null strings.
        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            circleId = bundle.getInt("circleId");
            isAddMode = bundle.getBoolean("isAddQuestion");
            questionId = bundle.getInt("questionId");
            problemContent = bundle.getString("problemContent");
            answerContent1 = bundle.getString("answerContent1");
            answerContent2 = bundle.getString("answerContent2");
            answerContent3 = bundle.getString("answerContent3");
            answerContent4 = bundle.getString("answerContent4");
            answerCorrect1 = bundle.getBoolean("answerState1");
            answerCorrect2 = bundle.getBoolean("answerState2");
            answerCorrect3 = bundle.getBoolean("answerState3");
            answerCorrect4 = bundle.getBoolean("answerState4");
        }
    }

    private void initViews() {
        // Binds every view that message 0 and updateAnswerBackgrounds use.
        problemEdit = findViewById(R.id.problemEdit_edit_question_join_manage_circle);

        answerBg1 = findViewById(R.id.answerBg1_edit_question_join_manage_circle);
        answerBg2 = findViewById(R.id.answerBg2_edit_question_join_manage_circle);
        answerBg3 = findViewById(R.id.answerBg3_edit_question_join_manage_circle);
        answerBg4 = findViewById(R.id.answerBg4_edit_question_join_manage_circle);

        answerEdit1 = findViewById(R.id.answerEdit1_edit_question_join_manage_circle);
        answerEdit2 = findViewById(R.id.answerEdit2_edit_question_join_manage_circle);
        answerEdit3 = findViewById(R.id.answerEdit3_edit_question_join_manage_circle);
        answerEdit4 = findViewById(R.id.answerEdit4_edit_question_join_manage_circle);

        answerStateView1 = findViewById(R.id.answerState1_edit_question_join_manage_circle);
        answerStateView2 = findViewById(R.id.answerState2_edit_question_join_manage_circle);
        answerStateView3 = findViewById(R.id.answerState3_edit_question_join_manage_circle);
        answerStateView4 = findViewById(R.id.answerState4_edit_question_join_manage_circle);

        confirmButton = findViewById(R.id.confirm_edit_question_join_manage_circle);

        // The state views and the confirm button all go to onClick, which tells them apart by view
        // id.
        answerStateView1.setOnClickListener(this);
        answerStateView2.setOnClickListener(this);
        answerStateView3.setOnClickListener(this);
        answerStateView4.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        // The callback is registered with this activity as its lifecycle owner and is enabled from
        // the start, so system back always goes through confirmUnsavedChanges instead of closing
        // the screen directly.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                confirmUnsavedChanges();
            }
        });
        // Filling the views and seeding answers is left to message 0.
        handler.sendEmptyMessage(0);
    }

    /**
     * Decides whether leaving would lose edits. If nothing changed it finishes at once; otherwise
     * it shows a two-choice dialog.
     */
    private void confirmUnsavedChanges() {
        String problem = EditTextUtils.getEditString(problemEdit);
        String answer1 = EditTextUtils.getEditString(answerEdit1);
        String answer2 = EditTextUtils.getEditString(answerEdit2);
        String answer3 = EditTextUtils.getEditString(answerEdit3);
        String answer4 = EditTextUtils.getEditString(answerEdit4);

        if(isAddMode) {
            // In add mode only the text is checked, so flags are ignored. For example, marking
            // option 2 with every field blank still exits without asking.
            if(StringUtils.isNullOrTrimEmpty(problem) &&
                    StringUtils.isNullOrTrimEmpty(answer1) &&
                    StringUtils.isNullOrTrimEmpty(answer2) &&
                    StringUtils.isNullOrTrimEmpty(answer3) &&
                    StringUtils.isNullOrTrimEmpty(answer4)) {
                finish();
            }
            else {
                new XPopup.Builder(this)
                        .asCustom(new PopupCenterConfirmView(this, "提示", "退出后，编辑的内容将不会保存。")
                                .addStartItemClickListener("退出", c -> {
                                    c.dismiss();
                                    finish();
                                })
                                .addEndItemClickListener("返回编辑", BasePopupView::dismiss))
                        .show();
            }
        }
        else {
            // TextUtils.equals works with null, so a null original equals a null current value. In
            // edit mode the correct flags are compared as well as the text.
            if(TextUtils.equals(problemContent, problem) &&
                    TextUtils.equals(answerContent1, answer1) &&
                    TextUtils.equals(answerContent2, answer2) &&
                    TextUtils.equals(answerContent3, answer3) &&
                    TextUtils.equals(answerContent4, answer4) &&
                    answerCorrect1 == answers.get(0).isSelect() &&
                    answerCorrect2 == answers.get(1).isSelect() &&
                    answerCorrect3 == answers.get(2).isSelect() &&
                    answerCorrect4 == answers.get(3).isSelect()) {
                finish();
            }
            else {
                new XPopup.Builder(this)
                        .asCustom(new PopupCenterConfirmView(this, "提示", "你已对题目做出更改，是否保存？")
                                .addStartItemClickListener("不保存", c -> {
                                    c.dismiss();
                                    finish();
                                })
                                .addEndItemClickListener("保存", c -> {
                                    // The save path repeats the checks from onClick against the
                                    // strings read when the dialog opened. The dialog is already
                                    // dismissed, so if a check fails the user only sees a toast
                                    // and stays in the editor.
                                    c.dismiss();

                                    if(StringUtils.isNullOrTrimEmpty(problem)) {
                                        ToastUtils.shortMessage(this, "请填写题目", false);
                                        return;
                                    }
                                    if(StringUtils.isNullOrTrimEmpty(answer1) ||
                                            StringUtils.isNullOrTrimEmpty(answer2) ||
                                            StringUtils.isNullOrTrimEmpty(answer3) ||
                                            StringUtils.isNullOrTrimEmpty(answer4)) {
                                        ToastUtils.shortMessage(this, "请填写选项", false);
                                        return;
                                    }
                                    if(!answers.get(0).isSelect() &&
                                            !answers.get(1).isSelect() &&
                                            !answers.get(2).isSelect() &&
                                            !answers.get(3).isSelect()) {
                                        ToastUtils.shortMessage(this, "至少设置一个正确答案", false);
                                        return;
                                    }

                                    // Writes the text into the entries only once every check has
                                    // passed, just as the confirm button does.
                                    answers.get(0).setContent(answer1);
                                    answers.get(1).setContent(answer2);
                                    answers.get(2).setContent(answer3);
                                    answers.get(3).setContent(answer4);
                                    submitQuestion(problem);
                                }))
                        .show();
            }
        }
    }

    private void returnResult() {
        Intent intent = new Intent();
        // Result code 1 with isRefresh=true tells the caller to reload its question list.
        intent.putExtra("isRefresh", true);
        setResult(1, intent);
        finish();
    }

    /**
     * Shows the loading dialog, then builds the request body from circleId, the prompt and the
     * answers list, then posts it. The id field is added only when editing.
     */
    public final void submitQuestion(String problem) {
        LoadingManager.show(this, null);

        RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
        Map<String, Object> requestBody = new HashMap<>();
        requestBody.put("communityId", circleId);

        if(!isAddMode) {
            requestBody.put("id", questionId);
        }

        requestBody.put("title", problem);

        List<Map<String, Object>> answersList = new ArrayList<>();
        // The request keeps the list's order, so option 1 is the first element of answers. Each
        // element pairs text with its right flag.
        for(CircleQuestionBean.Answer answer : answers) {
            Map<String, Object> map = new HashMap<>();
            map.put("text", answer.getContent());
            map.put("right", answer.isSelect());
            answersList.add(map);
        }
        requestBody.put("answers", answersList);

        // isAddMode picks the endpoint: the add URL for new questions, the set URL for edits.
        RequestHelper.post(this, holder, requestBody, isAddMode ? ServerUrls.managerChannelQuestionAddUrl : ServerUrls.managerChannelQuestionSetUrl, TAG);
        // The response is handled through the holder's callback field, which RequestHelper.post
        // received with the holder.
        holder.callback = new BaseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.optInt("code");
                    String message = jsonObject.optString("message");
                    // Only code 200 counts as success and posts message 1. Any other code shows
                    // the server's message and keeps the editor open.
                    if(code == 200) {
                        handler.sendEmptyMessage(1);
                    }
                    else {
                        ToastUtils.shortMessage(CircleManageJoinQuestionEditActivity.this, message, false);
                    }
                }
                catch(JSONException e) {
                    // An unparsable response is only logged; no toast is shown, and the screen
                    // stays open.
                    LogUtils.e(TAG, "JSONException: " + e.getMessage());
                }
            }

            @Override
            public void onFinish() {
                // Hides the loading dialog on every outcome, whether the request succeeded or
                // failed.
                LoadingManager.dismiss();
            }
        };
    }

    /**
     * Sets both the option background and its state icon from each entry's flag, using the pressed
     * drawables when the option is selected and the normal ones when it is not. It needs all four
     * entries in answers.
     */
    public final void updateAnswerBackgrounds() {
        if(answers.get(0).isSelect()) {
            answerBg1.setBackgroundResource(R.drawable.shape_circle_manage_question_answer_pressed);
            answerStateView1.setBackgroundResource(R.drawable.png_circle_manage_question_answer_pressed);
        }
        else {
            answerBg1.setBackgroundResource(R.drawable.shape_circle_manage_question_answer_normal);
            answerStateView1.setBackgroundResource(R.drawable.png_circle_manage_question_answer_normal);
        }

        if(answers.get(1).isSelect()) {
            answerBg2.setBackgroundResource(R.drawable.shape_circle_manage_question_answer_pressed);
            answerStateView2.setBackgroundResource(R.drawable.png_circle_manage_question_answer_pressed);
        }
        else {
            answerBg2.setBackgroundResource(R.drawable.shape_circle_manage_question_answer_normal);
            answerStateView2.setBackgroundResource(R.drawable.png_circle_manage_question_answer_normal);
        }

        if(answers.get(2).isSelect()) {
            answerBg3.setBackgroundResource(R.drawable.shape_circle_manage_question_answer_pressed);
            answerStateView3.setBackgroundResource(R.drawable.png_circle_manage_question_answer_pressed);
        }
        else {
            answerBg3.setBackgroundResource(R.drawable.shape_circle_manage_question_answer_normal);
            answerStateView3.setBackgroundResource(R.drawable.png_circle_manage_question_answer_normal);
        }

        if(answers.get(3).isSelect()) {
            answerBg4.setBackgroundResource(R.drawable.shape_circle_manage_question_answer_pressed);
            answerStateView4.setBackgroundResource(R.drawable.png_circle_manage_question_answer_pressed);
        }
        else {
            answerBg4.setBackgroundResource(R.drawable.shape_circle_manage_question_answer_normal);
            answerStateView4.setBackgroundResource(R.drawable.png_circle_manage_question_answer_normal);
        }
    }
}
