/*
 * Drives the account sign-up screen: it checks the typed email and password, optionally requires a
 * device captcha token, and sends the details to the SDK's updateUser call, then routes the user
 * to sign-in, payments or a toast depending on the error code returned. Google and Facebook
 * buttons lead to one social path, loginWithSocial, which falls back to registerWithEmail when the
 * server returns -1000, and both end in launchMainActivity or in handing a result back to the
 * host. Lifecycle order matters: onAttach stores the activity, resources and origin, onCreate
 * caches the SDK, and onCreateView inflates the layout and calls bindViews, which needs the
 * activity and resources set earlier. Captcha state is shared between the click listener that
 * obtains a token and submitSignUp, which refuses to send without one when the configs require it.
 */
package com.evberen.ott.fragments.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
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
import com.evberen.ott.MainActivity;
import com.evberen.ott.OTTApplication;
import com.evberen.ott.activity.LoadScreenActivity;
import com.evberen.ott.constants.AnalyticsManager;
import com.evberen.ott.constants.AnalyticsTracker;
import com.evberen.ott.interfaces.CaptchaCallback;
import com.evberen.ott.events.DialogCallback;
import com.evberen.ott.events.TitleHost;
import com.evberen.ott.enums.DialogType;
import com.evberen.ott.enums.ScreenType;
import com.evberen.ott.fragments.PaymentsFragment;
import com.evberen.ott.utils.AppUtils;
import com.evberen.ott.utils.BundleKeys;
import com.evberen.ott.utils.FragmentNavigator;
import com.evberen.ott.utils.GoogleServicesUtils;
import com.evberen.ott.utils.InputValidator;
import com.evberen.ott.utils.Logger2;
import com.evberen.ott.utils.PreferenceStore;
import com.evberen.ottsdk.OttSdk;
import com.evberen.ottsdk.model.User;
import com.evberen.ottsdk.model.user.Configs;
import com.evberen.ottsdk.network.ApiClientProvider;
import com.evberen.ottsdk.network.callback.UserService;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for creating an account with email and password or through a social provider; it also
 * acts as a dialog callback and receives the country-loading notification from AppUtils.
 */
public class SignUpFragment extends Fragment implements DialogCallback, AppUtils.CountriesCallback{

