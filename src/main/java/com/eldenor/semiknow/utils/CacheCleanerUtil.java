/*
 * Clears and measures the app's caches. clearAllCache empties Glide's memory cache on the main
 * thread, then, on a new background thread, clears Glide's disk cache and deletes the internal and
 * external cache directories, posting both callbacks to the main looper. scanAppCache walks both
 * cache directories into a CacheInfo of total bytes and files, which deleteFiles can take to
 * produce a DeleteResult, and formatFileSize turns byte totals into labels. Exceptions during
 * scanning and deleting are swallowed, so the results count only what succeeded.
 */
package com.eldenor.semiknow.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.Glide;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class CacheCleanerUtil {
    private static final String TAG = "CXC_CacheCleanerUtil";

    /**
     * 清除所有缓存（内存 + 磁盘）
     */
    public static void clearAllCache(Context context, Runnable onMemoryCleared, Runnable onComplete) {
        // Both callbacks go through this main-looper handler, so they run on the UI thread
        // whichever thread calls this method.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        
        try {
            // 1. 清除Glide内存缓存
            if (Looper.myLooper() == Looper.getMainLooper()) {
                Glide.get(context).clearMemory();
            } else {
                mainHandler.post(() -> Glide.get(context).clearMemory());
            }
            if (onMemoryCleared != null) {
                mainHandler.post(onMemoryCleared);
            }

            // 2. 清除Glide磁盘缓存和其他缓存目录
            new Thread(() -> {
                try {
                    // 清除Glide磁盘缓存
                    Glide.get(context).clearDiskCache();
                } catch (Exception ignored) {}

                // This is a separate try, so a failure in Glide's disk clear does not skip
                // deleting the directories. onComplete is posted even if both steps failed.
                try {
                    // 清除应用内部缓存
                    deleteFilesRecursively(context.getCacheDir());

                    // 清除外部缓存
                    File externalCacheDir = context.getExternalCacheDir();
                    if (externalCacheDir != null) {
                        deleteFilesRecursively(externalCacheDir);
                    }
                } catch (Exception ignored) {}

                // 在磁盘清理完成后回调
                if (onComplete != null) {
                    mainHandler.post(onComplete);
                }
            }).start();

        } catch (Exception e) {
            // 确保在任何情况下都会调用回调
            if (onComplete != null) {
                // This path is reached only when an exception is thrown before the background
                // thread starts. In that case onComplete still fires once, but no disk cleanup has
                // run.
                mainHandler.post(onComplete);
            }
        }
    }

    /**
     * An accumulator in which totalSize is the sum of the lengths of the files in fileList at scan
     * time.
     */
    public static class CacheInfo {
        public long totalSize = 0;
        public List<File> fileList = new ArrayList<>();
    }

    /**
     * The internal and external results are merged. A null external directory contributes nothing,
     * and an exception part-way through returns whatever was merged before it.
     */
    public static CacheInfo scanAppCache(Context context) {
        CacheInfo cacheInfo = new CacheInfo();
        
        try {
            // 扫描内部缓存
            CacheInfo internalCache = scanCacheDirectory(context.getCacheDir());
            cacheInfo.totalSize += internalCache.totalSize;
            cacheInfo.fileList.addAll(internalCache.fileList);

            // 扫描外部缓存
            File externalCacheDir = context.getExternalCacheDir();
            if (externalCacheDir != null) {
                CacheInfo externalCache = scanCacheDirectory(externalCacheDir);
                cacheInfo.totalSize += externalCache.totalSize;
                cacheInfo.fileList.addAll(externalCache.fileList);
            }

        } catch (Exception ignored) {}

        return cacheInfo;
    }

    /**
     * Recurses depth-first. Only non-directory entries are added and sized, so a directory
     * contributes its contents but not itself. A null, missing or non-directory argument yields an
     * empty result.
     */
    public static CacheInfo scanCacheDirectory(File dir) {
        CacheInfo cacheInfo = new CacheInfo();
        
        if (dir == null) {
            return cacheInfo;
        }

        try {
            if (!dir.exists() || !dir.isDirectory()) {
                return cacheInfo;
            }
            // listFiles returns null on an I/O error, in which case the directory is treated as
            // empty.
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isDirectory()) {
                        CacheInfo subCache = scanCacheDirectory(file);
                        cacheInfo.totalSize += subCache.totalSize;
                        cacheInfo.fileList.addAll(subCache.fileList);
                    } else {
                        cacheInfo.totalSize += file.length();
                        cacheInfo.fileList.add(file);
                    }
                }
            }
        } catch (Exception ignored) {}

        return cacheInfo;
    }

    public static class DeleteResult {
        public int deletedFiles = 0;
        public long deletedSize = 0;
    }

    /**
     * Only files actually removed are counted. Null entries and files that no longer exist are
     * skipped, and an exception on one file does not stop the rest of the list.
     */
    public static DeleteResult deleteFiles(List<File> files) {
        DeleteResult result = new DeleteResult();
        
        if (files == null) 
            return result;

        for (File file : files) {
            if (file != null) {
                try {
                    if (file.exists()) {
                        // The size is read before deleting, because a deleted file reports length
                        // 0.
                        long size = file.length();
                        if (file.delete()) {
                            result.deletedFiles++;
                            result.deletedSize += size;
                        } else {
                            file.getAbsolutePath();
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
        
        return result;
    }

    public static String formatFileSize(long size) {
        // Zero or a negative size returns an empty string rather than "0 B".
        if (size <= 0) return "";
        NumberFormat df = new DecimalFormat("0.00");
        
        // Each unit is chosen by the first threshold the size falls under: 1023 gives "1023 B",
        // 1536 gives "1.50 KB" and 5 * 1024 * 1024 gives "5.00 MB".
        if (size < 1024) {
            return size + " B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024.0) + " KB";
        } else if (size < 1024 * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + " MB";
        } else {
            return df.format(size / (1024.0 * 1024 * 1024)) + " GB";
        }
    }

    /**
     * Children are deleted before their parent, because File.delete fails on a non-empty
     * directory. The directory passed in is deleted last as well.
     */
    private static void deleteFilesRecursively(File dir) {
        if (dir == null || !dir.exists()) return;

        try {
            if (dir.isDirectory()) {
                File[] files = dir.listFiles();
                if (files != null) {
                    for (File file : files) {
                        deleteFilesRecursively(file);
                    }
                }
            }
            if (!dir.delete()) {
                dir.getAbsolutePath();
            }
        } catch (Exception ignored) {}
    }
}
