// Stand-in for the quick app card engine's callbacks and data the host hands it or gets from it
// (the engine lives in the quick app platform, not in this app).
package com.nearme.instant.xcard

import android.content.Intent
import android.net.Uri

fun interface ILaunchInterceptor {
    fun onStartActivity(intent: Intent, cardName: String?)
}

fun interface ILaunchInterceptorV1 {
    fun onStartActivity(intent: Intent, cardName: String?, extras: Map<String, Any?>?)
}

fun interface IInterceptor {
    fun routerIntercept(appId: String?, url: String?, path: String?): Boolean
}

fun interface ICardStatusListener {
    fun onStatus(statusList: List<CardStatus>?)
}

fun interface IDownloadCallback {
    fun onResult(packageName: String?, code: Int, errorCode: Int)
}

fun interface ICardMemoryInfoCallback {
    fun onMemoryInfo(pkgName: String, msg: String)
}

/** The state of one card the engine runs. */
class CardStatus(val uri: String, val status: Int)

/** What the engine knows of a card's quick app. */
class CardInfo(
    val title: String?,
    val description: String?,
    val minPlatformVersion: Int?,
    val icon: Uri?,
    val versionCode: Int,
    val versionName: String?,
)
