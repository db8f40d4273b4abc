/*
 * Holds SDK version numbers as integer constants. Up to SDK_1_2_60 each encodes major×1000000 +
 * minor×1000 + patch, so 1.2.10 becomes 1000000 + 2000 + 10 = 1002010. Each listed constant is
 * larger than the one before it, so plain integer comparison orders them.
 */
package garsatia.foundation.utils

// SDK 版本号
object VersionSdk {

    const val SDK_1_0_26 = 1000026

    const val SDK_1_0_30 = 1000030

    const val SDK_1_2_0 = 1002000

    const val SDK_1_2_1 = 1002001

    const val SDK_1_2_6 = 1002006

    const val SDK_1_2_10 = 1002010

    const val SDK_1_2_11 = 1002011

    const val SDK_1_2_14 = 1002014

    const val SDK_1_2_20 = 1002020

    const val SDK_1_2_24 = 1002024

    const val SDK_1_2_26 = 1002026

    const val SDK_1_2_28 = 1002028

    const val SDK_1_2_30 = 1002030

    const val SDK_1_2_32 = 1002032

    const val SDK_1_2_34 = 1002034

    const val SDK_1_2_42 = 1002042

    const val SDK_1_2_48 = 1002048

    const val SDK_1_2_54 = 1002054

    const val SDK_1_2_60 = 1002060

    const val SDK_1_3_0 = 10030000

    const val SDK_1_3_100 = 10030100
}
