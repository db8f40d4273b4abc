/*
 * A RelativeLayout that behaves as usual but can log each alpha or visibility change when info
 * logging is on. Each log line shows the new value, the old value and the ten most recent callers.
 */
package com.android.launcher.views

import android.content.Context
import android.os.Debug
import android.util.AttributeSet
import android.widget.RelativeLayout
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.util.shouldPrintAlphaLog

class TrackRelativeLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    RelativeLayout(context, attrs, defStyleAttr) {

    override fun setAlpha(alpha: Float) {
        // The old value is read before the super call so the log can show both values.
        // shouldPrintAlphaLog decides from the pair which changes get logged.
        val oldAlphaValue = this.alpha
        super.setAlpha(alpha)
        if (LogUtils.isLoggableInfo()
            && shouldPrintAlphaLog(alpha, oldAlphaValue)
        ) {
            LogUtils.i(
                TAG,
                "view=$this setAlpha $alpha; oldAlpha = $oldAlphaValue; caller = ${
                    Debug.getCallers(
                        10
                    )
                }"
            )
        }
    }

    override fun setVisibility(visibility: Int) {
        val oldVisibility = this.visibility
        super.setVisibility(visibility)
        // Only real visibility changes are logged; setting the same value again stays silent.
        if (LogUtils.isLoggableInfo()
            && oldVisibility != visibility
        ) {
            LogUtils.i(
                TAG,
                "view=$this, setVisibility $visibility; oldVisibility = $oldVisibility; caller = ${
                    Debug.getCallers(
                        10
                    )
                }"
            )
        }
    }

    companion object {
        private const val TAG = "TrackRelativeLayout"
    }
}
