/*
 * Routes card clicks from the smart engine to the launcher. onStartActivity and onStartActivityV2
 * drop a click while apps are frozen for a backup, while a popup is still shown, or when it is a
 * fast repeat click. Otherwise they flag every intent and hand off to handleStartActivity, which
 * picks a path by card category and forwards to the single LaunchCardListener. V2 does that work
 * on the main thread, posting it to the front of the main queue when called from another thread,
 * and then reports an event. The object also keeps copy-on-write lists of error callbacks and
 * engine-update listeners, and the engine setter notifies the update listeners only when the
 * instance actually changes.
 */
package com.oplus.card.helper

import android.content.Intent
import android.os.Looper
import android.view.View
import com.android.common.LauncherApplication
import com.android.launcher.backup.util.BackupRestorePeriodDisableAppsHelper
import com.android.launcher.monitor.event.IEventMonitorHandler
import com.android.launcher.monitor.event.data.Event
import com.android.launcher3.card.LauncherCardInfo
import com.android.launcher3.card.LauncherCardUtil
import com.android.launcher3.card.LauncherCardView
import com.android.launcher3.card.groupcard.GroupCardView
import com.android.launcher3.popup.OplusPopupContainerWithArrow
import com.android.launcher3.stack.utils.StackUtils
import com.android.launcher3.stack.view.BreenoStack
import com.android.launcher3.stack.view.Stack
import com.android.launcher3.touch.OplusItemClickHandler
import com.android.statistics.WidgetCardStatisticsManager
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.content.OplusIntent
import com.oplus.quickstep.utils.AnimationController
import com.oplus.quickstep.utils.OplusAnimManager
import garsatia.app.ILaunchInterceptor
import garsatia.app.bean.CardCategory

object SmartEngineHelper : ILaunchInterceptor {
    /**
     * Read only by recentAnimReverse, which matches a click that arrives without a view by
     * searching this card's logCardInfo text for the card name.
     */
    var reverseAnimCardView: LauncherCardView? = null
    private const val TAG = "SmartEngineHelper"
    /**
     * Number of "&"-separated fields a card name must have to be sent as a three-int card info;
     * e.g. "1&2&3" becomes [1, 2, 3].
     */
    const val NUMBER_SPLIT = 3
    interface LaunchCardListener {
        fun onStartActivityList(intentList: List<Intent>, cardInfo: IntArray?, view: View?)
        fun onStartActivityListDirect(intentList: List<Intent>)
        fun onStartCardActivity(intent: Intent, cardInfo: IntArray?, view: View?)
        fun onStartIntentDirect(intent: Intent)
        fun onSeedStartActivity(view: View?, intentList: List<Intent>, isSeedlingCard: Boolean,
                                iSeedling: Any?)
        fun onLauncherASCardStartActivity(view: View?, intent: Intent, extraMap: Map<String, Any?>?)
    }

    interface CardErrorCallback {
        fun onCall(code: Int)
    }

    /**
     * Single receiver for every start path; while it is null, clicks that pass all checks start
     * nothing.
     */
    var listener: LaunchCardListener? = null

    interface OnSmartEngineUpdateListener {
        fun onSmartEngineUpdate()
    }

    /**
     * Copy-on-write lists let callbacks add or remove themselves during notification; each forEach
     * walks a snapshot taken when it began.
     */
    private val cardErrorCallbacks = java.util.concurrent.CopyOnWriteArrayList<CardErrorCallback>()
    private val engineUpdateListeners = java.util.concurrent.CopyOnWriteArrayList<OnSmartEngineUpdateListener>()

    /** The smart engine connection; a new one tells the update listeners to rebuild their engines. */
    var smartEngineManager: com.oplus.smartsdk.SmartEngineManager? = null
        set(value) {
            // Identity check: assigning the same instance again does not re-notify, but replacing
            // a non-null value with null does notify.
            if (field === value) return
            field = value
            engineUpdateListeners.forEach { it.onSmartEngineUpdate() }
        }

    /** Set once the quick app card engine has been initialized. */
    @JvmField
    var mHasInitQuickApp = false

    fun initQuickCardSmartEngine(context: android.content.Context,
                                 callback: com.nearme.instant.xcard.ICardEngineCallback) {
        // Delegates straight to the CardClient singleton; mHasInitQuickApp is not set here.
        com.nearme.instant.xcard.CardClient.getInstance().init(context, callback)
    }

