/*
 * Posts a one-off notification that opens LearningGesturesActivity. init must run first: it gets
 * the NotificationManager and loads forceShown from private preferences, defaulting to true when
 * nothing is stored. Sending creates the channel, posts the notification, then calls
 * updatePreference, which persists false so later sends return early. cancelNotification removes
 * the notification only if this process posted it.
 */
package com.oplus.quickstep.learning

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences

import androidx.core.app.NotificationCompat

import com.android.launcher.guide.side.LearningGesturesActivity
import com.android.launcher3.R
import com.oplus.basecommon.log.LogUtils

object NotificationHelper {
    private const val NOTIFICATION_ID = 9
    private const val CHANNEL_ID = "gesture_channel_id"
    private const val CHANNEL_NAME = "gesture_channel"
    private const val CHANNEL_DESCRIPTION = "goning to learning gesture page"

    private const val TAG = "NotificationHelper"

    private const val PREFS_NAME = "gesture_notification"
    private const val KEY_FORCE_SHOWN = "shown"
    /**
     * True means the notification has not been sent yet; mirrors KEY_FORCE_SHOWN in the
     * preferences.
     */
    private var forceShown = false
    /**
     * Kept in memory only, so after a process restart cancelNotification does nothing.
     */
    private var isNotificationShown = false

    /**
     * Set in init. Before init, send and cancel return early without touching it, because
     * forceShown and isNotificationShown both start false.
     */
    private lateinit var notificationManager: NotificationManager

    fun init(context: Context) {
        notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        forceShown = getContentProtectPrefs(context)
            .getBoolean(KEY_FORCE_SHOWN, true)
        LogUtils.i("", TAG, "init: forceShown = $forceShown")
    }

    fun sendLearningGestureNotificationIfNeed(context: Context) {
        if (!forceShown) {
            // we have showed notification to user already
            return
        }

        // Create NotificationChannel
        val channel = NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH)
        channel.description = CHANNEL_DESCRIPTION
        // Creating a channel whose ID already exists updates its name and description rather than
        // adding a second channel.
        notificationManager.createNotificationChannel(channel)

        // Create a PendingIntent
        val gestureIntent = Intent(context, LearningGesturesActivity::class.java)
        // Needed because the activity is started from a notification, outside any activity task.
        gestureIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // The one PendingIntent, request code 0 and immutable, serves both the action button and a
        // tap on the notification body.
        val gesturePendingIntent = PendingIntent.getActivity(
            context,
            0,
            gestureIntent,
            PendingIntent.FLAG_IMMUTABLE
        )

        val actionName = context.getString(R.string.oplus_learning_gesture_notification_button)
        val action = NotificationCompat.Action.Builder(
            null,
            actionName,
            gesturePendingIntent
        ).build()

        val notificationBuilder = NotificationCompat.Builder(context, CHANNEL_ID)
        // This extra replaces the app name shown in the notification header with the title string.
        notificationBuilder.extras.putString(
            "android.substName",
            context.getString(R.string.oplus_learning_gesture_notification_title)
        )
        // With auto-cancel, tapping the body dismisses the notification.
        notificationBuilder
            .setSmallIcon(R.drawable.ic_gesture_notification)
            .setChannelId(CHANNEL_ID)
            .setContentText(context.getString(R.string.oplus_learning_gesture_notification_content))
            .setAutoCancel(true)
            .addAction(action)
            .setContentIntent(gesturePendingIntent)
        notificationManager.notify(
            NOTIFICATION_ID,
            notificationBuilder.build()
        )
        // Lets cancelNotification know there is something to cancel.
        isNotificationShown = true
        // Clears the flag so this notification is not sent again, even after a restart.
        updatePreference(context)
        LogUtils.d("", TAG, "send learning gesture notification")
    }

    /**
     * Also usable on its own to suppress the notification without sending it. Once forceShown is
     * false it returns early, and apply writes the value asynchronously.
     */
    fun updatePreference(context: Context) {
        LogUtils.d("", TAG, "updatePreference()")
        if (!forceShown) {
            return
        }
        forceShown = false
        val editor = getContentProtectPrefs(context).edit()
        editor.putBoolean(KEY_FORCE_SHOWN, forceShown)
        editor.apply()
    }

    fun cancelNotification() {
        LogUtils.d("", TAG, "cancelNotification()")
        // Skips the cancel call when nothing was posted in this process.
        if (!isNotificationShown) {
            return
        }
        isNotificationShown = false
        notificationManager.cancel(NOTIFICATION_ID)
    }

    private fun getContentProtectPrefs(context: Context): SharedPreferences {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }
}
