/*
 * Drives the search screen as WANG against posts that CHEN creates through the backend. openSearch
 * opens search from the live tab and waits for the suggestions. search types the words and presses
 * the search button. The first test finds a user and opens that user's page, then finds a new post
 * on the posts tab, then reopens search to check the history. The second test finds a topic on the
 * topics tab and checks that the topic's page lists the tagged post. Each test's text carries a
 * nanoTime part, so earlier runs' data doesn't match.
 */
package com.eldenor.semiknow.posts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.eldenor.semiknow.Accounts;
import com.eldenor.semiknow.AppDriver;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.core.ControllerActivity;
import com.eldenor.semiknow.core.home.page.HomePageActivity;
import com.eldenor.semiknow.core.hotspot.PostHotspotActivity;
import com.eldenor.semiknow.core.search.SearchActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;


/** Search (and hotspots): suggestions, users and posts found, history kept, a topic's posts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchTest {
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
     * The suggestion list only has rows once the backend has answered, so the helper waits for
     * them before returning. A test that asserts on suggestions right after opening therefore sees
     * them filled.
     */
    private SearchActivity openSearch(ControllerActivity main) {
        Screens.tab(main, R.id.live_controller);
        d.run(300);
        main.findViewById(R.id.search_live).performClick();
        SearchActivity search = d.waitFor(SearchActivity.class, 5000);
        RecyclerView guesses = search.findViewById(R.id.guessRecyclerView_search);
        assertTrue(d.runUntil(() -> guesses.getAdapter().getItemCount() > 0, 5000));
        return search;
    }

    /**
     * The helper only starts the search and does not wait for results. Callers poll the result
     * list themselves.
     */
    private void search(SearchActivity search, String words) {
        ((TextView) search.findViewById(R.id.inputEdit_search)).setText(words);
        search.findViewById(R.id.search_search).performClick();
    }

    @Test
    public void findUsersAndPostsThenOpenAUserAndKeepTheHistory() throws Exception {
        // The remainder keeps the suffix between 0 and 9999, so the search words stay short but
        // are unlikely to match an older post.
        String bike = "车" + System.nanoTime() % 10000;
        Screens.call(Screens.token(Accounts.CHEN), "/yindi/postcontent/insertPostContent", new org.json.JSONObject()
                .put("type", 0).put("ydCommunityId", 1).put("remark", "出一辆自行车 " + bike).put("privacyType", 0));
        ControllerActivity main = Screens.start(d, Accounts.WANG);
        Screens.closePopups(main);
        SearchActivity search = openSearch(main);
        // what 王同学 might look for: his interest tags first
        assertTrue(Screens.text(search.findViewById(R.id.guessRecyclerView_search)).startsWith("公益|校园"));
        Screens.shoot(d);

        search(search, "林小夏");
        RecyclerView results = search.findViewById(R.id.recyclerViewPost_search);
        // The result list needs at least two rows, because row 1, not row 0, has to be the user's
        // row.
        assertTrue(d.runUntil(() -> results.getAdapter().getItemCount() >= 2, 5000));
        View user = Screens.row(results, 1);
        assertTrue(Screens.text(user), Screens.text(user).contains("林小夏"));
        Screens.shoot(d);
        user.performClick();
        HomePageActivity home = d.waitFor(HomePageActivity.class, 5000);
        assertTrue(d.runUntil(() -> Screens.text(home.getWindow().getDecorView()).contains("林小夏"), 5000));
        home.finish();
        d.waitFor(SearchActivity.class, 5000);

        // the posts tab searches the same words again at once; the new words come after that answer
        search.findViewById(R.id.threeRadio_search).performClick();
        d.run(1000);
        search(search, bike);
        // The count check runs first, and && skips Screens.row while the list is empty. Otherwise
        // row 0 would have no view holder and row would throw instead of letting the poll retry.
        assertTrue(d.runUntil(() -> results.getAdapter().getItemCount() > 0
                && Screens.text(Screens.row(results, 0)).contains("出一辆自行车 " + bike), 5000));

        // the words searched are there next time, newest first
        search.findViewById(R.id.back_search).performClick();
        d.waitFor(ControllerActivity.class, 5000);
        SearchActivity again = openSearch(main);
        RecyclerView history = again.findViewById(R.id.historyRecyclerView_search);
        assertTrue(d.runUntil(() -> history.getAdapter().getItemCount() >= 2, 5000));
        // The history is joined with "|", so the newest search (bike) must come before the earlier
        // name search.
        assertTrue(Screens.text(history), Screens.text(history).startsWith(bike + "|林小夏"));
    }

    @Test
    public void aTopicFoundOpensItsPosts() throws Exception {
        String text = "期末加油 " + System.nanoTime();
        Screens.call(Screens.token(Accounts.CHEN), "/yindi/postcontent/insertPostContent", new org.json.JSONObject()
                .put("type", 0).put("ydCommunityId", 1).put("remark", text).put("privacyType", 0)
                .put("tags", new org.json.JSONArray().put("期末")));
        ControllerActivity main = Screens.start(d, Accounts.WANG);
        Screens.closePopups(main);
        SearchActivity search = openSearch(main);
        // This radio button switches to the topics list, which is filled into
        // recyclerHotspot_search.
        search.findViewById(R.id.fourRadio_search).performClick();
        search(search, "期末");
        RecyclerView topics = search.findViewById(R.id.recyclerHotspot_search);
        assertTrue(d.runUntil(() -> topics.getAdapter().getItemCount() > 0, 5000));
        assertTrue(Screens.text(Screens.row(topics, 0)).contains("期末"));
        Screens.row(topics, 0).performClick();

        PostHotspotActivity hotspot = d.waitFor(PostHotspotActivity.class, 5000);
        // The post count starts at "0" and changes once the topic's data has arrived, so the test
        // waits for that before reading the posts.
        assertTrue(d.runUntil(() -> !"0".contentEquals(((TextView) hotspot.findViewById(R.id.numPost_hotspot_post)).getText()), 5000));
        FragmentActivity host = hotspot;
        // The first fragment hosted by the topic screen holds the list of that topic's posts.
        RecyclerView posts = host.getSupportFragmentManager().getFragments().get(0).requireView().findViewById(R.id.recyclerView_hotspot_post);
        assertTrue(d.runUntil(() -> posts.getAdapter().getItemCount() > 0, 5000));
        assertTrue(d.runUntil(() -> Screens.text(posts).contains(text), 5000));
        // A post row shows its tag wrapped in # marks, and the screen title shows the bare tag.
        assertTrue(Screens.text(Screens.row(posts, 0)).contains("#期末#"));
        assertEquals("期末", ((TextView) hotspot.findViewById(R.id.title_hotspot_post)).getText().toString());
        Screens.shoot(d);
    }
}
