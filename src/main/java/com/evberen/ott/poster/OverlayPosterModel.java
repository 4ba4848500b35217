/*
 * Binds one card into the overlay_poster layout. It shows a poster image, an optional parent icon,
 * a title and subtitle, badge and tag markers, and a progress bar driven either by a seek marker
 * or by the card's start and end times. bind first hides every optional view, then each marker
 * turns on the view it styles, and images and text follow. A click on the poster image or title
 * reports the card and position to callbacks. When a time-based bar has passed its end plus
 * AppConfig.liveNowDelayMs, bind also calls callbacks.onItemImageClick with sectionCode and
 * position.
 */
package com.evberen.ott.poster;

import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.ColorInt;

import com.airbnb.epoxy.EpoxyHolder;
import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.EpoxyModelWithHolder;
import com.bumptech.glide.Glide;
import com.frndlytv.R;
import com.evberen.ott.events.CardClickCallbacks;
import com.evberen.ott.utils.AppConfig;
import com.evberen.ott.utils.AppUtils;
import com.evberen.ott.utils.BundleKeys;
import com.evberen.ott.utils.Logger2;
import com.evberen.ottsdk.OttSdk;
import com.evberen.ottsdk.model.Card;

public class OverlayPosterModel extends EpoxyModelWithHolder<OverlayPosterModel.OverlayPosterHolder> {

    /**
     * Reads callbacks, card and position at click time, so it reports the model's current values.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            callbacks.onItemClick(card, position);
        }
    };
    public CardClickCallbacks callbacks;
    public Card card;
    /**
     * Passed only to onItemImageClick when a time-based progress bar is past its end.
     */
    public String sectionCode;
    public int parentViewType;
    @ColorInt
    public int position;

    /**
     * Milliseconds from startTime to now, so startTime must be in epoch milliseconds for the
     * progress maths to hold.
     */
    private long elapsedSince(long startTime) {
        return System.currentTimeMillis() - startTime;
    }

    /**
     * Clears only the root's listener; bind attaches clickListener to posterImage and title.
     */
    @Override
    public void unbind(OverlayPosterHolder holder) {
        holder.root.setOnClickListener(null);
    }

    @Override
    protected OverlayPosterHolder createNewHolder() {
        return new OverlayPosterHolder(parentViewType);
    }

