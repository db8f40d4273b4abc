/*
 * Pairs a numeric version code with its display name.
 */
package com.oplus.systemui.connection.version

data class ShortLiveVersion(val versionCode: Int, val versionName: String)
