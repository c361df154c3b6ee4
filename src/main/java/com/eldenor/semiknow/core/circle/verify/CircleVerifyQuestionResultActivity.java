/*
 * Shows the result of a circle verification quiz and reports it back when the user confirms.
 * onCreate inflates the layout and wires the top bar through edgeToEdge. It then reads the
 * "isSuccess" extra into success and calls showResult, which picks the image, title, tip and
 * button text from that flag. Tapping the confirm button posts a CircleVerifyEvent with the same
 * flag on the default EventBus and closes the activity.
 */
package com.eldenor.semiknow.core.circle.verify;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import org.greenrobot.eventbus.EventBus;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.event.CircleVerifyEvent;
import com.eldenor.semiknow.view.TopBar;

public class CircleVerifyQuestionResultActivity extends BaseActivity implements View.OnClickListener {
    public TopBar topBar;
    /**
     * Overwritten from the intent in onCreate before anything reads it; showResult and onClick
     * both read it, so the posted event carries the outcome that was displayed.
     */
    public boolean success = false;

    /**
     * Must run after edgeToEdge, because it dereferences topBar, which is only assigned there.
     */
    private void showResult() {
        AppCompatImageView imageView = findViewById(R.id.image_result_question_verify_circle);
        TextView tip = (AppCompatTextView) findViewById(R.id.tip_result_question_verify_circle);

        AppCompatTextView confirm = findViewById(R.id.confirm_result_question_verify_circle);
        if (success) {
            topBar.setTitleContent("通过答题");
            imageView.setImageResource(R.drawable.png_circle_verify_question_result_success);
            tip.setText("恭喜你通过圈子认证，快去圈子和大家互动吧！");
            confirm.setText("加入圈子");
        } else {
            topBar.setTitleContent("未通过答题");
            imageView.setImageResource(R.drawable.png_circle_verify_question_result_fail);
            tip.setText("很遗憾，你的答题没有通过考核，再接再厉吧！");
            confirm.setText("返回认证");
        }
        // Only the confirm button's id is handled in onClick, so this listener drives the event
        // and the finish.
        confirm.setOnClickListener(this);
    }

    public void edgeToEdge() {
        topBar = findViewById(R.id.topBar_result_question_verify_circle);
        topBar.setLeftArrowListener(this);
        applyInsetsToTopBarAssist(R.id.edgeToEdge_result_question_verify_circle, topBar, false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.confirm_result_question_verify_circle) {
            // Posted before finish so subscribers get the outcome as the screen closes.
            EventBus.getDefault().post(new CircleVerifyEvent(success));
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_verify_question_result);
        edgeToEdge();

        Intent intent = getIntent();
        // A missing extra yields false, so a caller that omits it gets the failure screen.
        success = intent.getBooleanExtra("isSuccess", false);
        showResult();
    }
}
