/*
 * Decides whether the card group plugin APK and its config must be refreshed in app storage,
 * performs the copy, and returns one of the integer codes listed below. initPluginFiles opens a
 * context for another package. initCardGroupPluginFiles then reads three configs: the remote one
 * from that package's assets, the built-in one from this app's assets, and the local one from a
 * file. startUpdatePluginFiles picks a source and hands it to one of two copy routines. Both
 * routines stage files in a cache folder, delete that cache on failure, and on success call
 * deleteInvalidFiles with the cache and the SDK folder.
 */
package garsatia.app.groupcard.plugin

import android.content.Context
import com.google.gson.Gson
import com.oplus.garsatia.plugin.DigestUtils
import com.oplus.garsatia.plugin.PluginFileUtils
import com.oplus.garsatia.plugin.bean.PluginUpdateBean
import java.io.File
import java.io.FileReader
import java.io.InputStreamReader
import logging.PantanalLogger
import garsatia.app.groupcard.CardGroupSdk
import garsatia.app.groupcard.plugin.bean.CardGroupConfigBean

/**
 * Copy the files of the plug-in to the specified directory.
 * Results of different returns:
 * |   1000|   failed due to missing config or hash config.|
 * |   1001|   failed due to hashCard verify failed.|
 * |   1002|   failed due to an exception while init.|
 * |   1005|   failed due to no config for the chosen version.|
 * |   1010|   no need to update plugin files.|
 * |   1011|   update plugin files success.|
 * |   1012|   copy plugin file success.|
 *
 */
object CardGroupPluginFileUtils {
    private const val TAG = "CardGroupPluginFileUtils"

    /**
     * Configs with a version below this threshold skip hash verification in verifyGroupCardHash;
     * at or above it, the decrypted hash must match the plain hash field.
     */
    private const val ENCRYPTED_GROUPCARD_VERSION = 15000008

    /**
     * Parse config and init plugin files.
     */
    @JvmStatic
    fun initPluginFiles(): Int {
        PantanalLogger.i(TAG, "initPluginFiles")
        // Starts at 1002, so any throwable that escapes from creating the package context or from
        // the update chain is reported as an init exception.
        var updateRet = 1002
        try {
            // The resulting context supplies the remote config asset and is passed on as the
            // source for the remote copy; CONTEXT_IGNORE_SECURITY relaxes the platform's security
            // checks when creating it.
            val pluginContext = CardGroupSdk.appContext.createPackageContext(
                "com.oplus.garsatia.ums",
                Context.CONTEXT_IGNORE_SECURITY
            )
            updateRet = initCardGroupPluginFiles(pluginContext)
        } catch (throwable: Throwable) {
            PantanalLogger.e(TAG, "Exception while init plugin files : ${throwable.message}.")
        }
        return updateRet
    }

    @JvmStatic
    private fun initCardGroupPluginFiles(context: Context): Int {
        val remoteConfigPath = Constants.PluginFilePath.PATH_REMOTE_CONFIG_CARD_GROUP
        PantanalLogger.i("PluginFileUtils", "Start load remote config for $remoteConfigPath.")
        var remoteCardGroupConfig: CardGroupConfigBean? = null
        try {
            // A missing asset or malformed JSON is logged and leaves the remote config null, so
            // the built-in config alone can still drive the update.
            context.resources.assets.open(remoteConfigPath).use {
                remoteCardGroupConfig = Gson().fromJson(InputStreamReader(it), CardGroupConfigBean::class.java)
            }
        } catch (e: Exception) {
            PantanalLogger.e("PluginFileUtils", "Exception while read config : ${e.message}.")
        }
        val appContext = CardGroupSdk.appContext
        val builtInConfigPath = Constants.PluginFilePath.PATH_BUILT_IN_CONFIG_CARD_GROUP
        PantanalLogger.i("PluginFileUtils", "Start built in config for $builtInConfigPath.")
        var builtInCardGroupConfig: CardGroupConfigBean? = null
        try {
            // The built-in config is read from this app's own assets rather than the plugin
            // context; on failure it also stays null.
            appContext.resources.assets.open(builtInConfigPath).use {
                builtInCardGroupConfig = Gson().fromJson(InputStreamReader(it), CardGroupConfigBean::class.java)
            }
        } catch (e: Exception) {
            PantanalLogger.e("PluginFileUtils", "Exception while read config : ${e.message}.")
        }
        // The method fails only when both sources are absent; either one is enough to continue.
        if (remoteCardGroupConfig == null && builtInCardGroupConfig == null) {
            PantanalLogger.e(TAG, "remoteCardGroupConfig and builtInCardGroupConfig is null.")
            return 1000
        }
        val localConfigPath = Constants.PluginFilePath.getPathLocalConfigCardGroup(CardGroupSdk.appContext)
        PantanalLogger.i("PluginFileUtils", "Start load local config for $localConfigPath.")
        val localCardGroupConfigFile = File(localConfigPath)
        var localCardGroupConfig: CardGroupConfigBean? = null
        // A missing or unreadable local file leaves localCardGroupConfig null; it is still passed
        // through PluginUpdateBean to choiceMaxVersion or checkIfNeedUpdate.
        if (localCardGroupConfigFile.exists()) {
            try {
                FileReader(localCardGroupConfigFile).use {
                    localCardGroupConfig = Gson().fromJson(it, CardGroupConfigBean::class.java)
                }
            } catch (e: Exception) {
                PantanalLogger.e("PluginFileUtils", "Exception while read config : ${e.message}.")
            }
        } else {
            PantanalLogger.w("PluginFileUtils", "File is not exist.")
        }
        return startUpdatePluginFiles(
            context,
            remoteCardGroupConfig,
            localCardGroupConfig,
            builtInCardGroupConfig
        )
    }

