/*
 * Keeps the single container card from this package in one shared object, and reacts when it is
 * created, added, refreshed or removed. Assigning the container reference also registers or
 * unregisters a card-list callback, so list changes re-check the page that holds the container.
 * When the page's child cards change, they are not replaced at once. The check waits for any drag
 * in progress to end. An empty container then fetches the recommended list right away, and a
 * container with content does so after a main-looper alarm. The object also holds page-change
 * listeners and launches the assistant's settings screens.
 */
package com.android.launcher3.card.uscard

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.util.Log
import android.view.View
import com.android.common.debug.LogUtils
import com.android.common.debug.LogUtils.i
import com.android.common.debug.LogUtils.usDebug
import com.android.common.util.AppFeatureUtils
import com.android.common.util.BrandComponentUtils
import com.android.common.util.ToastUtils
import com.android.launcher.Launcher
import com.android.launcher3.Alarm
import com.android.launcher3.BaseActivity
import com.android.launcher3.CellLayout
import com.android.launcher3.DropTarget
import com.android.launcher3.OnAlarmListener
import com.android.launcher3.OplusCellLayout
import com.android.launcher3.OplusWorkspace
import com.android.launcher3.R
import com.android.launcher3.ShortcutAndWidgetContainer
import com.android.launcher3.card.CardPermissionManager
import com.android.launcher3.card.IAreaWidget
import com.android.launcher3.card.LauncherCardInfo
import com.android.launcher3.card.LauncherCardView
import com.android.launcher3.card.seed.SeedCardClient
import com.android.launcher3.card.seed.SeedContentResult
import com.android.launcher3.card.seed.SeedEntranceHelper
import com.android.launcher3.dragndrop.DragCardInfo
import com.android.launcher3.dragndrop.DragController
import com.android.launcher3.dragndrop.DragOptions
import com.android.launcher3.util.Executors
import com.oplus.card.manager.domain.CardManager
import com.oplus.quickstep.utils.OplusAnimManager
import com.oplus.quickstep.utils.TracePrintUtil
import java.lang.ref.WeakReference
import kotlin.jvm.JvmStatic

object USCardManager {
    private const val TAG = "USCardManager"

    /**
     * Upper bound in milliseconds that a recommendation refresh waits for a running animation to
     * finish before it runs anyway.
     */
    private const val MAX_DELAY_REFRESH_ANIM_END = 2000L

    /**
     * Delay in milliseconds before the alarm replaces the children of a container that already has
     * content.
     */
    const val REJECT_UPDATE_DELAY = 3000L

    const val ACTION_PRIVACY_SETTING = "com.oplus.assistant.ACTION_ENTER_ADVICE_STATEMENT"
    private const val ACTION_ADVICE_SETTING = "oplus.intent.action.adviceSetting"

    /**
     * Created on the first add. As an ArrayList it keeps duplicate registrations, and each copy is
     * called.
     */
    private var mOnUSCardChangeListeners: MutableList<OnUSCardChangeListener>? = null

    /**
     * Non-null assignment subscribes onCardListChangeCb and null unsubscribes it, so the callback
     * is only live while a container is known.
     */
    var uSCardContainer: USCardContainerView? = null
        set(value) {
            field = value
            if (null!=value) {
                CardManager.getInstance().addCardListChangeCallback(onCardListChangeCb)
            } else {
                CardManager.getInstance().removeCardListChangeCallback(onCardListChangeCb)
            }
        }


    /**
     * 用于延迟剔除[USCardContainerView]下已待更新但还未更新的子小部件
     */
    private val mRejectAlarm = Alarm(false, Looper.getMainLooper())

    /**
     * Kept outside the alarm so that checkRejectAlarm can run a scheduled rejection early.
     */
    private var mRejectAlarmListener: RejectAlarmListener? = null

    private var mUSDragListener: USDragListener? = null

    /**
     * Holds the cell layout weakly, so a pending alarm does not keep a removed page alive. The
     * layout is checked once before posting and again when the task runs, because it can be
     * collected in between.
     */
    class RejectAlarmListener(cellLayout: CellLayout) : OnAlarmListener {
        private val mCellLayout = WeakReference(cellLayout)
        override fun onAlarm(alarm: Alarm?) {
            // Cleared first so that a later checkRejectAlarm does not run this same rejection a
            // second time.
            mRejectAlarmListener = null
            mCellLayout.get() ?: return
            Executors.MAIN_EXECUTOR.submit(Runnable {
                mCellLayout.get()?.let {
                    SeedCardClient.useRecommendList(it)
                }
            })
        }
    }

