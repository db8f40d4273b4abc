package com.heytap.nearx.tangramconfig.datasource.task

import com.heytap.nearx.tangramconfig.api.Callback
import com.heytap.nearx.tangramconfig.api.ICloudStepTask
import com.heytap.nearx.tangramconfig.bean.ConfigData
import com.heytap.nearx.tangramconfig.bean.ConfigTrace
import com.heytap.nearx.tangramconfig.bean.toBuffer
import com.heytap.nearx.tangramconfig.bean.toSink
import com.heytap.nearx.tangramconfig.bean.toSource
import com.heytap.nearx.tangramconfig.datasource.DirConfig
import security.util.SignatureChecker
import java.io.File
import java.io.InputStream

/**
 * Reads a packed config from the given stream and, when process runs, points the result at either
 * an existing config file of at least the bundled version or a newly written temp copy.
 */
internal class LocalSourceCloudTask(
  private val dirConfig: DirConfig,
  private val inputStream: InputStream,
  private val publicKey: String = "",
  private val newTrace: (String) -> ConfigTrace
) : ICloudStepTask<InputStream, SourceDownRet> {

  /**
   * Stays empty until checkAndCopyStream decodes the header, so configId() returns an empty string
   * before process runs or when reading fails early.
   */
  private var configId: String = ""

  override fun configId(): String {
    return configId
  }

  private val logic by lazy { CloudLogic(this) }

  fun enqueue(callback: Callback<SourceDownRet>) {
    logic.enqueue(callback)
  }

  fun execute(): SourceDownRet {
    return logic.execute()
  }

  /**
   * A null trace means the assets were already handled, the signature failed or reading threw; any
   * of these gives a failed result with an empty path.
   */
  override fun process(): SourceDownRet {
    val trace = checkAndCopyStream(inputStream)
    return if (trace == null)
      SourceDownRet(false, "", null)
    else {
      SourceDownRet(true,
        trace.configPath,
        ConfigData(trace.configId, trace.configType, trace.configVersion,
          0, null))
    }
  }

  /**
   * Header order: two shorts, the int fileSize, a short length, that many id bytes, the int
   * version and the type byte, then the digest; all remaining bytes are the zip payload.
   */
  private fun checkAndCopyStream(inputStream: InputStream): ConfigTrace? {
    inputStream?.let {
      val trace = try {
        val source = it.toSource().toBuffer()
        val zipVersionCode = source.readShort()
        val pluginVersionCode = source.readShort()
        val fileSize = source.readInt()
        val signBytesSize = source.readShort().toInt()
        val signBytes = source.readByteArray(signBytesSize.toLong())
        val configVersion = source.readInt()
        val configType = source.readByte().toInt()
        // Remaining header bytes after the fixed-size fields and the id
        val zipDataLen = fileSize - 2 - signBytesSize
        // Example: fileSize 100 and signBytesSize 10 give zipDataLen 88, so 83 digest bytes are
        // read.
        val fileDigestSize = zipDataLen - 5
        val fileBytes = source.readByteArray(fileDigestSize.toLong())
        val zipBytes = source.readByteArray()
        source.close()
        configId = String(signBytes, Charsets.UTF_8)

        // If assets from the same source id have been used,
        // skip download and unzip
        if (dirConfig.isAssetsHandled(configId, configVersion)) {
          // This leaves only the let block, so the method then returns null at its end; the
          // finally block still closes the stream.
          return@let null
        }
        // An existing config of at least the bundled version is kept
        val curVer = dirConfig.configVersion(configId)
        val filePath = dirConfig.filePath(configId, curVer, configType)

        // A present file at the same or newer version wins, so nothing is copied and its trace is
        // returned.
        if (curVer >= configVersion && File(filePath).exists()) {
          val trace = newTrace(configId)
          trace.configType = configType
          trace.configVersion = curVer
          trace.configPath = filePath
          return trace
        }

        // The zip bytes are checked against the digest with publicKey; on failure nothing is
        // written.
        val verifyRet = SignatureChecker.verify(zipBytes, fileBytes, publicKey)
        if (!verifyRet) return@let null
        val copyPath = dirConfig.filePath(configId, configVersion, suffix = "temp_config")
        val sink = File(copyPath).toSink().toBuffer()
        sink.write(zipBytes)
        sink.flush()
        sink.close()
        val trace = newTrace(configId)
        trace.configType = configType
        trace.configVersion = configVersion
        trace.configPath = copyPath
        // Marked only after the copy is written, so a later stream with the same id and version
        // stops at the isAssetsHandled check.
        trace.dirConfig.markAssetsHandled(trace.configId, configVersion)
        trace
      } catch (e: Exception) {
        return@let null
      } finally {
        // Runs on every exit from the try, including the early return of an existing file's trace.
        it.close()
      }
      return trace
    }
    return null
  }


}
