/*
 * Runs the spring-driven fade-out and fade-in of home-screen pages while the layout is being
 * rearranged, and adds helpers for the system bars, vibration, a SurfaceEffect overlay and card
 * size updates. transitionPage collects the current page's CellLayouts, plus neighbouring pages
 * depending on scroll and fold state, and the top bar and page indicator from the drag layer. It
 * also collects the non-stack item views inside those pages, builds scale and alpha spring sets
 * from all of these, and plays fade-out, fade-in or both in sequence. The shared instance holds
 * the running sets, the queues of fade-out and fade-in end runnables, the flag that suppresses
 * scale springs and the lazily created SurfaceEffect. clearAnimations runs first in every
 * transition so earlier sets are cancelled and detached, and queued end runnables run only from
 * the fade sets' end callbacks, plus cancel for fade-out.
 */
package com.android.launcher.togglebar.animation

import android.animation.Animator
import android.animation.ObjectAnimator
import android.os.Bundle
import android.os.Debug
import android.view.SurfaceControl
import android.view.View

import com.android.common.util.AppFeatureUtils
import com.android.common.util.PlatformLevelUtils
import com.android.common.util.ScreenUtils
import com.android.common.util.VibrationUtils
import com.android.launcher.AbsCellLayoutBgRender
import com.android.launcher.Launcher
import com.android.launcher.UiConfig
import com.android.launcher.pageindicators.OplusPageIndicator
import com.android.launcher.rotation.ScreenRotationHelper
import com.android.launcher.togglebar.ArrangeLayoutHelper
import com.android.launcher.togglebar.LayoutSettingsHelper
import com.android.launcher.togglebar.ToggleBarRootTopView
import com.android.launcher.togglebar.WordlessDesktopHelper
import com.android.launcher.togglebar.controller.ArrangeState
import com.android.launcher.togglebar.state.ToggleBarArrangeState
import com.android.launcher3.CellLayout
import com.android.launcher3.LauncherState
import com.android.launcher3.OplusCellLayout
import com.android.launcher3.Workspace
import com.android.launcher3.anim.Interpolators
import com.android.launcher3.card.LauncherCardInfo
import com.android.launcher3.card.LauncherCardUtil
import com.android.launcher3.card.TitleCardView
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.stack.utils.CommonUtils
import com.android.launcher3.stack.view.StackGroupView
import com.android.launcher3.stack.view.edit.StackEditAnimationSet
import com.android.launcher3.stack.view.edit.StackEditAnimationWrapper
import com.android.launcher3.util.DisplayController
import com.albelio.syseffect.SurfaceEffect
import com.garberex.appcompat.animation.dynamicanimation.COUIDynamicAnimation
import com.garberex.appcompat.animation.dynamicanimation.COUISpringAnimation
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.quickstep.utils.TracePrintUtil
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import garsatia.app.AppCard

/**
 * Callers that go through instance or getInstance share one object, so they share the same
 * animation sets, end-runnable queues, interception flag and SurfaceEffect.
 */
class ArrangeLayoutSpringAnimationHelper {

    companion object {
        const val TAG = "ArrangeLayoutSpringAnimationHelper"
        private const val SHOW_BOTTOM_DIALOG_MIN_ALPHA = 1f
        private const val DURATION_HIGHLIGHT_BG_ANIM = 500L
        private const val DURATION_HIGHLIGHT_BG_ANIM_FADE_OUT = 200L

        @JvmField val instance = ArrangeLayoutSpringAnimationHelper()
        private const val VIBRATE_DELAY = 75L
        private var ARRANGE_SOUND_DELAY = 500L

        private const val ALPHA_THRESHOLD = 0.1f
        private const val FADE_ALPHA_BOUNCE = 0f
        private const val FADE_IN_ALPHA_RESPONSE = 0.4f
        private const val FADE_IN_SCALE_BOUNCE = 0.35f
        /**
         * Alpha fade-out response is chosen in both fade-out builders: 0.3 when withCoeAnim is
         * true, otherwise 0.15.
         */
        private const val FADE_OUT_ALPHA_RESPONSE = 0.3f
        private const val FADE_OUT_ALPHA_WITHOUT_RESPONSE = 0.15f

        /**
         * Wait in ms before the fade-out-only path of transitionPage starts the separate
         * CellLayout alpha set: 225 with withCoeAnim, otherwise 150.
         */
        private const val FADE_OUT_DELAY_WITHOUT_COE_ANIM = 150L
        private const val FADE_OUT_DELAY_WITH_COE_ANIM = 225L

        const val FADE_IN_COE_SYS_EFFECT_ANIM_NAME = "Appear_DTZ"
        const val FADE_OUT_COE_SYS_EFFECT_ANIM_NAME = "Disappear"
        const val FADE_IN_COE_SYS_EFFECT_ANIM_NAME_TABLET = "Appear_DTZ_Tablet"
        const val FADE_OUT_COE_SYS_EFFECT_ANIM_NAME_TABLET = "Disappear_Tablet"
        const val LOADING_COE_SYS_EFFECT_ANIM_NAME = "Loading"

        const val LOADING_COE_SYS_EFFECT_ANIM_NAME_TABLET = "Loading_Tablet"
        const val COE_SYS_EFFECT_ASSETS = "magic_cube_launcher_v1.68.coz"
        private const val COE_SYS_EFFECT_MIN_ALPHA = 0.01f
        private const val MIN_VISIBLE_CHANGE_SCALE = 0.0005f

        const val SHOULD_SHOW_CELLLAYOUT_BACKGROUND_ALPHA = 1.0f
        const val DEBUG = false
        const val ALL_ANIM_NAME = "all"

        private const val SCALE_FADE_IN_BOUNCE = 0.4f
        /**
         * Fade-in scale bounce drops from 0.4 to 0.25 when UiConfig reports 7 or more rows;
         * fade-out scale springs always use 0.
         */
        private const val SCALE_FADE_IN_BOUNCE_OVER_SEVEN_SPAN_Y = 0.25f

        private const val SCALE_FADE_OUT_BOUNCE = 0f
        private const val TRANS_RESPONSE = 0.6f
        private const val TRANSY_MAX = 10f
        private const val TRANSX_MAX = 20f

        private const val SCALE_IN_RESPONSE = 0.5f
        private const val SCALE_OUT_RESPONSE = 0.3f
        private const val SCALE_BEGIN = 1f
        private const val SCALE_END = 0.6f
        private const val SCALE_TRANS_DAMPING = 1f
        private const val SCALE_TRANS_DAMPING_FOLD = 0.82f
        /**
         * Response levels one to five are picked by getViewScaleAnimationResponse from an item's
         * row distance to the middle rows, with edge columns taking the next level; at every level
         * the fade-in value is larger than the fade-out one.
         */
        private const val VIEW_SCALE_RESPONSE_LEVEL_ONE_FADE_IN = 0.5f

        private const val VIEW_SCALE_RESPONSE_LEVEL_ONE_FADE_OUT = 0.28f
        private const val VIEW_SCALE_RESPONSE_LEVEL_TWO_FADE_IN = 0.58f
        private const val VIEW_SCALE_RESPONSE_LEVEL_TWO_FADE_OUT = 0.33f

        private const val VIEW_SCALE_RESPONSE_LEVEL_THREE_FADE_IN = 0.66f
        private const val VIEW_SCALE_RESPONSE_LEVEL_THREE_FADE_OUT = 0.38f
        private const val VIEW_SCALE_RESPONSE_LEVEL_FORE_FADE_IN = 0.74f
        private const val VIEW_SCALE_RESPONSE_LEVEL_FORE_FADE_OUT = 0.41f
        private const val VIEW_SCALE_RESPONSE_LEVEL_FIVE_FADE_IN = 0.82f
        private const val VIEW_SCALE_RESPONSE_LEVEL_FIVE_FADE_OUT = 0.43f

        private const val NUMBER_THREE = 3
        /**
         * Integer paint alpha that playCellLayoutBackgroundAnim animates to or from 0.
         */
        private const val NORMAL_ALPHA = 38
        private const val VIEW_ROW_ONE = 1
        private const val VIEW_ROW_TWO = 2
        private const val VIEW_ROW_THREE = 3
        private const val VIEW_ROW_FORE = 4

        fun getInstance(): ArrangeLayoutSpringAnimationHelper {
            return instance
        }

        @JvmStatic
        fun isLevelAOrHigher(): Boolean {
            return PlatformLevelUtils.isAnimationLevel(2) || PlatformLevelUtils.isAnimationLevel(1)
        }
    }

