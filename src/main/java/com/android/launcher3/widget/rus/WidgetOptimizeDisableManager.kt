/*
 * Holds, for three widget behaviours (alignment, density unresponsiveness and font-scale
 * unresponsiveness), lists of packages and exact components that opt out, plus two switches that
 * opt out all widgets from the density or font-scale behaviour. updateCustomConfigData rebuilds
 * this state from a parsed RUS XML config: it clears all six lists, refills them from named item
 * arrays through parseDisableList, then reads the two switches from the config list.
 * isAvailableWidget, shouldDensityUnresponsive and shouldFontScaleUnresponsive answer queries
 * against that state. Lists are CopyOnWriteArrayList and the switches are volatile, so a query on
 * another thread sees the latest writes without locking, and one lazily built instance is shared
 * through getInstance.
 */
package com.android.launcher3.widget.rus

import android.content.ComponentName
import android.content.Context
import com.android.common.debug.DebugLog2
import com.android.rusconfig.RusBaseXmlType2ConfigManager
import com.oplus.basecommon.log.LogUtils
import java.util.concurrent.CopyOnWriteArrayList

class WidgetOptimizeDisableManager : RusBaseXmlType2ConfigManager() {

    /**
     * Set only by updateCustomConfigData; when true, shouldDensityUnresponsive returns false for
     * every component before any list is checked.
     */
    @Volatile
    var mDisableAllWidgetDensityUnresponsive: Boolean = false

    @Volatile
    var mDisableAllWidgetFontScaleUnresponsive: Boolean = false

    /**
     * Each behaviour has a pair of lists: the component list matches a package and class exactly,
     * while the package list matches any component of that package.
     */
    private val mWidgetAlignDisableComponentNameList: MutableList<ComponentName> =
        CopyOnWriteArrayList()
    private val mWidgetAlignDisablePackageList: MutableList<String> = CopyOnWriteArrayList()
    private val mWidgetDensityUnresponsiveDisableComponentNameList: MutableList<ComponentName> =
        CopyOnWriteArrayList()
    private val mWidgetDensityUnresponsiveDisablePackageList: MutableList<String> =
        CopyOnWriteArrayList()
    private val mWidgetFontScaleUnresponsiveDisableComponentNameList: MutableList<ComponentName> =
        CopyOnWriteArrayList()
    private val mWidgetFontScaleUnresponsiveDisablePackageList: MutableList<String> =
        CopyOnWriteArrayList()


    override fun getLocalFileConfigName(): String = LOCAL_FILE_NAME

    override fun getRusRomConfigName(): String = RUS_ROM_NAME

    override fun supportRus() = true

    /**
     * Resets only the six lists; the two volatile switches keep their values until a config entry
     * overwrites them.
     */
    private fun allListClear() {
        mWidgetAlignDisableComponentNameList.clear()
        mWidgetAlignDisablePackageList.clear()
        mWidgetDensityUnresponsiveDisableComponentNameList.clear()
        mWidgetDensityUnresponsiveDisablePackageList.clear()
        mWidgetFontScaleUnresponsiveDisableComponentNameList.clear()
        mWidgetFontScaleUnresponsiveDisablePackageList.clear()
    }

    /**
     * For each item tagged ComponentInfo, non-empty name1 and name2 become a ComponentName in
     * cnList, while a non-empty name1 with an empty name2 goes to pList as a package; items with
     * an empty name1 or another tag are skipped. Entries are appended without removing duplicates.
     */
    private fun parseDisableList(
        itemArray: RusBaseXmlType2ConfigManager.ItemArray,
        cnList: MutableList<ComponentName>,
        pList: MutableList<String>
    ) {
        for (item in itemArray.list) {
            // Each item is wrapped separately, so one failing item is logged and the rest of the
            // array is still parsed.
            kotlin.runCatching {
                item.run {
                    if (tag == STRING_TAG_COMPONENT_INFO && name1.isNotEmpty() && name2.isNotEmpty()) {
                        cnList.add(ComponentName(name1, name2))
                    }
                    if (tag == STRING_TAG_COMPONENT_INFO && name1.isNotEmpty() && name2.isEmpty()) {
                        pList.add(name1)
                    }
                }
            }.getOrElse { e -> DebugLog2.logException("updateCustomConfigData parse List e:", TAG, e) }
        }
    }

    fun isAvailableWidget(componentName: ComponentName?): Boolean {
        // && binds tighter than ||, so this reads as (both align lists empty) || componentName ==
        // null, and either case counts as available.
        if (
            mWidgetAlignDisablePackageList.isEmpty()
            && mWidgetAlignDisableComponentNameList.isEmpty()
            || componentName == null
        ) {
            return true
        }

        // A package match rejects every component of that package; for example, with "com.example"
        // listed, ComponentName("com.example", "com.example.ClockWidget") returns false before the
        // component list is read.
        for (packageName in mWidgetAlignDisablePackageList) {
            if (packageName == componentName.packageName) {
                return false
            }
        }

        for (cName in mWidgetAlignDisableComponentNameList) {
            if (cName == componentName) {
                return false
            }
        }
        return true
    }

