package com.evberen.ottsdk.utils;

/** Same logger as {@link Logger}. */
public class SdkLogger extends Logger {
}
