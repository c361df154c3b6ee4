/*
 * Checks the popups a launch can show, and that the app remembers each answer across launches.
 * Each phase closes its AppDriver and creates a new one, so anything carried into the next launch
 * comes only from what the app stored; the @After method closes only the last driver. The first
 * test runs three launches around the privacy popup on the login screen. The second signs in a
 * fresh Newcomer, answers the version, message and sign-in popups on ControllerActivity, and then
 * relaunches on the same day.
 */
package com.eldenor.semiknow.shell;

import static com.eldenor.semiknow.shell.Screens.has;
import static com.eldenor.semiknow.shell.Screens.tap;
import static com.eldenor.semiknow.shell.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.eldenor.semiknow.Accounts;
import com.eldenor.semiknow.AppDriver;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.core.ControllerActivity;
import com.eldenor.semiknow.core.login.register.LoginPhoneActivity;
import com.eldenor.semiknow.core.mine.drawer.signin.SignInActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start popups: the privacy agreement until accepted; on the main screen sign-in, the
 * backend's message and the new version, each not again once answered (the sign-in popup once a
 * day, the message once confirmed, a skipped version not again).
 */
@RunWith(RobolectricTestRunner.class)
public class StartPopupsTest {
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

    @Test
    public void privacyAgreementIsAskedUntilAccepted() {
        d = new AppDriver(false);
        d.launch();
        LoginPhoneActivity login = d.waitFor(LoginPhoneActivity.class, 3000);
        assertTrue(has(login, R.id.but_ok_showPrivacy));
        tap(login, R.id.but_return_showPrivacy);
        // Refusing must already be finishing the login activity, with no further run needed.
        assertTrue("refusing leaves the app", login.isFinishing());
        // Each launch is closed here before d is replaced, because close() only reaches the last
        // driver.
        d.close();

        d = new AppDriver(false);
        d.launch();
        login = d.waitFor(LoginPhoneActivity.class, 3000);
        tap(login, R.id.but_ok_showPrivacy);
        // The 300 ms run lets the accepted popup go away before the check.
        d.run(300);
        assertFalse(has(login, R.id.but_ok_showPrivacy));
        d.close();

        d = new AppDriver(false);
        d.launch();
        login = d.waitFor(LoginPhoneActivity.class, 3000);
        d.run(300);
        assertFalse("accepted once, not asked again", has(login, R.id.but_ok_showPrivacy));
    }

    @Test
    public void startPopupsShowOnceAndAreRemembered() throws Exception {
        Newcomer.register("弹窗新人").signedIn();
        d = new AppDriver(false);
        d.launch();
        ControllerActivity main = d.waitFor(ControllerActivity.class, 5000);
        // The test waits for the version popup; the sign-in and message popups are read right
        // after it.
        assertTrue(d.runUntil(() -> has(main, R.id.version_version_pop), 5000));
        // A brand-new user must see 0 in the sign-in popup.
        assertEquals("0", text(main, R.id.content_signin_pop));
        assertEquals("欢迎来到校园圈！每日签到可得经验，连续签到奖励更多。", text(main, R.id.title_message_pop));
        assertEquals("0.1.3", text(main, R.id.version_version_pop));

        // Skipping hides the version popup at once, while the message popup closes only after the
        // backend took the confirmation, hence the runUntil that follows.
        tap(main, R.id.skip_version_pop);
        assertFalse(has(main, R.id.version_version_pop));
        tap(main, R.id.confirm_message_pop);
        assertTrue("closes once the backend took the confirmation",
                d.runUntil(() -> !has(main, R.id.title_message_pop), 3000));
        tap(main, R.id.confirm_signin_pop);
        SignInActivity signIn = d.waitFor(SignInActivity.class, 3000);
        // The user level must reach SignInActivity as the userLevel extra; -1 here would mean the
        // extra is missing.
        assertEquals(1, signIn.getIntent().getIntExtra("userLevel", -1));
        signIn.finish();
        d.waitFor(ControllerActivity.class, 3000);
        d.run(300);
        d.close();

        // started again the same day: none of them comes back
        d = new AppDriver(false);
        d.launch();
        ControllerActivity again = d.waitFor(ControllerActivity.class, 5000);
        // The 2500 ms run gives any popup time to return if the stored answers were ignored.
        d.run(2500);
        assertFalse(has(again, R.id.content_signin_pop));
        assertFalse(has(again, R.id.title_message_pop));
        assertFalse(has(again, R.id.version_version_pop));
    }
}
