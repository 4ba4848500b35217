/*
 * Collects card payment for a subscription package, either from a saved card picked in a list or
 * from a new-card form, and turns the payment into a success or failure screen. Package, gateway,
 * price and coupon data come in through the fragment arguments, and bindViews then loads
 * pre-purchase info and saved cards to decide which layout shows. Pressing continue validates the
 * form, builds a JSON request and sends it to the SDK as a combined sign-up or as a subscription,
 * upgrade, wallet or card order, depending on session, gateway and purchase type. Most order paths
 * return an order id that startOrderPolling checks through a Handler every 10 seconds until a
 * final status, an error or a 60-second budget stops it. The runnable and the callbacks share the
 * paymentFinished, paymentInProgress, orderId and pollElapsedMs fields. Final outcomes replace the
 * content frame with PaymentSuccessFragment, carrying a success flag and messages, while
 * order-request errors and the timeout show a toast instead.
 */
package com.evberen.ott.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.frndlytv.R;
import com.evberen.ott.MainActivity;
import com.evberen.ott.activity.LoadScreenActivity;
import com.evberen.ott.constants.AnalyticsManager;
import com.evberen.ott.constants.AnalyticsTracker;
import com.evberen.ott.enums.ScreenType;
import com.evberen.ott.utils.AppUtils;
import com.evberen.ott.utils.BundleKeys;
import com.evberen.ott.utils.DateUtils;
import com.evberen.ott.utils.DialogExtraKeys;
import com.evberen.ott.utils.FragmentNavigator;
import com.evberen.ott.utils.Logger2;
import com.evberen.ottsdk.OttSdk;
import com.evberen.ottsdk.enums.Device;
import com.evberen.ottsdk.payment.PaymentService.PaymentCallback;
import com.evberen.ottsdk.network.callback.UserService;
import com.evberen.ottsdk.model.Error;
import com.evberen.ottsdk.model.PackagePreInfo;
import com.evberen.ottsdk.model.SignUPWithPaymentResponse;
import com.evberen.ottsdk.model.User;
import com.evberen.ottsdk.model.payments.CCDetails;
import com.evberen.ottsdk.model.payments.OrderIdResponse;
import com.evberen.ottsdk.model.payments.OrderStatusResponse;
import com.evberen.ottsdk.utils.SdkLogger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment to collect card payment details
 */
public class PaymentDetailsFragment extends SubscriptionStateFragment {

