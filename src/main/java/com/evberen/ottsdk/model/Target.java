/*
 * Models the destination of a card or banner as a path string plus a nested PageAttributes with
 * content type, id and start and end times kept as strings. Both classes are Gson models and
 * Parcelables. Target writes its path and then the attributes through writeParcelable, so
 * PageAttributes.CREATOR is used when the class name stored in the Parcel is resolved. No field is
 * checked or parsed here, and any missing key leaves its field null.
 */
package com.evberen.ottsdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Where a card or banner leads: the page path and the attributes of that page.
 */
public class Target implements Parcelable {

    @SerializedName("path")
    @Expose
    private String path;
    @SerializedName("pageAttributes")
    @Expose
    private Target.PageAttributes pageAttributes;

    /**
     * Needed because declaring the Parcel constructor removes the implicit no-argument
     * constructor.
     */
    public Target() {
    }

    public String getPath() {
        return path;
    }

    public Target.PageAttributes getPageAttributes() {
        return pageAttributes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.path);
        // writeParcelable stores the class name first and writes only a null marker when
        // pageAttributes is absent. A target with a path but no attributes therefore reads back
        // with null attributes.
        dest.writeParcelable(this.pageAttributes, flags);
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected Target(Parcel in) {
        this.path = in.readString();
        // The class loader of PageAttributes lets the Parcel find the nested class by the name
        // stored above.
        this.pageAttributes = in.readParcelable(Target.PageAttributes.class.getClassLoader());
    }

    /**
     * Android finds this field by its exact name when it reads a Target from a Parcel.
     */
    public static final Parcelable.Creator<Target> CREATOR = new Parcelable.Creator<Target>() {
        @Override
        public Target createFromParcel(Parcel source) {
            return new Target(source);
        }

        @Override
        public Target[] newArray(int size) {
            return new Target[size];
        }
    };

    /**
     * Holds the attributes of the target page. The times are kept as the raw strings from the
     * JSON, and no format is checked here.
     */
    public static class PageAttributes implements Parcelable {

        @SerializedName("contentType")
        @Expose
        private String contentType;
        @SerializedName("endTime")
        @Expose
        private String endTime;
        @SerializedName("id")
        @Expose
        private String id;
        @SerializedName("startTime")
        @Expose
        private String startTime;

        public PageAttributes() {
        }

        public String getContentType() {
            return contentType;
        }

        public String getEndTime() {
            return endTime;
        }

        public String getId() {
            return id;
        }

        public String getStartTime() {
            return startTime;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The four strings are written in a fixed order. Reordering only one side would
            // silently put, for example, the endTime text into contentType, since all are plain
            // strings.
            dest.writeString(this.contentType);
            dest.writeString(this.endTime);
            dest.writeString(this.id);
            dest.writeString(this.startTime);
        }

        /**
         * Reads the fields in the order writeToParcel writes them.
         */
        protected PageAttributes(Parcel in) {
            this.contentType = in.readString();
            this.endTime = in.readString();
            this.id = in.readString();
            this.startTime = in.readString();
        }

        /**
         * Looked up by name whenever a PageAttributes is unparceled, including the nested read in
         * Target.
         */
        public static final Parcelable.Creator<PageAttributes> CREATOR = new Parcelable.Creator<PageAttributes>() {
            @Override
            public PageAttributes createFromParcel(Parcel source) {
                return new PageAttributes(source);
            }

            @Override
            public PageAttributes[] newArray(int size) {
                return new PageAttributes[size];
            }
        };
    }
}
