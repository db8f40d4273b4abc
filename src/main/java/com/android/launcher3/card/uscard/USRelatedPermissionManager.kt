/*
 * Tracks six on/off settings that gate the US card's recommendations, and caches each one in
 * shared preferences so the last known value is ready at construction. registerPermissionObserver
 * runs on the UI helper thread. It attaches one ContentObserver per setting and, once the user is
 * unlocked, calls initPermissionState to read the current values. Each observer re-reads its
 * source and assigns the property. The setter persists the value and checks whether five of the
 * flags are now all true, in which case it reports a push request. The observer then calls
 * refreshUSCardContainer to reload the recommendation list, and a refresh requested before the
 * card container exists is kept for runPendingRefresh. The two launch methods send the user either
 * to the guide page or to the settings page for the first missing setting.
 */
package com.android.launcher3.card.uscard

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.ContentObserver
import android.database.Cursor
import android.net.Uri
import android.os.Handler
import android.os.Process

import androidx.lifecycle.lifecycleScope

import com.android.common.debug.LogUtils
import com.android.common.util.LauncherSharedPrefs
import com.android.common.util.LauncherUtil
import com.android.launcher3.Launcher
import com.android.launcher3.card.CardPermissionManager
import com.android.launcher3.card.seed.SeedCardClient
import com.android.launcher3.card.seed.StatisticsRecorder
import com.android.launcher3.pm.UserCache
import com.android.launcher3.util.Executors
import com.android.launcher3.util.IOUtils
import com.android.overlay.OverlayProxy
import com.oplus.providers.AppSettings
import com.oplus.quickstep.utils.OplusAnimManager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Uses the launcher as the Context for every query, preference write and observer registration.
 */
class USRelatedPermissionManager(val handler: Handler, val launcher: Launcher) {

    companion object {
        private const val TAG = "USRelatedPermissionManager"
        const val XIAO_BU_ADVICE_AUTHORITIES = "com.oplus.advice.settings"
        /**
         * The three XIAO_BU_ADVICE_* URIs serve as the provider addresses queried and observed
         * below, and, through toString, as the shared-preference keys of their cached flags, so
         * changing one changes both.
         */
        private val XIAO_BU_ADVICE_MASTER_STATUS_URI: Uri =
            Uri.parse("content://$XIAO_BU_ADVICE_AUTHORITIES/master_switch_status")
        private val XIAO_BU_ADVICE_PRIVACY_STATUS_URI =
            Uri.parse("content://$XIAO_BU_ADVICE_AUTHORITIES/personal_privacy_status")
        private val XIAO_BU_ADVICE_PERMISSION_GUIDE_STATUS_URI =
            Uri.parse("content://$XIAO_BU_ADVICE_AUTHORITIES/seedling_permission_guide_status")
        /**
         * An AppSettings.System integer: 1 means granted, and any other value, including the
         * default 0 when it is absent, means not granted.
         */
        private const val DEEPTHINKER_PERMISSION_STATUS = "key_com_oplus_deepthinker"
        /**
         * Serves as the preference key of hasDeepthinkerPermission and as the fragment args key
         * sent to settings by launchKeyPermissionActivityForBackUp.
         */
        private const val DEEPTHINKER_PERFERENCE_KEY = "deep_thinker_key"
        /**
         * An AppSettings.Secure integer, read with the same rule: 1 means granted, anything else
         * means not.
         */
        const val METIS_PERMISSION_STATUS = "metis_strengthen_service_toggle"
        /**
         * Like DEEPTHINKER_PERFERENCE_KEY, it is both the cached flag's preference key and the
         * settings fragment args key.
         */
        private const val METIS_PERFERENCE_KEY = "key_metis"
        /**
         * Milliseconds between retries in refreshUSCardContainer while the container has no cell
         * layout parent.
         */
        private const val DELAY_FOR_PERMISSION_CHANGE: Long = 300
        const val ACTION_GUIDE_SEEDLING_SWITCH =
            "com.oplus.advice.ACTION_GUIDE_SEEDLING_SWITCH"
        const val PACKAGE_ASSISTANT_SCREEN = "com.coloros.assistantscreen"
    }

