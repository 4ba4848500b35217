/*
 * Epoxy model for a horizontal banner row backed by an RVPager. setData stores a shared view pool,
 * the banner list and a prefetch count, and bind later pushes them into the pager that
 * BannerRowHolder looks up, so setData has to run before the model is bound. unbind asks the pager
 * to release its adapter when the row view is recycled.
 */
package com.evberen.ott.poster;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.ColorInt;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.epoxy.EpoxyHolder;
import com.airbnb.epoxy.EpoxyModelWithHolder;
import com.frndlytv.R;
import com.evberen.ott.events.CardClickCallbacks;
import com.evberen.ott.views.RVPager;
import com.evberen.ott.widget.HeaderItemWithControls;

import java.util.List;

public class BannerRowModel extends EpoxyModelWithHolder<BannerRowModel.BannerRowHolder> {

    /**
     * Zero is treated as unset, and bind then leaves the pager's own prefetch count alone.
     */
    int initialPrefetchCount;
    @ColorInt
    int color;
    /**
     * Optional pool shared between rows; when it is null, bind keeps the pager's own pool.
     */
    RecyclerView.RecycledViewPool recycledViewPool;
    List models;
    public CardClickCallbacks callBacks;

    public BannerRowModel() {
        // the listener is created here but neither kept nor attached
        new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callBacks.onItemClick(this,color);
            }
        };
    }

    public void setData(RecyclerView.RecycledViewPool pool,HeaderItemWithControls container, List models,int initialPrefetchCount){
        // The pool and list are kept by reference as passed.
        this.recycledViewPool = pool;
        this.models = models;
        this.initialPrefetchCount = initialPrefetchCount;
    }

    @Override
    public void unbind(BannerRowHolder holder) {
        holder.pager.releaseAdapter();
    }

    @Override
    protected BannerRowHolder createNewHolder() {
        return new BannerRowHolder();
    }

    @Override
    public void bind(BannerRowHolder holder) {
        if (recycledViewPool != null)
            holder.pager.setRecycledViewPool(recycledViewPool);
        if (initialPrefetchCount != 0)
            holder.pager.setInitialPrefetchItemCount(initialPrefetchCount);
        holder.pager.setBannerData(models);
        // Layout params are rebuilt on every bind. They replace those from the layout file with
        // wrap-content sizing, centred horizontally inside a LinearLayout parent.
        LinearLayout.LayoutParams lp =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        holder.pager.setLayoutParams(lp);
    }

    /**
     * Returning true makes Epoxy save the row's view state on unbind and restore it on rebind, so
     * the pager's scroll position survives recycling.
     */
    @Override
    public boolean shouldSaveViewState() {
        return true;
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.banner_row_item;
    }

    public static class BannerRowHolder extends EpoxyHolder {
        RVPager pager;
        @Override
        protected void bindView(View itemView) {
            pager = (RVPager)itemView.findViewById(R.id.row_recycler_view);

        }
    }
}
