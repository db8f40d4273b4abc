/*
 * Decides which app widgets the launcher hides, and publishes a combined package filter list to
 * secure settings. When card global drag is supported, construction loads a list of widget
 * components from a content provider on a background thread, and registers an observer so that
 * every config change reloads it. shouldShowWidget checks one provider against the hide lists
 * passed in and against protection state. updateWidgetFilterPackageListToGlobalSettings merges
 * hide-icon, permanently hidden and deep-protected packages into one setting, off the main thread.
 */
package com.android.launcher3.widget

import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.ContentProviderClient
import android.content.Context
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.TextUtils

import com.android.common.config.FeatureOption
import com.android.common.debug.DebugLog2
import com.android.common.util.PackageUtils
import com.android.launcher.UiConfig
import com.android.launcher.bottomsearch.BottomSearchManager
import com.android.launcher.filter.DeepProtectedAppsManager
import com.android.launcher3.LauncherModel
import com.android.launcher3.OplusAppFilter
import com.android.launcher3.card.CardPermissionManager
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.basecommon.util.asyncRegisterContentObserverPurely

import java.util.concurrent.CopyOnWriteArraySet

import libcore.io.IoUtils

class WidgetFilter(context: Context, deepProtectedAppsManager: DeepProtectedAppsManager) {
    /**
     * Replaced as a whole whenever the provider returns a list, and left unchanged when the
     * provider is missing, returns no list or throws.
     */
    public val mCardStoreWidgets: ArrayList<ComponentName> = ArrayList()
    /**
     * The handler is on the main looper, so onChange runs on the main thread, and the provider
     * call is handed to the thread pool to keep the binder round trip off it.
     */
    private final val mCardStoreObserver: ContentObserver = object : ContentObserver(Handler(Looper.getMainLooper())) {
        override fun onChange(selfChange: Boolean, uri: Uri?) {
            LogUtils.d("Widget", TAG, "Card store widgets data change")
            Executors.THREAD_POOL_EXECUTOR.submit(Runnable { fetchCardStoreWidgets() })
        }
    }
    private var mContext: Context = context
    private var mDeepProtectedAppsManager: DeepProtectedAppsManager = deepProtectedAppsManager

    /**
     * A null client, a null bundle or a bundle without the key each leave mCardStoreWidgets
     * unchanged, while an empty returned list clears it.
     */
    private fun fetchCardStoreWidgets() {
        var client: ContentProviderClient? = null
        LogUtils.d("Widget", TAG, "fetchCardStoreWidgets")
        try {
            client = mContext.contentResolver.acquireUnstableContentProviderClient(AUTHORITY)
            val result = client?.call(METHOD_GET_CARD_STORE_WIDGETS, null, null)
            val widgets = result?.getParcelableArrayList<ComponentName>(EXTRA_CARD_STORE_WIDGETS)
            if (widgets != null) {
                mCardStoreWidgets.clear()
                mCardStoreWidgets.addAll(widgets)
            }
        } catch (e: Throwable) {
            LogUtils.e(TAG, "Error occur while fetchCardStoreWidgets")
        }
        // Runs on both the success and the failure path, and tolerates a null client.
        IoUtils.closeQuietly(client)
    }

