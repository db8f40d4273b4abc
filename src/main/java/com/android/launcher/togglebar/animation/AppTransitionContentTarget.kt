/*
 * Drives the launcher drag layer's alpha and scale from one progress value, so a single animator
 * can run both through SCALE_ALPHA_TARGET during an app transition. The from and to values are
 * fixed at construction, and set interpolates both pairs on each frame. Alpha writes can be held
 * back by isBlockAlphaUpdate, which looks at the recents gesture and the launcher state.
 * resetContentView puts the drag layer and toggle toolbar back to scale 1 and, outside overview,
 * to alpha 1.
 */
package com.android.launcher.togglebar.animation

import android.util.FloatProperty
import android.view.View
import com.android.launcher.Launcher
import com.android.launcher.ViewLogHelper
import com.android.launcher3.BaseActivity
import com.android.launcher3.LauncherState
import com.android.launcher3.dragndrop.DragLayer
import com.android.quickstep.views.OplusRecentsViewImpl
import com.oplus.basecommon.log.LogUtils

class AppTransitionContentTarget(
    fromScale: Float, toScale: Float,
    fromAlpha: Float, toAlpha: Float,
    launcher: Launcher
) {
    private var mFromScale: Float = 0.0f
    private var mToScale: Float = 0.0f
    private var mFromAlpha: Float = 1.0f
    private var mToAlpha: Float = 1.0f
    private var mDragLayer: DragLayer
    /**
     * When true, both set and resetContentView ask isBlockAlphaUpdate before writing the drag
     * layer alpha; when false, alpha is always written.
     */
    var isUseLaunch = false

    init {
        mFromScale = fromScale
        mToScale = toScale
        mFromAlpha = fromAlpha
        mToAlpha = toAlpha
        mDragLayer = launcher.dragLayer
    }

    private var mAnimaProgress: Float = 0f

    fun get(): Float = mAnimaProgress

    fun set(progress: Float) {
        mAnimaProgress = progress
        // The alpha is computed on every frame even when the write below is skipped, and progress
        // is stored first so get reports it either way.
        val endValue = ViewLogHelper.lerp(mToAlpha, mFromAlpha, progress, mFromAlpha)
        // isBlockAlphaUpdate only runs when isUseLaunch is true; a blocked frame leaves the
        // current alpha in place but still updates the scale.
        if (!isUseLaunch || !isBlockAlphaUpdate(mDragLayer)) {
            mDragLayer.alpha = endValue
        }
        // Scale is never blocked and is applied equally to X and Y.
        val endScale = ViewLogHelper.lerp(mToScale, mFromScale, progress, mFromScale)
        mDragLayer.scaleX = endScale
        mDragLayer.scaleY = endScale
    }

    companion object {
        fun isBlockAlphaUpdate(view: View): Boolean {
            // A context that is not a Launcher makes the cast fail, and runCatching turns that
            // into null; the method then logs and returns false, so alpha updates go ahead.
            val activity = runCatching {
                BaseActivity.fromContext(view.context) as Launcher
            }.getOrNull() ?: run {
                LogUtils.d("", "AppTransitionContentTarget", "isBlockAlphaUpdate, activity is null")
                return false
            }
            val recentView = activity.getOverviewPanel() as OplusRecentsViewImpl<*, *>? ?: run {
                LogUtils.d(
                    "",
                    "AppTransitionContentTarget",
                    "isBlockAlphaUpdate, recentView is null"
                )
                return false
            }
            // An active recents gesture blocks alpha whatever the launcher state is.
            if (recentView.isGustureActive()) {
                return true
            }
            val stateManager = activity.getStateManager() ?: run {
                LogUtils.d(
                    "",
                    "AppTransitionContentTarget",
                    "isBlockAlphaUpdate, stateManager is null"
                )
                return false
            }
            // With no gesture active, alpha is blocked only in BACKGROUND_APP or OVERVIEW.
            return stateManager.getState() == LauncherState.BACKGROUND_APP
                    || stateManager.getState() == LauncherState.OVERVIEW
        }

        fun resetContentView(launcher: Launcher, isUseLaunch: Boolean) {
            val dragLayer = launcher.getDragLayer()
            dragLayer.scaleX = 1f
            dragLayer.scaleY = 1f
            val toggleToolbar = launcher.getToggleBarManager().getToggleToolbar()
            toggleToolbar.scaleX = 1f
            toggleToolbar.scaleY = 1f
            // In OVERVIEW the scale is still reset, but the alpha of both the drag layer and the
            // toggle toolbar is left as it is.
            if (launcher.getStateManager().getState() == LauncherState.OVERVIEW) {
                return
            }
            if (isUseLaunch) {
                if (!isBlockAlphaUpdate(dragLayer)) {
                    dragLayer.alpha = 1f
                }
            } else {
                dragLayer.alpha = 1f
            }
            toggleToolbar.alpha = 1f
        }

        /**
         * Lets an animator drive an AppTransitionContentTarget: each animated value goes to set,
         * and get returns the last stored progress.
         */
        val SCALE_ALPHA_TARGET = object : FloatProperty<AppTransitionContentTarget>("scale_alpha") {
            override fun get(target: AppTransitionContentTarget) = target.get()

            override fun setValue(target: AppTransitionContentTarget, value: Float) {
                target.set(value)
            }
        }
    }

}
