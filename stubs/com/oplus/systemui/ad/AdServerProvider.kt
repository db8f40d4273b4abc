// Stand-in for the system UI's search ad server: its provider of the ad connection
// (com.oplus.systemui.ad), which hands the launcher's calls to its handler. No ad service is
// here: binding succeeds, an ad list request is answered through the request's callback with no
// ads filled, and the exposure, click and other reports are taken and dropped.
package com.oplus.systemui.ad

import android.os.Bundle
import com.oplus.systemui.bridge.shortlived.client.v1.connect.ServerConnectExtras.BIND_SERVER_IF_NEED_SUCCESS
import com.oplus.systemui.connection.ConnectionCallHandler
import com.oplus.systemui.connection.ServerCallContext
import com.oplus.systemui.connection.ServerContentProvider
import com.oplus.systemui.connection.protocol.Protocol
import com.oplus.systemui.connection.protocol.ResponseCode
import com.oplus.systemui.connection.protocol.business.v1.BusinessProtocolV1.Args
import com.oplus.systemui.connection.protocol.business.v1.BusinessProtocolV1.Method
import com.oplus.systemui.connection.protocol.business.v1.IAdListResultCallback

class AdServerProvider : ServerContentProvider(), ConnectionCallHandler {
    override fun onCreate(): Boolean {
        setCallHandler(this)
        return true
    }

    override fun onCall(serverCallContext: ServerCallContext): Bundle = when (Method.from(serverCallContext.method)) {
        null -> answer(ResponseCode.Server.METHOD_NOT_SUPPORTED)
        Method.BindServerIfNeed -> answer(ResponseCode.SUCCESS).apply { putBoolean(BIND_SERVER_IF_NEED_SUCCESS, true) }
        Method.RequestAdList -> {
            IAdListResultCallback.Stub.asInterface(serverCallContext.extras?.getBinder(Args.AD_LIST_RESULT_CALLBACK))
                ?.onAdListReady(answer(ResponseCode.Ad.AD_SDK_NOT_FILL_ADS))
            answer(ResponseCode.SUCCESS)
        }
        else -> answer(ResponseCode.SUCCESS)
    }

    private fun answer(code: Int) = Bundle().apply { putInt(Protocol.SERVER_RESPONSE_CODE, code) }
}
