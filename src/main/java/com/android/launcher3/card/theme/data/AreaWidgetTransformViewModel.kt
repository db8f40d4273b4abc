/*
 * Decides which launcher widgets or cards may be transformed into a whitelisted target widget, and
 * runs transform requests once launcher binding has finished. The whitelist is JSON read from a
 * secure setting. A content-observer flow keeps the companion's shared whitelist and target
 * provider map current while the launcher is at least CREATED. Requests go into a StateFlow; a
 * collector waits for binding to end, resets the flow and hands the request to
 * AreaWidgetTransformStrategy. isSupportTransform accepts only when the whitelist check passes and
 * some target widget has exactly the asked span.
 */
package com.android.launcher3.card.theme.data

import android.content.ComponentName
import android.content.Context
import android.database.ContentObserver
import android.net.Uri
import android.provider.Settings
import android.text.TextUtils
import androidx.appcompat.widget.ErrorLogAndLayoutHelper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.TwoValueLineStarter
import com.android.common.LauncherApplication
import com.android.common.config.ConfigLogger
import com.android.common.config.DebugLog2
import com.android.common.util.AppFeatureUtils
import com.android.common.util.CallerLogUtils
import com.android.common.util.LightOsCardFeatureUtil
import com.android.launcher.Launcher
import com.android.launcher3.card.theme.ui.AreaWidgetTransformStrategy
import com.android.launcher3.card.theme.util.ThemeCardUtils
import com.android.launcher3.widget.LauncherAppWidgetProviderInfo
import com.google.gson.Gson
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.basecommon.thread.OplusExecutors
import logging.DebugLogger
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.flowOn

class AreaWidgetTransformViewModel(launcher: Launcher) {
    companion object {
        /**
         * Sentinel meaning no pending request: the request collector ignores it and writes it back
         * after taking a real request.
         */
        private const val NO_REQUEST = "NO_REQUEST"

        private const val SETTING_KEY = "widgetcard.switch.whitelist"
        private const val TAG = "AreaWidgetTransformViewModel"
        private val emptyWhiteList = ThemeCardWhiteList()
        /**
         * Shared by all instances and replaced whole from several coroutines; readers see either
         * the empty default or the last parsed list.
         */
        var themeCardWhiteList: ThemeCardWhiteList = emptyWhiteList
        /**
         * Keyed by the target component string from the whitelist, and rebuilt by clear then
         * putAll on the main thread, so a reader on another thread may briefly find it empty.
         */
        val targetWidgetInfosOfWhiteList = ConcurrentHashMap<String, LauncherAppWidgetProviderInfo>()

        @JvmStatic
        var pendingStoreWidgetId = -1

        @JvmStatic
        val launcherBindingState: MutableLiveData<Boolean> = MutableLiveData(false)
    }

    /**
     * Held weakly, so the init collectors are started only if the launcher is still reachable when
     * init runs.
     */
    private val launcherRef = WeakReference<Launcher>(launcher)

    /**
     * Waits until the launcher binding state turns false, if it is currently true
     */
    private suspend fun checkIsFinishBinding(launcher: Launcher) {
        withContext(Dispatchers.Default) {
            // A null or false state returns at once; only true leads to waiting.
            val finishBinding = launcherBindingState.value ?: return@withContext
            if (!finishBinding) {
                return@withContext
            }
            var observer: Observer<Boolean>? = null
            // LiveData must be observed on the main thread, hence the post. A newly active
            // observer receives the current value, so a state that is already false resumes at
            // once.
            suspendCancellableCoroutine<Boolean> { continuation ->
                val listener = Observer<Boolean> { isBind ->
                    DebugLog2.logBoolean("checkIsFinishBinding isBind, ", TAG, isBind)

                    if (!isBind) {
                        // The observer can fire again with false after resumption, and resuming a
                        // continuation twice throws, so only the first false resumes.
                        if (continuation.isActive) {
                            continuation.resume(true)
                        }
                    }
                }
                observer = listener
                Executors.MAIN_EXECUTOR.execute {
                    launcherBindingState.observe(launcher, listener)
                }

                // On cancellation the observer is removed on the main thread so it stops referring
                // to the cancelled continuation.
                continuation.invokeOnCancellation {
                    observer?.let {
                        Executors.MAIN_EXECUTOR.execute {
                            launcherBindingState.removeObserver(it)
                        }
                    }
                }
            }
            // After a normal resume the observer is removed as well, so later state changes no
            // longer reach it.
            observer?.let {
                Executors.MAIN_EXECUTOR.execute {
                    launcherBindingState.removeObserver(it)
                }
            }
        }
    }