    /**
     * Set when a refresh is requested before USCardManager has a card container, so
     * runPendingRefresh can replay it.
     */
    private var mPendingRefresh = false
    /**
     * Becomes true only at the end of initPermissionState, after every flag has been read from its
     * source.
     */
    var hasInitStates = false
    /**
     * Raised when registerPermissionObserver finds the user locked; this class sets it but never
     * clears it.
     */
    var mPendingInitForUserLock = false

    // 从 SharedPreferences 中读取的总开关权限状态
    var hasMasterStatusPermission =
        LauncherSharedPrefs.getBoolean(launcher, XIAO_BU_ADVICE_MASTER_STATUS_URI.toString(), false)
        set(value) {
            // Each setter writes the backing field first, then stores the value through
            // putBooleanCommit, then calls checkAllPermissionAllowed with the new value.
            field = value
            LauncherSharedPrefs.putBooleanCommit(launcher, XIAO_BU_ADVICE_MASTER_STATUS_URI.toString(), value)
            // Assigning true while all five flags are already true reports a push request again;
            // assigning false never reports.
            checkAllPermissionAllowed(value)
        }

    // 从 SharedPreferences 中读取的个人隐私状态
    var hasPrivacyStatusPermission =
        LauncherSharedPrefs.getBoolean(launcher, XIAO_BU_ADVICE_PRIVACY_STATUS_URI.toString(), false)
        set(value) {
            field = value
            LauncherSharedPrefs.putBooleanCommit(launcher, XIAO_BU_ADVICE_PRIVACY_STATUS_URI.toString(), value)
            checkAllPermissionAllowed(value)
        }

    // 从 SharedPreferences 中读取的引导状态
    var hasGuideStatusPermission =
        LauncherSharedPrefs.getBoolean(launcher, XIAO_BU_ADVICE_PERMISSION_GUIDE_STATUS_URI.toString(), false)
        set(value) {
            field = value
            LauncherSharedPrefs.putBooleanCommit(launcher, XIAO_BU_ADVICE_PERMISSION_GUIDE_STATUS_URI.toString(), value)
            checkAllPermissionAllowed(value)
        }

    // 从 SharedPreferences 中读取的 metis 读取权限
    var hasMetisPermission =
        LauncherSharedPrefs.getBoolean(launcher, METIS_PERFERENCE_KEY, false)
        set(value) {
            field = value
            LauncherSharedPrefs.putBooleanCommit(launcher, METIS_PERFERENCE_KEY, value)
            checkAllPermissionAllowed(value)
        }

    // 从 SharedPreferences 中读取的 deepthinker 读取权限
    var hasDeepthinkerPermission =
        LauncherSharedPrefs.getBoolean(launcher, DEEPTHINKER_PERFERENCE_KEY, false)
        set(value) {
            field = value
            LauncherSharedPrefs.putBooleanCommit(launcher, DEEPTHINKER_PERFERENCE_KEY, value)
            checkAllPermissionAllowed(value)
        }

    // 从 SharedPreferences 中读取的 AssistantScreen 配置权限
    var hasAssistantScreenGuiderConfigPermission =
        LauncherSharedPrefs.getBoolean(launcher, CardPermissionManager.CARD_GUIDER_CHECKED_URI.toString(), false)
        set(value) {
            // Unlike the other five setters, this one skips checkAllPermissionAllowed, so the
            // guider config flag is not part of the all-granted check.
            field = value
            LauncherSharedPrefs.putBooleanCommit(
                launcher,
                CardPermissionManager.CARD_GUIDER_CHECKED_URI.toString(),
                value
            )
        }

    init {
        // Runs after the property initializers above, so the check sees the values loaded from
        // preferences; if all five cached flags are true, a push request is reported at
        // construction.
        checkAllPermissionAllowed(true)
    }

    /**
     * Read once at construction from the meta-data of OverlayProxy.ASSIST_PACKAGE; nothing here
     * updates it later.
     */
    var hasAssistRepairMovingScene = LauncherUtil.isAppHasTargetMetaData(
        launcher, OverlayProxy.ASSIST_PACKAGE, "support_check_assistantscreen_statement"
    )

    init {
        LogUtils.d(TAG, "init checkAllPermissionAllowed,hasAssistRepairMovingScene = $hasAssistRepairMovingScene")
    }

