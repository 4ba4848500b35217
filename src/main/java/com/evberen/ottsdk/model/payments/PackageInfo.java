/*
 * Models a subscription offer: one Master record for the package group and a list of Package
 * plans, each with optional free-trial data and a free-form features object. The whole tree is
 * read from JSON and can be written to a Parcel. Each class writes its fields, and its matching
 * Parcel constructor reads them back in the same order. Nested objects are written with
 * writeParcelable or writeTypedList, so each level hands off to the writeToParcel of the level
 * below and is rebuilt through its CREATOR or class loader. Reading one field out of order shifts
 * every later read and corrupts the result or fails.
 */
package com.evberen.ottsdk.model.payments;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model that is also passed in Bundles as a Parcelable. writeToParcel and the Parcel
 * constructor must keep the same field order.
 */
public class PackageInfo implements Parcelable {

    @SerializedName("master")
    @Expose
    private Master master;
    @SerializedName("packages")
    @Expose
    private List<Package> packages;

    /**
     * An empty public constructor used when the object is built from JSON. The Parcel path uses
     * the protected constructor instead.
     */
    public PackageInfo() {
    }

    public Master getMaster() {
        return master;
    }

    public List<Package> getPackages() {
        return packages;
    }

    /**
     * Returns 0 because no field holds a file descriptor. The nested classes return 0 for the same
     * reason.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records the class name before the data. A null master is therefore
        // written as a null name, and readParcelable reads it back as null.
        dest.writeParcelable(this.master, flags);
        // Written after master, which is why the constructor reads it second. A null list comes
        // back as null.
        dest.writeTypedList(this.packages);
    }

    protected PackageInfo(Parcel in) {
        // Master's class loader is passed so readParcelable can resolve the class named in the
        // parcel and find its CREATOR.
        this.master = in.readParcelable(Master.class.getClassLoader());
        this.packages = in.createTypedArrayList(Package.CREATOR);
    }

    /**
     * The static CREATOR that Parcel uses to rebuild PackageInfo, including when it is a field of
     * PackagesV2. newArray only allocates an empty array.
     */
    public static final Parcelable.Creator<PackageInfo> CREATOR = new Parcelable.Creator<PackageInfo>() {
        @Override
        public PackageInfo createFromParcel(Parcel source) {
            return new PackageInfo(source);
        }

        @Override
        public PackageInfo[] newArray(int size) {
            return new PackageInfo[size];
        }
    };

    /**
     * Identifies the package group by a numeric id, a code, a name, a description, a package type
     * and a nested Attributes object that holds a tag.
     */
    public static class Master implements Parcelable {

        @SerializedName("id")
        @Expose
        private Integer id;
        @SerializedName("code")
        @Expose
        private String code;
        @SerializedName("name")
        @Expose
        private String name;
        @SerializedName("description")
        @Expose
        private String description;
        @SerializedName("packageType")
        @Expose
        private String packageType;
        @SerializedName("attributes")
        @Expose
        private Attributes attributes;

        public Master() {
        }

        public Attributes getAttributes() {
            return attributes;
        }

        public String getCode() {
            return code;
        }

        public String getDescription() {
            return description;
        }

        public Integer getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getPackageType() {
            return packageType;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // writeValue is used for the boxed Integer because it writes a type tag and accepts
            // null. writeInt would throw when unboxing a null id.
            dest.writeValue(this.id);
            dest.writeString(this.code);
            dest.writeString(this.name);
            dest.writeString(this.description);
            dest.writeString(this.packageType);
            dest.writeParcelable(this.attributes, flags);
        }

        protected Master(Parcel in) {
            // readValue returns Object, so the cast restores the Integer. A value written as null
            // reads back as null.
            this.id = (Integer) in.readValue(Integer.class.getClassLoader());
            this.code = in.readString();
            this.name = in.readString();
            this.description = in.readString();
            this.packageType = in.readString();
            this.attributes = in.readParcelable(Attributes.class.getClassLoader());
        }

        public static final Parcelable.Creator<Master> CREATOR = new Parcelable.Creator<Master>() {
            @Override
            public Master createFromParcel(Parcel source) {
                return new Master(source);
            }

            @Override
            public Master[] newArray(int size) {
                return new Master[size];
            }
        };

        /**
         * Holds one tag string, and its parcel form is that single string.
         */
        public static class Attributes implements Parcelable {

            @SerializedName("tag")
            @Expose
            private String tag;

            public Attributes() {
            }

            public String getTag() {
                return tag;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(this.tag);
            }

            protected Attributes(Parcel in) {
                this.tag = in.readString();
            }

            public static final Parcelable.Creator<Attributes> CREATOR = new Parcelable.Creator<Attributes>() {
                @Override
                public Attributes createFromParcel(Parcel source) {
                    return new Attributes(source);
                }

                @Override
                public Attributes[] newArray(int size) {
                    return new Attributes[size];
                }
            };
        }
    }

    /**
     * One purchasable plan, carrying a packageMasterId, a price and currency, a duration code,
     * isSubscribed and selectable flags, optional FreeTrial data and a features object.
     */
    public static class Package implements Parcelable {

