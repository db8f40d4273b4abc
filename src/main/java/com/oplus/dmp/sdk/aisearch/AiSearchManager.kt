/*
 * Connects a RagAgent client to a remote AI search service through two channels. Simple queries
 * and controls go through AIServiceProxy, where a RemoteException is logged and turned into false.
 * Search and model download are named ability calls on DMPAbilityService, started from a
 * main-thread coroutine scope. Each of these calls passes an IApiCallback stub, and a private
 * helper unpacks its result Bundle into the typed client callback. Failures use fixed codes: -5
 * when starting the call throws, and -6 when the result Bundle is null.
 */
package com.oplus.dmp.sdk.aisearch

import android.content.Intent
import android.os.Bundle
import android.os.RemoteException
import com.oplus.dmp.sdk.DMPAbilityService
import com.oplus.dmp.sdk.GlobalContext
import com.oplus.dmp.sdk.IApiCallback
import com.oplus.dmp.sdk.common.log.Logger
import com.oplus.dmp.sdk.connector.AIServiceProxy
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * Each object carries its own proxy, ability binding and coroutine scope, so separate instances
 * share no connection state.
 */
class AiSearchManager : RagAgent {

    companion object {
        private const val TAG = "AiSearchManager"
        private const val ABILITY_NAME_AI_SEARCH = "doAiSearch"
        private const val ABILITY_NAME_DOWNLOAD_MODEL = "downloadModel"

        /**
         * Compared with the "state" entry of each download result. Any other value, including the
         * 0 that getInt returns when the key is absent, matches no branch and is dropped with no
         * callback.
         */
        private const val DOWNLOAD_MODEL_STATE_START = 1
        private const val DOWNLOAD_MODEL_STATE_SETUP = 2
        private const val DOWNLOAD_MODEL_STATE_PROGRESS = 3
        private const val DOWNLOAD_MODEL_STATE_FINISHED = 4
        private const val DOWNLOAD_MODEL_STATE_END = 5

        /**
         * Read from each search result Bundle. Missing strings become "", and a missing
         * isCompleted reads as false.
         */
        private const val KEY_AI_SEARCH_ERROR_CODE = "errorCode"
        private const val KEY_AI_SEARCH_CONTENT = "content"
        private const val KEY_AI_SEARCH_DOC_INFO = "docInfo"
        private const val KEY_AI_SEARCH_IS_COMPLETED = "isCompleted"
        private const val KEY_AI_SEARCH_ERROR_MSG = "errorMsg"
        private const val KEY_AI_SEARCH_QUERY_ID = "queryId"
        private const val KEY_AI_SEARCH_ACTION_INTENT = "actionIntent"


        private const val KEY_QUERY = "query"
        // 对于 request bundle: {"query": query, "queryParams": queryParams}
        private const val KEY_QUERY_PARAMS = "queryParams"

        /**
         * Uses the same "errorCode" text as the search key, but it is read only when the state
         * equals DOWNLOAD_MODEL_STATE_END.
         */
        private const val KEY_DOWNLOAD_MODEL_ERROR_CODE = "errorCode"
        private const val KEY_DOWNLOAD_MODEL_ERROR_MESSAGE = "errorMessage"
        private const val KEY_DOWNLOAD_MODEL_STATE = "state"
        private const val KEY_DOWNLOAD_MODEL_PROGRESS_CURRENT = "current"
        private const val KEY_DOWNLOAD_MODEL_PROGRESS_PERCENT = "percent"
        private const val KEY_DOWNLOAD_MODEL_PROGRESS_TOTAL = "total"

        /**
         * Shared instance, created when the companion is first loaded; getRagAgent does not return
         * it.
         */
        val instance = AiSearchManager()
    }

    private val mAISearchServiceProxy = AIServiceProxy()
    internal val abilityService = DMPAbilityService()
    /**
     * MainScope runs launched blocks on the Android main dispatcher under a supervisor job, so one
     * failed launch does not cancel the others.
     */
    private val mainScope = MainScope()

