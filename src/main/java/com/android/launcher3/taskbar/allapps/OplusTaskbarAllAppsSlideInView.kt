/*
 * Runs the taskbar all-apps panel as a slide-in floating view, with its open and close driven by
 * animators from TaskbarAllAppsAnimationManager. The running animator is kept in
 * mTaskbarOpenCloseAnimator so that show and handleClose can cancel it before starting another.
 * show closes a competing floating view, marks the panel open, attaches it to its container and
 * starts the open animation after the next layout. handleClose hides the keyboard, marks the panel
 * closed and finishes through onCloseComplete, which sets it GONE. When the background blur
 * feature is on, an attach listener on mBlurBg builds the blur drawables through ViewRootManager,
 * and a cross-window blur listener recolors them.
 */
package com.android.launcher3.taskbar.allapps

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import com.android.common.util.AppFeatureUtils
import com.android.internal.graphics.drawable.BackgroundBlurDrawable
import com.android.launcher3.AbstractFloatingView
import com.android.launcher3.R
import com.android.launcher3.taskbar.allapps.animation.TaskbarAllAppsAnimationManager
import com.android.launcher3.util.UiThreadHelper
import com.garberex.appcompat.contextutil.COUIContextUtil
import com.garberex.appcompat.darkmode.COUIDarkModeUtil
import com.garberex.appcompat.roundcorner.RoundCornerUtil
import com.garberex.appcompat.uiutil.ShadowUtils
import com.garberex.appcompat.uiutil.UIUtil
import com.oplus.basecommon.log.LogUtils
import com.oplus.graphics.OplusBlurParam
import com.oplus.view.ViewRootManager
import java.util.function.Consumer

