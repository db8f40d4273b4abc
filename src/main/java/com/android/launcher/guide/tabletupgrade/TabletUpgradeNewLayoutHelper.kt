/*
 * Holds the checks that decide whether the tablet layout upgrade guide should appear, plus the
 * call that launches its dialog activity. The checks combine the tablet feature flag,
 * LauncherModeManager's new-layout flag, the disable switch and a shared-preferences marker. That
 * marker is written by the dialog activity when it is opened with the OTA source.
 * showTabletUpgradeGuide checks the disable switch again before it starts
 * TabletUpgradeNewLayoutDialogActivity with the source in the intent.
 */
package com.android.launcher.guide.tabletupgrade

import android.content.Context
import android.content.Intent
import com.android.common.LauncherApplication
import com.android.common.util.AppFeatureUtils
import com.android.common.util.LauncherSharedPrefs
import com.android.launcher.mode.LauncherModeManager
import com.oplus.basecommon.log.LogUtils

object TabletUpgradeNewLayoutHelper {

    const val TAG = "TabletUpgradeNewLayoutHelper"

    const val DELAYED_DISPLAY_TIME = 2000L
    const val KEY_TABLET_UPGRADE_GUIDE_HAS_BEEN_DISPLAYED = "tablet_upgrade_guide_displayed_by_ota"

    @JvmStatic
    fun isNeedShowUpgradeGuideWhenOTA(): Boolean {
        // Outside an OTA update this is always false. After an OTA it is true only until the
        // dialog activity has been opened once with the OTA source and has written the marker.
        val otaUpdateFlag = LauncherModeManager.isOtaVersionUpdate()
        return if (otaUpdateFlag) isNeedShowUpgradeGuide() && !isTabletUpgradeGuideDisplayedByOta()
        else false
    }

    @JvmStatic
    fun isNeedShowUpgradeGuide(): Boolean {
        // This is isOldLayout with the disable switch added: a tablet still on the old layout,
        // with the new layout not disabled.
        return AppFeatureUtils.isTablet() && !LauncherModeManager.getInstance().isUseNewLayoutForTablet && !AppFeatureUtils.isDisableUseTabletNewLayout()
    }

    @JvmStatic
    fun isNeedShowUpgradeGuideByUSCard(): Boolean {
        // Unlike isNeedShowUpgradeGuide, this ignores the disable switch. The switch is still
        // checked when the guide is launched and again in the activity's onCreate.
        return isOldLayout()
    }

    @JvmStatic
    fun isOldLayout(): Boolean {
        return AppFeatureUtils.isTablet() && !LauncherModeManager.getInstance().isUseNewLayoutForTablet
    }

    @JvmStatic
    fun isNewLayout(): Boolean {
        return AppFeatureUtils.isTablet() && LauncherModeManager.getInstance().isUseNewLayoutForTablet
    }

    @JvmStatic
    fun isTabletUpgradeGuideDisplayedByOta(): Boolean {
        // Reads false when the marker has never been written.
        return LauncherSharedPrefs.getBoolean(
            LauncherApplication.getAppContext(),
            KEY_TABLET_UPGRADE_GUIDE_HAS_BEEN_DISPLAYED, false)
    }

    @JvmStatic
    fun setTabletUpgradeGuideDisplayedByOta() {
        LauncherSharedPrefs.putBoolean(
            LauncherApplication.getAppContext(),
            KEY_TABLET_UPGRADE_GUIDE_HAS_BEEN_DISPLAYED, true)
    }

    @JvmStatic
    fun showTabletUpgradeGuide(context: Context?, upgradeSource: Int, isNeedAddFlagNewTask: Boolean = false): Boolean {
        if (context == null) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "showTabletUpgradeGuide : unable to show tablet upgrade guide,because context == null")
            }
            return false
        }

        //端侧控制关闭大屏底座2.0功能拦截
        if (AppFeatureUtils.isDisableUseTabletNewLayout()) {
            if (LogUtils.isLoggableInfo()){
                LogUtils.i(TAG,"showTabletUpgradeGuide : disable use tablet new layout!")
            }
            return false
        }

        val intent = Intent(context, TabletUpgradeNewLayoutDialogActivity::class.java)
        if (isNeedAddFlagNewTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        intent.putExtra(TabletUpgradeNewLayoutDialogActivity.UPGRADE_SOURCE, upgradeSource)
        context.startActivity(intent)
        return true
    }
}
