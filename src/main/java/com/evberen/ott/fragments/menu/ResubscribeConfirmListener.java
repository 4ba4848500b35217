/*
 * Continues the resubscribe flow only when the dialog reports confirmed with button 1; any other
 * action, and every three-argument callback, does nothing.
 */
package com.evberen.ott.fragments.menu;

import com.evberen.ott.events.DialogCallback;

class ResubscribeConfirmListener implements DialogCallback {
  final ResubscribeCallback callback;

  ResubscribeConfirmListener(ResubscribeCallback callback) {
    this.callback = callback;
  }

  @Override
  public void onDialogAction(boolean confirmed, int button) {
    if (confirmed && button == 1) {
      PackagesFragment.callResubscribe(callback.fragment, callback.response);
    }
  }

  @Override
  public void onDialogAction(boolean cancelled, int pos, int pos1) {

  }
}
