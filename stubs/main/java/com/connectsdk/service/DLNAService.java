// Stand-in for the Connect SDK's DLNAService (connect-sdk-android, served by no registry).
package com.connectsdk.service;

public class DLNAService extends DeviceService {
}
