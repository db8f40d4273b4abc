/*
 * Animates a panel of entrance options, where each entrance is keyed by an axis code from
 * TriggerPanelParams and owns one background rectangle paint plus any number of content views.
 * When the selection changes, checkAndStartSpringAnim works out a target alpha, scale and
 * translation for every rect and view. Each helper stores a current-to-target range and registers
 * callbacks on either the show springs or the hide springs. startSprings then runs each spring
 * that has callbacks from 0 to 1, and every helper maps that progress into its own range. Spring
 * end listeners clear their callback lists, so helpers must register again before each run. Views
 * must be added through addViewToPanel before any animation; reset and updateConfiguration return
 * everything to the resting layout.
 */
package com.oplus.quickstep.rapidreaction

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.util.FloatProperty
import android.view.Gravity
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.dynamicanimation.animation.FloatPropertyCompat
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce
import com.android.common.util.ScreenUtils
import com.android.common.util.VibrationUtils
import com.android.launcher3.R
import com.android.launcher3.Utilities
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.rapidreaction.MultiTriggerAnimController.ContentViewAnimHelper.ViewTypeInfo
import com.oplus.quickstep.rapidreaction.panelparams.TriggerPanelParams
import com.oplus.quickstep.rapidreaction.panelparams.TriggerPanelParams.Companion.decodeToAxisForLog
import com.oplus.quickstep.rapidreaction.panelparams.TriggerPanelParams.Companion.decodeToAxisXY
import com.oplus.quickstep.rapidreaction.panelparams.TriggerPanelParams.PanelType
import com.oplus.quickstep.rapidreaction.panelparams.TriggerPanelParams.SelectionOptions
import com.oplus.quickstep.rapidreaction.panelparams.TriggerPanelParams.TriggerPanelBgRectInfo
import com.oplus.quickstep.rapidreaction.utils.AnimationUtils.Properties.RECT_PAINT_ALPHA
import com.oplus.quickstep.rapidreaction.utils.AnimationUtils.Properties.RECT_PAINT_SCALE_X
import com.oplus.quickstep.rapidreaction.utils.AnimationUtils.Properties.RECT_PAINT_SCALE_Y
import com.oplus.quickstep.rapidreaction.utils.AnimationUtils.Properties.RECT_PAINT_TRANSLATION_X
import com.oplus.quickstep.rapidreaction.utils.AnimationUtils.Properties.RECT_PAINT_TRANSLATION_Y
import com.oplus.quickstep.rapidreaction.utils.AnimationUtils.Properties.VIEW_ALPHA
import com.oplus.quickstep.rapidreaction.utils.AnimationUtils.Properties.VIEW_SCALE_X
import com.oplus.quickstep.rapidreaction.utils.AnimationUtils.Properties.VIEW_SCALE_Y
import com.oplus.quickstep.rapidreaction.utils.AnimationUtils.Properties.VIEW_TRANSLATION_X
import com.oplus.quickstep.rapidreaction.utils.AnimationUtils.Properties.VIEW_TRANSLATION_Y
import com.oplus.quickstep.rapidreaction.widget.MultiRectangleBackgroundView
import com.oplus.quickstep.rapidreaction.widget.MultiRectangleBackgroundView.RectPaint
import com.oplus.quickstep.rapidreaction.widget.MultiTriggerPanelView
import com.oplus.quickstep.rapidreaction.widget.OplusBaseTriggerPanelView
import com.oplus.quickstep.rapidreaction.widget.RapidIconView
import java.util.function.Consumer
import java.util.function.Supplier
import kotlin.math.max

/**
 * Owns the springs, the per-axis helper maps and the app support flags. It must be created with
 * the panel type and rotations that TriggerPanelParams needs, and all geometry is read back from
 * mTriggerParams.
 */
