/*
 * Bridges card and widget drag events between the launcher and an assistant side through
 * IDragCallback. The launcher is held only through a WeakReference, and each method reads it
 * first; when it is gone the method just logs or returns a default (-1, 0 or false). The notify
 * and send methods pass the toString form of their argument to the DragInterfaceManager singleton.
 * The on-methods change launcher state: they enter spring-loaded at drag start, remove the dragged
 * item and restore normal state at drag end, and switch between toggle-bar and normal on edit
 * changes.
 */
package com.android.launcher3.dragndrop

import android.os.Bundle
import android.view.View
import com.android.common.util.AppFeatureUtils
import com.android.common.util.LauncherUtil
import com.android.launcher.Launcher
import com.android.launcher.LauncherCallbacksImp
import com.android.launcher.layout.WrapCardViewContainer
import com.android.launcher.layout.WrapCardViewContainerBase
import com.android.launcher3.LauncherState
import com.android.launcher3.card.LauncherCardInfo
import com.android.launcher3.card.LauncherCardView
import com.android.launcher3.card.reorder.CardReorderInject
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.stack.utils.StackUtils
import com.android.launcher3.statemanager.StateManagerInjector
import com.android.launcher3.widget.LauncherAppWidgetHostView
import com.oplus.basecommon.log.LogUtils
import com.oplus.card.manager.domain.CardManager
import java.lang.ref.WeakReference

class AssistantDragCallBack internal constructor(launcher: Launcher) : IDragCallback {

    /**
     * This does not keep the launcher alive; once it is collected or cleared, get() returns null
     * and every method takes its null branch.
     */
    private var launcherRef: WeakReference<Launcher> = WeakReference(launcher)

    /**
     * After this, every callback acts as if the launcher were gone.
     */
    fun releaseLauncher() {
        launcherRef.clear()
    }

    override fun sendCardInfoList(infoList: List<out LauncherCardInfo>) {
        LogUtils.d("OLauncher", "sendCardInfoList: list.size = ${infoList.size}")
        // A null conversion stops here, so nothing is sent to DragInterfaceManager.
        val cardInfoList = LauncherUtil.toCardInfoList(infoList)
        if (cardInfoList == null) {
            LogUtils.d("OLauncher", "sendCardInfoList: cardInfoList is null")
            return
        }
        DragInterfaceManager.getInstance().sendCardInfoList(cardInfoList.toString())
    }

    override fun onStartWidgetDrag(dragInfo: DragCardInfo) {
        LogUtils.d(TAG, "onStartWidgetDrag: dragCardInfo = $dragInfo")
        // Only source 3 can change state here. Spring-loaded is entered with animation only from
        // NORMAL, with one-handed mode off and no workspace overlay shown.
        if (dragInfo.source == 3) {
            val launcher = launcherRef.get()
            if (launcher != null) {
                if (launcher.isInState(LauncherState.NORMAL)
                    && !GlobalInputReceiverClient.isOneHandedModeActivated()
                    && !launcher.workspace.isOverlayShown
                ) {
                    launcher.stateManager.goToState(LauncherState.SPRING_LOADED, true)
                }
            } else {
                LogUtils.d(TAG, "onStartWidgetDrag: mLauncher is null")
            }
        }
    }

    override fun notifyStartWidgetDrag(dragInfo: DragCardInfo) {
        DragInterfaceManager.getInstance().notifyStartWidgetDrag(dragInfo.toString())
    }

