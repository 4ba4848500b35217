/*
 * Handles a tap on a dialog item's favourite icon: it blocks further taps and calls one of two
 * service-manager methods with favouriteId. FavouriteResultCallback then reports the outcome and
 * toggles the icon.
 */
package com.evberen.ott.fragments;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.evberen.ottsdk.OttSdk;

class FavouriteClickListener implements View.OnClickListener {
    final BottomRenderingDialogFragment fragment;
    final AppCompatImageView iconView;
    final int itemPosition;
    final String favouriteId;

    FavouriteClickListener(BottomRenderingDialogFragment fragment, AppCompatImageView iconView, int itemPosition, String favouriteId) {
        this.fragment = fragment;
        this.iconView = iconView;
        this.itemPosition = itemPosition;
        this.favouriteId = favouriteId;
    }

    @Override
    public void onClick(View view) {
        // The icon stays unclickable until FavouriteResultCallback turns clicking back on, in both
        // onSuccess and onError, so a second tap cannot start a second request while one is
        // pending.
        iconView.setClickable(false);

        FavouriteResultCallback callback = new FavouriteResultCallback(this);
        // A null tag, or any tag other than "show_add_to_favourites", takes the sendPasswordReset
        // branch.
        if (iconView.getTag() != null && iconView.getTag().toString().equalsIgnoreCase("show_add_to_favourites")) {
            OttSdk.getInstance().getServiceManager().getSubscription(favouriteId, callback);
        } else {
            OttSdk.getInstance().getServiceManager().sendPasswordReset(favouriteId, callback);
        }
    }
}
