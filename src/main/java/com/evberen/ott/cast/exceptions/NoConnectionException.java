package com.evberen.ott.cast.exceptions;

/**
 * Thrown by CastManager when a command needs a selected device that offers a media player and
 * there is none.
 */
public class NoConnectionException extends Exception {

    public NoConnectionException() {
        super("No cast device connected");
    }
}
