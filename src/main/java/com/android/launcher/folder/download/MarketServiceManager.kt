/*
 * Registry of market service clients for the whole process, which unbinds all of them together
 * after a delay. Clients add and remove themselves. registerDelayUnBindService arms a main-looper
 * alarm when at least one client is still binding. When the alarm fires, every registered client
 * is told to unbind. The copy-on-write list lets the alarm iterate while clients change.
 */
package com.android.launcher.folder.download

import android.content.Context
import android.os.Looper
import com.android.common.config.ConfigLogUtils
import com.android.launcher3.Alarm
import com.android.launcher3.OnAlarmListener
import java.util.concurrent.CopyOnWriteArrayList

class MarketServiceManager {

    interface IMarketServiceClient {
        fun unbindService()
        fun isBinding(): Boolean
    }

    private val serviceClients = CopyOnWriteArrayList<IMarketServiceClient>()

    private val alarm: Alarm = Alarm(true, Looper.getMainLooper())

    /**
     * Walks a snapshot of the list, so a client removed during the walk is still told to unbind
     * this time.
     */
    private val unbindService = OnAlarmListener {
        ConfigLogUtils.logInt(serviceClients.size, "unBindService, serviceClients.size = ", TAG)
        for (client in serviceClients) {
            client.unbindService()
        }
    }

    companion object {

        private const val TAG = "MarketServiceManager"

        /**
         * Delay in milliseconds, so unbinding happens one second after scheduling.
         */
        private const val UN_BIND_SERVICE_TIME = 1000L

        private var mInstance: MarketServiceManager? = null

        @JvmStatic
        fun getInstance(): MarketServiceManager {
            // Double-checked lazy creation, where the class lock guards the first construction.
            if (mInstance == null) {
                synchronized(MarketServiceManager::class.java) {
                    if (mInstance == null) {
                        mInstance = MarketServiceManager()
                    }
                }
            }
            return mInstance!!
        }

    }

    fun addServiceClient(client: IMarketServiceClient?) {
        if (client != null) {
            // Duplicates are skipped so that each client is unbound only once per alarm.
            if (serviceClients.contains(client)) {
                return
            }
            ConfigLogUtils.logInt(
                client.hashCode(),
                "addServiceClient client = ",
                TAG
            )
            serviceClients.add(client)
        }
    }

    fun removeServiceClient(client: IMarketServiceClient?) {
        if (client != null) {
            serviceClients.remove(client)
            ConfigLogUtils.logInt(
                client.hashCode(),
                "removeServiceClient client = ",
                TAG
            )
        }
    }

    fun registerDelayUnBindService(context: Context?) {
        // A null context returns without scheduling anything.
        if (context == null) {
            return
        }
        // One binding client is enough to arm the alarm, and the loop breaks so the alarm is set
        // at most once per call. If no client is binding, nothing is scheduled.
        for (client in serviceClients) {
            if (client.isBinding()) {
                alarm.setOnAlarmListener(unbindService)
                alarm.setAlarm(UN_BIND_SERVICE_TIME)
                break
            }
        }
    }
}
