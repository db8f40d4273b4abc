/*
 * Drives the spring animations of a two-sided trigger panel. Text and icon views go through
 * ContentPropertyController, and a DoubleRectangleBackgroundView goes through
 * BGPropertiesController. Each controller owns springs that animate a 0-to-1 progress, or a toggle
 * position in [-1, 1]. The FloatPropertyCompat adapters pass each frame to update methods, which
 * interpolate stored start and end values onto the views. The top-level functions record the
 * selected area, cancel running springs, load new start and end values from the panel and
 * background, and start only the springs whose values changed. Touch-driven updates apply directly
 * when no spring runs; otherwise they move the running spring's end value.
 */
package com.oplus.quickstep.rapidreaction.utils

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.graphics.Point
import android.graphics.PointF
import android.view.View

import androidx.dynamicanimation.animation.FloatPropertyCompat
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce

import com.android.common.util.AppFeatureUtils
import com.android.common.util.OplusFoldStateHelper
import com.android.common.util.VibrationUtils
import com.android.launcher3.Utilities
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.rapidreaction.widget.DoubleRectangleBackgroundView
import com.oplus.quickstep.rapidreaction.widget.DoubleTriggerPanelView

import java.util.ArrayList
import java.util.function.Consumer

import kotlin.jvm.JvmStatic

/**
 * Everything stored here is shared by every panel and background passed to these functions,
 * because this is a Kotlin object. That includes the selected areas, the RTL flag and the spring
 * tuning.
 */
object DoubleRapidReachAnimationHelper {
    
    private const val TAG: String = "DoubleRapidReachAnimationHelper"
    /**
     * checkAndStartSpringAnim passes these two values as the toggle's vanish and appear
     * thresholds. With 1.0 and 0.01, updateContentToggleProgress fades the normal titles over the
     * whole half range, and the selected titles over the part beyond 0.01.
     */
    private const val PROGRESS_VANISH = 1.0f
    private const val PROGRESS_APPEAR = 0.01f
    private const val TOGGLE_MINVISIBLE_CHANGE = 0.002f
    /**
     * Tuning for the content toggle spring. Its position is bounded to [-1, TOGGLE_MAXVAL], and it
     * settles once per-frame changes fall below TOGGLE_MINVISIBLE_CHANGE.
     */
    private const val TOGGLE_STIFFNESS = 986.0f
    private const val TOGGLE_DAMPING_RATIO = 1.0f
    private const val TOGGLE_MAXVAL = 1.0f
    /**
     * Upper bound for scale and translate spring progress. It sits above the final position of 1
     * so the underdamped springs can overshoot before settling.
     */
    private const val SCALE_AND_TRANSLATE_MAXVAL = 2.0f
    private const val SCALE_AND_TRANSLATE_MINVISIBLE_CHANGE = 0.002f
    private const val SCALE_TRANS_DAMPING_FOLD = 0.82f
    private const val SCALE_TRANS_DAMPING_TABLET = 0.82f
    private const val SCALE_TRANS_DAMPING_PHONE = 0.78f
    private const val SCALE_TRANS_STIFFNESS_FOLD = 150.0f
    private const val SCALE_TRANS_STIFFNESS_TABLET = 110.0f
    private const val SCALE_TRANS_STIFFNESS_PHONE = 158.0f
    /**
     * The content alpha spring uses a damping ratio of 1.0, so its 0-to-1 progress does not
     * overshoot, and ALPHA_MAXVAL caps it at 1.
     */
    private const val ALPHA_STIFFNESS = 440.0f
    private const val ALPHA_MINVISIBLE_CHANGE = 0.002f
    private const val ALPHA_DAMPING_RATIO = 1.0f
    private const val ALPHA_MAXVAL = 1.0f
    @JvmStatic
    fun setAppSupportFloatWindow(value: Boolean) {
        isAppSupportFloatWindow = value
    }

    @JvmStatic
    fun setAppSupportSplitWindow(value: Boolean) {
        isAppSupportSplitWindow = value
    }

    @set:JvmName("setAppSupportSplitWindowValue")
    var isAppSupportSplitWindow = true
    @set:JvmName("setAppSupportFloatWindowValue")
    var isAppSupportFloatWindow = true
    /**
     * A controller reads these only when its init block builds its scale and translate springs.
     * updateConfiguration must therefore run before a controller is created for a device-class
     * change to reach it. The defaults equal the phone branch of updateConfiguration.
     */
    private var scaleAndTranslateDampingRatio: Float = 0.78f
    private var scaleAndTranslateStiffness: Float = 158.0f
    /**
     * Decides which side's current values fill the left and right slots when values are read back
     * from the panel: the left slot is read with !isRtl and the right with isRtl.
     */
    private var isRtl = false
    private var currentRotation = 0
    /**
     * The area chosen by the last selection call. Points are compared by x and y, so
     * createDoubleSelectedAnimator ignores a repeat of the same area. An area with y of 3 and
     * non-zero x triggers a vibration and moves the toggle away from 0.
     */
    private var mCurrentSelectedAreaAxis: Point = Point(0, 0)
    private var mLastSelectedAreaAxis: Point = Point(0, 0)
    
    /**
     * Adapters that let SpringAnimation read and write a controller's progress. getValue returns
     * the stored progress, which a spring reads when started without an explicit start value, as
     * the toggle spring is in startSpring. setValue forwards each frame to the matching update
     * method.
     */
    val CONTENT_TOGGLE_PROGRESS: FloatPropertyCompat<ContentPropertyController> = object : FloatPropertyCompat<ContentPropertyController>("content_toggle_progress") {
        override fun getValue(controller: ContentPropertyController) = controller.toggleAlphaProgress
        
        @SuppressLint("OLintNullPointCheckForParameter")
        override fun setValue(controller: ContentPropertyController, value: Float) {
            controller.updateContentToggleProgress(value)
        }
    }
    val CONTENT_SCALE_PROGRESS: FloatPropertyCompat<ContentPropertyController> = object : FloatPropertyCompat<ContentPropertyController>("content_scale_progress") {
        override fun getValue(controller: ContentPropertyController) = controller.scaleProgress
        
        @SuppressLint("OLintNullPointCheckForParameter")
        override fun setValue(controller: ContentPropertyController, value: Float) {
            controller.updateScaleProgress(value)
        }
    }
    
    val CONTENT_TRANSLATE_PROGRESS: FloatPropertyCompat<ContentPropertyController> = object : FloatPropertyCompat<ContentPropertyController>("content_translate_progress") {
        override fun getValue(controller: ContentPropertyController) = controller.translateProgress
        
        @SuppressLint("OLintNullPointCheckForParameter")
        override fun setValue(controller: ContentPropertyController, value: Float) {
            controller.updateTranslateProgress(value)
        }
    }
    val CONTENT_ALPHA_PROGRESS: FloatPropertyCompat<ContentPropertyController> = object : FloatPropertyCompat<ContentPropertyController>("content_alpha_progress") {
        override fun getValue(controller: ContentPropertyController) = controller.alphaProgress
        
        @SuppressLint("OLintNullPointCheckForParameter")
        override fun setValue(controller: ContentPropertyController, value: Float) {
            controller.updateAlphaProgress(value)
        }
    }
    /**
     * Background counterparts of the content adapters. Their setValue targets the
     * BGPropertiesController update methods, which apply every frame without checking a running
     * flag.
     */
    val BG_SCALE_PROGRESS: FloatPropertyCompat<BGPropertiesController> = object : FloatPropertyCompat<BGPropertiesController>("bg_scale_progress") {
        override fun getValue(controller: BGPropertiesController) = controller.scaleProgress
        
        @SuppressLint("OLintNullPointCheckForParameter")
        override fun setValue(controller: BGPropertiesController, value: Float) {
            controller.updateScaleProgress(value)
        }
    }
    val BG_ALPHA_PROGRESS: FloatPropertyCompat<BGPropertiesController> = object : FloatPropertyCompat<BGPropertiesController>("content_scale_progress") {
        override fun getValue(controller: BGPropertiesController) = controller.alphaProgress
        
        @SuppressLint("OLintNullPointCheckForParameter")
        override fun setValue(controller: BGPropertiesController, value: Float) {
            controller.updateAlphaProgress(value)
        }
    }
    val BG_TRANSLATE_PROGRESS: FloatPropertyCompat<BGPropertiesController> = object : FloatPropertyCompat<BGPropertiesController>("content_scale_progress") {
        override fun getValue(controller: BGPropertiesController) = controller.translateProgress
        
        @SuppressLint("OLintNullPointCheckForParameter")
        override fun setValue(controller: BGPropertiesController, value: Float) {
            controller.updateTranslateProgress(value)
        }
    }
    
    /**
     * Animates the text and icon views of both sides. Views are registered in groups: hint panels
     * and normal and selected titles per side, plus an "other" group. Alpha, scale and translate
     * springs interpolate stored start and end pairs over a 0-to-1 progress, while the toggle
     * spring cross-fades titles by a position in [-1, 1]. Each spring has a running flag that
     * startSpring raises and its end listener lowers. The update methods drop frames while the
     * flag is down.
     */
    class ContentPropertyController {
        
        companion object {
            private const val TAG_CONTENT_PROPERTY_CONTROLLER = "ContentPropertyController"
        }
        
