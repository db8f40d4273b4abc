package com.garsatia.server.content.upkmanage.base

import android.content.Context
import android.net.Uri
import android.util.LruCache
import cache.UpkCacheKey
import com.garsatia.server.content.sdk.StaticSdk
import com.garsatia.server.content.upkmanage.entity.CardConfig
import com.garsatia.server.content.upkmanage.entity.UpkConfig
import com.garsatia.server.content.upkmanage.entity.UpkEntity
import com.garsatia.server.content.upkmanage.entity.UpkInfo
import com.garsatia.server.content.upkmanage.protocol.UpkDaoRoomImpl
import com.garsatia.server.content.upkmanage.protocol.UpkUriProvider
import com.garsatia.server.content.utils.FileUtils2
import com.garsatia.server.content.utils.GsonUtil
import com.garsatia.server.content.utils.HashUtils
import com.garsatia.server.content.utils.UpkCleanUtils
import com.garsatia.server.content.utils.UriUtils
import com.garsatia.server.content.utils.WhiteEventUtils
import log.Logger
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.ConcurrentHashMap
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream

/**
 * copy upk
 * 负责：
 * 1. 调接口获取upk文件
 * 2. 临时存储以及解压
 * 3. 数据存入room
 * 4. 解析卡片点击事件，事件白名单
 */
class UpkBusiness {

    companion object {
        @Volatile
        private var instance: UpkBusiness? = null

        @JvmStatic
        fun inst(): UpkBusiness {
            // The second null check inside the lock stops two threads that both saw null from each
            // building their own UpkBusiness; the first one to enter creates and stores it.
            return instance ?: synchronized(this) {
                instance ?: UpkBusiness().also { instance = it }
            }
        }
    }

    private val repository = UpkRepository.inst()

    /**
     * The DAO wrapper is created on first access, which happens in installUpk or parseCardConfig,
     * not when the singleton is built.
     */
    private val upkRoomImpl by lazy { UpkDaoRoomImpl.inst() }

    private val upkUriProvider = UpkUriProvider()


    private val lockMap = ConcurrentHashMap<String, Any>()

    /**
     * Holds at most 30 UpkInfo results; beyond that the least recently used entry is evicted.
     * queryUpkInfo adds an entry after each query that yields a result.
     */
    private val infoCache = LruCache<UpkCacheKey, UpkInfo>(30)


    /**
     * query upk from ums calling process
     */
    fun queryUpkInfo(context: Context, serviceId: String, versionCode: Long?): UpkInfo? {
        Logger.info(
            "UpkExternalManager",
            "start query upkInfo from ums, serviceId:$serviceId, version:$versionCode,UTraceContext:null"
        )
        // The request URI is the provider's base URI with serviceId appended as a path segment,
        // plus a version query parameter when one is given; for serviceId "svc" and versionCode 3
        // the result is base/svc?version=3.
        val rawUri = upkUriProvider.getContentUri()

        val uri: Uri = if (versionCode == null) {
            rawUri.buildUpon().appendPath(serviceId).build()
        } else {
            rawUri.buildUpon().appendPath(serviceId)
                .appendQueryParameter("version", versionCode.toString())
                .build()
        }

        var upkInfo: UpkInfo? = null
        // runCatching turns any exception into the logged throwable, including one from
        // StaticSdk.inst() or from the provider. onSuccess stores the block's value, which can
        // itself be null.
        val throwable =
            runCatching {
                StaticSdk.inst()
                Logger.info("UpkExternalManager", "get Context,call UpkExternalManagerImpl query()")
                // A null client, meaning no provider resolves for the URI, skips the block, so
                // upkInfo stays null. use releases the client once the block finishes.
                context.contentResolver.acquireUnstableContentProviderClient(uri)
                    ?.use {
                        // A null cursor makes the use block yield null, so no UpkInfo is built.
                        val cursor = it.query(uri, null, null, null, null) ?: run {
                            Logger.warn(
                                "UpkExternalManager",
                                "query error, cursor is null"
                            )
                            return@use null
                        }
                        cursor.use { cursor ->
                            cursor.moveToFirst()
                            // getColumnIndex returns -1 for a missing column, and the typed reads
                            // then throw into runCatching.
                            val uriColumn = cursor.getColumnIndex("uri")
                            val versionColumn = cursor.getColumnIndex("version")
                            val hashColumn = cursor.getColumnIndex("hash")
                            val upkInfo = UpkInfo().also {
                                it.serviceId = serviceId
                                it.versionCode = cursor.getInt(versionColumn)
                                // The provider returns the content URI as a string; installUpk
                                // later copies the package from it.
                                it.copyUri = Uri.parse(cursor.getString(uriColumn))
                                it.hash = cursor.getString(hashColumn)
                            }
                            Logger.info(
                                "UpkExternalManager",
                                "query upkInfo from ums result: serviceId: $serviceId, version: ${
                                    cursor.getInt(
                                        versionColumn
                                    )
                                }, copyUri: ${cursor.getString(uriColumn)}, hash: ${
                                    cursor.getString(
                                        hashColumn
                                    )
                                }"
                            )

                            upkInfo
                        }
                    }
            }.onSuccess { upkInfo = it }.exceptionOrNull()

