/*
 * Sends method-named Bundle requests through a ProviderBundleConnector and turns each reply into a
 * boolean or a fire-and-forget call. Each public member builds a fresh Bundle with ARG_METHOD set
 * to one method name, plus any arguments. It passes that Bundle to callWithState and reads a
 * single boolean from the nested ARG_DATA bundle. Failures are folded into a StatedBundle state,
 * and every boolean getter then returns false. call bypasses this wrapping and returns the
 * connector's raw result.
 */
package com.oplus.dmp.sdk.connector

import android.os.Bundle
import android.text.TextUtils

import com.oplus.dmp.sdk.common.log.Logger
import com.oplus.dmp.sdk.connector.api.IResponse
import com.oplus.dmp.sdk.connector.impl.AbsConnector
import com.oplus.dmp.sdk.connector.impl.provider.ProviderBundleConnector

class AIServiceProxy() {
    companion object {
        private const val TAG = "AIServiceProxy"

        const val ARG_METHOD = "method"
        const val ARG_DATA = "data"

        const val METHOD_IS_NEED_DOWNLOADMODEL = "isNeedDownloadModel"
        const val ARG_IS_NEED_DOWNLOADMODEL = "isNeedDownloadModel"

        const val METHOD_IS_MODEL_DOWNLOADING = "isModelDownloading"
        const val ARG_IS_MODEL_DOWNLOADING = "isModelDownloading"

        const val METHOD_IS_AI_SEARCH_ALLOWED = "isAiSearchAllowed"
        const val ARG_IS_AI_SEARCH_ALLOWED = "isAiSearchAllowed"

        const val METHOD_INIT_AISEARCH = "initAiSearch"
        const val ARG_INIT_AI_PARAMS = "initAiSearchParams"

        const val METHOD_CHECK_INDEX_AVAILABLE = "checkIndexAvailable"
        const val ARG_IS_INDEX_AVAILABLE = "isIndexAvailable"

        const val METHOD_STOP_AT_SEARCH = "stopAiSearch"
        const val ARG_STOP_AI_SEARCH_RESULT = "stopAiSearchResult"

        const val METHOD_AISEARCH_SATISFACTION = "aiSearchSatisfaction"
        const val ARG_AISEARCH_SATISFACTION_QUERYID = "aiSearchSatisfactionQueryID"
        const val ARG_AISEARCH_SATISFACTION_LIKE = "aiSearchSatisfactionQueryLike"
    }

    /**
     * Pairs a status code with the connector's message. data is assigned only on success, from the
     * reply's ARG_DATA entry.
     */
    data class StatedBundle(
        private val mState: Int,
        val message: String
    ) {
        var data: Bundle? = null

        companion object {
            private const val TAG = "RusServiceProxy.StatedBundle"
            const val SUCCESS = 0
            private const val OTHERS = 1
            const val REMOTE_EXCEPTION = 2
            const val BUNDLE_OVER_SIZE = 3
        }

        /**
         * Any non-success state is logged as soon as the bundle is built.
         */
        init {
            if (mState != SUCCESS) {
                Logger.e(TAG, "StatedBundle state:$mState, msg:$message")
            }
        }

        val isSuccess: Boolean
            get() = mState == SUCCESS

        val isBundleOverSize: Boolean
            get() = mState == BUNDLE_OVER_SIZE
    }

    /**
     * Created once per proxy and used by every request it sends.
     */
    private val mConnectorImpl: AbsConnector<Bundle>

    init {
        mConnectorImpl = ProviderBundleConnector("com.oplus.dmp.server", "aisearch")
    }

    /**
     * A non-null body counts as success whatever the message says. A null body is classed as
     * BUNDLE_OVER_SIZE when the message mentions the parcel size, and as REMOTE_EXCEPTION
     * otherwise.
     */
    private fun callWithState(params: Bundle): StatedBundle {
        val response: IResponse<Bundle> = mConnectorImpl.requestWithStatus(null, params)
        var statedBundle: StatedBundle
        if (response.body != null) {
            statedBundle = StatedBundle(StatedBundle.SUCCESS, response.message)
            statedBundle.data = response.body!!.getBundle(ARG_DATA)
        } else {
            statedBundle =
                if (isBundleOverrunError(response.message)) {
                    StatedBundle(StatedBundle.BUNDLE_OVER_SIZE, response.message)
                } else {
                    StatedBundle(StatedBundle.REMOTE_EXCEPTION, response.message)
                }
        }
        return statedBundle
    }