    fun registerPermissionObserver() {
        // Registration and the first reads run off the main thread, on UI_HELPER_EXECUTOR, whose
        // handler also delivers the observers' onChange calls.
        Executors.UI_HELPER_EXECUTOR.execute {
            // A single try covers all six registrations, so an exception in one skips the ones
            // after it, while the state read below still runs.
            try {
                registerAssistantScreenGuiderConfigObserver()
                registerMasterStatusPermissionObserver()
                registerPrivacyStatusPermissionObserver()
                registerPermissionGuideStatusObserver()
                registerDeepthinkerPermissionObserver()
                registerMetisPermissionObserver()
            } catch (e: Exception) {
                LogUtils.e(TAG, "registerPermissionObserver exception: $e")
            }
            // Providers and settings are queried only once the current user is unlocked; until
            // then the values cached in preferences stay in use.
            if (UserCache.INSTANCE.get(launcher).isUserUnlocked(Process.myUserHandle())) {
                initPermissionState()
            } else {
                mPendingInitForUserLock = true
                LogUtils.w("panta-sugg-", TAG, "initPermissionState failed, user unlocked")
            }
        }
    }

    fun unRegisterPermissionObserver() {
        // As with registration, a failure in one unregistration skips the rest.
        try {
            unRegisterGuiderConfigPermissionObserver()
            unRegisterMasterStatusPermissionObserver()
            unRegisterPrivacyStatusPermissionObserver()
            unRegisterPermissionGuideStatusObserver()
            unRegisterDeepthinkerPermissionObserver()
            unRegisterMetisPermissionObserver()
        } catch (e: Exception) {
            LogUtils.e(TAG, "unRegisterPermissionObserver exception: $e")
        }
    }

    /**
     * 初始化,启动判断是否有小布权限等各种权限
     */
    fun initPermissionState() {
        // Privacy and guide status are read only when the guider config flag is true, which is
        // re-queried if it is cached as false; master status and the two system settings are read
        // on every call.
        if (getAssistantScreenGuiderConfigPermissionState(launcher)) {
            xiaoBuPrivacyStatusChange(launcher)
            xiaoBuPermissionGuideStatusChange(launcher)
        }
        xiaoBuMasterStatusChange(launcher)
        // Init Deepthinker Permission State
        hasDeepthinkerPermission =
            AppSettings.System.getInt(launcher.applicationContext.contentResolver, DEEPTHINKER_PERMISSION_STATUS, 0) == 1
        // Init Metis Permission State
        hasMetisPermission =
            AppSettings.Secure.getInt(launcher.applicationContext.contentResolver, METIS_PERMISSION_STATUS, 0) == 1

        hasInitStates = true
        // If the card container does not exist yet, this only sets mPendingRefresh.
        refreshUSCardContainer()
        if (LogUtils.isLogOpen()) {
            LogUtils.d(
                "panta-sugg-", TAG, "initPermissionState hasMasterStatusPermission:" +
                        "$hasMasterStatusPermission, hasPrivacyStatusPermission:" +
                        "$hasPrivacyStatusPermission, hasGuideStatusPermission:" +
                        "$hasGuideStatusPermission, hasDeepthinkerPermission: " +
                        "$hasDeepthinkerPermission, hasMetisPermission: $hasMetisPermission"
            )
        }
    }

    /**
     * Observers built with the UI helper handler have their onChange run on that thread, not on
     * the main thread.
     */
    private val mMetisObserver = object : ContentObserver(Executors.UI_HELPER_EXECUTOR.handler) {
        // Overrides the one-argument onChange; the framework's two-argument form delegates to it,
        // so notifications that carry a URI still land here.
        override fun onChange(selfChange: Boolean) {
            val isAvailable =
                AppSettings.Secure.getInt(
                    launcher.applicationContext.contentResolver,
                    METIS_PERMISSION_STATUS,
                    0) == 1
            hasMetisPermission = isAvailable
            refreshUSCardContainer()
            LogUtils.d("panta-sugg-", TAG, "Metis Permission changed, new Value: $hasMetisPermission")
        }
    }

