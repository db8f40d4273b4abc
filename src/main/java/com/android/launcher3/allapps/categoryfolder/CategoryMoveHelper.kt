/*
 * Keeps the user's per-app category overrides for the all-apps category folders in an in-memory
 * map copied from AppCategoryDatabase, and drives the dialogs that move an app between categories.
 * loadCategoryMapFromDatabase fills the map and getCategoryFromMap reads it. Moves and uninstalls
 * update both the database and the map. A move goes from showMoveCategoryDialog to
 * showMoveToCategoryDialog, then to checkAndMoveApp, which may add showConfirmMoveDialog, and ends
 * in performMove on the model executor, which writes the change and then refreshes the open folder
 * and app list on the main thread.
 */
package com.android.launcher3.allapps.categoryfolder

import android.content.Context
import android.content.DialogInterface
import com.android.common.LauncherAssetManager
import com.android.common.debug.DebugLog
import com.android.common.util.AppFeatureUtils
import com.android.common.util.BrandComponentUtils
import com.android.common.util.LauncherAnimConfig
import com.android.common.util.ToastUtils
import com.android.launcher.Launcher
import com.android.launcher3.R
import com.android.launcher3.allapps.appcategory.AppCategoryType
import com.android.launcher3.allapps.appcategory.CategoryType
import com.android.launcher3.allapps.dao.AppCategoryDatabase
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.popup.OplusAlertPopup
import com.garberex.appcompat.dialog.adapter.ChoiceListAdapter
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.basecommon.thread.OplusExecutors
import java.util.concurrent.ConcurrentHashMap

object CategoryMoveHelper {

    private const val TAG = "CategoryMoveHelper"

    /**
     * Delay in milliseconds before performMove refreshes the UI when
     * LauncherAnimConfig.isLevelAOrAPlus is false.
     */
    private const val DIALOG_DISMISS_ANIMATION_DURATION = 250L

    // key is packageName, or componentName for entries of the contacts package
    private val categoryMap = ConcurrentHashMap<String, String>()

