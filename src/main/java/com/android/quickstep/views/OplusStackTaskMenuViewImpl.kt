/*
 * Shows an options menu over the task on the current page of the recents stack and animates it
 * open or closed. showForTask inflates one shared instance, sizes it to the task and passes it to
 * populateAndShowForTask. animateOpenOrClosed builds a fresh AnimatorSet together with a spring
 * scale pair and an alpha fade. For a Launcher at zero rotation it also adds a spring translation
 * of the page before the current one. That translation is kept in mAdjacentAnim until its end
 * listener clears it, and closeComplete and handleForTaskLaunching both read it.
 */
package com.android.quickstep.views

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.AttributeSet
import android.view.View
import android.view.animation.PathInterpolator
import com.android.common.config.DebugLog2
import com.android.launcher.Launcher
import com.android.launcher3.BaseActivity
import com.android.launcher3.BaseDraggingActivity
import com.android.launcher3.R
import com.android.launcher3.Utilities
import com.android.launcher3.anim.AnimationSuccessListener
import com.android.launcher3.touch.PagedOrientationHandler
import com.garberex.appcompat.animation.dynamicanimation.COUIDynamicAnimation
import com.garberex.appcompat.animation.dynamicanimation.COUISpringAnimation
import com.garberex.appcompat.animation.dynamicanimation.COUISpringForce
import com.oplus.basecommon.log.LogUtils

