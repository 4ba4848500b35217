/*
 * Builds a promotional pane whose content is assembled in code from rows of typed elements. bind
 * clears the pane, sets the header title and a Glide-loaded background, then appends a title row,
 * one row of text views per data row, and hidden rows holding the first button element. The
 * background image and any created button share one click listener. That listener sends the first
 * button element found in dataRows, along with buttonColor, to the callbacks. Views are created
 * with the application context rather than the item view's context.
 */
package com.evberen.ott.poster;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.epoxy.EpoxyHolder;
import com.airbnb.epoxy.EpoxyModelWithHolder;
import com.bumptech.glide.Glide;
import com.frndlytv.R;
import com.evberen.ott.OTTApplication;
import com.evberen.ott.events.CardClickCallbacks;
import com.evberen.ott.widget.HeaderItemWithControls;
import com.evberen.ottsdk.OttSdk;
import com.evberen.ottsdk.model.Content;

import java.util.List;

public class ContentPaneModel extends EpoxyModelWithHolder<ContentPaneModel.ContentPaneHolder> {

    /**
     * Asks Epoxy to save the bound view's state and restore it on later binds of this item.
     */
    @Override
    public boolean shouldSaveViewState() {
        return true;
    }

    /**
     * Passed to the holder constructor when Epoxy creates a holder.
     */
    int viewType;
    public HeaderItemWithControls headerItem;
    public List<Content.DataRow> dataRows;
    List rightButtons;
    List leftButtons;
    public int postion;
    public CardClickCallbacks callbacks;
    int spacing;
    RecyclerView.RecycledViewPool recycledViewPool;
    /**
     * Sent as the second argument of onItemClick on every click.
     */
    @ColorInt
    int buttonColor;
    /**
     * The element is looked up on each click, so it reflects dataRows as they are at click time;
     * it is null when dataRows is null or holds no button.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            callbacks.onItemClick(findButtonElement(), buttonColor);
        }
    };


    /**
     * Scans rows in order, and the elements within each row, returning the first whose type equals
     * "button" ignoring case; for rows [[text, Button], [button]] it returns the second element of
     * the first row. Every element type it reaches must be non-null.
     */
    private Content.Elements findButtonElement() {
        if (dataRows == null) {
            return null;
        }
        for (int j = 0; j < dataRows.size(); j++) {
            List<Content.Elements> elementsList = dataRows.get(j).getElements();
            for (int k = 0; k < elementsList.size(); k++) {
                if (elementsList.get(k).getElementType().equalsIgnoreCase("button")) {
                    return elementsList.get(k);
                }
            }

        }
        return null;
    }

    /**
     * Performs the same clearing that bind already does as its first step.
     */
    public void clearViews(ContentPaneHolder holder) {
        holder.contentPane.removeAllViews();
    }

    /**
     * Each data row gets its own centered horizontal row; a row with no text elements still adds
     * an empty row.
     */
    private void addTextRows(ContentPaneHolder holder) {
        if (dataRows == null) {
            return;
        }
        for (int j = 0; j < dataRows.size(); j++) {
            LinearLayout layout = new LinearLayout(OTTApplication.getAppContext());
            layout.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            layout.setLayoutParams(params);
            layout.setGravity(Gravity.CENTER);
            List<Content.Elements> elementsList = dataRows.get(j).getElements();
            for (int k = 0; k < elementsList.size(); k++) {
                // Only text elements are added; buttons and other types are skipped here.
                if (elementsList.get(k).getElementType().equalsIgnoreCase("text")) {
                    // Each text view has weight 1, so the text elements in a row split its width
                    // evenly, for example three texts get a third each.
                    layout.addView(createTextView(elementsList.get(k), holder));
                }
            }
            holder.contentPane.addView(layout);
        }
    }

    // Adds hidden rows up to and including the first one that holds a button
    private void addButtonRows(ContentPaneHolder holder) {
        if (dataRows == null) {
            return;
        }
        for (int j = 0; j < dataRows.size(); j++) {
            LinearLayout layout = new LinearLayout(OTTApplication.getAppContext());
            layout.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layout.setLayoutParams(params);
            layout.setGravity(Gravity.CENTER);
            List<Content.Elements> elementsList = dataRows.get(j).getElements();
            boolean buttonFound = false;
            // Only the first button of a row is added, and the inner loop stops there.
            for (int k = 0; k < elementsList.size(); k++) {
                if (elementsList.get(k).getElementType().equalsIgnoreCase("button")) {
                    layout.addView(createButton(elementsList.get(k), holder));
                    buttonFound = true;
                    break;
                }
            }
            // Set to GONE before being added, so these rows take no space. For rows [text], [text,
            // button], [button], two hidden rows are added: the first is empty, the second holds
            // the button, and the third row is never visited.
            layout.setVisibility(View.GONE);
            holder.contentPane.addView(layout);
            if (buttonFound) {
                break;
            }
        }
    }

