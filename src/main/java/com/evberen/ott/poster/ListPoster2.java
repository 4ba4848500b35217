/*
 * Epoxy model that draws one content card as a list row with a poster image, title, subtitles, a
 * description and optional seek, progress, tag and badge markers. The list framework calls
 * createNewHolder, then the holder's bindView looks up the child views, and then bind fills them
 * from card. bind first hides the markers and shows again only those the card's markers ask for.
 * card, position and callbacks must be set before bind runs. Clicks on the row, on the description
 * and on its "more" span all report through callbacks, and a card whose target path matches
 * targetPath is auto-clicked once per model instance.
 */
package com.evberen.ott.poster;

import android.os.Handler;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.airbnb.epoxy.EpoxyHolder;
import com.airbnb.epoxy.EpoxyModelWithHolder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.frndlytv.R;
import com.evberen.ott.events.CardClickCallbacks;
import com.evberen.ott.utils.AppConfig;
import com.evberen.ott.utils.AppUtils;
import com.evberen.ott.utils.BundleKeys;
import com.evberen.ottsdk.model.Card;

public class ListPoster2 extends EpoxyModelWithHolder<ListPoster2.ListPoster2Holder> {

    public Card card;
    public int viewType;
    /**
     * Handed unchanged with every callback this model and its description listeners make, so the
     * receiver can tell which item fired.
     */
    @ColorInt
    public int position;
    public CardClickCallbacks callbacks;
    /**
     * Path of the card to auto-select; null or empty turns the auto-click off. It is also the
     * first argument of the live-ended callback in the showProgressBar branch.
     */
    public String targetPath;
    /**
     * Set on the first matching bind so later binds of this same model instance don't post the
     * auto-click again; a new model instance starts at false.
     */
    private boolean targetClickPosted;

    /**
     * One listener reused across binds. It reads card and position when clicked, so it reports the
     * values held at click time, not at bind time.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            callbacks.onItemClick(card, position);
        }

    };

    /**
     * Wall-clock milliseconds from startTimeMillis to now; negative when the start is in the
     * future, e.g. a start 5,000 ms ahead gives -5,000.
     */
    private long elapsedMillis(long startTimeMillis) {
        return (System.currentTimeMillis() - startTimeMillis);

    }

    /**
     * Holds the child views of one row, looked up once in bindView so each bind can reuse them.
     */
    public static class ListPoster2Holder extends EpoxyHolder {
        View rootView;
        AppCompatImageView posterImage;
        AppCompatTextView title;
        AppCompatTextView subTitle;
        ProgressBar seekBar;
        LinearLayout seekLayout;
        AppCompatTextView tagMarker;
        AppCompatTextView badgeMarker;
        AppCompatTextView leftDuration;
        AppCompatTextView description;

        public ListPoster2Holder(int viewType) {
        }

        @Override
        protected void bindView(View itemView) {
            // findViewById returns null when an id is absent from the inflated layout, and bind
            // checks seekLayout for null before using it.
            rootView = itemView.findViewById(R.id.poster_root);
            posterImage = itemView.findViewById(R.id.poster_image);
            title = itemView.findViewById(R.id.title);
            subTitle = itemView.findViewById(R.id.sub_title);
            seekLayout = itemView.findViewById(R.id.seek_layout);
            seekBar = itemView.findViewById(R.id.marker_seek);
            tagMarker = itemView.findViewById(R.id.marker_tag);
            badgeMarker = itemView.findViewById(R.id.marker_badge);
            leftDuration = itemView.findViewById(R.id.left_duration);
            description = itemView.findViewById(R.id.description);
        }
    }

    @Override
    protected ListPoster2Holder createNewHolder() {
        return new ListPoster2Holder(viewType);
    }