    private static final String TAG = PaymentDetailsFragment.class.getSimpleName();
    /**
     * Flags shared by the poll runnable, the order callbacks and the status callback.
     * paymentFinished tells the runnable to stop rescheduling. paymentInProgress is raised when a
     * request is sent and lowered when an outcome or error arrives.
     */
    public boolean paymentFinished = false, paymentInProgress = false;
    RecyclerView savedCardsRecycler;
    ImageView replaceCardIcon;
    AppCompatEditText nameOnCardEditText, cardNumberEditText, cvvEditText, zipcodeEditText;
    /**
     * Total time budget for status polling; each poll run adds 10 000 ms to pollElapsedMs, so the
     * default allows six status requests before the timeout branch fires.
     */
    private long pollTimeoutMs = 60_000L;
    /**
     * Reset to 0 by startOrderPolling and advanced only inside the poll runnable, so it counts
     * scheduled checks, not wall-clock time.
     */
    private long pollElapsedMs = 0L;
    /**
     * These default to empty strings and are overwritten in onCreateView from the arguments. An
     * argument that is present but holds no value can still leave them null, which is why
     * gatewayName is null-checked before some uses.
     */
    private String packageIds = "", planName = "", billingCycle = "", gatewayName = "", price = "", purchaseType = "", sourceScreen = "";
    private String planType = "", billingFrequency = "";
    private String couponCode = "";
    /**
     * Expiry time read from the arguments; used only when the pre-info request fails, to show an
     * auto-renew date in its place. Zero or less hides that date.
     */
    private Long expiryTimestamp = 0l;
    /**
     * Runs the status poll; the same instance must be used to post and remove statusPollRunnable,
     * or removeCallbacks would not find the pending run.
     */
    final Handler handler = new Handler();
    /**
     * Order id of the payment currently being polled; set by startOrderPolling and also forwarded
     * to the add-new-card screen.
     */
    private String orderId = "";
    private String currencyCode = "";
    private OttSdk sdkClient;
    private Resources resources;
    private TextView headerTitle, freeTrialAvailabilityText, freeTrialDateText, packDescriptionText, packageNameText, packagePriceText, zipcodeText;
    private TextView expiryMonthSupportText, expiryYearSupportText, cardNameErrorText, cardNumberErrorText,
            cardExpiryDateErrorText, cardExpiryYearErrorText, zipcodeErrorText, cardCvvErrorText, taxInfoText;
    private TextView saveCardHeaderTitle;
    private Spinner expiryMonthSpinner, expiryYearSpinner;
    private Button continueButton, addNewCardButton;
    private String selectedExpiryMonth = "", selectedExpiryYear = "";
    private View rootView;
    private Bundle arguments;
    /**
     * Saved cards shown by SavedCardAdapter; filled from loadCardDetails and indexed by
     * selectedCardIndex.
     */
    private List<CCDetails> savedCards = new ArrayList<>();
    /**
     * Position of the highlighted saved card. It starts at 0, so the first card is selected before
     * the user taps anything. It may become -1 when getAdapterPosition reports no position.
     */
    private int selectedCardIndex = 0;
    private SavedCardAdapter savedCardAdapter;
    private LinearLayout paymentLayout, addCardLayout, savedCardLayout, newCardLayout, saveCardRememberLayout;
    private ProgressBar progressBar6;
    /**
     * Self-rescheduling status check. Each run either stops, because the activity is gone, the
     * payment finished or the budget is spent, or it requests the status and posts itself again 10
     * s later. With a 60 000 ms budget, the runs at elapsed 0, 10 000 … 50 000 each poll, and the
     * seventh run sees 60 000 and stops.
     */
    private final Runnable statusPollRunnable = new Runnable() {
        @Override
        public void run() {
            SdkLogger.debug(TAG, "checking order status " + pollElapsedMs);
            // A detached fragment cannot show results, so polling is ended and the flags are
            // settled as finished.
            if (getActivity() == null) {
                paymentFinished = true;
                paymentInProgress = false;
                hideProgress();
                handler.removeCallbacks(this);

            } else if (paymentFinished || pollElapsedMs >= pollTimeoutMs) {

                // Stopping is done by not posting again; removeCallbacks also clears any run that
                // is still queued for this runnable.
                paymentFinished = false;
                paymentInProgress = true;
                handler.removeCallbacks(this);

                // Only the timeout case clears progress and tells the user the payment failed. A
                // finished payment has already been handled by the status callback.
                if (pollElapsedMs >= pollTimeoutMs) {
                    paymentFinished = true;
                    paymentInProgress = false;
                    hideProgress();
                    if (getActivity() != null)
                        Toast.makeText(getActivity(), R.string.payment_unsuccessful, Toast.LENGTH_LONG).show();
                }
            } else {
                // The status request goes out before pollElapsedMs grows, so the last request is
                // the one sent at elapsed 50 000 under the default budget.
                pollOrderStatus(orderId);
                pollElapsedMs += 10_000L;

                // schedule next run after 10 s
                handler.postDelayed(this, 10_000L);
            }
        }
    };
    private String packageLabel;
    /**
     * Shared callback for subscription, upgrade and saved-card orders. It keeps the three messages
     * from the response for a later success screen, then hands the order id to polling.
     */
    PaymentCallback<OrderIdResponse>
            orderCallback = new PaymentCallback<OrderIdResponse>() {
        @Override
        public void onSuccess(OrderIdResponse response) {

            if (response != null) {
                // These messages are shown by PaymentSuccessFragment only if polling later reports
                // status S, so they are stored before polling starts.
                paymentMessage1 = response.getTargetParams().getMsg1();
                paymentMessage2 = response.getTargetParams().getMsg2();
                paymentMessage3 = response.getTargetParams().getMsg3();
                // startOrderPolling ignores a null or empty id, so a response without an order id
                // leaves the progress indicator showing.
                startOrderPolling(response.getOrderId());
            }
        }

        @Override
        public void onError(Error error) {
            // A failed order request never starts polling, so progress is cleared here and the SDK
            // error message is shown as a toast.
            hideProgress();
            paymentInProgress = false;
            Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
        }
    };
    /**
     * Handles the add-card row, the continue button and the privacy policy link. A shared
     * host-activity flag debounces all of them.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The host is assumed to be LoadScreenActivity; its helpClickable flag and handler are
            // shared with the rest of the screen.
            LoadScreenActivity hostActivity = (LoadScreenActivity) getActivity();
            // Clicks are ignored while helpClickable is false.
            if (hostActivity.helpClickable) {
                hostActivity.helpClickable = false;
                // The host's enableHelpRunnable is posted 3000 ms ahead; until helpClickable is
                // set back, every click on these views is dropped.
                hostActivity.handler.postDelayed(hostActivity.enableHelpRunnable, 3000);
                switch (view.getId()) {
                    case R.id.addCardLL:
                        // When the new-card form is already showing, the add-card row acts as
                        // cancel and goes back. Otherwise it opens the add-new-card screen.
                        if (newCardLayout.getVisibility() == View.VISIBLE) {
                            getActivity().onBackPressed();
                        } else {
                            HashMap<String, String> hashMap = new HashMap<>();
                            hashMap.put("msg2", getString(R.string.new_card_text2));
                            hashMap.put("msg1", getString(R.string.update_card_text1));
                            hashMap.put(DialogExtraKeys.dialogButtonLabel2Key, "Yes, Confirm");
                            hashMap.put(DialogExtraKeys.dialogButtonLabel1Key, "Cancel");

                            // The add-new-card screen receives the source screen, the package ids
                            // and the current order id.
                            Bundle bundle=new Bundle();
                            bundle.putString(BundleKeys.SOURCE_SCREEN, BundleKeys.SOURCE_PAYMENT_DETAILS);
                            bundle.putString(BundleKeys.NEW_CARD_PACKAGE_IDS, packageIds);
                            bundle.putString(BundleKeys.NEW_CARD_ORDER_ID, orderId);

                            FragmentNavigator.showScreenFragmentByOrdinal(getActivity(), ScreenType.ADD_NEWCARD,bundle);
                        }
                        break;
                    case R.id.continueButton:
                        // The keyboard is hidden through both host helpers before validation, so
                        // error texts and the progress bar are not covered.
                        if (getActivity() != null) {
                            ((LoadScreenActivity) getActivity()).hideSoftKeyboard();
                            ((LoadScreenActivity) getActivity()).hideKeyBoard(rootView);
                        }
                        // A visible new-card form means a new card is being paid with. Otherwise
                        // the selected saved card is used.
                        if (newCardLayout.getVisibility() == View.VISIBLE) {
                            // All error labels are reset first, so only the first failing check
                            // below shows a message. Each check breaks out of the switch on
                            // failure.
                            cardNameErrorText.setVisibility(View.GONE);
                            cardNumberErrorText.setVisibility(View.GONE);
                            cardExpiryDateErrorText.setVisibility(View.GONE);
                            cardExpiryYearErrorText.setVisibility(View.GONE);
                            cardCvvErrorText.setVisibility(View.GONE);
                            zipcodeErrorText.setVisibility(View.GONE);
                            // initalize card expiry date
                            String cardExpiryDateStr = selectedExpiryMonth + selectedExpiryYear.substring(2, 4);
                            // The name is trimmed, so a name made only of spaces is rejected. The
                            // card number below is not trimmed.
                            if (nameOnCardEditText.getText().toString().trim().length() == 0) {
                                nameOnCardEditText.requestFocus();
                                cardNameErrorText.setVisibility(View.VISIBLE);
                                cardNameErrorText.setText(resources.getString(R.string.error_card_name));
                                break;
                            }
                            if (cardNumberEditText.getText().length() == 0) {
                                cardNumberEditText.requestFocus();
                                cardNumberErrorText.setVisibility(View.VISIBLE);
                                cardNumberErrorText.setText(resources.getString(R.string.error_card_number));
                                break;
                            }
                            // Both spinners start on a placeholder longer than a real value. A
                            // month longer than two characters or a year longer than four
                            // therefore means no real choice was made.
                            if (selectedExpiryMonth.length() > 2) {
                                expiryMonthSpinner.requestFocus();
                                cardExpiryDateErrorText.setVisibility(View.VISIBLE);
                                cardExpiryDateErrorText.setText(resources.getString(R.string.error_card_expiry_month));
                                break;
                            }
                            if (selectedExpiryYear.length() > 4) {
                                expiryYearSpinner.requestFocus();
                                cardExpiryYearErrorText.setVisibility(View.VISIBLE);
                                cardExpiryYearErrorText.setText(resources.getString(R.string.error_card_expiry_Year));
                                break;
                            }

                            // The month plus the last two year digits, such as "07" with a year
                            // ending in "31", gives "0731". The slash inserted at index 2 makes
                            // "07/31" for the MM/yy parser.
                            StringBuilder stringBuilder = new StringBuilder(cardExpiryDateStr);
                            stringBuilder.insert(2, '/');
                            String cardExpiryDateStr2 = stringBuilder.toString();
                            // Non-lenient parsing rejects month values outside 01–12 instead of
                            // rolling them into another year.
                            SimpleDateFormat dateFormat = new SimpleDateFormat("MM/yy");
                            dateFormat.setLenient(false);
                            Date cardExpirydate;
                            try {
                                cardExpirydate = dateFormat.parse(cardExpiryDateStr2);
                            } catch (ParseException e) {
                                e.printStackTrace();
                                cardExpiryDateErrorText.setVisibility(View.VISIBLE);
                                cardExpiryDateErrorText.setText(resources.getString(R.string.error_card_expiry_month));
                                break;
                            }

                            // A parsed MM/yy is the first day of that month. Adding one month
                            // makes the card valid through the end of its expiry month, so a card
                            // expiring this month still passes.
                            Calendar expiryCalendar = Calendar.getInstance();
                            expiryCalendar.setTime(cardExpirydate);
                            expiryCalendar.add(Calendar.MONTH, 1);
                            if (!expiryCalendar.getTime().after(new Date())) {
                                cardExpiryDateErrorText.setVisibility(View.VISIBLE);
                                cardExpiryDateErrorText.setText(resources.getString(R.string.error_card_expiry_month));
                                // invalid
                                break;
                            }
                            // The CVV must be at least three trimmed characters and may not be all
                            // zeros in its three- or four-digit form.
                            if (cvvEditText.getText().toString().trim().length() == 0
                                    || cvvEditText.getText().toString().trim().length() < 3
                                    || cvvEditText.getText().toString().trim().equalsIgnoreCase("000")
                                    || cvvEditText.getText().toString().trim().equalsIgnoreCase("0000")) {
                                cvvEditText.requestFocus();
                                cardCvvErrorText.setVisibility(View.VISIBLE);
                                cardCvvErrorText.setText(resources.getString(R.string.error_card_cvv));
                                break;
                            }

                            // The zip code is required for every gateway except IVERI, whose zip
                            // field is hidden in onCreateView. A null gateway skips the check as
                            // well.
                            if (gatewayName != null && !gatewayName.equalsIgnoreCase(BundleKeys.GATEWAY_IVERI)) {
                                if (zipcodeEditText.getText().length() == 0) {
                                    zipcodeEditText.requestFocus();
                                    zipcodeErrorText.setVisibility(View.VISIBLE);
                                    zipcodeErrorText.setText(resources.getString(R.string.enter_your_zipcode));
                                    break;
                                }
                            }

                            // Earlier checks have already rejected an empty card number or CVV, so
                            // the toast branch is reached only if those checks change.
                            if (cardNumberEditText.getText().length() == 0 || cvvEditText.getText().length() == 0) {
                                Toast.makeText(getActivity(), R.string.input_empty, Toast.LENGTH_LONG).show();
                            } else {
                                // card number and cvv must be numeric
                                Long.parseLong(cardNumberEditText.getText().toString());
                                Integer.parseInt(cvvEditText.getText().toString());
                                // Progress is shown and touch is blocked on the host before any
                                // request, and every request outcome below clears them again.
                                showProgress();
                                paymentInProgress = true;

                                // Request body for every new-card path; the keys are those the SDK
                                // order and sign-up calls read.
                                JSONObject object = new JSONObject();
                                try {
                                    object.put("packages", packageIds);
                                    object.put("gateway", gatewayName);
                                    object.put("cvv", cvvEditText.getText());
                                    object.put("card_number", cardNumberEditText.getText());
                                    object.put("expiration_date", cardExpiryDateStr2);
                                    object.put("currency", currencyCode);
                                    // A coupon is sent only for a logged-in user on a non-upgrade
                                    // purchase.
                                    if (sdkClient.getSessionStore().getUser() != null
                                            && !purchaseType.equalsIgnoreCase(BundleKeys.PURCHASE_TYPE_UPGRADE)) {
                                        object.put("couponCode", couponCode);
                                    }
                                    object.put("line1", "address");
                                    object.put("address", "address");
                                    // The type comes from the number's prefix; numbers shorter
                                    // than 13 characters send an empty type.
                                    object.put("card_type", detectCardType(cardNumberEditText.getText().toString()));
                                    // The full name on the card is sent as both first and last
                                    // name.
                                    object.put("first_name", nameOnCardEditText.getText());
                                    object.put("last_name", nameOnCardEditText.getText());
                                    // IVERI orders are marked for 3-D Secure, which is why their
                                    // wallet response may carry an ACS URL for the redirect below.
                                    if (gatewayName.equalsIgnoreCase(BundleKeys.GATEWAY_IVERI))
                                        object.put("transaction_type", "3dsecure");
                                    // The zip-code gateway receives the value under zip_code; all
                                    // other gateways receive the same field under postal_code.
                                    if (gatewayName.equalsIgnoreCase(BundleKeys.GATEWAY_ZIP_CODE)) {
                                        object.put("zip_code", zipcodeEditText.getText());
                                    } else {
                                        object.put("postal_code", zipcodeEditText.getText());

                                    }
                                    object.put("remember", "true");

                                    // Country, city and state come from the session's location
                                    // info and are added only when present and non-empty.
                                    if (OttSdk.getInstance() != null && OttSdk.getInstance().getSessionStore().getLocationInfo() != null
                                            && OttSdk.getInstance().getSessionStore().getLocationInfo().getCountryCode() != null
                                            && !OttSdk.getInstance().getSessionStore().getLocationInfo().getCountryCode().isEmpty()) {
                                        object.put("country", OttSdk.getInstance().getSessionStore().getLocationInfo().getCountryCode());
                                    }

                                    if (OttSdk.getInstance() != null && OttSdk.getInstance().getSessionStore().getLocationInfo() != null
                                            && OttSdk.getInstance().getSessionStore().getLocationInfo().getCity() != null
                                            && !OttSdk.getInstance().getSessionStore().getLocationInfo().getCity().isEmpty()) {
                                        object.put("city", OttSdk.getInstance().getSessionStore().getLocationInfo().getCity());
                                    }

                                    if (OttSdk.getInstance() != null && OttSdk.getInstance().getSessionStore().getLocationInfo() != null
                                            && OttSdk.getInstance().getSessionStore().getLocationInfo().getRegion() != null
                                            && !OttSdk.getInstance().getSessionStore().getLocationInfo().getRegion().isEmpty()) {
                                        object.put("state", OttSdk.getInstance().getSessionStore().getLocationInfo().getRegion());
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }


                                // With no user in the session and a positive AppUtils.cachedIndex,
                                // account creation and payment go in one request that returns the
                                // result directly, without polling.
                                if (sdkClient.getSessionStore().getUser() == null && AppUtils.cachedIndex > 0) {
                                    OttSdk.getInstance().getServiceManager().signUpWithPayment(AppUtils.cachedIndex, "", object, new UserService.Callback2<SignUPWithPaymentResponse>() {
                                        @Override
                                        public void onSuccess(SignUPWithPaymentResponse result) {
                                            // Progress is cleared before the activity check, so
                                            // touch blocking is released even if the screen is
                                            // closing.
                                            hideProgress();
                                            paymentInProgress = false;
                                            if (getActivity() == null || getActivity().isFinishing())
                                                return;
                                            AnalyticsManager.getInstance().identifyUser(getActivity());
                                            // The login message is optional in the response and
                                            // falls back to an empty string for the sign-up event.
                                            String message = result.getLoginResponse() == null ? "" : result.getLoginResponse().getMessage();
                                            trackSignupEvent(AnalyticsManager.signUpSuccessEvent, true, message, AnalyticsManager.signUpName);
                                            trackPaymentEvent(AnalyticsManager.paymentEvent, packageLabel, "", true);
                                            // The three success messages come straight from the
                                            // sign-up response, not from the stored paymentMessage
                                            // fields.
                                            Bundle bundle = new Bundle();
                                            bundle.putBoolean("IS_PAYMENT_SUCCESS", true);
                                            bundle.putString(BundleKeys.SOURCE_SCREEN, sourceScreen);
                                            bundle.putString("PAYMENT_SUCCESS_MESSAGE1", result.getMessage());
                                            bundle.putString("PAYMENT_SUCCESS_MESSAGE2", result.getSubscriptionMessage());
                                            bundle.putString("PAYMENT_SUCCESS_MESSAGE3", result.getFreeTrailMessage());
                                            Fragment paymentSuccessFragment = new PaymentSuccessFragment();
                                            paymentSuccessFragment.setArguments(bundle);
                                            // Success replaces the form without a back-stack
                                            // entry, so back does not return to the payment form
                                            // after paying.
                                            getActivity().getSupportFragmentManager().beginTransaction()
                                                    .replace(R.id.layout_frame, paymentSuccessFragment, "paymentSuccess")
                                                    .commitAllowingStateLoss();
                                        }

                                        @Override
                                        public void onError(Error error) {
                                            hideProgress();
                                            paymentInProgress = false;
                                            if (getActivity() == null || getActivity().isFinishing())
                                                return;
                                            // On failure the error and its optional detail
                                            // description go to the result screen.
                                            trackPaymentEvent(AnalyticsManager.paymentEvent, packageLabel, error.getMessage(), false);
                                            Bundle bundle = new Bundle();
                                            bundle.putBoolean("IS_PAYMENT_SUCCESS", false);
                                            bundle.putString("PAYMENT_SUCCESS_MESSAGE1", error.getMessage());
                                            bundle.putString("PAYMENT_SUCCESS_MESSAGE2", error.getDetails() != null ? error.getDetails().getDescription() : "");
                                            Fragment paymentSuccessFragment = new PaymentSuccessFragment();
                                            paymentSuccessFragment.setArguments(bundle);
                                            // Failure is added to the back stack, so back returns
                                            // to the form for another try.
                                            getActivity().getSupportFragmentManager().beginTransaction()
                                                    .replace(R.id.layout_frame, paymentSuccessFragment, "paymentSuccess")
                                                    .addToBackStack("paymentSuccess").commitAllowingStateLoss();
                                        }
                                    });

                                } else if (gatewayName.equalsIgnoreCase(BundleKeys.GATEWAY_ZIP_CODE)) {

                                    // With a logged-in user on the zip-code gateway, an upgrade
                                    // goes through createUpiOrder and anything else through
                                    // createSubscriptionOrder. Both use orderCallback and then
                                    // polling.
                                    if (purchaseType.equalsIgnoreCase(BundleKeys.PURCHASE_TYPE_UPGRADE)) {
                                        sdkClient.getContentService().createUpiOrder(object, orderCallback);
                                    } else {

                                        sdkClient.getContentService().createSubscriptionOrder(object, orderCallback);
                                    }
                                } else
                                    sdkClient.getContentService().createWalletOrder(object, new PaymentCallback<OrderIdResponse>() {
                                        @Override
                                        public void onSuccess(OrderIdResponse orderIdResponse) {
                                            // The wallet order is used for gateways other than the
                                            // zip-code one. Only IVERI and DIRECT act on the
                                            // response.
                                            if (orderIdResponse != null) {
                                                // IVERI with a non-empty ACS URL needs a 3-D Secure
                                                // browser step; without one it is polled like
                                                // DIRECT.
                                                if (gatewayName.equalsIgnoreCase(BundleKeys.GATEWAY_IVERI)) {
                                                    if (orderIdResponse.getTargetParams() != null &&
                                                            (orderIdResponse.getTargetParams().getAcsUrl() != null && orderIdResponse.getTargetParams().getAcsUrl().length() > 0)
                                                    ) {
                                                        // Progress is cleared and the host removes the
                                                        // payments screens before the web view opens, since
                                                        // the result comes back through the web view, not
                                                        // through polling.
                                                        hideProgress();
                                                        ((LoadScreenActivity) getActivity()).popPaymentsFragment();
                                                        // Each target parameter is URL-encoded, so
                                                        // characters such as '&' or '=' in the ACS URL or
                                                        // PAReq cannot break the query string.
                                                        String redirectUrl = "https://web.example/iveri-payment.html" +
                                                                "?acs_url=" + encodeQueryValue(orderIdResponse.getTargetParams().getAcsUrl()) +
                                                                "&pareq=" + encodeQueryValue(orderIdResponse.getTargetParams().getPAReq()) +
                                                                "&md=" + encodeQueryValue(orderIdResponse.getTargetParams().getRequestId()) +
                                                                "&term_url=" + encodeQueryValue(orderIdResponse.getTargetParams().getTermUrl());
                                                        Logger2.debug(TAG, "redirection url : " + redirectUrl);

                                                        // This fragment is passed as the result target
                                                        // together with the order id and gateway, so the web
                                                        // view flow can report back.
                                                        FragmentNavigator.openWebViewForResult(getActivity(),
                                                                orderIdResponse.getOrderId(),
                                                                redirectUrl,
                                                                gatewayName,PaymentDetailsFragment.this);
                                                    } else {
                                                        // Without an ACS URL no redirect is needed, and the
                                                        // order is settled by status polling.
                                                        startOrderPolling(orderIdResponse.getOrderId());
                                                    }
                                                } else if (gatewayName.equalsIgnoreCase(BundleKeys.GATEWAY_DIRECT)) {
                                                    startOrderPolling(orderIdResponse.getOrderId());
                                                }
                                            }
                                        }

                                        @Override
                                        public void onError(Error mediaLoadingError) {
                                            // A failed wallet order request ends here with a toast
                                            // and no result screen.
                                            hideProgress();
                                            paymentInProgress = false;
                                            Toast.makeText(getActivity(), mediaLoadingError.getMessage(), Toast.LENGTH_LONG).show();

                                        }
                                    });

                            }
                        } else {
                            // A negative index means no card row is selected; no request is sent.
                            if (selectedCardIndex < 0) {
                                Toast.makeText(getActivity(), "Please select any of the above cards", Toast.LENGTH_LONG).show();
                            } else {
                                // Saved-card payments skip form validation; the card's own gateway
                                // and payment profile id identify it to the SDK.
                                showProgress();
                                paymentInProgress = true;

                                JSONObject object = new JSONObject();
                                try {
                                    object.put("packages", packageIds);
                                    // The gateway comes from the saved card, not from the
                                    // arguments, so a saved card is charged through the gateway it
                                    // was stored with.
                                    object.put("gateway", savedCards.get(selectedCardIndex).getGateway());
                                    object.put("userPaymentId", savedCards.get(selectedCardIndex).getPaymentProfileInfoId().toString());
                                    // Upgrades carry no coupon. Other purchases add the coupon and
                                    // create a subscription order; both return through
                                    // orderCallback.
                                    if (purchaseType.equalsIgnoreCase(BundleKeys.PURCHASE_TYPE_UPGRADE)) {
                                        sdkClient.getContentService().createUpiOrder(object, orderCallback);
                                    } else {
                                        object.put("couponCode", couponCode);
                                        sdkClient.getContentService().createSubscriptionOrder(object, orderCallback);
                                    }
                                } catch (Exception ex) {
                                    // Any failure while building the request, such as a card
                                    // missing its profile id, clears progress and reports an
                                    // unsuccessful payment.
                                    hideProgress();
                                    paymentInProgress = false;
                                    Toast.makeText(getActivity(), R.string.payment_unsuccessful, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                        break;
                    // Opens the privacy policy page in the app's web view screen.
                    case R.id.privacyPolicyTV:
                        FragmentNavigator.openWebViewPage(getActivity(), BundleKeys.PRIVACY_POLICY, null);
                        break;
                }
            }
        }
    };
    /**
     * Base URL for saved-card brand images, read from the SDK configs in onCreateView; the adapter
     * appends the card type and ".png".
     */
    private String cardImageBaseUrl = "";
    /**
     * Success messages from the last order response, shown only when polling reports status S.
     */
    private String paymentMessage1 = "";
    private String paymentMessage2 = "";
    private String paymentMessage3 = "";

