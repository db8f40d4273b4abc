/*
 * Provides the edit view for a stack of group cards. It adds a "recommend more" button whose label
 * is loaded off the main thread, draws it above the cards, and makes it clickable only when the
 * last layer is centred. When a card is removed, its item cache is dropped, and the stack closes
 * once the cache holds at most one item. onStackUpdate fades out cards whose ids are missing from
 * a new list and then lays the rest out again. updateNewListForProxy reorders the proxy's items to
 * match the new list. Much of this shares the proxy, the coroutine scope and the pending update
 * animation.
 */
package com.android.launcher3.stack.view.edit

import android.content.Context
import com.android.launcher3.stack.view.edit.StackEditAnimationHelper.Companion.getSpringAlpha
import com.android.launcher3.stack.view.edit.StackEditAnimationHelper.Companion.getSpringScale
import android.content.Intent
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import com.android.launcher.togglebar.ToggleBarUtils
import com.android.launcher.views.PressFeedbackButton
import com.android.launcher3.R
import com.android.launcher3.card.CardPermissionManager
import com.android.launcher3.stack.utils.CommonUtils
import com.android.launcher3.stack.utils.GroupCardStackCacheManager
import com.android.launcher3.stack.view.BreenoStack
import com.android.launcher3.stack.view.Stack
import com.android.launcher3.stack.view.edit.StackEditSizeUtil.Companion.getDp
import com.android.launcher3.util.ViewSpringAnimationHelper
import com.android.statistics.StackGroupStatisticsManager
import com.garberex.appcompat.animation.dynamicanimation.COUIDynamicAnimation
import com.garberex.appcompat.animation.dynamicanimation.COUISpringAnimation
import com.oplus.basecommon.log.LogUtils

import garsatia.app.groupcard.stack.ItemViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Edit view for a BreenoStack whose cache manager is reached through breenoGroupView.
 */
class BreenoStackEditView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : StackEditView(context, attrs, defStyle) {

    /**
     * Replaced on each initializeRecommendMoreBtn call and cancelled on detach, so at most one
     * label load is pending.
     */
    private var mCoroutineScope: CoroutineScope? = null
    /**
     * Not laid out like the cards: dispatchDraw draws it and onInterceptTouchEvent lets touches
     * through to it.
     */
    var mRecommendMoreBtn: PressFeedbackButton? = null
    var mRecommendMoreBtnSpringAnim: COUISpringAnimation? = null
    /**
     * Kept so cancelOnStackUpdateAnimIfNeeded can stop a running update; the set's own end handler
     * sets it back to null.
     */
    private var mOnStackUpdateAnim: StackEditAnimationSet? = null
    /**
     * Inner class, so it reads this view's mClickedItemView and mStack directly.
     */
    override val mTouchEventHelper: TouchEventHelper = BreenoStackTouchEventHelper()

    init {
        // Runs for each removed child. If the cache then holds two items and one is removed, size
        // is 1 and the stack closes.
        setOnChildRemoveEvent {
            val cacheManager = (mStack as? BreenoStack)?.breenoGroupView?.mCacheManager
            val item = (it?.view as? BreenoStackEditContainerView)?.mItemViewModel
            if (item != null) {
                GroupCardStackCacheManager.removeItemViewCache(item, cacheManager)
            }
            if (cacheManager != null && cacheManager.itemList.size <= 1) {
                mStack?.close(true)
            }
        }
    }

    /**
     * The listener added in onStackUpdate maps cancel to the same cleanup as a normal end.
     */
    fun cancelOnStackUpdateAnimIfNeeded() {
        mOnStackUpdateAnim?.cancel()
    }

    /**
     * Only the opening animation gets the Breeno interpolator; closing keeps whatever params
     * already carries.
     */
    override fun applyBgViewProperties(params: AnimationParams): View? {
        if (params.open) {
            params.interpolator = StackEditAnimationHelper.INTERPOLATOR_EXPAND_BG_BREENO
        }
        return super.applyBgViewProperties(params)
    }

    /**
     * Every container made here starts with its delete icon hidden.
     */
    override fun createContainerInstance(): StackEditContainerView {
        return BreenoStackEditContainerView(context).apply {
            setDeleteIconVisible(false)
        }
    }

