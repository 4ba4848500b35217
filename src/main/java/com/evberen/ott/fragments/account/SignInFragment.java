/*
 * Runs a sign-in screen that checks a mobile-number-and-password form and logs in through the
 * OttSdk service manager, or signs in with Facebook or Google and exchanges the returned account
 * id for a user through updateProfile, falling back to updateAccount. onCreateView reads the
 * arguments and saved preferences into fields, then bindViews wires the views, the listeners and
 * the Facebook callback. The click handler and the SDK callbacks later share those fields (email,
 * sourceScreen, flowTag, apiClient, progressBar). A visible progress bar is used as a busy flag
 * that makes clickListener ignore taps. After a successful login the code opens payments with a
 * campaign coupon, restarts MainActivity in a fresh task, goes back, or finishes with a result,
 * depending on sessionKey, sourceScreen and the host activity.
 */
package com.evberen.ott.fragments.account;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.frndlytv.R;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.evberen.ott.MainActivity;
import com.evberen.ott.OTTApplication;
import com.evberen.ott.activity.LoadScreenActivity;
import com.evberen.ott.constants.AnalyticsManager;
import com.evberen.ott.constants.AnalyticsTracker;
import com.evberen.ott.enums.DialogType;
import com.evberen.ott.enums.OTPType;
import com.evberen.ott.enums.ScreenType;
import com.evberen.ott.events.DialogCallback;
import com.evberen.ott.events.TitleHost;
import com.evberen.ott.fragments.PaymentsFragment;
import com.evberen.ott.utils.AppConfig;
import com.evberen.ott.utils.AppUtils;
import com.evberen.ott.utils.BundleKeys;
import com.evberen.ott.utils.FragmentNavigator;
import com.evberen.ott.utils.InputValidator;
import com.evberen.ott.utils.Logger2;
import com.evberen.ott.utils.PreferenceStore;
import com.evberen.ottsdk.OttSdk;
import com.evberen.ottsdk.network.ApiClientProvider;
import com.evberen.ottsdk.enums.Device;
import com.evberen.ottsdk.model.User;
import com.evberen.ottsdk.model.user.Configs;
import com.evberen.ottsdk.model.user.UserLinkedDevices;
import com.evberen.ottsdk.model.user.UserOfferDetails;
import com.evberen.ottsdk.network.callback.UserService.Callback2;

import io.github.inflationx.calligraphy3.CalligraphyConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for the sign-in form. It implements DialogCallback with empty methods and
 * CountriesCallback so that AppUtils.loadCountries can call back into it once the country list is
 * loaded.
 */
public class SignInFragment extends Fragment implements DialogCallback, AppUtils.CountriesCallback {
    /**
     * Request code passed to startActivityForResult for Google sign-in. onActivityResult matches
     * on it and hands every other request code to the Facebook callbackManager.
     */
    private static final int RC_SIGN_IN = 9001;

    static {
        new ArrayList<>();
    }

    /**
     * Trimmed text of the email field, captured only when Sign In is tapped. performLogin, the
     * analytics helpers and the mobile-verification branch all read this snapshot rather than the
     * live field, so edits made after the tap are not seen until the next tap.
     */
    String email;

    /**
     * INTERFACE VARIABLES
     */
    private TextView signupFooterText, headerTitleText,
            showPasswordText, forgotPasswordText,
            actionSupportText;

    private SignInButton googleSignInButton;
    private TextInputLayout emailLayout, passwordLayout;

    private TextInputEditText emailEditText, passwordEditText;

    private Button signInButton;
    private ProgressBar progressBar;

    private Resources resources;

    /**
     * INTERFACE VARIABLES
     */

    private Typeface typeface;

    private ViewGroup rootView;

    private LinearLayout footerLayout;

    private Activity activity;

    private int emailInputState;
    private Button facebookButton;
    private LinearLayout orLayout, secondOrLayout;
    /**
     * Set from OttSdk.getInstance() in onAttach. performLogin and loginWithCredentials re-create
     * it through OttSdk.init if it is still null when a login starts.
     */
    OttSdk apiClient;
    private OttSdk configSdk;

    private TitleHost titleHost;

    /**
     * Created in bindViews. onActivityResult forwards non-Google results to it, so it has to exist
     * before a Facebook login returns; this holds because onCreateView always runs bindViews.
     */
    protected CallbackManager callbackManager;

    /**
     * <p>LISTENERS</p>
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // While a login request is in flight the progress bar is visible, so taps on the
            // toggle, sign-in, forgot-password and signup views are dropped. This keeps a second
            // request or a navigation from starting in the middle of a login.
            if (null != progressBar && progressBar.getVisibility() == View.VISIBLE) {
                return;
            }
            switch (view.getId()) {

                case R.id.showPasswordSignIn:
                    // The label text itself holds the toggle state: if it currently reads the
                    // localized "hide" string, the password is masked again and the label flips to
                    // "show", and the reverse otherwise. setInputType can replace the field's
                    // typeface, so the custom font is set again, and the cursor is moved back to
                    // the end of the text.
                    if (showPasswordText.getText().toString().equalsIgnoreCase(activity.getResources().getString(R.string.hide))) {
                        showPasswordText.setText(activity.getResources().getString(R.string.show));
                        passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        passwordEditText.setTypeface(typeface);
                        passwordEditText.setSelection(passwordEditText.length());

                    } else {
                        showPasswordText.setText(activity.getResources().getString(R.string.hide));
                        passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT);
                        passwordEditText.setTypeface(typeface);
                        passwordEditText.setSelection(passwordEditText.length());
                    }
                    break;
                case R.id.sign_in_button:

                    // Snapshot of the identifier used by performLogin and the analytics calls;
                    // trimming means "  5551234 " is sent as "5551234".
                    email = emailEditText.getText().toString().trim();

                    // Blank input stops here with the wrong-email error on the email layout, and
                    // any password error is switched off so that only one error shows at a time.
                    if(email.length() == 0 ) {
                        /*
                        Empty Email
                         */
                        emailEditText.requestFocus();
                        emailLayout.setErrorEnabled(true);
                        passwordLayout.setErrorEnabled(false);
                        emailLayout.setError(resources.getString(R.string.errorWrongEmailField));
                        passwordLayout.setErrorEnabled(false);

