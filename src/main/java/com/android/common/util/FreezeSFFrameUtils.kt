/*
 * Lowers or restores the surface frame rate of one package by calling a platform refresh-rate
 * manager through reflection. When the object initializes, it asks that manager once whether
 * per-app frame limits are supported and keeps the answer in isSupportAppFpsLimit. freezeSFFrame
 * checks that flag, skips the launcher's own package and queues freezeFrameUseFrtc on the UX task
 * executor. freezeFrameUseFrtc picks the rate and invokes setAppFrameRate. The reflection
 * exceptions it catches are logged and swallowed, so a device without the manager class only logs.
 */
package com.android.common.util

import android.annotation.SuppressLint
import android.os.Trace
import android.text.TextUtils
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.OplusExecutors
import java.lang.reflect.InvocationTargetException
import kotlin.jvm.JvmStatic

object FreezeSFFrameUtils {
    private const val TAG = "FreezeSFFrameUtils"

    private const val LAUNCHER_PKG = "com.android.launcher"
    /**
     * Packages that keep the normal freeze rate instead of the adaptive one, checked only when the
     * scene is not swipe-to-recent.
     */
    private val SF_REFRESH_BLACK_LIST = listOf("com.coloros.translate")

    // setAppFrameRate 的描述参数
    private const val SF_FREEZE_FRAME_VERSION = "version-1"

    // 冻结时设置的帧率
    private const val SF_REFRESH_FRAME_SECOND = 20

    // 自适应动画时冻结设置的帧率
    private const val ADAPTIVE_SF_REFRESH_FRAME_SECOND = 1

    /**
     * Computed once at object initialization and never refreshed, so when it is false every
     * freezeSFFrame call only logs and returns for the rest of the process.
     */
    private val isSupportAppFpsLimit: Boolean = getAppLimitFpsCapability()

    /**
     * Builds a new manager with its no-argument constructor and returns what its capability method
     * reports; any of the five caught reflection exceptions ends in false.
     */
    @JvmStatic
    @SuppressLint("PrivateApi")
    private fun getAppLimitFpsCapability(): Boolean {
        try {
            val classRefreshRateManager = Class.forName("com.oplus.vrr.OPlusRefreshRateManager")
            val instanceRefreshRateManager = classRefreshRateManager.getDeclaredConstructor().newInstance()
            val methodIsSupportAppFps = classRefreshRateManager.getMethod("getAppLimitFpsCapability")
            if (methodIsSupportAppFps != null && instanceRefreshRateManager != null) {
                return methodIsSupportAppFps.invoke(instanceRefreshRateManager) as Boolean
            }
        } catch (e: ClassNotFoundException) {
            LogUtils.d(TAG, "getAppLimitFpsCapability ClassNotFoundException $e")
        } catch (e: InstantiationException) {
            LogUtils.d(TAG, "getAppLimitFpsCapability InstantiationException$e")
        } catch (e: IllegalAccessException) {
            LogUtils.d(TAG, "getAppLimitFpsCapability IllegalAccessException $e")
        } catch (e: NoSuchMethodException) {
            LogUtils.d(TAG, "getAppLimitFpsCapability NoSuchMethodException $e")
        } catch (e: InvocationTargetException) {
            LogUtils.d(TAG, "getAppLimitFpsCapability InvocationTargetException $e")
        }
        return false
    }

