/*
 * Turns a DragView's translation, scale and alpha, and the alpha and scale of its first child,
 * into float properties that dynamicanimation springs can drive. Each FloatPropertyCompat in the
 * companion forwards to an accessor on the target instance. Each accessor reads or writes the live
 * view on every call, so nothing is cached between frames. When the view is null, or the first
 * child lacks the "final_icon_view" tag, getters return fixed defaults and setters do nothing.
 */
package com.android.launcher3.shortcuts.animations

import android.text.TextUtils
import androidx.dynamicanimation.animation.FloatPropertyCompat
import com.android.launcher3.dragndrop.DragView

/**
 * animationView may be null. Every property then reads its default and ignores writes, so an
 * animation can still run without touching a view.
 */
class ShortcutTransitionViewTarget(animationView: DragView<*>?) {

    companion object {

        private const val DEFAULT_SCALE_0 = 0f
        private const val DEFAULT_SCALE_1 = 1f

        /**
         * DEFAULT_ALPHA_0 is what the icon alpha reads as when the tagged child is missing.
         */
        private const val DEFAULT_ALPHA_0 = 0f
        private const val DEFAULT_ALPHA_1 = 1f
        private const val DEFAULT_TRANSLATE = 0f

        /**
         * The property objects hold no state and are shared by all instances. The spring passes in
         * the target, so one property can drive any ShortcutTransitionViewTarget.
         */
        @JvmField
        val DRAGVIEW_SCALE_X = object :
            FloatPropertyCompat<ShortcutTransitionViewTarget>("ShortcutDragViewScaleX") {
            override fun getValue(shortcutTransitionViewTarget: ShortcutTransitionViewTarget): Float {
                return shortcutTransitionViewTarget.dragViewScaleX
            }

            override fun setValue(shortcutTransitionViewTarget: ShortcutTransitionViewTarget,
                                  value: Float) {
                shortcutTransitionViewTarget.dragViewScaleX = value
            }

        }

        /**
         * Scales the whole DragView on the Y axis. It defaults to 1 when there is no view.
         */
        @JvmField
        val DRAGVIEW_SCALE_Y = object :
            FloatPropertyCompat<ShortcutTransitionViewTarget>("ShortcutDragViewScaleY") {
            override fun getValue(shortcutTransitionViewTarget: ShortcutTransitionViewTarget): Float {
                return shortcutTransitionViewTarget.dragViewScaleY
            }

            override fun setValue(shortcutTransitionViewTarget: ShortcutTransitionViewTarget,
                                  value: Float) {
                shortcutTransitionViewTarget.dragViewScaleY = value
            }

        }

        /**
         * Moves the whole DragView, not its content, on X. It defaults to 0.
         */
        @JvmField
        val TRANSLATE_X = object :
            FloatPropertyCompat<ShortcutTransitionViewTarget>("ShortcutTranslateX") {
            override fun getValue(shortcutTransitionViewTarget: ShortcutTransitionViewTarget): Float {
                return shortcutTransitionViewTarget.translateX
            }

            override fun setValue(shortcutTransitionViewTarget: ShortcutTransitionViewTarget,
                                  value: Float) {
                shortcutTransitionViewTarget.translateX = value
            }

        }

        /**
         * Same as TRANSLATE_X, but on the Y axis.
         */
        @JvmField
        val TRANSLATE_Y = object :
            FloatPropertyCompat<ShortcutTransitionViewTarget>("ShortcutTranslateY") {
            override fun getValue(shortcutTransitionViewTarget: ShortcutTransitionViewTarget): Float {
                return shortcutTransitionViewTarget.translateY
            }

            override fun setValue(shortcutTransitionViewTarget: ShortcutTransitionViewTarget,
                                  value: Float) {
                shortcutTransitionViewTarget.translateY = value
            }

        }

        /**
         * Acts on the DragView's contentView, so the tagged child keeps its own alpha under
         * ICONVIEW_ALPHA.
         */
        @JvmField
        val DRAGVIEW_ALPHA = object :
            FloatPropertyCompat<ShortcutTransitionViewTarget>("ShortcutDragViewAlpha") {
            override fun getValue(shortcutTransitionViewTarget: ShortcutTransitionViewTarget): Float {
                return shortcutTransitionViewTarget.dragViewAlpha
            }

            override fun setValue(shortcutTransitionViewTarget: ShortcutTransitionViewTarget,
                                  value: Float) {
                shortcutTransitionViewTarget.dragViewAlpha = value
            }

        }

        /**
         * Fades only the tagged first child. This lets it cross-fade against the content driven by
         * DRAGVIEW_ALPHA.
         */
        @JvmField
        val ICONVIEW_ALPHA = object :
            FloatPropertyCompat<ShortcutTransitionViewTarget>("ShortcutIconViewAlpha") {
            override fun getValue(shortcutTransitionViewTarget: ShortcutTransitionViewTarget): Float {
                return shortcutTransitionViewTarget.iconViewAlpha
            }

            override fun setValue(shortcutTransitionViewTarget: ShortcutTransitionViewTarget,
                                  value: Float) {
                shortcutTransitionViewTarget.iconViewAlpha = value
            }

        }

        /**
         * Scales only the tagged first child. Its value is separate from the DragView's own scale.
         */
        @JvmField
        val ICONVIEW_SCALE_X = object :
            FloatPropertyCompat<ShortcutTransitionViewTarget>("ShortcutIconViewScaleX") {
            override fun getValue(shortcutTransitionViewTarget: ShortcutTransitionViewTarget): Float {
                return shortcutTransitionViewTarget.iconViewScaleX
            }

            override fun setValue(shortcutTransitionViewTarget: ShortcutTransitionViewTarget,
                                  value: Float) {
                shortcutTransitionViewTarget.iconViewScaleX = value
            }

        }

        /**
         * Same as ICONVIEW_SCALE_X, but on the Y axis.
         */
        @JvmField
        val ICONVIEW_SCALE_Y = object :
            FloatPropertyCompat<ShortcutTransitionViewTarget>("ShortcutIconViewScaleY") {
            override fun getValue(shortcutTransitionViewTarget: ShortcutTransitionViewTarget): Float {
                return shortcutTransitionViewTarget.iconViewScaleY
            }

            override fun setValue(shortcutTransitionViewTarget: ShortcutTransitionViewTarget,
                                  value: Float) {
                shortcutTransitionViewTarget.iconViewScaleY = value
            }

        }
    }

