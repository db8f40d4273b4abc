/*
 * Collects the constants for pinning a task as a capsule: content-provider addresses and method
 * names, bundle keys for configuration and parameters, state and result codes, animation and warp
 * tuning values, and feature switches. Every member is a compile-time constant except the crop
 * interpolator. That interpolator is created once, when Animation is first accessed.
 */
package com.android.launcher3.capsule

import android.view.animation.PathInterpolator

object CapsuleAnimationConstant {

    object Api {
        /**
         * Provider URI; the two method names below name separate pin and cancel-pin operations.
         */
        const val URI_CAPSULE = "content://com.oplus.card.server.systemui.provider/"
        const val METHOD_CAPSULE_PIN = "oplus_pin_task"
        const val METHOD_CAPSULE_UNPIN = "oplus_cancel_pin"
    }

    object State {
        const val BACK_CAPSULE_FLAG = -1000
        /**
         * Success is -1, not 0, so check results against this constant rather than zero.
         */
        const val RESULT_CODE_SUCCESS = -1
        const val CARD_STATE_DISPLAY = 1

        const val ANIMATOR_STATE_END = 0
        /**
         * Interrupted end (-1) is distinct from normal end (0), so a cancelled animation can be
         * told apart from a finished one.
         */
        const val ANIMATOR_STATE_INTERRUPTED_END = -1
        const val ANIMATOR_STATE_START = 1
    }

    object BundleKeys {
        // 配置项
        const val KEY_BLACK_PKGS = "pinBlackPkgs"
        const val KEY_BLACK_COMPONENTS = "pinBlackComponents"
        const val KEY_PACKAGE_NAME = "packagename"
        const val KEY_FORBIDDEN_PIN_PACKAGE = "liveAlertPkgList"
        const val KEY_TASK_LIST = "pkgTaskList"
        // 参数项
        const val PARAM_CAPSULE_PID = "pid"
        const val PARAM_CAPSULE_UID = "uid"
        const val PARAM_CAPSULE_TASK_ID = "taskId"
        const val PARAM_CAPSULE_ENTRANCE = "from"
        const val PARAM_CAPSULE_ORIENTATION = "orientation"
        const val PARAM_CAPSULE_BASE_INTENT = "baseIntent"
        const val PARAM_CAPSULE_RESULT = "resultCode"
        const val PARAM_CAPSULE_USER_ID = "userId"
        const val PARAM_CAPSULE_PACKAGE_NAME = "packageName"
        // 属性项
        const val CARD_STATE = "cardState"
        const val OPEN_ANIM_STATE = "ANIM_RUNNING_STATE"
    }

    object Animation {
        const val MIN_VISIBLE_CHANGE_SCALE = 0.007f
        const val MIN_VISIBLE_CHANGE_X = 0.3f
        const val MIN_VISIBLE_CHANGE_Y = 0.1f

        const val MAX_CAPSULE_SCALE = 1.0f
        /**
         * Capsule scale spans 0.9 to 1.0, a 10% range.
         */
        const val MIN_CAPSULE_SCALE = 0.9f
        const val MAX_CAPSULE_BLUR = 400.0f

        const val WINDOW_ALPHA_PROGRESS = 0.98f


        const val CLOSE_WINDOW_START_CLIP = 0.0f
        /**
         * The clip range runs 0.0 to 1.0, but clipping actually starts at 0.9, leaving the last
         * tenth of the range.
         */
        const val CLOSE_WINDOW_REAL_START_CLIP = 0.9f
        const val CLOSE_WINDOW_STOP_CLIP = 1.0f

        const val DURATION_CLOSING = 500L

        /**
         * A symmetric ease-in-out cubic Bezier; it cannot be const because PathInterpolator is an
         * object.
         */
        val CAPSULE_CROP_INTERPOLATOR = PathInterpolator(0.42f, 0.0f, 0.58f, 1.0f)
    }

    object PinOperation {
        // Pin 操作来源
        const val PIN_FROM_GESTURE = 11
        const val PIN_FROM_MENU = 12

        // Unpin 操作来源
        const val UNPIN_FROM_MENU = 21
        const val UNPIN_FROM_TASK_SLIDE_UP = 22
    }

    /**
     * SCREEN_HEIGHT_PARAM evaluates to about 0.667, and the X velocity bounds span 12 (8 to 20).
     */
    object WarpEffect {
        // 模糊半径
        const val BLUR_RADIUS = 160.0f
        // 屏幕高度系数
        const val SCREEN_HEIGHT_PARAM = 2f / 3f
        // 偏斜强度
        const val SKEW_INTENSITY = -1.0f
        // 最小 X 轴速度
        const val MIN_VELOCITY_X = 8.0f
        // 最大 X 轴速度
        const val MAX_VELOCITY_X = 20.0f
        // 翘曲效果强度
        const val WARP_AMOUNT = 3.5f
        // 偏斜强度完成进度
        const val SKEW_INTENSITY_END_PROGRESS = 0.7f
        // 最大 Z 轴层级
        const val SURFACE_ORDER_MAX_Z = 100
        // 最大目标旋转角度
        const val TARGET_ROTATION_MAX = 25.0f
        // 90 度旋转
        const val ROTATION_90 = 90.0f
    }

    /**
     * Const values are inlined where they are used, so code that reads these flags must be
     * recompiled after a change.
     */
    object Feature {
        /** 胶囊是否可用 */
        const val CAPSULE_SUPPORT = true
        const val DEBUG_LOG = false
    }
}
