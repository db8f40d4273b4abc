/*
 * Tracks the system's split-screen, minimized and exiting-minimized states in one process-wide
 * instance and passes their changes on to registered callbacks. The binder observer
 * splitScreenObserver receives state events from the system split-screen manager and writes them
 * into the caches on infoProvider. Three OplusObserver wrappers forward each change on those
 * caches to the matching list of Observer callbacks. Registration with the system is shared
 * through attachTo: the first attached owner to reach ON_CREATE registers, and the last ON_DESTROY
 * unregisters, clears every callback list and resets the canvas flag. goToMinimized and
 * exitSplitScreen act on the system, and goToMinimized reports its outcome through the same
 * callback lists.
 */
package com.oplus.basecommon.multiwindow

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Rect
import android.os.Bundle
import android.util.Log
import android.view.Display
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.android.launcher.DebugLogger
import com.oplus.app.IOplusSplitScreenObserver
import com.oplus.basecommon.lifecycle.OplusObserver
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.util.ThreadUtils
import com.oplus.basecommon.util.uniquelyIdentifies
import com.oplus.flexiblewindow.FlexibleWindowManager
import com.oplus.splitscreen.OplusSplitScreenManager
import java.util.HashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.function.Consumer

/**
 * Oplus 分屏模式管理类
 */
class SplitScreenManager private constructor(context: Context) {

    /**
     * Keyed by lifecycleOwner.uniquelyIdentifies(). A value of false means the owner is attached
     * but has not reached ON_CREATE, and true means ON_CREATE was seen. The presence of a key, not
     * its value, is what blocks a repeated attachTo. The map is not synchronized, so it is only
     * touched from attachTo and its lifecycle callbacks.
     */
    private val attachedLifecycleOwner = HashMap<String, Boolean>()

    /**
     * These bridge the infoProvider caches to the callback lists. They are non-null only between a
     * successful register and a successful unregister.
     */
    private var splitScreenModeCacheObserver: OplusObserver<Boolean?>? = null
    private var minimizedCacheObserver: OplusObserver<Boolean?>? = null
    private var exitingMinimizedCacheObserver: OplusObserver<Boolean?>? = null

    /**
     * The lists are copy-on-write, so a callback may remove itself while forEach is running, as
     * the one-shot observers in goToMinimized do. The iteration keeps using the snapshot taken
     * when it started.
     */
    private val splitScreenModeCacheObserverList = CopyOnWriteArrayList<Observer<Boolean>>()
    private val minimizedCacheObserverList = CopyOnWriteArrayList<Observer<Boolean>>()
    private val exitingMinimizedCacheObserverList = CopyOnWriteArrayList<Observer<Boolean>>()
    /**
     * Set only after the system accepted registerSplitScreenObserver. It stops a second
     * registration when several owners are attached.
     */
    private var isAlreadyRegistered = false

    val infoProvider: SplitScreenInfoProvider = SplitScreenInfoProvider(context)

    /**
     * Java-facing getter. The property getter is renamed to goToSplitScreenTaskProp so it does not
     * clash with this method on the JVM.
     */
    fun getGoToSplitScreenTask(): Int = goToSplitScreenTask

    /**
     * A value of -1 means no task is pending, and resetGoToSplitScreenTask restores it.
     */
    @get:JvmName("goToSplitScreenTaskProp")
    var goToSplitScreenTask = -1

    /**
     * Duplicate adds are ignored, so the same observer receives at most one call per change. The
     * add methods below follow the same rule.
     */
    fun addExitingMinimizedObserver(observer: Observer<Boolean>) {
        if (exitingMinimizedCacheObserverList.contains(observer)) return
        exitingMinimizedCacheObserverList.add(observer)
    }

    fun addMinimizedObserver(observer: Observer<Boolean>) {
        if (minimizedCacheObserverList.contains(observer)) return
        minimizedCacheObserverList.add(observer)
    }

    fun addSplitScreenModeObserver(observer: Observer<Boolean>) {
        if (splitScreenModeCacheObserverList.contains(observer)) return
        splitScreenModeCacheObserverList.add(observer)
    }

