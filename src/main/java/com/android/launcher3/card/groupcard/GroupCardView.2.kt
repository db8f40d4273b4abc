package com.android.launcher3.card.groupcard

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import com.android.common.config.ErrorLogger2
import com.android.common.debug.DebugLogHelper
import com.android.common.util.ThemeUtils
import com.android.launcher.togglebar.state.ToggleBarLayoutState
import com.android.launcher.wallpaper.WallpaperResolver
import com.android.launcher3.LauncherState
import com.android.launcher3.R
import com.android.launcher3.card.LauncherCardView
import com.android.launcher3.stack.utils.CommonUtils
import com.android.launcher3.stack.utils.StackUtils
import com.android.launcher3.stack.view.BreenoEventHelper
import com.android.launcher3.stack.view.BreenoStack
import com.android.launcher3.stack.view.IStackGroup
import com.android.launcher3.stack.view.IVerticallyScrollableView
import com.android.launcher3.stack.view.Stack
import com.android.launcher3.stack.view.StackGroupView
import com.android.launcher3.stack.view.edit.StackEditAnimationHelper
import com.android.launcher3.statemanager.StateManager
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.basecommon.thread.OplusLooperExecutor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import garsatia.app.groupcard.IGroupCardCallback
import util.FloatHashCombiner

