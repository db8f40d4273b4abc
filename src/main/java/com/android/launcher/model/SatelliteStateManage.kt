/*
 * Tracks three satellite flags (mode, radio, service) reported by a SatelliteProxy and turns
 * changes into launcher model updates. initSatelliteProxy must run first: it stores the
 * application context, creates the callback and connects. Once the proxy arrives, it registers the
 * callback on the main executor. Mode and service callbacks write their flag and then call
 * updateSatelliteBadge, which queues an UpdateSatelliteBadgeTask on the model.
 * isDisplaySatelliteBadge combines the three flags, and getInstance supplies one shared instance.
 */
package com.android.launcher.model

import android.content.Context
import android.os.Process
import com.android.launcher3.LauncherAppState
import com.oplus.basecommon.log.LogUtils
import com.oplus.evolution.EvolutionConnector
import com.oplus.evolution.EvolutionException
import com.oplus.evolution.SatelliteCallback
import com.oplus.evolution.SatelliteProxy
import com.oplus.evolution.SatelliteServiceState

/**
 * 卫星状态的管理类。用于处理和管理卫星服务状态的更新。
 */
class SatelliteStateManage {

    /**
     * Set only by initSatelliteProxy; while it is null, updateSatelliteBadge only logs and
     * returns.
     */
    var mContext: Context? = null
    /**
     * Assigned asynchronously inside the connect callback, so it stays null until the connection
     * delivers a proxy.
     */
    var mProxy: SatelliteProxy? = null
    var mConnector: EvolutionConnector? = null
    var mCallback: SatelliteStateCallback? = null

    /**
     * All three flags start false, so the badge stays hidden until every callback has reported
     * true at least once.
     */
    var mIsSatelliteModeState: Boolean = false
    var mIsSatelliteRadioState: Boolean = false
    var mIsSatelliteServiceState: Boolean = false

    //初始化 SatelliteProxy
    fun initSatelliteProxy(context: Context) {
        mContext = context.applicationContext
        mCallback = SatelliteStateCallback()
        try {
            LogUtils.i(TAG, " initSatelliteProxy evolution framework")
            mConnector = EvolutionConnector(context)
            // The proxy arrives later through this lambda. The outer catch only covers exceptions
            // thrown while starting the connection; registration failures are caught inside the
            // lambda.
            mConnector!!.connect { satelliteProxy ->
                try {
                    mProxy = satelliteProxy
                    LogUtils.i(TAG, " initSatelliteProxy register callback to evolution framework")
                    mProxy?.registerStatelliteCallback(
                        context.mainExecutor,
                        mCallback
                    )
                } catch (e: EvolutionException) {
                    LogUtils.e(TAG, " register evolution callback failed code = " + e.code)
                }
            }
        } catch (e: EvolutionException) {
            LogUtils.e(TAG, " connect to evolution framework exception code = " + e.code)
        }
    }

    //返回是否显示卫星图标
    fun isDisplaySatelliteBadge(): Boolean {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                TAG,
                " isDisplaySatelliteBadge =  mIsSatelliteModeState = " + mIsSatelliteModeState +
                    "   mIsSatelliteRadioState = " + mIsSatelliteRadioState +
                    "  mIsSatelliteServiceState = " + mIsSatelliteServiceState
            )
        }
        // Requires all three flags; for example, mode on and service in but radio unavailable
        // gives false.
        return mIsSatelliteModeState && mIsSatelliteRadioState && mIsSatelliteServiceState
    }

    //解注册卫星回调
    fun unregisterSatelliteCallback() {
        try {
            // Skipped when connect never delivered a proxy, so the call does nothing in that case.
            if (mProxy != null) {
                mProxy?.unregisterSatelliteCallback()
            }
        } catch (ex: EvolutionException) {
            LogUtils.e(TAG, " unregisterSatelliteCallback ex = " + ex.code)
        }
    }

    //更新卫星图标
    fun updateSatelliteBadge() {
        if (mContext == null) {
            LogUtils.i(TAG, " updateSatelliteBadge context is empty")
            return
        }
        // The update is queued on the launcher model rather than done here, and the task scans
        // items for the current process user only.
        val launcherAppState = LauncherAppState.getInstance(mContext)
        launcherAppState.model.enqueueModelUpdateTask(
            UpdateSatelliteBadgeTask(
                Process.myUserHandle(),
                mContext
            )
        )
    }

    //卫星状态回调类
    inner class SatelliteStateCallback :
        SatelliteCallback(),
        SatelliteCallback.ModeStateChangedListener,
        SatelliteCallback.ServiceStateChangedListener,
        SatelliteCallback.RadioStateChangedListener {
        override fun onModeStateStateChanged(mode: Int, enable: Boolean) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, " onModeStateStateChanged : mode = " + mode + " enable = " + enable)
            }
            // A mode change triggers a refresh, so the badge can appear or disappear right away.
            mIsSatelliteModeState = enable
            updateSatelliteBadge()
        }

        override fun onRadioStateChanged(avalible: Boolean, refresh: Boolean) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, " onRadioStateChanged : avalible = " + avalible + "  refresh = " + refresh + " ")
            }
            // Unlike the other two callbacks, this one does not call updateSatelliteBadge, so the
            // new value only shows up on the next refresh triggered by a mode or service change.
            mIsSatelliteRadioState = avalible
        }

        override fun onServiceStateChanged(serviceState: SatelliteServiceState) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, " onServiceStateChanged : serviceState = " + serviceState.isInservice)
            }
            mIsSatelliteServiceState = serviceState.isInservice
            updateSatelliteBadge()
        }
    }

    companion object {

        private const val TAG = "SatelliteStateManage"
        private var sInstance: SatelliteStateManage? = null
        //单例模式
        @JvmStatic
        fun getInstance(): SatelliteStateManage {
            if (sInstance == null) {
                synchronized(SatelliteStateManage::class.java) {
                    if (sInstance == null) sInstance =
                        SatelliteStateManage()
                }
            }
            return sInstance!!
        }
    }
}
