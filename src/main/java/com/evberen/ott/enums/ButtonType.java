package com.evberen.ott.enums;

import java.util.Locale;

/**
 * Action of a button in the bottom and player dialogs. The value is the constant's name in lower
 * case, for example "watch_now".
 */
public enum ButtonType {
    NONE,
    WATCH_NOW,
    RESUME,
    START_OVER,
    WATCH_EPISODE,
    BROWSE_EPISODES,
    SUBSCRIBE,
    UPGRADE,
    RECORD,
    DELETE_RECORD,
    DELETE_RECORD_FROM_VIEWALL,
    REMOVE,
    REOVE_FAVORITE,
    HMN;

    public String getValue() {
        return name().toLowerCase(Locale.ROOT);
    }
}
