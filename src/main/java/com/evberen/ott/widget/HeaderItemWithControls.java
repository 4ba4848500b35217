package com.evberen.ott.widget;

import android.os.Parcel;
import android.os.Parcelable;

import com.evberen.ottsdk.model.Section;

import java.util.Objects;

/**
 * Header of one row on a page: its index on the page, its title, a subtitle (the section code, the
 * banner header code or, for content panes, the background image path), a description (the
 * section's data type, or the content pane's description) and the section's view-all controls
 * (null for banner rows and content panes). It is parceled into the view-all screens, and row
 * models compare it by value when Epoxy diffs the rows.
 */
public class HeaderItemWithControls implements Parcelable {

    private long id;
    private String title;
    private String subtitle;
    private String description;
    private Section.SectionControls controls;

    public HeaderItemWithControls(long id, String title, String subtitle, String description, Section.SectionControls controls) {
        this.id = id;
        this.title = title;
        this.subtitle = subtitle;
        this.description = description;
        this.controls = controls;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getDescription() {
        return description;
    }

    public Section.SectionControls getControls() {
        return controls;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof HeaderItemWithControls)) return false;
        HeaderItemWithControls that = (HeaderItemWithControls) o;
        return id == that.id
                && Objects.equals(title, that.title)
                && Objects.equals(subtitle, that.subtitle)
                && Objects.equals(description, that.description)
                && Objects.equals(controls, that.controls);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, title, subtitle, description, controls);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.title);
        dest.writeString(this.subtitle);
        dest.writeString(this.description);
        dest.writeParcelable(this.controls, flags);
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected HeaderItemWithControls(Parcel in) {
        this.id = in.readLong();
        this.title = in.readString();
        this.subtitle = in.readString();
        this.description = in.readString();
        this.controls = in.readParcelable(Section.SectionControls.class.getClassLoader());
    }

    public static final Parcelable.Creator<HeaderItemWithControls> CREATOR = new Parcelable.Creator<HeaderItemWithControls>() {
        @Override
        public HeaderItemWithControls createFromParcel(Parcel source) {
            return new HeaderItemWithControls(source);
        }

        @Override
        public HeaderItemWithControls[] newArray(int size) {
            return new HeaderItemWithControls[size];
        }
    };
}
