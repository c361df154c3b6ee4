/*
 * Loads the images PictureSelector shows through Glide, with one instance shared by all callers
 * through getEngine. Each method first asks ActivityCompatHelper.assertValidRequest about the
 * context and returns without loading when it fails, so no Glide request is tied to a context the
 * helper rejects. Sizes and placeholders differ by use: full images load as they are, album covers
 * and grid cells are decoded small and cropped.
 */
package selector;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.eldenor.semiknow.R;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.utils.ActivityCompatHelper;

/**
 * PictureSelector 的图片加载引擎（Glide），全局一个实例
 */
public class ImageEngineProvider implements ImageEngine {

    /**
     * Created lazily on the first call; getEngine is synchronized, so two first calls at the same
     * time cannot build two instances.
     */
    private static ImageEngineProvider instance;

    private ImageEngineProvider() {
    }

    public static synchronized ImageEngineProvider getEngine() {
        if (instance == null) {
            instance = new ImageEngineProvider();
        }
        return instance;
    }

    @Override
    public void loadImage(Context context, String url, ImageView imageView) {
        if (!ActivityCompatHelper.assertValidRequest(context)) return;
        Glide.with(context).load(url).into(imageView);
    }

    @Override
    public void loadImage(Context context, ImageView imageView, String url, int maxWidth, int maxHeight) {
        // override makes Glide decode to maxWidth by maxHeight rather than to the view's own size.
        if (!ActivityCompatHelper.assertValidRequest(context)) return;
        Glide.with(context).load(url).override(maxWidth, maxHeight).into(imageView);
    }

    @Override
    public void loadAlbumCover(Context context, String url, ImageView imageView) {
        if (!ActivityCompatHelper.assertValidRequest(context)) return;
        // The cover request is 180x180 scaled by sizeMultiplier 0.5, so about 90x90 pixels. It is
        // then center-cropped and given corners with an 8 px radius, with the loading drawable
        // shown until it is ready.
        Glide.with(context).asBitmap().load(url).override(180, 180).sizeMultiplier(0.5f)
                .transform(new CenterCrop(), new RoundedCorners(8))
                .placeholder(R.drawable.png_pic_loading).into(imageView);
    }

    @Override
    public void loadGridImage(Context context, String url, ImageView imageView) {
        if (!ActivityCompatHelper.assertValidRequest(context)) return;
        // Grid cells ask for 200x200 with centerCrop, so each thumbnail fills that square and any
        // overflow is cut off.
        Glide.with(context).load(url).override(200, 200).centerCrop()
                .placeholder(R.drawable.png_pic_loading).into(imageView);
    }

    @Override
    public void pauseRequests(Context context) {
        if (!ActivityCompatHelper.assertValidRequest(context)) return;
        // Pausing and resuming act on the RequestManager Glide gives for this context.
        Glide.with(context).pauseRequests();
    }

    @Override
    public void resumeRequests(Context context) {
        if (!ActivityCompatHelper.assertValidRequest(context)) return;
        Glide.with(context).resumeRequests();
    }
}
