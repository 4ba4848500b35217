/*
 * Shows the payment-method screen for a chosen plan and follows an order's payment status until it
 * settles. onCreateView reads the plan, package and gateway data from the fragment arguments and
 * fills the header. openSignIn then adds one button per gateway and one row per configured
 * instruction, and a gateway button stores its code in the arguments before opening the card or
 * PayPal screen. Once an order id is known, startStatusPolling drives statusPollRunnable and
 * checkOrderStatus on one shared Handler, coordinated through the pollingStopped and
 * awaitingPayment flags. A success, failure or error result replaces the frame with a
 * PaymentSuccessFragment and sends an analytics event through trackPaymentEvent.
 */
package com.evberen.ott.fragments.payment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.frndlytv.R;
import com.evberen.ott.MainActivity;
import com.evberen.ott.activity.LoadScreenActivity;
import com.evberen.ott.constants.AnalyticsManager;
import com.evberen.ott.enums.ScreenType;
import com.evberen.ott.events.TitleHost;
import com.evberen.ott.fragments.PaymentSuccessFragment;
import com.evberen.ott.fragments.SubscriptionStateFragment;
import com.evberen.ott.utils.BundleKeys;
import com.evberen.ott.utils.DateUtils;
import com.evberen.ott.utils.FragmentNavigator;
import com.evberen.ott.utils.Logger2;
import com.evberen.ottsdk.OttSdk;
import com.evberen.ottsdk.model.Error;
import com.evberen.ottsdk.model.payments.OrderIdResponse;
import com.evberen.ottsdk.model.payments.OrderStatusResponse;
import com.evberen.ottsdk.model.payments.packagefeature.SupportedGateway;
import com.evberen.ottsdk.content.ContentService;
import com.evberen.ottsdk.payment.PaymentService.PaymentCallback;
import com.evberen.ottsdk.utils.SdkLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PaymentGatewayFragment extends SubscriptionStateFragment {

    /**
     * Tag passed to SdkLogger by the poll runnable.
     */
    private String className = PaymentGatewayFragment.class.getCanonicalName();

    private TextView headerTitleView, headerSubtitleView;
    private LinearLayout featuresLayout, gatewayButtonsLayout;

    /**
     * Typed copy of gatewayList; openSignIn and the click handler index it by button id, so its
     * order decides which gateway each button stands for.
     */
    private List<SupportedGateway> gateways = new ArrayList<SupportedGateway>();
    private Bundle arguments;
    /**
     * Raw list filled from the parcelable gateway array in the arguments, then copied element by
     * element, with a cast, into gateways.
     */
    private List gatewayList = new ArrayList();
    String packageName = "";
    /**
     * Free-trial expiry from the arguments; a value above zero shows the cancel-before subtitle,
     * and zero hides it.
     */
    private long nextChargeDate = 0;
    /**
     * Shared by startStatusPolling, statusPollRunnable and the status callbacks; removing its
     * pending posts is how those callbacks end polling.
     */
    final Handler handler = new Handler();

    /**
     * gatewayCode must match the PayPal code for the order-id callback to start polling; it and
     * the plan fields below feed the analytics attributes.
     */
    private String gatewayCode = "";
    private String planCode = "";
    private String planName = "";
    private String amount = "";
    private String billingFrequency = "";

    /**
     * pollingStopped true makes the next poll run end at its stop check, and awaitingPayment true
     * marks an order still pending; each status branch sets both together.
     */
    public boolean pollingStopped = false;
    public boolean awaitingPayment = false;

    /**
     * Polling ends once elapsedMs reaches this limit; each run adds 10000, so the limit allows six
     * status checks.
     */
    private long pollTimeoutMs = 60000;
    private long elapsedMs = 0;
    private String orderId = "";

    /**
     * Copied from the order-id response's target params and handed to the success screen as its
     * three messages.
     */
    private String targetMessage1 = "";
    private String targetMessage2 = "";
    private String targetMessage3 = "";
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        final OttSdk ottSdk = OttSdk.getInstance();
        final Activity activity = getActivity();
        final Resources resources = context.getResources();
        final TitleHost titleHost = (TitleHost) context;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_payment_new_gateways, container, false);
        bindViews(rootView);
        headerTitleView = (TextView)rootView.findViewById(R.id.headerTitle);
        headerSubtitleView = (TextView)rootView.findViewById(R.id.headerSubTitle);
        featuresLayout = (LinearLayout)rootView.findViewById(R.id.features_layout);
        gatewayButtonsLayout = (LinearLayout)rootView.findViewById(R.id.gateway_buttons_layout);
        arguments = getArguments();
        // Clearing first keeps the lists from growing if the view is created again on the same
        // fragment instance.
        if (gatewayList != null) {
            gatewayList.clear();
        }

        if(arguments != null){

            // Each key is read only when present, so a missing key leaves that field at its
            // default, such as "" or 0.
            if(arguments.containsKey(BundleKeys.gateway)) {
                gatewayList.addAll(arguments.getParcelableArrayList(BundleKeys.gateway));
            }
            if(arguments.containsKey(BundleKeys.purchaseIds)) {
                final String id = arguments.getString(BundleKeys.purchaseIds);
            }
            if(arguments.containsKey(BundleKeys.purchasedPackages)){
                packageName = arguments.getString(BundleKeys.purchasedPackages);
            }
            if(arguments.containsKey(BundleKeys.purchaseFreeTrialExpiry)){
                nextChargeDate = arguments.getLong(BundleKeys.purchaseFreeTrialExpiry);
            }
            if(arguments.containsKey(BundleKeys.currency)){
                final String currencyType = arguments.getString(BundleKeys.currency);
            }
            // navFrom fills planCode, paymentType fills planName, purchasePackType fills amount
            // and purchaseDuration fills billingFrequency; these are later sent with the analytics
            // event.
            if(arguments.containsKey(BundleKeys.navFrom)){
                planCode = arguments.getString(BundleKeys.navFrom);
            }
            if(arguments.containsKey(BundleKeys.paymentType)){
                planName = arguments.getString(BundleKeys.paymentType);
            }
            if(arguments.containsKey(BundleKeys.purchasePackType)){
                amount = arguments.getString(BundleKeys.purchasePackType);
            }
            if(arguments.containsKey(BundleKeys.purchaseDuration)){
                billingFrequency = arguments.getString(BundleKeys.purchaseDuration);
            }
            int arraySize = gatewayList.size();
            if(gateways != null){
                gateways.clear();
            }
            for (int i = 0; i < arraySize; i++) {
                gateways.add((SupportedGateway) gatewayList.get(i));
            }
            // The header takes the first gateway's description, so when arguments exist they must
            // carry at least one gateway.
            headerTitleView.setText(gateways.get(0).getDescription());
        }
        if (nextChargeDate > 0) {
            String date = String.format(getResources().getString(R.string.cancel_before_not_be_charged), DateUtils.format(nextChargeDate+"", "M/d"));
            Spannable spannable = new SpannableString(date);
            // "before" has six characters, so the start index lands just past that word, and the
            // end index stops one character short of the first "to"; the text between is coloured
            // white. If "before" starts at index 10, the span starts at 16.
            spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.white)), spannable.toString().indexOf("before")+6, spannable.toString().indexOf("to")-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            headerSubtitleView.setText(spannable);
            headerSubtitleView.setVisibility(View.VISIBLE);
        } else {
            headerSubtitleView.setVisibility(View.GONE);
        }
        // Runs after the layouts are bound above, because it adds its buttons and rows into them.
        openSignIn();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Only acts when progressBar exists: hides it, and, while the activity is present and not
     * finishing, unblocks touch on LoadScreenActivity or leaves fullscreen on MainActivity. Every
     * terminal poll or order path calls it to undo the waiting state.
     */
    public void openPackages() {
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
     * All buttons and instruction rows share one LayoutParams with a 15dp top margin. Each
     * button's id is its index j in gateways, which the click handler relies on.
     */
    public void openSignIn() {
        int arraySize = gateways.size();
        // Linear Layout Parameters for the button

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );


        // for dynamically set margin for button
        lp.topMargin= (int) getResources().getDimension(R.dimen.dimen15dp);


        // Fill the Linear Layout with contents
        for(int j=0; j<arraySize; j++){
            // Button creation
            Button btn = new Button(getActivity());

            // Setting button text
            btn.setText(gateways.get(j).getName());

            // Set Text color
            btn.setAllCaps(false);
            btn.setTextColor(getResources().getColor(R.color.white));
            btn.setBackgroundColor(getResources().getColor(R.color.package_button_bg_color));
            // setting button id
            btn.setId(j);
            // The font is loaded from assets once per button.
            btn.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Nunito-SemiBold.ttf"));

            btn.setCompoundDrawablesWithIntrinsicBounds( null, null,getResources().getDrawable(R.drawable.ic_arrow_right_ll),null );
            btn.setPadding((int) getResources().getDimension(R.dimen.dimen25dp),(int) getResources().getDimension(R.dimen.dimen15dp),(int) getResources().getDimension(R.dimen.dimen20dp),(int) getResources().getDimension(R.dimen.dimen15dp));
            btn.setGravity(Gravity.START);

            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = getArguments();
                    // v.getId() is the index assigned when the button was built, so it selects the
                    // matching gateway. The bundle is the fragment's own arguments object, so the
                    // chosen code stays in it and travels to the next screen.
                    bundle.putString(BundleKeys.selectedGateway, gateways.get(v.getId()).getCode());
                    // Codes are compared without case; braintree opens the card screen, paypal the
                    // PayPal screen, and any other code only stores the selection without
                    // navigating.
                    if (gateways.get(v.getId()).getCode().equalsIgnoreCase(BundleKeys.braintree)) {
                        FragmentNavigator.showScreenFragmentByOrdinal(getActivity(), ScreenType.CARDPAYMENT, bundle);
                    }
                    if (gateways.get(v.getId()).getCode().equalsIgnoreCase(BundleKeys.paypal)) {
                        FragmentNavigator.showScreenFragmentByOrdinal(getActivity(), ScreenType.PAYPAL_PAYMENT, bundle);
                    }
                }
            });

            // Add Button to LinearLayout
            gatewayButtonsLayout.addView(btn,lp);
        }

        // instruction rows
        String imageUrl = OttSdk.getInstance().getInitService().getConfigs().getImageUrlForPaymentInstructions();
        // The configured text is split on commas, so "Pay securely, Cancel anytime" gives two
        // rows, each trimmed in createInstructionView.
        final String[] instructions = OttSdk.getInstance().getInitService().getConfigs().getInstructionsForPayment().split(",");
        int size = instructions.length;
        RequestManager glideRequestManager = Glide.with(getActivity());

        ContentService configManager = OttSdk.getInstance().getConfigManager();
        // Every row pairs the same configured image with one instruction and reuses the shared
        // margins.
        for (int i = 0; i < size; i++) {

            LinearLayout linear = new LinearLayout(getActivity());
            linear.setOrientation(LinearLayout.HORIZONTAL);
            linear.setLayoutParams(lp);
            linear.setGravity(Gravity.CENTER);

            View imageView = createImageView(imageUrl, getActivity(), configManager, glideRequestManager);

            View instructionView = createInstructionView(instructions[i], getActivity());
            linear.addView(imageView);
            linear.addView(instructionView);
            featuresLayout.addView(linear);
        }

    }

    /**
     * Maps a billing period code to a label for analytics: "m" or "M" gives the monthly string and
     * "HY", "hy" or "Hy" the half-yearly one.
     */
    private String getPeriodLabel(String period){
        switch (period){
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
            default:
        }

        // Unmatched codes such as "Q" or "hY" are returned unchanged, and an empty
        // billingFrequency stays "".
        return period;
    }



    /**
     * Asks the SDK for the order's status once; the poll runnable calls this every ten seconds
     * until a callback stops it.
     */
    private void checkOrderStatus(String orderId) {
        final OttSdk ottSdk = OttSdk.getInstance();

        ottSdk.getContentService().loadOrderStatus(orderId, new PaymentCallback<OrderStatusResponse>() {
            @Override
            public void onSuccess(OrderStatusResponse result) {
                // With no activity the result cannot be shown, so polling is stopped and the
                // waiting state undone.
                if(getActivity() == null){
                    pollingStopped = true;
                    openPackages();
                    handler.removeCallbacks(statusPollRunnable);
                    return;
                }
                Bundle paymentSuccessBundle = new Bundle();
                // Status is upper-cased, so "s" matches "S". Statuses other than S, P and F change
                // no flags, and the poll continues until the time limit.
                switch (result.getStatus().toUpperCase()){
                    case "S":
                        awaitingPayment = false;
                        // Setting the flag as well as removing pending posts makes any run that is
                        // still queued end at its stop check.
                        pollingStopped = true;
                        openPackages();
                        if(handler != null){
                            handler.removeCallbacks(statusPollRunnable);
                        }

                        trackPaymentEvent(AnalyticsManager.paymentEvent,packageName,result.getMessage(),true);
                        paymentSuccessBundle.putBoolean("IS_PAYMENT_SUCCESS", true);
                        paymentSuccessBundle.putString(BundleKeys.navFrom, planCode);
                        paymentSuccessBundle.putString("PAYMENT_SUCCESS_MESSAGE1", targetMessage1);
                        paymentSuccessBundle.putString("PAYMENT_SUCCESS_MESSAGE2", targetMessage2);
                        paymentSuccessBundle.putString("PAYMENT_SUCCESS_MESSAGE3", targetMessage3);
                        Fragment paymentSuccessFragment = new PaymentSuccessFragment();
                        paymentSuccessFragment.setArguments(paymentSuccessBundle);
                        // The success screen replaces the frame without a back-stack entry, while
                        // the failure paths below add one so Back pops the result screen.
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.layout_frame, paymentSuccessFragment,"paymentSuccess").commitAllowingStateLoss();
                        break;
                    case "P":
                        // Pending keeps polling and tells the user not to press Back.
                        awaitingPayment = true;
                        pollingStopped = false;
                        Toast.makeText(getActivity(), result.getMessage() + " . " + getActivity().getResources().getString(R.string.donotpressback), Toast.LENGTH_LONG).show();
                        break;
                    case "F":
                        openPackages();
                        awaitingPayment = false;
                        pollingStopped = true;
                        if(handler != null){
                            handler.removeCallbacks(statusPollRunnable);
                        }
                        trackPaymentEvent(AnalyticsManager.paymentEvent,packageName,result.getMessage(),false);
                        paymentSuccessBundle.putBoolean("IS_PAYMENT_SUCCESS", false);
                        paymentSuccessBundle.putString("PAYMENT_SUCCESS_MESSAGE1", result.getMessage());
                        paymentSuccessBundle.putString("PAYMENT_SUCCESS_MESSAGE2", "");
                        Fragment paymentSubFragment = new PaymentSuccessFragment();
                        paymentSubFragment.setArguments(paymentSuccessBundle);
                        // Failure passes the server message as the first message and an empty
                        // second one.
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.layout_frame, paymentSubFragment,"paymentSuccess").addToBackStack("paymentSuccess").commitAllowingStateLoss();
                        break;
                }
            }
            @Override
            public void onError(Error error) {
                // Any lookup error ends polling and shows the failure screen with the error
                // message.
                openPackages();
                awaitingPayment = false;
                pollingStopped = true;
                if (getActivity() == null) {
                    pollingStopped = true;
                    openPackages();
                    handler.removeCallbacks(statusPollRunnable);
                    return;
                }
                trackPaymentEvent(AnalyticsManager.paymentEvent,packageName,error.getMessage(),false);
                Bundle paymentFailBundle = new Bundle();
                paymentFailBundle.putBoolean("IS_PAYMENT_SUCCESS", false);
                paymentFailBundle.putString("PAYMENT_SUCCESS_MESSAGE1",error.getMessage());
                // The second message is the error details' description, or "" when details are
                // absent.
                paymentFailBundle.putString("PAYMENT_SUCCESS_MESSAGE2",error.getDetails() != null ? error.getDetails().getDescription():"");
                Fragment paymentFailFragment = new PaymentSuccessFragment();
                paymentFailFragment.setArguments(paymentFailBundle);
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.layout_frame, paymentFailFragment,"paymentSuccess").addToBackStack("paymentSuccess").commitAllowingStateLoss();
            }
        });
    }

    /**
     * Each run checks status, adds 10000 to elapsedMs and reposts itself after 10 s. Starting at 1
     * s, checks run at 1, 11, 21, 31, 41 and 51 s with elapsedMs 0 to 50000; the run at 61 s sees
     * 60000 and ends with the unsuccessful toast.
     */
    public final Runnable statusPollRunnable = new Runnable() {
        @Override
        public void run() {
            SdkLogger.error(className, "checking order status " + elapsedMs);
            // A detached fragment ends polling at once and restores the screen.
            if (getActivity() == null) {
                pollingStopped = true;
                awaitingPayment = false;
                openPackages();
                handler.removeCallbacks(this);
                return;
            }
            // When the run is stopped by the flag rather than by time, the flags are reset to
            // pollingStopped false and awaitingPayment true before returning, ready for the next
            // startStatusPolling.
            if (pollingStopped || elapsedMs >= pollTimeoutMs) {
                pollingStopped = false;
                awaitingPayment = true;
                handler.removeCallbacks(this);
                // The timeout case overrides that reset, marking polling stopped and no longer
                // awaiting, restoring the screen and showing the unsuccessful toast.
                if (elapsedMs >= pollTimeoutMs) {
                    awaitingPayment = false;
                    pollingStopped = true;
                    openPackages();
                    if(getActivity() != null) {
                        Toast.makeText(getActivity(), R.string.payment_unsuccessful, Toast.LENGTH_LONG).show();
                    }
                }
                return;
            }

                checkOrderStatus(orderId);

            // Time is counted per run rather than measured, so a slow status call does not shorten
            // the limit.
            elapsedMs += 10000;
            handler.postDelayed(this, 10000);
        }
    };

    /**
     * Ignores a null or empty id; otherwise restarts the elapsed count, clears the stop flag,
     * stores the id for the runnable and schedules the first check one second later.
     */
    public void startStatusPolling(String orderId) {
        if (orderId == null || orderId.length() < 1) {
            return;
        }
        elapsedMs = 0;
        pollingStopped = false;
        this.orderId = orderId;
        handler.postDelayed(statusPollRunnable, 1000);
    }

    // Order id callback; the instance is created but not kept.
    {
        // On success with the PayPal gateway code, it copies the three target messages and starts
        // polling with the returned order id; a null result or any other gateway does nothing.
        new PaymentCallback<OrderIdResponse>() {
            @Override
            public void onSuccess(OrderIdResponse result) {
                if (result != null) {
                    if (gatewayCode.equalsIgnoreCase(BundleKeys.paypal)) {
                        targetMessage1 = result.getTargetParams().getMsg1();
                        targetMessage2 = result.getTargetParams().getMsg2();
                        targetMessage3 = result.getTargetParams().getMsg3();
                        startStatusPolling(result.getOrderId());
                    }
                }
            }

            @Override
            public void onError(Error error) {
                // An order-id error undoes the waiting state and, if the fragment is still
                // attached, shows the error message.
                openPackages();
                awaitingPayment = false;
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
            }
        };
    }

    /**
     * Builds a fixed 20dp square icon and loads the configured image into it through Glide, using
     * the content URL the SDK resolves for it.
     */
    private View createImageView(String imageUrl, Activity activity, ContentService configManager, RequestManager glideRequestManager) {
        ImageView imageView = new ImageView(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.dimen20dp), (int) getResources().getDimension(R.dimen.dimen20dp));
        imageView.setLayoutParams(params);
        glideRequestManager.load(configManager.getContentUrl(imageUrl)).into(imageView);
        return imageView;
    }

    /**
     * Weight 1 lets the text take the row width left beside the icon; padding is 30 raw pixels and
     * the size 14 uses the default sp unit.
     */
    private View createInstructionView(String text, Activity activity) {
        TextView textView = new TextView(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,1);
        params.gravity = Gravity.CENTER;
        textView.setLayoutParams(params);
        textView.setTextColor(getResources().getColor(R.color.white));
        textView.setText(text.trim());
        textView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/nunito_regular.ttf"));
        textView.setPadding(30, 0, 0, 0);
        textView.setTextSize(14);
        return textView;
    }

    // Sends the payment analytics event with package, gateway and status attributes.
    private void trackPaymentEvent(String eventName,String pkgName, String paymentRemark,Boolean paymentSuccess) {
        // A NullPointerException while building or sending the event is caught and ignored, so
        // analytics problems do not interrupt the payment screens.
        try {
            HashMap<String, String> attributes = new HashMap<>();

            // Package name and reason are added only when non-blank, whereas the plan attributes
            // below are always added, even when empty.
            if(pkgName != null && pkgName.trim().length() > 0) {
                attributes.put(AnalyticsManager.packageNameEvent, pkgName);
            }
            Logger2.debug("TAG", "#ATTRIBUTE_PACKAGE_NAME : " + pkgName);

            if(paymentRemark != null && paymentRemark.trim().length() > 0) {
                attributes.put(AnalyticsManager.reasonEvent, paymentRemark);
            }
            // The period code is turned into a readable label first, e.g. "y" becomes the yearly
            // string.
            attributes.put(AnalyticsManager.packageDurationEvent, getPeriodLabel(billingFrequency));
            attributes.put(AnalyticsManager.packageTypeEvent, amount);
            attributes.put(AnalyticsManager.paymentTypeEvent, planName);
            attributes.put(AnalyticsManager.paymentGatewayEvent, gatewayCode);

            // A null flag leaves the status attribute out; the callers here always pass true or
            // false.
            if(paymentSuccess != null) {
                attributes.put(AnalyticsManager.paymentStatusEvent, paymentSuccess ? AnalyticsManager.successValue : AnalyticsManager.failureValue);
            }
            // planCode is passed with the event alongside the attribute map.
            AnalyticsManager.getInstance().trackScreenEventWithAttributes(ScreenType.PAYMENTS, null, null, null, eventName, planCode, attributes);
        }catch (NullPointerException e){}

    }


}
