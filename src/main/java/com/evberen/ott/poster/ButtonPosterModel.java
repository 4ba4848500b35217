/*
 * Epoxy model for one button-style poster built from a Card. bind loads the card image with Glide
 * when the URL is long enough; otherwise it clears the image and colours its background from a
 * textColour marker. It then sets the title and attaches a click handler that passes data and
 * position to callBacks. unbind detaches that handler so a recycled view no longer reports this
 * card, and the holder finds its views once and applies a bold font and a fixed width.
 */
package com.evberen.ott.poster;

import android.graphics.Color;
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
import com.evberen.ottsdk.OttSdk;
import com.evberen.ottsdk.model.Card;

public class ButtonPosterModel extends EpoxyModelWithHolder<ButtonPosterModel.ButtonPosterHolder> {

    /**
     * Must be non-null, with a non-null display, before bind runs, because bind dereferences it
     * without checks.
     */
    public Card data;
    public int parentViewType;
    public CardClickCallbacks callBacks;
    @ColorInt
    public int position;

    public ButtonPosterModel() {}

    /**
     * callBacks must be set by the time the poster is clicked.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            callBacks.onItemClick(data, position);
        }
    };

    @Override
    public void unbind(ButtonPosterHolder holder) {
        holder.rootView.setOnClickListener(null);
    }

    @Override
    protected ButtonPosterHolder createNewHolder() {
        return new ButtonPosterHolder(parentViewType);
    }

    @Override
    public void bind(ButtonPosterHolder holder) {

        // Only image URLs longer than 15 characters are loaded. A null or shorter value, for
        // example one of 10 characters, takes the colour branch instead.
        if (data.getDisplay().getImageUrl()!=null && data.getDisplay().getImageUrl().length() > 15) {
            Glide.with(holder.rootView.getContext())
                    .load(OttSdk.getInstance().getConfigManager().getContentUrl(data.getDisplay().getImageUrl()))
                    .placeholder(R.drawable.default_img)
                    .error(R.drawable.default_img)
                    .into(holder.posterImage);
        }else {
            // Clearing cancels any Glide request left from an earlier bind of this recycled view
            // before the drawable is emptied.
            Glide.with(holder.rootView.getContext()).clear(holder.posterImage);
            holder.posterImage.setImageDrawable(null);
            int markerCount = data.getDisplay().getMarkers().size();
            for (int i=0;i<markerCount;i++) {
                // Every textColour marker is applied in order and matched case-insensitively, so
                // the last valid one wins. Each value gets a leading # before parsing.
                if (data.getDisplay().getMarkers().get(i).getMarkerType().equalsIgnoreCase("textColour")) {
                    try {
                        holder.posterImage.setBackgroundColor(Color.parseColor("#"+data.getDisplay().getMarkers().get(i).getValue()));
                    }catch (Exception e){
                        // an invalid colour value leaves the background unchanged
                    }

                }
            }
        }
        holder.rootView.setOnClickListener(clickListener);
        holder.titleView.setVisibility(View.VISIBLE);
        holder.titleView.setText(data.getDisplay().getTitle());
    }

    @Override
    public void bind(ButtonPosterHolder holder, EpoxyModel<?> previouslyBound) {
        ButtonPosterModel prevModel = (ButtonPosterModel) previouslyBound;
        // Always performs a full bind, whatever was bound before.
        bind(holder);
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.button_poster;
    }

    public static class ButtonPosterHolder extends EpoxyHolder {
        View rootView;
        ImageView posterImage;
        TextView titleView;

        public ButtonPosterHolder(int viewType) {}

        @Override
        protected void bindView(View itemView) {
            rootView = itemView.findViewById(R.id.poster_root);
            posterImage = (ImageView) itemView.findViewById(R.id.poster_image);
            titleView = (TextView) itemView.findViewById(R.id.title);

            // Runs once per created holder, so the font asset and the max-width dimension are not
            // reloaded on each bind.
            Typeface extraCondensedFont = Typeface.createFromAsset(itemView.getContext().getAssets(), "fonts/nunito_bold.ttf");
            titleView.setTypeface(extraCondensedFont, Typeface.BOLD);
            rootView.getLayoutParams().width = itemView.getResources().getDimensionPixelSize(R.dimen.bup_max_width);
        }
    }
}
