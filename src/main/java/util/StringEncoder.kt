/*
 * Reads another app's application meta-data; when the app is missing or declares none, each getter
 * returns its default.
 */
package util

import android.content.Context
import android.content.pm.PackageManager

/** Values another app declares as meta-data of its application; the defaults when it is not installed. */
object StringEncoder {
    private fun metaData(context: Context, packageName: String) = runCatching {
        // runCatching turns NameNotFoundException into null, and metaData itself is null when the
        // app declares none.
        context.packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData
    }.getOrNull()

    /**
     * A missing key reads as false.
     */
    fun isSupportByPackage(context: Context, packageName: String, key: String): Boolean =
        metaData(context, packageName)?.getBoolean(key) ?: false

    /**
     * A missing key, or a value that is not a string, gives default.
     */
    fun readString(context: Context, packageName: String, key: String, default: String): String =
        metaData(context, packageName)?.getString(key) ?: default
}
