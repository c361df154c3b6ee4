package com.vivo.push;

/**
 * Stand-in for the Vivo push SDK's action listener (not served by any registry): 0 means success.
 */
public interface IPushActionListener {
    void onStateChanged(int state);
}
