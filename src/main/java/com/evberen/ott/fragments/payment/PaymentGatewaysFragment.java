/*
 * Lets the user pay for a chosen package by picking one of several payment gateways, each shown as
 * an expandable row built from the fragment arguments in onCreateView. Expanding a row records its
 * gateway code in selectedGatewayCode, which then decides the child layout, the expiry format, the
 * form checks and the request fields. Braintree and authorize rows open a card form that can also
 * pay with saved cards, while other rows get a placeholder child. A submitted form becomes a JSON
 * request for a card or wallet order, and the returned order id is polled by orderStatusPoller
 * until success, failure or timeout. openSignIn and openPackages show and hide the shared progress
 * state around every network call.
 */
package com.evberen.ott.fragments.payment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.expandable.MultiTypeExpandableAdapter;
import app.expandable.recyclerview.holder.ExpandableChildViewHolder;
import app.expandable.recyclerview.holder.ExpandableGroupViewHolder;
import app.expandable.listener.ExpandableGroupListener;
import app.expandable.listener.GroupClickListener;

import com.frndlytv.R;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.evberen.ott.MainActivity;
import com.evberen.ott.activity.LoadScreenActivity;
import com.evberen.ott.interfaces.CaptchaCallback;
import com.evberen.ott.events.TitleHost;
import com.evberen.ott.fragments.SubscriptionStateFragment;
import com.evberen.ott.models.DummyModel;
import com.evberen.ott.models.GateWays;
import com.evberen.ott.utils.AppUtils;
import com.evberen.ott.utils.BundleKeys;
import com.evberen.ott.utils.FragmentNavigator;
import com.evberen.ott.utils.GoogleServicesUtils;
import com.evberen.ottsdk.OttSdk;
import com.evberen.ottsdk.enums.Device;
import com.evberen.ottsdk.model.Error;
import com.evberen.ottsdk.model.payments.CCDetails;
import com.evberen.ottsdk.model.payments.OrderIdResponse;
import com.evberen.ottsdk.model.payments.OrderStatusResponse;
import com.evberen.ottsdk.model.payments.PackageInfo;
import com.evberen.ottsdk.model.payments.PaymentGateWay;
import com.evberen.ottsdk.model.user.Configs;
import com.evberen.ottsdk.payment.PaymentService.PaymentCallback;
import com.evberen.ottsdk.utils.Logger2;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for group expand and collapse through ExpandableGroupListener and for header clicks
 * through GroupClickListener. The adapter and the header holders are given this fragment as that
 * listener.
 */