    /**
     * Every accessor reads through this reference on each call. A change made to the view
     * elsewhere is seen by the next getValue.
     */
    private var mAnimationView = animationView

    /**
     * If the view or its contentView is null, the getter returns 1 and the setter does nothing.
     */
    private var dragViewAlpha: Float
        get() = mAnimationView?.contentView?.alpha ?: DEFAULT_ALPHA_1
        set(alpha) {
            mAnimationView?.contentView?.alpha = alpha
        }

    private var iconViewAlpha: Float
        get() {
            // Only child index 0 is checked, and only if the DragView has children. The tag is
            // compared through toString, so a null tag, or no child at all, fails the match.
            val view = mAnimationView?.takeIf { it.childCount > 0 }?.getChildAt(0)
            // The default here is 0, while the drag view's default is 1. A spring started on
            // ICONVIEW_ALPHA with no tagged child therefore reads a start value of 0, and its
            // writes are dropped.
            return if (TextUtils.equals(view?.tag?.toString(), "final_icon_view")) view?.alpha ?:
            DEFAULT_ALPHA_0 else DEFAULT_ALPHA_0
        }
        set(alpha) {
            val view = mAnimationView?.takeIf { it.childCount > 0 }?.getChildAt(0)
            // Writes go through only while the tagged child is at index 0. If the child is
            // missing, the animation keeps running but has no effect.
            if (TextUtils.equals(view?.tag?.toString(), "final_icon_view")) {
                view?.alpha = alpha
            }
        }

    /**
     * Translation is relative to the DragView's layout position. A view that is missing reads as
     * 0.
     */
    private var translateX: Float
        get() = mAnimationView?.translationX ?: DEFAULT_TRANSLATE
        set(translationX) {
            mAnimationView?.translationX = translationX
        }

    private var translateY: Float
        get() = mAnimationView?.translationY ?: DEFAULT_TRANSLATE
        set(translationY) {
            mAnimationView?.translationY = translationY
        }

    /**
     * The getter is public and the setter private. DRAGVIEW_SCALE_X can still call the setter
     * because the companion is nested in this class.
     */
    var dragViewScaleX: Float
        get() = mAnimationView?.scaleX ?: DEFAULT_SCALE_1
        private set(scaleX) {
            mAnimationView?.scaleX = scaleX
        }

    /**
     * Private like the other accessors. Only DRAGVIEW_SCALE_Y reads and writes it.
     */
    private var dragViewScaleY: Float
        get() = mAnimationView?.scaleY ?: DEFAULT_SCALE_1
        set(scaleY) {
            mAnimationView?.scaleY = scaleY
        }

    /**
     * Uses the same first-child tag check as the icon alpha, but defaults to 1, so a missing icon
     * reads as unscaled.
     */
    private var iconViewScaleX: Float
        get() {
            val view = mAnimationView?.takeIf { it.childCount > 0 }?.getChildAt(0)
            return if (TextUtils.equals(view?.tag?.toString(), "final_icon_view")) view?.scaleX ?:
            DEFAULT_SCALE_1 else DEFAULT_SCALE_1
        }
        set(scaleX) {
            val view = mAnimationView?.takeIf { it.childCount > 0 }?.getChildAt(0)
            if (TextUtils.equals(view?.tag?.toString(), "final_icon_view")) {
                view?.scaleX = scaleX
            }
        }

    /**
     * Matches iconViewScaleX on the Y axis. A missing child reads as 1 and ignores writes.
     */
    private var iconViewScaleY: Float
        get() {
            val view = mAnimationView?.takeIf { it.childCount > 0 }?.getChildAt(0)
            return if (TextUtils.equals(view?.tag?.toString(), "final_icon_view")) view?.scaleY ?:
            DEFAULT_SCALE_1 else DEFAULT_SCALE_1
        }
        set(scaleY) {
            val view = mAnimationView?.takeIf { it.childCount > 0 }?.getChildAt(0)
            if (TextUtils.equals(view?.tag?.toString(), "final_icon_view")) {
                view?.scaleY = scaleY
            }
        }
}