    /**
     * Delegates to the base class; this fragment adds no result handling of its own.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Resources and the SDK singleton are cached here because onCreateView and bindViews use both
     * before any other setup.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        getActivity();
        resources = context.getResources();
        sdkClient = OttSdk.getInstance();
    }

    /**
     * Inflates the layout, copies the purchase details out of the arguments, binds the views and
     * starts the loads in bindViews, then adjusts the form for the IVERI gateway.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_payment_details, null);
        arguments = getArguments();
        // sdkClient is used here before bindViews' null check, so it must already be set by
        // onAttach.
        cardImageBaseUrl = sdkClient.getInitService().getConfigs().getSavedCardsImagePath();
        if (arguments != null) {

            // These four keys are read without a presence check, so a missing key leaves the field
            // null rather than empty.
            packageIds = arguments.getString(BundleKeys.PACKAGE_IDS);
            planName = arguments.getString(BundleKeys.PACKAGE_NAME);
            billingCycle = arguments.getString(BundleKeys.BILLING_CYCLE);
            gatewayName = arguments.getString(BundleKeys.GATEWAY);
            if (arguments.containsKey(BundleKeys.PURCHASE_TYPE))
                purchaseType = arguments.getString(BundleKeys.PURCHASE_TYPE);
            if (arguments.containsKey(BundleKeys.EXPIRY_DATE))
                expiryTimestamp = arguments.getLong(BundleKeys.EXPIRY_DATE);
            if (arguments.containsKey(BundleKeys.SOURCE_SCREEN))
                sourceScreen = arguments.getString(BundleKeys.SOURCE_SCREEN);
            if (arguments.containsKey(BundleKeys.CURRENCY_CODE))
                currencyCode = arguments.getString(BundleKeys.CURRENCY_CODE);
            if (arguments.containsKey("OFFER_COUPON_CODE"))
                couponCode = arguments.getString("OFFER_COUPON_CODE");
            // The price arrives as a double and is turned into text with String.valueOf, so 9.99
            // becomes "9.99" and 10 becomes "10.0".
            if (arguments.containsKey(BundleKeys.PACKAGE_PRICE))
                price = String.valueOf(arguments.getDouble(BundleKeys.PACKAGE_PRICE));
            // packageLabel reads the same key as planName and is the package name sent with
            // payment analytics events.
            if (arguments.containsKey(BundleKeys.PACKAGE_NAME))
                packageLabel = arguments.getString(BundleKeys.PACKAGE_NAME);
            if (arguments.containsKey(BundleKeys.PACKAGE_TYPE))
                planType = arguments.getString(BundleKeys.PACKAGE_TYPE);
            if (arguments.containsKey(BundleKeys.BILLING_CYCLE))
                billingFrequency = arguments.getString(BundleKeys.BILLING_CYCLE);

        }
        // Views must be bound before the IVERI adjustments below touch the CVV and zip views.
        bindViews();
        // For IVERI the CVV is capped at three characters and all zip views are hidden, matching
        // the validation that skips the zip code for this gateway.
        if (gatewayName != null && gatewayName.equalsIgnoreCase(BundleKeys.GATEWAY_IVERI)) {
            // setting cvv input length to 3 characters
            if (cvvEditText != null)
                cvvEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
            // removing zip code view
            zipcodeErrorText.setVisibility(View.GONE);
            zipcodeEditText.setVisibility(View.GONE);
            zipcodeText.setVisibility(View.GONE);
            // hiding payment layout bg for devices below Lollipop
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                paymentLayout.setVisibility(View.GONE);
            }

        }
        // Records the card payment screen with the analytics tracker; a null-pointer failure there
        // is swallowed.
        trackScreen(AnalyticsTracker.PAYMENT_CARD_PAYMENT);
        return rootView;
    }

    /**
     * Removing the pending poll stops the runnable from firing against a destroyed fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null)
            handler.removeCallbacks(statusPollRunnable);
    }

    /**
     * Shows the host's support action bar each time the screen returns; the host must be an
     * AppCompatActivity with one.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((AppCompatActivity) getActivity()).getSupportActionBar().show();
    }

    /**
     * Hides the progress bar and releases the host's touch block. Nothing happens before bindViews
     * has set progressBar6, and the touch block is left alone once the activity is gone or
     * finishing.
     */
    public void hideProgress() {
        if (progressBar6 != null) {
            progressBar6.setVisibility(View.GONE);
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            if (getActivity() == null) {
                return;
            }
            ((LoadScreenActivity) getActivity()).setTouchBlocked(false);
        }
    }

