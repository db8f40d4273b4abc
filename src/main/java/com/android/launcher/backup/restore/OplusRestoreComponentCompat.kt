/*
 * Rewrites component names from backed-up launcher data to ones present on this device. A shared
 * instance holds a map from legacy to current package names, which init loads from a resource
 * array of "key|value" entries. getOplusAppCompatComponentName depends on that map, so it returns
 * null for every package until init runs, and clear empties it again. App lookups try a contacts
 * or dialer alias on OP devices and otherwise take the mapped package's first launcher activity.
 * Widget methods redirect old clock, weather and sales widget providers to the current weather
 * widget package.
 */
package com.android.launcher.backup.restore

import android.content.ComponentName
import android.content.Context
import android.content.pm.LauncherActivityInfo
import android.os.Process
import android.text.TextUtils

import com.android.common.config.Constants.Packages.DOMESTIC_SALES_OPWIDGET_PACKAGENAME
import com.android.common.config.Constants.Packages.LAYOUTRESTOREHELPER_WIDGET_CLASSNAME_OP
import com.android.common.config.Constants.Packages.NEW_WEATHER_WIDGET_CLASS_NAME
import com.android.common.config.Constants.Packages.OLD_OPLUS_WEATHER_WIDGET_PACKAGE_NAME
import com.android.common.config.Constants.Packages.OPLUS_OPWIDGET_CLOCK_WIDGET_CLASSNAME
import com.android.common.config.Constants.Packages.OPLUS_OPWIDGET_WEATHER_CLOCK_WIDGET_CLASSNAME
import com.android.common.config.Constants.Packages.OPLUS_OPWIDGET_WEATHER_WIDGET_CLASSNAME
import com.android.common.config.Constants.Packages.OPLUS_WEATHER_WIDGET_PACKAGE_NAME
import com.android.common.config.Constants.Packages.VERTICAL_WEATHER_WIDGET_CLASS_NAME
import com.android.common.config.FeatureOption
import com.android.common.debug.LogUtils
import com.android.common.util.BrandComponentUtils
import com.android.launcher.OplusLauncherAppsCompat
import com.android.launcher.R

class OplusRestoreComponentCompat {
    private val tag: String = "BR-Launcher_OplusRestoreComponentCompat"
    /**
     * Resolved once at construction; when it is empty, the small-weather method returns its input
     * untouched.
     */
    private val widgetClassnameOp =
        BrandComponentUtils.getString(R.string.LayoutRestoreHelper_WIDGET_CLASSNAME_OP)
    /**
     * Keyed by legacy package name and filled only by init; it never changes during lookups.
     */
    private val mPackageMap = HashMap<String, String>()

    fun clear() {
        // The map lives in the shared instance, so clearing it affects every caller of
        // getInstance.
        mPackageMap.clear()
    }

    fun getContactsCompatDialerComponentName(
        oplusLauncherActivityInfos: List<LauncherActivityInfo>,
        originalClassName: String
    ): ComponentName? {
        // Empty input returns null without searching.
        if (TextUtils.isEmpty(originalClassName) || oplusLauncherActivityInfos.isEmpty()) {
            return null
        }
        // Either OP dial activity name maps to the dialer alias, and any other class name maps to
        // the people alias. The result is the first activity whose class matches, or null if none
        // does.
        if (originalClassName == BrandComponentUtils.getString(R.string.op_CONTACTS_OPDIALTACTSACTIVITY) ||
            originalClassName == BrandComponentUtils.getString(R.string.op_DIALER_OPDIALTACTSACTIVITY)
        ) {
            for (info in oplusLauncherActivityInfos) {
                val componentName = info.componentName
                val originalClassCompatName =
                    BrandComponentUtils.getString(R.string.oplus_CONTACTS_DIALTACTSACTIVITYALIAS)
                if (componentName.className == originalClassCompatName) {
                    return componentName
                }
            }
        } else {
            for (info in oplusLauncherActivityInfos) {
                val componentName = info.componentName
                val originalClassCompatName =
                    BrandComponentUtils.getString(R.string.oplus_CONTACTS_PEOPLEACTIVITYALIAS)
                if (componentName.className == originalClassCompatName) {
                    return componentName
                }
            }
        }
        return null
    }

    fun getOplusAppCompatComponentName(
        context: Context, legacyPackageName: String, originalClassName: String?
    ): ComponentName? {
        // A package with no map entry yields null rather than falling back to the legacy name.
        val targetPkgName = mPackageMap[legacyPackageName] ?: return null

        val activityList = OplusLauncherAppsCompat.getInstance(context)
            .getActivityList(targetPkgName, Process.myUserHandle()) ?: return null
        if (activityList.isEmpty()) {
            return null
        }

        // An alias is tried only on OP devices and only for the two legacy contacts and dialer
        // packages. A null class name or a failed match falls through to the first activity.
        if (FeatureOption.isOPDevice &&
            (legacyPackageName == BrandComponentUtils.getString(R.string.op_DIALER_PACKAGE_NAME) ||
                    legacyPackageName == BrandComponentUtils.getString(R.string.op_CONTACTS_PACKAGE_NAME))
        ) {
            originalClassName?.let { className ->
                val compatComponentName = getContactsCompatDialerComponentName(activityList, className)
                if (compatComponentName != null) {
                    return compatComponentName
                }
            }
        }
        // The fallback is whichever activity the list returns first for the target package.
        return activityList[0].componentName
    }

