/*
 * Base class for per-engine card behaviour. The three engine flags identify the concrete subclass
 * by runtime type. The open methods give defaults that engine subclasses override: an empty bundle
 * for URLs, no error codes, and visible-rect updates that are requested but not stored.
 */
package com.oplus.card.helper

import android.graphics.Rect
import android.os.Bundle
import com.android.launcher3.card.LauncherCardInfo
import com.android.launcher3.card.seed.SeedEngineManner
import garsatia.app.bean.GarsatiaUIData

/**
 * 卡片渲染引擎方式的基类，区分不同引擎的业务差异。
 */
abstract class EngineManner(var cardInfo: LauncherCardInfo) {
    companion object {
        const val TAG = "EngineManner"
        const val KEY_EVENT = "event"
        const val KEY_CONTEXT_PARAM = "contextParam"
        const val KEY_UPDATE_CARD = "UPDATE_CARD"
        const val CODE_CARD_LOAD_SUCCESS = 1000
        const val CODE_CARD_LOAD_FAIL = 1001
    }

    /**
     * Uses an is check, so any subclass of SeedEngineManner also counts as a seed engine.
     */
    open val isSeedCardEngine: Boolean
        get() = this is SeedEngineManner

    open val isQuickCardEngine: Boolean
        get() = this is InstantEngineManner

    open val isNormalCardEngine: Boolean
        get() = this is SmartEngineManner

    abstract fun encapsulateBundle(garsatiaUIData: GarsatiaUIData?): Bundle

    open fun encapsulateBundle(url: String?): Bundle {
        return Bundle.EMPTY
    }

    open fun isErrorCode(code: Int): Boolean {
        return false
    }

    /**
     * This returns true while setCardVisibleRect ignores its rect and getCardVisibleRect returns
     * null, so a subclass that keeps the rect overrides both.
     */
    open fun needUpdateCardVisibleRect(): Boolean {
        return true
    }

    open fun setCardVisibleRect(rect: Rect) {}

    open fun getCardVisibleRect(): Rect? {
        return null
    }
}
