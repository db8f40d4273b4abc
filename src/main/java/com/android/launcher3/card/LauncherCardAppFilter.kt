/*
 * Answers card requests for launcher favorites data and tells same-screen cards when that data may
 * have changed. A screen-change notice is debounced on the utils executor handler. When it runs,
 * it sends one JSON event message to each workspace card that needs same-screen data. A data query
 * reads every favorites row through the content provider and returns the rows as JSON objects. It
 * returns either all rows or only those near the requesting card's screen and its paired screen,
 * with hotseat rows kept.
 */
package com.android.launcher3.card

import android.database.Cursor
import android.os.Debug
import com.android.launcher.Launcher
import com.android.launcher.OplusFavoritesProvider
import com.android.launcher3.CellLayout
import com.android.launcher3.LauncherSettings.Favorites
import com.android.launcher3.folder.OplusFolderUtil
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.OplusExecutors
import com.oplus.basecommon.util.IOUtils
import org.json.JSONArray
import org.json.JSONObject

object LauncherCardAppFilter {
    private const val TAG = "LauncherCardAppFilter"
    private const val KEY_CARD_ID = "cardId"
    private const val KEY_CARD_TYPE = "cardType"
    private const val MIN_REFRESH_INTERVAL = 1000L

    private var sLastRefresh = 0L
    private val notifyRunnable = Runnable {
        val launcher = getLauncher() ?: return@Runnable
        val workspace = launcher.workspace ?: return@Runnable
        val jsonObject = JSONObject().apply {
            put("event", "LAUNCHER_SCREEN_CHANGE")
        }
        // Only CellLayout pages are scanned. Cards come from getAreaWidgets(2) filtered to
        // ICardView, and each qualifying card gets the same event string.
        for (i in 0 until workspace.childCount) {
            val item = workspace.getChildAt(i)
            if (item !is CellLayout) {
                continue
            }
            item.getAreaWidgets(2)?.filterIsInstance<com.oplus.card.manager.domain.ICardView>()?.forEach { item2 ->
                if (item2.needSameScreenData()) {
                    LogUtils.i(
                        TAG,
                        "getAllAppSuggestCard card:" + item2.logCardInfo() + ", child:" + i
                    )
                    item2.sendMessage(jsonObject.toString())
                }
            }
        }
    }

    fun notifyScreenDataChange() {
        val handler = OplusExecutors.UTILS_EXECUTOR.handler
        // While a post is pending, further calls return early, so a burst of changes within the
        // 1000 ms delay yields one message round.
        if (handler.hasCallbacks(notifyRunnable)) {
            return
        }
        LogUtils.i(TAG, "notifyScreenDataChange")
        OplusExecutors.UTILS_EXECUTOR.handler.removeCallbacks(notifyRunnable)
        OplusExecutors.UTILS_EXECUTOR.postDelayed(notifyRunnable, MIN_REFRESH_INTERVAL)
    }

    fun queryScreenData(code: Int, data: String?): JSONArray {
        LogUtils.i("Card", TAG, "replyScreenData code:$code, data:$data")
        // Null or empty data means all screens. Otherwise the JSON names the requesting card, and
        // the result is filtered to its screen.
        return if (data.isNullOrEmpty()) {
            queryScreenData(true)
        } else {
            queryScreenData(false, getScreenId(data))
        }
    }

    private fun getScreenId(data: String): Int {
        // getInt throws JSONException when a key is absent or not numeric. The only caller passes
        // non-empty data.
        val cardId = if (data.isNullOrEmpty()) -1 else JSONObject(data).getInt(KEY_CARD_ID)
        val cardType = if (data.isNullOrEmpty()) -1 else JSONObject(data).getInt(KEY_CARD_TYPE)
        // Both ids must be positive to look up the card's screen; otherwise -1 is used as the
        // screen id.
        val screen = if (cardId > 0 && cardType > 0) {
            LauncherCardUtil.getScreenId(getLauncher(), cardType, cardId)
        } else {
            -1
        }
        LogUtils.d(TAG, "getScreenId cardId:$cardId, cardType:$cardType, screen:$screen")
        return screen
    }

