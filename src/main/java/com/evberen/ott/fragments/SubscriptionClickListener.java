/*
 * Handles subscribe and upgrade buttons in FormDataCallback2's dialog. It reads the tapped view's
 * tag, and for either label hides the upgrade layouts, sends the matching ButtonType to the static
 * actionListener, and dismisses the owner.
 */
package com.evberen.ott.fragments;

import android.view.View;

import com.evberen.ott.enums.ButtonType;

/**
 * Like FormButtonClickListener, but it passes dataCallback.sampleButton to the listener and hides the
 * upgrade layouts first.
 */
class SubscriptionClickListener implements View.OnClickListener {
    final FormDataCallback2 dataCallback;

    SubscriptionClickListener(FormDataCallback2 dataCallback) {
        this.dataCallback = dataCallback;
    }

    @Override
    public void onClick(View view) {
        String label = (String) view.getTag();
        // The tag must be a String. Empty or unrecognised labels leave the upgrade layouts and the
        // dialog untouched, and dismissal below happens even with no listener registered.
        if (!label.equalsIgnoreCase("")) {
            if (label.equalsIgnoreCase("subscribe")) {
                dataCallback.owner.hideUpgradeLayouts();
                if (BottomRenderingDialogFragment.actionListener != null) {
                    BottomRenderingDialogFragment.actionListener.onButtonAction(dataCallback.sampleButton, null, ButtonType.SUBSCRIBE);
                }
                dataCallback.owner.dismiss();
            } else if (label.equalsIgnoreCase("upgrade")) {
                dataCallback.owner.hideUpgradeLayouts();
                if (BottomRenderingDialogFragment.actionListener != null) {
                    BottomRenderingDialogFragment.actionListener.onButtonAction(dataCallback.sampleButton, null, ButtonType.UPGRADE);
                }
                dataCallback.owner.dismiss();
            }
        }
    }
}
