/*
 * Builds the launcher backup as XML text in memory. One XmlSerializer, owned by the instance,
 * writes into one StringWriter. A caller opens a document with either startHeaderLayoutInfoTag (a
 * LAYOUT root with version attributes) or startDeviceLayoutParameterTag (device settings read from
 * preferences and manager singletons). It fills the document with drawer, mode and grouped record
 * elements, closes it with the matching end method, and then reads the text through
 * getXmlInputString. Record groups are opened and closed by a shared type number: 0 for screens
 * and 1 to 8 for item kinds, and the same number picks the element shape in addOneItemRecord.
 * Failures in serializer calls are caught, logged and returned as false, so a caller can stop at
 * the first failed step.
 */
package com.android.launcher.backup.backrestore.backup

import android.content.Context
import android.provider.Settings
import android.text.TextUtils
import android.util.Xml
import com.android.common.config.FeatureOption
import com.android.common.util.AppFeatureUtils
import com.android.common.util.LauncherSharedPrefs
import com.android.launcher.backup.mode.BackupRestoreContract
import com.android.launcher.backup.util.BackupRestoreUtils
import com.android.launcher.backup.util.ShortcutUtils
import com.android.launcher.bottomsearch.BottomSearchCompat
import com.android.launcher.bottomsearch.BottomSearchUtils
import com.android.launcher.filter.DeepProtectedAppsManager
import com.android.launcher.mode.LauncherMode
import com.android.launcher.mode.LauncherModeManager
import com.android.launcher.powersave.SuperPowerSaveAppsManager
import com.android.launcher.powersave.SuperPowerSaveModelWriter
import com.android.launcher.powersave.utils.SuperPowerSaveUtils
import com.android.launcher.rotation.ScreenRotationHelper
import com.android.launcher.settings.LauncherIconFallenFragment
import com.android.launcher.settings.LauncherSettingsUtils
import com.android.launcher.settings.SlideDownTypeHelper
import com.android.launcher.togglebar.WordlessDesktopHelper
import com.android.launcher3.LauncherAppState
import com.android.launcher3.aer.OplusSharedPreferenceHelper
import com.android.launcher3.allapps.branch.BranchManager
import com.android.launcher3.allapps.branch.BranchSearchHelper
import com.android.launcher3.anim.AppLaunchAnimSpeedHandler
import com.android.launcher3.pullup.PullUpOperatorManager
import com.android.launcher3.search.IndicatorEntry
import com.android.launcher3.taskbar.TaskbarSettingsConfig
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.applock.OplusLockBackupRestoreManager
import com.oplus.quickstep.locksetting.ui.RecentStyleLayoutPreference
import com.oplus.quickstep.memory.MemoryInfoManager
import com.oplus.quickstep.phonemanagerentrance.PhoneManagerEntranceManger
import java.io.StringWriter
import org.xmlpull.v1.XmlSerializer

/**
 * Open, so that subclasses can override the header, item and device steps. The serializer and
 * writer are protected so that subclasses and the companion helper write into the same stream. The
 * serializer keeps its nesting state across calls, so the methods of one instance must be called
 * in matching open and close order.
 */
open class LayoutXMLComposer {
    companion object {
        private const val TAG = "BR-Launcher_LayoutXMLComposer"

        /**
         * Attribute names for the LAYOUT root element. XML_MIN_DOWNGRADE_VERSION is written as the
         * minDowngradeVersion value, next to the fixed dbVersion literal and the isExpVersion
         * flag.
         */
        const val LAYOUT_DB_VERSION: String = "dbVersion"
        const val XML_MIN_DOWNGRADE_VERSION: Int = 28
        const val LAYOUT_MIN_DOWNGRADE_VERSION: String = "minDowngradeVersion"
        const val LAYOUT_IS_EXP: String = "isExpVersion"

        /**
         * Indents are written as text nodes. Two spaces go before each group open and close tag,
         * and four spaces before each record, so the nesting shows in the resulting text.
         */
        private const val SUPER_TAG_INDENT = "  "
        private const val SUB_TAG_INDENT = "    "

        /**
         * The platform line separator, read from the system property. It is written as a text node
         * before most elements so that each starts on its own line.
         */
        @JvmField
        val LINE_SEPARATOR: String = System.getProperty("line.separator")

        /**
         * Writes one empty APP_CATEGORY_MAP child element, with packageName and category
         * attributes, through the given composer's serializer. It must run while
         * DRAWER_MODE_SETTING is still open. Its own catch means a failing pair is logged and
         * skipped, and the caller's loop moves on to the next pair. Null values become empty
         * attributes through setAttribute.
         */
        @JvmStatic
        protected fun writeAppCategoryMap(
            layoutXMLComposer: LayoutXMLComposer,
            packageName: String?,
            category: String?,
        ) {
            try {
                layoutXMLComposer.mSerializer.startTag("", "APP_CATEGORY_MAP")
                layoutXMLComposer.setAttribute("packageName", packageName)
                layoutXMLComposer.setAttribute("category", category)
                layoutXMLComposer.mSerializer.endTag("", "APP_CATEGORY_MAP")
            } catch (e: Exception) {
                LogUtils.e(TAG, "compose appCategoryMap error, e: $e")
            }
        }

        /**
         * These overloads turn numbers and flags into attribute text. Kotlin picks one by the
         * field's static type; for example 42 becomes "42" and true becomes "true".
         */
        private fun toString(value: Int): String {
            return Integer.toString(value)
        }

        private fun toString(value: Long): String {
            return java.lang.Long.toString(value)
        }

        private fun toString(value: Boolean): String {
            return value.toString()
        }
    }

    /**
     * Collects all serialized text. It receives output only after a start method has passed it to
     * setOutput.
     */
    protected val mStringWriter = StringWriter()
    /**
     * There is one serializer per instance, and its open-tag stack is shared by every method, so
     * each endTag must name the innermost tag that is still open.
     */
    protected val mSerializer: XmlSerializer = Xml.newSerializer()

    /**
     * Writes the separator and the indent as two separate text nodes. A null indent writes an
     * empty text node, which adds no whitespace.
     */
    private fun addNewlineAndIndent(indent: String?) {
        mSerializer.text(LINE_SEPARATOR)
        mSerializer.text(indent ?: "")
    }

    /**
     * Writes both the old and the new position of an item on the element that is currently open.
     * The old values come from the fields with numeric suffixes (container, screenId, screen,
     * cellX, cellY). The new ones come from the current fields and get a new_ prefix, plus
     * new_rank. vCellX and vCellY are added only when they are zero or more, so -1 leaves them
     * out. Exceptions are logged and swallowed here, so the caller goes on writing its other
     * attributes even if this set stopped part way.
     */
    private fun setLocationAttribute(itemInfo: BackupRestoreContract.BackupItemInfo) {
        try {
            setAttribute("container", toString(itemInfo.oldContainer14))
            setAttribute("screenId", toString(itemInfo.oldScreenId6))
            setAttribute("screen", toString(itemInfo.oldScreenId14))
            setAttribute("cellX", toString(itemInfo.oldCellX14))
            setAttribute("cellY", toString(itemInfo.oldCellY14))
            setAttribute("new_container", toString(itemInfo.container))
            setAttribute("new_screen", toString(itemInfo.screenId))
            setAttribute("new_cellX", toString(itemInfo.cellX))
            setAttribute("new_cellY", toString(itemInfo.cellY))
            setAttribute("new_rank", toString(itemInfo.rank))
            if (itemInfo.vCellX >= 0) {
                setAttribute("vCellX", toString(itemInfo.vCellX))
            }
            if (itemInfo.vCellY >= 0) {
                setAttribute("vCellY", toString(itemInfo.vCellY))
            }
        } catch (e: Exception) {
            LogUtils.e(
                LayoutXMLGenerator.TAG,
                "generateOneItemInfo -- itemType: " + itemInfo.itemType + ", itemInfo is " + itemInfo + ", e: " + e,
            )
        }
    }

    /**
     * Returns everything written to the writer so far. endDocument flushes the serializer, so read
     * this only after endHeaderLayoutInfoTag or endDeviceLayoutParameterTag has returned true.
     */
    fun getXmlInputString(): String {
        return mStringWriter.toString()
    }

