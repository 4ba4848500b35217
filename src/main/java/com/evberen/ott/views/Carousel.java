package com.evberen.ott.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.SimpleEpoxyAdapter;
import com.evberen.ott.utils.BundleKeys;

import java.util.List;

/**
 * The list inside one row: shows a list of poster models, side by side for row types and in a
 * grid for BundleKeys.GRID_VIEW_TYPE (the type the row holders give grid edge decorations).
 * setModels replaces the models and refreshModels shows the change; setData does both. advance
 * rebinds the shown posters, so live posters move their progress bars on.
 */
public class Carousel extends RecyclerView {

    /** Columns of a grid row; the app's column count for posters it cannot size by card type. */
    private static final int GRID_SPAN_COUNT = 2;

    private final SimpleEpoxyAdapter adapter = new SimpleEpoxyAdapter();
    private int viewType = -1;
    private int initialPrefetchItemCount;

    public Carousel(@NonNull Context context) {
        super(context);
        init();
    }

    public Carousel(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Carousel(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Posters scroll through the row's padding instead of being cut off at it.
        setClipToPadding(false);
        adapter.enableDiffing();
        setAdapter(adapter);
    }

    /**
     * Lays the row out side by side, as a row of type BundleKeys.ROW_VIEW_TYPE.
     */
    public void initLayout() {
        applyLayout(BundleKeys.ROW_VIEW_TYPE);
    }

    /**
     * Replaces the models with the given ones, laid out for viewType; refreshModels shows them.
     */
    public void setModels(List models, int viewType) {
        applyLayout(viewType);
        List<EpoxyModel<?>> current = adapter.getModels();
        current.clear();
        current.addAll((List<EpoxyModel<?>>) models);
    }

    /**
     * Updates the list to the models set last, changing only the posters that differ.
     */
    public void refreshModels() {
        adapter.notifyModelsChanged();
    }

    /**
     * Shows the given models, laid out for viewType.
     */
    public void setData(List models, int viewType) {
        setModels(models, viewType);
        refreshModels();
    }

    /**
     * Removes every model, so a recycled row shows nothing of the row it showed before.
     */
    public void clear() {
        adapter.removeAllModels();
    }

    /**
     * Binds the shown posters again, so posters that draw the time passed (live progress) show
     * it as of now.
     */
    public void advance() {
        adapter.notifyItemRangeChanged(0, adapter.getItemCount());
    }

    /**
     * Number of posters laid out ahead when the row scrolls into view.
     */
    public void setInitialPrefetchItemCount(int count) {
        initialPrefetchItemCount = count;
        if (getLayoutManager() instanceof LinearLayoutManager) {
            ((LinearLayoutManager) getLayoutManager()).setInitialPrefetchItemCount(count);
        }
    }

    private void applyLayout(int type) {
        if (type == viewType && getLayoutManager() != null) {
            return;
        }
        viewType = type;
        LinearLayoutManager layoutManager;
        if (type == BundleKeys.GRID_VIEW_TYPE) {
            layoutManager = new GridLayoutManager(getContext(), GRID_SPAN_COUNT);
        } else {
            layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        }
        if (initialPrefetchItemCount > 0) {
            layoutManager.setInitialPrefetchItemCount(initialPrefetchItemCount);
        }
        setLayoutManager(layoutManager);
    }
}
