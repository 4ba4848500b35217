// Stand-in for Fabric's obfuscated io.fabric.sdk.android.services.concurrency.j (a task another
// task waits for; Fabric is served by no registry): only a type in Kit, so it has no members.
package io.fabric.sdk.android.services.concurrency;

public interface j {
}
