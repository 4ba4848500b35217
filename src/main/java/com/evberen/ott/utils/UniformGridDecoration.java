/*
 * Adds item offsets for a GridLayoutManager grid from a single spacing value, using the adapter
 * position and the total item count to find the edge items.
 */
package com.evberen.ott.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Equal spacing around grid items, with extra spacing on the right and bottom edges
 */

public class UniformGridDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;

    public UniformGridDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildViewHolder(view).getAdapterPosition();
        int itemCount = state.getItemCount();
        int spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        // The row count rounded up, minus one: 7 items in 3 columns give (7 + 2) / 3 - 1 = 2, so
        // only position 6 gets bottom spacing.
        int lastRowIndex = (itemCount + spanCount - 1) / spanCount - 1;
        outRect.left = spacing;
        // Only the last column gets right spacing, so the final item of a short last row gets
        // none.
        outRect.right = (position % spanCount == spanCount - 1) ? spacing : 0;
        outRect.top = spacing;
        outRect.bottom = (position / spanCount == lastRowIndex) ? spacing : 0;
    }
}
