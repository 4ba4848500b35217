/*
 * Fetches app start-up data through Retrofit and reports each result through a success-or-error
 * callback, keeping the results in the shared PreferenceStore. Most fetches check the network
 * before building a request and answer an offline device with an Error of code 1. A non-200 status
 * becomes an Error carrying that status and message, and a transport failure usually becomes a
 * timeout Error. Configuration and country responses go to ConfigCallback and CountriesCallback,
 * which call generateSession on a parsed 401 and then repeat the original fetch. The list getters
 * only read the configuration already stored in preferences.
 */
package com.evberen.ottsdk.appmanager;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.evberen.ottsdk.OttSdk;
import com.evberen.ottsdk.ResourceIds;
import com.evberen.ottsdk.constants.SessionKeys;
import com.evberen.ottsdk.enums.TenantBuildType;
import com.evberen.ottsdk.preferences.PreferenceStore;
import com.evberen.ottsdk.status.StatusManager;
import com.evberen.ottsdk.network.callback.UserService;
import com.evberen.ottsdk.model.Country;
import com.evberen.ottsdk.model.Error;
import com.evberen.ottsdk.model.LocationInfo;
import com.evberen.ottsdk.model.Menu;
import com.evberen.ottsdk.model.ResourceProfile;
import com.evberen.ottsdk.model.SessionInfo;
import com.evberen.ottsdk.model.user.Configs;
import com.evberen.ottsdk.model.user.ContentLanguage;
import com.evberen.ottsdk.parser.ResponseParser;
import com.evberen.ottsdk.network.ApiClientProvider;
import com.evberen.ottsdk.rest.api.ApplicationAPI;
import com.evberen.ottsdk.rest.api.StatusClientAPI;
import com.evberen.ottsdk.utils.Logger2;
import com.evberen.ottsdk.utils.NetworkUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * The fields are package-private, and ConfigCallback, CountriesCallback and the two retry
 * callbacks read context, preferences, tag and pendingCalls directly.
 */
public class AppManagerImpl implements ApiService {
    /**
     * Preference store
     */
    PreferenceStore preferences;

    /**
     * Context
     */
    Context context;

    /**
     * Data variables
     */
    String tag="AppManagerImp";
    /**
     * Holds requests in flight, keyed by a fixed prefix plus call.toString(). Each handler removes
     * its entry with the same prefix before acting on the result, so the put and remove prefixes
     * must stay equal. generateSession does not register its call here.
     */
    Map<String, Object> pendingCalls;

    /**
     * Constructor.
     *
     * @param context     the context
     * @param preferences the preferences
     */
    public AppManagerImpl(Context context, PreferenceStore preferences) {
        // The context is used for network checks, error message strings, the parser and the API
        // client provider. The callback classes write their results into this same preferences
        // object.
        this.context = context;
        this.preferences = preferences;
        pendingCalls = new HashMap<>();
    }

    /**
     * Sends the stored default locale to the service manager; the result is ignored.
     */
    private void updateLanguage() {
        // A null default locale skips the call entirely. Neither outcome of resetDevice feeds into
        // the session result.
        String user = OttSdk.getInstance().getSessionStore().getDefaultLocale();
        if (user == null) {
            return;
        }
        OttSdk.getInstance().getServiceManager().resetDevice(user, new UserService.Callback2<String>() {
            @Override
            public void onSuccess(String s) {
            }

            /**
             * On error.
             *
             * @param error the error
             */
            @Override
            public void onError(Error error) {

            }
        });
    }

    /**
     * Returns null, not an empty list, when no configuration has been stored yet. The getters for
     * configs, resource profiles and menus follow the same rule, so callers must check for null.
     */
    @Override
    public List<ContentLanguage> getContentLanguages() {
        if (preferences.getConfiguration() != null)
            return preferences.getConfiguration().getContentLanguages();
        else
            return null;
    }

    @Override
    public Configs getConfigs() {
        if (preferences.getConfiguration() != null)
            return preferences.getConfiguration().getConfigs();
        else
            return null;
    }

    @Override
    public List<ResourceProfile> getResourceProfiles() {
        if (preferences.getConfiguration() != null)
            return preferences.getConfiguration().getResourceProfile();
        else
            return null;
    }

    @Override
    public void fetchJsonData(String defaultUrl, final Callback2<JsonObject> callback) {
        // The network check comes before the URL check, so an offline device with an empty URL
        // gets the no-internet error, not the missing-URL one.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            Error error = new Error();
            error.setCode(1);
            error.setMessage(context.getResources().getString(ResourceIds.error_checkinternet));
            callback.onError(error);
            return;
        }

