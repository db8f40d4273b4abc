/*
 * Holds the geometry and window state of one panoramic task and turns an AnimationFlag scene into
 * the start rect, end rect, corner radii, alpha and tilt angle for its animation. updateAppBounds
 * fills the rects and marks the record valid. getAnimEndRectAndUpdateState first moves
 * isLikelyToState to the state the scene leads to, which on V3 may also replace userRect with
 * miniRect, and then reads the end rect. windowState is written only by
 * changeWindowStateByLauncher, and getAnimStartRect and the SWIPE_TO_MINI end rect read it. Most
 * getters hand back the live Rect fields themselves, so a caller that edits one changes this
 * record.
 */
package com.oplus.systemui.shared.panoramic

import android.graphics.PointF
import android.graphics.Rect

import com.oplus.basecommon.log.LogUtils
import com.oplus.systemui.shared.panoramic.PanoramicConstants.FLEXIBLE_DEFAULT_STATE
import com.oplus.systemui.shared.panoramic.PanoramicConstants.FLEXIBLE_EAR_STATE
import com.oplus.systemui.shared.panoramic.PanoramicConstants.FLEXIBLE_GONE_STATE
import com.oplus.systemui.shared.panoramic.PanoramicConstants.FLEXIBLE_MINI_STATE
import com.oplus.systemui.shared.panoramic.PanoramicConstants.FLEXIBLE_TILING_STATE
import com.oplus.systemui.shared.panoramic.PanoramicConstants.TYPE_ENTER_EAR
import java.util.Objects

class PanoramicAppInfo {
    var isValidPanoramicApp = false
    /**
     * Set on each state update when userRect no longer matches originalVisualRect, checked before
     * a V3 update may overwrite userRect.
     */
    var isUserRectFixed = false
    var taskId = 0
    /**
     * Rects below are filled in place by set() and never reassigned, so references handed out by
     * the getters stay in step with later updates.
     */
    val userRect: Rect = Rect()
    val originalVisualRect: Rect = Rect()
    val earRect: Rect = Rect()
    val miniRect: Rect = Rect()
    val miniAddRect: Rect = Rect()
    val integRect: Rect = Rect()
    val appTileBounds: Rect = Rect()
    var taskAngel = 0f
    var taskAlpha = 1f
    var taskScale = 1f
    var taskRadius = 0f
        set(radius) {
            field = radius * taskScale
        }
    var taskViewRadius = 0f
        set(value) {
            field = value / (appTileBounds.width().toFloat() / userRect.width())
        }

    var windowState = FLEXIBLE_DEFAULT_STATE
    var isLikelyToState = FLEXIBLE_DEFAULT_STATE
    fun isExceedLimitPanoramicApp(): Boolean = isExceedLimitPanoramicApp

    /**
     * The getter is renamed on the JVM so it does not clash with the isExceedLimitPanoramicApp()
     * function above, which only returns this property.
     */
    @get:JvmName("isExceedLimitPanoramicAppProp")
    var isExceedLimitPanoramicApp = false
    /**
     * One shared instance that getAnimRadius overwrites and returns, so a caller holding it sees
     * the next update's values.
     */
    private val animRadius = AnimRadius(0f, 0f)

    /**
     * Adopts the target only when the helper accepts it, otherwise keeps the previous likely
     * state. A likely state of -1, the gone code and the default target, ends up in windowState as
     * the ear state.
     */
    fun changeWindowStateByLauncher(targetState: Int = FLEXIBLE_GONE_STATE) {
        LogUtils.d(TAG, "changeWindowStateByLauncher, isLikelyToState=" + windowStateToString(isLikelyToState) + ", targetState=" + targetState + ", taskId=" + taskId)
        if (PanoramicTransitionHelper.isValidFlexibleWindowState(targetState)) {
            isLikelyToState = targetState
        }
        windowState = if (isLikelyToState == -1) FLEXIBLE_EAR_STATE else isLikelyToState
    }

