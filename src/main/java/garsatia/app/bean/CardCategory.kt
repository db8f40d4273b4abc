package garsatia.app.bean

/** The kinds of card the SDK hosts. */
enum class CardCategory { UNKNOWN, SEEDLING, INSTANT, APP, APP_DRAGONFLY, GROUP_CARD }
