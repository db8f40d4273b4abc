package com.android.launcher3.card.groupcard

import android.animation.AnimatorSet
import android.content.Context
import android.graphics.Rect
import android.view.Choreographer
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.d_2
import androidx.lifecycle.lifecycleScope
import com.android.common.LauncherApplication
import com.android.launcher.Launcher
import com.android.launcher3.LauncherState
import com.android.launcher3.R
import com.android.launcher3.card.CardModelWrapper
import com.android.launcher3.card.DefaultCardView
import com.android.launcher3.card.LauncherCardView
import com.android.launcher3.card.utils.CardNameHelper
import com.android.launcher3.card.utils.DragListenerHelper
import com.android.launcher3.dragndrop.DragLayer
import com.android.launcher3.dragndrop.DragView
import com.android.launcher3.popup.SystemShortcut
import com.android.launcher3.stack.utils.GroupCardStackCacheManager
import com.android.launcher3.stack.view.BreenoEventHelper
import com.android.launcher3.stack.view.BreenoStack
import com.android.launcher3.stack.view.IStackGroup
import com.android.launcher3.stack.view.IVerticallyScrollableView
import com.android.launcher3.stack.view.Stack
import com.android.launcher3.stack.view.edit.StackEditAnimationHelper
import com.android.launcher3.stack.view.edit.StackEditAnimationWrapper
import com.android.launcher3.statemanager.StateManager
import com.android.launcher3.views.ListenerView
import com.oplus.basecommon.log.LogUtils
import com.oplus.card.manager.domain.CardManager
import com.oplus.quickstep.utils.ChoreographerUtil
import com.oplus.quickstep.utils.TracePrintUtil
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.HashSet
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.suspendCancellableCoroutine
import garsatia.app.bean.Entrance
import garsatia.app.groupcard.GroupCardDisplayState
import garsatia.app.groupcard.IGroupCardCallback
import garsatia.app.groupcard.popup.PopupLocation
import garsatia.app.groupcard.utils.GroupCardTools

