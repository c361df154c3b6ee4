/*
 * Decodes a still from the chosen video with Glide, writes it as a JPEG under the cache's
 * thumbnail folder and reports the path to PictureSelector keyed by the video path. A decoded
 * frame leads to one callback with the path, or with null if it could not be written. A failed
 * load leads to one callback with null, and a cleared load leads to none.
 */
package selector;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.eldenor.semiknow.utils.LogUtils;
import com.luck.picture.lib.interfaces.OnKeyValueResultCallbackListener;
import com.luck.picture.lib.interfaces.OnVideoThumbnailEventListener;
import com.luck.picture.lib.utils.DateUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 选择视频后生成封面：取视频第一帧存成 JPEG 放到应用缓存目录
 */
public class VideoThumbnailListener implements OnVideoThumbnailEventListener {

    /**
     * Glide and the cache folder use this stored context, not the ctx handed to onVideoThumbnail.
     */
    private final Context context;

    public VideoThumbnailListener(Context context) {
        this.context = context;
    }

    @Override
    public void onVideoThumbnail(Context ctx, String videoPath, OnKeyValueResultCallbackListener call) {
        // sizeMultiplier(0.6f) decodes the frame at 60% of its size, e.g. a 1920x1080 frame comes
        // out at about 1152x648.
        Glide.with(context).asBitmap().sizeMultiplier(0.6f).load(videoPath).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                File dir = new File(context.getCacheDir(), "thumbnail");
                // This stays null unless the JPEG is written, so a folder that cannot be made or
                // an IOException is reported as null.
                String thumbnailPath = null;
                if (dir.exists() || dir.mkdirs()) {
                    File file = new File(dir, DateUtils.getCreateFileName("vid_") + "_thumb.jpg");
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        // JPEG quality 60 out of 100 gives up some detail to keep the file small.
                        resource.compress(Bitmap.CompressFormat.JPEG, 60, out);
                        thumbnailPath = file.getAbsolutePath();
                    } catch (IOException e) {
                        LogUtils.e("CXC_VideoThumbnail", "IOException: " + e.getMessage());
                    }
                }
                if (call != null) {
                    call.onCallback(videoPath, thumbnailPath);
                }
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                // 取不到封面时返回 null，PictureSelector 不设置封面
                if (call != null) {
                    call.onCallback(videoPath, null);
                }
            }

            // The bitmap is used only inside onResourceReady, so clearing the target needs no
            // cleanup.
            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
    }
}
