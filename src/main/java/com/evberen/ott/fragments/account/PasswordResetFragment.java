/*
 * Runs a password reset screen with a code field and two password fields. A valid, matching
 * password pair goes to verifyOtp together with the identifier and request id from the arguments,
 * and a login with the new password then opens MainActivity. A countdown timer from
 * AppUtils.otpResendDelay runs before the resend link appears; a resend calls unlinkDevice with
 * the reference id and restarts the timer unless resendAllowed is set. When the init configs turn
 * on OTP auto-detect, SMS permissions are checked or requested and OtpReader listens to the
 * configured senders. onAttach must run before onCreateView, because bindViews uses the activity
 * and resources set there.
 */
package com.evberen.ott.fragments.account;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.frndlytv.R;
import com.google.android.material.textfield.TextInputLayout;
import com.evberen.ott.MainActivity;
import com.evberen.ott.constants.AnalyticsTracker;
import com.evberen.ott.enums.ScreenType;
import com.evberen.ott.events.TitleHost;
import com.evberen.ott.otp.listener.OtpListener;
import com.evberen.ott.otp.reader.OtpReader;
import com.evberen.ott.utils.AppUtils;
import com.evberen.ott.utils.BundleKeys;
import com.evberen.ottsdk.OttSdk;
import com.evberen.ottsdk.model.Error;
import com.evberen.ottsdk.model.User;
import com.evberen.ottsdk.network.callback.UserService.Callback2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PasswordResetFragment extends Fragment implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Read from the BundleKeys.otp argument and passed to verifyOtp.
     */
    private int requestId;
    private View rootView;
    private Activity activity;

    private String identifier;
    private Button saveButton;
    private TitleHost titleHost;
    private Resources resources;
    private Typeface typeface;
    private ProgressBar progressBar;
    private TextInputLayout codeLayout, confirmPasswordLayout, newPasswordLayout;
    private EditText codeInput, confirmPasswordInput, newPasswordInput;
    private TextView timerText, resendText, showPasswordToggle;
    private OttSdk sdkClient;
    /**
     * Stays null only when onAttach finds no arguments; getInt returns 0 for a missing key.
     */
    private Integer referenceId;

    CountDownTimer resendTimer;
    boolean timerFinished;
    /**
     * Default of 5000 ms, which onCreateView overwrites with AppUtils.otpResendDelay seconds times
     * 1000.
     */
    private long timerMillis = 5000;
    /**
     * Set to true only when a resend fails with error code -203. While it is true, requestOtp does
     * not restart the timer and startTimer shows the resend link straight away.
     */
    private boolean resendAllowed = false;

    private String []otpSenders;
    /**
     * Hides both the countdown and the resend link, but only if a timer was ever created.
     */
    private void cancelTimer() {
        if (resendTimer != null) {
            resendTimer.cancel();
            resendText.setVisibility(View.GONE);
            timerText.setVisibility(View.GONE);
        }
    }

    private void addWatchers() {
        codeInput.addTextChangedListener(codeWatcher);
        newPasswordInput.addTextChangedListener(newPasswordWatcher);
        confirmPasswordInput.addTextChangedListener(confirmWatcher);
    }

    /**
     * Needs rootView, resources and activity already set. It also starts the first countdown and
     * wires the resend link, so the timer begins as soon as the view is created.
     */
    private void bindViews() {

        codeLayout = rootView.findViewById(R.id.codeLayout);
        codeInput = rootView.findViewById(R.id.codeEditText);

        newPasswordLayout = rootView.findViewById(R.id.newpasswordTextInputLayout);
        newPasswordInput = rootView.findViewById(R.id.newpasswordEditText);
        showPasswordToggle = rootView.findViewById(R.id.show_newPassword);
        confirmPasswordLayout = rootView.findViewById(R.id.confirmPwdTextInputLayout);
        confirmPasswordInput = rootView.findViewById(R.id.confirmPasswordEditText);

        saveButton = rootView.findViewById(R.id.saveChangesPassword);
        timerText = rootView.findViewById(R.id.timer_otp);
        timerText.setText(resources.getString(R.string.otp_timer));
        resendText = rootView.findViewById(R.id.resend_otp);
        typeface=Typeface.createFromAsset(activity.getAssets(), "fonts/nunito_regular.ttf");
        saveButton.setTypeface(typeface);
        progressBar = rootView.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);

        // Error display is switched on up front with an empty message; the watchers reset it to
        // empty while the user types.
        codeLayout.setErrorEnabled(true);
        codeLayout.setError("");

        newPasswordLayout.setErrorEnabled(true);
        newPasswordLayout.setError("");

        confirmPasswordLayout.setErrorEnabled(true);
        confirmPasswordLayout.setError("");

        startTimer();
        setResendListener();

        // The toggle's own text holds its state: "Hide" means the password is visible, so a tap
        // masks it and switches the label to "Show". The Nunito typeface is set again after each
        // input type change, and the cursor is moved back to the end.
        showPasswordToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(showPasswordToggle.getText().toString().equalsIgnoreCase("Hide")){
                    showPasswordToggle.setText("Show");
                    newPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    newPasswordInput.setTypeface(typeface);
                    newPasswordInput.setSelection(newPasswordInput.length());
                } else {
                    showPasswordToggle.setText("Hide");
                    newPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT);
                    newPasswordInput.setTypeface(typeface);
                    newPasswordInput.setSelection(newPasswordInput.length());
                }
            }
        });
        addWatchers();
        // Checks run in order and stop at the first failure: empty, shorter than 4 characters, or
        // containing a space, first for the new password and then for the confirmation. Only after
        // that are the two compared. Example: "abc" fails the length check even if both fields
        // match, while "abcd" and "abcd" go on to verifyOtp.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (newPasswordInput.getText().length() == 0) {
                    newPasswordLayout.setErrorEnabled(true);
                    newPasswordLayout.setError(resources.getString(R.string.error_empty_new_password));
                } else if (newPasswordInput.getText().length() < 4) {
                    newPasswordLayout.setErrorEnabled(true);
                    newPasswordLayout.setError(resources.getString(R.string.errorPasswordField));
                } else if (newPasswordInput.getText().toString().contains(" ")) {
                    newPasswordLayout.setErrorEnabled(true);
                    newPasswordLayout.setError(resources.getString(R.string.errorPassworinvalid));
                } else if (confirmPasswordInput.getText().length() == 0) {
                    confirmPasswordLayout.setErrorEnabled(true);
                    confirmPasswordLayout.setError(resources.getString(R.string.error_empty_confirm_password));
                } else if (confirmPasswordInput.getText().length() < 4) {
                    confirmPasswordLayout.setErrorEnabled(true);
                    confirmPasswordLayout.setError(resources.getString(R.string.errorPasswordField));
                } else if (confirmPasswordInput.getText().toString().contains(" ")) {
                    confirmPasswordLayout.setErrorEnabled(true);
                    confirmPasswordLayout.setError(resources.getString(R.string.errorPassworinvalid));

                } else if (newPasswordInput.getText().toString().equals(confirmPasswordInput.getText().toString())) {
                    progressBar.setVisibility(View.VISIBLE);
                    // On success the timer is stopped and a login with the same identifier and new
                    // password follows. Only a successful login opens MainActivity and finishes
                    // the host activity; a failed login shows its message.
                    sdkClient.getServiceManager().verifyOtp(identifier, requestId, newPasswordInput.getText().toString(), new Callback2<String>() {
                        @Override
                        public void onSuccess(String message1) {
                            cancelTimer();
                            progressBar.setVisibility(View.GONE);
                            sdkClient.getServiceManager().login(identifier, newPasswordInput.getText().toString(), new Callback2<User>() {
                                @Override
                                public void onSuccess(User user) {
                                    if (getActivity() == null)
                                        return;

                                    Intent intent = new Intent(getActivity(), MainActivity.class);
                                    startActivity(intent);
                                    getActivity().finish();
                                }
                                @Override
                                public void onError(Error error) {
                                    if (getActivity() == null || activity == null) {
                                        return;
                                    }
                                    Toast.makeText(activity, error.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                        @Override
                        public void onError(Error error) {
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(activity, error.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
                } else {
                    Toast.makeText(activity, R.string.password_doesnot_match, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /*
        TextWatcher which clears the field's error while typing
    */
    private TextWatcher codeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            codeLayout.setError("");
        }
        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /*
        TextWatcher which shows the toggle for non-empty input and clears the field's error
    */
    private TextWatcher newPasswordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() == 0) {
                showPasswordToggle.setVisibility(View.INVISIBLE);
            } else {
                showPasswordToggle.setVisibility(View.VISIBLE);
            }
            newPasswordLayout.setError("");
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /*
        TextWatcher which clears the field's error while typing
    */
    private TextWatcher confirmWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            confirmPasswordLayout.setError("");
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * The resend link colour is set before the guard. A delay under one second, for example an
     * otpResendDelay of 0, returns without creating a timer. Each one-second tick shows the whole
     * seconds left as 00:ss: 12000 ms left shows "Resend in 00:12", and 7000 ms shows "Resend in
     * 00:07".
     */
    private void startTimer() {
        resendText.setTextColor(getActivity().getResources().getColor(R.color.rm_theme_color));
        if (timerMillis < 1000)
            return;

        timerText.setVisibility(View.VISIBLE);
        if(resendAllowed){
            resendText.setVisibility(View.VISIBLE);
        }else {
            resendText.setVisibility(View.GONE);
        }

        resendTimer = new CountDownTimer(timerMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                long seconds = millisUntilFinished / 1000;

                if (seconds > 9) {
                    timerText.setText("Resend in 00:" + (int) seconds);
                } else {
                    timerText.setText("Resend in 00:0" + (int) seconds);
                }
            }

            @Override
            public void onFinish() {
                timerText.setVisibility(View.GONE);
                timerFinished = true;
                activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                resendText.setVisibility(View.VISIBLE);
                resendText.setEnabled(true);
            }
        }.start();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(OttSdk.getInstance() != null && OttSdk.getInstance().getInitService()!= null
                && OttSdk.getInstance().getInitService().getConfigs() != null){
            if(OttSdk.getInstance().getInitService().getConfigs().getIsOTPAutoDetect().equalsIgnoreCase("true")){
                String OTPSource = OttSdk.getInstance().getInitService().getConfigs().getOtpSource();
                if(OTPSource!=null && OTPSource.length()>0){
                    if(OTPSource.contains(",")){
                        otpSenders = OTPSource.split(",");
                    } else {
                        otpSenders = new String[1];
                        otpSenders[0] = OTPSource;
                    }
                    boolean granted = checkSmsPermissions();
                    if (!granted) {
                        return;
                    }
                    readOtp();
                }
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        // The TitleHost cast requires the host to implement that interface. "referenceID" is a
        // literal key that must match the one newInstance writes.
        super.onAttach(context);
        activity = getActivity();
        resources = context.getResources();
        titleHost = (TitleHost) context;
        sdkClient = OttSdk.getInstance();

        if (getArguments() != null) {
            ScreenType screenType = (ScreenType) getArguments().getSerializable(BundleKeys.screenType);
            identifier = getArguments().getString(BundleKeys.inputString);
            referenceId = getArguments().getInt("referenceID");
            requestId = getArguments().getInt(BundleKeys.otp);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.reset_password, null);

        int maximumAllowed = AppUtils.resendOtpLimit;
        // otpResendDelay is in seconds, so 30 becomes 30000 ms. This must happen before bindViews,
        // because bindViews starts the timer.
        timerMillis = AppUtils.otpResendDelay * 1000L;

        bindViews();
        return rootView;
    }


    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull String[] permissions, @NonNull final int[] grantResults) {
        switch (requestCode) {
            case 6666:
                if ((grantResults.length >= 1) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    // SMS permission granted
                    readOtp();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        titleHost.setTitle(resources.getString(R.string.reset_password));
    }

    @Override
    public void onDestroyView() {
        if (resendTimer != null) {
            resendTimer.cancel();
        }
        OtpReader.stopListening();
        super.onDestroyView();
    }

    /**
     * Uses the senders parsed in onActivityCreated; it is called there or after the permission
     * grant.
     */
    public void readOtp() {
        OtpReader.startListening(new OtpListener() {}, otpSenders);
    }

    /**
     * Returns true only when both RECEIVE_SMS and READ_SMS are granted. Otherwise it requests only
     * the missing ones with code 6666 and returns false. A detached fragment returns false without
     * asking.
     */
    public boolean checkSmsPermissions() {
        if (getActivity() == null)
            return false;
        int receiveSmsPermissionCheck = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECEIVE_SMS);
        int readSmsPermissionCheck = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_SMS);

        List<String> listPermissionsNeeded = new ArrayList<>();
        if (receiveSmsPermissionCheck != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.RECEIVE_SMS);
        }
        if (readSmsPermissionCheck != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_SMS);
        }

        if (!listPermissionsNeeded.isEmpty()) {
            requestPermissions(listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 6666);
            return false;
        }
        return true;
    }

    public void setResendListener() {
        resendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestOtp();
                activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
    }

    /*
        Invoke API to resend the OTP.
        Starts the timer unless a resend is already allowed
    */
    void requestOtp() {
        // Without a reference id, nothing is sent and the timer is not touched.
        if (referenceId == null)
            return;

        if (!resendAllowed) {
            startTimer();
        }
        progressBar.setVisibility(View.VISIBLE);

        trackScreen(AnalyticsTracker.RESEND_OTP_EVENT);

        // The resend goes through unlinkDevice with the reference id as a long. Success clears
        // resendAllowed and shows the server message. Failure logs an analytics event with the
        // message, stops the countdown and shows the resend link again; error code -203 sets
        // resendAllowed so the next tap skips the countdown.
        sdkClient.getServiceManager().unlinkDevice(referenceId.longValue(), new Callback2<String>() {
            @Override
            public void onSuccess(String message) {
                progressBar.setVisibility(View.INVISIBLE);

                if (activity == null)
                    return;
                resendAllowed = false;
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Error error) {
                progressBar.setVisibility(View.INVISIBLE);
                if (activity == null) {
                    return;
                }
                trackEvent(AnalyticsTracker.RESEND_OTP_FAILED_EVENT, error.getMessage());
                Toast.makeText(activity, error.getMessage(), Toast.LENGTH_SHORT).show();
                cancelTimer();
                if(timerText!=null)
                    timerText.setVisibility(View.GONE);
                resendText.setVisibility(View.VISIBLE);
                resendText.setTextColor(resources.getColor(R.color.rm_theme_color));
                if(error.getCode() == -203){
                    resendAllowed = true;
                }
            }
        });
    }

    private void trackScreen(String event) {
        trackEvent(event, null);
    }

    /**
     * referenceId must not be null, because putInt unboxes it and a null would throw a
     * NullPointerException here.
     */
    public static PasswordResetFragment newInstance(ScreenType screenType, String identifier, int requestId, boolean fromLogin, Integer referenceId) {
        PasswordResetFragment passwordResetFragment = new PasswordResetFragment();
        Bundle args = new Bundle();
        args.putSerializable(BundleKeys.screenType, screenType);
        args.putString(BundleKeys.inputString, identifier);
        args.putInt(BundleKeys.otp, requestId);
        args.putInt("referenceID", referenceId);
        args.putBoolean(BundleKeys.fromIntro, fromLogin);
        passwordResetFragment.setArguments(args);
        return passwordResetFragment;
    }

    /**
     * Sends the data as a STATUS attribute when it is non-empty, and a plain event otherwise. A
     * NullPointerException from the tracker is swallowed so tracking never breaks the flow.
     */
    private void trackEvent(final String event, final String data) {
        try {
            if (data != null && data.length() > 0) {
                final HashMap<String, String> params = new HashMap<>();
                params.put(AnalyticsTracker.STATUS, data);
                AnalyticsTracker.getInstance().trackEventWithAttributes(event, params);
            } else {
                AnalyticsTracker.getInstance().trackEvent(event);
            }
        } catch (NullPointerException ignored) {
        }
    }

}
