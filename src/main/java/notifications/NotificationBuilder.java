/*
 * Callers fill the public fields, add flags through setFlag, and add entries to actions and
 * extras(); build reads all of them at the moment it runs.
 */
package notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Collects the parts of a notification in public fields (the icon and flags go into
 * {@link #notification}) and builds the platform notification from them.
 */
public class NotificationBuilder {
    /** Longest text a notification keeps; longer texts are cut. */
    private static final int MAX_CHARSEQUENCE_LENGTH = 5 * 1024;

    private final Context mContext;
    private final Bundle mExtras = new Bundle();
    public final Notification notification = new Notification();
    public final ArrayList<NotificationAction> actions = new ArrayList<>();
    public String channelId;
    public CharSequence contentTitle;
    public CharSequence contentText;
    public PendingIntent contentIntent;

    public NotificationBuilder(Context context, String channelId) {
        mContext = context;
        this.channelId = channelId;
    }

    public static CharSequence limitLength(CharSequence cs) {
        // Keeps the first 5120 chars, so a 6000-char text loses its last 880; null passes through,
        // and build does not apply this itself.
        if (cs != null && cs.length() > MAX_CHARSEQUENCE_LENGTH) {
            return cs.subSequence(0, MAX_CHARSEQUENCE_LENGTH);
        }
        return cs;
    }

    public void setFlag(int flag) {
        // Flags are ORed in, so they only accumulate here.
        notification.flags |= flag;
    }

    public Bundle extras() {
        // The live bundle is returned, so entries put into it before build are included.
        return mExtras;
    }

    public Notification build() {
        Notification.Builder builder = new Notification.Builder(mContext, channelId)
                .setSmallIcon(notification.icon)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setContentIntent(contentIntent)
                .addExtras(mExtras);
        for (NotificationAction action : actions) {
            builder.addAction(action.toPlatform());
        }
        Notification built = builder.build();
        // Flags are ORed on after the builder's own build, so those from setFlag join the ones the
        // builder set.
        built.flags |= notification.flags;
        return built;
    }
}
