/*
 * Collects an email address before starting a wallet payment. A text watcher flags input that
 * looks like a phone number, and the Continue button checks for empty input, that flag, and
 * InputValidator.isValidEmail in that order. A valid address is stored, then a JSON order with the
 * package ids, gateway and the session user's phone number is sent through the SDK. On success the
 * email is appended to the returned redirection URL, the payments fragment is popped, and a web
 * view opens for the order. The SDK is initialized during attach if no instance exists yet.
 */
package com.evberen.ott.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.frndlytv.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.evberen.ott.activity.LoadScreenActivity;
import com.evberen.ott.events.TitleHost;
import com.evberen.ott.utils.BundleKeys;
import com.evberen.ott.utils.FragmentNavigator;
import com.evberen.ott.utils.InputValidator;
import com.evberen.ottsdk.OttSdk;
import com.evberen.ottsdk.enums.Device;
import com.evberen.ottsdk.model.Error;
import com.evberen.ottsdk.model.User;
import com.evberen.ottsdk.model.payments.OrderIdResponse;
import com.evberen.ottsdk.payment.PaymentService;
import com.evberen.ottsdk.utils.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentEmailFragment extends SubscriptionStateFragment {
    private Resources resources;
    TitleHost host;
    private ProgressBar progressBar9;
    private Activity activity;
    private Button continueButton;

    private Bundle arguments;
    private String packageId = "";
    private String gateway="";
    private OttSdk sdk;
    private String phoneNumber = "";

    private TextInputLayout emailLayout;
    private TextInputEditText emailInput;
    private String email = "";

    /**
     * Written by the text watcher on every change and read by the Continue handler; it stays false
     * until the user has typed.
     */
    private boolean emailInvalid;

    View.OnClickListener continueListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.continueButton:
                    // emailInput.length() is the length of its text, so an empty field is rejected
                    // before any other check.
                    if(emailInput.length() == 0){
                        emailLayout.setErrorEnabled(true);
                        emailLayout.setError(resources.getString(R.string.errorWrongEmailField));
                    } else{
                        if(emailInvalid){
                            emailLayout.setErrorEnabled(true);
                            emailLayout.setError(resources.getString(R.string.errorWrongEmailField));
                        } else{
                            // This local variable shadows the field. The field is assigned only
                            // after validation, so onSuccess appends an address that has already
                            // passed isValidEmail.
                            String email = emailInput.getText().toString();
                            if(InputValidator.isValidEmail(email)){
                                progressBar9.setVisibility(View.VISIBLE);
                                // The keyboard is hidden only while attached, but the order is
                                // placed either way.
                                if (getActivity()!=null)
                                ((LoadScreenActivity)getActivity()).hideSoftKeyboard();
                                PaymentEmailFragment.this.email = email;
                                openPackages();
                            } else {
                                emailLayout.setErrorEnabled(true);
                                emailLayout.setError(resources.getString(R.string.errorWrongEmailField));
                            }
                        }
                    }
                    break;
            }
        }
    };
    private TextWatcher emailWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String text = s.toString();
            // Errors are cleared on every keystroke, so a stale message disappears as soon as the
            // user edits the field.
            emailLayout.setErrorEnabled(false);
            // Input made only of digits, '/' or '+' looks like a phone number, not an email
            if(text.matches("[0-9/+]+")){
                emailInvalid = true;
            } else {
                emailInvalid = false;
                emailLayout.setErrorEnabled(false);
                // The hint is reset on every non-phone-like change.
                emailLayout.setHint(getString(R.string.email_id));
            }
        }
        @Override
        public void afterTextChanged(Editable s) {
        }
    };
    private void openPackages(){
        // Reset on each call so a number from an earlier call is not carried over. It stays ""
        // when there is no SDK instance, no user, or no phone number.
        phoneNumber ="";
        if (OttSdk.getInstance() !=null) {
            User user = OttSdk.getInstance().getSessionStore().getUser();
            if (user != null) {
                if (user.getPhoneNumber() !=null) {

                    phoneNumber = user.getPhoneNumber();
                }
            }

        }
        // The request uses the keys "packages", "gateway" and "phone_number". If a put throws, the
        // exception is printed and the order is still sent with the keys added so far.
        JSONObject paramObject = new JSONObject();
        try {
            paramObject.put("packages",packageId);
            paramObject.put("gateway",gateway);
            paramObject.put("phone_number",phoneNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OttSdk.getInstance().getContentService().createWalletOrder(paramObject, new PaymentService.PaymentCallback<OrderIdResponse>() {
            @Override
            public void onSuccess(OrderIdResponse orderIdResponse) {
                progressBar9.setVisibility(View.INVISIBLE);
                Logger2.error("order ID number", orderIdResponse.getOrderId());

                // Stays "" when the response has no redirection URL, and in that case the web view
                // is opened with an empty string.
                String redirectionUrl = "";

                if (orderIdResponse.getTargetParams().getRedirectionUrl()!= null) {

                    Logger2.error("redirection url : ", orderIdResponse.getTargetParams().getRedirectionUrl());
                    redirectionUrl = orderIdResponse.getTargetParams().getRedirectionUrl();

                    // The validated address is added as an extra query parameter after the
                    // server-supplied URL, so that URL must already contain a query string for the
                    // "&" to fit.
                    if (email != null)
                        redirectionUrl = redirectionUrl+"&Ecom_BillTo_Online_Email ="+ email;
                    else
                        redirectionUrl = redirectionUrl + "&Ecom_BillTo_Online_Email =";

                }
                // The detach check comes after the progress bar and URL work, so only the
                // navigation steps are skipped when the fragment is detached.
                if (getActivity() == null)
                    return;

                ((LoadScreenActivity)getActivity()).popPaymentsFragment();

                FragmentNavigator.openWebViewForResult(getActivity(), orderIdResponse.getOrderId(), redirectionUrl, gateway, PaymentEmailFragment.this);
            }

            @Override
            public void onError(Error error) {
                // The progress bar is hidden before the detach check; the toast is shown only
                // while attached.
                progressBar9.setVisibility(View.INVISIBLE);
                if (getActivity() == null)
                    return;

                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();

        // If no SDK instance exists yet, one is created for the mobile device type, but only when
        // an activity is available.
        sdk = OttSdk.getInstance();
        if (sdk == null) {
            if (activity != null)
                sdk = OttSdk.init(activity, Device.MOBILE);
        }

        resources = context.getResources();
        // The hosting activity must implement TitleHost, or this cast throws ClassCastException.
        host = (TitleHost) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_payment_email, null);

        emailLayout = (TextInputLayout) rootView.findViewById(R.id.userEmailLayout);
        emailInput = (TextInputEditText) rootView.findViewById(R.id.userEmailEdittext);
        progressBar9 = (ProgressBar) rootView.findViewById(R.id.progressBar);
        continueButton = (Button) rootView.findViewById(R.id.continueButton);

        emailInput.addTextChangedListener(emailWatcher);

        continueButton.setOnClickListener(continueListener);

        // Arguments are read after the views are bound; missing keys make packageId or gateway
        // null, and that value goes into the JSON.
        arguments = getArguments();
        if (arguments != null) {
            packageId = arguments.getString(BundleKeys.purchaseIds);
            gateway = arguments.getString(BundleKeys.gateway);
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // On every resume the title is set and the action bar is shown, which requires the host to
        // be an AppCompatActivity that has a support action bar.
        host.setTitle(resources.getString(R.string.payment));
        ((AppCompatActivity)getActivity()).getSupportActionBar().show();
    }

}
