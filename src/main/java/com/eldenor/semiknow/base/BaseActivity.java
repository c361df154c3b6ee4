/*
 * Serves as a base activity that applies the saved font theme, draws edge to edge and adds shared
 * hooks for back handling, messages and EventBus. The font theme is set before super.onCreate, a
 * main-looper handler routes messages to handleMessage, and a back callback asks
 * shouldInterceptBack on each press. Each applyInsets helper puts one listener on a view: it pads
 * the view's bottom by the bar inset, sizes a status Space or TopBar when the top inset changes,
 * and writes the bottom inset to bottomInset and UserSession.navigationBarHeight. onResume and
 * onPause time each visit into a static list, and onDestroy cancels requests and releases the
 * handler and keyboard helper.
 */
package com.eldenor.semiknow.base;

import android.content.res.Configuration;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;

import androidx.activity.EdgeToEdge;
import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.event.KeyboardEvent;
import com.eldenor.semiknow.utils.AndroidBug5497Workaround;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.WeakRefHandler;
import com.eldenor.semiknow.view.TopBar;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import app.endpoints.UserSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.greenrobot.eventbus.EventBus;

/**
 * Subclasses override shouldInterceptBack and handleMessage; handler hands its messages to
 * handleMessage here because this class is its Handler.Callback.
 */
public class BaseActivity extends AppCompatActivity implements Handler.Callback {

    /**
     * Null until onCreate builds it on the main looper; onDestroy removes its pending work.
     */
    public WeakRefHandler handler;
    /**
     * Wall-clock milliseconds stamped in onResume and subtracted in onPause.
     */
    public long resumeTime;
    /**
     * Last top inset seen; starting at 0 means a first pass with top 0 leaves the spacer as laid
     * out.
     */
    public int statusBarHeight = 0;
    // -1 until the first insets pass has stored a bottom inset
    public int bottomInset = -1;
    /**
     * At most one is held at a time: the assist helpers release it before building a new one, and
     * onDestroy releases it and sets it to null.
     */
    public AndroidBug5497Workaround keyboardWorkaround;
    /**
     * Static, so visits from every subclass instance go into one list until reportPageStays clears
     * it.
     */
    public static final List<Map<String, Object>> pageStays = new ArrayList<>();

