/*
 * An AppCompat edit text that, on Android 15 and later, turns off the locale-preferred minimum
 * line height. Line height then follows the font and text settings alone, so rows keep a fixed
 * height whatever the system locale.
 */
package com.eldenor.semiknow.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;

public class FixedLineHeightEditText extends androidx.appcompat.widget.AppCompatEditText {
    public FixedLineHeightEditText(@NonNull Context context) {
        super(context);
        init();
    }

    /**
     * Every constructor calls this after super, so the setting applies however the view is
     * created.
     */
    private void init() {
        // The method exists only from API level 35, so older devices skip the call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            setLocalePreferredLineHeightForMinimumUsed(false);
        }
    }

    public FixedLineHeightEditText(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FixedLineHeightEditText(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
}
