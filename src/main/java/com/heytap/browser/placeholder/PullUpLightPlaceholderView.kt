/*
 * Shows a bottom-anchored panel whose vertical offset and opacity follow a 0–1 progress, and turns
 * a downward drag that starts inside it into dismiss progress for PullUpLightManager. When the
 * manager reports the panel fully open, an ACTION_DOWN inside its bounds starts a drag. That drag
 * syncs the full-scroll state through the manager's callbacks and pins progress at 1. MOVE events
 * then map vertical distance to progress, and UP or CANCEL pass fling velocity to
 * onPlaceholderDismissRelease. Attaching loads drawables and the top inset; detaching ends any
 * drag and recycles the velocity tracker.
 */
package com.heytap.browser.placeholder

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.view.animation.PathInterpolator
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.android.launcher.Launcher
import com.android.launcher3.R
import com.oplus.basecommon.log.LogUtils

/**
 * 上拉占位面板：按进度设置位移与透明度，并处理下滑关闭手势。
 */
@SuppressLint("ViewConstructor")
class PullUpLightPlaceholderView(
    context: Launcher,
    private val manager: PullUpLightManager
) : ConstraintLayout(context, null, 0) {

    /**
     * Reusable buffer for getLocationOnScreen, so a new array is not allocated on each down event.
     */
    private val screenLocation = IntArray(2)
    /**
     * Read once at construction and used as the full travel distance for both translationY and the
     * progress read back from it.
     */
    private val screenHeight = context.resources.displayMetrics.heightPixels

    // 布局需在查找子 View 之前加载
    init {
        LayoutInflater.from(context).inflate(R.layout.pull_up_light_placeholder, this, true)
    }

    /**
     * Nullable because findViewById returns null if the inflated layout lacks the id; later uses
     * go through ?.
     */
    private val titleImage: AppCompatImageView? = findViewById(R.id.pull_up_light_title)
    private val lightView1: View? = findViewById(R.id.pull_up_light_view1)
    private val lightView2: View? = findViewById(R.id.pull_up_light_view2)
    private val lightView3: View? = findViewById(R.id.pull_up_light_view3)
    private val lightView4: View? = findViewById(R.id.pull_up_light_view4)

    /**
     * True from an accepted ACTION_DOWN until UP, CANCEL, POINTER_DOWN or detach; while true,
     * every event takes the drag branch.
     */
    private var isDragging = false
    private var downRawY = 0f
    private var velocityTracker: VelocityTracker? = null
    /**
     * Filled in onAttachedToWindow; touches above the panel's top plus this inset never start a
     * drag.
     */
    private var topInset = 0


    init {
        clipChildren = false
        clipToPadding = false
        isClickable = false
        isFocusable = false
    }

    /**
     * Rounds only the top corners by 16dp. cornerRadii takes x/y pairs in top-left, top-right,
     * bottom-right, bottom-left order, so the last four zeros keep the bottom square.
     */
    private fun setRootBackgroundWithTopRoundCorners(resCtx: Context) {
        val color = resCtx.getColor(R.color.pull_up_light_placeholder_bg)
        val radiusPx = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            16f,
            resCtx.resources.displayMetrics
        )
        background = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            setColor(color)
            cornerRadii = floatArrayOf(
                radiusPx,
                radiusPx,
                radiusPx,
                radiusPx,
                0f,
                0f,
                0f,
                0f
            )
        }
    }

    /**
     * Tracks raw screen coordinates because the panel itself moves through translationY, which
     * would skew local positions. Works on a copy, so the caller's event is unchanged, and does
     * nothing when no tracker exists.
     */
    private fun addVelocitySample(ev: MotionEvent) {
        val tracker = velocityTracker ?: return
        val movement = MotionEvent.obtain(ev)
        movement.offsetLocation(ev.rawX - movement.x, ev.rawY - movement.y)
        tracker.addMovement(movement)
        movement.recycle()
    }

    /**
     * Clamps progress, then maps 0 to an offset of screenHeight (fully below) and 1 to no offset;
     * for example, p=0.25 gives translationY of 0.75×screenHeight.
     */
    fun applyProgress(progress: Float, alphaCurve: PlaceholderPanelAlphaCurve) {
        val p = progress.coerceIn(0f, 1f)
        translationY = (1f - p) * screenHeight
        alpha = when (alphaCurve) {
            PlaceholderPanelAlphaCurve.ASCEND_FOUR_PHASE -> ALPHA_IN_INTERPOLATOR.getInterpolation(p)
            PlaceholderPanelAlphaCurve.SCROLL_DOWN -> {
                // Fraction of the downward travel already covered. For example, p=0.65 gives
                // scrollT=0.35, and the opacity is 1 minus the curve at 0.5. Any p under 0.3 gives
                // scrollT above 0.7, so the opacity is 0.
                val scrollT = (1f - p).coerceIn(0f, 1f)
                // 在下滑行程的前 70% 内完成淡出
                val tc = 0.7f
                when {
                    scrollT < 0f -> 1f
                    scrollT > tc -> 0f
                    else -> 1f - ALPHA_OUT_INTERPOLATOR.getInterpolation((scrollT - 0f) / tc)
                }
            }
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val pm = manager
        if (!isDragging) {
            if (pm.isPlaceholderFullyOpen &&
                ev.actionMasked == MotionEvent.ACTION_DOWN
            ) {
                // While the pull-up animation runs, the down event is consumed, so children do not
                // see it and no drag starts.
                if (pm.isPlaceholderPullUpAnimating) {
                    return true
                }
                val rx = ev.rawX
                val ry = ev.rawY
                if (!isAttachedToWindow || width <= 0) return super.dispatchTouchEvent(ev)
                getLocationOnScreen(screenLocation)
                val left = screenLocation[0].toFloat()
                val top = screenLocation[1].toFloat() + topInset
                val right = left + width
                // Checks only the top (shifted by the inset), left and right edges; there is no
                // bottom bound.
                if (ry < top || rx < left || rx > right) return super.dispatchTouchEvent(ev)
                isDragging = true
                downRawY = ev.rawY
                // Reuses the existing tracker after clearing old samples, or obtains a new one.
                velocityTracker = velocityTracker?.also { it.clear() } ?: VelocityTracker.obtain()
                addVelocitySample(ev)
                // Stops ancestors from intercepting the rest of this gesture.
                parent?.requestDisallowInterceptTouchEvent(true)
                LogUtils.d("PullUpLightMgr", "onPlaceholderDismissStart")
                val phDown = pm.placeholderView
                if (pm.isFullyOpen &&
                    !pm.isPlaceholderPullUpAnimating &&
                    phDown?.isAttachedToWindow == true &&
                    pm.launcher != null
                ) {
                    val callbacks = pm.callbacks
                    val connected = callbacks.isConnected()
                    // Read before the cancel call, so the branch below and the log both reflect
                    // the state from before the cancel.
                    val hadFullScrollIntent = callbacks.isFullScrollPending()
                    callbacks.cancelPendingFullScroll()
                    // Launcher params with the exit flag are sent only when the callbacks are
                    // connected and no full scroll was pending; otherwise the state is just
                    // logged.
                    if (connected && !hadFullScrollIntent) {
                        callbacks.updateLauncherParams(
                            Bundle().apply {
                                putBoolean("blankViewExitFullScreen", true)
                            }
                        )
                        LogUtils.d("PullUpLightMgr", "syncBrowserFullScrollStateOnDismissStart: notify EXIT")
                    } else {
                        LogUtils.e(
                            "PullUpLightMgr",
                            "syncBrowserFullScrollStateOnDismissStart: intercept full scroll," +
                                    " connected=$connected, wasPending=$hadFullScrollIntent"
                        )
                    }
                    // Stops any running animator, marks the dismiss drag in the manager and pins
                    // everything at progress 1, so the first MOVE starts from fully open.
                    pm.cancelPullUpAnimator()
                    pm.dismissDragging = true
                    pm.lastDragProgress = 1f
                    pm.placeholderView?.applyProgress(1f, PlaceholderPanelAlphaCurve.SCROLL_DOWN)
                    pm.dispatchProgress(1f, true)
                }
                // The down event is consumed even when the manager checks above fail, and
                // isDragging stays true.
                return true
            }
            return super.dispatchTouchEvent(ev)
        }

        when (ev.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                addVelocitySample(ev)
                val dy = ev.rawY - downRawY
                if (pm.dismissDragging && pm.launcher != null) {
                    // For example, a drag distance of 800 and dy=200 give 0.75; an upward drag
                    // gives a negative dy and clamps to 1.
                    val progress = (1f - dy / pm.dismissDragDistance())
                        .coerceIn(0f, 1f)
                    pm.lastDragProgress = progress
                    pm.placeholderView?.applyProgress(progress, PlaceholderPanelAlphaCurve.SCROLL_DOWN)
                    pm.dispatchProgress(progress, true)
                }
                // MOVE is consumed even when the manager is not in a dismiss drag.
                return true
            }

            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                addVelocitySample(ev)
                val velocityTrackerY = velocityTracker
                val maximumFlingVelocity =
                    ViewConfiguration.get(context).scaledMaximumFlingVelocity.toFloat()
                // Units of 1000 give pixels per second, capped at the system maximum fling; the
                // division below turns them into pixels per millisecond.
                velocityTrackerY?.computeCurrentVelocity(1000, maximumFlingVelocity)
                val pointerId = ev.getPointerId(0)
                val velocityY = velocityTrackerY?.getYVelocity(pointerId) ?: 0f
                val velocityX = velocityTrackerY?.getXVelocity(pointerId) ?: 0f
                pm.onPlaceholderDismissRelease(
                    velocityX / 1000f,
                    velocityY / 1000f
                )
                isDragging = false
                parent?.requestDisallowInterceptTouchEvent(false)
                return true
            }

            // A second finger ends the drag with zero velocity. This case does not return, so it
            // falls through to normal dispatch.
            MotionEvent.ACTION_POINTER_DOWN -> {
                pm.onPlaceholderDismissRelease(0f, 0f)
                isDragging = false
                velocityTracker?.clear()
                parent?.requestDisallowInterceptTouchEvent(false)
            }

            else -> Unit
        }
        // Reached during a drag only by POINTER_DOWN and actions not handled above.
        return super.dispatchTouchEvent(ev)
    }
    /**
     * 由 translationY 推算的展开进度 0→1。
     */
    fun getPanelExpandProgress(): Float {
        // Inverse of applyProgress's offset: a translationY of 0.25×height gives 0.75. A
        // non-positive height gives 0 rather than dividing by it.
        val h = screenHeight.toFloat()
        if (h <= 0f) return 0f
        return (1f - translationY / h).coerceIn(0f, 1f)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // A context built from the current configuration, so the drawables and colour below
        // resolve for that configuration.
        val configContext = context.createConfigurationContext(resources.configuration)
        setRootBackgroundWithTopRoundCorners(configContext)
        titleImage?.setImageDrawable(
            configContext.getDrawable(R.drawable.pull_up_title_default)
        )
        applyBackgroundDrawable(
            R.drawable.pull_up_light_placeholder_bg1,
            lightView1,
            configContext
        )
        applyBackgroundDrawable(
            R.drawable.pull_up_light_placeholder_bg1,
            lightView2,
            configContext
        )
        applyBackgroundDrawable(
            R.drawable.pull_up_light_placeholder_bg2,
            lightView3,
            configContext
        )
        applyBackgroundDrawable(
            R.drawable.pull_up_light_placeholder_bg2,
            lightView4,
            configContext
        )
        // Throws ClassCastException if the context is not a com.android.launcher3.Launcher.
        topInset = (context as com.android.launcher3.Launcher).rootView.insets.top
        LogUtils.i("SlidePhNav", "placeholder onAttachedToWindow")
    }

    /**
     * A drag still in progress is released with zero velocity, so the manager does not stay in a
     * dragging state after the view leaves the window.
     */
    override fun onDetachedFromWindow() {
        if (isDragging) {
            isDragging = false
            parent?.requestDisallowInterceptTouchEvent(false)
            manager.onPlaceholderDismissRelease(0f, 0f)
        }
        // Recycled here, so the next accepted down obtains a fresh tracker.
        velocityTracker?.recycle()
        velocityTracker = null
        super.onDetachedFromWindow()
        LogUtils.i("SlidePhNav", "placeholder onDetachedFromWindow")
    }

    companion object {
        private val ALPHA_IN_INTERPOLATOR =
            PathInterpolator(0.33f, 0f, 0.67f, 1f)
        private val ALPHA_OUT_INTERPOLATOR =
            PathInterpolator(0.3f, 0f, 0.1f, 1f)

        private fun applyBackgroundDrawable(resId: Int, view: View?, configContext: Context) {
            // mutate() gives this view its own drawable state, so changes to it do not leak to
            // other views that load the same resource.
            view?.background = configContext.getDrawable(resId)?.mutate()
        }
    }
}
