/*
 * Maps a numeric group code to the runtime permissions to request, and checks whether media,
 * location or audio access is already granted. getPermissionsGroup builds a new list on each call.
 * Cases 1 and 4 share addStorage, which chooses the storage permissions by the running Android
 * version. The three has-checks all go through isGranted, which compares
 * ContextCompat.checkSelfPermission with PERMISSION_GRANTED.
 */
package com.eldenor.semiknow.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限分组：1-存储与相机 2-相机 3-麦克风 4-存储 5-日历 6-通知 7-位置
 */
public class PermissionUtils {

    /**
     * Any code outside 1 to 7 falls to default and returns an empty list, never null. For example,
     * type 1 on Android 13 gives READ_MEDIA_IMAGES, READ_MEDIA_VIDEO and CAMERA, in that order.
     */
    public static List<String> getPermissionsGroup(int type) {
        List<String> permissions = new ArrayList<>();
        switch (type) {
            case 1:
                addStorage(permissions);
                permissions.add(Manifest.permission.CAMERA);
                break;
            case 2:
                permissions.add(Manifest.permission.CAMERA);
                break;
            case 3:
                permissions.add(Manifest.permission.RECORD_AUDIO);
                break;
            case 4:
                addStorage(permissions);
                break;
            case 5:
                permissions.add(Manifest.permission.READ_CALENDAR);
                permissions.add(Manifest.permission.WRITE_CALENDAR);
                break;
            case 6:
                permissions.add(Manifest.permission.POST_NOTIFICATIONS);
                break;
            case 7:
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
                permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                break;
            default:
                break;
        }
        return permissions;
    }

    /**
     * Android 13 (TIRAMISU) and later use the per-media read permissions. Older versions get
     * READ_EXTERNAL_STORAGE, plus WRITE_EXTERNAL_STORAGE only before Android 10 (Q); an Android 11
     * device gets READ_EXTERNAL_STORAGE alone.
     */
    private static void addStorage(List<String> permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions.add(Manifest.permission.READ_MEDIA_IMAGES);
            permissions.add(Manifest.permission.READ_MEDIA_VIDEO);
        } else {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }
    }

    /**
     * 是否可以读取相册
     */
    public static boolean hasMediaPermission(Context context) {
        // Only READ_MEDIA_IMAGES is checked here, even though addStorage also requests
        // READ_MEDIA_VIDEO.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return isGranted(context, Manifest.permission.READ_MEDIA_IMAGES);
        }
        return isGranted(context, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Either precision is enough, so a coarse-only grant returns true.
     */
    public static boolean hasLocationPermission(Context context) {
        return isGranted(context, Manifest.permission.ACCESS_FINE_LOCATION)
                || isGranted(context, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public static boolean hasAudioPermission(Context context) {
        return isGranted(context, Manifest.permission.RECORD_AUDIO);
    }

    private static boolean isGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
