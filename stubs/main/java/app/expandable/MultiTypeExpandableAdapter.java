// Stand-in for the expandable-recyclerview fork the app was built with (app.expandable, served by no
// registry): a RecyclerView adapter over groups whose children show while the group is expanded.
package app.expandable;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

import java.util.List;

import app.expandable.listener.ExpandableGroupListener;
import app.expandable.recyclerview.holder.ExpandableChildViewHolder;
import app.expandable.recyclerview.holder.ExpandableGroupViewHolder;

/**
 * Rows are laid out flat: each group's row, followed by its children while it is expanded. Group
 * rows have view type {@link #GROUP_VIEW_TYPE}; a child row's type comes from
 * {@link #getChildViewType}. Groups start collapsed unless their expanded flag is set.
 */
public abstract class MultiTypeExpandableAdapter<GVH extends ExpandableGroupViewHolder, CVH extends ExpandableChildViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int GROUP_VIEW_TYPE = 2;

    private final List<? extends ExpandableGroup> groups;
    private final ExpandableGroupListener expandableGroupListener;

    public MultiTypeExpandableAdapter(List<? extends ExpandableGroup> groups, ExpandableGroupListener expandableGroupListener) {
        this.groups = groups;
        this.expandableGroupListener = expandableGroupListener;
    }

    public abstract GVH onCreateGroupViewHolder(ViewGroup parent, int viewType);

    public abstract CVH onCreateChildViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindGroupViewHolder(GVH holder, int flatPosition, ExpandableGroup group);

    public abstract void onBindChildViewHolder(CVH holder, int flatPosition, ExpandableGroup group, int childIndex);

    public abstract int getChildViewType(int position, ExpandableGroup group, int childIndex);

    public abstract boolean isGroupViewType(int viewType);

    public abstract boolean isChildViewType(int viewType);

    @Override
    public int getItemCount() {
        int count = 0;
        for (ExpandableGroup group : groups) {
            count += 1 + (group.d ? group.getItemCount() : 0);
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int[] at = locate(position);
        ExpandableGroup group = groups.get(at[0]);
        return at[1] < 0 ? GROUP_VIEW_TYPE : getChildViewType(position, group, at[1]);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (isGroupViewType(viewType)) {
            GVH holder = onCreateGroupViewHolder(parent, viewType);
            holder.setToggleListener(this::toggleGroup);
            return holder;
        }
        if (isChildViewType(viewType)) {
            return onCreateChildViewHolder(parent, viewType);
        }
        throw new IllegalArgumentException("viewType is not valid");
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] at = locate(position);
        ExpandableGroup group = groups.get(at[0]);
        if (at[1] < 0) {
            GVH groupHolder = (GVH) holder;
            onBindGroupViewHolder(groupHolder, position, group);
            if (group.d) {
                groupHolder.expand(position);
            } else {
                groupHolder.collapse();
            }
        } else {
            onBindChildViewHolder((CVH) holder, position, group, at[1]);
        }
    }

    /**
     * Expands the group at a flat position when collapsed, collapses it when expanded, and tells
     * the group listener. Always true: the click is handled.
     */
    public boolean toggleGroup(int flatPos) {
        int[] at = locate(flatPos);
        ExpandableGroup group = groups.get(at[0]);
        if (group.d) {
            group.d = false;
            notifyItemRangeRemoved(flatPos + 1, group.getItemCount());
            notifyItemChanged(flatPos);
            if (expandableGroupListener != null) {
                expandableGroupListener.onGroupCollapsed(group);
            }
        } else {
            group.d = true;
            notifyItemRangeInserted(flatPos + 1, group.getItemCount());
            notifyItemChanged(flatPos);
            if (expandableGroupListener != null) {
                expandableGroupListener.onGroupExpanded(group);
            }
        }
        return true;
    }

    /** {group index, child index} of a flat position; child index -1 for the group row itself. */
    private int[] locate(int flatPos) {
        int pos = flatPos;
        for (int i = 0; i < groups.size(); i++) {
            if (pos == 0) {
                return new int[]{i, -1};
            }
            pos--;
            int children = groups.get(i).d ? groups.get(i).getItemCount() : 0;
            if (pos < children) {
                return new int[]{i, pos};
            }
            pos -= children;
        }
        throw new IndexOutOfBoundsException("flat position " + flatPos);
    }
}
