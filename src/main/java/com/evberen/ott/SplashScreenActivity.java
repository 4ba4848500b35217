/*
 * Splash entry point that starts the OTT SDK, checks whether the installed build is older than the
 * server's version, and then routes the user to the intro screen, a country-restriction error, the
 * main screen or an external deep link. onCreate either goes straight to routing (sign-out launch)
 * or reads any deep-link path into OTTApplication.sessionKey and starts the SDK asynchronously.
 * The SDK callback leads to startLoadedSession, then checkAppVersion, which may show an update
 * dialog or fetch location info before reaching navigateToNextScreen. The static sdkInstance and
 * the application-wide sessionKey are the state shared across these steps and with other screens.
 */
package com.evberen.ott;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.frndlytv.R;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.evberen.ott.activity.LocaleActivity;
import com.evberen.ott.constants.AnalyticsManager;
import com.evberen.ott.events.DialogCallback;
import com.evberen.ott.enums.DialogType;
import com.evberen.ott.fragments.ErrorFragment;
import com.evberen.ott.fragments.IntroFragment;
import com.evberen.ott.fragments.MultiDialogFragment;
import com.evberen.ott.utils.AppConfig;
import com.evberen.ott.utils.AppUtils;
import com.evberen.ott.utils.BundleKeys;
import com.evberen.ott.utils.Logger2;
import com.evberen.ottsdk.OttSdk;
import com.evberen.ottsdk.appmanager.ApiService;
import com.evberen.ottsdk.enums.Device;
import com.evberen.ottsdk.model.Country;
import com.evberen.ottsdk.model.LocationInfo;
import com.evberen.ottsdk.model.User;
import com.evberen.ottsdk.model.user.Configs;
import com.evberen.ottsdk.model.user.UserOfferDetails;
import com.evberen.ottsdk.network.callback.UserService;
import com.evberen.ottsdk.preferences.PreferenceStore;

import java.util.HashMap;
import java.util.List;

public class SplashScreenActivity extends LocaleActivity {
    /**
     * Static handle to the SDK shared with other code; several methods re-create it with
     * OttSdk.init when it is null, so it can be set before the asynchronous init finishes.
     */
    public static OttSdk sdkInstance;
    /**
     * Kept as a field so the button listener in showErrorDialog can dismiss the same dialog it
     * belongs to.
     */
    private Dialog dialog;
    private String tag = SplashScreenActivity.class.getSimpleName();
    private ProgressBar progressBar;
    /**
     * Set only when the launch came through the "launchurl" extra; navigateToNextScreen opens an
     * http sessionKey externally only when this is true.
     */
    private boolean fromDeepLink = false;

