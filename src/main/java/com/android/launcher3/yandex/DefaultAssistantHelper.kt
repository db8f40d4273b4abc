/*
 * Decides once per device whether to make a configured package the default assistant, either by
 * asking the user in a dialog or by assigning the role directly. handleDefaultAssistantIfNeeded
 * keeps a weak reference to a context and runs doDefaultAssistantIfNeeded on a background
 * executor. Every later step fetches the context through that reference and gives up when it has
 * been cleared. A Secure setting records that the decision was taken, and once it is written
 * nothing further happens. The dialog path hops to the main thread before building UI, and both
 * paths end in setRoleHolderAsUser, whose result arrives asynchronously on the main executor.
 */
package com.android.launcher3.yandex

import android.app.Activity
import android.app.role.RoleManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.os.Process
import android.os.UserHandle
import android.provider.Settings
import com.android.common.LauncherApplication
import com.android.common.util.AppFeatureUtils
import com.android.common.util.PackageUtils
import com.android.launcher3.R
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.OplusExecutors
import com.oplus.launchercommon.statistics.StatisticsHelper
import java.lang.ref.WeakReference
import java.util.Locale

object DefaultAssistantHelper {
    private const val TAG = "DefaultAssistantHelper"

    private const val PACKAGE_YANDEX_BROWSER = "com.yandex.browser"
    private const val EVENT_ASSISTANT_DIALOG = "event_assistant_dialog"
    private const val IS_ASSISTANT_DIALOG_SHOWN = "is_assistant_dialog_shown"
    private const val ROLE_NAME = RoleManager.ROLE_ASSISTANT

    /**
     * Written on the caller's thread and read from the background and main threads, hence
     * volatile; the weak reference lets the held context be collected, after which getContext
     * returns null.
     */
    @Volatile
    private var mContextRef: WeakReference<Context>? = null

    private fun doDefaultAssistantIfNeeded() {
        val context = getContext()
        if (context == null) {
            LogUtils.d(TAG, "skip assistant dialog: context is null")
            return
        }
        // A missing setting reads as 0, so a fresh device proceeds; a null context returns above
        // without writing the flag, which leaves a later call free to try again.
        val isShown = Settings.Secure.getInt(context.contentResolver,
            IS_ASSISTANT_DIALOG_SHOWN,
            0) == 1
        if (isShown) {
            LogUtils.d(TAG, "skip assistant dialog: IS_ASSISTANT_DIALOG_SHOWN already 1")
            return
        }
        val languageCountry = Locale.getDefault().language

        // skip set assistant for non-ru language
        if ("ru" != languageCountry) {
            LogUtils.d(TAG, "skip assistant dialog: not ru language")
            // The flag is written here too, so a device first seen with language "en" is never
            // reconsidered, even if the locale later becomes "ru".
            Settings.Secure.putInt(context.contentResolver,
                IS_ASSISTANT_DIALOG_SHOWN, 1)
            return
        }
        val setType = AppFeatureUtils.getDefaultAssistantType()
        val pkgName = AppFeatureUtils.getDefaultAssistantPkgName().trim().toString()
        LogUtils.d(TAG, "handleDefaultAssistantIfNeeded: setType is $setType , pkgName is $pkgName")

        // Example: type 2 with package com.yandex.browser goes to the dialog, type 1 assigns the
        // role without asking, and any other value such as 0 only logs but still reaches the flag
        // write below.
        when (setType) {
            // The dialog is only posted to the main thread from here, so the flag below is written
            // before the user answers; a dismissed or unanswered dialog still counts as shown.
            2 -> {
                // show Yandex assistant dialog if needed
                showYandexAssistantDialogIfNeeded(pkgName)
            }

            1 -> {
                // set default assistant directly if needed
                LogUtils.d(TAG, "skip assistant dialog: setType=1, direct set mode only")
                setDefaultAssistantDirectly(pkgName)
            }

            else -> {
                LogUtils.d(TAG, "skip assistant dialog: setType=$setType, only 2 triggers Yandex dialog")
            }
        }

        //mark as shown
        Settings.Secure.putInt(context.contentResolver,
            IS_ASSISTANT_DIALOG_SHOWN, 1)
    }



