/*
 * Connects a Garsatia gadget to a Seedling SDK card and forwards the host's lifecycle and display
 * calls to it. load converts the configured engine type, initializes the SDK asynchronously, gets
 * a manager for the entrance type and starts the card from an intent built from the gadget view
 * info. The caller learns the outcome only through the OnLoadCallback. The loaded card is kept in
 * the seedling field for every later call, and data the card pushes is converted and handed to the
 * callback registered with setDataCallback.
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

import garsatia.app.Gadget
import garsatia.app.GadgetDataCallback
import garsatia.app.IGarsatiaService
import garsatia.app.OnLoadCallback
import garsatia.app.bean.Configuration
import garsatia.app.bean.GadgetViewInfo
import garsatia.app.bean.GarsatiaUIData
import garsatia.app.manager.ServiceManagerProxy

import r7.CardSdkLog as LogHolder

/**
 * Bridges a Garsatia gadget to a Seedling SDK card. The seedling reference is null until loading
 * finishes, so every lifecycle call below checks it and logs instead of failing.
 */
class GadgetImpl(
    private val context: Context,
    private val gadgetViewInfo: GadgetViewInfo,
    private val configuration: Configuration,
    proxy: ServiceManagerProxy
) : IGarsatiaService, Gadget {
    companion object {
        private const val TAG = "GadgetImpl"
    }

    /**
     * Written only in onLoadFinished; getView, the lifecycle methods and both setters read it.
     */
    private var seedling: ISeedling? = null
    /**
     * May be set before or after load; data pushed while it is null is dropped without being
     * converted.
     */
    private var dataCallback: GadgetDataCallback? = null

    /**
     * 加载场景
     */
    override fun load(callback: OnLoadCallback) {
        // Passes an empty Bundle so both overloads share one load path.
        load(Bundle(), callback)
    }

    /**
     * 加载场景
     */
    override fun load(bundle: Bundle, callback: OnLoadCallback) {
        // 数据桥接，把配置转换至seedling支持的配置
        val convertType: EngineType? = configuration.seedingConfiguration?.engineType?.convert()
        // Null covers three cases: a missing Seedling configuration, a missing engine type, or a
        // conversion that yields null. The SDK is then never initialized and the caller gets code
        // 1009.
        if (convertType == null) {
            callback.onError(1009, "engine type not set")
            return
        }
        // Initialization is asynchronous, so load returns before any outcome is known. The
        // application context goes to init, while startSeedling below gets the original context.
        SeedlingSdk.init(context.applicationContext, convertType, object : InitCallback {
            override fun onSuccess() {
                // 通过启动 intent 的方式获取加载的控件 view
                val seedlingManager: ISeedlingManager =
                    SeedlingSdk.gainSeedlingManager(configuration.entrance.entranceType)
                        ?: run {
                            // Because run is inline, this return leaves onSuccess, so no card is
                            // started after the error is reported.
                            callback.onError(2048, "seedling manager not found")
                            return
                        }
                val seedlingIntent = SeedlingIntent(
                    id = gadgetViewInfo.serviceId,
                    size = listOf(gadgetViewInfo.size),
                    initData = gadgetViewInfo.initData
                )

                // If no manager exists for the entrance type, the branch above ends onSuccess
                // after reporting an error through the load callback.
                seedlingManager.startSeedling(context, seedlingIntent, object : SeedlingCallback {
                    override fun onLoadFinished(seedling: ISeedling) {
                        super.onLoadFinished(seedling)
                        // The card is stored before onSuccess is called, so getView and the
                        // lifecycle methods already see it if the caller uses them inside
                        // onSuccess.
                        this@GadgetImpl.seedling = seedling
                        callback.onSuccess(seedling.view)
                    }

                    // If no data callback is set, the argument is never evaluated, so no
                    // conversion runs. If data is null or converts to null, the return exits
                    // without notifying.
                    override fun onReceiveData(seedling: ISeedling, data: SeedlingUIData?) {
                        super.onReceiveData(seedling, data)
                        // 数据需要转换
                        dataCallback?.onReceiveData(
                            this@GadgetImpl,
                            data?.toResultData() ?: return
                        )
                    }

                    // Folds the SDK code into the text, so code 7 with msg "x" becomes
                    // "[code=7,msg=x]". The one-argument overload then reports that text under
                    // code 2048.
                    override fun onFailed(code: Int, msg: String) {
                        onFailed("[code=$code,msg=$msg]")
                    }

                    override fun onFailed(msg: String) {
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
                // Only logged; the update result does not change the load outcome.
                LogHolder.instance.i(TAG, "onPluginCheckUpdateResult,")
            }

            override fun onFailed(code: Int, msg: String) {
                LogHolder.instance.w(TAG, " SeedlingSdk init failed,code = $code,msg = $msg")
                // Here the SDK's own code reaches the caller unchanged.
                callback.onError(code, "seedlingsdk init failed,more msg = $msg")
            }

        })
    }

    /**
     * 获取场景的数据
     */
    override fun getUIData(): GarsatiaUIData? {
        // Always null; card data reaches callers only through the data callback.
        return null
    }

    /**
     * 获取场景 view
     */
    override fun getView(): View? {
        return seedling?.view
    }

    /**
     * 生命周期事件：创建
     */
    override fun onCreate() {
        LogHolder.instance.i(TAG, "onCreate")
    }

    /**
     * 当前 view 销毁,场景将会被注销
     */
    override fun onDestroy() {
        // The warning branch covers calls made before loading finished.
        seedling?.destroy() ?: LogHolder.instance.w(TAG, "onDestroy error, seedling is null")
    }

    /**
     * view 不可见
     */
    override fun onHide() {
        seedling?.onHide() ?: LogHolder.instance.w(TAG, "onHide error, seedling is null")
    }

    /**
     * view 可见
     */
    override fun onShow() {
        seedling?.onShow() ?: LogHolder.instance.w(TAG, "onShow error, seedling is null")
    }

    /**
     * 释放资源
     */
    override fun release() {
        // Makes the same destroy call as onDestroy, so either one tears the card down.
        seedling?.destroy() ?: LogHolder.instance.w(TAG, "release error, seedling is null")
    }

    /**
     * 设置动态更新回调
     */
    override fun setDataCallback(cb: GadgetDataCallback) {
        dataCallback = cb
    }

    /**
     * 设置场景锁定状态
     */
    override fun setScreenLocked(locked: Boolean) {
        seedling?.setScreenLocked(locked) ?: LogHolder.instance.w(TAG, "setScreenLocked error, seedling is null")
    }

    /**
     * 设置主题色
     */
    override fun setThemeColor(color: Int) {
        // The theme color is applied as the card's widget color.
        seedling?.setWidgetColor(color) ?: LogHolder.instance.w(TAG, "setThemeColor error, seedling is null")
    }


}
