/*
 * Asks for an email address or phone number and requests a forgot-password OTP through the SDK. A
 * text watcher sets isPhoneInput from the characters typed; on send, phone input gets the selected
 * country code prefixed, is normalized and validated, while email input is trimmed and validated.
 * On success the init config's getForgotPasswordViaWebportal value decides the next step: only the
 * exact string "false" opens the OTP screen with the response's reference id, and anything else
 * shows a dialog whose confirmation saves the identifier and opens sign-in. The fragment is also
 * the callback for the countries dialog, whose selection sets countryCode, and it loads the
 * country list through AppUtils first when that list is empty.
 */
package com.evberen.ott.fragments.account;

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
import androidx.fragment.app.Fragment;

import com.frndlytv.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.evberen.ott.OTTApplication;
import com.evberen.ott.activity.LoadScreenActivity;
import com.evberen.ott.enums.DialogType;
import com.evberen.ott.enums.OTPType;
import com.evberen.ott.enums.ScreenType;
import com.evberen.ott.events.DialogCallback;
import com.evberen.ott.events.TitleHost;
import com.evberen.ott.utils.AppUtils;
import com.evberen.ott.utils.BundleKeys;
import com.evberen.ott.utils.DialogExtraKeys;
import com.evberen.ott.utils.FragmentNavigator;
import com.evberen.ott.utils.InputValidator;
import com.evberen.ott.utils.Logger2;
import com.evberen.ott.utils.PreferenceStore;
import com.evberen.ottsdk.OttSdk;
import com.evberen.ottsdk.model.Error;
import com.evberen.ottsdk.model.OTP;
import com.evberen.ottsdk.network.callback.UserService;

import java.util.HashMap;

public class ForgotPasswordFragment extends Fragment implements AppUtils.CountriesCallback, DialogCallback {
    private TextInputEditText emailEditText, countryCodeEditText;
    private TextInputLayout emailInputLayout, countryCodeLayout;
    private Button sendButton, cancelButton;
    private ProgressBar progressBar;
    /**
     * Copied from the country field by loadDefaultCountryCode and by the countries dialog
     * callback, and used as the prefix for phone input.
     */
    private String countryCode;

    /**
     * onAttach casts the context to this type, so the host activity must implement TitleHost or
     * attaching throws ClassCastException.
     */
    TitleHost toolbarHost;

