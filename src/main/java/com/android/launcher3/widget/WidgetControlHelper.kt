/*
 * Holds a remotely delivered configuration for request-pin widget control: a toast on/off flag
 * plus two allowlists, one of component strings and one of package names. The lazily built
 * singleton reads the current config from WidgetControlConfigManager when it is constructed. It
 * then registers a listener so that each config change reruns updateRusConfig, which overwrites
 * the flag, rebuilds both lists and logs the result. Callers query getToastEnable and
 * isInWhiteList, and onDestroy unregisters the listener.
 */
package com.android.launcher3.widget

import android.content.ComponentName
import com.android.common.debug.DebugLog
import com.android.rusconfig.RusBaseConfigManager.RusConfigChangedListener
import com.android.rusconfig.RusBaseXmlType1ConfigManager
import com.oplus.basecommon.log.LogUtils
import java.util.Objects
import java.util.function.Predicate
import java.util.stream.Collectors

/**
 * Controlling helper class for widget features.
 *
 * Including:
 * 1. request pin widget application control
 */
class WidgetControlHelper {
    /**
     * Starts as enabled, so the toast stays on until a config entry supplies another value; any
     * stored int other than 1 reads as disabled in getToastEnable.
     */
    private var mToastEnable = WIDGET_TOAST_CONFIG_ENABLE
    private var mComponentInfoList: MutableList<String> = ArrayList()
    private var mPackageList: MutableList<String> = ArrayList()
    private var mRusConfigChangedListener: RusConfigChangedListener? = null

    /**
     * Joins each list with commas, skipping nulls, and writes one line to the log file, for
     * example "components: com.a/.W packages: com.b ToastEnable: true".
     */
    private fun printRusConfigInfo() {
        val componentInfos: String = mComponentInfoList
            .stream().filter(Predicate<String?> { value: String? -> Objects.nonNull(value) })
            .collect(Collectors.joining(","))

        val packageInfos: String = mPackageList
            .stream().filter(Predicate<String?> { value: String? -> Objects.nonNull(value) })
            .collect(Collectors.joining(","))

        val logInfo =
            "components: $componentInfos packages: $packageInfos ToastEnable: ${getToastEnable()}"
        LogUtils.toFile(TAG, logInfo)
    }

    /**
     * set configured toast enable value
     */
    @Synchronized
    private fun setToastEnable(value: Int) {
        mToastEnable = value
    }

    /**
     * The first read happens before the listener is registered, so the fields already reflect the
     * config at construction even if no change event ever fires.
     */
    init {
        updateRusConfig()
        mRusConfigChangedListener = object : RusConfigChangedListener {
            override fun onRusConfigChanged() {
                updateRusConfig()
            }
        }
        WidgetControlConfigManager.getInstance()
            .registerRusConfigChangedListener((mRusConfigChangedListener)!!)
    }

    private fun updateRusConfig() {
        // The `as` cast throws ClassCastException out of this method, and out of the constructor
        // on the first call, if the manager returns a config of another type.
        for (configList in (WidgetControlConfigManager.getInstance()
            .getChangedRusConfig() as RusBaseXmlType1ConfigManager.RusXmlConfig).configLists) {
            // Only the first config list with this name is scanned, because the break at its end
            // leaves the loop; within it, a repeated enable entry means the last parsed value
            // wins.
            if (CONFIG_LIST_NAME_LAUNCHER_WIDGET_TOAST_CONFIG == configList.name) {
                for (changedConfig in configList.list) {
                    if (CONFIG_NAME_LAUNCHER_WIDGET_TOAST_ENABLE == changedConfig.name) {
                        try {
                            // A non-numeric value throws NumberFormatException, which is caught
                            // and logged, so the previous flag value stays in place.
                            setToastEnable(changedConfig.value.toInt())
                            LogUtils.d(TAG, "updateRusConfig asyncEnable:" + getToastEnable())
                        } catch (throwable: Throwable) {
                            DebugLog.logThrowable("updateRusConfig asyncEnable e:", TAG, throwable)
                        }
                    }
                }
                break
            }
        }

        // Every item array is visited with no break; if the same array name appears twice, the
        // later one clears and replaces what the earlier one added.
        for (itemArray in (WidgetControlConfigManager.getInstance()
            .getChangedRusConfig() as RusBaseXmlType1ConfigManager.RusXmlConfig).itemArrays) {
            val listName = itemArray.name

            if (listName == STRING_ARRAY_NAME_LAUNCHER_WIDGET_WHITELIST_COMPONENTINFO) {
                // Clearing and refilling happen under the list's own monitor; if the config has no
                // array with this name, the list keeps its previous contents.
                synchronized(mComponentInfoList) {
                    mComponentInfoList.clear()
                    for (item in itemArray.list) {
                        try {
                            // Only entries tagged ComponentInfo with a non-empty value are kept,
                            // so an entry tagged Package inside this array is ignored.
                            if (item.tag == STRING_TAG_LAUNCHER_WIDGET_WHITELIST_COMPONENTINFO && item.value.isNotEmpty()) {
                                mComponentInfoList.add(item.value)
                            }
                        } catch (throwable: Throwable) {
                            LogUtils.e(
                                TAG,
                                "updateRusConfig parse " +
                                        "STRING_ARRAY_NAME_LAUNCHER_WIDGET_WHITELIST_COMPONENTINFO e:" +
                                        throwable
                            )
                        }
                    }
                }
            }

            if (listName == STRING_ARRAY_NAME_LAUNCHER_WIDGET_WHITELIST_PACKAGE) {
                synchronized(mPackageList) {
                    mPackageList.clear()
                    for (item in itemArray.list) {
                        try {
                            // Package entries are filtered the same way, by the Package tag and a
                            // non-empty value.
                            if (item.tag == STRING_TAG_LAUNCHER_WIDGET_WHITELIST_PACKAGE && item.value.isNotEmpty()) {
                                mPackageList.add(item.value.toString())
                            }
                        } catch (throwable: Throwable) {
                            LogUtils.e(
                                TAG,
                                "updateRusConfig parse " +
                                        "STRING_ARRAY_NAME_LAUNCHER_WIDGET_WHITELIST_PACKAGE e:" + throwable
                            )
                        }
                    }
                }
            }
        }

        // print for rus config updated
        printRusConfigInfo()
    }


