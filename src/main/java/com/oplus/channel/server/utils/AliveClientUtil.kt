/*
 * Binds to a fixed service class inside the given package, waits up to five seconds for the
 * connection, and unbinds as soon as it connects. bindService makes a fresh one-count latch, binds
 * through the injected user context when there is one and the plain context otherwise, then blocks
 * on the latch. The connection callback counts the latch down and unbinds through the same choice
 * of context. The latch and the connection object are shared by all calls on one instance, so a
 * second call replaces the first call's latch. Binding is tried only when
 * PullAliveServiceAboutUtil.isLessThanVersionQ() returns true; otherwise the result is false.
 */
package com.oplus.channel.server.utils

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import com.oplus.channel.server.IUserContext
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class AliveClientUtil {
    companion object {
        private const val TIME_OUT_IN_SECOND = 5L
        const val PULL_ALIVE_SERVICE_NAME = "com.oplus.channel.client.service.PullAliveService"
        const val TAG = "AliveClientUtil"
    }

    private val context by ServerDI.inject<Context>()

    private val userContext by ServerDI.injectNullable<IUserContext>()

    /**
     * Reassigned by each bindService call and counted down from onServiceConnected; it is never
     * set back to null.
     */
    private var countDownLatch :CountDownLatch? = null

    /**
     * Any error from unbinding is logged at debug level and swallowed.
     */
    private fun unbindService() {
        try {
            if (userContext != null) {
                userContext!!.unbindService(mConnection)
            } else {
                context.unbindService(mConnection)
            }
        } catch (e: Throwable) {
            LogUtil.d(TAG, "unbindService() e:${e.message}")
        }
    }

    private var mConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, serviceIBinder: IBinder) {
            LogUtil.d(TAG, "onServiceConnected:[$name]")
            countDownLatch?.countDown()
            unbindService()
        }

        override fun onServiceDisconnected(name: ComponentName) {
            LogUtil.d(TAG, "onServiceDisconnected:[$name]")
        }
    }

    /**
     * Blocks the calling thread for up to five seconds until the connection arrives.
     */
    fun bindService(packageName: String): Boolean? {
        LogUtil.d(TAG,"bindService: $packageName")
        if (PullAliveServiceAboutUtil.isLessThanVersionQ()) {
            try {
                countDownLatch = CountDownLatch(1)
                val aliveServiceIntent = Intent()
                aliveServiceIntent.component = ComponentName(packageName, PULL_ALIVE_SERVICE_NAME)
                if (userContext != null) {
                    userContext!!.bindService(aliveServiceIntent, mConnection, Context.BIND_AUTO_CREATE)
                } else {
                    context.bindService(aliveServiceIntent, mConnection, Context.BIND_AUTO_CREATE)
                }
                // True if onServiceConnected counted down within five seconds, false on timeout;
                // the latch was just set, so null does not occur here.
                return countDownLatch?.await(TIME_OUT_IN_SECOND, TimeUnit.SECONDS)
            } catch (e: Throwable) {
                LogUtil.d(TAG, "bindService() e:${e.message}")
                // Any failure while binding or waiting, interruption included, is reported as
                // false.
                return false
            }
        }else{
            LogUtil.d(TAG, "bindService is not op")
        }
        return false
    }
    
}
