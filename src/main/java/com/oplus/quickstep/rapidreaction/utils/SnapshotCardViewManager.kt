/*
 * Keeps a single snapshot card view for the rapid-reaction flow and forwards task, thumbnail,
 * geometry, rotation and visibility updates to it. The view is created and attached only on flip
 * devices by addSnapshotCardView; before that, or on other devices, each forwarding call does
 * nothing on the null view and canSwitchToExternalScreen reports false. The instance comes from
 * the companion's singleton holder, so its state is shared by all callers.
 */
package com.oplus.quickstep.rapidreaction.utils

import android.content.Context
import android.graphics.Rect
import android.util.Log
import android.view.View
import android.view.ViewGroup
import com.android.common.util.AppFeatureUtils
import com.android.quickstep.views.TaskView
import com.android.systemui.shared.recents.model.Task
import com.android.systemui.shared.recents.model.ThumbnailData
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.rapidreaction.widget.SnapshotCardView
import com.oplus.quickstep.utils.SingletonHolder
import java.util.function.Consumer

class SnapshotCardViewManager private constructor() {

    private var snapshotView: SnapshotCardView? = null
    private var snapshotVisible = false

    /**
     * Starts invisible, undimmed and non-interactive so it takes no touches; later visibility
     * changes go through updateSnapshotViewVisibility.
     */
    private fun initSnapshotView(context: Context) {
        snapshotView = SnapshotCardView(context).apply {
            dimAlpha = 0F
        }
        snapshotView?.apply {
            visibility = View.INVISIBLE
            isEnabled = false
            isClickable = false
            isLongClickable = false
        }
    }

    fun addSnapshotCardView(
        context: Context,
        parent: ViewGroup
    ) {
        if (!AppFeatureUtils.isFlipDevice()) {
            Log.d(TAG, "addSnapshotCardView: " +
                    "it isn't flip, we are not add snapshot card view")
            return
        }
        // Each call builds a new view and replaces the stored reference before adding it to
        // parent.
        initSnapshotView(context)
        parent.addView(snapshotView)
    }

    fun bindTask(task: Task?) {
        snapshotView?.bind(task)
    }

    fun canSwitchToExternalScreen(): Boolean {
        return snapshotView != null
    }

    /**
     * Unbinds the task, clears the thumbnail, force-hides the view and sets translation and scale
     * back to identity so the next use starts from a neutral state.
     */
    fun reset() {
        LogUtils.d("RapidReaction", TAG, "reset()")
        bindTask(null)
        setThumbnail(null, null)
        updateSnapshotViewVisibility(false, true)
        snapshotView?.apply {
            translationX = 0F
            translationY = 0F
            AnimationUtils.Properties.VIEW_SCALE.set(this, 1F)
        }
    }

    fun runSnapshotViewToExternalScreenAnimation(
        callback: Consumer<Boolean>
    ) {
        LogUtils.d("RapidReaction", TAG, "runSnapshotViewToExternalScreenAnimation()")
        // Resets only when the animation reports success; with no view the callback still gets
        // true immediately, so callers carry on as if the move had finished.
        snapshotView?.let {
            RapidReactionAnimationHelper.runSnapshotViewToExternalScreenAnimation(
                it,
                it.translationEndTarget
            ) { result ->
                if (result) {
                    reset()
                }
                callback.accept(result)
            }
        } ?: callback.accept(true)
    }

    fun setFullscreenParams(fullscreenDrawParams: TaskView.FullscreenDrawParams) {
        snapshotView?.setFullscreenParams(fullscreenDrawParams)
    }

    fun setThumbnail(task: Task?, thumbnail: ThumbnailData?) {
        snapshotView?.setThumbnail(task, thumbnail)
    }

    fun updateCurrentRotation(rotation: Int) {
        LogUtils.d("RapidReaction", TAG, "updateCurrentRotation: rotation=$rotation")
        snapshotView?.updateCurrentRotation(rotation)
    }

    fun updateSnapshotViewPosition(location: IntArray) {
        snapshotView?.updateSnapshotViewPosition(location)
    }

    fun updateSnapshotViewRect(rect: Rect) {
        snapshotView?.updateSnapshotRect(rect)
    }

    fun updateSnapshotViewVisibility(visible: Boolean, force: Boolean) {
        Log.d(TAG, "updateSnapshotViewVisibility: visible=$visible" +
                ", snapshotVisible=$snapshotVisible")
        // Skips when the requested state equals the tracked flag unless force is set; force makes
        // the update apply even when the flag already matches.
        snapshotView?.takeIf { snapshotVisible != visible || force }?.run {
            snapshotVisible = visible
            visibility = if (visible) View.VISIBLE else View.INVISIBLE
        }
    }

    /**
     * Callers get the shared instance through the holder; the private constructor keeps other
     * instances from being made.
     */
    companion object INSTANCE : SingletonHolder<SnapshotCardViewManager>({ SnapshotCardViewManager() }) {
        private const val TAG = "SnapshotViewManager"
    }

}
