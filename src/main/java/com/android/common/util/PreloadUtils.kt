/*
 * Asks an external preload content provider to warm up an app before the launcher starts it.
 * checkAndTriggerPreload resolves the target package and class from the item and intent. It then
 * looks for a matching "ClassName|PackageName" entry in the preload list from LauncherSharedPrefs.
 * Only on a match does it hand a copy of the intent to a background thread. There the request is
 * sent only if no running process is named after the package. The provider client is acquired for
 * each request and closed on every path.
 */
package com.android.common.util

import android.app.ActivityManager
import android.content.ComponentName
import android.content.ContentProviderClient
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.RemoteException
import android.text.TextUtils
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.model.data.WorkspaceItemInfo
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import libcore.io.IoUtils

/**
 * 预加载工具类
 * 负责在Launcher中触发目标应用的预加载
 */
class PreloadUtils private constructor() {
    companion object {
        private const val TAG = "PreloadUtils"
        /**
         * If no provider is registered under this authority, the acquired client is null and the
         * request is dropped with a log.
         */
        private const val AUTHORITY = "com.heytap.preload.kit.provider"
        /**
         * Method name passed to ContentProviderClient.call; the provider dispatches on it.
         */
        private const val REQUEST_PRELOAD = "requestPreloadFromLauncher"

        /**
         * 检查是否需要预加载并在满足条件时触发预加载
         * @param context Launcher上下文
         * @param info 桌面项目信息（ItemInfo用于确定目标包名）
         * @param intent 原始启动Intent
         *
         */
        @JvmStatic
        fun checkAndTriggerPreload(context: Context, info: ItemInfo, intent: Intent) {
            val targetPkg = info.targetPackage

            // An item without a target package cannot match any list entry, so nothing is
            // scheduled.
            if (TextUtils.isEmpty(targetPkg)) {
                return
            }

            // May be "" for unsupported item types; then nothing can match, because parsed entries
            // never have an empty class name.
            val targetCls = resolveClassName(info, intent)

            val preloadPkg = findPreloadPkg(context, targetPkg, targetCls)
            if (preloadPkg == null) {
                return
            }

            // The copy is taken on the caller's thread, so later changes to the caller's intent do
            // not reach the background request.
            val cleanIntent = Intent(intent)
            // The application context is kept rather than the caller's context, which the
            // background task may outlive.
            val appContext = context.applicationContext

            // 异步触发预加载 -- 仅在目标应用冷启动时请求预加载
            Executors.THREAD_POOL_EXECUTOR.execute {
                // The running-process check and the provider call both happen here, off the
                // calling thread.
                if (isColdStar(appContext, preloadPkg)) {
                    requestPreloadFromLauncher(appContext, cleanIntent)
                }
            }
        }

        @JvmStatic
        fun isAppProcessRunning(context: Context?, packageName: String?): Boolean {
            // 空参数防护
            if (context == null || packageName == null || packageName.isEmpty()) {
                return false
            }

            // 获取 ActivityManager（Android 系统核心管理类）
            val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
                ?: return false

            // 获取所有正在运行的应用进程
            val runningProcesses = activityManager.runningAppProcesses ?: return false
            if (runningProcesses.isEmpty()) {
                return false
            }

            // 匹配包名即可判断进程是否运行
            runningProcesses.forEach { process ->
                if (process.processName == packageName) {
                    // Only a process whose name equals the package exactly counts, so an app
                    // running solely in a ":suffix" process is reported as not running.
                    return true
                }
            }
            return false
        }

        /**
         * 目标应用进程未运行即视为冷启动
         */
        @JvmStatic
        fun isColdStar(context: Context?, packageName: String?): Boolean {
            // Null or empty arguments and a missing process list all make the running check false,
            // so this returns true and a preload is attempted.
            return !isAppProcessRunning(context, packageName)
        }

        /**
         * 通过预加载 ContentProvider 请求预加载目标应用
         */
        @JvmStatic
        fun requestPreloadFromLauncher(context: Context?, intent: Intent?) {
            if (context == null || intent == null) {
                LogUtils.e(TAG, "context or intent is null")
                return
            }

            var client: ContentProviderClient? = null
            try {
                val data = Bundle()
                // The provider receives the launch intent under the key "intent".
                data.putParcelable("intent", intent)
                val uri = Uri.parse("content://$AUTHORITY")
                // An unstable client means the launcher is not tied to the provider process; if
                // that process dies, the call throws instead.
                client = context.contentResolver.acquireUnstableContentProviderClient(uri)
                if (client == null) {
                    LogUtils.e(TAG, "requestPreloadFromLauncher client null")
                    return
                }

                // The result bundle is only logged; callers receive no outcome.
                val result = client.call(REQUEST_PRELOAD, null, data)
                LogUtils.d(TAG, "requestPreloadFromLauncher result $result")
            } catch (e: RemoteException) {
                LogUtils.e(TAG, "requestPreloadFromLauncher RemoteException", e)
            } catch (e: SecurityException) {
                LogUtils.e(TAG, "requestPreloadFromLauncher SecurityException", e)
            } catch (e: IllegalArgumentException) {
                LogUtils.e(TAG, "requestPreloadFromLauncher IllegalArgumentException", e)
            } finally {
                // Runs on every path, including the early return for a null client, and tolerates
                // the null.
                IoUtils.closeQuietly(client)
            }
        }

        /**
         * 在预加载列表中查找匹配的包名
         *
         * @param context 上下文
         * @param targetPackage 待启动包名
         * @param targetCls 待启动类名
         * @return 匹配的包名，未找到返回null
         */
        private fun findPreloadPkg(context: Context, targetPackage: String, targetCls: String): String? {
            // The market preload switch gates the whole lookup; when it is off, nothing is
            // preloaded.
            if (!LauncherSharedPrefs.isMarketPreloadEnabled(context)) {
                if (LogUtils.isLoggableError()) {
                    LogUtils.e(TAG, "findPreloadPkg isMarketPreloadEnabled false")
                }
                return null
            }

            // 遍历预加载列表
            val items = LauncherSharedPrefs.getPreloadComponents(context)
            // The first entry whose package and class both match wins; malformed entries are
            // logged and skipped.
            items.forEach {
                val item = parsePreloadEntry(it)
                if (item == null) {
                    if (LogUtils.isLoggableError()) {
                        LogUtils.e(TAG, "findPreloadPkg invalid entry: $it")
                    }
                    return@forEach
                }

                val preloadCls = item.first
                val preloadPkg = item.second

                if (TextUtils.equals(preloadPkg, targetPackage) &&
                    TextUtils.equals(preloadCls, targetCls)
                ) {
                    return preloadPkg
                }
            }

            return null
        }

        private fun resolveClassName(itemInfo: ItemInfo, originialIntent: Intent): String {
            // Apps take the class from the launch intent. Shortcuts take it from the intent stored
            // in the item's shortcut info, not from the passed intent.
            when (itemInfo.itemType) {
                // 应用
                0 -> {
                    val component = originialIntent.component
                    return toFlattenClassName(component)
                }

                // 快捷方式
                1, 6 -> {
                    // Shortcut types backed by another ItemInfo subclass resolve to "".
                    if (itemInfo !is WorkspaceItemInfo) {
                        return ""
                    }
                    val shortcutInfo = itemInfo.shortcutInfo ?: return ""
                    val intent = shortcutInfo.intent ?: return ""
                    return toFlattenClassName(intent.component)
                }
            }
            return ""
        }

        private fun toFlattenClassName(cmp: ComponentName?): String {
            if (cmp == null) return ""
            val className = cmp.className
            if (className == null) return ""
            // E.g. package "com.example" with class ".Main" becomes "com.example.Main"; an
            // absolute name is returned unchanged.
            return when {
                // .开头：相对类名 → 补包名，转为绝对全类名
                className.startsWith(".") -> cmp.packageName + className
                else -> className
            }
        }

        /**
         * 解析预加载条目
         * 格式: "ClassName|PackageName"
         *
         * @return Pair(className, packageName) 或 null
         */
        private fun parsePreloadEntry(entry: String): Pair<String, String>? {
            // Only the first '|' splits, so "a.B|pkg|x" yields class "a.B" and package "pkg|x".
            val separatorIndex = entry.indexOf('|')
            // Rejects a missing separator (-1), an empty class ("|pkg", index 0) and an empty
            // package ("cls|", index at the last character).
            if (separatorIndex <= 0 || separatorIndex >= entry.length - 1) {
                return null
            }
            val className = entry.substring(0, separatorIndex)
            val packageName = entry.substring(separatorIndex + 1)
            return Pair(className, packageName)
        }
    }
}