    /**
     * 进入推荐的最小化模式
     */
    fun goToMinimized(
        activity: Activity,
        minimizeRecommendationTaskId: Int,
        rect: Rect?,
        result: Consumer<Boolean>
    ) {
        // Refuses while the activity's display is already in split screen, answering result with
        // false synchronously.
        if (infoProvider.isInSplitScreenMode(activity.displayId)) {
            Log.e(TAG, "goToMinimized fail, because in SplitScreenMode")
            result.accept(false)
            return
        }
        if (infoProvider.isSystemSupportPocketStudio) {
            if (rect != null) {
                // One-shot callback that forwards the first minimized-state change to result and
                // then removes itself, so result fires once for a successful start.
                val pocketStudioMinimizedObserver = object : Observer<Boolean> {
                    override fun onChanged(value: Boolean) {
                        result.accept(value)
                        removeMinimizedObserver(this)
                    }
                }

                // 复用 最小化状态监听即可
                addMinimizedObserver(pocketStudioMinimizedObserver)
                // The observer is added before the start call, so a minimized change that arrives
                // right after the start is still caught.
                val startUpResult = goToPocketStudioMinimized(
                    activity,
                    minimizeRecommendationTaskId,
                    rect
                )
                Log.i(
                    TAG,
                    "goToMinimized(PocketStudio-$minimizeRecommendationTaskId), startUpResult:$startUpResult"
                )
                if (!startUpResult) {
                    removeMinimizedObserver(pocketStudioMinimizedObserver)
                    // 添加监听后，如果启动结果失败，必须要主动移除监听
                    result.accept(false)
                }
            } else {
                Log.e(TAG, "goToMinimized fail, because rect is null")
                result.accept(false)
            }
        } else {
            // In this branch result is answered by the next split-screen-mode change delivered
            // through the callback list, after which the observer removes itself.
            val systemSplitScreenModeObserver = object : Observer<Boolean> {
                override fun onChanged(value: Boolean) {
                    result.accept(value)
                    removeSplitScreenObserver(this)
                }
            }

            addSplitScreenModeObserver(systemSplitScreenModeObserver)
            // 系统原生最小化操作
            activity.overridePendingTransition(0, 0)
            Log.i(TAG, "goToMinimized(Native-$minimizeRecommendationTaskId)")
        }
    }

    fun removeExitingMinimizedObserver(observer: Observer<Boolean>) {
        exitingMinimizedCacheObserverList.remove(observer)
    }

    fun removeMinimizedObserver(observer: Observer<Boolean>) {
        minimizedCacheObserverList.remove(observer)
    }

    fun removeSplitScreenObserver(observer: Observer<Boolean>) {
        splitScreenModeCacheObserverList.remove(observer)
    }

    /**
     *  退出分屏模式
     */
    fun exitSplitScreen(displayId: Int?, exitScene: Int) {
        if (infoProvider.isSystemSupportPocketStudio) { // 支持口袋小屏时不执行退出操作
            return
        }

        // There is nothing to dismiss when the display is not in split screen. A null displayId is
        // passed on unchanged.
        if (!infoProvider.isInSplitScreenMode(displayId, false)) {
            return
        }
        // Failures of the system call, including binder errors, are logged and swallowed.
        try {
            OplusSplitScreenManager.getInstance().dismissSplitScreenMode(exitScene)
        } catch (e: Throwable) {
            Log.e(TAG, "exitSplitScreen fail", e)
        }
    }

    /**
     * 重置最新点击最近任务请求进入分屏的taskId
     */
    fun resetGoToSplitScreenTask() {
        goToSplitScreenTask = -1
    }