        /**
         * Endpoints for spring-driven alpha. updateAlphaProgress interpolates between them each
         * frame, and updateAlphaWithHand may overwrite the End values while the spring runs,
         * bending the fade mid-flight.
         */
        private var leftAlphaStart = 0f
        private var leftAlphaEnd = 0f
        private var rightAlphaStart = 0f
        private var rightAlphaEnd = 0f
        private var otherAlphaStart = 0f
        private var otherAlphaEnd = 0f
        /**
         * setAlphaAnimValue records these when isAnimWithHand is true. They are kept apart from
         * the spring endpoints above, so hand-mode setup never changes a running spring's path.
         */
        private var leftAlphaStartWithHand = 0f
        private var leftAlphaEndWithHand = 0f
        private var rightAlphaStartWithHand = 0f
        private var rightAlphaEndWithHand = 0f
        private var otherAlphaStartWithHand = 0f
        private var otherAlphaEndWithHand = 0f
        /**
         * disallowAnimWithHand sets all four together. The alpha and scale flags make
         * updateAlphaWithHand and updateScaleWithHand return at once.
         */
        private var mDisallowToggleWithHand = false
        private var mDisallowScaleWithHand = false
        private var mDisallowTranslateWithHand = false
        private var mDisallowAlphaWithHand = false
        /**
         * The alpha last written to each group. While a spring runs, updateAlphaWithHand compares
         * a new hand value against these to decide whether to retarget the spring.
         */
        private var mLeftAlphaUsedToSet = 0f
        private var mRightAlphaUsedToSet = 0f
        private var mOtherAlphaUsedToSet = 0f
        /**
         * The current progress of each spring, exposed through the getters for the
         * FloatPropertyCompat adapters. updateConfiguration resets it to 0.
         */
        private var mAlphaProgressWithoutHand = 0f
        private var isAlphaAnimWithoutHandRunning = false
        private var mLeftContentSelectedAlphaUsedToSet = 0f
        private var mLeftContentNormalAlphaUsedToSet = 0f
        private var mRightContentSelectedAlphaUsedToSet = 0f
        private var mRightContentNormalAlphaUsedToSet = 0f
        /**
         * The toggle position in [-1, 1]. At -1 the left selected titles show and the left normal
         * ones are hidden. At 0 both normal titles show. At 1 the right selected titles show and
         * the right normal ones are hidden.
         */
        private var mContentToggleProgressWithoutHand = 0.0f
        private var progressVanish = 0.0f
        private var progressAppear = 0.0f
        /**
         * Read only by setContentToggleAnimValue, where a change in isReverse alone counts as a
         * toggle change.
         */
        private var isReverse = false
        private var isContentToggleAnimWithoutHandRunning = false
        /**
         * View groups filled by the addLink methods and written on each frame. clearLinkViews
         * empties all of them except mOtherHintPanelViews.
         */
        private val mLeftNormalTitleViews = ArrayList<View>()
        private val mLeftSelectTitleViews = ArrayList<View>()
        private val mLeftHintPanelViews = ArrayList<View>()
        private val mRightHintPanelViews = ArrayList<View>()
        private val mRightNormalTitleViews = ArrayList<View>()
        private val mRightSelectTitleViews = ArrayList<View>()
        private val mOtherHintPanelViews = ArrayList<View>()
        /**
         * The scale and translation last written to the hint panels. updateScaleWithHand stores
         * the passed PointF objects themselves here, and updateScaleProgress then writes into
         * their x and y.
         */
        private var mLeftScaleUsedToSet = PointF(1.0f, 1.0f)
        private var mRightScaleUsedToSet = PointF(1.0f, 1.0f)
        private var mLeftTranslateUsedToSet = PointF(0.0f, 0.0f)
        private var mRightTranslateUsedToSet = PointF(0.0f, 0.0f)
        private var leftScaleStartWithHand = PointF(1.0f, 1.0f)
        private var leftScaleEndWithHand = PointF(1.0f, 1.0f)
        private var rightScaleStartWithHand = PointF(1.0f, 1.0f)
        private var rightScaleEndWithHand = PointF(1.0f, 1.0f)
        private var leftScaleStart = PointF(1.0f, 1.0f)
        private var leftScaleEnd = PointF(1.0f, 1.0f)
        private var rightScaleStart = PointF(1.0f, 1.0f)
        private var rightScaleEnd = PointF(1.0f, 1.0f)
        private var leftTranslateStartWithHand = PointF(0.0f, 0.0f)
        private var leftTranslateEndWithHand = PointF(0.0f, 0.0f)
        private var rightTranslateStartWithHand = PointF(0.0f, 0.0f)
        private var rightTranslateEndWithHand = PointF(0.0f, 0.0f)
        private var leftTranslateStart = PointF(0.0f, 0.0f)
        private var leftTranslateEnd = PointF(0.0f, 0.0f)
        private var rightTranslateStart = PointF(0.0f, 0.0f)
        private var rightTranslateEnd = PointF(0.0f, 0.0f)
        private var mScaleProgressWithoutHand = 0f
        private var isScaleAnimWithoutHandRunning = false
        private var mTranslateProgressWithoutHand = 0f
        private var isTranslateAnimWithoutHandRunning = false
        /**
         * The area the toggle last targeted. setContentToggleAnimValue updates it in place with
         * set(), and updateConfiguration replaces it with a new (0, 0).
         */
        private var selectArea = Point(0, 0)
        /**
         * Built in init. Each spring animates this controller through one of the CONTENT_*
         * adapters.
         */
        private val contentToggleSpring: SpringAnimation
        private val contentScaleSpring: SpringAnimation
        private val contentTransSpring: SpringAnimation
        private val contentAlphaSpring: SpringAnimation
        
        val toggleAlphaProgress: Float
            get() = mContentToggleProgressWithoutHand
        
        val scaleProgress: Float
            get() = mScaleProgressWithoutHand
        
        val translateProgress: Float
            get() = mTranslateProgressWithoutHand
        
        val alphaProgress: Float
            get() = mAlphaProgressWithoutHand
        
        /**
         * Registers hint panel views for one side; these receive alpha, scale and translation.
         * Duplicates are not filtered, so a view added twice is written twice on each frame.
         */
        fun addLinkViews(forLeft: Boolean, vararg views: View) {
            if (forLeft) {
                for (view in views) {
                    mLeftHintPanelViews.add(view)
                }
            } else {
                for (view in views) {
                    mRightHintPanelViews.add(view)
                }
            }
        }
        
        /**
         * Views in the other group receive only alpha, never scale or translation.
         */
        fun addLinkOtherViews(vararg views: View) {
            for (view in views) {
                mOtherHintPanelViews.add(view)
            }
        }
        
        /**
         * Title views receive only the toggle cross-fade alpha: selected titles when isSelectType
         * is true, normal titles otherwise.
         */
        fun addLinkContentView(forLeft: Boolean, isSelectType: Boolean, vararg views: View) {
            if (forLeft) {
                if (isSelectType) {
                    for (view in views) {
                        mLeftSelectTitleViews.add(view)
                    }
                } else {
                    for (view in views) {
                        mLeftNormalTitleViews.add(view)
                    }
                }
            } else {
                if (isSelectType) {
                    for (view in views) {
                        mRightSelectTitleViews.add(view)
                    }
                } else {
                    for (view in views) {
                        mRightNormalTitleViews.add(view)
                    }
                }
            }
        }
        
        /**
         * Jumps the chosen springs to their final positions. SpringAnimation.skipToEnd only acts
         * on a running spring and applies the end value on the next frame. After that, the end
         * listener lowers the running flag.
         */
        fun endSpringAnim(
            endAlphaSpring: Boolean,
            endScaleSpring: Boolean,
            endTranslateSpring: Boolean,
            endContentToggleSpring: Boolean
        ) {
            LogUtils.d(
                "RapidReaction",
                TAG_CONTENT_PROPERTY_CONTROLLER,
                "endSpringAnim(), endAlphaSpring=$endAlphaSpring" +
                        ", endScaleSpring=$endScaleSpring" +
                        ", endTranslateSpring=$endTranslateSpring" +
                        ", endContentToggleSpring=$endContentToggleSpring" +
                        ", mContentToggleProgressWithoutHand=$mContentToggleProgressWithoutHand"
            )
            if (endScaleSpring) {
                contentScaleSpring.skipToEnd()
            }
            if (endTranslateSpring) {
                contentTransSpring.skipToEnd()
            }
            if (endAlphaSpring) {
                contentAlphaSpring.skipToEnd()
            }
            if (endContentToggleSpring) {
                contentToggleSpring.skipToEnd()
            }
        }
        
        /**
         * Stops the chosen springs where they are. Cancelling a running spring runs its end
         * listener, which lowers the running flag. Later hand updates then apply directly until
         * startSpring raises the flag again.
         */
        fun cancelSpringAnim(
            cancelAlpha: Boolean,
            cancelScale: Boolean,
            cancelTranslate: Boolean,
            cancelToggle: Boolean
        ) {
            if (cancelScale) {
                contentScaleSpring.cancel()
            }
            if (cancelTranslate) {
                contentTransSpring.cancel()
            }
            if (cancelAlpha) {
                contentAlphaSpring.cancel()
            }
            if (cancelToggle) {
                contentToggleSpring.cancel()
            }
        }
        
        /**
         * Overwrites all four flags at once, so a caller must pass the full intended state, not
         * just the flag it wants to change.
         */
        fun disallowAnimWithHand(
            disallowAlphaWithHand: Boolean,
            disallowScaleWithHand: Boolean,
            disallowTranslateWithHand: Boolean,
            disallowToggleWithHand: Boolean
        ) {
            mDisallowAlphaWithHand = disallowAlphaWithHand
            mDisallowScaleWithHand = disallowScaleWithHand
            mDisallowTranslateWithHand = disallowTranslateWithHand
            mDisallowToggleWithHand = disallowToggleWithHand
        }
        
