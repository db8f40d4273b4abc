// Stand-in for the car head unit's vendor framework: the link to its control unit. This machine
// has no control unit, so opening the link fails and nothing written reaches a device; handlers
// are kept as registered.
package android.tw.john;

import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

public class TWUtil {
    private static final int NO_DEVICE = -1;

    private final Map<String, Handler> mHandlers = new HashMap<>();
    private final int mCacheCount;
    private short[] mCommands;

    public TWUtil() {
        this(0);
    }

    public TWUtil(int cacheCount) {
        mCacheCount = cacheCount;
    }

    /** Opens the link for the given commands: 0 on success. */
    public int open(short[] commands) {
        mCommands = commands;
        return NO_DEVICE;
    }

    public void start() {
    }

    public void stop() {
    }

    public void close() {
        mCommands = null;
    }

    public void addHandler(String tag, Handler handler) {
        mHandlers.put(tag, handler);
    }

    public void removeHandler(String tag) {
        mHandlers.remove(tag);
    }

    public int write(int command) {
        return NO_DEVICE;
    }

    public int write(int command, int arg1) {
        return NO_DEVICE;
    }

    public int write(int command, int arg1, int arg2) {
        return NO_DEVICE;
    }

    public int write(int command, int arg1, int arg2, Object data) {
        return NO_DEVICE;
    }
}
