/*
 * Serves the "media" authority inside Robolectric, so when the app saves an image to the media
 * store it gets a numbered row with a temp file behind it. install() empties the shared static
 * lists and creates the provider. insert records a copy of the values, makes a file, and tells the
 * shadow content resolver to open a FileOutputStream on that file for the new Uri. update merges
 * later values into the recorded row, and tests read ROWS and FILES afterwards to see what was
 * saved.
 */
package com.eldenor.semiknow.posts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Plays the phone's media store for the image-saving tests: keeps the rows inserted and the bytes written to them. */
public final class MediaStoreStandIn extends ContentProvider {
    /**
     * Row id n lives at ROWS.get(n - 1); only install() removes entries, so both lists are shared
     * by every test until it is called again.
     */
    static final List<ContentValues> ROWS = new ArrayList<>();
    static final List<File> FILES = new ArrayList<>();

    static void install() {
        ROWS.clear();
        FILES.clear();
        ProviderInfo info = new ProviderInfo();
        info.authority = "media";
        Robolectric.buildContentProvider(MediaStoreStandIn.class).create(info);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // A copy, so later changes to the caller's ContentValues don't alter what was recorded.
        ROWS.add(new ContentValues(values));
        // The id is the new list size, so ids start at 1: the first insert returns the given Uri
        // with 1 appended.
        Uri row = ContentUris.withAppendedId(uri, ROWS.size());
        try {
            File file = File.createTempFile("media", ".bin");
            file.deleteOnExit();
            FILES.add(file);
            // what the app writes to the row goes to the file
            Shadows.shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                    .registerOutputStreamSupplier(row, () -> {
                        try {
                            return new FileOutputStream(file);
                        } catch (FileNotFoundException e) {
                            throw new IllegalStateException(e);
                        }
                    });
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return row;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Expects a Uri whose id came from insert; id 1 maps to index 0. It always reports one row
        // changed.
        ROWS.get((int) ContentUris.parseId(uri) - 1).putAll(values);
        return 1;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return "image/png";
    }
}
