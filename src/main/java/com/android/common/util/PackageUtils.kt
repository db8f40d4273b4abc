/*
 * Answers package questions for the launcher. A lazily created singleton loads three package-name
 * lists through reflection on OplusPackageManager and keeps them in the companion, so every caller
 * shares them. The companion's helpers query PackageManager, LauncherApps, UserManager,
 * MultiAppManager and a system property about install state, enablement, system flags, freezing
 * and whether an item may be uninstalled. The lists are only filled once getInstance has built the
 * instance. After that, getUninstallableAppConfigList clears and reloads them, while the
 * isNeed…/isHide… checks only test list membership.
 */
package com.android.common.util

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.LauncherActivityInfo
import android.content.pm.LauncherApps
import android.content.pm.OplusPackageManager
import android.content.pm.PackageManager
import android.os.Process
import android.os.RemoteException
import android.os.SystemProperties
import android.os.UserHandle
import android.os.UserManager
import android.text.TextUtils
import androidx.appcompat.widget.ErrorLogAndLayoutHelper
import com.android.common.LauncherApplication
import com.android.common.config.ErrorLogger2
import com.android.common.config.FeatureOption
import com.android.common.debug.DebugLog2
import com.android.common.multiapp.MultiAppManager
import com.android.launcher.OplusLauncherAppsCompat
import com.android.launcher.uninstall.ForbiddenUninstallAppManager
import com.android.launcher3.R
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.model.data.ItemInfoWithIcon
import com.android.launcher3.model.data.ShortcutContainerInfo
import com.oplus.basecommon.log.LogUtils
import logging.DebugLogHelper
import java.lang.reflect.InvocationTargetException
import java.util.Arrays
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.jvm.JvmStatic

/**
 * The constructor is private, so the only way to get an instance is getInstance, and building it
 * triggers the first load of the shared lists.
 */
class PackageUtils private constructor() {
    init {
        // Runs the reload-and-log once at construction. If reflection fails, the lists stay empty,
        // or keep whatever was added before the failing step.
        loadUninstallableAppConfigOriginalList()
    }

    /**
     * Ignores null, empty and already-present names, so this path never puts a duplicate into the
     * hide-icon list.
     */
    fun addPackageToHideIconList(packageName: String?) {
        if (!packageName.isNullOrEmpty() && !mHideIconList.contains(packageName)) {
            mHideIconList.add(packageName)
        }
    }

    /**
     * Returns the shared companion list itself, so callers see later reloads and edits rather than
     * a snapshot taken at call time.
     */
    fun getHideIconList(): List<String> {
        return mHideIconList
    }

    /**
     * Like getHideIconList, this hands out the live companion list.
     */
    fun getHideUninstallButtonList(): List<String> {
        return mHideUninstallButtonList
    }

    /**
     *  通过反射从OplusPackageManager获取可卸载应用配置的包名列表
     */
    fun getUninstallableAppConfigList() {
        // Clearing first makes a reload replace the old contents rather than append to them. It
        // also means a failed reload leaves the lists empty or partly filled, not stale.
        mHideIconList.clear()
        mReminderList.clear()
        mHideUninstallButtonList.clear()
        try {
            // The class is loaded by name at run time, so a device without it ends in
            // ClassNotFoundException, which is only logged below.
            val oplusPackageManagerClass = Class.forName("android.content.pm.OplusPackageManager")
            val oplusPackageManager = oplusPackageManagerClass.newInstance()
            // The lookup asks for a primitive int parameter, so each type constant passed to
            // invoke is unboxed to match it.
            val getUninstallableAppConfig = oplusPackageManagerClass.getDeclaredMethod(
                "getUninstallableAppConfig",
                Int::class.javaPrimitiveType
            )
            // Each call's result is cast to List<String>. A result of another type throws
            // ClassCastException, which is caught below after the earlier lists have already been
            // filled.
            val hideIconList = getUninstallableAppConfig.invoke(
                oplusPackageManager, TYPE_HIDE_LAUNCH_ICON
            ) as List<String>
            mHideIconList.addAll(hideIconList)
            val reminder = getUninstallableAppConfig.invoke(
                oplusPackageManager, TYPE_SHOW_UNINSTALL_REMINDER
            ) as List<String>
            mReminderList.addAll(reminder)
            val hideUninstallButton = getUninstallableAppConfig.invoke(
                oplusPackageManager, TYPE_HIDE_UNINSTALL_ICON_SOFT
            ) as List<String>
            mHideUninstallButtonList.addAll(hideUninstallButton)

            //过滤掉隐藏图标列表中存在于添加图标包名列表的元素
            val addSet: Set<String> =
                IconUtils.getAddIconShortcutPackageSet(LauncherApplication.getAppContext())
            // Drops every hidden name that also appears in the add-icon shortcut set. For example,
            // a hide list [a, b] with b in that set becomes [a]. This filter runs only after all
            // three reads have succeeded.
            mHideIconList.removeIf { o: String ->
                addSet.contains(
                    o
                )
            }
        } catch (e: ClassNotFoundException) {
            // Each handler only logs. Other exception types are not caught and propagate to the
            // caller, which for the first load is getInstance.
            LogUtils.e(TAG, "getUninstallableAppConfigList:e：$e")
        } catch (e: InstantiationException) {
            LogUtils.e(TAG, "getUninstallableAppConfigList:e：$e")
        } catch (e: IllegalAccessException) {
            LogUtils.e(TAG, "getUninstallableAppConfigList:e：$e")
        } catch (e: ClassCastException) {
            LogUtils.e(TAG, "getUninstallableAppConfigList:e：$e")
        } catch (e: NoSuchMethodException) {
            LogUtils.e(TAG, "getUninstallableAppConfigList:e：$e")
        } catch (e: InvocationTargetException) {
            LogUtils.e(TAG, "getUninstallableAppConfigList:e：$e")
        }
    }

