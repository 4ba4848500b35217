/*
 * Collects a one-time code for the forgot-password flow and hands it, with the contact, to the SDK
 * service manager's resendOtp, opening the reset-password screen when that call succeeds. onAttach
 * reads the contact and reference id from the arguments that newInstance packs, and onCreate
 * starts a countdown that shows the remaining seconds on the resend button and enables it again
 * when time runs out. Tapping resend disables the button, restarts the countdown and calls
 * unlinkDevice with the reference id; a failed call cancels the countdown and enables the button
 * again. The countdown is also cancelled after a successful submit and in onDestroy.
 */
package com.evberen.ott.fragments.account;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.frndlytv.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.evberen.ott.activity.LoadScreenActivity;
import com.evberen.ott.enums.ScreenType;
import com.evberen.ott.utils.AppUtils;
import com.evberen.ott.utils.BundleKeys;
import com.evberen.ott.utils.FragmentNavigator;
import com.evberen.ottsdk.OttSdk;
import com.evberen.ottsdk.model.Error;
import com.evberen.ottsdk.network.callback.UserService;

public class ForgotOtpFragment extends Fragment {

    private TextInputLayout inputLayout;
    private TextInputEditText otpEditText;
    private Button submitButton, resendButton, backButton;
    View rootView;
    ProgressBar progressBar;
    private String contact;
    private OttSdk sdk;
    /**
     * Stays null only when the fragment has no arguments; getInt yields 0 for a missing key, so
     * with arguments present the null check in resendOtp always passes.
     */
    private Integer referenceId;

    CountDownTimer resendTimer;

    /**
     * Replaced in onCreate by AppUtils.otpResendDelay seconds times 1000, e.g. 30 becomes 30000
     * ms; any value under 1000 means no countdown is started.
     */
    private long resendDelayMillis = 5000;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        getActivity();
        context.getResources();
        sdk = OttSdk.getInstance();
        ScreenType screenType = null;
        if (getArguments() != null) {
            screenType = (ScreenType) getArguments().getSerializable(BundleKeys.screenType);
            contact = getArguments().getString(BundleKeys.inputString);
            // The literal key must match the one newInstance writes with putInt.
            referenceId = getArguments().getInt("referenceID");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resendDelayMillis = AppUtils.otpResendDelay * 1000L;
        // Starting here means the button counts down from the moment the screen first appears;
        // each resend starts it again.
        startResendCountdown();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.forgot_otp_verification, container, false);
        inputLayout = rootView.findViewById(R.id.otpInputLayout);
        otpEditText = rootView.findViewById(R.id.otpEditText);
        submitButton = rootView.findViewById(R.id.submitOTP);
        resendButton = rootView.findViewById(R.id.resendOTP);
        backButton = rootView.findViewById(R.id.backButton);
        progressBar = rootView.findViewById(R.id.progressBar);

