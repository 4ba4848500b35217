/*
 * Closes the FormDataCallback's dialog fragment when the view is clicked and does nothing else.
 */
package com.evberen.ott.fragments;

import android.view.View;

class DismissClickListener implements View.OnClickListener {
    final FormDataCallback formCallback;

    DismissClickListener(FormDataCallback formCallback) {
        this.formCallback = formCallback;
    }

    @Override
    public void onClick(View view) {
        formCallback.fragment.dismiss();
    }
}
