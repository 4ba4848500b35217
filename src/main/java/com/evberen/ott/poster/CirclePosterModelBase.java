/*
 * Shows a content card as a round poster image with its title and forwards clicks to a callback.
 * The caller fills the public fields before the model is added. createNewHolder passes
 * parentViewType to the holder, whose bindView looks up the views, sets the title font and, for
 * one view type, widens the root. bind loads the image through Glide from a URL resolved by the
 * SDK config manager, crops it to a circle and attaches the click listener, which unbind removes
 * again.
 */
package com.evberen.ott.poster;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.airbnb.epoxy.EpoxyHolder;
import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.EpoxyModelWithHolder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.frndlytv.R;
import com.evberen.ott.events.CardClickCallbacks;
import com.evberen.ott.utils.BundleKeys;
import com.evberen.ottsdk.OttSdk;
import com.evberen.ottsdk.model.Card;

public class CirclePosterModelBase extends EpoxyModelWithHolder<CirclePosterModelBase.CirclePosterHolder> {
    public Card card;
    public int parentViewType;
    public @ColorInt
    int position;
    public CardClickCallbacks callbacks;

    /**
     * Reads card, position and callbacks at click time, so callbacks must be set before the view
     * can be tapped.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            callbacks.onItemClick(card, position);

        }
    };

    @Override
    public void unbind(CirclePosterHolder holder) {
        // Drops the listener so that a recycled view no longer reports clicks for this model.
        holder.rootView.setOnClickListener(null);
    }

    @Override
    protected CirclePosterHolder createNewHolder() {
        return new CirclePosterHolder(parentViewType);
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.circle_poster;
    }

    @Override
    public void bind(@NonNull CirclePosterHolder holder) {

        // card and its display must be non-null here, and the image path is passed through
        // getContentUrl before it is loaded.
        RequestBuilder<Bitmap> requestBuilder = Glide.with(holder.rootView.getContext()).asBitmap();
        requestBuilder.load(OttSdk.getInstance().getConfigManager().getContentUrl(card.getDisplay().getImageUrl()));
        // If the load fails, the default image is shown instead.
        RequestBuilder<Bitmap> glideRequest = requestBuilder.error(R.drawable.default_img);

        // Shows the loaded poster as a circle
        glideRequest.into(new BitmapImageViewTarget(holder.posterImage) {
            @Override
            protected void setResource(Bitmap resource) {
                RoundedBitmapDrawable circularBitmapDrawable =
                        RoundedBitmapDrawableFactory.create(holder.rootView.getContext().getResources(), resource);
                circularBitmapDrawable.setCircular(true);
                holder.posterImage.setImageDrawable(circularBitmapDrawable);
            }
        });
        holder.rootView.setOnClickListener(clickListener);
        // Set to visible on every bind, so the title shows whatever state the recycled view was
        // left in.
        holder.titleText.setVisibility(View.VISIBLE);
        holder.titleText.setText(card.getDisplay().getTitle());
    }

    @Override
    public void bind(CirclePosterHolder holder, EpoxyModel<?> previouslyBoundModel) {
        CirclePosterModelBase previousModel = (CirclePosterModelBase) previouslyBoundModel;
        // The previous model is not compared, so the view is always fully rebound.
        bind(holder);
    }

    public static class CirclePosterHolder extends EpoxyHolder {
        View rootView;
        ImageView posterImage;
        TextView titleText;
        int viewType;

        public CirclePosterHolder(int viewType) {
            this.viewType = viewType;
        }

        @Override
        protected void bindView(View itemView) {
            rootView = itemView.findViewById(R.id.poster_root);
            posterImage = (ImageView) itemView.findViewById(R.id.poster_image);
            titleText = (TextView) itemView.findViewById(R.id.title);
            // The typeface is read from assets each time a holder binds a view.
            Typeface font = Typeface.createFromAsset( itemView.getContext().getAssets(), "fonts/nunito_regular.ttf" );
            titleText.setTypeface( font, Typeface.NORMAL );
            Typeface font2 = Typeface.createFromAsset( itemView.getContext().getAssets(), "fonts/nunito_italic.ttf" );
            titleText.setTypeface( font, Typeface.NORMAL );
            // Only this view type gets a fixed width from ip_card_row_item_width, which is written
            // into the root's existing layout params.
            if (viewType == BundleKeys.intZeroAlt) {
                ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
                layoutParams.width = itemView.getResources().getDimensionPixelSize(R.dimen.ip_card_row_item_width);
            }

        }
    }
}