    @JvmStatic
    private fun startUpdatePluginFiles(
        context: Context,
        remoteConfig: CardGroupConfigBean?,
        localConfig: CardGroupConfigBean?,
        builtInConfig: CardGroupConfigBean?
    ): Int {
        PantanalLogger.d(TAG, "startUpdatePluginFiles")
        var updateResult: Int
        // The remote hash passed first is null whenever the remote config is null; the SDK folder
        // and APK name describe where the plugin is installed.
        val pluginUpdateBean = PluginUpdateBean(
            remoteConfig?.hashCardGroup,
            remoteConfig,
            localConfig,
            Constants.PluginFilePath.getPathFolderSdkCardGroup(CardGroupSdk.appContext),
            "GarsatiaCardGroupSdk.apk",
            builtInConfig = builtInConfig
        )
        // Choose among the available versions when a built-in config exists or the remote config is missing
        if (builtInConfig != null || remoteConfig == null) {
            PantanalLogger.i(TAG, "Execute logic with built-in version.")
            // A null result ends with 1000. Candidate 0 is tried up to twice, and candidate 1 is
            // tried only if both attempts still return a retryable code and a second candidate
            // exists.
            val choiceVersion = PluginFileUtils.choiceMaxVersion(pluginUpdateBean) ?: return 1000
            updateResult = updateChoicePluginFile(context, choiceVersion[0], remoteConfig, builtInConfig)
            // Only 1000 and 1001 trigger another attempt. For example, 1001 followed by 1001 with
            // two candidates moves on to candidate 1; with one candidate, the 1001 is returned.
            if (needTryAgainUpdate(updateResult)) {
                PantanalLogger.e(TAG, "initPluginFiles, updateFileResult fail first, try again internal")
                updateResult = updateChoicePluginFile(context, choiceVersion[0], remoteConfig, builtInConfig)
            }
            if (needTryAgainUpdate(updateResult) && choiceVersion.size >= 2) {
                PantanalLogger.e(TAG, "initPluginFiles, updateFileResult fail second, try again internal")
                updateResult = updateChoicePluginFile(context, choiceVersion[1], remoteConfig, builtInConfig)
            }
        } else {
            PantanalLogger.i(TAG, "Execute original logic.")
            // This branch runs only when there is no built-in config and a remote config is
            // present. The remote files are copied only if checkIfNeedUpdate reports a change and
            // the hash then verifies.
            val checkIfNeedUpdateResult = PluginFileUtils.checkIfNeedUpdate(pluginUpdateBean)
            if (!checkIfNeedUpdateResult) {
                PantanalLogger.i(TAG, "Do not need to update.")
                return 1010
            }
            if (!verifyGroupCardHash(remoteConfig)) {
                PantanalLogger.i(TAG, "verify group card hash failed, do not update.")
                return 1001
            }
            // The single retry here does not recheck the hash, which has already passed above.
            updateResult = cardGroupUpdateFiles(context, remoteConfig)
            if (needTryAgainUpdate(updateResult)) {
                PantanalLogger.e(TAG, "initPluginFiles, updateFiles fail first, try again internal")
                // retry 1 time
                updateResult = cardGroupUpdateFiles(context, remoteConfig)
            }
        }
        return updateResult
    }

