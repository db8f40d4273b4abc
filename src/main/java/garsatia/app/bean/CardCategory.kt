/*
 * Holds the category enum and an extension that maps it to integer codes; APP_DRAGONFLY,
 * GROUP_CARD and UNKNOWN all get the fallback code.
 */
package garsatia.app.bean

/** The kinds of card the SDK hosts. */
enum class CardCategory { UNKNOWN, SEEDLING, INSTANT, APP, APP_DRAGONFLY, GROUP_CARD }

/** The category's code in card configs and statistics (1 instant, 2 app, 100 seedling); 0 for the others. */
fun CardCategory.toCategoryInt(): Int = when (this) {
    CardCategory.INSTANT -> 1
    CardCategory.APP -> 2
    CardCategory.SEEDLING -> 100
    else -> 0
}