open class GroupCardView(context: Context) : LauncherCardView(context), IGroupCardCallback,
    IVerticallyScrollableView, StateManager.StateListener<LauncherState>, d_2,
    IStackGroup {

    private var mCardNameHelper: CardNameHelper? = CardNameHelper(this)
    private var mRecyclerView: View? = null
    private var cardModelWrapper: CardModelWrapper? = CardModelWrapper()
    private var dragView: DragView<*>? = null
    private var childView: View? = null
    private var smartView: View? = null
    private var mIsStackEditViewOpen = false
    /**
     * Set while a picture of the card is being drawn for a drag; cleared by
     * mResetDrawPicFlagForCache.
     */
    private var mIsDrawPicForDrag = false
    private var mIsInDragMode = false
    private var mIsCurrentInAnim = false
    private var mCurrentVibrateJob: Job? = null
    private var mIsInSplitMinimizeMode = false
    val mDragListener = DragListenerHelper(this)

    private var mBgWidth = resources.getDimensionPixelSize(R.dimen.carousel_bg_padding)
    private val mPaddingCache = Rect()
    private val mMaxBgWidth = resources.getDimensionPixelSize(R.dimen.USCard_inner_margin_new)
    private var mIndicatorWidth = -1
    private var mIndicatorMarginStart = -1
    private var mStackBgBorderWidth = -1

    private val mCardBoundsMarginForShortCut =
        resources.getDimensionPixelSize(R.dimen.card_bounds_margin_for_shortcut)

    // Radii of the child card's corners.
    private var childCardRadiusArr = FloatArray(RADIUS_NUM)

    /**
     * Null until a display state has been set.
     */
    var mGroupCardDisplayState: GroupCardDisplayState? = null

    private var mStack: BreenoStack? = null
    var mIsSupportStackOpen: Boolean? = null
    var mIsDarkMode: Boolean? = null

    private var mBreenoEventHelper: BreenoEventHelper? = null

    private var mIsSupportSceneAbility = false

    //当前是否是首次初始化加载
    private var mInitLoad = false

    private var mStackGroupLifecycleScope: CoroutineScope? = null

    // Time of the last card animation.
    private var mLastCardAnimTime: Long = 0

    var mIsWorkSpaceBright: Boolean? = null

    private var mLastPage = -1
    private var mFocusIndex = 0
    private var mLocation: PopupLocation? = null
    private var mUpdateDatabaseRunnable: Runnable? = null
    private var shouldPlayCardAnimator = false
    private var unsubscribedMark = false

    /**
     * Is null when no launcher is available; the WeakReference is dropped at once, so the scope
     * itself is held strongly.
     */
    private val coroutineScope =
        WeakReference(launcher).get()?.lifecycleScope

    /**
     * True while a long press is in progress; awaitRefreshAnimOnLongPressEnd waits for it to turn
     * false.
     */
    private var longPressObserver = MutableLiveData(false)


    private var bgScaleWrapper: StackEditAnimationWrapper? = null
    private var bgCancelScaleWrapper: StackEditAnimationWrapper? = null
    private var rvScaleWrapper: StackEditAnimationWrapper? = null
    private var rvCancelScaleWrapper: StackEditAnimationWrapper? = null

    private var isBgFadeIn = false

    var mSmartViewWidth = 0
    var mSmartViewHeight = 0

    private var coreAnimatorList: Set<TracePrintUtil.Type> = HashSet()

    private var mSystemShortcutList: List<SystemShortcut<Launcher>> = ArrayList()
    private val mCacheManager = GroupCardStackCacheManager()
    private val animationHelper = StackEditAnimationHelper()
    private val mResetDrawPicFlagForCache = Runnable { mIsDrawPicForDrag = false }
    /**
     * Kept as a single field so the same callback instance can be posted to Choreographer, and
     * removed again, by reference.
     */
    private val mSizeChangeFrameCallback = Choreographer.FrameCallback { onSizeChangeNotifySDK() }

    private fun addGroupCardView(view: View?) {
        // Skips views already parented here, so repeated binds do not remove and re-add the same
        // child.
        if (view != null && view.parent != this) {
            // Once this view has detached, adding children would only keep views alive that are
            // never shown.
            if (!hasDetached) {
                (view.parent as? ViewGroup)?.removeView(view)
                // Index 0 puts the card beneath every other child, so later children draw on top
                // of it.
                addView(view, 0)
                LogUtils.d(TAG, "addGroupCardView: addView, view: $view this: $this")
            } else {
                LogUtils.d(TAG, "${logCardInfo()}addGroupCardView: this is detached, don't addView, view: $view, this: $this")
            }
        }
    }

    private fun adjustTitle(marginStart: Int, marginEnd: Int) {
        val title: View = getTitle() ?: return
        val layoutParams: ViewGroup.LayoutParams? = title.getLayoutParams()
        val params = layoutParams as? ViewGroup.MarginLayoutParams
        // Returns early when the margins already match, so an unchanged title does not trigger
        // another layout pass.
        if (params != null && params.marginStart == marginStart && params.marginEnd == marginEnd) {
            return
        }
        params?.marginStart = marginStart
        params?.marginEnd = marginEnd
        title.setLayoutParams(params)
    }

    private fun clearStackRunningAnimations(toState: LauncherState) {
        val stack: Stack? = getStack()
        val breenoStack: BreenoStack? =
            if (stack is BreenoStack) stack as BreenoStack else null
        // Only a stack that is still playing its close animation needs cancelling.
        if (breenoStack == null || !breenoStack.isAnimateClosing()) {
            return
        }
        val lastColorState: LauncherState? =
            getLauncher()?.stateManager?.getLastColorState()
        // These are the state pairs where a close animation still running would clash with the
        // transition that is starting; for them the animation is cancelled and the drag layer's
        // Gaussian animation state is reset.
        if (toState == LauncherState.NORMAL && lastColorState == LauncherState.TOGGLE_BAR
            || toState == LauncherState.TOGGLE_BAR && (lastColorState == LauncherState.NORMAL || lastColorState == LauncherState.PAGE_PREVIEW)
            || toState == LauncherState.NORMAL && (lastColorState == LauncherState.SPRING_LOADED || lastColorState == LauncherState.PAGE_PREVIEW)
        ) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    TAG,
                    "onStateTransitionStart, cancel stack close anim, toState:$toState, lastColorState:$lastColorState"
                )
            }
            breenoStack.cancelRunningAnimations()
            val dragLayer = getLauncher()?.dragLayer
            if (dragLayer != null) {
                dragLayer.resetGaussianAnimState()
            }
        }
    }

    internal fun delayWhenFloatingElementShowing(
        dragLayer: DragLayer,
        oldView: View?,
        newView: View?
    ): Boolean {
        // Scans from the top-most child downwards, so the first ListenerView found is the one
        // drawn on top.
        for (i in (dragLayer.childCount - 1) downTo 0) {
            if (dragLayer.getChildAt(i) is ListenerView) {
                LogUtils.d("$TAG${logCardInfo()}", "playSmartCardAnimator: but ListenerView is showing.")
                (dragLayer.getChildAt(i) as ListenerView).addCustomCloseListener {
                    playSmartCardAnimator(oldView, newView)
                }
                return true
            }
        }
        return false
    }

    internal fun doOnSmartCardAnimatorCancel(
        oldView: View?,
        newView: View?,
        oldViewAnim: AnimatorSet
    ) {
        // Ending the set jumps its animators to their final values before the alphas are forced,
        // so no later frame of the set overwrites them.
        oldViewAnim.end()
        if (oldView != null) {
            oldView.alpha = 0.0f
        }
        if (newView != null) {
            newView.alpha = 1.0f
        }
    }

    internal fun doOnSmartCardAnimatorEnd(oldView: View?) {
        // When the old view is still the current smart view it stays attached; only a view that
        // has been replaced is removed.
        if (smartView != oldView) {
            removeView(oldView)
            LogUtils.d(TAG, "doOnSmartCardAnimatorEnd: removeView, oldView: $oldView, this: $this")
            // Clears the default card field so it does not keep a reference to a view that has
            // just been removed.
            if (oldView is DefaultCardView && defaultCard != null) {
                defaultCard = null
            }
        }
        invalidate()
        // Resets the draw-for-drag flag about one frame (16 ms) later instead of at once, leaving
        // the next frame drawn with the flag still set.
        ChoreographerUtil.postFrameCallbackDelay({
            mResetDrawPicFlagForCache.run()
        }, 16)
        onSizeChangeNotifySDK()
    }

    internal fun getSmartCardAnimDuration(oldView: View?, newView: View?): Long? {
        // Returns 0 when neither side is a DefaultCardView, so only a swap that involves the
        // default card is animated.
        if (oldView !is DefaultCardView && newView !is DefaultCardView) {
            return 0L
        }
        return getSmartViewAnimDuration()
    }

    internal suspend fun awaitRefreshAnimOnLongPressEnd() {
        // Only a value of false skips the wait. When the launcher is null no observer is
        // registered, so a pending long press leaves this call suspended until its coroutine is
        // cancelled.
        if (longPressObserver.value == false) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.usDebug(TAG, "awaitRefreshAnimOnLongPressEnd: no need wait")
            }
            return
        }

        var observer: Observer<Boolean>? = null
        // The observer is kept outside the suspend block so it can be removed both on cancellation
        // and after a normal resume; otherwise it would stay registered on the LiveData for the
        // launcher's lifetime.
        suspendCancellableCoroutine<Unit> { cont ->
            // Resumes once the long press has ended.
            observer = Observer<Boolean> { isLongPress ->
                if (isLongPress == false && cont.isActive) {
                    cont.resume(Unit)
                }
            }.also { callback -> launcher?.let { longPressObserver.observe(it, callback) } }
            cont.invokeOnCancellation {
                longPressObserver.removeObserver(observer!!)
            }
        }
        observer?.let { longPressObserver.removeObserver(it) }
    }

    companion object {
        private const val RESUME_CARD_DELAY_TIME: Long = 200
        private const val RADIUS_NUM = 8

        private const val TAG = "GroupCardView"
        private const val BG_ANIM_IN_DURATION: Long = 250
        private const val BG_ANIM_OUT_DURATION: Long = 550

        private const val CARD_MASK_IN_DURATION = 550L
        private const val CARD_MASK_OUT_DURATION = 600L
        /**
         * Static reference to the attached view, read by getAttachedInstance.
         */
        private var attachedInstance: GroupCardView? = null

        private const val UPDATE_DATABASE_DELAY_TIME: Long = 500
        private const val SHOW_BG_DELAY_AFTER_BINDING: Long = 100
        private const val GROUP_CARD_TO_ALPHA_VISIBLE_DELAY_TIME = 3000L
        private const val VERIFY_TIMING = 1000L
        private const val CARD_SCORLL_ANIM_MAX_TIME = 2000L

        private const val UMS_SUPPORT_INNER_INDICATOR_META_DATA_KEY = "isSupportInnerIndicator"

        private const val UMS_PACKAGE_NAME = "com.oplus.garsatia.ums"

        private const val METHOD_NAME_ON_GROUP_CARD_READY = "onGroupCardReady"

        private const val PARAMS_NAME_IS_READY = "isReady"

        const val START_DRAG = "startDrag"
        const val END_DRAG = "endDrag"

        const val GCP_INDICATOR = "gcp_indicator"
        const val GCP_BACKGROUND = "gcp_background"
        const val GCP_SMOOTH_ROUND_RECT_WEIGHT = "gcp_smooth_round_rect_weight"
        const val GCP_SMOOTH_ROUND_RECT_RADIUS = "gcp_smooth_round_rect_radius"
        const val GCP_RECYCLERVIEW = "gcp_recyclerview"

        const val LONG_CLICK_JOIN = "JoinLongClick"
        const val LONG_CLICK_EXIT = "LongClickExit"

        /**
         * Stores the result on the view and copies it to GroupCardUtil only when the two differ,
         * so the shared value follows the most recent check.
         */
        private fun checkSceneAbility(groupCardView: GroupCardView) {
            groupCardView.mIsSupportSceneAbility =
                GroupCardTools.isSupportSceneAbility(
                    LauncherApplication.getAppContext(),
                    Entrance.LAUNCHER.entranceType
                )
            if (groupCardView.mIsSupportSceneAbility != GroupCardUtil.mSupportSceneAbility) {
                GroupCardUtil.mSupportSceneAbility = groupCardView.mIsSupportSceneAbility
            }
        }

        private fun initSceneAboutStack(groupCardView: GroupCardView) = groupCardView.initStack()

        /**
         * Acts only on the instance that is currently attached; it does nothing while none is
         * attached.
         */
        private val onCardListChangeCb = CardManager.CardListChangeCallback {
            val attachedInstance = getAttachedInstance()
            attachedInstance?.let { GroupCardRejectHelper.tryRejectChildCardForPage(it) }
        }

        private const val CARD_DRAG_MASK_OUT_DURATION = 667L
        private const val CARD_GAP_RATIO = 0.55

        @JvmStatic
        fun getAttachedInstance(): GroupCardView? {
            return attachedInstance
        }

    }
}
