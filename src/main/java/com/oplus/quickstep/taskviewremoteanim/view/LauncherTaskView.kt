/*
 * Embeds a task that runs on a virtual display inside a launcher view. After the first layout, and
 * again when the configuration changes, the virtual display is resized to the view's bounds, and
 * it renders into this view's surface once that surface exists. startActivity launches onto that
 * display and registers a launch cookie. onTaskAppeared stores the task token, which lets later
 * calls hide or unhide the task through window container transactions queued on a background
 * executor. Alpha is kept both on the view and on its SurfaceControl, and a pending value carries
 * it across the period when the surface does not exist yet.
 */
package com.oplus.quickstep.taskviewremoteanim.view

import android.app.ActivityManager
import android.app.ActivityOptions
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Rect
import android.hardware.display.VirtualDisplay
import android.os.Binder
import android.os.Debug
import android.os.Trace
import android.util.Log
import android.view.Surface
import android.view.SurfaceControl
import android.view.SurfaceHolder
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.window.WindowContainerToken
import android.window.WindowContainerTransaction

import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.OplusExecutors
import com.oplus.quickstep.taskviewremoteanim.TaskStateHelper
import com.oplus.quickstep.taskviewremoteanim.common.SyncTransactionQueue
import com.oplus.quickstep.taskviewremoteanim.common.TaskView
import com.oplus.quickstep.taskviewremoteanim.utils.TaskViewCommonUtils

