/*
 * Resets the launcher to its default grid and an empty database for every mode. It returns the
 * live launcher, if there is one, to the normal state without animation. It then stores the
 * default cell counts through the mode, wordless-desktop and layout-settings helpers and switches
 * the cells layout. Next it asks the settings provider to create empty databases. Finally it
 * schedules a delayed task on the main thread that releases the group card attached before the
 * reset and forces the model to reload. True means these steps ran without throwing; the reload
 * itself happens later and is not reflected in the result.
 */
package com.android.launcher.sellmode

import android.content.Context

import com.android.common.util.LauncherLayoutUtils
import com.android.common.util.LauncherSharedPrefs
import com.android.launcher.Launcher
import com.android.launcher.UiConfig
import com.android.launcher.guide.DrawerGuideManager
import com.android.launcher.mode.LauncherModeManager
import com.android.launcher.togglebar.LayoutSettingsHelper
import com.android.launcher.togglebar.WordlessDesktopHelper
import com.android.launcher3.LauncherAppState
import com.android.launcher3.LauncherModel
import com.android.launcher3.LauncherSettings
import com.android.launcher3.LauncherState
import com.android.launcher3.card.groupcard.GroupCardView
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors

class SaleModeResetLayoutHelper(val mContext: Context) {

    fun resetLauncherLayout(): Boolean {
        try {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "resetLauncherLayout : start reset layout.")
            }
            val tracker = com.android.launcher3.Launcher.ACTIVITY_TRACKER
            // The launcher is null when no activity has been created; the later settings and
            // database steps still run in that case.
            val launcher = tracker.getCreatedActivity() as Launcher?
            if (launcher != null) {
                if (!launcher.isInState(LauncherState.NORMAL)) {
                    launcher.getStateManager()?.goToState(LauncherState.NORMAL, false)
                }
            }
            val manager = LauncherModeManager.getInstance()
            // Outside drawer mode, the drawer-used flag is reset to false.
            if (manager != null && !manager.isInDrawerMode()) {
                DrawerGuideManager.setUsedDrawerMode(mContext, false)
            }
            // default cells x and y
            val cellXY = UiConfig.getDefaultLayout()
            val x = cellXY[0]
            val y = cellXY[1]

            // save cellxy to setting before create new default db
            val layoutModeManager = LauncherModeManager.getInstance()
            // The same x and y are stored before the new database is created, so that it is built
            // for this grid.
            layoutModeManager?.saveAllModeLayout(x, y)
            WordlessDesktopHelper.saveCurrentHaveWordsLayoutCellXY(x, y)
            LayoutSettingsHelper.saveLayoutInfo(mContext, x, y)

            // For example, a default of 4 by 6 gives the layout name "4_by_6".
            val layoutName = "${x}_by_${y}"
            LauncherLayoutUtils.changeCellsLayout(mContext, layoutName)

            val workspace = launcher?.getWorkspace()
            if (workspace != null) {
                // The current page is set back to 0 before the reload, rather than keeping a page
                // index from the old layout.
                workspace.mCurrentPage = 0
            }

            // Captured now so that the card attached before the reset is the one that the delayed
            // task destroys.
            val attachedGroupCardView = GroupCardView.getAttachedInstance()

            // create new empty db for all modes
            LauncherSettings.Settings.call(
                mContext.getContentResolver(),
                "create_empty_db_all_mode"
            )
            LauncherSharedPrefs.setFirstLoadDrawerLauncherDataFlag(mContext,
                true)
            //load new db layout
            Executors.MAIN_EXECUTOR.postDelayed(
                { releaseViewAndReload(attachedGroupCardView, this) },
                FORCE_RELOAD_DELAY
            )
        } catch (t: Throwable) {
            // Any Throwable, errors included, ends in false. Steps that already ran before the
            // throw are not undone.
            LogUtils.e(TAG, "resetLauncherLayout : reset layout fail. error message = ${t.message}")
            return false
        }
        return true
    }


    companion object {
        const val TAG = "SaleModeResetLayoutHelper"
        /**
         * Delay in milliseconds before the group card is released and the model is reloaded.
         */
        const val FORCE_RELOAD_DELAY: Long = 500
        /**
         * Runs on the main executor after FORCE_RELOAD_DELAY. It takes the helper only to reach
         * its context for looking up the model.
         */
        private fun releaseViewAndReload(
            attachedGroupCardView: GroupCardView?,
            helper: SaleModeResetLayoutHelper
        ) {
            // Skipped when no group card was attached at the time of the reset.
            attachedGroupCardView?.let(GroupCardView::destroyAndRelease)
            val model: LauncherModel? =
                LauncherAppState.getInstance(helper.mContext).getModel()
            model?.forceReload()
        }
    }
}
