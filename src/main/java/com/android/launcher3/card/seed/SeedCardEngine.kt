/*
 * Drives one seedling card through its lifecycle. A seedling comes either from the fold-device
 * cache or from SeedCardClient, which calls back into onLoadFinished or onFailed. The engine then
 * reports the seedling's view, or a failure, through callback with SEEDLING_LOAD_FINISHED or
 * SEEDLING_LOAD_FAILED. State is shared between these steps: seedling is null until the load
 * finishes, and uiDataBytes holds data that arrives too early. The expected order is
 * obtainView(null) to start, then onLoadFinished, which flushes the buffered data, and finally
 * releaseView, which destroys the seedling and clears context.
 */
package com.android.launcher3.card.seed

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import com.android.common.debug.LogUtils
import com.android.launcher3.card.LauncherCardInfo
import com.android.launcher3.card.cache.FoldDeviceCardRecorder
import com.android.launcher3.card.utils.CardCacheCleaner
import com.oplus.card.helper.SmartEngine
import com.oplus.seedling.sdk.entity.ShortcutsConfig
import com.oplus.seedling.sdk.manager.ISeedlingManager
import com.oplus.seedling.sdk.seedling.ISeedling
import com.oplus.seedling.sdk.seedling.SeedlingCallback
import com.oplus.seedling.sdk.seedling.SeedlingIntent