    data class ThemeCardWhiteList(
        val supportSizes: List<Int> = emptyList(),
        val targetWidgetComponents: List<String> = emptyList(),
        val components: List<String> = emptyList()
    ) {
        /**
         * 判断是否支持功能
         */
        fun isSupportTransform(
            context: Context, spanX: Int, spanY: Int,
            cm: ComponentName, cardType: Int = -1
        ): Boolean {
            val currentSize = ThemeCardUtils.getSizeBySpan(spanX, spanY)

            // For example, cardType -1 with spanY 1 passes here regardless of supportSizes;
            // otherwise the size code must be listed.
            val isSupport =
                supportSizes.contains(currentSize) || (cardType == -1 && spanY == 1)

            val isPhoneAndTablet = (AppFeatureUtils.isLightOSDisableCard ||
                    LightOsCardFeatureUtil.isLiteCardFeatureEnabled()).not()

            // In every other case the size must be listed and neither light-OS card switch may be
            // on.
            if (cardType == -1 && spanY == 1) {
                // a single-row span without a card type skips the size and feature checks
            } else if (!isSupport
                || !isPhoneAndTablet
            ) {
                return false
            }
            // Entries are "pkg", "pkg/cls" or "pkg/cls/type"; for example "a/a.W/3" matches only
            // component a/a.W with cardType 3.
            return components.map { it.split("/") }.any {
                when (it.size) {
                    1 -> {
                        it[0] == cm.packageName
                    }

                    2 -> {
                        it[0] == cm.packageName && it[1] == cm.className
                    }

                    3 -> {
                        it[0] == cm.packageName && it[1] == cm.className && it[2].toInt() == cardType
                    }

                    else -> {
                        // Entries with more than three parts never match.
                        false
                    }
                }
            }
        }
    }

    /**
     * Cold flow: each collection reads the whitelist, rebuilds target infos and registers its own
     * observer, which awaitClose unregisters when collection stops. flowOn runs this setup on IO.
     */
    private val _themeCardWhiteListFlow: Flow<ThemeCardWhiteList> = callbackFlow {
        val observer = object : ContentObserver(
            OplusExecutors.FETCH_ICON_EXECUTOR.handler
        ) {
            // Called on the handler of FETCH_ICON_EXECUTOR whenever the setting, or any URI below
            // it, changes.
            override fun onChange(selfChange: Boolean, uri: Uri?) {
                val new = getWhiteList()
                // trySend never suspends; a failure is only logged and that change is dropped.
                if (trySend(new).isFailure) {
                    LogUtils.d(TAG, "ThemeCardWhiteList update failed")
                } else {
                    LogUtils.d(TAG, "ThemeCardWhiteList changed:$new")
                }
            }
        }
        // Target infos are built from the whitelist read here before the observer starts, so
        // the map is filled before the first change arrives.
        themeCardWhiteList = getWhiteList()
        initTargetWidgetInfos(LauncherApplication.getAppContext())
        LauncherApplication.getAppContext().applicationContext.contentResolver.registerContentObserver(
            Settings.Secure.getUriFor(SETTING_KEY), true, observer
        )
        awaitClose {
            LauncherApplication.getAppContext().applicationContext.contentResolver.unregisterContentObserver(observer)
            LogUtils.d(TAG, "whiteList observer unregister")
        }
    }.flowOn(Dispatchers.IO)

    /**
     * StateFlow conflates, so posting the current value again is ignored and a newer request can
     * overwrite one not yet collected.
     */
    private val _transformRequestFlow = MutableStateFlow<String>(NO_REQUEST)

    fun getWhiteList(): ThemeCardWhiteList {
        val targetWidgetListInSettings =
            Settings.Secure.getString(
                LauncherApplication.getAppContext().applicationContext.contentResolver, SETTING_KEY
            )

        // A missing setting gives null, which Gson turns into null and the elvis into the empty
        // whitelist; malformed JSON is caught and also gives the empty whitelist.
        val themeCardWhiteList = try {
            Gson().fromJson(targetWidgetListInSettings, ThemeCardWhiteList::class.java) ?: emptyWhiteList
        } catch (e: Throwable) {
            ErrorLogAndLayoutHelper.logError("getWhiteList failed ", TAG, e)
            emptyWhiteList
        }
        LogUtils.d(TAG, "getWhiteList -- WhiteList = $themeCardWhiteList")
        return themeCardWhiteList
    }


