/*
 * Epoxy controller for a list of cards. buildModels stores the last Card list and item type, so
 * refreshPageData can remove one card and rebuild from that stored state. If the first card
 * carries a showProgressBar marker, the callbacks receive onItemViewClick with this controller
 * before the poster models are added.
 */
package com.evberen.ott.controllers;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.Typed3EpoxyController;
import com.evberen.ott.events.CardClickCallbacks;
import com.evberen.ott.poster.LoaderModel;
import com.evberen.ott.utils.PosterModelFactory;
import com.evberen.ottsdk.model.Card;

import java.util.List;

public class ListController extends Typed3EpoxyController<List, Integer, Boolean> {

    private String targetPath;
    private Integer type;
    private CardClickCallbacks mAdapterCallbacks;
    public LoaderModel loaderModel;
    public List cardList;

    public ListController(CardClickCallbacks callbacks, String targetPath) {
        this.mAdapterCallbacks = callbacks;
        this.targetPath = targetPath;
    }


    /**
     * Requires an earlier build with Card data; until then cardList is null. The stored list is
     * changed in place, and the rebuild always hides the loader. contains and remove use
     * Card.equals.
     */
    public void refreshPageData(Card card) {
        if (cardList.contains(card)) {
            cardList.remove(card);
            setData(cardList, type, false);
        }
    }

    @Override
    protected void buildModels(List data, Integer itemsType, Boolean showLoader) {

        // Posters are built only when the first element is a Card. For empty or other data, only
        // the loader can appear, and cardList and type keep their previous values.
        if (data != null && data.size() > 0 && data.get(0) instanceof Card) {
            cardList = data;
            type = itemsType;
            /*
             * Notify the callbacks once if the first card has a progress bar marker
             * */
            List<Card.PosterDisplay.Marker> markers = ((Card) data.get(0)).getDisplay().getMarkers();
            if (markers != null && markers.size() > 0) {
                for (Card.PosterDisplay.Marker marker : markers) {
                    if (marker.getMarkerType() != null && marker.getMarkerType().equalsIgnoreCase("showProgressBar")) {
                        mAdapterCallbacks.onItemViewClick(this, 0, null, 0);
                        break;
                    }
                }
            }

        /////////////////Posters//////////////
            List<EpoxyModel<?>> posterModels = PosterModelFactory.getInstance().buildModels(data, itemsType, targetPath, mAdapterCallbacks);
            add(posterModels);
        }
        if (showLoader) {
            loaderModel = new LoaderModel();
            loaderModel.id(-920L);
            add(loaderModel);
        }

    }


    @Override
    protected void onExceptionSwallowed(RuntimeException exception) {
        // Exceptions reported by Epoxy are ignored.
    }
}
