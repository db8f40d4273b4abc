/*
 * Wraps two optional calls reached by reflection:
 * SurfaceControl.Transaction.setTransformationMatrix4x4 and
 * FlexibleWindowManager.composeFlexibleMatrix. Loading the object runs both lookups once. Each
 * lookup caches its Method in a volatile field and records availability, using double-checked
 * locking under its own lock. composeFlexibleMatrix writes into a caller-supplied array, and
 * setMatrix4x4 accepts that array when it holds 16 elements. Failures at lookup or call time are
 * logged and become an early return or false instead of a thrown exception.
 */
package com.android.quickstep.util

import android.content.Context
import android.graphics.Rect
import android.view.SurfaceControl

import com.oplus.basecommon.log.LogUtils
import com.oplus.flexiblewindow.FlexibleWindowManager

import java.lang.reflect.Method

/**
 * 4x4变换矩阵设置辅助类
 * 使用反射调用SurfaceControl.Transaction的setTransformationMatrix4x4方法
 *
 * 该类提供了对setTransformationMatrix4x4方法的支持封装，包括：
 * - 4x4变换矩阵的应用和操作
 *
 */
object TransactionSetMatrix4x4Refactor {
    private const val TAG = "TransactionSetMatrix4x4Refactor"

    // 常量定义
    private const val MATRIX_4X4_SIZE = 16

    // 线程安全的缓存实例
    @Volatile
    private var sSetMatrix4x4MethodAvailable: Boolean = false

    @Volatile
    private var sSetMatrix4x4Method: java.lang.reflect.Method? = null

    @Volatile
    private var sComposeFlexibleMatrixMethod: java.lang.reflect.Method? = null

    @Volatile
    private var sComposeMethodAvailable: Boolean = false

    @Volatile
    private var sFlexibleWindowManager: FlexibleWindowManager? = null

    private val initLock = Any()
    private val composeInitLock = Any()

    /**
     * Fetched lazily under composeInitLock, the same lock the compose lookup uses. If getInstance
     * throws, null is returned and the cache stays empty, so the next access tries again.
     */
    private val flexibleWindowManager: FlexibleWindowManager?
        /**
         * 获取FlexibleWindowManager实例（单例模式）
         */
        get() {
            if (sFlexibleWindowManager != null) {
                return sFlexibleWindowManager
            }

            synchronized(composeInitLock) {
                if (sFlexibleWindowManager == null) {
                    try {
                        sFlexibleWindowManager = FlexibleWindowManager.getInstance()
                    } catch (e: Exception) {
                        LogUtils.e(TAG, "Failed to get FlexibleWindowManager instance", e)
                        return null
                    }
                }
                return sFlexibleWindowManager
            }
        }

    /**
     * Runs once, when the object is first accessed, so availability is settled before any public
     * method runs.
     */
    init {
        initializeMethod()
        initializeComposeMethod()
    }

    /**
     * 初始化合成矩阵方法（线程安全）
     */
    private fun initializeComposeMethod() {
        // Fast path without locking. The volatile field makes a value set by another thread
        // visible, and the second null check inside the lock stops two threads from both doing the
        // lookup.
        if (sComposeFlexibleMatrixMethod != null) {
            return  // 已经初始化
        }

        synchronized(composeInitLock) {
            if (sComposeFlexibleMatrixMethod == null) {
                try {
                    val flexibleWindowManagerClass =
                        Class.forName("com.oplus.flexiblewindow.FlexibleWindowManager")
                    // The parameter list must match exactly, with primitive float for the three
                    // numeric arguments; any mismatch throws NoSuchMethodException and marks the
                    // method unavailable.
                    sComposeFlexibleMatrixMethod = flexibleWindowManagerClass.getDeclaredMethod(
                        "composeFlexibleMatrix",
                        Context::class.java,
                        Rect::class.java,
                        Float::class.javaPrimitiveType,
                        Float::class.javaPrimitiveType,
                        Float::class.javaPrimitiveType,
                        FloatArray::class.java
                    )
                    sComposeMethodAvailable = true
                    LogUtils.d(TAG, "composeFlexibleMatrix method found and cached")
                } catch (e: Exception) {
                    sComposeFlexibleMatrixMethod = null
                    sComposeMethodAvailable = false
                    LogUtils.w(TAG, "composeFlexibleMatrix method not available: " + e.message)
                }
            }
        }
    }

