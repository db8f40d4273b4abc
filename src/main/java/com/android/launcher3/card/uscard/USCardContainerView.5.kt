package com.android.launcher3.card.uscard

import android.animation.Animator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Point
import android.graphics.Rect
import android.util.ArrayMap
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.coroutineScope
import com.android.common.debug.LogUtils
import com.android.common.util.BitmapUtils
import com.android.common.util.DisplayDensityUtils
import com.android.launcher3.BubbleTextView
import com.android.launcher3.DeviceProfile
import com.android.launcher3.LauncherState
import com.android.launcher3.OplusBubbleTextView
import com.android.launcher3.R
import com.android.launcher3.card.CommonCardView
import com.android.launcher3.card.DefaultCardView
import com.android.launcher3.card.LauncherCardInfo
import com.android.launcher3.card.LauncherCardView
import com.android.launcher3.card.seed.SelectedServiceInfo
import com.android.launcher3.card.seed.StatisticsRecorder
import com.android.launcher3.card.utils.CardLoadChecker
import com.android.launcher3.dragndrop.CardIdentity
import com.android.launcher3.dragndrop.DragView
import com.android.launcher3.dragndrop.GroupChildCardDragInfo
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.statemanager.StateManager
import com.android.launcher3.util.GridOccupancy
import com.garberex.appcompat.button.COUIButton
import com.google.gson.Gson

