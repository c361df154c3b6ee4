/*
 * Displays one local image full screen in a zoomable PhotoView. The "isUri" flag decides whether
 * the "url" extra is read as a Uri or as a file path, and Glide loads whichever one was read.
 * onClick closes the screen when the click comes from the photo view.
 */
package com.eldenor.semiknow.core.image;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.utils.WindowUtils;

import app.ui.ClickEventTracker;

/**
 * Image browse only local img
 */
public class ImageBrowseLocalActivity extends BaseActivity implements View.OnClickListener {

    private Uri localUri;
    private String localPath;
    private boolean isUri;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_browse_local);
        WindowUtils.setImmersive(this);

        isUri = getIntent().getBooleanExtra("isUri", false);
        // Only the field that matches the flag is set; the other stays null.
        if (isUri) {
            localUri = getIntent().getParcelableExtra("url");
        } else {
            localPath = getIntent().getStringExtra("url");
        }


        loadPhotoView();
    }

    private void loadPhotoView() {
        PhotoView photoView = findViewById(R.id.photoView_local_browse_image);
        if (isUri) {
            // The activity context ties the load to this activity's lifetime rather than the
            // app's.
            Glide.with(this)
                    .load(localUri)
                    .into(photoView);
        } else {
            Glide.with(this)
                    .load(localPath)
                    .into(photoView);
        }
        photoView.setOnClickListener(new ClickEventTracker(this));

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only a click on the photo view closes the screen; clicks from other views are ignored.
        if (id == R.id.photoView_local_browse_image) {
            finish();
        }
    }
}
