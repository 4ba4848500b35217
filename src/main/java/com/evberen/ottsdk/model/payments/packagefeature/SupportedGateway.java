package com.evberen.ottsdk.model.payments.packagefeature;

import android.os.Parcel;
import android.os.Parcelable;

import com.evberen.ottsdk.model.payments.PaymentGateWay;

/**
 * A plan's payment gateway (PackageResponse), under the name the plan screens use: a PaymentGateWay,
 * with its own CREATOR so that it comes back out of a Bundle as this type.
 */
public class SupportedGateway extends PaymentGateWay {

    public SupportedGateway() {
    }

    protected SupportedGateway(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<SupportedGateway> CREATOR = new Parcelable.Creator<SupportedGateway>() {
        @Override
        public SupportedGateway createFromParcel(Parcel source) {
            return new SupportedGateway(source);
        }

        @Override
        public SupportedGateway[] newArray(int size) {
            return new SupportedGateway[size];
        }
    };
}
