/*
 * Holds process-wide logging switches in one LogUtilsConfig instance, plus static debug flags
 * driven by a single Long bitmask. Assigning isInternal or isNormal forwards the new value to the
 * listener set through registerLogConfigChangeEvent, under the keys "adb_command" and "panic_log".
 * setDebugKeysState stores the bitmask in the instance and then derives every static DEBUG_ flag
 * from its own bit. isDebugKeyEnable tests masks against that stored value. The remaining switches
 * are plain fields with no side effects.
 */
package com.oplus.basecommon.log.config

import com.oplus.basecommon.log.LogConfigChangeListener
import com.oplus.basecommon.log.LogUtils

class LogUtilsConfig private constructor() {
    private var logConfigChangeListener: LogConfigChangeListener? = null

    /**
     * Every assignment notifies the listener with "adb_command" and the new value, even when the
     * value is unchanged. Nothing is sent if no listener has been registered yet.
     */
    var isInternal: Boolean = false
        set(value) {
            field = value
            logConfigChangeListener?.onConfigChange("adb_command", value)
        }

    /**
     * Defaults to true. Each assignment sends "panic_log" with the stored value to the listener,
     * whether or not it changed.
     */
    var isNormal: Boolean = true
        set(value) {
            field = value
            logConfigChangeListener?.onConfigChange("panic_log", field)
        }

    /**
     * The JvmName makes the Java setter setIsReleaseVersion instead of the default
     * setReleaseVersion that the "is" prefix would otherwise give.
     */
    @set:JvmName("setIsReleaseVersion")
    var isReleaseVersion: Boolean = false

    var isLogDebuggable: Boolean = false

    var isAlwayson: Boolean = false

    fun isInternalLogOpen(): Boolean {
        return isInternal
    }

    private var isLogCtrl = false
    fun isLogCtl(): Boolean {
        return isLogCtrl
    }

    /**
     * Any positive level turns log control on, and zero or a negative level turns it off. For
     * example, setIsLogCtl(2) makes isLogCtl() true, and setIsLogCtl(0) makes it false.
     */
    fun setIsLogCtl(level: Int) {
        isLogCtrl = level > 0
    }

    /**
     * Replaces any earlier listener, so only one is ever notified.
     */
    internal fun registerLogConfigChangeEvent(logConfigChangeListener: LogConfigChangeListener) {
        this.logConfigChangeListener = logConfigChangeListener
    }

    /**
     * Raw bitmask of enabled debug keys. Only setDebugKeysState writes it and only
     * isDebugKeyEnable reads it; 0 means every key is off.
     */
    private var debugKeysState: Long = 0L

    /**
     * Creates the single instance that getInstance returns. The companion's static helpers reach
     * the instance state through it as well.
     */
    object SingletonHolder {
        val mInstance = LogUtilsConfig()
    }

