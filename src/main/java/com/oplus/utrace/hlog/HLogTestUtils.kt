/*
 * Provides manual test hooks that provoke failures in the HLog logging path. One throws on the
 * HLogUtils handler thread. Two release a logger while another thread is still writing to it. Each
 * release test blocks on a CountDownLatch, so release runs only after the writer has logged a set
 * number of messages.
 */
package com.oplus.utrace.hlog

import android.content.Context
import android.util.Log

import com.oplus.stdid.bean.StdIDInfo
import com.oplus.stdid.sdk.StdIDSDK

import java.util.concurrent.CountDownLatch

import kotlin.jvm.JvmStatic

object HLogTestUtils {

    @JvmStatic
    fun simulateThreadException() {
        // If thread or handler is null, nothing is posted and no exception is raised.
        HLogUtils.thread?.handler?.post {
            throw IllegalStateException("simulated exception for test 2")
        }
    }

    // Releases the logger while another thread is still writing to it
    @JvmStatic
    fun testHLogNPE(context: Context) {
        StdIDSDK.init(context)
        val logger =
            HLogUtils.buildLogger(
                context,
                StdIDSDK.getStdIds(context, StdIDInfo.Type_OUID or StdIDInfo.Type_DUID),
                HLogUtils.defaultLogPath(context)
            )
                .first
        // A null logger leaves simpleLog null, so every write in the loop becomes a no-op.
        val simpleLog = logger?.i()
        Log.d("UTrace.Sdk.HLogTest", "testHLogNPE() init logger. simpleLog=$simpleLog")
        val latch = CountDownLatch(1)
        Thread {
            for (i in 1..100000) {
                // Counting down at message 5000 lets the waiting thread go on to call e() while up
                // to 95000 writes remain.
                if (i == 5000) {
                    latch.countDown()
                }
                simpleLog?.i("UTrace.Sdk.HLogTest", "testHLogNPE #$i")
            }
            Log.d("UTrace.Sdk.HLogTest", "testHLogNPE() thread ends")
        }.start()
        latch.await()
        Log.d("UTrace.Sdk.HLogTest", "testHLogNPE() invoke release")
        logger?.e()
    }

    // Releases the ULoggerImpl while a thread started from the handler thread is still logging
    @JvmStatic
    fun testHLogNPE2(context: Context) {
        val logger = ULoggerImpl(context)
        Log.d("UTrace.Sdk.HLogTest", "testHLogNPE2() init logger. logger=$logger")
        val latch = CountDownLatch(1)
        HLogUtils.thread?.handler?.post {
            Thread {
                for (i in 1..100000) {
                    // The writer is started from the handler thread. Counting down at message 1000
                    // lets release run with about 99000 writes still to come.
                    if (i == 1000) {
                        latch.countDown()
                    }
                    logger.i("UTrace.Sdk.HLogTest", "testHLogNPE2 #$i")
                }
                Log.d("UTrace.Sdk.HLogTest", "testHLogNPE2() thread ends")
            }.start()
        }
        latch.await()
        Log.d("UTrace.Sdk.HLogTest", "testHLogNPE2() invoke release")
        logger.release()
    }
}
