/*
 * Holds a card engine's title, description, icon, minimum platform version and version.
 */
package garsatia.app.instant

import android.net.Uri

data class InstantCardEngineInfo(
    val title: String?,
    val description: String?,
    val minPlatformVersion: Int?,
    val icon: Uri?,
    var versionCode: Int = 0,
    var versionName: String = ""
)
