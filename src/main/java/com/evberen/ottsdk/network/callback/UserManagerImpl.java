/*
 * Wraps the user-account endpoints of UserClientAPI behind UserService callbacks. Most methods
 * check their inputs, build a JSON body with org.json, pick an endpoint and hand the Retrofit call
 * to executeCall, which checks connectivity and enqueues a clone with a ResponseCallback chosen by
 * a ResponseType. Input and connectivity problems found before a request reach the caller through
 * Callback2.onError with code 1 and a localized message. Some methods branch on the tenant build
 * type from OttSdk to pick the API or OTP Retrofit client or the login endpoint. fetchSession
 * handles its own response, stores the new session, then pushes the display and preferred
 * languages.
 */
package com.evberen.ottsdk.network.callback;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.evberen.ottsdk.OttSdk;
import com.evberen.ottsdk.ResourceIds;
import com.evberen.ottsdk.network.ApiClientProvider;
import com.evberen.ottsdk.constants.SessionKeys;
import com.evberen.ottsdk.enums.ResponseType;
import com.evberen.ottsdk.enums.TenantBuildType;
import com.evberen.ottsdk.model.Error;
import com.evberen.ottsdk.model.OTP;
import com.evberen.ottsdk.model.Section;
import com.evberen.ottsdk.model.SessionInfo;
import com.evberen.ottsdk.model.SignUPWithPaymentResponse;
import com.evberen.ottsdk.model.User;
import com.evberen.ottsdk.model.user.ActiveStreamSessions;
import com.evberen.ottsdk.model.user.UserLinkedDevices;
import com.evberen.ottsdk.model.user.UserOfferDetails;
import com.evberen.ottsdk.preferences.PreferenceStore;
import com.evberen.ottsdk.status.StatusManager;
import com.evberen.ottsdk.rest.api.StatusClientAPI;
import com.evberen.ottsdk.rest.api.UserClientAPI;
import com.evberen.ottsdk.utils.DeviceInfo;
import com.evberen.ottsdk.utils.ErrorCallback;
import com.evberen.ottsdk.utils.Logger2;
import com.evberen.ottsdk.utils.NetworkUtils;
import com.evberen.ottsdk.utils.SdkConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class UserManagerImpl implements UserService {

    /**
     * Log tag passed to every Logger2 call in this class.
     */
    String TAG = "UserManagerImpl";
    /**
     * Used to read localized error strings, to check connectivity and as an argument to
     * SdkConfig.transform, so it must be non-null for any method to report errors.
     */
    Context context;
    /**
     * Read by fetchSession for the device and tenant fields of the session request and written
     * with the new session id and info; resetDevice also clears the config request time in it.
     */
    PreferenceStore sessionStore;
    /**
     * Provider fetched once in the constructor; several methods call
     * ApiClientProvider.getInstance(context) again instead of using this field.
     */
    ApiClientProvider apiFactory;
    /**
     * Starts empty and is overwritten by checkEmail with the language codes it sends, before the
     * request goes out, so it holds the last value asked for even if that request failed.
     */
    String lastDisplayLanguage = "";
    public ErrorCallback sdkPreferences;

    /**
     * Starts as an empty string; updateTimezone overwrites it with the timezone it sends.
     */
    String emptyValue = "";

    /**
     * Both arguments are kept as given, so the context and store must outlive this object for its
     * asynchronous callbacks to use them.
     */
    public UserManagerImpl(Context context, PreferenceStore sessionStore) {
        this.context = context;
        this.sessionStore = sessionStore;
        apiFactory = ApiClientProvider.getInstance(this.context);
    }

    @Override
    public void resetDevice(String languages, Callback2<String> callback) {
        JSONObject preferencesObject = new JSONObject();
        try {
            preferencesObject.put("display_lang_code", languages);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger2.error(TAG, "preferencesObject : " + preferencesObject.toString());
        // The body is built from whatever the JSON object holds, so a failed put still sends a
        // request, just without that field.
        RequestBody stb_list = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                preferencesObject.toString());

        //set configure api time to 0
        sessionStore.setConfigRequestTime(0L);

        // The config request time was already set to zero above, so it stays zero even when
        // executeCall stops for lack of a network.
        executeCall(apiFactory.getApiRetrofit().create(UserClientAPI.class).updateUserDisplayPreferences(stb_list), ResponseType.ServermessageResponse, callback);
    }

    @Override
    public void getUserByPin(String userPin, int constantFive, Callback2<User> callback) {
        // The int is turned into a string for the login key, so the token check in login always
        // passes here: 5 becomes "5", which has length one; only a null userPin is rejected.
        login(userPin, "" + constantFive, SessionKeys.constantTwo, false, false, null, callback);
    }

    @Override
    public void getUserByToken(String loginid, String token, Callback2<User> callback) {
        JSONObject loginObject = new JSONObject();
        JSONObject loginObject1 = new JSONObject();
        JSONObject loginObject2 = new JSONObject();

        // loginid is checked before token and only for null, so an empty loginid passes while an
        // empty token is rejected; each failure returns through onError without a request.
        if (loginid == null) {
            Error error = new Error();
            error.setCode(1);
            error.setMessage(context.getResources().getString(ResourceIds.error_emailormobilerequired));
            callback.onError(error);
        } else if (token == null || token.length() < 1) {
            Error error = new Error();
            error.setCode(1);
            error.setMessage(context.getResources().getString(ResourceIds.error_validpassword));
            callback.onError(error);
        } else {
            try {
                loginObject.put("login_key", token);
                loginObject.put("login_id", loginid);
                loginObject.put("login_mode", "" + SessionKeys.constantOne);
                loginObject.put("os_version", DeviceInfo.osVersion);
                loginObject.put("app_version", DeviceInfo.sdkVersion);
                loginObject.put("manufacturer", DeviceInfo.deviceModel);

            } catch (JSONException e) {
                e.printStackTrace();
            }


            // SdkConfig.transform is given the context, so the wrapped body is built only when a
            // context is present.
            if (context != null) {

                try {
                    loginObject1.put("request", "signin");
                    // If transform or a put throws a JSONException, the later keys are skipped and
                    // the outer object is sent with only the keys added before the failure.
                    loginObject2.put("data", SdkConfig.transform(loginObject.toString(), true, context));
                    loginObject2.put("metadata", SdkConfig.transform(loginObject1.toString(), true, context));
                    Logger2.error(TAG, "metadata : " + loginObject2.get("metadata"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                RequestBody login = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                        loginObject2.toString());
                // Uses the encrypted login endpoint, and the response is read as
                // EncryptedLoginResponse rather than the plain user response used by login.
                executeCall(apiFactory.getApiRetrofit().create(UserClientAPI.class).loginEnc(login), ResponseType.EncryptedLoginResponse, callback);
            } else {
                Error error = new Error();
                error.setCode(1);
                error.setMessage(context.getResources().getString(ResourceIds.error_unknown));
                callback.onError(error);
            }
        }
    }


    @Override
    public void checkSubscription(String mobileno, int otp, Callback2<String> callback) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("mobile", mobileno);
            obj.put("otp", otp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                obj.toString());
        executeCall(apiFactory.getApiRetrofit().create(UserClientAPI.class).verifyMobileOTP(body), ResponseType.ServermessageResponse, callback);
    }

    @Override
    public void getActiveStreams(String sdk, Callback2<List<ActiveStreamSessions>> callback) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            Error error = new Error();
            error.setCode(1);
            error.setMessage(context.getResources().getString(ResourceIds.error_checkinternet));
            callback.onError(error);
            return;
        }

        // The session list is read through ResponseType.ActiveStreamSession; sdk is passed
        // straight to the endpoint.
        executeCall(ApiClientProvider.getInstance(context).getApiRetrofit().create(UserClientAPI.class).getActiveStreamSessions(sdk),
                ResponseType.ActiveStreamSession, callback);

    }


    @Override
    public void removeStream(String sessionId, Callback2<String> callback) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            Error error = new Error();
            error.setCode(1);
            error.setMessage(context.getResources().getString(ResourceIds.error_checkinternet));
            callback.onError(error);
            return;
        }
        executeCall(ApiClientProvider.getInstance(context).getApiRetrofit().create(UserClientAPI.class).doStreamPoll(sessionId),
                ResponseType.StreamPollResponse, callback);

    }


    @Override
    public void updateUser(String emailAddress, String password, String recaptchaToken, Callback2<User> callback) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            Error error = new Error();
            error.setCode(1);
            error.setMessage(context.getResources().getString(ResourceIds.error_checkinternet));
            callback.onError(error);
            return;
        }

        JSONObject updateParams = new JSONObject();
        try {
            updateParams.put("email", emailAddress);
            updateParams.put("password", password);
            updateParams.put("os_version", DeviceInfo.osVersion);
            updateParams.put("app_version", DeviceInfo.sdkVersion);
            updateParams.put("manufacturer", DeviceInfo.deviceModel);
            // The recaptcha token is added only when it is non-null and non-empty, so an empty
            // string sends no recaptcha_token key at all.
            if (recaptchaToken != null && (!recaptchaToken.equals(""))) {
                updateParams.put("recaptcha_token", recaptchaToken);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                updateParams.toString());
        executeCall(apiFactory.getApiRetrofit().create(UserClientAPI.class).signUPWithPayment(body),
                ResponseType.UserSignUPWithPaymentResponse, callback);

    }

    @Override
    public void logout2(Callback2<String> callback) {
        Map<String, String> param = new HashMap<>();
        param.put("Content-Type", String.valueOf(SessionKeys.formContentType));
        executeCall(apiFactory.getApiRetrofit().create(UserClientAPI.class).logout(param),
                ResponseType.LogoutmessageResponse, callback);
    }

    @Override
    public void getUsers(int referenceId, int otp, Callback2<User> callback) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            Error error = new Error();
            error.setCode(1);
            error.setMessage(context.getResources().getString(ResourceIds.error_checkinternet));
            callback.onError(error);
            return;
        }
        JSONObject generateOTPParms = new JSONObject();
        try {
            generateOTPParms.put("reference_id", referenceId);
            generateOTPParms.put("otp", otp);
            generateOTPParms.put("os_version", DeviceInfo.osVersion);
            generateOTPParms.put("app_version", DeviceInfo.sdkVersion);
            generateOTPParms.put("manufacturer", DeviceInfo.deviceModel);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                generateOTPParms.toString());
        executeCall(apiFactory.getApiRetrofit().create(UserClientAPI.class).registerUserWithOtp(body), ResponseType.UserObjectResponse, callback);

    }


    @Override
    public void setPin(String languages, String pin, Callback2<String> callback) {

        JSONObject preferencesObject = new JSONObject();
        try {
            preferencesObject.put(languages, pin);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger2.error(TAG, "preferencesObject : " + preferencesObject.toString());
        RequestBody stb_list = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                preferencesObject.toString());
        // Unlike resetDevice this does not touch the config request time, though it uses the same
        // endpoint.
        executeCall(apiFactory.getApiRetrofit().create(UserClientAPI.class).updateUserDisplayPreferences(stb_list), ResponseType.ServermessageResponse, callback);
    }

    @Override
    public void getSubscription(String streamId, Callback2<String> callback) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            Error error = new Error();
            error.setCode(1);
            error.setMessage(context.getResources().getString(ResourceIds.error_checkinternet));
            callback.onError(error);
            return;
        }

        executeCall(ApiClientProvider.getInstance(context).getApiRetrofit().create(UserClientAPI.class).updateUserFavourites(streamId, 1),
                ResponseType.ServermessageResponse, callback);

    }

    @Override
    public void getOfferDetails2(String offerId, Callback2<UserOfferDetails> callback) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            Error error = new Error();
            error.setCode(1);
            error.setMessage(context.getResources().getString(ResourceIds.error_checkinternet));
            callback.onError(error);
            return;
        }
        executeCall(ApiClientProvider.getInstance(context).getApiRetrofit().create(UserClientAPI.class).getOfferDetails(offerId),
                ResponseType.OfferDetailsResponse, callback);

    }

    @Override
    public void signUpWithPayment(int offerID, String accountID, JSONObject payMode, Callback2<SignUPWithPaymentResponse> callback) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            Error error = new Error();
            error.setCode(1);
            error.setMessage(context.getResources().getString(ResourceIds.error_checkinternet));
            callback.onError(error);
            return;
        }

        JSONObject updateOfferParams = new JSONObject();
        try {

            // trim() makes a blank id count as missing: for accountID "  " and offerID 42 the body
            // carries "reference_id":42 and no reference_key.
            if (accountID != null && accountID.trim().length() > 0) {
                updateOfferParams.put("reference_key", accountID);
            } else {
                updateOfferParams.put("reference_id", offerID);
            }
            // payMode is nested as a JSON object; a null payMode leaves params out of the body.
            updateOfferParams.put("params", payMode);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                updateOfferParams.toString());
        executeCall(apiFactory.getApiRetrofit().create(UserClientAPI.class).signUPWithPaymentComplete(body), ResponseType.UserSignUPWithPaymentCompleteResponse, callback);

    }


    @Override
    public void updateProfile(String extToken, String profileImageUrl, int parterId, Callback2<User> callback) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            Error error = new Error();
            error.setCode(1);
            error.setMessage(context.getResources().getString(ResourceIds.error_checkinternet));
            callback.onError(error);
            return;
        }


        JSONObject socialLoginParams = new JSONObject();
        // A null or empty token fails with the invalid-token message, after the network check has
        // already passed.
        if ((extToken != null) && (extToken.length() >= 1)) {
            try {
                socialLoginParams.put("login_id", extToken);
                socialLoginParams.put("login_mode", parterId);
                socialLoginParams.put("login_type", profileImageUrl);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                    socialLoginParams.toString());
            executeCall(apiFactory.getApiRetrofit().create(UserClientAPI.class).socialLogin(body), ResponseType.UserObjectResponse, callback);
        } else {
            Error error = new Error();
            error.setCode(1);
            error.setMessage(context.getResources().getString(ResourceIds.error_invalidtoken));
            callback.onError(error);
        }
    }


    /**
     * Callback2 is raw here, so the result type the ResponseCallback delivers is not checked
     * against the callback at compile time.
     */
    private <T, U> void executeCall(Call<T> call, ResponseType type, Callback2 callback) {
        // Every request routed through here checks connectivity, so methods without their own
        // check still fail early offline with code 1.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            Error error = new Error();
            error.setCode(1);
            error.setMessage(context.getResources().getString(ResourceIds.error_checkinternet));
            callback.onError(error);
            return;
        }
        // A Retrofit Call can run only once, so the clone is enqueued and the passed call stays
        // unused; getUserProfile relies on this after reading the call's request for logging.
        call.clone()
                .enqueue(this.<T, U>createRetrofitCallback(type, callback));
    }

    //Ok_http

    @NonNull
    <T, U> Callback createOkHttpCallback(ResponseType type, Callback2<U> callback) {
        return new ResponseCallback2(this, type, callback);
    }

    //retrofit
    @NonNull
    private <T, U> retrofit2.Callback<T> createRetrofitCallback(ResponseType type, Callback2<U> callback) {
        // The Retrofit counterpart used by executeCall: this instance, the response type and the
        // callback go to ResponseCallback.
        return new ResponseCallback(this, type, callback);
    }


    /**
     * Shared by login, loginRemembered and getUserByPin; type becomes login_mode and the two
     * booleans only matter for some tenant build types.
     */
    private void login(String loginid, String token, int type, boolean allowheaderenrichment, boolean allowForceLogin,
                       Boolean isOptedForPromotions, UserService.Callback2<User> callback) {

        JSONObject loginObject = new JSONObject();
        // 1 when the tenant logs in through the social login endpoint
        int parternerLogin = 0;
        // Same check order as getUserByToken: a null id fails first, then a null or empty token;
        // no request is made in either case.
        if (loginid == null) {
            com.evberen.ottsdk.model.Error error = new com.evberen.ottsdk.model.Error();
            error.setCode(1);
            error.setMessage(context.getResources().getString(ResourceIds.error_emailormobilerequired));
            callback.onError(error);
        } else if (token == null || token.length() < 1) {
            com.evberen.ottsdk.model.Error error = new com.evberen.ottsdk.model.Error();
            error.setCode(1);
            error.setMessage(context.getResources().getString(ResourceIds.error_validpassword));
            callback.onError(error);
        } else {
            try {
                loginObject.put("login_key", token);
                loginObject.put("login_id", loginid);
                loginObject.put("login_mode", type);
                loginObject.put("os_version", DeviceInfo.osVersion);
                loginObject.put("app_version", DeviceInfo.sdkVersion);
                loginObject.put("manufacturer", DeviceInfo.deviceModel);
                // additional_params is stored as a JSON string, not a nested object: true gives
                // "additional_params":"{\"isOptedForPromotions\":\"true\"}", and a null flag omits
                // the key.
                if (isOptedForPromotions != null) {
                    JSONObject additionalParams = new JSONObject();
                    additionalParams.put("isOptedForPromotions", isOptedForPromotions ? "true" : "false");
                    loginObject.put("additional_params", additionalParams.toString());
                }
                // With no tenant build type the switch is skipped, parternerLogin stays 0 and the
                // request goes to loginUser.
                if (OttSdk.getInstance().getTenantBuildType() != null) {
                    switch (OttSdk.getInstance().getTenantBuildType()) {
                        case MOBITEL_UAT:
                        case MOBITEL_LIVE:
                        case MOBITEL_FUSION:
                            // For this group of three build types force_login is added and the
                            // request is routed to socialLogin instead of loginUser.
                            loginObject.put("force_login", allowForceLogin);
                            parternerLogin = 1;
                            break;
                        case MOBITEL_BETA:
                            // This build type also sends is_header_enrichment, the only place
                            // allowheaderenrichment reaches a request.
                            loginObject.put("force_login", allowForceLogin);
                            loginObject.put("is_header_enrichment", allowheaderenrichment);
                            parternerLogin = 1;
                            break;
                        case TSAT_LIVE:
                        case TSAT_BETA:
                        case TSAT_FUSION:
                        case AASTHA_LIVE:
                        case AASTHA_BETA:
                        case AASTHA_FUSION:
                            // These six build types add version 1 but keep parternerLogin at 0, so
                            // they still use loginUser.
                            loginObject.put("version", 1);
                            break;
                        default:
                            break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            }
            RequestBody login = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                    loginObject.toString());
            // parternerLogin is set to 1 only by the four force_login cases, so any other build
            // type logs in through loginUser.
            if (parternerLogin == 0) {
                executeCall(apiFactory.getApiRetrofit().create(UserClientAPI.class).loginUser(login), ResponseType.UserObjectResponse, callback);
            } else {
                executeCall(apiFactory.getApiRetrofit().create(UserClientAPI.class).socialLogin(login), ResponseType.UserObjectResponse, callback);
            }
        }
    }

    @Override
    public void getUserProfile(Callback2<User> callback) {
        // Disables caching and clears the clients before the call is built, so the call comes from
        // clients fetched after the clear.
        ApiClientProvider.setCacheEnabled(false);
        ApiClientProvider.getInstance(context).clearRetrofitClients();
        Call call;
        OttSdk ottSdk = OttSdk.getInstance();
        // For the three build types listed here the user info comes from the OTP client with the
        // stored session id as argument; any other type, or no OttSdk instance, uses the API
        // client with no argument.
        if (ottSdk != null && ottSdk.getTenantBuildType() != null
                && (ottSdk.getTenantBuildType() == TenantBuildType.AIRTEL_LANKA_BETA || OttSdk.getInstance().getTenantBuildType() == TenantBuildType.AIRTEL_LANKA_LIVE
                || OttSdk.getInstance().getTenantBuildType() == TenantBuildType.AIRTEL_LANKA_FUSION)) {
            String sessionId = sessionStore.getSessionId();
            call = apiFactory.getOtpRetrofit().create(UserClientAPI.class).getUserInfo(sessionId);
        } else {
            call = apiFactory.getApiRetrofit().create(UserClientAPI.class).getUserInfo();
        }
        // request() builds the request without running the call, which is why executeCall enqueues
        // a clone and not this call.
        Logger2.error(TAG, "user info : " + call.request().url());
        executeCall(call, ResponseType.UserObjectResponse, callback);
    }


    @Override
    public void updateAccount(String loginName, String emailid, String mobileno, String facebookToken, String twitterToken, String firstName, String lastName, final Callback2<User> callback) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            Error error = new Error();
            error.setCode(1);
            error.setMessage(context.getResources().getString(ResourceIds.error_checkinternet));
            callback.onError(error);
            return;
        }
        JSONObject registerObject = new JSONObject();
        try {
            // Email and mobile are sent only when non-empty, while userName and the names are sent
            // whenever non-null, so an empty first name still goes out as "".
            if (emailid != null && emailid.length() > 0) {
                registerObject.put("email", emailid);
            }
            if (mobileno != null && mobileno.length() > 0) {
                registerObject.put("mobile", mobileno);
            }
            if (loginName != null) {
                registerObject.put("userName", loginName);
            }
            if (firstName != null) {
                registerObject.put("first_name", firstName);
            }
            if (lastName != null) {
                registerObject.put("last_name", lastName);
            }
            JSONObject loginParams = new JSONObject();
            // twitterToken names the provider and facebookToken holds its token: ("abc", "Google")
            // gives other_login {"google":"abc"}, and an unknown or null provider sends
            // other_login as {}.
            if (twitterToken != null) {
                if (twitterToken.equalsIgnoreCase("facebook")) {
                    loginParams.put("facebook", facebookToken);
                } else if (twitterToken.equalsIgnoreCase("google")) {
                    loginParams.put("google", facebookToken);
                } else if (twitterToken.equalsIgnoreCase("twitter")) {
                    loginParams.put("twitter", facebookToken);
                }
            }
            registerObject.put("other_login", loginParams);
            registerObject.put("login_mode", SessionKeys.constantFive);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody register = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                registerObject.toString());
        executeCall(apiFactory.getApiRetrofit().create(UserClientAPI.class).registerWithSocialLogin(register), ResponseType.UserObjectResponse, callback);
    }

    @Override
    public void cancelOtp(String boxid, int device_type, Callback2<String> callback) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("box_id", boxid);
            obj.put("device_type", device_type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                obj.toString());
        executeCall(apiFactory.getApiRetrofit().create(UserClientAPI.class).delinkDevice(body), ResponseType.ServermessageResponse, callback);
    }

    @Override
    public void deleteAccount(String sessionId, Callback2<String> callback) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            Error error = new Error();
            error.setCode(1);
            error.setMessage(context.getResources().getString(ResourceIds.error_checkinternet));
            callback.onError(error);
            return;
        }
        executeCall(ApiClientProvider.getInstance(context).getApiRetrofit().create(UserClientAPI.class).removeActiveStreamSession(sessionId),
                ResponseType.RemoveStreamSession, callback);

    }


    @Override
    public void requestOtp(String emailormobile, String context1, Callback2<OTP> callback) {
        if (emailormobile == null) {
            Error error = new Error();
            error.setCode(1);
            error.setMessage(context.getResources().getString(ResourceIds.error_emailormobilerequired));
            callback.onError(error);
            return;
        }
        JSONObject otpParams = new JSONObject();

        try {
            // NetworkUtils.isMobileNumber decides the key, so one string is sent as either mobile
            // or email, never both.
            if (NetworkUtils.isMobileNumber(emailormobile.toString())) {
                otpParams.put("mobile", emailormobile);
            } else {
                otpParams.put("email", emailormobile);
            }
            otpParams.put("context", context1);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                otpParams.toString());
        // The four build types listed here request the OTP through the OTP client; every other
        // type, including none, uses the API client.
        if (OttSdk.getInstance().getTenantBuildType() == TenantBuildType.MOBITEL_UAT || OttSdk.getInstance().getTenantBuildType() == TenantBuildType.MOBITEL_LIVE
                || OttSdk.getInstance().getTenantBuildType() == TenantBuildType.MOBITEL_BETA || OttSdk.getInstance().getTenantBuildType() == TenantBuildType.MOBITEL_FUSION) {
            executeCall(apiFactory.getOtpRetrofit().create(UserClientAPI.class).generateOTP(body), ResponseType.GenerateOTPmessageResponse, callback);
        } else {
            executeCall(apiFactory.getApiRetrofit().create(UserClientAPI.class).generateOTP(body), ResponseType.GenerateOTPmessageResponse, callback);
        }
    }


    @Override
    public void signIn(String majorRequestVersion, String minorRequestVersion, int parterId, Callback2<User> callback) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            Error error = new Error();
            error.setCode(1);
            error.setMessage(context.getResources().getString(ResourceIds.error_checkinternet));
            callback.onError(error);
            return;
        }


        JSONObject data = new JSONObject();
        if ((majorRequestVersion != null) && (majorRequestVersion.length() >= 1)) {
            try {
                data.put("login_id", majorRequestVersion);
                data.put("login_mode", "" + parterId);
                data.put("login_type", minorRequestVersion);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            JSONObject metadata = new JSONObject();
            JSONObject data1 = new JSONObject();

            try {
                metadata.put("request", "signin/v1");
                data1.put("data", SdkConfig.transform(data.toString(), true, context));
                data1.put("metadata", SdkConfig.transform(metadata.toString(), true, context));
                Logger2.error(TAG, "metadata : " + data1.get("metadata"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                    data1.toString());
            // Sent to the same endpoint as register; the metadata request value and the response
            // type tell sign-in from sign-up.
            executeCall(apiFactory.getApiRetrofit().create(UserClientAPI.class).socilaLoginEnc(body), ResponseType.EncryptedSocialLoginResponse, callback);
        } else {
            Error error = new Error();
            error.setCode(1);
            error.setMessage(context.getResources().getString(ResourceIds.error_invalidtoken));
            callback.onError(error);
        }
    }


    @Override
    public void checkEmail(String languages, Callback2<String> callback) {
        JSONObject preferencesObject = new JSONObject();
        try {
            preferencesObject.put("selected_lang_codes", languages);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        lastDisplayLanguage = languages;
        Logger2.error(TAG, "preferencesObject : " + preferencesObject.toString());
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                preferencesObject.toString());
        executeCall(apiFactory.getApiRetrofit().create(UserClientAPI.class).updateUserDisplayPreferences(body), ResponseType.UserLanguagePreferenceResponse, callback);
    }

    @Override
    public void updateTimezone(String key, String timezone, Callback2<String> callback) {
        JSONObject preferencesObject = new JSONObject();
        try {
            preferencesObject.put(key, timezone);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Staged here and saved by the UserTimeZonePreferenceResponse handler once the server
        // accepts it.
        emptyValue = timezone;
        Logger2.error(TAG, "preferencesObject : " + preferencesObject.toString());
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                preferencesObject.toString());
        executeCall(apiFactory.getApiRetrofit().create(UserClientAPI.class).updateUserDisplayPreferences(body), ResponseType.UserTimeZonePreferenceResponse, callback);
    }

    @Override
    public void getLinkedDevices(Callback2<List<UserLinkedDevices>> callback) {
        executeCall(apiFactory.getApiRetrofit().create(UserClientAPI.class).getUserLinkedDevices(), ResponseType.UserLinkedDevicesResponse, callback);
    }


    @Override
    public void register(String loginName, String emailid, String mobileno, String facebookToken, String twitterToken, String firstName, String lastName, Callback2<User> callback) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            Error error = new Error();
            error.setCode(1);
            error.setMessage(context.getResources().getString(ResourceIds.error_checkinternet));
            callback.onError(error);
            return;
        }


        JSONObject registerObject = new JSONObject();
        try {
            if (emailid != null && emailid.length() > 0) {
                registerObject.put("email", emailid);
            }
            if (mobileno != null && mobileno.length() > 0) {
                registerObject.put("mobile", mobileno);
            }
            if (loginName != null) {
                registerObject.put("userName", loginName);
            }
            if (firstName != null) {
                registerObject.put("first_name", firstName);
            }
            if (lastName != null) {
                registerObject.put("last_name", lastName);
            }
            JSONObject loginParams = new JSONObject();
            if (twitterToken != null) {
                if (twitterToken.equalsIgnoreCase("facebook")) {
                    loginParams.put("facebook", facebookToken);
                } else if (twitterToken.equalsIgnoreCase("google")) {
                    loginParams.put("google", facebookToken);
                } else if (twitterToken.equalsIgnoreCase("twitter")) {
                    loginParams.put("twitter", facebookToken);
                }
            }
            registerObject.put("other_login", loginParams);
            registerObject.put("login_mode", SessionKeys.constantFive);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        JSONObject data = new JSONObject();
        JSONObject data1 = new JSONObject();

        try {
            data.put("request", "signup/v1");
            // If either transform or put throws a JSONException, the later keys are skipped, so
            // the request may go out with only data or with an empty object.
            data1.put("data", SdkConfig.transform(registerObject.toString(), true, context));
            data1.put("metadata", SdkConfig.transform(data.toString(), true, context));
            Logger2.error(TAG, "metadata : " + data1.get("metadata"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                data1.toString());
        executeCall(apiFactory.getApiRetrofit().create(UserClientAPI.class).socilaLoginEnc(body), ResponseType.EncryptedSocialRegisterResponse, callback);


    }


    @Override
    public void verifyEmail(String id, int emailOptIn, Callback2<String> callback) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            Error error = new Error();
            error.setCode(1);
            error.setMessage(context.getResources().getString(ResourceIds.error_checkinternet));
            callback.onError(error);
            return;
        }

        executeCall(ApiClientProvider.getInstance(context).getApiRetrofit().create(UserClientAPI.class).updateUnifySeriesRecord(id, emailOptIn),
                ResponseType.ServermessageResponse, callback);

    }

    @Override
    public void login(String loginid, String password, Callback2<User> callback) {
        login(loginid, password, SessionKeys.constantOne, false, false, null, callback);
    }

    @Override
    public void loginRemembered(String loginid, String password, boolean allowheaderenrichment, Callback2<User> callback) {
        login(loginid, password, SessionKeys.constantOne, allowheaderenrichment, false, null, callback);
    }

    @Override
    public void unlinkDevice(Long referenceId, Callback2<String> callback) {
        JSONObject resendParams = new JSONObject();
        try {
            resendParams.put("reference_id", referenceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                resendParams.toString());
        if (OttSdk.getInstance().getTenantBuildType() == TenantBuildType.MOBITEL_UAT || OttSdk.getInstance().getTenantBuildType() == TenantBuildType.MOBITEL_LIVE
                || OttSdk.getInstance().getTenantBuildType() == TenantBuildType.MOBITEL_BETA || OttSdk.getInstance().getTenantBuildType() == TenantBuildType.MOBITEL_FUSION) {
            executeCall(apiFactory.getOtpRetrofit().create(UserClientAPI.class).resendOTP(body), ResponseType.ServermessageResponse, callback);
        } else {
            executeCall(apiFactory.getApiRetrofit().create(UserClientAPI.class).resendOTP(body), ResponseType.ServermessageResponse, callback);
        }
    }

    @Override
    public void createOrder(JSONObject updateparams, Callback2<String> callback) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            Error error = new Error();
            error.setCode(1);
            error.setMessage(context.getResources().getString(ResourceIds.error_checkinternet));
            callback.onError(error);
            return;
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                updateparams.toString());

        executeCall(apiFactory.getApiRetrofit().create(UserClientAPI.class).updateUserPreferences(body), ResponseType.UserPreferencesResponse, callback);

    }


    @Override
    public void verifyOtp(String email, int otp, String loginId, Callback2<String> callback) {
        JSONObject updateParams = new JSONObject();
        try {
            if (NetworkUtils.isMobileNumber(email.toString())) {
                updateParams.put("mobile", email);
            } else {
                updateParams.put("email", email);
            }
            updateParams.put("password", loginId);
            updateParams.put("otp", otp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // names() lists only the keys, so the log shows which fields were set but not the password
        // or code.
        Logger2.error(TAG, "updatpwd object : " + updateParams.names());
        RequestBody updatepwd = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), updateParams.toString());
        executeCall(apiFactory.getApiRetrofit().create(UserClientAPI.class).updatePassword(updatepwd), ResponseType.UpdatePasswordResponse, callback);

    }


    @Override
    public void sendOtp(String email, int pin, Callback2<String> callback) {
        JSONObject registerObject = new JSONObject();
        try {
            registerObject.put("email", email);
            registerObject.put("otp", pin);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody lang_pref = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), registerObject.toString());
        executeCall(apiFactory.getApiRetrofit().create(UserClientAPI.class).verifyEmailOTP(lang_pref), ResponseType.ServermessageResponse, callback);

    }

    @Override
    public void resendOtp(String user, int pin, boolean isEmail, Callback2<String> callback) {
        JSONObject registerObject = new JSONObject();
        try {
            if (isEmail) {
                registerObject.put("identifierType", "email");
            } else {
                registerObject.put("identifierType", "mobile");
            }
            registerObject.put("identifier", user);
            registerObject.put("otp", pin);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody lang_pref = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), registerObject.toString());
        executeCall(apiFactory.getApiRetrofit().create(UserClientAPI.class).verifyOTP(lang_pref), ResponseType.ServermessageResponse, callback);

    }

    /**
     * Requests a new session using the device, tenant and locale values held in sessionStore plus
     * the time zone from OttSdk, which stays null when there is no OttSdk instance.
     */
    public void fetchSession(final StatusManager.Callback2<SessionInfo> callback) {
        Logger2.error(TAG, "box id : " + sessionStore.getDeviceId());
        Logger2.error(TAG, "deviceType : " + Integer.toString(sessionStore.getDeviceType()));

        // The cache is turned off and the clients cleared before getApiRetrofit is called, so the
        // session request uses clients fetched after the clear.
        ApiClientProvider.setCacheEnabled(false);
        ApiClientProvider.getInstance(context).clearRetrofitClients();
        String tzId = null;
        if (OttSdk.getInstance() != null)
            tzId = OttSdk.getInstance().getTimeZoneId();
        // Enqueued directly rather than through executeCall, so there is no network check and no
        // clone; a connection failure arrives in onFailure.
        ApiClientProvider.getInstance(context).getApiRetrofit().create(StatusClientAPI.class).getSession(sessionStore.getDeviceId(), Integer.toString(sessionStore.getDeviceType()), sessionStore.getTenantCode(), sessionStore.getDeviceInfo(), sessionStore.getProduct(), sessionStore.getDefaultLocale(), tzId).enqueue(new retrofit2.Callback<SessionInfo>() {


            @Override
            public void onFailure(Call<SessionInfo> call, Throwable t) {
                // Every failure, whatever the Throwable, maps to SessionKeys.defaultLimit with the
                // timeout message.
                callback.onError(new Error(SessionKeys.defaultLimit, context.getResources().getString(ResourceIds.error_timeout)));
            }

            @Override
            public void onResponse(Call<SessionInfo> call, Response<SessionInfo> response) {
                // Only HTTP 200 with a body counts as success; 401, for example, reaches the
                // caller as Error(401, message) without touching the store.
                if (response != null && response.code() == 200) {
                    SessionInfo session = response.body();
                    if (session != null) {
                        Logger2.error(TAG, "generate session : " + response.code());
                        Logger2.error(TAG, "generate session : " + response.toString());
                        // User, sid and session info are cleared before the new sid and the
                        // serialized session are written, so the user entry stays empty after a
                        // new session.
                        sessionStore.setUser("");
                        sessionStore.setSid("");
                        sessionStore.setSessionInfo("");
                        sessionStore.setSid(session.getSession().getSessionId());
                        sessionStore.setSessionInfo(new Gson().toJson(response.body()));

                        Logger2.error(TAG, "generate session : " + sessionStore.toString());
                        // The display language update is sent without waiting;
                        // applyPreferredLanguage then decides when the caller hears of success.
                        applyDisplayLanguage();
                        applyPreferredLanguage(callback, response.body());
                    } else
                        callback.onError(new Error(response.code(), response.message()));
                } else
                    callback.onError(new Error(response.code(), response.message()));
            }
        });
    }

    // reports success whether or not the preferred language update succeeds
    private void applyPreferredLanguage(StatusManager.Callback2<SessionInfo> callback, SessionInfo body) {
        // Only a single non-empty code is pushed: "hi" triggers checkEmail("hi"), while "en,hi" or
        // an empty value reports success straight away.
        String userPreferredLanguages = OttSdk.getInstance().getSessionStore().getUserLanguages();
        Logger2.error(TAG, "SDK prefered Language  : " + userPreferredLanguages);
        if ((userPreferredLanguages != null) && (userPreferredLanguages.length() >= 1) && !userPreferredLanguages.contains(","))
            checkEmail(userPreferredLanguages, new Callback2<String>() {
                @Override
                public void onSuccess(String s) {
                    callback.onSuccess(body);
                }

                @Override
                public void onError(com.evberen.ottsdk.model.Error error) {
                    callback.onSuccess(body);
                }
            });
        else
            callback.onSuccess(body);
    }

    /**
     * Sends the stored default locale through resetDevice, which also sets the config request time
     * to zero; a null locale skips both.
     */
    private void applyDisplayLanguage() {
        String currentDisplayLanguage = OttSdk.getInstance().getSessionStore().getDefaultLocale();
        if (currentDisplayLanguage == null)
            return;
        // Both callbacks are empty, so the outcome of this update is ignored and never reaches the
        // fetchSession caller.
        resetDevice(currentDisplayLanguage, new Callback2<String>() {
            @Override
            public void onSuccess(String s) {
            }

            @Override
            public void onError(com.evberen.ottsdk.model.Error error) {
            }
        });

    }

    @Override
    public void getSections(Callback2<List<Section.SectionData>> callback) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            Error error = new Error();
            error.setCode(1);
            error.setMessage(context.getResources().getString(ResourceIds.error_checkinternet));
            callback.onError(error);
            return ;
        }
        executeCall(ApiClientProvider.getInstance(context).getApiRetrofit().create(UserClientAPI.class).getUserFavourites(),
                ResponseType.UserFavouritesListResponse, callback);

    }

    @Override
    public void sendPasswordReset(String streamId, Callback2<String> callback) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            Error error = new Error();
            error.setCode(1);
            error.setMessage(context.getResources().getString(ResourceIds.error_checkinternet));
            callback.onError(error);
            return;
            }

        executeCall(ApiClientProvider.getInstance(context).getApiRetrofit().create(UserClientAPI.class).updateUserFavourites(streamId, 2),
                ResponseType.ServermessageResponse, callback);

    }


    @Override
    public void changePassword2(String userID, String contactBo, String emailOrMobile, Callback2<String> callback) {
        JSONObject updateParams = new JSONObject();
        try {
            if (NetworkUtils.isMobileNumber(userID.toString())) {
                updateParams.put("mobile", userID);
            } else {
                updateParams.put("email", userID);
            }
            updateParams.put("oldPassword", contactBo);
            updateParams.put("newPassword", emailOrMobile);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Only key names are logged, as in verifyOtp, so neither password appears in the log.
        Logger2.error(TAG, "changepwd object : " + updateParams.names());
        RequestBody updatepwd = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), updateParams.toString());
        executeCall(apiFactory.getApiRetrofit().create(UserClientAPI.class).changePassword(updatepwd), ResponseType.UpdatePasswordResponse, callback);

    }


}
