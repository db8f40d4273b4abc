/*
 * Maps a list of ServiceInfo to their serviceId values, keeping the list's order and any
 * duplicates.
 */
package garsatia.decision.utrace

import com.garsatia.server.content.recommendlist.ServiceInfo

object DecisionUTraceUtil {

    /**
     * serviceInfo列表中的serviceId子集
     */
    @JvmStatic
    fun getServiceIds(list: List<ServiceInfo>): List<String> {
        return list.map { it.serviceId }
    }

}
