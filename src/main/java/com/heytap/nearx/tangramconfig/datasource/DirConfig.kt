/*
 * Lays out where one product's configs live on disk and in preferences: a root directory named
 * from product, process and environment, a condition subdirectory named from a hash of the match
 * conditions, database names built from a shared prefix, and a preferences store keyed the same
 * way. The init block derives configDirName, databasePrefix and sharePreferenceKey once, and
 * needCompatibles may switch all three to the second conditions object's directory. conditionDires
 * must be set, which needCompatibles does, before fileConfigDir or the file paths are used.
 * validateLocalConfigs scans cached files and databases, keeps the newest version per config id
 * and deletes older copies, while versions and flags persist through dirSp.
 */
package com.heytap.nearx.tangramconfig.datasource

import android.content.Context
import com.heytap.nearx.tangramconfig.Env
import com.heytap.nearx.tangramconfig.api.IFilePath
import com.heytap.nearx.tangramconfig.bean.ConfigData
import com.heytap.nearx.tangramconfig.device.MatchConditions
import com.heytap.nearx.tangramconfig.util.LogUtils
import com.heytap.nearx.tangramconfig.util.ProcessProperties
import com.heytap.nearx.tangramconfig.util.md5
import logging.StatusBarBitmapLogRunnable
import java.io.File
import java.io.FileFilter
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Both matchConditions and matchConditiones are hashed into directory names; the second one is
 * only adopted when needCompatibles finds cached configs under its directory alone.
 */
