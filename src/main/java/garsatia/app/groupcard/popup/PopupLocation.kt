package garsatia.app.groupcard.popup

/** The side of the card its long-press menu opens on. */
enum class PopupLocation { LEFT, RIGHT }
