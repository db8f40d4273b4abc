/*
 * Runs a two-step tablet layout upgrade confirmation inside an activity that has no views of its
 * own. onCreate reads the upgrade source from the intent, records an OTA showing and builds the
 * first dialog. That dialog's positive button only sets mNeedShowSecondUpgradeDialog. Its dismiss
 * listener reads the flag and either opens the second, reset-warning dialog or finishes the
 * activity. Confirming the second dialog runs startLoadNewLayout, which switches the grid and
 * saves it in several stores, and its dismissal finishes the activity. A UI mode change dismisses
 * whichever dialog is showing, so that same dismiss path is taken.
 */
package com.android.launcher.guide.tabletupgrade

import android.content.DialogInterface
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.util.Pair
import android.view.WindowManager
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.android.common.config.FeatureOption
import com.android.common.util.AppFeatureUtils
import com.android.common.util.LauncherLayoutUtils
import com.android.launcher.Launcher
import com.android.launcher.UiConfig
import com.android.launcher.guide.DrawerGuideManager
import com.android.launcher.mode.LauncherModeManager
import com.android.launcher.togglebar.LayoutSettingsHelper
import com.android.launcher.togglebar.WordlessDesktopHelper
import com.android.launcher3.LauncherState
import com.android.launcher3.R
import com.android.launcher3.statemanager.StateManager
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder
import com.garberex.appcompat.dialog.widget.COUIAlertDialogMessageView
import com.garberex.appcompat.dialog.widget.COUIDialogTitle
import com.oplus.basecommon.log.LogUtils
import com.oplus.launchercommon.statistics.StatisticsHelper
import java.util.HashMap

class TabletUpgradeNewLayoutDialogActivity : AppCompatActivity() {

    /**
     * Holds one of the UPGRADE_WHEN_* values from the intent. It falls back to the OTA source when
     * the extra is absent.
     */
    private var mUpgradeSource = 0
    /**
     * The configuration captured in onCreate. onConfigurationChanged diffs each new configuration
     * against it.
     */
    private var mOldConfig: Configuration? = null
    private var mUpgradeDialog: AlertDialog? = null
    private var mSecondUpgradeDialog: AlertDialog? = null
    /**
     * Carries the first dialog's positive click into its dismiss listener. This way the second
     * dialog opens only after the first has closed, not on top of it.
     */
    private var mNeedShowSecondUpgradeDialog = false

    companion object {
        private const val TAG = "TabletUpgradeNewLayoutDialogActivity"
        const val UPGRADE_WHEN_OTA_COMPLETED = 0
        const val UPGRADE_WHEN_CLICK_DESKTOP_SETTINGS = 1
        const val UPGRADE_WHEN_ADD_CARD = 2
        /**
         * The intent extra key that showTabletUpgradeGuide uses to pass the source.
         */
        const val UPGRADE_SOURCE = "upgrade_source"
        private const val KEY_NEW_TABLET_LAYOUT = "new_tablet_layout"
    }

