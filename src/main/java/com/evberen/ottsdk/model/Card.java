/*
 * Models a content card that Gson parses from JSON and Android can carry in a Parcel. Card nests
 * three Parcelable parts: PosterDisplay (texts, an image and a list of Marker), Metadata (seven
 * MetadataValue entries) and Target; cardType and template are plain strings. Each Parcelable
 * writes its fields in a fixed order, and its protected Parcel constructor reads them back in that
 * same order, so adding or reordering a field must change both together. adObject is left out of
 * both the JSON and the parcel, so a card rebuilt from a parcel has null there.
 */
package com.evberen.ottsdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One item of a section, a search result or a list: what to show (display, metadata) and where it
 * leads (target).
 */
public class Card implements Parcelable {

    /**
     * Set by the app, not sent by the server, so it is neither serialized nor parcelled.
     */
    private transient Object adObject;
    /**
     * Parcelled with writeString, so a null cardType survives the round trip as null.
     */
    @SerializedName("cardType")
    @Expose
    private String cardType;
    @SerializedName("display")
    @Expose
    private PosterDisplay display;
    @SerializedName("metadata")
    @Expose
    private Metadata metadata;
    /**
     * Card only writes this with writeParcelable and reads it back with Target's class loader;
     * Target's own writeToParcel decides what of it is carried.
     */
    @SerializedName("target")
    @Expose
    private Target target;
    @SerializedName("template")
    @Expose
    private String template;

    /**
     * No-argument constructor, which Gson can use to create the instance before setting fields by
     * reflection.
     */
    public Card() {
    }

    /**
     * Returns whatever setAdObject last stored, or null, since neither JSON nor the parcel ever
     * fills it.
     */
    public Object getAdObject() {
        return adObject;
    }

    public String getCardType() {
        return cardType;
    }

    public PosterDisplay getDisplay() {
        return display;
    }

    public Metadata getMetadata() {
        return metadata;
    }

    public Target getTarget() {
        return target;
    }

    public String getTemplate() {
        return template;
    }