    private Resources resources;
    private Bundle arguments;
    /**
     * Filled from the stored mobile number; hasSavedEmail is true only when InputValidator accepts
     * that value as a mobile number.
     */
    private String savedEmail = null;
    private boolean hasSavedEmail = false;
    /**
     * Written only by the text watcher, so it stays false until text is typed or set in the field.
     */
    private boolean isPhoneInput;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        resources = context.getResources();
        toolbarHost = (TitleHost) context;//Interface Callback for Fragment
        // Kept for onCreateView, which reads getArguments again when this is still null.
        arguments = getArguments();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.forgot_pwd, null);
        //Views initialization
        countryCodeLayout = view.findViewById(R.id.countryCodeLayout);
        emailInputLayout = view.findViewById(R.id.userEmailMobileLayout);
        countryCodeEditText = view.findViewById(R.id.usercountryCodeEditText);
        emailEditText = view.findViewById(R.id.userEmailMobileEdittext);
        progressBar = view.findViewById(R.id.progressBar);
        sendButton = view.findViewById(R.id.sendOTPButton);
        cancelButton = view.findViewById(R.id.cancelButton);

        emailEditText.addTextChangedListener(emailTextWatcher);

        if (arguments == null)
            arguments = getArguments();

        // Setting text here fires the text watcher, so isPhoneInput already matches the prefilled
        // value.
        if (arguments != null && arguments.containsKey("email")) {
            emailEditText.setText(arguments.getString("email"));
        }

        sendButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        countryCodeEditText.setOnClickListener(clickListener);
        countryCodeLayout.setOnClickListener(clickListener);

        // Focusing the country field opens the countries dialog as well, not only a click on it.
        countryCodeEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    FragmentNavigator.showDialogByType(getActivity(), DialogType.COUNTRIES_DIALOG, new HashMap<>(), ForgotPasswordFragment.this);
                }
            }
        });


        // An empty list is loaded asynchronously and onCountriesLoaded fills in the default code
        // later; otherwise the default is applied at once.
        if (OTTApplication.countries.size() == 0) {
            AppUtils.loadCountries(this);
        } else {
            loadDefaultCountryCode();
        }
        // Runs after the "email" argument is applied, so a stored mobile number that validates
        // replaces that prefill.
        savedEmail = PreferenceStore.getInstance(getActivity()).getMobileNumber();
        if (savedEmail != null) {
            hasSavedEmail = InputValidator.isMobileNumber(savedEmail);
        }
        if (savedEmail != null && hasSavedEmail) {
            // Values over 10 characters lose their first two, e.g. "915551234567" is shown as
            // "5551234567".
            if(savedEmail.length() > 10)
                emailEditText.setText(savedEmail.substring(2));
            else
                emailEditText.setText(savedEmail);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applied on every resume; the action bar call requires the host to be an
        // AppCompatActivity with a support action bar.
        toolbarHost.setTitle(resources.getString(R.string.forgt_pwd));
        ((AppCompatActivity) getActivity()).getSupportActionBar().show();
    }

    private void loadDefaultCountryCode() {
        // Passes -1 where the dialog callback passes the chosen position, then copies the
        // resulting field text into countryCode.
        AppUtils.setupCountryCode(getActivity(), countryCodeEditText, -1);
        countryCode = countryCodeEditText.getText().toString();
    }

    @Override
    public void onCountriesLoaded() {
        loadDefaultCountryCode();
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.countryCodeLayout:
                case R.id.usercountryCodeEditText:
                    FragmentNavigator.showDialogByType(getActivity(), DialogType.COUNTRIES_DIALOG, new HashMap(), ForgotPasswordFragment.this);
                    break;
                case R.id.sendOTPButton:
                    // Both layouts are flagged; the country layout gets an empty error so only its
                    // error state shows.
                    if (emailEditText.length() == 0) {
                        emailInputLayout.setErrorEnabled(true);
                        emailInputLayout.setError(resources.getString(R.string.errorWrongEmailField));
                        countryCodeLayout.setErrorEnabled(true);
                        countryCodeLayout.setError("");
                        return;
                    } else {
                        String numberOrEmail;
                        if (isPhoneInput) {
                            // Joins code and number and drops spaces before normalizing, e.g. "+1"
                            // and "555 123 4567" become "+15551234567".
                            numberOrEmail = InputValidator.normalizePhoneNumber((countryCode+emailEditText.getText().toString()).replace(" ", ""));
                            if (!InputValidator.isValidPhoneNumber(numberOrEmail, true)) {
                                countryCodeLayout.setErrorEnabled(true);
                                countryCodeLayout.setError("");
                                emailInputLayout.setErrorEnabled(true);
                                emailInputLayout.setError(resources.getString(R.string.errorWrongEmailField));
                                return;
                            }
                        }else {
                            numberOrEmail = emailEditText.getText().toString().trim();
                            if (!InputValidator.isValidEmail(numberOrEmail)) {
                                emailInputLayout.setErrorEnabled(true);
                                emailInputLayout.setError(resources.getString(R.string.errorWrongEmailField));
                                return;
                            }
                        }


                        progressBar.setVisibility(View.VISIBLE);
                        if (getActivity() != null) {
                            ((LoadScreenActivity) getActivity()).hideSoftKeyboard();
                        }
                        // Phone input keeps only digits, e.g. "+15551234567" becomes
                        // "15551234567"; email is used as is. This value goes to the request, the
                        // OTP screen and the dialog.
                        String finalNumberOrEmail = isPhoneInput ? numberOrEmail.replaceAll("[^0-9]", "") : numberOrEmail;
                        OttSdk.getInstance().getServiceManager().requestOtp(finalNumberOrEmail, OTPType.FORGOT_PWD.getValue(), new UserService.Callback2<OTP>() {
                            @Override
                            public void onSuccess(OTP otp) {

                                if (getActivity() == null) return;
                                progressBar.setVisibility(View.INVISIBLE);

                                // Each link of the config chain is checked for null; only the
                                // exact string "false" leads to the OTP screen, and any other
                                // value, including a missing one, leads to the dialog.
                                if(null != OttSdk.getInstance() && null!= OttSdk.getInstance().getInitService() && null != OttSdk.getInstance().getInitService().getConfigs() && null!= OttSdk.getInstance().getInitService().getConfigs().getForgotPasswordViaWebportal() && "false".equals(OttSdk.getInstance().getInitService().getConfigs().getForgotPasswordViaWebportal())){
                                    Toast.makeText(getActivity(), otp.getMessage(), Toast.LENGTH_LONG).show();
                                    // No code has been typed yet, so 0 is passed; the reference id
                                    // comes from the OTP response.
                                    FragmentNavigator.showOtpOrResetScreen(getActivity(), ScreenType.OTP_VERIFY, finalNumberOrEmail, false, false, 0, otp.getReferenceId());
                                }else{
                                    showForgotPasswordDialog(otp, finalNumberOrEmail);
                                }
                            }

                            @Override
                            public void onError(Error error) {
                                if (getActivity() == null) return;
                                progressBar.setVisibility(View.INVISIBLE);
                                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
                                Logger2.error("Error", "++++" + error.getMessage());
                            }
                        });
                    }
                    break;
                case R.id.cancelButton:
                    getActivity().onBackPressed();
                    break;
            }
        }
    };

    /**
     * Uses the built-in title and message unless the OTP response carries non-blank text for them.
     */
    private void showForgotPasswordDialog(OTP otp, String numberOrEmail) {
        HashMap<String, String> data = new HashMap<>();
        String title = "If the email address you entered is associated with your ACME STREAM account, we have sent you an email containing:\n" +
                "Instructions how to esily reset your password.";
        String otpCodeMessage = "A one-time pin code";

        if (otp != null) {
            if (otp.getMessage() != null && !otp.getMessage().trim().isEmpty()) {
                title = otp.getMessage();
            }
            if (otp.getOtpCodeMessage() != null && !otp.getOtpCodeMessage().trim().isEmpty()) {
                otpCodeMessage = otp.getOtpCodeMessage();
            }
        }
        data.put(DialogExtraKeys.dialogTitleKey, title);
        data.put(DialogExtraKeys.dialogMessageKey, otpCodeMessage);
        // The dialog reports confirmation through onDialogAction. The identifier is saved and
        // sign-in opens.
        FragmentNavigator.showDialogByType(getActivity(), DialogType.FORGOT_PWD_VIA_WEB_DIALOG, data, new DialogCallback() {
            @Override
            public void onDialogAction(boolean isSelected, int selectedCountryPos) {
                // The identifier is stored through saveEmail whether it is an email address or a
                // phone number.
                PreferenceStore.getInstance(getActivity()).saveEmail(numberOrEmail);
                Bundle b = new Bundle();
                b.putString(BundleKeys.navFrom, BundleKeys.fromIntro);
                FragmentNavigator.showScreenFragmentByOrdinal(getActivity(), ScreenType.SIGNIN, b);
            }

            @Override
            public void onDialogAction(boolean isSelected, int selectedCountryPos, int selectedOption) {

            }
        });
    }

    @Override
    public void onDialogAction(boolean isSelected, int selectedCountryPos) {
        AppUtils.setupCountryCode(getActivity(), countryCodeEditText, selectedCountryPos);
        countryCode = countryCodeEditText.getText().toString();
    }

    @Override
    public void onDialogAction(boolean isSelected, int selectedCountryPos, int selectedOption) {

    }

    private TextWatcher emailTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            String text = charSequence.toString();
            // Errors are cleared on every keystroke so a fresh edit starts without the last error.
            emailInputLayout.setErrorEnabled(false);
            countryCodeLayout.setErrorEnabled(false);
            // Only digits and '+' mean phone, e.g. "5551234"; text with lowercase letters and
            // digits, or an empty field, means email. Anything else is marked email only when it
            // contains '@', so "John" keeps the previous value. Every branch hides the country
            // layout and sets the same hint.
            if (text.matches("[0-9+]+")) {
                isPhoneInput = true;
                countryCodeLayout.setVisibility(View.GONE);
                emailInputLayout.setHint(getString(R.string.enter_email));
            } else if (text.matches("[a-z0-9]+") || text.length() == 0) {
                isPhoneInput = false;
                emailInputLayout.setErrorEnabled(false);
                countryCodeLayout.setVisibility(View.GONE);
                emailInputLayout.setHint(getString(R.string.enter_email));
            } else {
                if (text.contains("@")) {
                    isPhoneInput = false;
                }
                countryCodeLayout.setVisibility(View.GONE);
                emailInputLayout.setHint(getString(R.string.enter_email));
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };
}
