package com.shuyu.gsyvideoplayer;

import android.content.Context;

/**
 * Stand-in for GSYVideoPlayer's manager (not served by any registry). Its players never open a
 * full-screen window, so a back press never has one to close.
 */
public class GSYVideoManager {
    /** Closes the full-screen player window of this context, if one is open; true if it did. */
    public static boolean backFromWindowFull(Context context) {
        return false;
    }
}
