/*
 * Each market is a singleton extending the open Operator class and passing its own market name to
 * the constructor. marketName is the only state and is fixed when the object is created, so
 * markets compare either by object identity or by that string.
 */
package com.android.common.util

/**
 * The carrier markets some features follow: a device belongs to a market when its operator name
 * feature (AppFeatureUtils.operatorName) names it.
 */
object DeviceConfig {
    open class Operator(val marketName: String)

    object OperatorAU : Operator("AU")
    object OperatorIndonesia : Operator("Indonesia")
    object OperatorIndonesiaIosmac : Operator("IndonesiaIosmac")
    object OperatorOCN : Operator("OCN")
    object OperatorPTN : Operator("PTN")
    object OperatorSamoa : Operator("Samoa")
    object OperatorTRTelcel : Operator("TRTelcel")
    object OperatorThailand : Operator("Thailand")
    object OperatorVNI : Operator("VNI")
    object OperatorZA : Operator("ZA")
}
