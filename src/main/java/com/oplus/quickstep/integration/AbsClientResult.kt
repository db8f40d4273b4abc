/*
 * Base binder callback for block SDK client results that sends both extended result variants to
 * the single abstract onResult, dropping their Bundle and container Rect.
 */
package com.oplus.quickstep.integration

import android.graphics.Rect
import android.os.Bundle

import com.oplus.blocksdk.common.IClientResult

abstract class AbsClientResult : IClientResult.Stub() {

    abstract override fun onResult(requestCode: Int, requestType: Int, result: Boolean)

    override fun onResultWithParams(requestCode: Int, requestType: Int, result: Boolean, params: Bundle) {
        onResult(requestCode, requestType, result)
    }

    override fun onResultWithContainer(requestCode: Int, requestType: Int, result: Boolean, containerRegion: Rect?) {
        onResult(requestCode, requestType, result)
    }
}
