/*
 * Finds, installs and loads a card engine APK for the host platform package mQaPlatform, then
 * creates a CardService from it. createCardService either builds the worker class from the SDK's
 * own class path or, in lite mode, calls updateCardEngineIfNeed. That method reads the digest.json
 * meta in the instant_card directory and lets chooseBestCardEngine pick a replacement: the
 * separately installed CARD_ENGINE package, a copy downloaded into card_update, or the platform's
 * built-in CARD_PAK asset. The chosen engine is saved into a fresh subdirectory, and validityCheck
 * swaps in the built-in engine when the signature does not match the platform's.
 * checkCardEngineUpdate downloads new versions from the platform's content provider for a later
 * load to pick up. Broadcast receivers and a main-looper Handler schedule these checks on
 * background threads, and every path shares the meta file as the record of which engine is
 * installed.
 */
package org.brivirel.card.sdk

import android.content.BroadcastReceiver
import android.content.ContentProviderClient
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.res.AssetFileDescriptor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.math.BigInteger
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Locale
import java.util.zip.ZipEntry
import java.util.zip.ZipFile

import org.brivirel.card.api.CardService
import org.brivirel.card.sdk.utils.CardExt
import org.brivirel.card.sdk.utils.CardSdkTrace
import org.json.JSONException
import org.json.JSONObject

/**
 * mQaPlatform is the host platform's package name. It is used for package lookups, reading
 * built-in assets, signature comparison, the broadcast action and the content provider authority.
 */
class CardServiceLoader(context: Context, private val mQaPlatform: String) {
    companion object {
        const val TAG = "CardServiceLoader"

        // 快应用卡片引擎
        const val CARD_ENGINE =  "com.nearme.instant.card"

        /**
         * The same class name serves both paths: createFromLocal loads it from the SDK's own class
         * loader, and createFromPlugin sets it as the plugin's entryClass.
         */
        const val CARD_SERVICE_WORKER_CLASS = "org.brivirel.card.impl.CardServiceWorker"

        // Handler 消息类型
        private const val CMD_ENGINE_UPDATE = 0
        /**
         * The Handler dispatches on these codes; CMD_ENGINE_UPDATE carries a package name and
         * CMD_PLATFORM_UPDATE a Boolean force flag.
         */
        private const val CMD_PLATFORM_UPDATE = 1

        // 提供卡片引擎的 card_meta
        const val CARD_META = "digest.json"
        /**
         * This asset is read out of the engine APK, only when the plugin package equals
         * CARD_ENGINE, and is handed to HapDexClassLoader as extra rules.
         */
        const val CLASS_RULER = "hap/package_load_rulers.json"
        /**
         * Asset path inside the platform's resources that holds the built-in engine APK bytes.
         */
        const val CARD_PAK = "card/card.pak"
        /**
         * The same file name is used in the instant_card directory (optionally under a sub
         * directory), in card_update, and as the last segment of the provider asset URI.
         */
        const val APK_NAME = "card.apk"
        const val OP_DIR = "qa_card_odex"
        /**
         * Keys of the JSON meta stored as digest.json. Writers differ on whether versionCode is a
         * string or an int, and readers use optInt/optString, which accept either.
         */
        const val KEY_MD5 = "md5"
        const val KEY_VERSION_CODE = "versionCode"
        const val KEY_VERSION_NAME = "versionName"
        const val KEY_ENGINE_CODE = "engineCode"
        const val KEY_PACKAGE = "package"

        /**
         * Set to true only in meta built from a separately installed CARD_ENGINE package.
         */
        const val KEY_INSTALLED_CE = "installedCE"

        // 已安装卡片引擎的子目录
        const val KEY_INSTALLED_SUB_DIR = "sub_dir"



        /**
         * Walks the tree depth first and deletes only files ending in .jsc. Any failure is
         * swallowed so that resetDefaultEnv carries on with its remaining steps.
         */
        private fun deleteJscFiles(file: File) {
            try {
                file.listFiles()?.forEach {
                    if(it.isDirectory) {
                        deleteJscFiles(it)
                    } else if(it.isFile) {
                        if(it.name.endsWith(".jsc")) {
                            it.delete()
                        }
                    }
                }
            } catch(ignore: Throwable) {
            }
        }

        /**
         * Clears state in this order: pending downloads, installed engine contents, optimized dex,
         * the app_card and lib-main directories, then .jsc files under the cache dir. Each step
         * checks existence first, so it runs cleanly on a fresh install.
         */
        fun resetDefaultEnv(context: Context) {
            // 删除所有升级文件
            val card_update_dir = hapCardUpdateDir(context)
            if (card_update_dir.exists()) {
                Log.d(TAG, "reset update dir default")
                deleteRecursivelyWithPrint(card_update_dir)
            }
            // 删除下载的其他卡片引擎
            resetEngineDir(context)
            Log.d(TAG, "reset engine dir default")
            // 删除构建的 Dex
            val optDir = optimizedDir(context)
            if (optDir.exists()) {
                deleteRecursivelyWithPrint(optDir)
            }
            Log.d(TAG, "reset optimized dex dir")
            // 删除已安装卡片引擎的目录
            val hapDir = hapCardDir(context).parentFile
            val appCard = File(hapDir, "app_card")
            if (appCard.exists()) {
                deleteRecursivelyWithPrint(appCard)
                Log.d(TAG, "reset card installed dir")
            }
            val libMain = File(hapDir, "lib-main")
            if (libMain.exists()) {
                deleteRecursivelyWithPrint(libMain)
                Log.d(TAG, "reset card installed dir")
            }
            val cacheDir = context.cacheDir
            deleteJscFiles(cacheDir)
            Log.d(TAG, "reset card jsc")
        }

        /**
         * Downloads wait here, inside the hap directory and apart from installed engines, until
         * chooseBestCardEngine consumes them.
         */
        fun hapCardUpdateDir(context: Context) = File(hapDir(context), "card_update")

        fun hapCardDir(context: Context): File {
            return context.getDir("instant_card", Context.MODE_PRIVATE)
        }

        private fun hapDir(context: Context): File {
            return context.getDir("hap", Context.MODE_PRIVATE)
        }

        /**
         * Only the children are deleted when the path is a directory, so the directory created by
         * getDir stays in place for later writes.
         */
        private fun resetEngineDir(context: Context) {
            val f = hapCardDir(context)
            if (f.exists()) {
                if (f.isDirectory) {
                    f.listFiles()?.forEach { deleteRecursivelyWithPrint(it) }
                } else {
                    deleteRecursivelyWithPrint(f)
                }
            }
        }

        /**
         * A non-writable directory is made writable before the recursive delete; a failed delete
         * is only logged, never thrown.
         */
        fun deleteRecursivelyWithPrint(file: File) {
            if (file.isDirectory && !file.canWrite()) {
                file.setWritable(true)
            }
            if (!file.deleteRecursively()) {
                Log.w(TAG, "delete $file error")
            }
        }

        fun optimizedDir(context: Context) = File(context.codeCacheDir, OP_DIR)

        /**
         * Example: engineCode 3 with subDir "abc_17" gives instant_card/abc_17/card.apk. An
         * engineCode of 0 or -1, or an empty subDir, gives instant_card/card.apk.
         */
        fun sourceFile(context: Context, subDir: String, engineCode: Int): File {
            // 有引擎编号和子目录时使用子目录中的引擎
            return if (engineCode > 0 && subDir.isNotEmpty()) {
                File(hapCardDir(context), "$subDir/$APK_NAME")
            } else {
                File(hapCardDir(context), APK_NAME)
            }
        }

    }

