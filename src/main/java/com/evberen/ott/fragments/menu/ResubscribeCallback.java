/*
 * Handles the answer to the first resubscribe request that onItemClick sends for a plan. On
 * success it shows the server's two messages with Confirm and Cancel buttons when the response
 * type is "confirm", and a single Ok otherwise; ResubscribeConfirmListener continues only on a
 * confirm. On failure it shows the error with an OK button, and ResubscribeErrorListener then
 * reloads the plans.
 */
package com.evberen.ott.fragments.menu;

import android.view.View;

import com.evberen.ott.enums.DialogType;
import com.evberen.ott.utils.DialogExtraKeys;
import com.evberen.ott.utils.FragmentNavigator;
import com.evberen.ottsdk.model.Error;
import com.evberen.ottsdk.model.payments.ActivePackagesResponse;
import com.evberen.ottsdk.payment.PaymentService;
import com.evberen.ottsdk.utils.MultiMessageResponse;

import java.util.HashMap;

class ResubscribeCallback implements PaymentService.PaymentCallback<MultiMessageResponse> {
  final PackagesFragment fragment;
  final ActivePackagesResponse response;

  ResubscribeCallback(PackagesFragment fragment, ActivePackagesResponse response) {
    this.fragment = fragment;
    this.response = response;
  }

  @Override
  public void onSuccess(MultiMessageResponse data) {
    fragment.progressBar3.setVisibility(View.GONE);
    HashMap<String, String> map = new HashMap<String, String>();
    map.put(DialogExtraKeys.dialogTitleKey, data.getMessage1());
    map.put(DialogExtraKeys.dialogSubtitleKey, data.getMessage2());
    // A null type counts as a plain notice, so only an explicit "confirm" type offers the second
    // step.
    if (data.getType() != null && data.getType().equalsIgnoreCase("confirm")) {
      map.put(DialogExtraKeys.dialogButtonLabel1Key, "Confirm");
      map.put(DialogExtraKeys.dialogButtonLabel2Key, "Cancel");
    } else {
      map.put(DialogExtraKeys.dialogButtonLabel1Key, "Ok");
    }

    FragmentNavigator.showDialogByType(
        fragment.getActivity(),
        DialogType.RESUBSCRIBE_DIALOG,
        map,
        new ResubscribeConfirmListener(this));
  }

  @Override
  public void onError(Error error) {
    if (fragment.getActivity() == null || fragment.getActivity().isFinishing())
      return;
    fragment.progressBar3.setVisibility(View.GONE);
    HashMap<String, String> map = new HashMap<String, String>();
    map.put(DialogExtraKeys.dialogTitleKey, error.getMessage());
    // The subtitle falls back to an empty string when the error carries no details or no
    // description.
    map.put(DialogExtraKeys.dialogSubtitleKey, error.getDetails() != null &&
            error.getDetails().getDescription() != null ?
        error.getDetails().getDescription() : "");
    map.put(DialogExtraKeys.dialogButtonLabel1Key, "OK");
    FragmentNavigator.showDialogByType(
        fragment.getActivity(),
        DialogType.RESUBSCRIBE_DIALOG,
        map,
        new ResubscribeErrorListener(this));
  }
}
