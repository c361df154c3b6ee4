/*
 * Reveals a hidden view by making it visible and attaching the visible_anim animation resource.
 */
package com.eldenor.semiknow.utils;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.eldenor.semiknow.R;

public class UIUtils {

    public static void openVisibleAnim(View view, Context context) {
        // An already visible view is left untouched, so repeated calls do not reattach the
        // animation.
        if (view.getVisibility() == View.INVISIBLE || view.getVisibility() == View.GONE) {
            Animation anim = AnimationUtils.loadAnimation(context, R.anim.visible_anim);
            view.setVisibility(View.VISIBLE);
            view.setAnimation(anim);
        }
    }
}
