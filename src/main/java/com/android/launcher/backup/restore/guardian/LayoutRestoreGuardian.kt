/*
 * Checks a launcher layout after a backup restore and brings back the items that went missing.
 * recoverLostDbLayout keeps a copy of the backup models, reads the current mode's grid size and
 * safe-mode state, and waits five seconds. It then runs stage 1, which finds backup items absent
 * from the launcher database and, if there are any, runs the full restore again through
 * LayoutRestoreHelper. recoverLostViewLayout later runs stage 3, which forces a reload for apps
 * whose views are missing, and clears the shared fields. All state lives in this singleton's
 * fields, so initOriginCurrentCompact, recoverLostDbLayout and recoverLostViewLayout are meant to
 * run in that order, and the updateBackupData methods only change anything while the copied backup
 * list is held. A direct-insert path, restoreLayoutStage2, puts lost items back at their old cells
 * or on the last screens.
 */
package com.android.launcher.backup.restore.guardian

import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Context
import android.content.pm.LauncherActivityInfo
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.os.UserHandle
import android.util.LongSparseArray
import android.util.Pair
import android.util.SparseArray

import com.android.common.config.FeatureOption
import com.android.common.config.ValueInfoLog
import com.android.common.debug.LogUtils
import com.android.common.multiapp.MultiAppManager
import com.android.common.util.LauncherModeUtil
import com.android.common.util.OplusLauncherDbUtils
import com.android.common.util.PackageUtils
import com.android.common.util.ValueErrorLog
import com.android.exceptionmonitor.util.ViewLostCheckHelper
import com.android.exceptionmonitor.util.ViewLostCheckUtils
import com.android.launcher.LaunchComponentAliasVerifier
import com.android.launcher.OplusLauncherAppsCompat
import com.android.launcher.backup.backup.LauncherDBParser
import com.android.launcher.backup.mode.BackupDataModel
import com.android.launcher.backup.mode.BackupRestoreContract
import com.android.launcher.backup.restore.LauncherDBGenerator
import com.android.launcher.backup.restore.LayoutRestoreHelper
import com.android.launcher.backup.restore.LayoutRestoreUtils
import com.android.launcher.backup.util.BackupRestoreUtils
import com.android.launcher.backup.util.LauncherDBUtils
import com.android.launcher.backup.util.ShortcutUtils
import com.android.launcher.db.LayoutDataLoaderCursor
import com.android.launcher.download.DownloadAppsManager
import com.android.launcher.mode.AbsLauncherMode
import com.android.launcher.mode.LauncherMode
import com.android.launcher.mode.LauncherModeManager
import com.android.launcher3.LauncherSettings
import com.android.launcher3.OplusAppFilter
import com.android.launcher3.card.LauncherCardInfo
import com.android.launcher3.icons.GraphicsUtils
import com.android.launcher3.logging.FileLog
import com.android.launcher3.model.LoaderTask
import com.android.launcher3.model.data.FolderInfo
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.model.data.LauncherAppWidgetInfo
import com.android.launcher3.model.data.WorkspaceItemInfo
import com.android.launcher3.ota.AddCardUtils
import com.android.launcher3.pm.UserCache
import com.android.launcher3.shortcuts.ShortcutKey
import com.android.launcher3.util.ComponentKey
import com.android.launcher3.util.Executors
import com.oplus.basecommon.thread.OplusExecutors
import com.android.launcher3.util.GridOccupancy
import com.android.launcher3.util.IntArray
import com.android.launcher3.util.LogableGridOccupancy
import com.android.launcher3.util.PackageManagerHelper
import com.android.launcher3.widget.WidgetManagerHelper

import java.util.Arrays
import java.util.concurrent.CopyOnWriteArrayList

import kotlin.jvm.JvmStatic

import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking

import s.FailureLog

/**
 * Every field below belongs to this single object, so a guard run stores its state here.
 * recoverLostDbLayout fills the fields and recoverLostViewLayout clears them, and any call made
 * between the two sees the same values.
 */
object LayoutRestoreGuardian {
    const val TAG: String = "LayoutRestoreGuardian"
    const val LOG_DEBUG : Boolean = false

    /**
     * Created only when stage 1 finds at least one item missing from the database, and reset to
     * null at the end of view recovery.
     */
    private var mLauncherRestoreHelper : LayoutRestoreHelper? = null
    /**
     * Private copy of the backup models being restored. It is replaced only when a non-empty list
     * is passed in, so an empty list keeps whatever copy is already held. It is set back to null
     * after view recovery.
     */
    private var mRestoreDataList: CopyOnWriteArrayList<BackupDataModel>? = null
    /**
     * Set to true as soon as recoverLostDbLayout starts. recoverLostViewLayout resets it outside
     * its try block, so the flag ends false even if stage 3 throws. If the view step never runs,
     * the flag stays true.
     */
    private var mIsRestoreGuarding : Boolean = false
    /**
     * The compact value from before the restore, which stage 1 passes to onRestoreStart next to
     * the current compat flag.
     */
    private var mOriginCurrentCompact : Boolean = false

    /**
     * Grid setting of the current launcher mode. Indices 0 and 1 are the two dimensions given to
     * each new LogableGridOccupancy and to widget row generation. When it is null, no empty grid
     * can be made for an unknown screen.
     */
    private var mDatabaseModeLayout: kotlin.IntArray? = null
    /**
     * Safe-mode state read at the start of a run. While it is true, isWidgetShouldShow accepts any
     * widget whose provider string parses.
     */
    private var mIsSafeMode: Boolean = false
    /**
     * 5 * 1000 ms, so detection starts five seconds after recoverLostDbLayout is called.
     */
    private const val DELAY_DETACH_TIME: Long = 5 * 1000L
    private const val DO_NOT_USE_STAGE2: Boolean = true
    /**
     * Switched on only by testSimulateLoseWhenGuard. Nothing shown sets it back to false. While it
     * is true, both recovery entry points first remove a fixed list of packages.
     */
    private var SIMULATE_DB_OR_VIEW_LOSE: Boolean = false

    /**
     * Reports whether a guard run is in progress, from the start of database recovery until the
     * end of view recovery.
     */
    @JvmStatic
    fun isRestoreGuarding(): Boolean {
        return mIsRestoreGuarding
    }

    /**
     * Must be called before recoverLostDbLayout, because stage 1 reads this value when it starts
     * the restore again.
     */
    @JvmStatic
    fun initOriginCurrentCompact(compact : Boolean){
        mOriginCurrentCompact = compact
    }

    /**
     * Entry point for database recovery. It marks the guard as active, keeps a copy of the backup
     * models, records the grid size and safe mode, then blocks for DELAY_DETACH_TIME before stage
     * 1 runs. Any throwable is caught and logged. The guard flag is left set even on failure, so
     * recoverLostViewLayout must still run to clear it.
     */
    @JvmStatic
    fun recoverLostDbLayout(context: Context, restoreDataList: List<BackupDataModel>, compat: Boolean) {
        mIsRestoreGuarding = true
        try {
            // An empty list is ignored here, so detection then works on an earlier copy if one is
            // held, or returns null when none is held.
            if (!restoreDataList.isEmpty()) {
                // Copying the list means later changes to the caller's list do not affect
                // detection. Iterating a CopyOnWriteArrayList also never throws on concurrent
                // additions.
                val copyOnWriteArrayList = CopyOnWriteArrayList<BackupDataModel>()
                copyOnWriteArrayList.addAll(restoreDataList)
                mRestoreDataList = copyOnWriteArrayList
            }

            val curLauncherMode = LauncherModeManager.getInstance().curLauncherMode
            // Grid setting for the mode that is active now. Later code uses it both to build empty
            // occupancy grids and to size widget rows.
            mDatabaseModeLayout =  AbsLauncherMode.Builder(context)
                .mode(curLauncherMode)
                .build()
                .getCurrentModeLayoutSetting()
            FileLog.d(TAG, "recoverLostDbLayout mDatabaseModeLayout:${Arrays.toString(mDatabaseModeLayout)}")

            val packageManagerHelper = PackageManagerHelper(context)
            mIsSafeMode = packageManagerHelper.isSafeMode

            // runBlocking suspends nothing here. It holds the calling thread for the full five
            // seconds before stage 1 starts.
            runBlocking {
                delay(DELAY_DETACH_TIME)
            }
            if (SIMULATE_DB_OR_VIEW_LOSE) {
                testRemovePackageInDb()
            }
            // The pair that stage 1 returns is not used here. Stage 1 logs its own failures.
            restoreLayoutStage1(context, compat)
        } catch (th: Throwable) {
            ValueErrorLog.log("recoverLostDbLayout e:", th, TAG)
        }
    }

