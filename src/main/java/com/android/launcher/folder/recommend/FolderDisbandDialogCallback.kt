/*
 * Handles the buttons of the removal dialog built by FolderDisbandDialogHelper. Negative dismisses
 * the dialog. Positive removes the item and its view through the launcher, and if the item carries
 * market recommendation info, it clears that info on the model executor.
 */
package com.android.launcher.folder.recommend

import com.android.launcher.folder.download.FolderRecommendUtils
import com.android.launcher3.model.data.WorkspaceItemInfo
import com.oplus.basecommon.thread.OplusExecutors

class FolderDisbandDialogCallback(
    val helper: FolderDisbandDialogHelper,
) : DialogButtonClickCallback {
    companion object {
        @JvmStatic
        fun removeSingleMarketInfo(helper: FolderDisbandDialogHelper) {
            FolderRecommendUtils.removeSingleMarketInfoByItemInfo(helper.itemInfo as WorkspaceItemInfo, true)
        }
    }

    override fun onNegativeButtonClick() {
        helper.dialog.dismiss()
    }

    override fun onPositiveButtonClick() {
        helper.launcher.removeItem(helper.originalView, helper.itemInfo, true)
        // This safe cast ensures that the unchecked WorkspaceItemInfo cast in
        // removeSingleMarketInfo succeeds on this path.
        val _itemInfo = (helper.itemInfo as? WorkspaceItemInfo)?.mMarketRecommendAppInfo
        if (_itemInfo != null) {
            OplusExecutors.MODEL_EXECUTOR
                .execute {
                    removeSingleMarketInfo(helper)
                }
        }
    }
}
