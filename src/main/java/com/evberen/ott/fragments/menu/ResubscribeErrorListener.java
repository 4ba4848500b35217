/*
 * After a failed resubscribe, any dialog action marks the host LoadScreenActivity busy and reloads
 * the active plans through the fragment's openSignIn; the three-argument callback is ignored.
 */
package com.evberen.ott.fragments.menu;

import com.evberen.ott.activity.LoadScreenActivity;
import com.evberen.ott.events.DialogCallback;

class ResubscribeErrorListener implements DialogCallback {
  final ResubscribeCallback callback;

  ResubscribeErrorListener(ResubscribeCallback callback) {
    this.callback = callback;
  }

  @Override
  public void onDialogAction(boolean cancelled, int button) {
    ((LoadScreenActivity) callback.fragment.getActivity()).isBusy = true;
    callback.fragment.openSignIn();
  }

  @Override
  public void onDialogAction(boolean cancelled, int pos, int pos1) {

  }
}
