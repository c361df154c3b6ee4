/*
 * Turns off SwitchCompat's enforced switch width whichever constructor builds the view.
 */
package com.eldenor.semiknow.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.R;
import androidx.appcompat.widget.SwitchCompat;

/**
 * 功能描述: SwitchCompat开关
 * 清除最小宽度
 */
public class SwitchCompatMinWidth extends SwitchCompat {

    public SwitchCompatMinWidth(@NonNull Context context) {
        this(context, null);
    }

    public SwitchCompatMinWidth(@NonNull Context context, @Nullable AttributeSet attrs) {
        // Uses appcompat's switchStyle attribute as the default style, since R here is
        // androidx.appcompat.R.
        this(context, attrs, R.attr.switchStyle);
    }

    public SwitchCompatMinWidth(@NonNull Context context,
                                @Nullable AttributeSet attrs,
                                int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Runs after the parent constructor has applied the style, so this setting is the one that
        // holds.
        setEnforceSwitchWidth(false);
    }
}
