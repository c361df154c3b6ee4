/*
 * Signs in the seeded account Accounts.CHEN from a fresh install: accept the privacy popup, enter
 * the number, tick the agreement box, confirm, then type the code the server log recorded for that
 * number. Before launch, d.shots points at a shell folder under the build.dir property, or under
 * target when it is unset, for the d.shoot() call at the end. The session's user id then has to
 * match the seeded account.
 */
package com.eldenor.semiknow.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.eldenor.semiknow.Accounts;
import com.eldenor.semiknow.AppDriver;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.core.ControllerActivity;
import com.eldenor.semiknow.core.login.register.LoginCodeActivity;
import com.eldenor.semiknow.core.login.register.LoginPhoneActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import app.endpoints.UserSession;

/** A fresh install signs in with the SMS code the server sent, and reaches the main screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneLoginTest {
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
     * Fails with the view's resource entry name as the message, so a missing id is reported by
     * name.
     */
    static View find(Activity a, int id) {
        View v = a.getWindow().getDecorView().findViewById(id);
        assertNotNull(a.getResources().getResourceEntryName(id), v);
        return v;
    }

    @Test
    public void freshInstallSignsInWithSmsCode() throws Exception {
        d = new AppDriver(true);
        d.shots = new File(System.getProperty("build.dir", "target"), "shell");
        d.launch();
        LoginPhoneActivity login = d.waitFor(LoginPhoneActivity.class, 3000);
        // The privacy popup is part of the login window and is found by id like the other views;
        // it is accepted before the number is typed.
        find(login, R.id.but_ok_showPrivacy).performClick();
        d.run(200);
        ((EditText) find(login, R.id.phoneEdit_phone_login)).setText(Accounts.CHEN);
        find(login, R.id.checkBox_phone_login).performClick();
        find(login, R.id.confirm_phone_login).performClick();
        LoginCodeActivity code = d.waitFor(LoginCodeActivity.class, 5000);
        ((EditText) find(code, R.id.hideEdit_code_edit_view)).setText(backend.ServerLog.lastSmsCode(Accounts.CHEN));
        find(code, R.id.confirm_code_login).performClick();
        d.waitFor(ControllerActivity.class, 5000);
        // The extra second lets the main screen's backend answers arrive before the screenshot is
        // taken.
        d.run(1000);
        d.shoot();
        // The seeded CHEN account must end up as user id 2 in the session.
        assertEquals("2", UserSession.userId);
    }
}
