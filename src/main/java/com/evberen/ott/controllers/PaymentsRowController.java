/*
 * Epoxy controller for payment pack rows. The section type given to the constructor decides, for
 * every row, which model is built. Type intZeroAlt gets a PaymentCardEpoxyModel holding nested
 * poster models; any other type gets a SelectedPacksCardModel holding the raw items. One
 * RecycledViewPool is handed to every row, so the nested lists share recycled views.
 */
package com.evberen.ott.controllers;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.Typed2EpoxyController;
import com.evberen.ott.events.CardClickCallbacks;
import com.evberen.ott.fragments.PaymentsFragment;
import com.evberen.ott.poster.PaymentCardEpoxyModel;
import com.evberen.ott.poster.SelectedPacksCardModel;
import com.evberen.ott.poster.LoaderModel;
import com.evberen.ott.utils.PosterModelFactory;
import com.evberen.ott.utils.BundleKeys;
import com.evberen.ott.widget.ListHeaderItem;

import java.util.List;

public class PaymentsRowController extends Typed2EpoxyController<List<ListHeaderItem<PaymentsFragment.PurchaseItem>>, Boolean> {

    private final RecyclerView.RecycledViewPool recycledViewPool;
    private final CardClickCallbacks callbacks;
    private int itemsType;
    public LoaderModel headerlModel;


    public PaymentsRowController(CardClickCallbacks callbacks,
                                 RecyclerView.RecycledViewPool recycledViewPool, int sectiontype) {

        this.callbacks = callbacks;
        this.recycledViewPool = recycledViewPool;
        this.itemsType = sectiontype;
        setDebugLoggingEnabled(false);

    }

    @Override
    protected void buildModels(List<ListHeaderItem<PaymentsFragment.PurchaseItem>> packs, Boolean showLoader) {
        EpoxyModel<?> model;
        // packs must be non-null. Each header item becomes exactly one row model, in list order.
        for (int position = 0; position < packs.size(); position++) {
            // The header item's isExpanded value is used twice: as isSubscribed and as the
            // expanded argument to buildPaymentModels. Row ids combine the "packages" prefix with
            // the position.
            if (itemsType== BundleKeys.intZeroAlt) {
                model = new PaymentCardEpoxyModel();
                model.id("packages" + " " + position, position);
                ((PaymentCardEpoxyModel)model).callBacks=callbacks;
                ((PaymentCardEpoxyModel)model).packTitle=packs.get(position).getTitle();
                ((PaymentCardEpoxyModel)model).packSubTitle=packs.get(position).getDescription();
                ((PaymentCardEpoxyModel)model).isSubscribed=packs.get(position).isExpanded();
                ((PaymentCardEpoxyModel)model).packagePosition=position;
                ((PaymentCardEpoxyModel)model).setData(recycledViewPool,
                       PosterModelFactory.getInstance().buildPaymentModels(packs.get(position).getItems(),
                                position,
                                BundleKeys.intZeroAlt,
                                packs.get(position).isExpanded(),
                                callbacks),packs.get(position).getItems(),itemsType);
                add(model);

            }else {
                // Here the model receives the items themselves, not prebuilt poster models. The
                // "selpackages" prefix keeps its ids apart from the payment card rows.
                model = new SelectedPacksCardModel();
                model.id("selpackages" + " " + position, position);
                ((SelectedPacksCardModel)model).callBacks=callbacks;
                ((SelectedPacksCardModel)model).position=position;
                ((SelectedPacksCardModel)model).setPackData(recycledViewPool,packs.get(position).getItems(),itemsType);
                add(model);
            }
        }
    }

    @Override
    protected void onExceptionSwallowed(RuntimeException exception) {
        // Exceptions reported by Epoxy are ignored.
    }
}
