/*
 * Bundles one view inflation's inputs: the name, context, optional attribute set and parent, and a
 * fallback view creator.
 */
package io.github.inflationx.viewpump

import android.content.Context
import android.util.AttributeSet
import android.view.View

data class InflateRequest(
    val name: String,
    val context: Context,
    val attrs: AttributeSet? = null,
    val parent: View? = null,
    val fallbackViewCreator: FallbackViewCreator
) {

    /**
     * Replaces the generated data-class toString with the same name=value layout over all five
     * properties.
     */
    override fun toString(): String {
        return ("InflateRequest("
                + "name=" + name
                + ", context=" + context
                + ", attrs=" + attrs
                + ", parent=" + parent
                + ", fallbackViewCreator=" + fallbackViewCreator
                + ')')
    }

    /** The accessors under the names that viewpump's own interceptors call. */
    fun name() = name
    fun context() = context
    fun attrs() = attrs
    fun parent() = parent
    fun fallbackViewCreator() = fallbackViewCreator

    /**
     * An empty companion gives the type a receiver for companion extension functions.
     */
    companion object
}
