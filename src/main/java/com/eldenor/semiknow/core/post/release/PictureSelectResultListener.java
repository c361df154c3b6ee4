/*
 * Receives the picture selector's result and passes the selected media list straight to
 * ReleaseActivity.dispatchSelectedMedia for the activity given at construction. A cancelled
 * selection does nothing.
 */
package com.eldenor.semiknow.core.post.release;

import com.luck.picture.lib.interfaces.OnResultCallbackListener;

import java.util.ArrayList;

public class PictureSelectResultListener implements OnResultCallbackListener {

    private final ReleaseActivity activity;

    public PictureSelectResultListener(ReleaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(ArrayList result) {
        ReleaseActivity.dispatchSelectedMedia(activity, result);
    }

    @Override
    public void onCancel() {
    }
}
