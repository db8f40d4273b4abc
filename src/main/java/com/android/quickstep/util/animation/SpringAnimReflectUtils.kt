/*
 * Wraps calls on SpringForce so other code can query and step a spring. isAtEquilibrium reaches a
 * declared method through reflection and caches the lookup, while setValueThreshold and
 * updateValues call SpringForce directly. updateValues converts the resulting
 * DynamicAnimation.MassState into a MultiDynamicAnimation.MessState.
 */
package com.android.quickstep.util.animation

import android.util.Log

import java.lang.reflect.Field
import java.lang.reflect.Method

object SpringAnimReflectUtils {

    private const val TAG = "SpringAnimReflectUtils"
    /**
     * Resolved on the first call and reused afterward. The lookup runs against the class of the
     * first instance passed.
     */
    private var sIsAtEquilibriumMethod: Method? = null
    private var sMassStateClass: Class<*>? = null
    private var sMassStateValueField: Field? = null
    private var sMassStateVelocityField: Field? = null
    private var sUpdateValuesMethod: Method? = null
    private var sSetValueThresholdMethod: Method? = null
    @JvmStatic
    fun isAtEquilibrium(springForce: SpringForce, values: Float, velocity: Float): Boolean {
        // Any failure in the lookup, the invocation or the Boolean cast is logged and reported as
        // false, so callers treat errors as not at equilibrium.
        try {
            if (sIsAtEquilibriumMethod == null) {
                sIsAtEquilibriumMethod = springForce.javaClass
                    .getDeclaredMethod(
                        "isAtEquilibrium",
                        Float::class.javaPrimitiveType,
                        Float::class.javaPrimitiveType
                    ).apply {
                        this.isAccessible = true
                    }
            }
            return sIsAtEquilibriumMethod!!.invoke(
                springForce,
                values,
                velocity
            ) as Boolean
        } catch (e: Exception) {
            Log.e(TAG, "Error occur while reflect isAtEquilibrium", e)
            return false
        }
    }
    @JvmStatic
    fun setValueThreshold(springForce: SpringForce, threshold: Double) {
        springForce.setValueThreshold(threshold)
    }
    @JvmStatic
    fun updateValues(
        springForce: SpringForce, values: Double,
        velocity: Double, deltaT: Long, pendingPosition: Float
    ): MultiDynamicAnimation.MessState {
        val state: DynamicAnimation.MassState = springForce.updateValues(values, velocity, deltaT)
        // Only the value and velocity are carried into the returned object.
        return MultiDynamicAnimation.MessState(state.mValue, state.mVelocity)
    }


}
