/*
 * Manages an ongoing search notification shown while the launcher is in drawer mode, built from a
 * custom RemoteViews layout on one channel under one fixed ID. showSearchNotification creates the
 * channel and posts the notification. Its body tap and clear button are immutable broadcasts aimed
 * at this package, and the receiver registered by enableReceiver turns them into calls back into
 * this object. notifyNotification and refreshBranchSearchNotification use drawer mode,
 * BranchManager checks and a stored setting to decide whether to show or cancel it. The
 * NotificationManager and RemoteViews are cached here, created lazily, and dropped by
 * cancelSearchNotification and release.
 */
package com.android.launcher3.allapps.branch

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.UserHandle
import android.util.Log
import android.widget.RemoteViews
import android.widget.Toast

import androidx.core.app.NotificationCompat

import com.android.common.debug.LogUtils
import com.android.common.util.LauncherSharedPrefs
import com.android.launcher.mode.LauncherModeManager
import com.android.launcher3.R
import com.android.launcher3.Utilities
import com.garberex.appcompat.preference.COUISwitchPreference

object BranchSearchNotificationHelper {

    /**
     * Settings switch kept in step by cancelSearchNotification: when the user clears the
     * notification, the switch is unchecked to match the stored setting. It stays null until
     * something assigns it.
     */
    var mNotificationEnableSwitch: COUISwitchPreference? = null

    /**
     * Stored flag that updateLockScreenVisible sets after it hides the channel from the lock
     * screen, so the change is made once. cancelSearchNotification clears it when it resets
     * settings.
     */
    private const val KEY_USER_OPERATOR_LOCK_SCREEN_VISIBLE = "KEY_USER_OPERATOR_LOCK_SCREEN_VISIBLE"
    private const val CHANNEL_ID = "drawer_search_id"
    private const val TAG: String = "BranchSearchNotificationHelper"
    private const val CLEAR_NOTIFICATION_REQUEST_CODE = 101
    private const val START_ALL_APPS_REQUEST_CODE = 102
    private const val START_DRAWER_SETTINGS_REQUEST_CODE = 103
    private const val NOTIFICATION_ID = 901
    /**
     * Returned by getUid when the app's uid cannot be looked up.
     */
    private const val INVALID_UID = -10000
    /**
     * Cached layout, reused each time the notification is posted. It is reset to null on cancel
     * and release, so the next show inflates it again with fresh strings.
     */
    private var mRemoteView: RemoteViews? = null
    /**
     * Set lazily by init. cancelSearchNotification and release null it, so most entry points call
     * init first. updateLockScreenVisible does not, so it returns early until another call has set
     * the manager.
     */
    private var mNotificationManager: NotificationManager? = null

    /**
     * Replaced with the localized string each time the notification is shown.
     */
    private var mChannelName: String = "Drawer Search"

    private const val CLEAR_NOTIFICATION_ACTION = "CLEAR_NOTIFICATION_ACTION"
    private const val START_ALL_APPS_ACTION = "START_ALL_APPS_ACTION"
    private const val START_DRAWER_SETTINGS_ACTION = "START_DRAWER_SETTINGS_ACTION"

