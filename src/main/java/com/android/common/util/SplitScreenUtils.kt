/*
 * Builds one combined bitmap for a split-screen shortcut from the icons of two or three apps, and
 * reports whether a shortcut or workspace item carries split-screen combination flags in its
 * extras. The bitmap comes from a builder class loaded by reflection. Its class, its Context
 * constructor and its two makeIcon overloads (one taking arrays, one taking two drawable and name
 * pairs) are stored in this object's fields on first lookup and reused by later calls. Each bitmap
 * entry point needs forceUpdate set to true, tries the array overload first and drops to the
 * two-app overload when that cannot be used. Each app's drawable is taken from its task icon when
 * there is one, otherwise from getSplitIconByPackage.
 */
package com.android.common.util

import android.content.Context
import android.content.pm.ShortcutInfo
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.BaseBundle
import android.os.UserHandle
import android.util.Log
import com.android.common.config.DebugLog2
import com.android.launcher.theme.LauncherIconConfig
import com.android.launcher3.icons.BaseIconFactory
import com.android.launcher3.icons.BitmapInfo
import com.android.launcher3.icons.LauncherIcons
import com.android.launcher3.model.data.WorkspaceItemInfo
import com.android.launcher3.pm.AppArchiveManager
import com.android.launcher3.util.PackageUserKey
import com.android.systemui.shared.recents.model.Task
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.util.BitmapUtils
import java.lang.reflect.Constructor
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

object SplitScreenUtils {

    /**
     * The smallest app count that counts as a split-screen combination, and the largest count the
     * drawable builders handle.
     */
    private const val NUM_2 = 2
    private const val NUM_3 = 3

    private const val TAG = "SplitScreenUtils"

    /**
     * Reflective handles shared by every entry point. They start null, are filled on first
     * successful lookup and are never cleared, so later calls skip the lookup.
     */
    private var iconBuilderConstructor: Constructor<*>? = null
    private var iconBuilderClass: Class<*>? = null
    /**
     * The array overload makeIcon(Drawable[], String[]); makeIconMethodOlder below holds the
     * four-argument makeIcon(Drawable, String, Drawable, String).
     */
    private var makeIconMethod: Method? = null
    private var makeIconMethodOlder: Method? = null

    /**
     * Returns the combined bitmap when the shortcut's extras name the apps and the builder
     * succeeds; in every other case it returns the unbadged bitmap it was given.
     */
    @JvmStatic
    fun getCombinationBitmapStyle(
        unbadgedBitmap: Bitmap?,
        context: Context?,
        info: ShortcutInfo
    ): Bitmap? {
        var bitmapFinal = unbadgedBitmap

        if (bitmapFinal == null || context == null) {
            LogUtils.i(TAG, "Some parameters are null at getSCBitmap.")
            return bitmapFinal
        }

        // A missing icon config stops the call early, and the caller gets back the unbadged
        // bitmap.
        val oldConfig = LauncherIconConfig.getInstance().iconConfig
        if (oldConfig == null) {
            LogUtils.w(TAG, "iconConfig is null at getSCBitmap.")
            return bitmapFinal
        }

        // forceUpdate is passed as true so the package-only overload does not return at its first
        // guard.
        val packageNames = getCombinationPkgNames(info)
        if (packageNames != null) {
            getCombinationBitmapOriginal(context, packageNames, true)
                ?.let {
                    bitmapFinal = it
                }
        }

        return bitmapFinal
    }

