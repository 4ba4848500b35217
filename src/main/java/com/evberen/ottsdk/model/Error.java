/*
 * Models the SDK's error value, filled by Gson from JSON or built directly from a code and
 * message. As a Parcelable it can be passed through a Parcel; writeToParcel and the Parcel
 * constructor must use the same field order, and the nested ErrorDetails goes through its own
 * Parcelable code.
 */
package com.evberen.ottsdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The SDK's error value: the "error" object of the server envelope {"code", "message",
 * "details"?}, or an HTTP or local failure with its code and message. Shadows java.lang.Error
 * where imported.
 */
public class Error implements Parcelable {

    @SerializedName("code")
    @Expose
    private Integer code;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("details")
    @Expose
    private ErrorDetails details;

    /**
     * Gson uses this no-argument constructor when it builds an instance from JSON; every field
     * starts null.
     */
    public Error() {
    }

    public Error(Integer code, String message) {
        this.code = code;
        this.message = message;
    }

    public Error(Integer code, String message, ErrorDetails details) {
        this.code = code;
        this.message = message;
        this.details = details;
    }

    public Integer getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public ErrorDetails getDetails() {
        return details;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue tags the type, so a null code survives the round trip; a plain writeInt could
        // not carry null.
        dest.writeValue(this.code);
        dest.writeString(this.message);
        // Writes the nested object's class name first, and a null details is stored as null.
        dest.writeParcelable(this.details, flags);
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected Error(Parcel in) {
        this.code = (Integer) in.readValue(Integer.class.getClassLoader());
        this.message = in.readString();
        this.details = in.readParcelable(ErrorDetails.class.getClassLoader());
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild an Error from a Parcel.
     */
    public static final Parcelable.Creator<Error> CREATOR = new Parcelable.Creator<Error>() {
        @Override
        public Error createFromParcel(Parcel source) {
            return new Error(source);
        }

        @Override
        public Error[] newArray(int size) {
            return new Error[size];
        }
    };
}
