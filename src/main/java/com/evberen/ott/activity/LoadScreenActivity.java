/*
 * Hosts account, sign-in, language and payment screens as fragments in one frame (layout_frame),
 * under a toolbar and a bottom tab strip built from the SDK's menu list. Choosing a tab or a
 * toolbar menu item stores that menu code in MainActivity.pendingMenu and finishes this activity.
 * Back presses and results from launched activities are routed by the fragment currently shown and
 * by extraType, the navFrom value from the launching intent. They can pop fragments, set a result
 * code and finish, or restart at MainActivity. The ignoreSelection flag is shared by the tab
 * listeners, onActivityResult and onResume, so the first tab selection callback is consumed before
 * pending menus close the screen.
 */
package com.evberen.ott.activity;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.facebook.login.LoginManager;
import com.frndlytv.R;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.OnTabReselectListener;
import com.roughike.bottombar.OnTabSelectListener;
import com.evberen.ott.MainActivity;
import com.evberen.ott.OTTApplication;
import com.evberen.ott.events.TitleHost;
import com.evberen.ott.enums.ListType;
import com.evberen.ott.enums.OTPType;
import com.evberen.ott.enums.ScreenType;
import com.evberen.ott.fragments.PackagesFragment;
import com.evberen.ott.fragments.PaymentDetailsFragment;
import com.evberen.ott.fragments.PaymentsFragment;
import com.evberen.ott.fragments.PaymentSuccessFragment;
import com.evberen.ott.fragments.menu.MenuFragment;
import com.evberen.ott.fragments.account.ForgotOtpFragment;
import com.evberen.ott.fragments.account.ForgotPasswordFragment;
import com.evberen.ott.fragments.account.LanguageFragment;
import com.evberen.ott.fragments.account.OtpFragment;
import com.evberen.ott.fragments.account.PasswordResetFragment;
import com.evberen.ott.fragments.account.SignInFragment;
import com.evberen.ott.fragments.account.SignUpFragment;
import com.evberen.ott.fragments.payment.CouponCodeFragment;
import com.evberen.ott.fragments.payment.OrderSummaryFragment;
import com.evberen.ott.fragments.payment.PaymentFragment;
import com.evberen.ott.fragments.payment.PaymentGatewayFragment;
import com.evberen.ott.fragments.payment.PaymentGatewaysFragment;
import com.evberen.ott.fragments.payment.PayPalPaymentFragment;
import com.evberen.ott.fragments.payment.PlanSelectionFragment;
import com.evberen.ott.utils.AppConfig;
import com.evberen.ott.utils.BundleKeys;
import com.evberen.ott.utils.FragmentNavigator;
import com.evberen.ott.utils.Logger2;
import com.evberen.ott.widget.ListHeaderItem;
import com.evberen.ottsdk.OttSdk;
import com.evberen.ottsdk.enums.Device;
import com.evberen.ottsdk.model.Menu;

import java.util.ArrayList;
import java.util.List;

public class LoadScreenActivity extends LocaleActivity implements TitleHost {

    /**
     * navFrom value from the launching intent, or empty when that extra is absent. onBackPressed
     * compares it case-insensitively with BundleKeys navigation values, and it is passed to the
     * help web view.
     */
    public String extraType = "";
    Toolbar toolbar;

    public BottomBar bottomBar;
    public TabLayout bottomTabs;

    private TextView titleView;
    private TextView helpView;

    /**
     * Read from the boolean "listType" extra in onCreate. When true, onCreate shows an account
     * list instead of a screen fragment.
     */
    private boolean isListMode;

    private ScreenType screenType;
    /**
     * Refilled in place by populateTabs and read by onCreateOptionsMenu. It stays null when
     * onCreate skips populateTabs for the PAYMENTS, SIGNUP and SIGNIN screens, so the settings
     * item then stays hidden.
     */
    public List<Menu> menus;
    private Typeface typeface;

    public List<ListHeaderItem<PaymentsFragment.PurchaseItem>> tabItems = new ArrayList<ListHeaderItem<PaymentsFragment.PurchaseItem>>();
    /**
     * Starts true and is set true again in onCreate. The first onTabSelected callback from either
     * tab listener only clears it. onActivityResult and onResume finish for a pending menu only
     * once it is false. The reselect listeners do not check it.
     */
    private boolean ignoreSelection = true;
    public List pendingItems = new ArrayList<>();
    /**
     * Set to true in onActivityResult for result 31 over a MenuFragment, and for RESULT_OK over
     * the menu PackagesFragment. This class never sets it back to false.
     */
    public boolean backHandled = false;
    private LinearLayout clientLogoLayout;
    public boolean isBusy = false;

