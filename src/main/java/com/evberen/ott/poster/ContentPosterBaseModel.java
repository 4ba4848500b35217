/*
 * Binds one Card into a poster tile. It loads the image with Glide, shows an optional parent icon,
 * the title, and a subtitle chosen by posterType, and drives the now playing, badge, seek bar and
 * record markers from the card's marker list. A tap on the tile root reports the card and position
 * through callBacks.onItemClick. A tap on the record marker reports through onItemViewClick with
 * code 1. The holder is built once per view for the model's viewType. bind first resets every
 * marker view, because holders are reused across cards.
 */
package com.evberen.ott.poster;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.ColorInt;

import com.airbnb.epoxy.EpoxyHolder;
import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.EpoxyModelWithHolder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.frndlytv.R;
import com.evberen.ott.events.CardClickCallbacks;
import com.evberen.ott.enums.PosterType;
import com.evberen.ott.utils.AppUtils;
import com.evberen.ott.utils.BundleKeys;
import com.evberen.ottsdk.OttSdk;
import com.evberen.ottsdk.model.Card;

public class ContentPosterBaseModel extends EpoxyModelWithHolder<ContentPosterBaseModel.ContentPosterHolder> {

    public Card card;
    public int viewType;
    public CardClickCallbacks callBacks;
    public String posterType;
    /**
     * Passed as the position argument to both click callbacks.
     */
    public @ColorInt int position;


    /**
     * One instance per model. It reads card and position when the click happens, so it reports
     * whatever those fields hold at that time.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            view.getId();
            //Card click
            callBacks.onItemClick(card, position);
        }
    };

    @Override
    public void unbind(ContentPosterHolder holder) {
        // Detaches the root click listener so a recycled view no longer calls back into this
        // model.
        holder.rootView.setOnClickListener(null);
    }

    @Override
    protected ContentPosterHolder createNewHolder() {
        // viewType is read only here, when the holder is created, to pick the tile width in
        // bindView.
        return new ContentPosterHolder(viewType);
    }

    @Override
    public void bind(ContentPosterHolder holder) {

        // The seek bar is made INVISIBLE, which keeps its space, while the other markers are made
        // GONE. These resets clear marker state left over from the card bound before.
        holder.seekBar.setVisibility(View.INVISIBLE);

        holder.nowPlayingMarker.setVisibility(View.GONE);
        holder.subtitleView.setVisibility(View.GONE);
        holder.badgeMarker.setVisibility(View.GONE);
        holder.recordMarker.setVisibility(View.GONE);

        // For each marker, the first chain matches a now_playing value, then a badge type, then a
        // seek_bar type. The record check after it is separate, so it is tested for every marker.
        // For example, markers [badge, record] style the badge and also apply the record marker.
        for(int i=0; i<card.getDisplay().getMarkers().size();i++) {
            // is Now playing
            if (card.getDisplay().getMarkers().get(i).getValue().equalsIgnoreCase("now_playing")) {
                holder.nowPlayingMarker.setVisibility(View.VISIBLE);
            } else if(card.getDisplay().getMarkers().get(i).getMarkerType().equalsIgnoreCase("badge")) {
                AppUtils.applyMarkerStyle(card.getDisplay().getMarkers().get(i), holder.badgeMarker, holder.rootView.getContext());
            }
            else if(card.getDisplay().getMarkers().get(i).getMarkerType().equalsIgnoreCase("seek_bar"))
                holder.seekBar.setVisibility(View.VISIBLE);


            if(card.getDisplay().getMarkers().get(i).getMarkerType().equalsIgnoreCase("record") ||
                    card.getDisplay().getMarkers().get(i).getMarkerType().equalsIgnoreCase("stoprecord")) {
                AppUtils.applyRecordMarker(card.getDisplay().getMarkers().get(i), holder.recordMarker, card.getDisplay().getSubtitle5(), holder.rootView.getContext());
            }

        }

        // A new listener is set on each bind. It captures this holder and reports the record
        // marker view with code 1.
        holder.recordMarker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callBacks.onItemViewClick(card,position, holder.recordMarker, 1);

            }
        });

        holder.rootView.setOnClickListener(clickListener);



        // The image path is resolved to a full URL by the SDK config manager. default_img shows
        // while the image loads and if it fails.
        RequestBuilder<Drawable> posterRequest = Glide.with(holder.rootView.getContext()).load(OttSdk.getInstance().getConfigManager().getContentUrl(card.getDisplay().getImageUrl())).placeholder(R.drawable.default_img).error(R.drawable.default_img);
        // Glide first shows a preview loaded at one tenth of the target size, then the full image.
        posterRequest.thumbnail(0.1f);
        posterRequest.into(holder.posterImage);

        // The icon loads only when a parent icon path is present. Otherwise the view is hidden, so
        // a recycled holder does not keep another card's icon.
        if(!card.getDisplay().getParentIcon().isEmpty()) {
            RequestBuilder<Drawable> iconRequest = Glide.with(holder.rootView.getContext()).load(OttSdk.getInstance().getConfigManager().getContentUrl(card.getDisplay().getParentIcon())).error(R.drawable.default_img);
            iconRequest.thumbnail(0.1f);
            iconRequest.into(holder.iconView);
            holder.iconView.setVisibility(View.VISIBLE);
        }
        else
            holder.iconView.setVisibility(View.GONE);


        // Content posters show subtitle1, and every other poster type shows the parent name. If
        // the chosen text is empty, the subtitle stays GONE from the reset above. posterType must
        // be non-null here.
        if(posterType.equalsIgnoreCase(PosterType.CONTENT_POSTER.getValue())) {
            if (!card.getDisplay().getSubtitle1().isEmpty()) {
                holder.subtitleView.setVisibility(View.VISIBLE);
                holder.subtitleView.setText(card.getDisplay().getSubtitle1());
            }

        }
        else if(!card.getDisplay().getParentName().isEmpty()) {

            holder.subtitleView.setVisibility(View.VISIBLE);
            holder.subtitleView.setText(card.getDisplay().getParentName());

        }
        holder.titleView.setText(card.getDisplay().getTitle());

    }

    @Override
    public void bind(ContentPosterHolder holder, EpoxyModel<?> previouslyBoundModel) {
        // The previous model is not used. A full bind runs each time, and the cast throws if the
        // previous model is of another class.
        ContentPosterBaseModel previousModel = (ContentPosterBaseModel) previouslyBoundModel;
        bind(holder);
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.content_poster;
    }

    /**
     * An inner class, so each holder keeps a reference to the model that created it.
     */
    public class ContentPosterHolder extends EpoxyHolder {
        View rootView;
        ImageView posterImage;
        ImageView iconView;
        TextView titleView;
        TextView nowPlayingMarker;
        TextView subtitleView;
        TextView badgeMarker;
        TextView recordMarker;
        SeekBar seekBar;
        int viewType;

