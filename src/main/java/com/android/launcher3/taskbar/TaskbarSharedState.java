/*
 * Holds plain taskbar state fields plus a bitmask of runtime flags guarded by one lock. Listeners
 * for flag changes are kept only through weak references, so registering one does not keep it
 * alive, and adding a listener already present by identity does nothing. updateTaskbarRuntimeFlags
 * sets or clears bits, and only when the mask actually changes does it log, notify each still-live
 * listener synchronously and then prune entries whose referent was collected.
 * hasTaskbarRuntimeFlags reads the mask under the same lock.
 */
package com.android.launcher3.taskbar;

import android.os.Debug;

import com.oplus.basecommon.log.LogUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TaskbarSharedState {
    public long sysuiStateFlags;
    /**
     * Bit value passed to updateTaskbarRuntimeFlags and hasTaskbarRuntimeFlags; flags combine as
     * bits in mTaskbarStateFlags.
     */
    public static final long TASKBAR_RUNTIME_FLAG_LAUNCHING_APP = 0x1;
    private final Object mTaskbarStateFlagsUpdateLock = new Object();
    private final List<WeakReference<OnTaskbarRuntimeFlagsChangedListener>> mOnTaskbarRuntimeFlagsChangedListenerList = new ArrayList<>();
    public boolean setupUIVisible = false;
    public boolean allAppsVisible = false;
    public Boolean taskbarWasStashedAuto = true;
    private boolean mTaskbarWasPinned = false;
    /**
     * Bitmask of runtime flags; written only inside the lock in updateTaskbarRuntimeFlags.
     */
    private volatile long mTaskbarStateFlags = 0;

    public interface OnTaskbarRuntimeFlagsChangedListener {
        void onTaskbarRuntimeFlagsChanged(long flags, boolean enabled);
    }

    private static boolean isReferenceCleared(WeakReference prev) {
        return prev.get() == null;
    }

    public void addOnTaskbarRuntimeFlagsChangedListener(OnTaskbarRuntimeFlagsChangedListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (this.mTaskbarStateFlagsUpdateLock) {
            boolean exists = false;
            // Linear identity scan; without it the same listener could be stored twice and
            // notified twice per change.
            Iterator<WeakReference<OnTaskbarRuntimeFlagsChangedListener>> it = this.mOnTaskbarRuntimeFlagsChangedListenerList.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                } else if (it.next().get() == listener) {
                    exists = true;
                    break;
                }
            }
            if (!exists) {
                this.mOnTaskbarRuntimeFlagsChangedListenerList.add(new WeakReference<>(listener));
            }
        }
    }

    public boolean getTaskbarWasPinned() {
        return this.mTaskbarWasPinned;
    }

    /**
     * True if any bit of flag is set, so for a multi-bit argument one matching bit is enough.
     */
    public boolean hasTaskbarRuntimeFlags(long flag) {
        boolean hasFlags;
        synchronized (this.mTaskbarStateFlagsUpdateLock) {
            hasFlags = (this.mTaskbarStateFlags & flag) != 0;
        }
        return hasFlags;
    }

    public void removeOnTaskbarRuntimeFlagsChangedListener(OnTaskbarRuntimeFlagsChangedListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (this.mTaskbarStateFlagsUpdateLock) {
            // Matches by identity; since listener is non-null, cleared references are not removed
            // here but are pruned after the next notification.
            this.mOnTaskbarRuntimeFlagsChangedListenerList.removeIf(prev -> isSameListener(listener, prev));
        }
    }

    private static boolean isSameListener(OnTaskbarRuntimeFlagsChangedListener listener, WeakReference prev) {
        return prev.get() == listener;
    }

    public void setTaskbarWasPinned(boolean value) {
        this.mTaskbarWasPinned = value;
    }

    public void updateTaskbarRuntimeFlags(long flag, boolean enable) {
        synchronized (this.mTaskbarStateFlagsUpdateLock) {
            // Intrinsic locks are reentrant, so calling hasTaskbarRuntimeFlags while holding the
            // lock does not deadlock. Enabling a set flag or disabling an unset one skips logging
            // and notification.
            if (enable && hasTaskbarRuntimeFlags(flag)) {
                return;
            }
            if (enable || hasTaskbarRuntimeFlags(flag)) {
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i("TaskbarSharedState", "updateTaskbarRuntimeFlags:" + flag + ", enable=" + enable + ", caller:" + Debug.getCallers(5));
                }
                if (enable) {
                    this.mTaskbarStateFlags |= flag;
                } else {
                    // flag ^ -1 is the bitwise complement; for a mask of 0x1 and flag 0x1 this
                    // gives ...FFFE & 0x1 = 0.
                    this.mTaskbarStateFlags = (flag ^ (-1)) & this.mTaskbarStateFlags;
                }
                // Listeners run on the caller's thread with the lock held, so a listener that
                // calls back into this object re-enters the same lock.
                this.mOnTaskbarRuntimeFlagsChangedListenerList.forEach(prev -> notifyListener(flag, enable, prev));
                // Drop entries whose listener has been garbage collected
                this.mOnTaskbarRuntimeFlagsChangedListenerList.removeIf(TaskbarSharedState::isReferenceCleared);
            }
        }
    }

    private static void notifyListener(long flag, boolean enable, WeakReference prev) {
        if (prev.get() != null) {
            ((OnTaskbarRuntimeFlagsChangedListener) prev.get()).onTaskbarRuntimeFlagsChanged(flag, enable);
        }
    }
}
