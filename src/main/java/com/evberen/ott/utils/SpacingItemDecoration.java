package com.evberen.ott.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Space around the items of a list. With a single spacing, the gap goes between consecutive items
 * along the list's orientation; includeEdge adds it before the first item and after the last too.
 * With four values, every item gets those offsets, except that without includeEdge the first
 * item gets no leading one (top in a vertical list, left in a horizontal one).
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int left;
    private final int top;
    private final int right;
    private final int bottom;
    private final int spacing;
    private final boolean includeEdge;
    private final boolean betweenItems;

    public SpacingItemDecoration(int spacing, boolean includeEdge) {
        this.spacing = spacing;
        this.includeEdge = includeEdge;
        this.betweenItems = true;
        this.left = 0;
        this.top = 0;
        this.right = 0;
        this.bottom = 0;
    }

    public SpacingItemDecoration(int left, int top, int right, int bottom, boolean includeEdge) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.includeEdge = includeEdge;
        this.betweenItems = false;
        this.spacing = 0;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int itemCount = state.getItemCount();
        boolean horizontal = parent.getLayoutManager() instanceof LinearLayoutManager
                && ((LinearLayoutManager) parent.getLayoutManager()).getOrientation() == RecyclerView.HORIZONTAL;
        if (betweenItems) {
            int leading = (position == 0 && includeEdge) ? spacing : 0;
            int trailing = (position == itemCount - 1 && !includeEdge) ? 0 : spacing;
            if (horizontal) {
                outRect.set(leading, 0, trailing, 0);
            } else {
                outRect.set(0, leading, 0, trailing);
            }
        } else {
            boolean dropLeading = position == 0 && !includeEdge;
            outRect.set(dropLeading && horizontal ? 0 : left, dropLeading && !horizontal ? 0 : top, right, bottom);
        }
    }
}
