// Stand-in for the Connect SDK's ZeroconfDiscoveryProvider (connect-sdk-android, served by no registry);
// see DiscoveryProvider.
package com.connectsdk.discovery.provider;

public class ZeroconfDiscoveryProvider extends DiscoveryProvider {
}
