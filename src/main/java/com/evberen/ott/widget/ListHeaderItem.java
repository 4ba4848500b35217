package com.evberen.ott.widget;

import java.util.List;

/**
 * One row of a page list: its items plus what the row controllers need to pick and fill the row
 * model. For page rows the title is the pane type ("section" or "content") and the header carries
 * the section's title, code and controls; a banner row has only the banner header. Payment rows
 * use title and description for the pack name and message and the expanded flag for "subscribed".
 */
public class ListHeaderItem<T> {

    private String title;
    private String description;
    private boolean expanded;
    private HeaderItemWithControls header;
    private List<T> items;
    /** Item the row's list starts at; rows are built at their first item. */
    private int position;

    public ListHeaderItem(String title, String description, boolean expanded, HeaderItemWithControls header, List<T> items) {
        this.title = title;
        this.description = description;
        this.expanded = expanded;
        this.header = header;
        this.items = items;
    }

    public ListHeaderItem(String title, HeaderItemWithControls header, List<T> items) {
        this(title, null, false, header, items);
    }

    public ListHeaderItem(HeaderItemWithControls header, List<T> items) {
        this(null, null, false, header, items);
    }

    public ListHeaderItem(List<T> items) {
        this(null, null, false, null, items);
    }

    public List<T> getItems() {
        return items;
    }

    public HeaderItemWithControls getControls() {
        return header;
    }

    public HeaderItemWithControls getHeader() {
        return header;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getPosition() {
        return position;
    }

    public boolean isExpanded() {
        return expanded;
    }
}
