/*
 * Tracks each pull-data request through the states register, provider called and channel created,
 * and reports failures to one registered statistics callback. Entries live in a concurrent map
 * keyed by the request payload decoded as UTF-8. The expected order is registerOrRemovePullData
 * with "subscribed", then bindWidgetCodeAndClientPuller, then createChannelState, then
 * receiveUIDataState. A successful channel creation posts a 4-second timeout on WorkHandler, and
 * removing an entry cancels that timeout. Lifecycle events "destroy", "pause" and "unsubscribed"
 * drop the entry early.
 */
package com.oplus.channel.server.statistics

import android.content.Context
import android.os.Bundle
import com.oplus.channel.server.api.IChannelStatisticsCallBack
import com.oplus.channel.server.utils.ClientPackageUtils
import com.oplus.channel.server.utils.LogUtil
import com.oplus.channel.server.utils.WorkHandler
import java.util.concurrent.ConcurrentHashMap

internal object PullDataManager {

    /**
     * States only move forward: REGISTER to START_CALL_PROVIDER to CREATE_CHANNEL_SUCCESS. Each
     * step requires the previous state, and UNINITIALIZED is never assigned here.
     */
    object RequestState {
        // 未初始化
        const val UNINITIALIZED = -1

        // 注册
        const val REGISTER = 0

        // 业务方回调clientPuller
        const val START_CALL_PROVIDER = 1

        // 创建channel成功
        const val CREATE_CHANNEL_SUCCESS = 2
    }

    private const val TAG = "PullDataManager"

    /**
     * The three RULES_ constants select which fields findMapValue compares.
     */
    private const val RULES_CLIENT_AND_STATE = 1

    private const val RULES_WIDGETCODE_AND_STATE = 2

    private const val RULES_WIDGETCODE = 3

    /**
     * This is the wait after a successful channel creation. If no UI data arrives in 4000 ms,
     * onReceiveUIDataError fires.
     */
    private const val BUSINESS_DELAY_TIME = 4 * 1000L

    private const val CARD_PREFIX = "card:"

    private const val CLIENT_VERSION_CODE = "ClientVersionCode"

    private const val CLIENT_SDK_VERSION_CODE = "ClientSdkVersionCode"

    /**
     * registerOrRemovePullData acts only when protocol equals this value.
     */
    private const val JSON = 2

    /**
     * The key is the payload string, which equals the stored entry's requestData, so removal by
     * requestData hits the right key.
     */
    private val pullDataStateMap = ConcurrentHashMap<String, RequestActionData>()

    /**
     * Holds at most one callback. All reporting is skipped while it is null.
     */
    private var statisticsCallBack: IChannelStatisticsCallBack? = null

    /**
     * 将clientPuller绑定到以requestData为key、处于注册状态的拉取数据上。
     */
    fun bindWidgetCodeAndClientPuller(requestData: ByteArray, clientPuller: String) {
        // The decoded payload is the map key, not an entry's widgetCode field. Only an entry still
        // in REGISTER advances, so a repeated bind is ignored.
        val widgetCode = String(requestData, Charsets.UTF_8)
        if (pullDataStateMap[widgetCode]?.requestState == RequestState.REGISTER) {
            LogUtil.d(TAG, "bindWidgetCodeAndClientPuller: widgetCode = ${pullDataStateMap[widgetCode]?.widgetCode} clientPuller = $clientPuller")
            pullDataStateMap[widgetCode]?.clientPuller = clientPuller
            pullDataStateMap[widgetCode]?.requestState = RequestState.START_CALL_PROVIDER
        }
    }

    /**
     * 通知创建ChannelState
     */
    fun createChannelState(
        context: Context,
        clientPuller: String,
        callResult: Boolean,
        clientPackage: String
    ) {
        // This finds the first entry waiting on this clientPuller. If none matches, nothing
        // happens.
        findMapValue(
            rules = RULES_CLIENT_AND_STATE,
            clientPuller = clientPuller,
            requestState = RequestState.START_CALL_PROVIDER
        )?.let {
            if (callResult) {
                // 调用成功，创建channel约定时长内未收到uiData回调，
                // 则向业务方触发receiveUIDataError
                Runnable { createChannelStateLambda(it, context, clientPackage) }.apply {
                    it.runnable = this
                    WorkHandler.getInstance().postDelayed(this, BUSINESS_DELAY_TIME)
                }
                it.requestState = RequestState.CREATE_CHANNEL_SUCCESS
                LogUtil.d(TAG, "createChannelState start runnable ${it.widgetCode}")
            } else {
                // 调用失败，向业务方触发createChannelError
                removePullDataStateMap(it.requestData)
                statisticsCallBack?.onCreateChannelError(it.widgetCode.getWidgetCodeCardType(), getExtras(context, clientPackage))
                LogUtil.d(TAG, "createChannelState createChannelError ${it.widgetCode}")
            }
        }
    }

    /**
     * 接收到uicallback后，清除对应的拉取数据状态
     */
    fun receiveUIDataState(callbackId: String) {
        // Only "card:" ids carry a widget code, and replace strips every occurrence of the prefix,
        // for example "card:12" becomes "12". Any other id becomes "", which matches entries
        // registered from non-card ids.
        val isCard = callbackId.startsWith(CARD_PREFIX)
        var callBackId: String = if (isCard) {
            callbackId.replace(CARD_PREFIX, "")
        } else {
            ""
        }
        // Only entries whose channel was created are cleared. Removal cancels the pending timeout,
        // so onReceiveUIDataError is not reported for them.
        findMapValue(rules = RULES_WIDGETCODE_AND_STATE, widgetCode = callBackId, requestState = RequestState.CREATE_CHANNEL_SUCCESS)?.let {
            LogUtil.d(TAG, "receiveUIDataState: callbackId = $callbackId")
            removePullDataStateMap(it.requestData)
        }
    }

