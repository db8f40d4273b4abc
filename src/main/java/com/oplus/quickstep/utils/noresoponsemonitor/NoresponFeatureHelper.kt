/*
 * Decides whether no-response detection is on, and recognises taps on launcher icons. A single
 * lazily built instance reads an RUS config value when it is constructed and again on every change
 * notification. It stores that value in a volatile flag that OplusTracker checks before each
 * tracking call. burialPointReporting needs ACTION_DOWN before ACTION_UP, because the down
 * position is kept in fields and compared on up. A qualifying tap is resolved to a CellLayout,
 * then to a BubbleTextView under the finger. onDestroy undoes the listener registration made in
 * init.
 */
package com.oplus.quickstep.utils.noresoponsemonitor

import android.graphics.Rect
import android.graphics.RectF
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup

import com.android.common.debug.DebugLog2
import com.android.common.rus.LauncherCommonConfigManager
import com.android.launcher3.BubbleTextView
import com.android.launcher3.CellLayout
import com.android.launcher3.Launcher
import com.android.launcher3.ShortcutAndWidgetContainer
import com.android.launcher3.views.FloatingIconView
import com.android.rusconfig.RusBaseConfigManager
import com.android.rusconfig.RusBaseXmlType1ConfigManager
import com.oplus.basecommon.log.LogUtils

import kotlin.jvm.JvmStatic
import kotlin.jvm.Synchronized
import kotlin.jvm.Volatile

/**
 * 无响应特性管理类
 */
class NoresponFeatureHelper {

    /**
     * Position of the last ACTION_DOWN, kept between calls so ACTION_UP can measure how far the
     * finger moved.
     */
    private var mStartX: Float = 0f
    private var mStartY: Float = 0f
    /**
     * Kept so onDestroy can unregister the same listener instance that init registered.
     */
    private var mRusConfigChangedListener: RusBaseConfigManager.RusConfigChangedListener? = null
    /**
     * 1 means enabled and any other integer disables detection. It starts at 1, so detection is on
     * until the config says otherwise. It is volatile so a value written by a config update is
     * visible to readers on any thread.
     */
    @Volatile
    private var mNoresponDetectEnable = 1 //无响应检测开关

    /**
     * Reads the config once right away, then re-reads it whenever the shared config manager
     * reports a change.
     */
    init {
        updateRusConfig()
        val listener = object : RusBaseConfigManager.RusConfigChangedListener {
            override fun onRusConfigChanged() {
                updateRusConfig()
            }
        }
        mRusConfigChangedListener = listener
        LauncherCommonConfigManager.getInstance().registerRusConfigChangedListener(listener)
    }

    companion object {
        private const val TAG = "NoresponFeatureHelper"
        private const val LAUNCHER_EXCEPTION_NORESPON_DETECT = "launcher_exception_norespon_detect"
        private const val LAUNCHER_EXCEPTION_NORESPON_DETECT_ENABLE =
            "launcher_exception_norespon_detect_enable"
        /**
         * Built on the first getInstance call, which is also when the config listener gets
         * registered.
         */
        private val sInstance: NoresponFeatureHelper by lazy { NoresponFeatureHelper() }

        @JvmStatic
        fun getInstance(): NoresponFeatureHelper = sInstance
    }

    private fun getViewRect(view: View, launcher: Launcher): Rect {
        val bounds = Rect()
        val floatBounds = RectF()
        FloatingIconView.getLocationBoundsForView(launcher, view, true, floatBounds, bounds)
        // The returned Rect holds the float bounds rounded to whole pixels.
        floatBounds.round(bounds)
        return bounds
    }

    @Synchronized
    private fun setNoresponDetectEnable(enable : Int) {
        mNoresponDetectEnable = enable
    }

