package garsatia.app.groupcard.popup

/** The long-press menu a group card asks the host to show. */
class Popup(
    val location: PopupLocation?,
    val items: List<PopupItem>?
)
