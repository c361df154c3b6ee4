/*
 * Passes the picture selector's result list to ChatActivity.handlePictureResult for the activity
 * supplied at construction. Cancelling does nothing.
 */
package com.eldenor.semiknow.core.letter.chat;

import com.luck.picture.lib.interfaces.OnResultCallbackListener;

import java.util.ArrayList;

public class PictureResultListener implements OnResultCallbackListener {

    private final ChatActivity activity;

    public PictureResultListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(ArrayList result) {
        ChatActivity.handlePictureResult(activity, result);
    }

    @Override
    public void onCancel() {

    }
}
