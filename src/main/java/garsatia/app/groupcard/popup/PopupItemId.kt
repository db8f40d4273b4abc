package garsatia.app.groupcard.popup

/** What a long-press menu item does; DIVIDER only marks where a divider line goes. */
enum class PopupItemId { DIVIDER, CARD_UNSUBSCRIBE }
