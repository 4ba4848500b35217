// Stand-in for the expandable-recyclerview fork the app was built with (app.expandable, served by no
// registry).
package app.expandable.listener;

/** Told when a group row is tapped. */
public interface GroupClickListener {

    /**
     * @param flatPos the group row's adapter position
     * @return true when the click is handled; false lets the adapter expand or collapse the group
     */
    boolean onGroupClick(int flatPos);
}
