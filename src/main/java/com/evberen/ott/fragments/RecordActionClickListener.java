/*
 * Submits the radio choice that FormDataCallback2 left in the shared one-element array. On a click
 * it shows the owner's progress bar and calls ContentService.submitForm with the selected
 * ItemInfo, handing the outcome to RecordActionResultCallback.
 */
package com.evberen.ott.fragments;

import android.view.View;
import android.widget.Toast;

import com.evberen.ott.MainActivity;
import com.evberen.ott.models.ItemInfo;
import com.evberen.ottsdk.network.ApiClientProvider;

class RecordActionClickListener implements View.OnClickListener {

    final FormDataCallback2 formDataCallback;
    final ItemInfo[] buttons;

    RecordActionClickListener(FormDataCallback2 formDataCallback2, ItemInfo[] buttons) {
        this.formDataCallback = formDataCallback2;
        this.buttons = buttons;
    }

    @Override
    public void onClick(View v) {
        MainActivity activity = (MainActivity) formDataCallback.owner.getActivity();
        // Prevent double click.
        if (!activity.isBusy()) {
            activity.setBusy(true);
            // resetBusyTask clears the busy flag one second later, so further clicks within that
            // second are dropped.
            activity.clickHandler.postDelayed(activity.resetBusyTask, 1000);

            ItemInfo button = buttons[0];
            if (button != null) {
                formDataCallback.owner.setProgressVisible(true, formDataCallback.progress);
                String title = button.getTitle();
                // Arguments follow the mapping set in FormDataCallback2: imageUrl carries the
                // element value and mediaId carries the element code.
                String mediaId = button.getImageUrl();
                String programId = button.getMediaId();
                String formCode = button.getLink();
                ApiClientProvider.setCacheEnabled(false);
                formDataCallback.contentService.submitForm(programId, formCode, title, mediaId, new RecordActionResultCallback(this, button, mediaId));
            } else {
                Toast.makeText(formDataCallback.owner.activity, "Somthing went wrong!!", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
