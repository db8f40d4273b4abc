/*
 * Holds one relay entry: the calling package, icon URLs, an intent to launch, and a string that
 * picks how to launch it. generateIcon builds two candidate bitmaps off the main thread and
 * returns one of them based on the layout settings. start sends the intent through the given
 * Activity.
 */
package com.oplus.quickstep.relay.data

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import com.android.common.util.CallerLogUtils
import com.android.launcher3.R
import com.android.launcher3.hotseat.expand.ExpandDataParser
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.common.settingsvalue.CommonSettingsValueProxy
import com.oplus.quickstep.layout.grid.OplusGridRecentsConfig
import com.oplus.quickstep.utils.OplusTaskUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 承接中转数据
 */
data class RelayData(
    private val mCallingPackage: String,
    val iconUrl: String,
    val subIconUrl: String?,
    val intent: Intent,
    val startType: String,
    val packageName: String?,
    val deviceName: String?
) {

    var bitmap: Bitmap? = null

    /**
     * Volatile because generateIcon resets this on the Default dispatcher, while other threads may
     * read it.
     */
    @Volatile
    var bitmapInvalid = false

    /**
     * Index 0 holds the bitmap built from the calling package and both URLs, and index 1 the one
     * built from iconUrl with the text size; generateIcon picks by index, so the order of the two
     * adds matters.
     */
    var bitmapForStack = ArrayList<Bitmap?>(2)

    init {
        // Added once at construction, so every later start call sends the intent with the new-task
        // flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }

    suspend fun generateIcon(context: Context): Bitmap? = withContext(Dispatchers.Default) {
        val iconSize = OplusTaskUtils.getDockIconSize(context.resources)
        val textSize = context.resources.getDimensionPixelSize(R.dimen.relay_view_icon_size)
        bitmapForStack.clear()
        bitmapForStack.add(
            ExpandDataParser.createAppConnectBitmap(
                context.applicationContext, mCallingPackage, iconUrl, subIconUrl, iconSize
            )
        )
        bitmapForStack.add(
            ExpandDataParser.createAppConnectBitmap(
                context.applicationContext, iconUrl, textSize, iconSize
            )
        )

        // For example, stack layout on with grid recents off returns index 1; any other
        // combination returns index 0.
        val icon = if (CommonSettingsValueProxy.isStackLayout() && !OplusGridRecentsConfig.isEnable()) {
            bitmapForStack[1]
        } else {
            bitmapForStack[0]
        }
        bitmapInvalid = false
        return@withContext icon
    }

    /**
     * The generated equals ignores body properties, so this also compares the bitmap field;
     * intent, startType and names are not checked.
     */
    fun iconChanged(newData: RelayData): Boolean {
        return iconUrl != newData.iconUrl
                || subIconUrl != newData.subIconUrl
                || bitmap != newData.bitmap
    }

    fun start(activity: Activity) {
        try {
            // Only the exact strings "startActivity" and "startService" launch anything; any other
            // value is just logged.
            when (startType) {
                "startActivity" -> {
                    activity.startActivity(intent)
                }

                "startService" -> {
                    activity.startService(intent)
                }

                else -> {
                    LogUtils.d("RelayData", "start(), unknown type.")
                }
            }
        } catch (e: Throwable) {
            // Any Throwable from the launch is logged here and not rethrown to the caller.
            CallerLogUtils.logError(
                "onClick(), start failed, e=",
                "RelayData",
                e
            )
        }
    }

    /**
     * Omits the intent, calling package and names, showing only the icon and type fields.
     */
    override fun toString(): String {
        return "[icon=${iconUrl}, sub=${subIconUrl}, bitmap=${bitmap}, invalid=${bitmapInvalid}, " +
                "type=${startType}]"
    }
}