        @SerializedName("id")
        @Expose
        private Integer id;
        @SerializedName("packageMasterId")
        @Expose
        private Integer packageMasterId;
        @SerializedName("name")
        @Expose
        private String name;
        @SerializedName("currency")
        @Expose
        private String currency;
        @SerializedName("salePrice")
        @Expose
        private Double salePrice;
        @SerializedName("durationCode")
        @Expose
        private String durationCode;
        @SerializedName("isSubscribed")
        @Expose
        private Boolean isSubscribed;
        @SerializedName("selectable")
        @Expose
        private Boolean selectable;
        @SerializedName("freeTrial")
        @Expose
        private FreeTrial freeTrial;
        /**
         * Kept as a raw JsonObject, so any set of keys in the response is stored without a fixed
         * schema. JsonObject is not Parcelable, so it is parcelled as text.
         */
        @SerializedName("features")
        @Expose
        private JsonObject features;

        public Package() {
        }

        public String getCurrency() {
            return currency;
        }

        public String getDurationCode() {
            return durationCode;
        }

        public JsonObject getFeatures() {
            return features;
        }

        public FreeTrial getFreeTrial() {
            return freeTrial;
        }

        public Integer getId() {
            return id;
        }

        public Boolean getIsSubscribed() {
            return isSubscribed;
        }

        public String getName() {
            return name;
        }

        public Integer getPackageMasterId() {
            return packageMasterId;
        }

        public Double getSalePrice() {
            return salePrice;
        }

        public Boolean getSelectable() {
            return selectable;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Every boxed value (id, packageMasterId, salePrice, isSubscribed, selectable) goes
            // through writeValue so that null is preserved. The constructor reads each of them
            // back with readValue and a cast at the same position.
            dest.writeValue(this.id);
            dest.writeValue(this.packageMasterId);
            dest.writeString(this.name);
            dest.writeString(this.currency);
            dest.writeValue(this.salePrice);
            dest.writeString(this.durationCode);
            dest.writeValue(this.isSubscribed);
            dest.writeValue(this.selectable);
            // Written before features, so the constructor reads the FreeTrial before the features
            // string and the positions stay aligned.
            dest.writeParcelable(this.freeTrial, flags);
            // The object is turned into its JSON text, so {"hd":"yes"} is written as that string.
            // Null is written as a null string, so an absent features object survives the round
            // trip.
            dest.writeString(this.features == null ? null : this.features.toString());
        }

        protected Package(Parcel in) {
            this.id = (Integer) in.readValue(Integer.class.getClassLoader());
            this.packageMasterId = (Integer) in.readValue(Integer.class.getClassLoader());
            this.name = in.readString();
            this.currency = in.readString();
            this.salePrice = (Double) in.readValue(Double.class.getClassLoader());
            this.durationCode = in.readString();
            this.isSubscribed = (Boolean) in.readValue(Boolean.class.getClassLoader());
            this.selectable = (Boolean) in.readValue(Boolean.class.getClassLoader());
            // FreeTrial's class loader lets readParcelable find FreeTrial.CREATOR for the nested
            // object.
            this.freeTrial = in.readParcelable(FreeTrial.class.getClassLoader());
            String featuresJson = in.readString();
            // A null string means features was null when written. Otherwise the text is parsed
            // back into a JsonObject, so {"hd":"yes"} yields an object with the key hd.
            // getAsJsonObject throws IllegalStateException if the text is not a JSON object, which
            // writeToParcel never produces from a JsonObject.
            this.features = featuresJson == null ? null : JsonParser.parseString(featuresJson).getAsJsonObject();
        }

        public static final Parcelable.Creator<Package> CREATOR = new Parcelable.Creator<Package>() {
            @Override
            public Package createFromParcel(Parcel source) {
                return new Package(source);
            }

            @Override
            public Package[] newArray(int size) {
                return new Package[size];
            }
        };

        /**
         * Optional trial terms for a Package: a duration quantity with its display text, and an
         * expiry value.
         */
        public static class FreeTrial implements Parcelable {

            @SerializedName("durationQuantity")
            @Expose
            private Integer durationQuantity;
            @SerializedName("durationText")
            @Expose
            private String durationText;
            @SerializedName("expiryDate")
            @Expose
            private Long expiryDate;

            public FreeTrial() {
            }

            public Integer getDurationQuantity() {
                return durationQuantity;
            }

            public String getDurationText() {
                return durationText;
            }

            public Long getExpiryDate() {
                return expiryDate;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeValue(this.durationQuantity);
                dest.writeString(this.durationText);
                // A boxed Long, written with writeValue so a missing value stays null.
                dest.writeValue(this.expiryDate);
            }

            protected FreeTrial(Parcel in) {
                this.durationQuantity = (Integer) in.readValue(Integer.class.getClassLoader());
                this.durationText = in.readString();
                // readValue returns a Long for a value written from a Long, so the cast holds, and
                // null reads back as null.
                this.expiryDate = (Long) in.readValue(Long.class.getClassLoader());
            }

            public static final Parcelable.Creator<FreeTrial> CREATOR = new Parcelable.Creator<FreeTrial>() {
                @Override
                public FreeTrial createFromParcel(Parcel source) {
                    return new FreeTrial(source);
                }

                @Override
                public FreeTrial[] newArray(int size) {
                    return new FreeTrial[size];
                }
            };
        }
    }
}
