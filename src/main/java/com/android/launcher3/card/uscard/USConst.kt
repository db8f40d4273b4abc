package com.android.launcher3.card.uscard

import com.android.common.util.BrandComponentUtils
import com.android.launcher3.R

/** Constants of the recommendation (US) card. */
object USConst {
    /** The assistant app whose privacy settings the advice card opens. */
    val USPrivacyPackage: String
        get() = BrandComponentUtils.getString(R.string.package_assistant_screen)
}
