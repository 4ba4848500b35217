/*
 * Maps each supported device kind to a fixed string code, which getValue returns so callers can
 * send the code rather than the constant name.
 */
package com.evberen.ottsdk.enums;

import java.util.HashMap;

public enum Device {

    MOBILE("11"),
    ANDROIDTV("43"),
    SCOPE("57"),
    FIRETV("40"),
    ANDROIDTAB("83"),
    PATCHWALLTV("84"),
    YMP("37"),
    LEBARA("69"),
    JIOANDROIDTV("78");

    Device(String value) {
        this.value = value;
    }

    String value = "";

    public String getValue() {
        return value;
    }

    static {
        new HashMap<>();
    }
}
