package com.evberen.ott.utils;

/**
 * The player's stored preferences. PlayerFragment holds one but reads nothing from it yet.
 */
public class PlayerPreferences {
}