    override fun finish() {
        super.finish()
        // Applies the same fade on exit that onCreate applies on entry.
        overridePendingTransition(R.anim.coui_fade_in_fast, R.anim.coui_fade_out_fast)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so that the fade replaces the default open transition.
        overridePendingTransition(R.anim.coui_fade_in_fast, R.anim.coui_fade_out_fast)
        super.onCreate(savedInstanceState)

        //端侧控制关闭大屏底座2.0功能拦截
        if (AppFeatureUtils.isDisableUseTabletNewLayout()) {
            if (LogUtils.isLoggableInfo()){
                LogUtils.i(TAG,"onCreate : disable use tablet new layout!")
            }
            finish()
            // Returning right after finish means no dialog is built and the OTA marker is not
            // written.
            return
        }

        mOldConfig = resources.configuration
        val intent = intent
        mUpgradeSource = intent.getIntExtra(UPGRADE_SOURCE, UPGRADE_WHEN_OTA_COMPLETED)
        // Only the OTA source writes the marker, which makes isNeedShowUpgradeGuideWhenOTA return
        // false from then on. Openings from settings or card adding can repeat.
        if (mUpgradeSource == UPGRADE_WHEN_OTA_COMPLETED) {
            TabletUpgradeNewLayoutHelper.setTabletUpgradeGuideDisplayedByOta()
        }
        // The pair is read as (cols, (rows, _)). For example, (8, (4, _)) makes the first dialog
        // use the 8x4 illustration. The actual switch in startLoadNewLayout reads
        // UiConfig.getSupportLayout() instead.
        val gridTargetSize = UiConfig.getNewTabletLayout().first()
        createUpgradeDialog(gridTargetSize)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val config = mOldConfig
        // diff returns a mask of changed fields, and masking it with CONFIG_UI_MODE reacts only to
        // UI mode changes. Dismissing goes through the dismiss listeners, so the activity
        // finishes, or it moves on to the second dialog if the first one's positive button was
        // already pressed.
        if (config != null && config.diff(newConfig).and(ActivityInfo.CONFIG_UI_MODE) != 0) {
            if (mUpgradeDialog?.isShowing == true) {
                mUpgradeDialog?.dismiss()
            }
            if (mSecondUpgradeDialog?.isShowing == true) {
                mSecondUpgradeDialog?.dismiss()
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // UI Manager
    ///////////////////////////////////////////////////////////////////////////
    private fun createUpgradeDialog(targetLayout: Pair<Int, Pair<Int, Int>>) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "createUpgradeDialog : create upgrade dialog, mUpgradeSource = $mUpgradeSource")
        }

        // The add-card source picks alternate title and message strings. It also passes false as
        // the third positive-button argument, while the other two sources pass true.
        val isInternational = (mUpgradeSource == UPGRADE_WHEN_ADD_CARD)
        // For example, a target of (8, (4, _)) gets the taller 8x4 image height and the 8x4
        // illustration. Any other grid, such as (10, (6, _)), keeps the layout's height and uses
        // the 10x6 illustration.
        val is8x4Layout = (targetLayout.first == 8 && targetLayout.second.first == 4)

        val content = layoutInflater.inflate(R.layout.tablet_layout_upgrade_guide_content, null)
        val imageView = content.findViewById<ImageView>(R.id.tablet_upgrade_imageview)
        val title = content.findViewById<COUIDialogTitle>(R.id.tablet_upgrade_title)
        val message = content.findViewById<COUIAlertDialogMessageView>(R.id.tablet_upgrade_message)

        message.setText(
            if (isInternational) R.string.popup_box_upgrade_suggestion_content_for_breeno_us_card
            else R.string.tablet_popup_box_upgrade_suggestion_content_second_edition
        )
        title.setText(
            if (isInternational) R.string.tablet_new_layout_upgrade_desktop_layout
            else R.string.brand_new_tablet_desktop_layout
        )

        if (is8x4Layout) {
            val imageLayoutParams = imageView.layoutParams
            imageLayoutParams.height = resources.getDimensionPixelSize(
                R.dimen.tablet_upgrade_guide_container_imageview_height8x4
            )
            imageView.layoutParams = imageLayoutParams
        }
        imageView.setImageResource(
            if (is8x4Layout) R.drawable.tablet_upgrade_dialog_illustration8x4
            else R.drawable.tablet_upgrade_dialog_illustration10x6
        )

        val builder = COUIAlertDialogBuilder(this)
        builder.setView(content)
        // Every way of closing the first dialog ends here. After a positive click the second
        // dialog is built. The negative button, back key or a UI mode change instead finish the
        // activity.
        builder.setOnDismissListener {
            if (mNeedShowSecondUpgradeDialog) {
                createSecondUpgradeDialog(targetLayout)
                // Cleared after use so that the flag only ever reflects the current first dialog's
                // click.
                mNeedShowSecondUpgradeDialog = false
            } else {
                closeDialog()
            }
        }
        builder.setNegativeButton(
            R.string.tablet_new_layout_process_later, null
        )
        builder.setPositiveButton(
            R.string.tablet_new_layout_go_to_upgrade,
            DialogInterface.OnClickListener { dialog, _ ->
                mNeedShowSecondUpgradeDialog = true
            },
            !isInternational
        )
        mUpgradeDialog = builder.create()
        val window =
            if (mUpgradeDialog == null) null else mUpgradeDialog!!.window
        // Keeps the soft keyboard hidden while the dialog is shown.
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        if (mUpgradeDialog != null) {
            // Taps outside do not close the dialog, so it closes only through a button, the back
            // key or onConfigurationChanged.
            mUpgradeDialog!!.setCanceledOnTouchOutside(false)
            mUpgradeDialog?.show()
        }
        // Runs on the builder after show() has been called on the dialog it created.
        builder.updateViewAfterShown()
    }

