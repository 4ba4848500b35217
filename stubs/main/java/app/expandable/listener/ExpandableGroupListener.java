// Stand-in for the expandable-recyclerview fork the app was built with (app.expandable, served by no
// registry).
package app.expandable.listener;

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

/** Told after a group has been expanded or collapsed. */
public interface ExpandableGroupListener {

    void onGroupExpanded(ExpandableGroup group);

    void onGroupCollapsed(ExpandableGroup group);
}
