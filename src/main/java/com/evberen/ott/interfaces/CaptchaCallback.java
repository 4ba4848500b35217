package com.evberen.ott.interfaces;

/**
 * Result of a reCAPTCHA check: the token, or null or "" when the check failed.
 */
public interface CaptchaCallback {

    void onCaptchaResult(String token);
}
