/*
 * Implements the drag callback binder and forwards each call to an IDragCallback. Drag start, drag
 * end, edit-state and sync notifications are posted to a main-looper Handler, so handleMessage
 * delivers them to the callback on the main thread. Adding a card runs on the main executor, and
 * the binder thread waits up to five seconds for the result. dragExtensionBinder exposes a
 * Bundle-based channel through LauncherDragContract, which routes add-card requests back into
 * addCardToLauncherInternal. Both routes therefore share the same guard and timeout.
 */
package com.android.launcher3.dragndrop

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import com.android.common.LauncherApplication
import com.android.launcher.guide.tabletupgrade.TabletUpgradeNewLayoutHelper
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherState
import com.heytap.assist.ILauncherDragCallback
import com.heytap.assist.ILauncherDragExtension
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import java.util.concurrent.Callable
import java.util.concurrent.FutureTask
import java.util.concurrent.TimeUnit

class LauncherDragCallbackProxy(callback: IDragCallback?) : ILauncherDragCallback.Stub(), Handler.Callback {
    /**
     * Read on every call. While null, queries return their defaults (0 or false) and posted
     * messages are consumed without delivery.
     */
    var callBackImpl: IDragCallback? = callback
    val mUIHandler: Handler = Handler(Looper.getMainLooper(), this)

    /**
     * Returns -2 when the upgrade guide is needed for the card type in the check below, 1 on
     * success, and -1 on a false result, an exception or a timeout.
     */
    fun addCardToLauncherInternal(cardType: Int, metadata: Bundle?): Int {
        // The US card cannot be added while the tablet still uses its old layout
        if (cardType == 222220070) {
            val isNeedUpgradeGuide = TabletUpgradeNewLayoutHelper.isNeedShowUpgradeGuideByUSCard()
            // The guide is shown only if the launcher is in the TOGGLE_BAR state, but the add
            // fails with -2 either way.
            if (isNeedUpgradeGuide) {
                val launcher =
                    Launcher.ACTIVITY_TRACKER.getCreatedActivity() as Launcher?
                val statefulActivity = launcher?.takeIf { it.isInState(LauncherState.TOGGLE_BAR) }
                if (statefulActivity != null) {
                    TabletUpgradeNewLayoutHelper.showTabletUpgradeGuide(
                        LauncherApplication.getAppContext(),
                        2,
                        true
                    )
                }
                LogUtils.toFile(
                    TAG,
                    "addCardToLauncher : US_CARD not support tablet old layout, so add fail"
                )
                return ADD_CARD_FAIL_WHEN_TABLET_OLD_LAYOUT
            }
        }
        var result = false
        try {
            val task: Callable<Boolean> = AddCardToLauncherTask(callBackImpl, cardType, metadata)
            val futureTask = FutureTask(task)
            Executors.MAIN_EXECUTOR.execute(futureTask)
            // Blocks until the main thread runs the task. A TimeoutException after TASK_TIMEOUT
            // seconds lands in the catch below, leaving result false.
            result = futureTask[TASK_TIMEOUT, TimeUnit.SECONDS] as Boolean
        } catch (e: Throwable) {
            android.util.Log.e(TAG, "addCardToLauncherInternal : error message = " + e.message)
        }
        LogUtils.toFile(
            TAG,
            "addCardToLauncherInternal : cardType = $cardType, hasIncomingMetadata = ${metadata != null}, isAddCardSuccess = $result"
        )
        // The literals match ADD_CARD_TO_LAUNCHER_SUCCESS and ADD_CARD_TO_LAUNCHER_FAIL.
        return if (result) 1 else -1
    }

    override fun addCardToLauncher(cardType: Int): Int {
        // The plain binder call carries no source, so it is tagged with SUBSCRIBE_SOURCE_UNKNOWN
        // (-1).
        return addCardToLauncherInternal(cardType, LauncherDragContract.subscribeMetadataUnknown())
    }

    override fun getSingleCardNum(type: Int): Int {
        return callBackImpl?.getSingleCardNum(type) ?: 0
    }

    override fun requestBindAppWidgetPermission(pkgName: String?): Boolean {
        val isEmpty = TextUtils.isEmpty(pkgName)
        // A null or empty package name returns false without calling the callback.
        return if (isEmpty) false else callBackImpl?.requestBindAppWidgetPermission(pkgName) ?: false
    }

    override fun sendCardInfoList(cardInfoList: String?) {
        if (TextUtils.isEmpty(cardInfoList)) {
            return
        }
        // Parsing happens here on the binder thread, unlike the drag strings, which are parsed in
        // handleMessage.
        callBackImpl?.receiveCardInfoList(CardInfoList.convertToCardInfoList(cardInfoList))
    }

