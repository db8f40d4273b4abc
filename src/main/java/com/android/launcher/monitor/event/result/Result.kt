/*
 * Immutable record of one event outcome: an id, a message, a status code that defaults to success,
 * and a timestamp taken when the record is created.
 */
package com.android.launcher.monitor.event.result

data class Result(
    val id: Int,
    val message: String,
    val code: Int = CODE_SUCCESS,
    val timeMillis: Long = System.currentTimeMillis(),
) {
    companion object {
        const val CODE_SUCCESS = 0x00000001 //成功
        const val CODE_FAIL = 0x00000002  //失败
        const val CODE_CANCEL = 0x00000004 //取消
        const val CODE_TIME_OUT = 0x00000008 //超时
    }
}
