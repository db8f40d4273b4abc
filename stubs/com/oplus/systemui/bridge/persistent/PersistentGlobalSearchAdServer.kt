// Stand-in for the client of the system UI's persistent ad service. That service lives in the
// system UI process, which is not on this host: binding reports failure and no ad list comes.
package com.oplus.systemui.bridge.persistent

import android.content.Context
import android.os.Looper
import com.oplus.systemui.GlobalSearchAdServer
import com.oplus.systemui.bridge.GlobalSearchAdServerApi
import com.oplus.systemui.parcel.SystemUiAdList

class PersistentGlobalSearchAdServer private constructor() : GlobalSearchAdServerApi {
    override fun getAdList(): SystemUiAdList? = null

    override fun requestAdList(columnCount: Int, rowCount: Int): String? = null

    override fun onExposureStart(saOpened: Boolean, requestId: String?, packageNames: Array<String?>?) {}

    override fun onClick(requestId: String?, position: Int, packageName: String?, jumpDp: Boolean) {}

    override fun onProhibitRecommendApp(requestId: String?, position: Int, pkg: String?) {}

    override fun onRemoveAdAppCache(pkg: String?) {}

    override fun onExposureEnd() {}

    override fun dailyUpdate(settings: Map<String, String>) {}

    override fun bindServerIfNeed(
        context: Context?,
        isFirstBind: Boolean,
        looper: Looper?,
        callback: GlobalSearchAdServer.BindServiceCallback?,
    ) {
        callback?.onBindServiceCallback(false)
    }

    override fun unbindServer() {}

    companion object {
        private val sInstance = PersistentGlobalSearchAdServer()

        @JvmStatic
        fun getsInstance(): PersistentGlobalSearchAdServer = sInstance
    }
}
