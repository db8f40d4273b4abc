/*
 * Popup menu shortcut that, when tapped, passes the "app_not_recommended" menu action and its info
 * map to the card, logs the app name, and then closes the open floating views. The base class
 * receives -1 for both ids, and setIconAndLabelFor fills the row from the text and bitmap given to
 * the constructor instead.
 */
package com.android.launcher3.card

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.TextView
import com.android.launcher.Launcher
import com.android.launcher3.AbstractFloatingView
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.popup.SystemShortcut
import com.oplus.basecommon.log.LogUtils
import garsatia.app.Card

/**
 * Shortcut that marks an app as not recommended on the card.
 */
class AppNotRecommendedShortcut(
    private val context: Launcher,
    info: ItemInfo,
    view: View,
    private val card: Card,
    private val notRecommendInfo: HashMap<String, String>,
    private val appName: String,
    private val notRecommendText: String,
    private val iconBitmap: Bitmap
) : SystemShortcut<Launcher>(-1, -1, context, info, view) {
    companion object {
        private const val TAG = "SystemShortcut"
    }
    override fun onClick(view: View?) {
        // The card handles the action first, and the floating views are closed only after it
        // returns.
        card.performMenuItemClickAction("app_not_recommended", notRecommendInfo)
        LogUtils.d(TAG, "getSystemShortCutForAdviceCard, onClick: appName=$appName")
        AbstractFloatingView.closeOpenViews(
            context,
            true,
            2
        )
    }

    /**
     * Either view may be null; a null view is skipped and the other is still filled.
     */
    override fun setIconAndLabelFor(iconView: View?, textView: TextView?) {
        textView?.text = notRecommendText
        iconView?.background = BitmapDrawable(iconBitmap)
    }
}
