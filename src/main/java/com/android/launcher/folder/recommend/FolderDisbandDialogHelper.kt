/*
 * Shows a confirmation dialog for removing an item and ties its lifetime to the home key.
 * showDisbandFolderConfirmDialog builds the dialog with localized title and button texts and sends
 * its clicks to a FolderDisbandDialogCallback. That callback reads this helper's launcher,
 * itemInfo, originalView and dialog. A home key press or long press dismisses the dialog, and any
 * dismissal stops the home key observer. Both lateinit fields are first set by that method, so
 * dialog and homeKeyObserver must not be read before it runs.
 */
package com.android.launcher.folder.recommend

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.TextView

import com.android.launcher.HomeKeyObserver
import com.android.launcher.Launcher
import com.android.launcher.settings.LauncherSettingsUtils
import com.android.launcher3.R
import com.android.launcher3.WorkspaceHelper
import com.android.launcher3.model.data.FolderInfo
import com.android.launcher3.model.data.ItemInfo

class FolderDisbandDialogHelper(
    val context: Context,
    val folderInfo: FolderInfo,
    val launcher: Launcher,
    val itemInfo: ItemInfo,
    val originalView: View,
) {
    companion object {
        private const val TAG = "FolderDisbandDialogHelper"
    }

    /**
     * Built with this helper, so the callback reaches dialog only at click time, after
     * showDisbandFolderConfirmDialog has assigned it.
     */
    private val dialogButtonClickCallback: DialogButtonClickCallback = FolderDisbandDialogCallback(this)
    lateinit var dialog: Dialog
    lateinit var homeKeyObserver: HomeKeyObserver

    private fun disbandFolder() {
        val launcher = context as Launcher
        if (LauncherSettingsUtils.checkLauncherLockedAndToast(launcher)) {
            return
        }
        val workspace = launcher.workspace
        launcher.disbandFolder(
            WorkspaceHelper.getHomescreenIconByItemId(workspace, folderInfo.id),
            folderInfo,
        )
    }

    private fun listenHomeKey() {
        homeKeyObserver = HomeKeyObserver(context)
        homeKeyObserver.setHomeKeyListener(object : HomeKeyObserver.OnHomeKeyListener {
            override fun onHomeKeyPressed() {
                dialog.dismiss()
            }

            override fun onHomeKeyLongPressed() {
                dialog.dismiss()
            }
        })
        homeKeyObserver.startListen()
    }

    fun showDisbandFolderConfirmDialog() {
        val builder = RecommendDialogBuilder(context)
            .setTitle(context.getString(R.string.recommend_dialog_confirm_remove))
            .setPositiveText(context.getString(R.string.remove_action))
            .setNegativeText(context.getString(R.string.recommend_dialog_cancel))
            .setDialogOnClickCallback(dialogButtonClickCallback)
        dialog = builder.createDialog()
        listenHomeKey()
        // Stops the observer whenever the dialog is dismissed, including dismissals made by the
        // home key listener above.
        dialog.setOnDismissListener {
            homeKeyObserver.stopListen()
        }
        dialog.show()
        // Looked up after show(), once the dialog's views exist; if no alertTitle view is found,
        // the styling is skipped.
        val titleView = dialog.findViewById<TextView>(R.id.alertTitle)
        titleView?.setTextAppearance(R.style.COUIAlertDialogTitleStyle_Recommend)
    }
}
