/*
 * Keeps the launcher's wordless desktop state: whether icon titles are hidden, which grid had
 * titles, and the chosen text size position. The switch is held in two places, a launcher shared
 * preference and the UX font setting, whose first field is 0 when open. Each is read lazily into a
 * nullable cache, and isOpened is true if either one is open. setSwitchValueToLauncher can push
 * the UX value first and then persists the launcher value only when it changes.
 * updateBubbleTextFontDisplay picks hide or show from isOpened and then refreshes the icon text
 * size on the device profile.
 */
package com.android.launcher.togglebar

import android.os.Debug
import android.util.Pair
import com.android.common.LauncherApplication
import com.android.common.util.AppFeatureUtils
import com.android.common.util.FontManager
import com.android.common.util.LauncherSharedPrefs
import com.android.launcher.Launcher
import com.android.launcher.UiConfig
import com.android.launcher.mode.LauncherModeManager
import com.android.launcher.rotation.ScreenRotationHelper
import com.android.launcher.togglebar.controller.ToggleBarLayoutUIController
import com.android.launcher.togglebar.state.ToggleBarLayoutState
import com.android.launcher3.CellLayout
import com.android.launcher3.InvariantDeviceProfile
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.util.SystemPropertiesHelper
import com.oplus.quickstep.common.observers.IconStyleFontSizeObserver

/**
 * Holds process-wide state in plain fields; only mTextSizePos is marked volatile, and no field is
 * guarded by a lock.
 */
object WordlessDesktopHelper {
    private const val TAG = "WordlessDesktopHelper"
    const val KEY_ENABLE_NO_APP_TITLE = "enable_no_app_title"
    private const val KEY_SAVE_CURRENT_HAVE_WORDS_LAYOUT = "save_current_have_words_layout"
    const val BUBBLETEXT_FONT_HIDE_VALUE = 0
    const val BUBBLETEXT_FONT_SHOW_VALUE = 1
    const val BUBBLETEXT_FONT_DEFAULT_VALUE = -1
    private const val VALUE_WORDLESS_DESKTOP_CLOSE = 0
    private const val VALUE_WORDLESS_DESKTOP_OPEN = 1
    private const val SPLIT = "x"

    /**
     * Null means not yet read from shared preferences; it stays null when no app context was
     * available at read time.
     */
    private var mLauncherSwitchValue: Boolean? = null
    /**
     * Null until read or set; resetUXSwitchState puts it back to null so the next
     * isSwitchOpenedFromUX read fetches the UX setting again.
     */
    private var mUXSwitchState: Boolean? = null
    private var mSwitchedLayout: Boolean = false
    /**
     * Columns to rows; (-1, -1) means unknown and makes getCurrentHaveWordsLayoutCellXY derive the
     * grid again.
     */
    private var mCurrentHaveWordsLayoutCellXY: Pair<Int, Int> = Pair(-1, -1)

    /**
     * Volatile so a position written by setTextSizePos is seen by readers on other threads, such
     * as curFontScale.
     */
    @Volatile
    private var mTextSizePos: Int = 0

    private var mNeedUpdateAllView: Boolean = false

    /**
     * @param isSynchronousReviseUXSwitch <p>whether revise UX switch synchronized,
     * true-will be modify UX switch, false-no modify UX switch.</p>
     * <p>false as default.</p>
     */
    @JvmStatic
    fun changeSwitchStateToLauncherIfNeed(
        isOpen: Boolean,
        isSynchronousReviseUXSwitch: Boolean = false,
    ) {
        // Unlike a direct call to setSwitchValueToLauncher, the default here leaves the UX switch
        // untouched.
        setSwitchValueToLauncher(isOpen, isSynchronousReviseUXSwitch)
    }

