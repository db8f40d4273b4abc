/*
 * Reads query through the caller's context and map each row to FluidCloudInfo; the update uses
 * StaticSdk's context and first checks that the provider resolves, because an update on a missing
 * provider would throw.
 */
package p8

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import com.garsatia.server.content.domail.FluidCloudInfo
import com.garsatia.server.content.sdk.StaticSdk

/**
 * The card service's fluid cloud table, read and written through its provider. Without the card
 * service the provider is missing: reads give null and writes change nothing.
 */
object SeedlingServiceRepository {
    private val FLUID_CLOUD_URI = Uri.parse("content://com.oplus.garsatia.ums.seedling.service.provider/fluid_cloud")
    private const val SERVICE_ID = "serviceId"

    /**
     * firstOrNull gives null when no row matches as well as when the provider is missing.
     */
    fun queryFluidCloud(context: Context, serviceId: String): FluidCloudInfo? =
        queryFluidClouds(context, listOf(serviceId))?.firstOrNull()

    /**
     * Builds one placeholder per id, so ["a", "b"] gives "serviceId IN (?,?)" with the ids bound;
     * use closes the cursor once every row is read.
     */
    fun queryFluidClouds(context: Context, serviceIds: List<String>): List<FluidCloudInfo>? =
        context.contentResolver.query(FLUID_CLOUD_URI, null,
            "$SERVICE_ID IN (${serviceIds.joinToString(",") { "?" }})", serviceIds.toTypedArray(), null
        )?.use { cursor -> generateSequence { if (cursor.moveToNext()) cursor.toFluidCloudInfo() else null }.toList() }

    /** The rows changed: 0 when neither value is given or the service has no row. */
    fun updateFluidCloud(serviceId: String, closeEntry: Int?, serviceSwitch: Int?): Long {
        val values = ContentValues()
        // Only the values given are written, so closeEntry 1 with no serviceSwitch changes
        // closeEntry alone.
        closeEntry?.let { values.put("closeEntry", it) }
        serviceSwitch?.let { values.put("serviceSwitch", it) }
        if (values.size() == 0) return 0L
        val context = StaticSdk.getContext()
        if (context.packageManager.resolveContentProvider(FLUID_CLOUD_URI.authority, 0) == null) return 0L
        return context.contentResolver
            .update(FLUID_CLOUD_URI, values, "$SERVICE_ID = ?", arrayOf(serviceId)).toLong()
    }

    /**
     * Columns are found by name and a missing one throws; the arguments follow FluidCloudInfo's
     * constructor order.
     */
    private fun Cursor.toFluidCloudInfo() = FluidCloudInfo(
        getString(getColumnIndexOrThrow(SERVICE_ID)),
        getInt(getColumnIndexOrThrow("supportEntry")),
        getInt(getColumnIndexOrThrow("serviceType")),
        getString(getColumnIndexOrThrow("icon")),
        getString(getColumnIndexOrThrow("name")),
        getInt(getColumnIndexOrThrow("closeEntry")),
        getInt(getColumnIndexOrThrow("serviceSwitch"))
    )
}
