/*
 * Runs one background job that cleans up stale data and then keeps watching the UPK table.
 * watchDatabase deletes each file path returned by queryKeysNotExistApp, calls deleteToken, then
 * collects fetchFlowData with an UpkChangeCollector. The DAO comes lazily from SeedlingDBManager,
 * so the database is first opened inside that job.
 */
package com.garsatia.server.content.upkmanage.protocol

import com.garsatia.server.content.upkmanage.entity.UpkEntity
import com.garsatia.server.content.utils.FileUtils
import log.Logger
import java.io.File
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext

class UpkDaoRoomImpl {
    /**
     * All work in watchDatabase, including the collector's deletions, runs on this one thread, one
     * step at a time.
     */
    private val scope: CoroutineContext = newSingleThreadContext("#entrance_database")
    private val upkDaoLazy = lazy { SeedlingDBManager.getInstance().upkDao }
    private var upkFlow: Flow<List<UpkEntity>>? = null

    val upkDao by this.upkDaoLazy

    /**
     *异步清理无效文件并监听UPK数据库变化
     */
    fun watchDatabase() {
        val coroutineScope = CoroutineScope(scope)
        // launch returns at once; each call to watchDatabase starts another job with its own
        // collector.
        coroutineScope.launch {
            try {
                Logger.i(TAG, "call watchDatabase..")
                val nonExistAppFiles: List<String?>? = upkDao.queryKeysNotExistApp()
                nonExistAppFiles?.forEach { appFile: String? ->
                    Logger.d("FileUtils", "delete file:$appFile")
                    // Null or empty paths are skipped.
                    if (!appFile.isNullOrEmpty()) {
                        FileUtils.deleteFile(File(appFile))
                    }
                }
                upkDao.deleteToken()
                upkFlow = upkDao.fetchFlowData()
                val upkCollector = UpkChangeCollector<List<UpkEntity>>(this@UpkDaoRoomImpl)
                // collect suspends for as long as the flow keeps emitting.
                upkFlow?.collect(upkCollector)
            } catch (tr: Throwable) {
                Logger.e(TAG, "watchDatabase exception:" + tr.message)
            }
        }
    }

    companion object {
        private const val TAG = "UpkDaoRoomImpl"

        @Volatile
        @JvmField
        var instance: UpkDaoRoomImpl? = null
        /**
         * Same double-checked locking as SeedlingDBManager.getInstance.
         */
        fun getInstance() = instance ?: synchronized(this) {
            instance ?: UpkDaoRoomImpl().also { instance = it }
        }
    }
}
