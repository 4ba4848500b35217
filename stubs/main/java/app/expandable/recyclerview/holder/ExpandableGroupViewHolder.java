// Stand-in for the expandable-recyclerview fork the app was built with (app.expandable, served by no
// registry).
package app.expandable.recyclerview.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.expandable.listener.GroupClickListener;

/**
 * Holder of a group row. A tap goes to the listener given here; when that does not handle it, to
 * the adapter, which expands or collapses the group and then calls {@link #expand(int)} or
 * {@link #collapse()}.
 */
public class ExpandableGroupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private final GroupClickListener listener;
    private GroupClickListener toggleListener;

    public ExpandableGroupViewHolder(View itemView, GroupClickListener listener) {
        super(itemView);
        this.listener = listener;
        itemView.setOnClickListener(this);
    }

    /** Set by the adapter: expands or collapses the group at a flat position. */
    public void setToggleListener(GroupClickListener toggleListener) {
        this.toggleListener = toggleListener;
    }

    @Override
    public void onClick(View v) {
        int flatPos = getAdapterPosition();
        if (flatPos == RecyclerView.NO_POSITION) {
            return;
        }
        if ((listener == null || !listener.onGroupClick(flatPos)) && toggleListener != null) {
            toggleListener.onGroupClick(flatPos);
        }
    }

    /** The group has been expanded; flatPos is its row's adapter position. */
    public void expand(int flatPos) {
    }

    /** The group has been collapsed. */
    public void collapse() {
    }
}
