/*
 * Runs when the active-screen dialog reports an action. For the load-screen source it calls
 * onBackPressed on the adapter's context, which must then be a LoadScreenActivity. Otherwise it
 * passes the stored view and row to the adapter's menu listener with the ACTIVE_SCREENS value and
 * 2. The three-argument variant does nothing.
 */
package com.evberen.ott.adapters;

import com.evberen.ott.MainActivity;
import com.evberen.ott.activity.LoadScreenActivity;
import com.evberen.ott.enums.ScreenType;
import com.evberen.ott.events.DialogCallback;
import com.evberen.ott.utils.BundleKeys;

class RemoveConfirmListener implements DialogCallback {
    final ActiveScreenRemoveCallback callback;

    RemoveConfirmListener(ActiveScreenRemoveCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onDialogAction(boolean isConfirmed, int position) {
        if (callback.adapter.sourceScreen.equalsIgnoreCase(BundleKeys.loadScreenSource)){
            ((LoadScreenActivity)callback.adapter.context).onBackPressed();
        } else {
            MainActivity.OnMenuClickListener listener = callback.adapter.listener;
            listener.onMenuClick(callback.view, callback.position, ScreenType.ACTIVE_SCREENS.getValue(), 2);
        }
    }

    @Override
    public void onDialogAction(boolean isCancelled, int position, int eventType) {}

}