class OplusTaskbarAllAppsSlideInView @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0
) : TaskbarAllAppsSlideInView(context, attrs, defStyleAttr) {
    /**
     * Holds the open or close animator from its start callback until its end callback, as set in
     * startAnimation; null means no animation started here is running.
     */
    private var mTaskbarOpenCloseAnimator: AnimatorSet? = null
    /**
     * Created lazily in setUseBackgroundBlur and nulled when mBlurBg detaches; forwards each
     * cross-window blur state change to applyBlurColor.
     */
    private var mCrossWindowBlurEnabledListener: Consumer<Boolean>? = null
    private var mViewRootMainManger: ViewRootManager? = null
    private var mViewRootSubManger: ViewRootManager? = null
    private var mBackgroundBlurMainDrawable: Drawable? = null
    private var mBackgroundBlurSubDrawable: Drawable? = null
    private var mWindowManager: WindowManager? = null
    /**
     * Kept so that onDetachedFromWindow can unregister it from mBlurBg; while it is non-null,
     * setUseBackgroundBlur does not add a second one.
     */
    private var mOnAttachStateChangeListener: OnAttachStateChangeListener? = null
    /**
     * Corner radius in pixels, applied to both blur managers.
     */
    private val mRadius = resources.getDimensionPixelSize(R.dimen.oplus_taskbar_allapps_panel_radius).toFloat()
    private var mBlurDrawable: BackgroundBlurDrawable? = null
    /**
     * Set only while closeWhenStartApp is inside its close call; handleClose passes it to
     * getAnimator when it builds the close animator.
     */
    private var mFromStartApp = false
    /**
     * True from the close animation's start to its end; while it is set, handleClose returns
     * early, so a repeated animated close does not restart the animation.
     */
    private var mIsAnimatingClosed = false

    fun getBlurDrawable(): BackgroundBlurDrawable? {
        return mBlurDrawable
    }

    override fun hasOverlappingRendering(): Boolean {
        return false
    }

    /**
     * Dismisses the container's popup window after the base close handling, and only when
     * mAppsView is an OplusTaskbarAllAppsContainerView.
     */
    override fun handleClose(animate: Boolean) {
        super.handleClose(animate)
        if (mAppsView is OplusTaskbarAllAppsContainerView) {
            (mAppsView as OplusTaskbarAllAppsContainerView).dismissPopupWindow()
        }
    }

    /**
     * Returns true without calling the base class, so drag displacement never moves the panel.
     */
    public override fun onDrag(displacement: Float): Boolean {
        return true
    }

    /**
     * Returning false means this controller never claims a gesture at intercept time.
     */
    override fun onControllerInterceptTouchEvent(ev: MotionEvent): Boolean {
        return false
    }

    /**
     * A press that starts outside the content closes the panel with animation; every event is
     * reported as handled either way.
     */
    override fun onControllerTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN && !isEventOverContent(ev)) {
            close(true)
        }
        return true
    }

    public override fun getSolidColor(): Int {
        return getContext().resources.getColor(R.color.all_apps_bottom_color)
    }

    public override fun getScrimColor(context: Context): Int {
        return Color.WHITE
    }

    /**
     * Visibility is restored before attaching because onCloseComplete leaves the view GONE;
     * afterwards the controller, if present, refreshes the slide-in layout params.
     */
    override fun attachToContainer() {
        visibility = VISIBLE
        super.attachToContainer()
        if (mActivityContext != null && mActivityContext!!.getAllAppsViewController() != null) {
            mActivityContext!!.getAllAppsViewController().updateSlideInViewParams()
        }
    }

    /**
     * The flag is raised only around this close call and cleared right after, so later closes
     * build their animator with it false.
     */
    fun closeWhenStartApp(animate: Boolean) {
        mFromStartApp = true
        close(animate)
        mFromStartApp = false
    }

    /**
     * Shows mBlurBg and sets up blur only when the transient taskbar background blur feature is
     * enabled; otherwise the blur layer is removed from layout.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (AppFeatureUtils.isTransientTaskbarBackgroundBlur()) {
            mBlurBg.visibility = VISIBLE
            setUseBackgroundBlur()
        } else {
            mBlurBg.visibility = GONE
        }
    }

    /**
     * Unregistering and nulling the listener lets the next onAttachedToWindow register a fresh one
     * through setUseBackgroundBlur.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (mBlurBg != null && mOnAttachStateChangeListener != null) {
            mBlurBg.removeOnAttachStateChangeListener(mOnAttachStateChangeListener)
            mOnAttachStateChangeListener = null
        }
    }

    /**
     * Only creates the listener objects and the window manager once and adds the attach listener
     * to mBlurBg; the blur managers and drawables are built in that listener's callback. When
     * ShadowUtils.a() returns false, only an error is logged.
     */
    private fun setUseBackgroundBlur() {
        if (ShadowUtils.a()) {
            if (mCrossWindowBlurEnabledListener == null) {
                mCrossWindowBlurEnabledListener = Consumer<Boolean> { isEnable: Boolean? ->
                    applyBlurColor(
                        isEnable!!
                    )
                }
            }

            if (mWindowManager == null) {
                // The as? cast yields null if the service is not a WindowManager, and then the
                // cross-window listener is never added.
                mWindowManager = mContext.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
            }

            if (mOnAttachStateChangeListener == null) {
                // The blur managers need the view root, so they are set up once the blur background is attached
                mOnAttachStateChangeListener = object : OnAttachStateChangeListener {
                    override fun onViewAttachedToWindow(view: View) {
                        // Two managers are created on the same mBlurBg; each exposes its own blur
                        // drawable and gets the same params, blur radius and corner radius below.
                        mViewRootMainManger = ViewRootManager(mBlurBg)
                        mViewRootSubManger = ViewRootManager(mBlurBg)
                        mBackgroundBlurMainDrawable =
                            if (mViewRootMainManger != null) mViewRootMainManger!!.backgroundBlurDrawable else null
                        mBackgroundBlurSubDrawable =
                            if (mViewRootSubManger != null) mViewRootSubManger!!.backgroundBlurDrawable else null
                        // Registering after attach means blur-enabled changes reach applyBlurColor
                        // only while mBlurBg has a window.
                        if (mCrossWindowBlurEnabledListener != null && mWindowManager != null) {
                            mWindowManager!!.addCrossWindowBlurEnabledListener(
                                mCrossWindowBlurEnabledListener!!
                            )
                        }

                        val blurParam = OplusBlurParam()
                        blurParam.blurType = 2
                        // The material value changes when COUIDarkModeUtil.a(mContext) returns
                        // true; the blend and mix colors come from resources passed through
                        // UIUtil.a.
                        var blurMaterial = 3
                        if (COUIDarkModeUtil.a(mContext)) {
                            blurMaterial = 2
                        }

                        val blendColor =
                            UIUtil.a(getContext().getColor(R.color.taskbar_all_apps_blend_color))
                        val mixColor =
                            UIUtil.a(getContext().getColor(R.color.taskbar_all_apps_mix_color))
                        blurParam.setMaterialParams(
                            blurMaterial,
                            blendColor,
                            mixColor
                        )
                        val blurRadius = mContext.resources.getDimensionPixelSize(R.dimen.coui_list_dialog_background_blur_radius)
                        // RADIUS_WEIGHT is set as the smooth corner weight only when
                        // RoundCornerUtil.f() returns true.
                        if (RoundCornerUtil.f()) {
                            blurParam.smoothCornerWeight = RADIUS_WEIGHT
                        }

                        if (mViewRootMainManger != null) {
                            mViewRootMainManger!!.setBlurParams(blurParam)
                        }
                        if (mViewRootMainManger != null) {
                            mViewRootMainManger!!.setBlurRadius(blurRadius)
                        }
                        if (mViewRootMainManger != null) {
                            mViewRootMainManger!!.setCornerRadius(mRadius)
                        }
                        if (mViewRootSubManger != null) {
                            mViewRootSubManger!!.setBlurParams(blurParam)
                        }
                        if (mViewRootSubManger != null) {
                            mViewRootSubManger!!.setBlurRadius(blurRadius)
                        }
                        if (mViewRootSubManger != null) {
                            mViewRootSubManger!!.setCornerRadius(mRadius)
                        }

                        // When both drawables exist, both assignments run and mBlurBg ends with
                        // the sub drawable; the main one stays only when the sub one is null.
                        if (mBackgroundBlurMainDrawable != null) {
                            mBlurBg.background = mBackgroundBlurMainDrawable
                        }
                        if (mBackgroundBlurSubDrawable != null) {
                            mBlurBg.background = mBackgroundBlurSubDrawable
                        }
                    }

                    override fun onViewDetachedFromWindow(view: View) {
                        // Removes and nulls the cross-window listener; because
                        // setUseBackgroundBlur creates it only when it is null, the next setup
                        // after this view reattaches builds it again.
                        if (mCrossWindowBlurEnabledListener != null) {
                            if (mWindowManager != null) {
                                mWindowManager!!.removeCrossWindowBlurEnabledListener(
                                    mCrossWindowBlurEnabledListener!!
                                )
                            }
                            mCrossWindowBlurEnabledListener = null
                        }
                    }
                }
                mBlurBg.addOnAttachStateChangeListener(mOnAttachStateChangeListener)
            }
        } else {
            LogUtils.e(TAG, "setUseBackgroundBlur can only be used on versions above OS15")
        }
    }

    /**
     * Picks the above-blur color when cross-window blur is enabled and the no-blur color
     * otherwise, sets it on the main manager, then redraws mBlurBg so the change shows.
     */
    private fun applyBlurColor(enable: Boolean) {
        val blindColor =
            COUIContextUtil.g(R.color.coui_list_dialog_background_color_above_blur, mContext)
        val backgroundColor =
            COUIContextUtil.g(R.color.coui_list_dialog_background_color_no_blur, mContext)
        if (mViewRootMainManger != null) {
            mViewRootMainManger!!.setColor(if (enable) blindColor else backgroundColor)
        }

        mBlurBg.invalidate()
        LogUtils.i(TAG, "WindowBlurEnabled = $enable")
    }

    /**
     * Hides the keyboard and marks the panel closed before any animation. On the animated path the
     * call is ignored while a close animation runs; otherwise any running animator is cancelled
     * and a close animator is built using mFromStartApp. The immediate path completes at once and
     * posts the accessibility announcement to a later message.
     */
    override fun handleClose(animate: Boolean, duration: Long) {
        hideKeyboardIfNeed()
        onCustomCloseStart()
        if (animate) {
            if (mIsAnimatingClosed) {
                return
            }

            cancelAnimation()
            val at =
                TaskbarAllAppsAnimationManager.getAnimator(
                    this,
                    (mActivityContext as TaskbarAllAppsContext?)!!,
                    false,
                    mFromStartApp
                )
            at.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    val controller =
                        (mActivityContext as TaskbarAllAppsContext?)?.getAllAppsViewController()
                    controller?.resetWorkModeSwitchLocation()
                    mIsAnimatingClosed = true
                }

                override fun onAnimationEnd(animation: Animator) {
                    // Completion sets the view GONE through onCloseComplete before accessibility
                    // changes are announced.
                    onCustomCloseComplete()
                    announceAccessibilityChanges()
                    mIsAnimatingClosed = false
                }
            })
            startAnimation(at)
        } else {
            cancelAnimation()
            onCustomCloseComplete()
            post { this.announceAccessibilityChanges() }
        }
    }

    private fun onCustomOpenStart() {
        mIsOpen = true
    }

    override fun show(animate: Boolean, isTaskbar: Boolean) {
        ShadowUtils.e(this, 1, 0, 0, 0)
        if (mActivityContext != null) {
            // If another floating view matching the type mask passed here is on top, it is closed
            // without animation so that only this panel stays open.
            val topView =
                AbstractFloatingView.getTopOpenViewWithType(mActivityContext, 131072)
            if (topView != null && topView != this) {
                topView.close(false)
            }
        }

        // Any running open or close animation is cancelled first, so the new state starts from a
        // stopped animator. A cancelled close completes here, detaching the view before it is
        // marked open and attached again below.
        cancelAnimation()
        onCustomOpenStart()
        // Attaches only when the view has no parent, so repeated show calls do not add it twice.
        if (getParent() == null) {
            attachToContainer()
        }

        if (animate) {
            val at =
                TaskbarAllAppsAnimationManager.getAnimator(
                    this,
                    (mActivityContext as TaskbarAllAppsContext?)!!,
                    true,
                    false
                )
            at.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    val controller =
                        (mActivityContext as TaskbarAllAppsContext?)?.getAllAppsViewController()
                    controller?.resetWorkModeSwitchLocation()
                }

                override fun onAnimationEnd(animation: Animator) {
                    onCustomOpenComplete()
                    announceAccessibilityChanges()
                }
            })
            // Start the open animation only after the first layout pass
            addOnLayoutChangeListener(object : OnLayoutChangeListener {
                override fun onLayoutChange(
                    view: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    // The listener removes itself first, so the animation starts once, on the
                    // first layout change.
                    removeOnLayoutChangeListener(this)
                    startAnimation(at)
                }
            })
        } else {
            // onCustomOpenComplete is empty, so the immediate open does nothing more here.
            onCustomOpenComplete()
        }

        // The shift is set to 0 on both the animated and the immediate path.
        setTranslationShift(0f)
    }

    private fun onCustomOpenComplete() {
    }

    private fun cancelAnimation() {
        // Cancelling a running AnimatorSet also fires its end callbacks, which clear this field
        // and run the open or close completion, including resetting mIsAnimatingClosed.
        if (mTaskbarOpenCloseAnimator != null && mTaskbarOpenCloseAnimator!!.isRunning()) {
            mTaskbarOpenCloseAnimator!!.cancel()
        }
    }

    /**
     * The added listener records the set in mTaskbarOpenCloseAnimator only while it runs. Any
     * Throwable from start is logged as a warning and dropped, and the field stays unset if the
     * start callback never ran.
     */
    private fun startAnimation(anim: AnimatorSet) {
        anim.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                mTaskbarOpenCloseAnimator = anim
            }

            override fun onAnimationEnd(animation: Animator) {
                mTaskbarOpenCloseAnimator = null
            }
        })

        try {
            anim.start()
        } catch (e: Throwable) {
            LogUtils.w(TAG, "catch NullPointerException Attempt to get length of null array!")
        }
    }

    private fun hideKeyboardIfNeed() {
        // The keyboard is hidden only when the apps view exists, has a window token and uses tabs.
        if (appsView != null && appsView.windowToken != null && appsView.mUsingTabs) {
            UiThreadHelper.hideKeyboardAsync(
                mActivityContext,
                appsView.windowToken
            )
        }
    }

    /**
     * Marks the panel closed and closes the container's search popup when mAppsView is an
     * OplusTaskbarAllAppsContainerView.
     */
    private fun onCustomCloseStart() {
        mIsOpen = false
        val allAppsView =
            if (mAppsView is OplusTaskbarAllAppsContainerView) mAppsView as OplusTaskbarAllAppsContainerView else null
        allAppsView?.closSearchViewPop()
    }

    private fun onCustomCloseComplete() {
        onCloseComplete()
    }

    /**
     * Sets the view GONE before the base completion; attachToContainer sets it VISIBLE again on
     * the next show.
     */
    override fun onCloseComplete() {
        visibility = GONE
        super.onCloseComplete()
    }

    companion object {
        private const val TAG: String = "TaskbarAllAppsSlideInView"
        private const val RADIUS_WEIGHT = 1.2f
    }
}
