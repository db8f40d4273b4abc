// Stand-in for the window manager shell's com.android.wm.shell.shared.TransactionPool (system UI):
// reuses released surface transactions.
package com.android.wm.shell.shared;

import android.view.SurfaceControl;

import java.util.ArrayDeque;

public class TransactionPool {
    private final ArrayDeque<SurfaceControl.Transaction> mPool = new ArrayDeque<>();

    public synchronized SurfaceControl.Transaction acquire() {
        SurfaceControl.Transaction t = mPool.poll();
        return t != null ? t : new SurfaceControl.Transaction();
    }

    /**
     * Keeps every released transaction without bound; the shell's pool keeps a few and closes the
     * rest.
     */
    public synchronized void release(SurfaceControl.Transaction t) {
        mPool.push(t);
    }
}
