/*
 * Shows and hides the soft keyboard through InputMethodManager. The Context overloads cast the
 * context to BaseActivity, so they need that activity type. hideKeyboard uses the focused view's
 * window token, or the decor view's when nothing has focus, while showKeyboard(Context) does
 * nothing when no view has focus.
 */
package com.eldenor.semiknow.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.eldenor.semiknow.base.BaseActivity;

/**
 * 软键盘推起和隐藏
 */
public class KeyboardUtils {

    public static void hideKeyboard(Context context) {
        InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            BaseActivity activity = (BaseActivity) context;
            View currentView = activity.getCurrentFocus();
            if (currentView != null) {
                // HIDE_NOT_ALWAYS hides the keyboard unless it was shown with SHOW_FORCED.
                inputManager.hideSoftInputFromWindow(currentView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            } else {
                inputManager.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    //推出软键盘
    public static void showKeyboard(View view) {
        InputMethodManager inputManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    //推出软键盘
    public static void showKeyboard(Context context) {
        BaseActivity activity = (BaseActivity) context;
        View currentView = activity.getCurrentFocus();
        if (currentView != null) {
            InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(currentView, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