public class PaymentGatewaysFragment extends SubscriptionStateFragment
        implements ExpandableGroupListener, GroupClickListener {

    /**
     * Shows the chosen plan, price and currency. It is filled only when the selected package is a
     * PackageInfo.Package.
     */
    TextView selectedPackText;

    TextView privacyText;
    TextView title;
    RecyclerView gatewayList;
    private OttSdk sdk;
    private Activity activity;
    private TitleHost host;
    private Resources resources;
    private ImageView downArrow;
    /**
     * Tag used by Logger2 for the order-status and redirection-URL logs.
     */
    private String logTag = PaymentGatewaysFragment.class.getCanonicalName();
    /**
     * Raw list filled from the gateway parcelable list in the arguments. onGroupExpanded and
     * onGroupCollapsed look up a gateway's index in this list by its code.
     */
    private List paymentGateways = new ArrayList<>();
    /**
     * Holds one GateWays group per PaymentGateWay in paymentGateways, in the same order. It is
     * handed to GatewayAdapter as its groups.
     */
    private List gateGroups = new ArrayList<>();
    /**
     * Compared case-insensitively with "Recurring" in handleVerificationResult to decide the
     * recurring flag and whether a payer id is sent.
     */
    private String paymentType = "";

    // adding time out for authorizing the payment
    public boolean statusCheckFinished = false;
    /**
     * Amount text from the arguments, shown in the selected-pack line and on a saved card's pay
     * button after currencySymbol.
     */
    private String amountText;
    private String currencySymbol;
    /**
     * Polling gives up once pollElapsedMs reaches this value. Each scheduled poll adds 10000 ms,
     * so six status checks run before the seventh run times out.
     */
    private long pollTimeoutMs = 60 * 1000; // 60 sec
    /**
     * Reset to 0 by startOrderPolling and advanced by 10000 on every poll that issues a status
     * check.
     */
    private long pollElapsedMs = 0;
    /**
     * Order id that orderStatusPoller checks. It is replaced on each startOrderPolling call.
     */
    private String orderId = "";
    private String freeTrialPeriod = "";
    private String freeTrialUnit = "";
    /**
     * Built with the no-argument Handler constructor, so it posts to the looper of the thread that
     * constructs the fragment. onDestroy and every terminal status remove orderStatusPoller from
     * it.
     */
    final Handler pollHandler = new Handler();
    private String packageIds;
    /**
     * Text from the purchasedPackages argument. It is placed first in the selected-pack line,
     * ahead of the currency and the plan name.
     */
    String packagePrice;
    /**
     * Only a PackageInfo.Package value sets currency and the selected-pack text. Any other type,
     * or null, leaves both unchanged.
     */
    Object selectedPackage;
    private GatewayAdapter gatewayAdapter;
    /**
     * Set from the expanded or collapsed group. It stays empty until the first expansion, so
     * card-form checks that compare it with gateway keys match none of them before that.
     */
    private String selectedGatewayCode = "";
    /**
     * Stays empty unless the selected package is a PackageInfo.Package. It is sent to createOrder
     * and in the card-order JSON.
     */
    private String currency = "";
    /**
     * Chooses the free-trial format string for the selected-pack text. It stays false when the
     * argument is absent.
     */
    private boolean isFreeTrial = false;

    /**
     * Filled only by a non-empty result from loadSavedCards. SavedCardsAdapter and the saved-card
     * pay button read it directly by position.
     */
    private List<CCDetails> savedCards = new ArrayList<>();

    /**
     * Set when a captcha check starts and cleared only in onResume. While it is true, further
     * captcha taps start no new check, and the next onResume keeps the current adapter instead of
     * re-attaching it.
     */
    private boolean captchaInProgress = false;
    // check for enabling captcha
    private boolean captchaRequired = false;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Keeps the activity that was current at attach time. handleVerificationResult uses this
        // field for its toasts and finishing checks instead of calling getActivity again.
        activity = getActivity();
        resources = context.getResources();
        // The host context must implement TitleHost, or this cast throws ClassCastException.
        // onResume uses it to set the screen title.
        host = (TitleHost) context;
        sdk = OttSdk.getInstance();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_payment_gateways, container, false);
        // Lets the superclass bind its shared views. progressBar, which openSignIn and
        // openPackages use but this class does not declare, comes from that superclass.
        super.bindViews(view);
        gatewayList = view.findViewById(R.id.gateway_details_view);
        title = view.findViewById(R.id.title);
        selectedPackText = view.findViewById(R.id.selectedPackText);
        privacyText = view.findViewById(R.id.privacyPolicyTV);

        // Opens the privacy-policy web page with no extra arguments.
        privacyText.setOnClickListener(v -> FragmentNavigator.openWebViewPage(getActivity(), BundleKeys.privacyPolicy, null));

        // Arguments are required here: a missing arguments bundle or a missing gateway list makes
        // this line throw before any view is set up.
        paymentGateways.addAll(getArguments().getParcelableArrayList(BundleKeys.gateway));
        packageIds = getArguments().getString(BundleKeys.purchaseIds);
        packagePrice = getArguments().getString(BundleKeys.purchasedPackages);
        selectedPackage = getArguments().getParcelable(BundleKeys.purchaseItem);
        amountText = getArguments().getString(BundleKeys.purchaseValue);
        currencySymbol = getArguments().getString(BundleKeys.currencySymbol);
        paymentType = getArguments().getString(BundleKeys.purchasePackType);
        // The free-trial values are read only when their keys are present, so a missing key keeps
        // the field defaults of false and empty strings.
        if (getArguments().containsKey(BundleKeys.purchaseFreeTrial)) {
            isFreeTrial = getArguments().getBoolean(BundleKeys.purchaseFreeTrial);
        }
        if (getArguments().containsKey(BundleKeys.purchaseFreeTrialText)) {
            freeTrialPeriod = getArguments().getString(BundleKeys.purchaseFreeTrialText);
        }
        if (getArguments().containsKey(BundleKeys.purchaseFreeTrialExpiry)) {
            freeTrialUnit = getArguments().getString(BundleKeys.purchaseFreeTrialExpiry);
        }
        if (selectedPackage != null) {
            if (selectedPackage instanceof PackageInfo.Package) {//Subscription plan
                PackageInfo.Package selectedPlan = (PackageInfo.Package) selectedPackage;
                currency = selectedPlan.getCurrency();
                if (isFreeTrial) {
                    // The plan name is prefixed with currencySymbol unless it already starts with
                    // it. For example, symbol "$" and name "9.99" give "$9.99", while the name
                    // "$9.99" is kept as it is. The free-trial format also takes the trial period
                    // and unit.
                    selectedPackText.setText(String.format(resources.getString(R.string.selected_pack_text_freetrial), packagePrice + " " + currency + " " +
                            (selectedPlan.getName().startsWith(currencySymbol) ? selectedPlan.getName() : currencySymbol + selectedPlan.getName()), currency, " " + currencySymbol + amountText, freeTrialPeriod, freeTrialUnit));
                } else {
                    selectedPackText.setText(String.format(resources.getString(R.string.selected_pack_text), packagePrice + " " + currency + " " +
                            (selectedPlan.getName().startsWith(currencySymbol) ? selectedPlan.getName() : currencySymbol + selectedPlan.getName()), currency, " " + currencySymbol + amountText));
                }

            }
        }
        // The title format gets "3","3" when the config value equals "true" in any case, and
        // "2","2" otherwise. The config value must be non-null, or equalsIgnoreCase throws.
        if (OttSdk.getInstance().getInitService().getConfigs().getAllowPaymentCoupons().equalsIgnoreCase("true")) {
            title.setText(String.format(getActivity().getResources().getString(R.string.headerStaticTitle2), "3", "3"));
        } else {
            title.setText(String.format(getActivity().getResources().getString(R.string.headerStaticTitle2), "2", "2"));
        }
        // The loop runs once, so this list holds a single DummyModel. The same list is shared as
        // the children of every group, giving each gateway exactly one child row.
        List<DummyModel> dummyModelList = new ArrayList<>();
        for (int i = 0; i < 1; i++) {
            DummyModel dummyModel = new DummyModel();
            dummyModelList.add(dummyModel);
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        /*Building one expandable group per payment gateway*/
        if (paymentGateways != null) {
            // Elements that are not PaymentGateWay are skipped, so gateGroups can be shorter than
            // paymentGateways and the two lists' indexes then no longer line up.
            for (int i = 0; i < paymentGateways.size(); i++) {
                if (paymentGateways.get(i) instanceof PaymentGateWay) {
                    PaymentGateWay details = (PaymentGateWay) paymentGateways.get(i);
                    GateWays gateWays = new GateWays(details.getName(), details.getCode(), dummyModelList);
                    gateGroups.add(gateWays);

                }
            }

        }
        // Adding the adapter to the recyclerview
        gatewayAdapter = new GatewayAdapter(gateGroups, this);
        // The adapter is kept in a field so onResume can attach the same instance again.
        gatewayList.setLayoutManager(layoutManager);
        gatewayList.setAdapter(gatewayAdapter);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        /*stopping the status poller*/
        if (pollHandler != null)
            pollHandler.removeCallbacks(orderStatusPoller);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs the captcha flag at error level under the tag "TAG" on every resume.
        Log.e("TAG", "PaymentGateWaysFragment#onResume: " + captchaInProgress);
        // Re-attaching the adapter makes the list lay out and bind its rows again. This is skipped
        // once after a captcha check so the card form the user was filling in is kept.
        if (!captchaInProgress) {
            gatewayList.setAdapter(gatewayAdapter);
        } else {
            captchaInProgress = false;
        }
        // Resets the host's title to the payment string on every resume.
        host.setTitle(resources.getString(R.string.payment));
    }

    /**
     * Hides the progress bar and releases the host activity's blocked state.
     */
    public void openPackages() {
        // Does nothing when progressBar is null. Otherwise it hides the bar and undoes openSignIn
        // on a live host: touches are unblocked on LoadScreenActivity and fullscreen is turned off
        // on MainActivity.
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
            if (getActivity() != null && !getActivity().isFinishing()) {
                if (getActivity() instanceof LoadScreenActivity) {
                    ((LoadScreenActivity) getActivity()).setTouchBlocked(false);
                }
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).setFullscreen(false);
                }
            }
        }
    }


    /**
     * Shows the progress bar and blocks the host activity while a transaction is pending.
     */
    public void openSignIn() {
        // Mirror of openPackages. It shows progressBar and, on a live host, blocks touches on
        // LoadScreenActivity or turns on fullscreen on MainActivity. Every network call in this
        // class calls it first.
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
            if (getActivity() != null && !getActivity().isFinishing()) {
                if (getActivity() instanceof LoadScreenActivity) {
                    ((LoadScreenActivity) getActivity()).setTouchBlocked(true);
                }
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).setFullscreen(true);
                }
            }
        }
    }

    /**
     * Checks the payment status every 10 seconds until the order is finished or the timeout is reached.
     */
    public final Runnable orderStatusPoller = new Runnable() {

        @Override
        public void run() {
            // Logs the elapsed time before each decision, so the log shows 0, 10000, 20000 and so
            // on for each run.
            Logger2.error(logTag, "checking order status " + pollElapsedMs);
            // A detached fragment ends polling at once: the finished flag is set, progress is
            // hidden and any pending run is removed.
            if (getActivity() == null) {
                statusCheckFinished = true;
                openPackages();
                pollHandler.removeCallbacks(this);
                return;
            }

            // Stops polling when a callback has already marked the order finished or the elapsed
            // time has reached the timeout. In the finished case the flag is reset to false and no
            // toast is shown.
            if (statusCheckFinished || pollElapsedMs >= pollTimeoutMs) {
                // stop the check status function.
                statusCheckFinished = false;
                pollHandler.removeCallbacks(this);
                // Only the timeout path shows the unsuccessful toast. It sets the flag to true
                // again so that a status response arriving late cannot restart anything.
                if (pollElapsedMs >= pollTimeoutMs) {
                    // Time out!!!
                    statusCheckFinished = true;
                    openPackages();
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), R.string.payment_unsuccessful,
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                // The status request is asynchronous, so the next run is posted right away without
                // waiting for its answer. A terminal answer then removes that pending run.
                checkOrderStatus(orderId);
                // Schedule the next poll.
                pollElapsedMs += 10000;
                // Runs again after 10 s. Since startOrderPolling waits 1 s before the first run,
                // the checks happen about 1, 11, 21, 31, 41 and 51 s after the start, and the
                // timeout comes at about 61 s.
                pollHandler.postDelayed(this, 10000);
            }
        }
    };

    // check for status
    private void checkOrderStatus(String orderId) {
        // Shows progress on every check, including the repeated ones while the order is pending.
        openSignIn();
        OttSdk.getInstance().getContentService().loadOrderStatus(orderId, new PaymentCallback<OrderStatusResponse>() {

            @Override
            public void onSuccess(OrderStatusResponse response) {
                // Ends polling if the fragment has been detached by the time the response arrives.
                if (getActivity() == null) {
                    statusCheckFinished = true;
                    openPackages();
                    pollHandler.removeCallbacks(orderStatusPoller);
                    return;
                }
                // The status is upper-cased, so lower-case letters match too. Any value other than
                // S, P or F matches no case and changes nothing, so polling simply continues.
                switch (response.getStatus().toUpperCase()) {
                    case "S":
                        // S ends polling: the flag is set, progress hidden and the pending run
                        // removed before the server message is shown and the screen is left.
                        statusCheckFinished = true;
                        openPackages();
                        if (pollHandler != null)
                            pollHandler.removeCallbacks(orderStatusPoller);
                        Toast.makeText(getActivity(), response.getMessage(), Toast.LENGTH_LONG).show();

                        // LoadScreenActivity pops its back stack and finishes, while MainActivity
                        // goes back one step.
                        if (getActivity() != null && getActivity() instanceof LoadScreenActivity) {
                            ((LoadScreenActivity) getActivity()).popBackStackAndFinish();
                        }
                        if (getActivity() != null && getActivity() instanceof MainActivity) {
                            getActivity().onBackPressed();
                        }
                        break;
                    case "P":
                        // payment is still processing, keep polling
                        statusCheckFinished = false;
                        // P leaves the poller scheduled and shows the server message together with
                        // a do-not-press-back warning.
                        Toast.makeText(getActivity(), response.getMessage() + " . " + getActivity().getResources().getString(R.string.donotpressback), Toast.LENGTH_LONG).show();
                        break;
                    case "F":

                        // order failed: stop polling and tell the user
                        openPackages();
                        // F ends polling and shows the server message, but stays on this screen so
                        // another gateway or card can be tried.
                        statusCheckFinished = true;
                        if (pollHandler != null)
                            pollHandler.removeCallbacks(orderStatusPoller);
                        Toast.makeText(getActivity(), response.getMessage(), Toast.LENGTH_LONG).show();
                        break;
                }
            }

            @Override
            public void onError(Error error) {
                // A failed status request also ends polling: setting the finished flag makes the
                // already-posted next run stop without the timeout toast.
                openPackages();
                statusCheckFinished = true;
                if (getActivity() == null) {
                    statusCheckFinished = true;
                    openPackages();
                    pollHandler.removeCallbacks(orderStatusPoller);
                    return;
                } else {
                    Toast.makeText(getActivity(), R.string.sry_transaction_failed, Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    /**
     * This will start polling call to check the payment status
     */
    public void startOrderPolling(String orderId) {
        // A null or empty order id starts no polling, so progress stays as the caller left it.
        if (orderId == null || orderId.length() < 1)
            return;
        // updating the time and order id to be tracked on status poller
        pollElapsedMs = 0;
        // Clearing the flag is needed because an earlier order may have left it true, which would
        // stop the new poll on its first run.
        statusCheckFinished = false;
        this.orderId = orderId;
        // The first status check runs 1 s after the order id arrives.
        pollHandler.postDelayed(orderStatusPoller, 1000);
    }

    @Override
    public void onGroupExpanded(ExpandableGroup group) {
        int expandedSectionPos = -1;
        // Recorded before anything else because the adapter, the expiry format and the Continue
        // handler all read selectedGatewayCode.
        selectedGatewayCode = group.a();
        if (paymentGateways != null) {
            for (int i = 0; i < paymentGateways.size(); i++) {
                // Matches the group's a() value case-insensitively against each gateway's code.
                // The index of the first match is used as the adapter position below, and -1 means
                // no match.
                if (group.a().equalsIgnoreCase(((PaymentGateWay) paymentGateways.get(i)).getCode())) {
                    expandedSectionPos = i;
                    break;
                }
            }
        }
        // findViewHolderForAdapterPosition returns null for positions that are not laid out,
        // including -1, so the zip fields are hidden only when that row is currently on screen.
        Object object = gatewayList.findViewHolderForAdapterPosition(expandedSectionPos);
        if (object != null && object instanceof PaymentDetailsHolder && selectedGatewayCode != null && (selectedGatewayCode.equalsIgnoreCase(BundleKeys.braintree) || selectedGatewayCode.equalsIgnoreCase(BundleKeys.authorize))) {
            ((PaymentDetailsHolder) object).hideZipFields();
        }
        group.d = true;
        // Expanding the paypal row calls createOrder straight away, even when no matching index
        // was found.
        if (group.a().equalsIgnoreCase(BundleKeys.paypal)) {
            createOrder(expandedSectionPos);
        }
    }

    @Override
    public void onGroupCollapsed(@Nullable ExpandableGroup group) {
        // A null group is ignored. Otherwise selectedGatewayCode is updated on collapse too, so it
        // holds the code of the last group that was either expanded or collapsed.
        if (group == null) return;
        group.d = false;
        int expandedSectionPos = -1;
        selectedGatewayCode = group.a();
        if (paymentGateways != null) {
            for (int i = 0; i < paymentGateways.size(); i++) {
                if (group.a().equalsIgnoreCase(((PaymentGateWay) paymentGateways.get(i)).getCode())) {
                    expandedSectionPos = i;
                    break;
                }
            }
        }

        // Collapsing paypal also calls createOrder, but only when the gateway was found in
        // paymentGateways.
        if (group.a().equalsIgnoreCase(BundleKeys.paypal) && expandedSectionPos > -1) {
            createOrder(expandedSectionPos);
        }
    }

    @Override
    public boolean onGroupClick(final int flatPos) {
        return false;
    }

    /**
     * String.valueOf turns null into the text "null" before encoding. UTF-8 is always supported,
     * so the unencoded fallback is not normally reached.
     */
    private static String encodeQueryValue(Object value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }

    public void handleOrderResponse(String responseText, int expandedSectionPos) {

        if (responseText == null || responseText.trim().length() < 1) {
            return;
        }

    }

    /**
     * This will be calling the create order api
     */
    public void createOrder(int expandedSectionPos) {
        // Shows progress and calls the SDK's deleteCard2 with the current currency. A successful
        // result goes to handleOrderResponse only while the activity is alive, and an error hides
        // progress and shows the SDK message.
        openSignIn();
        sdk.getContentService().deleteCard2(currency, new PaymentCallback<String>() {
            @Override
            public void onSuccess(String s) {

                if (getActivity() != null && !getActivity().isFinishing()) {
                    handleOrderResponse(s, expandedSectionPos);
                }
            }

            @Override
            public void onError(Error error) {
                openPackages();
                if (getActivity() != null && !getActivity().isFinishing()) {
                    Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    /**
     * Handles the verification result returned by the payment web page.
     */
    public void handleVerificationResult(Bundle bundle) {
        if (bundle != null) {
            // Only a status of "VERIFIED", in any case, leads to a redeem request. Any other
            // status, or no status key, hides progress and reports the payment as unsuccessful. A
            // null bundle does nothing.
            if (bundle.containsKey(BundleKeys.status) && bundle.getString(BundleKeys.status).equalsIgnoreCase("VERIFIED")) {
                openSignIn();
                Toast.makeText(activity, R.string.payment_processing, Toast.LENGTH_LONG).show();
                // The recurring flag is derived from paymentType. For a recurring package the
                // payer id is left null even when the bundle carries one.
                boolean isRecurring = paymentType != null && paymentType.equalsIgnoreCase("Recurring");
                String paymentId = null, payerId = null;
                if (bundle.getString(BundleKeys.paymentIdKey) != null) {
                    paymentId = bundle.getString(BundleKeys.paymentIdKey);
                }
                if (bundle.getString(BundleKeys.payerId) != null && !isRecurring) {
                    payerId = bundle.getString(BundleKeys.payerId);
                }
                // Passes the payment id, the possibly-null payer id, the literal "true" and the
                // recurring flag to redeemVoucher. Success leaves the screen the same way an S
                // order status does.
                OttSdk.getInstance().getContentService().redeemVoucher(paymentId, payerId, "true", isRecurring, new PaymentCallback<String>() {
                    @Override
                    public void onSuccess(String s) {
                        openPackages();
                        // Checks the activity kept in onAttach before showing toasts, then uses
                        // getActivity for the navigation step.
                        if (activity != null && !activity.isFinishing()) {
                            Toast.makeText(activity, R.string.payment_success, Toast.LENGTH_LONG).show();
                            if (getActivity() != null && getActivity() instanceof LoadScreenActivity) {
                                ((LoadScreenActivity) getActivity()).popBackStackAndFinish();
                            }
                            if (getActivity() != null && getActivity() instanceof MainActivity) {
                                getActivity().onBackPressed();
                            }
                        }
                    }

                    @Override
                    public void onError(Error error) {
                        openPackages();
                        if (activity != null && !activity.isFinishing()) {
                            Toast.makeText(activity, R.string.sry_transaction_failed, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            } else {
                openPackages();
                if (activity != null && !activity.isFinishing()) {
                    Toast.makeText(activity, R.string.payment_unsuccessful, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Feeds gateGroups to the expandable list and chooses the child layout for each group from its
     * gateway code.
     */
    public class GatewayAdapter extends MultiTypeExpandableAdapter<GroupHeaderHolder, ExpandableChildViewHolder> {

        public GatewayAdapter(List<GateWays> groups, ExpandableGroupListener expandableGroupListener) {
            super(groups, expandableGroupListener);
        }

        // view types: 2 = group header, 3 = placeholder child, 4 = card details child
        @Override
        public ExpandableChildViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
            // Only child types 3 and 4 are inflated here. Any other view type reaching this method
            // throws IllegalArgumentException.
            switch (viewType) {
                case 3: {
                    View pack = LayoutInflater.from(parent.getContext()).inflate(R.layout.payment_dummy_child_layout, parent, false);
                    return new DummyViewHolder(pack);
                }
                case 4: {
                    View gateway = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_payment_details, parent, false);
                    return new PaymentDetailsHolder(gateway);
                }
                default:
                    throw new IllegalArgumentException("Invalid viewType");
            }
        }

        @Override
        public GroupHeaderHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
            View gateWay = LayoutInflater.from(parent.getContext()).inflate(R.layout.package_content_details_list_header, parent, false);
            // Every header holder reports clicks to this fragment as its GroupClickListener.
            return new GroupHeaderHolder(gateWay, PaymentGatewaysFragment.this);
        }

        @Override
        public void onBindChildViewHolder(ExpandableChildViewHolder holder, int flatPosition, ExpandableGroup group, int childIndex) {
            getItemViewType(flatPosition);
            // Applies the expiry format again on every bind, so a recycled card form takes the
            // expiry hint and length of the gateway code current at bind time.
            if (holder instanceof PaymentDetailsHolder) {
                ((PaymentDetailsHolder) holder).applyExpiryFormat();
            }
        }

        @Override
        public void onBindGroupViewHolder(GroupHeaderHolder holder, int flatPosition, ExpandableGroup group) {
            holder.bindGroup(group);
        }

        @Override
        public int getChildViewType(int position, ExpandableGroup group, int childIndex) {

            // Braintree and authorize get the card form (type 4), and every other gateway gets the
            // placeholder (type 3).
            if (group.a().equalsIgnoreCase(BundleKeys.braintree) || group.a().equalsIgnoreCase(BundleKeys.authorize)) {
                return 4;
            } else {
                return 3;
            }

        }

        @Override
        public boolean isChildViewType(int viewType) {
            return viewType == 3 || viewType == 4;
        }

        @Override
        public boolean isGroupViewType(int viewType) {
            return viewType == 2;
        }
    }

    /**
     * Card-entry child for braintree and authorize rows. Its constructor wires one shared click
     * listener, turns captcha on or off from the config and loads saved cards, while the Continue
     * click validates the form and submits the order.
     */
    public class PaymentDetailsHolder extends ExpandableChildViewHolder {
        private TextView zipError, addressError, cardNameError, cardNumberError, expiryError, privacyLink, cvvError,
                headerTitle;
        private SavedCardsAdapter savedCardsAdapter;
        RecyclerView savedCardsList;
        private LinearLayout captchaLayout;
        private CheckBox rememberCheck, notRobotCheck;
        private TextView notRobotText, captchaError;
        private TextView cardFormHeader, zipLabel, saveCardHeader;
        private Button continueButton;
        /**
         * Stays null until a captcha check returns a non-empty status. It is sent as
         * recaptcha_token, including as null when captcha is off.
         */
        private String captchaToken = null;

        /*Edittexts in the payment details screen*/
        AppCompatEditText cardNameInput, cardNumberInput, expiryInput, cvvInput, zipInput, addressInput;

        /*View.OnclickListeners*/
        View.OnClickListener payClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One listener serves Continue, the privacy link and the three captcha views,
                // telling them apart by view id.
                switch (v.getId()) {
                    case R.id.continueButton:
                        if (getActivity() != null) {
                            if (getActivity() instanceof LoadScreenActivity) {
                                ((LoadScreenActivity) getActivity()).hideSoftKeyboard();
                            }
                            if (getActivity() instanceof MainActivity) {
                                ((MainActivity) getActivity()).hideKeyboard();
                            }
                        }
                        /*Hiding all the error views before validating the input*/
                        cardNameError.setVisibility(View.INVISIBLE);
                        cardNumberError.setVisibility(View.INVISIBLE);
                        expiryError.setVisibility(View.INVISIBLE);
                        cvvError.setVisibility(View.INVISIBLE);
                        zipError.setVisibility(View.INVISIBLE);
                        addressError.setVisibility(View.INVISIBLE);
                        /*Validating user input and showing the error */
                        final String dateWithoutSlash = expiryInput.getText().toString();
                        // checking whether card details are empty or not started
                        int expectedExpiryLength = selectedGatewayCode != null && selectedGatewayCode.equalsIgnoreCase(BundleKeys.authorize) ? 6 : 4;
                        // Checks run in a fixed order: name, number, expiry length, expiry date,
                        // CVV, address, zip and then captcha. The first failure shows its label
                        // and nothing is sent.
                        if (cardNameInput.getText().length() == 0) {
                            cardNameError.setVisibility(View.VISIBLE);
                            cardNameError.setText(resources.getString(R.string.error_card_name));
                        } else if (cardNumberInput.getText().length() == 0) {
                            cardNumberError.setVisibility(View.VISIBLE);
                            cardNumberError.setText(resources.getString(R.string.error_card_number));
                        } else if (expiryInput.getText().length() < expectedExpiryLength) {
                            expiryError.setVisibility(View.VISIBLE);
                            expiryError.setText(resources.getString(R.string.error_card_expiry_date));
                        } else {
                            boolean dateFormatError = false;
                            StringBuilder dateWithoutSlashBuilder = new StringBuilder(dateWithoutSlash);
                            String dateWithSlash = "";
                            SimpleDateFormat format;
                            if (selectedGatewayCode != null && selectedGatewayCode.equalsIgnoreCase(BundleKeys.authorize)) {
                                // Authorize input such as 202712 becomes 2027-12 and is parsed
                                // with yyyy-MM.
                                dateWithSlash = dateWithoutSlashBuilder.insert(4, '-').toString();
                                format = new SimpleDateFormat("yyyy-MM");
                                // Strict parsing rejects values such as month 13. The
                                // ParseException then shows the expiry error and returns without
                                // sending anything.
                                format.setLenient(false);
                            } else {
                                // Other gateways turn input such as 1227 into 12/27 and parse it
                                // with MM/yy.
                                dateWithSlash = dateWithoutSlashBuilder.insert(2, '/').toString();
                                format = new SimpleDateFormat("MM/yy");
                                format.setLenient(false);
                            }
                            try {
                                // The parsed date is the first day of that month at midnight. The
                                // card is treated as expired once the following month has begun.
                                Calendar expiryEnd = Calendar.getInstance();
                                expiryEnd.setTime(format.parse(dateWithSlash));
                                expiryEnd.add(Calendar.MONTH, 1);
                                // For 12/27, the parsed first day of month 12 plus one month rolls
                                // over to January of the next year. The card passes only if that
                                // moment is still in the future, so it stays valid throughout its
                                // expiry month.
                                dateFormatError = !expiryEnd.getTime().after(new Date());
                            } catch (ParseException e) {
                                e.printStackTrace();
                                expiryError.setVisibility(View.VISIBLE);
                                expiryError.setText(resources.getString(R.string.error_card_expiry_date));
                                return;
                            }
                            if (dateFormatError) {
                                expiryError.setVisibility(View.VISIBLE);
                                expiryError.setText(resources.getString(R.string.error_card_expiry_date));
                            } else if (cvvInput.getText().length() == 0) {
                                cvvError.setVisibility(View.VISIBLE);
                                cvvError.setText(resources.getString(R.string.error_card_cvv));
                            } else if (addressInput.getText().length() == 0) {
                                addressError.setVisibility(View.VISIBLE);
                                addressError.setText(resources.getString(R.string.enter_your_address));
                            } else if (selectedGatewayCode != null && !selectedGatewayCode.equalsIgnoreCase(BundleKeys.iveri) && zipInput.getText().length() == 0) {
                                zipError.setVisibility(View.VISIBLE);
                                zipError.setText(resources.getString(R.string.enter_your_zipcode));
                            } else if (captchaRequired && (captchaToken == null || captchaToken.equalsIgnoreCase(""))) {
                                captchaError.requestFocus();
                                captchaError.setVisibility(View.VISIBLE);
                                captchaError.setText(getResources().getString(R.string.confirm_you_are_not_robot));
                            } else if ((cardNumberInput.getText().length() == 0) || expiryInput.getText().length() == 0 || cvvInput.getText().length() == 0) {
                                Toast.makeText(getActivity(), R.string.input_empty, Toast.LENGTH_LONG).show();
                            } else {
                                // parsing fails on non-numeric card number, expiry or cvv
                                Long.parseLong(cardNumberInput.getText().toString());
                                Integer.parseInt(expiryInput.getText().toString());
                                Integer.parseInt(cvvInput.getText().toString());
                                // Shows progress once the input has passed every check.
                                openSignIn();
                                final JSONObject params = new JSONObject();
                                try {
                                    // Common request fields: the packages, gateway, card data, the
                                    // formatted expiry with its separator, currency, captcha token
                                    // and address. The name field fills both first_name and
                                    // last_name.
                                    params.put("packages", packageIds);
                                    params.put("gateway", selectedGatewayCode);
                                    params.put("cvv", cvvInput.getText());
                                    params.put("card_number", cardNumberInput.getText());
                                    params.put("expiration_date", dateWithSlash);
                                    params.put("currency", currency);
                                    params.put("recaptcha_token", captchaToken);
                                    params.put("address", addressInput.getText());
                                    params.put("first_name", cardNameInput.getText());
                                    params.put("last_name", cardNameInput.getText());
                                    // Wallet gateways also get state, line1 and card_type, plus
                                    // transaction_type "3dsecure" for iveri and postal_code for
                                    // paypal.
                                    if (!selectedGatewayCode.equalsIgnoreCase(BundleKeys.braintree) && !selectedGatewayCode.equalsIgnoreCase(BundleKeys.authorize)) {
                                        // state is added only when the session holds location info
                                        // with a non-empty region.
                                        if (OttSdk.getInstance() != null && OttSdk.getInstance().getSessionStore().getLocationInfo() != null) {
                                            if (OttSdk.getInstance().getSessionStore().getLocationInfo().getRegion() != null && !OttSdk.getInstance().getSessionStore().getLocationInfo().getRegion().isEmpty())
                                                params.put("state", OttSdk.getInstance().getSessionStore().getLocationInfo().getRegion());
                                        }
                                        params.put("line1", addressInput.getText());
                                        params.put("card_type", AppUtils.detectCardType(cardNumberInput.getText().toString()));
                                        if (selectedGatewayCode.equalsIgnoreCase(BundleKeys.iveri)) {
                                            params.put("transaction_type", "3dsecure");
                                        }
                                        if (selectedGatewayCode.equalsIgnoreCase(BundleKeys.paypal)) {
                                            params.put("postal_code", zipInput.getText());
                                        }
                                    }
                                    // Card-order gateways send zip_code and the state of the
                                    // remember checkbox as the text "true" or "false".
                                    if (selectedGatewayCode.equalsIgnoreCase(BundleKeys.braintree) || selectedGatewayCode.equalsIgnoreCase(BundleKeys.authorize)) {
                                        params.put("zip_code", zipInput.getText());
                                        params.put("remember", String.valueOf(rememberCheck.isChecked()));
                                    }
                                    // country and city are added for every gateway, each only when
                                    // session location info exists and that value is non-empty.
                                    if (OttSdk.getInstance() != null && OttSdk.getInstance().getSessionStore().getLocationInfo() != null) {
                                        if (OttSdk.getInstance().getSessionStore().getLocationInfo().getCountryCode() != null && !OttSdk.getInstance().getSessionStore().getLocationInfo().getCountryCode().isEmpty())
                                            params.put("country", OttSdk.getInstance().getSessionStore().getLocationInfo().getCountryCode());
                                    }
                                    if (OttSdk.getInstance() != null && OttSdk.getInstance().getSessionStore().getLocationInfo() != null) {
                                        if (OttSdk.getInstance().getSessionStore().getLocationInfo().getCity() != null && !OttSdk.getInstance().getSessionStore().getLocationInfo().getCity().isEmpty())
                                            params.put("city", OttSdk.getInstance().getSessionStore().getLocationInfo().getCity());
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                /*Braintree and authorize gateways create a card order directly*/
                                if (selectedGatewayCode.equalsIgnoreCase(BundleKeys.braintree) || selectedGatewayCode.equalsIgnoreCase(BundleKeys.authorize)) {
                                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.payment_processing), Toast.LENGTH_LONG).show();
                                    openSignIn();
                                    // A card order that returns data starts polling with its order
                                    // id. An error hides progress and shows the SDK message while
                                    // the activity is alive.
                                    sdk.getContentService().createCardOrder(params, new PaymentCallback<OrderIdResponse>() {
                                        @Override
                                        public void onSuccess(OrderIdResponse data) {
                                            if (data != null) {
                                                startOrderPolling(data.getOrderId());
                                            }
                                        }

                                        @Override
                                        public void onError(Error error) {
                                            openPackages();
                                            if (getActivity() != null && !getActivity().isFinishing() && error != null) {
                                                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    });
                                    // The return stops braintree and authorize from also falling
                                    // through to the wallet-order call below.
                                    return;
                                }
                                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.payment_processing), Toast.LENGTH_LONG).show();
                                // calling sdk wallet creation api
                                sdk.getContentService().createWalletOrder(params, new PaymentCallback<OrderIdResponse>() {
                                    @Override
                                    public void onSuccess(OrderIdResponse data) {
                                        // Start the order poller with the received order id.
                                        if (data != null) {
                                            if (selectedGatewayCode.equalsIgnoreCase(BundleKeys.iveri)) {
                                                if (data.getTargetParams() != null) {
                                                    // An iveri response with a non-empty ACS URL needs a
                                                    // 3-D Secure page: progress is hidden, and on
                                                    // LoadScreenActivity the payments fragment is popped
                                                    // first.
                                                    if (data.getTargetParams().getAcsUrl() != null && data.getTargetParams().getAcsUrl().length() > 0) {
                                                        openPackages();
                                                        if (getActivity() instanceof LoadScreenActivity) {
                                                            ((LoadScreenActivity) getActivity()).popPaymentsFragment();
                                                        }
                                                        String baseUrl = "https://payments-web.example/iveri-payment.html?";
                                                        // Each query value is URL-encoded separately, so
                                                        // characters such as & or = inside a value cannot
                                                        // break the query string.
                                                        String redirectionUrl = baseUrl + "acs_url=" + encodeQueryValue(data.getTargetParams().getAcsUrl()) +
                                                                "&pareq=" + encodeQueryValue(data.getTargetParams().getPAReq()) + "&md=" + encodeQueryValue(data.getTargetParams().getRequestId()) +
                                                                "&term_url=" + encodeQueryValue(data.getTargetParams().getTermUrl());
                                                        Logger2.log(logTag, "redirection url : " + redirectionUrl);
                                                        // Opens the web view for a result, with the order
                                                        // id, the redirection URL, the gateway code and this
                                                        // fragment as the receiver, then returns without
                                                        // polling.
                                                        FragmentNavigator.openWebViewForResult(getActivity(), data.getOrderId(), redirectionUrl, selectedGatewayCode, PaymentGatewaysFragment.this);
                                                        return;
                                                    }
                                                }
                                                // An iveri response without target parameters or an
                                                // ACS URL is polled like any other order.
                                                startOrderPolling(data.getOrderId());
                                            } else if (selectedGatewayCode.equalsIgnoreCase(BundleKeys.paypal)) {
                                                startOrderPolling(data.getOrderId());
                                            }
                                        }
                                    }

                                    @Override
                                    public void onError(Error error) {
                                        // A wallet-order error hides progress and shows the SDK
                                        // message without checking whether the activity is still
                                        // alive.
                                        openPackages();
                                        Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
                                    }
                                });

                            }
                        }
                        break;

                    case R.id.privacyPolicyTV:
                        FragmentNavigator.openWebViewPage(getActivity(), BundleKeys.privacyPolicy, null);
                        break;
                    case R.id.textView_i_am_not_robot:
                    case R.id.reCaptcha_layout:
                    case R.id.check_i_am_not_robot:
                        // Unchecks the box first, so it only appears checked after a token has
                        // arrived.
                        notRobotCheck.setChecked(false);
                        if (!captchaInProgress) {
                            captchaInProgress = true;
                            // A non-empty result is stored as the token: the captcha views stop
                            // accepting clicks and the error is hidden. A null or empty result
                            // calls resetCaptcha.
                            GoogleServicesUtils.verifySafetyNet(getActivity(), new CaptchaCallback() {
                                @Override
                                public void onCaptchaResult(String status) {
                                    if (status != null && !status.equalsIgnoreCase("")) {
                                        captchaToken = status;
                                        if (notRobotCheck != null) {
                                            notRobotCheck.setChecked(true);
                                            notRobotCheck.setClickable(false);
                                        }
                                        captchaLayout.setClickable(false);
                                        if (notRobotText != null) {
                                            notRobotText.setClickable(false);
                                        }
                                        if (captchaError != null) {
                                            captchaError.setVisibility(View.GONE);
                                        }
                                    } else {
                                        resetCaptcha();
                                    }

                                }
                            });
                        }

                        break;
                }
            }
        };


        /**
         * Runs each time the adapter creates a type-4 row, so each new form repeats the captcha
         * setup and the saved-card request.
         */
        public PaymentDetailsHolder(@NonNull View itemView) {
            super(itemView);
            new Handler();
            LinearLayout formParent = itemView.findViewById(R.id.paymentLayout);
            final ProgressBar progressBar = itemView.findViewById(R.id.progressBar);
            /*PayScreen - Card form*/
            cardNameInput = itemView.findViewById(R.id.nameOnYourCardEditText);
            cardNumberInput = itemView.findViewById(R.id.cardNumberEditText);
            expiryInput = itemView.findViewById(R.id.cardExpiryDate);
            cvvInput = itemView.findViewById(R.id.cvvEditText);
            zipInput = itemView.findViewById(R.id.zipcodeEditText);
            addressInput = itemView.findViewById(R.id.addressEditText);
            zipLabel = itemView.findViewById(R.id.zipcodeText);
            TextView addressLabel = itemView.findViewById(R.id.addressText);
            zipError = itemView.findViewById(R.id.zipcodeErrorText);
            addressError = itemView.findViewById(R.id.addressErrorText);
            cardNameError = itemView.findViewById(R.id.cardnameErrorText);
            cardNumberError = itemView.findViewById(R.id.cardNumberErrorText);
            expiryError = itemView.findViewById(R.id.cardExpiryDateErrorText);
            privacyLink = itemView.findViewById(R.id.privacyPolicyTV);
            cvvError = itemView.findViewById(R.id.cardCVVErrorText);
            continueButton = itemView.findViewById(R.id.continueButton);

            savedCardsList = itemView.findViewById(R.id.saving_card_recycler);

            if(savedCardsList != null){
                savedCardsList.setVisibility(View.GONE);
            }

            headerTitle = itemView.findViewById(R.id.headerDynamicTitle);
            // The form header and the dynamic title are the same view. Its text changes to the
            // pay-using-another-card string when saved cards are found.
            cardFormHeader = headerTitle;
            if(headerTitle != null){
                headerTitle.setText(getResources().getString(R.string.provide_your_payment_details));
            }

            saveCardHeader = itemView.findViewById(R.id.save_card_header_title);
            // Hidden until loadSavedCards returns at least one card.
            saveCardHeader.setVisibility(View.GONE);

            rememberCheck = itemView.findViewById(R.id.check_remember);
            continueButton.setOnClickListener(payClickListener);
            privacyLink.setOnClickListener(payClickListener);
            cardFormHeader.setOnClickListener(payClickListener);
            captchaLayout = itemView.findViewById(R.id.reCaptcha_layout);
            notRobotCheck = itemView.findViewById(R.id.check_i_am_not_robot);
            notRobotText = itemView.findViewById(R.id.textView_i_am_not_robot);
            captchaError = itemView.findViewById(R.id.reCaptchaErrorText);
            captchaLayout.setOnClickListener(payClickListener);
            notRobotCheck.setOnClickListener(payClickListener);
            notRobotText.setOnClickListener(payClickListener);
            // If the fragment has no SDK yet, it is initialised for the mobile device type and
            // stored in the fragment's sdk field.
            if (sdk == null) {
                sdk = OttSdk.init(getActivity(), Device.MOBILE);
            }

            if (sdk != null) {
                OttSdk ottSdk = OttSdk.getInstance();
                if (ottSdk != null) {
                    Configs configs = ottSdk.getInitService().getConfigs();
                    if (configs != null) {
                        String verifyFlag = configs.getVerifyCaptchaOnAddCard();
                        // Only a config value equal to "true", in any case, turns captcha on.
                        // Null, empty or any other value hides the captcha layout and clears
                        // captchaRequired.
                        if (verifyFlag != null && !verifyFlag.equalsIgnoreCase("") && verifyFlag.equalsIgnoreCase("true")) {
                            captchaRequired = true;
                            captchaLayout.setVisibility(View.VISIBLE);
                        } else {
                            captchaRequired = false;
                            captchaLayout.setVisibility(View.GONE);
                        }
                    } else {
                        captchaRequired = false;
                        captchaLayout.setVisibility(View.GONE);
                    }
                } else {
                    captchaRequired = false;
                    captchaLayout.setVisibility(View.GONE);
                }


                Log.e("TAG", "captcha: " + getResources().getString(R.string.i_m_not_a_robot));
            }

            if(sdk != null){
                // Shows the progress from setProgressVisible while saved cards load. It is hidden
                // again on both success and error.
                setProgressVisible(true);
                sdk.getContentService().loadSavedCards(new PaymentCallback<List<CCDetails>>() {
                    @Override
                    public void onSuccess(List<CCDetails> ccDetails) {
                        setProgressVisible(false);
                        // An empty or null list leaves the saved-card section hidden. A non-empty
                        // list replaces savedCards, shows the section and attaches a new
                        // SavedCardsAdapter.
                        if(ccDetails != null && ccDetails.size() != 0){

                            if(savedCards != null)
                                savedCards.clear();

                            if(savedCards == null)
                                savedCards=new ArrayList<>();

                            savedCards.addAll(ccDetails);

                            saveCardHeader.setVisibility(View.VISIBLE);
                            headerTitle.setText(getResources().getString(R.string.pay_using_another_card));
                            savedCardsList.setVisibility(View.VISIBLE);
                            // Lays the saved cards out in a vertical, non-reversed list.
                            // setHasFixedSize tells the RecyclerView that content changes will not
                            // alter its size.
                            savedCardsList.setLayoutManager(new LinearLayoutManager(PaymentGatewaysFragment.this.getContext(), LinearLayoutManager.VERTICAL,false));
                            savedCardsList.setHasFixedSize(true);

                            savedCardsAdapter = new SavedCardsAdapter();
                            savedCardsList.setAdapter(savedCardsAdapter);
                        }
                    }

                    @Override
                    public void onError(Error error) {
                        setProgressVisible(false);

                    }
                });
            }

            // At construction the expiry format follows whatever selectedGatewayCode holds at that
            // moment. onBindChildViewHolder applies it again on bind.
            applyExpiryFormat();

        }

        /**
         * The hint and length cap match the validation in payClickListener: 6 characters for
         * authorize, 4 otherwise. Applied at construction and again on every bind, using the
         * gateway code current at that time.
         */
        private void applyExpiryFormat() {
            // setFilters replaces every filter on the field with the single length cap, so the
            // field keeps no other input filters.
            if (selectedGatewayCode != null && selectedGatewayCode.equalsIgnoreCase(BundleKeys.authorize)) {
                expiryInput.setHint("YYYYMM");
                InputFilter[] filterArray = new InputFilter[1];
                filterArray[0] = new InputFilter.LengthFilter(6);
                expiryInput.setFilters(filterArray);
            } else {
                expiryInput.setHint("MMYY");
                InputFilter[] filterArray = new InputFilter[1];
                filterArray[0] = new InputFilter.LengthFilter(4);
                expiryInput.setFilters(filterArray);
            }

        }

        /**
         * Clears the token and makes the checkbox, layout and label clickable again, so the user
         * can start another check. It also shows the captcha error label.
         */
        private void resetCaptcha() {
            captchaToken = null;
            if (notRobotCheck != null) {
                notRobotCheck.setChecked(false);
                notRobotCheck.setClickable(true);
            }
            if (captchaLayout != null) {
                captchaLayout.setClickable(true);
            }
            if (notRobotText != null) {
                notRobotText.setClickable(true);
            }
            if (notRobotText != null) {
                captchaError.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Hides the zip error, input and label only while the current gateway is braintree or
         * authorize.
         */
        public void hideZipFields() {
            if (selectedGatewayCode != null && (selectedGatewayCode.equalsIgnoreCase(BundleKeys.braintree) || selectedGatewayCode.equalsIgnoreCase(BundleKeys.authorize))) {
                zipError.setVisibility(View.GONE);
                zipInput.setVisibility(View.GONE);
                zipLabel.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Header row for each gateway group. It shows the group's e() value as the title.
     */
    public class GroupHeaderHolder extends ExpandableGroupViewHolder {

        private TextView headerTitle;

        public GroupHeaderHolder(View contentPackage, GroupClickListener listener) {
            super(contentPackage, listener);
            headerTitle = contentPackage.findViewById(R.id.package_details_header_title);
            // downArrow is a single fragment field, so each new header holder overwrites it and it
            // ends up pointing at the most recently created header's arrow.
            downArrow = contentPackage.findViewById(R.id.downarrow);
        }

        public void bindGroup(ExpandableGroup group) {

            headerTitle.setText(group.e());

        }

        @Override
        public void collapse() {
            onCollapsedHook();
        }

        @Override
        public void expand(int i) {
            onExpandedHook();
        }

        private void onCollapsedHook() {

        }

        private void onExpandedHook() {

        }
    }

    /**
     * Holder for the type-3 placeholder child shown under gateways that have no card form.
     */
    public class DummyViewHolder extends ExpandableChildViewHolder {

        public DummyViewHolder(View dummyView) {
            super(dummyView);
        }

    }

    /**
     * Lists the saved cards and lets the user pick one to pay with. It reads savedCards from the
     * fragment rather than holding its own copy.
     */
    private class SavedCardsAdapter extends RecyclerView.Adapter<SavedCardsAdapter.SavedCardHolder> {

        /**
         * -1 means no card is selected, so no row shows a pay button until the user taps one.
         */
        private int selectedCardPosition = -1;

        @Override
        public int getItemCount() {
            return savedCards == null ? 0 : savedCards.size();
        }

        @NonNull
        @Override
        public SavedCardHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.save_credit_card, parent, false);
            // Rows cannot take focus, so focus stays with the card form's inputs.
            view.setFocusableInTouchMode(false);
            view.setFocusable(false);

            return new SavedCardHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull SavedCardHolder holder, int position) {

            // Shows the partial card number and hides the card image on every row.
            holder.cardNumberText.setText(savedCards.get(position).getPartialCreditCard());
            holder.savedCardImage.setVisibility(View.INVISIBLE);

            // Only the selected row is highlighted and shows a pay button. For example, symbol "$"
            // and amount "9.99" give the label "PAY $9.99".
            if(position == selectedCardPosition){
                holder.cardNumberText.setTextColor(getResources().getColor(R.color.save_card_text_color_focus));
                holder.radioImage.setImageResource(R.drawable.lang_check_image);
                holder.payButton.setVisibility(View.VISIBLE);
                holder.payButton.setText("PAY "+currencySymbol+amountText);
            }else{
                holder.cardNumberText.setTextColor(getResources().getColor(R.color.save_card_text_color_normal));
                holder.radioImage.setImageResource(R.drawable.lang_uncheck_image);
                holder.payButton.setVisibility(View.GONE);
            }
        }

        class SavedCardHolder extends RecyclerView.ViewHolder {

            private ImageView savedCardImage;
            private ImageView radioImage;
            private TextView cardNumberText;
            private Button payButton;

            public SavedCardHolder(@NonNull View itemView) {
                super(itemView);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Records the tapped position and rebinds every row, which clears the
                        // previous row's highlight and pay button.
                        SavedCardsAdapter.this.selectedCardPosition = getAdapterPosition();
                        SavedCardsAdapter.this.notifyDataSetChanged();
                    }
                });

                savedCardImage = itemView.findViewById(R.id.saved_card_image);
                radioImage = itemView.findViewById(R.id.radio_image);
                cardNumberText = itemView.findViewById(R.id.saved_card_number);
                payButton = itemView.findViewById(R.id.pay_button);

                payButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Builds the saved-card request from the package ids and the selected
                        // card's gateway and payment profile id. Any exception raised while
                        // building or sending it is caught with no further handling.
                        JSONObject params = new JSONObject();
                        try {
                            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.payment_processing), Toast.LENGTH_LONG).show();
                            params.put("packages", packageIds);
                            params.put("gateway", savedCards.get(selectedCardPosition).getGateway());
                            params.put("userPaymentId", savedCards.get(selectedCardPosition).getPaymentProfileInfoId().toString());

                            // Like the card-form path, a successful saved-card order starts
                            // polling with the returned id. An error hides progress and shows the
                            // SDK message.
                            sdk.getContentService().createCardOrder(params, new PaymentCallback<OrderIdResponse>() {
                                @Override
                                public void onSuccess(OrderIdResponse data) {
                                    // Start the order poller with the received order id.
                                    if (data != null) {
                                        startOrderPolling(data.getOrderId());
                                    }
                                }

                                @Override
                                public void onError(Error error) {
                                    openPackages();
                                    if (getActivity() != null && !getActivity().isFinishing() && error != null) {
                                        Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
                                    }
                                }
                            });

                        } catch (Exception e) {
                        }
                    }
                });

            }
        }
    }
}
