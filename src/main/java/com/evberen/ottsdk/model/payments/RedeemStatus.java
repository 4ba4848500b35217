package com.evberen.ottsdk.model.payments;

/**
 * Gson target of its response type. No caller reads a field of it, so none is mapped.
 */
public class RedeemStatus {
}
