/*
 * Maps the cursor's current row to one ServiceInfo by column name, so column order does not
 * matter. Local helpers look up each column; a missing column or a SQL NULL cell yields null for
 * text and zero or false for numbers. The cursor must already be on a row, and it is neither moved
 * nor closed here.
 */
package androidx.core.view

import android.database.Cursor
import com.garsatia.server.content.recommendlist.ServiceInfo

/**
 * Reads a service of the card service's decision tables from the cursor's row, column by field
 * name; a column the row lacks keeps the field's default. supportCardSizes is a comma list.
 */
object ServiceInfoCursorReader {
    @JvmStatic
    fun fromCursor(cursor: Cursor): ServiceInfo {
        // getColumnIndex gives -1 for an absent column; takeIf turns that, or a NULL cell, into
        // null.
        fun index(name: String) = cursor.getColumnIndex(name).takeIf { it >= 0 && !cursor.isNull(it) }
        fun string(name: String) = index(name)?.let { cursor.getString(it) }
        fun int(name: String) = index(name)?.let { cursor.getInt(it) } ?: 0
        fun long(name: String) = index(name)?.let { cursor.getLong(it) } ?: 0L
        fun float(name: String) = index(name)?.let { cursor.getFloat(it) } ?: 0f
        // Flags are stored as ints, and any non-zero value reads as true.
        fun bool(name: String) = int(name) != 0
        // Only serviceId and serviceInstanceId fall back to an empty string; other text fields
        // stay null. supportCardSizes "1, 2,x" becomes [1, 2], dropping entries that are not
        // integers. The supportMultiInstance field reads the isSupportMultiInstance column.
        return ServiceInfo(
            serviceId = string("serviceId") ?: "",
            serviceType = int("serviceType"),
            supportCardSizes = string("supportCardSizes")?.split(',')?.mapNotNull { it.trim().toIntOrNull() } ?: emptyList(),
            score = float("score"),
            supportEntrance = int("supportEntrance"),
            initData = string("initData"),
            timeStamp = long("timeStamp"),
            versionCode = long("versionCode"),
            subdomain = string("subdomain"),
            instanceId = string("instanceId"),
            policy = string("policy"),
            cloudRemindSwitch = bool("cloudRemindSwitch"),
            needToWaitCardData = bool("needToWaitCardData"),
            serviceInstanceId = string("serviceInstanceId") ?: "",
            supportMultiInstance = bool("isSupportMultiInstance"),
            useTemplate = int("useTemplate"),
            brandCode = string("brandCode"),
            updateTime = long("updateTime"),
            sceneId = string("sceneId"),
            isSceneFocus = bool("isSceneFocus"),
            cardSleeveType = int("cardSleeveType"),
            sceneCreateTime = long("sceneCreateTime"),
            sceneUpdateTime = long("sceneUpdateTime"),
            sceneWeight = float("sceneWeight"),
            sceneStatus = int("sceneStatus"),
            sceneScore = float("sceneScore"),
            sceneShouldFocus = bool("sceneShouldFocus"),
            focusTime = long("focusTime"),
            expectSceneCnt = int("expectSceneCnt"),
            combinationStrategy = int("combinationStrategy"),
            homeFlag = int("homeFlag"),
            sceneLevel = int("sceneLevel"),
            forceGuaranteed = bool("forceGuaranteed")
        )
    }
}