    /**
     * Builds the extras passed with each error report: the client's version code and SDK version
     * code.
     */
    private fun getExtras(context: Context, clientPackage: String): Bundle {
        val bundle = Bundle()
        bundle.putString(CLIENT_VERSION_CODE, ClientPackageUtils.getClientVersionCode(context, clientPackage))
        bundle.putString(
            CLIENT_SDK_VERSION_CODE,
            ClientPackageUtils.getClientSdkVersionCode(context, clientPackage)
        )
        return bundle
    }

    /**
     * Runs on WorkHandler when the timeout expires. By then the entry is still in the map, because
     * any earlier removal would have cancelled this runnable.
     */
    private fun createChannelStateLambda(requestActionData: RequestActionData, context: Context, clientPackage: String) {
        LogUtil.d(TAG, "createChannelState not receive uidata ${requestActionData.widgetCode}")
        // 约定时长内未收到uiData回调
        statisticsCallBack?.onReceiveUIDataError(requestActionData.widgetCode.getWidgetCodeCardType(), getExtras(context, clientPackage))
        removePullDataStateMap(requestActionData.requestData)
    }

    /**
     * @param requestState 判断是否限制条件中增加requestState的状态
     */
    private fun findMapValue(
            rules: Int,
            widgetCode: String = "",
            clientPuller: String? = "",
            requestState: Int? = null
    ): RequestActionData? {
        pullDataStateMap.entries.forEach { entry ->
            when (rules) {
                RULES_CLIENT_AND_STATE -> {
                    if (clientPuller == entry.value.clientPuller && requestState == entry.value.requestState) {
                        return entry.value
                    }
                }
                RULES_WIDGETCODE_AND_STATE -> {
                    if (widgetCode == entry.value.widgetCode && requestState == entry.value.requestState) {
                        return entry.value
                    }
                }
                RULES_WIDGETCODE -> {
                    if (widgetCode == entry.value.widgetCode) {
                        return entry.value
                    }
                }
            }
        }
        return null
    }

    /**
     * Cancels the pending timeout before removing the entry, so a removed request never reports
     * late. Does nothing if the key is absent.
     */
    private fun removePullDataStateMap(requestDataStr: String) {
        if (pullDataStateMap.containsKey(requestDataStr)) {
            pullDataStateMap[requestDataStr]?.runnable?.let {
                WorkHandler.getInstance().removeCallbacks(it)
            }
            pullDataStateMap.remove(requestDataStr)
            LogUtil.d(TAG, "removePullDataStateMap: remove pullDataStateMap = $requestDataStr")
        }
    }

    /**
     * The first registration wins. Later calls are ignored until unregisterStatisticsCallBack
     * clears the field.
     */
    fun registerStatisticsCallBack(callBack: IChannelStatisticsCallBack) {
        if (PullDataManager.statisticsCallBack == null) {
            PullDataManager.statisticsCallBack = callBack
        }
    }

    fun unregisterStatisticsCallBack() {
        if (statisticsCallBack != null) {
            statisticsCallBack = null
        }
    }

    /**
     * Example: callbackId "card:7", life_circle "subscribed", protocol 2 and payload bytes "abc"
     * store map["abc"] with widgetCode "7" in REGISTER. Any other protocol does nothing.
     */
    fun registerOrRemovePullData(
            callbackId: String, extras: Map<String, String?>?, requestData: ByteArray, protocol: Int
    ) {
        val isCard = callbackId.startsWith(CARD_PREFIX)
        var callBackId: String = ""
        if (isCard) {
            callBackId = callbackId.replace(CARD_PREFIX, "")
        }

        val lifeCircle = extras?.get("life_circle")
        if (JSON == protocol) {
            val requestDataSr = String(requestData, Charsets.UTF_8)
            when (lifeCircle) {
                "destroy", "pause", "unsubscribed" -> {
                    // Teardown events remove by widget code, not by payload, and only the first
                    // matching entry.
                    removePullDataByWidgetCode(callBackId)
                }
            }

            if ("subscribed" == lifeCircle) {
                // This replaces any existing entry under the same payload and resets it to
                // REGISTER.
                pullDataStateMap[requestDataSr] = RequestActionData(callBackId, lifeCircle, requestDataSr, RequestState.REGISTER)
                LogUtil.d(TAG, "registerOrRemovePullData: add to pullDataStateMap = $callBackId")
            }
        }
    }

    /**
     * 解注册时，清除对应widgetCode的拉取数据状态
     */
    private fun removePullDataByWidgetCode(widgetCode: String) {
        // Removes at most one entry per call, even if several share this widget code.
        findMapValue(rules = RULES_WIDGETCODE, widgetCode = widgetCode)?.also { requestActionData ->
            removePullDataStateMap(requestActionData.requestData)
            LogUtil.d(TAG, "removePullDataByWidgetCode: remove pullDataStateMap = $widgetCode")
        }
    }
}
