/*
 * Groups a Content object, a paneType string and a Section object, parsed by Gson and written to a
 * Parcel. Content and Section are written with writeParcelable, so each stores its class name and
 * is read back through its own class loader and CREATOR.
 */
package com.evberen.ottsdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PageData implements Parcelable {

    @SerializedName("content")
    @Expose
    private Content content;
    /**
     * paneType is a free string; this class does not check its value.
     */
    @SerializedName("paneType")
    @Expose
    private String paneType;
    @SerializedName("section")
    @Expose
    private Section section;

    public PageData() {
    }

    public Content getContent() {
        return content;
    }

    public String getPaneType() {
        return paneType;
    }

    public Section getSection() {
        return section;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order matters: content, paneType, section; the constructor below reads in the same
        // sequence, and swapping two writes would misread every later field.
        dest.writeParcelable(this.content, flags);
        dest.writeString(this.paneType);
        dest.writeParcelable(this.section, flags);
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected PageData(Parcel in) {
        this.content = in.readParcelable(Content.class.getClassLoader());
        this.paneType = in.readString();
        this.section = in.readParcelable(Section.class.getClassLoader());
    }

    public static final Parcelable.Creator<PageData> CREATOR = new Parcelable.Creator<PageData>() {
        @Override
        public PageData createFromParcel(Parcel source) {
            return new PageData(source);
        }

        @Override
        public PageData[] newArray(int size) {
            return new PageData[size];
        }
    };
}
