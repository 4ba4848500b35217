/*
 * Epoxy model that shows a card as a rounded-corner image with a title and reports row clicks
 * through callbacks with the card and position. The holder caches the views, sets the title
 * typeface from an asset font and, for one view type, sets the row to a fixed width. bind loads
 * the image with Glide and attaches the click listener; unbind detaches it.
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
import com.evberen.ott.utils.BundleKeys;
import com.evberen.ottsdk.model.Card;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class SquarePoster extends EpoxyModelWithHolder<SquarePoster.SquarePosterHolder> {

    public Card card;
    /**
     * Handed with the click callback.
     */
    @ColorInt
    public int position;
    public CardClickCallbacks callbacks;
    public int viewType;

    /**
     * Reads card and position at click time and is reattached on every bind.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            callbacks.onItemClick(card, position);
        }

    };

    /**
     * Removes the listener so a recycled view doesn't report this model's card once it is unbound;
     * bind sets it again.
     */
    @Override
    public void unbind(SquarePosterHolder holder) {
        holder.rootView.setOnClickListener(null);
    }

    public static class SquarePosterHolder extends EpoxyHolder {
        View rootView;
        ImageView posterImage;
        TextView title;
        /**
         * Copied from the model when the holder is created and read in bindView to choose the row
         * width.
         */
        int viewType = 0;

        public SquarePosterHolder(int viewType) {
            this.viewType = viewType;
        }

        @Override
        protected void bindView(View itemView) {
            rootView = itemView.findViewById(R.id.poster_root);
            posterImage = itemView.findViewById(R.id.poster_image);
            title = itemView.findViewById(R.id.title);
            // The font is loaded from assets each time a holder is created. The title ends up in
            // the regular face.
            Typeface custom_font = Typeface.createFromAsset(itemView.getContext().getAssets(), "fonts/nunito_regular.ttf");
            title.setTypeface(custom_font, Typeface.NORMAL);
            Typeface.createFromAsset(itemView.getContext().getAssets(), "fonts/nunito_italic.ttf");
            title.setTypeface(custom_font, Typeface.NORMAL);
            // Only holders whose viewType equals BundleKeys.intZeroAlt get the fixed width from
            // resources; the others keep the layout's width.
            if (viewType == BundleKeys.intZeroAlt) {
                rootView.getLayoutParams().width = itemView.getResources().getDimensionPixelSize(R.dimen.ip_card_row_item_width);
            }
        }
    }

    @Override
    protected SquarePosterHolder createNewHolder() {
        return new SquarePosterHolder(viewType);
    }

    @Override
    public void bind(SquarePosterHolder holder) {
        // The image is drawn with corners of radius 15 px and no margin. The same drawable is used
        // as the placeholder and as the image shown when the load fails.
        Glide.with(holder.rootView.getContext()).load(com.evberen.ottsdk.OttSdk.getInstance().getConfigManager().getContentUrl(card.getDisplay().getImageUrl())).
                apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(15,0)).
                        placeholder(R.drawable.default_square_image).
                        error(R.drawable.default_square_image)
                ).into(holder.posterImage);


        holder.rootView.setOnClickListener(clickListener);

        holder.title.setVisibility(View.VISIBLE);
        holder.title.setText(card.getDisplay().getTitle());

    }

    /**
     * Epoxy calls this overload when it rebinds with an earlier model; here it always does a full
     * bind.
     */
    @Override
    public void bind(SquarePosterHolder holder, EpoxyModel<?> previouslyBoundModel) {
        SquarePoster poster = (SquarePoster) previouslyBoundModel;

        bind(holder);
    }

    @Override
    protected int getDefaultLayout() {
        // The layout inflated for this model; bindView looks up its view ids.
        return R.layout.circle_poster;
    }
}
