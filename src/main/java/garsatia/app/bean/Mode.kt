package garsatia.app.bean

/**
 * How cards run: RENDER only draws and keeps no client channel, LIFECYCLE loads the engine only
 * when the card's lifecycle asks for it.
 */
enum class Mode { NONE, STANDARD, SYNCHRONIZED, LIFECYCLE, RENDER }
