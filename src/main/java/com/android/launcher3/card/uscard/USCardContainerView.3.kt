package com.android.launcher3.card.uscard

import android.animation.ValueAnimator
import android.content.res.Configuration
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.DefaultLifecycleObserver
import com.android.common.debug.LogUtils
import com.android.common.util.AppFeatureUtils
import com.android.common.util.ScreenUtils
import com.android.common.util.q_2
import com.android.launcher.togglebar.state.ToggleBarLayoutState
import com.android.launcher3.LauncherState
import com.android.launcher3.OplusBubbleTextView
import com.android.launcher3.R
import com.android.launcher3.card.CommonCardView
import com.android.launcher3.card.DefaultCardView
import com.android.launcher3.card.LauncherCardInfo
import com.android.launcher3.card.LauncherCardUtil
import com.android.launcher3.card.LauncherCardView
import com.android.launcher3.card.seed.SeedCardClient
import com.android.launcher3.card.seed.SeedContentResult
import com.android.launcher3.card.seed.SelectedServiceInfo
import com.android.launcher3.card.seed.StatisticsRecorder
import com.android.launcher3.dragndrop.CardIdentity
import com.android.launcher3.dragndrop.DragView
import com.android.launcher3.dragndrop.GroupChildCardDragInfo
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.statemanager.StateManager
import com.android.launcher3.states.OplusBaseLauncherState
import com.android.launcher3.util.GridOccupancy
import com.oplus.card.manager.domain.CardManager
import com.oplus.quickstep.utils.TracePrintUtil

