/*
 * Handles each list emitted by the UPK table flow. When UpkUtils reports too many UPK entries, it
 * takes the entry chosen by UpkUtils.getLruUpk. It then deletes that entry's files under
 * filesDir/upk/<hash of serviceId> and its database row. Deletion runs on whatever thread collects
 * the flow.
 */
package com.garsatia.server.content.upkmanage.protocol

import com.garsatia.server.content.sdk.StaticSdk
import com.garsatia.server.content.upkmanage.entity.UpkEntity
import com.garsatia.server.content.utils.FileUtils
import com.garsatia.server.content.utils.HashUtils
import log.Logger
import java.io.File
import kotlinx.coroutines.flow.FlowCollector

internal class UpkChangeCollector<T>(private val impl:UpkDaoRoomImpl) :
    FlowCollector<T> {
    override suspend fun emit(value: T) {
        // The cast is unchecked; UpkDaoRoomImpl creates this collector with T = List<UpkEntity>,
        // so each value is the whole table, and null is passed on to UpkUtils as is.
        val upkEntities = value as List<UpkEntity>?
        val isTooManyUpk = UpkUtils.isTooManyUpk(upkEntities)
        Logger.i(TAG, "database changed, isTooManyUpk: $isTooManyUpk")
        if (isTooManyUpk) {
            val lruUpk = UpkUtils.getLruUpk(upkEntities)
            // At most one entry is removed per emission.
            deleteUpk(lruUpk)
        }
    }

    /**
     * 根据UPK的serviceId删除服务相关文件和UPK
     * @param upkEntity UPK实体对象
     */
    private fun deleteUpk(upkEntity: UpkEntity?) {
        // If no entry was picked, nothing is deleted.
        upkEntity ?: return

        val context = StaticSdk.instance.getContext()
        val serviceId = upkEntity.serviceId
        if (serviceId == null) {
            Logger.w(TAG, "deleteUpk, serviceId is null, return")
            return
        }
        Logger.i(TAG, "deleteUpk, serviceId: $serviceId")

        // 删除服务相关文件
        val dir = HashUtils.hash(serviceId)
        // Files are deleted before the row, so a failure while deleting files leaves the row in
        // place.
        val upkDir = File(context.filesDir.path + File.separator + "upk" + File.separator + dir)
        FileUtils.deleteFile(upkDir)
        // 删除upk
        impl.upkDao.deleteByServiceId(serviceId)
    }

    companion object {
        private const val TAG = "UpkDaoRoomImpl"
    }
}
