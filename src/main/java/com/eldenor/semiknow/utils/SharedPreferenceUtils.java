/*
 * Static wrappers around one private SharedPreferences file named by PREFERENCE_NAME, so every
 * method here reads and writes the same store. The put methods write with apply, which returns at
 * once and saves in the background. remove, clear and clearExcept use commit and return whether
 * the write was saved. The single-argument getters delegate to overloads with a default of false,
 * -1 or null. clearExcept also resets the static UserSession fields, then deletes every stored key
 * except a short keep-list.
 */
package com.eldenor.semiknow.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import app.endpoints.UserSession;

public class SharedPreferenceUtils {
    /**
     * Name of the preferences file; changing it leaves values already stored under the old name
     * unread.
     */
    public static final String PREFERENCE_NAME = "indeep";

    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        // apply updates the in-memory copy immediately, so a following get sees the value, but the
        // disk write is asynchronous and a failure is not reported.
        editor.apply();
    }

    public static void putFloat(Context context, String key, float value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
        editor.putFloat(key, value);
        editor.apply();
    }

    public static void putInt(Context context, String key, int value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static void putLong(Context context, String key, long value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public static void putString(Context context, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static boolean remove(Context context, String key) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
        editor.remove(key);
        // commit writes synchronously and returns false if saving failed; on the main thread it
        // blocks until the write finishes.
        return editor.commit();
    }

    public static boolean clear(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
        editor.clear();
        return editor.commit();
    }

    public static boolean clearExcept(Context context) {
        // The static session fields are reset before any preference is touched, so in-memory state
        // is cleared even if the later commit fails.
        UserSession.userId = null;
        UserSession.accessToken = null;
        UserSession.phoneNumber = null;
        UserSession.userAvatar = null;
        UserSession.email = null;
        UserSession.userName = null;
        UserSession.role = null;
        UserSession.power = 0;
        // the circle tab loads the next user's location circle only while no circle is set
        UserSession.circleId = 0;
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        Map<String, ?> allMap = sharedPreferences.getAll();
        // The map from getAll must not be modified, so its keys are copied into a new set before
        // the kept keys are taken out.
        Set<String> keySet = new HashSet<>(allMap.keySet());
        // These four keys survive and every other key is deleted, including keys added in future;
        // removing a key that is not present is a no-op.
        keySet.remove("user_Power");
        keySet.remove("post_release_tip");
        keySet.remove("word_size");
        keySet.remove("ip_type");
        for (String key : keySet) {
            editor.remove(key);
        }
        // All removals go into one commit, so they reach the file together and the return value
        // covers the whole batch.
        return editor.commit();
    }

    public static boolean getBoolean(Context context, String key) {
        // A missing key yields false, so use the three-argument overload when a stored false must
        // be told apart from an absent key.
        return getBoolean(context, key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        return sp.getBoolean(key, defValue);
    }

    public static float getFloat(Context context, String key) {
        return getFloat(context, key, -1);
    }

    public static float getFloat(Context context, String key, float defValue) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        return sp.getFloat(key, defValue);
    }

    public static int getInt(Context context, String key) {
        // A missing key yields -1, which cannot be told apart from a stored -1.
        return getInt(context, key, -1);
    }

    public static int getInt(Context context, String key, int defValue) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        // If the key holds a value of another type, SharedPreferences throws ClassCastException
        // instead of returning the default.
        return sp.getInt(key, defValue);
    }

    public static long getLong(Context context, String key) {
        return getLong(context, key, -1);
    }

    public static long getLong(Context context, String key, long defValue) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        return sp.getLong(key, defValue);
    }

    public static String getString(Context context, String key) {
        // A missing key yields null, so callers must null-check the result.
        return getString(context, key, null);
    }

    public static String getString(Context context, String key, String defValue) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        return sp.getString(key, defValue);
    }
}
