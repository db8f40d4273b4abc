// Stands in for the seedling SDK's technical statistics upload, whose statistics service is
// outside this app: the events are dropped.
package com.oplus.seedling.sdk.statistics

import android.content.Context

object StatisticsTrackUtil {
    fun uploadTechTrack(context: Context, eventId: String, params: Map<String, String>) {
    }
}
