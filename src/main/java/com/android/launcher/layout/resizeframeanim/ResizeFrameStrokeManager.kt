/*
 * Animates the stroke alpha, the frame stroke width and the handle stroke width that a resize
 * frame is drawn with, and keeps them as plain fields that host views read when they redraw. Three
 * spring animations write these fields through property objects that also invalidate the host and
 * the floating resize frame. The springs are built on first use and rebuilt after the host view
 * changes, and activeResizeFrameAnim picks their targets from a ResizeFrameState. A separate
 * breathing pass built from two AnimatorSets pulses the same fields, and
 * cancleBreathAndToNormalAnim hooks the end of that pass to hand control back to the springs or to
 * a 400 ms glide.
 */
package com.android.launcher.layout.resizeframeanim

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.os.Debug
import android.view.View
import androidx.dynamicanimation.animation.FloatPropertyCompat
import androidx.recyclerview.widget.RecyclerSpringForceFactory
import com.android.launcher.layout.IVariableSizeHostView
import com.android.launcher.layout.IVariableSizeHostViewBase
import com.android.launcher.layout.ItemResizeFrame
import com.android.launcher3.AbstractFloatingView
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherState
import com.android.launcher3.R
import com.android.launcher3.model.data.ItemInfo
import com.garberex.appcompat.animation.COUIEaseInterpolator
import com.garberex.appcompat.animation.dynamicanimation.COUIDynamicAnimation
import com.garberex.appcompat.animation.dynamicanimation.COUISpringAnimation
import com.garberex.appcompat.animation.dynamicanimation.COUISpringForce
import com.oplus.basecommon.log.LogUtils
import java.lang.ref.WeakReference

/**
 * The launcher supplies dimension resources and the floating-view lookup; hostView is the view
 * that gets invalidated and can be swapped through updateHostView.
 */
class ResizeFrameStrokeManager(val mLauncher: Launcher, var hostView: View) {

    /**
     * DEFAULT aims at the minimum frame and handle widths at full alpha, ACTIVE at the maximum
     * widths at full alpha, and CLOSE at zero for all three values.
     */
    enum class ResizeFrameState {
        STATE_DEFAULT,
        STATE_ACTIVE,
        STATE_CLOSE
    }

    /**
     * These springs are created in activeResizeFrameAnim; only the width spring carries the end
     * listener.
     */
    private var mFrameStrokeWidthSpringAnim: COUISpringAnimation? = null
    private var mFrameStrokeAlphaSpringAnim: COUISpringAnimation? = null
    private var mHandleStrokeWidthSpringAnim: COUISpringAnimation? = null
    /**
     * Strong reference to the blur spring made in initBlurAnim, whose params only hold it weakly.
     */
    private var mRemoveBlurAnim: COUISpringAnimation? = null

    /**
     * The values currently drawn; they are written by the springs, the breathing animators, the
     * 400 ms glides and resetHoverFrame.
     */
    var mStrokeAlpha = 0f
    var mFrameStrokeWidth = 0f
    var mHandleStrokeWidth = 0f
    /**
     * Pixel sizes read once in init from dimension resources and converted to float.
     */
    private var mMinItemResizeFrameStrokeWidth = 0f
    private var mMiddleItemResizeFrameStrokeWidth = 0f
    private var mMaxItemResizeFrameStrokeWidth = 0f
    private var mMinItemHandleStrokeWidth = 0f
    private var mMaxItemHandleStrokeWidth = 0f

    /**
     * Set by updateHostView so the next activeResizeFrameAnim rebuilds the springs against the new
     * host; cleared once they are rebuilt.
     */
    private var mIsUpdate = false
    /**
     * Starts as CLOSE and is replayed by updateHostView.
     */
    private var mCurrentState = ResizeFrameState.STATE_CLOSE
    /**
     * mEndRunnable stays set and runs on every end of the width spring, while mEndAnimRunnable
     * runs once and is then cleared.
     */
    private var mEndRunnable: Runnable? = null
    private var mEndAnimRunnable: Runnable? = null
    /**
     * Kept so the previous listener can be passed to the width spring's i call at the start of the
     * next activeResizeFrameAnim.
     */
    private var mEndListener: COUIDynamicAnimation.OnAnimationEndListener? = null
    /**
     * Last hide value forwarded by hideResizeFrameOnOtherHostView; a request with the same value
     * is ignored.
     */
    private var mIsOtherHideState = false

