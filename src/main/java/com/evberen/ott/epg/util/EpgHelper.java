package com.evberen.ott.epg.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BaseTarget;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Helpers the guide views share: time-bar labels and bitmap loading for logos and banners.
 */
public final class EpgHelper {

    private static final DateTimeFormatter TIME_FORMAT = DateTimeFormat.forPattern("hh:mm a");

    private EpgHelper() {
    }

    /**
     * The label of a time-bar mark, e.g. "10:30 AM", in the device's time zone.
     */
    public static String formatTime(long millis) {
        return TIME_FORMAT.print(millis);
    }

    /**
     * Loads url as a bitmap of at most width x height into target; the target gets the bitmap in
     * onResourceReady.
     */
    public static void loadImage(Context context, String url, int width, int height, BaseTarget<Bitmap> target) {
        Glide.with(context).asBitmap().load(url).override(width, height).into(target);
    }
}
