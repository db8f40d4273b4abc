/*
 * Reports launcher animation performance to the platform JankManager in two kinds: latency scenes
 * measure how long a scene takes, and gfx scenes measure dropped frames between a begin and an end
 * call. Every report goes through one lazily fetched manager that may be null, so reporting
 * silently does nothing when the instance cannot be obtained, and any Throwable from a platform
 * call is logged, never rethrown. The trace hooks map TracePrintUtil types to JankScene values and
 * filter scenes through skipReport. When a new animation overlaps an earlier one still animating,
 * the hooks end the earlier gfx scene early and remember it, so its own later end hook is
 * swallowed.
 */
package com.android.common.util

import com.android.common.LauncherApplication
import com.android.common.debug.DebugLog2
import com.android.launcher.UiConfig
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.utils.ChoreographerUtil
import com.oplus.quickstep.utils.TracePrintUtil
import com.oplus.view.IJankManager
import com.oplus.view.JankManager
import kotlin.jvm.JvmStatic

/**
 * gfxBegin: For recording the frame loss of a scene. Use gfxBegin() and gfxEnd() together.
 * latencyBegin: For recording the time consumed by a scene. Use latencyBegin() and latencyEnd() together.
 */
object LauncherJankManager {
    private const val TAG = "LauncherJankManager"
    /** While set, DESKTOP_SLIDE gfx reports are skipped. **/
    @JvmStatic
    @Volatile var snapToHomePage = false
    /**
     * A delayReportBeginFrames equal to this value makes gfxBegin report at once instead of
     * posting a frame callback.
     */
    private const val DELAY_FRAMES_NO = 0
    // (last type, current type): when the current type begins while the last one is still animating,
    // the gfx report of the last one is ended early.
    private val OVERLAPPING_TRACE_TYPE_PAIR_LIST = listOf(
        TracePrintUtil.Type.GESTURE_TO_HOME to TracePrintUtil.Type.DRAG_ALL_APPS_PANEL,
        TracePrintUtil.Type.MENU_BACK_TO_HOME to TracePrintUtil.Type.DRAG_ALL_APPS_PANEL,
        TracePrintUtil.Type.LIGHT_MENU_BACK_TO_HOME to TracePrintUtil.Type.DRAG_ALL_APPS_PANEL,
        TracePrintUtil.Type.LAUNCH_APP to TracePrintUtil.Type.GESTURE_DRAG_WINDOW,
        TracePrintUtil.Type.LIGHT_LAUNCH_APP to TracePrintUtil.Type.GESTURE_DRAG_WINDOW,
        TracePrintUtil.Type.RECENTS_TO_APP to TracePrintUtil.Type.GESTURE_DRAG_WINDOW,
        TracePrintUtil.Type.HOME_TO_RECENTS to TracePrintUtil.Type.RECENTS_SCROLL
    )
    /**
     * Holds types whose gfx end was already sent early by hookGfxBegin. hookGfxEnd removes a type
     * and drops that one end call, so each early end cancels exactly one later end.
     */
    private val pendingSkipGfxEndTypes = mutableSetOf<TracePrintUtil.Type>()

    /**
     * Evaluated once. If getInstance throws, null is cached, and every method guarded by
     * jankManager?.let then does nothing for the life of the process.
     */
    private val jankManager by lazy {
        try {
            JankManager.getInstance()
        } catch (t: Throwable) {
            LogUtils.d(TAG, "Can't get instance of JankManager", t)
            null
        }
    }

    // region: latency

    @JvmStatic
    fun asyncLatencySceneEnd() {
        // Unlike latencyEnd, this takes no JankScene; it ends a scene named by the fixed string
        // "SideGesture" with fixed numeric arguments and no extra data.
        jankManager?.let {
            LogUtils.d(TAG, "asyncLatencySceneEnd() called")
            try {
                it.asyncLatencySceneEnd(
                    "SideGesture",
                    2,
                    8, null
                )
            } catch (t: Throwable) {
                LogUtils.e(TAG, "asyncLatencySceneEnd Error", t)
            }
        }
    }

    /**
     * id identifies the scene to the manager and pairs begin with end. latency and skippedFrame
     * become thresholds in buildSceneInfo, defaulting to 0 and 4. delayReportBeginFrames applies
     * only to gfx begins.
     */
    enum class JankScene(
        val id: Int,
        val delayReportBeginFrames: Int = DELAY_FRAMES_NO,
        val latency: Long = 0,
        val skippedFrame: Int = 4,
    ) {
        NONE(-1), // Used for invalid scenes, not used to pass to JankManager
        LAUNCH_APP(1),
        GO_HOME(2),
        ENTER_RECENTS_FROM_WORKSPACE(3),
        ENTER_RECENTS_FROM_APP(4),
        EXIT_RECENTS(5),
        LAUNCH_APP_FROM_RECENTS(6),
        RECENTS_SLIDE(7),
        DESKTOP_SLIDE(8),
        FOLDER_OPEN(9),
        /**
         * The only scene with a delay: its gfx begin is reported 3 frames after gfxBegin is
         * called, while its gfxEnd is still sent at once.
         */
        DRAG_ALL_APPS_PANEL(10, delayReportBeginFrames = 3),
        ALL_APPS_SCROLL(11),
        ENTER_OVERLAY(12),
        FOLDER_CLOSE(13),
        KEYGUARD_DISMISS(14);

        override fun toString(): String {
            return "JankScene($name|$id|$latency|$skippedFrame)"
        }
    }

