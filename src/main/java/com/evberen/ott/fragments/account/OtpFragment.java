/*
 * Shows a one-time-code screen for the email address or phone number passed in the arguments, asks
 * the server to send a code, and checks the code the user types. onAttach reads the arguments and
 * picks a title, onCreate builds the masked subtitle from them, and onCreateView wires the views
 * and then either requests a code or, for NEW_MOBILE, only starts the resend countdown. verifyOtp
 * picks one of four SDK calls from isMobileInput and flow, and their success callbacks lead to
 * navigateAfterVerify, which routes on the host's extraType and on referrer. The referenceId
 * returned by a code request is what later lets resendOtp run, while the CountDownTimer keeps the
 * resend button disabled.
 */
package com.evberen.ott.fragments.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.frndlytv.R;
import com.google.android.material.textfield.TextInputLayout;
import com.evberen.ott.MainActivity;
import com.evberen.ott.activity.LoadScreenActivity;
import com.evberen.ott.constants.AnalyticsManager;
import com.evberen.ott.constants.AnalyticsTracker;
import com.evberen.ott.enums.DialogType;
import com.evberen.ott.enums.OTPType;
import com.evberen.ott.enums.ScreenType;
import com.evberen.ott.events.DialogCallback;
import com.evberen.ott.events.TitleHost;
import com.evberen.ott.fragments.PaymentsFragment;
import com.evberen.ott.utils.AppUtils;
import com.evberen.ott.utils.BundleKeys;
import com.evberen.ott.utils.FragmentNavigator;
import com.evberen.ott.utils.InputValidator;
import com.evberen.ott.utils.Logger2;
import com.evberen.ott.utils.ScreenTypeParser;
import com.evberen.ottsdk.OttSdk;
import com.evberen.ottsdk.enums.Device;
import com.evberen.ottsdk.model.OTP;
import com.evberen.ottsdk.model.User;
import com.evberen.ottsdk.network.callback.UserService;
import com.evberen.ottsdk.preferences.PreferenceStore;

import java.util.HashMap;

/**
 * Must be given arguments that hold a screen type, as newInstance and newInstanceWithFlow do,
 * because onAttach switches on that value and switching on a null enum throws
 * NullPointerException. The host activity must be a LoadScreenActivity that implements TitleHost,
 * since both casts are unchecked.
 */
public class OtpFragment extends Fragment {
    private static final String TAG = OtpFragment.class.getSimpleName();

    private View rootView;
    private TextView editMobileNumber;

    private String subtitle;
    private String title;
    private String givenInput;
    private EditText otpEditText;
    /**
     * Read from the arguments in onAttach; requestOtp may overwrite it with VERIFY_MOBILE for
     * phone input before the code request is sent.
     */
    public OTPType otpType;
    /**
     * Set from the server reply to a code request; while it is null, resendOtp returns without
     * doing anything.
     */
    public Integer referenceId;
    /**
     * Holds the value stored under the referenceId argument key. "login" routes to the login
     * calls, any other non-blank text is parsed as a number in verifyOtp, and null or blank keeps
     * the default paths.
     */
    public String flow = null;
    private Button resendButton, verifyButton;
    private TextView timerText;
    /**
     * Length of the countdown before resend is allowed. onCreate replaces this default with
     * AppUtils.otpResendDelay seconds, and startResendTimer skips the countdown entirely for
     * values under one second.
     */
    private long resendDelayMillis = 5 * 1000;
    /**
     * Set when a resend fails with error code -203 and cleared by a successful resend. While it is
     * set, a resend click neither starts the countdown nor greys the button.
     */
    private boolean resendRestricted = false;
    CountDownTimer countDownTimer;
    private ProgressBar progressBar;
    private TextInputLayout otpInputLayout;
    private TextView headerTitle, headerNote;
    private Activity activity;
    OttSdk sdk;
    /**
     * True when InputValidator accepts givenInput as a phone number; it decides both the subtitle
     * wording and which verify call is made.
     */
    private boolean isMobileInput;
    private Resources resources;
    private TitleHost host;
    /**
     * Where the screen was opened from. navigateAfterVerify and handleBackPress call
     * equalsIgnoreCase on it, so the navFrom argument must not be null by then.
     */
    private String referrer = "";
    /**
     * Prepended to each success or failure event name built by the three-argument logEvent.
     */
    private String eventPrefix = "";
    private String pageName =  "";
    /**
     * Passed on to the packages screen that opens after a successful check in the details flow.
     */
    private boolean showBackOnFinish = false;
    /**
     * The item being bought; after a check in the packages flow its packageMasterId is matched
     * against the user's packages.
     */
    private PaymentsFragment.PurchaseItem purchaseItem;