        /**
         * Applies a hand-driven alpha to the left, right and other groups. With no alpha spring
         * running, the values go straight to the views. While a spring runs, the views are left to
         * the spring and only its end values may move.
         */
        fun updateAlphaWithHand(left: Float, right: Float, other: Float) {
            var changed: Boolean
            if (mDisallowAlphaWithHand) {
                return
            }
            if (!isAlphaAnimWithoutHandRunning) {
                mLeftAlphaUsedToSet = left
                mRightAlphaUsedToSet = right
                mOtherAlphaUsedToSet = other
                for (mLeftHintPanelView in mLeftHintPanelViews) {
                    mLeftHintPanelView.alpha = mLeftAlphaUsedToSet
                }
                for (mRightHintPanelView in mRightHintPanelViews) {
                    mRightHintPanelView.alpha = mRightAlphaUsedToSet
                }
                for (mOtherHintPanelView in mOtherHintPanelViews) {
                    mOtherHintPanelView.alpha = mOtherAlphaUsedToSet
                }
            } else {
                // While the spring runs, move its end value to follow the hand
                val oldLeftAlpha = mLeftAlphaUsedToSet
                val oldRightAlpha = mRightAlphaUsedToSet
                val oldOtherAlpha = mOtherAlphaUsedToSet
                // Each end takes the hand value whenever that value differs from the last applied
                // one. For example, applied 0.5, end 0.8 and hand 0.7 give an end of 0.7, while a
                // hand value of 0.5 leaves the end at 0.8. The spring reads the new end on its
                // next frame.
                changed = if (left < oldLeftAlpha) {
                    left < leftAlphaEnd || oldLeftAlpha > leftAlphaEnd
                } else {
                    left > oldLeftAlpha && (left > leftAlphaEnd || oldLeftAlpha < leftAlphaEnd)
                }
                if (changed) {
                    leftAlphaEnd = left
                }
                changed = if (right < oldRightAlpha) {
                    right < rightAlphaEnd || oldRightAlpha > rightAlphaEnd
                } else {
                    right > oldRightAlpha && (right > rightAlphaEnd || oldRightAlpha < rightAlphaEnd)
                }
                if (changed) {
                    rightAlphaEnd = right
                }
                changed = if (other < oldOtherAlpha) {
                    other < otherAlphaEnd || oldOtherAlpha > otherAlphaEnd
                } else {
                    other > oldOtherAlpha && (other > otherAlphaEnd || oldOtherAlpha < otherAlphaEnd)
                }
                if (changed) {
                    otherAlphaEnd = other
                }
            }
        }
        
        /**
         * Stores alpha endpoints and reports whether a spring is worth starting. With
         * isAnimWithHand it only records the WithHand set and returns true. Otherwise it replaces
         * the spring endpoints and returns true only if some start differs from its end; for
         * example, (0.3→0.3, 1→1, 0.3→0.3) returns false. The running flag is left unchanged.
         */
        fun setAlphaAnimValue(
            leftAlphaStart: Float,
            leftAlphaEnd: Float,
            rightAlphaStart: Float,
            rightAlphaEnd: Float,
            otherAlphaStart: Float,
            otherAlphaEnd: Float,
            isAnimWithHand: Boolean
        ): Boolean {
            var notEquals: Boolean
            if (isAnimWithHand) {
                leftAlphaStartWithHand = leftAlphaStart
                leftAlphaEndWithHand = leftAlphaEnd
                rightAlphaStartWithHand = rightAlphaStart
                rightAlphaEndWithHand = rightAlphaEnd
                otherAlphaStartWithHand = otherAlphaStart
                otherAlphaEndWithHand = otherAlphaEnd
                notEquals = true
            } else {
                this.leftAlphaStart = leftAlphaStart
                this.leftAlphaEnd = leftAlphaEnd
                this.rightAlphaStart = rightAlphaStart
                this.rightAlphaEnd = rightAlphaEnd
                this.otherAlphaStart = otherAlphaStart
                this.otherAlphaEnd = otherAlphaEnd
                notEquals = (leftAlphaStart != leftAlphaEnd || rightAlphaStart != rightAlphaEnd || otherAlphaStart != otherAlphaEnd)
            }
            return notEquals
        }
        
        /**
         * Starts each requested spring. Alpha, scale and translate restart from 0 toward 1, so
         * their endpoints must already be set by the set...AnimValue methods. Each running flag is
         * raised before the spring starts so that the update methods accept its frames.
         */
        fun startSpring(
            isAlphaStart: Boolean,
            isScaleStart: Boolean,
            isTranslateStart: Boolean,
            isContentToggleStart: Boolean
        ) {
            LogUtils.d(
                "RapidReaction",
                TAG_CONTENT_PROPERTY_CONTROLLER,
                "startSpring(), isAlphaStart=$isAlphaStart" +
                        ", isScaleStart=$isScaleStart" +
                        ", isTranslateStart=$isTranslateStart" +
                        ", isContentToggleStart=$isContentToggleStart" +
                        ", leftAlphaStart=$leftAlphaStart" +
                        ", leftAlphaEnd=$leftAlphaEnd" +
                        ", leftScaleStart=$leftScaleStart" +
                        ", leftScaleEnd=$leftScaleEnd" +
                        ", leftTranslateStart=$leftTranslateStart" +
                        ", leftTranslateEnd=$leftTranslateEnd" +
                        ", rightAlphaStart=$rightAlphaStart" +
                        ", rightAlphaEnd=$rightAlphaEnd" +
                        ", rightScaleStart=$rightScaleStart" +
                        ", rightScaleEnd=$rightScaleEnd" +
                        ", rightTranslateStart=$rightTranslateStart" +
                        ", leftTranslateEnd=$leftTranslateEnd" +
                        "selectedType=$selectArea" +
                        ", mContentToggleProgressWithoutHand=$mContentToggleProgressWithoutHand"
            )
            if (isAlphaStart) {
                isAlphaAnimWithoutHandRunning = true
                contentAlphaSpring.setStartValue(0.0f).animateToFinalPosition(1.0f)
            }
            if (isScaleStart) {
                isScaleAnimWithoutHandRunning = true
                contentScaleSpring.setStartValue(0.0f).animateToFinalPosition(1.0f)
            }
            if (isTranslateStart) {
                isTranslateAnimWithoutHandRunning = true
                contentTransSpring.setStartValue(0.0f).animateToFinalPosition(1.0f)
            }
            if (isContentToggleStart) {
                isContentToggleAnimWithoutHandRunning = true
                // Only a bottom selection (y == 3) toggles the content towards its side
                val startPosition =
                    if (selectArea.y == 3) { selectArea.x } else { 0 }
                // No start value is set for the toggle, so it continues from toggleAlphaProgress
                // instead of jumping. For example, selectArea (-1, 3) drives it toward -1, while
                // (1, 2) drives it back toward 0.
                contentToggleSpring.animateToFinalPosition(startPosition.toFloat())
            }
        }
        
        /**
         * Has the same contract as setAlphaAnimValue, with PointF compared by value. The spring
         * path also lowers isScaleAnimWithoutHandRunning, so hand scale applies directly until
         * startSpring runs. The end objects are kept as passed, so updateScaleWithHand writes into
         * them.
         */
        fun setScaleAnimValue(
            leftScaleStart: PointF,
            leftScaleEnd: PointF,
            rightScaleStart: PointF,
            rightScaleEnd: PointF,
            isAnimWithHand: Boolean
        ): Boolean {
            val notEquals: Boolean
            if (isAnimWithHand) {
                leftScaleStartWithHand = leftScaleStart
                leftScaleEndWithHand = leftScaleEnd
                rightScaleStartWithHand = rightScaleStart
                rightScaleEndWithHand = rightScaleEnd
                return true
            }
            this.leftScaleStart = leftScaleStart
            this.leftScaleEnd = leftScaleEnd
            this.rightScaleStart = rightScaleStart
            this.rightScaleEnd = rightScaleEnd
            notEquals = (leftScaleStart != leftScaleEnd || rightScaleStart != rightScaleEnd)
            isScaleAnimWithoutHandRunning = false
            return notEquals
        }
        
        /**
         * Mirrors setScaleAnimValue for translation endpoints, including lowering
         * isTranslateAnimWithoutHandRunning on the spring path.
         */
        fun setTranslateAnimValue(
            leftTranslateStart: PointF,
            leftTranslateEnd: PointF,
            rightTranslateStart: PointF,
            rightTranslateEnd: PointF,
            isAnimWithHand: Boolean
        ): Boolean {
            val notEquals: Boolean
            if (isAnimWithHand) {
                leftTranslateStartWithHand = leftTranslateStart
                leftTranslateEndWithHand = leftTranslateEnd
                rightTranslateStartWithHand = rightTranslateStart
                rightTranslateEndWithHand = rightTranslateEnd
                return true
            }
            this.leftTranslateStart = leftTranslateStart
            this.leftTranslateEnd = leftTranslateEnd
            this.rightTranslateStart = rightTranslateStart
            this.rightTranslateEnd = rightTranslateEnd
            notEquals = (leftTranslateStart != leftTranslateEnd || rightTranslateStart != rightTranslateEnd)
            isTranslateAnimWithoutHandRunning = false
            return notEquals
        }
        
        /**
         * Records the toggle target and thresholds, and returns true when the area or isReverse
         * differs from the stored values. The area is copied into selectArea, so later changes to
         * the caller's Point do not reach it. For example, stored (0, 0) and then (1, 3) returns
         * true, and a second (1, 3) with the same isReverse returns false.
         */
        fun setContentToggleAnimValue(
            currentSelectedAreaAxis: Point,
            progressVanish: Float,
            progressAppear: Float,
            isReverse: Boolean,
            isAnimWithHand: Boolean
        ): Boolean {
            var notEquals: Boolean = selectArea != currentSelectedAreaAxis || this.isReverse != isReverse
            selectArea.set(currentSelectedAreaAxis)
            this.isReverse = isReverse
            this.progressVanish = progressVanish
            this.progressAppear = progressAppear
            isContentToggleAnimWithoutHandRunning = false
            return notEquals
        }
        
