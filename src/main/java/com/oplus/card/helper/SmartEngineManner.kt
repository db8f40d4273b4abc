/*
 * Builds the Bundle sent to the engine for a card, adding the card's init data and the UI data
 * JSON only when they are present, and treats codes 2, 3 and 4 as errors.
 */
package com.oplus.card.helper

import android.os.Bundle
import android.text.TextUtils
import com.android.launcher3.card.LauncherCardInfo
import garsatia.app.bean.GarsatiaUIData

class SmartEngineManner(cardInfo: LauncherCardInfo) : EngineManner(cardInfo) {
    override fun encapsulateBundle(data: GarsatiaUIData?): Bundle {
        val bundle = Bundle()
        if (!TextUtils.isEmpty(cardInfo.mInitData)) {
            bundle.putString("key_seedling_init_data", cardInfo.mInitData)
        }
        if (data != null) {
            bundle.putString("key_ui_data", data.toJsonString())
        }
        return bundle
    }

    /**
     * Only 2, 3 and 4 count as errors; any other code, 0 included, returns false.
     */
    override fun isErrorCode(code: Int): Boolean {
        return ((code == 2
                ) || (code == 3
                ) || (code == 4))
    }

}