    @Override
    public void bind(ListPoster2Holder holder) {
        // Holders are recycled, so the markers are hidden first; otherwise a marker shown for an
        // earlier card would stay visible.
        if (holder.seekLayout != null)
            holder.seekLayout.setVisibility(View.GONE);

        holder.tagMarker.setVisibility(View.GONE);
        holder.badgeMarker.setVisibility(View.GONE);

        // Each marker is matched by type, ignoring case, and unknown types are skipped. Markers of
        // the same kind share one view, so a later one overwrites an earlier one.
        for (int i=0;i<card.getDisplay().getMarkers().size();i++) {
            String markerType = card.getDisplay().getMarkers().get(i).getMarkerType();
            if (markerType.equalsIgnoreCase("seek")) {
                if (holder.seekLayout != null) {
                    holder.seekLayout.setVisibility(View.VISIBLE);
                    // A non-blank subtitle3 replaces this text further down in bind.
                    holder.leftDuration.setText(card.getDisplay().getSubtitle1());
                    if (card.getDisplay().getMarkers().get(i).getValue()!=null) {
                        // The value is multiplied by 100 and truncated, so "0.425" gives progress
                        // 42. A non-numeric value makes parseDouble throw NumberFormatException.
                        holder.seekBar.setProgress((int) (Double.parseDouble(card.getDisplay().getMarkers().get(i).getValue()) * 100));
                        holder.seekBar.setVisibility(View.VISIBLE);
                    }
                }
            }
            else if (markerType.equalsIgnoreCase("showProgressBar")) {
                // The bar is shown before the time check, so it stays visible even when start or
                // end time is missing and the loop moves on.
                holder.seekBar.setVisibility(View.VISIBLE);

                if(card.getTarget().getPageAttributes() == null || card.getTarget().getPageAttributes().getStartTime() == null || card.getTarget().getPageAttributes().getStartTime().trim().length()<=0 ||
                        card.getTarget().getPageAttributes().getEndTime()== null || card.getTarget().getPageAttributes().getEndTime().trim().length()<=0)
                    continue;

                // Start and end are treated as epoch milliseconds because elapsedMillis measures
                // against System.currentTimeMillis. A non-numeric string throws
                // NumberFormatException.
                long startTime = Long.parseLong(card.getTarget().getPageAttributes().getStartTime());
                long endTime = Long.parseLong(card.getTarget().getPageAttributes().getEndTime());
                long totalDuration = endTime-startTime;
                long currentDuration = elapsedMillis(startTime);

                // Example: start 1,000,000, end 1,600,000 and now 1,300,000 give a total of
                // 600,000 and an elapsed time of 300,000, so progress is 50. The check avoids
                // division by zero when start equals end.
                if (totalDuration != 0)
                    holder.seekBar.setProgress((int) ((currentDuration*100)/totalDuration));

                // Notify once the elapsed time passes the end time plus the configured delay
                if(currentDuration >= (totalDuration+ AppConfig.liveNowDelayMs)){
                    // Unlike the auto-click below, no once-only flag guards this call, so each
                    // bind past the threshold invokes it again.
                    callbacks.onItemImageClick(targetPath, position, null);
                }
            }
            else if(markerType.equalsIgnoreCase("tag") || markerType.equalsIgnoreCase("available_soon")
                    || markerType.equalsIgnoreCase("expiryDays") || markerType.equalsIgnoreCase("exipiryDays")) {
                holder.tagMarker.setVisibility(View.VISIBLE);
                // applyMarkerStyle styles the shared tag view from this marker. All four type
                // names land on that view, so the last one of them in the list wins.
                AppUtils.applyMarkerStyle(card.getDisplay().getMarkers().get(i), holder.tagMarker, holder.rootView.getContext());
            }

            else if(markerType.equalsIgnoreCase("badge")) {
                holder.badgeMarker.setVisibility(View.VISIBLE);
                AppUtils.applyMarkerStyle(card.getDisplay().getMarkers().get(i), holder.badgeMarker, holder.rootView.getContext());
            }
        }

        // Select the card whose path matches the target path
        if(!targetClickPosted && targetPath != null && targetPath.length()>0 && card.getTarget().getPath().equalsIgnoreCase(targetPath)){
            // Posting delivers the click after bind returns. It happens only once for this model.
            targetClickPosted = true;
            // A Handler built with no argument uses the calling thread's Looper, so the click runs
            // 10 ms later on the thread that ran bind.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    callbacks.onItemClick(card, position);
                }
            }, 10);
        }

        // The image address goes through the SDK's content URL mapping. The placeholder shows
        // until the image loads, and Glide replaces any earlier request on this recycled
        // ImageView.
        Glide.with(holder.rootView.getContext()).load(com.evberen.ottsdk.OttSdk.getInstance().getConfigManager().getContentUrl(card.getDisplay().getImageUrl()))
                .apply(new RequestOptions()
                        .placeholder(R.drawable.default_poster))
                .into(holder.posterImage);

        holder.rootView.setOnClickListener(clickListener);

        holder.title.setVisibility(View.VISIBLE);
        holder.title.setText(card.getDisplay().getTitle());
        // trim() needs a non-null subtitle1. subtitle2 and subtitle3 below have the same
        // requirement.
        holder.subTitle.setText(card.getDisplay().getSubtitle1().trim());

        // A blank subtitle3 leaves leftDuration as it was: subtitle1 from a seek marker, or text
        // from an earlier bind of this recycled holder.
        if (!card.getDisplay().getSubtitle3().trim().isEmpty()){
            holder.leftDuration.setText(card.getDisplay().getSubtitle3().trim());
        }

        // A blank subtitle2 clears the description text.
        if (!card.getDisplay().getSubtitle2().trim().isEmpty()) {
            holder.description.setText(card.getDisplay().getSubtitle2().trim());
        } else {
            holder.description.setText("");
        }

            // Shorten an ellipsized description and make the trailing "more" clickable
            holder.description.post(() -> {
                // This runs after layout because it is posted; before layout getLayout can return
                // null and no ellipsis is known yet.
                if (AppUtils.isEllipsized(holder.description)) {
                    // The whole description becomes clickable, not only the "more" span added
                    // below.
                    holder.description.setOnClickListener(new Poster2ClickListener(ListPoster2.this));
                    String text = holder.description.getText().toString();
                    // Cuts the text 10 plus BundleKeys.intZero characters before the visible end
                    // to make room for the suffix.
                    android.text.Layout layout = holder.description.getLayout();
                    int lastLine = layout.getLineCount() - 1;
                    // The visible end is where the ellipsis starts on the last line, or that
                    // line's end when it isn't ellipsized. Example: last line start 80 plus
                    // ellipsis start 30 gives 110.
                    int visibleEnd = layout.getEllipsisCount(lastLine) > 0
                            ? layout.getLineStart(lastLine) + layout.getEllipsisStart(lastLine)
                            : layout.getLineEnd(lastLine);
                    // Math.max keeps the cut at zero or above when visibleEnd is smaller than the
                    // amount taken off.
                    text = text.substring(0, Math.max(0, visibleEnd - BundleKeys.intZero - 10)) + " more ...";
                    holder.description.setText(text);
                    holder.description.setMovementMethod(LinkMovementMethod.getInstance());
                    // Html.fromHtml parses the shortened text, so markup in subtitle2 is rendered
                    // and entities can change the text length before the span is placed.
                    SpannableStringBuilder spannableString = new SpannableStringBuilder(Html.fromHtml(text));
                    // lastIndexOf finds the added suffix even if the description itself contains
                    // "more"; the span covers its four letters.
                    int moreStart = spannableString.toString().lastIndexOf("more");
                    spannableString.setSpan(
                            new MoreSpanClickListener(ListPoster2.this, true),
                            moreStart, moreStart + 4,
                            0);
                    holder.description.setText(spannableString, TextView.BufferType.SPANNABLE);
                }
            });

        // Cards whose content type is network, unless the card type is network_poster, take title
        // and subtitle from metadata. This block runs last so it overrides the display values set
        // above.
        if(!card.getCardType().equalsIgnoreCase("network_poster") && card.getTarget().getPageAttributes() != null && card.getTarget().getPageAttributes().getContentType() != null &&
                card.getTarget().getPageAttributes().getContentType().trim().equalsIgnoreCase("network") &&
                card.getMetadata() != null) {
            // A missing metadata title or content count blanks the field instead of keeping the
            // display text.
            holder.title.setText(card.getMetadata().getTitle() != null?card.getMetadata().getTitle().getValue().trim() : "");
            holder.subTitle.setText(card.getMetadata().getContentCount() != null?card.getMetadata().getContentCount().getValue().trim() : "");
        }
    }

    @Override
    protected int getDefaultLayout() {
        // The layout inflated for this model; bindView looks up its view ids.
        return R.layout.list_poster2;
    }
}
