/*
 * Builds the Android animators for a panel of hint views laid over a RectangleBackgroundView. It
 * covers a fade-and-scale entry, select and unselect transitions for single-option and
 * double-option layouts, and a move-and-scale of a snapshot view toward target coordinates. The
 * object keeps layout direction, rotation, the last selected side and the pending selection set as
 * shared mutable state. onLayoutDirectionChanged and onRotationChanged must run before a select or
 * unselect animator is built, because the index mapping, axis and flip are read at build time.
 * createSelectedAnimator and createUnselectedAnimator recompute indices, cancel the pending set,
 * pick a builder by panel type and attach a start callback.
 */
package com.oplus.quickstep.rapidreaction.utils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.util.FloatProperty
import android.view.Surface
import android.view.View
import com.android.common.util.VibrationUtils
import com.android.launcher3.Utilities
import com.android.launcher3.anim.AnimationSuccessListener
import com.android.launcher3.anim.Interpolators
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.rapidreaction.utils.AnimationUtils.Interpolator
import com.oplus.quickstep.rapidreaction.utils.AnimationUtils.Properties
import com.oplus.quickstep.rapidreaction.utils.OnePuttUtils.SingleOptionsType
import com.oplus.quickstep.rapidreaction.widget.RectangleBackgroundView
import com.oplus.quickstep.utils.TracePrintUtil
import java.util.function.Consumer
import kotlin.jvm.JvmStatic

object RapidReactionAnimationHelper {

    /**
     * Positions of the four hint panels in the vararg views array. They start in the left-to-right
     * mapping, and calculateHintPanelIndex rewrites them on every select or unselect build, so a
     * change of isRtl only takes effect on the next build.
     */
    private var leftHintPanelIndex = 0
    private var leftHintSelectPanelIndex = 1
    private var rightHintPanelIndex = 2
    private var rightHintSelectPanelIndex = 3

    /**
     * Axis along which the double-options builders displace the hint panels; onRotationChanged
     * switches it between TRANSLATION_X and TRANSLATION_Y.
     */
    private var translationProperty = View.TRANSLATION_X

    /**
     * Last rotation passed to onRotationChanged; the double-options select builder negates its end
     * translation for ROTATION_180 and ROTATION_270.
     */
    private var currentRotation = Surface.ROTATION_0

    /**
     * Side chosen by the most recent createSelectedAnimator call. createUnselectedAnimator never
     * changes it, so an unselect reverses whichever side was last selected and reports that same
     * side to its callback.
     */
    private var isLastLeftSelect = true
    private var isRtl = false
    /**
     * Set most recently built by a private builder. It is assigned at build time, not at start,
     * cancelled before the next build and cleared from each set's own onAnimationEnd.
     */
    private var selectOrUnselectAnimator: AnimatorSet? = null


    private const val TAG: String = "RapidReactionAnimationHelper"

    /**
     * Durations in milliseconds. The hint toggle also uses a literal 300 ms with a 117 ms start
     * delay, so a title fade-in ends at 417 ms, after the 383 ms background transition.
     */
    private const val DURATION_SELECT = 383L
    private const val DURATION_SPENDING = 383L
    private const val DURATION_SELECT_AND_UNSELECTED = 133L

    /**
     * Packed ARGB ints handed to ObjectAnimator.ofArgb, which blends each channel from the
     * property's current color to the target.
     */
    private const val COLOR_ACTIVATE = 0x66FFFFFF
    private const val COLOR_ACTIVATE_STROKE = -1
    private const val COLOR_UNSELECT = 0x33FFFFFF

    @JvmStatic
    fun onLayoutDirectionChanged(isLayoutRtl: Boolean) {
        // Only stored here; it reaches the view indices when calculateHintPanelIndex runs at the
        // start of the next select or unselect build.
        isRtl = isLayoutRtl
    }

