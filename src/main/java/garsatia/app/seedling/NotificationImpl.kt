/*
 * Connects a Garsatia notification to a Seedling SDK card along the same path as the gadget
 * bridge. The engine type is converted, the SDK is initialized asynchronously, and a manager for
 * the entrance type starts the card from the notification view info. The loaded card is kept in
 * the seedling field for the lifecycle calls. Each load outcome is logged and then reported
 * through the OnLoadCallback, and data the card pushes goes to the registered
 * NotificationDataCallback.
 */
package garsatia.app.seedling

import android.content.Context
import android.os.Bundle
import android.view.View

import com.oplus.seedling.sdk.SeedlingSdk
import com.oplus.seedling.sdk.callback.InitCallback
import com.oplus.seedling.sdk.entity.EngineType
import com.oplus.seedling.sdk.manager.ISeedlingManager
import com.oplus.seedling.sdk.seedling.ISeedling
import com.oplus.seedling.sdk.seedling.SeedlingCallback
import com.oplus.seedling.sdk.seedling.SeedlingIntent
import com.oplus.seedling.sdk.seedling.SeedlingUIData

import garsatia.app.IGarsatiaService
import garsatia.app.Notification
import garsatia.app.NotificationDataCallback
import garsatia.app.OnLoadCallback
import garsatia.app.bean.Configuration
import garsatia.app.bean.GarsatiaUIData
import garsatia.app.manager.ServiceManagerProxy
import garsatia.app.notification.NotificationViewInfo

import r7.CardSdkLog as LogHolder

class NotificationImpl(
    private val context: Context,
    private val notificationViewInfo: NotificationViewInfo,
    private val configuration: Configuration,
    proxy: ServiceManagerProxy
) : IGarsatiaService, Notification {

    companion object {
        private const val TAG = "GadgetImpl"
    }

    private var dataCallback: NotificationDataCallback? = null
    /**
     * Set only when the card finishes loading. It stays null if any load step fails, and each
     * lifecycle call below then only logs a warning.
     */
    private var seedling: ISeedling? = null

    override fun load(callback: OnLoadCallback) {
        // Passes an empty Bundle to the two-argument load.
        load(Bundle(), callback)
    }

    override fun load(bundle: Bundle, callback: OnLoadCallback) {
        // 数据桥接，把配置转换至seedling支持的配置
        val convertType: EngineType? = configuration.seedingConfiguration?.engineType?.convert()
        // Null means the configuration, its engine type or the conversion gave nothing. The SDK is
        // then never initialized and code 1009 is reported.
        if (convertType == null) {
            LogHolder.instance.i(TAG, "seedling sdk init failed, engineType is null")
            callback.onError(1009, "engine type not set")
            return
        }
        SeedlingSdk.init(context.applicationContext, convertType, object : InitCallback {
            override fun onSuccess() {
                // 通过启动 intent 的方式获取加载的控件 view
                val seedlingManager: ISeedlingManager =
                    SeedlingSdk.gainSeedlingManager(configuration.entrance.entranceType) ?: run {
                        LogHolder.instance.i(TAG, "seedling manager is null")
                        callback.onError(2048, "seedling manager not available")
                        // This non-local return from the inline run block ends onSuccess, so
                        // startSeedling is never reached.
                        return
                    }
                val seedlingIntent = SeedlingIntent(
                    id = notificationViewInfo.serviceId,
                    size = listOf(notificationViewInfo.size),
                    initData = notificationViewInfo.initData
                )

                seedlingManager.startSeedling(context, seedlingIntent, object : SeedlingCallback {
                    override fun onLoadFinished(seedling: ISeedling) {
                        super.onLoadFinished(seedling)
                        // Assigned before onSuccess fires, so getView already returns the card
                        // inside the load callback.
                        this@NotificationImpl.seedling = seedling
                        LogHolder.instance.i(TAG, "onLoadFinished, seedling = $seedling")
                        callback.onSuccess(seedling.view)
                    }

                    override fun onReceiveData(seedling: ISeedling, data: SeedlingUIData?) {
                        super.onReceiveData(seedling, data)
                        LogHolder.instance.i(TAG, "onReceiveData, seedling = $seedling,data = $data")
                        // Conversion runs only when a callback is registered. A null payload or a
                        // null conversion result returns early without notifying.
                        dataCallback?.onReceiveData(
                            this@NotificationImpl,
                            data?.toResultData() ?: return
                        )
                    }

                    override fun onFailed(code: Int, msg: String) {
                        // For example, code 3 with msg "timeout" becomes "[code=3,msg=timeout]"
                        // and is reported under code 2048 by the overload below.
                        onFailed("[code=$code,msg=$msg]")
                    }

                    override fun onFailed(msg: String) {
                        // Both card failure paths end here: it runs the SeedlingCallback
                        // implementation first, then logs and reports.
                        super.onFailed(msg)
                        LogHolder.instance.i(TAG, "onFailed, msg = $msg")
                        callback.onError(2048, msg)
                    }
                })
            }

            override fun onPluginCheckUpdateResult(
                previousResult: Int,
                updateResult: Int,
                failedCode: Int,
                version: Long
            ) {
                LogHolder.instance.i(TAG, "onPluginCheckUpdateResult,")
            }

            override fun onFailed(code: Int, msg: String) {
                LogHolder.instance.i(TAG, "seedling sdk init failed, code = $code,msg = $msg")
                // The SDK's init failure code passes through unchanged, and its message is
                // prefixed.
                callback.onError(code, "seedlingsdk init failed,msg = $msg")
            }

        })

    }

    /**
     * 获取场景的数据
     */
    override fun getUIData(): GarsatiaUIData? {
        // Always null; notification data is delivered only through the data callback.
        return null
    }

    /**
     * 获取场景 view
     */
    override fun getView(): View? {
        return seedling?.view
    }

    override fun onCreate() {
        LogHolder.instance.i(TAG, "onCreate")
    }


    override fun onDestroy() {
        // Logs instead of failing when no card was loaded.
        seedling?.destroy() ?: LogHolder.instance.w(TAG, "onDestroy error, seedling is null")
    }

    override fun onHide() {
        seedling?.onHide() ?: LogHolder.instance.w(TAG, "onHide error, seedling is null")
    }

    override fun onShow() {
        seedling?.onShow() ?: LogHolder.instance.w(TAG, "onShow error, seedling is null")
    }

    override fun release() {
        // Makes the same destroy call as onDestroy.
        seedling?.destroy() ?: LogHolder.instance.w(TAG, "release error, seedling is null")
    }

    override fun setDataCallback(cb: NotificationDataCallback) {
        // Replaces any earlier callback; data pushed before registration is not replayed.
        dataCallback = cb
    }


}
