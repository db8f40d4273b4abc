/*
 * Keeps a config-driven list of widgets that may slide, filled from a parsed RUS XML config and
 * queried by component. Each config update clears both lists, then walks the item arrays and hands
 * only the arrays named widget_can_slide_component to the parser. The parser sorts each entry into
 * a full component name or a whole-package entry. isCanSlideWidget checks packages first, then
 * exact components. The lists are copy-on-write, so lookups iterate a snapshot while an update
 * rewrites them, though a reader may see a half-filled set mid-update.
 */
package com.android.launcher3.stack.rus

import android.content.ComponentName
import android.content.Context
import com.android.common.debug.DebugLog2
import com.android.rusconfig.RusBaseXmlType2ConfigManager
import com.oplus.basecommon.log.LogUtils
import logging.DebugLogHelper
import java.util.concurrent.CopyOnWriteArrayList

class WidgetCanSlideListManager : RusBaseXmlType2ConfigManager() {
    /**
     * Exact ComponentName matches, filled only from entries that have both a package and a class.
     */
    private val mWidgetCanSlideComponentNameList: MutableList<ComponentName> = CopyOnWriteArrayList()
    private val mWidgetCanSlidePackageList: MutableList<String> = CopyOnWriteArrayList()

    private fun allListClear() {
        mWidgetCanSlideComponentNameList.clear()
        mWidgetCanSlidePackageList.clear()
    }

    override fun getLocalFileConfigName(): String {
        return "app_widget_can_slide_rus_list"
    }

    override fun getRusRomConfigName(): String {
        return "app_widget_can_slide_rus_list"
    }

    /**
     * Returns false on null or when both lists are empty. A package entry matches before any
     * component compare: package "a.b" matches ComponentName("a.b", "a.b.W") even with no
     * component entry.
     */
    fun isCanSlideWidget(componentName: ComponentName?): Boolean {
        if ((mWidgetCanSlidePackageList.isEmpty() && mWidgetCanSlideComponentNameList.isEmpty()) || componentName == null) {
            return false
        }
        for (packageName in mWidgetCanSlidePackageList) {
            if (packageName == componentName.packageName) {
                DebugLogHelper.logDebug("isCanSlideWidget WidgetCanSlidePackageList contains, Package:", packageName, TAG)
                return true
            }
        }
        for (name in mWidgetCanSlideComponentNameList) {
            if (name == componentName) {
                LogUtils.d(
                    TAG,
                    "isCanSlideWidget WidgetCanSlidePackageList contains, ComponentName:$componentName"
                )
                return true
            }
        }
        return false
    }

    override fun supportRus(): Boolean {
        return true
    }

    override fun updateCustomConfigData(
        context: Context, currentVersion: Int?,
        parsedRusConfig: RusXml2Config
    ) {
        // Clearing first means entries dropped from a new config stop applying. Duplicates within
        // one config are kept and only cost extra loop passes.
        allListClear()
        // Without a parsed config the lists stay empty.
        val arrayIterator: Iterator<ItemArray> = parsedRusConfig?.itemArrays?.iterator() ?: return
        while (arrayIterator.hasNext()) {
            val itemArray = arrayIterator.next()
            // Other arrays are ignored; if several arrays share this name, all of them are
            // appended.
            if (itemArray.name == STRING_ARRAY_NAME_WIDGET_CAN_SLIDE_COMPONENT
            ) {
                parseDisableList(
                    itemArray,
                    mWidgetCanSlideComponentNameList,
                    mWidgetCanSlidePackageList
                )
            }
        }
    }

    private fun parseDisableList(
        itemArray: ItemArray,
        cnList: MutableList<ComponentName>,
        pList: MutableList<String>
    ) {
        for (item in itemArray.list) {
            // Catching per item means one bad entry is logged and skipped while the rest still
            // load.
            runCatching {
                if (item.tag == STRING_TAG_COMPONENT_INFO) {
                    // Entries with an empty name1 fail both checks and are dropped.
                    if (item.name1.isNotEmpty() && item.name2.isNotEmpty()) {
                        cnList.add(ComponentName(item.name1, item.name2))
                    }
                    // An entry without a class name applies to the whole package
                    if (item.name1.isNotEmpty() && item.name2.isEmpty()) {
                        pList.add(item.name1)
                    }
                }
            }.exceptionOrNull()?.let { e ->
                DebugLog2.logError("updateCustomConfigData parse List e:", TAG, e)
            }
        }
    }

    companion object {
        /**
         * lazy creates the one shared instance on first access of instance.
         */
        private val sInstance: WidgetCanSlideListManager by lazy {
            WidgetCanSlideListManager()
        }

        @JvmStatic
        val instance: WidgetCanSlideListManager
            get() = sInstance

        private const val TAG = "WidgetCanSlideListManager"
        private const val LOCAL_FILE_NAME = "app_widget_can_slide_rus_list"
        private const val RUS_ROM_NAME = "app_widget_can_slide_rus_list"
        private const val STRING_TAG_COMPONENT_INFO = "ComponentInfo"
        private const val STRING_ARRAY_NAME_WIDGET_CAN_SLIDE_COMPONENT =
            "widget_can_slide_component"
    }
}