    /**
     * Exact, case-sensitive membership test against the list from the last successful reload.
     */
    fun isHideUninstallButton(pkgName: String?): Boolean {
        return mHideUninstallButtonList.contains(pkgName)
    }

    /**
     * True only when pkgName is in mHideIconList after the add-icon filter and any add/remove
     * calls since the last reload.
     */
    fun isNeedHideIcon(pkgName: String?): Boolean {
        return mHideIconList.contains(pkgName)
    }

    /**
     * mReminderList changes only inside getUninstallableAppConfigList in this class, so the answer
     * reflects the last reload.
     */
    fun isNeedShowUninstallReminder(pkgName: String?): Boolean {
        return mReminderList.contains(pkgName)
    }

    /**
     * 从pms加载系统定义的包名列表并打印
     */
    fun loadUninstallableAppConfigOriginalList() {
        // Reloads first, then logs each list entry by entry under its own label, so the log shows
        // exactly what the reload produced.
        getUninstallableAppConfigList()
        for (packageName in mHideIconList) {
            DebugLogHelper.logMessage("hideIcon packageName from pms:", packageName, TAG)
        }
        for (packageName in mReminderList) {
            DebugLogHelper.logMessage("reminder packageName from pms:", packageName, TAG)
        }
        for (packageName in mHideUninstallButtonList) {
            DebugLogHelper.logMessage("hideUninstallButton packageName from pms:", packageName, TAG)
        }
    }

    /**
     * Null or empty names are ignored. removeIf deletes every entry equal to the name, not only
     * the first.
     */
    fun removePackageFromHideIconList(packageName: String?) {
        if (!packageName.isNullOrEmpty() && mHideIconList.contains(packageName)) {
            mHideIconList.removeIf { o: String -> o == packageName }
        }
    }

