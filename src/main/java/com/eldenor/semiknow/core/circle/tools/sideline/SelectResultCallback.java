/*
 * Passes the images picked in the gallery on to the refund upload activity's onMediaSelected;
 * cancelling leaves the current selection as it was.
 */
package com.eldenor.semiknow.core.circle.tools.sideline;

import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;

import java.util.ArrayList;

class SelectResultCallback implements OnResultCallbackListener<LocalMedia> {
    /**
     * Holds the activity that receives the picked media.
     */
    private final CircleSidelineRefundUploadActivity activity;

    SelectResultCallback(CircleSidelineRefundUploadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(ArrayList<LocalMedia> ml) {
        activity.onMediaSelected(ml);
    }

    @Override
    public void onCancel() {
        // 不做处理
    }
}
