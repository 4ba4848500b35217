// Stand-in for the Connect SDK's SSDPDiscoveryProvider (connect-sdk-android, served by no registry);
// see DiscoveryProvider.
package com.connectsdk.discovery.provider;

public class SSDPDiscoveryProvider extends DiscoveryProvider {
}
