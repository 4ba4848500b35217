// Stand-in for the Connect SDK's WebOSTVService (connect-sdk-android, served by no registry).
package com.connectsdk.service;

public class WebOSTVService extends DeviceService {
}