    /**
     * Runs the given task when the drag ends. It is used to retry a rejection that was deferred
     * because a drag was in progress.
     */
    class USDragListener(val dragEndRunnable: Runnable) : DragController.DragListener {
        override fun onDragStart(dragObject: DropTarget.DragObject?, options: DragOptions?) {
            usDebug(TAG, "USDragListener, onDragStart")
        }

        override fun onDragEnd() {
            dragEndRunnable.run()
        }
    }

    /**
     * Re-runs the rejection check for the current container whenever the card list changes. It
     * does nothing while no container is assigned.
     */
    private val onCardListChangeCb = object : CardManager.CardListChangeCallback {
        override fun onListChange() {
            uSCardContainer?.let {
                tryRejectChildCardForPage(it)
            }
        }
    }

    /**
     * Scans every workspace and hotseat OplusCellLayout for a card-type area widget that is a
     * USCardContainerView. A null widget list counts as none. When one is found it shows a toast
     * and returns true, so the caller can refuse a second container.
     */
    @JvmStatic
    fun checkUSCardContainerExistAndToast(wp: OplusWorkspace): Boolean {
        val cls = wp.workspaceAndHotseatCellLayouts.toList()
            .filterIsInstance<OplusCellLayout>()
        val isExist = cls.any {
            it.getAreaWidgets(IAreaWidget.WIDGET_TYPE.CARD)?.any { widget ->
                widget is USCardContainerView
            } ?: false
        }
        if (isExist) ToastUtils.toastSingle(
            wp.launcher,
            R.string.xiaobu_advice_card_exist
        )
        return isExist
    }

    /**
     * Returns null when there is no container, or when its parent is not a
     * ShortcutAndWidgetContainer.
     */
    fun getUSCardContainerParent(): ShortcutAndWidgetContainer? {
        return uSCardContainer?.parent as? ShortcutAndWidgetContainer
    }

    /**
     * Walks two levels up, from container to ShortcutAndWidgetContainer to CellLayout, and gives
     * null if either step has the wrong type.
     */
    fun getCellLayoutParent(): CellLayout? {
        return getUSCardContainerParent()?.parent as? CellLayout
    }

    /**
     * True only when a container is referenced and attached to a parent.
     */
    fun isContainerAdded(): Boolean {
        return uSCardContainer?.parent != null
    }

    /**
     * 通知容器动画已结束
     */
    @JvmStatic
    fun notifyAnimationEnd(type: TracePrintUtil.Type) {
        uSCardContainer?.notifyAnimationEnd(type)
    }

    /**
     * Only the alarm is cancelled. mRejectAlarmListener stays set, so checkRejectAlarm can still
     * perform the cancelled work.
     */
    fun cancelRejectAlarm() {
        if (mRejectAlarm.alarmPending()) {
            mRejectAlarm.cancelAlarm()
        }
    }

    /**
     * 根据Alarm的补偿机制补偿一次 尝试剔除问题卡片 的工作
     */
    fun checkRejectAlarm() {
        mRejectAlarmListener?.onAlarm(mRejectAlarm)
        mRejectAlarmListener = null
    }

    /**
     * Despite the name, the listeners registered here receive card add, remove and location
     * events. In this object, onCardAdded is the only one dispatched.
     */
    fun addOnPageChangeListener(listener: OnUSCardChangeListener) {
        if (mOnUSCardChangeListeners == null) {
            mOnUSCardChangeListeners = arrayListOf()
        }
        mOnUSCardChangeListeners!!.add(listener)
    }

    fun removeOnPageChangeListener(listener: OnUSCardChangeListener) {
        mOnUSCardChangeListeners?.remove(listener)
    }

    fun clearOnPageChangeListeners() {
        mOnUSCardChangeListeners?.clear()
    }

    /**
     * 创建xiao bu container view
     */
    fun createCardContainerView(wp: OplusWorkspace, info: LauncherCardInfo): LauncherCardView? {
        if (AppFeatureUtils.isSeedlingContainerCardDisabled) {
            i("panta-sugg-", TAG, "universal_service container card is disabled")
            uSCardContainer = null
            return null
        }

        if (uSCardContainer != null) {
            usDebug(
                TAG,
                "There is already a universal_service card on the desktop, and repeated additions are not allowed"
            )
            uSCardContainer?.alpha = 1f
            return uSCardContainer
        }
        val uSCardContainerView = USCardContainerView.fromXml(wp, info)
        uSCardContainerView.showLoadingIfNeed()
        return uSCardContainerView
    }

    /**
     * Stores the container, then runs any refresh the permission manager queued before the
     * container existed.
     */
    fun onCreateUSCardContainer(usCV: USCardContainerView) {
        usDebug(TAG, "The universal_service card has been created")
        uSCardContainer = usCV
        CardPermissionManager.getInstance().usRelatedPermissionManager?.runPendingRefresh()
    }

