package com.android.quickstep.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Outline
import android.graphics.Point
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Debug
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.view.ViewDebug
import android.view.ViewOutlineProvider
import colors.withAlpha
import com.android.common.util.AppFeatureUtils
import com.android.common.util.IconUtils
import com.android.launcher3.R
import com.android.launcher3.Utilities
import com.android.launcher3.anim.PendingAnimation
import com.android.launcher3.model.data.WorkspaceItemInfo
import com.android.launcher3.touch.PagedOrientationHandler
import com.android.quickstep.TaskUtils
import com.android.quickstep.touch.OplusBasePagedOrientationHandler
import com.android.quickstep.uioverrides.touchcontrollers.SlideFillMixedHandler
import com.android.systemui.shared.recents.model.Task
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.util.debugFormat
import com.oplus.fancyicon.fancydrawable.IconFancyDrawable
import com.oplus.quickstep.anim.TaskHeaderViewAnimation
import com.oplus.quickstep.anim.TaskViewPressedAnimation
import com.oplus.quickstep.dock.DockIconView
import com.oplus.quickstep.layout.grid.OplusGridRecentsConfig
import com.oplus.quickstep.panorama.PanoramaUtil
import com.oplus.quickstep.utils.AppSwipeToRecentContinuationHelper
import com.oplus.quickstep.views.OplusTaskHeaderView
import com.oplus.quickstep.views.StackChildLayoutParams
import com.oplus.quickstep.views.StackPagedViewEx

open class OplusTaskViewImpl @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : TaskView(context, attrs, defStyleAttr), View.OnTouchListener, OplusBasePagedOrientationHandler.PageCallbacks {

    companion object {
        private const val TAG = "OplusTaskView"
    }

    @Volatile
    private var appIconAlarmClock: Drawable? = null

    @Volatile
    private var appIconCalendar: Drawable? = null

    val mLogTag: String = debugFormat()

    private var mCurveScale: Float = -1F

    val mixedHandler: SlideFillMixedHandler by lazy {
        SlideFillMixedHandler()
    }

    var lockStableAlpha = false
    var mPressedAnimation: TaskViewPressedAnimation? = null
    var headerAnimation: TaskHeaderViewAnimation? = null

    var lastOnClickTimeMillis: Long = 0

    var mTouchSlop = 0

    @ViewDebug.ExportedProperty(category = "launcher")
    var dispatchDrawVisible: Boolean = false

    var scaleAnimatorForGridRecentView: PendingAnimation? = null

    var mShadowAlpha: Float = 0f

    var onGlobalLayoutListener: WeakReferenceViewTreeObserver? = null