    /**
     * The first argument passed to setAppFrameRate is the rate: 0 on unfreeze and
     * SF_REFRESH_FRAME_SECOND (20) on freeze, or ADAPTIVE_SF_REFRESH_FRAME_SECOND (1) under
     * adaptive animation. For example, an app-transition freeze of the translate package stays at
     * 20 and any other package drops to 1. The third argument is always false, and desc is passed
     * through unchanged.
     */
    @JvmStatic
    @SuppressLint("PrivateApi")
    fun freezeFrameUseFrtc(pkgName: String?, isFreeze: Boolean, scene: FreezeScene, desc: String?) {
        try {
            val classRefreshRateManager = Class.forName("com.oplus.vrr.OPlusRefreshRateManager")
            val instanceRefreshRateManager = classRefreshRateManager.getDeclaredConstructor().newInstance()
            val methodSetAppFrameRate = classRefreshRateManager.getMethod("setAppFrameRate", Integer.TYPE,
                    String::class.java, java.lang.Boolean.TYPE, String::class.java)
            if (methodSetAppFrameRate != null && instanceRefreshRateManager != null) {
                Trace.traceBegin(Trace.TRACE_TAG_VIEW, if (isFreeze) "freezeFrameUseFrtc" else "unFreezeFrameUseFrtc")
                LogUtils.d(TAG, "setFrtc pkgName: $pkgName, isFreeze: $isFreeze")
                var state = 0
                if (isFreeze) {
                    state = SF_REFRESH_FRAME_SECOND
                    //Adaptive Animation feature: lower frame rate unless the package is in a black list
                    if (LauncherAnimConfig.isAdaptiveAnimation()) {
                        // && binds tighter than ||, so this is two cases: outside swipe-to-recent
                        // the static black list decides, and in swipe-to-recent the paused-app
                        // list decides.
                        if (scene != FreezeScene.SCENE_SWIPE_TO_RECENT &&
                                !SF_REFRESH_BLACK_LIST.contains(
                                        pkgName) || scene == FreezeScene.SCENE_SWIPE_TO_RECENT &&
                                !isInRecentsSceneFreezeBlackList(
                                        pkgName)) {
                            state = ADAPTIVE_SF_REFRESH_FRAME_SECOND
                        }
                    }
                }
                methodSetAppFrameRate.invoke(instanceRefreshRateManager, state, pkgName, false, desc)
                Trace.traceEnd(Trace.TRACE_TAG_VIEW)
            }
        } catch (e: ClassNotFoundException) {
            LogUtils.d(TAG, "freezeFrameUseFrtc ClassNotFoundException $e")
        } catch (e: InstantiationException) {
            LogUtils.d(TAG, "freezeFrameUseFrtc InstantiationException$e")
        } catch (e: IllegalAccessException) {
            LogUtils.d(TAG, "freezeFrameUseFrtc IllegalAccessException $e")
        } catch (e: NoSuchMethodException) {
            LogUtils.d(TAG, "freezeFrameUseFrtc NoSuchMethodException $e")
        } catch (e: InvocationTargetException) {
            LogUtils.d(TAG, "freezeFrameUseFrtc InvocationTargetException $e")
        }
    }

    /**
     * A null package name gives false, so in swipe-to-recent a null package still gets the
     * adaptive rate of 1.
     */
    @JvmStatic
    private fun isInRecentsSceneFreezeBlackList(pkgName: String?): Boolean {
        val recordPausedAppList = PausedAppCacheUtil.needPausedAppList
        return pkgName?.let { recordPausedAppList.contains(it) } == true
    }

    /**
     * scene 用于区分那个动画场景的具体调用 目前加的适用于 slide to recents 和app open 动画
     */
    @JvmStatic
    @JvmOverloads
    fun freezeSFFrame(packageName: String?, isFreeze: Boolean, scene: FreezeScene = FreezeScene.SCENE_UNKONWN) {
        // Only the checks run on the caller's thread; the reflective call is queued. When no scene
        // is given it is SCENE_UNKONWN, which follows the non-recent branch of the adaptive rule.
        LogUtils.d(TAG, "freezeSFFrame  packageName= $packageName isFreeze $isFreeze, scene=$scene")
        if (!isSupportAppFpsLimit) {
            LogUtils.d(TAG, "freezeSFFrame isSupportAppFpsLimit is false")
            return
        }
        // The launcher's own package is never throttled.
        if (TextUtils.equals(LAUNCHER_PKG, packageName)) {
            // do nothing
        } else {
            OplusExecutors.UX_TASK_EXECUTOR.execute { freezeFrameUseFrtc(packageName, isFreeze, scene, SF_FREEZE_FRAME_VERSION) }
        }
    }

    /**
     * Only SCENE_SWIPE_TO_RECENT changes the outcome in freezeFrameUseFrtc; the other two values
     * take the same path.
     */
    enum class FreezeScene {
        SCENE_APP_TRANSITION, SCENE_SWIPE_TO_RECENT, SCENE_UNKONWN
    }
}
