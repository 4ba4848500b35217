/*
 * Groups the data for a package purchase: a PackageInfo tree, the AvailableContent it unlocks and
 * the list of supported PaymentGateWay entries. It is read from JSON and can travel in a Parcel.
 * writeToParcel hands the two nested objects to their own writeToParcel through writeParcelable,
 * and the gateway list through writeTypedList. The Parcel constructor rebuilds them in that same
 * order through each class's loader or CREATOR.
 */
package com.evberen.ottsdk.model.payments;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model that is also passed in Bundles as a Parcelable. writeToParcel and the Parcel
 * constructor must keep the same field order.
 */
public class PackagesV2 implements Parcelable {

    @SerializedName("packageInfo")
    @Expose
    private PackageInfo packageInfo;
    @SerializedName("availableContent")
    @Expose
    private AvailableContent availableContent;
    @SerializedName("supportedPaymentGateways")
    @Expose
    private List<PaymentGateWay> supportedPaymentGateways;

    public PackagesV2() {
    }

    public AvailableContent getAvailableContent() {
        return availableContent;
    }

    public PackageInfo getPackageInfo() {
        return packageInfo;
    }

    public List<PaymentGateWay> getSupportedPaymentGateways() {
        return supportedPaymentGateways;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.packageInfo, flags);
        dest.writeParcelable(this.availableContent, flags);
        // writeTypedList writes no class names, so the reader must know the element type.
        // createTypedArrayList supplies it through PaymentGateWay.CREATOR.
        dest.writeTypedList(this.supportedPaymentGateways);
    }

    protected PackagesV2(Parcel in) {
        this.packageInfo = in.readParcelable(PackageInfo.class.getClassLoader());
        this.availableContent = in.readParcelable(AvailableContent.class.getClassLoader());
        this.supportedPaymentGateways = in.createTypedArrayList(PaymentGateWay.CREATOR);
    }

    public static final Parcelable.Creator<PackagesV2> CREATOR = new Parcelable.Creator<PackagesV2>() {
        @Override
        public PackagesV2 createFromParcel(Parcel source) {
            return new PackagesV2(source);
        }

        @Override
        public PackagesV2[] newArray(int size) {
            return new PackagesV2[size];
        }
    };
}
