/*
 * Wraps an instant-card Card for one launcher card slot. The constructor may reuse a card cached
 * by FoldDeviceCardRecorder. For such a card, obtainView reports render success at once; otherwise
 * it creates a card, builds a load URI from the UI data plus seed init data, and loads it with the
 * container and design sizes. Render outcomes reach the constructor callback through listener,
 * either as the card's view with code 0 or as null with CODE_RENDER_ERROR; card messages go
 * through mCardCallback. mHasLoadUri stops repeat loads, and releaseView destroys the card and
 * clears context, so a later obtainView(view, uiData) only logs and returns.
 */
package com.oplus.card.helper

import android.content.Context
import android.graphics.Rect
import android.net.Uri
import android.text.TextUtils
import android.view.View
import com.android.common.debug.LogUtils
import com.android.common.util.AppFeatureUtils
import com.android.launcher3.card.LauncherCardInfo
import com.android.launcher3.card.cache.FoldDeviceCardRecorder
import com.android.launcher3.card.seed.SeedParams
import com.android.launcher3.card.utils.CardCacheCleaner
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.nearme.instant.xcard.CardClient
import com.nearme.instant.xcard.ICardEngineCallback
import com.oplus.card.manager.domain.CardManager
import com.oplus.card.manager.domain.model.UIData
import java.util.concurrent.atomic.AtomicInteger
import org.brivirel.card.api.Card
import org.brivirel.card.api.CardCallback
import org.brivirel.card.api.IRenderListener
import org.json.JSONException
import org.json.JSONObject

/**
 * Card layer to control the card instant layer.
 */