    /**
     * Only this in-memory instance holds the object; it is lost when the card is parcelled and
     * re-created through CREATOR.
     */
    public void setAdObject(Object adObject) {
        this.adObject = adObject;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    /**
     * Setters replace a part wholesale. After setDisplay(null), writeParcelable writes a null
     * marker, so the parcelled copy's getDisplay() returns null.
     */
    public void setDisplay(PosterDisplay display) {
        this.display = display;
    }

    public void setMetadata(Metadata metadata) {
        this.metadata = metadata;
    }

    public void setTarget(Target target) {
        this.target = target;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    @Override
    public int describeContents() {
        // Returns 0 because nothing written here carries a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes cardType, display, metadata, target and template in that order, and Card(Parcel)
        // reads them in exactly this order. Any change must be mirrored there; otherwise fields
        // shift, e.g. a string is read where a Parcelable was written.
        dest.writeString(this.cardType);
        // writeParcelable records the class name before the data, so a null part is written as a
        // null marker and read back as null.
        dest.writeParcelable(this.display, flags);
        dest.writeParcelable(this.metadata, flags);
        dest.writeParcelable(this.target, flags);
        dest.writeString(this.template);
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected Card(Parcel in) {
        this.cardType = in.readString();
        // The class loader lets readParcelable find PosterDisplay's CREATOR from the class name
        // that writeParcelable stored.
        this.display = in.readParcelable(PosterDisplay.class.getClassLoader());
        this.metadata = in.readParcelable(Metadata.class.getClassLoader());
        this.target = in.readParcelable(Target.class.getClassLoader());
        this.template = in.readString();
    }

    /**
     * Android looks this static CREATOR field up by name to rebuild cards from a parcel, so it
     * must stay public static final.
     */
    public static final Parcelable.Creator<Card> CREATOR = new Parcelable.Creator<Card>() {
        @Override
        public Card createFromParcel(Parcel source) {
            return new Card(source);
        }

        @Override
        public Card[] newArray(int size) {
            // Returns an array of nulls of the given size for the framework to fill.
            return new Card[size];
        }
    };

    /**
     * The display part of a card: image, layout, parent icon and name, title, five subtitles and a
     * list of markers, all parcelled in field order.
     */
    public static class PosterDisplay implements Parcelable {

        @SerializedName("imageUrl")
        @Expose
        private String imageUrl;
        @SerializedName("layout")
        @Expose
        private String layout;
        /**
         * May be null, because writeTypedList and createTypedArrayList keep null as null. A list
         * of two markers is written as the count 2, then each marker's four strings.
         */
        @SerializedName("markers")
        @Expose
        private List<Marker> markers;
        @SerializedName("parentIcon")
        @Expose
        private String parentIcon;
        @SerializedName("parentName")
        @Expose
        private String parentName;
        @SerializedName("subtitle1")
        @Expose
        private String subtitle1;
        @SerializedName("subtitle2")
        @Expose
        private String subtitle2;
        @SerializedName("subtitle3")
        @Expose
        private String subtitle3;
        @SerializedName("subtitle4")
        @Expose
        private String subtitle4;
        @SerializedName("subtitle5")
        @Expose
        private String subtitle5;
        @SerializedName("title")
        @Expose
        private String title;

        /**
         * No-argument constructor for Gson, separate from the Parcel constructor below.
         */
        public PosterDisplay() {
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getLayout() {
            return layout;
        }

        /**
         * Returns the stored list itself, so changes a caller makes to it alter this display.
         */
        public List<Marker> getMarkers() {
            return markers;
        }

        public String getParentIcon() {
            return parentIcon;
        }

        public String getParentName() {
            return parentName;
        }

        public String getSubtitle1() {
            return subtitle1;
        }

        public String getSubtitle2() {
            return subtitle2;
        }

        public String getSubtitle3() {
            return subtitle3;
        }

        public String getSubtitle4() {
            return subtitle4;
        }

        public String getSubtitle5() {
            return subtitle5;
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
            dest.writeString(this.imageUrl);
            dest.writeString(this.layout);
            // writeTypedList writes the size, then each Marker through its own writeToParcel;
            // createTypedArrayList below undoes this with Marker.CREATOR.
            dest.writeTypedList(this.markers);
            dest.writeString(this.parentIcon);
            dest.writeString(this.parentName);
            dest.writeString(this.subtitle1);
            dest.writeString(this.subtitle2);
            dest.writeString(this.subtitle3);
            dest.writeString(this.subtitle4);
            dest.writeString(this.subtitle5);
            dest.writeString(this.title);
        }

        /**
         * Reads the fields in the order writeToParcel writes them.
         */
        protected PosterDisplay(Parcel in) {
            this.imageUrl = in.readString();
            this.layout = in.readString();
            // Must use Marker.CREATOR to match writeTypedList above; any other creator would
            // misread the four marker strings.
            this.markers = in.createTypedArrayList(Marker.CREATOR);
            this.parentIcon = in.readString();
            this.parentName = in.readString();
            this.subtitle1 = in.readString();
            this.subtitle2 = in.readString();
            this.subtitle3 = in.readString();
            this.subtitle4 = in.readString();
            this.subtitle5 = in.readString();
            this.title = in.readString();
        }

        /**
         * Rebuilds a PosterDisplay through the Parcel constructor; Card's readParcelable reaches
         * it by the class name that was written.
         */
        public static final Parcelable.Creator<PosterDisplay> CREATOR = new Parcelable.Creator<PosterDisplay>() {
            @Override
            public PosterDisplay createFromParcel(Parcel source) {
                return new PosterDisplay(source);
            }

            @Override
            public PosterDisplay[] newArray(int size) {
                return new PosterDisplay[size];
            }
        };

        /**
         * A marker on a poster: type, value, text colour and background colour, all kept as
         * strings and parcelled as four strings.
         */
        public static class Marker implements Parcelable {

            @SerializedName("bgColor")
            @Expose
            private String bgColor;
            @SerializedName("markerType")
            @Expose
            private String markerType;
            @SerializedName("textColor")
            @Expose
            private String textColor;
            @SerializedName("value")
            @Expose
            private String value;

            public Marker() {
            }

            public String getBgColor() {
                return bgColor;
            }

            public String getMarkerType() {
                return markerType;
            }

            public String getTextColor() {
                return textColor;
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
                // Writes bgColor, markerType, textColor and value in this order, and
                // Marker(Parcel) reads them in the same order.
                dest.writeString(this.bgColor);
                dest.writeString(this.markerType);
                dest.writeString(this.textColor);
                dest.writeString(this.value);
            }

            /**
             * Reads the fields in the order writeToParcel writes them.
             */
            protected Marker(Parcel in) {
                this.bgColor = in.readString();
                this.markerType = in.readString();
                this.textColor = in.readString();
                this.value = in.readString();
            }

            public static final Parcelable.Creator<Marker> CREATOR = new Parcelable.Creator<Marker>() {
                @Override
                public Marker createFromParcel(Parcel source) {
                    return new Marker(source);
                }

                @Override
                public Marker[] newArray(int size) {
                    return new Marker[size];
                }
            };
        }
    }

    /**
     * Seven metadata entries, each wrapped in a MetadataValue rather than a bare string, to match
     * JSON where each entry is an object holding a value key.
     */
    public static class Metadata implements Parcelable {

        @SerializedName("contentCount")
        @Expose
        private MetadataValue contentCount;
        @SerializedName("contentType")
        @Expose
        private MetadataValue contentType;
        @SerializedName("partnerName")
        @Expose
        private MetadataValue partnerName;
        @SerializedName("payType")
        @Expose
        private MetadataValue payType;
        @SerializedName("showDrawer")
        @Expose
        private MetadataValue showDrawer;
        @SerializedName("title")
        @Expose
        private MetadataValue title;
        @SerializedName("unifyProgramId")
        @Expose
        private MetadataValue unifyProgramId;

        public Metadata() {
        }

        public MetadataValue getContentCount() {
            return contentCount;
        }

        public MetadataValue getContentType() {
            return contentType;
        }

        public MetadataValue getPartnerName() {
            return partnerName;
        }

        public MetadataValue getPayType() {
            return payType;
        }

        public MetadataValue getShowDrawer() {
            return showDrawer;
        }

        public MetadataValue getTitle() {
            return title;
        }

        public MetadataValue getUnifyProgramId() {
            return unifyProgramId;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Each entry goes through writeParcelable, so null entries survive, and the
            // constructor reads all seven in the same order.
            dest.writeParcelable(this.contentCount, flags);
            dest.writeParcelable(this.contentType, flags);
            dest.writeParcelable(this.partnerName, flags);
            dest.writeParcelable(this.payType, flags);
            dest.writeParcelable(this.showDrawer, flags);
            dest.writeParcelable(this.title, flags);
            dest.writeParcelable(this.unifyProgramId, flags);
        }

        /**
         * Reads the fields in the order writeToParcel writes them.
         */
        protected Metadata(Parcel in) {
            // All seven reads use MetadataValue's class loader, since every field has that type.
            this.contentCount = in.readParcelable(MetadataValue.class.getClassLoader());
            this.contentType = in.readParcelable(MetadataValue.class.getClassLoader());
            this.partnerName = in.readParcelable(MetadataValue.class.getClassLoader());
            this.payType = in.readParcelable(MetadataValue.class.getClassLoader());
            this.showDrawer = in.readParcelable(MetadataValue.class.getClassLoader());
            this.title = in.readParcelable(MetadataValue.class.getClassLoader());
            this.unifyProgramId = in.readParcelable(MetadataValue.class.getClassLoader());
        }

        public static final Parcelable.Creator<Metadata> CREATOR = new Parcelable.Creator<Metadata>() {
            @Override
            public Metadata createFromParcel(Parcel source) {
                return new Metadata(source);
            }

            @Override
            public Metadata[] newArray(int size) {
                return new Metadata[size];
            }
        };

        /**
         * One metadata entry; the server sends each entry as an object holding its value.
         */
        public static class MetadataValue implements Parcelable {

            /**
             * The only field: an entry like {"value":"Movie"} makes getValue() return "Movie", and
             * an entry without value returns null.
             */
            @SerializedName("value")
            @Expose
            private String value;

            public MetadataValue() {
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
                // Writes just the one string, which MetadataValue(Parcel) reads back.
                dest.writeString(this.value);
            }

            /**
             * Reads the fields in the order writeToParcel writes them.
             */
            protected MetadataValue(Parcel in) {
                this.value = in.readString();
            }

            /**
             * Lets each readParcelable call in Metadata(Parcel) rebuild a MetadataValue from its
             * single string.
             */
            public static final Parcelable.Creator<MetadataValue> CREATOR = new Parcelable.Creator<MetadataValue>() {
                @Override
                public MetadataValue createFromParcel(Parcel source) {
                    return new MetadataValue(source);
                }

                @Override
                public MetadataValue[] newArray(int size) {
                    return new MetadataValue[size];
                }
            };
        }
    }
}
