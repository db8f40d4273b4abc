package garsatia.app.groupcard.stack

/** One item of an expanded card stack: its id, the scene it shows and its state code. */
class ItemViewModel(
    val id: String?,
    val sceneName: String?,
    val state: Int
) {
    /** The card view that shows the item, once the group card has made it. */
    var view: android.view.View? = null
}
