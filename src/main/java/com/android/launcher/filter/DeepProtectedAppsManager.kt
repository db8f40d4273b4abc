/*
 * Tracks which launcher apps the safe center hides or locks, for the system user and each
 * multi-app user, and keeps a virtual hidden-apps folder in step with that state.
 * initProtectedAppList reads the type_hide switch and loads hidden package names into
 * HiddenDataCollection on a worker thread; initItems later turns launcher items into folder items,
 * whose ranks persist in shared preferences. HiddenDataCollection pairs a package-name set
 * (HiddenAppCollection) with folder items (HiddenWorkspaceItemCollection), and folder changes are
 * posted to the main executor. Hiding or unhiding a package queues model update tasks or calls the
 * safe provider, while broadcasts and access-control callbacks trigger reloads or open the folder.
 * onCreate must register before callbacks arrive, init must run before queries can report anything
 * hidden, and createVirtualFolder and setVirtualFolderIcon supply the folder objects the UI paths
 * use.
 */
package com.android.launcher.filter

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.pm.LauncherActivityInfo
import android.content.pm.LauncherApps
import android.content.pm.PackageManager
import android.database.ContentObserver
import android.os.Bundle
import android.os.Debug
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.os.UserHandle
import android.provider.Settings
import android.view.View
import android.widget.Toast

import androidx.lifecycle.LifecycleOwner

import com.android.common.LauncherApplication
import com.android.common.config.AnimLogPrinter
import com.android.common.config.ConfigLogUtils
import com.android.common.config.DebugLog2
import com.android.common.config.FeatureOption
import com.android.common.config.LogMessageBuilder
import com.android.common.debug.FailureLogger
import com.android.common.multiapp.MultiAppManager
import com.android.common.util.DebugLogUtils
import com.android.common.util.DisplayDensityLogger
import com.android.common.util.GenericUtils
import com.android.common.util.NullClientLogHelper
import com.android.launcher.ILauncherLifecycleObserver
import com.android.launcher.Launcher
import com.android.launcher.NewUpdatedAppsManager
import com.android.launcher.OplusLauncherAppsCompat
import com.android.launcher.mode.LauncherModeManager
import com.android.launcher.model.ChildrenModeManager
import com.android.launcher.powersave.SuperPowerModeManager
import com.android.launcher.shimmer.IconShimmerManager
import com.android.launcher.wallpaper.WallpaperUtil
import com.android.launcher3.AbstractFloatingView
import com.android.launcher3.BubbleTextView
import com.android.launcher3.LauncherAppState
import com.android.launcher3.LauncherModel
import com.android.launcher3.LauncherSettings
import com.android.launcher3.LauncherState
import com.android.launcher3.OplusAppFilter
import com.android.launcher3.R
import com.android.launcher3.folder.FlexibleFolderIcon
import com.android.launcher3.folder.Folder
import com.android.launcher3.folder.FolderIcon
import com.android.launcher3.folder.hiddenfolder.AppHiddenFolder
import com.android.launcher3.folder.hiddenfolder.AppHiddenFolderStatusManager
import com.android.launcher3.iconrender.impl.ISelectable
import com.android.launcher3.model.AllAppsList
import com.android.launcher3.model.OplusPackageUpdatedTask
import com.android.launcher3.model.data.AppInfo
import com.android.launcher3.model.data.FolderInfo
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.model.data.ItemInfoWithIcon
import com.android.launcher3.model.data.WorkspaceItemInfo
import com.android.launcher3.pm.UserCache
import com.android.launcher3.touch.ItemClickHandler
import com.android.launcher3.util.LauncherBindableItemsContainer
import com.android.launcher3.util.PackageUserKey
import com.android.systemui.shared.system.RemoteAnimationTargetCompat
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.oplus.app.IOplusAccessControlObserver
import com.oplus.app.OPlusAccessControlManager
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.sort.AppNameComparator
import com.oplus.basecommon.thread.Executors
import com.oplus.basecommon.thread.OplusExecutors
import com.oplus.quickstep.taskviewremoteanim.utils.TaskViewCommonUtils

import java.lang.ref.WeakReference
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean
import java.util.function.Predicate

/**
 * getInstance returns the single process-wide instance. As a lifecycle observer, onCreate
 * registers the broadcast receiver and access-control observers, and onDestroy removes them only
 * for the owner that registered last.
 */
class DeepProtectedAppsManager private constructor(context: Context) : ILauncherLifecycleObserver {
    /**
     * Holds the application context cast to LauncherApplication, so the singleton never keeps an
     * activity alive. The cast throws if the application is of another class.
     */
    private val context: LauncherApplication = context.getApplicationContext() as LauncherApplication
    /**
     * Owns every hidden package set and every hidden folder item. It is assigned once, in the init
     * block.
     */
    private val hiddenDataCollection: HiddenDataCollection
    /**
     * Becomes true once the hidden package list has been loaded or the hide switch was found off.
     * Access-control changes reset it so that initProtectedAppList reloads.
     */
    private val protectedAppsInitiated = AtomicBoolean(false)
    /**
     * Guards initForPrivacyLock, so the white lists and encrypted sets are read once per init()
     * call.
     */
    private val encryptedAppsInitiated = AtomicBoolean(false)
    /**
     * When true, the private safe entry can be added to the hidden folder, and isPackageProtected
     * can count its package when the caller does not ignore it.
     */
    private val supportPrivateSafeInAppHidden =
        FeatureOption.isRLMDevice && FeatureOption.isExp

    /**
     * The lifecycle owner from the most recent onCreate. A destroy from any other owner is
     * ignored.
     */
    private var owner: LifecycleOwner? = null
    /**
     * Mirrors the type_hide enabled flag read in initProtectedAppList. While it is false, every
     * hidden-state query returns false and items are not collected into the folder.
     */
    var isHiddenSwitchOn = false
        internal set
    /**
     * Weak references, so the manager never keeps the folder icon or folder info alive. Every
     * reader has to cope with a reference that has been cleared.
     */
    private var virtualFolderIconRef: WeakReference<FolderIcon?>? = null
    private var folderInfoRef: WeakReference<FolderInfo>? = null
    /**
     * Set to true by showHideApps just before it starts the home activity in answer to a
     * broadcast.
     */
    var isWakeUpByBroadcast: Boolean = false

    /**
     * The package that resolves the private safe action, looked up in onCreate. It stays null when
     * the feature is off or nothing resolves.
     */
    private var privateSafePackage: String? = null
    /**
     * Set when a request to open the hidden folder is sent. showVirtualFolderIfNeeded resets it to
     * false on each path where it cannot open the folder.
     */
    var isHiddenAppsFolderCalledToOpen: Boolean = false
    /**
     * Set when the home key or a swipe up arrives while the hidden folder is open. onResume clears
     * it.
     */
    var isExitForHomeKeyPress = false
        private set

    /**
     * Gate for the instance isPackageUserEncrypted. When it is false, that check reports nothing
     * as encrypted.
     */
    var isEncryptionEnabled = true
    /**
     * Encrypted packages of the system user. initEncryptionApps rebuilds the set from type_encrypt
     * entries whose status has the value-8 bit set.
     */
    var encryptionApps: MutableSet<String> =
        Collections.synchronizedSet<String>(HashSet<String>())
    /**
     * Encrypted packages per multi-app user id, rebuilt together with encryptionApps. A user id
     * with no encrypted package has no entry at all.
     */
    var multiEncryptionAppMap: MutableMap<Int, MutableSet<String>> = Collections
        .synchronizedMap<Int, MutableSet<String>>(HashMap<Int, MutableSet<String>>())
    /**
     * Read once, on first access. Any exception, such as the safe center package not being found,
     * gives false.
     */
    val isSupportPrivacyLock: Boolean by lazy {
        // Safe center declares privacy lock support in its meta-data.
        runCatching {
            context.packageManager
                .getApplicationInfo(PAK_NAME_SAFE_CENTER, PackageManager.GET_META_DATA)
                .metaData?.getBoolean(META_DATA_SUPPORT_PRIVACY_LOCK) ?: false
        }.getOrDefault(false)
    }

    /**
     * Starts true and is re-read from the secure setting each time the observer fires.
     */
    var quickHideSwitchOpen = true
    /**
     * Package lists loaded from the safe center's meta-data resources. isAppLockSupport and
     * isAppHideSupport treat a listed package as unsupported, and both lists stay empty until
     * initForPrivacyLock runs.
     */
    private var disabledAppLockPkgInfo: List<String> = emptyList()
    private var disabledAppHideListInfo: List<String> = emptyList()
    /**
     * Records whether the type_encrypt observer and the setting observer are registered. Repeated
     * onCreate calls therefore register them once, and onDestroy only unregisters what was
     * registered.
     */
    private var hasRegisterObserver = false

    /**
     * Callbacks run on the main looper. Each change re-reads the setting and does not use the
     * selfChange value.
     */
    private val quickHideSwitchObserver: ContentObserver =
        object : ContentObserver(Handler(Looper.getMainLooper())) {
            override fun onChange(selfChange: Boolean) {
                quickHideSwitchOpen = isAppHideQuickHideSwitchOpen()
                DebugLog2.a("onChange: quickHideSwitchOpen:", TAG, quickHideSwitchOpen)
            }
        }

