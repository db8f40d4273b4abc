/*
 * Shows a preference row for picking one of two recents styles, "stacked" or "tiled", and keeps
 * the choice in the Settings.Secure value KEY_RECENT_STYLE. Binding looks up the views, shows the
 * dark or bright animation for the current theme, marks the stored style through defaultChecked,
 * and sets click listeners on both rows. A click on an unchecked row goes through changeChecked,
 * which updates the radio buttons and text colors and then writes the setting.
 * getCurrentRecentStyle writes a default the first time it finds no value. The owner calls
 * registerContentObserver and unregisterContentObserver; while registered, any change to the
 * setting re-marks the stored style on the main thread and then calls
 * OplusStackRecentsConfig.refresh().
 */
package com.oplus.quickstep.locksetting.ui

import android.content.Context
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.SystemProperties
import android.provider.Settings
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView

import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder

import com.airbnb.lottie.LottieAnimationView
import com.android.common.config.AnimLogPrinter
import com.android.common.util.ThemeUtils
import com.android.launcher.mode.LauncherModeManager
import com.android.launcher3.R
import com.garberex.appcompat.contextutil.COUIContextUtil
import com.oplus.quickstep.layout.stack.OplusStackRecentsConfig

class RecentStyleLayoutPreference(context: Context?, attrs: AttributeSet?) : Preference(context, attrs) {

    companion object {
        private const val TAG = "RecentStyleSettings"
        const val KEY_RECENT_STYLE = "key_recent_style"
        const val RECENT_STYLE_LAYOUT_KEY = "key_recent_style_select"

        const val RECENT_STYLE_STACKED = "stacked"
        const val RECENT_STYLE_TILED = "tiled"

        @JvmStatic
        fun getCurrentRecentStyle(context: Context): String {
            // A null result means no value has been written yet, which is the only case where a
            // default is chosen.
            var currentRecentStyle = Settings.Secure.getString(context.contentResolver, KEY_RECENT_STYLE)
            if (currentRecentStyle == null) {
                val isDailyota = SystemProperties.getBoolean("ro.oplus.dailyota", false)
                // The result is "tiled" only when isOtaVersionUpdate() returns true and the
                // ro.oplus.dailyota property is false, which is its default when unset; every
                // other case gives "stacked".
                currentRecentStyle = if (LauncherModeManager.isOtaVersionUpdate() && !isDailyota) {
                    "tiled"
                } else {
                    "stacked"
                }
                // Stores the chosen default so later reads return it directly and skip this
                // branch.
                Settings.Secure.putString(context.contentResolver, KEY_RECENT_STYLE, currentRecentStyle)
            }
            return currentRecentStyle
        }

        @JvmStatic
        fun saveBackupRecentStyle(context: Context, backupRecentStyle: String) {
            // Stores the string without checking it; setChecked ignores any value other than the
            // two style constants.
            Settings.Secure.putString(context.contentResolver, KEY_RECENT_STYLE, backupRecentStyle)
        }

        @JvmStatic
        private fun onTiledClick(preference: RecentStyleLayoutPreference, view: View) {
            // If the tiled row is already checked, nothing is written. If the button is still null
            // because the view was never bound, the comparison with false fails, so nothing
            // changes.
            if(preference.mRecentTiledCheckbox?.isChecked == false) {
                preference.changeChecked("tiled")
            }
            // Reads the setting again so the log shows the value after any write made just above.
            AnimLogPrinter.printLog("Current Style: ", Settings.Secure.getString(preference.context.contentResolver, KEY_RECENT_STYLE), TAG)
        }

        @JvmStatic
        private fun onStackedClick(preference: RecentStyleLayoutPreference, view: View) {
            if(preference.mRecentStackedCheckbox?.isChecked == false) {
                preference.changeChecked("stacked")
            }
            AnimLogPrinter.printLog("Current Style: ", Settings.Secure.getString(preference.context.contentResolver, KEY_RECENT_STYLE), TAG)
        }
    }

    init {
        // Any id missing from this layout becomes null through the as? casts in onBindViewHolder,
        // and the safe calls that use that field then do nothing.
        setLayoutResource(R.layout.recent_style_setting_layout)
    }

    /**
     * Built on the first register call and cleared on unregister, so a later register builds a new
     * observer.
     */
    private var contentObserver: ContentObserver? = null
    private var mRecentStackedLayout: LinearLayout? = null
    private var mRecentTiledLayout: LinearLayout? = null

    private var mRecentTiledStyle: LottieAnimationView? = null
    private var mRecentStackedStyle: LottieAnimationView? = null