    /**
     * An empty message is never treated as an overrun.
     */
    private fun isBundleOverrunError(message: String): Boolean {
        return !TextUtils.isEmpty(message) && message.contains("data parcel size")
    }

    /**
     * Returns whatever the connector's request yields, with no state wrapping or logging here.
     */
    fun call(params: Bundle?): Bundle? {
        return mConnectorImpl.request(null, params)
    }

    /**
     * Being a property, each read issues a new remote call. On success, a reply without an
     * ARG_DATA bundle makes the !! throw a NullPointerException; any failure reads as false.
     */
    val isNeedDownloadModel: Boolean
        get() {
            val params = Bundle()
            params.putString(ARG_METHOD, METHOD_IS_NEED_DOWNLOADMODEL)
            val result: StatedBundle = callWithState(params)
            if (result.isSuccess) {
                return result.data!!.getBoolean(ARG_IS_NEED_DOWNLOADMODEL)
            }
            Logger.e(TAG, "isAiSearchSupported failed: ${result.message}")
            return false
        }

    val isModelDownloading: Boolean
        get() {
            val params = Bundle()
            params.putString(ARG_METHOD, METHOD_IS_MODEL_DOWNLOADING)
            val result: StatedBundle = callWithState(params)
            if (result.isSuccess) {
                return result.data!!.getBoolean(ARG_IS_MODEL_DOWNLOADING)
            }
            Logger.e(TAG, "isModelDownloading failed: ${result.message}")
            return false
        }

    val isAiSearchSupported: Boolean
        get() {
            val params = Bundle()
            params.putString(ARG_METHOD, METHOD_IS_AI_SEARCH_ALLOWED)
            val result: StatedBundle = callWithState(params)
            if (result.isSuccess) {
                return result.data!!.getBoolean(ARG_IS_AI_SEARCH_ALLOWED)
            }
            Logger.e(TAG, "isAiSearchSupported failed: ${result.message}")
            return false
        }

    /**
     * The caller's bundle is nested under ARG_INIT_AI_PARAMS. The reply is ignored, so a failure
     * only shows up in the StatedBundle log.
     */
    fun initAiSearch(bundle: Bundle) {
        val params = Bundle()
        params.putString(ARG_METHOD, METHOD_INIT_AISEARCH)
        params.putBundle(ARG_INIT_AI_PARAMS, bundle)
        callWithState(params)
    }

    val indexAvailable: Boolean
        get() {
            val params = Bundle()
            params.putString(ARG_METHOD, METHOD_CHECK_INDEX_AVAILABLE)
            val result: StatedBundle = callWithState(params)
            if (result.isSuccess) {
                return result.data!!.getBoolean(ARG_IS_INDEX_AVAILABLE)
            }
            Logger.e(TAG, "indexAvailable failed: ${result.message}")
            return false
        }

    /**
     * Reading this property sends the stop request itself, so checking its value twice stops
     * twice.
     */
    val stopAiSearch: Boolean
        get() {
            val params = Bundle()
            params.putString(ARG_METHOD, METHOD_STOP_AT_SEARCH)
            val result: StatedBundle = callWithState(params)
            if (result.isSuccess) {
                return result.data!!.getBoolean(ARG_STOP_AI_SEARCH_RESULT)
            }
            Logger.e(TAG, "stopAiSearch failed: ${result.message}")
            return false
        }

    /**
     * The query id and the int rating go in one request. The reply is discarded, so failures are
     * only logged.
     */
    fun aiSearchSatisfaction(queryId: String, like: Int) {
        val params = Bundle()
        params.putString(ARG_METHOD, METHOD_AISEARCH_SATISFACTION)
        params.putString(ARG_AISEARCH_SATISFACTION_QUERYID, queryId)
        params.putInt(ARG_AISEARCH_SATISFACTION_LIKE, like)
        callWithState(params)
    }
}
