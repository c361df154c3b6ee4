/*
 * download queues the APK as update.apk in the app's external downloads folder and keeps the
 * returned id in downloadId. It then registers a one-shot receiver for completion broadcasts. That
 * receiver ignores other ids, unregisters itself, resolves the file's URI and passes it to
 * install, which opens the package installer. Both the receiver and the manager are captured from
 * this call, and downloadId is shared with the receiver.
 */
package com.eldenor.semiknow.utils;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.eldenor.semiknow.R;

/**
 * Downloads an update APK with the system DownloadManager and opens the installer when it is done.
 */
public class ApkUpdateUtils {
    private static final String TAG = "CXC_ApkUpdate";

    /**
     * -1 until enqueue returns. The receiver compares each broadcast against the current value of
     * this field.
     */
    public long downloadId = -1;

    /**
     * 下载安装包，完成后打开安装界面
     */
    public void download(Context context, String url) {
        // The application context lets the receiver outlive whichever activity started the
        // download.
        final Context appContext = context.getApplicationContext();
        DownloadManager manager = (DownloadManager) appContext.getSystemService(Context.DOWNLOAD_SERVICE);
        if (manager == null) {
            LogUtils.e(TAG, "DownloadManager不可用");
            return;
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(appContext.getString(R.string.app_name));
        request.setDescription("正在下载新版本");
        request.setMimeType("application/vnd.android.package-archive");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalFilesDir(appContext, Environment.DIRECTORY_DOWNLOADS, "update.apk");
        // Assigned before the receiver is registered, so any completion broadcast it sees is
        // compared against this id.
        downloadId = manager.enqueue(request);
        LogUtils.d(TAG, "开始下载：" + url);

        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                // The completion broadcast comes for every finished download, so only this id
                // continues.
                if (id != downloadId) {
                    return;
                }
                // Unregistered before the result is checked, so the receiver runs once on both
                // success and failure.
                appContext.unregisterReceiver(this);
                // DownloadManager gives null here when the download did not succeed, which leads
                // to the failure toast.
                Uri apkUri = manager.getUriForDownloadedFile(id);
                if (apkUri == null) {
                    ToastUtils.shortMessage(appContext, "下载失败", false);
                    return;
                }
                install(appContext, apkUri);
            }
        };
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From Android 13 the call takes an explicit export flag. The receiver is exported
            // because the completion broadcast comes from the system download service, not from
            // this app.
            appContext.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            appContext.registerReceiver(receiver, filter);
        }
    }

    public void install(Context context, Uri apkUri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        // NEW_TASK is needed because the context may be the application context rather than an
        // activity. The read grant lets the installer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
