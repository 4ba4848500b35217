/*
 * A Gson-mapped banner record (text, image, deep-link and network fields plus nested stream
 * settings) that can also be passed between Android components as a Parcelable. Each field's
 * @SerializedName gives the JSON key Gson reads and writes. writeToParcel writes the fields in one
 * fixed order. Both the Parcel constructor (called by CREATOR) and readFromParcel read them back
 * in that same order. The nested Params and Metadata types are parceled through
 * writeParcelable/readParcelable, so each one carries its own CREATOR and write/read pair.
 */
package com.evberen.ottsdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Banner implements Parcelable {

    @SerializedName("subtitle")
    @Expose
    private String subtitle;
    @SerializedName("networkId")
    @Expose
    private Integer networkId;
    /**
     * Boxed rather than primitive, so a missing JSON key or a null parceled value stays null
     * instead of becoming false; the getInternal/getIsInternal and setInternal/setIsInternal pairs
     * all read and write this one field.
     */
    @SerializedName("isInternal")
    @Expose
    private Boolean isInternal;
    @SerializedName("params")
    @Expose
    private Params params;
    @SerializedName("deeplinkUrl")
    @Expose
    private String deeplinkUrl;
    @SerializedName("buttonText")
    @Expose
    private String buttonText;
    @SerializedName("code")
    @Expose
    private String code;
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("metadata")
    @Expose
    private Metadata metadata;
    @SerializedName("template")
    @Expose
    private String template;
    @SerializedName("target")
    @Expose
    private Target target;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("imageUrl")
    @Expose
    private String imageUrl;
    @SerializedName("networkIcon")
    @Expose
    private String networkIcon;
    /**
     * Kept as text, not a Boolean, so callers compare its string value rather than testing a flag.
     */
    @SerializedName("isDeeplinking")
    @Expose
    private String isDeeplinking;
    @SerializedName("description")
    @Expose
    private String description;

    /**
     * No-arg constructor for code that builds a Banner and fills it through the setters; the other
     * constructor only takes a Parcel.
     */
    public Banner(){}

    public String getButtonText() {
        return buttonText;
    }

    public String getCode() {
        return code;
    }

    public String getDeeplinkUrl() {
        return deeplinkUrl;
    }

    public String getDescription() {
        return description;
    }

    public Integer getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Returns the same field as getIsInternal, so the two can never disagree.
     */
    public Boolean getInternal() {
        return isInternal;
    }

    public String getIsDeeplinking() {
        return isDeeplinking;
    }

    public Boolean getIsInternal() {
        return isInternal;
    }

    public Metadata getMetadata() {
        return metadata;
    }

    public String getNetworkIcon() {
        return networkIcon;
    }

    public Integer getNetworkId() {
        return networkId;
    }

    public Params getParams() {
        return params;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public Target getTarget() {
        return target;
    }

    public String getTemplate() {
        return template;
    }

    public String getTitle() {
        return title;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDeeplinkUrl(String deeplinkUrl) {
        this.deeplinkUrl = deeplinkUrl;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * Writes the same field as setIsInternal; whichever is called last wins.
     */
    public void setInternal(Boolean internal) {
        isInternal = internal;
    }

    public void setIsDeeplinking(String isDeeplinking) {
        this.isDeeplinking = isDeeplinking;
    }

    public void setIsInternal(Boolean internal) {
        isInternal = internal;
    }

    public void setMetadata(Metadata metadata) {
        this.metadata = metadata;
    }

    public void setNetworkIcon(String networkIcon) {
        this.networkIcon = networkIcon;
    }

    public void setNetworkId(Integer networkId) {
        this.networkId = networkId;
    }

    public void setParams(Params params) {
        this.params = params;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTarget(Target target) {
        this.target = target;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here is a contract with Banner(Parcel) and readFromParcel; adding, removing
     * or reordering a field in one place without the other two shifts every later read onto the
     * wrong value. Boxed numbers and booleans go through writeValue, which records a type tag so
     * null round-trips. Nested objects go through writeParcelable, which also records null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.subtitle);
        dest.writeValue(this.networkId);
        dest.writeValue(this.isInternal);
        dest.writeParcelable(this.params, flags);
        dest.writeString(this.deeplinkUrl);
        dest.writeString(this.buttonText);
        dest.writeString(this.code);
        dest.writeValue(this.id);
        dest.writeParcelable(this.metadata, flags);
        dest.writeString(this.template);
        dest.writeParcelable(this.target, flags);
        dest.writeString(this.title);
        dest.writeString(this.imageUrl);
        dest.writeString(this.networkIcon);
        dest.writeString(this.isDeeplinking);
        dest.writeString(this.description);
    }

    /**
     * Refills an existing instance in place and must mirror the write order exactly, like the
     * Parcel constructor below.
     */
    public void readFromParcel(Parcel source) {
        this.subtitle = source.readString();
        // readValue returns Object, so the cast restores the boxed type; the class loader lets the
        // parcel resolve the recorded type.
        this.networkId = (Integer) source.readValue(Integer.class.getClassLoader());
        this.isInternal = (Boolean) source.readValue(Boolean.class.getClassLoader());
        // readParcelable uses the class loader to find Params.CREATOR; a null written by
        // writeParcelable comes back as null.
        this.params = source.readParcelable(Params.class.getClassLoader());
        this.deeplinkUrl = source.readString();
        this.buttonText = source.readString();
        this.code = source.readString();
        this.id = (Integer) source.readValue(Integer.class.getClassLoader());
        this.metadata = source.readParcelable(Metadata.class.getClassLoader());
        this.template = source.readString();
        this.target = source.readParcelable(Target.class.getClassLoader());
        this.title = source.readString();
        this.imageUrl = source.readString();
        this.networkIcon = source.readString();
        this.isDeeplinking = source.readString();
        this.description = source.readString();
    }

    /**
     * Used only by CREATOR; field-for-field the same reads as readFromParcel, in the same order.
     */
    protected Banner(Parcel in) {
        this.subtitle = in.readString();
        this.networkId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.isInternal = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.params = in.readParcelable(Params.class.getClassLoader());
        this.deeplinkUrl = in.readString();
        this.buttonText = in.readString();
        this.code = in.readString();
        this.id = (Integer) in.readValue(Integer.class.getClassLoader());
        this.metadata = in.readParcelable(Metadata.class.getClassLoader());
        this.template = in.readString();
        this.target = in.readParcelable(Target.class.getClassLoader());
        this.title = in.readString();
        this.imageUrl = in.readString();
        this.networkIcon = in.readString();
        this.isDeeplinking = in.readString();
        this.description = in.readString();
    }

    /**
     * Android locates this static field by name to rebuild Banner objects and arrays from a
     * parcel.
     */
    public static final Parcelable.Creator<Banner> CREATOR = new Parcelable.Creator<Banner>() {
        @Override
        public Banner createFromParcel(Parcel source) {
            return new Banner(source);
        }

        @Override
        public Banner[] newArray(int size) {
            return new Banner[size];
        }
    };

    /**
     * Has no fields, so Gson fills nothing into it and parceling writes no payload. Banner still
     * records whether its metadata reference was null through writeParcelable, so presence
     * survives a round trip but any content does not.
     */
    public static class Metadata implements Parcelable {

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {

        }

        /**
         * Reads nothing, matching the empty writeToParcel above.
         */
        protected Metadata(Parcel in) {

        }

        public static final Creator<Metadata> CREATOR = new Creator<Metadata>() {
            @Override
            public Metadata createFromParcel(Parcel source) {
                return new Metadata(source);
            }

            @Override
            public Metadata[] newArray(int size) {
                return new Metadata[size];
            }
        };
    }

    /**
     * Stream settings for a banner: a stream URL, a license key and a provider name, all plain
     * strings taken from the JSON "params" object.
     */
    public static class Params implements Parcelable {

        @SerializedName("streamUrl")
        @Expose
        private String streamUrl;

        @SerializedName("licenseKey")
        @Expose
        private String licenseKey;

        @SerializedName("streamProvider")
        @Expose
        private String streamProvider;

        public String getLicenseKey() {
            return licenseKey;
        }

        public String getStreamProvider() {
            return streamProvider;
        }

        public String getStreamUrl() {
            return streamUrl;
        }

        public void setLicenseKey(String licenseKey) {
            this.licenseKey = licenseKey;
        }

        public void setStreamProvider(String streamProvider) {
            this.streamProvider = streamProvider;
        }

        public void setStreamUrl(String streamUrl) {
            this.streamUrl = streamUrl;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes streamUrl, licenseKey, streamProvider in that order; the Parcel constructor below
         * reads them in the same order, so any change must be made to both.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.streamUrl);
            dest.writeString(this.licenseKey);
            dest.writeString(this.streamProvider);
        }

        /**
         * Only construction path in Params, used by its CREATOR; Gson instantiates this type
         * without a no-arg constructor.
         */
        protected Params(Parcel in) {
            this.streamUrl = in.readString();
            this.licenseKey = in.readString();
            this.streamProvider = in.readString();
        }

        public static final Parcelable.Creator<Params> CREATOR = new Parcelable.Creator<Params>() {
            @Override
            public Params createFromParcel(Parcel source) {
                return new Params(source);
            }

            @Override
            public Params[] newArray(int size) {
                return new Params[size];
            }
        };
    }
}
