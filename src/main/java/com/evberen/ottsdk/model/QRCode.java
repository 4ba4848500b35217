/*
 * Declares a model class with no fields or methods, holding no data.
 */
package com.evberen.ottsdk.model;

public class QRCode {

}
