/*
 * Shows a two-option hint panel, split window on one side and floating window on the other, over a
 * two-box background while a swipe-up gesture runs, and reports which box the finger has chosen.
 * initAnimation must run first: it installs the recentsAnimator callback, loads the progress
 * thresholds for the device and rotation, resets the hint views and builds the show animator.
 * After that, updateHorizontalOffset and updateProgress feed the finger offset and the gesture
 * progress in. updateProgress turns progress into the show animator's fraction and, through
 * calculateSelectedArea, into the shared pair mCurrentSelectedAreaAxis and mLastSelectedAreaAxis.
 * DoubleRapidReachAnimationHelper reads that pair to animate selection, unselection and exit, and
 * calls back into onSelectedAreaAxisChanged or onUnselectedAnimationEnd. setAppSupportRapidType
 * enables or dims each box, the rotation and fold listeners re-lay out the panel, and reset
 * returns everything to a hidden state for the next gesture.
 */
package com.oplus.quickstep.rapidreaction.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.ComponentName
import android.content.Context
import android.content.res.Configuration
import android.graphics.Point
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.Property
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import com.android.common.util.AppFeatureUtils
import com.android.common.util.FoldStateMonitor
import com.android.common.util.OplusFoldStateHelper
import com.android.common.util.ScreenUtils
import com.android.launcher.R
import com.android.launcher3.Utilities
import com.android.launcher3.states.RotationHelper
import com.android.launcher3.util.DisplayController
import com.android.launcher3.util.DisplayController.CHANGE_ROTATION
import com.android.launcher3.util.DisplayController.Info
import com.android.quickstep.RotationTouchHelper
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.gesture.OplusBaseSwipeUpHandler
import com.oplus.quickstep.rapidreaction.utils.DoubleRapidReachAnimationHelper
import com.oplus.quickstep.rapidreaction.utils.OnePuttUtils
import com.oplus.quickstep.rapidreaction.utils.RapidReactionUtils

import java.lang.ref.WeakReference

import kotlin.math.max

/**
 * Besides the fold-state callback, it registers itself with DisplayController in
 * onAttachedToWindow and gets rotation changes through onDisplayInfoChanged. Both registrations
 * are removed in onDetachedFromWindow.
 */
class DoubleTriggerPanelView : OplusBaseTriggerPanelView, OplusFoldStateHelper.OnFoldStateChangeCallback {

    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    /**
     * Set to true by reset() and to false by initAnimation(). resetIfNeed() uses it so that a
     * panel already reset is not reset a second time.
     */
    private var alreadyReset: Boolean = false

    /**
     * Signed pixel offset of the gesture from the centre, pushed in through
     * updateHorizontalOffset(Int). Its sign picks the side and its size is tested against the dead
     * zone in calculateSelectedArea.
     */
    private var centerPointHorizontalOffset = 0
    /**
     * App rotation last given to onRotationChange. initBoundaryProgress reads it on tablets and
     * initIcon reads it, while the phone paths use currentRotation.
     */
    private var currentAppRotation: Int = 0
    private var currentProgress = 0f
    /**
     * Last show fraction pushed into showPanelAnimator. A non-zero value means the panel has begun
     * to appear, and updateProgress requires that before it creates the exit animation.
     */
    private var currentProgressShow = 0f
    /**
     * Raw progress from the latest updateProgress call, compared with startHighlightP to pick the
     * row. initBoundaryProgress sets it back to 0.
     */
    private var currentRecentsProgress = 0f
    /**
     * Quarter-turn rotation (0 to 3) that the panel lays itself out for, computed in
     * onRotationChange. Values 1 and 3 turn the hint views 90 or 270 degrees, and value 3 also
     * swaps left and right in calculateSelectedArea.
     */
    private var currentRotation = 0
    /**
     * Display rotation last seen by onRotationChange. On a folded foldable, refreshRotationIfNeed
     * compares it with currentRotation to decide whether to recompute.
     */
    private var displayRotation = 0
    /**
     * Makes updateProgress create the exit animation at most once per gesture. It is cleared in
     * initAnimation and reset.
     */
    private var hasCreateExitAnim = false
    /**
     * Becomes true only when the delayed selectAnimRunnable has run. From then on updateProgress
     * calls the select logic directly on every update, and a drop below startHighlightP starts the
     * unselect animation.
     */
    private var isSelectAnimationStarted = false
    /**
     * True while the window animation that ends the gesture is running (set by
     * notifyWindowAnimationStateChange). It blocks select and unselect in updateProgress and
     * allows the exit animation.
     */
    private var isWindowAnimationStarted = false
    /**
     * Side under the finger before it is checked against the enabled boxes.
     * mCurrentSelectedAreaAxis.x only takes this value when that side's box is enabled.
     */
    private var mCurrentAreaSelectedType = SELECTED_TYPE_NONE
    /**
     * Set when the font scale changes, and consumed by updateViewVisibility, which then relays the
     * unsupported hint.
     */
    private var refreshFontScale: Boolean = false
    /**
     * This animator is not started. updateProgress drives it by setting its current fraction, and
     * its own end listener sets it back to null.
     */
    private var showPanelAnimator: ValueAnimator? = null
    /**
     * Held weakly, so this panel does not keep the swipe handler reachable. onRotationChange reads
     * its rotation helper and gesture state when the handler is still alive.
     */
    private var swipeUpHandlerRef: WeakReference<OplusBaseSwipeUpHandler<*, *, *>>? = null
    private var highlightSelectedIntervalSize =
        RapidDimenUtils.getFloatDimen(this, R.dimen.rapid_reaction_highlight_no_select_interval_size)
    /**
     * Width of the dead zone around the centre once the trigger row is reached. With 60 px,
     * offsets from -30 to 30 select nothing. initBoundaryProgress reloads it per device class and
     * orientation.
     */
    private var triggerSelectedIntervalSize =
        RapidDimenUtils.getFloatDimen(this, R.dimen.rapid_reaction_entrance_no_select_interval_size)
    /**
     * Gap above the hint content, added to the top offset of each hint and counted twice in the
     * background height in onLayout. initBoundaryProgress reloads it, and a change there triggers
     * requestLayout.
     */
    private var hintIconMarginTop =
        RapidDimenUtils.getFloatDimen(this, R.dimen.rapid_reaction_icon_margin_top_v15)

    //横竖屏配置项
    private val bgPortraitTopOffset =
        RapidDimenUtils.getFloatDimen(this, R.dimen.rapid_reaction_double_rect_background_portrait_top_offset)
    /**
     * In rotations 1 and 3 the boxes run along a side edge, so this offset is measured along x
     * from the right edge (rotation 1) or the left edge (rotation 3).
     */
    private val bgLandscapeTopOffset =
        RapidDimenUtils.getFloatDimen(this, R.dimen.rapid_reaction_double_rect_background_landscape_top_offset)

    /**
     * Gap between the two boxes on a phone in portrait. Each hint centre sits (interval + box
     * width) / 2 from the screen centre.
     */
    private val doubleBgIntervalSize =
        RapidDimenUtils.getFloatDimen(this, R.dimen.rapid_reaction_double_rect_background_horizontal_interval)

    // 左右两个方框一般状态距离左右边距
    private val leftMarginInNormal: Float =
        RapidDimenUtils.getFloatDimen(this, R.dimen.rapid_reaction_double_rect_background_normal_left_margin)
    /**
     * Edge margins used by tablets, unfolded screens and the landscape branches: the split hint is
     * placed with the left margin and the floating hint with the right margin, swapped when isRtl
     * is true.
     */
    private val rightMarginInNormal: Float =
        RapidDimenUtils.getFloatDimen(this, R.dimen.rapid_reaction_double_rect_background_normal_right_margin)

    /**
     * Mutable because initBoundaryProgress swaps in the large-screen width on tablets and unfolded
     * screens. Every layout pass centres the hints on boxes of this width.
     */
    private var doubleBgWidth =
        RapidDimenUtils.getFloatDimen(this, R.dimen.rapid_reaction_double_rect_background_normal_width)
    /**
     * The companion apply functions subtract these title margins, together with the icon height,
     * from the background box size to get the selected title's width and line count.
     */
    private val titleTopMargin =
        RapidDimenUtils.getFloatDimen(this, R.dimen.rapid_reaction_text_content_margin_top)
    private val titleBottomMargin =
        RapidDimenUtils.getFloatDimen(this, R.dimen.rapid_reaction_text_content_margin_bottom)
    private val titleBottomMarginExpand =
        RapidDimenUtils.getFloatDimen(this, R.dimen.rapid_reaction_text_content_margin_bottom_expand)
    private val titleLeftMargin =
        RapidDimenUtils.getFloatDimen(this, R.dimen.rapid_reaction_text_content_margin_left)
    private val titleRightMargin =
        RapidDimenUtils.getFloatDimen(this, R.dimen.rapid_reaction_text_content_margin_left)
    /**
     * Normal titles, restored when an option becomes supported again in setAppSupportRapidType.
     */
    private val strFloatingWindow: String =
        context.resources.getString(R.string.oplus_rapid_reach_float_window)
    private val strSplitingWindow: String =
        context.resources.getString(R.string.oplus_rapid_reach_split_window)

    /**
     * Announced for accessibility from onSelectedAreaAxisChanged when a box is chosen at the
     * trigger row.
     */
    private val strFloatingWindowSelected: String =
        context.getString(R.string.oplus_rapid_reach_switch_float_window)
    private val strSplitingWindowSelected: String =
        context.getString(R.string.oplus_rapid_reach_switch_split_window)
    /**
     * Replace the normal title text and content description while the app does not support that
     * option.
     */
    private val strNotSupportSplitWindow: String =
        context.resources.getString(R.string.oplus_rapid_reach_not_support_split_window)
    private val strNotSupportFloatingWindow: String =
        context.resources.getString(R.string.oplus_rapid_reach_not_support_float_window)

    /**
     * Callback installed by initAnimation and called with two flags, a row constant and 383 ms.
     * Until initAnimation runs it is a no-op, so early calls have no effect.
     */
    private var recentsAnimator: (
        Boolean, Boolean,
        Int, Long
    ) -> Unit = { _, _, _, _ -> }
    /**
     * While true, a selection goes through the delayed selectAnimRunnable.
     * checkAndCreateSelectAnimationIfNeed clears it on the first selection it animates, and reset
     * and onUnselectedAnimationEnd set it again.
     */
    private var isFirstSelect: Boolean = true
    /**
     * Makes the recentsAnimator callback fire only once for RECENTS_ROW when the first selection
     * lands on a disabled box.
     */
    private var isFirstRemoveOtherTaskView: Boolean = true

    /**
     * Half the display size, recomputed in onRotationChange. context.display!! throws if the
     * context has no display.
     */
    private var centerAxixOfScreen: Point = Point(context.display!!.width / 2, context.display!!.height / 2)
    /**
     * Always false while ALLOW_RTL is false. It is recomputed in initAnimation, onAttachedToWindow
     * and reset, because it decides which side the split and floating options take.
     */
    private var isRtl = this@DoubleTriggerPanelView.isLayoutRtl() && ALLOW_RTL

    /**
     * Font scale at the last check. onConfigurationChanged compares against it so that title sizes
     * are reapplied only on a real change.
     */
    private var mLastFontScale = 1.0f
    /**
     * Title size in sp, taken once in init and reapplied to every title when the font scale
     * changes.
     */
    private var mTextSizeSp = 1.0f

