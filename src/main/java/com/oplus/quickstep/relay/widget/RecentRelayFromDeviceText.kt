/*
 * Shows a single-line, centered subheading naming the device a relay came from. The constructor
 * fixes size, color and layout once, and updateRelayData then swaps only the text.
 */
package com.oplus.quickstep.relay.widget

import android.content.Context
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.widget.TextView
import com.android.launcher3.R
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.relay.RecentRelayInteraction
import com.oplus.quickstep.relay.data.RelayData

class RecentRelayFromDeviceText(context: Context, private var mInteraction: RecentRelayInteraction) :
    TextView(context) {
    private companion object {
        private const val TAG = "RecentRelayFromDeviceText"
    }

    init {
        var res = context.resources
        setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.relay_view_from_device_text_size).toFloat())
        maxLines = 1
        setGravity(Gravity.CENTER)
        // Hidden from accessibility services, and the text direction follows the locale rather
        // than the content.
        importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
        includeFontPadding = false
        ellipsize = TextUtils.TruncateAt.END
        textDirection = TEXT_DIRECTION_LOCALE
        setTextColor(context.getColor(R.color.oplus_relay_subheading_color))
    }

    fun updateRelayData(relayData: RelayData?) {
        // A null RelayData and a null deviceName both take the generic other-device string; an
        // empty name still goes through the formatted string.
        if (relayData?.deviceName != null) {
            text = context.getString(R.string.oplus_recent_relay_from_device,relayData.deviceName)
        } else {
            text = context.getText(R.string.oplus_recent_relay_from_other_device)
        }
        LogUtils.i(TAG, "updateRelayData: deviceName=${relayData?.deviceName}")
        invalidate()
    }
}
