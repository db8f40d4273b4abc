/*
 * Wraps a platform Notification.Builder bound to one channel. Each setter forwards to it and
 * returns this so calls chain, and build produces the notification. The context is kept only to
 * turn an action's icon resource into an Icon.
 */
package i1;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.drawable.Icon;

/** Builds a notification on a channel: icon, title, text, one action, cancelled when tapped. */
public class ChannelNotificationBuilder {
    private final Context mContext;
    private final Notification.Builder mBuilder;

    public ChannelNotificationBuilder(Context context, String channelId) {
        mContext = context;
        // This builder constructor takes the channel id and needs API 26. On those versions the
        // channel must already exist for the notification to show.
        mBuilder = new Notification.Builder(context, channelId);
    }

    /** The small icon. */
    public ChannelNotificationBuilder setSmallIcon(int iconRes) {
        mBuilder.setSmallIcon(iconRes);
        return this;
    }

    /** The title. */
    public ChannelNotificationBuilder setContentTitle(CharSequence title) {
        mBuilder.setContentTitle(title);
        return this;
    }

    /** The text. */
    public ChannelNotificationBuilder setContentText(CharSequence text) {
        mBuilder.setContentText(text);
        return this;
    }

    /** An action button. */
    public ChannelNotificationBuilder addAction(int iconRes, CharSequence title, PendingIntent intent) {
        // createWithResource resolves the icon in the package of the context stored by the
        // constructor.
        mBuilder.addAction(new Notification.Action.Builder(
                Icon.createWithResource(mContext, iconRes), title, intent).build());
        return this;
    }

    /** Cancelled when the user taps it. */
    public ChannelNotificationBuilder setAutoCancel() {
        mBuilder.setAutoCancel(true);
        return this;
    }

    /**
     * Can be called again after further setter calls; each call builds from the builder's current
     * settings.
     */
    public Notification build() {
        return mBuilder.build();
    }
}
