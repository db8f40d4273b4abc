/*
 * Binds a preference category header and hides its unlock_title_tip_icon view each time it is
 * bound. The nested TipIconClickListener shows a tooltip with the lock hint string next to the
 * clicked view. The tooltip's horizontal offset is flipped for right-to-left layouts. When its
 * context is a LifecycleOwner, the listener watches that lifecycle and on ON_DESTROY dismisses and
 * drops the last tooltip it showed.
 */
package com.oplus.quickstep.locksetting.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.preference.PreferenceViewHolder

import com.android.launcher3.R
import com.android.launcher3.Utilities
import com.garberex.appcompat.preference.COUIPreferenceCategory
import com.garberex.appcompat.tooltips.COUIToolTips
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.views.OplusToolTips

class UnlockTitlePreferenceCategory(context: Context, attrs: AttributeSet): COUIPreferenceCategory(context, attrs) {
    companion object {
        private const val TAG = "UnlockTitlePreferenceCategory"
    }

    private val tipIconClickListener: TipIconClickListener by lazy {
        TipIconClickListener(context)
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder?) {
        super.onBindViewHolder(holder)

        // The icon is set to GONE on every bind, so this category never shows it.
        holder?.findViewById(R.id.unlock_title_tip_icon)?.also { tipIcon ->
            tipIcon.visibility = View.GONE
        }
    }

    class TipIconClickListener(context: Context) : View.OnClickListener {
        private var toolTips: COUIToolTips? = null

        /**
         * A lifecycle observer is added only when the context is a LifecycleOwner with a non-null
         * lifecycle. ret records whether that happened, so the missing case can be logged.
         */
        init {
            context.run {
                var ret = false
                (context as? LifecycleOwner)?.also { lifecycleOwner ->
                    lifecycleOwner.lifecycle?.also { lifecycle ->
                        lifecycle.addObserver(object : LifecycleEventObserver {
                            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                                if(LogUtils.isLoggableDebug()) {
                                    LogUtils.d(TAG , "activity lifecycle event: $event")
                                }
                                // Only ON_DESTROY matters. The tooltip is dismissed without
                                // animation and the reference is cleared, so nothing keeps it
                                // after the owner is gone.
                                if (event == Lifecycle.Event.ON_DESTROY) {
                                    this@TipIconClickListener.toolTips?.also {
                                        it.dismissImmediately()
                                    }
                                    this@TipIconClickListener.toolTips = null
                                }
                            }
                        })
                        ret = true
                    }
                }
                if (!ret && LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG , "context no LifecycleOwner")
                }
            }
        }

        override fun onClick(v: View?) {
            LogUtils.d(TAG , "click tip icon")
            // The tooltip uses the clicked view's context, not the one passed to the constructor.
            v?.let { view ->
                view.context?.also { context ->
                    OplusToolTips(context , 1).also { toolTips ->
                        toolTips.setDismissOnTouchOutside(true);
                        toolTips.setContent(context.resources?.getString(R.string.lock_hint_in_lock_setting_page) ?:"");
                        // Keeps the newest tooltip so the ON_DESTROY handler can dismiss it.
                        this@TipIconClickListener.toolTips = toolTips

                        // Flips the sign of the x offset in right-to-left layouts; for example, an
                        // offset of 12 px becomes -12. Both offsets fall back to 0 when resources
                        // are null.
                        val rtlFlag = if (Utilities.isRtl(context.resources)) -1 else 1
                        val xOffset = context.resources?.getDimensionPixelOffset(R.dimen.lock_setting_un_lock_hint_x_offset) ?:0
                        val yOffset = context.resources?.getDimensionPixelOffset(R.dimen.lock_setting_un_lock_hint_y_offset) ?:0
                        toolTips.showWithDirection(view, 4, true, rtlFlag * xOffset, yOffset)
                    }
                }
            } ?: run {
                // Runs when the clicked view is null or has no context, because the let block then
                // gives null.
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG , "show tool tips fail")
                }
            }
        }
    }
}
