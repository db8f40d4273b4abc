/*
 * Hands window container transactions to a WindowOrganizer and runs surface work after them. Both
 * kinds of work are posted to one executor, so they share its order. queue posts the apply of a
 * non-empty transaction. runInSync posts a task that lends a pooled SurfaceControl.Transaction to
 * the caller's runnable, applies it and returns it to the pool.
 */
package com.oplus.quickstep.taskviewremoteanim.common;

import android.view.SurfaceControl;
import android.window.WindowContainerTransaction;
import android.window.WindowOrganizer;

import com.android.wm.shell.common.HandlerExecutor;
import com.android.wm.shell.shared.TransactionPool;

/**
 * The task views' queue of window container transactions, after the shell's queue of that name:
 * each transaction goes to the window organizer in the order queued, on the given executor, and
 * surface work asked for with {@link #runInSync} runs after the transactions queued before it.
 */
public final class SyncTransactionQueue {
    private final TransactionPool mTransactionPool;
    private final HandlerExecutor mExecutor;
    /**
     * Each queue owns its own organizer, and every applyTransaction goes through it.
     */
    private final WindowOrganizer mOrganizer = new WindowOrganizer();

    /** Surface work that needs a transaction applied together with the synced change. */
    public interface TransactionRunnable {
        void runWithTransaction(SurfaceControl.Transaction t);
    }

    public SyncTransactionQueue(TransactionPool pool, HandlerExecutor executor) {
        mTransactionPool = pool;
        mExecutor = executor;
    }

    /** Applies [wct] after the transactions queued before it; an empty one is dropped. */
    public void queue(WindowContainerTransaction wct) {
        if (wct == null || wct.isEmpty()) {
            return;
        }
        mExecutor.execute(() -> mOrganizer.applyTransaction(wct));
    }

    /** Runs [runnable] with a pooled transaction once the queued transactions are applied. */
    public void runInSync(TransactionRunnable runnable) {
        mExecutor.execute(() -> {
            // Apply comes before release, so the transaction goes back to the pool only once its
            // changes are sent.
            SurfaceControl.Transaction t = mTransactionPool.acquire();
            runnable.runWithTransaction(t);
            t.apply();
            mTransactionPool.release(t);
        });
    }
}
