/*
 * Holds the process-wide SDK object and drives its asynchronous startup chain. The callback
 * constructor builds the managers around one PreferenceStore, applies a locale and posts an
 * InitRunnable. From there the config reply, location lookup, session generation, tenant config
 * and session-data request run as nested callbacks, reporting progress at 10, 40, 70, 85 and 100
 * and then onSuccess or onError on one ProgressCallback. The static instance is set by the
 * factories and again by the session and config success handlers. The static frndlyRestricted is
 * cleared before session and config requests and read when they fail. The class also maps build
 * types to config URLs, language codes and locales.
 */
package com.evberen.ottsdk;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;

import com.evberen.ottsdk.enums.Device;
import com.evberen.ottsdk.enums.TenantBuildType;
import com.evberen.ottsdk.appmanager.ApiService;
import com.evberen.ottsdk.appmanager.AppManagerImpl;
import com.evberen.ottsdk.content.ContentService;
import com.evberen.ottsdk.content.MediaCatalogManagerImpl;
import com.evberen.ottsdk.payment.PaymentManagerImpl;
import com.evberen.ottsdk.payment.PaymentService;
import com.evberen.ottsdk.preferences.PreferenceStore;
import com.evberen.ottsdk.preferences.PreferenceStoreImpl;
import com.evberen.ottsdk.status.StatusManager;
import com.evberen.ottsdk.status.StatusManagerImpl;
import com.evberen.ottsdk.network.callback.UserManagerImpl;
import com.evberen.ottsdk.network.callback.UserService;
import com.evberen.ottsdk.model.Error;
import com.evberen.ottsdk.model.LocationInfo;
import com.evberen.ottsdk.model.SessionInfo;
import com.evberen.ottsdk.network.ApiClientProvider;
import com.evberen.ottsdk.utils.ErrorCallback;
import com.evberen.ottsdk.utils.Logger;

import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

public class OttSdk {

    public static String lastMessage;
    /**
     * Sends every startup request made here and in InitRunnable: config, location, tenant config
     * and session data.
     */
    ApiService initService;
    Context context;
    /**
     * Static, so it is shared by all instances. It is cleared before each session or config
     * request and read in their error handlers to choose the country-restriction text.
     */
    public static boolean frndlyRestricted = false;
    /**
     * Set by both factories and republished by the session and config success handlers.
     */
    public static OttSdk instance;
    public static boolean debugMode;
    private PreferenceStore sessionStore;
    private ContentService configManager;
    private UserService serviceManager;
    private StatusManager sessionService;
    private PaymentService contentService;
    private int progress;
    /**
     * Set only by the callback constructor. It stays null when the SDK is created through init,
     * and getLanguageCode then returns "eng".
     */
    private TenantBuildType tenantBuildType;

    /**
     * Logs a reminder when no instance exists but still returns null, so callers must initialise
     * first or check the result.
     */
    public static OttSdk getInstance() {
        if (instance == null) {
            Logger.error("OTT SDK", "No OttSDK instance was found, did you forget to initialize it?");
        }
        return instance;
    }

    
    /**
     * Only the first call creates the SDK and starts startup. While an instance exists, a later
     * call does nothing and its callback is never invoked, even if the earlier startup failed. The
     * result arrives later through the callback.
     */
    public static void initWithCallback(Context context, Device deviceType, TenantBuildType tenantBuildType, ProgressCallback<String> callback) {
        if (instance == null) {
            instance = new OttSdk(context, deviceType.getValue(), tenantBuildType, callback);
        }
    }

    /**
     * Creates an SDK with no build type and no startup chain: no config request and no locale
     * change. Repeat calls return the existing instance, whichever factory made it.
     */
    public static OttSdk init(Context context, Device deviceType) {
        if (instance == null) {
            instance = new OttSdk(context, deviceType.getValue());
        }
        return instance;
    }

    public static void setDebugMode(boolean debugMode) {
        OttSdk.debugMode = debugMode;
    }

