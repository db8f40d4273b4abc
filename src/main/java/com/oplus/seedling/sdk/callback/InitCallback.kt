/*
 * Receives the result of SDK init, either success or failure with an error code and message, plus
 * the plugin update events it inherits.
 */
package com.oplus.seedling.sdk.callback

import com.oplus.seedling.sdk.seedling.IPluginUpdateObserver

interface InitCallback: IPluginUpdateObserver{
    /**
     * init成功，SDK的sdk.init(...)方法调用成功，并且SDK内部逻辑也执行成功；
     */
    fun onSuccess()

    /**
     * init失败，SDK的sdk.init(...)方法调用成功，但是sDK内部逻辑执行失败。（这个错误指的是sdk.init()本身的错误）；
     */
    fun onFailed(errorCode: Int, errorMsg: String)
}