    /**
     * Handles the show-hidden-apps broadcast. Senders must hold the permission given when the
     * receiver is registered in onCreate.
     */
    private val receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.getAction()
            LogUtils.i(TAG, "onReceive -- action = " + action)
            // In super power mode the request is refused with a long toast before the action is
            // even checked.
            if (SuperPowerModeManager.getInstance(context).isInSuperPowerMode) {
                Toast.makeText(
                    context,
                    context.getResources()
                        .getString(R.string.super_power_show_hide_app_tips), Toast.LENGTH_LONG
                ).show()

                LogUtils.i(TAG, "onReceive --  isInSuperPowerMode.")
                return
            }
            // Any other action, or a moment when canShowHideApps refuses, is dropped without
            // feedback.
            if (ACTION_SHOW_HIDE_APP == action && canShowHideApps(context)) {
                val extras = intent.getExtras()
                var openByDesktop = false
                if (extras != null) {
                    // getInt gives 0 when the key is absent. Only an explicit OPEN_TYPE_DESKTOP
                    // asks for the folder to open in place.
                    val openType = extras.getInt(KEY_OPEN_TYPE)
                    openByDesktop = (openType == OPEN_TYPE_DESKTOP)
                }
                showHideApps(context, openByDesktop)
            }
        }
    }
    /**
     * Both callbacks route the same way. Encryption changes rebuild the encrypted sets; every
     * other type clears the loaded flag and reloads the hidden package list.
     */
    private val controlObserver: IOplusAccessControlObserver = object : IOplusAccessControlObserver.Stub() {
        override fun onAccessControlStatusChanged(type: String, what: Int, enable: Boolean) {
            LogUtils.d(
                TAG, "onAccessControlStatusChanged -- type = " + type + "  what = " + what
                        + "  enable = " + enable
            )
            if ("type_encrypt" == type) {
                initEncryptionApps()
            } else {
                // Clearing the flag first lets initProtectedAppList run again. Otherwise the
                // reload would return at once.
                protectedAppsInitiated.set(false)
                initProtectedAppList()
            }
        }

        override fun onAccessControlChanged(type: String, what: Int) {
            LogUtils.d(TAG, "onAccessControlChanged -- type = " + type + "  what = " + what)
            if ("type_encrypt" == type) {
                initEncryptionApps()
            } else {
                protectedAppsInitiated.set(false)
                initProtectedAppList()
            }
        }
    }

    init {
        this.hiddenDataCollection = HiddenDataCollection(this.context)
    }

    /**
     * Receiver and observer registration runs on the model executor inside a try block, so a
     * failing system service is only logged. The private safe lookup below runs on the calling
     * thread.
     */
    override fun onCreate(owner: LifecycleOwner) {
        this.owner = owner
        OplusExecutors.MODEL_EXECUTOR_HELPER.execute(Runnable {
            try {
                val filter = IntentFilter()
                filter.addAction(ACTION_SHOW_HIDE_APP)
                context.registerReceiver(
                    receiver, filter, "oplus.permission.OPLUS_COMPONENT_SAFE", null,
                    Context.RECEIVER_EXPORTED
                )
                OPlusAccessControlManager.getInstance().registerAccessControlObserver("type_hide", controlObserver)
                // The encrypt observer and the quick-hide setting observer are registered only
                // when the safe center declares privacy lock support.
                if (isSupportPrivacyLock && !hasRegisterObserver) {
                    OPlusAccessControlManager.getInstance()
                        .registerAccessControlObserver("type_encrypt", controlObserver)
                    context.getContentResolver().registerContentObserver(
                        Settings.Secure.getUriFor(KEY_APP_HIDE_QUICK_HIDE_SWITCH), false,
                        quickHideSwitchObserver
                    )
                    hasRegisterObserver = true
                }
                LogUtils.toFile(TAG, "onCreate:register success!")
            } catch (e: Exception) {
                LogUtils.e(TAG, "onCreate:register observer fail! e = ", e)
            }
        })
        // The flags match both direct-boot aware and unaware components, so the lookup can find
        // the activity before and after the user unlocks.
        if (supportPrivateSafeInAppHidden) {
            context.getPackageManager().resolveActivity(
                Intent(PRIVATE_SAFE_ACTION),
                PackageManager.MATCH_DIRECT_BOOT_AWARE or PackageManager.MATCH_DIRECT_BOOT_UNAWARE
            )?.componentInfo?.componentName?.packageName?.let {
                privateSafePackage = it
            }
        }
    }

    /**
     * Only the owner recorded by the latest onCreate may unregister. A destroy from any other
     * owner leaves the receivers in place.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        if (this.owner != owner) {
            return
        }
        this.owner = null
        // Listeners are removed at once on the calling thread. Unregistering runs later on the
        // model executor.
        virtualFolderIconRef?.get()?.removeListeners()
        OplusExecutors.MODEL_EXECUTOR_HELPER.execute(Runnable {
            try {
                context.unregisterReceiver(receiver)
                OPlusAccessControlManager.getInstance().unregisterAccessControlObserver("type_hide", controlObserver)
                if (isSupportPrivacyLock && hasRegisterObserver) {
                    hasRegisterObserver = false
                    OPlusAccessControlManager.getInstance()
                        .unregisterAccessControlObserver("type_encrypt", controlObserver)
                    context.getContentResolver().unregisterContentObserver(quickHideSwitchObserver)
                }
                LogUtils.toFile(TAG, "onDestroy:unregister success!")
            } catch (e: Exception) {
                LogUtils.e(TAG, "onDestroy:unregister observer fail! e = ", e)
            }
        })
    }

    /**
     * Does nothing while hiding is off. Otherwise the items become the hidden folder contents
     * ordered by stored rank. The passed list itself is sorted in place and may get the private
     * safe item inserted at index 0.
     */
    fun initItems(items: MutableList<WorkspaceItemInfo>) {
        DebugLogUtils.b("initItems isHiddenSwitchOn:", TAG, isHiddenSwitchOn)
        if (isHiddenSwitchOn) {
            hiddenDataCollection.addAllWorkSpaceItems(
                items,
                supportPrivateSafeInAppHidden
            )
        }
    }

    fun isProtectedAppsInitiated(): Boolean {
        return protectedAppsInitiated.get()
    }

    /**
     * Asks the access-control manager at call time rather than the cached collection. Empty names,
     * a null user or hiding turned off all give false.
     */
    fun isPackageHidden(packageName: String, user: UserHandle?): Boolean {
        if (packageName.isEmpty() || user == null) {
            LogUtils.w(TAG, "[isPackageHidden] invalid: pkgName=" + packageName + ", userHandle=" + user)
            return false
        }
        if (!isHiddenSwitchOn) {
            return false
        }
        val appInfoMap = OPlusAccessControlManager.getInstance()
            .getAccessControlAppsInfo(
                "type_hide", user.getIdentifier()
            )
        // A null or empty map means nothing is hidden for that user.
        if (appInfoMap.isNullOrEmpty()) {
            LogUtils.w(TAG, "{[isPackageHidden] empty list , return}")
            return false
        }

        if (LogUtils.isLoggableInfo()) {
            DisplayDensityLogger.a(appInfoMap.size, "isPackageHidden-appInfoMap size : ", TAG)
        }

        for (entry in appInfoMap.entries) {
            if (packageName == entry.key) {
                val state = entry.value.toInt()

                // Only the lowest bit of the stored state decides the result. For example, state 5
                // has it set and counts as hidden, while state 4 does not.
                if ((state and 1) != 0) {
                    if (LogUtils.isLoggableInfo()) {
                        LogUtils.i(
                            TAG,
                            "isPackageHidden-- current package is " + packageName + ", return true"
                        )
                    }
                    return true
                }
            }
        }
        return false
    }

    /**
     * True only when the safe center declares privacy lock support and the item targets exactly
     * the app hidden entry component.
     */
    fun isAppHiddenEntryAndSupportPrivacyLock(itemInfo: ItemInfo): Boolean {
        return isSupportPrivacyLock && isAppHiddenEntry(itemInfo.targetComponent)
    }

    /**
     * Long-press path: wraps the single item and tags the request with
     * OPERATE_TYPE_LONG_PRESS_ICON.
     */
    fun getPrivacyLockIntent(itemInfo: ItemInfo, close: Boolean): Intent? {
        return getPrivacyLockIntent(arrayListOf(itemInfo), OPERATE_TYPE_LONG_PRESS_ICON, close)
    }

    /**
     * Splits the items into three groups that the safe center reads separately: system-user
     * packages, packages of user id 999, and packages of other multi-app users keyed by user id
     * string. Items of any other user, or with no target package, are dropped. Returns null when
     * nothing remains, so callers must not start an activity.
     */
    private fun getPrivacyLockIntent(itemInfoList: List<ItemInfo>?, operateType: Int, close: Boolean): Intent? {
        val mainUserPackages = ArrayList<String>()
        val multiUserPackages = ArrayList<String>()
        // Clone users: user id -> packages
        val clonePackagesMap = LinkedHashMap<String, MutableList<String>>()
        if (itemInfoList != null) {
            for (info in itemInfoList) {
                val user = info.user
                val identifier = user.getIdentifier()
                val targetPackage = info.getTargetPackage()
                if (targetPackage.isNullOrEmpty()) {
                    continue
                }
                // Example: system items a and b plus an item c of multi-app user 10 give the main
                // list [a, b] and the clone extra {"10":["c"]}.
                if (user.isSystem()) {
                    mainUserPackages.add(targetPackage)
                } else if (MultiAppManager.getInstance().isMultiAppUserEquals(user)) {
                    if (identifier == 999) {
                        multiUserPackages.add(targetPackage)
                    } else if (clonePackagesMap.containsKey(identifier.toString())) {
                        clonePackagesMap[identifier.toString()]?.add(targetPackage)
                    } else {
                        val clonePackages = ArrayList<String>()
                        clonePackages.add(targetPackage)
                        clonePackagesMap.put(identifier.toString(), clonePackages)
                    }
                }
            }
        }
        if (mainUserPackages.isEmpty() && multiUserPackages.isEmpty() && clonePackagesMap.isEmpty()) {
            return null
        }
        val intent = Intent()
        intent.setPackage(PAK_NAME_SAFE_CENTER)
        intent.putExtra(EXTRA_KEY_ENTER_FROM, context.getPackageName())
        // A close request carries no operate type. An open request tells the safe center whether
        // it came from a long press or a drag.
        if (close) {
            intent.setAction(ACTION_CLOSE_PRIVACY_LOCK)
        } else {
            intent.setAction(ACTION_PRIVACY_LOCK)
            intent.putExtra(EXTRA_KEY_OPERATE_TYPE, operateType)
        }
        // NEW_TASK is needed because callers may start this intent from a non-activity context.
        // CLEAR_TASK clears any existing task before the safe center activity starts.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        if (mainUserPackages.isNotEmpty()) {
            intent.putStringArrayListExtra(EXTRA_KEY_APPS_MAIN_USER, mainUserPackages)
        }
        if (multiUserPackages.isNotEmpty()) {
            intent.putStringArrayListExtra(EXTRA_KEY_APPS_MULTI_USER, multiUserPackages)
        }
        if (clonePackagesMap.isNotEmpty()) {
            // The clone map goes across as JSON text, keyed by user id string in the order the
            // users were first met.
            intent.putExtra(EXTRA_KEY_APPS_CLONE_MULTI_USER, Gson().toJson(clonePackagesMap))
        }
        return intent
    }

    /**
     * Drag path. Returns true only when an intent was built and startActivity did not throw; a
     * list with no usable items returns false without starting anything.
     */
    fun addItemToHiddenWorkSpace(ctx: Context, itemInfoList: List<ItemInfo>): Boolean {
        val intent = getPrivacyLockIntent(itemInfoList, OPERATE_TYPE_DRAG, false)
        if (intent != null) {
            try {
                ctx.startActivity(intent)
            } catch (e: Exception) {
                LogUtils.e(TAG, "addItemToHiddenWorkSpace failed:", e)
                return false
            }
            return true
        }
        return false
    }

    /**
     * Same effect as onHomeKeyPressed: records that the hidden folder was open when the user left
     * it.
     */
    fun onSwipeUpToHome() {
        LogUtils.d(TAG, "[onSwipeUpToHome]")
        if (virtualFolderIconRef != null) {
            val folderIcon = virtualFolderIconRef!!.get()
            if (folderIcon != null) {
                val folder: AbstractFloatingView? = folderIcon.getFolder()
                if (folder != null && folder.isOpen()) {
                    isExitForHomeKeyPress = true
                }
            }
        }
    }

    /**
     * A live view of the workspace collection's map keyed by package#userId, not a copy.
     */
    val isHiddenItemsMap:
            Map<String, WorkspaceItemInfo>
        get() = hiddenDataCollection.hiddenWorkspaceItems.getHiddenItems()

    /**
     * Compares by identity, so only the exact FolderInfo built by createVirtualFolder matches.
     */
    fun isAppHiddenFolderInfo(folderInfo: FolderInfo): Boolean {
        return (folderInfoRef != null && folderInfoRef!!.get() === folderInfo)
    }

    /**
     * Moves hidden state from an old package name to a new one, for the system user and each added
     * multi-app user. It does nothing unless the old name is hidden for some user, the two names
     * differ and hiding is on.
     */
    fun onPackageNameChanged(oldPkgName: String, newPkgName: String) {
        if (!isPackageProtected(oldPkgName)) {
            return
        }
        LogUtils.i(TAG, "[onPackageNameChanged] oldPkg=" + oldPkgName + ", newPkg=" + newPkgName)

        if (oldPkgName == newPkgName) {
            LogUtils.w(TAG, "[onPackageNameChanged] same package name!")
            return
        }
        if (!isHiddenSwitchOn) {
            LogUtils.w(TAG, "[onPackageNameChanged] isHiddenSwitchOn is false!")
            return
        }
        val mainUserHandle = Process.myUserHandle()
        onPackageNameChangedAsUser(oldPkgName, newPkgName, mainUserHandle)

        val multiAppUserIds = MultiAppManager.getInstance()?.getAddedMultiAppMap()?.keys
        for (userId in multiAppUserIds.orEmpty()) {
            val multiAppUser = MultiAppManager.getInstance().getUserHandleById(userId)
            onPackageNameChangedAsUser(oldPkgName, newPkgName, multiAppUser)
        }
    }

    /**
     * The new name is hidden through onHideStateChanged, which also queues a model hide task but
     * does nothing if the new package has no launcher activity. The old name is then removed from
     * both collections and from the stored ranks.
     */
    private fun onPackageNameChangedAsUser(oldPkgName: String, newPkgName: String, user: UserHandle) {
        if (isPackageProtected(oldPkgName, user)) {
            onHideStateChanged(newPkgName, user, true)
            hiddenDataCollection.remove(oldPkgName, user)
        }
    }

    /**
     * Hands the packages to the model as one OplusPackageUpdatedTask for the user, with 14 as the
     * first constructor argument.
     */
    private fun enqueueHideTask(user: UserHandle, packages: Array<String>) {
        LauncherAppState.getInstance(context).getModel().enqueueModelUpdateTask(
            OplusPackageUpdatedTask(
                14, user,
                *packages
            )
        )
    }

    /**
     * Same as enqueueHideTask, with 1 as the first constructor argument.
     */
    private fun enqueueUnHideTask(user: UserHandle, packages: Array<String>) {
        LauncherAppState.getInstance(context).getModel().enqueueModelUpdateTask(
            OplusPackageUpdatedTask(
                1, user,
                *packages
            )
        )
    }

    /**
     * Reads an int resource id from the safe center's meta-data under the given name and loads
     * that string array from the safe center's resources. A missing key or an id of 0 gives an
     * empty list. getApplicationInfo throws if the safe center is not installed.
     */
    private fun getWhiteListByMetaData(metaDataName: String): ArrayList<String> {
        val appInfo = context.getPackageManager().getApplicationInfo(
            PAK_NAME_SAFE_CENTER,
            PackageManager.GET_META_DATA
        )
        val whiteListArray = ArrayList<String>()
        val metaData = appInfo.metaData
        if (metaData != null) {
            val whiteListDataId = metaData.getInt(metaDataName)
            if (whiteListDataId > 0) {
                val resources = context.getPackageManager().getResourcesForApplication(appInfo)
                val whiteList = resources.getStringArray(whiteListDataId)
                whiteListArray.addAll(whiteList)
            }
        }
        return whiteListArray
    }

    /**
     * Resets both loaded flags, then runs the two loaders in order on the model executor. Until
     * that work finishes, isHiddenSwitchOn keeps its old value.
     */
    fun init() {
        protectedAppsInitiated.set(false)
        encryptedAppsInitiated.set(false)
        OplusExecutors.MODEL_EXECUTOR_HELPER.execute(Runnable {
                initProtectedAppList()
                initForPrivacyLock()
            })
    }

    /**
     * Marks packages as hidden through the access-control manager, storing state 5 for each.
     * System names go to USER_CURRENT and multi-user names to user 999, and each non-empty list
     * also turns type_hide on for its user. An empty list leaves that user untouched.
     */
    fun addPrivacyApp(mainUserPackageNames: ArrayList<String>, multiUserPackageNames: ArrayList<String>) {
        val isMainUserPackageNamesEmptyOrNot = (mainUserPackageNames.size > 0)
        val isMultiUerPackageNamesEmptyOrNot = (multiUserPackageNames.size > 0)
        // Hidden app list for system user and multi app
        if (isMainUserPackageNamesEmptyOrNot) {
            val mainUserHiddenMap = HashMap<String, Int>()
            for (name in mainUserPackageNames) {
                mainUserHiddenMap.put(name, 5)
            }
            OPlusAccessControlManager.getInstance().setAccessControlEnabled(
                "type_hide", true,
                OPlusAccessControlManager.USER_CURRENT
            )
            OPlusAccessControlManager.getInstance().setAccessControlAppsInfo(
                "type_hide", mainUserHiddenMap,
                OPlusAccessControlManager.USER_CURRENT
            )
        }
        if (isMultiUerPackageNamesEmptyOrNot) {
            val multiUserHiddenMap = HashMap<String, Int>()
            for (name in multiUserPackageNames) {
                multiUserHiddenMap.put(name, 5)
            }
            OPlusAccessControlManager.getInstance().setAccessControlEnabled(
                "type_hide", true, 999
            )
            OPlusAccessControlManager.getInstance().setAccessControlAppsInfo(
                "type_hide", multiUserHiddenMap,
                999
            )
        }
    }

    /**
     * Null when createVirtualFolder has not run yet or the folder info has been garbage collected.
     */
    val folderInfo:
            FolderInfo?
        get() = if (this.folderInfoRef != null) folderInfoRef!!.get() else null

    /**
     * Reuses the live folder info when there is one. Otherwise it builds one with a new id from
     * the launcher settings provider, VIRTUAL_FOLDER_ITEM_TYPE and screen 0, and hands it to the
     * collection so later item changes reach it. The title is re-read from resources on every
     * call.
     */
    fun createVirtualFolder(): FolderInfo {
        LogUtils.d(TAG, "createVirtualFolder: " + folderInfoRef?.get())
        var info = folderInfoRef?.get()
        if (info == null) {
            info = FolderInfo()
            info.id = LauncherSettings.Settings.call(context.getContentResolver(), "generate_new_item_id")
                .getInt("value")
            info.itemType = VIRTUAL_FOLDER_ITEM_TYPE
            info.screenId = 0
            folderInfoRef = WeakReference(info)
            hiddenDataCollection.setFolderInfo(info)
        }
        info.title = context.getString(R.string.app_hidden_title)
        return info
    }

    /**
     * Walks every page of the hidden folder and every child view on it, stopping at the first view
     * for which the operator returns true. The result says whether any view did.
     */
    private fun mapOverItems(op: LauncherBindableItemsContainer.ItemOperator): Boolean {
        if (virtualFolderIconRef != null && virtualFolderIconRef!!.get() != null) {
            val folder = virtualFolderIconRef!!.get()!!.getFolder()
            if (folder != null) {
                val itemsOnScreen = folder.getContent().getPageCount()
                for (i in 0..<itemsOnScreen) {
                    val layout = folder.getContent().getPageAt(i)
                    val parent = layout.shortcutsAndWidgets
                    val itemCount = parent.childCount
                    for (j in 0..<itemCount) {
                        val view = parent.getChildAt(j)
                        val info = view.getTag() as ItemInfo
                        if (op.evaluate(info, view)) {
                            return true
                        }
                    }
                }
            }
        }
        return false
    }

    /**
     * A view has its dot refreshed when its info yields no package key or when the predicate
     * accepts that key. The operator always returns false, so every item is visited.
     */
    fun updateNotificationDots(updatedDots: Predicate<PackageUserKey>) {
        if (virtualFolderIconRef != null && virtualFolderIconRef!!.get() != null) {
            val theFolder = virtualFolderIconRef!!.get()!!.getFolder()
            if (theFolder != null) {
                val updatePackageKey: PackageUserKey =
                    PackageUserKey(null, null)
                mapOverItems(LauncherBindableItemsContainer.ItemOperator { info: ItemInfo, view: View ->
                    if (!updatePackageKey.updateFromItemInfo(info)
                        || updatedDots.test(updatePackageKey)
                    ) {
                        NullClientLogHelper.a("updateNotificationDots -- info:", info, TAG)
                        (view as? BubbleTextView)?.applyDotState(info, theFolder.isOpen())
                    }
                    false
                })
                return
            }
        }
        LogUtils.w(TAG, "updateNewUpdatedAppFlag -- mFolderIcon is null!")
    }

    /**
     * Sets the new-updated flag on every hidden folder item whose target package matches, and
     * queues a rebind of each such item's view on the UI executor.
     */
    fun updateNewUpdatedAppFlag(uiExecutor: Executor, packageName: String?, isNewUpdated: Boolean) {
        if (packageName.isNullOrEmpty()) {
            LogUtils.w(TAG, "updateNewUpdatedAppFlag -- packageName is null!")
            return
        }
        if (this.folderInfoRef != null && this.folderInfoRef!!.get() != null) {
            val folderInfo = this.folderInfoRef!!.get()
            for (info in folderInfo!!.contents) {
                val itemComponentName = info.getTargetComponent()
                if (packageName == itemComponentName?.getPackageName()) {
                    info.mIsNewUpdated = isNewUpdated
                    updateItemInUiExecutor(uiExecutor, info)
                }
            }
        } else {
            LogUtils.w(TAG, "updateNewUpdatedAppFlag -- folderInfo is null, return!")
        }
    }

    /**
     * Rebinds only the BubbleTextView whose tag is this exact item object. An equal but different
     * info object is not matched.
     */
    private fun updateItemInUiExecutor(uiExecutor: Executor, itemInfo: WorkspaceItemInfo) {
        uiExecutor.execute(Runnable {
            if (virtualFolderIconRef != null && virtualFolderIconRef!!.get() != null) {
                val folder = virtualFolderIconRef!!.get()!!.getFolder()
                if (folder != null) {
                    val itemsOnScreen = folder.getContent().getPageCount()
                    for (i in 0..<itemsOnScreen) {
                        val layout = folder.getContent().getPageAt(i)
                        val parent = layout.shortcutsAndWidgets
                        val itemCount = parent.childCount
                        for (j in 0..<itemCount) {
                            val view = parent.getChildAt(j)
                            val info = view.getTag()
                            if (view is BubbleTextView && info is WorkspaceItemInfo && info === itemInfo) {
                                view.applyFromWorkspaceItem(itemInfo)
                            }
                        }
                    }
                }
            }
        })
    }

    /**
     * Same as passing ignorePrivateSafe true, so the private safe entry never counts here.
     */
    fun isPackageProtected(pkgName: String?): Boolean {
        return isPackageProtected(pkgName, true)
    }

    /**
     * True when the package is hidden for the system user or for any added multi-app user. The
     * private safe rule applies only to the system-user check; multi-app users always ignore it.
     */
    fun isPackageProtected(pkgName: String?, ignorePrivateSafe: Boolean): Boolean {
        // Check for system user
        if (isPackageProtected(
                pkgName,
                Process.myUserHandle(),
                ignorePrivateSafe
            )
        ) {
            return true
        }
        // check for multi user
        val multiAppUserIds = MultiAppManager.getInstance()?.getAddedMultiAppMap()?.keys
        for (userId in multiAppUserIds.orEmpty()) {
            val multiAppUser = MultiAppManager.getInstance().getUserHandleById(userId)
            if (isPackageProtected(pkgName, multiAppUser, true)) {
                return true
            }
        }
        return false
    }

    fun isPackageProtected(pkgName: String?, userHandle: UserHandle?): Boolean {
        return isPackageProtected(pkgName, userHandle, true)
    }

    /**
     * Checks run in this order: bad input, then the hide switch, then the private safe package,
     * then the collection. So with hiding off, even the private safe package reports false.
     */
    fun isPackageProtected(
        pkgName: String?,
        userHandle: UserHandle?,
        ignorePrivateSafe: Boolean
    ): Boolean {
        if (pkgName.isNullOrEmpty() || userHandle == null) {
            LogUtils.e(
                TAG,
                "[isPackageProtected] invalid: pkgName=" + pkgName + ", userHandle=" + userHandle
            )
            return false
        }

        if (!isHiddenSwitchOn) {
            return false
        }

        // The private safe entry counts as protected unless the caller ignores it.
        if (!ignorePrivateSafe && !privateSafePackage.isNullOrEmpty() && privateSafePackage == pkgName) {
            return true
        }
        return hiddenDataCollection.contains(pkgName, userHandle)
    }

    /**
     * Uses the sets cached by initEncryptionApps, not the system service. A non-system user with
     * no entry in the map reports false.
     */
    fun isPackageUserEncrypted(packageName: String?, user: UserHandle): Boolean {
        var isEncrypted = false
        if (packageName.isNullOrEmpty()) {
            return isEncrypted
        }

        if (!isEncryptionEnabled) {
            return isEncrypted
        }

        // For system user
        if (user.isSystem()) {
            isEncrypted = encryptionApps.contains(packageName)
        } else { // For multi user (eg. app clone)
            if (this.multiEncryptionAppMap.containsKey(user.getIdentifier())) {
                isEncrypted = multiEncryptionAppMap.get(user.getIdentifier())?.contains(packageName) ?: false
            }
        }
        return isEncrypted
    }

    override fun onHomeKeyPressed(launcher: Launcher) {
        if (virtualFolderIconRef != null && virtualFolderIconRef!!.get() != null) {
            val folder: AbstractFloatingView? = virtualFolderIconRef!!.get()!!.getFolder()
            if (folder != null && folder.isOpen()) {
                isExitForHomeKeyPress = true
            }
        }
    }

    /**
     * When the icon changes, listeners are removed from the old icon before the reference is
     * replaced. A FlexibleFolderIcon also has its virtual-folder rule set up. Passing null stores
     * a reference that yields null.
     */
    fun setVirtualFolderIcon(virtualFolderIcon: FolderIcon?) {
        LogUtils.d(TAG, "setVirtualFolderIcon: " + virtualFolderIcon)
        if (this.virtualFolderIconRef != null && this.virtualFolderIconRef!!.get() !== virtualFolderIcon) {
            if (this.virtualFolderIconRef != null && this.virtualFolderIconRef!!.get() != null) {
                (virtualFolderIconRef!!.get() as FolderIcon).removeListeners()
            }
        }
        if (virtualFolderIcon is FlexibleFolderIcon) {
            virtualFolderIcon.initRuleForVirtual()
        }
        this.virtualFolderIconRef = WeakReference<FolderIcon?>(virtualFolderIcon)
    }

    /**
     * False whenever the icon is gone or has no folder. Otherwise it reports the folder's isOpen
     * state.
     */
    fun isHiddenAppsFolderOpen(): Boolean {
        var isFolderOpenOrAnimating = false
        if (this.virtualFolderIconRef != null && this.virtualFolderIconRef!!.get() != null) {
            val folder: AbstractFloatingView? = virtualFolderIconRef!!.get()!!.getFolder()
            isFolderOpenOrAnimating = (folder != null) && folder.isOpen()
        }
        return isFolderOpenOrAnimating
    }

    fun isProtectAppsFolder(folder: Folder): Boolean {
        return virtualFolderIconRef?.get()?.getFolder() === folder
    }

    /**
     * Hides the package on the launcher worker thread through onHideStateChanged.
     */
    fun updatePackageHiddenState(packageName: String, user: UserHandle) {
        LauncherModel.runOnWorkerThread(Runnable {
                onHideStateChanged(
                    packageName, user, true
                )
            })
    }

    /**
     * Drops the package from both collections and from the stored ranks, but only if it was
     * recorded as hidden. No model task is queued.
     */
    fun onPackageUninstalledIfHidden(packageName: String, user: UserHandle) {
        if (isPackageProtected(packageName, user)) {
            LogUtils.i(
                TAG, "[onPackageUninstalledIfHidden] packageName=" + packageName + ", user=" + user
            )
            this.hiddenDataCollection.remove(packageName, user)
        }
    }

    /**
     * Passes the current folder to the status manager only when it is an AppHiddenFolder,
     * otherwise null, and then clears the home-key flag.
     */
    override fun onResume(owner: LifecycleOwner) {
        AppHiddenFolderStatusManager.onResume(
            if (this.virtualFolderIconRef != null && virtualFolderIconRef!!.get() != null)
                virtualFolderIconRef!!.get()!!
                    .getFolder() as? AppHiddenFolder else null
        )
        this.isExitForHomeKeyPress = false
    }

    /** Whether a gesture may open the hidden apps now (same rules as any other request). */
    fun canShowHideAppsFromGesture(context: Context): Boolean = canShowHideApps(context)

    /**
     * Refuses when the hidden folder is already open in a resumed launcher, or when children mode
     * is on. Otherwise it allows the request only if createVirtualFolder has built a folder info
     * that is still reachable. An open folder in a launcher that is not resumed does not block.
     */
    private fun canShowHideApps(context: Context): Boolean {
        val launcher = com.android.launcher3.Launcher.ACTIVITY_TRACKER.getCreatedActivity() as Launcher?
        val isHiddenFolderOpen = isHiddenAppsFolderOpen()
        if (isHiddenFolderOpen && launcher != null
            && launcher.isResumed()
        ) {
            LogUtils.w(TAG, "[canShowHideApps] -- Hidden Apps folder is already open! ")
            return false
        }
        if (ChildrenModeManager.getInstance(context).isInChildrenMode) {
            LogUtils.d(
                TAG,
                "[canShowHideApps] -- Launcher is in children mode now, can not enter hidden folder!"
            )
            return false
        }
        val mFolderInfo = folderInfo
        return mFolderInfo?.contents != null
    }

    /**
     * With openByDesktop and a launcher that is not finishing, the folder opens in place.
     * Otherwise a HOME intent carrying INTENT_FROM set to OPEN_HIDDEN_FOLDER brings the launcher
     * forward. Any exception is passed to FailureLogger instead of being thrown.
     */
    private fun showHideApps(context: Context, openByDesktop: Boolean) {
        DebugLog2.a("[showHideApps] openByDesktop:", TAG, openByDesktop)
        runCatching {
                if (openByDesktop) {
                    val launcher = com.android.launcher3.Launcher.ACTIVITY_TRACKER.getCreatedActivity() as Launcher?
                    if (launcher != null && !launcher.isFinishing()) {
                        showVirtualFolderIfNeeded(launcher)
                        // runCatching is inline, so this return leaves showHideApps and skips the
                        // HOME intent.
                        return
                    }
                }
                // Bring the launcher home activity to front; it opens the hidden folder.
                this.isWakeUpByBroadcast = true
                val mIntent = Intent(Intent.ACTION_MAIN).setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK
                ).putExtra(INTENT_FROM, OPEN_HIDDEN_FOLDER)
                    .setPackage(context.packageName)
                    .addCategory(Intent.CATEGORY_HOME)
                isHiddenAppsFolderCalledToOpen = true
                this.context.startActivity(mIntent)
            }
            .onFailure { t ->
                FailureLogger.a("[showHideApps] onFailure:", TAG, t)
            }
    }

    /**
     * Closes any other open folder and leaves All Apps without animation. Then, if hiding is on
     * and a folder info exists, it opens the hidden folder through a posted click on its icon.
     * Each path that cannot open the folder resets isHiddenAppsFolderCalledToOpen.
     */
    fun showVirtualFolderIfNeeded(launcher: Launcher) {
        val topOpenView = AbstractFloatingView.getTopOpenViewWithType(launcher, AbstractFloatingView.TYPE_FOLDER)
        if (topOpenView != null && !isHiddenAppsFolderOpen()) {
            topOpenView.close(true)
        }
        if (launcher.isInState(LauncherState.ALL_APPS)) {
            launcher.getStateManager().goToState(LauncherState.NORMAL, false)
        }
        if (!isHiddenAppsFolderOpen() && isHiddenSwitchOn) {
            if (folderInfoRef?.get()?.contents == null) {
                LogUtils.e(TAG, "[showVirtualFolderIfNeeded] failed! folder is null!")
                isHiddenAppsFolderCalledToOpen = false
                return
            }
            LogUtils.d(TAG, "[showVirtualFolderIfNeeded] count: " + hiddenDataCollection)
            val folderIcon = virtualFolderIconRef?.get()
            if (folderIcon != null) {
                WallpaperUtil.updateTextColor(folderIcon.getFolder()?.mFolderName)
                launcher.hideAssistScreenIfShown()
                launcher.getIntegrationUIManager()?.closeTaskViewWithoutAnim()
                // The click is posted to the drag layer's message queue rather than run inside
                // this call.
                launcher.getDragLayer()?.post { ItemClickHandler.onClickFolderIcon(folderIcon) }
                if (FeatureOption.isSupportIconShimmer) {
                    IconShimmerManager.getInstance().checkToShimmer(6, 700L)
                }
            }
            return
        }
        LogUtils.e(
            TAG,
            "[showVirtualFolderIfNeeded] failed! isHiddenAppsFolderOpen=" + isHiddenAppsFolderOpen()
                    + ", isHiddenSwitchOn=" + isHiddenSwitchOn
        )
        isHiddenAppsFolderCalledToOpen = false
    }

    /**
     * Without privacy lock support the selection is returned unchanged. With it, any selected item
     * that targets the app hidden entry component is left out, so that entry cannot be removed.
     */
    fun getSelectedAppsListForRemove(launcher: Launcher?): List<ISelectable<View>> {
        val list: List<ISelectable<View>> =
            launcher?.getBatchDragViewManager()?.getSelectedViewList() ?: emptyList()
        if (!isSupportPrivacyLock) {
            return list
        }
        // Do not remove the app hidden entry.
        val result = ArrayList<ISelectable<View>>()
        for (obj in list) {
            val itemInfo = obj.getTag()
            if (itemInfo is ItemInfoWithIcon && isAppHiddenEntry(
                    (itemInfo).targetComponent
                )
            ) {
                continue
            }
            result.add(obj)
        }
        return result
    }

    /**
     * In drawer mode the answer comes from the filtered selection; in other modes GenericUtils
     * decides.
     */
    fun isRemoveEnabled(launcher: Launcher?): Boolean {
        if (LauncherModeManager.getInstance().isInDrawerMode) {
            return getSelectedAppsListForRemove(launcher).isNotEmpty()
        } else {
            return GenericUtils.isEnableUninstallButton(launcher)
        }
    }

    val virtualFolderIcon:
            FolderIcon?
        get() = if (this.virtualFolderIconRef != null) virtualFolderIconRef!!.get() else null

    /**
     * Stores or re-ranks the hidden folder item for this package while hiding is on. An item that
     * is not a WorkspaceItemInfo is passed on as null, and put ignores it.
     */
    fun updateItem(packageName: String, itemInfo: ItemInfo) {
        if (isHiddenSwitchOn) {
            NullClientLogHelper.a("[updateItem] itemInfo=", itemInfo, TAG)
            this.hiddenDataCollection.updateForWorkSpaceItem(
                packageName,
                itemInfo as? WorkspaceItemInfo, itemInfo.user
            )
        }
    }

    /**
     * A null or empty name counts as unsupported. Any other name is supported unless the safe
     * center's list contains it.
     */
    fun isAppLockSupport(pkgName: String?): Boolean {
        if (pkgName.isNullOrEmpty()) {
            return false
        }
        return !disabledAppLockPkgInfo.contains(pkgName)
    }

    fun isAppHideSupport(pkgName: String?): Boolean {
        if (pkgName.isNullOrEmpty()) {
            return false
        }
        return !disabledAppHideListInfo.contains(pkgName)
    }

    /**
     * An absent setting reads as 0, which counts as open. Any other value counts as closed.
     */
    private fun isAppHideQuickHideSwitchOpen(): Boolean {
        return Settings.Secure.getInt(context.getContentResolver(), KEY_APP_HIDE_QUICK_HIDE_SWITCH, 0) == 0
    }

    /**
     * Clears and rebuilds both encrypted sets from type_encrypt data: user 0 fills the system set
     * and each added multi-app user fills the map. A package is kept when the value-8 bit of its
     * status is set; for example 9 and 8 pass and 4 does not. An exception partway through leaves
     * the sets partly filled.
     */
    fun initEncryptionApps() {
        try {
            encryptionApps.clear()
            // Get encrypted app for system user
            val accessControlAppsInfo =
                OPlusAccessControlManager.getInstance().getAccessControlAppsInfo(
                    "type_encrypt", 0
                )
            if (accessControlAppsInfo != null) {
                val entrySet = accessControlAppsInfo.entries
                for (entry in entrySet) {
                    val status: Int = entry.value.toInt()
                    if ((status and 8) != 0) {
                        encryptionApps.add(entry.key)
                    }
                }
            }

            // Get encrypted app for multi users
            this.multiEncryptionAppMap.clear()
            val multiUserIdList = MultiAppManager.getInstance()?.getAddedMultiAppMap()?.keys
            for (cloneUserId in multiUserIdList.orEmpty()) {
                val multiAppsInfo = OPlusAccessControlManager.getInstance()
                    .getAccessControlAppsInfo(
                        "type_encrypt", cloneUserId
                    )
                if (multiAppsInfo != null) {
                    val entrySet = multiAppsInfo.entries
                    for (entry in entrySet) {
                        val status: Int = entry.value.toInt()
                        if ((status and 8) != 0) {
                            if (!this.multiEncryptionAppMap.containsKey(cloneUserId)) {
                                multiEncryptionAppMap.put(
                                    cloneUserId,
                                    Collections.synchronizedSet<String>(HashSet<String>())
                                )
                            }
                            multiEncryptionAppMap.get(cloneUserId)?.add(entry.key)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            LogUtils.e(TAG, "initEncryptionApps error = ", e)
        }
    }

    /**
     * Reads the hide switch on the calling thread, then loads hidden packages on the launcher
     * worker thread. The flag is checked again inside the posted task because another reload may
     * finish first. It becomes true only after loading, or at once when the switch is off.
     */
    fun initProtectedAppList() {
        if (protectedAppsInitiated.get()) {
            if (LogUtils.isLoggableInfo()) {
                AnimLogPrinter.b("isProtectedAppsInitiated true caller:", Debug.getCallers(5), TAG)
            }
            return
        }
        // A failed read counts as the switch being off.
        isHiddenSwitchOn = try {
            OPlusAccessControlManager.getInstance()
                .getAccessControlEnabled(
                    "type_hide",
                    OPlusAccessControlManager.USER_CURRENT
                )
        } catch (e: Exception) {
            LogUtils.e(TAG, "[initProtectedAppList] getAccessControlEnabled error =  ", e)
            false
        }
        LogUtils.toFile(TAG, "[initProtectedAppList] isHiddenSwitchOn=" + isHiddenSwitchOn)

        if (!isHiddenSwitchOn) {
            protectedAppsInitiated.set(true)
            return
        }
        LauncherModel.runOnWorkerThread(Runnable {
                if (protectedAppsInitiated.get()) {
                    if (LogUtils.isLoggableInfo()) {
                        AnimLogPrinter.b(
                            "runOnWorkerThread isProtectedAppsInitiated true caller：",
                            Debug.getCallers(5), TAG
                        )
                    }
                    return@Runnable
                }
                initHiddenAppInfo()
                protectedAppsInitiated.set(true)
            })
    }

    /**
     * Called by init() after initProtectedAppList, on the model executor. It reads both white
     * lists first and then the encrypted sets, and marks itself done afterwards.
     */
    private fun initForPrivacyLock() {
        if (!isSupportPrivacyLock) {
            LogUtils.i(TAG, "initForPrivacyLock: return for not support privacy lock")
            return
        }
        if (this.encryptedAppsInitiated.get()) {
            LogUtils.i(TAG, "initForPrivacyLock true")
            return
        }
        disabledAppLockPkgInfo =
            getWhiteListByMetaData(META_DATA_WHITE_LIST_ENCRYPTION)
        disabledAppHideListInfo =
            getWhiteListByMetaData(META_DATA_WHITE_LIST_HIDE)
        initEncryptionApps()
        encryptedAppsInitiated.set(true)
    }

    /**
     * Clears the package sets and folder items but keeps stored ranks, then refills only the
     * package sets. Folder items come later, through initItems.
     */
    fun initHiddenAppInfo() {
        hiddenDataCollection.clear(false)
        // Get hidden app for system user
        val mainUserHandle = Process.myUserHandle()
        initHiddenAppInfoAsUser(mainUserHandle)
        // Get hidden app for multi app users
        val multiUserIdList = MultiAppManager.getInstance()?.getAddedMultiAppMap()?.keys
        for (cloneUserId in multiUserIdList.orEmpty()) {
            val cloneUserHandle = MultiAppManager.getInstance().getUserHandleById(cloneUserId)
            initHiddenAppInfoAsUser(cloneUserHandle)
        }
    }

    /**
     * Records only packages that have a launcher activity for this user and whose state has the
     * lowest bit set. An error is logged, and packages already added stay recorded.
     */
    private fun initHiddenAppInfoAsUser(user: UserHandle) {
        try {
            // Get hidden app
            val appInfoMap = OPlusAccessControlManager.getInstance()
                .getAccessControlAppsInfo("type_hide", user.identifier)

            if (appInfoMap == null || appInfoMap.isEmpty()) {
                LogUtils.w(TAG, "[initHiddenAppInfoAsUser],empty list")
                return
            }
            val launchAppList =
                OplusLauncherAppsCompat.getInstance(context).getActivityList(null, user)

            for (entry in appInfoMap.entries) {
                val targetLauncherActivityInfo = launchAppList.firstOrNull {
                    entry.key != null && entry.key == it.activityInfo.packageName
                }
                if (targetLauncherActivityInfo == null) {
                    LogUtils.w(
                        TAG,
                        ("[initHiddenAppInfoAsUser] not found in launchAppList, continue! pkg="
                                + entry.key) + ", user=" + user
                    )
                    continue
                }
                if ((entry.value.toInt() and 1) != 0) {
                    LogUtils.toFile(TAG, "[initHiddenAppInfoAsUser] hiddenApp: " + entry.key + ", user: " + user)
                    hiddenDataCollection.addForApp(entry.key, user)
                }
            }
        } catch (e: Exception) {
            LogUtils.e(TAG, "initHiddenAppInfoAsUser error = ", e)
        }
    }

    /**
     * Returns only the system user's set, as a copy that callers may change.
     */
    fun getPackageProtectedList(): Set<String> {
        val appUser = Process.myUserHandle()
        return hiddenDataCollection.getHiddenApps(appUser)
    }

    // For system user hidden apps
    fun hideAllHiddenApps() {
        // Adds the private safe item first when needed, then hides every recorded package again
        // for the system user and each added multi-app user.
        addPrivateSafeItemIfNeeded()
        // For system user
        val user = Process.myUserHandle()
        hideAllHiddenAppsAsUser(user)
        // If exist multi users, hide apps for them too.
        val multiUserIdList = MultiAppManager.getInstance()?.getAddedMultiAppMap()?.keys
        for (cloneUserId in multiUserIdList.orEmpty()) {
            val cloneUserHandle = MultiAppManager.getInstance().getUserHandleById(cloneUserId)
            hideAllHiddenAppsAsUser(cloneUserHandle)
        }
    }

    /**
     * Adds the private safe item only when the feature and the hide switch are on, the package is
     * known, and no item for it exists yet for the system user.
     */
    private fun addPrivateSafeItemIfNeeded() {
        if (!supportPrivateSafeInAppHidden || !isHiddenSwitchOn) {
            return
        }
        privateSafePackage?.let { pkg ->
            val mainUser = Process.myUserHandle()
            val privateSafeInfo = hiddenDataCollection.getWorkSpaceItem(
                pkg,
                mainUser
            )
            if (privateSafeInfo == null) {
                LogUtils.d(
                    TAG,
                    "[addPrivateSafeItemIfNeeded] " + pkg
                )
                hiddenDataCollection.addForPrivateSafeItem()
            } else {
                LogUtils.w(
                    TAG,
                    "[addPrivateSafeItemIfNeeded] " +
                            "had been added privateSafe! no need add!"
                )
                // Makes the else branch yield a non-null Unit, so it does not fall through to the
                // elvis log below.
                Unit
            }
        } ?: LogUtils.w(
            TAG,
            "[addPrivateSafeItemIfNeeded] privateSafePackage is null, add failed!"
        )
    }

    /**
     * Each package goes through onHideStateChanged, which adds it and queues its own hide task.
     * One more batch task is then queued for all of them together.
     */
    private fun hideAllHiddenAppsAsUser(user: UserHandle) {
        val hiddenApps = hiddenDataCollection.getHiddenApps(user)
        if (hiddenApps.isEmpty()) {
            LogUtils.w(TAG, "[hideAllHiddenAppsAsUser] hiddenApps is empty, user=$user")
            return
        }
        for (pkg in hiddenApps) {
            onHideStateChanged(pkg, user, true)
        }
        enqueueHideTask(user, hiddenApps.toTypedArray())
        LogUtils.d(
            TAG,
            "hideAllHiddenAppsAsUser -- app size= " + hiddenApps.size + ", user=" + user
        )
    }

    /**
     * Posts a close of the hidden folder to the main thread, queues unhide tasks for each user,
     * then clears both collections including stored ranks. The clear runs at once and does not
     * wait for the folder to close.
     */
    fun unHideAllHiddenApps() {
        Executors.MAIN_EXECUTOR.post(Runnable {
                val icon = virtualFolderIconRef?.get()
                val folder: Folder? = icon?.folder
                folder?.handleClose(false)
            })

        // For system user
        val mainUser = Process.myUserHandle()
        unHideAllHiddenAppsAsUser(mainUser)
        // If exist multi users, unhide apps for them too.
        val multiUserIdList = MultiAppManager.getInstance()?.getAddedMultiAppMap()?.keys
        for (cloneUserId in multiUserIdList.orEmpty()) {
            val cloneUserHandle = MultiAppManager.getInstance().getUserHandleById(cloneUserId)
            unHideAllHiddenAppsAsUser(cloneUserHandle)
        }
        hiddenDataCollection.clear(true)
    }

    /**
     * Works on a copy from getHiddenApps, so removing game packages leaves the collection
     * untouched.
     */
    private fun unHideAllHiddenAppsAsUser(user: UserHandle) {
        val hiddenApps = hiddenDataCollection.getHiddenApps(user)
        // Packages hidden by the game acceleration box stay hidden.
        hiddenApps.removeIf { app: String -> GameAccelerationBoxHelper.getInstance(context).isGamePackageHide(app) }
        if (hiddenApps.isEmpty()) {
            LogUtils.w(TAG, "[unHideAllHiddenAppsAsUser] hiddenApps is empty, user=$user")
            return
        }
        enqueueUnHideTask(user, hiddenApps.toTypedArray())
        LogUtils.d(
            TAG,
            "unHideAllHiddenAppsAsUser -- app size= " + hiddenApps.size + ", user=" + user
        )
    }

    /**
     * Counts system-user packages plus every multi-app user's packages.
     */
    fun getProtectHideAppSize(): Int {
        return hiddenDataCollection.getHidePackageSize()
    }

    fun getAppHideSettingIntent(): Intent {
        val mIntent = Intent(ACTION_HIDE_OPEN_METHOD).setPackage(PAK_NAME_SAFE_CENTER)
            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        return mIntent
    }

    /**
     * Needs at least one launcher activity for the package and user, otherwise nothing changes.
     * Hiding records the package in both collections and queues a hide task. Unhiding removes a
     * recorded package and queues an unhide task unless the game box still hides it. The app
     * filter's protected list is refreshed in both cases.
     */
    fun onHideStateChanged(packageName: String, userHandle: UserHandle, hidden: Boolean) {
        LogUtils.d(
            TAG,
            "[onHideStateChanged] packageName=" + packageName + ", userHandle" + userHandle +
                    ", hidden=" + hidden
        )
        val activities =
            OplusLauncherAppsCompat.getInstance(context).getActivityList(packageName, userHandle)

        if (activities.isNullOrEmpty()) {
            LogUtils.w(
                TAG, ("[onHideStateChanged] not contains in launchAppList, return! packageName="
                        + packageName) + ", userHandle" + userHandle
            )
            return
        }

        if (hidden) {
            hiddenDataCollection.add(packageName, userHandle)
            enqueueHideTask(userHandle, arrayOf(packageName))
        } else {
            val isGameHide =
                GameAccelerationBoxHelper.getInstance(context).isGamePackageHide(packageName, userHandle)
            if (hiddenDataCollection.contains(packageName, userHandle)) {
                hiddenDataCollection.remove(packageName, userHandle)
                if (!isGameHide) {
                    enqueueUnHideTask(userHandle, arrayOf(packageName))
                } else {
                    LogUtils.w(TAG, "[onHideStateChanged] no need unHide,isGamePackageHide=true")
                }
            } else {
                LogUtils.w(TAG, "[onHideStateChanged] no need unHide, containsInHiddenData=false")
            }
        }
        OplusAppFilter.newInstance(context).updatePackageProtectedList()
    }

    /**
     * Serialises the rank map, with keys such as com.a#0 and rank values, to JSON. Returns null
     * when hiding is off or no item is recorded.
     */
    fun getAppHiddenBackupInfo(): String? {
        if (!isHiddenSwitchOn) {
            LogUtils.i(TAG, "[getAppHiddenBackupInfo] app hidden is closed, no need backup.")
            return null
        }
        var backupInfo: String? = null
        val itemsRanks = hiddenDataCollection.getItemsRanks()
        if (itemsRanks.isEmpty()) {
            LogUtils.w(TAG, "[getAppHiddenBackupInfo] app hidden data is empty, no need backup.")
        } else {
            backupInfo = Gson().toJson(itemsRanks)
        }
        return backupInfo
    }

    /**
     * Reverse of getAppHiddenBackupInfo. It applies ranks for keys that match current items,
     * without reloading the folder, and logs and ignores malformed JSON.
     */
    fun saveAppHiddenRestoreInfo(restoreInfo: String?) {
        if (!isHiddenSwitchOn) {
            LogUtils.i(
                TAG,
                "[saveAppHiddenRestoreInfo] app hidden is closed, no need restore."
            )
            return
        }
        if (restoreInfo.isNullOrEmpty()) {
            LogUtils.w(
                TAG,
                "[saveAppHiddenRestoreInfo] restoreInfo is empty, no need restore."
            )
            return
        }
        try {
            val restoreMap =
                Gson().fromJson<Map<String, Int>>(
                    restoreInfo,
                    object : TypeToken<Map<String, Int>>() {}.getType()
                )
            if (restoreMap == null) {
                return
            }
            if (restoreMap.isEmpty()) {
                LogUtils.w(
                    TAG,
                    "[saveAppHiddenRestoreInfo] restoreMap is empty, no need restore."
                )
                return
            }
            this.hiddenDataCollection.updateItemsRanks(restoreMap, false)
        } catch (e: JsonSyntaxException) {
            LogUtils.e(TAG, "[saveAppHiddenRestoreInfo] failed, e=$e")
        }
    }

    /**
     * Updates the text size of the cached view for each folder item. Items without a cached
     * BubbleTextView are skipped.
     */
    fun updateAllHiddenAppForFontSize(fontSize: Float) {
        if (!isHiddenSwitchOn) {
            return
        }
        val folderInfo = folderInfo
        if (folderInfo == null) {
            LogUtils.w(TAG, "updateAllHiddenAppForFontSize -- folderInfo is null, return!")
            return
        }
        for (pkg in folderInfo.contents) {
            val view = virtualFolderIcon?.folder?.getContent()?.mBubbleTextViewCache?.get(pkg)
            if (view is BubbleTextView) {
                view.mOPlusBtvExtV2.updateTextSize(fontSize, false)
            }
        }
    }

    /**
     * Checks a hidden item again after its package changed. If its component is gone and the
     * package has exactly one activity, the item is pointed at that activity; with no activity, or
     * several, the icon cache entry is dropped and the item is removed. Titles and icons are
     * reloaded, and the remove or rebind is queued on the UI executor.
     */
    fun updateHiddenPackage(
        uiExecutor: Executor, context: Context,
        packageName: String, user: UserHandle,
        isNewUpdatedApp: Boolean
    ) {
        if (this.folderInfoRef == null || this.folderInfoRef!!.get() == null) {
            LogUtils.w(TAG, "updateNewUpdatedAppFlag -- folderInfo is null, return!")
            return
        }

        val updateApp = hiddenDataCollection.getWorkSpaceItem(
            packageName,
            user
        )
        var targetComponentName: ComponentName? = null
        if (updateApp != null) {
            targetComponentName = updateApp.targetComponent
        }
        LogUtils.d(TAG, "updateHiddenPackage -- updateApp = " + updateApp)
        if (targetComponentName == null) {
            LogUtils.w(
                TAG, "updateHiddenPackage -- updateApp or  targetComponent is null, return!"
            )
            return
        }
        var needRemove = false

        val activityList =
            OplusLauncherAppsCompat.getInstance(context).getActivityList(packageName, user)
        val iconCache = LauncherAppState.getInstance(context).getIconCache()
        if (activityList.size > 0) {
            val targetActivity = AllAppsList.findActivity(activityList, targetComponentName)
            if (!targetActivity) {
                // When the existing component is gone, make sure the activity still exists (on
                // the same package), or else remove the item
                val n = activityList.size
                if (n == 1) {
                    updateApp!!.intent.setComponent(activityList.get(0)!!.componentName)
                    val targetComponent = activityList.get(0)!!.componentName
                    LogUtils.i(
                        TAG,
                        "updateHiddenPackage - Changing launch component: [" + targetComponentName +
                                "] -> [" + targetComponent +
                                "]"
                    )
                } else {
                    LogUtils.d(
                        TAG,
                        ("updateHiddenPackage -- can not find activity for " +
                                targetComponentName) + ", need remvoe it!"
                    )
                    iconCache.remove(targetComponentName, user)
                    needRemove = true
                }
            }
            // Reloads title and icon for each activity's hidden item, matched by package and user.
            for (launchActivityInfo in activityList) {
                val pkgName = launchActivityInfo.componentName.packageName
                val userHandle = launchActivityInfo.user
                val itemInfo = hiddenDataCollection.getWorkSpaceItem(pkgName, userHandle)
                if (itemInfo != null) {
                    iconCache.getTitleAndIcon(itemInfo, launchActivityInfo, true)
                }
            }
        } else {
            iconCache.remove(targetComponentName, user)
            needRemove = true
        }

        val finalNeedRemove = needRemove
        val finalUpdateApp = updateApp

        uiExecutor.execute(Runnable {
            if (finalNeedRemove) {
                hiddenDataCollection.remove(packageName, user)
            } else {
                finalUpdateApp!!.mIsNewUpdated = isNewUpdatedApp
                updateItemInUiExecutor(uiExecutor, finalUpdateApp)
            }
        })
    }

    /**
     * Acts only on packages recorded as hidden. On the worker thread it asks the safe provider to
     * unhide the package for the system user or the matching multi-app user, and logs any other
     * user. The local collections are not changed here.
     */
    fun unHideItem(packageName: String, userHandle: UserHandle) {
        if (isPackageProtected(packageName, userHandle)) {
            LogUtils.d(TAG, "[unHideItem] packageName=$packageName, user=$userHandle")
            LauncherModel.runOnWorkerThread(Runnable {
                    if (userHandle == Process.myUserHandle()) {
                        val mainUserList = arrayListOf(packageName)
                        updateHiddenApp(mainUserList, null, false, null)
                    } else if (MultiAppManager.getInstance().isMultiAppUserEquals(userHandle)) {
                        val multiUserList = arrayListOf(packageName)
                        updateHiddenApp(null, multiUserList, false, userHandle)
                    } else {
                        LogUtils.e(
                            TAG,
                            "[unHideItem] failed! user is invalid. pkg=$packageName, userHandle=$userHandle"
                        )
                    }
                })
        }
    }

    /**
     * Base for both collections. A user counts as system when it equals this process's own user,
     * and as multi-app only when multi-app support is on and this process runs as the system user.
     */
    abstract class AbsHiddenCollectionAsUser(context: Context) {
        val context: Context
        val supportMultiApp: Boolean

        init {
            this.context = context
            // Computed once, at construction.
            this.supportMultiApp = FeatureOption.isSupportMultiApp
                    && UserCache.INSTANCE.get(context).isSystemUser()
        }

        /**
         * Compares with the process's own user, not with user 0.
         */
        fun UserHandle.isSystemUser(): Boolean {
            return this == Process.myUserHandle()
        }

        fun UserHandle.isMultiUser(): Boolean {
            return supportMultiApp
                    && MultiAppManager.getInstance().isMultiAppUserEquals(this)
        }
    }

    // Hidden package names of the system user and of multi app users
    class HiddenAppCollection(context: Context) : AbsHiddenCollectionAsUser(context) {
        private val hiddenApps = Collections.synchronizedSet<String>(
            HashSet<String>()
        )
        /**
         * An inner set is created on the first add for a user and is kept even after it becomes
         * empty.
         */
        private val multiHiddenApps: MutableMap<Int, MutableSet<String>> = Collections
            .synchronizedMap<Int, MutableSet<String>>(HashMap<Int, MutableSet<String>>())

        /**
         * A package for a user that is neither the system user nor a supported multi-app user is
         * logged and dropped.
         */
        fun add(pkgName: String, user: UserHandle) {
            if (user.isSystemUser()) {
                hiddenApps.add(pkgName)
            } else if (user.isMultiUser()) {
                if (!multiHiddenApps.containsKey(user.getIdentifier())) {
                    multiHiddenApps.put(
                        user.getIdentifier(),
                        Collections.synchronizedSet<String>(HashSet<String>()))
                }
                multiHiddenApps[user.getIdentifier()]?.add(pkgName)
            } else {
                LogUtils.e(TAG,
                    "[HiddenAppCollection.add] error, user: $user, supportMultiApp: $supportMultiApp")
            }
        }

        fun clear() {
            hiddenApps.clear()
            multiHiddenApps.clear()
        }

        fun contains(pkgName: String, user: UserHandle): Boolean {
            if (user.isSystemUser()) {
                return hiddenApps.contains(pkgName)
            } else if (user.isMultiUser()) {
                return multiHiddenApps[user.getIdentifier()]?.contains(pkgName) ?: false
            } else {
                LogUtils.e(
                    TAG,
                    "[HiddenAppCollection.contains] error, user: $user, supportMultiApp: $supportMultiApp"
                )
                return false
            }
        }

        /**
         * Always returns a fresh copy, which is empty for an unknown user, so callers may change
         * it.
         */
        fun getHiddenApps(user: UserHandle): MutableSet<String> {
            if (user.isSystemUser()) {
                return HashSet<String>(hiddenApps)
            } else {
                if (user.isMultiUser()) {
                    val multiApps = HashSet<String>()
                    multiHiddenApps[user.getIdentifier()]?.let {
                        multiApps.addAll(it)
                    }
                    return multiApps
                } else {
                    LogUtils.e(
                        TAG,
                        "[HiddenAppCollection.getHiddenApps] error, user: " + user
                                + ", supportMultiApp: " +
                                supportMultiApp
                    )
                }
                return HashSet<String>()
            }
        }

        /**
         * Example: 3 system packages plus multi-app sets of sizes 2 and 1 give 6. The map is
         * locked while its values are summed, as iterating a synchronized map requires.
         */
        fun getProtectHideAppSize(): Int {
            var count = hiddenApps.size
            count = count + synchronized(multiHiddenApps) { multiHiddenApps.values.sumOf { it.size } }
            return count
        }

        fun remove(pkgName: String, user: UserHandle) {
            if (user.isSystemUser()) {
                hiddenApps.remove(pkgName)
            } else if (user.isMultiUser()) {
                multiHiddenApps[user.getIdentifier()]?.remove(pkgName)
            } else {
                LogUtils.e(
                    TAG,
                    "[HiddenAppCollection.remove] error, user: $user, supportMultiApp: $supportMultiApp"
                )
            }
        }

        override fun toString(): String {
            return "HiddenAppCollection{" +
                    " hiddenApps.size=" + hiddenApps.size +
                    ", multiHiddenApps.size=" + multiHiddenApps.size +
                    " }"
        }
    }

    // Hidden data:
    // hiddenApps: hidden package names
    // hiddenWorkspaceItems: items shown in the hidden folder
    class HiddenDataCollection(context: Context) {
        private val hiddenApps: HiddenAppCollection = HiddenAppCollection(context)
        val hiddenWorkspaceItems: HiddenWorkspaceItemCollection = HiddenWorkspaceItemCollection(context)

        /**
         * Adds to both collections. addForApp below adds only to the package set and is what the
         * loader uses before folder items exist.
         */
        fun add(pkgName: String, user: UserHandle) {
            LogUtils.toFile(
                TAG, "HiddenDataCollection add pkgName:" + pkgName +
                        " ,user:" + user + " ,caller:" + Debug.getCallers(10)
            )
            hiddenApps.add(pkgName, user)
            hiddenWorkspaceItems.add(pkgName, user)
        }

        fun addForApp(pkgName: String, user: UserHandle) {
            hiddenApps.add(pkgName, user)
        }

        fun addAllWorkSpaceItems(items: MutableList<WorkspaceItemInfo>, addPrivateSafe: Boolean) {
            hiddenWorkspaceItems.addAllWorkSpaceItems(items, addPrivateSafe)
        }

        fun addForPrivateSafeItem(): Unit? {
            return hiddenWorkspaceItems.addPrivateSafeItem()
        }

        /**
         * With clearStore false the stored ranks are kept, so items that come back get their old
         * places.
         */
        fun clear(clearStore: Boolean) {
            LogUtils.toFile(TAG, "HiddenDataCollection clear caller:" + Debug.getCallers(10))
            hiddenApps.clear()
            hiddenWorkspaceItems.clear(clearStore)
        }

        fun contains(pkgName: String, user: UserHandle): Boolean {
            return hiddenApps.contains(pkgName, user)
        }

        fun getHiddenApps(user: UserHandle): MutableSet<String> {
            return hiddenApps.getHiddenApps(user)
        }

        fun getHidePackageSize(): Int {
            return hiddenApps.getProtectHideAppSize()
        }

        fun getItemsRanks(): Map<String, Int> {
            return hiddenWorkspaceItems.getItemsRanks()
        }

        fun getWorkSpaceItem(pkgName: String, user: UserHandle): WorkspaceItemInfo? {
            return hiddenWorkspaceItems[pkgName, user]
        }

        /**
         * Also deletes the stored rank for the package and user.
         */
        fun remove(pkgName: String, user: UserHandle) {
            LogUtils.toFile(
                TAG, "HiddenDataCollection remove pkgName:" + pkgName +
                        " ,user:" + user + " ,caller:" + Debug.getCallers(10)
            )
            hiddenApps.remove(pkgName, user)
            hiddenWorkspaceItems.remove(pkgName, user)
        }

        fun setFolderInfo(folderInfo: FolderInfo) {
            hiddenWorkspaceItems.folderInfo = folderInfo
        }

        fun updateForWorkSpaceItem(pkgName: String?, value: WorkspaceItemInfo?, user: UserHandle) {
            hiddenWorkspaceItems.put(pkgName, value, user)
        }

        fun updateItemsRanks(ranksMap: Map<String, Int>, reloadFolderInfo: Boolean) {
            hiddenWorkspaceItems.updateItemsRanks(ranksMap, reloadFolderInfo)
        }

        override fun toString(): String {
            return "HiddenDataCollection{" +
                    " hiddenApps=" + hiddenApps +
                    ", hiddenWorkspaceItems=" + hiddenWorkspaceItems
        }
    }


    // Hidden folder items; their ranks are kept in shared preferences
    class HiddenWorkspaceItemCollection(context: Context) :
        AbsHiddenCollectionAsUser(context) {

        companion object {
            // Rank of an item that has no stored rank yet
            private const val DEFAULT_RANK = -1

            // Value of FROM_SPACE_TYPE for the private safe entry
            private const val PRIVATE_SPACE = 1

            private const val FROM_SPACE_TYPE = "from_space_type"

            // Separator between package name and user id in item keys
            private const val SPLIT_SYMBOL = "#"

            // Screen id given to hidden folder items
            private const val START_SCREEN_ID = 1000

            // Shared preferences file holding the item ranks
            private const val HIDDEN_STORE = "app_hidden_prefs"
        }

        /**
         * Stores one int rank per key of the form package#userId.
         */
        private val sp: SharedPreferences = context.getSharedPreferences(HIDDEN_STORE, Context.MODE_PRIVATE)
        private val hiddenItems: ConcurrentHashMap<String, WorkspaceItemInfo> = ConcurrentHashMap<String, WorkspaceItemInfo>()
        /**
         * Receives item adds and removes through the main executor. It is null until
         * createVirtualFolder sets it.
         */
        var folderInfo: FolderInfo? = null

        /**
         * Example: package com.a for user 10 gives the key com.a#10.
         */
        private fun plusUser(packageName: String, userID: Int): String {
            return packageName + SPLIT_SYMBOL + userID
        }

        private fun isUserAvailable(user: UserHandle): Boolean {
            if (!user.isSystemUser() && !user.isMultiUser()) {
                LogUtils.e(TAG, "[HiddenCollectionAsUser.put] user is invalid: " + user
                        + ", mSupportMultiApp: " + supportMultiApp)
                return false
            }
            return true
        }

        /**
         * Returns null when the private safe activity cannot be resolved, and Unit once put has
         * run.
         */
        fun addPrivateSafeItem(): Unit? {
            val privateSafeInfo: WorkspaceItemInfo? = buildPrivateSafeItem()
            return privateSafeInfo?.let {
                val packageName = privateSafeInfo.targetPackage
                this.put(packageName, privateSafeInfo, privateSafeInfo.user)
            }
        }

        /**
         * Builds a new item only when nothing is stored under the key. The build can return null,
         * which put then logs and drops.
         */
        fun add(packageName: String, user: UserHandle) {
            val addItem = hiddenItems[plusUser(packageName, user.getIdentifier())]
            if (addItem == null) {
                this.put(packageName, buildNewWorkspaceItem(packageName, user), user)
            } else {
                LogUtils.d(
                    TAG, "[HiddenWorkspaceItemCollection.add] not add!, contained "
                            + plusUser(packageName, user.getIdentifier())
                )
            }
            DisplayDensityLogger.a(hiddenItems.size, "hiddenItems add hiddenItems.size:", TAG)
        }

        operator fun get(pkgName: String, user: UserHandle): WorkspaceItemInfo? {
            return if (isUserAvailable(user)) hiddenItems[plusUser(pkgName, user.getIdentifier())] else null
        }

        fun getHiddenItems(): Map<String, WorkspaceItemInfo> {
            return hiddenItems
        }

        /**
         * Adds an item to the hidden folder.
         */
        fun put(packageName: String?, value: WorkspaceItemInfo?, user: UserHandle) {
            // A null name or item is logged and dropped. An invalid user is dropped by
            // isUserAvailable, which logs it.
            if (packageName == null || value == null) {
                LogUtils.w(
                    TAG,
                    "[HiddenWorkspaceItemCollection.put] error, pkgName: " + packageName + ", value: " + value
                )
                return
            }
            if (isUserAvailable(user)) {
                if (hiddenItems[plusUser(packageName, user.getIdentifier())] == null) {
                    hiddenItems.put(plusUser(packageName, user.getIdentifier()), value)
                    // Every hidden item gets the same screen id, START_SCREEN_ID.
                    value.screenId = START_SCREEN_ID

                    // If no rank info found, generate a rank for the package
                    // and store it so that it can be reused later.
                    if (value.rank == DEFAULT_RANK) {
                        // Example: after inserting into a map of 3 items the size is 4, so the
                        // item gets rank 3, the last slot. In this branch the hidden-item flag is
                        // set only on items that had no rank.
                        value.rank = hiddenItems.size - 1
                        value.mIsHiddenWorkSpaceItem= true
                        sp.edit().putInt(plusUser(packageName, user.getIdentifier()), value.rank)
                            .apply()
                    }
                    // The folder add runs on the main executor, at the item's rank.
                    Executors.MAIN_EXECUTOR.execute(Runnable { folderInfo?.add(value, value.rank, false) })
                } else {
                    // Item already present: only store its rank.
                    sp.edit().putInt(plusUser(packageName, user.getIdentifier()), value.rank).apply()
                }
            }
        }

        /**
         * The stored rank is deleted even when no item was present.
         */
        fun remove(pkgName: String, user: UserHandle) {
            if (isUserAvailable(user)) {
                val removedItem = hiddenItems.remove(plusUser(pkgName, user.getIdentifier()))
                sp.edit().remove(plusUser(pkgName, user.getIdentifier())).apply()
                if (removedItem != null) {
                    Executors.MAIN_EXECUTOR.execute(Runnable { folderInfo?.remove(removedItem, false) })
                }
            }
        }

        /**
         * Folder contents are removed on the main executor by passing the folder's live contents
         * list to removeAll.
         */
        fun clear(clearStore: Boolean) {
            hiddenItems.clear()
            if (clearStore) {
                sp.edit().clear().apply()
            }
            Executors.MAIN_EXECUTOR.execute(Runnable {
                folderInfo?.let { it.removeAll(it.contents, false) }
            })
        }

        /**
         * Rebuilds the whole item set. Items are sorted by name and the private safe item can be
         * put first; items with a stored rank then come first in rank order, ahead of the others
         * in name order, and ranks are renumbered from 0 and written back. Example: A stored 5, B
         * unstored and C stored 2 give C, A, B with ranks 0, 1, 2. Items with no package or an
         * unsupported user are dropped.
         */
        fun addAllWorkSpaceItems(items: MutableList<WorkspaceItemInfo>, addPrivateSafe: Boolean) {
            LogUtils.toFile(
                TAG, "[addAllWorkSpaceItems] items.size=" + items.size +
                        ", addPrivateSafe=" + addPrivateSafe
            )
            items.sortWith(AppNameComparator.COMPLEX_COMPARATOR)
            if (addPrivateSafe) {
                val privateSafeInfo = buildPrivateSafeItem()
                if (privateSafeInfo != null) {
                    items.add(0, privateSafeInfo)
                }
            }
            val spRecordItems = mutableListOf<WorkspaceItemInfo>()
            val spNoRecordItems = mutableListOf<WorkspaceItemInfo>()
            val spRecordMap = sp.all
            for (itemInfo in items) {
                val key = itemInfo.getTargetPackage()
                if (key == null) {
                    LogUtils.e(
                        TAG,
                        "[addAllWorkSpaceItems]: failed! pkg is null, item info: $itemInfo"
                    )
                    continue
                }
                LogUtils.d(TAG, "[addAllWorkSpaceItems] itemInfo=$itemInfo")
                val user = itemInfo.user
                if (isUserAvailable(user)) {
                    // A stored value that is not an Int counts as missing.
                    val rank = spRecordMap[plusUser(key, itemInfo.user.getIdentifier())] as? Int
                    if (rank != null) {
                        itemInfo.rank=(rank)
                        spRecordItems.add(itemInfo)
                    } else {
                        spNoRecordItems.add(itemInfo)
                    }
                }
            }

            if (spRecordItems.size > 1) {
                spRecordItems.sortBy { it.rank }    //按顺序排列
            }

            LogUtils.i(
                TAG,
                ("[addAllWorkSpaceItems] spRecordMap.size=" + spRecordMap.size) +
                        ", spRecordItems.size=" + spRecordItems.size +
                        ", spNoRecordItems.size=" + spNoRecordItems.size
            )
            val mergedItems = mutableListOf<WorkspaceItemInfo>()
            mergedItems.addAll(spRecordItems) // 第一段（老数据）已按 rank 从小到大排序，保证顺序
            mergedItems.addAll(spNoRecordItems) // 第二段（新增数据）保持原顺序

            hiddenItems.clear()
            // Clearing the editor also drops ranks of packages that are no longer present.
            val editor = sp.edit().clear()
            for (i in mergedItems.indices) {
                val itemInfo = mergedItems.get(i)
                itemInfo.rank = i
                itemInfo.mIsHiddenWorkSpaceItem= true
                val pkg = itemInfo.getTargetPackage()
                if (pkg != null) {
                    hiddenItems.put(plusUser(pkg, itemInfo.user.getIdentifier()), itemInfo)
                    editor.putInt(plusUser(pkg, itemInfo.user.getIdentifier()), i)
                }
            }
            editor.apply()
            LogUtils.toFile(TAG, "[addAllWorkSpaceItems] hiddenItems.size=" + hiddenItems.size)
            // The folder is emptied and refilled in rank order on the main executor.
            Executors.MAIN_EXECUTOR.execute(Runnable {
                folderInfo?.let { it.removeAll(it.contents, false) }
                //需要按照Rank顺序再次添加到Folder当中
                val sortedItemList = hiddenItems.values.sortedBy { it.rank } // 创建排序副本
                for (item in sortedItemList) {
                    folderInfo?.add(item, false)
                }
            })
        }

        /**
         * Applies ranks from the map to matching items and places those first in rank order, then
         * the remaining items by their old rank. Ranks are renumbered from 0 and the store is
         * rewritten. Example: {a#0:4, c#0:1} with items a, b, c, where b had rank 0, gives c, a, b
         * as 0, 1, 2. Keys with no matching item are ignored.
         */
        fun updateItemsRanks(ranksMap: Map<String, Int>, reloadFolderInfo: Boolean) {
            if (ranksMap.isEmpty()) {
                LogUtils.w(
                    TAG,
                    "[updateItemsRanks] ranksMap is empty!"
                )
                return
            }
            val size = ranksMap.size
            LogUtils.d(
                TAG,
                ("[updateItemsRanks]  begin, reloadFolderInfo=" + reloadFolderInfo +
                        ", ranksMap.size=" + size +
                        " hiddenItems.size=") + hiddenItems.size
            )
            val phoneUpdateItems = mutableListOf<WorkspaceItemInfo>()

            for (entry in ranksMap.entries) {
                val itemInfo = hiddenItems[entry.key]
                if (itemInfo != null) {
                    itemInfo.rank = entry.value
                    phoneUpdateItems.add(itemInfo)
                }
            }

            if (phoneUpdateItems.size > 1) {
                phoneUpdateItems.sortBy { it.rank } // 在原列表上升序排列
            }
            LogUtils.d(
                TAG,
                "[updateItemsRanks] oldPhoneUpdateItems.size=" + phoneUpdateItems.size
            )

            val newPhoneUpdateItems = mutableListOf<WorkspaceItemInfo>()

            for (entry in hiddenItems.entries) {
                // Skips items already placed from the map, matched with the list's contains.
                if (!phoneUpdateItems.contains(entry.value)) {
                    newPhoneUpdateItems.add(entry.value)
                }
            }
            if (newPhoneUpdateItems.size > 1) {
                newPhoneUpdateItems.sortBy { it.rank } // 在原列表上升序排列
            }

            LogUtils.d(
                TAG,
                "[updateItemsRanks] newPhoneUpdateItems.size=" + newPhoneUpdateItems.size
            )
            val mergedUpdateItems = mutableListOf<WorkspaceItemInfo>()
            mergedUpdateItems.addAll(phoneUpdateItems)
            mergedUpdateItems.addAll(newPhoneUpdateItems)
            val editor = sp.edit().clear()
            for (i in mergedUpdateItems.indices) {
                mergedUpdateItems.get(i).rank = i
                val pkgName = mergedUpdateItems[i].getTargetPackage()
                if (pkgName != null) {
                    editor.putInt(plusUser(pkgName, mergedUpdateItems[i].user.getIdentifier()), i)
                }
            }
            editor.apply()
            ConfigLogUtils.a(mergedUpdateItems.size, "[updateItemsRanks] end, mergedUpdateItems.size=", TAG)

            // Without a reload the folder keeps its current order even though ranks have changed.
            if (reloadFolderInfo) {
                Executors.MAIN_EXECUTOR.execute {
                    folderInfo?.let { it.removeAll(it.contents, false) }
                    for (item in mergedUpdateItems) {
                        folderInfo?.add(item, false)
                    }
                }
            }
        }

        /**
         * A new map from each item's key to its rank.
         */
        fun getItemsRanks(): Map<String, Int> {
            val ranks = HashMap<String, Int>()
            for (entry in hiddenItems.entries) {
                ranks.put(entry.key, entry.value.rank)
            }
            return ranks
        }

        override fun toString(): String {
            return "HiddenWorkspaceItemCollection{" +
                    " HiddenItems.size=" + hiddenItems.size +
                    " }"
        }

        /**
         * Prefers the model's all-apps entry for the same package and user, otherwise builds the
         * item from the first launcher activity of the package. Either way the rank is the current
         * item count, so put keeps it rather than assigning one. Returns null if the package has
         * no activity.
         */
        private fun buildNewWorkspaceItem(packageName: String, user: UserHandle): WorkspaceItemInfo? {
            LogUtils.d(TAG, "[buildWorkspaceItem] Package: " + packageName + ", User: " + user)
            val launcherAppState = LauncherAppState.getInstance(context)
            val iconCache = launcherAppState.getIconCache()
            val allApps = launcherAppState.getModel().mBgAllAppsList.data
            val newUpdatedApp: Boolean = NewUpdatedAppsManager.getInstance().isNewUpdatedApp(packageName)
            var itemInfoTmp: WorkspaceItemInfo? = null
            var isFound = false
            for (itemApp in allApps) {
                val targetComponentName = itemApp?.componentName ?: continue
                val pkgName = targetComponentName.getPackageName()
                if (itemApp.user == user && packageName == pkgName) {
                    itemInfoTmp = WorkspaceItemInfo().apply { this.intent = itemApp.intent }
                    itemInfoTmp.title = itemApp.title
                    itemInfoTmp.user = user
                    itemInfoTmp.rank = hiddenItems.size
                    itemInfoTmp.mIsHiddenWorkSpaceItem= true
                    itemInfoTmp.itemType = LauncherSettings.Favorites.ITEM_TYPE_APPLICATION
                    itemInfoTmp.mIsNewUpdated = newUpdatedApp
                    iconCache.getTitleAndIcon(itemInfoTmp, false)
                    isFound = true
                    LogUtils.d(TAG, "addProtectedItem: found in mBgAllAppsList.")
                    break
                }
            }
            if (!isFound) {
                val componentList =
                    OplusLauncherAppsCompat.getInstance(context).getActivityList(packageName, user)
                if (!componentList.isNullOrEmpty()) {
                    if (componentList.size > 1) {
                        LogUtils.w(
                            TAG, ("addProtectedItem: more than one component found. count:"
                                    + componentList.size)
                        )
                    } else {
                        LogMessageBuilder.b(componentList.get(0), "addProtectedItem: LauncherActivityInfo: ", TAG)
                    }
                    val launcherActivityInfo: LauncherActivityInfo = componentList.get(0)
                    val appInfo = AppInfo(context, launcherActivityInfo, user)
                    itemInfoTmp = WorkspaceItemInfo().apply { this.intent = appInfo.intent }
                    itemInfoTmp.title = appInfo.title
                    itemInfoTmp.user = user
                    itemInfoTmp.rank =hiddenItems.size
                    itemInfoTmp.mIsHiddenWorkSpaceItem= true
                    itemInfoTmp.itemType = LauncherSettings.Favorites.ITEM_TYPE_APPLICATION
                    itemInfoTmp.mIsNewUpdated = newUpdatedApp
                    iconCache.getTitleAndIcon(itemInfoTmp, launcherActivityInfo, false)
                }
            }
            return itemInfoTmp
        }

        /**
         * Builds a launch item for the activity answering the private safe action, with
         * FROM_SPACE_TYPE set in its intent. Its rank is read from the store for the system user;
         * when absent it is DEFAULT_RANK, so put then assigns the next slot.
         */
        private fun buildPrivateSafeItem(): WorkspaceItemInfo? {
            val resolveInfo = context.getPackageManager().resolveActivity(Intent(PRIVATE_SAFE_ACTION),
                PackageManager.MATCH_DIRECT_BOOT_AWARE or PackageManager.MATCH_DIRECT_BOOT_UNAWARE)
            val targetComponentName = resolveInfo?.componentInfo?.componentName
            if (targetComponentName == null) {
                LogUtils.e(TAG, "[buildPrivateSafeItem] failed! componentName is Null")
                return null
            }

            val appIntent = Intent()
            appIntent.setComponent(targetComponentName)
            appIntent.putExtra(FROM_SPACE_TYPE, PRIVATE_SPACE)
            appIntent.setAction(PRIVATE_SAFE_ACTION)
            appIntent.setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            val itemInfo = WorkspaceItemInfo().apply { this.intent =appIntent }
            itemInfo.mIsHiddenWorkSpaceItem= true
            itemInfo.itemType = LauncherSettings.Favorites.ITEM_TYPE_APPLICATION
            LauncherAppState.getInstance(context).getIconCache().getTitleAndIcon(itemInfo, false)
            val pkg = targetComponentName.getPackageName()

            val rank = sp.getInt(
                plusUser(pkg, Process.myUserHandle().getIdentifier()), DEFAULT_RANK
            )
            itemInfo.rank=(rank)
            return itemInfo
        }
    }

    companion object {
        const val ATTR_APP_HIDDEN_LIST: String  = "app_hidden_list"
        private const val KEY_APP_HIDE_QUICK_HIDE_SWITCH: String  = "apphide_quick_hide_switch"

        const val INTENT_FROM: String  = "intent_from"
        const val OPEN_HIDDEN_FOLDER: String  = "open_hidden_folder"
        const val VIRTUAL_FOLDER_ITEM_TYPE: Int = Int.MAX_VALUE

        private const val UPDATE_HIDDEN_METHOD = "update_hidden_apps"
        private const val PMS_HIDDEN_METHOD = "update_pms_hidden_apps"
        private const val KEY_HIDDEN_APPS_FOR_SYSTEM_USER: String  = "key_hidden_apps_for_system_user"
        private const val KEY_HIDDEN_APPS_FOR_MULTI_USER: String  = "key_hidden_apps_for_multi_user"
        private const val KEY_HIDDEN_APPS_FOR_CLONE_MULTI_USER: String  = "key_hidden_multi_clone_apps"
        private const val KEY_HIDDEN_STATE: String  = "key_hidden_state"
        private const val HIDDEN_URI = "com.oplus.provider.SafeProvider"
        private const val VALUE_HIDE_STATE = 0
        private const val VALUE_UN_HIDE_STATE = 1
        const val OPERATE_TYPE_LONG_PRESS_ICON = 0
        const val OPERATE_TYPE_DRAG = 1
        const val PAK_NAME_SAFE_CENTER  = "com.oplus.safecenter"
        private const val ACTION_CLOSE_PRIVACY_LOCK = "com.oplus.safe.action.CLOSE_PRIVACY_LOCK"
        private const val ACTION_PRIVACY_LOCK = "com.oplus.safe.action.PRIVACY_LOCK"

        private const val ACTION_HIDE_OPEN_METHOD = "com.oplus.safe.action.HIDE_OPEN_METHOD"
        private const val PRIVATE_PASSWORD_ACTION = "oplus.intent.action.UNLOCK_APP_PASSWORD"
        private const val PRIVATE_SAFE_ACTION = "com.oplus.filemanager.FILE_SAFE"
        private const val TAG = "DeepProtectedAppsManager"
        private const val KEY_OPEN_TYPE = "openType"

        private const val ACTION_APP_PROTECT_LIST_ACTIVITY = "com.oplus.safe.action.APP_PROTECT_LIST_ACTIVITY"

        /**
         * Kept after the first lookup that resolves. While the lookup finds nothing it stays null
         * and is retried on the next call.
         */
        @Volatile
        private var appHiddenPwdComponent: ComponentName? = null

        @Volatile
        private var sInstance: DeepProtectedAppsManager? = null

        private const val EXTRA_KEY_ENTER_FROM = "enter_from"
        private const val EXTRA_KEY_OPERATE_TYPE = "operate_type"
        private const val EXTRA_KEY_APPS_MAIN_USER = "key_apps_for_main_user"
        private const val EXTRA_KEY_APPS_MULTI_USER = "key_apps_for_multi_user"
        private const val EXTRA_KEY_APPS_CLONE_MULTI_USER = "key_apps_for_clone_multi_user"


        private const val  META_DATA_WHITE_LIST_ENCRYPTION = "com.oplus.safecenter.unencrypted_resource"
        private const val  META_DATA_WHITE_LIST_HIDE = "com.oplus.safecenter.unhide_resource"
        private const val  META_DATA_SUPPORT_PRIVACY_LOCK = "com.oplus.safecenter.support.privacylock"
        val appHiddenEntryComponent =
            ComponentName(
                "com.oplus.safecenter",
                "com.oplus.safecenter.privacy.view.space.AppHideLauncherActivity"
            )
        private const val OPEN_TYPE_DESKTOP: Int = 1

        private const val ACTION_SHOW_HIDE_APP: String  = "oplus.intent.action.SHOW_DEEP_PROTECT_APPS"

        private const val ACTION_REMOVE_HIDDEN_FOLDERS = "com.oplus.safe.action.REMOVE_HIDDEN_FOLDERS"

        /**
         * Double-checked locking on the volatile field, so only one instance is ever built.
         */
        @JvmStatic
        fun getInstance(context: Context): DeepProtectedAppsManager {
            return sInstance ?: synchronized(DeepProtectedAppsManager::class.java) {
                sInstance ?: DeepProtectedAppsManager(context).also { sInstance = it }
            }
        }

        @JvmStatic
        val protectListIntent:
                Intent
            get() {
                val mIntent = Intent(ACTION_APP_PROTECT_LIST_ACTIVITY).setPackage(PAK_NAME_SAFE_CENTER)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                return mIntent
            }

        /**
         * Matches the exact component. The package overload below matches anything from the safe
         * center.
         */
        @JvmStatic
        fun isAppHiddenEntry(componentName: ComponentName?): Boolean {
            return (componentName == appHiddenEntryComponent)
        }

        @JvmStatic
        fun isAppHiddenEntry(packageName: String?): Boolean {
            return packageName == PAK_NAME_SAFE_CENTER
        }

        /**
         * Reports whether the closing app of a remote animation is the safe center's password
         * activity or the app hidden entry. Each is compared with the task's base, original, real
         * and top activities.
         */
        @JvmStatic
        fun isAppHiddenTargetCompat(context: Context, appTargets: Array<RemoteAnimationTargetCompat>): Boolean {
            if (appHiddenPwdComponent == null) {
                val pm = context.getPackageManager()
                val secondActivityIntent =
                    Intent(PRIVATE_PASSWORD_ACTION)
                secondActivityIntent.setPackage(PAK_NAME_SAFE_CENTER)
                val info = pm.resolveActivity(secondActivityIntent, 0)
                appHiddenPwdComponent = info?.getComponentInfo()?.componentName
            }
            val pwdComponent = appHiddenPwdComponent
            if (pwdComponent != null && pwdComponent.isAppHiddenTargetCompat(appTargets)) {
                return true
            }
            return appHiddenEntryComponent.isAppHiddenTargetCompat(appTargets)
        }

        @JvmStatic
        private fun ComponentName?.isAppHiddenTargetCompat(
            appTargets: Array<RemoteAnimationTargetCompat>
        ): Boolean {
            if (this == null) {
                return false
            }
            // Only the closing target is checked; with none, the answer is false.
            val closingAppTarget: RemoteAnimationTargetCompat? = TaskViewCommonUtils.getClosingAppTarget(appTargets)
            if (closingAppTarget != null) {
                val taskInfo = closingAppTarget.taskInfo
                if (taskInfo != null) {
                    if ((this == taskInfo.baseActivity) || (this == taskInfo.origActivity) || (this == taskInfo.realActivity) || (this == taskInfo.topActivity)) {
                        return true
                    }
                }
            }
            return false
        }

        /**
         * Asks the system service directly. Unlike the instance method, a null or empty package
         * counts as encrypted, while a failing call counts as not encrypted.
         */
        @JvmStatic
        fun isPackageUserEncrypted(context: Context?, packageName: String?, user: UserHandle): Boolean {
            if (packageName.isNullOrEmpty()) {
                return true
            }
            return try {
                OPlusAccessControlManager.getInstance()
                    .getAccessControlEnabled("type_encrypt", OPlusAccessControlManager.USER_CURRENT)
                        && OPlusAccessControlManager.getInstance()
                    .isEncryptedPackage(packageName, user.getIdentifier())
            } catch (e: Exception) {
                LogUtils.e(TAG, "isPackageUserEncrypted: e = ", e)
                false
            }
        }

        @JvmStatic
        fun getRemoveHiddenFolderIntent(): Intent {
            val mIntent =
                Intent(ACTION_REMOVE_HIDDEN_FOLDERS).setPackage(PAK_NAME_SAFE_CENTER)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            return mIntent
        }

        /**
         * True when some activity resolves the remove-hidden-folders intent.
         */
        @JvmStatic
        fun isSupportRemoveHiddenFolder(context: Context): Boolean {
            val removeHiddenFolderIntent: Intent = getRemoveHiddenFolderIntent()
            return (context.getPackageManager().resolveActivity(removeHiddenFolderIntent, 0)
                    != null)
        }

        @JvmStatic
        fun obtainAppHiddenEntryIntent(componentName: ComponentName?): Intent {
            return Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_DEFAULT)
                .setComponent(componentName)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
        }

        /**
         * Returns null for a null LauncherApps or a multi-app user id. Otherwise it resolves the
         * app hidden entry component for the user.
         */
        @JvmStatic
        fun resolveAppHiddenEntryActivityInfo(launcherApp: LauncherApps?, user: UserHandle): LauncherActivityInfo? {
            if (launcherApp == null) {
                LogUtils.w(TAG, "[resolveAppHiddenEntryActivityInfo] launcherApp is null!")
                return null
            }
            if (MultiAppManager.getInstance().isMultiAppUserId(user.getIdentifier())) {
                return null
            }
            val intent = Intent(Intent.ACTION_MAIN)
            intent.setPackage(PAK_NAME_SAFE_CENTER)
            intent.setComponent(appHiddenEntryComponent)
            val info = launcherApp.resolveActivity(intent, user)
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "[resolveAppHiddenEntryActivity] appHiddenActivityInfo=$info")
            }
            return info
        }

        /**
         * Sends only the hidden state to the safe provider's PMS method: VALUE_HIDE_STATE for
         * true, VALUE_UN_HIDE_STATE for false.
         */
        fun updatePmsHiddenApp(hidden: Boolean) {
            LogUtils.d(TAG, "[updatePmsHiddenApp] hidden=$hidden")
            val args = Bundle()
            if (hidden) {
                args.putInt(KEY_HIDDEN_STATE, VALUE_HIDE_STATE)
            } else {
                args.putInt(KEY_HIDDEN_STATE, VALUE_UN_HIDE_STATE)
            }
            callSafeProviderMethod(PMS_HIDDEN_METHOD, args)
        }

        /**
         * Bundles the state and package lists for the safe provider. System packages go under
         * their own key; multi packages go under the multi key for user 999, or as JSON such as
         * {"10":["a"]} for any other user. Multi packages given without a user handle are not
         * sent.
         */
        private fun updateHiddenApp(
            systemPackages: ArrayList<String>?,
            multiPackages: ArrayList<String>?,
            hidden: Boolean,
            userHandle: UserHandle?
        ) {
            if ((systemPackages.isNullOrEmpty() && multiPackages.isNullOrEmpty())) {
                LogUtils.e(TAG, "[updateHiddenApp] systemPackages and multiPackages both empty, return!")
                return
            }
            LogUtils.d(
                TAG, ("[updateHiddenApp] systemPackages=" + systemPackages?.size) +
                        " multiPackages=" + multiPackages?.size + " hidden=" + hidden
            )
            val args = Bundle()
            if (hidden) {
                args.putInt(KEY_HIDDEN_STATE, VALUE_HIDE_STATE)
            } else {
                args.putInt(KEY_HIDDEN_STATE, VALUE_UN_HIDE_STATE)
            }
            if (systemPackages != null) {
                args.putStringArrayList(KEY_HIDDEN_APPS_FOR_SYSTEM_USER, systemPackages)
            }
            if (userHandle != null) {
                if (userHandle.getIdentifier() == 999) { // multi user
                    if (multiPackages != null) {
                        args.putStringArrayList(KEY_HIDDEN_APPS_FOR_MULTI_USER, multiPackages)
                    }
                } else if (multiPackages != null) { // clone multi user
                    val clonePkgMap = LinkedHashMap<String, ArrayList<String>>()
                    clonePkgMap.put(userHandle.getIdentifier().toString(), multiPackages)
                    args.putString(
                        KEY_HIDDEN_APPS_FOR_CLONE_MULTI_USER,
                        Gson().toJson(clonePkgMap)
                    )
                }
            }
            callSafeProviderMethod(UPDATE_HIDDEN_METHOD, args)
        }

        /**
         * Uses an unstable provider client and closes it right after the call. Call failures are
         * logged, and a missing provider or resolver is skipped. Only IllegalArgumentException is
         * caught around the rest.
         */
        private fun callSafeProviderMethod(method: String, args: Bundle?) {
            try {
                val contentResolver = LauncherApplication.getAppContext().getContentResolver()
                if (contentResolver != null) {
                    val client = contentResolver.acquireUnstableContentProviderClient(HIDDEN_URI)
                    if (client != null) {
                        val returnBundle = runCatching {
                                client.call(method, null, args)
                            }
                        LogUtils.d(TAG, "[callSafeProviderMethod] " + method + " callProvider, close connection")
                        client.close()
                        returnBundle.exceptionOrNull()?.let {
                            LogUtils.e(TAG, "[callSafeProviderMethod] " + method + " callProvider, exception = " + it)
                        }
                    }
                }
            } catch (e: IllegalArgumentException) {
                LogUtils.e(TAG, "[callSafeProviderMethod] " + method + " failed! e=" + e)
            }
        }
    }
}
