package com.android.launcher3.card.groupcard

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Debug
import android.util.AttributeSet
import android.view.Choreographer
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.android.common.LauncherApplication
import com.android.common.config.ScreenInfo
import com.android.common.util.CallerLogger
import com.android.common.util.IconUtils
import com.android.launcher.Launcher
import com.android.launcher3.LauncherState
import com.android.launcher3.R
import com.android.launcher3.card.CardModelWrapper
import com.android.launcher3.card.LauncherCardInfo
import com.android.launcher3.card.LauncherCardUtil
import com.android.launcher3.card.LauncherCardView
import com.android.launcher3.card.utils.CardNameHelper
import com.android.launcher3.popup.SystemShortcut
import com.android.launcher3.stack.utils.GroupCardStackCacheManager
import com.android.launcher3.stack.utils.StackUtils
import com.android.launcher3.stack.view.BreenoEventHelper
import com.android.launcher3.stack.view.BreenoStack
import com.android.launcher3.stack.view.IStackGroup
import com.android.launcher3.stack.view.IVerticallyScrollableView
import com.android.launcher3.stack.view.Stack
import com.android.launcher3.statemanager.StateManager
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.util.TraceHelper
import com.oplus.card.helper.InstantCardMessageHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import garsatia.app.groupcard.IGroupCardCallback
import garsatia.app.groupcard.plugininterface.IGroupCard
import garsatia.app.groupcard.popup.Popup
import garsatia.app.groupcard.popup.PopupLocation
import garsatia.app.groupcard.stack.ItemViewModel

