/*
 * Keeps the latest lists of analogous card types, read from a content provider, and asks the
 * attached group card to regroup after each successful parse. fetchAnalogousCards queries the
 * provider URI, hands each row's string to parseContent2List, and that method decodes the JSON
 * into analogousCards. The observer re-runs the same fetch whenever the provider reports a change
 * at that URI. registerObserver and unregisterObserver must be paired, and the fetch may run on
 * any thread because the regroup is posted to the main executor.
 */
package com.android.launcher3.card.seed

import android.content.ContentProviderClient
import android.content.Context
import android.database.ContentObserver
import android.net.Uri
import android.util.Log
import com.android.common.debug.DebugLog2
import com.android.launcher3.card.groupcard.GroupCardView
import com.android.launcher3.card.utils.StringOnlyTypeAdapter
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.basecommon.thread.OplusExecutors
import libcore.io.IoUtils

class ExtraDataRuleSource(val context: Context?) {

    /**
     * Runs on the UI helper executor's handler. Each change notification triggers a full re-fetch,
     * so the lists are replaced, not merged.
     */
    private val dataRuleResObserver: ContentObserver =
        object : ContentObserver(OplusExecutors.UI_HELPER_EXECUTOR.handler) {
            override fun onChange(selfChange: Boolean, uri: Uri?) {
                LogUtils.usDebug("ExtraDataRuleSource", "dataRuleResObserver")
                fetchAnalogousCards()
            }
        }

    /**
     * Null until the first successful parse. A failed parse leaves the previous value in place.
     */
    var analogousCards: List<List<String>>? = null
        private set

    private fun parseContent2List(string: String) {
        Log.d("ExtraDataRuleSource", "parseContent2List: string.length = ${string.length}")
        if (LogUtils.isLoggableDebug()) {
            LogUtils.usDebug("ExtraDataRuleSource", "parseContent2List, string = $string")
        }
        // The anonymous TypeToken subclass keeps the nested generic type at runtime, which Gson
        // needs to build List<List<String>> and not raw lists.
        val type = object : TypeToken<List<List<String>>>() {}.type
        kotlin.runCatching {
            analogousCards = GsonBuilder().registerTypeAdapter(type, StringOnlyTypeAdapter()).create()
                .fromJson<List<List<String>>>(string, type)
        }.onSuccess {
            // The regroup is posted because parsing runs on the caller's thread, which is a worker
            // thread or the UI helper thread, not the main thread.
            Executors.MAIN_EXECUTOR.submit(Runnable {
                GroupCardView.attachedInstance?.tryRegroup()
            })
        }.onFailure {
            DebugLog2.logThrowable("parseContent2List, error: ", "ExtraDataRuleSource", it)
        }
    }

    /**
     * Errors from acquiring, querying or parsing are logged and swallowed. With several rows,
     * every row is parsed in turn, so the last row that parses wins and a regroup is posted for
     * each one.
     */
    fun fetchAnalogousCards() {
        LogUtils.usDebug("ExtraDataRuleSource", "fetchAnalogousCards")
        var contentProviderClient: ContentProviderClient? = null
        kotlin.runCatching {
            // An unstable client means the launcher process is not killed if the provider's
            // process dies mid-query.
            contentProviderClient = context?.contentResolver?.acquireUnstableContentProviderClient("com.oplus.assistantscreen.card.groupcard.GroupCardProvider")
            contentProviderClient?.let { client ->
                client.query(DUPLICATE_CARD_LIST_URI, null, null, null, null)?.let { cursor ->
                    while (cursor.moveToNext()) {
                        // getColumnIndex returns -1 when the column is absent, and the resulting
                        // exception is caught by runCatching. Null cells are skipped.
                        cursor.getString(cursor.getColumnIndex("duplicate_card_type_lists"))?.let {
                            parseContent2List(it)
                        }
                    }
                    cursor.close()
                }
            }
        }.onFailure {
            DebugLog2.logThrowable("Error occur while fetchAnalogousCards, e = ", "ExtraDataRuleSource", it)
        }
        // The client is closed outside runCatching, so it is released even when the query throws.
        contentProviderClient?.let { IoUtils.closeQuietly(it) }
    }

    internal fun registerObserver() {
        LogUtils.usDebug("ExtraDataRuleSource", "registerObserver")
        // notifyForDescendants is false, so only changes reported for this exact URI reach the
        // observer.
        context?.contentResolver?.registerContentObserver(DUPLICATE_CARD_LIST_URI, false, dataRuleResObserver)
    }

    internal fun unregisterObserver() {
        LogUtils.usDebug("ExtraDataRuleSource", "unregisterObserver")
        context?.contentResolver?.unregisterContentObserver(dataRuleResObserver)
    }

    companion object {
        private const val TAG = "ExtraDataRuleSource"
        private const val AUTHORITY = "com.oplus.assistantscreen.card.groupcard.GroupCardProvider"
        private val AUTHORITY_URI = Uri.parse("content://$AUTHORITY")
        private const val PATH_DUPLICATE = "duplicate_card_type_lists"
        private val DUPLICATE_CARD_LIST_URI = Uri.withAppendedPath(AUTHORITY_URI, PATH_DUPLICATE)
    }
}
