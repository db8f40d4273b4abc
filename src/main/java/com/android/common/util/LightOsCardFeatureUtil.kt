/*
 * Decides whether a lightweight-OS card whitelist applies, and filters backup card entries against
 * it. initSupportLightOsCard first reads a metadata flag from the assistant screen package. If
 * isLiteCardFeatureEnabled then holds, it fetches the whitelist from a content provider on a
 * background coroutine and, on the main thread, registers an observer that refetches on each
 * change. The whitelist and two flags are written by background work and read by the filter
 * methods, which let everything through when the feature is disabled.
 */
package com.android.common.util

import android.content.ContentProviderClient
import android.content.Context
import android.content.pm.PackageManager
import android.database.ContentObserver
import android.net.Uri
import com.android.common.LauncherApplication
import com.android.common.config.ErrorLogger
import com.android.common.config.FeatureOption
import com.android.common.debug.DebugLog2
import com.android.launcher.backup.mode.BackupRestoreContract.BackupItemInfo
import com.android.launcher3.logging.FileLog
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.memory.MemoryInfoManager
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import libcore.io.IoUtils

object LightOsCardFeatureUtil {
    /**
     * Bundle key under which the provider's call result carries the integer card types.
     */
    private const val EXTRA_SUPPORT_CARD_LIST = "supportCardList"
    private const val EIGHT_GB = 8
    private const val TAG = "LightOsCardFeatureUtil"
    private const val META_DATA_LITE_CARD_ENABLED = "supportLightLowSystemCardStore"
    private const val METHOD_QUERY_LAUNCHER_SUPPORT_CARD_LIST = "queryLauncherSupportCardList"

    private val URI_GET_SUPPORT_CARD_LIST =
        Uri.parse("content://com.oplus.assistantscreen.LightLowSystemCardStore")


    // 轻量化OS支持的卡片白名单
    @JvmField
    val mLightLowSystemSupportCardList: MutableList<Int> = CopyOnWriteArrayList<Int>()

    @JvmField
    var sIsSupportLiteCardMetaData = false

    /**
     * Built with a null handler; each notification launches a new Default-dispatcher coroutine
     * that refetches using the application context.
     */
    private val mUpdateCardListObserver = object : ContentObserver(null) {
        override fun onChange(selfChange: Boolean) {
            CoroutineScope(Dispatchers.Default).launch {
                LogUtils.i(
                    TAG,
                    "updateCardListOnChange selfChange = $selfChange"
                )
                fetchLightLowSystemSupportCardList(LauncherApplication.getAppContext())
            }
        }
    }


    /**
     * Set only after the first fetch and observer registration finish, so it stays false whenever
     * the feature is disabled.
     */
    @JvmField
    var isInitLightOsCardFeature = false
    @JvmStatic
    fun initSupportLightOsCard(context: Context) {
        LogUtils.i(
            TAG,
            "initSupportLightOsCard"
        )
        initSupportLightOsCardMateData(context)
        // The metadata flag is read just above because this check depends on it.
        if (isLiteCardFeatureEnabled()){
            CoroutineScope(Dispatchers.Default).launch {
                fetchLightLowSystemSupportCardList(context)
                // Registration runs after the first fetch, so the observer begins refetching only
                // once an initial list has been attempted.
                withContext(Dispatchers.Main){
                    updateCardListOnChange(context)
                }
                isInitLightOsCardFeature = true
            }
        }
    }

    @JvmStatic
    fun initSupportLightOsCardMateData(context: Context){
        sIsSupportLiteCardMetaData = supportLiteCardByMetadata(context)
    }


    @JvmStatic
    private fun updateCardListOnChange(context: Context): kotlin.Result<Unit> = kotlin.runCatching {
        context.contentResolver.registerContentObserver(
            URI_GET_SUPPORT_CARD_LIST,
            true,
            mUpdateCardListObserver
        )
    }.onFailure {
        DebugLog2.logError(
            "Error registerContentObserver",
            TAG,
            it
        )
    }


