package com.lxj.xpopup.core;

import android.view.View;

import com.lxj.xpopup.enums.PopupAnimation;
import com.lxj.xpopup.interfaces.XPopupCallback;

/**
 * Stand-in for XPopup's PopupInfo (not served by any registry): the settings that XPopup.Builder
 * collects and hands to the popup it shows.
 */
public class PopupInfo {
    public Boolean hasShadowBg = true;
    public boolean hasBlurBg = false;
    public Boolean isDismissOnBackPressed = true;
    public Boolean isDismissOnTouchOutside = true;
    public boolean autoFocusEditText = true;
    public Boolean autoOpenSoftInput = false;
    public Boolean isMoveUpToKeyboard = true;
    public boolean isDestroyOnDismiss = false;
    public boolean enableDrag = true;
    public boolean isViewMode = false;
    public boolean positionByWindowCenter = false;
    public int maxHeight = 0;
    public int offsetY = 0;
    public int animationDuration = 300;
    public PopupAnimation popupAnimation;
    public View atView;
    public XPopupCallback xPopupCallback;
}
