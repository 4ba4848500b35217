// Stand-in for Fabric's obfuscated io.fabric.sdk.android.services.concurrency.c (the "depends on"
// annotation of a kit; Fabric is served by no registry): the member Kit reads.
package io.fabric.sdk.android.services.concurrency;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface c {

    /** The kits the annotated kit depends on. */
    Class<?>[] value();
}
