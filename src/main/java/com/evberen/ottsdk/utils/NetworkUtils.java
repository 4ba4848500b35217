package com.evberen.ottsdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evberen.ottsdk.constants.SessionKeys;
import com.evberen.ottsdk.preferences.PreferenceStore;

public class NetworkUtils {

    /** True when the device has an active, connected network. */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isOnline(Context context) {
        return isNetworkAvailable(context);
    }

    /**
     * The stored country list is valid for one hour from the time of the last successful fetch
     * (saved with setConfigRequestTime).
     */
    public static boolean isCountryListExpired(Context context, PreferenceStore preferences) {
        return System.currentTimeMillis() - preferences.getConfigRequestTime() > SessionKeys.oneHourMillis;
    }

    /** True for digits only, with an optional leading "+"; anything else is taken as an email. */
    public static boolean isMobileNumber(String value) {
        return value.matches("\\+?[0-9]+");
    }
}
