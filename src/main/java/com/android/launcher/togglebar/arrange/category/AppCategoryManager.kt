/*
 * Builds and applies the category arrangement of the workspace on top of the shared arrange base
 * class. dataPrepare clones the background data model. It then has one helper sort widgets, cards
 * and stacks, classify workspace items and lay all items onto screens, and stores the result as
 * screen data. applyForDataBase later orders folder contents, converts ids through the same helper
 * and then defers to the base class, so it relies on dataPrepare having run first.
 */
package com.android.launcher.togglebar.arrange.category

import android.content.Context

import com.android.common.config.FeatureOption
import com.android.launcher.Launcher
import com.android.launcher.togglebar.animation.ArrangeLayoutSpringAnimationHelper
import com.android.launcher.togglebar.arrange.ArrangeManagerCommon
import com.android.launcher.togglebar.arrange.category.utils.AppCategoryHelper
import com.android.launcher.togglebar.controller.ToggleBarArrangeUIController
import com.android.launcher3.R
import com.android.launcher3.model.data.FolderInfo

import kotlinx.coroutines.CoroutineScope

/**
 * 应用分类整理场景
 **/
class AppCategoryManager(
    launcher: Launcher,
    job: CoroutineScope,
    uiController: ToggleBarArrangeUIController
) : ArrangeManagerCommon(launcher, job, uiController) {
    companion object {
        private const val TAG = "AppCategoryManager"
    }

    /**
     * One helper per manager; its later calls take no arguments, so it carries what earlier calls
     * gathered.
     */
    private val mAppCategoryHelper = AppCategoryHelper(launcher, this)

    override fun dataPrepare() {
        val dataModel = cloneArrangeBgDataModel()
        mAppCategoryHelper.sortAndResizeWidgetsAndCards(
            dataModel.appWidgets,
            dataModel.cards,
            dataModel.stacks
        )
        // Classification must come before arrangeAllItemsOnScreen, which takes no input and lays
        // out what the helper has collected.
        mAppCategoryHelper.classifyCurrentWorkspaceItems(dataModel.workspaceItems)
        // A work folder goes into mLastView only when the helper returns one.
        mAppCategoryHelper.getWorkFold()?.let {
            mLastView.add(it)
        }
        val screenData = mAppCategoryHelper.arrangeAllItemsOnScreen()
        setScreenData(screenData, true)
        // Set only after the screen data is stored, so the flag never reports data that is still
        // being built.
        mArrangeDataFinish = true
    }

    override fun getTile(context: Context): String {
        return context.getString(R.string.app_category_arrange)
    }

    override fun getCustomMessage(context: Context): String {
        // Three outcomes: with a card to create, FeatureOption.isExp picks one of two clock
        // strings; otherwise the plain secondary text.
        return if (mCreateBreenoCard) {
            if (FeatureOption.isExp) {
                context.getString(R.string.apply_category_secondary_content_clock_ai)
            } else {
                context.getString(R.string.apply_category_secondary_content_clock_breeno)
            }
        } else {
            context.getString(R.string.apply_category_secondary_content)
        }
    }

    override fun playApplyAnim(isFromBreeno: Boolean) {
        super.playApplyAnim(isFromBreeno)
        // The tips flag is raised after the base animation call.
        ArrangeLayoutSpringAnimationHelper.getInstance().setShouldShowArrangeCategoryTips(true)
    }

    override fun applyForDataBase() {
        for (workspaceData in mScreenData) {
            for (info in workspaceData.workspaceItems) {
                // item type 3: folder
                if (info.itemType == 3) {
                    (info as? FolderInfo)?.contents?.let {
                        // The safe cast skips type-3 items that are not FolderInfo or whose
                        // contents are null, and a list of zero or one item is already ordered.
                        if (it.size > 1) {
                            // folder contents ordered by weight, highest first
                            it.sortByDescending { item -> item.weight }
                        }
                    }
                }
            }
        }
        // Ids are converted before the base class applies the data, so that step sees converted
        // ids.
        mAppCategoryHelper.convertVirtualIdToReally()
        super.applyForDataBase()
    }


    fun setCreateBreenoCard(createBreenoCard: Boolean) {
        mCreateBreenoCard = createBreenoCard
    }
}
