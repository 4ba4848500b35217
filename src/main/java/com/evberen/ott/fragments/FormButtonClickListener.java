/*
 * Handles taps on plain form buttons built by FormDataCallback. It reads the tapped view's tag and
 * forwards SUBSCRIBE or UPGRADE to the static actionListener, then dismisses the dialog.
 */
package com.evberen.ott.fragments;

import android.view.View;

import com.evberen.ott.enums.ButtonType;

class FormButtonClickListener implements View.OnClickListener {
    final FormDataCallback formCallback;

    FormButtonClickListener(FormDataCallback formCallback) {
        this.formCallback = formCallback;
    }

    @Override
    public void onClick(View view) {
        String label = (String) view.getTag();
        // The tag must be a String. An empty label, or any label other than subscribe or upgrade,
        // does nothing and leaves the dialog open.
        if (!label.equalsIgnoreCase("")) {
            if (label.equalsIgnoreCase("subscribe")) {
                if (BottomRenderingDialogFragment.actionListener != null) {
                    BottomRenderingDialogFragment.actionListener.onButtonAction(null, null, ButtonType.SUBSCRIBE);
                }
                // Dismissal happens even when no listener is registered.
                formCallback.fragment.dismiss();
            } else if (label.equalsIgnoreCase("upgrade")) {
                if (BottomRenderingDialogFragment.actionListener != null) {
                    BottomRenderingDialogFragment.actionListener.onButtonAction(null, null, ButtonType.UPGRADE);
                }
                formCallback.fragment.dismiss();
            }
        }
    }
}