    /**
     * Wraps the header title in a full-width centered row with the same content_pane_title_padding
     * on all four sides; headerItem must be non-null.
     */
    private void addTitle(ContentPaneHolder holder) {
        LinearLayout layout = new LinearLayout(OTTApplication.getAppContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(params);
        layout.setGravity(Gravity.CENTER);
        TextView titleView = new TextView(OTTApplication.getAppContext());
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleView.setLayoutParams(titleParams);
        titleView.setTextColor(Color.WHITE);
        titleView.setText(headerItem.getTitle());
        titleView.setPadding(
                holder.contentPane.getResources().getDimensionPixelSize(R.dimen.content_pane_title_padding),
                holder.contentPane.getResources().getDimensionPixelSize(R.dimen.content_pane_title_padding),
                holder.contentPane.getResources().getDimensionPixelSize(R.dimen.content_pane_title_padding),
                holder.contentPane.getResources().getDimensionPixelSize(R.dimen.content_pane_title_padding)
        );
        layout.addView(titleView);
        holder.contentPane.addView(layout);
    }

    /**
     * Full-width, white-on-theme-colour button that shares the pane's click listener, so pressing
     * it reports the same element and colour as tapping the background.
     */
    private View createButton(Content.Elements element, ContentPaneHolder holder) {
        Button button = new Button(OTTApplication.getAppContext());
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        button.setLayoutParams(titleParams);
        button.setTextColor(Color.WHITE);
        button.setText(element.getData());
        button.setGravity(Gravity.CENTER);
        button.setBackgroundColor(OTTApplication.getAppContext().getResources().getColor(R.color.rm_theme_color));
        button.setPadding(0, 0, 0, 0);
        button.setOnClickListener(clickListener);
        return button;
    }

    /**
     * Full-width layout params combined with weight 1 let a row share its space equally among its
     * text views.
     */
    private View createTextView(Content.Elements element, ContentPaneHolder holder) {
        TextView textView = new TextView(OTTApplication.getAppContext());
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
        textView.setLayoutParams(textParams);
        textView.setTextColor(Color.WHITE);
        textView.setText(element.getData());
        textView.setPadding(0, 0, 0, 0);
        return textView;
    }

    @Override
    protected ContentPaneHolder createNewHolder() {
        return new ContentPaneHolder(viewType);
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.content_pane;
    }

    @Override
    public void bind(@NonNull ContentPaneHolder holder) {
        // Each bind appends new child rows, so the old ones are removed first; without this, a
        // rebound holder would stack duplicate rows.
        holder.contentPane.removeAllViews();
        holder.titleText.setText(headerItem.getTitle());
        // The subtitle is treated as an image path and turned into a URL by the config manager;
        // default_banner is shown if the load fails.
        Glide.with(OTTApplication.getAppContext()).load(OttSdk.getInstance().getConfigManager().getContentUrl(headerItem.getSubtitle())).error(R.drawable.default_banner).into(holder.backgroundImage);
        holder.backgroundImage.setOnClickListener(clickListener);
        // This order fixes the pane's children as the title row, then the text rows, then the
        // hidden button rows.
        addTitle(holder);
        addTextRows(holder);
        addButtonRows(holder);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.LEFT;
    }

    /**
     * Holds the title, the background image and the LinearLayout that bind fills; the constructor
     * argument is not stored.
     */
    public static class ContentPaneHolder extends EpoxyHolder {
        TextView titleText;
        ImageView backgroundImage;
        LinearLayout contentPane;

        public ContentPaneHolder(int viewType) {
        }

        @Override
        protected void bindView(View itemView) {
            titleText = itemView.findViewById(R.id.contentpanetitle);
            contentPane = itemView.findViewById(R.id.contentpane);
            backgroundImage = itemView.findViewById(R.id.background_image);
        }
    }
}