    /**
     * Holding the application context keeps the loader independent of any activity's lifetime.
     */
    internal var mContext: Context = context.applicationContext

    /**
     * Both callbacks are invoked from worker threads started by this class, never from the main
     * looper.
     */
    interface OnCardEngineUpdateListener {
        fun onPlatformChange(pkg: String, verCode: Int, verName: String, engineCode: Int)
        fun onEngineChange(pkg: String, verCode: Int, verName: String, engineCode: Int, md5: String)
    }

    /**
     * Codes used in this class: 6 means the platform is missing, 7 is a local class failure, 8 is
     * a plugin load failure, and 9 is a save failure inside validityCheck.
     */
    class LoadException(val code: Int = 0, msg: String, e : Throwable? = null): Exception(msg, e)

    private var engineUpdateListener: OnCardEngineUpdateListener? = null
    private var apkReceiver: EngineApkChangeReceiver? = null
    private var pluginReceiver: EnginePluginChangeReceiver? = null

    /**
     * Uptime in milliseconds at which the last platform check thread was started. It is used for
     * throttling.
     */
    private var lastCheckTime: Long = 0L

    /**
     * Runs on the main looper only to debounce and dispatch; the actual work happens on newly
     * started threads.
     */
    private val handler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                CMD_ENGINE_UPDATE -> {
                    val pkg = msg.obj as String
                    checkInstallCardEngineUpdate(pkg)
                }
                CMD_PLATFORM_UPDATE -> {
                    val force = msg.obj as Boolean
                    // 限制检查间隔
                    if(force || SystemClock.uptimeMillis() - lastCheckTime > 60000L) {
                        object : Thread() {
                            override fun run() {
                                try {
                                    // Runs the full update and validation pass with no platform
                                    // info and no forced reset, which may install an engine
                                    // downloaded earlier into card_update.
                                    val cardPlugActive = loadFromBuiltin()
                                    var force = false
                                    try {
                                        // 检查更新，如果有新版本则下载更新
                                        if (checkCardEngineUpdate(mContext)) {
                                            force = true
                                        }
                                    } catch (ignore: Throwable) {
                                    }
                                    if(force) {
                                        engineUpdateListener?.onPlatformChange(
                                            cardPlugActive!!.packageName,
                                            cardPlugActive.packageVersCode,
                                            cardPlugActive.packageVersName,
                                            cardPlugActive.packageEngineCode)
                                    }
                                } catch (e: Throwable) {
                                    Log.e(TAG, "apk load error: ${e.message}", e)
                                }
                            }
                        }.start()
                        // The timestamp is taken when the thread starts, so a slow check still
                        // blocks non-forced checks for 60 s from its start.
                        lastCheckTime = SystemClock.uptimeMillis()
                    }
                }
            }
        }
    }


    /**
     * Compares the installed package's APK digest with the md5 in local meta and notifies
     * onEngineChange only when they differ. A missing meta compares against "", and an unparsable
     * one against null, so both always count as different.
     */
    private fun checkInstallCardEngineUpdate(
        pkg: String
    ) {
        Thread {
            try {
                val p = mContext.packageManager?.getPackageInfo(pkg, PackageManager.GET_META_DATA)
                if(p == null) {
                    Log.d(TAG, "unknown package $pkg")
                }
                if(p != null) {
                    // 获取本地已安装引擎对应的meta
                    val hapCardDir = hapCardDir(mContext)
                    val meta_f = File(hapCardDir, CARD_META)
                    val local_md5 = if(meta_f.exists()) {
                        runCatching { JSONObject(meta_f.readText()).optString(KEY_MD5) }.getOrNull()
                    } else ""
                    // 读取卡片引擎的md5
                    val md5 = CardExt.getFileMD5(File(p.applicationInfo.sourceDir))
                    if(md5 != local_md5) {
                        engineUpdateListener?.onEngineChange(
                            p.packageName,
                            p.versionCode,
                            p.versionName,
                            p.applicationInfo?.metaData?.getInt(KEY_ENGINE_CODE, -1) ?: -1,
                            md5)
                    } else {
                        Log.d(TAG, "#no update")
                    }
                }
            } catch(ignore: Throwable) {
            }
        }.start()
    }



    /**
     * 检查独立安装的卡片引擎
     * return:
     * true: 已安装且是最新版本，或已在cb回调中进行了更新
     * false: 未安装、无效或更新失败
     */
    private fun checkInstalledCardEngine(
        localMD5: String,
        cb: (force: Boolean,
             io: InputStream,
             meta: JSONObject,
             installed: PackageInfo?) -> Unit) : Boolean {
        try {
            // Signature flags are combined with GET_META_DATA so the same PackageInfo serves both
            // the signature check and the engineCode read.
            val flags = CardExt.getSignaturesFlags()
            val pm = mContext.packageManager ?: return false
            val ceInfo = pm.getPackageInfo(
                CARD_ENGINE, PackageManager.GET_META_DATA or flags) ?: return false
            val cardLib = isArm64(ceInfo.applicationInfo)
            val hostLib = isArm64(mContext.applicationInfo)
            // 引擎与平台位数一致性校验
            val lc = cardLib xor hostLib
            val valid = verifyAppSignature(mContext, ceInfo)
            if (lc || !valid) {
                Log.d(TAG, "card engine not valid")
                return false
            }

            // 对比md5是否一致
            return try {
                val md5 = CardExt.getFileMD5(File(ceInfo.applicationInfo.sourceDir))
                // A matching digest returns true without calling cb, so chooseBestCardEngine stops
                // and the existing local engine stays.
                if (md5 == localMD5) {
                    //卡片引擎是最新的
                    true
                } else {
                    //卡片引擎是过时的版本
                    val meta = JSONObject()
                    meta.put(KEY_MD5, md5)
                    meta.put(KEY_VERSION_CODE, ceInfo.versionCode)
                    meta.put(KEY_VERSION_NAME, ceInfo.versionName)
                    meta.put(KEY_ENGINE_CODE, ceInfo.applicationInfo?.metaData?.getInt(KEY_ENGINE_CODE) ?: 0)
                    meta.put(KEY_INSTALLED_CE, true)

                    // The installed APK is streamed to cb and closed by use. Any exception thrown
                    // by cb turns the result into false, letting chooseBestCardEngine fall through
                    // to the other sources.
                    val fs = FileInputStream(ceInfo.applicationInfo.sourceDir)
                    fs.use {
                        Log.d(TAG, "0 update card engine from installed.")
                        cb(true, it, meta, ceInfo)
                    }
                    true
                }
            } catch (e: Throwable) {
                //升级卡片引擎失败，维持原样不变
                false
            }
        } catch (e: PackageManager.NameNotFoundException) {
            // 未安装
            Log.d(TAG, "card engine not install")
            // Only NameNotFoundException is handled here as "not installed".
            return false
        }
    }

    /**
     * ctx is not read; the answer depends only on whether the current process runs 64-bit.
     */
    internal fun is64Abi(ctx: Context) =
        android.os.Process.is64Bit()

    private fun getCardEngineBroadcastAction() = "$mQaPlatform.action.CARD_ENGINE_CHANGED"
    private fun getCheckUpdateUri() = "content://$mQaPlatform.card_res"
    /**
     * Reflectively asks the context's class loader for the path of the "art" library and treats a
     * path containing lib64 as 64-bit. If reflection throws, it falls back to whether the first
     * supported ABI mentions arm64.
     */
    private fun isART64(ctx: Context) = try {
        val loader = ctx.classLoader
        val findLibrary = ClassLoader::class.java.getDeclaredMethod("findLibrary", String::class.java)
        val artPath = findLibrary.invoke(loader,"art")
        if (artPath != null) (artPath as String).contains("lib64") else false
    } catch (e: Exception) {
        Build.SUPPORTED_ABIS[0].contains("arm64")
    }

    /**
     * true when the named entry was stored without compression.
     */
    private fun isEntryStored(zipFile: ZipFile, entryName: String): Boolean {
        return zipFile.getEntry(entryName).method == ZipEntry.STORED
    }


    /**
     * The platform must resolve through the package manager, otherwise code 6 is thrown.
     * BuildConfig.LITE_MODE then chooses between the plugin path and the built-in class.
     */
    @Throws(LoadException::class)
    fun createCardService(forceUpdateEngine: Boolean = false): CardServiceDelegator {
        val pi = runCatching {
            val packageInfo = CardExt.getSignaturesFlags()
            mContext.packageManager?.getPackageInfo(mQaPlatform, packageInfo)
        }.getOrNull()
        if (pi == null) {
            throw LoadException(6,"$mQaPlatform not installed or disabled", null)
        }
        return if(BuildConfig.LITE_MODE) createFromPlugin(pi, forceUpdateEngine) else createFromLocal()
    }

    @Throws(LoadException::class)
    private fun createFromLocal(): CardServiceDelegator {
        try {
            return CardServiceDelegator((Class.forName(CARD_SERVICE_WORKER_CLASS).getConstructor().newInstance() as CardService))
        } catch (e: ClassNotFoundException) {
            throw LoadException(7,"CardService class not found.", e)
        } catch (e: NoSuchMethodException) {
            throw LoadException(7, "No default constructor found for CardService.", e)
        } catch (e: InstantiationException) {
            throw LoadException(7, "Failed to instantiate CardService.", e)
        } catch (e: IllegalAccessException) {
            throw LoadException(7, "Constructor is not accessible.", e)
        }
    }

    @Throws(LoadException::class)
    private fun createFromPlugin(platformInfo: PackageInfo, force: Boolean = false): CardServiceDelegator {
        // Platforms below versionCode 40300 go to loadFromPlatform instead of the update path;
        // 40299 goes there, 40300 continues below.
        if(platformInfo.versionCode < 40300) {
            // 旧版本平台使用平台提供的加载方式
            return loadFromPlatform(mContext)
        }
        val tstart = System.currentTimeMillis()
        // loadFromBuiltin can return null, in which case entryClass is not set and the null is
        // turned into code 8 below.
        val pluginInfo = loadFromBuiltin(platformInfo, force).apply {
            this?.entryClass = CARD_SERVICE_WORKER_CLASS
        }
        val cost = System.currentTimeMillis() - tstart
        CardSdkTrace.addTrace("load_plugin", "$cost")
        Log.d(TAG, "load plugin info use $cost")

        // 准备插件
        val plugin = pluginInfo ?: throw LoadException(8, "not found card engine.", null)


        var tstart2 = SystemClock.uptimeMillis()
        // Load rules come only from a CARD_ENGINE package. Failing to open or parse the asset
        // yields an empty JSONObject, and the asset manager is closed in finally either way.
        val extraRuler = if(plugin.packageName == CARD_ENGINE) {
            val mgr = CardExt.createPluginAssertManager(File(plugin.sourceDir))
            try {
                mgr?.open(CLASS_RULER)?.use {
                    JSONObject(it.reader().readText())
                } ?: JSONObject()
            } catch (e: Exception) {
                JSONObject()
            } finally {
                mgr?.close()
            }
        } else {
            JSONObject()
        }

        Log.d(TAG, "load class rule use ${SystemClock.uptimeMillis() - tstart2}")
        CardSdkTrace.addTrace("load_class_rule", "${SystemClock.uptimeMillis() - tstart2}")

        val optDir = File(plugin.optimizedDir)
        if (!optDir.exists()) {
            optDir.mkdir()
        }
        // The entry class is loaded and initialized through HapDexClassLoader, whose parent is the
        // SDK's class loader. Any other exception also becomes code 8, and finally records the
        // time even on failure.
        val adapter = try {
            tstart2 = SystemClock.uptimeMillis()
            CardServiceDelegator(
                (Class.forName(plugin.entryClass, true,
                HapDexClassLoader(plugin, extraRuler, CardServiceLoader::class.java.classLoader)
                ).getConstructor().newInstance() as CardService), plugin)
        } catch (e: ClassNotFoundException) {
            throw LoadException(8, "CardService class not found.", e)
        } catch (e: NoSuchMethodException) {
            throw LoadException(8,"No default constructor found for CardService.", e)
        } catch (e: InstantiationException) {
            throw LoadException(8,"Failed to instantiate CardService.", e)
        } catch (e: IllegalAccessException) {
            throw LoadException(8,"Constructor is not accessible.", e)
        } catch (e: Exception) {
            throw LoadException(8,e.message ?: "Unknown error", e)
        } finally {
            val cost = SystemClock.uptimeMillis() - tstart2
            Log.d(TAG, "load service class use $cost")
            CardSdkTrace.addTrace("load_service_class", "$cost")
        }
        return adapter
    }

    @Throws(LoadException::class)
    private fun loadFromBuiltin(platformInfo: PackageInfo? = null, forceUpdateEngine: Boolean = false): CardPluginInfo? {
        return updateCardEngineIfNeed(platformInfo, forceUpdateEngine)
    }

    @Throws(LoadException::class)
    private fun updateCardEngineIfNeed(platformInfo: PackageInfo? = null, forceUpdateEngine: Boolean = false): CardPluginInfo? {
        // A forced update also deletes digest.json, since it lives in the engine dir; localMd5
        // then becomes "" and every available source differs from it.
        if (forceUpdateEngine) {
            val updateDir = hapCardUpdateDir(mContext)
            if (updateDir.exists()) {
                deleteRecursivelyWithPrint(updateDir)
            }
            resetEngineDir(mContext)
        }
        // 本地已装载引擎的meta
        val metaFile = File(hapCardDir(mContext), CARD_META)
        // A corrupt meta file is treated as empty rather than failing the load.
        var localMeta: JSONObject? = if (metaFile.exists()) {
            runCatching { JSONObject(metaFile.readText()) }.getOrNull() ?: JSONObject()
        } else {
            JSONObject()
        }
        val localMd5 = localMeta?.optString(KEY_MD5) ?: ""
        val subDir = localMeta?.optString(KEY_INSTALLED_SUB_DIR) ?: ""
        // optInt gives 0 for a missing key, so engines without meta resolve to the root card.apk.
        val engineCode = localMeta?.optInt(KEY_ENGINE_CODE) ?: -1
        var engineFile = sourceFile(mContext, subDir, engineCode)
        var updated = false
        // The new APK goes into a fresh md5_timestamp subdirectory and the meta is written only
        // after saveApk returns. This way the meta never names a file that was not fully written.
        chooseBestCardEngine(localMd5) { _, input, engine, _ ->
            // 保存新引擎并更新本地meta
            val newSubDir = "${engine.optString(KEY_MD5)}_${System.currentTimeMillis()}"
            val target = sourceFile(mContext, newSubDir, engine.optInt(KEY_ENGINE_CODE))
            saveApk(input, target)
            engine.put(KEY_INSTALLED_SUB_DIR, newSubDir)
            FileOutputStream(metaFile).use {
                it.write(engine.toString().toByteArray())
            }
            localMeta = engine
            engineFile = target
            updated = true
        }
        val tstart = System.currentTimeMillis()
        // A just-installed engine skips validation. Otherwise validityCheck may swap in the
        // built-in engine through its callback, and any exception it throws is logged and counted
        // as invalid.
        val valid = runCatching {
            updated || validityCheck(mContext, engineFile, platformInfo) { meta, file ->
                localMeta = meta
                engineFile = file
            }
        }.onFailure {
            Log.e(TAG, "valid_check error: ${it.message}")
        }.getOrDefault(false)
        val duration = System.currentTimeMillis() - tstart
        CardSdkTrace.addTrace("valid_check", "$duration")
        Log.d(TAG, "valid_check use $duration")
        if (!valid) {
            Log.e(TAG, "invalid engine $engineFile")
            return null
        }
        val meta = localMeta
        if (meta == null) {
            Log.e(TAG, "not found local meta.")
            return null
        }
        // A missing or zero-length file is rejected; writable engine files are made read-only
        // before use.
        if (engineFile.exists() && engineFile.length() > 0L) {
            runCatching {
                if (engineFile.canWrite()) {
                    engineFile.setReadOnly()
                    Log.e(TAG, "re set $engineFile ReadOnly.")
                }
            }
            return CardPluginInfo(engineFile.absolutePath,
                nativeLibraries(engineFile, is64Abi(mContext), platformInfo),
                optimizedDir(mContext).absolutePath,
                meta.optString(KEY_PACKAGE),
                meta.optInt(KEY_VERSION_CODE),
                meta.optString(KEY_VERSION_NAME),
                meta.optInt(KEY_ENGINE_CODE))
        }
        Log.e(TAG, "invalid engine $engineFile")
        return null
    }

    /**
     * Example: apk .../abc_1/card.apk with is64 true yields
     * ".../abc_1/card.apk!/lib/arm64-v8a:.../abc_1/lib/arm64-v8a". The first entry points inside
     * the APK, the second is where extractLibIfNeeded writes.
     */
    private fun nativeLibraries(apk: File, is64: Boolean, platPkg: PackageInfo? = null): String {
        if(shouldUsePlatformNativeLib()) {
            val nativeLibDir = getPlatformNativeLibraryDir(platPkg)
            if(nativeLibDir != null){
                Log.d(TAG, "use platform native libs: $nativeLibDir")
                return nativeLibDir
            } else {
                Log.w(TAG, "fallback to card engine libs, platform lib missing")
            }
        }
        val bit = if (is64) "arm64-v8a" else "armeabi-v7a"
        val library = mutableListOf<String>()
        // 从apk内部获取
        library.add(apk.path + "!/lib/" + bit)

        val libs = File(apk.parentFile, if (is64) "lib/arm64-v8a" else "lib/armeabi-v7a")
        library.add(libs.path)

        Log.d(TAG, "nativeLibrary, searchPaths: + ${library.joinToString(separator = File.pathSeparator)}")
        return library.joinToString(separator = File.pathSeparator)
    }

    /**
     * The remainder strips the per-user offset: uid 1001000 for user 10 gives 1000, which equals
     * SYSTEM_UID.
     */
    private fun shouldUsePlatformNativeLib(): Boolean {
        // 仅在系统 uid 下使用平台的 native 库
        return Process.myUid() % 100000 == Process.SYSTEM_UID
    }

    /**
     * Uses the supplied package info or looks the platform up; it returns null when neither is
     * available.
     */
    private fun getPlatformNativeLibraryDir(platPkg: PackageInfo? = null): String? {
        val platformInfo = platPkg ?: runCatching {
            val flags = CardExt.getSignaturesFlags()
            mContext.packageManager?.getPackageInfo(mQaPlatform, flags)
        }.getOrNull()

        return platformInfo?.applicationInfo?.nativeLibraryDir
    }

    /**
     * Bitness is judged by a substring test on the native library directory path.
     */
    internal fun isArm64(info: ApplicationInfo)  = info.nativeLibraryDir.contains("arm64")

    @Throws(IOException::class)
    internal fun extractLibIfNeeded(apkFile: File, is64 : Boolean? = null): Boolean {
        if (!apkFile.exists()) {
            return false
        }
        val pre = is64.let {
            if(it == null) "" else
            if(it) "arm64-v8a" else "armeabi-v7a"
        }
        ZipFile(apkFile).use { zipFile ->
            val entrys = zipFile.entries()
            val outDir = apkFile.parentFile ?: return false
            while (entrys.hasMoreElements()) {
                val entry = entrys.nextElement()
                if (!entry.name.startsWith("lib/$pre")) continue
                // 未压缩的库不需要解压
                if (entry.method == ZipEntry.STORED) {
                    Log.d(TAG, "uncompressed '.so' file entries, don not extract lib")
                    break
                }
                val outFile = File(outDir, entry.name)
                // Entries whose canonical path falls outside the APK's directory are skipped.
                if (outFile.canonicalPath.startsWith(outDir.canonicalPath)) {
                    val outFileParent = outFile.parentFile
                    if (outFileParent != null && !outFileParent.exists()) {
                        outFileParent.mkdirs()
                    }
                    // 尝试2次
                    var tryCount = 0
                    var isExtractSuccess = false
                    // Each entry gets at most two attempts; after two failures the loop moves on.
                    // The return value only reports that the APK existed.
                    while (!isExtractSuccess && tryCount < 2) {
                        try {
                            FileOutputStream(outFile).use { outs ->
                                zipFile.getInputStream(entry).use { ins ->
                                    ins.copyTo(outs)
                                    outs.fd.sync()
                                    isExtractSuccess = true
                                }
                            }
                        } catch (e: Exception) {
                            Log.e(TAG, "extract $outFile fail: ${e.message}, retry.")
                            tryCount++
                        }
                    }
                }
            }
        }
        return true
    }

    /**
     * Builds plugin info straight from an installed package. The platform itself skips the
     * signature check, but bitness must still match the host; engineCode is -1 when absent.
     */
    internal fun loadFromInstallApk(apk: String): CardPluginInfo? {
        return try {
            val packageInfo = CardExt.getSignaturesFlags()
            val pi = mContext.packageManager?.getPackageInfo(apk, packageInfo)
            if (pi == null) {
                null
            } else {
                // 位数相同才能使用
                val cardLib = isArm64(pi.applicationInfo)
                val hostLib = isArm64(mContext.applicationInfo)
                // 平台自身无需签名校验
                val valid = (apk == mQaPlatform) || verifyAppSignature(mContext, pi)
                if (cardLib xor hostLib || !valid) {
                    // 不使用这个引擎
                    null
                } else {
                    CardPluginInfo(pi.applicationInfo.sourceDir,
                        pi.applicationInfo.nativeLibraryDir,
                        optimizedDir(mContext).absolutePath,
                        pi.packageName,
                        pi.versionCode,
                        pi.versionName,
                        pi.applicationInfo?.let { app ->
                            app.metaData?.getInt(KEY_ENGINE_CODE, -1)
                        } ?: -1)
                }
            }
        } catch (e: PackageManager.NameNotFoundException) {
            // 未安装
            null
        }
    }


    /**
     * Compares only the first signer: the platform's comes from signingInfo, the engine's from
     * signingInfo or the legacy signatures array. A platform without signingInfo never matches.
     */
    private fun verifyAppSignature(
        context: Context,
        cardInfo: PackageInfo?,
        platPkgInfo: PackageInfo? = null,
        ): Boolean {

        if (cardInfo == null) {
            Log.w(TAG, "verifySignature fail, engine info null")
            return false
        }

        val hostPkgInfo = platPkgInfo ?: runCatching {
            val flags = CardExt.getSignaturesFlags()
            context.packageManager.getPackageInfo(mQaPlatform, flags)
        }.onFailure {
            Log.e(TAG, "verifyAppSignature: ${it.message}")
        }.getOrNull() ?: return false

        val pkgSigs = hostPkgInfo.signingInfo?.apkContentsSigners
        val cardSigs = cardInfo.signingInfo?.apkContentsSigners ?: cardInfo.signatures
        val match = (pkgSigs?.get(0)?.equals(cardSigs?.get(0)) ?: false)

        if (!match) {
            // On a mismatch, SHA-256 digests of both first signers are logged for comparison.
            Log.w(TAG, "engine ${getSignDigest(cardSigs?.get(0)?.toByteArray())}, platform: ${getSignDigest(pkgSigs?.get(0)?.toByteArray())}")
        }

        return match
    }

    /**
     * Hashes the bytes with SHA-256 and formats the digest as an unsigned number in lowercase hex,
     * padded to at least 32 digits.
     */
    private fun getSignDigest(bytes: ByteArray?): String? {
        bytes ?: return null
        return try {
            MessageDigest.getInstance("SHA-256").run {
                update(bytes)
                "%1\$032X".format(BigInteger(1, digest())).lowercase(Locale.getDefault())
            }
        } catch (e: Exception) {
            Log.w(TAG, "getSignDigest error", e)
            null
        }
    }

    /**
     * 找到最合适的卡片引擎（已安装、升级目录或内置），需要更新时通过cb回调
     */
    private fun chooseBestCardEngine(
        localMd5: String,
        cb: (force: Boolean,
             input: InputStream,
             engine: JSONObject,
             installed: PackageInfo?) -> Unit) {
        // The installed engine package takes priority; when it is valid and either current or
        // successfully copied, no other source is considered.
        if(checkInstalledCardEngine(localMd5, cb)) return

        val dir = hapCardUpdateDir(mContext)
        val meta_f = File(dir, CARD_META)
        val eng_f = File(dir, APK_NAME)
        val assetManager = try {
            mContext.packageManager.getResourcesForApplication(mQaPlatform).assets
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
        // Built-in meta from the platform's assets; null when the platform or the asset is missing
        // or unparsable.
        val asset_cm = try {
            assetManager?.open("card/digest.json")?.use {
                JSONObject(it.reader().readText())
            }
        } catch (e: Exception) {
            null
        }

        // A non-empty downloaded APK in card_update means a pending update from
        // checkCardEngineUpdate.
        if(eng_f.exists() && eng_f.length() > 0L) {
            // Prefers the downloaded digest.json; otherwise derives meta from the APK archive,
            // storing versionCode as a string that optInt later converts.
            val meta = run {
                // 首先从下载的升级副本获取
                if(meta_f.exists() && meta_f.length() > 0L) {
                    runCatching { JSONObject(meta_f.readText())}
                        .getOrNull()
                } else {
                    null
                }
            } ?: run {
                // 如果没有找到升级包的 meta，则使用apk的元信息生成
                runCatching {
                    val info = mContext.packageManager.getPackageArchiveInfo(eng_f.absolutePath, PackageManager.GET_META_DATA)
                    val apk_meta = JSONObject()
                    apk_meta.put(KEY_MD5, CardExt.getFileMD5(eng_f))
                    apk_meta.put(KEY_VERSION_CODE,info?.versionCode?.toString() ?: "0")
                    apk_meta.put(KEY_VERSION_NAME, info?.versionName ?: "")
                    apk_meta.put(KEY_PACKAGE, info?.packageName ?: "")
                    apk_meta.put(KEY_ENGINE_CODE, info?.applicationInfo?.metaData?.getInt(KEY_ENGINE_CODE) ?: -1)
                    apk_meta
                }.getOrNull()
            }

            // 找到了升级的引擎
            if(meta != null) {
                // An asset version string has its dots removed: "1.2.3" becomes 123 and "1050"
                // stays 1050. A non-string value is read as Int and compared with the download's
                // version.
                val ver = meta.optInt(KEY_VERSION_CODE, 0)
                val asset_cm_ver = asset_cm?.opt(KEY_VERSION_CODE)
                if(asset_cm != null && asset_cm_ver != null) {
                    val asset_ver = when(asset_cm_ver) {
                        is String -> {
                            if(asset_cm_ver.contains('.')) {
                                asset_cm_ver.replace(".","").toInt()
                            } else {
                                asset_cm_ver.toInt()
                            }
                        }
                        else -> asset_cm_ver as Int
                    }
                    // The built-in engine wins only when strictly newer; on an equal version the
                    // download is used.
                    if(asset_ver > ver) {
                        // 内置引擎版本更高时使用内置引擎
                        if(localMd5 != asset_cm.optString(KEY_MD5)) {
                            assetManager?.open(CARD_PAK)?.use {
                                Log.d(TAG, "1 update card engine from builtin.")
                                cb(true, it, asset_cm, null)
                            }
                        }
                    } else {
                        if(localMd5 != meta.optString(KEY_MD5)) {
                            FileInputStream(eng_f).use {
                                Log.d(TAG, "1 update card engine from update dir.")
                                cb(true, it, meta, null)
                            }
                        }
                    }
                    // The update directory is deleted whichever engine was chosen, so a download
                    // is considered only once.
                    deleteRecursivelyWithPrint(dir)
                    return
                } else if(localMd5 != meta.optString(KEY_MD5)) {
                    // 无法与内置引擎比较版本时，使用升级目录中的引擎
                    FileInputStream(eng_f).use {
                        Log.d(TAG, "2 update card engine from update dir.")
                        cb(true, it, meta, null)
                    }
                }
            }
            deleteRecursivelyWithPrint(dir)
        } else {
            // With no download, the built-in engine is used when its md5 differs from the local
            // one and the platform assets are reachable.
            if(localMd5 != asset_cm?.optString(KEY_MD5) && assetManager != null) {
                assetManager.open(CARD_PAK).use {
                    Log.d(TAG, "2 update card engine from builtin.")
                    cb(true, it, asset_cm!!, null)
                }
            }
            // Also removes leftovers such as a meta file without its APK.
            deleteRecursivelyWithPrint(dir)
        }
    }

    /**
     * Synchronized on the loader, so a platform check thread and direct callers do not write
     * card_update at the same time.
     */
    @Synchronized
    fun checkCardEngineUpdate(context: Context): Boolean {
        // 本地的版本信息
        val hapCardDir = hapCardDir(context)
        val md5_f = File(hapCardDir, CARD_META)
        val local_meta = if(md5_f.exists()) {
            runCatching { JSONObject(md5_f.readText()) }.onFailure {
                Log.e(TAG, "check update fail, load local meta fail: ${it.message}")
            }.getOrNull()
        } else {
            Log.e(TAG, "check update fail, not found local meta")
            null
        }

        // Without local meta there is nothing to report to the provider, so false is returned.
        if(local_meta == null ) return false

        try {
            // 已独立安装卡片引擎时跳过检查
            val cArcPkg = mContext.packageManager?.getPackageInfo(CARD_ENGINE, PackageManager.GET_META_DATA)
            if(cArcPkg != null) {
                Log.w(TAG, "skip check update, installed card engine not need check update")
                return true
            }
        } catch(ignore: Throwable) { }

        // 本地引擎信息
        val card_meta = Bundle()
        card_meta.putString(KEY_MD5 , local_meta.optString(KEY_MD5))
        local_meta.optString(KEY_VERSION_NAME).also {
            if(it.isNotEmpty()) card_meta.putString(KEY_VERSION_NAME, it)
        }
        local_meta.optString(KEY_VERSION_CODE).also {
            if(it.isNotEmpty())card_meta.putString(KEY_VERSION_CODE, it)
        }
        val updateDir = hapCardUpdateDir(context)
        val uri = getCheckUpdateUri()
        var cp: ContentProviderClient? = null
        try {
            // A null client means the platform exposes no such provider; false is returned.
            cp = context.contentResolver.acquireUnstableContentProviderClient(Uri.parse(uri))
            if (cp == null) {
                Log.w(TAG, "not found content provider: $uri")
                return false
            }
            val ret = cp.call("checkCardVersion", null, card_meta)
            // A null result, or a "ready" flag that is true or absent, means the local engine is
            // current.
            if (ret == null || ret.getBoolean("ready", true)) {
                // 没有更新
                Log.w(TAG, "no update")
                return true
            }
            // The file descriptor comes from the result's "file" parcelable, or else by opening
            // the card.apk asset under the same authority.
            val fd = ret.getParcelable<AssetFileDescriptor>("file") ?: cp.openAssetFile(Uri.parse("$uri/$APK_NAME"), "r")
            fd?.also {
                val card = File(updateDir, APK_NAME)
                card.parentFile?.also {
                    if(!it.exists()) {
                        it.mkdirs()
                    }
                }
                it.use { fd ->
                    val ins = fd.createInputStream()
                    ins.use { ins ->
                        val os = FileOutputStream(card)
                        os.use {  os ->
                            ins.copyTo(os)
                            val md5 = CardExt.getFileMD5(card)
                            val remoteMd5 = ret.getString("md5","")
                            // Checked only when the provider sent an md5. On a mismatch the copy
                            // is deleted and false is returned, and the enclosing use blocks still
                            // close every stream.
                            if(!TextUtils.isEmpty(remoteMd5) && remoteMd5 != md5) {
                                Log.d(TAG, "the card engine apk md5 not match")
                                card.delete()
                                return false
                            }

                            // This meta sits beside the download; chooseBestCardEngine reads it on
                            // the next load. versionCode is stored as a string and engineCode
                            // defaults to -1.
                            val msgDigest = JSONObject()
                            val info = context.packageManager.getPackageArchiveInfo(card.absolutePath, PackageManager.GET_META_DATA)
                            var engineCode = -1
                            if (info != null) {
                                msgDigest.put(KEY_VERSION_NAME, info.versionName)
                                msgDigest.put(KEY_VERSION_CODE, info.versionCode.toString())
                                engineCode = info.applicationInfo?.metaData?.getInt(KEY_ENGINE_CODE, -1) ?: -1
                                msgDigest.put(KEY_ENGINE_CODE, engineCode)
                            }
                            msgDigest.put(KEY_MD5, md5)
                            val meta = File(updateDir, CARD_META)
                            meta.outputStream().use { os ->
                                msgDigest.toString().byteInputStream().copyTo(os)
                                os.flush()
                            }
                            // 通知有更新
                            if (info != null) {
                                engineUpdateListener?.onEngineChange(
                                    info.packageName,
                                    info.versionCode,
                                    info.versionName,
                                    engineCode,
                                    md5
                                )
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // On any failure the whole update dir is wiped so a partial download is never
            // installed; the client is closed in finally.
            Log.e(TAG, "Fail check card version", e)
            deleteRecursivelyWithPrint(updateDir)
            return false
        } finally {
            cp?.also { CardExt.safeClose(it) }
        }
        // Also reached when no descriptor was available, which callers cannot tell apart from a
        // completed download.
        return true
    }

    /**
     * Creates parents, deletes any old file, copies and syncs to disk, then marks the file
     * read-only. Every failure surfaces as IOException.
     */
    private fun saveApk(ins: InputStream, target: File) {
        try {
            target.parentFile?.also { if(!it.exists()) it.mkdirs() }
        } catch (e: Throwable) {
            throw IOException("Create parent of $target fail", e)
        }
        try {
            if(target.exists()) {
                target.delete()
            }
        } catch (e: Throwable) {
            throw IOException("delete old '$target' fail", e)
        }
        try {
            FileOutputStream(target).use {
                ins.copyTo(it)
                it.fd.sync()
            }
            if (target.exists()) {
                if (!target.setReadOnly()) {
                    throw IOException("set '$target' ReadOnly")
                }
            } else {
                throw IOException("save apk fail")
            }
        } catch (e: Throwable) {
            // IOException
            if(e is IOException)
                throw e
            throw IOException("#save apk fail", e)
        }

    }

    /**
     * A matching signature returns true without touching anything. Otherwise the built-in CARD_PAK
     * is installed into a new subdirectory and its meta and file are reported through callback.
     */
    @Throws(PackageManager.NameNotFoundException::class, NoSuchAlgorithmException::class, LoadException::class, JSONException::class)
    private fun validityCheck(context: Context, apk: File, platformInfo: PackageInfo? = null, callback: (meta: JSONObject, apkFile: File) -> Unit) : Boolean{
        val pi = context.packageManager.getPackageArchiveInfo(apk.absolutePath, CardExt.getSignaturesFlags())
        return if (verifyAppSignature(context, pi, platformInfo)) {
            true
        } else {
            // 当前apk无效
            Log.w(TAG, "unknown signature, force update")
            try {
                // 使用平台内置的引擎
                val assets = mContext.packageManager.getResourcesForApplication(mQaPlatform).assets
                val meta = assets.runCatching {
                    open("card/digest.json").use {
                        JSONObject(it.reader().readText())
                    }
                }.onFailure {
                    it.printStackTrace()
                }.getOrNull()
                if (meta != null) {
                    val md5 = assets.open(CARD_PAK).use { fs ->
                        val md5 = meta.optString(KEY_MD5)

                        // Same md5_timestamp naming as updateCardEngineIfNeed, so a reinstall
                        // never reuses an existing directory.
                        val bundleId = "${meta.optString(KEY_MD5)}_${System.currentTimeMillis()}"
                        val engineCode = meta.optInt(KEY_ENGINE_CODE)
                        Log.d(TAG, "check engine apk, use default engine: $CARD_PAK, $md5, $engineCode")

                        val dest = sourceFile(mContext, bundleId,engineCode)
                        // Writing to .temp and renaming means dest only ever appears as a complete
                        // file whose md5 was checked.
                        val temp = File(dest.path+".temp")
                        try {
                            saveApk(fs,temp)
                        } catch (e: Throwable) {
                            temp.delete()
                            throw LoadException(9, "validityCheck, save apk fail.", e)
                        }
                        val info = context.packageManager.getPackageArchiveInfo(temp.absolutePath, PackageManager.GET_META_DATA)
                        if (info != null) {
                            if(CardExt.getFileMD5(temp) == md5) {
                                // When applicationInfo is null the default is the flag itself, so
                                // libraries are extracted; otherwise the APK's own
                                // extract-native-libs flag decides.
                                val extractNativeLibs = ((info.applicationInfo?.flags ?: ApplicationInfo.FLAG_EXTRACT_NATIVE_LIBS) and ApplicationInfo.FLAG_EXTRACT_NATIVE_LIBS) != 0
                                if(temp.renameTo(dest)) {
                                    // 需要解压库文件时解压到引擎目录
                                    if(extractNativeLibs) extractLibIfNeeded(dest, is64Abi(context))

                                    // 删除原来的所有odex
                                    val optimizedDir = optimizedDir(context)
                                    if (optimizedDir.exists()) {
                                        deleteRecursivelyWithPrint(optimizedDir)
                                    }
                                    Log.d(TAG, "delete old optimized dex")
                                    // 更新本地 meta
                                    meta.put(KEY_ENGINE_CODE, engineCode)
                                    meta.put(KEY_PACKAGE, info.packageName)
                                    meta.put(KEY_INSTALLED_SUB_DIR, bundleId)
                                    val md5_file = File(hapCardDir(context), CARD_META)
                                    md5_file.outputStream().use {
                                        it.write(meta.toString().toByteArray())
                                    }
                                    // 使用内置引擎
                                    callback(meta, dest)
                                    true
                                } else {
                                    Log.e(TAG, "saveApk fail , rename to $dest fail.")
                                    temp.delete()
                                    false
                                }
                            } else {
                                Log.e(TAG, "saveApk fail , md5 not match")
                                false
                            }
                        } else {
                            Log.w(TAG, "get meta fail")
                            false
                        }
                    }
                    // md5 here holds the Boolean outcome of the use block, which becomes the
                    // method's result.
                    md5
                } else {
                    Log.w(TAG, "get card/digest.json fail")
                    false
                }
            } catch (e: IOException) {
                // Only IOException is mapped to false here; LoadException and package-manager
                // errors propagate to updateCardEngineIfNeed's runCatching.
                Log.e(TAG, "checkEngineApk: ${e.message}")
                false
            }
        }
    }

    /**
     * Removing pending CMD_PLATFORM_UPDATE messages first collapses bursts of requests into one
     * check, run after delay milliseconds.
     */
    @Synchronized
    fun checkEngineUpdateAsync(force: Boolean, delay : Long = 0L) {
        handler.removeMessages(CMD_PLATFORM_UPDATE)
        handler.sendMessageDelayed(handler.obtainMessage(CMD_PLATFORM_UPDATE, force), delay)
    }

    /**
     * Receivers are unregistered but kept, so a later observeEngineChanges reuses them.
     */
    fun cancelObserveEngineChange() {
        engineUpdateListener = null
        apkReceiver?.unregister()
        pluginReceiver?.unregister()
    }

    /**
     * Calling this again replaces the listener; register is skipped for receivers already
     * registered.
     */
    fun observeEngineChanges(l: OnCardEngineUpdateListener) {
        engineUpdateListener = l
        apkReceiver = apkReceiver ?: EngineApkChangeReceiver()
        apkReceiver!!.register()

        pluginReceiver = pluginReceiver ?: EnginePluginChangeReceiver()
        pluginReceiver!!.register()
    }

    inner class EngineApkChangeReceiver : BroadcastReceiver() {
        private var hasRegister = false

        override fun onReceive(context: Context?, intent: Intent?) {
            // For "package:" URIs the scheme-specific part is the package name.
            val pkg = intent?.data?.encodedSchemeSpecificPart
            if (pkg == mQaPlatform || pkg == CARD_ENGINE) {
                Log.d(TAG, "onReceive: ${intent?.action} , $pkg")
                if (pkg == CARD_ENGINE) {
                    // Removing the engine forces a platform check after 2 s. Adding or replacing
                    // it cancels pending checks and schedules an md5 comparison of the installed
                    // package instead.
                    if (Intent.ACTION_PACKAGE_REMOVED == intent?.action) {
                        checkEngineUpdateAsync(true, 2000)
                    } else {
                        // 引擎安装事件
                        handler.removeMessages(CMD_ENGINE_UPDATE)
                        handler.removeMessages(CMD_PLATFORM_UPDATE)
                        handler.sendMessageDelayed(handler.obtainMessage(CMD_ENGINE_UPDATE, pkg), 2000)
                    }
                } else if (pkg == mQaPlatform) {
                    // 平台更新后检查引擎更新
                    if (Intent.ACTION_PACKAGE_REPLACED == intent?.action) {
                        checkEngineUpdateAsync(true, 2000)
                    }
                }
            }
        }

        /**
         * hasRegister keeps register and unregister idempotent, since unregistering a receiver
         * that is not registered throws.
         */
        fun register() {
            if (!hasRegister) {
                val ifc = IntentFilter()
                ifc.addAction(Intent.ACTION_PACKAGE_ADDED)
                ifc.addAction(Intent.ACTION_PACKAGE_REPLACED)
                ifc.addAction(Intent.ACTION_PACKAGE_REMOVED)
                ifc.addDataScheme("package")
                CardExt.registerReceiverExt(mContext, this, ifc, Context.RECEIVER_EXPORTED)
                hasRegister = true
            }
        }

        fun unregister() {
            if (hasRegister) {
                mContext.unregisterReceiver(this)
                hasRegister = false
            }
        }
    }

    /**
     * Listens for "<platform>.action.CARD_ENGINE_CHANGED"; every such broadcast forces a check 2 s
     * later, and repeats collapse through checkEngineUpdateAsync.
     */
    inner class EnginePluginChangeReceiver : BroadcastReceiver() {
        private var hasRegister = false

        override fun onReceive(context: Context?, intent: Intent?) {
            checkEngineUpdateAsync(true,2000)
        }

        fun register() {
            if (!hasRegister) {
                val ifc = IntentFilter()
                ifc.addAction(getCardEngineBroadcastAction())
                CardExt.registerReceiverExt(mContext, this, ifc, Context.RECEIVER_EXPORTED)
                hasRegister = true
            }
        }

        fun unregister() {
            if (hasRegister) {
                mContext.unregisterReceiver(this)
                hasRegister = false
            }
        }
    }
}
