/*
 * Lets the user pick who can see a post from four options and returns the choice to the caller.
 * The current choice arrives as the lookSend extra, is kept in lookOption, and is drawn as one
 * visible check icon through message 0. Tapping a row replaces the choice and redraws the icons.
 * Both the system back action and the top bar's left button return lookOption as the lookCode
 * extra with result code 3, then finish.
 */
package com.eldenor.semiknow.core.post.privacy;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.view.TopBar;

public class PostPrivacyActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Holds one of the four option strings or whatever the caller sent, possibly null; it is
     * returned unchanged if the user taps nothing.
     */
    public String lookOption;
    public AppCompatImageView everyoneCheck;
    public AppCompatImageView followingCheck;
    public AppCompatImageView followerCheck;
    public AppCompatImageView onlySelfCheck;

    /**
     * Lets the back-press callback return the result through the same path as the top bar.
     */
    public static void returnResult(PostPrivacyActivity activity) {
        activity.sendResultAndFinish();
    }

    private void readLookOption() {
        lookOption = getIntent().getStringExtra("lookSend");
        // Message 0 draws the icons for the option just read.
        handler.sendEmptyMessage(0);
    }

    private void initViews() {
        LinearLayout everyoneLin = findViewById(R.id.suoyouLin_post_privacy);
        LinearLayout followingLin = findViewById(R.id.woguanzhuLin_post_privacy);
        LinearLayout followerLin = findViewById(R.id.guanzhuwoLin_post_privacy);
        LinearLayout onlySelfLin = findViewById(R.id.onlyOneLin_post_privacy);

        everyoneCheck = findViewById(R.id.suoyou_post_privacy);
        followingCheck = findViewById(R.id.woguanzhu_post_privacy);
        followerCheck = findViewById(R.id.guanzhuwo_post_privacy);
        onlySelfCheck = findViewById(R.id.onlyOne_post_privacy);

        everyoneLin.setOnClickListener(this);
        followingLin.setOnClickListener(this);
        followerLin.setOnClickListener(this);
        onlySelfLin.setOnClickListener(this);

        // Enabled from the start, so every back press sets result 3 with lookCode instead of just
        // closing the activity without it.
        OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                returnResult(PostPrivacyActivity.this);
            }
        };
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);
    }

    private void sendResultAndFinish() {
        Intent intent = new Intent();
        intent.putExtra("lookCode", lookOption);

        // The caller must check for result code 3, not RESULT_OK, to read lookCode.
        setResult(3, intent);
        finish();
    }

    public void edgeToEdge() {
        TopBar topBar = findViewById(R.id.topBar_post_privacy);
        // The top bar's left button returns the choice the same way as the back action.
        topBar.setLeftCustomListener(view -> sendResultAndFinish());
        applyInsetsToTopBarAssist(R.id.edgeToEdge_post_privacy, topBar, false);
    }

    @Override
    public boolean handleMessage(@NonNull Message message) {
        if (message.what == 0) {
            // An empty or unknown option changes no icon, so the layout's own visibility stays.
            if (!TextUtils.isEmpty(lookOption)) {
                if (TextUtils.equals(lookOption, "所有人")) {
                    everyoneCheck.setVisibility(View.VISIBLE);
                    followingCheck.setVisibility(View.INVISIBLE);
                    followerCheck.setVisibility(View.INVISIBLE);
                    onlySelfCheck.setVisibility(View.INVISIBLE);
                } else if (TextUtils.equals(lookOption, "我关注")) {
                    everyoneCheck.setVisibility(View.INVISIBLE);
                    followingCheck.setVisibility(View.VISIBLE);
                    followerCheck.setVisibility(View.INVISIBLE);
                    onlySelfCheck.setVisibility(View.INVISIBLE);
                } else if (TextUtils.equals(lookOption, "关注我")) {
                    everyoneCheck.setVisibility(View.INVISIBLE);
                    followingCheck.setVisibility(View.INVISIBLE);
                    followerCheck.setVisibility(View.VISIBLE);
                    onlySelfCheck.setVisibility(View.INVISIBLE);
                } else if (TextUtils.equals(lookOption, "仅自己")) {
                    everyoneCheck.setVisibility(View.INVISIBLE);
                    followingCheck.setVisibility(View.INVISIBLE);
                    followerCheck.setVisibility(View.INVISIBLE);
                    onlySelfCheck.setVisibility(View.VISIBLE);
                }
            }
        }
        return false;
    }

    @Override
    public void onClick(@NonNull View view) {
        int id = view.getId();
        // Each branch stores its option and shows only its own icon, matching what message 0 draws
        // for the same string.
        if (id == R.id.suoyouLin_post_privacy) {
            lookOption = "所有人";
            everyoneCheck.setVisibility(View.VISIBLE);
            followingCheck.setVisibility(View.INVISIBLE);
            followerCheck.setVisibility(View.INVISIBLE);
            onlySelfCheck.setVisibility(View.INVISIBLE);
        } else if (id == R.id.woguanzhuLin_post_privacy) {
            lookOption = "我关注";
            everyoneCheck.setVisibility(View.INVISIBLE);
            followingCheck.setVisibility(View.VISIBLE);
            followerCheck.setVisibility(View.INVISIBLE);
            onlySelfCheck.setVisibility(View.INVISIBLE);
        } else if (id == R.id.guanzhuwoLin_post_privacy) {
            lookOption = "关注我";
            everyoneCheck.setVisibility(View.INVISIBLE);
            followingCheck.setVisibility(View.INVISIBLE);
            followerCheck.setVisibility(View.VISIBLE);
            onlySelfCheck.setVisibility(View.INVISIBLE);
        } else if (id == R.id.onlyOneLin_post_privacy) {
            lookOption = "仅自己";
            everyoneCheck.setVisibility(View.INVISIBLE);
            followingCheck.setVisibility(View.INVISIBLE);
            followerCheck.setVisibility(View.INVISIBLE);
            onlySelfCheck.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_privacy);
        edgeToEdge();
        // initViews runs first so the check icon fields are set before message 0 reads them.
        initViews();
        readLookOption();
    }
}
