package com.lxj.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * Stand-in for XPopup's BasePopupView (not served by any registry), written from the app's calls.
 * A popup is a full-size overlay added to its activity's decor view. The layout of
 * getImplLayoutId() is inflated into a content box that the subclass places (centre, bottom,
 * full screen, next to a view). show() adds the overlay, calls onCreate() the first time (again
 * after a dismiss when isDestroyOnDismiss), then onShow(); dismiss() removes it and calls
 * onDismiss(). A back press, or a touch outside the content box, dismisses it when the builder
 * allows; touches never reach the screen below. It dims the screen when hasShadowBg, focuses the
 * first EditText (and opens the keyboard when autoOpenSoftInput) and moves up above the keyboard.
 * It does not animate, blur or drag.
 */
public abstract class BasePopupView extends FrameLayout {
    private static final int SHADOW_COLOR = 0x7F000000;

    public PopupInfo popupInfo;
    /** Holds the inflated layout; subclasses place it through getContentLayoutParams(). */
    protected final FrameLayout contentContainer;
    /** The dim background is drawn from this y (in this view) down. */
    protected int shadowTop = 0;

    private final Paint shadowPaint = new Paint();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable delayedDismiss = this::dismiss;
    private boolean created;
    private boolean showing;
    private boolean touchStartedInside;
    private Runnable afterDismiss;
    private OnBackPressedCallback backCallback;

    public BasePopupView(@NonNull Context context) {
        super(context);
        contentContainer = new ContentBox(context);
        shadowPaint.setColor(SHADOW_COLOR);
        setWillNotDraw(false);
        ViewCompat.setOnApplyWindowInsetsListener(this, (v, insets) -> {
            onKeyboardHeightChanged(insets.getInsets(WindowInsetsCompat.Type.ime()).bottom);
            return insets;
        });
    }

    /** The layout shown inside the popup. */
    protected int getImplLayoutId() {
        return 0;
    }

    /** Called once the layout is inflated and the popup is in the window. */
    protected void onCreate() {
    }

    protected void onShow() {
    }

    protected void beforeDismiss() {
    }

    protected void onDismiss() {
    }

    /** Where the content box sits in the overlay. */
    protected LayoutParams getContentLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
    }

    /** The popup's own view; by default the inflated getImplLayoutId(). */
    protected View createImplView(ViewGroup parent) {
        int layoutId = getImplLayoutId();
        if (layoutId == 0 || layoutId == -1) {
            return null;
        }
        return LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
    }

    /** Lifts the content box so its bottom stays above a keyboard of the given height. */
    protected void onKeyboardHeightChanged(int imeHeight) {
        if (popupInfo == null || !Boolean.TRUE.equals(popupInfo.isMoveUpToKeyboard) || imeHeight <= 0) {
            contentContainer.setTranslationY(0);
            return;
        }
        int overlap = contentContainer.getBottom() - (getHeight() - imeHeight);
        contentContainer.setTranslationY(overlap > 0 ? -overlap : 0);
    }

    public BasePopupView show() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(this::show);
            return this;
        }
        if (showing) {
            return this;
        }
        Activity activity = findActivity(getContext());
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return this;
        }
        if (popupInfo == null) {
            popupInfo = new PopupInfo();
        }
        ViewParent oldParent = getParent();
        if (oldParent instanceof ViewGroup) {
            ((ViewGroup) oldParent).removeView(this);
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        showing = true;
        if (activity instanceof ComponentActivity) {
            backCallback = new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    if (Boolean.TRUE.equals(popupInfo.isDismissOnBackPressed)) {
                        dismiss();
                    }
                }
            };
            ((ComponentActivity) activity).getOnBackPressedDispatcher().addCallback((ComponentActivity) activity, backCallback);
        }
        if (!created) {
            created = true;
            View implView = createImplView(contentContainer);
            if (implView != null) {
                contentContainer.addView(implView);
            }
            addView(contentContainer, getContentLayoutParams());
            onCreate();
            if (!showing) {
                return this;
            }
        }
        focusFirstEditText();
        ViewCompat.requestApplyInsets(this);
        onShow();
        if (popupInfo.xPopupCallback != null) {
            popupInfo.xPopupCallback.onShow(this);
        }
        return this;
    }

    public void dismiss() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(this::dismiss);
            return;
        }
        if (!showing) {
            return;
        }
        showing = false;
        handler.removeCallbacks(delayedDismiss);
        beforeDismiss();
        View focused = findFocus();
        if (focused != null) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
            }
            focused.clearFocus();
        }
        if (backCallback != null) {
            backCallback.remove();
            backCallback = null;
        }
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(this);
        }
        if (popupInfo.isDestroyOnDismiss) {
            removeView(contentContainer);
            contentContainer.removeAllViews();
            created = false;
        }
        onDismiss();
        if (popupInfo.xPopupCallback != null) {
            popupInfo.xPopupCallback.onDismiss(this);
        }
        Runnable after = afterDismiss;
        afterDismiss = null;
        if (after != null) {
            after.run();
        }
    }

    /** Dismisses the popup, then runs the given code (at once if it is not showing). */
    public void dismissWith(Runnable runnable) {
        if (!showing && Looper.myLooper() == Looper.getMainLooper()) {
            if (runnable != null) {
                runnable.run();
            }
            return;
        }
        afterDismiss = runnable;
        dismiss();
    }

    public void delayDismiss(long delay) {
        handler.removeCallbacks(delayedDismiss);
        handler.postDelayed(delayedDismiss, delay);
    }

    public boolean isShow() {
        return showing;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean inside = isInsideContent(event.getX(), event.getY());
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            touchStartedInside = inside;
        } else if (action == MotionEvent.ACTION_UP && !inside && !touchStartedInside
                && popupInfo != null && Boolean.TRUE.equals(popupInfo.isDismissOnTouchOutside)) {
            dismiss();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (popupInfo != null && Boolean.TRUE.equals(popupInfo.hasShadowBg)) {
            canvas.drawRect(0, shadowTop, getWidth(), getHeight(), shadowPaint);
        }
    }

    private boolean isInsideContent(float x, float y) {
        if (contentContainer.getParent() != this) {
            return false;
        }
        Rect rect = new Rect();
        contentContainer.getHitRect(rect);
        return rect.contains((int) x, (int) y);
    }

    private void focusFirstEditText() {
        if (!popupInfo.autoFocusEditText) {
            return;
        }
        EditText editText = findEditText(contentContainer);
        if (editText == null) {
            return;
        }
        editText.requestFocus();
        if (Boolean.TRUE.equals(popupInfo.autoOpenSoftInput)) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    private static EditText findEditText(View view) {
        if (view instanceof EditText && view.getVisibility() == VISIBLE && view.isEnabled()) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findEditText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** The content box; it keeps to popupInfo.maxHeight. */
    private final class ContentBox extends FrameLayout {
        ContentBox(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int max = popupInfo == null ? 0 : popupInfo.maxHeight;
            if (max > 0 && (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                    || MeasureSpec.getSize(heightMeasureSpec) > max)) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(max, MeasureSpec.AT_MOST);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
