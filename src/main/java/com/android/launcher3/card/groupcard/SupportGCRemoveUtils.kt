/*
 * Keeps process-wide copies of two secure settings, a remove-feature flag and a remove scheme, and
 * decides from them whether group-card removal is supported. registerGCRemoveContentObserver
 * attaches the two observers and loads both values. After that the observers refresh the fields on
 * each change, until unregisterGCRemoveContentObserver detaches them. Separately, a content
 * provider is asked on UTILS_EXECUTOR to show a removal confirmation dialog, and the outcome is
 * reported through a callback.
 */
package com.android.launcher3.card.groupcard

import android.content.ContentProviderClient
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.RemoteException
import com.android.common.config.ErrorLogger2
import com.android.common.util.DebugLogUtils
import com.android.common.util.DisplayDensityLogger
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.OplusExecutors
import com.oplus.providers.AppSettings

object SupportGCRemoveUtils {
    private const val RESULT_SHOW = "isShow"

    /**
     * Written from UTILS_EXECUTOR by registration and by SupportGCRemoveEnableObserver. It stays
     * false until the first read completes, so isSupportGCRemoveFeature reports false before then.
     */
    @JvmField var gcRemoveEnable = false
    /**
     * Written by registration and by SupportGCRemoveObserver. It starts at scheme 0, which
     * isSupportGCRemoveFeature treats as unsupported.
     */
    @JvmField var gcRemoveScheme = SupportGCRemoveUtils.VALUE_GC_REMOVE_SCHEME_0
    @JvmField var tempGcRemoveScheme = SupportGCRemoveUtils.VALUE_GC_REMOVE_SCHEME_0

    const val VALUE_GC_REMOVE_SCHEME_0 = 0
    private const val VALUE_GC_REMOVE_SCHEME_1 = 1
    private const val VALUE_GC_REMOVE_SCHEME_2 = 2

    private const val KET_GET_SUPPORT_GC_REMOVE_FEATURE = "com_garsatia_cgp_enable_remove_feature"
    private const val KET_GET_SUPPORT_GC_REMOVE_SCHEME = "com_garsatia_cgp_remove_scheme"

    const val PARAM_KEY_STATE_UPDATE: String = "stateCardViewUpdate"
    const val PARAM_KEY_TOP_STATE: String = "topState"

    const val KEY_GC_REMOVE_SCHEME: String = "scheme"

    const val METHOD_TO_SET_SCHEME: String = "setScheme"
    const val METHOD_KEY_NOTIFY_CARD_VIEW_STATE: String = "notifyCardViewState"

    private const val UMS_SHOW_REMOVE_GC_PROVIDER_METHOD = "showRemoveGroupCardDialog"

    private val UMS_SHOW_REMOVE_GC_PROVIDER_URI: Uri =
        Uri.parse("content://com.oplus.garsatia.ums.RemoveGroupCardProvider")

    /**
     * Single observer instances are kept so that unregistration can pass the same objects that
     * were registered.
     */
    private val supportGCRemoveObserver: SupportGCRemoveObserver = SupportGCRemoveObserver()
    private val supportGCRemoveEnableObserver: SupportGCRemoveEnableObserver =
        SupportGCRemoveEnableObserver()

    private const val TAG = "SupportGCRemoveUtils"

    @JvmStatic
    fun showRemoveGroupCardConfirmPanel(context: Context, resultCallback: (Boolean) -> Unit) {
        // The provider call runs on UTILS_EXECUTOR, so resultCallback is invoked on that
        // executor's thread, not on the caller's.
        OplusExecutors.UTILS_EXECUTOR.submit {
            callUmsToShowRemoveGroupCardConfirmPanel(context, resultCallback)
        }
    }

    @JvmStatic
    fun registerGCRemoveContentObserver(context: Context) {
        OplusExecutors.UTILS_EXECUTOR.submit {
            LogUtils.i(TAG, "registerGCRemoveContentObserver")
            // notifyForDescendants is false, so each observer fires only for its own settings URI.
            context.contentResolver.registerContentObserver(
                AppSettings.Secure.getUriFor(KET_GET_SUPPORT_GC_REMOVE_FEATURE),
                false,
                supportGCRemoveEnableObserver
            )
            context.contentResolver.registerContentObserver(
                AppSettings.Secure.getUriFor(KET_GET_SUPPORT_GC_REMOVE_SCHEME),
                false,
                supportGCRemoveObserver
            )

            // Initial values are read after registration so the fields reflect current settings
            // even if no change is ever delivered.
            gcRemoveEnable = getGCRemoveEnable(context)
            gcRemoveScheme = getGCRemoveScheme(context)
        }
    }

