/*
 * Shows a content card as a sheet poster with an image, an optional parent icon, a title, a
 * subtitle, a record button and marker views. bind first hides every marker view, then walks the
 * card's markers. Depending on each marker it shows a now-playing label, a badge, a tag, or a
 * progress bar taken from a stored fraction or from live start and end times. Images load with
 * Glide from URLs resolved by the SDK's config manager. Taps on the root and the record button go
 * to callBacks, and a live item well past its end is reported through onItemImageClick with
 * sourceKey.
 */
package com.evberen.ott.poster;

import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.ColorInt;

import com.frndlytv.R;
import com.evberen.ott.events.CardClickCallbacks;
import com.evberen.ott.utils.AppConfig;
import com.evberen.ott.utils.AppUtils;
import com.evberen.ott.utils.BundleKeys;
import com.evberen.ottsdk.OttSdk;
import com.evberen.ottsdk.model.Card;

public class SheetPosterModel extends com.airbnb.epoxy.EpoxyModelWithHolder<SheetPosterModel.SheetPosterHolder>  {

    /**
     * Must be non-null with a non-null display before bind. Its target's page attributes are read
     * only for live progress markers.
     */
    public Card card;

    @ColorInt
    public int position;
    /**
     * Copied into the holder at creation, where it may fix the root and title widths.
     */
    public int viewType;

    /**
     * Passed to onItemImageClick when a live item has run past its end plus the delay.
     */
    public String sourceKey;
    public CardClickCallbacks callBacks;


    @Override
    protected int getDefaultLayout() {
        return R.layout.sheet_poster;
    }

    /**
     * Milliseconds from the given epoch time to now, negative if it lies in the future. Example:
     * now 1,150,000 and millis 1,000,000 gives 150,000.
     */
    private long millisSince(long millis){
        return (System.currentTimeMillis() - millis);
    }

    @Override
    public void unbind(SheetPosterModel.SheetPosterHolder holder) {

        // Only the root listener is cleared. The record button keeps its listener until the next
        // bind.
        holder.rootView.setOnClickListener(null);
    }

    @Override
    protected SheetPosterModel.SheetPosterHolder createNewHolder() {
        return new SheetPosterModel.SheetPosterHolder(viewType);
    }

