/*
 * Forwards a finished picture selection to ReleaseActivity.dispatchSelectedMedia for its activity,
 * the same way PictureSelectResultListener does. A cancel is ignored.
 */
package com.eldenor.semiknow.core.post.release;

import com.luck.picture.lib.interfaces.OnResultCallbackListener;

import java.util.ArrayList;

public class PictureSelectResultListenerTwo implements OnResultCallbackListener {

    private final ReleaseActivity activity;

    public PictureSelectResultListenerTwo(ReleaseActivity activity) {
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