        /**
         * Per-frame setter for the alpha spring. It interpolates each group's start toward its end
         * by the progress and writes the result to that group's views; for example, start 0.3, end
         * 1.0 and progress 0.5 give 0.65. Frames arriving while the flag is down are ignored.
         */
        fun updateAlphaProgress(progressValue: Float) {
            if (!isAlphaAnimWithoutHandRunning) {
                return
            }
            mAlphaProgressWithoutHand = progressValue
            mLeftAlphaUsedToSet =
                Utilities.mapRange(progressValue, leftAlphaStart, leftAlphaEnd)
            mRightAlphaUsedToSet =
                Utilities.mapRange(progressValue, rightAlphaStart, rightAlphaEnd)
            mOtherAlphaUsedToSet =
                Utilities.mapRange(progressValue, otherAlphaStart, otherAlphaEnd)
            for (mLeftHintPanelView in mLeftHintPanelViews) {
                mLeftHintPanelView.alpha = mLeftAlphaUsedToSet
            }
            for (mRightHintPanelView in mRightHintPanelViews) {
                mRightHintPanelView.alpha = mRightAlphaUsedToSet
            }
            for (mOtherHintPanelView in mOtherHintPanelViews) {
                mOtherHintPanelView.alpha = mOtherAlphaUsedToSet
            }
        }
        
        /**
         * Scale counterpart of updateAlphaWithHand, applied per axis to the hint panels only.
         * Neither the title views nor the other group are scaled.
         */
        fun updateScaleWithHand(leftPanelTmpScale: PointF, rightPanelTmpScale: PointF) {
            if (mDisallowScaleWithHand) {
                return
            }
            if (!isScaleAnimWithoutHandRunning) {
                mLeftScaleUsedToSet = leftPanelTmpScale
                mRightScaleUsedToSet = rightPanelTmpScale
                for (mLeftHintPanelView in mLeftHintPanelViews) {
                    mLeftHintPanelView.scaleX = mLeftScaleUsedToSet.x
                    mLeftHintPanelView.scaleY = mLeftScaleUsedToSet.y
                }
                for (mRightHintPanelView in mRightHintPanelViews) {
                    mRightHintPanelView.scaleX = mRightScaleUsedToSet.x
                    mRightHintPanelView.scaleY = mRightScaleUsedToSet.y
                }
            } else {
                // While the spring runs, move its end value to follow the hand
                val oldLeftScale = mLeftScaleUsedToSet
                val oldRightScale = mRightScaleUsedToSet
                var changed: Boolean
                // As with alpha, each axis end takes the hand value whenever it differs from the
                // applied one. For example, applied x 0.95, end x 1.0 and hand x 0.97 set the end
                // x to 0.97.
                changed = if (leftPanelTmpScale.x < oldLeftScale.x) {
                    leftPanelTmpScale.x < leftScaleEnd.x || oldLeftScale.x > leftScaleEnd.x
                } else {
                    leftPanelTmpScale.x > oldLeftScale.x && (leftPanelTmpScale.x > leftScaleEnd.x || oldLeftScale.x < leftScaleEnd.x)
                }
                if (changed) {
                    leftScaleEnd.x = leftPanelTmpScale.x
                }
                changed = if (leftPanelTmpScale.y < oldLeftScale.y) {
                    leftPanelTmpScale.y < leftScaleEnd.y || oldLeftScale.y > leftScaleEnd.y
                } else {
                    leftPanelTmpScale.y > oldLeftScale.y && (leftPanelTmpScale.y > leftScaleEnd.y || oldLeftScale.y < leftScaleEnd.y)
                }
                if (changed) {
                    leftScaleEnd.y = leftPanelTmpScale.y
                }
                changed = if (rightPanelTmpScale.x < oldRightScale.x) {
                    rightPanelTmpScale.x < rightScaleEnd.x || oldRightScale.x > rightScaleEnd.x
                } else {
                    rightPanelTmpScale.x > oldRightScale.x && (rightPanelTmpScale.x > rightScaleEnd.x || oldRightScale.x < rightScaleEnd.x)
                }
                if (changed) {
                    rightScaleEnd.x = rightPanelTmpScale.x
                }
                changed = if (rightPanelTmpScale.y < oldRightScale.y) {
                    rightPanelTmpScale.y < rightScaleEnd.y || oldRightScale.y > rightScaleEnd.y
                } else {
                    rightPanelTmpScale.y > oldRightScale.y && (rightPanelTmpScale.y > rightScaleEnd.y || oldRightScale.y < rightScaleEnd.y)
                }
                if (changed) {
                    rightScaleEnd.y = rightPanelTmpScale.y
                }
            }
        }
        
        /**
         * The scale spring is underdamped, so progress can pass 1 (up to
         * SCALE_AND_TRANSLATE_MAXVAL) and the scale overshoots its end. For example, start 0.9 and
         * end 1.0 at progress 1.1 give 1.01.
         */
        fun updateScaleProgress(progressValue: Float) {
            if (!isScaleAnimWithoutHandRunning) {
                return
            }
            mScaleProgressWithoutHand = progressValue
            mLeftScaleUsedToSet.x =
                Utilities.mapRange(progressValue, leftScaleStart.x, leftScaleEnd.x)
            mLeftScaleUsedToSet.y =
                Utilities.mapRange(progressValue, leftScaleStart.y, leftScaleEnd.y)
            mRightScaleUsedToSet.x =
                Utilities.mapRange(progressValue, rightScaleStart.x, rightScaleEnd.x)
            mRightScaleUsedToSet.y =
                Utilities.mapRange(progressValue, rightScaleStart.y, rightScaleEnd.y)
            for (mLeftHintPanelView in mLeftHintPanelViews) {
                mLeftHintPanelView.scaleX = mLeftScaleUsedToSet.x
                mLeftHintPanelView.scaleY = mLeftScaleUsedToSet.y
            }
            for (mRightHintPanelView in mRightHintPanelViews) {
                mRightHintPanelView.scaleX = mRightScaleUsedToSet.x
                mRightHintPanelView.scaleY = mRightScaleUsedToSet.y
            }
        }
        
        /**
         * Uses the same mapping for translation, and overshoot carries past the end. For example,
         * start 0 and end 40 at progress 1.05 give 42.
         */
        fun updateTranslateProgress(progressValue: Float) {
            if (!isTranslateAnimWithoutHandRunning) {
                return
            }
            mTranslateProgressWithoutHand = progressValue
            mLeftTranslateUsedToSet.x =
                Utilities.mapRange(progressValue, leftTranslateStart.x, leftTranslateEnd.x)
            mLeftTranslateUsedToSet.y =
                Utilities.mapRange(progressValue, leftTranslateStart.y, leftTranslateEnd.y)
            mRightTranslateUsedToSet.x =
                Utilities.mapRange(progressValue, rightTranslateStart.x, rightTranslateEnd.x)
            mRightTranslateUsedToSet.y =
                Utilities.mapRange(progressValue, rightTranslateStart.y, rightTranslateEnd.y)
            for (mLeftHintPanelView in mLeftHintPanelViews) {
                mLeftHintPanelView.translationX = mLeftTranslateUsedToSet.x
                mLeftHintPanelView.translationY = mLeftTranslateUsedToSet.y
            }
            for (mRightHintPanelView in mRightHintPanelViews) {
                mRightHintPanelView.translationX = mRightTranslateUsedToSet.x
                mRightHintPanelView.translationY = mRightTranslateUsedToSet.y
            }
        }
        
        /**
         * Cross-fades the titles from the toggle position p. Each band clamps p and turns it into
         * a 0-to-1 fraction. With vanish 1.0 and appear 0.01, p = 0 gives both normal titles alpha
         * 1 and both selected titles alpha 0. At p = -0.5, the left normal title gets 0.5, the
         * left selected title about 0.495 (1 - 0.5/0.99), and the right titles stay normal 1,
         * selected 0.
         */
        fun updateContentToggleProgress(progressValue: Float) {
            if (!isContentToggleAnimWithoutHandRunning) {
                return
            }
            mContentToggleProgressWithoutHand = progressValue
            val leftContentSelectedAlphaValue =
                Utilities.boundToRange(progressValue, -1.0f, -progressAppear)
            val leftContentNormalAlphaValue =
                Utilities.boundToRange(progressValue, -progressVanish, 0.0f)
            val rightContentNormalAlphaValue =
                Utilities.boundToRange(progressValue, 0.0f, progressVanish)
            val rightContentSelectedAlphaValue =
                Utilities.boundToRange(progressValue, progressAppear, 1.0f)
            mLeftContentSelectedAlphaUsedToSet =
                (1f - Utilities.getProgress(leftContentSelectedAlphaValue, -1.0f, -progressAppear))
            mLeftContentNormalAlphaUsedToSet = Utilities.getProgress(
                leftContentNormalAlphaValue,
                -progressVanish,
                0.0f
            )
            mRightContentNormalAlphaUsedToSet = 1f - Utilities.getProgress(
                rightContentNormalAlphaValue,
                0.0f,
                progressVanish
            )
            mRightContentSelectedAlphaUsedToSet =
                Utilities.getProgress(rightContentSelectedAlphaValue, progressAppear, 1.0f)
            for (mLeftNormalTitleView in mLeftNormalTitleViews) {
                mLeftNormalTitleView.alpha = mLeftContentNormalAlphaUsedToSet
            }
            for (mLeftSelectTitleView in mLeftSelectTitleViews) {
                mLeftSelectTitleView.alpha = mLeftContentSelectedAlphaUsedToSet
            }
            for (mRightNormalTitleView in mRightNormalTitleViews) {
                mRightNormalTitleView.alpha = mRightContentNormalAlphaUsedToSet
            }
            for (mRightSelectTitleView in mRightSelectTitleViews) {
                mRightSelectTitleView.alpha = mRightContentSelectedAlphaUsedToSet
            }
        }
        