open class GroupCardView : LauncherCardView, IGroupCardCallback, IVerticallyScrollableView,
    StateManager.StateListener<LauncherState>, androidx.lifecycle.d_2, IStackGroup {

    private var mStack: BreenoStack? = null
    private var mBreenoEventHelper: BreenoEventHelper? = null
    private var mIsSupportStackOpen: Boolean? = null
    private val mMaxBgWidth = resources.getDimensionPixelSize(R.dimen.USCard_inner_margin_new)
    private var mStackGroupLifecycleScope: CoroutineScope? = null
    private var mCurrentVibrateJob: Job? = null
    private val mResetDrawPicFlagForCache = Runnable {
        DebugLogHelper.logConcat("mResetDrawPicFlagForCache run ", logCardInfo(), "Card", "GroupCardView")
        setDrawPicForDrag(false)
        cacheCardElement()
    }

    private fun initStack() {
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i("GroupCardView", "initStack:: isSupportStackOpen: $isSupportStackOpen context:$context")
        }
        // Stack objects are built only when stacks are supported. Each field is created only if it
        // is still null, so calling this again reuses the existing helpers and wrappers.
        if (!isSupportStackOpen) {
            return
        }
        context ?: return
        if (mStack == null) {
            mStack = BreenoStack(context)
        }
        if (mBreenoEventHelper == null) {
            mBreenoEventHelper = BreenoEventHelper(context)
        }
        if (mStackGroupLifecycleScope == null) {
            mStackGroupLifecycleScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
        }
        getGCPRecyclerView()?.apply {
            if (getRvScaleWrapper() == null) {
                setRvScaleWrapper(StackGroupView.setUpAnimationWrapper(this@apply, this@apply.scaleX, StackEditAnimationHelper.StackSpringType.PULL_DOWN) {
                })
            }
            if (getRvCancelScaleWrapper() == null) {
                setRvCancelScaleWrapper(StackGroupView.setUpAnimationWrapper(this@apply, this@apply.scaleX, StackEditAnimationHelper.StackSpringType.CANCEL_PULL_DOWN) {
                })
            }
        }
        getBgView()?.apply {
            if (getBgScaleWrapper() == null) {
                setBgScaleWrapper(StackGroupView.setUpAnimationWrapper(this@apply, this@apply.scaleX, StackEditAnimationHelper.StackSpringType.PULL_DOWN) {
                    // Background scale frames call invalidate() on this card, so the card redraws
                    // for every spring step.
                    this@GroupCardView.invalidate()
                })
            }
            if (getBgCancelScaleWrapper() == null) {
                setBgCancelScaleWrapper(StackGroupView.setUpAnimationWrapper(this@apply, this@apply.scaleX, StackEditAnimationHelper.StackSpringType.CANCEL_PULL_DOWN) {
                    this@GroupCardView.invalidate()
                })
            }
        }
    }

    private fun releaseStack() {
        mBreenoEventHelper = null
        mStack = null
        mCurrentVibrateJob = null
        // mIsSupportStackOpen is reset to null so that support is worked out again on the next
        // init.
        mIsSupportStackOpen = null
        // Cancelling the supervisor scope stops every coroutine started in it. The field is then
        // cleared so that initStack builds a fresh scope.
        mStackGroupLifecycleScope?.cancel()
        mStackGroupLifecycleScope = null
        setRvScaleWrapper(null)
        setRvCancelScaleWrapper(null)
        setBgScaleWrapper(null)
        setBgCancelScaleWrapper(null)
    }

    private fun isTouchInTitleRect(ev: MotionEvent?): Boolean {
        ev ?: return false
        val stackName = getStackName() ?: return false
        return CommonUtils.isPointContainInView(stackName, ev.x, ev.y)
    }

    internal fun openOrCloseStack(isOpen: Boolean, openStackType: Stack.OpenStackType?) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("GroupCardView", "openOrCloseStack isOpen:$isOpen mStack:$mStack mStack?.mIsOpen: ${mStack?.mIsOpen}")
        }
        // Opening and closing each require the opposite current state, so repeated calls with the
        // same isOpen do nothing. With no stack, mIsOpen is null and neither branch runs.
        if (isOpen && mStack?.mIsOpen == false) {
            openStackEditView(openStackType, StackUtils.ToggleBar.isToggleBarState())
        }
        if (!isOpen && mStack?.mIsOpen == true) {
            mStack?.close(true)
        }
    }

    internal fun openOrCloseStackOnPullingDownBlocking(isOpen: Boolean) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                "GroupCardView",
                "PullingDownBlocking isOpen:$isOpen mStack:$mStack mStack?.mIsOpen:${mStack?.mIsOpen}" +
                    " isAnimatingClosed:${mStack?.isAnimatingClosed()}"
            )
        }
        // A pull-down that finds the stack fully closed and not mid-close opens it through the
        // group card with the PULL_DOWN type. Every other case, including a close still in
        // progress, falls through to openOrCloseStack.
        if (isOpen && mStack?.mIsOpen == false && mStack?.isAnimatingClosed() == false) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d("GroupCardView", "openOrCloseStackOnPullingDownBlocking, stack is closed!")
            }
            openStack(Stack.OpenStackType.PULL_DOWN.description)
            return
        }
        openOrCloseStack(isOpen, null)
    }

    private fun openStack(type: String = Stack.OpenStackType.CLICK_ICON_TOGGLE_BAR.description) {
        // A failure inside the group card's openStack is logged and swallowed so that it does not
        // reach the touch or state path that called it.
        runCatching {
            getGroupCard()?.openStack(type)
        }.exceptionOrNull()?.let { e ->
            ErrorLogger2.logError("openStack error:", e.message, "GroupCardView")
        }
    }

    /**
     * sim主副卡
     */
    private fun performSimClick(ev: MotionEvent?, isAnimatingClosed: Boolean) {
        // While the stack is animating closed, the touch goes only to the edit view's centre item
        // and is not dispatched to children. Otherwise it takes the normal dispatch path.
        if (isAnimatingClosed) {
            if (ev == null) {
                return
            }
            getGCPRecyclerView()?.apply {
                // The tap area is the recycler's bounds inset by mMaxBgWidth on every side. For
                // example, left=0, top=0, right=400, bottom=400 and an inset of 20 give Rect(20,
                // 20, 380, 380).
                val rectF = Rect(this.left + mMaxBgWidth, this.top + mMaxBgWidth, this.right - mMaxBgWidth, this.bottom - mMaxBgWidth)
                if (rectF.contains(ev.x.toInt(), ev.y.toInt())) {  //点击区域内才有效
                    mStack?.run {
                        // The click point is shifted into the inset rect's own coordinates, so a
                        // tap at (50, 70) with the rect above reaches the edit view as (30, 50).
                        this.editView?.onClickCenterItem(ev.x - rectF.left, ev.y - rectF.top)
                    }
                }
            }
        } else {
            super.dispatchTouchEvent(ev)
        }
    }

    internal fun playSwitchStateAnimIfNeeded(
        isDefaultCard: Boolean, oldView: View?, a: AnimatorSet,
    ) {
        val launcher = getLauncher() ?: return
        if (isDefaultCard && launcher.isInState(LauncherState.TOGGLE_BAR) && !launcher.inToggleBarArrangeState()) {
            val set = ValueAnimator.ofFloat(0f, 1f)
            set.addUpdateListener { valueAnimator ->
                mSwitchStateDrawParam.mAnimationFraction = valueAnimator.animatedValue as Float
                invalidate()
            }
            set.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                    // The fraction is reset to 0 only if the launcher has already returned to
                    // NORMAL by the end. In any other state the final value of 1 is kept.
                    if (getLauncher()?.isInState(LauncherState.NORMAL) == true) {
                        mSwitchStateDrawParam.mAnimationFraction = 0f
                        invalidate()
                    }
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationRepeat(animation: Animator) {
                }
            })
            // Stop the animator still kept on the previous view
            val oldAnimator = oldView?.tag as? Animator
            oldAnimator?.cancel()
            a.play(set)
        }
        getLauncher()?.stateManager?.state?.toString()?.let {
            // While the toggle bar is in its arrange state, the card is told "JoinLayout" and the
            // indicator is hidden, rather than being given the state name.
            if (getLauncher()?.inToggleBarArrangeState() == true) {
                notifyCardState("JoinLayout")
                hideIndicator(false)
            } else {
                notifyCardState(it)
            }
        }
    }

    private fun pullDownAnimationEdit(progress: Float, targetScale: Float) {
        val animationHelper = getAnimationHelper()
        // A cancel request when the card is already at scale 1 is skipped, so no spring is started
        // for nothing.
        if (progress == 0f && scaleX == 1f && scaleY == 1f) {
            return
        }
        animationHelper.animateSpringScaleTo(
            this,
            targetScale,
            if (progress == 0f) StackEditAnimationHelper.StackSpringType.CANCEL_PULL_DOWN
            else StackEditAnimationHelper.StackSpringType.PULL_DOWN
        )
    }

    private fun resumeCard(ignoreState: Boolean) {
        val executor: OplusLooperExecutor = Executors.MAIN_EXECUTOR
        // Removing the task before posting means rapid calls collapse into one resume, which runs
        // 200 ms after the last call. ignoreState is not read.
        executor.handler.removeCallbacks(mPendingResumeCardTask)
        executor.postDelayed(mPendingResumeCardTask, 200L)
    }

    private fun setAlphaVisibleIfNoLoadFinish() {
        val view = getGroupCard()?.getView() ?: return
        LogUtils.w("GroupCardView", "setAlphaVisibleIfNoLoadFinish: ${view.alpha},view: $view this: $this")
        // The card is made visible only when it is fully transparent. A partial alpha is left
        // alone.
        if (view.alpha == 0f) {
            view.alpha = 1f
            LogUtils.w("GroupCardView", "setAlphaVisibleIfNoLoadFinish: if groupCard alpha is 0 then to 1,view: $view this: $this")
        }
    }

    private fun isNeedAppearBgWhenStateChange(finalState: LauncherState): Boolean {
        val launcher = getLauncher() ?: return false
        // The background should appear only when entering TOGGLE_BAR from NORMAL or OVERVIEW, when
        // the toggle bar is not in its layout state and no toggle-bar effect is active. With no
        // launcher, this returns false.
        return finalState == LauncherState.TOGGLE_BAR &&
                (launcher.isFromState(LauncherState.NORMAL) || launcher.isFromState(LauncherState.OVERVIEW)) &&
                launcher.getToggleBarManager().topState !is ToggleBarLayoutState &&
                !isInToggleBarEffectState()
    }

    private var mIsWorkSpaceBright : Boolean? = null
    private var mIsDarkMode : Boolean? = null
    private fun setIsBright() {
        val groupCard = getGroupCard() ?: return
        val isBright = WallpaperResolver.isWorkspaceEditModeBright()
        val isDarkMode = ThemeUtils.isDarkMode(context)
        // The group card is updated only when brightness or dark mode changes from the values last
        // pushed. Both cached values start as null, so the first call always pushes.
        if (mIsWorkSpaceBright == isBright && mIsDarkMode == isDarkMode) {
            return
        }
        if (LogUtils.isLoggableDebug()) {
            FloatHashCombiner.logFlags("setIsBright isBright:", isBright, " isDarkMode:", isDarkMode, "GroupCardView")
        }
        groupCard.setIsBright(isBright)
        mIsWorkSpaceBright = isBright
        mIsDarkMode = isDarkMode
    }
}