    private val mDeepthinkerObserver = object : ContentObserver(Executors.UI_HELPER_EXECUTOR.handler) {
        override fun onChange(selfChange: Boolean) {
            val isAvailable =
                AppSettings.System.getInt(
                    launcher.applicationContext.contentResolver,
                    DEEPTHINKER_PERMISSION_STATUS,
                    0) == 1
            hasDeepthinkerPermission = isAvailable
            refreshUSCardContainer()
            LogUtils.d("panta-sugg-", TAG, "Deepthinker Permission changed, new Value: $hasDeepthinkerPermission")
        }
    }

    /**
     * Only updates the cached guider config flag; unlike the other five observers, it does not
     * refresh the card.
     */
    private val mXiaoBuGuiderConfigObserver = object : ContentObserver(Executors.UI_HELPER_EXECUTOR.handler) {
        override fun onChange(selfChange: Boolean, uri: Uri?) {
            LogUtils.d("panta-sugg-", TAG, "Xiao Bu Guider Config Observer")
            assistantScreenGuiderConfigChange(launcher)
        }
    }

    private val mXiaoBuMasterStatusObserver = object : ContentObserver(Executors.UI_HELPER_EXECUTOR.handler) {
        override fun onChange(selfChange: Boolean, uri: Uri?) {
            LogUtils.d("panta-sugg-", TAG, "Xiao Bu Master Status Observer")
            // The provider is read before the refresh, so the reload sees the new value.
            xiaoBuMasterStatusChange(launcher)
            refreshUSCardContainer()
        }
    }

    private val mXiaoBuPrivacyStatusObserver = object : ContentObserver(Executors.UI_HELPER_EXECUTOR.handler) {
        override fun onChange(selfChange: Boolean, uri: Uri?) {
            LogUtils.d("panta-sugg-", TAG, "Xiao Bu Privacy Status Observer")
            xiaoBuPrivacyStatusChange(launcher)
            refreshUSCardContainer()
        }
    }

    private val mXiaoBuPermissionGuideStatusObserver = object : ContentObserver(Executors.UI_HELPER_EXECUTOR.handler) {
        override fun onChange(selfChange: Boolean, uri: Uri?) {
            LogUtils.d("panta-sugg-", TAG, "Xiao Bu Permission Guide Status Observer")
            xiaoBuPermissionGuideStatusChange(launcher)
            refreshUSCardContainer()
        }
    }

    /**
     * Every registration passes notifyForDescendants as false, so only changes notified for the
     * exact URI reach the observer.
     */
    fun registerAssistantScreenGuiderConfigObserver() {
        LogUtils.d("panta-sugg-", TAG, "register Guider Config Observer")
        launcher.contentResolver.registerContentObserver(
            CardPermissionManager.CARD_GUIDER_CHECKED_URI, false,
            mXiaoBuGuiderConfigObserver)
    }

    fun unRegisterGuiderConfigPermissionObserver() {
        LogUtils.d("panta-sugg-", TAG, "unregister Guider Config Observer")
        launcher.contentResolver.unregisterContentObserver(mXiaoBuGuiderConfigObserver)
    }

    fun registerMasterStatusPermissionObserver() {
        LogUtils.d("panta-sugg-", TAG, "register Master Status Permission Observer")
        launcher.contentResolver.registerContentObserver(
            XIAO_BU_ADVICE_MASTER_STATUS_URI, false,
            mXiaoBuMasterStatusObserver)
    }

    fun unRegisterMasterStatusPermissionObserver() {
        LogUtils.d("panta-sugg-", TAG, "unregister Master Status Permission Observer")
        launcher.contentResolver.unregisterContentObserver(mXiaoBuMasterStatusObserver)
    }

    fun registerPrivacyStatusPermissionObserver() {
        LogUtils.d("panta-sugg-", TAG, "register Privacy Status Permission Observer")
        launcher.contentResolver.registerContentObserver(
            XIAO_BU_ADVICE_PRIVACY_STATUS_URI, false,
            mXiaoBuPrivacyStatusObserver)
    }

    fun unRegisterPrivacyStatusPermissionObserver() {
        LogUtils.d("panta-sugg-", TAG, "unregister Privacy Status Permission Observer")
        launcher.contentResolver.unregisterContentObserver(mXiaoBuPrivacyStatusObserver)
    }

