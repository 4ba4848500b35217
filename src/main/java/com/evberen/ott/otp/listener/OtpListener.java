package com.evberen.ott.otp.listener;

/**
 * Takes the one-time code OtpReader finds in an SMS from a configured sender. The method has a
 * default, so a screen that only starts the reader passes a bare {@code new OtpListener() {}}.
 */
public interface OtpListener {

    /** The code read from the message, e.g. "482913". */
    default void otpReceived(String otp) {
    }
}