class OplusStackTaskMenuViewImpl(context: Context, attrs: AttributeSet?) :
    OplusTaskMenuViewImpl(context, attrs) {

    companion object {
        private const val TAG = "OplusStackTaskMenuViewImpl"
        private val ALPHA_INTERPOLATOR = PathInterpolator(0.33f, 0f, 0.67f, 1f)
        private const val OPEN_OR_CLOSE_SPRING_BOUNCE = 0.25f
        private const val OPEN_OR_CLOSE_SPRING_RESPONSE = 0.35f
        private const val OPEN_MENU_ALPHA_DURATION = 240L
        private const val CLOSE_MENU_DURATION = 130L
        private const val MENU_ANIMATE_SCALE_START = 0.2f
        private const val PRE_PAGE_TRANSLATE_FACTOR = 0.2f
        const val ANIM_PIVOT_OFFSET_SCALE_FOR_STACK = 0.5f

        /**
         * Holds the most recently inflated menu, replaced on every inflateMenuView call. It is
         * null when the layout root is not this type, and handleForTaskLaunching also sets it to
         * null.
         */
        @JvmStatic
        var sStackMenuView : OplusStackTaskMenuViewImpl? = null

        /**
         * Returns true only when the given task is the current page and populating succeeds. A
         * null overview panel makes the comparison false, and a failed inflation yields false
         * through the elvis operator.
         */
        fun showForTask(taskContainer: TaskView.TaskIdAttributeContainer): Boolean {
            val activity = BaseActivity.fromContext(
                taskContainer.taskView.context
            ) as BaseDraggingActivity
            val recentsView = activity.getOverviewPanel<RecentsView<*, *>>() as OplusRecentsViewImpl?
            if (recentsView?.currentPageTaskView == taskContainer.taskView) {
                inflateMenuView(activity)
                val view = sStackMenuView
                // The task size is set before populating, so the options are laid out against the
                // task's current width and height.
                view?.updateTaskSize(taskContainer.taskView.width, taskContainer.taskView.height)
                return view?.populateAndShowForTask(taskContainer) ?: false
            } else {
                LogUtils.i("", TAG, "showTaskMenu failed, recentsView = $recentsView")
                return false
            }
        }

        /**
         * Inflates with attachToRoot false, so the returned view is the layout root and the parent
         * only supplies layout params. Every call creates a new instance, even when one already
         * exists.
         */
        private fun inflateMenuView(activity: BaseActivity) {
            val menuLayout: Int = R.layout.oplus_stack_task_menu
            if (activity is Launcher) {
                val launcher: Launcher = activity as Launcher
                val menuView = launcher.layoutInflater.inflate(menuLayout,
                    launcher.recentContainer, false)
                sStackMenuView= if (menuView is OplusStackTaskMenuViewImpl)
                    menuView
                else
                    null
            } else {
                val menuView = activity.layoutInflater.inflate(menuLayout,
                    (activity as? com.android.launcher3.BaseDraggingActivity)?.dragLayer, false)
                sStackMenuView = if (menuView is OplusStackTaskMenuViewImpl)
                    menuView
                else
                    null
            }
            LogUtils.i("", TAG, "inflateMenuView")
        }
    }

    /**
     * Readable from outside but written only here. The end listener below resets it, so a non-null
     * value means an adjacent-page spring was started and has not yet reported its end.
     */
    var mAdjacentAnim: COUISpringAnimation? = null
        private set

    private val mAdjacentAnimEndListener = COUIDynamicAnimation.OnAnimationEndListener { _, _, _, _ ->
        mAdjacentAnim = null
    }

    override fun getMiniMumWidth(): Int {
        return resources.getDimensionPixelSize(R.dimen.oplus_overview_stack_menu_option_width_min)
    }

    override fun getMaxWidth(): Int {
        return resources.getDimensionPixelSize(R.dimen.oplus_overview_stack_menu_option_width_max)
    }

    override fun getPivotFactor(): Float {
        return ANIM_PIVOT_OFFSET_SCALE_FOR_STACK
    }

    /**
     * In portrait the pivot sits on the top edge at pivotFactor of the width from the leading
     * side. With a width of 400 and a factor of 0.5, LTR gives 400 - 200 = 200 and RTL gives 0.5 *
     * 400 = 200. Otherwise the pivot is on the left edge, with y also derived from the width.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        if (mTaskView.pagedOrientationHandler == PagedOrientationHandler.PORTRAIT) {
            val right = if (Utilities.isRtl(resources)) pivotFactor * measuredWidth else
                measuredWidth - pivotFactor * measuredWidth

            setPivotX(right)
            setPivotY(0f)
        } else {
            setPivotX(0f)
            setPivotY(pivotFactor * measuredWidth)
        }
    }

    override fun orientAroundTaskView(taskContainer: TaskView.TaskIdAttributeContainer) {
        // Measuring with unspecified specs gives a measured size before the menu is positioned.
        measure(0, 0)
        val taskView = taskContainer.taskView ?: return
        mActivity.dragLayer.getDescendantRectRelativeToSelf(taskView, sTempRect)
        val insets = mActivity.getDragLayer().insets
        // Copies the task's scale so the menu matches the task as it is currently drawn.
        scaleX = taskView.scaleX
        scaleY = taskView.scaleY
        val activity = mActivity
        if (activity == null) return
        val recentsView = activity.getOverviewPanel<RecentsView<*, *>>()
        // The task rect is in drag layer coordinates, so the top inset is subtracted from y. The
        // overscroll shift is passed so the menu follows a stretched page.
        setPosition(
            sTempRect.left.toFloat(),
            (sTempRect.top - insets.top).toFloat(),
            recentsView.overScrollShift
        )
    }

    /**
     * When the flag is true the bounce argument becomes 0, so the closing spring uses no bounce
     * while the response stays the same.
     */
    private fun getOpenOrCloseAnimSpringForce(closeOpenDisabled: Boolean): COUISpringForce {
        val springForce = COUISpringForce().apply {
            a(if (closeOpenDisabled) 0f else OPEN_OR_CLOSE_SPRING_BOUNCE)
            d(OPEN_OR_CLOSE_SPRING_RESPONSE)
        }
        return springForce
    }

    /**
     * The flag selects a 1→0 fade over 130 ms or a 0→1 fade over 240 ms, both with the same curve.
     */
    private fun setMenuAlphaAnimation(closeOpenDisabled: Boolean): ObjectAnimator {
        val objectAnimator = if (closeOpenDisabled)  ObjectAnimator.ofFloat(
            this, ALPHA, 1f, 0f)
        else ObjectAnimator.ofFloat(
            this, ALPHA, 0f, 1f)
        objectAnimator.interpolator = ALPHA_INTERPOLATOR
        objectAnimator.duration = if (closeOpenDisabled) CLOSE_MENU_DURATION else OPEN_MENU_ALPHA_DURATION
        return objectAnimator
    }

    /**
     * Both axis animations share one force object, so setting i once applies to both. The flag
     * swaps the values between 1 and 0.2, so opening and closing mirror each other.
     */
    private fun setMenuScaleAnimation(closeOpenDisabled: Boolean): Pair<COUISpringAnimation, COUISpringAnimation> {
        val springForce = getOpenOrCloseAnimSpringForce(closeOpenDisabled)
        springForce.i = (if (closeOpenDisabled) MENU_ANIMATE_SCALE_START else 1f)
        val scaleXAnim = COUISpringAnimation(this, COUIDynamicAnimation.u).apply {
            d = if (closeOpenDisabled) 1f else MENU_ANIMATE_SCALE_START
            e = true
        }
        val scaleYAnim = COUISpringAnimation(this, COUIDynamicAnimation.v).apply {
            d = if (closeOpenDisabled) 1f else MENU_ANIMATE_SCALE_START
            e = true
        }
        scaleXAnim.A = springForce
        scaleYAnim.A = springForce
        return Pair(scaleXAnim, scaleYAnim)
    }

    /**
     * 设置前一页的平移动画
     */
    private fun setTransAdjacentPageAnimation(closeOpenDisabled: Boolean): COUISpringAnimation? {
        // Returns null unless the view's rotation is 0, the activity is a Launcher and the current
        // page index is above 0. In that case no neighbour translation is started.
        val screenRotation = rotation
        if (screenRotation == 0f && mActivity is Launcher) {
            val recentsView =
                (mActivity as Launcher).getOverviewPanel<RecentsView<*, *>>()
                        as OplusRecentsViewImpl?
            val currentPage = recentsView?.currentPage
            if (currentPage != null && currentPage > 0) {
                // Only one adjacent animation is referenced, so the earlier one is handled before
                // being replaced.
                mAdjacentAnim?.c()
                val currentPage = currentPage
                val direction = 1
                // Returns null when no task view exists at the previous index, and the new spring
                // is then never assigned.
                val taskView = recentsView?.getTaskViewAt(currentPage - 1) ?: return null
                val translateSpringForce = getOpenOrCloseAnimSpringForce(closeOpenDisabled)
                val animation = COUISpringAnimation(
                    taskView,
                    OplusTaskViewImpl.TRANSLATION_X
                )
                // For example, with a measured width of 1000, LTR gives 0.2 * 1000 * 1 = 200 and
                // RTL gives -200. When the flag is true the value is 0, bringing the page back.
                translateSpringForce.i =
                    (if (closeOpenDisabled) 0f  else PRE_PAGE_TRANSLATE_FACTOR  * taskView.measuredWidth * (if (Utilities.isRtl(resources)) -direction else direction))
                animation.A = translateSpringForce
                // 在动画结束的 listener 中将成员变量变成 null。
                animation.a(mAdjacentAnimEndListener)
                mAdjacentAnim = animation
                return animation
            }
        }
        return null
    }

    private fun startOpenOrCloseAnim(closeOpenDisabled: Boolean, scaleXAnim: COUISpringAnimation,
                                     scaleYAnim: COUISpringAnimation,
                                     alphaAnim: Animator, adjacentPageTranslationAnim: COUISpringAnimation?) {
        // When closing, the fade joins the set, so the set's callbacks follow the fade. When
        // opening, the set has no child animators, and the fade is started on its own after the
        // set.
        mOpenCloseAnimator?.let {
            if(closeOpenDisabled) {
                it.play(alphaAnim)
            }
            scaleXAnim.v()
            scaleYAnim.v()
            adjacentPageTranslationAnim?.v()
            // Every call to setOpenOrCloseAnimate creates a new set, so listeners don't pile up
            // across open and close passes.
            it.addListener(object : AnimationSuccessListener() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    handleMenuAnimationEnd(closeOpenDisabled)
                }

                override fun onAnimationStart(animator: Animator) {
                    handleMenuAnimationStart(closeOpenDisabled)
                }

                override fun onAnimationSuccess(animator: Animator) {
                    handleMenuAnimationSuccess(closeOpenDisabled)
                }
            })
            // The set starts before the opening fade, so handleMenuAnimationStart sets alpha to 0
            // and makes the view visible before the fade begins.
            it.start()
        }
        if(!closeOpenDisabled) {
            alphaAnim.start()
        }
    }

    override fun animateOpenOrClosed(shouldAnimileToClose: Boolean) {
        if (LogUtils.isLoggableDebug()) {
            DebugLog2.logBoolean("animateOpenOrClosed closing = ", TAG, shouldAnimileToClose)
        }
        showMenuAndSetOtherAccessibility(shouldAnimileToClose)
        mOpenCloseAnimator?.apply {
            // A running set is ended first, so its end callback finishes with the old flag before
            // the new set replaces it.
            if (isRunning) {
                end()
            }
        }
        setOpenOrCloseAnimate(shouldAnimileToClose)
    }

    private fun handleMenuAnimationStart(closeOpenDisabled: Boolean) {
        if(!closeOpenDisabled) {
            // On open, alpha is forced to 0 so the fade begins from invisible.
            alpha = 0f
        }
        visibility = View.VISIBLE
    }

    private fun handleMenuAnimationEnd(closeOpenDisabled: Boolean) {
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "OpenCloseAnimator running end.")
        }
        if (closeOpenDisabled) {
            removeAllViews()
        }
        // When opening with no options, the view is hidden as well.
        if (closeOpenDisabled || childCount == 0) {
            // Make view hidden in both case menu has option(s) or no option.
            visibility = View.GONE
        }
    }

    /**
     * Runs only on the closing pass. closeComplete is posted as an asynchronous message on the
     * main looper, so it runs after the animator's callback returns.
     */
    private fun handleMenuAnimationSuccess(closeOpenDisabled: Boolean) {
        if (closeOpenDisabled) {
            val handler = object : Handler(Looper.getMainLooper()) {
                override fun handleMessage(msg: Message) {
                    closeComplete()
                }
            }
            handler.sendMessage(Message.obtain().apply {
                target = handler
                isAsynchronous = true
            })
        }
    }

    private fun setOpenOrCloseAnimate(closeOpenDisabled: Boolean) { // scale, alpha, translation
        if (LogUtils.isLoggableDebug()) {
            DebugLog2.logBoolean("setOpenOrCloseAnimate closing = ", TAG, closeOpenDisabled)
        }
        // The new set must be assigned before startOpenOrCloseAnim, because that method reads
        // mOpenCloseAnimator.
        mOpenCloseAnimator = AnimatorSet()
        val (scaleXAnim, scaleYAnim) = setMenuScaleAnimation(closeOpenDisabled)
        val alphaAnim =  setMenuAlphaAnimation(closeOpenDisabled)
        val adjacentPageTranslationAnim = setTransAdjacentPageAnimation(closeOpenDisabled)
        startOpenOrCloseAnim(
            closeOpenDisabled, scaleXAnim, scaleYAnim, alphaAnim, adjacentPageTranslationAnim
        )
    }

    override fun closeComplete() {
        super.closeComplete()
        // Reads the value set at the spring's i field in setTransAdjacentPageAnimation, which is 0
        // only for a spring that returns the page.
        val distance = mAdjacentAnim?.A?.i?.toFloat()
        if(distance != 0f){ // 没有走 mAdjacentAnimEndListener 也走成功的话，做下处理
            LogUtils.d(TAG, "closeComplete mAdjacentAnim?.spring?.finalPosition != 0f")
            // Starts a fresh translation built with the flag true, whose target is 0, to move the
            // previous page back.
            setTransAdjacentPageAnimation(true)?. v() // 反转回去
        }
        alpha = 0f
        removeAllViews()
    }

    /**
     * Completes the close first, then handles a still-referenced adjacent spring whose j is set.
     * Last, it clears the shared menu reference.
     */
    fun handleForTaskLaunching() {
        closeComplete()
        mAdjacentAnim?.let {
            if (it.j) {
                it.c()
            }
        }
        sStackMenuView = null
    }
}
