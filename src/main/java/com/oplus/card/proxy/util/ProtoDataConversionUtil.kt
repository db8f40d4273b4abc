/*
 * Converts between card domain models and the generated nano protobuf classes in both directions.
 * An outgoing card action becomes a proto carrying the ids and parameters it is given. Incoming
 * config, recommendation, change-event and UI-data protos become domain objects. Every function is
 * a stateless extension that copies fields by position.
 */
package com.oplus.card.proxy.util

import a3.ArrayListHelper
import com.android.common.debug.LogUtils
import com.oplus.card.config.domain.model.CardConfigInfo
import com.oplus.card.config.domain.model.OperatingRecommendInfo
import com.oplus.card.config.domain.model.nano.OperatingRecommendInfoListProto
import com.oplus.card.manager.domain.model.CardAction
import com.oplus.card.manager.domain.model.ChangeCardEvent
import com.oplus.card.manager.domain.model.UIData
import garsatia.app.nano.CardActionProto
import garsatia.app.nano.CardActionProto.ParamEntry
import com.oplus.card.manager.domain.model.nano.ChangeCardEventProto
import garsatia.app.nano.UIDataProto
import com.oplus.card.util.LogD
import com.oplus.cardservice.valueobject.model.nano.CardConfigInfoListProto

/**
 * The three ids come from the caller, not from the action. A null param map yields an empty but
 * non-null param array, and a two-entry map yields two ParamEntry items in the map's iteration
 * order.
 */
fun CardAction.toCardActionProto(cardType: Int, cardId: Int, hostId: Int): CardActionProto {
    val proto = CardActionProto()
    proto.action = this.action
    proto.cardId = cardId
    proto.cardType = cardType
    proto.hostId = hostId
    val paramList = arrayListOf<ParamEntry>()
    this.param?.forEach {
        val key = it.key
        val value = it.value
        val paramEntry = ParamEntry()
        paramEntry.key = key
        paramEntry.value = value
        paramList.add(paramEntry)
    }
    proto.param = paramList.toTypedArray()
    return proto
}

/**
 * Arguments are passed by position, so this call must be updated whenever the ChangeCardEvent
 * constructor's parameter order changes.
 */
fun ChangeCardEventProto.toChangeCardEvent(): ChangeCardEvent {
    return ChangeCardEvent(
        this.action, this.type, this.cardId, this.location, this.position,
        this.index
    )
}

/**
 * Returns a new mutable list in the proto's order, which is empty when the proto list is empty.
 * The list size is always file-logged, while each type is logged only if logging was open when
 * checked once before the loop.
 */
fun CardConfigInfoListProto.toListCardConfigInfo(): MutableList<CardConfigInfo> {
    val list = ArrayList<CardConfigInfo>()
    val isLogOpen = LogUtils.isLogOpen()
    LogD.fileLog("toListCardConfigInfo list.size = ${this.list.size}")
    this.list.forEach {
        if (isLogOpen) {
            LogD.log("toListCardConfigInfo type = ${it.type}")
        }
        // Twenty-three fields are copied by position, so their order must follow CardConfigInfo's
        // constructor.
        val c = CardConfigInfo(
            it.groupId, it.groupTitle, it.groupIcon, it.type, it.name,
            it.desc, it.preview, it.size, it.orderInGroup, it.packageName, it.componentName, it.category,
            it.resizable, it.operatingIcon, it.settingUrl, it.displayArea, it.minWidth, it.minHeight,
            it.loadingIcon, it.loadingBgIcon, it.reservedFlag, it.defaultSubscribed, it.serviceId
        )
        list.add(c)
    }
    return list
}

fun OperatingRecommendInfoListProto.toListOperatingRecommendInfo(): List<OperatingRecommendInfo> {
    val list = ArrayList<OperatingRecommendInfo>()
    this.list.forEach {
        val c = OperatingRecommendInfo(it.groupId, it.type, it.order, it.weight,
            it.recommendType)
        list.add(c)
    }
    return list
}

/**
 * When idMaps is null or empty, UIData receives a null map rather than an empty one. Duplicate
 * keys keep the last value, so entries ("a",1) and ("a",2) give {"a"=2}.
 */
fun UIDataProto.toUiData(): UIData {
    var idMap: HashMap<String, Int>? = null
    if (!this.idMaps.isNullOrEmpty()) {
        ArrayListHelper.asListOrEmpty(this.idMaps).forEach {
            // The map is created lazily on the first entry.
            if (idMap == null) {
                idMap = hashMapOf()
            }
            idMap!![it.key] = it.value
        }
    }
    return UIData(this.data, this.cardId, this.cardType, idMap, this.name, this.version, this.themeId, this.value,
        this.forceChangeCardUI, this.layoutName)
}
