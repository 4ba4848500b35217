/*
 * Binds a card into a search result poster: title and subtitle, optional tag, badge, progress and
 * record markers, and click forwarding to CardClickCallbacks. bind first hides the three markers
 * it controls, then walks the card's marker list and shows and styles each marker whose type
 * matches. The parent view type shapes the layout in two places. The holder uses the value given
 * at creation to set view widths once, and bind uses the model's parentViewType to choose between
 * the grid-style title pair and the regular pair. Poster clicks report onItemClick; record marker
 * clicks report onItemViewClick.
 */
package com.evberen.ott.poster;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.ColorInt;

import com.airbnb.epoxy.EpoxyHolder;
import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.EpoxyModelWithHolder;
import com.frndlytv.R;
import com.evberen.ott.FixedAspectRatioRelativeLayout;
import com.evberen.ott.events.CardClickCallbacks;
import com.evberen.ott.utils.AppUtils;
import com.evberen.ott.utils.BundleKeys;
import com.evberen.ottsdk.OttSdk;
import com.evberen.ottsdk.model.Card;

public class SearchPosterModel extends EpoxyModelWithHolder<SearchPosterModel.SearchPosterHolder> {

    public Card data;
    public int parentViewType;
    @ColorInt
    public int position;

    public CardClickCallbacks callBacks;