    @Override
    public void bind(OverlayPosterHolder holder) {
        // Holders are recycled, so every optional view is hidden first and shown again only if
        // this card calls for it.
        holder.subTitle.setVisibility(View.GONE);
        holder.title.setVisibility(View.GONE);
        holder.posterIcon.setVisibility(View.GONE);
        holder.markerBadge.setVisibility(View.GONE);
        holder.markerTag.setVisibility(View.GONE);
        holder.seekBar.setVisibility(View.GONE);

        // Markers are read in list order; when two markers drive the same view, the later one's
        // style or progress wins. The marker list and every marker type must be non-null.
        for (int i = 0; i < card.getDisplay().getMarkers().size(); i++) {
            String markerType = card.getDisplay().getMarkers().get(i).getMarkerType();

            if (markerType.equalsIgnoreCase("badge")) {
                holder.markerBadge.setVisibility(View.VISIBLE);
                AppUtils.applyMarkerStyle(card.getDisplay().getMarkers().get(i), holder.markerBadge, holder.root.getContext());
            } else if (markerType.equalsIgnoreCase("tag") || markerType.equalsIgnoreCase("available_soon") || markerType.equalsIgnoreCase("expiryDays") || markerType.equalsIgnoreCase("exipiryDays")) {
                holder.markerTag.setVisibility(View.VISIBLE);
                AppUtils.applyMarkerStyle(card.getDisplay().getMarkers().get(i), holder.markerTag, holder.root.getContext());
            } else if (markerType.equalsIgnoreCase("seek")) {
                holder.seekBar.setVisibility(View.VISIBLE);
                if (card.getDisplay().getMarkers().get(i).getValue() != null) {
                    holder.seekBar.setProgress((int) (100 * Double.parseDouble(card.getDisplay().getMarkers().get(i).getValue())));
                }
            } else if (markerType.equalsIgnoreCase("showProgressBar")) {
                holder.seekBar.setVisibility(View.VISIBLE);
                // The bar is shown even when the times are missing or blank, but its progress is
                // only set when both are present.
                if (card.getTarget().getPageAttributes() != null && card.getTarget().getPageAttributes().getStartTime() != null && card.getTarget().getPageAttributes().getStartTime().trim().length() > 0 && card.getTarget().getPageAttributes().getEndTime() != null && card.getTarget().getPageAttributes().getEndTime().trim().length() > 0) {
                    final long startTime = Long.parseLong(card.getTarget().getPageAttributes().getStartTime());
                    final long endTime = Long.parseLong(card.getTarget().getPageAttributes().getEndTime());

                    // Example: start 1000, end 11000, now 6000 gives a duration of 10000, elapsed
                    // 5000 and progress 50. A zero duration gives 0, and once past the end the
                    // value goes over 100, which the ProgressBar clamps to its maximum.
                    long duration = endTime - startTime;
                    long elapsed = elapsedSince(startTime);
                    // progress in percent
                    long progress = duration != 0 ? 100 * elapsed / duration : 0;
                    holder.seekBar.setProgress((int) progress);
                    // notify the callbacks once the end time plus the configured delay has passed
                    if (elapsed >= duration + AppConfig.liveNowDelayMs) {
                        callbacks.onItemImageClick(sectionCode, position, null);
                    }
                }
            } else if (markerType.equalsIgnoreCase("exipiryTime")) {
                // Only logged; this marker type changes no view.
                Logger2.log("exipiryTime : ", "exipiryTime : " + card.getDisplay().getMarkers().get(i).getValue());
            }
        }


        // Without the SDK or its config manager no image request is made, and posterIcon stays
        // hidden.
        if (OttSdk.getInstance() != null && OttSdk.getInstance().getConfigManager() != null) {

            // The image URL is trimmed before the config manager turns it into a content URL, so
            // it must be non-null.
            Glide.with(holder.root.getContext())
                    .load(OttSdk.getInstance().getConfigManager().getContentUrl(card.getDisplay().getImageUrl().trim()))
                    .placeholder(R.drawable.default_poster)
                    .error(R.drawable.default_poster)
                    .into(holder.posterImage);

            // The icon is shown only for a non-blank parent icon; otherwise it stays hidden from
            // the reset above.
            if (card.getDisplay().getParentIcon() != null && card.getDisplay().getParentIcon().trim().length() > 0) {
                Glide.with(holder.root.getContext())
                        .load(OttSdk.getInstance().getConfigManager().getContentUrl(card.getDisplay().getParentIcon()))
                        .error(R.drawable.default_poster)
                        .into(holder.posterIcon);
                holder.posterIcon.setVisibility(View.VISIBLE);
            }

        }

        // Clicks are taken on the image and the title rather than on the root.
        holder.posterImage.setOnClickListener(clickListener);
        holder.title.setOnClickListener(clickListener);
        // A null or blank title keeps the title view hidden.
        if (card.getDisplay().getTitle() != null && card.getDisplay().getTitle().trim().length() > 0) {
            holder.title.setVisibility(View.VISIBLE);
            holder.title.setText(card.getDisplay().getTitle());
        }

        // getSubtitle1 must be non-null here; an empty subtitle keeps the view hidden.
        if (!card.getDisplay().getSubtitle1().isEmpty()) {
            holder.subTitle.setVisibility(View.VISIBLE);
            holder.subTitle.setText(card.getDisplay().getSubtitle1());
        }
    }

    /**
     * Always does a full bind; the previous model is not used to skip work.
     */
    @Override
    public void bind(OverlayPosterHolder holder, EpoxyModel<?> previouslyBoundModel) {
        OverlayPosterModel previousModel = (OverlayPosterModel) previouslyBoundModel;
        bind(holder);
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.overlay_poster;
    }

    /**
     * Holds view references for one inflated overlay_poster view, plus the view type given at
     * creation.
     */
    public static class OverlayPosterHolder extends EpoxyHolder {
        View root;
        ImageView posterImage;
        ImageView posterIcon;
        TextView title;
        TextView subTitle;
        TextView markerBadge;
        TextView markerTag;
        ProgressBar seekBar;

        int viewType;

        public OverlayPosterHolder(int viewType) {
            this.viewType = viewType;
        }

        /**
         * Runs once per inflated view; the font is read from assets for each new holder.
         */
        @Override
        protected void bindView(View itemView) {
            root = itemView.findViewById(R.id.poster_root);
            posterImage = itemView.findViewById(R.id.poster_image);
            posterIcon = itemView.findViewById(R.id.poster_icon);
            title = itemView.findViewById(R.id.title);
            subTitle = itemView.findViewById(R.id.sub_title);
            markerBadge = itemView.findViewById(R.id.marker_badge);
            markerTag = itemView.findViewById(R.id.marker_tag);

            seekBar = itemView.findViewById(R.id.marker_seek);

            Typeface nunitoRegular = Typeface.createFromAsset(itemView.getContext().getAssets(), "fonts/nunito_regular.ttf");
            title.setTypeface(nunitoRegular, Typeface.NORMAL);

            // Holders made with the view type BundleKeys.intZeroAlt get a fixed width from
            // op_card_width on both root and title, with left-aligned title text.
            if (viewType == BundleKeys.intZeroAlt) {
                root.getLayoutParams().width = itemView.getResources().getDimensionPixelSize(R.dimen.op_card_width);
                title.getLayoutParams().width = itemView.getResources().getDimensionPixelSize(R.dimen.op_card_width);
                title.setGravity(Gravity.LEFT);
            }

        }
    }
}
