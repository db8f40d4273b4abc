package com.oplus.basecommon.util

import android.os.PersistableBundle
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.nio.charset.Charset

object PersistableBundleUtils {

    const val UTF_8 = "UTF-8"

    /**
     * 将 JSON 字符串写入 PersistableBundle
     * @param jsonStr JSON 字符串
     */
    @JvmStatic
    fun fromJsonString(jsonStr: String): PersistableBundle {
        val byteArray = jsonStr.toByteArray(Charset.forName(UTF_8))
        return PersistableBundle.readFromStream(ByteArrayInputStream(byteArray))
    }

    /**
     * 将 PersistableBundle 转换为 JSON 字符串
     * @param bundle 要转换的 PersistableBundle
     * @return PersistableBundle 的 JSON 字符串表示，bundle 为 null 时返回空字符串
     */
    @JvmStatic
    fun toJsonString(bundle: PersistableBundle?): String {
        val outputStream = ByteArrayOutputStream()
        bundle?.writeToStream(outputStream)
        return String(outputStream.toByteArray(), Charset.forName(UTF_8))
    }
}
