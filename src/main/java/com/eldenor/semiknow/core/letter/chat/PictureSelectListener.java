/*
 * Hands the chosen pictures to ChatActivity.handlePictureResult for the stored activity. A
 * cancelled selection is ignored.
 */
package com.eldenor.semiknow.core.letter.chat;

import com.luck.picture.lib.interfaces.OnResultCallbackListener;

import java.util.ArrayList;

public class PictureSelectListener implements OnResultCallbackListener {

    private final ChatActivity activity;

    public PictureSelectListener(ChatActivity activity) {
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