    fun addSnapshotShadow(shadowAlpha: Float) {
        // The shadow is left untouched while a swipe-to-recents continuation or its scroll
        // animation is running.
        if (AppSwipeToRecentContinuationHelper.isContinuationHandling() ||
            AppSwipeToRecentContinuationHelper.isContinuationScrollAnimRunning()
        ) {
            return
        }
        val radius: Float = resources.getDimensionPixelSize(R.dimen.thumbnail_shadow_radius).toFloat()
        val elevation: Float = resources.getDimensionPixelSize(
            R.dimen.thumbnail_shadow_elevation_for_stack
        ).toFloat()
        val range = resources.getDimensionPixelSize(R.dimen.thumbnail_shadow_range)
        // Repeated calls with the same alpha return before the outline provider and colours are
        // rebuilt. clearSnapshotShadow resets the cached value to 0, so a later nonzero alpha
        // always applies again.
        if (shadowAlpha == mShadowAlpha) {
            return
        }
        mShadowAlpha = shadowAlpha
        val ambientColor = mActivity.getColor(R.color.thumbnail_shadow_color_for_stack)
        // The shadow colour keeps the base colour but caps its alpha at 40 percent: shadowAlpha 1
        // gives alpha 102, and 0.5 gives 51.
        val newColor = ambientColor.withAlpha((shadowAlpha * 0.4 * 255).toInt())
        // Only the end values 0 and 1 are logged, together with the task and the last five
        // callers. This keeps debug output small during animated changes.
        if ((shadowAlpha == 0f || shadowAlpha == 1f) && LogUtils.isLoggableDebug()) {
            val task: Task? = task
            val callers: String? = Debug.getCallers(5)
            LogUtils.d(TAG, "addSnapshotShadow: $shadowAlpha, $newColor, $task$callers")
        }

        mSnapshotView.outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(v: View?, outline: Outline?) {
                if (v == null || outline == null) return

                val recentsView: StackPagedViewEx = this@OplusTaskViewImpl.recentsView ?: return
                val handler: PagedOrientationHandler = recentsView.mOrientationHandler ?: return
                val rtl: Boolean = Utilities.isRtl(resources)
                // Both outline dimensions are scaled by scaleX, so the shadow rect follows the
                // snapshot's horizontal scale even if scaleY differs.
                handler.setSnapshotShadowRoundRect(outline, rtl, range, radius, (width * v.scaleX).toInt(), (height * v.scaleX).toInt())
            }
        }
        mSnapshotView.outlineSpotShadowColor = newColor
        mSnapshotView.outlineAmbientShadowColor = newColor
        // At alpha 0 the elevation drops to zero, so no shadow is drawn even though the
        // transparent colour is also set.
        mSnapshotView.elevation = if (shadowAlpha == 0f) 0f else elevation
        mStackMenuBtn?.elevation = if (shadowAlpha == 0f) 0f else elevation
    }

    fun clearSnapshotShadow() {
        // Elevation and both shadow colours are reset, and the cached alpha goes back to 0. The
        // next addSnapshotShadow call with a nonzero alpha then rebuilds everything.
        mSnapshotView.elevation = 0f
        mStackMenuBtn?.elevation = 0f
        mSnapshotView.outlineSpotShadowColor = Color.TRANSPARENT
        mSnapshotView.outlineAmbientShadowColor = Color.TRANSPARENT
        mShadowAlpha = 0f
    }

    val curveScale: Float
        get() = mCurveScale

    override fun applyScale() {
        val adjustedScale = (1f * getPersistentScale()) * mDismissScale
        // NaN is the only float value not equal to itself, so a NaN scale is skipped here and the
        // previous scaleX and scaleY stay in place instead of being set to NaN.
        if (adjustedScale == adjustedScale) { // false when adjustedScale is NaN
            scaleX = adjustedScale
            scaleY = adjustedScale

            // The header icon is reset to unit scale on every valid scale change, so it carries no
            // scale of its own on top of the task view's.
            mHeader?.taskIcon?.scaleX = 1f
            mHeader?.taskIcon?.scaleY = 1f
        }

        // The snapshot corner radius is refreshed even when the scale was NaN and left unchanged.
        updateSnapshotRadius()
    }

    fun animateToNormalIfNeed() {
        mPressedAnimation?.also {
            if (it.isPressed || it.isPressScaleForGridRecentView) {
                it.animateToNormal()
            }
        }
    }

    fun cancelAllAnimation() {
        mPressedAnimation?.cancelAllAnimator()
    }

    fun cancelLightningAnimation() {
        (mSnapshotView as? OplusTaskThumbnailViewImpl)?.cancelLightningAnimation()
    }

    fun getFullscreenParams(): TaskView.FullscreenDrawParams {
        return mCurrentFullscreenParams
    }

    var menuView: OplusTaskMenuViewImpl? = null

    fun createMenuBtnOnClickListener(): View.OnClickListener {
        return object : View.OnClickListener {
            override fun onClick(view: View) {
                this@OplusTaskViewImpl.onMenuBtnClick(this@OplusTaskViewImpl, view)
            }
        }
    }

    override fun dispatchDraw(canvas: Canvas) {
        // Children are drawn only while dispatchDrawVisible is true. It starts false, so nothing
        // inside the view is painted until it is switched on.
        if (dispatchDrawVisible) {
            super.dispatchDraw(canvas)
        }
    }

    fun clearAppIcon() {
        if (null != appIconAlarmClock) {
            // Each icon is passed to updateFancyIconState with state 3 before its reference is
            // dropped. A drawable that is not an IconFancyDrawable is passed as null.
            IconUtils.updateFancyIconState(3, appIconAlarmClock as? IconFancyDrawable)
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "clearAppIcon appIconAlarmClock")
            }
            setAppIconAlarmClock(null)
        }
        if (null != appIconCalendar) {
            IconUtils.updateFancyIconState(3, appIconCalendar as? IconFancyDrawable)
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "clearAppIcon appIconCalendar")
            }
            setAppIconCalendar(null)
        }
    }

    open fun getAllTaskKeysIncluded(): List<Task.TaskKey> {
        val list = ArrayList<Task.TaskKey>()
        // A task with embedded tasks reports the keys of those instead of its own
        mTask?.takeIf { it.hasEmbedded }?.let { embeddingTask ->
            for (embeddedTask in embeddingTask.embeddedTasks) {
                // Null embedded tasks or keys are skipped, so the list can be shorter than
                // embeddedTasks.
                embeddedTask?.key?.let { list.add(it) }
            }
            return list
        }
        // A task without embedded tasks gives a list of one key. A null task gives an empty list.
        mTask?.key?.let { list.add(it) }
        return list
    }

    val dismissScale: Float
        get() = mDismissScale

    val dockIconView: DockIconView?
        /**
         * get DockIconView
         *
         * @return dockIconView
         */
        get() {
            // No dock icon is returned while the dock view is hidden, even if one exists for this
            // task.
            if (recentsView?.isDockViewHide() == true) {
                return null
            }
            return (recentsView as? OplusRecentsViewImpl<*, *>)?.dockView?.getDockIconView(mTask)
        }

    fun getHeaderView(): OplusTaskHeaderView {
        return mHeader
    }

    override fun getGridTrans(endTranslation: Float): Float {
        if (!OplusGridRecentsConfig.isEnable()) return super.getGridTrans(endTranslation)

        // With the grid layout enabled, translation moves linearly from 0 to endTranslation as
        // mGridProgress goes from 0 to 1. For example, progress 0.5 with an end of 200 gives 100.
        return Utilities.mapRange(mGridProgress, 0f, endTranslation)
    }

    override fun getPersistentScale(): Float {
        if (!OplusGridRecentsConfig.isEnable()) return super.getPersistentScale()

        // Scale moves from mNonGridScale at progress 0 to 1 at progress 1. For example, 0.8 at
        // progress 0.5 gives 0.9.
        return Utilities.mapRange(mGridProgress, mNonGridScale, 1f)
    }

    var thumbnailTopMargin = 0

    private var mWorkspaceItemInfo: WorkspaceItemInfo? = null

    override fun getItemInfo(): WorkspaceItemInfo {
        // The item info is cached and reused while the task's launch component still has the
        // cached target package. It is rebuilt when the package changes or no launch component key
        // can be found for the task.
        if (mWorkspaceItemInfo == null) {
            mWorkspaceItemInfo = super.getItemInfo()
        } else {
            val task: Task = task
            val launchComponentKeyForTask = TaskUtils.getLaunchComponentKeyForTask(task.key)
            if (launchComponentKeyForTask != null) {
                if (!TextUtils.equals(
                        mWorkspaceItemInfo?.targetPackage,
                        launchComponentKeyForTask.componentName.packageName
                    )
                ) {
                    mWorkspaceItemInfo = super.getItemInfo()
                }
            } else {
                mWorkspaceItemInfo = super.getItemInfo()
            }
        }
        // This cannot be null here, since every branch above either assigned it or found it
        // already set.
        return mWorkspaceItemInfo!!
    }

    var maxDismissScale: Float = 0f

    var minDismissScale: Float = 0f

    open val menuBtnPosition: Point
        get() {
            val pagedOrientationHandler: OplusBasePagedOrientationHandler? = getPagedOrientationHandler()
            if (recentsView != null && pagedOrientationHandler != null) {
                val thumbnailSize =
                    if (PanoramaUtil.supportTaskAdaptiveWidth()) {
                        Rect(
                            0, 0, layoutParams.width,
                            layoutParams.height - mActivity.deviceProfile.overview()
                                .overviewTaskThumbnailTopMarginPx
                        )
                    } else {
                        if (OplusGridRecentsConfig.isEnable()) {
                            getRecentsView()?.lastComputedGridTaskSize ?: Rect()
                        } else {
                            getRecentsView()?.lastComputedTaskSize ?: Rect()
                        }
                    }
                return Point(
                        pagedOrientationHandler.getOplusTaskMenuBtnX(mStackMenuBtn, mHeader, thumbnailSize.width()),
                        pagedOrientationHandler.getOplusTaskMenuBtnY(mStackMenuBtn, mSnapshotView, thumbnailSize.height())
                )
            }
            // Without a recents view or orientation handler, the menu button position falls back
            // to (0, 0).
            return Point()
        }

    fun completeAlignmentTransIfNeed(
        newOffset: Float, oldOffset: Float,
        isPortrait: Boolean, isLandscape: Boolean
    ) {
        if (!AppFeatureUtils.enableTaskViewInterruptSpringAnim()) {
            return
        }
        // While the interrupt-spring align animator is running, the alignment translation is owned
        // by that animation and is not adjusted here.
        getRecentsView()?.getInterruptSpringCtrl()?.runningTaskViewAlignAnimator?.takeIf { it.isRunning }?.run {
            return
        }
        // A nonzero alignment translation is shifted by oldOffset minus newOffset, so the view
        // stays where it was on screen when the offset changes. For example, an offset moving from
        // 10 to 30 lowers the translation by 20. Only X is adjusted in portrait and only Y in
        // landscape.
        if (alignmentTranslationX != 0f && isPortrait) {
            alignmentTranslationX = alignmentTranslationX + oldOffset - newOffset
        }
        if (alignmentTranslationY != 0f && isLandscape) {
            alignmentTranslationY = alignmentTranslationY + oldOffset - newOffset
        }
    }

    open fun getTaskViewAlphaInDynamic(
        getBenchmarkTransXMethod: () -> Float,
        getBenchmarkTransYMethod: () -> Float
    ): Float {
        return 1f
    }

    open fun getTaskViewScaleInDynamic(
        getBenchmarkTransXMethod: () -> Float,
        getBenchmarkTransYMethod: () -> Float
    ): Float {
        // Outside an OplusRecentsViewImpl the scale is neutral (1). Otherwise it comes from the
        // general layout for the page focused when entering recents.
        val recentsView: OplusRecentsViewImpl<*, *> = recentsView as? OplusRecentsViewImpl<*, *> ?: return 1f
        return recentsView.getTaskViewScaleInGeneralLayout(recentsView.getToRecentsFocusPage(), this@OplusTaskViewImpl)
    }

    open fun getTaskViewTitleAlphaInDynamic(
        getBenchmarkTransXMethod: () -> Float,
        getBenchmarkTransYMethod: () -> Float
    ): Float {
        return 1f
    }

    open fun getTaskViewDimAlphaInDynamic(
        getBenchmarkTransXMethod: () -> Float,
        getBenchmarkTransYMethod: () -> Float
    ): Float {
        return 0f
    }

    open fun getValidTranslationForAttrs(): () -> Float {
        return { 0f }
    }

    open fun getValidTranslationInAnim(
        rv: OplusRecentsViewImpl<*, *>,
        orientationHandler: PagedOrientationHandler,
        delta: Int,
        taskViewIndex: Int,
        pageOffsets: Array<StackChildLayoutParams>,
        scroll: Float
    ): () -> Float {
        return { 0f }
    }

    val oplusRecentsView: OplusRecentsViewImpl<*, *>?
        get() = recentsView as? OplusRecentsViewImpl<*, *>
}
