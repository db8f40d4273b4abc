/*
 * Posts and removes system notifications. The notify overloads build a big-text notification
 * through getNotifyBuilder, from either a plain icon resource or a NotifyIcon. They then set its
 * id and flags, clear the vibration pattern on API 22 and later, and hand it to
 * NotificationManager; the shorter overloads fill in the default id and flag. A separate path
 * builds an inbox-style notification with play and stop broadcast actions, and helpers create
 * PendingIntents and look up or cancel posted notifications by id.
 */
package com.tortafen.api.utility;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;

import com.tortafen.api.model.NotifyIcon;
import com.kingwyatek.api.R;

import java.util.ArrayList;

public class MyNotificationManager {

    /**
     * Sentinel for appLinkId, and for notifyId in the Notification overload, meaning no explicit
     * value; it triggers a time-based id and auto-cancel.
     */
    public static final int NOTIFY_FLAG_DEFAULT = -1;

    /**
     * Notification ID Table
     */
    public static final int NOTIFY_ID_DEFAULT = 0;
    public static final int NOTIFY_ID_INSTALL_APP_SUCCESS = 1;
    public static final int NOTIFY_ID_INSTALL_APP_FAIL = 2;
    public static final int NOTIFY_ID_INSTALL_APP_NOT_ENOUGH_SPACE = 3;
    public static final int NOTIFY_ID_NETWORK_TRAFFIC_EXPIRED = 4;
    public static final int NOTIFY_ID_NETWORK_TRAFFIC_OUT_OFF_LIMIT = 5;
    public static final int NOTIFY_ID_SYSTEM_VERSION_UPDATE_ALREADY = 6;
    public static final int NOTIFY_ID_NAVIKING_MAP_DOWNLOAD_COMPLETED = 7;
    public static final int NOTIFY_ID_KKBOX_ACCOUNT_CLOSE_TO_EXPIRED = 8;
    public static final int NOTIFY_ID_KKBOX_ACCOUNT_EXPIRED = 9;
    public static final int NOTIFY_ID_AUTO_NEWING_FAIL = 10;

    /**
     * Returns an unposted builder without a content intent; the caller can add one before building
     * and posting.
     */
    public static Notification.Builder getNotificationBuilder(Context context, int notifyId, String title, String content, int iconResId, int appLinkResId) {
        return getNotifyBuilder(context, title, content, iconResId, null, appLinkResId);
    }


    public static void notify(Context context, int notifyId, String title, String content, int iconResId, PendingIntent contentIntent, int appLinkId) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification.Builder notifyBuilder = getNotifyBuilder(context, title, content, iconResId, contentIntent, appLinkId);

