package com.eldenor.semiknow.mine;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.eldenor.semiknow.Accounts;
import com.eldenor.semiknow.AppDriver;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.core.ControllerActivity;

import org.json.JSONObject;

/** The way into the Mine tab for the tests of this package: sign in, launch, tap the "我的" tab. */
final class MineApp {
    private MineApp() {
    }

    /** Signs the user in, launches the app and opens the Mine tab once its profile has loaded. */
    static ControllerActivity openMine(AppDriver d, String phone) throws Exception {
        Accounts.signIn(phone);
        d.launch();
        ControllerActivity main = d.waitFor(ControllerActivity.class, 8000);
        d.run(300);
        View later = find(main.getWindow().getDecorView(), "下一次");
        if (later != null) later.performClick(); // the version popup
        ((RadioButton) main.findViewById(R.id.mine_controller)).performClick();
        assertTrue("profile loaded", d.runUntil(() -> {
            TextView serial = main.findViewById(R.id.serial_mine);
            return serial != null && serial.getText().toString().startsWith("ID ");
        }, 5000));
        return main;
    }

    /** Taps the view and waits for the screen it opens. */
    static <T extends Activity> T tap(AppDriver d, Activity on, int viewId, Class<T> next) {
        View v = on.findViewById(viewId);
        v.performClick();
        return d.waitFor(next, 5000);
    }

    /** Taps the first shown view whose text is this (or its nearest clickable parent) in the top window of the activity: a popup, else the screen. */
    static void tapText(AppDriver d, Activity on, String text) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        View found = null;
        if (dialog != null && dialog.isShowing()) found = find(dialog.getWindow().getDecorView(), text);
        if (found == null) found = find(on.getWindow().getDecorView(), text);
        if (found == null) throw new AssertionError("no view with text " + text + " on " + on.getClass().getSimpleName());
        View target = found;
        while (!target.isClickable() && target.getParent() instanceof View) target = (View) target.getParent();
        target.performClick();
        d.run(300);
    }

    /** Confirms the app's own permission explanation (PermissionDialog); the system dialog after it is answered by the driver. */
    static void allowPermissions(AppDriver d) {
        d.run(300);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog instanceof app.dialog.PermissionDialog && dialog.isShowing()) {
            ((app.dialog.PermissionDialog) dialog).getPositiveButton().performClick();
        }
        d.run(500);
    }

    static View find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString().trim())) return root;
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = g.getChildCount() - 1; i >= 0; i--) {
                View v = find(g.getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** The text of the last toast the app showed. */
    static String toast() {
        android.widget.Toast t = org.robolectric.shadows.ShadowToast.getLatestToast();
        if (t == null || t.getView() == null) return null;
        StringBuilder sb = new StringBuilder();
        texts(t.getView(), sb);
        return sb.toString();
    }

    private static void texts(View v, StringBuilder sb) {
        if (v instanceof TextView) sb.append(((TextView) v).getText());
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) texts(((android.view.ViewGroup) v).getChildAt(i), sb);
        }
    }

    static String token() {
        return com.eldenor.semiknow.utils.SharedPreferenceUtils.getString(AppDriver.app(), "userAccessToken");
    }

    /** Another user's access token, as that user's own phone would hold it (the app's session is left alone). */
    static String tokenOf(String phone) throws Exception {
        return Accounts.login(phone).getString("accessToken");
    }

    /** Registers a new phone with the seeded invitation code and returns its access token. */
    static String newUser(String phone) throws Exception {
        Accounts.post("/jiguang/sendCode", new JSONObject().put("phoneNumber", phone), null);
        String code = backend.ServerLog.lastSmsCode(phone);
        Accounts.post("/jiguang/checkCode", new JSONObject().put("phoneNumber", phone).put("code", code), null);
        return Accounts.post("/checkInviteCode", new JSONObject().put("phoneNumber", phone).put("code", "CAMPUS2024"), null)
                .getJSONObject("content").getString("accessToken");
    }

    /** The content of the backend's answer to an empty request as the signed-in user (unchecked, for conditions). */
    static JSONObject content(String path) {
        try {
            return call(path, new JSONObject()).getJSONObject("content");
        } catch (Exception e) {
            throw new AssertionError(path, e);
        }
    }

    /** Calls the backend as the signed-in user (what another device or the server's own side does). */
    static JSONObject call(String path, JSONObject body) throws Exception {
        return Accounts.post(path, body, token());
    }
}
