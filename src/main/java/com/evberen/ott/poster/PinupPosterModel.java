/*
 * Epoxy model for a pinup poster built from a Card. bind shows tag and badge markers, detects a
 * live marker, loads the image with Glide and fills title and subtitle, then attaches a click
 * handler that passes card and position to callBacks. unbind removes that handler for recycling.
 * createNewHolder passes parentViewType to PinupPosterHolder, whose bindView fixes the poster
 * width only for the row layout.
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
import com.frndlytv.R;
import com.evberen.ott.events.CardClickCallbacks;
import com.evberen.ott.utils.AppUtils;
import com.evberen.ott.utils.BundleKeys;
import com.evberen.ottsdk.OttSdk;
import com.evberen.ottsdk.model.Card;

public class PinupPosterModel extends EpoxyModelWithHolder<PinupPosterModel.PinupPosterHolder> {

    /**
     * Must be non-null, with a display whose markers list and subtitle1 are non-null, because bind
     * reads them unchecked.
     */
    public Card card;
    public int parentViewType;
    public CardClickCallbacks callBacks;
    @ColorInt
    public int position;

    public PinupPosterModel() {}

    /**
     * callBacks must be set before the poster is clicked.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            callBacks.onItemClick(card, position);
        }
    };

    @Override
    public void unbind(PinupPosterHolder holder) {
        holder.rootView.setOnClickListener(null);
    }

    @Override
    protected PinupPosterHolder createNewHolder() {
        return new PinupPosterHolder(parentViewType);
    }

    @Override
    public void bind(PinupPosterHolder holder) {
        boolean isLive = false;
        // Both marker views are hidden first, so a recycled view shows neither unless this card
        // has that marker type.
        holder.markerTagView.setVisibility(View.GONE);
        holder.markerBadgeView.setVisibility(View.GONE);
        // Marker types match case-insensitively and unknown types are skipped. If several tags or
        // badges exist, each one restyles the same view and the last wins. A special marker whose
        // value is live_dot marks the card live.
        for (int i=0;i<card.getDisplay().getMarkers().size();i++){
            if (card.getDisplay().getMarkers().get(i).getMarkerType().equalsIgnoreCase("tag")){
                holder.markerTagView.setVisibility(View.VISIBLE);
                AppUtils.applyMarkerStyle(card.getDisplay().getMarkers().get(i),holder.markerTagView,holder.rootView.getContext());
            }else if (card.getDisplay().getMarkers().get(i).getMarkerType().equalsIgnoreCase("badge")){
                holder.markerBadgeView.setVisibility(View.VISIBLE);
                AppUtils.applyMarkerStyle(card.getDisplay().getMarkers().get(i),holder.markerBadgeView,holder.rootView.getContext());
            }else if (card.getDisplay().getMarkers().get(i).getMarkerType().equalsIgnoreCase("special")){
                if (card.getDisplay().getMarkers().get(i).getValue().equalsIgnoreCase("live_dot")){
                    isLive = true;
                }
            }
        }
        // A non-live card has all title compound drawables removed, while a live card leaves them
        // as they currently are.
        if (!isLive){
            holder.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        // The URL is resolved through the SDK's content-URL config and loaded with no placeholder
        // or length check.
        Glide.with(holder.rootView.getContext())
                .load(OttSdk.getInstance().getConfigManager().getContentUrl(card.getDisplay().getImageUrl())).into(holder.posterImage);

        holder.rootView.setOnClickListener(clickListener);
        holder.titleView.setText(card.getDisplay().getTitle());
        // subtitle1 must be non-null. An empty subtitle hides the view.
        if (!card.getDisplay().getSubtitle1().isEmpty()) {
            holder.subtitleView.setVisibility(View.VISIBLE);
            holder.subtitleView.setText(card.getDisplay().getSubtitle1());
        } else {
            holder.subtitleView.setVisibility(View.GONE);
        }
    }

    @Override
    public void bind(PinupPosterHolder holder, EpoxyModel<?> previouslyBound) {
        PinupPosterModel prevModel = (PinupPosterModel) previouslyBound;
        // Always performs a full bind.
        bind(holder);
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.pinup_poster;
    }

    public static class PinupPosterHolder extends EpoxyHolder {
        View rootView;
        ImageView posterImage;
        ImageView posterIcon;
        TextView markerTagView;
        TextView markerBadgeView;
        TextView titleView;
        TextView subtitleView;

        int viewType;
        /**
         * viewType is kept for bindView, which runs after construction.
         */
        public PinupPosterHolder(int viewType){
            this.viewType = viewType;
        }

        @Override
        protected void bindView(View itemView) {
            rootView = itemView.findViewById(R.id.poster_root);
            posterImage = (ImageView) itemView.findViewById(R.id.poster_image);
            posterIcon = (ImageView) itemView.findViewById(R.id.poster_icon);
            titleView = (TextView) itemView.findViewById(R.id.title);
            subtitleView = itemView.findViewById(R.id.subtitle);
            markerTagView = itemView.findViewById(R.id.marker_tag);
            markerBadgeView = itemView.findViewById(R.id.marker_badge);

            // Fonts are loaded from assets once per created holder: regular for the title and
            // italic for the tag.
            Typeface extraCondensedFont = Typeface.createFromAsset(itemView.getContext().getAssets(), "fonts/nunito_regular.ttf");
            titleView.setTypeface(extraCondensedFont, Typeface.NORMAL);

            Typeface italicFont = Typeface.createFromAsset(itemView.getContext().getAssets(),"fonts/nunito_italic.ttf");
            markerTagView.setTypeface(italicFont);

            titleView.setTypeface(extraCondensedFont, Typeface.NORMAL);

            // Only the row layout gets the fixed pp_max_width width; other types keep the width
            // from the layout file.
            if (viewType == BundleKeys.ROW_VIEW_TYPE){
                rootView.getLayoutParams().width = itemView.getResources().getDimensionPixelSize(R.dimen.pp_max_width);
            }

            // The poster icon is made visible here, and bind never changes it.
            posterIcon.setVisibility(View.VISIBLE);
        }
    }
}
