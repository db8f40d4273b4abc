/*
 * Caches one boolean ability per object, read from a meta-data flag of a single package, and drops
 * the cache when that package changes. isSupport alone fills the cache. observePkgChange clears
 * it, reads again through isSupport and hands the result to notifyChanged, which each object
 * overrides to reach its decision center's observers.
 */
package com.garsatia.server.content.utils

import android.content.Context
import android.content.pm.PackageManager
import com.garsatia.server.content.broadcast.PackageReceiver
import com.garsatia.server.content.decision.DecisionCenter
import com.garsatia.server.content.decision.SceneDecisionCenter
import logging.Logger

/**
 * An ability of the static card service, read once from a boolean meta-data of its package and
 * read again after that package is added, changed or removed; the hosts' listeners of the
 * ability hear the new value.
 */
open class PackageSupportUtil(private val metaName: String) {
    @Volatile
    private var support: Boolean? = null

    /**
     * supportWhenStaticInitAsync answers while no context is there to read the package. With a
     * context the package's changes are listened for from then on.
     */
    fun isSupport(context: Context?, supportWhenStaticInitAsync: Boolean): Boolean {
        // Without a context nothing is read or cached, so the fallback answers only this call.
        if (context == null) return supportWhenStaticInitAsync
        PackageReceiver.registrar.registerReceiver(context)
        return support ?: readSupport(context).also { support = it }
    }

    fun observePkgChange(packageName: String, context: Context?) {
        if (packageName != STATIC_SERVICE_PACKAGE) return
        support = null
        // With a null context the listeners hear false and the cache stays empty, so the next call
        // with a context reads the package again.
        val value = isSupport(context, false)
        Logger.info("PackageSupportUtil", "observePkgChange $metaName=$value")
        notifyChanged(value)
    }

    /** Tells the hosts' listeners of this ability its new value. */
    protected open fun notifyChanged(isSupport: Boolean) {
    }

    private fun readSupport(context: Context): Boolean = runCatching {
        // A package that is not installed throws and gives false through runCatching. A missing
        // meta-data bundle or key gives false too, and that false is cached like any other result.
        context.packageManager.getApplicationInfo(STATIC_SERVICE_PACKAGE, PackageManager.GET_META_DATA)
            .metaData?.getBoolean(metaName) ?: false
    }.getOrDefault(false)

    companion object {
        const val STATIC_SERVICE_PACKAGE = "com.oplus.garsatia.ums"
    }
}

object SceneSupportUtil : PackageSupportUtil("com.oplus.garsatia.ums.support.isSupportSceneAbility") {
    override fun notifyChanged(isSupport: Boolean) =
        SceneDecisionCenter.sceneSupportObserverMap.value.values.forEach { it.onChanged(isSupport) }
}

object MultiInstanceSupportUtil : PackageSupportUtil("com.oplus.garsatia.ums.support.isSupportMultiInstance") {
    override fun notifyChanged(isSupport: Boolean) =
        DecisionCenter.multiInstanceSupportObserverMap.value.values.forEach { it.onChanged(isSupport) }
}
