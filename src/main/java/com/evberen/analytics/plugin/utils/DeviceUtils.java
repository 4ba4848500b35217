package com.evberen.analytics.plugin.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.Locale;

/**
 * Device and network values sent with the analytics events; "-1" stands for an unknown value.
 */
public final class DeviceUtils {

    private DeviceUtils() {
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "-1";
        }
    }

    /**
     * The network operator's name.
     */
    public static String getCarrier(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String carrier = telephony == null ? null : telephony.getNetworkOperatorName();
        return carrier == null || carrier.length() == 0 ? "-1" : carrier;
    }

    /**
     * The active network's type in lower case, for example "wifi" or "mobile".
     */
    public static String getConnectionType(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity == null ? null : connectivity.getActiveNetworkInfo();
        String type = network == null ? null : network.getTypeName();
        return type == null ? "-1" : type.toLowerCase(Locale.ROOT);
    }

    /**
     * The caller's box id, or the device's ANDROID_ID when the caller sent none.
     */
    public static String resolveBoxId(Context context, String boxId) {
        if (boxId != null && boxId.length() > 0) {
            return boxId;
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId == null ? "-1" : androidId;
    }

    /**
     * The CDN is the stream URL's host.
     */
    public static String resolveCdn(String streamUrl) {
        String host = Uri.parse(streamUrl).getHost();
        return host == null ? "-1" : host;
    }
}
