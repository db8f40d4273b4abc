/*
 * Pulls capsule animation parameters out of a window transition and keeps them in one shared
 * companion-level slot. setupCapsuleAnimMergeParams walks the TransitionInfo by reflection to an
 * extended-info object. buildAnimParams reads that object's getters into a
 * CapsuleRemoteAnimParams, which is stored in mCapsuleAnimMergeParams and announced through the
 * registered CapsuleCallback. Other code then reads the slot with getCapsuleMergeAnimParam or
 * isCapsuleMergeAnim, patches single fields with updateCapsuleAnimMergeParams, and empties it with
 * clearCapsuleMergeAnimParam. Setup must come before updates, because updates only change an
 * object that already exists.
 */
package com.oplus.systemui.shared.system

import android.graphics.Rect
import android.graphics.RectF
import android.os.Debug
import android.util.Log
import android.window.TransitionInfo

import com.android.common.config.ErrorLogger2
import com.android.launcher.DebugLogger
import com.oplus.basecommon.log.LogUtils

import java.lang.reflect.Field
import java.lang.reflect.Method

class CapsuleAnimationUtil {
    companion object {
        private const val TAG = "CapsuleAnimationUtil"
        private const val WINDOW_CONTAINER_TRANSACTION_EXT = "mExt"
        private const val GET_EXTENDED_INFO = "getExtendedInfo"
        /**
         * Holds a single callback: setting a new one replaces the old, and passing null stops
         * notifications.
         */
        private var mCapsuleCallback: CapsuleCallback? = null

        private const val MIN_CONTENT_SCALE = 0.9f

        fun setCapsuleCallback(callback: CapsuleCallback?) {
            Log.d(TAG, "setCapsuleCallback: ${callback.toString()} ${Debug.getCallers(3)}")
            mCapsuleCallback = callback
        }

        /**
         * Null means no merge animation is active, and isCapsuleMergeAnim relies on exactly that.
         * Callers of getCapsuleMergeAnimParam receive this same object, so later updates are
         * visible to them.
         */
        @Volatile
        private var mCapsuleAnimMergeParams: CapsuleRemoteAnimParams? = null

        /**
         * Follows four links: the transition's mExt field, its getExtendedInfo(), that result's
         * getWCT(), and the WCT's own mExt field. A missing member or a null at any link ends with
         * null, while exceptions thrown by get or invoke are not caught here.
         */
        private fun extractWCTExtendInfo(transitionInfo: TransitionInfo): Any? {
            val extField = getField(transitionInfo.javaClass, WINDOW_CONTAINER_TRANSACTION_EXT)
            val extInstance = extField?.get(transitionInfo) ?: return null
            val getExtendedInfoMethod = getMethod(extInstance.javaClass, GET_EXTENDED_INFO)
            val extInnerInstance = getExtendedInfoMethod?.invoke(extInstance) ?: return null
            val getWCTMethod = getMethod(extInnerInstance.javaClass, "getWCT")
            val wctInstance = getWCTMethod?.invoke(extInnerInstance) ?: return null
            val wctExtendInfo = getField(wctInstance.javaClass, "mExt")?.get(wctInstance)
                ?: return null
            return wctExtendInfo
        }

        private fun buildAnimParams(wctExtInfo: Any): CapsuleRemoteAnimParams? {
            val wctInstance = getMethod(wctExtInfo.javaClass, "getWCTExtendInfo")?.invoke(wctExtInfo)
            if (wctInstance == null) {
                LogUtils.d(TAG, "capsuleAnim buildAnimParams wctExtendInfo is null")
                return null
            }

            val isInterruptResult =
                getMethod(wctInstance.javaClass, "getRemoteInterrupt")?.invoke(wctInstance)
            // Only an explicit false aborts; if getRemoteInterrupt is absent, the result is null
            // and building continues.
            if (isInterruptResult == false) {
                LogUtils.d(TAG, "capsuleAnim buildAnimParams isInterrupt is false")
                return null
            }

            // Missing or wrongly typed values fall back to an empty RectF or Rect, and to 0f for
            // the floats.
            val rectSrc = getMethod(wctInstance.javaClass, "getRectF")?.invoke(wctInstance) as? RectF
            val rectF = rectSrc ?: RectF()
            val radius = getMethod(wctInstance.javaClass, "getRadius")?.invoke(wctInstance) as? Float ?: 0.0f
            val weight = getMethod(wctInstance.javaClass, "getWeight")?.invoke(wctInstance) as? Float ?: 0.0f
            val alpha = getMethod(wctInstance.javaClass, "getAlpha")?.invoke(wctInstance) as? Float ?: 0.0f
            val contentRadius = getMethod(wctInstance.javaClass, "getContentRadius")?.invoke(wctInstance) as? Float ?: 0.0f
            val windowCrop = getMethod(wctInstance.javaClass, "getWindowCrop")?.invoke(wctInstance) as? Rect
            val cropRect = windowCrop ?: Rect()

            val scaleValue =
                getMethod(wctInstance.javaClass, "getScaleValue")?.invoke(wctInstance) as? Float
            // A missing or non-positive scale uses MIN_CONTENT_SCALE, so 0f gives 0.9f, while 1.2f
            // is kept as is.
            val contentScale = if (scaleValue != null) {
                scaleValue.takeIf { it > 0 } ?: MIN_CONTENT_SCALE
            } else {
                MIN_CONTENT_SCALE
            }

            val params = CapsuleRemoteAnimParams(
                rectF = rectF,
                radius = radius,
                weight = weight,
                alpha = alpha,
                contentRadius = contentRadius,
                cropRect = cropRect,
                contentScale = contentScale
            )
            LogUtils.d(TAG, "capsuleAnim buildAnimParams result:$params")
            return params
        }

        fun updateCapsuleAnimMergeParams(
            rectF: RectF? = null,
            radius: Float? = null,
            weight: Float? = null,
            alpha: Float? = null,
            cropRect: Rect? = null,
            contentRadius: Float? = null,
            contentScale: Float? = null,
        ) {
            // Only non-null arguments overwrite fields; if no params were set up, nothing changes,
            // though the log line still runs.
            mCapsuleAnimMergeParams?.let { params ->
                rectF?.let { params.rectF = it }
                radius?.let { params.radius = it }
                weight?.let { params.weight = it }
                alpha?.let { params.alpha = it }
                cropRect?.let { params.cropRect = it }
                contentRadius?.let { params.contentRadius = it }
                contentScale?.let { params.contentScale = it }
            }

            LogUtils.d(TAG, "updateCapsuleAnimMergeParams, params: $mCapsuleAnimMergeParams")
        }

        /**
         * Returns true when any given value is exactly 0f or 1f: (0.5f, 1f) gives true, (0.5f)
         * gives false, and no arguments give false.
         */
        fun isLogProgress(vararg progress: Float): Boolean {
            return progress.any { it == 0f || it == 1f }
        }

        fun clearCapsuleMergeAnimParam() {
            LogUtils.d(TAG, "clearCapsuleMergeAnim, call:" + Debug.getCallers(3))
            if (mCapsuleAnimMergeParams != null) {
                mCapsuleAnimMergeParams = null
                return
            }
        }

        private fun getAnimParamsFromWCT(
            transitionInfo: TransitionInfo?,
        ): CapsuleRemoteAnimParams? {
            // A null transition or a broken chain returns null before any getter is read.
            val wctExtInfo = transitionInfo?.let { extractWCTExtendInfo(it) } ?: return null
            return buildAnimParams(wctExtInfo)
        }

        fun getCapsuleMergeAnimParam(): CapsuleRemoteAnimParams? {
            return mCapsuleAnimMergeParams
        }

        fun isCapsuleMergeAnim(): Boolean {
            return mCapsuleAnimMergeParams != null
        }

        fun setupCapsuleAnimMergeParams(info: TransitionInfo?) {
            try {
                // Overwrites any earlier params, even with null when nothing is found.
                mCapsuleAnimMergeParams = getAnimParamsFromWCT(info)
                LogUtils.d(TAG, "setupCapsuleAnimMergeParams success, params: $mCapsuleAnimMergeParams")
            } catch (e: Throwable) {
                ErrorLogger2.log("setupCapsuleAnimMergeParams error: ", e.message, TAG)
                clearCapsuleMergeAnimParam()
            }
            // Runs after success and failure alike, so the callback may find either params or
            // null.
            mCapsuleCallback?.mergeParamsUpdate()

        }

        private fun getField(classObj: Class<*>, fieldName: String): Field? {
            try {
                // getDeclaredField searches only this exact class, not its superclasses; lookup
                // failures are logged and give null.
                return classObj.getDeclaredField(fieldName).also {
                    it.isAccessible = true
                }
            } catch (e: Throwable) {
                DebugLogger.log("getField exception: ", e.message, TAG)
            }
            return null
        }

        private fun getMethod(classObj: Class<*>, methodName: String): Method? {
            try {
                // Looks up a method with no parameters that is declared on this class itself;
                // failures give null.
                return classObj.getDeclaredMethod(methodName).also {
                    it.isAccessible = true
                }
            } catch (e: Throwable) {
                DebugLogger.log("getMethod exception: ", e.message, TAG)
            }
            return null
        }
    }

    /**
     * Notified each time setupCapsuleAnimMergeParams finishes.
     */
    interface CapsuleCallback {
        fun mergeParamsUpdate()
    }
}