    @JvmStatic
    private fun updateChoicePluginFile(
        context: Context,
        versionPair: Pair<String, Int>,
        remoteConfig: CardGroupConfigBean?,
        builtInConfig: CardGroupConfigBean?
    ): Int {
        PantanalLogger.i(TAG, "updateChoicePluginFile , choiceVersion = ${versionPair.first} , version = ${versionPair.second}")
        // The first element names the chosen source. builtInPluginVersion copies from this app's
        // assets using the app context, remotePluginVersion verifies the hash and copies from the
        // plugin context, and localPluginVersion keeps the installed files. Any other name yields
        // 1005, as does a null config for a chosen built-in source.
        when(versionPair.first) {
            "builtInPluginVersion" -> {
                PantanalLogger.i(TAG, "Built-in need to update.")
                return if (builtInConfig != null) {
                    cardGroupUpdateBuiltInFiles(CardGroupSdk.appContext, builtInConfig)
                } else {
                    1005
                }
            }
            "remotePluginVersion" -> {
                // A null remote config fails this check, so the method returns 1001 before
                // reaching the null branch below.
                if (!verifyGroupCardHash(remoteConfig)) {
                    PantanalLogger.i(TAG, "verify group card hash failed, do not update.")
                    return 1001
                }
                PantanalLogger.i(TAG, "Remote need to update.")
                return if (remoteConfig != null) {
                    cardGroupUpdateFiles(context, remoteConfig)
                } else {
                    1005
                }
            }
            "localPluginVersion" -> {
                PantanalLogger.i(TAG, "Do not need to update.")
                return 1010
            }
        }
        return 1005
    }

    @JvmStatic
    private fun needTryAgainUpdate(updateFileResult: Int): Boolean {
        // Retryable codes are 1000 (missing config or hash) and 1001 (hash check failed); copy
        // failures and 1005 are returned without another attempt.
        return listOf(1000, 1001).contains(updateFileResult)
    }

    /**
     * Stages the built-in config and plugin APK into the cache folder from this app's assets, then
     * replaces the installed files through deleteInvalidFiles.
     */
    @JvmStatic
    private fun cardGroupUpdateBuiltInFiles(context: Context, builtInConfig: CardGroupConfigBean): Int {
        PantanalLogger.i(TAG, "cardGroupUpdateBuiltInFiles")
        val targetConfigCacheDir =
            Constants.PluginFilePath.getPathFolderSdkCacheCardGroup(CardGroupSdk.appContext)
        PluginFileUtils.createNewFolder(targetConfigCacheDir)
        val targetConfigCacheFile = "$targetConfigCacheDir${File.separator}config.json"
        // The config is copied before the hash is checked, so the null-hash exit below deletes the
        // cache folder again.
        PluginFileUtils.copyConfigFile(
            context,
            targetConfigCacheFile,
            Constants.PluginFilePath.PATH_BUILT_IN_CONFIG_CARD_GROUP
        )
        val hashCardGroup = builtInConfig.hashCardGroup
        if (hashCardGroup == null) {
            PantanalLogger.e(TAG, "remote hash config is null.")
            PluginFileUtils.deleteInvalidCacheFiles(targetConfigCacheDir)
            return 1000
        }
        // The hash block travels with the APK name into copyPluginFiles; 1012 is its success code.
        val copyPluginFilesResult = PluginFileUtils.copyPluginFiles(
            context,
            hashCardGroup,
            Constants.PluginFilePath.PATH_PLUGIN_BUILT_IN_CARD_GROUP,
            targetConfigCacheDir,
            "GarsatiaCardGroupSdk.apk"
        )
        // Any other code from copyPluginFiles is passed up unchanged after the cache is cleared.
        if (copyPluginFilesResult != 1012) {
            PantanalLogger.e(TAG, "Copy plugin file failed.")
            PluginFileUtils.deleteInvalidCacheFiles(targetConfigCacheDir)
            return copyPluginFilesResult
        }
        // Delete invalid files when the update is successful.
        PluginFileUtils.deleteInvalidFiles(
            targetConfigCacheDir,
            Constants.PluginFilePath.getPathFolderSdkCardGroup(
                CardGroupSdk.appContext
            )
        )
        // A completed update is reported as 1011, not the 1012 that copyPluginFiles returned.
        return 1011
    }

