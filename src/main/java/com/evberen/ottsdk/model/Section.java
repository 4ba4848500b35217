/*
 * Models one section of a page as three parts parsed by Gson: SectionData with the cards and the
 * values sent with them, SectionInfo with the code, name and type strings, and SectionControls for
 * the view-all option. Each part is its own Parcelable with its own CREATOR. Section writes the
 * three parts one after another with writeParcelable, so Section.CREATOR can rebuild the whole
 * tree from a Parcel. Only sectionData can be replaced after parsing, through setSectionData. Info
 * and controls keep whatever Gson or the Parcel gave them.
 */
package com.evberen.ottsdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Section implements Parcelable {

    @SerializedName("sectionData")
    @Expose
    private SectionData sectionData;
    @SerializedName("sectionInfo")
    @Expose
    private SectionInfo sectionInfo;
    @SerializedName("sectionControls")
    @Expose
    private SectionControls sectionControls;

    /**
     * Declaring the Parcel constructor removes Java's implicit default constructor, so this one is
     * written out for code that needs an empty Section, including Gson when it instantiates the
     * class.
     */
    public Section() {
    }

    public SectionData getSectionData() {
        return sectionData;
    }

    public SectionInfo getSectionInfo() {
        return sectionInfo;
    }

    public SectionControls getSectionControls() {
        return sectionControls;
    }

    /**
     * This is the only mutator. It swaps the whole SectionData object, including its card list,
     * and leaves sectionInfo and sectionControls untouched.
     */
    public void setSectionData(SectionData sectionData) {
        this.sectionData = sectionData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records each part's class name before its body, and a null part as a
        // marker only. A section missing any part therefore still round-trips, with that part
        // null.
        dest.writeParcelable(this.sectionData, flags);
        dest.writeParcelable(this.sectionInfo, flags);
        dest.writeParcelable(this.sectionControls, flags);
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected Section(Parcel in) {
        // The class loader lets the Parcel resolve the nested class by the name writeParcelable
        // stored. Reading SectionInfo first would hand it the bytes of SectionData.
        this.sectionData = in.readParcelable(SectionData.class.getClassLoader());
        this.sectionInfo = in.readParcelable(SectionInfo.class.getClassLoader());
        this.sectionControls = in.readParcelable(SectionControls.class.getClassLoader());
    }

    /**
     * Android looks up this public static field by the exact name CREATOR when it unmarshals a
     * Section from a Parcel or Bundle.
     */
    public static final Parcelable.Creator<Section> CREATOR = new Parcelable.Creator<Section>() {
        @Override
        public Section createFromParcel(Parcel source) {
            return new Section(source);
        }

        @Override
        public Section[] newArray(int size) {
            return new Section[size];
        }
    };

    /**
     * Holds the cards of a section together with the delay, more-data flag, last index and section
     * string that arrive with them.
     */
    public static class SectionData implements Parcelable {

        @SerializedName("cards")
        @Expose
        private List<Card> cards;
        /**
         * A boxed Long, so an absent key stays null rather than 0. No unit is fixed by this class.
         */
        @SerializedName("dataRequestDelay")
        @Expose
        private Long dataRequestDelay;
        @SerializedName("hasMoreData")
        @Expose
        private Boolean hasMoreData;
        @SerializedName("lastIndex")
        @Expose
        private Integer lastIndex;
        @SerializedName("section")
        @Expose
        private String section;

        public SectionData() {
        }

        public List<Card> getCards() {
            return cards;
        }

        public Long getDataRequestDelay() {
            return dataRequestDelay;
        }

        public Boolean getHasMoreData() {
            return hasMoreData;
        }

        public Integer getLastIndex() {
            return lastIndex;
        }

        public String getSection() {
            return section;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // writeTypedList writes the count and then each Card without its class name, so the
            // reader must name Card.CREATOR. A null list is written as count -1 and reads back as
            // null. An empty list is written as 0 and reads back empty.
            dest.writeTypedList(this.cards);
            // writeValue prefixes a type tag, so a null Long, Boolean or Integer survives and
            // readValue returns null. writeLong would unbox and throw on null.
            dest.writeValue(this.dataRequestDelay);
            dest.writeValue(this.hasMoreData);
            dest.writeValue(this.lastIndex);
            dest.writeString(this.section);
        }

        /**
         * Reads the fields in the order writeToParcel writes them.
         */
        protected SectionData(Parcel in) {
            // createTypedArrayList reads back exactly what writeTypedList wrote, using
            // Card.CREATOR for each element.
            this.cards = in.createTypedArrayList(Card.CREATOR);
            this.dataRequestDelay = (Long) in.readValue(Long.class.getClassLoader());
            this.hasMoreData = (Boolean) in.readValue(Boolean.class.getClassLoader());
            this.lastIndex = (Integer) in.readValue(Integer.class.getClassLoader());
            this.section = in.readString();
        }

        public static final Parcelable.Creator<SectionData> CREATOR = new Parcelable.Creator<SectionData>() {
            @Override
            public SectionData createFromParcel(Parcel source) {
                return new SectionData(source);
            }

            @Override
            public SectionData[] newArray(int size) {
                return new SectionData[size];
            }
        };
    }

    /**
     * Describes a section through the code, name, data type and subtype strings plus a nullable
     * seasonType.
     */
    public static class SectionInfo implements Parcelable {

        @SerializedName("code")
        @Expose
        private String code;
        @SerializedName("dataSubType")
        @Expose
        private String dataSubType;
        @SerializedName("dataType")
        @Expose
        private String dataType;
        @SerializedName("name")
        @Expose
        private String name;
        @SerializedName("seasonType")
        @Expose
        private Integer seasonType;

        public SectionInfo() {
        }

        public String getCode() {
            return code;
        }

        public String getDataSubType() {
            return dataSubType;
        }

        public String getDataType() {
            return dataType;
        }

        public String getName() {
            return name;
        }

        public Integer getSeasonType() {
            return seasonType;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.code);
            dest.writeString(this.dataSubType);
            dest.writeString(this.dataType);
            dest.writeString(this.name);
            // writeValue keeps a null seasonType. writeInt would unbox it and throw
            // NullPointerException when the key was missing from the JSON.
            dest.writeValue(this.seasonType);
        }

        /**
         * Reads the fields in the order writeToParcel writes them.
         */
        protected SectionInfo(Parcel in) {
            this.code = in.readString();
            this.dataSubType = in.readString();
            this.dataType = in.readString();
            this.name = in.readString();
            this.seasonType = (Integer) in.readValue(Integer.class.getClassLoader());
        }

        public static final Parcelable.Creator<SectionInfo> CREATOR = new Parcelable.Creator<SectionInfo>() {
            @Override
            public SectionInfo createFromParcel(Parcel source) {
                return new SectionInfo(source);
            }

            @Override
            public SectionInfo[] newArray(int size) {
                return new SectionInfo[size];
            }
        };
    }

    /**
     * Holds the view-all flag and the path string that goes with it.
     */
    public static class SectionControls implements Parcelable {

        @SerializedName("showViewAll")
        @Expose
        private Boolean showViewAll;
        @SerializedName("viewAllTargetPath")
        @Expose
        private String viewAllTargetPath;

        public SectionControls() {
        }

        public Boolean getShowViewAll() {
            return showViewAll;
        }

        public String getViewAllTargetPath() {
            return viewAllTargetPath;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The boolean goes through writeValue, so it keeps three states, true, false or null,
            // across the Parcel.
            dest.writeValue(this.showViewAll);
            dest.writeString(this.viewAllTargetPath);
        }

        /**
         * Reads the fields in the order writeToParcel writes them.
         */
        protected SectionControls(Parcel in) {
            this.showViewAll = (Boolean) in.readValue(Boolean.class.getClassLoader());
            this.viewAllTargetPath = in.readString();
        }

        public static final Parcelable.Creator<SectionControls> CREATOR = new Parcelable.Creator<SectionControls>() {
            @Override
            public SectionControls createFromParcel(Parcel source) {
                return new SectionControls(source);
            }

            @Override
            public SectionControls[] newArray(int size) {
                return new SectionControls[size];
            }
        };
    }
}
