/*
 * Tracks which flexible (zoom) windows are showing by receiving OplusZoomWindowManager callbacks,
 * and exposes that state statically to gesture, navigation and taskbar code. Show and hide
 * callbacks update activeFlexibleApps through onFlexibleAppVisibilityChange, recompute
 * topWindowZoom and store the zoom's bottom region that overlaps the navigation zone, handing it
 * to NavigationController on the main thread. They then forward the info to one weakly held
 * ZoomWindowChange listener. Every event restarts a 5-second debounced
 * ActiveFlexibleAppsTaskChecker that prunes stale entries. registerZoomWindowObserver must be
 * called to receive events, and it seeds topWindowZoom from ActivityManagerWrapper.
 */
package com.oplus.quickstep.common.observers

import android.content.Context
import android.graphics.Rect
import android.os.Debug
import android.os.UserHandle
import android.text.TextUtils
import android.view.MotionEvent
import com.android.common.LauncherApplication
import com.android.launcher.Launcher
import com.android.launcher3.R
import com.android.launcher3.Utilities
import com.android.launcher3.hotseat.expand.ExpandDataManager
import com.android.launcher3.logging.FileLog
import com.android.launcher3.taskbar.TaskbarStateUtils
import com.android.launcher3.taskbar.TaskbarUtils
import com.android.quickstep.util.ZoomWindowLog
import com.android.systemui.shared.system.ActivityManagerWrapper
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.basecommon.thread.OplusExecutors
import com.oplus.quickstep.navigation.NavigationController
import com.oplus.quickstep.panorama.PanoramaUtil
import com.oplus.quickstep.rapidreaction.utils.RapidReactionUtils
import com.oplus.quickstep.utils.RecentsViewAnimUtil
import com.oplus.systemui.shared.panoramic.PanoramicTransitionHelper
import com.oplus.zoomwindow.IOplusZoomWindowObserver
import com.oplus.zoomwindow.OplusZoomWindowInfo
import com.oplus.zoomwindow.OplusZoomWindowManager
import java.io.PrintWriter
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * Instances register as a zoom-window observer, but the tracked state lives in the companion, so
 * every instance reads and writes the same list and flags.
 */
class ZoomWindowChangeObserver : IOplusZoomWindowObserver.Stub() {

