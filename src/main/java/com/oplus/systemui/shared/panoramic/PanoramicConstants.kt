/*
 * Shared keys and integer codes for panoramic window animations: bundle and extra keys, end-target
 * codes, start-bounds policies and flexible window state codes. Codes from different families may
 * repeat, so TYPE_APP_TO_MINI and STATE_FULL_ZONE_TO_MINI are both 4.
 */
package com.oplus.systemui.shared.panoramic

object PanoramicConstants {

    const val KEY_EXTRA_BUNDLE = "androidx.activity.extra"

    const val EXTRA_KEY_LAUNCH_REMOTE_FINISH_TYPE: String =
        "EXTRA_KEY_LAUNCH_REMOTE_FINISH_TYPE"
    const val EXTRA_KEY_GO_NORMAL_STATE_WHEN_LAUNCH: String =
        "EXTRA_KEY_GO_NORMAL_STATE_WHEN_LAUNCH"

    /**
     * End-target codes read through AnimationFlag.endTarget. Code 6 is TYPE_HIDE_ALL, below.
     */
    const val TYPE_KEEP_STATE_SAME = 0
    const val TYPE_ENTER_EAR = 1
    const val TYPE_ENTER_TILE = 2
    const val TYPE_ENTER_ORIGINAL = 3
    const val TYPE_APP_TO_MINI = 4
    const val TYPE_ALL_TO_MINI = 5
    const val TYPE_ALL_TO_MINI_FOR_CAPSULE = 7

    const val STATE_FULL_ZONE_TO_MINI = 4

    const val TYPE_HIDE_ALL = 6

    const val ACTION_PANORAMA_RESTORE_EAR_TO_NORMAL: String =
        "com.android.launcher.panorama.action.RESTORE_EAR_TO_NORMAL"

    const val IS_ON_TASKSAPPEARED_CALLBACK: String = "isOnTasksAppearedCallback"

    const val ADJUST_START_BOUNDS_TO_USER_RECT: Int = 1
    const val ADJUST_START_BOUNDS_TO_READY_RECT: Int = 2

    const val KEY_ADJUST_START_BOUNDS_POLICY: String = "adjust_start_bounds_policy"

    const val FLAG_ON_START_FLOATWINDOW_FROM_DESKTOP: Int = 27

    const val FLAG_ZOOM_LAUNCH_KEY: String =
        "android:activity.mZoomLaunchFlags"

    /**
     * PanoramicAppInfo compares its window states with these codes, and
     * changeWindowStateByLauncher tests -1 as a literal.
     */
    const val FLEXIBLE_DEFAULT_STATE: Int = 1
    const val FLEXIBLE_MINI_STATE: Int = 2

    const val FLEXIBLE_EAR_STATE: Int = 8
    const val FLEXIBLE_GONE_STATE: Int = -1

    const val FLEXIBLE_TILING_STATE: Int = 9

    /**
     * Checked again on each read: TYPE_ALL_TO_MINI when V3 is supported, TYPE_ENTER_ORIGINAL
     * otherwise.
     */
    @JvmStatic
    val endTargetV3: Int
        get() = if (PanoramicReflectUtil.supportPanoramicV3()) TYPE_ALL_TO_MINI else TYPE_ENTER_ORIGINAL
}