class USCardContainerView : LauncherCardView, StateManager.StateListener<LauncherState>,
    DefaultLifecycleObserver {
    private var cardName: OplusBubbleTextView? = null
    private lateinit var mOccupied: GridOccupancy
    private lateinit var mItemList: MutableList<View>
    private val mCardNamePaddingTop: Int
    private lateinit var mPendingItemList: MutableList<View>
    private var isLoadTimeout = false
    private var needReportRequestPushEvent = false
    private var mDragView: DragView<*>? = null
    private var mIsNeedDrawBg = false
    private lateinit var mDuringAnimationPendingRunnable: MutableList<Runnable>
    private var mCardAlphaAnim: ValueAnimator? = null
    private var mLongPressedView: View? = null
    private var defaultCard: DefaultCardView? = null

    /**
     * Inflates the given cards one by one, waiting for core animations to end before each one.
     * Returns true if waiting failed with an exception.
     */
    private suspend fun inflateUsCards(map: Map<SelectedServiceInfo, LauncherCardInfo>): Boolean {
        // Cards are inflated one per iteration so that each one can wait for core animations to
        // finish before it starts.
        for (entry in map.entries) {
            try {
                awaitCoreAnimEndBeforeAction("inflate")
            } catch (e: Exception) {
                q_2.a(
                    "preformCardsRefresh, awaitCoreAnimEndBeforeRefreshAnim for inflate Exception ", e,
                    "LauncherCardView-USCardContainerView"
                )
                // Stops at the first failed wait and leaves the remaining entries uninflated; the
                // caller learns this from the true result.
                return true
            }
            val type = TracePrintUtil.Type.CARD_US_CONTAINER_CHILDREN_CREATED
            TracePrintUtil.asyncTraceBegin(type)
            val inflateAndAddChildCard = inflateAndAddChildCard(entry.value, entry.key, map.size, false)
            // The content is hidden again after each child is added, so partially inflated cards
            // are not shown before the reveal.
            setUSCardViewContentVisible(View.INVISIBLE)
            if (!inflateAndAddChildCard) {
                val value = entry.value
                // On inflate failure the card is dropped from the load checker so it no longer
                // waits on that card; the key is type, id and host id joined by "&".
                cardLoadChecker.removeSingleIdentify("${value.mCardType}&${value.mCardId}&${value.mHostId}")
            }
            TracePrintUtil.asyncTraceEnd(type)
        }
        return false
    }

    private fun initCardName(info: LauncherCardInfo) {
        if (AppFeatureUtils.isTablet()) {
            // Tablets in landscape do not show the card name
            if (mLauncher?.resources?.configuration?.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                return
            }
        }
        cardName = findViewById<OplusBubbleTextView>(R.id.card_name)
        cardName?.mOPlusBtvExtV2?.setTitleShadowEnable(true)
        val deviceProfile = mLauncher.deviceProfile
        if (ScreenUtils.isTabletInWideSize()) {
            cardName?.visibility = View.GONE
        }
        cardName?.let {
            it.setPadding(it.paddingLeft, mCardNamePaddingTop, it.paddingRight, it.paddingBottom)
            it.setTextSize(TypedValue.COMPLEX_UNIT_PX, deviceProfile.iconTextSizePx.toFloat())
            // The name text is hidden in landscape device profiles.
            it.setTextVisibility(!deviceProfile.isLandscape)
            it.isForceDarkAllowed = false
            it.text = it.resources.getString(R.string.xiaobu_advice)
        }
    }

    private fun invalidateChildren() {
        for (i in 0 until childCount) {
            getChildAt(i).invalidate()
        }
    }

    private fun invalidateDragView() {
        mDragView?.let {
            val contentView = it.contentView
            if (contentView is ImageView) {
                contentView.invalidate()
            }
        }
    }

    private fun isNeedAppearBgWhenStateChange(state: LauncherState): Boolean {
        // The background appears only when entering the toggle bar from normal or overview, and
        // not when the toggle bar's top state is a layout state.
        return state == OplusBaseLauncherState.TOGGLE_BAR
                && (mLauncher.isFromState(LauncherState.NORMAL) || mLauncher.isFromState(LauncherState.OVERVIEW))
                && mLauncher.toggleBarManager.topState !is ToggleBarLayoutState
    }

    private fun isNeedDisappearBgWhenStateChange(state: LauncherState): Boolean {
        return state == LauncherState.NORMAL
    }

    private fun refreshOldChildrenDrawState() {
        (0 until childCount).forEach {
            val childAt = getChildAt(it)
            if (childAt is USCardView) {
                childAt.setDrawPicForDrag(false)
                childAt.invalidate()
            }
        }
    }

    private fun reportRequestPushEventIfNeed() {
        if (needReportRequestPushEvent) {
            LogUtils.usDebug("LauncherCardView-USCardContainerView", "reportRequestPushEventIfNeed: ")
            // The flag is cleared before reporting, so the push event is reported at most once per
            // request.
            needReportRequestPushEvent = false
            StatisticsRecorder.reportRequestPushEvent()
        }
    }

    private fun setIsNeedShowBg(mIsNeedDrawBg: Boolean) {
        this.mIsNeedDrawBg = mIsNeedDrawBg
    }

    private fun setPreviewUiDataForChild(info: GroupChildCardDragInfo) {
        val identity = CardIdentity.convertCardIdentity(info.cardIdentity) ?: return
        // A negative card state means there is no preview to apply, so the UI data is ignored.
        if (identity.cardState < 0) {
            return
        }
        Log.d(
            "LauncherCardView-USCardContainerView",
            "setPreviewUiDataForChild: cardIdentity = $identity, uidata.size = ${info.uiData.length}"
        )
        mItemList.forEach { view ->
            Log.d(
                "LauncherCardView-USCardContainerView",
                "setPreviewUiDataForChild: it = $view, itemInfo = ${(view as? CommonCardView)?.itemInfo}"
            )
            (view as? CommonCardView)?.itemInfo?.let { itemInfo ->
                if (itemInfo.mCardType == identity.cardType && itemInfo.mCardId == identity.cardId) {
                    (view as CommonCardView).setPreviewUiData(info.uiData)
                }
            }
        }
    }

    private fun setRealLongPressedView(mLongPressedView: View?) {
        // The long-pressed view is not replaced while the alpha animation runs, so the animation
        // keeps working on the same view.
        if (mCardAlphaAnim?.isRunning == true) {
            return
        }
        this.mLongPressedView = mLongPressedView
    }

    private fun setUnselectedChildCardAlpha(alpha: Float, view: View?) {
        if (view != null) {
            val autofillId = view.autofillId
            // Views are matched by autofill id, so every card except the given one gets the alpha;
            // a null view changes nothing.
            mItemList.filter { it.autofillId != autofillId }.forEach {
                it.alpha = alpha
            }
        }
    }

    private fun showMasterKeyCard(manager: USRelatedPermissionManager): Boolean {
        return !manager.hasMasterStatusPermission
    }

    private fun showMissingKeyPermissionsCard(manager: USRelatedPermissionManager): Boolean {
        // Missing either of the two permissions is enough to show this card.
        return !manager.hasMetisPermission || !manager.hasDeepthinkerPermission
    }

    private fun showNoAdviceCard(result: SeedContentResult): Boolean {
        // Shows the no-advice card when there are no services or no card configs are loaded.
        return result.servicesInfo.isEmpty()
                || CardManager.getInstance().cardConfigInfoManager.cardConfigMapSize <= 0
    }

    private fun showPermissionGuideCard(manager: USRelatedPermissionManager): Boolean {
        return !manager.hasGuideStatusPermission
    }

    private fun showPrivacyPermissionCard(manager: USRelatedPermissionManager): Boolean {
        return !manager.hasPrivacyStatusPermission
    }

    fun statisticExposeDataWhenRefresh() {
        if (mPendingItemList.isNotEmpty()) {
            mStatisticsRecorder.beginReportExposeEvents()
            // Pending items that are not USCardView are passed to reportEvent as null.
            mPendingItemList.map { it as? USCardView }.forEach {
                mStatisticsRecorder.reportEvent(it, 2)
            }
            mStatisticsRecorder.endReportExposeEvents()
        }
        // The expose id is advanced even when nothing was pending.
        mStatisticsRecorder.updateExposeId()
    }

    fun addInUSCardContainer(child: View, itemInfo: ItemInfo): Boolean {
        // Only items whose container is -115 belong here; any other container is refused before
        // any layout work.
        if (itemInfo.container != -115) {
            LogUtils.d("LauncherCardView-USCardContainerView", "itemInfo.container incorrect")
            return false
        }
        LogUtils.usDebug("LauncherCardView-USCardContainerView", "itemInfo ${itemInfo.dumpProperties()}")
        // Rejects the card when any cell of its span is already taken, so overlapping cards are
        // never added.
        if (!mOccupied.isRegionVacant(itemInfo.cellX, itemInfo.cellY, itemInfo.spanX, itemInfo.spanY)) {
            LogUtils.usDebug("LauncherCardView-USCardContainerView", "Not enough space to add cards")
            return false
        }
        applyChildRadius(child, itemInfo)
        val layoutParamsBasedOnItemInfo = getLayoutParamsBasedOnItemInfo(itemInfo) ?: return false
        // New children start fully transparent and not clickable; the loading-to-content animation
        // later raises their alpha.
        child.alpha = 0f
        child.isClickable = false
        addView(child, layoutParamsBasedOnItemInfo)
        // The rank is the child's index in mItemList, so the first card added gets rank 0, the
        // second rank 1, and so on.
        itemInfo.rank = mItemList.size
        mItemList.add(child)
        // The cells are marked only after the view is added, so a null layout-params result leaves
        // the occupancy unchanged.
        mOccupied.markCells(itemInfo.cellX, itemInfo.cellY, itemInfo.spanX, itemInfo.spanY, true)
        LogUtils.usDebug("LauncherCardView-USCardContainerView", "addView success rank = ${itemInfo.rank}")
        return true
    }

    companion object {

        private fun runAvoidDuringAnimationLambda(thiz: USCardContainerView, runBlock: Runnable) {
            // Only runs the block if it is still pending, so a block already run by the
            // animation-end path is never run twice.
            if (thiz.mDuringAnimationPendingRunnable.contains(runBlock)) {
                LogUtils.w("LauncherCardView-USCardContainerView", "runAvoidAppLaunchAnim, clear delayed")
                thiz.mDuringAnimationPendingRunnable.remove(runBlock)
                runBlock.run()
            }
        }
        private fun notifyAnimationEndLambda(type: TracePrintUtil.Type, thiz: USCardContainerView) {
            LogUtils.usDebug("LauncherCardView-USCardContainerView", "notifyAnimationEnd $type")
            // Iterates over a snapshot so that removing each runnable from the pending list while
            // looping cannot break the iteration.
            for (runBlock in thiz.mDuringAnimationPendingRunnable.toList()) {
                // The check runs before every runnable, so if another avoided animation starts
                // midway, the rest stay queued for the next end notification.
                if (LauncherCardUtil.checkDuringAnimation(AVOID_ANIM_TYPES)) {
                    LogUtils.w("LauncherCardView-USCardContainerView", "notifyAnimationEnd but check fail for $runBlock and return")
                    return
                }
                thiz.mDuringAnimationPendingRunnable.remove(runBlock)
                runBlock.run()
            }
        }

        private fun onAttachedToWindowLambda(thiz: USCardContainerView) {
            // When attached while already in the toggle bar state, the switch state is applied at
            // once with zero duration.
            if (thiz.mLauncher.isInState(OplusBaseLauncherState.TOGGLE_BAR)) {
                thiz.applySwitchState(true, 0, true)
            }
        }
        private fun playLoadingToContentAnimatorLambda(thiz: USCardContainerView, animator: ValueAnimator) {
            val alpha = animator.animatedValue as Float

            thiz.mItemList.forEach {
                it.alpha = alpha
                it.invalidate()
            }
            // The default card fades out as the real cards fade in. At alpha 0.3 the cards are at
            // 0.3 and the default card is at 0.7.
            thiz.defaultCard?.alpha = 1 - alpha
            thiz.defaultCard?.invalidate()
        }
        private fun showLoadingIfNeedLambda(thiz: USCardContainerView) {
            thiz.isLoadTimeout = true
            // After the timeout, the recommend list is used only if no content has arrived yet.
            if (thiz.isContentEmpty()) {
                SeedCardClient.useRecommendList(USCardManager.cellLayoutParent)
            }
        }
    }
}
