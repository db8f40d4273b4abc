package androidx.appcompat.widget;

import android.util.Log;

import com.android.launcher3.views.ActivityContext;

/** Error logging, centring arithmetic and the two-panel check the launcher screens share. */
public final class a_2 {
    private a_2() {
    }

    /** Logs an error with the throwable (or other cause) appended. */
    public static void b(String message, String tag, Object cause) {
        if (cause instanceof Throwable) {
            Log.e(tag, message + cause, (Throwable) cause);
        } else {
            Log.e(tag, message + cause);
        }
    }

    /** Start of an item of the given size centred in the total, moved by the offset. */
    public static int a(int total, int size, int divisor, int offset) {
        return (total - size) / divisor + offset;
    }

    /** Whether the launcher lays its pages out in two panels side by side. */
    public static boolean c(ActivityContext launcher) {
        return launcher != null && launcher.getDeviceProfile().config().isTwoPanels();
    }
}
