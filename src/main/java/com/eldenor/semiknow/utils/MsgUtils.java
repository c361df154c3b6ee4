package com.eldenor.semiknow.utils;

public class MsgUtils {

    /**
     * Whether a stored chat message type is one this user sent (the right-hand types of
     * ChatMessageAdapter: text 2, image 4, emote 6, voice 8, share 10, quote 13, call 17, video 19).
     */
    public static boolean isSendMsg(int msgType) {
        switch (msgType) {
            case 2:
            case 4:
            case 6:
            case 8:
            case 10:
            case 13:
            case 17:
            case 19:
                return true;
            default:
                return false;
        }
    }
}