    /**
     * Copied from mCurrentSelectedAreaAxis at the start of every calculateSelectedArea call, so
     * the helper animations can run from the previous area to the new one.
     */
    private var mLastSelectedAreaAxis = Point(0, 0) // x: 0-未选择，-1-左侧，1-右侧，y-框类型(RECENTS_ROW|APPEARING_ROW|TRIGGER_ROW|HIGHLIGHTING_ROW)
    private var mCurrentSelectedAreaAxis = Point(0, 0) // x: 0-未选择，-1-左侧，1-右侧，y-框类型(RECENTS_ROW|APPEARING_ROW|TRIGGER_ROW|HIGHLIGHTING_ROW)

    private var isFirstHighlightSelect = true
    /**
     * Progress thresholds. The panel fades in from startShowP to startHighlightP, selection begins
     * above startHighlightP, and triggerP bounds the highlight fraction. initBoundaryProgress
     * resets all three for each gesture.
     */
    private var startShowP = 0.95f
    private var startHighlightP = 1.15f
    private var triggerP = 1.1f
    /**
     * STATUS_HIDE_PANEL makes updateProgress return at once and hides every child. It is set from
     * setAppSupportRapidType.
     */
    private var mPanelStatus = STATUS_SHOW_PANEL
    /**
     * Set whenever visibility or rotation changes. It forces the next onLayout to re-lay out the
     * background and the unsupported hint even if the size is unchanged, and it allows the layout
     * logs to print once. onLayout then clears it.
     */
    private var mHasUpdatedVisibility = true
    /**
     * Panel bounds from the last full layout. A size change also triggers the background relayout
     * in onLayout.
     */
    private var mLastRect = Rect(0, 0, 0, 0)

    /**
     * Support flags set by setAppSupportRapidType. isSelectUnsupported reads them to block
     * selection of a disabled option, and updateViewVisibility shows the unsupported hint when
     * both are false.
     */
    private var isAppSupportFloatWindow = true

    private var isAppSupportSplitWindow = true
    /**
     * Collects the hint and title views for each side (filled by initController) so the animation
     * helper can drive their alpha, scale and translation together.
     */
    internal val mTextAndIconPropertiesController: DoubleRapidReachAnimationHelper.ContentPropertyController =
        DoubleRapidReachAnimationHelper.ContentPropertyController()

    /**
     * Four copies of one inflated layout (normal and selected, for floating and for split) plus
     * the panel shown when neither option is supported.
     */
    private var hintFloatingWindowView: View
    private var hintFloatingWindowSelectedView: View
    private var hintSplitingWindowView: View
    private var hintSplitingWindowSelectedView: View
    private var hintUnsupportSplitOrFloatView: View
    /**
     * Full-size child drawn under the hints. It holds the left and right box states and the
     * animated box geometry that the hint text and icons follow.
     */
    private var hintDoubleRectBackgroundView: DoubleRectangleBackgroundView


    private var iconFloatingWindowView: RapidIconView
    private var iconFloatingWindowSelectedView: RapidIconView
    private var iconSplitingWindowView: RapidIconView
    private var iconSplitingWindowSelectedView: RapidIconView

    private var titleFloatingWindowView: TextView
    private var titleFloatingWindowSelectedView: TextView
    private var titleSplitingWindowView: TextView
    private var titleSplitingWindowSelectedView: TextView
    private var titleUnsupportSplitOrFloatView: TextView
    /**
     * Posted 100 ms after progress first passes startHighlightP. It runs the first selection and
     * marks selection as started. reset removes it, and so does any update that leaves the select
     * branch.
     */
    private val selectAnimRunnable = Runnable {
        checkAndCreateSelectAnimationIfNeed()
        isSelectAnimationStarted = true
    }

    /**
     * Order matters: every view must be inflated and looked up before initViewContent and the
     * rotation setup touch them. The background is added first so the later hint children draw
     * above it, and the property links are made once all views exist.
     */
    init {
        val inflater = LayoutInflater.from(context)
        // Inflated with no parent, so the layout's root parameters are not applied. addView below
        // supplies WRAP_CONTENT parameters for each hint.
        hintFloatingWindowView = inflater.inflate(R.layout.rapid_hint_panel_v15, null) as View
        hintFloatingWindowSelectedView = inflater.inflate(R.layout.rapid_hint_panel_v15, null) as View
        hintSplitingWindowView = inflater.inflate(R.layout.rapid_hint_panel_v15, null) as View
        hintSplitingWindowSelectedView =
            inflater.inflate(R.layout.rapid_hint_panel_v15, null)
        hintUnsupportSplitOrFloatView =
            inflater.inflate(R.layout.rapid_unsupported_panel, null)
        hintDoubleRectBackgroundView = DoubleRectangleBackgroundView(context)
        iconFloatingWindowView = hintFloatingWindowView.requireViewById(R.id.rapid_icon)
        iconFloatingWindowSelectedView =
            hintFloatingWindowSelectedView.requireViewById(R.id.rapid_icon)
        iconSplitingWindowView = hintSplitingWindowView.requireViewById(R.id.rapid_icon)
        iconSplitingWindowSelectedView =
            hintSplitingWindowSelectedView.requireViewById(R.id.rapid_icon)

        titleFloatingWindowView = hintFloatingWindowView.requireViewById(R.id.rapid_title)
        titleFloatingWindowSelectedView = hintFloatingWindowSelectedView.requireViewById(R.id.rapid_title)
        titleSplitingWindowView = hintSplitingWindowView.requireViewById(R.id.rapid_title)
        titleSplitingWindowSelectedView = hintSplitingWindowSelectedView.requireViewById(R.id.rapid_title)
        titleUnsupportSplitOrFloatView = hintUnsupportSplitOrFloatView.requireViewById(R.id.rapid_title)

        initViewContent()

        // Snapshot of the current font scale. onConfigurationChanged compares against it.
        mLastFontScale = resources.configuration.fontScale.toFloat()
        val fontScale = resources.displayMetrics.scaledDensity
        // The title's pixel size is converted to sp using the scaled density, with 1 used when the
        // density reads zero so the conversion cannot divide by zero.
        mTextSizeSp = Utilities.pxToSp(
            titleSplitingWindowView.textSize,
            if (fontScale == 0f) 1f else fontScale
        )
        // Applies the display's current rotation at construction time. currentAppRotation is still
        // 0 here.
        onRotationChangeIfNeed(
            DisplayController.INSTANCE.get(context).info.rotation,
            currentAppRotation
        )

        // Added first with MATCH_PARENT, so it sits at the bottom of the drawing order and spans
        // the whole panel.
        this@DoubleTriggerPanelView.addView(
            hintDoubleRectBackgroundView,
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        )

        this@DoubleTriggerPanelView.addView(
            hintFloatingWindowView,
            FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        )

        this@DoubleTriggerPanelView.addView(
            hintFloatingWindowSelectedView,
            FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        )

        this@DoubleTriggerPanelView.addView(
            hintSplitingWindowView,
            FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        )

        this@DoubleTriggerPanelView.addView(
            hintSplitingWindowSelectedView,
            FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        )

        this@DoubleTriggerPanelView.addView(
            hintUnsupportSplitOrFloatView,
            FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        )

        // The links must be made after the background and all titles exist. onAttachedToWindow
        // makes them again because isRtl may have changed.
        initPropertiesLinkWithBg()

        initController()
    }

    /**
     * Stores the offset that the next calculateSelectedArea call uses. It does not recompute the
     * selection itself.
     */
    override fun updateHorizontalOffset(centerPointHorizontalOffset: Int) {
        this.centerPointHorizontalOffset = centerPointHorizontalOffset
    }

    /**
     * Only the end of the touch matters here. It marks the window animation as started, which
     * stops further select and unselect in updateProgress and lets the next update create the exit
     * animation.
     */
    override fun updateHorizontalOffset(event: MotionEvent) {
        when (event.action) {
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> notifyWindowAnimationStateChange(true)
        }
    }

    /**
     * Works out the selected area and writes it into the shared mCurrentSelectedAreaAxis after
     * saving the old value. Below startHighlightP the row is APPEARING_ROW with no dead zone, so
     * any non-zero offset picks a side. From there on it is TRIGGER_ROW with a dead zone. Example:
     * dead zone 60 and offset -45 in rotation 0 give left, and if the left box is enabled the
     * result is (-1, 3). Offset 20 gives (0, 3). Rotation 3 swaps the sides.
     */
    private fun calculateSelectedArea(): Point {
        mLastSelectedAreaAxis.set(mCurrentSelectedAreaAxis)
        val midIntervalSize: Float
        if (currentRecentsProgress < startHighlightP) {
            mCurrentSelectedAreaAxis.y = APPEARING_ROW
            midIntervalSize = 0f
        } else {
            mCurrentSelectedAreaAxis.y = TRIGGER_ROW
            midIntervalSize = triggerSelectedIntervalSize
        }
        mCurrentAreaSelectedType = if (centerPointHorizontalOffset < -(midIntervalSize / 2)) {
            if (currentRotation == 3) SELECTED_TYPE_RIGHT else SELECTED_TYPE_LEFT
        } else if (centerPointHorizontalOffset > midIntervalSize / 2) {
            if (currentRotation == 3) SELECTED_TYPE_LEFT else SELECTED_TYPE_RIGHT
        } else {
            SELECTED_TYPE_NONE
        }
        // A side pointed at whose box is disabled collapses to SELECTED_TYPE_NONE, so the helper
        // animations never see a disabled box as selected.
        mCurrentSelectedAreaAxis.x =
            if ((mCurrentAreaSelectedType == SELECTED_TYPE_LEFT && getLeftBgState())
                || (mCurrentAreaSelectedType == SELECTED_TYPE_RIGHT && getRightBgState())
            ) {
                mCurrentAreaSelectedType
            } else {
                SELECTED_TYPE_NONE
            }
        // Only TRIGGER_ROW exceeds HIGHLIGHTING_ROW, so this logs only changes that enter, leave
        // or move within the trigger row, which keeps per-frame logging down.
        if ((mCurrentSelectedAreaAxis.y > HIGHLIGHTING_ROW || mLastSelectedAreaAxis.y > HIGHLIGHTING_ROW)
            && mLastSelectedAreaAxis != mCurrentSelectedAreaAxis
        ) {
            val sb = StringBuilder().append("calculateSelectedArea(), ")
                .append("usePointerEventOffset=").append(USE_POINTER_EVENT_OFFSET)
                .append(", mLastSelectedAreaAxis=").append(mLastSelectedAreaAxis)
                .append(", mCurrentSelectedAreaAxis=").append(mCurrentSelectedAreaAxis)
                .append(", currentRecentsProgress=").append(currentRecentsProgress)
                .append(", startHighlightP=").append(startHighlightP)
                .append(", triggerP=").append(triggerP)
                .append(", midIntervalSize=").append(midIntervalSize)
                .append(", centerPointHorizontalOffset=").append(centerPointHorizontalOffset)
                .append(", centerAxixOfScreen=").append(centerAxixOfScreen)
                .append("currentRotation=").append(currentRotation)
                .append(",highlightSelectedIntervalSize=").append(highlightSelectedIntervalSize)
                .append(", triggerSelectedIntervalSize=").append(triggerSelectedIntervalSize)
            LogUtils.i("", TAG, sb.toString())
        }
        // Returns the shared field itself, which the helper animations also read.
        return mCurrentSelectedAreaAxis
    }

    /**
     * Does not cancel the animator. It calls onAnimationEnd directly on each registered listener,
     * which for the listener from createShowPanelAnimator sets the panel alpha to 1 and clears
     * showPanelAnimator.
     */
    private fun cancelShowPanelAnimation() {
        LogUtils.d("", TAG, "cancelShowPanelAnimation()")
        showPanelAnimator?.let { animator ->
            animator.listeners.forEach { listener ->
                listener.onAnimationEnd(animator)
            }
        }
    }