    /**
     * Returns packages that have an exported activity for ACTION_ASSIST in the default category,
     * each once and in resolution order; empty when the context is gone.
     */
    private fun getAssistantPkgNames(): List<String> {
        val context = getContext()
        if (context == null) {
            return emptyList()
        }
        val pm = context.packageManager
        val assistIntent = Intent(Intent.ACTION_ASSIST)
        assistIntent.addCategory(Intent.CATEGORY_DEFAULT)

        val assistantList = pm.queryIntentActivities(assistIntent, PackageManager.MATCH_DEFAULT_ONLY)

        val uniqueSet = LinkedHashSet<String>()
        val results = mutableListOf<String>()

        for (resolveInfo in assistantList) {
            val activityInfo = resolveInfo.activityInfo
            // uniqueSet.add runs only for exported activities, so a non-exported match does not
            // claim its package: activities [p1 unexported, p1 exported] still yield [p1].
            val pkgName = activityInfo?.takeIf {
                it.exported && uniqueSet.add(it.packageName)
            }?.packageName

            if (pkgName != null) {
                results.add(pkgName)
            }
        }

        return results
    }

    private fun getContext(): Context? {
        return mContextRef?.get()
    }

    /**
     * False whenever the answer cannot be read: no context, no RoleManager, or no holders of the
     * assistant role.
     */
    private fun isPackageDefaultAssistant(pkgName: String): Boolean {
        val context = getContext() ?: return false
        val roleManager = context.getSystemService(android.app.role.RoleManager::class.java)
        if (roleManager == null) {
            LogUtils.d(TAG, "assistant dialog: RoleManager is null, cannot verify if already default holder")
            return false
        }
        val roleHolders = roleManager.getRoleHolders(ROLE_NAME)
        if (roleHolders.isEmpty()) {
            return false
        }
        return roleHolders.contains(pkgName)
    }

    /**
     * Treats a cleared context like a missing package, so callers skip the package rather than act
     * without a context.
     */
    private fun isPkgMissingOrNotInstalled(pkgName: String): Boolean {
        val context = getContext() ?: return true
        return pkgName.isEmpty() || !PackageUtils.isPackageInstalled(context, pkgName)
    }

    /**
     * Declined answers always report 2 whatever position is passed; confirmed ones report the
     * given position, which the dialog passes as 0.
     */
    private fun reportDialogEvent(confirmed: Boolean, position: Int) {
        val statisticsHelper = StatisticsHelper.getInstance(LauncherApplication.getAppContext())
        if (confirmed) {
            statisticsHelper.onEventCount(EVENT_ASSISTANT_DIALOG, position, true, false)
        } else {
            statisticsHelper.onEventCount(EVENT_ASSISTANT_DIALOG, 2, true, false)
        }
    }

    /**
     * Assigns the role without asking, but only to an installed package that also appears among
     * the exported ACTION_ASSIST handlers from getAssistantPkgNames.
     */
    private fun setDefaultAssistantDirectly(pkgName: String) {
        val context = getContext()
        if (context == null) {
            LogUtils.d(TAG, "skip assistant dialog: context is null")
            return
        }
        if (isPkgMissingOrNotInstalled(pkgName)) {
            return
        }
        val assistants = getAssistantPkgNames()
        if (!assistants.contains(pkgName)) {
            return
        }
        val user = Process.myUserHandle()
        setRoleHolderAsUser(context, pkgName, 0, user)
        // Logged before the role change completes; the real outcome is logged later by the
        // callback in setRoleHolderAsUser.
        LogUtils.d(TAG, "trySetDefaultAssistantDirectly: set $pkgName as default assistant")
    }


    /**
     * Adds the package as holder of the assistant role for the specified user.
     *
     * @param packageName package as role holder
     * @param flags passed on to RoleManager
     * @param user the user to set role holder
     */

