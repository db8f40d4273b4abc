package i1;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.drawable.Icon;

/** Builds a notification on a channel: icon, title, text, one action, cancelled when tapped. */
public class f_2 {
    private final Context mContext;
    private final Notification.Builder mBuilder;

    public f_2(Context context, String channelId) {
        mContext = context;
        mBuilder = new Notification.Builder(context, channelId);
    }

    /** The small icon. */
    public f_2 i(int iconRes) {
        mBuilder.setSmallIcon(iconRes);
        return this;
    }

    /** The title. */
    public f_2 f(CharSequence title) {
        mBuilder.setContentTitle(title);
        return this;
    }

    /** The text. */
    public f_2 e(CharSequence text) {
        mBuilder.setContentText(text);
        return this;
    }

    /** An action button. */
    public f_2 a(int iconRes, CharSequence title, PendingIntent intent) {
        mBuilder.addAction(new Notification.Action.Builder(
                Icon.createWithResource(mContext, iconRes), title, intent).build());
        return this;
    }

    /** Cancelled when the user taps it. */
    public f_2 h() {
        mBuilder.setAutoCancel(true);
        return this;
    }

    public Notification b() {
        return mBuilder.build();
    }
}
