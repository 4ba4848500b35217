/*
 * Shows an error screen whose message comes from the fragment arguments, using the inherited
 * subscription-state views. A "CountryRestriction" origin shows the content-not-found state and
 * any other origin shows the plain error state. While resumed, it clears the title and hides the
 * toolbar through the hosting activity, when that activity implements AppSettings.
 */
package com.evberen.ott.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.frndlytv.R;
import com.evberen.ott.interfaces.AppSettings;
import com.evberen.ott.utils.BundleKeys;

public class ErrorFragment extends SubscriptionStateFragment {

    private AppSettings listener;
    private String errorMessage = "";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // Hosts that do not implement AppSettings leave listener null, and onResume then skips
            // the toolbar changes.
            listener = (AppSettings) activity;
        } catch (ClassCastException ignored) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            if (listener != null) {                
                listener.setTitle("");
                listener.setToolbarVisible(false);
            }
        } catch (ClassCastException ignored) {
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.error_fragment, container, false);
        bindViews(view);
        // getArguments() is used without a check, so the fragment must be created with an
        // arguments bundle; without the message key the text stays empty.
        if(getArguments().containsKey(BundleKeys.errorMessage)) {
            errorMessage = getArguments().getString(BundleKeys.errorMessage);
        }
        if(getArguments().containsKey(BundleKeys.navFrom) && getArguments().getString(BundleKeys.navFrom).equalsIgnoreCase("CountryRestriction")) {
            showContentNotFound(true, errorMessage, null, null);
        } else {
            showError(errorMessage);
        }

        return view;
    }

    public void showError(String message) {
        showError(true, message, "", null);
    }

}