    /**
     * Two-app path. It returns null unless forceUpdate is true and both keys and both tasks are
     * non-null.
     */
    @JvmStatic
    fun getCombinationBitmapLegacy(
        context: Context,
        pkgNameUser1: PackageUserKey?,
        pkgNameUser2: PackageUserKey?,
        task1: Task?,
        task2: Task?,
        forceUpdate: Boolean = false
    ): Bitmap? {
        if (!forceUpdate) {
            LogUtils.d(TAG, "getCombinationBitmapLegacy: forceUpdate is false")
            return null
        }

        if (pkgNameUser1 == null || pkgNameUser2 == null || task1 == null || task2 == null) {
            LogUtils.d(TAG, "getCombinationBitmapLegacy: parameters are null")
            return null
        }

        if (!initIconBuilderReflection()) {
            return null
        }

        // Any failure in creating the builder, looking up the method or invoking it is logged, and
        // the result is null.
        return runCatching {
            val iconBuilder: Any? = iconBuilderConstructor?.newInstance(context)

            // The four-argument overload is looked up once and then reused from the cached field.
            if (makeIconMethodOlder == null) {
                makeIconMethodOlder = iconBuilderClass?.getMethod(
                    "makeIcon",
                    Drawable::class.java,
                    String::class.java,
                    Drawable::class.java,
                    String::class.java
                )
            }
            // The task's own icon wins; the package lookup is used only when the task has none.
            val drawable1 = task1.icon ?: getSplitIconByPackage(pkgNameUser1, context)
            val drawable2 = task2.icon ?: getSplitIconByPackage(pkgNameUser2, context)

            makeIconMethodOlder?.invoke(
                iconBuilder,
                drawable1,
                pkgNameUser1.mPackageName,
                drawable2,
                pkgNameUser2.mPackageName
            ) as? Bitmap
        }.onFailure { exception ->
            Log.e(TAG, "getCombinationBitmapLegacy failed: ${exception.message}", exception)
        }.getOrNull()
    }

    /**
     * Task-based variant: the array overload is tried first, with the two-app overload as the
     * fallback.
     */
    @JvmStatic
    fun getCombinationBitmapOriginal(
        context: Context,
        packageNames: Array<PackageUserKey>?,
        arrayTask: Array<Task>?,
        forceUpdate: Boolean = false
    ): Bitmap? {
        if (!forceUpdate || packageNames == null || arrayTask == null) {
            LogUtils.d(TAG, "getCombinationBitmapOriginal(), pkgName null?")
            return null
        }

        // Fewer than two keys or two tasks means this is not a split screen, so no bitmap is
        // built.
        if (packageNames.size < NUM_2 || arrayTask.size < NUM_2) {
            LogUtils.d(TAG, "getCombinationBitmapOriginal(), is not SplitScreen")
            return null
        }

        if (!initIconBuilderReflection()) {
            return null
        }

        var result = createCombinationBitmapWithNewApi(context, packageNames, arrayTask)

        // The fallback passes only the first two keys and tasks, so a third app is left out of the
        // legacy icon.
        if (result == null && arrayTask.size >= NUM_2) {
            LogUtils.w(TAG, "Fallback to legacy API for 2 tasks")
            val task1 = if (packageNames.size >= NUM_2) packageNames[0] else null
            val task2 = if (packageNames.size >= NUM_2) packageNames[1] else null
            result = getCombinationBitmapLegacy(
                context,
                task1,
                task2,
                arrayTask[0],
                arrayTask[1],
                forceUpdate
            )
        }

        return result
    }

    /**
     * Returns true once the class and constructor are resolved. A failure is logged and returns
     * false, and because the fields stay null the next call tries again.
     */
    private fun initIconBuilderReflection(): Boolean {
        return runCatching {
            if (iconBuilderClass == null) {
                iconBuilderClass = Class.forName("com.oplus.util.PairTaskIconBuilder")
            }

            if (iconBuilderConstructor == null) {
                iconBuilderConstructor = iconBuilderClass?.getConstructor(Context::class.java)
            }
        }.onFailure { exception ->
            Log.e(TAG, "Failed to initialize IconBuilder reflection: ${exception.message}", exception)
        }.isSuccess
    }

