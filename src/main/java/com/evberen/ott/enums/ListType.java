package com.evberen.ott.enums;

import java.util.Locale;

/**
 * Menu lists that MenuFragment and NavMenuAdapter show. The value, the constant's name in lower
 * case, is also the list's back-stack name.
 */
public enum ListType {
    MAIN_MENU,
    ACCOUNT_MENU,
    PROFILE_MENU,
    INFO_MENU,
    SETTINGS_MENU,
    HELP_OPTIONS,
    ACTIVE_SCREEN;

    public String getValue() {
        return name().toLowerCase(Locale.ROOT);
    }
}