    private fun createSecondUpgradeDialog(targetLayout: Pair<Int, Pair<Int, Int>>) {
        // Only cols and rows go into the label. For example, (10, (6, _)) gives "10x6", which is
        // filled into the reset-warning message.
        val newLayout = StringBuilder().append(targetLayout.first).append("x")
            .append(targetLayout.second.first)

        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                TAG,
                "createSecondUpgradeDialog : create second upgrade dialog, newLayout = $newLayout"
            )
        }

        val builder = COUIAlertDialogBuilder(this)
        builder.setTitle(
            R.string.tablet_new_layout_confirm_upgrade_desktop
        )
        builder.setMessage(
            this.getString(
                R.string.upgrading_desktop_will_reset_desktop_layout,
                newLayout.toString()
            )
        )

        // Both buttons and the back key end here and finish the activity. The positive button runs
        // startLoadNewLayout first, in its click listener.
        builder.setOnDismissListener {
            closeDialog()
        }
        builder.setNegativeButton(
            R.string.tablet_new_layout_process_later, null
        )
        builder.setPositiveButton(
            R.string.tablet_new_layout_upgrade_now,
            DialogInterface.OnClickListener { dialog, which -> startLoadNewLayout() })
        mSecondUpgradeDialog = builder.create()
        val window =
            if (mSecondUpgradeDialog == null) null else mSecondUpgradeDialog!!.window
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        if (mSecondUpgradeDialog != null) {
            mSecondUpgradeDialog!!.setCanceledOnTouchOutside(false)
            mSecondUpgradeDialog?.show()
        }
        builder.updateViewAfterShown()
    }

    /**
     * Hands the launcher's current device profile to the apps view on the launcher's UI thread.
     * This happens only when the upgrade feature is supported, the new tablet layout is in use and
     * the launcher is in drawer mode. A null launcher, apps view or device profile skips it
     * silently.
     */
    private fun refreshDrawerLayoutIfNeeded(launcher: Launcher?) {
        val instance = LauncherModeManager.getInstance()
        if (launcher == null) {
            return
        }
        if (!(FeatureOption.isSupportNewTabletLayoutUpgrade() && instance.isUseNewLayoutForTablet() && instance.isInDrawerMode)) {
            return
        }
        LogUtils.d(TAG, "refreshDrawerLayoutIfNeeded")
        val appsView = launcher.appsView
        if (appsView == null) {
            return
        }
        val dp = launcher.deviceProfile
        if (dp == null) {
            return
        }
        launcher.runOnUiThread { appsView.onDeviceProfileChanged(dp) }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Do The Real Upgrade
    ///////////////////////////////////////////////////////////////////////////
    private fun startLoadNewLayout() {
        // All steps share one try block, so the first failure is logged and skips every later
        // step. The activity still finishes through the dismiss listener.
        try {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "startLoadNewLayout : start load tablet new layout.")
            }

            // A launcher that is created but not in NORMAL state is moved there without animation
            // before the grid changes.
            val launcher = com.android.launcher3.Launcher.ACTIVITY_TRACKER.getCreatedActivity() as Launcher?
            if (launcher != null && !launcher.isInState(LauncherState.NORMAL)) {
                val stateManager: StateManager<LauncherState>? = launcher.stateManager
                if (stateManager != null) {
                    stateManager.goToState(LauncherState.NORMAL, false)
                }
            }

            val manager = LauncherModeManager.getInstance()
            if (manager != null) {
                // The flag is saved before the grid is switched. Outside drawer mode, the
                // drawer-used marker is also set to false.
                manager.saveUseTabletNewLayoutFlagToSP(2)
                if (!manager.isInDrawerMode) {
                    DrawerGuideManager.setUsedDrawerMode(this, false)
                }
            }

            // Reads cols from first and rows from second.first. For example, (10, (6, _)) gives
            // cols 10 and rows 6, the layout id "10_by_6" and the statistics value "10x6".
            val newLayout = UiConfig.getSupportLayout().first()
            val cols = newLayout.first
            val rows = newLayout.second.first
            LauncherLayoutUtils.switchCellsLayout(this, cols, rows, false)

            val modeManager = LauncherModeManager.getInstance()
            if (modeManager != null) {
                // The same cols and rows are written to the mode manager, the wordless desktop
                // helper and the layout settings before the layout id is applied.
                modeManager.saveAllModeLayout(cols, rows)
            }
            WordlessDesktopHelper.saveCurrentHaveWordsLayoutCellXY(cols, rows)
            LayoutSettingsHelper.saveLayoutInfo(this, cols, rows)

            val newLayoutId = cols.toString() + "_by_" + rows.toString()
            LauncherLayoutUtils.changeCellsLayout(this, newLayoutId)
            // Runs after changeCellsLayout, so the drawer picks up the device profile as it stands
            // once the grid has changed.
            refreshDrawerLayoutIfNeeded(launcher)

            val newTabletLayout = cols.toString() + "x" + rows.toString()
            statsUpgradeNewTabletLayout(newTabletLayout)
        } catch (e: Throwable) {
            LogUtils.e(TAG, "startLoadNewLayout : load tablet new layout fail. error message = " + e.message)
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Util
    ///////////////////////////////////////////////////////////////////////////
    private fun statsUpgradeNewTabletLayout(newLayout: String) {
        val map: MutableMap<String, String> = HashMap()
        // Records the grid label under KEY_NEW_TABLET_LAYOUT in the upgrade statistics event.
        map[KEY_NEW_TABLET_LAYOUT] = newLayout
        StatisticsHelper.getInstance(this)
            .onEvent("upgrade_new_tablet_layout", map, true)
    }

    private fun closeDialog() {
        // Both dialogs' dismiss paths end here, which closes the activity with the fade set in
        // finish.
        finish()
    }
}
