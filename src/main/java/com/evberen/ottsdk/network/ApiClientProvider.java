/*
 * Builds and caches Retrofit clients for several backends: general API, search, location, OTP,
 * payment and guide, plus a default client on a fixed base URL. Each getter takes its base URL
 * from the PreferenceStore's app initial data, falling back to the general API URL and then to an
 * empty string. Each client gets a fresh OkHttpClient from createHttpClient. That client copies
 * the session id, tenant code and device id into request headers at build time and adds two-minute
 * response caching when cacheEnabled is set. Callers must call getInstance and then setPreferences
 * before any getter. The clients are static and reused until clearRetrofitClients drops them, so
 * headers captured at build time stay in force until then. fromJsonObject separately maps an
 * org.json object onto a Gson model.
 */
package com.evberen.ottsdk.network;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.evberen.ottsdk.preferences.PreferenceStore;
import com.evberen.ottsdk.utils.Logger2;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class ApiClientProvider {

    /**
     * Tag passed to every Logger2 call in this class.
     */
    public static String logTag = "RestAdapter";
    /**
     * Fixed base URL for defaultRetrofit only; the other clients take theirs from preferences.
     */
    static String baseUrl = "https://paas-api.example";
    private static Retrofit defaultRetrofit;
    static {
        defaultRetrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
    /**
     * Holds the client from the most recent createHttpClient call; each call overwrites it, so
     * cancelAllRequests reaches only that latest client.
     */
    OkHttpClient httpClient;

    /**
     * Read by the header interceptor on every request rather than at build time, so a change here
     * applies to clients already built; empty means no True-Client-IP header.
     */
    String trueClientIp = "";

    /**
     * volatile so the double-checked locking in getInstance never hands out a partly constructed
     * instance.
     */
    private static volatile ApiClientProvider _instance;
    private  PreferenceStore preferences;
    private static Retrofit apiRetrofit,searchRetrofit, locationRetrofit, otpRetrofit,paymentRetrofit,guideRetrofit;
    /**
     * Replaced on every getInstance call, even when the singleton already exists; createCache
     * reads it to locate the cache directory.
     */
    private static Context appContext;
    /**
     * Consulted only inside createHttpClient, so it affects clients built after it is set, not
     * cached ones.
     */
    private static boolean cacheEnabled;

    private ApiClientProvider() {
    }

    public static void setCacheEnabled(boolean isEnabled) {
        cacheEnabled = isEnabled;
    }

    /**
     * Double-checked locking: the unsynchronized null test skips the lock once the instance
     * exists, and the second test inside the lock stops two threads from both creating one.
     */
    public static ApiClientProvider getInstance(Context context) {
        appContext = context;
        if (_instance == null) {
            synchronized (ApiClientProvider.class) {
                if (_instance == null)
                    _instance = new ApiClientProvider();
            }
        }
        return _instance;
    }

    /**
     * Must be called before any getter or createHttpClient, which read session, tenant and device
     * values from it.
     */
    public void setPreferences(PreferenceStore preferences) {
        this.preferences = preferences;
    }

    /**
     * Cancels both queued and running calls on the dispatcher of the most recently built OkHttp
     * client.
     */
    public void cancelAllRequests() {
        if (httpClient != null)
            httpClient.dispatcher().cancelAll();
    }

    /**
     * Lazily builds the API client on first call and returns the cached one afterwards. The base
     * URL is the initial data's API value or an empty string, which Retrofit's builder rejects
     * with an exception. Scalars is registered before Gson because Retrofit tries converter
     * factories in order: String and primitive bodies are handled as plain text, and anything else
     * falls through to Gson.
     */
    public Retrofit getApiRetrofit() {
        if(apiRetrofit == null) {
            String baseURL = "";
            if(preferences != null && preferences.getAppInitialData() != null && preferences.getAppInitialData().getApi() != null)
                baseURL = preferences.getAppInitialData().getApi();
            if(preferences == null)
                Logger2.error(logTag, "getAPIClient - preferencemanager null" );
            if(preferences.getAppInitialData() == null)
                Logger2.error(logTag, "getAPIClient - preferencemanager Appinitial data is null");
            Logger2.error(logTag, "getAPIClient - baseurl :  " + baseURL);
            apiRetrofit = new Retrofit.Builder()
                    .baseUrl(baseURL)
                    .client(createHttpClient())
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            if(preferences.getSid() != null) {
                Logger2.error(logTag, "Request header session id : set");
            }
            return apiRetrofit;
        }
        else{
            if(preferences.getSid() != null) {
                Logger2.error(logTag, "Request header session id :  using previous headers");
            }
            return apiRetrofit;
        }
    }

    /**
     * A 10 MB disk cache in an "http-cache" folder under the app cache directory; if construction
     * throws, null is returned and OkHttp then runs with no cache.
     */
    private static Cache createCache() {
        Cache cache = null;
        try {
            cache = new Cache(new File(appContext.getCacheDir(), "http-cache"),
                    10 * 1024 * 1024); // 10 MB
        } catch (Exception e) {
        }
        return cache;
    }



    /**
     * Network interceptor that replaces each response's Cache-Control header with max-age of 120
     * seconds. The OkHttp cache will then store and reuse the response for two minutes whatever
     * the server sent.
     */
    public static Interceptor cacheControlInterceptor() {
        return new Interceptor() {
            @Override public Response intercept(Chain chain) throws IOException {
                Response response = chain.proceed(chain.request());

                // re-write response header to force use of cache
                CacheControl cacheControl = new CacheControl.Builder()
                        .maxAge(2, TimeUnit.MINUTES)
                        .build();

                return response.newBuilder()
                        .header("Cache-Control", cacheControl.toString())
                        .build();
            }
        };
    }

    /**
     * Uses the guide URL only when it is non-null and not blank after trimming; otherwise the API
     * URL, otherwise an empty string. Only the Gson converter is registered, so String bodies are
     * not read as plain text here.
     */
    public Retrofit getGuideRetrofit() {
        if (guideRetrofit == null) {
            String baseURL = "";
            if (preferences != null && preferences.getAppInitialData() != null && preferences.getAppInitialData().getGuideURL() != null && preferences.getAppInitialData().getGuideURL().trim().length() > 0)
                baseURL = preferences.getAppInitialData().getGuideURL();
            else if (preferences != null && preferences.getAppInitialData() != null && preferences.getAppInitialData().getApi() != null)
                baseURL = preferences.getAppInitialData().getApi();

            guideRetrofit = new Retrofit.Builder()
                    .baseUrl(baseURL)
                    .client(createHttpClient())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();


        }
        return guideRetrofit;
    }

    /**
     * Builds a new header map on each call, so each client keeps a snapshot of the preferences as
     * they were when it was built. For example, with a session id set and no tenant code, the map
     * holds session-id and box-id only. Logging is set to NONE, so the logging interceptor emits
     * nothing. Both branches use 60-second connect, read and write timeouts; only the cache branch
     * adds the Cache-Control rewrite and the disk cache.
     */
    public OkHttpClient createHttpClient() {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        HashMap<String, String> headers = new HashMap<>();
        if (preferences.getSid() != null) {
            headers.put("session-id", preferences.getSid());
            Logger2.error(logTag, "Request header session id : set");
        }
        if (preferences.getTenantCode() != null) {
            headers.put("tenant-code", preferences.getTenantCode());
        }
        headers.put("box-id", preferences.getDeviceId());
        if (cacheEnabled) {
            httpClient = new OkHttpClient.Builder()
                    .addNetworkInterceptor(createHeaderInterceptor(headers))
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .addNetworkInterceptor(cacheControlInterceptor())
                    .addInterceptor(interceptor)
                    .cache(createCache())
                    .build();

        } else {
            httpClient = new OkHttpClient.Builder()
                    .addNetworkInterceptor(createHeaderInterceptor(headers))
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .addInterceptor(interceptor)
                    .build();
        }
        return httpClient;
    }

    /**
     * Takes the location URL whenever it is non-null, with no blank check, unlike the guide, OTP
     * and payment getters; otherwise the API URL, otherwise an empty string.
     */
    public Retrofit getLocationRetrofit() {
        if(locationRetrofit == null) {
            String baseURL = "";
            if(preferences != null && preferences.getAppInitialData() != null && preferences.getAppInitialData().getLocation() != null)
                baseURL = preferences.getAppInitialData().getLocation();
            else if (preferences != null && preferences.getAppInitialData() != null && preferences.getAppInitialData().getApi() != null)
                baseURL = preferences.getAppInitialData().getApi();

            if (preferences == null)
                Logger2.error(logTag, "getLocationClient - preferencemanager null");
            if (preferences.getAppInitialData() == null)
                Logger2.error(logTag, "getLocationClient - preferencemanager Appinitial data is null");
            Logger2.error(logTag, "getLocationClient - baseurl :  " + baseURL);

            locationRetrofit = new Retrofit.Builder()
                    .baseUrl(baseURL)
                    .client(createHttpClient())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return locationRetrofit;
    }

    /**
     * Prefers a non-blank OTP URL, then the API URL, then an empty string. It is built once and
     * reused, so later session-id changes reach it only after clearRetrofitClients.
     */
    public Retrofit getOtpRetrofit() {

        if(otpRetrofit == null) {
            String baseURL = "";
            if(preferences != null && preferences.getAppInitialData() != null && preferences.getAppInitialData().getOtpURL() != null && preferences.getAppInitialData().getOtpURL().trim().length() > 0)
                baseURL = preferences.getAppInitialData().getOtpURL();
            else if (preferences != null && preferences.getAppInitialData() != null && preferences.getAppInitialData().getApi() != null)
                baseURL = preferences.getAppInitialData().getApi();

            if(preferences == null)
                Logger2.error(logTag, "getAPIClient - preferencemanager null" );
            if(preferences.getAppInitialData() == null)
                Logger2.error(logTag, "getAPIClient - preferencemanager Appinitial data is null");
            Logger2.error(logTag, "getAPIClient - baseurl :  " + baseURL);
            otpRetrofit = new Retrofit.Builder()
                    .baseUrl(baseURL)
                    .client(createHttpClient())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            if(preferences.getSid() != null) {
                Logger2.error(logTag, "Request header session id : set");
            }

            return otpRetrofit;
        }
        else{
            if(preferences.getSid() != null) {
                Logger2.error(logTag, "Request header session id :  using previous headers");
            }
            return otpRetrofit;
        }
    }

    /**
     * Same fallback order as getOtpRetrofit, using the payment gateway URL first.
     */
    public Retrofit getPaymentRetrofit() {

        if(paymentRetrofit == null) {
            String baseURL = "";
            if(preferences != null && preferences.getAppInitialData() != null && preferences.getAppInitialData().getPaymentGateWayUrl() != null && preferences.getAppInitialData().getPaymentGateWayUrl().trim().length() > 0)
                baseURL = preferences.getAppInitialData().getPaymentGateWayUrl();
            else if (preferences != null && preferences.getAppInitialData() != null && preferences.getAppInitialData().getApi() != null)
                baseURL = preferences.getAppInitialData().getApi();

            if(preferences == null)
                Logger2.error(logTag, "getAPIClient - preferencemanager null" );
            if(preferences.getAppInitialData() == null)
                Logger2.error(logTag, "getAPIClient - preferencemanager Appinitial data is null");
            Logger2.error(logTag, "getAPIClient - baseurl :  " + baseURL);
            paymentRetrofit = new Retrofit.Builder()
                    .baseUrl(baseURL)
                    .client(createHttpClient())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            if(preferences.getSid() != null) {
                Logger2.error(logTag, "Request header session id : set");
            }

            return paymentRetrofit;
        }
        else{
            if(preferences.getSid() != null) {
                Logger2.error(logTag, "Request header session id :  using previous headers");
            }
            return paymentRetrofit;
        }
    }
    /**
     * Replaces the class-load default client with one built on the current headers and cache
     * setting; each call builds a new OkHttp client.
     */
    public Retrofit rebuildDefaultRetrofit(){
        defaultRetrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(createHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return defaultRetrofit;
    }

    @NonNull
    private Interceptor createHeaderInterceptor(final HashMap<String,String> headerMap) {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request original = chain.request();
                String bodyContent = original.url().toString();

                // Request customization: add request headers
                Request.Builder requestBuilder = original.newBuilder();
                for (String key : headerMap.keySet()) {
                    requestBuilder.addHeader(key, headerMap.get(key));
                }
                if(trueClientIp != null && trueClientIp.length() > 0){
                    Logger2.error(logTag, "sending trueclient ip " + trueClientIp);
                    requestBuilder.header("True-Client-IP", trueClientIp);
                }
                Request request;
                if(bodyContent.contains("%26") || bodyContent.contains("%3D")) {
                    if (bodyContent.contains("%26")) {
                        bodyContent = bodyContent.replace("%26", "&");
                    }
                    if (bodyContent.contains("%3D")) {
                        bodyContent = bodyContent.replace("%3D", "=");
                    }
                    request = requestBuilder.url(bodyContent)
                            .build();
                }
                else{
                    request = requestBuilder.build();
                }
                return chain.proceed(request);
            }
        };
    }

    /**
     * Prefers the search URL, then the API URL, then an empty string. Like the API client, it
     * registers Scalars before Gson so String responses come back as raw text.
     */
    public Retrofit getSearchRetrofit() {
        if(searchRetrofit == null) {
            String baseURL = "";
            if(preferences != null && preferences.getAppInitialData() != null && preferences.getAppInitialData().getSearch() != null)
                baseURL = preferences.getAppInitialData().getSearch();
            else if (preferences != null && preferences.getAppInitialData() != null && preferences.getAppInitialData().getApi() != null)
                baseURL = preferences.getAppInitialData().getApi();

            if(preferences == null)
                Logger2.error(logTag, "getSearchClient - preferencemanager null" );
            if(preferences.getAppInitialData() == null)
                Logger2.error(logTag, "getSearchClient - preferencemanager Appinitial data is null");
            Logger2.error(logTag, "getSearchClient - baseurl :  " + baseURL);
            searchRetrofit = new Retrofit.Builder()
                    .baseUrl(baseURL)
                    .client(createHttpClient())
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            return searchRetrofit;
        }
        if(preferences.getSid() != null) {
            Logger2.error(logTag, "Request header session id : set");
        }
        return searchRetrofit;
    }

    /**
     * Drops the six endpoint clients but not defaultRetrofit; the next getter call rebuilds each
     * one with base URLs and headers read fresh from preferences.
     */
    public void clearRetrofitClients(){
        apiRetrofit = null;searchRetrofit = null;
        locationRetrofit = null;otpRetrofit = null;paymentRetrofit=null;guideRetrofit=null;
    }


    /**
     * Returns null if parsing fails or json is null, because the NullPointerException from
     * json.toString() is caught too. Callers must check for null.
     */
    public <T> T fromJsonObject(JSONObject json, Class<T> classT)
    {
        T obj = null;

        try {
            // A new Gson instance per call, mapping by the @SerializedName keys on the target
            // class; the JSONObject is passed as its string form.
            Gson gson = new Gson();
            obj = gson.fromJson(json.toString(), classT);
        }catch (Exception ex) {
            ex.printStackTrace();
        }
        return obj;
    }
}
