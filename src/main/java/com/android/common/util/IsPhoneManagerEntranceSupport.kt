/*
 * Reports support as the negation of the PHONE_MANAGER_ENTRANCE_DISENABLE feature, so the entrance
 * is supported unless that feature is present.
 */
package com.android.common.util

import com.oplus.coreapp.appfeature.AppFeatureProviderUtils

object IsPhoneManagerEntranceSupport : () -> Boolean {
    override fun invoke(): Boolean =
        !AppFeatureProviderUtils.isFeatureSupport(AppFeatureUtils.contentResolver, "com.android.launcher.PHONE_MANAGER_ENTRANCE_DISENABLE")
}
