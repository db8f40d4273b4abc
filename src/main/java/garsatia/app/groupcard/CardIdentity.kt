/*
 * Identifies a child card by its type, id, host and size, and goes to and from JSON through Gson.
 */
package garsatia.app.groupcard

import com.google.gson.Gson

/** Which card a group card's child is; written and read as JSON, like GroupChildCardIdentity. */
data class CardIdentity(
    val cardType: Int,
    val cardId: Int,
    val hostId: Int,
    val size: Int
) {
    /**
     * Writes JSON such as {"cardType":1,"cardId":2,"hostId":3,"size":4}, which convertCardIdentity
     * reads back.
     */
    override fun toString(): String = Gson().toJson(this)

    companion object {
        /** Null for a null or malformed string. */
        fun convertCardIdentity(json: String?): CardIdentity? =
            runCatching { Gson().fromJson(json, CardIdentity::class.java) }.getOrNull()
    }
}
