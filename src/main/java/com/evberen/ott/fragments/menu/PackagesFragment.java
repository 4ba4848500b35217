/*
 * Shows one list screen in one of two modes, chosen by the "type" argument: a paged transaction
 * history, or the user's active plans with the cancel and resubscribe flows for a tapped plan.
 * newInstance builds the arguments, onAttach reads them and picks the title, and onCreateView
 * binds the views and calls showScreen, which either loads page 0 of transactions or binds the
 * plans passed in. Adapter events arrive in onItemClick and onItemSelected, which open a chain of
 * dialogs (reasons, confirmation, success) that all share the single dialog field. The package's
 * callback classes reach back through progressBar3, dialog, cancelReason and the two static entry
 * points.
 */
package com.evberen.ott.fragments.menu;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.frndlytv.R;
import com.evberen.ott.activity.LoadScreenActivity;
import com.evberen.ott.adapters.ChoiceAdapter;
import com.evberen.ott.adapters.ContentListAdapter;
import com.evberen.ott.events.ChoiceListener;
import com.evberen.ott.events.DialogCallback;
import com.evberen.ott.events.PackageActionListener;
import com.evberen.ott.events.RetryListener;
import com.evberen.ott.events.TitleHost;
import com.evberen.ott.enums.DialogType;
import com.evberen.ott.enums.ScreenType;
import com.evberen.ott.fragments.SubscriptionStateFragment;
import com.evberen.ott.utils.AppConfig;
import com.evberen.ott.utils.BundleKeys;
import com.evberen.ott.utils.DialogExtraKeys;
import com.evberen.ott.utils.FragmentNavigator;
import com.evberen.ottsdk.OttSdk;
import com.evberen.ottsdk.model.Error;
import com.evberen.ottsdk.model.payments.ActivePackagesResponse;
import com.evberen.ottsdk.model.payments.AddOnPackages;
import com.evberen.ottsdk.model.payments.CancelFlowMetaInfo;
import com.evberen.ottsdk.model.payments.CancelReasons;
import com.evberen.ottsdk.model.payments.TransactionHistory;
import com.evberen.ottsdk.model.user.Configs;
import com.evberen.ottsdk.payment.PaymentService;
import com.evberen.ottsdk.utils.DisplayMessage;
import com.evberen.ottsdk.utils.MultiMessageResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PackagesFragment extends SubscriptionStateFragment implements PackageActionListener {
    private RecyclerView recyclerView;
    private ContentListAdapter adapter;
    private Resources resources;
    private ScreenType screenType;
    private String title;
    private TitleHost host;
    /**
     * Gate for the next transaction page: cleared when a load is scheduled, on an empty page and
     * on error, and set again only when a page returns items.
     */
    private boolean canLoadMore = true;
    /**
     * Zero-based transaction page index; showScreen resets it to 0 and the scroll listener
     * increments it before each further load of 30 items.
     */
    private int page = 0;
    RecyclerView.LayoutManager layoutManager;
    /**
     * Package-private so CancelCallback, CancelClickListener and ResubscribeCallback can show and
     * hide it.
     */
    ProgressBar progressBar3;
    private TextView noDataText;
    private Button subscribeButton;
    public ImageView emptyImage;
    /**
     * Holds the cancel-flow dialog created last. onItemClick ignores taps while it is showing,
     * and CancelClickListener dismisses it.
     */
    Dialog dialog;
    /**
     * Plans handed in through the "activePackagesResponse" argument; the ACTIVE_PACKAGES branch of
     * showScreen binds this list directly, without a network call.
     */
    List activePackages = new ArrayList<>();
    /**
     * Index of the reason last tapped in the reasons dialog; it starts at 0 and keeps its value
     * from one dialog to the next.
     */
    private int selectedReason;
    /**
     * Reason text that CancelClickListener sends; it stays "Other" unless the reasons dialog sets
     * it, and nothing resets it after a cancel.
     */
    String cancelReason = "Other";
    /**
     * Appended as the last entry of the reasons list; choosing that last entry reveals the
     * free-text field.
     */
    private String defaultReason = "Other";
    private String reasonTitle = "";
    private String reasonSubtitle = "";
    /**
     * Filled by the first successful loadCancelReasons call and then reused by later taps; an
     * empty list means the reasons have not been loaded yet.
     */
    List<String> cancelReasons = new ArrayList<>();

    /**
     * Fragments are recreated through this public no-argument constructor, so all screen state
     * comes from the arguments Bundle that newInstance sets.
     */
    public PackagesFragment() {
        new RetryListener() {
            @Override
            public void onRetry() {
                setContentVisible(true);
                setProgressVisible(true);
                showScreen(screenType);
            }
        };
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Arguments come from newInstance, which always stores "type".
        screenType = (ScreenType) getArguments().getSerializable("type");
        // The list is read twice; when it is absent an empty list is used, so later binding never
        // sees null.
        activePackages = getArguments().getParcelableArrayList("activePackagesResponse") != null ?
                getArguments().getParcelableArrayList("activePackagesResponse") : new ArrayList<>();
        resources = context.getResources();
        // The hosting activity must implement TitleHost; otherwise this cast throws a
        // ClassCastException.
        host = (TitleHost) context;
        getActivity();
        Log.v("active_package", screenType + "");
        // Only the two handled modes get a title; any other ScreenType leaves title null, and
        // onResume still passes that to setTitle.
        switch (screenType) {
            case TRANSACTIONS:
                title = resources.getString(R.string.transcations);
                break;
            case ACTIVE_PACKAGES:
                title = "Active Plans";
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflator, @Nullable ViewGroup container, @Nullable Bundle savedInstance) {
        super.onCreateView(inflator, container, savedInstance);

        // Both modes use the same layout; the load results toggle the empty-state text, the
        // subscribe button and the image.
        View accountLayout = inflator.inflate(R.layout.account_fragment, container, false);

        recyclerView = accountLayout.findViewById(R.id.account_recyclerview);
        progressBar3 = accountLayout.findViewById(R.id.progressBar);
        noDataText = accountLayout.findViewById(R.id.noDataTV);
        subscribeButton = accountLayout.findViewById(R.id.subscribe_button);
        emptyImage = accountLayout.findViewById(R.id.imageView);

        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Attached in both modes, but its delayed load acts only for TRANSACTIONS.
        recyclerView.addOnScrollListener(scrollListener);
        Log.e("screenType", "********" + screenType.getValue());
        bindViews(accountLayout);
        // The subscribe button opens the payments screen through FragmentNavigator.
        subscribeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentNavigator.startLoadScreenWithKey(getActivity(),
                        ScreenType.PAYMENTS, BundleKeys.paymentsScreenKey,
                        29, "");
            }
        });
        // Loading starts only after every view is bound, because both branches of showScreen touch
        // them.
        showScreen(screenType);

        return accountLayout;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The title is set here rather than in onAttach, so every return to this screen sets the
        // host title again.
        host.setTitle(title);
    }

    /**
     * Only the "activePackagesResponse" list is copied out of the caller's bundle, and other keys
     * are dropped. A null bundle leaves the list absent, and onAttach then uses an empty list.
     */
    public static PackagesFragment newInstance(ScreenType type, Bundle bundle) {
        PackagesFragment accountFragment = new PackagesFragment();

        Bundle args = new Bundle();

        if(bundle != null) {
            args.putParcelableArrayList("activePackagesResponse",
                    bundle.getParcelableArrayList("activePackagesResponse"));
        }

        args.putSerializable("type", type);
        accountFragment.setArguments(args);

        return accountFragment;
    }

    // Entry points for the callback classes of this package.
    static void callShowCancelSuccess(PackagesFragment fragment, ActivePackagesResponse packages, DisplayMessage response) {
        fragment.showCancelSuccess(packages, response);
    }

    static void callResubscribe(PackagesFragment fragment, ActivePackagesResponse activePackages) {
        fragment.resubscribe(activePackages);
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            int visibleItemCount = layoutManager.getChildCount();
            int totalItemCount = layoutManager.getItemCount();
            // The cast holds because onCreateView always installs a LinearLayoutManager.
            int firstVisibleItemPosition = ((LinearLayoutManager)layoutManager).findFirstVisibleItemPosition();

            // Fires when the last item is on screen and the list has scrolled past its first item.
            // For example, with 30 items and 6 visible from position 24, 24 + 6 = 30 ≥ 30, so the
            // next page is requested. The position > 0 test keeps a list that fits on one screen
            // from paging.
            if (canLoadMore && (visibleItemCount + firstVisibleItemPosition) >= totalItemCount && firstVisibleItemPosition > 0) {
                // Cleared at once so further scroll events cannot schedule duplicate loads while
                // the delay and the request are pending.
                canLoadMore = false;
                // Handler() binds to the current thread's looper, here the UI thread, so the load
                // runs there one second later.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Only the transaction mode pages; for active plans the flag stays false
                        // after the first trigger.
                        switch (screenType) {
                            case TRANSACTIONS:
                                page++;
                                openPackages();
                                break;
                        }
                    }
                }, 1000);
            }
        }
    };
    /**
     * Requests page `page` of the transaction history, 30 items per page; the first non-empty page
     * creates the adapter and later pages are appended to it.
     */
    public void openPackages() {
        progressBar3.setVisibility(View.VISIBLE);
        OttSdk.getInstance().getContentService().loadTransactionHistory(page,30, new PaymentService.PaymentCallback<List<TransactionHistory>>() {
            @Override
            public void onSuccess(List<TransactionHistory> transactionList) {
                // The fragment may have detached while the request ran; the views are then left
                // untouched.
                if(getActivity()==null){
                    return;
                }
                progressBar3.setVisibility(View.GONE);
                if(transactionList != null && transactionList.size() > 0) {
                    // Paging is re-armed only after a page with items, so an empty page stops
                    // further scroll loads.
                    canLoadMore = true;
                    noDataText.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    if (adapter == null) {
                        adapter = new ContentListAdapter(getActivity(), screenType, transactionList);
                        recyclerView.setAdapter(adapter);
                        // The listener is set only when the adapter is created; appended pages
                        // reuse the same adapter and listener.
                        adapter.setItemClickListener(PackagesFragment.this);
                    } else {
                        adapter.addItems(transactionList, screenType);
                    }
                } else {
                    canLoadMore = false;
                    // The empty state appears for an empty first page or for an adapter with no
                    // rows; an empty later page keeps the existing rows visible.
                    if((adapter != null && adapter.getItemCount() < 1) || page == 0) {
                        noDataText.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onError(Error error) {

                if(getActivity()==null){
                    return;
                }
                canLoadMore = false;
                progressBar3.setVisibility(View.GONE);
                // On error the list stays as it is unless an adapter exists with no rows; with no
                // adapter yet, nothing switches to the empty state.
                if(adapter != null && adapter.getItemCount() < 1) {

                    noDataText.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Reloads the active plans from the server, moves dependent plans to the end, hands the list
     * to the hosting LoadScreenActivity as pendingItems, and then rebinds the list.
     */
    public void openSignIn() {
        progressBar3.setVisibility(View.VISIBLE);

        OttSdk.getInstance().getContentService().loadActivePackages(new PaymentService.PaymentCallback<List<ActivePackagesResponse>>() {
            @Override
            public void onSuccess(List<ActivePackagesResponse> activePackages) {

                if (getActivity() == null) {
                    return;
                }
                progressBar3.setVisibility(View.GONE);
                //move dependent packages to the end of the list
                List dependentPackages = new ArrayList<>();
                // Removing while walking forward needs i-- so the element that shifts into slot i
                // is checked too. For example, [A, B(dep), C(dep), D] becomes [A, D] and then [A,
                // D, B, C], so the dependent plans keep their relative order.
                for (int i = 0; i < activePackages.size(); i++) {
                    if (activePackages.get(i) != null && activePackages.get(i).getDependentPackage() != null && activePackages.get(i).getDependentPackage()) {
                        dependentPackages.add(activePackages.get(i));
                        activePackages.remove(i);
                        i--;
                    }
                }
                activePackages.addAll(dependentPackages);
                //hand the sorted list to the activity
                ((LoadScreenActivity) getActivity()).pendingItems.clear();
                ((LoadScreenActivity) getActivity()).pendingItems = activePackages;

                // A non-empty result hides the subscribe button; an empty one also hides the
                // empty-state image.
                if (activePackages != null && activePackages.size() != 0) {
                    if (activePackages != null && activePackages.size() > 0) {
                        noDataText.setVisibility(View.GONE);
                        subscribeButton.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        if (adapter == null) {
                            adapter = new ContentListAdapter(getActivity(), screenType, activePackages);
                            recyclerView.setAdapter(adapter);
                        } else {
                            adapter.setItems(activePackages);
                        }
                        // Unlike openPackages, the listener is set on every load, including when
                        // the existing adapter only receives new items.
                        adapter.setItemClickListener(PackagesFragment.this);
                    } else {
                        noDataText.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                } else {
                    noDataText.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    emptyImage.setVisibility(View.GONE);
                }

            }

            @Override
            public void onError(Error error) {

                if (getActivity() == null) {
                    return;
                }
                ((LoadScreenActivity) getActivity()).pendingItems.clear();

                // The empty state replaces whatever the list showed before, after the host's
                // pending list has been emptied.
                progressBar3.setVisibility(View.GONE);
                noDataText.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Shows the error layout inherited from SubscriptionStateFragment whenever the list is hidden,
     * and the reverse; recyclerView can still be null before onCreateView.
     */
    public void setContentVisible(boolean isContent) {
        setErrorLayoutVisible(!isContent);
        if(recyclerView != null) {
            recyclerView.setVisibility(isContent ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onItemSelected(int packageId, Object object) {
        if(object == null) {
            return;
        }

        if(object instanceof ActivePackagesResponse) {
            ActivePackagesResponse activePackagesResponse = (ActivePackagesResponse) object;
            if (activePackagesResponse.getGateway().equalsIgnoreCase("Demo")) {
                // With flag false and isWebPayment true, showCancelDialog uses the basic layout,
                // and the Demo gateway there replaces the title with the config's demo message.
                showCancelDialog(activePackagesResponse, "", "", false, true);

            } else if (activePackagesResponse.getGateway().equalsIgnoreCase(BundleKeys.rokuInApp)) {
                // With flag false the config texts are skipped, the given title and subtitle show
                // as passed, and the confirm button stays hidden, so the dialog only informs.
                showCancelDialog(activePackagesResponse, getString(R.string.gateway_blocked_title), getString(R.string.gateway_blocked_subtitle_roku), false, true);
            } else if (activePackagesResponse.getGateway().equalsIgnoreCase(BundleKeys.amazonInApp)) {
                // The same informational dialog, with the Amazon subtitle.
                showCancelDialog(activePackagesResponse, getString(R.string.gateway_blocked_title), getString(R.string.gateway_blocked_subtitle_amazon), false, true);
            }
            else {
                //Account has to navigate to PaymentScreen on click of package
                FragmentNavigator.startLoadScreenWithKey(getActivity(),
                        ScreenType.PAYMENTS, BundleKeys.paymentsScreenKey,
                        29, BundleKeys.paymentChangePlan);
            }
        }
    }

    /**
     * TRANSACTIONS restarts paging at page 0 and loads from the server. ACTIVE_PACKAGES builds a
     * new adapter over the argument list, even when that list is empty.
     */
    public void showScreen(ScreenType screenType) {
        switch(screenType) {
            case TRANSACTIONS:
                page = 0;
                openPackages();
                break;
            case ACTIVE_PACKAGES:
                noDataText.setVisibility(View.GONE);
                subscribeButton.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                    adapter = new ContentListAdapter(getActivity(), screenType, activePackages);
                    recyclerView.setAdapter(adapter);
                adapter.setItemClickListener(PackagesFragment.this);
                break;
        }
    }

    /**
     * Second step of the resubscribe flow, reached through callResubscribe after the user
     * confirms. It posts the plan's gateway and order id through submitNetBankingPayment and, on
     * success, opens LoadScreenActivity on the payment-success screen with the server's two
     * messages.
     */
    private void resubscribe(ActivePackagesResponse activePackages) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("gateway", activePackages.getGateway());
            jsonObject.put("order_id", activePackages.getOrderId());

            OttSdk.getInstance().getContentService().submitNetBankingPayment(jsonObject,
                    new PaymentService.PaymentCallback<MultiMessageResponse>() {
                        @Override
                        public void onSuccess(MultiMessageResponse data) {
                            if (getActivity() == null || getActivity().isFinishing())
                                return;

                            Intent intent = new Intent(getActivity(), LoadScreenActivity.class);
                            intent.putExtra(BundleKeys.screenType, ScreenType.PAYMENT_SUCCESS_SCREEN);
                            intent.putExtra(BundleKeys.navFrom, BundleKeys.webNavSource);
                            intent.putExtra("IS_PAYMENT_SUCCESS", true);
                            intent.putExtra("PAYMENT_SUCCESS_MESSAGE1", data.getMessage1());
                            intent.putExtra("PAYMENT_SUCCESS_MESSAGE2", data.getMessage2());
                            intent.putExtra(DialogExtraKeys.dialogButtonLabel1Key, "Continue Watching");
                            getActivity().startActivity(intent);
                        }

                        @Override
                        public void onError(Error error) {
                            // On failure an error dialog shows the message and any description;
                            // any button then marks the host busy and reloads the plans through
                            // openSignIn.
                            if (getActivity() == null || getActivity().isFinishing())
                                return;
                            progressBar3.setVisibility(View.GONE);
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put(DialogExtraKeys.dialogTitleKey, error.getMessage());
                            map.put(DialogExtraKeys.dialogSubtitleKey, error.getDetails() != null &&
                                    error.getDetails().getDescription() != null ? error.getDetails().getDescription() : "");
                            map.put(DialogExtraKeys.dialogButtonLabel1Key, "OK");
                            FragmentNavigator.showDialogByType(getActivity(), DialogType.RESUBSCRIBE_DIALOG, map, new DialogCallback() {
                                @Override
                                public void onDialogAction(boolean cancelled, int button) {
                                    ((LoadScreenActivity) getActivity()).isBusy = true;
                                    openSignIn();
                                }

                                @Override
                                public void onDialogAction(boolean cancelled, int button, int index) {

                                }
                            });
                        }
                    });
        } catch (JSONException e) {
            // A JSON failure while building the body ends the flow with no request and no message.
            return;
        }
    }

    /**
     * Routes a tap on a row. A plan that can be resubscribed starts the resubscribe request; a
     * Braintree or PayPal plan enters the cancel flow when the config enables it; other plans get
     * an informational cancel dialog; and an add-on shows its restriction message.
     */
    @Override
    public void onItemClick(int packageId, Object object) {
        // Taps are ignored while a dialog of this screen is showing, so one flow cannot be started
        // on top of another.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        Configs configs = OttSdk.getInstance().getInitService().getConfigs();
        // A null row switches the screen to the empty state.
        if (object == null) {
            noDataText.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            return;
        }

        if (object instanceof ActivePackagesResponse) {
            ActivePackagesResponse activePackagesResponse = (ActivePackagesResponse) object;
            // Resubscribing takes two steps: submitPayment runs first, ResubscribeCallback shows
            // the server's answer, and on confirm resubscribe sends the order again.
            if (activePackagesResponse.getShowResubscribe()) {
                JSONObject extraParams = new JSONObject();
                try {
                    extraParams.put("order_id", activePackagesResponse.getOrderId());
                    progressBar3.setVisibility(View.VISIBLE);

                    OttSdk.getInstance().getContentService().submitPayment(
                            extraParams, new ResubscribeCallback(this, activePackagesResponse));
                } catch (JSONException e) {
                    return;
                }
            } else {
                String cancelPlanSupport = configs.getShowCancelPackage();
                // The in-app cancel flow runs only when the config string equals "true", ignoring
                // case, and the gateway is Braintree or PayPal. Every other case, including a
                // missing config value, falls to the plain dialog at the end.
                if (cancelPlanSupport != null && cancelPlanSupport.equalsIgnoreCase("true")
                        && (activePackagesResponse != null) && (activePackagesResponse.getGateway() != null) &&
                        (activePackagesResponse.getGateway().equalsIgnoreCase(BundleKeys.braintree) ||
                                activePackagesResponse.getGateway().equalsIgnoreCase(BundleKeys.paypal)))
                {
                    String webUrl = "";
                    // A null meta info, or one that needs no redirect, falls through to the in-app
                    // dialogs.
                    final CancelFlowMetaInfo cancelFlowMetaInfo = OttSdk.getInstance().getSessionStore().getCancelFlowMetaInfo2();

                    if (cancelFlowMetaInfo != null && cancelFlowMetaInfo.getIsWebRedirectRequired()) {

                        if (cancelFlowMetaInfo.getRedirectionUrl() != null) {
                            webUrl = cancelFlowMetaInfo.getRedirectionUrl();

                        }

                        // An empty or blank redirect URL ends the tap without any message.
                        if (webUrl.trim().length() <= 0) {
                            return;
                        }
                        // Copied into a final local so the dialog callback can capture it.
                        final String cancelWebUrl = webUrl;
                        HashMap<String, String> map = new HashMap<String, String>();
                        FragmentNavigator.showDialogByType(getActivity(), DialogType.CANCELSUBSCRIPTION_DIALOG, map, new DialogCallback() {
                            @Override
                            public void onDialogAction(boolean cancelled, int button) {
                                // Button 1 opens the web page; any other action finishes the whole
                                // activity.
                                if (button == 1) {
                                    showCancelWebPage(activePackagesResponse, cancelWebUrl);

                                } else {
                                    getActivity().finish();
                                }
                            }

                            @Override
                            public void onDialogAction(boolean cancelled, int pos, int pos1) {

                            }
                        });
                    }
                    else {


                        // Dependent plans skip the reasons dialog and go straight to the
                        // confirmation dialog, which uses the add-on texts from AppConfig.
                        if (activePackagesResponse.getDependentPackage() != null && activePackagesResponse.getDependentPackage()) {
                            showCancelDialog(activePackagesResponse, "", "", true, false);
                        } else {
                            // Reasons are fetched only once; later taps reuse the cached list and
                            // titles.
                            if (cancelReasons.size() == 0) {

                                OttSdk.getInstance().getContentService().loadCancelReasons(new PaymentService.PaymentCallback<CancelReasons>() {
                                    @Override
                                    public void onSuccess(CancelReasons response) {

                                        reasonTitle = response.getTitle();
                                        reasonSubtitle = response.getSubTitle();
                                        cancelReasons = response.getCancellingReasons();
                                        // The default reason goes last, at the index the reasons
                                        // dialog treats as the free-text choice. For example, a
                                        // server list of 3 becomes 4 entries, and index 3 shows
                                        // the text field.
                                        cancelReasons.add(defaultReason);
                                        // The fields are stored before this check, so the cache is
                                        // filled even if the fragment left in the meantime.
                                        if (!isAdded()) {
                                            return;
                                        }
                                        showCancelReasonsDialog((ActivePackagesResponse) object, reasonTitle, reasonSubtitle, true);

                                    }

                                    @Override
                                    public void onError(Error error) {
                                        // Without reasons the flow still continues to the
                                        // confirmation dialog, keeping the current cancelReason.
                                        showCancelDialog((ActivePackagesResponse) object, "", "", true, false);
                                    }
                                });

                            } else {
                                showCancelReasonsDialog(activePackagesResponse, reasonTitle, reasonSubtitle, true);

                            }
                        }
                    }
                }else{
                    // Both flags are true here: the dialog uses the basic layout, and the subtitle
                    // is the Roku or Amazon unsubscribe message for those gateways, otherwise the
                    // configured web cancel info. A confirm button appears only when config texts
                    // supply its label.
                    showCancelDialog(activePackagesResponse, "", "", true, true);
                }
            }
        } else if (object instanceof AddOnPackages) {
            AddOnPackages addOnPackages = (AddOnPackages) object;

            HashMap<String, String> map = new HashMap<String, String>();

            // Each message key is filled only when its text is non-blank, so blank texts are left
            // out of the dialog map.
            if (addOnPackages.getAddOnRestrictedMsg() != null && addOnPackages.getAddOnRestrictedMsg().trim().length() > 0) {
                map.put("msg1", addOnPackages.getAddOnRestrictedMsg());
            }

            if (addOnPackages.getAddOnRestrictedDesc() != null && addOnPackages.getAddOnRestrictedDesc().trim().length() > 0) {
                map.put("msg2", addOnPackages.getAddOnRestrictedDesc());
            }

            FragmentNavigator.showDialogByType(getActivity(), DialogType.SUBSCRIBE_DIALOG, map, null);
        }
        else {
            // A row of any other type shows the empty state.
            noDataText.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }


    /**
     * Fetches a payment token, fills the {token}, {packageid} and {gateway} placeholders of the
     * redirect URL, and opens the result in a titled web view. For example, a URL ending
     * "?t={token}&p={packageid}", with token abc and id 42, ends "?t=abc&p=42".
     */
    private void showCancelWebPage(ActivePackagesResponse activePackagesResponse, String webUrl) {
        setProgressVisible(true);
        OttSdk.getInstance().getContentService().loadPaymentConfig(new PaymentService.PaymentCallback<String>() {
            @Override
            public void onSuccess(String token) {

                String paymentPackageUrl = webUrl;

                setProgressVisible(false);
                if (paymentPackageUrl.contains("{token}")) {
                    paymentPackageUrl = paymentPackageUrl.replace("{token}", token);
                }

                if (paymentPackageUrl.contains("{packageid}")) {
                    paymentPackageUrl = paymentPackageUrl.replace("{packageid}", "" + activePackagesResponse.getId());
                }

                if (paymentPackageUrl.contains("{gateway}")) {
                    paymentPackageUrl = paymentPackageUrl.replace("{gateway}", activePackagesResponse.getGateway());
                }

                FragmentNavigator.openWebViewWithTitleAndResult(getActivity(),
                        BundleKeys.webNavSource, paymentPackageUrl, "Cancel Subscription", BundleKeys.webNavSource);
            }

            @Override
            public void onError(Error error) {
                setProgressVisible(false);

                // On failure only a toast with the error message shows, and no web page opens.
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shows the list of cancelReasons in a near full-width popup. The chosen index is kept in
     * selectedReason, and the confirm button turns it into cancelReason before opening the
     * confirmation dialog.
     */
    private void showCancelReasonsDialog(final ActivePackagesResponse packages,
                                         String title, String subTitle, boolean flag) {

        double fwidth = getResources().getDisplayMetrics().widthPixels;
        // 98% of the screen width, for example 1080 px gives 1058 px; the height follows the
        // content.
        int width = (int) (fwidth * 0.98);
        int height = getResources().getDisplayMetrics().heightPixels;

        dialog = new Dialog(getActivity());

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.cancel_subscription_reasons_popup);

        dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCanceledOnTouchOutside(true);
        // The window resizes when the keyboard opens, so the free-text field stays reachable.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        RecyclerView reasonsList = dialog.findViewById(R.id.reasonesList);

        final Button cancelButton = (Button) dialog.findViewById(R.id.cancel_button);
        final Button yesButton = (Button) dialog.findViewById(R.id.yes);
        final EditText othersEdit = dialog.findViewById(R.id.othersEditText);

        //pass items in constructor List<String>
        reasonsList.setNestedScrollingEnabled(false);
        reasonsList.setHasFixedSize(false);
        // The adapter receives this same list object, so the positions it reports match the
        // lookups below.
        ChoiceAdapter choiceAdapter = new ChoiceAdapter(getContext(), cancelReasons,
                new ChoiceListener() {
                    @Override
                    public void onChoiceSelected(int position, Object object,String subtitle) {
                        yesButton.setEnabled(true);
                        // Any choice enables confirm and records the index; the text field is
                        // shown only for the last entry.
                        selectedReason= position;
                        // EditText makes Visible on the position of others which is k-1, where k=size of the list
                        if(position == cancelReasons.size()-1){
                            othersEdit.setVisibility(View.VISIBLE);
                        }
                        else{
                            othersEdit.setVisibility(View.GONE);
                        }
                    }
                });
        reasonsList.setLayoutManager(new LinearLayoutManager(getContext()));
        reasonsList.setAdapter(choiceAdapter);

        final TextView title_text = (TextView) dialog.findViewById(R.id.headerTitle);
        final TextView subtitle_text = (TextView) dialog.findViewById(R.id.cancel_subscription_reason_message);

        // set title and sub title
        if(title.trim().length() > 0)
            title_text.setText(title);
        if(subTitle.trim().length() > 0)
            subtitle_text.setText(subTitle);


        ImageView closeimg = (ImageView) dialog.findViewById(R.id.closeimg);
        closeimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing only dismisses the dialog; cancelReason keeps whatever it held.
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null) {
                    dialog.dismiss();
                    // The last index is the default reason: an empty text field sends "Other",
                    // otherwise the typed text. Any other index sends that list entry.
                    if(selectedReason == cancelReasons.size()-1) {
                        if(othersEdit.getText().toString().equals(""))
                            cancelReason = "Other";
                        else
                            cancelReason = othersEdit.getText().toString();
                    }
                    else
                        cancelReason = cancelReasons.get(selectedReason);
                    // flag true with isWebPayment false selects the newer confirmation layout.
                    showCancelDialog(packages, "", "", true, false);
                }
            }
        });
        dialog.show();
    }

    /**
     * Builds the confirmation or informational popup for a plan. flag and isWebPayment pick the
     * layout and the fallback subtitle. For Braintree or PayPal with flag set, the titles and
     * button labels come from AppConfig.addonInfo for dependent plans and from
     * AppConfig.subscriptionInfo otherwise. The confirm button starts the cancel request through
     * CancelClickListener.
     */
    private void showCancelDialog(final ActivePackagesResponse packages,
                                  String title, String subTitle, boolean flag, boolean isWebPayment) {
        // Callers can arrive from async callbacks after the fragment has left, when getResources
        // and getString would throw.
        if(!isAdded()) {
            return;
        }
        double fwidth = getResources().getDisplayMetrics().widthPixels;
        // 90% of the screen width, for example 1080 px gives 972 px.
        int width = (int) (fwidth * 0.9);
        int height = getResources().getDisplayMetrics().heightPixels;

        // Overwrites the shared dialog field, so the close handlers and CancelClickListener act on
        // this dialog.
        dialog = new Dialog(getActivity());

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (flag && !isWebPayment)
            dialog.setContentView(R.layout.cancel_subscription_popup_new);
        else
            dialog.setContentView(R.layout.cancel_subscription_popup);
        dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCanceledOnTouchOutside(true);

        final Button cancelButton = (Button) dialog.findViewById(R.id.cancel_button);

        Button update_button = (Button) dialog.findViewById(R.id.update_button);
        TextView title_text = (TextView) dialog.findViewById(R.id.headerTitle);
        TextView subtitle_text = (TextView) dialog.findViewById(R.id.cancel_description);

        Button noButton = (Button) dialog.findViewById(R.id.no);
        Button yesButton = (Button) dialog.findViewById(R.id.yes);
        // Hidden by default; only a non-blank confirm label from the config texts makes it
        // visible.
        yesButton.setVisibility(View.GONE);

        String titleText = title;
        String subtitleText = subTitle;
        String confirm = "";
        String cancel = "";
        String gateway = "";

        try {
            gateway = packages.getGateway() != null ? packages.getGateway() : "";
            if (flag && ((gateway != null) && (gateway.equalsIgnoreCase(BundleKeys.braintree)
                            || gateway.equalsIgnoreCase(BundleKeys.paypal)))) {
                if (packages.getDependentPackage() != null && packages.getDependentPackage() && AppConfig.addonInfo != null) {

                    // A missing key yields an empty string. An empty title keeps the layout's
                    // text, an empty subtitle falls to the gateway messages below, and an empty
                    // confirm label keeps the button hidden. A JSONException is only printed, and
                    // the texts read so far are kept.
                    if (AppConfig.addonInfo.has("title")) {
                        titleText = AppConfig.addonInfo.getString("title");
                    } else {
                        titleText = "";
                    }

                    if (AppConfig.addonInfo.has("subtitle")) {
                        subtitleText = AppConfig.addonInfo.getString("subtitle");
                    } else {
                        subtitleText = "";
                    }
                    if (AppConfig.addonInfo.has("confirmButtonTitle")) {
                        confirm = AppConfig.addonInfo.getString("confirmButtonTitle");
                    } else {
                        confirm = "";
                    }

                    if (AppConfig.addonInfo.has("cancelButtonTitle")) {
                        cancel = AppConfig.addonInfo.getString("cancelButtonTitle");
                    } else {
                        cancel = "";
                    }

                } else if (AppConfig.subscriptionInfo != null) {

                    if (AppConfig.subscriptionInfo.has("title")) {
                        titleText = AppConfig.subscriptionInfo.getString("title");
                    } else {
                        titleText = "";
                    }

                    if (AppConfig.subscriptionInfo.has("subtitle")) {
                        subtitleText = AppConfig.subscriptionInfo.getString("subtitle");
                    } else {
                        subtitleText = "";
                    }
                    if (AppConfig.subscriptionInfo.has("confirmButtonTitle")) {
                        confirm = AppConfig.subscriptionInfo.getString("confirmButtonTitle");
                    } else {
                        confirm = "";
                    }

                    if (AppConfig.subscriptionInfo.has("cancelButtonTitle")) {
                        cancel = AppConfig.subscriptionInfo.getString("cancelButtonTitle");
                    } else {
                        cancel = "";
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // set title and sub title
        if (titleText.trim().length() > 0) {
            // <current_plan> is replaced with the plan name; for example, "Cancel <current_plan>?"
            // for a plan named Basic reads "Cancel Basic?".
            if(titleText.contains("<current_plan>"))
                titleText = titleText.replace("<current_plan>",packages.getName());
            title_text.setText(titleText);
        }

        if (subtitleText.trim().length() > 0) {
            if(subtitleText.contains("<current_plan>"))
                subtitleText = subtitleText.replace("<current_plan>",packages.getName());
            subtitle_text.setText(subtitleText);
        }

        if (confirm.trim().length() > 0) {
            yesButton.setText(confirm);
            yesButton.setVisibility(View.VISIBLE);
        }
        if (cancel.trim().length() > 0) {
            noButton.setText(cancel);
        }

        Configs configs = OttSdk.getInstance().getInitService().getConfigs();
        String rokuPaymentUnsubscribeMessage = configs.getRokuPaymentUnsubscribeMessage();
        String amazonPaymentUnsubscribeMessage = configs.getAmazonPaymentUnsubscribeMessage();
        String webPaymentCancelInfoMessage = configs.getWebPaymentCancelInfoMessage();
        String DEMO_GATEWAY_ERROR_MESSAGE = configs.getDEMO_GATEWAY_ERROR_MESSAGE();

        // set title and sub title

        if (gateway.equalsIgnoreCase("Demo")) {
            // The Demo gateway overrides any title with the config's demo error text and hides the
            // subtitle.
            title_text.setText(DEMO_GATEWAY_ERROR_MESSAGE);
            subtitle_text.setVisibility(View.GONE);
        } else {
            // The fallback subtitle applies only when no text was found. With flag set, Roku and
            // Amazon plans get their unsubscribe messages; next the web cancel info is used for
            // web payments; last, the plan-named string resource.
            if (subtitleText.trim().length() == 0) {
                subtitle_text.setVisibility(View.VISIBLE);
                if (flag && packages != null && gateway != null && gateway.equalsIgnoreCase(BundleKeys.rokuInApp)) {
                    subtitle_text.setText(rokuPaymentUnsubscribeMessage);
                } else if (flag && packages != null && gateway != null && gateway.equalsIgnoreCase(BundleKeys.amazonInApp)) {
                    subtitle_text.setText(amazonPaymentUnsubscribeMessage);
                } else if (flag && isWebPayment && webPaymentCancelInfoMessage != null && webPaymentCancelInfoMessage.length() != 0) {
                    subtitle_text.setText(webPaymentCancelInfoMessage);
                } else {
                    subtitle_text.setText(getString(R.string.cancel_subscription_message_new, packages.getName()));
                }
            }
        }

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null) {
                    dialog.dismiss();
                    // Backing out of the screen happens only in the in-app reasons flow, with flag
                    // true and not a web payment; other dialogs just close.
                    if(getActivity() != null && flag && !isWebPayment)
                        getActivity().onBackPressed();
                }
            }
        });

        // Each dialog gets its own listener holding its plan, so the cancel request refers to the
        // plan this dialog was built for.
        yesButton.setOnClickListener(new CancelClickListener(this, packages));
        dialog.show();

    }

    /**
     * Opened by CancelCallback after a successful cancel. Touches outside do not dismiss it, so
     * one of its two controls decides what follows.
     */
    private void showCancelSuccess(final ActivePackagesResponse packages, DisplayMessage response) {


        double fwidth = getResources().getDisplayMetrics().widthPixels;
        int width = (int) (fwidth * 0.9);
        int height = getResources().getDisplayMetrics().heightPixels;
        dialog = new Dialog(getActivity());

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.cancel_subscription_success_popup_new);

        dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCanceledOnTouchOutside(false);

        TextView title_text = (TextView) dialog.findViewById(R.id.headerTitle);
        TextView subtitle_text = (TextView) dialog.findViewById(R.id.cancel_desc);

        // Non-blank server texts are used first; otherwise the subtitle uses the default success
        // description and the title keeps the layout's text.
        if (response != null) {
            if (response.getDisplayMessage1() != null && response.getDisplayMessage1().trim().length() > 0)
                title_text.setText(response.getDisplayMessage1());
            if (response.getDisplayMessage2() != null && response.getDisplayMessage2().trim().length() > 0)
                subtitle_text.setText(response.getDisplayMessage2());
            else
                subtitle_text.setText(getResources().getString(R.string.cancel_success_description));
        } else {
            subtitle_text.setText(getResources().getString(R.string.cancel_success_description));
        }

        Button okButton = (Button) dialog.findViewById(R.id.ok_thanks);

        ImageView close_img = (ImageView) dialog.findViewById(R.id.closeimg);
        close_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // The close icon stays on this screen and reloads the plans from the server.
                openSignIn();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // Sets the host's backHandled flag first, then leaves the screen through the back
                // press.
                if (getActivity() != null && getActivity() instanceof LoadScreenActivity)
                    ((LoadScreenActivity) getActivity()).backHandled = true;
                if (getActivity() != null)
                    getActivity().onBackPressed();
            }
        });

        dialog.show();

    }
}