        // A null or empty URL skips the request and reports the no-init-URL error. Any string of
        // length one or more is passed to getInitialInfo, through rebuildDefaultRetrofit rather
        // than getApiRetrofit.
        if (defaultUrl != null && defaultUrl.length() >= 1) {
            Retrofit retrofit = ApiClientProvider
                    .getInstance(context)
                    .rebuildDefaultRetrofit();

            // Got call, pulling information using api call
            Call<JsonObject> call = retrofit.create(ApplicationAPI.class).
                    getInitialInfo(defaultUrl);
            pendingCalls.put("initialinfo" + call.toString(), call);
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    pendingCalls.remove("initialinfo" + call.toString());
                    int responseCode = response.code();
                    if (responseCode == 200) {
                        Logger2.error(tag, "Initial data: " + response.code());
                        Logger2.error(tag, "Initial data : " + response.toString());
                        // The body is serialized back to a JSON string with Gson for storage, and
                        // the callback receives the same in-memory body.
                        preferences.setAppInitData(new Gson().toJson(response.body()));
                        Logger2.error(tag, "Initial Data : " + preferences.toString());
                        callback.onSuccess(response.body());
                    } else {
                        callback.onError(new Error(responseCode, response.message()));
                    }

                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    pendingCalls.remove("initialinfo" + call.toString());

                    // Every throwable, whatever its cause, is reported as the timeout message with
                    // the SessionKeys.defaultLimit code.
                    Error error = new Error(SessionKeys.defaultLimit, context.getResources().getString(ResourceIds.error_timeout));
                    callback.onError(error);
                }
            });
        } else {
            Error error = new Error(SessionKeys.defaultLimit, context.getResources().getString(ResourceIds.error_no_init_url));
            callback.onError(error);
        }
    }

    @Override
    public void fetchSessionData(String url, final Callback2<JSONObject> callback) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            Error error = new Error();
            error.setCode(1);
            error.setMessage(context.getResources().getString(ResourceIds.error_checkinternet));
            callback.onError(error);
            return;
        }


        Retrofit retrofit = ApiClientProvider
                .getInstance(context)
                .getApiRetrofit();

        // Got call, pulling information using api call
        Call<JsonObject> call = retrofit.create(ApplicationAPI.class).
                getSystemFeatures(url);
        pendingCalls.put("systemFeature" + call.toString(), call);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                pendingCalls.remove("systemFeature" + call.toString());
                int responseCode = response.code();
                if (responseCode == 200) {
                    // decryptOrParse returns either an Error or the JSONObject that the cast below
                    // expects. An Error found inside a 200 response is passed on and nothing is
                    // stored.
                    Object object = ResponseParser.getInstance(context).decryptOrParse(response.body().toString());
                    if ((object instanceof Error)) {
                        callback.onError((Error) object);
                    } else {
                        // Only a parsed result is stored, as its string form, and it is stored
                        // before success is reported.
                        preferences.setSystemFeatures(object.toString());
                        Logger2.error(tag, "systemFeature Data : " + preferences.toString());
                        callback.onSuccess((JSONObject) object);
                    }
                } else {
                    callback.onError(new Error(responseCode, response.message()));
                }

            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                pendingCalls.remove("systemFeature" + call.toString());
                Error error = new Error(SessionKeys.defaultLimit, context.getResources().getString(ResourceIds.error_timeout));
                callback.onError(error);
            }
        });

    }

    @Override
    public void fetchTenantConfig(TenantBuildType tenantBuildType, final Callback2<JSONObject> callback) {
        // The config request time is reset to zero before anything else, so it is cleared even
        // when the network check below fails and no request is sent.
        preferences.setConfigRequestTime(0L);
        String apiVersion = null;

        // The four build types in the first case group request version v3, and the five in the
        // second request 2. A null type or any other value leaves apiVersion null, and that null
        // is still passed to getConfigurationInfo.
        if (tenantBuildType != null) {
            switch (tenantBuildType) {
                case VIUSASA_LIVE:
                case VIUSASA_BETA:
                case VIUSASA_UAT:
                case VIUSASA_MASTER:
                    apiVersion = "v3";
                    break;
                case FRNDLYTV_LIVE:
                case FRNDLYTV_UAT:
                case FRNDLYTV_UAT2:
                case FRNDLYTV_BETA:
                case FRNDLYTV_BETA2:
                    apiVersion = "2";
                    break;
            }
        }
        if (!NetworkUtils.isNetworkAvailable(context)) {
            Error error = new Error();
            error.setCode(1);
            error.setMessage(context.getResources().getString(ResourceIds.error_checkinternet));
            callback.onError(error);
            return;
        }


        // Retrofit clients are cleared before a client is taken for this request, so the config
        // call does not go through a client built before the reset.
        ApiClientProvider.getInstance(context).clearRetrofitClients();
        Retrofit retrofit = ApiClientProvider
                .getInstance(context)
                .getApiRetrofit();

        // Got call, pulling information using api call
        Call<JsonObject> call = retrofit.create(ApplicationAPI.class).
                getConfigurationInfo(apiVersion);
        pendingCalls.put("configuration" + call.toString(), call);
        // ConfigCallback keeps the build type and callback, so a 401 can lead to a new session and
        // a repeat of this same call.
        call.enqueue(new ConfigCallback(this, tenantBuildType, callback));
    }


    /**
     * Fetch countries.
     *
     * @param callback the callback
     */
    @Override
    public void fetchCountries(final Callback2<List<Country>> callback) {

        // While the list has not expired it is returned without a request and without checking its
        // contents.
        if (!NetworkUtils.isCountryListExpired(context, preferences)) {
            Logger2.error(tag, "countrylist validity not expired ");
            callback.onSuccess(preferences.getCountriesList());
            return;
        }
        // After expiry a non-empty stored list is still returned when no network is available.
        // Otherwise the request below is sent.
        if (!NetworkUtils.isNetworkAvailable(context) &&
                preferences.getCountriesList() != null &&
                preferences.getCountriesList().size() > 0) {
            callback.onSuccess(preferences.getCountriesList());
            return;
        }

        // checking internet connection
        if (!NetworkUtils.isNetworkAvailable(context)) {
            Error error = new Error();
            error.setCode(1);
            error.setMessage(context.getResources().getString(ResourceIds.error_checkinternet));
            callback.onError(error);
            return;
        }

        ApplicationAPI service = ApiClientProvider.getInstance(context).getApiRetrofit().create(ApplicationAPI.class);
        Call<JsonObject> call = service.getCountriesList();
        pendingCalls.put("countries" + call.toString(), call);
        // CountriesCallback stores the list and its fetch time. On a parsed 401 it regenerates the
        // session and then calls this method again.
        call.enqueue(new CountriesCallback(this, callback));
    }

    /**
     * Fetch location info.
     *
     * @param url      the url
     * @param callback the callback
     */

    @Override
    public void fetchLocationInfo(String url, String xApiKey, String xApplicationKey, final Callback2<LocationInfo> callback) {
        // The restriction flag on OttSdk is cleared at the start of every lookup and is set again
        // only in onFailure for matching URLs. No network check is made here, so an offline device
        // ends in onFailure.
        OttSdk.frndlyRestricted = false;
        Retrofit retrofit = ApiClientProvider.getInstance(context).getLocationRetrofit();

        // Got call, pulling information using api call
        Call<JsonObject> call = retrofit.create(ApplicationAPI.class).
                getLocationInfo(url, xApiKey, xApplicationKey);


        pendingCalls.put("location" + call.toString(), call);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                pendingCalls.remove("location" + call.toString());
                int responseCode = response.code();
                if (responseCode == 200) {
                    JSONObject obj = null;
                    try {
                        obj = new JSONObject(response.body().toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The raw JSON is stored as initial data, and then the same object is mapped
                    // to LocationInfo for the callback.
                    preferences.setInitialData(obj.toString());


                    callback.onSuccess((LocationInfo) ResponseParser.getInstance(context).toObject(obj, LocationInfo.class));
                } else {
                    callback.onError(new Error(responseCode, response.message()));
                }

            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                pendingCalls.remove("location" + call.toString());
                // A failed request whose URL contains the literal checked here is treated as a
                // country restriction: the flag is set and an Error of code 0 is sent, with an
                // empty message when context is null. Other URLs get the usual timeout error.
                if (url.contains("frndlytv")) {
                    OttSdk.frndlyRestricted = true;
                    callback.onError(new Error(0, context != null ? context.getResources().getString(ResourceIds.frndly_country_restriction_error) : ""));
                } else {
                    Error error = new Error(SessionKeys.defaultLimit, context.getResources().getString(ResourceIds.error_timeout));
                    callback.onError(error);
                }
            }
        });
    }

    /**
     * Regenerates the session by sending device id, device type as a string, tenant code, device
     * info, product, default locale and time zone. A 200 with a body stores the session JSON and
     * its session id. The ConfigCallback and CountriesCallback retries depend on this method.
     */
    public void generateSession(final StatusManager.Callback2<SessionInfo> callback) {
        // for generate session
        Logger2.error(tag, "box id : " + preferences.getDeviceId());
        Logger2.error(tag, "deviceType : " + Integer.toString(preferences.getDeviceType()));
        if (!NetworkUtils.isNetworkAvailable(context)) {
            Error error = new Error();
            error.setCode(1);
            error.setMessage(context.getResources().getString(ResourceIds.error_checkinternet));
            callback.onError(error);
            return;
        }
        // Stored session values are blanked and the client cache is disabled before the request,
        // so a failed regeneration leaves empty strings rather than the old session.
        preferences.setUser("");
        preferences.setSid("");
        preferences.setSessionInfo("");
        ApiClientProvider.setCacheEnabled(false);
        ApiClientProvider.getInstance(context).clearRetrofitClients();
        String timeZone = null;
        // timeZone stays null when OttSdk has no instance, and in that case null is passed to
        // getSession.
        if (OttSdk.getInstance()!=null) {
            timeZone = OttSdk.getInstance().getTimeZoneId();
        }
        Retrofit retrofit = ApiClientProvider
                .getInstance(context)
                .getApiRetrofit();

        // Got call, pulling information using api call
        Call<SessionInfo> call = retrofit.create(StatusClientAPI.class).
                getSession(preferences.getDeviceId(),
                        Integer.toString(preferences.getDeviceType()),
                        preferences.getTenantCode(),
                        preferences.getDeviceInfo(),
                        preferences.getProduct(),
                        preferences.getDefaultLocale(), timeZone);
        call.enqueue(new Callback<SessionInfo>() {
            @Override
            public void onResponse(Call<SessionInfo> call, Response<SessionInfo> response) {
                int responseCode = response.code();
                if (response != null && responseCode == 200) {
                    SessionInfo session = response.body();
                    if (session != null) {

                        Logger2.error(tag, "generate session : " + response.code());
                        Logger2.error(tag, "generate session : " + response.toString());

                        preferences.setSessionInfo(new Gson().toJson(session));
                        preferences.setSid(session.getSession()
                                .getSessionId());
                        Logger2.error(tag, "generate session : " + preferences.toString());
                        // The result of updateLanguage is not awaited. proceedWithLanguage decides
                        // when the caller hears of success, and it receives the same body read
                        // above.
                        updateLanguage();
                        proceedWithLanguage(callback, response.body());
                        return;
                    }
                }
                // This line is reached for a non-200 status and for a 200 whose body is null. Both
                // cases produce an Error built from the HTTP status and message.
                callback.onError(new Error(responseCode, response.message()));

            }

            @Override
            public void onFailure(Call<SessionInfo> call, Throwable t) {
                Error error = new Error(SessionKeys.defaultLimit, context.getResources().getString(ResourceIds.error_timeout));
                callback.onError(error);
            }
        });

    }

    /**
     * Reports success in every branch. A non-empty language value without a comma is first passed
     * to checkEmail, and success follows whichever way that call ends. A null, empty or
     * comma-separated value reports success at once. For example, "en" waits for checkEmail, while
     * "en,fr" does not.
     */
    private void proceedWithLanguage(final StatusManager.Callback2<SessionInfo> callback, final SessionInfo info) {
        String preferredLanguage = OttSdk.getInstance().getSessionStore().getUserLanguages();
        Logger2.error(tag, "SDK prefered Language  : " + preferredLanguage);
        if (preferredLanguage != null && preferredLanguage.length() >= 1 && !preferredLanguage.contains(",")) {
            OttSdk.getInstance().getServiceManager().checkEmail(preferredLanguage, new UserService.Callback2<String>() {
                @Override
                public void onSuccess(String response) {
                    callback.onSuccess(info);
                }

                @Override
                public void onError(Error error) {
                    callback.onSuccess(info);
                }
            });
        } else {
            callback.onSuccess(info);
        }
    }

    @Override
    public List<Menu> getMenus() {
        if (preferences.getConfiguration() != null)
            return preferences.getConfiguration().getMenus();
        else
            return null;
    }
}