        /**
         * Empties six of the seven groups; views added with addLinkOtherViews stay registered.
         */
        fun clearLinkViews() {
            mLeftHintPanelViews.clear()
            mLeftNormalTitleViews.clear()
            mLeftSelectTitleViews.clear()
            mRightHintPanelViews.clear()
            mRightNormalTitleViews.clear()
            mRightSelectTitleViews.clear()
        }
        
        /**
         * Resets the controller. It cancels every spring, whose end listeners lower the running
         * flags, sets zero start values and velocities, and zeroes each progress. Because
         * selectArea becomes (0, 0), a following toggle request for (0, 0) with unchanged
         * isReverse reports no change.
         */
        fun updateConfiguration() {
            cancelSpringAnim(true, true, true, true)
            contentToggleSpring.setStartValue(0.0f).setStartVelocity(0.0f)
            contentAlphaSpring.setStartValue(0.0f).setStartVelocity(0.0f)
            contentTransSpring.setStartValue(0.0f).setStartVelocity(0.0f)
            contentScaleSpring.setStartValue(0.0f).setStartVelocity(0.0f)
            selectArea = Point(0, 0)
            mContentToggleProgressWithoutHand = 0.0f
            mAlphaProgressWithoutHand = 0.0f
            mTranslateProgressWithoutHand = 0.0f
            mScaleProgressWithoutHand = 0.0f
        }
        
        /**
         * The springs are built after the field initialisers have run. They capture
         * scaleAndTranslateDampingRatio and scaleAndTranslateStiffness as those stand at
         * construction time. The toggle spring rests at 0 within [-1, 1].
         */
        init {
            contentToggleSpring = SpringAnimation(
                this,
                CONTENT_TOGGLE_PROGRESS
            ).setSpring(
                SpringForce(0.0f).setDampingRatio(1.0f).setStiffness(TOGGLE_STIFFNESS)
            ).setMinValue(-1.0f).setMaxValue(
                TOGGLE_MAXVAL
            ).setMinimumVisibleChange(TOGGLE_MINVISIBLE_CHANGE)
                .addEndListener { _, _, _, _ ->
                isContentToggleAnimWithoutHandRunning = false
                    LogUtils.d(
                        "RapidReaction",
                        TAG_CONTENT_PROPERTY_CONTROLLER,
                        "contentToggleSpring.end()"
                    )
                }
            // Scale and translate share the device-dependent tuning. Their end listeners lower the
            // running flag both on a normal end and on cancel.
            contentScaleSpring = SpringAnimation(
                this,
                CONTENT_SCALE_PROGRESS
            ).setSpring(
                SpringForce(1.0f).setDampingRatio(scaleAndTranslateDampingRatio)
                    .setStiffness(
                        scaleAndTranslateStiffness
                    )
            ).setMaxValue(SCALE_AND_TRANSLATE_MAXVAL).setMinimumVisibleChange(
                SCALE_AND_TRANSLATE_MINVISIBLE_CHANGE
            ).addEndListener { _, _, _, _ -> isScaleAnimWithoutHandRunning = false }
            contentTransSpring = SpringAnimation(
                this,
                CONTENT_TRANSLATE_PROGRESS
            ).setSpring(
                SpringForce(1.0f).setDampingRatio(scaleAndTranslateDampingRatio)
                    .setStiffness(
                        scaleAndTranslateStiffness
                    )
            ).setMaxValue(SCALE_AND_TRANSLATE_MAXVAL).setMinimumVisibleChange(
                SCALE_AND_TRANSLATE_MINVISIBLE_CHANGE
            ).addEndListener { _, _, _, _ -> isTranslateAnimWithoutHandRunning = false }
            contentAlphaSpring = SpringAnimation(
                this,
                CONTENT_ALPHA_PROGRESS
            ).setSpring(
                SpringForce(1.0f).setDampingRatio(1.0f).setStiffness(ALPHA_STIFFNESS)
            ).setMaxValue(
                ALPHA_MAXVAL
            ).setMinimumVisibleChange(ALPHA_MINVISIBLE_CHANGE).addEndListener { _, _, _, _ -> isAlphaAnimWithoutHandRunning = false }
        }
        
    }
    
    /**
     * Animates the left and right halves of one DoubleRectangleBackgroundView through its alpha,
     * per-axis scale and centre translation setters. It follows the content controller's pattern
     * but has no toggle. Its per-frame update methods write on every call without checking the
     * running flags, and its setScaleAnimValue and setTranslateAnimValue leave the flags
     * unchanged.
     */
    class BGPropertiesController(backgroundView: DoubleRectangleBackgroundView) {
        
        companion object {
            private const val TAG_RAPID_BG_CONTROLLER = "BGPropertiesController"
        }
        
        private val mBackgroundView: DoubleRectangleBackgroundView
        private var leftAlphaStart = 0f
        private var leftAlphaEnd = 0f
        private var rightAlphaStart = 0f
        private var rightAlphaEnd = 0f
        private var leftAlphaStartWithHand = 0f
        private var leftAlphaEndWithHand = 0f
        private var rightAlphaStartWithHand = 0f
        private var rightAlphaEndWithHand = 0f
        private var isAlphaAnimWithoutHandRunning = false
        private var mDisallowScaleWithHand = false
        private var mDisallowTranslateWithHand = false
        private var mDisallowAlphaWithHand = false
        private var mLeftAlphaUsedToSet = 0f
        private var mRightAlphaUsedToSet = 0f
        private var mAlphaProgressWithoutHand = 0f
        /**
         * Assigned in init. The applied scales start at (0, 0) here, unlike the (1, 1) used by the
         * content controller, but both updateScaleWithHand and updateScaleProgress overwrite them
         * before reading.
         */
        private var mLeftScaleUsedToSet: PointF
        private var mRightScaleUsedToSet: PointF
        private var mLeftBgCenterTranUsedToSet: PointF
        private var mRightBgCenterTranUsedToSet: PointF
        private var leftBgCenterTranslateStartWithHand: PointF
        private var leftBgCenterTranslateEndWithHand: PointF
        private var rightBgCenterTranslateStartWithHand: PointF
        private var rightBgCenterTranslateEndWithHand: PointF
        private var leftScaleStartWithHand = PointF(1.0f, 1.0f)
        private var leftScaleEndWithHand = PointF(1.0f, 1.0f)
        private var rightScaleStartWithHand = PointF(1.0f, 1.0f)
        private var rightScaleEndWithHand = PointF(1.0f, 1.0f)
        private var leftBgCenterTranslateStart: PointF
        private var leftBgCenterTranslateEnd: PointF
        private var rightBgCenterTranslateStart: PointF
        private var rightBgCenterTranslateEnd: PointF
        private var leftScaleStart = PointF(1.0f, 1.0f)
        private var leftScaleEnd = PointF(1.0f, 1.0f)
        private var rightScaleStart = PointF(1.0f, 1.0f)
        private var rightScaleEnd = PointF(1.0f, 1.0f)
        private var isScaleAnimWithoutHandRunning = false
        private var mScaleProgressWithoutHand = 0f
        private var isTranslateAnimWithoutHandRunning = false
        private var mTranslateProgressWithoutHand = 0f
        private val bgScaleSpring: SpringAnimation
        private val bgTranslateSpring: SpringAnimation
        private val bgAlphaSpring: SpringAnimation
        
        val alphaProgress: Float
            get() = mAlphaProgressWithoutHand
        
        val scaleProgress: Float
            get() = mScaleProgressWithoutHand
        
        val translateProgress: Float
            get() = mTranslateProgressWithoutHand
        
        /**
         * Jumps the chosen background springs to their ends. This acts only on springs that are
         * running.
         */
        fun endSpringAnim(
            endAlphaSpring: Boolean,
            endScaleSpring: Boolean,
            endTranslateSpring: Boolean
        ) {
            LogUtils.d(
                "RapidReaction",
                TAG_RAPID_BG_CONTROLLER,
                "endSpringAnim(), endAlphaSpring=$endAlphaSpring" +
                        ", endScaleSpring=$endScaleSpring" +
                        ", endTranslateSpring=$endTranslateSpring"
            )
            if (endScaleSpring) {
                bgScaleSpring.skipToEnd()
            }
            if (endTranslateSpring) {
                bgTranslateSpring.skipToEnd()
            }
            if (endAlphaSpring) {
                bgAlphaSpring.skipToEnd()
            }
        }
        
        fun cancelSpringAnim(cancelAlpha: Boolean, cancelScale: Boolean, cancelTranslate: Boolean) {
            if (cancelScale) {
                bgScaleSpring.cancel()
            }
            if (cancelTranslate) {
                bgTranslateSpring.cancel()
            }
            if (cancelAlpha) {
                bgAlphaSpring.cancel()
            }
        }
        
        fun disallowAnimWithHand(
            disallowAlphaWithHand: Boolean,
            disallowScaleWithHand: Boolean,
            disallowTranslateWithHand: Boolean
        ) {
            mDisallowAlphaWithHand = disallowAlphaWithHand
            mDisallowScaleWithHand = disallowScaleWithHand
            mDisallowTranslateWithHand = disallowTranslateWithHand
        }
        
