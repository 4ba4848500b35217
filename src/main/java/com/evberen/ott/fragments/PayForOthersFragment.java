/*
 * Lets the user pay for a package on behalf of another person's mobile number. It reads the
 * package id, gateway, package name and payer name from the fragment arguments and shows a
 * confirmation message built from the last two. The country code field is filled once the shared
 * countries list is available, either right away or after it loads, and can be changed through a
 * countries dialog. On submit it validates the number, joins it with the country code, and creates
 * an order through the SDK. On success it pops the payments fragment and opens a web view for the
 * order's redirection URL.
 */
package com.evberen.ott.fragments;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.frndlytv.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.evberen.ott.OTTApplication;
import com.evberen.ott.activity.LoadScreenActivity;
import com.evberen.ott.events.DialogCallback;
import com.evberen.ott.events.TitleHost;
import com.evberen.ott.enums.DialogType;
import com.evberen.ott.utils.AppUtils;
import com.evberen.ott.utils.BundleKeys;
import com.evberen.ott.utils.FragmentNavigator;
import com.evberen.ott.utils.InputValidator;
import com.evberen.ottsdk.OttSdk;
import com.evberen.ottsdk.model.Error;
import com.evberen.ottsdk.payment.PaymentService;
import com.evberen.ottsdk.utils.Logger2;
import com.evberen.ottsdk.model.payments.OrderIdResponse;

import java.util.HashMap;

/**
 * Implements DialogCallback to receive the country picked in the countries dialog, and
 * CountriesCallback to learn when the countries list has finished loading.
 */
public class PayForOthersFragment extends SubscriptionStateFragment implements DialogCallback, AppUtils.CountriesCallback {
    private Resources resources;
    private TitleHost host;
    private ViewGroup rootView;
    private ProgressBar progressBar8;
    private TextInputEditText mobileInput, countryCodeInput;
    private TextInputLayout mobileLayout, codeLayout;

    private Bundle arguments;
    /**
     * These empty defaults hold only when there are no arguments; otherwise Bundle.getString
     * returns null for any missing key.
     */
    private String packageId = "", payerName ="", packageName="", gateway="";
    /**
     * countryCode starts null, is first copied from the field in bindViews, then refreshed by
     * openSignIn and onDialogAction so that it matches the visible field.
     */
    private String mobileNumber = "", countryCode;
    private Button submitButton, cancelButton;

    private TextView privacyPolicyView, confirmationText;


