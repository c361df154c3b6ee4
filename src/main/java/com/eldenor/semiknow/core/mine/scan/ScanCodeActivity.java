/*
 * Camera frames and album images both end in decode, which runs one at a time on the single
 * decodeExecutor thread with one shared MultiFormatReader limited to QR codes. The decoding flag
 * gates the camera path, staying set from the moment a frame is taken until a decode fails or
 * handleMessage has dealt with the result. A found text reaches handleMessage as message 0, which
 * parses it with Gson and either opens the home page and finishes or toasts and resumes after a
 * delay; an album image that cannot be read or holds no code arrives as message 1. The surface
 * callbacks open and release the camera, and onDestroy releases it and stops the executor.
 */
package com.eldenor.semiknow.core.mine.scan;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.bean.ScanCodeBean;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.ToastUtils;
import com.eldenor.semiknow.view.TopBar;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.InputStream;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import app.nav.NavUtils;
import app.ui.ClickEventTracker;

/**
 * Scans a user's QR code (the Gson JSON of a ScanCodeBean that QRCodeActivity draws) with the
 * camera, or reads it from an album image, and opens that user's home page. The callers have
 * asked for the camera permission before opening it.
 */
public class ScanCodeActivity extends BaseActivity implements View.OnClickListener, SurfaceHolder.Callback, Camera.PreviewCallback {
    private static final String TAG = "CXC_ScanCode";

    /**
     * Null whenever no camera is held; releaseCamera sets it back to null, so a second release
     * does nothing.
     */
    public Camera camera;
    /**
     * Its hints are set once in onCreate; after that it is used only inside decode on
     * decodeExecutor, whose single thread keeps two decodes from sharing it at once.
     */
    public final MultiFormatReader reader = new MultiFormatReader();
    public final ExecutorService decodeExecutor = Executors.newSingleThreadExecutor();
    /**
     * True while a frame is being decoded or a result is being handled, so frames are dropped
     * instead of queued.
     */
    public final AtomicBoolean decoding = new AtomicBoolean(false);
    public ActivityResultLauncher<String> albumLauncher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_code);
        edgeToEdge();

        // Limiting formats to QR_CODE keeps the reader from trying other barcode types on each
        // frame, and the utf-8 hint lets JSON text with non-ASCII characters decode.
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
        reader.setHints(hints);

        SurfaceView surfaceView = findViewById(R.id.surface_scan_code);
        surfaceView.getHolder().addCallback(this);
        findViewById(R.id.album_scan_code).setOnClickListener(new ClickEventTracker(this));

        // Registered during onCreate, as the Activity Result API requires before the activity
        // starts; the picked image's Uri, or null when the user cancels, is passed to decodeImage.
        albumLauncher = registerForActivityResult(new ActivityResultContracts.GetContent(), this::decodeImage);
    }

    public void edgeToEdge() {
        TopBar topBar = findViewById(R.id.topBar_scan_code);
        topBar.setLeftArrowListener(this);
        applyInsetsToTopBarAssist(R.id.edgeToEdge_scan_code, topBar, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseCamera();
        // shutdownNow drops decodes still queued, so none starts after the screen is gone.
        decodeExecutor.shutdownNow();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.album_scan_code) {
            albumLauncher.launch("image/*");
        }
    }

    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
        try {
            // Camera.open returns null when the device has no back-facing camera, which the check
            // below turns into the album hint toast.
            camera = Camera.open();
            if (camera == null) {
                ToastUtils.shortMessage(this, "相机不可用，可从相册选择二维码", false);
                return;
            }
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            LogUtils.e(TAG, "Exception: " + e.getMessage());
            releaseCamera();
            ToastUtils.shortMessage(this, "相机不可用，可从相册选择二维码", false);
        }
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        releaseCamera();
    }

    public final void releaseCamera() {
        if (camera != null) {
            // The callback is cleared first so no frame reaches onPreviewFrame while the preview
            // stops and the camera is released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        // Only the frame that flips the flag from false to true goes on; the flag is cleared again
        // by decode on failure or by handleMessage.
        if (data == null || cam == null || !decoding.compareAndSet(false, true)) {
            return;
        }
        Camera.Size size = cam.getParameters().getPreviewSize();
        final int width = size.width, height = size.height;
        decodeExecutor.execute(() -> {
            // Preview frames are NV21; their first width * height bytes are the luminance plane.
            LuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            decode(source);
        });
    }

    public final void decodeImage(Uri uri) {
        if (uri == null) {
            return;
        }
        decoding.set(true);
        decodeExecutor.execute(() -> {
            Bitmap bitmap = null;
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                LogUtils.e(TAG, "Exception: " + e.getMessage());
            }
            if (bitmap == null) {
                handler.obtainMessage(1).sendToTarget();
                return;
            }
            int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            // On false, decode has already cleared the flag; message 1 adds the toast.
            if (!decode(new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))) {
                handler.obtainMessage(1).sendToTarget();
            }
        });
    }

    /**
     * Runs on the decode thread. A found code goes to handleMessage as message 0; with none the
     * next camera frame may be decoded.
     */
    public final boolean decode(LuminanceSource source) {
        try {
            // decodeWithState reuses the hints set in onCreate; when no QR code is found it
            // throws, which lands in the catch.
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            // The flag is left true here, so no frame is decoded until handleMessage has dealt
            // with this text.
            handler.obtainMessage(0, result.getText()).sendToTarget();
            return true;
        } catch (Exception e) {
            decoding.set(false);
            return false;
        } finally {
            reader.reset();
        }
    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        switch (msg.what) {
            case 0:
                String userId = null;
                try {
                    // Text that is not JSON makes Gson throw and leaves userId null; an empty text
                    // makes fromJson return null, which the bean check covers.
                    ScanCodeBean bean = new Gson().fromJson((String) msg.obj, ScanCodeBean.class);
                    if (bean != null) userId = bean.getUserId();
                } catch (Exception e) {
                    LogUtils.e(TAG, "Exception: " + e.getMessage());
                }
                if (!TextUtils.isEmpty(userId)) {
                    NavUtils.openHomePageByScan(this, userId, true);
                    // The flag stays true after a match, so no further frame is decoded before the
                    // activity closes.
                    finish();
                } else {
                    ToastUtils.shortMessage(this, "无法识别该二维码", false);
                    // Scanning goes on 2 s later, so the same code does not toast on every frame.
                    handler.postDelayed(() -> decoding.set(false), 2000);
                }
                break;
            case 1:
                ToastUtils.shortMessage(this, "未识别到二维码", false);
                decoding.set(false);
                break;
        }
        return false;
    }
}
