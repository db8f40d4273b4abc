/*
 * Extends the a_2 HTTP client so that a caller can observe the response of each sent request
 * through an optional listener. sendRequest always returns the superclass response unchanged. If
 * the listener throws, the failure is logged and the listener is called again with a synthetic
 * response holding the exception message and Int.MIN_VALUE. Any second failure is swallowed by
 * runCatching. downloadRequest only forwards to the superclass.
 */
package com.oplus.utrace.hlog

import com.heytap.log.nx.http.a_2
import com.heytap.log.nx.http.d
import com.heytap.log.nx.http.e
import com.oplus.utrace.utils.Logs

import java.util.LinkedHashMap

class HLogHttpClient : a_2() {

    /**
     * Read on every sendRequest call; when it is null, responses are returned without
     * notification.
     */
    var responseListener: IHttpReponseListener? = null

    override fun downloadRequest(request: d?): e {
        val response = super.downloadRequest(request)
        return response
    }

    override fun sendRequest(request: d?): e {
        val response = super.sendRequest(request)
        runCatching {
            responseListener?.onHttpResponse(response)
        }.exceptionOrNull()?.let {
            runCatching {
                Logs.i(
                    "UTrace.Sdk.HLogHttpClient",
                    "sendRequest() request=(${request?.a()}|${request?.b})" +
                        " onHttpResponse exception=$it", it
                )
                // Report the listener failure to the listener as a synthetic error response
                responseListener?.onHttpResponse(
                    e(0).apply {
                        b = it.message
                        c = LinkedHashMap()
                        a = Int.MIN_VALUE
                    }
                )
            }
        }
        return response
    }

    interface IHttpReponseListener {
        fun onHttpResponse(response: e)
    }
}
