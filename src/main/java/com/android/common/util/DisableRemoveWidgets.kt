/*
 * Returns the string list under the disale_remove_widget feature key, fetched through
 * AppFeatureUtils' content resolver each time it is invoked.
 */
package com.android.common.util

import com.oplus.coreapp.appfeature.AppFeatureProviderUtils

internal object DisableRemoveWidgets : () -> List<String> {
    override fun invoke(): List<String> {
        with(AppFeatureUtils) {
            //特殊小部件，用户不可删除
            return AppFeatureProviderUtils.getStringList(
                contentResolver, "com.android.launcher.disale_remove_widget"
            )
        }
    }

}
