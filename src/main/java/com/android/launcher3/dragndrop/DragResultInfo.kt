/*
 * Reports how a cross-process drag ended for one card, with result holding a RESULT code, and is
 * carried as Gson JSON. convertResultInfo parses that JSON, logging the source and returning null
 * on any exception.
 */
package com.android.launcher3.dragndrop

import com.google.gson.Gson
import com.oplus.basecommon.log.LogUtils

/**
 * 描述：跨进程拖拽的拖拽结果信息
 */
class DragResultInfo(
    val cardType: Int,
    val cardId: Int,
    val hostId: Int = DragCardInfo.HOST.LAUNCHER,
    var result: Int,
    val source: Int
) {
    companion object {
        const val TAG = "DragResultInfo"
       fun convertResultInfo(source: String): DragResultInfo? {
              return kotlin.runCatching {
                  Gson().fromJson(source, DragResultInfo::class.java)
              }.onFailure {
                  LogUtils.e(TAG, "convertToResultInfo occur error, source: $source")
              }.getOrNull()
       }
    }

         /**
          * RESULT codes are SUCCESS 0, FAIL 1 and CANCEL 2. The annotation exists only at source
          * level, so result is stored as a plain Int.
          */
         @Retention(AnnotationRetention.SOURCE)
         annotation class RESULT {
             companion object {
                 const val SUCCESS = 0
                 const val  FAIL = 1
                 const val  CANCEL= 2
             }
         }


    /**
     * Writes all five fields, including the current value of the mutable result.
     */
    override fun toString(): String {
            return Gson().toJson(this)
    }
}
