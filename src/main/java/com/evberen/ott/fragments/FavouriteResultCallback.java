/*
 * Receives the result of a FavouriteClickListener request and updates the icon that started it.
 * Success shows the returned string as a toast and reports the outcome to the static
 * actionListener. It then swaps the icon drawable and its tag, so the next tap takes the other
 * branch in FavouriteClickListener.
 */
package com.evberen.ott.fragments;

import com.frndlytv.R;
import com.evberen.ott.MainActivity;
import com.evberen.ott.utils.AppUtils;
import com.evberen.ottsdk.model.Error;
import com.evberen.ottsdk.network.callback.UserService;

class FavouriteResultCallback implements UserService.Callback2<String> {
    final FavouriteClickListener clickListener;

    FavouriteResultCallback(FavouriteClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onSuccess(String s) {
        // Every UI step is skipped once the fragment is detached or has no context or resources,
        // so a late reply touches no views.
        if (clickListener.fragment.isAdded() && clickListener.fragment.getContext() != null && clickListener.fragment.getResources() != null) {
            AppUtils.showToast(((MainActivity) clickListener.fragment.getActivity()).createToastView(), clickListener.fragment.getActivity(), s, true, true);
            if (clickListener.iconView != null) {
                clickListener.iconView.setClickable(true);

                // The tag is read before it is overwritten. For example, "show_add_to_favourites"
                // reports true with itemPosition and then becomes "show_remove_from_favourites".
                if (clickListener.iconView.getTag() != null && clickListener.iconView.getTag().toString().equalsIgnoreCase("show_add_to_favourites")) {
                    // The dialog is dismissed only when a listener is registered. The icon swap
                    // below runs either way, so without a listener the dialog stays open showing
                    // the toggled icon.
                    if (BottomRenderingDialogFragment.actionListener != null) {
                        BottomRenderingDialogFragment.actionListener.onActionResult(true, clickListener.itemPosition);
                        clickListener.fragment.dismiss();
                    }

                    clickListener.iconView.setImageDrawable(clickListener.fragment.activity.getResources().getDrawable(R.drawable.ic_remove_from_fav));
                    clickListener.iconView.setTag("show_remove_from_favourites");
                } else {
                    if (BottomRenderingDialogFragment.actionListener != null) {
                        BottomRenderingDialogFragment.actionListener.onActionResult(false, clickListener.itemPosition);
                        clickListener.fragment.dismiss();
                    }

                    clickListener.iconView.setImageDrawable(clickListener.fragment.activity.getResources().getDrawable(R.drawable.ic_add_to_fav));
                    clickListener.iconView.setTag("show_add_to_favourites");
                }
            }
        }
    }

    @Override
    public void onError(Error error) {
        // On failure the tag and drawable stay unchanged, so a retry repeats the same request. A
        // null error re-enables the icon but shows no toast.
        if (clickListener.fragment.isAdded() && clickListener.fragment.getContext() != null && clickListener.fragment.getResources() != null) {

            if (clickListener.iconView != null)
                clickListener.iconView.setClickable(true);

            if (error != null) {
                AppUtils.showToast(((MainActivity) clickListener.fragment.getActivity()).createToastView(), clickListener.fragment.getActivity(), error.getMessage(), true, true);
            }
        }
    }
}
