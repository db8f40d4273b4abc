/*
 * Decides whether a package is signed by one of two known certificates.
 * checkCallingPackagePermission asks getMD5Sign for a fingerprint. getMD5Sign reads the package's
 * signatures through getApplicationSign, parses the first one as an X.509 certificate, takes the
 * MD5 digest of its encoded form and turns it into lowercase hex with byte2HexFormat. Every
 * failure along the way returns null, which matches neither constant, so the check answers false.
 */
package com.android.common.util

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.text.TextUtils
import com.android.common.debug.LogUtils
import java.io.ByteArrayInputStream
import java.security.MessageDigest
import java.security.cert.CertificateException
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate

object SignCheckUtils {
    private const val TAG = "SignCheckUtils"

    /**
     * 代表应用商店的签名md5(旧）
     */
    private const val APP_STORE_MD5 = "7815c5174154b7ce33f023602106ecc6"

    /**
     * 代表应用商店的签名md5（新）
     */
    private const val APP_STORE_NEW_PK_MD5 = "201348a7b1f68e40974b6aaad66f1d19"

    /**
     * 校验包名是否为应用商店
     *
     * @param context   上下文
     * @param packageName 要校验的包名
     * @return true为应用商店的包名
     */
    fun checkCallingPackagePermission(context: Context, packageName: String): Boolean {
        val mD5Sign = getMD5Sign(context, packageName)
        // The comparison is case-sensitive against lowercase hex, which byte2HexFormat produces; a
        // null fingerprint is unequal to both constants.
        return APP_STORE_MD5 == mD5Sign || APP_STORE_NEW_PK_MD5 == mD5Sign
    }

    /**
     * 获取应用签名md5
     *
     * @param context    上下文
     * @param packgeName 要查的包名
     * @return 返回应用签名md5
     */
    private fun getMD5Sign(context: Context?, packgeName: String?): String? {
        val signatures: Array<Signature>? = getApplicationSign(context, packgeName)
        // Only the first signature is checked; a null or empty array gives null here.
        val byteFlow: ByteArray? = signatures?.getOrNull(0)?.toByteArray()
        if (byteFlow == null) {
            return null
        }
        var factory: CertificateFactory? = null
        var cer: X509Certificate? = null
        try {
            // Each stage returns null on its own CertificateException, so the caller can tell
            // which step failed only from the numbered log message.
            factory = CertificateFactory.getInstance("X.509")
        } catch (e: CertificateException) {
            LogUtils.e(TAG, "getMD5Sign -- 1 error: $e")
            return null
        }
        var byteArrayInputStream: ByteArrayInputStream? = null
        try {
            byteArrayInputStream = ByteArrayInputStream(byteFlow)
            cer = factory?.generateCertificate(byteArrayInputStream) as X509Certificate
        } catch (e: CertificateException) {
            LogUtils.e(TAG, "getMD5Sign -- 2 error: $e")
            return null
        }
        var md5HexString: String? = null
        kotlin.runCatching {
            val md5: MessageDigest? = MessageDigest.getInstance("MD5")
            // The digest and hex conversion run inside runCatching, so an exception here leaves
            // md5HexString null.
            val digestByte = md5?.digest(cer!!.encoded)
            md5HexString = digestByte?.let { byte2HexFormat(it) }
            LogUtils.d(TAG, "getMD5Sign -- md5HexString = $md5HexString")
        }.onFailure {
            LogUtils.e(TAG, "getMD5Sign -- 3 error: $it")
        }
        return md5HexString
    }

    /**
     * 获取应用签名
     *
     * @param context     上下文
     * @param packageName 要查的包名
     * @return 返回应用签名
     */
    private fun getApplicationSign(context: Context?, packageName: String?): Array<Signature>? {
        if (context == null || TextUtils.isEmpty(packageName)) {
            LogUtils.i(TAG, "getApplicationSign -- illegal param!")
            return null
        }
        var packageManager: PackageManager? = context.packageManager
        var pi: PackageInfo? = null
        try {
            // A package that is not installed throws NameNotFoundException, which is logged and
            // mapped to null.
            pi = packageManager?.getPackageInfo(
                packageName!!,
                PackageManager.GET_SIGNATURES
            )
        } catch (e: PackageManager.NameNotFoundException) {
            LogUtils.e(TAG, "getApplicationSign -- error: $e")
            return null
        }
        if (pi == null) {
            LogUtils.i(TAG, "getApplicationSign -- packageInfo is null")
            return null
        }
        return pi.signatures
    }

    /**
     * 将签名字节转换成字符串
     */
    private fun byte2HexFormat(b: ByteArray): String {
        // Each byte becomes exactly two hex digits, so a 16-byte MD5 digest yields a 32-character
        // string.
        val builder = StringBuilder(b.size * 2)
        var sTemp: String?
        for (i in b.indices) {
            // Integer.toHexString sign-extends: byte -102 gives "ffffff9a", which is trimmed below
            // to its last two characters, "9a"; byte 5 gives "5", which is padded to "05".
            sTemp = Integer.toHexString(b[i].toInt())
            var len = sTemp.length
            if (len == 1) {
                sTemp = "0$sTemp"
            }
            if (len > 2) {
                len = sTemp.length
                sTemp = sTemp.substring(len - 2, len)
            }
            builder.append(sTemp)
        }
        return builder.toString()
    }
}
