/*
 * Shows a choice between a float and a resident taskbar type as two radio buttons with labels. It
 * colours the chosen label and reports the choice to one Consumer, as true for float and false for
 * resident. After inflation it wires the radio group listener, swaps in tablet-sized animation
 * content on tablets, and colours the labels if float starts checked. Each layout pass places both
 * buttons with translationX across the content width. A listener set later gets the current state
 * at once, and notifyDismiss drops it.
 */
package com.android.launcher3.taskbar.guide

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import com.android.common.util.AppFeatureUtils
import com.android.launcher3.R
import com.garberex.appcompat.contextutil.COUIContextUtil
import com.garberex.appcompat.textview.COUITextView
import com.oplus.anim.EffectiveAnimationView
import com.oplus.basecommon.log.LogUtils
import java.util.function.Consumer

class TaskbarTypeRecommendView : FrameLayout {
    companion object {
        private const val TAG = "TaskbarTypeRecommendView"
        /**
         * Acts only when float is checked, so a false start state leaves both labels in their
         * inflated colours.
         */
        private fun onFloatCheckedChanged(view: TaskbarTypeRecommendView, isChecked: Boolean) {
            if (!isChecked) {
                return
            }
            view.mFloatTextView?.setTextColor(view.selectedColor)
            view.mResidentTextView?.setTextColor(view.noSelectedColor)
            view.mCheckedChangeFloatListeners?.accept(true)
        }

        private const val NUM_3 = 3
        private const val NUM_4 = 4
    }

    /**
     * The single receiver of the choice. It is null before a listener is set or after
     * notifyDismiss, and then changes only recolour the labels.
     */
    private var mCheckedChangeFloatListeners: Consumer<Boolean>? = null
    /**
     * Child views are looked up lazily and the result, null included, is cached, so the first
     * access must come after the children are inflated.
     */
    private val mFloatTextView: COUITextView? by lazy {
        findViewById(R.id.float_type_text)
    }

    private val mResidentTextView: COUITextView? by lazy {
        findViewById(R.id.resident_type_text)
    }

    private val mRadioGroup: RadioGroup? by lazy {
        findViewById<RadioGroup>(R.id.taskbar_radio_group)
    }

    private val mFloatRadioButton: RadioButton? by lazy {
        findViewById<RadioButton>(R.id.taskbar_float_type_botton)
    }

    private val mResidentRadioButton: RadioButton? by lazy {
        findViewById<RadioButton>(R.id.taskbar_resident_type_botton)
    }

    private val selectedColor: Int by lazy {
        COUIContextUtil.b(context, R.attr.couiColorPrimary, 0)
    }
    /**
     * Captured from the resident label on first read. Every path that reads it evaluates it before
     * the resident label's colour is changed, so it keeps the inflated colour.
     */
    private val noSelectedColor: Int by lazy {
        mResidentTextView?.currentTextColor ?: 0
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    private fun initListenters() {
        // The checked button is found from the group's checked id and compared with the cached
        // button fields. Any other view changes nothing.
        mRadioGroup?.setOnCheckedChangeListener { radioGroup: RadioGroup, i: Int ->
            val radioButton: RadioButton =
                requireViewById(radioGroup.checkedRadioButtonId)
            LogUtils.d(TAG, "initListeners: radioButton=$radioButton, i=$i, mFloatRadioButton=$mFloatRadioButton, mResidentRadioButton=$mResidentRadioButton")
            when (radioButton) {
                mFloatRadioButton -> {
                    mFloatTextView?.setTextColor(selectedColor)
                    mResidentTextView?.setTextColor(noSelectedColor)
                    mCheckedChangeFloatListeners?.accept(true)
                }

                mResidentRadioButton -> {
                    mFloatTextView?.setTextColor(noSelectedColor)
                    mResidentTextView?.setTextColor(selectedColor)
                    mCheckedChangeFloatListeners?.accept(false)
                }

                else -> {}
            }
        }
    }

    /**
     * Uses only the horizontal bounds and halves the float button's width with integer division.
     * With width 1000, a margin dimension of 50 and button widths of 100, the content width is
     * 900. The float button then sits at 900/4 - 50 = 175, and the resident button at 225*3 - 150
     * = 525.
     */
    private fun layoutRadioButtons(l: Int, t: Int, r: Int, b: Int) {
        mFloatRadioButton?.let { floatButton ->
            (floatButton.measuredWidth.let { floatButtonWidth ->
                floatButton.translationX =
                    ((r - l) - context.resources.getDimension(R.dimen.taskbar_guide_select_panel_content_margin_horizontal) * 2) / NUM_4 - (floatButtonWidth / 2)
            })
        }

        mResidentRadioButton?.let { residentButton ->
            (residentButton.measuredWidth.let { residentButtonWidth ->
                residentButton.translationX =
                    (((r - l) - context.resources.getDimension(R.dimen.taskbar_guide_select_panel_content_margin_horizontal) * 2) / NUM_4) * NUM_3 - (residentButtonWidth / 2f * NUM_3)
            })
        }
    }

    /**
     * Reports true only when the float button exists and is checked, otherwise false.
     */
    private fun updateIfFloatIsChecked(updateConsumer: Consumer<Boolean>) {
        updateConsumer.accept(mFloatRadioButton != null && mFloatRadioButton!!.isChecked)
    }

    /**
     * Detaches the consumer, so later selections are no longer reported.
     */
    fun notifyDismiss() {
        mCheckedChangeFloatListeners = null
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        LogUtils.d(TAG, "onFinishInflate")
        // The listener is attached before the tablet setup and the initial colour pass.
        initListenters()
        // Using the tablet picture resources.
        if (AppFeatureUtils.isTablet()) {
            // Both animation views get the tablet height before their content is replaced, and a
            // missing view is skipped.
            val jsonAnimView = findViewById<EffectiveAnimationView>(R.id.taskbar_float_type_json)
            if (jsonAnimView != null) {
                jsonAnimView.layoutParams.apply {
                    height =
                        jsonAnimView.context.resources.getDimension(R.dimen.taskbar_guide_select_panel_effective_anim_height_tablet)
                            .toInt()
                }
                jsonAnimView.clearAnimation()
                // Using the first picture resource.
                jsonAnimView.setAnimation(R.raw.taskbar_selecte_recommend_tablet)
            }

            val residentTypeView =
                findViewById<EffectiveAnimationView>(R.id.taskbar_resident_type_json)
            if (residentTypeView != null) {
                residentTypeView.layoutParams.apply {
                    height =
                        residentTypeView.context.resources.getDimension(R.dimen.taskbar_guide_select_panel_effective_anim_height_tablet)
                            .toInt()
                }
                residentTypeView.clearAnimation()
                // Using the second picture resource.
                residentTypeView.setImageResource(R.drawable.taskbar_select_resident_tablet)
            }
        }
        // Colours the labels for a float start state. A resident start state is not recoloured
        // here.
        updateIfFloatIsChecked(Consumer { isChecked -> onFloatCheckedChanged(this, isChecked) })
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Translations use the measured widths from the current pass and are set before the
        // children are laid out.
        layoutRadioButtons(l, t, r, b)
        super.onLayout(changed, l, t, r, b)
    }

    fun setCheckedChangeFloatListener(checkedListener: Consumer<Boolean>) {
        mCheckedChangeFloatListeners = checkedListener
        // The new consumer is called at once with the current float state, so it starts in step
        // with the radio group.
        updateIfFloatIsChecked(checkedListener)
    }
}