    /**
     * Debounce for the help button. A click clears this flag and posts enableHelpRunnable one
     * second later, so taps within that second open no second help page.
     */
    public boolean helpClickable = true;
    public Handler handler = new Handler();
    public Runnable enableHelpRunnable = new Runnable() {
        @Override
        public void run() {
            helpClickable = true;
        }
    };

    /**
     * Listener for the Material bottom tabs. Each tab's tag is the menu code given in
     * populateTabs, and it becomes pendingMenu. Reselecting a tab skips both the ignoreSelection
     * check and the tinting.
     */
    private TabLayout.OnTabSelectedListener tabListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            if (ignoreSelection) {
                ignoreSelection = false;
                return;
            }
            // Every tab added by populateTabs has a custom_tab view, so the icon and label lookups
            // find views there.
            ImageView tabIcon = (ImageView) tab.getCustomView().findViewById(R.id.tab_icon);
            tabIcon.setColorFilter(getResources().getColor(R.color.rm_theme_color));
            TextView textView = (TextView) tab.getCustomView().findViewById(R.id.tabContent);
            textView.setTextColor(getResources().getColor(R.color.rm_theme_color));
            MainActivity.pendingMenu = tab.getTag().toString();
            finish();
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            MainActivity.pendingMenu = tab.getTag().toString();
            finish();
        }
    };

    /**
     * Listener for the BottomBar widget. It maps four item ids to fixed menu codes. Any other id
     * leaves pendingMenu as it was, but the activity still finishes.
     */
    private OnTabSelectListener bottomSelectListener = new OnTabSelectListener() {
        @Override
        public void onTabSelected(int tabId) {
            if (ignoreSelection) {
                ignoreSelection = false;
                return;
            }
            switch (tabId) {
                case R.id.nav_guide:
                    MainActivity.pendingMenu = "guide";
                    break;
                case R.id.nav_my_recordings:
                    MainActivity.pendingMenu = "my_recordings";
                    break;
                case R.id.nav_ondemand:
                    MainActivity.pendingMenu = "on_demand";
                    break;
                case R.id.nav_settings:
                    MainActivity.pendingMenu = "settings";
                    break;
            }
            finish();
        }
    };

    /**
     * Same id-to-code mapping as the select listener, but with no ignoreSelection check, so the
     * first reselect already finishes the activity.
     */
    private OnTabReselectListener bottomReselectListener = new OnTabReselectListener() {
        @Override
        public void onTabReSelected(@IdRes int tabId) {
            switch (tabId) {
                case R.id.nav_guide:
                    MainActivity.pendingMenu = "guide";
                    break;
                case R.id.nav_my_recordings:
                    MainActivity.pendingMenu = "my_recordings";
                    break;
                case R.id.nav_ondemand:
                    MainActivity.pendingMenu = "on_demand";
                    break;
                case R.id.nav_settings:
                    MainActivity.pendingMenu = "settings";
                    break;
            }
            finish();
        }
    };

    /**
     * Starts MainActivity as a launcher entry and closes this one. The setFlags call replaces the
     * flags added just before it, so the intent carries CLEAR_TASK and NEW_TASK. That clears the
     * current task and makes MainActivity its new root.
     */
    private void restartApp() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Writes the text to the custom title view and blanks the action bar's own title so only one
     * title appears. It does not change visibility, and onCreate starts with the title view hidden
     * and the logo shown.
     */
    public void setToolbarTitle(String title) {
        titleView.setText(title);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
        }
    }

    /**
     * Puts the toolbar into titled mode: up arrow, primary colour, visible title and hidden logo.
     * This is the same state list mode sets up in onCreate.
     */
    public void setTitleWithHomeUp(String title) {
        titleView.setText(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimary)));
        titleView.setVisibility(View.VISIBLE);
        clientLogoLayout.setVisibility(View.GONE);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
        }
    }


    /**
     * Hides the keyboard using the window token of the given view. Flags 0 hide it however it was
     * opened. hideSoftKeyboard below uses the decor view and HIDE_NOT_ALWAYS instead.
     */
    public void hideKeyBoard(View view) {
        InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Dispatches mainly on resultCode and acts on whichever fragment is in layout_frame when the
     * result arrives. The request code only matters in the RESULT_OK and default branches.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.layout_frame);
        // finish() does not return early, so the switch below still runs for this result even when
        // the activity is closing for a pending menu.
        if (MainActivity.pendingMenu.trim().length() > 0 && !ignoreSelection) {
            LoadScreenActivity.this.finish();
        }

        switch (resultCode) {
            case 31:
                if (currentFragment instanceof MenuFragment) {
                    backHandled = true;
                }
                break;
            // Results 12 and 14 refresh whichever payment screen is shown. Result 19 is set for
            // this activity's own caller only when the packages list was reloaded.
            case 12:
            case 14:
                if (currentFragment instanceof PaymentFragment) {
                    ((PaymentFragment) currentFragment).refreshPayment();
                }
                if (currentFragment instanceof PackagesFragment) {
                    ((PackagesFragment) currentFragment).loadPackages();
                    setResult(19);
                }
                break;
            // For request codes 20 and 12, the whole fragment stack is cleared and the activity
            // finishes with RESULT_OK. Other request codes continue in the else branch with order
            // handling.
            case RESULT_OK:
                if (requestCode == 20 || requestCode == 12) {
                    popBackStackAndFinish();
                } else {
                    // The fully qualified menu PackagesFragment is a different class from the
                    // imported PackagesFragment. currentFragment still refers to the instance
                    // found before this pop, so the checks below test that same fragment.
                    if (currentFragment instanceof com.evberen.ott.fragments.menu.PackagesFragment) {
                        backHandled = true;
                        getSupportFragmentManager().popBackStackImmediate();
                    }

                    if (data != null) {
                        // A non-null returned intent is expected to carry extras holding the order
                        // id. That id starts order polling on the packages or payment details
                        // screen.
                        String orderId = data.getExtras().getString(BundleKeys.orderId);
                        if (currentFragment instanceof PackagesFragment) {
                            ((PackagesFragment) currentFragment).startOrderPolling(orderId);
                        }

                        if (currentFragment instanceof PaymentDetailsFragment) {
                            ((PaymentDetailsFragment) currentFragment).startOrderPolling(orderId);
                        }
                    }
                }
                break;
            // Result -2 is deliberately ignored.
            case -2:
                break;
            // For result 99 the returned intent is dereferenced without a null check, so the
            // launched activity must return data. Its bundle goes to the packages or gateway
            // verification handler.
            case 99:
                Bundle bundle = data.getExtras();
                if (currentFragment instanceof PackagesFragment) {
                    ((PackagesFragment) currentFragment).handlePaymentResult(bundle);
                }
                if (currentFragment instanceof PaymentGatewaysFragment) {
                    ((PaymentGatewaysFragment) currentFragment).handleVerificationResult(bundle);
                }
                break;
            case 130:
                if (currentFragment instanceof com.evberen.ott.fragments.menu.PackagesFragment) {
                    popBackStackAndFinish();
                }
                break;
            // Any other result lands here, for example RESULT_CANCELED (0). With request code 14
            // it reloads packages if that screen is shown and sets result 19 regardless of the
            // fragment. With request code 20 it clears the stack and finishes.
            default:
                if (requestCode == 12
                        || requestCode == 14) {
                    if (currentFragment instanceof PackagesFragment) {
                        ((PackagesFragment) currentFragment).loadPackages();
                    }
                    setResult(19);
                } else if (requestCode == 20) {
                    popBackStackAndFinish();
                }
                break;
        }
    }

    /**
     * Runs in three stages. First, screens with a payment or sign-out in progress swallow the
     * press. Then fragment-specific exits may set a result and finish. Otherwise one back-stack
     * entry is popped, or the activity finishes when only one remains.
     */
    @Override
    public void onBackPressed() {
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.layout_frame);

        // While signing out or while a payment is in progress, back does nothing, so the flow
        // cannot be abandoned midway.
        if (currentFragment instanceof MenuFragment
                && ((MenuFragment) currentFragment).signingOut) {
            return;
        }
        if (currentFragment instanceof PaymentDetailsFragment
                && (((PaymentDetailsFragment) currentFragment).paymentInProgress)) {
            return;
        }
        if (currentFragment instanceof PaymentGatewayFragment
                && (((PaymentGatewayFragment) currentFragment).awaitingPayment)) {
            return;
        }
        if (currentFragment instanceof PayPalPaymentFragment
                && (((PayPalPaymentFragment) currentFragment).paymentInProgress)) {
            return;
        }

        // Reached on every back press that passes the guards above, including ones that only pop a
        // fragment.
        if (OttSdk.getInstance() != null) {
            OttSdk.getInstance().release();
        }


        // setTouchBlocked(true) makes the whole window untouchable, so touches are restored before
        // leaving payment details.
        if (currentFragment instanceof PaymentDetailsFragment) {
            setTouchBlocked(false);
        }

        // The OTP screen decides its own back behaviour, and nothing else here runs.
        if (currentFragment instanceof OtpFragment) {
            ((OtpFragment) currentFragment).handleBackPress();
            return;
        }
        // From the intro, back on the language screen reloads it instead of leaving.
        if (currentFragment instanceof LanguageFragment
                && getIntent().getBooleanExtra(BundleKeys.fromIntro, false)) {
            ((LanguageFragment) currentFragment).reload();
            return;
        }
        // Set for sign-up or sign-in screens opened from a details page. It is only read in the
        // final single-entry branch.
        boolean popFromDetails = false;

        if (currentFragment instanceof SignUpFragment) {
            if (getIntent().getBooleanExtra(BundleKeys.fromIntro, false)) {
                ((SignUpFragment) currentFragment).closeScreen();
                return;
            } else if (getIntent().getBooleanExtra(BundleKeys.fromDetails, false)) {
                popFromDetails = true;
            }
        } else if (currentFragment instanceof SignInFragment) {
            if (getIntent().getBooleanExtra(BundleKeys.fromIntro, false)) {
                ((SignInFragment) currentFragment).closeScreen();
                return;
            } else if (getIntent().getBooleanExtra(BundleKeys.navFromForgotPassword, false)) {
                ((SignInFragment) currentFragment).closeScreen();
                return;
            } else if (getIntent().getBooleanExtra(BundleKeys.fromDetails, false)) {
                popFromDetails = true;
            }
        } else if (currentFragment instanceof PackagesFragment) {
            // From a details page, backing out of packages returns RESULT_OK at once. Otherwise
            // RESULT_CANCELED is recorded and the normal stack pop below continues.
            if (extraType.equalsIgnoreCase(BundleKeys.navFromDetailsKey)) {
                setResult(RESULT_OK);
                finish();
                return;
            }

            setResult(RESULT_CANCELED);
        } else if (currentFragment instanceof PaymentSuccessFragment) {
            // The success screen always ends the activity. Payment, login and intro origins
            // restart the app, an OTP origin returns 12, and any other origin returns RESULT_OK.
            if (extraType.equalsIgnoreCase(BundleKeys.navFromPayment)
                    || extraType.equalsIgnoreCase(BundleKeys.navFromLogin)
                    || extraType.equalsIgnoreCase(BundleKeys.fromIntro)) {
                restartApp();
                return;
            }
            if (extraType.equalsIgnoreCase(BundleKeys.navFromOtp)) {
                setResult(12);
                finish();
                return;
            }

            setResult(RESULT_OK);
            finish();
            return;
        } else if (currentFragment instanceof OrderSummaryFragment) {
            if (extraType.equalsIgnoreCase(BundleKeys.navFromDetailsKey)
                    || extraType.equalsIgnoreCase(BundleKeys.navFromPayment)) {
                ((OrderSummaryFragment) currentFragment).openSignIn();
                return;
            }
        } else {
            // Gateway and PayPal screens opened from payment return result 12. Other origins fall
            // through to the stack pop.
            if (currentFragment instanceof PaymentGatewayFragment
                    || currentFragment instanceof PayPalPaymentFragment) {
                if (extraType.equalsIgnoreCase(BundleKeys.navFromPayment)) {
                    setResult(12);
                    finish();
                    return;
                }
            } else if (currentFragment instanceof MenuFragment
                    || currentFragment instanceof PlanSelectionFragment) {
                if (extraType.equalsIgnoreCase(BundleKeys.navFromOtp)) {
                    setResult(9);
                    finish();
                    return;
                } else if (extraType.equalsIgnoreCase(BundleKeys.fromIntro)
                        && OttSdk.getInstance().getSessionStore().getUser() != null) {
                    restartApp();
                    return;
                }
            }
        }

        Logger2.debug("on back pressed", "on back pressed : " + getSupportFragmentManager().getBackStackEntryCount());

        // With more than one entry, one is popped. With a single entry, the activity finishes with
        // RESULT_CANCELED instead of leaving the frame empty.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStackImmediate();

            // Unwinds the forgot-password flow in one press. Example: stack SignIn,
            // ForgotPassword, ForgotOtp, PasswordReset (4). The pops go to ForgotOtp (3), then
            // ForgotPassword (2), then SignIn (1). Each extra pop runs only while more than one
            // entry remains.
            if (currentFragment instanceof PasswordResetFragment) {
                Fragment tempChildana = getSupportFragmentManager().findFragmentById(R.id.layout_frame);
                if (tempChildana instanceof ForgotOtpFragment) {
                    if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                        getSupportFragmentManager().popBackStackImmediate();
                    }

                    tempChildana = getSupportFragmentManager().findFragmentById(R.id.layout_frame);

                    if (tempChildana instanceof ForgotPasswordFragment) {

                        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                            getSupportFragmentManager().popBackStackImmediate();
                        }
                    }
                    return;
                }
            }

            // Checks the fragment now visible after the pop. An OTP screen is skipped with one
            // more pop, or the activity finishes if it was the last entry. Payment, coupon and
            // plan screens get touches re-enabled, and any other fragment has onResume called
            // directly.
            Fragment previous_fragment = getSupportFragmentManager().findFragmentById(R.id.layout_frame);
            if (previous_fragment instanceof OtpFragment) {
                if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                    getSupportFragmentManager().popBackStackImmediate();
                } else {
                    finish();
                }
            } else if (previous_fragment instanceof PaymentFragment) {
                setTouchBlocked(false);
            } else if (previous_fragment instanceof CouponCodeFragment) {
                setTouchBlocked(false);
            } else if (previous_fragment instanceof PlanSelectionFragment) {
                setTouchBlocked(false);
            } else {
                previous_fragment.onResume();
            }
        } else {
            if ((currentFragment instanceof SignInFragment
                    || currentFragment instanceof SignUpFragment) && popFromDetails) {
                getSupportFragmentManager().getBackStackEntryCount();
            }
            setResult(RESULT_CANCELED);
            finish();
        }
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_activity);
        // Resizes the layout when the keyboard opens so input fields are not covered.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        toolbar = (Toolbar) findViewById(R.id.toolBar);
        titleView = (TextView) findViewById(R.id.toolbar_title);
        helpView = findViewById(R.id.help);
        titleView.setVisibility(View.GONE);
        clientLogoLayout = (LinearLayout) findViewById(R.id.client_logo_layout);
        clientLogoLayout.setVisibility(View.VISIBLE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        AppBarLayout appBarLayout = findViewById(R.id.appBarLayoutContainer);

        // Re-arms the swallowing of the first tab selection for this new instance.
        ignoreSelection = true;
        bottomBar = (BottomBar) findViewById(R.id.bottomBar);
        bottomBar.setBackgroundColor(getResources().getColor(R.color.home_bg_color));
        bottomTabs = findViewById(R.id.bottom_tabs);
        extraType = "";

        typeface = Typeface.createFromAsset(getAssets(), "fonts/nunito_regular.ttf");

        // The SDK must exist before populateTabs and the session lookups below call
        // OttSdk.getInstance().
        if (OttSdk.getInstance() == null) {
            OttSdk.init(this, Device.MOBILE);
        }

        helpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (helpClickable) {
                    helpClickable = false;
                    handler.postDelayed(enableHelpRunnable, 1000);
                    if (AppConfig.helpPageUrl.trim().length() > 0) {
                        FragmentNavigator.openWebViewWithTitle(LoadScreenActivity.this,
                                BundleKeys.navHelp,
                                AppConfig.helpPageUrl,
                                getResources().getString(R.string.help_center),
                                extraType);
                    }
                }
            }
        });
        // The intent must carry extras here, because getExtras() is dereferenced directly.
        isListMode = getIntent().getExtras().getBoolean("listType");

        screenType = getIntent().getExtras() != null ? (ScreenType) getIntent().getExtras().get(BundleKeys.screenType)
                : null;

        // Payment, sign-up and sign-in screens hide the tab strip and skip building it, so menus
        // stays null for them.
        if (screenType != null
                && (screenType == ScreenType.PAYMENTS
                || screenType == ScreenType.SIGNUP
                || screenType == ScreenType.SIGNIN)) {
            bottomTabs.setVisibility(View.GONE);
        } else {
            populateTabs(OttSdk.getInstance().getInitService().getMenus());
            bottomTabs.setVisibility(View.VISIBLE);
        }

        // Fills extraType from navFrom. Both branches below read the extra again, and list mode
        // overwrites this value.
        if (getIntent().hasExtra(BundleKeys.navFrom)) {
            extraType = getIntent().getExtras().getString(BundleKeys.navFrom);
        }

        // Looks for a settings tab, then its __2 variant. populateTabs adds no tab for either
        // code, so with tabs built here the else branch selects the first tab, tinted with the
        // inactive colour.
        String selecTabName = "settings";
        if (findTabIndex(selecTabName) <= -1) {
            selecTabName = "settings__2";
        }
        int selectedIndex = findTabIndex(selecTabName);
        if (selectedIndex > -1) {
            TabLayout.Tab tab = bottomTabs.getTabAt(selectedIndex);
            bottomTabs.selectTab(tab);
            ImageView tabIcon = (ImageView) tab.getCustomView().findViewById(R.id.tab_icon);
            tabIcon.setColorFilter(getResources().getColor(R.color.rm_theme_color));
            TextView textView = (TextView) tab.getCustomView().findViewById(R.id.tabContent);
            textView.setTextColor(getResources().getColor(R.color.rm_theme_color));
        } else {
            // tab1 is null when no tabs were built, as for the payment, sign-up and sign-in
            // screens.
            TabLayout.Tab tab1 = bottomTabs.getTabAt(0);
            if (tab1 != null) {
                bottomTabs.selectTab(tab1);
                ImageView tabIcon = (ImageView) tab1.getCustomView().findViewById(R.id.tab_icon);
                tabIcon.setColorFilter(getResources().getColor(R.color.bottombar_tab_inactive_text_color));
                TextView textView = (TextView) tab1.getCustomView().findViewById(R.id.tabContent);
                textView.setTextColor(getResources().getColor(R.color.bottombar_tab_inactive_text_color));
            }
        }


        // The listeners are attached only after the initial selectTab, so that programmatic
        // selection does not fire them.
        bottomBar.setOnTabSelectListener(bottomSelectListener);
        bottomBar.setOnTabReselectListener(bottomReselectListener);
        bottomTabs.addOnTabSelectedListener(tabListener);

        // List mode shows the account list named by the listType extra. It takes navFrom directly,
        // overwriting the earlier value, with an empty string when that extra is absent.
        if (isListMode) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimary)));
            titleView.setVisibility(View.VISIBLE);
            clientLogoLayout.setVisibility(View.GONE);

            extraType = getIntent().getExtras().getString(BundleKeys.navFrom, "");

            FragmentNavigator.showAccountList(this, (ListType) getIntent().getExtras().get(BundleKeys.listType), getIntent().getExtras());

        } else {
            // OTP, payment and details origins show the requested screen by ordinal. An OTP_VERIFY
            // request instead opens the update-mobile screen with the session user's phone number
            // and navFromPath, or an empty path if that is absent.
            if (getIntent().hasExtra(BundleKeys.navFrom)) {
                extraType = getIntent().getExtras().getString(BundleKeys.navFrom);
                if (getIntent().getExtras().getString(BundleKeys.navFrom).equalsIgnoreCase(BundleKeys.navFromOtp)
                        || extraType.equalsIgnoreCase(BundleKeys.navFromPayment)
                        || getIntent().getExtras().getString(BundleKeys.navFrom).equalsIgnoreCase(BundleKeys.navFromDetailsKey)) {

                    if (getIntent().getExtras().getSerializable(BundleKeys.screenType) == ScreenType.OTP_VERIFY) {
                        FragmentNavigator.showUpdateMobile(this, OttSdk.getInstance().getSessionStore().getUser().getPhoneNumber(),
                                OTPType.VERIFY_MOBILE, BundleKeys.navFromOtp,
                                getIntent().getExtras().getString(BundleKeys.navFromPath) != null ?
                                        getIntent().getExtras().getString(BundleKeys.navFromPath) : "", getIntent().getExtras());
                    } else {
                        FragmentNavigator.showScreenFragmentByOrdinal(this, (ScreenType) getIntent().getExtras().get(BundleKeys.screenType), getIntent().getExtras());
                    }
                } else {
                    // Other navFrom values and intro or USP launches use the ordinal lookup. A
                    // plain launch uses showScreenFragment, which takes the extras before the
                    // screen type.
                    FragmentNavigator.showScreenFragmentByOrdinal(this, (ScreenType) getIntent().getExtras().get(BundleKeys.screenType), getIntent().getExtras());
                }
            } else {
                if (getIntent().hasExtra(BundleKeys.fromIntro) || getIntent().hasExtra(BundleKeys.fromUsp)) {
                    FragmentNavigator.showScreenFragmentByOrdinal(this, (ScreenType) getIntent().getExtras().get(BundleKeys.screenType), getIntent().getExtras());
                } else {
                    FragmentNavigator.showScreenFragment(LoadScreenActivity.this, getIntent().getExtras(), (ScreenType) getIntent().getExtras().get(BundleKeys.screenType));
                }
            }
        }

        // The toolbar's up arrow follows exactly the same rules as the hardware back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Search is always hidden; a matching menu code only sets its title. Settings, tinted white,
     * becomes visible when menus holds a settings or settings__2 code. Each item's title is set to
     * the menu code so that its click stores that code in pendingMenu.
     */
    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main, menu);

        MenuItem search = menu.findItem(R.id.search);
        search.setVisible(false);

        MenuItem settings = menu.findItem(R.id.settings);
        settings.getIcon().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);

        settings.setVisible(false);

        if (menus != null && menus.size() > 0) {
            for (int i = 0, size = menus.size(); i < size; i++) {
                if (menus.get(i).getCode().equalsIgnoreCase("search")
                        || menus.get(i).getCode().equalsIgnoreCase("search__2")) {
                    search.setTitle(menus.get(i).getCode());
                } else if (menus.get(i).getCode().equalsIgnoreCase("settings")
                        || menus.get(i).getCode().equalsIgnoreCase("settings__2")) {
                    settings.setVisible(true);
                    settings.setTitle(menus.get(i).getCode());
                }
            }
        }
        // A click on search or settings stores the item's title as the pending menu code and
        // closes the activity.
        search.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                MainActivity.pendingMenu = menuItem.getTitle().toString();
                LoadScreenActivity.this.finish();
                return true;
            }
        });
        settings.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                MainActivity.pendingMenu = menuItem.getTitle().toString();
                LoadScreenActivity.this.finish();
                return true;
            }
        });


        // The media route and cast items from the shared menu resource are never shown here.
        MenuItem media_route = menu.findItem(R.id.media_route_menu_item);
        MenuItem cast = menu.findItem(R.id.media_route_menu_item_cast);
        media_route.setVisible(false);
        cast.setVisible(false);

        return true;
    }

    /**
     * Only logs the key event; handling is left to the default implementation.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Logger2.debug("onTouch", "onTouch");
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Registers this activity as the application's shown activity and recreates the SDK if it is
     * gone. It closes at once when a menu code is pending and the first tab selection has been
     * consumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((OTTApplication) getApplication()).shown = this;
        if (OttSdk.getInstance() == null) {
            OttSdk.init(this, Device.MOBILE);
        }
        if (MainActivity.pendingMenu.trim().length() > 0 && !ignoreSelection) {
            LoadScreenActivity.this.finish();
        }
    }

    /**
     * A null name with POP_BACK_STACK_INCLUSIVE pops every entry. IllegalStateException from
     * popping is caught and printed, so the RESULT_OK result and finish still happen.
     */
    public void popBackStackAndFinish() {
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        setResult(RESULT_OK);
        finish();
    }


    /**
     * Uses the decor view's window token, so no focused view is needed. HIDE_NOT_ALWAYS is passed
     * as the hide flag.
     */
    public void hideSoftKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(
                getWindow().getDecorView().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Schedules an asynchronous pop down to and including the entry named
     * "selectedpaymentsfragment". IllegalStateException is caught and printed.
     */
    public void popPaymentsFragment() {
        try {
            getSupportFragmentManager().popBackStack("selectedpaymentsfragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

    }

    /**
     * Routes TitleHost title requests to the custom toolbar title view.
     */
    @Override
    public void setTitle(String title) {
        setToolbarTitle(title);
    }

    /**
     * Logs out of Facebook and then signs out the Google API client held by the application. Each
     * part catches its own exceptions, so a Facebook failure does not skip Google. Sign-out is
     * requested only when silent sign-in has already completed. Its callback disconnects the
     * client and clears it from the application.
     */
    public void signOutSocialAccounts() {
        try {
            if (LoginManager.getInstance() != null) {
                LoginManager.getInstance().logOut();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (OTTApplication.getInstance().getListener() != null) {
                if (OTTApplication.getInstance().getListener().isConnected()) {
                    OptionalPendingResult<GoogleSignInResult> opr = Auth.GoogleSignInApi
                            .silentSignIn(OTTApplication.getInstance().getListener());
                    if (opr.isDone()) {
                        GoogleSignInResult acct = opr.get();
                        Auth.GoogleSignInApi.signOut(OTTApplication.getInstance().getListener())
                                .setResultCallback(new ResultCallback<Status>() {
                                    @Override
                                    public void onResult(Status status) {
                                        OTTApplication.getInstance().getListener().disconnect();
                                        OTTApplication.getInstance().setListener(null);
                                    }
                                });
                    }
                } else {
                    // Not connected yet: sign out once the client has connected
                    OTTApplication.getInstance().getListener().registerConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                        @Override
                        public void onConnected(@Nullable Bundle bundle) {
                            OptionalPendingResult<GoogleSignInResult> opr = Auth.GoogleSignInApi.silentSignIn(OTTApplication.getInstance().getListener());
                            if (opr.isDone()) {
                                GoogleSignInResult acct = opr.get();
                                Auth.GoogleSignInApi.signOut(OTTApplication.getInstance().getListener())
                                        .setResultCallback(new ResultCallback<Status>() {
                                            @Override
                                            public void onResult(Status status) {
                                                OTTApplication.getInstance().getListener().disconnect();
                                                OTTApplication.getInstance().setListener(null);
                                            }
                                        });
                            }
                        }

                        @Override
                        public void onConnectionSuspended(int i) {

                        }
                    });
                    // Connecting fires the onConnected callback registered above, which performs
                    // the same sign-out as the connected branch.
                    OTTApplication.getInstance().getListener().connect();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches tab tags case-insensitively and returns the first matching index. It returns -1 when
     * there is no match or bottomTabs is null.
     */
    public int findTabIndex(String tag) {
        if (bottomTabs != null) {
            int nTabs = bottomTabs.getTabCount();
            for (int i = 0; i < nTabs; i++) {
                if (tag.equalsIgnoreCase(bottomTabs.getTabAt(i).getTag().toString())) {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * FLAG_NOT_TOUCHABLE makes the whole window ignore touches. onBackPressed clears it when
     * leaving payment, coupon and plan screens.
     */
    public void setTouchBlocked(boolean blocked) {
        if (blocked) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    /**
     * Clears and refills menus in place, then rebuilds every tab. Search and settings codes,
     * including their __2 variants, stay in menus but get no tab. Example: guide, movies, search,
     * settings, on_demand gives three tabs with fixed mode and fill gravity.
     */
    public void populateTabs(List<Menu> menus) {
        if (this.menus != null) {
            this.menus.clear();
        }
        if (bottomTabs != null) {
            bottomTabs.removeAllTabs();
        }
        if (this.menus == null) {
            this.menus = new ArrayList<Menu>();
        }

        this.menus.addAll(menus);

        LinearLayout layoutView;
        TextView tabContent;
        ImageView tabImage;
        String code;
        TabLayout.Tab tab;
        for (int i = 0, size = menus.size(); i < size; i++) {
            LayoutInflater layoutInflater = LayoutInflater.from(this);
            layoutView = (LinearLayout) layoutInflater.inflate(R.layout.custom_tab, null);
            tabContent = layoutView.findViewById(R.id.tabContent);
            tabImage = layoutView.findViewById(R.id.tab_icon);
            tabContent.setText(menus.get(i).getDisplayText());
            tabContent.setTypeface(typeface, Typeface.BOLD);

            code = menus.get(i).getCode();
            // The switch matches case-sensitively, while the filters use equalsIgnoreCase. A code
            // such as "Guide" therefore gets the home icon.
            switch (code) {
                case "guide":
                case "guide__2":
                    tabImage.setImageDrawable(getResources().getDrawable(R.drawable.guide_img));
                    break;
                case "movies":
                case "movies__2":
                    tabImage.setImageDrawable(getResources().getDrawable(R.drawable.movie_img));
                    break;
                case "tv_series":
                case "tv_series__2":
                    tabImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_guide));
                    break;
                case "my_recordings":
                case "my_recordings__2":
                    tabImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_my_recordings));
                    break;
                case "on_demand":
                    tabImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_ondemand));
                    break;
                default:
                    if (!code.equalsIgnoreCase("search")
                            && !code.equalsIgnoreCase("search__2")
                            && !code.equalsIgnoreCase("settings")
                            && !code.equalsIgnoreCase("settings__2")) {
                        tabImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_home));
                    }
                    break;
            }

            // The tab tag is the menu code, later read by tabListener and findTabIndex.
            if (!code.equalsIgnoreCase("search")
                    && !code.equalsIgnoreCase("search__2")
                    && !code.equalsIgnoreCase("settings")
                    && !code.equalsIgnoreCase("settings__2")) {
                tabImage.setColorFilter(getResources().getColor(R.color.bottombar_tab_inactive_text_color));
                tab = bottomTabs.newTab().setTag(code).setCustomView(layoutView);
                bottomTabs.addTab(tab);
            }

        }

        // Five or more tabs scroll; four or fewer share the width equally.
        if (bottomTabs.getTabCount() > 4) {
            bottomTabs.setTabMode(TabLayout.MODE_SCROLLABLE);
        } else {
            bottomTabs.setTabMode(TabLayout.MODE_FIXED);
            bottomTabs.setTabGravity(TabLayout.GRAVITY_FILL);
        }
    }


}
