/*
 * Shows a slide-in confirmation dialog with an optional message, a neutral button and a negative
 * button that closes it. The companion's getDialog inflates it without attaching it, and
 * onFinishInflate then finds and styles the buttons. Callers set the text and listener, then call
 * show, which hides the message when asked, closes other floating views, attaches this view and
 * slides it in. On large displays it is centred with a fixed width and symmetric margins;
 * elsewhere it uses the base attach and the bottom margin from setInsets. Touches outside the view
 * close it.
 */
package com.android.launcher.widget

import android.animation.PropertyValuesHolder
import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView

import com.android.common.config.AnimationConstant
import com.android.common.config.ScreenInfo
import com.android.common.util.ScreenUtils
import com.android.launcher.Launcher
import com.android.launcher.UninstallRemoveAppPanel
import com.android.launcher3.AbstractFloatingView
import com.android.launcher3.DeviceProfile
import com.android.launcher3.Insettable
import com.android.launcher3.R
import com.android.launcher3.anim.Interpolators
import com.android.launcher3.util.DisplayController
import com.android.launcher3.views.AbstractSlideInView
import com.android.launcher3.views.BaseDragLayer

import kotlin.jvm.JvmStatic

class RemoveWidgetDialog : AbstractSlideInView<Launcher>, Insettable {

    private var mMessageTv: TextView? = null
    private var mNeutralButton: Button? = null
    private var mNegativeButton: Button? = null
    /**
     * Read only in onFinishInflate, so changing it after inflation does not restyle the buttons.
     */
    private var mIsCardFlag = true

    var isCard: Boolean
        @JvmName("getIsCard")
        get() = this.mIsCardFlag
        @JvmName("setIsCard")
        set(isCardFlag) {
            this.mIsCardFlag = isCardFlag
        }

