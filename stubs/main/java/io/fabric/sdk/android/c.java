// Stand-in for Fabric's obfuscated io.fabric.sdk.android.c (the Fabric instance that owns the kits;
// Fabric is served by no registry): only the member Kit calls.
package io.fabric.sdk.android;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class c {

    private final ExecutorService executorService = Executors.newSingleThreadExecutor();

    /** The executor the kits are initialised on. */
    public ExecutorService b() {
        return executorService;
    }
}
