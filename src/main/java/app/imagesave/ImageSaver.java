/*
 * Saves a bitmap as a PNG in a shared "indeep" pictures folder, optionally stamping a scaled
 * watermark image and text into its lower-right corner first. saveAsync runs saveBitmap on a
 * dedicated HandlerThread created in the constructor, then posts a success or failure toast to the
 * main looper. saveBitmap writes a file directly below Android Q and inserts through MediaStore
 * from Q on; both routes take their folder from getSaveDir. A null bitmap makes saveBitmap call
 * stopThread, after which the looper stops running posted saves.
 */
package app.imagesave;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseApp;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.RandomUUID;
import com.eldenor.semiknow.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageSaver {
    /**
     * Background looper thread for every saveAsync job; it runs until stopThread quits it.
     */
    public final HandlerThread thread;
    public final Handler handler;

    public ImageSaver() {
        thread = new HandlerThread("ImageSaveThread");
        // The thread must be started before getLooper, which returns a looper only for a running
        // thread.
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    /**
     * 在后台线程保存图片，并在主线程提示保存结果
     */
    public void saveAsync(final Bitmap bitmap, final boolean isWatermark, final String text) {
        handler.post(() -> {
            final boolean result = saveBitmap(bitmap, isWatermark, text);
            // The result is handed to the main looper so the toast is shown on the UI thread.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (result) {
                    ToastUtils.shortMessage(BaseApp.getInstance(), "保存成功", true);
                } else {
                    ToastUtils.shortMessage(BaseApp.getInstance(), "保存失败", false);
                }
            });
        });
    }

    public final boolean saveBitmap(Bitmap bitmap, boolean needAddWatermark, String text) {
        boolean result = false;
        if (null == bitmap) {
            // A null bitmap also quits the background thread, so later saveAsync posts are not
            // run.
            stopThread();
            return result;
        }
        // Below Q the image is written straight to a file; from Q on it goes through MediaStore.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (needAddWatermark) {
                if (TextUtils.isEmpty(text)) {
                    result = saveToExternalDir(addWatermark(bitmap, ""));
                } else {
                    result = saveToExternalDir(addWatermark(bitmap, " @" + text));
                }
            } else {
                result = saveToExternalDir(bitmap);
            }
        } else {
            if (needAddWatermark) {
                if (TextUtils.isEmpty(text)) {
                    result = saveToMediaStore(addWatermark(bitmap, ""));
                } else {
                    result = saveToMediaStore(addWatermark(bitmap, " @" + text));
                }
            } else {
                result = saveToMediaStore(bitmap);
            }
        }
        return result;
    }

    public final void stopThread() {
        thread.quitSafely();
    }

    public final boolean saveToExternalDir(final Bitmap bitmap) {
        boolean result = true;
        final String saveDir = getSaveDir();
        File file = new File(saveDir);
        if (!file.exists()) {
            // mkdir creates only the last path segment, so the parent must already exist; if it
            // fails, nothing is written and false is returned.
            result = file.mkdir();
        }
        if (result) {
            FileOutputStream fileOutputStream = null;
            // A random UUID in the name keeps repeated saves from overwriting each other.
            final String saveName = "image-" + RandomUUID.randomUUID() + ".png";
            final File saveFile = new File(file, saveName);
            try {
                fileOutputStream = new FileOutputStream(saveFile);
                // compress reports success as a boolean, which becomes the result; the scan
                // broadcast below is sent either way.
                result = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                fileOutputStream.flush();
                fileOutputStream.close();
                Uri uri = Uri.fromFile(saveFile);
                // Asks the media scanner to index the new file so gallery apps can list it.
                BaseApp.getInstance().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            } catch (IOException e) {
                LogUtils.e("CXC_ImageSaveTask", "IOException: " + e.getMessage());
                result = false;
            } finally {
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
        return result;
    }

    public final String getSaveDir() {
        final String dir;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // Below Q this is an absolute path under the external storage root.
            dir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "indeep";
        } else {
            // From Q this is a volume-relative path such as "Pictures/indeep", the form
            // RELATIVE_PATH expects.
            dir = Environment.DIRECTORY_PICTURES + File.separator + "indeep";
        }
        return dir;
    }

    public final boolean saveToMediaStore(final Bitmap bitmap) {
        final long dateTaken = System.currentTimeMillis();
        final String saveName = "image-" + RandomUUID.randomUUID() + ".png";

        final ContentValues contentValues = new ContentValues();
        /**
         * 在相册文件夹下，创建 indeep 文件夹；若已存在该文件夹，则不会再次创建
         */
        contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, getSaveDir());
        contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, saveName);
        contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // MediaStore date columns hold seconds, hence the division of milliseconds by 1000.
        contentValues.put(MediaStore.Images.Media.DATE_ADDED, dateTaken / 1000);
        contentValues.put(MediaStore.Images.Media.DATE_MODIFIED, dateTaken / 1000);
        // The expiry one day ahead, together with IS_PENDING = 1, keeps the row hidden from other
        // apps while writing and lets the system drop it if it is never published.
        contentValues.put(MediaStore.Video.Media.DATE_EXPIRES, (dateTaken + DateUtils.DAY_IN_MILLIS) / 1000);
        contentValues.put(MediaStore.MediaColumns.IS_PENDING, 1);

        final ContentResolver resolver = BaseApp.getInstance().getContentResolver();
        final Uri saveUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

        try {
            if (saveUri != null) {
                try (final OutputStream out = resolver.openOutputStream(saveUri)) {
                    if (out == null || !bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                        return false;
                    }
                }
                // Publishing the finished image means clearing pending and removing the expiry in
                // one update.
                contentValues.clear();
                contentValues.put(MediaStore.MediaColumns.IS_PENDING, 0);
                contentValues.putNull(MediaStore.MediaColumns.DATE_EXPIRES);
                resolver.update(saveUri, contentValues, null, null);
            }
        } catch (final Exception e) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // The delete overload taking a Bundle exists only from R, so below R the inserted
                // row stays in place.
                resolver.delete(saveUri, null);
            }
            return false;
        }
        return true;
    }

    /**
     * 缩放到指定尺寸的Bitmap
     */
    public final Bitmap scaleBitmap(Bitmap target, int width, int height) {
        int actualWidth = target.getWidth();
        int actualHeight = target.getHeight();
        Matrix matrix = new Matrix();
        // Scale factors are target over actual size; for example, 200x50 to 160x40 gives 0.8 on
        // both axes. The true flag asks for filtering while scaling.
        float scaleX = (float) width / actualWidth;
        float scaleY = (float) height / actualHeight;
        matrix.postScale(scaleX, scaleY);
        return Bitmap.createBitmap(target, 0, 0, actualWidth, actualHeight, matrix, true);
    }

    /**
     * 为图片添加水印图片和文字
     */
    public final Bitmap addWatermark(Bitmap bitmap, String text) {
        Bitmap waterBitmap;
        if (bitmap == null) {
            return null;
        }
        waterBitmap = BitmapFactory.decodeResource(BaseApp.getInstance().getResources(), R.drawable.png_indeep_watermark);
        int width = bitmap.getWidth();
        int waterBmpOrigWidth = waterBitmap.getWidth();
        int waterBmpOrigHeight = waterBitmap.getHeight();
        // The watermark is 16% of the image width, so a 1000-pixel image gives 160.
        int waterRelativeWidth = (int) (width * 0.16);
        // Integer math truncates at each step: with a 300x50 source, 160*100/300 = 53, then
        // 53*50/100 = 26 rather than 26.67.
        int waterRelativeHeight = waterRelativeWidth * 100 / waterBmpOrigWidth * waterBmpOrigHeight / 100;
        waterBitmap = scaleBitmap(waterBitmap, waterRelativeWidth, waterRelativeHeight);
        // The canvas draws onto the caller's bitmap itself, so it must be mutable, and the
        // returned object is that same bitmap.
        Canvas canvas = new Canvas(bitmap);
        int textSize = waterBitmap.getHeight();
        // Text size equals the scaled watermark height, and the margin is half of it; a height of
        // 40 gives text size 40, margin 20 and half margin 10.
        int margin = waterBitmap.getHeight() / 2;
        Paint textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(textSize);
        textPaint.setShadowLayer(3, 1, 1, Color.DKGRAY);
        textPaint.setTypeface(Typeface.DEFAULT);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.LEFT);
        float textWidth = textPaint.measureText(text);
        // The text is right-aligned one margin in from the right edge, and its baseline sits the
        // font descent plus half a margin above the bottom.
        float textStartX = canvas.getWidth() - textWidth - margin;
        float textStartY = (float) canvas.getHeight() - textPaint.descent() - ((float) (margin >> 1));
        canvas.drawText(text, textStartX, textStartY, textPaint);
        // The icon is drawn half a margin left of the text, with its bottom half a margin below
        // the text baseline.
        canvas.drawBitmap(waterBitmap, textStartX - waterBitmap.getWidth() - (float) (margin >> 1), textStartY - waterBitmap.getHeight() + (float) (margin >> 1), null);
        canvas.save();
        canvas.restore();
        return bitmap;
    }
}
