/*
 * Configures the Google Cast framework: it picks the receiver app id by tenant build type and sets
 * up the media notification and expanded controller, both pointing at MainActivity. It also makes
 * ending a session stop the receiver app. The framework calls getCastOptions to get this setup.
 */
package com.evberen.ott.player.cast;

import android.content.Context;

import com.frndlytv.R;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.NotificationOptions;
import com.evberen.ott.MainActivity;
import com.evberen.ott.utils.AppUtils;
import com.evberen.ottsdk.enums.TenantBuildType;

import java.util.Arrays;
import java.util.List;

public class CastOptionsProvider implements OptionsProvider {
    String castAppId;
    @Override
    public CastOptions getCastOptions(Context context) {
        // Live and UAT builds share the live receiver id; every other build type uses the staging
        // id.
        if (AppUtils.getBuildType() == TenantBuildType.FRNDLYTV_LIVE || AppUtils.getBuildType() == TenantBuildType.FRNDLYTV_UAT)
            castAppId = context.getString(R.string.cast_app_id_live);
        else
            castAppId = context.getString(R.string.cast_app_id_staging);
        NotificationOptions notificationOptions = new NotificationOptions.Builder()
                .setActions(Arrays.asList("com.google.android.gms.cast.framework.action.SKIP_NEXT",
                        "com.google.android.gms.cast.framework.action.TOGGLE_PLAYBACK",
                        "com.google.android.gms.cast.framework.action.STOP_CASTING"), new int[]{1, 2})
                .setTargetActivityClassName(MainActivity.class.getName())
                .build();

        CastMediaOptions mediaOptions = new CastMediaOptions.Builder()
                .setNotificationOptions(notificationOptions)
                .setExpandedControllerActivityClassName(MainActivity.class.getName())
                .build();
        return new CastOptions.Builder()
                .setReceiverApplicationId(castAppId)
                .setStopReceiverApplicationWhenEndingSession(true)
                .setCastMediaOptions(mediaOptions)
                .build();

    }

    /**
     * Returning null adds no session providers beyond the Cast one.
     */
    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context context) {
        return null;
    }
}