    fun addCardErrorCallback(callback: CardErrorCallback) {
        // addIfAbsent makes registration idempotent, so a callback registered twice is still
        // called once per error.
        cardErrorCallbacks.addIfAbsent(callback)
    }

    fun removeCardErrorCallback(callback: CardErrorCallback) {
        cardErrorCallbacks.remove(callback)
    }

    /** Passes a smart engine error code to every card waiting to retry. */
    fun notifyCardError(code: Int) {
        cardErrorCallbacks.forEach { it.onCall(code) }
    }

    /**
     * Same duplicate guard; listeners run on whichever thread assigns smartEngineManager.
     */
    fun addEngineUpdateListener(listener: OnSmartEngineUpdateListener) {
        engineUpdateListeners.addIfAbsent(listener)
    }

    fun removeEngineUpdateListener(listener: OnSmartEngineUpdateListener) {
        engineUpdateListeners.remove(listener)
    }

    /**
     * Changes the caller's Intent objects in place; both entry points call it before
     * handleStartActivity so every start path sees the flag.
     */
    private fun addNotChooseDefaultAppFlagForIntent(intentList: List<Intent>) {
        for (intent in intentList) {
            // 2048 marks the intent so that no default app is chosen for it
            OplusIntent.setOplusFlags(intent, 2048)
        }
    }

    /**
     * Called only from onStartActivityV2, for INSTANT cards whose extraMap marks a child view. It
     * picks the card to count: the stack's group view while the Breeno stack is playing its close
     * animation, otherwise the card container around the clicked view. When no card view is found,
     * nothing is counted and nothing is started.
     */
    private fun handleLauncherASCardStartActivity(clickedView: View?, cardCategory: CardCategory?,
                                                  cardName: String?, intentList: List<Intent>, targetCard: Any?,
                                                  extraMap: Map<String, Any?>?) {
        val groupView = Stack.getStackGroupFullPeriod() as GroupCardView?
        val stack = groupView?.stack as? BreenoStack
        val cardView: LauncherCardView? = if (StackUtils.Func.isSupportBreenoStackOpen()
                && stack != null && stack.isAnimatingClosed()) {
            stack.breenoGroupView
        } else {
            LauncherCardUtil.getCardContainerOfSmartView(clickedView, 0)
        }
        if (cardView != null) {
            WidgetCardStatisticsManager.getInstance().statCardClickEvent(cardView, "1")
            for (intent in intentList) {
                // One listener call per intent, each with the same clicked view and extraMap.
                listener?.onLauncherASCardStartActivity(clickedView, intent, extraMap)
            }
        }
    }

    /**
     * Shared dispatcher for both entry points. It returns early when a reverse recent animation
     * takes the click or the current AnimationController forbids touch. Otherwise it records the
     * clicked child on a group card and branches by category. APP starts the whole list at once.
     * SEEDLING goes to the seedling listener. Any other category that is not INSTANT starts the
     * list directly with no card info.
     */
    private fun handleStartActivity(clickedView: View?, cardCategory: CardCategory,
                                    cardName: String?, intentList: List<Intent>, targetCard: Any?,
                                    extraMap: Map<String, Any?>?) {
        if (recentAnimReverse(clickedView, cardName)) return
        val controller = OplusAnimManager.getAnimController()
        if (controller is AnimationController) {
            if ((controller as AnimationController).forbidTouch()) {
                LogUtils.i(TAG, "forbidTouch, no need to start")
                return
            }
        }
        val cardView = LauncherCardUtil.getCardContainerOfSmartView(clickedView, 0)
        // Tells the group card which child was clicked before the jump happens.
        if (cardView != null && cardView.isGroupCard && cardView is GroupCardView) {
            if (clickedView != null) {
                (cardView as GroupCardView).setChildCardJumpAction(clickedView)
            }
        }
        when (cardCategory) {
            CardCategory.INSTANT -> {
                // "== false" fails for a null map or a missing key, so INSTANT clicks coming from
                // onStartActivity, which passes a null extraMap, start nothing here.
                if (extraMap?.get("isChildView") == false && cardName != null) {
                    for (intent in intentList) {
                        startActivityImp(cardName, intent, clickedView)
                    }
                }
            }
            CardCategory.APP -> {
                if (cardName != null) {
                    startActivityListImpl(cardName, intentList, clickedView)
                }
            }
            CardCategory.SEEDLING -> {
                if (clickedView != null) {
                    val parent = clickedView.parent
                    // The direct parent is used when it is a card view; otherwise the nearest card
                    // container is searched for.
                    val cardView1: LauncherCardView? = if (parent is LauncherCardView) {
                        parent
                    } else {
                        LauncherCardUtil.getCardContainerOfSmartView(clickedView, 0)
                    }
                    if (cardView1 != null) {
                        WidgetCardStatisticsManager.getInstance().statCardClickEvent(cardView1, "1")
                    }
                    // For a group card the listener receives its current child view, not the group
                    // itself.
                    if (cardView1 is GroupCardView) {
                        listener?.onSeedStartActivity(cardView1.getChildView(), intentList, true, targetCard)
                    } else {
                        listener?.onSeedStartActivity(cardView1, intentList, true, targetCard)
                    }
                }
            }
            else -> {
                listener?.onStartActivityListDirect(intentList)
            }
        }
    }

