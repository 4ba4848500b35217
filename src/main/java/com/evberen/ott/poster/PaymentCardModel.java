/*
 * Epoxy model for one payment package card: a header with title, subtitle and marker tag, an inner
 * Carousel of models, and an info icon. setData supplies the shared view pool, the carousel
 * models, the raw payments rows and a layout type, while title, subtitle, positions, isSubscribed
 * and callBacks are public fields set directly. createNewHolder passes the layout type to
 * PaymentCardHolder, whose bindView sets carousel padding and spacing once per view. bind then
 * fills the header, reloads the carousel and picks the tag from the rawData entry at position and
 * the subscribed flag.
 */
package com.evberen.ott.poster;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.epoxy.EpoxyHolder;
import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.EpoxyModelWithHolder;
import com.frndlytv.R;
import com.evberen.ott.events.CardClickCallbacks;
import com.evberen.ott.fragments.PaymentsFragment;
import com.evberen.ott.utils.BundleKeys;
import com.evberen.ott.utils.GridEdgeDecoration;
import com.evberen.ott.utils.Logger2;
import com.evberen.ott.utils.SpacingItemDecoration;
import com.evberen.ott.views.Carousel;
import com.evberen.ottsdk.model.Card;

import java.util.List;

/**
 * Epoxy model for a payment package card; binds the package data into payment_card_item.
 */
public class PaymentCardModel extends EpoxyModelWithHolder<PaymentCardModel.PaymentCardHolder> {
    public Card data;
    public int parentViewType;
    List models;
    /**
     * Rows of the payments list, indexed by position. Only PurchaseItem entries affect the marker
     * tag.
     */
    List rawData;
    /**
     * Layout type, fixed when the holder is created. It gives grid spacing when it equals
     * GRID_VIEW_TYPE and row spacing otherwise.
     */
    int itemType;
    public String packTitle;
    public String packSubTitle;

    public int position;
    public int packagePosition;
    public boolean isSubscribed;
    RecyclerView.RecycledViewPool recycledViewPool;
    public CardClickCallbacks callBacks;