    fun getWidgetClockCompatSmallOPWeatherComponentName(
        appWidgetProvider: String
    ): String? {
        var appWidgetProviderCompat = appWidgetProvider
        if (!TextUtils.isEmpty(widgetClassnameOp)) {
            // Prefix match: any provider string that begins with widgetClassnameOp becomes the
            // short flattened form of the weather package and new weather class. In practice this
            // method never returns null, since unmatched input comes back as given.
            if (appWidgetProvider.startsWith(widgetClassnameOp)) {
                val smallOPWeatherPackageName = OPLUS_WEATHER_WIDGET_PACKAGE_NAME
                if (!TextUtils.isEmpty(smallOPWeatherPackageName)) {
                    val smallOPWeatherClassName = NEW_WEATHER_WIDGET_CLASS_NAME
                    if (!TextUtils.isEmpty(smallOPWeatherClassName)) {
                        val componentName = ComponentName(
                            smallOPWeatherPackageName, smallOPWeatherClassName)
                        appWidgetProviderCompat = componentName.flattenToShortString()
                    }
                }
            }
        }
        return appWidgetProviderCompat
    }

    fun getWidgetClockCompatWeatherOrSaleComponentName(
        originalPackageName: String, originalClassName: String
    ): String? {
        // Stays null when no rule below matches. Unlike the method above, results use the full
        // flattened form.
        var componentNameHash: String? = null
        var targetPkgName = originalPackageName

        // Step one renames the old weather package to the current one and keeps the class.
        // targetPkgName carries that rename into step two.
        if (!TextUtils.isEmpty(OLD_OPLUS_WEATHER_WIDGET_PACKAGE_NAME) &&
            originalPackageName == OLD_OPLUS_WEATHER_WIDGET_PACKAGE_NAME &&
            !TextUtils.isEmpty(OPLUS_WEATHER_WIDGET_PACKAGE_NAME)
        ) {
            targetPkgName = OPLUS_WEATHER_WIDGET_PACKAGE_NAME
            componentNameHash = ComponentName(targetPkgName, originalClassName).flattenToString()
        }

        // Step two is skipped on OP export devices and applies only when the target package is the
        // sales widget package. The clock class maps to LAYOUTRESTOREHELPER_WIDGET_CLASSNAME_OP,
        // weather-clock maps to the vertical weather class, and weather maps to the new weather
        // class, all in the weather package. Any other class leaves the result from step one.
        if (!FeatureOption.isOPExpDevice && !TextUtils.isEmpty(DOMESTIC_SALES_OPWIDGET_PACKAGENAME) &&
            DOMESTIC_SALES_OPWIDGET_PACKAGENAME == targetPkgName
        ) {
            if (TextUtils.isEmpty(originalClassName) || OPLUS_OPWIDGET_CLOCK_WIDGET_CLASSNAME != originalClassName) {
                if (!TextUtils.isEmpty(originalClassName) && OPLUS_OPWIDGET_WEATHER_CLOCK_WIDGET_CLASSNAME == originalClassName) {
                    targetPkgName = OPLUS_WEATHER_WIDGET_PACKAGE_NAME
                    val componentName = ComponentName(targetPkgName, VERTICAL_WEATHER_WIDGET_CLASS_NAME)
                    componentNameHash = componentName.flattenToString()
                } else if (!TextUtils.isEmpty(originalClassName) && OPLUS_OPWIDGET_WEATHER_WIDGET_CLASSNAME == originalClassName) {
                    targetPkgName = OPLUS_WEATHER_WIDGET_PACKAGE_NAME
                    val componentName = ComponentName(targetPkgName, NEW_WEATHER_WIDGET_CLASS_NAME)
                    componentNameHash = componentName.flattenToString()
                }
            } else {
                targetPkgName = OPLUS_WEATHER_WIDGET_PACKAGE_NAME
                val componentName = ComponentName(targetPkgName, LAYOUTRESTOREHELPER_WIDGET_CLASSNAME_OP)
                componentNameHash = componentName.flattenToString()
            }
        }
        return componentNameHash
    }

    fun init(context: Context) {
        val originalPackageArrays = context.resources.getStringArray(R.array.oplus_package_mapping)
        for (pacakgeArray in originalPackageArrays) {
            val arrays = pacakgeArray.split("|")
            // Entries that do not split into exactly two parts are skipped. A repeated key
            // overwrites the earlier value, and init does not clear first, so calling it twice
            // merges the maps.
            if (arrays.size == 2) mPackageMap[arrays[0]] = arrays[1]
        }
        LogUtils.d(tag, "onRestoreStart: init compat pkg map size ${mPackageMap.size}")
    }

    companion object {
        /**
         * Created eagerly, so all callers share one package map.
         */
        private val instance = OplusRestoreComponentCompat()
        fun getInstance(): OplusRestoreComponentCompat {
            return instance
        }
    }
}