    override fun release() {
        Logger.i(TAG, "release")
        // Unbinds only the ability service that doAiSearch and downloadModel use; the proxy-backed
        // calls do not go through it.
        abilityService.unbind()
    }

    /**
     * Each boolean query below follows this pattern: a RemoteException is logged and reported as
     * false, so callers cannot tell a remote failure from a real false.
     */
    override fun isNeedDownloadModel(): Boolean {
        try {
            return mAISearchServiceProxy.isNeedDownloadModel
        } catch (e: RemoteException) {
            Logger.e(TAG, "isNeedDownloadModel failed: ${e.message}")
        }
        return false
    }

    override fun isModelDownloading(): Boolean {
        try {
            return mAISearchServiceProxy.isModelDownloading
        } catch (e: RemoteException) {
            Logger.e(TAG, "isModelDownloading failed: ${e.message}")
        }
        return false
    }

    /**
     * There is no try block here, so any exception from the proxy reaches the caller.
     */
    override fun initAiSearch(bundle: Bundle) {
        mAISearchServiceProxy.initAiSearch(bundle)
    }

    override fun isAiSearchSupported(): Boolean {
        try {
            return mAISearchServiceProxy.isAiSearchSupported
        } catch (e: RemoteException) {
            Logger.e(TAG, "isAiSearchSupported failed: ${e.message}")
        }
        return false
    }

    override fun stopAiSearch(): Boolean {
        try {
            return mAISearchServiceProxy.stopAiSearch
        } catch (e: RemoteException) {
            Logger.e(TAG, "stopAiSearch failed: ${e.message}")
        }
        return false
    }

    override fun indexAvailable(): Boolean {
        try {
            return mAISearchServiceProxy.indexAvailable
        } catch (e: RemoteException) {
            Logger.e(TAG, "indexAvailable failed: ${e.message}")
        }
        return false
    }

    /**
     * A RemoteException is logged and otherwise ignored; the caller gets no status back.
     */
    override fun aiSearchSatisfaction(queryId: String, satisfaction: Int) {
        try {
            return mAISearchServiceProxy.aiSearchSatisfaction(queryId, satisfaction)
        } catch (e: RemoteException) {
            Logger.e(TAG, "aiSearchSatisfaction failed: ${e.message}")
        }
    }

    /**
     * Results come only through callback, possibly many times per query, until a result reports
     * isCompleted true.
     */
    override fun doAiSearch(query: String, queryParams: Bundle?, callback: IdoAiSearchCallback) {
        // 在主线程触发
        mainScope.launch {
            try {
                // The query is always stored. The queryParams key is written only when queryParams
                // is non-null, so a null leaves the key absent rather than storing null.
                val queryBundle = Bundle().apply {
                    putString(KEY_QUERY, query)
                    queryParams?.let { putBundle(KEY_QUERY_PARAMS, it) }
                }
                abilityService.callAbilityMethod(
                    GlobalContext.getContext(), ABILITY_NAME_AI_SEARCH, queryBundle,
                    object : IApiCallback.Stub() {
                        override fun onResult(errorCode: Int, errorMsg: String, result: Bundle?) {
                            Logger.d(TAG, "doAiSearch onResult: code=${errorCode}, message=$errorMsg")
                            // The callback-level errorCode is used only for the -4 check. In every
                            // other case the code inside the result Bundle is what reaches the
                            // caller.
                            aiSearchCallback(errorCode, callback, result)
                        }
                    })

            } catch (t: Throwable) {
                // Any throwable from building the request or starting the call gives one onResult
                // with code -5, isCompleted false and empty fields.
                Logger.w(TAG, "failed to checkAiSearchSupport ${t.javaClass}: ${t.message}")
                callback.onResult(
                    -5,
                    "",
                    "",
                    false,
                    "",
                    "",
                    null
                )
            }
        }
    }