        if (throwable != null) {
            Logger.exception("UpkExternalManager", "query error", throwable)
        }
        if (upkInfo == null) {
            Logger.warn("UpkExternalManager", "prepareUpkInfo, return null")
        }
        Logger.debug("UpkBusiness", "query upkInfo from ums")
        // The cache key uses the version the provider returned, not the requested one. A query
        // without a version is therefore cached under the concrete version found.
        upkInfo?.let {
            infoCache.put(
                UpkCacheKey(serviceId, it.versionCode.toLong()),
                it
            )
        }
        return upkInfo
    }

    /**
     * Copies the package from copyUri into app storage, verifies its hash, unzips it next to the
     * copy, tells the repository, deletes the zip and then parses and stores its config. Every
     * failure after the null check returns the row already stored for the same serviceId and
     * version, which may be null.
     */
    fun installUpk(context: Context, upkInfo: UpkInfo?): UpkEntity? {
        if (upkInfo == null) {
            Logger.info("UpkBusiness", "upkInfo is null, return")
            return null
        }
        Logger.info(
            "ConvertUtils",
            "toUpkEntity, serviceId: ${upkInfo.serviceId}, packageName: ${upkInfo.packageName}"
        )
        val upkEntity = UpkEntity().apply {
            serviceId = upkInfo.serviceId
            // A null serviceId gives a null hash, and the path below then contains the text
            // "null".
            hashServiceId = serviceId?.let { HashUtils.getStringHash(it) }
            packageName = upkInfo.packageName
            label = upkInfo.label
            icons = upkInfo.icons
            versionCode = upkInfo.versionCode
            versionName = upkInfo.versionName
        }
        upkInfo.copyUri?.let { UriUtils.convertUri(it) }
        // With filesDir ".../files", hashServiceId "ab12" and versionCode 5, the zip is written to
        // ".../files/upk/ab12/5/ab12.zip". Each version gets its own directory.
        val localFilePath = context.filesDir.path + "/upk/${upkEntity.hashServiceId}/" + upkInfo.versionCode
        val localFileName = "${upkEntity.hashServiceId}.zip"

        Logger.info("UpkBusiness", "before copyFile, outputDirectoryPath: $localFilePath")
        // The existing row is read before copying because it is both handed to the cleanup calls
        // and returned as the fallback result.
        val localUpk = upkRoomImpl.upkDao.getUpk(upkInfo.versionCode, upkInfo.serviceId)
        Logger.info("UpkBusiness", "local data:${localUpk}")

        // Copying is attempted only when copyUri is set; a null copyUri counts as a failed copy.
        val copyResult = upkInfo.copyUri?.let { uri ->
            copyFile(context, uri, localFilePath, localFileName).also { result ->
                Logger.verbose("UpkUtils", "copyFile result:$result")
                if (!result) {
                    Logger.error("UpkUtils", "copy failed, delete upk file")
                    UpkCleanUtils.deleteUpkFiles(localUpk, localFilePath)
                }
            }
        } ?: kotlin.run {
            Logger.info("UpkUtils", "safelyCopyFile, copyUri is null, return")
            false
        }

        if (!copyResult) {
            Logger.warn("UpkBusiness", "copy failed")
            return localUpk
        }

        // compare hash
        val localHash = HashUtils.getFileHash(File("$localFilePath/$localFileName"))
        val remoteHash = upkInfo.hash
        // A null remoteHash never equals a non-empty localHash, so a package without a reported
        // hash is rejected and its files are deleted.
        if (localHash.isNullOrEmpty() || localHash != remoteHash) {
            Logger.error(
                "UpkBusiness",
                "local hash is empty or not correct localHash:$localHash, remoteHash:$remoteHash"
            )
            UpkCleanUtils.deleteUpkFiles(localUpk, localFilePath)
            return localUpk
        }

        // The archive is unpacked into the same directory that holds the zip.
        val extractResult = extract(context, "$localFilePath/$localFileName", localFilePath)
        if (extractResult == null) {
            UpkCleanUtils.deleteUpkFiles(localUpk, localFilePath)
        }
        // The repository is notified only after a successful unzip, and before the zip is removed.
        extractResult?.let {
            repository.onUpkUnzipToLocal(upkEntity, localFilePath)
        } ?: kotlin.run {
            Logger.info("UpkBusiness", "unzip failed")
            return localUpk
        }
        // Only the archive is removed; the extracted files stay for parseCardConfig to read. The
        // result of delete is ignored.
        File(localFilePath, localFileName).delete()

        return parseCardConfig(context, upkEntity)
    }

    /**
     * Returns true only after every byte has been copied and flushed. It returns false when the
     * resolver returns no stream or when any exception occurs, and the streams are closed in every
     * case.
     */
    private fun copyFile(
        context: Context,
        inputUri: Uri,
        outputDirectoryPath: String,
        outputFileName: String
    ): Boolean {
        Logger.info("UpkUtils", "enter copyFile, inputUri: $inputUri, outputPath: $outputDirectoryPath")
        var inputStream: InputStream? = null
        var outputStream: FileOutputStream? = null
        var bufferedOutputStream: BufferedOutputStream? = null
        try {
            // Returning from inside try still runs the finally block.
            inputStream = context.contentResolver.openInputStream(inputUri) ?: return false
            val outputDirectory = File(outputDirectoryPath)
            if (!outputDirectory.exists()) {
                // The result of mkdirs is ignored. If the directory cannot be made, the
                // FileOutputStream constructor throws and the method returns false.
                outputDirectory.mkdirs()
            }
            outputStream = FileOutputStream(File(outputDirectoryPath, outputFileName))
            bufferedOutputStream = BufferedOutputStream(outputStream)
            val buffer = ByteArray(1024)
            var read = 0
            // The copy stops at end of stream, when read returns -1.
            while (inputStream.read(buffer).also { read = it } > 0) {
                bufferedOutputStream.write(buffer, 0, read)
            }
            bufferedOutputStream.flush()
            Logger.info("UpkUtils", "finished copyFile, inputUri: $inputUri, outputPath: $outputDirectoryPath")
            return true
        } catch (e: SecurityException) {
            Logger.error("UpkUtils", "copyFile error,SecurityException info ${e.message}")
        } catch (e: IOException) {
            Logger.exception("UpkUtils", "copyFile error", e)
        } catch (e: Exception) {
            Logger.exception("UpkUtils", "copyFile error", e)
        } finally {
            inputStream?.close()
            outputStream?.close()
            bufferedOutputStream?.close()
        }
        return false
    }

    /**
     * Unzips [sZipPathFile] into [destPath], returns the extracted file paths or null on failure.
     */
    private fun extract(context: Context, sZipPathFile: String, destPath: String): List<String>? {
        Logger.info("UpkUtils", "extract enter")
        var allFileName: ArrayList<String>? = ArrayList()
        var fileInputStream: FileInputStream? = null
        var zipInputStream: ZipInputStream? = null
        try {
            fileInputStream = FileInputStream(sZipPathFile)
            zipInputStream = ZipInputStream(fileInputStream)
            // Canonical paths resolve ".." and symbolic links, so the check below compares real
            // locations.
            val destDirectoryPath = File(destPath).canonicalPath
            var zipEntry: ZipEntry? = null
            val buffer = ByteArray(256)
            while (zipInputStream.nextEntry.also { zipEntry = it } != null) {
                val entry = zipEntry ?: break
                val file = File(destPath + "/" + entry.name)
                // entries must stay inside the destination directory
                if (!file.canonicalPath.startsWith(destDirectoryPath + File.separator)) {
                    throw IOException("zip entry outside of destination: ${entry.name}")
                }
                val parentDirectory = File(file.parentFile.path)
                if (!entry.isDirectory) {
                    if (!parentDirectory.exists()) {
                        parentDirectory.mkdirs()
                    }
                    val fileOutputStream = FileOutputStream(file)
                    // The path is recorded before the entry's bytes are written.
                    allFileName?.add(file.absolutePath)
                    while (true) {
                        val read = zipInputStream.read(buffer)
                        if (read == -1) {
                            break
                        }
                        fileOutputStream.write(buffer, 0, read)
                    }
                    zipInputStream.closeEntry()
                    fileOutputStream.close()
                } else {
                    if (!file.exists()) {
                        file.mkdirs()
                    }
                    zipInputStream.closeEntry()
                }
                Logger.info("UpkUtils", "file path:$parentDirectory")
            }
            Logger.info("UpkUtils", "extract exit, allFileName size: ${allFileName?.size}, info:$allFileName")
        } catch (e: Exception) {
            Logger.exception("UpkUtils", "Extract error:", e)
            allFileName = null
        } finally {
            fileInputStream?.close()
            zipInputStream?.close()
        }
        return allFileName
    }

    /**
     * Reads two JSON files from the unpacked package and fills entity fields from them. It always
     * persists the entity through addOrUpdate, whether the files are missing or fail to parse. It
     * returns null only when serviceId is null.
     */
    private fun parseCardConfig(context: Context, upkEntity: UpkEntity): UpkEntity? {
        val serviceId = upkEntity.serviceId
        Logger.debug("UpkBusiness", "start parseCardConfig, serviceId: $serviceId")
        if (serviceId == null) {
            Logger.warn("UpkBusiness", "serviceId is null, return")
            return null
        }
        // The card config lives under assets/ inside the files directory; config.json is read from
        // the directory root.
        var jsonString = FileUtils2.readFileAsString(File(upkEntity.filesDirectoryPath, "assets/card-config.json"))
        Logger.verbose("UpkBusiness", "jsonString: $jsonString")
        if (!jsonString.isNullOrEmpty()) {
            runCatching {
                val config = GsonUtil.fromJson(jsonString, CardConfig::class.java)

                // The click and white-list sections are stored through their toString forms, and
                // each is null when the config or that section is missing.
                upkEntity.clickJsonString = config?.clicks?.toString()
                upkEntity.hostPackageName = config?.host?.packageName
                upkEntity.hostComponentName = config?.host?.componentName
                Logger.verbose("UpkBusiness", "clickJsonString: ${upkEntity.clickJsonString}")


                val whiteEventsJsonString = config?.eventWhiteList?.toString()
                Logger.debug("UpkBusiness", "whiteEventsJsonString: $whiteEventsJsonString")
                if (!whiteEventsJsonString.isNullOrEmpty()) {
                    // 回传服务化端 白名单事件队列
                    WhiteEventUtils.reportWhiteEvents(
                        context,
                        serviceId,
                        whiteEventsJsonString,
                        24,
                        false
                    )
                } else {
                    Logger.debug("UpkBusiness", "whiteEvents is empty!")
                }
            }.onFailure {
                Logger.exception("UpkBusiness", "parseCardConfig error", it)
            }
        } else {
            Logger.warn("UpkBusiness", "jsonString is null or empty")
        }

        jsonString = FileUtils2.readFileAsString(File(upkEntity.filesDirectoryPath, "config.json"))
        Logger.verbose("UpkBusiness", "jsonString: $jsonString")
        if (!jsonString.isNullOrEmpty()) {
            runCatching {
                val config = GsonUtil.fromJson(jsonString, UpkConfig::class.java)
                // config can be null when Gson yields nothing; the result of UpkConfig.useTemplate
                // decides useTemplate.
                upkEntity.useTemplate = UpkConfig.useTemplate(config)
                Logger.verbose("UpkBusiness", "useTemplate: ${upkEntity.useTemplate}")
            }.onFailure {
                Logger.exception("UpkBusiness", "parseConfig error", it)
            }
        } else {
            Logger.warn("UpkBusiness", "jsonString is null or empty")
        }
        // Save happens after both parses, so a failure in either file still stores the fields set
        // up to that point.
        upkRoomImpl.addOrUpdate(upkEntity)
        return upkEntity
    }


}
