/*
 * Reads flags from the private "mExt" object that a RemoteAnimationTarget carries, using
 * reflection. getExtInfoFromTarget looks up that field and caches it, and each public check then
 * looks up its own getter on the ext object's class, caches it, invokes it and returns the Boolean
 * result. The cached Field and Method objects are shared by all later calls and targets, so they
 * must all have the same classes as the first ones seen. Failures are logged and turned into a
 * default: false for the spruce and BAL checks, true for the launcher check.
 */
package com.oplus.quickstep.utils

import android.view.RemoteAnimationTarget
import com.oplus.basecommon.log.LogUtils
import java.lang.reflect.Field
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

object RemoteReflectUtil {
    /**
     * Set from the first target's class; later targets reuse this Field without checking their own
     * class.
     */
    private var sExeField: Field? = null
    private var sGetIsRemoteFromLauncherMethod: Method? = null
    private var sGetIsBalAllowMethod: Method? = null
    private var sGetIsFromSpruceMethod: Method? = null


    @JvmStatic
    @Throws(IllegalAccessException::class)
    private fun getExtInfoFromTarget(target: RemoteAnimationTarget): Any? {
        // getDeclaredField searches only the target's own class, not its superclasses, and throws
        // NoSuchFieldException if "mExt" is missing there; each caller catches that.
        if (sExeField == null) {
            sExeField = target.javaClass.getDeclaredField("mExt")
            sExeField?.setAccessible(true)
        }
        return sExeField?.get(target)
    }

    @JvmStatic
    fun isFromSpruce(appearedTaskTarget: Array<RemoteAnimationTarget>): Boolean {
        try {
            // Returns the first Boolean result found. An empty array, or a null ext on any target
            // reached, gives false.
            for (appearedTaskView in appearedTaskTarget) {
                val extInfo = getExtInfoFromTarget(appearedTaskView) ?: return false
                if (sGetIsFromSpruceMethod == null) {
                    sGetIsFromSpruceMethod = extInfo.javaClass.getMethod("getIsFromSpruce")
                    sGetIsFromSpruceMethod?.setAccessible(true)
                }
                val isFromSpruce: Any? = sGetIsFromSpruceMethod?.invoke(extInfo)
                LogUtils.d(TAG, "isFromSpruce: $isFromSpruce")
                if (isFromSpruce is Boolean) {
                    return isFromSpruce
                }
            }
        } catch (e: Throwable) {
            // Because this catches Throwable, any reflection or runtime failure yields false.
            LogUtils.e(TAG, "isFromSpruce throw " + e.message)
        }
        return false
    }

    @JvmStatic
    fun isLaunchTransitionFromApp(target: RemoteAnimationTarget): Boolean {
        try {
            val extInfo = getExtInfoFromTarget(target) ?: return false
            if (sGetIsBalAllowMethod == null) {
                sGetIsBalAllowMethod = extInfo.javaClass.getMethod("getIsBalAllow")
                sGetIsBalAllowMethod?.setAccessible(true)
            }
            // A null or non-Boolean return falls through to false below.
            val isBalAllow = sGetIsBalAllowMethod?.invoke(extInfo)
            LogUtils.d(TAG, "isLaunchTransitionFromApp : $isBalAllow")
            if (isBalAllow is Boolean) {
                return isBalAllow
            }
        } catch (e: NoSuchFieldException) {
            LogUtils.e(TAG, "isLaunchTransitionFromApp fail: NoSuchFieldException")
        } catch (e: NoSuchMethodException) {
            LogUtils.e(TAG, "isLaunchTransitionFromApp fail: NoSuchMethodException")
        } catch (e: InvocationTargetException) {
            LogUtils.e(TAG, "isLaunchTransitionFromApp fail: InvocationTargetException")
        } catch (e: IllegalAccessException) {
            LogUtils.e(TAG, "isLaunchTransitionFromApp fail: IllegalAccessException")
        }
        return false
    }

    @JvmStatic
    fun isLaunchTransitionFromLauncher(target: RemoteAnimationTarget): Boolean {
        try {
            // A missing ext object is treated as a launcher transition, the opposite default from
            // the other checks.
            val extInfo = getExtInfoFromTarget(target) ?: return true
            if (sGetIsRemoteFromLauncherMethod == null) {
                sGetIsRemoteFromLauncherMethod =
                    extInfo.javaClass.getMethod("getIsRemoteFromLauncher")
                sGetIsRemoteFromLauncherMethod?.setAccessible(true)
            }
            val isRemoteFromLauncher = sGetIsRemoteFromLauncherMethod?.invoke(extInfo)
            LogUtils.d(TAG, "isLaunchTransitionFromLauncher: $isRemoteFromLauncher")
            if (isRemoteFromLauncher is Boolean) {
                return isRemoteFromLauncher
            }
        } catch (e: NoSuchFieldException) {
            LogUtils.e(TAG, "isLaunchTransitionFromLauncher fail: NoSuchFieldException")
        } catch (e: NoSuchMethodException) {
            LogUtils.e(TAG, "isLaunchTransitionFromLauncher fail: NoSuchMethodException")
        } catch (e: InvocationTargetException) {
            LogUtils.e(TAG, "isLaunchTransitionFromLauncher fail: InvocationTargetException")
        } catch (e: IllegalAccessException) {
            LogUtils.e(TAG, "isLaunchTransitionFromLauncher fail: IllegalAccessException")
        }
        // Reached on a non-Boolean result or on any caught failure.
        return true
    }

    private const val TAG: String = "RemoteReflectUtil"
}
