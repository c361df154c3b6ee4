/*
 * Publishes a post with images or a video as the CHEN account, opens it from the WANG account's
 * live feed and checks how the media behave. openNewPost does the publishing and navigation, and
 * keeps the newest feed row in newestRow for later checks. The image test saves a photo through
 * MediaStoreStandIn, which is installed first, then inspects the row and file it recorded. The
 * video test checks the player state on the post page and again after leaving that page.
 */
package com.eldenor.semiknow.posts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.eldenor.semiknow.Accounts;
import com.eldenor.semiknow.AppDriver;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.core.ControllerActivity;
import com.eldenor.semiknow.core.controller.LivePage;
import com.eldenor.semiknow.core.image.ImageBrowseActivity;
import com.eldenor.semiknow.core.post.info.PostInfoActivity;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;

/** Images and video: a post's images browsed full screen and one saved; a video post plays. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagesTest {
    private final AppDriver d = new AppDriver(false);

    @BeforeClass
    public static void server() {
        Accounts.server();
    }

    @After
    public void close() {
        d.close();
    }

    /**
     * Set by openNewPost before it leaves the feed, so the list row can still be checked once the
     * post page is open.
     */
    private View newestRow;

    /** Publishes the post as 陈一鸣 and opens it from 王同学's feed, where it is the newest. */
    private PostInfoActivity openNewPost(JSONObject post) throws Exception {
        Screens.call(Screens.token(Accounts.CHEN), "/yindi/postcontent/insertPostContent",
                post.put("type", 0).put("ydCommunityId", 1).put("privacyType", 0));
        ControllerActivity main = Screens.start(d, Accounts.WANG);
        Screens.closePopups(main);
        Screens.tab(main, R.id.live_controller);
        d.run(300);
        LivePage live = (LivePage) main.getSupportFragmentManager().findFragmentByTag(LivePage.TAG);
        RecyclerView now = live.fragments.get(0).requireView().findViewById(R.id.recyclerView_recommend_live);
        assertTrue(d.runUntil(() -> now.getAdapter().getItemCount() > 0, 5000));
        newestRow = Screens.row(now, 0);
        Screens.row(now, 0).findViewById(R.id.content_item_base_live_post).performClick();
        PostInfoActivity info = d.waitFor(PostInfoActivity.class, 5000);
        d.run(1000);
        return info;
    }

    @Test
    public void browseAPostImageAndSaveIt() throws Exception {
        MediaStoreStandIn.install();
        String base = Accounts.server();
        PostInfoActivity info = openNewPost(new JSONObject().put("remark", "两张照片 " + System.nanoTime())
                .put("imgUrl", base + "/files/post/browse-1.png|" + base + "/files/post/browse-2.png"));
        View cycle = info.findViewById(R.id.imageCycleView_view_stub_post);
        // Waits for the carousel to have a clickable view, then taps it.
        assertTrue(d.runUntil(() -> Screens.clickable(cycle) != null, 5000));
        Screens.clickable(cycle).performClick();

        ImageBrowseActivity browse = d.waitFor(ImageBrowseActivity.class, 5000);
        d.run(1000);
        Screens.shoot(d);
        View photo = Screens.row((View) browse.findViewById(R.id.viewPager_browse_image), 0);
        photo.findViewById(R.id.photoView_item_browse_image).performLongClick();
        // Long-pressing the photo opens a dialog sheet, which is taken as the latest dialog.
        Dialog sheet = ShadowDialog.getLatestDialog();
        Screens.withText(sheet.getWindow().getDecorView(), "保存到本地").performClick();
        Screens.confirmPermissionDialog(d);
        // The single stored row must have IS_PENDING back at 0, which in MediaStore marks the
        // write as finished.
        assertTrue(d.runUntil(() -> MediaStoreStandIn.ROWS.size() == 1
                && MediaStoreStandIn.ROWS.get(0).getAsInteger(MediaStore.MediaColumns.IS_PENDING) == 0, 5000));
        assertEquals("image/png", MediaStoreStandIn.ROWS.get(0).getAsString(MediaStore.MediaColumns.MIME_TYPE));
        byte[] saved = Files.readAllBytes(MediaStoreStandIn.FILES.get(0).toPath());
        // Bytes 1 to 3 of a PNG file are the letters PNG, so this confirms that an image file was
        // written, not an empty or text file.
        assertTrue(saved.length > 8 && saved[1] == 'P' && saved[2] == 'N' && saved[3] == 'G');
    }

    @Test
    public void aVideoPostPlaysOnItsPage() throws Exception {
        String url = Accounts.server() + "/files/video/clip.mp4";
        PostInfoActivity info = openNewPost(new JSONObject().put("remark", "一段视频 " + System.nanoTime())
                .put("videoUrl", url).put("videoCover", Accounts.server() + "/files/video/clip.png"));
        // in the list it showed as its cover with the play mark
        assertEquals(View.VISIBLE, newestRow.findViewById(R.id.video_item_base_live_post).getVisibility());
        StandardGSYVideoPlayer player = info.findViewById(R.id.videoPlayer_view_stub_post);
        // Playback must already be running right after the page opens, without any tap on the
        // player.
        assertEquals(StandardGSYVideoPlayer.CURRENT_STATE_PLAYING, player.getCurrentState());
        Screens.shoot(d);
        // leaving the page stops it
        info.findViewById(R.id.back_info_post).performClick();
        d.waitFor(ControllerActivity.class, 5000);
        // After the return to the main screen, the player may be in any state except playing.
        assertTrue(player.getCurrentState() != StandardGSYVideoPlayer.CURRENT_STATE_PLAYING);
    }
}
