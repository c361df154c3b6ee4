package com.eldenor.semiknow.letters;

import android.app.Dialog;
import android.view.View;

import com.eldenor.semiknow.AppDriver;
import com.eldenor.semiknow.R;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.function.Predicate;

/** What the user does on the app's own dialogs in the letter tests. */
final class Letters {
    private Letters() {
    }

    /** Runs the app until the peer got a frame that matches; returns it (null when none came in time). */
    static JSONObject await(AppDriver driver, ChatPeer peer, Predicate<JSONObject> match, long millis) {
        driver.runUntil(() -> peer.find(match) != null, millis);
        return peer.find(match);
    }

    /**
     * A microphone that speaks in real time: 16-bit mono PCM at 16 kHz (a 440 Hz tone), so a
     * recording of n seconds has n seconds of sound, as on a phone.
     */
    static void microphone() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private long sample;

            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean isBlocking) {
                int n = size & ~1;
                try {
                    Thread.sleep(Math.max(1, n / 32));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return 0;
                }
                for (int i = 0; i < n; i += 2, sample++) {
                    short v = (short) (8000 * Math.sin(2 * Math.PI * 440 * sample / 16000.0));
                    buffer[offset + i] = (byte) v;
                    buffer[offset + i + 1] = (byte) (v >> 8);
                }
                return n;
            }
        });
    }

    /** Taps the shown view with this text (or its clickable parent) on the activity or its popups. */
    static void tapText(AppDriver driver, android.app.Activity on, String text) {
        View found = find(on.getWindow().getDecorView(), text);
        if (found == null) {
            throw new AssertionError("no \"" + text + "\" shown on " + on.getClass().getSimpleName());
        }
        while (!found.isClickable() && found.getParent() instanceof View) {
            found = (View) found.getParent();
        }
        found.performClick();
        driver.run(300);
    }

    /** Taps the item with this text on the dialog in front (ActionSheet). */
    static void tapDialogText(AppDriver driver, String text) {
        driver.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 3000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View found = dialog == null ? null : find(dialog.getWindow().getDecorView(), text);
        if (found == null) {
            throw new AssertionError("no \"" + text + "\" on the dialog in front");
        }
        while (!found.isClickable() && found.getParent() instanceof View) {
            found = (View) found.getParent();
        }
        found.performClick();
        driver.run(300);
    }

    /** The last shown view with this text under root (popups are added after the screen). */
    static View find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        if (root instanceof android.widget.TextView && text.equals(((android.widget.TextView) root).getText().toString())) {
            return root;
        }
        return null;
    }

    /** A speaker: every sound the app plays (ringtones) is a minute long. */
    static void speaker() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    /** Taps "allow" on the app's permission explanation (PermissionDialog); the system dialog follows. */
    static void allowPermission(AppDriver driver) {
        driver.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 3000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View confirm = dialog == null ? null : dialog.findViewById(R.id.confirm_permission_dialog);
        if (confirm == null) {
            throw new AssertionError("no permission explanation shown");
        }
        confirm.performClick();
        driver.run(300);
    }
}