        Notification notification = notifyBuilder.build();
        // With the default flag, the caller's notifyId is replaced by the current time in
        // milliseconds cast to int, so successive default notifications get different ids and do
        // not replace each other; the cast keeps only the low 32 bits, so the id can be negative.
        if (appLinkId == NOTIFY_FLAG_DEFAULT) {
            notifyId = (int) System.currentTimeMillis();
            notification.flags = Notification.FLAG_AUTO_CANCEL;
        } else {
            // Any other appLinkId is written as the whole flags field as a Notification.FLAG_* bit
            // set, replacing the flags the builder produced, including the auto-cancel from
            // setAutoCancel.
            notification.flags = appLinkId;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            // On API 22 and later an empty vibration pattern is assigned to the built notification
            // before posting.
            notification.vibrate = new long[0];
        }
        notificationManager.notify(notifyId, notification);
    }

    /**
     * Besides posting, it immediately broadcasts the play action with the title as the "push_msg"
     * extra, and attaches play and stop buttons that send those broadcasts again when tapped.
     */
    public static void notifyWithAutokingvrTts(Context context, int notifyId, String title, String content, int iconResId, PendingIntent contentIntent, int appLinkId) {

        Intent playIntent = new Intent("com.autokingvr.start.play.push.msg");
        playIntent.putExtra("push_msg", title);
        Intent stopIntent = new Intent("com.autokingvr.stop.play.push.msg");
        // Both broadcasts use request code 0 but different actions, so they are separate
        // PendingIntents; FLAG_CANCEL_CURRENT drops any earlier one with the same action, so the
        // play button carries the current title.
        PendingIntent playPendingIntent = PendingIntent.getBroadcast(context, 0, playIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        PendingIntent stopPendingIntent = PendingIntent.getBroadcast(context, 0, stopIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        context.sendBroadcast(playIntent);

        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();

        // The expanded inbox view shows the lines UtilityApi derives from content, while the
        // collapsed view shows the full content text.
        ArrayList<String> lineList = UtilityApi.getNotificaionInboxStyleLineList(content);
        for(String line : lineList) {
            inboxStyle.addLine(line);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(iconResId)
                .setAutoCancel(true)
                .setShowWhen(true)
                .setContentTitle(title)
                .setContentText(content)
                .setStyle(inboxStyle)
                .setPriority(Notification.PRIORITY_MAX);

        builder.addAction(R.drawable.ic_play_arrow_black_36dp, "播放", playPendingIntent);
        builder.addAction(R.drawable.ic_stop_black_36dp, "停止", stopPendingIntent);
        Notification notification = builder.build();

        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Same id and flags handling as the icon-resource notify overload.
        if (appLinkId == NOTIFY_FLAG_DEFAULT) {
            notifyId = (int) System.currentTimeMillis();
            notification.flags = Notification.FLAG_AUTO_CANCEL;
        } else {
            notification.flags = appLinkId;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            notification.vibrate = new long[0];
        }
        notificationManager.notify(notifyId, notification);
    }

    /**
     * Same as the icon-resource overload, except that the small icon and accent color come from
     * notifyIcon via getNotifyBuilder.
     */
    public static void notify(Context context, int notifyId, String title, String content, NotifyIcon notifyIcon, PendingIntent contentIntent, int appLinkId) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification.Builder notifyBuilder = getNotifyBuilder(context, title, content, notifyIcon, contentIntent, appLinkId);

        Notification notification = notifyBuilder.build();
        if (appLinkId == NOTIFY_FLAG_DEFAULT) {
            notifyId = (int) System.currentTimeMillis();
            notification.flags = Notification.FLAG_AUTO_CANCEL;
        } else {
            notification.flags = appLinkId;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            notification.vibrate = new long[0];
        }
        notificationManager.notify(notifyId, notification);
    }

    /**
     * Resolves both strings from resources and posts with a time-based id and auto-cancel.
     */
    public static void notify(Context context, int titleResId, int contentResId, int iconResId, PendingIntent contentIntent) {
        String title = context.getString(titleResId);
        String content = context.getString(contentResId);
        notify(context, NOTIFY_ID_DEFAULT, title, content, iconResId, contentIntent, NOTIFY_FLAG_DEFAULT);
    }

    public static void notify(Context context, int notifyId, Notification.Builder notifyBuilder) {
        notify(context, notifyId, notifyBuilder.build());
    }

    /**
     * Unlike the other overloads, this ORs auto-cancel into the existing flags, and only when
     * notifyId is -1 or NOTIFY_ID_SYSTEM_VERSION_UPDATE_ALREADY; any other id is posted with its
     * flags untouched, and the id is never replaced by a time-based one.
     */
    public static void notify(Context context, int notifyId, Notification notification) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notifyId == NOTIFY_FLAG_DEFAULT) {
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
        } else if(notifyId == NOTIFY_ID_SYSTEM_VERSION_UPDATE_ALREADY) {
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            notification.vibrate = new long[0];
        }
        notificationManager.notify(notifyId, notification);
    }

    public static void notify(Context context, String title, String content, NotifyIcon notifyIcon, PendingIntent contentIntent) {
        notify(context, NOTIFY_ID_DEFAULT, title, content, notifyIcon, contentIntent, NOTIFY_FLAG_DEFAULT);
    }

    public static void notify(Context context, String title, String content, int iconResId, PendingIntent contentIntent) {
        notify(context, NOTIFY_ID_DEFAULT, title, content, iconResId, contentIntent, NOTIFY_FLAG_DEFAULT);
    }

    /**
     * Picks the white icon on API 21 and later and the normal icon below that.
     */
    private static int getNotificationIcon(int whiteIconResId, int normalIconResId) {
        boolean useWhiteIcon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        return useWhiteIcon ? whiteIconResId : normalIconResId;
    }

    public static Notification.Builder getNotifyBuilder(Context context, String title, String content, NotifyIcon notifyIcon, PendingIntent contentIntent, int appLinkId) {
        Notification.BigTextStyle bigStyle = new Notification.BigTextStyle();
        bigStyle.setBigContentTitle(title);
        bigStyle.bigText(content);

        Notification.Builder notifyBuilder = new Notification.Builder(context)
                .setSmallIcon(getNotificationIcon(notifyIcon.mWhiteIconResId, notifyIcon.mNormalIconResId))
                .setContentTitle(title)
                .setContentText(content)
                .setStyle(bigStyle)
                .setAutoCancel(true)
                .setContentIntent(contentIntent)
                .setPriority(Notification.PRIORITY_MAX);

        // A background color id of 0 or less means none, so no accent color is applied; below API
        // 21 the color is skipped as well.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && notifyIcon.mBackgroundColorId > 0) {
            notifyBuilder.setColor(context.getResources().getColor(notifyIcon.mBackgroundColorId));
        }
        return notifyBuilder;
    }

    public static Notification.Builder getNotifyBuilder(Context context, String title, String content, int iconResId, PendingIntent contentIntent, int appLinkId) {
        Notification.BigTextStyle bigStyle = new Notification.BigTextStyle();
        bigStyle.setBigContentTitle(title);
        bigStyle.bigText(content);

        Notification.Builder notifyBuilder = new Notification.Builder(context)
                .setSmallIcon(iconResId)
                .setContentTitle(title)
                .setContentText(content)
                .setStyle(bigStyle)
                .setAutoCancel(true)
                .setContentIntent(contentIntent)
                .setPriority(Notification.PRIORITY_MAX);
        return notifyBuilder;
    }

    /**
     * Uses request code 0 and no flags, so repeated calls for the same activity match the existing
     * PendingIntent for an equal Intent rather than creating a distinct one.
     */
    public static PendingIntent getPendingIntent(Context context, Class<?> targetActivity) {
        Intent resultIntent = new Intent(context, targetActivity);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return PendingIntent.getActivity(context,
                0,
                resultIntent,
                0);
    }

    public static PendingIntent getPendingIntent(Context context, Intent notifyIntent) {
        // A time-based request code keeps PendingIntents for Intents that differ only in extras
        // apart, because the system treats differing request codes as separate PendingIntents.
        int requestCode = (int) System.currentTimeMillis();
        return PendingIntent.getActivity(context,
                requestCode,
                notifyIntent,
                0);
    }

    /**
     * Below API 23 the active-notification list is not read, so this always returns false there.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean isNotificationExists(Context context, int notifyId) {
        boolean isExist = false;
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // getActiveNotifications lists only this app's posted notifications, and the match is
            // on id alone.
            StatusBarNotification[] notifications = mNotificationManager.getActiveNotifications();
            for (StatusBarNotification notification : notifications) {
                if (notification.getId() == notifyId) {
                    isExist = true;
                    break;
                }
            }
        }
        return isExist;
    }

    /**
     * Cancels only when the id is found among active notifications, so on API 22 and lower nothing
     * is cancelled.
     */
    public static void dismissNotification(Context context, int notifyId) {
        if (isNotificationExists(context, notifyId)) {
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.cancel(notifyId);
        }
    }
}
