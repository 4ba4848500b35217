// Stand-in for the Connect SDK's ServiceCommandError (connect-sdk-android, served by no registry): why
// a device refused or failed a command, with an HTTP-like code.
package com.connectsdk.service.command;

public class ServiceCommandError {

    private final int code;
    private final String message;

    public ServiceCommandError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public static ServiceCommandError getError(int code) {
        return new ServiceCommandError(code, "Error " + code);
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return code + " " + message;
    }
}