    /**
     * Drawables follow task order, and packageNames[index] is read only for tasks without an icon.
     * Example: with three tasks, two keys and a null icon on the third task, the index lookup
     * throws, the error is caught, and null is returned so the caller falls back. The names passed
     * to makeIcon come from the tasks, not from the keys.
     */
    private fun createCombinationBitmapWithNewApi(
        context: Context,
        packageNames: Array<PackageUserKey>,
        arrayTask: Array<Task>
    ): Bitmap? {
        return runCatching {
            val iconBuilder = iconBuilderConstructor?.newInstance(context)

            if (makeIconMethod == null) {
                makeIconMethod = iconBuilderClass?.getMethod(
                    "makeIcon",
                    Array<Drawable>::class.java,
                    Array<String>::class.java
                )
            }

            val drawables = arrayTask.mapIndexed { index, task ->
                task.icon ?: getSplitIconByPackage(packageNames[index], context)
            }

            val packageNameStrings = arrayTask.map { it.packageName }

            // A result that is not a Bitmap becomes null through the safe cast.
            val bitmap = makeIconMethod?.invoke(
                iconBuilder,
                drawables.toTypedArray(),
                packageNameStrings.toTypedArray()
            ) as? Bitmap
            bitmap
        }.onFailure { exception ->
            LogUtils.e(TAG, "createCombinationBitmapWithNewApi failed: ${exception.message}", exception)
        }.getOrNull()
    }

    /**
     * True when the shortcut's extras set either combination flag.
     */
    @JvmStatic
    fun isCombination(info: ShortcutInfo?): Boolean {
        return isCombination(info?.extras)
    }

    @JvmStatic
    fun isCombinationForRestore(extras: BaseBundle?): Boolean {
        return isCombination(extras)
    }

    @JvmStatic
    fun isCombination(info: WorkspaceItemInfo?): Boolean {
        return isCombination(info?.intent?.extras)
    }

    /**
     * Missing extras or missing keys count as false. Example: extras holding only
     * isPsSplitScreenCombination=true give true.
     */
    private fun isCombination(extras: BaseBundle?): Boolean {
        val isOSCombination =
            extras?.getBoolean("isSplitScreenCombination", false) ?: false
        val isPSCombination =
            extras?.getBoolean("isPsSplitScreenCombination", false) ?: false
        return isOSCombination || isPSCombination
    }

    /**
     * A null info gives false; otherwise the result is the isDefaultSC flag, which defaults to
     * false.
     */
    @JvmStatic
    fun isDefaultCombination(info: ShortcutInfo?): Boolean {
        if (info == null) {
            LogUtils.d(TAG, "isDefaultCombination(), info null ? true")
            return false
        }

        return info.extras?.getBoolean("isDefaultSC", false)
            ?: false
    }

    /**
     * Package-only variant. When forceUpdate is true, packageNames must be non-null, because it is
     * dereferenced before any other check.
     */
    @JvmStatic
    fun getCombinationBitmapOriginal(
        context: Context,
        packageNames: Array<PackageUserKey>?,
        forceUpdate: Boolean = false
    ): Bitmap? {
        if (!forceUpdate || packageNames!!.size < NUM_2) {
            LogUtils.d(TAG, "getCombinationBitmapOriginal(), pkgName null?")
            return null
        }

        // Failures while looking up or creating the builder are logged and yield null for the
        // caller.
        val iconBuilder = runCatching {
            if (iconBuilderClass == null) {
                iconBuilderClass = Class.forName("com.oplus.util.PairTaskIconBuilder")
            }
            if (iconBuilderConstructor == null) {
                iconBuilderConstructor =
                    iconBuilderClass!!.getConstructor(Context::class.java)
            }
            iconBuilderConstructor!!.newInstance(context)
        }.onFailure { exception ->
            LogUtils.e(TAG, "getCombinationBitmapOriginal builder failed: ${exception.message}", exception)
        }.getOrNull() ?: return null

        // When the array overload cannot be found, the call goes to the two-app overload with the
        // first two keys. Exceptions thrown by that overload are not caught here and reach the
        // caller.
        if (makeIconMethod == null) {
            val result = runCatching {
                makeIconMethod = iconBuilderClass!!.getMethod(
                    "makeIcon",
                    Array<Drawable>::class.java,
                    Array<String>::class.java
                )
            }
            if (result.exceptionOrNull() != null) {
                LogUtils.w(TAG, "can't find method!! use older version!!")
                return getCombinationBitmapOriginal(context, packageNames[0], packageNames[1], forceUpdate)
            }
        }
        LogUtils.d(TAG, "packageNames is  ${packageNames.size}")

        val packageManager = context.packageManager
        // Icon lookup failures are logged through the helper, and the call returns null.
        val drawables = runCatching {
            val drawable1 = getSplitIconByPackage(packageNames[0], context)
            val drawable2 = getSplitIconByPackage(packageNames[1], context)

            // Only 2 or 3 keys are supported. Any other count returns null from this whole
            // function, since the lambda is inline and the return is non-local.
            when (packageNames.size) {
                NUM_2 -> arrayOf(drawable1, drawable2)
                NUM_3 -> {
                    val drawable3 = getSplitIconByPackage(packageNames[2], context)
                    arrayOf(drawable1, drawable2, drawable3)
                }
                else -> return null
            }
        }.onFailure { exception ->
            NullClientLogHelper.logMessage(
                "getCombinationBitmapOriginal: ",
                exception.message,
                TAG
            )
        }.getOrNull() ?: return null

        // Package names are taken from the keys in the same order as the drawables.
        return runCatching {
            makeIconMethod!!.invoke(
                iconBuilder,
                drawables,
                packageNames.map { it.mPackageName }.toTypedArray()
            ) as? Bitmap
        }.onFailure { exception ->
            NullClientLogHelper.logMessage(
                "getCombinationBitmapOriginal makeIcon: ",
                exception.message,
                TAG
            )
        }.getOrNull()
    }

