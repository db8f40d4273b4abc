/*
 * A data class, so equality covers only the list and status and never originBundle.
 */
package garsatia.app.bean

import android.os.Bundle

/**
 * A card config list as the card service delivered it, with the status of that delivery. A
 * client keeps one and resets it with each delivery, so its listeners hold the same object.
 */
data class CardConfigsData(
    var cardConfigList: List<CardConfigInfo>,
    var cardConfigResultStatus: Int
) {
    /** The status of the delivery (2 marks a partial list). */
    val cardConfigStatus: Int
        get() = cardConfigResultStatus

    /**
     * Read from the current list, so it follows every resetData.
     */
    val cardConfigSize: Int get() = cardConfigList.size

    /** The provider's whole answer, when the list came from it directly. */
    var originBundle: Bundle? = null
        private set

    fun resetData(list: List<CardConfigInfo>, status: Int) {
        // toList copies, so later changes to the caller's list don't reach listeners; the
        // constructor keeps the list as given.
        cardConfigList = list.toList()
        cardConfigResultStatus = status
    }

    /**
     * resetData leaves originBundle as it was; only this call replaces it.
     */
    fun setOriginBundle(bundle: Bundle) {
        originBundle = bundle
    }
}
