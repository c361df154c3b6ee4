package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Stand-in for GSYVideoPlayer's standard video view (not served by any registry; there is no
 * video decoder here). It shows a placeholder - the cover image if one is set, the title and the
 * playback state - and keeps the state the app drives: set up, playing, paused, released. A tap
 * toggles playing and paused. No frames and no sound are produced.
 */
public class StandardGSYVideoPlayer extends FrameLayout {
    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PAUSE = 5;

    private final TextView titleView;
    private final TextView stateView;
    private View thumbView;
    private String url;
    private int currentState = CURRENT_STATE_NORMAL;

    public StandardGSYVideoPlayer(Context context) {
        this(context, null);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setPadding(24, 16, 24, 16);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        stateView = new TextView(context);
        stateView.setTextColor(Color.WHITE);
        stateView.setBackgroundColor(0x99000000);
        stateView.setPadding(24, 12, 24, 12);
        addView(stateView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setOnClickListener(v -> {
            if (currentState == CURRENT_STATE_PLAYING) onVideoPause();
            else startPlayLogic();
        });
        showState();
    }

    /** Sets the video; returns false when the URL is empty. */
    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        this.url = url;
        titleView.setText(title == null ? "" : title);
        currentState = CURRENT_STATE_NORMAL;
        showState();
        return url != null && !url.isEmpty();
    }

    /** The view shown under the title and state while no frame is drawn (the cover). */
    public void setThumbImageView(View view) {
        if (thumbView != null) removeView(thumbView);
        thumbView = view;
        if (view instanceof ImageView) ((ImageView) view).setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void startPlayLogic() {
        if (url == null || url.isEmpty()) return;
        currentState = CURRENT_STATE_PLAYING;
        showState();
    }

    public void onVideoPause() {
        if (currentState == CURRENT_STATE_PLAYING) {
            currentState = CURRENT_STATE_PAUSE;
            showState();
        }
    }

    public void onVideoResume(boolean seek) {
        if (currentState == CURRENT_STATE_PAUSE) {
            currentState = CURRENT_STATE_PLAYING;
            showState();
        }
    }

    public void release() {
        currentState = CURRENT_STATE_NORMAL;
        showState();
    }

    public int getCurrentState() {
        return currentState;
    }

    private void showState() {
        if (currentState == CURRENT_STATE_PLAYING) stateView.setText("播放中");
        else if (currentState == CURRENT_STATE_PAUSE) stateView.setText("已暂停");
        else stateView.setText("点击播放");
    }
}