    /**
     * Reads app keys from one of two extras formats. The first is pkgName1/pkgName2 with
     * userId1/userId2 under isSplitScreenCombination. The second is parallel pkgNames/userIds
     * arrays under isPsSplitScreenCombination. Any other case gives null.
     */
    private fun getCombinationPkgNames(info: ShortcutInfo?): Array<PackageUserKey>? {
        if (info == null) {
            LogUtils.i(TAG, "getCombinationPkgNames(), info null ? true")
            return null
        }

        val extras = info.extras

        val pkgName1 = extras?.getString("pkgName1")
        // When extras exist but the user id key is absent, getInt returns 0, so the key gets user
        // 0.
        val userId1 = extras?.getInt("userId1")
        val pkgName2 = extras?.getString("pkgName2")
        val userId2 = extras?.getInt("userId2")

        val pkgNames = extras?.getStringArray("pkgNames")
        val userIds = extras?.getIntArray("userIds")

        val isOSCombination =
            extras?.getBoolean("isSplitScreenCombination", false)
        val isPSCombination =
            extras?.getBoolean("isPsSplitScreenCombination", false)

        // The two-name format is checked first, so it wins when both flags are set.
        if (isOSCombination == true && pkgName1 != null && pkgName2 != null) {
            return arrayOf(
                PackageUserKey(pkgName1, userId1?.let { UserHandle(it) }),
                PackageUserKey(pkgName2, userId2?.let { UserHandle(it) })
            )
        }

        // The array format needs its flag and both arrays; otherwise the values are logged and
        // null is returned.
        if (isPSCombination != true || pkgNames == null || userIds == null) {
            LogUtils.i(
                TAG,
                "isPSVersion: $isPSCombination pkgNames: $pkgNames userIds: $userIds"
            )
            return null
        }

        // userIds is indexed in step with pkgNames, so it needs at least as many entries. Array
        // sizes other than 2 or 3, or any null name, end in null.
        when (pkgNames.size) {
            NUM_2 -> {
                val pk1 = if (pkgNames[0] != null) {
                    PackageUserKey(pkgNames[0], UserHandle(userIds[0]))
                } else {
                    null
                }
                val pk2 = if (pkgNames[1] != null) {
                    PackageUserKey(pkgNames[1], UserHandle(userIds[1]))
                } else {
                    null
                }
                if (pk1 != null && pk2 != null) {
                    return arrayOf(pk1, pk2)
                }
            }
            NUM_3 -> {
                val pk1 = if (pkgNames[0] != null) {
                    PackageUserKey(pkgNames[0], UserHandle(userIds[0]))
                } else {
                    null
                }
                val pk2 = if (pkgNames[1] != null) {
                    PackageUserKey(pkgNames[1], UserHandle(userIds[1]))
                } else {
                    null
                }
                val pk3 = if (pkgNames[2] != null) {
                    PackageUserKey(pkgNames[2], UserHandle(userIds[2]))
                } else {
                    null
                }
                if (pk1 != null && pk2 != null && pk3 != null) {
                    return arrayOf(pk1, pk2, pk3)
                }
            }
        }
        return null
    }

