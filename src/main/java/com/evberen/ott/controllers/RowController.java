/*
 * Epoxy controller for a page of header rows. Each ListHeaderItem becomes one of three models,
 * checked in order: a banner row when the subtitle matches bannerHeaderCode, a horizontal poster
 * row when the title is "section", and a ContentPaneModel2 otherwise. A loader model can be
 * appended. All rows share one RecycledViewPool and the same click callbacks.
 */
package com.evberen.ott.controllers;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.Typed2EpoxyController;
import com.evberen.ott.events.CardClickCallbacks;
import com.evberen.ott.poster.BannerRowModel;
import com.evberen.ott.poster.ContentPaneModel2;
import com.evberen.ott.poster.RowModel;
import com.evberen.ott.poster.LoaderModel;
import com.evberen.ott.utils.PosterModelFactory;
import com.evberen.ott.utils.BundleKeys;
import com.evberen.ott.widget.ListHeaderItem;
import com.evberen.ottsdk.model.Card;

import java.util.List;

public class RowController extends Typed2EpoxyController<List<ListHeaderItem>, Boolean> {

    private final RecyclerView.RecycledViewPool recycledViewPool;
    private final CardClickCallbacks callbacks;
    private int itemsType;
    public LoaderModel headerlModel;


    public RowController(CardClickCallbacks callbacks,
                         RecyclerView.RecycledViewPool recycledViewPool, int sectiontype) {

        this.callbacks = callbacks;
        this.recycledViewPool = recycledViewPool;
        this.itemsType = sectiontype;
        setDebugLoggingEnabled(false);

    }

    @Override
    protected void buildModels(List<ListHeaderItem> data, Boolean showLoader) {
        EpoxyModel<?> model;
        // getControls().getSubtitle() and getTitle() must be non-null for every item, because both
        // are compared directly.
        for (int position = 0; position < data.size(); position++) {

            // The banner check runs first, so an item whose subtitle matches the banner code
            // becomes a banner even when its title is "section".
            if (data.get(position).getControls().getSubtitle().equalsIgnoreCase(BundleKeys.bannerHeaderCode)) {

                model = new BannerRowModel();
                model.id(data.get(position).getControls().getSubtitle(), position);
                ((BannerRowModel)model).callBacks=callbacks;
                data.get(position).getPosition();
                ((BannerRowModel)model).setData(recycledViewPool,data.get(position).getControls(),data.get(position).getItems(),itemsType);
                add(model);

            }
            else if (data.get(position).getTitle().equalsIgnoreCase("section")) {

                // Row ids combine subtitle and position. Nested posters are built with the
                // view-all target path as second argument. Their card type is intZeroAlt when the
                // controller's section type is intZeroAlt, and intOne for any other type.
                model = new RowModel();
                model.id(data.get(position).getControls().getSubtitle(), position);
                ((RowModel)model).callbacks=callbacks;

                ((RowModel)model).scrollPosition = data.get(position).getPosition();


                /*
                * Track scrolling if the first card has a progress bar marker
                * */
                if (data.get(position).getItems() != null && data.get(position).getItems().size() > 0) {
                    Object obj = data.get(position).getItems().get(0);
                    // Only a Card first item is checked; any other item type leaves trackScroll
                    // unchanged.
                    if (obj instanceof Card) {
                        List<Card.PosterDisplay.Marker> markers = ((Card) obj).getDisplay().getMarkers();
                        if (markers != null && markers.size() > 0) {
                            for (Card.PosterDisplay.Marker marker : markers) {
                                if (marker.getMarkerType() != null && marker.getMarkerType().equalsIgnoreCase("showProgressBar")) {
                                    ((RowModel)model).trackScroll = true;
                                    break;
                                }
                            }
                        }
                    }
                }

                /*
                * Add data to row model
                * */
                if (itemsType == BundleKeys.intZeroAlt) {
                    ((RowModel) model).setRowData(recycledViewPool,
                            data.get(position).getControls(),
                            PosterModelFactory.getInstance().buildModelsWithTitle(
                                    data.get(position).getItems(),
                                    data.get(position).getControls().getControls().getViewAllTargetPath(),
                                    BundleKeys.intZeroAlt,
                                    callbacks), data.get(position).getItems(),itemsType);
                } else {

                    ((RowModel) model).setRowData(recycledViewPool,
                            data.get(position).getControls(),
                            PosterModelFactory.getInstance().
                                    buildModelsWithTitle(
                                            data.get(position).getItems(),
                                            data.get(position).getControls().getControls().getViewAllTargetPath(),
                                            BundleKeys.intOne,
                                            callbacks), data.get(position).getItems(),itemsType);
                }
                add(model);

            }else {
                // This pane gets the raw items and header controls rather than prebuilt poster
                // models.
                model = new ContentPaneModel2();
                model.id(data.get(position).getControls().getSubtitle(), position);
                ((ContentPaneModel2)model).callbacks=callbacks;
                ((ContentPaneModel2)model).postion=data.get(position).getPosition();
                ((ContentPaneModel2)model).dataRows=data.get(position).getItems();
                ((ContentPaneModel2)model).headerItem=data.get(position).getControls();
                add(model);
            }

        }

        if (showLoader) {
            headerlModel=new LoaderModel();
            // A constant id keeps the loader the same Epoxy item across rebuilds. headerlModel
            // holds the latest one.
            headerlModel.id(921L);
            add(headerlModel);
        }

    }

    @Override
    protected void onExceptionSwallowed(RuntimeException exception) {
        // Exceptions reported by Epoxy are ignored.
    }
}
