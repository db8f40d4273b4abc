/*
 * Carries one card's UI payload as an immutable data class, except seedlingUIData, which is set
 * later once the data has been parsed. It goes to and from JSON through Gson, and both directions
 * turn errors into null. idMaps gives a fresh HashMap copy on each read.
 */
package garsatia.app.bean

import com.oplus.seedling.sdk.seedling.SeedlingUIData

/** The UI data a card service sends for one card, with its seedling form when parsed. */
data class GarsatiaUIData(
    val data: ByteArray = ByteArray(0),
    val cardType: Int = 0,
    val idsMap: Map<String, Int>? = null,
    val name: String? = null,
    val version: Int = 0,
    val themeId: Int = 0,
    val value: String? = null,
    val forceChangeCardUI: Boolean = false,
    val layoutName: String? = null,
    val extraMsg: String? = null,
    var seedlingUIData: SeedlingUIData? = null,
    val cardUniqueKey: String? = null
) {
    /** The view ids by name, as a map that can be put in a bundle. */
    val idMaps: HashMap<String, Int>?
        get() = idsMap?.let { HashMap(it) }

    /** The data as JSON, as it is carried along a drag; null when it cannot be written. */
    fun toJsonString(): String? = runCatching { com.google.gson.Gson().toJson(this) }.getOrNull()

    /**
     * Every constructor parameter has a default, so fields missing from the JSON keep their
     * default values.
     */
    companion object {
        /** Reads data written by toJsonString; null for text that is not such JSON. */
        @JvmStatic
        fun fromJsonString(json: String?): GarsatiaUIData? =
            if (json.isNullOrEmpty()) null
            else runCatching { com.google.gson.Gson().fromJson(json, GarsatiaUIData::class.java) }.getOrNull()
    }
}