    @JvmStatic
    fun unregisterGCRemoveContentObserver(context: Context) {
        OplusExecutors.UTILS_EXECUTOR.submit {
            LogUtils.i(TAG, "unregisterGCRemoveContentObserver")
            context.contentResolver.unregisterContentObserver(supportGCRemoveEnableObserver)
            context.contentResolver.unregisterContentObserver(supportGCRemoveObserver)
        }
    }

    /**
     * Asks the UMS provider to show the remove-group-card dialog and reports whether it was shown.
     */
    @JvmStatic
    private fun callUmsToShowRemoveGroupCardConfirmPanel(context: Context, resultCallback: (Boolean) -> Unit) {
        var client: ContentProviderClient? = null
        try {
            // The client is released in the finally block, which also runs on the early returns
            // below.
            client =
                context.contentResolver.acquireUnstableContentProviderClient(UMS_SHOW_REMOVE_GC_PROVIDER_URI)
            if (client != null) {
                val serviceExecParams = Bundle()
                serviceExecParams.putInt("removeSource", 1)

                // A null Bundle from the provider, or one without the result key, counts as not
                // shown.
                val isShow: Boolean = client.call(
                    UMS_SHOW_REMOVE_GC_PROVIDER_METHOD,
                    null,
                    serviceExecParams
                )?.getBoolean(RESULT_SHOW, false) ?: false

                LogUtils.i(TAG, "callUmsToShowRemoveGroupCardConfirmPanel isShow:$isShow")
                resultCallback.invoke(isShow)
                return
            } else {
                LogUtils.i(TAG, "callUmsToShowRemoveGroupCardConfirmPanel client is null")
                resultCallback.invoke(false)
                return
            }
        } catch (e: RemoteException) {
            // A RemoteException, for example when the provider process dies, also reports false to
            // the callback.
            resultCallback.invoke(false)
            LogUtils.w(TAG, "callUmsToShowRemoveGroupCardConfirmPanel error:" + e.message)
        } finally {
            client?.close()
        }
    }

    @JvmStatic
    fun isSupportGCRemoveFeature(removeScheme: Int? = null): Boolean {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "removeScheme=$removeScheme,gcRemoveScheme=$gcRemoveScheme")
        }
        if (!gcRemoveEnable) {
            return false
        }
        // An explicit removeScheme overrides the stored one, but only after the enable flag
        // passes. For example, with gcRemoveEnable true, a null argument and gcRemoveScheme 2, the
        // result is true, while scheme 0 or 3 gives false.
        val scheme: Int = removeScheme ?: gcRemoveScheme
        return scheme != VALUE_GC_REMOVE_SCHEME_0 &&
                (scheme == VALUE_GC_REMOVE_SCHEME_1 || scheme == VALUE_GC_REMOVE_SCHEME_2)
    }

    @JvmStatic
    fun getGCRemoveEnable(context: Context) : Boolean {
        val result = kotlin.runCatching {
            // An unset setting reads as 0, so only a stored value of exactly 1 enables the
            // feature. Any exception also yields false.
            val value = AppSettings.Secure.getInt(context.contentResolver, KET_GET_SUPPORT_GC_REMOVE_FEATURE,0)
            value == 1
        }
        result.exceptionOrNull()?.let {
            ErrorLogger2.b("getGCRemoveEnable, get settings value exception ", it.message, TAG)
        }
        val gcEnable = result.getOrDefault(false)
        DebugLogUtils.b("getGCRemoveEnable, result=", TAG, gcEnable)
        return gcEnable
    }

    @JvmStatic
    fun getGCRemoveScheme(context: Context) : Int {
        val result = kotlin.runCatching {
            // Unlike the enable flag, an unset scheme defaults to 2, which is a supported scheme,
            // and a failed read falls back to 2 as well.
            AppSettings.Secure.getInt(context.contentResolver, KET_GET_SUPPORT_GC_REMOVE_SCHEME, VALUE_GC_REMOVE_SCHEME_2)
        }
        result.exceptionOrNull()?.let {
            ErrorLogger2.b("getGCRemoveScheme, get settings value exception ", it.message, TAG)
        }
        val scheme = result.getOrDefault(VALUE_GC_REMOVE_SCHEME_2)
        DisplayDensityLogger.a(scheme, "getGCRemoveScheme, result=", TAG)
        return scheme
    }
}
