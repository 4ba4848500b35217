/*
 * Describes one package the user holds: its id, name and type, the sale amount and gateway, the
 * order id, purchase and expiry values, a set of flags, and three nested objects (Features,
 * CusomAttributes, AdditionalInfo). Gson fills every field from its key. writeToParcel and the
 * Parcel constructor move all twenty fields across a Parcel, boxed values through writeValue and
 * readValue, strings through writeString and readString, and nested objects through
 * writeParcelable and readParcelable. ActivePackagesResponse.CREATOR and the two nested CREATORs
 * rebuild the tree.
 */
package com.evberen.ottsdk.model.payments;

import android.os.Parcel;
import android.os.Parcelable;

import com.evberen.ottsdk.model.payments.packagefeature.Features;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model that is also passed in Bundles as a Parcelable. writeToParcel and the Parcel
 * constructor must keep the same field order.
 */
public class ActivePackagesResponse implements Parcelable {

    /**
     * A boxed Integer, so a missing id stays null instead of 0.
     */
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("packageType")
    @Expose
    private String packageType;
    /**
     * The amount carries no currency. The symbol is in cusomAttributes, and both it and its holder
     * may be null.
     */
    @SerializedName("saleAmount")
    @Expose
    private Double saleAmount;
    @SerializedName("code")
    @Expose
    private String code;
    @SerializedName("gateway")
    @Expose
    private String gateway;
    @SerializedName("gatewayName")
    @Expose
    private String gatewayName;
    @SerializedName("orderId")
    @Expose
    private String orderId;
    /**
     * Kept as boxed Long values exactly as sent. No unit or time zone is applied in this class.
     */
    @SerializedName("purchaseDate")
    @Expose
    private Long purchaseDate;
    @SerializedName("expiryDate")
    @Expose
    private Long expiryDate;
    /**
     * Gson fills this only from the key "freeTrail", spelled exactly as shown.
     */
    @SerializedName("freeTrail")
    @Expose
    private Boolean freeTrail;
    @SerializedName("isRecurring")
    @Expose
    private Boolean isRecurring;
    @SerializedName("isUnSubscribed")
    @Expose
    private Boolean isUnSubscribed;
    @SerializedName("showResubscribe")
    @Expose
    private Boolean showResubscribe;
    @SerializedName("addonPackageAPI")
    @Expose
    private Boolean addonPackageAPI;
    @SerializedName("dependentPackage")
    @Expose
    private Boolean dependentPackage;
    /**
     * writeParcelable accepts only a Parcelable, so Features must implement Parcelable for the
     * write at the end of writeToParcel to compile.
     */
    @SerializedName("features")
    @Expose
    private Features features;
    /**
     * Filled only from the JSON key "cusomAttributes", spelled exactly as shown.
     */
    @SerializedName("cusomAttributes")
    @Expose
    private CusomAttributes cusomAttributes;
    @SerializedName("additionalInfo")
    @Expose
    private AdditionalInfo additionalInfo;

    /**
     * Needed because declaring the Parcel constructor removes the implicit no-argument
     * constructor.
     */
    public ActivePackagesResponse() {
    }

    /**
     * Getters return the stored objects as they are. A Boolean getter such as getIsRecurring
     * returns null when the key was missing, so unboxing it in a condition throws
     * NullPointerException.
     */
    public AdditionalInfo getAdditionalInfo() {
        return additionalInfo;
    }

    public Boolean getAddonPackageAPI() {
        return addonPackageAPI;
    }

    public String getCode() {
        return code;
    }

    public CusomAttributes getCusomAttributes() {
        return cusomAttributes;
    }

    public Boolean getDependentPackage() {
        return dependentPackage;
    }

    public Long getExpiryDate() {
        return expiryDate;
    }

    public Features getFeatures() {
        return features;
    }

    public Boolean getFreeTrail() {
        return freeTrail;
    }

    public String getGateway() {
        return gateway;
    }

    public String getGatewayName() {
        return gatewayName;
    }

    public Integer getId() {
        return id;
    }

    public Boolean getIsRecurring() {
        return isRecurring;
    }

    public Boolean getIsUnSubscribed() {
        return isUnSubscribed;
    }

    public String getMessage() {
        return message;
    }

