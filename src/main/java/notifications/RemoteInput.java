/*
 * Wraps a platform RemoteInput; toPlatform returns the very instance given, with no copy, for
 * NotificationAction to add.
 */
package notifications;

/**
 * A text or data input that a notification action asks for, kept as the platform input it
 * builds into.
 */
public class RemoteInput {
    private final android.app.RemoteInput mRemoteInput;

    public RemoteInput(android.app.RemoteInput remoteInput) {
        mRemoteInput = remoteInput;
    }

    public android.app.RemoteInput toPlatform() {
        return mRemoteInput;
    }
}