    override fun startWidgetDrag(widgetInfo: String?) {
        if (TextUtils.isEmpty(widgetInfo)) {
            return
        }
        // The raw string travels as msg.obj and is converted to a DragCardInfo only when handled
        // on the main thread.
        val msg = Message.obtain(mUIHandler, MSG_DRAG_STATE_START, widgetInfo)
        msg.sendToTarget()
    }

    override fun onWidgetDragEnd(dragResult: String?) {
        if (TextUtils.isEmpty(dragResult)) {
            return
        }
        val msg = Message.obtain(mUIHandler, MSG_DRAG_STATE_END, dragResult)
        msg.sendToTarget()
    }

    override fun onEditStateChanged(isEnter: Boolean) {
        val msg = Message.obtain(mUIHandler, MSG_EDIT_STATE_CHANGED, isEnter)
        msg.sendToTarget()
    }

    override fun onSyncEvent(eventId: Int) {
        LogUtils.e(TAG, "onSyncEvent eventId = $eventId")
        Message.obtain(mUIHandler, MSG_SYNC_EVENT, eventId).sendToTarget()
    }

    /**
     * Runs on the main looper. A null callback is logged together with the one held by
     * DragInterfaceManager's proxy. Known codes still return true even though nothing is
     * delivered.
     */
    override fun handleMessage(message: Message): Boolean {
        if (callBackImpl == null) {
            val what = message.what
            val callbackImpl =
                DragInterfaceManager.getInstance().dragCallbackProxy?.callBackImpl
            LogUtils.w(
                TAG,
                "handleMessage, callBackImpl is null. p.what = ${what}this = $this , DIFManager.callbackImpl = $callbackImpl"
            )
        }
        return when (message.what) {
            MSG_DRAG_STATE_START -> {
                callBackImpl?.onStartWidgetDrag(
                    DragCardInfo.convertDragInfo(message.obj as String)
                )
                true
            }
            MSG_DRAG_STATE_END -> {
                callBackImpl?.onWidgetDragEnd(
                    DragResultInfo.convertResultInfo(message.obj as String)
                )
                true
            }
            MSG_EDIT_STATE_CHANGED -> {
                callBackImpl?.onEditStateChanged(message.obj as Boolean)
                true
            }
            MSG_SYNC_EVENT -> {
                callBackImpl?.onSyncEvent(message.obj as Int)
                true
            }
            else -> {
                // Returning false lets the Handler fall back to its own handleMessage for unknown
                // codes.
                LogUtils.e(TAG, "Undefined msg what = " + message.what)
                false
            }
        }
    }

    /**
     * callLauncher passes addCardToLauncherInternal as the lambda, so requests with metadata get
     * the same guard and timeout as addCardToLauncher.
     */
    val dragExtensionBinder: ILauncherDragExtension = object : ILauncherDragExtension.Stub() {
        override fun callLauncher(method: String?, params: Bundle?): Bundle? {
            return LauncherDragContract.callLauncher(
                method, params
            ) { cardType: Int, metadata: Bundle? ->
                addCardToLauncherInternal(
                    cardType,
                    metadata
                )
            }
        }

        override fun callbackToLauncher(method: String?, params: Bundle?) {
            LauncherDragContract.callbackToLauncher(method, params)
        }

        override fun getCapabilities(): Bundle? {
            return LauncherDragContract.capabilitiesBundle()
        }
    }

    /**
     * Captures the callback when it is created, so a later change to callBackImpl does not affect
     * a task already queued.
     */
    class AddCardToLauncherTask(
        val callBackImpl: IDragCallback?,
        val cardType: Int,
        val subscribeMetadata: Bundle?
    ) : Callable<Boolean> {

        override fun call(): Boolean {
            return callBackImpl?.addCardToLauncher(cardType, subscribeMetadata) ?: false
        }
    }

    companion object {
        const val ADD_CARD_TO_LAUNCHER_FAIL = -1

        const val ADD_CARD_TO_LAUNCHER_SUCCESS = 1

        /**
         * Returned instead of -1 so callers can tell the old-layout refusal apart from a general
         * failure.
         */
        const val ADD_CARD_FAIL_WHEN_TABLET_OLD_LAYOUT = -2

        /**
         * Used in seconds, through TimeUnit.SECONDS.
         */
        const val TASK_TIMEOUT = 5L

        /**
         * The what codes posted to mUIHandler and matched in handleMessage.
         */
        const val MSG_DRAG_STATE_START = 10
        const val MSG_EDIT_STATE_CHANGED = 11
        const val MSG_DRAG_STATE_END = 12
        const val MSG_SYNC_EVENT = 13
        const val TAG = "LauncherDragCallbackImp"
    }
}
