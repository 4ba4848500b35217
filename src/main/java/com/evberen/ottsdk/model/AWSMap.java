package com.evberen.ottsdk.model;

/**
 * The "map" object of the upload-details response.
 */
public class AWSMap {

}
