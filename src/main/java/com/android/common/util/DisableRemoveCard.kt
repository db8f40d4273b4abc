/*
 * Reads the disale_remove_card feature key as a string list through AppFeatureUtils' content
 * resolver; DisableRemoveWidgets reads the parallel disale_remove_widget key.
 */
package com.android.common.util

import com.oplus.coreapp.appfeature.AppFeatureProviderUtils

/**
 * 部分特殊特性用户无法删除的卡片
 *
 */
internal object DisableRemoveCard : () -> List<String> {
    override fun invoke(): List<String> {
        var cardList: List<String>
        with(AppFeatureUtils) {
            cardList = AppFeatureProviderUtils.getStringList(
                contentResolver, "com.android.launcher.disale_remove_card"
            )
        }
        return cardList
    }

}