    /**
     * Entry point for view recovery, meant to follow recoverLostDbLayout. It runs stage 3, then
     * drops the helper, the backup copy, the grid setting and the safe-mode flag, and finally ends
     * the guard.
     */
    @JvmStatic
    fun recoverLostViewLayout(context: Context) {
        try {
            if (SIMULATE_DB_OR_VIEW_LOSE) {
                testRemovePackageExceptDb()
            }

            restoreLayoutStage3(context)

            // These fields are cleared only after stage 3 returns. Once mRestoreDataList is null,
            // updateBackupData calls return without changes and detection returns null.
            mLauncherRestoreHelper = null
            mRestoreDataList = null
            mDatabaseModeLayout = null
            mIsSafeMode = false
        } catch (th: Throwable) {
            ValueErrorLog.log("recoverLostViewLayout e:", th, TAG)
        }
        // Kept outside the try block so the guard ends even when the code above throws.
        mIsRestoreGuarding = false
    }

    /**
     * Detects items that are missing from the database. If there are any, it replays the whole
     * backup restore through a new LayoutRestoreHelper. The result pair holds whether a replay was
     * attempted and the lost items found: (false, null) on error, and (false, empty or null) when
     * nothing is lost.
     */
    private fun restoreLayoutStage1(context: Context, compat: Boolean): kotlin.Pair<Boolean, SparseArray<BackupRestoreContract.BackupItemInfo>?> {
        var result: kotlin.Pair<Boolean, SparseArray<BackupRestoreContract.BackupItemInfo>?>
        try {
            val array = detectLostItems(context, true)
            if (array != null && array.size() != 0) {
                FileLog.d(TAG, "restoreLayoutStage1 reRestoreData!")
                mLauncherRestoreHelper = LayoutRestoreHelper()

                // The current load task is stopped again before each helper step, not only once,
                // so a load started between steps does not run while the next step writes the
                // layout.
                LayoutRestoreUtils.stopCurrentLoadTask(context)
                mLauncherRestoreHelper?.setRestoreData(mRestoreDataList)

                LayoutRestoreUtils.stopCurrentLoadTask(context)
                val startResult = mLauncherRestoreHelper?.onRestoreStart(context, compat, mOriginCurrentCompact)

                // A null or false start result skips onRestoring and onRestoringComplete, but the
                // result still reports true because lost items were found.
                if (startResult == true) {
                    LayoutRestoreUtils.stopCurrentLoadTask(context)
                    mLauncherRestoreHelper?.onRestoring(context)
                    mLauncherRestoreHelper?.onRestoringComplete(context)
                }

                result = kotlin.Pair(true, array)
            } else {
                result = kotlin.Pair(false, array)
            }
        } catch (th: Throwable) {
            ValueErrorLog.log("restoreLayoutStage1 e:", th, TAG)
            result = kotlin.Pair(false, null)
        }
        return result
    }

    /**
     * Inserts lost items straight into the database instead of replaying the restore. It first
     * reports which items from the earlier detection have since come back. Then, if items are
     * still missing, it inserts them, checks aliases and deep shortcuts again, deletes invalid
     * applications and reports the inserted items.
     */
    private fun restoreLayoutStage2(context: Context, array: SparseArray<BackupRestoreContract.BackupItemInfo>?) {
        try {
            // Fresh copy of the current detection, used only as the "still lost" set for the first
            // statistics call. A null detection leaves it empty, so every earlier item counts as
            // recovered.
            val array2 = SparseArray<BackupRestoreContract.BackupItemInfo>()
            val detectLostItems = detectLostItems(context, true)
            if (detectLostItems != null) {
                var i = 0
                val size = detectLostItems.size()
                while (true) {
                    if (i < size) {
                        array2.put(detectLostItems.keyAt(i), detectLostItems.valueAt(i))
                        i++
                    } else {
                        break
                    }
                }
            }

            // Reports the items in the earlier array that no longer show up as lost. For example,
            // earlier {A, B, C} and still lost {B} reports A and C.
            statsRecoverLostItems(context, array, array2)

            if (detectLostItems != null && detectLostItems.size() != 0) {
                FileLog.d(TAG, "restoreLayoutStage2 addLostItemsToDb!")
                LayoutRestoreUtils.stopCurrentLoadTask(context)
                // Lost items are written before the verification calls below, so those checks also
                // see the newly inserted rows.
                addLostItemsToDb(context, detectLostItems)

                //二次校验并移除校验不过的应用
                LaunchComponentAliasVerifier.forceVerifyApplications(context)

                //二次校验并删除无效的深度快捷方式
                LaunchComponentAliasVerifier.deleteInvalidDeepShortcuts(context)

                LayoutRestoreHelper.deleteInvalidApplications(context, mRestoreDataList)

                // With no post set, every item that was just inserted is reported.
                statsRecoverLostItems(context, detectLostItems, null)
            }
        } catch (th: Throwable) {
            ValueErrorLog.log("restoreLayoutStage2 e:", th, TAG)
        }
    }

    /**
     * Hands view-level recovery to ViewLostCheckHelper, which finds apps whose views are missing
     * and forces a reload. Errors are only logged.
     */
    private fun restoreLayoutStage3(context: Context) {
        try {
            ViewLostCheckHelper.detectLostAppsAndForceReload()
        } catch (th: Throwable) {
            ValueErrorLog.log("restoreLayoutStage3 e:", th, TAG)
        }
    }

