/*
 * Reports whether the feature config manager lists the binder thread pool expand flag; the manager
 * is queried on each call.
 */
package com.android.common.util

import com.oplus.content.OplusFeatureConfigManager

internal object AppFeatureUtilsIsBinderPoolExpand : Function0<Boolean> {
    override fun invoke(): Boolean =
        OplusFeatureConfigManager.getInstance().hasFeature("oplus.software.binder.thread_pool_expand")
}
