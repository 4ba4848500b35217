/*
 * Application subclass that sets up process-wide services in onCreate: lifecycle tracking, device
 * discovery, Firebase crash reporting, the analytics tracker, the greenDAO database and the
 * default font. It exposes itself and its context through static fields. It builds OkHttp-backed
 * ExoPlayer data source factories whose cookies persist in shared preferences. As the SDK's
 * ErrorCallback, it turns an error into a sign-in prompt on the screen stored in shown.
 */
package com.evberen.ott;

import android.content.Context;
import android.os.Build;

import androidx.fragment.app.FragmentActivity;
import androidx.multidex.MultiDexApplication;

import com.clevertap.android.sdk.ActivityLifecycleCallback;
import com.connectsdk.discovery.DiscoveryManager;
import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;
import com.frndlytv.R;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.evberen.ott.constants.AnalyticsTracker;
import com.evberen.ott.database.DaoMaster;
import com.evberen.ott.enums.DialogType;
import com.evberen.ott.enums.ScreenType;
import com.evberen.ott.events.DialogCallback;
import com.evberen.ott.utils.FragmentNavigator;
import com.evberen.ott.utils.LocaleUtils;
import com.evberen.ottsdk.model.Country;
import com.evberen.ottsdk.utils.ErrorCallback;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import okhttp3.OkHttpClient;

public class OTTApplication extends MultiDexApplication implements ErrorCallback {
    /**
     * Assigned in onCreate, so it is null before then.
     */
    public static Context appContext;
    public static OTTApplication instance;

    public static ArrayList<Country> countries = new ArrayList<>();

    public static String sessionKey = "";

    protected String userAgent;
    public GoogleApiClient listener;
    /** The main or list screen last resumed; it shows the session-expired prompt. */
    public FragmentActivity shown;

    /**
     * The getters hand out these same map instances, so every caller reads and writes one shared
     * store.
     */
    private HashMap<String, Integer> counters = new HashMap<String, Integer>();
    private HashMap<String, String> stringCache = new HashMap<String, String>();

    /**
     * Each locale setter changes the JVM default locale and applies the same locale to the given
     * context through LocaleUtils.
     */
    public static void setEnglishLocale(Context context) {
        Locale myLocale = new Locale("en", "US");
        Locale.setDefault(myLocale);
        LocaleUtils.setLocale(context, myLocale);

    }

    public static void setFrenchLocale(Context context) {
        Locale myLocale = new Locale("fr", "SN");
        Locale.setDefault(myLocale);
        LocaleUtils.setLocale(context, myLocale);

    }

    public static void setPortugueseLocale(Context context) {
        Locale myLocale = new Locale("pt", "BR");
        Locale.setDefault(myLocale);
        LocaleUtils.setLocale(context, myLocale);

    }

    public static Context getAppContext() {

        return appContext;
    }

    public static OTTApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ActivityLifecycleCallback.register(this);
        DiscoveryManager.init(this);
        FirebaseApp.initializeApp(this);
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        AnalyticsTracker.getInstance().init(OTTApplication.this, false, false, true);

        // These are assigned after the initializers above, so anything those calls reach through
        // getAppContext or getInstance still sees null.
        appContext = getApplicationContext();
        instance = this;

        // The platform's default HTTP agent string, later sent as the User-Agent by the media data
        // sources from createDataSource.
        userAgent = System.getProperty("http.agent");

        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        OkHttpClient client = builder.build();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            // getWritableDb makes the SQLite helper create or upgrade the database file at startup
            // rather than on the first query.
            DaoMaster.DatabaseHelper helper = new DaoMaster.DatabaseHelper(this, "frndlytv-ott-db");
            org.greenrobot.greendao.database.Database db = helper.getWritableDb();
            new DaoMaster(db).newSession();
        }

        // Every view inflated through ViewPump gets the Nunito regular font unless its fontPath
        // attribute names another.
        ViewPump.Builder builderr = ViewPump.builder();
        builderr.addInterceptor(new CalligraphyInterceptor(
                new CalligraphyConfig.Builder()
                        .setDefaultFontPath("fonts/nunito_regular.ttf")
                        .setFontAttrId(R.attr.fontPath)
                        .build()));
        ViewPump.init(builderr.build());


    }

    /**
     * The SDK's report that a signed-in session expired (it has dropped the stored user): the
     * screen in front asks to sign in again, as MenuFragment.showSessionExpired does.
     */
    @Override
    public void onError(com.evberen.ottsdk.model.Error error) {
        // Read once so the target cannot change partway through. With no screen recorded, the
        // error is dropped without a prompt.
        FragmentActivity activity = shown;
        if (activity == null) {
            return;
        }
        // Dialogs must be shown on the UI thread, so the prompt is posted there whatever thread
        // reported the error.
        activity.runOnUiThread(() -> {
            HashMap<String, String> messageMap = new HashMap<>();
            messageMap.put("msg", error.getMessage());
            FragmentNavigator.showDialogByType(activity, DialogType.SESSION_EXPIRED_DIALOG, messageMap, new DialogCallback() {
                @Override
                public void onDialogAction(boolean status, int task, int time) {
                }

                @Override
                public void onDialogAction(boolean status, int task) {
                    // SignInFragment needs a LoadScreenActivity, so the main screen opens sign-in in one.
                    if (activity instanceof MainActivity) {
                        // Sign-in opens whatever status the dialog reports. The three-argument
                        // form above does nothing.
                        FragmentNavigator.startLoadScreen(activity, ScreenType.SIGNIN, ScreenType.SIGNIN.getValue(), null, 15);
                    } else {
                        FragmentNavigator.showScreenFragment(activity, null, ScreenType.SIGNIN);
                    }
                }
            });
        });
    }

    public GoogleApiClient getListener() {
        return listener;
    }

    /**
     * Each call builds a new OkHttp client whose cookie jar keeps cookies in memory and in shared
     * preferences, so server cookies survive restarts. This needs onCreate to have set appContext
     * and userAgent.
     */
    public HttpDataSource.Factory createDataSource(DefaultBandwidthMeter listener) {
        PersistentCookieJar cookieJar =
                new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(appContext));

        return new OkHttpDataSourceFactory(new OkHttpClient.Builder().cookieJar(cookieJar).build(), userAgent, listener);
    }

    public HashMap<String, Integer> getCounters() {

        return counters;
    }

    public void setListener(GoogleApiClient listener) {
        this.listener = listener;
    }

    public DataSource.Factory createMediaSourceFactory(DefaultBandwidthMeter listener) {
        // Wraps the OkHttp factory so that http and https URIs go through it, while local schemes
        // such as files and assets use the platform sources. The bandwidth meter is passed to
        // both.
        return new DefaultDataSourceFactory(this, listener, createDataSource(listener));
    }

    public HashMap<String, String> getStringCache() {

        return stringCache;
    }

    public boolean isDebugMode() {
        return false;

    }

}
