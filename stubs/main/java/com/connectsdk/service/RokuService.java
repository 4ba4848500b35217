// Stand-in for the Connect SDK's RokuService (connect-sdk-android, served by no registry).
package com.connectsdk.service;

public class RokuService extends DeviceService {
}
