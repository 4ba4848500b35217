/*
 * Receives the result of the remove-from-continue dialog and, when playbackState equals 1, issues
 * a REMOVE click to the fragment using the button and remove target held by the listener that
 * opened the dialog.
 */
package com.evberen.ott.fragments;

import com.evberen.ott.enums.ButtonType;
import com.evberen.ott.events.DialogCallback;

class RemoveConfirmCallback implements DialogCallback {
    private final RemoveFromContinueListener removeListener;

    RemoveConfirmCallback(RemoveFromContinueListener removeListener) {
        this.removeListener = removeListener;
    }

    /**
     * This overload does nothing for this dialog.
     */
    @Override
    public void onDialogAction(boolean status, int progress, int totalProgress) {

    }

    @Override
    public void onDialogAction(boolean status, int playbackState) {
        // Any other playbackState value sends no REMOVE request.
        if (playbackState == 1) {
            removeListener.callback.fragment.handleButtonClick(removeListener.button,
                    removeListener.info.getTarget_remove(), ButtonType.REMOVE, true);
        }
    }
}
