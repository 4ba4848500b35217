/*
 * Has no fields, so any JSON parsed into it keeps no values.
 */
package com.evberen.ottsdk.model;

public class ActivatePartnerSuccess {

}
