/*
 * Click handler for the confirm button of the cancel dialog: it closes the fragment's current
 * dialog, shows the progress bar and sends the plan's id, its gateway and the fragment's
 * cancelReason through loadOrderDetails, with CancelCallback receiving the outcome.
 */
package com.evberen.ott.fragments.menu;

import android.view.View;

import com.evberen.ottsdk.OttSdk;
import com.evberen.ottsdk.model.payments.ActivePackagesResponse;

class CancelClickListener implements View.OnClickListener {
  final PackagesFragment fragment;

  final ActivePackagesResponse response;

  CancelClickListener(PackagesFragment fragment, ActivePackagesResponse activePackagesResponse) {
    this.fragment = fragment;
    this.response = activePackagesResponse;
  }

  @Override
  public void onClick(View v) {
    if (fragment.dialog != null) {
      fragment.dialog.dismiss();
    }
    fragment.progressBar3.setVisibility(View.VISIBLE);
    OttSdk.getInstance().getContentService().loadOrderDetails(Long.valueOf(response.getId().intValue()),
            response.getGateway(),
        fragment.cancelReason,
        new CancelCallback(this));
  }
}
