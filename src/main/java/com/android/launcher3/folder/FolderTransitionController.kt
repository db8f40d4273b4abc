/*
 * Animates the scale of the currently open folder while the launcher changes state. StateManager
 * calls setStateWithAnimation with a PendingAnimation, and this handler adds animators to it.
 * Going from normal to the toggle bar adds a shrink-and-return pulse pivoted at mid-screen height.
 * Going to NORMAL adds a grow back to full scale. For folders that support recommendations, the
 * footer controller's animator is also added, with addWithoutDuration. setState is empty, so a
 * state change without animation leaves the folder's scale untouched.
 */
package com.android.launcher3.folder

import android.animation.Animator
import android.animation.Keyframe
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.view.animation.PathInterpolator
import com.android.launcher.Launcher
import com.android.launcher.togglebar.ToggleBarUtils
import com.android.launcher3.AbstractFloatingView
import com.android.launcher3.LauncherAnimUtils
import com.android.launcher3.LauncherState
import com.android.launcher3.anim.PendingAnimation
import com.android.launcher3.statemanager.StateManager
import com.android.launcher3.states.StateAnimationConfig
import com.oplus.basecommon.log.LogUtils

/**
 * 文件夹动画
 */
class FolderTransitionController(private var mLauncher: Launcher) : StateManager.StateHandler<LauncherState> {

    companion object {
        private const val TAG = "FolderTransitionController"

        // 缩小阶段的时长
        private const val DURATION_ZOOM_OUT = 300L
        // 放大阶段的时长
        private const val DURATION_ZOOM_IN = 333L
        /**
         * Cubic Bezier control points shaping the growth from the minimum scale back to full
         * scale.
         */
        private val INTERPOLATOR_ZOOM_IN = PathInterpolator(0.0f, 0.0f, 0.2f, 1.0f)
        /**
         * Cubic Bezier control points shaping the shrink from full scale down to the minimum
         * scale.
         */
        private val INTERPOLATOR_ZOOM_OUT = PathInterpolator(0.4f, 0.0f, 0.2f, 1.0f)
        private const val FOLDER_NORMAL_SCALE = 1.0f
        private const val FOLDER_MIN_SCALE_ANIMATION = 0.95f
        /**
         * Position of the minimum-scale keyframe within the pulse. With 633 ms in total, 0.47 ×
         * 633 ≈ 297 ms, which is close to the end of the 300 ms zoom-out phase.
         */
        private const val KEY_FRAME_FRACTION = 0.47F
    }

    override fun setStateWithAnimation(
        toState: LauncherState,
        config: StateAnimationConfig,
        animation: PendingAnimation
    ) {
        // When the state manager disallows drag-layer animation for this target, no animators are
        // added at all.
        if (!mLauncher.stateManager.isDragLayerInternalAnimateAllowed(toState)) {
            return
        }
        // With no open folder there is nothing to animate.
        val openFolder = AbstractFloatingView.getOpenFolder(mLauncher) ?: return
        if (ToggleBarUtils.fromNormalToToggleBar(mLauncher, toState)) {
            val height = mLauncher.deviceProfile.config().availableHeightPx
            // The scale pivots at half the available height; for example, 2400 px gives a pivot y
            // of 1200.
            openFolder.pivotY = (height / 2).toFloat()
            // The pulse runs for the two phases together: 300 + 333 = 633 ms.
            animation.add(folderAnimationForToggleBar(openFolder), (DURATION_ZOOM_OUT + DURATION_ZOOM_IN))
            val animator = folderRecommendAnimForToggleBar(openFolder, false)
            animator?.let { animation.addWithoutDuration(it) }
        } else  if (toState == LauncherState.NORMAL) {
            animation.add(folderAnimationForNORMAL(openFolder))
            // isShow is true here, when returning to NORMAL, and false on entry to the toggle bar.
            val animator = folderRecommendAnimForToggleBar(openFolder, true)
            animator?.let { animation.addWithoutDuration(it) }
        }
    }

    override fun setState(toState: LauncherState) {

    }

    private fun folderAnimationForNORMAL(folder: Folder): Animator {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("Folder", TAG, "init folderAnimationForNORMAL")
        }
        // Only an end value is given, so ObjectAnimator takes the folder's current scale as the
        // start value. A folder caught at 0.95 mid-pulse therefore grows back to 1.0.
        val holder = ObjectAnimator.ofPropertyValuesHolder(folder,
            PropertyValuesHolder.ofFloat(LauncherAnimUtils.SCALE_PROPERTY, FOLDER_NORMAL_SCALE)
        )
        return holder
    }

    private fun folderAnimationForToggleBar(folder: Folder): Animator {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("Folder", TAG, "init folderAnimationForToggleBar")
        }
        // A keyframe's interpolator governs the interval ending at that keyframe. ZOOM_OUT shapes
        // fraction 0 to 0.47 (1.0 down to 0.95), and ZOOM_IN shapes 0.47 to 1 (back up to 1.0).
        val holder = PropertyValuesHolder.ofKeyframe(LauncherAnimUtils.SCALE_PROPERTY,
            Keyframe.ofFloat(0f, FOLDER_NORMAL_SCALE),
            Keyframe.ofFloat(KEY_FRAME_FRACTION, FOLDER_MIN_SCALE_ANIMATION).apply { interpolator = INTERPOLATOR_ZOOM_OUT },
            Keyframe.ofFloat(1f, FOLDER_NORMAL_SCALE).apply { interpolator = INTERPOLATOR_ZOOM_IN }
        )
        return ObjectAnimator.ofPropertyValuesHolder(folder, holder)
    }

    private fun folderRecommendAnimForToggleBar(folder: Folder, isShow: Boolean): Animator? {
        // Folders that are not OplusFolder, or that lack recommendation support, get null, which
        // the callers skip.
        return if (folder is OplusFolder && folder.isSupportRecommendSetting) {
            folder.footerController?.folderRecommendAnimForToggleBar(isShow)
        } else {
            null
        }
    }
}
