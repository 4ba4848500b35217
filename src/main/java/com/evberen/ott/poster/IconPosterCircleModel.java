/*
 * Renders one card as a circular poster with a title and subtitle in an Epoxy list. Epoxy builds
 * an IconPosterCircleHolder, whose bindView looks up the views and sets fonts once per view. bind
 * then fills those views from data, and unbind detaches the click listener before the view is
 * reused. data must be set, with a display block, before the model is bound, because bind reads it
 * without null checks.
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
import com.evberen.ottsdk.OttSdk;
import com.evberen.ottsdk.model.Card;

public class IconPosterCircleModel extends EpoxyModelWithHolder<IconPosterCircleModel.IconPosterCircleHolder> {

    public Card data;
    public int parentViewType;
    @ColorInt
    public int position;

    public CardClickCallbacks callBacks;

    // Clicks on the circular poster are ignored.
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

        }
    };

    @Override
    public void unbind(IconPosterCircleHolder holder) {
        // Detaching keeps a recycled view from carrying this model's listener into its next bind.
        holder.root.setOnClickListener(null);
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.icon_poster_circle;
    }

    @Override
    protected IconPosterCircleHolder createNewHolder() {
        return new IconPosterCircleHolder(parentViewType);
    }

    @Override
    public void bind(IconPosterCircleHolder holder) {

        // The card's image path becomes a full URL through the SDK config manager. The default
        // poster drawable shows while loading and again if the load fails, and the bitmap is
        // cropped to a circle before it is displayed.
        com.bumptech.glide.Glide.with(holder.root.getContext())
                .load(OttSdk.getInstance().getConfigManager().getContentUrl(data.getDisplay().getImageUrl()))
                .apply(com.bumptech.glide.request.RequestOptions.bitmapTransform(new jp.wasabeef.glide.transformations.CropCircleTransformation()))
                .placeholder(R.drawable.icon_poster_default)
                .error(R.drawable.icon_poster_default)
                .into(holder.poster);

        // Reattached on each bind because unbind removes it.
        holder.root.setOnClickListener(clickListener);
        holder.title.setText(data.getDisplay().getTitle());
        holder.subtitle.setText(data.getDisplay().getSubtitle1());
    }

    @Override
    public void bind(IconPosterCircleHolder holder, EpoxyModel<?> previouslyBoundModel) {
        // The previous model is only type-checked; the holder is always rebound in full.
        IconPosterCircleModel previousModel = (IconPosterCircleModel) previouslyBoundModel;
        bind(holder);
    }

    public static class IconPosterCircleHolder extends EpoxyHolder {

        View root;
        ImageView poster;
        TextView title,subtitle;

        public IconPosterCircleHolder(int parentViewType) {
        }


        @Override
        protected void bindView(View view) {

            root = view.findViewById(R.id.poster_root);

            view.findViewById(R.id.dividerview);
            poster = view.findViewById(R.id.poster_image);
            title = view.findViewById(R.id.title);
            subtitle = view.findViewById(R.id.subtitle);
            // Both text views get the same regular face, read from assets each time a new holder's
            // view is set up.
            Typeface font = Typeface.createFromAsset(view.getContext().getAssets(), "fonts/nunito_regular.ttf");
            title.setTypeface(font, Typeface.NORMAL);
            Typeface fontLight = Typeface.createFromAsset(view.getContext().getAssets(), "fonts/nunito_regular.ttf");
            subtitle.setTypeface(fontLight, Typeface.NORMAL);

        }


    }


}
