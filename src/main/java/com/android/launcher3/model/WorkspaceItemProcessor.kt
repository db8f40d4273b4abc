/*
 * Turns the row at the current position of an OplusLoaderCursor into a launcher model item during
 * a screen load, then either adds it to the BgDataModel or deletes the row. processItem reads the
 * row's item type and hands it to a handler for app or deep shortcuts, folders, widgets, cards,
 * shortcut containers or stacks. Each handler builds an info object from cursor columns and may
 * rewrite columns through c.updater(). It ends in c.checkAndAddItem, c.checkAndAddItemResult or
 * c.markDeleted. The folder, container and stack handlers call loaderTask.loadSpecificScreenItems
 * with their own id before counting children, so that nested load finishes before the parent is
 * kept or dropped. The processor shares several objects with its caller: the pending package set,
 * the installing-session map, the icon cache and a widget provider map that is filled on first
 * use.
 */
package com.android.launcher3.model

import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import android.content.pm.ShortcutInfo
import android.os.Debug
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import android.util.LongSparseArray

import com.android.common.config.Constants
import com.android.common.config.FeatureOption
import com.android.common.config.VersionInfo
import com.android.common.multiapp.MultiAppManager
import com.android.common.util.AppFeatureUtils
import com.android.common.util.IconUtils
import com.android.common.util.PackageUtils
import com.android.common.util.ScreenUtils
import com.android.common.util.WidgetUtils
import com.android.launcher.LaunchComponentAliasVerifier
import com.android.launcher.Launcher
import com.android.launcher.NewUpdatedAppsManager
import com.android.launcher.OplusLauncherAppsCompat
import com.android.launcher.backup.util.RestoreStateHelper
import com.android.launcher.db.DbTracker
import com.android.launcher.download.DownloadAppsManager
import com.android.launcher.folder.download.FolderRecommendUtils
import com.android.launcher.folder.recommend.RecommendUtils
import com.android.launcher.mode.LauncherModeManager
import com.android.launcher.model.data.PromiseAppInfo
import com.android.launcher.operators.GeneralCustomizer
import com.android.launcher.rotation.ScreenRotationHelper
import com.android.launcher3.DeviceProfile
import com.android.launcher3.LauncherAppState
import com.android.launcher3.OplusAppFilter
import com.android.launcher3.OplusLauncherProvider
import com.android.launcher3.card.LauncherCardInfo
import com.android.launcher3.folder.big.FolderManager
import com.android.launcher3.icons.BitmapInfo
import com.android.launcher3.model.data.FolderInfo
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.model.data.LauncherAppWidgetInfo
import com.android.launcher3.model.data.PackageItemInfo
import com.android.launcher3.model.data.WorkspaceItemInfo
import com.android.launcher3.shortcuts.ShortcutKey
import com.android.launcher3.stack.mode.StackInfo
import com.android.launcher3.util.ComponentKey
import com.android.launcher3.util.NoteWidgetOfflineHelper
import com.android.launcher3.util.PackageManagerHelper
import com.android.launcher3.util.PackageUserKey
import com.android.launcher3.util.ShortcutUtil
import com.android.launcher3.widget.WidgetManagerHelper
import com.oplus.basecommon.log.LogUtils
import com.oplus.card.manager.domain.CardManager

import java.util.HashMap

/**
 * Holds one cursor row's context: the container and screen being loaded and the per-user state
 * maps keyed by serial number. Shared collections such as pendingPackages are written in place, so
 * the caller sees every package added here.
 */
