package com.oplus.garsatia.plugin

import android.content.Context
import com.oplus.garsatia.plugin.bean.HashEntity
import com.oplus.garsatia.plugin.bean.PluginUpdateBean
import java.io.File
import java.security.MessageDigest

/**
 * value 1:open force copy
 */
const val VAL_FORCE_COPY_STATUS_ON = "1"

/**
 * key for force copy status
 */
const val KEY_FORCE_COPY_STATUS = "force_copy_status"

/**
 * The files of a plugin: which of its versions (built in, installed, in the card service) to use,
 * and copying a version's config and apk into place. An apk is taken only when its SHA-256 is the
 * hash its config names.
 */
object PluginFileUtils {
    /** The versions there are, newest first: built in, installed (when its apk is there) and remote. */
    fun choiceMaxVersion(bean: PluginUpdateBean): List<Pair<String, Int>>? = listOfNotNull(
        bean.builtInConfig?.let { Constants.PluginType.BUILT_IN_PLUGIN_VERSION to it.version },
        bean.localConfig?.takeIf { File(bean.parent, bean.child).exists() }
            ?.let { Constants.PluginType.LOCAL_PLUGIN_VERSION to it.version },
        bean.remoteConfig?.let { Constants.PluginType.REMOTE_PLUGIN_VERSION to it.version }
    ).sortedByDescending { it.second }.takeIf { it.isNotEmpty() }

    /** Whether the card service's version is newer than the installed one (or none is installed). */
    fun checkIfNeedUpdate(bean: PluginUpdateBean): Boolean {
        val remote = bean.remoteConfig ?: return false
        val local = bean.localConfig?.takeIf { File(bean.parent, bean.child).exists() } ?: return true
        return bean.checkForceCopySwitch || remote.version > local.version
    }

    fun createNewFolder(path: String) {
        File(path).deleteRecursively()
        File(path).mkdirs()
    }

    fun copyConfigFile(context: Context, targetFile: String, assetPath: String) {
        runCatching {
            context.assets.open(assetPath).use { input -> File(targetFile).outputStream().use { input.copyTo(it) } }
        }
    }

    /** 1012 when the apk is copied and matches its hash, 1001 when it does not match, 1000 when it cannot be copied. */
    fun copyPluginFiles(context: Context, hashEntity: HashEntity, assetPath: String, targetDir: String, fileName: String): Int {
        val target = File(targetDir, fileName)
        runCatching {
            context.assets.open(assetPath).use { input -> target.outputStream().use { input.copyTo(it) } }
        }.onFailure { return 1000 }
        val digest = MessageDigest.getInstance("SHA-256").digest(target.readBytes())
        val hash = digest.joinToString("") { "%02x".format(it) }
        return if (hash.equals(hashEntity.hash, ignoreCase = true)) 1012 else 1001
    }

    fun deleteInvalidCacheFiles(dir: String) {
        File(dir).deleteRecursively()
    }

    /** The copied files replace the installed ones. */
    fun deleteInvalidFiles(cacheDir: String, targetDir: String) {
        File(targetDir).deleteRecursively()
        File(cacheDir).renameTo(File(targetDir))
    }
}