    /**
     * Binds every view, fills the package summary, starts the pre-purchase info and saved-card
     * requests, and builds the expiry spinners. The saved-card response decides whether the
     * saved-card list or the new-card form is shown.
     */
    void bindViews() {
        headerTitle = rootView.findViewById(R.id.headerTitle);
        TextView headerDynamicTitle = rootView.findViewById(R.id.headerDynamicTitle);
        paymentLayout = rootView.findViewById(R.id.paymentLayout);
        newCardLayout = rootView.findViewById(R.id.newcard_payment_layout);
        saveCardRememberLayout = rootView.findViewById(R.id.save_card_remember_layout);
        progressBar6 = rootView.findViewById(R.id.progressBar);
        nameOnCardEditText = rootView.findViewById(R.id.nameOnYourCardEditText);
        cardNumberEditText = rootView.findViewById(R.id.cardNumberEditText);
        expiryMonthSpinner = rootView.findViewById(R.id.cardExpiryMonthSpinner);
        cvvEditText = rootView.findViewById(R.id.cvvEditText);
        expiryYearSpinner = rootView.findViewById(R.id.cardExpiryYearSpinner);
        zipcodeEditText = rootView.findViewById(R.id.zipcodeEditText);
        zipcodeText = rootView.findViewById(R.id.zipcodeText);
        TextView packageDetailsHeaderText = rootView.findViewById(R.id.subheaderTitle);
        packageNameText = rootView.findViewById(R.id.packageName);
        packagePriceText = rootView.findViewById(R.id.packagePrice);
        taxInfoText = rootView.findViewById(R.id.tax_info_text);
        // The sales tax text from the SDK configs is shown only when it has non-blank content.
        String salesTaxString = sdkClient.getInitService().getConfigs().getSalesTaxText();
        if (salesTaxString != null && salesTaxString.trim().length() > 0) {
            taxInfoText.setText(salesTaxString);
            taxInfoText.setVisibility(View.VISIBLE);
        } else {
            taxInfoText.setVisibility(View.GONE);
        }
        freeTrialAvailabilityText = rootView.findViewById(R.id.free_trail_availability_text);
        freeTrialDateText = rootView.findViewById(R.id.free_trail_availability_date);
        packDescriptionText = rootView.findViewById(R.id.pack_description);
        TextView privacyPolicyText = rootView.findViewById(R.id.termAndCondition_privacyPolicyText);
        zipcodeErrorText = rootView.findViewById(R.id.zipcodeErrorText);
        expiryMonthSupportText = rootView.findViewById(R.id.cardExpiryMonthSupportText);
        expiryYearSupportText = rootView.findViewById(R.id.cardExpiryYearSupportText);
        cardNameErrorText = rootView.findViewById(R.id.cardnameErrorText);
        cardNumberErrorText = rootView.findViewById(R.id.cardNumberErrorText);
        cardExpiryDateErrorText = rootView.findViewById(R.id.cardExpiryDateErrorText);
        cardExpiryYearErrorText = rootView.findViewById(R.id.cardExpiryYearErrorText);
        CheckBox checkBox = rootView.findViewById(R.id.check_remember);

        saveCardHeaderTitle = rootView.findViewById(R.id.save_card_header_title);
        savedCardsRecycler = rootView.findViewById(R.id.saving_card_recycler);
        // The saved-card list and its layout start hidden and are shown only when loadCardDetails
        // returns cards.
        if (savedCardsRecycler != null) {
            savedCardsRecycler.setVisibility(View.GONE);
        }
        savedCardLayout = rootView.findViewById(R.id.saved_card_layout);
        savedCardLayout.setVisibility(View.GONE);
        cardCvvErrorText = rootView.findViewById(R.id.cardCVVErrorText);
        continueButton = rootView.findViewById(R.id.continueButton);
        addNewCardButton = rootView.findViewById(R.id.addNewCardButton);
        addCardLayout = rootView.findViewById(R.id.addCardLL);
        replaceCardIcon = rootView.findViewById(R.id.ic_replace_card);
        // Both views share clickListener, which tells them apart by view id.
        continueButton.setOnClickListener(clickListener);
        addCardLayout.setOnClickListener(clickListener);

        //set package details
        packageNameText.setText(planName + " Plan");

        // A monthly cycle "M" with price "9.99" shows "$9.99/month". Any other cycle shows the
        // price with "/annual" and no dollar sign.
        if (billingCycle.equalsIgnoreCase("M")) {
            packagePriceText.setText("$" + price + "/month");
        } else {
            packagePriceText.setText(price + "/annual");
        }

        // On first launch the header, saved-card title and add-card button use their first-launch
        // wording.
        if (MainActivity.isFirstLaunch) {
            headerTitle.setText("Enter your payment details");
            saveCardHeaderTitle.setText(getText(R.string.saved_card_header_title));
            addNewCardButton.setText("Pay Now");
        }

        // If onAttach found no SDK instance, one is created here for a mobile device, so the
        // requests below have a client.
        if (sdkClient == null) {
            sdkClient = OttSdk.init(getActivity(),
                    Device.MOBILE);
        }

        if (sdkClient != null) {

            // The pre-info request sends the gateway, package ids and coupon for the purchase
            // being made.
            JSONObject object = new JSONObject();
            try {
                object.put("gateway", gatewayName);
                object.put("packages", packageIds);
                object.put("couponCode", couponCode);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Pre-purchase info decides the note under the plan: the next billing date, a refund
            // amount, or nothing.
            sdkClient.getContentService().loadPackagePreInfo(object, new PaymentCallback<PackagePreInfo>() {

                @Override
                public void onSuccess(PackagePreInfo result) {
                    if (result != null) {
                        // A non-blank next billing date shows as an auto-renew date. Failing that,
                        // a refund amount shows with a dollar sign. With neither, the availability
                        // label is hidden.
                        if (result.getNextBillingDate() != null && result.getNextBillingDate().trim().length() > 0) {
                            freeTrialAvailabilityText.setText(getString(R.string.will_auto_renew));
                            freeTrialDateText.setText(result.getNextBillingDate());
                        } else if (result.getRefundAmount() != null) {
                            freeTrialAvailabilityText.setText(getString(R.string.refund_amount));
                            freeTrialDateText.setText("$" + result.getRefundAmount());
                        } else {
                            freeTrialAvailabilityText.setVisibility(View.GONE);
                        }

                        // The message text is stored on the description view, which stays hidden
                        // in both branches.
                        if (result.getMessage() != null && result.getMessage().trim().length() > 0) {
                            packDescriptionText.setText(result.getMessage());
                            packDescriptionText.setVisibility(View.GONE);
                        } else {
                            packDescriptionText.setVisibility(View.GONE);
                        }
                    }
                }

                // When pre-info fails, the expiry timestamp from the arguments stands in as the
                // auto-renew date, formatted "dd MMMM, yyyy". Without a positive timestamp both
                // date views are hidden.
                @Override
                public void onError(Error mediaLoadingError) {
                    packDescriptionText.setVisibility(View.GONE);
                    if (expiryTimestamp > 0) {
                        freeTrialDateText.setText(DateUtils.format("" + String.valueOf(expiryTimestamp),
                                "dd MMMM, yyyy"));
                        freeTrialAvailabilityText.setText(getString(R.string.will_auto_renew));
                        freeTrialDateText.setVisibility(View.VISIBLE);
                        freeTrialAvailabilityText.setVisibility(View.VISIBLE);
                    } else {
                        freeTrialDateText.setVisibility(View.GONE);
                        freeTrialAvailabilityText.setVisibility(View.GONE);
                    }
                }
            });

            setProgressVisible(true);

            // Saved cards are requested with a fixed gateway name. The progress indicator shown
            // just above is cleared in both callbacks.
            sdkClient.getContentService().loadCardDetails("braintree", new PaymentCallback<List<CCDetails>>() {
                @Override
                public void onSuccess(List<CCDetails> result) {

                    setProgressVisible(false);
                    // No saved cards, or the error below, leaves the new-card form as the only way
                    // to pay, so continue reads "pay now" and the add-card row turns into cancel.
                    if (result == null || result.size() == 0) {
                        newCardLayout.setVisibility(View.VISIBLE);
                        saveCardRememberLayout.setVisibility(View.GONE);
                        headerTitle.setVisibility(View.GONE);
                        continueButton.setText(getResources().getText(R.string.pay_now_txt));
                        addCardLayout.setVisibility(View.VISIBLE);
                        replaceCardIcon.setVisibility(View.GONE);
                        addNewCardButton.setText(getResources().getText(R.string.cancel_txt));
                    } else {
                        //saving card implementation
                        if (savedCards != null) {
                            // The list is cleared before adding, so a repeated load does not
                            // duplicate cards.
                            savedCards.clear();
                        }
                        if (savedCards == null) {
                            savedCards = new ArrayList<>();
                        }
                        // The adapter reads savedCards directly, so the list must be filled before
                        // the adapter is attached.
                        savedCards.addAll(result);

                        newCardLayout.setVisibility(View.GONE);
                        saveCardRememberLayout.setVisibility(View.GONE);
                        addCardLayout.setVisibility(View.VISIBLE);
                        savedCardLayout.setVisibility(View.VISIBLE);
                        savedCardsRecycler.setVisibility(View.VISIBLE);

                        // A vertical list with fixed size; a new adapter is created on each
                        // successful load.
                        savedCardsRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
                        savedCardsRecycler.setHasFixedSize(true);
                        savedCardAdapter = new SavedCardAdapter();
                        savedCardsRecycler.setAdapter(savedCardAdapter);
                    }
                }

                @Override
                public void onError(Error mediaLoadingError) {

                    setProgressVisible(false);

                    newCardLayout.setVisibility(View.VISIBLE);
                    saveCardRememberLayout.setVisibility(View.GONE);
                    headerTitle.setVisibility(View.GONE);
                    addCardLayout.setVisibility(View.VISIBLE);
                    replaceCardIcon.setVisibility(View.GONE);
                    continueButton.setText(getResources().getText(R.string.pay_now_txt));
                    addNewCardButton.setText(getResources().getText(R.string.cancel_txt));
                }
            });
        }

        // Position 0 is the "Expiry Year" placeholder, followed by the current year and the next
        // 100, for 102 entries in all.
        final List<String> years = new ArrayList<>();
        years.add("Expiry Year");
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        for (int i = currentYear; i <= currentYear + 100; i++) {
            years.add(Integer.toString(i));
        }
        // This spinner is the same view as expiryYearSpinner, looked up again for use inside the
        // adapter.
        final Spinner yearSpinner = rootView.findViewById(R.id.cardExpiryYearSpinner);
        ArrayAdapter<String> yearAdapter = new ArrayAdapter<String>(getActivity(),
                R.layout.spinner_item,
                years) {
            // Opening the drop-down hides the keyboard, moves focus to the spinner and shows the
            // year hint label.
            @Override
            public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                if (getActivity() != null)
                    ((LoadScreenActivity) getActivity()).hideKeyBoard(rootView);
                yearSpinner.requestFocus();
                yearSpinner.setFocusable(true);
                yearSpinner.setFocusableInTouchMode(true);
                expiryYearSupportText.setVisibility(View.VISIBLE);
                View view = super.getDropDownView(position, convertView, parent);
                ((TextView) view).setBackgroundColor(Color.parseColor("#0c0c12"));
                return view;
            }
        };
        yearSpinner.setPrompt("Expiry Year");
        yearAdapter.setDropDownViewResource(R.layout.spinner_item);
        yearSpinner.setAdapter(yearAdapter);
        // The chosen item, including the placeholder at position 0, is copied into
        // selectedExpiryYear. Validation in clickListener rejects the placeholder by its length.
        yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                selectedExpiryYear = (String) parent.getItemAtPosition(pos);
                TextView textView = (TextView) view;
                // A real year turns the shown text white. Choosing the placeholder hides the hint
                // label.
                if (pos > 0 && textView != null) {
                    textView.setTextColor(resources.getColor(R.color.white));
                } else {
                    expiryYearSupportText.setVisibility(View.INVISIBLE);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Position 0 is the "Expiry Month" placeholder, followed by the two-digit months "01" to
        // "12", for 13 entries.
        List<String> monthList = new ArrayList<>();
        final Spinner monthSpinner = rootView.findViewById(R.id.cardExpiryMonthSpinner);
        monthList.add("Expiry Month");
        // Months below 10 get a leading zero, so every month has the two digits the MM/yy parser
        // expects.
        for (int i = 1; i <= 12; i++) {
            if (i < 10)
                monthList.add("0" + i);
            else
                monthList.add(String.valueOf(i));
        }

        // Same drop-down behaviour as the year adapter, showing the month hint label.
        ArrayAdapter<String> monthAdapter = new ArrayAdapter<String>(getActivity(),
                R.layout.spinner_item,
                monthList) {
            @Override
            public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                if (getActivity() != null)
                    ((LoadScreenActivity) getActivity()).hideKeyBoard(rootView);
                monthSpinner.requestFocus();
                monthSpinner.setFocusable(true);
                monthSpinner.setFocusableInTouchMode(true);
                expiryMonthSupportText.setVisibility(View.VISIBLE);
                View view = super.getDropDownView(position, convertView, parent);
                ((TextView) view).setBackgroundColor(Color.parseColor("#0c0c12"));
                return view;
            }
        };
        monthSpinner.setPrompt("Expiry Month");
        monthAdapter.setDropDownViewResource(R.layout.spinner_item);
        monthSpinner.setAdapter(monthAdapter);
        // The chosen month, including the placeholder, goes into selectedExpiryMonth; a real month
        // turns the text white and the placeholder hides the hint.
        monthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                selectedExpiryMonth = (String) parent.getItemAtPosition(pos);
                TextView textView = (TextView) view;
                if (pos > 0 && textView != null) {
                    textView.setTextColor(resources.getColor(R.color.white));
                } else {
                    expiryMonthSupportText.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


    }

    /**
     * Shows the progress bar and blocks touch on the host; it needs progressBar6 bound and the
     * fragment attached.
     */
    public void showProgress() {
        if (progressBar6 != null) {
            progressBar6.setVisibility(View.VISIBLE);
            if (getActivity() == null) {
                return;
            }
            ((LoadScreenActivity) getActivity()).setTouchBlocked(true);
        }
    }

    /**
     * URL-encodes a value as UTF-8 for a query string. A null value becomes the text "null". UTF-8
     * is a charset every Java platform must support, so the fallback that returns raw text is not
     * expected to run.
     */
    private static String encodeQueryValue(Object value) {
        String text = String.valueOf(value);
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    /**
     * Numbers shorter than 13 characters give an empty type. Otherwise the first four characters,
     * or the whole number for Discover, are matched against the rules in order, and the first
     * match wins. No match gives an empty string.
     */
    private String detectCardType(String cardNumber) {
        // A null number is treated like a short one and gives an empty type.
        if (cardNumber == null || cardNumber.length() < 13) return "";
        // Most rules test only these four characters, so they see a prefix, never the whole
        // number.
        String firstFour = cardNumber.substring(0, 4);

        // Visa - starts with 4
        Pattern visaPattern = Pattern.compile("^4.*");
        // Any number starting with 4 matches this first rule and returns here, before the later
        // prefix rules are tried.
        if (visaPattern.matcher(firstFour).matches())
            return "visa";

        // Mastercard - starts with 51-55
        Pattern masterPattern = Pattern.compile("^5[1-5].*");
        // Prefixes 51 to 55; for example "5500…" returns here.
        if (masterPattern.matcher(firstFour).matches())
            return "mastercard";

        // American Express - starts with 34 or 37
        Pattern amexPattern = Pattern.compile("^3[47].*");
        // Prefixes 34 and 37.
        if (amexPattern.matcher(firstFour).matches())
            return "amex";

        // Discover - starts with 6011, 622126-622925, 644-649, or 65
        Pattern discoverPattern = Pattern.compile("^(6011|622(12[6-9]|1[3-9][0-9]|[2-8][0-9]{2}|9[0-1][0-9]|92[0-5])|64[4-9]|65).*");
        // This rule runs on the full number because some of its ranges span six digits; for
        // example "622126…" matches the 622 branch through 12[6-9].
        if (discoverPattern.matcher(cardNumber).matches())
            return "discover";

        // Prefix 36.
        Pattern dinersPattern = Pattern.compile("^36.*");
        if (dinersPattern.matcher(firstFour).matches())
            return "diners";

        // Prefixes 300 to 305.
        Pattern dinersPattern2 = Pattern.compile("^30[0-5].*");
        if (dinersPattern2.matcher(firstFour).matches())
            return "diners - darte blanche";


        // JCB - starts with 3528 to 3589
        Pattern jcbPattern = Pattern.compile("^35(2[89]|[3-8][0-9]).*");
        // Prefixes 3528 to 3589; for example "3530" matches 35 followed by 30.
        if (jcbPattern.matcher(firstFour).matches())
            return "jcb";

        // Visa Electron
        Pattern visaElectron = Pattern.compile("^(4026|417500|4508|4844|491(3|7)).*");
        // This rule is matched against the four-character prefix like the earlier ones.
        if (visaElectron.matcher(firstFour).matches())
            return "visa electron";

        // Prefixes that match no rule give an empty type, and that empty value is what the order
        // request carries.
        return "";
    }

    /**
     * Requests one status for the order and acts on the first letter of the result: S shows
     * success, F shows failure, and P keeps polling. Stop cases set paymentFinished and remove the
     * pending runnable, so the poll loop ends.
     */
    private void pollOrderStatus(String orderId) {
        OttSdk.getInstance().getContentService().loadOrderStatus(orderId, new PaymentCallback<OrderStatusResponse>() {
            @Override
            public void onSuccess(OrderStatusResponse response) {

                // A detached fragment cannot show results, so the same stop-and-settle steps as in
                // the runnable run here.
                if (getActivity() == null) {
                    paymentFinished = true;
                    paymentInProgress = false;
                    hideProgress();
                    handler.removeCallbacks(statusPollRunnable);
                    return;
                }

                Bundle bundle = new Bundle();
                // The status is upper-cased, so "s", "f" and "p" are handled the same as their
                // capitals. Any other value does nothing, and polling goes on until the timeout.
                switch (response.getStatus().toUpperCase()) {
                    // Success uses the three messages kept from the order response and replaces
                    // the form without a back-stack entry.
                    case "S":

                        hideProgress();
                        paymentFinished = true;
                        paymentInProgress = false;
                        // Removing the pending run stops further status requests now that the
                        // payment is settled.
                        if (handler != null) handler.removeCallbacks(statusPollRunnable);
                        trackPaymentEvent(AnalyticsManager.paymentEvent, packageLabel, "", true);
                        bundle.putBoolean("IS_PAYMENT_SUCCESS", true);
                        bundle.putString(BundleKeys.SOURCE_SCREEN, sourceScreen);
                        // These are the messages stored by orderCallback. A saved-card order
                        // started from the row's pay button never set them, so there they keep
                        // their earlier values.
                        bundle.putString("PAYMENT_SUCCESS_MESSAGE1", paymentMessage1);
                        bundle.putString("PAYMENT_SUCCESS_MESSAGE2", paymentMessage2);
                        bundle.putString("PAYMENT_SUCCESS_MESSAGE3", paymentMessage3);
                        Fragment paymentSuccessFragment = new PaymentSuccessFragment();
                        paymentSuccessFragment.setArguments(bundle);
                        // The activity is checked again before the transaction because this
                        // callback can arrive after detach.
                        if (getActivity() != null)
                            getActivity().getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.layout_frame, paymentSuccessFragment, "paymentSuccess")
                                    .commitAllowingStateLoss();
                        break;
                    // Failure shows the response message and is added to the back stack, so back
                    // returns to the payment form.
                    case "F":
                        hideProgress();
                        paymentFinished = true;
                        paymentInProgress = false;
                        if (handler != null) handler.removeCallbacks(statusPollRunnable);
                        trackPaymentEvent(AnalyticsManager.paymentEvent, packageLabel, response.getMessage(), false);
                        bundle.putBoolean("IS_PAYMENT_SUCCESS", false);
                        bundle.putString("PAYMENT_SUCCESS_MESSAGE1", response.getMessage());
                        bundle.putString("PAYMENT_SUCCESS_MESSAGE2", "");
                        Fragment paymentSuccessFragment1 = new PaymentSuccessFragment();
                        paymentSuccessFragment1.setArguments(bundle);
                        // Failure transactions are committed allowing state loss, so they still
                        // apply if the activity has saved its state.
                        if (getActivity() != null)
                            getActivity().getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.layout_frame, paymentSuccessFragment1, "paymentSuccess")
                                    .addToBackStack("paymentSuccess")
                                    .commitAllowingStateLoss();
                        break;
                    // Pending leaves the poll running, and the runnable's next check sends another
                    // request. The message is shown briefly each time.
                    case "P":
                        paymentFinished = false;
                        paymentInProgress = true;
                        Toast.makeText(getActivity(), response.getMessage(), Toast.LENGTH_SHORT).show();
                        break;

                }

            }

            @Override
            public void onError(Error mediaLoadingError) {

                // A failed status request ends polling at once and is shown as a failed payment
                // rather than retried.
                hideProgress();
                paymentInProgress = false;
                paymentFinished = true;
                handler.removeCallbacks(statusPollRunnable);

                // The stop steps have already run above; a detached fragment only skips the result
                // screen.
                if (getActivity() == null) {
                    paymentFinished = true;
                    hideProgress();
                    handler.removeCallbacks(statusPollRunnable);
                    return;
                }
                // A failed status request is reported as a failed payment with the error's message
                // and optional detail description.
                trackPaymentEvent(AnalyticsManager.paymentEvent, packageLabel, mediaLoadingError.getMessage(), false);
                Bundle bundle = new Bundle();
                bundle.putBoolean("IS_PAYMENT_SUCCESS", false);
                bundle.putString("PAYMENT_SUCCESS_MESSAGE1", mediaLoadingError.getMessage());
                bundle.putString("PAYMENT_SUCCESS_MESSAGE2", mediaLoadingError.getDetails() != null ? mediaLoadingError.getDetails().getDescription() : "");
                Fragment paymentSuccessFragment = new PaymentSuccessFragment();
                paymentSuccessFragment.setArguments(bundle);
                if (getActivity() != null)
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.layout_frame, paymentSuccessFragment, "paymentSuccess")
                            .addToBackStack("paymentSuccess")
                            .commitAllowingStateLoss();

            }
        });

    }

    /**
     * Maps a billing frequency code to a localized label for analytics. "M", "W", "D" and "Y"
     * match in either case, and "HY" matches as "HY", "hy" or "Hy".
     */
    private String getFrequencyLabel(String frequencyCode) {
        switch (frequencyCode) {
            case "M":
            case "m":
                return getString(R.string.montly);
            case "W":
            case "w":
                return getString(R.string.weekly);
            case "D":
            case "d":
                return getString(R.string.daily);
            case "Y":
            case "y":
                return getString(R.string.yearly);
            case "HY":
            case "hy":
            case "Hy":
                return getString(R.string.halfyearly);
            // Unknown codes, including "hY" and the empty string, are passed through unchanged. A
            // null code makes the switch throw NullPointerException.
            default:
                return frequencyCode;
        }
    }

    /**
     * Sends a screen event; a NullPointerException from the tracker is swallowed, so analytics
     * never interrupts the screen.
     */
    private void trackScreen(String screenName) {
        try {
            AnalyticsTracker.getInstance().trackEvent(screenName);
        } catch (NullPointerException exp) {

        }
    }

    /**
     * Starts a fresh poll cycle for the given order. A null or empty id is ignored, so no polling
     * starts and the progress state is left as it was.
     */
    public void startOrderPolling(String orderId) {
        if (orderId == null || orderId.length() < 1) return;
        // The elapsed counter and finished flag are reset so the budget and stop condition apply
        // to this order only.
        pollElapsedMs = 0L;
        paymentFinished = false;
        this.orderId = orderId;
        // kick off the first check in 1 s, then every 10 s after that
        handler.postDelayed(statusPollRunnable, 1_000L);
    }

    /**
     * Sends a payment event with package, reason, duration, plan type, purchase type, gateway and
     * status attributes. Empty package names and reasons are left out.
     */
    private void trackPaymentEvent(String eventName, String packName, String info, Boolean result) {
        try {
            HashMap<String, String> attribute = new HashMap<>();
            if (packName != null && packName.trim().length() > 0) {
                attribute.put(AnalyticsManager.packageNameEvent, packName);
            }
            Logger2.debug("TAG", "#ATTRIBUTE_PACKAGE_NAME : " + packName);
            if (info != null && info.trim().length() > 0) {
                attribute.put(AnalyticsManager.reasonEvent, info);
            }
            // getFrequencyLabel throws on a null billing frequency, and the NullPointerException
            // catch below then drops the whole event.
            attribute.put(AnalyticsManager.packageDurationEvent, getFrequencyLabel(billingFrequency));
            attribute.put(AnalyticsManager.packageTypeEvent, planType);
            attribute.put(AnalyticsManager.paymentTypeEvent, purchaseType);
            attribute.put(AnalyticsManager.paymentGatewayEvent, gatewayName);

            // Status is added only when a result is given; true maps to the success value and
            // false to the failure value.
            if (result != null) {
                attribute.put(AnalyticsManager.paymentStatusEvent, result ? AnalyticsManager.successValue : AnalyticsManager.failureValue);
            }

            // The event is filed under the payments screen with sourceScreen as its source.
            AnalyticsManager.getInstance().trackScreenEventWithAttributes(ScreenType.PAYMENTS, null, null, null, eventName, sourceScreen, attribute);
        } catch (NullPointerException exp) {
        }
    }

    /**
     * Sends a sign-up event under the sign-up screen type, with the user's email and the reason as
     * attributes. Any exception is swallowed at either level.
     */
    private void trackSignupEvent(String eventName, boolean result, String info, String source) {
        try {

            HashMap<String, String> attribute = new HashMap<>();
            try {
                // The inner try lets the event still be sent with whatever attributes were added
                // if reading the session user fails.
                User user = OttSdk.getInstance().getSessionStore().getUser();
                if (user != null && user.getEmail() != null) {
                    attribute.put(AnalyticsManager.userTypeEvent, user.getEmail());
                }
                // The reason is stored even when empty, unlike in trackPaymentEvent.
                attribute.put(AnalyticsManager.reasonEvent, info);
                Logger2.debug("TAG", "#ATTRIBUTE_REASON : " + info);
            } catch (Exception e) {
            }
            Logger2.debug("SIGNUP_EVENTS", eventName + " " + info + " " + source);
            AnalyticsManager.getInstance().trackScreenEventWithAttributes(ScreenType.SIGNUP, null, null, null, eventName, source, attribute);
        } catch (Exception e) {
        }
    }

    /**
     * Adapter over savedCards that draws each card's masked number, brand image and selection
     * state. Tapping a row changes selectedCardIndex, and each row's pay button orders for the
     * selected card.
     */
    private class SavedCardAdapter extends RecyclerView.Adapter<SavedCardAdapter.CardViewHolder> {

        @Override
        public void onBindViewHolder(@NonNull SavedCardAdapter.CardViewHolder cardViewHolder, int i) {

            // A partial number containing "XXXX" is expanded for display. For example "XXXX1234"
            // becomes "XXXX - XXXX - XXXX - 1234"; other formats are shown as they are.
            String cardNumber = savedCards.get(i).getPartialCreditCard();
            if (cardNumber.contains("XXXX")) {
                cardNumber = cardNumber.replace("XXXX", "XXXX - XXXX - XXXX - ");
            }
            cardViewHolder.savedCardNumberText.setText(cardNumber);
            // The brand image URL is cardImageBaseUrl plus the card type plus ".png". The default
            // image is used while loading and when loading fails.
            Glide.with(cardViewHolder.savedCardItem.getContext())
                    .load(cardImageBaseUrl + savedCards.get(i).getCardType() + ".png")
                    .placeholder(R.drawable.default_img)
                    .error(R.drawable.default_img)
                    .into(cardViewHolder.savedCardImage);
            // The selected card gets the selected background and a checked radio image; every
            // other row gets the unselected pair.
            if (i == selectedCardIndex) {
                cardViewHolder.savedCardItem.setBackground(getResources().getDrawable(R.drawable.saved_card_selector));
                cardViewHolder.radioImage.setImageResource(R.drawable.ic_checked_radio);
            } else {
                cardViewHolder.savedCardItem.setBackground(getResources().getDrawable(R.drawable.saved_card_nonselector));
                cardViewHolder.radioImage.setImageResource(R.drawable.ic_check_img);
            }
        }

        /**
         * A null list counts as zero rows.
         */
        @Override
        public int getItemCount() {
            return savedCards == null ? 0 : savedCards.size();
        }

        /**
         * Inflates a card row; the row is made non-focusable.
         */
        @NonNull
        @Override
        public SavedCardAdapter.CardViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View myView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.saved_card_item, viewGroup, false);
            // Non-focusable rows keep focus from moving into the list.
            myView.setFocusableInTouchMode(false);
            myView.setFocusable(false);
            return new CardViewHolder(myView);
        }

        /**
         * Holds the row views and wires the row tap and the pay button; both read shared fragment
         * state instead of per-row data.
         */
        class CardViewHolder extends RecyclerView.ViewHolder {
            private RelativeLayout savedCardItem;
            private ImageView savedCardImage;
            private ImageView radioImage;
            private TextView savedCardNumberText;
            private Button payButton;

            public CardViewHolder(@NonNull View itemView) {
                super(itemView);

                // Tapping a row only changes the selection; payment happens through continue or
                // the pay button.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getAdapterPosition can return RecyclerView.NO_POSITION, which is -1, and
                        // the continue handler treats that as no selection.
                        selectedCardIndex = getAdapterPosition();
                        // The whole list is redrawn so the old row loses its highlight and the new
                        // one gains it.
                        SavedCardAdapter.this.notifyDataSetChanged();
                    }
                });

                savedCardItem = itemView.findViewById(R.id.saved_card_item);
                savedCardImage = itemView.findViewById(R.id.saved_card_image);
                radioImage = itemView.findViewById(R.id.radio_image);
                savedCardNumberText = itemView.findViewById(R.id.saved_card_number);
                payButton = itemView.findViewById(R.id.pay_button);

                // Pays with the saved card at selectedCardIndex, which is the selected card rather
                // than necessarily the row whose button was pressed.
                payButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        JSONObject object = new JSONObject();
                        try {
                            object.put("packages", packageIds);
                            // The order is keyed by the card's gateway and its payment profile id;
                            // a card missing the id throws and is dropped by the empty catch.
                            object.put("gateway", savedCards.get(selectedCardIndex).getGateway());
                            object.put("userPaymentId", savedCards.get(selectedCardIndex).getPaymentProfileInfoId().toString());
                            // Card orders go through createCardOrder, whose success starts status
                            // polling.
                            sdkClient.getContentService().createCardOrder(object, new PaymentCallback<OrderIdResponse>() {
                                @Override
                                public void onSuccess(OrderIdResponse result) {
                                    if (result != null) {
                                        // Polling then reports the outcome through the status
                                        // callback; no progress was shown for this request.
                                        startOrderPolling(result.getOrderId());
                                    }
                                }

                                @Override
                                public void onError(Error error) {
                                    // Progress is cleared first; the toast is skipped when the
                                    // activity is gone or finishing, or when no error object was
                                    // given.
                                    hideProgress();
                                    if (getActivity() == null || getActivity().isFinishing() || error == null)
                                        return;
                                    Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            });
                        } catch (Exception ex) {

                        }
                    }
                });
            }
        }
    }
}
