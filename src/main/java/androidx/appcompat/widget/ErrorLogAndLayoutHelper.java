/*
 * Holds stateless helpers that are used independently: the logger branches on the cause's runtime
 * type, and the layout helpers do integer math or read the device profile.
 */
package androidx.appcompat.widget;

import android.util.Log;

import com.android.launcher3.views.ActivityContext;

/** Error logging, centring arithmetic and the two-panel check the launcher screens share. */
public final class ErrorLogAndLayoutHelper {
    private ErrorLogAndLayoutHelper() {
    }

    /** Logs an error with the throwable (or other cause) appended. */
    public static void logError(String message, String tag, Object cause) {
        // Only a Throwable goes to the three-argument Log.e, so its stack trace is logged; other
        // causes, null included, appear only as text.
        if (cause instanceof Throwable) {
            Log.e(tag, message + cause, (Throwable) cause);
        } else {
            Log.e(tag, message + cause);
        }
    }

    /** Start of an item of the given size centred in the total, moved by the offset. */
    public static int centeredStart(int total, int size, int divisor, int offset) {
        // Integer division truncates: total 10, size 3, divisor 2, offset 1 gives 7/2 + 1 = 4.
        return (total - size) / divisor + offset;
    }

    /** Whether the launcher lays its pages out in two panels side by side. */
    public static boolean isTwoPanels(ActivityContext launcher) {
        // A null launcher gives false rather than throwing.
        return launcher != null && launcher.getDeviceProfile().config().isTwoPanels();
    }
}
