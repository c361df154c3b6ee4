package com.lxj.xpopup.core;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * Stand-in for XPopup's CenterPopupView (not served by any registry): a popup whose layout sits
 * in the middle of the screen (see BasePopupView).
 */
public class CenterPopupView extends BasePopupView {
    public CenterPopupView(@NonNull Context context) {
        super(context);
    }
}
