/*
 * Embeds another app's task inside the launcher window and keeps its surfaces, input and lifecycle
 * in step with the launcher. startPresent refreshes the window bounds, creates or reuses a
 * SurfaceControlViewHost whose root view is HostFrameLayout, prepares the launch intent, and then
 * adds or reuses an IntegrationFlexibleTaskView inside that layout. Once the task view is
 * attached, setLaunchIntent hands the shared parameter Bundle to the view's init, and the task
 * callbacks update mTaskId and are forwarded to OnListener. Most state changes (mTaskId,
 * mStartPresent, mSurfaceCreated, mUiState) run on mUiExecutor, and host creation is also guarded
 * by myLock. pausePresent and resumePresent only toggle visibility, stopPresent sends the task to
 * the back and keeps the host for reuse, and onDestroy releases both the host and the task view.
 */
package com.oplus.quickstep.integration.ui

import android.app.OplusActivityTaskManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.Region
import android.os.Bundle
import android.os.SystemClock
import android.os.Trace
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.OplusWindowManager
import android.view.SurfaceControl
import android.view.SurfaceControlViewHost
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.WindowMetrics
import android.widget.FrameLayout
import com.android.common.debug.ThrowableLogger
import com.android.common.util.ErrorLogger
import com.android.common.util.ScreenUtils
import com.android.launcher.Launcher
import com.android.quickstep.util.SurfaceTransaction
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.content.OplusIntent
import com.oplus.flexiblewindow.FlexibleTaskView
import com.oplus.flexiblewindow.FlexibleWindowManager
import java.util.concurrent.Executor

/**
 * Task view callbacks arrive on mUiExecutor, because createAndAttachTaskView registers this object
 * with that executor. myLock is only taken in createSurfaceHost.
 */