    @Override
    public void bind(SheetPosterModel.SheetPosterHolder holder) {
        // Recycled holders may still show the last card's markers, so each one is reset first.
        // Badge and tag become INVISIBLE and keep their space, while the others become GONE.
        holder.badgeView.setVisibility(View.INVISIBLE);
        holder.tagView.setVisibility(View.INVISIBLE);
        holder.seekBar.setVisibility(View.GONE);
        holder.nowPlayingView.setVisibility(View.GONE);
        holder.posterIcon.setVisibility(View.GONE);
        // Markers apply in list order, and a later marker of the same kind restyles the same view.
        for (int i = 0; i < card.getDisplay().getMarkers().size(); i++) {
            String type = card.getDisplay().getMarkers().get(i).getMarkerType();
            // Matched on the value before the type, so a now_playing marker never gets its type's
            // styling. A null type throws at the next check unless the value matched here.
            if ("now_playing".equalsIgnoreCase(card.getDisplay().getMarkers().get(i).getValue())) {
                holder.nowPlayingView.setVisibility(View.VISIBLE);
            }
            else if (type.equalsIgnoreCase("badge")) {
                holder.badgeView.setVisibility(View.VISIBLE);
                AppUtils.applyMarkerStyle(card.getDisplay().getMarkers().get(i),holder.badgeView,holder.rootView.getContext());

            } else if (type.equalsIgnoreCase("tag") || type.equalsIgnoreCase("available_soon") || type.equalsIgnoreCase("expiryDays") || type.equalsIgnoreCase("exipiryDays")) {
                holder.tagView.setVisibility(View.VISIBLE);
                AppUtils.applyMarkerStyle(card.getDisplay().getMarkers().get(i),holder.tagView,holder.rootView.getContext());


            }  else if (type.equalsIgnoreCase("seek")) {
                holder.seekBar.setVisibility(View.VISIBLE);

                if (card.getDisplay().getMarkers().get(i).getValue() != null) {
                    // The value is read as a fraction and scaled by 100. For example, 0.4 gives
                    // 40. A non-numeric value throws NumberFormatException.
                    holder.seekBar.setProgress((int) (Double.parseDouble(card.getDisplay().getMarkers().get(i).getValue()) * 100));
                }

            }else if (type.equalsIgnoreCase("showProgressBar")) {
                holder.seekBar.setVisibility(View.VISIBLE);

                // Both times must be non-blank and are parsed as epoch ms. Example: start
                // 1,000,000, end 1,600,000, now 1,150,000 gives total 600,000, elapsed 150,000 and
                // progress 25. Equal times make total zero and give progress 0.
                if(card.getTarget().getPageAttributes()!=null && card.getTarget().getPageAttributes().getStartTime()!= null && card.getTarget().getPageAttributes().getStartTime().trim().length()>0
                && card.getTarget().getPageAttributes().getEndTime()!= null &&  card.getTarget().getPageAttributes().getEndTime().trim().length()>0) {

                    // The blank check trims but parsing does not, so surrounding spaces or
                    // non-digits throw NumberFormatException.
                    long start = Long.parseLong(card.getTarget().getPageAttributes().getStartTime());
                    long stop = Long.parseLong(card.getTarget().getPageAttributes().getEndTime());

                    long total = (stop - start);
                    long progressTime = millisSince(start);
                    // Before the start time, progressTime is negative. For example, start
                    // 1,000,000, end 1,600,000 and now 900,000 give -16.
                    holder.seekBar.setProgress(total > 0 ? (int) (progressTime * 100 / total) : 0);

                    // Past the end time plus the configured delay: let the callbacks react to the finished item
                    if ( progressTime >= total + AppConfig.liveNowDelayMs) {
                        // Runs inside bind, so it fires again on every rebind while the item stays
                        // past that point. callBacks must be non-null.
                        callBacks.onItemImageClick(sourceKey, position, null);
                    }
                }

            }
        }


        // A new listener is attached on each bind. It passes the card, the position, the record
        // view and 1.
        holder.recordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callBacks.onItemViewClick(card,position, holder.recordView,1);
            }
        });


        // When the SDK or its config manager is missing, no load starts, and the image view keeps
        // whatever it showed before.
        if(OttSdk.getInstance()!=null && OttSdk.getInstance().getConfigManager()!=null) {
            com.bumptech.glide.Glide.with(holder.rootView.getContext())
                    .load(OttSdk.getInstance().getConfigManager().getContentUrl(card.getDisplay().getImageUrl()))
                    .placeholder(R.drawable.default_poster)
                    .error(R.drawable.default_poster)
                    .into(holder.posterImage);
        }

        // The icon is shown only for a non-blank parent icon. Otherwise it stays GONE from the
        // reset above.
        if (card.getDisplay().getParentIcon() != null && card.getDisplay().getParentIcon().trim().length() > 0) {

            com.bumptech.glide.Glide.with(holder.rootView.getContext())
                    .load(OttSdk.getInstance().getConfigManager().getContentUrl(card.getDisplay().getParentIcon()))
                    .error(R.drawable.default_poster)
                    .into(holder.posterIcon);

            holder.posterIcon.setVisibility(View.VISIBLE);
        }
        // Reattached on every bind, since unbind clears it.
        holder.rootView.setOnClickListener(clickListener);
        holder.titleView.setText(card.getDisplay().getTitle());
        // Shows the view for a non-empty subtitle and hides it otherwise. A null subtitle throws.
        if (!card.getDisplay().getSubtitle1().isEmpty()) {
            holder.subtitleView.setVisibility(View.VISIBLE);
            holder.subtitleView.setText(card.getDisplay().getSubtitle1());
        } else {
            holder.subtitleView.setVisibility(View.GONE);
        }


    }

    /**
     * Ignores the previous model and performs a full bind.
     */
    @Override
    public void bind(SheetPosterModel.SheetPosterHolder holder, com.airbnb.epoxy.EpoxyModel<?> previouslyBoundModel) {
        SheetPosterModel that = (SheetPosterModel) previouslyBoundModel;

        bind(holder);
    }

    /**
     * Holds the view references found once per inflated view, so bind does no lookups.
     */
    public static class SheetPosterHolder extends com.airbnb.epoxy.EpoxyHolder  {

        View rootView;
        ImageView posterImage;

        TextView titleView;
        TextView subtitleView;

        TextView nowPlayingView;
        TextView badgeView;
        TextView tagView;
        TextView recordView;
        ImageView posterIcon;
        ProgressBar seekBar;

        /**
         * A copy of the model's viewType taken at creation.
         */
        int viewType;


        public SheetPosterHolder(int viewType) {
            this.viewType = viewType;
        }
        @Override
        protected void bindView(View view) {
            rootView = view.findViewById(R.id.poster_root);
            posterImage = view.findViewById(R.id.poster_image);
            posterIcon = view.findViewById(R.id.poster_icon);
            titleView = view.findViewById(R.id.title);
            subtitleView = view.findViewById(R.id.sub_title);
            badgeView = view.findViewById(R.id.marker_badge);
            tagView = view.findViewById(R.id.marker_tag);
            recordView = view.findViewById(R.id.marker_record);
            seekBar = view.findViewById(R.id.marker_seek);
            nowPlayingView = view.findViewById(R.id.now_playing_marker);

            // Only the title gets this face. The other text views keep the layout's font.
            Typeface nunitoRegular = Typeface.createFromAsset(view.getContext().getAssets(), "fonts/nunito_regular.ttf");

            titleView.setTypeface(nunitoRegular, Typeface.NORMAL);

            // For this type, both the root and the title take the sp_card_width dimension in
            // pixels, and the title is left-aligned.
            if (viewType == BundleKeys.intZeroAlt) {
                rootView.getLayoutParams().width = view.getResources().getDimensionPixelSize(R.dimen.sp_card_width);
                titleView.getLayoutParams().width = view.getResources().getDimensionPixelSize(R.dimen.sp_card_width);
                titleView.setGravity(Gravity.LEFT);

            }
        }
    }


    /**
     * Created once per model. It reads card and position when tapped and needs callBacks to be
     * non-null.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            callBacks.onItemClick(card, position);

        }
    };
}
