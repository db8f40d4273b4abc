/*
 * Decides whether a package is signed by an allowed certificate. It reads the package's signatures
 * from PackageManager, parses only the first one as an X.509 certificate, hashes its encoded form
 * with MD5, writes the digest as lowercase hex and compares it with two fixed hex strings. A
 * failure anywhere in that chain yields null, which matches neither string, so the check returns
 * false.
 */
package com.oplus.basecommon.util

import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.text.TextUtils
import com.android.common.config.ErrorLogger
import com.android.common.debug.DebugLog2
import com.oplus.basecommon.log.LogUtils
import java.io.ByteArrayInputStream
import java.security.MessageDigest
import java.security.cert.CertificateException
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate

object SignCheckUtils {
    private const val TAG = "SignCheckUtils"
    private const val APP_STORE_MD5 = "7815c5174154b7ce33f023602106ecc6"
    private const val APP_STORE_NEW_PK_MD5 = "201348a7b1f68e40974b6aaad66f1d19"

    /**
     * Check calling package permission
     *
     * @param context
     * @param packageName
     * @return whether the package is signed with one of the app store certificates
     */
    @JvmStatic
    fun checkCallingPackagePermission(context: Context, packageName: String): Boolean {
        val getMd5Sign = getMD5Sign(context, packageName)
        return (getMd5Sign == APP_STORE_MD5) || (getMd5Sign == APP_STORE_NEW_PK_MD5)
    }

    private fun byte2HexFormat(bytes: ByteArray): String {
        fun formatByteToHexString(b: Byte): String{
            // Byte.toInt sign-extends, so a negative byte such as -100 becomes "ffffff9c" and the
            // trim below keeps "9c", while a byte of 5 gives "5" and is padded to "05".
            var hexStr = Integer.toHexString(b.toInt())
            val hexStrLen = hexStr.length
            if (hexStrLen == 1) {
                hexStr = "0$hexStr"
            }
            if (hexStrLen > 2) {
                hexStr = hexStr.substring(hexStrLen - 2, hexStrLen)
            }
            return hexStr
        }

        // Each byte yields exactly two lowercase hex characters, so the 16 MD5 bytes become a
        // 32-character string in the same form as the constants.
        return StringBuilder(bytes.size * 2).also { hexStringBuffer ->
           bytes.forEach{ b ->
               hexStringBuffer.append(formatByteToHexString(b))
           }
        }.toString()
    }

    private fun getApplicationSign(context: Context?, pkg: String?): Array<Signature>? {
        // TextUtils.isEmpty is also true for null, so the pkg!! below cannot throw.
        if (context == null || TextUtils.isEmpty(pkg)) {
            LogUtils.i(TAG, "getApplicationSign -- illegal param!")
            return null
        }
        val pm = context.packageManager
        try {
            val packageInfo = pm.getPackageInfo(pkg!!, PackageManager.GET_SIGNATURES)
            if (packageInfo == null) {
                LogUtils.i(TAG, "getApplicationSign -- packageInfo is null")
                return null
            }
            return packageInfo.signatures
        } catch (th: PackageManager.NameNotFoundException) {
            // An uninstalled or unknown package ends up here and is reported as null instead of
            // being thrown.
            ErrorLogger.logError("getApplicationSign -- error: ", th, TAG)
            return null
        }
    }

    private fun getMD5Sign(context: Context?, pkgName: String?): String? {
        val signs: Array<Signature> = getApplicationSign(context, pkgName) ?: return null
        var md5HexString: String? = null
        if (signs.isEmpty()) {
            return null
        }
        // Only the first signature is hashed, and any further signers are ignored.
        val certImage = signs[0].toByteArray()
        val cf = try {
            CertificateFactory.getInstance("X.509")
        } catch (e: CertificateException) {
            LogUtils.e(TAG, "getMD5Sign -- 1 error: $e")
            return null
        }
        val cert = try {
            cf.generateCertificate(ByteArrayInputStream(certImage)) as X509Certificate
        } catch (e2: CertificateException) {
            LogUtils.e(TAG, "getMD5Sign -- 2 error: $e2")
            return null
        }
        try {
            val md5 = MessageDigest.getInstance("MD5")
            // If getting or running the digest throws, md5HexString stays null and null is
            // returned.
            md5HexString = byte2HexFormat(md5.digest(cert.encoded))
            LogUtils.d(TAG, "getMD5Sign -- md5HexString = $md5HexString")
        } catch (th: Throwable) {
            DebugLog2.logError("getMD5Sign -- 3 error: ", TAG, th)
        }

        return md5HexString
    }
}