    /**
     * Main set built by transitionPage; it is replaced on every call and set to null by
     * clearAnimations.
     */
    var mFadeAnimationSet: StackEditAnimationSet? = null
    // 消失动效
    var mFadeOutAnimationSet: StackEditAnimationSet? = null
    /**
     * Built once and reused by createCoeAnim; stopCoeAnim with ALL_ANIM_NAME drops it, so the next
     * createCoeAnim builds a fresh one.
     */
    private var mCoeSysEffectAnim: SurfaceEffect? = null
    private var mVelocity = 0
    private var mShouldShowArrangeCategoryTips = false
    /**
     * Fade-in scale springs are recorded here so setNeedInterceptScaleAnimal can send them to 1;
     * clearAnimations and clearAnimEndListeners empty it.
     */
    private var fadeInScaleAnimationList = mutableListOf<StackEditAnimationWrapper>()
    /**
     * Filled by postDelayFadeOutAnimEndRunnable; drained in insertion order when a fade-out set
     * ends or is cancelled.
     */
    private val mFadeoutAnimEndRunnables = mutableListOf<Runnable>()
    /**
     * Filled by postDelayFadeInAnimEndRunnable; drained only when the fade-in set ends normally,
     * never on its cancel.
     */
    private val mFadeInAnimEndRunnables = mutableListOf<Runnable>()
    /**
     * Created on the first addAnimEndListener call, kept free of duplicates, and reset to null by
     * clearAnimEndListeners.
     */
    var mAnimEndListeners: ArrayList<OnAnimationEndListener>? = null

    /**
     * Becomes true only in the fade-out-only path of transitionPage and stays true after that set
     * ends; the next transitionPage or a fade-out cancel clears it.
     */
    @JvmField var mHasFadeOutAnim = false

    /**
     * When true, both fade builders skip every item scale spring, so only the alpha springs are
     * built.
     */
    private var needInterceptScaleAnimal = false

    /**
     * Spring wrappers of the latest fade-out set; releaseFadeOutSpringWrappers cancels and clears
     * them during clearAnimations.
     */
    var mFadeOutAnim = mutableListOf<StackEditAnimationWrapper>()


    // 隐藏全面屏手势
    fun hideNavigationBar() {
        // Posted to the main executor so the decor view is changed on the UI thread; without a
        // launcher, a navigation bar, a window or a decor view nothing changes.
        Executors.MAIN_EXECUTOR.execute(Runnable {
            val launcher = CommonUtils.getLauncher()
            if (launcher != null && DisplayController.hasNavigationBar()) {
                val window = launcher.window
                if (window != null) {
                    val decorView = window.decorView
                    if (decorView != null) {
                        // Immersive-sticky hides the bars again after a swipe reveals them,
                        // fullscreen also hides the status bar, and requestLayout asks for a new
                        // layout pass under the changed flags.
                        decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        decorView.requestLayout()
                    }
                }
            }
        })
    }

    // 显示全面屏手势
    fun showNavigationBar() {
        Executors.MAIN_EXECUTOR.execute(Runnable {
            val launcher = CommonUtils.getLauncher()
            if (launcher != null && DisplayController.hasNavigationBar()) {
                val window = launcher.window
                if (window != null) {
                    val decorView = window.decorView
                    if (decorView != null) {
                        // SYSTEM_UI_FLAG_VISIBLE clears every flag that hideNavigationBar set,
                        // fullscreen included.
                        decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
                    }
                }
            }
        })
    }

    /**
     * Returns the decor view's current system UI flags: 0 when there is no launcher, and null when
     * the window or decor view is missing.
     */
    fun getNavigationBar(): Int? {
        val launcher = CommonUtils.getLauncher()
        return if (launcher != null) {
            launcher.window?.decorView?.systemUiVisibility
        } else 0
    }

    // 震动
    fun performVibrate() {
        // Vibrates 75 ms after the call through the launcher's handler; with no launcher or
        // handler nothing is posted.
        val launcher = CommonUtils.getLauncher()
        if (launcher != null) {
            launcher.mHandler?.postDelayed(Runnable {
                VibrationUtils.vibrate(launcher, 1)
            }, VIBRATE_DELAY)
        }
    }

    /**
     * Drops the recorded fade-in springs, the end listeners and both end-runnable queues without
     * running any queued runnable.
     */
    private fun clearAnimEndListeners() {
        fadeInScaleAnimationList.clear()
        if (mAnimEndListeners != null) {
            mAnimEndListeners!!.clear()
            mAnimEndListeners = null
        }
        mFadeoutAnimEndRunnables.clear()
        mFadeInAnimEndRunnables.clear()
    }

    // 统计需要变透明的其他cellLayout
    private fun countOtherNeedAlphaCelllayout(cellLayout: CellLayout, workspace: Workspace<*>, viewsAlphaCellLayouts: ArrayList<CellLayout>) {
        // 区分是不是通过workspace拖动过来的
        if (TracePrintUtil.isWorkspaceAnimating(TracePrintUtil.Type.WORKSPACE_SCROLL.id)) {
            // While a workspace scroll is animating, an expanded fold adds the pages at offsets 1,
            // 2, 3 and -1, -2, -3 from the current page, and other screens add only the pages at
            // +1 and -1.
            if (ScreenUtils.isFoldScreenExpanded()) {
                // 当前cellLayout 下一页 1
                // 当前cellLayout 再下一页 2
                // 当前cellLayout 要拖动的后一页 3
                // 当前cellLayout 前一页 -1
                // 当前cellLayout 前前一页 -2
                // 当前cellLayout 要拖动的前前一页 -3
                val offsetValue = intArrayOf(1, 2, 3, -1, -2, -3)
                for (offset in offsetValue) {
                    // getChildAt returns null for an index outside the children, so an offset past
                    // either end fails the CellLayout check; on page 0, offsets -1 to -3 add
                    // nothing.
                    val viewPage = workspace.getChildAt(workspace.currentPage + offset)
                    if (viewPage is CellLayout) {
                        viewsAlphaCellLayouts.add(viewPage)
                    }
                }
            } else {
                val b = workspace.getChildAt(workspace.currentPage + 1)
                if (b is CellLayout) {
                    viewsAlphaCellLayouts.add(b)
                }

                val t = workspace.getChildAt(workspace.currentPage - 1)
                if (t is CellLayout) {
                    viewsAlphaCellLayouts.add(t)
                }
            }
        } else {
            // 直接拖动到别的屏幕
            if (ScreenUtils.isFoldScreenExpanded()) {
                // 当前cellLayout 下一页 1
                // 当前cellLayout 再下一页 2
                val b = workspace.getChildAt(workspace.currentPage + 1)
                // Without a scroll only an expanded fold adds neighbours, the pages at +1 and +2;
                // the previous page is never added, and other screens add none.
                if (b is CellLayout) {
                    viewsAlphaCellLayouts.add(b)
                }
                val b1 = workspace.getChildAt(workspace.currentPage + 2)
                if (b1 is CellLayout) {
                    viewsAlphaCellLayouts.add(b1)
                }
            }
        }
    }