class QuickAppSmartEngine(
    context: Context?,
    cardInfo: LauncherCardInfo,
    val seedParams: SeedParams?,
    callback: (View?, Int) -> Unit,
) : SmartEngine(cardInfo, callback) {
    private val TAG = "LauncherQuickAppSmartEngine"
    var mCard: Card? = null
    var mHasLoadUri = false
    var context: Context? = null
    var mVisibleRect: Rect = Rect()
    /**
     * True when the constructor found a cached card; it is fixed for the object's lifetime, so it
     * stays true even after releaseView clears mCard.
     */
    val mCardCached: Boolean

    companion object {
        const val KEY_EVENT = "event"
        const val VALUE_REMOVE_CARD = "RM_CARD"
        const val KEY_DATA = "data"
        const val KEY_UPDATE_CARD = "UPDATE_CARD"
        const val KEY_CONTEXT_PARAM = "contextParam"

        const val CODE_RENDER_ERROR = -1

        /**
         * Shared by all instances: incremented when init creates a card and decremented in
         * releaseView unless the card was already destroyed; the value is only logged.
         */
        private val sCardProxyCount = AtomicInteger()
    }

    /**
     * Runs after SmartEngine's init, so cardName is already set; a cache hit for this cardInfo
     * means the URI load is skipped later.
     */
    init {
        this.context = context
        mCard = FoldDeviceCardRecorder.tryGetCacheInstantCard(cardInfo)
        mCardCached = mCard != null
    }

    /**
     * onRenderSuccess passes the card's view with code 0, then calls onVisible, which only calls
     * onShow and starts exposure timing if the engine was not already visible.
     */
    val listener = object : IRenderListener {
        override fun onRenderSuccess() {
            LogUtils.d(TAG, "$cardName + onRenderSuccess mCardCached = $mCardCached")
            callback.invoke(mCard?.view, 0)
            onVisible(mCard?.view)
        }

        // card layer load exception
        override fun onRenderFailed(errorCode: Int, message: String?): Boolean {
            LogUtils.log(TAG, "$cardName + onRenderException ${message}errorCode = $errorCode")
            // Both failure paths give the callback null with CODE_RENDER_ERROR, which isErrorCode
            // recognises.
            callback.invoke(null, CODE_RENDER_ERROR)
            return false
        }

        override fun onRenderException(code: Int, stackTrace: String?) {
            LogUtils.log(TAG, "$cardName + onRenderException ${stackTrace}errorCode = $code")
            callback.invoke(null, CODE_RENDER_ERROR)
        }

        override fun onRenderProgress(): Boolean {
            LogUtils.d(TAG, "$cardName + onRenderProgress")
            return false
        }

        override fun onRouter(path: String?) {
        }
    }

    /**
     * Returns the "text" of the last element in the "child" array whose "id" is "uri". For
     * example, [{"id":"uri","text":"a"},{"id":"uri","text":"b"}] gives "b". It returns "" when
     * nothing matches, the array is empty, or parsing throws (for example, when "child" is
     * missing).
     */
    private fun parseLoadUri(data: String): String {
        var uri = ""
        try {
            val root = JSONObject(data)
            val child = root.getJSONArray("child")
            val length = child.length()
            if (length > 0) {
                for (i in 0 until length) {
                    val item = child.getJSONObject(i)
                    if (TextUtils.equals(item.optString("id"), "uri")) {
                        uri = item.optString("text")
                    }
                }
            }
        } catch (e: JSONException) {
            LogUtils.e(TAG, "parseLoadUri$e.message")
            return ""
        }
        return uri
    }

    // Messages from the card layer; RM_CARD asks the host to drop the card
    private val mCardCallback = CardCallback { code, msg ->
        try {
            // msg must be JSON whose "data" field is itself a JSON string holding "event". For
            // example, {"data":"{\"event\":\"RM_CARD\"}"} makes the callback get null with
            // CODE_RENDER_ERROR. A missing field or bad JSON throws, and that is caught and only
            // logged.
            val map = Gson().fromJson(msg, JsonObject::class.java)
            val dataJson = Gson().fromJson(map.get(KEY_DATA).asString, JsonObject::class.java)
            dataJson.get(KEY_EVENT).apply {
                if (TextUtils.equals(this.asString, VALUE_REMOVE_CARD)) {
                    LogUtils.d(
                        TAG,
                        "callbackMsg, key = $VALUE_REMOVE_CARD, code = $code"
                    )
                    callback.invoke(null, CODE_RENDER_ERROR)
                } else {
                    LogUtils.d(
                        TAG,
                        "callbackMsg, it.asString=$asString, code = $code"
                    )
                }
            }
        } catch (t: Throwable) {
            LogUtils.d(
                TAG,
                "MessageCallback json error. code = $code, $t"
            )
        }
    }

    /**
     * Called from SmartEngine's init before this class's fields are set, so it must not read them.
     */
    override fun createCardName(info: LauncherCardInfo?): String {
        val cardName = super.createCardName(info)
        return cardName
    }

    /**
     * A card is created only when none was cached and context is still set; fold screens use the
     * application context. Each new card is registered with CardCacheCleaner and counted. The
     * render listener and manual visibility are applied to both cached and new cards.
     */
    fun init() {
        LogUtils.log(TAG, "$cardName + init, mCardCached = $mCardCached")
        if (mCard == null && context != null) {
            mCard = CardClient.getInstance().createCard(
                if (AppFeatureUtils.isFoldScreen()) context!!.applicationContext else context
            )
            val c = sCardProxyCount.incrementAndGet()
            CardCacheCleaner.register(mCard)
            LogUtils.d(TAG, "$cardName createCard $c")
        }
        mCard?.setRenderListener(listener)
        mCard?.changeVisibilityManually(true)
    }

    override fun isCardCached(): Boolean {
        return mCardCached
    }

    /**
     * If the quick-app engine is not initialised yet, this starts initialisation and returns.
     * onInitSuccess sets the flag, installs the launch interceptor and calls obtainView again with
     * the same arguments. On failure it only logs, so no view is produced.
     */
    override fun obtainView(view: View?, uiData: UIData) {
        context?.let {
            if (!SmartEngineHelper.mHasInitQuickApp) {
                SmartEngineHelper.initQuickCardSmartEngine(it.applicationContext,
                    object : ICardEngineCallback {
                        override fun onInitFailure(code: Int, throwable: Throwable?) {
                            LogUtils.d(TAG, "LauncherQuickAppCardClient onInitFailure\$throwable")
                        }

                        override fun onInitSuccess() {
                            LogUtils.d(TAG, "LauncherQuickAppCardClient onInitSuccess")
                            SmartEngineHelper.mHasInitQuickApp = true
                            CardClient.getInstance().setLaunchInterceptor(SmartEngineHelper)
                            obtainView(view, uiData)
                        }
                    })
                return
            }
        } ?: let {
            LogUtils.d(TAG, "context is null, obtainView failed in QuickAppSmartEngine")
            return
        }
        // Loading happens once per engine until releaseView resets mHasLoadUri.
        if (!mHasLoadUri) {
            init()

            // A cached card has already rendered, so success is reported without loading a URI or
            // registering mCardCallback.
            if (mCardCached) {
                LogUtils.d(
                    TAG,
                    "$cardName obtainView by UIData, mCardCached. " +
                            "Skip load uri, onRenderSuccess directly."
                )
                listener.onRenderSuccess()
                mHasLoadUri = true
                return
            }
            val rawData = uiData.data
            val data = String(rawData, Charsets.UTF_8)
            // parseLoadUri yields "" rather than null when no uri entry exists, and the seed query
            // is still appended to that empty string.
            var loadUri: String? = parseLoadUri(data)

            try {
                // Example: loadUri "a/b" and initData {"data":"k=v"} give
                // "a/b?from=launcher&contextParam=k%3Dv"; if loadUri already contains "?", "&" is
                // used instead. Any error here is logged and the unappended URI is loaded.
                if (seedParams?.initData != null) {
                    val initDataJson =
                        Gson().fromJson(seedParams.initData, JsonObject::class.java)
                    val scriptDataJson =
                        initDataJson.get(KEY_DATA)
                    if (scriptDataJson != null) {
                        val data = scriptDataJson.asString
                        val contextVisitor = "from=launcher&$KEY_CONTEXT_PARAM="
                        val split = if (loadUri?.contains("?") == true) {
                            "&"
                        } else {
                            "?"
                        }
                        loadUri = if (loadUri != null) {
                            loadUri + split + contextVisitor +
                                    Uri.encode(data)
                        } else {
                            null
                        }
                    }
                }
            } catch (t: Throwable) {
                LogUtils.d(TAG, "seedParams append error. $t")
            }
            LogUtils.d(TAG, "$cardName  +obtainView  load $loadUri")

            // The second load argument always carries cardSession. Container size is added only if
            // setCardVisibleRect set a non-empty rect before this call. A JSONException stops
            // filling the object, but load still runs with what was put.
            val root = JSONObject()
            try {
                root.put("cardSession", cardName)
                if (!mVisibleRect.isEmpty) {
                    root.put("containerWidth", mVisibleRect.width())
                    root.put("containerHeight", mVisibleRect.height())
                }
                // 设置卡片的设计尺寸供卡片层使用
                CardManager.getInstance().getCardConfigInfo(cardInfo.mCardType)?.let {
                    root.put("cardDesignSize", it.size)
                }
                if (LogUtils.isLogOpen()) {
                    LogUtils.d(TAG, "obtainView:root:$root mVisibleRect:$mVisibleRect")
                }
            } catch (e: JSONException) {
                LogUtils.e(TAG, "$cardName  + obtainView$e.message")
            }
            // The message callback is registered after load, and mHasLoadUri is set last so that a
            // repeat call skips the whole block.
            mCard?.load(loadUri, root.toString())
            mCard?.registerMessageCallback(mCardCallback)
            mHasLoadUri = true
        }
    }

    /**
     * Acts only on a visible-to-invisible change: onHide is called and exposeDuration is stored.
     * With no card, the flag still flips but no timing is recorded.
     */
    override fun onInVisible(view: View?) {
        LogUtils.d(TAG, "$cardName + onInVisible")
        if (onVisible) {
            onVisible = false
            mCard?.let {
                it.onHide()
                endRecordExposeTime()
            }
        }
    }

    /**
     * Mirror of onInVisible: only an invisible-to-visible change calls onShow and restarts
     * exposure timing.
     */
    override fun onVisible(view: View?) {
        LogUtils.d(TAG, "$cardName + onVisible")
        if (!onVisible) {
            onVisible = true
            mCard?.let {
                it.onShow()
                beginRecordExposeTime()
            }
        }
    }

    /**
     * isDestroyed is read before destroy(), so the shared count is decremented only for a card
     * that was not already destroyed. The card, the load flag and context are then cleared.
     */
    override fun releaseView(view: View?) {
        LogUtils.d(TAG, "$cardName + releaseView:$view")
        mCard?.apply {
            CardCacheCleaner.unregister(this)
            val isCached = this.isDestroyed
            mCard?.unregisterMessageCallback()
            mCard?.destroy()

            val c =
                if (isCached) {
                    sCardProxyCount.get()
                } else {
                    sCardProxyCount.decrementAndGet()
                }
            LogUtils.d(TAG, "$cardName destroy $c")
        }
        mCard = null
        mHasLoadUri = false
        context = null
    }

    /**
     * Copies into the existing Rect; only loads that happen after this call see the new size.
     */
    override fun setCardVisibleRect(rect: Rect) {
        mVisibleRect.set(rect)
    }

    /**
     * Only mode UPDATE_MODE_US_METIS with a live card does anything: it sends
     * {"event":"UPDATE_CARD","contextParam":newData} with code 0. Other modes are ignored.
     */
    override fun updateView(newData: String, mode: Int) {
        LogUtils.log(TAG, "$cardName + updateView, newData.size = ${newData.length}, mode = $mode")
        if (mode == UPDATE_MODE_US_METIS) {
            if (mCard != null) {
                val root = JSONObject()
                root.put(KEY_EVENT, KEY_UPDATE_CARD)
                root.put(KEY_CONTEXT_PARAM, newData)
                mCard?.replyMessage(0, root.toString())
            }
        }
    }

    override fun getCardCache(): Card? {
        return mCard
    }

    /**
     * resBuf is not read. This path only serves a cached card not yet reported: init() sets the
     * listener and visibility, then success is replayed. For non-cached cards it does nothing.
     */
    override fun obtainView(resBuf: ByteArray?) {
        if (mCardCached && !mHasLoadUri) {
            init()
            LogUtils.d(
                TAG,
                " $cardName obtainView by config, mCardCached. onRenderSuccess directly."
            )
            listener.onRenderSuccess()
            mHasLoadUri = true
        }
    }

    override fun isErrorCode(code: Int): Boolean {
        return code == CODE_RENDER_ERROR
    }
}