        /**
         * Unlike the content version, the previous alpha on the spring path is read back from the
         * background view, not from mLeftAlphaUsedToSet. It therefore reflects whatever last set
         * the view's alpha.
         */
        fun updateAlphaWithHand(left: Float, right: Float) {
            var changed: Boolean
            if (mDisallowAlphaWithHand) {
                return
            }
            if (!isAlphaAnimWithoutHandRunning) {
                mLeftAlphaUsedToSet = left
                mRightAlphaUsedToSet = right
                mBackgroundView.leftBackgroundAlpha = mLeftAlphaUsedToSet
                mBackgroundView.rightBackgroundAlpha = mRightAlphaUsedToSet
            } else {
                // While the spring runs, move its end value to follow the hand
                val oldLeftAlpha = mBackgroundView.leftBackgroundAlpha
                val oldRightAlpha = mBackgroundView.rightBackgroundAlpha
                // The left end takes the hand alpha whenever it differs from the view's current
                // left alpha. For example, view 0.4, end 0.0 and hand 0.3 give an end of 0.3.
                changed = if (left < oldLeftAlpha) {
                    left < leftAlphaEnd || oldLeftAlpha > leftAlphaEnd
                } else {
                    left > oldLeftAlpha && (left > leftAlphaEnd || oldLeftAlpha < leftAlphaEnd)
                }
                if (changed) {
                    leftAlphaEnd = left
                }
                changed = if (right < oldRightAlpha) {
                    right < rightAlphaEnd || oldRightAlpha > rightAlphaEnd
                } else {
                    right > oldRightAlpha && (right > rightAlphaEnd || oldRightAlpha > rightAlphaEnd)
                }
                if (changed) {
                    rightAlphaEnd = right
                }
            }
        }
        
        /**
         * Has the same contract as the content version, for two sides. createExitAnimation calls
         * it with both ends at 0, so a background that is already fully faded returns false and
         * starts no spring.
         */
        fun setAlphaAnimValue(
            leftAlphaStart: Float,
            leftAlphaEnd: Float,
            rightAlphaStart: Float,
            rightAlphaEnd: Float,
            isAnimWithHand: Boolean
        ): Boolean {
            if (isAnimWithHand) {
                leftAlphaStartWithHand = leftAlphaStart
                leftAlphaEndWithHand = leftAlphaEnd
                rightAlphaStartWithHand = rightAlphaStart
                rightAlphaEndWithHand = rightAlphaEnd
                return true
            } else {
                this.leftAlphaStart = leftAlphaStart
                this.leftAlphaEnd = leftAlphaEnd
                this.rightAlphaStart = rightAlphaStart
                this.rightAlphaEnd = rightAlphaEnd
                return (leftAlphaStart != leftAlphaEnd || rightAlphaStart != rightAlphaEnd)
            }
        }
        
        /**
         * Restarts each requested background spring from 0 toward 1. The endpoints must already be
         * stored by the set...AnimValue methods.
         */
        fun startSpring(
            isAlphaStart: Boolean,
            isScaleStart: Boolean,
            isTranslateStart: Boolean
        ) {
            LogUtils.d(
                "RapidReaction",
                TAG_RAPID_BG_CONTROLLER,
                "startSpring(), isAlphaStart=$isAlphaStart" +
                        ", isScaleStart=$isScaleStart" +
                        ", isTranslateStart=$isTranslateStart" +
                        ", leftAlphaStart=$leftAlphaStart" +
                        ", leftAlphaEnd=$leftAlphaEnd" +
                        ", leftScaleStart=$leftScaleStart" +
                        ", leftScaleEnd=$leftScaleEnd" +
                        ", leftBgCenterTranslateStart=$leftBgCenterTranslateStart" +
                        ", leftBgCenterTranslateEnd=$leftBgCenterTranslateEnd" +
                        ", rightAlphaStart=$rightAlphaStart" +
                        ", rightAlphaEnd=$rightAlphaEnd" +
                        ", rightScaleStart=$rightScaleStart" +
                        ", rightScaleEnd=$rightScaleEnd" +
                        ", rightBgCenterTranslateStart=$rightBgCenterTranslateStart" +
                        ", rightBgCenterTranslateEnd=$rightBgCenterTranslateEnd"
            )
            if (isAlphaStart) {
                isAlphaAnimWithoutHandRunning = true
                bgAlphaSpring.setStartValue(0.0f).animateToFinalPosition(1.0f)
            }
            if (isScaleStart) {
                isScaleAnimWithoutHandRunning = true
                bgScaleSpring.setStartValue(0.0f).animateToFinalPosition(1.0f)
            }
            if (isTranslateStart) {
                isTranslateAnimWithoutHandRunning = true
                bgTranslateSpring.setStartValue(0.0f).animateToFinalPosition(1.0f)
            }
        }
        
        /**
         * The spring path does not lower isScaleAnimWithoutHandRunning. The flag stays as it was
         * until startSpring raises it or the spring's end listener clears it.
         */
        fun setScaleAnimValue(
            leftScaleStart: PointF,
            leftScaleEnd: PointF,
            rightScaleStart: PointF,
            rightScaleEnd: PointF,
            isAnimWithHand: Boolean
        ): Boolean {
            val notEquals: Boolean
            if (isAnimWithHand) {
                leftScaleStartWithHand = leftScaleStart
                leftScaleEndWithHand = leftScaleEnd
                rightScaleStartWithHand = rightScaleStart
                rightScaleEndWithHand = rightScaleEnd
                return true
            } else {
                this.leftScaleStart = leftScaleStart
                this.leftScaleEnd = leftScaleEnd
                this.rightScaleStart = rightScaleStart
                this.rightScaleEnd = rightScaleEnd
                notEquals = (leftScaleStart != leftScaleEnd || rightScaleStart != rightScaleEnd)
            }
            return notEquals
        }
        
        fun setTranslateAnimValue(
            leftBgCenterTranslateStart: PointF,
            leftBgCenterTranslateEnd: PointF,
            rightBgCenterTranslateStart: PointF,
            rightBgCenterTranslateEnd: PointF,
            isAnimWithHand: Boolean
        ): Boolean {
            val notEquals: Boolean
            if (isAnimWithHand) {
                leftBgCenterTranslateStartWithHand = leftBgCenterTranslateStart
                leftBgCenterTranslateEndWithHand = leftBgCenterTranslateEnd
                rightBgCenterTranslateStartWithHand = rightBgCenterTranslateStart
                rightBgCenterTranslateEndWithHand = rightBgCenterTranslateEnd
                return true
            }
            this.leftBgCenterTranslateStart = leftBgCenterTranslateStart
            this.leftBgCenterTranslateEnd = leftBgCenterTranslateEnd
            this.rightBgCenterTranslateStart = rightBgCenterTranslateStart
            this.rightBgCenterTranslateEnd = rightBgCenterTranslateEnd
            notEquals =
                (leftBgCenterTranslateStart != leftBgCenterTranslateEnd || rightBgCenterTranslateStart != rightBgCenterTranslateEnd)
            return notEquals
        }
        
        /**
         * The direct path writes through the view's per-side scale setters. The retarget path
         * reads the current scale back from the view's fields.
         */
        fun updateScaleWithHand(leftTmpScale: PointF, rightTmpScale: PointF) {
            if (mDisallowScaleWithHand) {
                return
            }
            if (!isScaleAnimWithoutHandRunning) {
                mLeftScaleUsedToSet = leftTmpScale
                mRightScaleUsedToSet = rightTmpScale
                mBackgroundView.setLeftBgScaleX(leftTmpScale.x)
                mBackgroundView.setLeftBgScaleY(mLeftScaleUsedToSet.y)
                mBackgroundView.setRightBgScaleX(mRightScaleUsedToSet.x)
                mBackgroundView.setRightBgScaleY(mRightScaleUsedToSet.y)
            } else {
                // While the spring runs, move its end value to follow the hand
                val oldLeftScale = PointF(mBackgroundView.mLeftBgScaleX, mBackgroundView.mLeftBgScaleY)
                val oldRightScale = PointF(mBackgroundView.mRightBgScaleX, mBackgroundView.mRightBgScaleY)
                var changed: Boolean
                // Each axis end follows the hand value when it differs from the view's current
                // scale. For example, view x 0.92, end x 1.0 and hand x 0.95 set the end x to
                // 0.95.
                changed = if (leftTmpScale.x < oldLeftScale.x) {
                    leftTmpScale.x < leftScaleEnd.x || oldLeftScale.x > leftScaleEnd.x
                } else {
                    leftTmpScale.x > oldLeftScale.x && (leftTmpScale.x > leftScaleEnd.x || oldLeftScale.x < leftScaleEnd.x)
                }
                if (changed) {
                    leftScaleEnd.x = leftTmpScale.x
                }
                changed = if (leftTmpScale.y < oldLeftScale.y) {
                    leftTmpScale.y < leftScaleEnd.y || oldLeftScale.y > leftScaleEnd.y
                } else {
                    leftTmpScale.y > oldLeftScale.y && (leftTmpScale.y > leftScaleEnd.y || oldLeftScale.y < leftScaleEnd.y)
                }
                if (changed) {
                    leftScaleEnd.y = leftTmpScale.y
                }
                changed = if (rightTmpScale.x < oldRightScale.x) {
                    rightTmpScale.x < rightScaleEnd.x || oldRightScale.x > rightScaleEnd.x
                } else {
                    rightTmpScale.x > oldRightScale.x && (rightTmpScale.x > rightScaleEnd.x || oldRightScale.x < rightScaleEnd.x)
                }
                if (changed) {
                    rightScaleEnd.x = rightTmpScale.x
                }
                changed = if (rightTmpScale.y < oldRightScale.y) {
                    rightTmpScale.y < rightScaleEnd.y || oldRightScale.y > rightScaleEnd.y
                } else {
                    rightTmpScale.y > oldRightScale.y && (rightTmpScale.y > rightScaleEnd.y || oldRightScale.y < rightScaleEnd.y)
                }
                if (changed) {
                    rightScaleEnd.y = rightTmpScale.y
                }
            }
        }
        
        /**
         * There is no running-flag check, so every frame the spring delivers reaches the view. For
         * example, start 0.6 and end 0 at progress 0.25 give 0.45.
         */
        fun updateAlphaProgress(progressValue: Float) {
            mAlphaProgressWithoutHand = progressValue
            mLeftAlphaUsedToSet = Utilities.mapRange(progressValue, leftAlphaStart, leftAlphaEnd)
            mRightAlphaUsedToSet =
                Utilities.mapRange(progressValue, rightAlphaStart, rightAlphaEnd)
            mBackgroundView.leftBackgroundAlpha = mLeftAlphaUsedToSet
            mBackgroundView.rightBackgroundAlpha = mRightAlphaUsedToSet
        }
        