    /**
     * Builds the set of backup items that are lost, keyed by item id. For each valid backup model
     * of the current mode, it gathers the items from every layout bucket except key 0. It drops
     * invalid aliases, users and deep shortcuts, and keeps items the system can still show. Then
     * it queries which ids exist in the database. With checkDb true it returns the items missing
     * from the database. With checkDb false it returns the items that are in the database but
     * whose app view is missing. It returns null when no backup list is held or on error.
     */
    private fun detectLostItems(context: Context, checkDb: Boolean): SparseArray<BackupRestoreContract.BackupItemInfo>? {
        val array: SparseArray<BackupRestoreContract.BackupItemInfo>?
        try {
            // Without backup data there is nothing to compare against, so null is returned.
            // Callers treat null like an empty result.
            if (mRestoreDataList.isNullOrEmpty()) {
                FileLog.d(TAG, "detectLostItems failed, mRestoreDataList.isNullOrEmpty!")
                return null
            }
            val queryItemMap = SparseArray<BackupRestoreContract.BackupItemInfo>()
            val restoredItemMap = SparseArray<BackupRestoreContract.BackupItemInfo>()

            for (backupDataModel in mRestoreDataList!!) {
                try {
                    // Models rejected by filterInvalidBackupDataModel, and models saved for
                    // another launcher mode, are skipped. Only the layout the user sees now is
                    // checked.
                    if (!LayoutRestoreUtils.filterInvalidBackupDataModel(backupDataModel)
                        && backupDataModel.mode == LauncherModeManager.getInstance().curLauncherMode) {
                        // 查询保存的主屏截点，分批进行处理
                        val allAppShortcutInfos = ArrayList<BackupRestoreContract.BackupItemInfo>()
                        val aliasComponent = LaunchComponentAliasVerifier.getAllAliasConfigComponent(context)
                        val users = LaunchComponentAliasVerifier.getAllUsers(context)
                        val layoutMap = backupDataModel.layoutMap

                        // 查询系统有效的应用和快捷方式
                        var validProviderMap : Map<ComponentKey, AppWidgetProviderInfo>? = null
                        var validPinnedShortcuts : kotlin.Pair<Map<ShortcutKey, ShortcutInfo>, LongSparseArray<Boolean>>? = null
                        // SparseArray keys are the bucket types listed at addLostDesktopItemsToDb:
                        // 1 app, 2 deep shortcut, 3 folder, 4 widget, 5 card, 6 URL shortcut. Key
                        // 0 is skipped.
                        for (i in 0..<layoutMap.size()) {
                            val mapKey = layoutMap.keyAt(i)
                            val mapItems = layoutMap.valueAt(i)
                            if (mapKey != 0) {
                                // Pinned shortcuts and unlocked users are read once per model,
                                // when bucket 2 is present. Widgets use only the unlocked-users
                                // part. If a model has no bucket 2, the pair stays null, and
                                // isWidgetShouldShow then accepts every widget whose provider
                                // parses.
                                when(mapKey) {
                                    2 -> {
                                        validPinnedShortcuts = ShortcutUtils.initAllUserPinnedShortcutsAndUnlockedUsers(TAG, context)
                                    }
                                    4 -> {
                                        validProviderMap = WidgetManagerHelper.getAllProvidersMap(context)
                                    }
                                    else -> null
                                }

                                if (!mapItems.isNullOrEmpty()) {
                                    for (mapItem in mapItems) {
                                        // Only BackupItemInfo entries are collected. Null entries
                                        // and other types in a bucket are skipped.
                                        if (mapItem != null && mapItem is BackupRestoreContract.BackupItemInfo) {
                                            allAppShortcutInfos.add(mapItem)
                                        }
                                    }
                                }
                            }
                        }

                        //调整截点包中的别名组件，并删除无效的应用及深度快捷方式
                        adjustBackupDataAliasComponent(context, allAppShortcutInfos, aliasComponent, users)

                        // Runs on the list already pruned by the alias pass, so removed items are
                        // never queued for the database check.
                        for (appShortcutItem in allAppShortcutInfos) {
                            if (appShortcutItem == null) {
                                continue
                            }

                            try {
                                val isShouldShow = isItemShouldShow(context, appShortcutItem.mapKey, appShortcutItem,
                                    validPinnedShortcuts, validProviderMap)
                                // With checkDb true, every item the system can show is queued.
                                // With checkDb false, only app items (bucket 1) whose view is
                                // missing are queued, because isAppViewNotVisible returns false
                                // for every other bucket.
                                if (isShouldShow &&
                                    (checkDb || isAppViewNotVisible(appShortcutItem.mapKey, appShortcutItem))) {
                                    // Keyed by the id truncated to Int. If two models hold the
                                    // same id, the later model's item replaces the earlier one.
                                    queryItemMap.put(appShortcutItem.id.toInt(), appShortcutItem)
                                }
                            } catch (e: Throwable) {
                                LogUtils.d(TAG, "add needCheckItem e:$e")
                            }
                        }
                    }
                } catch (ignored1 : Exception) {
                    LogUtils.d(TAG, "detectLostItems e:" + ignored1)
                }
            }

            LogUtils.d(TAG, "-------queryItemMap.size:" + queryItemMap.size())
            if (queryItemMap.size() != 0) {
                // Returns the queued ids that have a database row. For example, queued {10, 11,
                // 12} with rows for 10 and 12 leaves {11} when checkDb is true. When checkDb is
                // false, the items for 10 and 12 are copied into restoredItemMap.
                val queryDbExistItemIds = LauncherDBUtils.queryDbExistItemIds(context, queryItemMap)
                for (lostId in queryDbExistItemIds) {
                    if (checkDb) {
                        queryItemMap.remove(lostId)
                    } else {
                        restoredItemMap.put(lostId, queryItemMap[lostId])
                    }
                }
            }

            // Logs and records the size and each entry of whichever map is returned, so every
            // detected loss is traceable.
            if (checkDb) {
                ViewLostCheckUtils.logAndStatist(TAG, "db lost.size:" + queryItemMap.size())
                for (i in 0..<queryItemMap.size()) {
                    queryItemMap.keyAt(i)
                    ViewLostCheckUtils.logAndStatist(TAG, "db lost, can not find db item:" + queryItemMap.valueAt(i))
                }
            } else {
                ViewLostCheckUtils.logAndStatist(TAG, "view lost.size:" + restoredItemMap.size())
                for (i in 0..<restoredItemMap.size()) {
                    restoredItemMap.keyAt(i)
                    ViewLostCheckUtils.logAndStatist(TAG, "view lost, find db item:" + restoredItemMap.valueAt(i))
                }
            }

            // Selects the database-lost map or the view-lost map according to the mode requested.
            array = if (checkDb) queryItemMap else restoredItemMap
        } catch (th: Throwable) {
            ValueErrorLog.log("detectLostItems e:", th, TAG)
            return null
        }
        return array
    }

    /**
     * Used only when simulation is on. Removes a fixed list of package names from the database so
     * the recovery path has lost items to act on.
     */
    private fun testRemovePackageInDb() {
        val packageArray = arrayOf<String>(
            "",
            "com.heytap.yoli",
            "com.tencent.mm",
            "com.sina.weibo",
            "com.youku.phone"
        )
        ViewLostCheckHelper.testRemovePackageDb(packageArray)
    }

    /**
     * Same fixed package list as the database variant, but removed everywhere except the database,
     * which produces view-only losses.
     */
    private fun testRemovePackageExceptDb() {
        val packageArray = arrayOf<String>(
            "",
            "com.heytap.yoli",
            "com.tencent.mm",
            "com.sina.weibo",
            "com.youku.phone"
        )
        ViewLostCheckHelper.testRemovePackageExceptDb(packageArray)
    }

    /**
     * Reports as recovered the items of all that are not in post, using BackupItemInfo equality in
     * removeAll. It does nothing when all is null or empty. A null post reports every item. A null
     * context throws at the !!, and the throwable is caught and logged.
     */
    private fun statsRecoverLostItems(context: Context?, all: SparseArray<BackupRestoreContract.BackupItemInfo>?, post: SparseArray<BackupRestoreContract.BackupItemInfo>?) {
        try {
            if (all != null && all.size() != 0) {
                val allList: MutableList<BackupRestoreContract.BackupItemInfo?> = ArrayList<BackupRestoreContract.BackupItemInfo?>()
                for (i in 0..<all.size()) {
                    all.keyAt(i)
                    allList.add(all.valueAt(i))
                }

                val postList: MutableList<BackupRestoreContract.BackupItemInfo?> = ArrayList<BackupRestoreContract.BackupItemInfo?>()
                if (post != null) {
                    for (i in 0..<post.size()) {
                        post.keyAt(i)
                        postList.add(post.valueAt(i))
                    }
                }
                // removeAll relies on element equality. For example, all [A, B, C] and post [B]
                // leaves [A, C].
                allList.removeAll(postList)

                ViewLostCheckHelper.statsAppRecoverWhenBackupRestore(context!!, allList.filterNotNull().toMutableList())
            }
        } catch (th: Throwable) {
            com.android.common.util.ThrowableErrorLog.log("statsRecoverLostItems e:", th, TAG)
        }
    }