    private fun getLauncher(): Launcher? {
        val launcher = Launcher.ACTIVITY_TRACKER.createdActivity as Launcher?
        if (launcher == null) {
            LogUtils.w(TAG, " getLauncher: launcher is null,caller: ${Debug.getCallers(10)}")
        }
        return launcher
    }

    /**
     * screenId is used only when allScreens is false. With the default -1 and allScreens true, the
     * set built below is ignored by shouldSkip.
     */
    private fun queryScreenData(allScreens: Boolean, screenId: Int = -1): JSONArray {
        val launcher = getLauncher()
        val cursor = launcher?.contentResolver?.query(
            OplusFavoritesProvider.AUTHORITY_URI, null, null,
            null, null
        )

        val result = JSONArray()
        // A null cursor, from a missing launcher or a failed query, or a cursor with no rows
        // yields an empty array.
        if (cursor != null && cursor.moveToFirst()) {
            val folderScreenInfo = OplusFolderUtil.getScreenInfoOfFolder(launcher)
            // Example: a card on screen 3 whose pair is 4 gives {3, 4}, and rows on either screen
            // count as same-screen.
            val screenSet = mutableSetOf<Int>().apply {
                add(screenId)
                launcher?.workspace?.getScreenPair(screenId)?.let { add(it) }
            }
            LogUtils.i(
                "Card",
                TAG,
                "queryScreenData allScreens:$allScreens, skipScreens:$screenSet, folder:$folderScreenInfo"
            )
            do {
                //如果不是查所有数据，则判断是否查当前卡片所在桌面的数据
                if (!shouldSkip(cursor, allScreens, screenSet, folderScreenInfo)) {
                    val jsonObject = JSONObject()
                    // Each column is copied under its own name according to its SQLite type.
                    // Unknown types are logged and stored as null.
                    for (i in 0 until cursor.columnCount) {
                        val type = cursor.getType(i)
                        val key = cursor.getColumnName(i)
                        when (type) {
                            Cursor.FIELD_TYPE_NULL -> jsonObject.put(key, null)
                            Cursor.FIELD_TYPE_INTEGER -> jsonObject.put(key, cursor.getInt(i))
                            Cursor.FIELD_TYPE_BLOB -> jsonObject.put(key, cursor.getBlob(i))
                            Cursor.FIELD_TYPE_FLOAT -> jsonObject.put(key, cursor.getFloat(i))
                            Cursor.FIELD_TYPE_STRING -> jsonObject.put(key, cursor.getString(i))
                            else -> {
                                LogUtils.e(TAG, "queryScreenData unknown type:$type")
                                jsonObject.put(key, null)
                            }
                        }
                    }
                    result.put(jsonObject)
                }
            } while (cursor.moveToNext())
        }

        IOUtils.closeSilently(cursor)
        LogUtils.i("Card", TAG, "queryScreenData jsonArray:${result.length()}")
        return result
    }

    private fun shouldSkip(
        cursor: Cursor,
        allScreens: Boolean,
        skipScreens: Set<Int>,
        folder: Map<Int, Int>
    ): Boolean {
        if (allScreens) {
            return false
        }
        //桌面上的项，不在当前卡片所在屏
        val container = cursor.getInt(cursor.getColumnIndex(Favorites.CONTAINER))
        // Example: with {3, 4}, a desktop icon on screen 5 is skipped.
        if (container == Favorites.CONTAINER_DESKTOP
            && skipScreens.contains(
                cursor.getInt(cursor.getColumnIndex(Favorites.SCREEN))
            ).not()
        ) {
            return true
        }

        //文件夹内的项，其文件夹不在当前卡片所在屏
        if (container != Favorites.CONTAINER_DESKTOP
            && container != Favorites.CONTAINER_HOTSEAT
            && folder[container] != null
            && skipScreens.contains(folder[container]).not()) {
            return true
        }
        return false
    }
}