    fun registerPermissionGuideStatusObserver() {
        LogUtils.d("panta-sugg-", TAG, "register Permission Guide status Observer")
        launcher.contentResolver.registerContentObserver(
            XIAO_BU_ADVICE_PERMISSION_GUIDE_STATUS_URI,
            false, mXiaoBuPermissionGuideStatusObserver
        )
    }

    fun unRegisterPermissionGuideStatusObserver() {
        LogUtils.d("panta-sugg-", TAG, "unregister Permission Guide Status Observer")
        launcher.contentResolver.unregisterContentObserver(mXiaoBuPermissionGuideStatusObserver)
    }

    fun registerDeepthinkerPermissionObserver() {
        LogUtils.d("panta-sugg-", TAG, "register Deepthinker Permission Observer")
        // The URI comes from AppSettings.System, which matches the table read in
        // mDeepthinkerObserver; Metis uses AppSettings.Secure for both.
        launcher.contentResolver.registerContentObserver(
            AppSettings.System.getUriFor(DEEPTHINKER_PERMISSION_STATUS), false,
            mDeepthinkerObserver)
    }

    fun unRegisterDeepthinkerPermissionObserver() {
        LogUtils.d("panta-sugg-", TAG, "unregister Deepthinker Permission Observer")
        launcher.contentResolver.unregisterContentObserver(mDeepthinkerObserver)
    }

    fun registerMetisPermissionObserver() {
        LogUtils.d("panta-sugg-", TAG, "register Metis Permission Observer")
        launcher.contentResolver.registerContentObserver(
            AppSettings.Secure.getUriFor(METIS_PERMISSION_STATUS), false,
            mMetisObserver)
    }

    fun unRegisterMetisPermissionObserver() {
        LogUtils.d("panta-sugg-", TAG, "unregister Metis Permission Observer")
        launcher.contentResolver.unregisterContentObserver(mMetisObserver)
    }

    private fun refreshUSCardContainer() {
        // The recommendation reload is never run on the calling thread; it is always posted to the
        // container's view queue.
        val uSCardContainer = USCardManager.uSCardContainer
        if (uSCardContainer == null) {
            // With no container there is no retry; the request waits for runPendingRefresh.
            mPendingRefresh = true
            return
        }

        mPendingRefresh = false
        // If the container exists but its cell layout parent does not, the method re-posts itself
        // on the main handler every DELAY_FOR_PERMISSION_CHANGE ms, with no limit. This continues
        // until the parent appears, or until the container is gone, in which case it falls back to
        // the pending flag.
        if (USCardManager.getCellLayoutParent() != null) {
            LogUtils.d(
                "panta-sugg-", TAG, "refreshUSCardContainer task was posted"
            )
            uSCardContainer.post {
                // The parent is fetched again inside the post, so the value used is the one
                // current when the post runs.
                SeedCardClient.useRecommendList(USCardManager.getCellLayoutParent())
            }
        } else {
            Executors.MAIN_EXECUTOR.handler.postDelayed(
                { refreshUSCardContainer() },
                DELAY_FOR_PERMISSION_CHANGE
            )
            LogUtils.d(
                "panta-sugg-", TAG,
                "refreshUSCardContainer failed , uSCardContainer == null，need to retry"
            )
        }
    }

    private fun checkAllPermissionAllowed(state: Boolean) {
        // Only a newly granted flag can complete the set, so a false value skips the check.
        if (!state) {
            return
        }
        // Master, privacy, guide, Deepthinker and Metis must all be true. For example, if only
        // Metis is false and its observer then reads 1, the Metis setter passes true, this is
        // true, and one push request is reported.
        val onReady = (hasMasterStatusPermission &&
                hasPrivacyStatusPermission &&
                hasGuideStatusPermission &&
                hasDeepthinkerPermission && hasMetisPermission)
        if (onReady) {
            LogUtils.usDebug(
                TAG,
                "refreshUSCardContainer, onReady = $onReady"
            )
            StatisticsRecorder.reportRequestPushEvent()
        }
    }