    companion object {
        @JvmStatic
        fun getInstance(): LogUtilsConfig {
            return SingletonHolder.mInstance
        }

        /**
         * Each of these static flags mirrors one bit of debugKeysState. setDebugKeysState rewrites
         * all of them, so a direct write lasts only until its next call.
         */
        @JvmField
        var DEBUG_ICON: Boolean = false

        @JvmField
        var DEBUG_WIDGET: Boolean = false

        @JvmField
        var DEBUG_CARD: Boolean = false

        @JvmField
        var DEBUG_FOLDER: Boolean = false

        @JvmField
        var DEBUG_STACK: Boolean = false

        @JvmField
        var DEBUG_CELLLAYOUT_LAYOUT_PARAMS: Boolean = false

        @JvmField
        var DEBUG_ITEM_CONFIGURATION: Boolean = false

        @JvmField
        var DEBUG_GRID_OCCUPANCY: Boolean = false

        @JvmField
        var DEBUG_CELLLAYOUT: Boolean = false

        @JvmField
        var DEBUG_WORKSPACE: Boolean = false

        @JvmField
        var DEBUG_PAGE: Boolean = false

        @JvmField
        var DEBUG_VISUALIZE_OCCUPIED: Boolean = false

        @JvmField
        var DEBUG_DRAG: Boolean = false

        @JvmField
        var DEBUG_ICON_REORDER: Boolean = false

        @JvmField
        var DEBUG_ICON_DELIVER: Boolean = false

        @JvmField
        var DEBUG_ICON_DELIVER_S: Boolean = false

        @JvmField
        var DEBUG_ICON_FALLEN: Boolean = false

        @JvmField
        var DEBUG_SCREEN_LOCK: Boolean = false

        @JvmField
        var DEBUG_DATABASE: Boolean = false

        @JvmField
        var DEBUG_PAD_ROTATION: Boolean = false

        @JvmField
        var DEBUG_LOADER_TASK: Boolean = false

        @JvmField
        var DEBUG_ICON_RESIZE: Boolean = false

        @JvmField
        var DEBUG_ICON_CACHE: Boolean = false

        // BASE (bit offsets):
        private const val DEBUG_KEY_BASE_ICONS = 0
        /**
         * Each group starts at its own offset, 10 bits apart: icons and folders at bit 0, state at
         * 10, area at 20 and events at 30. For example, DEBUG_KEY_WORKSPACE = 1L shl (20 + 2) =
         * bit 22, value 4194304. The event group runs from bit 30 up to bit 40 for
         * DEBUG_KEY_ICON_CACHE.
         */
        private const val DEBUG_KEY_BASE_STATE = DEBUG_KEY_BASE_ICONS + 10
        private const val DEBUG_KEY_BASE_AREA = DEBUG_KEY_BASE_ICONS + 20
        private const val DEBUG_KEY_BASE_EVENT = DEBUG_KEY_BASE_ICONS + 30

        // ICONS:
        private const val DEBUG_KEY_ICON = 1L shl (DEBUG_KEY_BASE_ICONS + 0)
        private const val DEBUG_KEY_WIDGET = 1L shl (DEBUG_KEY_BASE_ICONS + 1)
        private const val DEBUG_KEY_CARD = 1L shl (DEBUG_KEY_BASE_ICONS + 2)

        // FOLDERS:
        private const val DEBUG_KEY_FOLDER = 1L shl (DEBUG_KEY_BASE_ICONS + 3)
        private const val DEBUG_KEY_STACK = 1L shl (DEBUG_KEY_BASE_ICONS + 4)

        // BASE_STATE:
        private const val DEBUG_KEY_CELLLAYOUT_LAYOUT_PARAMS = 1L shl (DEBUG_KEY_BASE_STATE + 0)
        private const val DEBUG_KEY_ITEM_CONFIGURATION = 1L shl (DEBUG_KEY_BASE_STATE + 1)

        // BASE_AREA:
        private const val DEBUG_KEY_GRID_OCCUPANCY = 1L shl (DEBUG_KEY_BASE_AREA + 0)
        private const val DEBUG_KEY_CELLLAYOUT = 1L shl (DEBUG_KEY_BASE_AREA + 1)
        private const val DEBUG_KEY_WORKSPACE = 1L shl (DEBUG_KEY_BASE_AREA + 2)
        private const val DEBUG_KEY_PAGE = 1L shl (DEBUG_KEY_BASE_AREA + 3)
        private const val DEBUG_KEY_VISUALIZE_OCCUPIED = 1L shl (DEBUG_KEY_BASE_AREA + 4)

        // BASE_EVENT:
        private const val DEBUG_KEY_DRAG = 1L shl (DEBUG_KEY_BASE_EVENT + 0)
        private const val DEBUG_KEY_ICON_REORDER = 1L shl (DEBUG_KEY_BASE_EVENT + 1)
        private const val DEBUG_KEY_ICON_DELIVER = 1L shl (DEBUG_KEY_BASE_EVENT + 2)
        private const val DEBUG_KEY_ICON_DELIVER_S = 1L shl (DEBUG_KEY_BASE_EVENT + 3)
        private const val DEBUG_KEY_ICON_RESIZE = 1L shl (DEBUG_KEY_BASE_EVENT + 4)
        private const val DEBUG_KEY_ICON_FALLEN = 1L shl (DEBUG_KEY_BASE_EVENT + 5)
        private const val DEBUG_KEY_SCREEN_LOCK = 1L shl (DEBUG_KEY_BASE_EVENT + 6)
        private const val DEBUG_KEY_DATABASE = 1L shl (DEBUG_KEY_BASE_EVENT + 7)

        private const val DEBUG_KEY_PAD_ROTATION = 1L shl (DEBUG_KEY_BASE_EVENT + 8)

        private const val DEBUG_KEY_LOADER_TASK = 1L shl (DEBUG_KEY_BASE_EVENT + 9)

        private const val DEBUG_KEY_ICON_CACHE = 1L shl (DEBUG_KEY_BASE_EVENT + 10)


        /**
         * Bound of the bit walk in setDebugKeysState. A key constant is only matched if its bit
         * index is below this count, and each extra bit adds one loop pass.
         */
        private const val DEBUG_KEY_MAX_BIT = 64 // 不要超过总位数, 越小越高效

        /**
         * Returns true if any bit of the given mask is set in the stored state, and a mask of 0
         * always gives false. For example, with a stored state of 5 and mask 2, 5 and 2 is 0, so
         * the result is false.
         */
        @JvmStatic
        fun isDebugKeyEnable(debugKey: Long): Boolean {
            return (getInstance().debugKeysState and debugKey) != 0L
        }

        @JvmStatic
        fun setDebugKeysState(curDebugKeysState: Long) {
            // The raw mask is stored before the flags are derived, so isDebugKeyEnable and the
            // static flags reflect the same value.
            getInstance().debugKeysState = curDebugKeysState

            // Walks each of the 64 single-bit masks. A mask equal to a key constant recomputes
            // that flag from curDebugKeysState, and any other bit matches no branch and changes
            // nothing. Because every flag is reassigned, a bit that is now clear turns its flag
            // off. For example, a state of 5 (bits 0 and 2) sets DEBUG_ICON and DEBUG_CARD true
            // and all other flags false, while 1L shl 30 sets only DEBUG_DRAG.
            for (i in 0 until DEBUG_KEY_MAX_BIT) {
                when (1L shl i) {
                    DEBUG_KEY_ICON -> DEBUG_ICON = (curDebugKeysState and DEBUG_KEY_ICON) != 0L
                    DEBUG_KEY_WIDGET -> DEBUG_WIDGET = (curDebugKeysState and DEBUG_KEY_WIDGET) != 0L
                    DEBUG_KEY_CARD -> DEBUG_CARD = (curDebugKeysState and DEBUG_KEY_CARD) != 0L
                    DEBUG_KEY_FOLDER -> DEBUG_FOLDER = (curDebugKeysState and DEBUG_KEY_FOLDER) != 0L
                    DEBUG_KEY_STACK -> DEBUG_STACK = (curDebugKeysState and DEBUG_KEY_STACK) != 0L
                    DEBUG_KEY_CELLLAYOUT_LAYOUT_PARAMS -> DEBUG_CELLLAYOUT_LAYOUT_PARAMS = (curDebugKeysState and DEBUG_KEY_CELLLAYOUT_LAYOUT_PARAMS) != 0L
                    DEBUG_KEY_ITEM_CONFIGURATION -> DEBUG_ITEM_CONFIGURATION = (curDebugKeysState and DEBUG_KEY_ITEM_CONFIGURATION) != 0L
                    DEBUG_KEY_GRID_OCCUPANCY -> DEBUG_GRID_OCCUPANCY = (curDebugKeysState and DEBUG_KEY_GRID_OCCUPANCY) != 0L
                    DEBUG_KEY_CELLLAYOUT -> DEBUG_CELLLAYOUT = (curDebugKeysState and DEBUG_KEY_CELLLAYOUT) != 0L
                    DEBUG_KEY_WORKSPACE -> DEBUG_WORKSPACE = (curDebugKeysState and DEBUG_KEY_WORKSPACE) != 0L
                    DEBUG_KEY_PAGE -> DEBUG_PAGE = (curDebugKeysState and DEBUG_KEY_PAGE) != 0L
                    DEBUG_KEY_VISUALIZE_OCCUPIED -> DEBUG_VISUALIZE_OCCUPIED = (curDebugKeysState and DEBUG_KEY_VISUALIZE_OCCUPIED) != 0L
                    DEBUG_KEY_DRAG -> DEBUG_DRAG = (curDebugKeysState and DEBUG_KEY_DRAG) != 0L
                    DEBUG_KEY_ICON_REORDER -> DEBUG_ICON_REORDER = (curDebugKeysState and DEBUG_KEY_ICON_REORDER) != 0L
                    DEBUG_KEY_ICON_DELIVER -> DEBUG_ICON_DELIVER = (curDebugKeysState and DEBUG_KEY_ICON_DELIVER) != 0L
                    DEBUG_KEY_ICON_DELIVER_S -> DEBUG_ICON_DELIVER_S = (curDebugKeysState and DEBUG_KEY_ICON_DELIVER_S) != 0L
                    DEBUG_KEY_ICON_RESIZE -> DEBUG_ICON_RESIZE = (curDebugKeysState and DEBUG_KEY_ICON_RESIZE) != 0L
                    DEBUG_KEY_ICON_FALLEN -> DEBUG_ICON_FALLEN = (curDebugKeysState and DEBUG_KEY_ICON_FALLEN) != 0L
                    DEBUG_KEY_SCREEN_LOCK -> DEBUG_SCREEN_LOCK = (curDebugKeysState and DEBUG_KEY_SCREEN_LOCK) != 0L
                    DEBUG_KEY_DATABASE -> DEBUG_DATABASE = (curDebugKeysState and DEBUG_KEY_DATABASE) != 0L
                    DEBUG_KEY_PAD_ROTATION -> DEBUG_PAD_ROTATION = (curDebugKeysState and DEBUG_KEY_PAD_ROTATION) != 0L
                    DEBUG_KEY_LOADER_TASK -> DEBUG_LOADER_TASK = (curDebugKeysState and DEBUG_KEY_LOADER_TASK) != 0L
                    DEBUG_KEY_ICON_CACHE -> DEBUG_ICON_CACHE = (curDebugKeysState and DEBUG_KEY_ICON_CACHE) != 0L
                }
            }

            // The summary of every flag is built and logged only when LogUtils.isLoggableDebug()
            // is true, so the long string is not assembled otherwise.
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    "Launcher",
                    "LogUtils",
                    "setDebugKeysState=$curDebugKeysState"
                            + ", \nDEBUG_ICON=$DEBUG_ICON"
                            + ", \nDEBUG_WIDGET=$DEBUG_WIDGET"
                            + ", \nDEBUG_CARD=$DEBUG_CARD"
                            + ", \nDEBUG_FOLDER=$DEBUG_FOLDER"
                            + ", \nDEBUG_STACK=$DEBUG_STACK"
                            + ", \nDEBUG_CELLLAYOUT_LAYOUT_PARAMS=$DEBUG_CELLLAYOUT_LAYOUT_PARAMS"
                            + ", \nDEBUG_ITEM_CONFIGURATION=$DEBUG_ITEM_CONFIGURATION"
                            + ", \nDEBUG_GRID_OCCUPANCY=$DEBUG_GRID_OCCUPANCY"
                            + ", \nDEBUG_CELLLAYOUT=$DEBUG_CELLLAYOUT"
                            + ", \nDEBUG_WORKSPACE=$DEBUG_WORKSPACE"
                            + ", \nDEBUG_PAGE=$DEBUG_PAGE"
                            + ", \nDEBUG_VISUALIZE_OCCUPIED=$DEBUG_VISUALIZE_OCCUPIED"
                            + ",\nDEBUG_DRAG=$DEBUG_DRAG"
                            + ", \nDEBUG_ICON_REORDER=$DEBUG_ICON_REORDER"
                            + ", \nDEBUG_ICON_DELIVER=$DEBUG_ICON_DELIVER"
                            + ", \nDEBUG_ICON_DELIVER_S=$DEBUG_ICON_DELIVER_S"
                            + ", \nDEBUG_ICON_RESIZE=$DEBUG_ICON_RESIZE"
                            + ", \nDEBUG_ICON_FALLEN=$DEBUG_ICON_FALLEN"
                            + ", \nDEBUG_SCREEN_LOCK=$DEBUG_SCREEN_LOCK"
                            + ", \nDEBUG_DATABASE=$DEBUG_DATABASE"
                            + "\nDEBUG_PAD_ROTATION=$DEBUG_PAD_ROTATION"
                            + ", \nDEBUG_LOADER_TASK=$DEBUG_LOADER_TASK"
                            + ", \nDEBUG_ICON_CACHE=$DEBUG_ICON_CACHE"
                )
            }
        }
    }

}
