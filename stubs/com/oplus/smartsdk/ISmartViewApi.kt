// Stand-in for the smart card engine SDK's view API (implemented by the remote engine).
package com.oplus.smartsdk

import android.content.Context
import android.view.View

interface ISmartViewApi {
    fun registerUiCallback(cardName: String, callback: CardUICallback)
    fun unRegisterUiCallback(cardName: String)
    fun sendCardData(context: Context, cardName: String, view: View?, info: SmartApiInfo)
    fun onVisible(view: View)
    fun onInVisible(view: View)
    fun onRelease(view: View)
}