    /**
     * 获取RUS配置项值
     */
    private fun updateRusConfig() {
        val subConfig = LauncherCommonConfigManager.getInstance().getChangedRusConfig() as RusBaseXmlType1ConfigManager.RusXmlConfig

        // Only the first group with the detect name is scanned. The break ends the outer loop
        // after it, whether or not the enable item was found.
        for (config in subConfig.configLists) {
            if (config.name == LAUNCHER_EXCEPTION_NORESPON_DETECT) {
                for (item in config.list) {
                    if (item.name == LAUNCHER_EXCEPTION_NORESPON_DETECT_ENABLE) {
                        // A value that does not parse as an integer, e.g. "on", is logged and the
                        // previous flag is kept.
                        try {
                            val value = item.value.toInt()
                            setNoresponDetectEnable(value)
                            LogUtils.d(TAG,"updateRusConfig noresponDetectEnable:${getNoresponDetectEnable()}")
                        }catch (e: Throwable){
                            DebugLog2.logError("updateRusConfig noresponDetectEnable e:", TAG, e)
                        }
                    }
                }
                break
            }
        }
    }

    fun burialPointReporting(launcher: Launcher,ev: MotionEvent){
        // Other actions such as MOVE and CANCEL are ignored.
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                mStartX = ev.x
                mStartY = ev.y
            }
            MotionEvent.ACTION_UP -> {
                val currX: Float = ev.x
                val currY: Float = ev.y
                val differnceX = Math.abs(currX - mStartX)
                val differnceY = Math.abs(currY - mStartY)
                // Counts as a tap when the press lasted less than the long-press timeout and the
                // finger did not pass the touch slop on both axes. Passing the slop on only one
                // axis, e.g. dx 50 and dy 2, still qualifies.
                if (!(differnceX > ViewConfiguration.getTouchSlop() && differnceY > ViewConfiguration.getTouchSlop()) && (ev.eventTime - ev.downTime) < ViewConfiguration.getLongPressTimeout()) {
                    if (launcher.workspace != null) {
                        val currCell: CellLayout? = getCellLayout(launcher, ev)
                        if (currCell != null && isClickIcon(currCell, ev.x, ev.y, launcher)) {
                            OplusTracker.trackBegin(EventType.NORESOPONSE_CLICK_ICON_TO_START_APP)
                        }
                    }
                }
            }
        }
    }

    fun getCellLayout(launcher: Launcher, ev: MotionEvent): CellLayout? {
        val hotseatRect = Rect()
        launcher.hotseat.getGlobalVisibleRect(hotseatRect)
        val workspaceAndHotseatCellLayouts: Array<CellLayout> = launcher.getWorkspace().getWorkspaceAndHotseatCellLayouts()
        // The hotseat wins when the touch lies inside its visible global rect. Otherwise the
        // workspace's current page indexes the combined array, and an index at or past its size,
        // e.g. page 3 of a 3-entry array, gives null.
        val currCell: CellLayout? = if (hotseatRect.contains(ev.x.toInt(), ev.y.toInt())) {
            launcher.hotseat
        } else {
            val currentPage: Int = launcher.workspace.currentPage
            if (currentPage < workspaceAndHotseatCellLayouts.size) {
                workspaceAndHotseatCellLayouts[currentPage]
            } else null
        }
        return currCell
    }

    fun isClickIcon(container: ViewGroup, x: Float, y: Float, launcher: Launcher): Boolean {
        val childCount = container.childCount
        // Returns on the first BubbleTextView whose rounded bounds contain the point. Other child
        // types and an empty container give false.
        for (i in 0 until childCount) {
            if (container.getChildAt(i) != null) {
                val view = container.getChildAt(i)
                if (view is BubbleTextView) {
                    val viewBounds = getViewRect(view, launcher)
                    if (viewBounds.contains(x.toInt(), y.toInt())) {
                        return true
                    }
                }
            }
        }
        return false
    }

    fun isClickIcon(cellLayout: CellLayout, x: Float, y: Float, launcher: Launcher): Boolean {
        // Only the children of the shortcuts-and-widgets container are checked.
        val container: ShortcutAndWidgetContainer = cellLayout.shortcutsAndWidgets
        return isClickIcon(container, x, y, launcher)
    }

    fun onDestroy() {
        // After this, config changes no longer reach the flag, which keeps its last value. A
        // second call finds the listener null and does nothing.
        mRusConfigChangedListener?.let {
            LauncherCommonConfigManager.getInstance().unregisterRusConfigChangedListener(it)
        }
        mRusConfigChangedListener = null
    }

    /**
     * True only for exactly 1.
     */
    fun getNoresponDetectEnable(): Boolean = (mNoresponDetectEnable == 1)

}
