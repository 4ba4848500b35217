/*
 * Handles the reply to the startup config request that InitRunnable sends, and picks the next
 * step. A null reply, or stored initial data marked unsupported, ends startup with an error.
 * Otherwise it resets the restriction flag and stored initial data, starts the location lookup,
 * and records the build type and device value in SdkConfig. Then it generates a session, leaves
 * that to the location callback, or goes straight to the tenant config when a session ID is
 * already stored. Every outcome reaches the app through the runnable's ProgressCallback.
 */
package com.evberen.ottsdk;

import com.google.gson.JsonObject;
import com.evberen.ottsdk.enums.TenantBuildType;
import com.evberen.ottsdk.appmanager.ApiService;
import com.evberen.ottsdk.model.Error;
import com.evberen.ottsdk.utils.Logger;
import com.evberen.ottsdk.utils.SdkConfig;

class ConfigCallback implements ApiService.Callback2<JsonObject>{
    final InitRunnable runnable;
    ConfigCallback(InitRunnable runnable){
        this.runnable=runnable;
    }

    @Override
    public void onSuccess(JsonObject jsonObject) {
        if (null == jsonObject) {
            runnable.callback.onError(new Error(0,runnable.sdk.context!=null?runnable.sdk.context.getResources().getString(R.string.error_notsupported):""));

        } else if ((runnable.sdk.getSessionStore().getAppInitialData() == null
                || runnable.sdk.getSessionStore().getAppInitialData().getIsSupported())) {
            // Startup continues when no initial data is stored yet or the stored data says the app
            // is supported.
            runnable.sdk.frndlyRestricted = false;
            runnable.sdk.getSessionStore().setInitialData("");
            // The location request is asynchronous. For the ten build types in the switch below,
            // its callback generates the session, so this method only logs for them.
            runnable.sdk.fetchLocationThenSession(runnable.callback);
            //getting session after location info
            SdkConfig.setBuildType(runnable.buildType, runnable.deviceValue);
            //getting sid after config
            String sid = runnable.sdk.getSessionStore().getSid();
            if (sid == null || sid.isEmpty()){
                if(runnable.buildType != null){
                    switch (runnable.buildType) {

                        case TELEUP_TEST:
                        case VIEWLIST_LIVE:
                        case VIEWLIST_BETA:
                        case VIEWLIST_UAT:
                        case TELEUP_BRAZIL_LIVE:
                        case TELEUP_BRAZIL_BETA:
                        case TELEUP_BRAZIL_UAT:
                        case USTVNOW_LIVE:
                        case USTVNOW_BETA:
                        case USTVNOW_UAT:
                            Logger.error("OTT SDK", "session empty (Eastpeak Client) ");
                            break;

                        // Every other build type, and a null one, generates the session here at
                        // progress 40 without waiting for location.
                        default:
                            Logger.error("OTT SDK", "session empty (Non Eastpeak Client) ");
                            runnable. callback.onProgress(40);
                            runnable.sdk.generateSession(runnable.callback);
                            break;
                    }
                }else{
                    Logger.error("OTT SDK", "session empty (Tenant Buildtype is Null) ");
                    runnable. callback.onProgress(40);
                    runnable.sdk.generateSession(runnable.callback);
                }

            } else {
                // A stored session ID skips generation: the SDK is published as the instance and
                // startup jumps to the tenant config at progress 70.
                runnable.sdk.instance = runnable.sdk;
                Logger.error("OTT SDK", "session available");
                runnable.callback.onProgress(70);
                runnable.sdk.fetchConfig(runnable.callback, runnable.buildType);
            }
        } else {
            runnable.callback.onError(new Error(0,runnable.sdk.context!=null?runnable.sdk.context.getResources().getString(R.string.error_notsupported):""));
        }
    }

    @Override
    public void onError(Error ex) {
        // The five FRNDLYTV build types get their own message resource. With a Context the message
        // is only the resource string; the error's own message appears only without a Context,
        // because the concatenation belongs to the else branch of the conditional.
        if (runnable.buildType.getValue().equalsIgnoreCase(TenantBuildType.FRNDLYTV_BETA.getValue()) || runnable.buildType.getValue().equalsIgnoreCase(TenantBuildType.FRNDLYTV_BETA2.getValue()) || runnable.buildType.getValue().equalsIgnoreCase(TenantBuildType.FRNDLYTV_UAT.getValue()) || runnable.buildType.getValue().equalsIgnoreCase(TenantBuildType.FRNDLYTV_UAT2.getValue()) || runnable.buildType.getValue().equalsIgnoreCase(TenantBuildType.FRNDLYTV_LIVE.getValue())) {
            runnable.callback.onError(new Error(0,runnable.sdk.context!=null? runnable.sdk.context.getResources().getString(R.string.frndly_error_initial_data_failed) : "" + ex.getMessage()));
        }else{
            runnable.callback.onError(new Error(0, runnable.sdk.context!=null? runnable.sdk.context.getResources().getString(R.string.error_initial_data_failed) : "" + ex.getMessage()));
        }
    }
}