    /**
     * 开始编辑样式的拖动
     */
    fun transitionPage(launcher: Launcher?, workspace: Workspace<*>, layoutSetting: () -> Unit, finish: () -> Unit, isNeedFadeOut: Boolean, isNeedFadeIn: Boolean, withCoeAnim: Boolean) {
        // Three sets are built from the same collected views: fadeOutAnim (item shrink plus top
        // bar and indicator alpha), fadeOutAlphaViewAnim (CellLayout alpha) and fadeInAnim (item
        // grow plus alpha of every collected view); the two flags decide which of them play.
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "transitionPage: isNeedFadeOut: $isNeedFadeOut, isNeedFadeIn: $isNeedFadeIn ${Debug.getCallers(5)}")
        }
        // 清除一下之前的动画
        clearAnimations()
        // Starts false on every call; only the fade-out-only branch below sets it to true again.
        mHasFadeOutAnim = false
        LayoutSpringAnimationHelper.getInstance().clearAnimations()

        // 需要变透明的Celllayout
        val viewsAlphaCellLayouts = ArrayList<CellLayout>()
        // 需要单独变透明的其他元素
        val viewsAlphaOther = ArrayList<View>()
        // 需要做缩放的有那几个
        val viewsScaleTransByItemInfo = ArrayList<View>()

        // Neighbouring pages are considered only when the current page is a CellLayout, and the
        // current page itself is always faded in that case.
        val currI = workspace.currentPage
        val cellLayout = workspace.getChildAt(currI)
        if (cellLayout is CellLayout) {
            viewsAlphaCellLayouts.add(cellLayout)
            countOtherNeedAlphaCelllayout(cellLayout, workspace, viewsAlphaCellLayouts)
        }

        // 把小白点和topbar去除
        val dragLayer = launcher?.dragLayer
        // Only top bar and page indicator children of the drag layer are faded separately; a null
        // launcher leaves this list empty.
        if (dragLayer != null) {
            for (i in 0 until dragLayer.childCount) {
                if (dragLayer.getChildAt(i) is ToggleBarRootTopView || dragLayer.getChildAt(i) is OplusPageIndicator) {
                    viewsAlphaOther.add(dragLayer.getChildAt(i))
                }
            }
        }

        // 需要消失的样式
        for (cellLayout in viewsAlphaCellLayouts) {
            // Every item gets its pivot moved to the scale centre, but stack items are kept out of
            // the scale list and so get no scale springs.
            cellLayout.mapOverItems({ info, view ->
                workspace.setPivotToScaleCenter(view, cellLayout)
                if (!info.mIsStackItem) {
                    viewsScaleTransByItemInfo.add(view)
                }
                false
            }, true)
        }

        // getScale returns 1, so scale springs run between 0.6 and 1 exactly.
        val scale = getScale(launcher)

        val fadeOutAnim = getFadeOutAnimation(launcher, viewsScaleTransByItemInfo, scale, workspace, viewsAlphaOther, withCoeAnim, null, null)

        // Built on every call but played only in the fade-out-only branch, where it is posted with
        // a delay.
        val fadeOutAlphaViewAnim = getFadeOutAlphaAnimation(launcher, viewsAlphaCellLayouts, withCoeAnim, null, null)

        // The TransitionPageFadeInAction wrapping layoutSetting is invoked when the fade-in set
        // starts; the end lambda stops the SurfaceEffect and then calls finish.
        val fadeInAnim = getFadeInAnimation(launcher, viewsAlphaCellLayouts, viewsAlphaOther, viewsScaleTransByItemInfo,
                scale, workspace, TransitionPageFadeInAction(layoutSetting), {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "fadeInAnim end, finish!:mCoeSysEffectAnim :${getMCoeSysEffectAnim()}")
            }
            stopCoeAnim(ALL_ANIM_NAME)
            finish()
        })

        mFadeAnimationSet?.removeAllListeners()
        mFadeAnimationSet = StackEditAnimationSet()
        if (isNeedFadeOut && !isNeedFadeIn) {
            mFadeAnimationSet!!.play(StackEditAnimationWrapper(fadeOutAnim))
            // The alpha set is replaced here, so a leftover set from an earlier call loses its
            // listeners before the new one is posted.
            mFadeOutAnimationSet?.removeAllListeners()
            mFadeOutAnimationSet = StackEditAnimationSet()

            // 有coe动画时延迟更长
            val delay =
                if(withCoeAnim) FADE_OUT_DELAY_WITH_COE_ANIM else FADE_OUT_DELAY_WITHOUT_COE_ANIM

            launcher?.mHandler?.postDelayed(
                Runnable {
                    // Runs on the launcher handler after the delay; if clearAnimations ran in
                    // between, mFadeOutAnimationSet is null and the ?. calls do nothing.
                    mFadeOutAnimationSet?.play(StackEditAnimationWrapper(fadeOutAlphaViewAnim))
                    mFadeOutAnimationSet?.start()
                    fadeOutAnimation()
                },
                delay
            )

            // Other code reads this through getMHasFadeOutAnim to know a fade-out without a
            // following fade-in was started.
            mHasFadeOutAnim = true
            LogUtils.d(TAG, "fadeOutAnim play!")
        } else if (isNeedFadeIn && !isNeedFadeOut) {
            mFadeAnimationSet!!.play(StackEditAnimationWrapper(fadeInAnim))
            LogUtils.d(TAG, "fadeInAnim! play")
        } else {
            // Both flags true, or both false, end up here: fade-out and then fade-in play one
            // after the other, and the separate CellLayout alpha set is not used.
            mFadeAnimationSet!!.playSequentially(StackEditAnimationWrapper(fadeOutAnim), StackEditAnimationWrapper(fadeInAnim))
        }
        mFadeAnimationSet!!.addListener(
                TransitionPageAnimatorListener(viewsScaleTransByItemInfo, this, viewsScaleTransByItemInfo, viewsAlphaCellLayouts, this, viewsAlphaCellLayouts)
        )

        LogUtils.d(TAG, "mFadeAnimationSet start!:$mFadeAnimationSet")
        mFadeAnimationSet!!.start()
    }

    private fun getScale(launcher: Launcher?): Float {
        return 1f
    }

    // 切换样式按钮的拖动
    private fun getFadeInAnimation(launcher: Launcher?, viewsAlphaCellLayouts: List<View>, viewsAlphaOther: List<View>, viewsScaleTransByItemInfo: List<View>,
                                   scale: Float, workspace: Workspace<*>, onStart: (() -> Unit)? = null,
                                   onEnd: (() -> Unit)? = null): StackEditAnimationSet {
        val animationSet = StackEditAnimationSet()
        val springAnimations = mutableListOf<StackEditAnimationWrapper>()

        // Each non-intercepted item gets X and Y scale springs toward 1, also recorded in
        // fadeInScaleAnimationList so setNeedInterceptScaleAnimal can send them to 1 while they
        // run.
        viewsScaleTransByItemInfo.forEach {
            if (needInterceptScaleAnimal) {
                return@forEach
            }
            val scaleXIn = StackEditAnimationWrapper(
                    getScaleXSpringAnimation(it, false, scale, false, SCALE_IN_RESPONSE, SCALE_FADE_IN_BOUNCE)
            )
            val scaleYIn = StackEditAnimationWrapper(
                    getScaleYSpringAnimation(it, false, scale, false, SCALE_IN_RESPONSE, SCALE_FADE_IN_BOUNCE)
            )
            springAnimations.add(scaleXIn)
            springAnimations.add(scaleYIn)
            fadeInScaleAnimationList.add(scaleXIn)
            fadeInScaleAnimationList.add(scaleYIn)
        }

        // Both flags are shared by every alpha update action and by the cancel handler; the cancel
        // handler shows the bottom sheet only if the first flag is still false, and sets it before
        // doing so.
        val isHasShowBottomSheetCheck = Ref.BooleanRef()
        val isHasShowBottomSheet = Ref.BooleanRef()
        val viewToAlpha = mutableListOf<View?>()
        viewToAlpha.addAll(viewsAlphaCellLayouts)
        viewToAlpha.addAll(viewsAlphaOther)

        // Every CellLayout and separate view gets an alpha spring toward 1; value!! only satisfies
        // the nullable list type, because both source lists hold non-null views.
        viewToAlpha.forEach { value ->
            val wrapper = StackEditAnimationWrapper(
                    getAlphaSpringAnimation(value!!, false, FADE_IN_ALPHA_RESPONSE, FADE_ALPHA_BOUNCE)
            )
            springAnimations.add(wrapper)
            wrapper.addUpdateListenerForSpringAnim(
                    FadeInAnimationAction(launcher, isHasShowBottomSheetCheck, this, isHasShowBottomSheet, workspace, viewsAlphaCellLayouts)
            )
        }

        animationSet.playTogether(springAnimations)
        animationSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(TAG, "fadeInAnimSet onStart!")
                }
                onStart?.invoke()
            }

            // The queued fade-in runnables run before resetViewParams, so they see the views
            // before their scale, translation and page alpha are restored.
            override fun onAnimationEnd(animation: Animator) {
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(TAG, "fadeInAnimSet onEnd!")
                }
                stopCoeAnim(ALL_ANIM_NAME)
                runFadeInAnimEndRunnable()
                resetViewParams(viewsScaleTransByItemInfo, workspace)
                onEnd?.invoke()
            }

            // Cancel does not drain the fade-in queue; those runnables stay queued until a later
            // fade-in ends or clearAnimEndListeners drops them.
            override fun onAnimationCancel(animation: Animator) {
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(TAG, "fadeInAnimSet onCancel!")
                }
                stopCoeAnim(ALL_ANIM_NAME)
                // 取消时确保bottomSheet只显示一次
                if (!isHasShowBottomSheetCheck.element) {
                    isHasShowBottomSheetCheck.element = true
                    showBottomSheet(launcher)
                }
                animationSet.end()
                resetViewParams(viewsScaleTransByItemInfo, workspace)
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })
        return animationSet
    }

    private fun getFadeOutAlphaAnimation(launcher: Launcher?, viewsAlpha: List<View>, withCoeAnim: Boolean, onStart: (() -> Unit)? = null, onEnd: (() -> Unit)? = null): StackEditAnimationSet {
        val animatorSet = StackEditAnimationSet()
        val alphaOutAnims = mutableListOf<StackEditAnimationWrapper>()

        var i = 0
        val response = if(withCoeAnim) FADE_OUT_ALPHA_RESPONSE else FADE_OUT_ALPHA_WITHOUT_RESPONSE
        for (alphaItem in viewsAlpha) {
            val wrapper = StackEditAnimationWrapper(
                getAlphaSpringAnimation(alphaItem, true, response, FADE_ALPHA_BOUNCE)
            )
            // Only the first view's spring gets a FadeOutAlphaAnimationAction, while every spring
            // gets its own DealWhenAlphaAnimUpdateAction through dealWhenAlphaAnimUpdate.
            if (i == 0) {
                wrapper.addUpdateListenerForSpringAnim(
                        FadeOutAlphaAnimationAction(Ref.BooleanRef(), this)
                )
            }
            alphaOutAnims.add(wrapper)
            i++
            dealWhenAlphaAnimUpdate(launcher, wrapper)
        }
        animatorSet.playTogether(alphaOutAnims)
        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                onStart?.invoke()
            }

            // End and cancel both drain the fade-out queue and call onEnd, so queued work runs
            // however the alpha fade stops.
            override fun onAnimationEnd(animation: Animator) {
                runFadeOutAnimEndRunnable()
                onEnd?.invoke()
            }

            override fun onAnimationCancel(animation: Animator) {
                runFadeOutAnimEndRunnable()
                onEnd?.invoke()
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })

        return animatorSet
    }

    private fun getAlphaSpringAnimation(view: View, isHide: Boolean, alphaResponse: Float, bounce: Float = 0f): COUISpringAnimation {
        // alpha is the view's current alpha when hiding and 0 when showing, and the constructor
        // target is 0 or 1 to match; for example, hiding a view at 0.7 gives alpha 0.7 and target
        // 0.
        val alpha = if (isHide) view.alpha else 0f
        val target = if (isHide) 0f else 1f


        return COUISpringAnimation(view, COUIDynamicAnimation.z, target).apply {
            // 透明度最小可见变化 1/256
            k(0.00390625f)
            // 设置回弹和响应
            A.a(bounce)
            A.d(alphaResponse)
            m(alpha)
        }
    }

    /**
     * Each call creates a new BooleanRef, so no two springs share a flag.
     */
    fun dealWhenAlphaAnimUpdate(launcher: Launcher?, alphaAnim: StackEditAnimationWrapper) {
        alphaAnim.addUpdateListenerForSpringAnim(
                DealWhenAlphaAnimUpdateAction(Ref.BooleanRef(), alphaAnim, this)
        )
    }

    // 消失动画
    private fun getFadeOutAnimation(launcher: Launcher?, views: List<View>, scale: Float,  workspace: Workspace<*>, viewsAlpha: List<View>, withCoeAnim: Boolean, onStart: (() -> Unit)? = null, onEnd: (() -> Unit)? = null): StackEditAnimationSet {
        val animatorSet = StackEditAnimationSet()
        val springAnimations = mutableListOf<StackEditAnimationWrapper>()


        // Items head for 0.6 with bounce 0, and each item's response comes from its row through
        // getViewScaleAnimationResponse.
        views.forEach {
            if (needInterceptScaleAnimal) {
                return@forEach
            }
            val scaleXOut = StackEditAnimationWrapper(
                    getScaleXSpringAnimation(it, true, scale, true, SCALE_OUT_RESPONSE, SCALE_FADE_OUT_BOUNCE)

            )
            val scaleYOut = StackEditAnimationWrapper(
                    getScaleYSpringAnimation(it, true, scale, true, SCALE_OUT_RESPONSE, SCALE_FADE_OUT_BOUNCE)
            )
            springAnimations.add(scaleXOut)
            springAnimations.add(scaleYOut)
        }

        val response = if(withCoeAnim) FADE_OUT_ALPHA_RESPONSE else FADE_OUT_ALPHA_WITHOUT_RESPONSE
        // Only the separate views, the top bar and page indicator from transitionPage, fade here;
        // CellLayout alpha belongs to getFadeOutAlphaAnimation.
        viewsAlpha.forEach {
            springAnimations.add(
                StackEditAnimationWrapper(
                    getAlphaSpringAnimation(it, true, response, FADE_ALPHA_BOUNCE)
                )
            )
        }

        // Kept so clearAnimations can cancel these springs after the set reference is gone.
        mFadeOutAnim = springAnimations
        animatorSet.playTogether(springAnimations)
        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(TAG, "getFadeOutAnimation onStart!")
                }
                // dealExtraItemAnim runs when the set starts, not when it is built, so the
                // background, top view and dialog changes begin together with the shrink.
                dealExtraItemAnim(launcher, workspace)

                onStart?.invoke()
            }

            override fun onAnimationEnd(animation: Animator) {
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(TAG, "getFadeOutAnimation onEnd!")
                }
                // Fade-out end runnables run here if there is no separate alpha set or it is no
                // longer running. Otherwise that set's own end or cancel listener runs them, so
                // each queued runnable runs once.
                if (mFadeOutAnimationSet==null||!mFadeOutAnimationSet!!.isRunning()) {
                    runFadeOutAnimEndRunnable()
                }
                onEnd?.invoke()
            }

            // Only cancel clears mHasFadeOutAnim and restores item scale and page alpha through
            // resetViewParams; a normal end leaves both as they are.
            override fun onAnimationCancel(animation: Animator) {
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(TAG, "getFadeOutAnimation onCancel!")
                }
                animatorSet.end()
                mHasFadeOutAnim = false
                resetViewParams(views, workspace)
                if (mFadeOutAnimationSet==null||!mFadeOutAnimationSet!!.isRunning()) {
                    runFadeOutAnimEndRunnable()
                }
                onEnd?.invoke()
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })

        return animatorSet
    }

    /**
     * Each step has its own guard: backgrounds fade over 200 ms only on an expanded fold, the top
     * view fades only in TOGGLE_BAR, and the dialog closes only when the top state is a
     * ToggleBarArrangeState.
     */
    fun dealExtraItemAnim(launcher: Launcher?, workspace: Workspace<*>){
        // 底板去除
        playCellLayoutBackgroundAnim(workspace, true, DURATION_HIGHLIGHT_BG_ANIM_FADE_OUT)
        // topView逐渐消失
        if (launcher?.stateManager?.state == LauncherState.TOGGLE_BAR) {
            launcher?.toggleBarManager?.animateTopViewAlpha(0f)
        }
        // 关闭底部弹窗
        val state = launcher?.toggleBarManager?.topState
        if (state is ToggleBarArrangeState) {
            state.mUiController?.dismissBottomAlertDialog(false)
        }
    }

    // 响应和回弹由行位置决定，传入的scaleResponse和bounce不使用
    private fun getScaleXSpringAnimation(view: View, isHide: Boolean, scale: Float, isFadeOut: Boolean, scaleResponse: Float, bounce: Float = 0f): COUISpringAnimation {
        // The startValue passed on is the view's current scaleX when hiding and 0.6 × scale
        // otherwise; bounce is 0 for fade-out, else 0.25 or 0.4 by row count.
        return getScaleSpringAnimation(view, isHide, scale, if (isHide) view.scaleX else SCALE_END * scale, COUIDynamicAnimation.u,
            getViewScaleAnimationResponse(view, isHide),
            if(isFadeOut) 0f else if(UiConfig.getRows() >= 7) SCALE_FADE_IN_BOUNCE_OVER_SEVEN_SPAN_Y else SCALE_FADE_IN_BOUNCE
        )
    }

    /**
     * Mirrors getScaleXSpringAnimation with the current scaleY and property v.
     */
    private fun getScaleYSpringAnimation(view: View, isHide: Boolean, scale: Float, isFadeOut: Boolean, scaleResponse: Float, bounce: Float = 0f): COUISpringAnimation {
        return getScaleSpringAnimation(view, isHide, scale, if (isHide) view.scaleY else SCALE_END * scale, COUIDynamicAnimation.v,
            getViewScaleAnimationResponse(view, isHide),
            if(isFadeOut) 0f else if(UiConfig.getRows() >= 7) SCALE_FADE_IN_BOUNCE_OVER_SEVEN_SPAN_Y else SCALE_FADE_IN_BOUNCE
        )
    }

    // 按离中间行的距离分级取响应值，首尾列取下一级
    private fun getViewScaleAnimationResponse(view: View, isHide: Boolean): Float {
        // With 6 rows, halfRowUpInt is 3 and halfRowDownInt is 4. cellY 5 is 2 from row 3 but 1
        // from row 4, and the distance-1 branch is tested first, so the nearer row wins: level two
        // (0.33 out, 0.58 in), or level three when cellX is 0 or cols - 1.
        val cols = UiConfig.getCols()
        val rows = UiConfig.getRows()
        val halfRowUpInt = rows / 2
        // An odd row count gives one middle row (7 rows: both values are 3); an even count gives
        // rows/2 and rows/2 + 1.
        val halfRowDownInt = if((rows % 2) == 0) (rows / 2) + 1 else (rows / 2)

        // isFirstOrLastView reads only the column count from this array.
        val targetCellXY = intArrayOf(cols, rows)

        (view.tag as? ItemInfo)?.let {
            if (it.cellY == halfRowUpInt || it.cellY == halfRowDownInt) { // 中间行
                val response = if(isHide) {
                    VIEW_SCALE_RESPONSE_LEVEL_ONE_FADE_OUT
                } else {
                    VIEW_SCALE_RESPONSE_LEVEL_ONE_FADE_IN
                }
                return if(isFirstOrLastView(it, targetCellXY)) {
                    val responseFirstOrLast = if(isHide) {
                        VIEW_SCALE_RESPONSE_LEVEL_TWO_FADE_OUT
                    } else {
                        VIEW_SCALE_RESPONSE_LEVEL_TWO_FADE_IN
                    }
                    responseFirstOrLast
                } else {
                    response
                }
            } else if (abs(it.cellY - halfRowUpInt) == VIEW_ROW_ONE || abs(it.cellY - halfRowDownInt) == VIEW_ROW_ONE) {
                val response = if(isHide) {
                    VIEW_SCALE_RESPONSE_LEVEL_TWO_FADE_OUT
                } else {
                    VIEW_SCALE_RESPONSE_LEVEL_TWO_FADE_IN
                }
                    return if(isFirstOrLastView(it, targetCellXY)) {
                        val responseFirstOrLast = if(isHide) {
                            VIEW_SCALE_RESPONSE_LEVEL_THREE_FADE_OUT
                        } else {
                            VIEW_SCALE_RESPONSE_LEVEL_THREE_FADE_IN
                    }
                    responseFirstOrLast
                } else {
                    response
                }
            } else if (abs(it.cellY - halfRowUpInt) == VIEW_ROW_TWO || abs(it.cellY - halfRowDownInt) == VIEW_ROW_TWO) {
                val response = if(isHide) {
                    VIEW_SCALE_RESPONSE_LEVEL_THREE_FADE_OUT
                } else {
                    VIEW_SCALE_RESPONSE_LEVEL_THREE_FADE_IN
                }
                    return if(isFirstOrLastView(it, targetCellXY)) {
                        val responseFirstOrLast = if(isHide) {
                            VIEW_SCALE_RESPONSE_LEVEL_FORE_FADE_OUT
                        } else {
                            VIEW_SCALE_RESPONSE_LEVEL_FORE_FADE_IN
                    }
                    responseFirstOrLast
                } else {
                    response
                }
            } else if (abs(it.cellY - halfRowUpInt) == VIEW_ROW_THREE || abs(it.cellY - halfRowDownInt) == VIEW_ROW_THREE) {
                val response = if(isHide) {
                    VIEW_SCALE_RESPONSE_LEVEL_FORE_FADE_OUT
                } else {
                        VIEW_SCALE_RESPONSE_LEVEL_FORE_FADE_IN
                    }
                return if(isFirstOrLastView(it, targetCellXY)) {
                    val responseFirstOrLast = if(isHide) {
                        VIEW_SCALE_RESPONSE_LEVEL_FIVE_FADE_OUT
                    } else {
                        VIEW_SCALE_RESPONSE_LEVEL_FIVE_FADE_IN
                    }
                    responseFirstOrLast
                } else {
                    response
                }
            } else if (abs(it.cellY - halfRowUpInt) >= VIEW_ROW_FORE || abs(it.cellY - halfRowDownInt) >= VIEW_ROW_FORE) {
                // To get here neither distance is between 0 and 3, so both are at least 4 and this
                // branch always matches; the 0.3 below is returned only when the view's tag is not
                // an ItemInfo.
                return if (isHide) VIEW_SCALE_RESPONSE_LEVEL_FIVE_FADE_OUT else VIEW_SCALE_RESPONSE_LEVEL_FIVE_FADE_IN
            }
        }
        return 0.3f
    }

    /**
     * True for column 0 or column cols - 1; a null itemInfo compares null with both values and
     * gives false.
     */
    private fun isFirstOrLastView(itemInfo: ItemInfo?, targetCellXY: IntArray): Boolean {
        return itemInfo?.cellX == 0 || (itemInfo?.cellX == targetCellXY[0] - 1)
    }

    /**
     * The constructor target is 0.6 × scale when hiding and 1 × scale when showing, independent of
     * startValue.
     */
    private fun getScaleSpringAnimation(view: View, isHide: Boolean, scale: Float, startValue: Float, property: COUIDynamicAnimation.ViewProperty, scaleResponse: Float, bounce: Float = 0f): COUISpringAnimation {
        // 前后大小
        val transScale = (if (isHide) SCALE_END else SCALE_BEGIN) * scale
        return COUISpringAnimation(view, property, transScale).apply {
            m(startValue)
            k(MIN_VISIBLE_CHANGE_SCALE)
            // 设置回弹和响应
            A.a(bounce)
            A.d(scaleResponse)
        }
    }

   /**
    * Maps the configured grid to a fixed size per device form. On a phone without
    * WordlessDesktopHelper.isOpened, 3 or 4 columns give 4 × 6, 5 give 5 × 7, and 6 or more keep
    * the config. On a landscape tablet, 10 give 10 × 6, up to 8 give 8 × 4, and 9 keep the config.
    * On a portrait tablet, 6 give 6 × 10, up to 4 give 4 × 8, and 5 keep the config.
    */
   fun getColumnsAndRows(): IntArray {
       var columnCount: Int;
       var rowCount: Int;
       if(!AppFeatureUtils.isTablet()) {
           // 非平板
           if(WordlessDesktopHelper.isOpened) {
               columnCount = UiConfig.getCols()
               rowCount = UiConfig.getRows()
           } else {
               if(UiConfig.getCols() <= 4) {
                   columnCount = 4
                   rowCount = 6
               } else if(UiConfig.getCols() <= 5) {
                   columnCount = 5
                   rowCount = 7
               } else {
                   columnCount = UiConfig.getCols()
                   rowCount = UiConfig.getRows()
               }
           }
       } else {
           // 平板
           if(!ScreenRotationHelper.getInstance().isVerticalScreen()) {
               // 横屏
               if(UiConfig.getCols() == 10) {
                   columnCount = 10
                   rowCount = 6
               } else if(UiConfig.getCols() <= 8) {
                   columnCount = 8
                   rowCount = 4
               } else {
                   columnCount = UiConfig.getCols()
                   rowCount = UiConfig.getRows()
               }
           } else {
               // 竖屏
               if(UiConfig.getCols() == 6) {
                   columnCount = 6
                   rowCount = 10
               } else if(UiConfig.getCols() <=4) {
                   columnCount = 4
                   rowCount = 8
               } else {
                   columnCount = UiConfig.getCols()
                   rowCount = UiConfig.getRows()
               }
           }
       }
       return intArrayOf(columnCount, rowCount)
    }



    /**
     * Tablets and fold screens use the _Tablet names; all three name getters follow this rule, so
     * createCoeAnim and stopCoeAnim address the same effects.
     */
    fun getFadeInAnimName(): String {
        return if(AppFeatureUtils.isTablet() || AppFeatureUtils.isFoldScreen())
            FADE_IN_COE_SYS_EFFECT_ANIM_NAME_TABLET
        else
            FADE_IN_COE_SYS_EFFECT_ANIM_NAME
    }

    fun getFadeOutAnimName(): String {
        return if(AppFeatureUtils.isTablet() || AppFeatureUtils.isFoldScreen())
            FADE_OUT_COE_SYS_EFFECT_ANIM_NAME_TABLET
        else
            FADE_OUT_COE_SYS_EFFECT_ANIM_NAME
    }

    fun getLoadingAnimName(): String {
        return if(AppFeatureUtils.isTablet() || AppFeatureUtils.isFoldScreen())
            LOADING_COE_SYS_EFFECT_ANIM_NAME_TABLET
        else
            LOADING_COE_SYS_EFFECT_ANIM_NAME
    }

    /**
     * Returns the cached effect when there is one; otherwise it builds one, assigns the decor
     * view's SurfaceControl to i, loads the asset file, sets fade-out and fade-in to ONCE and
     * loading to LOOP, and caches it. Without a launcher it returns null.
     */
    fun createCoeAnim(): SurfaceEffect? {
        if (mCoeSysEffectAnim != null) {
            return mCoeSysEffectAnim
        }
        val context = CommonUtils.getLauncher()
        if (context != null) {
            val coeAnim = SurfaceEffect(context)
            coeAnim.i = getSurfaceControl(context.window.decorView)
            coeAnim.load(COE_SYS_EFFECT_ASSETS, false, false)
            coeAnim.setAnimMode(getFadeOutAnimName(), com.oplus.vfxsdk.common.Animator.AnimMode.ONCE)
            coeAnim.setAnimMode(getFadeInAnimName(), com.oplus.vfxsdk.common.Animator.AnimMode.ONCE)
            coeAnim.setAnimMode(getLoadingAnimName(), com.oplus.vfxsdk.common.Animator.AnimMode.LOOP)
            mCoeSysEffectAnim = coeAnim
            return coeAnim
        }
        return null
    }
    /**
     * The !! throws when the view root reports no SurfaceControl.
     */
    private fun getSurfaceControl(view: View): SurfaceControl {
        return com.oplus.wrapper.view.View(view).viewRootImpl.surfaceControl!!
    }

    // 通知智能卡片尺寸变化
    fun notifySmartEngineCardSizeChange() {
        // Returns at once when card ratios are disabled or the current screen has no child map.
        if (LauncherCardUtil.disableCardRatio()) {
            return
        }
        val childrenInfoMap = LayoutSettingsHelper.getCurrentScreenChildrenMap()
        if (childrenInfoMap == null) {
            return
        }
        // A stack group is replaced by its visible child. A card then gets a size update only when
        // it is a TitleCardView holding an AppCard with category 2, is not a theme card, and has
        // both a smart view and UI data.
        for (entries in childrenInfoMap.entries) {
            var childView = entries.value.first
            if (childView is StackGroupView) {
                // 如果是母卡，变成子卡
                val subView = childView.getCurrentVisibleView(false)
                if (subView != null) {
                    childView = subView
                }
            }
            val cardInfo = childView?.tag as? LauncherCardInfo
            if (cardInfo == null || childView !is TitleCardView) {
                continue
            }
            if (childView.card !is AppCard || cardInfo.mCategory != 2) {
                continue
            }
            if (cardInfo.isThemeCard) {
                continue
            }

            val uiData = childView.cardModel?.cardModel?.getUiData()
            val smartView = childView.smartView
            if (smartView == null || uiData == null) {
                LogUtils.d(TAG, "notifySmartEngineCards smartView or uiData is null")
                continue
            }
            // Copies the UI data fields; a null themeId becomes 0, and cardIdentify joins type, id
            // and host with &, so type 1, id 5 and host 9 give 1&5&9.
            val sizeBundle = Bundle().apply {
                putByteArray("data", uiData.data)
                putString("name", uiData.name)
                putLong("version", uiData.version.toLong())
                putInt("themeId", uiData.themeId ?: 0)
                putSerializable("idMaps", uiData.idMaps)
                putByteArray("value", uiData.value?.toByteArray())
                putBoolean("forceChangeCardUI", uiData.forceChangeCardUI)
                putString("extras", uiData.extraMsg)
                putString("cardIdentify", "${cardInfo.mCardType}&${cardInfo.mCardId}&${cardInfo.mHostId}")
            }
            (childView.card as AppCard).onSizeChange(smartView, sizeBundle)
        }
    }

    /**
     * With no cached effect nothing happens. ALL_ANIM_NAME stops everything, moves the fade-out,
     * fade-in and loading effects to their ends and drops the cache; any other name only stops all
     * effects and keeps the instance.
     */
    fun stopCoeAnim(coeName: String) {
        if (mCoeSysEffectAnim == null) {
            return
        }
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "stopCoeAnim coeName:$coeName callers:${Debug.getCallers(10)}")
        }
        if (ALL_ANIM_NAME == coeName) {
            mCoeSysEffectAnim?.stopAllAnim()
            mCoeSysEffectAnim?.seekAnimToEnd(getFadeOutAnimName())
            mCoeSysEffectAnim?.seekAnimToEnd(getFadeInAnimName())
            mCoeSysEffectAnim?.seekAnimToEnd(getLoadingAnimName())
            mCoeSysEffectAnim = null
        } else {
            mCoeSysEffectAnim?.stopAllAnim()
        }
    }



    private fun removeAnimEndListener(listener: OnAnimationEndListener) {
        mAnimEndListeners?.remove(listener)
    }



    interface OnAnimationEndListener {
        fun onAnimationEnd()
    }

    fun getCoeAnim(): SurfaceEffect? {
        return mCoeSysEffectAnim
    }

    fun playRecoverAnim(launcher: Launcher) {
        Executors.MAIN_EXECUTOR.execute(Runnable {
            val workspace = launcher.workspace
            val currItem = workspace?.getChildAt(workspace.currentPage)
            // The current page must exist with alpha of at least 1, and only when arrangeAnim
            // returns true is the other helper marked as running its fade-out.
            if (currItem?.alpha != null && currItem.alpha >= 1f
                && ArrangeLayoutHelper.instance.arrangeAnim(true, false, true, false)) {
                LayoutSpringAnimationHelper.getInstance().setFadeOutAnimIsRunning(true)
            }
        })
    }

    /**
     * Creates the list on first use and ignores a listener already in it, so each listener is held
     * once.
     */
    fun addAnimEndListener(listener: OnAnimationEndListener) {
        if (mAnimEndListeners == null) {
            mAnimEndListeners = ArrayList<OnAnimationEndListener>()
        }
        if (mAnimEndListeners != null && !mAnimEndListeners!!.contains(listener)) {
            mAnimEndListeners!!.add(listener)
        }
    }

    /**
     * Setting true also calls animateToFinalPosition(1) on every recorded fade-in scale spring;
     * setting false only affects sets built later.
     */
    fun setNeedInterceptScaleAnimal(value: Boolean) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "needInterceptScaleAnimal value:$value, callers:${Debug.getCallers(5)}")
        }
        needInterceptScaleAnimal = value
        if (value) {
            updateScaleAnimEndValue()
        }
    }

    private fun updateScaleAnimEndValue(value: Float = 1f) {
        fadeInScaleAnimationList.forEach {
            it.animateToFinalPosition(value)
        }
    }

    fun getNeedInterceptScaleAnimal(): Boolean {
        return needInterceptScaleAnimal
    }

    /**
     * Running sets are cancelled and then ended while their listeners are still attached;
     * listeners are removed and both fields nulled only afterwards.
     */
    fun clearAnimations() {
        if (mFadeAnimationSet != null && mFadeAnimationSet!!.isRunning()) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "clearAllAnimations${Debug.getCallers(7)}")
            }
            mFadeAnimationSet?.cancel()
            mFadeAnimationSet?.end()
        }
        if (mFadeOutAnimationSet != null && mFadeOutAnimationSet!!.isRunning()) {
            mFadeOutAnimationSet?.cancel()
            mFadeOutAnimationSet?.end()
        }

        mFadeAnimationSet?.removeAllListeners()
        mFadeAnimationSet = null

        mFadeOutAnimationSet?.removeAllListeners()
        mFadeOutAnimationSet = null

        fadeInScaleAnimationList.clear()

        // Stored fade-out springs are cancelled even when no set is running, and the arrange
        // category tips are dismissed on every call.
        releaseFadeOutSpringWrappers()
        var launcher = CommonUtils.getLauncher()
        launcher?.toggleBarManager?.arrangeTips?.dismissArrangeCategoryTips(false)
    }

    private fun releaseFadeOutSpringWrappers() {
        if (mFadeOutAnim.isEmpty()) return
        mFadeOutAnim.forEach{
            it.cancel()
        }
        mFadeOutAnim.clear()
    }

    /**
     * True while either the main set or the delayed CellLayout alpha set runs; a field set to null
     * counts as not running.
     */
    fun isRunning(): Boolean {
        return (mFadeAnimationSet != null && mFadeAnimationSet!!.isRunning()) ||
                (mFadeOutAnimationSet != null && mFadeOutAnimationSet!!.isRunning())
    }

    /**
     * Adds tracing around the delayed alpha set and nulls mFadeOutAnimationSet on end or cancel,
     * which lets getFadeOutAnimation's end listener treat the alpha fade as finished.
     */
    private fun fadeOutAnimation() {
        mFadeOutAnimationSet?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                TracePrintUtil.asyncTraceBegin(TracePrintUtil.Type.LAYOUT_CHANGE_ANIMAL)
            }

            override fun onAnimationEnd(animation: Animator) {
                TracePrintUtil.asyncTraceEnd(TracePrintUtil.Type.LAYOUT_CHANGE_ANIMAL)
                mFadeOutAnimationSet = null
            }

            override fun onAnimationCancel(animation: Animator) {
                TracePrintUtil.asyncTraceEnd(TracePrintUtil.Type.LAYOUT_CHANGE_ANIMAL)
                mFadeOutAnimationSet = null
            }

            override fun onAnimationRepeat(animation: Animator) {
            }

        })
    }

    /**
     * Sets alpha 1 on workspace children only while the launcher is resumed; resumption is checked
     * for each child, and children already at 1 are left alone.
     */
    fun resetCellLayout(workspace: Workspace<*>) {
        val childCount = workspace.childCount
        for (i in 0 until childCount) {
            val cellLayout = workspace.getChildAt(i)
            if (CommonUtils.getLauncher()?.isResumed == true) {
               if (cellLayout.alpha != 1f) cellLayout.alpha = 1f
            }
        }
    }

    /**
     * Nothing is posted or delayed here: the runnable is queued and runs when a fade-out set ends
     * or is cancelled, unless clearAnimEndListeners drops it first.
     */
    fun postDelayFadeOutAnimEndRunnable(endRunnable: Runnable) {
        var caller = Debug.getCallers(7)
        LogUtils.d(TAG, "postDelayFadeOutAnimEndRunnable endRunnable:$endRunnable, caller:$caller")
        mFadeoutAnimEndRunnables.add(endRunnable)
    }

    /**
     * Queued the same way, but runs only on a normal fade-in end.
     */
    fun postDelayFadeInAnimEndRunnable(endRunnable: Runnable) {
        var caller = Debug.getCallers(7)
        LogUtils.d(TAG, "postDelayFadeInAnimEndRunnable endRunnable:$endRunnable, caller:$caller")
        mFadeInAnimEndRunnables.add(endRunnable)
    }

    /**
     * Runs every queued runnable in order, then empties the queue so none runs twice.
     */
    private fun runFadeOutAnimEndRunnable() {
        if (mFadeoutAnimEndRunnables.isNotEmpty()) {
            mFadeoutAnimEndRunnables.forEach {
                it.run()
            }
            mFadeoutAnimEndRunnables.clear()
        }
    }

    private fun runFadeInAnimEndRunnable() {
        if (mFadeInAnimEndRunnables.isNotEmpty()) {
            mFadeInAnimEndRunnables.forEach {
                it.run()
            }
            mFadeInAnimEndRunnables.clear()
        }
    }

    fun setMHasFadeOutAnim(mHasFadeOutAnim: Boolean) {
        this.mHasFadeOutAnim = mHasFadeOutAnim
    }

    fun getMHasFadeOutAnim() : Boolean {
        return this.mHasFadeOutAnim
    }

    /**
     * Cancels the sets first and then drops listeners, fade-in springs and both runnable queues,
     * so anything still queued after the cancellations is discarded unrun.
     */
    fun clearAnimAndListener() {
        clearAnimations()
        clearAnimEndListeners()
    }

    /**
     * Stops the SurfaceEffect even with no launcher, then returns early. Otherwise item views go
     * back to scale 1, translation 0 and the default pivot, undoing setPivotToScaleCenter, and
     * every workspace page, not only the faded ones, gets alpha 1.
     */
    fun resetViewParams(views: List<View>, workspace: Workspace<*>) {
       stopCoeAnim(ALL_ANIM_NAME)
       if (CommonUtils.getLauncher() == null) return

        views.forEach {
          it.apply {
              scaleX = 1f
              scaleY = 1f
              translationY = 0f
              translationX = 0f
              clearAnimation()
              resetPivot()
          }
        }
        val childCount = workspace.childCount
        for (i in 0 until childCount) {
            val child = workspace.getChildAt(i)
            if (child.alpha != 1f) child.alpha = 1f
        }
    }

    /**
     * Nothing is shown unless the launcher is in TOGGLE_BAR or showDirectly is set, the top state
     * is a ToggleBarArrangeState with a UI controller, and its bottom sheet exists but is not
     * showing; in the History state the history sheet is shown instead.
     */
    fun showBottomSheet(launcher: Launcher?, showDirectly: Boolean = false) {
        if (!(launcher?.isInState(LauncherState.TOGGLE_BAR) == true || showDirectly)) {
            return
        }
        val arrangeState = launcher?.toggleBarManager?.topState as? ToggleBarArrangeState
        val uiController = arrangeState?.mUiController ?: return
        val bottomSheet = uiController.mBottomSheet
        if (bottomSheet == null || bottomSheet.isShowing) {
            return
        }
        uiController.let {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "showBottomSheet it.inState(ArrangeState.History):${it.inState(ArrangeState.History)},callers:${Debug.getCallers(7)}")
            }
            if (it.inState(ArrangeState.History)) {
                it.showHistoryBottomSheet()
            } else {
                it.showBottomSheet(showDirectly)
            }
        }
    }

    /**
     * Works only on an expanded fold. For each matching cell layout child, PAINT_ALPHA animates as
     * an int from 38 to 0 on fade-out or from 0 to 38 otherwise, over 500 ms by default and 200 ms
     * when called from dealExtraItemAnim.
     */
    fun playCellLayoutBackgroundAnim(workspace: Workspace<*>, isFadeOut: Boolean, animTime: Long = DURATION_HIGHLIGHT_BG_ANIM) {
        if (!ScreenUtils.isFoldScreenExpanded()) return
        val childCount = workspace.childCount
        for (i in 0 until childCount) {
            val child = workspace.getChildAt(i)
            if (child is OplusCellLayout) {
                var animator: ObjectAnimator? = null
                if (isFadeOut) {
                    animator = ObjectAnimator.ofInt(child, AbsCellLayoutBgRender.PAINT_ALPHA, NORMAL_ALPHA, 0)
                } else {
                    animator = ObjectAnimator.ofInt(child, AbsCellLayoutBgRender.PAINT_ALPHA, 0, NORMAL_ALPHA)
                }
                animator?.setDuration(animTime)
                animator?.setInterpolator(Interpolators.MOVE_EASE_INTERPOLATOR)
                animator?.start()
            }
        }
    }

    fun getMCoeSysEffectAnim(): SurfaceEffect? {
        return mCoeSysEffectAnim
    }

    fun setMCoeSysEffectAnim(mCoeSysEffectAnim: SurfaceEffect?) {
        this.mCoeSysEffectAnim = mCoeSysEffectAnim
    }

    fun setShouldShowArrangeCategoryTips(value: Boolean) {
        mShouldShowArrangeCategoryTips = value
    }

    fun getShouldShowArrangeCategoryTips(): Boolean {
        return mShouldShowArrangeCategoryTips
    }

    private fun isEditState(state: LauncherState): Boolean {
        return state == LauncherState.TOGGLE_BAR || state == LauncherState.PAGE_PREVIEW
    }

    /**
     * An expanded fold screen returns the whole workspace; other screens return the single
     * CellLayout.
     */
    fun getTargetView(workspace: Workspace<*>, cellLayout: CellLayout): View {
        return if (!ScreenUtils.isFoldScreenExpanded()) {
            cellLayout
        } else {
            workspace
        }
    }

    /**
     * True while either helper has a set running or the workspace is loading.
     */
    fun isAnimRunningOrBinding(): Boolean {
        return isRunning() || LayoutSpringAnimationHelper.getInstance().isRunning() || CommonUtils.getLauncher()?.isWorkspaceLoading == true
    }

}
