/*
 * Shows a bottom-anchored floating panel over the launcher's drag layer, in one of two variants: a
 * layout notice with a confirm button, or a search service declaration with opt-in buttons, policy
 * links and a "don't show again" checkbox. createPanel inflates the layout for the chosen type,
 * sets the type and container, adds the panel to the drag layer and calls animateShow to slide it
 * up. While the panel is open, a steep downward drag moves it by a fraction of its height. On
 * release it either springs back or finishes closing. handleClose slides the panel out and then
 * calls closeComplete, which removes the view, saves preferences and may chain from the layout
 * notice into the service declaration. mIsOpen, mCurProgress and mPanelAnimator are shared by the
 * touch, show and close paths.
 */
package com.android.launcher3.allapps.branch

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Rect
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.widget.CheckBox
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.android.common.config.AnimationConstant
import com.android.common.config.ScreenInfo
import com.android.common.debug.LogUtils
import com.android.common.util.AppFeatureUtils
import com.android.common.util.LauncherSharedPrefs
import com.android.launcher.Launcher
import com.android.launcher.folder.recommend.DialogDismissCallback
import com.android.launcher.settings.LauncherDrawerModeSettingsFragment
import com.android.launcher3.AbstractFloatingView
import com.android.launcher3.BaseActivity
import com.android.launcher3.LauncherState
import com.android.launcher3.R
import com.android.launcher3.SystemWindowInsettable
import com.android.launcher3.allapps.OplusAllAppsContainerView
import com.android.launcher3.views.BaseDragLayer
import com.android.statistics.LauncherStatistics
import com.garberex.appcompat.button.COUIButton

import io.branch.search.CustomEvent

import kotlin.jvm.JvmOverloads
import kotlin.math.abs
import kotlin.math.atan

/**
 * A panel whose behaviour is chosen by mViewType; the type must be set before the view is
 * attached, because onAttachedToWindow wires the buttons by type.
 */