    /**
     * Prunes the gathered backup items in place, in three passes. It rewrites alias components to
     * their current targets, drops items whose user or component cannot be resolved, drops invalid
     * deep shortcuts, and drops items that are not visible in the current launcher mode. Each pass
     * collects victims first and removes them after the loop, because removing from the list while
     * iterating over it would throw.
     */
    private fun adjustBackupDataAliasComponent(context: Context, allAppShortcutInfos : MutableList<BackupRestoreContract.BackupItemInfo>,
                                               aliasComponent : HashMap<LauncherActivityInfo, Array<String>>, users : LongSparseArray<UserHandle>) {
        //替换所有可能的别名
        val incomingReplacedItemIdComponentArray = SparseArray<ComponentName>()
        // getNewComponents records each rewrite as an item id mapped to its new component. That
        // mapping is only logged below.
        LaunchComponentAliasVerifier.getNewComponents(context, aliasComponent, incomingReplacedItemIdComponentArray,
            ArrayList<String>(), allAppShortcutInfos)
        for (index in 0..<incomingReplacedItemIdComponentArray.size()) {
            ViewLostCheckUtils.logAndStatist(TAG, "adjustBackupDataAliasComponent found new cn," +
                    " replaced currentItemId:" + incomingReplacedItemIdComponentArray.keyAt(index) + ", cn:" + incomingReplacedItemIdComponentArray.valueAt(index));
        }

        //将有别名，且替换不了的选中，准备删除
        val needDeletedAppShortcutInfos = ArrayList<BackupRestoreContract.BackupItemInfo>()
        for (appShortcutItem in allAppShortcutInfos) {
            try {
                if (appShortcutItem == null) {
                    continue
                }
                val intent = LayoutDataLoaderCursor.parseIntentDescription(appShortcutItem.getIntent())
                var componentName = intent?.component

                // Items of the multi-app user map to the shared multi-app handle, but only when
                // multi-app is supported and the current user is the system user. Every other item
                // is looked up by profile id in users.
                var userHandle = if (MultiAppManager.getInstance()
                        .isMultiAppUserId(appShortcutItem.getUserId())
                ) {
                    if (FeatureOption.isSupportMultiApp && UserCache.INSTANCE.get(context).isSystemUser) {
                        MultiAppManager.MULTI_USER_HANDLE
                    } else {
                        users[appShortcutItem.getProfileId()]
                    }
                } else {
                    users[appShortcutItem.getProfileId()]
                }

                // An item whose user cannot be resolved can't be checked or shown, so it is marked
                // for removal.
                if (userHandle == null) {
                    needDeletedAppShortcutInfos.add(appShortcutItem)
                    ViewLostCheckUtils.logAndStatist(TAG, "adjustBackupDataAliasComponent userHandle is null, " +
                            "deleted invalidItem:" + appShortcutItem)
                    continue
                }

                // Items whose intent has no component skip the alias check and stay in the list
                // for the later passes.
                if (componentName != null) {
                    // Returns whether a usable component was found and, if it was, the replacement
                    // component. Not found means the item is marked for removal even when a
                    // replacement was logged.
                    val replaceReturn = LaunchComponentAliasVerifier.replaceComponent(context, appShortcutItem, componentName, userHandle, allAppShortcutInfos)
                    val found = replaceReturn.first
                    val replaceComponent = replaceReturn.second
                    if (replaceComponent != null) {
                        ViewLostCheckUtils.logAndStatist(TAG, "adjustBackupDataAliasComponent found replace cn," +
                                " replaced currentItem:" + appShortcutItem + ", cn:" + replaceComponent);
                    }

                    if (!found) {
                        needDeletedAppShortcutInfos.add(appShortcutItem)
                        ViewLostCheckUtils.logAndStatist(TAG, "adjustBackupDataAliasComponent can't found cn," +
                                " deleted invalidItem:" + appShortcutItem)
                    }
                }
            } catch (th : Throwable) {
                ValueErrorLog.log("adjustBackupDataAliasComponent found replace cn, e:", th, TAG);
            }
        }
        for (info in needDeletedAppShortcutInfos) {
            allAppShortcutInfos.remove(info)
        }

        //删除无效的深度快捷方式
        val invalidDeepShortcuts = LaunchComponentAliasVerifier.getBackupInvalidDeepShortcuts(allAppShortcutInfos)
        for (info in invalidDeepShortcuts) {
            allAppShortcutInfos.remove(info)
            ViewLostCheckUtils.logAndStatist(TAG, "adjustBackupDataAliasComponent can't found shortcuts," +
                    " deleted invalidItem:" + info)
        }

        //删除不满足当前模式的应用（不可见）
        val needDeleteAppShortcutInfos = ArrayList<BackupRestoreContract.BackupItemInfo>()
        val currentMode = LauncherModeManager.getInstance().curLauncherMode
        val launcherApps = OplusLauncherAppsCompat.getInstance(context)
        val downloadAppsManager = DownloadAppsManager.getInstance(context)
        for (appShortcutItem in allAppShortcutInfos) {
            try {
                if (appShortcutItem == null) {
                    continue
                }
                // A non-null index means the item should not exist in the current mode. Null means
                // keep it, and the elvis continue skips to the next item.
                LauncherModeUtil.getNeedDeleteIndex(
                    context,
                    currentMode,
                    launcherApps,
                    downloadAppsManager,
                    appShortcutItem.id,
                    appShortcutItem.getIntent(),
                    appShortcutItem.profileId.toInt(),
                    appShortcutItem.userId,
                    appShortcutItem.status
                ) ?: continue

                needDeleteAppShortcutInfos.add(appShortcutItem)
                ViewLostCheckUtils.logAndStatist(TAG, "adjustBackupDataAliasComponent get invalid index," +
                        " deleted invalidItem:" + appShortcutItem)
            } catch (th : Throwable) {
                ValueErrorLog.log("adjustBackupDataAliasComponent get invalid index, e:", th, TAG);
            }
        }
        for (info in needDeleteAppShortcutInfos) {
            allAppShortcutInfos.remove(info)
        }
    }

    /**
     * Splits lost items into those that can go back to their exact original desktop cell and all
     * the others. A desktop item stays in place only when findVacantCell on its screen's grid
     * returns exactly its stored cell. The cells are then marked so later items can't claim them.
     * Folder contents and other non-desktop items always go to the second list. An item that
     * throws goes into neither list.
     */
    private fun queryCanPlaceSamePositionItems(lostItems: SparseArray<BackupRestoreContract.BackupItemInfo>?,
                                               dbScreenOccupancyMap: HashMap<Int, LogableGridOccupancy>?):
    Pair<SparseArray<BackupRestoreContract.BackupItemInfo>?, SparseArray<BackupRestoreContract.BackupItemInfo>?> {
        val canPlaceSamePositionItems = SparseArray<BackupRestoreContract.BackupItemInfo>()
        val notPlaceSamePositionItems = SparseArray<BackupRestoreContract.BackupItemInfo>()
        for (i in 0..<lostItems!!.size()) {
            val id = lostItems.keyAt(i)
            val item = lostItems.valueAt(i)

            try {
                var canPlaceSamePositionInDb = item.container == LauncherSettings.Favorites.CONTAINER_DESKTOP
                if (canPlaceSamePositionInDb) {
                    // A screen with no occupancy yet gets an empty grid sized from the mode
                    // layout. If the layout is null, none is made and the item falls through to
                    // the other list.
                    if (dbScreenOccupancyMap!![item.screenId] == null) {
                        val layout = mDatabaseModeLayout
                        if (layout != null) {
                            dbScreenOccupancyMap[item.screenId] = LogableGridOccupancy(layout[0], layout[1])
                        }
                    }

                    if (dbScreenOccupancyMap[item.screenId] != null) {
                        val xy = kotlin.IntArray(2)
                        val spaceFounded: Boolean = dbScreenOccupancyMap[item.screenId]?.findVacantCell(
                            xy,
                            item.spanX,
                            item.spanY
                        ) == true

                        // findVacantCell returns the first free cell it reaches, so an item keeps
                        // its position only when no earlier cell of its size is free. For example,
                        // an empty screen and an item at (0,0) match, while an item at (2,1) on
                        // that empty screen is moved to the other list.
                        if (spaceFounded && xy[0] == item.cellX && xy[1] == item.cellY) {
                            dbScreenOccupancyMap[item.screenId]?.markCells(item.cellX, item.cellY, item.spanX, item.spanY, true)
                            canPlaceSamePositionItems.put(id, item)
                            FileLog.d(TAG, "found space $xy, screenId:${item.screenId}, item:$item")
                        } else {
                            canPlaceSamePositionInDb = false
                        }
                    } else {
                        canPlaceSamePositionInDb = false
                    }
                }

                if (!canPlaceSamePositionInDb) {
                    notPlaceSamePositionItems.put(id, item)
                }
            } catch (th : Exception) {
                FailureLog.log("queryDbSamePositionItemIds e:", th, TAG)
            }
        }

        // The log text still says queryDbSamePositionItemIds, and so does the failure log above.
        LogUtils.d(TAG, "queryDbSamePositionItemIds canPlaceSamePositionItems.size: " + canPlaceSamePositionItems.size() +
                ", notPlaceSamePositionItems.size: " + notPlaceSamePositionItems.size())

        return Pair(canPlaceSamePositionItems, notPlaceSamePositionItems)
    }

