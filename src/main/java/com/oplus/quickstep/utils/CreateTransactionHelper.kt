/*
 * Hands out SurfaceTransaction objects from a pool capped at MAX_TRANSACTION_COUNT, reusing the
 * oldest once full; calls synchronize on the helper instance.
 */
package com.oplus.quickstep.utils

import com.android.quickstep.util.SurfaceTransaction
import java.util.LinkedList

class CreateTransactionHelper {
    companion object{
        private const val MAX_TRANSACTION_COUNT: Int = 10
    }

    private val mTransactionQueue: LinkedList<SurfaceTransaction> = LinkedList<SurfaceTransaction>()

    public fun createSurfaceTransaction(): SurfaceTransaction {
        synchronized(this) {
            val t: SurfaceTransaction
            // With 10 queued, the head is popped and re-added at the tail, so the 11th call
            // returns the first transaction created and the 12th the second.
            if (!mTransactionQueue.isEmpty() && mTransactionQueue.size >= MAX_TRANSACTION_COUNT) {
                t = mTransactionQueue.pop()
                mTransactionQueue.add(t)
            } else {
                t = SurfaceTransaction()
                mTransactionQueue.add(t)
            }
            return t
        }
    }
}
