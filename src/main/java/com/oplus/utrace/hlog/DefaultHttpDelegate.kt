/*
 * Carries out the log uploader's HTTP calls with HttpURLConnection. A GET fetches a JSON config
 * and turns it into a LogConfigDto. A bare POST returns only the status code, and a second POST
 * streams a file as the body and returns the status plus the response text. Each call opens its
 * own connection, and the only shared state is the lazily built log prefix put in front of every
 * log line. Failures are logged and become null for the uploads or a default DTO for the config
 * check, so no method throws.
 */
package com.oplus.utrace.hlog

import config.LogConfigDto
import com.oplus.log.uploader.IHttpDelegate
import com.oplus.log.uploader.ResponseWrapper
import com.oplus.utrace.utils.Logs
import com.oplus.utrace.utils.TraceUtil
import e4.m_2
import java.io.BufferedReader
import java.io.DataOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

/**
 * Default [IHttpDelegate] implementation using [HttpURLConnection].
 */
internal class DefaultHttpDelegate : IHttpDelegate {

    /**
     * JSON keys read by the config parser. Each must match the server's field name exactly, or
     * that DTO field keeps its default.
     */
    companion object {
        private const val TAG = "UTrace.Sdk.HttpDelegate"

        private const val KEY_TRACE_ID = "traceId"
        private const val KEY_ENCRY_CLIENT_ID = "encryClientId"
        private const val KEY_FORCE = "force"
        private const val KEY_TRACE_PKG = "tracePkg"
        private const val KEY_BEGIN_TIME = "beginTime"
        private const val KEY_END_TIME = "endTime"
        private const val KEY_EXACT_MATCH_TRACE_PKG = "exactMatchTracePkg"
        private const val KEY_LEVEL = "level"
        private const val KEY_CONSOLE = "console"
        private const val KEY_MAX_LOG_SIZE = "maxLogSize"
        private const val KEY_TIMES_PER_DAY = "timesPerDay"
        private const val KEY_QUEUE_SIZE = "queueSize"
        private const val KEY_SAMPLE = "sample"
        private const val KEY_OPENID = "openid"
        private const val KEY_IMEI = "imei"
    }

    /**
     * Built on the first log call and then reused by all three request methods.
     */
    private val logPrefix: String by lazy { TraceUtil.generateLogPrefix() }

    /**
     * Starts from a default LogConfigDto and copies only the keys present, so absent keys leave
     * their defaults. A malformed body, or the empty string checkUpload passes after a failure,
     * throws inside the try and is caught. Because the ifs run in order, fields set before a bad
     * value stay set and later ones keep their defaults. For example, a non-numeric "level" leaves
     * tracePkg already filled but console and every field after it at default.
     */
    private fun parseJsonStringToUserTraceConfigDto(jsonString: String): LogConfigDto {
        val dto = LogConfigDto()

        try {
            val root = JSONObject(jsonString)

            if (root.has(KEY_TRACE_ID)) dto.traceId = root.getLong(KEY_TRACE_ID)
            if (root.has(KEY_ENCRY_CLIENT_ID)) dto.encryClientId = root.getString(KEY_ENCRY_CLIENT_ID)
            if (root.has(KEY_FORCE)) dto.force = root.getInt(KEY_FORCE)

            if (root.has(KEY_TRACE_PKG)) dto.tracePkg = root.getString(KEY_TRACE_PKG)
            if (root.has(KEY_BEGIN_TIME)) dto.beginTime = root.getLong(KEY_BEGIN_TIME)
            if (root.has(KEY_END_TIME)) dto.endTime = root.getLong(KEY_END_TIME)
            if (root.has(KEY_EXACT_MATCH_TRACE_PKG)) dto.exactMatchTracePkg = root.getInt(KEY_EXACT_MATCH_TRACE_PKG)

            if (root.has(KEY_LEVEL)) dto.level = root.getInt(KEY_LEVEL)
            if (root.has(KEY_CONSOLE)) dto.console = root.getInt(KEY_CONSOLE)
            if (root.has(KEY_MAX_LOG_SIZE)) dto.maxLogSize = root.getInt(KEY_MAX_LOG_SIZE)
            if (root.has(KEY_TIMES_PER_DAY)) dto.timesPerDay = root.getInt(KEY_TIMES_PER_DAY)

            if (root.has(KEY_QUEUE_SIZE)) dto.queueSize = root.getInt(KEY_QUEUE_SIZE)
            if (root.has(KEY_SAMPLE)) dto.sample = root.getInt(KEY_SAMPLE)

            if (root.has(KEY_OPENID)) dto.openid = root.getString(KEY_OPENID)
            if (root.has(KEY_IMEI)) dto.imei = root.getString(KEY_IMEI)
        } catch (t: Throwable) {
            m_2.a(t)
        }

        return dto
    }

