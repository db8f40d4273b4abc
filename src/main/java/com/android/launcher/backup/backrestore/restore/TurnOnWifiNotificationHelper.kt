/*
 * Posts a high-importance notification that recommends turning Wi-Fi on and watches for a Wi-Fi
 * network so the notification can be removed once one becomes available. Both the notification's
 * single action and its content tap open NotificationActionActivity with a dismiss action.
 * sendTurnOnWifiNotify creates the channel, builds the notification, registers the Wi-Fi network
 * callback and then posts. cancelNotification undoes both the registration and the post. It runs
 * from the callback, from destroy, and from onDestroy when the helper is attached to a lifecycle.
 */
package com.android.launcher.backup.backrestore.restore

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Bundle
import android.util.Log

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import com.android.launcher3.R

import notifications.NotificationAction
import notifications.NotificationBuilder
import notifications.RemoteInput

class TurnOnWifiNotificationHelper(private val context: Context) : DefaultLifecycleObserver {
    companion object {
        private const val TAG = "WifiNotificationHelper"
        private const val CHANNEL_ID = "turn_on_wifi_id"
        private const val NOTIFICATION_ID = 10
        private const val CHANNEL_DESCRIPTION = "going to turn on wifi"
        private const val CHANNEL_NAME = "turn_on_wifi"
    }

    /**
     * Both system services are fetched lazily on first use, so they come from the context held by
     * this helper.
     */
    private val notificationManager: NotificationManager by lazy {
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }
    private val connectivityManager: ConnectivityManager by lazy {
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    }

    /**
     * One instance is shared by registration and unregistration, and ConnectivityManager
     * identifies the request by that same object.
     */
    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            Log.d(TAG, "Wifi network available, canceling notification")
            cancelNotification()
        }
    }

    /**
     * Both calls share one try. If unregisterNetworkCallback throws, for example because the
     * callback was never registered or was already removed, the cancel is skipped and the error is
     * only logged.
     */
    fun cancelNotification() {
        try {
            connectivityManager.unregisterNetworkCallback(networkCallback)
            notificationManager.cancel(NOTIFICATION_ID)
        } catch (e: Exception) {
            Log.e(TAG, "Failed to cancel notification", e)
        }
    }

    fun destroy() {
        cancelNotification()
    }

    /**
     * When the helper observes a lifecycle, the watch and the notification are torn down as the
     * owner is destroyed.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        cancelNotification()
    }

    /**
     * Each call recreates the channel and posts under the fixed NOTIFICATION_ID, so a new post
     * replaces any earlier one.
     */
    fun sendTurnOnWifiNotify() {
        val channel = NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH)
        channel.also {
            it.description = CHANNEL_DESCRIPTION
        }
        notificationManager.createNotificationChannel(channel)

        val intent = Intent(context, NotificationActionActivity::class.java).apply {
            action = "action_dismiss"
            putExtra("notification_id", NOTIFICATION_ID)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        // Request code 0 with FLAG_UPDATE_CURRENT makes repeated calls reuse one PendingIntent and
        // refresh its extras. FLAG_IMMUTABLE keeps the sender from altering the intent. The same
        // PendingIntent serves as both the action and the content intent.
        val pendingIntent = PendingIntent.getActivity(
            context,
            0,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val builder = NotificationBuilder(context, CHANNEL_ID).apply {
            notification.icon = R.drawable.ic_launcher
            channelId = CHANNEL_ID
            this.contentTitle = NotificationBuilder.limitLength(context.getString(R.string.recommend_turn_on_wifi_title))
            this.contentText = NotificationBuilder.limitLength(context.getString(R.string.recommend_turn_on_wifi_sub_title))
            this.setFlag(16)
            this.setFlag(8)
            val actionTitle = context.getString(R.string.turn_on_wifi)
            // The action carries no remote inputs, so both arrays end up null.
            val dataOnlyInputs = ArrayList<RemoteInput>()
            val textInputs = ArrayList<RemoteInput>()
            val action = NotificationAction(
                null,
                NotificationBuilder.limitLength(actionTitle),
                pendingIntent,
                Bundle(),
                if (textInputs.isEmpty()) null else textInputs.toTypedArray(),
                if (dataOnlyInputs.isEmpty()) null else dataOnlyInputs.toTypedArray(),
                true,
                true
            )
            actions.add(action)
            this.contentIntent = pendingIntent
        }
        // The android.substName extra replaces the app name in the notification header with the
        // launcher label.
        builder.extras().putString(
            "android.substName",
            context.getString(R.string.launcher)
        )

        val notification = builder.build()
        val request = NetworkRequest.Builder()
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            .build()
        // When any network with Wi-Fi transport becomes available, including one already connected
        // at registration, onAvailable calls cancelNotification.
        connectivityManager.registerNetworkCallback(request, networkCallback)
        notificationManager.notify(NOTIFICATION_ID, notification)
    }
}
