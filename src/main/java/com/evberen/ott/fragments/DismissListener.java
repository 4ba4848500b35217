/*
 * Closes the fragment held by the shared callback by calling its dismiss method on every click.
 */
package com.evberen.ott.fragments;

import android.view.View;

class DismissListener implements View.OnClickListener {
    private final BottomTemplateCallback callback;

    DismissListener(BottomTemplateCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        callback.fragment.dismiss();
    }
}
