package com.evberen.ott.utils;

import java.util.regex.Pattern;

/**
 * Checks and normalises what users type as email, mobile number or phone number with country
 * code. A mobile number is what the SDK sends as "mobile" rather than "email": digits with an
 * optional leading "+".
 */
public class InputValidator {

    private static final Pattern EMAIL = Pattern.compile(
            "[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}");
    private static final Pattern MOBILE = Pattern.compile("\\+?[0-9]+");
    /** Separators people type inside phone numbers. */
    private static final Pattern SEPARATORS = Pattern.compile("[\\s().-]");
    /** A local mobile number: 7 to 15 digits. */
    private static final Pattern LOCAL_MOBILE = Pattern.compile("[0-9]{7,15}");
    /** An international number: optional "+", no leading 0, 8 to 15 digits in all (E.164). */
    private static final Pattern INTERNATIONAL = Pattern.compile("\\+?[1-9][0-9]{7,14}");

    /** The stored sign-in number that the sign-in and sign-up screens prefill with. */
    private static String savedPhoneNumber;

    public static boolean isValidEmail(String email) {
        return email != null && EMAIL.matcher(email.trim()).matches();
    }

    /** True for digits with an optional leading "+". */
    public static boolean isMobileNumber(String value) {
        return value != null && MOBILE.matcher(value).matches();
    }

    /** True when the input, without separators, is a mobile number rather than an email. */
    public static boolean isMobileInput(String input) {
        return input != null && isMobileNumber(SEPARATORS.matcher(input.trim()).replaceAll(""));
    }

    /** A local mobile number without country code: 7 to 15 digits, separators allowed. */
    public static boolean isValidMobile(String mobile) {
        return mobile != null && LOCAL_MOBILE.matcher(SEPARATORS.matcher(mobile.trim()).replaceAll("")).matches();
    }

    /**
     * A phone number: with a country code, "+" optional and 8 to 15 digits not starting with 0;
     * without one, a local mobile number.
     */
    public static boolean isValidPhoneNumber(String number, boolean withCountryCode) {
        if (number == null) {
            return false;
        }
        String phone = SEPARATORS.matcher(number.trim()).replaceAll("");
        return withCountryCode ? INTERNATIONAL.matcher(phone).matches() : LOCAL_MOBILE.matcher(phone).matches();
    }

    /** True when regex matches the whole trimmed input. A null or empty regex accepts anything. */
    public static boolean matchesPattern(String input, String regex) {
        if (regex == null || regex.isEmpty()) {
            return true;
        }
        return input != null && input.trim().matches(regex);
    }

    /** Keeps only the digits, so "+91" becomes "91" and "98765 43210" becomes "9876543210". */
    public static String normalizeNumber(String number) {
        return number == null ? "" : number.replaceAll("[^0-9]", "");
    }

    /** Drops separators and keeps a leading "+": "+1 (555) 123-4567" becomes "+15551234567". */
    public static String normalizePhoneNumber(String number) {
        if (number == null) {
            return "";
        }
        String trimmed = number.trim();
        String digits = normalizeNumber(trimmed);
        return trimmed.startsWith("+") ? "+" + digits : digits;
    }

    /**
     * The mobile number in what was typed into the email-or-mobile field, without separators. Input
     * that is not a mobile number (an email) is returned trimmed.
     */
    public static String extractMobileNumber(String input) {
        if (input == null) {
            return null;
        }
        String trimmed = input.trim();
        String compact = SEPARATORS.matcher(trimmed).replaceAll("");
        return isMobileNumber(compact) ? compact : trimmed;
    }

    /** Stores the saved sign-in number for prefilling. */
    public static void setPhoneNumber(String number) {
        savedPhoneNumber = number;
    }

    /** Same as setPhoneNumber. */
    public static void savePendingCode(String number) {
        setPhoneNumber(number);
    }
}