class MultiTriggerAnimController(
    context: Context,
    panelType: PanelType,
    touchRotation: Int,
    displayRotation: Int,
) {
    /**
     * Each property only stores the spring value in a progress field and returns it. The visible
     * work happens in the spring update listeners set up in init, which forward the value to the
     * registered helper callbacks.
     */
    companion object {
        const val TAG = "MultiTriggerAnimController"
        /**
         * Progress for the show translation and scale spring. It runs from 0 to 1, and can pass 1
         * up to the max value set in init when the spring overshoots.
         */
        private val TRANS_SCALE_SPRING_PROPERTY =
            object : FloatPropertyCompat<MultiTriggerAnimController>("trigger_panel_trans_scale_spring") {
                override fun getValue(controller: MultiTriggerAnimController): Float {
                    return controller.mTransScaleSpringProgress
                }

                override fun setValue(controller: MultiTriggerAnimController, progress: Float) {
                    controller.onTransScaleAnimUpdate(progress)
                }
            }
        /**
         * Progress for the show alpha spring, shared by the content views and the background rect
         * paints.
         */
        private val ALPHA_SPRING_PROPERTY =
            object : FloatPropertyCompat<MultiTriggerAnimController>("trigger_panel_alpha_spring") {
                override fun getValue(controller: MultiTriggerAnimController): Float {
                    return controller.mAlphaSpringProgress
                }

                override fun setValue(controller: MultiTriggerAnimController, progress: Float) {
                    controller.onAlphaAnimUpdate(progress)
                }
            }
        /**
         * Progress for the hide translation and scale spring, which has its own stiffness and
         * damping. It is used for entries that are not the selected one once an entrance is
         * triggered.
         */
        private val TRANS_SCALE_SPRING_HIDE =
            object :
                FloatPropertyCompat<MultiTriggerAnimController>("trigger_panel_trans_scale_spring_hide") {
                override fun getValue(controller: MultiTriggerAnimController): Float {
                    return controller.mTransScaleSpringHideProgress
                }

                override fun setValue(controller: MultiTriggerAnimController, progress: Float) {
                    controller.onTransScaleHideAnimUpdate(progress)
                }
            }
        /**
         * Progress for the hide alpha spring. It pairs with TRANS_SCALE_SPRING_HIDE and drives the
         * same kind of entries.
         */
        private val ALPHA_SPRING_HIDE =
            object :
                FloatPropertyCompat<MultiTriggerAnimController>("trigger_panel_trans_scale_spring_hide") {
                override fun getValue(controller: MultiTriggerAnimController): Float {
                    return controller.mAlphaSpringHideProgress
                }

                override fun setValue(controller: MultiTriggerAnimController, progress: Float) {
                    controller.onAlphaHideAnimUpdate(progress)
                }
            }
        /**
         * Progress for the toggle spring, which drives only the title fade between normal and
         * selected content views.
         */
        private val TOGGLE_SPRING_PROPERTY =
            object : FloatPropertyCompat<MultiTriggerAnimController>("trigger_panel_toggle_spring") {
                override fun getValue(controller: MultiTriggerAnimController): Float {
                    return controller.mToggleSpringProgress
                }

                override fun setValue(controller: MultiTriggerAnimController, progress: Float) {
                    controller.onToggleAnimUpdate(progress)
                }
            }
    }

    private val mContext = context
    /**
     * Geometry, margins and spring constants for the panel. It is recomputed by updateRotation,
     * updateConfiguration and updateBgHeightInNormalIfNeed.
     */
    val mTriggerParams: TriggerPanelParams =
        TriggerPanelParams.getParams(panelType, context, touchRotation, displayRotation)

    /**
     * Animates one content view toward targets chosen by the controller. Each spring start records
     * a start/end pair from the view's current value, and each spring update maps the shared 0..1
     * progress into that pair. While a spring is running, hand-driven updates change only the end
     * of the pair instead of writing the view.
     */
    class ContentViewAnimHelper(
        val mView: View,
        typeInfo: ViewTypeInfo,
        linkEntranceType: SelectionOptions,
    ) {
        // TYPE_OTHER views ignore every spring start. TYPE_FOR_NORMAL and TYPE_FOR_SELECTED decide
        // how the toggle progress fades the title.
        enum class ViewTypeInfo {
            TYPE_OTHER,
            TYPE_FOR_NORMAL,
            TYPE_FOR_SELECTED,
            TYPE_UNSUPPORT_ANY,
        }

        private val mViewTypeInfo: ViewTypeInfo
        private val mTitleTextView: TextView
        private val mLinkEntranceType: SelectionOptions

        // Each flag is true between a spring start that registered callbacks and that spring's
        // end. It decides whether updateValueWithHand writes the view or retargets the range.
        private var mIsScaleSpringRunning = false
        private var mIsToggleSpringRunning = false
        private var mIsTranslationSpringRunning = false
        private var mIsAlphaSpringRunning = false

        // Each pair holds x as the start value and y as the end value. Scale defaults to 1 and
        // translation and alpha default to 0, which match the values resetProperties restores.
        private var mScaleStartEndX = PointF(1f, 1f)
        private var mScaleStartEndY = PointF(1f, 1f)
        private var mTransStartEndX = PointF(0f, 0f)
        private var mTransStartEndY = PointF(0f, 0f)
        private var mAlphaStartEnd = PointF(0f, 0f)
        // Toggle progress lives only here because the view has no such property. A new toggle run
        // starts from this value.
        private var mToggleProgress: Float = 0f
        private var mToggleProgressStartEnd = PointF(0f, 1f)

        init {
            mViewTypeInfo = typeInfo
            mLinkEntranceType = linkEntranceType
            // The content layout must contain a rapid_title TextView; requireViewById throws when
            // it is absent.
            mTitleTextView = mView.requireViewById<TextView>(R.id.rapid_title)
        }

        // Joins the entrance and the view type with '#', giving one readable tag per helper.
        fun getType(): String {
            return "${mLinkEntranceType}#$mViewTypeInfo"
        }

        // Starts an alpha animation from the view's current alpha to alphaEnd. isToShow picks the
        // show spring or the hide spring, and the run only happens if the controller later calls
        // startSprings.
        fun onAlphaSpringStart(
            alphaEnd: Float,
            controller: MultiTriggerAnimController,
            isToShow: Boolean
        ) {
            if (mViewTypeInfo == ViewTypeInfo.TYPE_OTHER) {
                return
            }

            val curAlpha = mView.alpha
            // Nothing to animate, so no callbacks are registered. Later hand updates then write
            // the alpha directly because the running flag is false.
            if (curAlpha == alphaEnd) {
                mIsAlphaSpringRunning = false
                return
            }

            mAlphaStartEnd.set(curAlpha, alphaEnd)

            // The controller clears these callbacks when the chosen spring ends or is cancelled,
            // so they act for one run only.
            controller.addAlphaUpdateListener(Consumer {
                onAlphaSpringUpdate(it)
            }, isToShow)

            controller.addAlphaEndListener(Runnable {
                onAlphaSpringEnd()
            }, isToShow)

            mIsAlphaSpringRunning = true
        }

        // Example: with a range of 0.3 to 1 and progress 0.5, mapRange gives 0.3 + 0.5 × 0.7 =
        // 0.65. Progress above 1 from spring overshoot goes past the end value.
        private fun onAlphaSpringUpdate(alphaProgress: Float) {
            val mappedProgress =
                Utilities.mapRange(alphaProgress, mAlphaStartEnd.x, mAlphaStartEnd.y)
            VIEW_ALPHA.set(mView, mappedProgress)
        }

        private fun onAlphaSpringEnd() {
            mIsAlphaSpringRunning = false
        }

        // Sets alpha directly when idle; during a spring run it moves the run's end value so the
        // spring settles on this alpha.
        fun updateAlphaWithHand(alpha: Float) {
            updateValueWithHand(VIEW_ALPHA, alpha, mAlphaStartEnd, mIsAlphaSpringRunning)
        }

        // The toggle has no show/hide split. Every non-OTHER helper registers on the single toggle
        // spring, with an end of 1 for the selected axis and 0 for the others.
        fun onToggleSpringStart(
            toggleProgressEnd: Float,
            controller: MultiTriggerAnimController
        ) {
            if (mViewTypeInfo == ViewTypeInfo.TYPE_OTHER) {
                return
            }

            val curToggleProgress = mToggleProgress
            // Already at the requested toggle state, for example an unselected view asked for 0
            // again, so this view skips the run.
            if (toggleProgressEnd == curToggleProgress) {
                mIsToggleSpringRunning = false
                return
            }

            mToggleProgressStartEnd.set(curToggleProgress, toggleProgressEnd)

            controller.addToggleUpdateListener(Consumer {
                onToggleSpringUpdate(it)
            })

            controller.addToggleEndListener(Runnable {
                onToggleSpringEnd()
            })

            mIsToggleSpringRunning = true
        }

        // Stores the mapped toggle value and fades the title according to the view type.
        // resetToggleProperty also calls this with 0 to restore the title alpha.
        private fun onToggleSpringUpdate(toggleProgress: Float) {
            val mappedProgress = Utilities.mapRange(
                toggleProgress,
                mToggleProgressStartEnd.x,
                mToggleProgressStartEnd.y
            )
            mToggleProgress = mappedProgress
            when (mViewTypeInfo) {
                // Normal titles fade out as the toggle rises: toggle 0 gives alpha 1, toggle 0.25
                // gives 0.75, and toggle 1 or more gives 0.
                ViewTypeInfo.TYPE_FOR_NORMAL -> {
                    val normalToggleProgress = 1 - Utilities.getProgress(
                        Utilities.boundToRange(mToggleProgress, 0f, 1f),
                        0f, 1f
                    )
                    VIEW_ALPHA.set(mTitleTextView, normalToggleProgress)
                }

                // Selected titles stay hidden until the toggle reaches 0.6 and then fade in over
                // the rest. Toggle 0.8 gives (0.8 − 0.6) / 0.4 = 0.5, and any value at or below
                // 0.6 gives 0.
                ViewTypeInfo.TYPE_FOR_SELECTED -> {
                    val normalToggleProgress = Utilities.getProgress(
                        Utilities.boundToRange(mToggleProgress, 0.6f, 1f),
                        0.6f, 1f
                    )
                    VIEW_ALPHA.set(mTitleTextView, normalToggleProgress)
                }

                else -> {
                }
            }
        }

        private fun onToggleSpringEnd() {
            mIsToggleSpringRunning = false
        }

        // Same pattern as the alpha start, but it registers on the translation and scale spring
        // picked by isToShow. Both axes share one progress value.
        fun onTranslationSpringStart(
            translationEndXY: PointF,
            controller: MultiTriggerAnimController,
            isToShow: Boolean
        ) {
            if (mViewTypeInfo == ViewTypeInfo.TYPE_OTHER) {
                return
            }

            val curTransX = mView.translationX
            val curTransY = mView.translationY
            // The view is skipped only when both axes already sit at the target.
            if (curTransX == translationEndXY.x && curTransY == translationEndXY.y) {
                mIsTranslationSpringRunning = false
                return
            }

            mTransStartEndX.set(curTransX, translationEndXY.x)
            mTransStartEndY.set(curTransY, translationEndXY.y)

            controller.addTransScaleUpdateListener(Consumer {
                onTranslationSpringUpdate(it)
            }, isToShow)

            controller.addTransScaleEndListener(Runnable {
                onTransSpringEnd()
            }, isToShow)

            mIsTranslationSpringRunning = true
        }

        // One progress value moves X and Y together. Example: from (0, 0) to (40, −20) at progress
        // 0.5, the view sits at (20, −10).
        private fun onTranslationSpringUpdate(translation: Float) {
            val mappedProgressX =
                Utilities.mapRange(
                    translation,
                    mTransStartEndX.x, mTransStartEndX.y
                )
            VIEW_TRANSLATION_X.set(mView, mappedProgressX)

            val mappedProgressY =
                Utilities.mapRange(
                    translation,
                    mTransStartEndY.x, mTransStartEndY.y
                )
            VIEW_TRANSLATION_Y.set(mView, mappedProgressY)
        }

        private fun onTransSpringEnd() {
            mIsTranslationSpringRunning = false
        }

        // Each axis is written directly when idle or retargeted while the translation spring runs.
        fun updateTranslationWithHand(translationX: Float, translationY: Float) {
            updateValueWithHand(VIEW_TRANSLATION_X, translationX, mTransStartEndX, mIsTranslationSpringRunning)
            updateValueWithHand(VIEW_TRANSLATION_Y, translationY, mTransStartEndY, mIsTranslationSpringRunning)
        }

        // Shares the translation and scale spring with onTranslationSpringStart, so scale and
        // translation of a view move in step.
        fun onScaleSpringStart(
            scaleEndXY: PointF,
            controller: MultiTriggerAnimController,
            isToShow: Boolean
        ) {
            if (mViewTypeInfo == ViewTypeInfo.TYPE_OTHER) {
                return
            }

            val curScaleX = mView.scaleX
            val curScaleY = mView.scaleY
            if (curScaleX == scaleEndXY.y && curScaleY == scaleEndXY.y) {
                mIsScaleSpringRunning = false
                return
            }

            // Records scale ranges from the view's current scale. Example: from 1 to 0.5 at
            // progress 0.4 gives 0.8.
            mScaleStartEndX.set(curScaleX, scaleEndXY.x)
            mScaleStartEndY.set(curScaleY, scaleEndXY.y)

            controller.addTransScaleUpdateListener(Consumer {
                onScaleSpringUpdate(it)
            }, isToShow)

            controller.addTransScaleEndListener(Runnable {
                onScaleSpringEnd()
            }, isToShow)

            mIsScaleSpringRunning = true
        }

        // X and Y scale follow the same progress, each within its own recorded range.
        private fun onScaleSpringUpdate(scale: Float) {
            val mappedProgressX =
                Utilities.mapRange(scale, mScaleStartEndX.x, mScaleStartEndX.y)
            VIEW_SCALE_X.set(mView, mappedProgressX)

            val mappedProgressY =
                Utilities.mapRange(scale, mScaleStartEndY.x, mScaleStartEndY.y)
            VIEW_SCALE_Y.set(mView, mappedProgressY)
        }

        private fun onScaleSpringEnd() {
            mIsScaleSpringRunning = false
        }

        // Used by the show-panel animator to grow the view from 0.9 to 1 when no scale spring is
        // running.
        fun updateScaleWithHand(scaleX: Float, scaleY: Float) {
            updateValueWithHand(VIEW_SCALE_X, scaleX, mScaleStartEndX, mIsScaleSpringRunning)
            updateValueWithHand(VIEW_SCALE_Y, scaleY, mScaleStartEndY, mIsScaleSpringRunning)
        }

        // Chooses between writing the property now and changing only the end value of the current
        // spring range. Writing directly while a spring runs would be overwritten on the next
        // spring frame.
        private fun updateValueWithHand(
            propertyGetterSetter: FloatProperty<View>,
            value: Float,
            startEndValue: PointF,
            isValueUpdatedBySpring: Boolean
        ) {
            if (!isValueUpdatedBySpring) {
                propertyGetterSetter.set(mView, value)
            } else {
                // The next spring frame maps progress into the new end, so the animation bends
                // toward the hand value.
                startEndValue.y = value
            }
        }

        // Clears the toggle range and the stored progress, then reapplies progress 0. Normal
        // titles end fully visible and selected titles end hidden.
        private fun resetToggleProperty() {
            mToggleProgressStartEnd.set(0f, 0f)
            mToggleProgress = 0f
            onToggleSpringUpdate(toggleProgress = 0f)
        }

        // Clears the running flags first, so the following hand updates write alpha 0, scale 1 and
        // translation 0 straight onto the view instead of retargeting a range.
        fun resetProperties() {
            onAlphaSpringEnd()
            onScaleSpringEnd()
            onTransSpringEnd()
            onToggleSpringEnd()
            updateAlphaWithHand(0f)
            updateScaleWithHand(1f, 1f)
            updateTranslationWithHand(0f, 0f)
            resetToggleProperty()
        }
    }

    /**
     * Same start, update and hand-update scheme as ContentViewAnimHelper, applied to one
     * background RectPaint through the RECT_PAINT properties. It has no view type filter and no
     * toggle.
     */
    class BgRectAnimHelper(val mRectPaint: RectPaint) {
        private var mIsScaleSpringRunning = false
        private var mIsTranslationSpringRunning = false
        private var mIsAlphaSpringRunning = false

        private var mScaleStartEndX = PointF(1f, 1f)
        private var mScaleStartEndY = PointF(1f, 1f)
        private var mTransStartEndX = PointF(0f, 0f)
        private var mTransStartEndY = PointF(0f, 0f)
        private var mAlphaStartEnd = PointF(0f, 0f)

        /**
         * Starts from the paint's current scale. The paint is skipped when both axes already equal
         * the target.
         */
        fun onScaleSpringStart(
            scaleEndXY: PointF,
            controller: MultiTriggerAnimController,
            isToShow: Boolean
        ) {
            val curScaleX = mRectPaint.mScaleX
            val curScaleY = mRectPaint.mScaleY
            if (curScaleX == scaleEndXY.x && curScaleY == scaleEndXY.y) {
                mIsScaleSpringRunning = false
                return
            }

            mScaleStartEndX.set(curScaleX, scaleEndXY.x)
            mScaleStartEndY.set(curScaleY, scaleEndXY.y)

            controller.addTransScaleUpdateListener(Consumer {
                onScaleSpringUpdate(it)
            }, isToShow)

            controller.addTransScaleEndListener(Runnable {
                onScaleSpringEnd()
            }, isToShow)

            mIsScaleSpringRunning = true
        }

        /**
         * Writes the mapped scale onto the paint. The controller's spring update listener
         * invalidates the panel background view so the change is drawn.
         */
        private fun onScaleSpringUpdate(scale: Float) {
            val mappedProgressX =
                Utilities.mapRange(scale, mScaleStartEndX.x, mScaleStartEndX.y)
            RECT_PAINT_SCALE_X.set(mRectPaint, mappedProgressX)

            val mappedProgressY =
                Utilities.mapRange(scale, mScaleStartEndY.x, mScaleStartEndY.y)
            RECT_PAINT_SCALE_Y.set(mRectPaint, mappedProgressY)
        }

        private fun onScaleSpringEnd() {
            mIsScaleSpringRunning = false
        }

        fun updateScaleWithHand(scaleX: Float, scaleY: Float) {
            updateValueWithHand(RECT_PAINT_SCALE_X, scaleX, mScaleStartEndX, mIsScaleSpringRunning)
            updateValueWithHand(RECT_PAINT_SCALE_Y, scaleY, mScaleStartEndY, mIsScaleSpringRunning)
        }

        /**
         * Registers translation toward the target rect centre on the show or hide spring picked by
         * isToShow.
         */
        fun onTranslationSpringStart(
            translationEndXY: PointF,
            controller: MultiTriggerAnimController,
            isToShow: Boolean
        ) {
            val curTransX = mRectPaint.mTranslationX
            val curTransY = mRectPaint.mTranslationY
            if (curTransX == translationEndXY.x && curTransY == translationEndXY.y) {
                mIsTranslationSpringRunning = false
                return
            }

            mTransStartEndX.set(curTransX, translationEndXY.x)
            mTransStartEndY.set(curTransY, translationEndXY.y)

            controller.addTransScaleUpdateListener(Consumer {
                onTranslationSpringUpdate(it)
            }, isToShow)

            controller.addTransScaleEndListener(Runnable {
                onTransSpringEnd()
            }, isToShow)

            mIsTranslationSpringRunning = true
        }

        /**
         * Example: moving from 0 to 60 on X at progress 0.25 places the paint at 15.
         */
        private fun onTranslationSpringUpdate(translation: Float) {
            val mappedProgressX =
                Utilities.mapRange(
                    translation,
                    mTransStartEndX.x, mTransStartEndX.y
                )
            RECT_PAINT_TRANSLATION_X.set(mRectPaint, mappedProgressX)

            val mappedProgressY =
                Utilities.mapRange(
                    translation,
                    mTransStartEndY.x, mTransStartEndY.y
                )
            RECT_PAINT_TRANSLATION_Y.set(mRectPaint, mappedProgressY)
        }

        private fun onTransSpringEnd() {
            mIsTranslationSpringRunning = false
        }

        fun updateTranslationWithHand(translationX: Float, translationY: Float) {
            updateValueWithHand(RECT_PAINT_TRANSLATION_X, translationX, mTransStartEndX, mIsTranslationSpringRunning)
            updateValueWithHand(RECT_PAINT_TRANSLATION_Y, translationY, mTransStartEndY, mIsTranslationSpringRunning)
        }

        /**
         * Alpha for a paint is read through getAlpha, so the range starts from whatever the paint
         * currently reports.
         */
        fun onAlphaSpringStart(
            alphaEnd: Float,
            controller: MultiTriggerAnimController,
            isToShow: Boolean
        ) {
            val curAlpha = mRectPaint.getAlpha()
            if (curAlpha == alphaEnd) {
                mIsAlphaSpringRunning = false
                return
            }

            mAlphaStartEnd.set(curAlpha, alphaEnd)

            controller.addAlphaUpdateListener(Consumer {
                onAlphaSpringUpdate(it)
            }, isToShow)

            controller.addAlphaEndListener(Runnable {
                onAlphaSpringEnd()
            }, isToShow)

            mIsAlphaSpringRunning = true
        }

        /**
         * Setting the alpha also reaches the paint's alpha change listeners, which
         * linkContentWithBg uses to tint the title and icon.
         */
        private fun onAlphaSpringUpdate(alphaProgress: Float) {
            val mappedProgress =
                Utilities.mapRange(alphaProgress, mAlphaStartEnd.x, mAlphaStartEnd.y)
            RECT_PAINT_ALPHA.set(mRectPaint, mappedProgress)
        }

        private fun onAlphaSpringEnd() {
            mIsAlphaSpringRunning = false
        }

        fun updateAlphaWithHand(alpha: Float) {
            updateValueWithHand(RECT_PAINT_ALPHA, alpha, mAlphaStartEnd, mIsAlphaSpringRunning)
        }

        /**
         * Same rule as the content helper: write now when idle, otherwise move the end of the
         * spring range.
         */
        private fun updateValueWithHand(
            propertyGetterSetter: FloatProperty<RectPaint>,
            value: Float,
            startEndValue: PointF,
            isValueUpdatedBySpring: Boolean
        ) {
            if (!isValueUpdatedBySpring) {
                propertyGetterSetter.set(mRectPaint, value)
            } else {
                startEndValue.y = value
            }
        }

        /**
         * Running flags are cleared before the hand updates, so alpha 0, scale 1 and translation 0
         * are written directly.
         */
        fun resetProperties() {
            onAlphaSpringEnd()
            onScaleSpringEnd()
            onTransSpringEnd()
            updateAlphaWithHand(0f)
            updateScaleWithHand(1f, 1f)
            updateTranslationWithHand(0f, 0f)
        }
    }

    /**
     * Target values for one rect or view. Scale and translation hold X and Y in a PointF.
     */
    data class AnimTargetProperties(val targetAlpha: Float, val targetScale: PointF, val targetTranslation: PointF)

    /**
     * Axis code to the content helpers for that entrance. One axis can hold several views, such as
     * a normal and a selected variant.
     */
    private val mAxisCode2ViewHelpers = HashMap<Int, ArrayList<ContentViewAnimHelper>>()
    /**
     * Axis code to the single background rect helper for that entrance. Its paint is shared by all
     * content views of that axis.
     */
    private val mAxisCode2BgPaints = HashMap<Int, BgRectAnimHelper>()

    /**
     * Set from the first background view passed to addViewToPanel. The show and hide springs
     * invalidate it on each frame.
     */
    private var mPanelBgView: MultiRectangleBackgroundView? = null
    /**
     * Blends title and icon colours from white to black as the background alpha rises.
     */
    private var mColorInterpolator = ArgbEvaluator()

    /**
     * Previous and current selected axis codes. 0 is the cleared value set by reset.
     */
    private var mLastSelectAxisCode: Int = 0
    private var mCurSelectAxisCode: Int = 0
    private var mCurrentTouchRotation: Int = touchRotation
    private var mCurrentDisplayRotation: Int = displayRotation

    /**
     * Whether the app allows each entrance. init and setAppSupportEntranceType set these, and both
     * only allow entrances the params provide an axis code for.
     */
    private var mIsAppSupportFloatWindow: Boolean = true
    private var mIsAppSupportSplitWindow: Boolean = true
    private var mIsAppSupportCapsule: Boolean = true

    /**
     * Returns the entrance type at an axis together with whether the app supports it.
     */
    fun getEntranceAndState(axisCode: Int): Pair<SelectionOptions, Boolean> {
        val entranceType = mTriggerParams.getEntranceType(axisCode)
        return Pair(entranceType, isAppSupportEntranceType(entranceType))
    }

    /**
     * Types other than the three known entrances, including NONE, count as unsupported.
     */
    fun isAppSupportEntranceType(entranceType: SelectionOptions): Boolean {
        return when (entranceType) {
            SelectionOptions.FLOATING_WINDOW -> mIsAppSupportFloatWindow
            SelectionOptions.SPLIT_WINDOW -> mIsAppSupportSplitWindow
            SelectionOptions.CAPSULE -> mIsAppSupportCapsule
            else -> {
                false
            }
        }
    }

    fun getParamType(): PanelType {
        return mTriggerParams.type
    }

    /**
     * True only when the app supports none of the three entrances.
     */
    fun isAppNoSupportEntranceType(): Boolean {
        return !mIsAppSupportSplitWindow && !mIsAppSupportFloatWindow && !mIsAppSupportCapsule
    }

    /**
     * Recomputes params for the new rotations and pushes fresh rect info into every paint. Title
     * widths and spring constants are left alone; updateConfiguration covers those.
     */
    fun updateRotation(currentTouchRotation: Int, currentDisplayRotation: Int) {
        mCurrentTouchRotation = currentTouchRotation
        mCurrentDisplayRotation = currentDisplayRotation
        mTriggerParams.updateParams(mContext, currentTouchRotation, currentDisplayRotation)
        mAxisCode2BgPaints.forEach { entry ->
            val bgRectInfo = mTriggerParams.getBgRectInfo(entry.key)
            if (bgRectInfo != null) {
                entry.value.mRectPaint.updateRectInfo(bgRectInfo)
            }
        }
    }

    /**
     * Recomputes geometry, refreshes paints and title widths, rebuilds all five spring forces from
     * the params, and finally resets every animated value. It must run after views are added so
     * their titles get widths.
     */
    fun updateConfiguration(backgroundView: MultiRectangleBackgroundView) {
        mTriggerParams.updateParams(mContext, mCurrentTouchRotation, mCurrentDisplayRotation)
        mAxisCode2BgPaints.forEach { entry ->
            val bgRectInfo = mTriggerParams.getBgRectInfo(entry.key)
            if (bgRectInfo != null) {
                entry.value.mRectPaint.updateRectInfo(bgRectInfo)
            } else {
                LogUtils.w(
                    "RapidReaction", TAG, "updateConfiguration: paint, axisCode=${entry.key}," +
                            " axis=${decodeToAxisForLog(entry.key)}"
                )
            }
        }

        mAxisCode2ViewHelpers.forEach { entry ->
            val bgRectInfo = mTriggerParams.getBgRectInfo(entry.key)
            if (bgRectInfo != null) {
                // In rotations 0 and 180 the title width follows the normal rect width; otherwise
                // it follows the rect height. Both margins are removed. Example: width 240 with
                // margins 16 and 16 gives a max width of 208.
                val typeValue1 = when (mCurrentTouchRotation) {
                    Surface.ROTATION_0, Surface.ROTATION_180 -> {
                        bgRectInfo.getBgNormalRect().width() - mTriggerParams.getMTVMarginLeft()
                    }

                    else -> {
                        bgRectInfo.getBgNormalRect().height() - mTriggerParams.getMTVMarginLeft()
                    }
                }
                val typeValue = typeValue1 - mTriggerParams.getMTVMarginRight()
                entry.value.forEach {
                    val titleView = it.mView.requireViewById<TextView>(R.id.rapid_title)
                    // Writes only on change, so an unchanged width does not trigger a new layout.
                    if (titleView.maxWidth != typeValue.toInt()) {
                        titleView.maxWidth = typeValue.toInt()
                    }
                }
            } else {
                LogUtils.w("RapidReaction", TAG, "updateConfiguration: axisCode=${entry.key}," +
                        " axis=${decodeToAxisForLog(entry.key)}")
            }
        }

        // Each spring keeps its final position at 1, because startSprings animates every spring
        // from 0 to 1.
        mTransScaleSpring.spring =
            SpringForce(1f).setStiffness(
                mTriggerParams.getMSpringStiffnessTransScale()
            )
                .setDampingRatio(mTriggerParams.getMSpringDampingTransScale())
        mAlphaSpring.spring =
            SpringForce(1f).setStiffness(
                mTriggerParams.getMSpringStiffnessAlpha()
            )
                .setDampingRatio(mTriggerParams.getMSpringDampingAlpha())
        mTransScaleHideSpring.spring =
            SpringForce(1f)
                .setStiffness(mTriggerParams.getMSpringStiffTransScaleHide())
                .setDampingRatio(mTriggerParams.getMSpringDampingTransScaleHide())
        mAlphaHideSpring.spring =
            SpringForce(1f).setStiffness(
                mTriggerParams.getMSpringStiffAlphaHide()
            )
                .setDampingRatio(mTriggerParams.getMSpringDampingAlphaHide())
        mToggleSpring.spring =
            SpringForce(1f).setStiffness(
                mTriggerParams.getMSpringStiffnessToggle()
            )
                .setDampingRatio(mTriggerParams.getMSpringDampingToggle())

        // Called last so the new geometry and spring constants are in place before values are
        // restored.
        reset(backgroundView)
    }


    /**
     * The stored flag is true only when the params have an axis code for this entrance and the app
     * reports support. An entrance missing from the panel stays disabled whatever isSupport says.
     */
    fun setAppSupportEntranceType(entranceType: SelectionOptions, isSupport: Boolean) {
        val entranceAxisCode = mTriggerParams.getEntranceAxisCode(entranceType)
        // −1 from getEntranceAxisCode means this panel type has no slot for the entrance.
        val isEntranceSupportByParam = (entranceAxisCode != -1)
        val entranceAxisCodeForLog = mTriggerParams.getEntranceAxisCode(entranceType)
        if (LogUtils.isLoggableInfo() && !isEntranceSupportByParam) {
            val axisXY = decodeToAxisForLog(entranceAxisCodeForLog)
            LogUtils.i(
                "RapidReaction", TAG, "setAppSupportEntranceType, entranceType=$entranceType," +
                        " isSupport=$isSupport, entranceAxisCode=$entranceAxisCodeForLog," +
                        " axisXY=$axisXY"
            )
        }

        when (entranceType) {
            SelectionOptions.FLOATING_WINDOW -> {
                // Each entrance flag is updated independently, and unknown types change nothing.
                mIsAppSupportFloatWindow = isEntranceSupportByParam && isSupport
            }

            SelectionOptions.SPLIT_WINDOW -> {
                mIsAppSupportSplitWindow = isEntranceSupportByParam && isSupport
            }

            SelectionOptions.CAPSULE -> {
                mIsAppSupportCapsule = isEntranceSupportByParam && isSupport
            }

            else -> {

            }
        }
    }

    /**
     * Cancelling a running spring runs its end listener. That clears the helpers' running flags
     * and empties its callback lists, so a new selection starts from a clean set.
     */
    private fun cancelSelectOrUnselectAnimation() {
        mAlphaSpring.cancel()
        mTransScaleSpring.cancel()
        mAlphaHideSpring.cancel()
        mTransScaleHideSpring.cancel()
        mToggleSpring.cancel()
    }

    /**
     * Chooses content view targets. Without a triggered entrance every view rests at scale 1 with
     * no offset. When an entrance is triggered, the selected axis slides toward its expand rect
     * and the others shrink toward their zoom-out rect and vanish.
     */
    private fun getContentTargetProperties(
        selectAxisCode: Int,
        curViewAxisCode: Int,
        isEntranceTriggered: Boolean,
        appSupportValueFactor: Float
    ): AnimTargetProperties {
        // No rect info for this axis, for example a TYPE_UNSUPPORT_ANY view stored under −1,
        // resolves to a hidden, unscaled, unmoved view.
        val bgRectInfo = mTriggerParams.getBgRectInfo(curViewAxisCode) ?: return AnimTargetProperties(
            0f,
            PointF(1f, 1f),
            PointF(0f, 0f)
        )

        // A zero-size normal rect is treated like a missing rect, because the background helper
        // divides by these sizes.
        if (bgRectInfo.getBgNormalRect().width() == 0f || bgRectInfo.getBgNormalRect().height() == 0f) {
            LogUtils.w(
                "RapidReaction", TAG,
                "getContentTargetProperties: bgNormalScale width or height is zero, bgRectInfo=$bgRectInfo"
            )
            return AnimTargetProperties(0f, PointF(1f, 1f), PointF(0f, 0f))
        }

        if (isEntranceTriggered) {
            // Views of axes other than the selected one are shrunk to half size, made transparent
            // and moved to the zoom-out rect centre.
            if (selectAxisCode != curViewAxisCode) {
                // not selected bg rect
                val normalAlpha = 0f
                val normalScaleX = 0.5f
                val normalScaleY = 0.5f
                val centerTransX =
                    bgRectInfo.getBgZoomOutRect().centerX() - bgRectInfo.getBgNormalRect()
                        .centerX()
                val centerTransY =
                    bgRectInfo.getBgZoomOutRect().centerY() - bgRectInfo.getBgNormalRect()
                        .centerY()
                return AnimTargetProperties(
                    normalAlpha,
                    PointF(normalScaleX, normalScaleY),
                    PointF(centerTransX, centerTransY)
                )
            } else {
                // selected bg rect
                when (mCurrentTouchRotation) {
                    // In portrait touch rotations the selected content moves only horizontally,
                    // toward the expand rect centre. In other rotations it moves only vertically.
                    Surface.ROTATION_0, Surface.ROTATION_180 -> {
                        val expandScaleX = 1f
                        val expandScaleY = 1f
                        val centerTransX =
                            bgRectInfo.getBgExpandRect().centerX() - bgRectInfo.getBgNormalRect()
                                .centerX()
                        return AnimTargetProperties(
                            appSupportValueFactor,
                            PointF(expandScaleX, expandScaleY),
                            PointF(centerTransX, 0f)
                        )
                    }

                    else -> {
                        val expandScaleX = 1f
                        val expandScaleY = 1f
                        val centerTransY =
                            bgRectInfo.getBgExpandRect().centerY() - bgRectInfo.getBgNormalRect()
                                .centerY()
                        return AnimTargetProperties(
                            appSupportValueFactor,
                            PointF(expandScaleX, expandScaleY),
                            PointF(0f, centerTransY)
                        )
                    }
                }
            }
        } else {
            // No entrance triggered, for example a selection outside the top row: views return to
            // their normal place, dimmed to 0.3 when unsupported.
            val normalScaleX = 1f
            val normalScaleY = 1f
            val normalTransX: Float = 0f
            val normalTransY: Float = 0f
            return AnimTargetProperties(
                appSupportValueFactor,
                PointF(normalScaleX, normalScaleY),
                PointF(normalTransX, normalTransY)
            )
        }
    }

    /**
     * Chooses background rect targets. Unlike content views, rects are scaled to the real expand
     * or zoom-out size instead of a fixed factor.
     */
    private fun getBgTargetProperties(
        selectAxisCode: Int,
        curViewAxisCode: Int,
        isEntranceTriggered: Boolean,
        appSupportValueFactor: Float
    ): AnimTargetProperties {
        val bgRectInfo = mTriggerParams.getBgRectInfo(curViewAxisCode)
            ?: return AnimTargetProperties(0f, PointF(1f, 1f), PointF(0f, 0f))

        if (bgRectInfo.getBgNormalRect().width() == 0f || bgRectInfo.getBgNormalRect().height() == 0f) {
            LogUtils.w(
                "RapidReaction", TAG,
                "getBgTargetProperties: bgNormalScale width or height is zero, bgRectInfo=$bgRectInfo"
            )
            return AnimTargetProperties(0f, PointF(1f, 1f), PointF(0f, 0f))
        }

        // Selected rects reach alpha 0.6 and resting rects 0.2, both multiplied by the support
        // factor. An unsupported resting rect shows 0.3 × 0.2 = 0.06.
        val expandAlpha = 0.6f
        val normalAlpha = 0.2f
        if (isEntranceTriggered) {
            if (selectAxisCode == curViewAxisCode) {
                // selected bg rect
                val selectedScaleX = bgRectInfo.getBgExpandRect().width() / bgRectInfo.getBgNormalRect().width()
                val selectedScaleY = bgRectInfo.getBgExpandRect().height() / bgRectInfo.getBgNormalRect().height()
                val centerTranslateX =
                    bgRectInfo.getBgExpandRect().centerX() - bgRectInfo.getBgNormalRect()
                        .centerX()
                val centerTranslateY =
                    bgRectInfo.getBgExpandRect().centerY() - bgRectInfo.getBgNormalRect()
                        .centerY()
                return AnimTargetProperties(
                    appSupportValueFactor * expandAlpha,
                    PointF(selectedScaleX, selectedScaleY),
                    PointF(centerTranslateX, centerTranslateY)
                )
            } else {
                // not selected bg rect
                val otherScaleX = bgRectInfo.getBgZoomOutRect().width() / bgRectInfo.getBgNormalRect().width()
                val otherScaleY = bgRectInfo.getBgZoomOutRect().height() / bgRectInfo.getBgNormalRect().height()
                val centerTranslateX =
                    bgRectInfo.getBgZoomOutRect().centerX() - bgRectInfo.getBgNormalRect()
                        .centerX()
                val centerTranslateY =
                    bgRectInfo.getBgZoomOutRect().centerY() - bgRectInfo.getBgNormalRect()
                        .centerY()
                return AnimTargetProperties(
                    0f,
                    PointF(otherScaleX, otherScaleY),
                    PointF(centerTranslateX, centerTranslateY)
                )
            }
        } else {
            // Resting state: normal size, no offset, alpha 0.2 times the support factor.
            val normalScaleX = 1f
            val normalScaleY = 1f
            val normalTranslateX: Float = 0f
            val normalTranslateY: Float = 0f
            return AnimTargetProperties(
                appSupportValueFactor * normalAlpha,
                PointF(normalScaleX, normalScaleY),
                PointF(normalTranslateX, normalTranslateY)
            )
        }
    }

    /**
     * Starts only the springs that received callbacks, each from 0 to 1. A spring left without
     * callbacks is not run.
     */
    private fun startSprings() {
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(
                "RapidReaction", TAG, "startSprings: " +
                        "mAlphaUpdateListeners.size=${mAlphaUpdateListeners.size}," +
                        " mTransScaleUpdateListeners.size=${mTransScaleUpdateListeners.size}," +
                        " mAlphaUpdateHideListeners.size=${mAlphaUpdateHideListeners.size}," +
                        " mTransScaleUpdateHideListeners.size=${mTransScaleUpdateHideListeners.size}," +
                        " mToggleUpdateListeners.size=${mToggleUpdateListeners.size}," +
                        " mAlphaAnimEndListeners.size=${mAlphaAnimEndListeners.size}," +
                        " mTransScaleAnimEndListeners.size=${mTransScaleAnimEndListeners.size}," +
                        " mAlphaAnimEndHideListeners.size=${mAlphaAnimEndHideListeners.size}," +
                        " mTransScaleAnimEndHideListeners.size=${mTransScaleAnimEndHideListeners.size}," +
                        " mToggleAnimEndListeners.size=${mToggleAnimEndListeners.size}"
            )
        }

        // setStartValue(0) resets progress every time, so helper ranges recorded at start time map
        // from their current values.
        if (mAlphaUpdateListeners.isNotEmpty()) {
            mAlphaSpring.setStartValue(0f)
                .animateToFinalPosition(1f)
        }
        if (mTransScaleUpdateListeners.isNotEmpty()) {
            mTransScaleSpring.setStartValue(0f)
                .animateToFinalPosition(1f)
        }
        if (mAlphaUpdateHideListeners.isNotEmpty()) {
            mAlphaHideSpring.setStartValue(0f)
                .animateToFinalPosition(1f)
        }
        if (mTransScaleUpdateHideListeners.isNotEmpty()) {
            mTransScaleHideSpring.setStartValue(0f)
                .animateToFinalPosition(1f)
        }
        if (mToggleUpdateListeners.isNotEmpty()) {
            mToggleSpring.setStartValue(0f)
                .animateToFinalPosition(1f)
        }
    }

    /**
     * Turns a selected axis into spring runs for every content view and background rect, then
     * starts the springs. Callers cancel the previous springs first so stale callbacks are
     * cleared.
     */
    private fun checkAndStartSpringAnim(selectAxisCode: Int) {
        val targetAxisXY = decodeToAxisXY(selectAxisCode)
        val triggerType = mTriggerParams.getEntranceType(selectAxisCode)
        // An entrance is triggered only when the decoded y of the selected axis is Gravity.TOP and
        // that axis has an entrance type other than NONE.
        val isEntranceTriggered = (targetAxisXY.y == Gravity.TOP) && (triggerType != SelectionOptions.NONE)
        mAxisCode2ViewHelpers.forEach {
            val curViewAxisCode = it.key
            val entranceType = mTriggerParams.getEntranceType(curViewAxisCode)
            // Supported entrances animate at full strength, and unsupported or NONE entrances use
            // 0.3 as the alpha multiplier.
            val appSupportValueFactor = if (entranceType != SelectionOptions.NONE && isAppSupportEntranceType(entranceType)) {
                1f
            } else {
                0.3f
            }
            val targetProperties = getContentTargetProperties(
                selectAxisCode,
                curViewAxisCode,
                isEntranceTriggered,
                appSupportValueFactor
            )
            it.value.forEach { helper ->
                val isSelectScale = selectAxisCode == curViewAxisCode
                val toggleProgress = if (isSelectScale) 1f else 0f
                // Without a triggered entrance everything uses the show springs. Once triggered,
                // only the selected axis stays on the show springs and the rest use the hide
                // springs.
                val isToShow = (!isEntranceTriggered || isSelectScale)
                helper.onAlphaSpringStart(targetProperties.targetAlpha, this, isToShow)
                helper.onScaleSpringStart(targetProperties.targetScale, this, isToShow)
                helper.onTranslationSpringStart(targetProperties.targetTranslation, this, isToShow)
                // Toggle targets 1 for views of the selected axis and 0 for the others, whether or
                // not an entrance is triggered.
                helper.onToggleSpringStart(toggleProgress, this)
            }
        }

        mAxisCode2BgPaints.forEach {
            val curViewAxisCode = it.key
            val entranceType = mTriggerParams.getEntranceType(curViewAxisCode)
            val appSupportValueFactor = if (entranceType != SelectionOptions.NONE && isAppSupportEntranceType(entranceType)) {
                1f
            } else {
                0.3f
            }
            val targetProperties = getBgTargetProperties(
                selectAxisCode,
                curViewAxisCode,
                isEntranceTriggered,
                appSupportValueFactor
            )
            // Same show or hide split as the content views, so a rect and its content use matching
            // springs.
            val isToShow = (!isEntranceTriggered || (selectAxisCode == curViewAxisCode))
            it.value.onAlphaSpringStart(targetProperties.targetAlpha, this, isToShow)
            it.value.onScaleSpringStart(targetProperties.targetScale, this, isToShow)
            it.value.onTranslationSpringStart(targetProperties.targetTranslation, this, isToShow)
        }

        // Haptic feedback happens only when an entrance is triggered.
        if (isEntranceTriggered) {
            VibrationUtils.vibrate(mContext, 1)
        }

        // Runs after all helpers have registered, because startSprings skips any spring whose
        // callback list is empty.
        startSprings()

        // With system animators disabled the springs jump straight to their final state, so
        // targets are applied at once.
        if (!ValueAnimator.areAnimatorsEnabled()) {
            mAlphaSpring.skipToEnd()
            mTransScaleSpring.skipToEnd()

            mAlphaHideSpring.skipToEnd()
            mTransScaleHideSpring.skipToEnd()

            mToggleSpring.skipToEnd()
        }
    }

    /**
     * Ties a content view to its background paint. Title and icon colours follow the paint alpha,
     * and for TYPE_FOR_SELECTED views the title's max width and max lines follow the paint's size
     * as it animates.
     */
    private fun linkContentWithBg(
        childView: View,
        bgRectPaint: RectPaint,
        linkEntranceType: SelectionOptions,
        viewTypeInfo: ViewTypeInfo
    ) {
        val titleView = childView.requireViewById<TextView>(R.id.rapid_title)
        val iconView = childView.requireViewById<RapidIconView>(R.id.rapid_icon)

        // tint title and icon according to the bg rect alpha
        val limitedProgress = 0.2f
        // Alpha at or below 0.2 gives white, at or above 0.6 gives black, and 0.4 gives the
        // halfway colour between them.
        bgRectPaint.addAlphaChangeListener {
            val limitedMinProgress = Utilities.getProgress(
                Utilities.boundToRange(it, limitedProgress, 0.6f),
                limitedProgress, 0.6f
            )
            val titleColor = mColorInterpolator.evaluate(
                limitedMinProgress,
                Color.WHITE,
                Color.BLACK
            ) as Int
            titleView.setTextColor(titleColor)
            iconView.setIconColor(titleColor)
        }
        // Normal, unsupported and other view types get colour tinting only.
        if (viewTypeInfo != ViewTypeInfo.TYPE_FOR_SELECTED) {
            // only the selected content follows the bg rect size
            return
        }
        // Only the floating window entrance reserves width, and only on phones that are not
        // tablets or expanded fold screens in rotations 0 and 180. There the whole expand rect
        // width is subtracted from the title width.
        val ignoreWidthBySpecialEntrance = when (linkEntranceType) {
            SelectionOptions.SPLIT_WINDOW,
            SelectionOptions.CAPSULE -> {
                null
            }

            SelectionOptions.FLOATING_WINDOW -> {
                Supplier {
                    var ignoreWidth = 0f
                    // The supplier runs on each width change, so it reads the current rotation and
                    // expand rect rather than values captured at link time.
                    if (!ScreenUtils.isTablet() && !ScreenUtils.isFoldScreenExpanded()) {
                        when (mCurrentTouchRotation) {
                            Surface.ROTATION_0, Surface.ROTATION_180 -> {
                                val extraWidthMargin =
                                    bgRectPaint.getMExpandRect().width()
                                ignoreWidth = extraWidthMargin
                            }

                            else -> {

                            }
                        }
                    }
                    ignoreWidth
                }
            }

            else -> {
                null
            }
        }

        // Title width is the background width minus both title margins and any reserved width.
        // Example: 300 − 16 − 16 − 0 gives 268.
        val normalWidthListenerRunner: (bgWidth: Int) -> Unit = { bgWidth ->
            val widthLeaveMarginLeftAndRight =
                bgWidth -
                        mTriggerParams.getMTVMarginLeft() -
                        mTriggerParams.getMTVMarginRight()
            val interWidth =
                widthLeaveMarginLeftAndRight - (ignoreWidthBySpecialEntrance?.get() ?: 0f)

            if (titleView.maxWidth != interWidth.toInt()) {
                titleView.maxWidth = interWidth.toInt()
            }
        }

        // fit the title's max lines into the space left below the icon
        val normalHeightListenerRunner: (bgHeight: Int) -> Unit = { bgHeight ->
            val contentMarginTop = mTriggerParams.getMTVMarginTop() + mTriggerParams.getMIconViewMarginTop()
            val maxLines = max(
                (bgHeight - (mTriggerParams.getMTVMarginBottom() + contentMarginTop + iconView.height).toInt()) /
                        titleView.lineHeight,
                1
            )
            if (titleView.maxLines != maxLines) {
                // Example: a height of 300, with margins summing to 60 and an icon 80 tall, leaves
                // 160. At a line height of 40 that allows 4 lines, and the result is never below
                // 1.
                titleView.maxLines = maxLines
            }
        }

        // In rotations 0 and 180 a width change sets the title width. In other rotations the
        // panel's width axis maps to the title's line count instead.
        bgRectPaint.addWidthChangeListener(Consumer {
            when (mCurrentTouchRotation) {
                Surface.ROTATION_0, Surface.ROTATION_180 -> {
                    normalWidthListenerRunner(it)
                }

                else -> {
                    // The paint translation is negated for ROTATION_90, so the same movement away
                    // from the edge adds height in both sideways rotations.
                    val transX = if (mCurrentTouchRotation == Surface.ROTATION_90) {
                        -bgRectPaint.getMTranslationX()
                    } else {
                        bgRectPaint.getMTranslationX()
                    }
                    val maxWidth = it
                    // Combines half the new width with half the base rect width plus the offset.
                    // Example: new width 200, base 160 and offset 20 give 100 + 100 = 200.
                    val horizontalCenter =
                        maxWidth / 2 + (bgRectPaint.getMBaseRect().width() / 2 + transX).toInt()
                    normalHeightListenerRunner(horizontalCenter)
                }
            }
        })

        // Mirror of the width listener: height drives line count in rotations 0 and 180 and title
        // width in the others.
        bgRectPaint.addHeightChangeListener(Consumer {
            when (mCurrentTouchRotation) {
                Surface.ROTATION_0, Surface.ROTATION_180 -> {
                    val transY = bgRectPaint.getMTranslationY()
                    val maxHeight = it
                    // Example: new height 240, base height 200 and translation −10 give 120 + 90 =
                    // 210, which is then used for the line count.
                    val verticalCenter =
                        maxHeight / 2 + (bgRectPaint.getMBaseRect().height() / 2 + transY).toInt()
                    normalHeightListenerRunner(verticalCenter)
                }

                else -> {
                    normalWidthListenerRunner(it)
                }
            }
        })
    }

    /**
     * Looks up the rect info through the entrance's axis code. The result can be null, for example
     * for an entrance the panel has no slot for.
     */
    fun getBgRectInfo(entranceType: SelectionOptions): TriggerPanelBgRectInfo? {
        val entranceAxisCode =
            mTriggerParams.getEntranceAxisCode(entranceType)
        val bgRectInfo = mTriggerParams.getBgRectInfo(entranceAxisCode)
        return bgRectInfo
    }

    /**
     * Adds a content view and wires it to its axis. Entrances with an axis code and rect info get
     * a shared background paint (created once per axis) and colour or size linking.
     * TYPE_UNSUPPORT_ANY views are added without a paint. Any other view lacking a slot is logged
     * and not added.
     */
    fun addViewToPanel(
        entranceType: SelectionOptions,
        viewTypeInfo: ViewTypeInfo,
        childView: View,
        parentView: OplusBaseTriggerPanelView,
        bgView: MultiRectangleBackgroundView
    ) {
        val entranceAxisCode = mTriggerParams.getEntranceAxisCode(entranceType)
        val bgRectInfo = mTriggerParams.getBgRectInfo(entranceAxisCode)
        // Only the first background view is kept for invalidation during springs.
        if (mPanelBgView == null) {
            mPanelBgView = bgView
        }

        val contentViewAnimHelper =
            ContentViewAnimHelper(childView, viewTypeInfo, entranceType)

        // A view goes to a paint only when the entrance exists in the params and has geometry.
        if (entranceAxisCode != -1 && bgRectInfo != null) {
            parentView.addView(
                childView,
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            )

            // Several views can share one axis, so the list is created once and appended to.
            if (!mAxisCode2ViewHelpers.containsKey(entranceAxisCode)) {
                mAxisCode2ViewHelpers[entranceAxisCode] =
                    ArrayList<ContentViewAnimHelper>()
            }

            var bgRectPaint: RectPaint
            // The first view of an axis creates the paint and its helper and registers it with the
            // background view. Later views reuse the same paint.
            if (!mAxisCode2BgPaints.containsKey(entranceAxisCode)) {
                bgRectPaint = RectPaint(Paint(), bgRectInfo, entranceType)
                val bgRectAnimHelper =
                    BgRectAnimHelper(bgRectPaint)
                // Clears listeners on the new paint before any are added, so only the links made
                // below remain.
                bgRectPaint.clearAllListeneres()
                bgView.addBgRectPaint(bgRectPaint)
                mAxisCode2BgPaints[entranceAxisCode] = bgRectAnimHelper
            } else {
                bgRectPaint = mAxisCode2BgPaints[entranceAxisCode]!!.mRectPaint
            }

            if (LogUtils.isLoggableInfo()) {
                LogUtils.i("RapidReaction", TAG, "addViewToPanel, entranceType=$entranceType, viewTypeInfo=$viewTypeInfo")
            }

            val curList = mAxisCode2ViewHelpers[entranceAxisCode]
            if (curList != null) {
                curList.add(contentViewAnimHelper)
            } else {
                LogUtils.w(TAG, "addViewToPanel: contentAnimHelper add fail")
            }

            // Called for every added view, so each view of an axis adds its own listeners to the
            // shared paint.
            linkContentWithBg(
                childView = childView,
                bgRectPaint = bgRectPaint,
                linkEntranceType = entranceType,
                viewTypeInfo = viewTypeInfo
            )
        } else {
            // Views without a usable slot are kept only if they are TYPE_UNSUPPORT_ANY. They are
            // stored under the returned axis code and are animated with the missing-rect targets.
            when (viewTypeInfo) {
                ViewTypeInfo.TYPE_UNSUPPORT_ANY -> {
                    if (!mAxisCode2ViewHelpers.containsKey(entranceAxisCode)) {
                        mAxisCode2ViewHelpers[entranceAxisCode] =
                            ArrayList<ContentViewAnimHelper>()
                    }
                    parentView.addView(
                        childView,
                        ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    )

                    val curList = mAxisCode2ViewHelpers[entranceAxisCode]
                    if (curList != null) {
                        curList.add(contentViewAnimHelper)
                    } else {
                        LogUtils.w(TAG, "addViewToPanel: contentAnimHelper add fail")
                    }
                }

                else -> {
                    val axisXY = decodeToAxisForLog(entranceAxisCode)
                    LogUtils.w(
                        TAG,
                        "addViewToPanel: waring, add fail, entranceType=$entranceType," +
                                " entranceTypeAxisCode=${axisXY}, bgRectInfo=$bgRectInfo"
                    )
                }
            }
        }
    }

    /**
     * Background height is the content height plus the icon top margin on both sides. Paints are
     * refreshed only when the params report a changed height.
     */
    fun updateBgHeightInNormalIfNeed(contentHeightInNormal: Float) {
        val isNewHeight = mTriggerParams.setBgHeightInNormal(
            contentHeightInNormal + mTriggerParams.getMIconViewMarginTop() * 2,
            mContext,
            mCurrentTouchRotation,
            mCurrentDisplayRotation
        )
        if (!isNewHeight) {
            return
        }

        mAxisCode2BgPaints.forEach {
            val bgRectInfo = mTriggerParams.getBgRectInfo(it.key)
            if (bgRectInfo != null) {
                it.value.mRectPaint.updateRectInfo(bgRectInfo)
            }
        }
    }

    /**
     * Last values written by the five springs through the companion properties. Nothing else reads
     * them.
     */
    private var mTransScaleSpringProgress: Float = 0f
    private var mAlphaSpringProgress: Float = 0f

    private var mTransScaleSpringHideProgress: Float = 0f
    private var mAlphaSpringHideProgress: Float = 0f
    private var mToggleSpringProgress: Float = 0f

    private fun onTransScaleAnimUpdate(progress: Float) {
        mTransScaleSpringProgress = progress
    }

    private fun onAlphaAnimUpdate(progress: Float) {
        mAlphaSpringProgress = progress
    }

    private fun onTransScaleHideAnimUpdate(progress: Float) {
        mTransScaleSpringHideProgress = progress
    }

    private fun onAlphaHideAnimUpdate(progress: Float) {
        mAlphaSpringHideProgress = progress
    }

    private fun onToggleAnimUpdate(progress: Float) {
        mToggleSpringProgress = progress
    }

    /**
     * Per-run callback lists for the show and hide springs. Helpers fill them before startSprings,
     * and each spring's end listener empties its own list.
     */
    private val mTransScaleUpdateListeners = ArrayList<Consumer<Float>>()
    private val mAlphaUpdateListeners = ArrayList<Consumer<Float>>()

    private val mTransScaleUpdateHideListeners = ArrayList<Consumer<Float>>()
    private val mAlphaUpdateHideListeners = ArrayList<Consumer<Float>>()

    private val mToggleUpdateListeners = ArrayList<Consumer<Float>>()

    /**
     * isToShow picks the show list or the hide list. A listener object already present is not
     * added twice.
     */
    private fun addAlphaUpdateListener(listener: Consumer<Float>, isToShow: Boolean) {
        if (isToShow) {
            if (!mAlphaUpdateListeners.contains(listener)) {
                mAlphaUpdateListeners.add(listener)
            }
        } else {
            if (!mAlphaUpdateHideListeners.contains(listener)) {
                mAlphaUpdateHideListeners.add(listener)
            }
        }
    }

    private fun clearAlphaUpdateListeners(isToShow: Boolean) {
        if (isToShow) {
            mAlphaUpdateListeners.clear()
        } else {
            mAlphaUpdateHideListeners.clear()
        }
    }

    private fun addTransScaleUpdateListener(listener: Consumer<Float>, isToShow: Boolean) {
        if (isToShow) {
            if (!mTransScaleUpdateListeners.contains(listener)) {
                mTransScaleUpdateListeners.add(listener)
            }
        } else {
            if (!mTransScaleUpdateHideListeners.contains(listener)) {
                mTransScaleUpdateHideListeners.add(listener)
            }
        }
    }

    private fun clearTransScaleUpdateListeners(isToShow: Boolean) {
        if (isToShow) {
            mTransScaleUpdateListeners.clear()
        } else {
            mTransScaleUpdateHideListeners.clear()
        }
    }

    private fun addToggleUpdateListener(listener: Consumer<Float>) {
        if (!mToggleUpdateListeners.contains(listener)) {
            mToggleUpdateListeners.add(listener)
        }
    }

    private fun clearToggleUpdateListeners() {
        mToggleUpdateListeners.clear()
    }

    /**
     * End callbacks reset the helpers' running flags. Each list is emptied together with its
     * update list when its spring ends.
     */
    private val mTransScaleAnimEndListeners = ArrayList<Runnable>()
    private val mAlphaAnimEndListeners = ArrayList<Runnable>()

    private val mTransScaleAnimEndHideListeners = ArrayList<Runnable>()
    private val mAlphaAnimEndHideListeners = ArrayList<Runnable>()

    private val mToggleAnimEndListeners = ArrayList<Runnable>()

    private fun addAlphaEndListener(listener: Runnable, isToShow: Boolean) {
        if (isToShow) {
            if (!mAlphaAnimEndListeners.contains(listener)) {
                mAlphaAnimEndListeners.add(listener)
            }
        } else {
            if (!mAlphaAnimEndHideListeners.contains(listener)) {
                mAlphaAnimEndHideListeners.add(listener)
            }
        }
    }

    /**
     * Empties the update list as well as the end list, so no callback outlives the run it was
     * registered for.
     */
    private fun clearAlphaEndListeners(isToShow: Boolean) {
        clearAlphaUpdateListeners(isToShow)
        if (isToShow) {
            mAlphaAnimEndListeners.clear()
        } else {
            mAlphaAnimEndHideListeners.clear()
        }
    }

    private fun addTransScaleEndListener(listener: Runnable, isToShow: Boolean) {
        if (isToShow) {
            if (!mTransScaleAnimEndListeners.contains(listener)) {
                mTransScaleAnimEndListeners.add(listener)
            }
        } else {
            if (!mTransScaleAnimEndHideListeners.contains(listener)) {
                mTransScaleAnimEndHideListeners.add(listener)
            }
        }
    }

    private fun clearTransScaleEndListeners(isToShow: Boolean) {
        clearTransScaleUpdateListeners(isToShow)
        if (isToShow) {
            mTransScaleAnimEndListeners.clear()
        } else {
            mTransScaleAnimEndHideListeners.clear()
        }

    }

    private fun addToggleEndListener(listener: Runnable) {
        if (!mToggleAnimEndListeners.contains(listener)) {
            mToggleAnimEndListeners.add(listener)
        }
    }

    private fun clearToggleEndListeners() {
        clearToggleUpdateListeners()
        mToggleAnimEndListeners.clear()
    }

    /**
     * Five springs: show and hide for translation with scale, show and hide for alpha, and one
     * toggle. All are animated from 0 to 1.
     */
    private val mTransScaleSpring: SpringAnimation
    private val mAlphaSpring: SpringAnimation

    private val mTransScaleHideSpring: SpringAnimation
    private val mAlphaHideSpring: SpringAnimation

    private val mToggleSpring: SpringAnimation

    /**
     * Builds each spring from the params: force, max value, minimum visible change, an update
     * listener that forwards progress, and an end listener that runs and then clears the end
     * callbacks.
     */
    init {
        // init show trans and scale animator
        mTransScaleSpring = SpringAnimation(this, TRANS_SCALE_SPRING_PROPERTY).also {
            it.spring = SpringForce(1f).setStiffness(
                mTriggerParams.getMSpringStiffnessTransScale()
            )
                .setDampingRatio(mTriggerParams.getMSpringDampingTransScale())
            it.setMaxValue(mTriggerParams.getMSpringMaxValTransScale())
            it.setMinimumVisibleChange(mTriggerParams.getMSpringMinVisChangeTransScale())
            // Invalidates the panel background so paint changes made by helpers are drawn, then
            // forwards the progress to each registered helper.
            it.addUpdateListener { animation, value, velocity ->
                mPanelBgView?.invalidate()

                mTransScaleUpdateListeners.forEach {
                    it.accept(value)
                }
            }
            // Runs on natural end and on cancel, so helpers always see their running flag cleared.
            it.addEndListener { animation, canceled, value, velocity ->
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i("RapidReaction", TAG, "mTransScaleSpring: end: canceled=${canceled}")
                }
                mTransScaleAnimEndListeners.forEach {
                    it.run()
                }
                // Clears only the show-side lists; the hide spring clears its own.
                clearTransScaleEndListeners(true)
            }
        }
        mAlphaSpring = SpringAnimation(this, ALPHA_SPRING_PROPERTY).also {
            it.spring = SpringForce(1f).setStiffness(
                mTriggerParams.getMSpringStiffnessAlpha()
            )
                .setDampingRatio(mTriggerParams.getMSpringDampingAlpha())
            it.setMaxValue(mTriggerParams.getMSpringMaxValAlpha())
            it.setMinimumVisibleChange(mTriggerParams.getMSpringMinVisChangeAlpha())
            it.addUpdateListener { animation, value, velocity ->
                mPanelBgView?.invalidate()

                mAlphaUpdateListeners.forEach {
                    it.accept(value)
                }
            }
            it.addEndListener { animation, canceled, value, velocity ->
                mAlphaAnimEndListeners.forEach {
                    it.run()
                }
                clearAlphaEndListeners(true)
            }
        }

        // init hide trans and scale animator
        mTransScaleHideSpring = SpringAnimation(this, TRANS_SCALE_SPRING_HIDE).also {
            it.spring = SpringForce(1f).setStiffness(
                mTriggerParams.getMSpringStiffTransScaleHide()
            )
                .setDampingRatio(mTriggerParams.getMSpringDampingTransScaleHide())
            it.setMaxValue(mTriggerParams.getMSpringMaxValTransScale())
            it.setMinimumVisibleChange(mTriggerParams.getMSpringMinVisChangeTransScale())
            it.addUpdateListener { animation, value, velocity ->
                mPanelBgView?.invalidate()

                mTransScaleUpdateHideListeners.forEach {
                    it.accept(value)
                }
            }
            it.addEndListener { animation, canceled, value, velocity ->
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i("RapidReaction", TAG, "mTransScaleHideSpring: end: canceled=${canceled}")
                }
                mTransScaleAnimEndHideListeners.forEach {
                    it.run()
                }
                clearTransScaleEndListeners(false)
            }
        }
        mAlphaHideSpring = SpringAnimation(this, ALPHA_SPRING_HIDE).also {
            it.spring = SpringForce(1f).setStiffness(
                mTriggerParams.getMSpringStiffAlphaHide()
            )
                .setDampingRatio(mTriggerParams.getMSpringDampingAlphaHide())
            it.setMaxValue(mTriggerParams.getMSpringMaxValAlpha())
            it.setMinimumVisibleChange(mTriggerParams.getMSpringMinVisChangeAlpha())
            it.addUpdateListener { animation, value, velocity ->
                mPanelBgView?.invalidate()

                mAlphaUpdateHideListeners.forEach {
                    it.accept(value)
                }
            }
            it.addEndListener { animation, canceled, value, velocity ->
                mAlphaAnimEndHideListeners.forEach {
                    it.run()
                }
                clearAlphaEndListeners(false)
            }
        }

        // init toggle animator
        mToggleSpring = SpringAnimation(this, TOGGLE_SPRING_PROPERTY).also {
            it.spring = SpringForce(1f).setStiffness(
                mTriggerParams.getMSpringStiffnessToggle()
            )
                .setDampingRatio(mTriggerParams.getMSpringDampingToggle())
            it.setMaxValue(mTriggerParams.getMSpringMaxValToggle())
            it.setMinimumVisibleChange(mTriggerParams.getMSpringMinVisChangeToggle())
            // The toggle spring changes title alpha on views only, so it does not invalidate the
            // background view.
            it.addUpdateListener { animation, value, velocity ->
                mToggleUpdateListeners.forEach {
                    it.accept(value)
                }
            }
            it.addEndListener { animation, canceled, value, velocity ->
                mToggleAnimEndListeners.forEach {
                    it.run()
                }
                clearToggleEndListeners()
            }
        }

        // Initial support equals whether the panel has a slot for the entrance.
        // setAppSupportEntranceType can later only narrow it.
        val shouldSupportSplitWindow = mTriggerParams.getEntranceAxisCode(SelectionOptions.SPLIT_WINDOW) != -1
        mIsAppSupportSplitWindow = shouldSupportSplitWindow

        val shouldSupportFloatWindow = mTriggerParams.getEntranceAxisCode(SelectionOptions.FLOATING_WINDOW) != -1
        mIsAppSupportFloatWindow = shouldSupportFloatWindow

        val shouldSupportCapsule = mTriggerParams.getEntranceAxisCode(SelectionOptions.CAPSULE) != -1
        mIsAppSupportCapsule = shouldSupportCapsule
    }

    /**
     * Builds the panel entrance animator. The panel alpha follows the animation fraction, each
     * view and rect grows from 0.9 to 1, and alphas are set to their resting values scaled by
     * support. Duration and start are left to the caller.
     */
    fun createShowPanelAnimator(
        panel: MultiTriggerPanelView,
        backgroundView: MultiRectangleBackgroundView
    ): ValueAnimator {
        LogUtils.d("RapidReaction", TAG, "createShowPanelAnimator()")
        return ValueAnimator.ofFloat(0f, 1f).also {
            it.addUpdateListener {
                val progress = it.animatedFraction

                // Maps the fraction onto 0..1, so the panel alpha equals the fraction.
                val minProgress =
                    Utilities.mapRange(progress, 0f, 1f)
                // Scale runs from 0.9 to 1; a fraction of 0.5 gives 0.95.
                val linearProgress = Utilities.mapRange(progress, 0.9f, 1f)
                View.ALPHA.set(panel, minProgress)
                mAxisCode2ViewHelpers.forEach {
                    val curViewAxisCode = it.key
                    val entranceType = mTriggerParams.getEntranceType(curViewAxisCode)
                    // Unlike checkAndStartSpringAnim, NONE needs no separate check here because
                    // isAppSupportEntranceType already returns false for it.
                    val appSupportValueFactor = if (isAppSupportEntranceType(entranceType)) {
                        1f
                    } else {
                        0.3f
                    }
                    it.value.forEach {
                        it.updateScaleWithHand(linearProgress, linearProgress)
                        it.updateAlphaWithHand(appSupportValueFactor)
                    }
                }
                mAxisCode2BgPaints.forEach {
                    val curViewAxisCode = it.key
                    val entranceType = mTriggerParams.getEntranceType(curViewAxisCode)
                    val appSupportValueFactor = if (isAppSupportEntranceType(entranceType)) {
                        1f
                    } else {
                        0.3f
                    }
                    it.value.updateScaleWithHand(linearProgress, linearProgress)
                    // Resting background alpha is 0.2 times the support factor, matching
                    // getBgTargetProperties without a trigger.
                    it.value.updateAlphaWithHand(appSupportValueFactor * 0.2f)
                }

                backgroundView.invalidate()
            }
        }
    }

    /**
     * Reacts to a new selected axis: it records the axes, restarts the springs toward the new
     * targets and reports the entrance the selection now stands for.
     */
    fun createTriggerRowAnimator(
        currentSelectedAreaAxis: Int,
        lastSelectedAreaAxis: Int,
        callback: Consumer<SelectionOptions>
    ) {
        val curAxis = mCurSelectAxisCode
        // The same axis again does nothing, so repeated touch events inside one cell start no new
        // springs and send no callback.
        if (curAxis == currentSelectedAreaAxis) {
            return
        }
        val trigType = mTriggerParams.getEntranceType(currentSelectedAreaAxis)
        // Unsupported entrances are reported as NONE, even though the selected cell still
        // animates.
        val selectionType = if (isAppSupportEntranceType(trigType)) {
            trigType
        } else {
            SelectionOptions.NONE
        }

        if (LogUtils.isLoggableDebug()) {
            val axisXY1 = decodeToAxisForLog(mLastSelectAxisCode)
            val axisXY2 = decodeToAxisForLog(lastSelectedAreaAxis)
            val axisXY3 = decodeToAxisForLog(mCurSelectAxisCode)
            val axisXY4 = decodeToAxisForLog(currentSelectedAreaAxis)
            LogUtils.d(
                "RapidReaction", TAG,
                "createSelectSwitchedAnimator: mLastSelectAxisCode=$axisXY1, lastSelectedAreaAxis=$axisXY2," +
                        " mCurSelectAxisCode=$axisXY3, currentSelectedAreaAxis=$axisXY4," +
                        " entranceType=$trigType, selectionType=$selectionType"
            )
        }

        // The current axis must be stored before starting the springs, which read
        // mCurSelectAxisCode.
        mLastSelectAxisCode = lastSelectedAreaAxis
        mCurSelectAxisCode = currentSelectedAreaAxis
        cancelSelectOrUnselectAnimation()
        checkAndStartSpringAnim(mCurSelectAxisCode)

        // The callback runs after the springs are started.
        callback.accept(selectionType)
    }

    /**
     * Fades every content view and background rect to alpha 0 on the show alpha spring. Scale,
     * translation and toggle are not started here.
     */
    fun createExitAnimation() {
        cancelSelectOrUnselectAnimation()

        mAxisCode2ViewHelpers.forEach {
            it.value.forEach {
                val targetAlpha = 0f
                // Views of type TYPE_OTHER ignore this request and keep their alpha.
                it.onAlphaSpringStart(targetAlpha, this, true)
            }
        }

        mAxisCode2BgPaints.forEach {
            it.value.onAlphaSpringStart(0f, this, true)
        }

        startSprings()
    }

    /**
     * Same spring restart as createTriggerRowAnimator but without the same-axis check, and it
     * always reports NONE.
     */
    fun createExitTriggerRowAnim(
        currentSelectedAreaAxis: Int,
        lastSelectedAreaAxis: Int,
        callback: Consumer<SelectionOptions>
    ) {
        val selectionType = SelectionOptions.NONE
        mLastSelectAxisCode = lastSelectedAreaAxis
        mCurSelectAxisCode = currentSelectedAreaAxis
        cancelSelectOrUnselectAnimation()
        checkAndStartSpringAnim(mCurSelectAxisCode)

        callback.accept(selectionType)
    }

    /**
     * Cancels the springs, which clears all running flags and callback lists for springs in
     * motion. It then clears the selection and restores every helper to alpha 0, scale 1, no
     * translation and toggle 0, and redraws the background.
     */
    fun reset(backgroundView: MultiRectangleBackgroundView) {
        cancelSelectOrUnselectAnimation()
        // Setting 0 lets the next createTriggerRowAnimator call for any non-zero axis run.
        mCurSelectAxisCode = 0
        mLastSelectAxisCode = 0

        for (contentHelpers in mAxisCode2ViewHelpers) {
            contentHelpers.value.forEach {
                it.resetProperties()
            }
        }

        mAxisCode2BgPaints.forEach {
            it.value.resetProperties()
        }

        backgroundView.invalidate()
    }
}
