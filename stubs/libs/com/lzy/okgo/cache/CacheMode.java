package com.lzy.okgo.cache;

/**
 * Stand-in for OkGo's cache modes (not served by any registry). The app only uses DEFAULT: the
 * HTTP protocol's own caching rules, left to OkHttp.
 */
public enum CacheMode {
    DEFAULT
}