    /**
     * Loads the stored overrides once. Later calls return early while the map holds entries,
     * unless forceReload is true. If the table is empty the map stays empty, so every non-forced
     * call queries the database again. Errors are logged and swallowed.
     */
    @JvmStatic
    fun loadCategoryMapFromDatabase(context: Context, forceReload: Boolean = false) {
        if (!forceReload && categoryMap.isNotEmpty()) {
            return
        }
        val startTime = System.currentTimeMillis()
        try {
            val database = AppCategoryDatabase.getInstance(context)
            val dao = database.appCategoryDao()
            val categories = dao.getAllCategories()
            // Entries go into a fresh map first, so a query that throws leaves the previously
            // loaded entries untouched rather than a cleared map.
            val newMap = ConcurrentHashMap<String, String>()
            categories.forEach { entity ->
                val mapKey = getMapKey(entity.packageName, entity.componentName)
                newMap[mapKey] = entity.categoryType
            }
            categoryMap.clear()
            categoryMap.putAll(newMap)
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "loadCategoryMapFromDatabase completed, size: ${categoryMap.size}")
            }
        } catch (e: Throwable) {
            DebugLog.e(TAG, "loadCategoryMapFromDatabase: SQLite error ", e)
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "loadCategoryMapFromDatabase [cost]:" + (System.currentTimeMillis() - startTime))
        }
    }

    /**
     * For the contacts package with a non-empty component, the key is the flattened component
     * name, so each of its entries gets its own category. For any other package, or a null or
     * empty component, the key is the package name. For example, a contacts entry with component
     * "pkg/.Cls" is keyed "pkg/.Cls", while any other app is keyed by its package name.
     */
    private fun getMapKey(packageName: String, componentName: String?): String {
        return if (packageName == BrandComponentUtils.getString(BrandComponentUtils.OPLUS_CONTACTS_PACKAGENAME) &&
            !componentName.isNullOrEmpty()
        ) {
            componentName
        } else {
            packageName
        }
    }

    /**
     * Get category type from map
     * @param packageName package name
     * @param componentName optional component name, can be null
     * @return category type, returns null if not found
     */
    @JvmStatic
    fun getCategoryFromMap(packageName: String, componentName: String? = null): String? {
        // Goes through getMapKey, so a contacts entry is found only when its component name is
        // passed.
        val mapKey = getMapKey(packageName, componentName)
        return categoryMap[mapKey]
    }

    /**
     * Update category in map
     * @param packageName package name
     * @param componentName component name, can be null
     * @param categoryType new category type
     */
    private fun updateCategoryMap(packageName: String, componentName: String?, categoryType: String) {
        val mapKey = getMapKey(packageName, componentName)
        categoryMap[mapKey] = categoryType
        LogUtils.d(TAG, "updateCategoryMap: $mapKey -> $categoryType")
    }

    /**
     * Remove item from map
     * @param packageName package name
     * @param componentName component name, can be null
     */
    @JvmStatic
    @JvmOverloads
    fun removeFromCategoryMap(packageName: String, componentName: String? = null) {
        val mapKey = getMapKey(packageName, componentName)
        categoryMap.remove(mapKey)
        LogUtils.d(TAG, "removeFromCategoryMap: $mapKey")
    }

    /**
     * remove deleted package from database
     * @param context context
     * @param packageName package name
     */
    @JvmStatic
    fun removeUninstallPackageInDatabase(context: Context?, packageName: String?) {
        // Does nothing when either argument is null. The lookup uses the bare package name as the
        // key, so only entries stored under their package name lead to the database delete and map
        // removal. Failures are logged.
        if (context != null && packageName != null) {
            try {
                if (categoryMap.containsKey(packageName)) {
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d(TAG, "removeUninstallPackageInDatabase $packageName")
                    }
                    AppCategoryDatabase.getInstance(context).appCategoryDao().deleteByPackage(packageName)
                    removeFromCategoryMap(packageName)
                }
            } catch (e: Throwable) {
                DebugLog.e(TAG, "deleteUninstallPackage fail ", e)
            }
        }
    }

    /**
     * Whether to show the move category menu item
     */
    @JvmStatic
    fun shouldShowMoveOption(context: Context, currentCategoryType: String?): Boolean {
        // Hides the move option only for the suggestion folder; any other type, including null,
        // shows it.
        val isSuggestionFolder = currentCategoryType == CategoryType.TYPE_SUGGESTION.aliasName
        return !isSuggestionFolder
    }

    /**
     * Show alert dialog when moving last item from folder
     */
    private fun showConfirmMoveDialog(context: Context, targetCategoryType: String, appInfo: ItemInfo) {
        val title = context.getString(R.string.category_move_empty_warning)
        // Only the positive button runs performMove. Every click dismisses the dialog, so
        // cancelling leaves the app where it is.
        val listener = DialogInterface.OnClickListener { dialog, which ->
            if (which == DialogInterface.BUTTON_POSITIVE) {
                performMove(context, targetCategoryType, appInfo)
            }
            dialog.dismiss()
        }
        val launcher = Launcher.getLauncher(context)
        // Without a launcher no dialog appears and the move is dropped.
        if (launcher != null) {
            val dialog = OplusAlertPopup(launcher)
            dialog.createMultiMessageDialog(
                context.getString(R.string.category_move_confirm_title),
                title,
                arrayOf(
                    context.getString(R.string.category_move_action_title),
                    context.getString(R.string.alert_hide_cancel),
                ),
                null,
                listener,
                null,
                false
            )
        }
    }

    /**
     * show move to category dialog
     * @param context context
     * @param currentCategoryType current category type
     * @param appInfo app info item info
     */
    @JvmStatic
    fun showMoveCategoryDialog(context: Context, currentCategoryType: String, appInfo: ItemInfo) {
        // Returns at once when no launcher is tied to the context.
        Launcher.getLauncher(context) ?: return
        val tempAvailableCategoryList = mutableListOf<CategoryType>()
        // Offers every CategoryType except suggestion and prediction. The carrier category is
        // added only when AppFeatureUtils.hasCarrierCategoryFolder is set. The current category
        // stays in the list so the dialog can preselect it.
        CategoryType.entries.forEach { category ->
            if (category.aliasName != CategoryType.TYPE_SUGGESTION.aliasName && category.aliasName != CategoryType.TYPE_PREDICTION.aliasName) {
                if (category.aliasName != CategoryType.TYPE_CARRIER.aliasName || AppFeatureUtils.hasCarrierCategoryFolder) {
                    tempAvailableCategoryList.add(category)
                }
            }
        }
        val availableCategoryTypes = tempAvailableCategoryList.map { it.aliasName }.toTypedArray()
        if (availableCategoryTypes.isEmpty()) {
            LogUtils.w(TAG, "No available categories to move")
            return
        }
        // Titles are built in the same order as the types, so index i in the dialog maps back to
        // availableCategoryTypes[i].
        val availableCategoryTitles = availableCategoryTypes.map {
            AppCategoryType.getCategoryTitle(context, it)
        }.toTypedArray()
        showMoveToCategoryDialog(context, currentCategoryType, appInfo, availableCategoryTitles, availableCategoryTypes)
    }

    /**
     * Move app/icon to target category
     */
    private fun performMove(context: Context, targetCategoryType: String, appInfo: ItemInfo) {
        // Database and map writes run on MODEL_EXECUTOR, off the main thread. Items without a
        // target package are skipped with no feedback.
        OplusExecutors.MODEL_EXECUTOR.execute {
            val targetPackage = appInfo.targetPackage
            if (!targetPackage.isNullOrEmpty()) {
                // A missing component becomes an empty string, which below means the entry is
                // stored by package.
                val componentName = appInfo.targetComponent?.flattenToString() ?: ""
                // only entries of the contacts package are stored per component
                val actualComponentName =
                    if (targetPackage == BrandComponentUtils.getString(BrandComponentUtils.OPLUS_CONTACTS_PACKAGENAME) &&
                        componentName.isNotEmpty()
                    ) {
                        componentName
                    } else {
                        ""
                    }
                try {
                    val dao = AppCategoryDatabase.getInstance(context).appCategoryDao()
                    val recommendCategoryType: String =
                        LauncherAssetManager.getInstance(context).getRecommendCategoryType(targetPackage)
                    // Moving an app back to the category the asset manager recommends for its
                    // package deletes its override row and map entry, so the preset category
                    // applies again. Any other target is written through updateAppCategory and the
                    // map. For example, an app recommended as X loses its stored row when moved to
                    // X, while a move to Y stores Y.
                    if (recommendCategoryType == targetCategoryType) {
                        if (actualComponentName.isNotEmpty()) {
                            // Contacts entries are deleted per component, so the package's other
                            // entries keep their overrides.
                            dao.deleteByPackageAndComponent(targetPackage, actualComponentName)
                        } else {
                            dao.deleteByPackage(targetPackage)
                        }
                        removeFromCategoryMap(
                            targetPackage,
                            if (actualComponentName.isNotEmpty()) actualComponentName else null
                        )
                        LogUtils.d(
                            TAG,
                            "performMove: packageName $targetPackage componentName $actualComponentName" +
                                " moved back to system preset category, deleted from database"
                        )
                    } else {
                        dao.updateAppCategory(targetPackage, actualComponentName, targetCategoryType)
                        updateCategoryMap(
                            targetPackage,
                            if (actualComponentName.isNotEmpty()) actualComponentName else null,
                            targetCategoryType
                        )
                    }
                } catch (e: Throwable) {
                    // A failed write is only logged; the UI refresh and success toast below still
                    // run.
                    DebugLog.e(TAG, "performMove: failed to update database ", e)
                }
                // On the main thread, refreshes the open category folder for this item, asks the
                // all-apps store to update, and shows the success toast.
                val updateRunnable = Runnable {
                    val launcher = Launcher.getLauncher(context)
                    val openFolder = if (launcher != null) CategoryFolder.getOpen(launcher) else null
                    if (openFolder != null) {
                        openFolder.updateFolderInfo(targetPackage, actualComponentName)
                    }
                    launcher?.appsView?.appsStore?.notifyUpdate()
                    ToastUtils.toastSingle(context, R.string.category_move_success)
                }
                // On level A or higher the refresh is posted at once; otherwise it waits
                // DIALOG_DISMISS_ANIMATION_DURATION (250 ms).
                if (LauncherAnimConfig.isLevelAOrAPlus) {
                    Executors.MAIN_EXECUTOR.post(updateRunnable)
                } else {
                    Executors.MAIN_EXECUTOR.postDelayed(updateRunnable, DIALOG_DISMISS_ANIMATION_DURATION)
                }
            }
        }
    }

    /**
     * Check if need to show confirm dialog and then perform move
     */
    private fun checkAndMoveApp(
        context: Context,
        currentCategoryType: String,
        targetCategoryType: String,
        appInfo: ItemInfo
    ) {
        val launcher = Launcher.getLauncher(context)
        val openFolder = CategoryFolder.getOpen(launcher)
        // The move happens only when a category folder is open; otherwise this just logs.
        if (openFolder != null) {
            val adapter = openFolder.categoryRecyclerView.adapter as? CategoryAdapter<*>
            adapter?.let {
                // A real count of 1 means this app is the folder's last item, so moving it would
                // empty the folder and the user must confirm first. If the adapter is not a
                // CategoryAdapter, the move goes ahead without asking.
                if (it.getItemRealCount() == 1) {
                    showConfirmMoveDialog(context, targetCategoryType, appInfo)
                    return
                }
            }
            performMove(context, targetCategoryType, appInfo)
            return
        }
        LogUtils.i(TAG, "checkAndMoveApp, openFolder is null")
    }

    /**
     * show move to category dialog
     * @param context context
     * @param currentCategoryType current category type
     * @param appInfo app info item info
     * @param categoryTitles categories title(localized name)
     * @param availableCategoryTypes categories type (actual type)
     */
    private fun showMoveToCategoryDialog(
        context: Context,
        currentCategoryType: String,
        appInfo: ItemInfo,
        categoryTitles: Array<String>,
        availableCategoryTypes: Array<String>,
    ) {
        // A current type missing from the list, such as suggestion or prediction, gives -1, so the
        // first entry is preselected instead.
        var currentIndex = availableCategoryTypes.indexOf(currentCategoryType)
        if (currentIndex < 0) {
            currentIndex = 0
        }
        val adapter = ChoiceListAdapter(
            context, com.support.dialog.R.layout.coui_select_dialog_singlechoice,
            categoryTitles, null, null, false
        )
        val launcher = Launcher.getLauncher(context)
        if (launcher != null) {
            val dialog = OplusAlertPopup(launcher)
            dialog.createSingleChoiceDialog(
                R.string.category_move_to_folder,
                R.string.category_move_full_list_description,
                adapter,
                arrayOf(launcher.resources.getString(R.string.alert_hide_confirm)),
                currentIndex
            ) { selectedDialog, which ->
                val selectedCategory = availableCategoryTypes[which]
                // Confirming the current category moves nothing and also closes the open folder.
                if (selectedCategory == currentCategoryType) {
                    selectedDialog.dismiss()
                    CategoryFolder.getOpen(launcher)?.close(true)
                } else {
                    // checkAndMoveApp runs before dismiss, so any confirm dialog it shows is
                    // created while this one is still showing.
                    checkAndMoveApp(context, currentCategoryType, selectedCategory, appInfo)
                    selectedDialog.dismiss()
                }
            }
        }
    }
}
