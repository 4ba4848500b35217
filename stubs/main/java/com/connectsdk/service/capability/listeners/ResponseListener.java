// Stand-in for the Connect SDK's ResponseListener (connect-sdk-android, served by no registry): the
// answer to a device command, given on the main thread.
package com.connectsdk.service.capability.listeners;

import com.connectsdk.service.command.ServiceCommandError;

public interface ResponseListener<T> {

    void onSuccess(T object);

    void onError(ServiceCommandError error);
}
