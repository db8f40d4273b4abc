/*
 * Runs a two-phase spring transition over the workspace pages, the hotseat and some drag-layer
 * children when the layout changes: a fade-out that springs alpha to 0 and scale down to 0.9, then
 * a fade-in that springs alpha from 0 to 1 and scale from 0.9 back to 1. transitionPage builds
 * both phases from one view list and combines them into mFadeAnimationSet according to its flags,
 * calling the caller's layoutSetting when the fade-out ends and again when the fade-in starts.
 * Only one top-level set is held at a time; clearAnimations cancels it and resets the shared
 * flags. Runnables queued through the postDelay methods run once when the matching phase ends and
 * are then dropped, while listeners from addAnimEndListener hear when the whole set ends. As the
 * first faded view's alpha drops to 0.1, eligible cards on the current screen are sent a
 * size-change bundle.
 */
package com.android.launcher.togglebar.animation

import android.animation.Animator
import android.animation.ValueAnimator
import android.os.Bundle
import android.os.Debug
import android.view.View

import com.android.common.util.ScreenUtils
import com.android.launcher.Launcher
import com.android.launcher.pageindicators.OplusPageIndicator
import com.android.launcher.togglebar.LayoutSettingsHelper
import com.android.launcher.togglebar.ToggleBarRootTopView
import com.android.launcher3.CellLayout
import com.android.launcher3.Hotseat
import com.android.launcher3.LauncherState
import com.android.launcher3.Workspace
import com.android.launcher3.card.LauncherCardInfo
import com.android.launcher3.card.LauncherCardUtil
import com.android.launcher3.card.TitleCardView
import com.android.launcher3.stack.utils.CommonUtils
import com.android.launcher3.stack.view.StackGroupView
import com.android.launcher3.stack.view.edit.StackEditAnimationSet
import com.android.launcher3.stack.view.edit.StackEditAnimationWrapper
import com.garberex.appcompat.animation.dynamicanimation.COUIDynamicAnimation
import com.garberex.appcompat.animation.dynamicanimation.COUISpringAnimation
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.utils.TracePrintUtil
import garsatia.app.AppCard
import garsatia.app.bean.GarsatiaUIData

class LayoutSpringAnimationHelper {

    companion object {

        const val TAG: String = "LayoutSpringAnimationHelper"
        const val DEBUG = false

        /**
         * Alpha of the first fading-out view at or below which notifySmartEngineCardSizeChange
         * fires, at most once per fade-out set.
         */
        private const val ALPHA_THRESHOLD = 0.1f

        private const val FADE_IN_SCALE_BOUNCE = 0.35F
        private const val FADE_OUT_ALPHA_RESPONSE = 0.2F
        private const val FADE_IN_ALPHA_RESPONSE = 0.25F
        /**
         * Both scale targets are multiplied by getScale's result; since that is 1, fade-out
         * springs to 0.9 and fade-in springs from 0.9 to 1.
         */
        private const val SCALE_BEGIN = 1f
        private const val SCALE_END = 0.9f
        private const val SCALE_TRANS_DAMPING_FOLD = 0.82F
        private const val SCALE_TRANS_DAMPING = 1.0f

        /**
         * Response passed to the scale springs: a smaller value for shrinking on fade-out, a
         * larger one for growing on fade-in.
         */
        private const val SCALE_OUT_RESPONSE = 0.2F
        private const val SCALE_IN_RESPONSE = 0.5F

        // no padding card exists, add a sequential animation
        private const val APP_SUGGEST_NO_PADDING_DELAY_ANIMATION_DURATION = 50L

        /**
         * One shared object; getInstance returns this same instance, so all flags and queues below
         * are process-wide for the launcher.
         */
        @JvmField val instance: LayoutSpringAnimationHelper = LayoutSpringAnimationHelper()

        fun getInstance(): LayoutSpringAnimationHelper {
            return instance
        }
    }