class WorkspaceItemProcessor constructor(
    private val container: Int,
    private val screenId: Int,
    private val context: Context,
    private val contentResolver: ContentResolver,
    private val c: OplusLoaderCursor,
    private val quietMode: LongSparseArray<Boolean>,
    private val unlockedUsers: LongSparseArray<Boolean>,
    private val launcherAppsCompat: OplusLauncherAppsCompat?,
    private val pendingPackages: MutableSet<PackageUserKey>,
    private val shortcutKeyToPinnedShortcuts: Map<ShortcutKey, ShortcutInfo?>,
    private val app: LauncherAppState,
    private val bgAllAppsList: AllAppsList,
    private val bgDataModel: BgDataModel,
    private var widgetProvidersMap: Map<ComponentKey, AppWidgetProviderInfo>?,
    private val installingPkgs: HashMap<PackageUserKey, PackageInstaller.SessionInfo>,
    private val isSafeMode: Boolean,
    private val isSdCardReady: Boolean,
    private val isIconThemeChanged: Boolean,
    private val pmHelper: PackageManagerHelper,
    private val newUpdatedAppsManager: NewUpdatedAppsManager?,
    private val loaderTask: OplusBaseLoaderTask
) {

    /**
     * One mutable key reused for installingPkgs lookups. Its value is only meaningful right after
     * update() is called, because processAppOrDeepShortcut and processWidget both overwrite it.
     */
    private val tempPackageKey: PackageUserKey = PackageUserKey(null, null)
    private val iconCache = app.getIconCache()
    /**
     * Read once at construction and used only inside the DbTracker reason strings below.
     */
    private val currentMode = LauncherModeManager.getInstance().curLauncherMode

    /**
     * Validates the row's intent, target package and restore state, and may repair or replace the
     * intent in the database. It builds a WorkspaceItemInfo by one of several paths and adds it to
     * the model, or marks the row deleted at the first check that fails. Runtime flags are
     * collected in the local flags variable and ORed into the info near the end.
     */
    private fun processAppOrDeepShortcut() {
        // A row whose intent cannot be parsed is deleted, and nothing else is looked at.
        var intent = c.parseIntent() ?: run {
            c.markDeleted("Invalid or null intent")
            return
        }

        // 8: disabled because the user profile is in quiet mode
        var flags = if (quietMode[c.serialNumber] != null) {
            if (quietMode[c.serialNumber] as Boolean) 8 else 0
        } else {
            // A serial number missing from quietMode is only logged, and the item is treated as
            // not quiet, so flags stays 0.
            LogUtils.d(TAG, "No user in mQuietMode: ${c.serialNumber}")
            0
        }

        // The package comes from the explicit component when there is one, otherwise from the
        // intent's package. className is the component's short class name, which the checks below
        // compare against fixed marker strings.
        val targetPkg =
            if (intent.component == null) intent.getPackage() else intent.component?.packageName
        val className = if (intent.component == null) null else intent.component?.shortClassName

        // The row's user is not among the cursor's known users. Item type 6 rows are deleted, and
        // so is any row with a nonzero restoreFlag. Other rows continue.
        if (c.allUsers.indexOfValueByValue(c.user) < 0) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    TAG, String.format(
                        "filter components by user." + "pkg:%s,cls:%s,user:%s,caller:%s",
                        targetPkg, className, c.user, Debug.getCallers(10)
                    )
                )
            }

            if (c.itemType == 6) {
                c.markDeleted("Legacy shortcuts are only allowed for current users")
                return
            } else if (c.restoreFlag != 0) {
                c.markDeleted("Restore from other profiles not supported")
                return
            }
        }

        // An empty package is only accepted for item type 6. Every other type is deleted here, so
        // later code can rely on targetPkg being non-empty for those types.
        if (TextUtils.isEmpty(targetPkg) &&
            c.itemType != 6
        ) {
            c.markDeleted("Only legacy shortcuts can have null package")
            return
        }

        // If there is no target package, its an implicit intent
        // (legacy shortcut) which is always valid
        var validTarget = true
        if (!TextUtils.isEmpty(targetPkg)) {
            // With no launcherAppsCompat the target counts as invalid, which sends the row down
            // the missing-package handling below.
            validTarget = launcherAppsCompat != null && launcherAppsCompat.isPackageEnabledForProfile(
                targetPkg, c.user
            )
            if (!validTarget) {
                LogUtils.toFile(
                    TAG, "validTarget: " + validTarget + ", package: " + targetPkg
                            + ", user: " + c.user
                )
            }
        }

        var cn = intent.component
        var allowMissingTarget = false

        // Reached only for an explicit component whose package is enabled. If the activity itself
        // is enabled the row is restored; otherwise the app is checked for a replacement launch
        // intent.
        if (cn != null && validTarget) {
            // If the apk is present and the shortcut points to a specific component.
            if (launcherAppsCompat != null && launcherAppsCompat.isActivityEnabledForProfile(
                    cn,
                    c.user
                )
            ) {
                c.markRestored()
            } else {
                // launcherIntentChanged starts as "the package is installed". It is then forced to
                // false for the two market components and for GOOGLE_PAY or GOOGLE_WALLET. Those
                // rows are deleted unless className is the download class name.
                var launcherIntentChanged: Boolean = PackageUtils.isPackageInstalled(
                    context, targetPkg
                )
                val isDownloadClsName = "downloadAppClassName" == className
                LogUtils.d(TAG, "launcherIntentChanged: $launcherIntentChanged, isDownloadClsName: $isDownloadClsName")

                val huanghuaComponentName = ComponentName(
                    "com.heytap.market", "com.oppo.cdo.ui.external.desktop.DeskHotGameActivity"
                )
                val yingYongComponentName = ComponentName(
                    "com.heytap.market", "com.oppo.cdo.ui.external.desktop.DeskHotAppActivity"
                )
                if (intent.component == huanghuaComponentName || intent.component == yingYongComponentName) {
                    LogUtils.i(
                        TAG, "Force filtering of software stores with different component names"
                    )
                    launcherIntentChanged = false
                }

                if (intent.component == GOOGLE_PAY || intent.component == GOOGLE_WALLET) {
                    LogUtils.i(TAG, "Force filtering of Google Wallet or GooglePay")
                    launcherIntentChanged = false
                }

                // The component is gone, the package gives no fallback, and the row is not a
                // download placeholder.
                if (!launcherIntentChanged && !isDownloadClsName) {
                    // The app is installed but the component is no longer available.
                    c.markDeleted("activity disabled, delete it! cn = $cn, c.user = ${c.user}")
                    return
                } else {
                    // Replace the intent to launch the application instead.
                    val appLaunchIntent = pmHelper.getAppLaunchIntent(targetPkg, c.user)
                    if (appLaunchIntent == null) {
                        c.markDeleted("Unable to find a launch target: $cn")
                        return
                    } else {
                        DbTracker.i(TAG, DbTracker.getDbUpdateReason(
                                "$LOG_CONSTANT_LOAD_SPECIFIC$currentMode$LOG_CONSTANT_CONTAINER$container" +
                                    "$LOG_CONSTANT_SCREEN_ID$screenId$LOG_CONSTANT_ITEM${c.id}" +
                                    " Updater: intent when launcherIntentChanged or isDownloadClsName",
                                Debug.getCallers(10)
                            )
                        )

                        // The restore state is cleared before the new intent is written. Item type
                        // 1 keeps its intent and swaps only the component; other types take the
                        // whole launch intent.
                        c.restoreFlag = 0

                        if (c.itemType == 1) {
                            intent.component = appLaunchIntent.component
                        } else {
                            intent = appLaunchIntent
                        }

                        // The replacement is saved as toUri(0) so the next load parses it
                        // directly. cn is refreshed so later logs and the null-info exception name
                        // the new component.
                        c.updater().put("intent", intent.toUri(0))
                            .commit()
                        cn = intent.component
                    }
                }
            }
        }

        // The package is named but not enabled for this user. What follows depends on whether the
        // row carries restore state.
        if (!TextUtils.isEmpty(targetPkg) && !validTarget) {
            // If it's an app download, or a shortcut to a downloadable app.
            if (c.restoreFlag == 0) {
                // The app is not downloadable.
                if (pmHelper.isAppOnSdcard(targetPkg, c.user)) {
                    // For example, a quiet-mode item (flags 8) whose app sits on the SD card ends
                    // with flags 8 or 2 = 10.
                    allowMissingTarget = true;
                    flags = flags or 2
                } else if (isSdCardReady) {
                    // Do not wait for external media load anymore.
                    if (!GeneralCustomizer.INSTANCE.needToastApp(targetPkg)) {
                        c.markDeleted("Invalid package removed: $targetPkg")
                        return
                    }
                } else {
                    // External storage is not ready yet. The package is queued in pendingPackages
                    // for a later check and the item is kept for now.
                    Log.d(TAG, "Missing pkg, will check later: $targetPkg")
                    val pkgUser = PackageUserKey(targetPkg, c.user)
                    pendingPackages.add(pkgUser)
                    allowMissingTarget = true;
                }
            } else {
                LogUtils.d(TAG, "package not yet restored: $targetPkg")
                // The key is refreshed here because both the session-cache update and the
                // installingPkgs checks below read it.
                tempPackageKey.update(targetPkg, c.user)

                // Update cache when it is PENDING_INSTALL_APP.
                if (c.hasRestoreFlag(2)) {
                    if (installingPkgs.containsKey(tempPackageKey)) {
                        iconCache.updateSessionCache(
                            tempPackageKey, installingPkgs[tempPackageKey]
                        )
                    }
                }

                // With restore bit 4 already set, only bit 2 decides the 2 flag.
                // allowMissingTarget stays false.
                if (c.hasRestoreFlag(4)) {
                    if (c.hasRestoreFlag(2)) {
                        flags = flags or 2
                    }
                    allowMissingTarget = false;
                } else if (installingPkgs.containsKey(tempPackageKey)) {
                    // App restore has started. Update the flag
                    if (c.hasRestoreFlag(2)) {
                        flags = flags or 2
                    }

                    DbTracker.i(TAG, DbTracker.getDbUpdateReason(
                            "$LOG_CONSTANT_LOAD_SPECIFIC$currentMode$LOG_CONSTANT_CONTAINER$container" +
                                "$LOG_CONSTANT_SCREEN_ID$screenId$LOG_CONSTANT_ITEM${c.id}" +
                                " Updater: restoreFlag when installing pkg = $tempPackageKey",
                            Debug.getCallers(10))
                    )

                    // The first time an install session is seen for a restored package, bit 4 is
                    // added and saved to the "restored" column. Later loads then take the branch
                    // above.
                    c.restoreFlag = c.restoreFlag or 4
                    c.updater().put(
                        "restored", c.restoreFlag
                    ).commit()
                } else if (FeatureOption.isOPDevice && !VersionInfo.isRussianVersion() || !c.hasRestoreFlag(2)) {
                    // Only the market-recommend placeholder class survives here. Any other missing
                    // app is deleted.
                    if ("MarketRecommendAppClassName" != className) {
                        // App is totally not present.
                        c.markDeleted("Unrestored app removed: $targetPkg")
                        return
                    }
                    LogUtils.toFile(TAG, "folder content recommend app targetPkg = $targetPkg")
                } else {
                    LogUtils.toFile(TAG, "auto install app targetPkg = $targetPkg")
                    flags = flags or 2
                }
            }
        }

        // Restore bit 8 marks the target as not ready even if the package checks above passed. It
        // affects markRestored here and the info chosen by getRestoredItemInfo.
        if (c.restoreFlag and 8 != 0) {
            validTarget = false
        }
        if (validTarget) {
            // The shortcut points to a valid target (either no target or something which is ready to be used)
            c.markRestored()
        } else {
            LogUtils.toFile(TAG, "Restored: [2]activity disable, cn = $cn, c.user = ${c.user}")
        }
        val functionFilterUtil: OplusAppFilter = OplusAppFilter.newInstance(context)
        // An app the filter hides for this item type is deleted, unless the user placed the icon,
        // in which case it stays.
        var needHide: Boolean = !functionFilterUtil.shouldShowAppByItemType(
            targetPkg,
            c.user,
            c.itemType
        )
        if (needHide && !IconUtils.isUserAddedIcon(context, targetPkg)) {
            c.markDeleted("should hide app, pkg:$targetPkg")
            return
        }

        // true for items outside the workspace and hotseat, for example inside a folder. It is
        // passed to getAppShortcutInfo along with allowMissingTarget.
        val allowMissingAfterProcess: Boolean = !c.isOnWorkspaceOrHotseat()

        var info: WorkspaceItemInfo? = null
        // Any nonzero restoreFlag takes priority over the item type when choosing how to build the
        // info.
        if (c.restoreFlag != 0) {
            // Load restored items.
            LogUtils.d(TAG, "getRestoredItemInfo: $intent")
            info = c.getRestoredItemInfo(intent, validTarget)
            val isDefaultXml: Boolean = OplusLauncherProvider.isLoadingFromDefaultXml()
                    && !FeatureOption.getSIsSupportFolderContentRecommend()

            val needRemove: Boolean = !OplusLauncherProvider.isLoadingFromDefaultXml()
                    && !FolderRecommendUtils.isSupportFolderContentRecommend()

            // A restored recommend placeholder is dropped when its icon never loaded (null or the
            // low-res marker). It is also dropped whenever isDefaultXml or needRemove holds. Its
            // market entry is removed first so the recommend data and the database stay in step.
            if (c.restoreFlag and 0x20000000 != 0 &&
                "MarketRecommendAppClassName" == className
            ) {
                if (info.bitmap == null || info.bitmap === BitmapInfo.LOW_RES_INFO
                    || isDefaultXml || needRemove
                ) {
                    if (targetPkg != null) {
                        FolderRecommendUtils.removeMarketInfoByPkgName(
                            targetPkg, true
                        )
                    }
                    // These values only feed the diagnostic log line below; none of them changes
                    // the outcome.
                    val condition1 = c.restoreFlag and 0x20000000 != 0
                    val condition2 = true
                    val condition3 =info.bitmap == null
                    val condition4 = info.bitmap === BitmapInfo.LOW_RES_INFO
                    val condition5 = FeatureOption.getSIsSupportFolderContentRecommend()
                    val condition6 = FolderRecommendUtils.isSupportFolderContentRecommend()
                    val condition7 = OplusLauncherProvider.isLoadingFromDefaultXml()
                    LogUtils.toFile(TAG, "condition1 = $condition1, condition2 = $condition2, condition3 = $condition3, condition4 = $condition4, condition5 = $condition5, condition6 = $condition6, condition7 = $condition7")
                    c.markDeleted("recommendInfo icon load fail!!! targetPkg =$targetPkg")
                    return
                }
            }
        } else if (c.itemType == 0) {
            // A null result is only logged here. It ends in the RuntimeException below, which
            // processItem catches and logs.
            info = c.getAppShortcutInfo(intent, allowMissingTarget, allowMissingAfterProcess)
            if (info != null) {
                info.itemType = c.itemType
                // The title may be swapped for the launcher activity label when loading from a
                // restore.
                fixAppName(context, c, info)
            } else {
                LogUtils.w(TAG, "c.getAppShortcutInfo: intent: $intent, allowMissingTarget: $allowMissingTarget, result info is null ")
            }

        } else if (c.itemType == 1) {
            // A deep shortcut is resolved against the pinned shortcuts only while its user is
            // unlocked. A missing pinned entry means the shortcut was removed, so the row is
            // deleted.
            val key = ShortcutKey.fromIntent(intent, c.user)
            if (unlockedUsers[c.serialNumber] as Boolean) {
                val pinnedShortcut = shortcutKeyToPinnedShortcuts[key]
                if (pinnedShortcut == null) {
                    // The shortcut is no longer valid.
                    LogUtils.e(TAG, "Pinned shortcut not found")
                    c.markDeleted("Pinned shortcut not found")
                    return
                }
                info = WorkspaceItemInfo(pinnedShortcut, context)

                val iconTitle = c.getTitle()
                // A non-empty title from the shortcut wins and is written back if the database
                // differs. An empty one falls back to the stored title.
                if (!TextUtils.isEmpty(info.title)) {
                    if (iconTitle != info.title.toString()) {
                        c.updater()
                            .put("title", info.title)
                            .commit()
                        if (LogUtils.isLoggableDebug()) {
                            LogUtils.d(TAG, "Updater: title of info = $info")
                        }
                    }
                } else {
                    info.title = iconTitle
                }
                // The loaded icon is handed to c.loadIcon through the callback, and that is what
                // fills info.bitmap before the writes below.
                iconCache.getShortcutIcon(info, pinnedShortcut) {
                    c.loadIcon(it)
                }
                info.mUpdateShortcutIcon = true
                if (isIconThemeChanged) {
                    c.updater().putIcon(info.bitmap, c.user).commit()
                    LogUtils.d(TAG, "Updater: bitmap of info = $info when icon theme change")
                }
                // The icon is saved when the theme changed and again when the column is null, so
                // both can write in one pass.
                if (c.isNull(c.getColumnIndex("icon"))) {
                    c.updater().putIcon(info.bitmap, c.user).commit()
                    LogUtils.d(TAG, "Updater: bitmap of info = $info when icon isNull in db")
                }
                if (pmHelper.isAppSuspended(pinnedShortcut.`package`, info.user)) {
                    info.runtimeStatusFlags = info.runtimeStatusFlags or 4
                }

                // From here on, the shortcut's own intent replaces the parsed one, and the code
                // below stores it on the info.
                intent = info.intent
            } else {
                // While the user is locked the pinned data is unreadable, so the item is built
                // from the stored row alone.
                info = c.loadSimpleWorkspaceItem()
            }

            if (info != null) {
                // Options are set here for this path and again for every path after the null
                // check.
                info.options = c.getInt(c.mOptionsIndex)
            }

        } else {
            // This covers item type 6 and any other type routed here.
            info = c.loadSimpleWorkspaceItem()
            //check if app suspended or not
            if (!TextUtils.isEmpty(targetPkg) && pmHelper.isAppSuspended(targetPkg, c.user)) {
                flags = flags or 4
            }
            // App shortcuts that used to be automatically added to Launcher
            // didn't always have the correct intent flags set, so do that
            // here
            if (intent.action != null && intent.categories != null
                && intent.action == Intent.ACTION_MAIN &&
                intent.categories.contains(Intent.CATEGORY_LAUNCHER)
            ) {
                intent.addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                )
            }
        }

        // The exception is caught in processItem, so the row is neither added nor deleted on this
        // load.
        if (info == null) {
            throw RuntimeException("Unexpected null WorkspaceItemInfo, cn = $cn")
        }

        if (c.itemType == 0) {
            newUpdatedAppsManager?.let {
                // Only item type 0 asks the manager, and only when a manager was supplied.
                info.mIsNewUpdated = it.isNewUpdatedApp(targetPkg)
            }
        }

        // Common cursor properties go on first. The explicit fields after it then set intent,
        // rank, span and options.
        c.applyCommonProperties(info)

        info.intent = intent
        info.rank = c.getInt(c.mRankIndex)
        info.setSpanXY(c.getInt(c.mSpanXIndex), c.getInt(c.mSpanYIndex))
        info.options = c.getInt(c.mOptionsIndex)

        info.runtimeStatusFlags = info.runtimeStatusFlags or flags

        // check if the app is system app or not!
        if (isSafeMode && !PackageManagerHelper.isSystemApp(context, intent)) {
            // In safe mode every non-system app gets runtime flag 1 on top of the collected flags.
            info.runtimeStatusFlags = info.runtimeStatusFlags or 1
            LogUtils.d(TAG, "info.runtimeStatusFlags: ${info.runtimeStatusFlags}")
        }

        // A type 0 item two cells tall loads a cluster icon. The running Launcher's device profile
        // is used if one exists, otherwise the profile from the invariant profile.
        if (c.itemType == 0
            && info.getSpanY() == 2
        ) {
            val launcher =
                com.android.launcher3.Launcher.ACTIVITY_TRACKER.createdActivity as Launcher?
            var deviceProfile: DeviceProfile?
            if (launcher != null) {
                deviceProfile = launcher.deviceProfile
            }
            else {
                deviceProfile = app.invariantDeviceProfile.getDeviceProfile(context)
            }

            val request = IconUtils.MorphIconLoadRequest(info, false, 2, 1)
            IconUtils.loadClusterIcon(request, iconCache, deviceProfile, context, null)
        }

        // For a restored package with an install session, progress is scaled to a percentage:
        // progress 0.42 gives setInstallProgress(42). With no session, bit 0x400 is cleared from
        // status.
        if (c.restoreFlag != 0 && !TextUtils.isEmpty(targetPkg)) {
            // Loading a restore icon for the package
            tempPackageKey.update(targetPkg, c.user)
            val progressInfo = installingPkgs[tempPackageKey]
            if (progressInfo == null) {
                info.status = info.status and 0x400.inv()
            } else {
                info.setInstallProgress((progressInfo.progress * 100).toInt())
            }
        }

        val instance = DownloadAppsManager.getInstance(context)
        val isValid: Boolean
        // A user missing from unlockedUsers is passed as locked (false).
        if (unlockedUsers[c.serialNumber] == null) {
            isValid = instance.initInstallState(targetPkg, info, false)
        } else {
            isValid = instance.initInstallState(
                targetPkg, info, unlockedUsers[c.serialNumber] as Boolean
            )
        }
        if (!isValid) {
            c.markDeleted("Invalid isNewInstallType targetPkg = $targetPkg")
            return
        }

        // When download progress is unsupported, an item in the new-installing state is deleted.
        // When the target is valid, the app is already installed. Its restore flag is then cleared
        // in the row, its state is marked installed and the download manager drops the package.
        if (info.mInstallState.isNewInstallingType()) {
            if (!instance.isDownloadProgressSupported()) {
                c.markDeleted("Invalid or new install app for not support")
                return
            } else if (validTarget) {
                LogUtils.d(TAG, "New installed app: $targetPkg has illegal install state: ${info.mInstallState.value()}, verify it.")

                DbTracker.i(
                    TAG, DbTracker.getDbUpdateReason(
                            "$LOG_CONSTANT_LOAD_SPECIFIC$currentMode$LOG_CONSTANT_CONTAINER$container" +
                                    "$LOG_CONSTANT_SCREEN_ID$screenId$LOG_CONSTANT_ITEM${c.id}" +
                                    " Updater: restoreFlag of info = $info when validTarget",
                            Debug.getCallers(10)
                        )
                )

                c.restoreFlag = 0
                c.updater().put("restored", c.restoreFlag)
                    .commit()
                info.mInstallState.markInstalled()
                instance.removePackage(targetPkg)
            }
        }

        // check item whether exist or not, when allowDuplicatedAppIcons is false!
        if (!loaderTask.allowDuplicatedAppIcons()) {
            // The item is searched for in the whole of mNoPositionList. A type 0 item with no
            // match there is deleted unless one of the listed exemptions applies.
            val sShortcutInfoList: List<ItemInfo> = bgDataModel.mBgDataModelHelper.mNoPositionList
            val shortInfo =
                loaderTask.findShortcutInfo(info, sShortcutInfoList, 0, sShortcutInfoList.size)
            val isAppStubExist =
                shortInfo == null && info.itemType == 0

            val condition2 = if (FeatureOption.getSIsSupportFolderContentRecommend()) FolderRecommendUtils.isRecommendItemInfo(info, false) else false

            if (isAppStubExist && !condition2 && !isSafeMode
                && !info.mInstallState.isNewInstallingType() && !info.isAutoInstallApp()
                && !IconUtils.isUserAddedIcon(context, info.getTargetPackage())
            ) {
                // check the item whether exist or not,
                // if still app stub && allowDuplicatedAppIcons is false && is restored type,
                // then not add item
                c.markDeleted("Non-exist package: $info")
                return
            }
        }

        // Follow-up work runs only when the cursor accepted the item into the model.
        if (c.checkAndAddItemResult(info, bgDataModel)) {
            // A type 0 item inside a container with a positive id gets its title and icon loaded
            // now. New-installing items and recommend placeholders are left out.
            if (info.container > 0 && info.itemType == 0 &&
                !info.mInstallState.isNewInstallingType() && !FolderRecommendUtils.isRecommendItemInfo(info, false)) {
                // Load bitmap & title of the restored package immediately. We
                // specify false to allow the system to provide
                // an application default icon, if no icon was provided by restore
                // (which will be obsolete upon update next icon)
                iconCache.getTitleAndIcon(info, false)
            }
            // while install app,Traverse schedule items,replace schedule item if required
            if (info.isNewInstallingOrUpgradingApp()) {
                val promiseAppInfo = PromiseAppInfo.from(context, info)
                promiseAppInfo.user = c.user

                if (isIconThemeChanged) {
                    // With a theme change, the promise info's own icon is saved if it is usable.
                    // Only after that is it replaced by the item's bitmap, so the database gets
                    // the promise icon.
                    if (!promiseAppInfo.bitmap.isNullOrLowRes()) {
                        c.updater().putIcon(promiseAppInfo.bitmap, c.user).commit()
                        LogUtils.d(TAG, "Updater: bitmap of info = $promiseAppInfo when icon theme change and is not nullOrLow in db")
                    }
                }
                info.bitmap?.let {
                    promiseAppInfo.bitmap = it
                }

                // The promise entry goes into the all-apps list, ordered by the loader's
                // comparator and checked against the no-position list.
                bgAllAppsList.tryToReplaceAppInfoWithPromiseAppInfo(
                    promiseAppInfo, bgDataModel.mBgDataModelHelper.mNoPositionList,
                    loaderTask.comparatorForAllApps()
                )
            }
            loaderTask.onAppOrShortInfoLoaded(info)
        } else {
            LogUtils.w(TAG, "c.checkAndAddItemResult failed! item: $info")
        }
    }

    /**
     * The card is always built from the row, even when it is about to be deleted, so the deletion
     * reason can include its fields.
     */
    private fun processCard() {
        val cardInfo: LauncherCardInfo
        if (!FeatureOption.isSupportCard()) {
            cardInfo = queryCardInfo(c, container, screenId)
            c.markDeleted("NotSupportCard, $cardInfo")
            return
        } else {
            cardInfo = queryCardInfo(c, container, screenId)
            // One card type is deleted while the seedling container feature is off. Every other
            // card is added to the model.
            if (AppFeatureUtils.isSeedlingContainerCardDisabled()
                && cardInfo.mCardType == 222220070
            ) {
                c.markDeleted("SeedlingContainerCardDisabled, $cardInfo")
                return
            }
            LogUtils.d(TAG, "--load CARD--$cardInfo")
            c.checkAndAddItem(cardInfo, bgDataModel)
        }
    }


    private fun processFolder() {
        // A null from findOrMakeFolder ends processing without deleting the row.
        val folderInfo: FolderInfo = bgDataModel.findOrMakeFolder(c.id) ?: return
        c.applyCommonProperties(folderInfo)
        folderInfo.title = c.getString(c.titleIndex)
        folderInfo.setSpanXY(c.getInt(c.mSpanXIndex), c.getInt(c.mSpanYIndex))
        // Without big-folder support the stored span is replaced by 1x1, whatever the database
        // holds.
        if (!FolderManager.supportBigFolder()) {
            folderInfo.setSpanXY(1, 1)
        }
        LogUtils.d(TAG, "loadSpecificScreenItems: folderInfo.title = ${folderInfo.title}" + ", spanX = ${folderInfo.getSpanX()}")
        folderInfo.minSpanX = 1
        folderInfo.minSpanY = 1

        folderInfo.options = c.getInt(c.mOptionsIndex)

        // recommend app!
        if (FeatureOption.isSupportRecommendApp()) {
            LogUtils.d(TAG, "loadSpecificScreenItems: isSupportRecommendApp")
            try {
                // A missing recommendId column is logged and mRecommendId keeps its default.
                folderInfo.mRecommendId = c.getInt(c.getColumnIndexOrThrow("recommendId"))
            } catch (e: Exception) {
                Log.e(TAG, "loadSpecificScreenItems: isSupportRecommendApp", e)
            }

            // A negative id after an OTA update is rebuilt from the folder title. Only a positive
            // result is saved to the row.
            if (folderInfo.mRecommendId < 0 && LauncherModeManager.isOtaVersionUpdate()) {
                folderInfo.mRecommendId = RecommendUtils.getInitRecommendId(context, folderInfo.title)
                LogUtils.d(TAG, "RecommendApp folder title = ${folderInfo.title}, mRecommendId = ${folderInfo.mRecommendId}")
                if (folderInfo.mRecommendId > 0) {
                    DbTracker.i(TAG, DbTracker.getDbUpdateReason(
                                "$LOG_CONSTANT_LOAD_SPECIFIC$currentMode$LOG_CONSTANT_CONTAINER$container" +
                                        "$LOG_CONSTANT_SCREEN_ID$screenId$LOG_CONSTANT_ITEM${c.id}" +
                                        " Updater: updateRecommendId ${folderInfo.mRecommendId} for: $folderInfo when support",
                                Debug.getCallers(10))
                        )
                    c.updater().put("recommendId",
                        folderInfo.mRecommendId).commit()
                }
            }
        } else {
            LogUtils.d(TAG, "loadSpecificScreenItems: is not SupportRecommendApp")
        }

        LogUtils.d(TAG, "Restored: [3]folder enable, mark folderInfo, cn = $folderInfo, c.user = ${c.user}")
        // The folder is marked restored before its children load. Children are then loaded with
        // the folder id, so contents is filled before the size check below.
        c.markRestored()
        loaderTask.loadSpecificScreenItems(context, c.id, 0, contentResolver)
        if (folderInfo.contents.size > 0) {
            c.checkAndAddItem(folderInfo, bgDataModel)
        } else {
            // An empty folder is removed from bgDataModel.folders as well as deleted, so nothing
            // keeps a stale entry with this id.
            bgDataModel.folders.remove(c.id)
            c.markDeleted("empty folder! id = ${c.id}, title = ${c.getTitle()}, folderInfo = $folderInfo")
        }
    }

    private fun processShortcutContainer() {
        // Built like a folder: the container's status is the raw restoreFlag and its intent is
        // parsed from the row.
        val shortcutContainerInfo = bgDataModel.findOrMakeViewContainer(c.id) ?: return
        c.applyCommonProperties(shortcutContainerInfo)
        shortcutContainerInfo.title = c.getString(c.titleIndex)
        shortcutContainerInfo.setSpanXY(c.getInt(c.mSpanXIndex), c.getInt(c.mSpanYIndex))
        shortcutContainerInfo.status = c.restoreFlag
        shortcutContainerInfo.options = c.getInt(c.mOptionsIndex)
        shortcutContainerInfo.intent = c.parseIntent()
        shortcutContainerInfo.user = c.user
        // Without morph icon support the container is forced to 1x1.
        if (!IconUtils.isSupportMorphIcon()) {
            shortcutContainerInfo.setSpanXY(1, 1)
        }
        shortcutContainerInfo.minSpanX = 1
        shortcutContainerInfo.minSpanY = 1

        c.markRestored()
        loaderTask.loadSpecificScreenItems(context, c.id, 0, contentResolver)
        val viewSize = shortcutContainerInfo.getContents().size
        LogUtils.d(TAG, "loadSpecificScreenItems: shortcutContainerInfo = $shortcutContainerInfo," +
                " viewSize = $viewSize")
        if (viewSize > 0) {
            c.checkAndAddItem(shortcutContainerInfo, bgDataModel)

            // The device profile comes from the running Launcher if there is one, otherwise from
            // the invariant profile. The fancy-drawable update and the cluster icon load both use
            // it.
            val launcher = com.android.launcher3.Launcher.ACTIVITY_TRACKER.createdActivity as Launcher?
            var deviceProfile: DeviceProfile?
            if (launcher != null) {
                deviceProfile = launcher.deviceProfile
            } else {
                deviceProfile = app.invariantDeviceProfile.getDeviceProfile(context)
            }
            IconUtils.updateFancyDrawable(shortcutContainerInfo.applicationItem,
                            launcher, deviceProfile, iconCache)
            // mIsFancyIcon copies the application item's value, or false when there is none.
            shortcutContainerInfo.mIsFancyIcon =
                shortcutContainerInfo.applicationItem?.let {
                    it.mIsFancyIcon
                } ?: false
            val request = IconUtils.MorphIconLoadRequest(shortcutContainerInfo, false,
                            shortcutContainerInfo.getSpanX(), shortcutContainerInfo.getSpanY())
            IconUtils.loadClusterIcon(request, iconCache, deviceProfile, context, null)
            // The cluster icon was loaded with the stored span. A container with a single
            // application item is then shrunk to 1x1.
            if (viewSize == 1 && shortcutContainerInfo.applicationItem != null) {
                // if there is only 1 item in the ViewContainer,restore to normal app
                LogUtils.i(TAG, "loadSpecificScreenItems: viewSize == 1, restore to 1X1!!!")
                shortcutContainerInfo.setSpanXY(1, 1)
            }
        } else {
            LogUtils.i(TAG, "loadSpecificScreenItems: viewSize <= 0, delete this info!!!")
            // An empty container is removed from viewContainers and deleted, which keeps the model
            // and the database in step.
            bgDataModel.viewContainers.remove(c.id)
            c.markDeleted("empty shortcutContainerInfo! id = ${c.id}, " + "title = ${c.getTitle()}" +
                    ", folderInfo = $shortcutContainerInfo")
        }
    }

    private fun processStack() {
        // A null from findOrMakeStack ends processing without deleting the row.
        val stackInfo: StackInfo = bgDataModel.findOrMakeStack(c.id) ?: return
        c.applyCommonProperties(stackInfo)
        stackInfo.title = c.getString(c.titleIndex)
        stackInfo.setSpanXY(c.getInt(c.mSpanXIndex), c.getInt(c.mSpanYIndex))
        LogUtils.d(TAG, "loadSpecificScreenItems: stackInfo.title = ${stackInfo.title}" + ", spanX = ${stackInfo.getSpanX()}")
        // A stack's minimum span equals its stored span, so it cannot be resized smaller than
        // loaded, unlike folders whose minimum is 1x1.
        stackInfo.minSpanX = stackInfo.getSpanX()
        stackInfo.minSpanY = stackInfo.getSpanY()
        stackInfo.options = c.getInt(c.mOptionsIndex)
        stackInfo.currentPosition = stackInfo.filterPosition()
        LogUtils.d(TAG, "Restored: [3]stack enable, mark stackInfo, cn = $stackInfo, c.user = ${c.user}")
        c.markRestored()
        loaderTask.loadSpecificScreenItems(context, c.id, 0, contentResolver)
        val stackSize: Int = stackInfo.getContentsSize()
        if (stackSize > 0) {
            c.checkAndAddItem(stackInfo, bgDataModel)
        } else {
            // An empty stack is removed from bgDataModel.stacks and deleted.
            bgDataModel.stacks.remove(c.id)
            c.markDeleted("empty stack! id = ${c.id}, title = ${c.getTitle()}, stackInfo = $stackInfo")
        }
    }

    /**
     * The parameters shadow the class fields. container and screenId are used only in the log
     * text; the card's own container and screen come from the cursor columns.
     */
    private fun queryCardInfo(
        c: OplusLoaderCursor,
        container: Int,
        screenId :Int
    ): LauncherCardInfo {
        val cardInfo = LauncherCardInfo()
        cardInfo.setCellAndSpanAndAnother(c)
        cardInfo.rank = c.getInt(c.mRankIndex)
        cardInfo.container = c.getInt(c.containerIndex)
        cardInfo.user = c.user
        cardInfo.screenId = c.getInt(c.screenIndex)
        cardInfo.id = c.getInt(c.idIndex)
        cardInfo.title = c.getString(c.titleIndex)
        cardInfo.minSpanX = cardInfo.getSpanX()
        cardInfo.minSpanY = cardInfo.getSpanY()
        cardInfo.mCardType = c.getInt(c.mCardTypeIndex)
        cardInfo.mServiceId = c.getString(c.mServiceIdIndex)
        cardInfo.isEditable = c.getInt(c.mIsEditableIndex) == 1
        cardInfo.isThemeCard = c.getInt(c.mIsCardIdentificationIndex) == 1
        cardInfo.mCategory = c.getInt(c.mCategoryIndex)
        cardInfo.mCardId = c.getInt(c.mAppWidgetIdIndex)
        // A card id of -1 gets a new id from CardManager for its card type, and that id is saved
        // to the appWidgetId column so later loads reuse it.
        if (cardInfo.mCardId == -1) {
            DbTracker.i(TAG, DbTracker.getDbUpdateReason(
                        "$LOG_CONSTANT_LOAD_SPECIFIC$currentMode$LOG_CONSTANT_CONTAINER$container" +
                                "$LOG_CONSTANT_SCREEN_ID$screenId$LOG_CONSTANT_ITEM${c.id}" +
                                " allocateCardId when id is -1",
                        Debug.getCallers(10))
                )
            cardInfo.mCardId = CardManager.getInstance().allocateCardId(cardInfo.mCardType)
            c.updater().put("appWidgetId", cardInfo.mCardId).commit()
        }
        cardInfo.mHostId = c.getInt(c.mCardHostIndex)
        val savedProvider = c.getString(c.mAppWidgetProviderIndex)
        // An empty provider string leaves mProviderName unset. Otherwise the flattened
        // "package/class" form is parsed back into a ComponentName.
        if (!TextUtils.isEmpty(savedProvider)) {
            cardInfo.mProviderName = ComponentName.unflattenFromString(savedProvider)
        }
        // A row with no user falls back to the current process user.
        if (cardInfo.user == null) {
            cardInfo.user = Process.myUserHandle()
        }
        return cardInfo
    }

    /**
     * Returns the provider map that processWidget may have loaded, or null if no widget has been
     * processed yet.
     */
    fun getWidgetProvidersMap(): Map<ComponentKey, AppWidgetProviderInfo>? {
        return widgetProvidersMap
    }

    /**
     * Times the whole handling of one row. Any exception from a handler is logged here, so a
     * single bad row stops only its own processing.
     */
    fun processItem() {
        val t = SystemClock.uptimeMillis()

        try {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "loadSpecificScreenItems: title = " + c.getTitle() + ", intent = " + c.getString(c.intentIndex) + ", itemType = " + c.itemType
                                + ", screenId = " + c.getInt(c.screenIndex) + ", container = " + c.getInt(c.containerIndex) + ", isVertical = " + ScreenUtils.isDeviceInPortrait()
                                + ", cellX = " + c.getInt(c.cellXIndex) + ", cellY = " + c.getInt(c.cellYIndex) + ", vCellX = " + (if (c.isNull(c.mVCellXIndex)) -1 else c.getInt(c.mVCellXIndex))
                                + ", vCellY = " + (if (c.isNull(c.mVCellYIndex)) -1 else c.getInt(c.mVCellYIndex)) + ", spanX = " + c.getInt(c.mSpanXIndex) + ", spanY = " + c.getInt(c.mSpanYIndex)
                                + ", id = " + c.id + ", user = " + c.user + ", restore = " + Integer.toHexString(c.restoreFlag) + ", count = " + c.count
                    )
            }
            // skip this item - User has been removed
            if (c.user == null) {
                c.markDeleted("User has been deleted for item id=" + c.id)
                return
            }
            // Types 0, 1 and 6 share one handler, and so do 5 and 99. A type not listed does
            // nothing, so its row is neither added nor deleted.
            when (c.itemType) {
                0, 1 -> processAppOrDeepShortcut()
                3 -> processFolder()
                5, 99 -> processWidget()
                100 -> processCard()
                225 -> processShortcutContainer()
                6 -> processAppOrDeepShortcut()
                105 -> processStack()
            }
        } catch (e: Exception) {
            Log.e(TAG, "loadSpecificScreenItems loading interrupted", e)
        }

        val cost = SystemClock.uptimeMillis() - t
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "--loadSpecificScreenItems: title = ${c.getTitle()} [cost]:$cost ms.")
        }
    }

    /**
     * Resolves the stored provider, after remapping renamed weather and note providers. It then
     * decides whether the widget is bound now, kept as pending restore, or deleted. Type 99 is
     * treated as a custom widget, which skips the installed-provider checks.
     */
    private fun processWidget() {
        val customWidget = c.itemType == 99
        val iconPkg = c.getString(c.iconResourceIndex)
        val appWidgetId = c.getInt(c.mAppWidgetIdIndex)
        var savedProvider = c.getString(c.mAppWidgetProviderIndex)
        // With no stored provider the method returns without deleting, so the row stays in the
        // database.
        if (TextUtils.isEmpty(savedProvider)) {
            LogUtils.toFile(TAG, "loadSpecificScreenItems savedProvider is empty! appWidgetId = $appWidgetId id = ${c.id}")
            return
        }
        // Resolve the change of weather widget of china version!
        val oldOplusWeather = Constants.Packages.OLD_OPLUS_WEATHER_WIDGET_PACKAGE_NAME
        val newOplusWeather = Constants.Packages.OPLUS_WEATHER_WIDGET_PACKAGE_NAME
        if (!TextUtils.isEmpty(oldOplusWeather) && !TextUtils.isEmpty(newOplusWeather)) {
            // The rename only happens when both package constants are non-empty. It replaces the
            // "old/" prefix with "new/", so "old/cls" becomes "new/cls".
            if (savedProvider!!.startsWith("$oldOplusWeather/")) {
                LogUtils.d(TAG, "adjust old oplus weather widget info savedProvider =$savedProvider")
                savedProvider = savedProvider.replace("$oldOplusWeather/", "$newOplusWeather/")
                // change the alias component name
                LaunchComponentAliasVerifier.adjustOplusWeatherWidgets(context)
            }
        }

        if (TextUtils.equals(savedProvider, NoteWidgetOfflineHelper.noteProvider)
            && NoteWidgetOfflineHelper.shouldReplaceNoteWidget()) {
            // change to the calendar widget and sync the alias component name
            savedProvider = NoteWidgetOfflineHelper.calendarProvider
            LaunchComponentAliasVerifier.adjustNoteTodoWidgets(context, true)
        }

        // A string that does not parse as "package/class" is deleted.
        val providerName = ComponentName.unflattenFromString(savedProvider) ?: run {
            c.markDeleted("unflatten component name error: savedProvider = $savedProvider")
            return
        }

        // Non-custom widgets count as locked when their user is not unlocked. Custom widgets are
        // never locked.
        val widgetUserLocked = !customWidget && !(unlockedUsers[c.serialNumber] as Boolean)
        val isRtlLayoutWidgetTypeEnable =
            c.hasRestoreFlag(1)
        val isIdNotValid = c.hasRestoreFlag(2)

        // Load the provider map lazily
        if (null == widgetProvidersMap) {
            val t0 = System.currentTimeMillis()
            // Fetched once per processor and kept in the field for later widgets and for
            // getWidgetProvidersMap.
            widgetProvidersMap = WidgetManagerHelper.getAllProvidersMap()
            LogUtils.i(TAG, "loadSpecificScreenItems --- WIDGET, getAllProvidersMap [cost]:" + (System.currentTimeMillis() - t0))
        }
        val key = ComponentName.unflattenFromString(savedProvider)
        val provider = widgetProvidersMap?.get(ComponentKey(key, c.user))
        val providerInfo = provider
        val isProviderReady = isValidProvider(providerInfo)

        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "loadSpecificScreenItems --- WIDGET, provider = ${providerInfo}, isProviderReady = ${isProviderReady}" + ", wasProviderReady = ${!isIdNotValid}" + ", customWidget = $customWidget" + ", widgetUserLocked = $widgetUserLocked" + ", savedProvider = $savedProvider")
        }

        // Deletion needs all five conditions at once. Safe mode, custom widgets, widgets with
        // restore bit 2, locked users and ready providers all keep the row.
        if (!isSafeMode && !customWidget && !isIdNotValid && !isProviderReady && !widgetUserLocked) {
            c.markDeleted("Deleting widget that isn't installed anymore: $providerInfo")
        } else {
            val appWidgetInfo: LauncherAppWidgetInfo
            if (isProviderReady) {
                appWidgetInfo = LauncherAppWidgetInfo(appWidgetId, providerInfo?.provider ?: null)

                // The provider is ready. Go on and bind the widget!
                var status = c.restoreFlag
                // Bits 2 and 8 (0xa) are cleared, then 4 is added when bit 2 was set and bit 1 was
                // not. For example, restoreFlag 2 gives 2 and not 0xa = 0, then 0 or 4 = 4.
                status = status and 0xa.inv()
                if (isIdNotValid && !isRtlLayoutWidgetTypeEnable) {
                    status = status or 4
                }
                appWidgetInfo.restoreStatus = status

                appWidgetInfo.providerInfo = providerInfo
            } else {
                Log.v(TAG, "Widget restore pending id=" + c.id + " appWidgetId=" + appWidgetId +
                        " status =" + c.restoreFlag)
                appWidgetInfo = LauncherAppWidgetInfo(appWidgetId, providerName)
                if (widgetUserLocked) {
                    // Runtime flag 1 marks a widget kept only because its user is locked.
                    appWidgetInfo.runtimeStatusFlags = appWidgetInfo.runtimeStatusFlags or 1
                }
                appWidgetInfo.restoreStatus = c.restoreFlag
                tempPackageKey.update(providerName.packageName, c.user)
                var progress: Int? = null
                val progressInfo = installingPkgs[tempPackageKey]
                // A session progress of 0.5 becomes 50. With no install session, progress is null.
                progress = progressInfo?.progress?.times(100)?.toInt()

                // Without restore bit 8, the widget must have a reason to stay: an install in
                // progress (which adds bit 8), a locked user, restore flag 35, or safe mode.
                // Otherwise it is deleted.
                if (!c.hasRestoreFlag(8)) {
                    if (progress != null) {
                        appWidgetInfo.restoreStatus =
                            appWidgetInfo.restoreStatus or 8
                    } else if (widgetUserLocked) {
                        // Widget has a corresponding userprovider that's currently locked.
                        // Keep the widget around in the "restored" state.
                        LogUtils.toFile(TAG,"widget user locked! $c" + ", cn = $providerName")
                    } else if (c.hasRestoreFlag(35)) {
                        LogUtils.toFile(TAG, "auto install widget cn = $providerName")
                    } else if (isSafeMode) {
                        // In safe mode redo the binding so that the widgets can be displayed.
                    } else {
                        // App uninstalled, not a shortcut to a valid app before uninstalled,
                        // and not a pending app widget.
                        // The provider is not ready and not in safe mode. Delete this widget!
                        c.markDeleted("Unrestored widget removed: $providerName")
                        return
                    }
                }
                // No install session leaves installProgress at 0.
                appWidgetInfo.installProgress = progress ?: 0
            }

            // With restore flag 32 the row's intent column holds bind options, not a launch
            // intent.
            if (appWidgetInfo.hasRestoreFlag(32)) {
                appWidgetInfo.bindOptions = c.parseIntent()
            }

            c.applyCommonProperties(appWidgetInfo)
            appWidgetInfo.rank = c.getInt(c.mRankIndex)
            appWidgetInfo.setSpanXY(c.getInt(c.mSpanXIndex), c.getInt(c.mSpanYIndex))

            // A 5x6 widget is clamped to 4x4 here.
            if (ScreenRotationHelper.isSupportSwitchLayoutWhenRotation()) {
                // Cells.Y must < 5, because there are the same cell for landscape when rotation!
                val cellsX: Int = Math.min(c.getInt(c.mSpanXIndex), 4)
                val cellsY: Int = Math.min(c.getInt(c.mSpanYIndex), 4)
                appWidgetInfo.setSpanXY(cellsX, cellsY)
            }

            appWidgetInfo.user = c.user
            appWidgetInfo.mCardType = c.getInt(c.mCardTypeIndex)
            if (!TextUtils.isEmpty(iconPkg)) {
                appWidgetInfo.mIconRes = iconPkg
            }

            // Size and container are checked after the spans are final, so a widget clamped above
            // is still valid.
            if (appWidgetInfo.getSpanX() <= 0 || appWidgetInfo.getSpanY() <= 0) {
                c.markDeleted("Widget has invalid size: "
                            + "${appWidgetInfo.getSpanX()}x${appWidgetInfo.getSpanY()}")
                return
            } else if (!c.isOnWorkspaceOrHotseatOrGroup()) {
                c.markDeleted(
                    "Widget found where container != CONTAINER_DESKTOP nor CONTAINER_HOTSEAT - ignoring!")
                return
            }

            if (!customWidget) {
                val providerNameString = appWidgetInfo.providerName.flattenToString()
                // The row is rewritten when the provider was remapped or the restore status
                // changed. The next load then reads the remapped provider and the new status
                // directly.
                if (providerNameString != savedProvider ||
                    appWidgetInfo.restoreStatus != c.restoreFlag
                ) {
                    DbTracker.i(
                        TAG, DbTracker.getDbUpdateReason(
                                    "$LOG_CONSTANT_LOAD_SPECIFIC$currentMode$LOG_CONSTANT_CONTAINER$container" +
                                            "$LOG_CONSTANT_SCREEN_ID$screenId$LOG_CONSTANT_ITEM${c.id}" +
                                            " Updater: restoreStatus and providerName $providerNameString",
                                    Debug.getCallers(10)
                                )
                    )
                    c.updater().put("appWidgetProvider", providerNameString).put("restored", appWidgetInfo.restoreStatus).commit()
                }
            }
            // Any nonzero restore status gets a pending PackageItemInfo for the provider package,
            // with its title and icon loaded. It is created for the process user, then switched to
            // the widget's user.
            if (appWidgetInfo.restoreStatus != 0) {
                val pkg: String = appWidgetInfo.providerName.packageName
                // Create a pending widget
                val pendingItemInfo = PackageItemInfo(pkg, Process.myUserHandle())
                appWidgetInfo.pendingItemInfo = pendingItemInfo
                pendingItemInfo.user = appWidgetInfo.user
                iconCache.getTitleAndIconForApp(
                    pendingItemInfo, false /* userLowResIcon */
                )
            }
            LogUtils.d(TAG, "--loadSpecificScreenItems: widget info = $appWidgetInfo")
            c.checkAndAddItem(appWidgetInfo, bgDataModel)
            // Runs after the widget is added, and receives providerInfo even when the provider was
            // not ready.
            WidgetUtils.updateCqsbWidgetInfo(context, providerInfo)
        }
    }

    companion object {
        /**
         * These fragments are joined into DbTracker reasons, for example "loadSpecificScreenItems
         * update <mode> container:5,screenId:2 item:12 …".
         */
        private const val LOG_CONSTANT_SCREEN_ID = ",screenId:"
        private const val LOG_CONSTANT_CONTAINER = " container:"
        private const val LOG_CONSTANT_LOAD_SPECIFIC = "loadSpecificScreenItems update "
        private const val LOG_CONSTANT_ITEM = " item:"

        private val TAG = LoaderTask.TAG

        /**
         * Rows pointing at this component or GOOGLE_WALLET are not redirected to a launch intent
         * when their activity is disabled, so they are deleted.
         */
        private val GOOGLE_PAY =
            ComponentName(
                "com.google.android.apps.walletnfcrel",
                "com.google.android.apps.wallet.GooglePayActivity"
            )
        private val GOOGLE_WALLET = ComponentName(
            "com.google.android.apps.walletnfcrel",
            "com.google.commerce.tapandpay.android.wallet.WalletActivity"
        )

        @JvmStatic
        fun isValidProvider(provider: AppWidgetProviderInfo?): Boolean {
            // A provider counts as ready only when the info, its component and that component's
            // package name are all non-null.
            return provider != null && provider.provider != null && provider.provider.packageName != null
        }

        @JvmStatic
        private fun fixAppName(context: Context?, c: OplusLoaderCursor, info: WorkspaceItemInfo) {
            if (TextUtils.isEmpty(info.title)) {
                return
            }
            var title = info.title.toString()
            //If origin name of clone app is used, rename the app.
            if (RestoreStateHelper.isLoadShortcutFromRestore()
                && ShortcutUtil.isCloneAppName(context, title)
                && !MultiAppManager.getInstance().isMultiAppUserId(c.user.identifier)
            ) {
                if (c.launcherActivityInfo != null) {
                    title = c.launcherActivityInfo.label.toString()
                }
                if (!TextUtils.isEmpty(title)) {
                    info.title = title
                }
                LogUtils.d(TAG, "fixAppName, title error, new title = ${info.title}")
            }
        }
    }
}
