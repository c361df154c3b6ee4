package com.shuyu.gsyvideoplayer.player;

/**
 * Stand-in for GSYVideoPlayer's ijkplayer manager (not served by any registry; the ijk decoder is
 * native code no JVM here loads): only the log level the app sets.
 */
public class IjkPlayerManager {
    private static int logLevel;

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static int getLogLevel() {
        return logLevel;
    }
}
