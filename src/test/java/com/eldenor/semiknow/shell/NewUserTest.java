/*
 * Takes a phone number the backend has never seen through the whole first-time flow: phone and SMS
 * code, invitation code, basic info with a birthday picked in a popup, then tags, ending on
 * ControllerActivity. Newcomer.freshPhone returns a number whose check-code answer carries id -1,
 * and the test expects InvitationActivity to follow the code screen for it. Once the main screen
 * appears, the profile is fetched from /ydUser/query with UserSession.accessToken, and each value
 * entered on screen is compared with what the server saved.
 */
package com.eldenor.semiknow.shell;

import static com.eldenor.semiknow.shell.Screens.tap;
import static com.eldenor.semiknow.shell.Screens.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.NumberPicker;

import com.eldenor.semiknow.Accounts;
import com.eldenor.semiknow.AppDriver;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseApp;
import com.eldenor.semiknow.core.ControllerActivity;
import com.eldenor.semiknow.core.login.addinfo.AddInfoActivity;
import com.eldenor.semiknow.core.login.addinfo.AddTagActivity;
import com.eldenor.semiknow.core.login.register.InvitationActivity;
import com.eldenor.semiknow.core.login.register.LoginCodeActivity;
import com.eldenor.semiknow.core.login.register.LoginPhoneActivity;
import com.eldenor.semiknow.utils.SharedPreferenceUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.endpoints.UserSession;

/** A phone nobody has signs up with an invitation code, fills in name, sex and birthday, picks tags and reaches the main screen. */
@RunWith(RobolectricTestRunner.class)
public class NewUserTest {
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
    public void newPhoneSignsUpWithInvitationInfoAndTags() throws Exception {
        String phone = Newcomer.freshPhone();
        // The user_Power flag is stored before launch without a session, so the app starts on the
        // login screen.
        SharedPreferenceUtils.putBoolean(BaseApp.getInstance(), "user_Power", true);
        d = new AppDriver(true);
        d.launch();
        LoginPhoneActivity login = d.waitFor(LoginPhoneActivity.class, 3000);
        ((EditText) view(login, R.id.phoneEdit_phone_login)).setText(phone);
        tap(login, R.id.checkBox_phone_login);
        tap(login, R.id.confirm_phone_login);
        LoginCodeActivity code = d.waitFor(LoginCodeActivity.class, 5000);
        ((EditText) view(code, R.id.hideEdit_code_edit_view)).setText(backend.ServerLog.lastSmsCode(phone));
        tap(code, R.id.confirm_code_login);

        InvitationActivity invitation = d.waitFor(InvitationActivity.class, 5000);
        ((EditText) view(invitation, R.id.codeEdit_invitation)).setText(" CAMPUS2024 ");
        tap(invitation, R.id.confirm_invitation);

        AddInfoActivity info = d.waitFor(AddInfoActivity.class, 5000);
        ((EditText) view(info, R.id.nameEdit_addinfo)).setText("小新");
        tap(info, R.id.girl_addinfo);
        // Tapping the birthday field opens the time picker popup, whose pickers are found in the
        // activity's window; the 200 ms run lets the popup appear first.
        tap(info, R.id.age_addinfo);
        d.run(200);
        ((NumberPicker) view(info, R.id.year_time_picker_pop)).setValue(2005);
        ((NumberPicker) view(info, R.id.month_time_picker_pop)).setValue(9);
        ((NumberPicker) view(info, R.id.day_time_picker_pop)).setValue(1);
        tap(info, R.id.confirm_time_picker_pop);
        assertEquals("2005年9月1日", Screens.text(info, R.id.age_addinfo));
        // Clickability is checked only after name, sex and birthday are all filled in.
        assertTrue(view(info, R.id.confirm_addinfo).isClickable());
        tap(info, R.id.confirm_addinfo);

        AddTagActivity tags = d.waitFor(AddTagActivity.class, 5000);
        // The two tags tapped here must come back from the server as the semicolon-joined tags
        // string asserted at the end.
        tap(tags, R.id.gg_addtag);
        tap(tags, R.id.mm_addtag);
        assertTrue(view(tags, R.id.confirm_addtag).isClickable());
        tap(tags, R.id.confirm_addtag);
        d.waitFor(ControllerActivity.class, 5000);

        // UserSession.accessToken is the token the app holds after sign-up, so this query also
        // proves the new session works.
        JSONObject me = Accounts.post("/ydUser/query", new JSONObject(), UserSession.accessToken)
                .getJSONObject("content").getJSONObject("data");
        assertEquals(phone, me.optString("phoneNumber"));
        assertEquals("小新", me.optString("userName"));
        assertEquals("女", me.optString("sex"));
        assertEquals("2005-9-1", me.optString("birthday"));
        assertEquals("学习;校园", me.optString("tags"));
    }
}