    @JvmStatic
    val curFontScale: Float
        get() {
            // With no created launcher, or a missing or empty scale array, the scale falls back to
            // 1.
            val launcher = com.android.launcher3.Launcher.ACTIVITY_TRACKER.createdActivity as Launcher?
            if (launcher != null) {
                val fontScales = FontManager.INSTANCE.get(launcher).mFontScales
                if (fontScales != null && fontScales.isNotEmpty()) {
                    // The position is clamped into the array: with four scales, position 7 picks
                    // index 3 and a negative position picks index 0.
                    return fontScales[getTextSizePos().coerceIn(0, fontScales.size - 1)]
                }
            }
            return 1f
        }

    @JvmStatic
    fun getSwitchStateValue(): Int {
        return if (isOpened) VALUE_WORDLESS_DESKTOP_OPEN else VALUE_WORDLESS_DESKTOP_CLOSE
    }

    @JvmStatic
    fun getTextSizePos(): Int {
        return mTextSizePos
    }

    @JvmStatic
    val isCheckLayout: Boolean
        get() {
            // A missing launcher, a missing manager or a top state that is not a layout state all
            // give false.
            val launcher = com.android.launcher3.Launcher.ACTIVITY_TRACKER.createdActivity as Launcher?
                ?: return false
            val curUiController = (launcher.toggleBarManager?.topState as? ToggleBarLayoutState)?.uiController
            return curUiController is ToggleBarLayoutUIController
        }

