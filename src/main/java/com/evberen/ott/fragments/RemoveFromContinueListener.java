/*
 * Opens a remove-from-continue-watching confirmation dialog through FragmentNavigator and hands it
 * a RemoveConfirmCallback built on this listener. That callback reads this listener's fields later
 * to send the REMOVE click, so the removal itself happens only after the dialog reports back.
 */
package com.evberen.ott.fragments;

import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

import com.evberen.ott.enums.DialogType;
import com.evberen.ott.utils.FragmentNavigator;
import com.evberen.ottsdk.model.BottomTemplateInfo;

import java.util.HashMap;

class RemoveFromContinueListener implements View.OnClickListener {
    /**
     * Package-private so RemoveConfirmCallback can read them when the dialog returns.
     */
    final BottomTemplateCallback callback;
    final BottomTemplateInfo.TemplateInfo info;
    final AppCompatButton button;

    RemoveFromContinueListener(BottomTemplateCallback callback,
                               BottomTemplateInfo.TemplateInfo info,
                               AppCompatButton button) {
        this.callback = callback;
        this.info = info;
        this.button = button;
    }

    @Override
    public void onClick(View v) {
        HashMap message = new HashMap<>();
        // Falls back to the default question when getMessage_remove is null or only whitespace;
        // for example "  " trims to length 0 and the default is shown.
        message.put("msg1",
                info.getMessage_remove() != null && info.getMessage_remove().trim().length() > 0 ?
                        info.getMessage_remove() : "Remove from Continue Watching?");
        FragmentNavigator.showDialogByType(callback.fragment.getActivity(),
                DialogType.CONTINUE_REMOVE_DIALOG, message, new RemoveConfirmCallback(this));
    }
}
