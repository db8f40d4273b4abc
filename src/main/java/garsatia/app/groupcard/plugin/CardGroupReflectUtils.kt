/*
 * Builds a context whose resources come from the plugin APK file rather than the host app, and
 * also exposes the plugin manager's context. hookResources creates a fresh AssetManager through
 * reflection and adds the APK path from Constants to it. It wraps that in Resources using the
 * caller's display metrics and configuration, then writes those Resources into a
 * ContextThemeWrapper's private field.
 */
package garsatia.app.groupcard.plugin

import android.content.Context
import android.content.res.AssetManager
import android.content.res.Resources
import android.view.ContextThemeWrapper
import logging.PantanalLogger
import garsatia.app.groupcard.CardGroupSdk

object CardGroupReflectUtils {

    private const val TAG = "ReflectUtils"

    private const val KEY_ADD_ASSET_PATH = "addAssetPath"
    private const val KEY_RESOURCES = "mResources"

    @JvmStatic
    fun getPluginContext(): Context? {
        return CardGroupPluginManager.sInstance.pluginContext
    }

    /**
     * Dynamically set Resources for the context
     * @param context The original context.
     * @return The packaged context object, or null if hooking failed.
     */
    @JvmStatic
    fun hookResources(context: Context): Context? {
        var contextResource: ContextThemeWrapper? = null
        PantanalLogger.i(TAG, "Start hook resources.")
        try {
            // Any reflection failure, such as a missing addAssetPath method or mResources field,
            // is caught below and yields null rather than a partly built context.
            val assetManager = AssetManager::class.java.newInstance()
            val addAssetPath = AssetManager::class.java.getDeclaredMethod(
                KEY_ADD_ASSET_PATH,
                String::class.java
            )
            // Inject the apk path into the AssetManager via reflection
            addAssetPath.invoke(
                assetManager,
                Constants.PluginFilePath.getPathPluginCardGroup(CardGroupSdk.appContext)
            )
            val resource = Resources(
                assetManager,
                context.resources.displayMetrics,
                context.resources.configuration
            )
            contextResource = ContextThemeWrapper(context, 0)
            val resources = ContextThemeWrapper::class.java.getDeclaredField(KEY_RESOURCES)
            resources.isAccessible = true
            // Setting the private field lets this wrapper's getResources return the plugin
            // resources instead of the base context's.
            resources.set(contextResource, resource)
        } catch (throwable: Throwable) {
            contextResource = null
            PantanalLogger.e(TAG, "Exception while hook resource :${throwable.cause}.")
        }
        PantanalLogger.i(TAG, "Finish hook resources.")
        return contextResource
    }
}
