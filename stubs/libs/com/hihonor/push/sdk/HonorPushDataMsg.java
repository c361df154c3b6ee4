package com.hihonor.push.sdk;

/**
 * Stand-in for the Honor push data message (not served by any registry).
 */
public class HonorPushDataMsg {
}
