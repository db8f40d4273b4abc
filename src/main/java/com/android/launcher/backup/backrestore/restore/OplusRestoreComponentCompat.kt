/*
 * Maps launcher components saved in a backup onto components that exist on the restoring device,
 * for apps, widgets and the merged dialer, contacts and messaging apps. One shared instance holds
 * two lookup tables that init fills from string-array resources and clear empties. Until init
 * runs, getOplusAppCompatComponentName returns null and getCompatibleWidgetProvider returns its
 * input unchanged. App lookups go through OplusLauncherAppsCompat activity lists for the current
 * user, and widget lookups through the provider map of WidgetManagerHelper. The fixed swaps of
 * names read from BrandComponentUtils and Constants.Packages use neither table.
 */
package com.android.launcher.backup.backrestore.restore

import android.content.ComponentName
import android.content.Context
import android.content.pm.LauncherActivityInfo
import android.os.Process
import android.text.TextUtils
import androidx.appcompat.widget.ErrorLogAndLayoutHelper
import com.android.common.config.ConfigLogUtils
import com.android.common.config.Constants
import com.android.common.config.FeatureOption
import com.android.common.util.BrandComponentUtils
import com.android.launcher.OplusLauncherAppsCompat
import com.android.launcher3.R
import com.android.launcher3.util.ComponentKey
import com.android.launcher3.widget.WidgetManagerHelper
import com.oplus.basecommon.log.LogUtils
import kotlin.text.TextEquality
import logging.JoinedLog

class OplusRestoreComponentCompat {

    private val tag = "BR-Launcher_OplusRestoreComponentCompat"

    /**
     * Legacy package name to the package that replaces it, one entry per two-part "old|new"
     * resource line; read by getOplusAppCompatComponentName.
     */
    private val mPackageMap = HashMap<String, String>()

    /**
     * Read once when the shared instance is built; when empty, getCompatibleWidgetProvider skips
     * its weather-widget rewrite.
     */
    private val widgetClassnameOp = BrandComponentUtils.getString(BrandComponentUtils.LAYOUTRESTOREHELPER_WIDGET_CLASSNAME_OP)

    /**
     * Each member of a widget group to the whole group list, itself included, so any member finds
     * all its alternatives in resource order.
     */
    private val mWidgetPackageMap = HashMap<String, List<String>>()

    companion object {
        // Built eagerly with the companion, so every caller shares the same two maps.
        private val instance = OplusRestoreComponentCompat()

        fun getInstance(): OplusRestoreComponentCompat {
            return instance
        }
    }

    /**
     * Lookups then behave as they did before init until init runs again.
     */
    fun clear() {
        mPackageMap.clear()
        mWidgetPackageMap.clear()
    }

    /**
     * Returns a flattened provider component to restore a widget with. A provider matching
     * widgetClassnameOp is rewritten straight to the new weather widget component when both
     * constants are non-empty, with no check that it is installed. Otherwise the provider's group
     * is walked in resource order and the first member known to the current user's provider map
     * wins. With no group, a null context or no installed member, the input comes back unchanged.
     */
    fun getCompatibleWidgetProvider(context: Context?, appWidgetProvider: String): String {
        if (!TextUtils.isEmpty(widgetClassnameOp)) {
            if (widgetClassnameOp != null && TextEquality.areEqual(appWidgetProvider, widgetClassnameOp, false)) {
                val oplusWeatherWidgetPackageName = Constants.Packages.OPLUS_WEATHER_WIDGET_PACKAGE_NAME
                if (oplusWeatherWidgetPackageName != null && !TextUtils.isEmpty(oplusWeatherWidgetPackageName)) {
                    val newWeatherWidgetClassName = Constants.Packages.NEW_WEATHER_WIDGET_CLASS_NAME
                    if (newWeatherWidgetClassName != null && !TextUtils.isEmpty(newWeatherWidgetClassName)) {
                        return ComponentName(oplusWeatherWidgetPackageName,
                            newWeatherWidgetClassName).flattenToShortString()
                    }
                }
            }
        }
        val list = mWidgetPackageMap[appWidgetProvider] ?: return appWidgetProvider
        context ?: return appWidgetProvider
        // Example: for the resource line "a/.W1|b/.W2", restoring "b/.W2" on a device that only
        // has a/.W1 returns "a/.W1"; if both exist, "a/.W1" still wins because it comes first,
        // even over the provider itself.
        list.forEach {
            val unflattenFromString = ComponentName.unflattenFromString(it)
            if (unflattenFromString != null) {
                // Only the current user's profile is checked, so a provider present only in
                // another profile does not count.
                val widgetMapKey = ComponentKey(unflattenFromString, Process.myUserHandle())
                if (WidgetManagerHelper.getAllProvidersMap()[widgetMapKey] != null) {
                    return it
                }
            } else {
                // A malformed group entry is logged and skipped rather than ending the walk.
                JoinedLog.log("on map widget component ", it, " unflatten failed!", tag)
            }
        }
        return appWidgetProvider
    }