class SeedCardEngine(
    var context: Context?,
    val seedParams: SeedParams,
    itemInfo: LauncherCardInfo,
    callback: Function2<View?, Int, Unit>
) : SmartEngine(itemInfo, callback), SeedlingCallback {

    private var seedling: ISeedling? = FoldDeviceCardRecorder.tryGetCacheUSCard(itemInfo)
    /**
     * Fixed at construction. A card that started from the cache keeps reporting cached even after
     * releaseView.
     */
    val mCardCached = seedling != null

    /**
     * Holds data that arrives before a seedling exists. Only the latest array is kept.
     */
    private var uiDataBytes: ByteArray? = null

    companion object {
        private const val TAG = "SeedCardEngine"

        /**
         * Status codes passed to callback. isErrorCode recognises only the failed code.
         */
        const val SEEDLING_LOAD_FINISHED = 0x400
        const val SEEDLING_LOAD_FAILED = 0x800
    }

    init {
        // cardName is recomputed here because seedParams is set only once the subclass's own
        // fields are initialised.
        val name = createCardName(cardInfo)
        cardName = name
    }

    override fun onVisible(view: View?) {
        LogUtils.d(TAG, "$cardName, onVisible = $onVisible")
        // The onVisible flag makes onShow and exposure timing happen once per transition. Before a
        // seedling loads, the call does nothing.
        if (seedling != null && !onVisible) {
            onVisible = true
            seedling!!.onShow()
            beginRecordExposeTime()
        }
    }

    override fun onInVisible(view: View?) {
        LogUtils.d(TAG, "$cardName, onInVisible = ${!onVisible}")
        if (seedling != null && onVisible) {
            onVisible = false
            seedling!!.onHide()
            endRecordExposeTime()
        }
    }

    interface InitSuccessCallback {
        fun onSuccess(iSeedlingManager: ISeedlingManager) {}
    }

    /**
     * Non-null data updates the seedling or is buffered. Null data starts loading, or reuses the
     * cached seedling.
     */
    override fun obtainView(data: ByteArray?) {
        LogUtils.usDebug(TAG, "$cardName, obtainView: data.size = ${data?.size}")
        data?.let {
            runCatching { seedling?.updateData(it) ?: run {
                uiDataBytes = it
                LogUtils.usDebug(TAG, "${cardName}, seedling is null, update in the future.")
            } }.onFailure { LogUtils.e(TAG, "$cardName, updateData: error = $it") }
        } ?: run {
            // A cached seedling skips startSeedling and goes straight to onLoadFinished.
            if (mCardCached) {
                LogUtils.d(TAG, "obtainView，"+" reuse seeding:" + mCardCached + " " + cardInfo.mServiceId)
                onLoadFinished(seedling!!)
            } else {
                runCatching {
                    if (context == null) {
                        LogUtils.d(TAG, "context is null, startSeedling failed")
                        return
                    }

                    // If the manager is not ready yet, the start is deferred to an init callback.
                    // Context is checked again there because releaseView may have cleared it in
                    // the meantime.
                    SeedCardClient.seedingManager()?.startSeedling(context!!, buildSeedCardIntent(seedParams), this) ?: run {
                        SeedCardClient.addEngineCallback(object : InitSuccessCallback {
                            override fun onSuccess(ism: ISeedlingManager) {
                                if (context == null) {
                                    LogUtils.d(TAG, "context is null, startSeedling failed")
                                    return
                                }
    
                                ism.startSeedling(context!!, buildSeedCardIntent(seedParams), this@SeedCardEngine)
                            }
                        })
                    }

                }.onFailure { LogUtils.e(TAG, "$cardName, obtainView: error = $it") }
            }
        }
    }

    override fun onLoadFinished(seedling: ISeedling) {
        this.seedling = seedling
        LogUtils.usDebug(TAG, "${cardName}, onLoadFinished: seedling = ${seedling}")
        // The getter reads this.seedling lazily, so it returns "" after releaseView.
        seedParams.pageIdGetter = {
            this.seedling?.currentPageId ?: ""
        }
        seedParams.upkVersion = seedling.upkVersion
        callback.invoke(seedling.view, SEEDLING_LOAD_FINISHED)

        // Buffered data is applied only after the view has been handed to callback.
        uiDataBytes?.let {
            seedling.updateData(it)
            uiDataBytes = null
        }
        // Paired with the unregister call in releaseView.
        CardCacheCleaner.register(seedling)
    }

    override fun onFailed(errorMsg: String) {
        LogUtils.usDebug(TAG, "${cardName}, onFailed: errorMsg = ${errorMsg}")
        callback.invoke(null, SEEDLING_LOAD_FAILED)
    }

    override fun getCardScreenshot(): Bitmap? = seedling?.getViewScreenshot()

    fun getShortcuts(): MutableList<ShortcutsConfig?>? = seedling?.getShortcutsConfigInfo()

    override fun isErrorCode(errorCode: Int): Boolean = errorCode == SEEDLING_LOAD_FAILED

    override fun releaseView(view: View?) {
        LogUtils.d(TAG, "releaseView: seedling = ${seedling}  ${cardInfo.mServiceId}")
        // After release, any call guarded by the seedling does nothing, and interceptResume
        // returns true.
        seedling?.destroy()
        CardCacheCleaner.unregister(seedling)
        context = null
        seedling = null
    }

    override fun interceptResume(): Boolean {
        // Returns true while no seedling has loaded yet, or after it has been released.
        return seedling == null
    }

    override fun isCardCached(): Boolean {
        return mCardCached
    }

    override fun getCardCache(): ISeedling? {
        return seedling
    }

    override fun createCardName(info: LauncherCardInfo?): String {
        // Example: serviceId 12, createType 1 and cardSize 2 give "12&1&2". A null seedParams
        // gives an empty name.
        var s = ""
        // May run from the superclass constructor, before seedParams is assigned
        seedParams?.let {
            val builder = StringBuilder()
            builder.append(it.serviceId)
            builder.append("&")
            builder.append(it.createType)
            builder.append("&")
            builder.append(it.cardSize)
            s = builder.toString()
        }
        return s
    }

    private fun buildSeedCardIntent(seedCardParam: SeedParams): SeedlingIntent {
        // A new intent is built from seedParams for each start, including the deferred one.
        return SeedlingIntent(seedCardParam.serviceId, seedCardParam.cardSize, seedCardParam.initData, true, 0L)
    }
}