        fun updateScaleProgress(progressValue: Float) {
            mScaleProgressWithoutHand = progressValue
            mLeftScaleUsedToSet.x =
                Utilities.mapRange(progressValue, leftScaleStart.x, leftScaleEnd.x)
            mLeftScaleUsedToSet.y =
                Utilities.mapRange(progressValue, leftScaleStart.y, leftScaleEnd.y)
            mRightScaleUsedToSet.x =
                Utilities.mapRange(progressValue, rightScaleStart.x, rightScaleEnd.x)
            mRightScaleUsedToSet.y =
                Utilities.mapRange(progressValue, rightScaleStart.y, rightScaleEnd.y)
            mBackgroundView.setLeftBgScaleX(mLeftScaleUsedToSet.x)
            mBackgroundView.setLeftBgScaleY(mLeftScaleUsedToSet.y)
            mBackgroundView.setRightBgScaleX(mRightScaleUsedToSet.x)
            mBackgroundView.setRightBgScaleY(mRightScaleUsedToSet.y)
        }
        
        /**
         * Interpolates each half's centre offset and applies it with the view's translate setters.
         * For example, start (0, 0) and end (20, -10) at progress 0.5 give (10, -5).
         */
        fun updateTranslateProgress(progressValue: Float) {
            mTranslateProgressWithoutHand = progressValue
            mLeftBgCenterTranUsedToSet.x = Utilities.mapRange(progressValue, leftBgCenterTranslateStart.x, leftBgCenterTranslateEnd.x
                )
            mLeftBgCenterTranUsedToSet.y = Utilities.mapRange(progressValue, leftBgCenterTranslateStart.y, leftBgCenterTranslateEnd.y
                )
            mRightBgCenterTranUsedToSet.x = Utilities.mapRange(progressValue, rightBgCenterTranslateStart.x, rightBgCenterTranslateEnd.x
                )
            mRightBgCenterTranUsedToSet.y = Utilities.mapRange(progressValue, rightBgCenterTranslateStart.y, rightBgCenterTranslateEnd.y
                )
            mBackgroundView.setLeftBgTranslateX(mLeftBgCenterTranUsedToSet.x)
            mBackgroundView.setLeftBgTranslateY(mLeftBgCenterTranUsedToSet.y)
            mBackgroundView.setRightBgTranslateX(mRightBgCenterTranUsedToSet.x)
            mBackgroundView.setRightBgTranslateY(mRightBgCenterTranUsedToSet.y)
        }
        
        /**
         * Cancels and resets all three springs and zeroes each progress. The stored endpoints are
         * kept until the next set...AnimValue call replaces them.
         */
        fun updateConfiguration() {
            cancelSpringAnim(true, true, true)
            bgAlphaSpring.setStartValue(0.0f).setStartVelocity(0.0f)
            bgTranslateSpring.setStartValue(0.0f).setStartVelocity(0.0f)
            bgScaleSpring.setStartValue(0.0f).setStartVelocity(0.0f)
            mAlphaProgressWithoutHand = 0.0f
            mScaleProgressWithoutHand = 0.0f
            mTranslateProgressWithoutHand = 0.0f
        }
        
        /**
         * Gives every PointF field its own object before the springs are built, so the first frame
         * has targets to write into.
         */
        init {
            mBackgroundView = backgroundView
            mLeftScaleUsedToSet = PointF(0.0f, 0.0f)
            mRightScaleUsedToSet = PointF(0.0f, 0.0f)
            mLeftBgCenterTranUsedToSet = PointF(0.0f, 0.0f)
            mRightBgCenterTranUsedToSet = PointF(0.0f, 0.0f)
            leftBgCenterTranslateStartWithHand = PointF(0.0f, 0.0f)
            leftBgCenterTranslateEndWithHand = PointF(0.0f, 0.0f)
            rightBgCenterTranslateStartWithHand = PointF(0.0f, 0.0f)
            rightBgCenterTranslateEndWithHand = PointF(0.0f, 0.0f)
            leftBgCenterTranslateStart = PointF(0.0f, 0.0f)
            leftBgCenterTranslateEnd = PointF(0.0f, 0.0f)
            rightBgCenterTranslateStart = PointF(0.0f, 0.0f)
            rightBgCenterTranslateEnd = PointF(0.0f, 0.0f)
            bgScaleSpring = SpringAnimation(
                this,
                BG_SCALE_PROGRESS
            ).setSpring(
                SpringForce(1.0f).setDampingRatio(scaleAndTranslateDampingRatio)
                    .setStiffness(
                        scaleAndTranslateStiffness
                    )
            ).setMaxValue(SCALE_AND_TRANSLATE_MAXVAL).setMinimumVisibleChange(
                SCALE_AND_TRANSLATE_MINVISIBLE_CHANGE
            ).addEndListener { _, _, _, _ -> isScaleAnimWithoutHandRunning = false }
            bgTranslateSpring = SpringAnimation(
                this,
                BG_TRANSLATE_PROGRESS
            ).setSpring(
                SpringForce(1.0f).setDampingRatio(scaleAndTranslateDampingRatio)
                    .setStiffness(
                        scaleAndTranslateStiffness
                    )
            ).setMaxValue(SCALE_AND_TRANSLATE_MAXVAL).setMinimumVisibleChange(
                SCALE_AND_TRANSLATE_MINVISIBLE_CHANGE
            ).addEndListener { _, _, _, _ ->
                isTranslateAnimWithoutHandRunning = false
                LogUtils.d(
                    "RapidReaction",
                    TAG_RAPID_BG_CONTROLLER,
                    "bgTranslateSpring.end()"
                )
            }
            bgAlphaSpring = SpringAnimation(
                this,
                BG_ALPHA_PROGRESS
            ).setSpring(
                SpringForce(1.0f).setDampingRatio(1.0f).setStiffness(440.0f)
            ).setMaxValue(1.0f).setMinimumVisibleChange(ALPHA_MINVISIBLE_CHANGE).addEndListener { _, _, _, _ ->
                isAlphaAnimWithoutHandRunning = false
                LogUtils.d(
                    "RapidReaction",
                    TAG_RAPID_BG_CONTROLLER,
                    "bgAlphaSpring.end()"
                )
            }
        }
        
    }
    
    /**
     * Clears both stored selections. Afterwards a selection of (0, 0) matches the stored area and
     * is skipped by createDoubleSelectedAnimator. Tuning is then chosen with tablets checked
     * first, then an expanded foldable, then phones. The new values reach only controllers built
     * after this call.
     */
    @JvmStatic
    fun updateConfiguration() {
        mCurrentSelectedAreaAxis.set(0, 0)
        mLastSelectedAreaAxis.set(0, 0)
        if (AppFeatureUtils.isTablet()) {
            scaleAndTranslateDampingRatio = 0.82f
            scaleAndTranslateStiffness = 110.0f
        } else if (OplusFoldStateHelper.isFoldScreenExpandedFromDisplay()) {
            scaleAndTranslateDampingRatio = 0.82f
            scaleAndTranslateStiffness = 150.0f
        } else {
            scaleAndTranslateDampingRatio = 0.78f
            scaleAndTranslateStiffness = 158.0f
        }
    }
    
    /**
     * Returns an unstarted 0-to-1 animator for the panel's entrance, which the caller must start.
     * Before returning, it records hand-mode alpha values of 0 to 0.2 for each group, which leaves
     * the content spring endpoints unchanged.
     */
    @JvmStatic
    fun createShowPanelAnimator(
        panel: DoubleTriggerPanelView,
        backgroundView: DoubleRectangleBackgroundView,
        unsupportSplitOrFloatPanel: View
    ): ValueAnimator {
        LogUtils.d("RapidReaction", TAG, "createShowPanelAnimator()")
        val animator = ValueAnimator.ofFloat(0f, 1f)
        val lineAlphaProperty = AnimationUtils.Properties.BG_HINT_ALPHA
        val panelAlphaProperty = AnimationUtils.Properties.TEXT_ICON_HINT_ALPHA
        panel.mTextAndIconPropertiesController.setAlphaAnimValue(
            0f,
            0.2f,
            0f,
            0.2f,
            0f,
            0.2f,
            true
        )
        animator.addUpdateListener { animation: ValueAnimator ->
            val progress = animation.animatedFraction
            // alphaMapped equals the fraction, and scaleMapped runs from 0.9 to 1.0, for example
            // 0.95 at the halfway point. Scale goes through the hand path, so it is skipped while
            // hand scaling is disallowed and retargets a running scale spring instead of applying
            // directly.
            val alphaMapped = Utilities.mapRange(progress, 0.0f, 1.0f)
            val scaleMapped = Utilities.mapRange(progress, 0.9f, 1.0f)
            // Both hint alpha properties are set to fixed values on every frame, so anything else
            // that changes them during the entrance is overwritten.
            lineAlphaProperty[backgroundView] = 0.2f
            panelAlphaProperty[panel] = 1.0f
            panel.alpha = alphaMapped
            backgroundView.mBGPropertiesController.updateScaleWithHand(
                PointF(scaleMapped, scaleMapped),
                PointF(scaleMapped, scaleMapped)
            )
            panel.mTextAndIconPropertiesController.updateScaleWithHand(
                PointF(scaleMapped, scaleMapped),
                PointF(scaleMapped, scaleMapped)
            )
        }
        return animator
    }
    
