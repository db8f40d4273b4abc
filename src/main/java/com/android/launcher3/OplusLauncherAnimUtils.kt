/*
 * Holds shared launcher animation timings and FloatProperty objects for View animation. Each
 * property's setValue goes through the IPropertyAnimation setters when the view implements that
 * interface, and otherwise writes the standard View field. get always reads the standard View
 * field, so for an IPropertyAnimation view the value read back may differ from the value last set.
 */
package com.android.launcher3

import android.util.FloatProperty
import android.view.View
import com.android.launcher.IPropertyAnimation

object OplusLauncherAnimUtils {
    const val TOGGLE_BAR_TRANSITION_MS = 320

    /**
     * Zero, so the icon fall transition runs with no duration.
     */
    const val ICON_FALLEN_TRANSITION_MS = 0

    /**
     * Start scale of the resume spring; the all-apps variant starts closer to full size.
     */
    const val LAUNCHER_RESUME_ANIM_START_SCALE = 0.7f
    const val LAUNCHER_RESUME_ANIM_START_SCALE_ALL_APPS = 0.9f
    /**
     * A damping ratio below 1 gives a slightly underdamped spring, with a small overshoot before
     * settling.
     */
    const val LAUNCHER_RESUME_ANIM_DAMPING_RATIO = 0.92f
    const val LAUNCHER_RESUME_ANIM_STIFFNESS = 300f

    const val PAGE_PREVIEW_TRANSITION_MS = 250

    const val VIEW_ALPHA_1 = 1f
    const val SUGGEST_VIEW_ALPHA_POWER = 1.5
    const val SUGGEST_SURFACE_TRANSITION_FACTOR = 0.8

    /**
     * Declared as Long so it can be passed directly as an animator duration.
     */
    const val SUGGEST_SURFACE_ALPHA_MS: Long = 150

    /**
     * Writes one value to both X and Y scale, but get returns only scaleX, so a read is accurate
     * only while the two axes stay equal.
     */
    @JvmField
    val SCALE: FloatProperty<View> =
        object : FloatProperty<View>("scale") {
            override fun setValue(view: View, scale: Float) {
                if (view is IPropertyAnimation) {
                    view.setAnimScaleX(scale)
                    view.setAnimScaleY(scale)
                } else {
                    view.scaleX = scale
                    view.scaleY = scale
                }
            }

            override fun get(view: View): Float {
                return view.scaleX
            }
        }

    /**
     * For IPropertyAnimation views the value goes to setAnimAlpha, while get still reads
     * View.alpha.
     */
    @JvmField
    val ALPHA: FloatProperty<View> =
        object : FloatProperty<View>("alpha") {
            override fun setValue(view: View, alpha: Float) {
                if (view is IPropertyAnimation) {
                    view.setAnimAlpha(alpha)
                } else {
                    view.alpha = alpha
                }
            }

            override fun get(view: View): Float {
                return view.alpha
            }
        }

    /**
     * This sets the view's X offset from the final position.
     */
    @JvmField
    val TRANSLATION_X: FloatProperty<View> =
        object : FloatProperty<View>("translationX") {
            // IPropertyAnimation views receive the offset through setAnimTransX instead of
            // translationX, and get still reads translationX.
            override fun setValue(view: View, transX: Float) {
                if (view is IPropertyAnimation) {
                    view.setAnimTransX(transX)
                } else {
                    view.translationX = transX
                }
            }

            override fun get(view: View): Float {
                return view.translationX
            }
        }

    /**
     * This sets the view's Y offset from the final position.
     */
    @JvmField
    val TRANSLATION_Y: FloatProperty<View> =
        object : FloatProperty<View>("translationY") {
            override fun setValue(view: View, transY: Float) {
                if (view is IPropertyAnimation) {
                    view.setAnimTransY(transY)
                } else {
                    view.translationY = transY
                }
            }

            override fun get(view: View): Float {
                return view.translationY
            }
        }
}