        public ContentPosterHolder(int viewType) {
            this.viewType = viewType;
        }

        @Override
        protected void bindView(View itemView) {
            rootView = itemView.findViewById(R.id.poster_root);
            posterImage = (ImageView) itemView.findViewById(R.id.poster_image);
            iconView = (ImageView) itemView.findViewById(R.id.poster_icon);
            titleView = (TextView) itemView.findViewById(R.id.title);
            nowPlayingMarker = (TextView) itemView.findViewById(R.id.now_playing_marker);
            subtitleView = (TextView) itemView.findViewById(R.id.subtitle);
            badgeMarker = (TextView) itemView.findViewById(R.id.marker_badge);
            recordMarker = (TextView) itemView.findViewById(R.id.marker_record);
            seekBar = (SeekBar) itemView.findViewById(R.id.seekBar);

            // The font is loaded from assets once per holder, when its views are first looked up,
            // not on every bind.
            Typeface themeFont1 = Typeface.createFromAsset(itemView.getContext().getAssets(), "fonts/nunito_regular.ttf");
            titleView.setTypeface(themeFont1, Typeface.NORMAL);
            Typeface themeFont2 = Typeface.createFromAsset(itemView.getContext().getAssets(), "fonts/nunito_italic.ttf");
            titleView.setTypeface(themeFont1, Typeface.NORMAL);
            subtitleView.setTypeface(themeFont1, Typeface.NORMAL);

            // Only the intZeroAlt view type overrides the root width, setting it to the item_width
            // dimension. Other types keep the layout's width.
            if (viewType == BundleKeys.intZeroAlt) {
                rootView.getLayoutParams().width = itemView.getResources().getDimensionPixelSize(R.dimen.item_width);
            }

        }
    }
}
