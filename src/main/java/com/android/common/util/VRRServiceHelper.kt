/*
 * Sends a one-way binder notification to the variable refresh rate service when
 * AppFeatureUtils.isNotifyDisplayGestureToHome allows it. The binder is looked up by name on first
 * use and kept, and one shared instance is obtained through the companion SingletonHolder.
 */
package com.android.common.util

import android.os.IBinder
import android.os.Parcel
import android.os.ServiceManager
import android.util.Log
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.OplusExecutors
import com.oplus.quickstep.utils.SingletonHolder

/**
 * [VRRServiceHelper] 使用到可变刷新率的服务
 */
class VRRServiceHelper  {

    /**
     * The lookup runs on first access, which happens inside the posted task. A failed lookup is
     * cached as null, so later calls skip the transaction.
     */
    private val vrrService : IBinder? by lazy {
        return@lazy try {
            ServiceManager.getService(OPLUS_VRR_SERVICE)
        } catch (e: Throwable) {
            Log.d(TAG, "get vrr failed, e=$e")
            null
        }
    }

    fun notifyLauncherEvent() {
        if (!AppFeatureUtils.isNotifyDisplayGestureToHome()) {
            return
        }

        // The work is posted to the UI helper executor, so the caller does not wait on the binder.
        OplusExecutors.getUI_HELPER_EXECUTOR().post {
            LogUtils.d(TAG, "notifyLauncherEvent: $vrrService")
            try {
                val data = Parcel.obtain()
                data.writeInterfaceToken(OPLUS_VRR_SERVICE_INTERFACE) //设置token
                data.writeInt(1) //写入数据的个数
                // FLAG_ONEWAY sends without waiting for a reply, so no reply parcel is passed.
                vrrService?.transact(OPLUS_VRR_SERVICE_TRANSACT_CODE, data, null, IBinder.FLAG_ONEWAY) //发送数据
                data.recycle()
            } catch(e: Throwable) {
                LogUtils.e(TAG, "notifyGestureExit failure, e=$e")
            }
        }
    }

    companion object INSTANCE : SingletonHolder<VRRServiceHelper>(::VRRServiceHelper) {
        private const val TAG = "VRRServiceHelper"
        private const val OPLUS_VRR_SERVICE = "oplus_vrr_service"
        private const val OPLUS_VRR_SERVICE_INTERFACE = "com.oplus.vrr.IOPlusRefreshRate"
        private const val OPLUS_VRR_SERVICE_TRANSACT_CODE = 35
    }
}
