// Stand-in for the window manager shell's com.android.wm.shell.common.SyncTransactionQueue
// (system UI): runs surface work in step with window container transactions. Here there is no
// window organizer to sync with, so queued work runs at once in a transaction it applies.
package com.android.wm.shell.common;

import android.view.SurfaceControl;

public class SyncTransactionQueue {
    /** Surface work that needs the transaction of the synced change. */
    public interface TransactionRunnable {
        void runWithTransaction(SurfaceControl.Transaction t);
    }

    public void runInSync(TransactionRunnable runnable) {
        SurfaceControl.Transaction t = new SurfaceControl.Transaction();
        runnable.runWithTransaction(t);
        t.apply();
    }
}
