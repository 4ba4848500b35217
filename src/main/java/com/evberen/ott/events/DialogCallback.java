package com.evberen.ott.events;

/**
 * Result of a MultiDialogFragment: positive tells which button closed it, which the dialog's
 * action or selected row.
 */
public interface DialogCallback {

    void onDialogAction(boolean positive, int which);

    /**
     * Same result with a second value, such as the selected row's index.
     */
    void onDialogAction(boolean positive, int which, int value);
}