class USCardContainerView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LauncherCardView(context, attrs, defStyleAttr),
    DefaultLifecycleObserver,
    StateManager.StateListener<LauncherState> {

    companion object {
        private const val TAG = "LauncherCardView-USCardContainerView"

        private var sXiaoBuPermissionGuideView: DynamicPermissionGuideView? = null
    }

    private var mLongPressedView: View? = null

    // 临时longPressedView，当longPressedView值为null时，会取这个值作为longPressedView
    private var mTempLongPressedView: View? = null

    // 小布卡片默认底卡
    var defaultCard: DefaultCardView? = null

    var mCardRefreshMap: MutableMap<View, List<Animator>> = ArrayMap()

    var mCardRefreshAnimatorList = ArrayList<Animator>()

    val mCardSizeMap = CardSizeMap()

    var mDragView: DragView<*>? = null // 拖拽卡片的View
    var mItemList: MutableList<View>
    var mPendingItemList: MutableList<View>

    private var cardName: OplusBubbleTextView? = null
    val coroutineScope: LifecycleCoroutineScope

    private var mOuterRadius = 0f

    var longPressObserver = MutableLiveData<Boolean>()

    private var mContentChanged = false // 默认卡片或者子卡片发生变化后，或者刷新都会修改此变量
    val cardLoadChecker by lazy { CardLoadChecker() }   // 控制多项卡片加载是否同时完成
    val mStatisticsRecorder by lazy { StatisticsRecorder() }
    private var needReportRequestPushEvent = false

    /**
     * 存放此时 子卡片对象 占据位置属性的Bean
     */
    var mOccupied: GridOccupancy = GridOccupancy(CELL_COUNT_X, CELL_COUNT_Y)

    init {
        mItemList = ArrayList()
        mPendingItemList = ArrayList()
        // The context must be a LifecycleOwner or this cast throws ClassCastException.
        // coroutineScope is tied to that owner's lifecycle, so work launched in it is cancelled
        // when the host is destroyed.
        val liveData = (context as LifecycleOwner).lifecycle
        coroutineScope = liveData.coroutineScope
    }

    override fun getCardName(): BubbleTextView {
        // When cardName is null, the view is looked up by id on every call.
        return cardName ?: findViewById<BubbleTextView>(R.id.card_name)
    }

    /**
     * Returns null when the content is empty; otherwise it returns a copy holding only the
     * USCardView children, in mItemList order.
     */
    fun getChildCards(): List<USCardView>? {
        if (isContentEmpty()) {
            return null
        }

        val cardList: MutableList<USCardView> = ArrayList<USCardView>()
        for (childView in mItemList) {
            if (childView is USCardView) {
                cardList.add(childView)
            }
        }

        return cardList.toList()
    }

    override fun getClipRoundRect(outRect: Rect, withDeleteIcon: Boolean) {
        getDrawingRect(outRect)
        if (withDeleteIcon) {
            // Moves the clip's top edge down and its right edge left by the delete-icon offset,
            // leaving room for the icon at the top-right corner.
            val iconSize = getResources().getDimensionPixelSize(R.dimen.launcher_card_view_delete_icon_offset)
            outRect.top += iconSize
            outRect.right -= iconSize
        }
    }

    override fun getDeleteIconPadding(outRect: Rect) {
        getDrawingRect(outRect)

        outRect.top += getPaddingTop()
        outRect.left += getPaddingLeft()
        outRect.right -= getPaddingRight()
        outRect.bottom -= getPaddingBottom()

        // The delete icon area is the padded content box shrunk again at the top and right by the
        // same offset used for the clip rect.
        val xOffset = getResources().getDimensionPixelSize(R.dimen.launcher_card_view_delete_icon_offset)
        outRect.top += xOffset
        outRect.right -= xOffset

        LogUtils.usDebug(TAG, "getDeleteIconPadding: outRect = " + outRect)
    }

    fun getLongPressedView(): View? {
        // Falls back to the temporary view whenever no long-pressed view is set.
        return if (mLongPressedView != null) mLongPressedView else mTempLongPressedView
    }

    override fun getRadiusArr(): FloatArray {
        // The eight values are the x and y radii of the four corners, and all of them use
        // mOuterRadius.
        val floatArray = FloatArray(8)
        for (index in floatArray.indices) {
            floatArray[index] = mOuterRadius
        }
        return floatArray
    }

    /**
     * 获取自身数据用以创建拖拽卡片view
     */
    override fun getUiDataForDrag(): String {
        // Entries follow mItemList order. CommonCardView children carry their own drag data. Other
        // FrameLayout children whose tag is a LauncherCardInfo are recorded by card type with -1
        // ids and an empty value.
        val keyValues: MutableList<GroupChildCardDragInfo> = ArrayList<GroupChildCardDragInfo>()

        for (childView in mItemList) {
            if (childView is CommonCardView) {
                val key = CardIdentity(
                    0,
                    childView.itemInfo.mCardType,
                    childView.itemInfo.mCardId,
                    3
                )
                val value: String = childView.uiDataForDrag
                keyValues.add(GroupChildCardDragInfo(key.toString(), value))
            } else if (childView is FrameLayout) {
                val info = childView.tag
                if (info is LauncherCardInfo) {
                    val identity = CardIdentity(
                        info.mCardType,
                        -1,
                        -1,
                        3
                    )
                    keyValues.add(GroupChildCardDragInfo(identity.toString(), ""))
                }
            }
        }

        // The result is a JSON array of GroupChildCardDragInfo; with no matching children it is an
        // empty array.
        return Gson().toJson(keyValues)
    }

    /**
     * Returns null when there are no children or the size is not positive, because createBitmap
     * rejects a zero dimension.
     */
    override fun getViewScreenshot(fullSizeScreenshot: Boolean, addCornerRadius: Boolean): Bitmap? {
        if (getChildCount() == 0) {
            return null
        }
        if (getWidth() <= 0 || getHeight() <= 0) {
            LogUtils.usDebug(TAG, "getViewScreenshot, bitmap width and height must be > 0")
            return null
        }
        val bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        for (i in 0..<getChildCount()) {
            val childView = getChildAt(i)
            if (childView == null) {
                continue
            }
            if (childView is USCardView) {
                val view = childView
                // Each child's bitmap is drawn at the child's left/top offset inside this
                // container and then recycled, so it must not be used after this call.
                val screenshot = view.getViewScreenshot(fullSizeScreenshot, addCornerRadius)
                if (screenshot != null) {
                    canvas.drawBitmap(screenshot, view.getLeft().toFloat(), view.getTop().toFloat(), null)
                    BitmapUtils.recycleBitmap(screenshot)
                }
            } else {
                val bitmapOfView = BitmapUtils.getSoftBitmapOfView(childView)
                if (bitmapOfView != null) {
                    val rect = Rect(
                        childView.getLeft(), childView.getTop(),
                        childView.getLeft() + childView.getWidth(),
                        childView.getTop() + childView.getHeight()
                    )
                    // Children that are not USCardView are drawn as a picture scaled into their
                    // own bounds. The corner radius is applied only when addCornerRadius is set.
                    canvas.drawPicture(
                        BitmapUtils.bitmapToPicture(
                            bitmapOfView,
                            (if (addCornerRadius) getRadiusArr() else null)
                        ), rect
                    )
                    BitmapUtils.recycleBitmap(bitmapOfView)
                }
            }
        }
        return bitmap
    }

    /**
     * 我们返回alpha值来当做我们的visibility
     */
    override fun getVisibility(): Int {
        // Visibility is derived from alpha, not the view's own flag. An alpha of 0 reports
        // INVISIBLE even while the view is still laid out and attached.
        return if (getAlpha() > 0) VISIBLE else INVISIBLE
    }

    override fun getWidgetInset(dp: DeviceProfile?, outRect: Rect?) {
        if (dp != null) {
            // When the profile does not inset widgets, the rect is emptied. With a null profile
            // the rect is left untouched.
            if (!dp.shouldInsetWidgets()) {
                outRect?.setEmpty()
                return
            }
            outRect?.set(dp.inv.defaultWidgetPadding)
        }
    }

    override fun getWorkspaceVisualDragBounds(visualDragBounds: Rect) {
        // Drag bounds cover the whole measured size, starting at this view's own origin.
        visualDragBounds.set(0, 0, getMeasuredWidth(), getMeasuredHeight())
    }

    /**
     * 将子卡片添加到卡片容器中
     */
    fun inflateAndAddChildCard(
        info: LauncherCardInfo, serviceInfo: SelectedServiceInfo?,
        position: Int, shouldShowAnim: Boolean
    ): Boolean {
        val timeStamp = serviceInfo?.serviceInfo?.timeStamp ?: 0L
        LogUtils.usDebug(
            TAG, "inflateAndAddChildCard, LauncherCardInfo: " + info
                    + ", forceRebuild = " + serviceInfo?.serviceInfo?.forceRebuild
                    + ", timeStamp = " + timeStamp
        )

        // Tags the card as a child of this container. It takes the screenId from this container's
        // tag, which must be an ItemInfo or the cast throws.
        info.container = -115
        info.screenId = (getTag() as ItemInfo).screenId
        // The free cell is looked up before the pending list is scanned. Its result is used only
        // when no pending view is reused.
        val foundCell = findCellToAddChildCard(info)

        // A pending view is reused only when the card type, cell and span all match, forceRebuild
        // is explicitly false and the stored timestamp equals the incoming one. A null serviceInfo
        // makes forceRebuild null, so such a card never matches and is always rebuilt.
        for (view in mPendingItemList) {
            val preCard = view.tag as LauncherCardInfo
            val preTimeStamp = preCard.mTimeStamp
            // 卡片已在等待列表中且未要求重建时，直接复用
            if (info.mCardType == preCard.mCardType && info.cellY == preCard.cellY
                && info.cellX == preCard.cellX && info.spanX == preCard.spanX
                && info.spanY == preCard.spanY
                && serviceInfo?.serviceInfo?.forceRebuild == false
                && preTimeStamp == timeStamp
            ) {
                val cardView = view as? USCardView
                val uiModel = cardView?.cardModel
                val seedParams = uiModel?.seedParams
                if (seedParams != null) {
                    seedParams.isReduceDisable = serviceInfo?.serviceInfo?.cannotReduceRecommend ?: false
                }
                // 标志已经占用的位置，并加入列表中
                mOccupied.markCells(
                    info.cellX, info.cellY, info.spanX, info.spanY, true
                )
                mItemList.add(view)
                val showText = serviceInfo?.serviceInfo?.initData
                if (showText != null) {
                    (view as? USCardView)?.updateCardByMetis(showText)
                }
                LogUtils.usDebug(
                    TAG, "inflateAndAddChildCard, new Card: " + info.dumpProperties()
                            + " \n old card " + preCard.dumpProperties() + "}"
                )
                // Returning false here means no new view was created. The pending view has already
                // been moved into mItemList and its cells are marked as occupied.
                return false
            } else {
                if (LogUtils.isLogOpen()) {
                    LogUtils.usDebug(TAG, "inflateAndAddChildCard, continue PendingItem " + preCard.dumpProperties())
                }
            }
        }
        LogUtils.usDebug(
            TAG, "inflateAndAddChildCard, isFoundCell: " + foundCell
                    + ", cellX: " + info.cellX + ", cellY: " + info.cellY + "  serviceId: " + info.mServiceId
        )

        // Missing service data falls back to an empty string or -1, so these fields are never
        // null. The timestamp stored here is the one the next reuse check compares against.
        info.mInitData = serviceInfo?.serviceInfo?.initData ?: ""
        info.mIntentId = serviceInfo?.serviceInfo?.intentId ?: -1L
        info.mPolicy = serviceInfo?.serviceInfo?.policy ?: ""
        info.mTimeStamp = timeStamp

        // 默认数据，尚未加入卡片容器中
        info.rank = -1

        // When a cell is found, the rank becomes the card's index in mItemList. For example, with
        // two cards already added, the new card gets rank 2.
        if (foundCell) {
            // get card rank
            info.rank = mItemList.size

            val newChild = createUSChildCard(info, serviceInfo, shouldShowAnim)
            if (newChild != null) {
                mContentChanged = true
                // onCardAdded and the refresh animation run only when the view was actually
                // attached. The animation also needs checkDragCardState() to return 0.
                if (addInUSCardContainer(newChild, info)) {
                    USCardManager.onCardAdded(
                        newChild,
                        Point(info.cellX, info.cellY),
                        Point(info.spanX, info.spanY)
                    )
                    if (checkDragCardState() == 0) {
                        addCardRefreshAnim(newChild, position)
                    }
                }
                // This returns true whenever a child view was created, even if adding it to the
                // container failed.
                return true
            }
        }
        return false
    }

    /**
     * 添加小布卡片建议
     *
     * @param type 小布卡片类型
     */
    fun inflateAndAddXiaoBuAdviceView(type: Int, permissionManager: USRelatedPermissionManager) {
        val view: View
        // Type -5 uses the error layout. Below, its button is hidden and a push-request report is
        // flagged.
        if (type == -5) {
            view = FrameLayout.inflate(
                DisplayDensityUtils.getDefaultDisplayContext(getContext()),
                R.layout.card_xiaobu_advice_for_error,
                null
            )
        } else {
            view = FrameLayout.inflate(
                DisplayDensityUtils.getDefaultDisplayContext(getContext()),
                R.layout.card_xiaobu_advice,
                null
            )
        }
        val subContentBtn = view.findViewById<COUIButton>(R.id.card_xiaobu_advice_btn)

        // The size is given in pixels as 12 times the density, which is 12dp regardless of the
        // user's font scale. For example, density 3.0 gives 36px.
        subContentBtn?.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12f * getResources().getDisplayMetrics().density)

        val subTitle = view.findViewById<TextView>(R.id.card_sub_title)

        when (type) {
            -2 -> {
                subContentBtn?.setText(R.string.btn_text_for_personal_privacy)
                subContentBtn?.contentDescription = subContentBtn?.getContext()?.getString(R.string.btn_text_for_personal_privacy)
                subTitle?.setText(R.string.subtitle_for_personal_privacy)
                subTitle?.contentDescription = subTitle?.getContext()?.getString(R.string.subtitle_for_personal_privacy)
                subContentBtn?.setOnClickListener { v: View? ->
                    launchAppAction(
                        v,
                        USConst.USPrivacyPackage
                    )
                }
            }

            -3 -> {
                subContentBtn?.setText(R.string.btn_text_for_master_switch)
                subContentBtn?.contentDescription = subContentBtn?.getContext()?.getString(R.string.btn_text_for_master_switch)
                subTitle?.setText(R.string.subtitle_for_master_switch)
                subTitle?.contentDescription = subTitle?.getContext()?.getString(R.string.subtitle_for_master_switch)
                subContentBtn?.setOnClickListener { v: View? ->
                    launchAppAction(
                        v,
                        USConst.USPrivacyPackage
                    )
                }
            }

            -4 -> {
                subContentBtn?.setText(R.string.btn_text_for_enhanced_service)
                subContentBtn?.contentDescription = subContentBtn?.getContext()?.getString(R.string.btn_text_for_enhanced_service)
                subTitle?.setText(R.string.subtitle_for_enhanced_service)
                subTitle?.contentDescription = subTitle?.getContext()?.getString(R.string.subtitle_for_enhanced_service)
                subContentBtn?.setOnClickListener { v: View? ->
                    if (sXiaoBuPermissionGuideView == null) {
                        sXiaoBuPermissionGuideView = DynamicPermissionGuideView(getContext(), v)
                        sXiaoBuPermissionGuideView!!.showAccessibilityGuideTutorial(permissionManager)
                    } else {
                        sXiaoBuPermissionGuideView!!.setView(v)
                    }
                    sXiaoBuPermissionGuideView!!.handleOpenAccessibilityEvent()
                }
            }

            -5 -> {
                subContentBtn?.setVisibility(View.GONE)
                subTitle?.setText(R.string.subtitle_for_no_advice)
                subTitle?.contentDescription = subTitle?.getContext()?.getString(R.string.subtitle_for_no_advice)
                needReportRequestPushEvent = true
            }
        }

        // Advice cards always occupy a fixed 4x2 block at cell (0,0) inside this container.
        val info = LauncherCardInfo()
        info.cellX = 0
        info.cellY = 0
        info.spanX = 4
        info.spanY = 2
        info.container = -115
        info.mCardType = type
        info.mHostId = 3

        LogUtils.usDebug(TAG, "inflateAndAddXiaoBuAdviceView LauncherCardInfo: " + info)

        // 查找是否有已存在的卡片
        for (view in mPendingItemList) {
            val cardViewTag = view.tag as LauncherCardInfo
            if (info.mCardType == cardViewTag.mCardType && info.cellY == cardViewTag.cellY
                && info.cellX == cardViewTag.cellX && info.spanX == cardViewTag.spanX
                && info.spanY == cardViewTag.spanY
            ) {
                mOccupied.markCells(
                    info.cellX,
                    info.cellY, info.spanX, info.spanY, true
                )
                mItemList.add(view)
                LogUtils.usDebug(
                    TAG,
                    "new Card: " + info.dumpProperties() + " \n old card " + cardViewTag.dumpProperties() + "}"
                )
                return
            }
        }

        // 未找到指定卡片
        view.tag = info
        if (addInUSCardContainer(view, info)) {
            if (checkDragCardState() == 0) {
                addCardRefreshAnim(view, 1)
            }
        }
    }

}
