/*
 * Shows a settings card with two app-launch animation speed choices: level 0 (efficiency) and
 * level 1 (comfortable). Each choice has a looping animation, a radio button and a label. On every
 * bind, onBindViewHolder looks up the views, initView sizes and starts the animations and wires
 * the row clicks, and refreshSpeedLevel marks the level held in
 * AppLaunchAnimSpeedHandler.sSpeedLevel. A row click repaints the selection first and then reports
 * the level to the listener given to setClickListener. refreshSpeedLevelByEvent repaints from the
 * stored secure setting, and the owner calls destroy to stop the endless animations.
 */
package com.android.launcher.settings

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.provider.Settings
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView

import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import androidx.window.embedding.SplitController

import com.android.common.util.DisplayDensityUtils
import com.android.common.util.ScreenUtils
import com.android.launcher3.R
import com.android.launcher3.Utilities
import com.android.launcher3.anim.AppLaunchAnimSpeedHandler
import com.garberex.appcompat.contextutil.COUIContextUtil
import com.oplus.anim.EffectiveAnimationView

class LauncherStartUpSpeedPreference @JvmOverloads constructor(
    mContext: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : Preference(mContext, attrs, defStyleAttr, defStyleRes) {
    /**
     * These view fields are filled in each onBindViewHolder and stay null until the first bind,
     * which is why every later use goes through a null check or a safe call.
     */
    private var mSpeedUpLayout: LinearLayout? = null
    private var mEfficiencyLayout: LinearLayout? = null
    private var mComfortableLayout: LinearLayout? = null
    private var mEfficiencyAnimView: EffectiveAnimationView? = null
    private var mComfortableAnimView: EffectiveAnimationView? = null
    private var mComfortableRadioButton: RadioButton? = null
    private var mEfficiencyRadioButton: RadioButton? = null
    private var mSpeedEfficiency: TextView? = null
    private var mSpeedComfortable: TextView? = null
    private var mOnClickListener: LauncherStartUpSpeedPreference.OnClickListener? = null
    /**
     * Theme primary color, resolved once at construction and applied to the label of the selected
     * level.
     */
    private var mSelectColor = 0

    init {
        layoutResource = R.layout.launcher_start_up_speed_introduction_layout
        mSelectColor = COUIContextUtil.getAttrColor(getContext(), R.attr.couiColorPrimary, 0)
    }

    private fun initView() {
        // The horizontal padding widens as the display is scaled down. For example, with a default
        // of 480 dpi and a current 420 dpi, the smaller branch gives 34 dp; an equal density gives
        // 14 dp; a larger density gives 0.
        val currentDensityDpi: Int = Resources.getSystem().getDisplayMetrics().densityDpi
        val defaultDensity: Int =
            DisplayDensityUtils.getDefaultDisplayDensity(getContext())
        val padding = if (currentDensityDpi == defaultDensity) {
            Utilities.dpToPx(PADDING_NORMAL.toFloat())
        } else if (currentDensityDpi < defaultDensity) {
            Utilities.dpToPx(PADDING_LARGE.toFloat())
        } else {
            Utilities.dpToPx(PADDING_SMALL.toFloat())
        }
        if (mSpeedUpLayout != null) {
            // Top and bottom get PADDING_SMALL as raw pixels, which is 0, so no dp conversion is
            // needed there.
            mSpeedUpLayout!!.setPadding(padding.toInt(), PADDING_SMALL, padding.toInt(), PADDING_SMALL)
        }
        var isSplitActivity = false
        // The embedded check runs only on an expanded foldable, and it requires the context to be
        // an Activity, otherwise the cast throws.
        if (ScreenUtils.isFoldScreenExpanded()) {
            isSplitActivity = SplitController.getInstance().isActivityEmbedded((context as Activity))
        }
        // An activity shown in a split, embedded pane gets its own animation height resource.
        val dimensionId: Int = if (isSplitActivity) {
            R.dimen.launcher_model_anim_height_embedded
        } else {
            R.dimen.launcher_model_anim_height
        }
        var efficiencyParam: ViewGroup.LayoutParams? = null
        if (mEfficiencyAnimView != null) {
            efficiencyParam = mEfficiencyAnimView!!.layoutParams
        }
        // The same pixel height goes to both animation views, so the two choices stay the same
        // size.
        if (efficiencyParam != null) {
            efficiencyParam.height = context.resources.getDimensionPixelSize(dimensionId)
        }
        mEfficiencyAnimView?.layoutParams = efficiencyParam
        var comfortableParam: ViewGroup.LayoutParams? = null
        if (mComfortableAnimView != null) {
            comfortableParam = mComfortableAnimView!!.layoutParams
        }
        if (comfortableParam != null) {
            comfortableParam.height = context.resources.getDimensionPixelSize(dimensionId)
        }
        mComfortableAnimView?.layoutParams = comfortableParam
        mEfficiencyAnimView?.setCacheComposition(false)
        mComfortableAnimView?.setCacheComposition(false)
        mEfficiencyAnimView?.setAnimation(R.raw.setting_app_start_up_enhance)
        mComfortableAnimView?.setAnimation(R.raw.setting_app_start_up_moderate)
        // Both animations restart from the beginning and loop forever
        mEfficiencyAnimView?.repeatMode = 1
        mEfficiencyAnimView?.repeatCount = -1
        mEfficiencyAnimView?.playAnimation()
        mComfortableAnimView?.repeatMode = 1
        mComfortableAnimView?.repeatCount = -1
        mComfortableAnimView?.playAnimation()
        // Clicks are taken on the whole row layouts rather than on the radio buttons.
        mComfortableLayout?.setOnClickListener(this::onComfortableLayoutClick)
        mEfficiencyLayout?.setOnClickListener(this::onEfficiencyLayoutClick)
    }

    /**
     * The selection is repainted before the listener is called, so the screen reflects the click
     * even with no listener set.
     */
    private fun onEfficiencyLayoutClick(view: View) {
        refreshSpeedLevel(0)
        if (mOnClickListener != null) {
            mOnClickListener!!.onLevelClick(0)
        }
    }

    private fun onComfortableLayoutClick(view: View) {
        refreshSpeedLevel(1)
        if (mOnClickListener != null) {
            mOnClickListener!!.onLevelClick(1)
        }
    }

    /**
     * Only levels 0 and 1 change anything; any other value leaves the labels and buttons as they
     * were.
     */
    private fun refreshSpeedLevel(level: Int) {
        when (level) {
            // Efficiency level
            0 -> {
                mSpeedEfficiency?.setTextColor(mSelectColor)
                mSpeedComfortable?.setTextColor(
                    context.getColor(R.color.mode_common_description)
                )
                mEfficiencyRadioButton?.isChecked = true
                mComfortableRadioButton?.isChecked = false
            }
            // Comfortable level
            1 -> {
                mSpeedComfortable?.setTextColor(mSelectColor)
                mSpeedEfficiency?.setTextColor(context.getColor(R.color.mode_common_description))
                mComfortableRadioButton?.isChecked = true
                mEfficiencyRadioButton?.isChecked = false
            }
        }
    }

    /**
     * Both animations are set to repeat forever in initView, so the owner must call this to stop
     * them.
     */
    fun destroy() {
        if (mEfficiencyAnimView != null) {
            mEfficiencyAnimView!!.cancelAnimation()
        }
        if (mComfortableAnimView != null) {
            mComfortableAnimView!!.cancelAnimation()
        }
    }

    /**
     * Views are looked up again on every bind, so the fields always point at the latest holder's
     * views; a missing id makes the cast throw.
     */
    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        mEfficiencyAnimView = holder.findViewById(R.id.start_up_speed_guide_efficiency_animation) as EffectiveAnimationView
        mComfortableAnimView = holder.findViewById(R.id.start_up_speed_guide_comfortable_animation) as EffectiveAnimationView
        mEfficiencyRadioButton = holder.findViewById(R.id.checkbox_efficiency) as RadioButton
        mComfortableRadioButton = holder.findViewById(R.id.checkbox_comfortable) as RadioButton
        mSpeedComfortable = holder.findViewById(R.id.tv_comfortable_speed) as TextView
        mSpeedEfficiency = holder.findViewById(R.id.tv_efficiency_speed) as TextView
        mComfortableLayout = holder.findViewById(R.id.comfortable_speed_layout) as LinearLayout
        mEfficiencyLayout = holder.findViewById(R.id.efficiency_speed_layout) as LinearLayout
        mSpeedUpLayout = holder.findViewById(R.id.launcher_setting_start_up_speed_introduction) as LinearLayout
        initView()
        // initView runs first, so the layouts and animations are set up before the current level
        // is painted.
        refreshSpeedLevel(AppLaunchAnimSpeedHandler.sSpeedLevel)
    }

    /**
     * Reads the raw secure setting string and lets AppLaunchAnimSpeedHandler.parseSpeedLevel turn
     * it into a level before repainting.
     */
    fun refreshSpeedLevelByEvent() {
        val settingsValue =
            Settings.Secure.getString(context.contentResolver, "setting_app_startup_anim_speed")
        refreshSpeedLevel(AppLaunchAnimSpeedHandler.parseSpeedLevel(context, settingsValue, true))
    }

    fun setClickListener(listener: LauncherStartUpSpeedPreference.OnClickListener) {
        mOnClickListener = listener
    }

    override fun setOnPreferenceChangeListener(onPreferenceChangeListener: Preference.OnPreferenceChangeListener?) {
        super.setOnPreferenceChangeListener(onPreferenceChangeListener)
    }

    /**
     * Declared as a fun interface so callers can pass a lambda that receives 0 or 1.
     */
    fun interface OnClickListener {
        fun onLevelClick(level: Int)
    }

    companion object {
        /**
         * These values are in dp when converted in initView; PADDING_SMALL is also passed directly
         * as pixels for the vertical padding.
         */
        private const val PADDING_SMALL = 0
        private const val PADDING_NORMAL = 14
        private const val PADDING_LARGE = 34
    }
}