    // Pads the view above the bottom system bars and sizes the status bar spacer
    public void applyInsetsToSpace(int viewId, Space space) {
        // Setting a listener on a view replaces any earlier one, so calling two of these helpers
        // on the same viewId leaves only the last.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(viewId), (v, windowInsets) -> {
            // Union of system bar and cutout insets; the top sizes the status spacer and the
            // bottom becomes padding.
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
            // Top padding is forced to 0 because the spacer takes that height; left and right
            // padding are kept.
            v.setPadding(v.getPaddingLeft(), 0, v.getPaddingRight(), insets.bottom);
            // The spacer is resized only when the top inset changes, e.g. 0 then 72 resizes it to
            // 72, and a later pass with 72 skips the layout request.
            if (statusBarHeight != insets.top) {
                statusBarHeight = insets.top;
                ViewGroup.LayoutParams params = space.getLayoutParams();
                params.height = insets.top;
                space.setLayoutParams(params);
            }
            UserSession.navigationBarHeight = bottomInset = insets.bottom;
            // Unlike the other helpers, this one returns the insets it received instead of WindowInsetsCompat.CONSUMED.
            return windowInsets;
        });
    }

    /**
     * Like applyInsetsWithAssist, but also sets footer to the top inset plus the heightRes
     * dimension, and only when the top inset changes.
     */
    public void applyInsetsWithBottomSpace(int viewId, Space space, View footer, int heightRes, boolean needAssist) {
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(viewId), (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
            v.setPadding(v.getPaddingLeft(), 0, v.getPaddingRight(), insets.bottom);
            if (statusBarHeight != insets.top) {
                statusBarHeight = insets.top;
                ViewGroup.LayoutParams spaceParams = space.getLayoutParams();
                spaceParams.height = insets.top;
                space.setLayoutParams(spaceParams);
                ViewGroup.LayoutParams footerParams = footer.getLayoutParams();
                // Example: top 72 px and a dimension of 150 px give a footer 222 px tall.
                footerParams.height = insets.top + getResources().getDimensionPixelSize(heightRes);
                footer.setLayoutParams(footerParams);
            }
            if (needAssist) {
                // Runs on the first pass while bottomInset is still -1 and whenever the bottom
                // inset changes, e.g. 0 to 48 with top 72 rebuilds the helper with 120.
                if (bottomInset == -1 || bottomInset != insets.bottom) {
                    UserSession.navigationBarHeight = bottomInset = insets.bottom;
                    // The old helper is released before it is replaced, so two never stay attached
                    // to the activity.
                    if (keyboardWorkaround != null) keyboardWorkaround.release();
                    keyboardWorkaround = AndroidBug5497Workaround.assistActivity(BaseActivity.this, insets.top + insets.bottom);
                } else {
                    UserSession.navigationBarHeight = bottomInset = insets.bottom;
                }
            } else {
                UserSession.navigationBarHeight = bottomInset = insets.bottom;
            }
            // Returning CONSUMED keeps these insets from being passed on to child views.
            return WindowInsetsCompat.CONSUMED;
        });
    }

    /**
     * Besides the status spacer, sizes keyboard to the IME height and posts it with sceneIndex
     * when hasScene is true.
     */
    public void applyInsetsWithKeyboardSpace(int viewId, Space space, Space keyboard, boolean hasScene, int sceneIndex) {
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(viewId), (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
            v.setPadding(v.getPaddingLeft(), 0, v.getPaddingRight(), insets.bottom);
            if (statusBarHeight != insets.top) {
                statusBarHeight = insets.top;
                ViewGroup.LayoutParams params = space.getLayoutParams();
                params.height = insets.top;
                space.setLayoutParams(params);
            }
            UserSession.navigationBarHeight = bottomInset = insets.bottom;

            if (hasScene) {
                // Keyboard height above the bottom system bar, posted to listeners
                Insets imeInsets = windowInsets.getInsets(WindowInsetsCompat.Type.ime());
                // IME inset minus the bar inset, floored at 0: IME 900 and bar 48 give 852; a
                // hidden keyboard reports 0, giving -48, which becomes 0.
                int keyboardHeight = Math.max(imeInsets.bottom - insets.bottom, 0);
                ViewGroup.LayoutParams keyParams = keyboard.getLayoutParams();
                keyParams.height = keyboardHeight;
                keyboard.setLayoutParams(keyParams);
                // Posted on every insets pass, even when the height has not changed.
                EventBus.getDefault().post(new KeyboardEvent(sceneIndex, keyboardHeight));
            }
            return WindowInsetsCompat.CONSUMED;
        });
    }

    /**
     * Status spacer sizing plus optional rebuilding of the keyboard helper when the bottom inset
     * changes.
     */
    public void applyInsetsWithAssist(int viewId, Space space, boolean needAssist) {
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(viewId), (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
            v.setPadding(v.getPaddingLeft(), 0, v.getPaddingRight(), insets.bottom);
            if (statusBarHeight != insets.top) {
                statusBarHeight = insets.top;
                ViewGroup.LayoutParams params = space.getLayoutParams();
                params.height = insets.top;
                space.setLayoutParams(params);
            }
            if (needAssist) {
                if (bottomInset == -1 || bottomInset != insets.bottom) {
                    UserSession.navigationBarHeight = bottomInset = insets.bottom;
                    if (keyboardWorkaround != null) keyboardWorkaround.release();
                    keyboardWorkaround = AndroidBug5497Workaround.assistActivity(BaseActivity.this, insets.top + insets.bottom);
                } else {
                    UserSession.navigationBarHeight = bottomInset = insets.bottom;
                }
            } else {
                UserSession.navigationBarHeight = bottomInset = insets.bottom;
            }
            return WindowInsetsCompat.CONSUMED;
        });
    }

    /**
     * Same as applyInsetsWithAssist, but a top-inset change also goes to topBar through
     * setSpaceItem.
     */
    public void applyInsetsWithTopBar(int viewId, TopBar topBar, Space space, boolean needAssist) {
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(viewId), (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
            v.setPadding(v.getPaddingLeft(), 0, v.getPaddingRight(), insets.bottom);
            if (statusBarHeight != insets.top) {
                statusBarHeight = insets.top;
                topBar.setSpaceItem(statusBarHeight);
                ViewGroup.LayoutParams params = space.getLayoutParams();
                params.height = insets.top;
                space.setLayoutParams(params);
            }
            if (needAssist) {
                if (bottomInset == -1 || bottomInset != insets.bottom) {
                    UserSession.navigationBarHeight = bottomInset = insets.bottom;
                    if (keyboardWorkaround != null) keyboardWorkaround.release();
                    keyboardWorkaround = AndroidBug5497Workaround.assistActivity(BaseActivity.this, insets.top + insets.bottom);
                } else {
                    UserSession.navigationBarHeight = bottomInset = insets.bottom;
                }
            } else {
                UserSession.navigationBarHeight = bottomInset = insets.bottom;
            }
            return WindowInsetsCompat.CONSUMED;
        });
    }

    /**
     * Passes top-inset changes only to topBar; no Space is resized.
     */
    public void applyInsetsToTopBarAssist(int viewId, TopBar topBar, boolean needAssist) {
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(viewId), (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
            v.setPadding(v.getPaddingLeft(), 0, v.getPaddingRight(), insets.bottom);
            if (statusBarHeight != insets.top) {
                statusBarHeight = insets.top;
                topBar.setSpaceItem(statusBarHeight);
            }
            if (needAssist) {
                if (bottomInset == -1 || bottomInset != insets.bottom) {
                    UserSession.navigationBarHeight = bottomInset = insets.bottom;
                    if (keyboardWorkaround != null) keyboardWorkaround.release();
                    keyboardWorkaround = AndroidBug5497Workaround.assistActivity(BaseActivity.this, insets.top + insets.bottom);
                } else {
                    UserSession.navigationBarHeight = bottomInset = insets.bottom;
                }
            } else {
                UserSession.navigationBarHeight = bottomInset = insets.bottom;
            }
            return WindowInsetsCompat.CONSUMED;
        });
    }

    /**
     * Stores both insets on every pass with no change check and resizes no views; only the bottom
     * padding is applied.
     */
    public void applyInsetsOnly(int viewId, boolean consume) {
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(viewId), (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
            v.setPadding(v.getPaddingLeft(), 0, v.getPaddingRight(), insets.bottom);
            statusBarHeight = insets.top;
            UserSession.navigationBarHeight = bottomInset = insets.bottom;
            // consume picks between WindowInsetsCompat.CONSUMED, which most other helpers return, and the received
            // insets.
            return consume ? WindowInsetsCompat.CONSUMED : windowInsets;
        });
    }

    /**
     * A zero-saturation colour matrix on a hardware layer over the decor view renders the whole
     * window in grey.
     */
    public final void applyGrayscale() {
        Paint paint = new Paint();
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(0.0f);
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        getWindow().getDecorView().setLayerType(View.LAYER_TYPE_HARDWARE, paint);
    }

    /**
     * Hook: returning true makes the back callback swallow the press.
     */
    public boolean shouldInterceptBack() {
        return false;
    }

    /**
     * Only true has an effect; false does not remove a grey layer already applied.
     */
    public void toggleGrayscale(boolean isGray) {
        if (isGray) {
            applyGrayscale();
        }
    }

    public void registerEventBus() {
        // register runs only while isRegistered(this) is false; unregister in unregisterEventBus runs only while it is true.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * wordSize 1 picks the small theme, 2 the big one, and any other value, including the default
     * 0, the default theme.
     */
    public final void applyFontTheme() {
        int wordSize = UserSession.wordSize;
        switch (wordSize) {
            case 1:
                setTheme(R.style.font_small_theme);
                break;
            case 2:
                setTheme(R.style.font_big_theme);
                break;
            default:
                setTheme(R.style.font_default_theme);
                break;
        }
    }

    public void unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Returning false reports the message as not handled.
     */
    @Override
    public boolean handleMessage(@NonNull Message msg) {
        return false;
    }

    /**
     * Only logs the batch and then empties the shared list.
     */
    public final void reportPageStays() {
        LogUtils.d("CXC_BaseActivity", "批量上报页面停留时间（埋点）：" + pageStays);
        pageStays.clear();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate so views inflated afterwards use it.
        applyFontTheme();
        super.onCreate(savedInstanceState);
        // Content now draws behind the system bars, which is why the inset helpers add padding and
        // spacers.
        EdgeToEdge.enable(this);
        handler = new WeakRefHandler(Looper.getMainLooper(), this);

        // Tied to this activity's lifecycle and enabled from the start, so it sees every back
        // press first.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // When shouldInterceptBack returns true the press ends here and nothing else runs.
                if (!shouldInterceptBack()) {
                    // Disabling first lets the re-dispatched press reach the next handler instead
                    // of this callback. The callback is enabled again afterwards, so later presses
                    // still consult shouldInterceptBack.
                    setEnabled(false);
                    getOnBackPressedDispatcher().onBackPressed();
                    setEnabled(true);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels in-flight OkGo requests tagged with this activity.
        com.lzy.okgo.OkGo.getInstance().cancelTag(this);
        unregisterEventBus();
        if (handler != null) {
            // A null token removes every pending callback and message.
            handler.removeCallbacksAndMessages(null);
        }
        if (keyboardWorkaround != null) {
            keyboardWorkaround.release();
            keyboardWorkaround = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Example: resumed at 10,000 ms and paused at 13,500 ms gives a duration of 3,500.
        long stayTime = System.currentTimeMillis() - resumeTime;
        Map<String, Object> pageStay = new HashMap<>();
        pageStay.put("page", getClass().getSimpleName());
        pageStay.put("duration", stayTime);
        pageStay.put("timestamp", System.currentTimeMillis());
        pageStays.add(pageStay);
        LogUtils.d("CXC_BaseActivity", "页面停留时间（埋点）：" + pageStay);
        // The tenth record from any activity triggers a flush, then the count starts again from
        // empty.
        if (pageStays.size() >= 10) {
            reportPageStays();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeTime = System.currentTimeMillis();
    }
}
