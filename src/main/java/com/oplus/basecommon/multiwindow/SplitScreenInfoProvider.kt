/*
 * Answers split-screen, minimized and PocketStudio queries by calling either
 * OplusSplitScreenManager or FlexibleWindowManager. The FlexibleWindowManager path is chosen when
 * the device reported PocketStudio support at construction. Boolean state queries are served from
 * four OplusLiveData caches while isCacheValid is true, and live split-screen and minimized
 * lookups write their results back into those caches. This class never sets isCacheValid or writes
 * the exiting-minimized and Canvas-switch caches, so outside code must fill them through the
 * public fields. Query methods wrap their manager calls in runCatching, so any failure is logged
 * and reported as false or an empty list.
 */
package com.oplus.basecommon.multiwindow

import android.app.ActivityManager
import android.app.TaskInfo
import android.content.Context
import android.content.Intent
import android.util.Log
import com.oplus.basecommon.lifecycle.OplusLiveData
import com.oplus.content.OplusFeatureConfigManager
import com.oplus.flexiblewindow.FlexibleWindowManager
import com.oplus.splitscreen.OplusSplitScreenManager

class SplitScreenInfoProvider(context: Context) : ISplitScreenInfoProvider {

    /**
     * Last known split-screen state, refreshed by every live isInSplitScreenMode lookup, whichever
     * manager answered.
     */
    val splitScreenModeCache: OplusLiveData<Boolean> = OplusLiveData(false)

    /**
     * Last known minimized state, refreshed only by the PocketStudio branch of isInMinimized.
     */
    val minimizedCache: OplusLiveData<Boolean> = OplusLiveData(false)

    /**
     * Read only by isInExitingMinimized; nothing in this class writes it.
     */
    val exitingMinimizedCache: OplusLiveData<Boolean> = OplusLiveData(false)

    /**
     * Read only by isMultiFlexibleTaskSwitchFromCanvas; nothing in this class writes it.
     */
    val multiFlexibleTaskSwitchFromCanvasCache: OplusLiveData<Boolean> = OplusLiveData(false)

    /** 分屏缓存是否可用 */
    var isCacheValid = false

    /** 系统是否支持PocketStudio */
    val isSystemSupportPocketStudio: Boolean =
        OplusFeatureConfigManager.getInstance().hasFeature(FLEXIBLE_WINDOW) &&
            FlexibleWindowManager.getInstance().isSupportPocketStudio(context)

    /**
     * 查询指定应用是否支持系统分屏。
     *
     * @return 此指定应用是否支持分屏
     */
    override fun isAppSupportSplitScreen(appIntent: Intent?): Boolean {
        // A null intent answers false without calling the manager.
        if (appIntent == null) {
            return false
        }
        // Only the exact SPLIT_SCREEN_STATE_SUPPORTED state counts; any other state, or a thrown
        // exception, yields false.
        return runCatching {
            OplusSplitScreenManager.getInstance().getSplitScreenState(appIntent) ==
                SPLIT_SCREEN_STATE_SUPPORTED
        }.onFailure {
            Log.e(TAG, "isAppSupportSplitScreen(by Intent) fail", it)
        }.getOrDefault(false)
    }

    /** 查询指定应用是否支持系统分屏。 */
    override fun isAppSupportSplitScreen(appTaskInfo: TaskInfo?): Boolean {
        if (appTaskInfo == null) {
            return false
        }
        return runCatching {
            // On PocketStudio devices the whole TaskInfo is judged by FlexibleWindowManager.
            // Otherwise only the task's base intent is checked, the same way as the Intent
            // overload.
            if (isSystemSupportPocketStudio) {
                FlexibleWindowManager.getInstance().isPocketStudioMultiWindowSupported(appTaskInfo)
            } else {
                OplusSplitScreenManager.getInstance()
                    .getSplitScreenState(appTaskInfo.baseIntent) ==
                    SPLIT_SCREEN_STATE_SUPPORTED
            }
        }.onFailure {
            Log.e(TAG, "isAppSupportSplitScreen(by TaskInfo) fail", it)
        }.getOrDefault(false)
    }

    /** 查询栈顶应用是否支持系统分屏。 */
    override fun isTopAppSupportSplitScreen(): Boolean {
        return runCatching {
            OplusSplitScreenManager.getInstance().topAppSplitScreenState ==
                SPLIT_SCREEN_STATE_SUPPORTED
        }.onFailure {
            Log.e(TAG, "isTopAppSupportSplitScreen fail", it)
        }.getOrDefault(false)
    }

    /** 是否在系统分屏模式中 */
    override fun isInSplitScreenMode(displayId: Int?): Boolean {
        // Defaults to reading the cache and to not skipping the PocketStudio lookup.
        return isInSplitScreenMode(displayId, true, false)
    }