    /**
     * Puts lost items back into the database in two steps that share one occupancy map per screen.
     * Items that fit their old cell are written first. Then the rest are placed on the last
     * screen, a new screen, or the latest screen with room. Because queryCanPlaceSamePositionItems
     * has already marked the first group's cells, the second group can't overlap them.
     */
    private fun addLostItemsToDb(context: Context, detectLostItems: SparseArray<BackupRestoreContract.BackupItemInfo>?) {
        val queryDbDesktopItem = LauncherDBUtils.queryDbDesktopItemPositions(context, mDatabaseModeLayout)
        val dbScreenIds = queryDbDesktopItem.first
        // Keeps only the occupancy grid from each per-screen pair, copied into a mutable HashMap
        // so new screens and marked cells can be added.
        val dbScreenOccupancyMap = HashMap(queryDbDesktopItem.second.mapValues { it.value.first })

        // 找出可以和原位置坐标保持一致的item
        val canPlaceInSamePositionItemsAndOthers = queryCanPlaceSamePositionItems(detectLostItems, dbScreenOccupancyMap)

        //第一步：找到原处的位置，直接添加到db
        val canPlaceSamePositionItems = canPlaceInSamePositionItemsAndOthers.first
        // May be null. It is only passed on to deep shortcut generation.
        val shortcutManager: ShortcutManager? = context.getSystemService(ShortcutManager::class.java)
        if (canPlaceSamePositionItems != null && canPlaceSamePositionItems.size() != 0) {
            addLostDesktopItemsToDbSamePlace(context, canPlaceSamePositionItems, shortcutManager)
        }

        //第二步：不是放在原来桌面位置的item，获取最后一个屏幕，将其添加到最后一屏
        val notPlaceSamePositionItems = canPlaceInSamePositionItemsAndOthers.second
        if (notPlaceSamePositionItems != null && notPlaceSamePositionItems.size() != 0) {
            addLostOtherItemsToDbLastPosition(context, notPlaceSamePositionItems, dbScreenIds, dbScreenOccupancyMap, shortcutManager)
        }
    }

    /**
     * Writes items whose cells were already reserved, so no position is changed before insertion.
     */
    private fun addLostDesktopItemsToDbSamePlace(context: Context, items: SparseArray<BackupRestoreContract.BackupItemInfo>?,
                                                         manager: ShortcutManager?) {
        addLostDesktopItemsToDb(context, items, manager)
    }

    /**
     * Assigns each leftover item a desktop position and a new id from the launcher provider, then
     * saves the screen order and inserts the items. It tries the last existing screen first and
     * uses findLastVacantCell there. If that screen is full and fewer screens exist than the mode
     * allows, it creates a new screen. Otherwise it searches from the highest allowed screen index
     * down to 0. Items that find no cell keep the values they came with.
     */
    private fun addLostOtherItemsToDbLastPosition(context: Context, items: SparseArray<BackupRestoreContract.BackupItemInfo>?,
                                                  dbScreenIds : IntArray, dbScreenOccupancyMap: HashMap<Int, LogableGridOccupancy>?,
                                                  manager: ShortcutManager?) {
        for (i in 0..<items!!.size()) {
            items.keyAt(i)
            val item = items.valueAt(i)

            try {
                val xy = kotlin.IntArray(2)
                // With screens [1, 2] the preferred index is 1, so screen 2 is tried first. With
                // no screens, the index stays 0, fails the bound check below, and the item is left
                // unplaced.
                var preferredScreenIndex = 0
                val screenCount = dbScreenIds.size()
                if (!dbScreenIds.isEmpty()) {
                    preferredScreenIndex = screenCount - 1
                }
                LogUtils.d(TAG, "preferredScreenIndex:$preferredScreenIndex, screenCount:$screenCount")

                if (preferredScreenIndex < screenCount) {
                    val preferredScreenId = dbScreenIds[preferredScreenIndex]
                    // An unknown screen gets an empty grid from the mode layout. If the layout is
                    // null, no grid exists and the item is skipped by the continue below.
                    if (dbScreenOccupancyMap!![preferredScreenId] == null) {
                        val layout = mDatabaseModeLayout
                        if (layout != null) {
                            dbScreenOccupancyMap.put(preferredScreenId, LogableGridOccupancy(layout[0], layout[1]))
                        }
                    }

                    if (dbScreenOccupancyMap[preferredScreenId] != null) {
                        val occupancy: GridOccupancy = dbScreenOccupancyMap[preferredScreenId]!!
                        val spaceFounded = occupancy.findLastVacantCell(xy, item.spanX, item.spanY)
                        if (spaceFounded) {
                            item.cellX = xy[0]
                            item.cellY = xy[1]
                            item.screenId = preferredScreenId
                            item.container = LauncherSettings.Favorites.CONTAINER_DESKTOP
                            // A fresh id is taken from the provider, so the reinserted row can't
                            // clash with the id the item had in the backup.
                            item.id = LauncherSettings.Settings.call(
                                context.contentResolver,
                                "generate_new_item_id"
                            ).getInt("value").toLong()
                            dbScreenOccupancyMap[preferredScreenId]?.markCells(item.cellX, item.cellY, item.spanX, item.spanY, true)

                            FileLog.d(TAG, "found space $xy, screenId:${item.screenId}, item:$item")
                            continue
                        }
                    } else {
                        continue
                    }

                    //没有位置  创建新屏幕
                    val maxWorkspacePages = LauncherModeManager.getInstance().maxWorkspacePages
                    // A new screen is created only while the count differs from the mode's page
                    // limit. For example, screens [1, 2] with limit 3 adds a third screen, and the
                    // next item tries that screen first.
                    if (screenCount != maxWorkspacePages) {
                        val newScreenId = LauncherSettings.Settings.call(
                            context.contentResolver,
                            "generate_new_screen_id"
                        ).getInt("value")
                        if (dbScreenOccupancyMap[newScreenId] == null) {
                            val layout = mDatabaseModeLayout
                            if (layout != null) {
                                dbScreenOccupancyMap.put(newScreenId, LogableGridOccupancy(layout[0], layout[1]))
                            }
                        }

                        val occupancy = dbScreenOccupancyMap[newScreenId]
                        val spaceFound: Boolean = occupancy?.findVacantCell(xy, item.spanX, item.spanY) == true
                        if (spaceFound) {
                            item.cellX = xy[0]
                            item.cellY = xy[1]
                            item.screenId = newScreenId
                            item.container = LauncherSettings.Favorites.CONTAINER_DESKTOP
                            item.id = LauncherSettings.Settings.call(
                                context.contentResolver,
                                "generate_new_item_id"
                            ).getInt("value").toLong()
                            dbScreenOccupancyMap[newScreenId]?.markCells(item.cellX, item.cellY, item.spanX, item.spanY, true)

                            FileLog.d(TAG, "found space $xy, screenId:${newScreenId}, item:$item")

                        } else {
                            LogUtils.w(TAG, "found fail2, screenId:${newScreenId}, item:$item")
                        }
                        // The new screen id is added whether or not the item fit. screenCount
                        // therefore grows by one each time this branch runs, and the order saved
                        // below includes the screen.
                        dbScreenIds.add(newScreenId)
                        continue
                    }
                    // Reached only when screenCount equals maxWorkspacePages, so every index from
                    // max − 1 down to 0 exists in dbScreenIds. The first screen with room wins.
                    for (screenIndex in maxWorkspacePages - 1 downTo 0) {
                        val screenId = dbScreenIds[screenIndex]
                        val occupancy = dbScreenOccupancyMap[screenId]

                        val spaceFound = occupancy?.findLastVacantCell(xy, item.spanX, item.spanY)
                        if (spaceFound == true) {
                            item.cellX = xy[0]
                            item.cellY = xy[1]
                            item.screenId = screenId
                            item.container = LauncherSettings.Favorites.CONTAINER_DESKTOP
                            item.id = LauncherSettings.Settings.call(
                                context.contentResolver,
                                "generate_new_item_id"
                            ).getInt("value").toLong()
                            dbScreenOccupancyMap[screenId]?.markCells(item.cellX, item.cellY, item.spanX, item.spanY, true)

                            FileLog.d(TAG, "found space $xy, screenId:${screenId}, item:$item")
                            break
                        } else {
                            LogUtils.w(TAG, "found fail1, screenId:${screenId}, item:$item")
                        }
                    }
                }
            } catch (th : Exception) {
                FailureLog.log("addLostOtherItemsToDbLastPosition e:", th, TAG)
            }
        }
        // Screen order is saved before the item rows, so any newly created screen ids are in the
        // order list when the items land on them.
        AddCardUtils.updateWorkspaceScreenOrder(context, dbScreenIds)

        addLostDesktopItemsToDb(context, items, manager)
    }

