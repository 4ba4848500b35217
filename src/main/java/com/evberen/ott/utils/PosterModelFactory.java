/*
 * Turns Card lists and purchase items into Epoxy models for RecyclerView sections. The build
 * methods walk a list in order and use each index as both the Epoxy id and the position field, so
 * ids are unique within one list but repeat across lists. createCardModel picks a list model from
 * the parent view type alone. createPosterModel picks a model class from the card's own type and
 * stores the parent view type on it. One shared instance is made on the first getInstance call.
 */
package com.evberen.ott.utils;

import com.evberen.ott.enums.PosterType;
import com.evberen.ott.events.CardClickCallbacks;
import com.evberen.ott.fragments.PaymentsFragment;
import com.evberen.ott.poster.BandPosterEpoxyModel;
import com.evberen.ott.poster.ButtonPosterEpoxyModel;
import com.evberen.ott.poster.CirclePosterModel;
import com.evberen.ott.poster.ContentPosterModel;
import com.evberen.ott.poster.IconPosterCircleModelWithCallbacks;
import com.evberen.ott.poster.IconPosterModel2;
import com.evberen.ott.poster.InfoPosterModel;
import com.evberen.ott.poster.ListPosterModel2;
import com.evberen.ott.poster.ListPosterModel;
import com.evberen.ott.poster.NetworkPosterEpoxyModel;
import com.evberen.ott.poster.OverlayPosterEpoxyModel;
import com.evberen.ott.poster.PinupPosterModel2;
import com.evberen.ott.poster.PurchaseItemModel;
import com.evberen.ott.poster.RollerPosterModel;
import com.evberen.ott.poster.SearchPosterModelWithCallbacks;
import com.evberen.ott.poster.SheetPosterModel2;
import com.evberen.ott.poster.SquarePosterModel;
import com.evberen.ottsdk.model.Card;

import java.util.ArrayList;
import java.util.List;

public class PosterModelFactory {
    /**
     * Created lazily with no locking; the factory has no other state, so callers share it freely.
     */
    private static PosterModelFactory mInstance;

    public static PosterModelFactory getInstance() {
        if (mInstance == null) {
            mInstance = new PosterModelFactory();
        }
        return mInstance;
    }

    /**
     * parentViewType equal to BundleKeys.intThree selects ListPosterModel2. Every other value
     * selects ListPosterModel. Both get the same fields, with eventKey stored as targetPath.
     */
    public com.airbnb.epoxy.EpoxyModel createCardModel(final int parentViewType, CardClickCallbacks callbacks,
                                              Card card, int postion, String eventKey) {

        if (parentViewType == BundleKeys.intThree) {
            ListPosterModel2 model = new ListPosterModel2();
            // Epoxy diffs models by id, so with index-based ids a card that moves in the list
            // shows up as a change to the model at each affected index.
            model.id(postion);
            model.viewType = parentViewType;
            model.card = card;
            model.callbacks = callbacks;
            model.position = postion;
            model.targetPath = eventKey;
            return model;
        }
        ListPosterModel model = new ListPosterModel();
        model.id(postion);
        model.viewType = parentViewType;
        model.card = card;
        model.callbacks = callbacks;
        model.position = postion;
        model.targetPath = eventKey;
        return model;

    }

    /**
     * An empty list gives an empty result; a null list throws NullPointerException at size().
     */
    public List buildModels(List<Card> dataList, int parentViewType, String eventKey, CardClickCallbacks callbacks) {
        List models = new ArrayList<>();
        for (int i = 0; i < dataList.size(); i++) {
            models.add(createCardModel(parentViewType, callbacks, dataList.get(i), i, eventKey));
        }
        return models;
    }

    /**
     * posterTitle reaches every model call, but createPosterModel uses it only for sheet posters
     * and for overlay posters in the intZeroAlt view type.
     */
    public List buildModelsWithTitle(List<Card> dataList, String posterTitle, int parentViewType, CardClickCallbacks callbacks) {
        List models = new ArrayList<>();
        for (int i = 0; i < dataList.size(); i++) {
            models.add(createPosterModel(posterTitle, parentViewType, callbacks, dataList.get(i), i));
        }
        return models;
    }

    /**
     * All models from one call share sectionPosition and isPackSubscribed; each takes its own
     * subscribed flag from its item and its index as id and position.
     */
    public List buildPaymentModels(List<PaymentsFragment.PurchaseItem> dataList, int sectionPosition, int parentViewType, boolean isPackSubscribed, CardClickCallbacks callbacks) {
        List models = new ArrayList<>();
        for (int i = 0; i < dataList.size(); i++) {
            PurchaseItemModel model = new PurchaseItemModel();
            model.purchaseItem = dataList.get(i);
            model.cardPosition = sectionPosition;
            model.id(i);
            model.parentViewType = parentViewType;
            model.callbacks = callbacks;
            model.position = i;
            model.isSubscribed = dataList.get(i).subscribed;
            model.isPackSubscribed = isPackSubscribed;
            models.add(model);

        }
        return models;
    }

