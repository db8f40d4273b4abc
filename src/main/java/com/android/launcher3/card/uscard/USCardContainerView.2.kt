package com.android.launcher3.card.uscard

import android.animation.Animator
import android.animation.RectEvaluator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.os.PowerManager
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.children
import androidx.lifecycle.DefaultLifecycleObserver
import com.android.common.debug.LogUtils
import com.android.common.util.BrandComponentUtils
import com.android.launcher3.LauncherState
import com.android.launcher3.R
import com.android.launcher3.card.CommonCardView
import com.android.launcher3.card.LauncherCardInfo
import com.android.launcher3.card.LauncherCardView
import com.android.launcher3.card.seed.SeedContentResult
import com.android.launcher3.card.seed.SeedEntranceHelper
import com.android.launcher3.card.seed.SelectedServiceInfo
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.statemanager.StateManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.ArrayList

class USCardContainerView(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) :
    LauncherCardView(context, attrs, defStyleAttr, defStyleRes),
    StateManager.StateListener<LauncherState>, DefaultLifecycleObserver {
    companion object {
        private const val TAG: String = "LauncherCardView-USCardContainerView"
    }

    private var mItemList: MutableList<View> = ArrayList()

    private val mCardSizeMap: CardSizeMap = CardSizeMap()

    private val mCardGap: Int = 0

    /**
     * 记录卡片是否需要添加背景
     */
    private var mIsNeedDrawBg: Boolean = false

    /**
     * 背景的圆角大小
     */
    private var mBgRadius: Float = 0f

    /**
     * 背景的画笔
     */
    private val mPaint: Paint = Paint()

    /**
     * 卡片回收动画期间，背景绘制的区域大小估值器
     */
    private val mEvaluator: RectEvaluator = RectEvaluator()

    /**
     * 卡片回收动画期间，背景绘制的区域大小动画播放中的大小，值从0~1
     */
    private var mScaleFractionDuringRecovery: Float = 0f

    /**
     * 用于卡片回收动画的起始点
     */
    private val mBgDrawRectOnAnimStart: Rect = Rect()

    /**
     * 用于卡片回收动画的终点
     */
    private val mBgDrawRectOnAnimEnd: Rect = Rect()

    private val mShadowColor: Int = 0

    /**
     * 记录每张卡片对应的刷新动画
     */
    private var mCardRefreshMap: MutableMap<View, MutableList<Animator>> = mutableMapOf()

    /**
     * 卡片刷新时的动画列表
     */
    private var mCardRefreshAnimatorList: ArrayList<Animator> = ArrayList()

    /**
     * 待处理的卡片列表
     */
    private var mPendingItemList: MutableList<View> = ArrayList()

    /*
     * 检查是否存在泄漏的卡片
     */
    private fun checkLeaks() {
        // Only CommonCardView children that still hold a tag are reported.
        val validCards: List<CommonCardView> = children
            .filterIsInstance<CommonCardView>()
            .mapNotNull { card -> card.takeIf { it.tag != null } }
            .toList()

        if (validCards.isEmpty()) return

        // Logging is moved off the calling thread; the list is captured at call time.
        GlobalScope.launch {
            LogUtils.w(TAG, "checkLeaks, leaked cards: $validCards")
        }
    }

    /**
     * cleanup useless view after refresh ends
     * @param ignorePendingCard true: remove old cards with a delay that avoids running animations
     * */
    private fun clearStatusAfterRefresh(ignorePendingCard: Boolean = false) {
        val endCardContainer = children.toList()

        for (container in endCardContainer) {
            val tag: Any? = container.getTag()
            if (tag is LauncherCardInfo) {

                /**
                 * 判断该卡片是否仍在当前卡片列表中
                 */
                val tagHashCode: Int = container.hashCode()
                var oldCardFlag: Boolean = true
                for (item in mItemList) {
                    if ((item.hashCode() == tagHashCode)) {
                        oldCardFlag = false
                    }
                }

                if (oldCardFlag) {
                    LogUtils.usDebug(TAG, "clearStatusAfterRefresh, remove old card: " + tag)
                    if (container is USCardView) {
                        (container as? USCardView)?.markUnsubscribedOnDetach()
                    }
                    // With ignorePendingCard, removal is postponed about a second so that a
                    // running refresh animation is not cut off by the view disappearing.
                    if (!ignorePendingCard) {
                        removeView(container)
                    } else {
                        //避开动画期间，延迟移除旧卡片
                        runAvoidDuringAnimation(1000L) {
                                if (LogUtils.isLogOpen()) {
                                    LogUtils.usDebug(TAG, "clearStatusAfterRefreshInner, remove old card: " + container.tag)
                                }
                                removeView(container)
                            }
                    }
                }
            }
        }

        // The refresh bookkeeping is cleared right away, even when old views are still waiting for
        // their delayed removal.
        mCardRefreshAnimatorList.clear()

        mCardRefreshMap.clear()

        mPendingItemList.clear()

        // Pivots are reset after refresh animations so that later scaling starts from the default
        // centre.
        mItemList.forEach { item -> item.resetPivot() }

        reportRequestPushEventIfNeed()
    }

    /**
     * 仅在屏幕可交互时进行延迟
     */
    private suspend fun delayWhenInteractive(delay: Long) {
        // If no PowerManager is returned, the delay is skipped rather than applied blindly.
        val powerManager = withContext(Dispatchers.Default) {context.getSystemService(
                Context.POWER_SERVICE) as? PowerManager
        } ?: return

        // While the screen is off no animation can be seen, so the wait is skipped.
        if (powerManager.isInteractive) {
            delay(delay)
        }
    }

    /**
     * 需要时绘制卡片背景
     */
    private fun drawBackgroundIfNecessary(canvas: Canvas) {
        if (!mIsNeedDrawBg) {
            return
        }

        // The fraction runs 0 to 1 from the start rect to the end rect; at 0.5 a rect from 0 to
        // 100 wide is drawn 50 wide.
        val currentBound: Rect = mEvaluator.evaluate(mScaleFractionDuringRecovery,
            mBgDrawRectOnAnimStart,
            mBgDrawRectOnAnimEnd)

        // Alpha grows with the same fraction: for a shadow alpha of 200, a fraction of 0.5 gives
        // 100.
        mPaint.alpha = (Color.alpha(mShadowColor) * mScaleFractionDuringRecovery).toInt()
        canvas.drawRoundRect(RectF(currentBound),
            mBgRadius,
            mBgRadius,
            mPaint)
    }

    /**
     * 查找包含指定坐标的子View
     */
    private fun getChildInSpecialLoc(x: Int, y: Int): View ? {
        for (i in 0 until childCount) {
            val child: View = getChildAt(i)
            // Hit testing uses the child's layout bounds in parent coordinates; translation and
            // scale are ignored. The first match in child order wins.
            val childRect: Rect = Rect(child.left, child.top, child.right, child.bottom)
            if (childRect.contains(x, y)) {
                return child
            }
        }

        return null
    }

    /**
     * 生成服务信息与卡片信息的映射
     * */
    private fun getInfoMapsForInflate(contentResult: SeedContentResult): Map<SelectedServiceInfo, LauncherCardInfo>? {
        val infoMap: MutableMap<SelectedServiceInfo, LauncherCardInfo> = mutableMapOf()
        val serviceSize: Int = contentResult.servicesInfo.size
        // A single service that cannot be assembled aborts the whole map. The container then falls
        // back to the local tip cards and null is returned, so no partial set is inflated.
        for (i in 0 until serviceSize) {
            val cardInfo = SeedEntranceHelper.assembleCardInfoBySelectedInfo(contentResult.servicesInfo[i])
            if (cardInfo != null) {
                infoMap[contentResult.servicesInfo[i]] = cardInfo
            }
            else {
                LogUtils.w(
                    TAG,
                    "can not inflate USCardView, for assembled cardInfo By " +
                            "${contentResult.servicesInfo[i]} is null")
                preformCardsRefresh(SeedEntranceHelper.assembleLocalTipCardList())
                return null
            }
        }

        return infoMap
    }

    /**
     * 获取例如重叠等非法的卡片
     * */
    private fun getInvalidCardList(itemInfo: ItemInfo): List<View>?  {
        // Only origins within columns 0..2 and rows 0..1 are checked; any other origin returns
        // null rather than an empty list, so callers must tell "not checked" from "no overlap".
        if (!(itemInfo.cellX in 0..2 && itemInfo.cellY in 0..1)) {
            return null
        }

        val illegalList: MutableList<View> = mutableListOf()

        // Centre of the incoming card in cell units: cellX 1, spanX 2 gives 2.0, cellY 0, spanY 1
        // gives 0.5.
        val inboundX = itemInfo.cellX.toFloat() + itemInfo.spanX / 2.0f
        val inboundY = itemInfo.cellY.toFloat() + itemInfo.spanY / 2.0f

        for (i in mPendingItemList.indices) {
            val view: View = mPendingItemList[i]

            // Every pending view must carry an ItemInfo tag, otherwise this cast throws.
            val tmpItemInfo = view.tag as ItemInfo

            val itemLeft = tmpItemInfo.cellX.toFloat()
            val itemRight = itemLeft + tmpItemInfo.spanX
            val itemTop = tmpItemInfo.cellY.toFloat()
            val itemBottom = itemTop + tmpItemInfo.spanY

            // The pending card overlaps when the incoming card's centre lies strictly inside the
            // pending card's cell rectangle; a centre on an edge does not count.
            val firstFlag: Boolean = inboundX > itemLeft && inboundX < itemRight && inboundY > itemTop && inboundY < itemBottom

            val outsideLeft = itemInfo.cellX.toFloat()
            val outsideRight = outsideLeft + itemInfo.spanX
            val outsideTop = itemInfo.cellY.toFloat()
            val outsideBottom = outsideTop + itemInfo.spanY

            // The reverse test: the pending card's centre lies strictly inside the incoming card's
            // rectangle. Either test alone misses a small card fully inside a large one.
            val secondFlag: Boolean = itemLeft + tmpItemInfo.spanX / 2.0f > outsideLeft && itemLeft + tmpItemInfo.spanX / 2.0f < outsideRight && itemTop + tmpItemInfo.spanY / 2.0f > outsideTop && itemTop + tmpItemInfo.spanY / 2.0f < outsideBottom

            val validFlag: Boolean = firstFlag || secondFlag
            if (validFlag && !illegalList.contains(view)) {
                illegalList.add(view)
            }
        }

        return illegalList
    }

    /**
     * 根据 ItemInfo 生成对应的 LayoutParams
     *
     * @param itemInfo 卡片元数据
     * @return 生成的 LayoutParams，span 异常时返回 null
     */
    private fun getLayoutParamsBasedOnItemInfo(itemInfo: ItemInfo): FrameLayout.LayoutParams? {
        // A card that does not start at column 0 is placed after one 2-span card plus the gap, so
        // any non-zero cellX maps to the same offset.
        val marginStart = if (itemInfo.cellX == 0) 0 else mCardSizeMap.getWidth(2) + mCardGap
        // Likewise any non-zero cellY sits below one 1-span row, so the layout assumes at most two
        // rows.
        val topMargin = if (itemInfo.cellY == 0) 0 else mCardSizeMap.getHeight(1) + mCardGap
        // Only spans 2 or 4 wide and 1 or 2 high have sizes; any other span returns null and the
        // card gets no layout params.
        val width = when (itemInfo.spanX) {
            2, 4 -> mCardSizeMap.getWidth(itemInfo.spanX)
            else -> {
                LogUtils.usDebug(TAG, "The added card's spanX is abnormal")
                return null
            }
        }

        val height = when (itemInfo.spanY) {
            1, 2 -> mCardSizeMap.getHeight(itemInfo.spanY)
            else -> {
                LogUtils.usDebug(TAG, "The added card's spanY is abnormal")
                return null
            }
        }

        return FrameLayout.LayoutParams(width, height).apply {
            this.marginStart = marginStart
            this.topMargin = topMargin
        }
    }

    private fun hasAssistRepairMovingScene(permissionManager: USRelatedPermissionManager): Boolean {
        return permissionManager.hasAssistRepairMovingScene
    }

    private fun onXiaoBuMasterKeyClick(v: View) {
        USCardManager.turnOnXiaoBuMasterKey(context)
    }

    private fun onXiaoBuPrivacyClick(v: View) {
        mLauncher.clearCardStateByPackageName(
            BrandComponentUtils.getString(
                R.string.package_assistant_screen
            )
        )
        USCardManager.launchPrivacyActivity(context)
    }

    private fun onXiaoBuPermissionClick(permissionManager: USRelatedPermissionManager, v: View) {
        mLauncher.clearCardStateByPackageName(
            BrandComponentUtils.getString(
                R.string.package_assistant_screen
            )
        )
        permissionManager.launchKeyPermissionActivity(context)
    }
}
