package com.android.quickstep.views

import android.animation.TimeInterpolator
import android.content.Context
import android.graphics.Outline
import android.graphics.drawable.Drawable
import android.os.Debug
import android.util.AttributeSet
import android.view.View
import android.view.ViewDebug
import android.view.ViewTreeObserver
import com.android.common.util.AppFeatureUtils
import com.android.common.util.ScreenUtils
import com.android.launcher3.DeviceProfile
import com.android.launcher3.Utilities
import com.android.launcher3.anim.Interpolators
import com.android.launcher3.util.SmoothRoundedManager
import com.android.quickstep.RecentsModel
import com.android.quickstep.touch.OplusBasePagedOrientationHandler
import com.android.systemui.shared.recents.model.Task
import com.android.systemui.shared.recents.model.ThumbnailData
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.common.settingsvalue.CommonSettingsValueProxy
import com.oplus.quickstep.events.ui.UpdateLockViewEvent
import com.oplus.quickstep.memory.OplusSpecialListHelper
import com.oplus.quickstep.utils.LauncherRemoteAnimUtil
import com.oplus.quickstep.utils.OplusTaskUtils
import com.oplus.quickstep.utils.RoundCornerLoader
import com.oplus.quickstep.utils.TaskStackLayoutAlgorithm
import java.lang.ref.WeakReference

