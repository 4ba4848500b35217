package com.evberen.ottsdk.utils;

import android.os.Build;

/** Device and SDK details sent with sign-in and sign-up requests. */
public class DeviceInfo {
    public static String deviceModel = Build.MODEL;
    public static String osVersion = Build.VERSION.RELEASE;
    public static String sdkVersion = "1.0";
}
