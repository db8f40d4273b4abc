package com.android.launcher3.card.groupcard

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Debug
import android.util.AttributeSet
import android.view.Choreographer
import android.view.MotionEvent
import android.view.View

import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.a0_2
import androidx.lifecycle.d_2
import androidx.lifecycle.lifecycleScope

import com.android.common.config.DebugLog2
import com.android.common.config.ErrorLog
import com.android.common.util.ScreenUtils
import com.android.exceptionmonitor.util.DelayedIndicatorTask
import com.android.launcher.Launcher
import com.android.launcher3.LauncherState
import com.android.launcher3.R
import com.android.launcher3.ResetDrawPicFlagTask
import com.android.launcher3.Utilities
import com.android.launcher3.card.CardModelWrapper
import com.android.launcher3.card.LauncherCardUtil
import com.android.launcher3.card.LauncherCardView
import com.android.launcher3.card.seed.SeedCardClient
import com.android.launcher3.card.utils.CardNameHelper
import com.android.launcher3.dragndrop.DragView
import com.android.launcher3.popup.SystemShortcut
import com.android.launcher3.stack.utils.GroupCardStackCacheManager
import com.android.launcher3.stack.view.BreenoStack
import com.android.launcher3.stack.view.IStackGroup
import com.android.launcher3.stack.view.IVerticallyScrollableView
import com.android.launcher3.stack.view.Stack
import com.android.launcher3.stack.view.edit.StackEditAnimationHelper
import com.android.launcher3.statemanager.StateManager
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.basecommon.util.BitmapUtils
import com.oplus.card.helper.InstantCardMessageHelper
import com.oplus.card.manager.domain.CardManager
import com.oplus.quickstep.utils.TracePrintUtil

import java.lang.ref.WeakReference
import kotlin.jvm.JvmStatic
import garsatia.app.groupcard.IGroupCardCallback

