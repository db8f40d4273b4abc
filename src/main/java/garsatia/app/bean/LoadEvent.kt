package garsatia.app.bean

import android.content.Context
import org.json.JSONObject

/**
 * What a card's load went through, in order: the data channel's steps (1 observe asked,
 * 2 observed) and the card's stages, states and lifecycle records, each as "kind:values".
 */
class LoadEvent {
    val steps = mutableListOf<Int>()
    val records = mutableListOf<String>()
    var loadType = 0
        private set
    /** The error the load ended with; null while none. */
    var loadError: String? = null
        private set
    var isLoadSuccess = false
        private set

    fun o(step: Int) {
        synchronized(steps) { steps += step }
    }

    fun markStep(step: Int) = o(step)

    private fun record(kind: String, vararg values: Any) {
        synchronized(records) { records += "$kind:${values.joinToString(",")}" }
    }

    fun recordStage(bizType: Int, step: Int, isError: Boolean) = record("stage", bizType, step, isError)
    fun trackStep(bizType: Int, step: Int, isError: Boolean) = recordStage(bizType, step, isError)
    fun addStepRecord(bizType: Int, step: Int, isError: Boolean) = recordStage(bizType, step, isError)
    fun addStateRecord(bizType: Int, state: Int) = record("state", bizType, state)
    fun recordDataState(state: Int) = record("data", state)
    fun recordDataSize(size: Int) = record("dataSize", size)
    fun recordLifecycle(code: Int) = record("lifecycle", code)
    fun recordRelease(step: Int) = record("release", step)
    fun recordLoadStep(step: Int) = record("load", step)

    fun setLoadType(type: Int) {
        loadType = type
    }

    fun recordLoadSuccess() {
        isLoadSuccess = true
    }

    fun recordLoadError(context: Context, message: String) {
        loadError = message
    }

    fun addInfoToTrace(context: Context, info: String) = record("info", info)
}

val CardViewInfo.loadEvent: LoadEvent get() = cardLoadEvent

@JvmName("loadEventOf")
fun CardViewInfo.getLoadEvent(): LoadEvent = cardLoadEvent

/** The card's key in the SDK: "type&cardId&hostId". */
fun CardViewInfo.generateUniqueCardKey(): String = "$type&$cardId&$hostId"

fun CardViewInfo.buildLogPreMsg(): String = "[${generateUniqueCardKey()}]"

/** The params a card's data channel is observed with. */
fun CardViewInfo.getObserveParamsJSONObject(cardUniqueKey: String): JSONObject =
    JSONObject().put("card_unique_key", cardUniqueKey).put("service_id", serviceId).put("card_size", size)

/** A selected (recommended) service is created with type 2, any other card with 1. */
fun Boolean.toCreateType(): Int = if (this) 2 else 1