class BranchGuidePagePanel @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AbstractFloatingView(
    context, attrs, defStyleAttr
), SystemWindowInsettable {
    private val mLauncher: Launcher
    private var mEnabledCheck: CheckBox? = null
    /**
     * Target progress of the release animation, either 0 (spring back) or 1 (fully dragged down,
     * then close).
     */
    private var mAutoAnimEndValue = 0f
    /**
     * Drag progress from 0 to 1, as a fraction of mViewHeight; 1 means translated down by the
     * panel's full height.
     */
    private var mCurProgress = 0f
    private var mPanelAnimator: ObjectAnimator? = null
    private var mVelocityTracker: VelocityTracker? = null
    private var mTouchDownX = 0
    private var mTouchDownY = 0
    /**
     * Kept up to date by onSizeChanged; it sets the drag distance and the slide-out end point.
     */
    private var mViewHeight = 0
    private var mViewType = 0
    private var mColorAllAppsContainerView: OplusAllAppsContainerView? = null
    /**
     * Number of times the declaration panel was shown before this one, read from preferences on
     * attach and incremented on close.
     */
    private var mDeclarePanelShowCount = 0
    private var mDialogDismissCallback: DialogDismissCallback? = null

    init {
        mLauncher = BaseActivity.fromContext(context)
        // Default until createPanel overrides it after inflation.
        mViewType = TYPE_LAYOUT_OPTIMIZE
    }

    /**
     * Final close step, reached after the slide-out animation, directly for a non-animated close,
     * or when a drag reaches full progress.
     */
    private fun closeComplete() {
        if (AnimationConstant.isAnimatorRunning(mPanelAnimator)) {
            mPanelAnimator?.cancel()
        }
        val dragLayer = mLauncher.dragLayer
        dragLayer.removeView(this)
        when (mViewType) {
            TYPE_LAYOUT_OPTIMIZE -> {
                LauncherSharedPrefs.putBooleanCommit(
                    mLauncher, KEY_LAYOUT_OPTIMIZE_PANEL_SHOW_LIMIT, false
                )
                // The declaration follows the layout notice only when the personalize setting is
                // off and the user has not already ticked "don't show again"; it is also skipped
                // when the launcher has left the all-apps state.
                var showServiceDeclare = true
                if (!BranchManager.getPersonalizeSearchSetting()) {
                    if (LauncherSharedPrefs.getBoolean(
                            mLauncher,
                            KEY_ENABLE_SERVICE_DECLARE_PANEL,
                            false,
                        )
                    ) {
                        showServiceDeclare = false
                    }
                } else {
                    showServiceDeclare = false
                }
                if (showServiceDeclare && mLauncher.isInState(LauncherState.ALL_APPS)) {
                    createPanel(context, TYPE_SERVICE_DECLARE, mColorAllAppsContainerView)
                }
            }

            TYPE_SERVICE_DECLARE -> {
                // The pre-increment stores one more than the count read on attach, so the first
                // display writes 1 and the second writes 2.
                LauncherSharedPrefs.putIntCommit(
                    mLauncher, KEY_SERVICE_DECLARE_PANEL_SHOW_COUNT, ++mDeclarePanelShowCount
                )
                mEnabledCheck?.let {
                    LogUtils.d(TAG, "mViewType:$mViewType,check : ${it.isChecked}")
                    // A ticked box also clears the re-entry flag in BranchManager.
                    if (it.isChecked) {
                        LauncherSharedPrefs.putBooleanCommit(
                            mLauncher, KEY_ENABLE_SERVICE_DECLARE_PANEL, true
                        )
                        BranchManager.setReIntoDrawer(false)
                    }
                }
                // Runs whether or not the box is ticked, so the key ends up false when the box is
                // unticked or was never found.
                LauncherSharedPrefs.putBooleanCommit(
                    mLauncher, KEY_ENABLE_SERVICE_DECLARE_PANEL, mEnabledCheck?.isChecked == true
                )
            }
        }
    }

    /**
     * Accepts only downward moves steeper than 60 degrees from horizontal. For example, dx 10 and
     * dy 30 give a ratio of 3 and atan about 1.25 rad, above 1.047, so the gesture is intercepted.
     * An upward move, or a point level with the down position, returns false.
     */
    private fun dragAngleDetect(event: MotionEvent): Boolean {
        if (event.y < mTouchDownY) return false
        var denominator = abs(event.x - mTouchDownX)
        // A purely vertical move would divide by zero; a divisor of 1 keeps the ratio finite and
        // large.
        if (denominator.compareTo(0f).equals(other = 0)) {
            denominator = 1f
        }
        val angle = abs((event.y - mTouchDownY) / denominator)
        val radian = atan(angle.toDouble()).toFloat()
        return radian > MAX_SWIPE_ANGLE
    }

    /**
     * Progress is the downward distance over the panel height, clamped to 0..1. With a height of
     * 800 and a drag of 200, progress is 0.25 and translationY becomes 200.
     */
    private fun handleMove(event: MotionEvent) {
        if (!isOpen) return
        ((event.y - mTouchDownY) / mViewHeight).also { mCurProgress = it }
        if (mCurProgress < FLOAT_0) {
            mCurProgress = FLOAT_0
        } else if (mCurProgress > FLOAT_1) {
            mCurProgress = FLOAT_1
        }
        playDragDownAnimWithProgress(mCurProgress)
    }

    /**
     * Builds the policy sentence by formatting a template that has two placeholders, then places
     * one link span on each substituted string.
     */
    private fun initPolicySpan(): SpannableString {
        val managerStr =
            context.resources.getString(
                BranchManager.getResourceId(6)
            )
        val privacyStr =
            context.resources.getString(BranchManager.getResourceId(2))
        val policyStr =
            context.resources.getString(
                BranchManager.getResourceId(3)
            )
        // The first '%' marks the privacy placeholder and the last '%' marks the policy
        // placeholder, so the template must contain exactly these two format markers.
        val startPrivacy = managerStr.indexOf('%')
        val privacyLen = privacyStr.length
        val policyLen = policyStr.length
        val startPolicy = managerStr.lastIndexOf('%')
        val colonStr = String.format(managerStr, privacyStr, policyStr)
        val urlSpan = SpannableString(colonStr)
        val appFeature = AppFeatureUtils.branchNavigatorUrl
        // The first URL from branchNavigatorUrl belongs to the privacy text and the second to the
        // policy text.
        var url = appFeature[0].toString()
        urlSpan.setSpan(
            LauncherDrawerModeSettingsFragment.URLSpanNoUnderline(context, url),
            startPrivacy,
            startPrivacy + privacyLen,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
        )
        url = appFeature[1].toString()
        // The policy placeholder moves by the privacy length minus the 4-character placeholder it
        // replaced. For template "A %1$s and %2$s" and privacy "P1", the last '%' is at 11, so the
        // span starts at 11 + 2 - 4 = 9. This assumes each placeholder is exactly 4 characters
        // long.
        urlSpan.setSpan(
            LauncherDrawerModeSettingsFragment.URLSpanNoUnderline(context, url),
            startPolicy + privacyLen - "%1\$s".length,
            startPolicy + privacyLen + policyLen - "%1\$s".length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
        )
        return urlSpan
    }

    /**
     * Finishes a drag on release; velocityY is in pixels per millisecond, and positive means
     * downward.
     */
    private fun playAutoTouchUpAnimIfNecessary(velocityY: Float) {
        if (!isOpen) return
        // A drag that already reached full height closes at once, and an untouched panel needs no
        // animation.
        if (mCurProgress >= FLOAT_1) {
            closeComplete()
            return
        } else if (mCurProgress == FLOAT_0) {
            return
        }
        mAutoAnimEndValue = FLOAT_0
        // Only a downward release faster than 1 px/ms counts as a fling; an upward release never
        // does.
        val fling = velocityY > FLOAT_1
        if (mCurProgress > AUTO_CLOSE_PROGRESS || fling) {
            mAutoAnimEndValue = FLOAT_1
        }
        var duration: Int
        if (fling) {
            // The fling time covers twice the remaining distance at the release speed, clamped to
            // 250..500 ms. With height 800, progress 0.3 and 2 px/ms, 2*800*0.7/2 = 560 is clamped
            // to 500.
            duration = (2 * mViewHeight * (FLOAT_1 - mCurProgress) / velocityY).toInt()
            if (duration < MIN_FLING_AUTO_ANIM_DURATION) {
                duration = MIN_FLING_AUTO_ANIM_DURATION
            } else if (duration > MAX_FLING_AUTO_ANIM_DURATION) {
                duration = MAX_FLING_AUTO_ANIM_DURATION
            }
        } else {
            // Without a fling, the duration scales with the distance still to travel. Progress 0.3
            // springs back in 0.3*400 = 120 ms, and progress 0.7 closes in 0.3*400 = 120 ms.
            duration =
                if (mCurProgress < AUTO_CLOSE_PROGRESS) (mCurProgress * MAX_AUTO_ANIM_DURATION)
                    .toInt()
                else ((FLOAT_1 - mCurProgress) * MAX_AUTO_ANIM_DURATION).toInt()
        }
        val sb = StringBuilder()
        sb.append("playAutoTouchUpAnimationIfNecessary progress:")
            .append(mCurProgress)
            .append(",velocityY:")
            .append(velocityY)
            .append(",mMaxHeightDiff:")
            .append(mViewHeight)
            .append(",duration:")
            .append(duration)
        sb.append(", fling = ").append(fling).append(", mAutoEndValue = ").append(mAutoAnimEndValue)
        LogUtils.d(TAG, sb.toString())
        val animator = ValueAnimator.ofFloat(mCurProgress, mAutoAnimEndValue)
        animator.duration = duration.toLong()
        animator.interpolator = AnimationConstant.PATH_INTERPOLATOR_4
        animator.addUpdateListener { animation -> playDragDownAnimWithProgress(animation.animatedValue as Float) }
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationCancel(animation: Animator) {
                LogUtils.d(TAG, "onAnimationCancel")
            }

            // Reaching the bottom closes without a second animation; springing back to 0 leaves
            // the panel open.
            override fun onAnimationEnd(animation: Animator) {
                LogUtils.d(TAG, "onAnimationEnd mAutoAnimEndValue:$mAutoAnimEndValue")
                if (mAutoAnimEndValue == FLOAT_1) {
                    close(false)
                }
            }
        })
        animator.start()
    }

    private fun playDragDownAnimWithProgress(progress: Float) {
        translationY = mViewHeight * progress
    }

    /**
     * Slides the freshly added panel up from below the screen edge to translationY 0 over 420 ms.
     */
    fun animateShow() {
        val guidePage =
            getOpenView(mLauncher, 0x100000) as BranchGuidePagePanel?
        if (guidePage != null) {
            LogUtils.w(TAG, "the panel is showing!")
            val dragLayer = mLauncher.dragLayer
            dragLayer.removeView(this)
            return
        }
        if (AnimationConstant.isAnimatorRunning(mPanelAnimator)) {
            mPanelAnimator?.cancel()
        }

        // Marked open before the animation starts, so touches and close requests during the slide
        // are honoured.
        mIsOpen = true
        val inset = mLauncher.deviceProfile.workspaceInsets
        val initOffsetY =
            resources.getDimensionPixelOffset(R.dimen.folder_recommend_panel_height_trans_y)
        // The start offset adds the layout's bottom margin and the workspace bottom inset, so the
        // panel begins fully off screen.
        val dagLayerParams = this.layoutParams as BaseDragLayer.LayoutParams
        val animator: ObjectAnimator =
            ObjectAnimator
                .ofFloat(
                    this,
                    "translationY",
                    (initOffsetY + dagLayerParams.bottomMargin + inset.bottom).toFloat(),
                    FLOAT_0,
                )
                .apply {
                    duration = 420
                    interpolator = AnimationConstant.CURVE_MOVE_EASE
                }
        animator.start()
        mPanelAnimator = animator
    }

    /**
     * Ignored when already closed; otherwise resets the drag state and cancels any show animation
     * before leaving.
     */
    override fun handleClose(animate: Boolean) {
        LogUtils.d(TAG, "handleClose: animate = $animate")
        if (!isOpen) {
            LogUtils.w(TAG, "handleClose, the panel not open yet!")
            return
        }
        mDialogDismissCallback?.dismiss()
        mCurProgress = FLOAT_0
        mIsOpen = false
        if (AnimationConstant.isAnimatorRunning(mPanelAnimator)) {
            mPanelAnimator?.cancel()
        }

        if (animate) {
            val inset = mLauncher.dragLayer.insets
            val translationY = this.translationY
            val dagLayerParams = this.layoutParams as BaseDragLayer.LayoutParams
            // Slides from the current translation, which may be part-way through a drag, to the
            // panel height plus margin and inset, then runs closeComplete.
            val animator: ObjectAnimator =
                ObjectAnimator.ofFloat(
                    this,
                    "translationY",
                    translationY,
                    (mViewHeight + dagLayerParams.bottomMargin + inset.bottom).toFloat(),
                )
                    .apply {
                        duration = 240
                        interpolator = AnimationConstant.CURVE_MOVE_OUT
                    }
            animator.addListener(
                object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        closeComplete()
                    }
                }
            )
            animator.start()
            mPanelAnimator = animator
        } else {
            closeComplete()
        }
    }

    fun logActionCommand(command: Int) {
        LogUtils.d(TAG, "logActionCommand")
    }

    /**
     * Wires the buttons for the current type; the layout must contain the referenced ids. The
     * declaration variant reads its show count here, before closeComplete increments it.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        LogUtils.d(
            TAG,
            "onAttachedToWindow mDeclarePanelShowCount = $mDeclarePanelShowCount, mViewType = $mViewType"
        )
        when (mViewType) {
            TYPE_LAYOUT_OPTIMIZE ->
                findViewById<COUIButton>(R.id.branch_confirm_button)
                    .setOnClickListener { close(true) }

            TYPE_SERVICE_DECLARE -> {
                mDeclarePanelShowCount =
                    LauncherSharedPrefs.getInt(
                        context,
                        KEY_SERVICE_DECLARE_PANEL_SHOW_COUNT,
                        0,
                    )
                // Cancel closes first and then, if the drawer is still showing, brings the
                // keyboard back for drawer search.
                findViewById<COUIButton>(R.id.branch_search_cancel_button)
                    .setOnClickListener {
                        close(true)
                        val container = mColorAllAppsContainerView
                        if (container != null && mLauncher.isInState(LauncherState.ALL_APPS)) {
                            container.showKeyboardInDrawerPage()
                        }
                        LauncherStatistics.getInstance(context).statsServiceDeclareClick("3.1", 0)
                    }
                // Confirm enables search and turns on the drawer keyboard preference before
                // closing. If the drawer is still open, it also refreshes the adapter and shows
                // the keyboard.
                findViewById<COUIButton>(R.id.branch_search_confirm_button)
                    .setOnClickListener {
                        BranchManager.enableSearch(context, true)
                        LauncherSharedPrefs.putBooleanCommit(
                            context, "show_inputmethod_in_drawer_switch", true
                        )
                        CustomEvent().set("OPT_IN", true).track()
                        val container = mColorAllAppsContainerView
                        if (container != null && mLauncher.isInState(LauncherState.ALL_APPS)) {
                            BranchManager.refillAdapterItemsAndUpdate()
                            container.showKeyboardInDrawerPage()
                        }
                        close(true)
                        LauncherStatistics.getInstance(context).statsServiceDeclareClick("3.1", 1)
                    }
                mEnabledCheck = findViewById(R.id.branch_search_no_show)
                // The show count is the number of earlier displays. The first and second displays
                // read 0 and 1 and hide the box; the third reads 2 and shows it.
                if (mDeclarePanelShowCount >= SERVICE_DECLARE_CHECK_SHOW_LIMIT) {
                    mEnabledCheck?.let { it.visibility = View.VISIBLE }
                } else {
                    mEnabledCheck?.let { it.visibility = View.GONE }
                }
                val policyText = findViewById<TextView>(R.id.branch_search_policy)
                // LinkMovementMethod is needed for the URL spans from initPolicySpan to react to
                // taps.
                policyText.movementMethod = LinkMovementMethod.getInstance()
                policyText.text = initPolicySpan()
            }
        }
    }

    /**
     * On touch down, a tap outside the panel closes it and consumes the event. A tap inside only
     * records the start point, and later events are intercepted just for steep downward drags.
     */
    override fun onControllerInterceptTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            mTouchDownX = event.x.toInt()
            mTouchDownY = event.y.toInt()
            mCurProgress = FLOAT_0
            val dragLayer = mLauncher.dragLayer
            if (!dragLayer.isEventOverView(this, event)) {
                close(true)
                return true
            }
        }
        return dragAngleDetect(event)
    }

    override fun onControllerTouchEvent(event: MotionEvent): Boolean {
        val action = event.action
        val touchAction = event.actionMasked
        // The tracker is reset at each new gesture and created lazily, so it only holds samples
        // from the current gesture.
        if (mVelocityTracker != null && touchAction == MotionEvent.ACTION_DOWN) {
            mVelocityTracker!!.clear()
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain()
        }
        mVelocityTracker!!.addMovement(event)
        var velocityY = 0.0f
        // Compared against the raw action, so only plain move, up and cancel codes are handled.
        when (action) {
            MotionEvent.ACTION_MOVE -> handleMove(event)
            MotionEvent.ACTION_CANCEL,
            MotionEvent.ACTION_UP -> {
                // Velocity is computed in pixels per second, capped at 24000, then scaled to
                // per-millisecond for the release logic. The tracker is recycled so the next
                // gesture obtains a fresh one.
                mVelocityTracker!!.computeCurrentVelocity(VELOCITY_UNIT, MAX_VELOCITY.toFloat())
                velocityY = mVelocityTracker!!.yVelocity
                // pixels per millisecond
                playAutoTouchUpAnimIfNecessary(velocityY / 1000)
                mVelocityTracker!!.recycle()
                mVelocityTracker = null
            }
        }
        return true
    }

    /**
     * The panel ignores insets (see createPanel), so the placeholder is grown by the navigation
     * bar height to keep content above the bar. For example, a base of 24 plus a bar of 48 gives
     * 72.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        val holder = findViewById<View>(R.id.branch_place_holder)
        val params = holder.layoutParams as ConstraintLayout.LayoutParams
        val baseHeight = params.height
        val holderHeight =
            if (com.android.launcher3.util.DisplayController.hasNavigationBar()) {
                ScreenInfo.getNavigationBarHeight(context, true)
            } else {
                0
            }
        params.height = baseHeight + holderHeight
        holder.layoutParams = params
    }

    override fun onSizeChanged(width: Int, height: Int, oldWidth: Int, oldHeight: Int) {
        super.onSizeChanged(width, height, oldWidth, oldHeight)
        mViewHeight = height
    }

    /**
     * Insets are not applied here; the bottom spacing comes from the placeholder sized in
     * onFinishInflate.
     */
    override fun setWindowInsets(rect: Rect?) {
        LogUtils.d(TAG, "setWindowInsets")
    }

    /**
     * Matches any type mask that contains this panel's flag bit, which is the flag animateShow
     * passes to getOpenView.
     */
    override fun isOfType(type: Int): Boolean {
        return (type and 0x100000) != 0
    }

    companion object {
        const val TAG: String = "BranchGuidePagePanel"

        /**
         * Written false on every close of the layout notice.
         */
        @JvmField val KEY_LAYOUT_OPTIMIZE_PANEL_SHOW_LIMIT: String =
            "key_branch_layout_optimize_panel_show_limit"
        /**
         * True once the user ticks "don't show again"; it suppresses the chained declaration
         * panel.
         */
        @JvmField val KEY_ENABLE_SERVICE_DECLARE_PANEL: String =
            "key_enable_branch_service_declare_panel"
        @JvmField val KEY_SERVICE_DECLARE_PANEL_SHOW_COUNT: String =
            "key_branch_service_declare_panel_show_count"
        private const val MAX_AUTO_ANIM_DURATION = 400
        private const val MAX_FLING_AUTO_ANIM_DURATION = 500
        private const val MIN_FLING_AUTO_ANIM_DURATION = 250
        private const val VELOCITY_UNIT = 1000
        /**
         * 60 degrees in radians, the minimum steepness dragAngleDetect accepts.
         */
        private const val MAX_SWIPE_ANGLE = (Math.PI / 3).toFloat()
        private const val MAX_VELOCITY = 24000
        private const val FLOAT_0 = 0f
        private const val FLOAT_1 = 1f
        /**
         * Release threshold: beyond half the height the panel closes, below it the panel springs
         * back unless flung.
         */
        private const val AUTO_CLOSE_PROGRESS = 0.5f
        @JvmField val TYPE_LAYOUT_OPTIMIZE: Int = 1
        @JvmField val TYPE_SERVICE_DECLARE: Int = 2
        /**
         * The checkbox appears once the declaration has been shown this many times before.
         */
        @JvmField val SERVICE_DECLARE_CHECK_SHOW_LIMIT: Int = 2

        @JvmStatic
        fun createPanel(context: Context, viewType: Int, controller: OplusAllAppsContainerView?) {
            val activity = BaseActivity.fromContext<Launcher>(context)
            val dragLayer = activity.dragLayer
            // Full width and wrap-content height, pinned to the bottom centre and ignoring insets.
            val itemParams = BaseDragLayer.LayoutParams(-1, -2)
            itemParams.ignoreInsets = true
            itemParams.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            val guidePanel =
                LayoutInflater.from(context)
                    .inflate(
                        when (viewType) {
                            TYPE_LAYOUT_OPTIMIZE ->
                                R.layout.branch_launcher_layout_panel
                            TYPE_SERVICE_DECLARE -> {
                                var event = CustomEvent()
                                // An impression is tracked each time a declaration panel is
                                // created.
                                event.set("OPT_IN", "IMPRESSION").track()
                                R.layout.branch_search_service_panel
                            }
                            else -> throw IllegalArgumentException("not support type")
                        },
                        dragLayer,
                        false
                    ) as
                        BranchGuidePagePanel
            guidePanel.setBackgroundResource(R.drawable.coui_panel_bg_with_shadow)
            // Type and container must be set before addView, because attaching runs
            // onAttachedToWindow, which wires the buttons by mViewType.
            guidePanel.mViewType = viewType
            guidePanel.mColorAllAppsContainerView = controller
            dragLayer.addView(guidePanel, itemParams)
            guidePanel.animateShow()
        }
    }
}
