/*
 * Shows one selected pack as a row with a title, a value and a cancel icon. setPackData supplies
 * the shared list of purchase items, and position picks the entry this row shows. bind reads that
 * entry's package and display names and wires the cancel icon to report the entry and its position
 * to callBacks. Rebinding against a previous model does the same full bind.
 */
package com.evberen.ott.poster;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.recyclerview.widget.RecyclerView;

import com.frndlytv.R;
import com.evberen.ott.events.CardClickCallbacks;
import com.evberen.ott.fragments.PaymentsFragment;

import java.util.List;

public class SelectedPacksBaseModel extends com.airbnb.epoxy.EpoxyModelWithHolder<SelectedPacksBaseModel.SelectedPacksHolder> {

    public boolean isSelected;
    public int parentViewType;
    @ColorInt
    public int position;
    public PaymentsFragment.PurchaseItem purchaseItem;

    /**
     * Stored by setPackData together with rawData and itemType.
     */
    RecyclerView.RecycledViewPool recycledViewPool;
    List rawData;
    int itemType;

    @ColorInt
    public int cardPosition;
    public CardClickCallbacks callBacks;

    /**
     * Must be called before bind, because bind indexes rawData directly. A null list or an
     * out-of-range position throws.
     */
    public void setPackData(RecyclerView.RecycledViewPool recycledViewPool, List rawData, int itemType) {
        this.recycledViewPool = recycledViewPool;
        this.rawData = rawData;
        this.itemType = itemType;
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.selected_packs_item;
    }

    @Override
    protected SelectedPacksHolder createNewHolder() {
        return new SelectedPacksHolder(parentViewType);
    }

    @Override
    public void bind(SelectedPacksHolder holder) {
        // The entry at position must be a PurchaseItem, or the cast throws ClassCastException.
        holder.titleView.setText(((PaymentsFragment.PurchaseItem)rawData.get(position)).packageName);

        holder.valueView.setText(((PaymentsFragment.PurchaseItem)rawData.get(position)).displayName);
        // A new listener is attached on every bind. The null check means a missing callBacks
        // simply ignores the tap.
        holder.cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(callBacks != null) callBacks.onItemClick(rawData.get(position),position);
            }
        });
    }

    /**
     * Delegates to the parent with no handling specific to payloads.
     */
    @Override
    public void bind(SelectedPacksHolder holder, List<Object> payloads) {
        super.bind(holder, payloads);
    }

    /**
     * Empty, so the cancel listener stays attached until the next bind replaces it.
     */
    @Override
    public void unbind(SelectedPacksHolder holder) {
    }

    public static class SelectedPacksHolder extends com.airbnb.epoxy.EpoxyHolder {
        ImageView cancelView;
        TextView titleView;
        TextView valueView;

        /**
         * The view type argument is accepted but not stored.
         */
        public SelectedPacksHolder(int viewType) {
        }

        @Override
        protected void bindView(View view) {
            cancelView = view.findViewById(R.id.cancel);
            titleView = view.findViewById(R.id.pack_title);
            valueView = view.findViewById(R.id.pack_value);
        }
    }

    /**
     * Ignores the previous model and rebinds everything.
     */
    @Override
    public void bind(SelectedPacksHolder holder, com.airbnb.epoxy.EpoxyModel<?> previouslyBoundModel) {
        SelectedPacksBaseModel that = (SelectedPacksBaseModel) previouslyBoundModel;

        bind(holder);
    }

    /**
     * Unlike the cancel listener, it calls callBacks without a null check and reads rawData at tap
     * time.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
                callBacks.onItemClick(rawData.get(position),position);

        }
    };
}
