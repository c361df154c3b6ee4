/*
 * Passes the images picked in the gallery to ReportActivity.addImages, which stores them and
 * refreshes the grid; a cancelled pick changes nothing.
 */
package com.eldenor.semiknow.core.report;

import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;

import java.util.ArrayList;

public class PickResultListener implements OnResultCallbackListener<LocalMedia> {
    private final ReportActivity activity;
    public PickResultListener(ReportActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onResult(ArrayList<LocalMedia> result) {
        activity.addImages(result);
    }
    @Override
    public void onCancel() {
    }
}