    /**
     * Turns each lost item into one insert operation, chosen by its bucket key, and applies them
     * all as a single batch on the model executor. The calling thread waits for the result, with a
     * limit of 30 passed to the executor. An item that fails to convert is logged and left out.
     * Other items still go in.
     */
    private fun addLostDesktopItemsToDb(context: Context, items: SparseArray<BackupRestoreContract.BackupItemInfo>?,
                                                manager: ShortcutManager?) {
        val opList = ArrayList<android.content.ContentProviderOperation>()
        // 获取锁屏时的pinned
        val lockedUserPinnedShortcuts = ShortcutUtils.initAllUserPinnedShortcuts("AddCardManager", context)
        // 获取不触发通知的 URI
        val currentLauncherMode = LauncherModeManager.getInstance().curLauncherMode
        val grantNoNotifyUri = LauncherDBUtils.getNoNotifyUri(context, currentLauncherMode)
        // mapKey：1 应用，2 深度快捷方式，3 文件夹，4 小部件，5 卡片，6 网址快捷方式
        for (i in 0..<items!!.size()) {
            items.keyAt(i)
            val item = items.valueAt(i)
            try {
                when (item.mapKey) {
                    1 -> {
                        opList.add(
                            LauncherDBGenerator.generateApplicationInfo(
                                context, item.mapKey, item,
                                grantNoNotifyUri
                            )
                        )
                    }

                    2 -> {
                        opList.add(
                            LauncherDBGenerator.generateDeepShortcutInfo(
                                context,
                                item.mapKey,
                                item,
                                grantNoNotifyUri,
                                currentLauncherMode,
                                lockedUserPinnedShortcuts,
                                manager
                            )
                        )
                    }

                    3 -> {
                        opList.add(
                            LauncherDBGenerator.generateFolderInfo(
                                item.mapKey,
                                item,
                                grantNoNotifyUri,
                                currentLauncherMode
                            )
                        )
                    }

                    // Widget rows need the grid setting. When it is null, widgets are left out of
                    // the batch without a log.
                    4 -> {
                        val layout = mDatabaseModeLayout
                        if (layout != null) {
                            opList.add(
                                LauncherDBGenerator.generateWidgetInfo(
                                    context, item.mapKey, item,
                                    grantNoNotifyUri, currentLauncherMode, layout[0], layout[1]
                                )
                            )
                        }
                    }

                    5 -> {
                        opList.add(
                            LauncherDBGenerator.generateCardInfo(
                                item.mapKey, item,
                                grantNoNotifyUri
                            )
                        )
                    }

                    6 -> {
                        opList.add(
                            LauncherDBGenerator.generateUrlShortcutInfo(
                                item.mapKey,
                                item,
                                grantNoNotifyUri
                            )
                        )
                    }

                    else -> null
                }
            } catch (e: Exception) {
                FailureLog.log("addLostDesktopItemsToDb e: ", e, TAG)
            }

        }

        // One batch for every item. The logged result is what the executor returns for the
        // applyBatch call.
        val executeResult = OplusExecutors.MODEL_EXECUTOR.executeBlockWait({
            OplusLauncherDbUtils.applyBatch(context, opList)
        }, 30L)
        ValueInfoLog.log("addLostDesktopItemsToDb: executeResult: ", executeResult, TAG)
    }

    /**
     * Decides by bucket key whether the system can still show a backup item. Apps and URL
     * shortcuts need a showable package. Deep shortcuts must still be pinned for an unlocked user.
     * Folders always pass. Widgets need a usable provider. Cards need card support. Unknown keys
     * are logged and rejected.
     */
    private fun isItemShouldShow(context: Context, keyMap: Int, item: BackupRestoreContract.BackupItemInfo, validPinnedShortcuts:
    kotlin.Pair<Map<ShortcutKey, ShortcutInfo>, LongSparseArray<Boolean>>?, validProviderMap: Map<ComponentKey, AppWidgetProviderInfo>?): Boolean {
        var keyValue = true
        when (keyMap) {
            1, 6 -> {
                keyValue = isAppShouldShow(context, item)
            }
            2 -> {
                keyValue = isDeepShortcutShouldShow(context, item, validPinnedShortcuts?.first, validPinnedShortcuts?.second)
            }
            3 -> {
                keyValue = true
            }
            4 -> {
                // Widgets get only the unlocked-users part of the pinned-shortcut pair, which is
                // null when the model had no bucket 2.
                keyValue = isWidgetShouldShow(item, validPinnedShortcuts?.second, validProviderMap)
            }
            5 -> {
                keyValue = isCardShouldShow(item)
            }
            else -> {
                ViewLostCheckUtils.logAndStatist(TAG, "can not find unknown type" + keyMap + ", item: " + item)
                keyValue = false
            }
        }
        return keyValue
    }

    /**
     * True only for app items (key 1) for which detectLostView returns null for the item's
     * component and user. Every other key returns false.
     */
    private fun isAppViewNotVisible(keyMap: Int, item: BackupRestoreContract.BackupItemInfo): Boolean {
        var keyValue = false
        when (keyMap) {
            1 -> {
                val intent = LayoutDataLoaderCursor.parseIntentDescription(item.getIntent())
                val packageName = intent?.component
                keyValue = ViewLostCheckHelper.detectLostView(packageName, UserHandle.of(item.getUserId()), TAG) == null
            }
        }
        return keyValue
    }

    /**
     * Checks with ViewLostCheckUtils whether the package of the item's intent component can be
     * shown for the item's user. On failure, the app filter's reason is logged before returning
     * false.
     */
    private fun isAppShouldShow(context: Context, item: BackupRestoreContract.BackupItemInfo): Boolean {
        val intent = LayoutDataLoaderCursor.parseIntentDescription(item.getIntent())
        val packageName = intent?.component
        val keyValue = ViewLostCheckUtils.isPackageShouldShow(context, packageName, UserHandle.of(item.getUserId()))

        if (!keyValue) {
            val reason = OplusAppFilter.newInstance(context).getNotShowReason(packageName, UserHandle.of(item.getUserId()))
            ViewLostCheckUtils.logAndStatist(TAG, "can not find system validApp: $reason, item: $item")
        }
        return keyValue
    }

