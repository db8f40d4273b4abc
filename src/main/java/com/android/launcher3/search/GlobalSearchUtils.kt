/*
 * Picks the default pull-down action from data exported by an external search provider.
 * getExportPullEntranceData fetches a Bundle through a content provider call.
 * updatePullDownDefaultValue maps that Bundle's DefaultEntrance value to a slide-down type, but
 * only when no type has been stored yet or when force is set.
 */
package com.android.launcher3.search

import android.content.ContentProviderClient
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.Debug

import com.android.common.config.FeatureOption
import com.android.common.util.AppFeatureUtils
import com.android.common.util.LauncherSharedPrefs
import com.android.launcher.mode.LauncherModeManager
import com.android.launcher.settings.SlideDownTypeHelper
import com.oplus.basecommon.log.LogUtils

import kotlin.jvm.JvmStatic

import libcore.io.IoUtils

/**
 * 处理全局搜索下拉默认项Helper
 */
object GlobalSearchUtils {
    private const val TAG: String = "GlobalSearchHelper"
    private const val DEFAULT_SHELF = 0
    private const val DEFAULT_GLOBAL_SEARCH = 1
    private const val DEFAULT_VALUE = -1

    private const val BRANCH_SEARCH_URI = "content://com.oppo.quicksearchbox.FeatureProvider"

    @JvmStatic
    fun getExportPullEntranceData(context: Context): Bundle? {
        if (!FeatureOption.sExportGlobalSearchMateData) {
            return null
        }
        // An unstable client is used and closed in finally on every path, including errors. The
        // Bundle comes from the provider's getPullDefaultEntrance method, and null is returned
        // when the feature flag is off or the call throws.
        var client: ContentProviderClient? = null
        try {
            client = context.contentResolver.acquireUnstableContentProviderClient(
                Uri.parse(BRANCH_SEARCH_URI)
            )
            val call = Uri.parse(BRANCH_SEARCH_URI).authority?.let {
                client?.call(
                    it,
                    "getPullDefaultEntrance",
                    null,
                    null
                )
            }

            return call
        } catch (e: Exception) {
            LogUtils.e(TAG, "getExportPullEntranceData: ${e} ${Debug.getCallers(10)}")
        } finally {
            IoUtils.closeQuietly(client)
        }
        return null
    }

    @JvmStatic
    fun updatePullDownDefaultValue(context: Context, force: Boolean) {
        if (FeatureOption.isExp && !FeatureOption.isRLMDevice && !AppFeatureUtils.isPullDownDialogSearchTurnOff()) {
            // Simple mode and normal mode keep separate stored types, and -1 means no type has
            // been stored yet.
            val slideDownType = if (LauncherModeManager.getInstance()
                    .isInSimpleMode()
            ) LauncherSharedPrefs.getInt(
                context,
                "launcher_slide_down_type_simple", -1
            ) else LauncherSharedPrefs.getInt(
                context,
                "launcher_slide_down_type", -1
            )
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "slideDownType: $slideDownType")
            }
            // An existing stored type is kept unless force is set.
            if (slideDownType != -1 && !force) {
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(TAG, "updatePullDownDefaultValue has init")
                }
                return
            }
            val data = getExportPullEntranceData(context)
            // A null Bundle gives null, and a Bundle without the key gives DEFAULT_VALUE, which
            // neither branch below matches, so nothing is written in either case.
            val defaultPullDownValue = data?.getInt("DefaultEntrance", DEFAULT_VALUE)
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "updatePullDownDefaultValue defaultPullDownValue: $defaultPullDownValue")
            }
            if (defaultPullDownValue != null) {
                // Value 0 sets type 4 only when sIsShelfSupport is set and
                // sSupportAndEnableShelfAssistant is not; value 1 always sets type 5.
                if (defaultPullDownValue == DEFAULT_SHELF && !FeatureOption.sSupportAndEnableShelfAssistant && FeatureOption.sIsShelfSupport) {
                    SlideDownTypeHelper.setSlideDownTypeWithCheck(
                        context, 4
                    )
                } else if (defaultPullDownValue == DEFAULT_GLOBAL_SEARCH) {
                    SlideDownTypeHelper.setSlideDownTypeWithCheck(
                        context, 5
                    )
                }
            }
        }
    }
}
