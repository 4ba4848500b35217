/*
 * Shows the payment details for a bill paid through a mobile-money gateway. onAttach takes the SDK
 * instance, initializing it with the activity when none exists. onCreateView reads the bill id,
 * gateway, purchase name and fallback amount from the arguments, binds the views, starts the bill
 * request and picks the logo and description template for the gateway. A successful response fills
 * the card from the bill. On error, the airtel gateway fills the card from fixed literals, the
 * session user's phone and the fallback amount, while other gateways show the error message.
 */
package com.evberen.ott.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;

import com.frndlytv.R;
import com.evberen.ott.events.RetryListener;
import com.evberen.ott.events.TitleHost;
import com.evberen.ott.utils.BundleKeys;
import com.evberen.ottsdk.OttSdk;
import com.evberen.ottsdk.enums.Device;
import com.evberen.ottsdk.model.Error;
import com.evberen.ottsdk.model.payments.PayBillDetails;
import com.evberen.ottsdk.payment.PaymentService;

/**
 * Displays the Payment details for Airtel/Mpesa
 * Completion of the complete Flow to fetch the current payment status
 */
public class PaymentStatusFragment extends SubscriptionStateFragment {
    private CardView paymentCard;
    private RelativeLayout statusLayout;
    private TextView payBillNumberView;
    private TextView amountView;
    private TextView mobileView;
    private TextView supportNumberView;
    private TextView descriptionView;
    private TextView errorView;
    private AppCompatImageView logoView;
    private Button okButton;

    private ViewGroup rootView;
    private ProgressBar progressBar10;

    private Activity activity;
    private String billId = "";
    private String paymentMethod = "";
    private String purchaseName = "";
    private String fallbackAmount = "";
    private Bundle arguments;
    private OttSdk apiClient;
    private Resources resources;
    private TitleHost titleHost;