    /**
     * Reads callBacks, data and position at click time, so callBacks must be set before the view
     * can be tapped.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            callBacks.onItemClick(data, position);
        }
    };

    @Override
    public void unbind(SearchPosterHolder holder) {
        // Only the root listener is cleared here; the record marker's listener stays until the
        // next bind replaces it.
        holder.root.setOnClickListener(null);
    }

    @Override
    protected SearchPosterModel.SearchPosterHolder createNewHolder() {
        return new SearchPosterHolder(parentViewType);
    }

    @Override
    public void bind(SearchPosterHolder holder) {

        // Hidden up front so a recycled view shows only the markers present on this card.
        holder.badgeMarker.setVisibility(View.GONE);
        holder.tagMarker.setVisibility(View.GONE);
        holder.seekMarker.setVisibility(View.GONE);

        // When data or its display is null, nothing below runs. The poster image, titles and
        // listeners keep whatever an earlier bind left in the view.
        if (data != null && data.getDisplay() != null) {

            if (data.getDisplay().getMarkers() != null) {
            // Markers apply in list order and are matched by type ignoring case. A later marker of
            // the same type restyles the same view, and any other type is skipped. Each marker's
            // type must be non-null.
            for (int i = 0; i < data.getDisplay().getMarkers().size(); i++) {

                if (data.getDisplay().getMarkers().get(i).getMarkerType().equalsIgnoreCase("tag")) {
                    holder.tagMarker.setVisibility(View.VISIBLE);
                    AppUtils.applyMarkerStyle(data.getDisplay().getMarkers().get(i), holder.tagMarker, holder.root.getContext());
                } else if (data.getDisplay().getMarkers().get(i).getMarkerType().equalsIgnoreCase("badge")) {
                    holder.badgeMarker.setVisibility(View.VISIBLE);
                    AppUtils.applyMarkerStyle(data.getDisplay().getMarkers().get(i), holder.badgeMarker, holder.root.getContext());
                    // A leading hash is prepended to the stored colour, so "FF0000" becomes
                    // "#FF0000". Color.parseColor throws IllegalArgumentException for text it
                    // cannot parse.
                    holder.badgeMarker.setBackgroundColor(Color.parseColor("#" + data.getDisplay().getMarkers().get(i).getBgColor()));
                } else if (data.getDisplay().getMarkers().get(i).getMarkerType().equalsIgnoreCase("seek")) {
                    holder.seekMarker.setVisibility(View.VISIBLE);
                    if (data.getDisplay().getMarkers().get(i).getValue() != null) {
                        // The value is parsed, multiplied by 100 and truncated, so "0.425" gives
                        // 42. A non-numeric value makes Double.parseDouble throw
                        // NumberFormatException. A null value leaves the bar visible with its
                        // previous progress.
                        int progress = (int) (Double.parseDouble(data.getDisplay().getMarkers().get(i).getValue()) * 100) ;
                        holder.seekMarker.setProgress(progress);
                    }
                } else if (data.getDisplay().getMarkers().get(i).getMarkerType().equalsIgnoreCase("record") ||
                        data.getDisplay().getMarkers().get(i).getMarkerType().equalsIgnoreCase("stoprecord")) {
                    // Both record types go through the same helper, which also receives the target
                    // path, so data.getTarget() must be non-null for these markers.
                    AppUtils.applyRecordMarker(data.getDisplay().getMarkers().get(i), holder.recordMarker, data.getTarget().getPath(), holder.root.getContext());
                }
            }
        }
        // A new listener is attached on every bind whatever the markers are. It passes the record
        // marker view and the constant 1 on to the callback.
        holder.recordMarker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callBacks.onItemViewClick(data, position, holder.recordMarker, 1);
            }
        });

        com.bumptech.glide.Glide.with(holder.root.getContext())
                .load(OttSdk.getInstance().getConfigManager().getContentUrl(data.getDisplay().getImageUrl()))
                .placeholder(R.drawable.default_poster)
                .error(R.drawable.default_poster)
                .into(holder.poster);


        holder.root.setOnClickListener(clickListener);
        holder.title.setText(data.getDisplay().getTitle());
            // Both subtitles start INVISIBLE. Whichever one the branch below keeps therefore stays
            // hidden but still holds its space when subtitle1 is null or empty.
            holder.gridSubtitle.setVisibility(View.INVISIBLE);
            holder.subtitle.setVisibility(View.INVISIBLE);

            // Reads the model's parentViewType, whereas the holder's width changes used the value
            // captured when the holder was created.
            if (parentViewType == BundleKeys.intZeroAlt) {
                holder.title.setVisibility(View.GONE);
                holder.subtitle.setVisibility(View.GONE);
                holder.gridTitle.setVisibility(View.VISIBLE);
                holder.gridTitle.setText(data.getDisplay().getTitle());
                // An empty subtitle is treated the same as a null one.
                if (data.getDisplay().getSubtitle1() != null && data.getDisplay().getSubtitle1().length() > 0) {
                    holder.gridSubtitle.setVisibility(View.VISIBLE);
                    holder.gridSubtitle.setText(data.getDisplay().getSubtitle1());
                }
            } else {
                holder.gridSubtitle.setVisibility(View.GONE);
                holder.gridTitle.setVisibility(View.GONE);
                holder.title.setVisibility(View.VISIBLE);

                if (data.getDisplay().getSubtitle1() != null && data.getDisplay().getSubtitle1().length() > 0) {
                    holder.subtitle.setVisibility(View.VISIBLE);
                    holder.subtitle.setText(data.getDisplay().getSubtitle1());
                }
            }
        }
    }

    @Override
    public void bind(SearchPosterHolder holder, EpoxyModel<?> previouslyBoundModel) {
        // The previous model is only type-checked; the holder is always rebound in full.
        SearchPosterModel previousModel = (SearchPosterModel) previouslyBoundModel;
        bind(holder);
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.search_poster_list;
    }

    public static class SearchPosterHolder extends EpoxyHolder {


        View root;
        ImageView poster;
        TextView title;
        TextView subtitle;
        TextView badgeMarker;
        TextView gridTitle;
        TextView gridSubtitle;
        ProgressBar seekMarker;
        TextView tagMarker;
        FixedAspectRatioRelativeLayout thumbnailContainer;
        TextView recordMarker;

        int viewType;

        public SearchPosterHolder(int parentViewType) {
            viewType = parentViewType;
        }


        @Override
        protected void bindView(View view) {

            thumbnailContainer = (FixedAspectRatioRelativeLayout) view.findViewById(R.id.thumbnail_container);
            root = view.findViewById(R.id.poster_root);
            poster = view.findViewById(R.id.poster_image);
            title = view.findViewById(R.id.title);
            subtitle = view.findViewById(R.id.subtitle);
            gridTitle = view.findViewById(R.id.gridstyletitle);
            gridSubtitle = view.findViewById(R.id.gridstylesubtitle);
            tagMarker = view.findViewById(R.id.marker_tag);
            badgeMarker = view.findViewById(R.id.marker_badge);
            seekMarker = view.findViewById(R.id.marker_seek);
            recordMarker = view.findViewById(R.id.marker_record);


            // Typefaces are built from assets each time a holder's view is set up. title and
            // gridTitle get the regular face and tagMarker the italic one.
            Typeface fontLight = Typeface.createFromAsset(view.getContext().getAssets(), "fonts/nunito_regular.ttf");
            title.setTypeface(fontLight, Typeface.NORMAL);

            Typeface fontItalic = Typeface.createFromAsset(view.getContext().getAssets(), "fonts/nunito_italic.ttf");
            tagMarker.setTypeface(fontItalic);

            title.setTypeface(fontLight, Typeface.NORMAL);
            gridTitle.setTypeface(fontLight, Typeface.NORMAL);

            // Widths are written into the existing layout params once, at view setup, so they last
            // for the holder's life and bind never undoes them. For this type the whole poster
            // takes pp_max_width; for the next one only the thumbnail container takes
            // detail_poster_width.
            if (viewType == BundleKeys.intZeroAlt) {
                root.getLayoutParams().width = view.getResources().getDimensionPixelSize(R.dimen.pp_max_width);
            }

            if (viewType == BundleKeys.intTwoAlt) {
                thumbnailContainer.getLayoutParams().width = view.getResources().getDimensionPixelSize(R.dimen.detail_poster_width);
            }
        }
    }



}
