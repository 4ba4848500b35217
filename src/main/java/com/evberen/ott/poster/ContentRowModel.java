/*
 * Binds one row: a header with a title and a "more" link, above a Carousel of items. setRowData
 * fills the row fields. bind applies the shared view pool and prefetch count, passes the items to
 * the Carousel, and restores scrollPosition. The "more" link appears only when the header allows
 * view-all and there are more than six extra items. Tapping it is debounced through MainActivity's
 * busy flag. Epoxy is told to save this row's view state.
 */
package com.evberen.ott.poster;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.epoxy.EpoxyHolder;
import com.airbnb.epoxy.EpoxyModelWithHolder;
import com.frndlytv.R;
import com.evberen.ott.MainActivity;
import com.evberen.ott.events.CardClickCallbacks;
import com.evberen.ott.utils.BundleKeys;
import com.evberen.ott.utils.GridEdgeDecoration;
import com.evberen.ott.utils.SpacingItemDecoration;
import com.evberen.ott.views.Carousel;
import com.evberen.ott.widget.HeaderItemWithControls;

import java.util.List;

public class ContentRowModel extends EpoxyModelWithHolder<ContentRowModel.ContentRowHolder> {
    List items;
    HeaderItemWithControls headerItem;
    /**
     * Decides whether the categories layout and the "more" link are shown.
     */
    List moreItems;
    int viewType;
    RecyclerView.RecycledViewPool recycledViewPool;
    /**
     * Zero leaves the Carousel's default prefetch count unchanged.
     */
    int initialPrefetchCount;

    @ColorInt
    int backgroundColor;

    public CardClickCallbacks callbacks;


    /**
     * The Carousel scrolls to this item index on every bind.
     */
    public int scrollPosition;

    @Override
    public void unbind(ContentRowHolder holder) {
        // Clears the Carousel's data so a recycled row does not keep this row's items.
        holder.recyclerView.clear();
    }

    /**
     * When true, each bind hands the Carousel to callbacks.onItemViewClick with code 0.
     */
    public boolean trackScroll = false;

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            callbacks.onItemClick(this, backgroundColor);
        }
    };

    @Override
    protected ContentRowHolder createNewHolder() {
        return new ContentRowHolder(viewType);
    }

    public void setRowData(RecyclerView.RecycledViewPool recycledViewPool, HeaderItemWithControls headerItem, List items, List moreItems, int viewType) {
        this.recycledViewPool = recycledViewPool;
        this.items = items;
        this.headerItem = headerItem;
        this.moreItems = moreItems;
        this.viewType = viewType;
    }

    @Override
    public boolean shouldSaveViewState() {
        // Lets Epoxy save and restore the row's view state, such as the Carousel scroll, across
        // recycling.
        return true;
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.row_item;
    }

    @Override
    public void bind(ContentRowHolder holder) {
        if (recycledViewPool != null) {
            // A shared pool lets rows reuse each other's item views. Without one, the Carousel
            // keeps its own pool.
            holder.recyclerView.setRecycledViewPool(recycledViewPool);
        }

        if (initialPrefetchCount != 0) {

            holder.recyclerView.setInitialPrefetchItemCount(initialPrefetchCount);
        }

        // Shown first so that a recycled row that hid its header shows it again. The check near
        // the end may hide it once more.
        holder.headerLayout.setVisibility(View.VISIBLE);
        holder.recyclerView.setData(items, viewType);

        holder.recyclerView.getLayoutManager().scrollToPosition(scrollPosition);
        holder.titleView.setText(headerItem.getTitle());

        // New WRAP_CONTENT params with left gravity replace the Carousel's params on each bind.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.LEFT;
        holder.recyclerView.setLayoutParams(lp);
        holder.categoriesLayout.setVisibility(moreItems!=null && moreItems.size() > 0 ? View.VISIBLE : View.GONE);

        // Example: with view-all on, 7 extra items show the link, while 6 or fewer leave it
        // INVISIBLE, which keeps its space.
        if (headerItem.getControls().getShowViewAll()) {
            if (this.moreItems != null && this.moreItems.size() > 6) {
                holder.moreView.setVisibility(View.VISIBLE);
            } else {
                holder.moreView.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.moreView.setVisibility(View.INVISIBLE);

        }
        holder.moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Taps are acted on only inside MainActivity. There, the busy flag blocks repeat
                // taps until resetBusyTask runs 1000 ms later. In any other context the tap does
                // nothing.
                MainActivity activity = null;
                if (holder.categoriesLayout.getContext() instanceof MainActivity) {
                    activity = (MainActivity) holder.categoriesLayout.getContext();
                }
                if (activity != null && !activity.isBusy()) {
                    activity.setBusy(true);
                    activity.clickHandler.postDelayed(activity.resetBusyTask, 1000);
                    callbacks.onItemTap(headerItem);

                }

            }
        });
        // Hides the header when it is null or its description is "button", ignoring case.
        if (headerItem == null || (headerItem.getDescription() != null && headerItem.getDescription().equalsIgnoreCase("button")))
            holder.headerLayout.setVisibility(View.GONE);
        if (trackScroll)
            callbacks.onItemViewClick(this, backgroundColor, holder.recyclerView, 0);
    }


    /**
     * Static, so it holds no reference to a model.
     */
    public static class ContentRowHolder extends EpoxyHolder {
        TextView titleView;
        TextView moreView;

        LinearLayout headerLayout;
        LinearLayout categoriesLayout;
        Carousel recyclerView;

        int viewType;

        public ContentRowHolder(int viewType) {
            this.viewType = viewType;
        }

        @Override
        protected void bindView(View itemView) {
            titleView = (TextView) itemView.findViewById(R.id.text_title);
            moreView = (TextView) itemView.findViewById(R.id.text_more);

            headerLayout = (LinearLayout) itemView.findViewById(R.id.header_layout);
            categoriesLayout = (LinearLayout) itemView.findViewById(R.id.catgoriesLayout);

            recyclerView = (Carousel) itemView.findViewById(R.id.row_recycler_view);

            // bindView runs once per holder, so decorations added here do not stack across binds.
            // The intOne type gets a bottom padding equal to recyclerview_padding and grid edge
            // spacing. Other types get a bottom padding of 30 px and plain spacing.
            if (viewType == BundleKeys.intOne) {
                recyclerView.setPadding(itemView.getResources().getDimensionPixelSize(R.dimen.recyclerview_padding), 0, 0, itemView.getResources().getDimensionPixelSize(R.dimen.recyclerview_padding));
                recyclerView.addItemDecoration(new GridEdgeDecoration(itemView.getResources().getDimensionPixelSize(R.dimen.card_spacing_home), itemView.getResources().getDimensionPixelSize(R.dimen.card_spacing_top), false));

            } else {
                recyclerView.setPadding(itemView.getResources().getDimensionPixelSize(R.dimen.recyclerview_padding), 0, 0, 30);
                recyclerView.addItemDecoration(new SpacingItemDecoration(itemView.getResources().getDimensionPixelSize(R.dimen.card_spacing), true));

            }
        }
    }
}
