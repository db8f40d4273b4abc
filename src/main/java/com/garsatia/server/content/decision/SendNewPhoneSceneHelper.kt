/*
 * Queries the new phone scene table of the scene decision provider and turns every row into a
 * ServiceInfo with the shared cursor reader, in row order and with no filtering.
 */
package com.garsatia.server.content.decision

import android.content.Context
import android.net.Uri
import androidx.core.view.ServiceInfoCursorReader
import com.garsatia.server.content.recommendlist.ServiceInfo

/**
 * The scene services a new phone starts with, which the card service presets before it has
 * decided any; none when the card service is not installed.
 */
object SendNewPhoneSceneHelper {
    private val NEW_PHONE_SCENE_URI = Uri.parse("content://com.oplus.garsatia.ums.scenedecision/new_phone_scene")

    /**
     * runCatching catches any failure, and a failure and a null cursor both end in an empty list,
     * so callers never see an exception.
     */
    fun obtainNewPhoneSceneDecisionData(context: Context): List<ServiceInfo> =
        runCatching {
            // use closes the cursor after reading, even when a row fails to parse.
            context.contentResolver.query(NEW_PHONE_SCENE_URI, null, null, null, null)?.use { cursor ->
                generateSequence { if (cursor.moveToNext()) ServiceInfoCursorReader.fromCursor(cursor) else null }.toList()
            }
        }.getOrNull() ?: emptyList()
}