    /**
     * Maps the scene to the state the window is heading to; scenes not listed keep the current
     * windowState.
     */
    private fun setIsLikelyToWindowState(type: AnimationFlag) {
        isUserRectFixed = !originalVisualRect.equals(userRect)
        isLikelyToState = when (type) {
            AnimationFlag.ICON_LAUNCH_TO_STAND,
            AnimationFlag.TASK_VIEW_LAUNCH_FULL_SCREEN_TO_STAND,
            AnimationFlag.ICON_LAUNCH_TO_STAND_INTEGRATION -> {
                getTargetStateV3()
            }

            AnimationFlag.ICON_REVERSE_TO_APP,
            AnimationFlag.TILE_REVERSE_TO_FULL_SCREEN_APP -> {
                getTargetStateV3()
            }

            AnimationFlag.TILE_REVERSE_TO_EAR,
            AnimationFlag.TILE_SWIPE_TO_EAR,
            AnimationFlag.SWIPE_TO_EAR -> {
                FLEXIBLE_EAR_STATE
            }

            AnimationFlag.TASK_VIEW_LAUNCH_TO_STAND,
            AnimationFlag.TILE_REVERSE_TO_APP -> {
                FLEXIBLE_DEFAULT_STATE
            }

            AnimationFlag.RESIDENT_REMOTE_TO_FULL_SCREEN,
            AnimationFlag.PARALLEL_OPEN_TO_STAND -> {
                getTargetStateV3()
            }

            AnimationFlag.RESIDENT_REMOTE_TO_NORMAL -> {
                FLEXIBLE_DEFAULT_STATE
            }

            AnimationFlag.SWIPE_TO_GONE -> {
                FLEXIBLE_GONE_STATE
            }

            else -> {
                windowState
            }
        }
        // On V3, a window heading to mini or ear gets miniRect as its userRect.
        // ICON_LAUNCH_TO_STAND does this even when the state does not change.
        if (PanoramicReflectUtil.supportPanoramicV3()) {
            if (windowState != isLikelyToState || type == AnimationFlag.ICON_LAUNCH_TO_STAND) {
                if (isLikelyToState == FLEXIBLE_MINI_STATE || isLikelyToState == FLEXIBLE_EAR_STATE) {
                    userRect.set(miniRect)
                    LogUtils.d(TAG, "setIsLikelyToWindowState: updateUserRect, $this")
                }
            }
        }
        // Listeners are told the new likely state after userRect has been updated.
        PanoramicTransitionHelper.onLikelyStateChanged(taskId, isLikelyToState)
    }

    private fun getTargetStateV3(): Int {
        return if (PanoramicReflectUtil.supportPanoramicV3()) {
            FLEXIBLE_MINI_STATE
        } else {
            FLEXIBLE_DEFAULT_STATE
        }
    }

    /**
     * The stand rect for launch and reverse scenes: miniRect on V3, userRect otherwise.
     */
    private fun getUserRectV3(): Rect {
        return if (PanoramicReflectUtil.supportPanoramicV3()) {
            miniRect
        } else {
            userRect
        }
    }

    /**
     * Log labels only; codes outside the five known states print as OTHER.
     */
    private fun windowStateToString(state: Int): String {
        return when (state) {
            FLEXIBLE_GONE_STATE -> {
                "GONE_STATE($state)"
            }

            FLEXIBLE_DEFAULT_STATE -> {
                "DEFAULT_STATE($state)"
            }

            FLEXIBLE_MINI_STATE -> {
                "MINI_STATE($state)"
            }

            FLEXIBLE_EAR_STATE -> {
                "EAR_STATE($state)"
            }

            FLEXIBLE_TILING_STATE -> {
                "TILING_STATE($state)"
            }

            else -> {
                "OTHER($state)"
            }
        }
    }

