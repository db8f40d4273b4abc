/*
 * Coordinates app uninstalls that the family space feature may block, and also checks whether
 * cloned apps are disabled. startFamilySpaceVerifier stores PendingRequestArgs on the launcher,
 * then starts the settings uninstall activity with request code REQUEST_CHECK_UNINSTALLABLE.
 * handleActivityResult takes such arguments together with a result, and if the activity allowed
 * it, starts the uninstall through UninstallRemoveAppPanel. isFamilySpaceDefendedPackage combines
 * three checks: the family guard package name, a view type of 0, and the system setting read by
 * isFamilySpaceDefended.
 */
package com.android.launcher.familyspace

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.LauncherApps
import android.os.UserHandle
import android.provider.Settings
import com.android.common.config.ConfigLogUtils
import com.android.common.config.FeatureOption
import com.android.common.multiapp.MultiAppManager
import com.android.launcher.Launcher
import com.android.launcher.UninstallRemoveAppPanel
import com.android.launcher.model.UninstallItemInfoWithIcon
import com.android.launcher3.LauncherAppState
import com.android.launcher3.model.data.AppInfo
import com.android.launcher3.model.data.ItemInfoWithIcon
import com.android.launcher3.util.PendingRequestArgs
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.basecommon.thread.OplusExecutors
import kotlin.jvm.JvmStatic

object FamilySpaceUtil {
    private const val TAG = "FamilySpaceUtil"
    private const val FAMILY_SPACE_DEFENDED_VALUE = 15
    private const val SETTING_FAMILY_SPACE_DEFENDED = "oplus_system_family_defend"
    const val REQUEST_CHECK_UNINSTALLABLE = 1000

    @JvmStatic
    fun handleActivityResult(
        context: Context,
        resultCode: Int,
        intent: Intent?,
        requestArgs: PendingRequestArgs
    ) {
        LogUtils.d(
            TAG,
            "handleActivityResult: resultCode:" + resultCode + ", reqArgs: " +
                    requestArgs
        )
        // Continues only when the result is OK and the returned intent carries uninstall_continue
        // set to true. A missing intent or a missing extra counts as a refusal.
        if (resultCode == Activity.RESULT_OK && intent != null &&
            intent.getBooleanExtra("uninstall_continue", false)
        ) {
            val uninstallRemoveAppPanel = UninstallRemoveAppPanel(context)
            val uninstallItemInfo = AppInfo().apply {
                copyFrom(requestArgs)
                componentName = requestArgs.targetComponent
            }
            // Both branches pass the same isLauncherDialogShown value to
            // startFamilySpaceUninstall. Only the not-shown path waits for the icon cache lookup
            // first.
            if (!requestArgs.isLauncherDialogShown) {
                // Load the title and icon first, then start the uninstall on the main thread
                val iconLoadTask = IconLoadTask(context, uninstallItemInfo) {
                    uninstallRemoveAppPanel.startFamilySpaceUninstall(
                        uninstallItemInfo,
                        requestArgs.isLauncherDialogShown
                    )
                }
                OplusExecutors.getMODEL_EXECUTOR().execute(iconLoadTask)
            } else {
                uninstallRemoveAppPanel.startFamilySpaceUninstall(
                    uninstallItemInfo,
                    requestArgs.isLauncherDialogShown
                )
            }
        } else {
            LogUtils.d(TAG, "handleActivityResult: Uninstall request failed")
        }
    }

    @JvmStatic
    fun isCloneAppEnabled(context: Context, packageName: String?, user: UserHandle): Boolean {
        // Starts as true, so a non-clone user or a null package name is reported as enabled. A
        // missing LauncherApps service counts as disabled.
        var enabled = true
        if (MultiAppManager.getInstance().isMultiAppUserHandle(user) && packageName != null) {
            val launcherApps = context.getSystemService(
                LauncherApps::class.java
            )
            if (launcherApps == null || !launcherApps.isPackageEnabled(
                    packageName, user
                )
            ) {
                enabled = false
            }
            LogUtils.d(TAG, "Cloned Package : $packageName , enabled: $enabled")
        }
        return enabled
    }

    @JvmStatic
    fun isFamilySpaceDefended(context: Context): Boolean {
        if (isFeatureSupported()) {
            val defendStatusValue = Settings.System.getInt(
                context.contentResolver,
                SETTING_FAMILY_SPACE_DEFENDED, 0
            )
            ConfigLogUtils.logValue(
                defendStatusValue,
                "$SETTING_FAMILY_SPACE_DEFENDED = ", TAG
            )
            // Masks the low four bits and requires the result to equal exactly 1. A setting of 1
            // or 17 gives true, while 0 (the default when unset), 3 or 15 gives false.
            if (defendStatusValue and FAMILY_SPACE_DEFENDED_VALUE == 1) {
                return true
            }
        }
        return false
    }

    const val FAMILYSPACE_PKG: String = "com.coloros.familyguard"
    @JvmStatic
    fun isFeatureSupported(): Boolean = !FeatureOption.isExp
    private const val UNINSTALL_ACTION = "oplus.intent.action.settings.UNINSTALL_APP"

    private const val KEY_SOURCE = "source"

    /**
     * Executed on the model executor in handleActivityResult. It fills itemInfo's title and icon
     * through the icon cache, then hands callbacks to the main executor, so callbacks run only
     * after that lookup has returned.
     */
    class IconLoadTask(
        val context: Context, val itemInfo: AppInfo,
        val callbacks: Runnable
    ) :
        Runnable {
        override fun run() {
            LauncherAppState.getInstance(context).iconCache.getTitleAndIcon(itemInfo, true)
            Executors.MAIN_EXECUTOR.execute(callbacks)
        }
    }

    @JvmStatic
    fun isFamilySpaceDefendedPackage(
        context: Context,
        uninstallItemInfo: UninstallItemInfoWithIcon?
    ): Boolean {
        // Returns false early if the item, its inner info or its target package is null.
        val targetPackage = uninstallItemInfo?.itemInfoWithIcon?.targetPackage ?: return false
        if ((FAMILYSPACE_PKG == targetPackage) &&
            uninstallItemInfo.viewType == 0 &&
            isFamilySpaceDefended(context)
        ) {
            return true
        }
        return false
    }

    @JvmStatic
    fun startFamilySpaceVerifier(
        launcher: Launcher, itemInfoWithIcon: ItemInfoWithIcon,
        launcherDialogCompleted: Int
    ) {
        LogUtils.d(
            TAG, "startFamilySpaceVerifier: launcherDialog: " +
                    launcherDialogCompleted
        )
        val intent = Intent(UNINSTALL_ACTION)
            .addFlags(
                Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED or
                        Intent.FLAG_ACTIVITY_NO_ANIMATION
            )
            .putExtra(KEY_SOURCE, launcher.getPackageName())
        // Stored before startActivityForResult, so the pending arguments already exist when a
        // result for request code 1000 comes back.
        launcher.setWaitingForResult(
            PendingRequestArgs.forFamilySpaceIntent(
                REQUEST_CHECK_UNINSTALLABLE,
                launcherDialogCompleted, intent, itemInfoWithIcon
            )
        )
        launcher.startActivityForResult(
            intent,
            REQUEST_CHECK_UNINSTALLABLE,
            null
        )
    }
}
