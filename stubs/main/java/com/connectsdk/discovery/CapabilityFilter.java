// Stand-in for the Connect SDK's CapabilityFilter (connect-sdk-android, served by no registry): the
// capabilities a device needs to count as compatible.
package com.connectsdk.discovery;

import com.connectsdk.device.ConnectableDevice;

public class CapabilityFilter {

    private final String[] capabilities;

    public CapabilityFilter(String... capabilities) {
        this.capabilities = capabilities;
    }

    boolean matches(ConnectableDevice device) {
        for (String capability : capabilities) {
            if (!device.hasCapability(capability)) return false;
        }
        return true;
    }
}
