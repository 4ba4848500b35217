/*
 * Receives the record confirmation's choice. Unless the user declined, it shows progress and sends
 * the record request for recordInfo's channel with the stored clickType, and RecordApiCallback
 * handles the reply.
 */
package com.evberen.ott.fragments;

import com.evberen.ott.events.DialogCallback;
import com.evberen.ottsdk.OttSdk;

class RecordDialogCallback implements DialogCallback {
    final RecordClickListener clickListener;

    /**
     * 0 to stop recording and 1 to record, as chosen by RecordClickListener.
     */
    final int clickType;

    RecordDialogCallback(RecordClickListener recordClickListener, int recordDialogCallback) {
        this.clickListener = recordClickListener;
        this.clickType = recordDialogCallback;
    }

    @Override
    public void onDialogAction(boolean flag, int option, int innerOption) {

    }

    @Override
    public void onDialogAction(boolean flag, int option) {
        if (option == 0) { //No
            return;
        }
        clickListener.fragment.setProgressVisible(true);
        // clickType is sent as a decimal string. recordInfo must be non-null, which
        // RecordClickListener checked before showing the dialog.
        OttSdk.getInstance().getConfigManager().fetchTextResponse("3", clickListener.fragment.recordInfo.getChannelId(), "" + clickType, new RecordApiCallback(this));
    }
}