    /**
     * Drops the result when there is no container. It also drops it when the related permission
     * manager is missing, unless the container's load has already timed out. After a timeout the
     * refresh goes ahead even without the manager.
     */
    fun onRecommendListChange(contentResult: SeedContentResult) {
        Log.d(
            TAG,
            "onRecommendListChange, isEmpty: ${contentResult.servicesInfo.isEmpty()}, contentResult $contentResult"
        )
        uSCardContainer ?: return
        if (!uSCardContainer!!.isLoadTimeout
            && CardPermissionManager.getInstance().usRelatedPermissionManager == null
        ) {
            i("panta-sugg-", TAG, "onRecommendListChange, relatedPM == null, return")
            return
        }
        uSCardContainer?.let {
            // 避开动画执行刷新，最长延迟 MAX_DELAY_REFRESH_ANIM_END
            it.runAvoidDuringAnimation(MAX_DELAY_REFRESH_ANIM_END) {
                i("panta-sugg-", TAG, "onRecommendListChange -- preformCardsRefresh")
                // The state tag is reset to 0 (normal) before refreshing. setInitChildrenCard uses
                // 1 and -1 for this tag.
                it.setTag(R.integer.card_state_tag_key, 0)
                it.preformCardsRefresh(contentResult)
            }
        }
    }

    /**
     * Rebuilds the container's children from a dragged card's inner cards. It returns with no
     * change when there are none. Old cards go to the pending list before the occupied and pending
     * lists are refilled.
     */
    fun setInitChildrenCard(usCV: USCardContainerView, dragCardInfo: DragCardInfo) {
        if (dragCardInfo.innerCards == null || dragCardInfo.innerCards.isEmpty()) {
            i("Card", TAG, "dragCardInfo innerCards isEmpty, return.")
            return
        }
        usCV.mOccupied.clear()
        usCV.mPendingItemList.clear()
        usCV.saveOldCardsToPendingList()
        usCV.setTag(R.integer.card_state_tag_key, 1)
        // Example: inner cards with states 0, -2 and 1 give two children, each inflated with count
        // 3, and one advice view. The tag ends at -1, because a later normal card does not reset
        // it.
        dragCardInfo.innerCards.forEach {
            // 小卡片正常情况
            if (it.cardState >= 0) {
                // A card whose info cannot be assembled is skipped, and the loop goes on with the
                // next one.
                val childInfo = SeedEntranceHelper.assembleCardInfoByCardIdentity(it) ?: return@forEach
                childInfo.mDragFromAssistant = true
                val count = dragCardInfo.innerCards.size
                usCV.inflateAndAddChildCard(childInfo, null, count, false)
            } else {
                // 小卡片异常情况
                usCV.setTag(R.integer.card_state_tag_key, -1)
                usDebug(TAG, "it.cardState = ${it.cardState}")
                usCV.inflateAndAddXiaoBuAdviceView(
                    it.cardState,
                    CardPermissionManager.getInstance().usRelatedPermissionManager
                        ?: return@forEach
                )
            }
        }
    }

    fun onCardAdded(card: View, pos: Point, span: Point) {
        mOnUSCardChangeListeners?.forEach { it.onCardAdded(card, pos, span) }
    }

    fun onRemoveUSCardContainer() {
        usDebug(TAG, "The universal_service card has been removed")
        uSCardContainer = null
    }

    /**
     * 尝试剔除容器所在页面的问题卡片
     */
    fun tryRejectChildCardForPage(launcherCardView: LauncherCardView) {
        if (AppFeatureUtils.isSeedlingContainerCardDisabled) return
        if (!isContainerAdded()) return
        if (!SeedEntranceHelper.isSameCellLayout(launcherCardView)) {
            return
        }
        if ((uSCardContainer?.checkDragCardState() ?: 0) < 0) return
        val cellLayout = launcherCardView.parent.parent as? CellLayout ?: return
        val hasContent = !uSCardContainer!!.isContentEmpty()
        usDebug(
            TAG,
            "tryRejectChildCardForPage, parent = $cellLayout, hasContent = $hasContent"
        )
        // Any earlier scheduled rejection is dropped, so only the latest call can fire.
        mRejectAlarm.cancelAlarm()
        val launcher = BaseActivity.fromContext<Launcher?>(cellLayout.context) ?: return
        // While a drag is running and the container has content, the check is deferred. A drag
        // listener repeats this whole method when the drag ends.
        if (launcher.dragController.isDragging && hasContent) {
            USCardManager.mUSDragListener = USDragListener(Runnable {
                tryRejectChildCardForPage(launcherCardView)
            })
            launcher.dragController.addDragListener(mUSDragListener)
            return
        } else {
            // Not dragging, or empty content: any leftover drag listener is unregistered so it
            // cannot re-trigger later.
            mUSDragListener?.let {
                if (launcher.dragController.hasDragListener(it)) {
                    launcher.dragController.removeDragListener(it)
                }
                USCardManager.mUSDragListener = null
            }
        }
        // An empty container has nothing to keep on screen, so the recommended list is fetched
        // immediately with no delay.
        if (!hasContent) {
            SeedCardClient.useRecommendList(cellLayout)
            return
        }
        // The listener is also kept in mRejectAlarmListener, so checkRejectAlarm can fire it
        // before REJECT_UPDATE_DELAY has passed.
        val abm = RejectAlarmListener(cellLayout).also {
            mRejectAlarmListener = it
        }
        mRejectAlarm.setOnAlarmListener(abm)
        mRejectAlarm.setAlarm(REJECT_UPDATE_DELAY)
    }

