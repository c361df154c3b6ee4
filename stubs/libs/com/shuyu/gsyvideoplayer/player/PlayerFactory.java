package com.shuyu.gsyvideoplayer.player;

/**
 * Stand-in for GSYVideoPlayer's player factory (not served by any registry): remembers which
 * player manager class the app chose. The stand-in video view decodes nothing, so no manager is
 * ever created from it.
 */
public class PlayerFactory {
    private static Class<?> playManager = IjkPlayerManager.class;

    public static void setPlayManager(Class<?> managerClass) {
        playManager = managerClass;
    }

    public static Class<?> getPlayManager() {
        return playManager;
    }
}