    public String getName() {
        return name;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPackageType() {
        return packageType;
    }

    public Long getPurchaseDate() {
        return purchaseDate;
    }

    public Double getSaleAmount() {
        return saleAmount;
    }

    public Boolean getShowResubscribe() {
        return showResubscribe;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue writes a type tag and then the value, so a null id is stored as a null tag.
        // writeInt would unbox it and throw.
        dest.writeValue(this.id);
        // writeString accepts null and writes a length of -1, which readString turns back into
        // null.
        dest.writeString(this.name);
        dest.writeString(this.message);
        dest.writeString(this.packageType);
        dest.writeValue(this.saleAmount);
        dest.writeString(this.code);
        dest.writeString(this.gateway);
        dest.writeString(this.gatewayName);
        dest.writeString(this.orderId);
        dest.writeValue(this.purchaseDate);
        dest.writeValue(this.expiryDate);
        dest.writeValue(this.freeTrail);
        dest.writeValue(this.isRecurring);
        dest.writeValue(this.isUnSubscribed);
        dest.writeValue(this.showResubscribe);
        dest.writeValue(this.addonPackageAPI);
        dest.writeValue(this.dependentPackage);
        // The three nested objects are written last, each with its class name or a null marker. A
        // package without features, attributes or extra info therefore reads back with those
        // fields null.
        dest.writeParcelable(this.features, flags);
        dest.writeParcelable(this.cusomAttributes, flags);
        dest.writeParcelable(this.additionalInfo, flags);
    }

    protected ActivePackagesResponse(Parcel in) {
        // Each read must match the write at the same position. For example, swapping the name and
        // message reads would silently exchange the two strings. Swapping a readValue with a
        // readString would misread the tag bytes and corrupt every later field.
        this.id = (Integer) in.readValue(Integer.class.getClassLoader());
        this.name = in.readString();
        this.message = in.readString();
        this.packageType = in.readString();
        this.saleAmount = (Double) in.readValue(Double.class.getClassLoader());
        this.code = in.readString();
        this.gateway = in.readString();
        this.gatewayName = in.readString();
        this.orderId = in.readString();
        this.purchaseDate = (Long) in.readValue(Long.class.getClassLoader());
        this.expiryDate = (Long) in.readValue(Long.class.getClassLoader());
        this.freeTrail = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.isRecurring = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.isUnSubscribed = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.showResubscribe = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.addonPackageAPI = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.dependentPackage = (Boolean) in.readValue(Boolean.class.getClassLoader());
        // Each class loader resolves the class name written by writeParcelable for that nested
        // object.
        this.features = in.readParcelable(Features.class.getClassLoader());
        this.cusomAttributes = in.readParcelable(CusomAttributes.class.getClassLoader());
        this.additionalInfo = in.readParcelable(AdditionalInfo.class.getClassLoader());
    }

    /**
     * Android looks up this field by its exact name when it reads an ActivePackagesResponse from a
     * Parcel or Bundle.
     */
    public static final Parcelable.Creator<ActivePackagesResponse> CREATOR = new Parcelable.Creator<ActivePackagesResponse>() {
        @Override
        public ActivePackagesResponse createFromParcel(Parcel source) {
            return new ActivePackagesResponse(source);
        }

        @Override
        public ActivePackagesResponse[] newArray(int size) {
            return new ActivePackagesResponse[size];
        }
    };

    /**
     * Holds only the currency symbol. It is its own Parcelable so writeParcelable can nest it
     * inside the package.
     */
    public static class CusomAttributes implements Parcelable {

        @SerializedName("currencySymbol")
        @Expose
        private String currencySymbol;

        public CusomAttributes() {
        }

        public String getCurrencySymbol() {
            return currencySymbol;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // One nullable string written with writeString, which stores null as length -1.
            dest.writeString(this.currencySymbol);
        }

        protected CusomAttributes(Parcel in) {
            this.currencySymbol = in.readString();
        }

        public static final Parcelable.Creator<CusomAttributes> CREATOR = new Parcelable.Creator<CusomAttributes>() {
            @Override
            public CusomAttributes createFromParcel(Parcel source) {
                return new CusomAttributes(source);
            }

            @Override
            public CusomAttributes[] newArray(int size) {
                return new CusomAttributes[size];
            }
        };
    }

    /**
     * Holds only the special offer message string, nested through writeParcelable like
     * CusomAttributes.
     */
    public static class AdditionalInfo implements Parcelable {

        @SerializedName("specialOfferMessage")
        @Expose
        private String specialOfferMessage;

        public AdditionalInfo() {
        }

        public String getSpecialOfferMessage() {
            return specialOfferMessage;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // One nullable string. The constructor below reads it back with readString.
            dest.writeString(this.specialOfferMessage);
        }

        protected AdditionalInfo(Parcel in) {
            this.specialOfferMessage = in.readString();
        }

        public static final Parcelable.Creator<AdditionalInfo> CREATOR = new Parcelable.Creator<AdditionalInfo>() {
            @Override
            public AdditionalInfo createFromParcel(Parcel source) {
                return new AdditionalInfo(source);
            }

            @Override
            public AdditionalInfo[] newArray(int size) {
                return new AdditionalInfo[size];
            }
        };
    }
}
