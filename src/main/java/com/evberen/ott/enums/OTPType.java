package com.evberen.ott.enums;

import java.util.Locale;

/**
 * Purpose of a one-time password. The value is sent as the OTP request's "context": the
 * constant's name in lower case, for example "forgot_pwd".
 */
public enum OTPType {
    LOGIN_OTP,
    SIGNIN_OTP,
    SIGNUP_OTP,
    FORGOT_PWD,
    VERIFY_MOBILE,
    VERIFY_EMAIL,
    NEW_MOBILE;

    public String getValue() {
        return name().toLowerCase(Locale.ROOT);
    }
}
