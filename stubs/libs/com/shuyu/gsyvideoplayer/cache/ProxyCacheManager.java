package com.shuyu.gsyvideoplayer.cache;

/**
 * Stand-in for GSYVideoPlayer's proxy cache manager (not served by any registry). The stand-in
 * player downloads no video, so there is nothing to cache; the class only names the choice.
 */
public class ProxyCacheManager {
}
