/*
 * Submits the radio option currently held in the shared slot through contentService.submitForm,
 * after showing progress and turning off the API client cache. FormSubmitResultCallback handles
 * the reply. With no selection it shows a short toast instead.
 */
package com.evberen.ott.fragments;

import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;

import com.evberen.ott.models.ItemInfo;
import com.evberen.ottsdk.network.ApiClientProvider;

class FormSubmitClickListener implements View.OnClickListener {
    final FormDataCallback formCallback;
    final ItemInfo[] items;
    final AppCompatButton button;

    FormSubmitClickListener(FormDataCallback formCallback, ItemInfo[] items, AppCompatButton button) {
        this.formCallback = formCallback;
        this.items = items;
        this.button = button;
    }

    @Override
    public void onClick(View view) {
        // The slot is filled by FormDataCallback with the first radio by default. It stays null
        // only when the form had no radio elements.
        ItemInfo checkedItem = items[0];
        if (checkedItem != null) {
            formCallback.fragment.setProgressVisible(true, formCallback.progressBar);

            ApiClientProvider.setCacheEnabled(false);
            String mediaId = checkedItem.getMediaId();
            // The item's link goes first as the form code, its title is passed twice, and its
            // mediaId is also kept in the result callback for the series check.
            formCallback.contentService.submitForm(checkedItem.getLink(), checkedItem.getTitle(), checkedItem.getTitle(), mediaId, new FormSubmitResultCallback(this, mediaId));
        } else {
            Toast.makeText(formCallback.fragment.activity, "Somthing went wrong!!", Toast.LENGTH_SHORT).show();
        }
    }
}