    /**
     * Routes the notification's broadcasts and locale changes. A locale change cancels the
     * notification without touching settings, and the cached layout is dropped, so the next show
     * builds it with newly localized text.
     */
    private val mNotificationActionReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            val action = intent?.action
            LogUtils.d(
                TAG, "notification action:${intent?.action}"
            )
            when (action) {
                CLEAR_NOTIFICATION_ACTION -> {
                    // Clearing from the notification is treated as turning the feature off, so the
                    // stored setting is reset as well.
                    cancelSearchNotification(context, true)
                }
                START_ALL_APPS_ACTION -> {
                    startLauncherAllAppsMode()
                }
                START_DRAWER_SETTINGS_ACTION -> {
                    startDrawerModeSettings(context)
                }
                Intent.ACTION_LOCALE_CHANGED -> {
                    cancelSearchNotification(context, false)
                }
                else -> {
                }
            }
        }
    }

    /**
     * Removes the posted notification and drops the cached manager and layout, so the next show
     * rebuilds both. With resetSettings true, it also stores the feature as disabled and clears
     * the lock-screen flag so updateLockScreenVisible can run again. It then unchecks the attached
     * switch, if there is one.
     */
    fun cancelSearchNotification(context: Context, resetSettings: Boolean) {
        if (mNotificationManager == null) {
            // The manager is fetched only to cancel, and it is nulled again right after.
            init(context)
        }
        mNotificationManager?.cancel(NOTIFICATION_ID)
        mRemoteView = null
        mNotificationManager = null
        if (resetSettings) {
            LauncherSharedPrefs.putBoolean(context, "key_enable_branch_search_notification", false)
            LauncherSharedPrefs.putBoolean(context, KEY_USER_OPERATOR_LOCK_SCREEN_VISIBLE, false)
            mNotificationEnableSwitch?.let {
                it.isChecked = false
            }
        }
    }

    private fun init(context: Context) {
        mNotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }

    /**
     * Registers the shared receiver on the application context as not exported. It listens for the
     * clear and all-apps actions and for locale changes. Registration errors are logged, not
     * thrown. Passing false unregisters it through Utilities.unregisterReceiverSafely.
     */
    fun enableReceiver(context: Context, enable : Boolean){
        if (enable){
            try {
                val filter = IntentFilter(CLEAR_NOTIFICATION_ACTION).apply {
                    addAction(START_ALL_APPS_ACTION)
                    addAction(Intent.ACTION_LOCALE_CHANGED)
                }
                context.applicationContext.registerReceiver(mNotificationActionReceiver, filter,
                    Context.RECEIVER_NOT_EXPORTED)
            } catch (e: Exception){
                Log.e(TAG, "register notification receiver error,e:${e.message}")
            }
        } else {
            Utilities.unregisterReceiverSafely(context, mNotificationActionReceiver)
        }
    }

    /**
     * FLAG_IMMUTABLE keeps the intent fixed when the system sends it from the notification.
     */
    private fun clearAction(context : Context) : PendingIntent {
        return PendingIntent.getBroadcast(context,
            CLEAR_NOTIFICATION_REQUEST_CODE,
            generateAction(context, CLEAR_NOTIFICATION_ACTION),
            PendingIntent.FLAG_IMMUTABLE)
    }

    /**
     * Setting the package limits delivery of the broadcast to this app's own receivers.
     */
    private fun generateAction(context: Context, action: String): Intent {
        return Intent(action).apply { setPackage(context.packageName) }
    }

    private fun startAllAppsAction(context: Context): PendingIntent {
        return PendingIntent.getBroadcast(context,
            START_ALL_APPS_REQUEST_CODE,
            generateAction(context, START_ALL_APPS_ACTION),
            PendingIntent.FLAG_IMMUTABLE)
    }

    private fun startDrawerSettingAction(context: Context): PendingIntent {
        return PendingIntent.getBroadcast(context,
            START_DRAWER_SETTINGS_REQUEST_CODE,
            generateAction(context, START_DRAWER_SETTINGS_ACTION),
            PendingIntent.FLAG_IMMUTABLE)
    }

    /**
     * Shows the notification only when the launcher is in drawer mode, both BranchManager checks
     * pass, and the stored setting (on by default) is enabled. A null context does nothing, and
     * force is not read.
     */
    fun notifyNotification(context: Context?, force : Boolean) {
        context?.let {
            if (LauncherModeManager.getInstance().isInDrawerMode && BranchManager.featureAndRusSupport() &&
                BranchManager.rusSearchNotificationEnable() && LauncherSharedPrefs.getBoolean(it, "key_enable_branch_search_notification", true)) {
                showSearchNotification(it)
            }
        }
    }

    /**
     * Brings the notification in line with drawer mode. If it is missing in drawer mode, it is
     * shown subject to notifyNotification's checks. If drawer mode is off, it is cancelled without
     * resetting settings.
     */
    fun refreshBranchSearchNotification(context: Context) {
        if (mNotificationManager == null) {
            init(context)
        }

        /*
        * Show the notification again if it is missing while in drawer mode,
        * cancel it when drawer mode is off.
        * */
        mNotificationManager?.activeNotifications?.takeIf { it.isNotEmpty() }?.let { notifications ->
            val branchNotifications = notifications.filter {
                // The notification is matched by both its fixed ID and this app's package.
                it.id == NOTIFICATION_ID && it.packageName == context.packageName
            }
            if (branchNotifications.isEmpty() && LauncherModeManager.getInstance().isInDrawerMode) {
                LogUtils.d(TAG, "no notification fix branch notification, show")
                notifyNotification(context, false)
            } else if (!LauncherModeManager.getInstance().isInDrawerMode) {
                cancelSearchNotification(context, false)
            } else {
                LogUtils.d(TAG, "had branch notification")
            }
        } ?: run {
            // With no active notifications there is nothing to cancel, so only the drawer-mode
            // show case applies.
            if (LauncherModeManager.getInstance().isInDrawerMode) {
                LogUtils.d(TAG, "no branch search notification add, show")
                notifyNotification(context, false)
            }
        }
    }

    /**
     * Does nothing when the app's notifications are blocked. Otherwise it builds the channel with
     * the current localized name, reuses or inflates the layout, and binds the clear button and
     * hint text. It then posts under the fixed ID, which replaces any earlier post.
     */
    fun showSearchNotification(context: Context) {
        if (mNotificationManager == null) {
            init(context)
        }
        if (mNotificationManager?.areNotificationsEnabled() == true) {
            mChannelName = context.resources.getString(R.string.branch_app_search)
            val channel = NotificationChannel(
                CHANNEL_ID,
                mChannelName,
                NotificationManager.IMPORTANCE_DEFAULT)
            // Hidden from the lock screen both here at channel level and on the notification
            // itself.
            channel.lockscreenVisibility = Notification.VISIBILITY_SECRET
            if (mRemoteView == null) {
                mRemoteView = RemoteViews(context.packageName,
                    R.layout.branch_search_nativigation_layout)
            }
            mRemoteView?.setOnClickPendingIntent(R.id.clear_notification_iv, clearAction(context))
            // BranchManager.getPersonalizeSearchSettingProtectExpired picks which of the two hint
            // strings the layout shows.
            mRemoteView?.setTextViewText(R.id.animated_hint, if (BranchManager.getPersonalizeSearchSettingProtectExpired()) {
                context.resources.getString(R.string.branch_all_apps_search_bar_hint)
            } else {
                context.resources.getString(R.string.all_apps_search_bar_hint)
            })
            val notification = NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher_home)
                .setAutoCancel(false)
                .setOngoing(true)
                .setShowWhen(false)
                .setVisibility(Notification.VISIBILITY_SECRET)
                .setCustomContentView(mRemoteView)
                .build()
            // A tap on the body broadcasts START_ALL_APPS_ACTION, which the receiver turns into
            // BranchManager.openLauncherAllAppMode.
            notification.contentIntent = startAllAppsAction(context)

            // The channel must exist before notify posts to it. Creating a channel that already
            // exists only updates properties such as its name, so the lock-screen setting above
            // takes effect only the first time. updateLockScreenVisible covers channels that
            // already exist.
            mNotificationManager?.createNotificationChannel(channel)
            mNotificationManager?.notify(NOTIFICATION_ID, notification)
        }
    }

    private fun startLauncherAllAppsMode() {
        BranchManager.openLauncherAllAppMode()
    }

    private fun startDrawerModeSettings(context: Context) {
        val intent = Intent("com.android.launcher.action.LAUNCHER_MODE_SETTINGS")
        startActivitySafely(context, intent)
    }

    /**
     * Adds FLAG_ACTIVITY_CLEAR_TASK. A missing target activity shows a toast and is logged instead
     * of throwing.
     */
    private fun startActivitySafely(context: Context, intent: Intent) {
        try {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(context, R.string.activity_not_found, Toast.LENGTH_SHORT).show()
            LogUtils.e(
                TAG,
                "startActivitySafely:Unable to launch. ActivityNotFoundException intent= $intent"
            )
        }
    }

    /**
     * Hides an existing channel from the lock screen at most once. It skips this outside drawer
     * mode, when there is no cached manager or channel, when the stored flag shows it already ran,
     * or when the channel is already secret. Otherwise it updates the channel through the platform
     * notification service for this package and uid, then records the flag.
     */
    fun updateLockScreenVisible(context: Context) {
        if (!LauncherModeManager.getInstance().isInDrawerMode) {
            return
        }

        val channel = mNotificationManager?.getNotificationChannel(CHANNEL_ID)
        LogUtils.d(TAG, "updateLockScreenVisible: hide lock screen, channel is null:" + (channel == null) +
                ", lockscreenVisibility:${channel?.lockscreenVisibility}")
        if (channel == null) {
            return
        }
        if ((LauncherSharedPrefs.getBoolean(context, KEY_USER_OPERATOR_LOCK_SCREEN_VISIBLE, false))) {
            return
        }
        if (channel.lockscreenVisibility == Notification.VISIBILITY_SECRET) {
            return
        }
        channel.lockscreenVisibility = Notification.VISIBILITY_SECRET
        val notificationManager = NotificationManager.getService()
        notificationManager?.updateNotificationChannelForPackage(context.packageName,
            getUid(context), channel)
        LauncherSharedPrefs.putBoolean(context, KEY_USER_OPERATOR_LOCK_SCREEN_VISIBLE, true)
    }

    /**
     * Looks up this app's uid for the current user. It returns INVALID_UID when the lookup throws
     * NameNotFoundException or yields null.
     */
    private fun getUid(context: Context): Int {
        return try {
            context.packageManager.getApplicationInfoAsUser(context.packageName,
                0,
                UserHandle.myUserId())?.uid ?: INVALID_UID
        } catch (e: PackageManager.NameNotFoundException) {
            LogUtils.e(TAG, "${context}.packageName, getUid:${e.message}")
            INVALID_UID
        }
    }

    /**
     * False when the app's notifications are blocked, or when this channel's importance is
     * IMPORTANCE_NONE. True otherwise, including when the channel has not been created yet.
     */
    private fun notificationEnable(context: Context): Boolean {
        if (mNotificationManager == null) {
            init(context)
        }
        if (mNotificationManager?.areNotificationsEnabled() != true) {
            android.util.Log.d(TAG, "all notification disable")
            return false
        }
        val channel = mNotificationManager?.getNotificationChannel(CHANNEL_ID)
        channel?.let {
            LogUtils.d(TAG, "checkNotificationEnable: notification importance:${it.importance}")
            if (channel.importance == NotificationManager.IMPORTANCE_NONE) {
                LogUtils.d(TAG, "user choose close this channel")
                return false
            }
        }
        return true
    }

    /**
     * Drops the cached manager and layout without cancelling the posted notification; later calls
     * rebuild them as needed.
     */
    fun release() {
        mRemoteView = null
        mNotificationManager = null
    }
}
