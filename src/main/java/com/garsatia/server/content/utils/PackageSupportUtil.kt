package com.garsatia.server.content.utils

import android.content.Context
import android.content.pm.PackageManager
import java.util.concurrent.CopyOnWriteArraySet
import logging.Logger

/**
 * An ability of the static card service, read once from a boolean meta-data of its package and
 * read again after that package is added, changed or removed; listeners hear the new value.
 */
open class PackageSupportUtil(private val metaName: String) {
    @Volatile
    private var support: Boolean? = null

    val listeners = CopyOnWriteArraySet<(Boolean) -> Unit>()

    /** supportWhenStaticInitAsync answers while no context is there to read the package. */
    fun isSupport(context: Context?, supportWhenStaticInitAsync: Boolean): Boolean {
        if (context == null) return supportWhenStaticInitAsync
        return support ?: readSupport(context).also { support = it }
    }

    fun observePkgChange(packageName: String, context: Context?) {
        if (packageName != STATIC_SERVICE_PACKAGE) return
        support = null
        val value = isSupport(context, false)
        Logger.info("PackageSupportUtil", "observePkgChange $metaName=$value")
        listeners.forEach { it(value) }
    }

    private fun readSupport(context: Context): Boolean = runCatching {
        context.packageManager.getApplicationInfo(STATIC_SERVICE_PACKAGE, PackageManager.GET_META_DATA)
            .metaData?.getBoolean(metaName) ?: false
    }.getOrDefault(false)

    companion object {
        const val STATIC_SERVICE_PACKAGE = "com.oplus.garsatia.ums"
    }
}

object SceneSupportUtil : PackageSupportUtil("com.oplus.garsatia.ums.support.isSupportSceneAbility")

object MultiInstanceSupportUtil : PackageSupportUtil("com.oplus.garsatia.ums.support.isSupportMultiInstance")
