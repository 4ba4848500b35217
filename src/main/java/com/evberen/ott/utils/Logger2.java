/*
 * Forwards each message to android.util.Log at error, debug, info or verbose level, passing it
 * through String.valueOf so a null message logs as "null".
 */
package com.evberen.ott.utils;

import android.util.Log;

/**
 * The app's logger, writing to android.util.Log.
 */
public class Logger2 {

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