    /**
     * Concatenates hide-icon, permanently hidden and deep-protected packages in that order without
     * de-duplicating, so a package found in two sources appears twice.
     */
    private final fun getWidgetFilterPackageList(): ArrayList<String> {
        val widgetFilterPackageList = ArrayList<String>()
        val hideIconList = PackageUtils.getInstance().getHideIconList()
        widgetFilterPackageList.addAll(hideIconList)
        val permanentHidePackages = OplusAppFilter.newInstance(mContext).getPermanentHidePackages()
        widgetFilterPackageList.addAll(permanentHidePackages)
        val deepProtectedList = mDeepProtectedAppsManager.getPackageProtectedList()
        widgetFilterPackageList.addAll(deepProtectedList)
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "getWidgetFilterPackageList: hideIconList " + hideIconList.joinToString() + "  " + "permanentHidePackages  " + permanentHidePackages.joinToString() + "  " + "packageProtectedList  " + deepProtectedList.joinToString() + "  " + "widgetFilterPackageList " + widgetFilterPackageList.joinToString())
        }
        return widgetFilterPackageList
    }

    /**
     * A null providerInfo counts as hidden. A package is hidden only when PackageUtils does not
     * already hide its icon, it is in either list passed in, and it is protected. For example, a
     * protected package in permanentHidePackages is hidden, but the same package unprotected is
     * shown.
     */
    fun shouldShowWidget(providerInfo: AppWidgetProviderInfo?, permanentHidePackages: List<String?>, pmsHideIconList: List<String?>, deepProtectedAppsManager: DeepProtectedAppsManager): Boolean {
        if (providerInfo == null) {
            LogUtils.w(TAG, "providerInfo is null!")
            return false
        }
        var needHide = false
        if (providerInfo.provider != null) {
            if (CardPermissionManager.getInstance().isPermissionAllowed() && mCardStoreWidgets.contains(providerInfo.provider)) {
                LogUtils.d("Widget", TAG, "Filter the widget " + providerInfo.provider + " as it has exist in card store")
            }
            val packageName = providerInfo.provider.packageName
            if (!TextUtils.isEmpty(packageName)) {
                val bGrayShow = !TextUtils.isEmpty(packageName) && !PackageUtils.getInstance().isNeedHideIcon(packageName) && (permanentHidePackages.contains(packageName) || pmsHideIconList.contains(packageName))
                // `and` does not short-circuit, so isPackageProtected is queried for every
                // non-empty package name, even when bGrayShow is false.
                needHide = bGrayShow and deepProtectedAppsManager.isPackageProtected(packageName)
                if (needHide) {
                    LogUtils.d("Widget", TAG, "shouldShowWidget:packageName:$packageName needHide:$needHide")
                }
            }
            // Checked after the package rules, so this component is hidden even when those rules
            // would show it.
            if (providerInfo.provider == BottomSearchManager.getDomesticBottomSearchWidgetComponentName()) {
                needHide = true
                LogUtils.d("Widget", TAG, "providerInfo:$providerInfo needHide:$needHide")
            }
        }
        return !needHide
    }

    /**
     * Stores the merged list comma-joined, for example [a], [b], [c] becomes a,b,c. An exception,
     * such as a SecurityException when writing secure settings without permission, is logged and
     * dropped.
     */
    public fun updateWidgetFilterPackageListToGlobalSettings() {
        Executors.THREAD_POOL_EXECUTOR.execute {
            try {
                val packageList = getWidgetFilterPackageList().joinToString(",")
                Settings.Secure.putString(mContext.getContentResolver(), WIDGET_FILTER_PACKAGE_LIST_STR, packageList)
            } catch (e: Exception) {
                LogUtils.e(TAG, "updateWidgetFilterPackageListToGlobalSettings failed", e)
            }
        }
    }

    companion object {
        private final val AUTHORITY = "com.oplus.assistantscreen.configuration.widget.AppWidgetConfigProvider"
        private final val EXTRA_CARD_STORE_WIDGETS = "key_card_store_widgets"
        private final val METHOD_GET_CARD_STORE_WIDGETS = "get_card_store_widgets"
        private final val TAG = "WidgetFilter"
        private final val WIDGET_CONFIG_CHANGE_URI: Uri = Uri.parse("content://com.oplus.assistantscreen.configuration.widget.AppWidgetConfigProvider/WidgetConfigChange")
        private final val WIDGET_CONFIG_PATH = "WidgetConfigChange"
        private final val WIDGET_FILTER_PACKAGE_LIST_STR = "widgetFilterPackageListStr"
        public final val alignWhiteList: MutableList<String> = ArrayList()
        public final val shakeWhiteList: MutableList<String> = ArrayList()
        public final val leftRightAlignWhiteList: MutableList<String> = ArrayList()
        public final val fingerPressList: CopyOnWriteArraySet<Int> = CopyOnWriteArraySet()
    }

    init {
        // On RLM devices that load the binder, the first fetch runs on the pool; otherwise it runs
        // on the launcher worker thread.
        if (FeatureOption.sIsSupportCardGlobalDrag) {
            if (FeatureOption.isRLMDevice && UiConfig.isLoadBinder()) {
                Executors.THREAD_POOL_EXECUTOR.execute { fetchCardStoreWidgets() }
            } else {
                LauncherModel.runOnWorkerThread { fetchCardStoreWidgets() }
            }
            try {
                // notifyForDescendants is true, so changes to paths below the config-change URI
                // also trigger a reload.
                mContext.getContentResolver().asyncRegisterContentObserverPurely(WIDGET_CONFIG_CHANGE_URI, true, mCardStoreObserver)
            } catch (e: Throwable) {
                DebugLog2.logError("Not found the provider, ", TAG, e)
            }
        }
        // These lists live in the companion object and are appended to without clearing, so each
        // WidgetFilter constructed adds the resource entries again.
        shakeWhiteList.addAll(context.getResources().getStringArray(com.android.launcher3.R.array.shake_widget_provider_name))
        leftRightAlignWhiteList.addAll(context.getResources().getStringArray(com.android.launcher3.R.array.left_right_align_widget_provider_name))
    }
}