    /**
     * Only container cards continue. A tagged item that is a container or universal-service card
     * also starts the async load of the extra-data rules before the rejection check.
     */
    fun onWorkspaceCardAdded(launcherCardView: LauncherCardView) {
        if (!launcherCardView.isAContainer()) return

        if (launcherCardView.tag != null) {
            val cardInfo = launcherCardView.itemInfo
            if (SeedEntranceHelper.isUsOrContainerCard(cardInfo)) {
                SeedCardClient.initExtraDataRuleSourceAsync()
            }
        }

        this.tryRejectChildCardForPage(launcherCardView)
    }

    fun launchPrivacyActivity(context: Context) {
        usDebug(TAG, "redirect to xiao bu privacy activity")
        // Target package comes from a brand resource. CLEAR_TASK with NEW_TASK starts the screen
        // in a fresh task, which a non-activity context needs.
        val intent = Intent(ACTION_PRIVACY_SETTING)
        intent.setPackage(BrandComponentUtils.getString(R.string.package_assistant_screen))
        val bundle = Bundle()
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtras(bundle)

        try {
            // If delayStartActivityIfNeed returns false, the activity starts right away. Otherwise
            // the callback starts it. The callback has its own catch because it may run after the
            // outer try has returned.
            if (!OplusAnimManager.getAnimController().delayStartActivityIfNeed(intent, null) {
                    usDebug(TAG, "startActivitySafely: run callback delay.")
                    try {
                        context.startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        LogUtils.e(TAG, "launchPrivacyActivity e: $e")
                    }
                }) {
                context.startActivity(intent)
            }

        } catch (e: ActivityNotFoundException) {
            LogUtils.e(TAG, "launchPrivacyActivity e: $e")
        }
    }

    /**
     * Same intent setup as the privacy screen, but it starts at once. A Launcher context first
     * clears its card state for the assistant package.
     */
    fun launchServiceRecommendActivity(context : Context) {
        usDebug(TAG, "onClick UsCard ServiceRecommendSetting")
        val intent = Intent(ACTION_ADVICE_SETTING)
        intent.setPackage(BrandComponentUtils.getString(R.string.package_assistant_screen))
        val bundle = Bundle()
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtras(bundle)

        try {
            if (context is Launcher) {
                context.clearCardStateByPackageName(BrandComponentUtils.getString(R.string.package_assistant_screen))
            }
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            LogUtils.e(TAG, "launchServiceRecommendActivity e: $e")
        }
    }


    /**
     * Calls the provider method for the master switch with "1" under the status key in the extras
     * bundle. The arg value is null.
     */
    fun turnOnXiaoBuMasterKey(context: Context) {
        val CONTENT_URI: Uri = Uri.parse("content://com.oplus.advice.settings")
        val ENABLE_ADVICE_MASTER_SWITCH = "enable_advice_master_switch"
        val ENABLE_MASTER_STATUS = "enable_master_status"
        val bundle = Bundle()
        bundle.putString(ENABLE_MASTER_STATUS, "1")
        context.contentResolver.call(CONTENT_URI, ENABLE_ADVICE_MASTER_SWITCH, null, bundle)
    }

    /**
     * Positions and spans are given in cells, as x and y Points.
     */
    interface OnUSCardChangeListener {
        fun onCardAdded(child: View, cellPos: Point, span: Point)
        fun onCardRemoved(child: View, cellPos: Point, span: Point)
        fun onCardLocationChanged(
            child: View, oldCellPos: Point, oldSpan: Point,
            newCellPos: Point, newSpan: Point
        )
    }
}
