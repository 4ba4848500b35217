package com.evberen.ott.enums;

import java.util.Locale;

/**
 * Screens of the account, settings and payment flows. The value is the constant's name in lower
 * case, for example "my_profile"; menu keys and navigation sources use it.
 *
 * <p>FragmentNavigator.showScreenFragmentByOrdinal dispatches on the position, so the order is
 * fixed: SIGNIN 0, SIGNUP 1, VIEW_LANGUAGES 14, FAVOURITES 17, VIDEO_QUALITY 23, GUIDE_DISPLAY 24,
 * ADD_NEWCARD 34 to CARDPAYMENT 41, PAYMENT_GATEWAYS_SCREEN 42 and PAYMENT_SUCCESS_SCREEN 46.
 * Append new constants at the end.
 */
public enum ScreenType {
    SIGNIN,                  // 0
    SIGNUP,                  // 1
    FORGOT_PASSWORD,
    OTP_VERIFY,
    RESET_PASSWORD,
    UPDATE_PASSWORD,
    UPDATE_MOBILE,
    ACCOUNT,
    MY_PROFILE,
    PROFILE_NAME,
    PROFILE_EMAIL,           // 10
    BILLING_INFO,
    ACTIVE_PACKAGES,
    TRANSACTIONS,
    VIEW_LANGUAGES,          // 14
    VIEW_FILTERS,
    EPG_FILTERS,
    FAVOURITES,              // 17
    SEARCH,
    DETAILS,
    PLAYER,                  // 20
    NETWORK,
    HAMBURGER,
    VIDEO_QUALITY,           // 23
    GUIDE_DISPLAY,           // 24
    CLOSED_CAPTION,
    AUDIO_DESCRIPTOR,
    ACTIVE_SCREENS,
    SETTINGS,
    HELP_SCREEN,
    CONTACTUS,               // 30
    VERSION,
    SIGN_OUT,
    PAYMENT_METHOD,
    ADD_NEWCARD,             // 34
    SAVED_CARDS,             // 35
    PAYMENT_GATEWAYS,        // 36
    PAYPAL_PAYMENT,          // 37
    SELECTEDPAYMENTS,        // 38
    MOBILEPAYMENT,           // 39
    EMAILPAYMENT,            // 40
    CARDPAYMENT,             // 41
    PAYMENT_GATEWAYS_SCREEN, // 42
    UPDATE_CARD,
    PACKAGES_MAIN,
    PAYMENTS,
    PAYMENT_SUCCESS_SCREEN,  // 46
    SHOW_COUNTRIES,
    NONE;

    public String getValue() {
        return name().toLowerCase(Locale.ROOT);
    }
}
