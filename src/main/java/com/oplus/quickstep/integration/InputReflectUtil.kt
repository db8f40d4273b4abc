/*
 * Calls hidden methods of OplusWindowManager and OplusInputChannel through reflection. These cover
 * creating a child input consumer and turning it on or off, unwrapping the InputChannel, looking
 * up a window's SurfaceControl by token, and registering a surface callback. Each function looks
 * up its Method on the runtime class of the object passed in, makes it accessible, caches it in a
 * field of this object and invokes it. Any exception is caught by runCatching and logged, so
 * callers never see a throw; the getters return null instead.
 */
package com.oplus.quickstep.integration

import android.graphics.Rect
import android.os.IBinder
import android.util.Log
import android.view.InputChannel
import android.view.OplusWindowManager
import android.view.SurfaceControl
import android.window.ISurfaceControlCallBack
import com.oplus.basecommon.log.LogUtils
import com.oplus.view.OplusInputChannel
import java.lang.reflect.Method

object InputReflectUtil {

    private const val TAG = "InputReflectUtil"

    /**
     * Each cache is filled on the first successful lookup and is never cleared. A failed lookup
     * leaves it null, so the next call tries again.
     */
    private var sMethodRegisterSfCallback: Method? = null
    private var sGetInputChanel: Method? = null
    private var sSetClientInputEnableMethod: Method? = null
    private var sCreateClientInputMethod: Method? = null
    private var sGetSurfaceControlMethod: Method? = null

    @JvmStatic
    fun createClientInputConsumer(oplusWm: OplusWindowManager, token: IBinder, displayId: Int, inputChanel: OplusInputChannel, region: Rect?) {
        kotlin.runCatching {
            if (sCreateClientInputMethod == null) {
                // Int::class.java and Rect::class.java here resolve to the primitive int and the
                // Rect class, so the hidden method must match that exact signature.
                sCreateClientInputMethod = oplusWm.javaClass.getDeclaredMethod("createChildConsumer", IBinder::class.java, Int::class.java, OplusInputChannel::class.java, Rect::class.java)
                sCreateClientInputMethod?.isAccessible = true
            }
            // The invoke result is discarded; success or failure is visible only through the log.
            sCreateClientInputMethod?.invoke(oplusWm, token, displayId, inputChanel, region)
        }.onFailure {
            Log.e(TAG, "Error occur when createClientInputConsumer", it)
        }
    }

    @JvmStatic
    fun getInputChannel(oplusIc: OplusInputChannel): InputChannel? {
        kotlin.runCatching {
            if (sGetInputChanel == null) {
                sGetInputChanel = oplusIc.javaClass.getDeclaredMethod("getInputChannel")
                sGetInputChanel?.isAccessible = true
            }
            val getInputChannel = sGetInputChanel?.invoke(oplusIc)
            LogUtils.d(TAG, "getInputChannel: $getInputChannel")
            // This return leaves getInputChannel directly because runCatching is inline. A result
            // that is not an InputChannel becomes null through as?.
            return getInputChannel as? InputChannel
        }.onFailure {
            Log.e(TAG, "Error occur when getInputChannel", it)
        }
        // This point is reached only when an exception was thrown and logged.
        return null
    }

    @JvmStatic
    fun getSurfaceControlByToken(oplusWm: OplusWindowManager, windowToken: IBinder?): SurfaceControl? {
        // A null token returns before any reflection, so the cache is not filled by this call.
        if (windowToken == null) {
            LogUtils.e(TAG, "Cannot getSurfaceControlByToken as null token")
            return null
        }
        kotlin.runCatching {
            if(sGetSurfaceControlMethod == null){
                sGetSurfaceControlMethod = oplusWm.javaClass.getDeclaredMethod("getSurfaceControlByToken", IBinder::class.java, SurfaceControl::class.java)
                sGetSurfaceControlMethod?.isAccessible = true
            }
            // A new empty SurfaceControl is passed as the second argument, but the value returned
            // is the method's return value cast with as?; a return that is not a SurfaceControl
            // gives null.
            return sGetSurfaceControlMethod?.invoke(oplusWm, windowToken, SurfaceControl()) as? SurfaceControl
        }.onFailure {
            Log.e(TAG, "Error occur while getSurfaceControlByToken", it)
        }
        return null
    }

    @JvmStatic
    fun registerSurfaceCallback(oplusWm: OplusWindowManager, windowToken: IBinder?, callBack: ISurfaceControlCallBack) {
        if (windowToken == null) {
            LogUtils.e(TAG, "Cannot register registerSurfaceCallback as null token")
            return
        }
        kotlin.runCatching {
            if (sMethodRegisterSfCallback == null) {
                // The Method is looked up with the AIDL callback interface type, so callers must
                // pass an ISurfaceControlCallBack implementation.
                sMethodRegisterSfCallback = oplusWm.javaClass.getDeclaredMethod("registerSurfaceControlCallBack", IBinder::class.java, ISurfaceControlCallBack::class.java)
                sMethodRegisterSfCallback?.isAccessible = true
            }
            sMethodRegisterSfCallback?.invoke(oplusWm, windowToken, callBack)
        }.onFailure {
            Log.e(TAG, "Error occur while registerSurfaceCallback", it)
        }

    }

    @JvmStatic
    fun setClientConsumerEnable(oplusWm: OplusWindowManager, token: IBinder, displayId: Int, enable: Boolean) {
        kotlin.runCatching {
            if (sSetClientInputEnableMethod == null) {
                // Boolean::class.java is the primitive boolean, matching a hidden method that
                // takes (IBinder, int, boolean).
                sSetClientInputEnableMethod = oplusWm.javaClass.getDeclaredMethod("setChildConsumerEnable", IBinder::class.java, Int::class.java, Boolean::class.java)
                sSetClientInputEnableMethod?.isAccessible = true
            }
            sSetClientInputEnableMethod?.invoke(oplusWm, token, displayId, enable)
        }.onFailure {
            Log.e(TAG, "Error occur when setClientConsumerEnable", it)
        }
    }

}
