/*
 * Tooltip whose dismissal is recorded once in launcher shared preferences. The constructor sets
 * its text, turns off dismissal on outside touches and then wires dismissal. It reaches the
 * superclass's private mMainPanel field by reflection to hook the dismiss button, and falls back
 * to a general dismiss listener if that throws.
 */
package com.oplus.quickstep.relay.widget

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.android.common.util.LauncherSharedPrefs
import com.android.launcher3.R
import com.garberex.appcompat.tooltips.COUIToolTips
import com.oplus.basecommon.log.LogUtils

class RecentRelayTipsView(private var mContext: Context, private var mAnchor: View) :
    COUIToolTips(mContext) {
    companion object {
        private const val TAG = "RecentRelayTipsView"
        private const val RELAY_SHOWN_KEY = "dock_view_relay_tips_shown"
        private const val DISABLE = true
    }

    /**
     * Mirrors the stored flag so that saveTipsDismiss writes it at most once per instance.
     */
    private var mHadShown: Boolean

    init {
        setContent(
            mContext.resources.getString(R.string.recents_view_phone_relay_tips_from_pad)
        )
        setDismissOnTouchOutside(false)
        reflectionDismissButton()
        mHadShown = LauncherSharedPrefs.getBoolean(mContext, RELAY_SHOWN_KEY, false)
    }

    private fun reflectionDismissButton() {
        try {
            // getDeclaredField throws if the superclass has no such field, which sends control to
            // the fallback below.
            val mainPanel =
                RecentRelayTipsView::class.java.superclass.getDeclaredField("mMainPanel")
            mainPanel?.setAccessible(true)
            (mainPanel?.get(this) as? ViewGroup)?.findViewById<View?>(R.id.dismissIv)?.apply {
                setOnClickListener {
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d(TAG, "click dismiss.")
                    }
                    this@RecentRelayTipsView.dismiss()
                    saveTipsDismiss()
                }
            }
        } catch (e: Throwable) {
            LogUtils.d(TAG, "reflectionDismissButton failed, e=$e")
            // The fallback saves the flag on any dismissal, not only on the button.
            setOnDismissListener {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "on dismiss.")
                }
                saveTipsDismiss()
            }
        }
    }

    fun show() {
    }

    fun dismiss(save: Boolean, immediately: Boolean) {
    }

    private fun saveTipsDismiss() {
        // Already recorded, so the preference is not written again.
        if (mHadShown) {
            return
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "saveTipsDismiss.")
        }
        LauncherSharedPrefs.putBoolean(mContext, RELAY_SHOWN_KEY, true)
        mHadShown = true
    }
}
