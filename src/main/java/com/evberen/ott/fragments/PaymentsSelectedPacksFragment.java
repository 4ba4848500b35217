/*
 * Shows the packages the user has ticked for one purchase category and sends them on to a payment
 * screen. The list is rebuilt from the hosting LoadScreenActivity's shared tabItems and filtered
 * by the category position read from the arguments under payTabPosition. onCreateView must run
 * before onActivityCreated so that purchaseType and packsList are set when the adapter is built.
 * Tapping a row removes it here and clears its selected flag in tabItems. The continue button
 * first sends signed-out users and users who still need OTP verification to those screens.
 * Otherwise it packs ids, names and price into extras for card, mobile or email payment, chosen by
 * the first item's gateway code.
 */
package com.evberen.ott.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.frndlytv.R;
import com.evberen.ott.activity.LoadScreenActivity;
import com.evberen.ott.controllers.PaymentsRowController;
import com.evberen.ott.events.CardClickCallbacks;
import com.evberen.ott.events.RetryListener;
import com.evberen.ott.events.TitleHost;
import com.evberen.ott.enums.ScreenType;
import com.evberen.ott.fragments.PaymentsFragment.PurchaseItem;
import com.evberen.ott.utils.BundleKeys;
import com.evberen.ott.utils.EndlessScrollListener;
import com.evberen.ott.utils.FragmentNavigator;
import com.evberen.ott.utils.SpacingItemDecoration;
import com.evberen.ott.widget.ListHeaderItem;
import com.evberen.ottsdk.OttSdk;
import com.evberen.ottsdk.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class PaymentsSelectedPacksFragment extends SubscriptionStateFragment implements CardClickCallbacks {

    private View rootView;

    public RecyclerView packsList;
    private final RecyclerView.RecycledViewPool recycledPool = new RecyclerView.RecycledViewPool();
    public LinearLayoutManager layoutManager;
    public Button continueButton;
    private Resources resources;
    private TitleHost titleHost;
    private OttSdk sdkClient;
    private PaymentsRowController paymentsController;
    /**
     * Rows shown in the list. openPackages rebuilds it, onItemClick shrinks it, and the continue
     * button reads it to build the purchase.
     */
    private List<ListHeaderItem<PurchaseItem>> selectedRows = new ArrayList<>();
    /**
     * Category position to show. It stays 0 when the fragment has no arguments, so category 0 is
     * listed.
     */
    private int purchaseType = 0;

    /**
     * Given to showError as the retry action, so the empty-state button leaves this screen through
     * a back press.
     */
    RetryListener backListener = new RetryListener() {
        @Override
        public void onRetry() {
            getActivity().onBackPressed();
        }
    };
    /**
     * Scans every item of every tab row and keeps those whose categoryPosition equals purchaseType
     * and whose selected flag is set. Each match is appended to one shared items list, and a new
     * ListHeaderItem is built from that same list object and added to selectedRows. Example: two
     * matching items give selectedRows two entries, each created from the items list.
     */
    private void openPackages(){

        // The cast requires the host to be LoadScreenActivity. Selection state lives in its
        // tabItems, not in this fragment.
        List<ListHeaderItem<PurchaseItem>> rows = ((LoadScreenActivity) getActivity()).tabItems;
        List<PurchaseItem> items = new ArrayList<>();
        // Clearing first keeps repeated calls, such as each setupAdapter run, from stacking
        // duplicate rows.
        selectedRows.clear();
        for (int i = 0; i < rows.size(); i++) {
             for (int j = 0; j < rows.get(i).getItems().size(); j++) {
                 if(rows.get(i).getItems().get(j).categoryPosition == purchaseType && rows.get(i).getItems().get(j).selected){
                     items.add(rows.get(i).getItems().get(j));
                     ListHeaderItem<PurchaseItem> itm = new ListHeaderItem<>(items);
                     selectedRows.add(itm);
                 }
             }
        }
    }
    @NonNull
    private EndlessScrollListener openSignIn() {
        return new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, RecyclerView view) {

                openSignUp();

            }
        };
    }
    private void openSignUp() {

        setupAdapter();

    }
    /**
     * Creates a fresh controller that filters duplicates, rebuilds selectedRows, feeds the rows to
     * it and hides the spinner. It then attaches the adapter if the list view exists. This
     * replaces the controller made in onCreateView, so onItemClick later updates this instance.
     */
    private void setupAdapter() {

        paymentsController = new PaymentsRowController(this, recycledPool, BundleKeys.intTwo);
        paymentsController.setFilterDuplicates(true);

        openPackages();

        paymentsController.setData(selectedRows, false);

        hideLoading();

        if (selectedRows != null &&
                (selectedRows.size()+1) == paymentsController.getAdapter().getCopyOfModels().size()) {
            paymentsController.setData(selectedRows, false);
        }

        // packsList is only set once onCreateView has run.
        if (packsList != null) {

            packsList.setVisibility(View.VISIBLE);
            packsList.setAdapter(paymentsController.getAdapter());

        }
    }
    private void hideLoading() {

        setProgressVisible(false);

    }
    /**
     * Shows progress, then builds the list. At this point onCreateView has already read
     * purchaseType and set up packsList.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentActivity activity = getActivity();
        Bundle arguments = getArguments();

        setProgressVisible(true);

        // Start loading the page
        openSignUp();

        openSignIn();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Cached so onResume can resolve the title string.
        resources = context.getResources();
        // The host activity must implement TitleHost, or this cast throws ClassCastException at
        // attach time.
        titleHost = (TitleHost) context;

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.selected_packs_layout, container, false);

        bindViews(rootView);

        packsList = rootView.findViewById(R.id.selected_package_items);
        continueButton = rootView.findViewById(R.id.continue_button);

        // A vertical list with a fixed size that shares recycledPool with the controllers. Nested
        // scrolling is off, so it scrolls with its parent.
        layoutManager = new LinearLayoutManager(rootView.getContext(), LinearLayoutManager.VERTICAL, false);
        packsList.setLayoutManager(layoutManager);
        packsList.setHasFixedSize(true);
        packsList.setRecycledViewPool(recycledPool);
        packsList.setNestedScrollingEnabled(false);
        packsList.setPadding(getActivity().getResources().getDimensionPixelSize(R.dimen.recyclerview_padding),
                getActivity().getResources().getDimensionPixelSize(R.dimen.recyclerview_padding),
                getResources().getDimensionPixelSize(R.dimen.recyclerview_padding),
                getActivity().getResources().getDimensionPixelSize(R.dimen.recyclerview_padding));

        packsList.addItemDecoration(new SpacingItemDecoration(getActivity().getResources().getDimensionPixelSize(R.dimen.card_spacing), 0, 0,
                getActivity().getResources().getDimensionPixelSize(R.dimen.recyclerview_padding), true));

        sdkClient = OttSdk.getInstance();
        // Placeholder controller. setupAdapter replaces it during onActivityCreated.
        paymentsController = new PaymentsRowController(this, recycledPool, BundleKeys.intZeroAlt);
        paymentsController.setFilterDuplicates(true);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing while no pack is selected.
                if(selectedRows != null && selectedRows.size() > 0) {
                    if (sdkClient != null) {
                        // A missing user or a user status of 0 is routed to sign-in with request
                        // code 12 instead of paying.
                        if (sdkClient.getSessionStore().getUser() == null || sdkClient.getSessionStore().getUser().getStatus() == 0) {
                            FragmentNavigator.startLoadScreen(getActivity(), ScreenType.SIGNIN, BundleKeys.signInPath, null, 12);
                            return;
                        } else {
                            if (sdkClient.getInitService() != null && sdkClient.getInitService().getConfigs() != null) {
                                // Users must verify by OTP first when the config flag reads "true"
                                // (in any case), the user status is 1, and neither phone nor email
                                // is verified.
                                if (sdkClient.getInitService().getConfigs().getIsOTPSupported() != null
                                        && sdkClient.getInitService().getConfigs().getIsOTPSupported().equalsIgnoreCase("true")
                                        &&
                                        sdkClient.getSessionStore().getUser().getStatus() == 1
                                        && !sdkClient.getSessionStore().getUser().getIsPhoneNumberVerified()
                                        && !sdkClient.getSessionStore().getUser().getIsEmailVerified()) {
                                    FragmentNavigator.startLoadScreen(getActivity(), ScreenType.OTP_VERIFY, BundleKeys.signInPath, null, 12);
                                    return;
                                }
                            }
                        }
                    }
                    // Builds comma-separated id and name strings and sums the sale prices of the
                    // rows.
                    double price = 0.0;
                    String packageName = "";
                    String packIds = "";
                    for (int i = 0; i < selectedRows.size(); i++) {
                        packIds = packIds + selectedRows.get(i).getItems().get(i).packageId + ",";
                        price = price + selectedRows.get(i).getItems().get(i).packageData.getSalePrice();
                        packageName = packageName + selectedRows.get(i).getItems().get(i).packageName + ",";
                    }

                    // Drops the trailing separator, e.g. "12,34," becomes "12,34".
                    if (packIds != null && packIds.endsWith(",")) {
                        packIds = packIds.substring(0, packIds.length() - 1);
                    }
                    if (packageName != null && packageName.endsWith(",")) {
                        packageName = packageName.substring(0, packageName.length() - 1);
                    }
                    Logger.error("Purchase ids", packIds);
                    // The first item's gateway code picks the payment screen. PayPal goes to card
                    // payment and receives the price as a double, while the other screens get a
                    // string such as "USD 10.0".
                    if (selectedRows.get(0).getItems().get(0).gatewayCode.equalsIgnoreCase(BundleKeys.paypal)) {
                        // The Intent only serves as a builder for the extras Bundle passed to the
                        // next screen.
                        Intent intent = new Intent();
                        intent.putExtra(BundleKeys.purchaseIds, packIds);
                        intent.putExtra(BundleKeys.purchaseValue, price);
                        intent.putExtra(BundleKeys.purchasedPackages, packageName);
                        intent.putExtra(BundleKeys.gateway, selectedRows.get(0).getItems().get(0).gatewayCode);
                        Bundle extras = intent.getExtras();
                        FragmentNavigator.showScreenFragmentByOrdinal(getActivity(), ScreenType.CARDPAYMENT, extras);

                    } else if (selectedRows.get(0).getItems().get(0).gatewayCode.equalsIgnoreCase(BundleKeys.mpesa)) {
                        Intent intent = new Intent();
                        intent.putExtra(BundleKeys.purchaseIds, packIds);
                        intent.putExtra(BundleKeys.gateway, selectedRows.get(0).getItems().get(0).gatewayCode);
                        intent.putExtra(BundleKeys.purchaseValue, selectedRows.get(0).getItems().get(0).packageData.getCurrency() + " " + price);
                        intent.putExtra(BundleKeys.purchasedPackages, packageName);
                        // Duration label: more than one row gives "Selected Packs", and exactly
                        // one row gives its formatted duration code.
                        if (selectedRows != null && selectedRows.size() > 1) {
                            intent.putExtra(BundleKeys.purchaseDuration, "Selected Packs");
                        } else if (selectedRows != null && selectedRows.size() == 1) {
                            intent.putExtra(BundleKeys.purchaseDuration, formatDuration(selectedRows.get(0).getItems().get(0).packageData.getDurationCode()));
                        } else {
                            intent.putExtra(BundleKeys.purchaseDuration, "");
                        }
                        Bundle extras = intent.getExtras();
                        FragmentNavigator.showScreenFragmentByOrdinal(getActivity(), ScreenType.MOBILEPAYMENT, extras);
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra(BundleKeys.purchaseIds, packIds);
                        intent.putExtra(BundleKeys.gateway, selectedRows.get(0).getItems().get(0).gatewayCode);
                        intent.putExtra(BundleKeys.purchaseValue, selectedRows.get(0).getItems().get(0).packageData.getCurrency() + " " + price);
                        intent.putExtra(BundleKeys.purchasedPackages, packageName);
                        Bundle extras = intent.getExtras();
                        FragmentNavigator.showScreenFragmentByOrdinal(getActivity(), ScreenType.EMAILPAYMENT, extras);
                    }
                }
            }
        });


        Bundle arguments = getArguments();
        if (arguments != null) {
            // Picks which purchase category openPackages will list.
            purchaseType = arguments.getInt(BundleKeys.payTabPosition);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The title is set on every resume, so it is restored when returning from the payment
        // screens.
        titleHost.setTitle(resources.getString(R.string.selectedpackages));
    }

    /**
     * Card taps are ignored here. Only onItemClick changes the selection.
     */
    @Override
    public void onItemTap(Object data) {

    }

    @Override
    public void onItemViewClick(Object data, int position, View view, int Category) {

    }

    @Override
    public void onItemImageClick(Object data, int position, ImageView imageView) {

    }

    /**
     * Maps the duration codes M, W and D, in either case, to localized labels. Any other code is
     * returned unchanged, e.g. "Y" stays "Y". A null code makes the String switch throw
     * NullPointerException.
     */
    private String formatDuration(String dur){
        switch (dur) {
            case "M":
            case "m":
                return getString(R.string.montly);
            case "W":
            case "w":
                return getString(R.string.weekly);
            case "D":
            case "d":
                return getString(R.string.daily);
            default:
                return dur;
        }
    }
    @Override
    public void onItemClick(Object data, int rowPosition) {
        selectedRows.remove(rowPosition);
        PurchaseItem selecteditem = (PurchaseItem) data;
        unselectItem(selecteditem);
        paymentsController.setData(selectedRows, false);
        if(selectedRows.size() < 1){
            continueButton.setVisibility(View.INVISIBLE);
            showError(true, getString(R.string.no_selected_packs), "", backListener);
        }
    }

    /**
     * Clears the selected flag on every tab item whose categoryPosition and packageId both match
     * the tapped item.
     */
    private void unselectItem(PurchaseItem selecteditem) {

        List<ListHeaderItem<PurchaseItem>> rows = ((LoadScreenActivity) getActivity()).tabItems;
        List<PurchaseItem> items = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            for (int j = 0; j < rows.get(i).getItems().size(); j++) {
                if(rows.get(i).getItems().get(j).categoryPosition == selecteditem.categoryPosition && rows.get(i).getItems().get(j).packageId == selecteditem.packageId){
                    ((LoadScreenActivity) getActivity()).tabItems.get(i).getItems().get(j).selected = false;
                }
            }
        }
    }
}
