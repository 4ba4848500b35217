package com.evberen.ott.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Placeholder child of a payment gateway group: each group has one, so it expands to one row
 * (the gateway's form). It carries no data.
 */
public class DummyModel implements Parcelable {

    public DummyModel() {
    }

    protected DummyModel(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<DummyModel> CREATOR = new Creator<DummyModel>() {
        @Override
        public DummyModel createFromParcel(Parcel source) {
            return new DummyModel(source);
        }

        @Override
        public DummyModel[] newArray(int size) {
            return new DummyModel[size];
        }
    };
}