    /**
     * Packs two alphas into x and y. A tile scene ends fully opaque, and an app over the limit
     * ends at 0 in every other scene.
     */
    fun getAnimAlpha(sceneFlag: AnimationFlag): PointF {
        return when (sceneFlag) {
            AnimationFlag.SWIPE_TO_TILE -> {
                PointF(taskAlpha, 1f)
            }

            else -> {
                PointF(taskAlpha, if (isExceedLimitPanoramicApp) 0f else taskAlpha)
            }
        }
    }

    fun getAnimEndRect(sceneFlag: AnimationFlag, flexibleAppIndex: Int = 0): Rect {
        // The when has no else branch, so each new AnimationFlag value needs a case here and in
        // getAnimStartRect.
        return when (sceneFlag) {
            AnimationFlag.TILE_SWIPE_TO_EAR,
            AnimationFlag.SWIPE_TO_EAR,
            AnimationFlag.SWIPE_TO_DRAG_ON_LAUNCHER_REVERSE_TO_EAR -> {
                earRect
            }

            AnimationFlag.SWIPE_TO_CAPSULE -> {
                miniRect
            }

            AnimationFlag.SWIPE_TO_TILE -> {
                appTileBounds
            }

            AnimationFlag.SWIPE_TO_MINI -> {
                if (windowState == FLEXIBLE_MINI_STATE) {
                    miniAddRect
                } else {
                    userRect
                }
            }

            AnimationFlag.SWIPE_TO_SPLIT_WINDOW -> {
                miniRect
            }

            AnimationFlag.SWIPE_TO_GONE -> {
                // A copy, so the offset does not move earRect itself.
                val dest = Rect(earRect)
                // move the window out past the screen edge on the side of its ear
                if (earRect.left < 0) {
                    // For a left-side ear, shifting by -right-10 puts the copy's right edge at
                    // -10: left -50 and right 40 become -100 and -10.
                    dest.offset(-earRect.right - 10, 0)
                } else {
                    // Right-side windows fan out by index: index 2 moves 2*30+110 = 170 px.
                    dest.offset(flexibleAppIndex * TO_GONE_OFFSET_PER_WINDOW + TO_GONE_INITIAL_OFFSET, 0)
                }
                dest
            }

            AnimationFlag.SWIPE_TO_DRAG -> {
                earRect
            }

            AnimationFlag.SWIPE_TO_DRAG_ON_LAUNCHER_REVERSE_TO_STAND,
            AnimationFlag.TASK_VIEW_LAUNCH_TO_STAND -> {
                userRect
            }

            AnimationFlag.PARALLEL_OPEN_TO_STAND,
            AnimationFlag.RESIDENT_REMOTE_TO_FULL_SCREEN,
            AnimationFlag.TASK_VIEW_LAUNCH_FULL_SCREEN_TO_STAND,
            AnimationFlag.ICON_LAUNCH_TO_STAND,
            AnimationFlag.ICON_LAUNCH_TO_STAND_INTEGRATION,
            AnimationFlag.ICON_REVERSE_TO_APP,
            AnimationFlag.TILE_REVERSE_TO_FULL_SCREEN_APP -> {
                getUserRectV3()
            }

            AnimationFlag.RESIDENT_REMOTE_TO_SPLIT -> {
                miniRect
            }

            AnimationFlag.TILE_REVERSE_TO_EAR -> {
                earRect
            }

            AnimationFlag.TILE_REVERSE_TO_APP -> {
                userRect
            }

            AnimationFlag.RESIDENT_REMOTE_TO_NORMAL -> {
                userRect
            }
        }
    }

    /**
     * The state must be updated first, because on V3 it can replace userRect, which several end
     * rects return.
     */
    fun getAnimEndRectAndUpdateState(sceneFlag: AnimationFlag, flexibleAppIndex: Int = 0): Rect {
        setIsLikelyToWindowState(sceneFlag)
        return getAnimEndRect(sceneFlag, flexibleAppIndex)
    }

