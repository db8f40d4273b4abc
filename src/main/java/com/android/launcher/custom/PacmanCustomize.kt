/*
 * Supplies a PacMan-specific widget preview and relays system time broadcasts to a receiver class
 * in the domestic-sales widget package. registerReceiver and unregisterReceiver share the
 * mTimeReceiverRegistered flag, so the time receiver is attached at most once between unregisters.
 * Both do nothing unless AppFeatureUtils.isPacMan() is true. Each TIME_TICK or TIME_CHANGED
 * broadcast reaches sendPMMessage, which chooses between a times-up action, a cancel action or no
 * broadcast.
 */
package com.android.launcher.custom

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.Drawable
import com.android.common.config.Constants
import com.android.common.util.AppFeatureUtils
import com.android.launcher3.R
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.util.asyncRegisterReceiverPurely
import com.oplus.basecommon.util.asyncUnregisterReceiverPurely
import java.util.Calendar

object PacmanCustomize {
    private const val TAG = "PacmanCustomize"
    private const val PKG_WIDGET_COMP = "net.oneplus.widget.appwidget.TimeReceiver"
    private const val ACTION_TIMES_UP = "net.oneplus.launcher.TIMES_UP"
    private const val ACTION_CANCEL = "net.oneplus.launcher.ACTION_CANCEL"

    /**
     * Customized widget preview.
     * @param context
     * @param component
     * @param normalDrawable
     */
    fun getWidgetPreview(
        context: Context?,
        component: ComponentName?,
        normalDrawable: Drawable?
    ): Drawable? {
        // -1 marks "no replacement". Only the clock widget component sets a real resource id, so
        // the previewId > 0 test below keeps normalDrawable for every other component, including a
        // null one.
        var previewId = -1
        val opWidgetPreviewYellowId: Int = R.drawable.opwidget_preview_yellow
        if ((Constants.Packages.DOMESTIC_SALES_OPWIDGET_PACKAGENAME != null &&
                    Constants.Packages.OPLUS_OPWIDGET_CLOCK_WIDGET_CLASSNAME != null &&
                    component == ComponentName(
                        Constants.Packages.DOMESTIC_SALES_OPWIDGET_PACKAGENAME,
                        Constants.Packages.OPLUS_OPWIDGET_CLOCK_WIDGET_CLASSNAME
                    ))
        ) {
            previewId = opWidgetPreviewYellowId
        }
        var newPreview: Drawable? = normalDrawable
        if (previewId > 0) {
            newPreview = context!!.resources.getDrawable(previewId, context.theme)
        }
        return newPreview
    }

    /**
     * Shared by register and unregister. It is set as soon as the asynchronous registration is
     * requested, not when that registration completes.
     */
    private var mTimeReceiverRegistered: Boolean = false

    val filter by lazy {
        IntentFilter().apply {
            addAction(Intent.ACTION_TIME_TICK)
            addAction(Intent.ACTION_TIME_CHANGED)
        }
    }
    val mTimeReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            sendPMMessage(context, intent)
        }
    }

    fun registerReceiver(context: Context?) {
        if (AppFeatureUtils.isPacMan() && !mTimeReceiverRegistered) {
            context?.asyncRegisterReceiverPurely(mTimeReceiver, filter)
            mTimeReceiverRegistered = true
        }
    }

    fun unregisterReceiver(context: Context?) {
        if (AppFeatureUtils.isPacMan() && mTimeReceiverRegistered) {
            context.asyncUnregisterReceiverPurely(mTimeReceiver)
            mTimeReceiverRegistered = false
        }
    }

    fun sendPMMessage(context: Context?, intent: Intent?) {
        if (intent == null)
            return
        val isTimeTick = Intent.ACTION_TIME_TICK == intent.action
        if (!AppFeatureUtils.isPacMan())
            return
        val sendIntent = Intent()
        // If the package constant is null, the intent gets no explicit class name and is broadcast
        // with only its action.
        Constants.Packages.DOMESTIC_SALES_OPWIDGET_PACKAGENAME?.let {
            sendIntent.setClassName(
                it,
                PKG_WIDGET_COMP
            )
        }
        // Outcome by case: a tick at minute 0 sends TIMES_UP, and a tick at any other minute sends
        // nothing. A time change at minute 0 sends TIMES_UP, while a time change at 10:30 sends
        // CANCEL.
        val minute = Calendar.getInstance().get(Calendar.MINUTE)
        if (isTimeTick && minute == 0) {
            sendIntent.action = ACTION_TIMES_UP
            context?.sendBroadcast(sendIntent)
            LogUtils.d(TAG, "timeTick on the hour ")
        } else if (!isTimeTick) {
            if (minute == 0) {
                sendIntent.action = ACTION_TIMES_UP
            } else {
                sendIntent.action = ACTION_CANCEL
            }
            context?.sendBroadcast(sendIntent)
        }
    }
}