    /**
     * Latency and gfx begins share this info. Only scene.latency and scene.skippedFrame are set as
     * thresholds, and the other threshold slots get 0.
     */
    private fun buildSceneInfo(scene: JankScene): IJankManager.SceneInfo {
        return IJankManager.SceneInfo().apply {
            initBasicInfo(
                LauncherApplication.getAppContext(),
                2,
                scene.id,
                scene.name
            )
            updateThreshold(scene.latency, 0, 0, 0, scene.skippedFrame, 0)
        }
    }

    @JvmStatic
    fun latencyBegin(jankScene: JankScene) {
        jankManager?.let {
            // Because let is inline, this return leaves latencyBegin itself, so NONE is never sent
            // to the manager.
            if (jankScene == JankScene.NONE) {
                return
            }
            LogUtils.d(TAG, "latencyBegin() called with: jankScene = $jankScene")
            try {
                it.latencySceneBegin(LauncherApplication.getAppContext(), buildSceneInfo(jankScene))
            } catch (t: Throwable) {
                LogUtils.e(TAG, "latencyBegin Error", t)
            }
        }
    }

    @JvmStatic
    fun latencyEnd(jankScene: JankScene) {
        jankManager?.let {
            if (jankScene == JankScene.NONE) {
                return
            }
            LogUtils.d(TAG, "latencyEnd() called with: jankScene = $jankScene")
            try {
                // The end carries only scene.id, so it matches whichever begin used the same id.
                it.latencySceneEnd(LauncherApplication.getAppContext(), jankScene.id, null)
            } catch (t: Throwable) {
                LogUtils.e(TAG, "latencyEnd Error", t)
            }
        }
    }

    // endregion

    // region: gfx

    private fun delayGfxBegin(scene: JankScene, delayFrames: Int) {
        // The filter in gfxBegin has already run, so the delayed begin is not checked again when
        // the callback fires.
        ChoreographerUtil.postFrameCallbackDelay({ doGfxBegin(scene) }, delayFrames)
    }

    private fun doGfxBegin(scene: JankScene) {
        jankManager?.let {
            try {
                it.gfxSceneBegin(LauncherApplication.getAppContext(), buildSceneInfo(scene))
            } catch (t: Throwable) {
                LogUtils.e(TAG, "gfxBegin Error", t)
            }
        }
    }

    private fun doGfxEnd(scene: JankScene) {
        jankManager?.let {
            try {
                it.gfxSceneEnd(LauncherApplication.getAppContext(), scene.id)
            } catch (t: Throwable) {
                DebugLog2.logError("gfxEnd Error: ", TAG, t)
            }
        }
    }

    /**
     * 检测与当前动画叠加的上一个动画的类型
     */
    private fun getOverlappingLastType(currentType: TracePrintUtil.Type): TracePrintUtil.Type? {
        // Scans in list order and returns the first earlier type paired with currentType that is
        // still animating. For example, DRAG_ALL_APPS_PANEL starting while GESTURE_TO_HOME
        // animates returns GESTURE_TO_HOME.
        for (pair in OVERLAPPING_TRACE_TYPE_PAIR_LIST) {
            val lastType = pair.first
            val overlappingCurrentType = pair.second
            if (overlappingCurrentType != currentType) continue
            if (TracePrintUtil.isTagAnimating(lastType)) return lastType
            // 上一个动画结束后，当前动画才开始触发，此时正常运行，不需要额外处理
        }
        return null
    }

    @JvmStatic
    fun gfxBegin(jankScene: JankScene) {
        if (jankScene == JankScene.NONE) {
            return
        }
        // The same filter runs in gfxEnd, so a skipped scene usually gets neither a begin nor an
        // end report.
        if (skipReport(jankScene)) {
            return
        }
        LogUtils.debug(TAG) { "sceneBegin() called with: jankScene = $jankScene" }
        val delayFrames = jankScene.delayReportBeginFrames
        if (delayFrames == DELAY_FRAMES_NO) {
            doGfxBegin(jankScene)
        } else {
            delayGfxBegin(jankScene, delayFrames)
        }
    }

