/*
 * One process-wide flag behind a singleton; both accessors synchronize on the instance, so a value
 * set on one thread is seen on others.
 */
package com.android.launcher2.utils;

/** Whether the launcher holds the system home key for itself (then the key does not go home). */
public class SystemHomeKeyBlockManager {

    private static final SystemHomeKeyBlockManager INSTANCE = new SystemHomeKeyBlockManager();

    /**
     * False until blockSystemHomeKey(true) is called.
     */
    private boolean mBlocked;

    public static SystemHomeKeyBlockManager getInstance() {
        return INSTANCE;
    }

    public synchronized void blockSystemHomeKey(boolean block) {
        mBlocked = block;
    }

    public synchronized boolean isSystemHomeKeyBlocked() {
        return mBlocked;
    }
}