    fun xiaoBuMasterStatusChange(context: Context) {
        var c: Cursor? = null
        try {
            c = context.contentResolver
                .query(XIAO_BU_ADVICE_MASTER_STATUS_URI, null, null, null, null)
            // Only the first row is read. A null or empty cursor leaves the flag and its stored
            // value unchanged, and a failed query or column read is only logged; finally always
            // closes the cursor.
            if (c != null && c.count > 0 && c.moveToNext()) {
                hasMasterStatusPermission =
                    c.getInt(c.getColumnIndex("master_switch_status")) == 1
                LogUtils.d(
                    "panta-sugg-", TAG,
                    "xiao Bu Master Status Change， hasPermission: $hasMasterStatusPermission"
                )
            }
        } catch (e: Exception) {
            LogUtils.e(TAG, "xiao Bu Master Status observe exception: $e")
        } finally {
            IOUtils.closeSilently(c)
        }
    }

    fun xiaoBuPrivacyStatusChange(context: Context) {
        var c: Cursor? = null
        try {
            c = context.contentResolver
                .query(XIAO_BU_ADVICE_PRIVACY_STATUS_URI, null, null, null, null)
            // Same rule as master status: the flag changes only when a first row exists.
            if (c != null && c.count > 0 && c.moveToNext()) {
                hasPrivacyStatusPermission =
                    c.getInt(c.getColumnIndex("personal_privacy_status")) == 1
                LogUtils.d(
                    "panta-sugg-", TAG,
                    "xiao Bu Privacy Status Change， hasPermission: $hasPrivacyStatusPermission"
                )
            }
        } catch (e: Exception) {
            LogUtils.e(TAG, "xiao Bu Master Status observe exception: $e")
        } finally {
            IOUtils.closeSilently(c)
        }
    }

    fun xiaoBuPermissionGuideStatusChange(context: Context) {
        var c: Cursor? = null
        try {
            c = context.contentResolver
                .query(XIAO_BU_ADVICE_PERMISSION_GUIDE_STATUS_URI, null, null, null, null)
            if (c != null && c.count > 0 && c.moveToNext()) {
                hasGuideStatusPermission =
                    (c.getInt(c.getColumnIndex("seedling_permission_guide_status")) == 1)
                // When the guide is complete but privacy is cached as off, privacy is re-read so
                // that a grant made through the guide is picked up; when the guide is incomplete,
                // the guider config is re-read instead.
                if (hasGuideStatusPermission && !hasPrivacyStatusPermission) {
                    xiaoBuPrivacyStatusChange(context)
                }
                if (!hasGuideStatusPermission) {
                    assistantScreenGuiderConfigChange(context)
                }
                LogUtils.d(
                    "panta-sugg-", TAG,
                    "xiao Bu Permission Guide status Change， hasPermission: " +
                            hasGuideStatusPermission +
                            ", hasPrivacyStatusPermission: $hasPrivacyStatusPermission"
                )
            } else {
                LogUtils.d(
                    "panta-sugg-", TAG,
                    "can not get xiao Bu Permission Guide status, so not show it"
                )
                // With no row, the guide is treated as done (true), so a missing or empty provider
                // does not block the all-granted check; the catch below uses the same default.
                hasGuideStatusPermission = true
            }
        } catch (e: Exception) {
            hasGuideStatusPermission = true
            LogUtils.e(TAG, "xiao Bu Permission Guide status observe exception: $e")
        } finally {
            IOUtils.closeSilently(c)
        }
    }

    /**
     * 打开小布的权限引导页，找不到时改为打开设置中的增强服务页
     */
    fun launchKeyPermissionActivity(context: Context) {
        // Targets only the guide action inside PACKAGE_ASSISTANT_SCREEN. NEW_TASK lets a
        // non-Activity context start it, and CLEAR_TASK opens it in a fresh task.
        val intent = Intent()
        intent.action = ACTION_GUIDE_SEEDLING_SWITCH
        intent.setPackage(PACKAGE_ASSISTANT_SCREEN)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        val pm = context.packageManager
        // If no activity answers the action, the settings fallback for the first missing
        // Deepthinker or Metis permission opens instead.
        val list = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
        if (list.size > 0) {
            try {
                // If the animation controller takes the intent, it returns true and later starts
                // the activity through the callback, so this method returns to avoid starting it
                // twice; otherwise the activity starts at once.
                if (OplusAnimManager.getAnimController()
                        .delayStartActivityIfNeed(
                            intent, null,
                            Runnable {
                                LogUtils.d(TAG, "launchKeyPermissionActivity: run callback delay.")
                                try {
                                    context.startActivity(intent)
                                } catch (e: ActivityNotFoundException) {
                                    LogUtils.e(TAG, "launchKeyPermissionActivity e: $e")
                                }
                            })
                ) {
                    return
                }
                context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                LogUtils.e(TAG, "launchKeyPermissionActivity e: $e")
            }
        } else {
            launchKeyPermissionActivityForBackUp(context)
        }
    }


