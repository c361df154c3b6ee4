/*
 * Receives the gallery result for the background image and passes it to the fragment's
 * updateBackgroundImages. Cancelling the picker changes nothing.
 */
package com.eldenor.semiknow.core.circle.tools.course;

import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;

import java.util.ArrayList;

/**
 * 图片选择结果回调
 */
public class ImagePickCallback implements OnResultCallbackListener<LocalMedia> {
    private final CircleCourseSettingFragment fragment;

    public ImagePickCallback(CircleCourseSettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(ArrayList<LocalMedia> result) {
        // 更新背景uri
        fragment.updateBackgroundImages(result);
    }

    @Override
    public void onCancel() {
    }
}
