/*
 * Reads the decision content provider through the static SDK's context, with trace info added to
 * the URI. Each cursor row becomes a ServiceInfo, and only those supporting a wanted entrance type
 * are kept. Any exception is logged, reported as an IPC error and turned into an empty list.
 */
package com.garsatia.server.content.decision

import android.net.Uri
import androidx.core.view.ServiceInfoCursorReader
import com.garsatia.server.content.recommendlist.ServiceInfo
import com.garsatia.server.content.sdk.StaticSdk
import com.garsatia.server.content.utils.UTraceUtils
import com.oplus.utrace.sdk.UTraceContext
import logging.Logger2

/** The card service's decision table: the services it recommends, with the entrances they support. */
class DecisionDao {
    val uri: Uri by lazy { Uri.parse("content://com.oplus.garsatia.ums.decision") }

    /** The services supporting one of the entrance types (all services for null); empty without the card service. */
    fun queryServiceList(entranceTypes: Set<Int>?, context: UTraceContext?): List<ServiceInfo> = try {
        StaticSdk.getClient()
        // A null cursor gives an empty list, and use closes the cursor even if a row fails. For
        // types {1, 2}, a service supporting 2 is kept; an empty set keeps nothing, since any on
        // an empty set is false.
        StaticSdk.getContext().contentResolver.query(
            UTraceUtils.withTrace(context, uri), null, null, null, null
        )?.use { cursor ->
            generateSequence { if (cursor.moveToNext()) ServiceInfoCursorReader.fromCursor(cursor) else null }
                .filter { service -> entranceTypes == null || entranceTypes.any { service.isSupportEntrance(it) } }
                .toList()
        } ?: emptyList()
    } catch (e: Exception) {
        Logger2.error("DecisionDao", "queryServiceList error:${e.message}")
        UTraceUtils.reportError(context, UTraceUtils.ErrorType.IPC, "decision query error", 9310001)
        emptyList()
    }
}
