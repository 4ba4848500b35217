// Stand-in for Fabric's io.fabric.sdk.android.services.common.IdManager (Fabric is served by no
// registry): Kit only stores and returns it, so it has no members.
package io.fabric.sdk.android.services.common;

public class IdManager {
}