    fun getAnimRadius(sceneFlag: AnimationFlag, updateValue: Boolean = true): AnimRadius {
        // With updateValue false, the radii from the last update come back unchanged.
        if (!updateValue) {
            return animRadius
        }
        when (sceneFlag) {
            AnimationFlag.TASK_VIEW_LAUNCH_TO_STAND,
            AnimationFlag.TASK_VIEW_LAUNCH_FULL_SCREEN_TO_STAND,
            AnimationFlag.TILE_SWIPE_TO_EAR,
            AnimationFlag.TILE_REVERSE_TO_EAR,
            AnimationFlag.TILE_REVERSE_TO_APP,
            AnimationFlag.TILE_REVERSE_TO_FULL_SCREEN_APP,
            AnimationFlag.SWIPE_TO_MINI -> {
                animRadius.setValue(taskViewRadius, taskRadius)
            }

            AnimationFlag.ICON_LAUNCH_TO_STAND_INTEGRATION,
            AnimationFlag.ICON_LAUNCH_TO_STAND -> {
                animRadius.setValue(taskRadius, taskRadius)
            }
            AnimationFlag.SWIPE_TO_EAR,
            AnimationFlag.SWIPE_TO_GONE -> {
                animRadius.setValue(taskRadius, taskRadius)
            }

            AnimationFlag.SWIPE_TO_TILE,
            AnimationFlag.SWIPE_TO_DRAG -> {
                animRadius.setValue(taskRadius, taskViewRadius)
            }

            else -> {
                animRadius.setValue(0f, taskRadius)
            }
        }
        return animRadius
    }

    fun getAnimStartRect(sceneFlag: AnimationFlag): Rect {
        return when (sceneFlag) {
            AnimationFlag.TASK_VIEW_LAUNCH_TO_STAND,
            AnimationFlag.TASK_VIEW_LAUNCH_FULL_SCREEN_TO_STAND,
            AnimationFlag.TILE_SWIPE_TO_EAR,
            AnimationFlag.TILE_REVERSE_TO_APP,
            AnimationFlag.TILE_REVERSE_TO_EAR,
            AnimationFlag.TILE_REVERSE_TO_FULL_SCREEN_APP -> {
                appTileBounds
            }

            AnimationFlag.ICON_REVERSE_TO_APP -> {
                earRect
            }

            AnimationFlag.SWIPE_TO_TILE,
            AnimationFlag.PARALLEL_OPEN_TO_STAND,
            AnimationFlag.ICON_LAUNCH_TO_STAND_INTEGRATION,
            AnimationFlag.ICON_LAUNCH_TO_STAND -> {
                // Which rect the window starts from depends on its state before the animation, so
                // windowState is read here, not isLikelyToState.
                if (windowState == FLEXIBLE_EAR_STATE) {
                    earRect
                } else {
                    userRect
                }
            }

            AnimationFlag.SWIPE_TO_DRAG,
            AnimationFlag.RESIDENT_REMOTE_TO_FULL_SCREEN -> {
                if (windowState == FLEXIBLE_EAR_STATE) {
                    earRect
                } else {
                    userRect
                }
            }

            AnimationFlag.SWIPE_TO_EAR,
            AnimationFlag.SWIPE_TO_DRAG_ON_LAUNCHER_REVERSE_TO_EAR -> {
                userRect
            }

            AnimationFlag.RESIDENT_REMOTE_TO_NORMAL -> {
                if (windowState == FLEXIBLE_MINI_STATE) {
                    miniRect
                } else {
                    earRect
                }
            }

            AnimationFlag.RESIDENT_REMOTE_TO_SPLIT -> {
                when (windowState) {
                    FLEXIBLE_EAR_STATE -> {
                        earRect
                    }
                    FLEXIBLE_TILING_STATE -> {
                        appTileBounds
                    }
                    else -> {
                        userRect
                    }
                }
            }

            AnimationFlag.SWIPE_TO_SPLIT_WINDOW,
            AnimationFlag.SWIPE_TO_DRAG_ON_LAUNCHER_REVERSE_TO_STAND,
            AnimationFlag.SWIPE_TO_MINI,
            AnimationFlag.SWIPE_TO_CAPSULE -> {
                userRect
            }

            AnimationFlag.SWIPE_TO_GONE -> {
                earRect
            }
        }
    }