    override fun isInSplitScreenMode(
        displayId: Int?,
        isUseCache: Boolean,
        skipGetIsInPocketStudio: Boolean
    ): Boolean {
        return runCatching {
            // The cache is used only when it is marked valid and the caller allows it; a null
            // cached value is logged and read as false.
            if (isCacheValid && isUseCache) {
                splitScreenModeCache.value ?: run {
                    Log.e(TAG, "isInSplitScreenMode fail, splitScreenModeCache.value is null")
                    false
                }
            } else if (isSystemSupportPocketStudio &&
                displayId != null && !skipGetIsInPocketStudio
            ) {
                // Needs a display id and no skip request. The result is stored so later cached
                // reads see it.
                FlexibleWindowManager.getInstance().isInPocketStudio(displayId).also {
                    splitScreenModeCache.amendValueSafe(it)
                }
            } else {
                // Also reached on a PocketStudio device when displayId is null or
                // skipGetIsInPocketStudio is true.
                OplusSplitScreenManager.getInstance().isInSplitScreenMode.also {
                    splitScreenModeCache.amendValueSafe(it)
                }
            }
        }.onFailure { e -> Log.e(TAG, "isInSplitScreenMode fail", e) }.getOrDefault(false)
    }

    /** 是否在最小化子模式中 */
    override fun isInMinimized(displayId: Int?): Boolean {
        return isInMinimized(displayId, true)
    }

    override fun isInMinimized(displayId: Int?, isUseCache: Boolean): Boolean {
        return runCatching {
            if (isCacheValid && isUseCache) {
                minimizedCache.value ?: run {
                    Log.e(TAG, "isInMinimized can use cache but minimizedCache.value is null")
                    false
                }
            } else if (isSystemSupportPocketStudio && displayId != null) {
                FlexibleWindowManager.getInstance().isMinimizedPocketStudio(displayId).also {
                    minimizedCache.amendValueSafe(it)
                }
            } else if (isCacheValid) {
                val value = minimizedCache.value
                if (value == null) {
                    Log.e(TAG, "isInMinimized fail, minimizedCache.value is null")
                }
                value == true
            } else {
                false
            }
        }.onFailure { Log.e(TAG, "isInMinimized fail", it) }.getOrDefault(false)
    }

    /** 是否允许从多任务进入最小化
     * @param appTaskId 应用的taskId
     * */
    override fun isAllowGoToMinimizedFromRecent(appTaskId: Int?): Boolean {
        // A null task id answers false; otherwise the manager's splitScreenForRecentTasks result
        // is returned directly.
        return if (appTaskId != null) {
            runCatching {
                OplusSplitScreenManager.getInstance().splitScreenForRecentTasks(appTaskId)
            }.onFailure { e ->
                Log.e(TAG, "isAllowGoToMinimizedFromRecent fail", e)
            }.getOrDefault(false)
        } else {
            false
        }
    }

    /** 获取分屏Task的子任务的TaskInfo list */
    override fun getSplitScreenChildAppTaskInfoList(containerTaskId: Int?): List<ActivityManager.RecentTaskInfo> {
        // Returns an empty list for a null id, a non-PocketStudio device, a null manager result or
        // an exception.
        return containerTaskId?.let {
            runCatching {
                if (isSystemSupportPocketStudio) {
                    FlexibleWindowManager.getInstance()
                        .getRecentEmbeddedTasksForContainer(containerTaskId) ?: listOf()
                } else listOf()
            }.onFailure {
                Log.e(TAG, "getSplitScreenNestedAppTaskInfoList fail", it)
            }.getOrElse { listOf() }
        } ?: listOf()
    }

    override fun isInExitingMinimized(): Boolean {
        // Reads only the cache, and returns true only when the cache is valid, PocketStudio is
        // supported and the cached value is true.
        return if (isCacheValid) {
            if (isSystemSupportPocketStudio) {
                val value = exitingMinimizedCache.value
                if (value == null) {
                    Log.e(TAG, "isInExitingMinimized fail, exitingMinimizedCache.value is null")
                    false
                } else {
                    value
                }
            } else {
                false
            }
        } else {
            false
        }
    }

    /** 系统是否支持PocketStudio分屏 */
    override fun isSystemSupportPSSplitScreen(): Boolean {
        return isSystemSupportPocketStudio
    }

    /**
     * 是否为从Canvas切换的多任务
     */
    override fun isMultiFlexibleTaskSwitchFromCanvas(): Boolean {
        // Elvis binds tighter than &&, so an invalid cache short-circuits to false without reading
        // the value, and a null value under a valid cache is logged and read as false.
        return isCacheValid && multiFlexibleTaskSwitchFromCanvasCache.value ?: run {
            Log.e(TAG, "isMultiFlexibleTaskSwitchFromCanvas fail, multiFlexibleTaskSwitchFromCanvasCache.value is null")
            false
        }
    }

    companion object {
        private const val TAG = "SplitScreenInfoProvider"

        /** PocketStudio feature */
        private const val FLEXIBLE_WINDOW = "oplus.software.pocketstudio.support"

        /** 分屏状态：支持分屏 */
        private const val SPLIT_SCREEN_STATE_SUPPORTED = 1001
    }
}
