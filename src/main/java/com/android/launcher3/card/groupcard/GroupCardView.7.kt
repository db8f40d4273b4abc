package com.android.launcher3.card.groupcard

import android.content.Context
import android.graphics.Rect
import android.os.Debug
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.o
import com.android.common.util.FontManager
import com.android.launcher.Launcher
import com.android.launcher.togglebar.animation.ArrangeLayoutSpringAnimationHelper
import com.android.launcher3.CellLayout
import com.android.launcher3.LauncherState
import com.android.launcher3.R
import com.android.launcher3.card.CardModelWrapper
import com.android.launcher3.card.CardPermissionManager
import com.android.launcher3.card.DefaultCardView
import com.android.launcher3.card.LauncherCardUtil
import com.android.launcher3.card.LauncherCardView
import com.android.launcher3.card.cache.FoldDeviceCardRecorder
import com.android.launcher3.card.reorder.CardReorderInject
import com.android.launcher3.card.utils.CardNameHelper
import com.android.launcher3.dragndrop.DragView
import com.android.launcher3.dragndrop.GroupChildCardDragInfo
import com.android.launcher3.folder.big.SizeSpacingConfig
import com.android.launcher3.stack.utils.StackViewHelper
import com.android.launcher3.stack.view.BreenoStack
import com.android.launcher3.stack.view.IStackGroup
import com.android.launcher3.stack.view.IVerticallyScrollableView
import com.android.launcher3.stack.view.Stack
import com.android.launcher3.stack.view.edit.StackEditAnimationWrapper
import com.android.launcher3.statemanager.StateManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.basecommon.thread.OplusExecutors
import com.oplus.card.manager.domain.model.CardModel
import com.oplus.quickstep.utils.ChoreographerUtil
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import garsatia.app.groupcard.GroupChildCardDataInfo
import garsatia.app.groupcard.IGroupCardCallback