    /**
     * 初始化反射方法（线程安全）
     */
    private fun initializeMethod() {
        if (sSetMatrix4x4Method != null) {
            return  // 已经初始化
        }

        synchronized(initLock) {
            if (sSetMatrix4x4Method == null) {
                try {
                    // The dollar sign is escaped so Kotlin does not read it as a string template;
                    // the name refers to the nested Transaction class.
                    val transactionClass = Class.forName("android.view.SurfaceControl\$Transaction")
                    sSetMatrix4x4Method = transactionClass.getDeclaredMethod(
                        "setTransformationMatrix4x4",
                        android.view.SurfaceControl::class.java,
                        FloatArray::class.java
                    )
                    sSetMatrix4x4MethodAvailable = true
                    LogUtils.d(TAG, "setTransformationMatrix4x4 method found and cached")
                } catch (e: Exception) {
                    sSetMatrix4x4Method = null
                    sSetMatrix4x4MethodAvailable = false
                    LogUtils.w(TAG, "setTransformationMatrix4x4 method not available: " + e.message)
                }
            }
        }
    }

    /**
     * 获取FlexibleWindowManager并通过反射调用其composeFlexibleMatrix方法
     * 
     * @param context 应用程序上下文（不能为null）
     * @param bounds 窗口边界（不能为null）
     * @param rotateDegrees 变换的旋转角度
     * @param surfaceWidth 表面宽度（必须大于0）
     * @param surfaceHeight 表面高度（必须大于0）
     * @param matrix4x4 用于存放结果矩阵
     */
    fun composeFlexibleMatrix(
        context: Context?,
        bounds: Rect?,
        rotateDegrees: Float,
        surfaceWidth: Float,
        surfaceHeight: Float,
        matrix4x4: FloatArray
    ) {
        // Each check that fails logs and returns without touching matrix4x4, so the caller cannot
        // tell from a return value whether the array was filled.
        if (!isComposeFlexibleMatrixSupported) {
            LogUtils.w(TAG, "composeFlexibleMatrix method not available")
            return
        }

        if (context == null) {
            LogUtils.e(TAG, "Context must not be null")
            return
        }

        if (bounds == null) {
            LogUtils.e(TAG, "Bounds must not be null")
            return
        }

        if (surfaceWidth <= 0 || surfaceHeight <= 0) {
            LogUtils.e(TAG, "Surface width and height must be positive values")
            return
        }

        try {
            // A null manager returns without writing the matrix.
            val flexibleWindowManager = this.flexibleWindowManager
            if (flexibleWindowManager == null) {
                return
            }

            // 通过反射调用composeFlexibleMatrix方法
            if (sComposeFlexibleMatrixMethod != null) {
                // Reflection boxes the Float arguments and unboxes them into the primitive
                // parameters. The call's return value is ignored, so any result reaches the caller
                // only through matrix4x4.
                sComposeFlexibleMatrixMethod!!.invoke(
                    flexibleWindowManager,
                    context,
                    bounds,
                    rotateDegrees,
                    surfaceWidth,
                    surfaceHeight,
                    matrix4x4
                )
            }
            LogUtils.d(TAG, "Successfully composed tilt matrix")
        } catch (e: Exception) {
            LogUtils.e(TAG, "Failed to compose tilt matrix", e)
        }
    }

    /**
     * 获取composeFlexibleMatrix方法是否可用
     * @return true如果可以安全调用composeFlexibleMatrix方法，否则false
     */
    val isComposeFlexibleMatrixSupported: Boolean
        get() = sComposeMethodAvailable

    /**
     * 获取setTransformationMatrix4x4方法是否可用
     * @return true如果可以安全调用setTransformationMatrix4x4方法，否则false
     */
    fun isMatrix4x4Supported(): Boolean {
        return sSetMatrix4x4MethodAvailable
    }

    /**
     * 设置4x4变换矩阵
     *
     * @param transaction SurfaceControl.Transaction实例
     * @param surfaceControl 表面控制实例
     * @param matrix4x4 4x4变换矩阵（必须包含16个元素）
     * @return 如果操作成功返回true，否则返回false
     */
    fun setMatrix4x4(
        transaction: SurfaceControl.Transaction?,
        surfaceControl: SurfaceControl?,
        matrix4x4: FloatArray?
    ): Boolean {

        if (!isMatrix4x4Supported()) {
            LogUtils.w(TAG, "setTransformationMatrix4x4 method not available")
            return false
        }

        // Only a non-null array of exactly 16 floats is passed on; the transaction and surface are
        // not checked here.
        if (matrix4x4 == null || matrix4x4.size != MATRIX_4X4_SIZE) {
            LogUtils.e(TAG, "Matrix must be a non-null array of 16 elements")
            return false
        }

        try {
            if (sSetMatrix4x4Method != null) {
                // Reflection errors are caught below and reported as false. That includes the
                // NullPointerException invoke throws when transaction is null.
                sSetMatrix4x4Method!!.invoke(transaction, surfaceControl, matrix4x4)
            }
            LogUtils.d(TAG, "Successfully applied 4x4 transformation matrix")
            return true
        } catch (e: Exception) {
            LogUtils.e(TAG, "Failed to set 4x4 transformation matrix", e)
            return false
        }
    }
}