class UIShellContainer(
    private val mLauncher: Launcher,
    private val mParentContainer: SurfaceView,
    private val mUiExecutor: Executor,
    private val mListener: OnListener?,
    private val myLock: Any
) : FlexibleTaskView.Listener {

    /**
     * Each state is set through transferUiState: START at the end of createSurfaceHost, RESUME
     * from resumePresent or host attach, PAUSE from pausePresent or host detach, DESTROY from
     * releaseSurfaceHost. Transitions are not validated, so any state can follow any other.
     */
    enum class UIState {
        STATE_INITIALIZING,
        STATE_START,
        STATE_RESUME,
        STATE_PAUSE,
        STATE_DESTROY
    }

    /**
     * Every call to these methods goes through a null-safe or null-checked mListener, so with no
     * listener the container still runs and just sends no notifications.
     */
    interface OnListener {

        fun onInitialized(isStartSuccess: Boolean)

        fun onTaskCreated(taskId: Int)

        fun onTaskRemoved()

        fun onTaskReleased()

        fun onShellAttach()

        /**
         * Receives View.GONE from pausePresent and View.VISIBLE from resumePresent.
         */
        fun onShellHostVisibilityChanged(visibility: Int)

        fun onShellDetach()

        fun onTaskVisibilityChanged(visible: Boolean)

        fun onBackPressed()
    }

    companion object {
        /**
         * Means no task is known. It is the initial value and is set again when task removal
         * starts and when the view is released. setLauncherInputChannelEnable and the
         * moveTaskToBack step in stopPresent skip their work while it is set.
         */
        private const val INVALID_TASK_ID = -1
        private const val TAG = "UIShellContainer"

        /**
         * These strings are written as keys into mFlexibleParams or as extras on the launch
         * intent, so renaming a value changes which key the task view or the started activity
         * sees.
         */
        private const val KEY_SCENARIO = "scenario"
        private const val KEY_CONTAINER_TYPE = "key_container_type"
        private const val KEY_INTERCEPT_BACK_KEY = "key_intercept_back_key"
        /**
         * Used as a method name for a reflection lookup, not as a Bundle key.
         */
        private const val KEY_SET_LAUNCHER_INPUT_CHANNEL_ENABLE = "setLauncherInputChannelEnable"
        private const val KEY_EMBEDDED_IN_LAUNCHER = "EMBEDDED_IN_LAUNCHER"
        private const val KEY_DRAW_BACKGROUND_COLOR = "draw_background_color"
        private const val KEY_USER_DEFAULT_BACKGROUND_COLOR = "use_default_background_color"
        private const val KEY_ZORDER_ON_TOP = "zorder_on_top"
        private const val KEY_SUPPORT_EXIT_REVERSE = "support_exit_reverse"
        private const val KEY_FLEXIBLE_CONFIG_WITH_CONTAINER =
            "flexible_embeed_task_config_with_container"
        private const val KEY_REMOVE_TASK_DETACH = "flexible_key_remove_task_detach"
        /**
         * Also a reflected method name, looked up on IntegrationFlexibleTaskView.
         */
        private const val KEY_SET_NO_NEED_START_EMBEDDED = "setNoNeedStartEmbedded"
        private const val KEY_USE_VIEW_SNAPSHOT = "use_view_snapshot"

        private const val KEY_INTENT = "intent"

        private const val KEY_LAUNCH_BOUNDS = "launchBounds"

        private const val KEY_LAUNCH_FROM_INTEGRATION = "launch_from_integration"
    }

    /**
     * Updated from onTaskCreated and onTaskChanged. Note that setLauncherInputChannelEnable checks
     * this field, not its own argument.
     */
    private var mTaskId: Int = INVALID_TASK_ID
    /**
     * Non-null from the first createAndAttachTaskView until releaseTaskView. Readable from outside
     * but only assigned here.
     */
    var mFlexibleTaskView: IntegrationFlexibleTaskView? = null
        private set

    /**
     * One Bundle is reused for every launch. initTaskViewParams fills the fixed keys once, and
     * setLaunchIntent overwrites the per-launch keys before each init call.
     */
    private val mFlexibleParams = Bundle()

    /**
     * mHost and mRootSurface are set together in createSurfaceHost and cleared together in
     * releaseSurfaceHost. mHostFrameLayout is built once in init and becomes the root view of each
     * new host.
     */
    private var mHost: SurfaceControlViewHost? = null
    private var mHostFrameLayout: HostFrameLayout? = null
    private var mRootSurface: SurfaceControl? = null

    /**
     * True between startPresent and stopPresent. onTaskCreated reads it to remove a task that
     * appears after presenting has stopped.
     */
    private var mStartPresent: Boolean = false
    /**
     * Follows the task view's SurfaceHolder callbacks, and stopPresent also clears it. While true,
     * createAndAttachTaskView restarts the activity on a surface that still exists.
     */
    private var mSurfaceCreated: Boolean = false
    private var mUiState: UIState = UIState.STATE_INITIALIZING
    private var mLaunchIntent: Intent? = null
    /**
     * Source of getBounds. Captured in init and refreshed by startPresent and
     * onConfigurationChanged.
     */
    private var mWindowMetrics: WindowMetrics? = null

    // region Launcher and UI shell item interaction
    fun onConfigurationChanged(config: Configuration?) = mUiExecutor.execute {
        LogUtils.i(TAG, "onConfigurationChanged, config : $config")
        // On large-display devices the configuration's bounds are copied into the rect returned by
        // mWindowMetrics.bounds; if either is null, nothing is copied. Other devices re-query the
        // window manager. Either way, updateSurfaceHost then applies getBounds to the host size,
        // the crop and the task view.
        if (ScreenUtils.hasLargeDisplayFeatures()) {
            //fold phone, handle with onConfigurationChanged
            config?.windowConfiguration?.bounds?.let {
                mWindowMetrics?.bounds?.set(it)
            }
        } else {
            //other, handle with display change
            updateWindowMetricsInternal()
        }
        updateSurfaceHost()
    }

    /**
     * The taskId argument is ignored. The listener is called on the caller's thread, not through
     * mUiExecutor.
     */
    fun onBackPressedOnTaskRoot(taskId: Int) {
        LogUtils.i(TAG, "onBackPressOnTaskRoot")
        mListener?.onBackPressed()
    }

    /**
     * The two releases are queued in order (host first, then task view). The two field resets
     * below run right away on the calling thread.
     */
    fun onDestroy() {
        LogUtils.i(TAG, "onDestroy")
        mUiExecutor.execute {
            releaseSurfaceHost()
            releaseTaskView()
        }
        mWindowMetrics = null
        mLaunchIntent = null
    }

    /**
     * Metrics are refreshed first so createSurfaceHost sizes the host from the current window. The
     * intent is prepared before createAndAttachTaskView because a new intent releases the old task
     * view, and the later steps (reStartActivity, setLaunchIntent) read mLaunchIntent.
     */
    fun startPresent(intent: Intent, needWindowAnimation: Boolean) = mUiExecutor.execute {
        mStartPresent = true
        LogUtils.i(TAG, "startPresent")
        updateWindowMetricsInternal()
        createSurfaceHost(getBounds())
        updateFlexibleTaskViewConfigIfNeed(intent, needWindowAnimation)
        createAndAttachTaskView()
    }

    /**
     * Only surface creation and destruction are tracked. Size changes are handled by the layout
     * listener and updateSurfaceHost.
     */
    private val mTaskViewSurfaceCallback = object : SurfaceHolder.Callback {

        override fun surfaceCreated(holder: SurfaceHolder) {
            LogUtils.i(TAG, "taskView.mSurfaceCreated, taskCreated = ${mTaskId != INVALID_TASK_ID}")
            mSurfaceCreated = true
        }

        override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        }

        override fun surfaceDestroyed(holder: SurfaceHolder) {
            LogUtils.i(TAG, "taskView.surfaceDestroyed")
            mSurfaceCreated = false
        }
    }
    /**
     * Attach fires once, for a newly added view. An already attached view gets setLaunchIntent
     * directly from createAndAttachTaskView. The touchable region covers the full bounds so the
     * task view's surface accepts input.
     */
    private val mTaskViewAttachStateListener = object : View.OnAttachStateChangeListener {

        override fun onViewAttachedToWindow(view: View) {
            LogUtils.i(TAG, "taskView.onViewAttachedToWindow, view :$view")
            setLaunchIntent()
            mFlexibleTaskView?.rootSurfaceControl?.setTouchableRegion(Region(getBounds()))
        }

        override fun onViewDetachedFromWindow(view: View) {
            LogUtils.i(TAG, "onViewDetachedFromWindow, view : $view")
        }
    }

    /**
     * Resizes the task to the new layout only when the rect actually changes. For example, a
     * relayout from (0,0,1080,2400) to (0,0,1080,2400) does nothing.
     */
    private val mTaskViewLayoutChangedListener =
        View.OnLayoutChangeListener { view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            val newLayout = Rect(left, top, right, bottom)
            val oldLayout = Rect(oldLeft, oldTop, oldRight, oldBottom)
            LogUtils.i(
                TAG, "onLayoutChange, windowMetrics: ${getBounds()}" +
                        ", newLayout:${newLayout}, oldLayout: ${oldLayout}"
            )
            if (newLayout != oldLayout) {
                mFlexibleTaskView?.resize(newLayout)
            }
        }

    /**
     * The frame layout is created here but is only placed in a window when createSurfaceHost calls
     * setView on a new host.
     */
    init {
        mWindowMetrics = mLauncher.getSystemService(WindowManager::class.java)?.currentWindowMetrics
        mHostFrameLayout = HostFrameLayout(mLauncher)
        initTaskViewParams()
        LogUtils.i(TAG, "create")
    }

    /**
     * Writes the per-launch keys into the shared Bundle and then calls init. The bounds are an
     * empty Rect if no metrics are known, and the intent is null if startPresent has not prepared
     * one yet.
     */
    private fun setLaunchIntent() {
        mFlexibleParams.putBoolean(KEY_REMOVE_TASK_DETACH, false)
        mFlexibleParams.putParcelable(KEY_LAUNCH_BOUNDS, getBounds())
        mFlexibleParams.putParcelable(KEY_INTENT, mLaunchIntent)
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "CCF#setLaunchIntent")
        mFlexibleTaskView?.init(mFlexibleParams)
        Trace.traceEnd(Trace.TRACE_TAG_VIEW)
    }

    override fun onInitialized(isStartSuccess: Boolean) {
        super.onInitialized(isStartSuccess)
        LogUtils.i(TAG, "onInitialized isStartSuccess=$isStartSuccess")
        mListener?.onInitialized(isStartSuccess)
    }

    /**
     * Records the id and notifies the listener right away. Then, on mUiExecutor, if stopPresent
     * has already run, the new embedded task is removed from the launcher's task. That later step
     * reads mTaskId when it runs, not the taskId argument.
     */
    override fun onTaskCreated(taskId: Int, name: ComponentName?) {
        LogUtils.i(TAG, "onTaskCreated, taskId : $taskId, ComponentName=$name")
        mTaskId = taskId
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "CCF#onTaskCreated")
        mListener?.onTaskCreated(taskId)
        Trace.traceEnd(Trace.TRACE_TAG_VIEW)
        mUiExecutor.execute {
            if (!mStartPresent) {
                FlexibleWindowManager.getInstance()
                    .removeEmbeddedContainerTask(mTaskId, mLauncher.taskId)
            }
        }
    }

    /**
     * Only the id is stored. The component is logged and the bounds are ignored.
     */
    override fun onTaskChanged(taskId: Int, cn: ComponentName?, bounds: Rect?) {
        LogUtils.i(
            TAG,
            "onTaskChanged, taskId : $taskId, ComponentName=$cn"
        )
        mTaskId = taskId
    }

    /**
     * The listener only gets the visibility flag; the task id is not passed on.
     */
    override fun onTaskVisibilityChanged(taskId: Int, visible: Boolean) {
        LogUtils.i(TAG, "onTaskVisibilityChanged, taskId:$taskId, visible:$visible")
        mListener?.onTaskVisibilityChanged(visible)
    }

    /**
     * The id is cleared first, so later stopPresent or input-channel calls skip task-specific work
     * for a task that is being removed.
     */
    override fun onTaskRemovalStarted(taskId: Int) {
        LogUtils.i(TAG, "onTaskRemovalStarted, taskId : $taskId")
        mTaskId = INVALID_TASK_ID
        mListener?.onTaskRemoved()
    }

    /**
     * Does nothing without a task view. It only hides the view and updates state; the surface host
     * and the task are left in place.
     */
    fun pausePresent() = mUiExecutor.execute {
        mFlexibleTaskView?.let { taskView ->
            LogUtils.i(TAG, "pausePresent")
            taskView.visibility = View.GONE
            transferUiState(UIState.STATE_PAUSE)
            mListener?.onShellHostVisibilityChanged(View.GONE)
        }
    }

    /**
     * Only logs; focus is not changed here.
     */
    fun resumeFocus() {
        LogUtils.i(TAG, "resumeFocus, mTaskId: $mTaskId")
    }

    /**
     * The counterpart of pausePresent: does nothing without a task view, shows it, sets RESUME and
     * reports VISIBLE.
     */
    fun resumePresent() = mUiExecutor.execute {
        mFlexibleTaskView?.let { taskView ->
            LogUtils.i(TAG, "resumePresent")
            taskView.visibility = View.VISIBLE
            transferUiState(UIState.STATE_RESUME)
            mListener?.onShellHostVisibilityChanged(View.VISIBLE)
        }
    }

    /**
     * mStartPresent is cleared first so a late onTaskCreated removes its task. The input channel
     * call runs while mTaskId is still set. The container task is removed here only when delayed
     * move-to-back is not supported; otherwise the id is handed to the task view. The surface host
     * is kept, so the next startPresent takes the reuse path.
     */
    fun stopPresent(keepEmbeddedTask: Boolean) = mUiExecutor.execute {
        mStartPresent = false
        setLauncherInputChannelEnable(mTaskId, false)
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "UIShellContainer#stopPresent")
        val launcherTaskId = mLauncher.taskId
        LogUtils.i(
            TAG, "stopPresent, mTaskId : $mTaskId, launcherTaskId=$launcherTaskId"
        )
        if (!IntegrationFlexibleTaskView.SUPPORT_DELAY_MOVE_TASK_TO_BACK) {
            LogUtils.i(
                TAG, "removeEmbeddedContainerTask :" +
                        IntegrationFlexibleTaskView.SUPPORT_DELAY_MOVE_TASK_TO_BACK
            )
            FlexibleWindowManager.getInstance()
                .removeEmbeddedContainerTask(mTaskId, launcherTaskId)
        }
        mFlexibleTaskView?.let { taskView ->
            taskView.setTaskId(mTaskId)
            taskView.visibility = View.GONE
        }

        // The id is read once so the check and the moveTaskToBack call use the same value.
        val taskId = mTaskId
        mSurfaceCreated = false
        if (taskId != INVALID_TASK_ID) {
            OplusActivityTaskManager.getInstance()
                .moveTaskToBack(taskId, /* includingActivities= */true)
        }

        // Only extras and clip data are dropped; action, data, component and flags stay. Because
        // filterEquals ignores extras, the next startPresent with the same target takes the
        // same-intent path and refills the extras.
        clearLaunchIntentExtras()
        Trace.traceEnd(Trace.TRACE_TAG_VIEW)
    }

    private fun clearLaunchIntentExtras() {
        mLaunchIntent?.replaceExtras(null as Bundle?)
        mLaunchIntent?.clipData = null
    }

    /**
     * The reverse of what attach and createAndAttachTaskView do: an empty touchable region on the
     * task view, and the launcher input channel turned on.
     */
    fun disableTaskViewInput() = mUiExecutor.execute {
        mFlexibleTaskView?.rootSurfaceControl?.setTouchableRegion(Region(0, 0, 0, 0))
        setLauncherInputChannelEnable(mTaskId, true)
    }
    //endregion

    // region Other internal methods

    private fun releaseSurfaceHost() {
        // DESTROY is set before the host is released, so notifyHostAttachedIfNeed ignores any
        // later attach. Clearing both references makes the next createSurfaceHost build a new
        // host.
        LogUtils.i(TAG, "releaseSurfaceHost")
        transferUiState(UIState.STATE_DESTROY)
        mHost?.release()
        mHost = null
        mRootSurface = null
    }

    /**
     * Called from onDestroy and when updateFlexibleTaskViewConfigIfNeed sees a different intent.
     * The view is released, removed from its parent and dropped, so the next
     * createAndAttachTaskView builds a new one, and the listener is told.
     */
    private fun releaseTaskView() {
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "UIShellContainer#releaseTaskView")
        mFlexibleTaskView?.release()
        val parent = mFlexibleTaskView?.parent
        (parent as? ViewGroup)?.removeView(mFlexibleTaskView)
        LogUtils.i(
            TAG,
            "releaseTaskView.removeView: ${mFlexibleTaskView?.hashCode() ?: 0}"
        )
        mFlexibleTaskView = null
        mTaskId = INVALID_TASK_ID
        mListener?.onTaskReleased()
        Trace.traceEnd(Trace.TRACE_TAG_VIEW)
    }

    /**
     * The method is looked up by reflection on every call. If the lookup fails, the error is
     * logged and the invoke is skipped through the null result.
     */
    private fun setLauncherInputChannelEnable(taskId: Int, enable: Boolean) {
        if (mTaskId == INVALID_TASK_ID) {
            LogUtils.w(TAG, "setLauncherInputChannelEnable: taskId is invalid")
            return
        }
        val windowManager = OplusWindowManager()
        val setLauncherInputChannelEnableMethodInces = runCatching {
            windowManager.javaClass.getMethod(
                KEY_SET_LAUNCHER_INPUT_CHANNEL_ENABLE,
                Int::class.java,
                Boolean::class.java
            )
        }.onFailure {
            ThrowableLogger.e("setLauncherInputChannelEnable error=", TAG, it)
        }.onSuccess {
            LogUtils.i(
                TAG,
                "setLauncherInputChannelEnable: taskId=$taskId, enable=$enable"
            )
        }.getOrNull()
        setLauncherInputChannelEnableMethodInces?.invoke(windowManager, taskId, enable)
    }

    /**
     * The first call builds the view, registers the callbacks, sets z-order on top and adds it
     * full size to the host frame layout. Later calls reuse it. The remaining steps run each time:
     * allow embedded start, disable the launcher input channel, restart the activity if the
     * surface survived, push the launch intent if already attached, and show the view.
     */
    private fun createAndAttachTaskView() {
        if (mFlexibleTaskView == null) {
            val flexibleTaskView = IntegrationFlexibleTaskView(mLauncher).apply {
                setZOrderOnTop(true)
                setListener(mUiExecutor, this@UIShellContainer)
                addOnAttachStateChangeListener(mTaskViewAttachStateListener)
                addOnLayoutChangeListener(mTaskViewLayoutChangedListener)
                holder?.addCallback(mTaskViewSurfaceCallback)
                setWorkExecutor(mUiExecutor)
            }
            mFlexibleTaskView = flexibleTaskView
            val params = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.CENTER
            )
            mHostFrameLayout?.addView(flexibleTaskView, params)
        }
        setNoNeedStartEmbedded(false)
        setLauncherInputChannelEnable(mTaskId, false)
        if (mSurfaceCreated) { //the case which reuse surface
            reStartActivity()
        }
        if (mFlexibleTaskView?.isAttachedToWindow == true) {
            setLaunchIntent()
        }
        mFlexibleTaskView?.visibility = View.VISIBLE
        LogUtils.i(
            TAG,
            "createAndAttachTaskView: ${mFlexibleTaskView?.hashCode() ?: 0}"
        )
    }

    /**
     * Starts a copy of the launch intent with no animation. It does nothing when there is no
     * intent, and any exception is logged rather than thrown.
     */
    private fun reStartActivity() = runCatching {
        LogUtils.d(TAG, "reStartActivity, intent=$mLaunchIntent")
        mLaunchIntent?.let {
            val intent = Intent(it).apply {
                addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            }
            mLauncher?.startActivity(intent)
        }
    }.onFailure { ThrowableLogger.e("reStartActivity error=", TAG, it) }

    /**
     * Reflective call on the task view; it does nothing before a view exists.
     * createAndAttachTaskView passes false on every present.
     */
    fun setNoNeedStartEmbedded(enable: Boolean) {
        mFlexibleTaskView?.let { taskView ->
            val flexibleTaskViewClass = IntegrationFlexibleTaskView::class.java
            val flexibleTaskViewMethodInces = runCatching {
                flexibleTaskViewClass.getMethod(
                    KEY_SET_NO_NEED_START_EMBEDDED,
                    Boolean::class.java
                )
            }.onFailure {
                ThrowableLogger.e("setNoNeedStartEmbedded error=", TAG, it)
            }.onSuccess {
                LogUtils.i(TAG, "setNoNeedStartEmbedded: enable=$enable")
            }.getOrNull()
            flexibleTaskViewMethodInces?.invoke(taskView, enable)
        }
    }

    /**
     * Fixed values set once from init. KEY_REMOVE_TASK_DETACH is also rewritten to false by
     * setLaunchIntent.
     */
    private fun initTaskViewParams() {
        mFlexibleParams.apply {
            putBoolean(KEY_EMBEDDED_IN_LAUNCHER, true)
            putBoolean(KEY_ZORDER_ON_TOP, false) //UIShell add control by setZOrder directly
            putBoolean(KEY_USER_DEFAULT_BACKGROUND_COLOR, false) //UIShell don't background
            putBoolean(KEY_DRAW_BACKGROUND_COLOR, false) //UIShell don't background
            putBoolean(KEY_INTERCEPT_BACK_KEY, false) //UIShell don't intercept back key
            putInt(KEY_CONTAINER_TYPE, 1) //Launcher integration type is 1
            putInt(
                KEY_SCENARIO,
                1
            ) //Launcher integration scenario is 1
            putBoolean(KEY_REMOVE_TASK_DETACH, false)
            putBoolean(KEY_FLEXIBLE_CONFIG_WITH_CONTAINER, true)
            putInt(KEY_USE_VIEW_SNAPSHOT, 1)
        }
    }

    /**
     * Adds two extras to the caller's intent. When its filter matches the stored intent, the
     * existing task view is kept: CLEAR_TASK is removed so the relaunch does not clear the task,
     * and the extras and clip data are copied over. Otherwise the view is released and a copy of
     * the intent becomes the stored one.
     */
    private fun updateFlexibleTaskViewConfigIfNeed(intent: Intent, needWindowAnimation: Boolean) {
        intent.putExtra(KEY_LAUNCH_FROM_INTEGRATION, true)
        intent.putExtra(KEY_SUPPORT_EXIT_REVERSE, true)
        if (mLaunchIntent?.filterEquals(intent) == true) {
            LogUtils.i(TAG, "updateFlexibleTaskViewConfigIfNeed, same intent:$intent")
            // The infix and binds tighter than !=, so this tests the masked bit. For example,
            // flags NEW_TASK|MULTIPLE_TASK|NEW_DOCUMENT|CLEAR_TASK become
            // NEW_TASK|MULTIPLE_TASK|NEW_DOCUMENT.
            if ((mLaunchIntent?.flags ?: 0) and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0) {
                mLaunchIntent?.flags =
                    mLaunchIntent?.flags?.and(Intent.FLAG_ACTIVITY_CLEAR_TASK.inv())!!
            }
            mLaunchIntent?.replaceExtras(intent)
            mLaunchIntent?.clipData = intent.clipData
        } else {
            LogUtils.i(TAG, "updateFlexibleTaskViewConfigIfNeed, new intent:$intent")
            releaseTaskView()
            // The two flag sets differ only in NO_ANIMATION, which is added when
            // needWindowAnimation is false. A failure setting the extra flags is logged and the
            // intent is still used.
            mLaunchIntent = Intent(intent).apply {
                addFlags(
                    if (needWindowAnimation) {
                        Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_MULTIPLE_TASK or
                                Intent.FLAG_ACTIVITY_NEW_DOCUMENT or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    } else {
                        Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_MULTIPLE_TASK or
                                Intent.FLAG_ACTIVITY_NEW_DOCUMENT or Intent.FLAG_ACTIVITY_CLEAR_TASK or
                                Intent.FLAG_ACTIVITY_NO_ANIMATION
                    }
                )
                try {
                    OplusIntent.setOplusFlags(this, 262144)
                } catch (e: Exception) {
                    ErrorLogger.e("Error occur updateFlexibleTaskViewConfigIfNeed, ", TAG, e)
                }
            }
        }
        // Stamped on both paths, so each present carries its own uptime start value.
        mLaunchIntent?.putExtra("startTime", SystemClock.uptimeMillis())
    }

    /**
     * Reuses the host when it exists and its root surface is valid, and then only updates it.
     * Otherwise it builds a host on the launcher display with the parent SurfaceView's host token,
     * sets the frame layout as its view, and embeds the package into the parent on the main
     * thread.
     */
    private fun createSurfaceHost(surfaceSize: Rect) {
        synchronized(myLock) {
            val surfaceHost = mHost
            var rootSurface = mRootSurface
            val valid = rootSurface != null && rootSurface.isValid()
            LogUtils.i(
                TAG, "createSurfaceHost $surfaceSize,mHost=$surfaceHost" +
                        ", mRootSurface=$rootSurface, isValid=$valid"
            )
            if (mRootSurface?.isValid() == true && mHost != null) {
                updateSurfaceHost()
            } else {
                val host = SurfaceControlViewHost(
                    mLauncher,
                    mLauncher.display,
                    mParentContainer.hostToken
                )
                mHost = host
                rootSurface = host.surfacePackage?.surfaceControl
                // Returns before the START transition; mHost stays set to the new host.
                if (rootSurface == null || !rootSurface.isValid()) {
                    LogUtils.e(TAG, "skip createSurfaceHost because rootSurface invalid")
                    return
                }
                mRootSurface = rootSurface
                mHostFrameLayout?.let { fl ->
                    val layoutParams = WindowManager.LayoutParams(
                        getBounds().width(), getBounds().height(),
                        WindowManager.LayoutParams.TYPE_APPLICATION,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        PixelFormat.TRANSPARENT
                    )
                    mHost?.setView(fl, layoutParams)
                }

                // Crops the root surface to the requested size, shows it and reparents it to null.
                // It becomes visible in the parent only after setChildSurfacePackage runs.
                val transaction = SurfaceTransaction()
                transaction.forSurface(rootSurface)
                    .setWindowCrop(surfaceSize)
                    .setShow()
                    .reparent(null)
                transaction.transaction.apply()

                Executors.MAIN_EXECUTOR.execute {
                    mHost?.surfacePackage?.let { surfacePackage ->
                        LogUtils.i(
                            TAG, "setChildSurfacePackage, mParentContainer.visibility=" +
                                    "${mParentContainer.visibility} mParentSurface isValid=" +
                                    "${mParentContainer.surfaceControl?.isValid() == true}"
                        )
                        // A parent that is gone or has an invalid surface cannot take the package.
                        // In that case the host is released on mUiExecutor and the launcher closes
                        // the task view without animation.
                        if (mParentContainer.visibility != View.GONE &&
                            mParentContainer.surfaceControl?.isValid() == true
                        ) {
                            mParentContainer.setChildSurfacePackage(surfacePackage)
                            return@execute
                        }
                        LogUtils.w(TAG, "current mParentContainer surface is inValid, so ignore this launch")
                        mUiExecutor.execute { releaseSurfaceHost() }
                        mLauncher.integrationUIManager?.closeTaskViewWithoutAnim()
                    }
                }
            }
        }
        transferUiState(UIState.STATE_START)
    }

    /**
     * Called on configuration changes and on the reuse path of createSurfaceHost. It resizes the
     * host, crops the root surface, and updates only a task view that is attached.
     */
    private fun updateSurfaceHost() {
        LogUtils.i(TAG, "updateSurfaceHost bounds=${getBounds()}")
        mHost?.relayout(getBounds().width(), getBounds().height())
        mRootSurface?.let { rootSurface ->
            val transaction = SurfaceControl.Transaction()
            transaction.setCrop(rootSurface, getBounds()).apply()
        }
        mFlexibleTaskView?.takeIf { it.isAttachedToWindow }?.let { taskView ->
            taskView.resize(getBounds())
            taskView.rootSurfaceControl?.setTouchableRegion(Region(getBounds()))
        }
    }

    /**
     * Skipped in INITIALIZING (no host yet) and in DESTROY (host released). Otherwise it moves to
     * RESUME before notifying.
     */
    private fun notifyHostAttachedIfNeed() {
        if (mListener != null && !isInState(UIState.STATE_INITIALIZING)
            && !isInState(UIState.STATE_DESTROY)
        ) {
            LogUtils.i(TAG, "notifyHostAttached")
            transferUiState(UIState.STATE_RESUME)
            mListener.onShellAttach()
        }
    }

    /**
     * Runs whenever a listener exists, moving to PAUSE before notifying.
     */
    private fun notifyHostDetachedIfNeed() {
        if (mListener != null) {
            LogUtils.i(TAG, "notifyHostDetached")
            transferUiState(UIState.STATE_PAUSE)
            mListener.onShellDetach()
        }
    }

    /**
     * Assigns only on a real change, so repeated calls with the same state are silent.
     */
    private fun transferUiState(toState: UIState) {
        if (mUiState != toState) {
            LogUtils.i(
                TAG,
                "transferToState: $mUiState -> $toState"
            )
            mUiState = toState
        }
    }

    private fun updateWindowMetricsInternal() {
        mWindowMetrics = mLauncher.getSystemService(WindowManager::class.java)?.currentWindowMetrics
        LogUtils.i(TAG, "updateWindowMetricsInternal, mWindowMetrics : ${mWindowMetrics?.bounds}")
    }
    //endregion

    inner class HostFrameLayout(context: Context) : FrameLayout(context) {

        /**
         * Attaching or detaching the host's root view drives the listener's shell attach and
         * detach callbacks.
         */
        override fun onAttachedToWindow() {
            super.onAttachedToWindow()
            LogUtils.i(TAG, "HostFrameLayout onAttachedToWindow")
            notifyHostAttachedIfNeed()
        }

        override fun onDetachedFromWindow() {
            super.onDetachedFromWindow()
            LogUtils.i(TAG, "HostFrameLayout onDetachedFromWindow")
            notifyHostDetachedIfNeed()
        }

        /**
         * Consumes every touch without passing it on to child views.
         */
        override fun dispatchTouchEvent(event: MotionEvent): Boolean {
            return true
        }

        /**
         * All keys are consumed. Back is reported only on ACTION_UP, so one press gives one
         * onBackPressed.
         */
        override fun dispatchKeyEvent(event: KeyEvent): Boolean {
            LogUtils.i(TAG, "dispatchKeyEvent, key : ${event}")
            if (event.action == KeyEvent.ACTION_UP && event.keyCode == KeyEvent.KEYCODE_BACK) {
                mListener?.onBackPressed()
            }
            return true
        }
    }

    /**
     * Returns null unless the surface exists and the view is attached. Because stopPresent clears
     * mSurfaceCreated, this stays null after a stop until surfaceCreated fires again.
     */
    fun getTaskSurface(): SurfaceControl? {
        return if (mSurfaceCreated && mFlexibleTaskView?.isAttachedToWindow == true) {
            mFlexibleTaskView?.surfaceControl
        } else {
            null
        }
    }

    /**
     * Gives an empty Rect (0,0,0,0) when no metrics are known, so sizes that depend on it become
     * zero.
     */
    fun getBounds(): Rect {
        return mWindowMetrics?.bounds ?: Rect()
    }

    fun isInState(uiState: UIState): Boolean {
        return mUiState == uiState
    }

    fun getUiState(): UIState {
        return mUiState
    }

}
