/*
 * Reads and writes integer Android settings from the global, system and secure tables for recents
 * and launcher code: bracket space, fold device state, child mode, super power save, focus mode,
 * the well-being assistant and a bit mask of overlay scenes. Everything lives in the companion,
 * and each getter passes its key and a fallback default to the shared getGlobalIntValue,
 * getSystemIntValue or getSecureIntValue helpers. Overlay scene changes run on the UI helper
 * executor, where they read the stored mask, merge in the change and write the result back.
 */
package com.oplus.quickstep.common.settingsvalue

import android.content.Context
import com.android.common.util.AppFeatureUtils
import com.android.common.util.BrandComponentUtils
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.OplusExecutors
import com.oplus.quickstep.common.AbsSettingsValueProxy
import com.oplus.quickstep.layout.stack.OplusStackRecentsConfig

class CommonSettingsValueProxy : AbsSettingsValueProxy() {

    /**
     * Left empty because every member is in the companion, so an instance holds nothing to check.
     */
    override fun checkValidity(context: Context) {}

    companion object Companion {

        /**
         * Resolved once, when the companion is first initialized.
         */
        val FOCUS_MODE_PKG: String = BrandComponentUtils.getString(BrandComponentUtils.COMMONSETTINGSVALUEPROXY_FOCUS_MODE_PKG)

        const val KEY_BRACKET_SPACE_SWITCH = "bracket_space_main_switch"//0 关  1 开
        const val KEY_BRACKET_SPACE_MODE = "bracket_mode_settings"//0 平行 1阶梯

        const val KEY_SYSTEM_FOLDING_ANGLE = "system_folding_angle_for_oplus"

        const val BRACKET_SPACE_OPEN = 1
        const val BRACKET_SPACE_CLOSE = 0

        const val BRACKET_MODE_OPEN = 1

        const val FOCUS_MODE_STATE_DEFAULT: Int = 0
        const val FOCUS_MODE_STATE_ON: Int = 1

        const val KEY_CHILD_MODE_STATE = "children_mode_on"
        const val CHILD_MODE_STATE_OFF: Int = 0
        const val CHILD_MODE_STATE_ON: Int = 1

        const val KEY_OPLUS_SYSTEM_DEVICE_STATE = "oplus_system_device_state"
        const val DEVICE_STATE_CLOSE = 0;
        const val DEVICE_STATE_TENT = 1;
        const val DEVICE_STATE_HALF_OPEN = 2;
        const val DEVICE_STATE_OPEN = 3;

        const val KEY_WELL_BEING_ASSISTANT_MODE_STATE =
            "key_well_being_assistant_mode_state"
        const val WELL_BEING_ASSISTANT_OFF: Int = 0
        const val WELL_BEING_ASSISTANT_ON: Int = 1

        const val KEY_SUPER_POWERSAVE_MODE_STATE =
            "super_powersave_mode_state"
        const val SUPER_POWERSAVE_MODE_STATE_OFF: Int = 0
        const val SUPER_POWERSAVE_MODE_STATE_ON: Int = 1

        const val KEY_FORCE_CANCEL_RECENTS_ANIM_STATE = "force_cancel_recents_anim_state"
        const val FORCE_CANCEL_RECENTS_CLOSE = 0
        const val FORCE_CANCEL_RECENTS_OPEN = 1

        const val OVERLAY_LAUNCHER_SCENE = "overlay_launcher_scene"
        /**
         * Each scene is its own bit, so several can be active together. For example, 1 or 4 = 5
         * means global search and slide-up info are both on.
         */
        const val GLOBAL_SEARCH_SCENE = 1 shl 0
        const val ASSISTANT_SCREEN_SCENE = 1 shl 1
        const val SLIDE_UP_INFO_SCENE = 1 shl 2

        const val KEY_FOCUS_MODE_STATE = "focusmode_switch"

        @JvmStatic
        fun setOverlayLauncherScene(context: Context, value: Int) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i("AbsSettingsValueProxy", "setOverlayLauncherScene: $value")
            }
            setSecureIntValue(context, OVERLAY_LAUNCHER_SCENE, value)
        }

        @JvmStatic
        fun addLauncherOverlayScene(context: Context, value: Int) {
            // Read-modify-write on the helper executor. For example, a stored mask of 1 plus an
            // added value of 2 gives 1 or 2 = 3.
            OplusExecutors.getUI_HELPER_EXECUTOR().execute {
                setOverlayLauncherScene(context, value or getOverlayLauncherScene(context))
            }
        }

        @JvmStatic
        fun removeLauncherOverlayScene(context: Context, value: Int) {
            OplusExecutors.getUI_HELPER_EXECUTOR().execute {
                // Clears only the given bits. For example, a stored mask of 3 with a removed value
                // of 1 gives ~1 and 3 = 2.
                setOverlayLauncherScene(context, value.inv() and getOverlayLauncherScene(context))
            }
        }

        fun resetOverlayLauncherScene(context: Context) {
            OplusExecutors.getUI_HELPER_EXECUTOR().execute {
                // Clears every scene bit at once, whatever was stored.
                setOverlayLauncherScene(context, 0)
            }
        }

        fun getForceCancelRecentsAnimState(context: Context): Int {
            // An unset key reads as FORCE_CANCEL_RECENTS_OPEN (1), so the absence of a value means
            // force-cancel is on.
            return getGlobalIntValue(context, KEY_FORCE_CANCEL_RECENTS_ANIM_STATE, FORCE_CANCEL_RECENTS_OPEN)
        }

        fun getOplusSystemDeviceState(context: Context): Int {
            // An unset key reads as DEVICE_STATE_CLOSE (0).
            return getGlobalIntValue(context, KEY_OPLUS_SYSTEM_DEVICE_STATE, DEVICE_STATE_CLOSE)
        }

        fun getWellBeingAssistantModeState(context: Context): Int {
            return getSystemIntValue(context, KEY_WELL_BEING_ASSISTANT_MODE_STATE, WELL_BEING_ASSISTANT_OFF, 0)
        }

        fun getSuperPowerSaveModeState(context: Context): Int {
            return getSystemIntValue(context, KEY_SUPER_POWERSAVE_MODE_STATE, SUPER_POWERSAVE_MODE_STATE_OFF, 0)
        }

        fun getBracketSpaceMainSwitchState(context: Context): Int {
            // The fallback for an unset key follows the feature flag read by
            // bracketSpaceDefaultEnable.
            return getSystemIntValue(context, KEY_BRACKET_SPACE_SWITCH, bracketSpaceDefaultEnable())
        }

        @JvmStatic
        fun bracketSpaceDefaultEnable(): Int {
            return if (AppFeatureUtils.isBracketSpaceDefaultEnable) {
                BRACKET_SPACE_OPEN
            } else {
                BRACKET_SPACE_CLOSE
            }
        }

        /**
         * An unset key reads as 1, which the key's comment marks as stepped mode.
         */
        fun getBracketSpaceModeState(context: Context): Int {
            return getSystemIntValue(context, KEY_BRACKET_SPACE_MODE, BRACKET_MODE_OPEN)
        }

        fun getFocusModeState(context: Context): Int =
            getSecureIntValue(context, KEY_FOCUS_MODE_STATE, FOCUS_MODE_STATE_DEFAULT, android.os.Process.myUserHandle().hashCode())

        fun getChildModeState(context: Context): Int {
            return getGlobalIntValue(context, KEY_CHILD_MODE_STATE, CHILD_MODE_STATE_OFF)
        }

        fun getOverlayLauncherScene(context: Context): Int {
            return getSecureIntValue(context, OVERLAY_LAUNCHER_SCENE, 0)
        }

        fun inChildMode(context: Context): Boolean {
            // Only an exact 1 counts as child mode, and any other stored value reads as off.
            return getChildModeState(context) == CHILD_MODE_STATE_ON
        }

        /**
         * The JvmName keeps this getter from clashing on the JVM with the isStackLayout() function
         * of the same name.
         */
        @get:JvmName("isStackLayoutProp")
        @JvmStatic
        val isStackLayout: Boolean get() = isStackLayout()

        @JvmStatic
        fun isStackLayout(): Boolean {
            // Calls the delegate's getValue directly, with this companion as the receiver, to read
            // mEnable.
            return OplusStackRecentsConfig.mEnable.getValue(this, OplusStackRecentsConfig::mEnable)
        }
    }
}