    init {
        launcherRef.get()?.let { launcher ->
            launcher.lifecycleScope.launch(Dispatchers.Default) {
                // First read on Default; the flow collected below reads the setting again on its
                // own.
                themeCardWhiteList = getWhiteList()
            }
            try {
                launcher.lifecycleScope.launch {
                    launcherRef.get()?.let {
                        // Collection restarts each time the lifecycle reaches CREATED and stops on
                        // DESTROYED; every restart registers a new observer.
                        it.lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                            // collectLatest cancels an unfinished target-info rebuild when a newer
                            // whitelist arrives.
                            _themeCardWhiteListFlow.collectLatest {
                                themeCardWhiteList = it
                                initTargetWidgetInfos(LauncherApplication.getAppContext())
                                LogUtils.d(
                                    TAG,
                                    "collect Latest white List, supportSizes:${it.supportSizes}, targetWidgetInfosOfWhiteList:$targetWidgetInfosOfWhiteList"
                                )
                            }
                        }
                    }
                }
                launcher.lifecycleScope.launch {
                    launcherRef.get()?.let { launcher ->
                        launcher.lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                            // Requests are handled one at a time, because the collector suspends
                            // in checkIsFinishBinding.
                            _transformRequestFlow.collect {
                                LogUtils.d(TAG, "collect transform request:$it")
                                if (!TextUtils.equals(NO_REQUEST, it)) {
                                    // wait until binding has finished before replacing
                                    checkIsFinishBinding(launcher)
                                    // compareAndSet resets only if no newer request arrived during
                                    // the wait; a newer one stays in the flow and is collected
                                    // next.
                                    _transformRequestFlow.compareAndSet(it, NO_REQUEST)
                                    // Replacement runs in its own coroutine so the collector can
                                    // take the next request without waiting for it.
                                    launcher.lifecycleScope.launch {
                                        AreaWidgetTransformStrategy().replaceLauncherCardOrWidget(it, launcher)
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (exception: Throwable) {
                // Only exceptions thrown while launching land here; failures inside the launched
                // coroutines do not.
                CallerLogUtils.logThrowable("init exception, ", TAG, exception)
            }
        }
    }


    /**
     * 获取目标组件信息，限定支持的组件类型
     */
    suspend fun initTargetWidgetInfos(context: Context) {
        // Builds into a temporary map on Default and swaps it in on Main, so the shared map never
        // holds a mix of old and new entries.
        withContext(Dispatchers.Default) {
            val targetWidgetInfosTemp = ConcurrentHashMap<String, LauncherAppWidgetProviderInfo>()
            themeCardWhiteList.targetWidgetComponents.forEach {
                LogUtils.d(TAG, "themeCardWhiteList.targetWidgetComponents: it=$it")
                // Components without provider info are skipped and absent from the map.
                val appWidgetProviderInfo = ThemeCardUtils.getWidgetProviderInfo(it, context)
                if (appWidgetProviderInfo != null) {
                    val launcherAppWidgetProviderInfo =
                        LauncherAppWidgetProviderInfo.fromProviderInfo(
                            context, appWidgetProviderInfo
                        )!!
                    targetWidgetInfosTemp[it] = launcherAppWidgetProviderInfo
                }
            }

            withContext(Dispatchers.Main) {
                targetWidgetInfosOfWhiteList.clear()
                targetWidgetInfosOfWhiteList.putAll(targetWidgetInfosTemp)
                LogUtils.d(
                    TAG,
                    "initTargetWidgetInfos targetWidgetInfosOfWhiteList:$targetWidgetInfosOfWhiteList"
                )
            }
        }
    }


    /**
     * Posts a transform request to be handled by the request collector
     */
    fun requestTransform(request: String) {
        // Setting the same string as the current value emits nothing.
        _transformRequestFlow.value = request
    }


    /**
     * 获取目标组件信息，限定支持的组件类型
     */
    fun initTargetWidgetInfos(launcher: Launcher) {
        // Non-suspending entry point that starts the rebuild in the launcher's lifecycle scope and
        // returns at once.
        launcher.lifecycleScope.launch {
            initTargetWidgetInfos(LauncherApplication.getAppContext())
        }
    }


    /**
     * -- 功能开关和组件限制
     */
    @JvmOverloads
    fun isSupportTransform(
        context: Context, spanX: Int, spanY: Int,
        cm: ComponentName, cardType: Int = -1
    ): Boolean {
        // For example, asking 4x2 needs some target info with spanX 4 and spanY 2; any stops at
        // the first match, so only spans up to it are logged.
        val hasSufitSizeTargetCompnoent = targetWidgetInfosOfWhiteList.values.any {
            ConfigLogger.logSpan(it.spanX, it.spanY, "targetWidgetInfosOfWhiteList spanX=", ", spanY=", TAG)
            spanX == it.spanX && spanY == it.spanY
        }
        val isSupportInWhiteList = (themeCardWhiteList.isSupportTransform(context, spanX, spanY, cm, cardType))
        DebugLogger.logBuilder(
            TAG,
            TwoValueLineStarter.startLine(spanX, spanY, "isSupportTransform spanX:", ", spanY:", " ComponentName:").append(cm)
                .append(" isSupportInWhiteList:").append(isSupportInWhiteList).append(" hasSizeMatchedTarget:"),
            hasSufitSizeTargetCompnoent
        )
        // Both checks are required, so even a single-row span that skips the whitelist size check
        // still needs a target widget with the same span.
        return hasSufitSizeTargetCompnoent && isSupportInWhiteList
    }
}
