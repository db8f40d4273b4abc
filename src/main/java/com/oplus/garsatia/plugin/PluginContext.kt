/*
 * Wraps the host's context so that resource, asset and theme lookups go to the plugin, while other
 * calls, such as system service lookups, go through the host.
 */
package com.oplus.garsatia.plugin

import android.content.Context
import android.content.ContextWrapper
import android.content.res.Resources

/**
 * The context a plugin runs in: the plugin's resources and theme over the host's context, whose
 * application context and services it keeps.
 */
open class PluginContext(
    private val pluginResourcesContext: Context,
    private val pluginTheme: Resources.Theme,
    private val hostContext: Context
) : ContextWrapper(hostContext) {
    override fun getResources(): Resources = pluginResourcesContext.resources

    /**
     * Assets come from the same plugin Resources object as getResources, so the two always agree.
     */
    override fun getAssets() = pluginResourcesContext.resources.assets

    override fun getTheme(): Resources.Theme = pluginTheme

    override fun getApplicationContext(): Context = hostContext.applicationContext
}