    /**
     * Writes one indented, empty screen element inside an open SCREENS group, which is type 0. The
     * old _id, screenId and screenNum sit next to new_id and screenRank, so each old screen is
     * paired with its new identity. Returns false on null input or on a serializer failure, and
     * true only after the end tag is written.
     */
    fun addOneScreenRecord(screenInfo: BackupRestoreContract.ScreenInfo?): Boolean {
        if (screenInfo == null) {
            LogUtils.d("Backup", LayoutXMLGenerator.TAG, "generateOneScreenRecord failed: screenInfo = null")
            return false
        }

        var result = false
        try {
            addNewlineAndIndent(SUB_TAG_INDENT)
            mSerializer.startTag("", "screen")
            setAttribute("_id", toString(screenInfo.mOldId))
            setAttribute("screenId", toString(screenInfo.mOldScreenId))
            setAttribute("screenNum", toString(screenInfo.mOldScreenNum))
            setAttribute("new_id", toString(screenInfo.mNewId))
            setAttribute("screenRank", toString(screenInfo.mNewScreenRank))
            mSerializer.endTag("", "screen")

            // Each successful screen record is logged to file, which gives a trace of every
            // exported screen.
            LogUtils.toFile(LayoutXMLGenerator.TAG, "generateOneScreenInfo -- screenInfo is $screenInfo")
            result = true
        } catch (e: Exception) {
            LogUtils.e(LayoutXMLGenerator.TAG, "generateOneScreenInfo -- screenInfo is $screenInfo, e: $e")
        }
        return result
    }

    /**
     * Ends the device document. LAYOUT_PARAMETERS and its sibling elements were already closed
     * inside startDeviceLayoutParameterTag, so this only finishes the document. endDocument also
     * closes any tag still open and flushes the output into the writer.
     */
    fun endDeviceLayoutParameterTag(): Boolean {
        return try {
            mSerializer.endDocument()
            true
        } catch (e: Exception) {
            LogUtils.e(TAG, "endDeviceLayoutParameterTag error, e = $e")
            false
        }
    }

    /**
     * Closes the LAYOUT root opened by startHeaderLayoutInfoTag and finishes the document. The
     * separator comes first so the closing tag sits on its own line. Every group opened with
     * startOneTypeRecordTag must already be closed, so that LAYOUT is the innermost open tag when
     * its end tag is written.
     */
    fun endHeaderLayoutInfoTag(): Boolean {
        return try {
            mSerializer.text(LINE_SEPARATOR)
            mSerializer.endTag("", "LAYOUT")
            mSerializer.endDocument()
            true
        } catch (e: Exception) {
            LogUtils.e(TAG, "endHeaderLayoutInfoTag error, e = $e")
            false
        }
    }

    /**
     * Closes the group element that startOneTypeRecordTag opened with the same type number, so the
     * number-to-name table must stay identical in both methods. The closing tag gets a separator
     * and the two-space indent so it lines up with its opening tag. A type outside 0 to 8 writes
     * only the whitespace and still returns true.
     */
    fun endOneTypeRecordTag(type: Int): Boolean {
        var result = false
        try {
            addNewlineAndIndent(SUPER_TAG_INDENT)

            when (type) {
                0 -> {
                    mSerializer.endTag("", "SCREENS")
                }
                1 -> {
                    mSerializer.endTag("", "APPLICATIONS")
                }
                2 -> {
                    mSerializer.endTag("", "SHORTCUTS")
                }
                3 -> {
                    mSerializer.endTag("", "FOLDERS")
                }
                4 -> {
                    mSerializer.endTag("", "WIDGETS")
                }
                5 -> {
                    mSerializer.endTag("", "CARD")
                }
                6 -> {
                    mSerializer.endTag("", "URL_SHORTCUTS")
                }
                7 -> {
                    mSerializer.endTag("", "STACKS")
                }
                8 -> {
                    mSerializer.endTag("", "SHORTCUTS_CONTAINER")
                }
            }
            result = true
        } catch (e: Exception) {
            LogUtils.e(TAG, "endOneTypeRecordTag, type = $type  error, e: $e")
        }

        return result
    }

    /**
     * Adds an attribute with no namespace to the element that is currently open. A null name is
     * skipped silently. A null value is written as an empty string, so a missing title gives
     * title="". XmlSerializer accepts attributes only right after startTag and before any text or
     * child, so every caller sets its attributes before writing nested content.
     */
    fun setAttribute(attribute: String?, value: String?) {
        if (attribute != null) {
            mSerializer.attribute("", attribute, value ?: "")
        }
    }

