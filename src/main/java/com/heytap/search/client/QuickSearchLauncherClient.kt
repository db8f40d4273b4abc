/*
 * Keeps the launcher connected to the quick-search process. The constructor stores a weak
 * reference to this client in the helper. It also registers a settings observer and a package
 * receiver. Both of these end in connectIfNecessary, which queues the connect or disconnect on the
 * bind executor rather than running it on the caller's thread. reconnectIfNecessary schedules
 * retryConnection on the launcher handler, and retryConnection limits how often connecting is
 * attempted. destroy undoes the registrations, cancels pending tasks, disconnects and resets the
 * retry counters.
 */
package com.heytap.search.client

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.database.ContentObserver
import android.os.SystemClock
import android.provider.Settings
import com.android.common.LauncherApplication
import com.android.common.config.FeatureOption
import com.android.common.util.BrandComponentUtils
import com.android.launcher.Launcher
import com.android.launcher3.Launcher.ACTIVITY_TRACKER
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.OplusExecutors
import quicksearchconnection.QuickSearchConnectionHelper
import quicksearchsupport.QuickSearchSupport
import java.lang.ref.WeakReference

/**
 * QuickSearchLauncherClient——搜索进程的客户端（负责监听搜索进程的各种状态）
 */
class QuickSearchLauncherClient {
    
    // 重连的时间
    private var lastConnectErrorTime = 0L
    
    // 错误的次数
    private var connectErrorCount = 0
    
    
    /**
     * One shared instance is used, so removeCallbacks can cancel an earlier pending retry before a
     * new one is posted.
     */
    private val reconnectRunnable = Runnable { retryConnection() }
    
