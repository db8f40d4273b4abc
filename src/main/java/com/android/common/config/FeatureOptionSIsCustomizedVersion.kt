/*
 * Reports a customized version when the package manager declares the system feature
 * oplus.business.custom.
 */
package com.android.common.config

import android.text.TextUtils

internal object FeatureOptionSIsCustomizedVersion : () -> Boolean{
    override fun invoke(): Boolean {
        return !TextUtils.isEmpty("oplus.business.custom") && FeatureOption.packageManager.hasSystemFeature("oplus.business.custom")
    }
}
