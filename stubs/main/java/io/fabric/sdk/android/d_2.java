// Stand-in for Fabric's obfuscated io.fabric.sdk.android.d_2 (a kit's own Context; Fabric is
// served by no registry): the constructor Kit calls.
package io.fabric.sdk.android;

import android.content.Context;
import android.content.ContextWrapper;

import java.io.File;

/**
 * Wraps the app context so that each kit keeps its files under its own data path.
 */
class d_2 extends ContextWrapper {

    private final String dataPath;

    d_2(Context base, String identifier, String dataPath) {
        super(base);
        this.dataPath = dataPath;
    }

    @Override
    public File getFilesDir() {
        return new File(super.getFilesDir(), dataPath);
    }
}
