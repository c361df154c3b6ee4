/*
 * Walks the main screen's tabs for a freshly registered, signed-in user, checks each tab's page
 * and backend data, then opens the post release screen. shown() finds the fragment currently
 * filling container_controller, so each tab click is followed by a run before the page is read.
 * Backend content (the circle title, the recommended list and the user's name) is polled with
 * runUntil because it can arrive after the page is shown.
 */
package com.eldenor.semiknow.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.eldenor.semiknow.Accounts;
import com.eldenor.semiknow.AppDriver;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.core.ControllerActivity;
import com.eldenor.semiknow.core.controller.CirclePage;
import com.eldenor.semiknow.core.controller.LetterPage;
import com.eldenor.semiknow.core.controller.LivePage;
import com.eldenor.semiknow.core.controller.MineFragment;
import com.eldenor.semiknow.core.live.RecommendFragment;
import com.eldenor.semiknow.core.post.release.ReleaseActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** A signed-in start reaches the main screen; each tab shows its page with the backend's data; the release entry. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    private AppDriver d;

    @BeforeClass
    public static void server() {
        Accounts.server();
    }

    @After
    public void close() {
        if (d != null) {
            d.run(300); // the answers on their way reach the screens before the app goes
            d.close();
        }
    }

    /**
     * Returns null when the view is absent, so runUntil keeps polling instead of failing.
     */
    static String text(ControllerActivity a, int id) {
        View v = a.getWindow().getDecorView().findViewById(id);
        return v == null ? null : ((TextView) v).getText().toString();
    }

    /**
     * Several fragments can be added to the container at once; the shown page is the first one
     * that is added, not hidden and placed in container_controller, or null when none matches.
     */
    static Fragment shown(ControllerActivity main) {
        return main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.isAdded() && !f.isHidden() && f.getId() == R.id.container_controller)
                .findFirst().orElse(null);
    }

    @Test
    public void mainScreenTabsShowTheirPages() throws Exception {
        // nanoTime % 1000 gives a suffix from 0 to 999 (a nanoTime ending in 123456 gives 456), so
        // the name checked on the mine tab belongs to this run's user.
        Newcomer me = Newcomer.register("新同学" + System.nanoTime() % 1000).signedIn();
        d = new AppDriver(true);
        d.shots = new File(System.getProperty("build.dir", "target"), "shell");
        d.launch();
        ControllerActivity main = d.waitFor(ControllerActivity.class, 5000);
        // the circle tab comes first, titled with the circle the backend gives
        assertTrue(d.runUntil(() -> "北辰大学".equals(text(main, R.id.title_circle)), 5000));
        assertTrue(shown(main) instanceof CirclePage);

        main.findViewById(R.id.live_controller).performClick();
        d.run(300);
        LivePage live = (LivePage) shown(main);
        // The live page's first fragment is cast to RecommendFragment; the test waits until its
        // list adapter holds at least one item.
        RecommendFragment rec = (RecommendFragment) live.fragments.get(0);
        assertTrue(d.runUntil(() -> rec.recyclerView.getAdapter() != null && rec.recyclerView.getAdapter().getItemCount() > 0, 5000));

        main.findViewById(R.id.letter_controller).performClick();
        d.run(300);
        assertTrue(shown(main) instanceof LetterPage);

        main.findViewById(R.id.mine_controller).performClick();
        // The mine page must show the name this user was registered with.
        assertTrue(d.runUntil(() -> me.name.equals(text(main, R.id.name_mine)), 5000));
        assertTrue(shown(main) instanceof MineFragment);
        d.shoot();

        // release entry: "+" then "帖子" opens the release screen for a post
        main.findViewById(R.id.release_controller).performClick();
        d.run(200);
        // The post entry belongs to the popup opened by the release button and is found in the
        // window like the other popups.
        main.getWindow().getDecorView().findViewById(R.id.post_release_entry_pop).performClick();
        ReleaseActivity release = d.waitFor(ReleaseActivity.class, 3000);
        // The post entry must open ReleaseActivity with postType 0.
        assertEquals(0, release.postType);
    }
}
