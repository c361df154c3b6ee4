package com.lxj.xpopup.interfaces;

/**
 * Stand-in for XPopup's OnSelectListener (not served by any registry): an item of a list popup
 * was picked.
 */
public interface OnSelectListener {
    void onSelect(int position, String text);
}