    @JvmStatic
    fun isKeepLayoutRelativePosition(
        oldLayoutX: Int,
        oldLayoutY: Int,
        newLayoutX: Int,
        newLayoutY: Int,
    ): Boolean {
        val switchedLayout = isSwitchedLayout()
        // isCurrentPage is simply the inverse of the switched-layout flag.
        val isCurrentPage = !switchedLayout
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                TAG,
                "isKeepLayoutRelativePosition : Layout before and after changes = [$oldLayoutX,$oldLayoutY]->[$newLayoutX,$newLayoutY], isCurrentPage = $isCurrentPage"
            )
        }
        // 6x5 to 10x6 or to 8x4 returns true whatever the switched-layout flag says.
        if (oldLayoutX == 6 && oldLayoutY == 5 && ((newLayoutX == 10 && newLayoutY == 6) || (newLayoutX == 8 && newLayoutY == 4))) {
            return true
        }
        // 4x6 to 4x7, 5x7 to 5x9 and the reverse pairs below return true only while the layout is
        // not marked as switched.
        if ((newLayoutX == 4 && newLayoutY == 7 && oldLayoutX == 4 && oldLayoutY == 6) || (newLayoutX == 5 && newLayoutY == 9 && oldLayoutX == 5 && oldLayoutY == 7)) {
            return isCurrentPage
        }
        if ((oldLayoutX == 4 && oldLayoutY == 7 && newLayoutX == 4 && newLayoutY == 6) || (oldLayoutX == 5 && oldLayoutY == 9 && newLayoutX == 5 && newLayoutY == 7)) {
            return isCurrentPage
        }
        // Any other pair is true only for an unchanged, unswitched grid: 5x7 to 5x7 gives true,
        // and 5x7 to 4x6 gives false.
        return !switchedLayout && oldLayoutX == newLayoutX && oldLayoutY == newLayoutY
    }

    @JvmStatic
    fun isNeedUpdateAllView(): Boolean {
        return mNeedUpdateAllView
    }

    /**
     * True on phones whose first API level is 35 or lower, and on fold screens unless
     * UiConfig.isWhiteSwan is true; tablets that do not fold never qualify.
     */
    @JvmStatic
    val isSupportLayoutListChanges: Boolean
        get() = (SystemPropertiesHelper.getFirstApiLevel() <= 35 && !AppFeatureUtils.isTablet() && !AppFeatureUtils.isFoldScreen()) || (AppFeatureUtils.isFoldScreen() && !UiConfig.isWhiteSwan())

    /**
     * Closing only one source leaves this true while the other is still open.
     */
    @JvmStatic
    val isOpened: Boolean
        get() = isSwitchOpenedFromUX || isSwitchOpenedFromLauncher

    @JvmStatic
    val isSwitchOpenedFromLauncher: Boolean
        get() = mLauncherSwitchValue ?: run {
            val context = LauncherApplication.getAppContext()
            if (context != null) {
                mLauncherSwitchValue =
                    LauncherSharedPrefs.getBoolean(context, KEY_ENABLE_NO_APP_TITLE, false)
            }
            // Without an app context the answer is false and the cache stays null, so the next
            // call tries again.
            mLauncherSwitchValue ?: false
        }

    @JvmStatic
    val isSwitchOpenedFromUX: Boolean
        get() = mUXSwitchState ?: run {
            val context = LauncherApplication.getAppContext()
            if (context != null) {
                val curUxSettings = IconStyleFontSizeObserver.getUxSettings(context)
                if (curUxSettings != null) {
                    // A null UX setting leaves the cache null and the result false.
                    mUXSwitchState = curUxSettings.first == 0
                }
            }
            mUXSwitchState ?: false
        }

    @JvmStatic
    fun isSwitchedLayout(): Boolean {
        return mSwitchedLayout
    }

    @JvmStatic
    fun resetUXSwitchState() {
        mUXSwitchState = null
    }

    @JvmStatic
    fun setNeedUpdateAllView(needUpdate: Boolean) {
        mNeedUpdateAllView = needUpdate
    }

    @JvmStatic
    fun setSwitchStateToUX(isOpen: Boolean, targetTextScalePos: Int = -1) {
        val context = LauncherApplication.getAppContext()
        val resolver = context.contentResolver
        if (resolver != null) {
            // Without readable UX settings nothing is written and the cache is left as it was.
            val curUxSettings = IconStyleFontSizeObserver.getUxSettings(context)
            if (curUxSettings == null) {
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(
                        TAG,
                        "setSwitchStateToUX : get curUxSettings fail, unable to set ux name switch value."
                    )
                }
                return
            }
            // The cache is updated before the setting is written, so isSwitchOpenedFromUX reports
            // the new value at once.
            mUXSwitchState = isOpen
            // Builds the value as switch,position: opening with target -1 while the current
            // position is 2 gives "0,2", and closing with target 3 gives "1,3".
            val uxSetting =
                "${if (isOpen) 0 else 1},${if (targetTextScalePos == -1) curUxSettings.second else targetTextScalePos}"
            FontManager.INSTANCE.get(context).setFontSizeToSettings(
                resolver,
                "customize_uxicon_font",
                uxSetting
            )
            LogUtils.toFile(TAG, "setSwitchStateToUX : ux switch open = $isOpen, caller = ${Debug.getCallers(3)}")
        }
    }

    /**
     * @param isSynchronousReviseUXSwitch <p>whether revise UX switch synchronized,
     *  true-will be modify UX switch, false-no modify UX switch.</p>
     *  <p>true as default.</p>
     */
    @JvmStatic
    fun setSwitchValueToLauncher(
        isOpen: Boolean,
        isSynchronousReviseUXSwitch: Boolean = true,
    ) {
        val context = LauncherApplication.getAppContext()
        if (context != null) {
            if (isSynchronousReviseUXSwitch) {
                // The UX side is written before the equality check, so it is updated even when the
                // launcher value already matches.
                setSwitchStateToUX(isOpen)
            }
            if (isOpen == isSwitchOpenedFromLauncher) {
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(
                        TAG,
                        "setSwitchValueToLauncher : the switches are the same, no need to change. isOpen = $isOpen${Debug.getCallers(7)}"
                    )
                }
                return
            }
            val switchValue = isOpen
            // Cache and preference are updated together, so later isSwitchOpenedFromLauncher reads
            // agree with what is stored.
            mLauncherSwitchValue = switchValue
            LauncherSharedPrefs.putBoolean(context, KEY_ENABLE_NO_APP_TITLE, switchValue)
            LogUtils.toFile(
                TAG,
                "setSwitchValueToLauncher : launcher wordless switch open = $isOpen, launcher wordless switch value = $mLauncherSwitchValue, isSynchronousReviseUXSwitch = $isSynchronousReviseUXSwitch, caller = ${Debug.getCallers(3)}"
            )
        }
    }

    @JvmStatic
    fun setSwitchedLayout(switchedLayout: Boolean) {
        mSwitchedLayout = switchedLayout
    }

    @JvmStatic
    fun setTextSizePos(pos: Int) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                TAG,
                "setTextSizePos:$pos, calls:${Debug.getCallers(5)}"
            )
        }
        mTextSizePos = pos
    }

    @JvmStatic
    fun setUpdateAllViewIfNeed() {
        // Without a launcher or toggle bar manager the flag keeps its old value; otherwise it is
        // true only while the top state is a layout state.
        val launcher = com.android.launcher3.Launcher.ACTIVITY_TRACKER.createdActivity as Launcher? ?: return
        launcher.toggleBarManager?.let {
            setNeedUpdateAllView(it.topState is ToggleBarLayoutState)
        }
    }

    fun applyBubbleTextViewVisibilityByWordlessDesktop(
        launcher: Launcher?,
        targetCellLayoutXY: Pair<Int, Int> = Pair.create(0, 0),
        forceUpdateNextPage: Boolean = false,
        cellLayout: CellLayout? = null,
    ) {
        // A null launcher, manager or observer makes this call do nothing.
        launcher?.toggleBarManager?.fontSizeObserver?.applyBubbleTextViewVisibilityByWordlessDesktop(
            launcher,
            targetCellLayoutXY,
            forceUpdateNextPage,
            cellLayout
        )
    }

    fun getCurrentHaveWordsLayoutCellXY(
        mLauncher: Launcher?,
    ): Pair<Int, Int> {
        // Simple mode bypasses the cache and returns the first two entries of the simple layout
        // settings.
        if (LauncherModeManager.getInstance().isInSimpleMode) {
            return UiConfig.getCurSimpleLayoutSettings().let {
                Pair.create(it[0], it[1])
            }
        }
        if (mCurrentHaveWordsLayoutCellXY.first >= 0 && mCurrentHaveWordsLayoutCellXY.second >= 0) {
            return mCurrentHaveWordsLayoutCellXY
        }
        // If the device profile is unavailable, the current cache is returned, which may be (-1,
        // -1).
        val deviceProfile = mLauncher?.deviceProfile?.config()?.inv
        if (deviceProfile != null) {
            // 5x9 and 4x7 grids map back to their 5x7 and 4x6 layouts with words
            mCurrentHaveWordsLayoutCellXY = if (deviceProfile.numColumns == 5 && deviceProfile.numRows == 9) {
                Pair(5, 7)
            } else if (deviceProfile.numColumns == 4 && deviceProfile.numRows == 7) {
                Pair(4, 6)
            } else {
                Pair(deviceProfile.numColumns, deviceProfile.numRows)
            }
            if (LogUtils.isLoggableDebug()) {
                LogUtils.i(
                    TAG,
                    "getCurrentHaveWordsLayoutCellXY : deviceProfile layout = [${deviceProfile.numColumns},${deviceProfile.numRows}]"
                )
            }
            // Saving also persists the pair as text; without an app context only the in-memory
            // cache keeps it.
            saveCurrentHaveWordsLayoutCellXY(
                mCurrentHaveWordsLayoutCellXY.first,
                mCurrentHaveWordsLayoutCellXY.second
            )
        }
        return mCurrentHaveWordsLayoutCellXY
    }

    /**
     * Only the in-memory pair is cleared; the stored preference is left unchanged.
     */
    fun resetCurrentHaveWordsLayoutCellXY() {
        mCurrentHaveWordsLayoutCellXY = Pair(-1, -1)
    }

    fun saveCurrentHaveWordsLayoutCellXY(
        cellX: Int,
        cellY: Int,
    ) {
        if (LauncherModeManager.getInstance().isInSimpleMode) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(
                    TAG,
                    "saveCurrentHaveWordsLayoutCellXY : simple mode no need save current have words layout."
                )
            }
            return
        }
        // Together with the simple-mode check, this means a negative pair is never cached or
        // stored through this method.
        if (cellX < 0 || cellY < 0) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "saveCurrentHaveWordsLayoutCellXY : cellX or cellY < 0")
            }
            return
        }
        val context = LauncherApplication.getAppContext()
        if (context != null) {
            // Stored as columns, the letter x, then rows, for example 4x6.
            val value = "${cellX}${SPLIT}${cellY}"
            mCurrentHaveWordsLayoutCellXY = Pair(cellX, cellY)
            LauncherSharedPrefs.putString(context, KEY_SAVE_CURRENT_HAVE_WORDS_LAYOUT, value)
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(
                    TAG,
                    "saveCurrentHaveWordsLayoutCellXY : save layout = $value, caller = ${Debug.getCallers(5)}"
                )
            }
        }
    }

    /**
     * Updates the icon text size of the launcher for the wordless desktop state.
     * When [oldDisplayValue] is the default value, it is taken from whether the
     * wordless desktop is opened: opened hides the text, closed shows it.
     */
    fun updateBubbleTextFontDisplay(
        launcher: Launcher?,
        oldDisplayValue: Int = BUBBLETEXT_FONT_DEFAULT_VALUE
    ) {
        // Simple mode, a null launcher, a missing content resolver or missing UX settings each end
        // the method before any size is refreshed.
        if (LauncherModeManager.getInstance().isInSimpleMode) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(
                    TAG,
                    "updateBubbleTextFontDisplay : curLauncherMode = Simple"
                )
            }
            return
        }
        val logBuilder =
            StringBuilder("updateBubbleTextFontDisplay : start update bubbletextview font display, oldDisplayValue = $oldDisplayValue")
        if (launcher == null) {
            return
        }
        val resolver = launcher.contentResolver ?: return
        val curUxSettings = IconStyleFontSizeObserver.getUxSettings(launcher) ?: return
        val isConfigChanged = ScreenRotationHelper.isTableSupportSeamlessRotation()
        // On fold screens or with seamless table rotation, cached device profiles are dropped
        // before the text sizes are refreshed.
        if (AppFeatureUtils.isFoldScreen() || isConfigChanged) {
            InvariantDeviceProfile.INSTANCE.get(launcher).clearDeviceProfileCache()
        }
        // An explicit 0 or 1 is kept; the default -1 becomes 0 (hide) when isOpened and 1 (show)
        // otherwise.
        val displayValue = oldDisplayValue.takeIf { it != BUBBLETEXT_FONT_DEFAULT_VALUE }
            ?: if (isOpened) BUBBLETEXT_FONT_HIDE_VALUE else BUBBLETEXT_FONT_SHOW_VALUE
        launcher.toggleBarManager?.fontSizeObserver?.let {
            // The scale returned here is used only in the log line.
            val fontScaleLauncher = it.getScaleByUxDesign(launcher, displayValue, curUxSettings.second)
            logBuilder.append(", uxSettings = $curUxSettings, displayValue = $displayValue, fontScaleLauncher = $fontScaleLauncher")
        }
        // A missing device profile or missing icon parameters skips both updates.
        launcher.deviceProfile?.mIconParam?.updateIconTextSizeScale()
        launcher.deviceProfile?.mIconParam?.updateIconTextSize()
        LogUtils.toFile(TAG, "$logBuilder, caller = ${Debug.getCallers(3)}")
    }
}
