/*
 * Shows a swipeable full-screen gallery of remote images and lets the user save one. The image
 * list, start page and watermark settings come from intent extras, and a single "url" extra
 * replaces the list. Tapping an image closes the screen. A long press offers a save action that
 * loads the full bitmap through Glide into BitmapTarget, which calls back into
 * saveBitmapWithPermission. The bitmap is saved only after every requested permission is granted.
 */
package com.eldenor.semiknow.core.image;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.PermissionUtils;
import com.eldenor.semiknow.utils.ToastUtils;
import com.eldenor.semiknow.utils.WindowUtils;

import java.util.ArrayList;
import java.util.List;

import app.adapter.ImageBrowseAdapter;
import app.dialog.ActionSheet;
import app.dialog.PermissionDialog;
import app.imagesave.ImageSaver;

import com.permissionx.guolindev.PermissionX;

/**
 * Image browse
 */
public class ImageBrowseActivity extends BaseActivity {

    private String url, watermark;
    private List imageList;
    private int startPosition;
    private boolean isWatermark;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_browse);
        WindowUtils.setImmersive(this);

        url = getIntent().getStringExtra("url");
        // May be null when the extra is absent; a non-empty url replaces it in setupViewPager.
        imageList = getIntent().getStringArrayListExtra("imagePath");
        startPosition = getIntent().getIntExtra("position", 0);
        watermark = getIntent().getStringExtra("watermark");
        // Defaults to no watermark; the watermark text is passed to the saver either way.
        isWatermark = getIntent().getBooleanExtra("isWatermark", false);

        setupViewPager();
    }

    private void setupViewPager() {
        ViewPager2 viewPager = findViewById(R.id.viewPager_browse_image);
        viewPager.setOffscreenPageLimit(2);
        // A non-empty url wins over the image list, so the pager gets a one-item list.
        if (!TextUtils.isEmpty(url)) {
            imageList = new ArrayList();
            imageList.add(url);
        }
        ImageBrowseAdapter adapter = new ImageBrowseAdapter(this, imageList);
        viewPager.setAdapter(adapter);
        // Passing false jumps to the start page without a scroll animation.
        viewPager.setCurrentItem(startPosition, false);
        adapter.setOnItemClickListener(view -> ImageBrowseActivity.this.finish());
        // The lambda's url is the long-pressed image's, and it shadows the url field inside this
        // block.
        adapter.setOnItemLongClickListener((view, url) -> {
            new ActionSheet(ImageBrowseActivity.this)
                    .build()
                    .addItem("保存到本地", ActionSheet.ItemColor.black, which -> {
                        // The activity ties this load to this screen's lifetime, so closing the
                        // screen cancels it.
                        Glide.with(ImageBrowseActivity.this)
                                .asBitmap()
                                .load(url)
                                .into(new BitmapTarget(ImageBrowseActivity.this));
                    })
                    .show();
        });
    }

    /**
     * Static bridge that BitmapTarget uses to reach the instance method.
     */
    public static void saveBitmapFromTarget(ImageBrowseActivity activity, Bitmap bitmap) {
        activity.saveBitmapWithPermission(bitmap);
    }

    public final void saveBitmapWithPermission(Bitmap bitmap) {
        PermissionX.init(ImageBrowseActivity.this)
                .permissions(PermissionUtils.getPermissionsGroup(4))
                .explainReasonBeforeRequest()
                .onExplainRequestReason((chain, permissions, isRationale) -> chain.showRequestReasonDialog(new PermissionDialog(ImageBrowseActivity.this, permissions, 4)))
                .request((allGranted, granted, deniedForever) -> {
                    LogUtils.d("CXC_ImageBrowse", "onNext: " + allGranted);
                    // A partial grant counts as a denial: only allGranted starts the asynchronous
                    // save.
                    if (allGranted) {
                        new ImageSaver().saveAsync(bitmap, isWatermark, watermark);
                    } else {
                        ToastUtils.shortMessage(ImageBrowseActivity.this, "权限已禁止，可在设置中开启储存权限", false);
                    }
                });
    }
}