    /**
     * Returns true when the click should be swallowed because a card reports
     * clickForRecentAnimReverse as true. With a view, the card checked is its container, or for a
     * group card the child's LauncherCardInfo tag; a group child without that tag does not swallow
     * the click. Without a view, the card name must occur in reverseAnimCardView's logCardInfo
     * text before that card is asked.
     */
    private fun recentAnimReverse(clickedView: View?, cardName: String?): Boolean {
        if (clickedView != null) {
            val cardView = LauncherCardUtil.getCardContainerOfSmartView(clickedView, 0)
            if (cardView != null) {
                val clickForRecentAnimReverse: Boolean?
                if (cardView.isGroupCard) {
                    val tag = (cardView as GroupCardView).getChildView()?.tag
                    clickForRecentAnimReverse = if (tag is LauncherCardInfo) {
                        tag.clickForRecentAnimReverse()
                    } else {
                        null
                    }
                } else {
                    clickForRecentAnimReverse = (cardView as LauncherCardView).clickForRecentAnimReverse()
                }
                if (clickForRecentAnimReverse==true) {
                    LogUtils.d(TAG, "find card, no need to start")
                    return true
                }
            }
        }

        if (clickedView == null && cardName != null && reverseAnimCardView?.logCardInfo()
                        ?.contains(cardName) == true) {
            if (reverseAnimCardView != null && reverseAnimCardView
                            ?.clickForRecentAnimReverse() == true) {
                LogUtils.d(TAG, "find card by cardName, no need to start")
                return true
            }
        }
        return false
    }

    /**
     * Parses the card name as three "&"-separated ints. A name with any other field count starts
     * the intent directly without card info. Non-numeric fields stay 0, e.g. "12&x&3" gives [12,
     * 0, 3].
     */
    private fun startActivityImp(cardName: String, intent: Intent, clickedView: View?) {
        LogUtils.d(TAG, "intent " + intent + " ,cardName：" + cardName)
        val cardInfo = cardName.split("&").toTypedArray()
        if (cardInfo.size != NUMBER_SPLIT) {
            listener?.onStartIntentDirect(intent)
            return
        }
        val cardInfoArray = intArrayOf(0, 0, 0)
        for (i in 0 until NUMBER_SPLIT) {
            val num = cardInfo[i].toIntOrNull() ?: continue
            cardInfoArray[i] = num
        }
        listener?.onStartCardActivity(intent, cardInfoArray, clickedView)
    }

    /**
     * Same parsing as startActivityImp but for the whole list at once; e.g. "7&2" has two fields
     * and falls back to onStartActivityListDirect.
     */
    private fun startActivityListImpl(cardName: String, intentList: List<Intent>,
                                      clickedView: View?) {
        LogUtils.d(TAG, "intent: $intentList cardName: $cardName")
        val cardInfo = cardName.split("&").toTypedArray()
        if (cardInfo.size != NUMBER_SPLIT) {
            listener?.onStartActivityListDirect(intentList)
            return
        }
        val cardInfoArray = intArrayOf(0, 0, 0)
        for (i in 0 until NUMBER_SPLIT) {
            val num = cardInfo[i].toIntOrNull() ?: continue
            cardInfoArray[i] = num
        }
        listener?.onStartActivityList(intentList, cardInfoArray, clickedView)
    }