    /**
     * Fades everything out from its current alpha. It cancels all springs first so the read-back
     * alphas stay still, then starts only the alpha springs toward 0. otherView supplies only the
     * start alpha for the content controller's other group.
     */
    @JvmStatic
    fun createExitAnimation(
        panel: DoubleTriggerPanelView,
        backgroundView: DoubleRectangleBackgroundView,
        otherView: View
    ) {
        cancelSelectOrUnselectAnimation(panel, backgroundView)
        val textAndIconAlphaChanged = panel.mTextAndIconPropertiesController.setAlphaAnimValue(
            panel.getTextAndIconCurrentAlpha(!isRtl),
            0f,
            panel.getTextAndIconCurrentAlpha(isRtl),
            0f,
            otherView.alpha,
            0f,
            false
        )
        val backgroundAlphaChanged = backgroundView.mBGPropertiesController.setAlphaAnimValue(
            backgroundView.leftBackgroundAlpha,
            0f,
            backgroundView.rightBackgroundAlpha,
            0f,
            false
        )
        panel.mTextAndIconPropertiesController.startSpring(textAndIconAlphaChanged, false, false, false)
        backgroundView.mBGPropertiesController.startSpring(backgroundAlphaChanged, false, false)
        // When system animators are disabled, for example with a zero animator duration scale, the
        // springs just started are jumped to their ends so the faded state still appears.
        if (!ValueAnimator.areAnimatorsEnabled()) {
            panel.mTextAndIconPropertiesController.endSpringAnim(
                true,
                true,
                true,
                true
            )
            backgroundView.mBGPropertiesController.endSpringAnim(true, true, true)
        }
    }
    
    /**
     * Handles a move to a new area. A repeat of the stored area returns before logging or
     * animating. The callback receives the stored Point itself, which the next selection changes
     * in place with set().
     */
    @JvmStatic
    fun createDoubleSelectedAnimator(
        panel: DoubleTriggerPanelView,
        backgroundView: DoubleRectangleBackgroundView,
        currentSelectedAreaAxis: Point,
        lastSelectedAreaAxis: Point,
        callback: Consumer<Point>
    ) {
        if (mCurrentSelectedAreaAxis == currentSelectedAreaAxis) {
            return
        }
        LogUtils.d(
            "RapidReaction",
            TAG,
            "createDoubleSelectedAnimator: " +
                    "mLastSelectedAreaAxis=" + mLastSelectedAreaAxis +
                    ", lastSelectedAreaAxis=" + lastSelectedAreaAxis +
                    ", mCurrentSelectedAreaAxis=" + mCurrentSelectedAreaAxis +
                    ", currentSelectedAreaAxis=" + currentSelectedAreaAxis
        )
        mLastSelectedAreaAxis.set(lastSelectedAreaAxis)
        mCurrentSelectedAreaAxis.set(currentSelectedAreaAxis)
        // Springs are cancelled before the new endpoints are read. The current values read from
        // the panel and background are therefore where the cancelled springs stopped.
        cancelSelectOrUnselectAnimation(panel, backgroundView)
        checkAndStartSpringAnim(panel, backgroundView)
        callback.accept(mCurrentSelectedAreaAxis)
    }
    
    /**
     * Follows the same steps without the repeat check, so it always restarts the springs. The
     * callback receives only the new x.
     */
    @JvmStatic
    fun createUnselecetedAnimation(
        panel: DoubleTriggerPanelView,
        backgroundView: DoubleRectangleBackgroundView,
        lastSelectedAreaAxis: Point,
        currentSelectedAreaAxis: Point,
        callback: Consumer<Int>
    ) {
        mLastSelectedAreaAxis.set(lastSelectedAreaAxis)
        mCurrentSelectedAreaAxis.set(currentSelectedAreaAxis)
        cancelSelectOrUnselectAnimation(panel, backgroundView)
        checkAndStartSpringAnim(panel, backgroundView)
        callback.accept(mCurrentSelectedAreaAxis.x)
    }
    
    private fun cancelSelectOrUnselectAnimation(
        leftRightHintPanelView: DoubleTriggerPanelView,
        dragEduPanel: DoubleRectangleBackgroundView
    ) {
        leftRightHintPanelView.mTextAndIconPropertiesController.cancelSpringAnim(
            true,
            true,
            true,
            true
        )
        dragEduPanel.mBGPropertiesController.cancelSpringAnim(true, true, true)
    }
    
    /**
     * Loads each channel's start, read from the current view state, and its end, the target for
     * mCurrentSelectedAreaAxis, into both controllers. It then starts only the channels that
     * reported a change. The other group is held at 0.3 alpha, so it only restarts when the left
     * or right alpha changes.
     */
    private fun checkAndStartSpringAnim(
        leftRightHintPanelView: DoubleTriggerPanelView,
        dragEduPanel: DoubleRectangleBackgroundView
    ) {
        // isReverse is true exactly when the new x is 0. Moving from (1, 3) to (0, 3) therefore
        // changes both the area and the reverse flag.
        val contentToggleChanged: Boolean =
            leftRightHintPanelView.mTextAndIconPropertiesController.setContentToggleAnimValue(
                mCurrentSelectedAreaAxis,
                PROGRESS_VANISH,
                PROGRESS_APPEAR,
                mCurrentSelectedAreaAxis.x == 0,
                false
            )
        // The left slot reads current values with !isRtl and the right slot with isRtl. Since
        // onLayoutDirectionChanged keeps isRtl false, the left slot reads true and the right
        // false, matching the true and false passed for the targets.
        val textAndIconAlphaChanged =
            leftRightHintPanelView.mTextAndIconPropertiesController.setAlphaAnimValue(
                leftRightHintPanelView.getTextAndIconCurrentAlpha(!isRtl),
                leftRightHintPanelView.getTextAndIconTargetAlpha(true, mCurrentSelectedAreaAxis),
                leftRightHintPanelView.getTextAndIconCurrentAlpha(isRtl),
                leftRightHintPanelView.getTextAndIconTargetAlpha(false, mCurrentSelectedAreaAxis),
                0.3f,
                0.3f,
                false
            )
        val textAndIconTranslateChange =
            leftRightHintPanelView.mTextAndIconPropertiesController.setTranslateAnimValue(
                leftRightHintPanelView.getTextAndIconCurrentTranslate(!isRtl),
                leftRightHintPanelView.getTextAndIconTargetTranslate(true, mCurrentSelectedAreaAxis),
                leftRightHintPanelView.getTextAndIconCurrentTranslate(isRtl),
                leftRightHintPanelView.getTextAndIconTargetTranslate(
                    false,
                    mCurrentSelectedAreaAxis
                ),
                false
            )
        val textAndIconScaleChanged =
            leftRightHintPanelView.mTextAndIconPropertiesController.setScaleAnimValue(
                leftRightHintPanelView.getTextAndIconCurrentScale(!isRtl),
                leftRightHintPanelView.getTextAndIconTargetScaleXY(
                    true,
                    mCurrentSelectedAreaAxis
                ),
                leftRightHintPanelView.getTextAndIconCurrentScale(isRtl),
                leftRightHintPanelView.getTextAndIconTargetScaleXY(
                    false,
                    mCurrentSelectedAreaAxis
                ),
                false
            )
        // The background's current alpha, scale and centre are read back from the view so that a
        // cancelled spring's partial state becomes the new start.
        val backgroundAlphaChanged = dragEduPanel.mBGPropertiesController.setAlphaAnimValue(
            dragEduPanel.leftBackgroundAlpha,
            dragEduPanel.getLeftBackgroundAlphaTarget(mCurrentSelectedAreaAxis),
            dragEduPanel.rightBackgroundAlpha,
            dragEduPanel.getRightBackgroundAlphaTarget(mCurrentSelectedAreaAxis),
            false
        )
        val backgroundScaleChanged =
            dragEduPanel.mBGPropertiesController.setScaleAnimValue(
                dragEduPanel.getCurrentScale(true),
                dragEduPanel.getTargetBgScale(
                    true,
                    mCurrentSelectedAreaAxis
                ),
                dragEduPanel.getCurrentScale(false),
                dragEduPanel.getTargetBgScale(
                    false,
                    mCurrentSelectedAreaAxis
                ),
                false
            )
        val backgroundTranslateChanged =
            dragEduPanel.mBGPropertiesController.setTranslateAnimValue(
                dragEduPanel.getCurrentBgCenter(true),
                dragEduPanel.getTargetBgCenter(
                    true,
                    mCurrentSelectedAreaAxis
                ),
                dragEduPanel.getCurrentBgCenter(false),
                dragEduPanel.getTargetBgCenter(
                    false,
                    mCurrentSelectedAreaAxis
                ),
                false
            )
        
        // Content and background springs start together, so both layers move from the same
        // selection on the same frames.
        leftRightHintPanelView.mTextAndIconPropertiesController.startSpring(
            textAndIconAlphaChanged,
            textAndIconScaleChanged,
            textAndIconTranslateChange,
            contentToggleChanged
        )
        dragEduPanel.mBGPropertiesController.startSpring(
            backgroundAlphaChanged,
            backgroundScaleChanged,
            backgroundTranslateChanged
        )
        // Vibrates for areas with y of 3 and non-zero x. These are also the only areas for which
        // startSpring drives the toggle away from 0.
        if (mCurrentSelectedAreaAxis.y == 3
            && mCurrentSelectedAreaAxis.x != 0
        ) {
            VibrationUtils.vibrate(dragEduPanel.context, 1)
        }
        if (!ValueAnimator.areAnimatorsEnabled()) {
            leftRightHintPanelView.mTextAndIconPropertiesController.endSpringAnim(
                true,
                true,
                true,
                true
            )
            dragEduPanel.mBGPropertiesController.endSpringAnim(true, true, true)
        }
    }
    
    // The layout direction is always treated as left-to-right
    @JvmStatic
    fun onLayoutDirectionChanged(isRtl: Boolean) {
        this.isRtl = false
    }
    
    @JvmStatic
    fun onRotationChanged(rotation: Int) {
        currentRotation = rotation
    }
}
