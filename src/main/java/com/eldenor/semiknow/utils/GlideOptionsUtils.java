/*
 * Builds Glide transformations: either a circular crop, or a center crop followed by rounded
 * corners whose dp radius is converted to pixels with BaseUtils.dip2px.
 */
package com.eldenor.semiknow.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

public class GlideOptionsUtils {

    public static BaseRequestOptions<?> CircleImageOptions() {
        return RequestOptions.circleCropTransform();
    }

    public static MultiTransformation<Bitmap> CornerImageOptions(Context context, int dipValue) {
        // The crop runs first, so the corners are rounded on the bitmap already cropped to the
        // target's shape.
        return new MultiTransformation<>(new CenterCrop(), new RoundedCorners(BaseUtils.dip2px(context, dipValue)));
    }

    /**
     * Same as the two-argument form, with a fixed 4 dp radius.
     */
    public static MultiTransformation<Bitmap> CornerImageOptions(Context context) {
        return new MultiTransformation<>(new CenterCrop(), new RoundedCorners(BaseUtils.dip2px(context, 4)));
    }
}
