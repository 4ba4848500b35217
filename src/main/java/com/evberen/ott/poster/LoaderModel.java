/*
 * Epoxy model for a loading row, inflated from loader_item, whose holder shows the progress bar as
 * soon as the view is bound.
 */
package com.evberen.ott.poster;

import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.airbnb.epoxy.EpoxyHolder;
import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.EpoxyModelWithHolder;
import com.frndlytv.R;
import com.evberen.ott.events.CardClickCallbacks;

public class LoaderModel extends EpoxyModelWithHolder<LoaderModel.LoaderHolder> {
    /**
     * Defaults to 1; bind acts only when it is 0, making the card view visible with a layout
     * height of 10 pixels.
     */
    @ColorInt
    public int color = 1;

    CardClickCallbacks listener;

    public LoaderModel() {
        // The listener is created but never attached to a view.
        new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(this, color);
            }
        };
    }

    @Override
    public void unbind(@NonNull LoaderHolder holder) {
        // Clears any click listener on the card view so a recycled view does not keep one.
        holder.cardView.setOnClickListener(null);
    }

    @Override
    protected LoaderHolder createNewHolder() {
        return new LoaderHolder();
    }

    @Override
    public void bind(@NonNull LoaderHolder holder) {


        if(color == 0)
        {
            holder.cardView.setVisibility(View.VISIBLE);
            holder.cardView.getLayoutParams().height = 10;
        }

    }

    @Override
    public void bind(@NonNull LoaderHolder holder, @NonNull EpoxyModel<?> previouslyBoundModel) {
        LoaderModel previousModel = (LoaderModel) previouslyBoundModel;
        // The previous model is not used; every rebind is a full bind.
        bind(holder);
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.loader_item;
    }

    public static class LoaderHolder extends EpoxyHolder {
        View cardView;
        ProgressBar progressBar;

        @Override
        protected void bindView(View itemView) {
            cardView = itemView.findViewById(R.id.card_view);
            progressBar = itemView.findViewById(R.id.progressBar);
            // Set here, once per view, so the spinner is visible whatever color holds.
            progressBar.setVisibility(View.VISIBLE);


        }
    }


}
