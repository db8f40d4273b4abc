package garsatia.app.groupcard.popup

import android.view.View
import android.widget.TextView

/** One entry of a group card's long-press menu, with the views the host shows for it. */
class PopupItem(
    val id: PopupItemId,
    val iconView: View?,
    val labelView: TextView?,
    val clickListener: View.OnClickListener
)