    @JvmStatic
    fun gfxEnd(jankScene: JankScene) {
        if (jankScene == JankScene.NONE) {
            return
        }
        if (skipReport(jankScene)) {
            return
        }
        LogUtils.debug(TAG) { "sceneEnd() called with: jankScene = $jankScene" }
        doGfxEnd(jankScene)
    }

    @JvmStatic
    fun hookGfxBegin(type: TracePrintUtil.Type) {
        // 检测是否需要提前结束上一个叠加的动画
        val lastType = getOverlappingLastType(type)
        // LAUNCH_APP, LIGHT_LAUNCH_APP and GESTURE_DRAG_WINDOW map to NONE. For them the gfx calls
        // do nothing, but the type is still recorded below and its next end hook is still
        // swallowed.
        if (lastType != null) {
            LogUtils.w(TAG, "hookGfxBegin end overlap trace: lastType = $lastType, currentType = $type")
            // add returns false when the type is already pending, so a second overlap before its
            // end hook sends no second end.
            if (pendingSkipGfxEndTypes.add(lastType)) {
                gfxEnd(trace2JankScene(lastType))
            }
        }
        gfxBegin(trace2JankScene(type))
    }

    @JvmStatic
    fun hookGfxEnd(type: TracePrintUtil.Type) {
        // remove is true only for a type ended early, and it clears that entry. Later end hooks
        // for the type are forwarded normally.
        if (pendingSkipGfxEndTypes.remove(type)) {
            LogUtils.i(TAG, "hookGfxEnd skip duplicated gfx end: type = $type")
            return
        }
        gfxEnd(trace2JankScene(type))
    }

    /**
     * Check if the jank data recording should be skipped.
     *
     * @return Whether to skip the jank data recording.
     */
    private fun skipReport(scene: JankScene): Boolean {
        // snapToHomePage is read at both begin and end, so the filter uses its value at the moment
        // of each call.
        if (scene == JankScene.DESKTOP_SLIDE && snapToHomePage) {
            LogUtils.w(TAG, "skipReport: $scene, reason: snapToHomePage")
            return true
        }
        if (scene == JankScene.GO_HOME && shouldSkipGoHomeGfxReport()) {
            LogUtils.w(TAG, "skipReport: $scene, reason: go_home gfx skip (adaptive or project)")
            return true
        }
        if (scene == JankScene.LAUNCH_APP_FROM_RECENTS && LauncherAnimConfig.isAdaptiveAnimation()) {
            LogUtils.w(TAG, "skipReport: $scene, reason: launch-anim animation")
            return true
        }
        return false
    }

    private fun shouldSkipGoHomeGfxReport(): Boolean {
        // GO_HOME gfx is skipped when adaptive animation is on or when any one of the listed
        // UiConfig checks is true.
        return LauncherAnimConfig.isAdaptiveAnimation() ||
            UiConfig.isIceland() || UiConfig.isIvy() || UiConfig.isJinggangshan() || UiConfig.isLychee() ||
            UiConfig.isErhai() || UiConfig.isHimalaya()
    }

    /**
     * Any type not listed, such as LAUNCH_APP, maps to NONE, which every public gfx and latency
     * method ignores.
     */
    private fun trace2JankScene(type: TracePrintUtil.Type): JankScene = when (type) {
        TracePrintUtil.Type.GESTURE_TO_HOME,
        TracePrintUtil.Type.MENU_BACK_TO_HOME,
        TracePrintUtil.Type.LIGHT_MENU_BACK_TO_HOME -> JankScene.GO_HOME
        TracePrintUtil.Type.HOME_TO_RECENTS -> JankScene.ENTER_RECENTS_FROM_WORKSPACE
        TracePrintUtil.Type.RECENTS_TO_HOME -> JankScene.EXIT_RECENTS
        TracePrintUtil.Type.RECENTS_TO_APP -> JankScene.LAUNCH_APP_FROM_RECENTS
        TracePrintUtil.Type.RECENTS_SCROLL -> JankScene.RECENTS_SLIDE
        TracePrintUtil.Type.WORKSPACE_SCROLL -> JankScene.DESKTOP_SLIDE
        TracePrintUtil.Type.FOLDER_OPEN -> JankScene.FOLDER_OPEN
        TracePrintUtil.Type.FOLDER_CLOSE -> JankScene.FOLDER_CLOSE
        TracePrintUtil.Type.DRAG_ALL_APPS_PANEL -> JankScene.DRAG_ALL_APPS_PANEL
        TracePrintUtil.Type.ALL_APPS_SCROLL -> JankScene.ALL_APPS_SCROLL
        TracePrintUtil.Type.KEYGUARD_DISMISS -> JankScene.KEYGUARD_DISMISS
        else -> JankScene.NONE
    }

    // endregion
}
