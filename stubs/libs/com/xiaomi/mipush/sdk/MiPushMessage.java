package com.xiaomi.mipush.sdk;

/**
 * Stand-in for the Xiaomi push SDK's notification message (not served by any registry).
 */
public class MiPushMessage {
}