    /**
     * On the first selection, pointing at a disabled box sends RECENTS_ROW once and returns
     * without animating. isFirstSelect stays true, so later updates try again. Pointing at an
     * enabled box or at none clears isFirstSelect. After that, a disabled option is skipped
     * through isSelectUnsupported. The helper animates from the last area to the current one and
     * reports back through onSelectedAreaAxisChanged.
     */
    private fun checkAndCreateSelectAnimationIfNeed() {
        if (isFirstSelect) {
            if ((mCurrentSelectedAreaAxis.x == SELECTED_TYPE_LEFT && !hintDoubleRectBackgroundView.getLeftBgState()) ||
                (mCurrentSelectedAreaAxis.x == SELECTED_TYPE_RIGHT && !hintDoubleRectBackgroundView.getRightBgState())
            ) {
                if (isFirstRemoveOtherTaskView) {
                    // first select but specialSelect is not supported.
                    recentsAnimator(false, true, RECENTS_ROW, 383L)
                    isFirstRemoveOtherTaskView = false
                }
                return
            } else {
                LogUtils.i("", TAG, "checkAndCreateSelectAnimationIfNeed(), first select and can start select anim")
                isFirstSelect = false
            }
        } else if (isSelectUnsupported()) {
            // not first select but specialSelect is not supported.
            return
        }
        DoubleRapidReachAnimationHelper.createDoubleSelectedAnimator(
            this@DoubleTriggerPanelView,
            hintDoubleRectBackgroundView,
            mCurrentSelectedAreaAxis,
            mLastSelectedAreaAxis,
            this::onSelectedAreaAxisChanged
        )
        // Sets the inherited hasVibrated flag once a side is reached at the trigger row.
        // initAnimation and reset clear it.
        if (mCurrentSelectedAreaAxis.y == TRIGGER_ROW && mCurrentSelectedAreaAxis.x != 0) {
            hasVibrated = true
        }
    }

    /**
     * Delegates to the helper with the background and the unsupported hint. updateProgress and
     * onFoldStateChange call it.
     */
    private fun createExitAnimation() {
        LogUtils.d("", TAG, "createExitAnimation()")
        DoubleRapidReachAnimationHelper.createExitAnimation(
            this@DoubleTriggerPanelView,
            hintDoubleRectBackgroundView,
            hintUnsupportSplitOrFloatView
        )
    }

    /**
     * The helper builds the fraction-driven animator. The listener added here makes the panel
     * transparent on start and opaque on end, and drops the reference at the end so a later call
     * to cancelShowPanelAnimation finds nothing to end.
     */
    private fun createShowPanelAnimator(): ValueAnimator {
        LogUtils.d(
            "",
            TAG,
            "createShowPanelAnimator: " +
                    "currentRotation = $currentRotation, showPanelAnimator==null? ${showPanelAnimator == null}"
        )
        val result = DoubleRapidReachAnimationHelper.createShowPanelAnimator(
            this@DoubleTriggerPanelView,
            hintDoubleRectBackgroundView,
            hintUnsupportSplitOrFloatView
        )
        result.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                this@DoubleTriggerPanelView.alpha = 1f
                showPanelAnimator = null
            }

