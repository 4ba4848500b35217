/*
 * Handles the submitForm reply. A non-null result sets TV-guide preferences (refresh,
 * start-record, series, and record action "start"), reports RECORD with the submit button to the
 * static actionListener, and dismisses the dialog. Both outcomes hide the progress bar first,
 * provided the fragment is still attached.
 */
package com.evberen.ott.fragments;

import android.widget.Toast;

import com.evberen.ott.enums.ButtonType;
import com.evberen.ott.utils.PreferenceStore;
import com.evberen.ottsdk.model.Error;
import com.evberen.ottsdk.content.ContentService;

class FormSubmitResultCallback implements ContentService.ContentCallback<String> {
    final FormSubmitClickListener submitClickListener;
    final String mediaId;

    FormSubmitResultCallback(FormSubmitClickListener submitClickListener, String mediaId) {
        this.submitClickListener = submitClickListener;
        this.mediaId = mediaId;
    }

    @Override
    public void onSuccess(String data) {
        if (submitClickListener.formCallback.fragment.isAdded() && submitClickListener.formCallback.fragment.getContext() != null && submitClickListener.formCallback.fragment.getResources() != null) {
            submitClickListener.formCallback.fragment.setProgressVisible(false, submitClickListener.formCallback.progressBar);
            // A null result hides the progress bar but leaves the dialog open with no message.
            if (data != null) {
                final PreferenceStore store = PreferenceStore.getInstance(submitClickListener.formCallback.fragment.activity);
                store.putBoolean("pref_key_tv_guide_refresh", true);
                store.putBoolean("pref_key_player_start_record", true);
                // The series flag is written only when mediaId contains a colon, and then it
                // compares the last segment case-insensitively. For example, "ab:12:series" stores
                // true and "ab:12:movie" stores false. A mediaId with no colon leaves the earlier
                // value in place.
                if(null != mediaId && !mediaId.equalsIgnoreCase("") && mediaId.contains(":")) {
                    String[] mediaArr = mediaId.split(":");
                    String videoType = mediaArr[mediaArr.length - 1];
                    if (videoType!=null && !videoType.equalsIgnoreCase("") && videoType.equalsIgnoreCase("series")) {
                        store.putBoolean("pref_key_tv_guide_series", true);
                    } else {
                        store.putBoolean("pref_key_tv_guide_series", false);
                    }
                }
                store.putString("pref_key_tv_guide_record_action", "start");
                if (BottomRenderingDialogFragment.actionListener != null) {
                    BottomRenderingDialogFragment.actionListener.onButtonAction(submitClickListener.button, null, ButtonType.RECORD);
                }
                // The dialog closes whether or not a listener received RECORD.
                submitClickListener.formCallback.fragment.dismiss();
            }
        }
    }

    @Override
    public void onError(Error error) {
        if (submitClickListener.formCallback.fragment.isAdded() && submitClickListener.formCallback.fragment.getContext() != null && submitClickListener.formCallback.fragment.getResources() != null) {
            submitClickListener.formCallback.fragment.setProgressVisible(false, submitClickListener.formCallback.progressBar);
            // A null error hides progress without a toast and keeps the dialog open for another
            // attempt.
            if (error != null) {
                Toast.makeText(submitClickListener.formCallback.fragment.activity, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
