/*
 * Vivo push receiver that adds nothing to the SDK's base receiver.
 */
package com.eldenor.semiknow.push;

import com.vivo.push.sdk.OpenClientPushMessageReceiver;

public class VivoPushMessageReceiverImpl extends OpenClientPushMessageReceiver {
}
