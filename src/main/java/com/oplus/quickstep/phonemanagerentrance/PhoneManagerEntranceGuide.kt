/*
 * Shows a tooltip beside the clean-storage view and records in shared preferences that it has been
 * shown. init must run first: it loads the stored flag once into hasShowGuide, and only when the
 * entrance is supported; callers read it through hasShowGuide(). showPhoneManagerEntranceTip
 * builds the tooltip, records the flag and keeps the tooltip so that dismiss() can close it. The
 * tooltip's dismiss listener and reset() both clear that reference.
 */
package com.oplus.quickstep.phonemanagerentrance

import android.content.Context
import android.view.View
import com.android.launcher3.R
import com.android.launcher3.aer.OplusSharedPreferenceHelper
import com.garberex.appcompat.tooltips.COUIToolTips
import com.oplus.basecommon.log.LogUtils
import java.lang.ref.WeakReference

private const val TAG = "PhoneManagerEntranceGuide"
/**
 * Boolean preference key; it is the only key updateAndRecordPref accepts.
 */
private const val PHONE_MANAGER_ENTRANCE_FIRST_DISPLAY = "Phone_Manager_Entrance_First_Display_tip_key"

object PhoneManagerEntranceGuide {

    @Volatile
    private var hasInitial: Boolean = false

    private var hasShowGuide = false

    private var showPhoneManagerEntranceTip: COUIToolTips? = null

    /**
     * 更新Tip状态，将tip的显示状态存储到sp中
     * @param tipKey sp存储的key
     * @param mContext 上下文引用
     */
    private fun updateAndRecordPref(tipKey: String, mContext: Context) {
        val sp = OplusSharedPreferenceHelper.getInstance(mContext)
        // Sets the in-memory flag and the stored flag together, so hasShowGuide() is true at once
        // without rereading preferences.
        if (tipKey == PHONE_MANAGER_ENTRANCE_FIRST_DISPLAY) {
            hasShowGuide = true
            sp.putBooleanPref(PHONE_MANAGER_ENTRANCE_FIRST_DISPLAY, true)
        } else {
            // Any other key is only logged; neither flag changes.
            LogUtils.w(TAG, "updateAndRecordPref, error key: $tipKey")
        }
    }

    fun dismiss() {
        // When the entrance is no longer shown, an open tooltip is left as it is.
        if (PhoneManagerEntranceManger.needShowPhoneManagerEntranceAtLast()) {
            if (showPhoneManagerEntranceTip?.isShowing == true) {
                showPhoneManagerEntranceTip?.dismiss()
            }
        }
    }

    fun hasShowGuide(): Boolean {
        LogUtils.w(TAG, "hasShowGuide: $hasShowGuide")
        return hasShowGuide
    }

    @Synchronized
    fun init(context: Context) {
        if (hasInitial) {
            return
        }
        hasInitial = true
        val sp = OplusSharedPreferenceHelper.getInstance(context)
        // On unsupported devices the flag is false whatever value is stored.
        hasShowGuide = if (PhoneManagerEntranceManger.supportPhoneManagerEntrance()) {
            sp.getBooleanPref(PHONE_MANAGER_ENTRANCE_FIRST_DISPLAY, false)
        } else {
            false
        }
    }

    fun reset() {
        showPhoneManagerEntranceTip = null
    }

    fun showPhoneManagerEntranceTip(cleanMemory: View?) {
        if (cleanMemory == null) {
            return
        }
        /**
         * 防止view泄漏
         */
        val mContext = WeakReference(cleanMemory.context).get() ?: return
        val tips = COUIToolTips(mContext)
        tips.apply {
            setContent(mContext.getString(R.string.oplus_string_click_clean_storage))
            setOnCloseIconClickListener { dismiss() }
            showWithDirection(cleanMemory, 4)
            // The flag is stored as soon as the tooltip is shown, not when the user closes it.
            updateAndRecordPref(PHONE_MANAGER_ENTRANCE_FIRST_DISPLAY, mContext)
            setOnDismissListener {
                // Clears the reference so a later dismiss() finds no tooltip to close.
                showPhoneManagerEntranceTip = null
            }
            showPhoneManagerEntranceTip = this
        }
    }
}
