/*
 * Handles the reply to a record or stop-record request sent by RecordDialogCallback. On success it
 * flips the fragment's recordInfo flag and updates the badge and the application counter for the
 * page path. It then flags MainActivity to reload, disables the API cache and reloads the page
 * through openSignIn. On failure it shows the error message.
 */
package com.evberen.ott.fragments;

import android.widget.Toast;

import com.evberen.ott.MainActivity;
import com.evberen.ott.OTTApplication;
import com.evberen.ottsdk.content.ContentService;
import com.evberen.ottsdk.model.Error;
import com.evberen.ottsdk.model.PageButtons;
import com.evberen.ottsdk.network.ApiClientProvider;

/**
 * Reaches the fragment through the dialog callback's click listener. The clickType is 0 to stop
 * and 1 to record, and it decides the badge and counter values.
 */
class RecordApiCallback implements ContentService.ContentCallback<String> {
    final RecordDialogCallback dialogCallback;

    RecordApiCallback(RecordDialogCallback dialogCallback) {
        this.dialogCallback = dialogCallback;
    }

    @Override
    public void onSuccess(String contentData) {
        this.dialogCallback.clickListener.fragment.setProgressVisible(false);
        PageButtons.Record record = this.dialogCallback.clickListener.fragment.recordInfo;
        // The in-memory flag flips right away, so a tap before the reload finishes already sees
        // the new state.
        record.setIsRecorded(!record.getIsRecorded());
        if (this.dialogCallback.clickListener.fragment.getActivity() != null) {
            ((MainActivity) this.dialogCallback.clickListener.fragment.getActivity()).returnToHome = true;
            ((MainActivity) this.dialogCallback.clickListener.fragment.getActivity()).needsReload = true;
            ((MainActivity) this.dialogCallback.clickListener.fragment.getActivity()).pendingFavouriteUpdate = true;
        }
        // clickType 0 stopped a recording, so the badge returns to rec and the page path's counter
        // is set to 0. clickType 1 shows stoprec and stores 1.
        if (this.dialogCallback.clickType == 0) {
            if (this.dialogCallback.clickListener.fragment.getActivity() != null)
                this.dialogCallback.clickListener.fragment.setRecordBadge(true);
            if (OTTApplication.getInstance().getCounters() != null) {
                // contentPage and its page info must still be set when the reply arrives.
                OTTApplication.getInstance().getCounters().put(this.dialogCallback.clickListener.fragment.contentPage.getPageInfo().getPath(), 0);
            }
        } else {
            if (this.dialogCallback.clickListener.fragment.getActivity() != null)
                this.dialogCallback.clickListener.fragment.setRecordBadge(false);
            if (OTTApplication.getInstance().getCounters() != null) {
                OTTApplication.getInstance().getCounters().put(this.dialogCallback.clickListener.fragment.contentPage.getPageInfo().getPath(), 1);
            }
        }
        // The cache is disabled before openSignIn reloads the page, so the page's record state
        // comes back from that reload.
        ApiClientProvider.setCacheEnabled(false);
        this.dialogCallback.clickListener.fragment.openSignIn();
    }

    @Override
    public void onError(Error error) {
        this.dialogCallback.clickListener.fragment.setProgressVisible(false);
        if (this.dialogCallback.clickListener.fragment.getActivity() != null && !this.dialogCallback.clickListener.fragment.getActivity().isFinishing()) {
            // Duration 1 is Toast.LENGTH_LONG. No toast is shown once the activity is gone or
            // finishing.
            Toast.makeText(this.dialogCallback.clickListener.fragment.getActivity(), error.getMessage(), 1).show();
        }
    }
}
