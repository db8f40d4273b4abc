/*
 * Holds a card's state, type, id, host id and size, and converts it to and from JSON text with
 * Gson.
 */
package com.android.launcher3.dragndrop

import androidx.annotation.Keep
import com.oplus.basecommon.log.LogUtils
import com.google.gson.Gson

@Keep
data class CardIdentity(
    val cardState: Int = 0,
    val cardType: Int,
    val cardId: Int,
    val hostId: Int = 3,
    val size: Int = 0
) {
    override fun toString(): String {
        return Gson().toJson(this)
    }

    companion object {
        fun convertCardIdentity(s: String) : CardIdentity? {
            // Any parse exception is logged and turned into a null result rather than propagating.
            return runCatching {
                Gson().fromJson(s, CardIdentity::class.java)
            }.onFailure {
                LogUtils.e("CardIdentity", "convertCardIdentity occur exception, it: $it")
            }.getOrNull()
        }
    }
}
