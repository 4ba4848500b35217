/*
 * Shows a content card as a poster with an image, title, up to two subtitles and a duration
 * marker. createNewHolder builds a holder from viewType. Its bindView finds the views once, sets
 * fonts and may fix the width. bind then fills those views from card on every bind, including
 * rebinds against a previous model. A tap on the root goes through clickListener to callBacks with
 * the card and position. unbind detaches that listener.
 */
package com.evberen.ott.poster;

import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;

import com.frndlytv.R;
import com.evberen.ott.events.CardClickCallbacks;
import com.evberen.ott.utils.AppUtils;
import com.evberen.ott.utils.BundleKeys;
import com.evberen.ottsdk.model.Card;

public class InfoPosterBaseModel extends com.airbnb.epoxy.EpoxyModelWithHolder<InfoPosterBaseModel.InfoPosterHolder>  {

    /**
     * Source of the image URL, title, subtitles and markers. It and its display must be non-null
     * before bind, which dereferences them without checks.
     */
    public Card card;

    /**
     * Passed to callBacks.onItemClick together with the card when the poster is tapped.
     */
    @ColorInt
    public int position;
    /**
     * Read only when a holder is created. A holder whose type equals BundleKeys.intZeroAlt gets a
     * fixed root width.
     */
    public int viewType;

    /**
     * Must be set before the first tap, because the click listener calls it without a null check.
     */
    public CardClickCallbacks callBacks;

    @Override
    protected int getDefaultLayout() {
        return R.layout.info_poster;
    }

    /**
     * Detaches the click listener so a recycled view cannot report this model's card after
     * unbinding.
     */
    @Override
    public void unbind(InfoPosterBaseModel.InfoPosterHolder holder) {

        holder.rootView.setOnClickListener(null);
    }

    @Override
    protected InfoPosterBaseModel.InfoPosterHolder createNewHolder() {
        // viewType is copied into the holder here, so changing it later does not affect holders
        // that already exist.
        return new InfoPosterBaseModel.InfoPosterHolder(viewType);
    }

    @Override
    public void bind(InfoPosterBaseModel.InfoPosterHolder holder) {

        // Only "duration" markers are styled, each onto the same view in list order. A marker with
        // a null type throws here. A card without one shows no marker.
        holder.durationMarkerView.setVisibility(View.GONE);
        for (int i = 0; i < card.getDisplay().getMarkers().size(); i++) {
            String type = card.getDisplay().getMarkers().get(i).getMarkerType();
            if (type.equalsIgnoreCase("duration")) {
                AppUtils.applyMarkerStyle(card.getDisplay().getMarkers().get(i),holder.durationMarkerView,holder.rootView.getContext());

            }

        }
        // Reattached on every bind, since unbind clears it.
        holder.rootView.setOnClickListener(clickListener);
        // Loads the image URL with Glide and shows default_img while loading and when loading
        // fails.
        com.bumptech.glide.RequestBuilder req = com.bumptech.glide.Glide.with(holder.rootView.getContext())
                .load(card.getDisplay().getImageUrl())
                .placeholder(R.drawable.default_img)
                .error(R.drawable.default_img);
        req.thumbnail(.1f);
        // into starts the request. Glide clears any earlier request on the same view, so a
        // recycled view does not end up with the previous card's image.
        req.into(holder.posterImage);


        // These views are shown for a non-empty subtitle and hidden for an empty one. A null
        // subtitle throws.
        if (!card.getDisplay().getSubtitle1().isEmpty()) {
            holder.subtitleView.setVisibility(View.VISIBLE);
            holder.subtitleView.setText(card.getDisplay().getSubtitle1());
        } else {
            holder.subtitleView.setVisibility(View.GONE);
        }
        if (!card.getDisplay().getSubtitle2().isEmpty()) {
            holder.subtitle2View.setVisibility(View.VISIBLE);
            holder.subtitle2View.setText(card.getDisplay().getSubtitle2());
        } else {
            holder.subtitle2View.setVisibility(View.GONE);
        }

        // The title is always set, while the subtitle views may be hidden above.
        holder.titleView.setText(card.getDisplay().getTitle());
    }


    /**
     * Not static, so each holder keeps a reference to the model that created it.
     */
    public class InfoPosterHolder extends com.airbnb.epoxy.EpoxyHolder {

         View rootView;
         ImageView posterImage;
         TextView titleView;
        TextView subtitleView;
        TextView subtitle2View;
        TextView durationMarkerView;
        /**
         * A copy of viewType taken at creation. bindView uses it to choose the width.
         */
        int cardType;

        public InfoPosterHolder(int cardType) {
            this.cardType = cardType;
        }

        @Override
        protected void bindView(View view) {
            // Views are looked up once per inflated view. Every later bind reuses these
            // references.
            rootView = view.findViewById(R.id.poster_root);
            posterImage = view.findViewById(R.id.poster_image);
            titleView = view.findViewById(R.id.title);
            subtitleView = view.findViewById(R.id.subtitle);
            subtitle2View = view.findViewById(R.id.subtitle2);
            durationMarkerView = view.findViewById(R.id.marker_duration);

            // Both faces are loaded from assets each time a new holder binds a view.
            Typeface nunitoRegular = Typeface.createFromAsset(view.getContext().getAssets(), "fonts/nunito_regular.ttf");
            Typeface nunitoItalic = Typeface.createFromAsset(view.getContext().getAssets(), "fonts/nunito_italic.ttf");


            // Only the title and first subtitle get the regular face here. The second subtitle and
            // the marker keep the layout's font.
            titleView.setTypeface(nunitoRegular,Typeface.NORMAL);
            titleView.setTypeface(nunitoRegular, Typeface.NORMAL);
            subtitleView.setTypeface(nunitoRegular, Typeface.NORMAL);

            // For this card type the root width becomes the sp_card_width dimension in pixels.
            // Other types keep the layout's width.
            if (cardType == BundleKeys.intZeroAlt) {
                rootView.getLayoutParams().width = view.getResources().getDimensionPixelSize(R.dimen.sp_card_width);
            }

        }
    }


    /**
     * Ignores the previous model and does a full bind, so every view is reset even if only one
     * field changed.
     */
    @Override
    public void bind(InfoPosterBaseModel.InfoPosterHolder holder, com.airbnb.epoxy.EpoxyModel<?> previouslyBoundModel) {
        InfoPosterBaseModel that = (InfoPosterBaseModel) previouslyBoundModel;

        bind(holder);
    }

    /**
     * Created once per model instance. It reads card and position when tapped, so it uses the
     * values current at that moment.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
                callBacks.onItemClick(card, position);

        }
    };
}
