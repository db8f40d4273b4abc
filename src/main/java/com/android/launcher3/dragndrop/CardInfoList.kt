/*
 * Carries a list of card identities as JSON through Gson. toString writes the whole list out, and
 * convertToCardInfoList reads a string back in. Any exception thrown while parsing is caught and
 * logged, and the caller then gets null.
 */
package com.android.launcher3.dragndrop

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.oplus.basecommon.log.LogUtils

class CardInfoList(
    @field:SerializedName("cardIdentifyList") val cardIdentifyList: List<CardIdentify>
) {
    class CardIdentify(
        @field:SerializedName("cardType") val cardType: Int,
        @SerializedName("cardId") val cardId: Int,
        @SerializedName("hostId") val hostId: Int
    )
    override fun toString(): String {
        return Gson().toJson(this)
    }
    companion object {
        const val TAG = "CardInfoList"
        /**
         * The raw source is logged on failure. Callers must handle a null result.
         */
        fun convertToCardInfoList(source: String?) :CardInfoList? {
            return kotlin.runCatching {
                Gson().fromJson(source, CardInfoList::class.java)
            }.onFailure {
                LogUtils.e(TAG, "convertToCardInfoList occur exception, source: $source")
            }.getOrNull()
        }
    }
}
