/*
 * Runs a badge-clearing animation on a launcher icon, folder, shortcut container or card, then
 * posts the caller's clear callback on that view. The animation mode setting is read once per call
 * and picks the style (scale, fade, or both). For each supported view type, the code first checks
 * whether anything visible is left to animate. If nothing is, the callback is posted at once.
 * Otherwise the view's own animation starts and the callback runs after a fixed delay. The delay
 * lets the animation finish before the badge state is removed.
 */
package com.android.launcher.controller

import android.view.View
import com.android.launcher.settings.FingerClearBadgeSettingsUtils
import com.android.launcher3.BubbleTextView
import com.android.launcher3.card.FingerClearBadgeCardSync
import com.android.launcher3.card.TitleCardView
import com.android.launcher3.card.groupcard.GroupCardView
import com.android.launcher3.folder.FlexibleFolderIcon
import com.android.launcher3.viewcontainer.ShortcutContainer

/**
 * Applies the selected finger-clear badge animation before clearing the in-memory badge/reddot state.
 *
 * The actual clear callback is always executed after the animation window.
 */
object FingerClearBadgeAnimHelper {

    /**
     * For badge modes:
     * - If there is no visible badge/reddot to animate, clear immediately.
     * - Otherwise animate then clear after this delay.
     */
    const val SCALE_THEN_CLEAR_DELAY_MS = 550L
    /**
     * Fade delay used only for the bubble-text fade branch; every other animated branch uses the
     * scale delay.
     */
    const val FADE_THEN_CLEAR_DELAY_MS = 550L

    /**
     * Executes the configured badge animation (scale/alpha) and then triggers [clearDataRunnable].
     *
     * @param iconView One of: [BubbleTextView], [ShortcutContainer], [FlexibleFolderIcon],
     * [TitleCardView], [GroupCardView]. Others fall back to delay-only.
     */
    @JvmStatic
    fun startFingerClearBadgeSequence(iconView: View, clearDataRunnable: Runnable) {
        // The `!!` throws if the view's context has no application context, so this helper needs a
        // view attached to a live context.
        val context = iconView.context.applicationContext!!
        val animMode = FingerClearBadgeSettingsUtils.getFingerClearBadgeAnimMode(context)
        if (iconView is BubbleTextView) {
            val drawParams = iconView.dotParams
            val scale = drawParams?.scale
            // A missing dot-params object gives alpha 0, which the fade branch treats as nothing
            // to animate.
            val alpha = drawParams?.alpha ?: 0f
            val spring = FingerClearBadgeSettingsUtils.getFingerClearBadgeDotSpringWorkspace(context)
            // The spring setting is a pair: first is the initial velocity, second is the damping
            // ratio, both passed straight to the dot animation.
            val initialVelocity = spring.first
            val dampingRatio = spring.second
            val btvExt = iconView.mOPlusBtvExtV2

            when (animMode) {
                1 /* scale */ -> {
                    // Only a known scale of 0 or below skips the animation; a null scale still
                    // animates, so missing params never silently clear without the scale-out.
                    if (scale != null && scale <= 0f) {
                        iconView.post(clearDataRunnable)
                    } else {
                        btvExt.animateDotScaleForFingerClearBadge(initialVelocity, dampingRatio)
                        iconView.postDelayed(clearDataRunnable, SCALE_THEN_CLEAR_DELAY_MS)
                    }
                }

                2 /* fade */ -> {
                    if (alpha <= 0f) {
                        iconView.post(clearDataRunnable)
                    } else {
                        btvExt.animateDotAlphaForFingerClearBadge(initialVelocity, dampingRatio)
                        iconView.postDelayed(clearDataRunnable, FADE_THEN_CLEAR_DELAY_MS)
                    }
                }

                else /* scale and fade */ -> {
                    // Skipping needs the dot to be both scaled away and fully transparent; if
                    // either is still visible, the combined animation runs.
                    if (scale != null && scale <= 0f && alpha <= 0f) {
                        iconView.post(clearDataRunnable)
                    } else {
                        btvExt.animateDotScaleAndAlphaForFingerClearBadge(initialVelocity, dampingRatio)
                        iconView.postDelayed(clearDataRunnable, SCALE_THEN_CLEAR_DELAY_MS)
                    }
                }
            }
        } else if (iconView is ShortcutContainer) {
            if (!iconView.hasAnyClearableBadgeForFingerClear()) {
                iconView.post(clearDataRunnable)
            } else {
                when (animMode) {
                    1 -> iconView.animateFingerClearBadgeScaleOut()

                    2 -> iconView.animateFingerClearBadgeAlphaOutOnly()

                    else -> iconView.animateFingerClearBadgeScaleAndAlphaOut()
                }
                // Child item badges are animated too, in the same mode, so they disappear together
                // with the container's own badge.
                iconView.animateFingerClearChildItemBadgesForAnimMode(animMode)
                iconView.postDelayed(clearDataRunnable, SCALE_THEN_CLEAR_DELAY_MS)
            }
        } else if (iconView is FlexibleFolderIcon) {
            if (!iconView.hasAnyClearableBadgeForFingerClear()) {
                iconView.post(clearDataRunnable)
            } else {
                iconView.animateFingerClearBadgesForAnimMode(animMode)
                iconView.postDelayed(clearDataRunnable, SCALE_THEN_CLEAR_DELAY_MS)
            }
        } else if (iconView is TitleCardView) {
            // The clearable check comes from shared card sync state, not from this view, so the
            // answer is the same for every title card.
            if (!FingerClearBadgeCardSync.hasClearableBadges()) {
                iconView.post(clearDataRunnable)
            } else {
                FingerClearBadgeCardSync.notifySuggestCardBadgesHide(iconView)
                iconView.postDelayed(clearDataRunnable, SCALE_THEN_CLEAR_DELAY_MS)
            }
        } else if (iconView is GroupCardView) {
            if (!FingerClearBadgeCardSync.hasClearableBadges()) {
                iconView.post(clearDataRunnable)
            } else {
                // Group cards use a separate hide notification from title cards, but the same
                // global clearable check and delay.
                FingerClearBadgeCardSync.notifyGroupCardLauncherASBadgesHide(iconView)
                iconView.postDelayed(clearDataRunnable, SCALE_THEN_CLEAR_DELAY_MS)
            }
        } else { // Other views have no badge animation; clear directly.
            // A zero delay still defers the callback to a later message-loop pass rather than
            // running it inline.
            iconView.postDelayed(clearDataRunnable, 0)
        }
    }
}
