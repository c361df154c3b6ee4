/*
 * Supplies picker and crop settings: a picker style whose preview shows the already-selected
 * gallery strip, and crop options with bottom controls shown, free aspect ratio and grid lines.
 * Each call builds a new object, so a caller can change its result without affecting other
 * callers.
 */
package com.eldenor.semiknow.utils;

import com.luck.picture.lib.style.PictureSelectorStyle;
import com.luck.picture.lib.style.SelectMainStyle;
import com.yalantis.ucrop.UCrop;

public class PictureSelectorUtils {
    public static PictureSelectorStyle PictureUIStyle() {
        PictureSelectorStyle pictureSelectorStyle = new PictureSelectorStyle();
        
        // 关键UI配置
        SelectMainStyle selectMainStyle = new SelectMainStyle();
        selectMainStyle.setPreviewDisplaySelectGallery(true); // 预览时显示已选画廊

        pictureSelectorStyle.setSelectMainStyle(selectMainStyle);
        return pictureSelectorStyle;
    }

    public static UCrop.Options UCropOptions() {
        UCrop.Options options = new UCrop.Options();
        options.setHideBottomControls(false); // 显示底部控制栏
        options.setFreeStyleCropEnabled(true); // 启用自由比例
        options.setShowCropGrid(true); // 显示网格线
        return options;
    }
}
