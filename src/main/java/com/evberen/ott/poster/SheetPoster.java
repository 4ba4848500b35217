/*
 * Epoxy model that draws a card as a poster with a channel icon, title, subtitle and optional
 * seek, progress, tag and badge markers. createNewHolder builds the holder, its bindView caches
 * the child views, and bind resets the markers, applies each marker, loads both images with Glide
 * and attaches the row click. card, position and callbacks must be set before binding. A card
 * whose target path equals targetPath is auto-clicked after every bind, and a live card past its
 * end time plus AppConfig.liveNowDelayMs triggers onItemImageClick.
 */
package com.evberen.ott.poster;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.ColorInt;

import com.airbnb.epoxy.EpoxyHolder;
import com.airbnb.epoxy.EpoxyModelWithHolder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.frndlytv.R;
import com.evberen.ott.events.CardClickCallbacks;
import com.evberen.ott.utils.AppConfig;
import com.evberen.ott.utils.AppUtils;
import com.evberen.ottsdk.model.Card;

public class SheetPoster extends EpoxyModelWithHolder<SheetPoster.SheetPosterHolder> {

    public Card card;
    public int viewType;
    /**
     * Handed with every callback this model makes.
     */
    @ColorInt
    public int position;
    public CardClickCallbacks callbacks;
    /**
     * Path that picks the card to auto-click; null or empty turns it off. It is also passed to the
     * live-ended callback.
     */
    public String targetPath;

    /**
     * Reads card and position when clicked, so one listener serves every bind of this model.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            callbacks.onItemClick(card, position);
        }

    };

    /**
     * Wall-clock milliseconds since startTimeMillis; negative when the start is still ahead.
     */
    private long elapsedMillis(long startTimeMillis) {
        return (System.currentTimeMillis() - startTimeMillis);

    }

    /**
     * View cache for one row. channelImage holds the parent icon, which bind shows or hides per
     * card.
     */
    public static class SheetPosterHolder extends EpoxyHolder {
        View rootView;
        ImageView posterImage,channelImage;
        TextView title;
        TextView subTitle;
        ProgressBar seekBar;
        TextView tagMarker,badgeMarker;

        public SheetPosterHolder(int viewType) {
        }

        @Override
        protected void bindView(View itemView) {
            rootView = itemView.findViewById(R.id.poster_root);
            posterImage = itemView.findViewById(R.id.poster_image);
            channelImage = itemView.findViewById(R.id.channel_image);
            title = itemView.findViewById(R.id.title);
            subTitle = itemView.findViewById(R.id.subTitle);
            seekBar = itemView.findViewById(R.id.marker_seek);
            tagMarker = itemView.findViewById(R.id.marker_tag);
            badgeMarker = itemView.findViewById(R.id.marker_badge);
        }
    }

    @Override
    protected SheetPosterHolder createNewHolder() {
        return new SheetPosterHolder(viewType);
    }

