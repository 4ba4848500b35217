/*
 * Creates a server session for the device and persists it. generateSession first fails fast when
 * there is no network, then turns off API caching and clears the Retrofit clients. It builds a
 * getSession call from values in the injected PreferenceStore and runs it asynchronously. The
 * PreferenceStore is both the source of the request parameters and where the result is stored: on
 * HTTP 200 with a body, the SessionInfo is saved as JSON, together with its session id, before the
 * caller's onSuccess runs.
 */
package com.evberen.ottsdk.status;

import android.content.Context;
import android.os.Build;

import com.google.gson.Gson;
import com.evberen.ottsdk.ResourceIds;
import com.evberen.ottsdk.OttSdk;
import com.evberen.ottsdk.constants.SessionKeys;
import com.evberen.ottsdk.enums.TenantBuildType;
import com.evberen.ottsdk.preferences.PreferenceStore;
import com.evberen.ottsdk.model.Error;
import com.evberen.ottsdk.model.SessionInfo;
import com.evberen.ottsdk.network.ApiClientProvider;
import com.evberen.ottsdk.rest.api.StatusClientAPI;
import com.evberen.ottsdk.utils.Logger2;
import com.evberen.ottsdk.utils.NetworkUtils;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StatusManagerImpl implements StatusManager {
    /**
     * Log tag passed to every Logger2 call in this class.
     */
    String tag = "StatusManagerImp";
    private Context context;
    private PreferenceStore settings;;
    public StatusManagerImpl(Context context, PreferenceStore settings) {
        this.context = context;
        this.settings = settings;
    }

    @Override
    public void generateSession(Callback2<SessionInfo> callback) {
        Logger2.error(tag,"deviceType : "+ Integer.toString(settings.getDeviceType()));
        // With no network, the request is never built: the caller gets code 1 with a localized
        // message, and caching and clients are left untouched.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            Error e = new Error();
            e.setCode(1);
            e.setMessage(context.getResources().getString(ResourceIds.error_checkinternet));
            callback.onError(e);
            return;
        }

        // Turns caching off globally and drops cached Retrofit clients before getApiRetrofit is
        // called below; this method never turns caching back on.
        ApiClientProvider.setCacheEnabled(false);
        ApiClientProvider.getInstance(context).clearRetrofitClients();

        Call<SessionInfo> sessionInfoCall = null;
        // Null when the SDK has no instance; it is passed to getSession unchanged either way.
        String timeZoneId = OttSdk.getInstance() != null ? OttSdk.getInstance().getTimeZoneId() : null;

        // The four DISH build types use the eight-argument getSession; every other build type uses
        // the seven-argument form with the same first seven values.
        if (OttSdk.getInstance() != null && (OttSdk.getInstance().getTenantBuildType() != null && OttSdk.getInstance().getTenantBuildType() == TenantBuildType.DISH_LIVE
                || OttSdk.getInstance().getTenantBuildType() == TenantBuildType.DISH_UAT
                || OttSdk.getInstance().getTenantBuildType() == TenantBuildType.DISH_FUSION
                || OttSdk.getInstance().getTenantBuildType() == TenantBuildType.DISH_BETA)) {
            // DISH tenants send one more value, falling back to the device brand
            StatusClientAPI api = ApiClientProvider.getInstance(context).getApiRetrofit().create(StatusClientAPI.class);
            String deviceId2 = settings.getDeviceId();
            String deviceType = Integer.toString(settings.getDeviceType());
            String tenantCode = settings.getTenantCode();
            String deviceInfo = settings.getDeviceInfo();
            String product = settings.getProduct();
            String defaultLocale = settings.getDefaultLocale();
            // The static lastMessage is read once into a local. Locale.ROOT keeps the lower-cased
            // brand fallback independent of the device language.
            String finalLastMessage = OttSdk.lastMessage;
            if (finalLastMessage == null) {
                finalLastMessage = Build.BRAND.toLowerCase(Locale.ROOT);
            }
            sessionInfoCall = api.getSession(deviceId2, deviceType, tenantCode, deviceInfo, product, defaultLocale, timeZoneId, finalLastMessage);
        } else {
            sessionInfoCall = ApiClientProvider.getInstance(context).getApiRetrofit().create(StatusClientAPI.class)
                    .getSession(settings.getDeviceId(), Integer.toString(settings.getDeviceType()), settings.getTenantCode(), settings.getDeviceInfo(), settings.getProduct(), settings.getDefaultLocale(), timeZoneId);
        }
        sessionInfoCall.enqueue(new Callback<SessionInfo>() {
            @Override
            public void onFailure(Call<SessionInfo> call, Throwable t) {
                // Any transport failure, not only a timeout, is reported with code
                // SessionKeys.defaultLimit and the timeout message.
                callback.onError(new Error(SessionKeys.defaultLimit, context.getResources().getString(ResourceIds.error_timeout)));
            }

            @Override
            public void onResponse(Call<SessionInfo> call, Response<SessionInfo> response) {
                // Only exactly 200 counts as success; other 2xx codes such as 201 fall through to
                // the error branch with their own code and message.
                if (response != null && response.code() == 200) {
                    SessionInfo data = response.body();
                    if (data != null) {
                        Logger2.error(tag, "generate session : " + response.code());
                        Logger2.error(tag, "generate session : " + response.toString());
                        // The full SessionInfo is stored as Gson JSON first and the session id
                        // separately after it, so both are saved before onSuccess runs.
                        settings.setSessionInfo(new Gson().toJson(data));
                        settings.setSid(data.getSession().getSessionId());
                        Logger2.error(tag, "generate session : " + settings.toString());
                        // response.body() is the same object already held in data.
                        callback.onSuccess(response.body());
                    } else {
                        // A 200 with an empty body is still reported as an error, carrying code
                        // 200 and the HTTP status message.
                        callback.onError(new Error(response.code(), response.message()));
                    }
                } else {
                    callback.onError(new Error(response.code(), response.message()));
                }
            }
        });
    }
}