        // Caps typing at the configured maximum OTP length, parsed from its string form; submit
        // checks the same bound again.
        otpEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(Integer.valueOf(OttSdk.getInstance().getInitService().getConfigs().getMaxOTPLength()))});
        submitButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        resendButton.setOnClickListener(clickListener);
        return rootView;
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.submitOTP:
                    if (getActivity() != null) ((LoadScreenActivity) getActivity()).hideKeyBoard(rootView);
                    // An empty trimmed value or one longer than the maximum shows an error and
                    // sends no request.
                    if(otpEditText.getText().toString().trim().length() < 1 || otpEditText.getText().toString().trim().length() > Integer.valueOf(OttSdk.getInstance().getInitService().getConfigs().getMaxOTPLength())){
                        inputLayout.setErrorEnabled(true);
                        inputLayout.setError(getResources().getString(R.string.error_valid_otp_password));
                        return;
                    }
                    // The code travels as an int, so typed text such as "0123" is passed on as
                    // 123.
                    int otpCode = Integer.parseInt(otpEditText.getText().toString().trim());
                    progressBar.setVisibility(View.VISIBLE);
                    sdk.getServiceManager().resendOtp(contact, otpCode, true, new UserService.Callback2<String>() {
                        @Override
                        public void onSuccess(String data) {
                            // The request may finish after the fragment is detached, so nothing
                            // touches the views or navigates without an activity.
                            if (getActivity() == null) return;
                            progressBar.setVisibility(View.INVISIBLE);
                            // Stops the countdown so its callbacks no longer change the button
                            // once this screen is left.
                            cancelResendCountdown();
                            FragmentNavigator.showOtpOrResetScreen(getActivity(), ScreenType.RESET_PASSWORD, contact, false, false, otpCode, referenceId);
                        }

                        @Override
                        public void onError(Error error) {
                            if (getActivity() == null) return;
                            progressBar.setVisibility(View.INVISIBLE);
                            Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
                    break;
                case R.id.resendOTP:
                    // Disabled at once so repeated taps send nothing more. The countdown's
                    // onFinish, or a failed resend, enables it again.
                    resendButton.setEnabled(false);
                    if (getActivity() != null && !getActivity().isFinishing() && getActivity().getResources() != null) {
                        resendButton.setTextColor(getActivity().getResources().getColor(R.color.white30));
                    }
                    resendOtp();
                    break;
                case R.id.backButton:
                    getActivity().onBackPressed();
                    break;
            }
        }
    };

    /**
     * With no reference id nothing is sent and no countdown starts.
     */
    private void resendOtp() {
        if (referenceId == null){
            return;
        }

        // The countdown runs while the request is pending, so the button shows the remaining
        // seconds instead of its normal label.
        startResendCountdown();

        progressBar.setVisibility(View.VISIBLE);
        sdk.getServiceManager().unlinkDevice((long) referenceId, new UserService.Callback2<String>() {
            @Override
            public void onSuccess(String data) {
                progressBar.setVisibility(View.GONE);
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), data, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Error error) {
                progressBar.setVisibility(View.GONE);
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
                // After cancel() the timer never calls onFinish, so the label, state and colour are
                // reset here.
                cancelResendCountdown();
                resendButton.setEnabled(true);
                resendButton.setTextColor(getActivity().getResources().getColor(R.color.white));
            }
        });
    }


    /**
     * Ticks once per second and formats the seconds left with a leading zero below ten: 42000 ms
     * shows "Resend (00:42)", 7000 ms shows "Resend (00:07)". onFinish restores the normal label,
     * enables the button and picks its colour.
     */
    private void startResendCountdown() {
        // Under one second no timer is created and resendTimer keeps whatever it held before.
        if (resendDelayMillis < 1000) return;
        resendTimer = new CountDownTimer(resendDelayMillis, 1000) {
            @Override
            public void onTick(long millis) {
                long seconds = millis / 1000;
                if (seconds > 9)
                    resendButton.setText("Resend (00:" + (int) seconds + ")");
                else
                    resendButton.setText("Resend (00:0" + (int) seconds + ")");
            }

            @Override
            public void onFinish() {
                getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                resendButton.setText(getActivity().getResources().getString(R.string.otpResendButton));
                resendButton.setEnabled(true);
                if (getActivity() != null && !getActivity().isFinishing() && getActivity().getResources() != null) {
                    resendButton.setTextColor(getActivity().getResources().getColor(R.color.white));
                } else {
                    resendButton.setTextColor(getActivity().getResources().getColor(R.color.white30));
                }
            }
        };
        resendTimer.start();
    }

    /**
     * Does nothing if no timer was ever created; otherwise stops it and puts the normal label
     * back, since a cancelled timer never reaches onFinish.
     */
    private void cancelResendCountdown() {
        if (resendTimer != null) {
            resendTimer.cancel();
            resendButton.setText(getActivity().getResources().getString(R.string.otpResendButton));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps ticks from reaching the views after the fragment is gone.
        cancelResendCountdown();
    }

    /**
     * The reference id is unboxed by putInt, so a null one throws here. The otp code and
     * from-intro flag are stored, but onAttach reads only the screen type, contact and reference
     * id.
     */
    public static ForgotOtpFragment newInstance(ScreenType screenType, String contact, int otpCode, boolean isNavigatedFromIntro, Integer referenceId) {
        ForgotOtpFragment otpVerificationFragment = new ForgotOtpFragment();
        Bundle b = new Bundle();
        b.putSerializable(BundleKeys.screenType, screenType);
        b.putString(BundleKeys.inputString, contact);
        b.putInt(BundleKeys.otp, otpCode);
        b.putInt("referenceID", referenceId);
        b.putBoolean(BundleKeys.fromIntro, isNavigatedFromIntro);
        otpVerificationFragment.setArguments(b);
        return otpVerificationFragment;
    }

}