    /**
     * Returns false when the global density switch is on or when the component's package or exact
     * component is listed, and true otherwise, including when both density lists are empty.
     */
    fun shouldDensityUnresponsive(componentName: ComponentName): Boolean {
        // result never changes, so every path that reaches a return of result yields true.
        val result = true
        if (mDisableAllWidgetDensityUnresponsive) {
            LogUtils.d(TAG, "shouldDensityUnresponsive mDisableAllWidgetDensityUnresponsive true or componentName null :$componentName")
            return false
        }

        if (mWidgetDensityUnresponsiveDisablePackageList.isEmpty()
            && mWidgetDensityUnresponsiveDisableComponentNameList.isEmpty()
        ) {
            return result
        }
        for (packageName in mWidgetDensityUnresponsiveDisablePackageList) {
            if (packageName == componentName.packageName) {
                LogUtils.d(TAG, "shouldAlign mWidgetDensityUnresponsiveDisablePackageList contains, Package:$packageName")
                return false
            }
        }
        for (cName in mWidgetDensityUnresponsiveDisableComponentNameList) {
            if (cName == componentName) {
                LogUtils.d(TAG, "shouldAlign mWidgetDensityUnresponsiveDisableComponentNameList contains, ComponentName:$componentName")
                return false
            }
        }
        return result
    }


    /**
     * The global check here reads mDisableAllWidgetFontScaleUnresponsive. Otherwise it works like
     * shouldDensityUnresponsive, but over the font-scale lists.
     */
    fun shouldFontScaleUnresponsive(componentName: ComponentName): Boolean {
        val result = true
        if (mDisableAllWidgetFontScaleUnresponsive) {
            LogUtils.d(TAG, "shouldFontScaleUnresponsive mDisableAllWidgetFontScaleUnresponsive true, componentName:$componentName")
            return false
        }

        // Both font-scale lists empty means nothing is opted out, so the lookups are skipped.
        if (mWidgetFontScaleUnresponsiveDisablePackageList.isEmpty() && mWidgetFontScaleUnresponsiveDisableComponentNameList.isEmpty()) {
            return result
        }
        for (packageName in mWidgetFontScaleUnresponsiveDisablePackageList) {
            if (packageName == componentName.packageName) {
                LogUtils.d(TAG, "shouldAlign mWidgetFontScaleUnresponsiveDisablePackageList contains, Package:$packageName")
                return false
            }
        }
        for (cName in mWidgetFontScaleUnresponsiveDisableComponentNameList) {
            if (cName == componentName) {
                LogUtils.d(TAG, "shouldAlign mWidgetFontScaleUnresponsiveDisableComponentNameList contains, ComponentName:$componentName")
                return false
            }
        }
        return result
    }

