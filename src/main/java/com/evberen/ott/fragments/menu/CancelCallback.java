/*
 * Receives the result of the cancel request that CancelClickListener sends for one plan. Both
 * branches return early if the fragment's activity is gone or finishing, then hide the fragment's
 * progress bar. Success opens the fragment's cancel-success dialog with the server's message;
 * failure shows a subscribe-type dialog with the error text.
 */
package com.evberen.ott.fragments.menu;

import android.view.View;

import com.evberen.ott.enums.DialogType;
import com.evberen.ott.utils.FragmentNavigator;
import com.evberen.ott.utils.Logger2;
import com.evberen.ottsdk.model.Error;
import com.evberen.ottsdk.payment.PaymentService;
import com.evberen.ottsdk.utils.DisplayMessage;

import java.util.HashMap;

class CancelCallback implements PaymentService.PaymentCallback<DisplayMessage> {
  final CancelClickListener listener;

  CancelCallback(CancelClickListener listener) {
    this.listener = listener;
  }

  @Override
  public void onSuccess(DisplayMessage response) {
    if (listener.fragment.getActivity() == null || listener.fragment.getActivity().isFinishing())
      return;
    Logger2.log("TAG","Subscription Cancelled");
    listener.fragment.progressBar3.setVisibility(View.GONE);
    PackagesFragment.callShowCancelSuccess(listener.fragment, listener.response, response);
  }

  @Override
  public void onError(Error error) {
    if (listener.fragment.getActivity() == null || listener.fragment.getActivity().isFinishing())
      return;
    Logger2.log("TAG",error.getMessage());
    listener.fragment.progressBar3.setVisibility(View.GONE);
    HashMap<String, String> map = new HashMap<>();
    // The error text goes under "msg2", the key onItemClick also uses for an add-on's restriction
    // description.
    map.put("msg2", error.getMessage());
    FragmentNavigator.showDialogByType(
        listener.fragment.getActivity(),
        DialogType.SUBSCRIBE_DIALOG, map, null);
  }
}
