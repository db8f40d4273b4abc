/*
 * Limits how many trace records pass per key within fixed time windows, using per-key limits from
 * SdkConfig.overflowPt. checkIfOverflow first looks up the record's trace ID in an LRU cache of
 * traces already marked as overflowed. It then runs the record through updateAndCheckFlowPt three
 * times, with keys taken from the span name, the error code and the error info. Each call keeps
 * one FlowPt counter per key in flowPtMap. If any call rejects the record, its trace ID is marked,
 * so later records of that trace are rejected without being counted.
 */
package com.oplus.utrace.sdk.internal

import android.util.LruCache
import com.oplus.utrace.lib.UTraceRecordV2
import com.oplus.utrace.lib.UTraceRecordV2.RecordType
import com.oplus.utrace.utils.Logs
import java.util.HashMap

internal class Overflow {
    companion object {
        private const val TAG = "UTrace.Sdk.Overflow"
    }

    /**
     * The ordinal of the source that first creates a key's counter is stored in FlowPt.idx.
     */
    internal enum class FlowKeyFrom { SPAN_NAME, ERROR_CODE, ERROR_INFO }

    /**
     * Mutable counter for one flow key; window starts at 0, so the first check normally takes the
     * reset branch.
     */
    internal data class FlowPt(
        var window: Long,    //最近检测的时间窗口索引
        var flow: Long,      //最近检测的流量
        var isOverflow: Boolean = false, //是否记录流控事件
        var idx: Int = 0,
    )

    /**
     * Only ERROR records yield a key here, and the numeric status code is used as its decimal
     * string.
     */
    private fun getFlowKeyFromErrorCode(record: UTraceRecordV2): String? {
        return if (record.type == RecordType.ERROR.value) {
            "${record.statusCode}"
        }else{
            null
        }
    }

    private fun getFlowKeyFromErrorInfo(record: UTraceRecordV2): String? {
        return if (record.type == RecordType.ERROR.value) {
            record.info
        }else{
            null
        }
    }

    /**
     * Uses the text between the first '(' and the first ')' when '(' is neither the first nor the
     * last character; e.g. "load(main)" gives leftL 4, rightB 9 and key "main", while "(main)" is
     * kept whole.
     */
    private fun getFlowKeyFromSpanName(record: UTraceRecordV2): String {
        var spanName = record.spanName
        val leftL = spanName.indexOf('(')
        val rightB = spanName.indexOf(')')
        if (leftL in 1 until spanName.length - 1) {
            if (rightB in 1..spanName.length) {
                spanName = spanName.substring(leftL + 1, rightB)
            }
        }
        return spanName
    }

    //更新并检查当前流量是否超限，超限则记录事件
    private val overflowTraceIds = LruCache<String, Boolean>(100)
    /**
     * Keyed by flow key only, so a span name and an error key with the same text share one
     * counter.
     */
    private val flowPtMap = HashMap<String,FlowPt>()
    /**
     * Returns true to let the record pass and false once the key's count in the current window
     * exceeds maxFlow. It returns true without counting when no limits are configured, when no key
     * is found, or when the key has no configured limit.
     */
    private fun updateAndCheckFlowPt(record: UTraceRecordV2, from: FlowKeyFrom): Boolean {
        //外部设置流控检测管控清单
        if (SdkConfig.overflowPt.isEmpty()) return true

        //确定从何种方式进行准入检查,并获得流控key
        var flowKey: String? = null
        when(from) {
            FlowKeyFrom.SPAN_NAME -> flowKey = getFlowKeyFromSpanName(record)
            FlowKeyFrom.ERROR_CODE -> flowKey = getFlowKeyFromErrorCode(record)
            // Unlike the other sources, the key is the first configured key that occurs inside the
            // info text, not an exact match.
            FlowKeyFrom.ERROR_INFO -> getFlowKeyFromErrorInfo(record).also {info->
                if (info != null) {
                    //使用key包含的方式，而不是相等的方式
                    flowKey = SdkConfig.overflowPt.keys.firstOrNull { info.contains(it) }
                }
            }
        }
        val idx = from.ordinal

        // 初始化检查参数
        //flowKey为空，或者SdkConfig未配置当前key，不纳入流控检测范畴
        flowKey ?: return true
        val flowCtrl = SdkConfig.overflowPt[flowKey] ?: return true
        //现存的，或创建一个新的流量记录
        val currentFlow = flowPtMap.getOrPut(flowKey) {
            FlowPt(0, 0, false, idx)
        }

        //窗口滚动时先重置该pt上的各项计数
        val now = (System.currentTimeMillis() / flowCtrl.window)
        Logs.d(TAG,
            "updateAndCheckFlowPt() from=$from flowKey=$flowKey currentFlow=$currentFlow now=$now recordType=${record.type} flowCtrl=$flowCtrl"
        )
        // With maxFlow 2, the first record resets flow to 1 and passes, and the second raises it
        // to 2 and passes. The third raises it to 3 and is rejected, and later ones are rejected
        // at the first test without counting, so maxFlow records pass per window.
        if(now != currentFlow.window) {
            //新窗口中的第一个trace，放行，并设置流控为1
            currentFlow.window = now
            currentFlow.flow = 1
            currentFlow.isOverflow = false
            return true
        }else{
            if(currentFlow.flow > flowCtrl.maxFlow) {
                //已经超限，则丢弃非记录事件
                currentFlow.isOverflow = true
                return false
            }
            //当前读到的是一个旧窗口内的流量+1，可以用于判断当窗口内是否超限
            currentFlow.flow++
            //旧窗口内的流量如果加1后已经超限，就把所有trace stop掉
            if(currentFlow.flow > flowCtrl.maxFlow) {
                currentFlow.isOverflow = true
                return false
            }
        }

        return true
    }

    // 检查记录是否溢出
    // @param record 要检查的记录
    // @return 如果溢出返回 true，否则返回 false
    fun checkIfOverflow(record: UTraceRecordV2): Boolean {
        // Checked before the TRACE_FLAG exemption, so flag records of a marked trace are rejected
        // as well.
        if (overflowTraceIds.get(record.traceID) != null) {
            Logs.d(TAG, "checkIfOverflow() traceId=${record.traceID} is marked as overflow")
            return true
        }

        // TRACE_FLAG records of unmarked traces skip all counting.
        if (record.type == RecordType.TRACE_FLAG.value) {
            return false
        }
        // All three checks run before the results are combined, so every configured key is counted
        // even when an earlier check already rejects the record.
        val checkFlowPtSpanName = updateAndCheckFlowPt(record, FlowKeyFrom.SPAN_NAME)
        val checkFlowPtErrorCode = updateAndCheckFlowPt(record, FlowKeyFrom.ERROR_CODE)
        val checkFlowPtErrorInfo = updateAndCheckFlowPt(record, FlowKeyFrom.ERROR_INFO)
        if (checkFlowPtSpanName && checkFlowPtErrorCode && checkFlowPtErrorInfo) {
            return false
        } else {
            Logs.d(
                TAG, "checkIfOverflow() overflow: record=$record overflow ("
                        + " checkFlowPtSpanName=$checkFlowPtSpanName"
                        + " checkFlowPtErrorCode=$checkFlowPtErrorCode"
                        + " checkFlowPtErrorInfo=$checkFlowPtErrorInfo"
                        + ")"
            )
            overflowTraceIds.put(record.traceID, true)
            return true
        }
    }

}
