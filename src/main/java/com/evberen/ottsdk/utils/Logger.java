package com.evberen.ottsdk.utils;

import android.util.Log;

/**
 * The SDK's logger, writing to android.util.Log. Logger2 and SdkLogger are the same logger under
 * other names.
 */
public class Logger {

    public static void error(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void debug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void info(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void log(String tag, String message) {
        Log.v(tag, String.valueOf(message));
    }
}
