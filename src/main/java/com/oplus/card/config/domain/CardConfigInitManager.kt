/*
 * Starts the initial configuration pull through the injected card config manager, then logs that
 * it did so.
 */
package com.oplus.card.config.domain

import com.oplus.card.di.GlobalDI
import com.oplus.card.util.LogD

class CardConfigInitManager {

    private val mCardConfigInfoManager: ICardConfigInfoManager by GlobalDI.injectSingle()

    /**
     * 加载初始化配置
     */
    fun loadInitConfig() {
        mCardConfigInfoManager.initPullConfig()

        LogD.log("loadInitConfig")
    }

}
