package com.lxj.xpopup.enums;

/**
 * Stand-in for XPopup's PopupAnimation (not served by any registry): the show animations that the
 * app asks for. The stand-in keeps the choice in PopupInfo; popups appear and go without
 * animation.
 */
public enum PopupAnimation {
    ScrollAlphaFromTop,
    ScrollAlphaFromBottom
}
