/*
 * Binds one card to a rectangular icon poster, and a click on it forwards the card and its
 * position to the supplied callbacks. The holder keeps the parent view type it was given at
 * creation, and bind uses that value to decide whether the title is shown. bind loads the card's
 * parent icon and attaches the shared click listener. unbind removes the listener so a recycled
 * view stops reporting clicks for this model.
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
import com.frndlytv.R;
import com.evberen.ott.events.CardClickCallbacks;
import com.evberen.ott.utils.BundleKeys;
import com.evberen.ottsdk.OttSdk;
import com.evberen.ottsdk.model.Card;

public class IconPosterModel extends EpoxyModelWithHolder<IconPosterModel.IconPosterHolder> {

    public Card data;
    public int parentViewType;
    @ColorInt
    public int position;

    public CardClickCallbacks callbacks;

    /**
     * The listener reads callbacks, data and position when the click happens, so callbacks must be
     * set before the view can be tapped.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            callbacks.onItemClick(data, position);
        }
    };

    @Override
    public void unbind(IconPosterHolder holder) {
        holder.root.setOnClickListener(null);

    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.icon_poster;
    }

    @Override
    protected IconPosterHolder createNewHolder() {
        return new IconPosterHolder(parentViewType);
    }

    @Override
    public void bind(IconPosterHolder holder) {

        // Loads the display's parent icon rather than its main image, resolved to a full URL by
        // the SDK config manager. The default image covers both loading and a failed load.
        com.bumptech.glide.Glide.with(holder.root.getContext())
                .load(OttSdk.getInstance().getConfigManager().getContentUrl(data.getDisplay().getParentIcon()))
                .placeholder(R.drawable.default_img)
                .error(R.drawable.default_img)
                .into(holder.poster);
        holder.root.setOnClickListener(clickListener);

        // For the two view types compared here the title is GONE, and any other value shows it
        // with the card title. Both branches set visibility so a recycled view never keeps the
        // previous state.
        if ((holder.viewType == BundleKeys.intZeroAlt) || (holder.viewType == BundleKeys.intTwoAlt)) {
            holder.title.setVisibility(View.GONE);
        } else {
            holder.title.setVisibility(View.VISIBLE);
            holder.title.setText(data.getDisplay().getTitle());
        }

    }

    @Override
    public void bind(IconPosterHolder holder, EpoxyModel<?> previouslyBoundModel) {
        // The previous model is only type-checked; the holder is always rebound in full.
        IconPosterModel previousModel = (IconPosterModel) previouslyBoundModel;
        bind(holder);
    }

    public static class IconPosterHolder extends EpoxyHolder {

        View root;
        ImageView poster;
        TextView title;
        int viewType;

        public IconPosterHolder(int parentViewType) {
            // Captured once at creation; bind compares against this value, not against the model's
            // own parentViewType.
            viewType = parentViewType;
        }


        @Override
        protected void bindView(View view) {

            root = view.findViewById(R.id.poster_root);
            poster = view.findViewById(R.id.poster_image);
            title = view.findViewById(R.id.title);
            Typeface fontLight = Typeface.createFromAsset(view.getContext().getAssets(), "fonts/nunito_regular.ttf");
            title.setTypeface(fontLight, Typeface.NORMAL);

            Typeface fontItalic = Typeface.createFromAsset(view.getContext().getAssets(), "fonts/nunito_italic.ttf");

            title.setTypeface(fontLight, Typeface.NORMAL);

        }


    }


}
