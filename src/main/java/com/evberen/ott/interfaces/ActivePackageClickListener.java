/*
 * Declares the two row actions a listener receives, each given the row's position and its package
 * data.
 */
package com.evberen.ott.interfaces;

import com.evberen.ottsdk.model.payments.ActivePackagesResponse;

/**
 * Actions on an active package row.
 */
public interface ActivePackageClickListener {

    void onCancelSubscription(int position, ActivePackagesResponse activePackage);

    void onChangePlan(int position, ActivePackagesResponse activePackage);
}
