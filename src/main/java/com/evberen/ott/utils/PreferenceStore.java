package com.evberen.ott.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own key-value settings (last channel, caption and audio-description switches, guide
 * refresh flags, the saved sign-in id), kept in a SharedPreferences file. Not the SDK's
 * session store.
 */
public class PreferenceStore {

    public static final String PREFS_NAME = "ott_app_preferences";
    /** The last email or mobile number entered for signing in. */
    private static final String KEY_EMAIL = "email";

    private static PreferenceStore instance;

    private final SharedPreferences preferences;

    private PreferenceStore(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** The first call needs a context; later calls return the same store. */
    public static synchronized PreferenceStore getInstance(Context context) {
        if (instance == null) {
            instance = new PreferenceStore(context);
        }
        return instance;
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /** The stored string, or null when none is stored. */
    public String getString(String key) {
        return preferences.getString(key, null);
    }

    /** The stored string, or "" when none is stored. */
    public String getStoredString(String key) {
        return preferences.getString(key, "");
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /** The stored flag; false when none is stored. */
    public Boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    /** Same as getBoolean. */
    public boolean getFlag(String key) {
        return getBoolean(key);
    }

    /** Same as getBoolean. */
    public boolean getStoredBoolean(String key) {
        return getBoolean(key);
    }

    /** Same as getBoolean. */
    public boolean isEnabled(String key) {
        return getBoolean(key);
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    /** The stored number; 0 when none is stored. */
    public long getLong(String key) {
        return preferences.getLong(key, 0L);
    }

    /** Saves the email or mobile number the user signed in or registered with. */
    public void saveEmail(String email) {
        putString(KEY_EMAIL, email);
    }

    /** The saved sign-in id (see saveEmail), or null. */
    public String getMobileNumber() {
        return getString(KEY_EMAIL);
    }

    /** Same as getMobileNumber. */
    public String getSavedCode() {
        return getMobileNumber();
    }
}
