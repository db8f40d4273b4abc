/*
 * Draws a gesture hint panel with one or two option hints, floating window and external screen,
 * over a RectangleBackgroundView. Each hint has a normal copy and a selected copy, both taken from
 * the same layout. initAnimation has to run first: it stores the panel type and the recents
 * callback, shows the hints and builds an enter animator. That animator is never started;
 * updateProgress sets its fraction from a 0..1 value it derives from the raw gesture progress.
 * updateProgress also watches progress thresholds to start selection or unselection animations,
 * whose callbacks pass an action type back through the recents callback, and
 * updateHorizontalOffset supplies the left/right choice. Display rotation changes set
 * currentRotation, which onLayout uses to place and rotate the hints, and reset hides the panel
 * again.
 */
package com.oplus.quickstep.rapidreaction.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Rect
import android.os.Debug
import android.util.AttributeSet
import android.util.Property
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.android.common.util.AppFeatureUtils
import com.android.common.util.ScreenUtils
import com.android.launcher3.R
import com.android.launcher3.Utilities
import com.android.launcher3.states.RotationHelper
import com.android.launcher3.util.DisplayController
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.gesture.OplusBaseSwipeUpHandler
import com.oplus.quickstep.gesture.helper.SystemAutoRotateHelper
import com.oplus.quickstep.rapidreaction.utils.OnePuttUtils
import com.oplus.quickstep.rapidreaction.utils.RapidReactionAnimationHelper
import java.lang.ref.WeakReference
import kotlin.jvm.functions.Function4
import kotlin.math.max

class TriggerPanelView : OplusBaseTriggerPanelView {

    /**
     * Built in initAnimation and cleared by its own end listener. updateProgress uses it as a
     * scrubbed timeline by calling setCurrentFraction, so while it is non-null its fraction
     * follows the gesture.
     */
    private var enterAnimator: ValueAnimator? = null
    /**
     * Vertical gap from the background edge to the hint. It is added to bgPortraitTopOffset in
     * portrait, and in rotations 1 and 3 it is the inset from the side edge.
     */
    private val hintIconMarginTop: Float
    private val bgPortraitTopOffset: Float
    private val bgLandscapeTopOffset: Float
    /**
     * In a two-option panel, the hints move off centre by half of doubleBgIntervalSize plus
     * doubleBgWidth.
     */
    private val doubleBgIntervalSize: Float
    private val doubleBgWidth: Float
    /**
     * Width of the dead band around the centre in calculateSelectArea. Once a side is selected,
     * the offset has to cross this band before the other side is chosen, so small jitter does not
     * flip the selection.
     */
    private val selectAreaBoundaryOffset: Float

    /**
     * Text announced for accessibility when the selection callback settles on an action type.
     */
    private val strExternalScreenSelected: String =
        context.getString(R.string.oplus_switch_to_external_screen)
    private val strFloatingWindowSelected: String =
        context.getString(R.string.oplus_rapid_reach_switch_float_window)

    /**
     * A no-op until initAnimation replaces it. The select callback passes false as the first
     * argument and the unselect callback passes true; both pass true, an action type of 1 or 2,
     * and 383L.
     */
    private var recentsAnimator: (Boolean, Boolean, Int, Long) -> Unit =
        { _: Boolean, _: Boolean, _: Int, _: Long -> }
    /**
     * Rotation of the app; it is overwritten only when onRotationChange computes a new
     * currentRotation.
     */
    private var currentAppRotation = 0
    /**
     * Last raw display rotation seen by onRotationChange. refreshRotationIfNeed compares it with
     * currentRotation.
     */
    private var displayRotation = 0
    /**
     * Rotation that drives layout and progress thresholds. Values 0 to 3 are compared both as
     * Surface constants and as the literals 1 and 3.
     */
    private var currentRotation = 0
    /**
     * Normalized 0..1 fraction last pushed to enterAnimator; getCurrentProgress returns it.
     */
    private var currentProgress: Float = 0f
    /**
     * Signed horizontal offset of the gesture centre, set through updateHorizontalOffset.
     * calculateSelectArea reads it to choose a side.
     */
    private var centerPointHorizontalOffset = 0
    /**
     * True until calculateSelectArea makes its first choice. It is set true again by
     * initAnimation, reset and the unselect callback, and while true, updateProgress posts the
     * delayed selectAnimRunnable instead of selecting at once.
     */
    private var isFirstSelect = true
    /**
     * Result of the last selection choice, where true means the left area.
     */
    private var isLastLeftAreaSelected: Boolean = false
    /**
     * Snapshot of layout direction, refreshed on attach, in initAnimation and in reset. It changes
     * both the hint placement and how a left selection maps to an action type.
     */
    private var isRtl = isLayoutRtl
    /**
     * Set by reset and cleared by initAnimation, so resetIfNeed skips a second reset.
     */
    private var alreadyReset = false
    /**
     * 1 shows a single option chosen by singleOptionsType; 2 shows both options side by side.
     */
    private var panelType = 1
    private var singleOptionsType = OnePuttUtils.SingleOptionsType.FLOATING_WINDOW

    /**
     * Posted by updateProgress with a 100 ms delay for the first selection of a gesture. It is
     * removed by reset, and when progress leaves the selection range, so a late select cannot
     * fire.
     */
    private val selectAnimRunnable = Runnable {
        createSelectAnimation()?.start()
        setHasVibrated(true)
        isSelectAnimationStarted = true
    }

    /**
     * Set through notifyWindowAnimationStateChange; while true, updateProgress starts no select or
     * unselect animation.
     */
    private var isWindowAnimationStarted = false
    /**
     * True between a started select animation and the next unselect animation or reset.
     */
    private var isSelectAnimationStarted = false
    /**
     * Held weakly so this view does not keep the swipe handler alive. onRotationChange falls back
     * to the raw rotation once it is cleared.
     */
    private var swipeUpHandlerRef: WeakReference<OplusBaseSwipeUpHandler<*, *, *>>? = null

    /**
     * Four copies of the same layout: a normal and a selected hint for each option. They are laid
     * out over each other and the animation helper switches between them.
     */
    private var hintFloatingWindowView: View
    private var hintFloatingWindowSelectedView: View
    private var hintExternalScreenView: View
    private var hintExternalScreenSelectedView: View
    private var hintBackgroundView: RectangleBackgroundView

    private var iconFloatingWindowView: RapidIconView
    private var iconFloatingWindowSelectedView: RapidIconView
    private var iconExternalScreenView: RapidIconView
    private var iconExternalScreenSelectedView: RapidIconView

    private var titleFloatingWindowView: TextView
    private var titleFloatingWindowSelectedView: TextView
    private var titleExternalScreenView: TextView
    private var titleExternalScreenSelectedView: TextView

