/*
 * Models a content screen as a title, description, background image and a list of rows, where each
 * row holds typed elements whose display options sit in a Properties object. Gson fills all four
 * classes from JSON keys, and each class also implements Parcelable so the whole tree can be
 * written to a Parcel and rebuilt. Content writes its rows with writeTypedList, each DataRow
 * writes its elements the same way, and each Elements writes its Properties with writeParcelable.
 * Every reading constructor must consume the fields in exactly the order, and with the matching
 * method, that writeToParcel used; otherwise later fields read shifted bytes.
 */
package com.evberen.ottsdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Content implements Parcelable {

    @SerializedName("backgroundImage")
    @Expose
    private String backgroundImage;
    @SerializedName("dataRows")
    @Expose
    private List<DataRow> dataRows;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("title")
    @Expose
    private String title;

    /**
     * Gson uses a no-arg constructor when one exists, so fields start null and only keys present
     * in the JSON are set.
     */
    public Content() {
    }

    public String getBackgroundImage() {
        return backgroundImage;
    }

    public List<DataRow> getDataRows() {
        return dataRows;
    }

    public String getDescription() {
        return description;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor, so the CONTENTS_FILE_DESCRIPTOR bit
        // is not needed.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.backgroundImage);
        // Writes the row count and then each row, or -1 for a null list. The reader must use
        // createTypedArrayList with DataRow.CREATOR to match.
        dest.writeTypedList(this.dataRows);
        dest.writeString(this.description);
        dest.writeString(this.title);
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected Content(Parcel in) {
        this.backgroundImage = in.readString();
        // Returns null when -1 was written and an empty list for zero rows, so null and empty stay
        // distinct through the round trip.
        this.dataRows = in.createTypedArrayList(DataRow.CREATOR);
        this.description = in.readString();
        this.title = in.readString();
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild a Content from a Parcel.
     * newArray lets typed arrays of Content be created.
     */
    public static final Parcelable.Creator<Content> CREATOR = new Parcelable.Creator<Content>() {
        @Override
        public Content createFromParcel(Parcel source) {
            return new Content(source);
        }

        @Override
        public Content[] newArray(int size) {
            return new Content[size];
        }
    };

    /**
     * One row of the screen: an ordered list of elements plus a row type string and a row number,
     * parcelled in that order.
     */
    public static class DataRow implements Parcelable {

        @SerializedName("elements")
        @Expose
        private List<Elements> elements;
        @SerializedName("rowDataType")
        @Expose
        private String rowDataType;
        @SerializedName("rowNumber")
        @Expose
        private Integer rowNumber;

        public DataRow() {
        }

        public List<Elements> getElements() {
            return elements;
        }

        public String getRowDataType() {
            return rowDataType;
        }

        public Integer getRowNumber() {
            return rowNumber;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeTypedList(this.elements);
            dest.writeString(this.rowDataType);
            // Uses writeValue instead of writeInt because rowNumber is a boxed Integer that may be
            // null. writeValue writes a type tag first, so a null comes back as null.
            dest.writeValue(this.rowNumber);
        }

        /**
         * Reads the fields in the order writeToParcel writes them.
         */
        protected DataRow(Parcel in) {
            this.elements = in.createTypedArrayList(Elements.CREATOR);
            this.rowDataType = in.readString();
            // readValue reads the type tag that writeValue wrote and returns Object, hence the
            // cast. A missing rowNumber is restored as null rather than 0.
            this.rowNumber = (Integer) in.readValue(Integer.class.getClassLoader());
        }

        public static final Parcelable.Creator<DataRow> CREATOR = new Parcelable.Creator<DataRow>() {
            @Override
            public DataRow createFromParcel(Parcel source) {
                return new DataRow(source);
            }

            @Override
            public DataRow[] newArray(int size) {
                return new DataRow[size];
            }
        };
    }

    /**
     * A single element in a row: its data, type and subtype, clickability, target string and a
     * nested Properties object.
     */
    public static class Elements implements Parcelable {

        @SerializedName("data")
        @Expose
        private String data;
        @SerializedName("elementSubtype")
        @Expose
        private String elementSubtype;
        @SerializedName("elementType")
        @Expose
        private String elementType;
        @SerializedName("isClickable")
        @Expose
        private Boolean isClickable;
        @SerializedName("properties")
        @Expose
        private Properties properties;
        @SerializedName("target")
        @Expose
        private String target;

        public Elements() {
        }

        public String getData() {
            return data;
        }

        public String getElementSubtype() {
            return elementSubtype;
        }

        public String getElementType() {
            return elementType;
        }

        public Boolean getIsClickable() {
            return isClickable;
        }

        public Properties getProperties() {
            return properties;
        }

        public String getTarget() {
            return target;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.data);
            dest.writeString(this.elementSubtype);
            dest.writeString(this.elementType);
            // isClickable is a boxed Boolean, so writeValue keeps a null distinct from false.
            dest.writeValue(this.isClickable);
            // writeParcelable records the Properties class name before its fields, or a null
            // marker when properties is null. The flags are passed through unchanged.
            dest.writeParcelable(this.properties, flags);
            dest.writeString(this.target);
        }

        /**
         * Reads the fields in the order writeToParcel writes them.
         */
        protected Elements(Parcel in) {
            this.data = in.readString();
            this.elementSubtype = in.readString();
            this.elementType = in.readString();
            this.isClickable = (Boolean) in.readValue(Boolean.class.getClassLoader());
            // The Properties class loader resolves the class name that writeParcelable stored; a
            // null marker gives back null.
            this.properties = in.readParcelable(Properties.class.getClassLoader());
            this.target = in.readString();
        }

        public static final Parcelable.Creator<Elements> CREATOR = new Parcelable.Creator<Elements>() {
            @Override
            public Elements createFromParcel(Parcel source) {
                return new Elements(source);
            }

            @Override
            public Elements[] newArray(int size) {
                return new Elements[size];
            }
        };
    }

    /**
     * Display options for an element, mostly strings taken as given from the JSON. showDrawer is
     * the only boolean and it is nullable.
     */
    public static class Properties implements Parcelable {

        @SerializedName("bgColor")
        @Expose
        private String bgColor;
        @SerializedName("continueWatchWathedPosition")
        @Expose
        private String continueWatchWathedPosition;
        @SerializedName("hintText")
        @Expose
        private String hintText;
        @SerializedName("markerType")
        @Expose
        private String markerType;
        /**
         * These two JSON keys use snake_case, unlike the other keys, and the field and getter
         * names copy them exactly. The field can be renamed only as long as SerializedName keeps
         * the key.
         */
        @SerializedName("message_addonsubscribe")
        @Expose
        private String message_addonsubscribe;
        @SerializedName("show_popup_addonsubscribe")
        @Expose
        private String show_popup_addonsubscribe;
        @SerializedName("showDrawer")
        @Expose
        private Boolean showDrawer;
        @SerializedName("textColor")
        @Expose
        private String textColor;
        @SerializedName("unifyProgramId")
        @Expose
        private String unifyProgramId;
        @SerializedName("value")
        @Expose
        private String value;

        public Properties() {
        }

        public String getBgColor() {
            return bgColor;
        }

        public String getContinueWatchWathedPosition() {
            return continueWatchWathedPosition;
        }

        public String getHintText() {
            return hintText;
        }

        public String getMarkerType() {
            return markerType;
        }

        public String getMessage_addonsubscribe() {
            return message_addonsubscribe;
        }

        public String getShow_popup_addonsubscribe() {
            return show_popup_addonsubscribe;
        }

        public Boolean getShowDrawer() {
            return showDrawer;
        }

        public String getTextColor() {
            return textColor;
        }

        public String getUnifyProgramId() {
            return unifyProgramId;
        }

        public String getValue() {
            return value;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.bgColor);
            dest.writeString(this.continueWatchWathedPosition);
            dest.writeString(this.hintText);
            dest.writeString(this.markerType);
            dest.writeString(this.message_addonsubscribe);
            dest.writeString(this.show_popup_addonsubscribe);
            // showDrawer goes through writeValue so a missing flag stays null. It is the seventh
            // value written, between the sixth string and textColor, and the reading constructor
            // must read it in that same position.
            dest.writeValue(this.showDrawer);
            dest.writeString(this.textColor);
            dest.writeString(this.unifyProgramId);
            dest.writeString(this.value);
        }

        /**
         * Reads the fields in the order writeToParcel writes them.
         */
        protected Properties(Parcel in) {
            this.bgColor = in.readString();
            this.continueWatchWathedPosition = in.readString();
            this.hintText = in.readString();
            this.markerType = in.readString();
            this.message_addonsubscribe = in.readString();
            this.show_popup_addonsubscribe = in.readString();
            this.showDrawer = (Boolean) in.readValue(Boolean.class.getClassLoader());
            this.textColor = in.readString();
            this.unifyProgramId = in.readString();
            this.value = in.readString();
        }

        public static final Parcelable.Creator<Properties> CREATOR = new Parcelable.Creator<Properties>() {
            @Override
            public Properties createFromParcel(Parcel source) {
                return new Properties(source);
            }

            @Override
            public Properties[] newArray(int size) {
                return new Properties[size];
            }
        };
    }
}
