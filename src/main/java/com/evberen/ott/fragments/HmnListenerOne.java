/*
 * Forwards a click to the fragment's handleButtonClick with the HMN type, passing hmnValue only
 * when the listener was built with enabled set to true.
 */
package com.evberen.ott.fragments;

import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

import com.evberen.ott.enums.ButtonType;

class HmnListenerOne implements View.OnClickListener {
    private final BottomTemplateCallback callback;
    private final AppCompatButton button;
    private final boolean enabled;
    private final String hmnValue;

    HmnListenerOne(BottomTemplateCallback callback, AppCompatButton button, boolean enabled,
                   String hmnValue) {
        this.callback = callback;
        this.button = button;
        this.enabled = enabled;
        this.hmnValue = hmnValue;
    }

    @Override
    public void onClick(View v) {
        // With enabled false the target becomes null, so the fragment gets no value even if
        // hmnValue is non-null.
        callback.fragment.handleButtonClick(button, enabled ? hmnValue : null, ButtonType.HMN, true);
    }
}