    /**
     * Set true only when transitionPage plays the fade-out alone with isArrangeAnim; reset at the
     * start of transitionPage, in clearAnimations and when a fade-out set is cancelled.
     */
    var mHasFadeOutAnim = false
    /**
     * True from a fade-out set's start until its end or cancel; setFadeOutAnimIsRunning can also
     * force it.
     */
    private var mFadeOutAnimRunning = false

    /**
     * Top-level set from the last transitionPage; nulled on its end or cancel and by
     * clearAnimations, which makes isRunning report false afterwards.
     */
    private var mFadeAnimationSet: StackEditAnimationSet? = null
    /**
     * Created lazily by addAnimEndListener and dropped by clearAnimEndListeners, so a null list
     * just means nobody is waiting.
     */
    private var mAnimEndListeners: ArrayList<OnAnimationEndListener>? = null

    /**
     * Scale springs of every fade-in set built since the last clear, kept so
     * updateScaleAnimEndValue can retarget them while they run; it grows with each
     * getFadeInAnimation call until cleared.
     */
    private val fadeInScaleAnimationList = mutableListOf<StackEditAnimationWrapper>()

    /**
     * When true, fade sets built afterwards carry only alpha springs; switching it on also sends
     * every recorded fade-in scale spring to 1 so views finish at full size. Switching it off
     * retargets nothing.
     */
    var needInterceptScaleAnimal: Boolean = false
        set(value) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "needInterceptScaleAnimal value:$value, callers:${Debug.getCallers(5)}")
            }
            field = value
            if (value) {
                updateScaleAnimEndValue()
            }
        }
    /**
     * Queues drained once at the end of the respective phase; the fade-out queue is also drained
     * on cancel, the fade-in queue only on end.
     */
    private val mFadeOutAnimEndRunnables = mutableListOf<Runnable>()
    private val mFadeInAnimEndRunnables = mutableListOf<Runnable>()

    /**
     * Also empties the fade-in scale list, so updateScaleAnimEndValue has nothing to retarget
     * after this.
     */
    private fun clearAnimEndListeners() {
        fadeInScaleAnimationList.clear()
        mAnimEndListeners?.clear()
        mAnimEndListeners = null
    }

    /**
     * Hiding springs from the view's current alpha to 0; showing always starts at 0 whatever the
     * current alpha and springs to 1, so a visible view flashes to transparent when the fade-in
     * starts.
     */
    private fun getAlphaSpringAnimation(view: View, hide: Boolean, response: Float, bounce: Float = 0f): COUISpringAnimation {
        var fromValue: Float
        var toValue: Float
        if (hide) {
            fromValue = view.alpha
            toValue = 0f
        } else {
            fromValue = 0f
            toValue = 1f
        }
        return COUISpringAnimation(view, COUIDynamicAnimation.ALPHA, toValue).apply {
            setMinimumVisibleChange(0.00390625f)
            A.apply {
                a(bounce)
                d(response)
            }
            setStartValue(fromValue)
        }
    }

    /**
     * One alpha spring per view plus X and Y scale springs unless needInterceptScaleAnimal is set,
     * all played together. Example: with scale 1 each view starts at alpha 0 and scale 0.9 and
     * springs to 1 and 1, with FADE_IN_SCALE_BOUNCE on the scale springs only.
     */
    private fun getFadeInAnimation(
        views: List<View>,
        scale: Float,
        onAnimationStart: (() -> Unit)? = null,
        onAnimationEnd: (() -> Unit)? = null
    ): StackEditAnimationSet {
        val set = StackEditAnimationSet()
        val arrangeList = ArrayList<StackEditAnimationWrapper>()
        views.forEach {
            arrangeList.add(StackEditAnimationWrapper(getAlphaSpringAnimation(it, false, FADE_IN_ALPHA_RESPONSE)))
            if (!needInterceptScaleAnimal) {
                val wrapperX = StackEditAnimationWrapper(getScaleXSpringAnimation(it, false, scale, SCALE_IN_RESPONSE, FADE_IN_SCALE_BOUNCE))
                val wrapperY = StackEditAnimationWrapper(getScaleYSpringAnimation(it, false, scale, SCALE_IN_RESPONSE, FADE_IN_SCALE_BOUNCE))
                arrangeList.add(wrapperX)
                arrangeList.add(wrapperY)
                // Recorded so a later switch of needInterceptScaleAnimal to true can retarget
                // these springs mid-flight.
                fadeInScaleAnimationList.add(wrapperX)
                fadeInScaleAnimationList.add(wrapperY)
            }
        }

        set.playTogether(arrangeList as List<StackEditAnimationWrapper>)
        set.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                onAnimationStart?.invoke()
            }

            // Queued fade-in runnables run before the caller's onAnimationEnd, so in
            // transitionPage they run before the toggle bar reset and finish.
            override fun onAnimationEnd(animation: Animator) {
                if (mFadeInAnimEndRunnables.isNotEmpty()) {
                    for (item in mFadeInAnimEndRunnables) {
                        item.run()
                    }
                    mFadeInAnimEndRunnables.clear()
                }
                onAnimationEnd?.invoke()
            }

            override fun onAnimationRepeat(animation: Animator) {}

            override fun onAnimationCancel(animation: Animator) {
                set.end()
            }
        })
        return set
    }

    /**
     * Every spring starts from the view's current alpha and scale, so a fade-out begun mid-fade-in
     * continues smoothly. Only views[0]'s alpha spring carries the threshold listener; with an
     * empty list nothing is notified.
     */
    private fun getFadeOutAnimation(
        views: List<View>,
        scale: Float,
        onAnimationStart: (() -> Unit)? = null,
        onAnimationEnd: (() -> Unit)? = null
    ): StackEditAnimationSet {
        val set = StackEditAnimationSet()
        val arrangeList = ArrayList<StackEditAnimationWrapper>()
        // Captured per set, so each new fade-out set can notify once again.
        var notify = true
        for (index in views.indices) {
            val it = views[index]
            val alphaViewWrapper = StackEditAnimationWrapper(getAlphaSpringAnimation(it, true, FADE_OUT_ALPHA_RESPONSE))
            if (index == 0) {
                alphaViewWrapper.addUpdateListenerForSpringAnim { _, alpha, _ ->
                    if (notify && alpha <= ALPHA_THRESHOLD) {
                        notify = false
                        notifySmartEngineCardSizeChange()
                    }
                }
            }
            arrangeList.add(alphaViewWrapper)
            if (!needInterceptScaleAnimal) {
                val wrapperX = StackEditAnimationWrapper(getScaleXSpringAnimation(it, true, scale, SCALE_OUT_RESPONSE))
                val wrapperY = StackEditAnimationWrapper(getScaleYSpringAnimation(it, true, scale, SCALE_OUT_RESPONSE))
                arrangeList.add(wrapperX)
                arrangeList.add(wrapperY)
            }
        }
        set.playTogether(arrangeList as List<StackEditAnimationWrapper>)
        set.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                // Marks the fade-out as running before the caller's start callback, so code in
                // that callback already sees it.
                mFadeOutAnimRunning = true
                onAnimationStart?.invoke()
            }

            // Queued runnables run, then the flag clears, then the caller's callback, which in
            // transitionPage runs layoutSetting.
            override fun onAnimationEnd(animation: Animator) {
                if (mFadeOutAnimEndRunnables.isNotEmpty()) {
                    for (item in mFadeOutAnimEndRunnables) {
                        item.run()
                    }
                    mFadeOutAnimEndRunnables.clear()
                }
                mFadeOutAnimRunning = false
                onAnimationEnd?.invoke()
            }

            override fun onAnimationRepeat(animation: Animator) {}

            // Resets both flags and still drains the queued fade-out runnables so queued work is
            // not lost; this listener does not call the caller's onAnimationEnd itself.
            override fun onAnimationCancel(animation: Animator) {
                mHasFadeOutAnim = false
                mFadeOutAnimRunning = false
                if (mFadeOutAnimEndRunnables.isNotEmpty()) {
                    for (item in mFadeOutAnimEndRunnables) {
                        item.run()
                    }
                    mFadeOutAnimEndRunnables.clear()
                }
            }
        })
        return set
    }

    /**
     * Always returns SCALE_BEGIN, that is 1, whatever launcher is passed.
     */
    private fun getScale(launcher: Launcher?): Float {
        val scale = SCALE_BEGIN
        return scale
    }

    /**
     * Hiding starts from the view's current scaleX; showing starts at 0.9 times scale.
     * getScaleYSpringAnimation below mirrors this for scaleY.
     */
    private fun getScaleXSpringAnimation(view: View, hide: Boolean, scale: Float, response: Float, bounce: Float = 0f): COUISpringAnimation {
        val fromValue: Float = if (hide) {
            view.scaleX
        } else {
            SCALE_END * scale
        }
        val viewProperty = COUIDynamicAnimation.SCALE_X
        return getScaleSpringAnimation(view, hide, scale, fromValue, viewProperty, response, bounce)
    }

    private fun getScaleYSpringAnimation(view: View, hide: Boolean, scale: Float, response: Float, bounce: Float = 0f): COUISpringAnimation {
        val fromValue: Float = if (hide) {
            view.scaleY
        } else {
            SCALE_END * scale
        }
        val viewProperty = COUIDynamicAnimation.SCALE_Y
        return getScaleSpringAnimation(view, hide, scale, fromValue, viewProperty, response, bounce)
    }

    /**
     * Target is 0.9 times scale when hiding and scale when showing; with scale 1, fade-out runs
     * from the current scale to 0.9 and fade-in from 0.9 to 1.
     */
    private fun getScaleSpringAnimation(view: View, hide: Boolean, scale: Float, fromValue: Float, viewProperty: COUIDynamicAnimation.ViewProperty, response: Float, bounce: Float = 0f): COUISpringAnimation {
        val toValue: Float = if (hide) {
            SCALE_END * scale
        } else {
            scale
        }
        return COUISpringAnimation(view, viewProperty, toValue).apply {
            setMinimumVisibleChange(0.002f)
            A.apply {
                a(bounce)
                d(response)
            }
            setStartValue(fromValue)
        }
    }

    /**
     * A null state counts as not editing.
     */
    private fun isEditState(state: LauncherState?): Boolean {
        return state == LauncherState.TOGGLE_BAR || state == LauncherState.PAGE_PREVIEW
    }

    /**
     * Does nothing when card ratio is disabled or the current screen map is null. A stack group
     * stands in for its visible child when it has one; only a TitleCardView whose tag is a
     * LauncherCardInfo, whose card is an AppCard with category 2 and which is not a theme card is
     * notified, and only when both its smartView and UI data exist.
     */
    internal fun notifySmartEngineCardSizeChange() {
        if (!LauncherCardUtil.disableCardRatio()) {
            val workspaceItems = LayoutSettingsHelper.getCurrentScreenChildrenMap()
            if (workspaceItems == null) return
            workspaceItems.forEach { (_, entry) ->
                var childView: View? = entry.first
                if (childView is StackGroupView) {
                    val stackView = childView.getCurrentVisibleView(false)
                    if (stackView != null) {
                        childView = stackView
                    }
                }
                if (null != childView) {
                    val cardInfo = childView!!.tag as? LauncherCardInfo
                    if (cardInfo != null) {
                        val launcherView = childView!!
                        if (launcherView is TitleCardView) {
                            val titleCardView = launcherView as TitleCardView
                            val card = titleCardView.card
                            if (card is AppCard && cardInfo.mCategory == 2
                                && !cardInfo.isThemeCard
                            ) {
                                val bundle = Bundle()
                                val garsatiaUIData: GarsatiaUIData? = titleCardView.cardModel?.cardModel?.getUiData()
                                val smartView = titleCardView.smartView
                                if (smartView != null && garsatiaUIData != null) {
                                    bundle.putByteArray("data", garsatiaUIData.data)
                                    bundle.putString("name", garsatiaUIData.name)
                                    bundle.putLong("version", garsatiaUIData.version.toLong())
                                    // A missing themeId is sent as 0, and a null value as a null
                                    // byte array.
                                    bundle.putInt("themeId", garsatiaUIData.themeId ?: 0)
                                    bundle.putSerializable("idMaps", garsatiaUIData.idMaps)
                                    bundle.putByteArray("value", garsatiaUIData.value?.toByteArray())
                                    bundle.putBoolean("forceChangeCardUI", garsatiaUIData.forceChangeCardUI)
                                    bundle.putString("extras", garsatiaUIData.extraMsg)
                                    // Joined with ampersands, e.g. card type 3, id 7 and host 1
                                    // give "3&7&1".
                                    val cardUniqueId =
                                        cardInfo.mCardType.toString() + "&" + cardInfo.mCardId + "&" + cardInfo.mHostId
                                    bundle.putString("cardIdentify", cardUniqueId)
                                    (card as AppCard).onSizeChange(smartView, bundle)
                                } else {
                                    LogUtils.d(TAG, "notifySmartEngineCards smartView or uiData is null")
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private fun removeAnimEndListener(listener: OnAnimationEndListener) {
        mAnimEndListeners?.remove(listener)
    }

    /**
     * Retargets each recorded fade-in scale spring to value, 1 by default, without restarting it
     * from its start value.
     */
    private fun updateScaleAnimEndValue(value: Float = SCALE_BEGIN) {
        for (wrapper in fadeInScaleAnimationList) {
            wrapper.animateToFinalPosition(value)
        }
    }

    interface OnAnimationEndListener {
        fun onAnimationEnd()
    }

    fun fadeOutAnimIsRunning(): Boolean {
        return mFadeOutAnimRunning
    }

    fun setFadeOutAnimIsRunning(mFadeOutAnimRunning: Boolean) {
        this.mFadeOutAnimRunning = mFadeOutAnimRunning
    }

    /**
     * False when no set exists, which includes the time after the last set ended or was cancelled.
     */
    fun isRunning(): Boolean {
        return mFadeAnimationSet?.isRunning ?: false
    }

    /**
     * Duplicates are ignored, so a listener registered twice is called once per end.
     */
    fun addAnimEndListener(listener: OnAnimationEndListener) {
        if (null == mAnimEndListeners) {
            mAnimEndListeners = ArrayList()
        }
        if (null != mAnimEndListeners && !mAnimEndListeners!!.contains(listener)) {
            mAnimEndListeners!!.add(listener)
        }
    }

    /**
     * Cancels the running set first, then drops the end listeners.
     */
    fun clearAnimAndListener() {
        clearAnimations()
        clearAnimEndListeners()
    }

    /**
     * The runnable waits for the next end of a fade-in set; if none ends, it stays queued.
     */
    fun postDelayFadeInAnimEndRunnable(endRunnable: Runnable) {
        LogUtils.d(TAG, "postDelayFadeInAnimEndRunnable endRunnable:$endRunnable, caller:${Debug.getCallers(7)}")
        mFadeInAnimEndRunnables.add(endRunnable)
    }

    /**
     * The runnable waits for the next end or cancel of a fade-out set.
     */
    fun postDelayFadeOutAnimEndRunnable(endRunnable: Runnable) {
        LogUtils.d(TAG, "postDelayFadeOutAnimEndRunnable endRunnable:$endRunnable, caller:${Debug.getCallers(7)}")
        mFadeOutAnimEndRunnables.add(endRunnable)
    }

    /**
     * Cancels only a running set, before removing its listeners, so cancel callbacks still run. It
     * then forgets the set, the fade-in scale springs and the fade-out flag, and hides the arrange
     * category tips without animation.
     */
    fun clearAnimations() {
        if (mFadeAnimationSet != null && mFadeAnimationSet!!.isRunning) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "clearAllAnimations")
            }
            mFadeAnimationSet?.cancel()
        }
        mFadeAnimationSet?.removeAllListeners()
        mFadeAnimationSet = null

        fadeInScaleAnimationList.clear()
        mHasFadeOutAnim = false

        CommonUtils.getLauncher()?.toggleBarManager?.arrangeTips?.dismissArrangeCategoryTips(false)
    }

    /**
     * The whole workspace when a fold screen is expanded, otherwise the single page.
     */
    fun getTargetView(workspace: Workspace<*>, cellLayout: CellLayout): View {
        return if (ScreenUtils.isFoldScreenExpanded()) {
            workspace
        } else {
            cellLayout
        }
    }

    /**
     * Brings the top view's alpha back to 1 only in the toggle-bar state when the apply button's
     * alpha is exactly 0; shows the navigation bar whenever its reported visibility is null or not
     * 0.
     */
    fun resetToggleBarViewAndNavigationBar() {
        val state = CommonUtils.getLauncher()?.stateManager?.state
        val isToggleBarState = state == LauncherState.TOGGLE_BAR
        val isAlpha0 =
            CommonUtils.getLauncher()?.toggleBarManager?.toggleToolbar?.applyBtn?.alpha == 0.0f
        if (isToggleBarState && isAlpha0) {
            CommonUtils.getLauncher()?.toggleBarManager?.animateTopViewAlpha(1.0f)
        }
        val navigationBarVisibility =
            ArrangeLayoutSpringAnimationHelper.getInstance().getNavigationBar()
        if (navigationBarVisibility == null || navigationBarVisibility != 0) {
            ArrangeLayoutSpringAnimationHelper.getInstance().showNavigationBar()
        }
    }

    /**
     * Entry point for a page-layout change. isNeedFadeOut and isNeedFadeIn select which phases
     * play; layoutSetting applies the new layout between them and finish runs after the fade-in
     * ends.
     */
    fun transitionPage(
        launcher: Launcher?,
        workspace: Workspace<*>,
        cellLayouts: List<CellLayout>,
        hotSeat: Hotseat?,
        layoutSetting: () -> Unit,
        finish: () -> Unit,
        isNeedFadeOut: Boolean,
        isNeedFadeIn: Boolean,
        isArrangeAnim: Boolean
    ) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "transitionPage ${Debug.getCallers(5)}")
        }
        // Stops any set from this helper and from the arrange helper so that two sets never drive
        // the same views.
        mHasFadeOutAnim = false
        clearAnimations()
        ArrangeLayoutSpringAnimationHelper.getInstance().clearAnimations()
        // Even-indexed pages scale about the workspace's pivotX and odd-indexed ones about their
        // left edge; the pivots are reset only when the whole set ends, not on cancel.
        cellLayouts.forEachIndexed { index, cellLayout ->
            if (index % 2 == 0) {
                cellLayout.pivotX = workspace.pivotX
            } else {
                cellLayout.pivotX = 0f
            }
        }

        // All pages, drag-layer children that are the toggle-bar top view or page indicator with
        // alpha not exactly 1, and the hotseat if present, all animated by the same springs.
        val views: MutableList<View> = cellLayouts.toMutableList()
        if (null != launcher?.dragLayer) {
            for (i in 0 until launcher.dragLayer.childCount) {
                if ((launcher.dragLayer.getChildAt(i) is ToggleBarRootTopView
                            || launcher.dragLayer.getChildAt(i) is OplusPageIndicator)
                    && launcher.dragLayer.getChildAt(i).alpha != 1f
                ) {
                    views.add(launcher.dragLayer.getChildAt(i))
                }
            }
        }
        if (null != hotSeat) {
            views.add(hotSeat)
        }

        val scale = getScale(launcher)
        // layoutSetting runs as the fade-out ends, so the new layout is applied while the views
        // are invisible.
        val fadeOutAnimation = getFadeOutAnimation(
            views,
            scale,
            {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "fadeOutAnim start")
                }
            },
            {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "fadeOutAnim end, finish!")
                }

                layoutSetting()
            }
        )

        // The fade-in start redraws every page and runs layoutSetting again, so a fade-in played
        // alone still applies the layout; in the full sequence it runs twice.
        val fadeInAnimation = getFadeInAnimation(
            views,
            scale,
            {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "fadeInAnim start, layoutSetting!")
                }

                for (cellLayout in cellLayouts) {
                    cellLayout.invalidate()
                }

                layoutSetting()
            },
            {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "fadeInAnim end, finish!")
                }

                //reset toggleBarTopView
                resetToggleBarViewAndNavigationBar()

                finish()
            }
        )
        // Detaches the old set's listeners before replacing it, so its late callbacks cannot null
        // the new set.
        mFadeAnimationSet?.removeAllListeners()
        mFadeAnimationSet = StackEditAnimationSet()

        // Out only, in only, or otherwise, which includes both flags false, out then in in
        // sequence.
        if (isNeedFadeOut && !isNeedFadeIn) {
            if (isArrangeAnim) {
                mHasFadeOutAnim = true
            }
            mFadeAnimationSet?.play(StackEditAnimationWrapper(fadeOutAnimation))
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "fadeOutAnim play!")
            }
        } else if (isNeedFadeIn && !isNeedFadeOut) {
            mFadeAnimationSet?.play(StackEditAnimationWrapper(fadeInAnimation))
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "fadeInAnim play")
            }
        } else {
            // A no-padding app suggest card on the workspace adds a 50 ms empty animator between
            // the two phases.
            if (LauncherCardUtil.hasNoPaddingAppSuggestCardOnWorkspace()) {
                val delayAnimation = StackEditAnimationWrapper(ValueAnimator().setDuration(
                    APP_SUGGEST_NO_PADDING_DELAY_ANIMATION_DURATION))
                mFadeAnimationSet?.playSequentially(
                    StackEditAnimationWrapper(fadeOutAnimation),
                    delayAnimation,
                    StackEditAnimationWrapper(fadeInAnimation)
                )
            } else {
                mFadeAnimationSet?.playSequentially(
                    StackEditAnimationWrapper(fadeOutAnimation),
                    StackEditAnimationWrapper(fadeInAnimation)
                )
            }
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "playSequentially")
            }
        }

        mFadeAnimationSet?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                TracePrintUtil.asyncTraceBegin(TracePrintUtil.Type.LAYOUT_CHANGE_ANIMAL)
            }

            // Resets pivots, notifies end listeners through a copy so listeners that remove
            // themselves do not disturb the loop, closes the trace and forgets the set.
            override fun onAnimationEnd(animation: Animator) {
                cellLayouts.forEach {
                    it.resetPivot()
                }
                mAnimEndListeners?.let { listeners ->
                    for (listener in ArrayList(listeners)) {
                        // Stops early if the live list was emptied by an earlier listener in this
                        // loop.
                        if (listeners.isEmpty()) break
                        listener.onAnimationEnd()
                    }
                }
                TracePrintUtil.asyncTraceEnd(TracePrintUtil.Type.LAYOUT_CHANGE_ANIMAL)
                mFadeAnimationSet = null
            }

            override fun onAnimationRepeat(animation: Animator) {}

            // Only closes the trace and forgets the set; pivots stay as they are and end listeners
            // are not called.
            override fun onAnimationCancel(animation: Animator) {
                TracePrintUtil.asyncTraceEnd(TracePrintUtil.Type.LAYOUT_CHANGE_ANIMAL)
                mFadeAnimationSet = null
            }
        })

        mFadeAnimationSet?.start()
    }
}
