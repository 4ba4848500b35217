/*
 * Drives a PayPal checkout screen. It reads the chosen plan from the fragment arguments and shows
 * its name, price, tax text and the billing or refund info fetched by loadPackagePreInfo. A tap
 * asks the content service for a payment URL and opens it in a web view for result, and
 * onActivityResult then redeems a verified payment. A second path starts when the order-creation
 * callback calls startPolling: it posts statusPollRunnable on a Handler to query the order status
 * until success, failure or a one-minute timeout, then shows PaymentSuccessFragment. openSignUp
 * and openSignIn bracket each network step, and the paymentInProgress and pollingFinished flags
 * are shared by the callbacks and the runnable.
 */
package com.evberen.ott.fragments.payment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.frndlytv.R;
import com.evberen.ott.MainActivity;
import com.evberen.ott.activity.LoadScreenActivity;
import com.evberen.ott.constants.AnalyticsManager;
import com.evberen.ott.enums.ScreenType;
import com.evberen.ott.fragments.PaymentSuccessFragment;
import com.evberen.ott.fragments.SubscriptionStateFragment;
import com.evberen.ott.utils.BundleKeys;
import com.evberen.ott.utils.DateUtils;
import com.evberen.ott.utils.FragmentNavigator;
import com.evberen.ott.utils.Logger2;
import com.evberen.ottsdk.OttSdk;
import com.evberen.ottsdk.enums.Device;
import com.evberen.ottsdk.payment.PaymentService.PaymentCallback;
import com.evberen.ottsdk.model.Error;
import com.evberen.ottsdk.model.PackagePreInfo;
import com.evberen.ottsdk.model.payments.OrderIdResponse;
import com.evberen.ottsdk.model.payments.OrderStatusResponse;
import com.evberen.ottsdk.utils.SdkLogger;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PayPalPaymentFragment extends SubscriptionStateFragment {
    /**
     * Set in onAttach from the SDK singleton; showPlanDetails initialises the SDK itself if this
     * is still null.
     */
    private  OttSdk sdk;

    private View rootView;
    private TextView packageNameText;
    private TextView packagePrice;
    private TextView taxInfoText;
    private TextView freeTrialLabel;
    private TextView freeTrialDate;
    private TextView packDescription;
    private View lineDivider;
    private ImageView payPalButton;

    private Bundle arguments;
    /**
     * Empty-string defaults remain for keys absent from the arguments, but packageIds, planName,
     * billingCycle and gateway are read without a containsKey check, so Bundle.getString leaves
     * them null when their key is missing.
     */
    private String packageIds = "", planName = "", billingCycle ="", orderKey = "", couponCode = "", gateway = "", price = "", campaign = "",
            subscriptionId = "", planType = "", billingPeriod = "";
    /**
     * Read from the same key as planName and sent as the package name in analytics events.
     */
    String planId = "";
    /**
     * Zero means no trial end is known; the value is only used as a fallback display when the
     * pre-info request fails.
     */
    private Long freeTrialEndMillis = 0L;

    /**
     * Written by the button, the SDK callbacks and statusPollRunnable; pollingFinished = true
     * makes the next poll tick stop rescheduling itself.
     */
    public boolean pollingFinished = false, paymentInProgress = false;
    /**
     * With the 10 s POLL_DELAY, elapsed time advances 0, 10000 … 60000, so at most six status
     * requests are made before the timeout branch runs.
     */
    private long pollTimeoutMillis = 60 * 1000, pollElapsedMillis = 0;

    /**
     * Stored by startPolling for statusPollRunnable and also handed to the web view in
     * onPaymentUrl.
     */
    private String orderId = "";
    /**
     * Filled from the order-creation response and forwarded to PaymentSuccessFragment when the
     * order status reports success.
     */
    private String successMessage1 = "";
    private String successMessage2 = "";
    private String successMessage3 = "";


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        sdk = OttSdk.getInstance();
        getActivity();
        context.getResources();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_pay_pal_payment, container, false);
        bindViews(rootView);

        // Each optional key is guarded by containsKey, so a missing entry keeps the field's
        // default instead of overwriting it.
        arguments = getArguments();
        if (arguments != null) {
            packageIds        = arguments.getString(BundleKeys.purchaseIds);
            planName          = arguments.getString(BundleKeys.purchasedPackages);
            billingCycle      = arguments.getString(BundleKeys.purchaseDuration);
            gateway           = arguments.getString(BundleKeys.selectedGateway);
            if(arguments.containsKey(BundleKeys.paymentType))
                campaign          = arguments.getString(BundleKeys.paymentType);
            if(arguments.containsKey(BundleKeys.purchaseFreeTrialExpiry))
                freeTrialEndMillis = arguments.getLong(BundleKeys.purchaseFreeTrialExpiry);
            if(arguments.containsKey(BundleKeys.navFrom))
                subscriptionId    = arguments.getString(BundleKeys.navFrom);
            if(arguments.containsKey(BundleKeys.currency))
                orderKey          = arguments.getString(BundleKeys.currency);
            if(arguments.containsKey("OFFER_COUPON_CODE"))
                couponCode          = arguments.getString("OFFER_COUPON_CODE");
            if(arguments.containsKey(BundleKeys.purchaseValue))
                price             = String.valueOf(arguments.getDouble(BundleKeys.purchaseValue));
            if(arguments.containsKey(BundleKeys.purchaseIds))
                arguments.getString(BundleKeys.purchaseIds);
            if(arguments.containsKey(BundleKeys.purchasedPackages))
                planId            = arguments.getString(BundleKeys.purchasedPackages);
            if(arguments.containsKey(BundleKeys.purchasePackType))
                planType          = arguments.getString(BundleKeys.purchasePackType);
            if(arguments.containsKey(BundleKeys.purchaseDuration))
                billingPeriod     = arguments.getString(BundleKeys.purchaseDuration);
        }

        TextView subheaderTitle = (TextView) rootView.findViewById(R.id.subheaderTitle);

        packageNameText = (TextView) rootView.findViewById(R.id.packageName);
        packagePrice = (TextView) rootView.findViewById(R.id.packagePrice);
        taxInfoText = (TextView) rootView.findViewById(R.id.tax_info_text);
        // The tax line is shown only when the configured text has non-whitespace content;
        // otherwise it takes no space.
        String taxMessage = sdk.getInitService().getConfigs().getSalesTaxText();
        if(taxMessage!=null && taxMessage.trim().length()>0){
            taxInfoText.setText(taxMessage);
            taxInfoText.setVisibility(View.VISIBLE);
        }else{
            taxInfoText.setVisibility(View.GONE);
        }
        freeTrialLabel = (TextView) rootView.findViewById(R.id.free_trail_availability_text);
        freeTrialDate = (TextView) rootView.findViewById(R.id.free_trail_availability_date);
        packDescription = (TextView) rootView.findViewById(R.id.pack_description);
        lineDivider = rootView.findViewById(R.id.line_divider);

        payPalButton = (ImageView) rootView.findViewById(R.id.paypal_button);
        payPalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is set before the request so callbacks and polling see a payment as
                // active from the moment of the tap.
                paymentInProgress = true;
                openPackages();
            }
        });

        // Runs last because it writes into the views found above, both immediately and later from
        // the pre-info callback.
        showPlanDetails();

        return rootView;

    }

    /**
     * Shows the progress state first, then calls deleteCard2 with orderKey. The result is only
     * forwarded while the activity is still alive; an error ends the progress state.
     */
    public void openPackages(){

        // The progress state starts before the request so touch is blocked and the progress bar
        // shows while the URL is fetched.
        openSignUp();
        sdk.getContentService().deleteCard2(orderKey, new PaymentCallback<String>() {
                    @Override
                    public void onSuccess(String paymentUrl) {
                        // A callback arriving after the activity is gone or finishing is dropped,
                        // so no web view is opened for a dead screen.
                        if(getActivity()!=null && !getActivity().isFinishing()){
                            onPaymentUrl(paymentUrl);
                        }
                    }
                    @Override
                    public void onError(Error error) {
                        // Clearing the flag and the progress state on failure lets the user tap
                        // the button again.
                        paymentInProgress = false;
                        openSignIn();
                        if(getActivity()!=null && !getActivity().isFinishing()) {
                            Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                });

    }

    public void openSignIn() {
        // progressBar comes from SubscriptionStateFragment; if it is null, neither the bar nor the
        // activity's touch or fullscreen state is changed.
        if(progressBar != null){
            progressBar.setVisibility(View.GONE);
            if(getActivity()!=null && !getActivity().isFinishing()){
                if (getActivity() instanceof LoadScreenActivity) {
                    ((LoadScreenActivity) getActivity()).setTouchBlocked(false);
                }
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).setFullscreen(false);
                }
            }
        }
    }

    public void openSignUp() {
        if(progressBar != null){
            // Mirror of openSignIn: shows the bar, blocks touch in LoadScreenActivity and switches
            // MainActivity to fullscreen.
            progressBar.setVisibility(View.VISIBLE);
            if(getActivity()!=null && !getActivity().isFinishing()) {
                if (getActivity() instanceof LoadScreenActivity) {
                    ((LoadScreenActivity) getActivity()).setTouchBlocked(true);
                }
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).setFullscreen(true);
                }
            }
        }
    }

    private void showPlanDetails(){
        packageNameText.setText(planName+" Plan");
        // Only "M" (any case) gets the dollar and monthly form, e.g. price "9.99" shows
        // "$9.99/month"; every other cycle shows "9.99/annual" with no currency sign.
        if(billingCycle.equalsIgnoreCase("M"))
            packagePrice.setText("$"+price+"/month");
        else
            packagePrice.setText(price+"/annual");

        // Covers the case where onAttach found no SDK instance yet.
        if(sdk==null) {
            sdk = OttSdk.init(getActivity(), Device.MOBILE);
        }
        if(sdk!=null) {
            // Request body for the pre-info call; Android's JSONObject.put drops a key whose value
            // is null instead of storing it.
            JSONObject paymentinfo = new JSONObject();
            try {
                paymentinfo.put("gateway", gateway);
                paymentinfo.put("packages",packageIds);
                paymentinfo.put("couponCode",couponCode);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sdk.getContentService().loadPackagePreInfo(paymentinfo,new PaymentCallback<PackagePreInfo>() {
                        @Override
                        public void onSuccess(PackagePreInfo packagePreInfo) {
                            // The fragment may have been detached while the request ran, and
                            // getString would then fail, so the result is ignored.
                            if (getActivity() == null) {
                                return;
                            }
                            if(packagePreInfo!=null) {
                                // A non-blank next billing date takes priority over a refund
                                // amount; with neither, the label is hidden.
                                if(packagePreInfo.getNextBillingDate()!= null && packagePreInfo.getNextBillingDate().trim().length()>0){
                                    freeTrialLabel.setText(getString(R.string.will_auto_renew));
                                    freeTrialDate.setText(packagePreInfo.getNextBillingDate());
                                }else if(packagePreInfo.getRefundAmount()!= null){
                                    freeTrialLabel.setText(getString(R.string.refund_amount));
                                    freeTrialDate.setText("$"+packagePreInfo.getRefundAmount());
                                }else{
                                    freeTrialLabel.setVisibility(View.GONE);
                                }
                                // The description and its divider are shown or hidden together so
                                // no stray divider appears.
                                if(packagePreInfo.getMessage()!= null && packagePreInfo.getMessage().trim().length()>0){
                                    packDescription.setText(packagePreInfo.getMessage());
                                    packDescription.setVisibility(View.VISIBLE);
                                    lineDivider.setVisibility(View.VISIBLE);
                                }else{
                                    packDescription.setVisibility(View.GONE);
                                    lineDivider.setVisibility(View.GONE);
                                }
                            }
                        }

                        @Override
                        public void onError(Error error) {
                            if (getActivity() == null) {
                                return;
                            }
                            // On failure, the trial end passed in the arguments is shown as the
                            // renewal date, if one was given.
                            packDescription.setVisibility(View.GONE);
                            lineDivider.setVisibility(View.GONE);
                            if (freeTrialEndMillis > 0) {
                                // The millis are passed as a string and formatted like "05 March,
                                // 2025".
                                freeTrialDate.setText(DateUtils.format(freeTrialEndMillis + "", "dd MMMM, yyyy"));
                                freeTrialLabel.setText(getString(R.string.will_auto_renew));
                                freeTrialDate.setVisibility(View.VISIBLE);
                                freeTrialLabel.setVisibility(View.VISIBLE);
                            }else{
                                freeTrialDate.setVisibility(View.GONE);
                                freeTrialLabel.setVisibility(View.GONE);
                            }
                        }
                    }
            );
        }
    }

    /**
     * Makes a single status request; statusPollRunnable calls it repeatedly, and its outcomes set
     * the flags that decide whether the runnable keeps going.
     */
    private void pollOrderStatus(final String orderId) {
        OttSdk.getInstance().getContentService().loadOrderStatus(orderId, new PaymentCallback<OrderStatusResponse>() {
            @Override
            public void onError(Error error) {
                // Any request error ends the payment attempt: the progress state clears and
                // polling is marked finished.
                openSignIn();
                paymentInProgress = false;
                pollingFinished = true;

                // Without an activity there is nothing to navigate to, so only the pending poll is
                // cancelled.
                if (getActivity() == null) {
                    pollingFinished = true;
                    openSignIn();
                    handler.removeCallbacks(statusPollRunnable);
                }else{
                    // The failure is tracked, and the error message plus the optional detail
                    // description are passed to the result screen as a failed payment.
                    trackPayment(AnalyticsManager.paymentEvent, planId, error.getMessage(), false);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("IS_PAYMENT_SUCCESS", false);
                    bundle.putString("PAYMENT_SUCCESS_MESSAGE1", error.getMessage());
                    bundle.putString("PAYMENT_SUCCESS_MESSAGE2", (error.getDetails()!=null)?error.getDetails().getDescription():"");
                    Fragment fragment = new PaymentSuccessFragment();
                    fragment.setArguments(bundle);
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.layout_frame, fragment, "paymentSuccess")
                            .addToBackStack("paymentSuccess")
                            .commitAllowingStateLoss();
                }
            }

            @Override
            public void onSuccess(OrderStatusResponse result) {
                if (getActivity() == null) {
                    pollingFinished = true;
                    openSignIn();
                    handler.removeCallbacks(statusPollRunnable);
                } else {
                    Bundle bundle = new Bundle();
                    // The status is upper-cased first, so "s" and "S" are treated alike.
                    switch (result.getStatus().toUpperCase()) {
                        // Pending: the flags stay active so the next tick polls again, and the
                        // user is told not to press Back.
                        case "P":
                            paymentInProgress = true;
                            pollingFinished = false;
                            Toast.makeText(getActivity(), result.getMessage()+" . "+getActivity().getResources().getString(R.string.donotpressback), Toast.LENGTH_LONG).show();
                            break;
                        // Success: polling stops and the result screen replaces this one without a
                        // back-stack entry, so Back does not return to the payment page.
                        case "S":
                            paymentInProgress = false;
                            pollingFinished = true;
                            openSignIn();
                            if (handler != null)
                                handler.removeCallbacks(statusPollRunnable);

                            trackPayment(AnalyticsManager.paymentEvent, planId, result.getMessage(), true);

                            bundle.putBoolean("IS_PAYMENT_SUCCESS", true);
                            bundle.putString(BundleKeys.navFrom, subscriptionId);
                            bundle.putString("PAYMENT_SUCCESS_MESSAGE1", successMessage1);
                            bundle.putString("PAYMENT_SUCCESS_MESSAGE2", successMessage2);
                            bundle.putString("PAYMENT_SUCCESS_MESSAGE3", successMessage3);
                            Fragment fragment = new PaymentSuccessFragment();
                            fragment.setArguments(bundle);
                            getActivity().getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.layout_frame, fragment, "paymentSuccess")
                                    .commitAllowingStateLoss();
                            break;
                        // Failure: same as success but with the server message, an empty second
                        // line and a back-stack entry.
                        case "F":
                            openSignIn();
                            paymentInProgress = false;
                            pollingFinished = true;
                            if (handler != null)
                                handler.removeCallbacks(statusPollRunnable);

                            trackPayment(AnalyticsManager.paymentEvent, planId, result.getMessage(), false);

                            bundle.putBoolean("IS_PAYMENT_SUCCESS", false);
                            bundle.putString("PAYMENT_SUCCESS_MESSAGE1", result.getMessage());
                            bundle.putString("PAYMENT_SUCCESS_MESSAGE2", "");
                            Fragment fragment1 = new PaymentSuccessFragment();
                            fragment1.setArguments(bundle);
                            getActivity().getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.layout_frame, fragment1, "paymentSuccess")
                                    .addToBackStack("paymentSuccess")
                                    .commitAllowingStateLoss();

                            break;
                        // An unknown status changes nothing, so the next scheduled tick simply
                        // polls again.
                        default:
                            break;
                    }
                }
            }
        });
    }

    /**
     * Created with no Looper argument, so it binds to the thread that constructs the fragment, and
     * the poll runnable runs on that thread.
     */
    final Handler handler = new Handler();

    /**
     * Maps a billing-period code to a localized label for analytics; unknown codes are returned
     * unchanged.
     */
    private String getBillingPeriodLabel(String period) {
        String label = period;
        // Matching is case-sensitive over the listed spellings, so "hY" is not recognised and is
        // returned as is; a null period throws, which trackPayment catches.
        switch (period) {
            case "M":
            case "m":
                label = getString(R.string.montly);
                break;
            case "Y":
            case "y":
                label = getString(R.string.yearly);
                break;
            case "Hy":
            case "hy":
            case "HY":
                label = getString(R.string.halfyearly);
                break;
            case "W":
            case "w":
                label = getString(R.string.weekly);
                break;
            case "D":
            case "d":
                label = getString(R.string.daily);
                break;
        }
        return label;
    }

    /**
     * Handles an order-creation response by keeping its three messages for the success screen and
     * starting status polling with its order id.
     */
    private PaymentCallback<OrderIdResponse> createOrderIdCallback = new PaymentCallback<OrderIdResponse>() {
        @Override
        public void onError(Error error) {
            openSignIn();
            paymentInProgress = false;
            if(getActivity() == null)
                return;
            Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onSuccess(OrderIdResponse createOrderIdResponse) {
            // Responses are acted on only when the selected gateway equals BundleKeys.paypal; for
            // other gateways nothing happens.
            if (createOrderIdResponse != null && gateway.equalsIgnoreCase(BundleKeys.paypal)) {
                successMessage1 = createOrderIdResponse.getTargetParams().getMsg1();
                successMessage2 = createOrderIdResponse.getTargetParams().getMsg2();
                successMessage3 = createOrderIdResponse.getTargetParams().getMsg3();
                startPolling(createOrderIdResponse.getOrderId());
            }
        }
    };

    /**
     * Interval between status checks; pollElapsedMillis grows by this amount on each check.
     */
    private long POLL_DELAY = 10 * 1000;

    public void startPolling(String orderId) {
        // A null or empty order id starts nothing, leaving the flags unchanged.
        if (orderId != null && orderId.length() >= 1) {
            // The elapsed time and finished flag are reset so an earlier poll run does not shorten
            // or block this one.
            pollElapsedMillis = 0L;
            pollingFinished = false;
            this.orderId = orderId;
            // The first check runs one second after start; later ones follow every POLL_DELAY.
            handler.postDelayed(statusPollRunnable, 1000);
        }
    }

    // Checks the order status every POLL_DELAY until it is finished or the timeout is reached.
    public final Runnable statusPollRunnable = new Runnable() {
        @Override
        public void run() {
            SdkLogger.error("TAG", "checking order status "+pollElapsedMillis);
            // If the fragment lost its activity, polling is abandoned and the busy state cleared
            // instead of querying for a gone screen.
            if(getActivity()==null){
                pollingFinished = true;
                paymentInProgress = false;
                openSignIn();
                handler.removeCallbacks(this);
                return;
            }
            // Trace: checks run at elapsed 0, 10000, 20000, 30000, 40000 and 50000, each adding
            // 10000; at 60000 the else branch runs.
            if (!pollingFinished && pollElapsedMillis < pollTimeoutMillis) {
                pollOrderStatus(orderId);
                pollElapsedMillis += POLL_DELAY;
                handler.postDelayed(this, POLL_DELAY);
            }else{
                pollingFinished = false;
                paymentInProgress = true;
                handler.removeCallbacks(this);
                // Only the timeout case tells the user the payment failed; a poll ended by a
                // status result has already shown its own screen.
                if(pollElapsedMillis >= pollTimeoutMillis) {
                    paymentInProgress = false;
                    pollingFinished = true;
                    openSignIn();
                    if(getActivity()!=null)
                        Toast.makeText(getActivity(), R.string.payment_unsuccessful, Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    /**
     * Receives the payment page URL from openPackages.
     */
    public void onPaymentUrl(String url) {
        // Only a non-null URL that is blank counts as a failure here; a null URL still goes on to
        // the web view.
        if(url!=null && url.trim().length() < 1){
            openSignIn();
            paymentInProgress = false;
            Toast.makeText(getActivity(), R.string.payment_unsuccessful, Toast.LENGTH_LONG).show();
        } else {
            // This fragment is passed as the result target, so the page's answer comes back
            // through onActivityResult.
            FragmentNavigator.openWebViewForResult(getActivity(), orderId, url, gateway, this);
        }
    }

    /**
     * The payment page's answer (request 99). A "VERIFIED" status redeems the payment, as the
     * gateway screen does; any other answer, Back from the page included, ends the busy state with
     * the unsuccessful message.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes are left to the superclass.
        if (requestCode != 99) return;
        // A null intent or missing extras is treated like any non-verified answer.
        Bundle bundle = data != null ? data.getExtras() : null;
        if (bundle != null && "VERIFIED".equalsIgnoreCase(bundle.getString(BundleKeys.status))) {
            Toast.makeText(getActivity(), R.string.payment_processing, Toast.LENGTH_LONG).show();
            // For a recurring plan the payer id is sent as null and the recurring flag is true;
            // one-off plans send the payer id from the result.
            boolean isRecurring = "Recurring".equalsIgnoreCase(planType);
            sdk.getContentService().redeemVoucher(bundle.getString(BundleKeys.paymentIdKey), isRecurring ? null : bundle.getString(BundleKeys.payerId), "true", isRecurring, new PaymentCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    openSignIn();
                    paymentInProgress = false;
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        Toast.makeText(getActivity(), R.string.payment_success, Toast.LENGTH_LONG).show();
                        // After a successful redemption, LoadScreenActivity hosts are popped and
                        // finished; other activities stay as they are.
                        if (getActivity() instanceof LoadScreenActivity)
                            ((LoadScreenActivity) getActivity()).popBackStackAndFinish();
                    }
                }

                @Override
                public void onError(Error error) {
                    openSignIn();
                    paymentInProgress = false;
                    if (getActivity() != null && !getActivity().isFinishing())
                        Toast.makeText(getActivity(), R.string.sry_transaction_failed, Toast.LENGTH_LONG).show();
                }
            });
        } else {
            // The progress state and flag are cleared so the user can try again.
            openSignIn();
            paymentInProgress = false;
            Toast.makeText(getActivity(), R.string.payment_unsuccessful, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds the analytics attribute map for a payment event; a null packName or reason, or a
     * blank one, is left out.
     */
    private void trackPayment(String eventType, String packName, String reason, Boolean paymentStatus) {
        try {
            HashMap<String, String> attributes = new HashMap<>();
            if (packName != null && packName.trim().length() > 0)
                attributes.put(AnalyticsManager.packageNameEvent, packName);
            Logger2.debug("TAG", "#ATTRIBUTE_PACKAGE_NAME : "+packName);
            if (reason != null && reason.trim().length() > 0)
                attributes.put(AnalyticsManager.reasonEvent, reason);
            // A null billingPeriod makes the label lookup throw; the catch below then drops the
            // whole event.
            attributes.put(AnalyticsManager.packageDurationEvent, getBillingPeriodLabel(billingPeriod));
            attributes.put(AnalyticsManager.packageTypeEvent, planType);
            attributes.put(AnalyticsManager.paymentTypeEvent, campaign);
            attributes.put(AnalyticsManager.paymentGatewayEvent, gateway);
            // A null status leaves the success/failure attribute out of the event.
            if (paymentStatus != null) {
                attributes.put(AnalyticsManager.paymentStatusEvent, paymentStatus ? AnalyticsManager.successValue : AnalyticsManager.failureValue);
            }
            // The event is sent under the PAYMENTS screen with subscriptionId, which was taken
            // from the navFrom argument.
            AnalyticsManager.getInstance().trackScreenEventWithAttributes(ScreenType.PAYMENTS, null, null, null, eventType, subscriptionId, attributes);
        } catch (NullPointerException ignored) {

        }
    }

}
