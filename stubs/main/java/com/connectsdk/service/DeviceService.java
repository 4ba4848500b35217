// Stand-in for the Connect SDK's DeviceService (connect-sdk-android, served by no registry): the way
// the app talks to one kind of TV (Roku, DLNA, webOS, the app's own Zeroconf service).
package com.connectsdk.service;

/**
 * Its name is the class name without "Service". A service given a pairing key asks for it when
 * connecting while DiscoveryManager's pairing level is ON.
 */
public class DeviceService {

    public enum PairingType { NONE, FIRST_SCREEN, PIN_CODE, MIXED }

    private String pairingKey;

    public String getServiceName() {
        return getClass().getSimpleName().replaceFirst("Service$", "");
    }

    public String getPairingKey() {
        return pairingKey;
    }

    public void setPairingKey(String pairingKey) {
        this.pairingKey = pairingKey;
    }
}