    public PaymentStatusFragment() {
        new RetryListener() {
            @Override
            public void onRetry() {
                openPackages();
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        titleHost.setTitle(resources.getString(R.string.payment));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The SDK instance is needed before onCreateView, whose openPackages call issues the bill
        // request through apiClient.
        this.activity = getActivity();
        apiClient = OttSdk.getInstance();
        if (apiClient == null) {
            if (activity != null) {
                apiClient = OttSdk.init(activity, Device.MOBILE);
            }
        }
        resources = context.getResources();
        titleHost = (TitleHost) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without a parent, so the root gets no layout parameters from the container.
        rootView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.fragment_payment_status, null);
        bindViews(rootView);
        arguments = getArguments();
        if (arguments != null) {
            billId = arguments.getString(BundleKeys.purchaseIds);
            paymentMethod = arguments.getString(BundleKeys.gateway);
            // purchaseName and fallbackAmount keep their empty defaults when their keys are
            // absent, so later toLowerCase and setText calls get a string.
            purchaseName = arguments.getString(BundleKeys.purchaseDuration) != null ? arguments.getString(BundleKeys.purchaseDuration) : purchaseName;
            fallbackAmount = arguments.getString(BundleKeys.purchaseValue) != null ? arguments.getString(BundleKeys.purchaseValue) : fallbackAmount;
        }
        Resources resources = getResources();
        bindViews((View) rootView);
        // Must follow bindViews, since the request shows progressBar10 and its callbacks write
        // into the bound views.
        openPackages();

        //template for the payment details
        String template = "";
        if (paymentMethod != null) {
            if (paymentMethod.equalsIgnoreCase(BundleKeys.mpesa)) {
                logoView.setBackgroundDrawable(resources.getDrawable(R.drawable.mpesa));
            } else if (paymentMethod.equalsIgnoreCase(BundleKeys.airtel)) {
                logoView.setBackgroundDrawable(resources.getDrawable(R.drawable.airtel_money));
            }

            // Every gateway other than mpesa, airtel included, uses the airtel title. The
            // lower-cased purchase name is formatted into the chosen string, and a null
            // paymentMethod leaves the description empty.
            if(!paymentMethod.equalsIgnoreCase(BundleKeys.mpesa)){
                template = String.format(resources.getString(R.string.pay_status_title_airtel), purchaseName.toLowerCase());
            }else
                template = String.format(resources.getString(R.string.pay_status_title), purchaseName.toLowerCase());
        }

        descriptionView.setText(template);

        return rootView;
    }

    private void bindViews(ViewGroup rootView) {

        progressBar10 = (ProgressBar) rootView.findViewById(R.id.progressBar);
        paymentCard = (CardView) rootView.findViewById(R.id.payment_card);

        TextView payBillNumberKey = (TextView) rootView.findViewById(R.id.payment_paybillnumber);
        payBillNumberView = (TextView) rootView.findViewById(R.id.payment_paybillnumber_value);

        TextView amountKey = (TextView) rootView.findViewById(R.id.payment_amount);
        amountView = (TextView) rootView.findViewById(R.id.payment_amount_value);

        TextView mobileKey = (TextView) rootView.findViewById(R.id.payment_number);
        mobileView = (TextView) rootView.findViewById(R.id.payment_number_value);

        TextView supportNumberKey = (TextView) rootView.findViewById(R.id.payment_supportnumber);
        supportNumberView = (TextView) rootView.findViewById(R.id.payment_supportnumber_value);
        descriptionView = rootView.findViewById(R.id.payment_description);

        errorView = rootView.findViewById(R.id.payment_error_message);
        logoView = (AppCompatImageView) rootView.findViewById(R.id.payment_logo);
        okButton = rootView.findViewById(R.id.ok_button);
        statusLayout = rootView.findViewById(R.id.layout_paymentstatus);
        // The status block and the spinner start hidden; openPackages shows the spinner and its
        // callbacks reveal the results.
        statusLayout.setVisibility(View.GONE);
        progressBar10.setVisibility(View.GONE);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // OK simply delegates to the host's back handling.
                activity.onBackPressed();
            }
        });
    }


    private void openPackages() {
        progressBar10.setVisibility(View.VISIBLE);

        apiClient.getInstance().getContentService().loadBillDetails(billId, new PaymentService.PaymentCallback<PayBillDetails>() {
            @Override
            public void onSuccess(PayBillDetails data) {
                // A response that arrives after detachment is dropped, so views of a detached
                // fragment are not touched.
                if (getActivity() == null)
                    return;

                progressBar10.setVisibility(View.GONE);
                paymentCard.setVisibility(View.VISIBLE);
                if (data != null) {
                    payBillNumberView.setText(data.getPayBillNum() != null ? data.getPayBillNum() : "");
                    amountView.setText(data.getAmount() != null ? data.getAmount() : "");
                    // A missing leading zero is added to the mobile number, e.g. "5551234" becomes
                    // "05551234"; "05551234" is shown unchanged.
                    mobileView.setText(data.getMobile() != null ? data.getMobile().startsWith("0") ? data.getMobile() : "0" + data.getMobile() : "");
                    supportNumberView.setText(data.getContactNum() != null ? data.getContactNum() : "");
                    // The status rows appear only when the response body is non-null, but the card
                    // is shown either way.
                    statusLayout.setVisibility(View.VISIBLE);
                }
                paymentCard.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(Error error) {
                if (getActivity() == null)
                    return;
                progressBar10.setVisibility(View.GONE);
                // Only the airtel gateway falls back to local values on error; any other gateway
                // hides the card and shows the error message instead.
                if (paymentMethod != null && paymentMethod.equalsIgnoreCase(BundleKeys.airtel)) {
                    payBillNumberView.setText("123456");
                    supportNumberView.setText("0000 000 000");
                    if (OttSdk.getInstance() != null && OttSdk.getInstance().getSessionStore() != null && OttSdk.getInstance().getSessionStore().getUser() != null && OttSdk.getInstance().getSessionStore().getUser().getPhoneNumber() != null) {
                        String number = OttSdk.getInstance().getSessionStore().getUser().getPhoneNumber();
                        // A phone number containing "-" keeps only the part after the first dash,
                        // e.g. "1-2345" becomes "2345"; any later parts are dropped.
                        if (number.contains("-")) {
                            String[] splitValue = number.split("-");
                            if (splitValue != null && splitValue.length > 1)
                                number = splitValue[1];
                        }
                        mobileView.setText(number);
                    }
                    if (fallbackAmount != null)
                        amountView.setText(fallbackAmount);

                    paymentCard.setVisibility(View.VISIBLE);
                    statusLayout.setVisibility(View.VISIBLE);
                } else {
                    paymentCard.setVisibility(View.GONE);
                    errorView.setVisibility(View.VISIBLE);
                    errorView.setText(error.getMessage());
                }
            }
        });
    }
}
