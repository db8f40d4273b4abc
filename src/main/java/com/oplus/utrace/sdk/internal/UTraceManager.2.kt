/*
 * Records trace spans into time-windowed local SQLite files on an IO thread and periodically hands
 * finished files to a core service bound over AIDL on an IPC thread. addTrace builds a record on
 * the caller's thread and posts it to the IO thread, where addTraceInThread checks for overflow,
 * starts the repeating window timer once, opens or rotates the DB for the current cache window,
 * and inserts the record. At each window boundary the timer closes the DB and, at most once per
 * send window, posts a send to the IPC thread. The send binds the service, passes read-only file
 * descriptors, deletes the files the receiver acknowledges, then deletes expired files. uninit
 * sets a one-way shutdown flag, posts handle cleanup to both threads and quits their loopers.
 */
package com.oplus.utrace.sdk.internal

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.os.Bundle
import android.os.IBinder
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.os.SystemClock
import android.util.Log
import android.util.LruCache

import com.oplus.utrace.db.DBWrapper
import com.oplus.utrace.db.UTraceSQLiteHelper
import com.oplus.utrace.lib.IUTraceInterface
import com.oplus.utrace.lib.NodeID
import com.oplus.utrace.lib.PackageNames
import com.oplus.utrace.lib.UTraceRecordV2
import com.oplus.utrace.lib.UTraceRecordV2.RecordType
import com.oplus.utrace.lib.UTraceRecordV2.Status
import com.oplus.utrace.sdk.UTraceApp
import com.oplus.utrace.sdk.UTraceContextV2
import com.oplus.utrace.utils.Interval
import com.oplus.utrace.utils.Logs
import com.oplus.utrace.utils.TraceUtil
import com.oplus.utrace.utils.DEX_FILE_NAME
import com.oplus.utrace.utils.getBaseName

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

private const val TAG = "UTrace.Sdk.Manager"
private const val AGENT_SERVICENAME = "com.oplus.utrace.core.UTraceService"
/**
 * bindServiceSync blocks the IPC thread for at most this long while waiting for
 * onServiceConnected.
 */
private const val CONNECT_WAIT_IN_MILLIS = 10000L
/**
 * Relative to the app's filesDir; getDBDir creates it on first use.
 */
private const val DIRECTORY_DB = "utrace/sdk/records"

internal object UTraceManager {
    /**
     * Set once by uninit and never cleared; addTrace, bindServiceSync and processSendTaskBody
     * check it.
     */
    private val isShutdown = AtomicBoolean(false)
    internal val ioThread by lazy { TraceUtil.newHandlerThread("UTrace.Sdk.IO") }
    internal val ipcThread by lazy { TraceUtil.newHandlerThread("UTrace.Sdk.IPC") }
    /**
     * Holds the names of spans that have started, keyed by node, so later records for the same
     * node without a name reuse it. Its size is read from SdkConfig on first access.
     */
    private val mSpanNamesL1 by lazy { LruCache<NodeID, String>(SdkConfig.traceCacheMetrics.spanNameCacheSize) }
    /**
     * Receives names moved out of L1 when a non-START record arrives, so records that come after a
     * span's end can still resolve its name.
     */
    private val mSpanNamesL2 = LruCache<NodeID, String>(32)
    /**
     * Guards both caches, because genSpanName runs on whatever thread calls addTrace.
     */
    private val mSpanNamesLock = Object()
    private val overflow = Overflow()

    // 日志限流
    private val logInterval1 = Interval()

    /**
     * Turns bind callbacks into the given future. The future completes with the proxy on connect,
     * or exceptionally on disconnect or null binding. A future that has already completed ignores
     * any later exceptional completion.
     */
    class MyServiceConnection(
        private val context: Context,
        private val future: CompletableFuture<IUTraceInterface>,
    ) : ServiceConnection {
        // Set true only after bindService has been called. getAndSet lets exactly one of
        // disconnect, null binding, send failure or uninit do the unbind.
        var needUnbind = AtomicBoolean()
        // bindServiceSyncInner replaces this so that an unbind also clears the manager's cached
        // proxy and connection.
        var onUnbound: () -> Unit = { }

        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            Logs.i(TAG, "onServiceConnected() name=$name service=$service")
            future.complete(IUTraceInterface.Stub.asInterface(service))
        }

