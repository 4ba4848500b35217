/*
 * Gson fills a ContentPage from a page response, and writeToParcel with the Parcel constructor
 * carries it between screens. Lists go through writeTypedList and createTypedArrayList with each
 * element type's CREATOR, and single objects go through writeParcelable and readParcelable with
 * their class loader. The eleven fields are written and read in the same fixed order, so a new
 * field must be inserted at the same position in both methods.
 */
package com.evberen.ottsdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.evberen.ottsdk.model.ads.AdUrlResponse;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A page of content: its info, panes (pageData), banners, filters and buttons. Passed between
 * screens as a Parcelable; adUrlResponse is parcelled as its Gson JSON.
 */
public class ContentPage implements Parcelable {

    @SerializedName("adUrlResponse")
    @Expose
    private AdUrlResponse adUrlResponse;
    @SerializedName("banners")
    @Expose
    private List<Banner> banners;
    @SerializedName("error")
    @Expose
    private Error error;
    @SerializedName("filters")
    @Expose
    private List<Filter> filters;
    @SerializedName("pageButtons")
    @Expose
    private PageButtons pageButtons;
    @SerializedName("pageData")
    @Expose
    private List<PageData> pageData;
    @SerializedName("pageEventInfo")
    @Expose
    private List<PageEventInfo> pageEventInfo;
    @SerializedName("pageInfo")
    @Expose
    private PageInfo pageInfo;
    @SerializedName("shareInfo")
    @Expose
    private ShareInfo shareInfo;
    @SerializedName("streamStatus")
    @Expose
    private StreamStatus streamStatus;
    @SerializedName("tabsInfo")
    @Expose
    private Tabs tabsInfo;

    /**
     * Kept alongside the Parcel constructor so Gson and other callers can create an empty page in
     * which every field starts null.
     */
    public ContentPage() {
    }

    public AdUrlResponse getAdUrlResponse() {
        return adUrlResponse;
    }

    public List<Banner> getBanners() {
        return banners;
    }

    public Error getError() {
        return error;
    }

    public List<Filter> getFilters() {
        return filters;
    }

    public PageButtons getPageButtons() {
        return pageButtons;
    }

    public List<PageData> getPageData() {
        return pageData;
    }

    public List<PageEventInfo> getPageEventInfo() {
        return pageEventInfo;
    }

    public PageInfo getPageInfo() {
        return pageInfo;
    }

    public ShareInfo getShareInfo() {
        return shareInfo;
    }

    public StreamStatus getStreamStatus() {
        return streamStatus;
    }

    public Tabs getTabsInfo() {
        return tabsInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A new Gson is built here with no expose-only filter, so every non-transient field of
        // AdUrlResponse goes into the JSON string. For a null field Gson writes the text null,
        // which fromJson turns back into null.
        dest.writeString(new Gson().toJson(this.adUrlResponse));
        dest.writeTypedList(this.banners);
        // Each writeParcelable stores the class name before the object, or a null marker, so a
        // null error, pageButtons or later single object comes back as null.
        dest.writeParcelable(this.error, flags);
        dest.writeTypedList(this.filters);
        dest.writeParcelable(this.pageButtons, flags);
        dest.writeTypedList(this.pageData);
        dest.writeTypedList(this.pageEventInfo);
        dest.writeParcelable(this.pageInfo, flags);
        dest.writeParcelable(this.shareInfo, flags);
        dest.writeParcelable(this.streamStatus, flags);
        dest.writeParcelable(this.tabsInfo, flags);
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected ContentPage(Parcel in) {
        // Must run first because the JSON string was the first value written; reading it later
        // would shift every following field.
        this.adUrlResponse = new Gson().fromJson(in.readString(), AdUrlResponse.class);
        this.banners = in.createTypedArrayList(Banner.CREATOR);
        this.error = in.readParcelable(Error.class.getClassLoader());
        this.filters = in.createTypedArrayList(Filter.CREATOR);
        this.pageButtons = in.readParcelable(PageButtons.class.getClassLoader());
        // Reads with PageData.CREATOR to match writeTypedList. A null list, written as -1, is
        // restored as null rather than as an empty list.
        this.pageData = in.createTypedArrayList(PageData.CREATOR);
        this.pageEventInfo = in.createTypedArrayList(PageEventInfo.CREATOR);
        this.pageInfo = in.readParcelable(PageInfo.class.getClassLoader());
        this.shareInfo = in.readParcelable(ShareInfo.class.getClassLoader());
        this.streamStatus = in.readParcelable(StreamStatus.class.getClassLoader());
        this.tabsInfo = in.readParcelable(Tabs.class.getClassLoader());
    }

    /**
     * Android finds this CREATOR by name when unparcelling a ContentPage, for example from an
     * Intent extra or a Bundle.
     */
    public static final Parcelable.Creator<ContentPage> CREATOR = new Parcelable.Creator<ContentPage>() {
        @Override
        public ContentPage createFromParcel(Parcel source) {
            return new ContentPage(source);
        }

        @Override
        public ContentPage[] newArray(int size) {
            return new ContentPage[size];
        }
    };
}