    /**
     * All managers are built on the same PreferenceStore, so they read and write one store.
     * joinSessionExpiry must come after them because it casts and updates three of them.
     */
    private OttSdk(Context context, String device) {
        this.context = context;
        sessionStore = new PreferenceStoreImpl(this.context, device);
        configManager = new MediaCatalogManagerImpl(this.context, sessionStore);
        serviceManager = new UserManagerImpl(this.context, sessionStore);
        sessionService = new StatusManagerImpl(this.context, sessionStore);
        contentService = new PaymentManagerImpl(this.context, sessionStore);
        initService = new AppManagerImpl(this.context, sessionStore);
        joinSessionExpiry();
        // This constructor publishes itself; for the callback constructor, initWithCallback
        // assigns the instance.
        instance = this;
    }

    private OttSdk(Context context, String device, TenantBuildType tenantBuildType, ProgressCallback progressCallback) {
        this.context = context;
        sessionStore = new PreferenceStoreImpl(this.context, device);
        configManager = new MediaCatalogManagerImpl(this.context, sessionStore);
        serviceManager = new UserManagerImpl(this.context, sessionStore);
        sessionService = new StatusManagerImpl(this.context, sessionStore);
        contentService = new PaymentManagerImpl(this.context, sessionStore);
        initService = new AppManagerImpl(this.context, sessionStore);
        joinSessionExpiry();

        this.tenantBuildType = tenantBuildType;
        // Runs before the startup request, so later error strings from resources resolve in the
        // tenant's language. sessionStore is already built at this point, which applyLocale needs.
        applyLocale(tenantBuildType,context);
        // The no-argument Handler binds to the calling thread's Looper, so initWithCallback must
        // run on a thread that has one, such as the main thread.
        new Handler().postDelayed(new InitRunnable(this, progressCallback, tenantBuildType, device), 10);    // posted with a 10 ms delay so initialisation runs after the constructor has returned
    }


    /**
     * The app's handler of a signed-in session that expired is its Application, when that is an
     * ErrorCallback; the three managers that blank the user on a 401 tell it.
     */
    private void joinSessionExpiry() {
        // Only an Application that implements ErrorCallback is wired in; otherwise nothing is
        // assigned. The casts rely on the concrete manager types created in the constructors.
        if (context.getApplicationContext() instanceof ErrorCallback) {
            ErrorCallback handler = (ErrorCallback) context.getApplicationContext();
            ((MediaCatalogManagerImpl) configManager).errorListener = handler;
            ((UserManagerImpl) serviceManager).sdkPreferences = handler;
            ((PaymentManagerImpl) contentService).errorListener = handler;
        }
    }

    /**
     * Clears stored initial data and turns off the API client cache, then asks for location info
     * with the tenant code, product and platform name. On success it acts only for the ten build
     * types below with no stored session ID, generating the session at progress 40; ConfigCallback
     * starts the next step for all other cases.
     */
    final void fetchLocationThenSession(ProgressCallback progressCallback) {
        sessionStore.setInitialData("");
        ApiClientProvider.setCacheEnabled(false);
        initService.fetchLocationInfo(sessionStore.getTenantCode(), sessionStore.getProduct(), (platformName()),
                new ApiService.Callback2<LocationInfo>() {
                    @Override
                    public void onSuccess(LocationInfo locationInfo) {

                        // The session ID is checked again when the reply arrives, so a session
                        // stored in the meantime prevents a second generation here.
                        String sid = getSessionStore().getSid();

                        if (sid == null || sid.isEmpty()) {
                            if(tenantBuildType != null){
                                switch (tenantBuildType) {

                                    // These ten types are the same set that ConfigCallback only
                                    // logs for. Keep both lists in step, or a type gets no session
                                    // or two.
                                    case TELEUP_BRAZIL_BETA:
                                    case TELEUP_BRAZIL_LIVE:
                                    case TELEUP_BRAZIL_UAT:
                                    case TELEUP_TEST:
                                    case VIEWLIST_BETA:
                                    case VIEWLIST_LIVE:
                                    case VIEWLIST_UAT:

                                    case USTVNOW_BETA:
                                    case USTVNOW_LIVE:
                                    case USTVNOW_UAT:
                                        Logger.error("OTT SDK", "getting session after Location Info (Eastpeak client) ");
                                        progressCallback.onProgress(40);
                                        generateSession(progressCallback);
                                        break;

                                    default:
                                        Logger.error("OTT SDK", "get session after Location Info (Non Eastpeak client) ");
                                        break;
                                }
                            }else{
                                // With a null build type, ConfigCallback has already started
                                // session generation, so only a log line is written.
                                Logger.error("OTT SDK", "Tenant build type null after Location Info ");
                            }
                        }
                    }

                    @Override
                    public void onError(Error ex) {
                        // A location failure reaches the app as an error with code 0 and the
                        // service's message, whatever the build type.
                        progressCallback.onError(new Error(0, ex.getMessage()));
                    }
                });

    }

