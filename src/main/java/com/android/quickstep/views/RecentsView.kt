package com.android.quickstep.views

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.FloatProperty
import com.android.launcher3.statemanager.BaseState
import com.android.launcher3.statemanager.StatefulActivity
import com.android.quickstep.BaseActivityInterface
import com.oplus.quickstep.views.StackPagedViewEx

/**
 * The overview panel: a paged container of [TaskView]s, one per recent task, driven by the
 * activity's state (ACTIVITY_TYPE in STATE_TYPE) through [mSizeStrategy].
 */
abstract class RecentsView<ACTIVITY_TYPE : StatefulActivity<STATE_TYPE>, STATE_TYPE : BaseState<STATE_TYPE>>(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int,
    @JvmField val mSizeStrategy: BaseActivityInterface<STATE_TYPE, ACTIVITY_TYPE>
) : StackPagedViewEx(context, attrs, defStyleAttr) {

    companion object {
        /** Whether the app is captured with a delay before recents takes over. */
        @JvmField
        val APP_CAPTURE_DELAY = false

        @JvmField
        val CONTENT_ALPHA: FloatProperty<RecentsView<*, *>> = object : FloatProperty<RecentsView<*, *>>("contentAlpha") {
            override fun setValue(view: RecentsView<*, *>, v: Float) = view.setContentAlpha(v)
            override fun get(view: RecentsView<*, *>): Float = view.getContentAlpha()
        }

        @JvmField
        val FULLSCREEN_PROGRESS: FloatProperty<RecentsView<*, *>> = object : FloatProperty<RecentsView<*, *>>("fullscreenProgress") {
            override fun setValue(view: RecentsView<*, *>, v: Float) = view.setFullscreenProgress(v)
            override fun get(view: RecentsView<*, *>): Float = view.mFullscreenProgress
        }

        @JvmField
        val TASK_MODALNESS: FloatProperty<RecentsView<*, *>> = object : FloatProperty<RecentsView<*, *>>("taskModalness") {
            override fun setValue(view: RecentsView<*, *>, v: Float) = view.setTaskModalness(v)
            override fun get(view: RecentsView<*, *>): Float = view.mTaskModalness
        }

        @JvmField
        val RECENTS_GRID_PROGRESS: FloatProperty<RecentsView<*, *>> = object : FloatProperty<RecentsView<*, *>>("recentsGrid") {
            override fun setValue(view: RecentsView<*, *>, v: Float) = view.setGridProgress(v)
            override fun get(view: RecentsView<*, *>): Float = view.mGridProgress
        }

        @JvmField
        val TASK_SECONDARY_TRANSLATION: FloatProperty<RecentsView<*, *>> = object : FloatProperty<RecentsView<*, *>>("taskSecondaryTranslation") {
            override fun setValue(view: RecentsView<*, *>, v: Float) = view.setTaskViewsSecondaryTranslation(v)
            override fun get(view: RecentsView<*, *>): Float = view.mTaskViewsSecondaryTranslation
        }

        /** Scales the whole panel about its pivot. */
        @JvmField
        val RECENTS_SCALE_PROPERTY: FloatProperty<RecentsView<*, *>> = object : FloatProperty<RecentsView<*, *>>("recentsScale") {
            override fun setValue(view: RecentsView<*, *>, scale: Float) {
                view.scaleX = scale
                view.scaleY = scale
            }

            override fun get(view: RecentsView<*, *>): Float = view.scaleX
        }

        @JvmField
        val RECENTS_SCALE: FloatProperty<RecentsView<*, *>> = RECENTS_SCALE_PROPERTY

        @JvmField
        val RECENTS_TRANSLATION_Y: FloatProperty<RecentsView<*, *>> = object : FloatProperty<RecentsView<*, *>>("recentsTranslationY") {
            override fun setValue(view: RecentsView<*, *>, v: Float) {
                view.translationY = v
            }

            override fun get(view: RecentsView<*, *>): Float = view.translationY
        }

        /** How far the pages next to the current one are pushed out, 0 (in place) to 1. */
        private val ADJACENT_PAGE_HORIZONTAL_OFFSET: FloatProperty<RecentsView<*, *>> = object : FloatProperty<RecentsView<*, *>>("adjacentPageHorizontalOffset") {
            override fun setValue(view: RecentsView<*, *>, v: Float) {
                if (view.mAdjacentPageHorizontalOffset != v) {
                    view.mAdjacentPageHorizontalOffset = v
                    view.updatePageOffsets()
                }
            }

            override fun get(view: RecentsView<*, *>): Float = view.mAdjacentPageHorizontalOffset
        }

        /** The same push-out for the stack layout, kept apart from the paged one. */
        @JvmField
        val ADJACENT_STACK_LAYOUT_PAGE_HORIZONTAL_OFFSET: FloatProperty<RecentsView<*, *>> = object : FloatProperty<RecentsView<*, *>>("adjacentStackLayoutPageHorizontalOffset") {
            override fun setValue(view: RecentsView<*, *>, v: Float) {
                if (view.mAdjacentStackLayoutPageHorizontalOffset != v) {
                    view.mAdjacentStackLayoutPageHorizontalOffset = v
                    view.updatePageOffsets()
                }
            }

            override fun get(view: RecentsView<*, *>): Float = view.mAdjacentStackLayoutPageHorizontalOffset
        }

        @JvmStatic
        fun getAdjacentPageHorizontalOffsetProperty(): FloatProperty<RecentsView<*, *>> = ADJACENT_PAGE_HORIZONTAL_OFFSET

        /** The colour the foreground scrim dims task views with: black at 40%. */
        @JvmStatic
        fun getForegroundScrimDimColor(context: Context): Int = Color.argb(0x66, 0, 0, 0)
    }

    @JvmField
    var mFullscreenProgress = 0f

    @JvmField
    var mTaskModalness = 0f

    @JvmField
    var mGridProgress = 0f

    @JvmField
    var mTaskViewsSecondaryTranslation = 0f

    @JvmField
    var mAdjacentPageHorizontalOffset = 0f

    @JvmField
    var mAdjacentStackLayoutPageHorizontalOffset = 0f

    @JvmField
    protected var mContentAlpha = 1f

    open fun getContentAlpha(): Float = mContentAlpha

    open fun setContentAlpha(alpha: Float) {
        val a = alpha.coerceIn(0f, 1f)
        if (a == mContentAlpha) return
        mContentAlpha = a
        for (i in 0 until getTaskViewCount()) {
            setContentAlphaForChild(i, getTaskViewAt(i))
        }
    }

    /** Children take the panel's content alpha; only task views are counted. */
    open fun setContentAlphaForChild(index: Int, child: TaskView?) {
        child?.setStableAlpha(mContentAlpha)
    }

    open fun setFullscreenProgress(progress: Float) {
        mFullscreenProgress = progress
        for (i in 0 until getTaskViewCount()) {
            getTaskViewAt(i)?.setFullscreenProgress(progress)
        }
    }

    open fun setTaskModalness(modalness: Float) {
        mTaskModalness = modalness
        updatePageOffsets()
    }

    open fun setGridProgress(gridProgress: Float) {
        mGridProgress = gridProgress
        for (i in 0 until getTaskViewCount()) {
            getTaskViewAt(i)?.setGridProgress(gridProgress)
        }
    }

    open fun setTaskViewsSecondaryTranslation(translation: Float) {
        mTaskViewsSecondaryTranslation = translation
        for (i in 0 until getTaskViewCount()) {
            getTaskViewAt(i)?.setSecondaryDismissTranslation(translation)
        }
    }

    /** Lays the pages out again after an offset changed. */
    open fun updatePageOffsets() {
        invalidate()
    }

    open fun getTaskViewCount(): Int {
        var count = 0
        for (i in 0 until childCount) {
            if (getChildAt(i) is TaskView) count++
        }
        return count
    }

    /** The index-th task view, counting only task views among the children. */
    open fun getTaskViewAt(index: Int): TaskView? {
        var n = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child is TaskView) {
                if (n == index) return child
                n++
            }
        }
        return null
    }
}