class LauncherTaskView(
    context: Context,
    private val syncQueue: SyncTransactionQueue,
    private val virtualDisplay: VirtualDisplay?
) : TaskView(context, syncQueue) {
    /**
     * Read once from the context at construction, and reused by every resize, so later density
     * changes never reach the virtual display.
     */
    private val baseDisplayDensity: Int
    private var displayDensityDpi = 0
    private val taskViewRect: Rect
    /**
     * Stays -1 when no virtual display is given, and that -1 is then passed as the launch display
     * id.
     */
    private var virtualDisplayId = -1
    private var taskViewWidth = 100
    private var taskViewHeight = 100
    private var taskViewSurfaceControl: SurfaceControl? = null
    /**
     * This is the alpha last applied to the surface; updateSurfaceAlpha skips any value equal to
     * it, so both alpha fields start at full opacity to match a fresh surface.
     */
    private var taskViewSurfaceAlpha: Float = 1f
    /**
     * This is the alpha to apply once a valid surface is available; surfaceChanged retries it.
     */
    private var pendingTaskViewSurfaceAlpha: Float = 1f
    private var taskToken: WindowContainerToken? = null
    /**
     * Ensures only one unhide transaction is sent per visible period; it is cleared when the
     * window stops being visible.
     */
    private var alreadyStartTaskView: Boolean = false
    private var forceNotShowTaskView: Boolean = false
    /**
     * Each window visibility change uses up one count; only when the count is zero is
     * forceNotShowTaskView cleared.
     */
    private var resetForceNotShowTaskViewCount = 0

    init {
        baseDisplayDensity = mContext.resources.configuration.densityDpi
        taskViewRect = Rect()
        // This one-shot listener copies the on-screen bounds after the first layout and resizes
        // the virtual display to them, then removes itself; later size changes come through
        // onConfigurationChanged.
        viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                getBoundsOnScreen(taskViewRect)
                setTaskViewTouchable(true)

                val viewWidth: Int = taskViewRect.width()
                val viewHeight: Int = taskViewRect.height()

                taskViewWidth = viewWidth
                taskViewHeight = viewHeight
                resize(taskViewWidth, taskViewHeight)

                viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })
        virtualDisplayId = virtualDisplay?.display?.displayId ?: -1
        this.setUseAlpha()
        setTaskViewTouchable(true)
    }

    /**
     * Returns true from onTaskAppeared until resetTaskInfo clears the token.
     */
    fun shouldStartPreviousTask(): Boolean {
        return this.taskToken != null
    }

    fun shouldStopPreviousTask(): Boolean {
        return this.taskToken != null
    }

    /**
     * The alpha is recorded as pending as well, because setAlpha cannot reach a surface that does
     * not exist yet. With no token, only the alpha changes and the method returns false.
     */
    fun startPreviousTask(forceShow: Boolean): Boolean {
        LogUtils.d("TaskView", TAG, "startPreviousTask: taskToken = " + this.taskToken)
        val alpha: Float = if (forceShow) 1.0f else 0.0f
        setAlpha(alpha)
        pendingTaskViewSurfaceAlpha = alpha
        if (this.taskToken != null) {
            val wct = WindowContainerTransaction()
            this.taskToken?.let { wct.setHidden(it, false) }
            executeTransaction(wct)
            return true
        }
        return false
    }

    /**
     * After hiding the task, the surface is forcibly detached from the virtual display so the
     * display stops drawing into this view.
     */
    fun stopPreviousTask(): Boolean {
        LogUtils.d("TaskView", TAG, "stopPreviousTask: taskToken = " + this.taskToken)
        setAlpha(0.0f)
        pendingTaskViewSurfaceAlpha = 0.0f
        if (this.taskToken != null) {
            val wct = WindowContainerTransaction()
            this.taskToken?.let { wct.setHidden(it, true) }
            executeTransaction(wct)
            setSurface(null, true)
            return true
        }
        return false
    }

    private fun resize(width: Int, height: Int) {
        LogUtils.d("TaskView", TAG, "resize: width = $width, height = $height, baseDisplayDensity = $baseDisplayDensity")
        displayDensityDpi = baseDisplayDensity
        if (virtualDisplay != null) {
            resizeIfPossible(virtualDisplay, width, height, displayDensityDpi)
        }
    }

    /**
     * Sizes that the shared helper rejects (for example a zero-size rect before layout) leave the
     * display unchanged.
     */
    private fun resizeIfPossible(target: VirtualDisplay, width: Int, height: Int, densityDpi: Int) {
        if (!TaskViewCommonUtils.isValueGreaterThanZero(width, height)) {
            return
        }
        target.resize(width, height, densityDpi)
    }

    /**
     * The cookie listener is registered before launch so the appearing task can be matched back to
     * this view.
     */
    private fun prepareActivityOptions(launchCookie: Binder, options: ActivityOptions, launchBounds: Rect?) {
        LogUtils.d("TaskView", TAG, "prepareActivityOptions: launchBounds = ${if (launchBounds == null) null else launchBounds.toShortString()}")
        TaskStateHelper.addPendingLaunchCookieListener(launchCookie, this)
        options.setLaunchDisplayId(this.virtualDisplayId)
        options.setLaunchBounds(launchBounds)
        options.setLaunchCookie(launchCookie)
        options.setRemoveWithTaskOrganizer(true)
    }

    /**
     * The transaction is queued off the caller's thread; the caller stack is captured only when
     * debug logging is on.
     */
    private fun executeTransaction(wct: WindowContainerTransaction) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("TaskView", TAG, "executeTransaction: caller = ${Debug.getCallers(5)}")
        }
        OplusExecutors.TASK_VIEW_TRANSACTION_EXECUTOR.executeWithUx(Runnable {
            LogUtils.d("TaskView", TAG, "executeTransaction: execute")
            syncQueue.queue(wct)
        })
    }

    /**
     * A null surface is ignored unless force is set, so only explicit detach paths (stop, release)
     * clear the display's surface.
     */
    private fun setSurface(surface: Surface?, force: Boolean = false) {
        LogUtils.d("TaskView", TAG, "setSurface: $surface")
        if (surface != null || force) {
            virtualDisplay?.setSurface(surface)
        }
    }

    /**
     * The alpha is applied with a transaction that rides on the next draw of the view root;
     * damageInParent triggers that draw. If the surface is invalid or the view is not attached,
     * nothing is recorded, and the pending value stays for surfaceChanged. Example:
     * stopPreviousTask with no surface leaves pending at 0, and the first surfaceChanged applies
     * 0.
     */
    private fun updateSurfaceAlpha(alpha: Float) {
        if (this.surfaceControl == null || !this.surfaceControl.isValid) {
            return
        }
        val viewRootImpl = this.viewRootImpl
        if (viewRootImpl == null || alpha == taskViewSurfaceAlpha) {
            return
        }
        val transaction = SurfaceControl.Transaction()

        transaction.setAlpha(this.surfaceControl, alpha)
        viewRootImpl.applyTransactionOnDraw(transaction)
        damageInParent()
        taskViewSurfaceAlpha = alpha
        pendingTaskViewSurfaceAlpha = alpha
    }

    override fun isZOrderedOnTop(): Boolean {
        return true
    }

    /**
     * The display is resized only when the new window bounds differ from the stored rect, which is
     * then updated, so repeated identical configurations are no-ops.
     */
    public override fun onConfigurationChanged(config: Configuration?) {
        super.onConfigurationChanged(config)
        val bounds = config?.windowConfiguration?.bounds
        if (bounds == null || this.taskViewRect == bounds) {
            return
        }
        resize(bounds.width(), bounds.height())
        this.taskViewRect.set(bounds)
    }

    override fun setObscuredTouchRect(obscuredRect: Rect?) {
        super.setObscuredTouchRect(obscuredRect)
    }

    /**
     * The view is detached from its parent as well when it is collected.
     */
    override fun finalize() {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("TaskView", TAG, "finalize: we should remove taskview from parent too, caller = ${Debug.getCallers(5)}")
        }
        (parent as? ViewGroup)?.removeView(this)
        super.finalize()
    }

    /**
     * The isReleased check makes a second call a no-op, so the parent removal and the forced
     * surface detach happen once.
     */
    override fun release() {
        if (isReleased) {
            LogUtils.d("TaskView", TAG, "taskview already released, we should not release again")
            return
        }
        super.release()
        LogUtils.d("TaskView", TAG, "taskview released, so we should remove taskview from parent too")
        (parent as? ViewGroup)?.removeView(this)
        setSurface(null, true)
    }

    /**
     * The token is cleared first, so shouldStartPreviousTask and shouldStopPreviousTask return
     * false from here on.
     */
    public override fun resetTaskInfo() {
        Log.d("LauncherTaskView", "resetTaskInfo()")
        taskToken = null
        super.resetTaskInfo()
    }

    /**
     * The new surface goes to the virtual display first; then the surface control exists and the
     * pending alpha can be applied.
     */
    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        setSurface(holder.surface)
        taskViewSurfaceControl = this.surfaceControl
        updateSurfaceAlpha(pendingTaskViewSurfaceAlpha)
        super.surfaceChanged(holder, format, width, height)
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "LauncherTaskView#surfaceDestroyed")
        // Resetting to 1 also sets pending to 1 when it applies, so a recreated surface starts
        // opaque unless alpha is set again in between.
        updateSurfaceAlpha(1.0f)
        super.surfaceDestroyed(holder)
        Trace.traceEnd(Trace.TRACE_TAG_VIEW)
    }

    override fun setAlpha(alpha: Float) {
        super.setAlpha(alpha)
        updateSurfaceAlpha(alpha)
    }

    override fun onTaskAppeared(taskInfo: ActivityManager.RunningTaskInfo?, leash: SurfaceControl?) {
        LogUtils.d("TaskView", TAG, "onTaskAppeared: taskInfo = $taskInfo")
        // The stored token is what later hide and unhide transactions target.
        taskToken = taskInfo?.token
        super.onTaskAppeared(taskInfo, leash)
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("TaskView", TAG, "onWindowVisibilityChanged: visibility = $visibility, alreadyStartTaskView = $alreadyStartTaskView")
        }
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "LauncherTaskView#onWindowVisibilityChanged($visibility)")
        super.onWindowVisibilityChanged(visibility)
        resetForceNotShowTaskView()
        if (taskToken != null) {
            // A visibility of 0 is View.VISIBLE; the task is unhidden once on entering visibility,
            // and any other value re-arms that step.
            if (!alreadyStartTaskView && visibility == 0) {
                val wct = WindowContainerTransaction()
                taskToken?.let { wct.setHidden(it, false) }
                alreadyStartTaskView = true
                executeTransaction(wct)
            } else if (visibility != 0) {
                alreadyStartTaskView = false
            }
        }
        Trace.traceEnd(Trace.TRACE_TAG_VIEW)
    }

    /**
     * The send runs on the transaction executor; a failure is logged and not thrown, so callers
     * get no signal that the launch failed.
     */
    fun startActivity(pendingIntent: PendingIntent, fillInIntent: Intent?, launchCookie: Binder, options: ActivityOptions, launchBounds: Rect?) {
        LogUtils.d("TaskView", TAG, "startActivity: virtualDisplayId = $virtualDisplayId")
        prepareActivityOptions(launchCookie, options, launchBounds)
        OplusExecutors.TASK_VIEW_TRANSACTION_EXECUTOR.executeWithUx(Runnable {
            runCatching {
                pendingIntent.send(mContext, 0, fillInIntent, null, null, null, options.toBundle())
            }.exceptionOrNull()?.let {
                Log.w("LauncherTaskView", "startActivity: start activity failure, message is $it")
            }
        })
    }

    fun setTaskViewTouchable(touchable: Boolean) {
        // When not touchable, the whole task view area is reported as obscured
        val touchScreenRect = if (touchable) null else taskViewRect
        setObscuredTouchRect(touchScreenRect)
        invalidate()
        LogUtils.d("TaskView", TAG, "setTaskViewTouchable: touchable=$touchable, touchRegion=${touchScreenRect?.toShortString()}")
    }

    private fun resetForceNotShowTaskView() {
        if (resetForceNotShowTaskViewCount > 0) {
            --resetForceNotShowTaskViewCount
        } else {
            forceNotShowTaskView = false
        }
    }

    companion object {
        private const val TAG = "LauncherTaskView"
    }

    override fun onBackPressedOnTaskRoot(taskInfo: ActivityManager.RunningTaskInfo?) {
        LogUtils.d("TaskView", TAG, "onBackPressedOnTaskRoot: ")
        super.onBackPressedOnTaskRoot(taskInfo)
    }
}