    fun getEndAngel(sceneFlag: AnimationFlag): Float {
        val endTarget = sceneFlag.endTarget
        return getEndAngel(endTarget)
    }

    fun getEndAngel(endFlag: Int): Float {
        return if (endFlag == TYPE_ENTER_EAR) ANGEL_TASK else 0f
    }

    /**
     * Rect == compares coordinates, so any start rect equal to earRect starts tilted.
     */
    fun getStartAngel(sceneFlag: AnimationFlag): Float {
        val rect = getAnimStartRect(sceneFlag)
        return if (rect == earRect) ANGEL_TASK else 0f
    }

    fun maybeMiniWindow(): Boolean { //MINI
        // With both rects set, a user width within 1% of the mini width also counts as mini:
        // 502/500 = 1.004 passes, while 505/500 = 1.01 fails the strict bound.
        if (!userRect.isEmpty && !miniRect.isEmpty) {
            val diffRatio = userRect.width().toFloat() / miniRect.width()
            return Objects.equals(windowState, FLEXIBLE_MINI_STATE) || 0.99f < diffRatio && diffRatio < 1.01f
        }
        return Objects.equals(windowState, FLEXIBLE_MINI_STATE)
    }

    /**
     * Unlike isUserRectFixed, this compares the current rects on each call.
     */
    fun needFixEnterState(): Boolean {
        return originalVisualRect != userRect
    }

    override fun toString(): String {
        return "PanoramicAppInfo(taskId=" + taskId +
                ", isValidPanoramicApp=" + isValidPanoramicApp +
                ", userRect=" + userRect +
                ", originalVisualRect=" + originalVisualRect +
                " earRect=" + earRect +
                ", miniRect=" + miniRect +
                ", miniAddRect=" + miniAddRect +
                ", integRect=" + integRect +
                ",  appTileBounds=" + appTileBounds +
                ", taskAlpha=" + taskAlpha +
                ", taskScale=" + taskScale +
                ", taskRadius=" + taskRadius +
                ", windowState=" + windowStateToString(windowState) +
                ", isLikelyToState=" + windowStateToString(isLikelyToState) +
                ", taskViewRadius=" + taskViewRadius + ")"
    }

    fun updateAppBounds(
        userRect: Rect?,
        earRect: Rect?,
        miniRect: Rect?,
        miniAddRect: Rect?,
        integRect: Rect?
    ) {
        // A null rect, or one failing isValid, is skipped and the old value kept. A new userRect
        // also resets originalVisualRect, so the two match again.
        if (userRect != null && userRect.isValid) {
            originalVisualRect.set(userRect)
            this.userRect.set(userRect)
        }
        if (earRect != null && earRect.isValid) {
            this.earRect.set(earRect)
        }
        if (miniRect != null && miniRect.isValid) {
            this.miniRect.set(miniRect)
        }
        if (miniAddRect != null && miniAddRect.isValid) {
            this.miniAddRect.set(miniAddRect)
        }
        if (integRect != null && integRect.isValid) {
            this.integRect.set(integRect)
        }
        // Set even when every rect was skipped.
        isValidPanoramicApp = true
    }

    companion object {
        private const val TAG = "PanoramicAppInfo"

        /**
         * Pixel shifts for SWIPE_TO_GONE on the right side: a base shift plus a step for each
         * window index.
         */
        private const val TO_GONE_INITIAL_OFFSET = 110
        private const val TO_GONE_OFFSET_PER_WINDOW = 30

        const val ANGEL_TASK = 0.17453294f // 10 DEGREES
    }
}
