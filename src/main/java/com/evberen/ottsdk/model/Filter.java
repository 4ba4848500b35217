/*
 * Models a filter group and its selectable items, parsed from JSON by Gson and flattened into a
 * Parcel. A Filter writes its items as a typed list, so each FilterItem is flattened with its own
 * writeToParcel and rebuilt with FilterItem.CREATOR; the only state changed after parsing is an
 * item's selection flag, set through setIsSelected. Both classes must read fields in the order
 * they write them.
 */
package com.evberen.ottsdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Filter implements Parcelable {

    @SerializedName("code")
    @Expose
    private String code;
    @SerializedName("filterItems")
    @Expose
    private List<FilterItem> filterItems;
    /**
     * Null when the JSON omits it; a null here is a separate case from false.
     */
    @SerializedName("multiSelectable")
    @Expose
    private Boolean multiSelectable;
    @SerializedName("title")
    @Expose
    private String title;

    public Filter() {
    }

    public String getCode() {
        return code;
    }

    public List<FilterItem> getFilterItems() {
        return filterItems;
    }

    public Boolean getMultiSelectable() {
        return multiSelectable;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.code);
        // writeTypedList stores the item count and then each item without class names, which is
        // why the reader needs FilterItem.CREATOR; a null list is written as -1 and read back as
        // null.
        dest.writeTypedList(this.filterItems);
        // writeValue keeps the Boolean's null state, which writeInt or writeByte alone could not.
        dest.writeValue(this.multiSelectable);
        dest.writeString(this.title);
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected Filter(Parcel in) {
        this.code = in.readString();
        this.filterItems = in.createTypedArrayList(FilterItem.CREATOR);
        this.multiSelectable = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.title = in.readString();
    }

    public static final Parcelable.Creator<Filter> CREATOR = new Parcelable.Creator<Filter>() {
        @Override
        public Filter createFromParcel(Parcel source) {
            return new Filter(source);
        }

        @Override
        public Filter[] newArray(int size) {
            return new Filter[size];
        }
    };

    /**
     * One entry of a filter, parsed and parceled like its parent; isSelected is the only field
     * with a setter, so selection can be toggled on the parsed object.
     */
    public static class FilterItem implements Parcelable {

        @SerializedName("code")
        @Expose
        private String code;
        @SerializedName("image")
        @Expose
        private String image;
        @SerializedName("isSelected")
        @Expose
        private Boolean isSelected;
        @SerializedName("title")
        @Expose
        private String title;

        public FilterItem() {
        }

        public String getCode() {
            return code;
        }

        public String getImage() {
            return image;
        }

        public Boolean getIsSelected() {
            return isSelected;
        }

        public String getTitle() {
            return title;
        }

        /**
         * Changes the object in place; a Filter holding this item sees the change, but a copy
         * rebuilt earlier from a Parcel does not.
         */
        public void setIsSelected(Boolean isSelected) {
            this.isSelected = isSelected;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.code);
            dest.writeString(this.image);
            dest.writeValue(this.isSelected);
            dest.writeString(this.title);
        }

        /**
         * Reads the fields in the order writeToParcel writes them.
         */
        protected FilterItem(Parcel in) {
            this.code = in.readString();
            this.image = in.readString();
            this.isSelected = (Boolean) in.readValue(Boolean.class.getClassLoader());
            this.title = in.readString();
        }

        public static final Parcelable.Creator<FilterItem> CREATOR = new Parcelable.Creator<FilterItem>() {
            @Override
            public FilterItem createFromParcel(Parcel source) {
                return new FilterItem(source);
            }

            @Override
            public FilterItem[] newArray(int size) {
                return new FilterItem[size];
            }
        };
    }
}