    /**
     * Accepts a deep shortcut only when its package can be shown, the shortcut is not illegal, its
     * key appears among the pinned shortcuts, and the item's profile id is marked true in
     * unlockedUsers. A null map on either side gives false. Each rejection logs which condition
     * failed.
     */
    private fun isDeepShortcutShouldShow(context: Context, item: BackupRestoreContract.BackupItemInfo?,
                                         lockedUserPinnedShortcuts: Map<ShortcutKey, ShortcutInfo>?,
                                         unlockedUsers: LongSparseArray<Boolean>?): Boolean {
        var keyValue = false
        val intent = LayoutDataLoaderCursor.parseIntentDescription(item!!.getIntent())
        val packageName = intent?.component
        val packageCanShow = ViewLostCheckUtils.isPackageShouldShow(context, packageName, UserHandle.of(item.getUserId()))
        val deepShortcutItem = LaunchComponentAliasVerifier.toDeepShortcut(item)
        val illegalDeepShortcut = PackageUtils.isIllegalDeepShortcutItem(deepShortcutItem)

        if (!packageCanShow || illegalDeepShortcut) {
            if (!packageCanShow) {
                val reason = OplusAppFilter.newInstance(context).getNotShowReason(packageName, UserHandle.of(item.getUserId()))
                ViewLostCheckUtils.logAndStatist(TAG, "can not find system pinnedShortcut: $reason, item: $item")
            } else {
                ViewLostCheckUtils.logAndStatist(TAG, "can not find system pinnedShortcut: isIllegalDeepShortcutItem, item: $item")
            }
        } else {
            // The shortcut key uses a user handle resolved from the database profile id and the
            // item's user id, so it can match the keys in the pinned-shortcut map.
            val intentInfo = ShortcutKey.fromIntent(LayoutDataLoaderCursor.parseIntentDescription(item.getIntent()),
                LayoutDataLoaderCursor.getUserHandle(context, LauncherDBUtils.getProfileId(context), item.getUserId())
            )

            keyValue = lockedUserPinnedShortcuts?.get(intentInfo) != null && unlockedUsers?.get(item.getProfileId()) == true
            if (!keyValue) {
                ViewLostCheckUtils.logAndStatist(TAG, "can not find system pinnedShortcut: not pinned, item: $item")
            }
        }
        return keyValue
    }

    /**
     * Depends only on whether the card feature is supported. The item itself is used only in the
     * log line.
     */
    private fun isCardShouldShow(item: BackupRestoreContract.BackupItemInfo): Boolean {
        var keyValue = false
        keyValue = if (!FeatureOption.isSupportCard()) {
            ViewLostCheckUtils.logAndStatist(TAG, "can not find system validCard: not supportCard, item: $item")
            false
        } else {
            true
        }
        return keyValue
    }

    /**
     * Accepts a widget whose provider string parses to a component when any of three things holds:
     * the device is in safe mode, the provider is valid for that component and user, or the item's
     * profile is not marked true in unlockedUsers. A null or unparsable provider is logged and
     * rejected.
     */
    private fun isWidgetShouldShow(item: BackupRestoreContract.BackupItemInfo, unlockedUsers: LongSparseArray<Boolean>?,
    validProviderMap: Map<ComponentKey, AppWidgetProviderInfo>?): Boolean {
        var keyValue = false
        if (item.appWidgetProvider != null) {
            val component = ComponentName.unflattenFromString(item.appWidgetProvider)
            if (component != null) {
                val key: ComponentKey = ComponentKey(component, UserHandle.of(item.getUserId()))
                val isProviderReady: Boolean = LoaderTask.isValidProvider(validProviderMap?.get(key))
                // True whenever the profile entry is missing or false, including when the map
                // itself is null.
                val userUnlocked = unlockedUsers?.get(item.getProfileId()) != true
                if (mIsSafeMode || isProviderReady || userUnlocked) {
                    keyValue = true
                } else {
                    ViewLostCheckUtils.logAndStatist(TAG, "can not find system validWidget: isProviderReady is false, item: $item")
                }
            } else {
                ViewLostCheckUtils.logAndStatist(TAG, "can not find system validWidget: component or appWidgetProvider is null, item: $item")
            }
        } else {
            ViewLostCheckUtils.logAndStatist(TAG, "can not find system validWidget: component or appWidgetProvider is null, item: $item")
        }
        return keyValue
    }

    /**
     * Tells whether a database row matches a backup item, based on the item's bucket. Apps, deep
     * shortcuts, URL shortcuts and folders need the same type and trimmed title. Widgets need the
     * same type and trimmed provider. Cards need the same type and card type. Two null titles or
     * providers count as equal, for example " Mail " matches "Mail". A null item or an unknown
     * bucket returns false.
     */
    @JvmStatic
    fun isDbHasTargetItem(item: BackupRestoreContract.BackupItemInfo?, widgetCellY: Int?, title: String?, widgetPackage: String?, type: Int, provider: String?, cardType: Int): Boolean {
        if (item == null) {
            return false
        }

        var isEq: Boolean = false
        when (item.mapKey) {
            1, 2, 6 -> {
                val typeEq: Boolean = type == item.itemType
                val titleEq: Boolean = title?.trim() == item.title?.trim()
                isEq = typeEq && titleEq
            }

            3 -> {
                val typeEq: Boolean = type == item.itemType
                val titleEq: Boolean = title?.trim() == item.title?.trim()
                isEq = typeEq && titleEq
            }

            4 -> {
                val typeEq: Boolean = type == item.itemType
                val providerEq: Boolean = provider?.trim() == item.appWidgetProvider?.trim()
                isEq = typeEq && providerEq
            }

            5 -> {
                val typeEq: Boolean = type == item.itemType
                val cardTypeEq: Boolean = cardType == item.cardType
                isEq = typeEq && cardTypeEq
            }
        }

        return isEq
    }

    /**
     * Builds a selection from the fields that isDbHasTargetItem compares for each bucket. It
     * returns null for unknown buckets.
     */
    private fun getQueryDbSelection(item: BackupRestoreContract.BackupItemInfo): String? {
        return when (item.mapKey) {
            1, 2, 6 -> "itemType=" + item.itemType + " AND title=" + item.title
            3 -> "itemType=" + item.itemType + " AND title=" + item.title
            4 -> "itemType=" + item.itemType + " AND appWidgetProvider=" + item.appWidgetProvider
            5 -> "itemType=" + item.itemType + " AND card_type=" + item.cardType
            else -> null
        }
    }

    /**
     * Turns on simulated losses for every later recovery call in this process, since nothing shown
     * switches it off.
     */
    @JvmStatic
    fun testSimulateLoseWhenGuard() {
        SIMULATE_DB_OR_VIEW_LOSE = true
        LogUtils.d(TAG, "testSimulateLoseWhenGuard")
    }

    /**
     * Updates the held backup data after a clock widget is replaced. In models of the target mode,
     * an item of type 5 with id preId has its provider and height changed, but only if its trimmed
     * provider equals originClockProvider and its spanY equals preSpanY. For example, item 42 with
     * provider "a/b" and spanY 2 gets the new provider and lastSpanY, while the same item with
     * spanY 4 is left unchanged.
     */
    @JvmStatic
    fun updateBackupDataReplacedClock(preId: Int, originClockProvider: String, preSpanY: Int, replacedClockProvider: String, lastSpanY: Int, targetMode: LauncherMode) {
        if (mRestoreDataList == null) {
            return
        }

        // Separate try blocks per model, per bucket and per item mean a failure skips only that
        // level and the rest is still updated.
        for (backupDataModel in mRestoreDataList!!) {
            try {
                if (!LayoutRestoreUtils.filterInvalidBackupDataModel(backupDataModel) &&
                    backupDataModel.mode == targetMode) {
                    val layoutMap = backupDataModel.layoutMap
                    for (i in 0..<layoutMap.size()) {
                        val mapKey = layoutMap.keyAt(i)
                        val mapItems = layoutMap.valueAt(i)
                        try {
                            if (mapKey == 0) {
                                continue
                            }

                            if (!mapItems.isNullOrEmpty()) {
                                for (mapItem in mapItems) {
                                    try {
                                        if (mapItem != null && mapItem is BackupRestoreContract.BackupItemInfo &&
                                            mapItem.itemType == 5 &&
                                            mapItem.id.toInt() == preId) {
                                            val appWidgetProvider = mapItem.appWidgetProvider
                                            val preProviderNormal: String? = appWidgetProvider?.trim()
                                            if (preProviderNormal == originClockProvider.trim() && mapItem.spanY == preSpanY) {
                                                mapItem.appWidgetProvider = replacedClockProvider
                                                mapItem.spanY = lastSpanY
                                            }
                                        }
                                    } catch (th : Throwable) {
                                        LogUtils.d(TAG, "updateBackupDataReplacedClock replace failed, e:$th")
                                    }
                                }
                            }
                        } catch (th : Throwable) {
                            LogUtils.d(TAG, "updateBackupDataReplacedClock mapKey replace failed, e:$th")
                        }
                    }
                }
            } catch (th : Throwable) {
                ValueErrorLog.log("updateBackupDataReplacedClock mode replace failed, e:", th, TAG)
            }
        }
    }

