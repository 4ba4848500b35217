/*
 * Every method opens the named preferences file in MODE_PRIVATE and reads or writes one key. Reads
 * return the given default when the key is absent.
 */
package com.evberen.ottsdk.utils;

import android.content.Context;

/** Static access to the SDK's SharedPreferences file. */
public class SharedPrefs {

    /**
     * Public and not final, so it can be reassigned. The methods here use their own name argument,
     * not this field.
     */
    public static String preferencesName = "ottsdk_preferences";

    public static void putString(Context context, String name, String key, String value) {
        // apply updates the in-memory value at once and writes to disk in the background, so a
        // later getString sees the new value.
        context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String name, String key, String defaultValue) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public static void putLong(Context context, String name, String key, long value) {
        // The long is likewise written asynchronously through apply.
        context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putLong(key, value).apply();
    }

    public static long getLong(Context context, String name, String key, long defaultValue) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).getLong(key, defaultValue);
    }

    /**
     * This class has no matching putBoolean, so the value must be written by other code.
     */
    public static boolean getBoolean(Context context, String name, String key, boolean defaultValue) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).getBoolean(key, defaultValue);
    }
}
