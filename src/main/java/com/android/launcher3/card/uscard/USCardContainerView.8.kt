package com.android.launcher3.card.uscard

import android.animation.Animator
import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import androidx.core.view.children
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.MutableLiveData
import com.android.common.debug.LogUtils
import com.android.common.util.AppFeatureUtils
import com.android.common.util.FontManager
import com.android.common.util.ScreenUtils
import com.android.common.util.r0_2
import com.android.launcher.Launcher
import com.android.launcher3.CellLayout
import com.android.launcher3.LauncherState
import com.android.launcher3.OplusBubbleTextView
import com.android.launcher3.R
import com.android.launcher3.card.CommonCardView
import com.android.launcher3.card.DefaultCardView
import com.android.launcher3.card.LauncherCardUtil
import com.android.launcher3.card.LauncherCardView
import com.android.launcher3.card.cache.FoldDeviceCardRecorder
import com.android.launcher3.card.seed.SeedCardClient
import com.android.launcher3.card.seed.SeedContentResult
import com.android.launcher3.dragndrop.DragView
import com.android.launcher3.dragndrop.GroupChildCardDragInfo
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.statemanager.StateManager
import com.android.launcher3.util.GridOccupancy
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.oplus.card.manager.domain.ICardView
import java.lang.reflect.Type
import n4.b_2

class USCardContainerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : LauncherCardView(context, attrs, defStyle), StateManager.StateListener<LauncherState>,
    DefaultLifecycleObserver {

    var isLoadTimeout = false

    private var cardName: OplusBubbleTextView? = null
    var defaultCard: DefaultCardView? = null
    private var mIsInDragMode: Boolean = false
    var mDragView: DragView<*>? = null
    private var mContentChanged = false
    private var mStoreContentResult: SeedContentResult? = null
    private var mTempLongPressedView: View? = null
    lateinit var mCardRefreshAnimatorList: ArrayList<Animator>
    lateinit var mCardRefreshMap: MutableMap<View, List<Animator>>
    private var mOuterRadius = 0f
    private var mCardGap = 0
    lateinit var mItemList: MutableList<View>
    lateinit var mPendingItemList: MutableList<View>
    /**
     * 为了防止自查时，长按和刷新同时进行，导致生成的截图移动到卡片刷新前的位置
     * 只有不在刷新动画期间，才能进行长按，只有不在长按期间，才能进行刷新
     */
    private val mMutexBetweenRefreshAndLongPress: b_2 = b_2()
    lateinit var mOccupied: GridOccupancy
    private lateinit var mCardSizeMap: CardSizeMap

    //用于延迟做动画的runnable队列
    val mDuringAnimationPendingRunnable: MutableList<Runnable> = ArrayList()
    private lateinit var longPressObserver: MutableLiveData<Boolean>


    override fun refreshForPermissionChanged(hasPermission: Boolean, needReCreate: Boolean) {
        LogUtils.usDebug(TAG, "refreshForPermissionChanged hasPermission:$hasPermission, needReCreate:$needReCreate")
        // The recommendation list is requested for the current workspace page, not the page this
        // container is on.
        val layout =
            Launcher.getLauncher(context).workspace.getPageAt(Launcher.getLauncher(context).workspace.currentPage) as CellLayout
        SeedCardClient.useRecommendList(layout)
    }

    override fun refreshViewScreenshot() {
        if (childCount <= 0) {
            LogUtils.usDebug(TAG, "child view is empty, return")
            return
        }
        for (i in 0 until childCount) {
            val usCardView = getChildAt(i) as? USCardView
            usCardView?.refreshViewScreenshot()
        }
    }

    fun resetPressAnimStateForLongClick() {
        for (i in 0 until childCount) {
            (getChildAt(i) as? USCardView)?.resetPressAnimStateForLongClick()
        }
    }

    override fun resumeCard(fromTouchMode: Boolean, onResumeCallback: Boolean) {
        // Hidden pages skip the resume unless a default card is still shown, which keeps
        // off-screen containers from refreshing.
        if (!shouldRefreshCard()) {
            return
        }
        mItemList.asSequence().filterIsInstance<ICardView>().forEach {
            it.resumeCard(fromTouchMode, onResumeCallback)
        }
        // A result stored while the card could not refresh is applied now and dropped, so it is
        // used at most once; only without one is an empty container given a recommendation
        // request.
        if (mStoreContentResult != null) {
            preformCardsRefresh(mStoreContentResult!!)
            mStoreContentResult = null
        } else if (isContentEmpty()) {
            // 自身数据和加载的卡都为空时，需要请求一次推荐卡列表(默认卡片展示)
            LogUtils.d(TAG, "resumeCard: isContentEmpty, need refresh.")
            SeedCardClient.useRecommendList(USCardManager.getCellLayoutParent())
        }
    }

    fun revertPendingList() {
        mContentChanged = false

        // Animators and the per-view animator map are cleared before the list swap so no animation
        // keeps targeting the discarded views.
        mCardRefreshAnimatorList.clear()
        mCardRefreshMap.clear()

        mItemList.clear()
        mItemList.addAll(mPendingItemList)
        mPendingItemList.clear()
    }

    /**
     *  动画进行中时先放入待执行队列并延迟执行，否则立即执行
     */
    internal fun runAvoidDuringAnimation(delayTime: Long, runBlock: Runnable) {
        // Deferral only applies while an animation in AVOID_ANIM_TYPES runs and the container
        // already has content; an empty container runs the block at once so the default card is
        // not left blank.
        if (LauncherCardUtil.checkDuringAnimation(AVOID_ANIM_TYPES) && !isContentEmpty()) {
            LogUtils.i(TAG, "runAvoidAppLaunchAnim, try to clear delayed")
            mDuringAnimationPendingRunnable.add(runBlock)
            // The delayed task runs the block only if it is still queued; whoever drains
            // mDuringAnimationPendingRunnable first removes it, so the block runs at most once,
            // either from the queue or after delayTime.
            postDelayed({ // 如果时间到了，runnable还在集合中，说明内部逻辑没有触发点，此时尝试接着执行
                if (mDuringAnimationPendingRunnable.remove(runBlock)) {
                    runBlock.run()
                }
            }, delayTime)
        } else {
            runBlock.run()
        }
    }

    /**
     * This and revertPendingList move the item lists in opposite directions: old cards are parked
     * in mPendingItemList during a refresh and restored from it if the refresh is abandoned. Both
     * reset mContentChanged.
     */
    fun saveOldCardsToPendingList() {
        mContentChanged = false

        mPendingItemList.clear()
        mPendingItemList.addAll(mItemList)
        mItemList.clear()
    }

    override fun setCardNameAndUpdateDb(title: String) {
        val itemInfo = getItemInfo()
        if (itemInfo == null) {
            LogUtils.i("panta-sugg-", TAG, "cardInfo is null")
            return
        }

        LogUtils.usDebug(TAG, "setCardNameAndUpdateDb, newTitle = $title")

        itemInfo.title = title
        mLauncher.modelWriter.updateItemInDatabase(itemInfo)

        cardName?.text = title
    }

    override fun setDrawPicForDrag(drawPic: Boolean) {
        for (i in 0 until childCount) {
            val cardView = getChildAt(i) as? USCardView
            cardView?.setDrawPicForDrag(drawPic)
        }
    }

    override fun setPreviewUiData(s: String) {
        LogUtils.usDebug(TAG, "setPreviewUiData: s.length = ${s.length}")

        val listType: Type = object : TypeToken<List<GroupChildCardDragInfo>>() {}.type
        // Malformed JSON is logged and ignored; a null parse result skips all children.
        runCatching {
            Gson().fromJson<List<GroupChildCardDragInfo>?>(s, listType)
                ?.forEach { info: GroupChildCardDragInfo ->
                    setPreviewUiDataForChild(info)
                }
        }.onFailure {
            LogUtils.e(TAG, "setPreviewUiData, s.size = ${s.length}, error: $it")
        }
    }

    override fun setTextVisible(visible: Boolean) {
        // The name is hidden whenever the text scale is 0 or a wide tablet layout is active,
        // whatever visible says.
        cardName?.setTextVisibility(visible
                && FontManager.get(context).mTextSizeScale != 0f
                && !ScreenUtils.isTabletInWideSize()
        )
    }

    fun setUSCardViewContentVisible(visibility: Int) {
        for (child in mItemList) {
            // Views still in mPendingItemList are old cards being replaced, so their content
            // visibility is left untouched.
            if (child in mPendingItemList) continue
            if (child is USCardView) {
                child.getUSCardContent().visibility = visibility
            }
        }
    }

    /**
     * Non-visible values only zero the alpha and hide the name; super.setVisibility is never
     * called with them, so the view keeps its layout and stays attached and measurable.
     */
    override fun setVisibility(visibility: Int) {
        alpha = if (visibility == View.VISIBLE) 1f else 0f
        setTextVisible(visibility == View.VISIBLE)
        if (visibility == View.VISIBLE) {
            super.setVisibility(visibility)
        }
    }

    /**
     * 卡是否应该刷新数据：在可见页中，或仍在展示默认卡时
     */
    fun shouldRefreshCard(): Boolean {
        return isShowingInVisiblePage() || children.any { it is DefaultCardView }
    }

    override fun showLoadingIfNeed() {
        val itemInfo = getItemInfo()
        // 如果是折叠屏设备已经有子卡，直接使用缓存数据展示
        val cache = FoldDeviceCardRecorder.tryGetUSContainerCache(itemInfo)
        // On fold devices a cached child list replaces the loading card entirely, and the method
        // returns before any default card or recommendation request is made.
        if (cache != null && AppFeatureUtils.isFoldScreen()) {
            LogUtils.usDebug(TAG, "showLoadingIfNeed, reuse cache cards")
            val size = cache.size
            cache.forEach { (childInfo, service) ->
                // 备份卡不需要添加
                if (!childInfo.isUSBackUpCard) {
                    inflateAndAddChildCard(childInfo, service, size, true)
                }
            }
            children.forEach { it.alpha = 1f }
            initCardName(getItemInfo())
            invalidate()
            return
        }

        // A loading card is created only once, and only when no real child cards exist yet.
        if (defaultCard == null && mItemList.isEmpty()) {
            LogUtils.usDebug(TAG, "showLoadingIfNeed, create defalut loading card")
            val loadingCard = LayoutInflater.from(mContext)
                .inflate(R.layout.default_card_view, this, false) as DefaultCardView
            LauncherCardUtil.clipCardView(loadingCard, mOuterRadius)
            loadingCard.setRadius(mOuterRadius.toInt())
            addView(loadingCard)
            loadingCard.initial(r0_2.e)
            defaultCard = loadingCard
            isLoadTimeout = false
            // 自身数据和加载的卡都为空时，需要请求一次推荐卡列表(默认卡片展示)
            if (isContentEmpty()) {
                SeedCardClient.useRecommendList(USCardManager.getCellLayoutParent())
            }
            // After 5000 ms, if the loading card still hides its failure icon, the icon is shown
            // with a fade-in and isLoadTimeout is set; a card already removed or already showing
            // failure is left alone.
            postDelayed({
                if (defaultCard != null && defaultCard!!.ivLoadFail.visibility == GONE) {
                    LogUtils.i(
                        "panta-sugg-",
                        TAG,
                        "load time out"
                    )
                    defaultCard?.ivLoadFail?.visibility = VISIBLE
                    defaultCard?.startFadeInAnimation()
                    isLoadTimeout = true
                }
            }, 5000L)
        }
    }

    override fun startDrag() {
        mIsInDragMode = true
        USCardManager.cancelRejectAlarm()
        super.startDrag()
    }

    fun trySetLongPressedView(longPressedView: View): Boolean {
        // Long press is refused while the mutex reports a refresh in progress, so the drag
        // screenshot cannot be taken from a card that is about to move.
        if (mMutexBetweenRefreshAndLongPress.a()) {
            LogUtils.usDebug(TAG, "trySetLongPressedView failed, card refresh animation will be running")
            return false
        }
        longPressObserver.value = true
        mTempLongPressedView = longPressedView
        return true
    }

    fun updateCardSizeMap(cellHeight: Int, cellWidth: Int, paddingRect: Rect) {
        mCardSizeMap.updateSize(cellHeight, cellWidth, mCardGap, paddingRect)
        for (item in mItemList) {
            // Every item must carry an ItemInfo tag; the cast throws otherwise.
            val info = item.tag as ItemInfo
            item.setLayoutParams(getLayoutParamsBasedOnItemInfo(info))
        }
    }

    override fun updateTextSize(launcher: com.android.launcher3.Launcher?) {
        if (launcher != null && launcher.deviceProfile != null) {
            cardName?.setTextSize(TypedValue.COMPLEX_UNIT_PX, launcher.deviceProfile.iconTextSizePx.toFloat())
        }
    }

    fun executeCardOnDragEnd(isDragEnd: Boolean) {
        for (item in mItemList) {
            (item as? CommonCardView)?.executeCardOnDragEnd(isDragEnd)
        }
    }

    override fun onStateTransitionComplete(finalState: LauncherState) {
        // 动画结束的State
        if (isNeedDisappearBgWhenStateChange(finalState) && mDragView == null) {
            animBg(false)
        }
    }

    override fun onStateTransitionStart(toState: LauncherState) {
        // 动画开始的State
        if (isNeedAppearBgWhenStateChange(toState)) {
            animBg(true)
        }
    }
}