    /**
     * Whether the toast is enabled by the rus config
     */
    fun getToastEnable(): Boolean {
        return mToastEnable == WIDGET_TOAST_CONFIG_ENABLE
    }


    /**
     * Check whether a component is in white list or not.
     */
    fun isInWhiteList(componentName: ComponentName): Boolean {
        // Both flattened forms are checked, so an entry may be written in either form: for
        // ComponentName("com.a", "com.a.W") they are "com.a/com.a.W" and "com.a/.W". A package
        // entry "com.a" matches every component in that package.
        return (mComponentInfoList.contains(
            componentName.flattenToString()
        ) || mComponentInfoList.contains(
            componentName.flattenToShortString()
        ) || mPackageList.contains(
            componentName.packageName
        ))
    }

    /**
     * Once this runs, later config changes no longer reach this instance, but getInstance still
     * returns the same object with its last config. Nulling the field makes a second call do
     * nothing.
     */
    fun onDestroy() {
        if (mRusConfigChangedListener != null) {
            WidgetControlConfigManager.getInstance()
                .unregisterRusConfigChangedListener((mRusConfigChangedListener)!!)
        }
        mRusConfigChangedListener = null
    }

    companion object {
        private const val TAG: String = "WidgetControlHelper"

        // config name list : launcher_request_pin_widget_toast_config
        private const val CONFIG_LIST_NAME_LAUNCHER_WIDGET_TOAST_CONFIG: String =
            "launcher_request_pin_widget_toast_config"

        // config name : launcher_request_pin_widget_toast_enable
        private const val CONFIG_NAME_LAUNCHER_WIDGET_TOAST_ENABLE: String =
            "launcher_request_pin_widget_toast_enable"

        // string array name : launcher_request_pin_widget_whitelist_package
        private const val STRING_ARRAY_NAME_LAUNCHER_WIDGET_WHITELIST_PACKAGE: String =
            "launcher_request_pin_widget_whitelist_package"

        // string array name : launcher_request_pin_widget_whitelist_componentInfo
        private const val STRING_ARRAY_NAME_LAUNCHER_WIDGET_WHITELIST_COMPONENTINFO: String =
            "launcher_request_pin_widget_whitelist_componentInfo"

        // string array tag : Package
        private const val STRING_TAG_LAUNCHER_WIDGET_WHITELIST_PACKAGE: String = "Package"

        // string array tag : ComponentInfo
        private const val STRING_TAG_LAUNCHER_WIDGET_WHITELIST_COMPONENTINFO: String =
            "ComponentInfo"

        const val WIDGET_TOAST_CONFIG_DISABLE: Int = 0
        const val WIDGET_TOAST_CONFIG_ENABLE: Int = 1

        /**
         * The default lazy mode is synchronized, so the constructor, and its initial config read
         * and listener registration, run once on the first getInstance.
         */
        private val sInstance: WidgetControlHelper by lazy { WidgetControlHelper() }

        @JvmStatic
        fun getInstance(): WidgetControlHelper {
            return sInstance
        }
    }
}