    private var mRecentTiledText: TextView? = null
    private var mRecentStackedText: TextView? = null

    //stacked radiobutton
    private var mRecentStackedCheckbox: RadioButton? = null
    //tiled radiobutton
    private var mRecentTiledCheckbox: RadioButton? = null

    override fun onBindViewHolder(holder: PreferenceViewHolder?) {
        super.onBindViewHolder(holder)
        mRecentStackedLayout = holder?.findViewById(R.id.layout_stacked) as? LinearLayout
        mRecentTiledLayout = holder?.findViewById(R.id.layout_tiled) as? LinearLayout
        // The theme is checked only at bind time, so the dark or bright view is chosen again only
        // when the row is bound again.
        mRecentStackedStyle = (if (isDarkMode()) holder?.findViewById(R.id.img_stacked_dark) else holder?.findViewById(R.id.img_stacked_bright)) as? LottieAnimationView
        mRecentTiledStyle = (if (isDarkMode()) holder?.findViewById(R.id.img_tiled_dark) else holder?.findViewById(R.id.img_tiled_bright)) as? LottieAnimationView
        mRecentStackedText = holder?.findViewById(R.id.text_stacked) as? TextView
        mRecentTiledText = holder?.findViewById(R.id.text_tiled) as? TextView
        mRecentStackedCheckbox = holder?.findViewById(R.id.checkbox_stacked) as? RadioButton
        mRecentTiledCheckbox = holder?.findViewById(R.id.checkbox_tiled) as? RadioButton

        // Only the two chosen animation views are made visible; the other variants keep whatever
        // visibility the layout gives them.
        mRecentStackedStyle?.visibility = View.VISIBLE
        mRecentTiledStyle?.visibility = View.VISIBLE

        // Runs on every bind so a reused holder shows the stored style and not the state it had
        // before.
        defaultChecked()

        mRecentStackedLayout?.setOnClickListener({ view: View -> onStackedClick(this, view) })
        mRecentTiledLayout?.setOnClickListener({ view: View -> onTiledClick(this, view) })
    }

    private fun createContentObserver() {
        // The main looper makes onChange run on the UI thread, where it changes the views.
        val handler = Handler(Looper.getMainLooper())
        contentObserver = object : ContentObserver(handler) {
            override fun onChange(selfChange: Boolean, uri: Uri?) {
                super.onChange(selfChange, uri)
                // Reads the setting again through getCurrentRecentStyle rather than using the URI,
                // which can only point at KEY_RECENT_STYLE.
                defaultChecked()
                OplusStackRecentsConfig.refresh()
            }
        }
    }

    fun registerContentObserver() {
        if (contentObserver == null) {
            createContentObserver()
        }
        // Watches only the KEY_RECENT_STYLE URI; false means changes to descendant URIs are not
        // reported.
        val observer = contentObserver ?: return
        context?.contentResolver?.registerContentObserver(
                Settings.Secure.getUriFor(KEY_RECENT_STYLE),
                false,
                observer
        )
    }

    fun unregisterContentObserver() {
        contentObserver?.let { context?.contentResolver?.unregisterContentObserver(it) }
        contentObserver = null
    }

    private fun changeChecked(recentStyle: String) {
        // Updates the UI before writing. While the observer is registered, the write then makes it
        // apply the same style a second time.
        setChecked(recentStyle)
        Settings.Secure.putString(context.contentResolver, KEY_RECENT_STYLE, recentStyle)
    }

    private fun defaultChecked() {
        setChecked(getCurrentRecentStyle(context))
    }

    private fun setChecked(recentStyle: String) {
        // The checked style's text gets the couiColorPrimary attribute color, with 0 when the
        // attribute is missing. The other style's text gets the mode_common_description color.
        if(recentStyle.equals(RECENT_STYLE_STACKED)) {
            mRecentStackedCheckbox?.isChecked = true
            mRecentTiledCheckbox?.isChecked = false
            mRecentStackedText?.setTextColor(COUIContextUtil.getAttrColor(context, R.attr.couiColorPrimary, 0))
            mRecentTiledText?.setTextColor(context.getColor(R.color.mode_common_description))
        } else if (recentStyle.equals(RECENT_STYLE_TILED)) {
            mRecentTiledCheckbox?.isChecked = true
            mRecentStackedCheckbox?.isChecked = false
            mRecentTiledText?.setTextColor(COUIContextUtil.getAttrColor(context, R.attr.couiColorPrimary, 0))
            mRecentStackedText?.setTextColor(context.getColor(R.color.mode_common_description))
        }
    }

    private fun isDarkMode() : Boolean {
        return ThemeUtils.isDarkMode(context);
    }
}
