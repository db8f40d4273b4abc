/*
 * Builds a layout XML from the launcher database's backup data. It passes the data a backup plugin
 * reads to a layout-visualization helper, then runs that helper's start, backing-up and end steps
 * in order. Both collaborators are created with the object. They are set to null once a call gets
 * as far as those steps, so each later call on the same instance stops at the first guard and
 * returns false.
 */
package com.android.launcher.sellmode

import android.content.Context

import com.android.launcher.backup.backrestore.backup.LauncherBackupPlugin
import com.android.launcher.backup.backrestore.layoutvisualization.LayoutVisualizationHelper
import com.oplus.basecommon.log.LogUtils

class SaleModeGenerateXmlHelper(val mContext: Context) {

    private var mLauncherBackupPlugin: LauncherBackupPlugin? = LauncherBackupPlugin()
    private var mLayoutVisualizationHelper: LayoutVisualizationHelper? = LayoutVisualizationHelper()

    private fun clear() {
        mLauncherBackupPlugin = null
        mLayoutVisualizationHelper = null
    }

    fun generateXmlAndSave(): Boolean {
        val launcherBackupPlugin = mLauncherBackupPlugin
        // Both collaborators must still be present; either one is null once clear() has run after
        // an earlier call.
        if (launcherBackupPlugin == null ||
            mLayoutVisualizationHelper == null) {
            LogUtils.d(TAG, "generateXmlAndSave failed. whether mLauncherBackupPlugin is null = " +
                    "${mLauncherBackupPlugin == null}. whether mLayoutVisualizationHelper is null = " +
                    "${mLayoutVisualizationHelper == null}.")
            return false
        }

        val backupDataModelMap =
            launcherBackupPlugin.getBackupDataModeMapFromDB(mContext)
        // isNullOrEmpty also treats a null map from the plugin as a failure. This exit happens
        // before clear(), so the instance can still be used again.
        if (backupDataModelMap.isNullOrEmpty()) {
            LogUtils.d(TAG, "generateXmlAndSave failed, backupDataModelMap is empty")
            return false
        }

        mLayoutVisualizationHelper?.setBackupData(
            backupDataModelMap,
            mLauncherBackupPlugin?.getXmlBackupLayoutVisualizationFilePathMap()
        )
        var isSuccess = false
        // The && chain stops at the first step that returns false or null, so onBackupEnd runs
        // only if both earlier steps returned true.
        if (mLayoutVisualizationHelper?.onBackupStart() == true &&
            mLayoutVisualizationHelper?.onBackingUp() == true &&
            mLayoutVisualizationHelper?.onBackupEnd() == true) {
            isSuccess = true
        }

        // Runs whether the steps succeeded or not, which makes this instance unusable for further
        // generation.
        clear()
        return isSuccess
    }

    companion object {
        const val TAG = "SaleModeGenerateXmlHelper"
        const val LAUNCHER_SAVE_SALEMODE_LAYOUT_XML_LOCATION = "/data/oplus/common/"
        const val LAUNCHER_SAVE_SALEMODE_FILENAME = "default_workspace_sale.xml"
        const val LAUNCHER_SEND_PERMISSION_FOR_SALEMODE = "com.oppo.daydreamvideo"
    }
}
