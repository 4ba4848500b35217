package com.evberen.ottsdk;

/** Gson target for one entry of a ContentFiltersWithImageResponse list; no fields are read from it. */
public class ContentFilterWithImage {
}
