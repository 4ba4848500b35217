package com.evberen.ottsdk.model.user;

/**
 * Gson target of its response type. No caller reads a field of it, so none is mapped.
 */
public class Questions {
}
