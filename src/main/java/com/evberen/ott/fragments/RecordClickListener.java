/*
 * Handles taps on the record badge. Without a signed-in user it shows a toast asking the user to
 * sign in. Otherwise it opens a confirmation dialog whose text and action depend on whether the
 * fragment's recordInfo says the item is recorded, and RecordDialogCallback receives the choice.
 */
package com.evberen.ott.fragments;

import android.view.View;
import android.widget.Toast;

import com.frndlytv.R;
import com.evberen.ott.enums.DialogType;
import com.evberen.ott.utils.FragmentNavigator;
import com.evberen.ott.utils.Logger2;
import com.evberen.ottsdk.OttSdk;
import com.evberen.ottsdk.model.PageButtons;

import java.util.HashMap;

class RecordClickListener implements View.OnClickListener {
    final DetailsFragment fragment;

    RecordClickListener(DetailsFragment detailsFragment) {
        fragment = detailsFragment;
    }

    @Override
    public void onClick(View v) {
        // Only a present session store with no user shows the sign-in toast. A missing SDK
        // instance or session store falls through to the record flow.
        if (OttSdk.getInstance() != null && OttSdk.getInstance().getSessionStore() != null && OttSdk.getInstance().getSessionStore().getUser() == null) {
            Toast.makeText(fragment.context2, fragment.context2.getResources().getString(R.string.recording_signin_toadd), Toast.LENGTH_LONG).show();
        } else {
            PageButtons.Record recordObj = fragment.recordInfo;
            // Without record info, the tap does nothing.
            if (recordObj != null) {
                String msg1; //dialog supporting string
                int clickInt;
                // Recorded items get the stop confirmation and clickType 0, and others get the
                // record confirmation and clickType 1. The content title fills the string's format
                // slot, or an empty string when it is null.
                if (recordObj.getIsRecorded()) {
                    Logger2.log("DetailsFragment","Channel object is recorded , showing stoprec");
                    msg1 = String.format(fragment.getActivity().getResources().getString(R.string.channel_stoprecord_confirmation), fragment.contentTitle != null ? fragment.contentTitle : "");
                    clickInt = 0;
                } else {
                    Logger2.log("DetailsFragment","Channel object is not recorded , showing Record");
                    msg1 = String.format(fragment.getActivity().getResources().getString(R.string.channel_record_confirmation), fragment.contentTitle != null ? fragment.contentTitle : "");
                    clickInt = 1;
                }

                final int clickType = clickInt;
                HashMap dialogAttributes = new HashMap<>();
                // msg2 names the action for the dialog, and msg1 carries the formatted
                // confirmation text.
                dialogAttributes.put("msg2", clickType == 1 ? "record" : "stoprecord");
                dialogAttributes.put("msg1", msg1);
                FragmentNavigator.showDialogByType(fragment.getActivity(), DialogType.RECORD, dialogAttributes, new RecordDialogCallback(this, clickType));
            }
        }
    }
}
