/*
 * Epoxy model that draws one Card as a poster from the network_poster layout. bind resets three
 * marker views, walks the card's display markers to show now-playing, badge and record markers,
 * wires the record marker and the root view to the CardClickCallbacks listener, and loads the card
 * image with Glide from a URL resolved by the OttSdk config manager. card, accentColor and
 * listener must be set before bind or a click: a null card fails in bind and a null listener fails
 * on click.
 */
package com.evberen.ott.poster;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.airbnb.epoxy.EpoxyHolder;
import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.EpoxyModelWithHolder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.frndlytv.R;
import com.evberen.ott.events.CardClickCallbacks;
import com.evberen.ott.utils.AppUtils;
import com.evberen.ott.utils.BundleKeys;
import com.evberen.ottsdk.OttSdk;
import com.evberen.ottsdk.model.Card;

public class NetworkPosterModel extends EpoxyModelWithHolder<NetworkPosterModel.PosterHolder> {
    public Card card;
    /**
     * Read only in createNewHolder, so a change after a holder exists does not resize that holder.
     */
    public int sizeMode;
    public @ColorInt
    int accentColor;


    public CardClickCallbacks listener;

    public NetworkPosterModel() {

    }

    @Override
    public void unbind(@NonNull PosterHolder holder) {
        holder.rootView.setOnClickListener(null);

    }

    /**
     * Reads card and accentColor when clicked, not when bound, so it reports the model's current
     * values.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            }

            listener.onItemClick(card,accentColor);


        }
    };

    @Override
    protected PosterHolder createNewHolder() {
        return new PosterHolder(sizeMode);
    }

    @Override
    public void bind(NetworkPosterModel.PosterHolder holder) {

        // Holders are recycled, so this resets the markers. Otherwise a previous card's now-playing,
        // badge or record state would stay visible.
        holder.nowPlayingMarker.setVisibility(View.GONE);
        holder.badgeMarker.setVisibility(View.GONE);
        holder.recordMarker.setVisibility(View.GONE);

        // A now_playing value takes precedence over the badge branch, while the record test runs
        // for every marker. Example: value NOW_PLAYING with type badge shows only the now-playing
        // marker, and with type record it would still apply the record marker. A null value or
        // type throws NullPointerException.
        for (int i = 0; i < card.getDisplay().getMarkers().size(); i++) {
            if (card.getDisplay().getMarkers().get(i).getValue().equalsIgnoreCase("now_playing")) {
                holder.nowPlayingMarker.setVisibility(View.VISIBLE);
            } else {
                if(card.getDisplay().getMarkers().get(i).getMarkerType().equalsIgnoreCase("badge"))
                {
                    AppUtils.applyMarkerStyle(card.getDisplay().getMarkers().get(i) , holder.badgeMarker ,holder.rootView.getContext());

                }

            }

            if(card.getDisplay().getMarkers().get(i).getMarkerType().equalsIgnoreCase("record") ||card.getDisplay().getMarkers().get(i).getMarkerType().equalsIgnoreCase("stoprecord"))
            {

                AppUtils.applyRecordMarker(card.getDisplay().getMarkers().get(i) , holder.recordMarker,card.getDisplay().getSubtitle5(),holder.rootView.getContext());

            }
        }

        // A new listener is attached on each bind and passes the record marker view to the
        // callback.
        holder.recordMarker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemViewClick(card,accentColor,holder.recordMarker,1);
            }
        });

        holder.rootView.setOnClickListener(clickListener);


        RequestBuilder<Drawable> builder = Glide.with(holder.rootView.getContext())
                .load(OttSdk.getInstance().getConfigManager()
                        .getContentUrl(card.getDisplay().getImageUrl()))
                .error(R.drawable.default_img);

        // Shows a copy at one tenth of the target size while the full image loads; default_img
        // replaces a failed load.
        builder.thumbnail(0.1f);
        builder.into(holder.posterImage);


    }

    @Override
    public void bind(@NonNull NetworkPosterModel.PosterHolder holder, @NonNull EpoxyModel<?> previouslyBoundModel) {
        NetworkPosterModel previousModel = (NetworkPosterModel) previouslyBoundModel;
        bind(holder);
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.network_poster;
    }

    /**
     * A non-static inner class, so each holder keeps a reference to the model that created it.
     */
    public class PosterHolder extends EpoxyHolder {
        View rootView;
        ImageView posterImage;
        TextView   nowPlayingMarker, badgeMarker , recordMarker;

        int sizeMode;

        public PosterHolder(int sizeMode) {
            this.sizeMode = sizeMode;
        }

        @Override
        protected void bindView(View itemView) {
            rootView = itemView.findViewById(R.id.poster_root);
            posterImage = itemView.findViewById(R.id.poster_image);
            nowPlayingMarker = itemView.findViewById(R.id.now_playing_marker);
            badgeMarker = itemView.findViewById(R.id.marker_badge);
            recordMarker = itemView.findViewById(R.id.marker_record);


            // Only this size mode overrides the root width with item_width; other modes keep the
            // layout's width.
            if (sizeMode == BundleKeys.intZeroAlt) {
                rootView.getLayoutParams().width = itemView.getResources().getDimensionPixelSize(R.dimen.item_width);
            }
        }
    }


}