            override fun onAnimationStart(animation: Animator) {
                this@DoubleTriggerPanelView.alpha = 0f
            }
        })
        return result
    }

    /**
     * Animates from the last area back to the current one. The helper then calls
     * onUnselectedAnimationEnd with the target x, which fires the recents callback.
     */
    private fun createUnselecetedAnimation() {
        LogUtils.d("", TAG, "createUnselecetedAnimation()")
        DoubleRapidReachAnimationHelper.createUnselecetedAnimation(
            this@DoubleTriggerPanelView,
            hintDoubleRectBackgroundView,
            mLastSelectedAreaAxis,
            mCurrentSelectedAreaAxis,
            this::onUnselectedAnimationEnd
        )
    }

    /**
     * Read by calculateSelectedArea, together with getRightBgState, to drop selections of disabled
     * boxes.
     */
    fun getLeftBgState(): Boolean {
        return hintDoubleRectBackgroundView.getLeftBgState()
    }

    /**
     * Lets the animation helper reach the controller that initController fills.
     */
    fun getMTextAndIconPropertiesController(): DoubleRapidReachAnimationHelper.ContentPropertyController {
        return mTextAndIconPropertiesController
    }

    fun getRightBgState(): Boolean {
        return hintDoubleRectBackgroundView.getRightBgState()
    }

    /** Both hint panels (their text and icon) take [alpha]. */
    fun setTextAndIconAlpha(alpha: Float) {
        setViewsAlpha(alpha, hintSplitingWindowView, hintFloatingWindowView)
    }

    /**
     * Reads the normal (unselected) hint of the chosen option, not its selected copy.
     */
    fun getTextAndIconCurrentAlpha(forSplit: Boolean): Float {
        return if (forSplit) hintSplitingWindowView.alpha else hintFloatingWindowView.alpha
    }

    /**
     * Same choice of view as the alpha getter, returned as a new point of scaleX and scaleY.
     */
    fun getTextAndIconCurrentScale(forSplit: Boolean): PointF {
        return if (forSplit) {
            PointF(hintSplitingWindowView.scaleX, hintSplitingWindowView.scaleY)
        } else {
            PointF(hintFloatingWindowView.scaleX, hintFloatingWindowView.scaleY)
        }
    }

    fun getTextAndIconCurrentTranslate(forSplit: Boolean): PointF {
        return if (forSplit) {
            PointF(hintSplitingWindowView.translationX, hintSplitingWindowView.translationY)
        } else {
            PointF(hintFloatingWindowView.translationX, hintFloatingWindowView.translationY)
        }
    }

    /**
     * 获取文本及图标 -- 目标态透明度
     * @param forLeft        true-左侧，false-右侧
     * @param selectedAreaAxis 当前aixs
     * @return
     */
    fun getTextAndIconTargetAlpha(forLeft: Boolean, selectedAreaAxis: Point): Float {
        // Example: at TRIGGER_ROW with the left side chosen, asking for the right side gives 0, so
        // the other option fades out. Otherwise an enabled box gives 1 and a disabled box gives
        // 0.3.
        var textAndIconTargetAlpha: Float
        if (selectedAreaAxis.y == TRIGGER_ROW) {
            if ((selectedAreaAxis.x == SELECTED_TYPE_LEFT && !forLeft) ||
                (selectedAreaAxis.x == SELECTED_TYPE_RIGHT && forLeft)
            ) {
                return 0f
            }
        }
        textAndIconTargetAlpha = if (forLeft) {
            if (hintDoubleRectBackgroundView.getLeftBgState()) {
                1f
            } else {
                0.3f
            }
        } else {
            if (hintDoubleRectBackgroundView.getRightBgState()) {
                1f
            } else {
                0.3f
            }
        }
        return textAndIconTargetAlpha
    }

    /**
     * 获取文本及图标 -- 目标态缩放
     * @param forLeft        true-左侧，false-右侧
     * @param selectedAreaAxis 当前aixs
     * @return
     */
    fun getTextAndIconTargetScaleXY(forLeft: Boolean, selectedAreaAxis: Point): PointF {
        // X and Y always share the same factor.
        val textAndIconTargetScaleXY: Float = getTextAndIconTargetScale(forLeft, selectedAreaAxis)
        return PointF(textAndIconTargetScaleXY, textAndIconTargetScaleXY)
    }

    /**
     * Outside the trigger row there is no translation. At the trigger row the chosen side moves
     * only along the box axis, which is x for rotations 0 and 2 and y for 1 and 3, taken from the
     * background's target centre. The other side moves by the full target centre.
     */
    fun getTextAndIconTargetTranslate(forLeft: Boolean, selectedAreaAxis: Point): PointF {
        var resultPointF = PointF(0f, 0f)
        if (selectedAreaAxis.y == TRIGGER_ROW) {
            val targetBgCenter = hintDoubleRectBackgroundView.getTargetBgCenter(forLeft, selectedAreaAxis)
            resultPointF = if ((forLeft && selectedAreaAxis.x == SELECTED_TYPE_LEFT) ||
                (!forLeft && selectedAreaAxis.x == SELECTED_TYPE_RIGHT)
            ) {
                if (currentRotation != 0 && currentRotation != 2) {
                    PointF(0f, targetBgCenter.y)
                } else PointF(targetBgCenter.x, 0f)
            } else {
                targetBgCenter
            }
        }
        return resultPointF
    }

    /**
     * At the trigger row the side that was not chosen shrinks to half size, and everything else
     * stays at 1.
     */
    private fun getTextAndIconTargetScale(forLeft: Boolean, selectedAreaAxis: Point): Float {
        if (selectedAreaAxis.y == TRIGGER_ROW) {
            if ((selectedAreaAxis.x == SELECTED_TYPE_LEFT && !forLeft) ||
                (selectedAreaAxis.x == SELECTED_TYPE_RIGHT && forLeft)
            ) {
                return 0.5f
            }
        }
        return 1f
    }

    /**
     * Reloads thresholds and sizes for the current device. Defaults: 0.95, 1.15, 1.1. Tablet
     * landscape (by app rotation) and phone landscape (by panel rotation) use 0.5, 0.75, 0.85. An
     * unfolded screen is tested before phone landscape, so it keeps the defaults scaled by 0.9,
     * which gives 0.855, 1.035 and 0.99.
     */
    private fun initBoundaryProgress() {
        currentRecentsProgress = 0f
        startShowP = 0.95f
        startHighlightP = 1.15f
        triggerP = 1.1f
        highlightSelectedIntervalSize =
            RapidDimenUtils.getFloatDimen(this, R.dimen.rapid_reaction_highlight_no_select_interval_size)
        triggerSelectedIntervalSize =
            RapidDimenUtils.getFloatDimen(this, R.dimen.rapid_reaction_entrance_no_select_interval_size)
        val preIconMarginTop = hintIconMarginTop
        var proportion = 1.0f
        if (AppFeatureUtils.isTablet()) {
            if (currentAppRotation == 0 || currentAppRotation == 2) {
                highlightSelectedIntervalSize = RapidDimenUtils.getFloatDimen(
                    this,
                    R.dimen.rapid_reaction_highlight_no_select_interval_size_tablet_portrait
                )
                triggerSelectedIntervalSize = RapidDimenUtils.getFloatDimen(
                    this,
                    R.dimen.rapid_reaction_entrance_no_select_interval_size_tablet_portrait
                )
            } else {
                startShowP = 0.5f
                startHighlightP = 0.75f
                triggerP = 0.85f
                highlightSelectedIntervalSize = RapidDimenUtils.getFloatDimen(
                    this,
                    R.dimen.rapid_reaction_highlight_no_select_interval_size_tablet_landscape
                )
                triggerSelectedIntervalSize = RapidDimenUtils.getFloatDimen(
                    this,
                    R.dimen.rapid_reaction_entrance_no_select_interval_size_tablet_landscape
                )
            }
            hintIconMarginTop =
                RapidDimenUtils.getFloatDimen(this, R.dimen.rapid_reaction_icon_margin_top_tablet_v15)
            doubleBgWidth =
                RapidDimenUtils.getFloatDimen(this, R.dimen.rapid_reaction_double_rect_background_normal_width_large_screen)
        } else {
            if (OplusFoldStateHelper.isFoldScreenExpandedFromDisplay()) {
                proportion = 0.9f
                hintIconMarginTop =
                    RapidDimenUtils.getFloatDimen(this, R.dimen.rapid_reaction_icon_margin_top_fold_v15)
                doubleBgWidth = RapidDimenUtils.getFloatDimen(
                    this,
                    R.dimen.rapid_reaction_double_rect_background_normal_width_large_screen
                )
            } else if ((currentRotation == 1 || currentRotation == 3)) {
                startShowP = 0.5f
                startHighlightP = 0.75f
                triggerP = 0.85f
                hintIconMarginTop =
                    RapidDimenUtils.getFloatDimen(this, R.dimen.rapid_reaction_icon_margin_top_v15)
                doubleBgWidth =
                    RapidDimenUtils.getFloatDimen(this, R.dimen.rapid_reaction_double_rect_background_normal_width)
            } else {
                hintIconMarginTop =
                    RapidDimenUtils.getFloatDimen(this, R.dimen.rapid_reaction_icon_margin_top_v15)
                doubleBgWidth =
                    RapidDimenUtils.getFloatDimen(this, R.dimen.rapid_reaction_double_rect_background_normal_width)
            }
        }
        // proportion stays 1 except on an unfolded screen, so only that case changes the
        // thresholds here.
        startShowP *= proportion
        startHighlightP *= proportion
        triggerP *= proportion
        // iconMarginTop 发生变化就需要重新测算
        if (hintIconMarginTop != preIconMarginTop) {
            this@DoubleTriggerPanelView.requestLayout()
        }
        LogUtils.d(
            "",
            TAG,
            "initBoundaryProgress: thresholdScale${proportion}  " +
                    "startShowP=$startShowP, startHighlightP=$startHighlightP, " +
                    "triggerP=$triggerP, highlightSelectedIntervalSize=$highlightSelectedIntervalSize, " +
                    "triggerSelectedIntervalSize=$triggerSelectedIntervalSize, " +
                    "currentAppRotation=$currentAppRotation, currentRotation=$currentRotation, " +
                    "hintIconMarginTop=$hintIconMarginTop, preIconMarginTop=$preIconMarginTop"
        )
    }

    /**
     * Clears the controller first, because init and every attach call this and would otherwise
     * register the same views twice. Split views take the !isRtl side flag and floating views take
     * isRtl, so with RTL off the split option is on the left. The selected title is added with
     * true and the normal title with false.
     */
    private fun initController() {
        mTextAndIconPropertiesController.clearLinkViews()
        mTextAndIconPropertiesController.addLinkViews(
            !isRtl,
            hintSplitingWindowView, hintSplitingWindowSelectedView
        )
        mTextAndIconPropertiesController.addLinkViews(
            isRtl,
            hintFloatingWindowView, hintFloatingWindowSelectedView
        )
        mTextAndIconPropertiesController.addLinkOtherViews(hintUnsupportSplitOrFloatView)
        mTextAndIconPropertiesController.addLinkContentView(
            !isRtl,
            false, titleSplitingWindowView
        )
        mTextAndIconPropertiesController.addLinkContentView(
            !isRtl,
            true, titleSplitingWindowSelectedView
        )
        mTextAndIconPropertiesController.addLinkContentView(
            isRtl,
            false, titleFloatingWindowView
        )
        mTextAndIconPropertiesController.addLinkContentView(
            isRtl,
            true, titleFloatingWindowSelectedView
        )
    }

    /**
     * 设置Icon
     */
    private fun initIcon() {
        // Picks the landscape split icon on a tablet whose app rotation is 90 or 270, on an
        // unfolded foldable, or when the panel rotation is 1 or 3, and the portrait icon
        // otherwise. Only the normal icons are set, and a null drawable leaves the current icon in
        // place.
        val currentRotation = this.currentRotation
        val isTable = AppFeatureUtils.isTablet()
        val isFoldAndExpand = OplusFoldStateHelper.isFoldScreenExpandedFromDisplay()
        LogUtils.d(
            "",
            TAG,
            "initIcon(), currentRotation=$currentRotation, isTable=$isTable, " +
                    "isFoldAndExpand=$isFoldAndExpand"
        )
        val drawableSplit: Drawable?
        if (((AppFeatureUtils.isTablet() && (currentAppRotation == Surface.ROTATION_90 || currentAppRotation == Surface.ROTATION_270))
                    || (AppFeatureUtils.isFoldScreen() && !FoldStateMonitor.getInstance(context).isFold))
        ) {
            drawableSplit = context.getDrawable(R.drawable.rapid_reaction_split_icon_landscape)
        } else if (this.currentRotation == 1 || this.currentRotation == 3) {
            drawableSplit = context.getDrawable(R.drawable.rapid_reaction_split_icon_landscape)
        } else {
            drawableSplit = context.getDrawable(R.drawable.rapid_reaction_split_icon_portrait)
        }

        val drawableFloatingWindow: Drawable? =
            context.getDrawable(R.drawable.rapid_reaction_float_window_v15)
        if (drawableSplit != null) {
            iconSplitingWindowView.setIconDrawable(drawableSplit)
        }
        if (drawableFloatingWindow != null) {
            iconFloatingWindowView.setIconDrawable(drawableFloatingWindow)
        }
    }

    /**
     * 将Text&Icon的属性与DoubleRectangleView的属性进行对应
     */
    private fun initPropertiesLinkWithBg() {
        // Clears earlier consumers so that repeated calls do not stack them. After that, the
        // background's alpha-driven colour feeds each side's title and icon colour, its animated
        // width sets the selected title's width, and its animated height sets the selected title's
        // line count.
        hintDoubleRectBackgroundView.clearLinkedConsumer()
        hintDoubleRectBackgroundView.linkWithBgAlpha(
            { color ->
                applySplitingTextColor(hintDoubleRectBackgroundView, this, color)
            }, !isRtl /** 分屏是否使用左侧*/
        )
        hintDoubleRectBackgroundView.linkWithBgAlpha(
            { color ->
                applyFloatingTextColor(hintDoubleRectBackgroundView, this, color)
            }, isRtl /** 浮窗是否使用左侧*/
        )
        hintDoubleRectBackgroundView.linkWithBgWidth(
            { width ->
                applySplitingSelectedWidth(this, width)
            }, !isRtl/** 分屏放在左侧/右侧*/
        )
        hintDoubleRectBackgroundView.linkWithBgWidth(
            { width ->
                applyFloatingSelectedWidth(this, width)
            }, isRtl /** 浮窗放在左侧/右侧*/
        )
        hintDoubleRectBackgroundView.linkWithBgHeight(
            { height ->
                applySplitingSelectedMaxLines(this, height)
            }, !isRtl /** 分屏放在左侧/右侧*/
        )
        hintDoubleRectBackgroundView.linkWithBgHeight(
            { height ->
                applyFloatingSelectedMaxLines(this, height)
            }, isRtl /** 浮窗放在左侧/右侧*/
        )
    }

    /**
     * 初始化页面内容
     */
    private fun initViewContent() {
        // Fills every title and content description from string resources, then puts each hint
        // into its reset state.
        LogUtils.printContextLocal(context, "近期任务浮窗")
        val splitTitle =
            context.applicationContext.resources.getText(R.string.oplus_rapid_reach_split_window)
        titleSplitingWindowView.setText(splitTitle)
        titleSplitingWindowSelectedView.setText(context.applicationContext.resources.getText(R.string.oplus_rapid_reach_switch_split_window)
        )
        titleSplitingWindowSelectedView.setContentDescription(context.getString(R.string.oplus_rapid_reach_switch_split_window))
        val floatTitle =
            context.applicationContext.resources.getText(R.string.oplus_rapid_reach_float_window)
        titleFloatingWindowView.setText(floatTitle)
        titleFloatingWindowSelectedView.setText(context.applicationContext.resources.getText(R.string.oplus_rapid_reach_switch_float_window)
        )
        titleFloatingWindowSelectedView.setContentDescription(context.getString(R.string.oplus_rapid_reach_switch_float_window))
        val title =
            context.applicationContext.resources.getText(R.string.oplus_rapid_reach_not_support_split_or_float_window)
        titleUnsupportSplitOrFloatView.setText(title)
        titleUnsupportSplitOrFloatView.setContentDescription(context.applicationContext.resources.getText(R.string.oplus_rapid_reach_not_support_split_or_float_window))
        resetViewVisibility()
        resetViewAlpha()
        resetViewTranslation()
        initIcon()

        // The panel starts fully transparent. The show animator's start listener sets the same
        // state again for each gesture.
        alpha = 0f
    }

    /**
     * mIsRight is true when the split-side box (left while isRtl is false) is chosen, and mIsLeft
     * is true for the other side. Example: x = -1 with split unsupported returns true, so the
     * select animation is skipped.
     */
    private fun isSelectUnsupported(): Boolean {
        val mIsRight = if (isRtl) (mCurrentSelectedAreaAxis.x == SELECTED_TYPE_RIGHT) else (mCurrentSelectedAreaAxis.x == SELECTED_TYPE_LEFT)
        val mIsLeft = !mIsRight && mCurrentSelectedAreaAxis.x != SELECTED_TYPE_NONE
        return (mIsRight && !isAppSupportSplitWindow) ||
                (mIsLeft && !isAppSupportFloatWindow)
    }

    /**
     * Rotations 0 and 2: on a phone the floating hint is centred at width/2 + (interval + box
     * width)/2. Example: width 1080, interval 24, box 480, hint 200 gives left =
     * (1080+24+480-200)/2 = 692, so the centre is at 792. On tablets and unfolded screens it is
     * centred in the box that ends rightMarginInNormal from the right edge.
     */
    private fun layoutFloatingWindowHintView() { // 重新计算浮窗位置
        val width = this@DoubleTriggerPanelView.measuredWidth
        val height = this@DoubleTriggerPanelView.measuredHeight
        val hintW = hintFloatingWindowView.measuredWidth
        val hintH = hintFloatingWindowView.measuredHeight
        val hintSelectW = hintFloatingWindowSelectedView.measuredWidth
        val hintSelectH = hintFloatingWindowSelectedView.measuredHeight
        var hintRight: Int
        var hintLeft: Int
        var hintTop: Int
        var hintBottom: Int
        var hintSelectTop: Int
        var hintSelectBottom: Int
        var hintSelectLeft: Int
        var hintSelectRight: Int
        when (currentRotation) {
            0, 2 -> {
                if (AppFeatureUtils.isTablet() || OplusFoldStateHelper.isFoldScreenExpandedFromDisplay()) {
                    hintLeft = (width - rightMarginInNormal - (doubleBgWidth + hintW) / 2).toInt()
                    hintRight = hintLeft + hintW
                    hintSelectLeft = (width - rightMarginInNormal - (doubleBgWidth + hintSelectW) / 2).toInt()
                    hintSelectRight = hintSelectLeft + hintSelectW
                    if (isRtl) {
                        hintLeft = ((doubleBgWidth - hintW) / 2 + rightMarginInNormal).toInt()
                        hintRight = hintLeft + hintW
                        hintSelectLeft =
                            ((doubleBgWidth - hintSelectW) / 2 + rightMarginInNormal).toInt()
                        hintSelectRight = hintSelectLeft + hintSelectW
                    }
                } else {
                    hintLeft =
                        ((width + doubleBgIntervalSize + doubleBgWidth - hintW) / 2).toInt()
                    hintRight = hintLeft + hintW
                    hintSelectLeft =
                        ((width + doubleBgIntervalSize + doubleBgWidth - hintSelectW) / 2).toInt()
                    hintSelectRight = hintSelectLeft + hintSelectW
                    if (isRtl) {
                        hintLeft =
                            ((width - doubleBgIntervalSize - doubleBgWidth - hintW) / 2).toInt()
                        hintSelectLeft = ((width - doubleBgIntervalSize - doubleBgWidth - hintSelectW) / 2).toInt()
                        hintRight = hintLeft + hintW
                        hintSelectRight = hintSelectLeft + hintSelectW
                    }
                }
                val top = bgPortraitTopOffset + hintIconMarginTop
                hintTop = top.toInt()
                hintBottom = (hintH + top).toInt()

                hintSelectTop = top.toInt()
                hintSelectBottom = (hintSelectH + top).toInt()
                hintFloatingWindowView.layout(hintLeft, hintTop, hintRight, hintBottom)
                hintFloatingWindowSelectedView.layout(
                    hintSelectLeft,
                    hintSelectTop,
                    hintSelectRight,
                    hintSelectBottom
                )
                hintFloatingWindowView.rotation = 0f
                hintFloatingWindowSelectedView.rotation = 0f

                if (LogUtils.isLogOpen() && mHasUpdatedVisibility) { //避免刷新时重复输出打印
                    LogUtils.d(
                        "",
                        TAG,
                        "layoutFloatingWindowHintView: " +
                                "width=$width, hintWidth=$hintW, hintLeft=$hintLeft, hintRight=$hintRight, " +
                                "hintH=$hintH, top=$top, hintSelectWidth=$hintSelectW, " +
                                "hintSelectLeft=$hintSelectLeft, hintSelectRight=$hintSelectRight, " +
                                "hintTH=$hintSelectH"
                    )
                }
            }

            // The view is laid out unrotated and then turned 90 degrees about its centre, so its
            // visible width is hintH. The centre x is therefore width - hintH/2 -
            // bgLandscapeTopOffset - hintIconMarginTop, and left is that centre minus hintW/2.
            1 -> {
                hintLeft =
                    width - ((hintW + hintH) / 2) - bgLandscapeTopOffset.toInt() - hintIconMarginTop.toInt()
                hintRight = hintLeft + hintW

                // The centre y sits at height - rightMarginInNormal - box width/2, which puts the
                // floating box at the bottom for rotation 1 unless isRtl is true.
                hintTop = (height - rightMarginInNormal - (doubleBgWidth + hintH) / 2).toInt()
                hintBottom = hintTop + hintH

                hintSelectLeft =
                    width - ((hintSelectW + hintSelectH) / 2) - bgLandscapeTopOffset.toInt() - hintIconMarginTop.toInt()
                hintSelectRight = hintSelectLeft + hintSelectW

                hintSelectTop = (height - rightMarginInNormal - (doubleBgWidth + hintSelectH) / 2).toInt()
                if (isRtl) {
                    hintTop =
                        (rightMarginInNormal + (doubleBgWidth - hintH) / 2).toInt()
                    hintBottom = hintTop + hintH
                    hintSelectTop =
                        (rightMarginInNormal + (doubleBgWidth - hintSelectH) / 2).toInt()
                }
                hintSelectBottom = hintSelectTop + hintSelectH

                hintFloatingWindowView.layout(hintLeft, hintTop, hintRight, hintBottom)
                hintFloatingWindowSelectedView.layout(
                    hintSelectLeft,
                    hintSelectTop,
                    hintSelectRight,
                    hintSelectBottom
                )
                hintFloatingWindowView.rotation = 90f
                hintFloatingWindowSelectedView.rotation = 90f
            }

            // Mirror of rotation 1 on the left edge. The centre x is hintH/2 +
            // bgLandscapeTopOffset + hintIconMarginTop, and the box starts rightMarginInNormal
            // from the top.
            3 -> {
                hintLeft =
                    (((hintH - hintW) / 2) + bgLandscapeTopOffset.toInt() + hintIconMarginTop.toInt())
                hintRight = hintLeft + hintW

                hintTop = (((doubleBgWidth - hintH) / 2) + rightMarginInNormal).toInt()
                hintBottom = hintTop + hintH

                hintSelectLeft =
                    (((hintSelectH - hintSelectW) / 2) + bgLandscapeTopOffset.toInt() + hintIconMarginTop.toInt())
                hintSelectRight = hintSelectLeft + hintSelectW

                hintSelectTop = (rightMarginInNormal + (doubleBgWidth - hintSelectH) / 2).toInt()
                if (isRtl) {
                    hintTop = (height - rightMarginInNormal - (hintH + doubleBgWidth) / 2).toInt()
                    hintBottom = hintTop + hintH

                    hintSelectTop =
                        (height - rightMarginInNormal - (doubleBgWidth + hintSelectH) / 2).toInt()
                }
                hintSelectBottom = hintSelectTop + hintSelectH

                hintFloatingWindowView.layout(hintLeft, hintTop, hintRight, hintBottom)
                hintFloatingWindowSelectedView.layout(
                    hintSelectLeft,
                    hintSelectTop,
                    hintSelectRight,
                    hintSelectBottom
                )
                hintFloatingWindowView.rotation = 270f
                hintFloatingWindowSelectedView.rotation = 270f
            }
        }
    }

    /**
     * Same geometry as the floating hint with the sides swapped. On phones in portrait the centre
     * is width/2 - (interval + box width)/2, and tablets and unfolded screens use
     * leftMarginInNormal from the left edge.
     */
    private fun layoutSplitingWindowHintView() { // 重新计算分屏位置
        val width = this@DoubleTriggerPanelView.measuredWidth
        val height = this@DoubleTriggerPanelView.measuredHeight
        val hintW = hintSplitingWindowView.measuredWidth
        val hintH = hintSplitingWindowView.measuredHeight
        val hintSelectW = hintSplitingWindowSelectedView.measuredWidth
        val hintSelectH = hintSplitingWindowSelectedView.measuredHeight
        var hintRight: Int
        var hintLeft: Int
        var hintTop: Int
        var hintBottom: Int
        var hintSelectTop: Int
        var hintSelectBottom: Int
        var hintSelectLeft: Int
        var hintSelectRight: Int
        when (currentRotation) {
            0, 2 -> {
                val top = bgPortraitTopOffset + hintIconMarginTop
                hintTop = top.toInt()
                hintBottom = (hintH + top).toInt()

                hintSelectTop = top.toInt()
                hintSelectBottom = (hintSelectH + top).toInt()
                if (AppFeatureUtils.isTablet() || OplusFoldStateHelper.isFoldScreenExpandedFromDisplay()) {
                    hintLeft = ((doubleBgWidth - hintW) / 2 + leftMarginInNormal).toInt()
                    hintRight = hintLeft + hintW

                    hintSelectLeft = (leftMarginInNormal + (doubleBgWidth - hintSelectW) / 2).toInt()
                    hintSelectRight = hintSelectLeft + hintSelectW
                    if (isRtl) {
                        hintLeft =
                            (width - leftMarginInNormal - (hintW + doubleBgWidth) / 2).toInt()
                        hintRight = hintLeft + hintW

                        hintSelectLeft =
                            (width - leftMarginInNormal - (doubleBgWidth + hintSelectW) / 2).toInt()
                        hintSelectRight = hintSelectLeft + hintSelectW
                    }
                } else {
                    hintLeft =
                        ((width - doubleBgIntervalSize - doubleBgWidth - hintW) / 2).toInt()
                    hintRight = hintLeft + hintW
                    hintSelectLeft =
                        ((width - doubleBgIntervalSize - doubleBgWidth - hintSelectW) / 2).toInt()
                    hintSelectRight = hintSelectLeft + hintSelectW
                    if (isRtl) {
                        hintLeft =
                            ((width + doubleBgIntervalSize + doubleBgWidth - hintW) / 2).toInt()
                        hintRight = hintLeft + hintW
                        hintSelectLeft = ((width + doubleBgIntervalSize + doubleBgWidth - hintSelectW) / 2).toInt()
                        hintSelectRight = hintSelectLeft + hintSelectW
                    }
                }

                hintSplitingWindowView.layout(hintLeft, hintTop, hintRight, hintBottom)
                hintSplitingWindowSelectedView.layout(
                    hintSelectLeft,
                    hintSelectTop,
                    hintSelectRight,
                    hintSelectBottom
                )
                hintSplitingWindowView.rotation = 0f
                hintSplitingWindowSelectedView.rotation = 0f

                if (LogUtils.isLogOpen() && mHasUpdatedVisibility) { //避免刷新时重复输出打印
                    LogUtils.d(
                        "",
                        TAG,
                        "layoutSplitingWindowHintView: width=$width, hintWidth=$hintW, " +
                                "hintLeft=$hintLeft, hintRight=$hintRight, " +
                                "hintH=$hintH, top=$top, hintSelectWidth=$hintSelectW, " +
                                "hintSelectLeft=$hintSelectLeft, hintSelectRight=$hintSelectRight, " +
                                "hintTH=$hintSelectH"
                    )
                }
            }

            // For rotation 1 the split hint is centred leftMarginInNormal + box width/2 from the
            // top, opposite the floating hint at the bottom.
            1 -> {
                hintLeft =
                    width - ((hintW + hintH) / 2) - bgLandscapeTopOffset.toInt() - hintIconMarginTop.toInt()
                hintRight = hintLeft + hintW

                hintTop = (leftMarginInNormal + (doubleBgWidth - hintH) / 2).toInt()
                hintBottom = hintTop + hintH

                hintSelectLeft =
                    width - ((hintSelectW + hintSelectH) / 2) - bgLandscapeTopOffset.toInt() - hintIconMarginTop.toInt()
                hintSelectRight = hintSelectLeft + hintSelectW

                hintSelectTop = (leftMarginInNormal + (doubleBgWidth - hintSelectH) / 2).toInt()
                if (isRtl) {
                    hintTop = (height - leftMarginInNormal - (hintH + doubleBgWidth) / 2).toInt()
                    hintBottom = hintTop + hintH
                    hintSelectTop =
                        (height - leftMarginInNormal - (doubleBgWidth + hintSelectH) / 2).toInt()
                }
                hintSelectBottom = hintSelectTop + hintSelectH

                hintSplitingWindowView.layout(hintLeft, hintTop, hintRight, hintBottom)
                hintSplitingWindowSelectedView.layout(
                    hintSelectLeft,
                    hintSelectTop,
                    hintSelectRight,
                    hintSelectBottom
                )
                hintSplitingWindowView.rotation = 90f
                hintSplitingWindowSelectedView.rotation = 90f
            }

            // For rotation 3 the split hint goes to the bottom, measured with leftMarginInNormal
            // from the bottom edge, and isRtl moves it back to the top.
            3 -> {
                hintLeft =
                    (((hintH - hintW) / 2) + bgLandscapeTopOffset.toInt() + hintIconMarginTop.toInt())
                hintRight = hintLeft + hintW

                hintTop = (height - leftMarginInNormal - (doubleBgWidth + hintH) / 2).toInt()
                hintBottom = hintTop + hintH

                hintSelectLeft =
                    (((hintSelectH - hintSelectW) / 2) + bgLandscapeTopOffset.toInt() + hintIconMarginTop.toInt())
                hintSelectRight = hintSelectLeft + hintSelectW

                hintSelectTop = (height - leftMarginInNormal - (doubleBgWidth + hintSelectH) / 2).toInt()
                if (isRtl) {
                    hintTop = (leftMarginInNormal + (doubleBgWidth - hintH) / 2).toInt()
                    hintBottom = hintTop + hintH

                    hintSelectTop =
                        (leftMarginInNormal + (doubleBgWidth - hintSelectH) / 2).toInt()
                }
                hintSelectBottom = hintSelectTop + hintSelectH

                hintSplitingWindowView.layout(hintLeft, hintTop, hintRight, hintBottom)
                hintSplitingWindowSelectedView.layout(
                    hintSelectLeft,
                    hintSelectTop,
                    hintSelectRight,
                    hintSelectBottom
                )
                hintSplitingWindowView.rotation = 270f
                hintSplitingWindowSelectedView.rotation = 270f
            }
        }
    }

    /**
     * Centres the unsupported hint inside a band bgHeight thick that starts at the background's
     * edge offset. Example in portrait: bgHeight 300, hintH 100, offset 80 gives top = (300-100)/2
     * + 80 = 180, centred horizontally.
     */
    private fun layoutUnsupportSplitOrFloatHintView(bgHeight: Float) {
        val width = this@DoubleTriggerPanelView.measuredWidth
        val height = this@DoubleTriggerPanelView.measuredHeight
        val hintW = this@DoubleTriggerPanelView.hintUnsupportSplitOrFloatView.measuredWidth
        val hintH = this@DoubleTriggerPanelView.hintUnsupportSplitOrFloatView.measuredHeight
        val hintRight: Int
        val hintLeft: Int
        val top: Int
        when (currentRotation) {
            0, 2 -> {
                top = (bgHeight.toInt() - hintH) / 2 + bgPortraitTopOffset.toInt()
                hintLeft = (width - hintW) / 2
                hintRight = hintLeft + hintW // 居中显示
                hintUnsupportSplitOrFloatView.layout(
                    hintLeft,
                    top, hintRight, top + hintH
                )
                hintUnsupportSplitOrFloatView.rotation = 0f
                if (LogUtils.isLogOpen() && mHasUpdatedVisibility) {
                    val strBuilder = StringBuilder().append("layoutUnsupportSplitOrFloatHintView: ")
                        .append("width=").append(width).append(", height=").append(height)
                        .append(", hintWidth=").append(hintW).append(", hintLeft=").append(hintLeft)
                        .append(", hintRight=").append(hintRight).append(", hintH=").append(hintH)
                        .append(", top=").append(top).append(", bgPortraitTopOffset=")
                        .append(bgPortraitTopOffset).append(", bgHeight=").append(bgHeight)
                        .append(", hintHeight=").append(hintH)
                    LogUtils.d("", TAG, strBuilder.toString())
                }
            }

            // The centre x works out to width - bgLandscapeTopOffset - bgHeight/2 (within integer
            // rounding), and the hint is centred vertically and turned 90 degrees.
            1 -> {
                top = height / 2 - hintH / 2

                hintLeft =
                    (width - bgLandscapeTopOffset.toInt()) - hintH / 2 - hintW / 2 - (bgHeight.toInt() - hintH) / 2

                hintRight = hintLeft + hintW
                hintUnsupportSplitOrFloatView.layout(
                    hintLeft,
                    top, hintRight, top + hintH
                )
                hintUnsupportSplitOrFloatView.rotation = 90f
            }

            // Mirror of rotation 1, with the centre x at bgLandscapeTopOffset + bgHeight/2 from
            // the left edge.
            3 -> {
                top = height / 2 - hintH / 2

                hintLeft =
                    bgLandscapeTopOffset.toInt() + hintH / 2 - hintW / 2 + (bgHeight.toInt() - hintH) / 2

                hintRight = hintLeft + hintW
                hintUnsupportSplitOrFloatView.layout(
                    hintLeft,
                    top, hintRight, top + hintH
                )
                hintUnsupportSplitOrFloatView.rotation = 270f
            }
        }
    }

    /**
     * Chooses the panel rotation. An unfolded screen always gets 0, and a tablet gets the rotation
     * difference between the display and the app. On a phone, the swipe handler's active touch
     * rotation wins over the display rotation only while its gesture is unfinished. Example:
     * display 1, active 0, gesture ongoing gives 0. The work after that runs only when the chosen
     * rotation or the app rotation actually changes.
     */
    private fun onRotationChange(displayRotation: Int, currentAppRotation: Int) {
        val SwipeUpHandler = swipeUpHandlerRef?.get()
        val rotationTouchHelper: RotationTouchHelper? = SwipeUpHandler?.getRotationTouchHelper()
        val activeRotation: Int =
            rotationTouchHelper?.currentActiveRotation ?: displayRotation
        val result = if (ScreenUtils.isFoldScreenExpanded()) {
            0
        } else if (ScreenUtils.isTablet()) {
            RotationHelper.deltaRotation(displayRotation, currentAppRotation)
        } else {
            if (displayRotation != activeRotation) {
                if (SwipeUpHandler != null && SwipeUpHandler.isGestureNotFinish()) {
                    activeRotation
                } else {
                    displayRotation
                }
            } else {
                displayRotation
            }
        }
        LogUtils.d(
            "", TAG, "onRotationChange: rotation=$displayRotation, currentRotation=${this.currentRotation}, " +
                    "viewRotation=$currentAppRotation, newRotation=$result, displayRotation=${this.displayRotation}, " +
                    "currentAppRotation=${this.currentAppRotation}, activeRotation=$activeRotation, " +
                    "isGestureNotFinish=${SwipeUpHandler?.isGestureNotFinish()} $this"
        )
        if (displayRotation != this.displayRotation) {
            this.displayRotation = displayRotation
        }
        // On a change it refreshes the icon, the centre point, the background and the helper, then
        // marks the visibility as updated so that the coming layout also re-lays out the
        // background and the unsupported hint.
        if (this.currentRotation != result || this.currentAppRotation != currentAppRotation) {
            this.currentAppRotation = currentAppRotation
            this.currentRotation = result
            initIcon()
            if (!AppFeatureUtils.isTablet() && !OplusFoldStateHelper.isFoldScreenExpandedFromDisplay()) {
                if (this.currentRotation == 0 || this.currentRotation == 2) {
                    // Phones swap width and height in landscape. The else branch below keeps the
                    // full display height as the y value.
                    centerAxixOfScreen.set(context.display!!.width / 2, context.display!!.height / 2)
                } else {
                    centerAxixOfScreen.set(context.display!!.height / 2, context.display!!.width / 2)
                }
            } else {
                centerAxixOfScreen.set(context.display!!.width / 2, context.display!!.height)
            }
            hintDoubleRectBackgroundView.onRotationChange(result, currentAppRotation)
            DoubleRapidReachAnimationHelper.onRotationChanged(result)
            mHasUpdatedVisibility = true
            requestLayout()
        }
    }

    /**
     * Forwards without any check of its own. onRotationChange decides whether anything changed.
     */
    private fun onRotationChangeIfNeed(rotation: Int, currentAppRotation: Int) {
        onRotationChange(rotation, currentAppRotation)
    }

    /**
     * 恢复View透明度
     */
    private fun resetViewAlpha() {
        // Selected titles are hidden and normal hints and titles are fully shown, the starting
        // look before any selection.
        LogUtils.d("", TAG, "resetViewAlpha()")
        setViewsAlpha(0f, titleSplitingWindowSelectedView, titleFloatingWindowSelectedView)
        setViewsAlpha(
            1f, hintSplitingWindowView, hintFloatingWindowView, titleSplitingWindowView,
            titleFloatingWindowView, titleUnsupportSplitOrFloatView
        )
    }

    /**
     * Returns SCALE_X and SCALE_Y of all four hint containers to 1, undoing the 0.5 shrink that
     * getTextAndIconTargetScale can set.
     */
    private fun resetViewScale() {
        LogUtils.d("", TAG, "resetViewTranslation()")
        setViewsScale(1f, View.SCALE_X, hintFloatingWindowView, hintFloatingWindowSelectedView,
            hintSplitingWindowView, hintSplitingWindowSelectedView)
        setViewsScale(1f, View.SCALE_Y, hintFloatingWindowView, hintFloatingWindowSelectedView,
            hintSplitingWindowView, hintSplitingWindowSelectedView)
    }

    /**
     * Clears both translation axes on all four hint containers.
     */
    private fun resetViewTranslation() {
        LogUtils.d("", TAG, "resetViewTranslation()")
        setViewsTranslation(0f, View.TRANSLATION_X, hintFloatingWindowView, hintFloatingWindowSelectedView, hintSplitingWindowView, hintSplitingWindowSelectedView)
        setViewsTranslation(0f, View.TRANSLATION_Y, hintFloatingWindowView, hintFloatingWindowSelectedView, hintSplitingWindowView, hintSplitingWindowSelectedView)
    }

    /**
     * 恢复View可见性
     */
    private fun resetViewVisibility() {
        // Hides all hints but leaves the background's visibility alone. updateViewVisibility sets
        // the background later.
        LogUtils.d("", TAG, "resetViewVisibility()")
        setViewsVisibility(View.INVISIBLE, hintFloatingWindowView, hintFloatingWindowSelectedView, hintSplitingWindowView, hintSplitingWindowSelectedView, hintUnsupportSplitOrFloatView)
    }

    /**
     * Writes alpha only to views not already at the target value.
     */
    private fun setViewsAlpha(alpha: Float, vararg views: View) {
        LogUtils.d("RapidReaction", TAG, "setViewsAlpha: alpha=$alpha")
        for (view in views) {
            if (view.getAlpha() != alpha) {
                view.setAlpha(alpha)
            }
        }
    }

    private fun setViewsScale(scale: Float, scaleProperty: Property<View, Float>, vararg views: View) {
        for (view in views) {
            scaleProperty[view] = 1f
        }
    }

    private fun setViewsTranslation(
        translation: Float,
        translationProperty: Property<View, Float>,
        vararg views: View
    ) {
        for (view in views) {
            translationProperty[view] = 0f
        }
    }

    /**
     * Same skip-if-equal pattern as setViewsAlpha, applied to visibility.
     */
    private fun setViewsVisibility(visibility: Int, vararg views: View) {
        for (view in views) {
            if (view.getVisibility() != visibility) {
                view.setVisibility(visibility)
            }
        }
    }

    /**
     * Three outcomes. A hidden panel hides everything. If neither option is supported, only the
     * unsupported hint shows, and it is relaid out if the font scale changed. Otherwise both boxes
     * and all hints show, including an unsupported option, which is dimmed to 0.3 elsewhere.
     * Setting mHasUpdatedVisibility makes the next onLayout re-lay out the background.
     */
    private fun updateViewVisibility() {
        LogUtils.d(
            "",
            TAG,
            "updateViewVisibility(), mPanelStatus=$mPanelStatus, " +
                    "isAppSupportFloatWindow=$isAppSupportFloatWindow, " + "isAppSupportSplitWindow=$isAppSupportSplitWindow"
        )
        mHasUpdatedVisibility = true
        if (mPanelStatus == STATUS_HIDE_PANEL) {
            setViewsVisibility(
                View.INVISIBLE, hintDoubleRectBackgroundView,
                hintFloatingWindowView,
                hintFloatingWindowSelectedView,
                hintSplitingWindowView,
                hintSplitingWindowSelectedView,
                hintUnsupportSplitOrFloatView
            )
        } else if (!isAppSupportFloatWindow && !isAppSupportSplitWindow) {
            hintDoubleRectBackgroundView.visibility = View.INVISIBLE
            hintFloatingWindowView.visibility = View.INVISIBLE
            hintFloatingWindowSelectedView.visibility = View.INVISIBLE
            hintSplitingWindowView.visibility = View.INVISIBLE
            hintSplitingWindowSelectedView.visibility = View.INVISIBLE
            hintUnsupportSplitOrFloatView.visibility = View.VISIBLE
            if (refreshFontScale) {
                hintUnsupportSplitOrFloatView.requestLayout()
                refreshFontScale = false
            }
        } else {
            hintDoubleRectBackgroundView.visibility = View.VISIBLE
            hintFloatingWindowView.visibility = View.VISIBLE
            hintFloatingWindowSelectedView.visibility = View.VISIBLE
            hintSplitingWindowView.visibility = View.VISIBLE
            hintSplitingWindowSelectedView.visibility = View.VISIBLE
            hintUnsupportSplitOrFloatView.visibility = View.INVISIBLE
        }
    }


    override fun getCurrentProgress(): Float {
        return currentProgress
    }

    /**
     * Prepares one gesture. It refreshes the configuration, stores the callback, clears the
     * per-gesture flags, recomputes isRtl and the thresholds before visibility and view reset, and
     * tells the helper the direction. It then ends any old show animator and builds a new one.
     */
    override fun initAnimation(
        recentsAnimator: (
            Boolean, Boolean,
            Int, Long
        ) -> Unit,
        recentsAnimType: Int, singleOptionsType: OnePuttUtils.SingleOptionsType
    ) {
        LogUtils.d("", TAG, "initAnimation()")
        mTextAndIconPropertiesController.updateConfiguration()
        hintDoubleRectBackgroundView.updateConfiguration(isRtl)
        this.recentsAnimator = recentsAnimator
        isWindowAnimationStarted = false
        isFirstSelect = true
        hasVibrated = false
        this.hasCreateExitAnim = false
        isFirstRemoveOtherTaskView = true
        isFirstHighlightSelect = true

        isRtl = this@DoubleTriggerPanelView.isLayoutRtl() && ALLOW_RTL
        initBoundaryProgress()
        updateViewVisibility()
        resetViewAlpha()

        resetViewTranslation()
        resetViewScale()

        DoubleRapidReachAnimationHelper.onLayoutDirectionChanged(isRtl)
        DoubleRapidReachAnimationHelper.updateConfiguration()
        cancelShowPanelAnimation()
        showPanelAnimator = createShowPanelAnimator()
        // Calls onAnimationStart on each listener directly, because the animator is never started.
        // This makes the panel transparent until updateProgress drives the fraction.
        showPanelAnimator?.let { animator ->
            animator.listeners?.forEach { listener ->
                showPanelAnimator?.let { listener.onAnimationStart(it) }
            }
        }
        // Visible but with alpha 0, so the panel appears only as the show fraction rises.
        this@DoubleTriggerPanelView.visibility = View.VISIBLE
        alreadyReset = false
    }

    /**
     * 让外部通知状态
     * @param isStart
     */
    override fun notifyWindowAnimationStateChange(isStart: Boolean) {
        // While isStart is true, the controller blocks finger-driven changes to the content
        // properties and the background is told the same state. updateProgress then stops
        // selecting and creates the exit animation.
        LogUtils.i("", TAG, "notifyWindowAnimationStart: isStart = $isStart")
        isWindowAnimationStarted = isStart
        mTextAndIconPropertiesController.disallowAnimWithHand(isStart, isStart, isStart, isStart)
        hintDoubleRectBackgroundView.notifyWindowAnimationStateChange(isStart)
    }

    /**
     * Registration is paired with removal in onDetachedFromWindow. The links are rebuilt because
     * the layout direction may differ after attaching.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        LogUtils.d("", TAG, "onAttachedToWindow()")
        DisplayController.INSTANCE.get(context).addChangeListener(this)
        OplusFoldStateHelper.getInstance().addCallBack(this)
        isRtl = this@DoubleTriggerPanelView.isLayoutRtl() && ALLOW_RTL
        initPropertiesLinkWithBg()
        initController()
    }

    /**
     * When the font scale changes, every title gets the same sp size again so that it picks up the
     * new scale. refreshFontScale tells updateViewVisibility to relay the unsupported hint.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        newConfig?.let {
            if (it.fontScale != mLastFontScale) {
                LogUtils.d(
                    "", TAG,
                    "onConfigurationChanged: " +
                            "mLastFontScale=${mLastFontScale}, new=${it.fontScale}"
                )
                refreshFontScale = true
                titleSplitingWindowView.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSizeSp)
                titleFloatingWindowView.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSizeSp)
                titleSplitingWindowSelectedView.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSizeSp)
                titleFloatingWindowSelectedView.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSizeSp)
                titleUnsupportSplitOrFloatView.setTextSize(
                    TypedValue.COMPLEX_UNIT_SP,
                    mTextSizeSp
                )
                mLastFontScale = it.fontScale
            }
        }

    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        LogUtils.d("", TAG, "onDetachedFromWindow()")
        DisplayController.INSTANCE.get(context).removeChangeListener(this)
        OplusFoldStateHelper.getInstance().removeCallback(this)
    }

    /**
     * Only rotation changes are handled. Other display info changes are ignored, and the current
     * app rotation is kept.
     */
    override fun onDisplayInfoChanged(context: Context?, info: Info, flags: Int) {
        if ((flags and CHANGE_ROTATION) != 0) {
            if (LogUtils.isLogOpen()) {
                LogUtils.d(
                    "", TAG,
                    "onDisplayInfoChanged: " +
                            "old rotation is ${currentRotation}, and new rotation: ${info.rotation}"
                )
            }
            onRotationChangeIfNeed(info.rotation, currentAppRotation)
        }
    }

    /**
     * Folding or unfolding during a gesture updates the icon and helper configuration, then ends
     * selection and plays the exit animation at once.
     */
    override fun onFoldStateChange(isFold: Boolean) {
        LogUtils.d("", TAG, "onFoldStateChange: isFold=$isFold")
        initIcon()
        DoubleRapidReachAnimationHelper.updateConfiguration()
        notifyWindowAnimationStateChange(true)
        createExitAnimation()
    }

    /**
     * Does not call super, so every child's position comes from the explicit layout calls here.
     * Both option hints are re-laid out on every pass, but the background and unsupported hint
     * only after a visibility change or a size change.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        layoutFloatingWindowHintView()
        layoutSplitingWindowHintView()
        if (mHasUpdatedVisibility || mLastRect.width() != (right - left) || mLastRect.height() != (bottom - top)) {
            mLastRect.set(left, top, right, bottom)
            // The band height adds the doubled icon margin, the split icon height, one title line
            // and the title margins.
            layoutUnsupportSplitOrFloatHintView(
                hintIconMarginTop * 2 + iconSplitingWindowView.height + titleTopMargin +
                        titleSplitingWindowView.lineHeight + titleBottomMargin
            )
            // Example: hint heights 240 and 260 with a margin of 24 give max(240, 260) + 48 = 308
            // for the normal box height.
            val bgHeight = max(
                hintFloatingWindowView.measuredHeight,
                hintSplitingWindowView.measuredHeight
            ) + hintIconMarginTop * 2
            hintDoubleRectBackgroundView.setLeftOrRightBgHeightInNormalIfNeed(bgHeight)
            hintDoubleRectBackgroundView.layout(left, top, right, bottom)
            mHasUpdatedVisibility = false

            LogUtils.d(
                "", TAG, "onLayout: $left, $top, $right, $bottom, " +
                        "mLastRect=$mLastRect, isAppSupportSplitWindow=$isAppSupportSplitWindow, " +
                        "isAppSupportFloatWindow=$isAppSupportFloatWindow, " +
                        "hintFloatingWindowView.measuredHeight.toFloat()=" +
                        "${hintFloatingWindowView.measuredHeight.toFloat()}, " +
                        "hintSplitingWindowView.measuredHeight.toFloat()=" +
                        "${hintSplitingWindowView.measuredHeight.toFloat()}, " +
                        "hintIconMarginTop=$hintIconMarginTop, " +
                        "leftOrRightBgHeightInNormal=" +
                        hintDoubleRectBackgroundView.getLeftOrRightBgHeightInNormal()
            )
        }
    }

    /**
     * Only a folded foldable re-reads the display rotation here, and only when the stored display
     * rotation and the panel rotation differ.
     */
    override fun refreshRotationIfNeed() {
        if (ScreenUtils.isFoldScreenFolded()) {
            if (displayRotation != currentRotation) {
                val rotation = DisplayController.INSTANCE.get(context).info.rotation
                LogUtils.d(
                    "", TAG,
                    "refreshRotationIfNeed: displayRotation = $displayRotation " +
                            ", currentRotation = $currentRotation, rotation = $rotation"
                )
                onRotationChangeIfNeed(rotation, currentAppRotation)
            }
        }
    }

    /**
     * Puts views and flags back to their idle state, hides the panel and makes it transparent,
     * cancels a pending first-select run and zeroes both area points so that the next gesture
     * starts with nothing selected.
     */
    override fun reset() {
        LogUtils.d("", TAG, "reset()")
        resetViewTranslation()
        resetViewVisibility()
        resetViewAlpha()
        hintDoubleRectBackgroundView.reset()
        this@DoubleTriggerPanelView.visibility = View.INVISIBLE
        this@DoubleTriggerPanelView.alpha = 0f
        isRtl = this@DoubleTriggerPanelView.isLayoutRtl() && ALLOW_RTL
        isFirstSelect = true
        hasVibrated = false
        hasCreateExitAnim = false
        isFirstRemoveOtherTaskView = true
        handler?.removeCallbacks(selectAnimRunnable)
        isSelectAnimationStarted = false
        alreadyReset = true
        mCurrentSelectedAreaAxis.set(0, 0) // 重置
        mLastSelectedAreaAxis.set(0, 0)
    }

    override fun resetIfNeed() {
        LogUtils.d("", TAG, "resetIfNeed: alreadyReset = $alreadyReset")
        // Skips the work when reset has already run since the last initAnimation.
        if (alreadyReset) return
        reset()
    }

    /**
     * Special apps and the lightweight OS hide the panel and disable both boxes. Otherwise
     * rapidType is matched against SelectionOptions ordinals. The split option sets the left box
     * state (right under RTL) and the floating option the other one, and the title changes to its
     * not-supported text when needed.
     */
    override fun setAppSupportRapidType(
        pkgName: String?,
        name: ComponentName?,
        userId: Int,
        rapidType: Int,
        isSupport: Boolean,
        from: String
    ) {
        LogUtils.i(
            "",
            TAG,
            "setAppSupportRapidType: rapidType=$rapidType, isSupport=$isSupport, pkgName=$pkgName, " +
                    "userId=$userId, isRtl=$isRtl, isAppSupportSplitWindow=$isAppSupportSplitWindow, " +
                    "isAppSupportFloatWindow=$isAppSupportFloatWindow, from=$from"
        )
        // Remembers whether the panel was already shown. An unchanged support flag returns early
        // only in that case, so a panel coming back from hidden always gets its state reapplied.
        val last = mPanelStatus == STATUS_SHOW_PANEL
        if (
            RapidReactionUtils.isSpecialApkNotShowTriggerPanel(pkgName, name, userId) ||
            AppFeatureUtils.isLightWeightOS()
        ) {
            mPanelStatus = STATUS_HIDE_PANEL
            isAppSupportSplitWindow = false
            isAppSupportFloatWindow = false
            hintDoubleRectBackgroundView.setRightBgState(false)
            hintDoubleRectBackgroundView.setLeftBgState(false)
            updateViewVisibility()
            return
        }

        mPanelStatus = STATUS_SHOW_PANEL

        if (rapidType == SelectionOptions.SPLIT_WINDOW.ordinal) {
            if (isAppSupportSplitWindow == isSupport && last) {
                return
            }
            isAppSupportSplitWindow = isSupport
            if (isRtl) {
                hintDoubleRectBackgroundView.setRightBgState(isSupport)
            } else {
                hintDoubleRectBackgroundView.setLeftBgState(isSupport)
            }
            DoubleRapidReachAnimationHelper.setAppSupportSplitWindow(isAppSupportSplitWindow)
            if (!isAppSupportSplitWindow) {
                titleSplitingWindowView.text = strNotSupportSplitWindow
                titleSplitingWindowView.contentDescription = strNotSupportSplitWindow
            } else {
                titleSplitingWindowView.text = strSplitingWindow
                titleSplitingWindowView.contentDescription = strSplitingWindow
            }
        }
        if (rapidType == SelectionOptions.FLOATING_WINDOW.ordinal) {
            if (isAppSupportFloatWindow == isSupport && last) {
                return
            }
            isAppSupportFloatWindow = isSupport
            if (isRtl) {
                hintDoubleRectBackgroundView.setLeftBgState(isSupport)
            } else {
                hintDoubleRectBackgroundView.setRightBgState(isSupport)
            }
            DoubleRapidReachAnimationHelper.setAppSupportFloatWindow(isAppSupportFloatWindow)
            if (!isAppSupportFloatWindow) {
                titleFloatingWindowView.text = strNotSupportFloatingWindow
                titleFloatingWindowView.contentDescription = strNotSupportFloatingWindow
            } else {
                titleFloatingWindowView.text = strFloatingWindow
                titleFloatingWindowView.contentDescription = strFloatingWindow
            }
        }
        updateViewVisibility()
    }

    override fun setInsets(insets: Rect?) {

    }

    /**
     * A null handler is ignored and the earlier weak reference is kept.
     */
    override fun setSwipeUpHandler(swipeUpHandler: OplusBaseSwipeUpHandler<*, *, *>?) {
        if (swipeUpHandler == null) return
        this.swipeUpHandlerRef = WeakReference(swipeUpHandler)
    }

    /**
     * Progress is turned into a show fraction between startShowP and startHighlightP, clamped to
     * 0..1. Example with the defaults: progress 1.05 gives (1.05-0.95)/(1.15-0.95) = 0.5, and
     * anything below 0.95 gives 0. Selection is recalculated on every call before the branches
     * run.
     */
    override fun updateProgress(progress: Float) {
        if (mPanelStatus == STATUS_HIDE_PANEL) {
            return
        }
        currentRecentsProgress = progress
        calculateSelectedArea()
        val pShow: Float = max(progress, startShowP)
        val progressShow: Float = Utilities.boundToRange(
            Utilities.getProgress(
                pShow, startShowP, startHighlightP
            ), 0f, 1f
        )
        val pHighlight: Float = max(progress, startHighlightP)
        val progressHighlight: Float = Utilities.boundToRange(
            Utilities.getProgress(
                pHighlight, startHighlightP, triggerP
            ), 0f, 1f
        )

        val isShowAnimStart = currentProgressShow != 0f
        if (LogUtils.isInternalLogOpen()) {
            LogUtils.internal(
                TAG,
                "updateProgress: progress=$progress, progressShow=$progressShow, " +
                        "progressHighlight=$progressHighlight, pShow=$pShow, startShowP=$startShowP, " +
                        "pHighlight=$pHighlight, startHighlightP=$startHighlightP, triggerP=$triggerP, " +
                        "pHighlight=$pHighlight, isWindowAnimationStarted=$isWindowAnimationStarted, " +
                        "isFirstSelect=$isFirstSelect, hasCallbacks=${handler?.hasCallbacks(selectAnimRunnable)}, " +
                        "isSelectAnimationStarted=$isSelectAnimationStarted, hasCreateExitAnim=$hasCreateExitAnim"
            )
        }
        // Above startHighlightP, the first selection is posted once with a 100 ms delay
        // (hasCallbacks prevents posting it twice), and after that runnable has run each update
        // reselects directly. Nothing is posted while the view has no handler.
        if (progress > startHighlightP && !isWindowAnimationStarted) {
            val rightNow = handler
            if (isFirstSelect && rightNow != null && !rightNow.hasCallbacks(selectAnimRunnable)) {
                rightNow.postDelayed(selectAnimRunnable, 100)
            } else if (isSelectAnimationStarted) {
                checkAndCreateSelectAnimationIfNeed()
            }
        } else if (progress < startHighlightP && isSelectAnimationStarted && !isWindowAnimationStarted) {
            isSelectAnimationStarted = false
            createUnselecetedAnimation()
        } else {
            // Reached when the window animation has started or progress equals startHighlightP
            // exactly. The exit animation is created once, and only if the panel had started to
            // show. Any pending first-select run is cancelled.
            if (isWindowAnimationStarted && !hasCreateExitAnim && isShowAnimStart) {
                createExitAnimation()
                hasCreateExitAnim = true
            }
            handler?.removeCallbacks(selectAnimRunnable)
        }
        // The animator is only touched when the fraction actually changes.
        if (currentProgressShow != progressShow) {
            currentProgressShow = progressShow
            showPanelAnimator?.setCurrentFraction(progressShow)
        }
    }

    /**
     * Unlike the display listener, this passes the new app rotation through, so tablets recompute
     * the rotation difference.
     */
    override fun updateRotationIfAppRotationChange(appRotation: Int, displayRotation: Int) {
        onRotationChange(displayRotation, appRotation)
        LogUtils.d(
            "",
            TAG,
            "updateRotationIfAppRotationChange: force update rotation to $appRotation, " +
                    "displayRotation=$displayRotation, " +
                    "currentRotation: $currentRotation"
        )
    }

    /**
     * Only a trigger-row change with a side chosen announces that option and sends its code: the
     * split side sends TRIGGER_ROW and the floating side sends APPEARING_ROW. Everything else
     * sends RECENTS_ROW. Under RTL the sign of x is flipped first, so the codes follow the option
     * rather than the screen side.
     */
    private fun onSelectedAreaAxisChanged(changedAxis: Point) {
        val isTrigger = changedAxis.y == TRIGGER_ROW
        val selectedType =
            if (isTrigger) (if (isRtl) -changedAxis.x else changedAxis.x) else 0
        when (selectedType) {
            SELECTED_TYPE_LEFT -> {
                titleSplitingWindowView.announceForAccessibility(strSplitingWindowSelected)
                recentsAnimator(false, true, TRIGGER_ROW, 383L)
            }

            SELECTED_TYPE_RIGHT -> {
                titleFloatingWindowSelectedView.announceForAccessibility(strFloatingWindowSelected)
                recentsAnimator(false, true, APPEARING_ROW, 383L)
            }

            else -> {
                recentsAnimator(false, true, RECENTS_ROW, 383L)
            }
        }
    }

    /**
     * Re-arms the first-select flags, so the next selection goes through the delayed runnable
     * again. It then reports the option at the target point with the same codes as
     * onSelectedAreaAxisChanged, but with true as the first flag.
     */
    private fun onUnselectedAnimationEnd(toPoint: Int) {
        isFirstSelect = true
        isFirstRemoveOtherTaskView = true
        val selectedType = if (isRtl) -toPoint else toPoint
        val type = when (selectedType) {
            SELECTED_TYPE_LEFT -> TRIGGER_ROW
            SELECTED_TYPE_RIGHT -> APPEARING_ROW
            else -> RECENTS_ROW
        }
        recentsAnimator(true, true, type, 383L)
    }

    /**
     * setAppSupportRapidType compares the ordinals with rapidType, so SPLIT_WINDOW is 0 and
     * FLOATING_WINDOW is 1, and reordering the entries would swap their meaning.
     */
    enum class SelectionOptions {
        SPLIT_WINDOW,
        FLOATING_WINDOW
    }

    companion object {
        private const val TAG: String = "DoubleTriggerPanelView"

        /**
         * Being false, it keeps isRtl false wherever it is computed.
         */
        const val ALLOW_RTL = false
        /**
         * The rows are ordered RECENTS 0, APPEARING 1, HIGHLIGHTING 2, TRIGGER 3.
         * calculateSelectedArea only produces 1 and 3, and its log test depends on TRIGGER_ROW
         * being the only value above HIGHLIGHTING_ROW.
         */
        const val APPEARING_ROW = 1
        const val HIGHLIGHTING_ROW = 2
        const val RECENTS_ROW = 0

        // 右侧为正，左侧为负
        const val SELECTED_TYPE_LEFT = -1
        const val SELECTED_TYPE_NONE = 0
        const val SELECTED_TYPE_RIGHT = 1
        /**
         * Values of mPanelStatus.
         */
        const val STATUS_HIDE_PANEL = 0
        const val STATUS_SHOW_PANEL = 1
        const val TRIGGER_ROW = 3

        const val USE_POINTER_EVENT_OFFSET = false

        /**
         * Fits as many title lines as the animated box height leaves after the title margins and
         * the selected icon, with at least 1. Example: height 400, margins 12 + 20 and icon 96
         * leave 272, and a 45 px line height gives 6 lines by integer division. Unchanged values
         * are not written.
         */
        private fun applyFloatingSelectedMaxLines(
            viewDouble: DoubleTriggerPanelView,
            resultHeight: Int
        ) {
            val maxLines: Int = max(
                (resultHeight
                        - (viewDouble.titleTopMargin + viewDouble.titleBottomMarginExpand
                        + viewDouble.iconFloatingWindowSelectedView.height).toInt()) / viewDouble.titleFloatingWindowSelectedView.lineHeight, 1
            )
            if (viewDouble.titleFloatingWindowSelectedView.maxLines == maxLines) {
                return
            }
            viewDouble.titleFloatingWindowSelectedView.maxLines = maxLines
        }

        /**
         * Colour from the background's alpha link goes to both floating titles and the floating
         * icon.
         */
        private fun applyFloatingTextColor(
            mRectangleBackgroundView: DoubleRectangleBackgroundView,
            viewDouble: DoubleTriggerPanelView,
            color: Int
        ) {
            viewDouble.titleFloatingWindowView.setTextColor(color)
            viewDouble.titleFloatingWindowSelectedView.setTextColor(color)
            viewDouble.iconFloatingWindowView.setIconColor(color)
        }

        /**
         * Title width is the animated box width minus the two title margins. Example: 480 - (24 +
         * 24) = 432. Layout params are reassigned only when the width changes, which avoids extra
         * layout requests.
         */
        private fun applyFloatingSelectedWidth(
            viewDouble: DoubleTriggerPanelView,
            resultWidth: Int
        ) {
            val layoutParams =
                viewDouble.titleFloatingWindowSelectedView.layoutParams
            val layoutWidth =
                resultWidth - (viewDouble.titleLeftMargin + viewDouble.titleRightMargin).toInt()
            if (layoutParams.width == layoutWidth) {
                return
            }
            layoutParams.width = layoutWidth
            viewDouble.titleFloatingWindowSelectedView.setLayoutParams(layoutParams)
        }

        /**
         * Split counterpart of applyFloatingSelectedMaxLines, using the split icon's height.
         */
        private fun applySplitingSelectedMaxLines(
            viewDouble: DoubleTriggerPanelView,
            resultHeight: Int
        ) {
            val maxLines: Int = max(
                (resultHeight
                        - (viewDouble.titleTopMargin + viewDouble.titleBottomMarginExpand +
                        viewDouble.iconSplitingWindowSelectedView.height).toInt())
                        / viewDouble.titleFloatingWindowSelectedView.lineHeight, 1
            )
            if (viewDouble.titleSplitingWindowSelectedView.maxLines == maxLines) {
                return
            }
            viewDouble.titleSplitingWindowSelectedView.maxLines = maxLines
        }

        /**
         * Split counterpart of applyFloatingSelectedWidth.
         */
        private fun applySplitingSelectedWidth(
            viewDouble: DoubleTriggerPanelView,
            resultWidth: Int
        ) {
            val layoutParams =
                viewDouble.titleSplitingWindowSelectedView.getLayoutParams()
            val layoutWidth =
                resultWidth - (viewDouble.titleLeftMargin + viewDouble.titleRightMargin).toInt()
            if (layoutParams.width == layoutWidth) {
                return
            }
            layoutParams.width = layoutWidth
            viewDouble.titleSplitingWindowSelectedView.setLayoutParams(layoutParams)
        }

        /**
         * Colour from the background's alpha link goes to both split titles and the split icon.
         */
        private fun applySplitingTextColor(
            mRectangleBackgroundView: DoubleRectangleBackgroundView,
            viewDouble: DoubleTriggerPanelView,
            color: Int
        ) {
            viewDouble.titleSplitingWindowView.setTextColor(color)
            viewDouble.titleSplitingWindowSelectedView.setTextColor(color)
            viewDouble.iconSplitingWindowView.setIconColor(color)
        }
    }
}