    /**
     * The card's type picks the model class. bundle is stored as parentViewType, viewType or
     * sizeMode, depending on which field that class has.
     */
    public com.airbnb.epoxy.EpoxyModel createPosterModel(String posterTitle, int bundle, CardClickCallbacks callbackOne, Card card, int position) {
        PosterType posterType = PosterType.getPosterType(card.getCardType());


        switch (posterType) {
            case PINUP_POSTER: {
                PinupPosterModel2 model = new PinupPosterModel2();
                model.id(position);
                model.card = card;
                model.parentViewType = bundle;
                model.callBacks = callbackOne;
                model.position = position;
                return model;
            }
            case ROLLER_POSTER: {
                RollerPosterModel model = new RollerPosterModel();
                model.id(position);
                model.viewType = bundle;
                model.card = card;
                model.callBacks = callbackOne;
                model.position = position;
                return model;
            }
            case BAND_POSTER: {
                BandPosterEpoxyModel model = new BandPosterEpoxyModel();
                model.id(position);
                model.parentViewType = bundle;
                model.card = card;
                model.callbacks = callbackOne;
                model.position = position;
                return model;
            }
            case SHEET_POSTER: {
                SheetPosterModel2 model = new SheetPosterModel2();
                model.id(position);
                model.viewType = bundle;
                model.card = card;
                model.callBacks = callbackOne;
                model.position = position;
                model.sourceKey = posterTitle;
                return model;
            }
            // Box cards reuse SheetPosterModel2 like sheet cards but get no sourceKey.
            case BOX_POSTER: {
                SheetPosterModel2 model = new SheetPosterModel2();
                model.id(position);
                model.viewType = bundle;
                model.card = card;
                model.callBacks = callbackOne;
                model.position = position;
                return model;
            }
            case ICON_POSTER:
            case CHANNEL_POSTER: {

                // The circle model is chosen when the display layout is "circle" in any letter
                // case; other layouts use IconPosterModel2. A null display or layout throws
                // NullPointerException here.
                if (card.getDisplay().getLayout().equalsIgnoreCase("circle")) {
                    IconPosterCircleModelWithCallbacks model = new IconPosterCircleModelWithCallbacks();
                    model.id(position);
                    model.parentViewType = bundle;
                    model.data = card;
                    model.callBacks = callbackOne;
                    model.position = position;
                    return model;
                }
                IconPosterModel2 model = new IconPosterModel2();
                model.id(position);
                model.parentViewType = bundle;
                model.data = card;
                model.callbacks = callbackOne;
                model.position = position;
                return model;
            }
            // Content and live cards share ContentPosterModel and differ only in the posterType
            // value set here.
            case CONTENT_POSTER: {
                ContentPosterModel model = new ContentPosterModel();
                model.id(position);
                model.viewType = bundle;
                model.card = card;
                model.callBacks = callbackOne;
                model.position = position;
                model.posterType = PosterType.CONTENT_POSTER.getValue();
                return model;
            }
            case LIVE_POSTER: {
                ContentPosterModel model = new ContentPosterModel();
                model.id(position);
                model.viewType = bundle;
                model.card = card;
                model.callBacks = callbackOne;
                model.position = position;
                model.posterType = PosterType.LIVE_POSTER.getValue();
                return model;
            }
            case INFO_POSTER: {
                InfoPosterModel model = new InfoPosterModel();
                model.id(position);
                model.viewType = bundle;
                model.card = card;
                model.callBacks = callbackOne;
                model.position = position;
                return model;
            }
            case COMMON_POSTER: {
                SearchPosterModelWithCallbacks model = new SearchPosterModelWithCallbacks();
                model.id(position);
                model.data = card;
                model.parentViewType = bundle;
                model.callBacks = callbackOne;
                model.position = position;
                return model;
            }
            case BUTTON_POSTER: {
                ButtonPosterEpoxyModel model = new ButtonPosterEpoxyModel();
                model.id(position);
                model.parentViewType = bundle;
                model.data = card;
                model.callBacks = callbackOne;
                model.position = position;
                return model;
            }
            // Circle cards use CirclePosterModel whatever their display layout, unlike icon and
            // channel cards.
            case CIRCLE_POSTER: {
                CirclePosterModel model = new CirclePosterModel();
                model.id(position);
                model.parentViewType = bundle;
                model.card = card;
                model.callbacks = callbackOne;
                model.position = position;
                return model;
            }
            case SQUARE_POSTER: {
                SquarePosterModel model = new SquarePosterModel();
                model.id(position);
                model.viewType = bundle;
                model.card = card;
                model.callbacks = callbackOne;
                model.position = position;
                return model;
            }
            case OVERLAY_POSTER: {
                // Only the intZeroAlt view type gets the overlay model, which also keeps
                // posterTitle as sectionCode; any other view type builds the same search model as
                // COMMON_POSTER.
                if (bundle == BundleKeys.intZeroAlt) {
                    OverlayPosterEpoxyModel model = new OverlayPosterEpoxyModel();
                    model.id(position);
                    model.parentViewType = bundle;
                    model.sectionCode = posterTitle;
                    model.card = card;
                    model.callbacks = callbackOne;
                    model.position = position;
                    return model;
                }
                SearchPosterModelWithCallbacks model = new SearchPosterModelWithCallbacks();
                model.id(position);
                model.data = card;
                model.parentViewType = bundle;
                model.callBacks = callbackOne;
                model.position = position;
                return model;
            }
            case NETWORK_POSTER: {
                NetworkPosterEpoxyModel model = new NetworkPosterEpoxyModel();
                model.id(position);
                // This model takes bundle as sizeMode, the callbacks as listener and position as
                // accentColor; no position field is set.
                model.sizeMode = bundle;
                model.card = card;
                model.listener = callbackOne;
                model.accentColor = position;
                return model;
            }
            // Any card type not matched above builds a RollerPosterModel exactly as ROLLER_POSTER
            // does.
            default: {
                RollerPosterModel model = new RollerPosterModel();
                model.id(position);
                model.viewType = bundle;
                model.card = card;
                model.callBacks = callbackOne;
                model.position = position;
                return model;
            }
        }

    }

}
