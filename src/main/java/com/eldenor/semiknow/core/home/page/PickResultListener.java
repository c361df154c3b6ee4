/*
 * Forwards the picker's chosen media to HomePageActivity.onMediaSelected, which uploads each item;
 * a cancel does nothing, so the page stays unchanged and no loading dialog appears.
 */
package com.eldenor.semiknow.core.home.page;

import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;

import java.util.ArrayList;

public class PickResultListener implements OnResultCallbackListener<LocalMedia> {

    private final HomePageActivity activity;

    public PickResultListener(HomePageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(ArrayList<LocalMedia> result) {
        activity.onMediaSelected(result);
    }

    @Override
    public void onCancel() {
    }
}
