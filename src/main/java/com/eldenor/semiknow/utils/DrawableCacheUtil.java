package com.eldenor.semiknow.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.LruCache;

import androidx.core.content.res.ResourcesCompat;

public class DrawableCacheUtil {

    /**
     * The limit of 50 is measured by sizeOf, i.e. the number of cached drawables.
     * Drawables without an intrinsic size (reported as -1) count as one entry as well.
     */
    private static final LruCache<String, Drawable> CACHE = new LruCache<String, Drawable>(50) {
        @Override
        public int sizeOf(String key, Drawable value) {
            return 1; // 以条目数作为缓存大小
        }
    };

    private DrawableCacheUtil() {
        super();
    }

    /**
     * 清理图片缓存
     */
    public static void clearCache() {
        CACHE.evictAll();
    }

    /**
     * 从缓存中获取图片，若没有则通过Resources加载图片并存入缓存中，最终返回图片
     */
    public static Drawable get(Context context, int resId) {
        String key = String.valueOf(resId);
        LruCache<String, Drawable> cache = CACHE;
        Drawable drawable = cache.get(key); // 从缓存中获取图片
        if (drawable == null) {
            // A null load is not cached, so it is retried on every call.
            drawable = ResourcesCompat.getDrawable(context.getResources(), resId, null); // 如果在缓存中访问不到图片，则通过资源加载图片
            if (drawable != null) {
                // Mutated so that state changes on the cached instance don't affect other
                // drawables that share its constant state. Every caller gets this same instance.
                drawable = drawable.mutate();
                cache.put(key, drawable); // 将图片存入缓存中
            }
        }
        return drawable; // 返回图片
    }

}