    /**
     * Maps the stored device type code to the platform name sent with the location request. Codes
     * without a case, and a missing store, give "android".
     */
    private String platformName() {
        String currentPlatformName = "android";
        if (null != sessionStore) {
            switch (sessionStore.getDeviceType()) {
                case 40:
                    currentPlatformName = "FireTV";
                    break;
                case 43:
                    currentPlatformName = "AndroidTV";
                    break;
                case 47:
                    currentPlatformName = "Unitedmedia_evberen";
                    break;
                case 57:
                    currentPlatformName = "ScopeInternational";
                    break;
                case 74:
                    currentPlatformName = "Humax";
                    break;
                case 76:
                    currentPlatformName = "APFiber";
                    break;
                case 78:
                    currentPlatformName = "JioAndroidTV";
                    break;
                default:
                    currentPlatformName = "android";
            }

        }
        return currentPlatformName;
    }

    /**
     * Requests the tenant config once a session exists. The five FRNDLYTV types and a null type
     * finish at progress 100 here; all others go on to the session-data request at 85.
     */
    void fetchConfig(ProgressCallback progressCallback, TenantBuildType tenantBuildType) {
        frndlyRestricted = false;
        initService.fetchTenantConfig(tenantBuildType, new ApiService.Callback2<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // On success this object is republished, so getInstance points at the SDK that
                // completed startup.
                instance = OttSdk.this;
                if(tenantBuildType != null){
                    switch (tenantBuildType) {
                        case FRNDLYTV_BETA:
                        case FRNDLYTV_BETA2:
                        case FRNDLYTV_LIVE:
                        case FRNDLYTV_UAT:
                        case FRNDLYTV_UAT2:
                            Logger.error("vidnova session", "available+++++++");
                            progressCallback.onProgress(100);
                            progressCallback.onSuccess("OttSDK is initialised successfully");
                            break;
                        default:
                            Logger.error("OTT SDK", "getting system features after config... ");
                            progressCallback.onProgress(85);
                            fetchSystemFeatures(progressCallback);

                            break;
                    }
                }else{
                    Logger.error("vidnova session", "available+++++++");
                    progressCallback.onProgress(100);
                    progressCallback.onSuccess("OttSDK is initialised successfully");
                }
            }

            @Override
            public void onError(Error ex) {
                // For FRNDLYTV types with a Context, the message is the country-restriction text
                // when frndlyRestricted is true at failure time (it was cleared when the request
                // began), and the initial-data text otherwise. Without a Context it is the
                // service's message. Other types get the config-fetch text, or "" without a
                // Context.
                if (tenantBuildType.getValue().equalsIgnoreCase(TenantBuildType.FRNDLYTV_BETA.getValue()) || tenantBuildType.getValue().equalsIgnoreCase(TenantBuildType.FRNDLYTV_BETA2.getValue()) || tenantBuildType.getValue().equalsIgnoreCase(TenantBuildType.FRNDLYTV_UAT.getValue()) || tenantBuildType.getValue().equalsIgnoreCase(TenantBuildType.FRNDLYTV_UAT2.getValue()) || tenantBuildType.getValue().equalsIgnoreCase(TenantBuildType.FRNDLYTV_LIVE.getValue())) {
                    String errorMsg = ex.getMessage();
                    if (context != null) {
                        if(frndlyRestricted){
                            errorMsg = context.getResources().getString(R.string.frndly_country_restriction_error);
                        }else{
                            errorMsg = context.getResources().getString(R.string.frndly_error_initial_data_failed);
                        }
                    }
                    progressCallback.onError(new Error(0, errorMsg));
                }else{
                    progressCallback.onError(new Error(0, context==null?"" : context.getResources().getString(R.string.error_config_fetch_failed)));
                }
            }
        });
    }


    /**
     * Last startup step. Success and failure of the session-data request both end startup with
     * progress 100 and onSuccess, so a failure here never fails initialisation.
     */
    private void fetchSystemFeatures(ProgressCallback progressCallback) {
        initService.fetchSessionData(null, new ApiService.Callback2<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                Logger.error("vidnova session", "available+++++++");
                progressCallback.onProgress(100);
                progressCallback.onSuccess("OttSDK is initialised successfully");
            }

            @Override
            public void onError(Error ex) {
                progressCallback.onProgress(100);
                progressCallback.onSuccess("OttSDK is initialised successfully");
            }
        });
    }


    /**
     * Asks the status manager for a new session. On success it reports 70 and calls fetchConfig
     * with the tenantBuildType field. The flag is cleared first, so an earlier restriction does
     * not change this attempt's error text.
     */
    void generateSession(ProgressCallback progressCallback) {
        frndlyRestricted = false;
        sessionService.generateSession(new StatusManager.Callback2<SessionInfo>() {

            @Override
            public void onSuccess(SessionInfo session) {
                instance = OttSdk.this;

                Logger.error("Generate session  ", "init session Id :" + session.getSession().getSessionId());
                progressCallback.onProgress(70);
                fetchConfig(progressCallback, tenantBuildType);

            }


            @Override
            public void onError(Error ex) {
                Logger.error("failure", "generate session " + ex.toString());
                // The country-restriction text is used only when frndlyRestricted became true
                // during this attempt and the type is one of the five FRNDLYTV types; the flag is
                // then cleared for the next attempt. As in the other handlers, the service's
                // message appears only when there is no Context.
                if (frndlyRestricted && (tenantBuildType.getValue().equalsIgnoreCase(TenantBuildType.FRNDLYTV_BETA.getValue()) || tenantBuildType.getValue().equalsIgnoreCase(TenantBuildType.FRNDLYTV_BETA2.getValue()) || tenantBuildType.getValue().equalsIgnoreCase(TenantBuildType.FRNDLYTV_UAT.getValue()) || tenantBuildType.getValue().equalsIgnoreCase(TenantBuildType.FRNDLYTV_UAT2.getValue()) || tenantBuildType.getValue().equalsIgnoreCase(TenantBuildType.FRNDLYTV_LIVE.getValue()))) {
                    frndlyRestricted = false;
                    progressCallback.onError(new Error(0,context!=null? context.getResources().getString(R.string.frndly_country_restriction_error) : "" + ex.getMessage()));
                } else {
                    progressCallback.onError(new Error(0,context!=null? context.getResources().getString(R.string.error_generate_session_failed) : "" + ex.getMessage()));
                }
            }
        });
    }


    /**
     * Cancels every pending request in the shared API client. It does nothing without a Context
     * and leaves the instance and stored data as they are.
     */
    public void release() {
        if (this.context != null)
        if (ApiClientProvider.getInstance(this.context) !=null)
        ApiClientProvider.getInstance(this.context).cancelAllRequests();
    }

    public UserService getServiceManager() {
        return serviceManager;
    }

    public ContentService getConfigManager() {
        return configManager;
    }

    public PaymentService getContentService() {
        return contentService;
    }

    /**
     * Startup reports progress at 10, 40, 70, 85 and 100. Which of these values appear depends on
     * the path taken, for example whether a session ID was already stored.
     */
    public interface ProgressCallback <T> {
        void onProgress(double progress);

        void onSuccess(T message);

        void onError(Error errorMessage);
    }

    public PreferenceStore getSessionStore() {
        return sessionStore;
    }

    public ApiService getInitService() {
        return initService;
    }

    public int getProgress() {
        return progress;
    }



    /**
     * Picks the startup config URL for a build type. A null type throws in the switch. Types
     * without a case get "", and several types share one URL, for example AASTHA_UAT and
     * AASTHA_BETA. When the system property ottsdk.init.host is set (a base URL such as
     * http://127.0.0.1:8080/), it replaces the scheme and host of the URL.
     */
    public String getConfigUrl(TenantBuildType tenantBuildType) {
        String configUrl = "";
        switch (tenantBuildType) {
            case TELEUP_TEST:
                 configUrl  = "https://init.host-one.example/clients/eastpeak/init/test/init.json";
                break;
            case TELEUP_BRAZIL_BETA:
                configUrl="https://init.host-one.example/clients/northbay/init/test/northbay-beta.json";
                break;
            case TELEUP_BRAZIL_UAT:
                configUrl="https://init.host-one.example/clients/eastpeak/init/uat/northbay.json";
                break;
            case TELEUP_BRAZIL_LIVE:
                configUrl="https://init.host-one.example/clients/westvale/init/northbay-v1.json";
                break;

            case VIEWLIST_BETA:
                configUrl="https://init.host-one.example/clients/westvale/init/test/westvale-beta76.json";
                break;
            case VIEWLIST_UAT:
                configUrl="https://init.host-one.example/clients/eastpeak/init/uat/eastpeak.json";
                break;
            case VIEWLIST_LIVE:
                configUrl= "https://init.host-one.example/clients/westvale/init/eastpeak-v1.json";
                break;


            case USTVNOW_BETA:
                configUrl="https://init.host-one.example/clients/southfield/init/test/southfield-beta.json";
                break;
            case USTVNOW_UAT:
                configUrl="https://init.host-one.example/clients/eastpeak/init/uat/southfield.json";
                break;
                case USTVNOW_LIVE:
                    configUrl="https://init.host-one.example/clients/westvale/init/southfield-v1.json";
                    break;

            case VIEWLIST_FUSION:
                configUrl="https://init.host-one.example/clients/eastpeak/init/test/military-init.json";
                break;


            case BSNL_BETA :
                    configUrl = "https://init.host-one.example/clients/birchfield/init/test/birchfield.json";
                break;
            case BSNL_LIVE :
                    configUrl = "https://init.host-one.example/clients/birchfield/init/live/birchfield.json";
                break;




            case FRNDLYTV_BETA:
                configUrl="https://init.host-one.example/clients/pinecrest/init/test/pinecrest-beta.json";
                break;
            case FRNDLYTV_BETA2:
                configUrl="https://init.host-one.example/clients/pinecrest/init/test/pinecrest-beta2.json";
                break;
            case FRNDLYTV_LIVE:
                configUrl="https://init.host-one.example/clients/pinecrest/init/live/pinecrest-live-v2.json";
                break;
            case FRNDLYTV_UAT :
                configUrl="https://init.host-one.example/clients/pinecrest/init/uat/pinecrest-uat-v2.json";
                break;
            case FRNDLYTV_UAT2:
                configUrl="https://init.host-one.example/clients/pinecrest/init/preprod/pinecrest-preprod-v2.json";
                break;


            case TSAT_LIVE:
                configUrl="https://init.host-one.example/clients/redhill/init/redhill-v1.json";
                break;

            case TSAT_BETA:
                configUrl="https://api.host-two.example/clients/beta1/bluecove/init/bluecove-v2.json";
                break;

            case TSAT_BETA_73:
                configUrl="https://api.host-two.example/clients/beta1/bluecove/init/redhill_deploy.json";
                break;

            case TSAT_BETA_76:
                configUrl="https://api.host-two.example/clients/beta1/bluecove/init/redhill_dev.json";
                break;

            case VIUSASA_BETA:
                configUrl="https://api.host-two.example/clients/beta1/oakridge/init/greenmoor_deploy.json";
                break;

            case VIUSASA_LIVE:
                configUrl="https://init.host-two.example/clients/greenmoor/init/greenmoor-v1.json";
                break;

            case VIUSASA_MASTER:
                configUrl="https://init.host-one.example/clients/oakridge/init/oakridge-beta.json";
                break;

            case VIUSASA_UAT:
                configUrl="https://init.host-two.example/clients/uat/init/uat-greenmoor-v1.json";
                break;

            case AASTHA_UAT:
            case AASTHA_BETA:
                configUrl="https://init.host-one.example/clients/silverlake/init/silverlake_fusion.json";
                break;


            case AASTHA_LIVE:
                configUrl="https://init.host-one.example/clients/silverlake/init/silverlake-v1.json";
                break;

            case AASTHA_MASTER:
                configUrl="https://init.host-one.example/clients/silverlake/init/test/silverlake-master.json";
                break;

            // Loads the same file as TELEUP_BRAZIL_BETA.
            case TELEUP_BRAZIL_FUSION:
                configUrl="https://init.host-one.example/clients/northbay/init/test/northbay-beta.json";
                break;

            case SEVENSTAR_BETA :
                configUrl = "https://api.host-two.example/clients/beta1/goldport/init/goldport-beta.json";
                break;
            case SEVENSTAR_LIVE :
                configUrl = "https://init.host-one.example/clients/goldport/init/goldport-v1.json";
                break;

            case DIALOG_BETA :
            case DIALOG_LIVE :
                configUrl = "https://api.host-two.example/clients/beta1/ironwood/init/ironwood-demo.json";
                break;


            case LYNKTELECOM_FUSION : configUrl = "https://init.host-one.example/clients/fusion/init/fusion-ambervale.json";
                break;

            case LYNKTELECOM_BETA : configUrl = "https://init.host-one.example/clients/copperton/init/test/copperton.json";
                break;

            case LYNKTELECOM_LIVE : configUrl = "https://init.host-three.example/clients/copperton/init/copperton.json";
                break;

            // Loads the same file as LYNKTELECOM_BETA.
            case LYNKTELECOM_UAT : configUrl = "https://init.host-one.example/clients/copperton/init/test/copperton.json";
                break;

            case CINESOFTMEDIA_BETA :
            case CINESOFTMEDIA_UAT : configUrl = "https://init.host-one.example/clients/cedarbrook/init/test/cedarbrook.json";
                break;

            case CINESOFTMEDIA_LIVE : configUrl = "https://init.host-one.example/clients/cedarbrook/init/cedarbrook.json";
                break;

            case USTVNOW_FUSION : configUrl = "https://init.host-one.example/clients/eastpeak/init/test/southfield-init.json";
                break;

            case MOBITEL_BETA : configUrl = "https://init.host-one.example/clients/maplewood/init/test/maplewood-beta.json";
                break;

            case MOBITEL_LIVE : configUrl = "https://init.host-one.example/clients/maplewood/init/live/maplewood-live.json";
                break;

            case MOBITEL_UAT : configUrl = "https://init.host-one.example/clients/maplewood/init/uat/maplewood-uat.json";
                break;

            case MOBITEL_FUSION : configUrl = "https://init.host-one.example/clients/fusion/init/fusion-maplewood.json";
                break;

            case  AIRTEL_LANKA_BETA : configUrl = "https://init.host-one.example/clients/ashford/init/test/ashford-test.json";
                break;
            
            case AIRTEL_LANKA_LIVE : configUrl = "https://init.host-one.example/clients/ashford/init/live/ashford.json";
                break;
            
            // Loads the same file as AIRTEL_LANKA_BETA.
            case AIRTEL_LANKA_FUSION : configUrl = "https://init.host-one.example/clients/ashford/init/test/ashford-test.json";
                break;

            case EDUCATIONAL_BETA : configUrl = "https://init.host-one.example/clients/elmstead/init/test/elmstead-test.json";
                break;

            case EDUCATIONAL_LIVE : configUrl = "https://init.host-one.example/clients/elmstead/init/live/elmstead.json";
                break;
            case REELDRAMA_LIVE: configUrl = "https://init.host-one.example/clients/willowby/init/live/willowby.json";
                break;
            case REELDRAMA_BETA: configUrl = "https://init.host-one.example/clients/willowby/init/test/willowby.json";
                break;
            case REELDRAMA_FUSION: configUrl = "https://init.host-one.example/clients/fusion/init/fusion-willowby.json";
                break;
            case FIRSTSHOW_LIVE: configUrl = "https://init.host-one.example/clients/foxglen/init/live/foxglen.json";
                break;
            case FIRSTSHOW_BETA: configUrl = "https://init.host-one.example/clients/foxglen/init/test/foxglen.json";
                break;
            case FIRSTSHOW_FUSION: configUrl = "https://init.host-one.example/clients/fusion/init/fusion-foxglen.json";
                break;
            case TSAT_FUSION: configUrl = "https://init.host-one.example/clients/redhill/init/redhill_fusion.json";
                break;
            case AASTHA_FUSION: configUrl = "https://init.host-one.example/clients/fusion/init/fusion-silverlake.json";
                break;
            case GOTV_LIVE: configUrl = "https://init.host-one.example/clients/hollyoak/init/live/hollyoak.json";
                break;
            case GOTV_BETA:
            case GOTV_UAT:
            case GOTV_FUSION: configUrl = "https://init.host-one.example/clients/hollyoak/init/uat/hollyoak.json";
                break;
            case SUPPOSETV_LIVE: configUrl = "https://init.host-one.example/clients/larkspur/init/live/larkspur.json";
                break;
            case SUPPOSETV_BETA:
            case SUPPOSETV_UAT:
            case SUPPOSETV_FUSION: configUrl = "https://init.host-one.example/clients/larkspur/init/uat/larkspur.json";
                break;
            case YVS_LIVE: configUrl = "https://init.host-one.example/clients/rosemont/init/live/rosemont.json";
                break;
            case YVS_FUSION: configUrl = "https://init.host-one.example/clients/rosemont/init/test/rosemont-fusion.json";
                break;
            case SLT_LIVE: configUrl = "https://init.host-one.example/clients/stonebury/live/stonebury-live.json";
                break;
            case SLT_BETA:
            // SLT_BETA and SLT_UAT load the same file as MOBITEL_FUSION, so editing that string
            // affects both families.
            case SLT_UAT: configUrl = "https://init.host-one.example/clients/fusion/init/fusion-maplewood.json";
                break;
            case SLT_FUSION: configUrl = "https://init.host-one.example/clients/fusion/init/fusion-stonebury.json";
                break;
            case GAC_LIVE: configUrl = "https://init.host-one.example/clients/thornhill/live/thornhill.json";
                break;
            case GAC_UAT: configUrl = "https://init.host-one.example/clients/thornhill/uat/thornhill-uat.json";
                break;
            case GAC_BETA: configUrl = "https://init.host-one.example/clients/thornhill/beta/thornhill-beta.json";
                break;
            case JANYA_LIVE: configUrl = "https://init.host-one.example/clients/juniper/init/live/juniper.json";
                break;
            case DISH_LIVE: configUrl = "https://cdn.host-four.example/init/daleford/live/daleford.json";
                break;
            case DISH_UAT: configUrl = "https://cdn.host-four.example/init/daleford/uat/daleford.json";
                break;
            case DISH_BETA:
            case DISH_FUSION: configUrl = "https://cdn.host-four.example/init/daleford/test/daleford.json";
                break;
        }
        // The property is read on every call, so setting or clearing it at runtime affects the
        // next request.
        String initHost = System.getProperty("ottsdk.init.host");
        return initHost == null ? configUrl : configUrl.replaceFirst("^https://[^/]+/", initHost);
    }

    /**
     * Works from enum ordinal positions, so inserting or reordering TenantBuildType constants
     * changes the result. Example: ordinal 28 gives "pot", 34 gives "fre", and 30 or a null type
     * gives "eng".
     */
    public String getLanguageCode() {
        try {
            if (this.tenantBuildType == null)
                return "eng";

                // cases are TenantBuildType ordinals
                switch (tenantBuildType.ordinal()) {
                    case 28:
                    case 29:
                    case 32:
                        return "pot";

                    case 33:
                    case 34:
                    case 35:
                        return "fre";

                    default:
                        return "eng";
                }
        } catch (Exception e) {
        }
        // Reached only when the switch throws, which falls back to "eng".
        return "eng";
    }

    /**
     * Sets the process locale from the tenant. Ordinals 28, 29, 30 and 32 default to Portuguese,
     * and 33 to 35 default to French, unless the store holds a locale for the tenant's language
     * code. All other ordinals leave the locale unchanged.
     */
    private void applyLocale(TenantBuildType tenantBuildType,Context context) {
        if (tenantBuildType == null)
            return;
        if (context == null)
            return;
        // cases are TenantBuildType ordinals
        switch (tenantBuildType.ordinal()) {

            case 28:
            case 29:
            case 30:
            case 32:
                    // The stored locale is looked up with getLanguageCode as the key, and a value
                    // longer than one character after trimming decides. "pot" keeps Portuguese;
                    // anything else switches to English. Ordinal 30 looks up the "eng" key,
                    // because getLanguageCode has no case for it.
                    if (sessionStore != null && sessionStore.getLocale(getLanguageCode())!= null && sessionStore.getLocale(getLanguageCode()).trim().length() > 1) {
                        if(sessionStore.getLocale(getLanguageCode()).equalsIgnoreCase("pot"))
                            OttSdk.setPortugueseLocale(context);
                        else OttSdk.setEnglishLocale(context);
                    } else OttSdk.setPortugueseLocale(context);
                break;

            case 33:
            case 34:
            case 35:
                    // Same rule for French. The comparison ignores case, so a stored "fre" also
                    // selects French; an absent or one-character value falls back to French.
                    if (sessionStore != null && sessionStore.getLocale(getLanguageCode())!= null && sessionStore.getLocale(getLanguageCode()).trim().length() > 1) {
                        if(sessionStore.getLocale(getLanguageCode()).equalsIgnoreCase("Fre"))
                            OttSdk.setFrenchLocale(context);
                        else OttSdk.setEnglishLocale(context);
                    } else OttSdk.setFrenchLocale(context);
                break;


        }
    }
    /**
     * Changes the JVM default locale and the application context's resource configuration. This
     * affects every later lookup through those resources, not only this SDK's.
     */
    public static void setFrenchLocale(Context context){
        Locale locale = new Locale("fr", "SN");
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        context.getApplicationContext().getResources().updateConfiguration(config, null);

    }

    /**
     * Same steps as setFrenchLocale, with pt_BR.
     */
    public static void setPortugueseLocale(Context context) {
        Locale locale = new Locale("pt", "BR");
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        context.getApplicationContext().getResources().updateConfiguration(config, null);
    }

    /**
     * Same steps with en_US. applyLocale uses it when a stored locale does not match the tenant's
     * language.
     */
    public static void setEnglishLocale(Context context){
        Locale locale = new Locale("en", "US");
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        context.getApplicationContext().getResources().updateConfiguration(config, null);
    }
    
    /**
     * Prefers the default time zone. The location timezone from the store is used only when no
     * default is available, and null is returned when neither exists.
     */
    public String getTimeZoneId(){
        if(TimeZone.getDefault()!=null){
            TimeZone tz = TimeZone.getDefault();
            Logger.error("OTT SDK", "TimeZone from default : " + tz.getID());
            return tz.getID();
        }
        if(this.sessionStore!=null && this.sessionStore.getIpInfo()!=null && this.sessionStore.getIpInfo().getTimezone()!=null){
            Logger.error("OTT SDK", "TimeZone from Location : " + this.sessionStore.getIpInfo().getTimezone());
            return this.sessionStore.getIpInfo().getTimezone();
        }
        return null;
    }

    public TenantBuildType getTenantBuildType() {
        return tenantBuildType;
    }

    /**
     * Replaces the session outside startup, with no progress reports, no tenant config request and
     * no frndlyRestricted handling. Success republishes the instance and reports a fixed message.
     */
    public void generateNewSession(ProgressCallback progressCallback) {
        sessionService.generateSession(new StatusManager.Callback2<SessionInfo>() {

            @Override
            public void onSuccess(SessionInfo session) {
                instance = OttSdk.this;
                Logger.error("Generate New session  ", "init session Id :" +session.getSession().getSessionId());
                progressCallback.onSuccess("New Session Generated ");
            }

            @Override
            public void onError(Error ex) {
                Logger.error("failure", "generate new session " + ex.toString());
                // With a Context the message is only the resource text; without one it is the
                // service's message.
                progressCallback.onError(new Error(0,context!=null? context.getResources().getString(R.string.error_generate_session_failed) : "" + ex.getMessage()));
            }
        });
    }
}
