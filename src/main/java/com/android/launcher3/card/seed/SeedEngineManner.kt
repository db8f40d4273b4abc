/*
 * Adapts the generic engine manner to seed cards. The bundle carries the card's init data and the
 * UI data serialized as JSON. Visible-rect updates are switched off, and only two specific codes
 * count as errors.
 */
package com.android.launcher3.card.seed

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import com.android.launcher3.card.LauncherCardInfo
import com.oplus.card.helper.EngineManner
import garsatia.app.bean.GarsatiaUIData

class SeedEngineManner(
    val context: Context,
    val seedParams: SeedParams,
    itemInfo: LauncherCardInfo
) : EngineManner(itemInfo) {

    override fun encapsulateBundle(uiData: GarsatiaUIData?): Bundle {
        return Bundle().also {
            // TextUtils.isEmpty is true for both null and empty, so the key is omitted in either
            // case. The UI data key is likewise omitted when uiData is null.
            if (!TextUtils.isEmpty(cardInfo.mInitData)) {
                it.putString("key_seedling_init_data", cardInfo.mInitData)
            }
            if (uiData != null) {
                it.putString("key_ui_data", uiData.toJsonString())
            }
        }
    }

    override fun needUpdateCardVisibleRect(): Boolean {
        return false
    }

    override fun isErrorCode(errorCode: Int): Boolean {
        // Every other code, including zero, is not treated as an error.
        return errorCode == 2048 || errorCode == 2001
    }

}
