// Stand-in for the smart card engine SDK's UI callback (the engine runs in another app).
package com.oplus.smartsdk

import android.view.View

interface CardUICallback {
    fun onCall(view: View?, code: Int, cardName: String)
}