    // 包变化后延迟连接
    private val delayedConnectTask = Runnable { connectIfNecessary("packageChanged") }
    
    
    /**
     * Fires on the UI helper handler when the secure setting registered in the constructor
     * changes. Support state is refreshed before connecting, so connectIfNecessary sees the new
     * isSupported value. It does nothing unless a Launcher activity is currently created.
     */
    private val settingObserver = object : ContentObserver(
        OplusExecutors.getUI_HELPER_EXECUTOR().getHandler()
    ) {
        override fun onChange(selfChange: Boolean) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i("QuickSearchKeepAlive", "QuickSearchLauncherClient.onChange")
            }
            (ACTIVITY_TRACKER.createdActivity as Launcher?)?.let {
                QuickSearchSupport.update(it)
                connectIfNecessary("switch")
            }
        }
    }
    
    /**
     * Receives only the broadcasts that match the package filter built in the constructor.
     */
    private val packageReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            handlePackageEvent(intent)
        }
    }
    
    
    private val connectionHelper = QuickSearchConnectionHelper.instance
    

    
    
    /**
     * Acts only when the helper reports no connection and the launcher is resumed. Removing before
     * posting keeps at most one retry pending, so repeated calls within 500 ms collapse into one
     * retryConnection.
     */
    fun reconnectIfNecessary(){
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i("QuickSearchKeepAlive", "QuickSearchLauncherClient.reconnectIfNecessary")
        }
        if (!QuickSearchConnectionHelper.checkConnected()) {
            val activity = ACTIVITY_TRACKER.createdActivity as Launcher?
            if (activity?.isResumed == true) {
                activity.mainThreadHandler?.removeCallbacks(reconnectRunnable)
                activity.mainThreadHandler?.postDelayed(reconnectRunnable, 500L)  
            } else if (LogUtils.isLoggableInfo()) {
                LogUtils.i(
                    "QuickSearchKeepAlive",
                    "QuickSearchLauncherClient.reconnectIfNecessary, launcher is not resumed, skip"
                )
            }
        }
    }
    
    // 10 秒内重连超过 3 次则不再重连
    fun retryConnection() {
        // The first call outside a 10000 ms window starts a new window with the count at 0, and
        // each later call inside it adds 1. The calls at counts 1, 2 and 3 still connect. The
        // fifth call in the window reaches 4, gives up, clears the counters and cancels any
        // pending retry.
        val now = SystemClock.elapsedRealtime()
        if (now - lastConnectErrorTime <= 10000) {
            connectErrorCount++
        } else {
            connectErrorCount = 0
            lastConnectErrorTime = now
        }
        if (connectErrorCount > 3) {
            LogUtils.e("QuickSearchKeepAlive","QuickSearchLauncherClient.resetConnectError,connect more times, not connectIfNecessary!")
            connectErrorCount = 0
            lastConnectErrorTime = 0L
            val hp = (ACTIVITY_TRACKER.createdActivity as Launcher?)?.mainThreadHandler
            hp?.removeCallbacks(reconnectRunnable)
        } else {
            connectIfNecessary("reconnect")
        }
        
    }
    
    
    
    fun connectIfNecessary(reason: String) {
       
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i("QuickSearchKeepAlive", "QuickSearchLauncherClient.connectIfNecessary reason:".plus(reason))
        }
        // When quick search is unsupported, any existing connection is torn down instead.
        if(QuickSearchSupport.isSupported) {// 支持快搜时才连接
            
            connectionHelper.let {
                // connect runs on the bind executor, so this method returns before the connection
                // exists.
                val connectRunnable = Runnable { it.connect() }
                OplusExecutors.getBIND_SERVER_EXECUTOR().submit(connectRunnable)
            }
           
        } else {
            disconnect()
        }
    }
    
    
    
    fun disconnect() {
        logConnectionState("disconnectBySelf")
        
        connectionHelper.let {
            // release runs on the caller's thread, while the instance's disconnect is only queued
            // on the bind executor.
            QuickSearchConnectionHelper.release()
            OplusExecutors.getBIND_SERVER_EXECUTOR().submit(Runnable { it.disconnect() })
        }
        
    }

    fun logConnectionState(tag: String) {
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(
                "QuickSearchKeepAlive",
                "QuickSearchLauncherClient.$tag isConnected: ${QuickSearchConnectionHelper.isConnected}"
            )
        }
    }

    /**
     * Reverses everything done in the constructor and the scheduled tasks. Unregistering a
     * receiver that is not registered throws, so this should run once per instance.
     */
    fun destroy() {
        logConnectionState("onDestroyed")
        LauncherApplication.getAppContext().contentResolver.unregisterContentObserver(settingObserver)
        LauncherApplication.getAppContext().unregisterReceiver(packageReceiver)
        LauncherApplication.getAppContext().mainThreadHandler?.removeCallbacks(delayedConnectTask)
        LauncherApplication.getAppContext().mainThreadHandler?.removeCallbacks(reconnectRunnable)
        disconnect()
        connectErrorCount = 0
        lastConnectErrorTime = 0L
    }
    
    
    fun handlePackageEvent(intent: Intent?) {
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i("QuickSearchKeepAlive","QuickSearchLauncherClient.onReceive  intent:$intent")
        }
        // Intents without extras are ignored, whatever their action.
        intent?.extras?.let {
            var needConnect = false
            when (intent.action) {
                // A removal that is part of an update carries EXTRA_REPLACING, so only a plain
                // uninstall triggers a reconnect here.
                Intent.ACTION_PACKAGE_REMOVED ->
                    if (!it.containsKey(Intent.EXTRA_REPLACING)) {
                        needConnect = true
                    }

                Intent.EXTRA_REPLACING -> needConnect = true
                Intent.ACTION_PACKAGE_ADDED -> needConnect = true
            }
            if (needConnect) {
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i("QuickSearchKeepAlive","QuickSearchLauncherClient.onReceive, needConnect")
                }
                // The current connection is dropped at once and the new connect is deferred 2000
                // ms. Re-posting replaces any pending task, so a burst of package events ends in a
                // single connect.
                disconnect() 
                
                val activity = ACTIVITY_TRACKER.createdActivity as Launcher?
                activity?.mainThreadHandler?.removeCallbacks(delayedConnectTask)

                activity?.mainThreadHandler?.postDelayed(delayedConnectTask, 2000L)
            }
        }
    }
    
    init {
        // A weak reference, so the helper does not keep this client alive.
        QuickSearchConnectionHelper.clientRef = WeakReference(this)
        LauncherApplication.getAppContext().contentResolver?.registerContentObserver(
            Settings.Secure.getUriFor("support_quick_search_keep_alive"),false, settingObserver)
        
        // The package is chosen by FeatureOption.isExp. If getString returns null, the filter gets
        // no package part and matches these actions for every package.
        val quickSearchBoxPkgName =
            BrandComponentUtils.getString(
                if (FeatureOption.isExp) {
                    BrandComponentUtils.PACKAGE_QUICK_SEARCH_BOX
                } else {
                    BrandComponentUtils.PACKAGE_GLOBAL_SEARCH
                }
            )
        
        val pi = IntentFilter()
        pi.addDataScheme("package")
        if (quickSearchBoxPkgName != null) {
            pi.addDataSchemeSpecificPart(quickSearchBoxPkgName, 0)
        }
        pi.addAction(Intent.ACTION_PACKAGE_ADDED)
        pi.addAction(Intent.ACTION_PACKAGE_REMOVED)
        pi.addAction(Intent.ACTION_PACKAGE_REPLACED)
        LauncherApplication.getAppContext().registerReceiver(packageReceiver, pi)
        
        
        LogUtils.d("QuickSearchKeepAlive","QuickSearchLauncherClient init end")
        
    }
}
