/*
 * Swaps home-screen widgets from one provider to another in the background, using a map of old to
 * new provider strings in "package/class" form kept as JSON in shared preferences. Callers record
 * pairs through cacheReplaceAppWidget and call registerWidgetReplaceCallback so the singleton
 * hears date-change and screen on/off events. Each date change queues one replacement run on the
 * main handler, either at once or after a random delay, and that run proceeds only if the screen
 * has been off for at least INTERVAL. For each cached pair whose old widget is still placed and
 * whose new receiver is enabled, it replaces the widgets and then drops that pair from the cache,
 * keeping the rest for a later run.
 */
package com.android.launcher3.widget.util

import android.content.ComponentName
import android.content.Context
import android.database.Cursor
import android.os.SystemClock
import androidx.core.content.edit
import com.android.common.LauncherApplication
import com.android.common.silenttask.SilentTaskRegister
import com.android.common.util.PackageUtils
import com.android.common.util.WidgetUtils
import com.android.launcher.layout.LayoutUtilsManager
import com.android.launcher3.LauncherSettings
import com.android.launcher3.Utilities
import com.android.launcher3.util.ScreenOnTracker
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import java.lang.reflect.Type
import java.security.SecureRandom
import java.util.Calendar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class WidgetReplaceManager : IWidgetReplaceManager, ScreenOnTracker.ScreenOnListener, SilentTaskRegister.DateChangeListener {

    companion object {
        private const val TAG = "WidgetReplaceManager"
        private const val PREF_REPLACE_WIDGETS = "pref_replace_widgets"
        /**
         * Inclusive bounds of the hour range in which a date change runs the replacement
         * immediately instead of after a delay.
         */
        private const val CARD_CONVERT_BACKGROUND_START_TIME = 3
        private const val CARD_CONVERT_BACKGROUND_END_TIME = 5
        private const val INTERVAL = 5 * 60 * 1000L //5 minutes
        /**
         * Both values are milliseconds; replaceWidgetsBackground adds a random share of the second
         * to the first.
         */
        private const val THREE_HOURS_IN_SECONDS = 10800000L
        private const val TWO_HOURS_IN_SECONDS = 7200000L

        @JvmStatic
        val instance: WidgetReplaceManager by lazy { WidgetReplaceManager() }
    }

    /**
     * Holds the uptimeMillis value at the last screen-off; uptime excludes deep sleep, so time
     * spent asleep does not count toward INTERVAL.
     */
    private var screenOffTime = 0L
    /**
     * Starts true, so until a screen-off event arrives, overScreenOffInterval returns false and
     * every run is skipped.
     */
    private var isScreenOn = true

    /**
     * One shared Runnable instance, so hasCallbacks and removeCallbacks can find a pending run by
     * identity.
     */
    private val replaceCallback = Runnable { replaceWidgets() }

    private val jsonType: Type by lazy { object : TypeToken<MutableMap<String, String>>() {}.type }
    private val gson: Gson by lazy { Gson() }
    /**
     * MainScope runs replaceWidgets on the main thread; only canReplaceWidget moves its work to
     * IO.
     */
    private val scope: CoroutineScope by lazy { MainScope() }

    override fun cacheReplaceAppWidget(oldProvider: ComponentName, newProvider: ComponentName) {
        saveWidgetProvider(oldProvider, newProvider)
    }

    override fun registerWidgetReplaceCallback(context: Context) {
        // If the tracker lookup returns null, no screen events arrive and isScreenOn stays true,
        // so runs never pass the screen-off check.
        ScreenOnTracker.INSTANCE.get(context)?.addListener(this)
        SilentTaskRegister.getInstance().addListener(this)
    }

    override fun unregisterWidgetReplaceCallback(context: Context) {
        ScreenOnTracker.INSTANCE.get(context)?.removeListener(this)
        SilentTaskRegister.getInstance().removeListener(this)
    }

    override fun onDateChanged() {
        LogUtils.i(TAG, "onDateChanged")
        replaceWidgetsBackground()
    }

    override fun onScreenOnChanged(isOn: Boolean) {
        LogUtils.d(TAG, "onScreenOnChanged isOn:$isOn")
        isScreenOn = isOn
        // Only the off edge is timed; turning the screen on just sets isScreenOn, which alone
        // fails the check.
        if (!isOn) {
            screenOffTime = SystemClock.uptimeMillis()
        }
    }

    private fun removeReplaceWidgetCallback() {
        val mainExecutor = Executors.MAIN_EXECUTOR
        if (mainExecutor.handler.hasCallbacks(replaceCallback)) {
            mainExecutor.handler.removeCallbacks(replaceCallback)
        }
    }

    // Replaces right away between 3 and 5 o'clock, otherwise after a random delay of 3 to 5 hours.
    private fun replaceWidgetsBackground() {
        // Cancels any pending run first, so repeated date changes leave at most one run queued.
        removeReplaceWidgetCallback()
        val mainExecutor = Executors.MAIN_EXECUTOR
        val hour = Calendar.getInstance().get(Calendar.HOUR)
        LogUtils.i(TAG, "replaceWidgetsBackground hour:$hour")
        if (hour in CARD_CONVERT_BACKGROUND_START_TIME..CARD_CONVERT_BACKGROUND_END_TIME) {
            mainExecutor.post(replaceCallback)
        } else {
            // postDelayed takes milliseconds, and nextLong gives 0 to 7,199,999. For example,
            // 3,600,000 yields 14,400,000 ms, which is four hours, so the range is 3 hours to just
            // under 5.
            val randomSeconds = SecureRandom().nextLong(TWO_HOURS_IN_SECONDS) + THREE_HOURS_IN_SECONDS
            LogUtils.i(TAG, "replaceWidgetsBackground THREE_HOURS_IN_SECONDS:$randomSeconds")
            mainExecutor.postDelayed(replaceCallback, randomSeconds)
        }
    }

    private fun replaceWidgets() {
        scope.launch {
            // A skipped run is not rescheduled; the cached pairs wait for the next onDateChanged.
            if (!overScreenOffInterval()) {
                LogUtils.i(TAG, "replaceWidgets, screen off interval not over 5 minutes")
                return@launch
            }

            val widgetProviders = getWidgetProviders()
            if (widgetProviders.isEmpty()) {
                LogUtils.i(TAG, "replaceWidgets, cache widgets is empty")
                return@launch
            }

            val isCompat = LayoutUtilsManager.isCompactArrangement()
            LogUtils.i(TAG, "replaceWidgets, isCompat = $isCompat, widgets size = ${widgetProviders.size}")
            // Compact mode is switched off around the replacements and restored afterwards only
            // when it was on before.
            if (isCompat) {
                LogUtils.i(TAG, "replaceWidgets, disable compact arrangment mode")
                LayoutUtilsManager.saveIsCompact(LauncherApplication.getAppContext(), false)
            }

            val replaceList = mutableListOf<String>()
            for (item in widgetProviders) {
                val oldProvider = item.key
                val newProvider = item.value
                LogUtils.i(TAG, "replaceWidgets item, old = $oldProvider, new = $newProvider")
                val oldComponent = getComponent(oldProvider)
                val newComponent = getComponent(newProvider)
                // Malformed entries stay in the cache because they are never added to replaceList.
                if (oldComponent == null || newComponent == null) {
                    LogUtils.i(TAG, "replaceWidgets, no widget fount")
                    continue
                }
                if (!canReplaceWidget(oldComponent, newComponent)) {
                    LogUtils.i(TAG, "replaceWidgets, no need to replace widget")
                    continue
                }
                WidgetUtils.replaceWidgetsByProvider(oldComponent, newComponent)
                // Only replaced keys are recorded, so skipped pairs survive
                // updateCachedWidgetProvider and are retried on a later run.
                replaceList.add(oldProvider)
            }

            if (isCompat) {
                LogUtils.i(TAG, "replaceWidgets, enable compact arrangment mode")
                LayoutUtilsManager.saveIsCompact(LauncherApplication.getAppContext(), true)
            }

            updateCachedWidgetProvider(widgetProviders, replaceList)
        }
    }

    /**
     * Expects "package/class". For example, "com.a/com.a.W" gives ComponentName("com.a",
     * "com.a.W"), while an empty string, no slash or extra slashes give null.
     */
    private fun getComponent(widgetProvider: String): ComponentName? {
        if (widgetProvider.isEmpty()) return null
        val widgetParts = widgetProvider.split("/")
        if (widgetParts.size != 2) return null
        return ComponentName(widgetParts[0], widgetParts[1])
    }

    private fun overScreenOffInterval(): Boolean {
        return !isScreenOn && SystemClock.uptimeMillis() - screenOffTime >= INTERVAL
    }

    /**
     * Both lookups run concurrently on IO; replacement needs the old widget still placed and the
     * new receiver enabled.
     */
    private suspend fun canReplaceWidget(oldProvider: ComponentName, newProvider: ComponentName): Boolean {
        return withContext(Dispatchers.IO) {
            val oldDeferred = async { hasOldWidget(oldProvider) }
            val newDeferred = async { hasNewWidget(newProvider) }

            val hasOldWidget = oldDeferred.await()
            val hasNewWidget = newDeferred.await()
            LogUtils.i(TAG, "canReplaceWidget hasOldWidget = $hasOldWidget, hasNewWidget = $hasNewWidget")
            hasOldWidget && hasNewWidget
        }
    }

    private fun hasOldWidget(oldProvider: ComponentName): Boolean {
        val context = LauncherApplication.getAppContext() ?: return false
        val componentString = "${oldProvider.packageName}/${oldProvider.className}"
        // Counts favorites rows of this itemType whose provider string equals the same
        // "package/class" form the cache uses.
        val oldWidgetWhere = "itemType=5 AND appWidgetProvider=?"
        val projection = arrayOf("count(*)")
        var cursor: Cursor? = null
        try {
            cursor = context.contentResolver.query(LauncherSettings.Favorites.CONTENT_URI, projection, oldWidgetWhere, arrayOf(componentString), null)
            if (cursor != null && cursor.moveToFirst()) {
                val count = cursor.getInt(0)
                if (count > 0) return true
            }
        } catch (e: Throwable) {
            LogUtils.e(TAG, "hasTargetWidget e = ${e.message}")
        } finally {
            cursor?.close()
        }
        return false
    }

    private fun hasNewWidget(newProvider: ComponentName): Boolean {
        // A missing app context yields false; otherwise the enabled state comes from
        // PackageUtils.isReceiverEnabled.
        val context = LauncherApplication.getAppContext() ?: return false
        var enabled = false
        val packageName = newProvider.packageName
        val className = newProvider.className
        enabled = PackageUtils.isReceiverEnabled(context.packageManager, packageName, className)
        return enabled
    }

    private fun getWidgetProviders(): MutableMap<String, String> {
        var json: String? = null
        val sharedPreferences = Utilities.getPrefs(LauncherApplication.getAppContext())
        if (sharedPreferences != null) {
            json = sharedPreferences.getString(PREF_REPLACE_WIDGETS, null)
        }
        LogUtils.i(TAG, "getWidgetProviders json = $json")
        // Missing, empty or unparseable JSON all give an empty map, which replaceWidgets treats as
        // nothing to do.
        if (json.isNullOrEmpty()) return mutableMapOf()
        return try {
            gson.fromJson(json, jsonType)
        } catch (e: Throwable) {
            mutableMapOf()
        }
    }

    private fun saveWidgetProvider(oldProvider: ComponentName, newProvider: ComponentName) {
        val oldComponent = "${oldProvider.packageName}/${oldProvider.className}"
        val newComponent = "${newProvider.packageName}/${newProvider.className}"
        // This is a read-modify-write of the whole map, so a second pair with the same old
        // provider overwrites the first. For example, {a/A: b/B} followed by saving a/A to c/C
        // leaves {a/A: c/C}.
        val widgetProviders = getWidgetProviders()
        widgetProviders[oldComponent] = newComponent
        val json = gson.toJson(widgetProviders)
        val sharedPreferences = Utilities.getPrefs(LauncherApplication.getAppContext())
        if (sharedPreferences != null) {
            sharedPreferences.edit {
                putString(PREF_REPLACE_WIDGETS, json)
            }
        }
    }

    /**
     * Mutates the map passed in, then writes back what is left; with two cached pairs and one
     * replaced, one pair is stored.
     */
    private fun updateCachedWidgetProvider(cachedProvider: MutableMap<String, String>, removedProvider: List<String>) {
        for (item in removedProvider) {
            cachedProvider.remove(item)
        }
        val json = gson.toJson(cachedProvider)
        val sharedPreferences = Utilities.getPrefs(LauncherApplication.getAppContext())
        if (sharedPreferences != null) {
            sharedPreferences.edit {
                putString(PREF_REPLACE_WIDGETS, json.toString())
            }
        }
    }


}
