package com.evberen.ottsdk.utils;

/** Same logger as {@link Logger}. */
public class Logger2 extends Logger {
}