    @JvmStatic
    fun onRotationChanged(rotation: Int) {
        // Rotation is kept apart from the axis because the axis only separates 0/180 from 90/270,
        // while the select builder also flips direction. Example: ROTATION_90 gives TRANSLATION_Y
        // with the end unchanged; ROTATION_270 gives TRANSLATION_Y with the end negated.
        currentRotation = rotation
        translationProperty =
            if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
                View.TRANSLATION_X
            } else {
                View.TRANSLATION_Y
            }
    }

    /**
     * Returns an unstarted ValueAnimator with no duration or interpolator set, so the caller
     * supplies them or the ValueAnimator defaults apply. Each frame sets the panel alpha from the
     * fraction and scales every extra view from 0.85 up to 1. Example: at a fraction of 0.5 the
     * panel alpha is 0.5 and the scale is 0.925. With no extra views only the alpha changes.
     */
    @JvmStatic
    fun createEnterAnimator(panel: View, vararg views: View): ValueAnimator {
        LogUtils.d("RapidReaction", TAG, "createEnterAnimator()")
        val valueAnimator = ValueAnimator.ofFloat(0f, 1f)
        valueAnimator.addUpdateListener { animator: ValueAnimator ->
            val enterFraction = animator.animatedFraction
            // Mapping onto 0 to 1 leaves the fraction unchanged, so the alpha follows the
            // animator's fraction directly.
            val alpha = Utilities.mapRange(enterFraction, 0f, 1f)
            val scale = Utilities.mapRange(enterFraction, 0.85f, 1f)
            View.ALPHA.set(panel, alpha)
            for (item in views) {
                Properties.VIEW_SCALE.set(item, scale)
            }
        }
        return valueAnimator
    }

    /**
     * @param backgroundView background view
     * @param isLeftSelect true select left
     * @param panelType panel type
     * @param views hint animation views:
     * [0] [leftHintPanel.alpha]
     * [1] [leftHintSelectPanel.alpha]
     * [2] [rightHintPanel.alpha]
     * [3] [rightHintSelectPanel.alpha]
     *
     * [4] [normalHintTitle.alpha]
     * [5] [selectHintTitle.alpha]
     * [6] [otherNormalHintTitle.alpha]
     * [7] [otherSelectHintTitle.alpha]
     */
    @JvmStatic
    fun createSelectedAnimator(
        backgroundView: RectangleBackgroundView,
        isLeftSelect: Boolean,
        panelType: Int,
        singleOptionsType: SingleOptionsType,
        callback: Consumer<Boolean>,
        vararg views: View
    ): AnimatorSet {
        // Stored before the index mapping and the builders run, because the double-options
        // builders read isLastLeftSelect to choose which panel supplies the start translation,
        // which side dims and which colors activate.
        isLastLeftSelect = isLeftSelect
        calculateHintPanelIndex()
        // Cancelling a started set makes Android call its onAnimationEnd, which clears
        // selectOrUnselectAnimator before the builder below stores the new set.
        cancelSelectOrUnselectAnimation()
        val set: AnimatorSet =
            when (panelType) {
                2 -> createDoubleOptionsSelectedAnimator(
                    backgroundView,
                    *views
                )
                1 -> createSingleOptionsSelectedAnimator(
                    backgroundView,
                    singleOptionsType,
                    *views
                )
                else -> createSingleOptionsSelectedAnimator(
                    backgroundView,
                    singleOptionsType,
                    *views
                )
            }
        // Added after the builder's own listener, so on start the builder's vibration runs first
        // and then the callback receives the selected side, true for left.
        set.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                callback.accept(isLastLeftSelect)
            }
        })
        return set
    }

    /**
     * @param backgroundView background view
     * @param panelType panel type
     * @param views hint animation views:
     * [0] [leftHintPanel.alpha]
     * [1] [leftHintSelectPanel.alpha]
     * [2] [rightHintPanel.alpha]
     * [3] [rightHintSelectPanel.alpha]
     *
     * [4] [normalHintTitle.alpha]
     * [5] [selectHintTitle.alpha]
     * [6] [otherNormalHintTitle.alpha]
     * [7] [otherSelectHintTitle.alpha]
     */
    @JvmStatic
    fun createUnselectedAnimator(
        backgroundView: RectangleBackgroundView,
        panelType: Int,
        singleOptionsType: SingleOptionsType,
        callback: Consumer<Boolean>,
        vararg views: View
    ): AnimatorSet {
        // isLastLeftSelect is left as the last select set it, so the double-options unselect knows
        // which side to restore.
        calculateHintPanelIndex()
        cancelSelectOrUnselectAnimation()
        val set: AnimatorSet = when (panelType) {
            2 -> createDoubleOptionsUnselectedAnimator(
                backgroundView,
                *views
            )
            1 -> createSingleOptionsUnselectedAnimator(
                backgroundView,
                singleOptionsType,
                *views
            )
            else -> createSingleOptionsUnselectedAnimator(
                backgroundView,
                singleOptionsType,
                *views
            )
        }
        // The callback receives the side from the last select, not a value computed for this
        // unselect.
        set.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                callback.accept(isLastLeftSelect)
            }
        })
        return set
    }

    /**
     * Maps logical left and right to slots of the views array. In RTL the pairs swap: the left
     * hint panel is slot 2 and its select panel slot 3, while the right pair uses slots 0 and 1.
     * Example: with isRtl true and a left selection, the double-options select raises views[2] and
     * views[3] to full alpha and dims views[0] and views[1] to 0.5.
     */
    private fun calculateHintPanelIndex() {
        if (!isRtl) {
            leftHintPanelIndex = 0
            leftHintSelectPanelIndex = 1
            rightHintPanelIndex = 2
            rightHintSelectPanelIndex = 3
        } else {
            leftHintPanelIndex = 2
            leftHintSelectPanelIndex = 3
            rightHintPanelIndex = 0
            rightHintSelectPanelIndex = 1
        }
    }

    private fun cancelSelectOrUnselectAnimation() {
        // Only cancels; the reference itself is cleared by the set's onAnimationEnd listener.
        selectOrUnselectAnimator?.cancel()
    }

    /**
     * Plays the background selected progress, the hint title toggle and the
     * background fill and stroke color animations together.
     */
    private fun createSingleOptionsSelectedAnimator(
        backgroundView: RectangleBackgroundView,
        singleOptionsType: SingleOptionsType,
        vararg animViews: View
    ): AnimatorSet {
        // Sets the single-option mode on the property object before any frame writes through it.
        // The double-options builders write their own settings into the same property object, so
        // each build sets the mode again rather than relying on an earlier value.
        val progressProperty = Properties.BG_SELECTED_PROGRESS.also {
            it.isSingleOptions = true
        }
        val set = AnimatorSet()
        // The animator itself runs linearly and the curve is applied inside the listener, so the
        // progress eases along the same curve the color animators use as their interpolator.
        val selectAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = DURATION_SELECT
            interpolator = Interpolators.LINEAR
            addUpdateListener {
                val value = Interpolator.PATH_03_0_01_1_INTERPOLATOR.getInterpolation(it.animatedFraction)
                progressProperty.set(backgroundView, value)
            }
        }

        // Forward toggle: the chosen option's normal title fades out while its selected title
        // fades in.
        val hintToggleAnimator =
            createHintToggleAnimator(singleOptionsType, false, *animViews)

        // Single-option mode animates only the basic-left fill and stroke; the right background
        // properties are not touched by this set.
        val leftBgColorPropertyAnim =
            ObjectAnimator.ofArgb(
                backgroundView,
                Properties.BG_BASIC_LEFT_COLOR,
                COLOR_ACTIVATE
            ).apply {
                duration = DURATION_SELECT
                interpolator = Interpolator.PATH_03_0_01_1_INTERPOLATOR
            }
        val leftBgStrokeColorPropertyAnim =
            ObjectAnimator.ofArgb(
                backgroundView,
                Properties.BG_BASIC_LEFT_STROKE_COLOR,
                COLOR_ACTIVATE_STROKE
            ).apply {
                duration = DURATION_SELECT
                interpolator = Interpolator.PATH_03_0_01_1_INTERPOLATOR
            }

        set.playTogether(
            selectAnimator,
            hintToggleAnimator,
            leftBgColorPropertyAnim,
            leftBgStrokeColorPropertyAnim
        )
        // A non-cancelled end goes to onAnimationSuccess, which pins progress 1 and the activate
        // colors so the view lands exactly on its final state. A cancelled set keeps the
        // intermediate values it reached, while onAnimationEnd still releases the stored
        // reference.
        set.addListener(object : AnimationSuccessListener() {
            override fun onAnimationStart(animation: Animator?) {
                // Haptic feedback fires when the set starts, not when it is built.
                VibrationUtils.vibrate(backgroundView.context, 1)
            }

            override fun onAnimationSuccess(animator: Animator?) {
                progressProperty.set(backgroundView, 1f)
                Properties.BG_BASIC_LEFT_COLOR.set(backgroundView, COLOR_ACTIVATE)
                Properties.BG_BASIC_LEFT_STROKE_COLOR.set(backgroundView, COLOR_ACTIVATE_STROKE)
            }

            override fun onAnimationEnd(animation: Animator?) {
                selectOrUnselectAnimator = null
            }
        })
        // Stored so the next select or unselect build can cancel this set.
        selectOrUnselectAnimator = set
        return set
    }

    /**
     * Reverses the single option selection: background progress back to 0,
     * hint titles toggled back and background colors reset.
     */
    private fun createSingleOptionsUnselectedAnimator(
        backgroundView: RectangleBackgroundView,
        singleOptionsType: SingleOptionsType,
        vararg animViews: View
    ): AnimatorSet {
        val progressProperty = Properties.BG_SELECTED_PROGRESS.also {
            it.isSingleOptions = true
        }
        val set = AnimatorSet()
        // Runs from 1 to 0 and feeds the raw animatedValue into the curve; with the linear
        // interpolator that value falls steadily, so the eased progress moves from full back
        // toward 0.
        val unselectAnimator = ValueAnimator.ofFloat(1f, 0f).apply {
            duration = DURATION_SELECT
            interpolator = Interpolators.LINEAR
            addUpdateListener {
                val value = Interpolator.PATH_03_0_01_1_INTERPOLATOR.getInterpolation(it.animatedValue as Float)
                progressProperty.set(backgroundView, value)
            }
        }

        // Reverse toggle brings back the normal title and hides the selected one for the option
        // chosen by singleOptionsType.
        val hintToggleAnimator =
            createHintToggleAnimator(singleOptionsType, true, *animViews)

        // Fill and stroke both head to COLOR_UNSELECT, so after unselect the stroke carries the
        // same color as the fill.
        val leftBgColorPropertyAnim =
            ObjectAnimator.ofArgb(
                backgroundView,
                Properties.BG_BASIC_LEFT_COLOR,
                COLOR_UNSELECT
            ).apply {
                duration = DURATION_SELECT
                interpolator = Interpolator.PATH_03_0_01_1_INTERPOLATOR
            }
        val leftBgStrokeColorPropertyAnim =
            ObjectAnimator.ofArgb(
                backgroundView,
                Properties.BG_BASIC_LEFT_STROKE_COLOR,
                COLOR_UNSELECT
            ).apply {
                duration = DURATION_SELECT
                interpolator = Interpolator.PATH_03_0_01_1_INTERPOLATOR
            }

        set.playTogether(
            unselectAnimator,
            hintToggleAnimator,
            leftBgColorPropertyAnim,
            leftBgStrokeColorPropertyAnim
        )
        set.addListener(object : AnimationSuccessListener() {
            // Unlike the select path and both double-option paths, the single-option unselect
            // starts without haptic feedback.
            override fun onAnimationStart(animation: Animator?) {
            }

            override fun onAnimationSuccess(animator: Animator?) {
                // On a clean finish the progress and both basic-left colors are pinned to their
                // unselected values.
                progressProperty.set(backgroundView, 0f)
                Properties.BG_BASIC_LEFT_COLOR.set(backgroundView, COLOR_UNSELECT)
                Properties.BG_BASIC_LEFT_STROKE_COLOR.set(backgroundView, COLOR_UNSELECT)
            }

            override fun onAnimationEnd(animation: Animator?) {
                selectOrUnselectAnimator = null
            }
        })
        selectOrUnselectAnimator = set
        return set
    }

    /**
     * Builds four alpha animators for the hint titles in slots 4 to 7 of the views array.
     * FLOATING_WINDOW treats slots 6 and 7 as the chosen normal and selected titles and slots 4
     * and 5 as the other pair; ONE_PUTT reverses that. Each ObjectAnimator gets only an end value,
     * so it starts from the title's current alpha and an interrupted toggle continues from where
     * it stopped. Fewer than eight views makes the indexing throw.
     */
    private fun createHintToggleAnimator(
        singleOptionsType: SingleOptionsType,
        isReverse: Boolean,
        vararg animViews: View
    ): AnimatorSet {
        val normalHintTitle: View
        val selectedHintTitle: View
        val otherNormalHintTitle: View
        val otherSelectedHintTitle: View

        // The four vals are definitely assigned only because this when covers every
        // SingleOptionsType value; a new constant needs its own branch here.
        when (singleOptionsType) {
            SingleOptionsType.FLOATING_WINDOW -> {
                normalHintTitle = animViews[6]
                selectedHintTitle = animViews[7]
                otherNormalHintTitle = animViews[4]
                otherSelectedHintTitle = animViews[5]
            }
            SingleOptionsType.ONE_PUTT -> {
                normalHintTitle = animViews[4]
                selectedHintTitle = animViews[5]
                otherNormalHintTitle = animViews[6]
                otherSelectedHintTitle = animViews[7]
            }
        }


        val set = AnimatorSet()
        val normalHintAnimator: ObjectAnimator
        val selectedHintAnimator: ObjectAnimator
        val otherNormalHintAnimator: ObjectAnimator
        val otherSelectedHintAnimator: ObjectAnimator
        // Forward: the normal title fades out over 133 ms and the selected title fades in from 117
        // ms to 417 ms, so the two overlap for 16 ms. The other pair is driven to normal 1 and
        // selected 0, so the option not chosen shows its normal title.
        if (!isReverse) {
            normalHintAnimator = ObjectAnimator.ofFloat(
                normalHintTitle,
                View.ALPHA,
                0f
            ).apply {
                duration = DURATION_SELECT_AND_UNSELECTED
                interpolator = Interpolator.PATH_03_0_01_1_INTERPOLATOR
            }
            selectedHintAnimator = ObjectAnimator.ofFloat(
                selectedHintTitle,
                View.ALPHA,
                1f
            ).apply {
                duration = 300L
                startDelay = 117L
                interpolator = Interpolator.PATH_018_028_01_1_INTERPOLATOR
            }
            otherNormalHintAnimator = ObjectAnimator.ofFloat(
                otherNormalHintTitle,
                View.ALPHA,
                1f
            ).apply {
                duration = 300L
                startDelay = 117L
                interpolator = Interpolator.PATH_03_0_01_1_INTERPOLATOR
            }
            otherSelectedHintAnimator = ObjectAnimator.ofFloat(
                otherSelectedHintTitle,
                View.ALPHA,
                0f
            ).apply {
                duration = DURATION_SELECT_AND_UNSELECTED
                interpolator = Interpolator.PATH_018_028_01_1_INTERPOLATOR
            }
        } else {
            // Reverse: the normal title returns after the same 117 ms delay while the selected
            // title fades out over 133 ms; the other pair gets the same targets as in the forward
            // case.
            normalHintAnimator = ObjectAnimator.ofFloat(
                normalHintTitle,
                View.ALPHA,
                1f
            ).apply {
                duration = 300L
                startDelay = 117L
                interpolator = Interpolator.PATH_03_0_01_1_INTERPOLATOR
            }
            selectedHintAnimator = ObjectAnimator.ofFloat(
                selectedHintTitle,
                View.ALPHA,
                0f
            ).apply {
                duration = DURATION_SELECT_AND_UNSELECTED
                interpolator = Interpolator.PATH_018_028_01_1_INTERPOLATOR
            }
            otherNormalHintAnimator = ObjectAnimator.ofFloat(
                otherNormalHintTitle,
                View.ALPHA,
                1f
            ).apply {
                duration = 300L
                startDelay = 117L
                interpolator = Interpolator.PATH_03_0_01_1_INTERPOLATOR
            }
            otherSelectedHintAnimator = ObjectAnimator.ofFloat(
                otherSelectedHintTitle,
                View.ALPHA,
                0f
            ).apply {
                duration = DURATION_SELECT_AND_UNSELECTED
                interpolator = Interpolator.PATH_018_028_01_1_INTERPOLATOR
            }
        }
        set.playTogether(
            normalHintAnimator,
            selectedHintAnimator,
            otherNormalHintAnimator,
            otherSelectedHintAnimator
        )
        // On a clean end every title is forced to its target alpha. The other pair ends at normal
        // 1 and selected 0 in both directions, so only the chosen pair differs between select and
        // unselect.
        set.addListener(object : AnimationSuccessListener() {
            override fun onAnimationSuccess(animator: Animator?) {
                if (isReverse) {
                    View.ALPHA.set(normalHintTitle, 1f)
                    View.ALPHA.set(selectedHintTitle, 0f)
                    View.ALPHA.set(otherNormalHintTitle, 1f)
                    View.ALPHA.set(otherSelectedHintTitle, 0f)
                } else {
                    View.ALPHA.set(normalHintTitle, 0f)
                    View.ALPHA.set(selectedHintTitle, 1f)
                    View.ALPHA.set(otherNormalHintTitle, 1f)
                    View.ALPHA.set(otherSelectedHintTitle, 0f)
                }
            }
        })
        return set
    }

    /**
     * Moves the hint panels back to their rest position, restores the alpha of
     * both sides and resets the background colors and alpha.
     */
    private fun createDoubleOptionsUnselectedAnimator(
        backgroundView: RectangleBackgroundView,
        vararg animViews: View
    ): AnimatorSet {
        // Writes the double-option settings into the progress property: start widths are the
        // background's current widths, and both end widths are getDoubleBackgroundBaseWidth, so
        // progress 0 to 1 brings both halves to that same width. isLeftAreaSelect is copied from
        // the last select.
        val selectProgressProperty = Properties.BG_SELECTED_PROGRESS.apply {
            isLeftAreaSelect = this@RapidReactionAnimationHelper.isLastLeftSelect
            isSingleOptions = false
            basicStartFraction = backgroundView.basicBgWidth
            rightStartFraction = backgroundView.rightBgWidth
            basicEndFraction = backgroundView.getDoubleBackgroundBaseWidth()
            rightEndFraction = backgroundView.getDoubleBackgroundBaseWidth()
        }

        // The start translation is read from one panel; every frame then writes the same value to
        // all four panels, so they move back to 0 as one group.
        val displacementView = if (isLastLeftSelect) {
            animViews[rightHintPanelIndex]
        } else {
            animViews[leftHintPanelIndex]
        }
        var start = translationProperty.get(displacementView)
        // The curve is set on the animator, so animatedValue is already eased and the same value
        // drives both the background progress and the translation.
        val translationAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = DURATION_SELECT
            interpolator = Interpolator.PATH_03_0_01_1_INTERPOLATOR
            addUpdateListener { v ->
                val fraction = v.animatedValue as Float
                // Example: a start of 20 and an eased value of 0.25 give a translation of 15,
                // reaching 0 at the end.
                val translationValue = Utilities.mapRange(fraction, start, 0f)
                selectProgressProperty.set(backgroundView, fraction)
                translationProperty.set(animViews[leftHintPanelIndex], translationValue)
                translationProperty.set(animViews[leftHintSelectPanelIndex], translationValue)
                translationProperty.set(animViews[rightHintPanelIndex], translationValue)
                translationProperty.set(animViews[rightHintSelectPanelIndex], translationValue)
            }
        }
        // Picks the title pair of the side that was selected: in left-to-right layout the left
        // side maps to ONE_PUTT, slots 4 and 5; in RTL the mapping flips, matching the swapped
        // panel indices.
        val hintToggleType = if (if (isRtl) !isLastLeftSelect else isLastLeftSelect) {
            SingleOptionsType.ONE_PUTT
        } else {
            SingleOptionsType.FLOATING_WINDOW
        }
        // Reverse toggle returns the previously selected side's titles to their normal state.
        val hintToggleAnimator = createHintToggleAnimator(hintToggleType, true, *animViews)
        // Brings the side that was selected to full alpha, starting from its hint panel's current
        // alpha; its select panel receives the same value each frame.
        val rightAlphaAnimator = if (isLastLeftSelect) {
            ValueAnimator.ofFloat(View.ALPHA.get(animViews[leftHintPanelIndex]), 1f)
        } else {
            ValueAnimator.ofFloat(View.ALPHA.get(animViews[rightHintPanelIndex]), 1f)
        }.apply {
            addUpdateListener { v ->
                val value = v.animatedValue as Float
                if (isLastLeftSelect) {
                    animViews[leftHintPanelIndex].alpha = value
                    animViews[leftHintSelectPanelIndex].alpha = value
                } else {
                    animViews[rightHintPanelIndex].alpha = value
                    animViews[rightHintSelectPanelIndex].alpha = value
                }
            }
            duration = DURATION_SPENDING
            interpolator = Interpolator.PATH_03_0_01_1_INTERPOLATOR
        }

        // Brings the other side, which the select path left at 0.5, back to 1 from its hint
        // panel's current alpha.
        val leftAlphaAnimator = if (isLastLeftSelect) {
            ValueAnimator.ofFloat(View.ALPHA.get(animViews[rightHintPanelIndex]), 1f)
        } else {
            ValueAnimator.ofFloat(View.ALPHA.get(animViews[leftHintPanelIndex]), 1f)
        }.apply {
            addUpdateListener { v ->
                val value = v.animatedValue as Float
                if (isLastLeftSelect) {
                    animViews[rightHintPanelIndex].alpha = value
                    animViews[rightHintSelectPanelIndex].alpha = value
                } else {
                    animViews[leftHintPanelIndex].alpha = value
                    animViews[leftHintSelectPanelIndex].alpha = value
                }
            }
            duration = DURATION_SPENDING
            interpolator = Interpolator.PATH_03_0_01_1_INTERPOLATOR
        }

        // All four background colors, fill and stroke on both sides, head to COLOR_UNSELECT.
        val leftBgColorPropertyAnim =
            ObjectAnimator.ofArgb(
                backgroundView,
                Properties.BG_BASIC_LEFT_COLOR,
                COLOR_UNSELECT
            ).apply {
                duration = DURATION_SPENDING
                interpolator = Interpolator.PATH_03_0_01_1_INTERPOLATOR
            }

        val rightBgColorPropertyAnim =
            ObjectAnimator.ofArgb(
                backgroundView,
                Properties.BG_RIGHT_COLOR,
                COLOR_UNSELECT
            ).apply {
                duration = DURATION_SPENDING
                interpolator = Interpolator.PATH_03_0_01_1_INTERPOLATOR
            }

        val leftBgStrokeColorPropertyAnim =
            ObjectAnimator.ofArgb(
                backgroundView,
                Properties.BG_BASIC_LEFT_STROKE_COLOR,
                COLOR_UNSELECT
            ).apply {
                duration = DURATION_SPENDING
                interpolator = Interpolator.PATH_03_0_01_1_INTERPOLATOR
            }

        val rightBgStrokeColorPropertyAnim =
            ObjectAnimator.ofArgb(
                backgroundView,
                Properties.BG_RIGHT_STROKE_COLOR,
                COLOR_UNSELECT
            ).apply {
                duration = DURATION_SPENDING
                interpolator = Interpolator.PATH_03_0_01_1_INTERPOLATOR
            }

        // select color change and the alpha change
        val leftSelectAlphaProperty: FloatProperty<RectangleBackgroundView>
        // Both background alpha animators target 1 here, so neither side stays dimmed after
        // unselect. The chosen properties are kept in vals so the success listener pins the same
        // two properties.
        val leftSelectAlphaAnimator = if (isLastLeftSelect) {
            leftSelectAlphaProperty = Properties.BG_BASIC_LEFT_ALPHA
            ObjectAnimator.ofFloat(backgroundView, leftSelectAlphaProperty, 1f)
        } else {
            leftSelectAlphaProperty = Properties.BG_RIGHT_ALPHA
            ObjectAnimator.ofFloat(backgroundView, leftSelectAlphaProperty, 1f)
        }.apply {
            duration = DURATION_SPENDING
            interpolator = Interpolator.PATH_03_0_01_1_INTERPOLATOR
        }

        val leftUnselectAlphaProperty: FloatProperty<RectangleBackgroundView>
        val leftUnselectAlphaAnimator = if (isLastLeftSelect) {
            leftUnselectAlphaProperty = Properties.BG_RIGHT_ALPHA
            ObjectAnimator.ofFloat(backgroundView, leftUnselectAlphaProperty, 1f)
        } else {
            leftUnselectAlphaProperty = Properties.BG_BASIC_LEFT_ALPHA
            ObjectAnimator.ofFloat(backgroundView, leftUnselectAlphaProperty, 1f)
        }.apply {
            duration = DURATION_SPENDING
            interpolator = Interpolator.PATH_03_0_01_1_INTERPOLATOR
        }

        val set = AnimatorSet()
        set.playTogether(
            translationAnimator,
            hintToggleAnimator,
            rightAlphaAnimator,
            leftAlphaAnimator,
            leftBgColorPropertyAnim,
            rightBgColorPropertyAnim,
            leftBgStrokeColorPropertyAnim,
            rightBgStrokeColorPropertyAnim,
            leftSelectAlphaAnimator,
            leftUnselectAlphaAnimator
        )
        // On a clean finish the panel alphas, both background alphas and all four colors are
        // pinned to their unselected values. A cancelled set stops mid-way, and the next build
        // takes the current values as its start.
        set.addListener(object : AnimationSuccessListener() {
            override fun onAnimationStart(animation: Animator) {
                VibrationUtils.vibrate(backgroundView.context, 1)
            }

            override fun onAnimationSuccess(animator: Animator?) {
                animViews[leftHintPanelIndex].alpha = 1f
                animViews[leftHintSelectPanelIndex].alpha = 1f
                animViews[rightHintPanelIndex].alpha = 1f
                animViews[rightHintSelectPanelIndex].alpha = 1f

                leftSelectAlphaProperty.set(backgroundView, 1f)
                leftUnselectAlphaProperty.set(backgroundView, 1f)

                Properties.BG_BASIC_LEFT_COLOR.set(backgroundView, COLOR_UNSELECT)
                Properties.BG_RIGHT_COLOR.set(backgroundView, COLOR_UNSELECT)
                Properties.BG_BASIC_LEFT_STROKE_COLOR.set(backgroundView, COLOR_UNSELECT)
                Properties.BG_RIGHT_STROKE_COLOR.set(backgroundView, COLOR_UNSELECT)
            }

            override fun onAnimationEnd(animation: Animator?) {
                selectOrUnselectAnimator = null
            }
        })
        RapidReactionAnimationHelper.selectOrUnselectAnimator = set
        return set
    }

    /**
     * Moves the hint panels towards the selected side, dims the other side to half
     * alpha and highlights the selected side's background.
     */
    private fun createDoubleOptionsSelectedAnimator(
        backgroundView: RectangleBackgroundView,
        vararg animViews: View
    ): AnimatorSet {
        // Same property object as the unselect path, now with end widths that favor the chosen
        // side: when the left is selected the basic width ends at getBackgroundSelectedWidth and
        // the right at getBackgroundUnselectedWidth, and the other way round for a right
        // selection.
        val selectProgressProperty = Properties.BG_SELECTED_PROGRESS.apply {
            isLeftAreaSelect = this@RapidReactionAnimationHelper.isLastLeftSelect
            isSingleOptions = false
            basicStartFraction = backgroundView.basicBgWidth
            rightStartFraction = backgroundView.rightBgWidth
            basicEndFraction =
                when {
                    isLastLeftSelect -> backgroundView.getBackgroundSelectedWidth()
                    else -> backgroundView.getBackgroundUnselectedWidth()
                }
            rightEndFraction =
                when {
                    !isLastLeftSelect -> backgroundView.getBackgroundSelectedWidth()
                    else -> backgroundView.getBackgroundUnselectedWidth()
                }
        }

        val mode  = backgroundView.getSelectDisplacementDistance()

        val displacementView = if (isLastLeftSelect) {
            animViews[leftHintPanelIndex]
        } else {
            animViews[rightHintPanelIndex]
        }
        // The start comes from the panel of the chosen side; since all four panels share one
        // translation value, any of them gives the same start.
        var start = translationProperty.get(displacementView)
        // The end is half the displacement distance, positive for a left selection and negative
        // for a right one. Example: a distance of 40 gives 20 for left and -20 for right.
        var end = (if (isLastLeftSelect) {
           mode
        } else {
            -mode
        }) / 2

        // The displacement direction is flipped in these rotations
        when (currentRotation) {
            // Under these rotations the sign flips, so the same distance of 40 gives -20 for a
            // left selection and 20 for a right one.
            Surface.ROTATION_180, Surface.ROTATION_270 -> {
                end = -end
            }
        }

        val translationAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = DURATION_SELECT
            interpolator = Interpolator.PATH_03_0_01_1_INTERPOLATOR
            addUpdateListener { v ->
                val value = v.animatedValue as Float
                // The eased value drives the translation from its current start to the computed
                // end and also the background progress, keeping panels and background in step.
                val translationValue = Utilities.mapRange(value, start, end)
                selectProgressProperty.set(backgroundView, value)
                translationProperty.set(animViews[leftHintPanelIndex], translationValue)
                translationProperty.set(animViews[leftHintSelectPanelIndex], translationValue)
                translationProperty.set(animViews[rightHintPanelIndex], translationValue)
                translationProperty.set(animViews[rightHintSelectPanelIndex], translationValue)

            }
        }

        // Same side-to-title mapping as the unselect path; the forward toggle shows the selected
        // title of the chosen side.
        val hintToggleType = if (if (isRtl) !isLastLeftSelect else isLastLeftSelect) {
            SingleOptionsType.ONE_PUTT
        } else {
            SingleOptionsType.FLOATING_WINDOW
        }
        val hintToggleAnimator = createHintToggleAnimator(hintToggleType, false, *animViews)

        // Raises the chosen side's hint and select panels to full alpha from the hint panel's
        // current alpha.
        val leftAlphaAnimator = if (isLastLeftSelect) {
            ValueAnimator.ofFloat(View.ALPHA.get(animViews[leftHintPanelIndex]), 1f)
        } else {
            ValueAnimator.ofFloat(View.ALPHA.get(animViews[rightHintPanelIndex]), 1f)
        }.apply {
            addUpdateListener { v ->
                val value = v.animatedValue as Float
                if (isLastLeftSelect) {
                    animViews[leftHintPanelIndex].alpha = value
                    animViews[leftHintSelectPanelIndex].alpha = value
                } else {
                    animViews[rightHintPanelIndex].alpha = value
                    animViews[rightHintSelectPanelIndex].alpha = value
                }
            }
            duration = DURATION_SPENDING
            interpolator = Interpolator.PATH_03_0_01_1_INTERPOLATOR
        }

        // Dims the side not chosen to 0.5 from its hint panel's current alpha, and its select
        // panel follows the same value.
        val rightAlphaAnimator = if (isLastLeftSelect) {
            ValueAnimator.ofFloat(View.ALPHA.get(animViews[rightHintPanelIndex]), 0.5f)
        } else {
            ValueAnimator.ofFloat(View.ALPHA.get(animViews[leftHintPanelIndex]), 0.5f)
        }.apply {
            addUpdateListener { v ->
                val value = v.animatedValue as Float
                if (isLastLeftSelect) {
                    animViews[rightHintPanelIndex].alpha = value
                    animViews[rightHintSelectPanelIndex].alpha = value
                } else {
                    animViews[leftHintPanelIndex].alpha = value
                    animViews[leftHintSelectPanelIndex].alpha = value
                }
            }
            duration = DURATION_SPENDING
            interpolator = Interpolator.PATH_03_0_01_1_INTERPOLATOR
        }

        // End colors are computed once and used by both the animators and the success listener, so
        // the pinned state matches where the animators were heading. Example: a right selection
        // gives the right fill COLOR_ACTIVATE and right stroke COLOR_ACTIVATE_STROKE, while both
        // left colors get COLOR_UNSELECT.
        val leftBgEndColor = if (isLastLeftSelect) COLOR_ACTIVATE else COLOR_UNSELECT
        val rightBgEndColor = if (isLastLeftSelect) COLOR_UNSELECT else COLOR_ACTIVATE
        val leftStrokeEndColor = if (isLastLeftSelect) COLOR_ACTIVATE_STROKE else COLOR_UNSELECT
        val rightStrokeEndColor = if (isLastLeftSelect) COLOR_UNSELECT else COLOR_ACTIVATE_STROKE

        val leftBgColorPropertyAnim =
            ObjectAnimator.ofArgb(
                backgroundView,
                Properties.BG_BASIC_LEFT_COLOR,
                leftBgEndColor
            ).apply {
                duration = DURATION_SPENDING
                interpolator = Interpolator.PATH_03_0_01_1_INTERPOLATOR
            }

        val rightBgColorPropertyAnim =
            ObjectAnimator.ofArgb(
                backgroundView,
                Properties.BG_RIGHT_COLOR,
                rightBgEndColor
            ).apply {
                duration = DURATION_SPENDING
                interpolator = Interpolator.PATH_03_0_01_1_INTERPOLATOR
            }

        val leftBgStrokeColorPropertyAnim =
            ObjectAnimator.ofArgb(
                backgroundView,
                Properties.BG_BASIC_LEFT_STROKE_COLOR,
                leftStrokeEndColor
            ).apply {
                duration = DURATION_SPENDING
                interpolator = Interpolator.PATH_03_0_01_1_INTERPOLATOR
            }

        val rightBgStrokeColorPropertyAnim =
            ObjectAnimator.ofArgb(
                backgroundView,
                Properties.BG_RIGHT_STROKE_COLOR,
                rightStrokeEndColor
            ).apply {
                duration = DURATION_SPENDING
                interpolator = Interpolator.PATH_03_0_01_1_INTERPOLATOR
            }

        // select color change and the alpha change
        val leftSelectAlphaProperty: FloatProperty<RectangleBackgroundView>
        // The chosen side's background alpha goes to 1 and the other side's to 0.5, matching the
        // dimmed hint panels.
        val leftSelectAlphaAnimator = if (isLastLeftSelect) {
            leftSelectAlphaProperty = Properties.BG_BASIC_LEFT_ALPHA
            ObjectAnimator.ofFloat(backgroundView, leftSelectAlphaProperty, 1f)
        } else {
            leftSelectAlphaProperty = Properties.BG_RIGHT_ALPHA
            ObjectAnimator.ofFloat(backgroundView, leftSelectAlphaProperty, 1f)
        }.apply {
            duration = DURATION_SPENDING
            interpolator = Interpolator.PATH_03_0_01_1_INTERPOLATOR
        }

        val leftUnselectAlphaProperty: FloatProperty<RectangleBackgroundView>
        val leftUnselectAlphaAnimator = if (isLastLeftSelect) {
            leftUnselectAlphaProperty = Properties.BG_RIGHT_ALPHA
            ObjectAnimator.ofFloat(backgroundView, leftUnselectAlphaProperty, 0.5f)
        } else {
            leftUnselectAlphaProperty = Properties.BG_BASIC_LEFT_ALPHA
            ObjectAnimator.ofFloat(backgroundView, leftUnselectAlphaProperty, 0.5f)
        }.apply {
            duration = DURATION_SPENDING
            interpolator = Interpolator.PATH_03_0_01_1_INTERPOLATOR
        }

        val set: AnimatorSet = AnimatorSet()
        set.playTogether(
            translationAnimator,
            hintToggleAnimator,
            leftAlphaAnimator,
            rightAlphaAnimator,
            leftBgColorPropertyAnim,
            rightBgColorPropertyAnim,
            leftBgStrokeColorPropertyAnim,
            rightBgStrokeColorPropertyAnim,
            leftSelectAlphaAnimator,
            leftUnselectAlphaAnimator
        )
        set.addListener(object : AnimationSuccessListener() {
            override fun onAnimationStart(animation: Animator) {
                VibrationUtils.vibrate(backgroundView.context, 1)
            }

            // On a clean finish the panels are pinned to 1 on the chosen side and 0.5 on the
            // other, with the background alphas and the four end colors pinned to match.
            override fun onAnimationSuccess(animator: Animator?) {
                if (isLastLeftSelect) {
                    animViews[leftHintPanelIndex].alpha = 1f
                    animViews[leftHintSelectPanelIndex].alpha = 1f
                    animViews[rightHintPanelIndex].alpha = 0.5f
                    animViews[rightHintSelectPanelIndex].alpha = 0.5f
                } else {
                    animViews[leftHintPanelIndex].alpha = 0.5f
                    animViews[leftHintSelectPanelIndex].alpha = 0.5f
                    animViews[rightHintPanelIndex].alpha = 1f
                    animViews[rightHintSelectPanelIndex].alpha = 1f
                }

                leftSelectAlphaProperty.set(backgroundView, 1f)
                leftUnselectAlphaProperty.set(backgroundView, 0.5f)

                Properties.BG_BASIC_LEFT_COLOR.set(backgroundView, leftBgEndColor)
                Properties.BG_RIGHT_COLOR.set(backgroundView, rightBgEndColor)
                Properties.BG_BASIC_LEFT_STROKE_COLOR.set(backgroundView, leftStrokeEndColor)
                Properties.BG_RIGHT_STROKE_COLOR.set(backgroundView, rightStrokeEndColor)
            }

            override fun onAnimationEnd(animation: Animator?) {
               selectOrUnselectAnimator = null
            }
        })
        RapidReactionAnimationHelper.selectOrUnselectAnimator = set
        return set
    }

    /**
     * Run snapshot scale and translate animation from current position to external screen
     */
    @JvmStatic
    fun runSnapshotViewToExternalScreenAnimation(
        snapshotView: View,
        endTarget: FloatArray,
        callback: Consumer<Boolean>
    ) {
        LogUtils.d(
            "RapidReaction",
            TAG,
            "runSnapshotViewToExternalScreenAnimation: endTarget=$endTarget"
        )

        // endTarget must hold at least three values: translationX, translationY and the scale
        // passed to VIEW_SCALE. Each animator is given only an end value, so all three start from
        // the view's current values and share the duration and curve.
        val animationSet = AnimatorSet()
        val translateAnimX =
            ObjectAnimator.ofFloat(snapshotView, View.TRANSLATION_X, endTarget[0]).apply {
                duration = DURATION_SPENDING
                interpolator = Interpolator.PATH_03_0_01_1_INTERPOLATOR
            }

        val translateAnimY =
            ObjectAnimator.ofFloat(snapshotView, View.TRANSLATION_Y, endTarget[1]).apply {
                duration = DURATION_SPENDING
                interpolator = Interpolator.PATH_03_0_01_1_INTERPOLATOR
            }

        val scaleAnimX =
            ObjectAnimator.ofFloat(snapshotView, Properties.VIEW_SCALE, endTarget[2]).apply {
                duration = DURATION_SPENDING
                interpolator = Interpolator.PATH_03_0_01_1_INTERPOLATOR
            }

        animationSet.playTogether(translateAnimX, translateAnimY, scaleAnimX)
        // The set is started inside this method, so the callback reports false when it begins and
        // true when it ends. Android calls onAnimationEnd after a cancel as well, so a cancelled
        // run also reports true and closes the trace section.
        animationSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationEnd(animation: Animator) {
                // Clears the explicit pivot so the view goes back to its default centered pivot
                // for later transforms.
                snapshotView.resetPivot()
                callback.accept(true)
                TracePrintUtil.asyncTraceEnd(TracePrintUtil.Type.TASK_VIEW_SWITCH_TO_EXTERNAL_SCREEN)
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationStart(animation: Animator) {
                TracePrintUtil.asyncTraceBegin(TracePrintUtil.Type.TASK_VIEW_SWITCH_TO_EXTERNAL_SCREEN)
                // With the pivot at the top-left corner, scaling leaves that corner in place, so
                // the translation targets give where the view's top-left corner ends up.
                snapshotView.pivotX = 0f
                snapshotView.pivotY = 0f
                callback.accept(false)
            }
        })
        animationSet.start()
    }

    /**
     * FloatProperty carrying settings that the selection builders write before animating: which
     * side is selected, single or double mode, and start and end widths for the basic and right
     * backgrounds. At this level setValue does nothing and get returns 0.
     */
    open class RapidFloatProperty<T>(name: String) : FloatProperty<T>(name) {
        /**
         * True when the left area is the selected one; the double-options builders copy
         * isLastLeftSelect into it.
         */
        var isLeftAreaSelect: Boolean = true
        var isSingleOptions: Boolean = true
        /**
         * Start values are the background's current widths when a double-options builder runs; end
         * values are the widths it should reach at progress 1.
         */
        var basicStartFraction: Float = 0f
        var basicEndFraction: Float = 0f
        var rightStartFraction: Float = 0f
        var rightEndFraction: Float = 0f

        override fun setValue(obj: T, value: Float) {

        }

        override fun get(obj: T): Float {
            return 0f
        }

    }
}
