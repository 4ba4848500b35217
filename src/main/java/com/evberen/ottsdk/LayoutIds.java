package com.evberen.ottsdk;

/** Layout resource ids used by the SDK's activities. */
public final class LayoutIds {
    public static final int activity_main = R.layout.activity_main;
}
