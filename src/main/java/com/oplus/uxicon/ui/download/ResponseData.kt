/*
 * Holds a result code and a list of per-package download items, built empty, parsed from a JSON
 * string, or taken from another instance. parse reads the top-level code and then each element of
 * the list array into a new DownloadItem, setting only the keys that are present, so absent keys
 * keep the DownloadItem defaults. A parse error is logged and keeps whatever was set before it, so
 * the code and some items may already be filled. isSuccess and findItemByPkgName only read this
 * parsed state.
 */
package com.oplus.uxicon.ui.download

import android.text.TextUtils
import com.oplus.uxicon.ui.util.UxLogger
import org.json.JSONArray
import org.json.JSONObject

/**
 * response:
 *
 * {
 *      "code":0 or 1,
 *      "list":[{
 *               "packageName": "com.tencent.mobileqq",
 *               "theme": 0 or 1,
 *               "requireDownload": true or false,
 *               "downloadState": 0 or 1
 *          },
 *          {
 *              ...
 *          }]
 * }
 *
 */
class ResponseData {
    /**
     * Starts as CODE_FAILED, so a null, empty or unparseable response, or JSON with no code key,
     * reports failure.
     */
    var code: Int = CODE_FAILED
    val itemList = ArrayList<DownloadItem>()

    constructor()
    constructor(data: String?) { parse(data) }
    constructor(other: ResponseData?) : this() {
        if (other == null) {
            return
        }
        code = other.code
        // Each item is passed through copy() before being added, and the list order is kept.
        val otherItemList = other.itemList.map { item -> item.copy() }
        itemList.addAll(otherItemList)
    }

    /**
     * Returns the first match in list order, or null when no item has that package name.
     */
    fun findItemByPkgName(pkgName: String): DownloadItem? = itemList.find {
        item -> item.packageName == pkgName
    }

    fun isSuccess() = code == CODE_SUCCESS

    fun parse(data: String?) {
        // isEmpty is true for both null and "", so the data!! below cannot meet null.
        if (TextUtils.isEmpty(data)) {
            return
        }
        // The exceptions from the JSON constructor and the get* calls below are caught here and
        // handled by onFailure.
        runCatching {
            val jsonObject = JSONObject(data!!)
            if (jsonObject.has(JSON_ATTR_CODE)) {
                // optInt falls back to CODE_FAILED, without throwing, when the value cannot be
                // read as an int.
                code = jsonObject.optInt(JSON_ATTR_CODE, CODE_FAILED)
            }
            if (jsonObject.has(JSON_ARR_ITEM_LIST)) {
                // getJSONArray throws when list is not an array, and the code read above stays
                // set.
                val jsonArray: JSONArray = jsonObject.getJSONArray(JSON_ARR_ITEM_LIST)
                val length = jsonArray.length()
                var item: JSONObject
                var download: DownloadItem?
                for (i in 0 until length) {
                    item = jsonArray.getJSONObject(i)
                    download = DownloadItem()
                    // The item is added before its fields are read, so if a getter throws for this
                    // element, a partly filled item stays in the list.
                    itemList.add(download)
                    if (item.has(JSON_ATTR_PKG_NAME)) {
                        // getString, getInt and getBoolean throw when a value cannot be converted,
                        // which ends the whole loop.
                        download.packageName = item.getString(JSON_ATTR_PKG_NAME)
                    }
                    if (item.has(JSON_ATTR_THEME)) {
                        download.theme = item.getInt(JSON_ATTR_THEME)
                    }
                    if (item.has(JSON_ATTR_REQUIRE_DOWNLOAD)) {
                        download.requireDownload = item.getBoolean(JSON_ATTR_REQUIRE_DOWNLOAD)
                    }
                    if (item.has(JSON_ATTR_DOWNLOAD_STATE)) {
                        download.downloadState = item.getInt(JSON_ATTR_DOWNLOAD_STATE)
                    }
                }
            }
        }.onFailure {
            // The full raw data string is written to the log.
            err -> UxLogger.logger.e(LOG_TAG, "Failed to parse data! err:$err, data:$data")
        }
    }

    override fun toString() = "ResponseData(code=$code, itemList=$itemList)"

    companion object {
        private const val LOG_TAG = "UxIconDownload_RespData"

        private const val JSON_ATTR_CODE = "code"
        private const val JSON_ARR_ITEM_LIST = "list"
        private const val JSON_ATTR_PKG_NAME = "packageName"
        private const val JSON_ATTR_THEME = "theme"
        private const val JSON_ATTR_REQUIRE_DOWNLOAD = "requireDownload"
        private const val JSON_ATTR_DOWNLOAD_STATE = "downloadState"

        /**
         * isSuccess is true only for 0, so any other code, not just CODE_FAILED, counts as
         * failure.
         */
        const val CODE_SUCCESS = 0
        const val CODE_FAILED = 1

    }
}