    fun getAssistantScreenGuiderConfigPermissionState(context: Context): Boolean {
        // A cached true is returned without a query; only a cached false causes a fresh read, and
        // since that read assigns only when a row exists, a stored true is never lowered here.
        if (!hasAssistantScreenGuiderConfigPermission) {
            assistantScreenGuiderConfigChange(context)
        }
        return hasAssistantScreenGuiderConfigPermission
    }

    /**
     * Assistant Screen 配置表中的 CARD_GUIDER_CHECKED 状态变化
     */
    fun assistantScreenGuiderConfigChange(context: Context) {
        var c: Cursor? = null
        try {
            c = context.contentResolver
                .query(CardPermissionManager.CARD_GUIDER_CHECKED_URI, null, null, null, null)
            // Reads column 0 of the first row rather than a named column; with no row the flag
            // keeps its value.
            if (c != null && c.moveToFirst()) {
                hasAssistantScreenGuiderConfigPermission = c.getInt(0) == 1
            }
            LogUtils.d(
                "panta-sugg-", TAG,
                "Assistant Screen Guider Config " +
                        "hasGuiderConfigPermission $hasAssistantScreenGuiderConfigPermission"
            )
        } catch (e: Exception) {
            LogUtils.e(TAG, "Assistant Screen Guider Config observe exception: $e")
        } finally {
            IOUtils.closeSilently(c)
        }
    }

    fun onCardPermissionCancel(launcher: Launcher) {
        // Runs in the launcher's lifecycleScope, so it ends with that lifecycle; the flags change
        // on the UI helper thread and the card updates on the main dispatcher.
        launcher.lifecycleScope.launch(Executors.UI_HELPER_EXECUTOR.asCoroutineDispatcher()) {
            // Privacy is cleared before the guide re-read; if the guide then reports complete,
            // privacy is queried again, so the provider's value can restore it.
            hasPrivacyStatusPermission = false
            xiaoBuPermissionGuideStatusChange(launcher)
            withContext(Dispatchers.Main) {
                val uSCardContainer = USCardManager.uSCardContainer
                // Nothing happens if no container exists.
                uSCardContainer?.refreshForPermissionChanged(false, false)
            }
        }
    }
    fun launchKeyPermissionActivityForBackUp(context: Context) {
        var settingKey: String? = null
        // Deepthinker is checked before Metis, so only the first missing one is targeted. For
        // example, Deepthinker true and Metis false sends METIS_PERFERENCE_KEY; with both granted,
        // nothing is launched.
        if (!hasDeepthinkerPermission) {
            settingKey = DEEPTHINKER_PERFERENCE_KEY
        } else if (!hasMetisPermission) {
            settingKey = METIS_PERFERENCE_KEY
        }
        if (settingKey == null) {
            return
        }
        val intent = Intent()
        intent.action = "oplus.intent.action.settings.STRENGTHEN_SERVICE"
        intent.setPackage("com.android.settings")
        // The same constant that keys the cached flag in preferences is sent as the settings
        // fragment args key.
        intent.putExtra(":settings:fragment_args_key", settingKey)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            LogUtils.e(TAG, "launchKeyPermissionActivityForBackUp e: $e")
        }
    }

    fun runPendingRefresh() {
        // A refresh is replayed only if one was dropped for lack of a container;
        // refreshUSCardContainer then clears the flag, or sets it again if the container is still
        // missing.
        if (mPendingRefresh) {
            refreshUSCardContainer()
        }
    }
}
