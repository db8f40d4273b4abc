/*
 * Checks OCDHandlerExecutor: tasks run on a thread named after the queue, and a task submitted
 * from that thread runs inline instead of being queued. shutdown is refused. The latch lets the
 * test thread wait up to five seconds for the outer task before reading the order.
 */
package com.oplus.basecommon.thread

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class OCDHandlerExecutorTest {

    @Test
    fun runsOnItsQueueAndInlineFromIt() {
        val executor = OCDHandlerExecutor("test-queue")
        // Synchronized because the queue's thread writes the list and the test thread reads it.
        val order = Collections.synchronizedList(mutableListOf<String>())
        val done = CountDownLatch(1)
        executor.execute {
            order.add("outer:" + Thread.currentThread().name)
            // Already on the queue's thread: runs at once, before the outer task goes on.
            executor.execute { order.add("inner") }
            order.add("after")
            done.countDown()
        }
        done.await(5, TimeUnit.SECONDS)
        assertEquals(listOf("outer:test-queue", "inner", "after"), order)
    }

    @Test(expected = UnsupportedOperationException::class)
    fun cannotBeShutDown() {
        OCDHandlerExecutor("test-queue-2").shutdown()
    }
}
