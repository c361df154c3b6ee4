/*
 * Receives the gallery picker's outcome for CircleCreateApplyActivity: a selection is passed
 * unchanged to its uploadMedia, and a cancel does nothing.
 */
package com.eldenor.semiknow.core.circle.square;

import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;

import java.util.ArrayList;

public class PickerResultListener implements OnResultCallbackListener<LocalMedia> {
    public final CircleCreateApplyActivity activity;

    public PickerResultListener(CircleCreateApplyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onResult(ArrayList<LocalMedia> result) {
        activity.uploadMedia(result);
    }
}
