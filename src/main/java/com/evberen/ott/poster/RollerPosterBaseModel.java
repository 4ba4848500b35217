/*
 * Binds one Card into a roller poster. It loads the image with Glide, sets the title and
 * subtitle1, and gives the image a transition name based on position. A tap on the image reports
 * the card and position through callBacks.onItemClick. The tile and title widths switch between
 * the rp_max_width dimension and the layout's own widths, depending on the model's viewType. The
 * holder records those layout widths before any override, so bind can restore them when a view is
 * reused.
 */
package com.evberen.ott.poster;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.epoxy.EpoxyHolder;
import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.EpoxyModelWithHolder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.frndlytv.R;
import com.evberen.ott.events.CardClickCallbacks;
import com.evberen.ott.utils.BundleKeys;
import com.evberen.ottsdk.OttSdk;
import com.evberen.ottsdk.model.Card;

public class RollerPosterBaseModel extends EpoxyModelWithHolder<RollerPosterBaseModel.RollerPosterHolder> {
    public CardClickCallbacks callBacks;
    public Card card;
    public int viewType;
    public int position;


    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            callBacks.onItemClick(card, position);
        }
    };

    @Override
    public void unbind(RollerPosterHolder holder) {
        holder.rootView.setOnClickListener(null);
        // Detaches both the root and the image listeners so a recycled view no longer calls into
        // this model.
        holder.posterImage.setOnClickListener(null);
    }

    @Override
    protected RollerPosterHolder createNewHolder() {
        // viewType is read only when the holder is created. bind reapplies the widths for the
        // viewType of the model being bound, since the view may be reused across view types.
        return new RollerPosterHolder(viewType);
    }

    @Override
    public void bind(RollerPosterHolder holder) {
        // Resolves the image path through the SDK config manager. default_movie_poster shows while
        // loading and on error.
        RequestBuilder<Drawable> posterRequest = Glide.with(holder.rootView.getContext()).load(OttSdk.getInstance().getConfigManager().getContentUrl(card.getDisplay().getImageUrl())).placeholder(R.drawable.default_movie_poster).error(R.drawable.default_movie_poster);

        posterRequest.into(holder.posterImage);

        int maxWidth = holder.rootView.getResources().getDimensionPixelSize(R.dimen.rp_max_width);
        // Widths are set on every bind. For example, a holder created for intZeroAlt and then
        // reused for another type goes back to defaultRootWidth and defaultTitleWidth.
        boolean maxSized = viewType == BundleKeys.intZeroAlt;
        holder.rootView.getLayoutParams().width = maxSized ? maxWidth : holder.defaultRootWidth;
        holder.titleView.getLayoutParams().width = maxSized ? maxWidth : holder.defaultTitleWidth;

        // Transition names need API 21 or later. Position 3, for example, gives "transition3",
        // which a shared-element transition can match on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            holder.posterImage.setTransitionName("transition" + position);
        }

        // A new listener is set on each bind, which replaces the one from the previous bind on
        // this view.
        holder.posterImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callBacks.onItemClick(card, position);
            }
        });
        holder.titleView.setText(card.getDisplay().getTitle());
        holder.subtitleView.setText(card.getDisplay().getSubtitle1());
    }

    @Override
    public void bind(RollerPosterHolder holder, EpoxyModel<?> previouslyBoundModel) {
        // Not used. A full bind runs each time, and the cast throws if the previous model is of
        // another class.
        RollerPosterBaseModel previousModel = (RollerPosterBaseModel) previouslyBoundModel;
        bind(holder);
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.roller_poster;
    }

    public static class RollerPosterHolder extends EpoxyHolder {
        View rootView;
        ImageView posterImage;
        TextView titleView;
        TextView subtitleView;
        int viewType;
        /**
         * The root width from the layout, captured before the intZeroAlt override so bind can
         * restore it.
         */
        int defaultRootWidth;
        int defaultTitleWidth;

        public RollerPosterHolder(int viewType) {
            this.viewType = viewType;
        }

        @Override
        protected void bindView(View itemView) {
            rootView = itemView.findViewById(R.id.poster_root);
            posterImage = (ImageView) itemView.findViewById(R.id.poster_image);
            titleView = itemView.findViewById(R.id.roller_poster_title);
            subtitleView = itemView.findViewById(R.id.roller_poster_subtitle);

            Typeface themeFont1 = Typeface.createFromAsset(itemView.getContext().getAssets(), "fonts/nunito_regular.ttf");
            titleView.setTypeface(themeFont1, Typeface.NORMAL);

            // Both defaults must be read before the override below. Otherwise they would record
            // the maximum width instead of the layout's.
            defaultRootWidth = rootView.getLayoutParams().width;
            defaultTitleWidth = titleView.getLayoutParams().width;

            if (viewType == BundleKeys.intZeroAlt) {
                rootView.getLayoutParams().width = itemView.getResources().getDimensionPixelSize(R.dimen.rp_max_width);
                titleView.getLayoutParams().width = itemView.getResources().getDimensionPixelSize(R.dimen.rp_max_width);
            }
        }
    }
}
