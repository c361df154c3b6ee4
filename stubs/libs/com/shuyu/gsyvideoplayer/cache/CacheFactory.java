package com.shuyu.gsyvideoplayer.cache;

/**
 * Stand-in for GSYVideoPlayer's cache factory (not served by any registry): remembers which cache
 * manager class the app chose.
 */
public class CacheFactory {
    private static Class<?> cacheManager = ProxyCacheManager.class;

    public static void setCacheManager(Class<?> managerClass) {
        cacheManager = managerClass;
    }

    public static Class<?> getCacheManager() {
        return cacheManager;
    }
}