    /**
     * Drawn after the children, so the button stays on top of the cards.
     */
    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        mRecommendMoreBtn?.let {
            drawChild(canvas, it, drawingTime)
        }
    }

    override fun initLongClickHelper(
        ev: MotionEvent,
        downMotionX: Float,
        downMotionY: Float
    ): StackEditLongClickHelper? {
        // Kept as a lambda because the long-click helper receives it and can check it again later.
        // With no stack, mIsOpen is false and mIsAnimatingClosed defaults to true, so long click
        // is refused.
        val isLongClickAllowed: () -> Boolean = {
            val mStackDetail = mStack
            val mIsOpen = (mStackDetail != null && mStackDetail.mIsOpen) ?: false
            val mIsAnimatingClosed = mStack?.mIsAnimatingClosed ?: true
            (mIsOpen || (!mIsAnimatingClosed)).also {
                if (!it) {
                    LogUtils.i(TAG, "initLongClickHelper: Stack is not open or closing, return")
                }
            }
        }
        if (!isLongClickAllowed()) {
            return null
        }
        // Stored for the touch helper's action-up handling; the lookup below, without the flag,
        // decides whether the press landed on empty space.
        mClickedItemView = findView(downMotionX, downMotionY, true)
        if (findView(downMotionX, downMotionY) == null) {
            // In split-screen mode this only logs; otherwise it opens the toggle bar for the stack
            // and records the long-click statistic.
            val onLongClick = {
                val launcher = CommonUtils.getLauncher()
                val stack = mStack
                if (launcher != null && stack != null) {
                    if (launcher.isInSplitScreenMode()) {
                        LogUtils.d(TAG, "onLongClick, is minimized.")
                    } else {
                        ToggleBarUtils.handleToToggleBarForStack(launcher, stack)
                        StackGroupStatisticsManager.statsOpenStackEdit(Stack.OpenStackType.LONG_CLICK.description)
                    }
                }
            }
            // Created only when the press misses every card, and fed the current event at once so
            // it sees the initial down.
            return StackEditLongClickHelper(
                null,
                null,
                null,
                false,
                mAnimationHelper,
                isLongClickAllowed,
                onLongClick
            ).also {
                it.onTouchEvent(ev)
            }
        }
        // A press on a card gets no long-click helper here.
        return null
    }

    /**
     * Cancels any earlier load, removes the old button, then reads the menu label in the
     * background and builds the button on the main thread.
     */
    fun initializeRecommendMoreBtn() {
        // Cancel the previous task if it is still running
        mCoroutineScope?.cancel()
        // Create a new CoroutineScope
        mCoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
        mRecommendMoreBtn?.let {
            this.removeView(it)
        }
        // The popup lookup runs on Dispatchers.Default; all view changes happen inside the Main
        // context below.
        mCoroutineScope?.launch {
            val stack = mStack as? BreenoStack
            val menuName = stack?.breenoGroupView?.groupCard?.getMorePopup()?.get("menuName")
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "initializeRecommendMoreBtn, menuName: $menuName")
            }
            withContext(Dispatchers.Main) {
                // With no label, no new button is created and the spring reference is cleared.
                if (menuName.isNullOrEmpty()) {
                    mRecommendMoreBtnSpringAnim?.c()
                    mRecommendMoreBtnSpringAnim = null
                } else {
                    mRecommendMoreBtn = PressFeedbackButton(context).apply {
                        mRecommendMoreBtnSpringAnim?.c()
                        mRecommendMoreBtnSpringAnim =
                            COUISpringAnimation(this, COUIDynamicAnimation.z)
                        ViewSpringAnimationHelper.setSpringType(
                            mRecommendMoreBtnSpringAnim!!,
                            StackEditAnimationHelper.StackSpringType.BREENO_RECOMMEND_MORE_BTN,
                        )
                        // Starts invisible; its visibility is then driven by the spring set up
                        // above.
                        this.alpha = 0f
                        this.text = menuName
                        this.textSize = RECOMMEND_MORE_BTN_TEXT_SIZE
                        this.gravity = Gravity.CENTER
                        this.layoutParams = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                        this.updateHighlightRadius(
                            resources.getDimensionPixelSize(
                                R.dimen.stack_breeno_recommend_more_btn_radius
                            ).toFloat()
                        )
                        this.setPadding(
                            getDp(18).toInt(),
                            getDp(6).toInt(),
                            getDp(18).toInt(),
                            getDp(6).toInt()
                        )
                        // Raises the button from the vertical centre: if mValidSize[1] is 1000 and
                        // getDp(28) plus getDp(24) comes to 156, translationY is 500 - 156 = 344.
                        this.translationY =
                            mValidSize[1] / 2f - getDp(28) - getDp(24)
                        this.setOnClickListener {
                            if (LogUtils.isLoggableDebug()) {
                                LogUtils.d(TAG, "Try to jump to recommend more page")
                            }
                            // Without card permission, the click opens the permission screen
                            // instead of the recommend-more page.
                            if (!CardPermissionManager.getInstance().isPermissionAllowed()) {
                                CardPermissionManager.getInstance().launchCardPermissionActivityInBreenoStack()
                                return@setOnClickListener
                            }
                            startRecommendMoreActivity(context)
                        }
                        mRecommendMoreBtn = this
                        // Called before addView so the first clickability matches the current
                        // centre layer.
                        onCenterLayerChanged(mProxy.centerLayerViewIndex)
                        addView(this)
                    }
                }
            }
        }
    }

    /**
     * The button is clickable only when the centred layer is the last one. Passing -1, as
     * playOpenOrCloseAnim does on close, disables it unless lastLayerViewIndex is also -1.
     */
    override fun onCenterLayerChanged(centerLayerViewIndex: Int) {
        if (centerLayerViewIndex == mProxy.lastLayerViewIndex) {
            mRecommendMoreBtnSpringAnim?.p(1f)
            mRecommendMoreBtn?.isClickable = true
        } else {
            mRecommendMoreBtnSpringAnim?.p(0f)
            mRecommendMoreBtn?.isClickable = false
        }
    }

    /**
     * Cancelling here stops a pending label load from adding a button to a detached view.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        mCoroutineScope?.cancel()
        mCoroutineScope = null
    }

    /**
     * A touch on a clickable button is not intercepted, so the button can handle it; in every
     * other case the base logic decides.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        mRecommendMoreBtn?.let {
            if (it.isInViewRect(ev.x, ev.y) && it.isClickable) {
                return false
            }
        }
        return super.onInterceptTouchEvent(ev)
    }

    /**
     * Fades out cards missing from newList, then calls onShow and lays the children out again
     * using springType.
     */
    fun onStackUpdate(
        springType: ViewSpringAnimationHelper.SpringType = StackEditAnimationHelper.StackSpringType.ADD_CARD,
        newList: List<ItemViewModel>,
        onShow: () -> Unit
    ) {
        val mProxy = mProxy
        // Clears any gesture in progress so it cannot act on cards that are about to go.
        mTouchEventHelper.resetTouchState()

        // For example, old ids {a, b, c} and new list [a, c] gives remove list [b]. A card with no
        // view model maps to a null key, which is never in idSet, so it is removed too.
        val mRemoveList = kotlin.run {
            val idSet = newList.map { it.id }.toSet()
            val removeList = ArrayList<StackEditView.StackItem>()
            mProxy.allItems
                .associateBy { (it.view as? BreenoStackEditContainerView)?.mItemViewModel?.id }
                .forEach { (id, item) ->
                    if (!idSet.contains(id)) {
                        removeList.add(item)
                    }
                }
            return@run removeList
        }
        // Each removed card gets a scale spring and an alpha spring, both ending at 0.
        val mOnStackUpdateAnim = StackEditAnimationSet().also {
            val removeAnimations = ArrayList<StackEditAnimationWrapper>()
            mRemoveList.forEach { mItem ->
                mItem.view.let {
                    removeAnimations.add(
                        it.getSpringScale(it.scaleX, 0f, springType
                        )
                    )
                    removeAnimations.add(
                        it.getSpringAlpha(it.alpha, 0f, springType
                        )
                    )
                }
            }
            it.playTogether(removeAnimations)
            it.addListener(object : StackEditAnimationSet.Listener {
                // Stops both scrollers and the helper before onShow, so the relayout starts from a
                // still state.
                override fun onAnimationEnd(set: StackEditAnimationSet) {
                    this@BreenoStackEditView.mOnStackUpdateAnim = null
                    mSpringScroller.abortAnimation()
                    mSpringAutoScroller.stop()
                    mAnimationHelper.onDestroy()
                    onShow()
                    onLayoutChildren(springType)
                }

                // On cancel, onShow and the relayout still run.
                override fun onAnimationCancel(set: StackEditAnimationSet, flags: Int) {
                    onAnimationEnd(set)
                }
            })
        }

        // Published before playing so cancelOnStackUpdateAnimIfNeeded can reach it.
        this.mOnStackUpdateAnim = mOnStackUpdateAnim
        mAnimationHelper.playSet(mOnStackUpdateAnim, null)
        // Requests a frame so the springs begin drawing.
        postInvalidateOnAnimation()
    }

    override fun playOpenOrCloseAnim(
        open: Boolean,
        isAnimatingClosed: Boolean,
        anchorTranslation: FloatArray,
        anchorScale: Float,
        listeners: List<StackEditAnimationSet.Listener>,
        popupViewInfo: Stack.PopupViewInfo?,
        forEachItem: ((StackEditContainerView, Int) -> Unit)?,
        onPreDraw: (() -> Unit)?
    ) {
        super.playOpenOrCloseAnim(
            open, isAnimatingClosed, anchorTranslation, anchorScale,
            listeners, popupViewInfo, forEachItem, onPreDraw
        )
        // On close, the button is treated as off the last layer and made unclickable.
        if (open) {
            return
        }
        onCenterLayerChanged(-1)
    }

    /**
     * Rebuilds the proxy in newList order, reusing existing items by id. Ids with no existing item
     * are skipped, and items absent from newList are dropped.
     */
    fun updateNewListForProxy(newList: List<ItemViewModel>) {
        mProxy.also { proxy ->
            proxy.allItems.associateBy {
                (it.view as? BreenoStackEditContainerView)?.mItemViewModel?.id
            }.let { mAllItems ->
                proxy.removeAllItems()
                newList.forEachIndexed { index, item ->
                    mAllItems[item.id]?.let {
                        proxy.addItem(it)
                        // A fully transparent card is moved to its normal-state position for its
                        // new layer, with no sideways shift.
                        if (it.view.alpha == 0f) {
                            val layer = proxy.getLayer(index)
                            val result = StackEditLayout.getTargetLayerAndProgress(
                                layer,
                                proxy.progress
                            )
                            val targetLayerViewIndex = result.first
                            val targetProgress = result.second
                            it.view.translationY = mLayoutState.getTranslationYInNormalState(targetLayerViewIndex,
                                targetProgress
                            )
                            it.view.translationX = 0f
                        }
                    }
                }
                // Offsets are recomputed once, after every item is added back.
                proxy.onUpdateOffsets()
            }
        }
    }

    companion object {
        private const val TAG = "STACK-BreenoStackEditView"
        private const val ASSISTANT_RECOMMEND_MORE_ACTION = "com.oplus.assistant.ACTION_SERVICE_DYNAMIC"
        private const val RECOMMEND_MORE_BTN_TEXT_SIZE = 12f

        /**
         * Opens the assistant's recommend-more page; the statistic is recorded only if
         * startActivity returns without throwing.
         */
        @JvmStatic
        fun startRecommendMoreActivity(context: Context) {
            kotlin.runCatching {
                context.startActivity(Intent().apply {
                    action = ASSISTANT_RECOMMEND_MORE_ACTION
                    setPackage(CardPermissionManager.PACKAGE_ASSISTANT_SCREEN)
                })
                StackGroupStatisticsManager.statsMoreServices()
            }.onFailure {
                if (LogUtils.isLoggableError()) {
                    LogUtils.e(TAG, "Failed to start activity!", it)
                }
            }
        }
    }

    inner class BreenoStackTouchEventHelper : StackEditView.TouchEventHelper() {
        /**
         * A tap on a card scrolls to that card's index, remembers it as the close position, then
         * closes; a tap on empty space just closes.
         */
        override fun onActionUpAtNormalOrInterceptFromFling() {
            if (mClickedItemView != null) {
                mProxy.indexOfProxyChild(mClickedItemView!!).let {
                    scrollToPosition(it)
                    mOnClickToClosePosition = it
                    mStack?.close(true)
                }
            } else {
                mStack?.close(true)
            }
        }

        /**
         * In this scrolling phase, only a tap that started on empty space closes the stack.
         */
        override fun onActionUpAtScrollingXPhase1() {
            if (mClickedItemView == null) {
                mStack?.close(true)
            }
        }
    }

}
