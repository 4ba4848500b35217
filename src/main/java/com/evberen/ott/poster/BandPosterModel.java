/*
 * Binds one poster card into the band_poster layout. It shows a tag marker, a blurred background
 * from the card's parent icon, the foreground image and a title, and a click reports the card and
 * position to the callbacks. createNewHolder hands parentViewType to a new BandPosterHolder, which
 * looks up its views and fonts once in bindView. bind then fills those views from card on every
 * binding. unbind removes the root's click listener, so a recycled view stops reporting this
 * model.
 */
package com.evberen.ott.poster;

import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;

import com.airbnb.epoxy.EpoxyHolder;
import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.EpoxyModelWithHolder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.frndlytv.R;
import com.evberen.ott.events.CardClickCallbacks;
import com.evberen.ott.utils.AppUtils;
import com.evberen.ott.utils.BundleKeys;
import com.evberen.ottsdk.OttSdk;
import com.evberen.ottsdk.model.Card;

public class BandPosterModel extends EpoxyModelWithHolder<BandPosterModel.BandPosterHolder> {

    /**
     * Reads callbacks, card and position when the click happens, not when the listener is built,
     * so it reports whatever the model holds at that moment.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            callbacks.onItemClick(card, position);
        }
    };
    public CardClickCallbacks callbacks;
    public Card card;
    /**
     * Used only when a holder is created; changing it afterwards does not resize a holder that
     * already exists.
     */
    public int parentViewType;
    /**
     * Handed back unchanged as the second argument of the item-click callback.
     */
    @ColorInt
    public int position;

    /**
     * Without this, a recycled root would keep this model's listener and report this card for
     * whatever it shows next.
     */
    @Override
    public void unbind(BandPosterHolder holder) {
        holder.root.setOnClickListener(null);
    }

    /**
     * The holder keeps parentViewType for bindView, which uses it once to decide the root width.
     */
    @Override
    protected BandPosterHolder createNewHolder() {
        return new BandPosterHolder(parentViewType);
    }

    @Override
    public void bind(final BandPosterHolder holder) {
        // markers must be non-null. Every tag marker styles the same markerTag view, so when there
        // are several the last one wins. markerTag is shown only when the card has a tag marker.
        holder.markerTag.setVisibility(View.GONE);
        for (int i = 0; i < card.getDisplay().getMarkers().size(); i++) {
            if (card.getDisplay().getMarkers().get(i).getMarkerType().equalsIgnoreCase("tag")) {
                holder.markerTag.setVisibility(View.VISIBLE);
                AppUtils.applyMarkerStyle(card.getDisplay().getMarkers().get(i), holder.markerTag, holder.root.getContext());
            }
        }

        // blurred parent icon as the background image
        Glide.with(holder.root.getContext())
                .load(OttSdk.getInstance().getConfigManager().getContentUrl(card.getDisplay().getParentIcon()))
                .placeholder(R.drawable.default_poster)
                .error(R.drawable.default_poster)
                .apply(RequestOptions.bitmapTransform(new jp.wasabeef.glide.transformations.BlurTransformation()))
                .into(holder.posterImage);
        // Loads the display image URL as given, not passed through the config manager, and falls
        // back to default_poster only on error.
        Glide.with(holder.root.getContext())
                .load(card.getDisplay().getImageUrl())
                .error(R.drawable.default_poster)
                .into(holder.posterIcon);

        holder.root.setOnClickListener(clickListener);
        holder.title.setText(card.getDisplay().getTitle());
    }

    /**
     * Always does a full bind; nothing from the previous model is reused or compared.
     */
    @Override
    public void bind(BandPosterHolder holder, EpoxyModel<?> previouslyBoundModel) {
        BandPosterModel previousModel = (BandPosterModel) previouslyBoundModel;
        bind(holder);
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.band_poster;
    }

    /**
     * Holds view references for one inflated band_poster view, plus the view type given at
     * creation.
     */
    public static class BandPosterHolder extends EpoxyHolder {
        View root;
        ImageView posterImage;
        ImageView posterIcon;
        TextView title;
        TextView markerTag;

        int viewType;

        public BandPosterHolder(int viewType) {
            this.viewType = viewType;
        }

        /**
         * Runs once per inflated view; both typefaces are created from the asset files again for
         * every new holder.
         */
        @Override
        protected void bindView(View itemView) {
            root = itemView.findViewById(R.id.poster_root);
            posterImage = itemView.findViewById(R.id.poster_image);
            posterIcon = itemView.findViewById(R.id.poster_icon);
            title = itemView.findViewById(R.id.title);
            markerTag = itemView.findViewById(R.id.marker_tag);

            Typeface nunitoRegular = Typeface.createFromAsset(itemView.getContext().getAssets(), "fonts/nunito_regular.ttf");
            title.setTypeface(nunitoRegular, Typeface.NORMAL);


            Typeface nunitoItalic = Typeface.createFromAsset(itemView.getContext().getAssets(), "fonts/nunito_italic.ttf");
            markerTag.setTypeface(nunitoItalic);

            title.setTypeface(nunitoRegular, Typeface.NORMAL);

            // Only holders made with the view type BundleKeys.intZeroAlt get a fixed root width
            // from pp_max_width; any other type keeps the width from the layout.
            if (viewType == BundleKeys.intZeroAlt) {
                root.getLayoutParams().width = itemView.getResources().getDimensionPixelSize(R.dimen.pp_max_width);
            }

        }
    }
}
