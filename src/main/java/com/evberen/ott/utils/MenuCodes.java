package com.evberen.ott.utils;

/**
 * Codes of the server's menu items that the app treats specially.
 */
public class MenuCodes {

    /** The recordings tab. */
    public static final String recordings = "my_recordings";
}
