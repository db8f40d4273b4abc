/*
 * Holds one action's parts in public final fields and turns them into a platform action built on
 * an Icon, its extras and its inputs.
 */
package notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.graphics.drawable.Icon;
import android.os.Bundle;

/** One button of a notification: title, the intent it sends, and the inputs it asks for. */
public class NotificationAction {
    public final Icon icon;
    public final CharSequence title;
    public final PendingIntent actionIntent;
    public final Bundle extras;
    public final RemoteInput[] remoteInputs;
    public final RemoteInput[] dataOnlyRemoteInputs;
    public final boolean allowGeneratedReplies;
    public final boolean showsUserInterface;

    public NotificationAction(Icon icon, CharSequence title, PendingIntent actionIntent,
            Bundle extras, RemoteInput[] remoteInputs, RemoteInput[] dataOnlyRemoteInputs,
            boolean allowGeneratedReplies, boolean showsUserInterface) {
        this.icon = icon;
        this.title = title;
        this.actionIntent = actionIntent;
        // A null extras becomes an empty Bundle, so toPlatform always has one to add.
        this.extras = extras != null ? extras : new Bundle();
        this.remoteInputs = remoteInputs;
        this.dataOnlyRemoteInputs = dataOnlyRemoteInputs;
        this.allowGeneratedReplies = allowGeneratedReplies;
        this.showsUserInterface = showsUserInterface;
    }

    /**
     * Package-private; NotificationBuilder.build calls it for each of its actions, in list order.
     */
    Notification.Action toPlatform() {
        Notification.Action.Builder builder = new Notification.Action.Builder(icon, title, actionIntent)
                .addExtras(extras)
                .setAllowGeneratedReplies(allowGeneratedReplies);
        // Regular inputs go before data-only ones, each array in its own order; a null array is
        // skipped, but a null element inside one throws.
        for (RemoteInput[] inputs : new RemoteInput[][] {remoteInputs, dataOnlyRemoteInputs}) {
            if (inputs != null) {
                for (RemoteInput input : inputs) {
                    builder.addRemoteInput(input.toPlatform());
                }
            }
        }
        return builder.build();
    }
}