    /**
     * On any connection or read error, message stays "". The result is then a default DTO rather
     * than an exception.
     */
    override fun checkUpload(url: String): LogConfigDto {
        Logs.i(TAG, "$logPrefix checkUpload() url=$url")

        var message = ""
        var inputStream: InputStream? = null
        try {
            val connection = URL(url).openConnection() as HttpURLConnection
            connection.requestMethod = "GET"
            connection.connectTimeout = 5000
            connection.setRequestProperty("Accept", "application/json")
            // getInputStream throws an IOException for HTTP statuses of 400 and above. Such
            // responses therefore land in the catch and yield a default DTO.
            connection.connect()

            inputStream = connection.inputStream
            val sb = StringBuilder()
            val reader = BufferedReader(InputStreamReader(inputStream))
            // Lines are joined without separators, which keeps the JSON valid because newlines are
            // only whitespace there.
            var line = reader.readLine()
            while (line != null) {
                sb.append(line)
                line = reader.readLine()
            }
            message = sb.toString()

            Logs.i(TAG, "$logPrefix checkUpload() message=$message")
            connection.disconnect()
        } catch (e: Exception) {
            Logs.e(TAG, "$logPrefix checkUpload error: ${e.message}", e)
        } finally {
            // Runs on both success and error paths. It is a no-op when the stream was never
            // obtained.
            inputStream?.close()
        }

        return parseJsonStringToUserTraceConfigDto(message)
    }

    /**
     * Sends a POST with no body. connect() plus reading responseCode completes the exchange, and
     * only the status is wrapped. Any exception returns null.
     */
    override fun uploadCode(url: String): ResponseWrapper? {
        Logs.i(TAG, "$logPrefix uploadCode() url=$url")

        return try {
            val connection = (URL(url).openConnection() as HttpURLConnection)
            connection.doInput = true
            connection.doOutput = true
            connection.useCaches = false
            connection.requestMethod = "POST"
            connection.setRequestProperty("Connection", "Keep-Alive")
            connection.setRequestProperty("Charset", "UTF-8")
            connection.setRequestProperty("Accept", "application/json")

            connection.connect()
            Logs.i(TAG, "$logPrefix uploadCode() responseCode=${connection.responseCode}")
            ResponseWrapper(connection.responseCode)
        } catch (e: Exception) {
            Logs.e(TAG, "$logPrefix uploadCode error: ${e.message}")
            null
        }
    }

    /**
     * A null file skips the body and leaves message empty, so the result carries only the status
     * code.
     */
    override fun uploadFile(url: String, filePath: File?): ResponseWrapper? {
        var fileInputStream: FileInputStream? = null
        var outputStream: DataOutputStream? = null
        var responseInputStream: InputStream? = null

        Logs.i(TAG, "$logPrefix uploadFile() url=$url file=$filePath")

        return try {
            val connection = (URL(url).openConnection() as HttpURLConnection)
            connection.doInput = true
            connection.doOutput = true
            connection.useCaches = false
            connection.requestMethod = "POST"
            connection.setRequestProperty("Connection", "Keep-Alive")
            connection.setRequestProperty("Charset", "UTF-8")
            connection.setRequestProperty("Content-Type", "application/octet-stream")
            connection.setRequestProperty("Accept", "application/json")

            var message = ""
            if (filePath == null) {
                connection.connect()
            } else {
                outputStream = DataOutputStream(connection.outputStream)

                fileInputStream = FileInputStream(filePath)
                // Copies in 1 KB chunks. A 2500-byte file, for example, is written as 1024, 1024
                // and 452 bytes before read returns -1.
                val buffer = ByteArray(1024)
                var length = fileInputStream.read(buffer)
                while (length != -1) {
                    outputStream.write(buffer, 0, length)
                    length = fileInputStream.read(buffer)
                }
                outputStream.flush()

                // Asking for the response after the flush completes the request. A status of 400
                // or above throws here, and the method returns null instead of a wrapper.
                responseInputStream = connection.inputStream
                val sb = StringBuilder()
                val reader = BufferedReader(InputStreamReader(responseInputStream))
                var line = reader.readLine()
                while (line != null) {
                    sb.append(line)
                    line = reader.readLine()
                }
                message = sb.toString()
            }

            // HttpURLConnection caches responseCode after the first read, so reading it twice does
            // not resend the request.
            Logs.i(TAG, "$logPrefix uploadFile() responseCode=${connection.responseCode} message=$message")
            ResponseWrapper(connection.responseCode, message)
        } catch (e: Exception) {
            Logs.e(TAG, "$logPrefix uploadFile error: ${e.message}", e)
            null
        } finally {
            // Each stream is closed only if it was opened, whether or not the upload succeeded.
            fileInputStream?.close()
            outputStream?.close()
            responseInputStream?.close()
        }
    }
}
