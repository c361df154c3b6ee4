/*
 * Tests publishing posts: plain text with a tag and visibility, with a picked image, from a saved
 * draft, with a mention and a quoted post, and a column. Each test opens ReleaseActivity through
 * the main screen's release popup, fills it in and publishes. It then polls newestPost until the
 * backend shows the new remark or title before checking fields. Image picking is driven by calling
 * the picture selector's result listener directly with a prepared file, and the uploaded bytes are
 * fetched back from the server and compared.
 */
package com.eldenor.semiknow.posts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.eldenor.semiknow.Accounts;
import com.eldenor.semiknow.AppDriver;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.core.ControllerActivity;
import com.eldenor.semiknow.core.post.release.ReleaseActivity;
import com.eldenor.semiknow.view.RichTagEditText;
import com.lxj.xpopup.core.BasePopupView;
import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;

/** Release a post: from the main screen's release button, with a tag, who may see it and an image. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReleaseTest {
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
     * Shared entry to the plain-post editor; popups are closed before the tap and again once the
     * editor is on top, so nothing covers the views tests touch next.
     */
    private ReleaseActivity openRelease(ControllerActivity main) {
        Screens.closePopups(main);
        main.findViewById(R.id.release_controller).performClick();
        d.run(200);
        Screens.popup(main).findViewById(R.id.post_release_entry_pop).performClick();
        ReleaseActivity release = d.waitFor(ReleaseActivity.class, 5000);
        Screens.closePopups(release);
        return release;
    }

    /** The signed-in user's newest post, as the backend keeps it. */
    private static JSONObject newestPost(String phone) throws Exception {
        // type 1 with pageSize 1 returns one post; an empty data array makes getJSONObject(0)
        // throw, which the polling callers treat as not yet.
        JSONArray posts = Screens.call(Screens.token(phone), "/yindi/post",
                new JSONObject().put("type", 1).put("page", 1).put("pageSize", 1)).getJSONArray("data");
        return posts.getJSONObject(0);
    }

    @Test
    public void publishTextWithTagAndVisibility() throws Exception {
        ControllerActivity main = Screens.start(d, Accounts.LIN);
        ReleaseActivity release = openRelease(main);
        RecyclerView tags = release.findViewById(R.id.recyclerViewTag_release);
        assertTrue(d.runUntil(() -> tags.getAdapter().getItemCount() > 0, 5000));
        // The tag row shows a leading #, and the stored tag is expected without it.
        String tag = Screens.text(Screens.row(tags, 0)).replace("#", "");
        Screens.row(tags, 0).performClick();
        String text = "release " + System.nanoTime();
        ((TextView) release.findViewById(R.id.contentEdit_release)).setText(text);
        d.run(1100);
        release.findViewById(R.id.lookTool_release).performClick();
        d.run(200);
        // The third visibility choice is expected to be stored as privacyType 2.
        Screens.popup(release).findViewById(R.id.lookThree_look_select_release_pop).performClick();
        d.run(300);
        Screens.shoot(d);
        release.findViewById(R.id.upData_release).performClick();
        // Publishing returns to the main screen; the extra 500 ms gives the server time before the
        // direct read below.
        d.waitFor(ControllerActivity.class, 5000);
        d.run(500);

        JSONObject post = newestPost(Accounts.LIN);
        assertEquals(text, post.getString("remark"));
        assertEquals(2, post.getInt("privacyType"));
        assertEquals(tag, post.getJSONArray("tags").getString(0));
    }

    @Test
    public void publishWithPickedImageUploadsIt() throws Exception {
        ControllerActivity main = Screens.start(d, Accounts.LIN);
        ReleaseActivity release = openRelease(main);
        d.run(1100);
        release.findViewById(R.id.pictureTool_release).performClick();
        // Accepts the permission prompt; the test then waits until some other activity covers the
        // editor, which is the picker.
        Screens.confirmPermissionDialog(d);
        assertTrue(d.runUntil(() -> d.top() != release, 5000));
        // the picker's part: the user picks one image from the gallery
        ArrayList<LocalMedia> picked = Screens.picked(release, "/files/post/pick.png");
        File image = new File(picked.get(0).getPath());
        Activity picker = d.top();
        // Delivers the pick the way the picture selector would, then finishes the picker so the
        // editor returns to the top.
        SelectorProviders.getInstance().getSelectorConfig().onResultCallListener.onResult(picked);
        picker.finish();
        d.waitFor(ReleaseActivity.class, 5000);
        RecyclerView pictures = release.findViewById(R.id.recyclerview_release);
        // Two rows: the picked image and one more row.
        assertEquals(2, pictures.getAdapter().getItemCount());
        // the picked image opens full screen and a tap closes it
        Screens.row(pictures, 0).findViewById(R.id.image_item_image_up_grid).performClick();
        Activity local = d.waitFor(com.eldenor.semiknow.core.image.ImageBrowseLocalActivity.class, 5000);
        d.run(500);
        android.widget.ImageView photo = local.findViewById(R.id.photoView_local_browse_image);
        // A non-null drawable shows the local file was loaded into the full-screen view.
        assertNotNull(photo.getDrawable());
        photo.performClick();
        d.waitFor(ReleaseActivity.class, 5000);
        String text = "image " + System.nanoTime();
        ((TextView) release.findViewById(R.id.contentEdit_release)).setText(text);
        release.findViewById(R.id.upData_release).performClick();
        d.waitFor(ControllerActivity.class, 5000);
        // Any exception while reading, such as no post yet, counts as not done, and polling
        // continues up to five seconds.
        assertTrue(d.runUntil(() -> {
            try {
                return text.equals(newestPost(Accounts.LIN).getString("remark"));
            } catch (Exception e) {
                return false;
            }
        }, 5000));
        String url = newestPost(Accounts.LIN).getJSONArray("imgUrls").getJSONObject(0).getString("url");
        // The uploaded image must be served from this server under /media-0/.
        assertTrue(url, url.startsWith(Accounts.server() + "/media-0/"));
        // The bytes downloaded from the returned URL must equal the picked file's bytes exactly.
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(Files.readAllBytes(image.toPath()), in.readAllBytes());
        }
    }

    @Test
    public void saveDraftOnLeavingThenPublishItFromTheDrafts() throws Exception {
        ControllerActivity main = Screens.start(d, Accounts.LIN);
        ReleaseActivity release = openRelease(main);
        String text = "draft " + System.nanoTime();
        ((TextView) release.findViewById(R.id.contentEdit_release)).setText(text);
        release.findViewById(R.id.back_release).performClick();
        d.run(200);
        // Confirming in the leave popup saves the text as a draft and returns to the main screen.
        Screens.withText(Screens.popup(release), "确定").performClick();
        d.waitFor(ControllerActivity.class, 5000);
        d.run(500);

        Screens.tab(main, R.id.mine_controller);
        d.run(300);
        main.findViewById(R.id.draftsItem_mine).performClick();
        Activity drafts = d.waitFor(com.eldenor.semiknow.core.mine.drawer.drafts.DraftsActivity.class, 5000);
        RecyclerView list = drafts.findViewById(R.id.recyclerView_drafts);
        assertTrue(d.runUntil(() -> list.getAdapter().getItemCount() > 0, 5000));
        assertTrue(Screens.text(Screens.row(list, 0)), Screens.text(Screens.row(list, 0)).contains(text));
        Screens.shoot(d);
        Screens.row(list, 0).performClick();
        ReleaseActivity again = d.waitFor(ReleaseActivity.class, 5000);
        // Reopening the draft must restore its text; trim allows for surrounding whitespace.
        assertEquals(text, ((TextView) again.findViewById(R.id.contentEdit_release)).getText().toString().trim());
        d.run(1100);
        again.findViewById(R.id.upData_release).performClick();
        // Opened from the drafts box, publishing returns there rather than to the main screen.
        d.waitFor(com.eldenor.semiknow.core.mine.drawer.drafts.DraftsActivity.class, 5000);
        assertTrue(d.runUntil(() -> {
            try {
                return text.equals(newestPost(Accounts.LIN).getString("remark").trim());
            } catch (Exception e) {
                return false;
            }
        }, 5000));
        // published drafts leave the drafts box
        JSONArray left = Screens.call(Screens.token(Accounts.LIN), "/yindi/queryDrafts", new JSONObject().put("page", 1)).getJSONArray("records");
        // No remaining draft on the first page may still carry the published text.
        for (int i = 0; i < left.length(); i++) assertTrue(!left.getJSONObject(i).getString("remark").contains(text));
    }

    @Test
    public void mentionAFollowedUserAndQuoteAPost() throws Exception {
        String quoted = "引用" + System.nanoTime();
        long quotedId = Screens.call(Screens.token(Accounts.CHEN), "/yindi/postcontent/insertPostContent", new JSONObject()
                .put("type", 0).put("ydCommunityId", 1).put("remark", quoted).put("privacyType", 0)).getLong("id");
        ControllerActivity main = Screens.start(d, Accounts.LIN);
        ReleaseActivity release = openRelease(main);
        android.widget.EditText edit = release.findViewById(R.id.contentEdit_release);
        edit.setText("一起看 ");
        // Puts the cursor at the end, so the mention is inserted after "一起看 ".
        edit.setSelection(edit.length());
        d.run(1100);
        release.findViewById(R.id.remindTool_release).performClick();
        d.run(300);
        RecyclerView friends = Screens.popup(release).findViewById(R.id.recyclerView_remind_select_release_pop);
        assertTrue(d.runUntil(() -> friends.getAdapter().getItemCount() > 0, 5000));
        // Stays −1 if no row names 陈一鸣, and row(−1) below then fails.
        int chen = -1;
        for (int i = 0; i < friends.getAdapter().getItemCount(); i++) {
            if (Screens.text(Screens.row(friends, i)).contains("陈一鸣")) chen = i;
        }
        Screens.row(friends, chen).performClick();
        d.run(300);
        // The editor shows the name with @ and a trailing space.
        assertTrue(edit.getText().toString(), edit.getText().toString().contains("@陈一鸣 "));

        d.run(1100);
        release.findViewById(R.id.postTool_release).performClick();
        d.run(300);
        Screens.popup(release).findViewById(R.id.search_post_select_release_pop).performClick();
        Activity quote = d.waitFor(com.eldenor.semiknow.core.post.quote.PostQuoteActivity.class, 5000);
        TextView search = quote.findViewById(R.id.search_quote_post);
        search.setText(quoted);
        // The search runs on the Enter key rather than on each change of text.
        search.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_ENTER));
        RecyclerView found = quote.findViewById(R.id.recyclerView_quote_post);
        assertTrue(d.runUntil(() -> found.getAdapter().getItemCount() > 0, 5000));
        Screens.row(found, 0).performClick();
        d.waitFor(ReleaseActivity.class, 5000);
        // Picking a post inserts a marker of the form <Letters> into the text; the test checks
        // only its shape.
        assertTrue(edit.getText().toString(), edit.getText().toString().matches("(?s).*<[A-Za-z]+>.*"));

        d.run(1100);
        release.findViewById(R.id.upData_release).performClick();
        d.waitFor(ControllerActivity.class, 5000);
        assertTrue(d.runUntil(() -> {
            try {
                // On the server the shown name is replaced by the user's id: "@陈一鸣 " becomes "@2
                // ".
                return newestPost(Accounts.LIN).getString("remark").startsWith("一起看 @2 ");
            } catch (Exception e) {
                return false;
            }
        }, 5000));
        JSONObject post = newestPost(Accounts.LIN);
        assertEquals("陈一鸣", post.getJSONArray("atUserList").getJSONObject(0).getString("name"));
        // The quoted post's id is read back out of the stored remark and must match the post
        // created at the start.
        assertEquals(String.valueOf(quotedId), com.eldenor.semiknow.utils.PasswordUtils.quotePostId(post.getString("remark")));
    }

    @Test
    public void publishAColumnAndReadItOnItsPage() throws Exception {
        ControllerActivity main = Screens.start(d, Accounts.LIN);
        Screens.closePopups(main);
        main.findViewById(R.id.release_controller).performClick();
        d.run(200);
        // The column entry opens the same ReleaseActivity, but with a title field and a list of
        // text blocks.
        Screens.popup(main).findViewById(R.id.column_release_entry_pop).performClick();
        ReleaseActivity release = d.waitFor(ReleaseActivity.class, 5000);
        Screens.closePopups(release);
        String title = "专栏 " + System.nanoTime();
        ((TextView) release.findViewById(R.id.titleEdit_release_rich)).setText(title);
        // The editor starts with at least one block; the first one gets the body text.
        RecyclerView blocks = release.findViewById(R.id.recyclerViewRich_release);
        assertTrue(d.runUntil(() -> blocks.getAdapter().getItemCount() > 0, 5000));
        ((TextView) Screens.row(blocks, 0).findViewById(R.id.contentEdit_release_rich)).setText("第一段正文，写给新同学。");
        d.run(1100);
        release.findViewById(R.id.upData_release).performClick();
        d.waitFor(ControllerActivity.class, 5000);
        assertTrue(d.runUntil(() -> {
            try {
                return title.equals(newestPost(Accounts.LIN).getString("title"));
            } catch (Exception e) {
                return false;
            }
        }, 5000));
        JSONObject post = newestPost(Accounts.LIN);
        // A column is stored with type 2, where the plain posts above use type 0.
        assertEquals(2, post.getInt("type"));

        // it opens from the feed as a column: title and its text block
        Screens.tab(main, R.id.live_controller);
        d.run(300);
        com.eldenor.semiknow.core.controller.LivePage live = (com.eldenor.semiknow.core.controller.LivePage)
                main.getSupportFragmentManager().findFragmentByTag(com.eldenor.semiknow.core.controller.LivePage.TAG);
        RecyclerView now = live.fragments.get(0).requireView().findViewById(R.id.recyclerView_recommend_live);
        // Waits until the newest feed row shows the column's title.
        assertTrue(d.runUntil(() -> now.getAdapter().getItemCount() > 0 && Screens.text(Screens.row(now, 0)).contains(title), 5000));
        // the list shows the column's words, not its blocks' code
        assertTrue(Screens.text(Screens.row(now, 0)).contains("第一段正文，写给新同学。"));
        // No "type" key in the row text shows the blocks were turned into plain words rather than
        // shown as their stored data.
        assertFalse(Screens.text(Screens.row(now, 0)).contains("\"type\""));
        Screens.row(now, 0).findViewById(R.id.content_item_base_live_post).performClick();
        Activity info = d.waitFor(com.eldenor.semiknow.core.post.info.PostInfoActivity.class, 5000);
        RecyclerView rich = info.findViewById(R.id.recyclerRich_info_post);
        // On the detail screen the column renders through the rich list, which holds both the
        // block text and the title.
        assertTrue(d.runUntil(() -> Screens.text(rich).contains("第一段正文，写给新同学。"), 5000));
        assertTrue(Screens.text(rich).contains(title));
        Screens.shoot(d);
    }
}
