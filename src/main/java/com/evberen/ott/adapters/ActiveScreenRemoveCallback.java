/*
 * Runs when the request started from an active-screen row's close button returns. On success it
 * builds a message and first-button label for the active-screen dialog, filled with that session's
 * device name, and opens the dialog with a RemoveConfirmListener tied back to this callback. On
 * error it shows the error message as a long toast. The adapter, row position and tapped view are
 * kept in fields so the listener can reach them after the dialog closes.
 */
package com.evberen.ott.adapters;

import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.frndlytv.R;
import com.evberen.ott.enums.DialogType;
import com.evberen.ott.utils.BundleKeys;
import com.evberen.ott.utils.DialogExtraKeys;
import com.evberen.ott.utils.FragmentNavigator;
import com.evberen.ottsdk.model.Error;
import com.evberen.ottsdk.network.callback.UserService;

import java.util.HashMap;

class ActiveScreenRemoveCallback implements UserService.Callback2<String> {
    final NavMenuAdapter adapter;

    final int position;

    final View view;

    ActiveScreenRemoveCallback( NavMenuAdapter adapter, int position, View view) {
        this.adapter = adapter;
        this.position = position;
        this.view = view;
    }

    @Override
    public void onSuccess(String response) {
        HashMap<String, String> data = new HashMap<>();
        // The load-screen source gets the player wording with an Okay button; any other source
        // gets the settings wording with a Continue button. RemoveConfirmListener makes the same
        // check. In both branches position must still index the adapter's activeSessions.
        if (adapter.sourceScreen.equalsIgnoreCase(BundleKeys.loadScreenSource)){
            data.put(DialogExtraKeys.dialogMessageKey, java.lang.String.format(adapter.context.getResources().getString(R.string.remove_active_screen_confirmation_message_player),adapter.activeSessions.get(position).getDeviceName()));
            data.put(DialogExtraKeys.dialogButtonLabel1Key,adapter.context.getResources().getString(R.string.okay));
        } else {
            data.put(DialogExtraKeys.dialogMessageKey, java.lang.String.format(adapter.context.getResources().getString(R.string.remove_active_screen_confirmation_message_setting),adapter.activeSessions.get(position).getDeviceName()));
            data.put(DialogExtraKeys.dialogButtonLabel1Key,adapter.context.getResources().getString(R.string.continue_text));
        }
        FragmentNavigator.showDialogByType((FragmentActivity)adapter.context, DialogType.SETTINGS_ACTIVE_SCREEN_DIALOG,data,new RemoveConfirmListener(this));
    }

    @Override
    public void onError(Error error) {
        // A toast needs a context, so the error is dropped when the adapter has none.
        if (adapter.context == null)
            return;
        Toast.makeText(adapter.context, error.getMessage(), Toast.LENGTH_LONG).show();
    }
}
