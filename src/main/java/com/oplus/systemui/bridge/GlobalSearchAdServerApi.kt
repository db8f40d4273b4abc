/*
 * Declares the operations a caller uses for ad lists: reading and requesting them, reporting
 * exposure start and end, clicks, prohibited apps and cache removal, pushing daily settings, and
 * binding or unbinding the server. bindServerIfNeed declares PackageManager.NameNotFoundException,
 * so callers that bind must handle that exception.
 */
package com.oplus.systemui.bridge

import android.content.Context
import android.content.pm.PackageManager
import android.os.Looper
import com.oplus.systemui.GlobalSearchAdServer
import com.oplus.systemui.parcel.SystemUiAdList

interface GlobalSearchAdServerApi {
    fun getAdList(): SystemUiAdList?

    fun requestAdList(columnCount: Int, rowCount: Int): String?

    fun onExposureStart(saOpened: Boolean, requestId: String?, packageNames: Array<String?>?)

    fun onClick(
        requestId: String?,
        position: Int,
        packageName: String?,
        jumpDp: Boolean
    )

    fun onProhibitRecommendApp(requestId: String?, position: Int, pkg: String?)

    fun onRemoveAdAppCache(pkg: String?)

    fun onExposureEnd()

    fun dailyUpdate(settings: Map<String, String>)

    @Throws(PackageManager.NameNotFoundException::class)
    fun bindServerIfNeed(
        context: Context?,
        isFirstBind: Boolean,
        looper: Looper?,
        callback: GlobalSearchAdServer.BindServiceCallback?,
    )

    fun unbindServer()
}
