package com.evberen.ott.utils;

import com.evberen.ott.enums.ScreenType;

import java.util.Locale;

/**
 * Maps menu keys and server codes to the screen they open. A key is a ScreenType value, such as
 * "my_profile" or "active_screens" (see ScreenType.getValue()).
 */
public class ScreenTypeParser {

    /**
     * The screen whose value equals key, ignoring case; null when none does.
     */
    public static ScreenType fromKey(String key) {
        if (key == null) {
            return null;
        }
        for (ScreenType type : ScreenType.values()) {
            if (type.getValue().equalsIgnoreCase(key)) {
                return type;
            }
        }
        return null;
    }

    /**
     * Like fromKey, for codes in the forms the server sends: surrounding blanks, words joined by
     * "-" or " " instead of "_", a duplicate-code suffix such as "settings__2", or a path whose
     * last segment is the code ("account/my_profile"). Null when nothing matches.
     */
    public static ScreenType parse(String code) {
        if (code == null) {
            return null;
        }
        String key = code.trim().toLowerCase(Locale.ROOT);
        int slash = key.lastIndexOf('/');
        if (slash >= 0) {
            key = key.substring(slash + 1);
        }
        key = key.replaceAll("__\\d+$", "").replace('-', '_').replace(' ', '_');
        return key.isEmpty() ? null : fromKey(key);
    }
}