    override fun onWidgetDragEnd(dragResultInfo: DragResultInfo) {
        LogUtils.d(TAG, "onWidgetDragEnd: resultInfo = $dragResultInfo")
        val launcher = launcherRef.get()
        if (launcher != null) {
            // Only result 0 together with source 2 removes the original dragged view; every other
            // combination skips straight to the state restore below.
            if (dragResultInfo.result == 0 && dragResultInfo.source == 2) {
                val originalView: View = launcher.dragEventHandler.originalView
                var info: ItemInfo? = null
                if (originalView is LauncherCardView) {
                    val cardView = originalView as LauncherCardView
                    // The card is destroyed before its itemInfo is read. Widget host views only
                    // supply their info, and any other view type leaves info null.
                    cardView.executeCardDestroy(true)
                    info = cardView.itemInfo
                } else if (originalView is LauncherAppWidgetHostView) {
                    info = originalView.itemInfo
                }
                CardReorderInject.lastDragToAssistant = true
                if (LogUtils.isLoggableDebug()) {
                    val mDragInfo = launcher.workspace?.mDragInfo
                    val parent = originalView.parent
                    val tag = originalView.tag
                    LogUtils.d("OLauncher",
                        "onWidgetDragEnd: mDragInfo:" + mDragInfo + ", originalView:" + originalView +
                                ", parent:" + parent + ", tag:" + tag
                    )
                }
                // The tag becomes null if it is not an ItemInfo, and that null is what gets passed
                // to the stack lookup.
                val itemInfo = originalView.tag as? ItemInfo
                val stackGroupView = StackUtils.Views.getStackGroupView(launcher, itemInfo)
                if (stackGroupView != null) {
                    val launcherFolder = stackGroupView.launcherStack
                    // Acts only when the containing stack holds at most one item.
                    if (launcherFolder != null && launcherFolder.itemCount <= 1) {
                        LogUtils.d("OLauncher", "onWidgetDragEnd replaceFolderWithFinalItemToDestroyed!")
                        launcherFolder.replaceFolderWithFinalItemToDestroyed()
                    }
                }
                val parentView = originalView.parent
                // Only a WrapCardViewContainer parent is removed; any other parent is left alone.
                val containerView: WrapCardViewContainerBase? = if (parentView is WrapCardViewContainer)
                    parentView as WrapCardViewContainer else null
                if (containerView != null) {
                    LogUtils.d("OLauncher", "onWidgetDragEnd removeContainer！")
                    containerView.removeContainer()
                }
                // When the workspace has drag info, it is marked removed and the view is removed
                // only if the drag is no longer inside the launcher. Without drag info, removal
                // always happens.
                if (launcher.workspace?.mDragInfo != null) {
                    launcher.workspace?.mDragInfo?.removed = true
                    if (!launcher.dragEventHandler.isDraggingInLauncher) {
                        launcher.removeItem(originalView, info, true)
                    }
                } else {
                    launcher.removeItem(originalView, info, true)
                }
            }
            // Runs for any result or source. When the drag has left the launcher, spring-loaded
            // returns to NORMAL, and for source 1 with hostId 0 the card is destroyed by its type
            // and id.
            if (!launcher.dragEventHandler.isDraggingInLauncher) {
                if (launcher.isInState(LauncherState.SPRING_LOADED)) {
                    launcher.stateManager.goToState(LauncherState.NORMAL, true)
                }
                if (dragResultInfo.source == 1 && dragResultInfo.hostId == 0) {
                    val cardManager = launcher.getCardManager()
                    cardManager?.destroyCard(
                        dragResultInfo.cardType, dragResultInfo.cardId,
                        1
                    )
                }
            }
            // Cleared on every drag end while the launcher exists, so a later drag end cannot act
            // on a stale view.
            launcher.dragEventHandler.originalView = null
        } else {
            LogUtils.d(TAG, "onWidgetDragEnd: mLauncher is null")
        }
    }

    override fun notifyWidgetDragEnd(dragResultInfo: DragResultInfo) {
        LogUtils.i(TAG, "notifyWidgetDragEnd resultInfo is not null")
        DragInterfaceManager.getInstance().notifyWidgetDragEnd(dragResultInfo.toString())
    }

    override fun onSyncEvent(type: Int) {
        val launcher = launcherRef.get()
        if (launcher != null) {
            launcher.toggleBarManager?.onSyncEvent(type)
        } else {
            LogUtils.d(TAG, "onSyncEvent: mLauncher is null")
        }
    }

    override fun onEditStateChanged(enter: Boolean) {
        LogUtils.d(TAG, "onEditStateChanged: enter = $enter")
        val state: LauncherState = if (enter) LauncherState.TOGGLE_BAR else LauncherState.NORMAL
        val launcher = launcherRef.get()
        if (launcher != null) {
            (launcher.stateManager.stateManagerInjector as StateManagerInjector<*>).stateChangeFromAssistant(true)
            launcher.stateManager.goToState(state)
        } else {
            LogUtils.d(TAG, "onEditStateChanged: mLauncher is null")
        }
    }

    override fun checkoutAssistantAllowDrag(dragCardInfo: DragCardInfo): Int {
        val launcher = launcherRef.get()
        val overlayManager = launcher?.overlayManager
        // Returns -1 when the launcher is gone or its overlay manager is not a
        // LauncherCallbacksImp.
        return if (overlayManager is LauncherCallbacksImp) {
            overlayManager.checkoutAssistantAllowDrag(dragCardInfo.toString())
        } else {
            -1
        }
    }

    override fun getSingleCardNum(type: Int): Int {
        val launcher = launcherRef.get()
        // Returns 0 when either the launcher or its cardHost is null.
        return launcher?.cardHost?.getCardCountByType(launcher, type) ?: 0
    }

    override fun addCardToLauncher(cardId: Int, metaData: Bundle?): Boolean {
        val launcher = launcherRef.get()
        return launcher?.tryAddCardByStore(cardId, metaData) ?: false
    }

    override fun requestBindAppWidgetPermission(packageName: String?): Boolean {
        val launcher = launcherRef.get()
        return launcher?.grantBindAppWidgetPermission(packageName) ?: false
    }

    override fun receiveCardInfoList(cardInfo: CardInfoList?) {
        val cardInfoList = LauncherUtil.toCardIdInfoList(cardInfo)
        // Card infos are saved only when the conversion succeeded and the LightOS card-disable
        // flag is off.
        if (!AppFeatureUtils.isLightOSDisableCard() && cardInfoList != null) {
            CardManager.getInstance().saveCardInfos(cardInfoList)
        }
    }

    companion object {
        private const val TAG = "AssistantDragCallBack"
    }
}