open class GroupCardView : LauncherCardView, IGroupCardCallback, IVerticallyScrollableView,
    StateManager.StateListener<LauncherState>, d_2, IStackGroup {

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) :
        super(context, attrs, defStyleAttr, defStyleRes)

    private var mCardNameHelper: CardNameHelper = CardNameHelper(this)

    private var cardModelWrapper =
        CardModelWrapper()

    private var mStack: BreenoStack? = null

    private var mBgWidth: Int = resources.getDimensionPixelSize(R.dimen.carousel_bg_padding)

    private val coroutineScope: LifecycleCoroutineScope? =
        (WeakReference(launcher).get())?.let { it.lifecycleScope }
    private var longPressObserver = a0_2(false)

    /**
     * 保存核心动画的Type
     */
    private var coreAnimatorList: MutableSet<TracePrintUtil.Type> = HashSet()

    private var mSystemShortcutList: MutableList<SystemShortcut<Launcher>> = mutableListOf()

    private val mCacheManager = GroupCardStackCacheManager()

    private val animationHelper = StackEditAnimationHelper()

    private val mResetDrawPicFlagForCache: Runnable = ResetDrawPicFlagTask(this, 1)

    private val mSizeChangeFrameCallback = Choreographer.FrameCallback {
        requestLayout()
    }

    fun updatePaddingTopIfNeed() {
        // This only applies to tablets, and only while the card is not on the current page.
        if (!ScreenUtils.isTablet() || isShownOnCurrentPage) {
            return
        }
        val launcher = launcher
        val deviceProfile = launcher?.deviceProfile
        val config = deviceProfile?.mWidgetSizeConfig
        // If the launcher, device profile or size config is missing, the padding falls back to 0.
        // That makes shouldPadding negative and the method does nothing.
        val bgPaddingTop = if (launcher != null && deviceProfile != null && config != null) {
            config.mBgPaddingTop
        } else {
            0
        }
        // The top padding needed is the configured background top padding minus
        // carousel_bg_padding. Layout is requested only when that value is positive and differs
        // from the current paddingTop, so equal or negative results cost no layout pass.
        val shouldPadding = bgPaddingTop - mBgWidth
        if (shouldPadding > 0 && shouldPadding != paddingTop) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "updatePaddingTopIfNeed")
            }
            requestLayout()
        }
    }

    private var mIsInSplitMinimizeMode = false
    fun updateSplitMinimizeMode(isInMinimize: Boolean) {
        // This only acts on a real change, so repeated calls do not hide or show the indicator
        // again.
        if (mIsInSplitMinimizeMode != isInMinimize) {
            mIsInSplitMinimizeMode = isInMinimize
            DebugLog2.log("updateSplitMinimizeMode: ", TAG, isInMinimize)
            if (mIsInSplitMinimizeMode) {
                hideIndicator()
            } else {
                showIndicator()
            }
        }
    }

    override fun updateTargetView(view: View, ev: MotionEvent) {
        LogUtils.d(TAG, "updateTargetView")
    }

    override fun updateTextSize(launcher: com.android.launcher3.Launcher?, textSize: Float) {
        mCardNameHelper.updateTextSize(launcher, textSize)
    }

    fun updateViewsForScale() {
        val bgView = bgView
        val bgWidth: Int = bgView?.measuredWidth ?: 0
        val bgHeight = bgView?.measuredHeight ?: 0
        val bgScale = bgView?.scaleX ?: 1f
        var centerOffset = 0f

        indicatorView?.run {
            if (!Utilities.isRtl(resources)) {
                // Scaling about the centre moves the left edge in by (1 - scale) * width / 2. With
                // width 400 and scale 0.9 that is 20 px, so the indicator shifts by -20 in
                // left-to-right layouts and by +20 in right-to-left ones, following the visible
                // edge of the background.
                centerOffset = (1 - bgScale) * -bgWidth / 2f
            } else {
                centerOffset = (1 - bgScale) * bgWidth / 2f
            }
            translationX = centerOffset
        }
        stackName?.run {
            // The name is moved up by half the height the background loses. With height 300 and
            // scale 0.9 it moves by -15 px.
            centerOffset = (1 - bgScale) * -bgHeight / 2f
            translationY = centerOffset
        }
    }

    private fun getViewScreenshot(
        showCardName: Boolean,
        needClipRadius: Boolean,
        saveBitmap: Bitmap?
    ): Bitmap? {
        if (childCount == 0) {
            return null
        }
        // Bitmap.createBitmap throws for zero or negative sizes, so a view that has not been laid
        // out returns null instead.
        if (width <= 0 || height <= 0) {
            LogUtils.d(TAG, "getViewScreenshot, bitmap width and height must be > 0")
            return null
        }
        //创建空白的bitmap
        val bitmap: Bitmap = saveBitmap ?: Bitmap.createBitmap(
            width, height,
            Bitmap.Config.ARGB_8888
        )
        //创建画布
        val canvas = Canvas(bitmap)

        // Corner radii are applied to each child picture only when clipping is asked for. Null
        // draws them unrounded.
        val radii = if (needClipRadius) radiusArr else null

        //遍历每个child进行截图
        for (index in 0 until childCount) {
            val child = getChildAt(index)
            if (child == null) {
                continue
            }
            // A child whose snapshot cannot be made is skipped, so the result may lack some
            // children instead of failing as a whole.
            val softBitmap = BitmapUtils.getSoftBitmapOfView(child) ?: continue
            val left = child.left
            val top = child.top
            val right = child.left + child.width
            val bottom = child.top + child.height

            //设置要绘制的区域
            val rect = Rect(left, top, right, bottom)

            //开始绘制
            canvas.drawPicture(BitmapUtils.bitmapToPicture(softBitmap, radii), rect)
            // Each per-child snapshot is recycled right after it has been turned into a picture,
            // which keeps only one child bitmap alive at a time.
            BitmapUtils.recycleBitmap(softBitmap)
        }
        return bitmap
    }

    open fun executeCardOnDragEnd(replaceChannel: Boolean) {
        cardModelWrapper.onDragEnd(replaceChannel)
    }

    private var dragView: DragView<*>? = null

    fun getGCPRecyclerView(): View? {
        return runCatching {
            // animatorParams is keyed by string. A missing or non-View value yields null, and any
            // exception is logged and turned into null.
            groupCard?.animatorParams?.get(GROUP_CARD_RECYCLER_VIEW_KEY) as? View
        }.onFailure { e ->
            ErrorLog.log("getGCPRecyclerView error:", e.message, TAG)
        }.getOrNull()
    }

    fun hideIndicator(isNotify: Boolean = false) {
        LogUtils.d(TAG, "updateIndicator: hide")
        if (isNotify) {
            // If there is no launcher state, NORMAL is reported as the card state.
            val state: Any = launcher?.stateManager?.state
                ?: LauncherState.NORMAL.toString()
            notifyCardState(state.toString())
        }
        groupCard?.onPopupStateChange(true)
    }

    private var mIsInDragMode = false

    private var isBgFadeIn = false

    override fun onStateTransitionComplete(finalState: LauncherState) {
        if (finalState == LauncherState.NORMAL) {
            LogUtils.d(TAG, "onStateChange: Enter Normal")
            showIndicator()
        }
        launcher?.let { launcher ->
            if (launcher.isFromState(LauncherState.NORMAL) && finalState == LauncherState.OVERVIEW) {
                pauseCard()
            }
            resumeCard(false)
        }
        // The background fade-in is reversed only on return to NORMAL with no drag in progress.
        if (finalState == LauncherState.NORMAL && dragView == null && isBgFadeIn) {
            animBg(false)
        }
    }

    override fun onStateTransitionStart(toState: LauncherState) {
        // Only NORMAL, OVERVIEW and the toggle bar effect state keep the indicator shown.
        if (
            toState != LauncherState.NORMAL
            && toState != LauncherState.OVERVIEW
            && !isInToggleBarEffectState
        ) {
            LogUtils.d(TAG, "onStateChange: Exit $toState")
            hideIndicator()
        }
        launcher?.let { launcher ->
            if (toState == LauncherState.ALL_APPS && launcher.isFromState(LauncherState.NORMAL)) {
                pauseCard()
            }
        }
        if (isNeedAppearBgWhenStateChange(toState)) {
            animBg(true)
        }
        //清除搓纸机动画
        clearStackRunningAnimations(toState)
        // The delete icon is refreshed only for these three target states.
        if (
            toState == LauncherState.TOGGLE_BAR
            || toState == LauncherState.PAGE_PREVIEW
            || toState == LauncherState.NORMAL
        ) {
            mStack?.updateDeleteIconIfNeed(
                toState, Stack.ShowOrHideDeleteReason.LAUNCHER_STATE_CHANGE
            )
        }
    }

    fun showIndicator(isNotify: Boolean = false) {
        // A delayed indicator task is posted on every call, even when the split minimize check
        // below returns early.
        Executors.MAIN_EXECUTOR.postDelayed(DelayedIndicatorTask(
                this, 3
            ), 1000L
        )
        if (isNotify) {
            val state: Any = launcher?.stateManager?.state
                ?: LauncherState.NORMAL.toString()
            notifyCardState(state.toString())
        }
        if (mIsInSplitMinimizeMode) {
            LogUtils.d(TAG, "updateIndicator: split minimize mode, don't show")
            return
        }
        val mainState = launcher?.stateManager?.state
        val lastColorState = launcher?.stateManager?.lastColorState
        LogUtils.d(
            TAG,
            "updateIndicator show state:$mainState,lastColorState:$lastColorState, visiable:$visibility"
        )
        // When the launcher comes from SPRING_LOADED and this view is not yet visible, the popup
        // state change waits 200 ms.
        if (launcher?.isFromState(LauncherState.SPRING_LOADED) == true && visibility != VISIBLE) {
            Executors.MAIN_EXECUTOR.postDelayed({
                groupCard?.onPopupStateChange(false)
            }, 200L)
        } else {
            groupCard?.onPopupStateChange(false)
        }
    }

    override fun startDrag() {
        mIsInDragMode = true
        // A pending reject alarm is cancelled before the drag starts, so it cannot act on a card
        // that is being dragged.
        GroupCardRejectHelper.cancelRejectAlarm()
        super.startDrag()
        notifyCardState("startDrag")
    }

    override fun resumeCard(ignoreState: Boolean, needOnVisible: Boolean) {
        // Resume is skipped for hidden cards, in landscape and while the device is not
        // interactive. Each of these returns before the model is touched.
        if (!shouldShowCard()) {
            return
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, logCardInfo() + "tryResumeCard: caller: " + Debug.getCallers(5))
        }
        if (isLandscape()) {
            LogUtils.d(TAG, "resumeCard but is land scape , no need fresh.")
            return
        }
        if (!isInteractive) {
            LogUtils.i("Card", TAG, "resumeCard, can't resume CardModel while not isInteractive.")
            return
        }
        cardModelWrapper.resume(ignoreState)
    }

    override fun setCardName(name: String?) {
        var tempName = name
        // A null or blank name falls back to the configured card name, then to the default name.
        // If there is no itemInfo, it stays blank.
        if (tempName.isNullOrBlank()) {
            val launcherCardInfo = itemInfo
            if (launcherCardInfo != null) {
                val cardType: Int = launcherCardInfo.mCardType
                val cardConfigInfo = CardManager.getInstance().cardConfigInfoManager.getCardConfig(cardType)
                if (cardConfigInfo != null) {
                    tempName = cardConfigInfo.getCardName(context) ?: GroupCardUtil.getDefaultCardName(
                        context
                    )
                } else {
                    tempName = GroupCardUtil.getDefaultCardName(context)
                }
            }
        }
        val cardName = mCardNameHelper.cardName?.text
        LogUtils.i(
            TAG,
            "setCardName, name=$tempName, mCardNameHelper.cardName?.text=$cardName"
        )
        // The text is set only when it differs, which avoids needless text updates.
        if (mCardNameHelper.cardName?.text != tempName) {
            mCardNameHelper.cardName?.text = tempName
        }
    }

    override fun onMessage(
        code: Int,
        data: String,
        extraMap: Map<String, Any>?
    ) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.i(
                "Card", TAG, "onMessage with extraMap code:$code, data:$data, extraMap:$extraMap"
            )
        }
        InstantCardMessageHelper.processMessageAndReply(
            groupCard,
            code,
            data,
            null,
            extraMap
        )
    }

    companion object {
        private const val TAG = "GroupCardView"
        const val GROUP_CARD_RECYCLER_VIEW_KEY = "gcp_recyclerview"

        @JvmStatic
        var attachedInstance: GroupCardView? = null
            /**
             * Setting a non-null instance registers onCardListChangeCb with CardManager and
             * setting null removes it, so the callback stays registered only while some view is
             * attached. Assigning a second non-null value adds the callback again without removing
             * it first.
             */
            private set(value) {
                field = value
                if (value != null) {
                    CardManager
                        .getInstance().addCardListChangeCallback(onCardListChangeCb)
                } else {
                    CardManager
                        .getInstance().removeCardListChangeCallback(onCardListChangeCb)
                }
            }

        @JvmStatic
        fun onAnyCardAttachToWindow(card: LauncherCardView) {
            // Only cards hosted by the launcher take part. Seed and group cards that have a tag
            // also start the async rule-source init.
            if (!card.isLauncherHost) {
                return
            }
            if (card.tag != null && LauncherCardUtil.isSeedOrGroupCard(card.itemInfo)) {
                SeedCardClient.initExtraDataRuleSourceAsync()
            }
            GroupCardRejectHelper.tryRejectChildCardForPage(card)
        }
    }
}
