package garsatia.app.bean

/**
 * A rule of the card service for turning one card into another: cards of sourceCardCode become
 * targetCardCode where supportEntries (a display area) allows it.
 */
data class CardConvertStrategy(
    val strategyId: String,
    val sourceCardCode: Int,
    val targetCardCode: Int,
    val supportEntries: Int
)
