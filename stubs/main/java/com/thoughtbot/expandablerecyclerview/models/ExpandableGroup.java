// Stand-in for the ExpandableGroup of the fork of thoughtbot's expandable-recyclerview that the app
// was built with (the served com.thoughtbot:expandablerecyclerview 1.0 has another shape: a 2-argument
// constructor, Parcelable items, the support library). Members under the names the app calls.
package com.thoughtbot.expandablerecyclerview.models;

import java.util.List;

/**
 * A group row with a title, a subtitle (the app keeps a code there) and its child items.
 */
public class ExpandableGroup<T> {

    private final String title;
    private final String subtitle;
    private final List<T> items;

    /** Whether the group is expanded (its children shown). */
    public boolean d;

    public ExpandableGroup(String title, String subtitle, List<T> items) {
        this.title = title;
        this.subtitle = subtitle;
        this.items = items;
    }

    /** The subtitle. */
    public String a() {
        return subtitle;
    }

    /** The title. */
    public String e() {
        return title;
    }

    public List<T> getItems() {
        return items;
    }

    public int getItemCount() {
        return items == null ? 0 : items.size();
    }
}