    /**
     * @param clickedView  当前用户点击的view对象
     * @param cardCategory 卡片类型
     * @param cardName     泛卡回调卡片名称，普通intent回调会为null
     * @param intentList   intent跳转列表
     */
    override fun onStartActivity(clickedView: View?, cardCategory: CardCategory,
                                 cardName: String?, intentList: List<Intent>) {
        // Entry point that runs synchronously on the caller's thread and passes no targetCard or
        // extraMap. The backup-freeze check shows a toast; the popup and fast-click checks return
        // silently.
        val tag = "SmartEngineHelper"
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("Card", tag,
                    "onStartActivity: intent = " + if (intentList.isNotEmpty()) intentList[0] else null)
        }
        if ((BackupRestorePeriodDisableAppsHelper.isNotSupportClickAppsWhenOldPhoneBackingup(intentList))) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(tag, "the apps is freeze, can't click card")
            }
            BackupRestorePeriodDisableAppsHelper.showToast(LauncherApplication.getAppContext(), true)
            return
        }
        if (!OplusPopupContainerWithArrow.isPopupDismissed()) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(tag, "onStartActivity----PopupContainerWithArrow is not dismiss")
            }
            return
        }
        if (OplusItemClickHandler.isFastClick()) {
            LogUtils.i(tag, "onStartActivity, isFastClick, ignore click")
            return
        }
        // The flag is added only after every check has passed.
        addNotChooseDefaultAppFlagForIntent(intentList)
        handleStartActivity(clickedView, cardCategory, cardName, intentList, null, null)
    }

    /**
     * The backup and popup checks run on the calling thread before scheduling. The fast-click and
     * opening-animation checks run inside the runnable, when it actually executes on the main
     * thread.
     */
    override fun onStartActivityV2(clickedView: View?, cardCategory: CardCategory,
                                   cardName: String?, intentList: List<Intent>,
                                   targetCard: Any?, extraMap: Map<String, Any?>?) {
        if ((BackupRestorePeriodDisableAppsHelper.isNotSupportClickAppsWhenOldPhoneBackingup(intentList))) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "the apps is freeze, can't click card $cardName")
            }
            BackupRestorePeriodDisableAppsHelper.showToast(LauncherApplication.getAppContext(), true)
            return
        }
        if (!OplusPopupContainerWithArrow.isPopupDismissed()) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "onStartActivityV2----PopupContainerWithArrow is not dismiss $cardName")
            }
            return
        }
        val runnable = Runnable {
            if (OplusItemClickHandler.isFastClick()) {
                LogUtils.i(TAG, "onStartActivityV2, isFastClick, ignore click")
                return@Runnable
            }
            val controller = OplusAnimManager.getAnimController()
            // A click is dropped while an opening animation is running, in addition to the
            // forbidTouch check inside handleStartActivity.
            if (controller != null && controller.isOpeningAnim()) {
                LogUtils.i(TAG, "onStartActivityV2, animationState is OPEN, ignore StartActivity")
                return@Runnable
            }
            LogUtils.i(TAG, "onStartActivityV2 clickedView:" + clickedView + ", cardCategory:"
                    + cardCategory + ",cardName:"
                    + cardName + ", intentList size:" + intentList.size + ", targetCard:"
                    + targetCard + ", extraMap:" + extraMap)
            addNotChooseDefaultAppFlagForIntent(intentList)

            handleStartActivity(clickedView, cardCategory, cardName, intentList, targetCard, extraMap)

            // After the shared dispatch, an INSTANT click on a child view (isChildView true) takes
            // the statistics-and-forward path. With isChildView false the dispatcher has already
            // started it, so both paths never fire for one click.
            if (cardCategory == CardCategory.INSTANT) {
                if (clickedView != null && intentList.isNotEmpty()) {
                    if (extraMap?.get("isChildView") == true) {
                        handleLauncherASCardStartActivity(clickedView, cardCategory,
                                cardName, intentList, targetCard, extraMap)
                    }
                }
            }
        }
        // Runs inline on the main thread; from any other thread, postAtFrontOfQueue puts it ahead
        // of pending main-thread messages.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run()
        } else {
            Executors.MAIN_EXECUTOR.handler.postAtFrontOfQueue(runnable)
        }
        // Reported right after the runnable is run or posted whenever the backup and popup checks
        // pass, even if the runnable then drops the click.
        IEventMonitorHandler.getHandler().onEvent(Event(1))
    }
}