    /**
     * Turns one ability result into a single onResult call, checking two special cases before
     * unpacking the Bundle.
     */
    private fun aiSearchCallback(
        errorCode: Int,
        callback: IdoAiSearchCallback,
        result: Bundle?
    ) {
        // -4 ends the query even when a Bundle is present: onResult(-4, "", "", true, "", "",
        // null).
        if (errorCode == -4) {
            callback.onResult(errorCode, "", "", true, "", "", null)
            return
        }
        // A null Bundle ends the query as onResult(-6, "", "", true, "", "", null).
        val result = result ?: run {
            callback.onResult(-6, "", "", true, "", "", null)
            return@aiSearchCallback
        }

        // getInt returns 0 for a missing key, so a Bundle without errorCode reports code 0.
        val code = result.getInt(KEY_AI_SEARCH_ERROR_CODE)
        val content = result.getString(KEY_AI_SEARCH_CONTENT) ?: ""
        val docInfo = result.getString(KEY_AI_SEARCH_DOC_INFO) ?: ""
        val isCompleted = result.getBoolean(KEY_AI_SEARCH_IS_COMPLETED)
        val errorMsg = result.getString(KEY_AI_SEARCH_ERROR_MSG) ?: ""
        val queryId = result.getString(KEY_AI_SEARCH_QUERY_ID) ?: ""
        val actionIntent: Intent? = result.getParcelable(KEY_AI_SEARCH_ACTION_INTENT)
        callback.onResult(code, content, docInfo, isCompleted, errorMsg, queryId, actionIntent)
    }

    /**
     * Sends an empty request Bundle. Progress then arrives as repeated onResult calls, each
     * carrying a single state.
     */
    override fun downloadModel(callback: IAiSearchDownloadCallback) {
        // 在主线程触发
        mainScope.launch {
            try {
                abilityService.callAbilityMethod(
                    GlobalContext.getContext(), ABILITY_NAME_DOWNLOAD_MODEL, Bundle(),
                    object : IApiCallback.Stub() {
                        // Here errorCode is only logged. Failures reach the client through the END
                        // state inside the Bundle.
                        override fun onResult(errorCode: Int, errorMsg: String?, result: Bundle?) {
                            Logger.d(TAG, "downloadModel onResult: code=${errorCode}, message=$errorMsg")
                            downloadModelCallback(callback, result)
                        }
                    })

            } catch (t: Throwable) {
                Logger.w(TAG, "failed to downloadModel ${t.javaClass}: ${t.message}")
                // After a failed launch, onEnd(-5, "") is the only callback; onStart and the
                // others never fire.
                callback.onEnd(-5, "")
            }
        }
    }

    private fun downloadModelCallback(
        callback: IAiSearchDownloadCallback,
        result: Bundle?
    ) {
        // A null Bundle is reported as onEnd(-6, "") whatever the state would have been.
        val result = result ?: run {
            callback.onEnd(-6, "")
            return@downloadModelCallback
        }

        val state = result.getInt(KEY_DOWNLOAD_MODEL_STATE)
        Logger.d(TAG, "downloadModel state=$state")
        when (state) {
            DOWNLOAD_MODEL_STATE_START -> {
                callback.onStart()
            }
            DOWNLOAD_MODEL_STATE_SETUP -> {
                callback.onSetup()
            }
            // Example: {state=3, current=50, percent=25, total=200} gives
            // onProgress(ParamPackage(50, 25, 200)); missing entries read as 0.
            DOWNLOAD_MODEL_STATE_PROGRESS -> {
                val current = result.getLong(KEY_DOWNLOAD_MODEL_PROGRESS_CURRENT)
                val percent = result.getLong(KEY_DOWNLOAD_MODEL_PROGRESS_PERCENT)
                val total = result.getLong(KEY_DOWNLOAD_MODEL_PROGRESS_TOTAL)
                callback.onProgress(ParamPackage(current, percent, total))
            }
            DOWNLOAD_MODEL_STATE_FINISHED -> {
                callback.onFinished()
            }
            DOWNLOAD_MODEL_STATE_END -> {
                // The end state carries the service's own code; a missing message becomes "".
                val code = result.getInt(KEY_DOWNLOAD_MODEL_ERROR_CODE)
                val errorMsg = result.getString(KEY_DOWNLOAD_MODEL_ERROR_MESSAGE) ?: ""
                callback.onEnd(code, errorMsg)
            }
        }
    }
}
