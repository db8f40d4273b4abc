/*
 * A preference that always shows the fixed QSB introduction layout and adds no behavior beyond the
 * base Preference.
 */
package com.android.launcher.settings

import android.content.Context
import android.util.AttributeSet

import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder

import com.android.launcher3.R

class LauncherQsbHintPreference @JvmOverloads constructor(
    private val mContext: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : Preference(mContext, attrs, defStyleAttr, defStyleRes) {

    init {
        layoutResource = R.layout.launcher_qsb_introduction_layout
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder?) {
        // A null holder returns before super is called, so no view binding happens in that case.
        if (holder == null) {
            return
        }
        super.onBindViewHolder(holder)
    }

    fun destroy() {}
}
