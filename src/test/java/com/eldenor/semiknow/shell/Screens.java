package com.eldenor.semiknow.shell;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.eldenor.semiknow.R;

import org.robolectric.shadows.ShadowToast;

/** Looks at the app's screens the way a user sees them (popups are part of the window). */
final class Screens {
    private Screens() {
    }

    /** The view with this id in the activity's window (its popups included); fails when there is none. */
    @SuppressWarnings("unchecked")
    static <T extends View> T view(Activity a, int id) {
        View v = a.getWindow().getDecorView().findViewById(id);
        assertNotNull(a.getResources().getResourceEntryName(id) + " on " + a.getClass().getSimpleName(), v);
        return (T) v;
    }

    static boolean has(Activity a, int id) {
        View v = a.getWindow().getDecorView().findViewById(id);
        return v != null && v.isShown();
    }

    static String text(Activity a, int id) {
        View v = a.getWindow().getDecorView().findViewById(id);
        return v == null ? null : ((TextView) v).getText().toString();
    }

    static void tap(Activity a, int id) {
        view(a, id).performClick();
    }

    /** The text of the last toast the app showed (CustomToast's message), or null. */
    static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null || toast.getView() == null) return null;
        TextView message = toast.getView().findViewById(R.id.message_toast_view);
        return message == null ? null : message.getText().toString();
    }
}
