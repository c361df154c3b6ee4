/*
 * Screen where the user rates a sideline task with half-star precision and writes a review, then
 * posts both to the server. Touches on the rating container turn into a score in half steps, which
 * drives the star images and label, while the text watcher keeps content, the confirm button and
 * the length counter in sync. initViews must run before initStarRating, which attaches its touch
 * listener to the container that initViews looks up. On a 200 response the callback sends message
 * 0 to the handler, and handleMessage shows a toast and finishes with a refresh result.
 */
package com.eldenor.semiknow.core.circle.tools.sideline;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.utils.EditTextUtils;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.StringUtils;
import com.eldenor.semiknow.utils.ToastUtils;
import com.eldenor.semiknow.view.FixedLineHeightEditText;
import com.eldenor.semiknow.view.TopBar;

import app.dialog.LoadingManager;
import app.endpoints.ServerUrls;
import app.http.BaseCallback;
import app.http.RequestHelper;
import androidx.core.content.ContextCompat;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CircleSidelineCommentReleaseActivity extends BaseActivity implements View.OnClickListener {
    public AppCompatButton confirmButton;

    public ConstraintLayout ratingContainer;
    public AppCompatImageView[] ratingStars;
    public AppCompatTextView ratingStarNum, ratingStarMark;

    public AppCompatTextView numberText;

    public Drawable starEmpty, starHalf, starFull;

    /**
     * Read from the "sidelineId" extra, defaulting to 0, and sent as the form's "taskId".
     */
    public int sidelineId;
    /**
     * 0 means no star has been touched yet; touch handling only ever sets values from 0.5 to 5 in
     * steps of 0.5.
     */
    public double score = 0;
    /**
     * Kept equal to the edit text by afterTextChanged, so submit reads the field instead of the
     * view.
     */
    public String content = "";
    public final int maxLength = 320;
    /**
     * Only chooses which hint the content editor shows.
     */
    public boolean isHelpUser = false;

    public void edgeToEdge() {
        TopBar topBar = findViewById(R.id.topBar_release_comment_sideline_circle);
        // Left-arrow clicks reach onClick, which acts only on the confirm button's id.
        topBar.setLeftArrowListener(this);
        applyInsetsToTopBarAssist(R.id.edgeToEdge_release_comment_sideline_circle, topBar, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_circle_tools_sideline_comment_release);

        edgeToEdge();
        sidelineId = getIntent().getIntExtra("sidelineId", 0);
        isHelpUser = getIntent().getBooleanExtra("isHelpUser", false);

        initViews();
        // Runs after initViews, because it needs ratingContainer to be set already.
        initStarRating();
    }

    private void initViews() {
        confirmButton = findViewById(R.id.confirm_release_comment_sideline_circle);
        confirmButton.setOnClickListener(this);
        ratingContainer = findViewById(R.id.ratingContainer_release_comment_sideline_circle);
        ratingStars = new AppCompatImageView[]{
                findViewById(R.id.ratingStar1_release_comment_sideline_circle),
                findViewById(R.id.ratingStar2_release_comment_sideline_circle),
                findViewById(R.id.ratingStar3_release_comment_sideline_circle),
                findViewById(R.id.ratingStar4_release_comment_sideline_circle),
                findViewById(R.id.ratingStar5_release_comment_sideline_circle)
        };
        ratingStarNum = findViewById(R.id.ratingStarNum_release_comment_sideline_circle);
        ratingStarMark = findViewById(R.id.ratingStarMark_release_comment_sideline_circle);
        numberText = findViewById(R.id.number_release_comment_sideline_circle);

        FixedLineHeightEditText contentEdit = findViewById(R.id.contentEdit_release_comment_sideline_circle);
        // The hint wording depends on isHelpUser, which onCreate reads before calling initViews.
        contentEdit.setHint(isHelpUser ? "这位同学的表现如何？写点感受吧" : "写下您的真实体验，帮助更多同学了解ta");
        EditTextUtils.setEditTextInputSpace(contentEdit, maxLength);
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                content = editable.toString();
                // Both updates read the content field, so it has to be assigned before them.
                updateConfirmEnabled();
                updateCounter();
            }
        });
    }

    public final void updateConfirmEnabled() {
        // The button stays disabled while StringUtils.isNullOrTrimEmpty reports the content, so
        // the score check in submit is the only other gate.
        confirmButton.setEnabled(!StringUtils.isNullOrTrimEmpty(content));
    }

    private void updateCounter() {
        // Empty text shows "0/320" in the normal colour without measuring the length.
        if (TextUtils.isEmpty(content)) {
            numberText.setTextColor(ContextCompat.getColor(this, R.color.fontColor_black3));
            numberText.setText(String.format("0/%s", maxLength));
            return;
        }

        int currentLength = content.length();
        // The counter switches to the warning colour at 315 characters (maxLength - 5); for
        // example 314 shows grey "314/320" and 315 shows "315/320" in the warning colour.
        if (currentLength < maxLength - 5)
            numberText.setTextColor(ContextCompat.getColor(this, R.color.fontColor_black3));
        else
            numberText.setTextColor(ContextCompat.getColor(this, R.color.warn));

        numberText.setText(String.format("%s/%s", currentLength, maxLength));
    }

    public final void initStarRating() {
        starEmpty = ContextCompat.getDrawable(this, R.drawable.png_circle_sideline_mine_star1);
        starHalf = ContextCompat.getDrawable(this, R.drawable.png_circle_sideline_mine_star2);
        starFull = ContextCompat.getDrawable(this, R.drawable.png_circle_sideline_mine_star3);

        // Down, up and move are handled the same way, so dragging across the stars updates the
        // score continuously; returning true for every action, including ACTION_DOWN, keeps the
        // later events of the gesture coming to this listener.
        ratingContainer.setOnTouchListener((view, motionEvent) -> {
            int eventAction = motionEvent.getAction();
            switch (eventAction) {
                case MotionEvent.ACTION_DOWN: // fall-through
                case MotionEvent.ACTION_UP: // fall-through
                case MotionEvent.ACTION_MOVE: {
                    float touchX = motionEvent.getX();
                    double newScore = score;
                    for (int i = 0; i < ratingStars.length; i++) {
                        AppCompatImageView star = ratingStars[i];
                        float starStartX = star.getX();
                        // Each star's hit span runs from its left edge to the next star's left
                        // edge, so a gap counts toward the star before it; the last star's span
                        // ends at its own right edge.
                        float starNextStartX = starStartX + star.getWidth();
                        if (i < ratingStars.length - 1)
                            starNextStartX = ratingStars[i + 1].getX();

                        if (touchX >= starStartX && touchX <= starNextStartX) {
                            float starMidX = star.getWidth() / 2.0F;
                            // A touch in the left half of the star's width gives a half star, and
                            // any later point in the span gives a full star. For example, with
                            // star index 2 at x=200, width 40 and the next star at 250: x=215
                            // gives 2.5, x=230 gives 3, and x=245 (in the gap) also gives 3.
                            newScore = (touchX - starStartX) < starMidX ? i + 0.5 : i + 1;
                            break;
                        }
                    }
                    // Touching left of the first star still gives the minimum half-star score
                    if (touchX < ratingStars[0].getX())
                        newScore = 0.5;
                    else if (touchX > ratingStars[ratingStars.length - 1].getX() + ratingStars[ratingStars.length - 1].getWidth())
                        newScore = 5;

                    // The views are redrawn only when the half-step value actually changes, which
                    // avoids work on every move event.
                    if (newScore != score) {
                        score = newScore;
                        updateScoreViews();
                    }

                    return true;
                }
                default: {
                    return true;
                }
            }
        });
    }

    private void updateScoreViews() {
        for (int i = 0; i < ratingStars.length; i++) {
            // A star is full when at least one point of the score remains for it, and half when at
            // least 0.5 remains. For a score of 3.5, stars 0 to 2 are full, star 3 gets 0.5 and is
            // half, and star 4 gets -0.5 and is empty.
            Drawable src = ((score - i) >= 1) ? starFull : ((score - i) >= 0.5) ? starHalf : starEmpty;
            if (ratingStars[i].getDrawable() != src) {
                ratingStars[i].setImageDrawable(src);
            }
        }
        // String.valueOf on a double shows whole scores with a decimal, e.g. "5.0".
        ratingStarNum.setText(String.valueOf(score));
        // The label starts at the lowest word, and each threshold passed overwrites it, so the
        // highest threshold reached wins.
        String mark = "糟糕";
        if (score >= 1.5) mark = "较差";
        if (score >= 2.5) mark = "一般";
        if (score >= 3.5) mark = "不错";
        if (score >= 4.5) mark = "超棒";
        ratingStarMark.setText(String.format("“%s”", mark));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.confirm_release_comment_sideline_circle) {
            submit();
        }
    }

    public final void submit() {
        // A score of 0 means the user never touched the rating, so nothing is sent.
        if (score == 0) {
            ToastUtils.shortMessage(this, "还未打分~", false);
            return;
        }

        LoadingManager.show(this, null);
        RequestHelper.CallbackHolder callbackHolder = new RequestHelper.CallbackHolder();
        Map<String, Object> formData = new HashMap<>();
        formData.put("taskId", sidelineId);
        formData.put("content", content);
        formData.put("score", score);

        String targetUrl = ServerUrls.partTimeEvaluatePartyAUrl;
        String tag = "CXC_CircleSidelineCommentRelease";

        // The holder is handed to post first, and its callback field is filled in right after.
        RequestHelper.post(this, callbackHolder, formData, targetUrl, tag);
        callbackHolder.callback = new BaseCallback() {
            @Override
            public void onFinish() {
                // Dismisses the loading dialog opened before the request.
                LoadingManager.dismiss();
            }

            @Override
            public void onSuccess(String msg) {
                try {
                    JSONObject resultObject = new JSONObject(msg);

                    int code = resultObject.optInt("code");
                    String message = resultObject.optString("message");

                    if (code == 200) {
                        // Success goes through the handler to handleMessage rather than finishing
                        // the screen here.
                        handler.sendEmptyMessage(0);
                    } else {
                        // For any code other than 200, the server's message is shown as the toast.
                        ToastUtils.shortMessage(CircleSidelineCommentReleaseActivity.this, message, false);
                    }
                }catch (JSONException e){
                    // A malformed body is only logged, and the user stays on the screen.
                    LogUtils.e(tag, "JSONException: " + e.getMessage());
                }
            }
        };
    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        if (msg.what == 0) {
            ToastUtils.shortMessage(this, "发布成功", true);
            finishWithResult();
        }

        // Returns false even for message 0, after it has been handled.
        return false;
    }

    private void finishWithResult() {
        Intent data = new Intent();
        data.putExtra("isRefresh", true);
        // Result code 1 with "isRefresh" true lets the calling screen know it should reload.
        setResult(1, data);

        finish();
    }
}
