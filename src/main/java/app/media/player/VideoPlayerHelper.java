package app.media.player;

import android.app.Activity;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

/**
 * Drives one video view for a screen: sets up the video and its cover, sizes the view to the
 * video's aspect ratio, and follows the screen's pause, resume, back, rotation and destroy.
 */
public class VideoPlayerHelper {
    private final Activity activity;
    private final StandardGSYVideoPlayer player;
    private double aspectRatio = -1.0;

    public VideoPlayerHelper(Activity activity, StandardGSYVideoPlayer player, String url, String cover, String title) {
        this.activity = activity;
        this.player = player;
        player.setUp(url, true, title);
        if (!TextUtils.isEmpty(cover)) {
            ImageView coverView = new ImageView(activity);
            Glide.with(activity).load(cover).into(coverView);
            player.setThumbImageView(coverView);
        }
    }

    /**
     * Sizes the view (height = width / aspectRatio; a ratio or width of 0 or less keeps the layout's
     * size) and starts playing.
     */
    public void play(double aspectRatio, int width) {
        this.aspectRatio = aspectRatio;
        applySize(width);
        player.startPlayLogic();
    }

    private void applySize(int width) {
        if (aspectRatio <= 0 || width <= 0) return;
        ViewGroup.LayoutParams params = player.getLayoutParams();
        if (params == null) return;
        params.width = width;
        params.height = (int) Math.round(width / aspectRatio);
        player.setLayoutParams(params);
    }

    public void onPause(boolean pause) {
        if (pause) player.onVideoPause();
    }

    public void onResume(boolean seek) {
        player.onVideoResume(seek);
    }

    /** The screen or the video overlay is being left: playback stops there. */
    public void onBackPressed() {
        player.onVideoPause();
    }

    /** The width follows the new screen width, keeping the aspect ratio. */
    public void onConfigurationChanged(Configuration newConfig) {
        applySize(activity.getResources().getDisplayMetrics().widthPixels);
    }

    public void release() {
        player.release();
    }
}
