// Stand-in for Fabric's obfuscated io.fabric.sdk.android.f_2 (a kit's initialization callback;
// Fabric is served by no registry): Kit only stores it, so it has no members.
package io.fabric.sdk.android;

public interface f_2<Result> {
}