    /**
     * 重置旧口袋小屏切入新口袋小屏,从画布切换的状态
     */
    fun resetMultiFlexibleTaskSwitchFromCanvasStatus() {
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "resetMultiFlexibleTaskSwitchFromCanvasStatus")
        }

        // This is the same reset that unregisterSystemSplitScreenObserver performs.
        infoProvider.multiFlexibleTaskSwitchFromCanvasCache.amendValueSafe(false)
    }

    /**
     * 尝试切换最小化
     */
    private fun goToPocketStudioMinimized(
        activity: Activity,
        minimizeRecommendationTaskId: Int,
        rect: Rect
    ): Boolean {
        // Yields true only when the flexible window manager reports that the task started, and any
        // throwable becomes false. The transition is overridden only on success, so a failed
        // attempt leaves the activity's animation untouched.
        val startUpResult: Boolean = try {
            val started = FlexibleWindowManager.getInstance()
                .startFlexibleWindowForRecentTasks(minimizeRecommendationTaskId, rect)
            if (started) {
                activity.overridePendingTransition(0, 0)
            }
            started
        } catch (e: Throwable) {
            Log.e(TAG, "goToPocketStudioMinimized fail", e)
            false
        }

        return startUpResult
    }

    /**
     * When the owner is not a ContextWrapper, the display falls back to the default display.
     */
    private fun registerSystemSplitScreenObserver(lifecycle: LifecycleOwner) {
        val displayId = (lifecycle as? ContextWrapper)?.displayId ?: Display.DEFAULT_DISPLAY

        // The caches are seeded by a direct query before registering, so the wrappers created
        // below start from the current state.
        infoProvider.splitScreenModeCache.amendValueSafe(
            infoProvider.isInSplitScreenMode(
                displayId,
                false
            )
        )
        infoProvider.minimizedCache.amendValueSafe(
            infoProvider.isInMinimized(
                displayId,
                false
            )
        )
        // Everything below depends on the system accepting the registration. On false,
        // isAlreadyRegistered stays false, so the next ON_CREATE of any attached owner tries
        // again.
        val registered = OplusSplitScreenManager.getInstance()
            .registerSplitScreenObserver(splitScreenObserver)
        if (registered) {
            infoProvider.isCacheValid = true
            isAlreadyRegistered = true

            // Each wrapper is constructed with its cache's current value as the starting value.
            splitScreenModeCacheObserver =
                object : OplusObserver<Boolean?>(
                    "SplitScreenManager-SplitScreenModeCache",
                    infoProvider.splitScreenModeCache.value
                ) {
                    override fun onActuallyChanged(value: Boolean?) {
                        // Null cache values are logged and dropped, so callbacks only ever receive
                        // a Boolean.
                        if (value == null) {
                            Log.e(
                                TAG,
                                "registerSystemSplitScreenObserver-SplitScreenModeCache-onActuallyChanged, value is null"
                            )
                            return
                        }
                        splitScreenModeCacheObserverList.forEach { it.onChanged(value) }
                    }
                }

            minimizedCacheObserver =
                object : OplusObserver<Boolean?>(
                    "SplitScreenManager-MinimizedCache",
                    infoProvider.minimizedCache.value
                ) {
                    override fun onActuallyChanged(value: Boolean?) {
                        if (value == null) {
                            Log.e(
                                TAG,
                                "registerSystemSplitScreenObserver-MinimizedCache-onActuallyChanged, value is null"
                            )
                            return
                        }
                        minimizedCacheObserverList.forEach { it.onChanged(value) }
                    }
                }

            exitingMinimizedCacheObserver =
                object : OplusObserver<Boolean?>(
                    "SplitScreenManager-ExitingMinimizedCache",
                    infoProvider.exitingMinimizedCache.value
                ) {
                    override fun onActuallyChanged(value: Boolean?) {
                        if (value == null) {
                            Log.e(
                                TAG,
                                "registerSystemSplitScreenObserver-ExitingMinimizedCache-onActuallyChanged, value is null"
                            )
                            return
                        }
                        exitingMinimizedCacheObserverList.forEach { it.onChanged(value) }
                    }
                }
            // These are attached with observeForever, so they are not tied to any lifecycle and
            // must be removed explicitly in unregisterSystemSplitScreenObserver.
            splitScreenModeCacheObserver?.let { observer ->
                infoProvider.splitScreenModeCache.observeForever(observer)
            }
            minimizedCacheObserver?.let { observer ->
                infoProvider.minimizedCache.observeForever(observer)
            }
            exitingMinimizedCacheObserver?.let { observer ->
                infoProvider.exitingMinimizedCache.observeForever(observer)
            }
        }
    }

    /**
     * Mirrors the registration step. If the system refuses to unregister, nothing is cleared and
     * both flags stay set.
     */
    private fun unregisterSystemSplitScreenObserver() {
        val unregistered = OplusSplitScreenManager.getInstance()
            .unregisterSplitScreenObserver(splitScreenObserver)
        if (unregistered) {
            infoProvider.isCacheValid = false
            isAlreadyRegistered = false

            splitScreenModeCacheObserver?.let { observer ->
                infoProvider.splitScreenModeCache.removeObserver(observer)
            }
            minimizedCacheObserver?.let { observer ->
                infoProvider.minimizedCache.removeObserver(observer)
            }
            exitingMinimizedCacheObserver?.let { observer ->
                infoProvider.exitingMinimizedCache.removeObserver(observer)
            }

            splitScreenModeCacheObserver = null
            minimizedCacheObserver = null
            exitingMinimizedCacheObserver = null

            // Clearing the lists also drops any one-shot observers from goToMinimized that are
            // still waiting for a result.
            splitScreenModeCacheObserverList.clear()
            minimizedCacheObserverList.clear()
            exitingMinimizedCacheObserverList.clear()
            // 取消注册时，重置canvas标记
            infoProvider.multiFlexibleTaskSwitchFromCanvasCache.amendValueSafe(false)
        }
    }

    fun attachTo(lifecycleOwner: LifecycleOwner) {
        // Must run on the main thread because attachedLifecycleOwner is a plain HashMap.
        ThreadUtils.assertMainThread("attachTo")
        val sourceIdentify = lifecycleOwner.uniquelyIdentifies()
        // Attaching the same owner again is a no-op, even after ON_CREATE, until ON_DESTROY
        // removes its key.
        if (attachedLifecycleOwner[sourceIdentify] != null) {
            DebugLogger.log("repeat attachTo ", sourceIdentify, TAG)
            return
        }
        // An owner marked false counts as destroyed in the ON_DESTROY check, so an owner that
        // never reaches ON_CREATE does not keep the registration alive.
        attachedLifecycleOwner[sourceIdentify] = false

        Log.i(TAG, "attachTo $sourceIdentify")

        lifecycleOwner.lifecycle.addObserver(
            LifecycleEventObserver { source: LifecycleOwner, event: Lifecycle.Event ->
                when (event) {
                    Lifecycle.Event.ON_CREATE -> {
                        attachedLifecycleOwner[source.uniquelyIdentifies()] = true
                        // Example: owners A and B both attach. A's ON_CREATE registers, and B's
                        // ON_CREATE sees isAlreadyRegistered and skips registration.
                        val needRegistered = !isAlreadyRegistered
                        if (needRegistered) {
                            registerSystemSplitScreenObserver(source)
                        }

                        Log.i(
                            TAG,
                            "Attached ${source.uniquelyIdentifies()} ON_CREATE; " +
                                    "needRegistered:$needRegistered; " +
                                    "isAlreadyRegistered:$isAlreadyRegistered"
                        )
                    }

                    Lifecycle.Event.ON_DESTROY -> {
                        attachedLifecycleOwner[source.uniquelyIdentifies()] = false
                        attachedLifecycleOwner.remove(source.uniquelyIdentifies())
                        // Example: when A is destroyed while B is created, the map is {B=true},
                        // all { !it } is false and the registration stays. When B is destroyed the
                        // map is empty, all on an empty collection is true, and unregister runs.
                        val isAllLifecycleOwnerDestroyed =
                            attachedLifecycleOwner.values.all { !it }
                        val needUnregistered =
                            isAlreadyRegistered && isAllLifecycleOwnerDestroyed
                        if (needUnregistered) {
                            unregisterSystemSplitScreenObserver()
                        }

                        Log.i(
                            TAG,
                            "Attached ${source.uniquelyIdentifies()} ON_DESTROY; " +
                                    "needUnregistered:$needUnregistered; " +
                                    "isAlreadyRegistered:$isAlreadyRegistered; " +
                                    "isAllLifecycleOwnerDestroyed:$isAllLifecycleOwnerDestroyed"
                        )
                    }

                    else -> {
                        Log.i(TAG, "Attached ${source.uniquelyIdentifies()} $event")
                    }
                }
            }
        )
    }

    /**
     * Calls arrive from the system over binder, so onStateChanged may run on a binder thread
     * rather than the main thread.
     */
    private val splitScreenObserver: IOplusSplitScreenObserver =
        object : IOplusSplitScreenObserver.Stub() {
            override fun onStateChanged(event: String?, bundle: Bundle?) {
                when (event) {
                    "splitScreenModeChange" -> {
                        // Read before the update so the check below can compare the old state with
                        // the new one.
                        val splitScreenModeCacheBefore = infoProvider.splitScreenModeCache.value
                        // A null bundle gives null and leaves the cache untouched, while a missing
                        // key gives false.
                        val isInSplitScreenMode = bundle?.getBoolean(
                            "isInSplitScreenMode",
                            false
                        )
                        isInSplitScreenMode?.also {
                            infoProvider.splitScreenModeCache.amendValueSafe(it)
                        }
                        val isMinimized = bundle?.getBoolean(
                            "isMinimized",
                            false
                        )
                        // Example: with before=true, isInSplitScreenMode=true and
                        // isMinimized=false, the minimized wrapper is force-refreshed. With
                        // before=false, as when split screen is just being entered, no refresh
                        // happens.
                        if (
                            splitScreenModeCacheBefore == true &&
                            isInSplitScreenMode == true &&
                            isMinimized == false
                        ) {
                            // 仍在分屏且未最小化时，强制刷新最小化状态
                            Log.i(
                                TAG,
                                "onStateChanged, " +
                                        "EVENT_SPLIT_SCREEN_MODE_CHANGED: " +
                                        "minimizedCacheObserver?.forceRefresh"
                            )
                            minimizedCacheObserver?.forceRefresh()
                        }
                    }

                    "splitScreenMinimizedChange" -> {
                        val isMinimized = bundle?.getBoolean(
                            "isMinimized",
                            false
                        )
                        val isExitingMinimized = bundle?.getBoolean(
                            "isExitingMinimized",
                            false
                        )
                        // Each cache is written only when the bundle is present, so a null bundle
                        // leaves both caches as they were.
                        isMinimized?.also {
                            infoProvider.minimizedCache.amendValueSafe(it)
                        }
                        isExitingMinimized?.also {
                            infoProvider.exitingMinimizedCache.amendValueSafe(it)
                        }
                        Log.i(
                            TAG,
                            "onStateChanged, " +
                                    "EVENT_SPLIT_SCREEN_MINIMIZED_CHANGED: " +
                                    "$isMinimized-$isExitingMinimized"
                        )
                    }

                    // The event name and the bundle key are the same string.
                    EVENT_MULTI_FLEXIBLE_TASK_SWITCH_FROM_CANVAS -> {
                        // 旧口袋小屏切入新口袋小屏事件
                        val isMultiFlexibleTaskSwitchFromCanvas = bundle?.getBoolean(
                            "isMultiFlexibleTaskSwitchFromCanvas",
                            false
                        )
                        isMultiFlexibleTaskSwitchFromCanvas?.also {
                            infoProvider.multiFlexibleTaskSwitchFromCanvasCache.amendValueSafe(it)
                        }
                        Log.i(
                            TAG,
                            "onStateChanged, " +
                                    "EVENT_MULTI_FLEXIBLE_TASK_SWITCH_FROM_CANVAS: " +
                                    "$isMultiFlexibleTaskSwitchFromCanvas"
                        )
                    }

                    else -> {
                        // Unknown events are only logged, and no cache changes.
                        Log.i(
                            TAG,
                            "onStateChanged, event:$event; bundle:${bundle?.toShortString()}"
                        )
                    }
                }
            }
        }

    companion object {
        private const val TAG = "SplitScreenManager"

        /**
         * Volatile, so the unsynchronized first read in getInstance sees a fully constructed
         * instance.
         */
        @Volatile
        private var INSTANCE: SplitScreenManager? = null

        /**
         * 旧口袋小屏切入新口袋小屏事件
         */
        private const val EVENT_MULTI_FLEXIBLE_TASK_SWITCH_FROM_CANVAS =
            "isMultiFlexibleTaskSwitchFromCanvas"

        /**
         * Double-checked locking. Only the first caller's context builds the instance, and the
         * contexts of later callers are ignored.
         */
        fun getInstance(context: Context): SplitScreenManager =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: SplitScreenManager(context).apply { INSTANCE = this }
            }
    }
}
