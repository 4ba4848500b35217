package com.evberen.ott.cast.service;

import com.connectsdk.service.DeviceService;

/**
 * Connect SDK service type for the TVs found over Zeroconf (mDNS), beside the Roku, DLNA and webOS
 * ones found over SSDP; CastManager registers it with the ZeroconfDiscoveryProvider.
 */
public class ZeroconfService extends DeviceService {
}