                        return;

                    }else {


                        // Although the field and variable are called email, a non-empty value must
                        // match AppConfig.validMobileRegex. Any text that does not match shows the
                        // operator-mobile error and stops the login.
                        String mobileRegex =AppConfig.validMobileRegex;
                        if(emailEditText.getText().toString().trim().length() > 0
                                && !InputValidator.matchesPattern(emailEditText.getText().toString(), mobileRegex)){
                            emailLayout.setErrorEnabled(true);
                            emailLayout.setError(resources.getString(R.string.errorWrongOperatorMobileField));
                            passwordLayout.setErrorEnabled(false);
                            emailEditText.requestFocus();

                            return;
                        }


                    }

                    // Password rules, checked in order: empty gives the empty-password error, and
                    // 1 to 3 characters gives the length error. For example "abc" (length 3) is
                    // rejected and "abcd" (length 4) passes. The password is not trimmed, so
                    // spaces count toward the length.
                    if (passwordEditText.getText().length() == 0) {

                        passwordEditText.requestFocus();
                        passwordLayout.setErrorEnabled(true);
                        passwordLayout.setError(resources.getString(R.string.error_empty_password));
                        passwordEditText.requestFocus();

                        return;

                    }else if ( passwordEditText.getText().length() < 4) {
                        /*
                        Less Password Length
                         */
                        passwordEditText.requestFocus();
                        passwordLayout.setErrorEnabled(true);
                        passwordLayout.setError(resources.getString(R.string.errorPasswordField));
                        passwordEditText.requestFocus();

                        return;

                    }

                    // Hides the soft keyboard through the host activity; the cast assumes the host
                    // is a LoadScreenActivity.
                    if(getActivity()!=null) {
                        ((LoadScreenActivity) getActivity()).hideKeyBoard(view);
                    }
                    // The click event is recorded before the request starts, so it is counted even
                    // when the login later fails.
                    trackSignInEvent(AnalyticsManager.signInClicksEvent);

                    // The bar is shown here as well as inside performLogin, so clicks are blocked
                    // from this point on.
                    progressBar.setVisibility(View.VISIBLE);
                    performLogin();

                    break;
                case R.id.signin_forgotPwdTV:

                    // Clears the typed password and passes the current email text to the
                    // forgot-password screen under the key "email".
                    passwordEditText.setText("");
                    Bundle signupBundle = new Bundle();
                    signupBundle.putString("email", emailEditText.getText().toString());
                    FragmentNavigator.showScreenFragment(getActivity(), signupBundle, ScreenType.FORGOT_PASSWORD);
                    break;
                case R.id.footerActionsignupButton:

                    // Opens AppConfig.signupRedirectionUrl in an external viewer. resolveActivity
                    // can return null even when a handler exists, for example under
                    // package-visibility limits, so the launch is still tried and a failure only
                    // shows a toast. A null URL does nothing.
                    String signUpActionString = AppConfig.signupRedirectionUrl;
                    if (signUpActionString != null) {
                        Intent signupintent = new Intent(Intent.ACTION_VIEW, Uri.parse(signUpActionString));
                        if (signupintent.resolveActivity(getContext().getPackageManager()) != null) {
                            startActivity(signupintent);
                        } else {

                            try {

                                startActivity(signupintent);
                            } catch (ActivityNotFoundException ex) {

                                Toast.makeText(getActivity(), "No application can handle the link", Toast.LENGTH_SHORT).show();

                            } catch (Exception ex) {

                                Toast.makeText(getActivity(), "No application can handle the link", Toast.LENGTH_SHORT).show();
                            }

                        }

                    }
                    break;
            }
        }
    };


    // external inputs
    private String sourceScreen = "";
    /**
     * Read once in onCreateView from the "email" preference and then cleared there; bindViews
     * treats a blank value as no prefill.
     */
    private String prefillEmail = "";
    /**
     * Prefix joined to AnalyticsTracker event names, taken from the FLOW_PREFIX argument; it is ""
     * when the argument is absent.
     */
    private String flowTag = "";
    /**
     * Saved code read from PreferenceStore in onCreateView and handed to
     * InputValidator.savePendingCode.
     */
    private String pendingCode = null;


    /**
     * <p>LISTENERS</p>
     */
    private TextWatcher emailWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any edit clears the email error at once. Both branches then set the hint to the
            // email string and emailInputState to 2.
            String input = s.toString();
            emailLayout.setErrorEnabled(false);
            if (!input.matches("[a-z0-9]+") && input.length() != 0) {
                emailLayout.setHint(getString(R.string.email));
                emailInputState = 2;
            } else {
                emailLayout.setHint(getString(R.string.email));
                emailInputState = 2;
            }

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    private TextWatcher passwordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any edit to the password clears the error left by the last failed validation.
            passwordLayout.setErrorEnabled(false);
            passwordLayout.setError(null);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };


    /**
     * Called by AppUtils.loadCountries after it fills the country list. bindViews calls
     * onViewsReady directly when OTTApplication.countries already has entries, so both paths end
     * in onViewsReady.
     */
    @Override
    public void onCountriesLoaded() {
        onViewsReady();
    }

    private void onViewsReady() {
    }

    /**
     * Finishes the host activity; getActivity must be non-null when this is called.
     */
    public void closeScreen() {

        getActivity().finish();
    }

    /**
     * Reuses the fragment's own arguments, so the source screen, flow prefix and any purchase item
     * go with it to the payments screen, and adds OFFER_COUPON_CODE. The bundle is changed in
     * place. couponCode is "" when the offer lookup returned no details.
     */
    private void openPaymentsWithCoupon(String offerCouponCode) {
        Bundle signupBundle = getArguments();
        if (signupBundle == null) {
            signupBundle = new Bundle();
        }
        signupBundle.putString("OFFER_COUPON_CODE", offerCouponCode);
        FragmentNavigator.showScreenFragmentByOrdinal(getActivity(), ScreenType.PAYMENTS, signupBundle);
    }

    /**
     * Sends flowTag + event_name to AnalyticsTracker, so flowTag "X_" with event "Y" is sent as
     * "X_Y". A NullPointerException there is swallowed so that analytics cannot block sign-in. It
     * then logs the plain event name through AnalyticsManager, adding the user attribute only when
     * email is non-blank.
     */
    private void trackSignInEvent(String event_name) {
        try {
            AnalyticsTracker.getInstance().trackEvent(flowTag + event_name);
        } catch (NullPointerException ex) {
        }

        HashMap<String, String> map = new HashMap<>();
        if (email != null && email.trim().length() > 0)
            map.put(AnalyticsManager.userTypeEvent, email);
        Logger2.debug("SIGNIN_EVENTS : ", "" + event_name);
        AnalyticsManager.getInstance().trackScreenEventWithAttributes(ScreenType.SIGNIN, null,
                null, null, event_name, AnalyticsManager.signInName, map);
    }
    /**
     * Records a sign-in outcome. The reason attribute is added only on failure, and every
     * exception is swallowed, both while building the map and while sending, so a tracking failure
     * never reaches the login callback.
     */
    private void trackSignInResult(String event_name, boolean success, String failure_reason,
                                   String title) {
        try {


            HashMap<String, String> map = new HashMap<>();
            try {
                if (email != null && email.trim().length() > 0)
                    map.put(AnalyticsManager.userTypeEvent, email);

                if (!success)
                    map.put(AnalyticsManager.reasonEvent, failure_reason);

                Logger2.debug("TAG", "#ATTRIBUTE_REASON : " + failure_reason);
            } catch (Exception ignore) {
            }

            Logger2.debug("SIGNIN_EVENTS : ", event_name + " : " + title + " : " + failure_reason);
            AnalyticsManager.getInstance().trackScreenEventWithAttributes(ScreenType.SIGNIN, null,
                    null, null, event_name,
                    title, map);


        } catch (Exception e) {
        }

    }

    /**
     * Adds a millisecond timestamp and the session's country code, then sends flowTag + event +
     * SUCCESS_SUFFIX, or FAILED_SUFFIX with a STATUS attribute ("" for a null error). If the
     * session has no location info, the NullPointerException is caught and the whole event is
     * skipped.
     */
    private void trackLoginEvent(String event_name, boolean success, String error) {
        try {
            HashMap<String, String> map = new HashMap<>();
            map.put(AnalyticsTracker.TIME_STAMP, "" + System.currentTimeMillis());
            map.put(AnalyticsTracker.COUNTRY, OttSdk.getInstance().getSessionStore().getLocationInfo().getCountryCode());
            if (success) {
                AnalyticsTracker.getInstance().trackEventWithAttributes(flowTag + event_name + AnalyticsTracker.SUCCESS_SUFFIX, map);
            } else {
                map.put(AnalyticsTracker.STATUS, error == null ? "" : error);
                AnalyticsTracker.getInstance().trackEventWithAttributes(flowTag + event_name + AnalyticsTracker.FAILED_SUFFIX, map);
            }
        } catch (NullPointerException ignored) {
        }
    }

    /**
     * Used when the login fails with code 101. When the dialog reports an action, the code fetches
     * the linked devices, calls cancelOtp with the box and device ids of the first entry, and on
     * success retries performLogin and toasts the server's reply. An empty or null list only hides
     * the progress bar.
     */
    private void showDelinkDialog() {
        HashMap<String, Object> dialogMap = new HashMap<>();
        dialogMap.put("msg1" , getActivity().getResources().getString(R.string.delinkdevicemessage1));
        dialogMap.put("msg2" , getActivity().getResources().getString(R.string.delinkdevicemessage2));

        FragmentNavigator.showDialogByType(getActivity(), DialogType.DELINK_DEVICE, dialogMap, new DialogCallback() {
            @Override
            public void onDialogAction(boolean confirm, int type) {
                progressBar.setVisibility(View.VISIBLE);
                OttSdk.getInstance().getServiceManager().getLinkedDevices(
                        new Callback2<List<UserLinkedDevices>>() {
                            @Override
                            public void onSuccess(List<UserLinkedDevices> result) {
                                // The fragment can be detached before the callback arrives; the
                                // code returns early rather than touching a missing activity.
                                if(getActivity()==null){
                                    return;
                                }
                                if(result!=null && result.size() >0) {
                                    progressBar.setVisibility(View.VISIBLE);

                                    OttSdk.getInstance().getServiceManager().cancelOtp(result.get(0).getBoxId() ,
                                            result.get(0).getDeviceId() , new Callback2<String>() {
                                        @Override
                                        public void onSuccess(String result) {
                                            if(getActivity()==null){
                                                return;
                                            }
                                            // Retries with the same email snapshot and the current
                                            // password text.
                                            performLogin();
                                            Toast.makeText(getActivity(),result,Toast.LENGTH_LONG).show();
                                        }

                                        @Override
                                        public void onError(com.evberen.ottsdk.model.Error error) {
                                            if(getActivity()==null){
                                                return;
                                            }
                                            Toast.makeText(getActivity(),error.getMessage(),Toast.LENGTH_LONG).show();
                                            progressBar.setVisibility(View.GONE);
                                        }
                                    });
                                }else {
                                    progressBar.setVisibility(View.GONE);
                                }
                            }

                            @Override
                            public void onError(com.evberen.ottsdk.model.Error error) {
                                // The progress bar is hidden before the detach check, so it is
                                // cleared even if the activity is gone.
                                progressBar.setVisibility(View.GONE);
                                if(getActivity()==null){
                                    return;
                                }
                                Toast.makeText(getActivity(),error.getMessage(),Toast.LENGTH_LONG).show();
                            }
                        });
            }

            @Override
            public void onDialogAction(boolean select, int type, int selected) {

            }
        });
    }

    /**
     * A Google result is read from the intent; when it fails, only its status code is logged and
     * nothing is shown to the user. Results with any other request code go to callbackManager,
     * which delivers them to the FacebookCallback registered in bindViews.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult task = Auth.GoogleSignInApi.getSignInResultFromIntent(data);

            Logger2.debug("GoogleSIgnIn","" + task.getStatus().getStatusCode() );

            if(task.isSuccess()){
                OTTApplication.getInstance().getListener();
                GoogleSignInAccount account = task.getSignInAccount();

                String personGivenName = account.getDisplayName();
                account.getGivenName();
                account.getFamilyName();
                String personEmail = account.getEmail();
                String personId = account.getId();

                // Google's stable account id is used as the token, the display name as the name,
                // and "google" as the type for loginWithCredentials.
                loginWithCredentials(personId,personEmail,personGivenName,"google");
            }
        }else{
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }
    /**
     * Disconnects any GoogleApiClient the application already holds, builds a new one that asks
     * for the email, and stores it on the application. Its sign-in intent is then launched, and
     * the result returns to onActivityResult under RC_SIGN_IN.
     */
    private void startGoogleSignIn() {
        if(OTTApplication.getInstance().getListener()!=null){
            OTTApplication.getInstance().getListener().disconnect();
        }
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        OTTApplication.getInstance().setListener(new GoogleApiClient.Builder(getActivity())
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso).build());

        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(OTTApplication.getInstance().getListener());
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * Starts an email/password login and defines LoginCallback, which is shared by both login
     * calls at the end of this method. It is also called again to retry, from the delink flow and
     * after a new session is created.
     */
    private void performLogin() {
        progressBar.setVisibility(View.VISIBLE);
        // Covers the case where onAttach could not supply an instance.
        if (apiClient == null)
            apiClient = OttSdk.init(getActivity(), Device.MOBILE);

        Callback2<User> LoginCallback = new Callback2<User>() {
            @Override
            public void onSuccess(User user) {

                // A null user ends the attempt silently, with no message and no navigation.
                if(user==null){
                    progressBar.setVisibility(View.GONE);

                }else{
                    AnalyticsManager.getInstance().identifyUser(getActivity());
                    trackLoginEvent(AnalyticsTracker.SIGN_IN_EVENT, true, user == null ? "" : user.getMessage());
                    trackSignInResult(AnalyticsManager.signInSuccessEvent, true, user == null ? "" : user.getMessage(),
                            AnalyticsManager.signInName);
                    if (user != null && user.getLanguages() != null)
                        OttSdk.getInstance().getSessionStore().setUserLanguage(user.getLanguages());

                    if (user != null && user.getUserId() != null) {
                        FirebaseCrashlytics.getInstance().setUserId(String.valueOf(user.getUserId()));
                    }
                    // Handles a pending campaign link. When sessionKey contains "campaign/", the
                    // text after the last "/" is used as the coupon code, for example
                    // "a/campaign/SAVE10" gives "SAVE10"; a key ending in "/" gives "". The return
                    // below stops onUserLoggedIn from running here, so it runs once, from inside
                    // the offer callback.
                    if (OTTApplication.sessionKey.contains("campaign/")) {
                        int indexPos = OTTApplication.sessionKey.lastIndexOf("/");
                        if (indexPos < OTTApplication.sessionKey.length()) {
                            String couponCodeReceived = OTTApplication.sessionKey.substring(indexPos + 1);
                            // On success the payments screen opens with the offer's coupon code.
                            // On error sessionKey is replaced with the error's target path, unless
                            // that path is blank or "guide", in which case it becomes "". Login
                            // then carries on to home.
                            OttSdk.getInstance().getServiceManager().getOfferDetails2(couponCodeReceived, new Callback2<UserOfferDetails>() {
                                @Override
                                public void onSuccess(UserOfferDetails result) {
                                    String couponCode = "";
                                    if (result != null && result.getOfferDetails() != null) {
                                        couponCode = result.getOfferDetails().getCouponCode();
                                    }
                                    // sessionKey is cleared 200 ms later, on the thread the
                                    // Handler was created on, not at once, so it is still set
                                    // while openPaymentsWithCoupon runs.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            OTTApplication.sessionKey = "";
                                        }
                                    }, 200);
                                    openPaymentsWithCoupon(couponCode);
                                }

                                @Override
                                public void onError(com.evberen.ottsdk.model.Error error) {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            String toNavigateTo = "";
                                            if (error.getDetails() != null && error.getDetails().getErrorTargetPath() != null
                                                    && error.getDetails().getErrorTargetPath().trim().length() > 0
                                                    && !error.getDetails().getErrorTargetPath().equalsIgnoreCase("guide")) {
                                                toNavigateTo = error.getDetails().getErrorTargetPath();
                                            }
                                            OTTApplication.sessionKey = toNavigateTo;
                                        }
                                    }, 200);

                                    onUserLoggedIn(user);
                                }
                            });
                            return;
                        }
                    }

                    onUserLoggedIn(user);

                }
            }

            @Override
            public void onError(com.evberen.ottsdk.model.Error error) {
                // Hides the progress bar first and stops if the fragment has been detached. The
                // notification check that follows only writes a debug log.
                progressBar.setVisibility(View.GONE);
                if (getActivity() == null) {
                    return;
                }
                NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(getActivity());
                if (notificationManagerCompat.areNotificationsEnabled()) {
                    Logger2.debug("NotificationManagerCompat", " : ");
                }
                trackLoginEvent(AnalyticsTracker.SIGN_IN_EVENT, false, error == null ? "" : error.getMessage());
                trackSignInResult(AnalyticsManager.signInFailureEvent, false, error.getMessage(),
                        AnalyticsManager.signInName);
                if (error == null)
                    return;
                // Each error code leads to a different action: 101 opens the delink dialog, -605
                // opens mobile verification when OTP is supported, -17 creates a new session and
                // retries, and any other code shows the server's message.
                switch (error.getCode()) {
                    case 101:
                        showDelinkDialog();
                        break;
                    case - 605:
                        if(AppUtils.otpSupported){
                            InputValidator.extractMobileNumber(email);
                            // The return, passthrough, my_library and load-screen sources are
                            // passed through unchanged, so the verification flow can send the user
                            // back there; every other source is reported as "signin". The email
                            // snapshot is turned into a mobile number with extractMobileNumber,
                            // and the fragment's arguments are forwarded.
                            if (sourceScreen.equalsIgnoreCase(BundleKeys.SOURCE_RETURN)
                                    || sourceScreen.equalsIgnoreCase(BundleKeys.SOURCE_PASSTHROUGH)
                                    || sourceScreen.equalsIgnoreCase("my_library")
                                    || sourceScreen.equalsIgnoreCase(BundleKeys.SOURCE_LOAD_SCREEN)) {
                                FragmentNavigator.showUpdateMobileWithCode(getActivity(), InputValidator.extractMobileNumber(email),
                                        OTPType.VERIFY_MOBILE, sourceScreen, flowTag,"login", getArguments());
                            } else {
                                FragmentNavigator.showUpdateMobileWithCode(getActivity(), InputValidator.extractMobileNumber(email),
                                        OTPType.VERIFY_MOBILE, "signin", flowTag,"login", getArguments());
                            }

                        } else {
                            Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case -17:
                        OttSdk.getInstance().generateNewSession(new OttSdk.ProgressCallback() {

                            @Override
                            public void onError(com.evberen.ottsdk.model.Error error) {
                                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();

                            }

                            @Override
                            public void onProgress(double percentage) {

                            }

                            @Override
                            public void onSuccess(Object response) {
                                // Drops the cached Retrofit clients so that the retried login is
                                // sent with the new session.
                                ApiClientProvider.getInstance(getActivity()).clearRetrofitClients();

                                performLogin();
                            }
                        });

                        break;
                    default:
                        Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        };



        // The configuration string encryptAuthApi, when it equals "true" ignoring case, selects
        // getUserByToken; anything else, null included, selects loginRemembered with false. Both
        // calls use the email snapshot, the password text read at this moment, and the same
        // LoginCallback.
        Configs configs = apiClient.getSessionStore().getConfiguration().getConfigs();
        if(configs.getEncryptAuthApi()!=null && configs.getEncryptAuthApi().equalsIgnoreCase("true")) {
            apiClient.getServiceManager().getUserByToken(email ,  passwordEditText.getText().toString(),  LoginCallback);
        }else {
            apiClient.getServiceManager().loginRemembered(email, passwordEditText.getText().toString(), false, LoginCallback);
        }
    }

    /**
     * The user object is not used; every login that reaches this point ends on the home screen.
     */
    private void onUserLoggedIn(User user) {
        navigateToHome();
    }

    /**
     * The host context must implement TitleHost, or the cast throws. onResume depends on titleHost
     * and resources being set here.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) getActivity();
        apiClient = OttSdk.getInstance();
        resources = context.getResources();
        titleHost = (TitleHost) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The layout is inflated with a null parent, so layout_* attributes on its root element
        // are ignored and the view is attached only when it is returned.
        rootView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.signin_fragment, null);

        Bundle bundle = getArguments();
        // sourceScreen decides where a successful social login goes and which source the
        // mobile-verification screen receives; it is "" when the argument is missing.
        if (bundle != null && bundle.containsKey(BundleKeys.SOURCE_SCREEN)) {
            sourceScreen = bundle.getString(BundleKeys.SOURCE_SCREEN);
        } else {
            sourceScreen = "";
        }

        // A "signup" origin is treated as "signin" from here on.
        if (sourceScreen.equalsIgnoreCase("signup")) {
            sourceScreen = "signin";
        }

        // flowTag is prefixed to AnalyticsTracker event names.
        if (bundle != null && bundle.containsKey(BundleKeys.FLOW_PREFIX)) {
            flowTag = bundle.getString(BundleKeys.FLOW_PREFIX);
        } else {
            flowTag = "";
        }

        if (bundle != null && bundle.containsKey(BundleKeys.IS_PAYMENT_FLOW)) {
            bundle.getBoolean(BundleKeys.IS_PAYMENT_FLOW);
        }

        if (bundle != null && bundle.containsKey(BundleKeys.PAYMENT_FULL_URL)) {
            bundle.getString(BundleKeys.PAYMENT_FULL_URL);
        }

        if(bundle!=null){
            if(bundle.containsKey("purchaseItem")){
                PaymentsFragment.PurchaseItem purchaseItem = bundle.getParcelable("purchaseItem");
            }
        }


        // A saved code longer than 10 characters loses its first two characters before it is
        // saved, for example a 12-character code is stored as its last 10; a code of 10 or fewer
        // characters is stored as it is. A null code is skipped.
        pendingCode=PreferenceStore.getInstance(getActivity()).getSavedCode();

        if (pendingCode != null) {
            if(pendingCode.length()>10){
                InputValidator.savePendingCode(pendingCode.substring(2));
            } else {
                InputValidator.savePendingCode(pendingCode);
            }
        }

        PreferenceStore preferenceStore1=PreferenceStore.getInstance(getActivity());
        // The prefill email is used once: it is copied out and then overwritten with "". On the
        // next visit getString returns "" rather than null, and bindViews treats the blank value
        // as no prefill.
        if(preferenceStore1.getString("email")!=null){
            prefillEmail=preferenceStore1.getString("email");
            preferenceStore1.saveEmail("");
        }


        // Has to run after prefillEmail is read, because bindViews decides between prefill and
        // focus from it.
        bindViews(rootView);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the host title on every resume, so it is restored after returning from another
        // screen.
        titleHost.setTitle(resources.getString(R.string.sign_in));
    }

    /**
     * The delink dialog passes its own anonymous callback, so these interface methods receive
     * nothing from this fragment's dialogs.
     */
    @Override
    public void onDialogAction(boolean isConfirmed, int code) {
    }

    @Override
    public void onDialogAction(boolean isConfirmed, int code, int requestID) {
    }

    /**
     * Finds the views, applies the starting state, attaches the listeners and registers the
     * Facebook callback. It ends by loading countries or calling onViewsReady.
     */
    private void bindViews(ViewGroup view) {
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);
        this.showPasswordText = (TextView) view.findViewById(R.id.showPasswordSignIn);
        this.forgotPasswordText = (TextView) view.findViewById(R.id.signin_forgotPwdTV);
        this.emailLayout = (TextInputLayout) view.findViewById(R.id.emailSupportLayout);
        this.emailEditText = (TextInputEditText) view.findViewById(R.id.emailEditText);
        this.emailEditText.addTextChangedListener(emailWatcher);
        this.passwordLayout = (TextInputLayout) view.findViewById(R.id.passwordSupportLayout);
        this.passwordEditText = (TextInputEditText) view.findViewById(R.id.passwordEditText);
        this.passwordEditText.addTextChangedListener(passwordWatcher);
        // With a prefilled value, the cursor is placed after its last character; otherwise the
        // empty email field takes focus.
        if((prefillEmail!=null)&&(prefillEmail.trim().length()>0)) {
            this.emailEditText.setText(prefillEmail);
            this.emailEditText.setSelection(prefillEmail.length());
            this.emailEditText.setFocusableInTouchMode(true);
        } else {
            this.emailEditText.requestFocus();
        }

        this.signInButton = (Button) view.findViewById(R.id.sign_in_button);
        this.signupFooterText = (TextView) view.findViewById(R.id.footerActionsignupButton);
        this.actionSupportText = (TextView) view.findViewById(R.id.actionSupportText);
        // The signup footer text and the support text start hidden. The signup click listener is
        // still attached below.
        this.signupFooterText.setVisibility(View.GONE);
        this.actionSupportText.setVisibility(View.GONE);
        facebookButton = rootView.findViewById(R.id.facebookButton);
        orLayout = rootView.findViewById(R.id.or_layout);
        secondOrLayout = rootView.findViewById(R.id.second_or_layout);
        googleSignInButton = view.findViewById(R.id.google_sign_in_button);
        footerLayout = rootView.findViewById(R.id.footeractionlayout);


        headerTitleText = rootView.findViewById(R.id.headerTitle);
        configSdk = OttSdk.getInstance();
        // The header uses the server-configured sign-in title when it is non-blank, and the string
        // resource otherwise. The bare getSigninTitle call above already assumes getInitService()
        // and getConfigs() are non-null.
        configSdk.getInitService().getConfigs().getSigninTitle();
        if (configSdk.getInitService() != null && configSdk.getInitService().getConfigs() != null && configSdk.getInitService().getConfigs().getSigninTitle() != null && configSdk.getInitService().getConfigs().getSigninTitle().trim().length() > 0) {
            headerTitleText.setText(configSdk.getInitService().getConfigs().getSigninTitle());
        } else {
            headerTitleText.setText(getResources().getString(R.string.signinTitle));
        }

        progressBar.setVisibility(View.GONE);
        /*
        Initial Data
         */
        CalligraphyConfig config = new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/nunito_regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build();
        // Loads the Calligraphy default font; the password toggle applies this typeface again
        // after each input-type change.
        typeface = Typeface.createFromAsset(activity.getAssets(), config.getFontPath());
        // The password starts masked with the label "show", which matches the first branch the
        // toggle expects.
        passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordEditText.setTypeface(typeface, Typeface.NORMAL);
        showPasswordText.setText(activity.getResources().getString(R.string.show));

        /*
        Listeners
         */

        showPasswordText.setOnClickListener(clickListener);
        forgotPasswordText.setOnClickListener(clickListener);
        signInButton.setOnClickListener(clickListener);
        this.signupFooterText.setOnClickListener(clickListener);


        //Facebook
        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks Facebook for four read permissions. The result comes back through
                // onActivityResult to callbackManager and then to the callback registered below.
                LoginManager.getInstance().logInWithReadPermissions(SignInFragment.this, Arrays.asList("public_profile", "email", "user_birthday", "user_friends"));
            }
        });

        googleSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startGoogleSignIn();
            }
        });



        // Callback registration
        callbackManager = CallbackManager.Factory.create();
        // Only success is handled. Cancel and error do nothing, and the progress bar is not shown
        // until loginWithCredentials runs.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult result) {

                handleFacebookLogin(result);

            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException exception) {
            }


        });


        // Shows or hides the Facebook and Google buttons and their separators from the init
        // configuration.
        updateSocialLoginVisibility();

        if (OttSdk.getInstance().getInitService().getConfigs().getShowSignup() != null && OttSdk.
                getInstance().getInitService().getConfigs().getShowSignup().equalsIgnoreCase("true")) {
            footerLayout.setVisibility(View.VISIBLE);
        } else {
            footerLayout.setVisibility(View.VISIBLE);
        }

        // An empty country list is loaded first, and onCountriesLoaded finishes the setup; a list
        // that is already filled goes straight to onViewsReady.
        if (OTTApplication.countries.size() == 0) {
            AppUtils.loadCountries(this);
        } else {
            onViewsReady();
        }


    }

    /**
     * Sends a Graph "me" request with the access token. Fields missing from the reply stay "", and
     * a JSON error is only printed. loginWithCredentials is called in every case, so a missing
     * email is caught later in loginWithEmail.
     */
    private void handleFacebookLogin(LoginResult result) {
        Logger2.debug("FB", "token received");
        GraphRequest request = GraphRequest.newMeRequest(
                result.getAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        Log.v("LoginActivity", response.toString());
                        Logger2.debug("FB", "graph on completed : ");
                        String email = "";
                        String id = "";
                        String name = "";
                        try {
                            if (object.has("email")) {
                                email = object.getString("email");
                            }
                            if (object.has("id")) {
                                id = object.getString("id");
                            }
                            if (object.has("name")) {
                                name = object.getString("name");
                            }
                            Logger2.debug("FB", "email : " + email);
                            Logger2.debug("FB", "id : " + id);
                            Logger2.debug("FB", "name : " + name);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        loginWithCredentials(id, email, name, "facebook");
                    }
                });
        Bundle parameters = new Bundle();

        // Lists the profile fields the Graph request returns; only id, name and email are read in
        // onCompleted.
        parameters.putString("fields", "id,name,email,gender,birthday");

        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Each provider's button and its "or" separator are shown only when the matching configuration
     * string equals "true" ignoring case. A null value counts as off.
     */
    private void updateSocialLoginVisibility() {
        if (OttSdk.getInstance().getInitService().getConfigs().getIsFacebookLoginSupported() != null && OttSdk.getInstance().getInitService().getConfigs().getIsFacebookLoginSupported().equalsIgnoreCase("true")) {

            facebookButton.setVisibility(View.VISIBLE);
            orLayout.setVisibility(View.VISIBLE);


        } else {

            facebookButton.setVisibility(View.GONE);
            orLayout.setVisibility(View.GONE);

        }


        if (OttSdk.getInstance().getInitService().getConfigs().getSupportGoogleLogin() != null && OttSdk.getInstance().getInitService().getConfigs().getSupportGoogleLogin().equalsIgnoreCase("true")) {

            googleSignInButton.setVisibility(View.VISIBLE);
            secondOrLayout.setVisibility(View.VISIBLE);



        } else {

            googleSignInButton.setVisibility(View.GONE);
            secondOrLayout.setVisibility(View.GONE);

        }
    }

    /**
     * May be called from SDK callbacks, so the work is posted to the UI thread. NEW_TASK together
     * with CLEAR_TASK starts MainActivity as the only activity in a fresh task, and the host is
     * then finished. A detached fragment does nothing.
     */
    private void navigateToHome() {
        final Activity act = getActivity();
        if (act == null) {
            return;
        }
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Starting new intent

                Intent intent = new Intent(act, MainActivity.class);
                // Closing all the Activities
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Start in a new, cleared task
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                act.startActivity(intent);
                act.finish();
            }
        });

    }

    /**
     * Returns RESULT_OK with "nav_status" = true to the caller. It uses the activity captured in
     * onAttach, not getActivity.
     */
    private void setResultAndFinish() {
        Intent intent = new Intent();
        intent.putExtra("nav_status", true);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    /**
     * Exchanges a social account id (token) and provider type for a user through updateProfile. If
     * no client exists and the fragment is detached, it returns before showing progress.
     */
    private void loginWithCredentials(String token, String email, String name, String type) {

        if(apiClient==null && getActivity()!=null)
            apiClient = OttSdk.init(getActivity(), Device.MOBILE);


        if(apiClient==null && getActivity()==null)
            return;

        progressBar.setVisibility(View.VISIBLE);

        apiClient.getServiceManager().updateProfile(token, type,
                5, new Callback2<User>() {
                    @Override
                    public void onSuccess(User result) {
                        progressBar.setVisibility(View.GONE);
                        if(getActivity()==null){
                            return;
                        }
                        AnalyticsManager.getInstance().identifyUser(getActivity());
                        if (result != null && result.getLanguages() != null)
                            OttSdk.getInstance().getSessionStore().setUserLanguage(result.getLanguages());

                        // A LoadScreenActivity host whose extraType is the load-screen value gets
                        // result code 12 and is closed through onBackPressed. Otherwise an empty
                        // sourceScreen goes home, SOURCE_RETURN goes back, and any other source
                        // finishes with setResultAndFinish.
                        if(getActivity()!=null && ((LoadScreenActivity) getActivity()).extraType.equalsIgnoreCase(BundleKeys.SOURCE_LOAD_SCREEN)){

                            getActivity().setResult(12);
                            getActivity().onBackPressed();
                        }else{

                             if (sourceScreen.isEmpty()) {
                                navigateToHome();
                            } else {
                                if (sourceScreen.equalsIgnoreCase(BundleKeys.SOURCE_RETURN)) {

                                    getActivity().onBackPressed();

                                } else {
                                    setResultAndFinish();
                                }
                            }
                        }


                    }

                    @Override
                    public void onError(com.evberen.ottsdk.model.Error error) {
                        if (getActivity() == null) {
                            return;
                        }
                        // On code -1000 the progress bar stays up and the same data is passed to
                        // loginWithEmail. Any other error hides the bar and shows the server's
                        // message.
                        if (error != null && error.getCode() == -1000) {
                            // fall back to signing in with the account's email
                                loginWithEmail(token, email, name, type);
                        } else {

                            progressBar.setVisibility(View.GONE);

                            Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();

                        }
                    }
                });
    }

    /**
     * Second step of a social login, registering the account through updateAccount with name,
     * email, token and type and empty strings for the other values. A blank email, for example
     * when Facebook returned no email field, signs out of the social accounts and shows the
     * email-mandatory message instead.
     */
    private void loginWithEmail(String token, String email, String name, String type) {

        if((email==null || email.trim().length()<1)){
            if (getActivity() != null && !getActivity().isFinishing() && getActivity() instanceof LoadScreenActivity) {
                ((LoadScreenActivity) getActivity()).signOutSocialAccounts();
            }

            if (progressBar != null)
                progressBar.setVisibility(View.GONE);
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.email_mandatory), Toast.LENGTH_LONG).show();
            return;
        }
        progressBar.setVisibility(View.VISIBLE);

        apiClient.getServiceManager().updateAccount(name,email,"", token,type
                 ,"","", new Callback2<User>() {
            @Override
            public void onSuccess(User result) {
                progressBar.setVisibility(View.GONE);
                if(getActivity()==null){
                    return;
                }
                if (result != null && result.getLanguages() != null) {

                    OttSdk.getInstance().getSessionStore().setUserLanguage(result.getLanguages());

                }

                // Unlike loginWithCredentials, the load-screen host is closed with onBackPressed
                // without setting result 12. The routing for the other sources is the same.
                if(getActivity()!=null && ((LoadScreenActivity) getActivity()).extraType.equalsIgnoreCase(BundleKeys.SOURCE_LOAD_SCREEN)){

                  getActivity().onBackPressed();

                } else{
                    if (sourceScreen.isEmpty()) {
                        navigateToHome();
                    } else if (sourceScreen.equalsIgnoreCase(BundleKeys.SOURCE_RETURN)) {

                        getActivity().onBackPressed();
                    } else {
                        setResultAndFinish();
                    }
                }

            }

            @Override
            public void onError(com.evberen.ottsdk.model.Error error) {
                progressBar.setVisibility(View.GONE);
                if (getActivity() == null) {
                    return;
                }

                // Signs out of the social accounts before showing the server's message, so the
                // next social sign-in starts from a signed-out state.
                if (getActivity() != null && !getActivity().isFinishing() && getActivity() instanceof LoadScreenActivity) {
                    ((LoadScreenActivity) getActivity()).signOutSocialAccounts();
                }


                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();

            }
        });
    }

}