    /**
     * itemType only takes effect when Epoxy creates a new holder; a recycled holder keeps the
     * spacing it was built with.
     */
    public void setData(RecyclerView.RecycledViewPool pool, List models, List rawData, int itemType){
        this.recycledViewPool = pool;
        this.models = models;
        this.rawData = rawData;
        this.itemType = itemType;
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            callBacks.onItemClick(data, position);
        }
    };

    @Override
    public void unbind(PaymentCardHolder holder) {
        holder.rootView.setOnClickListener(null);
    }

    @Override
    protected PaymentCardHolder createNewHolder() {
        // Of the three arguments, the holder keeps only itemType, which bindView uses for padding
        // and decorations.
        return new PaymentCardHolder(parentViewType,isSubscribed,itemType);
    }

    @Override
    public void bind(PaymentCardHolder holder) {
        if (recycledViewPool != null)
            holder.carousel.setRecycledViewPool(recycledViewPool);
        // The tag starts hidden on each bind, so a recycled view shows none unless the rawData
        // entry is a PurchaseItem that needs one.
        holder.markerTagView.setVisibility(View.GONE);
        holder.titleView.setText(packTitle+"  ");
        holder.subtitleView.setText(packSubTitle);

        // The models are set for the row layout type and then refreshed, on every bind.
        holder.carousel.setModels(models, BundleKeys.ROW_VIEW_TYPE);
        holder.carousel.refreshModels();

        // When rawData is non-null, it must have an entry at position; a shorter list makes get
        // throw IndexOutOfBoundsException.
        if (rawData!=null && rawData.get(position) instanceof PaymentsFragment.PurchaseItem ){
            Logger2.debug(PaymentCardModel.class.getSimpleName()," marker tag is "+((PaymentsFragment.PurchaseItem)rawData.get(position)).packageTag);

            // An unsubscribed package shows the package tag only when packageTag still has text
            // after trimming, so null or only spaces hides it. The header colour is the same in
            // both branches.
            if ( !isSubscribed){
                holder.headerLayout.setBackgroundColor(Color.parseColor("#4f5157"));
                if(((PaymentsFragment.PurchaseItem)rawData.get(position)).packageTag != null && ((PaymentsFragment.PurchaseItem)rawData.get(position)).packageTag.trim().length()>0) {
                    holder.markerTagView.setBackground(holder.rootView.getContext().getResources().getDrawable(R.drawable.ic_tag_packages));
                    holder.markerTagView.setText(((PaymentsFragment.PurchaseItem)rawData.get(position)).packageTag);
                    holder.markerTagView.setVisibility(View.VISIBLE);
                }else {
                    holder.markerTagView.setVisibility(View.GONE);
                }
            }else {
                // A subscribed package always shows the fixed SUBSCRIBED label, whatever
                // packageTag holds.
                holder.headerLayout.setBackgroundColor(Color.parseColor("#4f5157"));
                holder.markerTagView.setBackground(holder.rootView.getContext().getResources().getDrawable(R.drawable.ic_tag_subscribed_pack_bg));

                holder.markerTagView.setText("SUBSCRIBED");
                holder.markerTagView.setVisibility(View.VISIBLE);
            }
        }

        // A new listener is attached on each bind so it captures this model's rawData and
        // packagePosition. When callBacks is null, the click does nothing.
        holder.infoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBacks!=null)callBacks.onItemViewClick(rawData,packagePosition,null,8);
            }
        });
    }

    @Override
    public void bind(PaymentCardModel.PaymentCardHolder holder, EpoxyModel<?> previouslyBound) {
        PaymentCardModel prevModel = (PaymentCardModel) previouslyBound;
        bind(holder);
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.payment_card_item;
    }

    public static class PaymentCardHolder extends EpoxyHolder {
        View rootView;
        TextView titleView;
        TextView subtitleView;

        TextView markerTagView;

        Carousel carousel;

        ImageView infoIcon;
        RelativeLayout headerLayout;

        int viewType;

        /**
         * Only viewType is kept, and bindView reads it afterwards.
         */
        public PaymentCardHolder(int parentViewType,boolean isSubscribed,int viewType){
            this.viewType = viewType;
        }


        @Override
        protected void bindView(View itemView) {
            rootView = itemView.findViewById(R.id.payment_card);
            headerLayout =  (RelativeLayout)itemView.findViewById(R.id.packageheader);
            titleView = (TextView) itemView.findViewById(R.id.pack_title);
            subtitleView = (TextView) itemView.findViewById(R.id.pack_subtitle);
            markerTagView = (TextView)itemView.findViewById(R.id.pack_marker_tag);

            carousel = (Carousel) itemView.findViewById(R.id.pay_recycler_view);

            infoIcon = (ImageView)itemView.findViewById(R.id.pack_info);

            ProgressBar progressBar = itemView.findViewById(R.id.progressBar);

            Typeface extraCondensedFont = Typeface.createFromAsset(itemView.getContext().getAssets(), "fonts/nunito_regular.ttf");

            titleView.setTypeface(extraCondensedFont, Typeface.NORMAL);

            // Runs once per created holder, so the padding and decorations below are added once
            // per view rather than on every bind.
            carousel.initLayout();
            // The base left padding and pay-card spacing apply to every type. The branch below
            // then replaces the padding and adds a second decoration.
            carousel.setPadding(itemView.getResources().getDimensionPixelSize(R.dimen.recyclerview_padding),0,0,0);
            carousel.addItemDecoration(new SpacingItemDecoration(0, 0, 0, itemView.getResources().getDimensionPixelSize(R.dimen.pay_card_spacing), true));

            if (viewType == BundleKeys.GRID_VIEW_TYPE){
                // Grid layout gets a bottom padding equal to the left padding and a grid edge
                // decoration built from the home and top card spacings.
                carousel.setPadding(itemView.getResources().getDimensionPixelSize(R.dimen.recyclerview_padding),0,0,
                        itemView.getResources().getDimensionPixelSize(R.dimen.recyclerview_padding));
                carousel.addItemDecoration(new GridEdgeDecoration(
                        itemView.getResources().getDimensionPixelSize(R.dimen.card_spacing_home),
                        itemView.getResources().getDimensionPixelSize(R.dimen.card_spacing_top),
                        false));
            }else {
                // Other types get a fixed 30-pixel bottom padding and row card spacing.
                carousel.setPadding(itemView.getResources().getDimensionPixelSize(R.dimen.recyclerview_padding),0,0,30);
                carousel.addItemDecoration(new SpacingItemDecoration(itemView.getResources().getDimensionPixelSize(R.dimen.card_spacing), true));
            }

        }
    }
}
