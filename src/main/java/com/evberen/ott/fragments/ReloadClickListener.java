/*
 * Hides the owner dialog's upgrade layouts when clicked, reaching the owner through the
 * FormDataCallback2 instance.
 */
package com.evberen.ott.fragments;

import android.view.View;

class ReloadClickListener implements View.OnClickListener {
    final FormDataCallback2 dataCallback;

    ReloadClickListener(FormDataCallback2 dataCallback) {
        this.dataCallback = dataCallback;
    }

    @Override
    public void onClick(View v) {
        dataCallback.owner.hideUpgradeLayouts();
    }
}