    @Override
    public void bind(SheetPosterHolder holder) {
        // Here the seek bar itself is hidden and shown again, so a recycled row starts with no
        // bar.
        if (holder.seekBar != null)
            holder.seekBar.setVisibility(View.GONE);

        holder.tagMarker.setVisibility(View.GONE);
        holder.badgeMarker.setVisibility(View.GONE);

        for (int i=0;i<card.getDisplay().getMarkers().size();i++) {
            String markerType = card.getDisplay().getMarkers().get(i).getMarkerType();
            if (markerType.equalsIgnoreCase("seek")) {
                if (holder.seekBar != null) {
                    holder.seekBar.setVisibility(View.VISIBLE);
                    // The value times 100, truncated: "0.75" gives 75. With a null value the bar
                    // is still shown but keeps whatever progress it had before.
                    if (card.getDisplay().getMarkers().get(i).getValue()!=null)
                    holder.seekBar.setProgress((int) (Double.parseDouble(card.getDisplay().getMarkers().get(i).getValue()) * 100));
                }
            }
            else if (markerType.equalsIgnoreCase("showProgressBar")) {
                    // The bar is shown before the time fields are checked, so it stays visible
                    // even when the loop moves on.
                    holder.seekBar.setVisibility(View.VISIBLE);

                    if(card.getTarget().getPageAttributes() == null || card.getTarget().getPageAttributes().getStartTime() == null || card.getTarget().getPageAttributes().getStartTime().trim().length()<=0 ||
                            card.getTarget().getPageAttributes().getEndTime()== null || card.getTarget().getPageAttributes().getEndTime().trim().length()<=0)
                        continue;

                    // Start and end are read as epoch milliseconds so they can be compared with
                    // System.currentTimeMillis. Bad digits throw NumberFormatException.
                    long startTime = Long.parseLong(card.getTarget().getPageAttributes().getStartTime());
                    long endTime = Long.parseLong(card.getTarget().getPageAttributes().getEndTime());
                    long totalDuration = endTime-startTime;
                    long currentDuration = elapsedMillis(startTime);

                    // Example: start 2,000,000, end 5,600,000 and now 2,900,000 give progress
                    // 900,000*100/3,600,000 = 25. Past the end the computed value, e.g. 111, is
                    // clamped by ProgressBar to its max.
                    if (totalDuration != 0)
                        holder.seekBar.setProgress((int) ((currentDuration*100)/totalDuration));

                    // Notify once the elapsed time passes the end time plus the configured delay
                    if(currentDuration >= (totalDuration+ AppConfig.liveNowDelayMs)){
                        // onItemImageClick with targetPath and a null third argument signals that
                        // the airing ended. It fires on every bind past the threshold.
                        callbacks.onItemImageClick(targetPath, position, null);
                    }
            }
            else if(markerType.equalsIgnoreCase("tag") || markerType.equalsIgnoreCase("available_soon")
                    || markerType.equalsIgnoreCase("expiryDays") || markerType.equalsIgnoreCase("exipiryDays")) {
                holder.tagMarker.setVisibility(View.VISIBLE);
                AppUtils.applyMarkerStyle(card.getDisplay().getMarkers().get(i), holder.tagMarker, holder.rootView.getContext());
            }

            else if(markerType.equalsIgnoreCase("badge")) {
                holder.badgeMarker.setVisibility(View.VISIBLE);
                AppUtils.applyMarkerStyle(card.getDisplay().getMarkers().get(i), holder.badgeMarker, holder.rootView.getContext());
            }
        }

        // Select the card whose path matches the target path
        if(targetPath != null && targetPath.length()>0 && card.getTarget().getPath().equalsIgnoreCase(targetPath)){
            // No once-only flag is kept here, so each bind of a matching card posts another click
            // 10 ms later on the current thread's Looper.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    callbacks.onItemClick(card, position);
                }
            }, 10);
        }

        Glide.with(holder.rootView.getContext()).load(com.evberen.ottsdk.OttSdk.getInstance().getConfigManager().getContentUrl(card.getDisplay().getImageUrl()))
                .apply(new RequestOptions()
                        .placeholder(R.drawable.default_poster))
                .into(holder.posterImage);

        // A null or empty parent icon hides channelImage, so a recycled row doesn't show the
        // previous card's icon.
        if(card.getDisplay().getParentIcon() != null && !card.getDisplay().getParentIcon().isEmpty()) {
            holder.channelImage.setVisibility(View.VISIBLE);
            Glide.with(holder.rootView.getContext()).load(com.evberen.ottsdk.OttSdk.getInstance().getConfigManager().getContentUrl(card.getDisplay().getParentIcon()))
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.default_poster))
                    .into(holder.channelImage);
        }
        else
            holder.channelImage.setVisibility(View.GONE);

        holder.rootView.setOnClickListener(clickListener);

        holder.title.setVisibility(View.VISIBLE);
        holder.title.setText(card.getDisplay().getTitle());
        holder.subTitle.setText(card.getDisplay().getSubtitle1().trim());
        // Network content that isn't a network_poster card takes its title and count from
        // metadata, overriding the display text set just above.
        if(!card.getCardType().equalsIgnoreCase("network_poster") && card.getTarget().getPageAttributes() != null && card.getTarget().getPageAttributes().getContentType() != null &&
                card.getTarget().getPageAttributes().getContentType().trim().equalsIgnoreCase("network") &&
                card.getMetadata() != null) {
            holder.title.setText(card.getMetadata().getTitle() != null?card.getMetadata().getTitle().getValue().trim() : "");
            holder.subTitle.setText(card.getMetadata().getContentCount() != null?card.getMetadata().getContentCount().getValue().trim() : "");
        }
    }

    @Override
    protected int getDefaultLayout() {
        // The layout inflated for this model; the ids used in bindView come from it.
        return R.layout.list_poster;
    }
}