    /**
     * Loads dimensions and inflates views before initViewContent uses them. The background is
     * added first, so the hint views added after it draw on top; -1 is MATCH_PARENT and -2 is
     * WRAP_CONTENT.
     */
    constructor(context: Context) : super(context) {
        this.hintIconMarginTop =
            context.resources.getDimension(R.dimen.rapid_reaction_icon_margin_top)
        this.bgPortraitTopOffset =
            context.resources.getDimension(R.dimen.rapid_reaction_background_portrait_top_offset)
        this.bgLandscapeTopOffset =
            context.resources.getDimension(R.dimen.rapid_reaction_background_landscape_top_offset)
        this.doubleBgIntervalSize =
            context.resources.getDimension(R.dimen.rapid_reaction_background_double_horizontal_interval_size)
        this.doubleBgWidth =
            context.resources.getDimension(R.dimen.rapid_reaction_background_double_width)
        this.selectAreaBoundaryOffset =
            context.resources.getDimension(R.dimen.rapid_reaction_select_area_boundary_offset)
        val inflater = LayoutInflater.from(context)
        // Inflated with no parent, so the layout params come from the addView calls below.
        this.hintFloatingWindowView = inflater.inflate(R.layout.rapid_hint_panel, null)
        this.hintFloatingWindowSelectedView = inflater.inflate(R.layout.rapid_hint_panel, null)
        this.hintExternalScreenView = inflater.inflate(R.layout.rapid_hint_panel, null)
        this.hintExternalScreenSelectedView = inflater.inflate(R.layout.rapid_hint_panel, null)
        this.hintBackgroundView = RectangleBackgroundView(context)

        // requireViewById throws if the inflated layout lacks the id, so a missing child fails at
        // construction.
        iconFloatingWindowView = hintFloatingWindowView.requireViewById(R.id.rapid_icon)
        iconFloatingWindowSelectedView =
            hintFloatingWindowSelectedView.requireViewById(R.id.rapid_icon)
        iconExternalScreenView = hintExternalScreenView.requireViewById(R.id.rapid_icon)
        iconExternalScreenSelectedView =
            hintExternalScreenSelectedView.requireViewById(R.id.rapid_icon)

        titleFloatingWindowView = hintFloatingWindowView.requireViewById(R.id.rapid_title)
        titleFloatingWindowSelectedView =
            hintFloatingWindowSelectedView.requireViewById(R.id.rapid_title)
        titleExternalScreenView = hintExternalScreenView.requireViewById(R.id.rapid_title)
        titleExternalScreenSelectedView =
            hintExternalScreenSelectedView.requireViewById(R.id.rapid_title)
        // Sets texts and icons, then hides the hints and sets alpha to 0, so the panel starts
        // invisible.
        initViewContent()

        // At this point no swipe handler is set and currentAppRotation is 0. onRotationChange
        // therefore uses the display rotation as is, and calls requestLayout only if that rotation
        // is not 0.
        onRotationChangeIfNeed(DisplayController.INSTANCE.get(context).info.rotation, currentAppRotation)

        addView(hintBackgroundView, ViewGroup.LayoutParams(-1, -1))
        addView(hintFloatingWindowView, FrameLayout.LayoutParams(-2, -2))
        addView(hintFloatingWindowSelectedView, FrameLayout.LayoutParams(-2, -2))
        addView(hintExternalScreenView, FrameLayout.LayoutParams(-2, -2))
        addView(hintExternalScreenSelectedView, FrameLayout.LayoutParams(-2, -2))
    }

    /**
     * Mirrors the single-argument constructor line for line, so a change to one must be repeated
     * in the other.
     */
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        this.hintIconMarginTop =
            context.resources.getDimension(R.dimen.rapid_reaction_icon_margin_top)
        this.bgPortraitTopOffset =
            context.resources.getDimension(R.dimen.rapid_reaction_background_portrait_top_offset)
        this.bgLandscapeTopOffset =
            context.resources.getDimension(R.dimen.rapid_reaction_background_landscape_top_offset)
        this.doubleBgIntervalSize =
            context.resources.getDimension(R.dimen.rapid_reaction_background_double_horizontal_interval_size)
        this.doubleBgWidth =
            context.resources.getDimension(R.dimen.rapid_reaction_background_double_width)
        this.selectAreaBoundaryOffset =
            context.resources.getDimension(R.dimen.rapid_reaction_select_area_boundary_offset)
        val inflater = LayoutInflater.from(context)
        this.hintFloatingWindowView = inflater.inflate(R.layout.rapid_hint_panel, null)
        this.hintFloatingWindowSelectedView = inflater.inflate(R.layout.rapid_hint_panel, null)
        this.hintExternalScreenView = inflater.inflate(R.layout.rapid_hint_panel, null)
        this.hintExternalScreenSelectedView = inflater.inflate(R.layout.rapid_hint_panel, null)
        this.hintBackgroundView = RectangleBackgroundView(context)

        iconFloatingWindowView = hintFloatingWindowView.requireViewById(R.id.rapid_icon)
        iconFloatingWindowSelectedView =
            hintFloatingWindowSelectedView.requireViewById(R.id.rapid_icon)
        iconExternalScreenView = hintExternalScreenView.requireViewById(R.id.rapid_icon)
        iconExternalScreenSelectedView =
            hintExternalScreenSelectedView.requireViewById(R.id.rapid_icon)

        titleFloatingWindowView = hintFloatingWindowView.requireViewById(R.id.rapid_title)
        titleFloatingWindowSelectedView =
            hintFloatingWindowSelectedView.requireViewById(R.id.rapid_title)
        titleExternalScreenView = hintExternalScreenView.requireViewById(R.id.rapid_title)
        titleExternalScreenSelectedView =
            hintExternalScreenSelectedView.requireViewById(R.id.rapid_title)
        initViewContent()

        onRotationChangeIfNeed(DisplayController.INSTANCE.get(context).info.rotation, currentAppRotation)