    private View rootView;
    private OttSdk ottSdk;
    private TextInputEditText emailEditText,passwordEditText;
    private String email,password;
    private Resources resources;
    private Activity activity;
    private TextView actionSupportText,headerTitle, footerSignInText, privacyPolicyText, showPasswordText, reCaptchaErrorText;
    private Button signUpButton, facebookButton;
    private TextInputLayout emailLayout, passwordLayout;
    private ProgressBar progressBar;
    private TitleHost titleSetter;
    private Typeface typeface;
    /**
     * Created in bindViews and fed by onActivityResult for every request code other than the
     * Google one, so the Facebook login result reaches the callback registered on it.
     */
    public CallbackManager callbackManager;
    private SignInButton googleSignInButton;
    private LinearLayout orLayout, secondOrLayout, recaptchaLayout;
    /**
     * Set in onCreate and used for the sign-up and social service calls and for the session id
     * check in launchMainActivity; ottSdk holds the same singleton for bindViews.
     */
    private OttSdk sdkInstance;
    /**
     * Holds the stored mobile number read in onCreate, despite its name, and is only used there to
     * seed InputValidator.
     */
    private String countryCode=null;
    /**
     * Navigation source taken from the arguments in onAttach; it stays "" when no value is passed,
     * so the case-insensitive comparisons on it never meet null from this class.
     */
    private String origin = "";
    /**
     * Prepended to event names sent to AnalyticsTracker; read from the navFromPath argument and
     * reset to "" when that key is absent.
     */
    private String eventPrefix = "";
    private CheckBox notRobotCheckBox;
    private TextView notRobotText;
    /**
     * Token from the captcha check; null until a check succeeds and reset to null by resetCaptcha.
     */
    private String captchaToken = null;
    /**
     * Set in onCreateView from the configs; when true, submitSignUp stops before calling the
     * server unless captchaToken is non-empty.
     */
    private boolean captchaRequired = false;
    /**
     * Starts MainActivity in a fresh task, clearing the existing one, and finishes the host
     * activity so the back button cannot return to sign-up.
     */
    private void launchMainActivity() {
        Intent mainActivityIntent = new Intent(getActivity(), MainActivity.class);
        // The fromSignup extra is added only when origin is "signup" in any case and a session id
        // exists; an origin of "signin" qualifies too, because onAttach renames it to "signup".
        if(origin!=null) {
            if(origin.equalsIgnoreCase("signup")){
                if(sdkInstance.getSessionStore().getSid() !=null) {
                    mainActivityIntent.putExtra("fromSignup", true);
                }
            }
        }
        mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mainActivityIntent);
        getActivity().finish();
    }

    /**
     * Validates the form in a fixed order and stops at the first failure, showing only that
     * field's error and clearing the other, so one error is visible at a time.
     */
    private void submitSignUp() {
        // Only the email is trimmed; the password is kept exactly as typed, which is why the space
        // check below can catch it.
        email = emailEditText.getText().toString().trim();
        password = passwordEditText.getText().toString();

        // Order of checks: empty email, empty password, password shorter than four characters,
        // then any space; for example "abc" fails the length rule, while "ab cd" passes length and
        // fails the space rule.
        if (email.length() == 0) {
            emailLayout.setErrorEnabled(true);
            emailLayout.setError(resources.getString(R.string.errorWrongEmailField));
            passwordLayout.setErrorEnabled(false);
            return;
        }else if (password.length() == 0) {
            passwordLayout.setErrorEnabled(true);
            passwordLayout.setError(resources.getString(R.string.error_empty_password));
            emailLayout.setErrorEnabled(false);
            passwordEditText.requestFocus();
            return;
        } else if (password.length() < 4) {
            passwordLayout.setErrorEnabled(true);
            passwordLayout.setError(resources.getString(R.string.errorPasswordField));
            emailLayout.setErrorEnabled(false);
            passwordEditText.requestFocus();
            return;
        } else if (password.contains(" ")) {
            passwordLayout.setErrorEnabled(true);
            passwordLayout.setError(resources.getString(R.string.errorPassworinvalid));
            emailLayout.setErrorEnabled(false);
            passwordEditText.requestFocus();
            return;
        } else {
            emailLayout.setErrorEnabled(false);
            passwordLayout.setErrorEnabled(false);
        }
        // The captcha gate runs only after the fields pass, so a field error is shown before the
        // robot prompt.
        if (captchaRequired) {
            if (captchaToken == null || captchaToken.equalsIgnoreCase("")) {
                reCaptchaErrorText.requestFocus();
                reCaptchaErrorText.setVisibility(View.VISIBLE);
                reCaptchaErrorText.setText(getResources().getString(R.string.confirm_you_are_not_robot));
                return;
            }
        }
        // The click event is tracked only once validation and the captcha gate pass, so rejected
        // attempts are not counted.
        trackEvent(AnalyticsManager.signUpClicksEvent);
        progressBar.setVisibility(View.VISIBLE);

        // The keyboard is hidden before the network call; getView() must be non-null here, which
        // holds while the view from onCreateView is attached.
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);

        UserService.Callback2<User> callback = new UserService.Callback2<User>() {

            @Override
            public void onSuccess(User user) {
                progressBar.setVisibility(View.GONE);
                if(getActivity()==null){
                    return;
                }
            }

            @Override
            public void onError(com.evberen.ottsdk.model.Error error) {
                progressBar.setVisibility(View.GONE);
                // A detached fragment has no activity to toast or navigate with, so every error
                // path stops here.
                if (getActivity() == null)
                    return;

                if (error != null) {
                    switch (error.getCode()) {
                        // A fresh session is requested; on success the cached Retrofit clients are
                        // cleared so the next requests use it, and submitSignUp runs again,
                        // re-reading and re-validating the fields before resending.
                        case -17: // start a new session and retry

                            OttSdk.getInstance().generateNewSession(new OttSdk.ProgressCallback() {
                                @Override
                                public void onError(com.evberen.ottsdk.model.Error progressError) {
                                    trackSignUpEvent(AnalyticsManager.signUpFailureEvent,false,progressError.getMessage(), AnalyticsManager.signUpName);
                                    Toast.makeText(getActivity(), progressError.getMessage(), Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onProgress(double percent) {

                                }

                                @Override
                                public void onSuccess(Object object) {
                                    ApiClientProvider.getInstance(getActivity()).clearRetrofitClients();
                                    submitSignUp();
                                }
                            });
                            break;
                        // The email is saved so the sign-in screen can use it, the top back-stack
                        // entry is popped if any, sign-in is shown with the same arguments, and a
                        // dialog shows the server's message as msg1 with an empty msg2.
                        case -100:
                            PreferenceStore.getInstance(getActivity()).saveEmail(email);
                            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                                getActivity().getSupportFragmentManager().popBackStack();
                            }
                            trackEvent(AnalyticsManager.signInName);
                            FragmentNavigator.showScreenFragmentByOrdinal(getActivity(), ScreenType.SIGNIN, getArguments());
                            HashMap<String,String> infoMap = new HashMap<>();
                            infoMap.put("msg1", error.getMessage());
                            infoMap.put("msg2", "");
                            FragmentNavigator.showDialogByType(getActivity(), DialogType.EMAIL_ALREADY_EXIST_DIALOG,
                                    infoMap,new DialogCallback() {
                                        @Override
                                        public void onDialogAction(boolean val, int position) {

                                        }

                                        @Override
                                        public void onDialogAction(boolean val, int position, int index) {

                                        }
                                    });
                            break;
                        // A non-blank reference id is parsed into AppUtils.cachedIndex before
                        // navigating; callers arriving from the intro go to the payments screen,
                        // everyone else to the payment gateways screen.
                        case -600: {
                            if(error.getDetails() != null && error.getDetails().getReferenceId() != null && error.getDetails().getReferenceId().trim().length() > 0){
                                AppUtils.cachedIndex = Integer.parseInt(error.getDetails().getReferenceId());
                            }
                            if(origin.equalsIgnoreCase(BundleKeys.fromIntro)) {
                                FragmentNavigator.showScreenFragmentByOrdinal(getActivity(), ScreenType.PAYMENTS, getArguments());
                            }else {
                                FragmentNavigator.showScreenFragmentByOrdinal(getActivity(), ScreenType.PAYMENT_GATEWAYS, getArguments());
                            }
                            break;
                        }
                        // Any other code is recorded as a sign-up failure with the server message
                        // as the reason and shown as a short toast.
                        default:
                            trackSignUpEvent(AnalyticsManager.signUpFailureEvent,false,error.getMessage(), AnalyticsManager.signUpName);
                            Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            }
        };
        // The captcha token is sent even when captchaRequired is false, in which case it may be
        // null.
        sdkInstance.getServiceManager().updateUser(email,password,captchaToken, callback);
    }

    /**
     * Any Google client held by the application is disconnected and replaced with a new one asking
     * for the email scope, and the sign-in intent is launched with request code 9001, which
     * onActivityResult matches.
     */
    private void startGoogleSignIn() {
        if(OTTApplication.getInstance().getListener() !=null) {
            OTTApplication.getInstance().getListener().disconnect();
        }
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
        OTTApplication.getInstance().setListener(new GoogleApiClient.Builder(getActivity())
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build());
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(OTTApplication.getInstance().getListener());
        startActivityForResult(signInIntent, 9001);
    }

    /**
     * The second Facebook check alone decides the final state: the button and the first "or"
     * divider are shown only when the config flag equals "true" in any case, and are hidden in
     * every other case, including missing configs.
     */
    private void updateSocialLoginVisibility() {

        if(sdkInstance!=null && sdkInstance.getInitService()!=null && sdkInstance.getInitService().getConfigs()!=null
                && sdkInstance.getInitService().getConfigs().getIsFacebookLoginSupported()!=null
                && sdkInstance.getInitService().getConfigs().getIsFacebookLoginSupported().equalsIgnoreCase("false")) {

            facebookButton.setVisibility(View.GONE);
            orLayout.setVisibility(View.GONE);
        }

        if(sdkInstance!=null && sdkInstance.getInitService()!=null && sdkInstance.getInitService().getConfigs()!=null
                && sdkInstance.getInitService().getConfigs().getIsFacebookLoginSupported()!=null
                && sdkInstance.getInitService().getConfigs().getIsFacebookLoginSupported().equalsIgnoreCase("true")) {

            facebookButton.setVisibility(View.VISIBLE);
            orLayout.setVisibility(View.VISIBLE);
        } else {
            orLayout.setVisibility(View.GONE);
            facebookButton.setVisibility(View.GONE);
        }

        // Google visibility uses the same rule with the Google flag, toggling the button together
        // with the second "or" divider.
        if (OttSdk.getInstance().getInitService()!=null && OttSdk.getInstance().getInitService().getConfigs()!=null &&
                OttSdk.getInstance().getInitService().getConfigs().getSupportGoogleLogin()!=null &&
                OttSdk.getInstance().getInitService().getConfigs().getSupportGoogleLogin().equalsIgnoreCase("true")) {
            googleSignInButton.setVisibility(View.VISIBLE);
            secondOrLayout.setVisibility(View.VISIBLE);
        } else {
            googleSignInButton.setVisibility(View.GONE);
            secondOrLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9001) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            // Only a successful result continues; the account id, email and display name are
            // passed to loginWithSocial with the provider tag "google", and a failed or cancelled
            // sign-in does nothing.
            if (result.isSuccess()) {
                GoogleApiClient client = OTTApplication.getInstance().getListener();
                GoogleSignInAccount acct = result.getSignInAccount();
                String personName = acct.getDisplayName();
                String personGivenName = acct.getGivenName();
                String personFamilyName = acct.getFamilyName();
                String personEmail = acct.getEmail();
                String personId = acct.getId();

                loginWithSocial(personId,personEmail,personName,"google");
            }
        } else
            callbackManager.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
        resources = context.getResources();
        titleSetter = (TitleHost) context;

        if(getArguments() !=null) {
            if(getArguments().getString(BundleKeys.navFrom) !=null) {
                origin = (getArguments().getString(BundleKeys.navFrom));
            }
        }
        // An origin of "signin" is turned into "signup" so launchMainActivity treats users coming
        // from the sign-in screen as sign-ups.
        if(origin.equalsIgnoreCase("signin")){
            origin = "signup";
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sdkInstance = OttSdk.getInstance();
        // A value longer than ten characters loses its first two characters before reaching
        // InputValidator; for a 12-character value the last ten are kept, and a 10-character value
        // is passed whole.
        countryCode = PreferenceStore.getInstance(getActivity()).getMobileNumber();
        if(countryCode!=null){
            if(countryCode.length() > 10)
                InputValidator.setPhoneNumber(countryCode.substring(2));
            else
                InputValidator.setPhoneNumber(countryCode);
        }
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        // The layout is inflated with no parent, so the fragment's container supplies the layout
        // parameters when the view is attached.
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.signup_fragment, null);
        Bundle extras = getArguments();
        // eventPrefix must be set before bindViews, because the click handlers wired there call
        // trackEvent.
        if (extras != null && extras.containsKey(BundleKeys.navFromPath)) {
            eventPrefix = extras.getString(BundleKeys.navFromPath);
        } else {
            eventPrefix = "";
        }

        if(extras !=null) {
            if (extras.containsKey(BundleKeys.isTransactionalPack))
                extras.getBoolean(BundleKeys.isTransactionalPack);
            if (extras.containsKey(BundleKeys.pagePath))
                extras.getString(BundleKeys.pagePath);
            PaymentsFragment.PurchaseItem purchaseItem = null;
            if(extras.containsKey("purchaseItem")) {
                purchaseItem = extras.getParcelable("purchaseItem");
            }
        }

        // bindViews runs before the captcha views are looked up; its social visibility update and
        // the listeners below then operate on the inflated tree.
        bindViews(rootView);

        recaptchaLayout = (LinearLayout) rootView.findViewById(R.id.reCaptcha_layout);
        notRobotCheckBox = (CheckBox) rootView.findViewById(R.id.check_i_am_not_robot);
        notRobotText = (TextView) rootView.findViewById(R.id.textView_i_am_not_robot);
        reCaptchaErrorText = (TextView) rootView.findViewById(R.id.reCaptchaErrorText);

        // The layout, the checkbox and its label share one listener, so a tap on any of them
        // starts the same captcha check.
        recaptchaLayout.setOnClickListener(clickListener);
        notRobotCheckBox.setOnClickListener(clickListener);
        notRobotText.setOnClickListener(clickListener);

        // This local variable shadows the sdkInstance field, so the field set in onCreate is left
        // unchanged here.
        OttSdk sdkInstance = OttSdk.getInstance();
        Configs configs;
        if (sdkInstance != null && (configs = sdkInstance.getInitService().getConfigs()) != null) {
            String verifyCaptchaOnAddCard = configs.getVerifyCaptchaOnSignUpPage();
            // The captcha is required only when the config value equals "true" in any case; a
            // null, empty or other value hides the captcha row and leaves submission ungated.
            if (verifyCaptchaOnAddCard != null && !verifyCaptchaOnAddCard.equalsIgnoreCase("") && verifyCaptchaOnAddCard.equalsIgnoreCase("true")) {
                captchaRequired = true;
                recaptchaLayout.setVisibility(View.VISIBLE);
                Log.e("TAG", "verifyCaptchaOnAddCard : " + verifyCaptchaOnAddCard);
            } else {
                captchaRequired = false;
                recaptchaLayout.setVisibility(View.GONE);
                Log.e("TAG", "verifyCaptchaOnAddCard : else ");
            }
        } else {
            Log.e("TAG", "verifyCaptchaOnAddCard : else else");
            captchaRequired = false;
            recaptchaLayout.setVisibility(View.GONE);
        }

        return rootView;
    }

    @Override
    public void onDialogAction(boolean b, int position) {

    }

    @Override
    public void onDialogAction(boolean b, int position, int i2) {

    }

    @Override
    public void onResume() {
        super.onResume();
        titleSetter.setTitle(resources.getString(R.string.sign_up));
    }

    @Override
    public void onCountriesLoaded() {
        onReady();
    }

    private void onReady() {

    }

    /**
     * Looks up the form views, fills texts from resources and configs, and wires all listeners and
     * both social logins; it uses the activity field for the font asset, so onAttach must have run
     * first.
     */
    void bindViews(View view) {

        progressBar = (ProgressBar)view.findViewById(R.id.progressBar);
        TextView subsTitle = (TextView)view.findViewById(R.id.termAndConditionText);

        privacyPolicyText = (TextView) view.findViewById(R.id.privacyPolicyTV);

        emailLayout = (TextInputLayout) view.findViewById(R.id.emailSupportLayout);
        passwordLayout = (TextInputLayout) view.findViewById(R.id.passwordSupportLayout);

        emailEditText = (TextInputEditText) view.findViewById(R.id.emailEditText);
        passwordEditText = (TextInputEditText) view.findViewById(R.id.passwordEditText);
        showPasswordText  = (TextView)view.findViewById(R.id.showPasswordSignUp);

        // The font is kept in a field because the show/hide toggle must reapply it after each
        // input type change.
        typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/nunito_regular.ttf");
        passwordEditText.setTypeface(typeface);
        signUpButton = (Button) view.findViewById(R.id.sign_up_button);
        progressBar.setVisibility(View.GONE);

        actionSupportText = (TextView) view.findViewById(R.id.actionSupportText);
        footerSignInText = (TextView) view.findViewById(R.id.footerActionsignupButton);
        facebookButton = (Button) view.findViewById(R.id.facebookButton);
        orLayout = view.findViewById(R.id.or_layout);
        secondOrLayout = view.findViewById(R.id.second_or_layout);
        googleSignInButton = view.findViewById(R.id.google_sign_in_button);
        actionSupportText.setText(resources.getString(R.string.have_a_acct));
        footerSignInText.setText(resources.getString(R.string.sign_in));
        headerTitle = view.findViewById(R.id.headerTitle);
        ottSdk = OttSdk.getInstance();
        String title = (ottSdk != null && ottSdk.getInitService() != null && ottSdk.getInitService().getConfigs() != null)
                ? ottSdk.getInitService().getConfigs().getSigninTitle() : null;
        // A non-blank sign-up title from the configs wins; otherwise the bundled string resource
        // is used.
        if(ottSdk!=null && ottSdk.getInitService() !=null
                && ottSdk.getInitService().getConfigs()!=null && ottSdk.getInitService().getConfigs().getSignupTitle()!=null
                && ottSdk.getInitService().getConfigs().getSignupTitle().trim().length()>0){
            headerTitle.setText(ottSdk.getInitService().getConfigs().getSignupTitle());
        }else
            headerTitle.setText(getResources().getString(R.string.signupTitle));
        showPasswordText.setOnClickListener(clickListener);
        footerSignInText.setOnClickListener(clickListener);
        signUpButton.setOnClickListener(clickListener);

        String termsAndConditionValue = getResources().getString(R.string.see_our_privacy_policy);
        Spannable spannablePrivacyPolicy = new SpannableString(termsAndConditionValue);

        final ClickableSpan privacyPolicyClaus = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                trackEvent(AnalyticsTracker.PRIVACY_POLICY_EVENT);
                FragmentNavigator.openWebViewPage(getActivity(), BundleKeys.navFromHamburgerPrivacy,null);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };
        // The link spans run from the first "Privacy Policy" in the localized string to its end;
        // in "See our Privacy Policy" that is the last 14 characters, and a translation without
        // that phrase shows plain text with no link.
        if(termsAndConditionValue.contains("Privacy Policy")) {
            spannablePrivacyPolicy.setSpan(privacyPolicyClaus, spannablePrivacyPolicy.toString().indexOf("Privacy Policy"), spannablePrivacyPolicy.length(), 0);
            spannablePrivacyPolicy.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.privacy_policy_text_color)), spannablePrivacyPolicy.toString().indexOf("Privacy Policy"), spannablePrivacyPolicy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        privacyPolicyText.setText(spannablePrivacyPolicy);
        // LinkMovementMethod is what routes taps on the ClickableSpan to its onClick; without it
        // the text would not react.
        privacyPolicyText.setMovementMethod(LinkMovementMethod.getInstance());

        emailEditText.addTextChangedListener(emailWatcher);
        passwordEditText.addTextChangedListener(passwordWatcher);

        googleSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startGoogleSignIn();
            }
        });

        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Facebook login is started with this fragment as the caller, so the result
                // returns through onActivityResult and then to callbackManager.
                LoginManager.getInstance().logInWithReadPermissions(SignUpFragment.this, Arrays.asList("public_profile", "email", "user_birthday", "user_friends"));
            }
        });
        // The callback manager must exist before the Facebook flow returns; it is created on every
        // bindViews, and cancel and error results are ignored.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                handleFacebookLogin(loginResult);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
            }
        });

        // load the countries if they are not loaded yet
        if (OTTApplication.countries.size()==0) {
            // When the country list is empty it is loaded asynchronously and onReady follows
            // through onCountriesLoaded; otherwise onReady runs at once.
            AppUtils.loadCountries(this);
        } else {
            onReady();
        }
        // show or hide the social login options from the configs
        updateSocialLoginVisibility();
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch(v.getId()) {

                case R.id.reCaptcha_layout:
                case R.id.check_i_am_not_robot:
                case R.id.textView_i_am_not_robot:
                    // The box is unchecked before each check so it only shows a tick after a
                    // non-empty token arrives.
                    notRobotCheckBox.setChecked(false);
                    GoogleServicesUtils.verifySafetyNet(getActivity(), new CaptchaCallback() {
                        @Override
                        public void onCaptchaResult(String callBackCaptchaToken) {
                            // A valid token is stored and the three captcha views stop taking
                            // clicks so it cannot be replaced; an empty or null token clears state
                            // and shows the error text.
                            if (callBackCaptchaToken != null && !callBackCaptchaToken.equalsIgnoreCase("")) {
                                captchaToken = callBackCaptchaToken;
                                notRobotCheckBox.setChecked(true);
                                notRobotCheckBox.setClickable(false);
                                recaptchaLayout.setClickable(false);
                                notRobotText.setClickable(false);
                                reCaptchaErrorText.setVisibility(View.GONE);
                            } else {
                                resetCaptcha(true);
                            }
                        }
                    });
                    break;

                case R.id.sign_up_button:
                    if (getActivity() != null) {
                        ((LoadScreenActivity) getActivity()).hideSoftKeyboard();
                    }
                    submitSignUp();
                    break;
                // The sign-in footer pops one back-stack entry if there is any and then shows the
                // sign-in screen with this fragment's arguments.
                case R.id.footerActionsignupButton:
                    if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                    trackEvent(AnalyticsManager.signInName);
                    FragmentNavigator.showScreenFragmentByOrdinal(getActivity(), ScreenType.SIGNIN, getArguments());
                    break;
                case R.id.privacyPolicyTV:
                    trackEvent(AnalyticsTracker.PRIVACY_POLICY_EVENT);
                    FragmentNavigator.openWebViewPage(getActivity(), BundleKeys.privacyPolicyPage, null);
                    break;
                // The label text is the state: when it reads the "hide" string the password is
                // masked and the label switches to "show", and the reverse otherwise; the cursor
                // is moved to the end after each switch.
                case R.id.showPasswordSignUp:
                    if (showPasswordText.getText().toString().equalsIgnoreCase(getActivity().getResources().getString(R.string.hide))) {
                        showPasswordText.setText(getActivity().getResources().getString(R.string.show));
                        passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        passwordEditText.setTypeface(typeface);
                        passwordEditText.setSelection(passwordEditText.length());
                    } else {
                        showPasswordText.setText(getActivity().getResources().getString(R.string.hide));
                        passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT);
                        passwordEditText.setTypeface(typeface);
                        passwordEditText.setSelection(passwordEditText.length());
                    }
                    break;
            }
        }
    };
    /**
     * Clears the stored token and makes the captcha views clickable again; the error text is shown
     * only when checkBox is true.
     */
    private void resetCaptcha(boolean checkBox) {
        captchaToken = null;
        if (notRobotCheckBox != null) {
            notRobotCheckBox.setChecked(false);
            notRobotCheckBox.setClickable(true);
        }
        if (recaptchaLayout != null) {
            recaptchaLayout.setClickable(true);
        }
        if (notRobotText != null) {
            notRobotText.setClickable(true);
        }
        if (notRobotText != null && checkBox) {
            reCaptchaErrorText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Any edit to the password clears its error, so a message from submitSignUp disappears as soon
     * as the user starts correcting.
     */
    TextWatcher passwordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            passwordLayout.setErrorEnabled(false);
        }

        @Override
        public void afterTextChanged(Editable s) {}
    };
    /**
     * Same behavior for the email field's error.
     */
    TextWatcher emailWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            emailLayout.setErrorEnabled(false);
        }

        @Override
        public void afterTextChanged(Editable s) {}
    };


    /**
     * Asks the Graph API for the logged-in user's id, name, email, gender and birthday, then hands
     * id, email and name to loginWithSocial with the provider tag "facebook".
     */
    private void handleFacebookLogin(LoginResult loginResult) {

        GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback(){

            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {

                Log.v("LoginActivity", response.toString());
                String email = "";
                String name = "";
                String facebookId = "";
                try {
                    // Missing keys become empty strings; if a read throws, the values already read
                    // are kept and the rest stay empty, and the social login still goes ahead.
                    email = object.has("email")?object.getString("email"):"";
                    facebookId = object.has("id")?object.getString("id"):"";
                    name = object.has("name")?object.getString("name"):"";
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                loginWithSocial(facebookId,email,name,"facebook");
            }
        });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,email,gender,birthday");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Tries to log in with the provider id first; the progress bar stays visible while the request
     * runs and is hidden on success or on a plain error.
     */
    private void loginWithSocial(String socialId, String socialEmail, String socialName, String from) {

        progressBar.setVisibility(View.VISIBLE);
        sdkInstance.getServiceManager().updateProfile(socialId,from,5,new UserService.Callback2<User>() {
            @Override
            public void onSuccess(User user) {

                progressBar.setVisibility(View.GONE);
                if(getActivity()==null){
                    return;
                }
                // Languages returned with the user are stored in the session before leaving the
                // screen.
                if(user !=null) {
                    if (user.getLanguages() != null) {
                        OttSdk.getInstance().getSessionStore().setUserLanguage(user.getLanguages());
                    }
                }

                // When the host was opened for a result, result code 12 is set and the screen
                // backs out instead of starting MainActivity.
                if ( getActivity()!=null && ((LoadScreenActivity) getActivity()).extraType.equalsIgnoreCase(BundleKeys.returnForResult)) {
                    getActivity().setResult(12);
                    getActivity().onBackPressed();
                    return;
                }
                launchMainActivity();
            }
            @Override
            public void onError(com.evberen.ottsdk.model.Error error) {
                if(getActivity()==null){
                    return;
                }
                // -1000: register with the social account details
                if(error != null && error.getCode() == -1000) {
                    registerWithEmail(socialId,socialEmail,socialName,from);
                    return;
                }
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Creates an account from the social details, but only when the provider supplied a non-blank
     * email; without one the social sessions are signed out and a long toast asks for an email.
     */
    private void registerWithEmail(String socialId, String socialEmail, String socialName, String from) {

        if(socialEmail !=null && socialEmail.trim().length() >=1) {
            progressBar.setVisibility(View.VISIBLE);
            // Empty strings are passed for the fields this flow does not collect; on success the
            // flow matches loginWithSocial, so the user lands in the same place either way.
            sdkInstance.getServiceManager().updateAccount(socialName,socialEmail,"",socialId,from,"","",new UserService.Callback2<User>() {
                @Override
                public void onSuccess(User user) {
                    progressBar.setVisibility(View.GONE);
                    if(getActivity()==null){
                        return;
                    }
                    if(user !=null) {
                        if(user.getLanguages() !=null){
                            OttSdk.getInstance().getSessionStore().setUserLanguage(user.getLanguages());
                        }
                    }

                    if ( getActivity()!=null && ((LoadScreenActivity) getActivity()).extraType.equalsIgnoreCase(BundleKeys.returnForResult)) {
                        getActivity().setResult(12);
                        getActivity().onBackPressed();
                        return;
                    }

                    launchMainActivity();
                }
                @Override
                public void onError(com.evberen.ottsdk.model.Error error) {
                    progressBar.setVisibility(View.GONE);
                    if(getActivity()==null){
                        return;
                    }
                    // On failure the social provider sessions are signed out when the host is a
                    // live LoadScreenActivity, so the next attempt starts with a fresh account
                    // choice.
                    if (getActivity()!=null && !getActivity().isFinishing()) {
                        if (getActivity() instanceof LoadScreenActivity) {
                            ((LoadScreenActivity) getActivity()).signOutSocialAccounts();
                        }
                    }
                    Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        }else {
            if (getActivity()!=null && !getActivity().isFinishing()) {
                if (getActivity() instanceof LoadScreenActivity) {
                    ((LoadScreenActivity) getActivity()).signOutSocialAccounts();
                }
            }
            if (progressBar!=null)
                progressBar.setVisibility(View.GONE);
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.email_mandatory), Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Finishes the host activity outright, not just this fragment.
     */
    public void closeScreen() {
        getActivity().finish();
    }
    /**
     * Sends the event twice: to AnalyticsTracker with eventPrefix in front, where a
     * NullPointerException is swallowed, and to AnalyticsManager without the prefix under the
     * sign-in screen type; with prefix "intro_" and name "click" the first gets "intro_click" and
     * the second "click".
     */
    private void trackEvent(String eventName) {
        try {
            String eventNameFinal = eventPrefix + eventName;
            AnalyticsTracker.getInstance().trackEvent(eventNameFinal);
        } catch (NullPointerException ne) {
        }
        HashMap<String, String> extraParam = new HashMap<>();
        try {
            // email is only filled by submitSignUp, so events tracked before the first submit
            // carry no email attribute.
            if (email != null && email.trim().length() > 0) {
                extraParam.put(AnalyticsManager.userTypeEvent, email);
            }
        } catch (Exception e) {
        }
        Logger2.log("SIGNUP_EVENTS", "" + eventName);
        AnalyticsManager.getInstance().trackScreenEventWithAttributes(ScreenType.SIGNIN, null, null, null, eventName,AnalyticsManager.signUpName, extraParam);
    }

    /**
     * Records a sign-up outcome under the sign-up screen type; the failure reason is attached only
     * when success is false, and any exception while building or sending is swallowed so analytics
     * cannot break the sign-up flow.
     */
    private void trackSignUpEvent(String eventName,boolean success,String message, String from) {
        try {
            HashMap<String, String> extraParam = new HashMap<>();
            try {
                if (email != null && email.trim().length() > 0) {
                    extraParam.put(AnalyticsManager.userTypeEvent, email);
                }
                if (!success){
                extraParam.put(AnalyticsManager.reasonEvent, message);
                }
                Logger2.log("TAG", "#ATTRIBUTE_REASON : " + message);

            } catch (Exception e) {
            }
            Logger2.log("SIGNUP_EVENTS", eventName + " "+message + " "+from);
            AnalyticsManager.getInstance().trackScreenEventWithAttributes(ScreenType.SIGNUP, null, null, null, eventName, from, extraParam);

        } catch (Exception e) {
        }
    }
}