    @JvmStatic
    fun filterSupportLightLowSystemByCardList(cardInfoList: ArrayList<BackupItemInfo>) {
        if (isLiteCardFeatureEnabled()) {
            // Keeps only entries whose cardType is in the whitelist, so an empty whitelist removes
            // every entry. When the feature is disabled, the list is left untouched.
            cardInfoList.retainAll {
                mLightLowSystemSupportCardList.contains(it.cardType)
            }
        }
    }

    /**
     * 需要metaData声明支持、轻量化OS、内存不小于8G，且非外销版本
     */
    @JvmStatic
    fun isLiteCardFeatureEnabled(): Boolean {
        // All four conditions must hold, and the cached metadata flag is checked first so it can
        // short-circuit the OS and memory lookups.
        return sIsSupportLiteCardMetaData
                && AppFeatureUtils.isLightWeightOS()
                && has8GMemoryOrMore()
                && !FeatureOption.isExp
    }

    /**
     * 轻量化OS中的卡片是否在白名单
     */
    @JvmStatic
    fun isSupportLightLowSystemByCardInfo(cardInfo: BackupItemInfo): Boolean {
        // When the feature is disabled, every card counts as supported.
        return if (isLiteCardFeatureEnabled()) mLightLowSystemSupportCardList.contains(cardInfo.cardType) else true
    }

    /**
     * 在线程中启动
     */
    @JvmStatic
    internal fun fetchLightLowSystemSupportCardList(context: Context) {
        LogUtils.d(TAG, "fetchLightLowSystemSupportCardList")
        var client: ContentProviderClient? = null
        // Exceptions from acquiring or calling the provider are logged and swallowed, leaving the
        // previous whitelist in place. A null bundle or a missing key also leaves it unchanged.
        kotlin.runCatching {
            client = context.contentResolver
                .acquireUnstableContentProviderClient(URI_GET_SUPPORT_CARD_LIST)
            client?.call(METHOD_QUERY_LAUNCHER_SUPPORT_CARD_LIST, null, null)?.run {
                getIntegerArrayList(EXTRA_SUPPORT_CARD_LIST)?.apply {
                    FileLog.d(TAG, "cardList==${this}")
                    mLightLowSystemSupportCardList.clear()
                    mLightLowSystemSupportCardList.addAll(this)
                }
            }
        }.onFailure {
            LogUtils.e(TAG, "Error occur while fetchLightLowSystemSupportCardList")
        }
        // Runs after the runCatching block, so the client is closed whether or not the call
        // succeeded.
        IoUtils.closeQuietly(client)
    }


    /**
     * 助手屏应用的metaData是否声明支持轻量卡片
     */
    @JvmStatic
    private fun supportLiteCardByMetadata(context: Context): Boolean {
        // A null package name leaves applicationInfo null, which ends as false. A missing package
        // returns false directly from inside the let.
        val applicationInfo = BrandComponentUtils.getString(BrandComponentUtils.CARDPERMISSIONMANAGER_PACKAGE_ASSISTANT_SCREEN)?.let {
            try {
                context.packageManager.getApplicationInfo(
                    it,
                    PackageManager.GET_META_DATA
                )
            } catch (e: PackageManager.NameNotFoundException) {
                ErrorLogger.logException(
                    "NameNotFoundException",
                    e,
                    TAG
                )
                return false
            }
        }
        // Null when the application info or its metadata is absent; either way the result below is
        // false.
        val isEnable = applicationInfo?.metaData?.getBoolean(META_DATA_LITE_CARD_ENABLED)
        LogUtils.i(TAG, "supportLiteCardByMetadata===$isEnable")
        return isEnable == true
    }

    @JvmStatic
    fun has8GMemoryOrMore(): Boolean{
        val totalMemory = MemoryInfoManager.getInstance(LauncherApplication.getAppContext()).getTotalMemoryInfo()
        // The comparison with 8 is inclusive: a reported 8 returns true and 7 returns false.
        return totalMemory >= EIGHT_GB
    }
}
