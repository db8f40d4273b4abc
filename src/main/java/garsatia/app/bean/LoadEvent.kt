/*
 * Collects one card's load trace in memory: integer steps and text records, plus the latest load
 * type, error, success flag and progress. startLoad stamps the start time, marks the card as
 * loading and registers this event with TrackEventManager under the card key. endLoad or
 * interruptLoad clears the loading flag again. The many alias methods lead to a few writers, so
 * every stage call leaves the same "stage:" record.
 */
package garsatia.app.bean

import android.content.Context
import java.util.concurrent.atomic.AtomicBoolean
import com.garsatia.fundation.internal.track.TrackEventManager
import org.json.JSONObject

/**
 * What a card's load went through, in order: the data channel's steps (1 observe asked,
 * 2 observed) and the card's stages, states and lifecycle records, each as "kind:values".
 */
class LoadEvent(private val cardKey: String) {
    /**
     * Writes to steps and to records each synchronize on their own list, so a writer of one never
     * waits on the other.
     */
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

    /**
     * Puts the kind first and joins the values with commas, so recordStage(3, 5, true) adds
     * "stage:3,5,true".
     */
    private fun record(kind: String, vararg values: Any) {
        synchronized(records) { records += "$kind:${values.joinToString(",")}" }
    }

    fun recordStage(bizType: Int, step: Int, isError: Boolean) = record("stage", bizType, step, isError)
    fun trackStep(bizType: Int, step: Int, isError: Boolean) = recordStage(bizType, step, isError)
    fun addStepRecord(bizType: Int, step: Int, isError: Boolean) = recordStage(bizType, step, isError)
    fun recordStep(bizType: Int, step: Int, isError: Boolean) = recordStage(bizType, step, isError)
    fun recordEvent(bizType: Int, state: Int) = addStateRecord(bizType, state)
    /** Which load call of the card (its code) started the load. */
    fun recordLoadEntry(entry: Int) = record("entry", entry)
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

    /**
     * Each call replaces the stored message, so only the last error remains; it leaves
     * isLoadSuccess as it was.
     */
    fun recordLoadError(context: Context, message: String) {
        loadError = message
    }

    fun addInfoToTrace(context: Context, info: String) = record("info", info)

    val eventName = "card_load"
    /** Set when a load starts; null while this card has not started one. */
    var params: Map<String, Any?>? = null
        private set
    val isLoading = AtomicBoolean(false)
    var progress = 0
        private set

    /**
     * Replaces any earlier params with a map holding the start time in ms, then puts this event
     * under the card key, so the newest load's event takes that key's entry.
     */
    fun startLoad(context: Context) {
        params = mapOf("start_time" to System.currentTimeMillis())
        isLoading.set(true)
        TrackEventManager.getInstance().cardEvents[cardKey] = this
        recordLoadStep(LOAD_START)
    }

    /**
     * Only clears the flag and adds "load:2"; success is set apart, through recordLoadSuccess or
     * recordRenderSuccess.
     */
    fun endLoad(context: Context) {
        isLoading.set(false)
        recordLoadStep(LOAD_END)
    }

    /**
     * Works like endLoad but records "load:3", so the trace tells an interrupted load from a
     * finished one.
     */
    fun interruptLoad(context: Context) {
        isLoading.set(false)
        recordLoadStep(LOAD_INTERRUPTED)
    }

    fun setProgress(progress: Int) {
        this.progress = progress
    }

    fun reportError(context: Context, message: String) = recordLoadError(context, message)
    fun error(context: Context, message: String) = recordLoadError(context, message)
    fun recordRenderSuccess() = recordLoadSuccess()

    private companion object {
        const val LOAD_START = 1
        const val LOAD_END = 2
        const val LOAD_INTERRUPTED = 3
    }
}

val CardViewInfo.loadEvent: LoadEvent get() = cardLoadEvent

/**
 * Seen from Java, the property getter and these two functions would all be getLoadEvent taking a
 * CardViewInfo, so each function gets its own Java name.
 */
@JvmName("loadEventOf")
fun CardViewInfo.getLoadEvent(): LoadEvent = cardLoadEvent

@JvmName("loadEventFor")
fun getLoadEvent(cardViewInfo: CardViewInfo): LoadEvent = cardViewInfo.cardLoadEvent

/** The card's key in the SDK: "type&cardId&hostId". */
fun CardViewInfo.generateUniqueCardKey(): String = "$type&$cardId&$hostId"

/**
 * The extension and this function would share one Java signature too. A card of type 5, cardId 12
 * and hostId 3 gets the key "5&12&3".
 */
@JvmName("uniqueCardKeyOf")
fun generateUniqueCardKey(cardViewInfo: CardViewInfo): String = cardViewInfo.generateUniqueCardKey()

/**
 * Wraps the key in brackets to serve as a log prefix, e.g. "[5&12&3]".
 */
fun CardViewInfo.buildLogPreMsg(): String = "[${generateUniqueCardKey()}]"

/** The params a card's data channel is observed with. */
fun CardViewInfo.getObserveParamsJSONObject(cardUniqueKey: String): JSONObject =
    JSONObject().put("card_unique_key", cardUniqueKey).put("service_id", serviceId).put("card_size", size)

/** A selected (recommended) service is created with type 2, any other card with 1. */
fun Boolean.toCreateType(): Int = if (this) 2 else 1