    /**
     * Update plugin files.
     */
    @JvmStatic
    private fun cardGroupUpdateFiles(context: Context, remoteConfig: CardGroupConfigBean): Int {
        // Follows the same staging sequence as cardGroupUpdateBuiltInFiles, but the config and APK
        // come from the plugin context's assets: the config from card_group_plugin/config.json and
        // the APK from PATH_REMOTE_SDK_LITE_CARD_GROUP.
        PantanalLogger.i(TAG, "cardGroupUpdateFiles")
        val targetConfigCacheDir =
            Constants.PluginFilePath.getPathFolderSdkCacheCardGroup(CardGroupSdk.appContext)
        PluginFileUtils.createNewFolder(targetConfigCacheDir)
        val targetConfigCacheFile = "$targetConfigCacheDir${File.separator}config.json"
        PluginFileUtils.copyConfigFile(
            context,
            targetConfigCacheFile,
            "card_group_plugin${File.separator}config.json"
        )
        val hashCardGroup = remoteConfig.hashCardGroup
        if (hashCardGroup == null) {
            PantanalLogger.e(TAG, "remote hash config is null.")
            PluginFileUtils.deleteInvalidCacheFiles(targetConfigCacheDir)
            return 1000
        }
        val copyPluginFilesResult = PluginFileUtils.copyPluginFiles(
            context,
            hashCardGroup,
            Constants.PluginFilePath.PATH_REMOTE_SDK_LITE_CARD_GROUP,
            targetConfigCacheDir,
            "GarsatiaCardGroupSdk.apk"
        )
        if (copyPluginFilesResult != 1012) {
            PantanalLogger.e(TAG, "Copy plugin file failed.")
            PluginFileUtils.deleteInvalidCacheFiles(targetConfigCacheDir)
            return copyPluginFilesResult
        }
        // Delete invalid files when the update is successful.
        PluginFileUtils.deleteInvalidFiles(
            targetConfigCacheDir,
            Constants.PluginFilePath.getPathFolderSdkCardGroup(
                CardGroupSdk.appContext
            )
        )
        return 1011
    }

    /**
     * Returns false for a null config and true without checking for versions below
     * ENCRYPTED_GROUPCARD_VERSION. For example, version 15000007 passes with no hash block at all,
     * while version 15000008 with an empty oaepHash falls back to encryptedHash.
     */
    @JvmStatic
    private fun verifyGroupCardHash(remoteConfig: CardGroupConfigBean?): Boolean {
        if (remoteConfig == null) {
            return false
        }
        if (remoteConfig.version < ENCRYPTED_GROUPCARD_VERSION) {
            PantanalLogger.i(TAG, "verifyGroupCardHash, not needn't verify hash.")
            return true
        }
        remoteConfig.hashCardGroup ?: run {
            PantanalLogger.e(TAG, "verifyGroupCardHash, remote hash config is null.")
            // Besides returning false, a missing hash block clears the cache folder as a side
            // effect.
            PluginFileUtils.deleteInvalidCacheFiles(
                Constants.PluginFilePath.getPathFolderSdkCacheCardGroup(CardGroupSdk.appContext)
            )
            return false
        }
        // oaepHash takes priority when non-empty; otherwise encryptedHash is used, and a null or
        // empty choice fails verification.
        val isAvailableOaepHash = remoteConfig.hashCardGroup?.oaepHash?.isNotEmpty() == true
        val encryptedHash = if (isAvailableOaepHash) {
            remoteConfig.hashCardGroup?.oaepHash
        } else{
            remoteConfig.hashCardGroup?.encryptedHash
        }
        if (encryptedHash.isNullOrEmpty()) {
            PantanalLogger.e(TAG, "verifyGroupCardHash, remote encryptedHash is empty.")
            return false
        }
        // The second argument tells decryptData whether the oaepHash field was the one chosen.
        val decryptedHash = DigestUtils.decryptData(encryptedHash, isAvailableOaepHash)
        // Uses plain equality against the unencrypted hash field; any mismatch is logged and
        // returns false.
        val verifyResult = remoteConfig.hashCardGroup?.hash == decryptedHash
        if (verifyResult) {
            PantanalLogger.i(TAG, "verifyGroupCardHash, success!")
            return true
        }
        PantanalLogger.i(TAG, "verifyGroupCardHash, failed!")
        return false
    }
}