    /**
     * Adds newly placed launcher items to each held backup model of the target mode, so later loss
     * detection also expects them. Each item is converted to a backup entry, adjusted for its
     * bucket, and added to the bucket matching its type. Type 0 goes to 1, type 1 to 2, 3 to 3, 5
     * or 99 to 4, 6 to 6, and 100 to 5. Other types are converted but not added. It does nothing
     * when no backup list is held.
     */
    @JvmStatic
    fun updateBackupDataAddedCard(context: Context, addedItems : ArrayList<ItemInfo>, targetMode: LauncherMode) {
        // Pinned shortcuts are read before the null check, so this lookup runs even when the
        // method then returns early.
        val lockedUserPinnedShortcuts : Map<ShortcutKey, ShortcutInfo>? = ShortcutUtils.initAllUserPinnedShortcuts("AddCardManager", context)
        if (mRestoreDataList == null) {
            return
        }
        for (backupDataModel in mRestoreDataList!!) {
            try {
                if (!LayoutRestoreUtils.filterInvalidBackupDataModel(backupDataModel) &&
                    backupDataModel.mode == targetMode) {
                    // Cast so that BackupItemInfo entries can be added to the buckets. An entry is
                    // created separately for each matching model.
                    val layoutMap = backupDataModel.layoutMap as SparseArray<ArrayList<BackupRestoreContract.BackupItemInfo>>

                    for (addedCard in addedItems) {
                        try {
                            val item = generateBackupItemInfo(addedCard, targetMode, lockedUserPinnedShortcuts)
                            when (addedCard.itemType) {
                                0 -> {
                                    BackupRestoreUtils.adjustBackupDataModelItemInfo(context, 1, item)
                                    // A missing bucket 1 is skipped silently. A missing bucket for
                                    // any other type throws, and the per-item catch logs that.
                                    layoutMap[1]?.add(item)
                                }
                                1 -> {
                                    BackupRestoreUtils.adjustBackupDataModelItemInfo(context, 2, item)
                                    layoutMap[2].add(item)
                                }
                                3 -> {
                                    BackupRestoreUtils.adjustBackupDataModelItemInfo(context, 3, item)
                                    layoutMap[3].add(item)
                                }
                                5, 99 -> {
                                    BackupRestoreUtils.adjustBackupDataModelItemInfo(context, 4, item)
                                    layoutMap[4].add(item)
                                }
                                6 -> {
                                    BackupRestoreUtils.adjustBackupDataModelItemInfo(context, 6, item)
                                    layoutMap[6].add(item)
                                }
                                100 -> {
                                    BackupRestoreUtils.adjustBackupDataModelItemInfo(context, 5, item)
                                    layoutMap[5].add(item)
                                }
                            }
                        } catch (th: Throwable) {
                            LogUtils.d(TAG, "updateBackupDataAddedCard add failed, e:$th")
                        }
                    }
                }
            } catch (th : Throwable) {
                ValueErrorLog.log("updateBackupDataAddedCard mode add failed, e:", th, TAG)
            }
        }
    }

    /**
     * Builds a backup entry from a live launcher item. It fills the shared fields first, then the
     * fields for the item's type. The type is matched only when the object is of the expected
     * class. Each step's failure is logged and the entry is still returned, partly filled. A null
     * user becomes identifier 0.
     */
    private fun generateBackupItemInfo(item: ItemInfo, currentMode: LauncherMode,
                                               lockedUserPinnedShortcuts: Map<ShortcutKey, ShortcutInfo>?): BackupRestoreContract.BackupItemInfo {
        val backupItem = BackupRestoreContract.BackupItemInfo()
        val aliasName : String? = null
        try {
            // The user identifier is passed twice and 0 sits between them, fixed for every item
            // built here.
            LauncherDBParser.initBaseBackupItemInfo(backupItem, item.id.toLong(), item.cellX, item.cellY, item.user?.identifier ?: 0, 0, item.user?.identifier ?: 0)
            LauncherDBParser.updateBaseBackupItemInfo(backupItem, item.screenId, item.container, item.title?.toString())
        } catch (th: Throwable) {
            LogUtils.e(TAG, "generateBackupItemInfo e:" + th + ", init: " + item)
        }

        val itemType = item.itemType
        when {
            itemType == 0 && item is WorkspaceItemInfo -> {
                val finalItem = item as WorkspaceItemInfo
                // Falls back to the intent's component when there is no target component. The
                // intent description is then rebuilt from the package and class and parsed back
                // into realCn.
                var component = finalItem.targetComponent
                if (component == null) {
                    component = finalItem.intent?.component
                }
                val intent = BackupRestoreUtils.makeIntentDescription(component?.packageName, component?.className)
                val realCn = BackupRestoreUtils.parseComponent(intent)
                try {
                    // aliasName is always null, so the class is null whenever the rebuilt
                    // description can't be parsed.
                    LauncherDBParser.updateApplicationBackupItemInfo(backupItem, item.rank, realCn?.packageName, realCn?.className ?: aliasName, intent)
                } catch (th: Throwable) {
                    LogUtils.e(TAG, "generateBackupItemInfo e:" + th + ", app: " + item)
                }
            }

            (itemType == 1 || itemType == 6) && item is WorkspaceItemInfo -> {
                // Types 1 and 6 share this path. Only the package, the icon resource and the
                // flattened icon bitmap are taken, and the pinned-shortcut map is passed along for
                // the updater to use.
                val finalItem = item as WorkspaceItemInfo
                var component = finalItem.targetComponent
                if (component == null) {
                    component = finalItem.intent?.component
                }
                val intent = BackupRestoreUtils.makeIntentDescription(component?.packageName, component?.className)
                val realCn = BackupRestoreUtils.parseComponent(intent)
                val packageName: String? = realCn?.packageName
                try {
                    LauncherDBParser.updateShortcutBackupItemInfo(backupItem, item.rank, packageName, intent, 0,
                        finalItem.iconResource?.packageName, finalItem.iconResource?.resourceName,
                        GraphicsUtils.flattenBitmap(finalItem.bitmap?.icon),
                        lockedUserPinnedShortcuts)
                } catch (th: Throwable) {
                    LogUtils.e(TAG, "generateBackupItemInfo e:" + th + ", shortcut: " + item)
                }
            }

            itemType == 3 && item is FolderInfo -> {
                try {
                    // Folders keep their span and recommend id, and the launcher mode is passed as
                    // currentMode.
                    LauncherDBParser.updateFolderBackupItemInfo(backupItem, currentMode, item.spanX, item.spanY, (item as FolderInfo).mRecommendId)
                } catch (th: Throwable) {
                    LogUtils.e(TAG, "generateBackupItemInfo e:" + th + ", folder: " + item)
                }
            }

            itemType == 5 && item is LauncherAppWidgetInfo -> {
                try {
                    val finalItem = item as LauncherAppWidgetInfo
                    // Widgets keep their span, appWidgetId and flattened provider name, which can
                    // be null.
                    LauncherDBParser.updateWidgetBackupItemInfo(backupItem, item.spanX, item.spanY, item.appWidgetId, finalItem.providerName?.flattenToString())
                } catch (th: Throwable) {
                    LogUtils.e(TAG, "generateBackupItemInfo e:" + th + ", widget: " + item)
                }
            }

            itemType == 100 && item is LauncherCardInfo -> {
                try {
                    val finalItem = item as LauncherCardInfo
                    // Cards keep their span plus their card type, service id, category, card id
                    // and flattened provider name.
                    LauncherDBParser.updateCardBackupItemInfo(backupItem, item.spanX, item.spanY, finalItem.mCardType, finalItem.mServiceId, finalItem.mCategory, finalItem.mCardId, finalItem.mProviderName?.flattenToString())
                } catch (th: Throwable) {
                    LogUtils.e(TAG, "generateBackupItemInfo e:" + th + ", card: " + item)
                }
            }
        }
        // Returned even when some updates above failed, so callers may receive an entry that holds
        // only its base fields.
        return backupItem
    }
}
