/*
 * Provides hex-encoded digests (HMAC-SHA1, SHA-256, and MD5 over strings, bytes or files) and two
 * Android helpers: a SHA-256 fingerprint of an installed package's first signature, and a
 * reflective read of an Activity's referrer. Every digest passes through toHex and returns an
 * empty string instead of throwing when hashing fails. getSignature chains getRawSignature,
 * Signature.toCharsString and sha256, so its result is a digest of the signature's hex text, not
 * of its raw bytes.
 */
package com.oplus.quickstep.utils

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.text.TextUtils
import android.util.Log
import com.oplus.basecommon.log.LogUtils
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

object SignatureUtils {
    private const val TAG = "SignatureUtils"

    // HmacSHA1 加密实现
    private fun hmacSha1(value: String, key: String): String {
        val macSHA1: String
        val keySpec = SecretKeySpec(
            key.toByteArray(StandardCharsets.UTF_8), "HmacSHA1"
        )
        // A failure in algorithm lookup or in init returns an empty string.
        try {
            val mac = Mac.getInstance("HmacSHA1")
            mac.init(keySpec)
            macSHA1 = toHex(mac.doFinal(value.toByteArray(StandardCharsets.UTF_8)))
        } catch (ignored: Exception) {
            return ""
        }
        return macSHA1
    }

    private fun sha256(value: String): String {
        var outputStr = ""
        try {
            // Empty input gives an empty string, the same result as a failed digest.
            if (TextUtils.isEmpty(value)) return outputStr
            val data = value.toByteArray(StandardCharsets.UTF_8)
            val mDigest = MessageDigest.getInstance("SHA-256")
            val digest = mDigest.digest(data)
            // 字节数组转换为 十六进制 数
            outputStr = toHex(digest)
        } catch (ignored: Exception) {
        }
        return outputStr
    }

    /**
     * byte[]转为16进制字符串
     */
    private fun toHex(msgByteArr: ByteArray): String {
        // Writes two lowercase hex digits per byte and keeps leading zeros, so the output is twice
        // the input length. Byte 10 gives "0a", and byte -1 gives "ff" because the masks drop the
        // sign-extended bits.
        val buffer = StringBuffer(msgByteArr.size * 2)
        var i = 0
        while (i < msgByteArr.size) {
            //和0xf0  与得到高四位 右移四位得到int 值
            buffer.append(Character.forDigit(msgByteArr[i].toInt() and 0xf0 shr 4, 16))
            //与 0x0f 得到低四位的值
            buffer.append(Character.forDigit(msgByteArr[i].toInt() and 0x0f, 16))
            i++
        }
        return buffer.toString()
    }

    private fun encrypt(value: String): String {
        var outputStr = ""
        try {
            val mDigest = MessageDigest.getInstance("MD5")
            // 输入的字符串转换成字节数组
            val value = value.toByteArray(StandardCharsets.UTF_8)
            mDigest.update(value)
            outputStr = toHex(mDigest.digest())
        } catch (ignored: Exception) {
        }
        return outputStr
    }

    private fun encrypt(array: ByteArray): String {
        var hash = ""
        try {
            val md = MessageDigest.getInstance("MD5")
            md.update(array)
            hash = toHex(md.digest())
        } catch (ignored: Exception) {
        }

        return hash
    }

    private fun encrypt(file: File): String {
        var ret = ""
        var inputStream: InputStream? = null
        try {
            val md = MessageDigest.getInstance("MD5")
            inputStream = FileInputStream(file)
            // Reads the file in 10240-byte chunks, so the whole file is never held in memory. A
            // missing or unreadable file yields an empty string.
            val buffer = ByteArray(10240)
            var len: Int
            while ((inputStream.read(buffer).also { len = it }) != -1) {
                md.update(buffer, 0, len)
            }
            ret = toHex(md.digest())
        } catch (ignored: Exception) {
        } finally {
            // The stream is closed even after a read failure; a close error is only logged.
            try {
                inputStream?.close()
            } catch (e: IOException) {
                Log.e("EffectsEngine_" + TAG, "InputStream close failed : " + e.message)
            }
        }

        return ret
    }

    @JvmStatic
    fun getSignature(context: Context, packageName: String?): String {
        // Null or empty package names, unknown packages and packages without signatures all end in
        // an empty-string result.
        val rawSignature = getRawSignature(context, packageName)
        if (rawSignature != null && rawSignature.isNotEmpty()) {
            // Only the first signature is hashed, and any further signers are ignored.
            return sha256(rawSignature[0]!!.toCharsString())
        }
        LogUtils.d("", TAG, "signs is null")
        return ""
    }

    private fun getRawSignature(c: Context, packageName: String?): Array<Signature?>? {
        if (packageName == null || packageName.isEmpty()) return null
        val pkgMgr = c.packageManager
        val packageInfo: PackageInfo?
        try {
            packageInfo = pkgMgr.getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
        } catch (e: PackageManager.NameNotFoundException) {
            return null
        }
        if (packageInfo == null) return null
        val sign = packageInfo.signatures
        if ((sign == null)) {
            return null
        } else {
            return sign
        }
    }

    @JvmStatic
    fun reflectGetReferrer(context: Context): String? {
        var referrer: String? = ""
        try {
            // Reads the private Activity field mReferrer by reflection. A context that is not an
            // Activity, or a failed lookup, leaves the empty-string default; a null field yields
            // null.
            val clazz = Class.forName("android.app.Activity")
            val field = clazz.getDeclaredField("mReferrer")
            field.isAccessible = true
            referrer = field[context] as String?
        } catch (ignored: Exception) {
        }
        return referrer
    }
}