@SuppressLint("ViewConstructor")
open class GroupCardView @JvmOverloads constructor(
    launcher: Launcher,
    context: Context,
    attrs: AttributeSet?
) : LauncherCardView(launcher, context, attrs),
    IGroupCardCallback,
    DefaultLifecycleObserver,
    IVerticallyScrollableView,
    IStackGroup,
    StateManager.StateListener<LauncherState> {

    companion object {
        internal const val TAG = "GroupCardView"
    }

    private lateinit var mSystemShortcutList: MutableList<SystemShortcut<Launcher>>
    private var mLocation: PopupLocation? = null
    private var mStack: BreenoStack? = null
    private var mBreenoEventHelper: BreenoEventHelper? = null

    private var mCardNameHelper = CardNameHelper(this)
    private var mInitLoad = false
    private var cardModelWrapper = CardModelWrapper()
    private var mSmartViewWidth = 0
    private var mSmartViewHeight = 0
    private var mIsStackEditViewOpen = false
    private var childCardRadiusArr = FloatArray(8)
    private var childView: View? = null
    val mCacheManager = GroupCardStackCacheManager()

    override fun onIconChanged(): View {
        LogUtils.d(TAG, "onIconChanged")
        return this
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        // Touches are taken here before children see them, so child cards get no events in the
        // toggle bar effect state.
        if (isInToggleBarEffectState()) {
            // Intercept all touches while in the toggle bar effect state
            return true
        }
        return super.onInterceptTouchEvent(ev)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (event == null) {
            return super.onKeyDown(keyCode, event)
        }
        when (keyCode) {
            KeyEvent.KEYCODE_ENTER -> {
                // Enter is tracked only while this view holds focus, so the matching key up can
                // tell a press that started here from one that did not.
                if (hasFocus()) {
                    event.startTracking()
                    return true
                }
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onKeyLongPress(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            // Long-pressing Enter is consumed so it does not start any other long-press handling.
            KeyEvent.KEYCODE_ENTER -> {
                return true
            }
        }
        return super.onKeyLongPress(keyCode, event)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        if (event == null) {
            return super.onKeyUp(keyCode, event)
        }
        when (keyCode) {
            KeyEvent.KEYCODE_ENTER -> {
                if (event.isTracking && hasFocus()) {
                    val activity = getLauncher()
                    if (activity != null) {
                        // The stack is not opened during the toggle bar or page preview states, or
                        // while dragging, but the key up is still consumed.
                        if (!activity.isInState(LauncherState.TOGGLE_BAR)
                            && !activity.isInState(LauncherState.PAGE_PREVIEW)
                            && !activity.dragController.isDragging
                        ) {
                            val openStackType = if (activity.isInState(LauncherState.NORMAL)) {
                                Stack.OpenStackType.PULL_DOWN
                            } else {
                                Stack.OpenStackType.PULL_DOWN
                            }
                            // The open type chosen above is PULL_DOWN in both branches and is not
                            // passed on; only this toggle-bar check decides which description
                            // openStack receives.
                            val stack = if (StackUtils.ToggleBar.isToggleBarState) {
                                Stack.OpenStackType.CLICK_STACK_NAME_TOGGLE_BAR
                            } else {
                                Stack.OpenStackType.CLICK_STACK_NAME_NORMAL
                            }
                            openStack(stack.description)
                            mStack?.getEditView()?.setFocusedOnCenterView()
                        }
                    }
                    return true
                }
            }
        }
        return super.onKeyUp(keyCode, event)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        TraceHelper.traceBegin(8L, "$TAG:onLayout")
        super.onLayout(changed, left, top, right, bottom)
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "onLayoutProcess", " Requested:$isLayoutRequested")
        }
        // Only a changed frame reschedules the callback; removing first keeps at most one pending,
        // so several layouts within one frame trigger a single adjustOnMeasure and SDK size
        // notification.
        if (changed) {
            // Remove any pending size change callback and post it again for the next frame.
            Choreographer.getInstance().removeFrameCallback(mSizeChangeFrameCallback)
            Choreographer.getInstance().postFrameCallback(mSizeChangeFrameCallback)
        }
        TraceHelper.traceEnd(8L)
    }

    /**
     * Runs on the next frame so width and height reflect the finished layout rather than the
     * in-progress pass.
     */
    private val mSizeChangeFrameCallback: Choreographer.FrameCallback =
        Choreographer.FrameCallback {
            adjustOnMeasure(width, height)
            onSizeChangeNotifySDK()
        }

    /**
     * Sdk回调，当前smartView的View加载结束
     * @param success 是否加载成功
     */
    override fun onLoadFinished(success: Boolean) {
        LogUtils.d(TAG, "onLoadFinished $success this:$this")

        // Work is moved to the main dispatcher because it touches the card's view alpha and view
        // callbacks; a new scope is created per call, so nothing cancels it if the view detaches.
        CoroutineScope(Dispatchers.Main).launch {
            val card = cardModelWrapper.cardModel?.card
            val groupCard = card as? IGroupCard
            // 1000: load success, 1001: load fail
            val code = if (success) 1000 else 1001
            if (groupCard != null) {
                // mInitLoad is set only when the card is a group card; other card types leave it
                // unchanged.
                mInitLoad = true
                val srcView = groupCard.view
                // A card view left fully transparent is made visible once loading finishes,
                // whether or not it succeeded.
                if (srcView != null && srcView.alpha == 0f) {
                    srcView.alpha = 1f
                    LogUtils.d(TAG, "onLoadFinished: setAlpha=1f, view: $srcView this: $this")
                }
                handleGetViewCallback(groupCard.view, code)
            }

            LogUtils.i(TAG, "onLoadFinished success:$success" +
                    ", mInitLoad:$mInitLoad" +
                    ", groupCard:$groupCard, this:$this")

        }
    }

    /**
     * Sdk回调，当前smartView的View开始加载
     */
    override fun onLoadStart() {
        LogUtils.d(TAG, "onLoadStart")
    }

    override fun onLongClick(popupItems: Popup?): Boolean {
        LogUtils.d(TAG, " popupItems=$popupItems")
        mLocation = popupItems?.location
        // The shortcut list is cleared before any early return, so a timed-out long press leaves
        // it empty rather than holding the previous popup's items. mSystemShortcutList must be
        // initialised before this runs, or the lateinit access throws.
        mSystemShortcutList.clear()
        if (shouldThrowTimeoutLongPressCB()) {
            exitLongPress()
            LogUtils.i(TAG, "onLongClick, notifyCardExitLongPress cause shouldThrowTimeoutLongPressCB")
            return false
        }
        getLauncher()?.let {
            val systemShortcut = LauncherCardUtil.getUsSystemShortCuts(this, itemInfo, it, popupItems?.items)
            mSystemShortcutList.addAll(systemShortcut)
        }
        // The pending long press is cancelled before triggering so only one long-press action runs
        // for this callback.
        val helper = longPressHelper
        helper?.apply {
            cancelLongPress()
            triggerLongPress()
        }
        return true
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        TraceHelper.traceBegin(8L, "$TAG:onMeasure")
        getLauncher()?.apply {
            val availableWidth = MeasureSpec.getSize(widthMeasureSpec)
            val availableHeight = MeasureSpec.getSize(heightMeasureSpec)
            val realWidth = ScreenInfo.getWindowBounds().width()
            // Skip the size adjustment when the available width does not fit the window width
            if (androidx.appcompat.widget.a_2.c(this) && availableWidth * 2 < realWidth / 2 ||
                !androidx.appcompat.widget.a_2.c(this) && availableWidth > realWidth
            ) {
                LogUtils.i("Card", TAG, "availableWidth=$availableWidth, realWidth=$realWidth")
                setMeasuredDimension(availableWidth, availableHeight)
                TraceHelper.traceEnd(8L)
                return
            }
            adjustOnMeasure(availableWidth, availableHeight)
            mCardNameHelper.measureGroupCardName(this)
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        TraceHelper.traceEnd(8L)
    }

    /**
     * Sdk回调，给桌面消息
     * @param code
     * @param data
     */
    override fun onMessage(code: Int, data: String) {
        LogUtils.d("Card", TAG, "onMessage code:$code, data:$data")
        InstantCardMessageHelper.processMessageAndReply(this.getGroupCard(), code, data)
    }

    override fun onOpenStackEditView() {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "onOpenStackEditView")
        }
        // Carousel views are cleared when the edit view opens so they are not shown alongside it.
        this.getGroupCard()?.clearCarouselViews()
        mIsStackEditViewOpen = true
    }

    override fun onPause(owner: LifecycleOwner) {
        pauseCard()
    }

    /**
     * radius变化时通知SDK方法
     * @param column 列数
     * @param row 行数
     */
    fun onRadiusChangeNotifySDK(column: Int, row: Int) {
        val launcher = getLauncher()
        // Without a device profile the SDK is not told of the radius change at all.
        if (launcher?.deviceProfile != null) {
            val map: MutableMap<String, Any> = HashMap()
            val gcRadius = IconUtils.getBigFolderOrCardRadius(LauncherApplication.getAppContext(),launcher.deviceProfile.cellLayout().getIconSizeTmp(column,row) )
            LogUtils.d(TAG, "onRadiusChangeNotifySDK radius:$gcRadius column:$column row:$row")
            map["radius"] = gcRadius
            this.getGroupCard()?.invokeMethod("onRadiusChangeNotifySDK", map)
        }
    }

    /**
     * 根据needBlur为targetView添加或移除模糊
     * @param targetView 需要模糊的view
     * @param needBlur 是否需要模糊
     * @param extras 模糊参数
     * @return 是否处理成功
     */
    override fun onRequestBlur(targetView: View, needBlur: Boolean, extras: Map<String, Any>): Boolean {
        LogUtils.toFile(TAG, "onRequestBlur: needBlur=$needBlur, targetView=$targetView")
        getLauncher()?.apply {
            cardBlurManager?.let {
                // Returns the blur manager's result directly; false is reached only when the
                // launcher or its blur manager is missing.
                return if (needBlur) {
                    targetView.run {
                        // Views whose class name contains CarouselBlurBackgroundView keep their
                        // own radius tag; every other target is tagged with this card's radius
                        // before blurring.
                        if (!javaClass.name.contains("CarouselBlurBackgroundView")) {
                            setTag(R.id.key_blur_view_radius, mRadius)
                        }
                    }
                    it.createBlurForView(targetView, extras, 6)
                } else {
                    it.removeBlurView(targetView)
                }
            }
        }
        LogUtils.e(TAG, "onRequestBlur error, Launcher is null!")
        return false
    }

    override fun onResume(owner: LifecycleOwner) {
        resumeCard(false)
        setCurrentLocationIfNeeded()
        mBreenoEventHelper?.clearPullingDownBlockingCache()
    }

    /**
     * 尺寸变化通知SDK
     */
    fun onSizeChangeNotifySDK() {
        val groupCard = getGroupCard()
        val view = groupCard?.view
        // The SDK is notified only for a real, non-zero size that differs from the last size sent;
        // zero measurements during early layout are ignored and the cached values stay unchanged.
        if (view != null && view.measuredWidth > 0 && view.measuredHeight > 0
            && (mSmartViewWidth != view.measuredWidth || mSmartViewHeight != view.measuredHeight)
        ) {
            mSmartViewWidth = view.measuredWidth
            mSmartViewHeight = view.measuredHeight
            getGroupCard()?.onSizeChange(view.measuredWidth, view.measuredHeight)
            if (LogUtils.isLoggableDebug()) {
                CallerLogger.log(Debug.getCallers(2),
                        TAG,
                        ("onSizeChangeNotifySDK," +
                                "onSizeChange,measuredWidth= " + view.measuredWidth + ",measuredHeight= " +
                                view.measuredHeight) + ",caller="
                )
            }
        }
    }

    override fun onStackUpdate(itemList: List<ItemViewModel>) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "onStackUpdate, itemList: $itemList")
        }
        // Updates arriving while the stack is animating closed are dropped entirely, and the cache
        // keeps the old list.
        if (mStack?.isAnimatingClosed() == true) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "onStackUpdate, stack is closing, return.")
            }
            return
        }
        mStack?.getBreenoStackEditView()?.cancelOnStackUpdateAnimIfNeeded()
        // A copy of the cached list is taken so the comparison and the animation see a stable
        // snapshot while the cache is replaced later.
        val oldList = mCacheManager.getItemList().toList()
        // Equal length with identical ids in the same order means nothing to animate. Only ids are
        // compared, so changes to other fields of an item with the same id are not applied here.
        if (oldList.size == itemList.size) {
            val notNeedUpdate = oldList.indices.all { index ->
                val tmp = itemList.getOrNull(index)
                tmp?.id == oldList[index].id
            }
            if (notNeedUpdate) {
                return
            }
        }
        // The cache is replaced only once the update animation finishes; if mStack is null the
        // callback never runs and the cache stays stale.
        mStack?.onStackUpdate(oldList, itemList) {
            val groupCard = getGroupCard()
            groupCard?.onItemChangeAnimationEnd()
            mCacheManager.clearItemList()
            mCacheManager.addAllItem(itemList)
        }
    }

    override fun onStartActivity(view: View, radius: FloatArray, intentList: List<Intent>) {
        LogUtils.d(TAG, "onStartActivity view:$view")
        var index = 0
        radius.forEach { radius ->
            LogUtils.d(TAG, "onStartActivity: radius = index = $index, value = $radius")
            index++
        }
        // The radius array and view are kept for later use; the array is stored by reference, not
        // copied.
        childCardRadiusArr = radius
        childView = view
        // 该卡片需要反向回到起点时不启动应用
        if ((view.tag as? LauncherCardInfo)?.clickForRecentAnimReverse() == true) {
            LogUtils.d(TAG, "onStartActivity: find card, no need to start")
            return
        }
        val launcher = getLauncher()
        launcher?.startCardActivityHelper?.onSeedStartActivity(view, intentList, false, null)
    }

    override fun onTargetViewChanged(view: View, radius: FloatArray, ev: MotionEvent) {
        LogUtils.d(TAG, "onTargetViewChanged view:$view")
        var index = 0
        radius.forEach { radius ->
            LogUtils.d(TAG, "onTargetViewChanged: radius = index = $index, value = $radius")
            index++
        }
        childCardRadiusArr = radius
        childView = view
    }

    override fun onTitleChanged(title: String) {
        LogUtils.d(TAG, "onTitleChanged: setCardName: $title")
        setCardNameAndUpdateDb(title)
    }
}
