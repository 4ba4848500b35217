// Stand-in for the Connect SDK's DiscoveryProvider (connect-sdk-android, served by no registry): a
// way TVs are found on the network. The stand-in searches no network: DiscoveryManager reports the
// devices a run or test gives it, and a provider class only names how a service type is found.
package com.connectsdk.discovery.provider;

public abstract class DiscoveryProvider {
}
