/*
 * Provides two helpers. One wipes the odex directory when it still holds the legacy dex.zip
 * layout. The other builds a CardService by reflection through the platform's class loader and
 * wraps it in a CardServiceDelegator with no second argument.
 */
package org.brivirel.card.sdk

import android.content.Context
import android.util.Log
import com.nearme.instant.xcard.CardUtils
import java.io.File
import org.brivirel.card.api.CardService

/**
 * 移除老的engine,老的engine是直接解压到odex目录下的dex.zip文件
 */
fun deleteOldEngineIfNeeded(context: Context) {
    val optimizeDir = context.getDir("odex", Context.MODE_PRIVATE)
    if (File(optimizeDir, "dex.zip").exists()) {
        // Removes the whole directory, not just dex.zip; a failed delete is only logged.
        val ret = optimizeDir.deleteRecursively()
        if (!ret) {
            Log.w("CardServiceLoader", "delete $optimizeDir error")
        }
    }
}

fun loadFromPlatform(context: Context): CardServiceDelegator? {
    val classLoader = CardUtils.getClassLoader(context)
    // Returns null both when no class loader is available and when loading or constructing the
    // class throws.
    return if (classLoader != null) {
        try {
            val service = Class.forName(
                "org.brivirel.card.impl.CardServiceImpl",
                true, classLoader
            ).getConstructor().newInstance() as CardService
            CardServiceDelegator(service, null)
        } catch (e: Exception) {
            Log.w("CardServiceLoader", "Fail to create remote CardService", e)
            null
        }
    } else null
}
