package com.evberen.ott.interfaces;

import com.evberen.ott.events.RetryListener;

/**
 * The retry action of an error shown in a row list; it is handed on to the error view as its
 * RetryListener.
 */
public interface ErrorActionListener extends RetryListener {
}