    /**
     * Created by loadBreathAnim and null until then, so cancelling or adding listeners before that
     * call does nothing.
     */
    private var mFrameStrokeAlphaLoadAnimSet: AnimatorSet? = null
    private var mFrameStrokeWidthLoadAnimSet: AnimatorSet? = null
    private var mFrameHandleStrokeStrokeWidthLoadAnimSet: AnimatorSet? = null

    init {
        val resources = mLauncher.resources
        mMinItemResizeFrameStrokeWidth = resources.getDimensionPixelSize(
                R.dimen.item_resize_frame_stroke_width_min).toFloat()
        mMiddleItemResizeFrameStrokeWidth = resources.getDimensionPixelSize(
                R.dimen.item_resize_frame_stroke_width_middle).toFloat()
        mMaxItemResizeFrameStrokeWidth = resources.getDimensionPixelSize(
                R.dimen.item_resize_frame_stroke_width_max).toFloat()
        mMinItemHandleStrokeWidth = resources.getDimensionPixelSize(
                R.dimen.item_handle_stroke_width_min).toFloat()
        mMaxItemHandleStrokeWidth = resources.getDimensionPixelSize(
                R.dimen.item_handle_stroke_width_max).toFloat()
    }

    /**
     * getValue ignores the view and returns the field; setValue stores the value and invalidates
     * the animated view plus the frame captured when the property was created, so a spring keeps
     * invalidating the frame instance found when it was built.
     */
    private fun strokeWidthProperty(frame: ItemResizeFrame?): FloatPropertyCompat<View> =
        object : FloatPropertyCompat<View>("STROKE_WIDTH_PROPERTY") {
            override fun getValue(view: View): Float {
                return mFrameStrokeWidth
            }

            override fun setValue(view: View, value: Float) {
                mFrameStrokeWidth = value
                view.invalidate()
                frame?.invalidate()
            }
        }

    /**
     * Same pattern as strokeWidthProperty, backed by mHandleStrokeWidth.
     */
    private fun handleStrokeWidthProperty(frame: ItemResizeFrame?): FloatPropertyCompat<View> =
        object : FloatPropertyCompat<View>("STROKE_WIDTH_PROPERTY") {
            override fun getValue(view: View): Float {
                return mHandleStrokeWidth
            }

            override fun setValue(view: View, value: Float) {
                mHandleStrokeWidth = value
                view.invalidate()
                frame?.invalidate()
            }
        }

    /**
     * Same pattern, backed by mStrokeAlpha.
     */
    private fun strokeAlphaProperty(frame: ItemResizeFrame?): FloatPropertyCompat<View> =
        object : FloatPropertyCompat<View>("STROKE_ALPHA_PROPERTY") {
            override fun getValue(view: View): Float {
                return mStrokeAlpha
            }

            override fun setValue(view: View, value: Float) {
                mStrokeAlpha = value
                view.invalidate()
                frame?.invalidate()
            }
        }

    // Floating view type flag of the item resize frame
    private val itemResizeFrame: ItemResizeFrame?
        get() = AbstractFloatingView.getAnyView(mLauncher, 33554432)
    