    /**
     * 获取到包名和类名对应的上述包名列表中的其中一个默认顺序的Activity
     */
    fun getOplusAppCompatComponentName(
        context: Context,
        legacyPackageName: String,
        legacyClassName: String?,
    ): ComponentName? {
        // Null when the legacy package has no mapping or the mapped package has no launcher
        // activities. On a device with isOPDevice set, a legacy dialer or contacts package with a
        // class name first tries the merged dialer/contacts match.
        var componentName: ComponentName?
        val compatPackageName = mPackageMap[legacyPackageName] ?: return null
        val launcherActivityInfos = OplusLauncherAppsCompat.getInstance(context)
            .getActivityList(compatPackageName, Process.myUserHandle())
        if (launcherActivityInfos == null) {
            return null
        } else {
            if (launcherActivityInfos.isNotEmpty()) {
                componentName = null
                if (FeatureOption.isOPDevice
                    && (legacyPackageName == BrandComponentUtils.getString(
                        BrandComponentUtils.OP_DIALER_PACKAGENAME) || legacyPackageName == BrandComponentUtils.getString(
                        BrandComponentUtils.OP_CONTACTS_PACKAGENAME))) {
                    if (legacyClassName != null) {
                        // 通话和联系人合并，这里端侧适配按照标签类名进行组件名适配
                        componentName = getContactsCompatDialerComponentName(
                            launcherActivityInfos, legacyClassName)
                    }
                    if (componentName != null) {
                        return componentName
                    }
                }
                // Order is whatever getActivityList returns; this branch is also taken when the
                // dialer/contacts match finds nothing.
                return launcherActivityInfos[0].componentName
            }
        }
        return null
    }

    // 过去的旧的联系人和信息在备份恢复的迁移场景新旧适配
    fun getOplusAppCompatComponentNameOnBackupRestore(
        context: Context, legacyClassName: String?,
    ): ComponentName? {
        // A null class name gives null; unknown class names also end as null inside
        // getDialerContactsMessageComponentName.
        return if (legacyClassName != null) {
            // 通话和联系人合并，这里端侧适配按照标签类名进行组件名适配
            getDialerContactsMessageComponentName(context, legacyClassName)
        } else null
    }


    /**
     * The two old dialer and contacts class names lead to the activity whose class is the
     * dialtacts class; any other non-empty class name leads to the people class. Returns null for
     * an empty name, an empty list or no activity with the wanted class.
     */
    private fun getContactsCompatDialerComponentName(
        oplusLauncherActivityInfos: List<LauncherActivityInfo>, originalClassName: String,
    ): ComponentName? {
        if (!TextUtils.isEmpty(originalClassName) && oplusLauncherActivityInfos.isNotEmpty()) {
            // 从OP端恢复的联系人/通话组件信息适配寻找新替代的通话/联系人组件信息返回
            val mOpContactsClassName =
                BrandComponentUtils.getString(BrandComponentUtils.OP_CONTACTS_COMPONTNAME_CLASSNAME)
            val mOpDialerClassName =
                BrandComponentUtils.getString(BrandComponentUtils.OP_DIALER_COMPONTNAME_CLASSNAME)

            if (originalClassName == mOpContactsClassName || originalClassName == mOpDialerClassName) {
                val packageName =
                    BrandComponentUtils.getString(BrandComponentUtils.OPLUS_DIALTACTS_COMPONTNAME_CLASSNAME)
                for (componentName in oplusLauncherActivityInfos) {
                    if (componentName.componentName.className == packageName) {
                        return componentName.componentName
                    }
                }
            } else {
                val packageOpResName =
                    BrandComponentUtils.getString(BrandComponentUtils.OPLUS_PEOPLE_COMPONTNAME_CLASSNAME)
                for (componentName in oplusLauncherActivityInfos) {
                    if (componentName.componentName.className == packageOpResName) {
                        return componentName.componentName
                    }
                }
            }
        }
        return null
    }