    /**
     * One listener is shared by every clickable view, and it dispatches on the view id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.privacyPolicyTV:
                    FragmentNavigator.openWebViewPage(getActivity(), BundleKeys.privacyPolicy, null);
                    break;
                case R.id.cancel_button:
                    getActivity().onBackPressed();
                    break;
                case R.id.submit_button:
                    // The number is read from the field on every submit, so a number rewritten by
                    // an earlier openPackages call is never reused.
                    mobileNumber = mobileInput.getText().toString();
                    // The code layout gets an empty error string so both fields show the error
                    // state, while only the mobile field shows the message.
                    if (mobileNumber.length() == 0) {
                        codeLayout.setErrorEnabled(true);
                        codeLayout.setError("");
                        mobileLayout.setErrorEnabled(true);
                        mobileLayout.setError(resources.getString(R.string.error_invalid_mobile));
                    } else {
                        // A valid number clears the errors on both layouts and shows the progress
                        // bar, which the order callbacks hide again.
                        if (InputValidator.isValidMobile(mobileNumber)) {
                            codeLayout.setError(null);
                            codeLayout.setErrorEnabled(false);
                            mobileLayout.setError(null);
                            mobileLayout.setErrorEnabled(false);
                            progressBar8.setVisibility(View.VISIBLE);
                            openPackages();
                        } else {
                            codeLayout.setErrorEnabled(true);
                            codeLayout.setError("");
                            mobileLayout.setErrorEnabled(true);
                            mobileLayout.setError(resources.getString(R.string.error_invalid_mobile));
                        }
                    }
                    break;
                case R.id.userCountryCodeEditText:
                    // The dialog is opened with an empty parameter map, and the selected index
                    // comes back through onDialogAction(boolean, int).
                    FragmentNavigator.showDialogByType(getActivity(), DialogType.COUNTRIES_DIALOG, new HashMap<>(), PayForOthersFragment.this);
                    break;
            }
        }
    };

    private void openPackages(){
        // The order is placed for the other user's number, sent as "<country code>-<number>"
        mobileNumber = InputValidator.normalizeNumber(mobileNumber);
        // countryCode must already be set by openSignIn or onDialogAction. If the two parts
        // normalize to 91 and 9876543210, the order goes to "91-9876543210". Overwriting
        // mobileNumber is harmless because each submit reads the field again.
        mobileNumber=InputValidator.normalizeNumber(countryCode)+ "-" + mobileNumber;

        // The callbacks can run after the fragment has left its activity, so each one returns
        // early when getActivity() is null.
        OttSdk.getInstance().getContentService().createOrder(mobileNumber,packageId, new PaymentService.PaymentCallback<OrderIdResponse>() {
            @Override
            public void onSuccess(OrderIdResponse orderIdResponse) {
                if (getActivity() == null)
                    return;

                progressBar8.setVisibility(View.INVISIBLE);

                ((LoadScreenActivity)getActivity()).popPaymentsFragment();

                Logger2.error("order ID number", orderIdResponse.getOrderId());
                // The payments fragment is popped first, then the web view opens with the order
                // id, redirection URL and gateway, with this fragment receiving the result.
                FragmentNavigator.openWebViewForResult(getActivity(), orderIdResponse.getOrderId(), orderIdResponse.getTargetParams().getRedirectionUrl(), gateway, PayForOthersFragment.this);
            }

            @Override
            public void onError(Error error) {
                if (getActivity() == null)
                    return;

                progressBar8.setVisibility(View.INVISIBLE);
                // On failure the form stays on screen with its input, so the user can submit
                // again.
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Passes -1 as the index, unlike the dialog path, then mirrors the field's resulting text into
     * countryCode for openPackages.
     */
    private void openSignIn() {
        AppUtils.setupCountryCode(getActivity(), countryCodeInput, -1);
        countryCode = countryCodeInput.getText().toString();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The countries list is static application state. When it is empty it loads asynchronously
        // and onCountriesLoaded runs openSignIn; otherwise the code field is set up at once.
        if (OTTApplication.countries.size() == 0){
            AppUtils.loadCountries(this);
        } else {
            openSignIn();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        getActivity();

        OttSdk.getInstance();

        resources = context.getResources();
        // The hosting activity must implement TitleHost, or this cast throws ClassCastException.
        host = (TitleHost) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.pay_for_others_layout, null);

        bindViews(rootView);

        arguments = getArguments();
        if (arguments != null) {
            packageId = arguments.getString(BundleKeys.purchaseIds);
            gateway = arguments.getString(BundleKeys.gateway);

            packageName = arguments.getString(BundleKeys.purchasedPackages);
            payerName = arguments.getString(BundleKeys.purchaseValue);
        }
        // The format arguments are payerName then packageName; a null value is rendered as the
        // text "null" by String.format.
        final String confirmationMessage = String.format(getResources().getString(R.string.paying_confirmation_text), payerName, packageName );
        confirmationText.setText(confirmationMessage);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is set again on every resume so it is restored when returning to this screen.
        host.setTitle(resources.getString(R.string.payment));
    }
    @Override
    public void onCountriesLoaded() {
        openSignIn();
    }

    @Override
    public void onDialogAction(boolean b, int i, int i1) {


    }

    /**
     * Binds the views and wires the click listener; it must run before any listener fires, because
     * every handler uses these fields.
     */
    private void bindViews(ViewGroup rootView) {
        progressBar8 = (ProgressBar) rootView.findViewById(R.id.progressBar);
        mobileInput = (TextInputEditText) rootView.findViewById(R.id.mobilenumberEditText);
        privacyPolicyView = (TextView) rootView.findViewById(R.id.privacyPolicyTV);
        mobileLayout = (TextInputLayout) rootView.findViewById(R.id.enterMobileLayout);
        codeLayout = (TextInputLayout) rootView.findViewById(R.id.mobileCodeLayout);
        countryCodeInput = (TextInputEditText) rootView.findViewById(R.id.userCountryCodeEditText);
        submitButton = (Button) rootView.findViewById(R.id.submit_button);
        cancelButton = (Button) rootView.findViewById(R.id.cancel_button);
        confirmationText = (TextView) rootView.findViewById(R.id.packConfirmationtext);
        countryCode = countryCodeInput.getText().toString();
        // Hidden with GONE at first; the submit and callback paths then switch between VISIBLE and
        // INVISIBLE.
        progressBar8.setVisibility(View.GONE);

        mobileLayout.setOnClickListener(clickListener);
        privacyPolicyView.setOnClickListener(clickListener);
        submitButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        // Tapping the code field opens the countries dialog. A selection arrives through
        // onDialogAction.
        countryCodeInput.setOnClickListener(clickListener);
    }

    @Override
    public void onDialogAction(boolean b, int i) {

        // i is the index selected in the countries dialog; setupCountryCode fills the field from
        // it, and the field text is read back into countryCode.
        AppUtils.setupCountryCode(getActivity(), countryCodeInput, i);
        countryCode = countryCodeInput.getText().toString();

    }
}
