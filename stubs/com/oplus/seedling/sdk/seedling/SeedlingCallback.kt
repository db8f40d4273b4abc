// Stands in for the seedling card SDK's card callback.
package com.oplus.seedling.sdk.seedling

interface SeedlingCallback {
    fun onLoadFinished(seedling: ISeedling) {}
    fun onFirstFrame(seedling: ISeedling, view: android.view.View?) {}
    fun onReceiveData(seedling: ISeedling, data: SeedlingUIData?) {}
    fun onFailed(code: Int, msg: String) {
        onFailed(msg)
    }
    fun onFailed(msg: String) {}
}
