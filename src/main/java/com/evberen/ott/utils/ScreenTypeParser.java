package com.evberen.ott.utils;

import com.evberen.ott.enums.ScreenType;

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

    /** The screen of a settings-list key (arrays.xml); as fromKey. */
    public static ScreenType parse(String code) {
        return fromKey(code);
    }
}