    /**
     * Returns early if already open or mid-animation, so repeated show calls do not restart the
     * slide-in.
     */
    private fun animateOpen() {
        if (this.mIsOpen || mOpenCloseAnimator.isRunning) {
            return
        }
        this.mIsOpen = true
        // Animates the translation shift to 0, which is the fully shown end of the slide range.
        mOpenCloseAnimator.setValues(
            PropertyValuesHolder.ofFloat(
                TRANSLATION_SHIFT, 0f
            )
        )
        mOpenCloseAnimator.interpolator = Interpolators.FAST_OUT_SLOW_IN
        mOpenCloseAnimator.start()
    }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // The dialog is its own sliding content, so getShiftRange measures this view's height.
        mContent = this
    }

    public override fun attachToContainer() {
        if (ScreenUtils.hasLargeDisplayFeatures()) {
            if (mColorScrim != null) {
                popupContainer.addView(mColorScrim)
            }
            val lp = BaseDragLayer.LayoutParams(
                BaseDragLayer.LayoutParams.MATCH_PARENT, BaseDragLayer.LayoutParams.WRAP_CONTENT
            )
            // The same margin is used at top and bottom, so the centred dialog keeps equal gaps on
            // both sides.
            val verticalMargin: Int = UninstallRemoveAppPanel(mContext).getDialogMarginBottomHeight()
            lp.bottomMargin = verticalMargin
            lp.topMargin = verticalMargin
            lp.width = mContext.resources.getDimensionPixelOffset(R.dimen.dialog_remove_widget_center_width)
            lp.gravity = Gravity.CENTER
            popupContainer.addView(this, lp)
        } else {
            super.attachToContainer()
        }
    }

    public override fun getScrimColor(context: Context?): Int {
        return -0x78000000
    }

    public override fun getShiftRange(): Float {
        // The base result is discarded; both ranges below are computed here.
        super.getShiftRange()
        // Falls back to the display height when no window bounds are available.
        val screenHeight: Int = ScreenInfo.getDisplayScreenSize(context)[1]
        val windowRect = ScreenInfo.getWindowBounds()
        val windowBottom = if (windowRect != null) windowRect.height() else screenHeight
        val workspaceInsets: Rect =
            Launcher.getLauncher(mContext).deviceProfile.config().workspaceInsets
        // Requires the dialog to already be attached under a BaseDragLayer.
        val lp = layoutParams as BaseDragLayer.LayoutParams
        // Integer division happens before toFloat, e.g. height 601 and window 2000 give 2601 / 2 =
        // 1300.
        val shiftRangeTablet =
            ((mContent.height + windowBottom) / HALF_VALUE).toFloat()
        // E.g. height 600, bottom inset 100 and bottom margin 40 give a range of 740.
        val shiftRangeDefault =
            (mContent.height + workspaceInsets.bottom + lp.bottomMargin).toFloat()
        return if (!ScreenUtils.hasLargeDisplayFeatures()) shiftRangeDefault else shiftRangeTablet
    }

    public override fun handleClose(animate: Boolean) {
        // Always closes with a fixed duration value, whatever the caller passes.
        handleClose(animate, 240L)
    }

    public override fun isOfType(type: Int): Boolean {
        return (1048576 and type) != 0
    }

    override fun onControllerInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            val dl = mActivityContext.dragLayer
            // While opening or closing during all-apps select mode, a down event is consumed so it
            // does not reach the views behind.
            if (AnimationConstant.isAnimatorRunning(mOpenCloseAnimator) &&
                mActivityContext.isAllAppsViewInSelectState) {
                return true
            }
            // A down outside the dialog closes it with animation and is consumed; other actions
            // are never intercepted.
            if (!dl.isEventOverView(this, ev)) {
                close(true)
                return true
            }
        }
        return false
    }

    override fun onControllerTouchEvent(ev: MotionEvent?): Boolean {
        // Once intercepted, every event in the gesture is consumed.
        return true
    }

    public override fun onFinishInflate() {
        mMessageTv = findViewById<TextView?>(R.id.message)
        mNeutralButton = findViewById<Button?>(R.id.neutral_button)
        mNegativeButton = findViewById<Button?>(R.id.negative_button)
        if (isCard) {
            mNeutralButton?.setBackgroundResource(R.drawable.coui_alert_dialog_item_background)
            mNegativeButton?.setBackgroundResource(R.drawable.widget_negative_button_style)
        } else {
            mNeutralButton?.setBackgroundResource(R.drawable.widget_neutral_button_style)
            mNegativeButton?.setBackgroundResource(R.drawable.widget_negative_button_style)
        }
        mNegativeButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                close(true)
            }
        })
    }

    public override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Reapplies the current shift after each layout, because the shift range reported above
        // depends on the measured height.
        this.setTranslationShift(mTranslationShift)
    }

    override fun setInsets(insets: Rect) {
        var lp: FrameLayout.LayoutParams = getLayoutParams() as FrameLayout.LayoutParams
        val bottomMarginDimenRes: Int
        if (DisplayController.hasNavigationBar()) {
            bottomMarginDimenRes = R.dimen.custom_dialog_bottom_margin_with_nav
        } else {
            bottomMarginDimenRes = R.dimen.custom_dialog_bottom_margin
        }
        // E.g. bottom inset 80 plus a 24 px dimension gives a 104 px margin.
        lp.bottomMargin = (insets.bottom + getResources().getDimensionPixelSize(bottomMarginDimenRes))

        val launcher: Launcher = Launcher.getLauncher(context)
        // In multi-window mode the navigation bar height is added on one side, chosen by
        // orientation; e.g. portrait with a 48 px bar raises 104 to 152.
        if (launcher.isInMultiWindowMode) {
            val dp: DeviceProfile = launcher.deviceProfile
            val navigationBarHeight: Int = ScreenInfo.getNavigationBarHeight(context)
            if (dp.config().isSeascape) {
                // seascape: make room for the navigation bar at the start
                lp.marginStart += navigationBarHeight
            } else if (dp.config().isLandscape) {
                // landscape: make room for the navigation bar at the end
                lp.marginEnd += navigationBarHeight
            } else {
                // portrait mode with navigation bar on the bottom
                lp.bottomMargin += navigationBarHeight
            }
        }

        setLayoutParams(lp)
    }

    /**
     * Does nothing when the message view was not found, as does the String overload.
     */
    fun setMessageTv(resId: Int) {
        if (mMessageTv != null) {
            mMessageTv?.setText(context.getText(resId))
        }
    }

    fun setMessageTv(msg: String) {
        if (mMessageTv != null) {
            mMessageTv?.setText(msg)
        }
    }

    /**
     * Replaces both the label and any earlier click listener.
     */
    fun setNeutralButton(resId: Int, listener: View.OnClickListener) {
        mNeutralButton?.setText(context.getText(resId))
        mNeutralButton?.setOnClickListener(listener)
    }

    fun show(hasMessage: Boolean) {
        // Passing false hides the message permanently for this instance.
        if (!hasMessage && mMessageTv != null) {
            mMessageTv?.setVisibility(View.GONE)
        }
        // Other floating views are closed before this one is attached, so this order matters.
        AbstractFloatingView.closeAllOpenViews(mActivityContext)
        attachToContainer()
        animateOpen()
    }

    companion object {
        private const val FINAL_SCRIM_BG_COLOR = 0x88000000L
        private const val TAG = "RemoveWidgetDialog"
        /**
         * Divisor for the large-display shift range.
         */
        private const val HALF_VALUE = 2

        @JvmStatic
        fun getDialog(launcher: Launcher): RemoveWidgetDialog {
            // Inflates using the drag layer's layout params without attaching, so show decides
            // where and how to attach.
            return LayoutInflater.from(launcher).inflate(
                R.layout.dialog_remove_widget,
                launcher.dragLayer,
                false
            ) as RemoveWidgetDialog
        }
    }
}
