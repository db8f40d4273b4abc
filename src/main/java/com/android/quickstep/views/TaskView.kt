package com.android.quickstep.views

import android.content.Context
import android.graphics.Outline
import android.graphics.Rect
import android.util.AttributeSet
import android.util.FloatProperty
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.FrameLayout
import com.android.launcher3.DeviceProfile
import com.android.launcher3.model.data.WorkspaceItemInfo
import com.android.systemui.shared.recents.model.Task

/**
 * One card of the overview panel: shows a recent task's thumbnail and icon and launches the task.
 */
open class TaskView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    companion object {
        /** Share of the page size that the card scales down by at the screen edges. */
        const val EDGE_SCALE_DOWN_FACTOR_CAROUSEL = 0.03f
        const val EDGE_SCALE_DOWN_FACTOR_GRID = 0.00f

        @JvmStatic
        fun getEdgeScaleDownFactor(dp: DeviceProfile?): Float =
            if (dp != null && dp.isTablet) EDGE_SCALE_DOWN_FACTOR_GRID else EDGE_SCALE_DOWN_FACTOR_CAROUSEL

        private fun prop(name: String, get: (TaskView) -> Float, set: (TaskView, Float) -> Unit) =
            object : FloatProperty<TaskView>(name) {
                override fun setValue(view: TaskView, v: Float) = set(view, v)
                override fun get(view: TaskView): Float = get(view)
            }

        @JvmField
        val DISMISS_TRANSLATION_X: FloatProperty<TaskView> =
            prop("dismissTranslationX", { it.mDismissTranslationX }, { v, x -> v.setDismissTranslationX(x) })

        @JvmField
        val DISMISS_TRANSLATION_Y: FloatProperty<TaskView> =
            prop("dismissTranslationY", { it.mDismissTranslationY }, { v, y -> v.setDismissTranslationY(y) })

        @JvmField
        val SNAPSHOT_SCALE: FloatProperty<TaskView> =
            prop("snapshotScale", { it.mSnapshotScale }, { v, s -> v.setSnapshotScale(s) })

        @JvmField
        val SNAPSHOT_DISMISS_TRANS_X: FloatProperty<TaskView> =
            prop("snapshotDismissTransX", { it.mSnapshotDismissTransX }, { v, x -> v.setSnapshotDismissTransX(x) })

        @JvmField
        val SNAPSHOT_DISMISS_TRANS_Y: FloatProperty<TaskView> =
            prop("snapshotDismissTransY", { it.mSnapshotDismissTransY }, { v, y -> v.setSnapshotDismissTransY(y) })

        @JvmField
        val PULL_DOWN_TRANSLATION_Y: FloatProperty<TaskView> =
            prop("pullDownTranslationY", { it.mPullDownTranslationY }, { v, y -> v.setPullDownTranslationY(y) })

        @JvmField
        val PANORAMA_GONE_TRANSLATION_X: FloatProperty<TaskView> =
            prop("panoramaGoneTranslationX", { it.mPanoramaGoneTranslationX }, { v, x -> v.setPanoramaGoneTranslationX(x) })

        @JvmField
        val NO_GRID_TASK_PANORAMA_TRANS_X: FloatProperty<TaskView> =
            prop("noGridTaskPanoramaTransX", { it.mNoGridTaskPanoramaTransX }, { v, x -> v.setNoGridTaskPanoramaTransX(x) })

        @JvmField
        val GRID_END_TRANSLATION_X: FloatProperty<TaskView> =
            prop("gridEndTranslationX", { it.mGridEndTranslationX }, { v, x -> v.setGridEndTranslationX(x) })

