/*
 * Defines the Settings keys and value codes for navigation mode, gesture bars, virtual-key layout,
 * circle-to-search and corner assistant, CUI and haptics, with static helpers that read and write
 * them. Most getters read an int, passing -1 or a named constant as the default, then pass through
 * only the listed codes and map anything else to -1. The one exception is
 * getSwipeUpGestureKeysMode, which maps anything else to
 * SWIPE_UP_GESTURE_KEYS_MODE_BACK_HOME_BACK. The nav-button setters write through
 * setMultiSystemUserSecureIntValue, and the is* helpers compare a value already returned by a
 * getter against a single code, so a -1 result gives false.
 */
package com.oplus.quickstep.common.settingsvalue

import android.content.Context
import android.os.Process.myUserHandle
import android.os.UserHandle
import com.android.common.config.ConfigLogger
import com.android.common.config.FeatureOption
import com.oplus.multiuser.OplusMultiUserManager
import com.oplus.quickstep.common.AbsSettingsValueProxy
import com.oplus.quickstep.common.MultiUserContentHelper

/**
 * All behaviour sits in the companion object, so callers use these helpers statically without
 * creating an instance.
 */
class NavigationSettingsValueProxy : AbsSettingsValueProxy() {

    companion object {
        /**
         * The CIRCLE_TO_SEARCH pair is also reused as the enable/disable codes for the
         * corner-assistant getters and their is* checks.
         */
        const val CIRCLE_TO_SEARCH_DISABLE = 0
        const val CIRCLE_TO_SEARCH_ENABLE = 1

        /**
         * Passed as the default when reading KEY_GESTURE_REGION_WIDTH, so a width of 0 comes back
         * unvalidated.
         */
        const val GESTURE_REGION_WIDTH_DEFAULT = 0

        /**
         * Passed as the default for KEY_NAVIBAR_GESTURE_VISIBILITY, so the hidden code 1 is what
         * the read falls to.
         */
        const val NAVIBAR_GESTURE_VISIBLE = 0
        const val NAVIBAR_GESTURE_HIDE = 1

        /**
         * The accepted values for the literal key "hide_navigationbar_enable" read in getNavState;
         * any other value is reported as -1.
         */
        const val NAV_STATE_VIRTUAL_KEY = 0
        const val NAV_STATE_VIRTUAL_KEY_AND_HIDE = 1
        const val NAV_STATE_SWIPE_UP_GESTURE = 2
        const val NAV_STATE_SWIPE_SIDE_GESTURE = 3

        /**
         * The accepted values of KEY_VIRTUAL_KEY_COMBINATION_TYPE; isRecentLeftOfHome tests only
         * for code 0.
         */
        const val VIRTUAL_KEY_COMBINATION_TYPE_RECENT_LEFT_OF_HOME = 0
        const val VIRTUAL_KEY_COMBINATION_TYPE_RECENT_RIGHT_OF_HOME = 1
        const val VIRTUAL_KEY_COMBINATION_TYPE_ORIGINAL_GESTURE_LEFT = 2
        const val VIRTUAL_KEY_COMBINATION_TYPE_ORIGINAL_GESTURE_RIGHT = 3


        /**
         * The numbering runs downward, with suspend = 0, hide = 1 and occupy = 2;
         * getSwipeUpGestureBarType accepts exactly these three.
         */
        const val SWIPE_UP_GESTURE_BAR_OCCUPY = 2
        const val SWIPE_UP_GESTURE_BAR_HIDE = 1
        const val SWIPE_UP_GESTURE_BAR_SUSPEND = 0

        /**
         * Here 0 means enabled and 1 means disabled, which is the reverse of the other on/off
         * pairs in this object where 1 enables.
         */
        const val SWIPE_UP_GESTURE_BAR_SUSPENDED_ENABLE = 0
        const val SWIPE_UP_GESTURE_BAR_SUSPENDED_DISABLE = 1

        /**
         * Unlike the suspended pair above, 1 enables here.
         */
        const val SWIPE_UP_GESTURE_MISTOUCH_PREVENTION_DISABLE = 0
        const val SWIPE_UP_GESTURE_MISTOUCH_PREVENTION_ENABLE = 1

        /**
         * Four accepted keys modes; an unrecognised stored value is replaced by BACK_HOME_BACK
         * (2), not -1.
         */
        const val SWIPE_UP_GESTURE_KEYS_MODE_RECENT_HOME_BACK = 0
        const val SWIPE_UP_GESTURE_KEYS_MODE_ONLY_HOME_RECENT = 1
        const val SWIPE_UP_GESTURE_KEYS_MODE_BACK_HOME_BACK = 2
        const val SWIPE_UP_GESTURE_KEYS_MODE_BACK_HOME_RECENT = 3

        /**
         * Accepted values for KEY_SWIPE_SIDE_GESTURE_BAR_TYPE; anything else reads as -1.
         */
        const val SWIPE_SIDE_GESTURE_BAR_TYPE_SUSPEND = 0
        const val SWIPE_SIDE_GESTURE_BAR_TYPE_HIDE = 1

        /**
         * On/off codes for switching apps from the side gesture, checked by
         * getSwipeSideEnableSwitchApp.
         */
        const val SWIPE_SIDE_GESTURE_SWITCH_APP_DISABLE = 0
        const val SWIPE_SIDE_GESTURE_SWITCH_APP_ENABLE = 1

        /**
         * On/off codes for side-gesture mistouch prevention, checked by
         * getSwipeSideGestureMistouchPreventionEnable.
         */
        const val SWIPE_SIDE_GESTURE_MISTOUCH_PREVENTION_DISABLE = 0
        const val SWIPE_SIDE_GESTURE_MISTOUCH_PREVENTION_ENABLE = 1

        /**
         * The disable code 0 is also the default passed when reading the back-vibrate key.
         */
        const val SWIPE_SIDE_GESTURE_BACK_VIBRATE_DISABLE = 0
        const val SWIPE_SIDE_GESTURE_BACK_VIBRATE_ENABLE = 1

        //disable all gestures
        const val FLAG_DISABLE_GESTURE_ALL = 0x10
        //disable gesture started from the menu key
        const val FLAG_DISABLE_GESTURE_MENU = 0x20

        /**
         * gesture disable flags, stored in Settings as disable_gestures
         */
        //disable the home gesture
        const val FLAG_DISABLE_GESTURE_HOME = 0x1
        //disable the back gesture
        const val FLAG_DISABLE_GESTURE_BACK = 0x2
        //disable expanding the status bar
        const val FLAG_DISABLE_GESTURE_EXPEND_STABAR = 0x4
        //disable expanding the navigation bar
        const val FLAG_DISABLE_GESTURE_EXPEND_NAVBAR = 0x8
        //flags that disable the navigation bar gesture
        const val FLAG_DISABLE_NAVBAR_GESTURE =
                (FLAG_DISABLE_GESTURE_ALL or FLAG_DISABLE_GESTURE_MENU
                        or FLAG_DISABLE_GESTURE_HOME or FLAG_DISABLE_GESTURE_EXPEND_NAVBAR)

        /**
         * FLAG_DISABLE_NAVBAR_GESTURE above combines 0x10 | 0x20 | 0x1 | 0x8 = 0x39 and leaves out
         * the back (0x2) and status-bar (0x4) bits. NONE has no bit set and is the default passed
         * by getDisableGesture.
         */
        const val FLAG_DISABLE_GESTURE_NONE = (0x0)

        //manual navigation bar hide state
        const val NAV_BAR_HIDE_STATE_SHOW = 0
        /**
         * isNavStashedHandlerHidden is true only for HIDE (1), so SHOW and the -1 fallback both
         * give false.
         */
        const val NAV_BAR_HIDE_STATE_HIDE = 1

        /**
         * NOT_FOUND equals the -1 default passed by getSpeechAssistCuiSupport, so an absent global
         * value compares equal to it.
         */
        const val TYPE_NOT_FOUND_SPEECH_ASSIST_CUI = -1
        const val TYPE_SUPPORT_SPEECH_ASSIST_CUI = 2

        /**
         * Default for KEY_CUI_WAKE_UP_OCR is DISABLE (0), and the result is returned without range
         * checking.
         */
        const val CUI_WAKE_UP_OCR_ENABLE = 1
        const val CUI_WAKE_UP_OCR_DISABLE = 0

        /**
         * Default for KEY_CUI_LONG_PRESS_ENABLE is DISABLE (0), and the result is returned without
         * range checking.
         */
        const val CUI_LONG_PRESS_ENABLE = 1
        const val CUI_LONG_PRESS_DISABLE = 0

        //normal state
        const val NORMAL_STATE_ORDINAL = 0
        //spring loaded state
        const val SPRING_LOADED_STATE_ORDINAL = 1
        //Overview UI
        const val OVERVIEW_STATE_ORDINAL = 2
        //Quick Switch Mode UI
        const val QUICK_SWITCH_STATE_ORDINAL = 4
        //all apps
        const val ALL_APPS_STATE_ORDINAL = 5
        //background app
        const val BACKGROUND_APP_STATE_ORDINAL = 6
        //hint state
        const val HINT_STATE_ORDINAL = 7

        /**
         * ON (1) is both the read default and the value returned when no Context is supplied to
         * getSystemHapticState.
         */
        const val HAPTIC_FEEDBACK_ON = 1

        const val HAPTIC_FEEDBACK_OFF = 0

        /**
         * Stores a bitmask built from the FLAG_DISABLE_GESTURE_* constants, not a single code.
         */
        const val KEY_DISABLE_GESTURE =
            "disable_gestures"
        /**
         * Written by setLauncherState and read back through getLauncherState's ordinal filter.
         */
        const val KEY_LAUNCHER_STATE = "launcher_state"
        const val KEY_GESTURE_REGION_REDUCE_ENABLE = "oplus_gesture_region_reduce_enable"
        const val KEY_GESTURE_REGION_WIDTH = "oplus_gesture_region_reduce_width"
        const val KEY_VIRTUAL_KEY_COMBINATION_TYPE = "settings_navigation_bar_combination"

        const val KEY_SWIPE_UP_GESTURE_KEYS_MODE = "settings_gesture_keys_mode"
        const val KEY_SWIPE_UP_GESTURE_BAR_TYPE = "hide_gesture_bar_enable"
        const val KEY_SWIPE_UP_GESTURE_BAR_SUSPENDED_ENABLE = "gesture_bar_mode_suspended"
        const val KEY_SWIPE_UP_GESTURE_MISTOUCH_PREVENTION_ENABLE = "gesture_mistouch_prevention_enable"

        const val KEY_SWIPE_SIDE_GESTURE_BAR_TYPE = "gesture_side_hide_bar_prevention_enable"
        const val KEY_SWIPE_SIDE_GESTURE_SWITCH_APP_ENABLE = "gesture_mistouch_switch_app_enable"
        const val KEY_SWIPE_SIDE_GESTURE_MISTOUCH_PREVENTION_ENABLE = "gesture_mistouch_prevention_side_enable"
        const val KEY_SWIPE_SIDE_GESTURE_BACK_VIBRATE_ENABLE = "gesture_side_back_vibrate_enable"

        const val KEY_CIRCLE_TO_SEARCH_GESTURE_ENABLE = "circle_to_search_enable_navi"
        const val KEY_CUI_WAKE_UP_OCR = "oplus_home_handle_wake_up_ocr_enable"
        const val KEY_CUI_LONG_PRESS_ENABLE = "oplus_gesture_handle_cui_enable"
        const val KEY_CIRCLE_TO_SEARCH_CORNER_ASSISTANT = "circle_to_search_corner_assist_enable"
        const val KEY_CIRCLE_TO_SEARCH_CORNER_ASSISTANT_NAVI = "circle_to_search_corner_assist_enable_navi"
        const val KEY_SPEECH_ASSIST_CUI_FEATURE = "oplus.speechassist.main.type"

        const val KEY_HAPTIC_FEEDBACK = "haptic_feedback_enabled"

        const val KEY_NAV_BUTTONS_POSITION = "navigation_buttons_position"
        const val KEY_NAV_BUTTONS_SWITCH_DIRECT = "navigation_buttons_switch_direct"

        const val KEY_NAV_BAR_HIDE_STATE = "manual_hide_navigationbar"

        const val KEY_NAVIBAR_GESTURE_VISIBILITY = "navbar_gesture_visibility"

        /**
         * Accepted values for KEY_NAV_BUTTONS_POSITION; getNavButtonsPosition maps any other value
         * to -1.
         */
        const val NAV_BUTTONS_POSITION_MIDDLE = 0
        const val NAV_BUTTONS_POSITION_NOT_MIDDLE = 1

        /**
         * Because LEFT is 0, isNavButtonsAtLeft(context) returns false for an unreadable value
         * (-1) rather than treating it as left.
         */
        const val NAV_BUTTONS_SWITCH_DIRECT_LEFT = 0
        const val NAV_BUTTONS_SWITCH_DIRECT_RIGHT = 1

        /**
         * The context must be non-null; the !! throws NullPointerException before anything is
         * written.
         */
        @JvmStatic
        fun setNavButtonsPosition(context: Context?, state: Int) {
            setMultiSystemUserSecureIntValue(context!!, KEY_NAV_BUTTONS_POSITION, state)
        }

        /**
         * Same null precondition and multi-user write path as setNavButtonsPosition.
         */
        @JvmStatic
        fun setNavButtonsSwitchDirect(context: Context?, state: Int) {
            setMultiSystemUserSecureIntValue(context!!, KEY_NAV_BUTTONS_SWITCH_DIRECT, state)
        }

        // Mirrors the value to the counterpart user when a multi-system user exists, then writes it for the current user
        @JvmStatic
        fun setMultiSystemUserSecureIntValue(context: Context, key: String, value: Int) {
            // When no multi-system user exists, the id equals USER_NULL and only the final
            // USER_CURRENT write happens.
            val multiSystemUserId: Int =
                OplusMultiUserManager.getInstance().getMultiSystemUserId()
            if (multiSystemUserId != UserHandle.USER_NULL) {
                val currentUserId: Int =
                    MultiUserContentHelper.getCurrentUserId(context)
                val isMultiSystemUser: Boolean =
                    OplusMultiUserManager.getInstance().isMultiSystemUserId(currentUserId)
                val isUserZero = currentUserId == 0
                // Example: with a multi-system user id of 11 and the current user 0, the value is
                // first written to user 11, then to USER_CURRENT. If the current user is the
                // multi-system user, the mirror write goes to user 0 instead. Any other current
                // user gets no mirror write.
                if (isMultiSystemUser) {
                    setSecureIntValue(context, key, value, 0)
                } else if (isUserZero) {
                    setSecureIntValue(context, key, value, multiSystemUserId)
                }
            }
            // Runs in every case, including when a mirror write was made, so the current user's
            // copy is always written last.
            setSecureIntValue(context, key, value, UserHandle.USER_CURRENT)
        }

        /**
         * Returns the raw bitmask with no filtering, so combined flags such as 0x3 (home and back)
         * come back as-is. It reads for the process's own user.
         */
        fun getDisableGesture(context: Context): Int =
            getSecureIntValue(
                context,
                KEY_DISABLE_GESTURE,
                FLAG_DISABLE_GESTURE_NONE,
                myUserHandle().hashCode()
            )

        /**
         * Targets UserHandle.USER_CURRENT rather than the process's user, and returns the value
         * with -1 as the default and no range check.
         */
        fun getGestureRegionReduceEnable(context: Context): Int =
            getSecureIntValue(
                context,
                KEY_GESTURE_REGION_REDUCE_ENABLE,
                -1,
                UserHandle.USER_CURRENT
            )

        /**
         * Also targets USER_CURRENT; the width is returned unvalidated, with 0 as the default.
         */
        fun getGestureRegionWidth(context: Context): Int =
            getSecureIntValue(
                context,
                KEY_GESTURE_REGION_WIDTH,
                GESTURE_REGION_WIDTH_DEFAULT,
                UserHandle.USER_CURRENT
            )


        /**
         * Writes with the overload that takes no user id, while getLauncherState reads with the
         * process's own user handle.
         */
        fun setLauncherState(context: Context, state: Int) {
            setSecureIntValue(context, KEY_LAUNCHER_STATE, state)
        }

        fun getLauncherState(context: Context): Int {
            val state = getSecureIntValue(
                context,
                KEY_LAUNCHER_STATE,
                -1,
                myUserHandle().hashCode()
            )
            // Ordinal 3 is not in the list, so a stored 3 reads back as -1, as do unset and
            // negative values.
            return when (state) {
                NORMAL_STATE_ORDINAL,
                SPRING_LOADED_STATE_ORDINAL,
                OVERVIEW_STATE_ORDINAL,
                QUICK_SWITCH_STATE_ORDINAL,
                ALL_APPS_STATE_ORDINAL,
                BACKGROUND_APP_STATE_ORDINAL,
                HINT_STATE_ORDINAL,
                -> state
                else -> -1
            }
        }

        /**
         * Returns whatever is stored, with hidden (1) as the default and no range check.
         */
        fun getNaviBarGestureVisibility(context: Context): Int {
            return getSecureIntValue(
                context,
                KEY_NAVIBAR_GESTURE_VISIBILITY,
                NAVIBAR_GESTURE_HIDE,
                myUserHandle().hashCode()
            )
        }

        /**
         * Reads a literal key through getSecureIntValueByUser, which takes no explicit user
         * argument here, and logs the value together with the process's user id.
         */
        fun getNavState(context: Context): Int {
            val state = getSecureIntValueByUser(
                context,
                "hide_navigationbar_enable",
                -1
            )
            ConfigLogger.logIntValues(state, myUserHandle().hashCode(), "getNavState value = ",
                ", userId = ", "NavigationSettingsValueProxy ")
            // Only codes 0 to 3 pass; for example, a stored 4 or the -1 default both return -1.
            return when (state) {
                NAV_STATE_VIRTUAL_KEY,
                NAV_STATE_VIRTUAL_KEY_AND_HIDE,
                NAV_STATE_SWIPE_UP_GESTURE,
                NAV_STATE_SWIPE_SIDE_GESTURE -> state
                else -> -1
            }
        }

        /**
         * Read through getSecureIntValueByUser, the same way as getNavState, rather than with an
         * explicit user handle.
         */
        fun getVirtualKeyCombinationType(context: Context): Int {
            val state = getSecureIntValueByUser(
                context,
                KEY_VIRTUAL_KEY_COMBINATION_TYPE,
                -1
            )
            return when (state) {
                VIRTUAL_KEY_COMBINATION_TYPE_RECENT_LEFT_OF_HOME,
                VIRTUAL_KEY_COMBINATION_TYPE_RECENT_RIGHT_OF_HOME,
                VIRTUAL_KEY_COMBINATION_TYPE_ORIGINAL_GESTURE_LEFT,
                VIRTUAL_KEY_COMBINATION_TYPE_ORIGINAL_GESTURE_RIGHT,
                -> state
                else -> -1
            }
        }

        fun getSwipeUpGestureKeysMode(context: Context): Int {
            val mode = getSecureIntValue(
                context,
                KEY_SWIPE_UP_GESTURE_KEYS_MODE,
                -1,
                myUserHandle().hashCode()
            )
            // Example: a stored 7 or the -1 default returns 2 (BACK_HOME_BACK), so callers never
            // see -1 from this getter.
            return when (mode) {
                SWIPE_UP_GESTURE_KEYS_MODE_RECENT_HOME_BACK,
                SWIPE_UP_GESTURE_KEYS_MODE_ONLY_HOME_RECENT,
                SWIPE_UP_GESTURE_KEYS_MODE_BACK_HOME_BACK,
                SWIPE_UP_GESTURE_KEYS_MODE_BACK_HOME_RECENT,
                -> mode
                else -> SWIPE_UP_GESTURE_KEYS_MODE_BACK_HOME_BACK
            }
        }

        /**
         * Codes 0 to 2 pass through and anything else yields -1.
         */
        fun getSwipeUpGestureBarType(context: Context): Int {
            val type = getSecureIntValue(
                context,
                KEY_SWIPE_UP_GESTURE_BAR_TYPE,
                -1,
                myUserHandle().hashCode()
            )
            return when (type) {
                SWIPE_UP_GESTURE_BAR_SUSPEND,
                SWIPE_UP_GESTURE_BAR_HIDE,
                SWIPE_UP_GESTURE_BAR_OCCUPY,
                -> type
                else -> -1
            }
        }

        /**
         * Only 0 (show) and 1 (hide) are accepted; feed the result to isNavStashedHandlerHidden.
         */
        fun getNavBarHideState(context: Context): Int {
            val type = getSecureIntValue(
                context,
                KEY_NAV_BAR_HIDE_STATE,
                -1,
                myUserHandle().hashCode()
            )
            return when (type) {
                NAV_BAR_HIDE_STATE_SHOW,
                NAV_BAR_HIDE_STATE_HIDE
                -> type
                else -> -1
            }
        }

        /**
         * Takes a value from getNavBarHideState rather than reading Settings itself.
         */
        fun isNavStashedHandlerHidden(state: Int): Boolean = state == NAV_BAR_HIDE_STATE_HIDE

        /**
         * Remember the inverted meaning: a result of 0 means the suspended bar is enabled.
         */
        fun getSwipeUpGestureBarSuspendEnable(context: Context): Int {
            val type = getSecureIntValue(
                context,
                KEY_SWIPE_UP_GESTURE_BAR_SUSPENDED_ENABLE,
                -1,
                myUserHandle().hashCode()
            )
            return when (type) {
                SWIPE_UP_GESTURE_BAR_SUSPENDED_ENABLE,
                SWIPE_UP_GESTURE_BAR_SUSPENDED_DISABLE,
                -> type
                else -> -1
            }
        }

        /**
         * Returns 1 or 0 as stored, and -1 for anything else.
         */
        fun getSwipeUpGestureMistouchPreventionEnable(context: Context): Int {
            val type = getSecureIntValue(
                context,
                KEY_SWIPE_UP_GESTURE_MISTOUCH_PREVENTION_ENABLE,
                -1,
                myUserHandle().hashCode()
            )
            return when (type) {
                SWIPE_UP_GESTURE_MISTOUCH_PREVENTION_ENABLE,
                SWIPE_UP_GESTURE_MISTOUCH_PREVENTION_DISABLE,
                -> type
                else -> -1
            }
        }

        /**
         * Accepts suspend (0) and hide (1); anything else yields -1.
         */
        fun getSwipeSideGestureBarType(context: Context): Int {
            val type = getSecureIntValue(
                context,
                KEY_SWIPE_SIDE_GESTURE_BAR_TYPE,
                -1,
                myUserHandle().hashCode()
            )
            return when (type) {
                SWIPE_SIDE_GESTURE_BAR_TYPE_SUSPEND,
                SWIPE_SIDE_GESTURE_BAR_TYPE_HIDE,
                -> type
                else -> -1
            }
        }

        /**
         * Returns the stored 0 or 1, and -1 otherwise.
         */
        fun getSwipeSideEnableSwitchApp(context: Context): Int {
            val value = getSecureIntValue(
                context,
                KEY_SWIPE_SIDE_GESTURE_SWITCH_APP_ENABLE,
                -1,
                myUserHandle().hashCode()
            )
            return when (value) {
                SWIPE_SIDE_GESTURE_SWITCH_APP_ENABLE,
                SWIPE_SIDE_GESTURE_SWITCH_APP_DISABLE,
                -> value
                else -> -1
            }
        }

        /**
         * The same validation pattern as the swipe-up mistouch getter, using the side-gesture key.
         */
        fun getSwipeSideGestureMistouchPreventionEnable(context: Context): Int {
            val type = getSecureIntValue(
                context,
                KEY_SWIPE_SIDE_GESTURE_MISTOUCH_PREVENTION_ENABLE,
                -1,
                myUserHandle().hashCode()
            )
            return when (type) {
                SWIPE_SIDE_GESTURE_MISTOUCH_PREVENTION_ENABLE,
                SWIPE_SIDE_GESTURE_MISTOUCH_PREVENTION_DISABLE,
                -> type
                else -> -1
            }
        }

        /**
         * The default passed is DISABLE (0) rather than -1, yet an out-of-range stored value still
         * maps to -1.
         */
        fun getSwipeSideEnableBackVibrate(context: Context): Int {
            val value = getSecureIntValue(
                context,
                KEY_SWIPE_SIDE_GESTURE_BACK_VIBRATE_ENABLE,
                SWIPE_SIDE_GESTURE_BACK_VIBRATE_DISABLE,
                myUserHandle().hashCode()
            )
            return when (value) {
                SWIPE_SIDE_GESTURE_BACK_VIBRATE_ENABLE,
                SWIPE_SIDE_GESTURE_BACK_VIBRATE_DISABLE,
                -> value
                else -> -1
            }
        }

        /**
         * True only for exactly 1, so any other stored value counts as off.
         */
        fun isSystemHapticEnable(status: Int): Boolean {
            return status == HAPTIC_FEEDBACK_ON
        }

        /**
         * With a null context this skips the read and reports ON. Otherwise it reads through
         * getSystemIntValue for the process's own user.
         */
        @JvmStatic
        fun getSystemHapticState(context: Context?): Int =
            if (context != null) getSystemIntValue(
                context,
                KEY_HAPTIC_FEEDBACK,
                HAPTIC_FEEDBACK_ON,
                myUserHandle().hashCode()
            ) else {
                HAPTIC_FEEDBACK_ON
            }

        /**
         * The parameter is nullable, but the !! means a null context throws instead of returning
         * -1.
         */
        @JvmStatic
        fun getNavButtonsPosition(context: Context?): Int {
            val position = getSecureIntValue(
                context!!,
                KEY_NAV_BUTTONS_POSITION,
                -1
            )
            return when (position) {
                NAV_BUTTONS_POSITION_MIDDLE,
                NAV_BUTTONS_POSITION_NOT_MIDDLE,
                -> position
                else -> -1
            }
        }

        /**
         * Same null precondition as getNavButtonsPosition; the result feeds
         * isNavButtonsAtLeft(context).
         */
        @JvmStatic
        fun getNavButtonsSwitchDirect(context: Context?): Int {
            val direct = getSecureIntValue(
                context!!,
                KEY_NAV_BUTTONS_SWITCH_DIRECT,
                -1
            )
            return when (direct) {
                NAV_BUTTONS_SWITCH_DIRECT_LEFT,
                NAV_BUTTONS_SWITCH_DIRECT_RIGHT,
                -> direct
                else -> -1
            }
        }

        /**
         * Overload for a value already read with getVirtualKeyCombinationType, which avoids a
         * second Settings read.
         */
        fun isRecentLeftOfHome(state: Int): Boolean =
            state == VIRTUAL_KEY_COMBINATION_TYPE_RECENT_LEFT_OF_HOME

        /**
         * Reads and compares in one step; -1 or any other code gives false.
         */
        fun isRecentLeftOfHome(context: Context): Boolean =
            getVirtualKeyCombinationType(context) == VIRTUAL_KEY_COMBINATION_TYPE_RECENT_LEFT_OF_HOME

        /**
         * Overload for a value already obtained from getNavButtonsSwitchDirect.
         */
        fun isNavButtonsAtLeft(state: Int): Boolean =
            state == NAV_BUTTONS_SWITCH_DIRECT_LEFT

        /**
         * Calls getNavButtonsSwitchDirect, so the context-not-null requirement applies here too.
         */
        fun isNavButtonsAtLeft(context: Context): Boolean =
            getNavButtonsSwitchDirect(context) == NAV_BUTTONS_SWITCH_DIRECT_LEFT

        /**
         * The default depends on the device feature: enabled (1) when FeatureOption reports
         * circle-to-search support, else disabled (0). The stored value is returned unvalidated.
         */
        @JvmStatic
        fun getCircleToSearchGestureState(context: Context?): Int {
            val state = if (FeatureOption.isSupportCircleToSearch()
            ) CIRCLE_TO_SEARCH_ENABLE else CIRCLE_TO_SEARCH_DISABLE
            return getSecureIntValue(
                context!!,
                KEY_CIRCLE_TO_SEARCH_GESTURE_ENABLE,
                state,
                myUserHandle().hashCode()
            )
        }

        /**
         * Reads KEY_CIRCLE_TO_SEARCH_CORNER_ASSISTANT, with a default chosen by the
         * circle-to-search feature check.
         */
        @JvmStatic
        fun getCornerAssistantForCircleToSearch(context: Context?): Int {
            val state = if (FeatureOption.isSupportCircleToSearch()
            ) CIRCLE_TO_SEARCH_ENABLE else CIRCLE_TO_SEARCH_DISABLE
            return getSecureIntValue(
                context!!,
                KEY_CIRCLE_TO_SEARCH_CORNER_ASSISTANT,
                state,
                myUserHandle().hashCode()
            )
        }

        /**
         * Reads the _navi corner-assistant key, with a default chosen by
         * FeatureOption.isSupportGemini instead of the circle-to-search check.
         */
        @JvmStatic
        fun getCornerAssistantGestureState(context: Context): Int {
            val state = if (FeatureOption.isSupportGemini()
            ) CIRCLE_TO_SEARCH_ENABLE else CIRCLE_TO_SEARCH_DISABLE
            return getSecureIntValue(
                context,
                KEY_CIRCLE_TO_SEARCH_CORNER_ASSISTANT_NAVI,
                state,
                myUserHandle().hashCode()
            )
        }

        /**
         * Reads the same key as getCornerAssistantForCircleToSearch. The two differ only in which
         * feature check picks the default, so they can disagree only when the key is unset.
         */
        @JvmStatic
        fun getCornerAssistantVirtualKey(context: Context): Int {
            val state = if (FeatureOption.isSupportGemini()
            ) CIRCLE_TO_SEARCH_ENABLE else CIRCLE_TO_SEARCH_DISABLE
            return getSecureIntValue(
                context,
                KEY_CIRCLE_TO_SEARCH_CORNER_ASSISTANT,
                state,
                myUserHandle().hashCode()
            )
        }

        /**
         * The four is* checks below all compare against CIRCLE_TO_SEARCH_ENABLE (1) and differ
         * only in which getter's result they are meant for.
         */
        fun isCircleToSearchGestureEnable(state: Int): Boolean {
            return state == CIRCLE_TO_SEARCH_ENABLE
        }

        fun isCornerAssistantForCircleToSearch(state: Int): Boolean {
            return state == CIRCLE_TO_SEARCH_ENABLE
        }

        fun isCornerAssistantGestureState(state: Int): Boolean {
            return state == CIRCLE_TO_SEARCH_ENABLE
        }

        fun isCornerAssistantVirtualKey(state: Int): Boolean {
            return state == CIRCLE_TO_SEARCH_ENABLE
        }

        /**
         * Reads from the global table with -1 as the default; compare the result with
         * TYPE_SUPPORT_SPEECH_ASSIST_CUI (2).
         */
        fun getSpeechAssistCuiSupport(context: Context): Int {
            return getGlobalIntValue(context, KEY_SPEECH_ASSIST_CUI_FEATURE, -1)
        }

        /**
         * Uses the overload without a user argument, unlike most getters here.
         */
        fun getCuiOcrWakeUpEnable(context: Context): Int {
            return getSecureIntValue(context, KEY_CUI_WAKE_UP_OCR, CUI_WAKE_UP_OCR_DISABLE)
        }

        /**
         * Also uses the no-user overload, with DISABLE (0) as the default.
         */
        fun getCuiLongPressEnable(context: Context): Int {
            return getSecureIntValue(context, KEY_CUI_LONG_PRESS_ENABLE, CUI_LONG_PRESS_DISABLE)
        }
    }

    override fun checkValidity(context: Context) {

    }
}
