package garsatia.app.bean

/** A card config list as the card service delivered it, with the status of that delivery. */
data class CardConfigsData(
    val cardConfigList: List<CardConfigInfo>,
    val cardConfigResultStatus: Int
) {
    /** The status of the delivery (2 marks a partial list). */
    val cardConfigStatus: Int
        get() = cardConfigResultStatus
}