        @JvmField
        val APP_TO_RECENTS_TRANSLATION_X: FloatProperty<TaskView> =
            prop("appToRecentsTranslationX", { it.mAppToRecentsTranslationX }, { v, x -> v.setAppToRecentsTranslationX(x) })
    }

    /**
     * A task shown by this view together with the views that show it. A plain task view has one;
     * a grouped (split) view has one per task.
     */
    open class TaskIdAttributeContainer(
        val task: Task,
        val thumbnailView: TaskThumbnailView?,
        val iconView: IconView?,
        var stagePosition: Int,
        val taskView: TaskView
    ) {
        /** The launcher item that stands for the task in menus and shortcuts. */
        val itemInfo: WorkspaceItemInfo
            get() = taskView.getItemInfo(task)
    }

    /**
     * Drawing values for the thumbnail as it goes from its card to full screen: corner radius and
     * the scale of the parent.
     */
    open class FullscreenDrawParams(context: Context?) {
        @JvmField
        var mCornerRadius = 0f

        @JvmField
        var mCurrentDrawnCornerRadius = 0f

        @JvmField
        var mScale = 1f

        init {
            mCornerRadius = 0f
            mCurrentDrawnCornerRadius = mCornerRadius
        }

        open fun setProgress(fullscreenProgress: Float, parentScale: Float, taskViewScale: Float) {
            mScale = if (taskViewScale == 0f) 1f else 1f / taskViewScale
            mCurrentDrawnCornerRadius = mCornerRadius * (1 - fullscreenProgress) / (parentScale * taskViewScale).coerceAtLeast(0.01f)
        }
    }

    /** Clips the card to a round rect of the thumbnail's size and the current corner radius. */
    open class TaskOutlineProvider(
        context: Context?,
        fullscreenParams: FullscreenDrawParams?,
        topMargin: Int
    ) : ViewOutlineProvider() {
        protected var mMarginTop: Int = topMargin
        protected var mFullscreenParams: FullscreenDrawParams? = fullscreenParams

        open fun updateParams(params: FullscreenDrawParams?, topMargin: Int) {
            mFullscreenParams = params
            mMarginTop = topMargin
        }

        override fun getOutline(view: View?, outline: Outline?) {
            view ?: return
            val params = mFullscreenParams ?: return
            outline?.setRoundRect(
                Rect(0, mMarginTop, view.width, view.height),
                params.mCurrentDrawnCornerRadius
            )
        }
    }

    @JvmField
    var mDismissTranslationX = 0f

    @JvmField
    var mDismissTranslationY = 0f

    @JvmField
    var mSnapshotScale = 1f

    @JvmField
    var mSnapshotDismissTransX = 0f

    @JvmField
    var mSnapshotDismissTransY = 0f

    @JvmField
    var mPullDownTranslationY = 0f

    @JvmField
    var mPanoramaGoneTranslationX = 0f

    @JvmField
    var mNoGridTaskPanoramaTransX = 0f

    @JvmField
    var mGridEndTranslationX = 0f

    @JvmField
    var mAppToRecentsTranslationX = 0f

    @JvmField
    var mSecondaryDismissTranslation = 0f

    @JvmField
    var mStableAlpha = 1f

    @JvmField
    var mFullscreenProgress = 0f

    @JvmField
    var mGridProgress = 0f

    @JvmField
    protected var mTask: Task? = null

    /** The sum of all translation sources on the primary (x) axis. */
    open fun getTotalTranslationX(): Float =
        mDismissTranslationX + mPanoramaGoneTranslationX + mNoGridTaskPanoramaTransX +
            mGridEndTranslationX + mAppToRecentsTranslationX

    open fun getTotalTranslationY(): Float =
        mDismissTranslationY + mPullDownTranslationY + mSecondaryDismissTranslation

    protected open fun applyTranslationX() {
        translationX = getTotalTranslationX()
    }

    protected open fun applyTranslationY() {
        translationY = getTotalTranslationY()
    }

    open fun setDismissTranslationX(x: Float) {
        mDismissTranslationX = x
        applyTranslationX()
    }

    open fun setDismissTranslationY(y: Float) {
        mDismissTranslationY = y
        applyTranslationY()
    }

    open fun setSecondaryDismissTranslation(translation: Float) {
        mSecondaryDismissTranslation = translation
        applyTranslationY()
    }

    open fun setPullDownTranslationY(y: Float) {
        mPullDownTranslationY = y
        applyTranslationY()
    }

    open fun setPanoramaGoneTranslationX(x: Float) {
        mPanoramaGoneTranslationX = x
        applyTranslationX()
    }

    open fun setNoGridTaskPanoramaTransX(x: Float) {
        mNoGridTaskPanoramaTransX = x
        applyTranslationX()
    }

    open fun setGridEndTranslationX(x: Float) {
        mGridEndTranslationX = x
        applyTranslationX()
    }

    open fun setAppToRecentsTranslationX(x: Float) {
        mAppToRecentsTranslationX = x
        applyTranslationX()
    }

    /** Scales the snapshot (the card without its header) about its centre. */
    open fun setSnapshotScale(scale: Float) {
        mSnapshotScale = scale
        scaleX = scale
        scaleY = scale
    }

    open fun setSnapshotDismissTransX(x: Float) {
        mSnapshotDismissTransX = x
    }

    open fun setSnapshotDismissTransY(y: Float) {
        mSnapshotDismissTransY = y
    }

    open fun setStableAlpha(parentAlpha: Float) {
        mStableAlpha = parentAlpha
        alpha = parentAlpha
    }

    open fun setFullscreenProgress(progress: Float) {
        mFullscreenProgress = progress.coerceIn(0f, 1f)
    }

    open fun setGridProgress(gridProgress: Float) {
        mGridProgress = gridProgress
    }

    open fun getTask(): Task? = mTask

    /** The launcher item built for [task]: its component and user, titled like the task. */
    open fun getItemInfo(task: Task): WorkspaceItemInfo {
        val info = WorkspaceItemInfo()
        info.itemType = com.android.launcher3.LauncherSettings.Favorites.ITEM_TYPE_APPLICATION
        info.intent = task.key.baseIntent?.let { android.content.Intent(it) }
        info.user = android.os.UserHandle.of(task.key.userId)
        info.title = task.title
        return info
    }
}
