/*
 * Lets a plugin's layouts name view classes that only the plugin's class loader can find, building
 * them through reflection.
 */
package com.oplus.garsatia.plugin

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

/**
 * Inflates the views a plugin's layouts name from the plugin's class loader; the host's factory
 * (when there is one) comes first, and names that neither knows are left to the inflater.
 */
class InflaterFactory(
    private val hostFactory: LayoutInflater.Factory2?,
    private val classLoader: ClassLoader
) : LayoutInflater.Factory2 {
    /**
     * A null host factory, or a host factory that returns null, falls through to the class-loader
     * lookup below.
     */
    override fun onCreateView(parent: View?, name: String, context: Context, attrs: AttributeSet): View? =
        hostFactory?.onCreateView(parent, name, context, attrs) ?: onCreateView(name, context, attrs)

    override fun onCreateView(name: String, context: Context, attrs: AttributeSet): View? {
        // Unqualified names such as TextView are left to the inflater, which resolves framework
        // widgets itself.
        if (!name.contains('.')) return null
        // A missing class, a non-View class, a missing (Context, AttributeSet) constructor or a
        // throwing constructor all give null.
        return runCatching {
            classLoader.loadClass(name).asSubclass(View::class.java)
                .getConstructor(Context::class.java, AttributeSet::class.java)
                .newInstance(context, attrs)
        }.getOrNull()
    }
}
