package com.evberen.ottsdk.utils;

import com.evberen.ottsdk.model.Error;

/** Told when a request fails with an expired session (error code 401). */
public interface ErrorCallback {
    void onError(Error error);
}