    @JvmStatic
    @Throws(
        ClassNotFoundException::class,
        IllegalAccessException::class,
        InstantiationException::class,
        NoSuchMethodException::class,
        InvocationTargetException::class
    )
    /**
     * Two-app variant built from package keys only. The reflective lookups and the builder
     * construction are not wrapped, so the declared exceptions go to the caller. Only the makeIcon
     * call is wrapped, and it returns null on failure without logging.
     */
    fun getCombinationBitmapOriginal(
        context: Context,
        pkgNameUser1: PackageUserKey?,
        pkgNameUser2: PackageUserKey?,
        forceUpdate: Boolean = false
    ): Bitmap? {
        if (!forceUpdate || pkgNameUser1 == null || pkgNameUser2 == null) {
            DebugLog2.logCondition(
                "getCombinationBitmapOriginal(), pkgName null ? ",
                TAG,
                pkgNameUser1 == null || pkgNameUser2 == null
            )
            return null
        }

        if (iconBuilderClass == null) {
            iconBuilderClass = Class.forName("com.oplus.util.PairTaskIconBuilder")
        }
        if (iconBuilderConstructor == null) {
            iconBuilderConstructor =
                iconBuilderClass!!.getConstructor(Context::class.java)
        }
        val iconBuilder =
            iconBuilderConstructor!!.newInstance(context)

        if (makeIconMethodOlder == null) {
            makeIconMethodOlder = iconBuilderClass!!.getMethod(
                "makeIcon",
                Drawable::class.java,
                String::class.java,
                Drawable::class.java,
                String::class.java
            )
        }

        return runCatching {
            makeIconMethodOlder!!.invoke(
                iconBuilder,
                getSplitIconByPackage(pkgNameUser1, context),
                pkgNameUser1.mPackageName,
                getSplitIconByPackage(pkgNameUser2, context),
                pkgNameUser2.mPackageName
            ) as? Bitmap
        }.getOrNull()
    }

    /**
     * Renders the app's split icon at the configured maximum icon size and wraps it in BitmapInfo.
     * It then applies the user handle and the user and archived-badge flags, builds a fresh icon
     * drawable, converts it to a bitmap and returns the scaled drawable.
     */
    @JvmStatic
    fun getSplitIconByPackage(packageUserKey: PackageUserKey, context: Context): Drawable? {
        val packageManager = context.packageManager
        val size = LauncherIconConfig.getInstance().maxIconSize
        val bitmapInfo = BitmapInfo.fromBitmap(
            IconUtils.getSplitIconBitmap(
                context,
                packageManager,
                packageUserKey.mPackageName,
                size.toInt()
            )
        )
        // Attach the user and the archived badge flags before building the icon
        val adaptiveIcon = LauncherIcons.obtain(context).use { li ->
            bitmapInfo?.setUserHandle(packageUserKey.mUser)
            // withFlags gives the info that newIcon is called on. A null bitmapInfo makes the
            // adaptive icon null, and the LauncherIcons instance is closed by use when the block
            // ends.
            bitmapInfo?.withFlags(
                li.getBitmapFlagOp(
                    BaseIconFactory.IconOptions()
                        .setUser(packageUserKey.mUser)
                        .setIsArchived(AppArchiveManager.isShowAppArchivedBadge(packageUserKey.mPackageName, packageUserKey.mUser))
                )
            )
        }?.newIcon(context)

        // The badged drawable is flattened to a bitmap before scaling, because the scaling helper
        // takes a bitmap.
        val bitmapTemp = BitmapUtils.drawable2Bitmap(adaptiveIcon)

        return IconUtils.scaleBitmap2Drawable(bitmapTemp)
    }
}