open class GroupCardView(
    context: Context, attrs: AttributeSet?
) : LauncherCardView(context, attrs),
    IGroupCardCallback, IVerticallyScrollableView, StateManager.StateListener<LauncherState>,
    androidx.lifecycle.d_2, IStackGroup {

    companion object {
        private const val TAG = "GroupCardView"
    }

    private var cardModelWrapper: CardModelWrapper = CardModelWrapper()
    var mStack: BreenoStack? = null
    private var mLastPage = -1
    var mIsDrawPicForDrag = false
    private var rvScaleWrapper: StackEditAnimationWrapper? = null
    private var bgScaleWrapper: StackEditAnimationWrapper? = null
    private var rvCancelScaleWrapper: StackEditAnimationWrapper? = null
    private var bgCancelScaleWrapper: StackEditAnimationWrapper? = null
    private var shouldPlayCardAnimator: Boolean = false
    private var smartView: View? = null

    private var childCardRadiusArr = FloatArray(8)
    private val coroutineScope: o? = null
    private val mCardNameHelper = CardNameHelper(this)
    private var dragView: DragView<*>? = null

    override fun setPreviewUiData(s: String) {
        LogUtils.d(TAG, "setPreviewUiData: s.length = " + s.length)
        try {
            val type = object : TypeToken<MutableList<GroupChildCardDragInfo>>() {}.type
            // Parses the JSON list and maps each entry to a GroupChildCardDataInfo built from its
            // cardIdentity and uiData. If parsing yields null, the group card gets an empty list
            // instead. A malformed string throws, so only the catch below runs and the child data
            // is left as it was.
            Gson()
                .fromJson<MutableList<GroupChildCardDragInfo>>(
                    s,
                    type
                )?.map { previewUiData ->
                    GroupChildCardDataInfo(previewUiData.cardIdentity, previewUiData.uiData)
                }?.toList()?.let {
                    groupCard?.setChildCardDataInfo(it)
                } ?: kotlin.run {
                groupCard?.setChildCardDataInfo(emptyList())
            }
        } catch (e: Throwable) {
            // Catches Throwable, not just the Gson exceptions, so a bad payload from the card side
            // is logged and can never crash the launcher view.
            LogUtils.e(TAG, "setPreviewUiData, s.size = " + s.length + ", error: $e")
        }
    }

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        // toggle栏动画过程中，拦截触摸
        if (isInToggleBarEffectState) {
            return false
        }

        // ArrangeLayoutSpringAnimation running, block touch
        if (ArrangeLayoutSpringAnimationHelper.getInstance().isRunning) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(
                    "Arrange_Layout",
                    TAG,
                    "ArrangeLayoutSpringAnimationHelper running skip"
                )
            }
            return false
        }
        // The drag scale and the shortened long press timeout are set again on every touch event
        // before the helpers see it. They then always read these values, whatever another path has
        // set since.
        setScaledValueWhenDrag(1.02f)
        longPressHelper.setLongPressTimeoutFactor(0.75f)
        longPressHelper.onTouchEvent(ev)
        longClickEffectHandler.onTouchEvent(ev)
        return super.onTouchEvent(ev)
    }

    /**
     * 打开StackEditView
     * @param openStackType ： 打开的动效类型
     * @param isToggleState : 是否处于toggle状态
     */
    fun openStackEditView(openStackType: Stack.OpenStackType, isToggleState: Boolean) {
        mStack?.openStackEditView(openStackType, isToggleState)
    }

    override fun pauseCard() {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, logCardInfo() + "tryPauseCard: caller: " + Debug.getCallers(5))
        }

        // Drops any pending resume task first, so a resume posted just before this pause cannot
        // run after it and restart the card.
        Executors.MAIN_EXECUTOR.handler.removeCallbacks(mPendingResumeCardTask)
        cardModelWrapper.pause()
    }

    override fun playSmartCardAnimator(oldView: View?, newView: View?) {
        // When the view is unchanged there is nothing to animate. The entry runnable is still
        // posted about one frame (16 ms) later, so callers get the same follow-up as after an
        // animation.
        if (oldView == newView) {
            LogUtils.d("Card", TAG + logCardInfo(), "playSmartCardAnimator: no need anim for newView = oldView")
            ChoreographerUtil.postFrameCallbackDelay(BreenoEntryRunnable(this, 0), 16)
            return
        }
        // coroutineScope is declared as a null val and never assigned in this class, so this call
        // is skipped.
        coroutineScope?.b(playSmartCardAnimatorCoroutine(oldView, newView, this))
    }

    override fun refreshForPermissionChanged(hasPermission: Boolean, needReCreate: Boolean) {
        LogUtils.d(TAG, "refreshForPermissionChanged hasPermission:$hasPermission, needReCreate:$needReCreate")
        val currentPage =
            Launcher.getLauncher(context)?.workspace?.run { getPageAt(currentPage) as CellLayout }
        if (currentPage == null) {
            return
        }
        tryRegroup()
    }

    override fun requestFocus(direction: Int, previouslyFocusedRect: Rect?): Boolean {
        when (direction) {
            // Only directional and sequential focus moves are passed on. Any other direction value
            // returns false, so the card never takes focus for it.
            View.FOCUS_UP, View.FOCUS_DOWN, View.FOCUS_LEFT, View.FOCUS_RIGHT, View.FOCUS_FORWARD, View.FOCUS_BACKWARD -> {
                return super.requestFocus(direction, previouslyFocusedRect)
            }

            else -> return false
        }
    }

    fun resetPressAnimStateForLongClick() {
        LogUtils.d(TAG, "resetPressAnimStateForLongClick")
    }

    internal fun resetPullDown() {
        // Running scale animations are cancelled first, so they cannot write scale values back
        // after the resets below.
        getRvScaleWrapper()?.cancel()
        getBgScaleWrapper()?.cancel()
        // The !! throws if animationHelper is null. Callers must only reset after the helper has
        // been set up.
        animationHelper!!.clearAllViewSpringAnim()
        scaleX = 1.0f
        scaleY = 1.0f

        val rv = gcpRecyclerView
        if (rv != null) {
            rv.scaleX  = 1.0f
            rv.scaleY  = 1.0f
        }

        val bgView = bgView
        if (bgView != null) {
            bgView.scaleX = 1.0f
            bgView.scaleY = 1.0f
        }

        val textView = stackName
        if (textView != null) {
            textView.translationY = 0.0f
        }

        val indicatorView = indicatorView
        if (indicatorView != null) {
            indicatorView.translationX = 0.0f
        }
    }

    override fun sendMessage(data: String) {
        cardModelWrapper.sendMessage(data)
    }

    override fun setBgCancelScaleWrapper(bgCancelScaleWrapper: StackEditAnimationWrapper?) {
        this.bgCancelScaleWrapper = bgCancelScaleWrapper
    }

    override fun setBgScaleWrapper(bgScaleWrapper: StackEditAnimationWrapper?) {
        this.bgScaleWrapper = bgScaleWrapper
    }

    override fun setCardModel(cardModel: CardModel) {
        // The card is created on view only when it was not dragged from the assistant, the model
        // has not been created yet, and cards are not being preloaded.
        val onView = itemInfo?.mDragFromAssistant != true && !cardModel.hasCreate() && !CardPermissionManager.getInstance().isCardPreload(context)
        cardModelWrapper.setCardModel(cardModel, this, onView)
        cardModelWrapper.create()
    }

    override fun setCardNameAndUpdateDb(newTitleText: String?) {
        if (itemInfo == null) {
            LogUtils.i(TAG, "setCardNameAndUpdateDb cardInfo is null")
            return
        }

        val oldTitleText = mCardNameHelper.getCardName()?.text
        val curTitleText = itemInfo?.title?.toString()
        val needUpdate =
            !(oldTitleText == curTitleText && curTitleText == newTitleText) && !newTitleText.isNullOrEmpty()
        // The labels for oldTitleText and curTitleText are swapped in this message, so read each
        // value by its variable name.
        LogUtils.i(TAG, "setCardNameAndUpdateDb needUpdate:$needUpdate, oldTitleText:$curTitleText,newTitleText:$newTitleText, curTitleText:$oldTitleText")
        if (needUpdate) {
            itemInfo?.title = newTitleText
            updateDatebase(itemInfo!!)
            // Runs on the main dispatcher so the title animation touches the view on the UI thread
            // after the database write is issued.
            launcher?.lifecycleScope?.launch(Dispatchers.Main) {
                val oplusTextView = mCardNameHelper.getCardName()
                StackViewHelper.playTitleSwitchAnimation(
                    oplusTextView,
                    newTitleText,
                    mCardNameHelper.getCardName()?.shouldTextBeVisible()
                )
            }
        } else {
            val oplusTextView = mCardNameHelper.getCardName()
            oplusTextView?.invalidate()
        }
    }

    fun setChildCardJumpAction(view: View) {
        groupCard?.setChildCardJumpAction(view)
    }

    fun setChildCardRadiusArr(childCardRadius: FloatArray) {
        childCardRadiusArr = childCardRadius
    }

    var childView: View? = null
        set(value) {
            field = value
        }

    fun setCurrentLocation(atPage: Int) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "setCurrentLocation,page= $atPage,caller=" + Debug.getCallers(5))
        }
        // Only a weak reference reaches the worker thread, so a queued task does not keep a
        // detached view alive.
        val groupCardView = WeakReference(this)
        OplusExecutors.UTILS_EXECUTOR.submit(Runnable {
            setCurrentLocationOnWorker(groupCardView, atPage)
            return@Runnable
        })
    }

    fun setCurrentLocationIfNeeded() {
        val launcher = getLauncher() ?: return
        val workspace = launcher.workspace ?: return
        val atPage =
            if (itemInfo != null) workspace.getPageIndexForScreenId(itemInfo!!.screenId) else workspace.currentPage
        // Skips the worker call when the page is unchanged. mLastPage starts at -1, so the first
        // call always goes through.
        if (mLastPage == atPage) {
            LogUtils.d(TAG, "setCurrentLocationIfNeeded: lastPage equal to atPage,return")
            return
        }

        setCurrentLocation(atPage)
        mLastPage = atPage
    }

    fun setDragView(dragView: DragView<*>?) {
        this.dragView = dragView
    }

    override fun setDrawPicForDrag(isDrawPicForDrag: Boolean) {
        mIsDrawPicForDrag = isDrawPicForDrag
        groupCard?.setDrawPicForDrag(isDrawPicForDrag)
        invalidate()
    }

    override fun setVisibility(visibility: Int) {
        val isVisible = visibility == View.VISIBLE
        // Visibility is shown through alpha and the name label. The view itself is only ever
        // switched to VISIBLE here, so INVISIBLE and GONE leave it laid out but transparent.
        val alpha = if (isVisible) 1.0F else 0.0F
        setAlpha(alpha)
        setTextVisible(isVisible)
        if (visibility == 0) {
            super.setVisibility(0)
        }
    }

    override fun setRvCancelScaleWrapper(rvCancelScaleWrapper: StackEditAnimationWrapper?) {
        this.rvCancelScaleWrapper = rvCancelScaleWrapper
    }

    override fun setRvScaleWrapper(rvScaleWrapper: StackEditAnimationWrapper?) {
        this.rvScaleWrapper = rvScaleWrapper
    }

    override fun setSmartView(smartView: View?) {
        this.smartView = smartView
    }

    override fun setTextAlpha(alpha: Float) {
        mCardNameHelper.getCardName()?.setAlpha(alpha)
    }

    override fun setTextVisible(isVisible: Boolean) {
        val visible =
            if (isVisible && 0.0f != FontManager.INSTANCE.get(context).mTextSizeScale && !SizeSpacingConfig.shouldShowFolderNameInBackground()) {
                true
            } else {
                false
            }
        mCardNameHelper.getCardName()?.let {
            it.setTextVisibility(visible)
        }
    }

    override fun shouldShowCard(): Boolean {
        // Without a launcher the card is allowed to show. Otherwise it needs an active drag in the
        // launcher and its page among the visible ones.
        launcher?.let { launcher ->
            val isDragInLauncher = launcher.workspace?.let { CardReorderInject.isDragInLauncher(it) }
            if (isDragInLauncher != true) {
                LogUtils.i("Card", TAG, "resumeCard but is NOT in Launcher")
                return false
            }

            val currentPage = launcher.workspace.currentPage
            val atPage =
                if (itemInfo != null) launcher.workspace.getPageIndexForScreenId(itemInfo!!.screenId) else currentPage
            if (!launcher.workspace.visiblePageIndices.contains(atPage)) {
                LogUtils.i("Card", TAG, "resumeCard but card is NOT at this page, atPage = $atPage, currentPage = $currentPage")
                return false
            }
        }
        return true
    }

    override fun showLoadingIfNeed() {
        // When a cached group card state exists, that cache is shown instead, so no loading
        // placeholder is added.
        if (FoldDeviceCardRecorder.cachedGroupCardDataInfo != null) {
            LogUtils.d(TAG, "showLoadingIfNeed FoldDeviceCardRecorder is enable cache")
            return
        }
        val launcherTemp = launcher
        LogUtils.d(TAG, "showLoadingIfNeed: smartView=$smartView, defaultCard=$defaultCard, isContentEmpty=$isContentEmpty, this=$this, launcherTemp=$launcherTemp")
        // The placeholder is added only when no smart view or default card exists yet, so repeated
        // calls do not stack loading views.
        if (smartView == null && defaultCard == null && isContentEmpty && launcherTemp != null) {
            LogUtils.d(TAG, "showLoadingIfNeed: " + logCardInfo())
            // 显示Loading
            val defaultCardView = LayoutInflater.from(launcherTemp).inflate(
                R.layout.default_group_card_view, this, false
            ) as DefaultCardView
            LauncherCardUtil.clipCardView(defaultCardView, mRadius, hasBorderLineCancel = false, isGroupCard=true)
            addView(defaultCardView)
            defaultCardView.initial(DefaultCardInitCallback(0))
            LogUtils.d(TAG, "showLoadingIfNeed: addView, defaultCardView: $defaultCardView this: $this")
            defaultCard = defaultCardView
            // The entry animation for the placeholder plays at most once per view, because the
            // flag is never cleared here.
            if (!shouldPlayCardAnimator) {
                shouldPlayCardAnimator = true
                playSmartCardAnimator(null, defaultCard)
            }
        }
    }

    fun startGroupCardExposure() {
        groupCard?.startGroupCardExposure()
    }

    fun tryRegroup() {
        groupCard?.let {
            LogUtils.d(TAG, "tryRegroup")
            it.refresh()
        }
    }

    override fun updateItemFinalScale(finalScale: Float) {
        mStack?.setGroupViewItemScale(finalScale)
        LogUtils.i(TAG, "updateItemFinalScale-finalScale:$finalScale")
    }
}