    /**
     * Must run after onAttach and onCreate, because it reads activity, resources and subtitle. It
     * must also run before the timer or request code, which use timerText, resendButton and
     * progressBar.
     */
    private void initViews() {
        headerTitle = rootView.findViewById(R.id.headerTitle);
        headerNote = rootView.findViewById(R.id.headerNote);
        progressBar = rootView.findViewById(R.id.progressBar);
        otpInputLayout = rootView.findViewById(R.id.otpTextInputLayout);
        editMobileNumber = rootView.findViewById(R.id.editMobileNumber);

        progressBar.setVisibility(View.INVISIBLE);
        headerNote.setText(subtitle);
        editMobileNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentNavigator.showScreenFragment(getActivity(), null, ScreenType.UPDATE_MOBILE);
            }
        });
        timerText = (TextView) rootView. findViewById(R.id.timer_otp);
        timerText.setText(resources.getString(R.string.otp_timer));
        timerText.setVisibility(View.VISIBLE);
        otpEditText =(EditText) rootView. findViewById(R.id.otpEditText);
        resendButton =rootView. findViewById(R.id.resend_otp);
        verifyButton =rootView. findViewById(R.id.verifyButton);
        Typeface fontRegular = Typeface.createFromAsset(activity.getAssets(), "fonts/nunito_bold.ttf");
        verifyButton.setTypeface(fontRegular);
        resendButton.setTypeface(fontRegular);

        headerTitle.setTypeface(fontRegular);
        // With the error slot enabled, the empty message reserves the space that a later error
        // will use.
        otpInputLayout.setErrorEnabled(true);
        otpInputLayout.setError("");
        // Caps typed input at the maximum code length from the SDK config; verifyOtp checks the
        // same limit again.
        otpEditText.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(
                        Integer.valueOf(OttSdk.getInstance().getInitService().getConfigs().getMaxOTPLength()))
        });
        otpEditText.addTextChangedListener(otpTextWatcher);

        resendButton.setVisibility(View.VISIBLE);
        verifyButton.setVisibility(View.VISIBLE);

        // The change-number link starts hidden, and the timer finish, the timer cancel and the
        // resend click all set it invisible again.
        editMobileNumber.setVisibility(View.INVISIBLE);

        // setVerifyListener is attached again on each resend click, which just replaces the same
        // handler.
        setVerifyListener();
        setResendListener();
    }
    private void startResendTimer() {
        if (resendDelayMillis < 1000)
            return;

        timerText.setVisibility(View.VISIBLE);
        resendButton.setEnabled(false);
        resendButton.setBackgroundColor(getActivity().getResources().getColor(R.color.button_offFocus_color));

        // Each tick shows the remaining whole seconds: 29500 ms left gives 29 and "00:29", while
        // 5000 ms gives 5 and "00:05" through the zero-padded branch.
        countDownTimer = new CountDownTimer(resendDelayMillis, 1000) {
            public void onTick(long millisUntilFinished) {
                long totalSeconds = millisUntilFinished / 1000;
                if (totalSeconds > 9) {
                    timerText.setText("Resend will be enabled in 00:" + (int) totalSeconds);
                } else {
                    timerText.setText("Resend will be enabled in 00:0" + (int) totalSeconds);
                }
            }

            public void onFinish() {
                timerText.setVisibility(View.GONE);
                activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                resendButton.setVisibility(View.VISIBLE);
                resendButton.setEnabled(true);

                // Uses the theme color while the activity is still usable, otherwise a fixed color
                // literal.
                if(activity != null && !activity.isFinishing() && activity.getResources() != null)
                    resendButton.setBackgroundColor(activity.getResources().getColor(R.color.rm_theme_color));
                else
                    resendButton.setBackgroundColor(Color.parseColor("#d90738"));
                verifyButton.setVisibility(View.VISIBLE);

                editMobileNumber.setVisibility(View.INVISIBLE);
            }

        }.start();
    }

    /**
     * Acts only when a timer was started. Stopping it hides the countdown text but leaves the
     * resend button's enabled state and color as they are.
     */
    private void cancelResendTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            editMobileNumber.setVisibility(View.INVISIBLE);
            timerText.setVisibility(View.GONE);
        }
    }
    TextWatcher otpTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any edit clears the error set by verifyOtp, so the message goes away as soon as the
            // text changes.
            otpInputLayout.setError("");
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
    /**
     * Checks that the trimmed length is between 1 and the configured maximum. It then sends the
     * code through loginWithOtp for phone input with flow "login", through getUsers with the flow
     * parsed as a number for other phone flows, through checkSubscription for phone input without
     * a flow, and through sendOtp for email input.
     */
    void verifyOtp() {
        // The cast assumes the host is a LoadScreenActivity.
        if (getActivity() != null)
            ((LoadScreenActivity) getActivity()).hideKeyBoard(rootView);

        logScreen(AnalyticsTracker.OTP_VERIFY_EVENT);
        // For example, with a maximum of 6, empty text or seven characters sets the error and
        // returns before the progress bar is shown.
        if (otpEditText.getText().toString().trim().length() < 1 ||
                otpEditText.getText().toString().trim().length() > Integer.valueOf(OttSdk.getInstance().getInitService().getConfigs().getMaxOTPLength())) {
            otpInputLayout.setErrorEnabled(true);
            otpInputLayout.setError(resources.getString(R.string.error_valid_otp));
            return;
        }
        progressBar.setVisibility(View.VISIBLE);

        // The trimmed text is parsed as an int.
        int otp = Integer.parseInt(otpEditText.getText().toString().trim());

        if(isMobileInput) {
            if (flow != null && flow.trim().length() > 0) {
                if (flow.equalsIgnoreCase("login")) {
                    loginWithOtp(otp);
                } else {
                    // A flow that is not a number has its stack trace printed and is sent as -1.
                    // This local variable shadows the referenceId field set by requestOtp.
                    int referenceId = -1;
                    try {
                        referenceId = Integer.parseInt(flow);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    sdk.getServiceManager().getUsers(referenceId, otp, new UserService.Callback2<User>() {
                        @Override
                        public void onSuccess(User response) {
                            progressBar.setVisibility(View.GONE);
                            // The progress bar is hidden before this check so it never stays up,
                            // and the early return skips UI work once the fragment is detached.
                            if (getActivity() == null) {
                                return;
                            }
                            logScreen(AnalyticsTracker.OTP_SUCCESS_EVENT);
                            logScreenAttribute(AnalyticsManager.signUpSuccessEvent, true, response == null ? "" : response.getMessage(), AnalyticsManager.signUpName);
                            if (response != null && response.getLanguages() != null) {
                                sdk.getSessionStore().setUserLanguage(response.getLanguages());
                            }
                            navigateAfterVerify();
                        }

                        @Override
                        public void onError(com.evberen.ottsdk.model.Error error) {
                            progressBar.setVisibility(View.GONE);
                            if (getActivity() == null) {
                                return;
                            }
                            logEvent(AnalyticsTracker.OTP_FAILED_EVENT, false, error.getMessage());
                            logScreenAttribute(AnalyticsManager.signUpFailureEvent, false, error.getMessage(), AnalyticsManager.signUpName);
                            Toast.makeText(activity, error.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            } else {
                // Sends givenInput, which requestOtp has already stripped of dashes when it ran
                // for phone input.
                sdk.getServiceManager().checkSubscription(givenInput, otp, new UserService.Callback2<String>() {
                    @Override
                    public void onSuccess(String msg) {

                        // Unlike the error callback, this path has no detached-fragment check.
                        // navigateAfterVerify makes that check itself, after cancelling the timer.
                        progressBar.setVisibility(View.GONE);
                        logScreen(AnalyticsTracker.OTP_SUCCESS_EVENT);
                        navigateAfterVerify();
                    }

                    @Override
                    public void onError(com.evberen.ottsdk.model.Error error) {
                        progressBar.setVisibility(View.GONE);
                        if (getActivity() == null) {
                            return;
                        }
                        logEvent(AnalyticsTracker.OTP_FAILED_EVENT, false, error.getMessage());
                        Toast.makeText(activity, error.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
            }
        } else {
            // Email input goes through sendOtp with the address as given.
            sdk.getServiceManager().sendOtp(givenInput, otp, new UserService.Callback2<String>() {
                @Override
                public void onSuccess(String msg) {
                    progressBar.setVisibility(View.GONE);
                    logScreen(AnalyticsTracker.OTP_SUCCESS_EVENT);
                    navigateAfterVerify();
                }

                @Override
                public void onError(com.evberen.ottsdk.model.Error error) {
                    progressBar.setVisibility(View.GONE);
                    if (getActivity() == null) {
                        return;
                    }
                    // This uses the two-argument logEvent, so the event name gets no prefix or
                    // suffix, unlike the phone branches.
                    logEvent(AnalyticsTracker.OTP_FAILED_EVENT, error.getMessage());
                    Logger2.log("error", "+++++++" + error.toString());
                    Toast.makeText(activity, error.getMessage(), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // activity and resources are taken here because onCreate builds the subtitle from
        // resources and the callbacks use activity for toasts.
        activity = getActivity();
        resources = context.getResources();
        sdk = OttSdk.getInstance();
        // Throws ClassCastException unless the context implements TitleHost.
        host = (TitleHost) context;
        resources = activity.getResources();
        if (getArguments() != null) {
            otpType = (OTPType) getArguments().getSerializable(BundleKeys.screenType);
            givenInput = getArguments().getString("given_input");
            // navFrom becomes the referrer that decides navigation after a check and on back
            // press.
            referrer = getArguments().getString(BundleKeys.navFrom);
            if (getArguments().containsKey(BundleKeys.navFromPath))
                eventPrefix = getArguments().getString(BundleKeys.navFromPath);
            if (getArguments().containsKey(BundleKeys.referenceId)) {
                // newInstanceWithFlow stores its flow under the referenceId key, and the value is
                // read back here into flow.
                flow = getArguments().getString(BundleKeys.referenceId);
            }
            if(getArguments() != null && getArguments().containsKey(BundleKeys.isTransactionalPack))
                showBackOnFinish = getArguments().getBoolean(BundleKeys.isTransactionalPack);
            else
                showBackOnFinish = false;
            if(getArguments() != null && getArguments().containsKey(BundleKeys.pagePath))
                pageName = getArguments().getString(BundleKeys.pagePath);
            else
                pageName = "";

            if(getArguments() != null && getArguments().containsKey("purchaseItem")){
                purchaseItem = getArguments().getParcelable("purchaseItem");
            }

        }
        Log.e("otpType", "+++++++" + otpType);
        // Types not listed leave title null, and onResume passes that null to the host as it is.
        switch (otpType) {

            case SIGNIN_OTP:
                title = resources.getString(R.string.sign_in);
                break;
            case VERIFY_EMAIL:
                title = resources.getString(R.string.sign_up);
                break;

            case VERIFY_MOBILE:
                title = resources.getString(R.string.otp_verify);
                break;

            case NEW_MOBILE:
                title = resources.getString(R.string.update_mobile);
                break;

            case FORGOT_PWD:
                title = resources.getString(R.string.forgt_pwd);
                break;


            default:
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // AppUtils.otpResendDelay is in seconds: a value of 30 gives a 30000 ms countdown, and 0
        // turns the countdown off.
        resendDelayMillis = AppUtils.otpResendDelay*1000L;


        if (givenInput != null) {
            // Masks phone numbers to their last four characters. "5551234567" has length 10, so
            // the subtitle shows "******4567". Input of four characters or fewer is shown in full,
            // so toIndex only matters in the longer branch, where it is always 4.
            int toIndex = 4;
            if (givenInput.length() < 4)
                toIndex = givenInput.length();
            if (InputValidator.isMobileInput(givenInput)) {
                isMobileInput = true;
                String otpMobile = "";
                if(givenInput.length() > 4){
                    otpMobile = givenInput.substring(givenInput.length()-toIndex);
                    otpMobile = "******"+otpMobile;
                }else{
                    otpMobile = givenInput;
                }
                subtitle = resources.getString(R.string.otpHeaderDynamicSubText) +" "+otpMobile+" "+
                        resources.getString(R.string.otpHeaderNoteText);
            } else {
                // Email addresses are shown in full in the subtitle.
                subtitle = resources.getString(R.string.otpHeaderDynamicSubTextEmail)+" "+givenInput+" "+resources.getString(R.string.otpHeaderNoteText);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger2.log(TAG, "onCreateView");
        rootView = inflater.inflate(R.layout.otp_verifiation, container, false);
        initViews();
        if (getActivity() != null)
            ((LoadScreenActivity) getActivity()).hideSoftKeyboard();
       // NEW_MOBILE only starts the countdown; every other type requests a code, and requestOtp
       // starts the countdown itself.
       if (otpType == OTPType.NEW_MOBILE) {
            startResendTimer();
        } else {
            requestOtp();
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Stops the countdown so that its tick and finish callbacks do not touch views after they
        // are gone.
        cancelResendTimer();
        if (getActivity() != null)
            ((LoadScreenActivity) getActivity()).hideSoftKeyboard();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume and uses the title that onAttach chose.
        host.setTitle(title);
    }

    /**
     * Routes after a successful check. The host's extraType is checked first for the packages
     * flow, then referrer in this order: details, finish-on-result, signup and signin. Last comes
     * extraType "my_library", and if nothing matches the screen stays as it is.
     */
    void navigateAfterVerify() {
        cancelResendTimer();
        if (getActivity() == null) {
            return;
        }

        // In the packages flow, the user profile is fetched to see whether the pack being bought
        // is already held.
        if (getActivity() != null && ((LoadScreenActivity) getActivity()).extraType.equalsIgnoreCase(BundleKeys.packagesFlowKey)) {
            progressBar.setVisibility(View.VISIBLE);
            OttSdk.getInstance().getServiceManager().getUserProfile(new UserService.Callback2<User>() {
                @Override
                public void onSuccess(User data) {
                    progressBar.setVisibility(View.INVISIBLE);
                    boolean subs = false;
                    if(getActivity()==null)
                        return;
                    // Scans every package for one whose master pack id equals
                    // purchaseItem.packageMasterId. With no purchaseItem nothing can match, so the
                    // order summary opens.
                    int size = data.getPackages() != null ? data.getPackages().size() : 0;
                    for(int i=0; i<size; i++){
                        if(purchaseItem != null && data.getPackages().get(i) != null && data.getPackages().get(i).getMasterPackId() != null &&
                                purchaseItem.packageMasterId == data.getPackages().get(i).getMasterPackId()){
                            subs = true;
                        }
                    }
                    // If no package matched, the order summary opens for the item; otherwise the
                    // screen goes back.
                    if(!subs) {
                        FragmentNavigator.openOrderSummary(getActivity(), purchaseItem, referrer, false);
                    } else{
                        getActivity().onBackPressed();
                    }
                }

                @Override
                public void onError(com.evberen.ottsdk.model.Error error) {
                    progressBar.setVisibility(View.INVISIBLE);
                    if(getActivity()==null)
                        return;
                    // On a profile error the screen goes back instead of opening the summary.
                    getActivity().onBackPressed();
                }
            });
        }
        else if (referrer.equalsIgnoreCase(BundleKeys.navFromDetailsKey)) {
            // Opens the packages screen with the saved page name and showBackOnFinish.
            FragmentNavigator.startLoadScreenWithFlags(getActivity(), ScreenType.PACKAGES_MAIN, BundleKeys.navFromDetailsKey, pageName, 20, false, showBackOnFinish);
        } else if (referrer.equalsIgnoreCase(BundleKeys.finishOnResultKey)) {
            if (getActivity() != null) {
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        } else if (referrer.equalsIgnoreCase("signup")) {
                try {
                    // The back stack is popped only while the activity is alive and has entries.
                    // An IllegalStateException is swallowed: if popBackStack throws,
                    // goToMainActivity is skipped.
                    if (getActivity() != null && !getActivity().isFinishing() && getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                    goToMainActivity();
                } catch (java.lang.IllegalStateException e) {
                }
        } else if (referrer.equalsIgnoreCase("signin")) {
            goToMainActivity();
        } else if (getActivity() != null && ((LoadScreenActivity) getActivity()).extraType.equalsIgnoreCase("my_library")) {
            if (getActivity() != null) {
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        }
    }

    /**
     * Starts the countdown first, then requests a code. VERIFY_EMAIL sends the input with its own
     * type value and returns, while all other types fall through to the phone and flow handling
     * below.
     */
    void requestOtp() {
        startResendTimer();
        progressBar.setVisibility(View.VISIBLE);
        // If no SDK instance is held, one is initialized for a mobile device; without an activity
        // it stays null.
        if(sdk == null){
            if(getActivity() != null)
                sdk = OttSdk.init(getActivity(), Device.MOBILE);
        }
        switch (otpType) {

            case VERIFY_EMAIL:
                sdk.getServiceManager().requestOtp(givenInput, otpType.getValue(), new UserService.Callback2<OTP>() {
                    @Override
                    public void onSuccess(OTP data) {
                        progressBar.setVisibility(View.INVISIBLE);
                        if (getActivity() != null && activity != null) {
                            Toast.makeText(activity, data.getMessage(), Toast.LENGTH_SHORT).show();
                            // Storing the returned reference id is what lets resendOtp run later.
                            referenceId = data.getReferenceId();
                        }
                    }

                    @Override
                    public void onError(com.evberen.ottsdk.model.Error error) {
                        progressBar.setVisibility(View.INVISIBLE);
                        if (getActivity() != null && activity != null) {
                            logEvent(AnalyticsTracker.GENERATE_OTP_FAILED_EVENT, error.getMessage());
                            Toast.makeText(activity, error.getMessage(), Toast.LENGTH_SHORT).show();
                            // A failed request stops the countdown and hides its text.
                            cancelResendTimer();
                        }
                    }
                });
                return;
            default:
                break;
        }
        if(isMobileInput){
            // Removes dashes and forces the type to VERIFY_MOBILE, and both fields keep these
            // values. For example, "555-123-4567" becomes "5551234567", and verifyOtp later sends
            // that stripped number.
            givenInput = givenInput.replace("-", "");
            otpType = OTPType.VERIFY_MOBILE;
        }

        // A non-blank flow overrides the type: "login" asks for a login code, and any other value
        // asks for a signup code.
        String otpFlow = otpType.getValue();
        if(flow != null && flow.trim().length() > 0) {
            if(flow.equalsIgnoreCase("login")){
                otpFlow = OTPType.LOGIN_OTP.getValue();
            }else {
                otpFlow = OTPType.SIGNUP_OTP.getValue();
            }
        }
        sdk.getServiceManager().requestOtp(givenInput, otpFlow, new UserService.Callback2<OTP>() {
            @Override
            public void onSuccess(OTP data) {
                progressBar.setVisibility(View.INVISIBLE);
                if (getActivity() != null && activity != null) {
                    Toast.makeText(activity, data.getMessage(), Toast.LENGTH_SHORT).show();
                    referenceId = data.getReferenceId();
                }
            }

            @Override
            public void onError(com.evberen.ottsdk.model.Error error) {
                progressBar.setVisibility(View.INVISIBLE);
                if (getActivity() != null && activity != null) {
                    logEvent(AnalyticsTracker.GENERATE_OTP_FAILED_EVENT, error.getMessage());
                    Toast.makeText(activity, error.getMessage(), Toast.LENGTH_SHORT).show();
                    cancelResendTimer();
                }
            }
        });
    }
    /**
     * Packs the arguments that onAttach reads. A null rails is stored as an empty prefix.
     * pagePath, isTransactionalPack and purchaseItem are copied from extras when present and
     * otherwise default to empty, false and null.
     */
    public static OtpFragment newInstance(String data, OTPType otpType, String src, String rails,Bundle extras) {

        OtpFragment fr = new OtpFragment();
        Bundle bundle = new Bundle();
        bundle.putString("given_input", data);
        bundle.putSerializable(BundleKeys.screenType, otpType);
        bundle.putString(BundleKeys.navFrom, src);
        bundle.putString(BundleKeys.navFromPath, rails==null?"":rails);
        bundle.putString(BundleKeys.pagePath, extras!=null && extras.get(BundleKeys.pagePath)!=null?(String)extras.get(BundleKeys.pagePath):"");
        bundle.putBoolean(BundleKeys.isTransactionalPack, extras!=null && extras.getBoolean(BundleKeys.isTransactionalPack));
        bundle.putParcelable("purchaseItem",  extras!=null? extras.getParcelable("purchaseItem"):null);
        fr.setArguments(bundle);
        return fr;
    }
    /**
     * Same as newInstance, plus the flow stored under the referenceId key, which switches
     * requestOtp and verifyOtp to the login or signup paths.
     */
    public static OtpFragment newInstanceWithFlow(String data, OTPType otpType, String src, String rails, String flow, Bundle extras) {

        OtpFragment fr = new OtpFragment();
        Bundle bundle = new Bundle();
        bundle.putString("given_input", data);
        bundle.putSerializable(BundleKeys.screenType, otpType);
        bundle.putString(BundleKeys.navFrom, src);
        bundle.putString(BundleKeys.navFromPath, rails==null?"":rails);
        bundle.putString(BundleKeys.referenceId, flow);
        bundle.putString(BundleKeys.pagePath, extras!=null && extras.get(BundleKeys.pagePath)!=null?(String)extras.get(BundleKeys.pagePath):"");
        bundle.putBoolean(BundleKeys.isTransactionalPack, extras!=null && extras.getBoolean(BundleKeys.isTransactionalPack));
        bundle.putParcelable("purchaseItem",  extras!=null? extras.getParcelable("purchaseItem"):null);
        fr.setArguments(bundle);
        return fr;
    }

    public void goToMainActivity() {
        Intent intent = new Intent(getActivity(), MainActivity.class);
        // The fromSignup extra is set only for the signup referrer, and only when a user is
        // already stored in the session.
        if (referrer!=null && referrer.equalsIgnoreCase("signup") && sdk.getSessionStore().getUser() != null) {
            intent.putExtra("fromSignup", true);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // With NEW_TASK and CLEAR_TASK, MainActivity starts as the root of a fresh task, and the
        // current screens are removed from back navigation.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        // getActivity is dereferenced here, so this must run while the fragment is attached.
        getActivity().finish();
    }

    /**
     * When flow is set to something other than "login" and no user is stored, asks for
     * confirmation before leaving. Otherwise it leaves at once, according to referrer.
     */
    public void handleBackPress() {
        PreferenceStore store = OttSdk.getInstance().getSessionStore();
        if (flow != null && !flow.equalsIgnoreCase("login") && store != null && store.getUser() == null) {
            HashMap<String, String> data  = new HashMap<String, String>();
            data.put("msg2", "");
            data.put("msg1", "Are You sure you want to leave this page?");
            FragmentNavigator.showDialogByType(getActivity(), DialogType.LEAVE_PAGE_DIALOG, data, new DialogCallback() {
                        @Override
                        public void onDialogAction(boolean result, int value) {
                            // A dialog value of 0 keeps the user on this screen.
                            if (value == 0)
                                return;
                            // When the activity was started from the intro, goes to the main
                            // screen unless the referrer is the packages or finish-on-result flow;
                            // in those two cases the confirmation does nothing.
                            if (getActivity().getIntent().getBooleanExtra(BundleKeys.fromIntro, false)) {
                                if (!referrer.equalsIgnoreCase(BundleKeys.packagesFlowKey) &&
                                        !referrer.equalsIgnoreCase(BundleKeys.finishOnResultKey)) {
                                    goToMainActivity();
                                }
                            } else if(getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
                                // With more than one back stack entry, only this screen is popped;
                                // otherwise the activity finishes with RESULT_CANCELED.
                                getActivity().getSupportFragmentManager().popBackStackImmediate();
                            } else {
                                getActivity().setResult(Activity.RESULT_CANCELED);
                                getActivity().finish();
                            }
                        }

                        @Override
                        public void onDialogAction(boolean result, int value, int type) {
                        }
                    });
        } else {
            // Without the dialog, the countdown is stopped before navigating.
            cancelResendTimer();
            resendButton.setVisibility(View.VISIBLE);

            if (referrer.equalsIgnoreCase("signup")) {
                if (getActivity() != null && getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
                goToMainActivity();
            } else if (referrer.equalsIgnoreCase("signin")) {
                goToMainActivity();
            } else if ((referrer.equalsIgnoreCase(BundleKeys.finishOnResultKey)) || referrer.equalsIgnoreCase(BundleKeys.packagesFlowKey) ||
                    (referrer.equalsIgnoreCase(BundleKeys.navFromDetailsKey)) || (referrer.equalsIgnoreCase("my_library"))) {
                // The listed referrers just close the activity; any other referrer leaves the
                // screen in place.
                getActivity().finish();
            }
        }
    }
    public void setResendListener() {
        resendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // resendOtp answers asynchronously, so the restriction checked below comes from an
                // earlier failed resend, not from this one.
                resendOtp();
                resendButton.setVisibility(View.VISIBLE);
                if (!resendRestricted) {
                    resendButton.setBackgroundColor(getActivity().getResources().getColor(R.color.button_offFocus_color));
                }
                editMobileNumber.setVisibility(View.INVISIBLE);
                activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                setVerifyListener();
            }
        });
    }

    /**
     * Does nothing until a code request has returned a reference id. Otherwise it calls the SDK's
     * unlinkDevice with that id widened to a Long and shows the reply in a toast.
     */
    void resendOtp() {
        if (referenceId == null)
            return;

        if (!resendRestricted)
            startResendTimer();

        progressBar.setVisibility(View.VISIBLE);
        logScreen(AnalyticsTracker.RESEND_OTP_EVENT);
        sdk.getServiceManager().unlinkDevice(Long.valueOf(referenceId.intValue()), new UserService.Callback2<String>() {
            @Override
            public void onSuccess(String data) {
                progressBar.setVisibility(View.INVISIBLE);
                if(activity == null){
                    return;
                }
                Toast.makeText(activity, data, Toast.LENGTH_SHORT).show();
                resendRestricted = false;
            }

            @Override
            public void onError(com.evberen.ottsdk.model.Error error) {
                progressBar.setVisibility(View.INVISIBLE);
                if(activity == null){
                    return;
                }
                logEvent(AnalyticsTracker.RESEND_OTP_FAILED_EVENT, error.getMessage());
                Toast.makeText(activity, error.getMessage(), Toast.LENGTH_SHORT).show();
                // A failed resend restores the button at once and stops the countdown. Error code
                // -203 also sets resendRestricted, so the next click neither starts the countdown
                // nor greys the button.
                if (timerText != null )timerText.setVisibility(View.GONE);
                if (resendButton != null) {
                    resendButton.setEnabled(true);
                    resendButton.setBackgroundColor(getActivity().getResources().getColor(R.color.rm_theme_color));
                }
                cancelResendTimer();
                if (error.getCode() == -203)
                    resendRestricted = true;
            }
        });
    }

    public void setVerifyListener() {
        verifyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                verifyOtp();
            }
        });
    }

    /**
     * Tracks the event without a status attribute.
     */
    private void logScreen(String event) {
        logEvent(event, null);
    }

    /**
     * Verifies the code with getUserByPin for givenInput. On success it identifies the user for
     * analytics, logs the sign-in events, stores the returned languages and navigates.
     */
    private void loginWithOtp(int otp) {
        progressBar.setVisibility(View.VISIBLE);

        if(sdk == null){
            sdk = OttSdk.init(getActivity(), Device.MOBILE);
        }
        sdk.getServiceManager().getUserByPin(givenInput, otp, new UserService.Callback2<User>() {
            @Override
            public void onSuccess(User user) {
                if (getActivity() == null) {
                    progressBar.setVisibility(View.GONE);
                    return;
                }
                // A null user hides the progress bar and stops without showing any message.
                if (user == null) {
                    progressBar.setVisibility(View.GONE);
                    return;
                }
                AnalyticsManager.getInstance().identifyUser(getActivity());
                logEvent(AnalyticsTracker.SIGN_IN_EVENT, true, user == null ? "" : user.getMessage());
                logScreenAttribute(AnalyticsManager.signInSuccessEvent, true, user != null?user.getMessage() : "", AnalyticsManager.signInName);
                if (user != null && user.getLanguages() != null) {
                    OttSdk.getInstance().getSessionStore().setUserLanguage(user.getLanguages());
                }
                progressBar.setVisibility(View.GONE);
                navigateAfterVerify();
            }

            @Override
            public void onError(com.evberen.ottsdk.model.Error error) {
                progressBar.setVisibility(View.GONE);
                if (getActivity() == null) {
                    return;
                }
                logEvent(AnalyticsTracker.SIGN_IN_EVENT, false, error == null ? "" : error.getMessage());
                logScreenAttribute(AnalyticsManager.signInFailureEvent, false, error.getMessage(), AnalyticsManager.signInName);
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Adds the text as a status attribute only when it is non-empty. A NullPointerException during
     * tracking is swallowed, and the event is then dropped.
     */
    private void logEvent(String event, String data) {
        try {
            if (data != null && data.length() > 0) {
                HashMap<String, String> attrs = new HashMap<>();
                attrs.put(AnalyticsTracker.STATUS, data);
                AnalyticsTracker.getInstance().trackEventWithAttributes(event, attrs);
            } else {
                AnalyticsTracker.getInstance().trackEvent(event);
            }
        } catch (NullPointerException e) {

        }
    }

    /**
     * Builds the event name from eventPrefix, the event and a success or failure suffix, and adds
     * a timestamp and the session's country code; a failure also adds the message as status. If
     * the country lookup hits a null, the NullPointerException is caught and nothing is sent.
     */
    private void logEvent(String event, boolean status, String data) {
        try {
            HashMap<String, String> attrs = new HashMap<String, String>();
            attrs.put(AnalyticsTracker.TIME_STAMP, System.currentTimeMillis() + "");
            attrs.put(AnalyticsTracker.COUNTRY, OttSdk.getInstance().getSessionStore().getIpInfo().getCountryCode());
            if (status) {
                AnalyticsTracker.getInstance().trackEventWithAttributes(eventPrefix + event + AnalyticsTracker.SUCCESS_SUFFIX, attrs);
            } else {
                attrs.put(AnalyticsTracker.STATUS, data == null ? "" : data);
                AnalyticsTracker.getInstance().trackEventWithAttributes(eventPrefix + event + AnalyticsTracker.FAILED_SUFFIX, attrs);
            }
        } catch (NullPointerException e) {

        }
    }

    /**
     * The inner try lets a failure while reading the stored user still send the event with
     * whatever attributes were already added. Every event here is filed under the SIGNIN screen
     * with the given channel.
     */
    private void logScreenAttribute(String event, boolean status, String data, String channel) {
        try {
            HashMap<String, String> attrs = new HashMap<String, String>();
            try {
                User user = OttSdk.getInstance().getSessionStore().getUser();
                // The stored user's email is sent under the user-type key, and the reason is added
                // only on failure.
                if (user != null && user.getEmail() != null)
                    attrs.put(AnalyticsManager.userTypeEvent, user.getEmail());
                if (!status)
                    attrs.put(AnalyticsManager.reasonEvent, data);
                Logger2.log("TAG", "#ATTRIBUTE_REASON : " + data);
            } catch (Exception e) {
            }


            AnalyticsManager.getInstance().trackScreenEventWithAttributes(ScreenType.SIGNIN, null, null, null, event, channel, attrs);
        } catch (Exception e) {
        }
    }
}
