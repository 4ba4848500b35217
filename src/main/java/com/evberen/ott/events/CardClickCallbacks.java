package com.evberen.ott.events;

import android.view.View;
import android.widget.ImageView;

/**
 * Click callback that Epoxy controllers and poster models report card and row taps to. item is
 * the tapped card or row data, position its adapter position.
 */
public interface CardClickCallbacks {

    void onItemClick(Object item, int position);

    /**
     * A tap on the item's image; imageView is the poster image, or null where the caller has none.
     */
    void onItemImageClick(Object item, int position, ImageView imageView);

    void onItemTap(Object item);

    /**
     * A tap on a view inside the item; code tells the caller's action or view type.
     */
    void onItemViewClick(Object item, int position, View view, int code);
}
