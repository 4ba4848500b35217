package com.evberen.ott.enums;

import java.util.Locale;

/**
 * Type of a content page, as the page info's pageType names it: "content", "list", "details",
 * "player" or "error".
 */
public enum PageType {
    Content,
    List,
    Details,
    Player,
    Error;

    public String getValue() {
        return name().toLowerCase(Locale.ROOT);
    }

    /**
     * Matches the value ignoring case. A null or unknown page type is Error, so it ends in the
     * error page.
     */
    public static PageType getType(String value) {
        if (value != null) {
            for (PageType type : values()) {
                if (type.getValue().equalsIgnoreCase(value.trim())) {
                    return type;
                }
            }
        }
        return Error;
    }
}
