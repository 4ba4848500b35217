/*
 * Describes one supported payment gateway by code, name and description. Its parcel form is the
 * three strings in that order. PackagesV2 writes and reads lists of it through writeTypedList and
 * CREATOR.
 */
package com.evberen.ottsdk.model.payments;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model that is also passed in Bundles as a Parcelable. writeToParcel and the Parcel
 * constructor must keep the same field order.
 */
public class PaymentGateWay implements Parcelable {

    @SerializedName("code")
    @Expose
    private String code;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("description")
    @Expose
    private String description;

    public PaymentGateWay() {
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // All three fields are strings, so writeString and readString handle null directly. A new
        // field must be added at the same position in both methods.
        dest.writeString(this.code);
        dest.writeString(this.name);
        dest.writeString(this.description);
    }

    protected PaymentGateWay(Parcel in) {
        this.code = in.readString();
        this.name = in.readString();
        this.description = in.readString();
    }

    /**
     * createTypedArrayList in PackagesV2 calls createFromParcel once for each list element.
     */
    public static final Parcelable.Creator<PaymentGateWay> CREATOR = new Parcelable.Creator<PaymentGateWay>() {
        @Override
        public PaymentGateWay createFromParcel(Parcel source) {
            return new PaymentGateWay(source);
        }

        @Override
        public PaymentGateWay[] newArray(int size) {
            return new PaymentGateWay[size];
        }
    };
}
