/*
 * Epoxy controller for a grid of posters. Each setData call rebuilds the models: poster cards from
 * PosterModelFactory with an empty title, then a loader model when showLoader is true.
 */
package com.evberen.ott.controllers;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.Typed3EpoxyController;
import com.evberen.ott.events.CardClickCallbacks;
import com.evberen.ott.poster.LoaderModel;
import com.evberen.ott.utils.PosterModelFactory;

import java.util.List;

public class GridController extends Typed3EpoxyController<List, Integer, Boolean> {



    private CardClickCallbacks mAdapterCallbacks;
    public LoaderModel loaderModel;


    public GridController(CardClickCallbacks callbacks) {
        this.mAdapterCallbacks = callbacks;
    }

    @Override
    protected void buildModels(List data, Integer itemsType, Boolean showLoader) {

        /////////////////Posters//////////////
        List<EpoxyModel<?>> posterModels = PosterModelFactory.getInstance().buildModelsWithTitle(data, "", itemsType, mAdapterCallbacks);
        add(posterModels);

        if (showLoader) {
            loaderModel = new LoaderModel();
            // A constant id lets Epoxy's diff treat the loader as the same item across rebuilds.
            // loaderModel keeps the most recently built loader.
            loaderModel.id(-921L);
            add(loaderModel);
        }

    }


    @Override
    protected void onExceptionSwallowed(RuntimeException exception) {
        // Exceptions reported by Epoxy are ignored.
    }
}