        fun unbindService() {
            if (needUnbind.getAndSet(false)) {
                Logs.d(TAG, "unbindService()")
                try {
                    context.unbindService(this)
                } catch (e: Throwable) {
                    Logs.d(TAG, "unbindService() exception=$e")
                }
                onUnbound()
            }
        }

        // Besides failing a pending wait, this unbinds, which runs onUnbound, so the next send
        // binds afresh instead of using a dead proxy.
        override fun onServiceDisconnected(name: ComponentName?) {
            Logs.i(TAG, "onServiceDisconnected() name=$name")
            future.completeExceptionally(RuntimeException("disconnected"))
            unbindService()
        }

        override fun onNullBinding(name: ComponentName?) {
            super.onNullBinding(name)
            Logs.i(TAG, "onNullBinding() name=$name")
            future.completeExceptionally(RuntimeException("null binding"))
            unbindService()
        }
    }

    /**
     * Cached across sends so each window reuses one binding. It is cleared by onUnbound, by send
     * failures and by uninit.
     */
    @Volatile
    private var mAgentProxy: IUTraceInterface? = null

    @SuppressLint("StaticFieldLeak")
    private var mConnection: MyServiceConnection? = null

    /**
     * Builds the record on the caller's thread, so span-name cache updates follow call order. Only
     * the insert is posted to the IO thread. Errors are logged and never thrown to the caller.
     */
    fun addTrace(
        myCtx: UTraceContextV2,
        startTime: Long,
        endTime: Long,
        status: Status,
        recordType: RecordType,
        statusCode: Int = 0,
        info: String = "",
        hasError: Int = UTraceRecordV2.StatusError.NO_ERROR.value,
        spanName: String? = null,
        tags: Map<String, String> = emptyMap(),
    ) {
        Logs.d(
            TAG,
            "addTrace() myCtx=$myCtx status=$status hasError=$hasError recordType=$recordType info=$info statusCode=$statusCode startTime=$startTime endTime=$endTime spanName=$spanName"
        )
        // After shutdown, records are logged and then dropped.
        if (isShutdown.get()) {
            return
        }
        try {
            val record = UTraceRecordV2(
                myCtx.traceID,
                myCtx.current,
                myCtx.parent,
                genSpanName(myCtx, status, spanName),
                startTime,
                endTime,
                status.value,
                info,
                hasError,
                statusCode,
                recordType.value,
                myCtx.spanType,
                tags,
            )
            // If the IO thread or its handler is unavailable, the record is silently dropped.
            ioThread?.handler?.post { addTraceInThread(record) }
        } catch (e: Throwable) {
            Logs.e(TAG, "addTrace error: ${e.message}", e)
        }
    }

    // 最近一次发送的时间
    private var dbSendTime = 0L

    /**
     * 最近一次由 UTraceManager 生成的 DB 文件
     */
    @Volatile
    private var dbFileBaseName = ""

    /**
     * DB 文件名前缀
     */
    @Volatile
    private var dbNamePrefix = ""
    /**
     * Created once and kept across window rotations. Later openings only swap its database through
     * setDb.
     */
    private var dbWrapper: DBWrapper? = null
    /**
     * Helper for the current window's file. It is null after closeDB, which makes the next
     * ensureOpenDB open a new file.
     */
    private var dbOpenHelper: UTraceSQLiteHelper? = null
    /**
     * Touched only on the IO thread; it makes sure the self-rescheduling window task is posted
     * just once.
     */
    private var startWindowTask = true

    /**
     * Kept separate from dbNameParser because this one is used on the IO thread and the parser on
     * the IPC thread, and SimpleDateFormat is not thread-safe.
     */
    @SuppressLint("SimpleDateFormat")
    private val dbNameFormatter = SimpleDateFormat("yyyy_MM_dd_HH_mm")

    @SuppressLint("SimpleDateFormat")
    private val dbNameParser = SimpleDateFormat("yyyy_MM_dd_HH_mm")

    /**
     * Cached after the first successful creation. It stays null while no context is available, so
     * the next call tries again.
     */
    @Volatile
    private var dbDirFile: File? = null

    /**
     * Flushes buffered spans before closing so the file is complete when it is considered for
     * sending. It keeps dbWrapper so ensureOpenDB can reuse it.
     */
    private fun closeDB() {
        try {
            dbWrapper?.flushSpansSync()
            dbOpenHelper?.close()
        } catch (e: Throwable) {
            Logs.i(TAG, "closeDB() exception=$e")
        }
        dbOpenHelper = null
    }

    /**
     * A file counts as expired when either the timestamp in its name or its modification time is
     * earlier than now minus expireWindow. A failure in either check counts as not expired for
     * that check.
     */
    private fun deleteExpiredDBs(dbDir: File, now: Long) {
        val expireWindow = SdkConfig.traceCacheMetrics.dbExpireWindow
        // 早于该时间的文件视为过期
        val sendableTime = now - expireWindow
        var totalNum = 0
        val expiredFiles = dbDir.listFiles {
            totalNum++

            // 根据文件名中的时间戳判断是否过期
            val expiredByTs = try {
                // The extension is stripped and the last 16 characters are taken, which is the
                // length of "yyyy_MM_dd_HH_mm". A name with no '.' or one that is too short throws
                // and is treated as not expired by timestamp.
                val subName = it.name.substring(0, it.name.lastIndexOf('.'))
                val begin = subName.length - 16
                val end = subName.length
                val lastIndex = subName.substring(begin, end)
                val date = dbNameParser.parse(lastIndex)?.time ?: 0L
                date < sendableTime
            } catch (e: Throwable) {
                Logs.i(TAG, "deleteExpiredDB() expiredByTs exception=$e")
                false
            }

            val expiredByFt = try {
                it.lastModified() < sendableTime
            } catch (e: Throwable) {
                Logs.i(TAG, "deleteExpiredDB() expiredByFt exception=$e")
                false
            }

            expiredByTs || expiredByFt
        }

        var deleted = 0
        var failed = 0
        expiredFiles?.forEach {
            try {
                val deleteRst = it.delete()
                if (deleteRst) {
                    deleted++
                } else {
                    failed++
                }
                Logs.i(TAG, "deleteExpiredDBs() delete file=$it deleted=$deleteRst")
            } catch (e: Throwable) {
                Logs.i(TAG, "deleteExpiredDBs() delete file=$it exception=$e")
                failed++
            }
        }
        Logs.i(
            TAG,
            "deleteExpiredDBs() expireWindow=$expireWindow total=$totalNum deleted=$deleted failed=$failed"
        )
    }

    /**
     * Computed once as module_process, using DEX_FILE_NAME when it is non-null and
     * UTraceApp.moduleName otherwise. Every DB file name and the sendable-file filter depend on
     * it.
     */
    private fun ensureDBNamePrefix(context: Context) {
        if (dbNamePrefix.isBlank()) {
            val fileNamePrefix = TraceUtil.generateFileNamePrefix(
                context,
                DEX_FILE_NAME ?: UTraceApp.moduleName,
                false
            )
            val processName = fileNamePrefix.first
            val moduleName = fileNamePrefix.second
            dbNamePrefix = "${moduleName}_$processName"
        }
    }

    /**
     * Does nothing while a helper and a wrapper are both open. Otherwise it names the file after
     * the start of the current cache window, so reopening within one window reuses the same file.
     */
    private fun ensureOpenDB(context: Context) {
        if (dbWrapper != null && dbOpenHelper != null) {
            return
        }
        val dbDir = getDBDir(context)
        if (null == dbDir) {
            Logs.d(TAG, "ensureOpenDB() dbDir=$dbDir")
            return
        }
        val ioLooper = ioThread?.looper
        if (null == ioLooper) {
            Logs.w(TAG, "ensureOpenDB() ioLooper=$ioLooper")
            return
        }

        try {
            val now = System.currentTimeMillis()
            val dbWindow = SdkConfig.traceCacheMetrics.dbCacheWindow
            // Rounds down to the window start, e.g. now=1,234,567 with dbWindow=600,000 gives
            // 1,234,567 − 34,567 = 1,200,000.
            val fileNameTime = now - now % dbWindow
            val timeStamp = dbNameFormatter.format(Date(fileNameTime))
            dbFileBaseName = "${dbNamePrefix}_$timeStamp"
            val dbPathFile = File(dbDir, "$dbFileBaseName.db")

            val openHelper = UTraceSQLiteHelper(context, dbPathFile.absolutePath)
            if (dbWrapper == null) {
                // 数据库句柄初始化
                dbWrapper = DBWrapper(openHelper.writableDatabase, ioLooper, 100L, 20)
            } else {
                dbWrapper?.setDb(openHelper.writableDatabase)
            }
            Logs.i(TAG, "ensureOpenDB() dbPathFile=$dbPathFile dbWindow=$dbWindow")
            // Closes any helper left open only after the wrapper has been pointed at the new
            // database.
            try {
                dbOpenHelper?.close()
            } catch (e: Throwable) {
                Logs.i(TAG, "ensureOpenDB() close previous db fails. exception=$e")
            }
            dbOpenHelper = openHelper
        } catch (e: Throwable) {
            // On failure dbOpenHelper keeps its old value. If it was null, the next record retries
            // the open.
            Logs.i(TAG, "ensureOpenDB() create db fails. exception=$e", e)
        }
    }

    /**
     * The result always starts with the package name. A non-blank given name, or else a cached
     * one, is appended in parentheses, e.g. "pkg" with "load" gives "pkg(load)". A blank name with
     * no cache entry gives just "pkg".
     */
    private fun genSpanName(myCtx: UTraceContextV2, status: Status, spanName: String?): String {
        val currentNodeID = myCtx.current
        val spanNameDetail =
            if (spanName == null || spanName.isBlank()) synchronized(
                mSpanNamesLock
            ) {
                // This lookup happens before the cache update below, so an end record without a
                // name still finds the L1 entry it is about to move to L2.
                mSpanNamesL1.get(currentNodeID) ?: mSpanNamesL2.get(currentNodeID)
            } else spanName
        val spanNameSb = StringBuilder().apply {
            append(UTraceApp.pkgName)
            if (!spanNameDetail.isNullOrBlank()) {
                append("(")
                append(spanNameDetail)
                append(")")
            }
        }

        synchronized(mSpanNamesLock) {
            if (status == Status.START) {
                spanName.takeIf { !it.isNullOrBlank() }?.let { mSpanNamesL1.put(currentNodeID, it) }
            } else {
                // Any status other than START moves the node's name from L1 to L2. A START with a
                // blank name stores nothing.
                mSpanNamesL1.remove(currentNodeID)?.let { mSpanNamesL2.put(currentNodeID, it) }
            }
        }
        return spanNameSb.toString()
    }

    private fun getContext(): Context? = UTraceApp.context

    private fun getDBDir(context: Context?): File? {
        if (dbDirFile == null) {
            dbDirFile = context?.let {
                File(it.filesDir, DIRECTORY_DB).apply { mkdirs() }
            }
        }
        return dbDirFile
    }

    /**
     * Returns the cached proxy, or binds and blocks up to CONNECT_WAIT_IN_MILLIS. Connection
     * callbacks arrive on the main thread, so the wait relies on running on the IPC thread.
     */
    private fun bindServiceSync(): IUTraceInterface? {
        if (isShutdown.get()) {
            Logs.d(TAG, "bindServiceSync() isShutdown=true")
            return null
        }
        if (mAgentProxy != null) {
            return mAgentProxy
        }
        val future = bindServiceSyncInner()
        mAgentProxy = try {
            val result = future.get(CONNECT_WAIT_IN_MILLIS, TimeUnit.MILLISECONDS)
            // A shutdown that happened during the wait discards the proxy, so nothing is cached
            // after uninit.
            if (result != null && isShutdown.get()) {
                Logs.d(TAG, "bindServiceSync() isShutdown=true")
                null
            } else {
                result
            }
        } catch (e: Throwable) {
            Logs.i(TAG, "bindServiceSync() exception=$e")
            null
        }
        return mAgentProxy
    }

    /**
     * Tries PackageNames.CORE_APPS in order and uses the first package whose service resolves.
     * That service must declare the metadata flag com.oplus.utrace.core.senddbs=true; otherwise
     * the returned future is already failed.
     */
    private fun bindServiceSyncInner(): Future<IUTraceInterface> {
        val future = CompletableFuture<IUTraceInterface>()
        val context = getContext()
        if (null == context) {
            Logs.w(TAG, "bindServiceSyncInner() context=$context")
            future.completeExceptionally(IllegalStateException("context=$context"))
            return future
        }

        val intents = PackageNames.CORE_APPS.map { packageName ->
            Intent().setComponent(
                ComponentName(
                    packageName, AGENT_SERVICENAME
                )
            )
        }
        val resolvedInfo = intents.firstNotNullOfOrNull { intent ->
            Logs.d(TAG, "bindServiceSyncInner() 当前尝试解析的intent为 $intent")
            resolveServiceIntent(intent)
        }
        if (Logs.debuggable) {
            Logs.d(
                TAG,
                "bindServiceSyncInner() resolvedInfo=$resolvedInfo serviceInfo=${resolvedInfo?.serviceInfo} metaData=${
                    resolvedInfo?.serviceInfo?.metaData?.let { "${it.size()}|$it" }
                }"
            )
        }
        val serviceInfo = resolvedInfo?.serviceInfo
        if (null == serviceInfo) {
            Logs.w(
                TAG,
                "bindServiceSyncInner() resolvedInfo?.serviceInfo==null"
            )
            future.completeExceptionally(RuntimeException("can't resolve service intent"))
            return future
        }

        val packageName: String = serviceInfo.packageName
        val metadata: Bundle? = serviceInfo.metaData
        if (metadata == null || !metadata.getBoolean("com.oplus.utrace.core.senddbs", false)) {
            Logs.w(
                TAG, "bindServiceSyncInner() com.oplus.utrace.core.senddbs=false "
                        + "packageName=$packageName"
            )
            future.completeExceptionally(UnsupportedOperationException("com.oplus.utrace.core.senddbs=false"))
            return future
        }
        try {
            val connection = MyServiceConnection(context, future)
            val bindIntent = Intent().setComponent(ComponentName(packageName, AGENT_SERVICENAME))
            Logs.i(TAG, "bindServiceSyncInner() intent=$bindIntent")
            context.bindService(bindIntent, connection, Context.BIND_AUTO_CREATE)
            // Set after bindService so that any later unbindService call actually unbinds this
            // connection.
            connection.needUnbind.set(true)
            connection.onUnbound = {
                mAgentProxy = null
                mConnection = null
            }
            mConnection = connection
        } catch (e: Throwable) {
            Logs.i(TAG, "bindServiceSyncInner() bindService fails. exception=$e")
            future.completeExceptionally(e)
            mConnection = null
        }
        return future
    }

    /**
     * Runs on the IO thread. The prefix must be set before ensureOpenDB builds a file name, and
     * overflowing records return before they can start the timer or open a DB.
     */
    private fun addTraceInThread(record: UTraceRecordV2) {
        val myAppCtx = getContext()
        if (null == myAppCtx) {
            Logs.d(TAG, "addTraceInThread() context=$myAppCtx")
            return
        }

        // When not debuggable, the per-record log is throttled by logInterval1.
        if (Logs.debuggable || logInterval1.check()) {
            Logs.println(if (Logs.debuggable) Log.DEBUG else Log.INFO, TAG, "addTraceInThread() record=$record")
        }

        ensureDBNamePrefix(myAppCtx)

        // 溢出的数据在当前逻辑内不再继续处理，
        // 直接退出，避免后续处理产生影响
        if (overflow.checkIfOverflow(record)) {
            return
        }

        // 确保数据表窗口任务在启动
        if (startWindowTask) {
            // The first timer is aligned to the window in which the first accepted record arrives.
            postWindowTask()
            startWindowTask = false
        }

        // After closeDB at a window boundary, the next file is only created when a new record
        // arrives.
        ensureOpenDB(myAppCtx)
        dbWrapper?.insertSpan(record)
    }

    /**
     * GET_META_DATA is requested so serviceInfo.metaData is filled for the senddbs check.
     */
    private fun resolveServiceIntent(origin: Intent): ResolveInfo? {
        val myAppCtx = getContext() ?: return null
        val serviceIntent = origin
        val resolveFlags =
            PackageManager.ResolveInfoFlags.of(PackageManager.GET_META_DATA.toLong())
        return myAppCtx.packageManager?.resolveService(serviceIntent, resolveFlags)
    }

    /**
     * Makes one attempt and, if it throws, one retry after fully resetting the binding. A null
     * proxy on the first attempt returns null at once without a retry. A null result means nothing
     * was acknowledged.
     */
    private fun invokeSendTraceFiles(sendBundle: Bundle): Bundle? {
        try {
            return bindServiceSync()?.sendTraceFiles(sendBundle)
        } catch (e: Throwable) {
            Logs.i(TAG, "invokeSendTraceFiles() fails. exception=$e", e)
            mConnection?.unbindService()
            mAgentProxy = null
            mConnection = null
        }
        // retrial
        return try {
            val proxy = bindServiceSync() ?: return null
            proxy.sendTraceFiles(sendBundle)
        } catch (e: Throwable) {
            Logs.i(TAG, "invokeSendTraceFiles() retrial fails. exception=$e", e)
            mConnection?.unbindService()
            mAgentProxy = null
            mConnection = null
            null
        }
    }

    /**
     * Schedules the next run just after the current window ends, e.g. dbWindow=600,000 and
     * now%dbWindow=234,567 give 365,433 ms plus 0–3000 ms of jitter.
     */
    private fun postWindowTask() {
        val now = System.currentTimeMillis()
        val dbWindow = SdkConfig.traceCacheMetrics.dbCacheWindow
        val delayInWindow = dbWindow - now % dbWindow
        // 在窗口结束后随机延迟 0~3 秒执行
        val delay = (0L..3000L).random() + delayInWindow
        if (Logs.debuggable) {
            Logs.d(
                TAG,
                "postWindowTask() delay=${delay.toFloat() / 60000L}min dbWindow=$dbWindow"
            )
        }
        ioThread?.handler?.postDelayed({ processWindowTask() }, delay)
    }

    /**
     * The DB is closed before sending so the just-finished file is flushed. Rescheduling comes
     * last and happens whether or not a send took place.
     */
    private fun processWindowTask() {
        closeDB()
        processSendTask()
        postWindowTask()
    }

    /**
     * Sends only when now falls in a different send window from the last send, e.g. with
     * sendWindow=3,600,000, a dbSendTime of 7,200,000 and now=10,000,000 share bucket 2 and are
     * skipped, while now=10,800,000 is bucket 3 and sends. The check is also skipped within
     * dbDelaySend of boot.
     */
    private fun processSendTask() {
        val traceCacheMetrics = SdkConfig.traceCacheMetrics
        val sendWindow = traceCacheMetrics.dbSendWindow
        // 每个发送窗口内只发送一次
        val now = System.currentTimeMillis()
        val canSend = dbSendTime / sendWindow != now / sendWindow
        Logs.i(TAG, "processWindowTask() sendWindow=$sendWindow canSend=$canSend")
        if (!canSend) {
            return
        }
        // 开机后 dbDelaySend 时间内不发送
        val elapse = SystemClock.elapsedRealtime()
        val delaySend = traceCacheMetrics.dbDelaySend
        if (elapse < delaySend) {
            Logs.i(
                TAG,
                "processWindowTask() won't send files within ${delaySend / 60000L}min from boot. " +
                        "elapse=${elapse.toFloat() / 60000L}min"
            )
            return
        }
        // Updated only when a send is actually posted, so skipped windows do not use up the
        // allowance.
        dbSendTime = now
        ipcThread?.handler?.post { processSendTaskBody(now) }
    }

    /**
     * Runs on the IPC thread. Sending comes before expiry deletion, so an unsent file is removed
     * only once it has expired.
     */
    private fun processSendTaskBody(now: Long) {
        if (isShutdown.get()) {
            Logs.i(TAG, "processWindowTask() already shutdown")
            return
        }
        val context = getContext()
        val dbDir = getDBDir(context)
        if (null == dbDir) {
            Logs.d(TAG, "processWindowTask() dbDir=$dbDir")
            return
        }

        sendDBs(dbDir)

        deleteExpiredDBs(dbDir, now)
    }

    /**
     * Only files whose name ends in .db are passed as read-only descriptors under "send_dbs",
     * keyed by file name. A pending file is deleted when "received_dbs" lists its name or its base
     * name plus ".db". Configuration returned by the receiver is dispatched even if no file was
     * acknowledged.
     */
    private fun sendDBs(dbDir: File) {
        // 待发送的 DB 文件
        val pendingDBFiles = dbDir.listFiles { file -> isSendableDBFile(file) }
        Logs.i(TAG, "sendDBs() pendingDBFiles=${pendingDBFiles?.map { it.name }}")
        if (pendingDBFiles.isNullOrEmpty()) {
            return
        }
        // 先解析所有可发送文件对应的 FD
        val fds = mutableMapOf<String, ParcelFileDescriptor>()
        pendingDBFiles
            .filter { it.name.endsWith(".db") }
            .forEach { file ->
                try {
                    val fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
                    fds[file.name] = fd
                } catch (e: Throwable) {
                    Logs.i(TAG, "sendDBs() open file error. file=$file exception=$e")
                }
            }
        if (Logs.debuggable) {
            Logs.d(TAG, "sendDBs() fds=${fds.keys}")
        }
        val sendBundle = Bundle().apply {
            putBundle("send_dbs", Bundle().apply {
                fds.forEach { (fileName, fd) -> putParcelable(fileName, fd) }
            })
        }
        val recvBundle = invokeSendTraceFiles(sendBundle)
        if (Logs.debuggable) {
            Logs.d(TAG, "sendDBs() recvBundle=${recvBundle?.size()}|$recvBundle")
        }
        val receivedDBs = recvBundle?.getStringArrayList("received_dbs")
        Logs.i(TAG, "sendDBs() receivedDBs=$receivedDBs")

        // 关闭所有文件
        fds.values.forEach {
            try {
                it.close()
            } catch (e: Throwable) {
                // ignored
            }
        }

        // 删除接收端已确认收到的文件
        pendingDBFiles
            .filter { file ->
                receivedDBs?.contains(file.name) ?: false
                        || receivedDBs?.contains("${file.getBaseName()}.db") ?: false
            }.forEach {
                Logs.i(TAG, "sendDBs() send complete, delete now: $it")
                it.delete()
            }

        // 分发接收端返回的 SDK 配置
        SdkConfig.dispatch(recvBundle?.getBundle("sdk_config"), "sendDBs")
    }

    /**
     * Plain string comparison works because the timestamp fields are zero-padded and fixed-width,
     * so under one prefix lexical order is time order. The just-closed current file passes, and
     * files of later windows do not.
     */
    private fun isSendableDBFile(it: File) = it.name.startsWith(dbNamePrefix)
            // 相同前缀下，时间戳越大文件越新，只发送不晚于当前 DB 的文件
            && it.getBaseName() <= dbFileBaseName

    /**
     * Unlike closeDB, this does not flush, and it drops the wrapper. It runs on the IO thread
     * during uninit.
     */
    private fun closeDBHandles() {
        try {
            dbOpenHelper?.close()
        } catch (e: Throwable) {
            Logs.i(TAG, "uninit() close db fails. exception=$e")
        }
        dbOpenHelper = null
        dbWrapper = null
    }

    /**
     * Posted to the IPC thread by uninit so it does not race with a send in progress there.
     */
    private fun uninitAgentConnection() {
        mAgentProxy = null
        mConnection?.unbindService()
        mConnection = null
    }

    /**
     * getAndSet makes repeated calls return early. Cleanup is posted before quitSafely, so it
     * still runs, while delayed messages such as a pending window task are discarded.
     */
    internal fun uninit() {
        val shutdown = isShutdown.getAndSet(true)
        Logs.i(TAG, "uninit() shutdown=$shutdown")
        if (shutdown) {
            return
        }
        ioThread?.handler?.post {
            closeDBHandles()
        }

        ipcThread?.handler?.post {
            uninitAgentConnection()
        }

        // 退出 IO 和 IPC 线程的 looper，主线程的 looper 除外
        val loopers = listOf(ioThread, ipcThread).map { it?.looper }
        for (looper in loopers) {
            // The main looper is never quit, even if one of these handler threads resolves to it.
            if (looper != null && looper.thread != Looper.getMainLooper().thread) {
                looper.quitSafely()
            }
        }
    }
}
