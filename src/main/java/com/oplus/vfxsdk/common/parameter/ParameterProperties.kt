/*
 * Binds each parameter type to its value class through AbsParameterProperty: float, int and float
 * array.
 */
package com.oplus.vfxsdk.common.parameter

class ParameterFloatProperty : AbsParameterProperty<ParameterFloat, Float>(Float::class.java)

class ParameterIntProperty : AbsParameterProperty<ParameterInt, Int>(Int::class.java)

class ParameterFloatArrayProperty : AbsParameterProperty<ParameterFloatArray, FloatArray>(FloatArray::class.java)