    /**
     * Clears first so entries dropped from a new config do not survive the reload. Item arrays
     * whose names match none of the three constants are ignored, and an array name that occurs
     * twice appends to the same lists.
     */
    override fun updateCustomConfigData(
        context: Context,
        currentVersion: Int?,
        parsedRusConfig: RusBaseXmlType2ConfigManager.RusXml2Config
    ) {
        allListClear()
        LogUtils.d(
            TAG,
            "updateCustomConfigData itemArrays:" + parsedRusConfig.itemArrays + " "
        )
        for (itemArray in parsedRusConfig.itemArrays) {
            when (itemArray.name) {
                STRING_ARRAY_NAME_WIDGET_ALIGN_DISABLE_COMPONENT -> {
                    parseDisableList(
                        itemArray,
                        mWidgetAlignDisableComponentNameList,
                        mWidgetAlignDisablePackageList
                    )
                }

                STRING_ARRAY_NAME_WIDGET_DENSITY_UNRESPONSIVE_DISABLE_COMPONENT -> {
                    parseDisableList(
                        itemArray,
                        mWidgetDensityUnresponsiveDisableComponentNameList,
                        mWidgetDensityUnresponsiveDisablePackageList
                    )
                }

                STRING_ARRAY_NAME_WIDGET_FONT_SCALE_UNRESPONSIVE_DISABLE_COMPONENT -> {
                    parseDisableList(
                        itemArray,
                        mWidgetFontScaleUnresponsiveDisableComponentNameList,
                        mWidgetFontScaleUnresponsiveDisablePackageList
                    )
                }
            }
        }

        // Local aliases used only to build the log line below.
        val s1 = mWidgetAlignDisableComponentNameList
        val s2 = mWidgetAlignDisablePackageList
        val s3 = mWidgetDensityUnresponsiveDisableComponentNameList
        val s4 = mWidgetDensityUnresponsiveDisablePackageList
        val s5 = mWidgetFontScaleUnresponsiveDisableComponentNameList
        val s6 = mWidgetFontScaleUnresponsiveDisablePackageList
        LogUtils.toFile(
            TAG,
            "updateCustomConfigData mWidgetAlignDisableComponentNameList:$s1" +
                " mWidgetAlignDisablePackageList:$s2" +
                " mWidgetDensityUnresponsiveDisableComponentNameList:$s3" +
                " mWidgetDensityUnresponsiveDisablePackageList:$s4" +
                " mWidgetFontScaleUnresponsiveDisableComponentNameList:$s5" +
                " mWidgetFontScaleUnresponsiveDisablePackageList:$s6" +
                " "
        )

        // A value of "1" sets the switch to true and any other integer sets it to false; a
        // non-integer value throws inside runCatching before the assignment, so it is logged and
        // the switch keeps its previous value. If a tag appears more than once, the last parsable
        // entry wins, and a tag missing from the config leaves the switch unchanged.
        for (config in parsedRusConfig.configList) {

            if (config.tag == CONFIG_NAME_DISABLE_ALL_WIDGET_DENSITY_UNRESPONSIVE) {
                kotlin.runCatching {
                    mDisableAllWidgetDensityUnresponsive = config.value.toInt() == 1
                }.getOrElse { e -> DebugLog2.logException("updateCustomConfigData parse disable_all_widget_density_unresponsive e:", TAG, e) }
            }
            if (config.tag == CONFIG_NAME_DISABLE_ALL_WIDGET_FONT_SCALE_UNRESPONSIVE) {
                kotlin.runCatching {
                    mDisableAllWidgetFontScaleUnresponsive = config.value.toInt() == 1
                }.getOrElse { e -> DebugLog2.logException("updateCustomConfigData parse disable_all_widget_font_scale_unresponsive e:", TAG, e) }
            }
        }

        LogUtils.toFile(TAG,
            "updateCustomConfigData mDisableAllWidgetDensityUnresponsive:$mDisableAllWidgetDensityUnresponsive" +
                " mDisableAllWidgetFontScaleUnresponsive:$mDisableAllWidgetFontScaleUnresponsive")
    }
    /**
     * Builds a header with both align list sizes, then one line per listed package followed by one
     * line per listed component, and passes the text to LogUtils.dRealtime under the align-disable
     * dump key.
     */
    fun dumpWidgetAlignDisablePackageListToFile() {
        val stringBuilder = StringBuilder().append("mWidgetAlignDisablePackageList.size:")
            .append(mWidgetAlignDisablePackageList.size)
            .append(", mWidgetAlignDisableComponentNameList.size:")
            .append(mWidgetAlignDisableComponentNameList.size)
        for (it in mWidgetAlignDisablePackageList) {
            stringBuilder.append("\n").append(".package:${it}")
        }
        for (it in mWidgetAlignDisableComponentNameList) {
            stringBuilder.append("\n").append(".component:${it}")
        }
        LogUtils.dRealtime(
            TAG,
            REALTIME_DUMP_WIDGET_ALIGN_DISABLE_PACKAGE_LIST,
            stringBuilder.toString()
        )
    }



    companion object {
        private const val TAG = "WidgetOptimizeDisableManager"
        /**
         * The local file and the RUS ROM config share the same name.
         */
        private const val LOCAL_FILE_NAME = "app_widget_optimize_disable_rus_list"

        private const val RUS_ROM_NAME = "app_widget_optimize_disable_rus_list"

        /**
         * Item array names matched in updateCustomConfigData to choose which pair of lists an
         * array fills.
         */
        private const val STRING_ARRAY_NAME_WIDGET_ALIGN_DISABLE_COMPONENT =
            "widget_align_disable_component"
        private const val STRING_ARRAY_NAME_WIDGET_DENSITY_UNRESPONSIVE_DISABLE_COMPONENT =
            "widget_density_unresponsive_disable_component"
        private const val STRING_ARRAY_NAME_WIDGET_FONT_SCALE_UNRESPONSIVE_DISABLE_COMPONENT =
            "widget_font_scale_unresponsive_disable_component"
        /**
         * Only items with this tag are read by parseDisableList.
         */
        private const val STRING_TAG_COMPONENT_INFO = "ComponentInfo"
        /**
         * Config tags for the two global switches, read from parsedRusConfig.configList.
         */
        private const val CONFIG_NAME_DISABLE_ALL_WIDGET_DENSITY_UNRESPONSIVE =
            "disable_all_widget_density_unresponsive"
        private const val CONFIG_NAME_DISABLE_ALL_WIDGET_FONT_SCALE_UNRESPONSIVE =
            "disable_all_widget_font_scale_unresponsive"

        private const val REALTIME_DUMP_WIDGET_ALIGN_DISABLE_PACKAGE_LIST =
            "widget/widget_align_disable_package_list"

        /**
         * Kotlin's lazy defaults to synchronized initialization, so only one instance is built, on
         * the first getInstance call, even when threads race.
         */
        private val sInstance: WidgetOptimizeDisableManager by lazy {
            WidgetOptimizeDisableManager()
        }

        @JvmStatic
        fun getInstance(): WidgetOptimizeDisableManager = sInstance
    }
}
