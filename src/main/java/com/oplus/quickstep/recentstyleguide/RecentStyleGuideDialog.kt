/*
 * Shows a one-time dialog after an OTA update that lets the user pick the recents layout, either
 * "stacked" or "tiled". The static entry point checks the first API level, a secure-setting
 * marker, the OTA-update flag and the daily-OTA property. Only when all pass does it build and
 * show the dialog, and it then writes the marker so later calls skip it. Construction inflates the
 * layout, wires the two buttons, pre-selects the current style and attaches the row click
 * handlers, which keep recentGuideStyle and the radio buttons in step. Only the confirm button
 * saves the chosen style to the "key_recent_style" secure setting, while cancel just dismisses.
 */
package com.oplus.quickstep.recentstyleguide

import android.content.Context
import android.content.DialogInterface
import android.os.Build
import android.os.SystemProperties
import android.provider.Settings
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import com.android.launcher.mode.LauncherModeManager
import com.android.launcher3.R
import com.garberex.appcompat.contextutil.COUIContextUtil
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder
import com.oplus.basecommon.util.SystemPropertiesHelper
import com.oplus.quickstep.locksetting.ui.RecentStyleLayoutPreference
import kotlin.jvm.JvmStatic

class RecentStyleGuideDialog(context: Context) : COUIAlertDialogBuilder(context) {

    companion object {
        private const val KEY_RECENT_STYLE_GUIDE = "key_recent_style_guide"
        private const val DIALOG_SHOWN = "dialog_shown"

        @JvmStatic
        fun showRecentStyleGuideDialog(
            context: Context,
            dismissListener: DialogInterface.OnDismissListener
        ) {
            // Devices whose first API level is BAKLAVA or later never see the guide; it only
            // targets devices upgraded from older releases.
            // BAKLAVA is API level 36, newer than the SDK this is built against.
            if (SystemPropertiesHelper.getFirstApiLevel() >= 36) {
                return
            }
            // A null value means the guide was never marked as shown on this device; any stored
            // string, not only DIALOG_SHOWN, suppresses it.
            val recentStyleGuideState = Settings.Secure.getString(
                context.contentResolver,
                KEY_RECENT_STYLE_GUIDE
            )
            val isDailyOTA = SystemProperties.getBoolean("ro.oplus.dailyota", false)
            // All three must hold: no marker yet, an OTA version update, and not a daily OTA
            // build.
            if (recentStyleGuideState == null && LauncherModeManager.isOtaVersionUpdate() &&
                !isDailyOTA
            ) {
                val dialog = RecentStyleGuideDialog(context)
                dialog.setOnDismissListener(dismissListener).show()
                // The marker is written right after show(), so the guide counts as shown even if
                // the user cancels or dismisses it without a choice.
                Settings.Secure.putString(
                    context.contentResolver,
                    KEY_RECENT_STYLE_GUIDE,
                    DIALOG_SHOWN
                )
            }
        }
    }

    private var mRecentStackedLayout: LinearLayout? = null
    private var mRecentTiledLayout: LinearLayout? = null
    private var mRecentStackedText: TextView? = null
    private var mRecentTiledText: TextView? = null
    private var mRecentStackedCheckbox: RadioButton? = null
    private var mRecentTiledCheckbox: RadioButton? = null
    /**
     * Style string that the confirm button saves; it is seeded by defaultChecked() and updated by
     * changeChecked().
     */
    private var recentGuideStyle: String? = null

    init {
        val view = View.inflate(context, R.layout.recent_style_guide_layout, null)
        setView(view)
        setPositiveButton(R.string.panel_confirm_txt
        ) { dialog: DialogInterface, _: Int ->
            setPositiveButtonListener(dialog)
        }
        setNegativeButton(R.string.cancel_action
        ) { dialog: DialogInterface, _: Int ->
            setNegativeButtonListener(dialog)
        }
        // The safe calls tolerate a layout that lacks any of these ids; the matching field then
        // stays null and every later update to it is skipped.
        mRecentStackedLayout = view?.findViewById(R.id.recent_guide_layout_stacked)
        mRecentTiledLayout = view?.findViewById(R.id.recent_guide_layout_tiled)
        mRecentStackedText = view?.findViewById(R.id.recent_guide_text_stacked)
        mRecentTiledText = view?.findViewById(R.id.recent_guide_text_tiled)
        mRecentStackedCheckbox = view?.findViewById(
            R.id.recent_guide_checkbox_stacked
        )
        mRecentTiledCheckbox = view?.findViewById(R.id.recent_guide_checkbox_tiled)
        // Must run after the findViewById calls above, since it writes through those view fields.
        defaultChecked()
        mRecentStackedLayout?.setOnClickListener { v: View -> onRecentStackedClick(v) }
        mRecentTiledLayout?.setOnClickListener { v: View -> onRecentTiledClick(v) }
    }

    private fun setNegativeButtonListener(dialog: DialogInterface) {
        dialog.dismiss()
    }

    private fun setPositiveButtonListener(dialog: DialogInterface) {
        // Saves whatever is selected even if the user changed nothing, so confirming without a
        // click writes the current style back unchanged.
        val currentStyle: String? = recentGuideStyle
        Settings.Secure.putString(
            context.contentResolver, "key_recent_style",
            currentStyle
        )
        dialog.dismiss()
    }

    private fun defaultChecked() {
        val currentStyle: String = RecentStyleLayoutPreference.getCurrentRecentStyle(context)
        // A style other than "stacked" or "tiled" leaves both radio buttons unchecked, but that
        // value is still stored in recentGuideStyle and saved on confirm.
        if (currentStyle == "stacked") {
            mRecentStackedCheckbox?.setChecked(true)
            mRecentStackedText?.setTextColor(COUIContextUtil.b(context, R.attr.couiColorPrimary, 0))
        } else if (currentStyle == "tiled") {
            mRecentTiledCheckbox?.setChecked(true)
            mRecentTiledText?.setTextColor(COUIContextUtil.b(context, R.attr.couiColorPrimary, 0))
        }
        recentGuideStyle = currentStyle
    }

    private fun onRecentStackedClick(view: View) {
        // Clicking the row that is already selected does nothing, so the colours are not
        // reapplied.
        if (mRecentStackedCheckbox?.isChecked == false) {
            changeChecked("stacked")
        }
    }

    private fun onRecentTiledClick(view: View) {
        if (mRecentTiledCheckbox?.isChecked == false) {
            changeChecked("tiled")
        }
    }

    /**
     * Leaves exactly one of the two buttons checked and swaps the label colours to match the
     * selected row.
     */
    private fun changeChecked(type: String) {
        if (type == "stacked") {
            mRecentStackedCheckbox?.setChecked(true)
            mRecentTiledCheckbox?.setChecked(false)
            mRecentStackedText?.setTextColor(
                COUIContextUtil.b(
                    context,
                    R.attr.couiColorPrimary,
                    0
                )
            )
            mRecentTiledText?.setTextColor(
                context.getColor(R.color.mode_common_description)
            )
        } else if (type == "tiled") {
            mRecentTiledCheckbox?.setChecked(true)
            mRecentStackedCheckbox?.setChecked(false)
            mRecentTiledText?.setTextColor(COUIContextUtil.b(context, R.attr.couiColorPrimary, 0))
            mRecentStackedText?.setTextColor(
                context.getColor(R.color.mode_common_description)
            )
        }
        // Set after the views change so the confirm button saves the row last shown as selected.
        recentGuideStyle = type
    }
}
