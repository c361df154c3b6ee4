/*
 * Receives a bitmap from a Glide load and hands it to ImageBrowseActivity, which checks
 * permissions before saving it.
 */
package com.eldenor.semiknow.core.image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public class BitmapTarget extends CustomTarget<Bitmap> {
    private final ImageBrowseActivity activity;

    public BitmapTarget(ImageBrowseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
        // The bitmap goes straight to the activity; this target keeps no reference to it, so
        // onLoadCleared has nothing to release.
        ImageBrowseActivity.saveBitmapFromTarget(activity, resource);
    }

    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {}
}
