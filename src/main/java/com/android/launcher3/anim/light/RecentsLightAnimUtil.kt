/*
 * Builds the light animations for entering recents: content alpha and adjacent-page offset go
 * through a PropertySetter, the clear-all panel gets its own ObjectAnimator, and boolean checks on
 * a config flag and platform levels decide when the light path applies. One shared move-ease
 * interpolator drives all of them.
 */
package com.android.launcher3.anim.light

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.view.View

import com.android.common.util.AppFeatureUtils
import com.android.common.util.LauncherAnimConfig
import com.android.common.util.PlatformLevelUtils
import com.android.launcher.UiConfig
import com.android.launcher3.LauncherState
import com.android.launcher3.anim.PropertySetter
import com.android.launcher3.states.StateAnimationConfig
import com.android.quickstep.views.RecentsView
import com.garberex.appcompat.animation.COUIMoveEaseInterpolator
import com.oplus.quickstep.utils.RecentsViewAnimUtil
import com.oplus.quickstep.views.OplusClearAllPanelView

object RecentsLightAnimUtil {
    const val TRANSX_FACTOR_FOR_LIGHT_RECENTS_ANIM = 5f
    const val WORKSPACE_SCALE_FOR_LIGHT_RECENT_ANIM = 0.92f
    private const val DOCK_VIEW_INIT_TRANS_X_FACTOR = 0.08f
    private const val TRANSLATION_Y_CLEAR_ALL_PANEL_LIGHT = 30f
    private const val TRANSLATION_Y_CLEAR_ALL_PANEL = 100f
    private const val DURATION_400 = 400L

    @JvmField
    val INTERPOLATOR_MOVE_EASE = COUIMoveEaseInterpolator()

    @JvmStatic
    fun getOffsetForClearAllPanelView(isLight: Boolean): Float {
        return if (isLight) TRANSLATION_Y_CLEAR_ALL_PANEL_LIGHT else TRANSLATION_Y_CLEAR_ALL_PANEL
    }

    @JvmStatic
    fun alphaForRecentView(toAlpha: Float, recentsView: RecentsView<*, *>, setter: PropertySetter) {
        setter.setFloat(recentsView, RecentsView.CONTENT_ALPHA, toAlpha, INTERPOLATOR_MOVE_EASE)
    }

    @JvmStatic
    fun transXForRecentView(
        toTransX: Float, recentsView: RecentsView<*, *>, toState: LauncherState,
        setter: PropertySetter
    ) {
        // For ordinal 2, an offset that is not already at the target is first reset to
        // getNormalOverviewOffset (1), so the setter starts from 1 rather than from a leftover
        // value.
        if (toState.ordinal == 2 && toTransX !=
            RecentsView.getAdjacentPageHorizontalOffsetProperty().get(recentsView)
        ) {
            RecentsView.getAdjacentPageHorizontalOffsetProperty().set(recentsView, getNormalOverviewOffset())
        }
        setter.setFloat(recentsView, RecentsView.getAdjacentPageHorizontalOffsetProperty(), toTransX, INTERPOLATOR_MOVE_EASE)
    }

    @JvmStatic
    fun alphaTransYForClearAllPanelView(
        config: StateAnimationConfig?, rotation: Int, isRecentsViewPortrait: Boolean,
        view: View, isGesture: Boolean
    ): ValueAnimator? {
        // May be null; then only alpha animates and the panel's translation is left as it is.
        val translateProp: PropertyValuesHolder? =
            RecentsViewAnimUtil.getTranslationPropForClearAllPanel(rotation, isRecentsViewPortrait, config)
        val alphaProp: PropertyValuesHolder = PropertyValuesHolder.ofFloat(OplusClearAllPanelView.VISIBILITY_ALPHA, 0f, 1f)
        val animator = if (translateProp != null) {
            ObjectAnimator.ofPropertyValuesHolder(view, translateProp, alphaProp)
        } else {
            ObjectAnimator.ofPropertyValuesHolder(view, alphaProp)
        }
        // Runs 200 ms with the recent optimization on, otherwise 300 ms.
        animator.duration = if (AppFeatureUtils.isSupportRecentOptimization()) 200L else 300L
        animator.interpolator = INTERPOLATOR_MOVE_EASE
        return animator
    }

    @JvmStatic
    fun isLightRecentAnim(config: StateAnimationConfig?): Boolean {
        // && binds before ||, so this is true when the config has flag 64, or whenever the
        // light-enter feature is on, even with a null config.
        return config != null && config.hasAnimationFlag(64) || AppFeatureUtils.isLightEnterRecentsAnimation()
    }

    @JvmStatic
    fun isDockIconAndClearAllPanelLightAnim(config: StateAnimationConfig?): Boolean {
        val isLevelB: Boolean = LauncherAnimConfig.isLevelBOrBPlus() || UiConfig.isPiaget()
        // Without a valid animation level this falls back to isLightRecentAnim; with one, only
        // level B/B+ or Piaget counts and the config is ignored.
        return if (!PlatformLevelUtils.isAnimationLevelValid()) isLightRecentAnim(config) else isLevelB
    }

    @JvmStatic
    fun getDockIconEnterAnimDelay(index: Int, start: Int): Long {
        // With start 2, index 4 waits (4-2)*50 = 100 ms, index 2 waits 0 and index 1 gets the flat
        // 50 ms; level 4 or Piaget gives every icon 50 ms.
        return if (PlatformLevelUtils.isAnimationLevel(4) || UiConfig.isPiaget() || index < start) {
            50L
        } else (index - start) * 50L
    }

    @JvmStatic
    fun getNormalOverviewOffset(): Float = 1f
}
