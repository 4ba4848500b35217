/*
 * Abstract base for a kit whose subclasses supply an identifier, a version and the background
 * work. initialize stores the collaborators and wraps the context with the identifier and data
 * path. execute then starts the task created at construction, which reads fabric, so initialize
 * must come first. compareTo orders kits by the dependency annotation on their classes.
 */
package io.fabric.sdk.android;

import android.content.Context;

import io.fabric.sdk.android.services.common.IdManager;

import java.io.File;
import java.util.Collection;

public abstract class Kit<Result> implements Comparable<Kit> {
    c fabric;
    Context context;
    IdManager idManager;
    f_2<Result> initializationCallback;
    g<Result> initializationTask = new g<Result>(this);
    /**
     * Read once per instance from the runtime subclass. It is null when that subclass carries no
     * such annotation.
     */
    final io.fabric.sdk.android.services.concurrency.c dependsOnAnnotation = getClass().getAnnotation(io.fabric.sdk.android.services.concurrency.c.class);

    public abstract String getIdentifier();

    protected abstract Result doInBackground();

    public abstract String getVersion();

    /**
     * By default this returns true.
     */
    protected boolean onPreExecute() {
        return true;
    }

    protected void onPostExecute(Result result) {
    }

    protected void onCancelled(Result result) {
    }

    public Context getContext() {
        return this.context;
    }

    public c getFabric() {
        return this.fabric;
    }

    protected IdManager getIdManager() {
        return this.idManager;
    }

    protected Collection<io.fabric.sdk.android.services.concurrency.j> getDependencies() {
        return this.initializationTask.c();
    }

    void initialize(Context context2, c fabric2, f_2<Result> callback, IdManager idManager2) {
        this.fabric = fabric2;
        // The given context is wrapped together with this kit's identifier and the path from
        // getDataPath.
        this.context = new d_2(context2, getIdentifier(), getDataPath());
        this.initializationCallback = callback;
        this.idManager = idManager2;
    }

    // Runs the initialization task on the fabric instance's executor
    final void execute() {
        this.initializationTask.a(this.fabric.b(), new Void[]{null});
    }

    // Kits that depend on others, or declare dependencies at all, sort after the rest
    @Override
    public int compareTo(Kit another) {
        // If this kit depends on the other, it sorts after it. If the other depends on this one,
        // this kit sorts first. Otherwise an annotated kit sorts after an unannotated one. Two
        // annotated or two unannotated kits compare as equal.
        if (dependsOn(another)) {
            return 1;
        }
        if (another.dependsOn(this)) {
            return -1;
        }
        if (hasDependsOnAnnotation() && !another.hasDependsOnAnnotation()) {
            return 1;
        }
        if (hasDependsOnAnnotation() || !another.hasDependsOnAnnotation()) {
            return 0;
        }
        return -1;
    }

    boolean dependsOn(Kit another) {
        if (hasDependsOnAnnotation()) {
            // A kit matches when its class is a listed class or a subtype of one.
            for (Class<?> cls : this.dependsOnAnnotation.value()) {
                if (cls.isAssignableFrom(another.getClass())) {
                    return true;
                }
            }
        }
        return false;
    }

    boolean hasDependsOnAnnotation() {
        return this.dependsOnAnnotation != null;
    }

    /**
     * For example, the identifier "x" gives ".Fabric/x" where the separator is "/".
     */
    public String getDataPath() {
        StringBuilder sb = new StringBuilder();
        sb.append(".Fabric");
        sb.append(File.separator);
        sb.append(getIdentifier());
        return sb.toString();
    }
}