    /**
     * Writes the whole DRAWER_MODE_SETTING element. It has five scalar attributes, then one
     * CATEGORY_ORDER child per category-order entry and one APP_CATEGORY_MAP child per package
     * mapping. Despite the start prefix, this method also closes the element, so the caller must
     * not close it. Returns false on null input or on any exception outside the per-child catches.
     */
    fun startDrawerModeSettingTag(drawerModeSetting: BackupRestoreContract.DrawerModeSetting?): Boolean {
        if (drawerModeSetting == null) {
            LogUtils.d("Backup", LayoutXMLGenerator.TAG, "generateDrawerModeSetting failed: drawerModeSetting = null")
            return false
        }

        try {
            mSerializer.text(LINE_SEPARATOR)
            mSerializer.startTag("", "DRAWER_MODE_SETTING")
            // The attributes go first, because once a child start tag is written the parent cannot
            // take any more attributes.
            setAttribute("show_indicate_app", toString(drawerModeSetting.mShowIndicateApp))
            setAttribute("show_app_name", toString(drawerModeSetting.mShowAppName))
            setAttribute("add_app_to_workspace", toString(drawerModeSetting.mAddAppToWorkSpace))
            setAttribute("drawer_layout_columns", toString(drawerModeSetting.mDrawerLayoutColumns))
            setAttribute("drawer_default_page_view", toString(drawerModeSetting.mDefaultDrawerPageView))
            // A null or empty map writes no children. Each pair has its own try, so a bad entry is
            // logged and the rest are still written. For example, a map with two categories gives
            // two CATEGORY_ORDER children, in the map's iteration order.
            drawerModeSetting.mCategoryOrder?.let { categoryOrderMap ->
                if (categoryOrderMap.isNotEmpty()) {
                    categoryOrderMap.forEach { (category, order) ->
                        try {
                            mSerializer.startTag("", "CATEGORY_ORDER")
                            setAttribute("category", category)
                            setAttribute("order", toString(order))
                            mSerializer.endTag("", "CATEGORY_ORDER")
                        } catch (e: Exception) {
                            LogUtils.e(TAG, "compose categoryOrder error, e: $e")
                        }
                    }
                }
            }

            // Package mappings are written through the companion helper, which also catches errors
            // per pair, so one failure does not stop the loop.
            drawerModeSetting.mAppCategoryMap?.let { appCategoryMap ->
                if (appCategoryMap.isNotEmpty()) {
                    appCategoryMap.forEach { (packageName, category) ->
                        writeAppCategoryMap(this, packageName, category)
                    }
                }
            }

            mSerializer.endTag("", "DRAWER_MODE_SETTING")
            // This debug line shows the scalar settings and the category order but leaves out the
            // app category map.
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    "Backup",
                    LayoutXMLGenerator.TAG,
                    "generateDrawerModeSetting -- isShowIndicateApp = ${drawerModeSetting.mShowIndicateApp}, isAddToWorkSpace = ${drawerModeSetting.mAddAppToWorkSpace}, drawerLayoutColumns = ${drawerModeSetting.mDrawerLayoutColumns}, defaultDrawerPageView = ${drawerModeSetting.mDefaultDrawerPageView}, categoryOrder = ${drawerModeSetting.mCategoryOrder}",
                )
            }
            return true
        } catch (e: Exception) {
            LogUtils.e(TAG, "startDrawerModeSettingTag error, e: $e")
        }
        return false
    }

    /**
     * Starts the main layout document. It binds the serializer to the writer and writes the XML
     * declaration with UTF-8 and standalone set to false. It then opens the LAYOUT root, which
     * stays open until endHeaderLayoutInfoTag. The root carries the fixed dbVersion literal, the
     * minimum downgrade constant and FeatureOption.isExp. setOutput must run before startDocument
     * or any tag.
     */
    open fun startHeaderLayoutInfoTag(): Boolean {
        return try {
            mSerializer.setOutput(mStringWriter)
            mSerializer.startDocument("UTF-8", false)
            mSerializer.text(LINE_SEPARATOR)
            mSerializer.startTag("", "LAYOUT")
            // The literal 86 appears again in the debug message below, so both must be changed
            // together.
            setAttribute(LAYOUT_DB_VERSION, toString(86))
            setAttribute(LAYOUT_MIN_DOWNGRADE_VERSION, toString(XML_MIN_DOWNGRADE_VERSION))
            setAttribute(LAYOUT_IS_EXP, toString(FeatureOption.isExp))
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    "Backup",
                    LayoutXMLGenerator.TAG,
                    "generateHeaderLayoutInfo -- dbVersion = 86, minDowngradeVersion = $XML_MIN_DOWNGRADE_VERSION, isExpVersion = ${FeatureOption.isExp}",
                )
            }
            true
        } catch (e: Exception) {
            LogUtils.e(TAG, "startHeaderLayoutInfoTag error, e: $e")
            false
        }
    }

    /**
     * Writes one complete MODE_PARAMETERS element for a mode's grid. The raw column and row counts
     * go through BackupRestoreUtils.generateCellCountCompatOld. Its first returned array is
     * written as cellCountX and cellCountY, and its second array gives the _OS8 attributes, each
     * written only when above zero. The mode appears only in the file log. Returns false on null
     * input or on a serializer failure.
     */
    fun startModeLayoutParameterTag(layoutParameter: BackupRestoreContract.ModeLayoutParameter?, mode: LauncherMode): Boolean {
        if (layoutParameter == null) {
            LogUtils.i("Backup", LayoutXMLGenerator.TAG, "generateModeLayoutParameter failed: layoutParameter = null")
            return false
        }

        // targetCellCount is passed to the conversion as a two-slot array. After the call, only
        // the returned pair is read.
        val targetCellCount = IntArray(2)
        val source = intArrayOf(layoutParameter.mCellXCount, layoutParameter.mCellYCount)
        val cellCountCompat = BackupRestoreUtils.generateCellCountCompatOld(source, targetCellCount)
        // These non-null assertions are outside the try, so a null half of the pair throws out of
        // this method instead of returning false.
        val cellCountX = cellCountCompat.first!!
        val cellCountOS8 = cellCountCompat.second!!

        try {
            mSerializer.text(LINE_SEPARATOR)
            mSerializer.startTag("", "MODE_PARAMETERS")
            setAttribute("cellCountX", toString(cellCountX[0]))
            setAttribute("cellCountY", toString(cellCountX[1]))

            // For example, a second array of [0, 5] writes cellCountY_OS8="5" and leaves out
            // cellCountX_OS8.
            if (cellCountOS8[0] > 0) {
                setAttribute("cellCountX_OS8", toString(cellCountOS8[0]))
            }
            if (cellCountOS8[1] > 0) {
                setAttribute("cellCountY_OS8", toString(cellCountOS8[1]))
            }

            mSerializer.endTag("", "MODE_PARAMETERS")

            // getCellCountForNew is computed from the written values only for the file log below;
            // it does not change the XML.
            val newTargetCellCount = BackupRestoreUtils.getCellCountForNew(
                cellCountX[0],
                cellCountX[1],
                cellCountOS8[0],
                cellCountOS8[1],
            )
            LogUtils.toFile(LayoutXMLGenerator.TAG, "generateModeLayoutParameter $mode-- targetCellCount = ${newTargetCellCount.contentToString()}")
            return true
        } catch (e: Exception) {
            LogUtils.e(TAG, "startModeLayoutParameterTag error, e: $e")
        }
        return false
    }

    /**
     * Opens a group element, after a separator and the two-space indent, and leaves it open.
     * Records go in through addOneScreenRecord for type 0, or through addOneItemRecord with the
     * same type for 1 to 8. endOneTypeRecordTag with the same type closes the group. An unknown
     * type writes only whitespace and returns true, so no group is opened.
     */
    fun startOneTypeRecordTag(type: Int): Boolean {
        var result = false
        try {
            addNewlineAndIndent(SUPER_TAG_INDENT)

            when (type) {
                0 -> {
                    mSerializer.startTag("", "SCREENS")
                }
                1 -> {
                    mSerializer.startTag("", "APPLICATIONS")
                }
                2 -> {
                    mSerializer.startTag("", "SHORTCUTS")
                }
                3 -> {
                    mSerializer.startTag("", "FOLDERS")
                }
                4 -> {
                    mSerializer.startTag("", "WIDGETS")
                }
                5 -> {
                    mSerializer.startTag("", "CARD")
                }
                6 -> {
                    mSerializer.startTag("", "URL_SHORTCUTS")
                }
                7 -> {
                    mSerializer.startTag("", "STACKS")
                }
                8 -> {
                    mSerializer.startTag("", "SHORTCUTS_CONTAINER")
                }
            }

            result = true
        } catch (e: Exception) {
            LogUtils.e(TAG, "startOneTypeRecordTag, type = $type error, e: $e")
        }

        return result
    }

    /**
     * Writes one indented, empty record element inside the group opened with the same type number.
     * The element name and attribute set are chosen by type. Only types 1 to 8 are handled; any
     * other type, or a null item, returns false without writing anything. Every branch except
     * shortcuts_container writes its positions through setLocationAttribute. Each branch has its
     * own catch, so a serializer failure logs the item and returns false.
     */
    open fun addOneItemRecord(type: Int, itemInfo: BackupRestoreContract.BackupItemInfo?): Boolean {
        if (itemInfo == null) {
            LogUtils.d("Backup", LayoutXMLGenerator.TAG, "generateOneItemRecord failed: itemInfo = null")
            return false
        }

        when (type) {
            1 -> {
                try {
                    addNewlineAndIndent(SUB_TAG_INDENT)
                    mSerializer.startTag("", "application")
                    setAttribute("_id", toString(itemInfo.id))
                    setAttribute("title", itemInfo.title)
                    setAttribute("packageName", itemInfo.packageName)
                    setAttribute("className", itemInfo.className)
                    setLocationAttribute(itemInfo)
                    setAttribute("curSpanX", toString(itemInfo.spanX))
                    setAttribute("curSpanY", toString(itemInfo.spanY))
                    // Apps keep their real size in curSpanX and curSpanY, but spanX and spanY are
                    // forced to 1 when either side is larger than 1. For example, a 2x1 app gives
                    // curSpanX=2, curSpanY=1, spanX=1 and spanY=1, while a 1x1 app writes 1
                    // everywhere.
                    val isMonopolyAppSpan = itemInfo.spanX > 1 || itemInfo.spanY > 1
                    setAttribute("spanX", toString(if (isMonopolyAppSpan) 1 else itemInfo.spanX))
                    setAttribute("spanY", toString(if (isMonopolyAppSpan) 1 else itemInfo.spanY))
                    // rank comes from the suffixed old rank field. The new_rank written by
                    // setLocationAttribute holds the current rank.
                    setAttribute("rank", toString(itemInfo.oldRank14))
                    setAttribute("user_id", toString(itemInfo.userId))
                    setAttribute("intent", itemInfo.intent)
                    setAttribute("restored", toString(itemInfo.status))
                    setAttribute("profileId", toString(itemInfo.profileId))
                    setAttribute("options", toString(itemInfo.options))
                    mSerializer.endTag("", "application")

                    LogUtils.toFile(LayoutXMLGenerator.TAG, "generateOneItemInfo -- itemType: application, itemInfo is $itemInfo")
                    // Only this branch returns from inside its try. The other branches fall
                    // through to the shared return true at the end.
                    return true
                } catch (e: Exception) {
                    LogUtils.e(LayoutXMLGenerator.TAG, "generateOneItemInfo -- itemType: application, itemInfo is $itemInfo, e: $e")
                }
                return false
            }
            2 -> {
                try {
                    addNewlineAndIndent(SUB_TAG_INDENT)
                    mSerializer.startTag("", "shortcut")
                    setAttribute("_id", toString(itemInfo.id))
                    setAttribute("intent", itemInfo.intent)
                    setAttribute("title", itemInfo.title)
                    setAttribute("packageName", itemInfo.packageName)
                    setLocationAttribute(itemInfo)
                    setAttribute("rank", toString(itemInfo.oldRank14))
                    setAttribute("user_id", toString(itemInfo.userId))
                    setAttribute("restored", toString(itemInfo.status))
                    setAttribute("profileId", toString(itemInfo.profileId))
                    // info and newInfo are two ShortcutUtils serializations of the same shortcut
                    // info, and icon is the shortcut icon turned into a string. If any of them
                    // comes back null, setAttribute writes it as an empty value.
                    setAttribute("dynamicShortcutSupportState", itemInfo.dynamicShortcutSupportState.toString())
                    setAttribute("info", ShortcutUtils.getShortcutInfoStr(itemInfo.shortcutInfo))
                    setAttribute("newInfo", ShortcutUtils.getShortcutInfoStrByGson(itemInfo.shortcutInfo))
                    setAttribute("icon", ShortcutUtils.getShortcutIconStr(itemInfo.shortcutIcon))
                    setAttribute("options", toString(itemInfo.options))
                    mSerializer.endTag("", "shortcut")

                    LogUtils.toFile(LayoutXMLGenerator.TAG, "generateOneItemInfo -- itemType: deep shortcut, itemInfo is $itemInfo")
                } catch (e: Exception) {
                    LogUtils.e(LayoutXMLGenerator.TAG, "generateOneItemInfo -- itemType: deep shortcut, itemInfo is $itemInfo, e: $e")
                    return false
                }
            }
            3 -> {
                try {
                    addNewlineAndIndent(SUB_TAG_INDENT)
                    mSerializer.startTag("", "folder")
                    setAttribute("_id", toString(itemInfo.id))
                    setAttribute("title", itemInfo.title)
                    setLocationAttribute(itemInfo)
                    setAttribute("curSpanX", toString(itemInfo.spanX))
                    setAttribute("curSpanY", toString(itemInfo.spanY))
                    // Folders use a different rule: only a non-square span collapses to 1x1. For
                    // example, a 2x2 folder keeps spanX=2 and spanY=2, while a 2x1 folder writes
                    // spanX=1 and spanY=1, with the real sizes kept in curSpanX and curSpanY.
                    val isMonopolyAppSpan = itemInfo.spanX != itemInfo.spanY
                    setAttribute("spanX", toString(if (isMonopolyAppSpan) 1 else itemInfo.spanX))
                    setAttribute("spanY", toString(if (isMonopolyAppSpan) 1 else itemInfo.spanY))
                    setAttribute("recommendId", toString(itemInfo.recommendId))
                    setAttribute("options", toString(itemInfo.options))
                    mSerializer.endTag("", "folder")

                    LogUtils.toFile(LayoutXMLGenerator.TAG, "generateOneItemInfo -- itemType: folder, itemInfo is $itemInfo")
                } catch (e: Exception) {
                    LogUtils.e(LayoutXMLGenerator.TAG, "generateOneItemInfo -- itemType: folder, itemInfo is $itemInfo, e: $e")
                    return false
                }
            }
            4 -> {
                try {
                    addNewlineAndIndent(SUB_TAG_INDENT)
                    mSerializer.startTag("", "widget")
                    setAttribute("_id", toString(itemInfo.id))
                    setAttribute("intent", itemInfo.intent)
                    setAttribute("packageName", itemInfo.packageName)
                    setAttribute("className", itemInfo.className)
                    setLocationAttribute(itemInfo)
                    // Widgets write their span unchanged and have no curSpan attributes.
                    setAttribute("spanX", toString(itemInfo.spanX))
                    setAttribute("spanY", toString(itemInfo.spanY))
                    setAttribute("appWidgetId", toString(itemInfo.appWidgetId))
                    setAttribute("profileId", toString(itemInfo.profileId))
                    setAttribute("restored", toString(itemInfo.status))
                    setAttribute("appWidgetProvider", itemInfo.appWidgetProvider)
                    mSerializer.endTag("", "widget")

                    LogUtils.toFile(LayoutXMLGenerator.TAG, "generateOneItemInfo -- itemType: widget, itemInfo is $itemInfo")
                } catch (e: Exception) {
                    LogUtils.e(LayoutXMLGenerator.TAG, "generateOneItemInfo -- itemType: widget, itemInfo is $itemInfo, e: $e")
                    return false
                }
            }
            5 -> {
                try {
                    addNewlineAndIndent(SUB_TAG_INDENT)
                    mSerializer.startTag("", "card")
                    setAttribute("_id", toString(itemInfo.id))
                    setAttribute("title", itemInfo.title)
                    setLocationAttribute(itemInfo)
                    setAttribute("user_id", toString(itemInfo.userId))
                    // Cards, like widgets, write their span unchanged. Their old values are
                    // written here; the new_card_type and new_widget_id pair below is optional.
                    setAttribute("spanX", toString(itemInfo.spanX))
                    setAttribute("spanY", toString(itemInfo.spanY))
                    setAttribute("appWidgetId", toString(itemInfo.appWidgetId))
                    setAttribute("card_type", toString(itemInfo.cardType))
                    setAttribute("service_id", itemInfo.serviceId)
                    setAttribute("editable_attributes", toString(itemInfo.editableAttrs))
                    setAttribute("theme_card_identification", toString(itemInfo.cardIdentification))
                    setAttribute("card_category", toString(itemInfo.cardCategory))
                    setAttribute("appWidgetProvider", itemInfo.appWidgetProvider)
                    // new card data is only written when both the new type and the new widget id are set
                    if (itemInfo.newCardType != -1 && itemInfo.newAppWidgetId != -1) {
                        setAttribute("new_card_type", toString(itemInfo.newCardType))
                        setAttribute("new_widget_id", toString(itemInfo.newAppWidgetId))
                    }
                    mSerializer.endTag("", "card")

                    LogUtils.toFile(LayoutXMLGenerator.TAG, "generateOneItemInfo -- itemType: card, itemInfo is $itemInfo")
                } catch (e: Exception) {
                    LogUtils.e(LayoutXMLGenerator.TAG, "generateOneItemInfo -- itemType: card, itemInfo is $itemInfo, e: $e")
                    return false
                }
            }
            6 -> {
                try {
                    addNewlineAndIndent(SUB_TAG_INDENT)
                    mSerializer.startTag("", "url_shortcut")
                    setAttribute("_id", toString(itemInfo.id))
                    setAttribute("intent", itemInfo.intent)
                    setAttribute("title", itemInfo.title)
                    setAttribute("packageName", itemInfo.packageName)
                    setLocationAttribute(itemInfo)
                    setAttribute("rank", toString(itemInfo.oldRank14))
                    setAttribute("user_id", toString(itemInfo.userId))
                    setAttribute("iconType", toString(itemInfo.iconType))
                    // Icon package and resource are written only when iconType is 0. For other
                    // icon types these two attributes are left out, while the icon attribute below
                    // is written for every type.
                    if (itemInfo.iconType == 0) {
                        LogUtils.d("Backup", LayoutXMLGenerator.TAG, "ADD backup iconPack-Source ${itemInfo.iconPackage}-${itemInfo.iconResource}")
                        setAttribute("iconPackage", itemInfo.iconPackage)
                        setAttribute("iconResource", itemInfo.iconResource)
                    }
                    setAttribute("restored", toString(itemInfo.status))
                    setAttribute("profileId", toString(itemInfo.profileId))
                    // From here on, the attributes match the deep shortcut branch: support state,
                    // both info serializations, icon and options.
                    setAttribute("dynamicShortcutSupportState", itemInfo.dynamicShortcutSupportState.toString())
                    setAttribute("info", ShortcutUtils.getShortcutInfoStr(itemInfo.shortcutInfo))
                    setAttribute("newInfo", ShortcutUtils.getShortcutInfoStrByGson(itemInfo.shortcutInfo))
                    setAttribute("icon", ShortcutUtils.getShortcutIconStr(itemInfo.shortcutIcon))
                    setAttribute("options", toString(itemInfo.options))
                    mSerializer.endTag("", "url_shortcut")

                    LogUtils.toFile(LayoutXMLGenerator.TAG, "generateOneItemInfo -- itemType: shortcut, itemInfo is $itemInfo")
                } catch (e: Exception) {
                    LogUtils.e(LayoutXMLGenerator.TAG, "generateOneItemInfo -- itemType: shortcut, itemInfo is $itemInfo, e: $e")
                    return false
                }
            }
            7 -> {
                try {
                    addNewlineAndIndent(SUB_TAG_INDENT)
                    mSerializer.startTag("", "stack")
                    setAttribute("_id", toString(itemInfo.id))
                    setAttribute("title", itemInfo.title)
                    setLocationAttribute(itemInfo)
                    // Stacks write options before their span and have no rank, intent or user
                    // attributes.
                    setAttribute("options", toString(itemInfo.options))
                    setAttribute("spanX", toString(itemInfo.spanX))
                    setAttribute("spanY", toString(itemInfo.spanY))
                    mSerializer.endTag("", "stack")

                    LogUtils.toFile(LayoutXMLGenerator.TAG, "generateOneItemInfo -- itemType: stack, itemInfo is $itemInfo")
                } catch (e: Exception) {
                    LogUtils.e(LayoutXMLGenerator.TAG, "generateOneItemInfo -- itemType: stack, itemInfo is $itemInfo, e: $e")
                    return false
                }
            }
            8 -> {
                try {
                    addNewlineAndIndent(SUB_TAG_INDENT)
                    // shortcuts_container does not use setLocationAttribute. Its container, screen
                    // and cell values come from the current fields, screenId comes from
                    // oldScreenId6, and no new_ attributes or new_rank are written.
                    mSerializer.startTag("", "shortcuts_container")
                    setAttribute("_id", toString(itemInfo.id))
                    setAttribute("title", itemInfo.title)
                    setAttribute("container", toString(itemInfo.container))
                    setAttribute("screenId", toString(itemInfo.oldScreenId6))
                    setAttribute("screen", toString(itemInfo.screenId))
                    setAttribute("cellX", toString(itemInfo.cellX))
                    setAttribute("cellY", toString(itemInfo.cellY))
                    if (itemInfo.vCellX >= 0) {
                        setAttribute("vCellX", toString(itemInfo.vCellX))
                    }
                    if (itemInfo.vCellY >= 0) {
                        setAttribute("vCellY", toString(itemInfo.vCellY))
                    }
                    setAttribute("curSpanX", toString(itemInfo.spanX))
                    setAttribute("curSpanY", toString(itemInfo.spanY))
                    // This uses the same square rule as folders; for example, a 2x1 container
                    // writes spanX=1 and spanY=1.
                    val isMonopolyAppSpan = itemInfo.spanX != itemInfo.spanY
                    setAttribute("spanX", toString(if (isMonopolyAppSpan) 1 else itemInfo.spanX))
                    setAttribute("spanY", toString(if (isMonopolyAppSpan) 1 else itemInfo.spanY))
                    setAttribute("intent", itemInfo.intent)
                    setAttribute("recommendId", toString(itemInfo.recommendId))
                    setAttribute("options", toString(itemInfo.options))
                    mSerializer.endTag("", "shortcuts_container")

                    LogUtils.toFile(LayoutXMLGenerator.TAG, "generateOneItemInfo -- itemType: shortcuts container, itemInfo is $itemInfo")
                } catch (e: Exception) {
                    LogUtils.e(LayoutXMLGenerator.TAG, "generateOneItemInfo -- itemType: shortcuts container, itemInfo is $itemInfo, e: $e")
                    return false
                }
            }
            else -> return false
        }

        // Every successful branch reaches this point except application, which has already
        // returned.
        return true
    }

    /**
     * Builds the whole device settings document. It binds the serializer to the writer and opens
     * LAYOUT_PARAMETERS with grid, mode and switch attributes, then closes it. After that it
     * appends a run of sibling elements, each holding one setting read from shared preferences,
     * secure settings or a manager singleton. Several elements depend on feature checks or on
     * whether a preference was ever stored, so the set of elements varies by device.
     * endDeviceLayoutParameterTag must follow a true result.
     */
    open fun startDeviceLayoutParameterTag(context: Context, layoutParameter: BackupRestoreContract.DeviceLayoutParameter?): Boolean {
        if (layoutParameter == null) {
            LogUtils.d("Backup", LayoutXMLGenerator.TAG, "generateDeviceLayoutParameter failed: layoutParameter = null")
            return false
        }

        try {
            // Like startHeaderLayoutInfoTag, this starts its own document on the writer, so the
            // two start methods are alternatives rather than steps of one document.
            mSerializer.setOutput(mStringWriter)
            mSerializer.startDocument("UTF-8", false)

            mSerializer.text(LINE_SEPARATOR)
            mSerializer.startTag("", "LAYOUT_PARAMETERS")

            // This is the same conversion as in startModeLayoutParameterTag: the first array gives
            // cellCountX and cellCountY, and the second gives the _OS8 attributes only when they
            // are positive.
            val targetCellCount = IntArray(2)
            val source = intArrayOf(layoutParameter.mCellXCount, layoutParameter.mCellYCount)
            val cellCountCompat = BackupRestoreUtils.generateCellCountCompatOld(source, targetCellCount)
            val cellCountX = cellCountCompat.first!!
            val cellCountOS8 = cellCountCompat.second!!

            setAttribute(
                "cellCountX",
                cellCountX[0].toString(),
            )
            setAttribute(
                "cellCountY",
                cellCountX[1].toString(),
            )

            if (cellCountOS8[0] > 0) {
                setAttribute("cellCountX_OS8", cellCountOS8[0].toString())
            }
            if (cellCountOS8[1] > 0) {
                setAttribute("cellCountY_OS8", cellCountOS8[1].toString())
            }

            setAttribute(
                "isCompact",
                layoutParameter.mIsCompact.toString(),
            )

            // The launcher mode is stored by its numeric value, not its name.
            setAttribute(
                "current_launcher_mode",
                layoutParameter.mCurrentMode.value.toString(),
            )

            // From here on, the values come from live settings rather than from layoutParameter.
            // All of these attributes must be set before the LAYOUT_PARAMETERS end tag further
            // down.
            val prefs = LauncherSharedPrefs.getLauncherPrefs(context)
            val iconFallenOn = prefs.getBoolean(
                "sp_key_icon_fallen_switch",
                LauncherIconFallenFragment.ICON_FALLEN_DEFAULT_VALUE,
            )

            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    "Backup",
                    TAG,
                    "generateDeviceLayoutParameter: iconFallenOn = $iconFallenOn",
                )
            }
            setAttribute(
                "icon_fallen_switch",
                iconFallenOn.toString(),
            )

            // dock_expand_switch is written only on devices that support docker expansion, so a
            // reader has to treat it as optional.
            if (FeatureOption.getSIsSupportDockerExpandDevice()) {
                val dockerExpandOn = TaskbarSettingsConfig.get(context).isTaskbarExpandAreaSettingEnable()
                setAttribute(
                    "dock_expand_switch",
                    dockerExpandOn.toString(),
                )
            }

            val wordlessDesktopSwitch = WordlessDesktopHelper.isOpened
            setAttribute(
                "enable_no_app_title",
                wordlessDesktopSwitch.toString(),
            )

            setAttribute(
                "two_finger_clear_dot",
                LauncherSettingsUtils.isFingerClearDot(context).toString(),
            )
            // The six taskbar switches are written only when the taskbar is supported. Each one
            // calls TaskbarSettingsConfig.get again to read its value.
            if (FeatureOption.getSIsSupportTaskBar()) {
                setAttribute(
                    "show_taskbar_switch",
                    TaskbarSettingsConfig.get(context).isTaskbarSettingEnable().toString(),
                )
                setAttribute(
                    "show_breeno_switch",
                    TaskbarSettingsConfig.get(context).isTaskbarBreenoSettingEnable().toString(),
                )
                setAttribute(
                    "show_allApps_switch",
                    TaskbarSettingsConfig.get(context).isTaskbarAllAppsSettingEnable().toString(),
                )
                setAttribute(
                    "show_globalSearch_switch",
                    TaskbarSettingsConfig.get(context).isTaskbarGlobalSearchSettingEnable().toString(),
                )
                setAttribute(
                    "show_fileManager_switch",
                    TaskbarSettingsConfig.get(context).isTaskbarFileManagerSettingEnable().toString(),
                )
                setAttribute(
                    "taskbar_transient_state",
                    TaskbarSettingsConfig.get(context).isTaskbarTransientState().toString(),
                )
            }

            // the browser news switch counts as on while the secure setting holds 1 (its default)
            val browserNewSwitch =
                Settings.Secure.getInt(context.contentResolver, "disable_browser_news", 1) == 1
            // Only the off state is logged, under a separate log tag.
            if (!browserNewSwitch) {
                LogUtils.i("SupportBrowserNewsHelper", "getBrowserNewsSwitch, switch not open")
            }
            setAttribute(
                "show_browserNews_switch",
                browserNewSwitch.toString(),
            )

            val isLayoutLocked = LauncherSettingsUtils.isLauncherLayoutLocked(context)
            setAttribute(
                "launcher_layout_locked",
                isLayoutLocked.toString(),
            )
            // LAYOUT_PARAMETERS closes here. Every later element is a sibling at the same level,
            // preceded by a separator so it starts on its own line.
            mSerializer.endTag("", "LAYOUT_PARAMETERS")

            val speedType = AppLaunchAnimSpeedHandler.getSpeedLevel4BackUp(context)
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    "Backup",
                    TAG,
                    "generateDeviceLayoutParameter: animSpeed = $speedType",
                )
            }
            // An empty speed level writes no APP_STARTUP_ANIM_PARAMETERS element at all, rather
            // than an empty attribute.
            if (!TextUtils.isEmpty(speedType)) {
                mSerializer.text(LINE_SEPARATOR)
                mSerializer.startTag("", "APP_STARTUP_ANIM_PARAMETERS")
                setAttribute(
                    "setting_app_startup_anim_speed",
                    speedType,
                )
                mSerializer.endTag("", "APP_STARTUP_ANIM_PARAMETERS")
            }

            val slideDownType = SlideDownTypeHelper.getSlideDownTypeWithCheck(context)
            mSerializer.text(LINE_SEPARATOR)
            mSerializer.startTag("", "LAUNCHER_SLIDE_DOWN_PARAMETERS")
            // The attribute name depends on the current mode. Simple mode stores the slide-down
            // type under launcher_slide_down_type_simple and other modes under
            // launcher_slide_down_type, so a reader has to check both names.
            val isSimpleMode = LauncherModeManager.getInstance().isInSimpleMode
            val slideDownKey = if (isSimpleMode) {
                "launcher_slide_down_type_simple"
            } else {
                "launcher_slide_down_type"
            }
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    "Backup",
                    TAG,
                    "generateDeviceLayoutParameter: slideType = $slideDownType",
                )
            }
            setAttribute(slideDownKey, slideDownType.toString())
            mSerializer.endTag("", "LAUNCHER_SLIDE_DOWN_PARAMETERS")

            val canAddIconSet = LauncherSharedPrefs.getStringSet(
                context,
                "user_add_icon_to_launcher_app_list",
            )
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    "Backup",
                    TAG,
                    "USER_ADD_ICON_TO_LAUNCHER_APP_LIST," +
                        "canAddIconSet = $canAddIconSet",
                )
            }
            // The set is joined with commas in its iteration order; for example, a set holding p1
            // and p2 gives "p1,p2". An empty set writes no element.
            if (!canAddIconSet.isEmpty()) {
                mSerializer.text(LINE_SEPARATOR)
                mSerializer.startTag("", "launcher_add_icon_to_launcher_list")
                setAttribute("user_add_icon_to_launcher_app_list", java.lang.String.join(",", canAddIconSet))
                mSerializer.endTag("", "launcher_add_icon_to_launcher_list")
            }
            val fontSize = LauncherSharedPrefs.getString(context, "launcher_bubbletext_font_size", "2")

            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    "Backup",
                    TAG,
                    "generateDeviceLayoutParameter: fontSize = $fontSize",
                )
            }
            // The font size is stored as a string. The element is skipped when the value is empty
            // or the literal text null; otherwise the preference's default applies when the value
            // is unset.
            if (!TextUtils.isEmpty(fontSize) && "null" != fontSize) {
                mSerializer.text(LINE_SEPARATOR)
                mSerializer.startTag("", "launcher_font_text_size")
                setAttribute("launcher_bubbletext_font_size", fontSize)
                mSerializer.endTag("", "launcher_font_text_size")
            }

            // add simple mode font scale export
            val simpleFontSize = LauncherSharedPrefs.getString(context, "launcher_simple_mode_bubbletext_font_size_key", "2")
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    "Backup",
                    TAG,
                    "generateDeviceLayoutParameter: fontSimpleTextSize = $simpleFontSize",
                )
            }
            // The simple mode font size gets the same empty and null checks, under its own element
            // and key.
            if (!TextUtils.isEmpty(simpleFontSize) && "null" != simpleFontSize) {
                mSerializer.text(LINE_SEPARATOR)
                mSerializer.startTag("", "launcher_simple_font_text_size")
                setAttribute("launcher_simple_mode_bubbletext_font_size_key", simpleFontSize)
                mSerializer.endTag("", "launcher_simple_font_text_size")
            }

            var superPowerSaveApps = SuperPowerSaveUtils.getSuperPowerSaveAppInfoListString(context)
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    "Backup",
                    TAG,
                    "generateDeviceLayoutParameter: superPowerSaveAppList = $superPowerSaveApps",
                )
                try {
                    if ((superPowerSaveApps.isEmpty() || "null" == superPowerSaveApps || "[]" == superPowerSaveApps) &&
                        SuperPowerSaveModelWriter.isFirstEnterSuperPowerMode(context)
                    ) {
                        SuperPowerSaveAppsManager.updateDefaultApps(
                            context,
                            SuperPowerSaveUtils.loadAppActivityInfo(LauncherAppState.getInstance(context)),
                        )
                        superPowerSaveApps = SuperPowerSaveUtils.getSuperPowerSaveAppInfoListString(context)
                        LogUtils.d(
                            "Backup",
                            TAG,
                            "generateDeviceLayoutParameter: after update superPowerSaveAppList = $superPowerSaveApps",
                        )
                    }
                } catch (e: Exception) {
                    LogUtils.e(TAG, "generateDeviceLayoutParameter: superPowerSaveAppList e = ${e.message}")
                }
            }
            // The app list element is always written, even when the list string is empty.
            mSerializer.text(LINE_SEPARATOR)
            mSerializer.startTag("", "SUPER_POWER_SAVE_LAUNCHER_APP_LIST")
            setAttribute(
                "super_power_save_launcher_app_list",
                superPowerSaveApps,
            )
            mSerializer.endTag("", "SUPER_POWER_SAVE_LAUNCHER_APP_LIST")

            // The count falls back to 3 when the preference is unset, and its element is written
            // unconditionally.
            val superPowerSaveAppCount = LauncherSharedPrefs.getInt(
                context,
                "super_power_save_launcher_app_count",
                3,
            )
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    "Backup",
                    TAG,
                    "generateDeviceLayoutParameter: superPowerSaveAppCount = $superPowerSaveAppCount",
                )
            }
            mSerializer.text(LINE_SEPARATOR)
            mSerializer.startTag("", "SUPER_POWER_SAVE_LAUNCHER_APP_COUNT")
            setAttribute(
                "super_power_save_launcher_app_count",
                superPowerSaveAppCount.toString(),
            )
            mSerializer.endTag("", "SUPER_POWER_SAVE_LAUNCHER_APP_COUNT")

            // The recent-task style, memory display and phone manager settings below are each
            // written unconditionally, in their own elements.
            val recentStyleLayoutType = RecentStyleLayoutPreference.getCurrentRecentStyle(context)
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    "Backup",
                    TAG,
                    "generateDeviceLayoutParameter: recentStyleLayoutType = $recentStyleLayoutType",
                )
            }
            mSerializer.text(LINE_SEPARATOR)
            mSerializer.startTag("", "RECENT_STYLE_LAYOUT_PARAM")
            setAttribute(
                "key_recent_style_select",
                recentStyleLayoutType,
            )
            mSerializer.endTag("", "RECENT_STYLE_LAYOUT_PARAM")

            val recentTaskDisplayRamType = MemoryInfoManager.getInstance(context).memoDisplaySwitch
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    "Backup",
                    TAG,
                    "generateDeviceLayoutParameter: recentTaskDisplayRamType = $recentTaskDisplayRamType",
                )
            }
            mSerializer.text(LINE_SEPARATOR)
            mSerializer.startTag("", "RECENT_TASK_DISPLAY_MEMORY_INFOR_PARAM")
            setAttribute(
                "display_memory_information_recent_task",
                recentTaskDisplayRamType.toString(),
            )
            mSerializer.endTag("", "RECENT_TASK_DISPLAY_MEMORY_INFOR_PARAM")

            val recentTaskDisplayPhoneManagerType =
                PhoneManagerEntranceManger.getInstance(context).getPhoneManagerSwitch()
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    "Backup",
                    TAG,
                    "generateDeviceLayoutParameter: recentTaskDisplayPhoneManagerType = $recentTaskDisplayPhoneManagerType",
                )
            }
            mSerializer.text(LINE_SEPARATOR)
            mSerializer.startTag("", "RECENT_TASK_DISPLAY_PHONE_MANAGER_PARAM")
            setAttribute(
                "display_phone_manager_entrance",
                recentTaskDisplayPhoneManagerType.toString(),
            )
            mSerializer.endTag("", "RECENT_TASK_DISPLAY_PHONE_MANAGER_PARAM")

            // The installed default apps and lock apps arrive as JSON strings and are stored as
            // single attribute values. The serializer escapes quotes and angle brackets inside
            // attributes.
            val installedDefaultApps = OplusLockBackupRestoreManager.instance.installedAppsOfJSON
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    "Backup",
                    TAG,
                    "generateDeviceLayoutParameter: installedDefaultApps = $installedDefaultApps",
                )
            }
            mSerializer.text(LINE_SEPARATOR)
            mSerializer.startTag("", "INSTALLED_DEFAULT_APPS")
            setAttribute(
                "back_up_installed_default_apps",
                installedDefaultApps,
            )
            mSerializer.endTag("", "INSTALLED_DEFAULT_APPS")

            val lockAppsList = OplusLockBackupRestoreManager.instance.lockAppsOfJSON
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    "Backup",
                    TAG,
                    "generateDeviceLayoutParameter: lockAppsList = $lockAppsList",
                )
            }
            mSerializer.text(LINE_SEPARATOR)
            mSerializer.startTag("", "LOCK_APPS_LIST")
            setAttribute(
                "back_up_lock_apps",
                lockAppsList,
            )
            mSerializer.endTag("", "LOCK_APPS_LIST")
            // The optimize-widget and double-click-lock switches are always exported, each in its
            // own element.
            mSerializer.text(LINE_SEPARATOR)
            mSerializer.startTag("", "TAG_OPTIMIZE_WIDGET_SWITCH")
            setAttribute(
                "is_optimize_widget",
                LauncherSettingsUtils.isOptimizeWidget(context).toString(),
            )
            mSerializer.endTag("", "TAG_OPTIMIZE_WIDGET_SWITCH")

            val isDoubleClickLock = LauncherSettingsUtils.isDoubleClickLock(context)
            mSerializer.text(LINE_SEPARATOR)
            mSerializer.startTag("", "TAG_DOUBLE_CLICK_LOCK_PARAMETERS")
            setAttribute("is_double_click_lock", isDoubleClickLock.toString())
            mSerializer.endTag("", "TAG_DOUBLE_CLICK_LOCK_PARAMETERS")

            // The input method switch is exported only when FeatureOption.isRLMDevice is set. The
            // dock and folder background pair also requires AppFeatureUtils.supportDockerBg.
            if (FeatureOption.isRLMDevice) {
                @Suppress("DEPRECATION")
                val showInputInDrawerSwitch = LauncherSharedPrefs.getBoolean(context, "show_inputmethod_in_drawer_switch", false)
                mSerializer.text(LINE_SEPARATOR)
                mSerializer.startTag("", "TAG_SHOW_INPUT_IN_DRAWER_PAGE")
                setAttribute(
                    "show_inputmethod_in_drawer_switch",
                    showInputInDrawerSwitch.toString(),
                )
                mSerializer.endTag("", "TAG_SHOW_INPUT_IN_DRAWER_PAGE")

                if (AppFeatureUtils.supportDockerBg) {
                    val dockerBackgroundFeatureSwitch =
                        LauncherSharedPrefs.getBoolean(context, "key_docker_bg_switch", false)
                    mSerializer.text(LINE_SEPARATOR)
                    mSerializer.startTag("", "TAG_DOCKER_BG_SWITCH")
                    setAttribute("key_docker_bg_switch", dockerBackgroundFeatureSwitch.toString())
                    mSerializer.endTag("", "TAG_DOCKER_BG_SWITCH")

                    val folderBackgroundFeatureSwitch =
                        LauncherSharedPrefs.getBoolean(context, "key_folder_bg_switch", false)
                    mSerializer.text(LINE_SEPARATOR)
                    mSerializer.startTag("", "TAG_FOLDER_BG_SWITCH")
                    setAttribute("key_folder_bg_switch", folderBackgroundFeatureSwitch.toString())
                    mSerializer.endTag("", "TAG_FOLDER_BG_SWITCH")
                }
            }

            // Search settings are exported when either drawer search or global search is
            // supported. The two later elements in this block call the serializer directly instead
            // of setAttribute; their values are Boolean strings, so they are never null.
            val supportFeatureDrawerSearch = BranchManager.supportFeatureDrawerSearch()
            if (supportFeatureDrawerSearch || BranchManager.supportGlobalSearch()) {
                val customizeSearchSwitchStatus = BranchManager.getPersonalizeSearchSetting()
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(
                        "Backup",
                        TAG,
                        "generateDeviceLayoutParameter: customize personalized search switch status = $customizeSearchSwitchStatus",
                    )
                }
                mSerializer.text(LINE_SEPARATOR)
                mSerializer.startTag(
                    "",
                    "TAG_PERSONALIZE_SEARCH_SETTING_SWITCH",
                )
                setAttribute(
                    "oplus_customize_personalized_search_switch_status",
                    customizeSearchSwitchStatus.toString(),
                )
                mSerializer.endTag(
                    "",
                    "TAG_PERSONALIZE_SEARCH_SETTING_SWITCH",
                )

                // The branch search notification switch defaults to true when the preference is
                // unset.
                val branchSearchNotificationSwitch =
                    LauncherSharedPrefs.getBoolean(context, "key_enable_branch_search_notification", true)
                mSerializer.text(LINE_SEPARATOR)
                mSerializer.startTag(
                    "",
                    "BRANCH_SEARCH_NOTIFICATION_SWITCH",
                )
                mSerializer.attribute(
                    "",
                    "key_enable_branch_search_notification",
                    branchSearchNotificationSwitch.toString(),
                )
                mSerializer.endTag(
                    "",
                    "BRANCH_SEARCH_NOTIFICATION_SWITCH",
                )

                // Global search counts as on only when the stored value equals 1; any other value
                // exports false.
                val globalSearchSwitch =
                    BranchSearchHelper.getBranchSearchValue(context) == 1
                mSerializer.text(LINE_SEPARATOR)
                mSerializer.startTag(
                    "",
                    "RL_GLOBAL_SEARCH_SWITCH",
                )
                mSerializer.attribute(
                    "",
                    "key_show_global_search_in_drawer",
                    globalSearchSwitch.toString(),
                )
                mSerializer.endTag(
                    "",
                    "RL_GLOBAL_SEARCH_SWITCH",
                )
            }

            // Pull-up settings require pull-up support. When FeatureOption.isExp is set, the
            // standard pull-up switch is exported. Otherwise the is_pull_up_gsearch flag is
            // exported, with a default of true.
            if (PullUpOperatorManager.getInstance().isSupportPullUp) {
                if (FeatureOption.isExp) {
                    val pullUpSwitch = PullUpOperatorManager.getInstance().getPullUpSwitch(context)
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d(
                            "Backup",
                            TAG,
                            "generateDeviceLayoutParameter: pull up switch = $pullUpSwitch",
                        )
                    }
                    mSerializer.text(LINE_SEPARATOR)
                    mSerializer.startTag("", "PULLUP_SWITCH")
                    setAttribute(
                        "support_standard_pull_up",
                        pullUpSwitch.toString(),
                    )
                    mSerializer.endTag("", "PULLUP_SWITCH")
                } else {
                    val isPullUpGSearch = LauncherSharedPrefs.getBoolean(
                        context,
                        "is_pull_up_gsearch",
                        true,
                    )
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d(
                            "Backup",
                            TAG,
                            "generateDeviceLayoutParameter: pull up google search = $isPullUpGSearch",
                        )
                    }
                    mSerializer.text(LINE_SEPARATOR)
                    mSerializer.startTag("", "PULLUP_GOOGLE_SEARCH_SWITCH")
                    setAttribute(
                        "is_pull_up_gsearch",
                        isPullUpGSearch.toString(),
                    )
                    mSerializer.endTag("", "PULLUP_GOOGLE_SEARCH_SWITCH")
                }
            }

            // Three indicator settings follow. Each is exported only when its feature is supported
            // and the preference has been stored, so unset defaults are not carried over. The
            // search and breeno entries both reuse the PULLUP_GOOGLE_SEARCH_SWITCH element name,
            // so a document can hold up to three elements with that name, told apart only by their
            // attribute.
            if (IndicatorEntry.isSupportSearchSwitch() &&
                LauncherSharedPrefs.hasValue(
                    context,
                    "is_search_entry_enable",
                )
            ) {
                mSerializer.text(LINE_SEPARATOR)
                mSerializer.startTag("", "PULLUP_GOOGLE_SEARCH_SWITCH")
                setAttribute(
                    "is_search_entry_enable",
                    IndicatorEntry.isSearchSwitchEnable(context).toString(),
                )
                mSerializer.endTag("", "PULLUP_GOOGLE_SEARCH_SWITCH")
            }

            if (IndicatorEntry.isSupportBreenoSwitch() &&
                LauncherSharedPrefs.hasValue(
                    context,
                    "is_breeno_entry_enable",
                )
            ) {
                mSerializer.text(LINE_SEPARATOR)
                mSerializer.startTag("", "PULLUP_GOOGLE_SEARCH_SWITCH")
                setAttribute(
                    "is_breeno_entry_enable",
                    IndicatorEntry.isBreenoSwitchEnable(context).toString(),
                )
                mSerializer.endTag("", "PULLUP_GOOGLE_SEARCH_SWITCH")
            }

            if (IndicatorEntry.isSupportIndicatorEntryMenu() &&
                LauncherSharedPrefs.hasValue(
                    context,
                    "key_indicator_entry_type",
                )
            ) {
                mSerializer.text(LINE_SEPARATOR)
                mSerializer.startTag("", "LAUNCHER_INDICATOR_ENTRY_PARAMETERS")
                setAttribute(
                    "key_indicator_entry_type",
                    IndicatorEntry.getIndicatorEntryType(context).toString(),
                )
                mSerializer.endTag("", "LAUNCHER_INDICATOR_ENTRY_PARAMETERS")
            }

            // The recommend folder switch always gets an element. pref is reused for the next
            // three preference reads.
            mSerializer.text(LINE_SEPARATOR)
            val pref = OplusSharedPreferenceHelper.getInstance(context)
            val recommendSwitch = pref.getBooleanPref("recommend_switch", true)
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    "Backup",
                    TAG,
                    "generateDeviceLayoutParameter: recommend switch = $recommendSwitch",
                )
            }
            mSerializer.startTag("", "TAG_RECOMMEND_FOLDER_SWITCH")
            setAttribute("recommend_switch", recommendSwitch.toString())
            mSerializer.endTag("", "TAG_RECOMMEND_FOLDER_SWITCH")

            if (FeatureOption.getSIsSupportFolderContentRecommend()) {
                mSerializer.text(LINE_SEPARATOR)
                // When the preference is unset, the default of -999 is written unchanged.
                val switchValue = pref.getIntPref(
                    "folder_content_recommend_switch",
                    -999,
                )
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(
                        "Backup",
                        TAG,
                        "generateDeviceLayoutParameter: folder recommend content switch = $switchValue",
                    )
                }
                mSerializer.startTag(
                    "",
                    "TAG_RECOMMEND_FOLDER_CONTENT_SWITCH",
                )
                setAttribute(
                    "folder_content_recommend_switch",
                    switchValue.toString(),
                )
                mSerializer.endTag(
                    "",
                    "TAG_RECOMMEND_FOLDER_CONTENT_SWITCH",
                )
            }

            mSerializer.text(LINE_SEPARATOR)
            val isUsedDrawerMode = pref.getBooleanPref("used_drawer_mode", false)
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    "Backup",
                    TAG,
                    "generateDeviceLayoutParameter: used drawer mode = $isUsedDrawerMode",
                )
            }
            mSerializer.startTag("", "TAG_USED_DRAWER_MODE")
            setAttribute("used_drawer_mode", isUsedDrawerMode.toString())
            mSerializer.endTag("", "TAG_USED_DRAWER_MODE")

            mSerializer.text(LINE_SEPARATOR)
            // When the guide count was never stored, the default of -1 is written.
            val guideCount = pref.getIntPref("max_drawer_guide_show_count", -1)
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    "Backup",
                    TAG,
                    "generateDeviceLayoutParameter: drawer guide count = $guideCount",
                )
            }
            mSerializer.startTag("", "TAG_DG_SHOW_COUNT")
            setAttribute("max_drawer_guide_show_count", guideCount.toString())
            mSerializer.endTag("", "TAG_DG_SHOW_COUNT")

            // The separator is written even when there is no hidden list, in which case the
            // TAG_APP_HIDDEN_LIST element is left out.
            mSerializer.text(LINE_SEPARATOR)
            val appHiddenBackupInfo = DeepProtectedAppsManager.getInstance(context).getAppHiddenBackupInfo()
            appHiddenBackupInfo?.let {
                mSerializer.startTag("", "TAG_APP_HIDDEN_LIST")
                setAttribute(
                    "app_hidden_list",
                    it,
                )
                mSerializer.endTag("", "TAG_APP_HIDDEN_LIST")
            }

            // Reading the rotation arrange type has its own catch. If it throws, the error is
            // logged and the remaining settings are still written.
            try {
                mSerializer.text(LINE_SEPARATOR)
                mSerializer.startTag("", "TAG_PAD_ROTATION")
                setAttribute(
                    "is_pad_use_vacancy_arrange_type",
                    ScreenRotationHelper.getInstance().isUseOldArrangeType.toString(),
                )
                mSerializer.endTag("", "TAG_PAD_ROTATION")
            } catch (e: Exception) {
                LogUtils.e(TAG, "startDeviceLayoutParameterTag isUseOldArrangeType error, e = $e")
            }
            // The dock search switch is exported only when BottomSearchCompat reports that its
            // state needs backing up.
            if (BottomSearchCompat.exportNeedBackupBottomSearchState(context)) {
                mSerializer.text(LINE_SEPARATOR)
                mSerializer.startTag("", "EXPORT_DOCK_SEARCH_SWITCH")
                setAttribute(
                    "export_dock_bottom_setting_search_is_enable",
                    BottomSearchUtils.getSearchSwitch(context).toString(),
                )
                mSerializer.endTag("", "EXPORT_DOCK_SEARCH_SWITCH")
            }

            // A true result means every element was written. The caller still has to call
            // endDeviceLayoutParameterTag to finish and flush the document.
            return true
        } catch (e: Exception) {
            // This catch is reached on any failure outside the inner catches. The method stops at
            // the failing element, so the settings after it are not exported.
            LogUtils.e(TAG, "startDeviceLayoutParameterTag error, e: $e")
            return false
        }
    }
}