        addView(hintBackgroundView, ViewGroup.LayoutParams(-1, -1))
        addView(hintFloatingWindowView, FrameLayout.LayoutParams(-2, -2))
        addView(hintFloatingWindowSelectedView, FrameLayout.LayoutParams(-2, -2))
        addView(hintExternalScreenView, FrameLayout.LayoutParams(-2, -2))
        addView(hintExternalScreenSelectedView, FrameLayout.LayoutParams(-2, -2))
    }

    /**
     * Updates [isLastLeftAreaSelected]; returns true when the selected area did not change.
     */
    private fun calculateSelectArea(): Boolean {
        // Kept so the new choice can be compared with the previous one at the end.
        val lastSelected = isLastLeftAreaSelected
        // The first call of a gesture picks a side by sign alone, with no dead band, and returns
        // false so createSelectAnimation always builds an animation. Example for a two-option
        // panel: an offset of -20 in rotation 0 gives left (true); the same offset in rotation 3
        // gives right, because the xor flips the sign.
        if (isFirstSelect) {
            isFirstSelect = false
            isLastLeftAreaSelected = if (panelType == 1) {
                singleOptionsType == OnePuttUtils.SingleOptionsType.ONE_PUTT
            } else {
                (centerPointHorizontalOffset < 0) xor (currentRotation == 3)
            }
            // Reporting a change here means the caller never gets null for the first selection.
            return false
        }
        // A single-option panel ignores the offset; its side is fixed by singleOptionsType.
        isLastLeftAreaSelected = if (panelType == 1) {
            singleOptionsType == OnePuttUtils.SingleOptionsType.ONE_PUTT
        } else if (lastSelected) {
            // Leaving a side needs the offset to pass the boundary on the far side. With a
            // boundary of 30 and left selected in rotation 0, an offset of 25 keeps left and 35
            // switches to right. Rotation 3 mirrors the sign, so -25 keeps left and -35 switches.
            if (currentRotation == 3) {
                centerPointHorizontalOffset > -selectAreaBoundaryOffset
            } else {
                centerPointHorizontalOffset < selectAreaBoundaryOffset
            }
        } else {
            // With right selected in rotation 0, an offset of -25 keeps right and -35 switches to
            // left; in rotation 3, 35 switches.
            if (currentRotation == 3) {
                centerPointHorizontalOffset > selectAreaBoundaryOffset
            } else {
                -centerPointHorizontalOffset > selectAreaBoundaryOffset
            }
        }
        // True means the side is unchanged, and createSelectAnimation then returns null.
        return lastSelected == isLastLeftAreaSelected
    }

    /**
     * Instead of cancelling, this runs each listener's onAnimationEnd by hand. The listener from
     * createEnterAnimator then sets alpha to 1 and clears enterAnimator.
     */
    private fun cancelEnterAnimation() {
        LogUtils.d("", TAG, "cancelEnterAnimation()")
        // Iterates the local animator, so clearing enterAnimator inside a listener does not
        // disturb the loop.
        enterAnimator?.let { animator ->
            animator.listeners.forEach { animatorListener ->
                animatorListener.onAnimationEnd(animator)
            }
        }
    }

    /**
     * The returned animator is never started. initAnimation calls its start listeners by hand and
     * updateProgress drives its fraction.
     */
    private fun createEnterAnimator(): ValueAnimator {
        LogUtils.d(
            "", TAG,
            "createEnterAnimator: currentRotation = ${currentRotation}"
        )
        // The helper builds the animator from all four hint views and the background.
        val animator = RapidReactionAnimationHelper.createEnterAnimator(
            this,
            hintFloatingWindowView,
            hintFloatingWindowSelectedView,
            hintExternalScreenView,
            hintExternalScreenSelectedView,
            hintBackgroundView
        )
        // On end, the panel is made fully opaque and enterAnimator is cleared, so updateProgress
        // stops scrubbing it.
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animator: Animator) {
                alpha = 1.0f
                enterAnimator = null
            }

            // Invoked by hand from initAnimation, which makes the panel transparent at the start
            // of a gesture.
            override fun onAnimationStart(animator: Animator) {
                alpha = 0.0f
            }
        })
        return animator
    }

    /**
     * Returns null when calculateSelectArea reports an unchanged side, so callers may start it
     * with a safe call and repeated progress updates do not restart the animation.
     */
    private fun createSelectAnimation(): AnimatorSet? {
        // calculateSelectArea also stores the new side as a side effect, so calling this twice in
        // a row returns null the second time.
        if (calculateSelectArea()) {
            return null
        }
        LogUtils.d("", TAG, "createSelectAnimation()")
        // The lambda receives a left-selected flag from the helper and turns it into an action
        // type for the recents callback and for an accessibility announcement.
        return RapidReactionAnimationHelper.createSelectedAnimator(
            hintBackgroundView,
            isLastLeftAreaSelected, panelType, singleOptionsType,
            { isLeftSelected ->
                // 1: floating window, 2: external screen
                val actionType = if (panelType == 1) {
                    // A single-option panel takes its action type from singleOptionsType:
                    // FLOATING_WINDOW gives 1 and every other type gives 2.
                    if (singleOptionsType == OnePuttUtils.SingleOptionsType.FLOATING_WINDOW) 1 else 2
                } else {
                    // In LTR portrait the external-screen hint sits left of centre, so a left
                    // selection gives 2. RTL swaps the sides, so a left selection there gives 1.
                    val isSelected = if (isRtl) !isLeftSelected else isLeftSelected
                    if (!isSelected) 1 else 2
                }
                // Announces the option matching the action type through its selected title view.
                when (actionType) {
                    2 -> {
                        titleExternalScreenSelectedView.announceForAccessibility(
                            strExternalScreenSelected
                        )
                    }

                    1 -> {
                        titleFloatingWindowSelectedView.announceForAccessibility(
                            strFloatingWindowSelected
                        )
                    }
                }
                // false as the first argument marks this call as coming from selection, unlike the
                // unselect callback.
                recentsAnimator.invoke(false, true, actionType, 383L)
            },
            hintExternalScreenView,
            hintExternalScreenSelectedView,
            hintFloatingWindowView,
            hintFloatingWindowSelectedView,
            titleExternalScreenView,
            titleExternalScreenSelectedView,
            titleFloatingWindowView,
            titleFloatingWindowSelectedView,
            iconExternalScreenView,
            iconFloatingWindowView
        )
    }

    /**
     * Unlike createSelectAnimation, this always returns an animator and does not check
     * calculateSelectArea.
     */
    private fun createUnselectedAnimation(): AnimatorSet {
        LogUtils.d("", TAG, "createUnselectedAnimation()")
        // The callback sets isFirstSelect back to true, so the next crossing of the select
        // threshold goes through the delayed runnable again.
        return RapidReactionAnimationHelper.createUnselectedAnimator(
            hintBackgroundView,
            panelType, singleOptionsType,
            { isLeftSelected ->
                isFirstSelect = true
                // 1: floating window, 2: external screen
                val actionType = if (panelType == 1) {
                    // Same mapping as in the select callback: FLOATING_WINDOW gives 1 and any
                    // other single type gives 2.
                    if (singleOptionsType == OnePuttUtils.SingleOptionsType.FLOATING_WINDOW) 1 else 2
                } else {
                    // The flag is flipped under RTL before mapping, so left in LTR and right in
                    // RTL both give 2.
                    val isSelected = if (isRtl) !isLeftSelected else isLeftSelected
                    if (isSelected) 2 else 1
                }
                // true as the first argument marks this as the unselect path.
                this.recentsAnimator.invoke(true, true, actionType, 383L)
            },
            hintExternalScreenView,
            hintExternalScreenSelectedView,
            hintFloatingWindowView,
            hintFloatingWindowSelectedView,
            titleExternalScreenView,
            titleExternalScreenSelectedView,
            titleFloatingWindowView,
            titleFloatingWindowSelectedView,
            iconExternalScreenView,
            iconFloatingWindowView
        )
    }

    /**
     * Only the normal icon views get drawables here. A null drawable leaves the icon unchanged
     * instead of failing.
     */
    private fun initIcon() {
        // run executes only when getDrawable returns a non-null drawable.
        this.context.getDrawable(R.drawable.rapid_reaction_floating_window_icon)?.run {
            iconFloatingWindowView.setIconDrawable(this)
        }
        this.context.getDrawable(R.drawable.rapid_reaction_external_srceen_icon)?.run {
            iconExternalScreenView.setIconDrawable(this)
        }
    }

    /**
     * Fills titles and accessibility text, then returns all hints to the hidden, untranslated
     * state.
     */
    private fun initViewContent() {
        // Titles read text from the application context, while content descriptions use the view
        // context.
        this.titleFloatingWindowView.text =
            context.applicationContext.resources.getText(R.string.oplus_rapid_reach_float_window)
        this.titleFloatingWindowSelectedView.text = context.applicationContext.resources.getText(
            R.string.oplus_rapid_reach_switch_float_window
        )
        this.titleFloatingWindowSelectedView.contentDescription =
            context.getString(R.string.oplus_rapid_reach_switch_float_window)
        this.titleExternalScreenView.text =
            context.applicationContext.resources.getText(R.string.oplus_external_screen_display)
        this.titleExternalScreenSelectedView.text = context.applicationContext.resources.getText(
            R.string.oplus_switch_to_external_screen
        )
        this.titleExternalScreenSelectedView.contentDescription =
            context.getString(R.string.oplus_switch_to_external_screen)
        // Selected titles share a fixed maximum width.
        this.titleFloatingWindowSelectedView.maxWidth = context.applicationContext.resources
            .getDimensionPixelSize(R.dimen.rapid_reaction_text_content_select_width)
        this.titleExternalScreenSelectedView.maxWidth = context.applicationContext.resources
            .getDimensionPixelSize(R.dimen.rapid_reaction_text_content_select_width)
        // External-screen titles are limited to two lines.
        this.titleExternalScreenView.maxLines =
            2
        this.titleExternalScreenSelectedView.maxLines =
            2

        // Hints end up invisible and the panel transparent until initAnimation shows them.
        resetViewVisibility()
        resetViewAlpha()
        resetViewTranslation()
        initIcon()
        // The panel stays transparent until enterAnimator changes it.
        alpha = 0f
    }

    /**
     * Chooses the rotation used for layout. On a phone, an unfinished gesture whose touch helper
     * reports a different active rotation keeps that active rotation. On an expanded fold or a
     * tablet, RotationHelper.deltaRotation combines display and app rotation.
     */
    private fun onRotationChange(rotation: Int, appRotation: Int) {
        // The handler can be null if setSwipeUpHandler was never called or the weak reference was
        // cleared.
        val swipeUpHandler = this.swipeUpHandlerRef?.get()
        // Falls back to the raw rotation when there is no handler or no touch helper, and the
        // phone branch then just uses rotation.
        val activeRotation = swipeUpHandler?.getRotationTouchHelper()?.let {
            return@let it.currentActiveRotation
        } ?: rotation
        // Phones use the gesture-aware choice. Expanded folds and tablets derive the value from
        // the app rotation instead.
        val newRotation = if (!ScreenUtils.isFoldScreenExpanded() && !ScreenUtils.isTablet()) {
            // The active rotation is taken only while the gesture has not finished.
            if ((rotation != activeRotation) && swipeUpHandler?.isGestureNotFinish() == true) activeRotation else rotation
        } else {
            RotationHelper.deltaRotation(rotation, appRotation)
        }
        LogUtils.d(
            "", TAG,
            "onRotationChange: rotation = $rotation, currentRotation = $currentRotation, " +
                    "viewRotation = $appRotation, newRotation = $newRotation, activeRotation = $activeRotation, " +
                    "isGestureNotFinish = ${swipeUpHandler?.isGestureNotFinish()} $this"
        )
        // displayRotation follows the raw rotation even when currentRotation does not change.
        if (rotation != displayRotation) {
            this.displayRotation = rotation
        }
        // Layout and thresholds are recomputed only on a real change; currentAppRotation is stored
        // only in this case.
        if (newRotation != currentRotation) {
            this.currentAppRotation = appRotation
            this.currentRotation = newRotation
            // The background and the animation helper get the same rotation, so their geometry
            // stays in step with the hint layout.
            hintBackgroundView.onRotationChange(newRotation)
            RapidReactionAnimationHelper.onRotationChanged(newRotation)
            // onLayout reads currentRotation, so hints are moved only after a relayout.
            requestLayout()
        }
    }

    /**
     * On a tablet or fold with system auto-rotate on, display-driven rotation updates are ignored.
     * In that case updateRotationIfAppRotationChange, which calls onRotationChange directly,
     * handles rotation.
     */
    private fun onRotationChangeIfNeed(rotation: Int, appRotation: Int) {
        if ((AppFeatureUtils.isTablet() || AppFeatureUtils.isFoldScreen()) &&
            SystemAutoRotateHelper.INSTANCE.get().isAutoRotateOn
        ) return
        onRotationChange(rotation, appRotation)
    }

    /**
     * Selected titles are hidden and normal hints and titles are shown. The selected hint
     * containers keep whatever alpha they had.
     */
    private fun resetViewAlpha() {
        LogUtils.d("", TAG, "resetViewAlpha()")
        // 0 hides the selected titles until the select animation reveals them.
        setViewsAlpha(0.0f, titleExternalScreenSelectedView, titleFloatingWindowSelectedView)
        setViewsAlpha(
            1.0f, hintExternalScreenView, hintFloatingWindowView,
            titleExternalScreenView, titleFloatingWindowView
        )
    }

    /**
     * Clears X and Y translation on all four hint containers, undoing any offsets left by the
     * animation helper.
     */
    private fun resetViewTranslation() {
        LogUtils.d("", TAG, "resetViewTranslation()")
        setViewsTranslation(0f, TRANSLATION_X,
            hintFloatingWindowView, hintFloatingWindowSelectedView,
            hintExternalScreenView, hintExternalScreenSelectedView
        )
        setViewsTranslation(0f, TRANSLATION_Y,
            hintFloatingWindowView, hintFloatingWindowSelectedView,
            hintExternalScreenView, hintExternalScreenSelectedView
        )
    }

    /**
     * Hides all four hint containers, including the selected ones; updateViewStatus shows them
     * again.
     */
    private fun resetViewVisibility() {
        LogUtils.d("", TAG, "resetViewVisibility()")
        setViewsVisibility(
            View.INVISIBLE,
            hintFloatingWindowView, hintFloatingWindowSelectedView,
            hintExternalScreenView, hintExternalScreenSelectedView
        )
    }

    /**
     * Applies one alpha to every given view. A view already at that alpha is skipped.
     */
    private fun setViewsAlpha(alpha: Float, vararg views: View) {
        LogUtils.d("RapidReaction", TAG, "setViewsAlpha: alpha=$alpha")
        for (view in views) {
            if (view.alpha != alpha) {
                view.alpha = alpha
            }
        }
    }

    private fun setViewsTranslation(
        value: Float,
        translationProperty: Property<in View, Float>,
        vararg views: View
    ) {
        for (view in views) {
            translationProperty.set(view, 0f)
        }
    }

    /**
     * Applies one visibility to every given view, writing only where the value differs.
     */
    private fun setViewsVisibility(visibility: Int, vararg views: View) {
        for (view in views) {
            if (view.visibility != visibility) view.visibility = visibility
        }
    }

    /**
     * Shows the hints that belong to the panel type. Any other options type leaves visibility
     * untouched.
     */
    private fun updateViewStatus(
        optionsType: Int,
        singleOptionsType: OnePuttUtils.SingleOptionsType,
        shouldShow: Boolean
    ) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                "RapidReaction", TAG,
                "updateViewStatus: optionsType=$optionsType, singleOptionsType=$singleOptionsType, visible=$shouldShow"
            )
        }
        // shouldShow controls only the hints of the active option. A hidden option's pair is set
        // INVISIBLE in every case.
        val visibility = if (shouldShow) View.VISIBLE else View.INVISIBLE
        when (optionsType) {
            // A single-option panel shows one pair and forces the other pair invisible, so a pair
            // left visible from a two-option panel disappears.
            1 -> {
                // FLOATING_WINDOW shows the floating-window pair; every other single type shows
                // the external-screen pair.
                if (singleOptionsType == OnePuttUtils.SingleOptionsType.FLOATING_WINDOW) {
                    setViewsVisibility(
                        visibility,
                        hintFloatingWindowView, hintFloatingWindowSelectedView
                    )
                    setViewsVisibility(
                        View.INVISIBLE,
                        hintExternalScreenView, hintExternalScreenSelectedView
                    )
                } else {
                    setViewsVisibility(
                        visibility,
                        hintExternalScreenView, hintExternalScreenSelectedView
                    )
                    setViewsVisibility(
                        View.INVISIBLE,
                        hintFloatingWindowView, hintFloatingWindowSelectedView
                    )
                }
            }

            // A two-option panel shows all four hint views.
            2 -> {
                setViewsVisibility(
                    visibility,
                    hintFloatingWindowView, hintFloatingWindowSelectedView,
                    hintExternalScreenView, hintExternalScreenSelectedView
                )
            }

            else -> {}
        }
    }

    /**
     * Returning false means this view and its children never consume a touch.
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        return false
    }

    /**
     * Returns the 0..1 value from updateProgress, not the raw gesture progress.
     */
    override fun getCurrentProgress(): Float {
        return currentProgress
    }

    /**
     * Prepares one gesture. The order matters: state and selection flags are set first, the hints
     * are shown and reset, the old enter animator is finished, and a new one is built and started
     * by hand.
     */
    override fun initAnimation(
        recentsAnim: (Boolean, Boolean, Int, Long) -> Unit,
        panelOptionsType: Int,
        singleOptionsType: OnePuttUtils.SingleOptionsType
    ) {
        LogUtils.d("", TAG, "initAnimation: optionsType=$panelOptionsType, singleOpType=$singleOptionsType")
        // Saved so a relayout is requested only when the panel type changes the hint positions.
        val lastOptionsType = this.panelType
        this.panelType = panelOptionsType
        this.singleOptionsType = singleOptionsType
        this.recentsAnimator = recentsAnim
        // Clears the window-animation flag so the selection logic in updateProgress runs for the
        // new gesture.
        this.isWindowAnimationStarted = false
        // The next selection goes through the delayed runnable and the sign-only first choice.
        isFirstSelect = true
        setHasVibrated(false)
        // Read before the helper is told the direction, so layout and animation agree.
        isRtl = isLayoutRtl
        // true makes the active pair visible; for a single-option panel the other pair is hidden.
        updateViewStatus(panelOptionsType, singleOptionsType, true)
        resetViewAlpha()
        resetViewTranslation()
        // The background switches between single and double layout to match the hints.
        this.hintBackgroundView.updatePanelType(panelOptionsType)
        RapidReactionAnimationHelper.onLayoutDirectionChanged(isRtl)
        // Ends any earlier enter animator through its listeners, so alpha and the field are
        // settled before a new one replaces it.
        cancelEnterAnimation()
        // Replaces the field with a fresh animator whose fraction updateProgress will drive.
        enterAnimator = createEnterAnimator()
        // The animator is never started, so its start listeners are called by hand; this sets
        // panel alpha to 0.
        enterAnimator?.listeners?.forEach { animatorListener ->
            enterAnimator?.let { animatorListener.onAnimationStart(it) }
        }
        // The panel becomes visible while still transparent, ready for updateProgress to fade it
        // in.
        visibility = View.VISIBLE
        alreadyReset = false
        // Hint positions depend on panelType, so changing between one and two options needs a new
        // layout pass.
        if (lastOptionsType != this.panelType) {
            requestLayout()
        }
    }

    /**
     * While isStart is true, updateProgress neither starts a selection nor an unselection.
     */
    override fun notifyWindowAnimationStateChange(isStart: Boolean) {
        LogUtils.i("", TAG, "notifyWindowAnimationStart: isStart = $isStart")
        isWindowAnimationStarted = isStart
    }

    /**
     * Registers for display changes so rotation is tracked while attached.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        LogUtils.d("", TAG, "onAttachedToWindow()")
        // Paired with the removal in onDetachedFromWindow, so the shared DisplayController stops
        // calling this view once it is detached.
        DisplayController.INSTANCE.get(context).addChangeListener(this)
        isRtl = isLayoutRtl
    }

    /**
     * Unregisters the listener added on attach.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        LogUtils.d("", TAG, "onDetachedFromWindow()")
        DisplayController.INSTANCE.get(context).removeChangeListener(this)
    }

    /**
     * Only rotation changes are handled; all other display changes are ignored.
     */
    override fun onDisplayInfoChanged(context: Context?, info: DisplayController.Info, flags: Int) {
        // flags is a bit mask, so the rotation bit is tested on its own.
        if ((flags and DisplayController.CHANGE_ROTATION) != 0) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    "",
                    TAG,
                    "onDisplayInfoChanged: old rotation is $currentRotation, and new rotation: ${info.rotation}"
                )
            }
            // Passes the stored app rotation, since a display change carries only the display
            // rotation.
            onRotationChangeIfNeed(info.rotation, currentAppRotation)
        }
    }

    /**
     * The background is placed first, then each option's hints are placed from their measured
     * sizes and currentRotation.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        LogUtils.d(
            "",
            TAG,
            "onLayout: $left, $top, $right, $bottom"
        )
        // The background gets the bounds passed to onLayout.
        hintBackgroundView.layout(left, top, right, bottom)
        // Both layout helpers run whatever the panel type, because hidden hints are laid out too.
        layoutFloatingWindowHintView()
        layoutExternalScreenHintView()
    }

    /**
     * 折叠屏折叠时，若记录的显示方向与当前方向不一致，按最新的显示方向刷新旋转角度。
     */
    override fun refreshRotationIfNeed() {
        // Nothing happens unless the fold is folded and the rotation last seen differs from the
        // one in use.
        if (!ScreenUtils.isFoldScreenFolded() ||
            displayRotation == currentRotation
        ) return
        // 如果两个角度不一致，使用最新的rotation
        val rawRotation = DisplayController.INSTANCE.get(context).info.rotation
        LogUtils.d(
            "", TAG,
            "refreshRotationIfNeed: displayRotation = $displayRotation ," +
                    " currentRotation = $currentRotation, rotation = $rawRotation"
        )
        // Goes through onRotationChangeIfNeed, so the auto-rotate skip for tablets and folds still
        // applies.
        onRotationChangeIfNeed(rawRotation, currentAppRotation)
    }

    /**
     * Returns the panel to its hidden idle state and ends the current selection, so the next
     * gesture starts clean.
     */
    override fun reset() {
        LogUtils.d("", TAG, "reset()")
        resetViewTranslation()
        resetViewVisibility()
        resetViewAlpha()
        hintBackgroundView.reset()
        // Hidden and transparent until the next initAnimation.
        visibility = View.INVISIBLE
        alpha = 0.0f
        isRtl = isLayoutRtl
        isFirstSelect = true
        setHasVibrated(false)
        // Drops a pending first selection so it cannot fire after reset. handler is null when the
        // view is detached, and then there is nothing to remove.
        handler?.removeCallbacks(selectAnimRunnable)
        isSelectAnimationStarted = false
        // resetIfNeed skips further resets until initAnimation clears this.
        alreadyReset = true
    }

    /**
     * Lets callers reset without checking state; repeated calls between gestures do nothing after
     * the first.
     */
    override fun resetIfNeed() {
        LogUtils.d("", TAG, "resetIfNeed: alreadyReset = $alreadyReset")
        if (alreadyReset) return
        reset()
    }

    /**
     * Insets are ignored; layout uses only this view's size and the dimensions loaded in the
     * constructor.
     */
    override fun setInsets(insets: Rect?) {
    }

    /**
     * A null handler is ignored and the earlier reference is kept.
     */
    override fun setSwipeUpHandler(swipeUpHandler: OplusBaseSwipeUpHandler<*, *, *>?) {
        if (swipeUpHandler == null) return
        // A weak reference, so the handler can be collected while this view still exists.
        this.swipeUpHandlerRef = WeakReference(swipeUpHandler)
    }

    /**
     * Stored only; calculateSelectArea reads it the next time a select animation is built.
     */
    override fun updateHorizontalOffset(offset: Int) {
        this.centerPointHorizontalOffset = offset
    }

    /**
     * Maps raw progress to a 0..1 fraction for enterAnimator and uses raw thresholds to select or
     * unselect. Example in phone portrait: raw 1.0 gives (1.0 - 0.7) / (1.3 - 0.7) = 0.5; raw 0.5
     * is raised to 0.7 and gives 0; raw 1.6 gives 1.5, clamped to 1.
     */
    override fun updateProgress(progress: Float) {
        // Above this raw value a selection starts without the delayed runnable. Only a phone in
        // rotation 0 or 180 gets 1.4; every other case gets Float.MAX_VALUE, which progress cannot
        // exceed.
        val startWindowNoTranslateProgress = if (!AppFeatureUtils.isTablet() && !AppFeatureUtils.isFoldScreen()) {
            when(currentRotation) {
                Surface.ROTATION_0, Surface.ROTATION_180 -> 1.4f
                else -> Float.MAX_VALUE
            }
        } else {
            Float.MAX_VALUE
        }

        var startPercent: Float
        // Range of raw progress that the enter fraction spans: 0.6..0.95 in rotations 90 and 270,
        // 0.7..1.3 otherwise.
        var endPercent = when (currentRotation) {
            Surface.ROTATION_90, Surface.ROTATION_270 -> {
                startPercent = 0.6f
                0.95f
            }
            else -> {
                startPercent = 0.7f
                1.3f
            }
        }

        // Raw progress above this value starts selection and progress below it unselects.
        var startWindowNoScaleProgress = 1.1f
        // Tablets replace the range: 1.3..1.6 with a 1.45 threshold in large-display landscape,
        // and 0.9..1.3 otherwise.
        if (AppFeatureUtils.isTablet()) {
            if (ScreenUtils.isLandscapeForLargeDisplay(context)) {
                startPercent = 1.3f
                endPercent = 1.6f
                startWindowNoScaleProgress = 1.45f
            } else {
                startPercent = 0.9f
                endPercent = 1.3f
            }
        }

        // Applied after the tablet branch, so any rotation other than 0 or 180 uses 0.85,
        // overriding the tablet's 1.45.
        if (currentRotation != Surface.ROTATION_0 && currentRotation != Surface.ROTATION_180) {
            startWindowNoScaleProgress = 0.85f
        }

        // Raising progress to startPercent keeps the fraction at 0 below the range.
        val oldPercent = max(progress, startPercent)
        // boundToRange clamps the result to 0..1, so progress beyond endPercent gives 1.
        val currentProgress = Utilities.boundToRange(
            Utilities.getProgress(
                oldPercent,
                startPercent,
                endPercent
            ), 0.0f, 1.0f
        )
        if (LogUtils.isLoggableVerbose()) {
            LogUtils.v(
                "", TAG,
                "updateProgress: progress = $progress, p = $oldPercent, newProgress = $currentProgress, " +
                        "startP = $startPercent, endP = $endPercent, caller = ${
                            Debug.getCallers(20)
                        }"
            )
        }
        // Selection may run when progress passes the threshold and no window animation is running.
        // A single-option panel selects once, while a two-option panel keeps re-evaluating its
        // side.
        if (progress > startWindowNoScaleProgress &&
            (!isSelectAnimationStarted || panelType == 2) &&
            !isWindowAnimationStarted
        ) {
            // The local copy shadows the View property. It is null when the view is detached, and
            // the delayed path is then skipped.
            val handler = handler
            // The first selection of a gesture is delayed 100 ms and posted only once. Example in
            // phone portrait: raw 1.2 posts the runnable, which builds the select animation 100 ms
            // later.
            if (isFirstSelect && handler != null && !handler.hasCallbacks(selectAnimRunnable)) {
                // Immediate selection happens for a two-option panel that has already selected, or
                // past the no-translate threshold. Example: with the runnable still pending, raw
                // 1.5 in phone portrait selects at once. For the repeat case,
                // createSelectAnimation returns null unless the offset crossed to the other side.
                handler.postDelayed(selectAnimRunnable, 100L)
            } else if ((isSelectAnimationStarted && panelType == 2) ||
                progress > startWindowNoTranslateProgress) {
                // A null result means the side did not change; the flags below are set anyway.
                createSelectAnimation()?.start()
                isSelectAnimationStarted = true
                setHasVibrated(true)
            }
        } else if (progress < startWindowNoScaleProgress && isSelectAnimationStarted && !isWindowAnimationStarted) {
            // Falling back under the threshold after a selection plays the unselect animation. Its
            // callback sets isFirstSelect again.
            createUnselectedAnimation().start()
            isSelectAnimationStarted = false
        } else {
            // In every other case a pending first selection is dropped, so progress that dips back
            // before 100 ms cannot select late.
            handler?.removeCallbacks(selectAnimRunnable)
        }
        // enterAnimator is touched only when the fraction changes; after the animator ends and
        // clears the field, the value is still stored.
        if (this.currentProgress != currentProgress) {
            this.currentProgress = currentProgress
            // Scrubs the enter animation directly instead of playing it over time.
            enterAnimator?.setCurrentFraction(currentProgress)
        }
    }

    /**
     * 折叠屏或平板上，按应用方向强制更新旋转角度。
     */
    override fun updateRotationIfAppRotationChange(rotation: Int, displayRotation: Int) {
        // Only folds and tablets react. It calls onRotationChange directly, bypassing the
        // auto-rotate check in onRotationChangeIfNeed, and takes the app rotation from the
        // rotation argument.
        if (!AppFeatureUtils.isFoldScreen() && !ScreenUtils.isTablet()) return
        // The display rotation is re-read from DisplayController and used as the display rotation.
        val rawRotation = DisplayController.INSTANCE.get(context).info.rotation
        onRotationChange(rawRotation, rotation)
        LogUtils.d(
            "", TAG,
            "updateIfAppRotationChange: force update rotation to $rotation " +
                    " currentRotation: $currentRotation"
        )
    }

    /**
     * Places the normal and selected external-screen hints. They are laid out separately because
     * their measured sizes can differ.
     */
    private fun layoutExternalScreenHintView() {
        val width = measuredWidth
        val height = measuredHeight
        val hintWidth = hintExternalScreenView.measuredWidth
        val hintHeight = hintExternalScreenView.measuredHeight
        val hintSelectWidth = hintExternalScreenSelectedView.measuredWidth
        val hintSelectHeight = hintExternalScreenSelectedView.measuredHeight
        // 0 and 2 are portrait; 1 and 3 are landscape, with the hints rotated to face the user.
        when (currentRotation) {
            0, 2 -> {
                // Portrait hints sit at a fixed top: the background offset plus the icon margin.
                val finalHintTop = bgPortraitTopOffset + hintIconMarginTop
                // A single-option panel centres the hint horizontally, using integer division.
                var finalHintLeft = (width - hintWidth) / 2
                var finalHintRight = (width + hintWidth) / 2

                var finalHintSelectLeft = (width - hintSelectWidth) / 2
                var finalHintSelectRight = (width + hintSelectWidth) / 2
                // With two options the external-screen hint moves half of interval plus background
                // width left of centre. Example: width 1080, interval 40, background 400, hint 200
                // gives (1080 - 440 - 200) / 2 = 220, a centre at 320, 220 left of 540.
                if (panelType == 2) {
                    finalHintLeft =
                        ((width - doubleBgIntervalSize - doubleBgWidth - hintWidth) / 2f).toInt()
                    finalHintRight = finalHintLeft + hintWidth

                    finalHintSelectLeft =
                        ((width - doubleBgIntervalSize - doubleBgWidth - hintSelectWidth) / 2f).toInt()
                    finalHintSelectRight = finalHintSelectLeft + hintSelectWidth

                    // RTL moves it the same distance right instead. With the same numbers, left is
                    // (1080 + 440 - 200) / 2 = 660, a centre at 760.
                    if (isRtl) {
                        finalHintLeft =
                            ((width + doubleBgIntervalSize + doubleBgWidth - hintWidth) / 2f).toInt()
                        finalHintSelectLeft =
                            ((width + doubleBgIntervalSize + doubleBgWidth - hintSelectWidth) / 2f).toInt()
                        finalHintSelectRight = finalHintSelectLeft + hintSelectWidth
                        finalHintRight = finalHintLeft + hintWidth
                    }
                }

                // Right and bottom come from the computed left and top, so the view keeps its
                // measured size.
                hintExternalScreenView.layout(
                    finalHintLeft,
                    finalHintTop.toInt(),
                    finalHintRight,
                    (finalHintTop + hintHeight).toInt()
                )
                hintExternalScreenSelectedView.layout(
                    finalHintSelectLeft,
                    finalHintTop.toInt(),
                    finalHintSelectRight,
                    (finalHintTop + hintSelectHeight).toInt()
                )

                // Clears any rotation left from a landscape layout.
                hintExternalScreenView.rotation = 0F
                hintExternalScreenSelectedView.rotation = 0F

                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(
                        "", TAG,
                        "layoutExternalScreenHintView: width = $width, hintWidth = $hintWidth, hintLeft = $finalHintLeft, " +
                                "hintRight = $finalHintRight, hintH = $hintHeight" +
                                "\n hintSelectWidth = $hintSelectWidth, hintSelectLeft = $finalHintSelectLeft, " +
                                "hintSelectRight = $finalHintSelectRight, hintTH = $hintSelectHeight"
                    )
                }
            }

            // Rotation 1: the view is laid out unrotated and turned 90 degrees about its centre.
            // Its centre sits at width - hintHeight / 2 - offsets, so the rotated footprint ends
            // the background offset plus the icon margin from the right edge.
            1 -> {
                val finalHintLeft = width - (hintWidth + hintHeight) / 2 -
                        bgLandscapeTopOffset.toInt() - hintIconMarginTop.toInt()
                // Centred vertically when there is only one option.
                var finalHintTop = (height - hintHeight) / 2

                val finalHintSelectLeft = width - (hintSelectWidth + hintSelectHeight) / 2 -
                        bgLandscapeTopOffset.toInt() - hintIconMarginTop.toInt()
                var finalHintSelectTop = (height - hintSelectHeight) / 2
                // With two options the external-screen hint moves up in LTR and down in RTL, by
                // half of interval plus background width.
                if (panelType == 2) {
                    finalHintTop =
                        ((height - doubleBgIntervalSize - doubleBgWidth - hintHeight) / 2f).toInt()
                    finalHintSelectTop =
                        ((height - doubleBgIntervalSize - doubleBgWidth - hintSelectHeight) / 2f).toInt()
                    if (isRtl) {
                        finalHintTop =
                            ((height + doubleBgIntervalSize + doubleBgWidth - hintHeight) / 2f).toInt()
                        finalHintSelectTop =
                            ((height + doubleBgIntervalSize + doubleBgWidth - hintSelectHeight) / 2f).toInt()
                    }
                }

                hintExternalScreenView.layout(
                    finalHintLeft,
                    finalHintTop,
                    finalHintLeft + hintWidth,
                    finalHintTop + hintHeight
                )
                hintExternalScreenSelectedView.layout(
                    finalHintSelectLeft,
                    finalHintSelectTop,
                    finalHintSelectLeft + hintSelectWidth,
                    finalHintSelectTop + hintSelectHeight
                )

                hintExternalScreenView.rotation = 90F
                hintExternalScreenSelectedView.rotation = 90F
            }

            // Rotation 3 mirrors rotation 1. The centre sits at offsets + hintHeight / 2, so the
            // rotated footprint starts the background offset plus the icon margin from the left
            // edge.
            3 -> {
                val finalHintLeft = bgLandscapeTopOffset.toInt() + (hintHeight - hintWidth) / 2 +
                        hintIconMarginTop.toInt()
                var finalHintTop = (height - hintHeight) / 2

                val finalHintSelectLeft = (hintSelectHeight - hintSelectWidth) / 2 +
                        bgLandscapeTopOffset.toInt() + hintIconMarginTop.toInt()
                var finalHintSelectTop = (height - hintSelectHeight) / 2
                if (panelType == 2) {
                    // With two options the external-screen hint moves down in LTR and up in RTL,
                    // opposite to rotation 1.
                    finalHintTop =
                        ((height + doubleBgIntervalSize + doubleBgWidth - hintHeight) / 2f).toInt()
                    finalHintSelectTop =
                        ((height + doubleBgIntervalSize + doubleBgWidth - hintSelectHeight) / 2f).toInt()
                    if (isRtl) {
                        finalHintTop =
                            ((height - doubleBgIntervalSize - doubleBgWidth - hintHeight) / 2f).toInt()
                        finalHintSelectTop =
                            ((height - doubleBgIntervalSize - doubleBgWidth - hintSelectHeight) / 2f).toInt()
                    }
                }
                hintExternalScreenView.layout(
                    finalHintLeft,
                    finalHintTop,
                    finalHintLeft + hintWidth,
                    finalHintTop + hintHeight
                )
                hintExternalScreenSelectedView.layout(
                    finalHintSelectLeft,
                    finalHintSelectTop,
                    finalHintSelectLeft + hintSelectWidth,
                    finalHintSelectTop + hintSelectHeight
                )
                hintExternalScreenView.rotation = 270F
                hintExternalScreenSelectedView.rotation = 270F
            }

            else -> {}
        }
    }

    /**
     * Same geometry as layoutExternalScreenHintView, except that in a two-option panel the
     * floating-window hint moves the opposite way, so the two options sit on either side of the
     * centre.
     */
    private fun layoutFloatingWindowHintView() {
        val width = measuredWidth
        val height = measuredHeight
        val hintWidth = hintFloatingWindowView.measuredWidth
        val hintHeight = hintFloatingWindowView.measuredHeight
        val hintSelectWidth = hintFloatingWindowSelectedView.measuredWidth
        val hintSelectHeight = hintFloatingWindowSelectedView.measuredHeight
        when (currentRotation) {
            // Portrait uses the same fixed top as the external-screen hint; only the horizontal
            // position differs.
            0, 2 -> {
                var finalHintLeft = (width - hintWidth) / 2
                var finalHintRight = (width + hintWidth) / 2

                var finalHintSelectLeft = (width - hintSelectWidth) / 2
                var finalHintSelectRight = (width + hintSelectWidth) / 2
                // With two options the floating-window hint sits right of centre in LTR and left
                // of centre in RTL. Example with width 1080, interval 40, background 400 and hint
                // 200: left is 660 in LTR and 220 in RTL.
                if (panelType == 2) {
                    finalHintLeft =
                        ((width + doubleBgIntervalSize + doubleBgWidth - hintWidth) / 2f).toInt()
                    finalHintRight = finalHintLeft + hintWidth

                    finalHintSelectLeft =
                        ((width + doubleBgIntervalSize + doubleBgWidth - hintSelectWidth) / 2f).toInt()
                    finalHintSelectRight = finalHintSelectLeft + hintSelectWidth

                    if (isRtl) {
                        finalHintLeft =
                            ((width - doubleBgIntervalSize - doubleBgWidth - hintWidth) / 2f).toInt()
                        finalHintSelectLeft =
                            ((width - doubleBgIntervalSize - doubleBgWidth - hintSelectWidth) / 2f).toInt()
                        finalHintSelectRight = finalHintSelectLeft + hintSelectWidth
                        finalHintRight = finalHintLeft + hintWidth
                    }
                }
                // Same fixed top as the external-screen hint in portrait.
                val finalHintTop = bgPortraitTopOffset + hintIconMarginTop

                hintFloatingWindowView.layout(
                    finalHintLeft,
                    finalHintTop.toInt(),
                    finalHintRight,
                    (finalHintTop + hintHeight).toInt()
                )
                hintFloatingWindowSelectedView.layout(
                    finalHintSelectLeft,
                    finalHintTop.toInt(),
                    finalHintSelectRight,
                    (finalHintTop + hintSelectHeight).toInt()
                )

                hintFloatingWindowView.rotation = 0F
                hintFloatingWindowSelectedView.rotation = 0F

                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(
                        "", TAG,
                        "layoutFloatingWindowHintView: width = $width, hintWidth = $hintWidth, hintLeft = $finalHintLeft, " +
                                "hintRight = $finalHintRight, hintH = $hintHeight" +
                                "\n hintSelectWidth = $hintSelectWidth, hintSelectLeft = $finalHintSelectLeft, " +
                                "hintSelectRight = $finalHintSelectRight, hintTH = $hintSelectHeight"
                    )
                }
            }

            // Rotation 1 uses the same horizontal inset as the external-screen hint. Vertically,
            // with two options, it moves down in LTR and up in RTL, opposite to the
            // external-screen hint.
            1 -> {
                val finalHintLeft = width - (hintWidth + hintHeight) / 2 -
                        bgLandscapeTopOffset.toInt() - hintIconMarginTop.toInt()
                var finalHintTop = (height - hintHeight) / 2

                val finalHintSelectLeft = width - (hintSelectWidth + hintSelectHeight) / 2 -
                        bgLandscapeTopOffset.toInt() - hintIconMarginTop.toInt()
                var finalHintSelectTop = (height - hintSelectHeight) / 2
                // Moves down in LTR and up in RTL, opposite to the external-screen hint in
                // rotation 1.
                if (panelType == 2) {
                    finalHintTop =
                        ((height + doubleBgIntervalSize + doubleBgWidth - hintHeight) / 2f).toInt()
                    finalHintSelectTop =
                        ((height + doubleBgIntervalSize + doubleBgWidth - hintSelectHeight) / 2f).toInt()
                    if (isRtl) {
                        finalHintTop =
                            ((height - doubleBgIntervalSize - doubleBgWidth - hintHeight) / 2f).toInt()
                        finalHintSelectTop =
                            ((height - doubleBgIntervalSize - doubleBgWidth - hintSelectHeight) / 2f).toInt()
                    }
                }

                hintFloatingWindowView.layout(
                    finalHintLeft,
                    finalHintTop,
                    finalHintLeft + hintWidth,
                    finalHintTop + hintHeight
                )
                hintFloatingWindowSelectedView.layout(
                    finalHintSelectLeft,
                    finalHintSelectTop,
                    finalHintSelectLeft + hintSelectWidth,
                    finalHintSelectTop + hintSelectHeight
                )

                hintFloatingWindowView.rotation = 90F
                hintFloatingWindowSelectedView.rotation = 90F
            }

            // Rotation 3 anchors the rotated hint to the left edge, like the external-screen hint.
            3 -> {
                val finalHintLeft = bgLandscapeTopOffset.toInt() + (hintHeight - hintWidth) / 2 +
                        hintIconMarginTop.toInt()
                var finalHintTop = (height - hintHeight) / 2

                val finalHintSelectLeft = bgLandscapeTopOffset.toInt() +
                        (hintSelectHeight - hintSelectWidth) / 2 + hintIconMarginTop.toInt()
                var finalHintSelectTop = (height - hintSelectHeight) / 2
                // Moves up in LTR and down in RTL, opposite to the external-screen hint in
                // rotation 3.
                if (panelType == 2) {
                    finalHintTop =
                        ((height - doubleBgIntervalSize - doubleBgWidth - hintHeight) / 2f).toInt()
                    finalHintSelectTop =
                        ((height - doubleBgIntervalSize - doubleBgWidth - hintSelectHeight) / 2f).toInt()
                    if (isRtl) {
                        finalHintTop =
                            ((height + doubleBgIntervalSize + doubleBgWidth - hintHeight) / 2f).toInt()
                        finalHintSelectTop =
                            ((height + doubleBgIntervalSize + doubleBgWidth - hintSelectHeight) / 2f).toInt()
                    }
                }
                hintFloatingWindowView.layout(
                    finalHintLeft,
                    finalHintTop,
                    finalHintLeft + hintWidth,
                    finalHintTop + hintHeight
                )
                hintFloatingWindowSelectedView.layout(
                    finalHintSelectLeft,
                    finalHintSelectTop,
                    finalHintSelectLeft + hintSelectWidth,
                    finalHintSelectTop + hintSelectHeight
                )
                hintFloatingWindowView.rotation = 270F
                hintFloatingWindowSelectedView.rotation = 270F
            }

            else -> {}
        }
    }

    /**
     * Holds the log tag used by every log call in this class.
     */
    companion object {
        private const val TAG = "TriggerPanelView"
    }
}
