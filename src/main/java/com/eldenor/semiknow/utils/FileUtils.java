/*
 * Returns the path of a "Sandbox" folder under the app's external files directory, ending in a
 * separator and created if absent; returns null when that directory is unavailable or mkdirs
 * fails.
 */
package com.eldenor.semiknow.utils;

import android.content.Context;

import java.io.File;

public class FileUtils {

    public static String getSandboxPath(Context context) {
        File externalPath = context.getExternalFilesDir("");
        if (externalPath == null) {
            return null;
        }
        File appPath = new File(externalPath.getAbsolutePath(), "Sandbox");
        if (!appPath.exists()) {
            if (!appPath.mkdirs())
                return null;
        }
        return appPath.getAbsolutePath() + File.separator;
    }
}
