package com.eldenor.semiknow.posts;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.eldenor.semiknow.Accounts;
import com.eldenor.semiknow.AppDriver;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.core.ControllerActivity;
import app.dialog.PermissionDialog;
import com.lxj.xpopup.core.BasePopupView;

import com.luck.picture.lib.entity.LocalMedia;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** What the post tests share: signing in and starting the app, finding rows, texts and popups on screen. */
final class Screens {
    private Screens() {
    }

    /** Signs the user in and runs the app up to its main screen. */
    static ControllerActivity start(AppDriver d, String phone) throws Exception {
        if (System.getProperty("posts.shots") != null && d.shots == null) {
            // -Dposts.shots: every screen of the run is saved (one folder per run of the app)
            d.shots = new java.io.File(System.getProperty("build.dir", "target"), "posts2/" + System.nanoTime());
        }
        // A fresh process: the picker's double-tap guard counts from the clock's start, which
        // Robolectric turns back for each test while the JVM keeps the library's statics.
        java.lang.reflect.Field last = com.luck.picture.lib.utils.DoubleUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0L);
        Accounts.signIn(phone);
        d.launch();
        ControllerActivity main = d.waitFor(ControllerActivity.class, 8000);
        d.run(300);
        return main;
    }

    /** Saves the screen on top when screens are being saved (-Dposts.shots). */
    static void shoot(AppDriver d) throws java.io.IOException {
        if (d.shots != null) d.shoot();
    }

    /** A session token of the user (for setting up data through the backend, as that user would). */
    static String token(String phone) throws Exception {
        return Accounts.login(phone).getString("accessToken");
    }

    /** Calls the backend as that user and returns the reply's content. */
    static JSONObject call(String token, String path, JSONObject body) throws Exception {
        JSONObject reply = Accounts.post(path, body, token);
        if (reply.optInt("code") != 200) throw new AssertionError(path + ": " + reply);
        return reply.optJSONObject("content");
    }

    static void tab(ControllerActivity main, int id) {
        ((RadioButton) main.findViewById(id)).performClick();
    }

    /** The row view at the adapter position (lays the list out first when needed). */
    static View row(View list, int position) {
        if (list instanceof androidx.viewpager2.widget.ViewPager2) {
            list = ((ViewGroup) list).getChildAt(0);
        }
        return row((RecyclerView) list, position);
    }

    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        layout(list);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder == null) throw new AssertionError("no row " + position + " of " + list.getAdapter().getItemCount());
        return holder.itemView;
    }

    static void layout(View v) {
        View root = v.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(Math.max(root.getWidth(), 1080), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(Math.max(root.getHeight(), 2340), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
    }

    /** The shown texts under the view, in layout order. */
    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    static String text(View v) {
        return String.join("|", texts(v));
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** The view under the root whose text is exactly this, or null. */
    static View withText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The text of the last toast the app showed (its own toast view), or null. */
    static String lastToast() {
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        if (toast == null) return null;
        if (toast.getView() != null) {
            TextView message = toast.getView().findViewById(R.id.message_toast_view);
            if (message != null) return message.getText().toString();
        }
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    /** The first view under the root (itself included) that takes clicks, or null. */
    static View clickable(View v) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v.hasOnClickListeners()) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = clickable(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The popup showing on top of the activity, or null. */
    static BasePopupView popup(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = decor.getChildCount() - 1; i >= 0; i--) {
            if (decor.getChildAt(i) instanceof BasePopupView) return (BasePopupView) decor.getChildAt(i);
        }
        return null;
    }

    /** Answers the app's own explanation dialog that comes before a system permission request: go on. */
    static void confirmPermissionDialog(AppDriver d) {
        if (!d.runUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof PermissionDialog
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing(), 4000)) {
            return;
        }
        ((PermissionDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getPositiveButton().performClick();
        d.run(200);
    }

    /** Closes the popups the main screen opens by itself (version, sign-in ...). */
    static void closePopups(Activity activity) {
        BasePopupView p;
        while ((p = popup(activity)) != null) {
            p.dismiss();
            ((ViewGroup) activity.getWindow().getDecorView()).removeView(p);
        }
    }

    /** What the gallery picker hands back when the user picks one image: the server's file at the path, saved on the phone. */
    static ArrayList<LocalMedia> picked(Activity on, String path) throws IOException {
        File image = new File(on.getCacheDir(), path.substring(path.lastIndexOf('/') + 1));
        try (InputStream in = new URL(Accounts.server() + path).openStream()) {
            Files.write(image.toPath(), in.readAllBytes());
        }
        LocalMedia media = new LocalMedia();
        media.setPath(image.getAbsolutePath());
        media.setCompressed(true);
        media.setCompressPath(image.getAbsolutePath());
        media.setMimeType("image/png");
        ArrayList<LocalMedia> picked = new ArrayList<>();
        picked.add(media);
        return picked;
    }
}
