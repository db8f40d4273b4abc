/*
 * Converts a UI data proto into a GarsatiaUIData and hands it to a callback, optionally attaching
 * SeedlingUIData parsed from the same JSON payload. Parsing runs through parseJson, which reads
 * the JSON with DataUtils and then maps the resulting card options through toSeedlingUIData. The
 * file also turns a CardAction into a CardActionProto. Before building that proto, it adds the
 * unique key, the trace context and the multi-instance details to the action's mutable param map,
 * then flattens the map into key/value entries.
 */
package garsatia.app.manager.util

import com.oplus.seedling.sdk.seedling.NewSeedlingCardOptions
import com.oplus.seedling.sdk.seedling.SeedlingUIData
import com.oplus.seedling.sdk.utils.DataUtils
import com.oplus.utrace.sdk.UTraceCompat
import garsatia.app.bean.CardViewInfo
import garsatia.app.bean.Entrance
import garsatia.app.bean.GarsatiaUIData
import garsatia.app.manager.model.CardAction
import garsatia.app.nano.CardActionProto
import garsatia.app.nano.UIDataProto
import r7.CardSdkLog as Logger

internal fun UIDataProto.toUiData(
    entrance: Entrance, cardType: Int,
    shouldParseSeedlingUIData: Boolean,
    cb: (GarsatiaUIData) -> Unit,
) {
    Logger.v("CardManagerProxy", "toUiData entrance:$entrance cardType:$cardType shouldParseSeedlingUIData:$shouldParseSeedlingUIData")
    // The result is null when idMaps is null or empty, so an empty map is never passed on;
    // otherwise the entries are copied into a new HashMap.
    val map = if (idMaps.isNullOrEmpty()) {
        null
    } else {
        HashMap<String, Int>().apply {
            idMaps.forEach {
                put(it.key, it.value)
            }
        }
    }
    // The seedling field starts as null, and the card unique key comes from the raw bytes decoded
    // as UTF-8 and parsed into a JSON object.
    val garsatiaUIData = GarsatiaUIData(
        data = data,
        cardType = cardType,
        idsMap = map,
        name = name,
        version = version,
        themeId = themeId,
        value = value,
        forceChangeCardUI = forceChangeCardUI,
        layoutName = layoutName,
        extraMsg = extraMsg,
        seedlingUIData = null,
        cardUniqueKey = DataUtils.getCardUniqueKey(DataUtils.toJsonObject(String(data, Charsets.UTF_8)))
    )
    // If anything in the block throws, the error is logged and the callback gets the base object
    // without seedling data.
    if (shouldParseSeedlingUIData) {
        runCatching {
            val seedlingUIData = parseJson(data, entrance)
            cb(garsatiaUIData.copy(seedlingUIData = seedlingUIData))
        }.onFailure {
            Logger.e("CardManagerProxy", "parse seedlingUIDataToEntrance error = ${it.message}")
            cb(garsatiaUIData)
        }
    } else cb(garsatiaUIData)
}

private fun parseJson(data: ByteArray, entrance: Entrance): SeedlingUIData {
    val dataStr = data.toString(Charsets.UTF_8)
    Logger.v("CardManagerProxy", "parseJson GarsatiaUIData.data = ${dataStr.length}", false, dataStr)
    // The entrance's entranceType is used as the card type for parsing, and the original bytes are
    // stored on the result.
    return DataUtils.parseData(data = dataStr, cardType = entrance.entranceType).toSeedlingUIData().apply {
        this.data = data
    }
}

/**
 * The first three constructor arguments are null, a null grade becomes -1, and focusTimestamp is
 * passed on as shouldFocusResetTimeStamp.
 */
private fun NewSeedlingCardOptions.toSeedlingUIData(): SeedlingUIData {
    return SeedlingUIData(
        null,
        null,
        null,
        isMilestone,
        grade ?: -1,
        shouldShow,
        isRequestShowPanel,
        notificationIdList = notificationIdList,
        showHostMap = showHostMap,
        dataSourcePkgName = dataSourcePkgName,
        requestHideStatusBar = requestHideStatusBar,
        lockScreenShowHostMap = lockScreenShowHostMap,
        cancelPanelActionConfig = cancelPanelActionConfig,
        panelActionConfigMap = panelActionConfigMap,
        controlAction = controlAction,
        remindLevel = remindLevel,
        shouldFocus = shouldFocus,
        shouldFocusResetTimeStamp = focusTimestamp,
        extensibleActionMap = extensibleActionMap,
    )
}

fun CardAction.toCardActionProto(
    cardType: Int,
    cardId: Int,
    hostId: Int,
    cardViewInfo: CardViewInfo? = null,
    cardUniqueKeyWithSubKey: String
) = CardActionProto().apply {
    action = this@toCardActionProto.action
    this.cardId = cardId
    this.cardType = cardType
    this.hostId = hostId
    // The entries are collected only after param has been changed, so every added key ends up in
    // the proto.
    val paramEntryList = mutableListOf<CardActionProto.ParamEntry>()
    this@toCardActionProto.param?.also {
        //向param中注入传递卡片标识唯一id
        it["card_unique_key"] = cardUniqueKeyWithSubKey
    }
    // The trace context is added only when its JSON serialization returns a non-null string.
    cardViewInfo?.getUTraceCodeContext("lifeCycleTraceContext")?.also {
        UTraceCompat.writeToJsonString(it)?.apply {
            this@toCardActionProto.param?.put("SecondTermTraceContext", this)
        }
    }
    cardViewInfo?.also {
        // The boolean is stored as its string form, for example "true".
        this@toCardActionProto.param?.put("is_support_multi_instance", it.isSupportMultiInstance.toString())
        this@toCardActionProto.param?.put("service_instance_id", it.serviceInstanceId)
    }
    // When param is null, no keys are added and the proto's param becomes an empty array.
    this@toCardActionProto.param?.forEach { (key, value) ->
        paramEntryList.add(
            CardActionProto.ParamEntry().also {
                it.key = key
                it.value = value
            }
        )
    }
    param = paramEntryList.toTypedArray()
}
