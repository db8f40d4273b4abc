/*
 * String keys that both sides of a call must spell identically for lookups to match.
 */
package com.oplus.blocksdk.common

object TaskContainerStartTimeOutResult {

    const val CALL_TASK_START_TIMEOUT = "task_start_timeout"

    const val GET_TIMEOUT = "getTimeOut"
    const val GET_TIMEOUT_TRIGGER_TIME = "getTimeOutTriggerTime"
    const val START_TIME= "startTime"

}
