/*
 * Pairs one package's PackageInfo with the gateways listed for it; Gson creates each
 * SupportedGateway through its public no-arg constructor, and a missing supportedGateway key
 * leaves the list null.
 */
package com.evberen.ottsdk.model.payments.packagefeature;

import com.evberen.ottsdk.model.payments.PackageInfo;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PackageResponse {

    @SerializedName("packageInfo")
    @Expose
    private PackageInfo packageInfo;
    @SerializedName("supportedGateway")
    @Expose
    private List<SupportedGateway> supportedGateway;

    public PackageInfo getPackageInfo() {
        return packageInfo;
    }

    public List<SupportedGateway> getSupportedGateway() {
        return supportedGateway;
    }
}
