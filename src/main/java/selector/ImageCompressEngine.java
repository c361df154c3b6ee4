/*
 * Hands the picked images to Luban and reports each one back to PictureSelector keyed by its
 * source. The value is the compressed file's path, or null on failure.
 */
package selector;

import android.content.Context;
import android.net.Uri;

import com.luck.picture.lib.engine.CompressFileEngine;
import com.luck.picture.lib.interfaces.OnKeyValueResultCallbackListener;

import java.io.File;
import java.util.ArrayList;

import top.zibin.luban.Luban;
import top.zibin.luban.OnNewCompressListener;

/**
 * PictureSelector 的图片压缩引擎（Luban），100KB 以下的图片不压缩
 */
public class ImageCompressEngine implements CompressFileEngine {

    @Override
    public void onStartCompress(Context context, ArrayList<Uri> source, OnKeyValueResultCallbackListener call) {
        // ignoreBy takes kilobytes, so an 80 KB picture is left as it is and a 300 KB one is
        // compressed. launch() starts the work only after the listener has been attached.
        Luban.with(context).load(source).ignoreBy(100).setCompressListener(new OnNewCompressListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String source, File compressFile) {
                // When call is null, results are dropped without an error.
                if (call != null) {
                    call.onCallback(source, compressFile.getAbsolutePath());
                }
            }

            @Override
            public void onError(String source, Throwable e) {
                // 压缩失败时返回 null，PictureSelector 使用原图
                if (call != null) {
                    call.onCallback(source, null);
                }
            }
        }).launch();
    }
}
