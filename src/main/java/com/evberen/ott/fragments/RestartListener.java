/*
 * Forwards a click to the fragment's handleButtonClick with the START_OVER type and no target
 * value.
 */
package com.evberen.ott.fragments;

import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

import com.evberen.ott.enums.ButtonType;

class RestartListener implements View.OnClickListener {
    private final BottomTemplateCallback callback;
    private final AppCompatButton button;

    RestartListener(BottomTemplateCallback callback, AppCompatButton button) {
        this.callback = callback;
        this.button = button;
    }

    @Override
    public void onClick(View v) {
        // Passes null as the target; only the type identifies the request.
        callback.fragment.handleButtonClick(button, null, ButtonType.START_OVER, true);
    }
}