    static {
        /** Enable Vector Drawable support for older versions. */
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        progressBar = findViewById(R.id.progressBar);
        // A launch with the boolean extra "signout" skips deep-link parsing, the SDK callback and
        // the version check, and routes at once with a plainly initialised SDK.
        if (getIntent().getExtras()!=null && getIntent().getExtras().getBoolean("signout")) {
            if (sdkInstance == null) {
                sdkInstance = OttSdk.init(this, Device.MOBILE);
            }
            navigateToNextScreen();
        } else {
            // The deep link must be parsed before initSdk, because the SDK success path ends in
            // navigateToNextScreen, which reads OTTApplication.sessionKey.
            handleIntentPath();
            initSdk();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Makes sure the static handle is non-null whenever the activity returns to the
        // foreground, using the same plain init as the sign-out branch.
        if (sdkInstance == null) {
            sdkInstance = OttSdk.init(this, Device.MOBILE);
        }
    }

    void onSessionReady() {
        startLoadedSession();
    }

    /**
     * Shared continuation after SDK init and after a successful result for request code 2; it
     * stops when the activity is already closing so no dialog or screen is started from a dead
     * activity.
     */
    private void startLoadedSession() {
        if (isFinishing()) {
            return;
        }

        progressBar.setVisibility(View.VISIBLE);

        // Refreshes the static handle from the SDK's current instance, since initSdk clears
        // OttSdk.instance before creating a new one.
        sdkInstance = OttSdk.getInstance();
        fetchCountries();
        checkAppVersion();
    }

    private void fetchCountries() {
        // Both callbacks are empty, so this request does not change the flow; checkAppVersion runs
        // right after without waiting for it.
        OttSdk.getInstance().getInitService().fetchCountries(new ApiService.Callback2<List<Country>>() {
            @Override
            public void onError(com.evberen.ottsdk.model.Error error) {

            }

            @Override
            public void onSuccess(List<Country> countries) {

            }
        });
    }

    /**
     * Used only when no client info is cached. With client info the version check is retried; with
     * no info or an error the app proceeds without a version check.
     */
    private void fetchLocation() {
        OttSdk.getInstance().getInitService().fetchLocationInfo(sdkInstance.getSessionStore().getTenantCode(), sdkInstance.getSessionStore().getProduct(), "android", new ApiService.Callback2<LocationInfo>() {
            @Override
            public void onSuccess(LocationInfo locationInfo) {
                if (locationInfo != null && locationInfo.getClientInfo() != null) {
                    checkAppVersion();
                } else {
                    navigateToNextScreen();
                }
            }

            @Override
            public void onError(com.evberen.ottsdk.model.Error error) {
                navigateToNextScreen();
            }
        });
    }

    private void checkAppVersion() {
        // Clears the stored session token at the start of every version check, before either
        // branch runs.
        OttSdk.getInstance().getSessionStore().setSessionToken("");

        // Without cached client info there is nothing to compare against, so the location call is
        // made first and checkAppVersion is called again from its success path.
        if (OttSdk.getInstance().getSessionStore().getClientInfo() != null) {
            LocationInfo.ClientInfo clientInfo = OttSdk.getInstance().getSessionStore().getClientInfo();
            PackageInfo pInfo= null;
            try {
                pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                navigateToNextScreen();
                return;
            }


            if (pInfo!=null) {
                try {
                    // The server sends the version as text. For example "120" against an installed
                    // versionCode of 115 shows an update dialog, "115" or lower proceeds, and a
                    // non-numeric value is caught below and also proceeds.
                    int serverVersionCode = Integer.parseInt(clientInfo.getVersionNumber());
                    int version = pInfo.versionCode;
                    if (serverVersionCode > version) {
                        //client app is old
                        if (clientInfo.getUpdateType() == 1) {
                            //force update
                            showUpdateDialog(true, clientInfo.getDescription());
                        } else {
                            //Regular update
                            showUpdateDialog(false, clientInfo.getDescription());

                        }
                    } else {
                        navigateToNextScreen();
                    }
                } catch (NumberFormatException numberFormatException){
                    navigateToNextScreen();
                }
            } else {
                    navigateToNextScreen();
            }
        }else {
            fetchLocation();
        }
    }

    /**
     * Both branches fill the same keys for the dialog: msg1 (title), msg2 (server description, or
     * a default text when it is null or empty) and forceupdate; only the title and the button
     * handling differ.
     */
    private void showUpdateDialog(boolean forceUpdate, String description) {
        progressBar.setVisibility(View.GONE);
        final HashMap hm = new HashMap();
        if (forceUpdate) {
            hm.put("msg1", getResources().getString(R.string.f_update_title));
            if (description != null && description.length() > 0) {
                hm.put("msg2", description);
            } else {
                hm.put("msg2", getResources().getString(R.string.f_update_desc1));
            }
            hm.put("forceupdate", true);
         showDialogFragment(DialogType.APP_UPDATE, hm, forceUpdate, new DialogCallback() {
             @Override
             public void onDialogAction(boolean isShown, int which) {
                 // In the forced case neither button lets the user continue: button 0 closes the
                 // app, any other opens the store page and closes.
                 if (which == 0) {
                     finish();
                 } else
                 {
                     openPlayStore();
                     finish();
                 }

             }

             @Override
             public void onDialogAction(boolean isShown, int which, int position) {
             }
         });
        } else {
            hm.put("msg1", getResources().getString(R.string.update_title));
            if (description != null && description.length() > 0) {
                hm.put("msg2", description);
            } else {
                hm.put("msg2", getResources().getString(R.string.f_update_desc1));
            }
            hm.put("forceupdate", false);
            showDialogFragment(DialogType.APP_UPDATE, hm, forceUpdate, new DialogCallback() {
                @Override
                public void onDialogAction(boolean isShown, int which) {
                    // For an optional update, button 0 continues to routing, while any other
                    // button sends the user to the store and closes this screen.
                    if (which == 0) {
                        navigateToNextScreen();
                    } else
                    {
                        openPlayStore();
                        finish();
                    }

                }

                @Override
                public void onDialogAction(boolean isShown, int which, int position) {
                }
            });
        }
    }

    /**
     * When showing the dialog throws IllegalStateException, such as after the activity has saved
     * its state, the fallback keeps the forced-update rule: a forced update ends with a toast and
     * finish, an optional one continues routing.
     */
    private void showDialogFragment(DialogType type, HashMap map, boolean forceupdate, DialogCallback callback) {
        try {
            FragmentManager fm = getSupportFragmentManager();
            DialogFragment cleverTapDialogFragment = MultiDialogFragment.newMapDialog(DialogType.APP_UPDATE, map, callback);
            fm.beginTransaction()
                    .add(cleverTapDialogFragment, "appupdate");
            fm.beginTransaction().commitAllowingStateLoss();
            cleverTapDialogFragment.show(fm, "appupdate");
        } catch (IllegalStateException e) {
            if(forceupdate) {
                Toast.makeText(this, getResources().getString(R.string.updateapp), Toast.LENGTH_LONG).show();
                finish();
            }
            else {
                navigateToNextScreen();
            }
        }
    }

    private void openPlayStore() {
        // The activity is finished before the store intent starts; the store page is built from
        // this app's own package name.
        finish();
        String packageName = getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+packageName));
        startActivity(intent);

    }

    /**
     * Routing runs in a fixed order: country restriction first, then crash-report user id, then
     * the choice between intro screen, main screen and deep link based on
     * OTTApplication.sessionKey and whether a user is stored.
     */
    private void navigateToNextScreen() {
        // The progress bar is hidden before the finishing check, so it is hidden even when routing
        // is skipped.
        progressBar.setVisibility(View.GONE);
        if( isFinishing()) {
            return;
        }
        if(sdkInstance==null){
            sdkInstance = OttSdk.init(this,com.evberen.ottsdk.enums.Device.MOBILE);
        }
        PreferenceStore store = (sdkInstance != null)? sdkInstance.getSessionStore():null;
        AppUtils.applyConfigs();
        AppConfig.loadConfigs();
        try {
            Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }catch (Exception e){}

        // With no configs the list is empty, size stays 0 and every country is allowed; the
        // restriction applies only when a non-empty list is configured.
        Configs configs = (sdkInstance != null && sdkInstance.getInitService()!=null)? sdkInstance.getInitService().getConfigs():null;
        String countriesStr = (configs != null) ? configs.getAllowedCountriesList() : "";
        String[] countries = null;
        int size = 0;
        // The allowed-country list is split only when it is not blank, so a single-entry list
        // like "US" gives size 1. With "US,CA", entries are compared
        // case-insensitively but not trimmed, so " CA" would not match "CA".
        if (countriesStr != null && !countriesStr.trim().isEmpty()){
            countries = countriesStr.split(",");
        }
        if (countries != null)
            size = countries.length;
        boolean isAllowed = false;
        // A missing IP country becomes "", which matches no entry, so with a list such as "US,CA"
        // a user with unknown location gets the restriction screen.
        String countryCode = store!=null && store.getIpInfo()!=null && store.getIpInfo().getCountryCode()!=null?store.getIpInfo().getCountryCode():"";

        for (int i=0; i< size; i++){
           if (countryCode.equalsIgnoreCase(countries[i])){
               isAllowed = true;
               break;
           }
        }
        // The error fragment replaces into_frame and the method returns, so no later routing step
        // runs for a blocked country.
        if (!isAllowed && size >0){
            Fragment f = new ErrorFragment();
            Bundle bundle = new Bundle();
            bundle.putString(BundleKeys.navFrom, "CountryRestriction");
            bundle.putString(BundleKeys.errorMessage, getString(R.string.content_not_available_in_your_country));
            f.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out).replace(R.id.into_frame, f).commitAllowingStateLoss();
            return;
        }

       User user = sdkInstance.getSessionStore()!=null?sdkInstance.getSessionStore().getUser():null;
        if (user !=null && user!=null && user.getUserId()!=null){
            com.evberen.ottsdk.utils.Logger2.error(tag,"setting userid to firebase "+user.getUserId());
            // Tags crash reports with the stored user id before any navigation, so a crash in the
            // next screen is linked to the user.
            FirebaseCrashlytics.getInstance().setUserId(user.getUserId()+"");
        }


        // An empty sessionKey means there is no deep link to follow: with no stored user the intro
        // fragment is shown in this activity, otherwise MainActivity opens.
        if (OTTApplication.sessionKey.isEmpty()) {
            if (user == null){
                store.isLoggedIn();
                Fragment f = new IntroFragment();
                getSupportFragmentManager().beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out).replace(R.id.into_frame, f).commitAllowingStateLoss();
            }
            else {
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("splashscreen", true);
                startActivity(intent);
                finish();
            }
        } else {
            // Only launch URLs from the "launchurl" extra that start with "http" are handed to an
            // external viewer; paths from a VIEW intent never take this branch because
            // fromDeepLink stays false for them.
            if (fromDeepLink && OTTApplication.sessionKey.startsWith("http")) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(OTTApplication.sessionKey)));
                finish();
            } else {
                if (user == null){
                    Fragment f = new IntroFragment();
                    getSupportFragmentManager().beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out).replace(R.id.into_frame, f).commitAllowingStateLoss();
                }
                else {
                    String assetId = "";
                    // The asset id is the text after the last slash, so "promo/campaign/ABC"
                    // yields "ABC", which is passed to the offer-details call.
                    if (OTTApplication.sessionKey.contains("campaign/")) {
                        int lastslash = OTTApplication.sessionKey.lastIndexOf("/");
                        if (lastslash < OTTApplication.sessionKey.length()) {
                            assetId = OTTApplication.sessionKey.substring(lastslash + 1);
                            sdkInstance.getServiceManager().getOfferDetails2(assetId, new UserService.Callback2<UserOfferDetails>() {
                                @Override
                                public void onSuccess(UserOfferDetails data) {
                                    String couponCode = "";
                                    if (data != null && data.getOfferDetails()!=null) {
                                        couponCode = data.getOfferDetails().getCouponCode();
                                    }

                                    // The key is cleared after a 200 ms delay while MainActivity
                                    // is started at once, so the next screen can still read it
                                    // during that window.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            OTTApplication.sessionKey = "";
                                        }
                                    }, 200);
                                    openMainWithDeepLink(couponCode, true);
                                }
                                @Override
                                public void onError(com.evberen.ottsdk.model.Error error) {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // On error the key is replaced after 200 ms with the
                                            // error's target path, unless that path is missing,
                                            // blank or "guide", in which case it is cleared.
                                            OTTApplication.sessionKey = error.getDetails()!=null && error.getDetails().getErrorTargetPath()!=null && error.getDetails().getErrorTargetPath().trim().length()>0 && !error.getDetails().getErrorTargetPath().equalsIgnoreCase("guide")?error.getDetails().getErrorTargetPath():"";
                                        }
                                    }, 200);
                                    openMainWithDeepLink("", false);
                                }
                            });
                        }
                        else {
                            openMainWithDeepLink("", false);
                        }
                    }
                    else {
                        openMainWithDeepLink("", false);
                    }
                }
            }
        }
    }

    /**
     * The started MainActivity carries only the two boolean extras; couponCode and isCampaign are
     * not added to the intent.
     */
    private void openMainWithDeepLink(String couponCode, boolean isCampaign) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("fromdeeplink", true);
        intent.putExtra("splashscreen", true);
        startActivity(intent);
        finish();
    }



    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        Logger2.log(tag, "onsave instance state");
    }

    @Override
    public void onBackPressed() {
        // The SDK is released on every back press, before the back stack is checked and whether or
        // not this screen then closes.
        if (OttSdk.getInstance() != null) {
            OttSdk.getInstance().release();
        }
        if( getSupportFragmentManager().getBackStackEntryCount() > 0)
        {
            getSupportFragmentManager().popBackStackImmediate();
            // After a fragment is popped, an IntroFragment that becomes visible again has onResume
            // called directly so it refreshes its state.
            Fragment f = getSupportFragmentManager().findFragmentById(R.id.into_frame);
            if (f instanceof IntroFragment){
                f.onResume();
            }
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data1) {
        super.onActivityResult(requestCode, resultCode, data1);
        // Only request code 2 with RESULT_OK restarts the session flow; any other result is
        // ignored here.
        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                startLoadedSession();
            }
        }
    }

    private void initSdk() {
        OttSdk.setDebugMode(false);
        // Clearing the SDK singleton forces initWithCallback to build a fresh instance instead of
        // reusing an earlier one.
        OttSdk.instance = null;
        OttSdk.initWithCallback(OTTApplication.getAppContext(), Device.MOBILE, AppUtils.getBuildType(), new OttSdk.ProgressCallback<String>() {
            @Override
            public void onProgress(double progress) {
            }

            @Override
            public void onSuccess(String token) {
                Configs configs = OttSdk.getInstance().getInitService().getConfigs();
                if (configs != null) {
                    // The analytics manager is started only when the config flag is the text
                    // "true", compared ignoring case.
                    if (configs.getSupportCleverTap()!=null && configs.getSupportCleverTap().equalsIgnoreCase("true")) {
                        AnalyticsManager.getInstance().init(SplashScreenActivity.this, false, false, true);
                    }
                }
                // Both branches end in startLoadedSession, since onSessionReady only delegates to
                // it; the login state does not change the path taken.
                if (!OttSdk.getInstance().getSessionStore().isLoggedIn()) {
                    onSessionReady();
                }
                else
                    startLoadedSession();
                AppUtils.syncTimezone(SplashScreenActivity.this);
                Logger2.log(tag, "on success : " + token);
            }

            @Override
            public void onError(com.evberen.ottsdk.model.Error error) {
                progressBar.setVisibility(View.GONE);
                // The singleton is cleared again on failure so a later launch starts from scratch;
                // the error dialog then closes the activity when its button is tapped.
                OttSdk.instance = null;
                showErrorDialog(getString(R.string.error), error.getMessage());
                Logger2.log(tag, "on failure");
            }
        });

    }

    /**
     * Fills OTTApplication.sessionKey from the launch intent: a VIEW intent with data supplies its
     * URI path, otherwise the "launchurl" extra is used, and keys for purchase or signup flows are
     * then dropped.
     */
    private void handleIntentPath() {
        OTTApplication.sessionKey = "";
        Intent intent = getIntent();
        if (intent != null) {
            String action = intent.getAction();
            Uri mediaData = intent.getData();
            if (mediaData != null && action != null && action.equalsIgnoreCase(Intent.ACTION_VIEW)) {
                String path = mediaData.getPath();
                // Removes the shared-link prefix and then the leading slash, so
                // "/sharedLink/movie/42" becomes "movie/42".
                if (path != null && path.contains("sharedLink/")) {
                    path = path.replace("sharedLink/", "");
                }
                OTTApplication.sessionKey = path;
                if (OTTApplication.sessionKey != null && OTTApplication.sessionKey.startsWith("/")) {
                    OTTApplication.sessionKey = OTTApplication.sessionKey.replaceFirst("/", "");
                }
                Logger2.log(tag,"path="+mediaData.getPath());
            } else {
                if (intent.hasExtra("launchurl")) {
                    fromDeepLink = true;
                    OTTApplication.sessionKey = intent.getStringExtra("launchurl");
                }
            }

            // Matching ignores case, so a key like "Packages/gold" or "promo/Campaign/X" ends up
            // as "", which navigateToNextScreen treats as having no deep link.
            if (OTTApplication.sessionKey == null || OTTApplication.sessionKey.toLowerCase().contains("package") || OTTApplication.sessionKey.toLowerCase().contains("packages")
                    || OTTApplication.sessionKey.toLowerCase().contains("campaign") || OTTApplication.sessionKey.toLowerCase().contains("signup")
                    || OTTApplication.sessionKey.toLowerCase().contains("payment")) {
                OTTApplication.sessionKey = "";
            }
        }
    }

    private void showErrorDialog(String title, String msg) {
        dialog = new Dialog(SplashScreenActivity.this);
        // The dialog cannot be cancelled, so its button is the only way out, and tapping it closes
        // the activity as well.
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_view);
        TextView txttitle = dialog.findViewById(R.id.dialog_title);
        TextView msgview = dialog.findViewById(R.id.dialog_msg);
        TextView done = dialog.findViewById(R.id.dialog_right_btn_neutral);
        txttitle.setText(title);
        msgview.setText(msg);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                SplashScreenActivity.this.finish();
            }
        });
        // Showing a dialog for a finishing activity would fail, so it is shown only while the
        // activity is still active.
        if (!isFinishing()) {
            dialog.show();
        }
    }

}