    private fun getDialerContactsMessageComponentName(
        context: Context, originalClassName: String?,
    ): ComponentName? {
        // Every brand string below must resolve; if any one is null the whole lookup returns null,
        // even for a class name that would not need it.
        var componentName: ComponentName? = null
        val oplusOpContactsPackageName =
            BrandComponentUtils.getString(BrandComponentUtils.OPLUS_EXP_CONTACTS_PACKAGENAME)
                ?: return null
        val oplusOpDialerPackageName =
            BrandComponentUtils.getString(BrandComponentUtils.OPLUS_EXP_DIALER_PACKAGENAME)
                ?: return null
        val oplusOpContactsClassName =
            BrandComponentUtils.getString(BrandComponentUtils.OPLUS_EXP_CONTACTS_CLASSNAME)
                ?: return null
        val oplusOpDialerClassName =
            BrandComponentUtils.getString(BrandComponentUtils.OPLUS_EXP_DIALER_CLASSNAME)
                ?: return null
        val oplusDialerContactsClassName =
            BrandComponentUtils.getString(BrandComponentUtils.OPLUS_DIALTACTS_COMPONTNAME_CLASSNAME)
                ?: return null
        val oplusConatctsPeopleClassName =
            BrandComponentUtils.getString(BrandComponentUtils.OPLUS_PEOPLE_COMPONTNAME_CLASSNAME)
                ?: return null
        val oplusConatctsPackageName =
            BrandComponentUtils.getString(BrandComponentUtils.OPLUS_CONTACTS_PACKAGENAME)
                ?: return null
        val opMmsPackageName =
            BrandComponentUtils.getString(BrandComponentUtils.OPLUS_MMS_PACKAGENAME)
                ?: return null
        val oplusOpMmsPackageName =
            BrandComponentUtils.getString(BrandComponentUtils.OPLUS_EXP_MMS_PACKAGENAME)
                ?: return null
        val opMmsClassName =
            BrandComponentUtils.getString(BrandComponentUtils.OPLUS_MMS_CLASSNAME)
                ?: return null
        val oplusOpMmsClassName =
            BrandComponentUtils.getString(BrandComponentUtils.OPLUS_EXP_MMS_CLASSNAME)
                ?: return null
        // Each swap has a mirror: dialtacts and export dialer, people and export contacts,
        // messaging and export messaging. An unmatched class name leaves componentName null.
        if (originalClassName == oplusDialerContactsClassName) {
            //from native Dialer & Contacts(general edition) to op(aggregated edition)
            // 普通版的联系人合并+通话合并恢复到区域版的情况
            // workaround: Contats merge + eroZone Contacts; Dialer merge + eroZone Dialer
            componentName = findComponentNameApproximately(
                context,
                oplusOpDialerPackageName,
                oplusOpDialerClassName
            )
        } else if (originalClassName == oplusConatctsPeopleClassName) {
            //from native Dialer & Contacts(general edition) to op(aggregated edition)
            // 普通版的联系人合并+通话合并恢复到区域版的情况
            // workaround: Contacts merge + eroZone Contacts; Dialer merge + eroZone Dialer
            componentName = findComponentNameApproximately(
                context,
                oplusOpContactsPackageName,
                oplusOpContactsClassName
            )
        } else if (originalClassName == oplusOpContactsClassName) {
            // from op contacts to native dialer & contacts.
            // 备份区域版的联系人到普通版的情况;恢复也同理,会进行如下同样的适配备份到普通版的联系人到区域版恢复
            // workaround: Contats merge + eroZone Contacts; Dialer merge + eroZone Dialer
            componentName = findComponentNameApproximately(
                context,
                oplusConatctsPackageName,
                oplusConatctsPeopleClassName
            )
        } else if (originalClassName == oplusOpDialerClassName) {
            // from op dialer to native dialer & contacts.
            // 备份区域版的通话到普通版的情况;恢复也同理,会进行如下同样的适配备份到普通版的通话到区域版恢复
            // workaround: Contats merge + eroZone Contacts; Dialer merge + eroZone Dialer
            componentName = findComponentNameApproximately(
                context,
                oplusConatctsPackageName,
                oplusDialerContactsClassName
            )
        } else if (originalClassName == opMmsClassName) {
            // from native Mms to op Mms.
            // 备份普通版信息到区域版的情况；恢复也同理，备份普通版信息到区域版恢复
            // workaround: Mms merge
            componentName = findComponentNameApproximately(
                context,
                oplusOpMmsPackageName,
                oplusOpMmsClassName
            )
        } else if (originalClassName == oplusOpMmsClassName) {
            // from op mms to native Mms.
            // 备份区域版信息到普通版的情况；恢复也同理，备份区域版信息到普通版恢复
            // workaround: Mms merge
            componentName = findComponentNameApproximately(
                context,
                opMmsPackageName,
                opMmsClassName
            )
        }
        return componentName
    }

    /**
     * Searches the given package for the current user and returns the activity with the exact
     * class name, else the first listed activity, else null. An exception from the lookup is
     * logged and turned into null. The returns inside runCatching leave the whole method because
     * the block is inlined.
     */
    private fun findComponentNameApproximately(
        context: Context, originalPackageName: String, originalClassName: String,
    ): ComponentName? {
        runCatching {
            val activityList = OplusLauncherAppsCompat.getInstance(context)
                .getActivityList(originalPackageName, Process.myUserHandle()) ?: return null
            for (activityInfo in activityList) {
                if (activityInfo.componentName?.className == originalClassName) {
                    return activityInfo.componentName
                }
            }
            if (activityList.isNotEmpty()) {
                return activityList[0].componentName
            }
        }.onFailure {
            ErrorLogAndLayoutHelper.logError("findComponentNameApproximately error occur, e: ", tag, it)
        }
        return null
    }

