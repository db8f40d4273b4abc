/*
 * Shows a single-line, centered title holding the app label for the relay's package.
 * updateRelayData looks the label up through PackageManager. A failed lookup is logged to file and
 * clears the text, and a null RelayData or package name clears it too.
 */
package com.oplus.quickstep.relay.widget

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.widget.TextView
import com.android.launcher3.R
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.relay.RecentRelayInteraction
import com.oplus.quickstep.relay.data.RelayData

class RecentRelayTitleView(context: Context, private var mInteraction: RecentRelayInteraction) :
    TextView(context) {

    private companion object {
        private const val TAG = "RecentRelayTitleView"
    }

    init {
        var res = context.resources
        setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.relay_view_title_text_size).toFloat())
        maxLines = 1
        // The sans-serif-medium family gives the title a medium weight.
        setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL))
        setGravity(Gravity.CENTER)
        importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
        includeFontPadding = false
        ellipsize = TextUtils.TruncateAt.END
        textDirection = TEXT_DIRECTION_LOCALE
        setTextColor(context.getColor(R.color.oplus_relay_text_color))
    }

    fun updateRelayData(relayData: RelayData?) {
        if (relayData?.packageName != null) {
            var fail: Throwable? =
                runCatching {
                    var title: String? = null
                    var pm = context.packageManager
                    // If pm is null, title stays null and the TextView shows empty text.
                    if (pm != null) {
                        var info = pm.getApplicationInfo(relayData.packageName, 0)
                        // The label is stored with a leading space.
                        title = " ${pm?.getApplicationLabel(info)}"
                    }
                    text = title
                }.exceptionOrNull()
            if (fail != null) {
                LogUtils.toFile(TAG, "updateRelayData fail", fail)
                text = ""
            }
        } else {
            text = ""
        }
        invalidate()
    }
}