class DirConfig(
        internal val context: Context,
        env: Env = Env.TEST,
        productId: String,
        configRootDir: String,
        val matchConditions: MatchConditions? = null,
        private val logger: StatusBarBitmapLogRunnable? = null,
        private val networkChangeUpdateSwitch: Boolean,
        processName: String = "",
        val matchConditiones: MatchConditions? = null
) : IFilePath {
    /**
     * Guards needCompatibles so its directory choice runs once; any later call returns true
     * without checking again.
     */
    private var isComposite = false

    val mProductId = productId
    fun getProductId(): String = mProductId

    fun getNetWorkChangeSettingState(): Boolean = networkChangeUpdateSwitch

    private var dirSp: DirConfigSp

    /**
     * A null matchConditions makes the template print "null", so every null-conditions instance
     * shares the directory "TCG_Nearxnull"; this is a var because needCompatibles can replace it.
     */
    private var conditionDirName = "${NEARX}${matchConditions?.toString()?.md5()}"
    private val conditionDirNames = "${NEARX}${matchConditiones?.toString()?.md5()}"

    var netWorkChangeState = -1

    internal var configDirName: String
        private set

    private var databasePrefix: String

    //总dir
    private val configDir: File by lazy {
        // Created with mkdirs on first access and cached afterwards, so the nested condition
        // directories can use plain mkdir.
        File("$configRootDir${File.separator}$configDirName").apply {
            if (!exists()) {
                mkdirs()
            }
        }
    }

    var sharePreferenceKey: String

    private val conditionDir: File by lazy {
        print("create condition dir : ${configDir}${File.separator}$conditionDirName")
        val dir = File("${configDir}${File.separator}$conditionDirName")
        if (!dir.exists()) {
            dir.mkdir()
        }
        dir
    }

    private val conditionDirs: File by lazy {
        print("create condition dir : ${configDir}${File.separator}$conditionDirNames")
        val dir = File("${configDir}${File.separator}$conditionDirNames")
        if (!dir.exists()) {
            dir.mkdir()
        }
        dir
    }

    lateinit var conditionDires: File

    /**
     * Lazy, so it binds to whatever conditionDires holds at first access; later changes to
     * conditionDires do not move it.
     */
    private val fileConfigDir: File by lazy {
        print("create fileConfigDir : ${conditionDires}${File.separator}$DIR_FILE")
        val file = File("${conditionDires}${File.separator}$DIR_FILE")
        if (!file.exists()) {
            file.mkdir()
        }
        file
    }

    private val tempConfigDir: File by lazy {
        File((conditionDires.toString() + File.separator + DIR_TEMP).apply {
            File(this).let { dir ->
                if (!dir.exists()) dir.mkdirs()
            }
        })
    }

    init {
        // Falls back to the process name looked up from the context when the caller passes none.
        val progressName = if (processName.isNotEmpty() && processName.length > 0) {
            processName
        } else {
            ProcessProperties.getProcessName(context)
        }
        // For example, productId "p1", process "com.app" and a debug env give
        // "TCG_p1_com.app_test".
        configDirName = "${CONFIG_SUFFIX}$productId${'_'}${progressName}${if (env.isDebug()) "_test" else ""}"
        // Continuing the example this becomes "TCG_Nearx_TCG_p1_com.app_test_TCG_Nearx<hash>_",
        // and configInfo strips exactly this much from database names.
        databasePrefix = "${NEARX}_${configDirName}${'_'}$conditionDirName${'_'}"
        // clearOtherConditionsConfig depends on every condition's key sharing the "TCG@Nearx_<md5
        // of configDirName>_" start.
        sharePreferenceKey = "${CONFIG_DEFAULT}${'_'}${configDirName.md5()}${'_'}${conditionDirName}"

        print("create configDirName : $configDirName")
        print("create databasePrefix : $databasePrefix")
        print("create sharePreferenceKey : $sharePreferenceKey")
        // Built only after the key is final; needCompatibles rebuilds it when it switches the key.
        dirSp = DirConfigSp(context, sharePreferenceKey)
    }

    private fun clearSharePreferenceCache(name: String) {
        context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().apply {
            clear()
            commit()
        }
    }

    /**
     * Strips the name prefix, then splits on "@"; for example, the type 2 name "TCG_Nearx_abc@3"
     * becomes "abc@3" and yields ("abc", 3), and a missing or non-numeric version becomes 0.
     */
    private fun configInfo(type: Int, config: File) =
            config.name.substring(
                    (if (type == 2
                            || type == 3) "${NEARX}_" else databasePrefix).length
            ).split("@").run {
                first() to (last().toIntOrNull() ?: 0)
            }

    /**
     * Unlike the lazy tempConfigDir, this rebuilds the path and recreates the directory on every
     * call, so a deleted temp directory comes back.
     */
    private fun createTempConfigDir() = File(
            (conditionDires.toString() + File.separator + DIR_TEMP).apply {
                File(this).let { dir ->

                    if (!dir.exists()) dir.mkdirs()
            }
            }
    )

    /**
     * Databases go through Context.deleteDatabase so the platform removes the file and its
     * companion files; other types are deleted directly.
     */
    private fun deleteConfig(configType: Int, configFile: File) {
        if (configType == 1) {
            context.deleteDatabase(configFile.name)
        } else {
            configFile.delete()
        }
    }

    /**
     * Depth-first, because File.delete fails on a directory that still has entries.
     */
    private fun deleteFile(file: File) {
        if (file.isDirectory) {
            file.listFiles()
                    ?.forEach {
                        deleteFile(it)
                    }
        }
        file.delete()
    }

    private fun print(message: String, tag: String = "DirData") {
        logger?.log(tag, message, null)
    }

    /**
     * Keeps configList at one live version per id. An unseen id is appended. A higher version
     * deletes the stored older copy and is inserted at index 0. An equal or lower version deletes
     * the scanned file. For example, abc@2 and then abc@5 leave [(abc,5),(abc,2)] with abc@2
     * removed from disk.
     */
    private fun validateConfig(type: Int, configList: MutableList<ConfigData>, file: File) {
        configInfo(type, file).run {
            configList.firstOrNull {
                it.configId == first
            }.let {
                if (it == null) {
                    configList.add(
                            ConfigData(first, type, second, 0, null)
                    )
                } else if (it.configVersion < second) {
                    // Databases resolve through filePath; file configs are rebuilt as a sibling
                    // name in the scanned file's directory.
                    File(if (type == 1) filePath(first, it.configVersion, type) else "${file.parent}${File.separator}${NEARX}${'_'}$first@${it.configVersion}").let { oldFile ->
                        deleteConfig(type, oldFile)
                        print("delete old data source($type): $oldFile")
                    }
                    configList.add(
                            0, ConfigData(first, type, second, 0, null)
                    )
                } else {
                    print("delete old data source($type): $it")
                    deleteConfig(type, file)
                }
            }
        }
    }

    /**
     * Removes every stored version of configId whose name matches the exact "id@digits" pattern,
     * then drops its version and max-version preferences.
     */
    internal fun clearConfig(configId: String, configType: Int, configFile: File) {
        if (configType == 1) {
            //数据配置删除的是数据库需要的文件交给系统删除
            context.databaseList()
                    .filter {
                        ("^$databasePrefix$configId${'@'}\\d+$".toRegex()).matches(it)
                    }.forEach {
                        context.deleteDatabase(it)
                        print("delete old data source($configType): $it")
                    }
        } else {
            // Only siblings of configFile are searched, so copies in other directories stay.
            configFile.parentFile?.listFiles { _, s ->
                ("^${NEARX}${'_'}$configId${'@'}\\d+$".toRegex()).matches(s)
            }?.forEach {
                it.delete()
                print("delete old data source($configType): $it")
            }
        }

        dirSp.remove(configId)
        dirSp.remove("${CONFIGID_MAX_PREF}$configId")
    }

    fun clearOtherConditionsConfig() {

        // Any entry under configDir starting with the prefix, other than the current condition
        // directory, belongs to other conditions and is removed recursively.
        configDir.listFiles().map {

            if (it.name.startsWith(NEARX) && it.name != this.conditionDirName) {
                it
            } else {
                null
            }
        }.filterNotNull().forEach {
            print("delete other conditions file source: $it")
            deleteFile(it)
        }

        // Matches databases of this product and process but excludes the current prefix, so only
        // other conditions' databases are deleted.
        context.databaseList()
                .filter {
                    "${NEARX}${'_'}${this.configDirName}_\\S+@\\d+$".toRegex().matches(it)
                            && !"^$databasePrefix\\S+@\\d+$".toRegex().matches(it)
                }.forEach {
                    print("delete other conditions data source: $it")
                    context.deleteDatabase(it)
                }

        // Every condition's preference file shares this start, and the current one is excluded by
        // its exact file name.
        dirSp.getSpDir()?.listFiles { _, s ->
            s.startsWith("${CONFIG_DEFAULT}${'_'}${configDirName.md5()}${'_'}")
                    && s != "$sharePreferenceKey.xml"
        }?.forEach {
            print("delete other conditions sharedPreference: $it")
            // Cleared through dirSp before the file is removed.
            dirSp.clearSharePreferenceCache(context, it.nameWithoutExtension)
            it.delete()
        }
    }

    /**
     * Int.MIN_VALUE as the default lets callers tell a missing entry from any stored version.
     */
    fun configMaxVersion(configId: String, defaultVersion: Int = Int.MIN_VALUE) =
            dirSp.getInt("${CONFIGID_MAX_PREF}$configId", defaultVersion)

    fun configVersion(configId: String, defaultVersion: Int = Int.MIN_VALUE) =
            dirSp.getInt("$configId", defaultVersion)

    internal fun dimen() = dirSp.getInt(DIMEN_KEY, 0)

    /**
     * Type 1 maps to the app database directory, types 2 and 3 to fileConfigDir as
     * "TCG_Nearx_id@version", and any other type to a temp file made unique by a random UUID plus
     * endfix, so two calls never share a path.
     */
    override fun filePath(configId: String, configVersion: Int, configType: Int, endfix: String): String {
        val configFullName = "$configId@$configVersion"
        return when (configType) {
            1 -> context.getDatabasePath("$databasePrefix$configFullName").absolutePath
            2 -> StringBuilder().append(fileConfigDir).append(File.separator).append(NEARX).append('_').append(configFullName).toString()
            3 -> "$fileConfigDir${File.separator}${File.separator}${NEARX}${'_'}$configFullName"
            else -> "${createTempConfigDir()}${File.separator}${NEARX}${'_'}$configFullName${'_'}${UUID.randomUUID()}${'_'}${endfix}"
        }
    }

    internal fun markAssetsHandled(configId: String, configVersion: Int) {
        // Stored per id and version, so a new version of the same config counts as unhandled.
        dirSp.putBoolean("$configId${'_'}$configVersion", true)
    }

    internal fun isAssetsHandled(configId: String, configVersion: Int) =
            dirSp.getBoolean("$configId${'_'}$configVersion", false)

    // Switches to the legacy condition directory when only that one holds cached configs.
    fun needCompatibles(): Boolean {
        if (isComposite) {
            print("needCompatibles needn't do it again !")
            return true
        }
        // Set before the checks so that a false result also prevents a rerun.
        isComposite = true
        val condirdir = File(
                "${conditionDir}${File.separator}$DIR_FILE"
        )
        val condirdirs = File(
                "${conditionDirs}${File.separator}$DIR_FILE"
        )
        // Ensures the lateinit field is set on every return path before any caller reads
        // fileConfigDir.
        conditionDires = conditionDir
        if (condirdir.exists()) {
            // Scanning also deletes stale versions in that directory as a side effect.
            if (validateLocalConfigs(condirdir).isNotEmpty()) {
                conditionDires = conditionDir
                return false
            }
        }
        if (condirdirs.exists()) {
            if (validateLocalConfigs(condirdirs).isNotEmpty()) {
                LogUtils.d("DirConfig", "ready to use compatible config and direction !")
                // The name is replaced first because the prefix and the preference key below are
                // built from it.
                conditionDirName = conditionDirNames
                conditionDires = conditionDirs
                databasePrefix = "${NEARX}${'_'}${configDirName}${'_'}$conditionDirName${'_'}"
                sharePreferenceKey = "${CONFIG_DEFAULT}${'_'}${configDirName.md5()}${'_'}${conditionDirName}"
                // Rebuilt so that later version reads and writes hit the legacy preference file.
                dirSp = DirConfigSp(context, sharePreferenceKey)
                return true
            }
        }
        conditionDires = conditionDir
        return false
    }

    fun productVersion() = dirSp.getInt(PRODUCT_KEY, 0)

    /**
     * Scans the given directory instead of fileConfigDir, but databases are still filtered by the
     * current databasePrefix.
     */
    fun validateLocalConfigs(fileConfigDir: File): List<ConfigData> {
        val configList = CopyOnWriteArrayList<ConfigData>()
        // A missing directory gives null and the scan is skipped; plain files count as type 2 and
        // directories as type 3.
        fileConfigDir.listFiles(FileFilter { it.name.contains(NEARX) })?.forEach {
            print(">> local cached fileConfig is $it")
            if (it.isFile) {
                validateConfig(2, configList, it)
            } else {
                validateConfig(3, configList, it)
            }
        }
            context.databaseList()
                    .filter {
                        "^$databasePrefix\\S+@\\d+$".toRegex().matches(it)
                    }.forEach {
                        // The File carries only the database name, which configInfo parses after
                        // stripping databasePrefix.
                        validateConfig(1, configList, File(it))
                    }

        // Keeps the first entry per id; newer versions sit at index 0, so the newest one wins.
        val resultList = ArrayList<ConfigData>()
        val hasContainIdSet = HashSet<String>()
        for (item in configList) {
            if (hasContainIdSet.add(item.configId)) {
                resultList.add(item)
            }
        }
        return resultList
    }

    fun validateLocalConfigs(): List<ConfigData> {
        val configList = CopyOnWriteArrayList<ConfigData>()
        // Accessing fileConfigDir here fixes its location to the current conditionDires.
        fileConfigDir.listFiles(FileFilter { it.name.contains(NEARX) })?.forEach {
            print(">> local cached fileConfig is $it")
            if (it.isFile) {
                validateConfig(2, configList, it)
            } else {
                validateConfig(3, configList, it)
            }
        }
        context.databaseList()
                .filter {
                    "^$databasePrefix\\S+@\\d+$".toRegex().matches(it)
                }.forEach {
                    validateConfig(1, configList, File(it))
                }

        val resultList = ArrayList<ConfigData>()
        val hasContainIdSet = HashSet<String>()
        for (item in configList) {
            if (hasContainIdSet.add(item.configId)) {
                resultList.add(item)
            }
        }
        return resultList
    }

    internal fun updateDimen(dimen: Int) = dirSp.putInt(DIMEN_KEY, dimen)

    internal fun updateConfigVersion(configId: String, versionCode: Int) {
        dirSp.putInt(configId, versionCode)
    }

    internal fun updateConfigMaxVersion(configId: String, versionCode: Int) =
            dirSp.putInt("${CONFIGID_MAX_PREF}$configId", versionCode)

    /**
     * Logs under the "DataSource" tag instead of the default one.
     */
    internal fun updateProductVersion(productMaxVersion: Int) = dirSp.putInt(PRODUCT_KEY, productMaxVersion).also {
        print("update product version. {$PRODUCT_KEY -> $productMaxVersion}", "DataSource")
    }

    companion object {
        const val MMKV_PREF = "mmkv"
        const val SHARED_PREF = "shared_prefs_tcg"
        const val CONFIGID_MAX_PREF = "max_"

        private const val NEARX = "TCG_Nearx"
        private const val CONFIG_DEFAULT = "TCG@Nearx"
        private const val CONFIG_SUFFIX = "TCG_"

        private const val DIR_TEMP = "temp"
        private const val DIR_FILE = "files"
        private const val DIR_DATABASE = "database"

        private const val SP_SUFFIX = "tcg"

        private const val DIMEN_KEY = "ConditionsDimen"
        private const val PRODUCT_KEY = "ProductVersion"

        private val REGEX = "^${NEARX}_[A-Za-z0-9_-]+@\\d+$".toRegex()
    }

}