open class OplusTaskViewImpl : TaskView,
    View.OnTouchListener, OplusBasePagedOrientationHandler.PageCallbacks {

    companion object {

        val CURVE_INTERPOLATOR: TimeInterpolator = CosineEaseInterpolator()

        @JvmField
        var sIsTaskViewLaunchWithoutDrag = false

        @JvmStatic
        fun Task?.simpleDesc(): String {
            return if (this == null) "null" else "task(" + this.id + "#" + this.title + ")"
        }

        fun getCurveScaleForCurveInterpolation(
            curveInterpolation: Float
        ): Float = 1 - curveInterpolation * 0.03f
    }

    class LockEventListener(val taskView: OplusTaskViewImpl) {

        fun onBusEvent(event: UpdateLockViewEvent) {
            LogUtils.d("", "OplusTaskView", "got bus event: " + event)
            taskView.embeddedRuler.updateLockState()
            taskView.mHeader.updateLockIconVisibility(taskView.isLocked, true, taskView)
        }
    }

    /**
     * Both overrides are empty, so this provider never changes the outline.
     */
    class OplusTaskOutlineProvider : TaskOutlineProvider(null, null, 0) {
        override fun updateParams(params: FullscreenDrawParams, topMargin: Int) {
        }

        override fun getOutline(view: View, outline: Outline) {
        }
    }

    @ViewDebug.ExportedProperty(category = "launcher")
    private var dispatchDrawVisible = false

    private var mPackageNameAlarm: List<String>
    private var mPackageNameCalendar: List<String>
    @Volatile
    private var appIconAlarmClock: Drawable? = null
    @Volatile
    private var appIconCalendar: Drawable? = null

    constructor(context: Context) : this(context, null) {
    }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {
    }

    class TaskVisibilityUpdateParams {
        var visible = false
        var updateThumb = false
        var updateIcon = false
        /**
         * A change of visibility, or any requested thumbnail or icon update, counts as a change
         * even when the update flags equal the stored ones.
         */
        fun hasChange(visible: Boolean, updateThumb: Boolean, updateIcon: Boolean): Boolean {
            return this.visible != visible || updateThumb || updateIcon
        }

        fun update(visible: Boolean, updateThumb: Boolean, updateIcon: Boolean) {
            this.visible = visible
            this.updateThumb = updateThumb
            this.updateIcon = updateIcon
        }

        override fun toString(): String {
            return "TaskVisibilityUpdateParams(visible=" + visible + ", updateThumb=" + updateThumb + ", updateIcon=" + updateIcon + ")"
        }
    }

    private val taskVisibilityUpdateParams = TaskVisibilityUpdateParams()
    override fun onTaskListVisibilityChanged(visible: Boolean, changes: Int) {
        if (OplusSpecialListHelper.getInstance().isQuickSearchBoxPkg(task) && visible) {
            return
        }
        var fullInvalidate = false
        // Draw visibility is tracked apart from the update params so a full invalidate,
        // translation and alpha refresh happen only when visibility flips.
        if (dispatchDrawVisible != visible) {
            fullInvalidate = true
            dispatchDrawVisible = visible
            if (dispatchDrawVisible) {
                applyTranslationX()
                applyTranslationY()
                val recentsView = recentsView
                // While the tile-to-stack spring runs during a drag or fling, size and alpha are
                // recomputed now so a newly shown view does not show stale values.
                if (recentsView != null
                    && recentsView.interruptSpringCtrl != null
                    && recentsView.interruptSpringCtrl!!.tileToStackSpringAnim != null
                    && recentsView.interruptSpringCtrl!!.tileToStackSpringAnim!!.isRunning
                ) {
                    val v = recentsView
                    if (v.isBeingDragged
                        || v.mScroller != null && v.mScroller.isInFling
                    ) {
                        updateTaskViewSizeAndAlphaInDynamic()
                    }
                }
                // The stack-cached alpha is used only in stack layout outside a transition to
                // stack layout; otherwise the stable alpha is kept.
                setStableAlpha(
                    if (TaskStackLayoutAlgorithm.mIsTransToStackLayout
                        || !CommonSettingsValueProxy.isStackLayout()
                    ) stableAlpha else stackCachedAlpha, true
                )
            }
            invalidate()
        }
        // A view without a task still gets its draw state updated above, but no loading or
        // unloading follows.
        if (mTask == null) {
            return
        }

        val update = needsUpdate(changes, 2)
        val updateIcon = needsUpdate(changes, 1)

        if (LogUtils.isLoggableInfo()) {
            val t = mTask
            val v = dispatchDrawVisible
            val a = alpha
            val sa = stackCachedAlpha
            val p = taskVisibilityUpdateParams
            val iv = if (mTask != null) mTask!!.isVisible else null
            LogUtils.i("OplusTaskView",
                "onTaskListVisibilityChanged: " + t + ", update[" + update + ", " + updateIcon + "], " +
                        "visible=" + visible + ", draw=" + v + ", alpha=" + a + ", stackCachedAlpha=" + sa
                        + ", curUpdateParams=" + p + ", isVisible: " + iv + " , callers: " + Debug.getCallers(
                    5
                )
            )
        }

        // Returns early only when visibility is unchanged and neither thumbnail nor icon needs a
        // reload, so repeated identical calls do no work.
        if (!taskVisibilityUpdateParams.hasChange(visible, update, updateIcon)) {
            return
        }
        taskVisibilityUpdateParams.update(visible, update, updateIcon)
        // Pending loads are cancelled first so a late callback from an earlier request cannot
        // overwrite the new state.
        cancelPendingLoadTasks()
        visibility = if (visible) View.VISIBLE else View.INVISIBLE
        if (visible) {
            mHeader.updateLockIconVisibility(isLocked, false, this)
            val model = RecentsModel.INSTANCE.get(context)
            val thumbnailCache = model.thumbnailCache
            val iconCache = model.iconCache
            if (update) {
                mThumbnailLoadRequest =
                    thumbnailCache.updateThumbnailInBackground(mTask, mSnapshotView::setThumbnail)
            }
            // A special icon is requested only while the matching cached dynamic icon is still
            // null; after it is cached, later views reuse it.
            if (updateIcon) {
                // True while the alarm clock or calendar app still lacks its dynamic icon
                val needLoadSpecialIcon =
                    mPackageNameAlarm.contains(mTask!!.packageName) && appIconAlarmClock == null
                            || mPackageNameCalendar.contains(mTask!!.packageName) && appIconCalendar == null
                mIconLoadRequest = iconCache.updateIconInBackground(
                    mTask, needLoadSpecialIcon,
                    { task: Task? ->
                        mHandler.post(Runnable {
                            // The view may have been rebound to another task before the posted
                            // runnable runs; a result for the old task is dropped.
                            if (mTask !== task) {
                                return@Runnable
                            }
                            val packageName = task?.packageName
                            val icon = task?.icon
                            if (appIconAlarmClock != null && mPackageNameAlarm.contains(packageName)) {
                                setIcon(mIconView, appIconAlarmClock)
                            } else if (appIconCalendar != null && mPackageNameCalendar.contains(packageName)) {
                                setIcon(mIconView, appIconCalendar)
                            } else {
                                setIcon(mIconView, icon)
                            }
                            mTitleView.setText(task?.titleDescription)
                            if (task?.contentDescription != null) {
                                mTitleView.contentDescription = task.contentDescription
                            }
                            setDrawableIconColor(mTitleView, mIconView.resources)
                        })
                    },
                    { icon: Drawable? ->
                        // Keeps the loaded dynamic icon of the alarm clock or calendar app
                        val packageName = mTask?.packageName
                        // The package is read from the current task when the icon arrives, so a
                        // rebind in between can store the icon under the new task's package.
                        if (mPackageNameAlarm.contains(packageName)) {
                            appIconAlarmClock = icon
                        } else if (mPackageNameCalendar.contains(packageName)) {
                            appIconCalendar = icon
                        }
                    }
                )
            }
            if (fullInvalidate) {
                // The snapshot radius is refreshed only on a visibility flip, and only when the
                // snapshot's fullscreen progress lags the view's.
                val needUpdateSnapShotView = (mSnapshotView.mFullscreenParams.mFullscreenProgress
                        != mFullscreenProgress)
                if (needUpdateSnapShotView) {
                    updateSnapshotRadius()
                }
            }
        } else {
            // When hidden, the thumbnail is released from both the view and the task so its bitmap
            // can be reclaimed.
            if (update) {
                mSnapshotView.setThumbnail(null, null, false)
                ThumbnailData.updateThumbnail(mTask!!.thumbnail, null)
                mTask!!.thumbnail = null
            }
            if (updateIcon) {
                setIcon(mIconView, null)
                setTitle(null as Task?)
            }
        }
        mHeader.updateHintPointVisibility(false, false)
    }

    class WeakReferenceViewTreeObserver(view: OplusTaskViewImpl) :
        ViewTreeObserver.OnGlobalLayoutListener {
        private val viewRef = WeakReference(view)

        /**
         * Removes itself after the first layout, so the ellipsize fix runs once; the weak
         * reference lets a detached view be collected.
         */
        override fun onGlobalLayout() {
            viewRef.get()?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
            viewRef.get()?.setOnGlobalLayoutListener(null)
            viewRef.get()?.mHeader?.fixEllipsizeForTV()
        }
    }

    class OplusFullscreenDrawParams(context: Context) : FullscreenDrawParams(context) {
        private var fromSimulator = false
        private val mContext: Context = context
        private var forceUseSplitScreenWindowCornerRadius = false
        private val splitScreenWindowCornerRadius: Float

        init {
            // The corner radius starts at 0 and the drawn radius starts at the window radius,
            // matching fullscreen until the first setProgress.
            mCornerRadius = 0f
            mWindowCornerRadius = RoundCornerLoader.get(context).screenRoundCornerRadiusPx
            splitScreenWindowCornerRadius =
                RoundCornerLoader.get(context).splitScreenWindowRoundCornerRadiusPx
            mCurrentDrawnCornerRadius = mWindowCornerRadius
        }

        fun forceUseSplitScreenCornerRadius() {
            forceUseSplitScreenWindowCornerRadius = true
        }

        override fun setProgress(
            fullscreenProgress: Float,
            parentScale: Float,
            taskViewScale: Float,
            previewWidth: Int,
            dp: DeviceProfile,
            pph: TaskThumbnailView.PreviewPositionHelper?
        ) {
            // Captured before super.setProgress, which may store the new progress, so the log
            // below can tell whether the progress really changed.
            val progressTheSame = mFullscreenProgress == fullscreenProgress
            super.setProgress(
                fullscreenProgress,
                parentScale,
                taskViewScale,
                previewWidth,
                dp,
                pph
            )
            mCurrentTaskViewWeight = if (SmoothRoundedManager.isStartAndEndEqual()) {
                SmoothRoundedManager.getTaskViewWeight()
            } else if (sIsTaskViewLaunchWithoutDrag) {
                // On a drag-free launch, weight moves from 1.1 to the non-window weight over
                // progress 0 to 0.1 and is clamped after that, so it reaches its end value after
                // the first tenth of the animation.
                Utilities.boundToRange(
                    Utilities.mapToRange(
                        fullscreenProgress, 0f, 0.1f, 1.1f,
                        SmoothRoundedManager.getNonWindowWeight(), Interpolators.LINEAR
                    ),
                    1.1f, SmoothRoundedManager.getNonWindowWeight()
                )
            } else {
                // When the launch is not drag-free, weight is interpolated linearly from 1.1 at
                // progress 0 to the full-window weight at progress 1.
                Utilities.mapRange(fullscreenProgress, 1.1f, SmoothRoundedManager.getFullWindowWeight())
            }

            // A zero radius from the loader is replaced lazily by the window corner of the created
            // launcher activity; the value is kept once it is nonzero.
            if (mWindowCornerRadius == 0f) {
                mWindowCornerRadius =
                    LauncherRemoteAnimUtil.getWindowCorner(com.android.launcher3.Launcher.ACTIVITY_TRACKER.createdActivity)
            }
            // In multi-window mode on a screen that is not an expanded fold, the fullscreen end
            // radius is 0, so the preview ends with square corners.
            var fullscreenCornerRadius = if (dp.config().isMultiWindowMode()
                && !ScreenUtils.isFoldScreenExpanded()
            ) 0f else mWindowCornerRadius
            if (SmoothRoundedManager.useSmoothCornerV2()) {
                fullscreenCornerRadius *= 1.25f
            }
            // Tablets interpolate straight from the task view radius to the fullscreen radius and
            // skip the split-screen and ratio adjustments below.
            if (AppFeatureUtils.isTablet()) {
                mCurrentDrawnCornerRadius = Utilities.mapRange(
                    fullscreenProgress,
                    SmoothRoundedManager.getTaskViewRadius(),
                    fullscreenCornerRadius
                ) / parentScale
                return
            }
            // On an expanded fold the split-screen radius starts blending in from progress 0.8;
            // elsewhere it switches in only above 0.99.
            val useSplitScreenCornerRadius =
                fullscreenProgress > 0.99f || ScreenUtils.isFoldScreenExpanded() && fullscreenProgress > 0.8f
            if (forceUseSplitScreenWindowCornerRadius && useSplitScreenCornerRadius) {
                // On an expanded fold, progress 0.8 to 1 maps to 0 to 1 and blends the radius, for
                // example progress 0.9 gives the midpoint between the fullscreen and split-screen
                // radii.
                fullscreenCornerRadius =
                    if (ScreenUtils.isFoldScreenExpanded()) Utilities.mapRange(
                        Utilities.mapBoundToRange(
                            fullscreenProgress, 0.8f,
                            1f, 0f, 1f, Interpolators.LINEAR
                        ), fullscreenCornerRadius, splitScreenWindowCornerRadius
                    ) else splitScreenWindowCornerRadius
            }

            // The start radius is scaled by parentScale except on an expanded fold; the final
            // division by parentScale undoes the parent scaling when drawn.
            val startCornerRadius = if (ScreenUtils.isFoldScreenExpanded()) {
                SmoothRoundedManager.getTaskViewRadius()
            } else {
                SmoothRoundedManager.getTaskViewRadius() * parentScale
            }
            mCurrentDrawnCornerRadius =
                if (SmoothRoundedManager.isStartAndEndEqual()) {
                    SmoothRoundedManager.getTaskViewRadius()
                } else {
                    if (!sIsTaskViewLaunchWithoutDrag) {
                        fullscreenCornerRadius *= SmoothRoundedManager.getFullWindowRadiusRatio()
                    }
                    // The result is divided by parentScale, so a parentScale of 0 would give an
                    // infinite or NaN radius.
                    Utilities.mapRange(fullscreenProgress, startCornerRadius, fullscreenCornerRadius) / parentScale
                }

            // Logs only at key progress values, only when the progress changed, and only for calls
            // marked as coming from the simulator.
            if (OplusTaskUtils.isKeyValue(fullscreenProgress) && !progressTheSame && fromSimulator) {
                if (LogUtils.isLoggableInfo()) {
                    val r = mCurrentDrawnCornerRadius
                    val w = mCurrentTaskViewWeight
                    val f = fullscreenProgress
                    val rr = mWindowCornerRadius
                    LogUtils.i(
                        "OplusTaskView", "mCurrentDrawnCornerRadius: " + r + ", " +
                                "mCurrentTaskViewWeight: " + w + ", fullscreenProgress: "
                                + f + ", mWindowCornerRadius: " + rr + ", fullscreenCornerRadius: "
                                + fullscreenCornerRadius + ", parentScale: " + parentScale + ", "
                                + "sIsTaskViewLaunchWithoutDrag: " + sIsTaskViewLaunchWithoutDrag
                    )
                }
            }
        }

        fun setSourceSimulator(fromSimulator: Boolean) {
            this.fromSimulator = fromSimulator
        }
    }

    private var parentScale = 0f

    /**
     * parentScale is stored before delegating, so code run by setFullscreenProgress sees the new
     * scale.
     */
    fun setFullscreenProgress(progress: Float, parentScale: Float) {
        this.parentScale = parentScale
        setFullscreenProgress(progress)
    }
}