    private fun setRoleHolderAsUser(context: Context, packageName: String, flags: Int, user: UserHandle) {
        val roleManager = context.getSystemService(RoleManager::class.java)
        if (roleManager == null) {
            LogUtils.d(TAG, "RoleManager is null, cannot verify if already default holder")
            return
        }
        // The result callback runs on the main thread, and this method returns before the role is
        // actually assigned.
        val callbackExecutor = context.mainExecutor
        roleManager.addRoleHolderAsUser(ROLE_NAME, packageName,flags, user, callbackExecutor) { success ->
            if (success) {
                LogUtils.d(TAG, "Package added as role holder, role: $ROLE_NAME, package: $packageName")
            } else {
                LogUtils.d(TAG, "Failed to add role holder, role: $ROLE_NAME, package: $packageName")
            }
        }
    }

    private fun showSetAssistantDialog(
        titleId: Int,
        messageId: Int,
        pkgName: String,

        ) {
        // Reached from the background executor, so the first call re-posts itself to the main
        // executor and returns; the re-entered call passes this check and builds the dialog.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            val context = getContext()
            if (context == null) {
                LogUtils.d(TAG, "skip assistant dialog: context is null")
                return
            }
            context.mainExecutor.execute {
                showSetAssistantDialog(titleId, messageId, pkgName)
            }
            return
        }
        // The context is fetched again because the weak reference may have been cleared while the
        // task waited; a finishing or destroyed Activity cannot host the dialog.
        val context = getContext()
        if (context == null) {
            LogUtils.d(TAG, "skip assistant dialog: context is disable")
            return
        }
        if (context is Activity) {
            if (context.isFinishing || context.isDestroyed) {
                LogUtils.d(TAG, "skip assistant dialog: context is disable")
                return
            }
        }
        COUIAlertDialogBuilder(context)
            .setTitle(titleId)
            .setMessage(messageId)
            .setBlurBackgroundDrawable(true)
            .setPositiveButton(
                R.string.yandex_assistant_positive_button, { _, _ ->
                    val context = getContext()
                    // Checked again at click time since the dialog can outlive its context; the
                    // event below is reported even when the role is not set.
                    if (context == null) {
                        LogUtils.d(TAG, "skip setRoleHolderAsUser: context is disable")
                    } else if (context is Activity && (context.isFinishing || context.isDestroyed)) {
                        LogUtils.d(TAG, "skip setRoleHolderAsUser: context is disable")
                    } else {
                        setRoleHolderAsUser(context, pkgName, 0, Process.myUserHandle())
                    }
                    reportDialogEvent(confirmed = true, position = 0)
                }, true
            )
            .setNegativeButton(R.string.yandex_assistant_negative_button) { _, _ ->
                reportDialogEvent(confirmed = false, position = 0)
            }
            .show()
    }

    /**
     * Shows the dialog only for an installed package that is not already the assistant role holder
     * and equals PACKAGE_YANDEX_BROWSER; unlike the direct path it does not consult
     * getAssistantPkgNames.
     */
    private fun showYandexAssistantDialogIfNeeded(pkgName: String) {
        if (isPkgMissingOrNotInstalled(pkgName)) {
            LogUtils.d(TAG, "skip assistant dialog: package not installed, pkg=$pkgName")
            return
        }
        if (isPackageDefaultAssistant(pkgName)) {
            LogUtils.d(TAG, "skip assistant dialog: already default digital assistant, pkg=$pkgName")
            return
        }
        if (pkgName != PACKAGE_YANDEX_BROWSER) {
            LogUtils.d(TAG, "skip assistant dialog: not Yandex browser, pkg=$pkgName, expected=$PACKAGE_YANDEX_BROWSER")
            return
        }

        showSetAssistantDialog(
            R.string.yandex_assistant_dialog_title,
            R.string.yandex_assistant_dialog_message,
            pkgName
        )
    }

    /**
     * Only the first context passed is stored; later calls keep the existing reference and just
     * schedule the work again on the background executor.
     */
    fun handleDefaultAssistantIfNeeded(context: Context) {
        val mContext = mContextRef
        if (mContext == null) {
            mContextRef = WeakReference(context)
        }

        OplusExecutors.BACKGROUND_EXECUTOR.execute { doDefaultAssistantIfNeeded() }
    }
}
