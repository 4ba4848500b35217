/*
 * Shows the order summary for one package and, after the user confirms, creates a wallet order and
 * polls its status until it succeeds, fails or runs out of time. onCreateView reads the
 * PurchaseItem from the arguments and binds proceed to confirmSubscription, which opens a
 * confirmation dialog; a positive choice calls createOrder, and the returned order id starts
 * statusPoller on the shared Handler. Each poller run calls pollOrderStatus, which opens
 * PaymentSuccessFragment on "S", reports "F", or keeps waiting on "P". The cancelled flag,
 * elapsedTime and orderId are the state these callbacks share. When the time budget is spent,
 * verifyPayment asks the SDK to cancel the order.
 */
package com.evberen.ott.fragments.payment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.frndlytv.R;
import com.evberen.ott.activity.LoadScreenActivity;
import com.evberen.ott.constants.AnalyticsManager;
import com.evberen.ott.constants.AnalyticsTracker;
import com.evberen.ott.enums.DialogType;
import com.evberen.ott.enums.ScreenType;
import com.evberen.ott.fragments.PaymentSuccessFragment;
import com.evberen.ott.fragments.PaymentsFragment;
import com.evberen.ott.fragments.SubscriptionStateFragment;
import com.evberen.ott.events.DialogCallback;
import com.evberen.ott.events.TitleHost;
import com.evberen.ott.utils.BundleKeys;
import com.evberen.ott.utils.FragmentNavigator;
import com.evberen.ottsdk.OttSdk;
import com.evberen.ottsdk.appmanager.ApiService;
import com.evberen.ottsdk.payment.PaymentService.PaymentCallback;
import com.evberen.ottsdk.model.User;
import com.evberen.ottsdk.model.payments.OrderIdResponse;
import com.evberen.ottsdk.model.payments.OrderStatusResponse;
import com.evberen.ottsdk.model.user.Configs;
import com.evberen.ottsdk.utils.Logger2;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderSummaryFragment extends SubscriptionStateFragment {

    private String logTag = OrderSummaryFragment.class.getSimpleName();
    private Bundle arguments;
    private Resources resources;
    private TextView packageNameView, descriptionView, priceView, recurrenceView, totalView, freeTrialView,taxesView;
    private Button proceedButton;
    private TitleHost titleHost;
    private PaymentsFragment.PurchaseItem purchaseItem;
    private ProgressBar progressBar5;

    /**
     * Set by status results to stop polling: true after "S", "F", a request error or a detached
     * activity, and false on "P" and at each new start.
     */
    public boolean cancelled = false;
    /**
     * Total polling budget in milliseconds; with the 10000 ms interval it allows five status
     * requests before the order is given up.
     */
    private long maxPollTime = 45000;
    private long pollIntervalMs = 10000;
    private long elapsedTime = 0;
    /**
     * Handler() binds to the Looper of the thread that constructs the fragment, so statusPoller
     * runs on that thread.
     */
    final Handler handler = new Handler();
    /**
     * Set by startStatusPolling and read by each poll and by verifyPayment.
     */
    private String orderId = "";
    /**
     * Navigation origin taken from the arguments; openSignIn chooses how to leave the screen from
     * it.
     */
    private String source = "";
    /**
     * Runs once polling has used up its time. It asks the SDK to cancel orderId for the item's
     * gateway, hides the progress bar, and toasts the server's reply or error. Only the success
     * path also pops the back stack and finishes through LoadScreenActivity. Without an SDK
     * instance it only reports that the payment was unsuccessful.
     */
    private void verifyPayment() {
        if (OttSdk.getInstance() != null) {
            OttSdk.getInstance().getContentService().cancelSubscription(orderId,
                    purchaseItem.gatewayCode, new PaymentCallback<String>() {
                        @Override
                        public void onSuccess(String response) {
                            openPackages();
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), response, Toast.LENGTH_LONG).show();
                                ((LoadScreenActivity) getActivity()).popBackStackAndFinish();
                            }
                        }
                        @Override
                        public void onError(com.evberen.ottsdk.model.Error error) {
                            openPackages();
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }
                    });
        } else {
            openPackages();
            if (getActivity() != null) {
                Toast.makeText(getActivity(), R.string.payment_unsuccessful, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Arguments and resources are captured at attach so onDestroy can still read resources;
        // titleHost is the activity cast, which must implement TitleHost.
        arguments = getArguments();
        resources = context.getResources();
        titleHost = (TitleHost) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.order_summary_page, container, false);
        packageNameView = (TextView) view.findViewById(R.id.package_name);
        descriptionView = (TextView) view.findViewById(R.id.package_description);
        priceView = (TextView) view.findViewById(R.id.package_price);
        recurrenceView = (TextView) view.findViewById(R.id.package_Recurance);
        totalView = (TextView) view.findViewById(R.id.total_amount);
        freeTrialView = (TextView) view.findViewById(R.id.free_trail_text);
        taxesView = view.findViewById(R.id.taxes);
        proceedButton = (Button) view.findViewById(R.id.action_proceed);
        progressBar5 = (ProgressBar) view.findViewById(R.id.progressBar);
        // The tax text comes from the SDK configs when they carry a tax message, and falls back to
        // the tax_message string when the service, configs or message is null.
        ApiService apiService = OttSdk.getInstance().getInitService();
        Configs userData = null;
        if(apiService!=null)
            userData = apiService.getConfigs();
        if(userData != null && userData.getTaxMessage() !=  null) {
            taxesView.setText(userData.getTaxMessage());
        }else{
            taxesView.setText(resources.getString(R.string.tax_message));
        }
        // Reads the arguments again in case they were not yet set when the fragment attached.
        if (arguments == null) {
            arguments = getArguments();
        }
        if (arguments != null) {
            // Without a PurchaseItem the views stay empty and proceed gets no listener, so no
            // order can be started from this screen.
            purchaseItem = arguments.getParcelable("PurchaseItem");
            source = arguments.getString(BundleKeys.navFrom);
            if (purchaseItem != null) {
                final String packageName = purchaseItem.packageName;
                final Double salePrice = purchaseItem.salePrice;
                final String packageId = String.valueOf(purchaseItem.packageId);
                final String gatewayCode = purchaseItem.gatewayCode;
                final String freeTrialText = purchaseItem.freeTrialText;
                packageNameView.setText(packageName);
                // Every "and" substring in the content message becomes "-", so "Channels and
                // Movies" shows as "Channels - Movies"; contentMessage must not be null.
                descriptionView.setText(purchaseItem.contentMessage.replace("and", "-"));
                // Price and total both show the sale price unchanged, for example "USD 9.99".
                priceView.setText(purchaseItem.currency + " " + salePrice);
                recurrenceView.setText(purchaseItem.packageType);
                totalView.setText(purchaseItem.currency + " " + salePrice);
                // The free trial line appears only for non-blank text; a value of "   " counts as
                // blank.
                if (freeTrialText != null && freeTrialText.trim().length() > 0) {
                    freeTrialView.setText(String.format(getActivity().getResources().getString(R.string.pack_free_trail_text), purchaseItem.freeTrialText));
                    freeTrialView.setVisibility(View.VISIBLE);
                } else {
                    freeTrialView.setVisibility(View.GONE);
                }
                proceedButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The click uses the values captured as finals when the view was built.
                        confirmSubscription(packageId, packageName, gatewayCode, salePrice);
                    }
                });
            }
        }
        return view;
    }

    @Override
    public void onDestroy() {
        // Resets the title to packages and drops any pending poll, so statusPoller does not run
        // after the fragment is destroyed.
        super.onDestroy();
        titleHost.setTitle(resources.getString(R.string.packages));
        if (handler != null) {
            handler.removeCallbacks(statusPoller);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        titleHost.setTitle(resources.getString(R.string.order_summary));
    }

    /**
     * Hides the progress bar and unblocks touch; it does nothing before onCreateView has set
     * progressBar5. It runs after each request completes, and the activity must be a
     * LoadScreenActivity.
     */
    public void openPackages() {
        if (progressBar5 != null) {
            progressBar5.setVisibility(View.GONE);
            if (getActivity() != null) {
                ((LoadScreenActivity) getActivity()).setTouchBlocked(false);
            }
        }
    }

    /**
     * Leaves the screen according to source: details finishes with RESULT_OK, result finishes with
     * code 12, and otherwise one back stack entry is popped only when more than one exists. It
     * needs an attached activity and a non-null source, because equalsIgnoreCase is called on
     * source.
     */
    public void openSignIn() {
        if(source.equalsIgnoreCase(BundleKeys.navFromDetailsKey)){
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        } else if(source.equalsIgnoreCase(BundleKeys.navFromResultKey)){
            getActivity().setResult(12);
            getActivity().finish();
        } else if(getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getActivity().getSupportFragmentManager().popBackStackImmediate();
        }
    }

    /**
     * Counterpart of openPackages: it shows the progress bar and blocks touch while a request is
     * running.
     */
    public void openSignUp() {
        if (progressBar5 != null) {
            progressBar5.setVisibility(View.VISIBLE);
            if (getActivity() != null) {
                ((LoadScreenActivity) getActivity()).setTouchBlocked(true);
            }
        }
    }

    private void confirmSubscription(String packageIds, String packageName, String gateway, double amount) {
        String displayName = "";
        if (purchaseItem != null) {
            displayName = purchaseItem.displayName;
        }
        HashMap hashMap = new HashMap();
        hashMap.put("msg2", "");
        // %S in Java's formatter upper-cases its argument, so a package named "basic" appears as
        // "BASIC" in the prompt.
        hashMap.put("msg1", String.format("Do you want to Subscribe %1$S for %2$S ? ", packageName, displayName));
        FragmentNavigator.showDialogByType(getActivity(), DialogType.PAYMENT_CONFIRMATION_DIALOG, hashMap, new DialogCallback() {

            @Override
            public void onDialogAction(boolean item, int pos, int itemPos) {

            }

            @Override
            public void onDialogAction(boolean isPositive, int which) {
                // Only which decides the outcome: 0 dismisses the dialog, and any other value
                // places the order.
                if (which == 0) {
                    return;
                }
                createOrder(packageIds, packageName, gateway, amount);
            }
        });
    }

    /**
     * Sends one status request and shows progress each time. The status is upper-cased before
     * matching, so "s" is handled as "S"; any other status matches no case and changes nothing.
     */
    private void pollOrderStatus(String orderId) {
        openSignUp();
        OttSdk.getInstance().getContentService().loadOrderStatus(orderId, new PaymentCallback<OrderStatusResponse>() {
            @Override
            public void onSuccess(OrderStatusResponse response) {
                // With the activity gone, polling stops and progress is cleared, since the code
                // below needs getActivity.
                if (getActivity() == null) {
                    cancelled = true;
                    openPackages();
                    handler.removeCallbacks(statusPoller);
                    return;
                }
                String status = response.getStatus().toUpperCase();
                switch (status) {
                    // Failure stops polling, records a failed payment event with the server
                    // message as the reason, and toasts that message.
                    case "F": //failure
                        openPackages();
                        cancelled = true;
                        Handler handler = ((OrderSummaryFragment.this).handler);
                        if (handler != null) {
                            OrderSummaryFragment.this.handler.removeCallbacks(statusPoller);
                        }
                        trackPaymentScreen(AnalyticsManager.paymentEvent, purchaseItem.packageName, response.getMessage(), false);
                        Toast.makeText(getActivity(), response.getMessage(), Toast.LENGTH_LONG).show();
                        break;
                    // Success stops polling, records the payment, and replaces layout_frame with
                    // PaymentSuccessFragment, which receives the start time, reference id, item
                    // and source. commitAllowingStateLoss lets the replacement go through even
                    // after state has been saved.
                    case "S": //success
                        openPackages();
                        cancelled = true;
                        Handler handler1 = OrderSummaryFragment.this.handler;
                        if (handler1 != null) {
                            handler1.removeCallbacks(statusPoller);
                        }
                        trackPaymentScreen(AnalyticsManager.paymentEvent, purchaseItem.packageName, "", true);
                        Bundle bundle = new Bundle();
                        bundle.putLong("StartTime", response.getStartTime());
                        bundle.putString("referenceId", response.getReferenceId());
                        bundle.putParcelable("purchasedItem", purchaseItem);
                        bundle.putString(BundleKeys.navFrom, source);
                        Fragment fragment = new PaymentSuccessFragment();
                        fragment.setArguments(bundle);
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.layout_frame, fragment, "paymentSuccess").commitAllowingStateLoss();
                        break;
                    // Pending keeps cancelled false so the next scheduled run polls again; the
                    // progress bar stays visible because openPackages is not called.
                    case "P": // process
                        cancelled = false;
                        Toast.makeText(getActivity(), response.getMessage(), Toast.LENGTH_LONG).show();
                        break;
                }
            }
            @Override
            public void onError(com.evberen.ottsdk.model.Error error) {
                // A request error sets cancelled without removing the pending run, so the next run
                // takes the else branch and stops quietly unless the time budget is already spent.
                openPackages();
                cancelled = true;
                if (getActivity() == null) {
                    cancelled = true;
                    openPackages();
                    handler.removeCallbacks(statusPoller);
                    return;
                }
                Toast.makeText(getActivity(), R.string.sry_transaction_failed, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Maps a duration code to its localized label in either letter case, with "HY", "hy" and "Hy"
     * all meaning half yearly. Any other code is returned unchanged, so "Q" stays "Q", and a null
     * code throws NullPointerException at the switch.
     */
    private String getDurationLabel(String index) {
        String str;
        switch (index) {
            case "M":
            case "m":
                str = getString(R.string.montly);
                break;
            case "W":
            case "w":
                str = getString(R.string.weekly);
                break;
            case "D":
            case "d":
                str = getString(R.string.daily);
                break;
            case "Y":
            case "y":
                str = getString(R.string.yearly);
                break;
            case "HY":
            case "hy":
            case "Hy":
                str = getString(R.string.halfyearly);
                break;
            default:
                str = index;
                break;
        }
        return str;
    }

    // Polls the order status until it is settled or the time limit is reached
    private final Runnable statusPoller = new Runnable() {
        @Override
        public void run() {
            Logger2.error(logTag,"checking order status "+elapsedTime);
            // With the activity gone, polling stops and progress is cleared.
            if (getActivity() == null) {
                OrderSummaryFragment.this.cancelled = true;
                openPackages();
                handler.removeCallbacks(statusPoller);
                return;
            }
            // The first run comes 1000 ms after start, and polls happen at elapsed 0, 10000,
            // 20000, 30000 and 40000, about 1, 11, 21, 31 and 41 s. At elapsed 50000, which is at
            // least 45000, the else branch calls verifyPayment at about 51 s. elapsedTime advances
            // before a reply arrives, so it counts requests sent, not answers.
            if (!cancelled && elapsedTime < maxPollTime) {
                pollOrderStatus(orderId);
                elapsedTime += pollIntervalMs;
                handler.postDelayed(this, pollIntervalMs);
            } else {
                // Reached after a result set cancelled or when time ran out. The flag resets to
                // false and only a timeout sets it true again and verifies, so "S", "F" and errors
                // end here without further calls.
                OrderSummaryFragment.this.cancelled = false;
                handler.removeCallbacks(this);
                if (elapsedTime >= maxPollTime) {
                    OrderSummaryFragment.this.cancelled = true;
                    verifyPayment();
                }
            }
        }
    };
    /**
     * Ignores a null or empty id. Otherwise it resets elapsedTime and cancelled, stores the id,
     * and schedules the first run after 1000 ms.
     */
    public void startStatusPolling(String id) {
        if (id != null && id.length() >= 1) {
            elapsedTime = 0;
            cancelled = false;
            orderId = id;
            handler.postDelayed(statusPoller, 1000);
        }
    }

    /**
     * Records the checkout event, shows progress, and builds the request body from the package id
     * string, the gateway and the session user's phone number when one exists. A JSONException is
     * printed, and the request still goes out with whatever fields were already added.
     */
    public void createOrder(String packageIds, String packageName, String gateway, double amount) {
        Logger2.error("Purchase ids", packageIds);
        trackCheckoutEvent(gateway, packageName, "" + amount);
        openSignUp();
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("packages", packageIds);
            jSONObject.put("gateway", gateway);
            if (OttSdk.getInstance() != null) {
                User user = OttSdk.getInstance().getSessionStore().getUser();
                if (user != null) {
                    if (user.getPhoneNumber() != null) {
                        jSONObject.put("phone_number", user.getPhoneNumber());
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Progress is hidden when the reply arrives; an order id then hands over to polling, which
        // shows progress again on its first request, while a null response schedules nothing.
        OttSdk.getInstance().getContentService().createWalletOrder(jSONObject, new PaymentCallback<OrderIdResponse>() {
            @Override
            public void onSuccess(OrderIdResponse response) {
                openPackages();
                if (response != null) {
                    startStatusPolling(response.getOrderId());
                }
            }

            @Override
            public void onError(com.evberen.ottsdk.model.Error error) {
                openPackages();
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * Records the start of payment, with the amount string stored under the PACKAGES_IDS key. Any
     * NullPointerException from the tracker is swallowed so analytics cannot stop the order flow.
     */
    private void trackCheckoutEvent(String gateway, String packageName, String amount) {
        try {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put(AnalyticsTracker.GATEWAY, gateway);
            hashMap.put(AnalyticsTracker.HAMBURGER_PACKAGES, packageName);
            hashMap.put(AnalyticsTracker.PACKAGES_IDS, amount);
            AnalyticsTracker.getInstance().trackEventWithAttributes(AnalyticsTracker.PAYMENT_PAY, hashMap);
        } catch (NullPointerException unused) {
        }
    }

    /**
     * Adds the name and reason only when they are non-blank, adds the duration label and pack type
     * from purchaseItem, and adds the success or failure value. A NullPointerException anywhere,
     * such as from a null packageData, skips the event entirely.
     */
    private void trackPaymentScreen(String eventName, String packageName, String reason, Boolean success) {
        try {
            HashMap<String, String> hashMap = new HashMap<>();
            if (packageName != null && packageName.trim().length() > 0) {
                hashMap.put(AnalyticsManager.packageNameEvent, packageName);
            }
            Logger2.log("TAG", "#ATTRIBUTE_PACKAGE_NAME : " + packageName);
            if (reason != null && reason.trim().length() > 0) {
                hashMap.put(AnalyticsManager.reasonEvent, reason);
            }
            if (purchaseItem != null) {
                hashMap.put(AnalyticsManager.packageDurationEvent, getDurationLabel(purchaseItem.packageData.getDurationCode()));
                hashMap.put(AnalyticsManager.packageTypeEvent, purchaseItem.packageType);
                Logger2.log("TAG", "#ATTRIBUTE_PACKAGE_DURATION : " + getDurationLabel(purchaseItem.packageData.getDurationCode()));
                Logger2.log("TAG", "#ATTRIBUTE_PACKAGE_TYPE : " + purchaseItem.packageType);
            }
            if (success != null) {
                hashMap.put(AnalyticsManager.paymentStatusEvent, success.booleanValue() ? AnalyticsManager.successValue : AnalyticsManager.failureValue);
            }
            AnalyticsManager.getInstance().trackScreenEventWithAttributes(ScreenType.PAYMENTS, null, null, null, eventName, AnalyticsManager.notAvailableName, hashMap);
        } catch (NullPointerException unused) {
        }
    }
}