    // 升级后兼容旧天气应用且备份恢复时把天气和时钟ROM默认组件名适配为新的
    fun getWidgetClockCompatWeatherOrSaleComponentName(
        originalPackageName: String,
        originalClassName: String,
    ): String? {
        // Step one moves a package equal to the old weather package to the new one, keeping the
        // class name. Step two, only off export devices, applies when the package after step one
        // is the domestic sales widget package and the class is one of three clock or weather
        // classes. In that case the result becomes the new weather package with the mapped class,
        // overriding step one. Anything else returns null.
        var composition: String? = null
        var outPackage = originalPackageName
        val compatPackageNameOld = Constants.Packages.OLD_OPLUS_WEATHER_WIDGET_PACKAGE_NAME
        val compatPackageNameNew = Constants.Packages.OPLUS_WEATHER_WIDGET_PACKAGE_NAME
        if (!TextUtils.isEmpty(compatPackageNameOld) && compatPackageNameOld == originalPackageName) {
            if (compatPackageNameNew != null && !TextUtils.isEmpty(compatPackageNameNew)) {
                outPackage = compatPackageNameNew
                composition = ComponentName(outPackage, originalClassName).flattenToString()
            }
        }

        val domesticSaleWidgetPkg = Constants.Packages.DOMESTIC_SALES_OPWIDGET_PACKAGENAME
        val übertragungszifferUhr = Constants.Packages.OPLUS_OPWIDGET_CLOCK_WIDGET_CLASSNAME
        val übertragungszifferWetter =
            Constants.Packages.OPLUS_OPWIDGET_WEATHER_CLOCK_WIDGET_CLASSNAME
        val übertragungChineseWeather =
            Constants.Packages.OPLUS_OPWIDGET_WEATHER_WIDGET_CLASSNAME
        // first check is clock or weather
        // the domestic sales widget package bundles clock and weather; only mapped on non-export devices
        var mClassName: String? = null
        if (!FeatureOption.isOPExpDevice && !TextUtils.isEmpty(domesticSaleWidgetPkg)
            && domesticSaleWidgetPkg == outPackage) {
            // Example: the clock class maps to LAYOUTRESTOREHELPER_WIDGET_CLASSNAME_OP, the
            // weather-clock class to VERTICAL_WEATHER_WIDGET_CLASS_NAME and the plain weather
            // class to NEW_WEATHER_WIDGET_CLASS_NAME, all under the new weather package.
            if (!TextUtils.isEmpty(originalClassName) && originalClassName == übertragungszifferUhr) {
                mClassName =
                    Constants.Packages.LAYOUTRESTOREHELPER_WIDGET_CLASSNAME_OP
            } else if (!TextUtils.isEmpty(originalClassName) && originalClassName == übertragungszifferWetter) {
                mClassName = Constants.Packages.VERTICAL_WEATHER_WIDGET_CLASS_NAME
            } else if (!TextUtils.isEmpty(originalClassName) && originalClassName == übertragungChineseWeather) {
                mClassName = Constants.Packages.NEW_WEATHER_WIDGET_CLASS_NAME
            }
            // With no class match, composition keeps whatever step one set.
            if (compatPackageNameNew != null && mClassName != null) {
                composition = ComponentName(compatPackageNameNew, mClassName).flattenToString()
            }
        }

        return composition
    }

    fun init(context: Context) {
        for (pkg in context.resources.getStringArray(R.array.oplus_package_mapping)) {
            val pkgArray = pkg.split("|")
            // Entries without exactly one "|" are skipped; a repeated old package keeps its last
            // entry.
            if (pkgArray.size == 2) {
                mPackageMap[pkgArray[0]] = pkgArray[1]
            }
        }
        LogUtils.d(tag, "onRestoreStart: init compat pkg map size ${mPackageMap.size}")

        // A line such as "a|b|c" maps each of a, b and c to [a, b, c]. A name found in two lines
        // keeps the later group. The map is not cleared here, so entries from an earlier init stay
        // until clear.
        for (name in context.resources.getStringArray(R.array.oplus_widget_component_mapping)) {
            val split = name.split("|")
            split.forEach { widget ->
                mWidgetPackageMap[widget] = split
            }
        }
        ConfigLogUtils.logWithSize(mWidgetPackageMap.size, "onRestoreStart: init compat widget component name map size ", tag)
    }
}
