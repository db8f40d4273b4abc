/*
 * Builds an ordered list of intents that open one of two stored URLs, and launches the first one
 * that starts. The two URLs are cached in jumpUrlMap. When the map holds no non-empty value,
 * getIntroduceIntentList first reads them through StringEncoder on a background coroutine, then
 * builds the intents and hands them to the callback. onStartActivity walks that list in order and
 * stops at the first intent whose startActivity call does not throw.
 */
package garsatia.app.groupcard.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.garsatia.fundation.internal.thread.DispatchersUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import logging.PantanalLogger
import provider.StringEncoder
import org.json.JSONObject
import garsatia.app.groupcard.plugin.bean.SeedlingActivityInfo

class PocketCardIntentManager {
    /**
     * Holds the URLs under the keys POCKET_PRIORITY_URL and POCKET_LAST_URL. getJumpUrl writes it
     * on a background thread, and the list builder reads it.
     */
    private val jumpUrlMap = mutableMapOf<String, String>()
    companion object {
        private const val TAG = "PocketCardIntentManager"
    }

    /**
     * After a fetch, the callback runs on the background dispatcher; otherwise it runs
     * synchronously on the caller's thread. The list passed in may be empty.
     */
    fun getIntroduceIntentList(context: Context, callback: (List<Intent>?) -> Unit) {
        if (showQueryFromUms()) {
            getJumpUrl(context) {
                val list = getIntroduceIntentList(context)
                callback(list)
            }
        } else {
            val list = getIntroduceIntentList(context)
            callback(list)
        }
    }

    fun onStartActivity(context: Context, intentList: List<Intent>) {
        PantanalLogger.logger.i(TAG, "onStartActivity,intentList:$intentList")
        try {
            jumpToBrowser(context, intentList)
        } catch (e: Throwable) {
            PantanalLogger.logger.e(TAG, "onStartActivity error:${e.message}")
        }
    }

    private fun jumpToBrowser(context: Context, intentList: List<Intent>) {
        // The return inside the inline forEach leaves jumpToBrowser, so a later intent is tried
        // only when every earlier one threw.
        intentList.indices.forEach { index ->
            onStartActivity(context, intentList[index]).also {
                if (it) {
                    PantanalLogger.logger.d(TAG, "jumpToBrowser success:$index")
                    return
                }
            }
        }
    }

    private fun getJumpUrl(context: Context, callback: () -> Unit) {
        // A new scope is created for each fetch and is not cancelled here.
        val scope = CoroutineScope(DispatchersUtil.getBackgroundDispatcher())
        scope.launch {
            try {
                val priorityUrl = StringEncoder.readString(context,
                    "com.oplus.garsatia.ums", "POCKET_PRIORITY_URL", "")
                jumpUrlMap["POCKET_PRIORITY_URL"] = priorityUrl
                val lastUrl = StringEncoder.readString(context, "com.oplus.garsatia.ums",
                    "POCKET_LAST_URL", "")
                jumpUrlMap["POCKET_LAST_URL"] = lastUrl
                PantanalLogger.logger.d(TAG, "getJumpUrl jumpUrlMap:${jumpUrlMap.toString()}")
            } catch (e: Throwable) {
                PantanalLogger.logger.e(TAG, "getJumpUrl error:${e.message}")
            }
            // This call sits outside the try, so the caller still gets a list when reading fails;
            // the map then keeps its earlier values.
            callback.invoke()
        }
    }

    private fun showQueryFromUms(): Boolean {
        // This is true before anything is cached, and also when both cached URLs are empty, so the
        // fetch repeats on each call until a non-empty URL is stored.
        val showQuery = jumpUrlMap.isNullOrEmpty() ||
                jumpUrlMap.values.firstOrNull { it.isNotEmpty() } == null
        PantanalLogger.logger.d(TAG, "showQueryFromUms:$showQuery")
        return showQuery
    }

    private fun onStartActivity(context: Context, intent: Intent): Boolean {
        return try {
            context.startActivity(intent)
            true
        } catch (e: Throwable) {
            PantanalLogger.logger.e(TAG, "onStartActivity error:${e.message}")
            false
        }
    }

    private fun getIntroduceIntentList(context: Context): List<Intent>? {
        val priorityUrl = jumpUrlMap["POCKET_PRIORITY_URL"]
        val lastUrl = jumpUrlMap["POCKET_LAST_URL"]
        // both jump urls are empty
        if (priorityUrl?.isEmpty() == true && lastUrl?.isEmpty() == true) {
            return emptyList()
        }
        val urlInfoList: MutableList<SeedlingActivityInfo> = ArrayList()
        val jsonObjectPriority = JSONObject()
        jsonObjectPriority.put("card_url", priorityUrl)
        urlInfoList.add(SeedlingActivityInfo("nativeapp://coloros.intent.action.sceneservice.seedlingcard.tips",
            jsonObjectPriority.toString(),null, "com.coloros.sceneservice"))
        val jsonObjectOthers = JSONObject()
        jsonObjectOthers.put("card_url", lastUrl)
        urlInfoList.add(SeedlingActivityInfo("nativeapp://com.oplus.operationManual.FEEDBACK_AND_TIPS",
            jsonObjectOthers.toString(),null, "com.oplus.operationManual"))
        // Intents for the two native targets go into the list first, so they are tried before the
        // web intents.
        val intentList = ClickHelper.startMultistageActivity(context, urlInfoList)
        val arrayList = java.util.ArrayList<Intent>()
        arrayList.addAll(intentList)
        val uriPrefix = "fat://fb/web?target="
        val uriPriority = Uri.parse(uriPrefix + priorityUrl)
        val intentPriority = Intent(Intent.ACTION_VIEW, uriPriority)
        intentPriority.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        // For example, a priority URL of "" and a last URL of "a" give the native intents plus
        // only the last-URL web intent.
        if (priorityUrl?.isEmpty() != true) {
            arrayList.add(intentPriority)
        }
        val uriLast = Uri.parse(uriPrefix + lastUrl)
        val intentLast = Intent(Intent.ACTION_VIEW, uriLast)
        intentLast.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        arrayList.add(intentLast)
        return arrayList
    }
}
