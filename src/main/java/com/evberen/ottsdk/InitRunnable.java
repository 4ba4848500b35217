/*
 * Runs the first startup step on the handler that the OttSdk constructor posts it to. It reports
 * progress 10 and stops with error code 1 when a Context shows no network. Otherwise it requests
 * the build type's config URL with a ConfigCallback, which reads this runnable's fields.
 */
package com.evberen.ottsdk;

import com.evberen.ottsdk.enums.TenantBuildType;
import com.evberen.ottsdk.model.Error;
import com.evberen.ottsdk.utils.NetworkUtils;

class InitRunnable implements Runnable{
    final OttSdk.ProgressCallback callback;
    final TenantBuildType buildType;
    final String deviceValue;
    final OttSdk sdk;
    InitRunnable(OttSdk sdk,OttSdk.ProgressCallback callback,TenantBuildType type,String s){
        this.sdk=sdk;
        this.callback=callback;
        this.buildType=type;
        this.deviceValue=s;
    }
    @Override
    public void run() {
        callback.onProgress(10);
        if(sdk.context !=null && !NetworkUtils.isConnected(sdk.context)) {
            Error error =new Error();
            error.setCode(1);
            error.setMessage(sdk.context.getResources().getString(R.string.error_checkinternet));
            callback.onError(error);
            return;
        }

        sdk.initService.fetchJsonData(sdk.getConfigUrl(buildType),new ConfigCallback(this));
    }
}