    /**
     * Returns early when the host is a floating view that is not open; otherwise records the
     * state, rebuilds the springs if needed, sends every spring the target for that state and
     * installs a fresh end listener on the width spring.
     */
    fun activeResizeFrameAnim(state: ResizeFrameState, endRunnable: Runnable?) {
        if(hostView is AbstractFloatingView) {
            if (!(hostView as AbstractFloatingView).isOpen) {
                LogUtils.i(TAG, "activeResizeFrameAnim: AbstractFloatingView is closed!")
                return
            }
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "activeResizeFrameAnim: state = ${state.ordinal}"
                    + ", host = ${hostView.javaClass.name}, this = ${hashCode()}"
                    + "caller = ${Debug.getCallers(3)}")
        }
        // The frame found here is captured only by properties created during this call, that is,
        // when the springs are rebuilt.
        val frame = itemResizeFrame
        mCurrentState = state
        // A null runnable keeps the one already stored, so callers that pass null still trigger
        // the earlier runnable.
        endRunnable?.let {
            mEndRunnable = it
        }
        mFrameStrokeAlphaSpringAnim?.c()
        mFrameStrokeWidthSpringAnim?.c()
        mHandleStrokeWidthSpringAnim?.c()
        mFrameStrokeWidthSpringAnim?.i(mEndListener)
        // Each rebuilt spring gets its own force object from the factory with arguments 0f and
        // 0.25f; the alpha spring also gets k(MIN_ALPHA + MAX_FRAME_ALPHA / 10), which is k(0.1f).
        if (mFrameStrokeWidthSpringAnim == null || mIsUpdate) {
            val invalidate = RecyclerSpringForceFactory.a(0f, 0.25f)
            val invalidate2 = RecyclerSpringForceFactory.a(0f, 0.25f)
            val invalidate3 = RecyclerSpringForceFactory.a(0f, 0.25f)
            mFrameStrokeWidthSpringAnim = COUISpringAnimation(hostView, strokeWidthProperty(frame)).also {
                it.t(invalidate)
            }
            mFrameStrokeAlphaSpringAnim = COUISpringAnimation(hostView, strokeAlphaProperty(frame)).also {
                it.k(MIN_ALPHA + MAX_FRAME_ALPHA / 10)
                it.t(invalidate2)
            }
            mHandleStrokeWidthSpringAnim = COUISpringAnimation(hostView,
                    handleStrokeWidthProperty(frame)).also {
                it.t(invalidate3)
            }
            mIsUpdate = false
        }
        when (state) {
            ResizeFrameState.STATE_DEFAULT -> {
                // Breathing is stopped first so the AnimatorSets do not keep writing the same
                // fields the springs drive.
                cancleBreathAnim()
                mFrameStrokeWidthSpringAnim?.m(mFrameStrokeWidth)
                mFrameStrokeWidthSpringAnim?.p(mMinItemResizeFrameStrokeWidth)
                mFrameStrokeAlphaSpringAnim?.m(mStrokeAlpha)
                mFrameStrokeAlphaSpringAnim?.p(MAX_FRAME_ALPHA)
                mHandleStrokeWidthSpringAnim?.m(mHandleStrokeWidth)
                mHandleStrokeWidthSpringAnim?.p(mMinItemHandleStrokeWidth)
            }
            ResizeFrameState.STATE_ACTIVE -> {
                cancleBreathAnim()
                mFrameStrokeWidthSpringAnim?.m(mFrameStrokeWidth)
                mFrameStrokeWidthSpringAnim?.p(mMaxItemResizeFrameStrokeWidth)
                mFrameStrokeAlphaSpringAnim?.m(mStrokeAlpha)
                mFrameStrokeAlphaSpringAnim?.p(MAX_FRAME_ALPHA)
                mHandleStrokeWidthSpringAnim?.m(mHandleStrokeWidth)
                mHandleStrokeWidthSpringAnim?.p(mMaxItemHandleStrokeWidth)
            }
            ResizeFrameState.STATE_CLOSE -> {
                cancleBreathAnim()
                mFrameStrokeWidthSpringAnim?.m(mFrameStrokeWidth)
                // MIN_ALPHA is 0f, so on close the frame width, the alpha and the handle width all
                // head to zero.
                mFrameStrokeWidthSpringAnim?.p(MIN_ALPHA)
                mFrameStrokeAlphaSpringAnim?.m(mStrokeAlpha)
                mFrameStrokeAlphaSpringAnim?.p(MIN_ALPHA)
                mHandleStrokeWidthSpringAnim?.m(mHandleStrokeWidth)
                mHandleStrokeWidthSpringAnim?.p(MIN_ALPHA)
            }
        }
        // A new listener is built on every call; it runs the lasting runnable and then the
        // one-shot runnable, clearing only the one-shot.
        mEndListener = COUIDynamicAnimation.OnAnimationEndListener { _, _, _, _ ->
            mEndRunnable?.run()
            mEndAnimRunnable?.run()
            mEndAnimRunnable = null
        }
        mFrameStrokeWidthSpringAnim?.a(mEndListener)
    }

    /**
     * Replaces the stored runnable without running it; it runs at the next end of the width
     * spring.
     */
    fun addEndRunnable(endRunnable: Runnable) {
        mEndRunnable = endRunnable
    }

    /**
     * Does not stop breathing itself; it attaches listeners that act when each breathing set ends,
     * and each handler removes its listeners before cancelling so the cancel cannot re-enter the
     * same handler.
     */
    fun cancleBreathAndToNormalAnim() {
        mFrameStrokeAlphaLoadAnimSet?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}

            override fun onAnimationEnd(animation: Animator) {
                mFrameStrokeAlphaLoadAnimSet?.removeAllListeners()
                mFrameStrokeAlphaLoadAnimSet?.cancel()
                // When a spring is running or the alpha already sits at 1.0, control returns to
                // the springs in the DEFAULT state; otherwise the alpha glides from its current
                // value to 1.0, for example from 0.5 to 1.0 over 400 ms.
                if (isAnimating() || mStrokeAlpha == MAX_FRAME_ALPHA) {
                    LogUtils.d(TAG, "mFrameStrokeAlphaLoadAnimSet end,"
                            + " mFrameStrokeWidthSpringAnim is running")
                    activeResizeFrameAnim(ResizeFrameState.STATE_DEFAULT, null)
                } else {
                    val animatorAlpha = ValueAnimator.ofFloat(mStrokeAlpha, MAX_FRAME_ALPHA)
                    animatorAlpha.addUpdateListener { animation ->
                        if (isAnimating()) {
                            animatorAlpha.cancel()
                            animatorAlpha.removeAllListeners()
                            return@addUpdateListener
                        }
                        mStrokeAlpha = animation.animatedValue as Float
                        hostView.invalidate()
                    }
                    animatorAlpha.duration = 400
                    animatorAlpha.start()
                }
            }

            override fun onAnimationCancel(animation: Animator) {}

            override fun onAnimationRepeat(animation: Animator) {}
        })

        mFrameStrokeWidthLoadAnimSet?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}

            override fun onAnimationEnd(animation: Animator) {
                mFrameStrokeWidthLoadAnimSet?.removeAllListeners()
                mFrameStrokeWidthLoadAnimSet?.cancel()
                // Only a running spring is checked here; otherwise the width glides from its
                // current value down to the minimum frame width over 400 ms.
                if (isAnimating()) {
                    LogUtils.d(TAG, "mFrameStrokeWidthLoadAnimSet end,"
                            + " mFrameStrokeWidthSpringAnim is running")
                    activeResizeFrameAnim(ResizeFrameState.STATE_DEFAULT, null)

                } else {
                    val animatorWidth = ValueAnimator
                            .ofFloat(mFrameStrokeWidth, mMinItemResizeFrameStrokeWidth)
                    animatorWidth.addUpdateListener { animation ->
                        if (isAnimating()) {
                            animatorWidth.cancel()
                            animatorWidth.removeAllListeners()
                            return@addUpdateListener
                        }
                        mFrameStrokeWidth = animation.animatedValue as Float
                        hostView.invalidate()
                    }
                    animatorWidth.duration = 400
                    animatorWidth.start()
                }
            }

            override fun onAnimationCancel(animation: Animator) {}

            override fun onAnimationRepeat(animation: Animator) {}
        })
    }

    /**
     * Does nothing before loadBreathAnim has created the sets.
     */
    fun cancleBreathAnim() {
        mFrameStrokeAlphaLoadAnimSet?.cancel()
        mFrameStrokeWidthLoadAnimSet?.cancel()
    }

    /**
     * On enter it passes the middle frame width and the maximum handle width to p, and on exit the
     * minimum widths; before the first activeResizeFrameAnim both springs are null and nothing
     * happens.
     */
    fun doHoverResizeFrameAnim(isEnter: Boolean) {
        if (isEnter) {
            mFrameStrokeWidthSpringAnim?.p(mMiddleItemResizeFrameStrokeWidth)
            mHandleStrokeWidthSpringAnim?.p(mMaxItemHandleStrokeWidth)
        } else {
            mFrameStrokeWidthSpringAnim?.p(mMinItemResizeFrameStrokeWidth)
            mHandleStrokeWidthSpringAnim?.p(mMinItemHandleStrokeWidth)
        }
    }


    fun hideResizeFrameOnOtherHostView(iItemView: IVariableSizeHostView,
                                       itemInfo: ItemInfo, hide: Boolean) {
        // Acts only when the request differs from the last applied value, the launcher is in
        // TOGGLE_BAR or PAGE_PREVIEW, and the item supports resize icons; only then is the new
        // value recorded and forwarded to the host.
        if (hide != mIsOtherHideState && (mLauncher.isInState(LauncherState.TOGGLE_BAR) ||
                mLauncher.isInState(LauncherState.PAGE_PREVIEW)) &&
                ItemResizeFrame.isSupportReSizeItemIcon(
                iItemView.getItemView().context, itemInfo)) {
            mIsOtherHideState = hide
            iItemView.hideResizeFrameOnOtherHostView(
                    iItemView.getItemView(), hide)
        }
    }

    /**
     * Builds a spring that writes the blur radius held in params and stores the spring weakly in
     * params and strongly in this manager.
     */
    fun initBlurAnim(params: IVariableSizeHostViewBase.ParametersOfHostView, view: View) {
        val ff = COUISpringForce().apply {
            this.a(MIN_ALPHA)
            d(0.6f)
            i = MIN_ALPHA
        }
        val blurProperty = object : FloatPropertyCompat<View>("alphaProperty") {
            override fun getValue(view: View): Float {
                return params.getBlurRadius()
            }

            override fun setValue(view: View, value: Float) {
                params.setBlurRadius(value)
                val itemResizeFrame = params.getmFrame()
                // The view is invalidated only when params has a frame that is not resizing;
                // otherwise the radius changes without a redraw request.
                if (itemResizeFrame != null && !itemResizeFrame.isResizeAniming()) {
                    view.invalidate()
                }
            }
        }
        // Only a weak reference is stored in params; the manager keeps the strong one so the
        // animation stays available until it is fetched.
        params.mRemoveBlurAnim = WeakReference(COUISpringAnimation(view, blurProperty).apply {
            A = ff
            d = MAX_FRAME_ALPHA
            e = true
            // MAX_FRAME_ALPHA / 256 is about 0.0039.
            k(MAX_FRAME_ALPHA / 256)
        }.also { mRemoveBlurAnim = it })
    }

    /**
     * Reads the j field of the width spring only and returns false while that spring is null; the
     * alpha and handle springs are not checked.
     */
    fun isAnimating(): Boolean {
        return mFrameStrokeWidthSpringAnim != null && mFrameStrokeWidthSpringAnim?.j == true
    }

    /**
     * Checks only the alpha breathing set.
     */
    fun isLoadAnimating(): Boolean {
        return mFrameStrokeAlphaLoadAnimSet != null && mFrameStrokeAlphaLoadAnimSet?.isRunning == true
    }

    /**
     * The alpha goes from its current value to 0.5 and back to 1.0, and the width goes from its
     * current value to the minimum and then to the maximum width. AnimatorSet.setDuration applies
     * 800 ms to each child, so one pass takes 1600 ms. The start values are taken when this method
     * is called.
     */
    fun loadBreathAnim() {
        mFrameStrokeAlphaLoadAnimSet = AnimatorSet()
        val animatorValue = ValueAnimator.ofFloat(0.5f, MAX_FRAME_ALPHA)
        val animatorMinAlpha = ValueAnimator.ofFloat(mStrokeAlpha, 0.5f)
        animatorValue.addUpdateListener(ValueAnimator.AnimatorUpdateListener { animation ->
            mStrokeAlpha = animation.animatedValue as Float
            hostView.invalidate()
        })
        animatorMinAlpha.addUpdateListener {
            mStrokeAlpha = it.animatedValue as Float
            hostView.invalidate()
        }
        mFrameStrokeAlphaLoadAnimSet?.duration = 800
        mFrameStrokeAlphaLoadAnimSet?.interpolator = COUIEaseInterpolator()
        mFrameStrokeAlphaLoadAnimSet?.playSequentially(animatorMinAlpha, animatorValue)

        mFrameStrokeWidthLoadAnimSet = AnimatorSet()
        val animatorMinWidth = ValueAnimator.ofFloat(
                mFrameStrokeWidth, mMinItemResizeFrameStrokeWidth)
        val animatorMaxWidth = ValueAnimator.ofFloat(
                mMinItemResizeFrameStrokeWidth, mMaxItemResizeFrameStrokeWidth)
        // The width listeners only store values; redraws come from the alpha listeners, which
        // invalidate the host on each frame of their own set, of equal length and started
        // together.
        animatorMinWidth.addUpdateListener { animation -> mFrameStrokeWidth = animation.animatedValue as Float }
        animatorMaxWidth.addUpdateListener {
            mFrameStrokeWidth = it.animatedValue as Float
        }
        mFrameStrokeWidthLoadAnimSet?.duration = 800
        mFrameStrokeWidthLoadAnimSet?.interpolator = COUIEaseInterpolator()
        mFrameStrokeWidthLoadAnimSet?.playSequentially(animatorMinWidth, animatorMaxWidth)

        mFrameStrokeAlphaLoadAnimSet?.start()
        mFrameStrokeWidthLoadAnimSet?.start()
    }

    /**
     * Stores a one-shot runnable that runs at the next end of the width spring, replacing any one
     * still pending.
     */
    fun postDelayAnimEndRunnable(endRunnable: Runnable) {
        mEndAnimRunnable = endRunnable
    }

    /**
     * Sets both widths directly, bypassing the springs, and asks the host to redraw.
     */
    fun resetHoverFrame() {
        mFrameStrokeWidth = mMinItemResizeFrameStrokeWidth
        mHandleStrokeWidth = mMinItemHandleStrokeWidth
        hostView.invalidate()
    }

    /**
     * Does nothing for the same view. Otherwise it swaps the host, marks the springs for
     * rebuilding and replays the current state with the stored runnable, then invalidates the old
     * host so it redraws. If the new host is a closed floating view the replay returns early and
     * the rebuild waits for the next call.
     */
    fun updateHostView(view: View) {
        if (view == hostView) {
            return
        }
        if(LogUtils.isLoggableDebug()){
            LogUtils.d(TAG, "updateHostView: hostView = ${view.javaClass.name}"
                    + ", caller = ${Debug.getCallers(3)}")
        }

        val oldView = hostView
        hostView = view
        mIsUpdate = true
        activeResizeFrameAnim(mCurrentState, mEndRunnable)
        oldView.invalidate()
    }

    companion object {
        private const val TAG = "ResizeFrameStrokeManager"

        /**
         * MIN_ALPHA also serves as the zero target for both stroke widths.
         */
        private const val MAX_FRAME_ALPHA = 1.0f
        private const val MIN_ALPHA = 0.0f

        /**
         * Walks the folder icons of the launcher activity that has been created and sends every
         * icon that is an IVariableSizeHostView with a manager either CLOSE or DEFAULT, passing no
         * runnable; nothing happens when no launcher is available.
         */
        @JvmStatic
        fun hideResizeFrameOnAllHostView(hide: Boolean) {
            val launcher = Launcher.ACTIVITY_TRACKER.createdActivity as Launcher?
            val folderIcons = launcher?.folderIconHolder?.folderIcons
            folderIcons?.forEach { listener ->
                val itemIcon = listener as? IVariableSizeHostView
                itemIcon?.let {
                    val strokeManager = it.resizeFrameStrokeManager
                    strokeManager?.activeResizeFrameAnim(
                            if (hide) ResizeFrameState.STATE_CLOSE else ResizeFrameState.STATE_DEFAULT,
                            null)
                }
            }
        }
    }

}
