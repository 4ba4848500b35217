package com.evberen.ott.events;

import android.widget.Button;

import com.evberen.ott.enums.ButtonType;

/**
 * Actions of the bottom rendering dialog. button is the tapped button, or null when the action
 * does not come from one.
 */
public interface DialogActionListener {

    void onButtonAction(Button button, Object data, ButtonType type);

    /**
     * Outcome of an action the dialog ran itself, such as a favourite toggle.
     */
    void onActionResult(boolean success, Object data);

    void onDismiss();
}
