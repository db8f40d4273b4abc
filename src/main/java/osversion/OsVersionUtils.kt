/*
 * Level 32 needs sub level 1 or more, and any higher level passes: 32.0 gives false, while 32.1
 * and 33.0 give true.
 */
package osversion

import com.oplus.os.OplusBuild

/** The phone maker's OS version, as its SDK level and sub level give it (14.1 is 32.1). */
object OsVersionUtils {
    private const val SDK_VERSION_OS_14 = 32

    fun isOsVersionAtLeast141(): Boolean = OplusBuild.VERSION.SDK_VERSION > SDK_VERSION_OS_14 ||
        (OplusBuild.VERSION.SDK_VERSION == SDK_VERSION_OS_14 && OplusBuild.VERSION.SDK_SUB_VERSION >= 1)
}
