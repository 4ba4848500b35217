// Stand-in for Fabric's obfuscated io.fabric.sdk.android.g (a kit's initialization task; Fabric is
// served by no registry): only the constructor and members Kit calls.
package io.fabric.sdk.android;

import io.fabric.sdk.android.services.concurrency.j;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.Executor;

class g<Result> {

    private final Kit<Result> kit;
    private final Collection<j> dependencies = new ArrayList<j>();

    g(Kit<Result> kit) {
        this.kit = kit;
    }

    /** Runs the kit's onPreExecute, then doInBackground and onPostExecute, on the executor. */
    void a(Executor executor, Void[] params) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (kit.onPreExecute()) {
                    kit.onPostExecute(kit.doInBackground());
                }
            }
        });
    }

    /** The tasks this one waits for. */
    Collection<j> c() {
        return dependencies;
    }
}
