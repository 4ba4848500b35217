package com.evberen.ott.utils;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.evberen.ott.interfaces.CaptchaCallback;
import com.frndlytv.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.safetynet.SafetyNet;

/**
 * Google Play services checks: availability (for Cast) and the reCAPTCHA check of the sign-up and
 * card forms.
 */
public class GoogleServicesUtils {

    public static boolean isPlayServicesAvailable(Activity activity) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity) == ConnectionResult.SUCCESS;
    }

    /**
     * Runs the SafetyNet reCAPTCHA check with the app's site key (R.string.recaptcha_site_key) and
     * reports the token, or null when the check fails or is cancelled.
     */
    public static void verifySafetyNet(FragmentActivity activity, final CaptchaCallback callback) {
        SafetyNet.getClient(activity)
                .verifyWithRecaptcha(activity.getString(R.string.recaptcha_site_key))
                .addOnSuccessListener(activity, response -> callback.onCaptchaResult(response.getTokenResult()))
                .addOnFailureListener(activity, e -> callback.onCaptchaResult(null));
    }
}
