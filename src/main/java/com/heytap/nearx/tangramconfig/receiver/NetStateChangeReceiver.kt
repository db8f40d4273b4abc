/*
 * Watches connectivity broadcasts and, after a change of network type, asks the config controller
 * to check for updates under rules held in the stored config. onReceive skips the first broadcast
 * it gets and passes each later type to the controller's state listener. When the type changes, it
 * records the new type and posts checkRunnable. The runnable reads the type again and calls
 * checkNetWorkChangeState only if it still equals the recorded type, so a type that changes again
 * during the delay triggers nothing.
 */
package com.heytap.nearx.tangramconfig.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Handler

import com.heytap.nearx.tangramconfig.TangramConfigCtrl
import com.heytap.nearx.tangramconfig.api.NETWORK_UNKNOWN
import com.heytap.nearx.tangramconfig.datasource.DirConfig
import com.heytap.nearx.tangramconfig.device.DeviceInfo

class NetStateChangeReceiver(
        private val cloudConfigCtrl: TangramConfigCtrl,
        private val dirConfig: DirConfig
) : BroadcastReceiver() {

    /**
     * Last network type seen by onReceive; checkRunnable compares the live type against it to tell
     * whether the network has settled.
     */
    private var currNetworkType = NETWORK_UNKNOWN
    /**
     * Starts false so the first broadcast after registration is swallowed; after that it stays
     * true for the life of this receiver.
     */
    private var ignoreFirst = false

    private val checkRunnable = Runnable {
        // Relies on the controller's context, which the !! requires to be set by the time the
        // runnable runs.
        val nowType = DeviceInfo.getNetworkType(cloudConfigCtrl.context!!)
        if (currNetworkType == nowType) {
            cloudConfigCtrl.logger.log("NetStateChangeReceiver", "延时过后判断当前网络状态", throwable = null)
            checkNetWorkChangeState(nowType)
        }
    }

    override fun onReceive(context: Context?, intent: Intent) {
        // 首次注册时收到的广播忽略
        if (!ignoreFirst) {
            ignoreFirst = true
            return
        }
        if (ConnectivityManager.CONNECTIVITY_ACTION == intent.action) {
            cloudConfigCtrl.logger.log("NetStateChangeReceiver", "监听到网络变化", throwable = null)
            val nowType = DeviceInfo.getNetworkType(context!!)

            // The listener hears every reported type, even one equal to the previous type for
            // which no check gets scheduled.
            cloudConfigCtrl.configStateListener().onNetStateChanged(nowType)

            //网络状态发生变化
            if (currNetworkType != nowType) {
                currNetworkType = nowType
                // With product version 0 the check is posted after 1 ms, so a first pull is not
                // held back; otherwise it waits 10 s for the network to settle.
                if (dirConfig.productVersion() == 0) {
                    Handler().apply {
                        removeCallbacks(checkRunnable)
                        postDelayed(checkRunnable, 1)
                    }

                } else {
                    // Returns after currNetworkType has already been updated, so with the switch
                    // off a change is still recorded but no update is triggered.
                    if (!cloudConfigCtrl.networkChangeUpdateSwitch) {
                        return
                    }
                    Handler().apply {
                        removeCallbacks(checkRunnable)
                        postDelayed(checkRunnable, 1000 * 10L)
                    }
                }
            }
        }
    }

    private fun checkNetWorkChangeState(nowType: String) {
        when {
            dirConfig.productVersion() == 0 -> {
                cloudConfigCtrl.logger.log(
                        "NetStateChangeReceiver",
                        "本地没有配置,现在开始拉取... ...",
                        throwable = null
                )
                cloudConfigCtrl.checkUpdate(true)
            }
            else -> {
                // 0 updates on any type except UNKNOWN, 1 only on WIFI, and any other value only
                // logs; for example, state 1 and a switch to a mobile type does nothing.
                when (dirConfig.netWorkChangeState) {
                    0 -> {
                        if ("UNKNOWN" != nowType) {
                            cloudConfigCtrl.logger.log(
                                    "NetStateChangeReceiver",
                                    "配置项设置全网络状态下载.....切换[$nowType]...开始更新",
                                    throwable = null
                            )
                            cloudConfigCtrl.checkUpdate(true)
                        }
                    }
                    1 -> {
                        if ("WIFI" == nowType) {
                            cloudConfigCtrl.logger.log(
                                    "NetStateChangeReceiver",
                                    "配置项设置仅WIFI状态下载.....切换[$nowType]...开始更新",
                                    throwable = null
                            )
                            cloudConfigCtrl.checkUpdate(true)
                        }
                    }
                    else -> {
                        cloudConfigCtrl.logger.log("NetStateChangeReceiver", "当前网络更新类型：${dirConfig.netWorkChangeState}", throwable = null)
                    }
                }
            }
        }
    }
}
