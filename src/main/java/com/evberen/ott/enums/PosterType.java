package com.evberen.ott.enums;

import java.util.Locale;

/**
 * Card layout, as the card's cardType names it. The value is the constant's name in lower case,
 * for example "network_poster".
 */
public enum PosterType {
    BANNER,
    BAND_POSTER,
    BOX_POSTER,
    BUTTON_POSTER,
    CHANNEL_POSTER,
    CIRCLE_POSTER,
    COMMON_POSTER,
    CONTENT_POSTER,
    ICON_POSTER,
    INFO_POSTER,
    LIVE_POSTER,
    NETWORK_POSTER,
    OVERLAY_POSTER,
    PINUP_POSTER,
    ROLLER_POSTER,
    SHEET_POSTER,
    SQUARE_POSTER;

    public String getValue() {
        return name().toLowerCase(Locale.ROOT);
    }

    /**
     * Matches the card type ignoring case; null when the type is null or unknown.
     */
    public static PosterType getPosterType(String cardType) {
        if (cardType != null) {
            for (PosterType type : values()) {
                if (type.getValue().equalsIgnoreCase(cardType.trim())) {
                    return type;
                }
            }
        }
        return null;
    }
}