    /**
     * Holds the shared lists, the singleton reference and the static helpers, which keep no state
     * of their own.
     */
    companion object {
        private const val TAG = "PackageUtils"

        /**
         * Each type code is the int argument to getUninstallableAppConfig for one list: 4 fills
         * mHideIconList, 8 fills mReminderList and 2 fills mHideUninstallButtonList.
         */
        const val TYPE_HIDE_LAUNCH_ICON = 4
        const val TYPE_HIDE_UNINSTALL_ICON_SOFT = 2
        const val TYPE_SHOW_UNINSTALL_REMINDER = 8

        /**
         * Only this list is a CopyOnWriteArrayList, so iterating it while addPackageToHideIconList
         * or removePackageFromHideIconList runs cannot throw ConcurrentModificationException. The
         * other two are plain ArrayLists.
         */
        val mHideIconList: MutableList<String> = CopyOnWriteArrayList()
        val mReminderList: MutableList<String> = ArrayList()

        val mHideUninstallButtonList: MutableList<String> = ArrayList()

        // volatile singleton instance
        @Volatile
        var sInstance: PackageUtils? = null

        /**
         * Double-checked locking. The first read of the volatile field skips the lock once the
         * instance exists. The second read inside the lock makes sure two racing threads
         * construct, and therefore load, only one instance.
         */
        @JvmStatic
        fun getInstance(): PackageUtils {
            var instance =
                sInstance
            if (instance == null) {
                synchronized(this) {
                    instance =
                        sInstance

                    if (instance == null) {
                        instance = PackageUtils()
                        sInstance = instance
                    }
                }
            }
            return instance!!
        }

        /**
         * get a explicit intent.
         */
        @JvmStatic
        fun getExplicitIntent(context: Context?, implicitIntent: Intent): Intent? {
            var implicitIntent = implicitIntent
            if (context == null) {
                LogUtils.i(TAG, "getExplicitIntent. The content is null!")
                return null
            }

            val pm = context.packageManager
            val resolveInfo = pm.resolveService(implicitIntent, 0)
            if (resolveInfo == null) {
                LogUtils.i(TAG, "getExplicitIntent. Has no resolveInfo. implicitIntent = " + implicitIntent)
                return null
            }
            val serviceInfo = resolveInfo.serviceInfo
            val packageName = serviceInfo.packageName
            val className = serviceInfo.name
            val component = ComponentName(packageName, className)

            // 根据获取的 ComponentName 创建一个显式 Intent
            implicitIntent = Intent(implicitIntent)
            implicitIntent.setComponent(component)
            implicitIntent.setPackage(packageName)

            return implicitIntent
        }

        @JvmStatic
        fun getInstalledApp(context: Context?): List<String> {
            if (context == null) {
                return emptyList()
            }
            val pkgManager = context.packageManager
            return try {
                val installedPkgList = pkgManager
                    .getInstalledApplications(PackageManager.ApplicationInfoFlags.of(0))
                installedPkgList.map { t: ApplicationInfo -> t.packageName }
            } catch (e: PackageManager.NameNotFoundException) {
                LogUtils.e(TAG, "Error getting installed apps", e)
                emptyList()
            } finally {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "getInstalledApp took finished")
                }
            }
        }

        @JvmStatic
        fun getInstalledPackagesWithLauncherActivity(context: Context): List<String> {
            val packages: MutableList<String> = ArrayList()
            val launcherApps = context.getSystemService(Context.LAUNCHER_APPS_SERVICE) as? LauncherApps
            val userManager = context.getSystemService(Context.USER_SERVICE) as? UserManager
            if (launcherApps == null || userManager == null) {
                LogUtils.i(TAG, "getInstalledPackagesWithLauncherActivity error!!")
                return emptyList()
            }
            val profiles = userManager.userProfiles
            val allLauncherActivities: MutableList<LauncherActivityInfo> = ArrayList()
            for (userHandle in profiles) {
                val launcherActivities = launcherApps.getActivityList(null, userHandle)
                allLauncherActivities.addAll(launcherActivities)
            }
            // One entry is added per activity and nothing is de-duplicated. A package with two
            // launcher activities, or installed in two profiles, appears twice.
            allLauncherActivities.stream()
                .filter { ai: LauncherActivityInfo? -> ai != null && ai.componentName != null }
                .map { ai: LauncherActivityInfo ->
                    ai.componentName.packageName
                }
                .forEach { pkgName: String? ->
                    if (pkgName != null) {
                        packages.add(pkgName)
                    }
                }
            if (packages.isEmpty()) {
                LogUtils.i(TAG, "getInstalledPackagesWithLauncherActivity list is empty!!")
            } else {
                DisplayDensityLogger.logCount(packages.size, "getInstalledPackagesWithLauncherActivity list size: ", TAG)
            }
            return packages
        }

        /**
         * An application can be disabled to different states.
         * {@link PackageManager#COMPONENT_ENABLED_STATE_DISABLED}: Disable the app.
         * {@link PackageManager#COMPONENT_ENABLED_STATE_DISABLED_USER}: Disable the app by user actively.
         *
         * @param appState an app state of PackageManager.
         * @return true means the app can be used.
         */
        @JvmStatic
        fun isApplicationEnabled(appState: Int): Boolean {
            return appState != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
                && appState != PackageManager.COMPONENT_ENABLED_STATE_DISABLED
        }


        /**
         * 判断ItemInfoWithIcon是否可以删除
         */
        @JvmStatic
        fun isCanDeleteIcon(itemInfo: ItemInfoWithIcon?): Boolean {
            if (itemInfo == null) {
                return false
            }
            val itemType = itemInfo.itemType
            return if (itemType == 6
                || itemType == 1
                || itemInfo.isGrayAutoInstallApp
            ) {
                true
            } else false
        }

        /**
         * 可以卸载的 App 有：
         * 1.普通的APP（非安装中、非自动安装）
         * 2.除去系统APP
         * 3.除去属于禁止卸载名单的APP
         * */
        @JvmStatic
        fun isCanUninstall(itemInfo: ItemInfoWithIcon, context: Context): Boolean {
            val applicationInfo: ItemInfoWithIcon?
            if (itemInfo is ShortcutContainerInfo) {
                // A shortcut container is judged by the application item it wraps, not by the
                // container itself.
                applicationInfo = itemInfo.applicationItem
                // 快捷方式容器没有对应应用时不可卸载
                if (applicationInfo == null) {
                    return false
                }
            } else {
                applicationInfo = itemInfo
            }
            //非应用、安装中或自动安装的应用无法卸载
            if (applicationInfo.itemType != 0
                || applicationInfo.mInstallState.isInstallingState
                || applicationInfo.isAutoInstallApp()
            ) {
                return false
            }
            //在禁止卸载列表中的APP禁止卸载
            if (isInForbidUnstallList(applicationInfo)) {
                return false
            }

            if (ForbiddenUninstallAppManager.getInstance().isInAppForbidDeleteList(applicationInfo)) {
                return false
            }

            // Without a target component there is no package to check, so the item is refused.
            val componentKey = applicationInfo.targetComponent ?: return false
            //系统APP禁止卸载
            val pm = context.packageManager
            val pkgName = componentKey.getPackageName()
            // isSystemApp returns false when the package cannot be found, so a package unknown to
            // PackageManager passes this last check and counts as uninstallable.
            return if (isSystemApp(pm, pkgName)) {
                false
            } else true
        }

        @JvmStatic
        fun isExist(context: Context, action: String?, packageName: String?): Boolean {
            val intent = Intent(action)
            intent.setPackage(packageName)
            return isExist(context, intent)
        }

        /**
         * 判断是否存在能响应该intent的Activity。
         */
        @JvmStatic
        fun isExist(context: Context, intent: Intent): Boolean {
            // MATCH_DEFAULT_ONLY counts only activities that accept CATEGORY_DEFAULT, so an
            // activity without that category does not make this return true.
            val pm = context.packageManager ?: return false
            val infos = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
            return infos.size != 0
        }


        @JvmStatic
        fun isFilterDisableApp(context: Context, pkg: String): Boolean {
            val packageNameList = context.resources.getStringArray(R.array.filter_disable_app_packagename)
            for (packageName in packageNameList) {
                if (pkg == packageName) {
                    return true
                }
            }
            return false
        }

        /**
         * 判断shortcut item是不是非法,非法的都需要清理
         * 非法shortcut item有:
         * 1.包名为空
         * 2.shortcut_id 为空
         */
        @JvmStatic
        fun isIllegalDeepShortcutItem(item: ItemInfo): Boolean {
            if (item.itemType != 1) {
                return false
            }
            var shouldDeleteShortcutItem = false
            val intent = item.getIntent()
            var packageName = intent.getPackage()
            val component = intent.getComponent()
            LogUtils.d(
                TAG, "Shortcut Item: " + item + ", intent: " + intent +
                    ", package: " + packageName + ", component: " + component
            )
            // This writes the component's package into the intent from item.getIntent(). For an
            // intent with component p/.A and no package, the package becomes p, and the item is
            // legal if a shortcut_id extra is present.
            if (TextUtils.isEmpty(packageName) && component != null) {
                packageName = component.getPackageName()
                intent.setPackage(packageName)
            }
            if (TextUtils.isEmpty(intent.getPackage())) {
                shouldDeleteShortcutItem = true
                LogUtils.i(TAG, "Shortcut Item: $item, package is null!")
            }
            if (TextUtils.isEmpty(intent.getStringExtra("shortcut_id"))) {
                shouldDeleteShortcutItem = true
                LogUtils.i(TAG, "Shortcut Item: $item, shortcut id is null!")
            }
            if (shouldDeleteShortcutItem) {
                LogUtils.i(TAG, "Shortcut Item: $item is illegal, should be deleted!")
            }
            return shouldDeleteShortcutItem
        }

        @JvmStatic
        fun isInForbidUnstallList(itemInfo: ItemInfo): Boolean {
            val UninstallAppList = "persist.sys.forbiduninstall.packagelist"
            val forbidUninstallApps = SystemProperties.get(UninstallAppList)
            LogUtils.d(TAG, " forbidUninstallApps$forbidUninstallApps")
            if (forbidUninstallApps.isNotEmpty()) {
                val pkgs = listOf(*forbidUninstallApps.split(",").toTypedArray())
                if (itemInfo.targetComponent != null) {
                    for (pkg in pkgs) {
                        val componentKey = itemInfo.targetComponent
                        if (TextUtils.equals(pkg, componentKey!!.getPackageName())) {
                            return true
                        }
                    }
                }
            }
            return false
        }

        /**
         * Return true if package:packageName installed and is enabled.
         */
        @JvmStatic
        fun isPackageEnabled(context: Context, packageName: String?): Boolean {
            if (isPackageInstalled(context, packageName)) {
                val applicationEnabledSetting = getApplicationEnabledSetting(context, packageName)
                return applicationEnabledSetting != PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                    && applicationEnabledSetting != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
            }
            return false
        }

        @JvmStatic
        fun isPackageEnabled(context: Context, packageName: String?, userHandle: UserHandle?): Boolean {
            return isPackageInstalled(context, packageName, userHandle)
                    && OplusLauncherAppsCompat.getInstance(context).isPackageEnabledForProfile(packageName, userHandle)
        }

        /**
         * Return true if package:packageName installed.
         */
        @JvmStatic
        fun isPackageInstalled(context: Context, packageName: String?): Boolean {
            return isPackageInstalled(context, packageName, Process.myUserHandle())
        }

        /**
         * Return true if package:packageName is installed for the given user.
         */
        @JvmStatic
        fun isPackageInstalled(context: Context, packageName: String?, userHandle: UserHandle?): Boolean {
            if (TextUtils.isEmpty(packageName) || userHandle == null) {
                return false
            }
            try {
                val ai: ApplicationInfo?
                if (MultiAppManager.getInstance().isMultiAppUserEquals(userHandle)) {
                    if (packageName != null) {
                        ai = MultiAppManager.getInstance().getAppInfo(context, packageName, userHandle)
                    } else {
                        ai = null
                    }
                } else {
                    if (packageName != null) {
                        ai = context.packageManager.getApplicationInfoAsUser(
                            packageName,
                            0,
                            userHandle.identifier
                        )
                    } else {
                        ai = null
                    }
                }
                return ai != null
            } catch (e: Throwable) {
                DebugLog2.e("checkPackageExist Exception: ", TAG, e)
            }
            return false
        }

        @JvmStatic
        fun isPermissionGrantedApp(
            pm: PackageManager,
            packageName: String,
            permission: String,
        ): Boolean {
            // Compares the result of PackageManager.checkPermission against PERMISSION_GRANTED;
            // any other result gives false.
            return pm.checkPermission(permission, packageName) == PackageManager.PERMISSION_GRANTED
        }


        /**
         * Check if a receiver with the name `clsName` in package with `pkgName` is enabled.
         *
         *
         * @param pm      package manager.
         * @param pkgName name of package.
         * @param clsName name of component class name.
         * @return `true` if the receiver is enabled, `false` otherwise.
         */
        @JvmStatic
        fun isReceiverEnabled(pm: PackageManager, pkgName: String, clsName: String): Boolean {
            try {
                val cn = ComponentName(pkgName, clsName)
                if (pm.getComponentEnabledSetting(cn) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                    return false
                }
                val receivers = pm.getPackageInfo(pkgName, PackageManager.GET_RECEIVERS or PackageManager.GET_DISABLED_COMPONENTS).receivers
                if (receivers != null) {
                    return Arrays.stream(receivers).anyMatch { pi: ActivityInfo -> pi.name == clsName && pi.isEnabled }
                }
            } catch (ex: PackageManager.NameNotFoundException) {
                ErrorLogger2.e("isReceiverEnabled component not found, ", ex.message, TAG)
            } catch (ex: IllegalArgumentException) {
                ErrorLogger2.e("isReceiverEnabled component argument error, ", ex.message, TAG)
            }
            // Reached when the package has no receivers array or a lookup threw. In both cases the
            // answer is false.
            return false
        }

        val mRemovableAppList: List<String> = ArrayList()

        /**
         * 包名是否在卸载的包名列表中
         *
         * @param context
         * @param packageName
         *
         * @return true, 在卸载包名列表中
         */
        @JvmStatic
        fun isRemovableApp(context: Context, packageName: String): Boolean {
            // Uses mRemovableAppList whenever it is non-empty. Otherwise it asks
            // OplusPackageManager for the removable list on every call, then does an exact
            // contains test. A RemoteException is logged and gives false.
            try {
                val pkgs = if (!mRemovableAppList.isNullOrEmpty()) mRemovableAppList else OplusPackageManager(context).removableAppList
                LogUtils.d(TAG, "pkgs:" + Arrays.toString(pkgs?.toTypedArray<String>()))
                return pkgs != null && pkgs.contains(packageName)
            } catch (e: RemoteException) {
                ErrorLogger2.e("isRemovableApp Exception: ", packageName, TAG)
            }
            return false
        }

        /**
         * Check whether an application is system application.
         *
         * <ul>
         * <li>Package Name: <em>package name of application</em></li>
         * <li>Description: Check whether one application installed in android system is system application.
         * </ul>
         *
         * @param pm package manager.
         * @param packageName package full name of application
         *
         * @return <code>true</code> the application is system application
         * <li><code>false</code> the application is not system application
         *
         */
        @JvmStatic
        fun isSystemApp(pm: PackageManager, packageName: String): Boolean {
            try {
                return (pm.getApplicationInfo(packageName, 0).flags and ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM
            } catch (e: PackageManager.NameNotFoundException) {
                ErrorLogger2.e("getApplicationInfo Exception: ", packageName, TAG)
            }
            return false
        }

        @JvmStatic
        fun isThirdPartApp(context: Context, packageName: String?): Boolean {
            if (TextUtils.isEmpty(packageName)) {
                return true
            }
            try {
                var app: ApplicationInfo? = null
                if (packageName != null) {
                    app = context.packageManager.getApplicationInfo(packageName, PackageManager.MATCH_UNINSTALLED_PACKAGES)
                }
                return isThirdPartApp(app)
            } catch (e: Throwable) {
                ErrorLogAndLayoutHelper.logError("isThirdPartApp --- e = ", TAG, e)
            }
            // 这里默认true
            return true
        }

        @JvmStatic
        fun isThirdPartApp(ai: ApplicationInfo?): Boolean {
            // 没有应用信息时默认true
            return ai == null || (ai.flags and ApplicationInfo.FLAG_SYSTEM) != ApplicationInfo.FLAG_SYSTEM
        }

        /**
         * 如果包名已经被Freeze，则取消Freeze
         * @param context
         * @param packageName
         * @param userId  进行get frozen info判断的用户id
         */
        @JvmStatic
        fun unFreezePackageIfNeeded(context: Context, packageName: String, userId: Int) {
            val oplusPackageManager = OplusPackageManager()
            if (isApplicationFrozen(oplusPackageManager, packageName, userId)) {
                try {
                    val result = oplusPackageManager.oplusUnFreezePackage(
                        packageName, userId, 1, 0,
                        context.packageName
                    )
                    LogUtils.d(
                        TAG, "unFreezePackageIfNeeded. result = " + result
                    )
                }catch (e: Throwable){
                    ErrorLogAndLayoutHelper.logError("unFreezePackageIfNeeded. e = ", TAG, e)
                }
            }

        }

        /**
         * An empty name, or devices where FeatureOption.isSupportFreezeApp is off, return false
         * without querying. A failed query is logged and also gives false.
         */
        private fun isApplicationFrozen(
            opm: OplusPackageManager,
            packageName: String?,
            userId: Int
        ): Boolean {
            if (TextUtils.isEmpty(packageName)) {
                LogUtils.i(TAG, "isApplicationFrozen --- packageName is empty! ")
                return false
            }
            if (!FeatureOption.isSupportFreezeApp) {
                return false
            }

            try {
                return opm.inOplusFreezePackageList(packageName, userId)
            } catch (e: Throwable) {
                ErrorLogAndLayoutHelper.logError("isApplicationFrozen e = ", TAG, e)
            }

            return false
        }

        @JvmStatic
        fun getApplicationEnabledSetting(context: Context, packageName: String?): Int {
            var applicationEnabledState = PackageManager.COMPONENT_ENABLED_STATE_ENABLED
            try {
                val pm = context.packageManager
                if (packageName != null) {
                    applicationEnabledState = pm.getApplicationEnabledSetting(packageName)
                }
            } catch (e: Throwable) {
                ExceptionLogHelper.logError("getApplicationEnabledSetting e = ", TAG, e)
            }
            return applicationEnabledState
        }
    }
}