    companion object {
        private const val TAG: String = "ZoomWindowChangeObserver"
        /**
         * A value of -1 means the threshold has not been read yet; isPassedMinMoveSlop loads it
         * once from resources and caches it.
         */
        private var mOplusSquaredTouchSlop = -1

        /**
         * Volatile because it is written from callbacks, from the checker's main-thread post and
         * from the main executor.
         */
        @Volatile
        private var mIsTopWindowZoom = false

        @JvmStatic
        fun getTopWindowZoom(): Boolean = topWindowZoom

        /**
         * The JVM getter is renamed so that it does not clash with the explicit getTopWindowZoom()
         * above, which Java callers use.
         */
        @get:JvmName("topWindowZoomProp")
        var topWindowZoom: Boolean
            @JvmStatic get() = mIsTopWindowZoom
            set(isTopWindowZoom) {
                // Setting the same value does nothing, so the panorama window manager is only told
                // about real transitions.
                if (mIsTopWindowZoom == isTopWindowZoom) return
                if (LogUtils.isLoggableInfo()) {
                    val lastState = mIsTopWindowZoom
                    LogUtils.i(
                        TAG,
                        "updateTopWindowZoomState last state:$lastState, update state:$isTopWindowZoom, caller:${Debug.getCallers(5)}"
                    )
                }
                mIsTopWindowZoom = isTopWindowZoom
                PanoramaUtil.getPanoramaWindowManager().setIsFlexibleWindowPresent(mIsTopWindowZoom)
            }

        @JvmStatic
        var startTaskFromTopWindowZoomState = false

        @JvmStatic
        fun getZoomBottomIntersectNavZone(): ArrayList<Rect>? = zoomBottomIntersectNavZone

        @get:JvmName("zoomBottomIntersectNavZoneProp")
        var zoomBottomIntersectNavZone: ArrayList<Rect>? = null

        /**
         * Holds the last region sent to NavigationController, so a list with equal Rects is not
         * sent twice.
         */
        private var lastZoomBottomIntersectRegion = ArrayList<Rect>()

        var mIsKeyBoardHiden = false

        @JvmStatic
        fun getActiveFlexibleApps(): ConcurrentLinkedQueue<FlexibleAppInfo> = activeFlexibleApps

        @get:JvmName("activeFlexibleAppsProp")
        var activeFlexibleApps = ConcurrentLinkedQueue<FlexibleAppInfo>()

        private const val CHECK_ACTIVE_FLEXIBLE_APPS_DELAY = 5000L

        /**
         * A single shared instance, so that startCheckActiveFlexibleAppsTasks can find and cancel
         * its pending post.
         */
        private val checkActiveFlexibleAppsTasks = ActiveFlexibleAppsTaskChecker()

        @JvmStatic
        fun isInZoomWindowList(pkgName: String?): Boolean {
            if (activeFlexibleApps.isNotEmpty()) {
                for (o in activeFlexibleApps) {
                    if (o.pkgName == pkgName) {
                        return true
                    }
                }
                return false
            } else {
                return false
            }
        }

        fun isPassedMinMoveSlop(displacementX: Float, displacementY: Float, context: Context): Boolean {
            if (mOplusSquaredTouchSlop < 0) {
                mOplusSquaredTouchSlop = context.resources.getDimensionPixelSize(
                    R.dimen.oplus_deffer_start_gesture_animation_threshold
                )
            }
            // Compares the squared displacement with the cached threshold. For example, a move of
            // (3, 4) gives 25, which passes only if the threshold is at most 25.
            return Utilities.squaredHypot(displacementX, displacementY) >= mOplusSquaredTouchSlop
        }

        /**
         * Bounds are inclusive on all four edges, and touch coordinates are truncated by toInt.
         * For example, x = 99.7 becomes 99 and is inside a rect whose right edge is 99. A null
         * region list yields false.
         */
        fun isZoomBottomIntersectNavZone(ev: MotionEvent): Boolean {
            zoomBottomIntersectNavZone?.let {
                for(intersectNavZone in it) {
                    val left = intersectNavZone.left
                    val right = intersectNavZone.right
                    val x = ev.getX().toInt()
                    if (left <= x && x <= right) {
                        val top = intersectNavZone.top
                        val bottom = intersectNavZone.bottom
                        val y = ev.getY().toInt()
                        if (top <= y && y <= bottom) return true
                    }
                    
                }
                return false
            } ?: return false
        }

        fun resetIsKeyBoardHiden() {
            mIsKeyBoardHiden = false
        }

        /**
         * Empties the current region in place, then posts an empty list so the navigation
         * controller also ends up with no region.
         */
        fun resetZoomBottomIntersectNavZone() {
            zoomBottomIntersectNavZone?.clear()
            val zoomBottomIntersectNavZone: ArrayList<Rect> = ArrayList()
            setLastZoomBottomIntersectNavZone(zoomBottomIntersectNavZone)
        }

        /**
         * Runs on the main executor, so the comparison and the update of
         * lastZoomBottomIntersectRegion happen in order with other calls. ArrayList equality
         * compares the Rects element by element.
         */
        fun setLastZoomBottomIntersectNavZone(list: ArrayList<Rect>) {
            Executors.MAIN_EXECUTOR.execute {
                if (lastZoomBottomIntersectRegion == list) {
                    LogUtils.i(
                        TAG,
                        "setZoomBottomIntersectNavZone: equals lastZoomBottomIntersectRegion=$lastZoomBottomIntersectRegion"
                    )
                    return@execute
                }
                lastZoomBottomIntersectRegion = list
                NavigationController.INSTANCE.get().setZoomBottomIntersectNavZone(lastZoomBottomIntersectRegion)
            }
        }

        @JvmStatic
        fun getPanoramicFoldFlexibleTaskIdSet(): HashSet<Int> {
            val result = HashSet<Int>()
            if (activeFlexibleApps.isNotEmpty()) {
                for (it in activeFlexibleApps) {
                    result.add(it.taskId)
                }
            }
            return result
        }

        @JvmStatic
        fun isNewZoomWindow(zoomInfo: OplusZoomWindowInfo?): Boolean {
            if (zoomInfo == null) {
                if (LogUtils.isLoggableWarn()) {
                    LogUtils.w(TAG, "isNewZoomWindow: zoomInfo is null")
                }
                return false
            } else {
                // Without an extension the task ID is -1, so only an entry tracked with taskId -1
                // can match.
                val topChildTaskId = zoomInfo.extension?.getInt("topChildTaskId") ?: -1
                var isNewZoomWindow = false
                if (activeFlexibleApps.isNotEmpty()) {
                    // The loop does not stop at a match, so if several entries match, the last one
                    // in the queue decides the result.
                    for (info in activeFlexibleApps) {
                        if (info.taskId == topChildTaskId
                            && TextUtils.equals(info.pkgName, zoomInfo.zoomPkg)
                            && info.userId == zoomInfo.zoomUserId
                        ) {
                            isNewZoomWindow = info.isNewZoomWindow
                        }
                    }
                }
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "isNewZoomWindow: $zoomInfo, result=$isNewZoomWindow")
                }
                return isNewZoomWindow
            }
        }

        @JvmStatic
        fun dump(prefix: String, writer: PrintWriter?) {
            if (writer == null) return
            writer.println("${prefix}ZoomWindowChangeObserver: size=${activeFlexibleApps.size}")
            writer.println("${prefix}  activeFlexibleApps=[")
            for (appInfo in activeFlexibleApps) {
                writer.println("$prefix    appInfo=$appInfo")
            }
            writer.println("$prefix  ]")
        }

        private fun startCheckActiveFlexibleAppsTasks() {
            // Debounce: any pending check is cancelled and a new one is posted 5000 ms later, so
            // the prune runs once, 5 s after the latest event.
            with(OplusExecutors.getUI_HELPER_EXECUTOR().handler) {
                if (hasCallbacks(checkActiveFlexibleAppsTasks)) {
                    removeCallbacks(checkActiveFlexibleAppsTasks)
                }
                postDelayed(checkActiveFlexibleAppsTasks, CHECK_ACTIVE_FLEXIBLE_APPS_DELAY)
            }
        }
    }

    private var mZoomWindowChange: WeakReference<ZoomWindowChange?>? = null
    /**
     * Set only when a hide removes a tracked app; isJustTaskExitingZoom reports true for 500 ms
     * after that.
     */
    private var exitZoomTimeStamp = 0L

    /**
     * Only pkgName, userId and taskId take part in equals, hashCode and toString; isNewZoomWindow
     * is declared in the body, so queue removal by equality ignores it.
     */
    data class FlexibleAppInfo(val pkgName: String?, val userId: Int?, val taskId: Int) {
        /**
         * Set true when a show adds the entry and false when a later show finds it again; it can
         * be read from other threads.
         */
        @Volatile
        var isNewZoomWindow = false
    }

    fun isJustTaskExitingZoom() = System.currentTimeMillis() - exitZoomTimeStamp < 500

    override fun onInputMethodChanged(inputMethodShown: Boolean) {
        LogUtils.d(TAG, "onInputMethodChanged")
    }

    override fun onZoomWindowDied(name: String?) {
        LogUtils.d(TAG, "onZoomWindowDied")
        // Clears the flag at once; the delayed check later rebuilds it from whatever entries still
        // have top zoom tasks.
        topWindowZoom = false
        startCheckActiveFlexibleAppsTasks()
        FileLog.i(TAG, "onZoomWindowDied s=$name ${activeFlexibleApps.joinToString(",")}")
    }

    override fun onZoomWindowHide(oplusZoomWindowInfo: OplusZoomWindowInfo?) {
        ZoomWindowLog.addLog("onZoomWindowHide", oplusZoomWindowInfo.formatZoomInfoDetail())
        // Runs first so that topWindowZoom already reflects the removal when the region check
        // below reads it.
        onFlexibleAppVisibilityChange(false, oplusZoomWindowInfo)
        zoomBottomIntersectNavZone?.let {
            // The region is cleared only once no flexible app remains visible and the hidden
            // window belongs to the current user.
            if (it.isNotEmpty() && !topWindowZoom && oplusZoomWindowInfo != null
                && UserHandle.myUserId() == oplusZoomWindowInfo.zoomUserId
            ) {
                zoomBottomIntersectNavZone?.let {
                    it.clear()
                    if (oplusZoomWindowInfo != null && UserHandle.myUserId() == oplusZoomWindowInfo.zoomUserId) {
                        // Passes the emptied list; because the last stored list is a separate
                        // copy, the comparison sees a change and the controller receives an empty
                        // region.
                        setLastZoomBottomIntersectNavZone(it)
                    }
                }
            }
        }
        mZoomWindowChange?.get()?.let {
            it.onZoomWindowHide(oplusZoomWindowInfo)
            val launcher = com.android.launcher3.Launcher.ACTIVITY_TRACKER.createdActivity as Launcher?
            val isLosingFocus = launcher != null && launcher.isResumed && !launcher.hasWindowFocus()
            if (isLosingFocus && TaskbarStateUtils.isTaskbarPresent()) {
                val taskbarLauncherStateController = TaskbarUtils.getTaskbarLauncherStateController()
                if (taskbarLauncherStateController != null) {
                    taskbarLauncherStateController.updateStateForFlag(1 shl 24, true)
                }
            }
            if (isLosingFocus && RapidReactionUtils.isZoomWindowToFullScreen(oplusZoomWindowInfo)) {
                RecentsViewAnimUtil.isZoomWindowToFullScreen = true
            }
        }
        startCheckActiveFlexibleAppsTasks()
    }

    override fun onZoomWindowShow(oplusZoomWindowInfo: OplusZoomWindowInfo?) {
        ZoomWindowLog.addLog("onZoomWindowShow", oplusZoomWindowInfo.formatZoomInfoDetail())
        onFlexibleAppVisibilityChange(true, oplusZoomWindowInfo)
        // The extension can carry the overlap region; a value that is not an ArrayList is ignored
        // and the previous region is kept.
        if (oplusZoomWindowInfo?.extension?.containsKey("zoomBottomIntersectNavZone") == true) {
            val extension = oplusZoomWindowInfo.extension?.get("zoomBottomIntersectNavZone")
            (extension as? ArrayList<Rect>)?.let { zoomBottomIntersectNavZone = it }
        }
        if (oplusZoomWindowInfo?.extension?.containsKey("hideInputSwipeFromNavZone") == true) {
            val o: Boolean? = oplusZoomWindowInfo.extension?.get("hideInputSwipeFromNavZone") as? Boolean
            // If the value is missing or not a Boolean, the previous setting stays.
            mIsKeyBoardHiden = o ?: mIsKeyBoardHiden
        }
        zoomBottomIntersectNavZone?.let { recentsRects ->
            recentsRects.map { Rect(it) }.let {
                if (oplusZoomWindowInfo != null && UserHandle.myUserId() == oplusZoomWindowInfo.zoomUserId) {
                    setLastZoomBottomIntersectNavZone(ArrayList(it))
                }
            }
        }
        mZoomWindowChange?.get()?.let {
            it.onZoomWindowShow(oplusZoomWindowInfo)
            LogUtils.d("Hotseat_expand", "onZoomWindowShow to updateDockerRecentTaskData")
            ExpandDataManager.updateDockerRecentTaskData(LauncherApplication.getAppContext(), false, false)
        }
        startCheckActiveFlexibleAppsTasks()
    }

    fun registerZoomWindowObserver() {
        try {
            // Called after registration succeeds, so the flag starts in step with the system even
            // before any callback arrives.
            OplusZoomWindowManager.getInstance().registerZoomWindowObserver(this)
            topWindowZoom = ActivityManagerWrapper.getInstance().isTopWindowZoom
            FileLog.i(
                TAG,
                "registerZoomWindowObserver isTopWindowZoom=${topWindowZoom}, ${activeFlexibleApps.joinToString(",")}"
            )
        } catch (e: NoSuchMethodError) {
            val tag = TAG
            LogUtils.e(tag, "registerZoomWindowObserver with an exception", e)
        }
    }

    fun setZoomWindowChange(zoomWindowChange: ZoomWindowChange?) {
        // A weak reference, so the listener can be collected; callbacks then skip the forwarding
        // step.
        mZoomWindowChange = WeakReference(zoomWindowChange)
        startCheckActiveFlexibleAppsTasks()
    }

    fun unregisterZoomWindowObserver() {
        try {
            OplusZoomWindowManager.getInstance().unregisterZoomWindowObserver(this)
            FileLog.i(TAG, "unregisterZoomWindowObserver ${activeFlexibleApps.joinToString(",")}")
        } catch (e: NoSuchMethodError) {
            val tag = TAG
            LogUtils.e(tag, "unregisterZoomWindowObserver with an exception", e)
        }
    }

    private fun OplusZoomWindowInfo?.formatZoomInfoDetail(): String {
        if (this == null) return "zoomInfo=null"
        var zoomPkgFormatted = zoomPkg
        var zoomUserIdFormatted = zoomUserId
        // Returns a one-line summary of package, user and task ID, with -1 when there is no
        // extension.
        var taskIdFormatted = extension?.getInt("topChildTaskId") ?: -1
        return "pkg=$zoomPkgFormatted userId=$zoomUserIdFormatted taskId=$taskIdFormatted"
    }

    private fun onFlexibleAppVisibilityChange(visible: Boolean, zoomInfo: OplusZoomWindowInfo?) {
        // The entry is keyed by task ID, package and user, so a show and a later hide must report
        // the same triple to match.
        val taskId = zoomInfo?.extension?.getInt("topChildTaskId") ?: -1
        val pkgName = zoomInfo?.zoomPkg
        val userId = zoomInfo?.zoomUserId
        var foundFlexibleApp = activeFlexibleApps.firstOrNull {
            it.taskId == taskId && TextUtils.equals(it.pkgName, pkgName) && it.userId == userId
        }
        var taskInfo: FlexibleAppInfo? = if (visible) {
            // A show for a known entry only marks it as not new; a show for an unknown triple adds
            // an entry marked as new.
            foundFlexibleApp?.apply {
                isNewZoomWindow = false
            }?: FlexibleAppInfo(pkgName, userId, taskId).apply {
                isNewZoomWindow = true
                activeFlexibleApps.add(this)
                FileLog.i(
                    TAG,
                    "onFlexibleAppVisibilityChange: add, task=$this, ${activeFlexibleApps.joinToString(",")}"
                )
            }
        } else {
            // A hide always clears the panoramic state for the task ID, even if no tracked entry
            // matched.
            PanoramicTransitionHelper.removeLikelyState(taskId)
            foundFlexibleApp?.let { activeFlexibleApps.remove(it) }
            FileLog.i(
                TAG,
                "onFlexibleAppVisibilityChange: remove, task=[taskId=$taskId, pkgName=$pkgName, userId=$userId], ${activeFlexibleApps.joinToString(",")}"
            )
            foundFlexibleApp
        }
        // Any remaining entry keeps the top window counted as zoomed; the setter ignores an
        // unchanged value.
        topWindowZoom = activeFlexibleApps.size > 0
        // The exit timestamp moves only when a tracked entry was actually removed, so unknown
        // hides do not affect isJustTaskExitingZoom.
        if (!visible && foundFlexibleApp != null) {
            exitZoomTimeStamp = System.currentTimeMillis()
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                TAG,
                "$taskInfo visible=$visible, " + "existIn=${foundFlexibleApp != null}, isNewZoomWindow=${taskInfo?.isNewZoomWindow}, " + "activeList:${activeFlexibleApps.joinToString(",")}"
            )
        }
    }

    /**
     * Receives each show and hide event after the observer has updated its own state.
     */
    interface ZoomWindowChange {
        fun onZoomWindowHide(zoomInfo: OplusZoomWindowInfo?)
        fun onZoomWindowShow(zoomInfo: OplusZoomWindowInfo?)
    }

}
